/*
 * Flattens an ordered set of sections into one RecyclerView list. Each visible section adds
 * getContentItemsTotal rows, one section after another in insertion order. A list position is
 * mapped to its section and to its offset inside that section by subtracting the sizes of the
 * earlier visible sections. View types pack the section's index with the section's own type, so
 * onCreateViewHolder can find the section again. Sections come only through addSection; the
 * constructor keeps none of its arguments.
 */
package fr.welmevio.solemwf.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.welmevio.solemwf.custom_views.Section;
import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.fragments.ProductFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The home grid: the rows of its sections, in the order they were added; a hidden section takes
 * no rows. Subclasses sort the fragment's products into the sections.
 */
public class HomeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** A view type holds its section's index and the section's own view type. */
    private static final int TYPES_PER_SECTION = 100;

    /**
     * Keyed by tag; putting an existing tag replaces that section but keeps its first place in the
     * order.
     */
    private final LinkedHashMap<String, Section> mSections = new LinkedHashMap<>();

    public HomeGridAdapter(ProductFragment context, ArrayList<Product> products, RecyclerView recyclerView) {
    }

    public void addSection(String tag, Section section) {
        mSections.put(tag, section);
    }

    public Section getSection(String tag) {
        return mSections.get(tag);
    }

    /**
     * The visible section that holds the row, or null past the last row.
     */
    public Section getSectionForPosition(int position) {
        // Take sections A with 3 rows, B hidden, and C with 2 rows. Position 4 passes A (4 - 3 =
        // 1), skips B, and falls in C at offset 1.
        for (Section section : mSections.values()) {
            if (!section.isVisible()) continue;
            if (position < section.getContentItemsTotal()) return section;
            position -= section.getContentItemsTotal();
        }
        return null;
    }

    /**
     * Makes the same walk as getSectionForPosition but returns the remaining offset; a position
     * past the last row gives -1.
     */
    private int getPositionInSection(int position) {
        for (Section section : mSections.values()) {
            if (!section.isVisible()) continue;
            if (position < section.getContentItemsTotal()) return position;
            position -= section.getContentItemsTotal();
        }
        return -1;
    }

    public int getSectionItemViewType(int position) {
        // A position past the last row throws NullPointerException, since the section lookup then
        // returns null.
        return getSectionForPosition(position).getItemViewTypeForPosition(getPositionInSection(position));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : mSections.values()) {
            if (section.isVisible()) count += section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The index counts all sections, hidden ones included, so a section keeps its types when
        // others are hidden or shown. The third section with its own type 2 gives 202. This
        // packing holds only while each section's own types stay below 100.
        int index = new ArrayList<>(mSections.values()).indexOf(getSectionForPosition(position));
        return index * TYPES_PER_SECTION + getSectionItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unpacks the type: 202 / 100 = 2 picks the third section, and 202 % 100 = 2 is its own
        // type.
        Section section = new ArrayList<>(mSections.values()).get(viewType / TYPES_PER_SECTION);
        View view = LayoutInflater.from(parent.getContext()).inflate(section.getItemLayout(), parent, false);
        return section.getItemViewHolder(view, viewType % TYPES_PER_SECTION);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The section binds the holder using the offset inside itself, not the list position.
        getSectionForPosition(position).onBindItemViewHolder(holder, getPositionInSection(position));
    }
}
