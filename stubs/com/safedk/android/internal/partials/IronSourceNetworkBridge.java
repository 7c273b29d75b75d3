// Stand-in for the network bridge that ad-quality code calls: makes a new empty JSONObject.
package com.safedk.android.internal.partials;

import org.json.JSONObject;

public class IronSourceNetworkBridge {
    public static JSONObject jsonObjectInit() {
        return new JSONObject();
    }
}
