/*
 * Shows the help screen and wires four preference rows to actions. One row opens a confirmation
 * dialog that leads to a support email, two navigate to the FAQ and Mi Fit configuration screens,
 * and one relaunches the introduction flow through the host activity's launcher. Each action is an
 * inner class implementing Kotlin's Function1, so it can be passed as the row's click listener,
 * and its invoke forwards to a named method and returns Unit. Views are looked up through an
 * id-to-view cache that is filled lazily and emptied when the view is destroyed, so lookups do not
 * return views from an older layout.
 */
package com.re.mibandmaps.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.re.mibandmaps.IntroductionActivity;
import com.re.mibandmaps.MainActivity;
import com.re.mibandmaps.R;
import com.re.mibandmaps.views.PreferenceSingleItem;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

public final class HelpFragment extends Fragment {

    private final String tag = HelpFragment.class.getSimpleName();

    /**
     * Click action for the contact row. The super(1) call gives Kotlin's Lambda base an arity of
     * one, matching Function1's single View argument.
     */
    private final class ContactDeveloperAction extends Lambda<Unit> implements Function1<View, Unit> {

        ContactDeveloperAction() {
            super(1);
        }

        /**
         * Only the fragment reference is used, and the dialog and button index are ignored, so the
         * email intent is sent whichever dialog instance fired.
         */
        private final void onConfirmContact(HelpFragment fragmentRef, DialogInterface dialog, int whichButton) {
            fragmentRef.sendSupportEmail();
        }

        /**
         * Builds a cancelable dialog with yes, no and cancel buttons. Only yes has a handler; no
         * and cancel pass null listeners, so they just dismiss the dialog.
         */
        public final void showConfirmDialog(View it) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.contact_developer_confirm_title)
                    .setMessage(R.string.contact_developer_confirm_message)
                    .setCancelable(true);

            // Captures the outer fragment so the positive-button lambda calls sendSupportEmail on
            // the fragment and not on this action object.
            HelpFragment fragmentRef = HelpFragment.this;

            builder.setPositiveButton(R.string.yes, (dialog, whichButton) -> onConfirmContact(fragmentRef, dialog, whichButton))
                    .setNegativeButton(R.string.no, null)
                    .setNeutralButton(android.R.string.cancel, null)
                    .create().show();

        }

        @Override
        public Unit invoke(View view) {
            showConfirmDialog(view);
            return Unit.INSTANCE;
        }
    }

    private final class FaqClickAction extends Lambda<Unit> implements Function1<View, Unit> {

        FaqClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            openFaq(view);
            return Unit.INSTANCE;
        }

        public final void openFaq(View it) {
            // The NavController is resolved from the fragment at click time, not stored, so it
            // always matches the fragment's current host.
            NavController controller = NavHostFragment.findNavController(HelpFragment.this);
            DirectionUtilsKt.navigateIfNotCurrent(controller, R.id.action_helpFragment_to_faqFragment, null, null, null);
        }
    }

    private final class MiFitConfigurationClickAction extends Lambda<Unit> implements Function1<View, Unit> {

        MiFitConfigurationClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            openMiFitConfiguration(view);
            return Unit.INSTANCE;
        }

        public final void openMiFitConfiguration(View it) {
            NavController controller = NavHostFragment.findNavController(HelpFragment.this);
            DirectionUtilsKt.navigateIfNotCurrent(controller, R.id.action_helpFragment_to_miFitConfiguration, null, null, null);
        }
    }

    private final class RestartSetupClickAction extends Lambda<Unit> implements Function1<View, Unit> {

        RestartSetupClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            restartInitialConfiguration(view);
            return Unit.INSTANCE;
        }

        /**
         * The introduction's result goes to MainActivity's handler, as on the first run.
         */
        public final void restartInitialConfiguration(View it) {
            // Casts the host to MainActivity, so a click throws ClassCastException if this
            // fragment is hosted by any other activity. On the intent, the action string
            // EXTRA_REDO_INITIAL_CONFIGURATION is the only thing set here that tells this launch
            // apart from the first-run one.
            Log.d(tag, "Restarting initial configuration");
            ((MainActivity) requireActivity()).introduction.launch(new Intent(getContext(), IntroductionActivity.class)
                    .setAction("EXTRA_REDO_INITIAL_CONFIGURATION"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view cache so that, after the view is recreated, lookups search the new
        // layout and do not return views from the destroyed one.
        clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findCachedView works here because getView already returns the root inflated in
        // onCreateView. Each cast assumes its id resolves to a PreferenceSingleItem; a missing id
        // yields null and the setOnClickListener call would throw.
        super.onViewCreated(view, savedInstanceState);

        ((PreferenceSingleItem) findCachedView(ViewIds.CONTACT_DEVELOPER)).setOnClickListener(new ContactDeveloperAction());

        ((PreferenceSingleItem) findCachedView(ViewIds.FAQ)).setOnClickListener(new FaqClickAction());

        ((PreferenceSingleItem) findCachedView(ViewIds.MI_FIT_CONFIGURATION)).setOnClickListener(new MiFitConfigurationClickAction());

        ((PreferenceSingleItem) findCachedView(ViewIds.RESTART_SETUP)).setOnClickListener(new RestartSetupClickAction());
    }

    public void clearViews() {
        cachedViews.clear();
    }

    /**
     * Returns the cached view for id. On a miss it searches the root view and caches only a
     * non-null hit, so an absent id is searched again on every call. Before the view exists or
     * after it is destroyed, it returns null unless the id was already cached.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = cachedViews;
        View view = map.get(Integer.valueOf(id));

        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    map.put(Integer.valueOf(id), view);
                }
            }
        }
        return view;
    }

    /**
     * LinkedHashMap keyed by boxed view id; findCachedView fills it and onDestroyView empties it.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap();

    /**
     * Does nothing without an attached context. Otherwise it sends an ACTION_SENDTO mailto intent
     * with recipient and subject extras. Any exception from startActivity, such as no app handling
     * mailto, is caught and only its stack trace printed, so the user sees no error.
     */
    public final void sendSupportEmail() {
        if(getContext() != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@helpdesk.example"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@helpdesk.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Support request");
            try {
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
