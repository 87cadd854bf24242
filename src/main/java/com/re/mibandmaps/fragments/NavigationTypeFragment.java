/*
 * Lets the user enable the walk and car navigation types, stored as booleans in the shared
 * Configuration's navigation-type map. It observes the activity-scoped ConfigViewModel's
 * configuration with the view lifecycle owner, so onChanged pushes the stored values into the two
 * checkboxes. Each checkbox listener writes its value back into the map and saves through the view
 * model. The description text is filled with a speed label chosen from the configured unit.
 */
package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.model.TravelMode;
import com.re.mibandmaps.views.PreferenceCheckboxSingleItemWithImage;

import java.util.LinkedHashMap;
import java.util.Map;

import app.navigation.ConfigViewModel;
import app.navigation.ViewIds;

public final class NavigationTypeFragment extends Fragment implements Observer<Configuration> {

    private ConfigViewModel viewModel;

    /**
     * Returns the km/h label only when the unit is UNIT_KM. Any other unit, or a missing view
     * model or configuration, falls back to the mph string. Both give the same speed: 15 km/h
     * divided by 1.609344 is about 9.32 mph.
     */
    private final String getSpeedLabel() {
        Configuration configuration;
        ConfigViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            LiveData<Configuration> data = viewModel.getConfiguration();
            configuration = (data != null) ? data.getValue() : null;
        } else {
            configuration = null;
        }
        Configuration.UnitMeasure unitMeasure = (configuration != null) ? configuration.getUnitMeasure() : null;
        return (unitMeasure == Configuration.UnitMeasure.UNIT_KM) ? "15 km/h" : "9.320565 mph";
    }

    /**
     * Puts isChecked under WALK in the configuration's map, then saves. The save still runs when
     * the configuration is null, as long as the view model exists.
     */
    private static final void onWalkCheckedChanged(NavigationTypeFragment fragment, CompoundButton compoundButton, boolean isChecked) {
        ConfigViewModel viewModel = fragment.viewModel;
        if(viewModel != null) {
            LiveData<Configuration> data = viewModel.getConfiguration();
            if(data != null) {
                Configuration configuration = data.getValue();
                if (configuration != null) {
                    configuration.getNavigationTypes().put(TravelMode.WALK, isChecked);
                }
            }
        }
        if (viewModel != null) {
            viewModel.saveConfiguration();
        }
    }

    /**
     * Mirrors the walk handler, but writes the CAR entry.
     */
    private static final void onCarCheckedChanged(NavigationTypeFragment fragment, CompoundButton compoundButton, boolean isChecked) {
        ConfigViewModel viewModel = fragment.viewModel;
        if(viewModel != null) {
            LiveData<Configuration> data = viewModel.getConfiguration();
            if(data != null) {
                Configuration configuration = data.getValue();
                if (configuration != null) {
                    configuration.getNavigationTypes().put(TravelMode.CAR, isChecked);
                }
            }
        }
        if (viewModel != null) {
            viewModel.saveConfiguration();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_type, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned before getSpeedLabel runs below, so the label reflects the stored unit if the
        // configuration is already loaded. Otherwise it falls back to mph.
        viewModel = ViewModelProviders.of(requireActivity()).get(ConfigViewModel.class);

        ((TextView) findCachedView(ViewIds.NAVIGATION_DESCRIPTION)).setText(getString(R.string.navigation_type_description, getSpeedLabel()));

        if(viewModel != null) {
            LiveData<Configuration> data = viewModel.getConfiguration();
            if (data != null) {
                // Observing with the view lifecycle owner stops updates when the view is
                // destroyed. Once the owner is started, LiveData delivers the current value, if
                // any, which sets the checkboxes.
                data.observe(this.getViewLifecycleOwner(), this);
            }
        }


        ((PreferenceCheckboxSingleItemWithImage)findCachedView(ViewIds.WALK_CHECKBOX)).setOnCheckedChangedListener((compoundButton, isChecked) -> onWalkCheckedChanged(this, compoundButton, isChecked));
        ((PreferenceCheckboxSingleItemWithImage)findCachedView(ViewIds.CAR_CHECKBOX)).setOnCheckedChangedListener((compoundButton, isChecked) -> onCarCheckedChanged(this, compoundButton, isChecked));
    }

    public void clearViews() {
        cachedViews.clear();
    }

    public View findCachedView(int id) {
        Map<Integer, View> cache = cachedViews;
        View view = cache.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = getView();
            if(rootView != null) {
                view = rootView.findViewById(id);
                if(view != null) {
                    cache.put(Integer.valueOf(id), view);
                }
            }
        }
        return view;
    }

    public Map<Integer, View> cachedViews = new LinkedHashMap();

    /**
     * LiveData calls this with each new configuration while the view is started; a null value
     * leaves both checkboxes unchanged.
     */
    @Override
    public void onChanged(Configuration configuration) {
        if(configuration != null) {
            ((PreferenceCheckboxSingleItemWithImage) findCachedView(ViewIds.WALK_CHECKBOX)).setChecked(configuration.getNavigationTypes().get(TravelMode.WALK));
            ((PreferenceCheckboxSingleItemWithImage) findCachedView(ViewIds.CAR_CHECKBOX)).setChecked(configuration.getNavigationTypes().get(TravelMode.CAR));
        }
    }
}
