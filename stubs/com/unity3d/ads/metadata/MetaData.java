// Stand-in for the Unity Ads SDK (com.unity3d.ads.metadata), which no registry here serves: values
// the app hands to the SDK, such as the user's consent. A commit keeps them in the app's
// SharedPreferences, where get reads them back.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final SharedPreferences committed;
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
        committed = context.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE);
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        SharedPreferences.Editor editor = committed.edit();
        for (Map.Entry<String, Object> entry : values.entrySet())
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        editor.apply();
    }

    /** The committed value, as text, or null. */
    public String get(String key) {
        return committed.getString(key, null);
    }
}
