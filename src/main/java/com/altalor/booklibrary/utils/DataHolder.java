/*
 * Gson fills these fields from the JSON keys "pallavi" and "Verses"; a missing key leaves its
 * field null.
 */
package com.altalor.booklibrary.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataHolder {

    @SerializedName("pallavi")
    private String pallavi;

    @SerializedName("Verses")
    private List<String> verses;

    public List<String> getVerses() {
        return verses;
    }

    public String getPallavi() {
        return pallavi;
    }

}
