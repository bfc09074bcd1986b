/*
 * Reports a notch when the package manager lists the named system feature, then uses a fixed
 * height; no try block wraps these calls.
 */
package com.briroto.panda.plugins.notch;

import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class NotchOppo extends NotchBase
{
    @Override
    protected void Init()
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        _hasNotch = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");

        if (_hasNotch)
        {
            _notchHeight = 80;
        }

        _isInit = true;
    }
}
