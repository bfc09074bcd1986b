/*
 * Callback WebDialog invokes after its toolbar closes the dialog.
 */
package com.briroto.webview;

public interface IWebDialogEventListener
{
    public void onClosed();
}
