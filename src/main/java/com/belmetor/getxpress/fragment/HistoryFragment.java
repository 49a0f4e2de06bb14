/*
 * Builds the history screen: a ViewPager fed by ProcessPagerAdapter, with tabs linked to it. Each
 * tab gets the adapter's custom view and is repainted as the selection changes.
 */
package com.belmetor.getxpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.adapter.ProcessPagerAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Shipment history: one tab a status, each a ShipmentFragment; the selected tab is drawn in the
 * primary colour and the others in white.
 */
public class HistoryFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    private TabLayout mTabLayout;
    private ProcessPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        mTabLayout = view.findViewById(R.id.tab_layout);

        mAdapter = new ProcessPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // setupWithViewPager creates one tab for each page, so getTabAt below finds a tab for
        // every index up to getCount.
        mTabLayout.setupWithViewPager(viewPager);

        // Every tab is first painted with the unselected colour pair; the selected one is
        // repainted right after the loop, since the selection listener is added only afterwards.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(mAdapter.getTabView(i));
            mAdapter.tabLayoutStyle(mTabLayout, i, R.color.white, R.color.colorPrimary);
        }
        mAdapter.tabLayoutStyle(mTabLayout, mTabLayout.getSelectedTabPosition(), R.color.colorPrimary, R.color.white);
        mTabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the tab that changed is repainted; the tab losing the selection is handled through
        // onTabUnselected.
        mAdapter.tabLayoutStyle(mTabLayout, tab.getPosition(), R.color.colorPrimary, R.color.white);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        mAdapter.tabLayoutStyle(mTabLayout, tab.getPosition(), R.color.white, R.color.colorPrimary);
    }

    /**
     * Reselecting keeps the selected colours, so there is nothing to repaint.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
