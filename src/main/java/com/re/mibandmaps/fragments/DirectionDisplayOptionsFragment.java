/*
 * Lets the user choose how direction notifications are laid out: a simple mode with one checkbox
 * per notification element, or an advanced mode with a free-text template whose placeholders are
 * coloured. onViewCreated takes the configuration LiveData from the activity-scoped
 * ConfigViewModel, wires the mode buttons and the text watcher, then starts observing the
 * configuration. The first delivered value is handled by onConfigurationLoaded, which fills the
 * views, attaches the checkbox listeners and removes the observer. Every later change edits the
 * shared Configuration object in place and calls saveConfiguration. findCachedView memoises view
 * lookups, and clearViewCache empties them when the view is destroyed.
 */
package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.navigation.ConfigViewModel;
import app.navigation.ViewIds;
import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.views.PreferenceCheckboxSingleItemWithImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Registers itself as the TextWatcher of the advanced template field; only afterTextChanged does
 * any work, the other two callbacks are empty.
 */
public final class DirectionDisplayOptionsFragment extends Fragment implements TextWatcher {
    /**
     * Set in onViewCreated and null until then, which is why every handler checks it before
     * reading its value.
     */
    private MutableLiveData<Configuration> configurationData;
    private ConfigViewModel viewModel;
    /**
     * Tokens coloured in the advanced template. highlightText matches each one exactly and
     * case-sensitively, so "{distance}" does not match inside "{distanceRemaining}", because its
     * closing brace must follow "distance" directly.
     */
    private final ArrayList<String> placeholders = CollectionsKt.arrayListOf(new String[]{"{direction}", "{distance}", "{address}", "{timeRemaining}", "{distanceRemaining}", "{arriveTime}"});
    /**
     * One observer instance is kept so the same object can be registered with observe() and later passed
     * to removeObserver().
     */
    private final Observer<Configuration> configurationObserver = configuration -> onConfigurationLoaded(this, configuration);
    /**
     * Maps a view id to the view found under getView(). It is cleared in onDestroyView so that
     * lookups after the view is recreated reach the new hierarchy.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Handles the first configuration delivered by the observer. A null configuration, or any mode
     * other than SIMPLE, shows the advanced scroll area; SIMPLE shows the checkbox layout instead.
     * Setting the EditText text runs afterTextChanged, because the watcher was added in
     * onViewCreated, so the loaded template is coloured and written back through
     * saveConfiguration.
     */
    private static final void onConfigurationLoaded(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, Configuration configuration) {
        Configuration.NotificationDisplayMode notificationDisplayMode;
        if (configuration == null) {
            notificationDisplayMode = null;
        } else {
            notificationDisplayMode = configuration.getNotificationDisplayMode();
        }
        if (notificationDisplayMode == Configuration.NotificationDisplayMode.SIMPLE) {
            ((LinearLayout) directionDisplayOptionsFragment.findCachedView(ViewIds.simple_options_layout)).setVisibility(View.VISIBLE);
            ((ScrollView) directionDisplayOptionsFragment.findCachedView(ViewIds.advanced_options_scroll)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) directionDisplayOptionsFragment.findCachedView(ViewIds.simple_options_layout)).setVisibility(View.GONE);
            ((ScrollView) directionDisplayOptionsFragment.findCachedView(ViewIds.advanced_options_scroll)).setVisibility(View.VISIBLE);
        }
        ((EditText) directionDisplayOptionsFragment.findCachedView(ViewIds.advanced_text_edit)).setText(configuration != null ? configuration.getNotificationDisplayAdvanced() : null);
        // From here on, a null configuration throws NullPointerException, after the visibility and
        // text above have already been applied.
        Objects.requireNonNull(configuration);
        for (Map.Entry<Configuration.NotificationElement, Boolean> entry : configuration.getDirectionNotificationElements().entrySet()) {
            Configuration.NotificationElement key = entry.getKey();
            // Only enabled elements are touched; checkboxes for disabled elements keep whatever
            // state the layout gives them.
            if (!entry.getValue().booleanValue()) {
                continue;
            } else {
                int checkboxId;
                switch (key) {
                    case ADDRESS:
                        checkboxId = ViewIds.checkbox_address;
                        break;
                    case ARRIVE_TIME:
                        checkboxId = ViewIds.checkbox_arrive_time;
                        break;
                    case DIRECTION:
                        checkboxId = ViewIds.checkbox_direction;
                        break;
                    case DISTANCE_REMAINING:
                        checkboxId = ViewIds.checkbox_distance_remaining;
                        break;
                    case TIME_REMAINING:
                        checkboxId = ViewIds.checkbox_time_remaining;
                        break;
                    // Elements that have no checkbox on this screen are skipped.
                    default:
                        continue;
                }
                ((PreferenceCheckboxSingleItemWithImage) directionDisplayOptionsFragment.findCachedView(checkboxId)).setChecked(Boolean.TRUE);
            }
        }
        // Listeners are attached only after the saved states are applied, so restoring the checks
        // above does not reach the handlers or trigger saves.
        directionDisplayOptionsFragment.bindCheckboxListeners();
        // Passes the observer to removeObserver() once the first load has been handled.
        directionDisplayOptionsFragment.observeConfiguration();
    }

    /**
     * Gives each checkbox a listener that writes its element into the configuration map and saves.
     * It is called from onConfigurationLoaded after the saved states are applied.
     */
    public final void bindCheckboxListeners() {
        ((PreferenceCheckboxSingleItemWithImage) findCachedView(ViewIds.checkbox_address)).setOnCheckedChangedListener((compoundButton, isChecked) -> onAddressChecked(this, compoundButton, isChecked));
        ((PreferenceCheckboxSingleItemWithImage) findCachedView(ViewIds.checkbox_arrive_time)).setOnCheckedChangedListener((compoundButton, isChecked) -> onArriveTimeChecked(this, compoundButton, isChecked));
        ((PreferenceCheckboxSingleItemWithImage) findCachedView(ViewIds.checkbox_direction)).setOnCheckedChangedListener((compoundButton, isChecked) -> onDirectionChecked(this, compoundButton, isChecked));
        ((PreferenceCheckboxSingleItemWithImage) findCachedView(ViewIds.checkbox_distance_remaining)).setOnCheckedChangedListener((compoundButton, isChecked) -> onDistanceRemainingChecked(this, compoundButton, isChecked));
        ((PreferenceCheckboxSingleItemWithImage) findCachedView(ViewIds.checkbox_time_remaining)).setOnCheckedChangedListener((compoundButton, isChecked) -> onTimeRemainingChecked(this, compoundButton, isChecked));
    }

    /**
     * Writes DIRECTION = isChecked into the configuration's element map, skipping the write when
     * the LiveData, its value or the map is null. saveConfiguration still runs whenever the view
     * model exists, even if nothing was written.
     */
    private static final void onDirectionChecked(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, CompoundButton compoundButton, boolean isChecked) {
        Map<Configuration.NotificationElement, Boolean> directionNotificationElements;
        MutableLiveData<Configuration> data = directionDisplayOptionsFragment.configurationData;
        if (data != null) {
            Configuration configuration = data.getValue();
            if (!(configuration == null || (directionNotificationElements = configuration.getDirectionNotificationElements()) == null)) {
                directionNotificationElements.put(Configuration.NotificationElement.DIRECTION, Boolean.valueOf(isChecked));
            }
        }
        ConfigViewModel configViewModel = directionDisplayOptionsFragment.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    /**
     * Same steps as onDirectionChecked, for DISTANCE_REMAINING.
     */
    private static final void onDistanceRemainingChecked(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, CompoundButton compoundButton, boolean isChecked) {
        Map<Configuration.NotificationElement, Boolean> directionNotificationElements;
        MutableLiveData<Configuration> data = directionDisplayOptionsFragment.configurationData;
        if (data != null) {
            Configuration configuration = data.getValue();
            if (!(configuration == null || (directionNotificationElements = configuration.getDirectionNotificationElements()) == null)) {
                directionNotificationElements.put(Configuration.NotificationElement.DISTANCE_REMAINING, Boolean.valueOf(isChecked));
            }
        }
        ConfigViewModel configViewModel = directionDisplayOptionsFragment.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    /**
     * Same steps as onDirectionChecked, for TIME_REMAINING.
     */
    private static final void onTimeRemainingChecked(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, CompoundButton compoundButton, boolean isChecked) {
        Map<Configuration.NotificationElement, Boolean> directionNotificationElements;
        MutableLiveData<Configuration> data = directionDisplayOptionsFragment.configurationData;
        if (data != null) {
            Configuration configuration = data.getValue();
            if (!(configuration == null || (directionNotificationElements = configuration.getDirectionNotificationElements()) == null)) {
                directionNotificationElements.put(Configuration.NotificationElement.TIME_REMAINING, Boolean.valueOf(isChecked));
            }
        }
        ConfigViewModel configViewModel = directionDisplayOptionsFragment.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    /**
     * Same steps as onDirectionChecked, for ADDRESS.
     */
    private static final void onAddressChecked(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, CompoundButton compoundButton, boolean isChecked) {
        Map<Configuration.NotificationElement, Boolean> directionNotificationElements;
        MutableLiveData<Configuration> data = directionDisplayOptionsFragment.configurationData;
        if (data != null) {
            Configuration configuration = data.getValue();
            if (!(configuration == null || (directionNotificationElements = configuration.getDirectionNotificationElements()) == null)) {
                directionNotificationElements.put(Configuration.NotificationElement.ADDRESS, Boolean.valueOf(isChecked));
            }
        }
        ConfigViewModel configViewModel = directionDisplayOptionsFragment.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    /**
     * Same steps as onDirectionChecked, for ARRIVE_TIME.
     */
    private static final void onArriveTimeChecked(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, CompoundButton compoundButton, boolean isChecked) {
        Map<Configuration.NotificationElement, Boolean> directionNotificationElements;
        MutableLiveData<Configuration> data = directionDisplayOptionsFragment.configurationData;
        if (data != null) {
            Configuration configuration = data.getValue();
            if (!(configuration == null || (directionNotificationElements = configuration.getDirectionNotificationElements()) == null)) {
                directionNotificationElements.put(Configuration.NotificationElement.ARRIVE_TIME, Boolean.valueOf(isChecked));
            }
        }
        ConfigViewModel configViewModel = directionDisplayOptionsFragment.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    // Colours every occurrence of textToHighlight in the accent colour.
    public final void highlightText(Editable editable, String textToHighlight) {
        // The search is case-sensitive, and each pass resumes after the previous match, so matches
        // never overlap. Example: for "{distance} to {distance}" and the 10-character
        // "{distance}", spans cover 0-10 and 14-24; the next indexOf returns -1 and the method
        // returns.
        int index;
        // String.valueOf turns a null Editable into the text "null", which holds no placeholder,
        // so the loop ends at once and no span is set.
        String text = String.valueOf(editable);
        int start = 0;
        while (true) {
            index = StringsKt.indexOf(text, textToHighlight, start, false);
            if (index < 0) {
                return;
            }
            // A new span object is made for each match, because setting one span instance again on
            // the same Editable moves it rather than adding a second one.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(requireContext().getResources().getColor(R.color.color_accent));
            if (editable != null) {
                // Text typed at either edge of a match does not take on the accent colour.
                editable.setSpan(foregroundColorSpan, index, textToHighlight.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = index + textToHighlight.length();
        }
    }

    /**
     * Switches the visible panel at once rather than waiting for LiveData. It records ADVANCED in
     * the configuration when one is loaded, then saves.
     */
    private static final void onAdvancedModeClicked(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, View view) {
        ((LinearLayout) directionDisplayOptionsFragment.findCachedView(ViewIds.simple_options_layout)).setVisibility(View.GONE);
        ((ScrollView) directionDisplayOptionsFragment.findCachedView(ViewIds.advanced_options_scroll)).setVisibility(View.VISIBLE);
        MutableLiveData<Configuration> data = directionDisplayOptionsFragment.configurationData;
        Configuration configuration;
        if (data == null) {
            configuration = null;
        } else {
            configuration = data.getValue();
        }
        if (configuration != null) {
            configuration.setNotificationDisplayMode(Configuration.NotificationDisplayMode.ADVANCED);
        }
        ConfigViewModel configViewModel = directionDisplayOptionsFragment.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    /**
     * Mirror of onAdvancedModeClicked: shows the checkbox layout and stores SIMPLE.
     */
    private static final void onSimpleModeClicked(DirectionDisplayOptionsFragment directionDisplayOptionsFragment, View view) {
        ((LinearLayout) directionDisplayOptionsFragment.findCachedView(ViewIds.simple_options_layout)).setVisibility(View.VISIBLE);
        ((ScrollView) directionDisplayOptionsFragment.findCachedView(ViewIds.advanced_options_scroll)).setVisibility(View.GONE);
        MutableLiveData<Configuration> data = directionDisplayOptionsFragment.configurationData;
        Configuration configuration;
        if (data == null) {
            configuration = null;
        } else {
            configuration = data.getValue();
        }
        if (configuration != null) {
            configuration.setNotificationDisplayMode(Configuration.NotificationDisplayMode.SIMPLE);
        }
        ConfigViewModel configViewModel = directionDisplayOptionsFragment.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    /**
     * Removes the shared observer from the configuration LiveData, so the fragment stops reacting
     * to configuration changes after its first load. From then on, the checkboxes and the text
     * change only through user input.
     */
    private final void observeConfiguration() {
        MutableLiveData<Configuration> data = this.configurationData;
        if (data != null) {
            data.removeObserver(this.configurationObserver);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_direction_display_options, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views of the destroyed hierarchy, so a recreated view is looked up
        // afresh.
        clearViewCache();
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        // Resets the whole text to the primary colour first, then lays the accent spans on top for
        // each placeholder.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(requireContext().getResources().getColor(R.color.item_primary_text));
        if (editable != null) {
            editable.setSpan(foregroundColorSpan, 0, editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (String placeholder : this.placeholders) {
            highlightText(editable, placeholder);
        }
        // Every edit, including the setText in onConfigurationLoaded, stores the full template
        // text and saves the configuration.
        MutableLiveData<Configuration> data = this.configurationData;
        Configuration configuration;
        if (data == null) {
            configuration = null;
        } else {
            configuration = data.getValue();
        }
        if (configuration != null) {
            configuration.setNotificationDisplayAdvanced(String.valueOf(editable));
        }
        ConfigViewModel configViewModel = this.viewModel;
        if (configViewModel != null) {
            configViewModel.saveConfiguration();
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for id; otherwise it looks the view up under getView() and caches
     * it. It returns null before the view exists or when no view has that id. Misses are not
     * cached, so a later call tries the lookup again.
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

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The view model is scoped to the activity, so this fragment shares one Configuration
        // object with the other fragments of the same activity.
        ConfigViewModel configViewModel = ViewModelProviders.of(requireActivity()).get(ConfigViewModel.class);
        this.viewModel = configViewModel;
        this.configurationData = configViewModel == null ? null : configViewModel.getConfiguration();
        ((Button) findCachedView(ViewIds.advanced_mode_button)).setOnClickListener(clickedView -> onAdvancedModeClicked(this, clickedView));
        ((Button) findCachedView(ViewIds.simple_mode_button)).setOnClickListener(clickedView -> onSimpleModeClicked(this, clickedView));
        ((EditText) findCachedView(ViewIds.advanced_text_edit)).addTextChangedListener(this);
        // Observation is tied to the view lifecycle, so the first value arrives once the view is
        // started. The observer is also dropped with the view, even if observeConfiguration never
        // ran.
        MutableLiveData<Configuration> data = this.configurationData;
        if (data != null) {
            data.observe(getViewLifecycleOwner(), this.configurationObserver);
        }
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
