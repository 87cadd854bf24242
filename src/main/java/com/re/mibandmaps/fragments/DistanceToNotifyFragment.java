package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.u_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.d_2;

import adapter.MetersAdapter;
import app.navigation.ConfigViewModel;
import app.navigation.ViewIds;
import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick the distances, in meters, at which a direction notification is sent.
 */
public final class DistanceToNotifyFragment extends Fragment {
    private ConfigViewModel viewModel;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override // androidx.fragment.app.Fragment
    public View F0(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_distance_to_notify, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void I0() {
        super.I0();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    public View findCachedView(int id) {
        View view;
        Map<Integer, View> map = this.viewCache;
        View cachedView = map.get(Integer.valueOf(id));
        if (cachedView == null) {
            View rootView = b0();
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
    public void a1(View view, Bundle bundle) {
        u_2<Configuration> data;
        super.a1(view, bundle);
        this.viewModel = d0_2.a(E1()).a(ConfigViewModel.class);
        ((RecyclerView) findCachedView(ViewIds.distance_options_list)).setLayoutManager(new LinearLayoutManager(t()));
        ((RecyclerView) findCachedView(ViewIds.distance_options_list)).h(new d_2(t(), 1));
        ConfigViewModel configViewModel = this.viewModel;
        // The adapter is built once, from the configuration present when the view is created. If
        // the configuration is not loaded yet, the list stays empty and is not filled in later.
        if (!(configViewModel == null || (data = configViewModel.getConfiguration()) == null)) {
            Configuration configuration = data.e();
            if (configuration != null) {
                List<Integer> directionNotificationOptionsMeters = configuration.getDirectionNotificationOptionsMeters();
                if (directionNotificationOptionsMeters != null) {
                    ((RecyclerView) findCachedView(ViewIds.distance_options_list)).setAdapter(new MetersAdapter(F1(), directionNotificationOptionsMeters, new MetersAdapter.OnMeterCheckedListener() {
                        @Override // adapter.MetersAdapter.OnMeterCheckedListener
                        public void onMeterChecked(int meters, boolean isChecked) {
                            List<Integer> selectedMeters;
                            Configuration currentConfiguration;
                            u_2<Configuration> currentData;
                            ConfigViewModel viewModel = DistanceToNotifyFragment.this.getViewModel();
                            if (!(viewModel == null || (currentData = viewModel.getConfiguration()) == null || (currentConfiguration = currentData.e()) == null || (selectedMeters = currentConfiguration.getDirectionNotificationOptionsMeters()) == null)) {
                                Integer valueOf = Integer.valueOf(meters);
                                if (isChecked) {
                                    selectedMeters.add(valueOf);
                                } else {
                                    selectedMeters.remove(valueOf);
                                }
                            }
                            ConfigViewModel viewModel2 = DistanceToNotifyFragment.this.getViewModel();
                            if (viewModel2 != null) {
                                viewModel2.saveConfiguration();
                            }
                        }
                    }));
                }
            }
        }
    }
}
