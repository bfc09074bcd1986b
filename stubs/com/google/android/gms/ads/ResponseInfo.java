// Stand-in for Google Mobile Ads (an ad service): a blank ad's response info.
package com.google.android.gms.ads;

import android.os.Bundle;

public class ResponseInfo {
    private final Bundle extras = new Bundle();

    public Bundle getResponseExtras() {
        return extras;
    }
}
