// Stand-in for Places (no served version has this API): the kinds of place to predict.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
