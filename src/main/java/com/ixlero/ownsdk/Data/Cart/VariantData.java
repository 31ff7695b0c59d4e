/*
 * Holds one product variant: identifiers, title, SKU, weight, price, purchase limits, stock
 * values, image references and flags, plus four lists for chosen options, metafields, per-location
 * stock and custom attributes. Most values are text, so parsing is left to callers. Three lists
 * are public fields, and the metafield, store stock and custom attribute lists can be swapped by
 * setters, so a reference taken earlier may point to a list no longer attached. Being
 * Serializable, it needs every element in those lists to be serializable too.
 */
package com.ixlero.ownsdk.Data.Cart;

import com.ixlero.ownsdk.Data.MetaFieldData;
import java.io.Serializable;
import java.util.ArrayList;

// One variant of a product: price, stock, limits and selected options.
public class VariantData implements Serializable {
    /**
     * Two separate identifiers; nothing here derives one from the other.
     */
    private String originalId = "";
    private String variantId = "";
    private String title = "";
    private String sku = "";
    /**
     * Weight, price, compare price and both quantities start as "0", so parsing a fresh instance
     * gives zero instead of throwing, e.g. Double.parseDouble(getPrice()) returns 0.0; setters do
     * not validate, so setPrice("") would make that parse throw.
     */
    private String weight = "0";
    private String weightUnit = "";
    private String price = "0";
    private String compareAtPrice = "0";
    /**
     * Limits start empty, unlike price, so Integer.parseInt on a fresh value throws
     * NumberFormatException; check for emptiness before parsing.
     */
    private String variantMaxLimit = "";
    private String variantMinLimit = "";
    private String minimumLimitedQty = "";
    private String imageId = "";
    private String variantImage = "";
    /**
     * Availability and stock states are strings rather than booleans, so readers compare text.
     */
    private String availableForSale = "";
    private String quantityAvailable = "0";
    /**
     * Kept apart from quantityAvailable; both start at "0" and no method here links them.
     */
    private String actualQuantity = "0";
    private String currentlyNotInStock = "";
    private String cart_line_id = "";
    /**
     * The boolean flags all start false and are set only through their setters.
     */
    private boolean preOrder;
    private boolean callForPriceFound;
    private boolean customizedAttribute;
    private boolean variantAvailableOnLocation;
    private String available = "";
    private double areaRadius;
    /**
     * Public without a setter, so the list object is never replaced by this class; getter and
     * field reach the same list.
     */
    public ArrayList<SelectOptions> selectOptionsArrayList = new ArrayList<>();
    /**
     * Public and also settable: after setMetaFieldDataArrayList the field and getter both refer to
     * the new list, and any older reference stays detached.
     */
    public ArrayList<MetaFieldData> metaFieldDataArrayList = new ArrayList<>();
    /**
     * Same as the metafield list: public and settable, with the getter returning whatever list is
     * currently held.
     */
    public ArrayList<StoreAvailabilityData> storeAvailabilityDataArrayList = new ArrayList<>();
    /**
     * Private, reachable only through its getter and setter.
     */
    private ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCompareAtPrice() {
        return compareAtPrice;
    }

    public void setCompareAtPrice(String compareAtPrice) {
        this.compareAtPrice = compareAtPrice;
    }

    public String getVariantMaxLimit() {
        return variantMaxLimit;
    }

    public void setVariantMaxLimit(String variantMaxLimit) {
        this.variantMaxLimit = variantMaxLimit;
    }

    public String getVariantMinLimit() {
        return variantMinLimit;
    }

    public void setVariantMinLimit(String variantMinLimit) {
        this.variantMinLimit = variantMinLimit;
    }

    public String getMinimumLimitedQty() {
        return minimumLimitedQty;
    }

    public void setMinimumLimitedQty(String minimumLimitedQty) {
        this.minimumLimitedQty = minimumLimitedQty;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getVariantImage() {
        return variantImage;
    }

    public void setVariantImage(String variantImage) {
        this.variantImage = variantImage;
    }

    public String getAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(String availableForSale) {
        this.availableForSale = availableForSale;
    }

    public String getQuantityAvailable() {
        return quantityAvailable;
    }

    public void setQuantityAvailable(String quantityAvailable) {
        this.quantityAvailable = quantityAvailable;
    }

    public String getActualQuantity() {
        return actualQuantity;
    }

    public void setActualQuantity(String actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public String getCurrentlyNotInStock() {
        return currentlyNotInStock;
    }

    public void setCurrentlyNotInStock(String currentlyNotInStock) {
        this.currentlyNotInStock = currentlyNotInStock;
    }

    public String getCart_line_id() {
        return cart_line_id;
    }

    public void setCart_line_id(String cart_line_id) {
        this.cart_line_id = cart_line_id;
    }

    public boolean isPreOrder() {
        return preOrder;
    }

    public void setPreOrder(boolean preOrder) {
        this.preOrder = preOrder;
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

    public boolean isVariantAvailableOnLocation() {
        return variantAvailableOnLocation;
    }

    public void setVariantAvailableOnLocation(boolean variantAvailableOnLocation) {
        this.variantAvailableOnLocation = variantAvailableOnLocation;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setAreaRadius(double areaRadius) {
        this.areaRadius = areaRadius;
    }

    public ArrayList<SelectOptions> getSelectOptionsArrayList() {
        return selectOptionsArrayList;
    }

    public ArrayList<MetaFieldData> getMetaFieldDataArrayList() {
        return metaFieldDataArrayList;
    }

    /**
     * Stores the given reference without copying; passing null makes the getter and the public
     * field return null.
     */
    public void setMetaFieldDataArrayList(ArrayList<MetaFieldData> metaFieldDataArrayList) {
        this.metaFieldDataArrayList = metaFieldDataArrayList;
    }

    public ArrayList<StoreAvailabilityData> getStoreAvailabilityDataArrayList() {
        return storeAvailabilityDataArrayList;
    }

    /**
     * Stores the reference as given, so later edits to the caller's list change this variant's
     * store stock.
     */
    public void setStoreAvailabilityDataArrayList(ArrayList<StoreAvailabilityData> storeAvailabilityDataArrayList) {
        this.storeAvailabilityDataArrayList = storeAvailabilityDataArrayList;
    }

    public ArrayList<CustomAttributesData> getCustomAttributesDataArrayList() {
        return customAttributesDataArrayList;
    }

    /**
     * Stores the reference as given; passing null makes getCustomAttributesDataArrayList return
     * null.
     */
    public void setCustomAttributesDataArrayList(ArrayList<CustomAttributesData> customAttributesDataArrayList) {
        this.customAttributesDataArrayList = customAttributesDataArrayList;
    }
}
