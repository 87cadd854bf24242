/*
 * Shows two radio buttons for the direction style, graphic arrows or textual directions, and keeps
 * them in step with the shared configuration. onViewCreated labels the textual option and gets the
 * activity-scoped ConfigViewModel. It then observes the configuration with this fragment as the
 * Observer, and builds a RadioButtonGroup whose listener writes the chosen DirectionType and
 * saves. onChanged selects the button that matches each delivered configuration.
 */
package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.navigation.ConfigViewModel;
import app.navigation.RadioButtonGroup;
import app.navigation.ViewIds;
import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.model.DirectionType;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DirectionTypeFragment extends Fragment implements Observer<Configuration> {
    private ConfigViewModel viewModel;
    /**
     * Created in onViewCreated. onChanged calls getRadioGroup() without a null check, so the group
     * must exist before the first value is delivered.
     */
    public RadioButtonGroup radioGroup;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Maps the clicked button's id to a DirectionType: the textual button gives TEXTUAL and any
     * other id gives GRAPHIC. The type is written into the loaded configuration, if there is one,
     * and then saved. Returns null when there is no view model, and Unit.INSTANCE after a save.
     */
    private static final Unit onDirectionTypeSelected(DirectionTypeFragment directionTypeFragment, View view) {
        DirectionType directionType;
        switch (view.getId()) {
            case R.id.direction_type_radio_textual_directions:
                directionType = DirectionType.TEXTUAL;
                break;
            default:
                directionType = DirectionType.GRAPHIC;
                break;
        }
        ConfigViewModel configViewModel = directionTypeFragment.getViewModel();
        if (configViewModel != null) {
            LiveData<Configuration> data = configViewModel.getConfiguration();
            if (data != null) {
                Configuration configuration = data.getValue();
                if (configuration != null) {
                    configuration.setDirectionType(directionType);
                }
            }
        }
        if (configViewModel == null) {
            return null;
        }
        configViewModel.saveConfiguration();
        return Unit.INSTANCE;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_direction_type, viewGroup, false);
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
     * Same cached lookup as the other fragments: it returns null before the view exists or for an
     * unknown id, and a miss is retried on the next call.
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

    public final RadioButtonGroup getRadioGroup() {
        return this.radioGroup;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((RadioButton) findCachedView(ViewIds.direction_type_radio_textual_directions)).setText(getString(R.string.direction_type_radio_textual_directions, getString(R.string.CONTINUE_LEFT) + ", " + getString(R.string.CONTINUE_STRAIGHT) + "..."));
        ConfigViewModel configViewModel = ViewModelProviders.of(requireActivity()).get(ConfigViewModel.class);
        this.viewModel = configViewModel;
        if (configViewModel != null) {
            LiveData<Configuration> data = configViewModel.getConfiguration();
            if (data != null) {
                // The observer is registered before the radio group is created. This only works if
                // LiveData delivers the current value later, once the view lifecycle is started,
                // and not inside observe().
                data.observe(getViewLifecycleOwner(), this);
            }
        }
        setRadioGroup(new RadioButtonGroup(new RadioButton[]{(RadioButton) findCachedView(ViewIds.direction_type_radio_graphic_arrows), (RadioButton) findCachedView(ViewIds.direction_type_radio_textual_directions)}));
        getRadioGroup().setListener(clickedView -> onDirectionTypeSelected(this, clickedView));
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Configuration configuration) {
        int id;
        if (configuration != null) {
            switch (configuration.getDirectionType()) {
                case GRAPHIC:
                    id = R.id.direction_type_radio_graphic_arrows;
                    break;
                case TEXTUAL:
                    id = R.id.direction_type_radio_textual_directions;
                    break;
                default:
                    return;
            }
            getRadioGroup().checkById(id);
        }
    }

    public final void setRadioGroup(RadioButtonGroup radioButtonGroup) {
        this.radioGroup = radioButtonGroup;
    }
}
