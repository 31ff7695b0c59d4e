/*
 * Holds one line as a Serializable bean: its title, quantity, unit price and currency code as
 * text, the chosen variant and product, and custom attributes. customAttributes is public and is
 * also returned by its getter; with no setter, attributes are added to that one list in place.
 */
package com.ixlero.ownsdk;

import com.ixlero.ownsdk.Data.Cart.VariantData;
import com.ixlero.ownsdk.Data.CustomAttribute;
import com.ixlero.ownsdk.Data.ProductData;
import java.io.Serializable;
import java.util.ArrayList;

// One line of a recovered cart or order.
public class LineItem implements Serializable {
    private String title = "";
    /**
     * A boxed Integer starting at 0; setQuantity accepts null, which would throw if later unboxed
     * to an int.
     */
    private Integer quantity = 0;
    private String moneyV2UnitPrice = "";
    private String moneyV2UnitPriceCode = "";
    private VariantData variant;
    private ProductData productData;
    public ArrayList<CustomAttribute> customAttributes = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setMoneyV2UnitPrice(String moneyV2UnitPrice) {
        this.moneyV2UnitPrice = moneyV2UnitPrice;
    }

    public void setMoneyV2UnitPriceCode(String moneyV2UnitPriceCode) {
        this.moneyV2UnitPriceCode = moneyV2UnitPriceCode;
    }

    public void setVariant(VariantData variant) {
        this.variant = variant;
    }

    public ProductData getProductData() {
        return productData;
    }

    public void setProductData(ProductData productData) {
        this.productData = productData;
    }

    public ArrayList<CustomAttribute> getCustomAttributes() {
        return customAttributes;
    }
}
