/*
 * Lists the locales from BandData in a RecyclerView, preselecting the one that matches the device
 * default, and applies the user's choice. On selection, applyLocale stores the language and
 * country in the default shared preferences and sets the app locale. It then broadcasts the change
 * locally with the Locale as an extra and recreates the activity so its UI reloads under the new
 * locale. The list view comes from a lazily filled id cache that is emptied when the view is
 * destroyed.
 */
package com.re.mibandmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.re.mibandmaps.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.re.mibandmaps.adapters.LanguageAdapter;

import app.navigation.BandData;
import app.navigation.DirectionUtilsKt;
import app.navigation.ViewIds;

public final class LanguageFragment extends Fragment {

    /**
     * Each putString uses its own editor and apply, so the two keys are written as two separate
     * asynchronous commits. The broadcast is sent before recreate, so local receivers get it while
     * the old activity still exists.
     */
    private void applyLocale(Locale locale) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.edit().putString("LOCALE_LANGUAGE_KEY", locale.getLanguage()).apply();
        preferences.edit().putString("LOCALE_COUNTRY_KEY", locale.getCountry()).apply();

        Context context = this.requireContext();
        DirectionUtilsKt.setAppLocale(locale, context);

        Intent intent = new Intent("BROADCAST_LOCALE_CHANGED_RECEIVER");
        intent.putExtra("BROADCAST_LOCALE_CHANGED_LOCALE_KEY", locale);
        LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(intent);
        if (getActivity() != null) {
            getActivity().recreate();
        }
    }

    /* Finds in BandData's languages the index of the locale matching the default language */
    /* The first locale with that language is used unless one also matches the default country,
    * in which case that one is selected */
    private int findCurrentLocaleIndex() {
        // Example: with default fr_CA and supported fr_FR, fr_CA, en_US, this filter keeps fr_FR
        // and fr_CA, the loop below picks fr_CA, and its index 1 is returned. With default de_DE
        // and no German entry, the result is -1.
        ArrayList<Locale> filteredLocale = new ArrayList<>();

        for(Locale locale : BandData.instance.getSupportedLocales()) {
            if(Objects.equals(locale.getLanguage(), Locale.getDefault().getLanguage())) {
                filteredLocale.add(locale);
            }
        }

        if(filteredLocale.size() == 0) {
            return -1;
        }

        Locale locale = filteredLocale.get(0);

        /* Let's try to find the correct country */
        for(Locale eachFoundLocale : filteredLocale) {
            if(Objects.equals(Locale.getDefault().getCountry(), eachFoundLocale.getCountry())) {
                locale = eachFoundLocale;
            }
        }

        ArrayList<Locale> allLanguages = BandData.instance.getSupportedLocales();

        // indexOf compares with Locale.equals. Since locale was taken from this same list, the
        // result is its position there, and -1 comes only from the early return above.
        return allLanguages.indexOf(locale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((RecyclerView) findCachedView(ViewIds.LANGUAGE_LIST)).setLayoutManager(new LinearLayoutManager(getContext()));

        // The selected index is computed once, when the view is created. It is -1 when no
        // supported locale shares the default language.
        LanguageAdapter adapter = new LanguageAdapter(requireContext(), BandData.instance.getSupportedLocales(), findCurrentLocaleIndex());

        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // Logs the default and supported locales for debugging only; nothing else reads these
        // values.
        Log.d("Language", (new Locale(lang, country)).toString());

        for(Locale locale : BandData.instance.getSupportedLocales()) {
            Log.d("Languages", locale.toString());
        }

        ((RecyclerView) findCachedView(ViewIds.LANGUAGE_LIST)).setAdapter(adapter);
        ((RecyclerView) findCachedView(ViewIds.LANGUAGE_LIST)).addItemDecoration( new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

       // Selecting an entry runs applyLocale, which recreates the activity and, with it, this
       // fragment, so the new list is built under the new locale.
       adapter.setOnLanguageSelected(new LanguageAdapter.OnLanguageSelected() {
            @Override
            public void onLanguageSelected(Locale item, int position) {
                applyLocale(item);
                Log.d("Selected language", item.getLanguage());
            }
        });
    }

    public void clearViews() {
        cachedViews.clear();
    }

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

    public Map<Integer, View> cachedViews = new LinkedHashMap();
}
