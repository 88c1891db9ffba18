/*
 * Tests one message category's list. The messages tab supplies the intent, the category screen is
 * built from it, and its XListView is moved by synthetic touch drags. The list always carries a
 * header row and a footer row, so message n sits at adapter position n + 1 and m messages make
 * getCount() == m + 2. Paging is checked by dragging to the footer and refreshing by dragging past
 * the header. Deletion is checked by tapping a row and confirming, then rebuilding the screen from
 * the same intent to see what the server kept.
 */
package com.sybevex.usersinglebike.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.view.xlist.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MessageInfoActivityTest extends AppTestBase {

    /** Logs in, taps the messages tab and its first category (系统消息, 12 messages), and returns the screen it opens. */
    private Intent openSystemMessages() {
        MainActivty main = login(DEMO_PHONE, PASSWORD);
        click(main, R.id.bottom_icon_message);
        // Both the list and a first child are awaited, since performItemClick below needs a
        // laid-out row 0.
        waitFor(() -> main.findViewById(R.id.lv_message) != null
                && ((ListView) main.findViewById(R.id.lv_message)).getChildCount() > 0);
        ListView categories = main.findViewById(R.id.lv_message);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the category screen (as the tapped category asked for) and waits until it shows the given number of messages. */
    private static XListView start(Intent intent, int messages) {
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, intent).setup().get();
        XListView list = info.findViewById(R.id.lv_msg_info);
        waitForMessages(list, messages);
        return list;
    }

    /** The list holds a header row and a footer row around the messages. */
    private static void waitForMessages(XListView list, int messages) {
        waitFor(() -> list.getCount() == messages + 2);
    }

    private static String content(ListView list, int message) {
        // Position message + 1 skips the header row, and a null convertView makes the adapter
        // inflate a fresh row.
        View row = list.getAdapter().getView(message + 1, null, list);
        return ((TextView) row.findViewById(R.id.tv_msginfo_text)).getText().toString();
    }

    /** A finger drag from y0 to y1 on the list, held still before it lifts (no fling). */
    private static void drag(XListView list, int y0, int y1) {
        // Ten moves 20 ms apart step by (y1 - y0) / 10, so from 400 to 0 they land at 360, 320 and
        // so on down to 0 by t + 200. The move at t + 1000 holds still for 800 ms, so the speed at
        // the lift is near zero and the list does not fling.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** Drags the list up until its last row (the footer) shows: reaching the end asks for the next page. */
    private static void scrollToEnd(XListView list) {
        do {
            // Each pass moves the content up by 400 px, and the loop ends once the footer at
            // getCount() - 1 is visible.
            drag(list, 400, 0);
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** Drags the list down to its top, and on down past the top: pulling the header asks for a refresh. */
    private static void pullToRefresh(XListView list) {
        do {
            drag(list, 50, 400);
        } while (list.getFirstVisiblePosition() > 0);
        // The loop stops with the header at position 0 in view. This extra drag then pulls past
        // the top, which is what asks for the refresh.
        drag(list, 50, 400);
    }

    @Test
    public void showsTheCategorysFirstPage() {
        Intent intent = openSystemMessages();
        // Ten of the category's twelve messages show, one first page.
        XListView list = start(intent, 10);
        // The list's context is the activity itself, so the screen is reached without keeping the
        // controller.
        MessageInfoActivity info = (MessageInfoActivity) list.getContext();
        assertEquals("系统消息", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("系统消息", ((TextView) first.findViewById(R.id.tv_msgInfo_title)).getText().toString());
        assertEquals("2024-04-23 09:00", ((TextView) first.findViewById(R.id.tv_msgInfo_date)).getText().toString());
        assertEquals("五一假期骑行高峰，请提前预约", content(list, 0));
    }

    @Test
    public void loadsTheNextPageOnlyAfterAFullPageAndRefreshesOnPull() {
        XListView list = start(openSystemMessages(), 10);
        scrollToEnd(list);
        // The second page adds the last 2 messages, giving 12.
        waitForMessages(list, 12);
        assertEquals("欢迎使用单车，祝您骑行愉快", content(list, 11));
        // the second page held 2 of 10: no further page is asked for
        scrollToEnd(list);
        // No loading dialog and a count still at 14 (12 messages plus header and footer) show that
        // no request was sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(14, list.getCount());
        pullToRefresh(list);
        // A refresh replaces the list with the first page, back to 10 messages.
        waitForMessages(list, 10);
        assertEquals("五一假期骑行高峰，请提前预约", content(list, 0));
    }

    @Test
    public void deletesATappedMessageAfterConfirming() {
        Intent intent = openSystemMessages();
        XListView list = start(intent, 10);
        // Position 1 is the first message, after the header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.dialog_meassage_title),
                ((TextView) confirm.findViewById(R.id.tv_dialog_hint)).getText().toString());
        // The dialog's confirm action is on btn_call.
        confirm.findViewById(R.id.btn_call).performClick();
        waitForToast(str(R.string.delete_success));
        // 11 rows are the 9 messages left plus header and footer, and the former second message
        // now comes first.
        assertEquals(11, list.getCount());
        assertEquals("骑行卡可在充值页扫码兑换", content(list, 0));
        // reopened, the server no longer has it
        XListView reopened = start(intent, 10);
        // The page fills to ten again from the 11 messages that remain.
        assertEquals("骑行卡可在充值页扫码兑换", content(reopened, 0));
    }
}
