// Stand-in for Google Play services' InstanceID: the token is made on the device from a random
// id that the app keeps and the sender id, so the same app gets the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String KEY_ID = "id";
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws IOException {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        // Scope and extras are ignored, unlike in Play services.
        return id + ":" + authorizedEntity;
    }
}
