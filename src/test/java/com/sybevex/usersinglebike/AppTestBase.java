/*
 * Base class for Robolectric app tests. Before each test it resets static state, starts a
 * BikeServer and points NetworkManager at it through a system property; after each test it stops
 * the server and clears the property. Helpers drive screens the way a user would, by typing,
 * clicking, logging in and granting location, and waitFor runs the main looper until an
 * asynchronous answer has been applied.
 */
package com.sybevex.usersinglebike;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sybevex.usersinglebike.activity.MainActivty;
import com.sybevex.usersinglebike.activity.login.LoginActivity;
import com.sybevex.usersinglebike.config.Constants;
import com.sybevex.usersinglebike.fragment.MapBikeFragment;
import com.sybevex.usersinglebike.network.NetworkManager;
import com.sybevex.usersinglebike.utils.PreferencesUtils;

import bikeserver.BikeServer;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the app under Robolectric against a fresh backend stand-in, which the app reaches through the
 * bike.baseUrl setting. Static app state that outlives a test (EventBus, Constants) starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Seeded account with a deposit and a balance (see stubs/server/bikeserver/seed.json). */
    protected static final String DEMO_PHONE = "13800000001";
    /**
     * Passes ValidateHelper.isPassword, which accepts 6 to 16 letters or digits.
     */
    protected static final String PASSWORD = "abc123";
    /** The place most seeded bikes stand around. */
    protected static final double CENTRE_LAT = 30.2741;
    /**
     * Degrees, in the form grantLocationAndFix takes them.
     */
    protected static final double CENTRE_LON = 120.1551;

    protected BikeServer server;
    protected Application app;

    @Before
    public void startServer() {
        // Clearing defaultInstance makes EventBus.getDefault build a new bus, so subscribers left
        // registered by an earlier test's screens stop receiving events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // ButterKnife lets one click through a frame: a flag that a test's last click may have left down
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // These are plain statics that survive between tests in one JVM, so each is set back to a
        // fixed value.
        Constants.isScan = true;
        Constants.isResume = true;
        Constants.isupdate = false;
        Constants.latitude = "0.0";
        Constants.longitude = "0.0";
        Constants.lat = 0d;
        Constants.lon = 0d;
        Constants.latLng = null;
        MapBikeFragment.isLine = true;
        // The server must start before the property is set, because its baseUrl is the value the
        // app reads.
        server = BikeServer.start(0);
        System.setProperty(NetworkManager.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Stopping the server and clearing the property keep the next test from reaching this
        // server.
        server.stop();
        System.clearProperty(NetworkManager.BASE_URL_PROPERTY);
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 10 seconds, idling the main looper so posted callbacks run and sleeping
        // 10 ms between tries so server and network threads can progress.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition becomes an AssertionError and fails the test at once
            // instead of being retried.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected String str(int resId) {
        return app.getString(resId);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, so this also checks that
        // a listener is attached.
        assertTrue("view " + id + " can be clicked", view.performClick());
    }

    /** Fills the register layout (register and forgotten password): phone, code, password and its repeat. */
    protected static void fillCodeForm(Activity screen, String phone, String code, String pwd, String again) {
        type(screen, R.id.edt_register_phone, phone);
        type(screen, R.id.edt_register_vcode, code);
        type(screen, R.id.edt_register_pwd, pwd);
        type(screen, R.id.edt_register_againpwd, again);
    }

    /** On the register layout: asks for a code, sees the countdown start and returns the code the SMS stand-in sent. */
    protected String requestCode(Activity screen, String phone) {
        final Button gain = (Button) screen.findViewById(R.id.btn_gain_vcode);
        type(screen, R.id.edt_register_phone, phone);
        click(screen, R.id.btn_gain_vcode);
        // The button is disabled once the countdown starts, and its text should then show 59
        // seconds left.
        waitFor(() -> !gain.isEnabled());
        assertEquals(str(R.string.again_sent) + "(59)", gain.getText().toString());
        // The first run of four digits in the last SMS the server recorded for phone is taken as
        // the code.
        Matcher m = Pattern.compile("\\d{4}").matcher(server.lastSms(phone));
        assertTrue(m.find());
        return m.group();
    }

    /** The user comes back to a screen left open underneath: it pauses, resumes and its looper runs. */
    protected static void returnTo(Activity screen) {
        // Pausing and resuming through the instrumentation runs the screen's onPause and onResume,
        // as happens when a screen on top of it closes.
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the real login screen and returns the main screen it opens. */
    protected MainActivty login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_phone, phone);
        type(login, R.id.edt_user_password, password);
        click(login, R.id.btn_login);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Login counts as done only when a non-empty userid has been saved in preferences
                // and the login screen has started its next activity.
                return !"".equals(PreferencesUtils.get(app, "userid", ""))
                        && shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity takes the recorded intent, which is then used to build and set up
        // the main screen the way the app would start it.
        return Robolectric.buildActivity(MainActivty.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The user grants location and the device has a GPS fix at the given place. */
    protected void grantLocationAndFix(double lat, double lon) {
        // Both permissions are granted, so both fine and coarse location checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        // simulateLocation passes the fix to listeners registered on the shadow LocationManager
        // and makes it the provider's last known location.
        shadowOf(lm).simulateLocation(location);
    }
}
