/*
 * Describes one payment method or stored card as a flat set of fields: descriptive strings, card
 * details and tokens as text, gateway identifier and address, an icon string, five int values and
 * four boolean flags. Strings start empty, ints at 0 and booleans at false, and no method
 * validates or derives one field from another. Since the class is Serializable and no field is
 * transient, every field, the token strings included, goes into the serialized form.
 */
package com.ixlero.ownsdk.Data.Cart;

import java.io.Serializable;

// A payment method or saved card.
public class PaymentData implements Serializable {
    private String paymentId = "";
    private String paymentName = "";
    private String type = "";
    private String status = "";
    private String content = "";
    private String token = "";
    /**
     * Last four digits and expiry month and year are text; parse before comparing with a date, and
     * note Integer.parseInt("") throws on the empty default.
     */
    private String last_four = "";
    private String expiry_month = "";
    private String expiry_year = "";
    /**
     * A separate text field from expiry_month and expiry_year; nothing here keeps them in
     * agreement.
     */
    private String expires_at = "";
    private String cybersource_token = "";
    private String customer_payment_method = "";
    private String bin = "";
    private String sync_id = "";
    private String hosted_gateway_identifier = "";
    private String hosted_gateway_url = "";
    private String icon = "";
    /**
     * Both ints start at 0; the meaning of each number is fixed by the code that sets them.
     */
    private int kind;
    private int scheme;
    /**
     * Usage limits are plain ints with no checks here; on a fresh object both usage_count and
     * max_usage are 0, so a test like usage_count < max_usage gives 0 < 0, which is false.
     */
    private int max_usage;
    private int usage_count;
    private int usage_interval;
    /**
     * An int, unlike icon which is text; the two are set independently.
     */
    private int image;
    private boolean is_deleted;
    private boolean selected;
    private boolean matchCondition;
    private boolean primary;

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLast_four() {
        return last_four;
    }

    public void setLast_four(String last_four) {
        this.last_four = last_four;
    }

    public String getExpiry_month() {
        return expiry_month;
    }

    public void setExpiry_month(String expiry_month) {
        this.expiry_month = expiry_month;
    }

    public String getExpiry_year() {
        return expiry_year;
    }

    public void setExpiry_year(String expiry_year) {
        this.expiry_year = expiry_year;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    public String getCybersource_token() {
        return cybersource_token;
    }

    public void setCybersource_token(String cybersource_token) {
        this.cybersource_token = cybersource_token;
    }

    public String getCustomer_payment_method() {
        return customer_payment_method;
    }

    public void setCustomer_payment_method(String customer_payment_method) {
        this.customer_payment_method = customer_payment_method;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getSync_id() {
        return sync_id;
    }

    public void setSync_id(String sync_id) {
        this.sync_id = sync_id;
    }

    public String getHosted_gateway_identifier() {
        return hosted_gateway_identifier;
    }

    public void setHosted_gateway_identifier(String hosted_gateway_identifier) {
        this.hosted_gateway_identifier = hosted_gateway_identifier;
    }

    public String getHosted_gateway_url() {
        return hosted_gateway_url;
    }

    public void setHosted_gateway_url(String hosted_gateway_url) {
        this.hosted_gateway_url = hosted_gateway_url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getScheme() {
        return scheme;
    }

    public void setScheme(int scheme) {
        this.scheme = scheme;
    }

    public int getMax_usage() {
        return max_usage;
    }

    public void setMax_usage(int max_usage) {
        this.max_usage = max_usage;
    }

    public int getUsage_count() {
        return usage_count;
    }

    public void setUsage_count(int usage_count) {
        this.usage_count = usage_count;
    }

    public int getUsage_interval() {
        return usage_interval;
    }

    public void setUsage_interval(int usage_interval) {
        this.usage_interval = usage_interval;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * The getter is named isIs_deleted because "is" is prefixed to the field name is_deleted, so
     * callers must use that exact name.
     */
    public boolean isIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMatchCondition() {
        return matchCondition;
    }

    public void setMatchCondition(boolean matchCondition) {
        this.matchCondition = matchCondition;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
