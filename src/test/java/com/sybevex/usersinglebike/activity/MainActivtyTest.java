/*
 * Drives MainActivty's bottom tab bar. Each tap clicks a BottomPanelLayout and idles the main
 * looper. assertTab then checks that exactly one fragment is unhidden and that only its tab is
 * selected. The tests cover login gating through a dialog that opens LoginActivity, and the
 * deposit and balance checks before the zuhuans tab. They also cover the "index" extra, the
 * "ismap" preference read on resume, recreation, and the double-back exit. The helpers keep no
 * state of their own; they read Robolectric's shadows for the latest dialog, the next started
 * activity and the latest toast.
 */
package com.sybevex.usersinglebike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeBalanceActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeDepositActivity;
import com.sybevex.usersinglebike.fragment.GoingGotFragment;
import com.sybevex.usersinglebike.fragment.MapBikeFragment;
import com.sybevex.usersinglebike.fragment.MessageFragment;
import com.sybevex.usersinglebike.fragment.RepAirsFragment;
import com.sybevex.usersinglebike.fragment.ZuHuansFragment;
import com.sybevex.usersinglebike.utils.PreferencesUtils;
import com.sybevex.usersinglebike.view.BottomPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivtyTest extends AppTestBase {

    @Test
    public void startsOnTheMapTab() {
        MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        assertTab(main, MapBikeFragment.class, main.bpl_mapbike);
    }

    @Test
    public void withoutLoginMapAndMessagesOpenAndTheOtherTabsAskForLogin() {
        MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        tap(main.bpl_message);
        assertTab(main, MessageFragment.class, main.bpl_message);
        // A refused tap leaves the message tab shown. Each round answers the dialog and takes the
        // LoginActivity intent off the queue, so the next round checks a fresh start.
        for (BottomPanelLayout tab : new BottomPanelLayout[]{main.bpl_repairs, main.bpl_goinggot, main.bpl_zuhuans}) {
            tap(tab);
            assertTab(main, MessageFragment.class, main.bpl_message);
            answerDialog(R.string.dialog_no_login_title);
            assertNextScreen(main, LoginActivity.class);
        }
        tap(main.bpl_mapbike);
        assertTab(main, MapBikeFragment.class, main.bpl_mapbike);
    }

    @Test
    public void afterLoginEveryTabShowsItsFragment() {
        MainActivty main = login(DEMO_PHONE, PASSWORD);
        tap(main.bpl_repairs);
        assertTab(main, RepAirsFragment.class, main.bpl_repairs);
        tap(main.bpl_goinggot);
        assertTab(main, GoingGotFragment.class, main.bpl_goinggot);
        tap(main.bpl_zuhuans);
        assertTab(main, ZuHuansFragment.class, main.bpl_zuhuans);
        // The zuhuans tab swaps which container is shown: fragment_code becomes visible and
        // fragment_panel goes GONE. Returning to the map restores fragment_panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_code).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_panel).getVisibility());
        tap(main.bpl_mapbike);
        assertTab(main, MapBikeFragment.class, main.bpl_mapbike);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_panel).getVisibility());
    }

    @Test
    public void rentNeedsADepositAndThenABalance() {
        MainActivty main = login("13800000002", PASSWORD); // no deposit
        tap(main.bpl_zuhuans);
        answerDialog(R.string.dialog_is_pay_money);
        // For an account with no deposit, the deposit screen gets isBalance "1" and deposit
        // "0.00".
        Intent deposit = assertNextScreen(main, RechargeDepositActivity.class);
        assertEquals("1", deposit.getStringExtra("isBalance"));
        assertEquals("0.00", deposit.getStringExtra("deposit"));

        main = login("13800000003", PASSWORD); // deposit paid, balance 0
        tap(main.bpl_zuhuans);
        answerDialog(R.string.dialog_no_money_title);
        // With the deposit paid but no balance, the dialog leads to the balance screen with
        // isBalance "0". The visible tab stays on the map.
        assertEquals("0", assertNextScreen(main, RechargeBalanceActivity.class).getStringExtra("isBalance"));
        assertTab(main, MapBikeFragment.class, main.bpl_mapbike);
    }

    @Test
    public void indexPicksTheFirstTabAndIsmapSwitchesOnResume() {
        ActivityController<MainActivty> controller = Robolectric.buildActivity(MainActivty.class,
                new Intent(app, MainActivty.class).putExtra("index", 4)).setup();
        MainActivty main = controller.get();
        assertTab(main, MessageFragment.class, main.bpl_message);

        PreferencesUtils.put(app, "ismap", "zuhuans"); // left by ScanInfoActivity
        controller.pause().resume();
        // The "ismap" value is read on resume and then cleared to "". That is why the next resume
        // below stays on zuhuans instead of switching again.
        assertTab(main, ZuHuansFragment.class, main.bpl_zuhuans);
        assertEquals("", PreferencesUtils.get(app, "ismap", ""));
        controller.pause().resume();
        assertTab(main, ZuHuansFragment.class, main.bpl_zuhuans);

        PreferencesUtils.put(app, "ismap", "mapbike");
        controller.pause().resume();
        assertTab(main, MapBikeFragment.class, main.bpl_mapbike);
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentATab() {
        ActivityController<MainActivty> controller = Robolectric.buildActivity(MainActivty.class).setup();
        tap(controller.get().bpl_message);
        // After recreation the screen is back on the map tab, although the message tab was shown
        // before.
        MainActivty main = controller.recreate().get();
        assertTab(main, MapBikeFragment.class, main.bpl_mapbike);
        tap(main.bpl_message);
        assertTab(main, MessageFragment.class, main.bpl_message);
        // The count is exactly 2 (map and message), so a recreated screen does not add a second
        // copy of any fragment.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsOnMainOrLoginClosesEveryOpenScreen() {
        // The first round presses back on main and the second on login. Both activities are open
        // in each round, so finishing both proves that the exit closes every screen and not just
        // the one pressed.
        for (int pressedOnLogin = 0; pressedOnLogin < 2; pressedOnLogin++) {
            Activity main = Robolectric.buildActivity(MainActivty.class).setup().get();
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Activity pressed = pressedOnLogin == 1 ? login : main;
            ShadowToast.reset();
            pressBack(pressed);
            assertEquals(str(R.string.cancle_app), ShadowToast.getTextOfLatestToast());
            // the first press was more than two seconds ago: this one only warns again
            ReflectionHelpers.setField(pressed, "exitTime", System.currentTimeMillis() - 2100);
            ShadowToast.reset();
            pressBack(pressed);
            assertEquals(str(R.string.cancle_app), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing() || login.isFinishing());
            // This third press comes within two seconds of the second, so it closes both screens.
            pressBack(pressed);
            assertTrue(main.isFinishing() && login.isFinishing());
        }
    }

    private static void pressBack(Activity activity) {
        // Both halves of the key event are sent, and then the looper is idled so that the posted
        // toast or finish takes effect before any assertion.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View tab) {
        // performClick returns true only when a click listener ran, so a tab without a listener
        // fails here.
        assertTrue(tab.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login/deposit/balance dialog shows the hint; its confirm button is pressed. */
    private void answerDialog(int hint) {
        // The hint text tells the login, deposit and balance dialogs apart. btn_call confirms, and
        // the dialog must close afterwards.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(str(hint), ((TextView) dialog.findViewById(R.id.tv_dialog_hint)).getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_call).performClick());
        assertFalse(dialog.isShowing());
    }

    private static Intent assertNextScreen(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue and returns null if nothing was
        // started. In that case the test fails with a NullPointerException on the next line, not
        // with an assertion message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Only the fragment of this class is shown, and only its tab is focused. */
    private static void assertTab(MainActivty main, Class<? extends Fragment> shown, BottomPanelLayout tab) {
        // Every fragment in the manager is counted; hidden ones are ignored. All five tabs are
        // then checked, so a second selected tab fails as well.
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                visible++;
                assertSame(shown, f.getClass());
            }
        }
        assertEquals(1, visible);
        for (BottomPanelLayout t : new BottomPanelLayout[]{main.bpl_mapbike, main.bpl_repairs, main.bpl_zuhuans,
                main.bpl_goinggot, main.bpl_message}) {
            assertEquals(t == tab, t.isSelected());
        }
    }
}
