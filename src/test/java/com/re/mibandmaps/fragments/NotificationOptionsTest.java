/*
 * Walks from the main screen through configuration and notification options into four settings
 * screens (distances to notify, direction display, navigation types, direction type) and checks
 * that each change is stored. After a change, saved() parses user_configuration.json and fresh()
 * builds a new ConfigViewModel, so each assertion covers both the file on disk and what a new
 * reader loads. Some tests write a configuration file before calling open(), so the screen starts
 * from that state instead of the defaults. The @Before marks the introduction as finished and
 * clears the static view-model factory before any activity is built.
 */
package com.re.mibandmaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.ConfigViewModel;
import com.re.mibandmaps.MainActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationOptionsTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void finishIntroduction() {
        // The field is set here, not in an initializer, so it is ready before the static factory
        // is cleared and the preferences are written.
        app = RuntimeEnvironment.getApplication();
        // lifecycle keeps the first test's Application in a static factory; each test has its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // commit() stores the flag synchronously, before open() builds MainActivity and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).commit();
    }

    /** Main → configuration → notification options → the row's screen, by the app's own clicks. */
    private Fragment open(int rowId) {
        // A new activity is built on every call and kept in the field, so the helpers below search
        // the views of the screen that was just opened.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.configuration_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The configuration screen's rows are included layouts; the click goes to their inner
        // R.id.text view, and the looper is idled after each click so each navigation is done
        // before the next row is searched.
        activity.findViewById(R.id.notification_options).findViewById(R.id.text).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(rowId).findViewById(R.id.text).performClick();
        ShadowLooper.idleMainLooper();
        // The destination on screen after the last navigation, which the tests check for the
        // expected fragment type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Configuration saved() throws Exception {
        // Reads the whole file as UTF-8 and fails with an exception if the screen has not written
        // it yet.
        String json = new String(Files.readAllBytes(new File(app.getFilesDir() + "/user_configuration.json").toPath()), StandardCharsets.UTF_8);
        // fromJson lives on the Kotlin companion object of Configuration, hence the Companion
        // reference from Java.
        return Configuration.Companion.fromJson(json);
    }

    private Configuration fresh() {
        // Each call builds a new view model, which loads the configuration again rather than
        // reusing one kept in memory.
        return new ConfigViewModel(app).getConfiguration().getValue();
    }

    private CheckBox meterRow(String text) {
        RecyclerView list = activity.findViewById(R.id.distance_options_list);
        // The list is measured and laid out at 1080 by 5000 pixels on every call, so all rows are
        // created and rebound after earlier clicks; without this layout the rows could be missing
        // from getChildCount.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox row = (CheckBox) list.getChildAt(i);
            if (row.getText().toString().equals(text)) return row;
        }
        // An unmatched label fails the test and names the label in the message.
        throw new AssertionError("no row " + text);
    }

    private CheckBox checkbox(int rowId) {
        // Each checkbox row keeps its CheckBox under imageCheckbox, so the row id alone is enough
        // to find it.
        return activity.findViewById(rowId).findViewById(R.id.imageCheckbox);
    }

    @Test
    public void distancesToNotifyAreListedAndTheCheckedOnesSaved() throws Exception {
        assertTrue(open(R.id.distanceToNotifyItem) instanceof DistanceToNotifyFragment);
        RecyclerView list = activity.findViewById(R.id.distance_options_list);
        // Seventeen distances are offered; by default 10 m and 1.0 km are checked and 30 m is not.
        assertEquals(17, list.getAdapter().getItemCount());
        assertTrue(meterRow("10 m").isChecked());
        assertFalse(meterRow("30 m").isChecked());
        assertTrue(meterRow("1.0 km").isChecked());

        // Checking 30 m and then unchecking 10 m changes the saved list at both ends.
        meterRow("30 m").performClick();
        meterRow("10 m").performClick();

        // The stored list keeps the earlier order with 10 removed and 30 appended at the end, so a
        // newly checked distance is added after the others and not sorted into place.
        List<Integer> expected = Arrays.asList(0, 20, 50, 100, 200, 1000, 2000, 5000, 30);
        assertEquals(expected, saved().getDirectionNotificationOptionsMeters());
        assertEquals(expected, fresh().getDirectionNotificationOptionsMeters());
    }

    @Test
    public void aDistanceCheckedThenUncheckedIsLeftOutOfTheSavedList() throws Exception {
        open(R.id.distanceToNotifyItem);
        meterRow("30 m").performClick();
        // A second click on the same row unchecks it, and 30 must then be gone both from the file
        // and from a new view model.
        meterRow("30 m").performClick();

        assertFalse(saved().getDirectionNotificationOptionsMeters().contains(30));
        assertFalse(fresh().getDirectionNotificationOptionsMeters().contains(30));
    }

    @Test
    public void directionDisplaySimpleTogglesAndAdvancedTemplateAreSaved() throws Exception {
        assertTrue(open(R.id.directionDisplayOptionsItem) instanceof DirectionDisplayOptionsFragment);
        assertTrue(checkbox(R.id.checkbox_address).isChecked());
        // The click goes to the checkbox's image container, and the change is saved at once
        // without any confirm step.
        activity.findViewById(R.id.checkbox_address).findViewById(R.id.imageContainer).performClick();
        assertFalse(saved().getDirectionNotificationElements().get(Configuration.NotificationElement.ADDRESS));

        // The advanced button swaps the panels: the template editor's scroll view is shown and the
        // simple checkbox layout is hidden.
        activity.findViewById(R.id.advanced_mode_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advanced_options_scroll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.simple_options_layout).getVisibility());
        EditText edit = activity.findViewById(R.id.advanced_text_edit);
        // Clearing and then appending sends the text through the editor's change handling, which
        // both saves the template and colours its placeholders.
        edit.setText("");
        edit.append("Go {direction} in {distance} {foo}");

        // The ADDRESS toggle set in simple mode stays stored after the switch, and the template is
        // saved exactly as typed, including the unknown {foo}.
        for (Configuration c : new Configuration[]{saved(), fresh()}) {
            assertFalse(c.getDirectionNotificationElements().get(Configuration.NotificationElement.ADDRESS));
            assertEquals(Configuration.NotificationDisplayMode.ADVANCED, c.getNotificationDisplayMode());
            assertEquals("Go {direction} in {distance} {foo}", c.getNotificationDisplayAdvanced());
        }
        int accent = app.getResources().getColor(R.color.color_accent);
        // Known placeholders such as {direction} and {distance} are drawn in the accent colour,
        // while {foo} is not.
        assertEquals(accent, colorAt(edit.getText(), "{direction}"));
        assertEquals(accent, colorAt(edit.getText(), "{distance}"));
        assertTrue(accent != colorAt(edit.getText(), "{foo}"));
    }

    /** Colour of the last span set over the whole of token, as drawn. */
    private static int colorAt(Editable text, String token) {
        // If the token is absent, indexOf returns -1 and the span search covers the wrong range;
        // the callers only pass tokens that are present in the text.
        int start = text.toString().indexOf(token);
        int color = 0;
        // Only spans that cover the whole token count, and a later span in getSpans order
        // overrides an earlier one; the result is 0 when no span covers the token.
        for (ForegroundColorSpan span : text.getSpans(start, start + token.length(), ForegroundColorSpan.class)) {
            if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= start + token.length()) color = span.getForegroundColor();
        }
        return color;
    }

    @Test
    public void aPlaceholderBrokenByAnEditLosesItsAccent() {
        open(R.id.directionDisplayOptionsItem);
        EditText edit = activity.findViewById(R.id.advanced_text_edit);
        edit.setText("{distance}");
        // Deleting index 8 to 9 removes the 'e' of "{distance}", which leaves "{distanc}"; that
        // token is no longer a placeholder, so it is recoloured with item_primary_text instead of
        // keeping the accent.
        edit.getText().delete(8, 9);

        assertEquals(app.getResources().getColor(R.color.item_primary_text), colorAt(edit.getText(), "{distanc}"));
    }

    @Test
    public void savedAdvancedModeReopensOnTheAdvancedPanel() throws Exception {
        Configuration c = Configuration.Companion.createDefault();
        // The stored mode is ADVANCED with DIRECTION turned off, and the file is written before
        // open() so the screen starts from this configuration.
        c.setNotificationDisplayMode(Configuration.NotificationDisplayMode.ADVANCED);
        c.getDirectionNotificationElements().put(Configuration.NotificationElement.DIRECTION, false);
        Files.write(new File(app.getFilesDir(), "user_configuration.json").toPath(), c.serializeToJson().getBytes(StandardCharsets.UTF_8));

        open(R.id.directionDisplayOptionsItem);

        assertEquals(View.GONE, activity.findViewById(R.id.simple_options_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advanced_options_scroll).getVisibility());
        // The simple checkboxes still reflect the stored elements while the advanced panel is
        // showing: DIRECTION off and ADDRESS left at its default of on.
        assertFalse(checkbox(R.id.checkbox_direction).isChecked());
        assertTrue(checkbox(R.id.checkbox_address).isChecked());
    }

    @Test
    public void navigationTypesAreSaved() throws Exception {
        assertTrue(open(R.id.navigationTypeItem) instanceof NavigationTypeFragment);
        assertTrue(checkbox(R.id.walk_checkbox).isChecked());
        // Robolectric's locale is en-US, so the default unit is miles.
        assertTrue(((TextView) activity.findViewById(R.id.navigation_description)).getText().toString().contains("9.320565 mph"));

        // Unchecking WALK must be stored while CAR stays enabled.
        activity.findViewById(R.id.walk_checkbox).findViewById(R.id.imageContainer).performClick();

        for (Configuration c : new Configuration[]{saved(), fresh()}) {
            assertFalse(c.getNavigationTypes().get(TravelMode.WALK));
            assertTrue(c.getNavigationTypes().get(TravelMode.CAR));
        }
    }

    @Test
    public void theSpeedInTheNavigationDescriptionFollowsKilometres() throws Exception {
        Configuration c = Configuration.Companion.createDefault();
        c.getNavigationTypes().put(TravelMode.CAR, false);
        // With this default configuration file stored before opening, the description shows the
        // speed in km/h instead of mph, and CAR is shown unchecked as written.
        Files.write(new File(app.getFilesDir(), "user_configuration.json").toPath(), c.serializeToJson().getBytes(StandardCharsets.UTF_8));

        open(R.id.navigationTypeItem);

        assertTrue(((TextView) activity.findViewById(R.id.navigation_description)).getText().toString().contains("15 km/h"));
        assertFalse(checkbox(R.id.car_checkbox).isChecked());
    }

    @Test
    public void directionTypeIsSaved() throws Exception {
        assertTrue(open(R.id.directionTypeItem) instanceof DirectionTypeFragment);
        RadioButton textual = activity.findViewById(R.id.direction_type_radio_textual_directions);
        RadioButton graphic = activity.findViewById(R.id.direction_type_radio_graphic_arrows);
        // The graphic-arrows type is selected by default.
        assertTrue(graphic.isChecked());

        // The two radio buttons exclude each other, and the click alone stores the new type.
        textual.performClick();

        assertFalse(graphic.isChecked());
        assertEquals(DirectionType.TEXTUAL, saved().getDirectionType());
        assertEquals(DirectionType.TEXTUAL, fresh().getDirectionType());
    }

    @Test
    public void savedTextualTypeIsCheckedOnReopenAndGraphicSwitchesBack() throws Exception {
        Configuration c = Configuration.Companion.createDefault();
        c.setDirectionType(DirectionType.TEXTUAL);
        Files.write(new File(app.getFilesDir(), "user_configuration.json").toPath(), c.serializeToJson().getBytes(StandardCharsets.UTF_8));

        open(R.id.directionTypeItem);
        RadioButton textual = activity.findViewById(R.id.direction_type_radio_textual_directions);
        assertTrue(textual.isChecked());
        // Switching back to graphic arrows must also be stored, which shows the screen saves in
        // both directions and not only away from the default.
        activity.findViewById(R.id.direction_type_radio_graphic_arrows).performClick();

        assertFalse(textual.isChecked());
        assertEquals(DirectionType.GRAPHIC, fresh().getDirectionType());
    }
}
