/*
 * Connection kinds getNetworkState reports, None also without a context.
 */
package com.zaldelor.aplussdk.base.common;

public enum APJNetworkState {
    None,
    WiFi,
    Mobile,
    Other
}
