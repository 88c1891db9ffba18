/*
 * Tests the travel tab. After login, tapping the tab's bottom icon adds GoingGotFragment, whose
 * list shows ride records and, after a tap on the income label, income records instead. The list
 * keeps a header row and a footer row around the records, so counts are the record count plus two
 * and the first record is child 1.
 */
package com.sybevex.usersinglebike.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GoingGotFragmentTest extends AppTestBase {

    /** Logs in, taps the travel tab and returns the tab's view once it is there. */
    private View openTravelTab(String phone) {
        MainActivty main = login(phone, PASSWORD);
        click(main, R.id.bottom_icon_goinggot);
        // The fragment only appears after the click is handled, so its view is looked up again
        // once it exists.
        waitFor(() -> tab(main) != null);
        return tab(main);
    }

    private static View tab(MainActivty main) {
        // Returns the first GoingGotFragment among the added fragments, or null while none is
        // there.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoingGotFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /** Waits until the list shows the given number of records (between its header and footer rows). */
    private static ListView waitForRows(View tab, int rows) {
        ListView list = tab.findViewById(R.id.lv_goout);
        // For example, 3 records give a count of 5. A child count above 1 means the first record's
        // row has been laid out.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == rows + 2 && list.getChildCount() > 1);
        return list;
    }

    private static String text(ListView list, int id) {
        // Child 0 is the header row, so child 1 is the first record.
        return ((TextView) list.getChildAt(1).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRidesAndTheIncomes() {
        View tab = openTravelTab(DEMO_PHONE);
        ListView list = waitForRows(tab, 3);
        assertEquals(str(R.string.goout_title), ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2024-05-07 19:20", text(list, R.id.tv_expenditure_date));
        assertEquals("25" + str(R.string.minute), text(list, R.id.tv_expenditure_time));
        assertEquals("1.00" + str(R.string.yuan), text(list, R.id.tv_expenditure_money));
        assertEquals("断桥", text(list, R.id.tv_expenditure_start));
        assertEquals("武林广场", text(list, R.id.tv_expenditure_end));
        // Switching to incomes refills the same list. The wait ends once the first row uses the
        // income layout, which has tv_icome_item_money.
        assertEquals(true, tab.findViewById(R.id.tv_goout_income).performClick());
        waitFor(() -> list.getChildAt(1).findViewById(R.id.tv_icome_item_money) != null);
        // A count of five means three income records plus the header and footer.
        assertEquals(5, list.getCount());
        assertEquals("2024-05-06 18:40", text(list, R.id.tv_icome_item_date));
        assertEquals("骑行卡充值:20.00元", text(list, R.id.tv_icome_item_money));
    }

    @Test
    public void anEmptyListSaysSo() {
        View tab = openTravelTab("13800000002");
        // A user with no records sees the empty text, and the list is hidden.
        waitFor(() -> tab.findViewById(R.id.tv_goout_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.lv_goout).getVisibility());
    }
}
