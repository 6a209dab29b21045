/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectGraphics, which no package registry
 * serves. Written for this project from what GameResources calls; it holds only those members and
 * does the drawing through MIDP's javax.microedition.lcdui.Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    private final Graphics graphics;

    DirectGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    /**
     * Draws the whole image at (x, y) with the given anchor, turned by manipulation. The only
     * manipulation the game passes is 180 (a half turn); 0 draws the image as is, and any other
     * value is drawn as is too. The current clip of the Graphics applies.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation)
    {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == 180)
        {
            transform = Sprite.TRANS_ROT180;
        }
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
                anchor);
    }
}
