/*
 * Describes one cart line as a mutable bean: product fields, the chosen variant, quantity, prices
 * kept as strings, media, tags, collections, option headers and custom add-on fields. clone makes
 * an independent copy by writing a line to JSON with Gson and reading it back, which creates new
 * lists and nested objects. Every string starts empty or "0" and every list starts empty, so on a
 * new line only selectVariant is null.
 */
package com.ixlero.ownsdk.Data.Cart;

import com.google.gson.Gson;
import com.ixlero.ownsdk.Data.MetaFieldData;
import java.util.ArrayList;

// One cart line: the product, its selected variant, quantity and add-ons; kept as JSON.
public class CartData {
    /**
     * cart_line_id and original_id are separate strings; setting one does not change the other.
     */
    private String cart_line_id = "";
    private String original_id = "";
    private String product_id = "";
    private String product_name = "";
    private String product_desc = "";
    private String product_image = "";
    /**
     * Set through setIndex with no getter here, yet it is still carried through clone's JSON round
     * trip.
     */
    private int index;
    private String productType = "";
    private String vendor = "";
    /**
     * A string, not a boolean, so callers compare its text.
     */
    private String availableForSale = "";
    /**
     * The three limits are strings with setters only. Parse them before comparing them with
     * productQuantity.
     */
    private String productMaxLimit = "";
    private String productMinLimit = "";
    private String minimumLimitedQty = "";
    /**
     * An int quantity, 0 on a new line. Nothing in this class checks it against the limits above.
     */
    private int productQuantity;
    private String rating = "";
    private boolean discount;
    private boolean newProduct;
    private boolean variantAvailable;
    private boolean customizedAttribute;
    private boolean sold;
    /**
     * The price strings start as "0" rather than empty.
     */
    private String discountPrice = "0";
    private String delivery_label = "";
    private String delivery_count = "";
    private String productPrice = "0";
    private String originalPrice = "0";
    private String extraPrice = "0";
    /**
     * A float total stored as it is given. Nothing here recomputes it from the price strings and
     * the quantity.
     */
    private float totalPrice;
    private String addon_type = "";
    /**
     * The chosen variant. It is null until setSelectVariant is called, the only field without a
     * non-null default.
     */
    private VariantData selectVariant;
    private ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    private ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
    private ArrayList<String> tagDataArrayList = new ArrayList<>();
    /**
     * All variants of the product. selectVariant is set on its own and is not checked against this
     * list.
     */
    private ArrayList<VariantData> variantDataArrayList = new ArrayList<>();
    private ArrayList<MetaFieldData> metaFieldDataArrayList = new ArrayList<>();
    /**
     * originalCollectionsList and collectionsArrayList are separate lists, and only the latter has
     * a getter.
     */
    private ArrayList<String> originalCollectionsList = new ArrayList<>();
    private ArrayList<String> collectionsArrayList = new ArrayList<>();
    /**
     * Public, so code may change these two lists directly as well as through their accessors.
     */
    public ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    public ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();

    // A deep copy of the given line.
    public CartData clone(CartData cartData) {
        Gson gson = new Gson();
        // The copy owns new lists and nested objects, so editing it later leaves the source line
        // untouched.
        return gson.fromJson(gson.toJson(cartData), CartData.class);
    }

    public String getCart_line_id() {
        return cart_line_id;
    }

    public void setCart_line_id(String cart_line_id) {
        this.cart_line_id = cart_line_id;
    }

    public String getOriginal_id() {
        return original_id;
    }

    public void setOriginal_id(String original_id) {
        this.original_id = original_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(String availableForSale) {
        this.availableForSale = availableForSale;
    }

    public void setProductMaxLimit(String productMaxLimit) {
        this.productMaxLimit = productMaxLimit;
    }

    public void setProductMinLimit(String productMinLimit) {
        this.productMinLimit = productMinLimit;
    }

    public void setMinimumLimitedQty(String minimumLimitedQty) {
        this.minimumLimitedQty = minimumLimitedQty;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    /**
     * Stores any int, including zero or negative values; enforcing limits is left to callers.
     */
    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean isDiscount() {
        return discount;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public void setNewProduct(boolean newProduct) {
        this.newProduct = newProduct;
    }

    public void setVariantAvailable(boolean variantAvailable) {
        this.variantAvailable = variantAvailable;
    }

    public boolean isCustomizedAttribute() {
        return customizedAttribute;
    }

    public void setCustomizedAttribute(boolean customizedAttribute) {
        this.customizedAttribute = customizedAttribute;
    }

    public boolean isSold() {
        return sold;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getDelivery_label() {
        return delivery_label;
    }

    public void setDelivery_label(String delivery_label) {
        this.delivery_label = delivery_label;
    }

    public void setDelivery_count(String delivery_count) {
        this.delivery_count = delivery_count;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public void setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getAddon_type() {
        return addon_type;
    }

    public void setAddon_type(String addon_type) {
        this.addon_type = addon_type;
    }

    public VariantData getSelectVariant() {
        return selectVariant;
    }

    /**
     * Stored by reference, so later changes to the passed variant show in this line. Use clone for
     * a detached copy.
     */
    public void setSelectVariant(VariantData selectVariant) {
        this.selectVariant = selectVariant;
    }

    public void setImageDataArrayList(ArrayList<ImageData> imageDataArrayList) {
        this.imageDataArrayList = imageDataArrayList;
    }

    public void setVideoDataArrayList(ArrayList<VideoData> videoDataArrayList) {
        this.videoDataArrayList = videoDataArrayList;
    }

    public void setTagDataArrayList(ArrayList<String> tagDataArrayList) {
        this.tagDataArrayList = tagDataArrayList;
    }

    public ArrayList<VariantData> getVariantDataArrayList() {
        return variantDataArrayList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to that list
     * show in this line.
     */
    public void setVariantDataArrayList(ArrayList<VariantData> variantDataArrayList) {
        this.variantDataArrayList = variantDataArrayList;
    }

    public void setMetaFieldDataArrayList(ArrayList<MetaFieldData> metaFieldDataArrayList) {
        this.metaFieldDataArrayList = metaFieldDataArrayList;
    }

    public void setOriginalCollectionsList(ArrayList<String> originalCollectionsList) {
        this.originalCollectionsList = originalCollectionsList;
    }

    public ArrayList<String> getCollectionsArrayList() {
        return collectionsArrayList;
    }

    public void setCollectionsArrayList(ArrayList<String> collectionsArrayList) {
        this.collectionsArrayList = collectionsArrayList;
    }

    /**
     * Returns the live list, the same object as the public field, so changes made through it alter
     * the line.
     */
    public ArrayList<CustomAttributesData> getCustomAttributesDataArrayList() {
        return customAttributesDataArrayList;
    }

    public void setCustomAttributesDataArrayList(ArrayList<CustomAttributesData> customAttributesDataArrayList) {
        this.customAttributesDataArrayList = customAttributesDataArrayList;
    }
}
