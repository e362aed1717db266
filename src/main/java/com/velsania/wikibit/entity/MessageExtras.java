/*
 * Carries the push extras as plain string fields that are set one by one. It has no getters, so
 * the values leave this class only through Gson, which reads the package-private fields by
 * reflection and uses their names as JSON keys.
 */
package com.velsania.wikibit.entity;

/**
 * The extras of a push message; Gson serialises it inside MessageFCM.
 */
public class MessageExtras {
    String code;
    String countryCode;
    String languageCode;
    String type;
    String wikibit;
    String largeIcon;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWikibit(String wikibit) {
        this.wikibit = wikibit;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }
}
