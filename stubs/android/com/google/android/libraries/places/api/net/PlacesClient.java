// Stand-in for Places (no served version has this API): predictions from the address list in stubs/places-addresses.txt.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    /** Lines "country code|full address|latitude|longitude"; read from the working folder (the project's root). */
    private static final String ADDRESSES_FILE = "stubs/places-addresses.txt";

    /** An address matches when it holds every word of the query (case and accents ignored) and is in one of the countries asked for. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(ADDRESSES_FILE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        String[] words = normalize(request.getQuery()).split("\\s+");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String line : lines) {
            String[] fields = line.split("\\|");
            if (line.startsWith("#") || fields.length < 2 || !inCountries(fields[0], request.getCountries())) {
                continue;
            }
            String address = normalize(fields[1]);
            boolean matches = true;
            for (String word : words) {
                matches &= address.contains(word);
            }
            if (matches) {
                predictions.add(new AutocompletePrediction(fields[1]));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    private static boolean inCountries(String country, List<String> countries) {
        for (String code : countries) {
            if (code.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return countries.isEmpty();
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase().replaceAll("[^a-z0-9 ]", " ").trim();
    }
}
