/*
 * Describes one block of the product page template together with the product state that block
 * displays. It mixes three kinds of data: layout and styling strings such as colours, paddings,
 * fonts and button text; raw JSON settings and styling objects; and live state such as
 * availability, discount, pre-order and call-for-price flags, quantity, prices, the current image
 * index and option and attribute lists. A reference to an Android ImageView for the cart update
 * button is also kept, so an instance ties data to an on-screen view. All strings and all lists
 * start empty, but the product, the two JSON objects and the view start null.
 */
package com.ixlero.ownsdk.Data;

import android.widget.ImageView;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import java.util.ArrayList;
import org.json.JSONObject;

// A block of the product page template, with the product state it shows.
public class CustomProdTempData {
    private String id = "";
    /**
     * type and block_index are plain ints that default to 0 until set, so 0 is also what an
     * unconfigured block reports.
     */
    private int type;
    private int block_index;
    /**
     * Null until setProductData is called; getProductData returns the same object, so changes to
     * it are seen by everyone holding it.
     */
    private ProductData productData;
    private String addCartBtnName = "";
    /**
     * The JSON objects are kept as given, not parsed into fields here, and default to null, so
     * readers must check for null before reading keys.
     */
    private JSONObject settings;
    private JSONObject stylingObject;
    /**
     * The state flags all start false; this class does not keep them consistent with each other or
     * with the prices.
     */
    private boolean callForPriceFound;
    private boolean available;
    private boolean discount;
    private boolean preOrder;
    private boolean closePlayer;
    /**
     * block_name and block_type are strings kept next to the int type, and nothing here keeps them
     * in step with it.
     */
    private String block_name = "";
    private String block_type = "";
    private String background_color = "";
    /**
     * Paddings, sizes, underline and bold settings are stored as strings, so any number or
     * true/false parsing happens where they are read.
     */
    private String top_padding = "";
    private String bottom_padding = "";
    private String pagination_dot_color = "";
    private String pagination_dot_color_active = "";
    private String text_color = "";
    private String text_size = "";
    private String text_underline = "";
    private String text_bold = "";
    /**
     * A string, not a boolean, so any yes/no reading of it is done by the caller.
     */
    private String display_wishlist = "";
    private String text_font = "";
    private String secondary_text_font = "";
    private String text_color_sale_price = "";
    private String text_size_sale_price = "";
    private String text_underline_sale_price = "";
    private String text_bold_sale_price = "";
    private String button_background_color = "";
    private String button_border_color = "";
    private String button_text_color = "";
    private String button_text = "";
    /**
     * Quantity is a string too; code that does arithmetic with it must parse it and handle the
     * empty default.
     */
    private String quantity = "";
    private String cartStatus = "";
    private String loadImage = "";
    private String value = "";
    /**
     * Prices are display strings, separate from paymentGatewayPrice, so setting one does not
     * update the other.
     */
    private String newPrice = "";
    private String oldPrice = "";
    /**
     * A float that defaults to 0; float cannot hold every decimal amount exactly, so for example
     * 0.1 is stored as a nearby binary value.
     */
    private float paymentGatewayPrice;
    /**
     * Defaults to 0; this class does not bound it against any image list.
     */
    private int imageIndex;
    /**
     * The three lists start empty; their setters replace the list with the caller's own object,
     * not a copy, and a null argument leaves the field null.
     */
    private ArrayList<SliderHeader> sliderHeaderArrayList = new ArrayList<>();
    private ArrayList<OptionHeader> optionHeaderArrayList = new ArrayList<>();
    private ArrayList<CustomAttributesData> customAttributesDataArrayList = new ArrayList<>();
    /**
     * Marked transient so a serializer honouring the modifier skips the view; holding it keeps a
     * reference to the view, and through it its Context, for as long as this object lives.
     */
    private transient ImageView cartUpdateBtn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBlock_index() {
        return block_index;
    }

    public void setBlock_index(int block_index) {
        this.block_index = block_index;
    }

    public ProductData getProductData() {
        return productData;
    }

    public void setProductData(ProductData productData) {
        this.productData = productData;
    }

    public String getAddCartBtnName() {
        return addCartBtnName;
    }

    public void setAddCartBtnName(String addCartBtnName) {
        this.addCartBtnName = addCartBtnName;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public JSONObject getStylingObject() {
        return stylingObject;
    }

    public void setStylingObject(JSONObject stylingObject) {
        this.stylingObject = stylingObject;
    }

    public boolean isCallForPriceFound() {
        return callForPriceFound;
    }

    public void setCallForPriceFound(boolean callForPriceFound) {
        this.callForPriceFound = callForPriceFound;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isDiscount() {
        return discount;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public boolean isPreOrder() {
        return preOrder;
    }

    public void setPreOrder(boolean preOrder) {
        this.preOrder = preOrder;
    }

    public void setClosePlayer(boolean closePlayer) {
        this.closePlayer = closePlayer;
    }

    public String getBlock_name() {
        return block_name;
    }

    public void setBlock_name(String block_name) {
        this.block_name = block_name;
    }

    public String getBlock_type() {
        return block_type;
    }

    public void setBlock_type(String block_type) {
        this.block_type = block_type;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public void setTop_padding(String top_padding) {
        this.top_padding = top_padding;
    }

    public void setBottom_padding(String bottom_padding) {
        this.bottom_padding = bottom_padding;
    }

    public void setPagination_dot_color(String pagination_dot_color) {
        this.pagination_dot_color = pagination_dot_color;
    }

    public void setPagination_dot_color_active(String pagination_dot_color_active) {
        this.pagination_dot_color_active = pagination_dot_color_active;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public void setText_size(String text_size) {
        this.text_size = text_size;
    }

    public void setText_underline(String text_underline) {
        this.text_underline = text_underline;
    }

    public String getText_bold() {
        return text_bold;
    }

    public void setText_bold(String text_bold) {
        this.text_bold = text_bold;
    }

    public String getDisplay_wishlist() {
        return display_wishlist;
    }

    public void setDisplay_wishlist(String display_wishlist) {
        this.display_wishlist = display_wishlist;
    }

    public void setText_font(String text_font) {
        this.text_font = text_font;
    }

    public void setSecondary_text_font(String secondary_text_font) {
        this.secondary_text_font = secondary_text_font;
    }

    public String getText_color_sale_price() {
        return text_color_sale_price;
    }

    public void setText_color_sale_price(String text_color_sale_price) {
        this.text_color_sale_price = text_color_sale_price;
    }

    public void setText_size_sale_price(String text_size_sale_price) {
        this.text_size_sale_price = text_size_sale_price;
    }

    public void setText_underline_sale_price(String text_underline_sale_price) {
        this.text_underline_sale_price = text_underline_sale_price;
    }

    public void setText_bold_sale_price(String text_bold_sale_price) {
        this.text_bold_sale_price = text_bold_sale_price;
    }

    public String getButton_background_color() {
        return button_background_color;
    }

    public void setButton_background_color(String button_background_color) {
        this.button_background_color = button_background_color;
    }

    public String getButton_border_color() {
        return button_border_color;
    }

    public void setButton_border_color(String button_border_color) {
        this.button_border_color = button_border_color;
    }

    public String getButton_text_color() {
        return button_text_color;
    }

    public void setButton_text_color(String button_text_color) {
        this.button_text_color = button_text_color;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setCartStatus(String cartStatus) {
        this.cartStatus = cartStatus;
    }

    public void setLoadImage(String loadImage) {
        this.loadImage = loadImage;
    }

    public String getValue() {
        return value;
    }

    /**
     * A generic string that this class does not interpret.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public float getPaymentGatewayPrice() {
        return paymentGatewayPrice;
    }

    public void setPaymentGatewayPrice(float paymentGatewayPrice) {
        this.paymentGatewayPrice = paymentGatewayPrice;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public ArrayList<SliderHeader> getSliderHeaderArrayList() {
        return sliderHeaderArrayList;
    }

    /**
     * Replaces the list rather than copying items into the existing one, so a reference taken
     * earlier from getSliderHeaderArrayList no longer sees changes.
     */
    public void setSliderHeaderArrayList(ArrayList<SliderHeader> sliderHeaderArrayList) {
        this.sliderHeaderArrayList = sliderHeaderArrayList;
    }

    public ArrayList<OptionHeader> getOptionHeaderArrayList() {
        return optionHeaderArrayList;
    }

    public void setOptionHeaderArrayList(ArrayList<OptionHeader> optionHeaderArrayList) {
        this.optionHeaderArrayList = optionHeaderArrayList;
    }

    public ArrayList<CustomAttributesData> getCustomAttributesDataArrayList() {
        return customAttributesDataArrayList;
    }

    public void setCustomAttributesDataArrayList(ArrayList<CustomAttributesData> customAttributesDataArrayList) {
        this.customAttributesDataArrayList = customAttributesDataArrayList;
    }

    /**
     * Returns null if no button view has been set.
     */
    public ImageView getCartUpdateBtn() {
        return cartUpdateBtn;
    }

    public void setCartUpdateBtn(ImageView cartUpdateBtn) {
        this.cartUpdateBtn = cartUpdateBtn;
    }
}
