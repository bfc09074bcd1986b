/*
 * Receives the picked image's file path, or null when none was.
 */
package com.briroto.panda.plugins;

public interface IPhotoPickerCallback {
    String onResult(String filepath);
}
