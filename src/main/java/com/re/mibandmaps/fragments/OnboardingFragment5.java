/*
 * Shows the last onboarding step, reading the band chosen earlier from the activity-scoped
 * BandViewModel to show its name and front image. Finish hands that band back to the caller of the
 * activity as a result extra, finishes the activity and records in the default shared preferences
 * that the introduction is done. Back pops this destination so the earlier steps can be revisited.
 */
package com.re.mibandmaps.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.fragment.NavHostFragment;

import app.navigation.BandViewModel;
import app.navigation.ViewIds;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Band;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OnboardingFragment5 extends Fragment {
    /**
     * Set in onViewCreated and read by onFinishClick; it stays null until the view has been
     * created.
     */
    private BandViewModel introductionViewModel;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private static final void onFinishClick(OnboardingFragment5 fragment, View it) {
        // Both the result and finish depend on an attached activity; the result is set first so it
        // is in place when the activity closes.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            BandViewModel bandViewModel = fragment.getIntroductionViewModel();
            intent.putExtra("EXTRA_BAND_SELECTED_RESULT", bandViewModel == null ? null : bandViewModel.getBand());
            // The extra may be null when no band was chosen.
            activity.setResult(Activity.RESULT_OK, intent);
        }
        if (activity != null) {
            activity.finish();
        }
        // finish() does not stop this method, so the flag is still written; apply() queues the
        // write to storage asynchronously, and the key is set to true whether or not a band was
        // chosen.
        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putBoolean("INTRODUCTION_FINISHED_KEY", true).apply();
    }

    private static final void onBackClick(OnboardingFragment5 fragment, View it) {
        NavHostFragment.findNavController(fragment).popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_5, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same requireActivity()-scoped view model that OnboardingFragment2 filled in.
        BandViewModel bandViewModel = ViewModelProviders.of(requireActivity()).get(BandViewModel.class);
        this.introductionViewModel = bandViewModel;
        Band band;
        if (bandViewModel == null) {
            band = null;
        } else {
            band = bandViewModel.getBand();
        }
        // Name and image are filled independently: a band with a null name still gets its image,
        // and with no band both views keep the layout's defaults.
        if (band != null) {
            String name = band.getName();
            // The name is substituted into the onboarding_text_5 format string.
            if (name != null) {
                ((TextView) findViewCached(ViewIds.bandSelectedText)).setText(getString(R.string.onboarding_text_5, name));
            }
        }
        if (band != null) {
            ((ImageView) findViewCached(ViewIds.bandImage)).setImageResource(band.getImageFront());
        }
        ((Button) findViewCached(ViewIds.nextButton)).setOnClickListener(view1 -> onFinishClick(OnboardingFragment5.this, view1));
        ((ImageButton) findViewCached(ViewIds.backButton)).setOnClickListener(view1 -> onBackClick(OnboardingFragment5.this, view1));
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

    public final BandViewModel getIntroductionViewModel() {
        return this.introductionViewModel;
    }
}
