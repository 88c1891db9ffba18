/*
 * Checks that the protocol link on the registration screen starts the agreement screen, which
 * shows the user_agreement title, loads Config.WEB_SERVICE in its web view and finishes on its
 * back button.
 */
package com.sybevex.usersinglebike.activity.login;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserAgreementActivityTest extends AppTestBase {

    @Test
    public void theProtocolLinkShowsTheAgreementPageAndBackClosesIt() {
        // Built with no intent, since only the protocol link is used.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.tv_protocol);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());

        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, next).setup().get();
        assertEquals(str(R.string.user_agreement), ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        // Robolectric's WebView shadow records the last URL asked for without fetching it.
        assertEquals(Config.WEB_SERVICE, shadowOf((WebView) agreement.findViewById(R.id.wv_service)).getLastLoadedUrl());
        click(agreement, R.id.btn_back);
        assertTrue(agreement.isFinishing());
    }
}
