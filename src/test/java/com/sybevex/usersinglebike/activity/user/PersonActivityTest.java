/*
 * Robolectric tests for the profile screen. Each test logs a seeded user in through MainActivty,
 * opens PersonActivity the way the map's profile button does, and waits for the server's profile
 * to fill the views. It then drives one control and checks the view, toast, dialog or started
 * intent that follows. Several tests build a second PersonActivity afterwards to show that a
 * change outlived the first instance. The helpers profileOf, actionSheet and text are static and
 * package-visible so UpdateUserActivityTest can reuse them.
 */
package com.sybevex.usersinglebike.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.activity.payment.RechargeDepositActivity;
import com.sybevex.usersinglebike.utils.PreferencesUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PersonActivityTest extends AppTestBase {

    @Test
    public void viewShowsTheProfileFromTheServer() {
        // The demo user has a balance, a deposit and push turned on, so every view here takes its
        // filled-in branch; the phone number comes back masked in the middle.
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        assertEquals("demo", text(person, R.id.tv_person_name));
        assertEquals("138****0001", text(person, R.id.tv_person_phone));
        assertEquals("20.00元", text(person, R.id.tv_recharge_money));
        assertEquals("199.0元", text(person, R.id.tv_return_money));
        assertTrue(person.findViewById(R.id.btn_return_money).isEnabled());
        assertEquals("升级", text(person, R.id.btn_recharge_deposit_or_upgrade));
        // background() compares the resource the drawable was created from, because the drawable
        // itself carries no id.
        assertEquals(R.drawable.set_switch_on, background(person, R.id.btn_push_message));
    }

    @Test
    public void viewBranchesNoDepositAndDebt() {
        // This user has paid no deposit, so the refund button is gone and the deposit button
        // offers payment instead of an upgrade.
        PersonActivity noDeposit = profileOf(login("13800000002", PASSWORD)).get();
        assertEquals(str(R.string.no_pay), text(noDeposit, R.id.tv_return_money));
        assertEquals(View.GONE, noDeposit.findViewById(R.id.btn_return_money).getVisibility());
        assertEquals(str(R.string.pay_money), text(noDeposit, R.id.btn_recharge_deposit_or_upgrade));
        // Recharging the balance without a deposit only shows a hint toast and starts no activity.
        click(noDeposit, R.id.btn_recharge_money);
        assertEquals(str(R.string.hint_person_bancle), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noDeposit).getNextStartedActivity());
        click(noDeposit, R.id.btn_recharge_deposit_or_upgrade);
        assertEquals(RechargeDepositActivity.class.getName(),
                shadowOf(noDeposit).getNextStartedActivity().getComponent().getClassName());

        // This user's refund button exists but is disabled, which is the other branch of the same
        // view.
        assertFalse(profileOf(login("13800000004", PASSWORD)).get().findViewById(R.id.btn_return_money).isEnabled());
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndShownOnTheNextView() throws Exception {
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        // Tapping the avatar shows an action sheet whose first row picks a picture from the album.
        click(person, R.id.img_head_user);
        ViewGroup sheet = actionSheet();
        TextView album = (TextView) sheet.getChildAt(0);
        assertEquals(str(R.string.album), album.getText().toString());
        album.performClick();
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A red 123x77 PNG is written to the cache directory, and its file Uri is returned as the
        // picker's result. The unusual width lets later checks tell this bitmap from any default
        // avatar.
        Bitmap picture = Bitmap.createBitmap(123, 77, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitForToast(str(R.string.update_head_success));

        // A fresh PersonActivity must load the uploaded picture by itself; a width of 123
        // identifies it.
        ImageView next = Robolectric.buildActivity(PersonActivity.class).setup().get().findViewById(R.id.img_head_user);
        waitFor(() -> next.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) next.getDrawable()).getBitmap().getWidth() == 123);
    }

    @Test
    public void pushSwitchIsStoredAndShownOnTheNextView() {
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        // The switch starts on, so one tap turns it off. A new instance must then show the off
        // drawable, which proves the setting was stored.
        click(person, R.id.btn_push_message);
        waitForToast(str(R.string.set_push_success));
        PersonActivity next = Robolectric.buildActivity(PersonActivity.class).setup().get();
        waitFor(() -> background(next, R.id.btn_push_message) == R.drawable.set_switch_off);
    }

    @Test
    public void refundReloadsWithNoDeposit() {
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        // After a refund the same activity reloads the profile and falls into the no-deposit
        // branch.
        click(person, R.id.btn_return_money);
        waitForToast(str(R.string.refund_success));
        waitFor(() -> str(R.string.no_pay).equals(text(person, R.id.tv_return_money)));
        assertEquals(View.GONE, person.findViewById(R.id.btn_return_money).getVisibility());
    }

    @Test
    public void serviceCallDialsTheNumberShown() {
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        // The service row opens a confirm dialog whose hint ends with the number, and its btn_call
        // button dials that same number with ACTION_CALL.
        click(person, R.id.prl_text_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.service_tel) + "4008001234",
                ((TextView) dialog.findViewById(R.id.tv_dialog_hint)).getText().toString());
        dialog.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void languageSwitchReopensTheProfileInIt() {
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        // Switching language finishes this profile and starts a new one. Building that intent into
        // an activity shows text in the new locale, and switching back checks the other direction.
        click(person, R.id.btn_set_en);
        assertTrue(person.isFinishing());
        PersonActivity english = Robolectric.buildActivity(PersonActivity.class,
                shadowOf(person).getNextStartedActivity()).setup().get();
        assertEquals(inLocale(Locale.ENGLISH, R.string.person_balance), text(english, R.id.tv_balance_label));
        click(english, R.id.btn_set_zh);
        PersonActivity chinese = Robolectric.buildActivity(PersonActivity.class,
                shadowOf(english).getNextStartedActivity()).setup().get();
        assertEquals(inLocale(Locale.CHINA, R.string.person_balance), text(chinese, R.id.tv_balance_label));
    }

    @Test
    public void logOutClearsAliasAndUserAndOpensLogin() {
        PersonActivity person = profileOf(login(DEMO_PHONE, PASSWORD)).get();
        // Logging in sets the push alias to the demo user's id. Logging out must clear both the
        // alias and the stored userid.
        assertEquals("1001", JPushInterface.getAlias());
        click(person, R.id.btn_exit_login);
        // The exit confirm dialog reuses btn_call as its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        assertEquals("", JPushInterface.getAlias());
        // The default "x" would come back if the key were removed, so this checks that the key is
        // set to empty.
        assertEquals("", PreferencesUtils.get(app, "userid", "x"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(person).getNextStartedActivity().getComponent().getClassName());
    }

    /** The profile as the map's profile button opens it, once the user's info has come. */
    public static ActivityController<PersonActivity> profileOf(MainActivty main) {
        // Taps the map tab's profile icon and checks that the intent targets PersonActivity, then
        // builds the activity from that intent so it receives MainActivty's extras.
        click(main, R.id.img_persion_details);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PersonActivity> person = Robolectric.buildActivity(PersonActivity.class, intent).setup();
        // tv_setting_phone stays empty until the user's info arrives, so callers always get a
        // filled profile.
        waitFor(() -> !text(person.get(), R.id.tv_setting_phone).isEmpty());
        return person;
    }

    /** The rows of the action sheet that is showing. */
    static ViewGroup actionSheet() {
        // The sheet's rows are the children of the first view inside the dialog's content frame.
        // The tests rely on the album row coming first and cancel coming last.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private String inLocale(Locale locale, int resId) {
        // Copies the app's configuration and changes only the locale, then reads the string
        // through a context built from that copy. This gives the expected text without changing
        // the app's own locale.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        return app.createConfigurationContext(config).getString(resId);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        // The shadow records which drawable resource created the background; comparing that
        // resource is the only way to tell on from off.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
