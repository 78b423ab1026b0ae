/*
 * Stand-in for android.support.wearable.view.FragmentGridPagerAdapter (Android Wear support
 * library). This is a small replacement written for this project, not the real library.
 *
 * A GridPagerAdapter whose pages are framework fragments (android.app.Fragment). Each shown page
 * is added to the pager (the pager's id is the fragment container id) and removed again when the
 * pager moves away from it. Transactions are executed at once, allowing state loss.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {

    private final FragmentManager mFragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    @Override
    public Object instantiateItem(ViewGroup container, int row, int column) {
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        Fragment fragment = getFragment(row, column);
        mFragmentManager.beginTransaction()
                .add(container.getId(), fragment, "grid:" + container.getId() + ":" + row + ":" + column)
                .commitAllowingStateLoss();
        // Executes the transaction at once inside instantiateItem; the library adapter commits its
        // pending transaction in finishUpdate.
        mFragmentManager.executePendingTransactions();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object) {
        mFragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof Fragment && ((Fragment) object).getView() == view;
    }
}
