/*
 * Tests the password reset screen, reached from LoginActivity's tv_forget_password link, against
 * the seeded server. A code sent by SMS sets a new password, and after that the old one is refused
 * at login. Field checks reject bad input before any request; a progress dialog that never shows
 * proves that nothing was sent. Server refusal codes map to their own messages. submit fills the
 * form with the same password twice and waits for the expected toast.
 */
package com.sybevex.usersinglebike.activity.login;

import android.content.Intent;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPwdActivityTest extends AppTestBase {

    @Test
    public void theSmsCodeSetsANewPasswordAndOnlyItLogsIn() {
        ForgetPwdActivity forget = openForget();
        String code = requestCode(forget, DEMO_PHONE);
        submit(forget, DEMO_PHONE, code, "new456", R.string.forget_pwd_success);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(forget).getNextStartedActivity().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_phone, DEMO_PHONE);
        type(login, R.id.edt_user_password, PASSWORD);
        click(login, R.id.btn_login);
        // The old PASSWORD is now refused, and only the new one logs in.
        waitForToast(str(R.string.account_or_pwd_error));
        login(DEMO_PHONE, "new456");
        assertEquals("1001", PreferencesUtils.get(app, "userid", ""));
    }

    @Test
    public void badFieldsAreRefusedBeforeAnythingIsSent() {
        ForgetPwdActivity forget = openForget();
        // The columns are phone, code, password, repeat and expected toast. Each row is valid up
        // to the field that fails, so the toast names that first failure. For example, "123" fails
        // as too short where "1234" passes, and "abc 123" fails on the space.
        String[][] cases = {
                {"", "1234", "abc123", "abc123", str(R.string.input_phone_num)},
                {"1380000000a", "1234", "abc123", "abc123", str(R.string.input_ok_phone_num)},
                {DEMO_PHONE, "", "abc123", "abc123", str(R.string.input_vernum)},
                {DEMO_PHONE, "123", "abc123", "abc123", str(R.string.input_ok_vernum)},
                {DEMO_PHONE, "1234", "", "abc123", str(R.string.register_input_newpassword)},
                {DEMO_PHONE, "1234", "abc 123", "abc 123", str(R.string.forget_pwd_hint)},
                {DEMO_PHONE, "1234", "abc123", "", str(R.string.register_input_newRepassword)},
                {DEMO_PHONE, "1234", "abc123", "abc321", str(R.string.two_input_error)},
        };
        for (String[] c : cases) {
            fillCodeForm(forget, c[0], c[1], c[2], c[3]);
            click(forget, R.id.btn_register_end);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertFalse("nothing sent for " + c[4], forget.progressDialog.isShowing());
        }
        type(forget, R.id.edt_register_phone, "");
        click(forget, R.id.btn_gain_vcode);
        assertEquals(str(R.string.input_phone_num), ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check, the same as a letter does above.
        type(forget, R.id.edt_register_phone, "1380000001");
        click(forget, R.id.btn_gain_vcode);
        assertEquals(str(R.string.input_ok_phone_num), ShadowToast.getTextOfLatestToast());
        assertFalse(forget.progressDialog.isShowing());
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        ForgetPwdActivity forget = openForget();
        type(forget, R.id.edt_register_phone, "13912345678");
        click(forget, R.id.btn_gain_vcode);
        // The trailing numbers are the server's refusal codes. For an unknown phone no SMS is
        // recorded, and the button stays enabled for another try.
        waitForToast(str(R.string.phone_no_register));                              // 1010
        assertNull(server.lastSms("13912345678"));
        assertTrue(forget.findViewById(R.id.btn_gain_vcode).isEnabled());

        submit(forget, "13912345678", "1234", "abc123", R.string.phone_no_register); // 1010
        submit(forget, DEMO_PHONE, "1234", "abc123", R.string.no_send_vernum);      // 1009
        String code = requestCode(forget, DEMO_PHONE);
        // This picks a code that surely differs from the one sent: 4321 if the real code is 1234,
        // and 1234 otherwise.
        submit(forget, DEMO_PHONE, code.equals("1234") ? "4321" : "1234", "abc123", R.string.vernum_error); // 1008
        // None of the refusals opened the login screen.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    private void submit(ForgetPwdActivity forget, String phone, String code, String pwd, int message) {
        // Resetting first keeps a previous toast with the same text from satisfying the wait.
        ShadowToast.reset();
        fillCodeForm(forget, phone, code, pwd, pwd);
        click(forget, R.id.btn_register_end);
        waitForToast(str(message));
    }

    private ForgetPwdActivity openForget() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_password);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the intent the login link started, so any extras it carries
        // reach the reset screen.
        return Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
    }
}
