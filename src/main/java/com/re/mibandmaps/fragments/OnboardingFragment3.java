/*
 * Shows the third onboarding step, which offers a button that opens a configuration screen and a
 * forward button that instead asks for confirmation before skipping ahead to the maps step. The
 * forward button opens a three-button alert dialog; only its positive button navigates, while the
 * negative and neutral buttons pass null listeners and just close it. Back pops this destination
 * off the navigation back stack.
 */
package com.re.mibandmaps.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OnboardingFragment3 extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private static final void onSkipClick(OnboardingFragment3 fragment, View it) {
        fragment.showWarningDialog();
    }

    private static final void onBackClick(OnboardingFragment3 fragment, View it) {
        // popBackStack returns whether anything was popped; the result is ignored.
        NavHostFragment.findNavController(fragment).popBackStack();
    }

    private static final void onNextClick(OnboardingFragment3 fragment, View it) {
        NavController navController = NavHostFragment.findNavController(fragment);
        DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_onboardingFragment3_to_miFitConfiguration2, null, null, null, 14, null);
    }

    private final void showWarningDialog() {
        // The dialog is not kept in a field; the positive listener ignores the dialog and button
        // index it receives and only navigates.
        new AlertDialog.Builder(requireContext()).setTitle(R.string.mi_fit_configuration_warning_title).setMessage(R.string.mi_fit_configuration_warning_message).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, (di, i) -> onConfirmNext(OnboardingFragment3.this, di, i)).setNeutralButton(android.R.string.cancel, null).show();
    }

    private static final void onConfirmNext(OnboardingFragment3 fragment, DialogInterface dialog, int which) {
        NavController navController = NavHostFragment.findNavController(fragment);
        // Leads to the maps step, skipping the configuration screen reached through the dedicated
        // button.
        DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_onboardingFragment3_to_onboardingMapsFragment, null, null, null, 14, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_3, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // In the wiring below, the button held under ViewIds.nextButton calls onSkipClick, which
        // shows the warning, while the configuration button calls onNextClick and navigates
        // directly.
        super.onViewCreated(view, savedInstanceState);
        ((ImageButton) findViewCached(ViewIds.nextButton)).setOnClickListener(view1 -> onSkipClick(OnboardingFragment3.this, view1));
        ((ImageButton) findViewCached(ViewIds.backButton)).setOnClickListener(view1 -> onBackClick(OnboardingFragment3.this, view1));
        ((Button) findViewCached(ViewIds.miFitConfigurationButton)).setOnClickListener(view1 -> onNextClick(OnboardingFragment3.this, view1));
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Looks the view up in the fragment's root view and caches it by id.
    public View findViewCached(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(viewId));
        // On a cache miss, search the current root view, if any, and keep only a non-null match.
        if (view == null) {
            View rootView = getView();
            if (rootView != null && (view = rootView.findViewById(viewId)) != null) {
                map.put(Integer.valueOf(viewId), view);
            }
        }
        return view;
    }
}
