/*
 * Lets the user choose the app's night mode from three radio buttons grouped in a
 * RadioButtonGroup. On view creation it checks the button that matches the current
 * AppCompatDelegate default mode: MODE_NIGHT_NO checks light, MODE_NIGHT_YES checks dark, and any
 * other value checks auto, the same mapping ConfigurationFragment uses for its summary. Clicks
 * then go to the shared ModeClickListener, which applies the chosen mode.
 */
package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.navigation.RadioButtonGroup;
import app.navigation.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class DarkModeFragment extends Fragment
{
	/**
	 * Per-view lookup cache, emptied in onDestroyView so a recreated view is not served stale
	 * references.
	 */
	public Map<Integer, View> viewCache = new LinkedHashMap<>();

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
	 * Assigned in onViewCreated; the getter throws if it is read before then.
	 */
	public RadioButtonGroup radioGroup;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		return inflater.inflate(R.layout.fragment_dark_mode,
				container, false);
	}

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

		// Groups the dark mode radio buttons.
		this.setRadioGroup(new RadioButtonGroup(new RadioButton[]{
				(RadioButton)this.findViewCached(ViewIds.dark_mode_auto),
				(RadioButton)this.findViewCached(ViewIds.dark_mode_dark),
				(RadioButton)this.findViewCached(ViewIds.dark_mode_light)
		}));

		// Check the current selection
		int mode = AppCompatDelegate.getDefaultNightMode();
		// With MODE_NIGHT_FOLLOW_SYSTEM, or any other unmatched value, the auto button is checked.
		switch (mode)
		{
			case AppCompatDelegate.MODE_NIGHT_NO:
				this.getRadioGroup().checkById(R.id.dark_mode_light);
				break;
			case AppCompatDelegate.MODE_NIGHT_YES:
				this.getRadioGroup().checkById(R.id.dark_mode_dark);
				break;
			default:
				this.getRadioGroup().checkById(R.id.dark_mode_auto);
				break;
		}
		// The listener is set after the initial check. ModeClickListener has no state of its own,
		// so one shared instance serves every DarkModeFragment.
		this.getRadioGroup().setListener(ModeClickListener.INSTANCE);
	}

	/**
	 * Throws through Intrinsics.throwUninitializedPropertyAccessException when called before
	 * onViewCreated has set the group.
	 */
	@NonNull
	public final RadioButtonGroup getRadioGroup()
	{
		RadioButtonGroup group = this.radioGroup;
		if (group != null)
		{
			return group;
		}
		Intrinsics.throwUninitializedPropertyAccessException("radioGroup");
		return null;
	}

	public final void setRadioGroup(@NonNull RadioButtonGroup group)
	{
		Intrinsics.checkNotNullParameter(group, "<set-?>");
		this.radioGroup = group;
	}
}
