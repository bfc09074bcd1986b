/*
 * Names the third-party account that a bind or unbind acted on, plus a BindError value.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

public enum APJBindType {
    BindToAppleAccount,
    BindToGoogleAccount,
    BindToCRAccount,
    BindError
}
