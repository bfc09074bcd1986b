package com.briroto.panda.plugins.notch;

import android.util.Log;
import android.view.DisplayCutout;

import com.unity3d.player.UnityPlayer;

public class NotchAndroidP extends NotchBase
{
    @Override
    protected void Init()
    {
        try
        {
            DisplayCutout cutout = UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            _hasNotch = cutout != null;

            if (_hasNotch)
            {
                _notchHeight = cutout.getSafeInsetTop();
            }
        }
        catch (Exception ex)
        {
            Log.e("Briroto", "Get Notch Error", ex);
        }

        _isInit = true;
    }
}
