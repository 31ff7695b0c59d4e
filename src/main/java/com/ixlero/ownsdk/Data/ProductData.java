/*
 * Carries what the app holds about one product: identifiers, text, and prices and quantity limits
 * stored as strings, plus counts and flags, the selected variant, and lists of images, variants,
 * options, videos, colour swatches, tags, metafields, collections and custom attributes. Strings
 * default to empty, prices to "0" and the quantity to "1", so a new object parses to zero prices
 * and one unit. Every method is a plain getter or setter, so nothing here checks that
 * selectVariant is among the variants or that the flags agree with the prices.
 */
package com.ixlero.ownsdk.Data;

import com.ixlero.ownsdk.Data.Cart.ColorData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import java.io.Serializable;
import java.util.ArrayList;

// A store product with its variants, options and media; kept as JSON (wishlist, recently viewed).
public class ProductData implements Serializable {
    /**
     * original_id and product_id are separate strings with their own setters, and neither is
     * derived from the other here, so code that compares products must use the same one
     * consistently.
     */
    private String original_id = "";
    private String product_id = "";
    private String product_name = "";
    private String product_desc = "";
    private String product_image = "";
    private String sku = "";
    /**
     * Starts empty, and the class never clears it, so a product keeps the last line id it was
     * given until setCart_line_id is called again.
     */
    private String cart_line_id = "";
    private String rating = "";
    private String vendor = "";
    private String productType = "";
    private String createdAt = "";
    private String updatedAt = "";
    private String publishAt = "";
    private String totalInventory = "";
    /**
     * Availability is held as a string, not a boolean, so a check has to compare the text; the
     * empty default matches neither "true" nor "false".
     */
    private String availableForSale = "";
    /**
     * The three prices default to "0" and are independent: the class never computes productPrice
     * from originalPrice and discountPrice, nor sets the discount flag from them. For example,
     * after only setOriginalPrice("20"), getProductPrice still returns "0".
     */
    private String originalPrice = "0";
    private String discountPrice = "0";
    private String productPrice = "0";
    /**
     * Defaults to "1", while cartQuantity below is an int that defaults to 0; the two are separate
     * fields, and setting one leaves the other unchanged.
     */
    private String productQuantity = "1";
    /**
     * The limits start as empty strings rather than "0", so code that parses them must handle the
     * empty string before treating them as numbers; the class does not check that the minimum is
     * below the maximum.
     */
    private String productMaxLimit = "";
    private String productMinLimit = "";
    private String minimumLimitedQty = "";
    /**
     * extraPrice, addon_type and index have getters but no setters, so no method of this class
     * changes them and on an object built with new they stay "0", empty and 0.
     */
    private String extraPrice = "0";
    private String delivery_label = "";
    private String delivery_count = "";
    private String addon_type = "";
    private int index;
    private int cartQuantity;
    private boolean cartAvailable;
    private boolean favourite;
    private boolean discount;
    private boolean newProduct;
    private boolean variantAvailable;
    private boolean defaultTitleOnLocation;
    private boolean callForPriceFound;
    private boolean customizedAttribute;
    private boolean preOrder;
    /**
     * Null until setSelectVariant is called, so readers must check for null; storing a variant
     * here does not add it to variantDataArrayList.
     */
    private VariantData selectVariant;
    /**
     * These six lists are public and created empty, with getters but no setters, so callers fill
     * them in place through the field or the returned reference and cannot swap in a new list.
     */
    public ArrayList<ImageData> imageDataArrayList = new ArrayList<>();
    public ArrayList<VariantData> variantDataArrayList = new ArrayList<>();
    public ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    public ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
    /**
     * colorDataArrayList and selectedColorSwatches are distinct lists of the same type, and
     * nothing here moves or copies a swatch from one to the other.
     */
    public ArrayList<ColorData> colorDataArrayList = new ArrayList<>();
    public ArrayList<ColorData> selectedColorSwatches = new ArrayList<>();
    /**
     * Unlike the public lists above, these are private. Only tagDataArrayList can be replaced, and
     * its setter keeps the caller's list itself, so passing null makes the getter return null.
     */
    private ArrayList<String> tagDataArrayList = new ArrayList<>();
    private ArrayList<MetaFieldData> metaFieldDataArrayList = new ArrayList<>();
    /**
     * originalCollectionsList and collectionsArrayList are two separate lists, and nothing in this
     * class copies one into the other.
     */
    private ArrayList<String> originalCollectionsList = new ArrayList<>();
    private ArrayList<String> collectionsArrayList = new ArrayList<>();
    private ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();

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

    public String getProduct_desc() {
        return product_desc;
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

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getCart_line_id() {
        return cart_line_id;
    }

    public void setCart_line_id(String cart_line_id) {
        this.cart_line_id = cart_line_id;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public void setPublishAt(String publishAt) {
        this.publishAt = publishAt;
    }

    public void setTotalInventory(String totalInventory) {
        this.totalInventory = totalInventory;
    }

    public String getAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(String availableForSale) {
        this.availableForSale = availableForSale;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductMaxLimit() {
        return productMaxLimit;
    }

    public void setProductMaxLimit(String productMaxLimit) {
        this.productMaxLimit = productMaxLimit;
    }

    public String getProductMinLimit() {
        return productMinLimit;
    }

    public void setProductMinLimit(String productMinLimit) {
        this.productMinLimit = productMinLimit;
    }

    public String getMinimumLimitedQty() {
        return minimumLimitedQty;
    }

    public void setMinimumLimitedQty(String minimumLimitedQty) {
        this.minimumLimitedQty = minimumLimitedQty;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public String getDelivery_label() {
        return delivery_label;
    }

    public void setDelivery_label(String delivery_label) {
        this.delivery_label = delivery_label;
    }

    public String getDelivery_count() {
        return delivery_count;
    }

    public void setDelivery_count(String delivery_count) {
        this.delivery_count = delivery_count;
    }

    public String getAddon_type() {
        return addon_type;
    }

    public int getIndex() {
        return index;
    }

    public int getCartQuantity() {
        return cartQuantity;
    }

    public void setCartQuantity(int cartQuantity) {
        this.cartQuantity = cartQuantity;
    }

    public boolean isCartAvailable() {
        return cartAvailable;
    }

    public void setCartAvailable(boolean cartAvailable) {
        this.cartAvailable = cartAvailable;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isDiscount() {
        return discount;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public boolean isNewProduct() {
        return newProduct;
    }

    public void setNewProduct(boolean newProduct) {
        this.newProduct = newProduct;
    }

    public boolean isVariantAvailable() {
        return variantAvailable;
    }

    public void setVariantAvailable(boolean variantAvailable) {
        this.variantAvailable = variantAvailable;
    }

    public boolean isDefaultTitleOnLocation() {
        return defaultTitleOnLocation;
    }

    public void setDefaultTitleOnLocation(boolean defaultTitleOnLocation) {
        this.defaultTitleOnLocation = defaultTitleOnLocation;
    }

    public boolean isCallForPriceFound() {
        return callForPriceFound;
    }

    public void setCallForPriceFound(boolean callForPriceFound) {
        this.callForPriceFound = callForPriceFound;
    }

    public boolean isCustomizedAttribute() {
        return customizedAttribute;
    }

    public void setCustomizedAttribute(boolean customizedAttribute) {
        this.customizedAttribute = customizedAttribute;
    }

    public boolean isPreOrder() {
        return preOrder;
    }

    public void setPreOrder(boolean preOrder) {
        this.preOrder = preOrder;
    }

    public VariantData getSelectVariant() {
        return selectVariant;
    }

    public void setSelectVariant(VariantData selectVariant) {
        // Keeps the reference passed in, so later changes to that VariantData object show through
        // getSelectVariant.
        this.selectVariant = selectVariant;
    }

    public ArrayList<ImageData> getImageDataArrayList() {
        return imageDataArrayList;
    }

    public ArrayList<VariantData> getVariantDataArrayList() {
        return variantDataArrayList;
    }

    public ArrayList<OptionHeader> getOptionHeaderArrayList() {
        return optionHeaderArrayList;
    }

    public ArrayList<VideoData> getVideoDataArrayList() {
        return videoDataArrayList;
    }

    public ArrayList<ColorData> getColorDataArrayList() {
        return colorDataArrayList;
    }

    public ArrayList<ColorData> getSelectedColorSwatches() {
        return selectedColorSwatches;
    }

    public ArrayList<String> getTagDataArrayList() {
        return tagDataArrayList;
    }

    public void setTagDataArrayList(ArrayList<String> tagDataArrayList) {
        this.tagDataArrayList = tagDataArrayList;
    }

    public ArrayList<MetaFieldData> getMetaFieldDataArrayList() {
        return metaFieldDataArrayList;
    }

    public ArrayList<String> getOriginalCollectionsList() {
        return originalCollectionsList;
    }

    public ArrayList<String> getCollectionsArrayList() {
        return collectionsArrayList;
    }

    public ArrayList<CustomAttributesData> getCustomAttributesDataArrayList() {
        return customAttributesDataArrayList;
    }
}
