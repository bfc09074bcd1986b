/*
 * Receives whether the single requested permission ended up granted.
 */
package com.briroto.panda.plugins;

public interface IRequestPermissionCallback {
    void onResult(boolean result);
}
