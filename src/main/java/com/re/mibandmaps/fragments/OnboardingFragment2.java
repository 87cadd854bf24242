/*
 * Implements the band-choice step of the onboarding flow: a vertical list of band models lets the
 * user pick one, and the pick is written into an activity-scoped BandViewModel. The Next button
 * starts disabled and is enabled either by a selection in the list or, when the view is rebuilt,
 * by a band already held in the view model, which the adapter is also told to select. Next moves
 * to the third step, Back goes through the activity's back dispatcher, and the back button is
 * disabled when the activity was launched with the redo-configuration intent action.
 */
package com.re.mibandmaps.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BandModelsAdapter;

import app.navigation.BandViewModel;
import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Band;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OnboardingFragment2 extends Fragment {
    public BandModelsAdapter bandSelectionAdapter;
    public BandViewModel introductionViewModel;
    /**
     * Simple class name, computed once per instance and used only as the log tag through getTag.
     */
    private final String tag;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public OnboardingFragment2() {
        this.tag = OnboardingFragment2.class.getSimpleName();
    }

    public static final String getTag(OnboardingFragment2 fragment) {
        return fragment.tag;
    }

    private static final void onNextClick(OnboardingFragment2 fragment, View it) {
        NavController navController = NavHostFragment.findNavController(fragment);
        DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_onboardingFragment2_to_onboardingFragment3, null, null, null, 14, null);
    }

    private static final void onBackClick(OnboardingFragment2 fragment, View it) {
        // Acts as the system Back: on the graph's start destination it leaves the onboarding.
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_2, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shared with later steps through requireActivity(), so the chosen band survives into
        // OnboardingFragment5.
        setIntroductionViewModel(ViewModelProviders.of(requireActivity()).get(BandViewModel.class));
        // getActivity() can be null and so can the launching intent; either case leaves action
        // null, and because equals is called on the literal below, a null action simply compares
        // false.
        Activity activity = getActivity();
        String action = null;
        if (activity != null) {
            Intent intent = activity.getIntent();
            action = intent == null ? null : intent.getAction();
        }
        // The string is matched against the intent's action, so only an intent launched with that
        // exact action disables the back button.
        if ("EXTRA_REDO_INITIAL_CONFIGURATION".equals(action)) {
            ((ImageButton) findViewCached(ViewIds.backButton)).setEnabled(false);
        }
        setBandSelectionAdapter(new BandModelsAdapter(getContext(), new BandModelsAdapter.OnBandSelectedListener() {
            @Override
            public void onBandSelected(Band band) {
                Log.d(OnboardingFragment2.getTag(OnboardingFragment2.this), "Selected " + band.getName());
                // The band is stored in the view model before Next is enabled, so by the time Next
                // can be pressed the later steps can read the choice.
                getIntroductionViewModel().setBand(band);
                ((ImageButton) findViewCached(ViewIds.nextButton)).setEnabled(true);
            }
        }));
        ((RecyclerView) findViewCached(ViewIds.bandList)).setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        ((RecyclerView) findViewCached(ViewIds.bandList)).setAdapter(getBandSelectionAdapter());
        ((ImageButton) findViewCached(ViewIds.nextButton)).setEnabled(false);
        // This check runs after Next was disabled, so the order matters: a band kept in the view
        // model from an earlier visit, for example after returning with Back from step three,
        // re-enables Next and is reselected in the list instead of being lost.
        Band band = getIntroductionViewModel().getBand();
        if (band != null) {
            getBandSelectionAdapter().selectBand(band);
            ((ImageButton) findViewCached(ViewIds.nextButton)).setEnabled(true);
        }
        ((ImageButton) findViewCached(ViewIds.nextButton)).setOnClickListener(view1 -> onNextClick(OnboardingFragment2.this, view1));
        ((ImageButton) findViewCached(ViewIds.backButton)).setOnClickListener(view1 -> onBackClick(OnboardingFragment2.this, view1));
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
        // Returns null when the id is not in the current root view or no view exists; callers here
        // cast and dereference the result directly.
        return view;
    }

    public final BandModelsAdapter getBandSelectionAdapter() {
        return this.bandSelectionAdapter;
    }

    public final BandViewModel getIntroductionViewModel() {
        return this.introductionViewModel;
    }

    public final void setBandSelectionAdapter(BandModelsAdapter bandModelsAdapter) {
        this.bandSelectionAdapter = bandModelsAdapter;
    }

    public final void setIntroductionViewModel(BandViewModel bandViewModel) {
        this.introductionViewModel = bandViewModel;
    }
}
