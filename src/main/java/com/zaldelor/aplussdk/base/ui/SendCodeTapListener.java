package com.zaldelor.aplussdk.base.ui;

/**
 * Told when the send button of an APJInputItem is tapped.
 */
public interface SendCodeTapListener {
    void sendCodeTaped();
}
