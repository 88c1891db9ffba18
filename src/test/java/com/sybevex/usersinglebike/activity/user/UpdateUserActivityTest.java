/*
 * Tests the edit screen reached from the profile rows, where one row edits the nickname and
 * another sends feedback. After UpdateUserActivity finishes, the profile is cycled from pause to
 * resume to check that it reloads. The profile field holds the controller each test creates with
 * profileOf; open and rename both need it set first. rename also ends each test as a probe,
 * showing the profile still refreshes on return after feedback or a cancelled avatar pick.
 */
package com.sybevex.usersinglebike.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.actionSheet;
import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.profileOf;
import static com.sybevex.usersinglebike.activity.user.PersonActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateUserActivityTest extends AppTestBase {

    private ActivityController<PersonActivity> profile;

    @Test
    public void nicknameIsChangedAndShownBackInTheProfile() {
        profile = profileOf(login(DEMO_PHONE, PASSWORD));
        UpdateUserActivity update = open(R.id.prl_persion_name);
        assertEquals("demo", text(update, R.id.et_update_user_name));
        // A name made only of spaces is refused with a toast, and the screen stays open.
        type(update, R.id.et_update_user_name, "  ");
        click(update, R.id.bt_Update_sure);
        assertEquals(str(R.string.not_hava_name), ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        // A name with non-ASCII letters, a space and an ampersand must survive the round trip to
        // the server and back.
        rename("骑手 A&B");
    }

    @Test
    public void feedbackIsSubmittedAndLaterReturnsStillReloadTheProfile() {
        profile = profileOf(login(DEMO_PHONE, PASSWORD));
        UpdateUserActivity update = open(R.id.prl_seting_advice);
        assertEquals(str(R.string.update_advice_title), text(update, R.id.tv_title));
        // Submitting empty feedback only shows a toast.
        click(update, R.id.bt_Update_sure);
        assertEquals(str(R.string.feedback_no_content), ShadowToast.getTextOfLatestToast());

        // The feedback text includes non-ASCII characters and a percent sign.
        type(update, R.id.et_update_user_advice, "刹车有点松 50%");
        click(update, R.id.bt_Update_sure);
        waitForToast(str(R.string.commit_success));
        assertTrue(update.isFinishing());
        // Returning to the profile after feedback must not break the reload that the following
        // rename checks.
        profile.pause().stop().restart().start().resume();
        rename("新名字");
    }

    @Test
    public void afterAPickerCancelledInTheSheetOrTheGalleryTheProfileStillReloads() {
        profile = profileOf(login("13800000003", PASSWORD));
        click(profile.get(), R.id.img_head_user);
        ViewGroup sheet = actionSheet();
        // Cancel is the sheet's last row.
        TextView cancel = (TextView) sheet.getChildAt(sheet.getChildCount() - 1);
        assertEquals(str(R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        rename("Rider55");

        click(profile.get(), R.id.img_head_user);
        actionSheet().getChildAt(0).performClick();
        // The gallery comes back cancelled with no data intent, and the profile must still reload
        // afterwards.
        shadowOf(profile.get()).receiveResult(shadowOf(profile.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        rename("Rider56");
    }

    /** Taps a profile row that opens UpdateUserActivity. */
    private UpdateUserActivity open(int row) {
        click(profile.get(), row);
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(UpdateUserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateUserActivity.class, intent).setup().get();
    }

    /** Changes the nickname; the profile shows it when the user comes back. */
    private void rename(String name) {
        // Clears earlier toasts so that waitForToast cannot match one left by a previous rename.
        ShadowToast.reset();
        UpdateUserActivity update = open(R.id.prl_persion_name);
        type(update, R.id.et_update_user_name, name);
        click(update, R.id.bt_Update_sure);
        waitForToast(str(R.string.update_success));
        assertTrue(update.isFinishing());
        // Brings the profile back to the front the way a user's return does; the new name must
        // appear there.
        profile.pause().stop().restart().start().resume();
        waitFor(() -> name.equals(text(profile.get(), R.id.tv_person_name)));
    }
}
