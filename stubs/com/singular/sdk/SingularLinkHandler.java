// Stand-in for the Singular SDK (not served): the link handler.
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
