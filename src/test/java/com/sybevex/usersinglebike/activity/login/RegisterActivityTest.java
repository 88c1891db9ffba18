/*
 * Drives the registration screen against the test server: it reaches the screen through the login
 * screen's register button, asks for an SMS code, fills the form and submits it. The local checks
 * are tested first. Each bad field gives its own toast, the progress dialog stays hidden and no
 * SMS is recorded. Then come the server's refusals for a registered phone, a code never requested
 * and a wrong code. Within a test the helpers fill, submit and requestCode all act on the same
 * activity, so each case types over the fields the previous case left.
 */
package com.sybevex.usersinglebike.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {

    /**
     * A phone the test server does not know yet. The success test registers it, and the refusal
     * test relies on no code being sent for it until requestCode is called.
     */
    private static final String NEW_PHONE = "13912345678";

    @Test
    public void registerWithTheSmsCodeCreatesTheAccountAndOpensLogin() {
        RegisterActivity register = openRegister();
        // The code returned here is the one the form submits below.
        String code = requestCode(register, NEW_PHONE);
        Button gain = (Button) register.findViewById(R.id.btn_gain_vcode);
        // Advancing the main looper's clock a full 60 s runs the resend countdown out, so the
        // button is enabled again and reads again_sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue("code can be asked again after 60 s", gain.isEnabled());
        assertEquals(str(R.string.again_sent), gain.getText().toString());

        fill(register, NEW_PHONE, code, "new123", "new123", true);
        click(register, R.id.btn_register_end);
        waitForToast(str(R.string.resigter_success));
        // Success opens the login screen, not the main screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Logging in with the new password shows the account now exists on the server, and the
        // stored userid is the one given to the new account.
        login(NEW_PHONE, "new123");
        assertEquals("1007", PreferencesUtils.get(app, "userid", ""));
    }

    @Test
    public void badFieldsAreRefusedBeforeAnythingIsSent() {
        RegisterActivity register = openRegister();
        // Each row is {phone, expected toast}: an empty phone, then a 10-digit number that is one
        // digit short.
        String[][] codeCases = {{"", str(R.string.input_phone_num)}, {"1380000000", str(R.string.input_ok_phone_num)}};
        for (String[] c : codeCases) {
            // Only the phone field changes between cases, since the same activity is reused.
            type(register, R.id.edt_register_phone, c[0]);
            click(register, R.id.btn_gain_vcode);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A hidden progress dialog shows the refusal came before any request.
            assertFalse("nothing sent", register.progressDialog.isShowing());
        }
        // Each row is {phone, code, password, repeat, agree, expected toast} with one bad field,
        // for example an 11-digit number starting with 2, a 3-digit code, a 5-character password,
        // an underscore in the password, mismatched repeats, or agree other than "1".
        String[][] cases = {
                {"", "1234", "abc123", "abc123", "1", str(R.string.input_phone_num)},
                {"23912345678", "1234", "abc123", "abc123", "1", str(R.string.input_ok_phone_num)},
                {NEW_PHONE, "", "abc123", "abc123", "1", str(R.string.input_vernum)},
                {NEW_PHONE, "123", "abc123", "abc123", "1", str(R.string.input_ok_vernum)},
                {NEW_PHONE, "1234", "", "abc123", "1", str(R.string.input_password)},
                {NEW_PHONE, "1234", "abc12", "abc12", "1", str(R.string.forget_pwd_hint)},
                {NEW_PHONE, "1234", "abc_123", "abc_123", "1", str(R.string.forget_pwd_hint)},
                {NEW_PHONE, "1234", "abc123", "", "1", str(R.string.again_password_number)},
                {NEW_PHONE, "1234", "abc123", "abc124", "1", str(R.string.two_input_error)},
                {NEW_PHONE, "1234", "abc123", "abc123", "0", str(R.string.please_agree_con)},
        };
        for (String[] c : cases) {
            // Only the string "1" asks for the box to be ticked.
            fill(register, c[0], c[1], c[2], c[3], "1".equals(c[4]));
            click(register, R.id.btn_register_end);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            assertFalse("nothing sent for " + c[5], register.progressDialog.isShowing());
        }
        // No SMS is recorded for NEW_PHONE, so none of the cases above reached the server.
        assertNull(server.lastSms(NEW_PHONE));
    }

    @Test
    public void serverRefusalsShowTheirMessages() {
        RegisterActivity register = openRegister();
        // DEMO_PHONE is already registered, so the server refuses the code, sends no SMS, and the
        // button stays enabled with no countdown.
        type(register, R.id.edt_register_phone, DEMO_PHONE);
        click(register, R.id.btn_gain_vcode);
        waitForToast(str(R.string.phone_registered));
        assertNull("no code for a registered phone", server.lastSms(DEMO_PHONE));
        assertTrue(register.findViewById(R.id.btn_gain_vcode).isEnabled());

        submit(register, DEMO_PHONE, "1234", R.string.phone_registered);      // 1011
        submit(register, NEW_PHONE, "1234", R.string.no_send_vernum);         // 1009
        String code = requestCode(register, NEW_PHONE);
        // Whatever code the server sent, the other of 1234 and 4321 is submitted, so the code is
        // always wrong.
        submit(register, NEW_PHONE, code.equals("1234") ? "4321" : "1234", R.string.vernum_error); // 1008
        // None of the refusals started another screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    private void submit(RegisterActivity register, String phone, String code, int message) {
        // Clearing the toast record first means waitForToast can only match this submission's
        // message, not one left by the previous case.
        ShadowToast.reset();
        fill(register, phone, code, "abc123", "abc123", true);
        click(register, R.id.btn_register_end);
        waitForToast(str(message));
    }

    private RegisterActivity openRegister() {
        // Goes the user's way: the login screen's register button must start RegisterActivity, and
        // that intent is replayed into a freshly built activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register_number);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    /**
     * fillCodeForm sets the four text fields. The agreement box is changed by a real click, so its
     * listeners run, and only when its state differs from agree. The assert then confirms the
     * click did change it.
     */
    private static void fill(Activity a, String phone, String code, String pwd, String again, boolean agree) {
        fillCodeForm(a, phone, code, pwd, again);
        CheckBox agreement = (CheckBox) a.findViewById(R.id.chb_agree_choose);
        if (agreement.isChecked() != agree) {
            agreement.performClick();
        }
        assertEquals(agree, agreement.isChecked());
    }
}
