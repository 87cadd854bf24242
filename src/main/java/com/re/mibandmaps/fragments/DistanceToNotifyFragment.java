/*
 * Lists distance options as checkboxes and stores which distances trigger a direction
 * notification. onViewCreated sets up the RecyclerView. Only if the shared configuration is
 * already loaded does it attach a MetersListAdapter seeded with a copy of the selected distances.
 * Each toggle adds or removes that distance in the configuration's own list and saves. The
 * configuration is read once and not observed, so if the value arrives later the list has no
 * adapter.
 */
package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.ConfigViewModel;
import app.navigation.ViewIds;
import com.re.mibandmaps.R;
import com.re.mibandmaps.adapters.MetersListAdapter;
import com.re.mibandmaps.model.Configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DistanceToNotifyFragment extends Fragment {
    private ConfigViewModel viewModel;
    /**
     * View-id cache filled by findCachedView and emptied in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_distance_to_notify, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns a memoised view by id; null before onViewCreated or for an id not in the layout, and
     * such misses are not stored.
     */
    public View findCachedView(int id) {
        View view;
        Map<Integer, View> map = this.viewCache;
        View cachedView = map.get(Integer.valueOf(id));
        if (cachedView == null) {
            View rootView = getView();
            if (rootView != null && (view = rootView.findViewById(id)) != null) {
                map.put(Integer.valueOf(id), view);
                return view;
            }
        }
        return cachedView;
    }

    public final ConfigViewModel getViewModel() {
        return this.viewModel;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        MutableLiveData<Configuration> data;
        super.onViewCreated(view, bundle);
        // Scoped to the activity, so the configuration read below is the same object that the
        // other settings screens edit.
        this.viewModel = ViewModelProviders.of(requireActivity()).get(ConfigViewModel.class);
        ((RecyclerView) findCachedView(ViewIds.distance_options_list)).setLayoutManager(new LinearLayoutManager(getContext()));
        ((RecyclerView) findCachedView(ViewIds.distance_options_list)).addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        ConfigViewModel configViewModel = this.viewModel;
        if (!(configViewModel == null || (data = configViewModel.getConfiguration()) == null)) {
            Configuration configuration = data.getValue();
            if (configuration != null) {
                List<Integer> directionNotificationOptionsMeters = configuration.getDirectionNotificationOptionsMeters();
                if (directionNotificationOptionsMeters != null) {
                    // The adapter keeps its own checked list; sharing the configuration's list would add or remove each distance twice.
                    ((RecyclerView) findCachedView(ViewIds.distance_options_list)).setAdapter(new MetersListAdapter(requireContext(), new ArrayList<>(directionNotificationOptionsMeters), new MetersListAdapter.OnMeterSelectedListener() {
                        @Override // MetersListAdapter.OnMeterSelectedListener
                        public void onMeterSelected(int meters, boolean isChecked) {
                            List<Integer> selectedMeters;
                            Configuration currentConfiguration;
                            MutableLiveData<Configuration> currentData;
                            ConfigViewModel viewModel = DistanceToNotifyFragment.this.getViewModel();
                            if (!(viewModel == null || (currentData = viewModel.getConfiguration()) == null || (currentConfiguration = currentData.getValue()) == null || (selectedMeters = currentConfiguration.getDirectionNotificationOptionsMeters()) == null)) {
                                // Boxing to Integer makes the call below resolve to
                                // List.remove(Object). For meters = 100 it removes the value 100,
                                // not the element at index 100.
                                Integer distance = meters;
                                // Checking appends the distance at the end, so the list keeps the
                                // order of the toggles, not sorted order.
                                if (isChecked) {
                                    selectedMeters.add(distance);
                                } else {
                                    selectedMeters.remove(distance);
                                }
                            }
                            if (viewModel != null) {
                                viewModel.saveConfiguration();
                            }
                        }
                    }));
                }
            }
        }
    }
}
