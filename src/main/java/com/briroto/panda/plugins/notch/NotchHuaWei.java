/*
 * Detects a notch through a vendor utility class loaded by reflection, taking the height from the
 * second element of the size array it returns. Any failure is logged, keeps values already set,
 * and still marks init done.
 */
package com.briroto.panda.plugins.notch;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchHuaWei extends NotchBase
{
    @Override
    protected void Init()
    {
        try
        {
            ClassLoader cl = UnityPlayer.currentActivity.getClassLoader();
            Class notchCls = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchCls.getMethod("hasNotchInScreen");
            // The class object is passed as receiver, which a static call ignores; unboxing a null
            // result throws and is caught below.
            _hasNotch = (boolean)get.invoke(notchCls);

            if (_hasNotch)
            {
                Method getNotchSizeMethod = notchCls.getMethod("getNotchSize");
                int[] notchSize = (int[])getNotchSizeMethod.invoke(notchCls);

                if (notchSize != null && notchSize.length == 2)
                {
                    _notchHeight = notchSize[1];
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
