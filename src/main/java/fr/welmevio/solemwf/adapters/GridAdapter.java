/*
 * Binds a list of products to home grid cells using the view-holder pattern. getView picks the
 * photo from the product's exact class, shows the badge when DataManager knows a last device for
 * it, and takes the title from the DataManager device cache. It then routes to one of three
 * styling routines by product kind and current route. Those routines set the background, photo
 * opacity, title colour and status icon: traiteProduitSecteur and traiteProduitBle from the
 * product's own accessibility, traiteProduitPiles from its parent found in the same list. The
 * alert icon and title colour are reset before styling because cells are recycled.
 */
package fr.welmevio.solemwf.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.products.BLAG;
import fr.welmevio.solemwf.data_model.products.BLIP;
import fr.welmevio.solemwf.data_model.products.BLIS;
import fr.welmevio.solemwf.data_model.products.BLNR;
import fr.welmevio.solemwf.data_model.products.BLOL;
import fr.welmevio.solemwf.data_model.products.JORO;
import fr.welmevio.solemwf.data_model.products.LRFL_EU;
import fr.welmevio.solemwf.data_model.products.LRFL_US;
import fr.welmevio.solemwf.data_model.products.LRIP_EU;
import fr.welmevio.solemwf.data_model.products.LRIP_US;
import fr.welmevio.solemwf.data_model.products.LRMB_EU;
import fr.welmevio.solemwf.data_model.products.LRMB_US;
import fr.welmevio.solemwf.data_model.products.LR_BST_25_EU;
import fr.welmevio.solemwf.data_model.products.LR_BST_25_US;
import fr.welmevio.solemwf.data_model.products.LR_BST_AUTONOMOUS_EU;
import fr.welmevio.solemwf.data_model.products.LR_BST_AUTONOMOUS_US;
import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.data_model.products.SMART_IS;
import fr.welmevio.solemwf.data_model.products.TAGGY;
import fr.welmevio.solemwf.data_model.products.WFIP_EU;
import fr.welmevio.solemwf.data_model.products.WFIP_US;
import fr.welmevio.solemwf.data_model.products.WFIS;
import fr.welmevio.solemwf.data_model.products.WFOL;

import java.util.ArrayList;

/**
 * Adapter Pour le home ...
 * <p/>
 * Les icones sont en fonction du type de produit ...
 */
class GridAdapter extends BaseAdapter
{
    /**
     * Must be an Activity: getView casts it to get a LayoutInflater, and a plain Context would
     * throw ClassCastException.
     */
    private Context mContext;
    /**
     * Kept by reference, not copied. getCount and getView read it live, and traiteProduitPiles
     * also scans it to find a product's parent.
     */
    private ArrayList<Product> mProducts;


    // Obligatoires (main)

    GridAdapter(Context c, ArrayList<Product> p)
    {
        mContext = c;
        mProducts = p;
    }

    @Override
    public int getCount()
    {
        return mProducts.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    /**
     * Binds one cell: it reuses or inflates the view and its Holder, then sets photo, badge, title
     * and connection styling. A null product skips all binding.
     */
    @Override
    public View getView(int i, View cv, ViewGroup parent)
    {
        Holder holderBuffer;

        Product produit = mProducts.get(i);

        if (produit != null)
        {
            if (cv == null)
            {
                LayoutInflater mInflater = ((Activity) mContext).getLayoutInflater();

                // Created once per inflated view and stored as its tag, so recycled views skip the
                // findViewById lookups.
                holderBuffer = new Holder();

                cv = mInflater.inflate(R.layout.home_griditem, parent, false);

                holderBuffer.container = (RelativeLayout) cv.findViewById(R.id.container);
                holderBuffer.ivProduct = (ImageView) cv.findViewById(R.id.productImageView);
                holderBuffer.ivAlert = (ImageView) cv.findViewById(R.id.alertImageView);
                holderBuffer.tvTitle = (TextView) cv.findViewById(R.id.titleTextView);
                holderBuffer.tvBadge = (TextView) cv.findViewById(R.id.badgeView);

                cv.setTag(holderBuffer);
            }
            else
            {
                holderBuffer = (Holder) cv.getTag();
            }

            // Initialise image ...

            holderBuffer.ivAlert.setVisibility(View.GONE);

            // The alert icon has just been hidden because a recycled view may still show the
            // previous product's icon. The match uses the exact runtime class with equals, not
            // instanceof, so a subclass of any listed type falls through to the final default
            // photo.
            if (produit.getClass().equals(WFIS.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.wf_is_photo);
            }
            else if (produit.getClass().equals(BLIS.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.bl_is_photo);
            }
            else if (produit.getClass().equals(BLOL.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.bl_ol_photo);
            }
            else if (produit.getClass().equals(WFOL.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.wf_ol_photo);
            }
            else if (produit.getClass().equals(BLNR.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.bl_nr_photo);
            }
            else if (produit.getClass().equals(WFIP_EU.class) || produit.getClass().equals(WFIP_US.class))
            {
                // EU and US variants share one photo.
                holderBuffer.ivProduct.setImageResource(R.drawable.wf_ip_photo);
            }
            else if (produit.getClass().equals(BLIP.class))
            {
                // In a package whose name contains "krain.krain", a BLIP whose client code equals
                // "0008" ("000" plus "8") gets the second photo; every other BLIP gets the
                // standard one.
                if (App.getInstance().getPackageName().contains("krain.krain"))
                {
                    if (produit.manufacturerData.getClientCode().equals("000" + String.valueOf(8)))
                    {
                        holderBuffer.ivProduct.setImageResource(R.drawable.bl_ip_2_photo);
                    }
                    else
                    {
                        holderBuffer.ivProduct.setImageResource(R.drawable.bl_ip_photo);
                    }
                }
                else
                {
                    holderBuffer.ivProduct.setImageResource(R.drawable.bl_ip_photo);
                }
            }
            else if (produit.getClass().equals(BLAG.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.bl_ag_photo);
            }
            else if (produit.getClass().equals(LRMB_EU.class) || produit.getClass().equals(LRMB_US.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.lr_mb_photo);
            }
            else if (produit.getClass().equals(LR_BST_25_EU.class) || produit.getClass().equals(LR_BST_25_US.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.lr_bst_25_photo);
            }
            else if (produit.getClass().equals(LR_BST_AUTONOMOUS_EU.class) || produit.getClass().equals(LR_BST_AUTONOMOUS_US.class))
            {
                // The autonomous variants reuse the photo of the 25 variants.
                holderBuffer.ivProduct.setImageResource(R.drawable.lr_bst_25_photo);
            }
            else if (produit.getClass().equals(LRIP_EU.class) || produit.getClass().equals(LRIP_US.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.lr_ip_photo);
            }
            else if (produit.getClass().equals(LRFL_EU.class) || produit.getClass().equals(LRFL_US.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.lr_fl_photo);
            }
            else if (produit.getClass().equals(SMART_IS.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.smart_is_photo);
            }
            else if (produit.getClass().equals(JORO.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.joro_photo);
            }
            else if (produit.getClass().equals(TAGGY.class))
            {
                holderBuffer.ivProduct.setImageResource(R.drawable.taggy_photo);
            }
            else
            {
                // Fallback for any class not matched above.
                holderBuffer.ivProduct.setImageResource(R.drawable.wf_mb_photo);
            }

            // Dernier device ?
            holderBuffer.tvBadge.setVisibility(DataManager.getInstance().getLastDevice(produit) == null ? View.GONE : View.VISIBLE);

            // Libellé.
            holderBuffer.tvTitle.setText(DataManager.getInstance().getDeviceCache(produit).generalData.getName());
            // Grey by default; each styling routine below overwrites it, black when reachable, so
            // a recycled view never keeps a stale colour.
            holderBuffer.tvTitle.setTextColor(0xffcccccc);

            // Si c'est un produit WIFI ou HYBRID !
            if (produit.isWifi() && !produit.isHybridProduct())
            {
                // Produit WIFI secteur piles ou batterie.
                traiteProduitSecteur(produit, holderBuffer);
            }
            else if (produit.isHybridProduct())
            {
                // Produit avec BLE + Radio + Wifi.
                if (produit.communicationData.isByBluetooth())
                {
                    // Connecté full bluetooth...
                    traiteProduitBle(produit, holderBuffer);
                }
                else
                {
                    // Example: a hybrid product that is not currently reached over Bluetooth and
                    // reports isRadioProduct() is styled from its parent in traiteProduitPiles;
                    // the same product reached over Bluetooth is styled by traiteProduitBle
                    // whatever its radio flag.
                    if (produit.isRadioProduct())
                    {
                        // Radio ...
                        traiteProduitPiles(produit, holderBuffer);
                    }
                    else
                    {
                        // Wifi ...
                        traiteProduitSecteur(produit, holderBuffer);
                    }
                }
            }
            else
            {
                // Produits Ble uniquement.
                traiteProduitBle(produit, holderBuffer);
            }
        }

        return cv;
    }

    /**
     * Styles a product from its own communication state. Accessible gives a black title, the
     * connected background and full opacity; otherwise it gets a grey title, the plain background
     * and half opacity. The status icon is only touched when accessible and otherwise stays hidden
     * from getView.
     */
    private void traiteProduitSecteur(Product produit, Holder holder)
    {
        // Produit WIFI...

        int couleur;

        if (produit.communicationData.isAccessible())
        {
            couleur = 0xff000000;

            // Reachable through the web server but not by net shows the internet icon; by net
            // shows the signal icon; with neither route the icon is hidden.
            if (produit.communicationData.isByNet() == false && produit.communicationData.isByWebSrv())
            {
                holder.ivAlert.setImageResource(R.drawable.internet);
                // mutate() gives this ImageView its own drawable state, so the colour filter does
                // not tint other views that load the same resource.
                holder.ivAlert.getDrawable().mutate();
                holder.ivAlert.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                holder.ivAlert.setVisibility(View.VISIBLE);
            }
            else
            {
                if (produit.communicationData.isByNet())
                {
                    holder.ivAlert.setImageResource(R.drawable.signal_testing_small);
                    holder.ivAlert.getDrawable().mutate();
                    holder.ivAlert.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                    holder.ivAlert.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.ivAlert.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            couleur = 0xffcccccc;
        }

        if (produit.communicationData.isAccessible())
        {
            holder.container.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.background_grid_connected));
            holder.ivProduct.setAlpha(1f);
        }
        else
        {
            holder.container.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.background_grid));
            holder.ivProduct.setAlpha(0.5f);
        }

        holder.tvTitle.setTextColor(couleur);
    }

    /**
     * Styles a product from its own accessibility, like traiteProduitSecteur, but the icon
     * reflects Bluetooth: a padlock when the Bluetooth key is non-zero, the Bluetooth icon when it
     * is zero.
     */
    private void traiteProduitBle(Product produit, Holder holder)
    {
        holder.tvTitle.setTextColor(0xff000000);

        if (produit.communicationData.isAccessible() == false)
        {
            holder.tvTitle.setTextColor(0xffcccccc);
        }

        if (produit.communicationData.isAccessible())
        {
            holder.container.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.background_grid_connected));
            holder.ivProduct.setAlpha(1f);

            // An accessible product that is not Bluetooth keeps the icon hidden from getView.
            if (produit.isBluetooth())
            {
                if (produit.generalData.getBluetoothKey() != 0)
                {
                    holder.ivAlert.setImageResource(R.drawable.padlock);
                }
                else
                {
                    holder.ivAlert.setImageResource(R.drawable.bluetooth);
                }

                holder.ivAlert.getDrawable().mutate();
                holder.ivAlert.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                holder.ivAlert.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.container.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.background_grid));
            holder.ivProduct.setAlpha(0.5f);
            holder.ivAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Styles a radio product from its parent instead of itself. The first entry in mProducts whose
     * serial number matches this product's parent SN, ignoring case, supplies both the connected
     * flag and the route icon. Example: parent SN "ab12" matches an entry with SN "AB12". If no
     * entry matches, connected stays false and the cell is greyed and dimmed with its icon left
     * hidden.
     */
    private void traiteProduitPiles(Product produit, Holder holder)
    {
        boolean connected = false;

        // Produit Hybride RADIO...

        // Préparation accès concentrateur ...
        for (Product produitBuffer : mProducts)
        {
            // Linear scan of the whole list, so each such cell costs one pass over mProducts.
            if (produitBuffer.manufacturerData.getSN().equalsIgnoreCase(produit.generalData.getParentSN()))
            {
                // Connecté ...
                connected = produitBuffer.communicationData.isAccessible();

                // Icons appear only while the parent is accessible: web server without net gives
                // the internet icon, net gives the Wi-Fi icon, anything else hides it.
                if (produitBuffer.communicationData.isByNet() == false && produitBuffer.communicationData.isByWebSrv() && connected)
                {
                    holder.ivAlert.setImageResource(R.drawable.internet);
                    holder.ivAlert.getDrawable().mutate();
                    holder.ivAlert.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                    holder.ivAlert.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (produitBuffer.communicationData.isByNet() && connected)
                    {
                        holder.ivAlert.setImageResource(R.drawable.wifi_rssi_3);
                        holder.ivAlert.getDrawable().mutate();
                        holder.ivAlert.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.welmevio_green), PorterDuff.Mode.SRC_ATOP);
                        holder.ivAlert.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.ivAlert.setVisibility(View.GONE);
                    }
                }

                // Stops at the first match, so a duplicated serial number resolves to the earliest
                // entry.
                break;
            }
        }

        int couleur;

        if (connected)
        {
            couleur = 0xff000000;
        }
        else
        {
            couleur = 0xffcccccc;
        }

        if (connected)
        {
            holder.container.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.background_grid_connected));
            holder.ivProduct.setAlpha(1f);
        }
        else
        {
            holder.container.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.background_grid));
            holder.ivProduct.setAlpha(0.5f);
        }

        holder.tvTitle.setTextColor(couleur);
    }


    /**
     * Static, so holders keep no reference to the adapter; one per inflated cell, reached through
     * the view's tag.
     */
    static class Holder
    {
        RelativeLayout container;
        ImageView ivProduct;
        ImageView ivAlert;
        TextView tvTitle;
        TextView tvBadge;
    }
}
