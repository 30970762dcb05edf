/*
 * Generic so that each event type can carry its own payload class; both fields are null until set.
 */
package com.obterex.fun.funbase.model;

/**
 * An event the app sends to the page unasked: its type and payload.
 */
public class WebCallJsModel<T> {

    private String type;
    private T data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
