/*
 * Sorts the product list into three grid sections (reachable, disconnected, and needing Bluetooth
 * association) and binds each product as a card. The constructor sets column spans and registers
 * one HomeGridSection per category, each holding a reference to one of the three lists. update()
 * clears and refills those same lists from mProducts, toggles section visibility and refreshes the
 * grid, so it must be called after the products change. Card taps and the empty-state toggle are
 * forwarded to the owning ProductFragment.
 */
package fr.welmevio.solemwf.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.custom_views.Section;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.models.CommunicationData;
import fr.welmevio.solemwf.data_model.models.GeneralData;
import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.fragments.ProductFragment;

import java.util.ArrayList;

public class ToroHomeGridAdapter extends HomeGridAdapter {

    private ArrayList<Product> mProducts = null;
    private RecyclerView mRecyclerView = null;

    /**
     * These three lists are shared by reference with the sections added in the constructor, so
     * update() must clear and refill them in place; assigning new lists would leave the sections
     * showing the old ones.
     */
    ArrayList<Product> local = new ArrayList<>();
    ArrayList<Product> deconnecte = new ArrayList<>();
    ArrayList<Product> recovery = new ArrayList<>();

    private ProductFragment mContext;

    public ToroHomeGridAdapter(ProductFragment context, ArrayList<Product> products, RecyclerView recyclerView) {
        super(context, products, recyclerView);
        mContext = context;
        mProducts = products;
        mRecyclerView = recyclerView;

        // The cast requires the RecyclerView to already have a GridLayoutManager, so the layout
        // manager must be set before this adapter is built.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Module request sections always stretch over every column, whatever their view
                // type; other items take one column unless their type is 0 or 1, so with a span
                // count of 3 they sit three per row.
                Section section = getSectionForPosition(position);
                if (section instanceof ModuleRequestSection) {
                    return layoutManager.getSpanCount();
                } else {
                    // les types de vue 0 et 1 occupent toute la largeur
                    int viewType = getSectionItemViewType(position);
                    if (viewType == 0 || viewType == 1) {
                        return layoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            }
        });

        // The keys "1" to "3" are the same ones update() passes to getSection to toggle
        // visibility, so changing one here requires the same change there.
        addSection(String.valueOf(1), new HomeGridSection(mContext.getString(R.string.connecte), local));
        addSection(String.valueOf(2), new HomeGridSection(mContext.getString(R.string.deconnecte), deconnecte));
        addSection(String.valueOf(3), new HomeGridSection(mContext.getString(R.string.bluetoothAssociationRequired), recovery));
    }

    public void update() {
        local.clear();
        deconnecte.clear();
        recovery.clear();

        for (int i=0; i < mProducts.size(); i++) {
            Product p = mProducts.get(i);

            // An online radio product is listed only when it is reached over Bluetooth in mode N;
            // any other online radio product is skipped and appears in no section.
            if (p.communicationData.isOnline()) {
                if (p.isRadioProduct()) {
                    if (!p.communicationData.isByBluetooth() ||
                            !(p.communicationData.communicationMode == CommunicationData.CommunicationMode.N)) {
                        continue;
                    }
                }
                // Net, web-server and Bluetooth links all count as reachable; an online product
                // with none of these goes to the disconnected section.
                if(p.communicationData.isByNet()) {
                    local.add(p);
                }else if(p.communicationData.isByWebSrv()) {
                    local.add(p);
                }else if(p.communicationData.isByBluetooth()) {
                    local.add(p);
                } else {
                    deconnecte.add(p);
                }
            } else {
                // Offline products go to the association section only when they are Bluetooth
                // products with an empty BLE address, otherwise to the disconnected one. Example:
                // an offline Bluetooth product with no stored address lands in recovery, the same
                // product with an address in deconnecte.
                if (p.isRadioProduct()) {
                    if (p.generalData.getParentSN().isEmpty()) {
                        if (p.isBluetooth()) {
                            String ble = p.manufacturerData.getBleAddress();
                            if (ble.isEmpty()) {
                                recovery.add(p);
                            } else {
                                deconnecte.add(p);
                            }
                        } else {
                            deconnecte.add(p);
                        }
                    } else {
                        // A radio product whose parent serial matches a product in mProducts is
                        // left out of every section; only when no such parent exists is it sorted
                        // by the same BLE-address rule. The lookup scans the whole list for each
                        // such child.
                        Product parent = null;
                        for (Product product : mProducts) {
                            if (product.manufacturerData.getSN().equals(p.generalData.getParentSN())) {
                                parent = product;
                                break;
                            }
                        }

                        if (parent == null) {
                            if (p.isBluetooth()) {
                                String ble = p.manufacturerData.getBleAddress();
                                if (ble.isEmpty()) {
                                    recovery.add(p);
                                } else {
                                    deconnecte.add(p);
                                }
                            } else {
                                deconnecte.add(p);
                            }
                        }
                    }
                } else {
                    if (p.isBluetooth()) {
                        String ble = p.manufacturerData.getBleAddress();
                        if (ble.isEmpty()) {
                            recovery.add(p);
                        } else {
                            deconnecte.add(p);
                        }
                    } else {
                        deconnecte.add(p);
                    }
                }
            }
        }

        // Each section is shown only while its list holds at least one product.
        if (local.isEmpty()) {
            getSection(String.valueOf(1)).setVisible(false);
        } else {
            getSection(String.valueOf(1)).setVisible(true);
        }

        if (deconnecte.isEmpty()) {
            getSection(String.valueOf(2)).setVisible(false);
        } else {
            getSection(String.valueOf(2)).setVisible(true);
        }

        if (recovery.isEmpty()) {
            getSection(String.valueOf(3)).setVisible(false);
        } else {
            getSection(String.valueOf(3)).setVisible(true);
        }

        // Visibility is set before the refresh so the redraw already reflects it.
        notifyDataSetChanged();

        // The empty-state holder and the floating button follow the full device list held by
        // DataManager, not the three sections, so a device list whose products were all skipped
        // still hides the holder.
        if (DataManager.getInstance().getDevicesList().size() == 0)
        {
            mContext.showHolderView(true);
            mContext.fab.setVisibility(View.GONE);
        }
        else
        {
            mContext.showHolderView(false);
            mContext.fab.setVisibility(View.VISIBLE);
        }
    }

    class HomeGridSection extends Section
    {
        String title;
        /**
         * This field shadows the adapter's mProducts: inside a section it is the category list
         * passed in, not the full product list.
         */
        ArrayList<Product> mProducts;

        public HomeGridSection(String title, ArrayList<Product> products) {
            super(R.layout.toro_home_griditem);

            this.title = title;
            mProducts = products;
        }

        @Override
        public int getContentItemsTotal() {
            return mProducts.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(final View view, int viewType) {
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemViewTypeForPosition(int position) {
            return 0;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final Product curProduct = mProducts.get(position);

            itemViewHolder.ivProduct.setImageDrawable(curProduct.getPhoto(false));

            // The displayed name comes from the DataManager cached copy of the product when one
            // exists, falling back to the product itself; the location always comes from the
            // listed product.
            Product cacheProduct = DataManager.getInstance().getDeviceCache(curProduct);
            GeneralData generalData = cacheProduct != null ? cacheProduct.generalData : curProduct.generalData;

            itemViewHolder.tvTitle.setText(generalData.getName());
            itemViewHolder.tvLocation.setText(curProduct.generalData.getLocationLabel());

            // The availability label follows isAccessible, independently of which section the
            // product was sorted into.
            if(curProduct.communicationData.isAccessible()) {
                itemViewHolder.tvConnectivite.setText(mContext.getString(R.string.available));
                itemViewHolder.tvConnectivite.setTextColor(ContextCompat.getColor(mContext.mActivity, R.color.welmevio_green_dark));
            }
            else
            {
                itemViewHolder.tvConnectivite.setText(mContext.getString(R.string.unavailable));
                itemViewHolder.tvConnectivite.setTextColor(ContextCompat.getColor(mContext.mActivity, android.R.color.darker_gray));
            }

            // Listeners are set again on every bind so a recycled card always acts on the product
            // it now shows.
            itemViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.handleGridClick(curProduct);
                }
            });
            itemViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the plain click listener is not
                    // also fired.
                    mContext.handleGridLongClick(curProduct, mRecyclerView);
                    return true;
                }
            });
        }

        /**
         * Holds the card's views, looked up once per created holder from toro_home_griditem so
         * binding does not search the layout again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            CardView container;
            ImageView ivProduct;
            TextView tvTitle;
            TextView tvConnectivite;
            TextView tvLocation;

            public ItemViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.container);
                ivProduct = itemView.findViewById(R.id.productImageView);
                tvTitle = itemView.findViewById(R.id.titleTextView);
                tvConnectivite = itemView.findViewById(R.id.connectiviteTextView);
                tvLocation = itemView.findViewById(R.id.locationTextView);
            }
        }
    }
}
