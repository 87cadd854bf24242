package com.re.mibandmaps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the onboarding navigation graph (R.navigation.nav_onboarding) in the NavHostFragment of
 * its layout. OnboardingFragment5 finishes it with the chosen band as the result.
 */
public final class IntroductionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else is set up here. The NavHostFragment in the layout starts the onboarding
        // graph.
        setContentView(R.layout.activity_introduction);
    }
}
