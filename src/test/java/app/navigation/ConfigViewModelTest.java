/*
 * Checks that ConfigViewModel loads the default configuration when user_configuration.json is
 * absent, holds invalid JSON, or cannot be read because it is a directory. It also checks that the
 * default's unit follows the locale. Configurations are compared through serializeToJson, so every
 * field takes part.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.re.mibandmaps.model.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ConfigViewModelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String loaded() {
        // Builds a fresh ViewModel on each call, so each call loads again from disk under the
        // current locale.
        return new ConfigViewModel(app).getConfiguration().getValue().serializeToJson();
    }

    @Test
    public void noFileLoadsTheDefaultWithMilesOnlyForAnImperialCountry() {
        assertEquals(Configuration.Companion.createDefault().serializeToJson(), loaded());

        // Under en-US the loaded default switches to miles and otherwise matches createDefault.
        RuntimeEnvironment.setQualifiers("en-rUS");
        Configuration expected = Configuration.Companion.createDefault();
        expected.setUnitMeasure(Configuration.UnitMeasure.UNIT_MILE);
        assertEquals(expected.serializeToJson(), loaded());
    }

    @Test
    public void garbageOrUnreadableFileLoadsTheDefault() throws Exception {
        File file = new File(app.getFilesDir(), "user_configuration.json");
        Files.write(file.toPath(), "{not json".getBytes());
        assertEquals(Configuration.Companion.createDefault().serializeToJson(), loaded());

        // Replacing the file with a directory of the same name makes the read itself fail, not the
        // JSON parsing.
        assertTrue(file.delete() && file.mkdir());
        assertEquals(Configuration.Companion.createDefault().serializeToJson(), loaded());
    }
}
