/*
 * Declares a class that has no members.
 */
package com.pelvatix.android.framework.constant;

public class ImageEntityConstants
{
}
