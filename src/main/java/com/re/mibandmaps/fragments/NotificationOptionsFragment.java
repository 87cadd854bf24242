/*
 * Shows a settings screen with four preference rows, each of which opens its own sub-screen
 * through the fragment's navigation controller. onCreateView inflates the layout, onViewCreated
 * looks the rows up through findViewCached and attaches one click handler per row, and
 * onDestroyView empties the view cache so lookups made for a later view start fresh. Every handler
 * builds the same call and differs only in the navigation action id it passes.
 */
package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.navigation.ConfigViewModel;
import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

import com.re.mibandmaps.R;
import com.re.mibandmaps.views.PreferenceSingleItem;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NotificationOptionsFragment extends Fragment {
    /**
     * Holds views of the current root view only; it is emptied in onDestroyView so a recreated view never
     * gets stale entries.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_options, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rows are looked up below only after super.onViewCreated, when getView() already returns
        // the inflated root; findViewCached returns null earlier, and the casts followed by
        // setOnClickListener would then throw NullPointerException. Each id must also belong to a
        // PreferenceSingleItem in the layout, or the cast throws ClassCastException.
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to requireActivity(), so sibling fragments under the same owner share one
        // ConfigViewModel; this instance is not used below.
        final ConfigViewModel configViewModel = ViewModelProviders.of(requireActivity()).get(ConfigViewModel.class);
        ((PreferenceSingleItem) findViewCached(ViewIds.distanceToNotifyItem)).setOnClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View p1) {
                // PreferenceSingleItem takes a Kotlin Function1 as its listener, so invoke must
                // return a value; it forwards the clicked view to click and returns Unit.INSTANCE.
                click(p1);
                return Unit.INSTANCE;
            }

            public final void click(View it) {
                // The controller is looked up at click time rather than in onViewCreated, so the
                // handler uses whichever NavHostFragment hosts this fragment then; the clicked
                // view itself is not used.
                NavController navController = NavHostFragment.findNavController(NotificationOptionsFragment.this);
                // Only the action id varies between the four handlers; the remaining arguments are
                // passed unchanged to navigateIfNotCurrentWithDefaults.
                DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_notificationOptions_to_distanceToNotifyFragment, null, null, null, 14, null);
            }
        });
        ((PreferenceSingleItem) findViewCached(ViewIds.directionDisplayOptionsItem)).setOnClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View p1) {
                click(p1);
                return Unit.INSTANCE;
            }

            public final void click(View it) {
                NavController navController = NavHostFragment.findNavController(NotificationOptionsFragment.this);
                DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_notificationOptions_to_directionDisplayOptionsFragment, null, null, null, 14, null);
            }
        });
        ((PreferenceSingleItem) findViewCached(ViewIds.navigationTypeItem)).setOnClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View p1) {
                click(p1);
                return Unit.INSTANCE;
            }

            public final void click(View it) {
                NavController navController = NavHostFragment.findNavController(NotificationOptionsFragment.this);
                DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_notificationOptions_to_navigationTypeFragment, null, null, null, 14, null);
            }
        });
        ((PreferenceSingleItem) findViewCached(ViewIds.directionTypeItem)).setOnClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View p1) {
                click(p1);
                return Unit.INSTANCE;
            }

            public final void click(View it) {
                NavController navController = NavHostFragment.findNavController(NotificationOptionsFragment.this);
                DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_notificationOptions_to_directionTypeFragment, null, null, null, 14, null);
            }
        });
    }

    public void clearViewCache() {
        // Removes every cached view; findViewCached then refills entries one id at a time from
        // whatever root view exists at that point.
        this.viewCache.clear();
    }

    // Looks the view up in the fragment's root view and caches it by id.
    public View findViewCached(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(viewId));
        // An id that is absent from the layout also lands here on every call, because nothing is
        // stored for it and each call repeats the findViewById search.
        if (view == null) {
            // getView() is null before onCreateView returns and after the view is destroyed; in that
            // case nothing is cached and null is returned.
            View rootView = getView();
            if (rootView != null && (view = rootView.findViewById(viewId)) != null) {
                // Only non-null results are stored, so each id costs one findViewById per view
                // lifetime; for example, two lookups of the same row id search the tree once and
                // then return the map entry.
                map.put(Integer.valueOf(viewId), view);
            }
        }
        return view;
    }
}
