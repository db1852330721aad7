// Stand-in for Places (no served version has this API): one predicted address.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.Collections;
import java.util.List;

public class AutocompletePrediction {
    private final String fullText;

    public AutocompletePrediction(String fullText) {
        this.fullText = fullText;
    }

    /** The matched words are not styled: the style is not applied. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }

    /** Every place in the address list is a street address. */
    public List<Place.Type> getPlaceTypes() {
        return Collections.singletonList(Place.Type.STREET_ADDRESS);
    }
}
