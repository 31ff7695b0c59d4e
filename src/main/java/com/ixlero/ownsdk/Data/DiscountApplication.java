/*
 * Records one discount on a cart or order: target type and selection, allocation method, whether
 * it is applicable, a code and an amount with its currency code. Being Serializable, it travels
 * inside CheckoutModel's discount list.
 */
package com.ixlero.ownsdk.Data;

import java.io.Serializable;

// A discount applied to a cart or order.
public class DiscountApplication implements Serializable {
    private String targetType = "";
    private String targetSelection = "";
    private String allocationMethod = "";
    /**
     * A boxed Boolean that starts null rather than false, so unboxing it before setApplicable is
     * called throws NullPointerException.
     */
    private Boolean applicable;
    private String code = "";
    private String moneyV2Value = "";
    private String moneyV2ValueCode = "";

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTargetSelection(String targetSelection) {
        this.targetSelection = targetSelection;
    }

    public void setAllocationMethod(String allocationMethod) {
        this.allocationMethod = allocationMethod;
    }

    public void setApplicable(Boolean applicable) {
        this.applicable = applicable;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMoneyV2Value(String moneyV2Value) {
        this.moneyV2Value = moneyV2Value;
    }

    public void setMoneyV2ValueCode(String moneyV2ValueCode) {
        this.moneyV2ValueCode = moneyV2ValueCode;
    }
}
