/*
 * Home screen that toggles the app's service flag and navigates to the help, configuration, info
 * and test screens. It takes the activity-scoped ConfigViewModel, so the Configuration it reads
 * and writes is shared with other fragments of that activity. A toggle flips the Configuration's
 * active flag, saves it through the view model, cycles the NotificationListener component off and
 * on, and shows a toast. On view creation it also requests the notification permission on Android
 * 13 and later when it is not granted, and it ignores the result.
 */
package com.re.mibandmaps.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.re.mibandmaps.InfoActivity;
import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.services.NotificationListener;
import com.re.mibandmaps.views.ServiceButton;

import java.util.LinkedHashMap;
import java.util.Map;

import app.navigation.ConfigViewModel;
import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

public final class MainFragment extends Fragment {

    /**
     * Assigned in onViewCreated and null before that; toggleService checks for that case.
     */
    private ConfigViewModel viewModel;

    public final ConfigViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Reads the current Configuration through the view model's LiveData. If any link in that chain
     * is null, or isAppActive is null, the click does nothing. Otherwise it inverts the flag (true
     * becomes false), saves it, cycles the listener component and toasts the new state. The save
     * always happens before the component is cycled.
     */
    private final void toggleService(MainFragment fragment, View view) {
        boolean oldState;
        Configuration configuration;
        ConfigViewModel viewModel = fragment.viewModel;
        if(viewModel != null) {
            LiveData<Configuration> data = viewModel.getConfiguration();
            configuration = (data != null) ? data.getValue() : null;
        }
        else configuration = null;

        Boolean appActive = (configuration != null) ? configuration.isAppActive() : null;
        if (appActive == null) return;

        oldState = appActive;

        configuration.setAppActive(!oldState);

        if (viewModel != null) {
            viewModel.saveConfiguration();
        }

        fragment.updateNotificationListener();

        Context context = fragment.getContext();
        if(Boolean.TRUE.equals(configuration.isAppActive())) {
            Toast.makeText(context, R.string.service_enabled, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.service_disabled, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each navigation helper looks up the NavController and passes the action id with three null
     * arguments; the view parameter is not read.
     */
    private final void openHelp(MainFragment fragment, View view) {
        NavController controller = NavHostFragment.findNavController(fragment);
        DirectionUtilsKt.navigateIfNotCurrent(controller, R.id.action_mainFragment_to_helpFragment, null, null, null);
    }

    private final void openConfiguration(MainFragment fragment, View view) {
        NavController controller = NavHostFragment.findNavController(fragment);
        DirectionUtilsKt.navigateIfNotCurrent(controller, R.id.action_mainFragment_to_configurationFragment, null, null, null);
    }

    /**
     * Info is a separate activity started directly with an explicit intent, not a navigation
     * destination.
     */
    private final void openInfo(MainFragment fragment, View view) {
        fragment.startActivity(new Intent(fragment.getContext(), InfoActivity.class));
    }

    private final void openTest(MainFragment fragment, View view) {
        NavController controller = NavHostFragment.findNavController(fragment);
        DirectionUtilsKt.navigateIfNotCurrent(controller, R.id.action_mainFragment_to_testFragment, null, null, null);
    }


    /* Disables and re-enables the notification listener component */
    private void updateNotificationListener() {
        // Disabling and then enabling the component with DONT_KILL_APP keeps the app process alive
        // while the listener component changes state. Without a context, as when the fragment is
        // detached, nothing happens.
        Context context = getContext();
        if(context != null) {
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(new ComponentName(context, NotificationListener.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(new ComponentName(context, NotificationListener.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so every fragment of the same activity gets the same view model
        // and Configuration.
        viewModel = ViewModelProviders.of(requireActivity()).get(ConfigViewModel.class);

        // The button's initial state is set only if the configuration is already loaded when the
        // view is created. Later LiveData changes are not observed here.
        if(viewModel != null) {
            LiveData<Configuration> data = viewModel.getConfiguration();
            if(data != null) {
                Configuration configuration = data.getValue();
                if (configuration != null) {
                    Boolean isAppActive = configuration.isAppActive();
                    if (isAppActive != null) {
                        ((ServiceButton) findCachedView(ViewIds.SERVICE_BUTTON)).setEnabled(isAppActive);
                    }
                }
            }
        }

        ((ServiceButton) findCachedView(ViewIds.SERVICE_BUTTON)).setOnClickListener(v -> toggleService(this, v));
        ((ConstraintLayout) findCachedView(ViewIds.HELP_LAYOUT)).setOnClickListener(v -> openHelp(this, v));
        ((ConstraintLayout) findCachedView(ViewIds.CONFIGURATION_LAYOUT)).setOnClickListener(v -> openConfiguration(this, v));
        ((ConstraintLayout) findCachedView(ViewIds.INFO_LAYOUT)).setOnClickListener(v -> openInfo(this, v));
        ((ConstraintLayout) findCachedView(ViewIds.TEST_LAYOUT)).setOnClickListener(v -> openTest(this, v));

        // Registering in onViewCreated happens before the fragment is started, as
        // registerForActivityResult requires. The callback is empty, so a denial changes nothing.
        ActivityResultLauncher<String> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                result -> {
                    /* The permission result is not used */
                }
        );

        /* Asking for the notification permission on Android Tiramisu and later */
        if(ContextCompat.checkSelfPermission(requireContext(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // On versions older than Tiramisu, the request is skipped whatever the permission
            // check returned.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                launcher.launch("android.permission.POST_NOTIFICATIONS");
        }

    }

    public void clearViews() {
        cachedViews.clear();
    }

    /**
     * Same lazy lookup as the other fragments: a cache hit is returned directly, a miss searches
     * the root view, and only non-null results are stored.
     */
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
}
