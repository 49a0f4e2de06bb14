/*
 * Supplies a ViewPager with five shipment-status pages, driven by the titles array. Each page is a
 * new ShipmentFragment whose arguments carry a "status" string chosen by position. The array
 * length gives the page count and the array entries give the tab labels. getTabView inflates a
 * custom tab view showing a title, and tabLayoutStyle later recolors that view's card and text, so
 * a tab must have had its custom view set (for example from getTabView) before it is styled.
 */
package com.belmetor.getxpress.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belmetor.getxpress.R;
import com.belmetor.getxpress.fragment.ShipmentFragment;
import com.google.android.material.tabs.TabLayout;

public class ProcessPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;

    /**
     * Order matters: index i here must match the status string getItem sends for position i, and
     * the length of five is what getCount reports.
     */
    private final String[] titles = {
            "Created",
            "Picked Up",
            "On Delivery",
            "Completed",
            "Canceled"
    };

    public ProcessPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment and bundle are built on every call, so each page's fragment only knows
        // its status through the "status" argument; positions 0 to 3 map to explicit branches, and
        // every other position, including out-of-range ones, falls to "Canceled".
        Fragment fragment = new ShipmentFragment();
        Bundle bundle = new Bundle();
        // transfer the status
        if (position == 0) {
            bundle.putString("status", "Created");
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 1) {
            bundle.putString("status", "Picked Up");
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 2) {
            bundle.putString("status", "On Delivery");
            fragment.setArguments(bundle);
            return fragment;
        } else if (position == 3) {
            bundle.putString("status", "Completed");
            fragment.setArguments(bundle);
            return fragment;
        } else {
            bundle.putString("status", "Canceled");
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public View getTabView(int position) {
        // Inflated with a null parent, so the layout root's own layout params are not applied;
        // TabLayout sizes the view itself once it is set as a tab's custom view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_process_list, null);

        TextView mTextViewProcess = view.findViewById(R.id.tv_process);

        mTextViewProcess.setText(titles[position]);

        return view;
    }

    /**
     * bg and color are color resource ids, not color values, because both are resolved through
     * getColor; position must name an existing tab whose custom view is already set, otherwise an
     * AssertionError is thrown.
     */
    public void tabLayoutStyle(@NonNull TabLayout tabLayout, int position, int bg, int color) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);

        if (tab == null) {
            throw new AssertionError();
        }

        View view = tab.getCustomView();
        if (view == null) {
            throw new AssertionError();
        }

        CardView mCardProcess = view.findViewById(R.id.cv_process);
        mCardProcess.setCardBackgroundColor(mContext.getResources().getColor(bg));

        TextView mTextViewProcess = view.findViewById(R.id.tv_process);
        mTextViewProcess.setTextColor(mContext.getResources().getColor(color));
    }
}
