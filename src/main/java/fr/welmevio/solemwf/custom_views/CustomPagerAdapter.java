package fr.welmevio.solemwf.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * A pager adapter whose pages are fragments and whose tabs may carry an icon beside their title.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {
    protected final Context mContext;
    protected final List<Fragment> mFragments;

    public CustomPagerAdapter(Context context, List<Fragment> fragments) {
        mContext = context;
        mFragments = fragments;
    }

    public abstract Fragment getItem(int position);

    /**
     * The icon shown beside the tab's title, or null.
     */
    public abstract Drawable getPageIcon(int position);

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }
}
