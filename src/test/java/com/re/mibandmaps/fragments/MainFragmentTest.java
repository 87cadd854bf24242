/*
 * Clicks the main screen's service button twice and checks what each click does. The first click
 * must turn isAppActive off in the stored configuration, send exactly one configuration-changed
 * local broadcast carrying the new state, leave the notification-listener component enabled and
 * show the "service disabled" toast. The second click must turn the state back on and show the
 * "service enabled" toast. A local receiver registered before the activity is built collects every
 * broadcast Configuration in sent.
 */
package com.re.mibandmaps.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.re.mibandmaps.*;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.services.NotificationListener;
import com.re.mibandmaps.views.ServiceButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import app.navigation.ConfigViewModel;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Test
    public void serviceButtonFlipsSavesSendsAndRestartsTheListener() throws Exception {
        // Clearing the static factory makes view models created in this test bind to this test's
        // Application and not to an earlier one.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).commit();
        List<Configuration> sent = new ArrayList<>();
        // Registered before the activity exists, so no broadcast sent during startup or by the
        // click can be missed; local broadcasts are delivered on the main looper, which is why the
        // test idles after each click.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add((Configuration) intent.getSerializableExtra("EXTRA_CONFIGURATION"));
            }
        }, new IntentFilter("com.re.mibandmapsBROADCAST_INTENT_ACTION_CONFIGURATION_CHANGED"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceButton button = activity.findViewById(R.id.service_button);

        // The label inside ServiceButton is the view that handles the click.
        button.getTextview().performClick();
        ShadowLooper.idleMainLooper();

        // The configuration is read again through a new view model, so the check reflects the
        // stored state and not the button's own display.
        assertFalse(new ConfigViewModel(app).getConfiguration().getValue().isAppActive());
        // Exactly one broadcast is expected; if startup also broadcast, this count would be 2.
        assertEquals(1, sent.size());
        assertFalse(sent.get(0).isAppActive());
        // Whatever the click does to the listener, its component has to end up enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NotificationListener.class)));
        assertEquals(app.getString(R.string.service_disabled), ShadowToast.getTextOfLatestToast());

        button.getTextview().performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(new ConfigViewModel(app).getConfiguration().getValue().isAppActive());
        assertEquals(app.getString(R.string.service_enabled), ShadowToast.getTextOfLatestToast());
    }
}
