// Stand-in for Firebase Auth (not served): the signed-in user, issuing unsigned ID tokens.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {
    private final String email;
    private final String name;

    FirebaseUser(String email, String name) {
        this.email = email;
        this.name = name;
    }

    // ID token: "<base64url {"alg":"none","typ":"JWT"}>.<base64url {"email":...,"name":...}>." (unsigned JWT, empty signature).
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Ignores forceRefresh and builds a new token on each call, whereas Firebase reuses its
        // cached token unless refresh is forced or it has expired.
        try {
            JSONObject payload = new JSONObject().put("email", email).put("name", name);
            String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
            return Tasks.forResult(new GetTokenResult(token));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
