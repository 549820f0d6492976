/*
 * Maps the SDK's short language IDs to java.util.Locale values, and falls back to English for null
 * or for any ID not listed.
 */
package com.soldevel.passport.xdsdk.utils;

import java.util.Locale;

/**
 * SDK 语言 ID 与 Locale 的对应。
 */
public class LocaleConfigurationWrapper {

    public static Locale getLocale(String langID) {
        // This check comes before the switch because switching on a null String throws
        // NullPointerException.
        if (langID == null) {
            return Locale.ENGLISH;
        }
        switch (langID) {
            case "kr":
                return Locale.KOREAN;
            case "tw":
                return Locale.TRADITIONAL_CHINESE;
            case "cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "jp":
                return Locale.JAPANESE;
            case "th":
                return new Locale("th");
            case "vi":
                return new Locale("vi");
            // The ID "id" becomes language code "in", the older ISO 639 code for Indonesian.
            case "id":
                return new Locale("in");
            case "de":
                return Locale.GERMAN;
            case "fr":
                return Locale.FRENCH;
            default:
                return Locale.ENGLISH;
        }
    }
}
