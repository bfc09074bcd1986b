/*
 * Receives which of a dialog's two buttons was tapped; APJConfirmDialog forwards its taps here.
 */
package com.zaldelor.aplussdk.base.network.wrapper;

public interface APJConfirmAndCancelListener {
    void onConfirmTap();

    void onCancelTap();
}
