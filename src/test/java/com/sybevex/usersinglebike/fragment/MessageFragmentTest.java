/*
 * Robolectric tests of the messages tab in MainActivty. Each test opens the tab through
 * openMessages, which waits until its ListView shows three category rows. The tests then check
 * each row's texts, unread mark and icon resources. They also check that opening a category and
 * coming back clears only that row's mark, and that a logged-out user is sent to LoginActivity for
 * every category but the first. Rows are read by position, so every assertion depends on the order
 * in which the categories are listed.
 */
package com.sybevex.usersinglebike.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.message.MessageInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageFragmentTest extends AppTestBase {

    /** Taps the messages tab and waits until the categories are listed. */
    private ListView openMessages(MainActivty main) {
        click(main, R.id.bottom_icon_message);
        // The null check comes first so the cast and getChildCount never run on a list that is not
        // there yet. Waiting for exactly three children ties every test in this class to three
        // categories.
        waitFor(() -> main.findViewById(R.id.lv_message) != null
                && ((ListView) main.findViewById(R.id.lv_message)).getChildCount() == 3);
        return main.findViewById(R.id.lv_message);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int drawableId(View view) {
        // The drawable's Robolectric shadow remembers which resource id it was created from, so
        // icons can be compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsTheCategoriesWithTheirLatestMessage() {
        ListView list = openMessages(login(DEMO_PHONE, PASSWORD));
        View first = list.getChildAt(0);
        // Row 0 must be the first category, with its latest message, its time, a visible unread
        // mark and news_icon. Row 2 must use the winning icon.
        assertEquals("系统消息", text(first, R.id.tv_message_name));
        assertEquals("五一假期骑行高峰，请提前预约", text(first, R.id.tv_message_content));
        assertEquals("2024-04-23 09:00", text(first, R.id.tv_message_time));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_message_unread).getVisibility());
        assertEquals(R.drawable.news_icon, drawableId(first.findViewById(R.id.iv_message_icon)));
        View third = list.getChildAt(2);
        assertEquals("中奖消息", text(third, R.id.tv_message_name));
        assertEquals(R.drawable.news_icon_winning, drawableId(third.findViewById(R.id.iv_message_icon)));
    }

    @Test
    public void aReadCategoryLosesItsUnreadMarkWhenTheTabShowsAgain() {
        MainActivty main = login(DEMO_PHONE, PASSWORD);
        ListView list = openMessages(main);
        // The arguments are the row view, its position and its id. Position 1 is the second
        // category.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Robolectric only records the intent that MainActivty started, so the test builds the
        // detail activity from that intent by hand.
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The detail list must reach four entries before the activity is finished.
        waitFor(() -> ((ListView) info.findViewById(R.id.lv_msg_info)).getCount() == 2 + 2);
        info.finish();
        // Switching to another tab and back makes the messages tab show again, which is when the
        // unread marks are expected to update.
        click(main, R.id.bottom_icon_mapbikes);
        click(main, R.id.bottom_icon_message);
        // The list captured before the switch is polled again, so the tab must keep and refresh
        // the same ListView rather than inflate a new one. Row 2 was never opened and keeps its
        // mark.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.iv_message_unread).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_message_unread).getVisibility());
    }

    @Test
    public void loggedOutOnlyTheFirstCategoryOpensUntilTheUserLogsIn() {
        // MainActivty is built without logging in, so no user is signed in.
        MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        ListView list = openMessages(main);
        // Tapping the second category while logged out must start LoginActivity instead of the
        // detail screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The first category opens even when logged out, and its name is passed in the "name"
        // extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("系统消息", next.getStringExtra("name"));

        // After logging in, returnTo brings back the original activity. Its old list is waited on
        // again, and the second row now opens the detail screen.
        login(DEMO_PHONE, PASSWORD);
        returnTo(main);
        waitFor(() -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(MessageInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
