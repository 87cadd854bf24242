/*
 * Maps the id of the clicked dark mode radio button to an AppCompatDelegate night mode and applies
 * it as the app default. It keeps no state, so DarkModeFragment shares the single INSTANCE.
 */
package com.re.mibandmaps.fragments;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.re.mibandmaps.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ModeClickListener extends Lambda implements Function1
{
	public final static ModeClickListener INSTANCE = new ModeClickListener();

	ModeClickListener()
	{
		super(1);
	}

	@NonNull
	@Override
	public Unit invoke(@NonNull Object object)
	{
		this.onClick((View)object);
		return Unit.INSTANCE;
	}

	public final void onClick(@NonNull View it)
	{
		Intrinsics.checkNotNullParameter(it, "it");

		// Get clicked view ID
		int id = it.getId();

		// Applies the night mode of the clicked option
		int mode;
		// The dark button gives MODE_NIGHT_YES and the light button gives MODE_NIGHT_NO; any other
		// id, such as the auto button, gives MODE_NIGHT_FOLLOW_SYSTEM.
		if (id == R.id.dark_mode_dark)
			mode = AppCompatDelegate.MODE_NIGHT_YES;
		else if (id == R.id.dark_mode_light)
			mode = AppCompatDelegate.MODE_NIGHT_NO;
		else
			mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
		// The default night mode applies to the whole app, so the ConfigurationFragment summary
		// reflects it the next time that view is created.
		AppCompatDelegate.setDefaultNightMode(mode);
	}
}
