/*
 * Shows the fourth onboarding step, where the user can open the system notification listener
 * settings before continuing. Next navigates to the final step, Back pops this destination, and
 * the settings button starts the system activity for that settings action without waiting for a
 * result.
 */
package com.re.mibandmaps.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OnboardingFragment4 extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private static final void onNextClick(OnboardingFragment4 fragment, View it) {
        NavController navController = NavHostFragment.findNavController(fragment);
        DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_onboardingFragment4_to_onboardingFragment5, null, null, null, 14, null);
    }

    private static final void onBackClick(OnboardingFragment4 fragment, View it) {
        NavHostFragment.findNavController(fragment).popBackStack();
    }

    /**
     * The intent carries only an action string, so the platform resolves which settings activity
     * handles it; nothing here checks afterwards whether access was granted.
     */
    private static final void onNotificationSettingsClick(OnboardingFragment4 fragment, View it) {
        Intent i = new Intent();
        i.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Starting through the fragment uses its host activity as the context, so no
        // FLAG_ACTIVITY_NEW_TASK is added here, unlike in OnboardingMapsFragment.
        fragment.startActivity(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_4, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cached lookups below require the layout to contain all three ids with these exact
        // view types; a missing id makes the call on the null result throw.
        super.onViewCreated(view, savedInstanceState);
        ((ImageButton) findViewCached(ViewIds.nextButton)).setOnClickListener(view1 -> onNextClick(OnboardingFragment4.this, view1));
        ((ImageButton) findViewCached(ViewIds.backButton)).setOnClickListener(view1 -> onBackClick(OnboardingFragment4.this, view1));
        ((Button) findViewCached(ViewIds.notificationSettingsButton)).setOnClickListener(view1 -> onNotificationSettingsClick(OnboardingFragment4.this, view1));
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Looks the view up in the fragment's root view and caches it by id.
    public View findViewCached(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView != null && (view = rootView.findViewById(viewId)) != null) {
                map.put(Integer.valueOf(viewId), view);
            }
        }
        return view;
    }
}
