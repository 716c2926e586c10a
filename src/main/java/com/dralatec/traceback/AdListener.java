package com.dralatec.traceback;

/** The host app's listener for ads shown and closed. */
public interface AdListener {
    void adDisplayed(String integration, Advertising.AdType type);

    void adClosed(String integration, Advertising.AdType type);
}
