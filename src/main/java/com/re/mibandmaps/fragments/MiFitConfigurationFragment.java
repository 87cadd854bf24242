/*
 * Shows six Mi Fit configuration screenshots. It loads the Italian drawable set when the default
 * language is Italian and the other set otherwise. Glide loads each image into the ImageView at
 * the same position in the view-id list.
 */
package com.re.mibandmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import com.re.mibandmaps.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class MiFitConfigurationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mi_fit_configuration, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the language is compared, so any Italian region, such as it_CH, picks the Italian
        // set.
        boolean isItalian = Objects.equals(Locale.getDefault().getLanguage(), Locale.ITALIAN.getLanguage());
        int index = 0;
        // The index pairs the n-th ImageView id with the n-th drawable. Both drawable lists have
        // six entries, like the id list, so get(index) stays in range. The list choice depends
        // only on isItalian, so every pass uses the same set.
        for(Integer item : imageViewIds) {
            Glide.with(requireContext()).load((isItalian ? getItalianImageResIds() : getDefaultImageResIds()).get(index)).into((ImageView) view.findViewById(item));
            index++;
        }
    }

    public void clearViews() {
        cachedViews.clear();
    }

    public final ArrayList<Integer> getDefaultImageResIds() {
        return defaultImageResIds;
    }

    public final ArrayList<Integer> getItalianImageResIds() {
        return italianImageResIds;
    }

    /**
     * Order matters: position i here is paired with position i in whichever drawable list is
     * chosen.
     */
    private final ArrayList<Integer> imageViewIds = CollectionsKt.arrayListOf(R.id.mi_fit_configuration_image1, R.id.mi_fit_configuration_image2, R.id.mi_fit_configuration_image3, R.id.mi_fit_configuration_image4, R.id.mi_fit_configuration_image5, R.id.mi_fit_configuration_image6);

    public Map<Integer, View> cachedViews = new LinkedHashMap();
    private final ArrayList<Integer> italianImageResIds = CollectionsKt.arrayListOf(R.drawable.mi_fit_configuration1, R.drawable.mi_fit_configuration2, R.drawable.mi_fit_configuration3, R.drawable.mi_fit_configuration4, R.drawable.mi_fit_configuration5, R.drawable.mi_fit_configuration6);

    private final ArrayList<Integer> defaultImageResIds = CollectionsKt.arrayListOf(R.drawable.mi_fit_configuration_eng1, R.drawable.mi_fit_configuration_eng2, R.drawable.mi_fit_configuration_eng3, R.drawable.mi_fit_configuration_eng4, R.drawable.mi_fit_configuration_eng5, R.drawable.mi_fit_configuration_eng6);

}
