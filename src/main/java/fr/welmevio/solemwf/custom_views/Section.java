package fr.welmevio.solemwf.custom_views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A run of rows of one item layout in a HomeGridAdapter; a hidden section takes no rows.
 */
public abstract class Section {
    private final int mItemLayout;
    private boolean mVisible = true;

    public Section(int itemLayout) {
        mItemLayout = itemLayout;
    }

    public int getItemLayout() {
        return mItemLayout;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public int getItemViewTypeForPosition(int position) {
        return 0;
    }
}
