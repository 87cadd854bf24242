/*
 * Drives the help screen of MainActivity under Robolectric. The @Before opens the help destination
 * by clicking the main screen's help row, and each test then uses clickRow to click one row of
 * whichever fragment shown() reports as current in the NavHostFragment. The tests check the mail
 * intent that follows a confirmation dialog, FAQ expansion, the screenshot set chosen by locale,
 * the restart-setup round trip that rewrites user_configuration.json, and the info activity's
 * labels. Each click is followed by idling the main looper, because navigation and dialog results
 * are posted rather than run inline.
 */
package com.re.mibandmaps.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.re.mibandmaps.InfoActivity;
import com.re.mibandmaps.IntroductionActivity;
import com.re.mibandmaps.MainActivity;
import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Band;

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
import java.util.Locale;

import app.navigation.BandData;
import app.navigation.ConfigViewModel;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * RuntimeEnvironment gives each test its own Application, and this initializer runs once per
     * test instance, so every test starts from that test's app.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private NavHostFragment host;

    @Before
    public void openHelp() {
        // Granted before the activity is built, so any permission check made during MainActivity
        // startup already sees the permission as held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // ViewModelProviders keeps the factory, and with it the Application, of the first test of the JVM.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // commit() writes synchronously, so the flag is stored before setup() below runs the
        // activity's onCreate and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).commit();
        // setup() takes the activity through create, start, resume and visible, so its views and
        // NavHostFragment exist when the next lines look them up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The main screen's help row starts the navigation, and the idle that follows lets the
        // NavController finish it.
        activity.findViewById(R.id.help_layout).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The primary navigation fragment of the host's child manager is the destination on screen
     * now; it changes after every navigation, so callers query it again after each step rather
     * than caching it.
     */
    private Fragment shown() {
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Each row is an included layout whose inner R.id.text view takes the click; the main looper
     * is idled afterwards so the navigation or dialog that the click triggers has happened before
     * the caller continues.
     */
    private void clickRow(int row) {
        shown().requireView().findViewById(row).findViewById(R.id.text).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contactAsksThenSendsMailToSupport() {
        assertTrue(shown() instanceof HelpFragment);
        clickRow(R.id.contact_developer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // getNextStartedActivity removes the next recorded intent and returns null when there is
        // none, so a missing mail intent shows up as a NullPointerException on the next line.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@helpdesk.example", mail.getDataString());
        assertArrayEquals(new String[] {"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void faqRowShowsItsAnswerOnTap() {
        clickRow(R.id.faq);
        RecyclerView list = shown().requireView().findViewById(R.id.faq_list);
        String[] questions = app.getResources().getStringArray(R.array.questions);
        String[] answers = app.getResources().getStringArray(R.array.answers);
        // One adapter item per entry in the questions array; the answers array is indexed in
        // parallel with it.
        assertEquals(questions.length, list.getAdapter().getItemCount());

        // Robolectric has laid the list out inside the activity, so child 1 exists and binds
        // questions[1] and answers[1], which makes the index comparisons below line up.
        View row = list.getChildAt(1);
        TextView answer = row.findViewById(R.id.faq_answer);
        assertEquals(questions[1], ((TextView) row.findViewById(R.id.faq_question)).getText().toString());
        // Each answer starts collapsed and becomes visible only when its header row is tapped.
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.faq_question_header).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(answers[1], answer.getText().toString());
    }

    /** Each of the six screenshot views holds a Glide request for prefix + its number. */
    private void assertScreenshots(String prefix) {
        View view = shown().requireView();
        for (int i = 1; i <= 6; i++) {
            // The six image views and the drawables are numbered 1 to 6, so both are looked up by
            // name; getIdentifier returns 0 for a name that does not exist, and the lookup would
            // then fail.
            int image = app.getResources().getIdentifier("mi_fit_configuration_image" + i, "id", app.getPackageName());
            int drawable = app.getResources().getIdentifier(prefix + i, "drawable", app.getPackageName());
            // Glide keeps its request as a tag on the target view, and the request's text holds
            // "[model=<resource id>," so matching it against the drawable id shows which image was
            // requested; String.valueOf makes a missing tag read as "null" and fail the assertion
            // with that message.
            String request = String.valueOf(view.findViewById(image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
            assertTrue(request, request.contains("[model=" + drawable + ","));
        }
    }

    @Test
    public void bandAppGuideShowsTheScreenshotsOfTheLocale() {
        clickRow(R.id.mi_fit_configuration);
        // Under Robolectric's default locale the screen picks the set whose names carry the eng
        // suffix.
        assertScreenshots("mi_fit_configuration_eng");
        // The default locale is process-wide, so it is restored in finally to keep it from leaking
        // into later tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ITALY);
            // Popping back to help and reopening the row builds a new fragment, which chooses its
            // screenshots under the new locale.
            host.getNavController().popBackStack();
            ShadowLooper.idleMainLooper();
            clickRow(R.id.mi_fit_configuration);
            // Under Locale.ITALY the set without the eng suffix is requested.
            assertScreenshots("mi_fit_configuration");
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void restartSetupSavesTheNewlyChosenBand() throws Exception {
        clickRow(R.id.restart_setup);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), started.getComponent().getClassName());
        // The introduction is rebuilt from the same intent MainActivity started, so it sees the
        // extras that mark a repeated setup; in that mode its back button is disabled.
        IntroductionActivity redo = Robolectric.buildActivity(IntroductionActivity.class, started).setup().get();
        assertFalse(redo.findViewById(R.id.backButton).isEnabled());

        // Band 3 is first checked to differ from the current selection, so the final assertions
        // prove that the result changed the selection and did not just leave it in place.
        Band band = BandData.instance.getBands().get(3);
        assertNotEquals(band, new ConfigViewModel(app).getConfiguration().getValue().getBandSelected());
        // receiveResult hands the result to the activity as if the introduction had finished, with
        // the chosen band under the result key.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_BAND_SELECTED_RESULT", band));
        // The result is written to user_configuration.json before receiveResult returns, so the
        // file can be read straight away and is expected to contain the band's name.
        assertTrue(new String(Files.readAllBytes(Paths.get(app.getFilesDir() + "/user_configuration.json"))).contains(band.getName()));
        // A new ConfigViewModel loads the configuration again, which shows the saved band is what
        // later readers will see.
        assertEquals(band, new ConfigViewModel(app).getConfiguration().getValue().getBandSelected());
    }

    @Test
    public void infoRowShowsNameAndVersion() {
        // Popping the help destination returns to the main screen, where the info row lives.
        host.getNavController().popBackStack();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.info_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        // The info screen shows the app name from resources and a fixed "Version 1.0" label.
        assertEquals(app.getString(R.string.app_name), ((TextView) info.findViewById(R.id.info_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.info_version)).getText().toString());
    }
}
