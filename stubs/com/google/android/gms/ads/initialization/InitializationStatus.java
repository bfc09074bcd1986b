// Stand-in for Google Mobile Ads (an ad service): the initialisation status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
