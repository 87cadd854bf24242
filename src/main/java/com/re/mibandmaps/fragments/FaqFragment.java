/*
 * Shows a static FAQ as a divided vertical list. onViewCreated sets a LinearLayoutManager, adds a
 * divider in that manager's orientation, and hands the question and answer string arrays from
 * resources to a FaqListAdapter. Nothing is observed or saved.
 */
package com.re.mibandmaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.re.mibandmaps.adapters.FaqListAdapter;
import app.navigation.ViewIds;
import com.re.mibandmaps.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FaqFragment extends Fragment {
    /**
     * Caches views by id for findCachedView; cleared in onDestroyView so a recreated view is
     * looked up afresh.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_faq, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view, or finds it under getView() and caches it. It yields null before
     * the view exists or when the id is absent, without caching the miss.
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        ((RecyclerView) findCachedView(ViewIds.faq_list)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) findCachedView(ViewIds.faq_list)).addItemDecoration(new DividerItemDecoration(((RecyclerView) findCachedView(ViewIds.faq_list)).getContext(), linearLayoutManager.getOrientation()));
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.faq_list);
        Context context = requireContext();
        // Both arrays come from resources and go to the adapter as they are; their lengths are not
        // compared here.
        String[] questions = getResources().getStringArray(R.array.questions);
        String[] answers = getResources().getStringArray(R.array.answers);
        recyclerView.setAdapter(new FaqListAdapter(context, questions, answers));
    }
}
