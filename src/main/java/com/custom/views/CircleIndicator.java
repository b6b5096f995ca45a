/*
 * Draws one white circle per ViewPager page in a centred horizontal row and makes the current
 * page's circle opaque. setViewPager builds the dots from the adapter's count and subscribes a
 * page listener. That listener dims the dot stored in mLastPosition and brightens the newly
 * selected one. The dots are built only in setViewPager, so a later change in the page count shows
 * up only after setViewPager is called again.
 */
package com.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/*
 * Row of page dots under a ViewPager: one dot per page, the dot of the current page opaque.
 */
public class CircleIndicator extends LinearLayout {

    private static final int DOT_SIZE_DP = 5;
    private static final int DOT_MARGIN_DP = 5;
    private static final float UNSELECTED_ALPHA = 0.5f;

    private ViewPager mViewPager;
    /**
     * -1 means no dot is selected yet, and onPageSelected then skips the dimming step.
     */
    private int mLastPosition = -1;

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaching from the old pager first stops it from changing this row after the switch.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            // Reset before the dots are rebuilt, so an index from the previous pager is never
            // dimmed.
            mLastPosition = -1;
            createIndicators();
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            // Called by hand so the current page's dot is opaque at once, without waiting for a
            // swipe.
            mPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
        } else {
            removeAllViews();
        }
    }

    private void createIndicators() {
        removeAllViews();
        int count = mViewPager.getAdapter().getCount();
        int size = dpToPx(DOT_SIZE_DP);
        int margin = dpToPx(DOT_MARGIN_DP);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            dot.setBackgroundDrawable(circle);
            dot.setAlpha(UNSELECTED_ALPHA);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(dot, params);
        }
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Both bounds checks keep a position that has no matching dot, such as one left over
            // from a pager with more pages, from reaching getChildAt.
            if (mLastPosition >= 0 && mLastPosition < getChildCount()) {
                getChildAt(mLastPosition).setAlpha(UNSELECTED_ALPHA);
            }
            if (position >= 0 && position < getChildCount()) {
                getChildAt(position).setAlpha(1f);
            }
            mLastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 5 dp at density
        // 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
