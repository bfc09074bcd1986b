// Stand-in for the Singular SDK (not served): the settings it is given.
package com.singular.sdk;

import android.content.Intent;

import java.util.List;

public class SingularConfig {
    public List<String> espDomains;
    final String apiKey;
    final String secret;
    String customUserId;
    boolean loggingEnabled;
    Intent linkIntent;
    SingularLinkHandler linkHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withCustomUserId(String id) {
        customUserId = id;
        return this;
    }

    public SingularConfig withLoggingEnabled() {
        loggingEnabled = true;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        linkIntent = intent;
        linkHandler = handler;
        return this;
    }
}
