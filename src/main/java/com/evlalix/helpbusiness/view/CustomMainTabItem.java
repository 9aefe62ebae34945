/*
 * Builds the main screen's tabs through chained setters followed by build. The context, the tab
 * layout and both lists have to be set before build runs. build inflates main_tab_item once per
 * title and fills it with the icon and the title at the same index, so the icon list needs at
 * least as many entries as the title list.
 */
package com.evlalix.helpbusiness.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlalix.helpbusiness.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Builds the main screen's tabs: one tab per title, each with an icon and a title view.
 */
public class CustomMainTabItem {

    private Context mContext;
    private TabLayout mTabLayout;
    private List<Integer> mIconList;
    private List<Integer> mTitleList;

    /**
     * Starts a builder with every field unset.
     */
    public static CustomMainTabItem create() {
        return new CustomMainTabItem();
    }

    public CustomMainTabItem setContext(Context context) {
        mContext = context;
        return this;
    }

    public CustomMainTabItem setTabLayout(TabLayout tabLayout) {
        mTabLayout = tabLayout;
        return this;
    }

    public CustomMainTabItem setIconList(List<Integer> iconList) {
        mIconList = iconList;
        return this;
    }

    /**
     * Titles are string resource ids, passed to TextView.setText(int).
     */
    public CustomMainTabItem setTitleList(List<Integer> titleList) {
        mTitleList = titleList;
        return this;
    }

    /**
     * Each call appends tabs, so calling it twice on the same TabLayout adds every tab again.
     */
    public void build() {
        for (int i = 0; i < mTitleList.size(); i++) {
            // Inflating with a null parent leaves layout params unset; the tab assigns them when
            // it takes the custom view.
            View view = LayoutInflater.from(mContext).inflate(R.layout.main_tab_item, null);
            ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(mIconList.get(i));
            ((TextView) view.findViewById(R.id.tab_title)).setText(mTitleList.get(i));
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
        }
    }
}
