/*
 * Opens the configuration screen from MainActivity and works through its rows: notification
 * access, units, background notification, band list, language and dark mode. Each test checks the
 * row's summary or the saved file. start must run first because it sets the controller that click,
 * tapRow and summary search through. saved checks that the file and a freshly loaded
 * ConfigViewModel agree before returning the configuration.
 */
package com.re.mibandmaps.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.re.mibandmaps.*;
import com.re.mibandmaps.model.*;
import com.re.mibandmaps.services.NotificationListener;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import app.navigation.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; the other helpers dereference it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // ViewModelProviders' factory keeps the first test's Application in a static field.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the flag set, MainActivity shows its main screen instead of launching onboarding.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).commit();
    }

    @After
    public void resetNightMode() {
        // The default night mode is process-wide state, so resetting it keeps the dark-mode test's
        // last choice from reaching later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private Activity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The configuration_layout entry on the main screen opens the configuration screen.
        click(R.id.configuration_layout);
        return controller.get();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tapRow(int row) {
        // Rows share child ids, so the container is found inside the given row.
        controller.get().findViewById(row).findViewById(R.id.doubleContainer).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String summary(int row) {
        // A row's summary sits in its secondaryText view.
        return ((TextView) controller.get().findViewById(row).findViewById(R.id.secondaryText)).getText().toString();
    }

    private Configuration saved() throws Exception {
        String json = new String(Files.readAllBytes(new File(app.getFilesDir(), "user_configuration.json").toPath()));
        Configuration reloaded = new ConfigViewModel(app).getConfiguration().getValue();
        // Matching the file's JSON against the reloaded configuration shows the save wrote the
        // whole configuration in a form loading reads back.
        assertEquals(json, reloaded.serializeToJson());
        return reloaded;
    }

    @Test
    public void notificationAccessSummaryAndTap() {
        Activity activity = start();
        // Without the listener setting, the summary shows the denied text.
        assertEquals(app.getString(R.string.notification_access_secondary_text_denied), summary(R.id.notification_access));

        tapRow(R.id.notification_access);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", opened.getAction());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        // Returning from the settings screen makes the row check access again, so the summary
        // flips to the granted text.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.notification_access_secondary_text_grant), summary(R.id.notification_access));
    }

    @Test
    public void unitsDialogSavesTheUnit() throws Exception {
        start();
        tapRow(R.id.units); // the en-US default is mile
        // Item 0 is kilometres, switching away from the en-US mile default.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Configuration.UnitMeasure.UNIT_KM, saved().getUnitMeasure());
    }

    @Test
    public void backgroundNotificationSavedInvertedWarnsWhenOff() throws Exception {
        start();
        View row = controller.get().findViewById(R.id.background_service_notification);

        // The first tap on this row's container turns the notification off, saves that and shows a
        // warning dialog.
        row.findViewById(R.id.container).performClick();
        assertFalse(saved().getBackgroundServiceNotification());
        assertEquals(app.getString(R.string.background_service_notification_warning_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Reset clears the latest dialog, so the null check below shows that turning the
        // notification back on gives no warning.
        ShadowAlertDialog.reset();
        row.findViewById(R.id.container).performClick();
        assertTrue(saved().getBackgroundServiceNotification());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bandListMarksAndSavesTheBand() throws Exception {
        start();
        tapRow(R.id.band_selection);
        RecyclerView list = controller.get().findViewById(R.id.band_list);
        List<Band> bands = BandData.instance.getBands();
        assertEquals(bands.size(), list.getAdapter().getItemCount());

        // Tapping row 1 selects and saves bands.get(1); the loop then expects only row 1's radio
        // checked among the first two rows.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(bands.get(1), saved().getBandSelected());
        for (int i = 0; i < 2; i++)
            assertEquals(i == 1, ((RadioButton) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.band_item_radio)).isChecked());
    }

    @Test
    public void languageIsStoredAppliedSentAndRecreates() {
        Activity activity = start();
        List<Locale> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add((Locale) intent.getSerializableExtra("BROADCAST_LOCALE_CHANGED_LOCALE_KEY"));
            }
        }, new IntentFilter("BROADCAST_LOCALE_CHANGED_RECEIVER"));
        tapRow(R.id.language);
        RecyclerView list = activity.findViewById(R.id.language_list);
        List<Locale> locales = BandData.instance.getSupportedLocales();
        // Picks the first supported locale unless its language is the current default's, and then
        // the second, so the choice is always a change; if the list starts with English under the
        // en-US default, position 1 is taken.
        int position = locales.get(0).getLanguage().equals(Locale.getDefault().getLanguage()) ? 1 : 0;
        Locale chosen = locales.get(position);

        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The locale is stored as language and country under two preference keys and rebuilt from
        // them here.
        assertEquals(chosen, new Locale(prefs.getString("LOCALE_LANGUAGE_KEY", ""), prefs.getString("LOCALE_COUNTRY_KEY", "")));
        // The choice must reach the JVM default, the app's resources, exactly one local broadcast,
        // and end with the activity destroyed for recreation.
        assertEquals(chosen, Locale.getDefault());
        assertEquals(chosen, app.getResources().getConfiguration().locale);
        assertEquals(List.of(chosen), received);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void darkModeSetsNightModeAndSummary() {
        start();
        // Each row holds the option's view id, the night mode it should set and the summary string
        // it should produce.
        int[][] choices = {{R.id.dark_mode_dark, AppCompatDelegate.MODE_NIGHT_YES, R.string.dark_mode_yes},
                {R.id.dark_mode_light, AppCompatDelegate.MODE_NIGHT_NO, R.string.dark_mode_no},
                {R.id.dark_mode_auto, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, R.string.dark_mode_auto}};
        for (int[] choice : choices) {
            tapRow(R.id.dark_mode);
            click(choice[0]);
            assertEquals(choice[1], AppCompatDelegate.getDefaultNightMode());
            // Going back returns to the configuration screen, where the dark-mode row's summary is
            // read again.
            controller.get().getOnBackPressedDispatcher().onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(choice[2]), summary(R.id.dark_mode));
        }
    }
}
