/*
 * Reads a system property through reflection and treats the value "1" as a notch, then takes the
 * height in pixels from the platform dimension resource. Errors are logged and init still
 * completes.
 */
package com.briroto.panda.plugins.notch;

import android.content.res.Resources;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchXiaoMi extends NotchBase
{
    @Override
    protected void Init()
    {
        try
        {
            ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
            Class systemPropertiesClass = cl.loadClass("android.os.SystemProperties");
            Method get = systemPropertiesClass.getMethod("get", String.class);
            String ret  = (String)get.invoke(systemPropertiesClass, "ro.miui.notch");
            _hasNotch = ret.compareTo("1") == 0;

            if (_hasNotch)
            {
                Resources res = UnityPlayer.currentActivity.getResources();
                int resourceId = res.getIdentifier("notch_height", "dimen", "android");
                // getIdentifier returns 0 when the resource is absent, leaving the height at 0
                // while the flag stays true.
                if (resourceId > 0)
                {
                    _notchHeight = res.getDimensionPixelSize(resourceId);
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("Briroto", "Get Notch Error", ex);
        }

        _isInit = true;
    }
}
