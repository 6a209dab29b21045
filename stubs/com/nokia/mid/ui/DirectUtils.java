/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectUtils, which no package registry
 * serves. Written for this project from what GameResources calls; it holds only that member.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    /**
     * Returns a DirectGraphics that draws through the given MIDP Graphics.
     */
    public static DirectGraphics getDirectGraphics(Graphics graphics)
    {
        return new DirectGraphics(graphics);
    }
}
