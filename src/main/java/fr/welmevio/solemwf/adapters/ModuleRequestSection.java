/*
 * A home grid section with one row per product in the given list; each row shows the product's
 * name in the toro_home_griditem layout. The list is kept as given, not copied, so every count and
 * bind reads its current size and contents.
 */
package fr.welmevio.solemwf.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.custom_views.Section;
import fr.welmevio.solemwf.data_model.products.Product;

import java.util.ArrayList;

/**
 * A section of the home listing products that ask to be added, across the whole width.
 */
public class ModuleRequestSection extends Section {
    private final ArrayList<Product> mRequests;

    public ModuleRequestSection(ArrayList<Product> requests) {
        super(R.layout.toro_home_griditem);
        mRequests = requests;
    }

    @Override
    public int getContentItemsTotal() {
        // An empty list gives zero rows, so the section takes no space in the grid.
        return mRequests.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view, int viewType) {
        // A plain holder with no cached views: binding looks up the title view each time.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.titleTextView)).setText(mRequests.get(position).generalData.getName());
    }
}
