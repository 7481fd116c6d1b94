/*
 * Builds one tab per adapter page when setViewPager runs, titled from getPageTitle, with the
 * adapter's icon when the adapter is a CustomPagerAdapter. Clicking a tab selects its page. The
 * strip's dispatchDraw paints the underline under the child whose index is the pager's current
 * item, and a page change listener invalidates the strip so the underline follows.
 * setCustomTabView has to come before setViewPager, which inflates each tab with that layout.
 */
package fr.welmevio.solemwf.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs over a ViewPager, one per page with its title, the current one underlined in
 * the colorizer's colour. Its child 0 is the LinearLayout of the tab views.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final LinearLayout mTabStrip;
    private final Paint mIndicatorPaint = new Paint();
    private int mTabViewLayoutId;
    private boolean mDistributeEvenly;
    private TabColorizer mTabColorizer;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fills the viewport so the strip is at least as wide as this view, which gives evenly
        // distributed tabs a width to share.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // The bar is drawn after the children so it sits over them. It is skipped when
                // there is no pager yet or when the current page has no tab, such as a pager with
                // more pages than tabs built.
                if ((mViewPager == null) || (mViewPager.getCurrentItem() >= getChildCount())) return;
                View selected = getChildAt(mViewPager.getCurrentItem());
                // Without a colorizer the bar takes one fixed opaque colour.
                mIndicatorPaint.setColor((mTabColorizer != null) ? mTabColorizer.getIndicatorColor(mViewPager.getCurrentItem()) : 0xFF33B5E5);
                // This is 3 dp in pixels: on a density 2 screen the bar is 6 pixels tall, along
                // the bottom edge between the selected tab's left and right.
                float thickness = 3 * getResources().getDisplayMetrics().density;
                canvas.drawRect(selected.getLeft(), getHeight() - thickness, selected.getRight(), getHeight(), mIndicatorPaint);
            }
        };
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout of a tab: a TextView, or a layout whose first TextView shows the title.
     */
    public void setCustomTabView(int layoutResId) {
        mTabViewLayoutId = layoutResId;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing the strip first lets a later call rebuild the tabs without doubling them.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabStrip.invalidate();
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // Tabs come from the adapter's count at this call; pages added later get no tab until
        // setViewPager runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            // The tab is inflated with the strip as parent but not attached, so its layout params
            // are LinearLayout ones, which the even distribution below casts and changes.
            View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView title = (tab instanceof TextView) ? (TextView) tab : findTextView(tab);
            title.setText(adapter.getPageTitle(i));
            Drawable icon = (adapter instanceof CustomPagerAdapter) ? ((CustomPagerAdapter) adapter).getPageIcon(i) : null;
            title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                // Width 0 with weight 1 on every tab splits the strip's width equally among them.
                params.width = 0;
                params.weight = 1;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
    }

    /**
     * Searches depth first with children in order, so the first TextView met is the title; returns
     * null when the tab holds none.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
