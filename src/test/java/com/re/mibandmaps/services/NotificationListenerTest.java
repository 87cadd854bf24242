/*
 * Feeds maps-app notifications straight into a NotificationListener built by Robolectric and reads
 * what it posts through the shadow NotificationManager: id 0 for the band text, 10 for the licence
 * notice and 99 for the foreground notification. Configuration changes reach the listener only as
 * local broadcasts, which broadcast() sends before idling the looper so they are delivered. post()
 * returns the band text, then advances the looper by one second, after which slot 0 must be empty
 * again, so each post starts from a clear slot. Most tests call setAppLicensed(true) first;
 * without it, only the licence notification appears.
 */
package com.re.mibandmaps.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.model.DirectionType;
import com.re.mibandmaps.model.TravelMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Locale;

import app.navigation.ConfigViewModel;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    private static final String MAPS = "com.google.android.apps.maps";
    /**
     * The title uses a comma as the decimal separator, and the subtext holds time, distance and
     * arrival clock separated by middle dots.
     */
    private static final String ROMA = "1,2 km - Via Roma 1";
    private static final String SUB_KM = "25 min · 12 km · 10:30";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private NotificationListener listener;

    @Before
    public void connect() {
        // The service is created and then connected by hand; the rebind alarm that
        // connectSchedulesTheRebindAlarm checks is scheduled during this step.
        listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onListenerConnected();
    }

    private StatusBarNotification maps(String title, String subText) throws Exception {
        Notification n = new Notification.Builder(app, "maps").setSmallIcon(R.drawable.ic_watch).setContentTitle(title)
                .setSubText(subText).setLargeIcon(BitmapFactory.decodeStream(app.getAssets().open("models/m$CONTINUE_LEFT$.png"))).build();
        // The package name and the op package are both the maps package, which marks this as a
        // maps notification; the post time is 0.
        return new StatusBarNotification(MAPS, MAPS, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L);
    }

    /** Returns the band text (null if none posted), then lets NavigationManager cancel it. */
    private String post(String title, String subText) throws Exception {
        listener.onNotificationPosted(maps(title, subText));
        // The band notification is captured before idling, because within the next second it is
        // cancelled, as the assertNull below requires.
        Notification band = notifications.getNotification(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(notifications.getNotification(0));
        // A missing band notification returns null, so callers can assert that nothing was posted.
        return band == null ? null : band.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private LocalBroadcastManager lbm() {
        return LocalBroadcastManager.getInstance(app);
    }

    private void broadcast(Configuration c) {
        lbm().sendBroadcast(new Intent(
                "com.re.mibandmapsBROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED").putExtra("EXTRA_CONFIGURATION", c));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void licenceStandInRefusesSoOnlyTheLicenceNotificationShows() throws Exception {
        // Without setAppLicensed(true), nothing is posted under id 0 and only the licence
        // notification appears under id 10.
        listener.onNotificationPosted(maps(ROMA, SUB_KM));
        assertNull(notifications.getNotification(0));
        assertEquals(app.getString(R.string.license_not_valid_title),
                notifications.getNotification(10).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void mapsNotificationBecomesBandTextInEveryMode() throws Exception {
        // Bit 0 of i picks values()[0] or values()[1] of the display mode, bit 1 picks miles when
        // set, and i below 4 picks graphic arrows; for example, i = 6 gives mode index 0, miles
        // and textual directions.
        for (int i = 0; i < 8; i++) { // SIMPLE/ADVANCED x km/miles x GRAPHIC/TEXTUAL
            // A new listener is built each round, so an update identical to the previous round is
            // not suppressed as a repeat.
            connect();
            listener.getConfigManager().setAppLicensed(true);
            Configuration c = Configuration.Companion.createDefault();
            c.setNotificationDisplayMode(Configuration.NotificationDisplayMode.values()[i & 1]);
            boolean km = (i & 2) == 0, graphic = i < 4;
            c.setUnitMeasure(km ? Configuration.UnitMeasure.UNIT_KM : Configuration.UnitMeasure.UNIT_MILE);
            c.setDirectionType(graphic ? DirectionType.GRAPHIC : DirectionType.TEXTUAL);
            broadcast(c);
            String text = km ? post(ROMA, SUB_KM) : post("1.5 mi - Via Roma 1", "25 min · 7.5 mi · 10:30");
            String arrow = graphic ? "←" : app.getString(R.string.CONTINUE_LEFT);
            // The distance comes out with a comma in both units, so the miles input "1.5 mi"
            // becomes "1,5 mi", and the graphic arrow or the CONTINUE_LEFT text comes first.
            assertTrue(i + text, text.startsWith(arrow + " " + (km ? "1,2 km" : "1,5 mi")));
            // The remaining fields appear in the text too, with the trip distance given to one
            // decimal and the spaces removed from "25 min".
            for (String part : new String[]{"Via Roma 1", km ? "12,0 km" : "7,5 mi", "25min", "10:30"})
                assertTrue(i + text, text.contains(part));
        }
    }

    @Test
    public void sameUpdatePostsOnceAndDistanceRulesDecide() throws Exception {
        listener.getConfigManager().setAppLicensed(true);
        // The first update always posts, while an identical second update posts nothing.
        assertNotNull(post("500 m - Via Roma 1", SUB_KM));
        assertNull(post("500 m - Via Roma 1", SUB_KM));
        assertNull(post("300 m - Via Roma 1", SUB_KM));   // no option between 300 and 500
        assertNotNull(post("150 m - Via Roma 1", SUB_KM)); // 200 lies between 150 and 300
        assertNotNull(post("100 m - Via Roma 1", SUB_KM)); // 100 is an option
        assertNotNull(post("600 m - Via Roma 1", SUB_KM)); // farther than before
    }

    @Test
    public void disabledTravelModeOrInactiveAppPostsNothing() throws Exception {
        listener.getConfigManager().setAppLicensed(true);
        Configuration c = Configuration.Companion.createDefault();
        c.getNavigationTypes().put(TravelMode.CAR, false); // 12 km in 25 min is driving
        broadcast(c);
        assertNull(post(ROMA, SUB_KM));
        c.getNavigationTypes().put(TravelMode.CAR, true);
        c.getNavigationTypes().put(TravelMode.WALK, false); // 5.4 km in 20 min is 16.2 km/h, driving
        broadcast(c);
        assertNotNull(post("2,5 km - Via Roma 1", "20 min · 5,4 km · 10:30"));
        // With the app inactive nothing is posted, not even the reroute text.
        c.setAppActive(false);
        broadcast(c);
        assertNull(post("900 m - Via Roma 1", SUB_KM));
        assertNull(post("Rerouting...", SUB_KM));
    }

    @Test
    public void rerouteTitlePostsTheReworkingRouteText() throws Exception {
        listener.getConfigManager().setAppLicensed(true);
        // A title of "Rerouting..." is replaced by the reworking-route string instead of being
        // parsed as a distance.
        assertEquals(app.getString(R.string.reworking_route), post("Rerouting...", SUB_KM));
    }

    @Test
    public void removingTheMapsNotificationResets() throws Exception {
        listener.getConfigManager().setAppLicensed(true);
        StatusBarNotification sbn = maps(ROMA, SUB_KM);
        listener.onNotificationPosted(sbn);
        // Removing the maps notification clears the listener's memory of the last update, so the
        // same update then posts again, unlike the repeat in
        // sameUpdatePostsOnceAndDistanceRulesDecide.
        listener.onNotificationRemoved(sbn);
        assertNull(notifications.getNotification(0));
        assertNotNull(post(ROMA, SUB_KM));
    }

    @Test
    public void configurationBroadcastStartsAndStopsTheForegroundNotification() {
        // Connecting starts the foreground notification under id 99.
        assertEquals(99, shadowOf(listener).getLastForegroundNotificationId());
        Configuration c = Configuration.Companion.createDefault();
        c.setBackgroundServiceNotification(false);
        broadcast(c);
        assertTrue(shadowOf(listener).isForegroundStopped());
        // cancelAll clears id 99, so the text read below must come from a notification posted
        // again after the broadcast turns the option back on.
        manager.cancelAll();
        c.setBackgroundServiceNotification(true);
        broadcast(c);
        assertFalse(shadowOf(listener).isForegroundStopped());
        assertEquals(app.getString(R.string.background_service_enabled),
                notifications.getNotification(99).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void localeBroadcastAppliesTheLocale() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            connect(); // no stored language: the default locale stays whole
            assertEquals(Locale.US, Locale.getDefault());
            // The default unit follows the en-US locale, which gives miles.
            assertEquals(Configuration.UnitMeasure.UNIT_MILE,
                    new ConfigViewModel(app).getConfiguration().getValue().getUnitMeasure());
            // The locale broadcast changes the listener's own resources configuration, which the
            // assertion below reads.
            lbm().sendBroadcast(new Intent("BROADCAST_LOCALE_CHANGED_RECEIVER")
                    .putExtra("BROADCAST_LOCALE_CHANGED_LOCALE_KEY", Locale.ITALIAN));
            ShadowLooper.idleMainLooper();
            assertEquals(Locale.ITALIAN, listener.getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void testBroadcastIsAnsweredWithTheLastMapsNotification() throws Exception {
        StatusBarNotification sbn = maps(ROMA, SUB_KM);
        listener.onNotificationPosted(sbn);
        StatusBarNotification[] got = new StatusBarNotification[1];
        lbm().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent.getParcelableExtra("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK_EXTRA_NOTIF");
            }
        }, new IntentFilter("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER_BACK"));
        // The test request is answered with a local broadcast that carries the last maps
        // notification as an extra.
        lbm().sendBroadcast(new Intent("com.re.mibandmapsBROADCAST_INTENT_ACTION_TEST_RECEIVER"));
        ShadowLooper.idleMainLooper();
        // LocalBroadcastManager delivers the Intent within the process, so the extra is the very
        // StatusBarNotification object that was posted.
        assertEquals(sbn, got[0]);
    }

    @Test
    public void connectSchedulesTheRebindAlarm() {
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every half hour and fires an intent with the rebind action.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals("REBIND_NOTIFICATION_LISTENER_ACTION", shadowOf(alarm.operation).getSavedIntent().getAction());
    }
}
