/*
 * Shows one TextView tab per page title of a ViewPager's adapter, in a horizontally scrolling
 * strip, and keeps the marked tab in step with the pager. Tapping a tab sets the pager's page, and
 * a page listener marks the selected tab. mark is the only place that applies colours, typeface
 * and padding, so every setter calls it to repaint the tabs already built. The adapter is read
 * only in updateTabStrip, so the tabs follow adapter changes only after that method runs.
 */
package com.zalsatix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** A row of page titles over a ViewPager: a tap selects the page; the selected tab is bold on the indicator colour. */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout strip;
    private ViewPager pager;
    /**
     * Colours are picked by tab index, not by order of selection. With two colours, tab 3 gets
     * colours[1] when it is selected.
     */
    private int[] indicatorColors = {0xFF33B5E5};
    private int background = Color.BLACK;
    private int font = Color.WHITE;
    private Typeface typeface;
    private int padH = 10;
    private int padV = 7;
    private int selected;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
        // Tabs are built at once for the pager's current page. With no adapter yet, the strip
        // stays empty.
        updateTabStrip(pager.getCurrentItem());
    }

    public void setSelectedIndicatorColors(int... colors) {
        // An empty argument keeps the current colours, so the modulo in mark never divides by
        // zero.
        if (colors.length > 0) indicatorColors = colors;
        mark(selected);
    }

    /** Colours, typeface and the tabs' horizontal and vertical padding in dp. */
    public void setParameters(int bgColor, int fontColor, Typeface tf, int paddingH, int paddingV) {
        background = bgColor;
        font = fontColor;
        typeface = tf;
        padH = paddingH;
        padV = paddingV;
        setBackgroundColor(bgColor);
        mark(selected);
    }

    /** Called before the adapter's pages change; updateTabStrip rebuilds the tabs after. */
    public void prepareTabStripUpdate() {
        // selected keeps its value. mark has no tabs to paint until updateTabStrip runs.
        strip.removeAllViews();
    }

    /** One tab per page title; page selected is marked and shown. */
    public void updateTabStrip(int selected) {
        strip.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        // With no pager or adapter the method returns before mark, so the stored selection is left
        // unchanged.
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // An out-of-range index such as -1, or one equal to the count, leaves the pager's page
        // alone. mark then marks no tab but still stores the index.
        if (selected >= 0 && selected < adapter.getCount() && pager.getCurrentItem() != selected) {
            // There is no animation here, and the page listener calls mark as well.
            pager.setCurrentItem(selected, false);
        }
        mark(selected);
    }

    private void mark(int position) {
        selected = position;
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean on = i == position;
            tab.setSelected(on);
            tab.setTextColor(font);
            tab.setTypeface(typeface, on ? Typeface.BOLD : Typeface.NORMAL);
            // Padding is in dp: padH 10 on a density-2 screen gives 20 px on each side.
            tab.setPadding((int) (padH * dp), (int) (padV * dp), (int) (padH * dp), (int) (padV * dp));
            tab.setBackgroundColor(on ? indicatorColors[i % indicatorColors.length] : background);
        }
        View tab = strip.getChildAt(position);
        // Scrolls so the marked tab's left edge lines up with the view's left, as far as the
        // scroll range allows.
        if (tab != null) smoothScrollTo(tab.getLeft(), 0);
    }
}
