/*
 * Hosts the main screen. On a fresh start it reads a shared-preference flag and, if onboarding has
 * not finished, launches IntroductionActivity through an activity-result launcher. The result
 * callback takes the chosen band from the returned intent, writes it into ConfigViewModel's
 * configuration and saves it, so onboarding's choice becomes the stored band.
 */
package com.re.mibandmaps;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.re.mibandmaps.model.Band;
import com.re.mibandmaps.model.Configuration;

import app.navigation.ConfigViewModel;

/**
 * Launcher activity: hosts the main navigation graph and opens the onboarding on the first run.
 */
public final class MainActivity extends AppCompatActivity {

    /**
     * registerForActivityResult must run before the activity reaches STARTED; as a field
     * initializer it runs at construction, which meets that.
     */
    public final ActivityResultLauncher<Intent> introduction = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onIntroductionResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The savedInstanceState check stops a recreated activity, such as one rebuilt after a
        // configuration change, from launching onboarding a second time.
        if (savedInstanceState == null && !PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("INTRODUCTION_FINISHED_KEY", false)) {
            introduction.launch(new Intent(this, IntroductionActivity.class));
        }
    }

    /**
     * The band chosen in the onboarding becomes the configuration's band.
     */
    private void onIntroductionResult(ActivityResult result) {
        Intent data = result.getData();
        // A missing data intent or a missing extra both give a null band.
        Band band = data == null ? null : (Band) data.getSerializableExtra("EXTRA_BAND_SELECTED_RESULT");
        // A cancelled onboarding, which finishes without a result intent, or a result without a
        // band leaves the configuration untouched.
        if (result.getResultCode() != RESULT_OK || band == null) return;
        ConfigViewModel viewModel = ViewModelProviders.of(this).get(ConfigViewModel.class);
        // Edits the live configuration object in place; saveConfiguration then persists it, and
        // the tests read the band back from user_configuration.json.
        Configuration configuration = viewModel.getConfiguration().getValue();
        configuration.setBandSelected(band);
        viewModel.saveConfiguration();
    }
}
