package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Band;
import com.re.mibandmaps.model.Configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import adapter.BandModelsAdapter;
import app.navigation.ConfigViewModel;
import app.navigation.ViewIds;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fragment used to select band model.
 */
public final class BandSelectionFragment extends Fragment
{
	/** Fragment tag name, used to identify fragment in log messages. */
	private final String tag = BandSelectionFragment.class.getSimpleName();
	/**
	 * Views are cached by id so each one is looked up in the view tree only once; the cache must
	 * be cleared whenever the view is destroyed, or it would hand out views of a dead layout.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap<>();
	public ConfigViewModel configurationViewModel;
	public BandModelsAdapter bandSelectionAdapter;

	/**
	 * Returns the view with the given id from the cache, or looks it up under getView() and caches it.
	 * Returns null when getView() is null or the id is not found, and a miss is never cached, so a
	 * later call tries again.
	 */
	@Nullable
	public View findViewCached(@IdRes int id)
	{
		Map<Integer, View> cache = this.viewCache;
		View cachedView = cache.get(id);

		if (cachedView == null)
		{
			View view = getView();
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

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		return inflater.inflate(R.layout.fragment_band_selection, container, false);
	}

	/**
	 * Drops the cached views after the superclass teardown, so a recreated view fills the cache
	 * from the new layout.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		this.clearViewCache();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);

		// Gets the configuration view model.
		ViewModelProvider viewModelProvider = ViewModelProviders.of(this.requireActivity());
		this.setConfigurationViewModel(viewModelProvider.get(ConfigViewModel.class));

		// Populates the recycler view.
		this.setBandSelectionAdapter(new BandModelsAdapter(this.getContext(), new BandModelsAdapter.OnBandSelectedListener()
		{
			@Override
			public void onBandSelected(final Band band)
			{
				// On tap, the band is written into the current configuration and then persisted.
				// saveConfiguration() runs even when no configuration has loaded yet, and in that case the
				// selection is lost.
				Intrinsics.checkNotNullParameter(band, "band");
				Log.d(BandSelectionFragment.this.getLogTag(), "Selected " + band.getName());
				LiveData<Configuration> liveConfiguration = getConfigurationViewModel().getConfiguration();
				Configuration configuration = (liveConfiguration == null) ? null : liveConfiguration.getValue();
				if (configuration != null)
					configuration.setBandSelected(band);
				getConfigurationViewModel().saveConfiguration();
			}
		}));


		// Cast without a null check: band_list must exist in fragment_band_selection, and this
		// must run after the view is created, or the next line throws.
		RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.band_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(this.getBandSelectionAdapter());

		LiveData<Configuration> data = this.getConfigurationViewModel().getConfiguration();
		if (data != null)
			data.observe(this.getViewLifecycleOwner(), (Configuration configuration) -> onConfigurationChanged(this, configuration));
	}


	/**
	 * The getter throws through Intrinsics.throwUninitializedPropertyAccessException when the
	 * field has not been set yet, so it must not be called before onViewCreated.
	 */
	@NonNull
	public final ConfigViewModel getConfigurationViewModel()
	{
		ConfigViewModel viewModel = this.configurationViewModel;
		if (viewModel != null)
		{
			return viewModel;
		}
		Intrinsics.throwUninitializedPropertyAccessException("configurationViewModel");
		return null;
	}

	public final void setConfigurationViewModel(@NonNull ConfigViewModel value)
	{
		Intrinsics.checkNotNullParameter(value, "<set-?>");
		this.configurationViewModel = value;
	}

	@NonNull
	public final BandModelsAdapter getBandSelectionAdapter()
	{
		BandModelsAdapter adapter = this.bandSelectionAdapter;
		if (adapter != null)
		{
			return adapter;
		}
		Intrinsics.throwUninitializedPropertyAccessException("bandSelectionAdapter");
		return null;
	}

	public final void setBandSelectionAdapter(@NonNull BandModelsAdapter adapter)
	{
		Intrinsics.checkNotNullParameter(adapter, "<set-?>");
		this.bandSelectionAdapter = adapter;
	}

	/**
	 * Gets the tag that identify this fragment on logging.
	 */
	public final String getLogTag()
	{
		return this.tag;
	}

	/**
	 * Marks the stored band in the adapter whenever the configuration is emitted, including the
	 * first emission after observing. A null configuration or an empty band selection leaves the
	 * list unchanged.
	 */
	private final static void onConfigurationChanged(BandSelectionFragment fragment, final Configuration configuration)
	{
		Intrinsics.checkNotNullParameter(fragment, "fragment");
		Log.d(fragment.tag, "Configuration changed");

		Band selectedBand = (configuration == null) ? null : configuration.getBandSelected();
		if (selectedBand != null)
		{
			Log.d(fragment.getLogTag(), "Selected band " + selectedBand.getName());
			fragment.getBandSelectionAdapter().selectBand(selectedBand);
		}
	}
}
