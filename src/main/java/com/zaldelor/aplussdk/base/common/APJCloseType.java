/*
 * Tells saveToLocalAndCallback whether to close every open SDK fragment.
 */
package com.zaldelor.aplussdk.base.common;

public enum APJCloseType {
    CloseAll,
    None
}
