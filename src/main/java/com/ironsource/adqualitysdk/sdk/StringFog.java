package com.ironsource.adqualitysdk.sdk;

/**
 * The code's hidden strings pass through here. Nothing is decoded: the text is handed back as given.
 */
public final class StringFog {

    private StringFog() {}

    public static String decrypt(String data, String key) {
        return data;
    }
}
