/*
 * Shows a swipeable gallery of pictures with a row of indicator dots that tracks the current page.
 * initViews builds one padded, full-size ImageView page and one dot for every id in
 * ResourceIdLists.pictureIds, storing them in pageViews and dotViews. initListeners then hands
 * those lists to ImagePagerAdapter and DotsPageListener, so initViews must have filled them first.
 * Page selection drives the dots: the selected page's dot gets the selected drawable and every
 * other dot the normal one. With no picture ids, no pages or dots are made.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.ResourceIdLists;

import java.util.ArrayList;
import java.util.List;

public class EducationActivity extends BaseActivity {
    /**
     * Pages are built once up front and reused by the adapter; index i here matches dot i in
     * dotViews.
     */
    private final List<View> pageViews = new ArrayList<>();
    private final List<ImageView> dotViews = new ArrayList<>();
    private LinearLayout videoContainer;
    private ViewPager pager;
    private TextView backView;
    private TextView titleView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_education);
    }

    @Override
    protected void initViews() {
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        videoContainer = (LinearLayout) findViewById(ViewIdResources.view_video);
        pager = (ViewPager) findViewById(ViewIdResources.viewPager);

        LinearLayout dotViewContainerView = (LinearLayout) findViewById(ViewIdResources.ll_dots);
        for (int index = 0; index < ResourceIdLists.pictureIds.length; index++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 10dp is converted to pixels for the current screen density, unlike the dot padding
            // below, which is a raw 15 pixels.
            int padding = (int) DensityUtils.dp2px(context, 10.0F);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(ResourceIdLists.pictureIds[index]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews.add(imageView);
            ImageView dotView = new ImageView(context);
            // Only the first dot starts selected, matching the pager's initial page 0.
            if (index == 0) {
                dotView.setImageResource(DrawableBackgroundResources.dot_select);
            } else {
                dotView.setImageResource(DrawableBackgroundResources.dot_normal);
            }
            dotView.setPadding(15, 0, 0, 0);
            dotViews.add(dotView);
            dotViewContainerView.addView(dotView);
        }
    }

    @Override
    protected void initData() {
        titleView.setText("投资者教育");
        videoContainer.setBackgroundResource(android.R.color.white);
    }

    @Override
    protected void initListeners() {
        pager.setAdapter(new ImagePagerAdapter(pageViews));
        pager.addOnPageChangeListener(new DotsPageListener(dotViews));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    /**
     * Keeps the dots in step with the pager. Only page selection matters; the scroll callbacks do
     * nothing.
     */
    private class DotsPageListener implements ViewPager.OnPageChangeListener {
        private final List<ImageView> dots;

        private DotsPageListener(List<ImageView> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset on each selection, so exactly one dot is selected afterwards. For
            // example, selecting page 2 of 4 marks dot 2 and clears dots 0, 1 and 3.
            for (int index = 0; index < dots.size(); index++) {
                if (index == position) {
                    dots.get(position).setImageResource(DrawableBackgroundResources.dot_select);
                } else {
                    dots.get(index).setImageResource(DrawableBackgroundResources.dot_normal);
                }
            }
        }
    }

    /**
     * Serves the prebuilt views directly. Each page view is its own key object, which is why
     * isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private final List<View> pageViews;

        private ImagePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instance is added back whenever a page is re-created. destroyItem must
            // therefore remove it first, because adding a view that still has a parent throws.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing by position returns the shared view to a parentless state so a later
            // instantiateItem can add it again.
            container.removeView(pageViews.get(position));
        }
    }
}
