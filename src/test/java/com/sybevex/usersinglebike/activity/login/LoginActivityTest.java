/*
 * Tests LoginActivity against the seeded server. A good login stores the account's fields in
 * preferences, sets the push alias to the user id, and opens MainActivty on tab 0. Field checks
 * refuse input before a request is made. A wrong password and an unknown phone end in the same
 * message, with nothing stored and no screen started.
 */
package com.sybevex.usersinglebike.activity.login;

import android.content.Intent;
import android.os.Looper;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.utils.PreferencesUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginStoresTheAccountBindsPushAndOpensTheMapTab() {
        // Clearing the alias first proves that the "1006" checked below comes from this login.
        JPushInterface.setAlias(app, null, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_phone, "13800000006");
        type(login, R.id.edt_user_password, "abc 123"); // the field takes no spaces
        click(login, R.id.btn_login);
        // Both the started screen and auth == 0 are awaited, so the preference checks below do not
        // run before the account is stored.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                && (int) PreferencesUtils.get(app, "auth", -1) == 0);

        assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1006", PreferencesUtils.get(app, "userid", ""));
        // These values are the seeded account's deposit state, balance, level and deposit coupon.
        assertEquals("1", PreferencesUtils.get(app, "isDeposit", ""));
        assertEquals("199.00", PreferencesUtils.get(app, "deposit", ""));
        assertEquals("30.00", PreferencesUtils.get(app, "practiceBalance", ""));
        assertEquals(2, PreferencesUtils.get(app, "useLevel", -1));
        assertEquals("100.00", PreferencesUtils.get(app, "depositCoupon", ""));
        assertEquals("1006", JPushInterface.getAlias());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivty.class.getName(), next.getComponent().getClassName());
        // Index 0 makes the main screen open on the map tab.
        assertEquals(0, next.getIntExtra("index", -1));
    }

    @Test
    public void badFieldsAreRefusedHereAndBadAccountsByTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[][] cases = {
                {"", PASSWORD, str(R.string.input_phone_num)},
                {"12800000001", PASSWORD, str(R.string.input_ok_phone_num)},
                {DEMO_PHONE, "", str(R.string.input_password)},
        };
        for (String[] c : cases) {
            type(login, R.id.edt_user_phone, c[0]);
            type(login, R.id.edt_user_password, c[1]);
            click(login, R.id.btn_login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The progress dialog never showing is the sign that no request was made.
            assertFalse("nothing sent", login.progressDialog.isShowing());
        }
        // a wrong password (1101) and an unknown phone (1010) read alike
        for (String phone : new String[]{DEMO_PHONE, "13900000000"}) {
            ShadowToast.reset();
            type(login, R.id.edt_user_phone, phone);
            type(login, R.id.edt_user_password, "wrong1");
            click(login, R.id.btn_login);
            waitForToast(str(R.string.account_or_pwd_error));
        }
        // Idling lets any late response land before the checks that no screen opened and no user
        // id was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferencesUtils.get(app, "userid", ""));
    }
}
