package com.ixlero.ownsdk.Utils;

/** Shared fixed data of the product cards. */
public class utils {

    /**
     * The product card used when the settings give no card template: the image with the sale badge and
     * wishlist heart, the title, the price and the add-to-cart button.
     */
    public static final String defaultBlocksJson = "{"
            + "\"image\":{\"block_type\":\"product_image\",\"visibility\":true,\"enable_badge_sale\":\"1\",\"badge_sale_display_text\":\"SALE\","
            + "\"badge_sale_corners\":\"1\",\"badge_position_sale\":\"top_left\",\"enable_wishlist\":\"1\",\"wishlist_position\":\"top_right\"},"
            + "\"title\":{\"block_type\":\"product_title\",\"visibility\":true,\"text_color\":\"#222222\"},"
            + "\"price\":{\"block_type\":\"product_price\",\"visibility\":true,\"text_color_compare_price\":\"#9E9E9E\",\"text_color_sale_price\":\"#222222\"},"
            + "\"button\":{\"block_type\":\"add_to_cart_button\",\"visibility\":true,\"button_text\":\"ADD TO CART\",\"variant_button_text\":\"CHOOSE OPTIONS\","
            + "\"button_background_color\":\"#222222\",\"button_text_color\":\"#FFFFFF\"}"
            + "}";
}
