/*
 * Lists the outcomes a share can report to the game through onApjSDKShareResult.
 */
package com.zaldelor.aplussdk.base.third;

public enum APJShareResult {
    ShareSuccess,
    ShareCancel,
    ShareFail,
    NativeShareFinish
}
