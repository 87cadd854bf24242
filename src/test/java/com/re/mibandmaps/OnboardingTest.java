/*
 * Drives the onboarding graph in IntroductionActivity by clicking views of the shown step and
 * checking the NavController's current destination after each one. It then checks the result the
 * activity finishes with and the preference flag it sets. reachMapsStep sets the shared activity
 * and host fields, so click and current work only after it has run. The last test covers
 * MainActivity's first-run launch, the cancel path and saving the returned band.
 */
package com.re.mibandmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.re.mibandmaps.model.Band;
import com.re.mibandmaps.services.NotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.navigation.BandData;
import app.navigation.ConfigViewModel;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private IntroductionActivity activity;
    /**
     * Set by reachMapsStep; click and current read it.
     */
    private NavHostFragment host;

    @Before
    public void grantNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // ViewModelProviders keeps the factory, and with it the Application, of the first test of the JVM.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    /** Clicks a view of the shown step and lets the navigation settle. */
    private void click(int id) {
        // Searches only the primary navigation fragment's view, so the id is found in the step on
        // screen.
        host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(id).performClick();
        // Idling the main looper runs the queued navigation, so current() already reports the new
        // destination.
        ShadowLooper.idleMainLooper();
    }

    private int current() {
        return host.getNavController().getCurrentDestination().getId();
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the onboarding, picks the third band and goes 2 → 3 (guide and back) → Maps. */
    private Band reachMapsStep() {
        // Onboarding opens on onboardingFragment2, where Next stays disabled until a band is
        // picked.
        activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_onboarding);
        assertEquals(R.id.onboardingFragment2, current());
        assertFalse(activity.findViewById(R.id.nextButton).isEnabled());

        RecyclerView list = activity.findViewById(R.id.bandList);
        // Child 2 is the third row on screen, which is adapter position 2 only while the list is
        // unscrolled; the band returned below relies on that.
        list.getChildAt(2).performClick();
        assertTrue(activity.findViewById(R.id.nextButton).isEnabled());
        click(R.id.nextButton);
        assertEquals(R.id.onboardingFragment3, current());

        // The guide button opens miFitConfiguration2, and popping the back stack returns to step
        // 3.
        click(R.id.miFitConfigurationButton);
        assertEquals(R.id.miFitConfiguration2, current());
        host.getNavController().popBackStack();
        ShadowLooper.idleMainLooper();

        click(R.id.nextButton);
        // Next alone leaves step 3 in place; the flow moves on only after the dialog is confirmed.
        assertEquals(R.id.onboardingFragment3, current());
        confirmDialog();
        assertEquals(R.id.onboardingMapsFragment, current());
        // The band at index 2 is what the rest of the flow must hand back as the result.
        return BandData.instance.getBands().get(2);
    }

    @Test
    public void onboardingWalksEveryStepAndReturnsTheChosenBand() {
        Band band = reachMapsStep();

        TextView mapsText = activity.findViewById(R.id.mapsText);
        Spanned text = (Spanned) mapsText.getText();
        // The first clickable span in the Maps text opens the Maps package's app-details settings.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(mapsText);
        Intent mapsSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, mapsSettings.getAction());
        assertEquals("package:com.google.android.apps.maps", mapsSettings.getDataString());

        click(R.id.nextButton);
        confirmDialog();
        // With notification access off, the access step onboardingFragment4 follows the Maps step.
        assertEquals(R.id.onboardingFragment4, current());
        click(R.id.notificationSettingsButton);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        click(R.id.nextButton);
        assertEquals(R.id.onboardingFragment5, current());
        // Step 5 confirms the choice by showing the chosen band's name.
        assertTrue(((TextView) activity.findViewById(R.id.bandSelectedText)).getText().toString().contains(band.getName()));
        click(R.id.nextButton);

        // The last Next finishes with RESULT_OK, carries the band in the result extra and sets the
        // flag MainActivity checks on start.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(band, shadowOf(activity).getResultIntent().getSerializableExtra("EXTRA_BAND_SELECTED_RESULT"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("INTRODUCTION_FINISHED_KEY", false));
    }

    @Test
    public void notificationAccessStepIsSkippedWhenAccessIsOn() {
        // Listing NotificationListener in this secure setting makes access count as granted, so
        // the flow goes from the Maps step straight to step 5.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        reachMapsStep();

        click(R.id.nextButton);
        confirmDialog();
        assertEquals(R.id.onboardingFragment5, current());
    }

    @Test
    public void firstRunSavesTheBandTheOnboardingReturns() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the flag, MainActivity launches IntroductionActivity; the test builds it from
        // that very intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), started.getComponent().getClassName());
        IntroductionActivity first = Robolectric.buildActivity(IntroductionActivity.class, started).setup().get();
        first.findViewById(R.id.backButton).performClick(); // step 2's Back leaves without a result
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        // A cancelled onboarding carries no intent, which MainActivity's callback ignores.
        assertNull(shadowOf(first).getResultIntent());

        Band band = BandData.instance.getBands().get(4);
        // An OK result is delivered by hand with the band at index 4 instead of walking the whole
        // flow.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_BAND_SELECTED_RESULT", band));

        // The band must reach both the file and a freshly loaded ConfigViewModel.
        assertTrue(new String(Files.readAllBytes(Paths.get(app.getFilesDir() + "/user_configuration.json"))).contains(band.getName()));
        assertEquals(band, new ConfigViewModel(app).getConfiguration().getValue().getBandSelected());
    }
}
