/*
 * Base for the Gson data classes: it makes them Serializable and has toString return the JSON of
 * the subclass's fields.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseGsonEntity implements Serializable{
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
