/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. As the pager's page-change
 * listener, it passes position and scroll fraction to a PlayTabStrip child, which draws the
 * indicator, and scrolls itself so the current tab stays in view. populateTabs, run from
 * setViewPager, inflates one tab per adapter page, labels it from the titles list, and makes a tap
 * switch the pager to that page. onPageScrollStateChanged records the pager's scroll state, and
 * onPageSelected uses it to choose between moving the indicator and only recoloring the labels.
 */
package com.talsabex.camera.community.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.talsabex.camera.filterstore.utils.ScreenUtils;
import com.ygy.mini.two.photo.R;

import java.util.List;

/**
 * Horizontally scrolling tab row kept in step with a ViewPager. Call setTitles before
 * setViewPager, because only setViewPager builds the tabs.
 */
public class PlayTabContainer extends HorizontalScrollView
        implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private PlayTabStrip tabStrip;
    private Context context;
    /**
     * Fixed tab width in pixels from a dimension resource, used only when the adapter has more
     * than three pages.
     */
    private int tabWidth;
    /**
     * Starts as SETTLING, so an onPageSelected that arrives before any state change only recolors
     * the labels.
     */
    private int scrollState = ViewPager.SCROLL_STATE_SETTLING;
    private List<String> titles;
    /**
     * Last horizontal scroll applied, kept so scrollToChild skips a scrollTo when the target has
     * not moved.
     */
    private int scrollPosition;

    public PlayTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        tabWidth = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.d_);
        init();
        setClipChildren(false);
        setHorizontalScrollBarEnabled(false);
    }

    public PlayTabContainer(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // tabStrip is assigned only here, so the view must be inflated from a layout that contains
        // the strip before any setter or page callback uses it.
        tabStrip = (PlayTabStrip) findViewById(R.id.pj);
    }

    private void init() {
    }

    /**
     * Scrolls so the tab at position, shifted by offset pixels, sits one tab width from the left
     * edge, keeping the tab before it visible.
     */
    private void scrollToChild(int position, int offset) {
        final int tabCount = tabStrip.getChildCount();
        if (tabCount == 0 || position < 0 || position > tabCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            // Example: a tab at left 300 and width 150 with offset 0 gives 300, and the
            // subtraction below brings it to 150.
            int scrollX = selectedChild.getLeft() + offset;

            // The first tab with no drag offset is not shifted back, so the row can rest at its
            // start.
            if (position > 0 || offset > 0) {
                scrollX -= selectedChild.getWidth();
            }

            if (scrollX != scrollPosition) {
                scrollPosition = scrollX;
                scrollTo(scrollX, 0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int tabCount = tabStrip.getChildCount();
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);

        View selectedTitle = tabStrip.getChildAt(position);
        // Converts the pager's fraction into pixels of this tab: a fraction of 0.4 on a 200 px tab
        // gives 80 px.
        int extraOffset = (selectedTitle != null)
                ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        scrollToChild(position, extraOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // IDLE moves the indicator and scrolls, SETTLING only recolors the labels, and DRAGGING
        // changes nothing.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.onPageSelected(position);
            scrollToChild(position, 0);
        } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            tabStrip.updateTextViewState(position);
        }
    }

    public void setSelectedIndicatorColor(int color) {
        tabStrip.setSelectedIndicatorColor(color);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        populateTabs();
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    private void populateTabs() {
        // Builds nothing until both the pager and the titles are set; repeated calls clear the old
        // tabs first, so tabs are not duplicated.
        if (viewPager == null || titles == null) return;
        tabStrip.removeAllViews();
        final PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // titles.get(i) below needs at least as many titles as the adapter has pages.
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CustomizedRobotoRegularTextView tabView = (CustomizedRobotoRegularTextView) layoutInflater.inflate(
                    R.layout.ca, tabStrip, false);
            FrameLayout.LayoutParams lp;
            // Up to three pages share the screen width equally, for example 1080 px / 3 = 360 px
            // each; with more pages each tab gets the fixed tabWidth and the row scrolls.
            if (count <= 3) {
                lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / count,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                lp = new FrameLayout.LayoutParams(tabWidth,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
            tabView.setGravity(Gravity.CENTER);
            tabView.setLayoutParams(lp);
            tabView.setText(titles.get(i));

            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            OnClickListener tabClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            };
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
