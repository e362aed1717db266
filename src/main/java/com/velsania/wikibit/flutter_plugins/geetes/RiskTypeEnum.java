package com.velsania.wikibit.flutter_plugins.geetes;

/**
 * The captcha's risk type; its name is part of the API1 and API2 addresses.
 */
public enum RiskTypeEnum {
    SLIDE("slide");

    private final String name;

    RiskTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
