/*
 * Empty subclass giving the AndroidX file provider a class here.
 */
package com.briroto.star;

public class FileProvider extends androidx.core.content.FileProvider
{
}
