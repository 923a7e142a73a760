/*
 * Holds the shape of an array of structs: a type code for each field, a field count and an element
 * count. JavaScript can read and write it through the annotated getters and setters.
 */
package com.quaterio.konnect.kxprotocol;

import android.webkit.JavascriptInterface;

public class ArrayOfStructParams {

    /**
     * The setter stores the caller's array reference as given, without copying it.
     */
    private int[] kxTypes;
    private int numOfFields;
    private int numOfElements;

    @JavascriptInterface
    public int[] getKxTypes() {
        return kxTypes;
    }

    @JavascriptInterface
    public int getNumOfElements() {
        return numOfElements;
    }

    @JavascriptInterface
    public int getNumOfFields() {
        return numOfFields;
    }

    @JavascriptInterface
    public void setKxTypes(final int[] types) {
        kxTypes = types;
    }

    @JavascriptInterface
    public void setNumOfElements(final int num) {
        numOfElements = num;
    }

    @JavascriptInterface
    public void setNumOfFields(final int num) {
        numOfFields = num;
    }
}
