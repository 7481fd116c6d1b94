/*
 * A list adapter that always shows exactly one row, the demo entry, whatever items the adapter
 * holds. getCount is fixed at 1, and getView fills the shared row layout with the demo title in
 * green. It hides that layout's alert icon, product image and info line.
 */
package fr.welmevio.solemwf.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import fr.welmevio.solemwf.R;

/**
 * The one row that offers a demo product.
 */
public class DemoListAdapter extends ArrayAdapter<String> {
    private final int mLayout;

    public DemoListAdapter(Context context, int layout) {
        super(context, layout);
        mLayout = layout;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused when given. The three views are hidden on every call, so a
        // reused row never shows them again.
        View view = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        view.findViewById(R.id.alertImageView).setVisibility(View.GONE);
        view.findViewById(R.id.productImageView).setVisibility(View.GONE);
        view.findViewById(R.id.infoTextView).setVisibility(View.GONE);
        TextView title = view.findViewById(R.id.titleTextView);
        title.setText(R.string.demo);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.welmevio_green));
        return view;
    }
}
