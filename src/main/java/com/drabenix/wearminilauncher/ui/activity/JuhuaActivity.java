/*
 * Lays out all apps as circular icons in fixed slots, with pixel offsets around horizontal centres
 * 75, 160 and 245. With "flag" 1, the default, every app goes into one scrolling FrameLayout in
 * blocks of six. Any other flag hides the scroll view and shows a GridViewPager with one row per
 * page of seven apps. Each icon is loaded by Picasso into a Target, which also tints the circle
 * from the bitmap's dark vibrant Palette swatch.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class JuhuaActivity extends Activity {
    /**
     * Circle radius in dp; it also sets each item's circle size and is subtracted from every
     * slot's top margin.
     */
    private static final int radius = 18;
    private FrameLayout container;
    private List<AppEntity> appList;
    private int dp10;
    private int dp32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juhua);

        SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Whether tasks are included comes from "enable_tasks". The fallback is cast to Boolean,
        // so the DEFAULT_VALUE entry must be a Boolean.
        appList = AppEntity.listAllWithIcons(
                this, sharedPreferences.getBoolean(
                        "enable_tasks",
                        (Boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("enable_tasks")
                ),
                false
        );

        dp10 = Utils.dipToPixel(this, 10);
        dp32 = Utils.dipToPixel(this, 32);
        int flag = getIntent().getIntExtra("flag", 1);
        if (flag == 1) {
            final GridViewPager viewPager = (GridViewPager) findViewById(R.id.viewPager);
            viewPager.setVisibility(View.GONE);
            container = (FrameLayout) findViewById(R.id.container);
            addToList();
        } else {
            final GridViewPager viewPager = (GridViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(new AppPagerAdapter(getFragmentManager()));
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            container = (FrameLayout) findViewById(R.id.container);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds every app to the shared container. Slot i % 6 gives the position inside a block and
     * block i / 6 moves it down by 205 pixels.
     */
    private void addToList() {
        int size = appList.size();
        for (int i = 0; i < size; i++) {
            // 读取app列表
            final AppEntity one = appList.get(i);
            // 新建对象
            LayoutInflater flater = LayoutInflater.from(this);
            View view = flater.inflate(R.layout.app_item_round, container, false);
            // 布置app标签
            final CircledImageView imageView = (CircledImageView) view.findViewById(R.id.image);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(one.getName());
            // 计算位置
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // measure(0, 0) measures with both specs unspecified, giving the item's natural width
            // so the left margin can centre it on the slot's x.
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            // Example: i = 7 is slot 1 of block 1, so left = 75 - width/2 and top = 106 + 205 -
            // dipToPixel(18). At density 1.5 that is 311 - 27.5 = 283.5, cast to 283.
            switch (i % 6) {
                case 0:
                    params.setMargins((int) (160 - width / 2f), (int) (58 + 205 * (i / 6) - dipToPixel(this, radius)), 0, 0);
                    break;
                case 1:
                    params.setMargins((int) (75 - width / 2f), (int) (106 + 205 * (i / 6) - dipToPixel(this, radius)), 0, 0);
                    break;
                case 2:
                    params.setMargins((int) (245 - width / 2f), (int) (106 + 205 * (i / 6) - dipToPixel(this, radius)), 0, 0);
                    break;
                case 3:
                    params.setMargins((int) (160 - width / 2f), (int) (160 + 205 * (i / 6) - dipToPixel(this, radius)), 0, 0);
                    break;
                case 4:
                    params.setMargins((int) (75 - width / 2f), (int) (205 + 205 * (i / 6) - dipToPixel(this, radius)), 0, 0);
                    break;
                case 5:
                    params.setMargins((int) (245 - width / 2f), (int) (205 + 205 * (i / 6) - dipToPixel(this, radius)), 0, 0);
                    break;
            }

            container.addView(view, params);

            // 加载图标

            Target target = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {// 用Palette取标签颜色和描边颜色
                    imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    // getDarkVibrantSwatch can return null, for instance when no colour fits that
                    // profile. The circle then keeps its inflated colours but still gets the
                    // radius.
                    Palette.Swatch swatch = Palette.from(bitmap).generate().getDarkVibrantSwatch();
                    // The radius here comes from Utils.dipToPixel, not the float dipToPixel below
                    // that the margins use.
                    imageView.setCircleRadius(Utils.dipToPixel(JuhuaActivity.this, radius));
                    if (swatch != null) {
                        imageView.setCircleColor(swatch.getRgb());
                        imageView.setCircleBorderColor(swatch.getRgb());
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

            };
            // Picasso holds its target weakly; the view's tag keeps it alive until the icon loads.
            imageView.setTag(target);
            Picasso.with(this).load(one.getIconUri()).into(target);

        }

    }

    /**
     * Returns dip * density + 0.5 as a float, for example 18 dp at density 2 gives 36.5; callers
     * cast to int only after subtracting.
     */
    public static float dipToPixel(Context context, float dip) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dip * displayMetrics.density + 0.5f;
    }

    /**
     * Page of up to seven apps taken from the shared list. Each page is its own view, so slots
     * need no vertical block offset.
     */
    public static class AppPageFragment extends Fragment {
        private List<AppEntity> list;
        private int pageIndex;

        /**
         * Must be called before the view is created, since onCreateView reads both fields. The page
         * index is also kept in the arguments, so a fragment the system recreates finds its page
         * and takes the activity's list.
         */
        public AppPageFragment setParams(int i, List<AppEntity> list) {
            this.pageIndex = i;
            this.list = list;
            Bundle args = new Bundle();
            args.putInt("pageIndex", i);
            setArguments(args);
            return this;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.fragment_app_list_round, container, false);
            // A null list means the fragment was built without setParams; the hosting activity
            // must then be a JuhuaActivity.
            if (list == null) {
                pageIndex = getArguments().getInt("pageIndex");
                list = ((JuhuaActivity) getActivity()).appList;
            }
            int size = list.size();
            // Covers indices pageIndex*7 through pageIndex*7+6, capped at the list size. For
            // example, page 2 of 17 apps shows indices 14 to 16.
            for (int i = pageIndex * 7; i < size && i < pageIndex * 7 + 7; i++) {
                // 读取app列表
                final AppEntity one = list.get(i);
                // 新建对象
                View view = inflater.inflate(R.layout.app_item_round, null);
                // 布置app标签
                final CircledImageView imageView = (CircledImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setText(one.getName());
                // 计算位置
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.measure(0, 0);
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();

                // Pages start at multiples of seven, so i % 7 is the position within the page.
                // Slots 0 to 5 match addToList, and slot 6 adds a bottom centre at 253.
                switch (i % 7) {
                    case 0:
                        params.setMargins((int) (160 - width / 2f), (int) (58 - dipToPixel(getActivity(), radius)), 0, 0);
                        break;
                    case 1:
                        params.setMargins((int) (75 - width / 2f), (int) (106 - dipToPixel(getActivity(), radius)), 0, 0);
                        break;
                    case 2:
                        params.setMargins((int) (245 - width / 2f), (int) (106 - dipToPixel(getActivity(), radius)), 0, 0);
                        break;
                    case 3:
                        params.setMargins((int) (160 - width / 2f), (int) (160 - dipToPixel(getActivity(), radius)), 0, 0);
                        break;
                    case 4:
                        params.setMargins((int) (75 - width / 2f), (int) (205 - dipToPixel(getActivity(), radius)), 0, 0);
                        break;
                    case 5:
                        params.setMargins((int) (245 - width / 2f), (int) (205 - dipToPixel(getActivity(), radius)), 0, 0);
                        break;
                    case 6:
                        params.setMargins((int) (160 - width / 2f), (int) (253 - dipToPixel(getActivity(), radius)), 0, 0);
                        break;
                }

                parent.addView(view, params);

                // 加载图标

                Target target = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {// 用Palette取标签颜色和描边颜色
                        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        Palette.Swatch swatch = Palette.from(bitmap).generate().getDarkVibrantSwatch();
                        imageView.setCircleRadius(Utils.dipToPixel(getActivity(), radius));
                        if (swatch != null) {
                            imageView.setCircleColor(swatch.getRgb());
                            imageView.setCircleBorderColor(swatch.getRgb());
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                };
                // Same strong reference through the tag as in addToList, keeping the Target alive
                // for Picasso.
                imageView.setTag(target);
                Picasso.with(getActivity()).load(one.getIconUri()).into(target);

            }
            return parent;
        }
    }

    private class AppPagerAdapter extends FragmentGridPagerAdapter {
        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getFragment(int row, int column) {
            // The row number serves as the page index, and every call builds a new fragment over
            // the activity's full list.
            return new AppPageFragment().setParams(row, appList);
        }

        @Override
        public int getRowCount() {
            // Ceiling of size / 7: 14 apps give 2 rows, 15 give 3, and 0 give none.
            return appList.size() / 7 + (appList.size() % 7 > 0 ? 1 : 0);
        }

        @Override
        public int getColumnCount(int i) {
            return 1;
        }
    }
}
