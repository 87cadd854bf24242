/*
 * Starts MainActivity with the onboarding flag already set and checks that the five main-screen
 * entries exist and that no other activity, onboarding included, was started.
 */
package com.re.mibandmaps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void grantNotifications() {
        // Grants the notification permission before each test, ahead of any activity start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void startShowsTheMainScreenRows() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.service_button));
        assertNotNull(activity.findViewById(R.id.help_layout));
        assertNotNull(activity.findViewById(R.id.configuration_layout));
        assertNotNull(activity.findViewById(R.id.info_layout));
        assertNotNull(activity.findViewById(R.id.test_layout));
        // A null next started activity shows onboarding was not launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
