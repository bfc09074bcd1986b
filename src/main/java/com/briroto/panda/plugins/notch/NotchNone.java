/*
 * Inherits base behaviour: no notch, zero height, initialised.
 */
package com.briroto.panda.plugins.notch;

public class NotchNone extends NotchBase
{
}
