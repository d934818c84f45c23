// Stand-in for Play services' InstanceID, for local runs and tests: not the real SDK.
// The id and each token are made once for this install and kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public final class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return kept("id", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return kept("token|" + authorizedEntity + "|" + scope, getId() + ":" + UUID.randomUUID());
    }

    private synchronized String kept(String key, String fresh) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = fresh;
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
