package com.briroto.panda.plugins.notch;

import android.os.Build;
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
            // Made at onCreate, before the decor view is attached and has insets: the display
            // knows its cutout from Android Q on.
            DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getCutout()
                    : UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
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
