/*
 * Supplies the settings ViewPager with one fragment per tab, built from the class names in PAGES
 * and titled from TITLES. All attach, add and detach calls between pager updates go into one
 * FragmentTransaction, which finishUpdate commits and runs at once. Fragments are tagged by
 * container id and position, so one the manager already holds, for instance after the activity is
 * recreated, is reattached instead of built again. setPrimaryItem keeps only the current tab's
 * menu and user-visible hint switched on.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.ui.fragment.AboutFragment;
import com.drabenix.wearminilauncher.ui.fragment.BehaviorSettingFragment;
import com.drabenix.wearminilauncher.ui.fragment.CustomizationSettingFragment;
import com.drabenix.wearminilauncher.ui.fragment.WatchFaceFragment;

/**
 * The four tabs of the settings screen: Behavior, Customization, Watch face (index 2) and About.
 * Pages are framework fragments, kept attached in the FragmentManager under their position tag.
 */
public class SettingPagerAdapter extends PagerAdapter {

    /**
     * Parallel to PAGES: both arrays must keep the same length and order, since getCount counts
     * only this one.
     */
    private static final int[] TITLES = {R.string.behavior_pref, R.string.custom_pref,
            R.string.watch_face_pref, R.string.about};

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public SettingPagerAdapter(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    private static final String[] PAGES = {BehaviorSettingFragment.class.getName(),
            CustomizationSettingFragment.class.getName(),
            WatchFaceFragment.class.getName(),
            AboutFragment.class.getName()};

    /**
     * Pages are made from their class names.
     */
    private Fragment getItem(int position) {
        try {
            // A class that cannot be instantiated leaves an empty Fragment in its tab rather than
            // stopping the screen.
            return Fragment.instantiate(mContext, PAGES[position]);
        } catch (Fragment.InstantiationException e) {
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Position 2 in a container whose id is 7 gives the tag setting_page:7:2.
        String tag = "setting_page:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // Pages built or reattached off screen start hidden from the menu and the user;
        // setPrimaryItem switches on the current one.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach keeps the fragment and its state in the manager, so instantiateItem can find it
        // again by tag.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Running pending transactions right away gives the fragments their views before the
            // pager matches pages through isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
