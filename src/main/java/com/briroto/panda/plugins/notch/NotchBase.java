/*
 * Holds a device's notch flag and height; the constructor resets both, then runs the overridable
 * Init, where subclasses probe the device.
 */
package com.briroto.panda.plugins.notch;

public abstract class NotchBase
{
    protected int _notchHeight;
    protected boolean _hasNotch;
    protected boolean _isInit;

    public NotchBase()
    {
        _notchHeight = 0;
        _hasNotch = false;
        _isInit = false;

        // Runs after the resets, so an override starts from zero height and false flags.
        Init();
    }

    protected void Init()
    {

        _isInit = true;
    }

    public int getNotchHeight() {
        return _notchHeight;
    }

    public boolean hasNotch() {
        return _hasNotch;
    }

    public boolean IsInit()
    {
        return _isInit;
    }

    public void DisplayFullScreen()
    {

    }
}
