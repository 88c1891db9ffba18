package com.sybevex.usersinglebike.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonActivityTest extends AppTestBase {

    @Test
    public void viewShowsTheProfileFromTheServer() {
        PersonActivity person = openProfile(DEMO_PHONE);
        assertEquals("demo", text(person, R.id.tv_person_name));
        assertEquals("138****0001", text(person, R.id.tv_person_phone));
        assertEquals("20.00元", text(person, R.id.tv_recharge_money));
        assertEquals("199.0元", text(person, R.id.tv_return_money));
        assertEquals("4008001234", text(person, R.id.tv_setting_phone));
        assertTrue(person.findViewById(R.id.btn_return_money).isEnabled());
        assertEquals("升级", text(person, R.id.btn_recharge_deposit_or_upgrade));
        assertEquals(R.drawable.set_switch_on, backgroundRes(person, R.id.btn_push_message));
    }

    @Test
    public void viewBranchesNoDepositDebtAndFullLevel() {
        PersonActivity noDeposit = openProfile("13800000002");
        assertEquals(str(R.string.no_pay), text(noDeposit, R.id.tv_return_money));
        assertEquals(View.GONE, noDeposit.findViewById(R.id.btn_return_money).getVisibility());
        assertEquals(str(R.string.pay_money), text(noDeposit, R.id.btn_recharge_deposit_or_upgrade));
        click(noDeposit, R.id.btn_recharge_money);
        assertEquals(str(R.string.hint_person_bancle), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noDeposit).getNextStartedActivity());
        click(noDeposit, R.id.btn_recharge_deposit_or_upgrade);
        Intent deposit = shadowOf(noDeposit).getNextStartedActivity();
        assertEquals(RechargeDepositActivity.class.getName(), deposit.getComponent().getClassName());
        assertEquals(0f, deposit.getFloatExtra("deposit", -1f), 0f);

        PersonActivity inDebt = openProfile("13800000004");
        assertEquals("-5.00元", text(inDebt, R.id.tv_recharge_money));
        assertFalse(inDebt.findViewById(R.id.btn_return_money).isEnabled());

        PersonActivity fullLevel = openProfile("13800000005");
        assertTrue(fullLevel.findViewById(R.id.btn_return_money).isEnabled());
        assertEquals(View.GONE, fullLevel.findViewById(R.id.btn_recharge_deposit_or_upgrade).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheAlbumIsUploadedAndShownOnTheNextView() throws Exception {
        final PersonActivity person = openProfile(DEMO_PHONE);
        click(person, R.id.img_head_user);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.album));
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Bitmap picture = Bitmap.createBitmap(123, 77, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitForToast(str(R.string.update_head_success));

        final PersonActivity next = Robolectric.buildActivity(PersonActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = ((ImageView) next.findViewById(R.id.img_head_user)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 123;
            }
        });
    }

    @Test
    public void pushSwitchIsStoredAndShownOnTheNextView() {
        PersonActivity person = openProfile(DEMO_PHONE);
        click(person, R.id.btn_push_message);
        waitForToast(str(R.string.set_push_success));
        PersonActivity next = load(Robolectric.buildActivity(PersonActivity.class).setup().get());
        assertEquals(R.drawable.set_switch_off, backgroundRes(next, R.id.btn_push_message));
    }

    @Test
    public void refundReloadsWithNoDeposit() {
        final PersonActivity person = openProfile(DEMO_PHONE);
        click(person, R.id.btn_return_money);
        waitForToast(str(R.string.refund_success));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return str(R.string.no_pay).equals(text(person, R.id.tv_return_money));
            }
        });
        assertEquals(View.GONE, person.findViewById(R.id.btn_return_money).getVisibility());
    }

    @Test
    public void serviceCallDialsTheNumberShown() {
        PersonActivity person = openProfile(DEMO_PHONE);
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
        PersonActivity person = openProfile(DEMO_PHONE);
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
        PersonActivity person = openProfile(DEMO_PHONE);
        click(person, R.id.btn_exit_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        assertEquals("", JPushInterface.getAlias());
        assertEquals("", PreferencesUtils.get(app, "userid", "x"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(person).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in and opens the profile from the map's profile button, loaded from the server. */
    private PersonActivity openProfile(String phone) {
        MainActivty main = login(phone, PASSWORD);
        click(main, R.id.img_persion_details);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), intent.getComponent().getClassName());
        return load(Robolectric.buildActivity(PersonActivity.class, intent).setup().get());
    }

    private static PersonActivity load(final PersonActivity person) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(person, R.id.tv_setting_phone).isEmpty();
            }
        });
        return person;
    }

    private String inLocale(Locale locale, int resId) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        return app.createConfigurationContext(config).getString(resId);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int backgroundRes(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            assertTrue(view.performClick());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
