/*
 * Builds a product card at bind time from a JSON map of blocks found in the header's card template
 * settings. It falls back to utils.defaultBlocksJson when those settings are null, hold "blocks"
 * as an array, or hold an empty object. bind first copies the product's cart quantity and cart
 * flag from Constants.getCartDataArrayList and sizes the card from the header's list type. It then
 * walks the visible blocks, creating or finding a tagged view for each inside the binding's root,
 * so a recycled holder refreshes views instead of stacking duplicates. Shared state in Constants
 * (cart, favourites, product template, styling) drives the badges, hearts, prices and cart button,
 * and user actions leave through ProductListener and the adapter.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.FontData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.utils;
import com.ixlero.ownsdk.databinding.ItemCustomProdBlockBinding;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Row holder for a product card whose content is assembled at runtime from a JSON "blocks"
 * description instead of a fixed layout. Each block's views are created once, tagged, and added to
 * the root. Later binds of the same holder find them again by tag and refresh only the
 * product-dependent parts. The product image block is rebuilt in place on every bind.
 */
public class CustomProdBlockHolder extends RecyclerView.ViewHolder {
    /**
     * Generated binding for the card layout. Its root is the container that every block view is
     * added to, searched by tag on later binds, and passed to the RecyclerView.ViewHolder
     * constructor. Block views are given LinearLayout.LayoutParams when they are added to it.
     */
    ItemCustomProdBlockBinding itemView;
    /**
     * Context used to inflate and build every view, read dimension, colour and font resources,
     * start Glide loads and open dialogs. errorDialog and deleteCartItem create a Dialog with it,
     * so it has to be a context that can show windows.
     */
    Context context;
    /**
     * Receives the card's user actions: product click, add to cart, plus, minus and wishlist
     * toggle. Each call carries the product data and the adapter position captured when bind ran.
     */
    ProductListener listener;
    /**
     * Adapter from the most recent bind. deleteCartItem uses it to redraw this row after removing
     * the product from the shared cart list, so it is null until bind has run once.
     */
    CustomProdBlockAdapter customProdBlockAdapter;
    /**
     * View handed to the listener as the product's image. Each bind first sets a fresh, detached
     * GifImageView, and replaces it with the real product image view when a visible product_image
     * block exists.
     */
    GifImageView imgView;
    /**
     * Cart quantity from the latest bind, copied from the product after the cart sync. The minus
     * and plus click handlers read this field when clicked, so they see the value of whatever bind
     * ran last on this holder.
     */
    int quantity = 1;
    /**
     * Stores the collaborators only; no block views exist until bind runs.
     */
    public CustomProdBlockHolder(ItemCustomProdBlockBinding itemView, Context context, ProductListener listener) {
        super(itemView.getRoot());
        this.itemView = itemView;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Called for each adapter position. Every block view is found again by the tag
     * "<block_type>-<key>", so a recycled holder refreshes the views it already has instead of
     * adding new ones. Example: key "2" with block_type "product_price" gives the tag
     * "product_price-2", and the view id is "product_price-2".hashCode(). Blocks are processed in
     * the order of the blocks map, and the product image is rebuilt in place each time.
     */
    public void bind(CustomProdBlockAdapter adapter, SliderHeader header, ProductData data, int position) {
        // Kept so deleteCartItem can notify the same adapter later.
        customProdBlockAdapter = adapter;


        // Both branches start from quantity 1 and not in cart, then the loop copies the quantity
        // of any cart entry with the same product id. Example: entries for product "P1" with
        // quantity 2 and then "P1" with 3 leave quantity 3 and the flag true, because the last
        // match wins.
        if(Constants.getCartDataArrayList().size()==0){
            data.setCartQuantity(1);
            data.setCartAvailable(false);
        }
        else{
            // The reset is needed because the same ProductData object may be bound again after its
            // cart entry was removed; without it the old quantity and flag would stay on the
            // product.
            data.setCartQuantity(1);
            data.setCartAvailable(false);
            for(CartData cartData:Constants.getCartDataArrayList()){

                // equals is called on the bound product's id, so getProduct_id must return a
                // non-null value for it.
                if(data.getProduct_id().equals(cartData.getProduct_id())){
                    data.setCartQuantity(cartData.getProductQuantity());
                    data.setCartAvailable(true);
                }
            }

        }

        // The synced count goes into the holder field that the quantity label and the minus and
        // plus handlers read.
        quantity =data.getCartQuantity();

        // The root background is reset on every bind so a recycled root does not keep a drawable
        // set for another row.
        itemView.getRoot().setBackgroundResource(R.drawable.light_border_rounded);
        // For one hard-coded application package name, read from Constants.package_name, the
        // bordered resource is replaced by a plain white drawable with 9sdp rounded corners.
        if(Constants.package_name.equals("com.ixlero.logoshoes")){
            GradientDrawable cartDrawable = new GradientDrawable();
            cartDrawable.setColor(context.getResources().getColor(R.color.white));
            cartDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._9sdp));
            itemView.getRoot().setBackground(cartDrawable);
        }

        // Sizes are read from the sdp dimension resources as whole pixels, so they scale with the
        // screen. left, from _8sdp, is reused below as the gap between cards and as the side
        // margin of most blocks.
        int swatchImgSize = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp);
        int imgSize = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp);
        int left = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp);

        // width and height become the size of the product image; in list mode width is also the
        // fixed card width.
        int width;
        int height;
        // A list type other than "list" gets a card that fills its cell; exactly "list" gets a
        // card of fixed width. getList_type must not return null, since equals is called on it.
        if(!header.getList_type().equals("list")){
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The plain params are replaced at once by the margin params; only the second
            // setLayoutParams call stays on the root.
            itemView.getRoot().setLayoutParams(params);
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // End and bottom margins of 8sdp leave a gap to the next card on the right and below
            // it.
            marginParams.setMargins(0, 0, left, left);
            itemView.getRoot().setLayoutParams(marginParams);
            // params.width is MATCH_PARENT, whose value is -1, so the image later receives width
            // -1 and fills its block horizontally.
            width= params.width;
            // Image height in this mode is 100sdp.
            height = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._100sdp);


        }
        else{
            // Fixed card width of 150sdp and image height of 120sdp; the same width value is given
            // to the card and to the product image.
            width = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._150sdp);
                 height = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.getRoot().setLayoutParams(params);
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only an end margin in this mode, so cards are spaced sideways but get no gap below.
            marginParams.setMargins(0, 0, left, 0);
            itemView.getRoot().setLayoutParams(marginParams);
        }
        // A new detached view for every bind. It stays the value given to listener calls when the
        // blocks contain no visible product_image block.
        imgView = new GifImageView(context);

        // The WRAP_CONTENT values are overwritten by the computed width and height on the next two
        // lines.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        imgView.setLayoutParams(params);

        try{
            // The blocks map is chosen from four cases: settings null, "blocks" being a JSON
            // array, or "blocks" an empty object all fall back to utils.defaultBlocksJson;
            // otherwise the configured object is used. If settings exist without a "blocks" key,
            // get throws JSONException and the outer catch skips every block of this card.
            JSONObject  cardObject = new JSONObject();
            if (header.getCard_template_settings() != null){
               // instanceof separates an array value from an object; calling getJSONObject on an
               // array would throw JSONException.
               if(header.getCard_template_settings().get("blocks") instanceof JSONArray){
                   cardObject = new JSONObject(utils.defaultBlocksJson);
               }
               else{
                   cardObject = header.getCard_template_settings().getJSONObject("blocks");
                   // keys().hasNext() returning false means the object holds no blocks, which is
                   // treated the same as having no settings.
                   if(!cardObject.keys().hasNext()){
                       cardObject = new JSONObject(utils.defaultBlocksJson);
                   }
               }
                }
                else{
                    cardObject = new JSONObject(utils.defaultBlocksJson);
                }
            JSONObject finalCardObject = cardObject;


            // Android's JSONObject keeps keys in the order they were parsed, so on the first bind
            // of a holder the blocks are appended to the root in JSON order, and that order stays
            // for later binds.
            Iterator<?> keys = finalCardObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each value must be an object with a boolean "visibility" and a string
                // "block_type"; getJSONObject, getBoolean and getString throw JSONException
                // otherwise. The outer catch then stops the walk, so blocks before the faulty one
                // keep their state and later ones are skipped.
                JSONObject object = finalCardObject.getJSONObject(key);
                // Blocks with visibility false are skipped; no view is built, refreshed or removed
                // for them.
                if (object.getBoolean("visibility")) {
                    // The tag joins type and key, so two blocks of the same type under different
                    // keys get separate views and separate ids.
                    String block_tag = object.getString("block_type")+"-"+key;
                    if (object.getString("block_type").equals("product_image")) {
                        // Searched on the whole root, so a match is the image block added by an
                        // earlier bind of this holder.
                        ConstraintLayout constraintLayout = itemView.getRoot().findViewWithTag(block_tag);
                        // The image block is rebuilt at its previous position, so its badges
                        // always follow the product of this bind.
                        int blockIndex = -1;
                        // indexOfChild records where the old block sat so it can be re-added at
                        // that index. On the first bind blockIndex stays -1, and addView with
                        // index -1 appends the block at the end.
                        if(constraintLayout!=null){
                            blockIndex = itemView.getRoot().indexOfChild(constraintLayout);
                            itemView.getRoot().removeView(constraintLayout);
                            // Setting the reference to null sends control into the build branch
                            // below.
                            constraintLayout = null;
                        }
                        GifImageView imgProdIv;
                        TextView badgeTv;
                        ImageView imgWishlistIv;

                        // The block is built here on every bind, because any earlier copy was
                        // removed above.
                        if(constraintLayout==null){
                            // Ids come from tag hash codes. ConstraintSet links views by id, so
                            // each view inside one block needs a distinct id, which the distinct
                            // tag suffixes give.
                            constraintLayout = new ConstraintLayout(context);
                            constraintLayout.setId(block_tag.hashCode());
                            constraintLayout.setTag(block_tag);
                            imgProdIv = new GifImageView(context);
                             imgProdIv.setId((block_tag+"imgProdIv").hashCode());
                             imgProdIv.setTag(block_tag+"imgProdIv");
                             // CENTER_CROP fills the whole image box and crops what overflows
                             // instead of leaving empty bands.
                             imgProdIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                             // Placeholder background shown until Glide delivers the image;
                             // onResourceReady further down removes it.
                             imgProdIv.setBackgroundResource(R.drawable.large_placeholder_loading);

                             // width and height come from the list-type branch above; in the
                             // non-list case width is -1, that is MATCH_PARENT.
                             imgProdIv.setLayoutParams(new ConstraintLayout.LayoutParams(width, height));


                                ConstraintSet imgConstraintSet = new ConstraintSet();
                                imgConstraintSet.clone(constraintLayout);
                                imgConstraintSet.connect(imgProdIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                imgConstraintSet.connect(imgProdIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                imgConstraintSet.connect(imgProdIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                imgConstraintSet.connect(imgProdIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                imgConstraintSet.applyTo(constraintLayout);
                                constraintLayout.addView(imgProdIv);


                            // The sale badge needs a discounted product and enable_badge_sale
                            // equal to "1". Every optional key is tested with isNull first, which
                            // is true for a missing key as well as a JSON null, so absent keys
                            // keep the defaults set here.
                            if(data.isDiscount()){
                                if(!object.isNull("enable_badge_sale")){
                                    if(object.getString("enable_badge_sale").equals("1")){
                                        badgeTv = new TextView(context);
                                        badgeTv.setTag(block_tag+"sale_badgeTv");
                                        badgeTv.setId((block_tag+"sale_badgeTv").hashCode());
                                        // Defaults before the optional keys: 8ssp text applied as
                                        // pixels, white text and the regular font resource.
                                        int txtSize = context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._8ssp);
                                        badgeTv.setTextSize(COMPLEX_UNIT_PX, txtSize);
                                        badgeTv.setTextColor(context.getResources().getColor(R.color.white));
                                        badgeTv.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));

                                        // badge_sale_corners "1" gives a drawable with 4sdp
                                        // corners filled with the theme colour or the configured
                                        // background. Any other value leaves the badge without a
                                        // background, and only a missing key falls to the flat
                                        // colour branch below.
                                        if(!object.isNull("badge_sale_corners")){
                                            if(object.getString("badge_sale_corners").equals("1")){
                                                GradientDrawable drawable = new GradientDrawable();
                                                drawable.setColor(context.getResources().getColor(R.color.App_theme_color));
                                                if(!object.isNull("badge_sale_background_color")){
                                                    if(!object.getString("badge_sale_background_color").isEmpty()){
                                                        // Color.parseColor accepts forms such as "#RRGGBB"
                                                        // and "#AARRGGBB" and throws
                                                        // IllegalArgumentException for others; that is not a
                                                        // JSONException, so the catch at the end of the
                                                        // block walk does not handle it.
                                                        drawable.setColor(Color.parseColor(object.getString("badge_sale_background_color")));
                                                    }
                                                }
                                                drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                                                badgeTv.setBackground(drawable);
                                            }
                                        }
                                        else{
                                            // With no corners key the badge gets a flat, square
                                            // colour, and no theme colour is used when the key is
                                            // empty.
                                            if(!object.isNull("badge_sale_background_color")){
                                                if(!object.getString("badge_sale_background_color").isEmpty()){
                                                    badgeTv.setBackgroundColor(Color.parseColor(object.getString("badge_sale_background_color")));
                                                }
                                            }
                                        }
                                        // Text colour override; the white default stays when the
                                        // key is missing or empty.
                                        if(!object.isNull("badge_sale_text_color")){
                                            if(!object.getString("badge_sale_text_color").isEmpty()){
                                                badgeTv.setTextColor(Color.parseColor(object.getString("badge_sale_text_color")));
                                            }
                                        }

                                        // Constants.getMatchedFont maps the configured font name
                                        // to a FontData whose file is read from the app's files
                                        // directory. A null result keeps the regular font resource
                                        // and the 8ssp size.
                                        if(!object.isNull("badge_sale_display_font")){
                                            if(!object.getString("badge_sale_display_font").isEmpty()){
                                                FontData fontData = Constants.getMatchedFont(context,object.getString("badge_sale_display_font"));
                                                if(fontData!=null){
                                                    File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                                    badgeTv.setTypeface(Typeface.createFromFile(fontFile));
                                                    // The style comes from the file name: a name
                                                    // containing "Bold" gets BOLD, and otherwise a name
                                                    // containing "Italic" gets ITALIC; other names keep
                                                    // the plain face set just above.
                                                    if(fontData.getFileName().contains("Bold")){
                                                        badgeTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                                    }
                                                    else if(fontData.getFileName().contains("Italic")){
                                                        badgeTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                                    }
                                                    else if(fontData.getFileName().contains("Bold Italic")){
                                                        badgeTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                                    }
                                                    // The FontData size must be an integer string, since
                                                    // Integer.parseInt throws NumberFormatException
                                                    // otherwise. The value returned by
                                                    // Constants.getFontSizeWithScreenSizes is applied as
                                                    // pixels and replaces the 8ssp default.
                                                    float fontSize  = Constants.getFontSizeWithScreenSizes(context,Integer.parseInt(fontData.getSize()));
                                                    badgeTv.setTextSize(COMPLEX_UNIT_PX ,fontSize);
                                                }
                                            }
                                        }




                                        // Percent saved from the two price strings. Example:
                                        // discount "75" and original "100" give 100 - 75 = 25,
                                        // printed by "%.0f" as "25", so the default text is "25%
                                        // off". Discount "1" of original "3" gives 66.67, printed
                                        // as "67". Both prices must be parseable as floats.
                                        float discountargin = 100 - ((Float.parseFloat(data.getDiscountPrice()) / Float.parseFloat(data.getOriginalPrice())) * 100);
                                        badgeTv.setText(String.format("%.0f", discountargin) + "% off");
                                        // A configured text replaces the default; each
                                        // "{percentage}" in it becomes the rounded number.
                                        // Example: "Save {percentage}%" with 25 saved gives "Save
                                        // 25%".
                                        if(!object.isNull("badge_sale_display_text")){
                                            if(!object.getString("badge_sale_display_text").isEmpty()){
                                                String displayText = object.getString("badge_sale_display_text");
                                                if(displayText.contains("{percentage}")){
                                                    displayText = displayText.replace("{percentage}",String.format("%.0f", discountargin));
                                                }
                                                if(displayText.isEmpty()){
                                                    displayText =  String.format("%.0f", discountargin) + "% off";
                                                }
                                                badgeTv.setText(displayText);
                                            }
                                        }

                                        // Padding is 5sdp sideways and 2sdp vertically. hpad is
                                        // also reused below as the badge's inset from the image
                                        // edges.
                                        int vpad = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._2sdp);
                                        int hpad = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._5sdp);
                                        badgeTv.setPadding(hpad, vpad, hpad, vpad);


                                        // The badge is added before the ConstraintSet is cloned,
                                        // so the clone includes it and applyTo can place it.
                                        badgeTv.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        constraintLayout.addView(badgeTv);
                                        // Default corner is top left. The position string is split
                                        // on "_": "bottom_right" gives "bottom" and "right". A
                                        // value without "_" yields one part, so the defaults stay.
                                        String posImg ="top";
                                        String posImg1 ="left";
                                        if(!object.isNull("badge_position_sale")){
                                            if(!object.getString("badge_position_sale").isEmpty()){
                                                String[] positions = object.getString("badge_position_sale").split("_");
                                                if(positions.length>1){
                                                    posImg = positions[0];
                                                    posImg1 = positions[1];
                                                }
                                            }
                                        }


                                        ConstraintSet constraintSet = new ConstraintSet();
                                        constraintSet.clone(constraintLayout);
                                        if(posImg.equals("top") && posImg1.equals("left")){
                                            // Top left: linked to the top and start edges of the
                                            // block, inset by hpad on both.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, hpad);
                                        }
                                        else if(posImg.equals("top") && posImg1.equals("right")){
                                            // Top right: linked to the top and end edges, inset by
                                            // hpad. Using END rather than RIGHT makes the side
                                            // follow the layout direction.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, hpad);
                                        }
                                        else if(posImg.equals("top") && posImg1.equals("center")){
                                            // Top centre: linking both horizontal sides with
                                            // margin 0 centres the badge across the block while it
                                            // keeps the hpad inset from the top.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                        }
                                        else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("left")){
                                            // Both "bottom" and "bot" name the bottom edge, so
                                            // "bot_left" and "bottom_left" both land in this
                                            // branch.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, hpad);
                                        }
                                        else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("right")){
                                            // Bottom right: linked to the bottom and end edges,
                                            // inset by hpad.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, hpad);
                                        }
                                        else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("center")){
                                            // Bottom centre: both horizontal sides linked with
                                            // margin 0, bottom inset by hpad.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                        }
                                        else if(posImg.equals("center") && posImg1.equals("left")){
                                            // Centre left: top and bottom linked with margin 0
                                            // centre the badge vertically; only the start side
                                            // keeps the hpad inset.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, hpad);
                                        }
                                        else if(posImg.equals("center") && posImg1.equals("right")){
                                            // Centre right: vertical centring as above, with the
                                            // end side inset by hpad.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, hpad);
                                        }
                                        else if(posImg.equals("center") && posImg1.equals("center")){
                                            // Centre on both axes: all four sides linked with
                                            // margin 0. A pair matched by none of these branches,
                                            // such as "left_top", leaves the badge without links,
                                            // and ConstraintLayout draws an unlinked view at the
                                            // top-left corner with no inset.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                        }
                                        // applyTo writes the cloned and new links onto the block's
                                        // children.
                                        constraintSet.applyTo(constraintLayout);

                                    }
                                }
                            }
                            // The new badge is tested independently of the sale badge, so a
                            // discounted new product can show both, each at its own position.
                            if (!object.isNull("enable_badge_new")) {
                                if (object.getString("enable_badge_new").equals("1")) {
                                    // With badge_new missing or empty, newDays stays 0, so only a
                                    // product whose day count from Constants.getDaysDiff is 0 or
                                    // less gets the badge. Example: badge_new "7" and a day count
                                    // of 3 shows it; a count of 8 does not.
                                    int newDays = 0;
                                    if (!object.isNull("badge_new")) {
                                        if (!object.getString("badge_new").isEmpty()) {
                                            // badge_new must be an integer string;
                                            // Integer.parseInt throws NumberFormatException
                                            // otherwise.
                                            newDays = Integer.parseInt(object.getString("badge_new"));
                                        }
                                    }
                                    int productNewDays = Constants.getDaysDiff(data);
                                    if (productNewDays <= newDays) {
                                        // Styled like the sale badge but with the badge_new_*
                                        // keys. The tag suffix "new_badgeTv" keeps its id distinct
                                        // from the sale badge in the same block.
                                        badgeTv = new TextView(context);
                                        badgeTv.setTag(block_tag+"new_badgeTv");
                                        badgeTv.setId((block_tag+"new_badgeTv").hashCode());
                                        int txtSize = context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._8ssp);
                                        badgeTv.setTextSize(COMPLEX_UNIT_PX, txtSize);
                                        badgeTv.setTextColor(context.getResources().getColor(R.color.white));
                                        badgeTv.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));

                                        // As for the sale badge: "1" gives a rounded fill in the
                                        // theme or configured colour, another value no background,
                                        // and a missing key a flat configured colour.
                                        if (!object.isNull("badge_new_corners")) {
                                            if (object.getString("badge_new_corners").equals("1")) {
                                                GradientDrawable drawable = new GradientDrawable();
                                                drawable.setColor(context.getResources().getColor(R.color.App_theme_color));
                                                if (!object.isNull("badge_new_background_color")) {
                                                    if (!object.getString("badge_new_background_color").isEmpty()) {
                                                        drawable.setColor(Color.parseColor(object.getString("badge_new_background_color")));
                                                    }
                                                }
                                                drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                                                badgeTv.setBackground(drawable);
                                            }
                                        } else {
                                            if (!object.isNull("badge_new_background_color")) {
                                                if (!object.getString("badge_new_background_color").isEmpty()) {
                                                    badgeTv.setBackgroundColor(Color.parseColor(object.getString("badge_new_background_color")));
                                                }
                                            }
                                        }
                                        // Text colour override; the white default stays when the
                                        // key is missing or empty.
                                        if (!object.isNull("badge_new_text_color")) {
                                            if (!object.getString("badge_new_text_color").isEmpty()) {
                                                badgeTv.setTextColor(Color.parseColor(object.getString("badge_new_text_color")));
                                            }
                                        }

                                        // Font lookup, style choice by file name and size in
                                        // pixels work as for the sale badge.
                                        if (!object.isNull("badge_new_display_font")) {
                                            if (!object.getString("badge_new_display_font").isEmpty()) {
                                                FontData fontData = Constants.getMatchedFont(context, object.getString("badge_new_display_font"));
                                                if (fontData != null) {
                                                    File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                                    badgeTv.setTypeface(Typeface.createFromFile(fontFile));
                                                    if (fontData.getFileName().contains("Bold")) {
                                                        badgeTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                                    } else if (fontData.getFileName().contains("Italic")) {
                                                        badgeTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                                    } else if (fontData.getFileName().contains("Bold Italic")) {
                                                        badgeTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                                    }
                                                    float fontSize = Constants.getFontSizeWithScreenSizes(context, Integer.parseInt(fontData.getSize()));
                                                    badgeTv.setTextSize(COMPLEX_UNIT_PX, fontSize);
                                                }
                                            }
                                        }

                                        // The text comes only from badge_new_display_text and is
                                        // shown as given; no placeholder in it is replaced.
                                        if (!object.isNull("badge_new_display_text")) {
                                            if (!object.getString("badge_new_display_text").isEmpty()) {
                                                badgeTv.setText(object.getString("badge_new_display_text"));
                                            }
                                        }
                                        // Same padding and inset sizes as the sale badge.
                                        int vpad = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._2sdp);
                                        int hpad = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._5sdp);
                                        badgeTv.setPadding(hpad, vpad, hpad, vpad);

                                        badgeTv.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        constraintLayout.addView(badgeTv);
                                        // Default corner top left; the position is read from
                                        // badge_position_new and split on "_" as for the sale
                                        // badge.
                                        String posImg = "top";
                                        String posImg1 = "left";
                                        if (!object.isNull("badge_position_new")) {
                                            if (!object.getString("badge_position_new").isEmpty()) {
                                                String[] positions = object.getString("badge_position_new").split("_");
                                                if (positions.length > 1) {
                                                    posImg = positions[0];
                                                    posImg1 = positions[1];
                                                }
                                            }
                                        }


                                        ConstraintSet constraintSet = new ConstraintSet();
                                        constraintSet.clone(constraintLayout);
                                        if (posImg.equals("top") && posImg1.equals("left")) {
                                            // Top left, inset by hpad from the top and start
                                            // edges.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, hpad);
                                        } else if (posImg.equals("top") && posImg1.equals("right")) {
                                            // Top right, inset by hpad from the top and end edges.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, hpad);
                                        } else if (posImg.equals("top") && posImg1.equals("center")) {
                                            // Top centre: the two horizontal links with margin 0
                                            // centre it across the block.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                        } else if ((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("left")) {
                                            // Bottom left; "bot" is accepted in place of "bottom".
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, hpad);
                                        } else if ((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("right")) {
                                            // Bottom right, inset by hpad from the bottom and end
                                            // edges.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, hpad);
                                        } else if ((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("center")) {
                                            // Bottom centre, centred across the block and inset
                                            // from the bottom.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, hpad);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                        } else if (posImg.equals("center") && posImg1.equals("left")) {
                                            // Centre left: vertical centring with margin 0, start
                                            // side inset by hpad.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, hpad);
                                        } else if (posImg.equals("center") && posImg1.equals("right")) {
                                            // Centre right: vertical centring, end side inset by
                                            // hpad.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, hpad);
                                        } else if (posImg.equals("center") && posImg1.equals("center")) {
                                            // Centre on both axes; an unmatched pair leaves the
                                            // badge unlinked at the top-left corner.
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                            constraintSet.connect(badgeTv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                        }
                                        constraintSet.applyTo(constraintLayout);

                                    }
                                }
                            }
                            // The custom image badge is shown when enable_badge_custom is "1" and
                            // badge_custom_display_case names a rule this product meets. An
                            // unknown case name, or a missing case key, leaves isOk false and
                            // nothing is added.
                            if (!object.isNull("enable_badge_custom")) {
                                if (object.getString("enable_badge_custom").equals("1")) {
                                    if (!object.isNull("badge_custom_display_case")) {
                                        boolean isOk = false;
                                        // all_products always qualifies; has_discount follows
                                        // data.isDiscount.
                                        if (object.getString("badge_custom_display_case").equals("all_products")) {
                                            isOk = true;
                                        } else if (object.getString("badge_custom_display_case").equals("has_discount")) {
                                            if (data.isDiscount()) {
                                                isOk = true;
                                            }
                                        } else if (object.getString("badge_custom_display_case").equals("has_discount_greater")) {
                                            // Percent saved is computed as for the sale badge and
                                            // compared inclusively. Example: discount "60" of
                                            // original "80" gives 100 - 75 = 25; a threshold of
                                            // "20" or "25" shows the badge and "30" does not.
                                            // Without the threshold key this case never qualifies.
                                            if (!object.isNull("has_discount_greater_percentage")) {
                                                float discountargin = 100 - ((Float.parseFloat(data.getDiscountPrice()) / Float.parseFloat(data.getOriginalPrice())) * 100);
                                                float percentSet = Float.parseFloat(object.getString("has_discount_greater_percentage"));
                                                if(discountargin>=percentSet){
                                                    isOk = true;
                                                }
                                            }
                                        }else if (object.getString("badge_custom_display_case").equals("new_product")) {
                                            if (!object.isNull("new_product_days")) {
                                                // new_product compares the day count from
                                                // Constants.getDaysDiff with new_product_days,
                                                // inclusive: 5 days against "5" qualifies. The key
                                                // must hold an integer string.
                                                int setDays = Integer.parseInt(object.getString("new_product_days"));
                                                int productNewDays = Constants.getDaysDiff(data);
                                                if (productNewDays <= setDays) {
                                                    isOk = true;
                                                }
                                            }
                                        }
                                        // The badge is an image loaded from the URL in
                                        // badge_icon_custom into a fixed 20sdp by 10sdp box,
                                        // cropped to fill; an empty URL adds nothing.
                                        if(isOk){
                                            if(!object.isNull("badge_icon_custom")){
                                                if(!object.getString("badge_icon_custom").isEmpty()){
                                                    GifImageView  customImgIv = new GifImageView(context);
                                                    customImgIv.setId((block_tag+"customImgBadgeIv").hashCode());
                                                    customImgIv.setTag(block_tag+"customImgBadgeIv");
                                                    customImgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    // Glide loads asynchronously; DiskCacheStrategy.ALL
                                                    // caches both the source and the resized data on
                                                    // disk, so later binds of the same icon can reuse
                                                    // them.
                                                    Glide.with(context).load(object.getString("badge_icon_custom")).diskCacheStrategy(DiskCacheStrategy.ALL).into(customImgIv);
                                                    int width1 =  context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._20sdp);
                                                    int height1 =  context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp);
                                                    customImgIv.setLayoutParams(new ConstraintLayout.LayoutParams(width1,height1));
                                                    constraintLayout.addView(customImgIv);
                                                    // The position string is parsed the same way as for
                                                    // the text badges, starting from top left.
                                                    String posImg ="top";
                                                    String posImg1 ="left";
                                                    if(!object.isNull("badge_position_new")){
                                                        if(!object.getString("badge_position_new").isEmpty()) {
                                                            String[] positions = object.getString("badge_position_new").split("_");
                                                            if (positions.length > 1) {
                                                                posImg = positions[0];
                                                                posImg1 = positions[1];
                                                            }
                                                        }
                                                    }
                                                    ConstraintSet constraintSet = new ConstraintSet();
                                                    constraintSet.clone(constraintLayout);
                                                    // The inset here is a fixed 5sdp; the branches below
                                                    // repeat the text badges' placement rules with it.
                                                    int margin = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._5sdp);
                                                    if(posImg.equals("top") && posImg1.equals("left")){
                                                        // Top left, 5sdp from the top and start edges.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, margin);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, margin);
                                                    }
                                                    else if(posImg.equals("top") && posImg1.equals("right")){
                                                        // Top right, 5sdp from the top and end edges.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, margin);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, margin);
                                                    }
                                                    else if(posImg.equals("top") && posImg1.equals("center")){
                                                        // Top centre, centred horizontally by two margin 0
                                                        // links.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, margin);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                                    }
                                                    else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("left")){
                                                        // Bottom left; "bot" also matches.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, margin);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, margin);
                                                    }
                                                    else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("right")){
                                                        // Bottom right, 5sdp from the bottom and end edges.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, margin);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, margin);
                                                    }
                                                    else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("center")){
                                                        // Bottom centre, centred horizontally and 5sdp from
                                                        // the bottom.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, margin);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                                    }
                                                    else if(posImg.equals("center") && posImg1.equals("left")){
                                                        // Centre left, vertically centred and 5sdp from the
                                                        // start.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, margin);
                                                    }
                                                    else if(posImg.equals("center") && posImg1.equals("right")){
                                                        // Centre right, vertically centred and 5sdp from the
                                                        // end.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, margin);
                                                    }
                                                    else if(posImg.equals("center") && posImg1.equals("center")){
                                                        // Centred on both axes; an unmatched pair leaves the
                                                        // icon unlinked at the top-left corner.
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                                        constraintSet.connect(customImgIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                                    }
                                                    constraintSet.applyTo(constraintLayout);

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The heart inside the image block is an 18sdp square created only
                            // when enable_wishlist is "1". For any other value or a missing key
                            // the reference is set to null, which skips the favourite logic
                            // further down.
                            if(!object.isNull("enable_wishlist")){
                                if(object.getString("enable_wishlist").equals("1")){
                                    imgWishlistIv = new ImageView(context);
                                    imgWishlistIv.setId((block_tag+"imgWishlistIv").hashCode());
                                    imgWishlistIv.setTag(block_tag+"imgWishlistIv");
                                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._18sdp), context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._18sdp));
                                    int right = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp);
                                    layoutParams.setMargins(0,0,right,0);
                                    imgWishlistIv.setLayoutParams(layoutParams);
                                    constraintLayout.addView(imgWishlistIv);
                                    String posImg ="top";
                                    String posImg1 ="left";
                                    // wishlist_position uses the same "vertical_horizontal" form
                                    // with top left as the default. Example: "top_right" places
                                    // the heart in the top-right corner, 5sdp in from both edges.
                                    if(!object.isNull("wishlist_position")){
                                        if(!object.getString("wishlist_position").isEmpty()) {
                                            String[] positions = object.getString("wishlist_position").split("_");
                                            if (positions.length > 1) {
                                                posImg = positions[0];
                                                posImg1 = positions[1];
                                            }
                                        }
                                    }
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    constraintSet.clone(constraintLayout);

                                    int margin = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._5sdp);
                                    if(posImg.equals("top") && posImg1.equals("left")){
                                        // Top left, 5sdp from the top and start edges.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, margin);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, margin);
                                    }
                                    else if(posImg.equals("top") && posImg1.equals("right")){
                                        // Top right, 5sdp from the top and end edges.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, margin);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, margin);
                                    }
                                    else if(posImg.equals("top") && posImg1.equals("center")){
                                        // Top centre, centred horizontally.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, margin);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                    }
                                    else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("left")){
                                        // Bottom left; "bot" also matches.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, margin);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, margin);
                                    }
                                    else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("right")){
                                        // Bottom right, 5sdp from the bottom and end edges.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, margin);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, margin);
                                    }
                                    else if((posImg.equals("bottom") || posImg.equals("bot")) && posImg1.equals("center")){
                                        // Bottom centre, centred horizontally.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, margin);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                    }
                                    else if(posImg.equals("center") && posImg1.equals("left")){
                                        // Centre left, vertically centred.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, margin);
                                    }
                                    else if(posImg.equals("center") && posImg1.equals("right")){
                                        // Centre right, vertically centred.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, margin);
                                    }
                                    else if(posImg.equals("center") && posImg1.equals("center")){
                                        // Centred on both axes; an unmatched pair leaves the heart
                                        // unlinked at the top-left corner.
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                                        constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                    }
                                    constraintSet.applyTo(constraintLayout);

                                }
                                else{
                                    imgWishlistIv = null;
                                }
                            }
                            else{
                                imgWishlistIv = null;
                            }

                            // The block spans the card width with 8sdp margins on top and both
                            // sides, and takes the image height.
                            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                            marginParams.setMargins(left, left, left, 0);
                            constraintLayout.setLayoutParams(marginParams);
                            // blockIndex puts the rebuilt block back where the old copy was, or
                            // appends it when it is -1 on the first bind.
                            itemView.getRoot().addView(constraintLayout, blockIndex);

                        }
                        else{
                            // Not reached while the block is rebuilt on every bind. The wishlist
                            // lookup returns null if the icon was never created, which skips the
                            // favourite logic.
                            imgProdIv = constraintLayout.findViewWithTag(block_tag+"imgProdIv");
                            imgWishlistIv = constraintLayout.findViewWithTag(block_tag+"imgWishlistIv");
                        }

                        // Favourite state comes from a linear scan of
                        // Constants.getFavouriteDataArrayList by product id and is written onto
                        // data, so the click handler can toggle it. An empty list clears the flag
                        // without scanning.
                        if(imgWishlistIv!=null){
                            if (!Constants.getFavouriteDataArrayList().isEmpty()) {
                                boolean found = false;
                                for (ProductData productData : Constants.getFavouriteDataArrayList()) {
                                    if (productData.getProduct_id().equals(data.getProduct_id())) {
                                        found = true;
                                        break;
                                    }
                                }
                                data.setFavourite(found);
                            } else {
                                data.setFavourite(false);
                            }
                            // The icon always matches the flag just computed, so a recycled heart
                            // never shows another product's state.
                            if (data.isFavourite()) {
                                imgWishlistIv.setImageResource(R.drawable.favorite_heart);
                            } else {
                                imgWishlistIv.setImageResource(R.drawable.heart);
                            }

                            // Flips the favourite flag on data, asks the adapter to redraw this
                            // position with data as the payload, then reports "add" or "remove" to
                            // the listener. position is the value from this bind.
                            imgWishlistIv.setOnClickListener(view -> {
                                String name;
                                if (data.isFavourite()) {
                                    data.setFavourite(false);
                                    name = "remove";
                                } else {
                                    data.setFavourite(true);
                                    name = "add";
                                }
                                adapter.notifyItemChanged(position, data);
                                listener.onWishList(data, position, name);
                            });

                        }

                        // imgProdIv is set on the build path; the null check matters only when the
                        // lookup branch finds no view with that tag.
                        if(imgProdIv!=null){
                            // From here on the listener receives the visible product image instead
                            // of the detached view made earlier in bind.
                            imgView = imgProdIv;
                            String imgLink = data.getProduct_image();
                            // A product_card_image_resolution other than empty, "original" or
                            // "default" rewrites the URL through Constants.updateImageSize; an
                            // empty image link is left as it is.
                            if(!object.isNull("product_card_image_resolution")){
                                if(!object.getString("product_card_image_resolution").isEmpty()
                                        && !object.getString("product_card_image_resolution").equals("original")
                                        && !object.getString("product_card_image_resolution").equals("default")){
                                    if(!imgLink.isEmpty()){
                                        imgLink =  Constants.updateImageSize(imgLink,object.getString("product_card_image_resolution"));
                                    }

                                }
                            }
                            // The listener needs an effectively final reference to clear the
                            // placeholder once the image arrives.
                            GifImageView imageView = imgProdIv;
                            Glide.with(context).load(imgLink).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide go on with its normal failure
                                    // handling, so the loading placeholder background stays
                                    // visible.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    // Clears the loading placeholder once the image is ready;
                                    // returning false lets Glide still set the drawable into the
                                    // view.
                                    imageView.setBackgroundResource(0);
                                    imageView.setBackground(null);

                                    return false;
                                }
                            }).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgProdIv);
                        }
                    }

                    else if (object.getString("block_type").equals("product_title")) {
                        // The title block is built once per holder; later binds refresh only the
                        // name text and the heart.
                        ConstraintLayout constraintLayout = itemView.getRoot().findViewWithTag(block_tag);
                        TextView titleProdIv;
                        ImageView imgWishlistIv;
                        if(constraintLayout==null){
                            constraintLayout = new ConstraintLayout(context);
                            constraintLayout.setId(block_tag.hashCode());
                            constraintLayout.setTag(block_tag);
                            // Background is applied only when background_color is present and
                            // non-empty.
                            if(!object.isNull("background_color")){
                                if(!object.getString("background_color").isEmpty()){
                                    constraintLayout.setBackgroundColor(Color.parseColor(object.getString("background_color")));
                                }
                            }



                            titleProdIv = new TextView(context);
                            titleProdIv.setId((block_tag+"titleTv").hashCode());
                            titleProdIv.setTag(block_tag+"titleTv");
                            // Name set at creation here and again in the lookup branch, so a
                            // reused holder shows the current product's name.
                            titleProdIv.setText(data.getProduct_name());
                            titleProdIv.setTextColor(context.getResources().getColor(R.color.black));
                            int txtSize = context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._11ssp);
                            titleProdIv.setTextSize(COMPLEX_UNIT_PX, txtSize);
                            // Bold regular face by default; a configured product_title_font below
                            // replaces face, style and size.
                            titleProdIv.setTypeface(ResourcesCompat.getFont(context,R.font.roboto_regular), Typeface.BOLD);
                            // No line limit, so long names wrap and the block grows, since its own
                            // height is WRAP_CONTENT.
                            titleProdIv.setMaxLines(Integer.MAX_VALUE);
                            // Text colour override; black stays when the key is missing or empty.
                            if(!object.isNull("text_color")){
                                if(!object.getString("text_color").isEmpty()){
                                    titleProdIv.setTextColor(Color.parseColor(object.getString("text_color")));

                                }
                            }

                            // Font lookup, style by file name and size in pixels follow the same
                            // steps as for the badges.
                            if(!object.isNull("product_title_font")){
                                if(!object.getString("product_title_font").isEmpty()){
                                    FontData fontData = Constants.getMatchedFont(context,object.getString("product_title_font"));
                                    if(fontData!=null){
                                        File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                        titleProdIv.setTypeface(Typeface.createFromFile(fontFile));
                                        if(fontData.getFileName().contains("Bold")){
                                            titleProdIv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                        }
                                        else if(fontData.getFileName().contains("Italic")){
                                            titleProdIv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                        }
                                        else if(fontData.getFileName().contains("Bold Italic")){
                                            titleProdIv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                        }
                                        float fontSize  = Constants.getFontSizeWithScreenSizes(context,Integer.parseInt(fontData.getSize()));
                                        titleProdIv.setTextSize(COMPLEX_UNIT_PX ,fontSize);
                                    }
                                }
                            }

                            // Width 0 means the width comes from the start and end links set below
                            // rather than from the text.
                            titleProdIv.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
                            constraintLayout.addView(titleProdIv);

                            // This heart has the same enable_wishlist switch as the image block's
                            // heart; if both blocks enable it, the card shows two hearts that read
                            // the same favourite flag.
                            if(!object.isNull("enable_wishlist")){
                                if(object.getString("enable_wishlist").equals("1")){
                                    imgWishlistIv = new ImageView(context);
                                    imgWishlistIv.setId((block_tag+"imgWishlistIv").hashCode());
                                    imgWishlistIv.setTag(block_tag+"imgWishlistIv");
                                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._18sdp), context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._18sdp));
                                    // The 8sdp end margin in these params is set before the
                                    // ConstraintSet is cloned from them.
                                    layoutParams.setMargins(0,0,left,0);
                                    imgWishlistIv.setLayoutParams(layoutParams);
                                    constraintLayout.addView(imgWishlistIv);

                                }
                                else{
                                    imgWishlistIv = null;
                                }
                            }
                            else{
                                imgWishlistIv = null;
                            }


                            // The title is linked to the block's top-left. With a heart, the heart
                            // takes the top-right and the title's end is linked to the heart's
                            // start, so the text wraps before the icon.
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(constraintLayout);
                            constraintSet.connect(titleProdIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                            constraintSet.connect(titleProdIv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                            if(imgWishlistIv!=null){
                                constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP,0);
                                constraintSet.connect(imgWishlistIv.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
                                constraintSet.connect(titleProdIv.getId(), ConstraintSet.END, imgWishlistIv.getId(), ConstraintSet.START);
                            }

                            constraintSet.applyTo(constraintLayout);


                            // Full card width with 8sdp side margins and no vertical margins.
                            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            marginParams.setMargins(left, 0, left, 0);
                            constraintLayout.setLayoutParams(marginParams);
                            // Added at the end of the root, after the blocks processed before it
                            // in this walk.
                            itemView.getRoot().addView(constraintLayout);

                        }
                        else{
                            // On a rebind the title text and the wishlist state are refreshed.
                            imgWishlistIv = constraintLayout.findViewWithTag(block_tag+"imgWishlistIv");
                            titleProdIv = constraintLayout.findViewWithTag(block_tag+"titleTv");
                            if(titleProdIv!=null) titleProdIv.setText(data.getProduct_name());
                        }
                        // Same favourite scan, icon choice and toggle as the image block's heart,
                        // so after the adapter redraws the row both hearts for a product show the
                        // same state.
                        if(imgWishlistIv!=null){
                            if (!Constants.getFavouriteDataArrayList().isEmpty()) {
                                boolean found = false;
                                for (ProductData productData : Constants.getFavouriteDataArrayList()) {
                                    if (productData.getProduct_id().equals(data.getProduct_id())) {
                                        found = true;
                                        break;
                                    }
                                }
                                data.setFavourite(found);
                            } else {
                                data.setFavourite(false);
                            }
                            if (data.isFavourite()) {
                                imgWishlistIv.setImageResource(R.drawable.favorite_heart);
                            } else {
                                imgWishlistIv.setImageResource(R.drawable.heart);
                            }

                            // The toggle uses the position and adapter captured by this bind, like
                            // the image block's heart.
                            imgWishlistIv.setOnClickListener(view -> {
                                String name;
                                if (data.isFavourite()) {
                                    data.setFavourite(false);
                                    name = "remove";
                                } else {
                                    data.setFavourite(true);
                                    name = "add";
                                }
                                adapter.notifyItemChanged(position, data);
                                listener.onWishList(data, position, name);
                            });

                        }

                    }
                    else if (object.getString("block_type").equals("product_sku") && !data.getSku().isEmpty()) {
                        // The SKU block is handled only when the product has a non-empty SKU; the
                        // label is "SKU:" followed by the value, for example "SKU:AB-12".
                        TextView skuTv = itemView.getRoot().findViewWithTag(block_tag);
                        if (skuTv == null) {
                            skuTv = new TextView(context);
                            skuTv.setId(block_tag.hashCode());
                            skuTv.setTag(block_tag);
                            skuTv.setText("SKU:"+data.getSku());
                            // Grey 10ssp defaults, replaced by text_color, background_color and
                            // product_sku_font when those are set.
                            skuTv.setTextColor(context.getResources().getColor(R.color.border_grey_color));
                            int txtSize = context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._10ssp);
                            skuTv.setTextSize(COMPLEX_UNIT_PX, txtSize);
                            skuTv.setTypeface(ResourcesCompat.getFont(context,R.font.roboto_regular));

                            if(!object.isNull("background_color")){
                                if(!object.getString("background_color").isEmpty()){
                                    skuTv.setBackgroundColor(Color.parseColor(object.getString("background_color")));
                                }
                            }

                            if(!object.isNull("text_color")){
                                if(!object.getString("text_color").isEmpty()){
                                    skuTv.setTextColor(Color.parseColor(object.getString("text_color")));

                                }
                            }

                            // Font lookup, style by file name and size in pixels follow the same
                            // steps as the other labels.
                            if(!object.isNull("product_sku_font")){
                                if(!object.getString("product_sku_font").isEmpty()){
                                    FontData fontData = Constants.getMatchedFont(context,object.getString("product_sku_font"));
                                    if(fontData!=null){
                                        File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                        skuTv.setTypeface(Typeface.createFromFile(fontFile));
                                        if(fontData.getFileName().contains("Bold")){
                                            skuTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                        }
                                        else if(fontData.getFileName().contains("Italic")){
                                            skuTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                        }
                                        else if(fontData.getFileName().contains("Bold Italic")){
                                            skuTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                        }
                                        float fontSize  = Constants.getFontSizeWithScreenSizes(context,Integer.parseInt(fontData.getSize()));
                                        skuTv.setTextSize(COMPLEX_UNIT_PX ,fontSize);
                                    }
                                }
                            }
                            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            marginParams.setMargins(left, 0, left, 0);
                            skuTv.setLayoutParams(marginParams);
                            itemView.getRoot().addView(skuTv);

                        }else{
                            // On later binds only the text is refreshed; colours and font from the
                            // first build stay as they were.
                            skuTv.setText("SKU:"+data.getSku());
                        }
                    }
                    else if (object.getString("block_type").equals("product_price")) {
                        // The price block holds two labels side by side: the original price first
                        // and the sale price to its right.
                        ConstraintLayout constraintLayout = itemView.getRoot().findViewWithTag(block_tag);
                        TextView oldTv;
                        TextView newTv;
                        if(constraintLayout==null){
                            constraintLayout = new ConstraintLayout(context);
                            constraintLayout.setId(block_tag.hashCode());
                            constraintLayout.setTag(block_tag);
                            if(!object.isNull("background_color")){
                                if(!object.getString("background_color").isEmpty())
                                    constraintLayout.setBackgroundColor(Color.parseColor(object.getString("background_color")));
                            }

                            // Tagged "orgPriceTv" so the lookup branch finds it; its colour is set
                            // again on every bind below.
                            oldTv = new TextView(context);
                            oldTv.setTag(block_tag+"orgPriceTv");
                            oldTv.setId((block_tag+"orgPriceTv").hashCode());
                            int txtSize = context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._10ssp);
                            oldTv.setTextSize(COMPLEX_UNIT_PX, txtSize);
                            oldTv.setTextColor(context.getResources().getColor(R.color.holo_pink_light));
                            oldTv.setTypeface(ResourcesCompat.getFont(context,R.font.roboto_regular));
                            // text_color_compare_price only affects the colour chosen at build
                            // time; the bind-time code below overrides the colour in both price
                            // cases.
                            if(!object.isNull("text_color_compare_price")){
                                if(!object.getString("text_color_compare_price").isEmpty())
                                    oldTv.setTextColor(Color.parseColor(object.getString("text_color_compare_price")));
                            }
                            if(!object.isNull("text_color_compare_price_font")){
                                if(!object.getString("text_color_compare_price_font").isEmpty()){
                                    FontData fontData = Constants.getMatchedFont(context,object.getString("text_color_compare_price_font"));
                                    if(fontData!=null){
                                        File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                        oldTv.setTypeface(Typeface.createFromFile(fontFile));
                                        if(fontData.getFileName().contains("Bold")){
                                            oldTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                        }
                                        else if(fontData.getFileName().contains("Italic")){
                                            oldTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                        }
                                        else if(fontData.getFileName().contains("Bold Italic")){
                                            oldTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                        }
                                        float fontSize  = Constants.getFontSizeWithScreenSizes(context,Integer.parseInt(fontData.getSize()));
                                        oldTv.setTextSize(COMPLEX_UNIT_PX ,fontSize);
                                    }
                                }
                            }
                            constraintLayout.addView(oldTv);

                            // Sale price label, tagged "newPriceTv"; its visibility is decided on
                            // every bind below.
                            newTv = new TextView(context);
                            newTv.setTag(block_tag+"newPriceTv");
                            newTv.setId((block_tag+"newPriceTv").hashCode());
                            newTv.setTextSize(COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._10ssp));
                            newTv.setTextColor(context.getResources().getColor(R.color.border_grey_color));
                            newTv.setTypeface(ResourcesCompat.getFont(context,R.font.roboto_regular));

                            // text_color_sale_price sets the sale label's colour; unlike the
                            // original price, nothing resets it on later binds.
                            if(!object.isNull("text_color_sale_price")){
                                if(!object.getString("text_color_sale_price").isEmpty())
                                    newTv.setTextColor(Color.parseColor(object.getString("text_color_sale_price")));
                            }

                            if(!object.isNull("product_price_font")){
                                if(!object.getString("product_price_font").isEmpty()){
                                    FontData fontData = Constants.getMatchedFont(context,object.getString("product_price_font"));
                                    if(fontData!=null){
                                        File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                        newTv.setTypeface(Typeface.createFromFile(fontFile));
                                        if(fontData.getFileName().contains("Bold")){
                                            newTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                        }
                                        else if(fontData.getFileName().contains("Italic")){
                                            newTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                        }
                                        else if(fontData.getFileName().contains("Bold Italic")){
                                            newTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                        }
                                        float fontSize  = Constants.getFontSizeWithScreenSizes(context,Integer.parseInt(fontData.getSize()));
                                        newTv.setTextSize(COMPLEX_UNIT_PX ,fontSize);
                                    }
                                }
                            }
                            constraintLayout.addView(newTv);

                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(constraintLayout);
                            // The original price is pinned to the block's top-left. The sale price
                            // shares its top and bottom edges, which aligns the two vertically,
                            // and starts at its end.
                            constraintSet.connect(oldTv.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
                            constraintSet.connect(oldTv.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
                            constraintSet.connect(newTv.getId(), ConstraintSet.TOP, oldTv.getId(), ConstraintSet.TOP, 0);
                            constraintSet.connect(newTv.getId(), ConstraintSet.BOTTOM, oldTv.getId(), ConstraintSet.BOTTOM, 0);
                            constraintSet.connect(newTv.getId(), ConstraintSet.START, oldTv.getId(), ConstraintSet.END, 0);
                            constraintSet.applyTo(constraintLayout);


                            // Full width with 8sdp side margins, like the other text blocks.
                            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            marginParams.setMargins(left, 0, left, 0);
                            constraintLayout.setLayoutParams(marginParams);
                            itemView.getRoot().addView(constraintLayout);
                        }
                        else{
                            oldTv = constraintLayout.findViewWithTag(block_tag+"orgPriceTv");
                            newTv = constraintLayout.findViewWithTag(block_tag+"newPriceTv");
                        }

                        // Both labels are needed for the text below. Texts and styles are set on
                        // every bind from the product, so recycled price views follow the current
                        // product.
                        if (oldTv != null && newTv!=null) {
                            if(data.isDiscount()) {
                                // Prices print with a grouping separator and no decimals. Example:
                                // original "1250" and discount "999" give "<currency> 1,250"
                                // struck through, then " <currency> 999"; the leading space
                                // separates the two labels. The currency text comes from
                                // Constants.app_currency.
                                oldTv.setText(Constants.app_currency+" "+String.format("%,.0f",Float.parseFloat(data.getOriginalPrice())));
                                oldTv.setTextColor(context.getResources().getColor(R.color.holo_pink_light));
                                // The strike flag is ORed in here and masked out in the else
                                // branch; clearing it is needed because the view is reused for
                                // products without a discount.
                                oldTv.setPaintFlags(oldTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                newTv.setVisibility(View.VISIBLE);
                                newTv.setText(" "+Constants.app_currency+" "+String.format("%,.0f",Float.parseFloat(data.getDiscountPrice())));
                            }
                            else{
                                // Masking with the complement of STRIKE_THRU_TEXT_FLAG removes
                                // only that flag and keeps the other paint flags.
                                oldTv.setPaintFlags(oldTv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                oldTv.setText(Constants.app_currency+" "+String.format("%,.0f",Float.parseFloat(data.getOriginalPrice())));
                                oldTv.setTextColor(context.getResources().getColor(R.color.border_grey_color));
                                // GONE removes the sale label from layout, leaving only the plain
                                // price in grey.
                                newTv.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if (object.getString("block_type").equals("add_to_cart_button")) {
                        // The label defaults to "ADD TO CART" and button_text replaces it;
                        // variant_button_text, when set, is used for products with variants that
                        // are not in the cart yet.
                        String addCartText = "ADD TO CART";
                        String variantTxt = "";
                        ConstraintLayout addCartLayout;
                        TextView addCartTv;
                        ConstraintLayout quantityLayout;
                        GifImageView iconCartIv;
                        ImageView plusIv;
                        ImageView minusIv;
                        TextView quantityTv = null;

                        addCartLayout = itemView.getRoot().findViewWithTag(block_tag);
                        if(!object.isNull("button_text")){
                            if(!object.getString("button_text").isEmpty()){
                                addCartText = object.getString("button_text");
                            }
                        }

                        if(!object.isNull("variant_button_text")){
                            if(!object.getString("variant_button_text").isEmpty()){
                                variantTxt= object.getString("variant_button_text");
                            }
                        }

                        // Built once per holder: a ConstraintLayout holding the centred label, an
                        // optional icon before it and the quantity stepper.
                        if(addCartLayout==null){
                            addCartLayout = new ConstraintLayout(context);
                            addCartLayout.setId(block_tag.hashCode());
                            addCartLayout.setTag(block_tag);
                            int pad = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._7sdp);


                            // Label with centred gravity, 7sdp padding, white bold 10ssp text by
                            // default; its tag "addCartTv" lets later binds find it.
                            addCartTv = new TextView(context);
                            addCartTv.setId((block_tag+"addCartTv").hashCode());
                            addCartTv.setTag(block_tag+"addCartTv");
                            addCartTv.setText(addCartText);
                            addCartTv.setGravity(Gravity.CENTER);
                            addCartTv.setTextColor(context.getResources().getColor(R.color.white));
                            int txtSize = context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._10ssp);
                            addCartTv.setTextSize(COMPLEX_UNIT_PX, txtSize);
                            addCartTv.setTypeface(ResourcesCompat.getFont(context,R.font.roboto_regular), Typeface.BOLD);


                            // button_text_font replaces face, style and size in the same way as
                            // the other labels.
                            if(!object.isNull("button_text_font")){
                                if(!object.getString("button_text_font").isEmpty()){
                                    FontData fontData = Constants.getMatchedFont(context,object.getString("button_text_font"));
                                    if(fontData!=null){
                                        File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                        addCartTv.setTypeface(Typeface.createFromFile(fontFile));
                                        if(fontData.getFileName().contains("Bold")){
                                            addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                        }
                                        else if(fontData.getFileName().contains("Italic")){
                                            addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                        }
                                        else if(fontData.getFileName().contains("Bold Italic")){
                                            addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                        }
                                        float fontSize  = Constants.getFontSizeWithScreenSizes(context,Integer.parseInt(fontData.getSize()));
                                        addCartTv.setTextSize(COMPLEX_UNIT_PX ,fontSize);
                                    }
                                }
                            }
                            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            addCartTv.setLayoutParams(layoutParams);
                            addCartTv.setPadding(pad,pad,pad,pad);

                            addCartLayout.addView(addCartTv);

                            // Linking all four sides of the label to the layout centres it.
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(addCartLayout);
                            constraintSet.connect(addCartTv.getId(), ConstraintSet.TOP, addCartLayout.getId(), ConstraintSet.TOP, 0);
                            constraintSet.connect(addCartTv.getId(), ConstraintSet.START, addCartLayout.getId(), ConstraintSet.START, 0);
                            constraintSet.connect(addCartTv.getId(), ConstraintSet.END, addCartLayout.getId(), ConstraintSet.END, 0);
                            constraintSet.connect(addCartTv.getId(), ConstraintSet.BOTTOM, addCartLayout.getId(), ConstraintSet.BOTTOM, 0);
                            constraintSet.applyTo(addCartLayout);

                            // With a button_icon URL an icon of 20sdp square is loaded by Glide,
                            // with the loading placeholder as background, and linked between the
                            // layout's start and the label's start. Otherwise the reference is
                            // null and later visibility changes skip it.
                            if(!object.isNull("button_icon")){
                                if(!object.getString("button_icon").isEmpty()){
                                    iconCartIv = new GifImageView(context);
                                    iconCartIv.setId((block_tag+"iconCartIv").hashCode());
                                    iconCartIv.setTag(block_tag+"iconCartIv");
                                    iconCartIv.setBackgroundResource(R.drawable.large_placeholder_loading);
                                    Glide.with(context).load(object.getString("button_icon")).diskCacheStrategy(DiskCacheStrategy.ALL).into(iconCartIv);
                                    int imgBtn =  context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._20sdp);
                                    ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(imgBtn, imgBtn);
                                    iconCartIv.setLayoutParams(layoutParams1);
                                    // A horizontal bias of 0.5 is centred; 0.9 moves the icon
                                    // toward the label within its space, and 0.7 shifts the label
                                    // toward the end. Both are written into the params objects
                                    // before the second clone reads them.
                                    layoutParams1.horizontalBias = 0.9f;
                                    layoutParams.horizontalBias=0.7f;
                                    addCartLayout.addView(iconCartIv);
                                    ConstraintSet constraintSet1 = new ConstraintSet();
                                    constraintSet1.clone(addCartLayout);
                                    constraintSet1.connect(iconCartIv.getId(), ConstraintSet.TOP, addCartLayout.getId(), ConstraintSet.TOP, 0);
                                    constraintSet1.connect(iconCartIv.getId(), ConstraintSet.START, addCartLayout.getId(), ConstraintSet.START, 0);
                                    constraintSet1.connect(iconCartIv.getId(), ConstraintSet.END, addCartTv.getId(), ConstraintSet.START, 0);
                                    constraintSet1.connect(iconCartIv.getId(), ConstraintSet.BOTTOM, addCartLayout.getId(), ConstraintSet.BOTTOM, 0);
                                    constraintSet1.applyTo(addCartLayout);
                                }
                                else{
                                    iconCartIv =null;
                                }
                            }
                            else{
                                iconCartIv =null;
                            }

                            // The stepper is a white bordered box holding minus, count and plus;
                            // it lives inside the button layout and is shown or hidden by the
                            // state rules below.
                            quantityLayout = new ConstraintLayout(context);
                            quantityLayout.setId((block_tag+"quantityLayoutCl").hashCode());
                            quantityLayout.setTag(block_tag+"quantityLayoutCl");
                            quantityLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

                             // padV insets the icons within their 30sdp boxes and spaces the count
                             // away from them.
                             int padV = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._9sdp);
                            int width1 = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._30sdp);
                            int height1 = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._30sdp);

                            quantityTv = new TextView(context);
                            quantityTv.setId((block_tag+"quantityTv").hashCode());
                            quantityTv.setTag(block_tag+"quantityTv");
                            // This text is replaced a few lines below by the synced quantity, for
                            // example 3 becomes "3".
                            quantityTv.setText("1");
                            // The size is given in pixels, like the other labels here.
                            quantityTv.setTextSize(COMPLEX_UNIT_PX, context.getResources().getDimension(com.intuit.ssp.R.dimen._7ssp));
                            quantityTv.setTextColor(ContextCompat.getColor(context,R.color.black));
                            quantityTv.setGravity(Gravity.CENTER);
                            quantityTv.setPadding(padV,0,padV,0);
                            quantityTv.setText(""+quantity);
                            quantityTv.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));

                            // Minus and plus icons are tinted black through a colour filter and
                            // padded by padV.
                            minusIv = new ImageView(context);
                            minusIv.setId((block_tag+"minusIv").hashCode());
                            minusIv.setTag(block_tag+"minusIv");
                            minusIv.setImageResource(R.drawable.minus);
                            minusIv.setColorFilter(context.getResources().getColor(R.color.black));
                            minusIv.setPadding(padV, padV, padV, padV);

                            plusIv = new ImageView(context);
                            plusIv.setId((block_tag+"plusIv").hashCode());
                            plusIv.setTag(block_tag+"plusIv");
                            plusIv.setImageResource(R.drawable.plus);
                            plusIv.setColorFilter(context.getResources().getColor(R.color.black));
                            plusIv.setPadding(padV, padV, padV, padV);

                            minusIv.setLayoutParams(new ConstraintLayout.LayoutParams(width1, height1));
                            quantityLayout.addView(minusIv);

                            quantityTv.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            quantityLayout.addView(quantityTv);

                            plusIv.setLayoutParams(new ConstraintLayout.LayoutParams(width1, height1));
                            quantityLayout.addView(plusIv);

                            ConstraintSet constraintSet2 = new ConstraintSet();
                            constraintSet2.clone(quantityLayout);
                            // Minus runs from the start to the count, plus from the count to the
                            // end, and the count is linked to both edges, so it sits centred with
                            // an icon in the space on each side.
                            constraintSet2.connect(minusIv.getId(), ConstraintSet.TOP, quantityLayout.getId(), ConstraintSet.TOP, 0);
                            constraintSet2.connect(minusIv.getId(), ConstraintSet.START, quantityLayout.getId(), ConstraintSet.START, 0);
                            constraintSet2.connect(minusIv.getId(), ConstraintSet.BOTTOM, quantityLayout.getId(), ConstraintSet.BOTTOM, 0);
                            constraintSet2.connect(minusIv.getId(), ConstraintSet.END, quantityTv.getId(), ConstraintSet.START, 0);
                            constraintSet2.connect(quantityTv.getId(), ConstraintSet.TOP, quantityLayout.getId(), ConstraintSet.TOP, 0);
                            constraintSet2.connect(quantityTv.getId(), ConstraintSet.START, quantityLayout.getId(), ConstraintSet.START, 0);
                            constraintSet2.connect(quantityTv.getId(), ConstraintSet.BOTTOM, quantityLayout.getId(), ConstraintSet.BOTTOM, 0);
                            constraintSet2.connect(quantityTv.getId(), ConstraintSet.END, quantityLayout.getId(), ConstraintSet.END, 0);
                            constraintSet2.connect(plusIv.getId(), ConstraintSet.TOP, quantityLayout.getId(), ConstraintSet.TOP, 0);
                            constraintSet2.connect(plusIv.getId(), ConstraintSet.START, quantityTv.getId(), ConstraintSet.END, 0);
                            constraintSet2.connect(plusIv.getId(), ConstraintSet.BOTTOM, quantityLayout.getId(), ConstraintSet.BOTTOM, 0);
                            constraintSet2.connect(plusIv.getId(), ConstraintSet.END, quantityLayout.getId(), ConstraintSet.END, 0);
                            constraintSet2.applyTo(quantityLayout);

                            // The stepper spans the width of the button layout.
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            quantityLayout.setLayoutParams(layoutParams2);
                            GradientDrawable cartDrawable = new GradientDrawable();
                            cartDrawable.setColor(context.getResources().getColor(R.color.white));
                            cartDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                            // The stroke width of 2 is in pixels, the unit
                            // GradientDrawable.setStroke uses.
                            cartDrawable.setStroke(2,context.getResources().getColor(R.color.black));
                            quantityLayout.setBackground(cartDrawable);

                            addCartLayout.addView(quantityLayout);
                            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            marginParams.setMargins(left, 0, left, 0);
                            addCartLayout.setLayoutParams(marginParams);

                            // Added at the end of the root, after the blocks processed before it.
                            itemView.getRoot().addView(addCartLayout);
                        }
                        else{
                            addCartTv = addCartLayout.findViewWithTag(block_tag+"addCartTv");
                            iconCartIv = addCartLayout.findViewWithTag(block_tag+"iconCartIv");
                            // Searched on the root because the stepper is nested inside the button
                            // layout; findViewWithTag searches every descendant. The build branch
                            // always adds the stepper, and the code below expects it to be found.
                            quantityLayout = itemView.getRoot().findViewWithTag(block_tag+"quantityLayoutCl");
                            minusIv = quantityLayout.findViewWithTag(block_tag+"minusIv");
                             quantityTv = quantityLayout.findViewWithTag(block_tag+"quantityTv");
                            plusIv = quantityLayout.findViewWithTag(block_tag+"plusIv");
                        }

                        // Show Hide UI
                        if (!data.getAvailableForSale().equals("true")) {
                            // The stepper shows only for a non-variant product that is for sale
                            // and already in the cart. getAvailableForSale is compared with the
                            // string "true", so any other value, such as "false", hides it; a
                            // variant product also hides it.
                            quantityLayout.setVisibility(View.GONE);
                        }
                        else if (data.isVariantAvailable()) {
                            quantityLayout.setVisibility(View.GONE);
                        }
                        else if (data.isCartAvailable()) {
                            quantityLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            quantityLayout.setVisibility(View.GONE);
                        }

                        if(addCartTv!=null) {
                            // Background and text colour are reset on every bind because the
                            // call-for-price styling sets them on the label, and a recycled label
                            // must not keep them.
                            addCartTv.setBackground(null);
                            addCartTv.setTextColor(context.getResources().getColor(R.color.white));
                            // For-sale button: the layout is filled with the theme colour or
                            // button_background_color, gets 4sdp corners, and a 1px border in
                            // button_border_color when one is given.
                            if (data.getAvailableForSale().equals("true")) {
                                GradientDrawable cartDrawable = new GradientDrawable();
                                cartDrawable.setColor(context.getResources().getColor(R.color.App_theme_color));
                                if (!object.isNull("button_background_color")) {
                                    if (!object.getString("button_background_color").isEmpty()) {
                                        cartDrawable.setColor(Color.parseColor(object.getString("button_background_color")));
                                    }
                                }
                                cartDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));

                                if (!object.isNull("button_border_color")) {
                                    if (!object.getString("button_border_color").isEmpty()) {
                                        int strokeWidth = 1;
                                        cartDrawable.setStroke(strokeWidth, Color.parseColor(object.getString("button_border_color")));
                                    }
                                }
                                addCartLayout.setBackground(cartDrawable);

                                // button_text_color overrides the white label colour set just
                                // above.
                                if (!object.isNull("button_text_color")) {
                                    if (!object.getString("button_text_color").isEmpty()) {
                                        addCartTv.setTextColor(Color.parseColor(object.getString("button_text_color")));
                                    }
                                }

                                // For variant products the label stays visible: "UPDATE CART" when
                                // the product is in the cart, otherwise variant_button_text, or
                                // the button text when that is empty.
                                if (data.isVariantAvailable()) {
                                    if (data.isCartAvailable()) {
                                        addCartTv.setVisibility(View.VISIBLE);
                                        if (iconCartIv != null)
                                            iconCartIv.setVisibility(View.VISIBLE);
                                        addCartTv.setText("UPDATE CART");
                                    } else {
                                        addCartTv.setVisibility(View.VISIBLE);
                                        if (iconCartIv != null) iconCartIv.setVisibility(View.VISIBLE);
                                        addCartTv.setText(addCartText);
                                        if (!variantTxt.isEmpty()) addCartTv.setText(variantTxt);
                                        // Pre-order styling needs data.isPreOrder, a non-null
                                        // Constants.product_template, and settings with
                                        // pre_order_product "1". A missing settings object or
                                        // pre_order_product key throws JSONException, which is
                                        // caught here so the rest of the bind goes on.
                                        if (data.isPreOrder() && Constants.product_template != null) {
                                            try {
                                                JSONObject mJsonObject = Constants.product_template.getJSONObject("settings");
                                                if (mJsonObject.getString("pre_order_product").equals("1")) {
                                                    // The pre-order text is upper-cased, so "pre-order
                                                    // now" shows as "PRE-ORDER NOW".
                                                    if (!mJsonObject.isNull("pre_order_button_text"))
                                                        addCartTv.setText(mJsonObject.getString("pre_order_button_text").toUpperCase());
                                                    if (!mJsonObject.isNull("pre_order_button_text_color"))
                                                        addCartTv.setTextColor(Color.parseColor(mJsonObject.getString("pre_order_button_text_color")));

                                                    // pre_order_button_font replaces face, style and
                                                    // size as the other fonts do.
                                                    if (!mJsonObject.isNull("pre_order_button_font")) {
                                                        if (!mJsonObject.getString("pre_order_button_font").isEmpty()) {
                                                            FontData fontData = Constants.getMatchedFont(context, mJsonObject.getString("pre_order_button_font"));
                                                            if (fontData != null) {
                                                                File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                                                addCartTv.setTypeface(Typeface.createFromFile(fontFile));
                                                                if (fontData.getFileName().contains("Bold")) {
                                                                    addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                                                } else if (fontData.getFileName().contains("Italic")) {
                                                                    addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                                                } else if (fontData.getFileName().contains("Bold Italic")) {
                                                                    addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                                                }
                                                                float fontSize = Constants.getFontSizeWithScreenSizes(context, Integer.parseInt(fontData.getSize()));
                                                                addCartTv.setTextSize(COMPLEX_UNIT_PX, fontSize);
                                                            }
                                                        }
                                                    }

                                                    // Without pre_order_button_background_color this
                                                    // drawable has no fill colour set, and it still
                                                    // replaces the layout's earlier background.
                                                    GradientDrawable drawable = new GradientDrawable();
                                                    if (!mJsonObject.isNull("pre_order_button_background_color")) {
                                                        if (!mJsonObject.getString("pre_order_button_background_color").isEmpty()) {
                                                            drawable.setColor(Color.parseColor(mJsonObject.getString("pre_order_button_background_color")));
                                                        }
                                                    }
                                                    drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));

                                                    // The border reuses the pre-order text colour, 1px
                                                    // wide.
                                                    if (!mJsonObject.isNull("pre_order_button_text_color")) {
                                                        if (!mJsonObject.getString("pre_order_button_text_color").isEmpty()) {
                                                            int strokeWidth = 1;
                                                            drawable.setStroke(strokeWidth, Color.parseColor(mJsonObject.getString("pre_order_button_text_color")));
                                                        }
                                                    }
                                                    addCartLayout.setBackground(drawable);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // Call-for-price styling runs after pre-order, so for a
                                        // product with both its text, colours and background win.
                                        // Its colour and text keys are read with getString, so one
                                        // missing key throws and the styling stops at that point
                                        // through the caught JSONException.
                                        if (Constants.product_template != null && data.isCallForPriceFound()) {
                                            try {
                                                JSONObject mJsonObject = Constants.product_template.getJSONObject("settings");
                                                // call_for_price_display_soldout decides only the
                                                // not-for-sale case: "1" shows the call-for-price
                                                // look for a product not for sale.
                                                String displayCallPrice = mJsonObject.getString("call_for_price_display_soldout");
                                                if (!data.getAvailableForSale().equals("true")) {
                                                    if (displayCallPrice.equals("1")) {
                                                        GradientDrawable callDrawable = new GradientDrawable();
                                                        // The label and the layout each get their own
                                                        // drawable with the same background colour, so the
                                                        // button looks uniform.
                                                        callDrawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                        callDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));

                                                        // The "square" style in Constants.app_corners_style
                                                        // squares the label's corners; the layout's drawable
                                                        // keeps its 4sdp radius.
                                                        if (Constants.app_corners_style.equals("square"))
                                                            callDrawable.setCornerRadius(0);
                                                        addCartTv.setBackground(callDrawable);
                                                        // The card text is upper-cased, so "call us" shows
                                                        // as "CALL US".
                                                        addCartTv.setText(mJsonObject.getString("call_for_price_product_card_text").toUpperCase());
                                                        addCartTv.setTextColor(Color.parseColor(mJsonObject.getString("call_for_price_button_text_color")));

                                                        GradientDrawable drawable = new GradientDrawable();
                                                        drawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                        drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                                                        addCartLayout.setBackground(drawable);

                                                        // The cart icon is hidden so only the call-for-price
                                                        // text shows.
                                                        if (iconCartIv != null) iconCartIv.setVisibility(View.GONE);
                                                    }
                                                } else {
                                                    // For a product on sale the call-for-price look is
                                                    // applied without reading the display_soldout value.
                                                    GradientDrawable callDrawable = new GradientDrawable();
                                                    callDrawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                    callDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));

                                                    if (Constants.app_corners_style.equals("square"))
                                                        callDrawable.setCornerRadius(0);
                                                    addCartTv.setBackground(callDrawable);
                                                    addCartTv.setText(mJsonObject.getString("call_for_price_product_card_text").toUpperCase());
                                                    addCartTv.setTextColor(Color.parseColor(mJsonObject.getString("call_for_price_button_text_color")));

                                                    GradientDrawable drawable = new GradientDrawable();
                                                    drawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                    drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                                                    addCartLayout.setBackground(drawable);

                                                    if (iconCartIv != null) iconCartIv.setVisibility(View.GONE);
                                                }

                                                // call_for_price_font is optional and checked with
                                                // isNull, unlike the colour and text keys above.
                                                if (!mJsonObject.isNull("call_for_price_font") && !mJsonObject.getString("call_for_price_font").isEmpty()) {
                                                    FontData fontData = Constants.getMatchedFont(context, mJsonObject.getString("call_for_price_font"));
                                                    if (fontData != null) {
                                                        File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                                        addCartTv.setTypeface(Typeface.createFromFile(fontFile));
                                                        if (fontData.getFileName().contains("Bold")) {
                                                            addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                                        } else if (fontData.getFileName().contains("Italic")) {
                                                            addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                                        } else if (fontData.getFileName().contains("Bold Italic")) {
                                                            addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                                        }
                                                        float fontSize = Constants.getFontSizeWithScreenSizes(context, Integer.parseInt(fontData.getSize()));
                                                        addCartTv.setTextSize(COMPLEX_UNIT_PX, fontSize);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // Non-variant product already in the cart: label and icon are
                                    // hidden so the stepper shown above takes their place.
                                    if (data.isCartAvailable()) {
                                        addCartTv.setVisibility(View.GONE);
                                        if (iconCartIv != null) iconCartIv.setVisibility(View.GONE);
                                    } else {
                                        // Not in the cart yet: label and icon are shown again,
                                        // since a recycled holder may have hidden them for another
                                        // product.
                                        addCartTv.setVisibility(View.VISIBLE);
                                        if (iconCartIv != null) iconCartIv.setVisibility(View.VISIBLE);
                                        addCartTv.setText(addCartText);

                                        // Same pre-order rules and styling as in the variant
                                        // branch.
                                        if (data.isPreOrder() && Constants.product_template != null) {
                                            try {
                                                JSONObject mJsonObject = Constants.product_template.getJSONObject("settings");
                                                if (mJsonObject.getString("pre_order_product").equals("1")) {
                                                    if (!mJsonObject.isNull("pre_order_button_text"))
                                                        addCartTv.setText(mJsonObject.getString("pre_order_button_text").toUpperCase());
                                                    if (!mJsonObject.isNull("pre_order_button_text_color"))
                                                        addCartTv.setTextColor(Color.parseColor(mJsonObject.getString("pre_order_button_text_color")));

                                                    if (!mJsonObject.isNull("pre_order_button_font")) {
                                                        if (!mJsonObject.getString("pre_order_button_font").isEmpty()) {
                                                            FontData fontData = Constants.getMatchedFont(context, mJsonObject.getString("pre_order_button_font"));
                                                            if (fontData != null) {
                                                                File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                                                addCartTv.setTypeface(Typeface.createFromFile(fontFile));
                                                                if (fontData.getFileName().contains("Bold")) {
                                                                    addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                                                } else if (fontData.getFileName().contains("Italic")) {
                                                                    addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                                                } else if (fontData.getFileName().contains("Bold Italic")) {
                                                                    addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                                                }
                                                                float fontSize = Constants.getFontSizeWithScreenSizes(context, Integer.parseInt(fontData.getSize()));
                                                                addCartTv.setTextSize(COMPLEX_UNIT_PX, fontSize);
                                                            }
                                                        }
                                                    }

                                                    GradientDrawable drawable = new GradientDrawable();
                                                    if (!mJsonObject.isNull("pre_order_button_background_color")) {
                                                        if (!mJsonObject.getString("pre_order_button_background_color").isEmpty()) {
                                                            drawable.setColor(Color.parseColor(mJsonObject.getString("pre_order_button_background_color")));
                                                        }
                                                    }
                                                    drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));

                                                    if (!mJsonObject.isNull("pre_order_button_text_color")) {
                                                        if (!mJsonObject.getString("pre_order_button_text_color").isEmpty()) {
                                                            int strokeWidth = 1;
                                                            drawable.setStroke(strokeWidth, Color.parseColor(mJsonObject.getString("pre_order_button_text_color")));
                                                        }
                                                    }
                                                    addCartLayout.setBackground(drawable);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Here product_template is tested before
                                        // isCallForPriceFound, the reverse of the variant branch;
                                        // in both, the styling needs both conditions.
                                        if (Constants.product_template != null) {
                                            try {
                                                if (data.isCallForPriceFound()) {
                                                    JSONObject mJsonObject = Constants.product_template.getJSONObject("settings");
                                                    String displayCallPrice = mJsonObject.getString("call_for_price_display_soldout");
                                                    // As in the variant branch, display_soldout "1" is
                                                    // needed only when the product is not for sale.
                                                    if (!data.getAvailableForSale().equals("true")) {
                                                        if (displayCallPrice.equals("1")) {
                                                            GradientDrawable callDrawable = new GradientDrawable();
                                                            callDrawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                            callDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));

                                                            if (Constants.app_corners_style.equals("square"))
                                                                callDrawable.setCornerRadius(0);
                                                            addCartTv.setBackground(callDrawable);
                                                            addCartTv.setText(mJsonObject.getString("call_for_price_product_card_text").toUpperCase());
                                                            addCartTv.setTextColor(Color.parseColor(mJsonObject.getString("call_for_price_button_text_color")));

                                                            GradientDrawable drawable = new GradientDrawable();
                                                            drawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                            drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                                                            addCartLayout.setBackground(drawable);

                                                            if (iconCartIv != null) iconCartIv.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        // For a product on sale the call-for-price look is
                                                        // applied directly, hiding the cart icon.
                                                        GradientDrawable callDrawable = new GradientDrawable();
                                                        callDrawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                        callDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));

                                                        if (Constants.app_corners_style.equals("square"))
                                                            callDrawable.setCornerRadius(0);
                                                        addCartTv.setBackground(callDrawable);
                                                        addCartTv.setText(mJsonObject.getString("call_for_price_product_card_text").toUpperCase());
                                                        addCartTv.setTextColor(Color.parseColor(mJsonObject.getString("call_for_price_button_text_color")));

                                                        GradientDrawable drawable = new GradientDrawable();
                                                        drawable.setColor(Color.parseColor(mJsonObject.getString("call_for_price_button_background_color")));
                                                        drawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                                                        addCartLayout.setBackground(drawable);

                                                        if (iconCartIv != null) iconCartIv.setVisibility(View.GONE);
                                                    }

                                                    // Optional call_for_price_font, applied after the
                                                    // colours and text.
                                                    if (!mJsonObject.isNull("call_for_price_font") && !mJsonObject.getString("call_for_price_font").isEmpty()) {
                                                        FontData fontData = Constants.getMatchedFont(context, mJsonObject.getString("call_for_price_font"));
                                                        if (fontData != null) {
                                                            File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                                            addCartTv.setTypeface(Typeface.createFromFile(fontFile));
                                                            if (fontData.getFileName().contains("Bold")) {
                                                                addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                                            } else if (fontData.getFileName().contains("Italic")) {
                                                                addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                                            } else if (fontData.getFileName().contains("Bold Italic")) {
                                                                addCartTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                                            }
                                                            float fontSize = Constants.getFontSizeWithScreenSizes(context, Integer.parseInt(fontData.getSize()));
                                                            addCartTv.setTextSize(COMPLEX_UNIT_PX, fontSize);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // The click checks availability again when it happens, and passes
                                // the image view, product, position and 0 to onAdd.
                                addCartTv.setOnClickListener(view -> {
                                    if (data.getAvailableForSale().equals("true")) {
                                        listener.onAdd(imgView, data, position, 0);
                                    }
                                });
                            } else {
                                // Not-for-sale button: default text on a flat grey
                                // RGB(192,192,192) fill with 4sdp corners and white text.
                                addCartTv.setText(addCartText);
                                GradientDrawable cartDrawable = new GradientDrawable();
                                cartDrawable.setColor(Color.rgb(
                                        192,
                                        192,
                                        192));
                                cartDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp));
                                addCartLayout.setBackground(cartDrawable);
                                addCartTv.setTextColor(context.getResources().getColor(R.color.white));
                            }

                        }
                        // Refreshed on every bind so a recycled stepper shows this product's
                        // quantity.
                        if(quantityTv!=null) {
                            quantityTv.setText(""+quantity);
                            }

                        if(minusIv!=null) {
                            // Minus asks the listener to step down; the flag passed is true when
                            // the quantity is at or below the minimum order. Example:
                            // minimumLimitedQty "2" with quantity 2 passes true, quantity 3 passes
                            // false; an empty minimum counts as 1.
                            minusIv.setOnClickListener(v -> {
                                if (data.getAvailableForSale().equals("true")) {
                                    int mOrder = 1;
                                    if(!data.getMinimumLimitedQty().isEmpty()){
                                        mOrder = Integer.parseInt(data.getMinimumLimitedQty());
                                    }
                                    if (quantity > mOrder) {
                                        listener.onMinus(imgView, data, position, false);
                                    }
                                    else {
                                        listener.onMinus(imgView, data, position, true);
                                    }
                                }
                            });
                        }
                        if(plusIv!=null) {
                            // Plus acts only for a for-sale product without variants and checks
                            // the first variant's stock and the limits. It expects at least one
                            // entry in getVariantDataArrayList, since get(0) throws
                            // IndexOutOfBoundsException on an empty list.
                            plusIv.setOnClickListener(v -> {
                                if (data.getAvailableForSale().equals("true")) {
                                    if (!data.isVariantAvailable()) {
                                        VariantData variantData = data.getVariantDataArrayList().get(0);
                                        // Stock check first: quantityAvailable must be an integer
                                        // string, and quantity must be below it. Example: stock
                                        // "5" with quantity 5 shows the message ending in "Thank
                                        // you".
                                        if (quantity < Integer.parseInt(variantData.getQuantityAvailable())) {

                                            // Limit precedence: 99 by default, then the product's
                                            // limit, then the variant's limit, the last non-empty
                                            // one winning. Example: product "10" and variant "4"
                                            // give a limit of 4.
                                            int maxLimit = 99;

                                            if(!data.getProductMaxLimit().isEmpty()){
                                                 maxLimit = Integer.parseInt(data.getProductMaxLimit());
                                            }
                                            if(!variantData.getVariantMaxLimit().isEmpty()){
                                                maxLimit = Integer.parseInt(variantData.getVariantMaxLimit());
                                            }
                                            // Quantity of this product already in the cart under other variants
                                            int sum = 0;
                                            for (CartData cartData : Constants.getCartDataArrayList()) {
                                                // && binds tighter than ||, so an entry is skipped
                                                // when it is this product under the same variant, or
                                                // any other product. Example: this product with
                                                // variant X at 2 and variant Y at 3, bound for X,
                                                // gives sum 3.
                                                if (cartData.getProduct_id().equals(data.getProduct_id()) && cartData.getSelectVariant().getVariantId().equals(variantData.getVariantId())
                                                        || !data.getProduct_id().equals(cartData.getProduct_id())) {
                                                    continue;
                                                }
                                                sum += cartData.getProductQuantity();
                                            }
                                            // The current quantity plus other variants must stay
                                            // strictly below the limit. Example: sum 3, quantity 1
                                            // and limit 5 give 4 < 5, so onPlus is called;
                                            // quantity 2 gives 5 and the dialog shows.
                                            if((sum+quantity)<maxLimit)
                                                listener.onPlus(imgView, data, position);
                                            else
                                                errorDialog( "Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale.");


                                        }
                                        else
                                            errorDialog("Maximum quantity reached", "No more " + data.getProduct_name() + " are available for sale. Thank you");

                                    }
                                }
                            });

                        }
                    }
                    else if (object.getString("block_type").equals("color_swatch")) {
                        // Swatches need a product with variants and a non-empty colour list; when
                        // either fails this block does nothing on this bind.
                        if (!data.getColorDataArrayList().isEmpty() && data.isVariantAvailable()) {
                            ConstraintLayout constraintLayout = itemView.getRoot().findViewWithTag(block_tag);
                            RecyclerView swatchesRv;
                            if (constraintLayout == null) {
                                constraintLayout = new ConstraintLayout(context);
                                constraintLayout.setId(block_tag.hashCode());
                                constraintLayout.setTag(block_tag);

                                // A horizontal RecyclerView of full width, tagged so later binds
                                // reuse it instead of adding another.
                                swatchesRv = new RecyclerView(context);
                                swatchesRv.setId((block_tag+"swatchesRv").hashCode());
                                swatchesRv.setTag(block_tag+"swatchesRv");
                                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                swatchesRv.setLayoutParams(layoutParams);
                                constraintLayout.addView(swatchesRv);


                                LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                marginParams.setMargins(left, 0, left, 0);
                                constraintLayout.setLayoutParams(marginParams);

                                itemView.getRoot().addView(constraintLayout);
                            }
                            else{
                                swatchesRv =constraintLayout.findViewWithTag(block_tag+"swatchesRv");
                            }

                            if (swatchesRv != null) {
                                // A new layout manager and a new ProductSwatchesAdapter are set on
                                // every bind, so the row shows data.getSelectedColorSwatches for
                                // the product bound now.
                                swatchesRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                                ProductSwatchesAdapter adapter1 = new ProductSwatchesAdapter(context, data.getSelectedColorSwatches());
                                swatchesRv.setAdapter(adapter1);
                                adapter1.notifyDataSetChanged();
                            }
                        }
                    }
                    else if (object.getString("block_type").equals("margin")) {

                        // A 6sdp spacer; it holds no product data, so it is built once and never
                        // updated.
                        if(itemView.getRoot().findViewWithTag(block_tag)==null){
                            TextView textView = new TextView(context);
                            textView.setId(block_tag.hashCode());
                            textView.setTag(block_tag);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp));
                            textView.setLayoutParams(layoutParams);
                            itemView.getRoot().addView(textView);
                        }
                    }
                    else if (object.getString("block_type").equals("custom_text")) {
                        // Custom text shows configured content with the block's colours and font;
                        // none of it depends on the product.
                        TextView customTv = itemView.getRoot().findViewWithTag(block_tag);
                        if (customTv == null) {
                            customTv = new TextView(context);
                            customTv.setId(block_tag.hashCode());
                            customTv.setTag(block_tag);
                            customTv.setTextColor(context.getResources().getColor(R.color.border_grey_color));
                            int txtSize = context.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._10ssp);
                            customTv.setTextSize(COMPLEX_UNIT_PX, txtSize);
                            customTv.setTypeface(ResourcesCompat.getFont(context,R.font.roboto_regular));

                            if(!object.isNull("background_color")){
                                if(!object.getString("background_color").isEmpty()){
                                    customTv.setBackgroundColor(Color.parseColor(object.getString("background_color")));
                                }
                            }

                            if(!object.isNull("text_color")){
                                if(!object.getString("text_color").isEmpty()){
                                    customTv.setTextColor(Color.parseColor(object.getString("text_color")));

                                }
                            }

                            // Without content the label stays empty but keeps its size and
                            // background.
                            if(!object.isNull("content")){
                                if(!object.getString("content").isEmpty()){
                                    customTv.setText(object.getString("content"));
                                }
                            }

                            // custom_text_font replaces face, style and size as the other fonts
                            // do.
                            if(!object.isNull("custom_text_font")){
                                if(!object.getString("custom_text_font").isEmpty()){
                                    FontData fontData = Constants.getMatchedFont(context,object.getString("custom_text_font"));
                                    if(fontData!=null){
                                        File fontFile = new File(context.getFilesDir(), fontData.getFileName());
                                        customTv.setTypeface(Typeface.createFromFile(fontFile));
                                        if(fontData.getFileName().contains("Bold")){
                                            customTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD);
                                        }
                                        else if(fontData.getFileName().contains("Italic")){
                                            customTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.ITALIC);
                                        }
                                        else if(fontData.getFileName().contains("Bold Italic")){
                                            customTv.setTypeface(Typeface.createFromFile(fontFile), Typeface.BOLD_ITALIC);
                                        }
                                        float fontSize  = Constants.getFontSizeWithScreenSizes(context,Integer.parseInt(fontData.getSize()));
                                        customTv.setTextSize(COMPLEX_UNIT_PX ,fontSize);
                                    }
                                }
                            }

                            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            marginParams.setMargins(left, 0, left, 0);
                            customTv.setLayoutParams(marginParams);
                            itemView.getRoot().addView(customTv);

                        }else{
                            // On rebind the content is set again only when it is present and
                            // non-empty; colour and font stay from the build.
                            if(!object.isNull("content") && !object.getString("content").isEmpty()){
                                customTv.setText(object.getString("content"));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSONException in the block walk ends here; blocks already processed keep their
            // state and later blocks are skipped for this bind.
            e.printStackTrace();
        }


        // requestLayout after adding or removing child views makes the root measure again with its
        // new children.
        itemView.getRoot().requestLayout();
        // A card click stores the position in Constants.scrollPosition before reporting the
        // product, and passes imgView, which is the product image when an image block exists.
        itemView.getRoot().setOnClickListener(view -> {
            Constants.scrollPosition =  position;
            listener.onProduct(imgView, data, position);
        });
    }
    /**
     * Shows a one-button error dialog with the given heading and text; the plus handler uses it
     * when a stock or quantity limit is reached.
     */
    private void errorDialog(String msg,String desc) {

        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.error_content_layout, null);
        dialog.setContentView(view);
        // An empty BitmapDrawable replaces the window's default dialog background, so only the
        // inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        TextView headingTxt = view.findViewById(R.id.textView);
        TextView descriptionTxt = view.findViewById(R.id.textView2);
        headingTxt.setText(msg);
        descriptionTxt.setText(desc);
        // The layout's yes_btn is used as the single OK button, and it just dismisses the dialog.
        TextView noBtn = view.findViewById(R.id.yes_btn);
        noBtn.setText("OK");
        noBtn.setOnClickListener(view1 -> dialog.dismiss());

        // Square style flattens the dialog and button corners; the app_colors block below may then
        // replace the button background again.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable cartDrawable = new GradientDrawable();
            cartDrawable.setColor(context.getResources().getColor(R.color.white));
            cartDrawable.setCornerRadius(0);
            view.setBackground(cartDrawable);

            GradientDrawable cartBtnDrawable = new GradientDrawable();
            cartBtnDrawable.setColor(context.getResources().getColor(R.color.App_theme_color));
            cartBtnDrawable.setCornerRadius(0);
            noBtn.setBackground(cartBtnDrawable);

        }

        try {
            // With a "general" object in Constants.app_colors, the button takes its
            // button_background and button_text colours, with 25sdp corners unless the style is
            // square. A missing key inside it throws JSONException, caught below, and the earlier
            // look stays.
            if(Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")){
                GradientDrawable cartBtnDrawable = new GradientDrawable();
                cartBtnDrawable.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                if (Constants.app_corners_style.equals("square"))
                    cartBtnDrawable.setCornerRadius(0);
                else
                    cartBtnDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                noBtn.setBackground(cartBtnDrawable);
                noBtn.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog width is 85 percent of the display width, with the integer division done
        // first. Example: 1080 / 100 = 10, times 85 gives 850 pixels.
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = width / 100 * 85;
        // CENTER_HORIZONTAL centres the narrower window across the screen.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Asks for confirmation, then removes this product from the shared cart list, resets its cart
     * fields, redraws the row through the adapter from the last bind and posts a cart update
     * event.
     */
    private void deleteCartItem(ProductData productData, int position) {
        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_content_layout, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        TextView headingTxt =  view.findViewById(R.id.textView);
        TextView descriptionTxt = view.findViewById(R.id.textView2);

        // Fixed English heading and question; the layout supplies the rest.
        descriptionTxt.setText("Are you sure to remove this product to cart?");
        headingTxt.setText("Delete Product");

        TextView yesBtn = view.findViewById(R.id.yes_btn);
        yesBtn.setText("YES");

        TextView noBtn = view.findViewById(R.id.no_btn);
        noBtn.setText("NO");

        // Only the square style sets a white square background on the dialog view; otherwise the
        // layout's own background stays.
        GradientDrawable cartDrawable = new GradientDrawable();
        if (Constants.app_corners_style.equals("square")) {
            cartDrawable.setColor(context.getResources().getColor(R.color.white));
            cartDrawable.setCornerRadius(0);
            view.setBackground(cartDrawable);
        }

        // YES uses the second primary colour and NO the theme colour, both with 25sdp corners
        // unless the style is square.
        GradientDrawable cartBtnDrawable1 = new GradientDrawable();
        cartBtnDrawable1.setColor(context.getResources().getColor(R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square"))
            cartBtnDrawable1.setCornerRadius(0);
        else
            cartBtnDrawable1.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        yesBtn.setBackground(cartBtnDrawable1);

        GradientDrawable cartBtnDrawable = new GradientDrawable();
        cartBtnDrawable.setColor(context.getResources().getColor(R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            cartBtnDrawable.setCornerRadius(0);
        } else {
            cartBtnDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
        }
        noBtn.setBackground(cartBtnDrawable);

        yesBtn.setOnClickListener(v -> {

            // The first cart entry with the same product id is removed; any further entries for
            // that product stay. If none matches, data stays null and remove is called with null.
            CartData data = null;
            for (CartData cardData : Constants.getCartDataArrayList()) {
                if (cardData.getProduct_id().equals(productData.getProduct_id())) {
                    data = cardData;
                    break;
                }
            }
            Constants.getCartDataArrayList().remove(data);

                // Resets to quantity 1 and not in cart, the same values bind uses for a product
                // with no cart entry.
                productData.setCartQuantity(1);
                productData.setCartAvailable(false);
            // Redraws the row at the position given to this method, so bind runs again and syncs
            // from the updated cart list.
            customProdBlockAdapter.notifyItemChanged(position);
            // An Event.CartUpdate with an empty string is posted on GlobalBus so other subscribers
            // can react to the cart change.
            Event.CartUpdate event = new Event.CartUpdate("");
            GlobalBus.getBus().post(event);
            dialog.dismiss();

        });
        // NO only closes the dialog and leaves the cart unchanged.
        noBtn.setOnClickListener(view1 -> dialog.dismiss());

        // Same 85 percent width computation as errorDialog.
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = width / 100 * 85;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
}
