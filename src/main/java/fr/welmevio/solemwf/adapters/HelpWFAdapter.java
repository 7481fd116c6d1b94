/*
 * Shows the products of a shared nearby list whose manufacturer type belongs to the chosen
 * category. While setShowSearch(true) holds, one extra "searching" row with a progress bar follows
 * them. The filtered copy is rebuilt at construction and on every notifyDataSetChanged, so changes
 * to the nearby list appear only after that call. Tapping a product row passes the product to the
 * activity's handleListClick; the searching row takes no clicks.
 */
package fr.welmevio.solemwf.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.activities.HelpWFActivity;
import fr.welmevio.solemwf.data_model.products.Product;

import java.util.ArrayList;

/**
 * The nearby WiFi products of one category, then a searching row while the search runs; a
 * product's row hands it to the activity.
 */
public class HelpWFAdapter extends BaseAdapter {
    private final HelpWFActivity mActivity;
    private final int mLayout;
    /**
     * filter reads this list under a lock on the list object itself, which guards only against
     * writers that lock the same object.
     */
    private final ArrayList<Product> mNearbyList;
    private final Product.ProductCategory mCategory;
    /**
     * The products of mNearbyList that pass the category filter, kept in the list's order.
     */
    private final ArrayList<Product> mShown = new ArrayList<>();
    private boolean mShowSearch;

    public HelpWFAdapter(HelpWFActivity activity, int layout, ArrayList<Product> nearbyList, Product.ProductCategory category) {
        mActivity = activity;
        mLayout = layout;
        mNearbyList = nearbyList;
        mCategory = category;
        filter();
    }

    public void setShowSearch(boolean showSearch) {
        // Nothing is refreshed here. The searching row appears or goes when the list next asks
        // getCount, for instance after notifyDataSetChanged.
        mShowSearch = showSearch;
    }

    private void filter() {
        // Cleared first so that filtering again does not add each product twice.
        mShown.clear();
        synchronized (mNearbyList) {
            for (Product product : mNearbyList) {
                if (mCategory.getTypes().contains(product.manufacturerData.getType())) {
                    mShown.add(product);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Filtering comes before the base call so the list reads counts and items that match the
        // new data.
        filter();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 3 matching products with the search shown give 4 rows, and position 3 is
        // the searching row.
        return mShown.size() + (mShowSearch ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Positions past the products give null, which getView takes as the searching row.
        return (position < mShown.size()) ? mShown.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = (convertView != null) ? convertView : LayoutInflater.from(mActivity).inflate(mLayout, parent, false);
        TextView title = view.findViewById(R.id.titleTextView);
        TextView info = view.findViewById(R.id.infoTextView);
        ImageView photo = view.findViewById(R.id.productImageView);
        final Product product = (Product) getItem(position);
        // Both visibilities are set on every call because recycled rows move between the two
        // kinds.
        view.findViewById(R.id.searchProgressBar).setVisibility(product == null ? View.VISIBLE : View.GONE);
        photo.setVisibility(product == null ? View.GONE : View.VISIBLE);
        if (product == null) {
            title.setText(R.string.searching);
            info.setText("");
            // Clears a listener that a recycled product row may still carry.
            view.setOnClickListener(null);
        } else {
            photo.setImageDrawable(product.getPhoto(false));
            title.setText(product.generalData.getName());
            info.setText(product.manufacturerData.getSN() + " - " + product.communicationData.getIPAddress());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.handleListClick(product);
                }
            });
        }
        return view;
    }
}
