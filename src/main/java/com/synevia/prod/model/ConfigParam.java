package com.synevia.prod.model;

/**
 * One entry of the mobile config params answer: a key and its value as text.
 */
public class ConfigParam {

    private String configKey;
    private String configValue;

    public String getConfigKey() {
        return configKey;
    }

    public String getConfigValue() {
        return configValue;
    }
}
