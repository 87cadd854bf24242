/*
 * Shows the onboarding step about the maps app: a text with an optional tappable link to that
 * app's system details page, plus Next and Back buttons. Next first shows a yes/no/cancel warning
 * dialog, and only its positive button continues, to the final step when notification listener
 * access is already enabled or to the notification-access step otherwise. Back pops this
 * destination.
 */
package com.re.mibandmaps.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public final class OnboardingMapsFragment extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The check runs when the user confirms, not when the view is created, so access granted in
     * the meantime is taken into account.
     */
    private final void navigateAfterPermission() {
        Context context = requireContext();
        if (DirectionUtilsKt.isNotificationListenerEnabled(context)) {
            NavController navController = NavHostFragment.findNavController(this);
            DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_onboardingMapsFragment_to_onboardingFragment5, null, null, null, 14, null);
        } else {
            NavController navController = NavHostFragment.findNavController(this);
            DirectionUtilsKt.navigateIfNotCurrentWithDefaults(navController, R.id.action_onboardingMapsFragment_to_onboardingFragment4, null, null, null, 14, null);
        }
    }

    private static final void onNextClick(OnboardingMapsFragment fragment, View it) {
        fragment.showNotificationWarning();
    }

    private static final void onBackClick(OnboardingMapsFragment fragment, View it) {
        NavHostFragment.findNavController(fragment).popBackStack();
    }

    private final void showNotificationWarning() {
        // The negative and neutral buttons have null listeners and only close the dialog, leaving
        // the user on this step.
        new AlertDialog.Builder(requireContext()).setTitle(R.string.maps_notification_warning_title).setMessage(R.string.maps_notification_warning_message).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, (di, i) -> onConfirmNotification(OnboardingMapsFragment.this, di, i)).setNeutralButton(android.R.string.cancel, null).show();
    }

    private static final void onConfirmNotification(OnboardingMapsFragment fragment, DialogInterface dialog, int which) {
        fragment.navigateAfterPermission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_maps, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageButton) findViewCached(ViewIds.nextButton)).setOnClickListener(view1 -> onNextClick(OnboardingMapsFragment.this, view1));
        ((ImageButton) findViewCached(ViewIds.backButton)).setOnClickListener(view1 -> onBackClick(OnboardingMapsFragment.this, view1));
        String text = getString(R.string.onboarding_maps_text);
        String linkText = getString(R.string.onboarding_maps_text_link);
        // Case-sensitive search from index 0 for the first occurrence of the link phrase inside
        // the full text; for example, text "Open settings here" with link "settings" gives 5.
        int startLink = StringsKt.indexOf(text, linkText, 0, false);
        // If the phrase is not found, the plain text is shown without a span or movement method
        // and setup ends here.
        if (startLink == -1) {
            ((TextView) findViewCached(ViewIds.mapsText)).setText(text);
            return;
        }
        // The end is exclusive: with the example above, 5 + 8 = 13, so the span covers characters
        // 5 to 12.
        int endLink = startLink + linkText.length();
        // The movement method is set on the TextView after the text; without LinkMovementMethod
        // the ClickableSpan would be drawn but taps would not reach it.
        SpannableString spannableString = new SpannableString(text);
        // Tapping the link opens the app details settings of Google Maps.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent();
                i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                i.addCategory("android.intent.category.DEFAULT");
                // The data URI names the package whose details page the settings action opens.
                i.setData(Uri.parse("package:com.google.android.apps.maps"));
                // A new task is needed because the activity may be started from a non-activity
                // context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NO_HISTORY keeps the settings activity out of the back stack once the user
                // leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recent tasks list.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The span can be tapped after the fragment detaches, so the context is read at
                // tap time and a null one skips the launch.
                Context context = OnboardingMapsFragment.this.getContext();
                if (context != null) {
                    context.startActivity(i);
                }
            }
        }, startLink, endLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewCached(ViewIds.mapsText)).setText(spannableString);
        ((TextView) findViewCached(ViewIds.mapsText)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    // Looks the view up in the fragment's root view and caches it by id.
    public View findViewCached(int viewId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView != null && (view = rootView.findViewById(viewId)) != null) {
                map.put(Integer.valueOf(viewId), view);
            }
        }
        return view;
    }
}
