package com.sybevex.usersinglebike.activity.user;

import android.content.Intent;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.activity.MainActivty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateUserActivityTest extends AppTestBase {

    private ActivityController<PersonActivity> profile;

    @Test
    public void nicknameIsChangedAndShownBackInTheProfile() {
        UpdateUserActivity update = open(R.id.prl_persion_name);
        assertEquals("demo", text(update, R.id.et_update_user_name));
        type(update, R.id.et_update_user_name, "  ");
        click(update, R.id.bt_Update_sure);
        assertEquals(str(R.string.not_hava_name), ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());

        type(update, R.id.et_update_user_name, "骑手 A&B");
        click(update, R.id.bt_Update_sure);
        waitForToast(str(R.string.update_success));
        assertTrue(update.isFinishing());
        profile.pause().stop().restart().start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "骑手 A&B".equals(text(profile.get(), R.id.tv_person_name));
            }
        });
    }

    @Test
    public void feedbackIsSubmitted() {
        UpdateUserActivity update = open(R.id.prl_seting_advice);
        assertEquals(str(R.string.update_advice_title), text(update, R.id.tv_title));
        click(update, R.id.bt_Update_sure);
        assertEquals(str(R.string.feedback_no_content), ShadowToast.getTextOfLatestToast());

        type(update, R.id.et_update_user_advice, "刹车有点松 50%");
        click(update, R.id.bt_Update_sure);
        waitForToast(str(R.string.commit_success));
        assertTrue(update.isFinishing());
    }

    /** Logs in, opens the profile from the map and taps the row that opens UpdateUserActivity. */
    private UpdateUserActivity open(int row) {
        MainActivty main = login(DEMO_PHONE, PASSWORD);
        click(main, R.id.img_persion_details);
        profile = Robolectric.buildActivity(PersonActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "demo".equals(text(profile.get(), R.id.tv_person_name));
            }
        });
        click(profile.get(), row);
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(UpdateUserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateUserActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
