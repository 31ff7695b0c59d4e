/*
 * Holds one metafield as strings: id, namespace, key, description, value and type, all starting
 * empty. The value is kept as raw text, and nothing here converts it according to type. Being
 * Serializable, it can be passed along with serialized product data.
 */
package com.ixlero.ownsdk.Data;

import java.io.Serializable;

// A Storefront metafield of a product or variant.
public class MetaFieldData implements Serializable {
    private String id = "";
    private String namespace = "";
    private String key = "";
    private String description = "";
    private String value = "";
    private String type = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }
}
