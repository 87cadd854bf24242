/*
 * Runs the main settings screen: it wires click handlers on the preference rows, shows summaries
 * for notification access, dark mode and language, and keeps the band name and
 * background-notification checkbox in step with the configuration. The ConfigViewModel comes from
 * the activity scope, so BandSelectionFragment receives the same instance and a band chosen there
 * reaches this screen through the observed LiveData. Each edit changes the current Configuration
 * value in place and then calls saveConfiguration(). Views are looked up through findViewCached,
 * and that cache is emptied in onDestroyView. Returning from the system settings page refreshes
 * the notification access summary.
 */
package com.re.mibandmaps.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Band;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.views.PreferenceCheckboxSingleItem;
import com.re.mibandmaps.views.PreferenceDoubleItem;
import com.re.mibandmaps.views.PreferenceSingleItem;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.navigation.ConfigViewModel;
import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * UI class used as the main settings configuration.
 */
public final class ConfigurationFragment extends Fragment
{
	/**
	 * Static bridge that lets NotificationAccessClickListener, a local class, call the private
	 * openNotificationListenerSettings() on the enclosing fragment.
	 */
	public static final void onNotificationAccessClick(ConfigurationFragment fragment)
	{
		fragment.openNotificationListenerSettings();
	}

	/**
	 * Static bridge that lets UnitClickListener reach the private showUnitDialog().
	 */
	public static final void onUnitClick(ConfigurationFragment fragment)
	{
		fragment.showUnitDialog();
	}

	/**
	 * Same per-view cache as the other fragments; it is cleared in onDestroyView().
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap<>();

	/**
	 * Serves a view from the cache, or looks it up under getView() and stores it; a null getView()
	 * or an unknown id returns null and nothing is cached. Callers here cast and use the result at
	 * once, so it must only be called while the view exists and for ids present in the layout.
	 */
	@Nullable
	public View findViewCached(@IdRes int id)
	{
		Map<Integer, View> cache = this.viewCache;
		View cachedView = cache.get(id);

		if (cachedView == null)
		{
			View view = this.getView();
			if (view != null)
			{
				cachedView = view.findViewById(id);
				if (cachedView != null)
				{
					cache.put(id, cachedView);
					return cachedView;
				}
			}

			return null;
		}
		return cachedView;
	}

	public void clearViewCache()
	{
		this.viewCache.clear();
	}

	/**
	 * Stays null until onViewCreated assigns it, which is why the dialog and checkbox handlers
	 * test it for null.
	 */
	private ConfigViewModel configurationViewModel;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		// Passing false leaves attaching the inflated view to the fragment manager.
		return inflater.inflate(R.layout.fragment_configuration,
				container, false);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clearing after the view is destroyed stops the next onViewCreated from receiving views
		// of the old hierarchy.
		this.clearViewCache();
	}

	/**
	 * The view model is fetched before anything that reads it; listeners are attached next, then
	 * the summaries are filled, and the configuration is observed last.
	 */
	@Override
	public void onViewCreated(final @NonNull View view, @Nullable Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);

		// Gets the configuration view model.
		ViewModelProvider viewModelProvider = ViewModelProviders.of(this.requireActivity());
		// Scoped to the activity, so the instance is shared with the other fragments that use
		// requireActivity() here.
		this.configurationViewModel = viewModelProvider.get(ConfigViewModel.class);

		// Sets on click listeners to the buttons.
		final class NotificationAccessClickListener extends Lambda implements Function1
		{
			NotificationAccessClickListener()
			{
				// Each listener is a Kotlin Function1 lambda; super(1) declares its arity of one.
				super(1);
			}

			@Override
			public Object invoke(Object object)
			{
				// Function1 passes an untyped argument, so invoke casts it to View and returns
				// Unit.INSTANCE as a Kotlin function must.
				this.onClick((View)object);
				return Unit.INSTANCE;
			}

			public final void onClick(@NonNull View it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				ConfigurationFragment.onNotificationAccessClick(ConfigurationFragment.this);
			}
		}
		((PreferenceDoubleItem)this.findViewCached(ViewIds.notification_access)).setOnClickListener(
			new NotificationAccessClickListener()
		);
		final class UnitClickListener extends Lambda implements Function1
		{
			UnitClickListener()
			{
				super(1);
			}

			@Override
			public Object invoke(Object object)
			{
				this.onClick((View)object);
				return Unit.INSTANCE;
			}

			public final void onClick(@NonNull View it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				ConfigurationFragment.onUnitClick(ConfigurationFragment.this);
			}
		}
		((PreferenceDoubleItem)this.findViewCached(ViewIds.units)).setOnClickListener(
			new UnitClickListener()
		);
		final class NotificationOptionsClickListener extends Lambda implements Function1
		{
			NotificationOptionsClickListener()
			{
				super(1);
			}

			@Override
			public Object invoke(Object object)
			{
				this.onClick((View)object);
				return Unit.INSTANCE;
			}

			public final void onClick(@NonNull View it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				// Resolves the NavController that hosts this fragment; the next check throws if it
				// is null.
				NavController navController = NavHostFragment.findNavController(ConfigurationFragment.this);
				Intrinsics.checkNotNullExpressionValue(navController, "findNavController(this)");

				// Navigates to the notification options.
				DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_configurationFragment_to_notificationOptions, null, null, null, 14, null);
			}
		}
		((PreferenceSingleItem)this.findViewCached(ViewIds.notification_options)).setOnClickListener(
			new NotificationOptionsClickListener()
		);
		final class LanguageClickListener extends Lambda implements Function1
		{
			LanguageClickListener()
			{
				super(1);
			}

			@Override
			public Object invoke(Object object)
			{
				this.onClick((View)object);
				return Unit.INSTANCE;
			}

			public final void onClick(@NonNull View it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				NavController navController = NavHostFragment.findNavController(ConfigurationFragment.this);
				Intrinsics.checkNotNullExpressionValue(navController, "findNavController(this)");

				// Navigates to the language fragment.
				DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_configurationFragment_to_languageFragment, null, null, null, 14, null);
			}
		}
		((PreferenceDoubleItem)this.findViewCached(ViewIds.language)).setOnClickListener(
			new LanguageClickListener()
		);
		final class BandSelectionClickListener extends Lambda implements Function1
		{
			BandSelectionClickListener()
			{
				super(1);
			}

			@Override
			public Object invoke(Object object)
			{
				this.onClick((View)object);
				return Unit.INSTANCE;
			}

			public final void onClick(@NonNull View it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				NavController navController = NavHostFragment.findNavController(ConfigurationFragment.this);
				Intrinsics.checkNotNullExpressionValue(navController, "findNavController(this)");

				// Navigates to BandSelectionFragment fragment.
				DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_configurationFragment_to_bandSelectionFragment, null, null, null, 14, null);
			}
		}
		((PreferenceDoubleItem)this.findViewCached(ViewIds.band_selection)).setOnClickListener(
			new BandSelectionClickListener()
		);
		final class DarkModeClickListener extends Lambda implements Function1
		{
			DarkModeClickListener()
			{
				super(1);
			}

			@Override
			public Object invoke(Object object)
			{
				this.onClick((View)object);
				return Unit.INSTANCE;
			}

			public final void onClick(@NonNull View it)
			{
				Intrinsics.checkNotNullParameter(it, "it");
				NavController navController = NavHostFragment.findNavController(ConfigurationFragment.this);
				Intrinsics.checkNotNullExpressionValue(navController, "findNavController(this)");

				// Navigates to DarkModeFragment fragment.
				DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_configurationFragment_to_darkModeFragment, null, null, null, 14, null);
			}
		}
		((PreferenceDoubleItem)this.findViewCached(ViewIds.dark_mode)).setOnClickListener(
			new DarkModeClickListener()
		);

		// Both summaries are computed once per view. The notification summary is refreshed again
		// in onActivityResult, while the dark mode summary is only set here.
		this.updateNotificationAccessSummary();
		this.updateDarkModeSummary();

		// Shows the locale language.
		PreferenceDoubleItem languageView = ((PreferenceDoubleItem)this.findViewCached(ViewIds.language));
		// Shows the default locale's display name with its first letter upper-cased, e.g. "español
		// (España)" becomes "Español (España)".
		String languageName = StringsKt.capitalize(Locale.getDefault().getDisplayName());
		languageView.setSecondaryText(languageName);

		if (this.configurationViewModel != null)
		{
			LiveData<Configuration> data = this.configurationViewModel.getConfiguration();
			// Observing with the view lifecycle owner stops updates once the view is destroyed, so
			// findViewCached is not called on a dead view.
			if (data != null)
				data.observe(getViewLifecycleOwner(), (Configuration configuration) -> ConfigurationFragment.bindConfiguration(this, configuration));
		}
	}

	/**
	 * Runs on every emission of the configuration LiveData. A null configuration skips the
	 * binding, but the checkbox listener is still installed.
	 */
	private static final void bindConfiguration(final ConfigurationFragment fragment, Configuration configuration)
	{
		Intrinsics.checkNotNullParameter(fragment, "fragment");
		if (configuration != null)
		{
			// Shows the background service notification option.
			PreferenceCheckboxSingleItem view = (PreferenceCheckboxSingleItem)fragment.findViewCached(ViewIds.background_service_notification);
			Boolean state = configuration.getBackgroundServiceNotification();
			// Throws if the stored flag is null, so a loaded configuration must carry a value for
			// it.
			Intrinsics.checkNotNull(state);
			// The checkbox shows the inverse of the stored flag: a stored true appears unchecked.
			view.setChecked(!state);

			// Shows the band name.
			PreferenceDoubleItem bandItem = (PreferenceDoubleItem)fragment.findViewCached(ViewIds.band_selection);
			Band band = configuration.getBandSelected();
			bandItem.setSecondaryText((band == null) ? null : band.getName());
		}

		// Sets the background service notification listener.
		PreferenceCheckboxSingleItem checkboxItem = (PreferenceCheckboxSingleItem)fragment.findViewCached(ViewIds.background_service_notification);
		// Installed after the values are bound and replaced on each emission; the handler writes
		// the inverse of the checkbox back.
		checkboxItem.setOnCheckedChangedListener((CompoundButton button, boolean isChecked) -> onBackgroundNotificationChanged(fragment, button, isChecked));
	}

	/**
	 * Reads whether the notification listener is enabled for this context and shows the granted or
	 * denied text.
	 */
	private final void updateNotificationAccessSummary()
	{
		PreferenceDoubleItem notificationAccessView = (PreferenceDoubleItem)this.findViewCached(ViewIds.notification_access);
		Context context = this.requireContext();
		Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
		boolean state = DirectionUtilsKt.isNotificationListenerEnabled(context);
		notificationAccessView.setSecondaryText(this.getString(state ? R.string.notification_access_secondary_text_grant : R.string.notification_access_secondary_text_denied));
	}

	private final void updateDarkModeSummary()
	{
		PreferenceDoubleItem darkModeView = (PreferenceDoubleItem)this.findViewCached(ViewIds.dark_mode);
		// MODE_NIGHT_NO and MODE_NIGHT_YES are the values that ModeClickListener writes for light and
		// dark; any other value, including its MODE_NIGHT_FOLLOW_SYSTEM, shows as automatic.
		int mode = AppCompatDelegate.getDefaultNightMode();
		int resourceId;
		switch (mode)
		{
			case AppCompatDelegate.MODE_NIGHT_NO:
				resourceId = R.string.dark_mode_no;
				break;
			case AppCompatDelegate.MODE_NIGHT_YES:
				resourceId = R.string.dark_mode_yes;
				break;
			default:
				resourceId = R.string.dark_mode_auto;
				break;
		}
		darkModeView.setSecondaryText(this.getString(resourceId));
	}

	private final void openNotificationListenerSettings()
	{
		// Opens the system notification listener settings page with request code 0.
		Intent intent = new Intent();
		intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Stores the inverse of the checkbox, e.g. checking it saves false, matching how
	 * bindConfiguration displays the value.
	 */
	private final static void onBackgroundNotificationChanged(ConfigurationFragment fragment, CompoundButton button, boolean isChecked)
	{
		Intrinsics.checkNotNullParameter(fragment, "fragment");
		ConfigViewModel configurationViewModel = fragment.configurationViewModel;
		LiveData<Configuration> data;
		// Stores the inverse of the checkbox to match bindConfiguration. saveConfiguration() runs even when no
		// configuration has loaded.
		Configuration configuration = (configurationViewModel == null || (data = configurationViewModel.getConfiguration()) == null) ? null : data.getValue();
		if (configuration != null)
			configuration.setBackgroundServiceNotification(!isChecked);
		if (configurationViewModel != null)
			configurationViewModel.saveConfiguration();
		// Only checking the box shows the warning; its OK button has no handler and just closes
		// the dialog.
		if (isChecked)
		{
			(new AlertDialog.Builder(fragment.getContext()))
					.setTitle(R.string.warning)
					.setMessage(R.string.background_service_notification_warning_message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	private final void showUnitDialog()
	{
		ConfigViewModel configurationViewModel = this.configurationViewModel;
		LiveData<Configuration> data;
		Configuration configuration = (configurationViewModel == null || (data = configurationViewModel.getConfiguration()) == null) ? null : data.getValue();
		Configuration.UnitMeasure unit = (configuration == null) ? null : configuration.getUnitMeasure();
		// Preselects index 1 only for UNIT_MILE; UNIT_KM, a missing configuration or a missing
		// unit preselect index 0.
		int selected = (unit == null) ? 0 : ((Configuration.UnitMeasure.UNIT_MILE == unit) ? 1 : 0);

		// The order km then mile must match the index mapping in onUnitSelected and the
		// preselection above.
		String[] units = new String[]{this.getString(R.string.unit_km),
				this.getString(R.string.unit_mile)};
		AlertDialog.Builder dialBuilder = new AlertDialog.Builder(this.getContext());
		dialBuilder.setTitle(this.getString(R.string.units_change_primary_text));
		// Each tap on an item saves right away through onUnitSelected; the OK button only closes
		// the dialog.
		dialBuilder.setSingleChoiceItems(units, selected, (DialogInterface dialog, int i) -> onUnitSelected(this, dialog, i));
		dialBuilder.setPositiveButton("OK", null);
		dialBuilder.show();
	}

	/**
	 * Index 0 maps to UNIT_KM and any other index to UNIT_MILE, after which the configuration is
	 * saved.
	 */
	private final static void onUnitSelected(ConfigurationFragment fragment, DialogInterface dialog, int which)
	{
		Intrinsics.checkNotNullParameter(fragment, "fragment");
		ConfigViewModel viewModel = fragment.configurationViewModel;
		LiveData<Configuration> data;
		Configuration configuration = (viewModel == null || (data = viewModel.getConfiguration()) == null) ? null : data.getValue();
		if (configuration != null)
			configuration.setUnitMeasure((which == 0) ? Configuration.UnitMeasure.UNIT_KM : Configuration.UnitMeasure.UNIT_MILE);
		if (viewModel != null)
			viewModel.saveConfiguration();
	}

	/**
	 * Refreshes the notification access summary for any request code and result, covering a return
	 * from the settings page opened above.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		this.updateNotificationAccessSummary();
	}
}
