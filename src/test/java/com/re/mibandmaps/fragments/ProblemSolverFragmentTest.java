/*
 * Runs the app's built-in problem test from the main screen against a NotificationListener created
 * by Robolectric, answers every dialog with its positive button, and reads the rows of the result
 * list. When the app is active and a maps notification has already been posted to the listener,
 * the run posts a notification titled "Test" under id 0 and reports no issues. When the service is
 * switched off and no maps notification exists, the result names two problems. The service
 * controller is destroyed after each test so its local broadcast receivers do not reach the next
 * test.
 */
package com.re.mibandmaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.re.mibandmaps.MainActivity;
import com.re.mibandmaps.R;
import com.re.mibandmaps.services.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProblemSolverFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationListener> service;
    private NotificationListener listener;
    private MainActivity activity;

    @Before
    public void startAppAndListener() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // commit() stores the flag synchronously, before the activity below is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("INTRODUCTION_FINISHED_KEY", true).commit();
        // ViewModelProviders keeps the factory, and with it the Application, of the first test of the JVM.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // The listener is created before the activity, so its local receivers already exist when
        // the problem test on the main screen sends its requests.
        service = Robolectric.buildService(NotificationListener.class).create();
        listener = service.get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** LocalBroadcastManager outlives the test: the listener's receivers must go with it. */
    @After
    public void stopListener() {
        service.destroy();
    }

    @Test
    public void activeAppWithMapsNotificationReportsNoIssues() throws Exception {
        // Builds a notification in the form the listener parses: distance and street in the title,
        // time, distance and clock in the subtext, and the turn icon as the large icon.
        Notification notification = new Notification.Builder(app, "maps")
                .setContentTitle("200 m \u2013 Via Roma")
                .setSubText("10 min \u00b7 5,0 km \u00b7 12:30")
                .setLargeIcon(BitmapFactory.decodeStream(app.getAssets().open("models/m$CONTINUE_LEFT$.png")))
                .build();
        // Posted straight to the listener under the maps package name, so the listener keeps it as
        // the last maps notification, which the problem test later asks for.
        listener.onNotificationPosted(new StatusBarNotification("com.google.android.apps.maps",
                "com.google.android.apps.maps", 1, null, 0, 0, notification, Process.myUserHandle(),
                null, System.currentTimeMillis()));

        // true because the listener holds a maps notification and will answer the problem test's
        // request.
        LinearLayout problems = runTest(true);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The run posts its own notification, titled "Test", under id 0.
        assertEquals("Test", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, problems.getChildCount());
        assertEquals(app.getString(R.string.no_issues_detected), ((TextView) problems.getChildAt(0)).getText().toString());
    }

    @Test
    public void inactiveAppWithoutMapsNotificationListsThoseProblems() {
        // The button's own label is the clickable view.
        ((ViewGroup) activity.findViewById(R.id.service_button)).getChildAt(0).performClick();

        LinearLayout problems = runTest(false);

        assertEquals(2, problems.getChildCount());
        assertEquals(app.getString(R.string.problem_is_app_active), problemName(problems, 0));
        assertEquals(app.getString(R.string.problem_maps_notification_is_on), problemName(problems, 1));
    }

    /** Opens the test screen from the main screen's row and answers yes to every question. */
    private LinearLayout runTest(boolean expectReply) {
        activity.findViewById(R.id.test_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.run_test).performClick();
        // The first dialog shows advice and must be confirmed before the run continues.
        clickLatestDialog(); // advice
        if (!expectReply) {
            // With no maps notification the listener does not answer, so the main looper is
            // advanced by 16 seconds to let the run's wait run out before the next dialog is
            // expected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        clickLatestDialog(); // unit of measure
        clickLatestDialog(); // band notification
        // The result list is filled by the time the last dialog is confirmed.
        return activity.findViewById(R.id.test_result);
    }

    private void clickLatestDialog() {
        // Idling first lets any pending dialog appear; the reset then forgets it, so if no new
        // dialog shows up on the next call, getLatestDialog returns null and the test fails
        // instead of clicking an old dialog again.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String problemName(LinearLayout problems, int row) {
        // Each problem row shows its text under R.id.problem_name, whereas the no-issues result is
        // a single plain TextView.
        return ((TextView) problems.getChildAt(row).findViewById(R.id.problem_name)).getText().toString();
    }
}
