package com.dralatec.traceback.integration;

/** The SDK's settings. */
public final class Config {
    private static final Config instance = new Config();

    public static Config getInstance() {
        return instance;
    }

    /** The collection server: the system property traceback.baseUrl, else a server on this machine. */
    public String getBaseUrl() {
        return System.getProperty("traceback.baseUrl", "http://127.0.0.1:8480");
    }
}
