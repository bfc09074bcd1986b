/*
 * A callback with no arguments, used to signal that some step has finished.
 */
package com.zaldelor.aplussdk.base.common;

public interface VCallback {
    void callback();
}
