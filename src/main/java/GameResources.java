/*
 * Gathers the game's shared static helpers. It drives three MIDI players (logo jingle, menu music
 * and in-game music), with playSound and stopSound choosing between the menu and in-game players
 * by channel. It draws clipped sprite regions and digit strips and runs screen effects: a sliding
 * red border, rain streaks, a black fade and a red overlay. It also animates two tips, saves and
 * restores progress in the record stores "3win" and "boss", and loads masked PNG resources into
 * GameCanvas image slots. Most state sits in static fields here and in GameCanvas, so several
 * drawing helpers reset the clip to the full screen when done and most loaders fill only empty
 * slots. saveGame and readGame must keep the same field order, because together they define the
 * save format.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameResources
{

    /**
     * Creates the in-game player once from "/res/game2.mid", then realizes and prefetches it so
     * playMusic can start it without building it first; a later call returns early and keeps the
     * existing player. A failure is only logged and leaves musicPlayer null. playMusic and
     * stopMusic use musicPlayer without a null check, so loadMusic must have succeeded before
     * either is called.
     */
    public final void loadMusic()
    {
        try
        {
            if (GameResources.musicPlayer != null)
                return;

            GameResources.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/game2.mid"), "audio/midi");
            GameResources.musicPlayer.realize();
            GameResources.musicPlayer.prefetch();
        }
        catch (Exception e)
        {
            System.out.println("load music = " + e);
        }
    }

    /**
     * Needs the player that loadMusic made. A MediaException from prefetch or start is logged and
     * leaves musicPlaying as it was, because the flag is set only after start returns.
     */
    public static void playMusic()
    {
        try
        {
            GameResources.musicPlayer.prefetch();
            // A loop count of -1 repeats the MIDI until stop is called.
            GameResources.musicPlayer.setLoopCount(-1);
            GameResources.musicPlayer.start();
            GameResources.musicPlaying = true;
        }
        catch (MediaException mediaException)
        {
            System.err.println("music err: " + mediaException);
        }
    }

    /**
     * Stopping keeps the player realized. Under MMAPI a later start resumes from the position
     * where it stopped rather than from the beginning.
     */
    public static void stopMusic(boolean stop)
    {
        try
        {
            GameResources.musicPlayer.prefetch();
            GameResources.musicPlayer.stop();
            GameResources.musicPlaying = false;
        }
        catch (MediaException e)
        {
            System.out.println("stopMusic error = " + e);
        }
    }

    /**
     * The logo player is built on the first call from "/res/logoG/sound.mid" and then kept. Later
     * calls only set looping again and restart the same player.
     */
    final void playLogoMusic()
    {
        try
        {
            if (GameResources.logoPlayer == null)
            {
                try
                {
                    InputStream midiStream = getClass()
                            .getResourceAsStream("/res/logoG/sound.mid");
                    GameResources.logoPlayer = Manager.createPlayer(midiStream,
                            "audio/midi");
                    GameResources.logoPlayer.realize();
                    GameResources.logoPlayer.prefetch();
                    midiStream.close();
                }
                catch (Exception e)
                {
                    System.out.println("loadMusicG=========  " + e);
                }
            }

            GameResources.logoPlayer.setLoopCount(-1);
            GameResources.logoPlayer.start();
            System.out.println("开启了音乐logoG");
        }
        catch (MediaException e)
        {
            System.out.println("playeMusic = " + e);
        }
    }

    /**
     * Every Exception is caught, so a call made before playLogoMusic ever created logoPlayer only
     * logs the NullPointerException.
     */
    static void stopLogoMusic()
    {
        try
        {
            GameResources.logoPlayer.stop();
        }
        catch (Exception exception)
        {
            System.out.println("stopMusic = " + exception);
        }
    }

    /**
     * Called once when the canvas is built: prepares the in-game music of channel 1.
     */
    final void init()
    {
        loadMusic();
    }

    /**
     * Restarts the logo jingle for the logo roll (state 13).
     */
    final void reset()
    {
        // Each call restarts looping on the kept logo player instead of creating a new one.
        playLogoMusic();
    }

    /**
     * Called on the splash (state 0) and the music prompt (state 1), which both draw logo images 0
     * and 7. loadLogoImages starts at image 1, so image 0 is loaded only here.
     */
    final void loadSplashImages()
    {
        if (GameCanvas.splashImages[0] == null)
        {
            GameCanvas.splashImages[0] = loadImage("/logoG/0.png");
        }
        if (GameCanvas.splashImages[7] == null)
        {
            GameCanvas.splashImages[7] = loadImage("/logoG/7.png");
        }
    }

    /**
     * Starts music channel 0 (menu music, "/res/logoG/sound.mid" in a player of its own) or channel
     * 1 (in-game music, the player loadMusic created), looping until stopSound.
     */
    static void playSound(int channel)
    {
        // Channel 1 goes to the in-game player. Every other value, not only 0, is treated as the
        // menu channel.
        if (channel == 1)
        {
            playMusic();
        }
        else
        {
            try
            {
                // menuPlayer is a separate player on the same file as logoPlayer. Menu and logo
                // music therefore start and stop independently of each other.
                if (GameResources.menuPlayer == null)
                {
                    GameResources.menuPlayer = Manager.createPlayer(GameResources.class
                            .getResourceAsStream("/res/logoG/sound.mid"), "audio/midi");
                    GameResources.menuPlayer.realize();
                    GameResources.menuPlayer.prefetch();
                }
                GameResources.menuPlayer.setLoopCount(-1);
                GameResources.menuPlayer.start();
            }
            catch (Exception e)
            {
                System.out.println("playSound = " + e);
            }
        }
        // The flag is set whether or not starting succeeded. channel must be 0 or 1, since
        // soundPlaying has two slots and any other index throws here.
        GameResources.soundPlaying[channel] = true;
    }

    /**
     * Mirrors playSound: channel 1 stops the in-game player through stopMusic and passes stop
     * along, and any other channel stops menuPlayer. A null menuPlayer only logs, because all
     * exceptions are caught on that branch.
     */
    static void stopSound(int channel, boolean stop)
    {
        if (channel == 1)
        {
            stopMusic(stop);
        }
        else
        {
            try
            {
                GameResources.menuPlayer.stop();
            }
            catch (Exception e)
            {
                System.out.println("stopSound = " + e);
            }
        }
        GameResources.soundPlaying[channel] = false;
    }

    /**
     * Masking with 0x7FFFFFFF clears the sign bit, so for a positive bound the result lies in
     * 0..bound-1. For example, a raw -5 becomes 2147483643, and modulo 4 that gives 3. A bound of
     * 0 throws ArithmeticException.
     */
    public static int randomInt(int bound)
    {
        return (GameResources.random.nextInt() & 2147483647) % bound;
    }

    /**
     * The result runs from min + 1 to max inclusive, not from min. With min 2 and max 5 the
     * remainder is 0..2, giving 3, 4 or 5. max must be greater than min, or the modulo divides by
     * zero or a negative.
     */
    public static int randomRange(int min, int max)
    {
        return Math.abs(GameResources.random.nextInt()) % (max - min) + min + 1;
    }

    /**
     * Java's % keeps the sign of the dividend, so the result spans -(bound-1)..bound-1. For bound
     * 3 that is -2 to 2.
     */
    public static int randomSigned(int bound)
    {
        return GameResources.random.nextInt() % bound;
    }

    /**
     * frame holds the source x, y, width and height inside image. transform is passed as
     * drawImageRegion takes it: 0 plain, 1 flipped top to bottom, 2 mirrored left to right, 3
     * rotated 180 degrees.
     */
    static void drawFrame(Graphics graphics, short[] frame, int x, int y, int transform,
            Image image)
    {
        drawImageRegion(graphics, frame[0], frame[1], frame[2], frame[3], x, y, transform, image);
    }

    static void drawFrameFlipped(Graphics graphics, short[] frame, int x, int y, int transform,
            Image image)
    {
        // The table swaps 0 with 1 and 2 with 3. Plain becomes a top-to-bottom flip, and a
        // left-right mirror becomes a 180-degree rotation. transform must be 0..3.
        final byte[] mirroredTransforms =
        { 1, 0, 3, 2 };
        drawImageRegion(graphics, frame[0], frame[1], frame[2], frame[3], x, y,
                mirroredTransforms[transform], image);
    }

    /**
     * drawFrame limited to clip (x, y, width, height); see drawImageRegionClipped. The clip is left
     * set.
     */
    static void drawFrameClipped(Graphics graphics, short[] frame, int x, int y, int transform,
            Image image, short[] clip)
    {
        drawImageRegionClipped(graphics, frame[0], frame[1], frame[2], frame[3], x, y, transform,
                image, clip);
    }

    /**
     * Clips to the destination rectangle so only the chosen region of the sheet shows, draws it,
     * then restores the full-screen clip so callers start clean. A transform outside 0..3 draws
     * nothing but still resets the clip.
     */
    static void drawImageRegion(Graphics graphics, int srcX, int srcY, int width, int height, int x,
            int y, int transform, Image image)
    {
        graphics.setClip(x, y, width, height);
        switch (transform)
        {
        case 0:
            // Draws the whole image shifted so the region lands at (x, y), and the clip hides the
            // rest.
            graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
            break;

        case 1:
            // MIDP transform 2 is the plain mirror, which flips the region left to right in place
            // at (x, y).
            graphics.drawRegion(image, srcX, srcY, width, height, 2, x, y,
                    Graphics.TOP | Graphics.LEFT);
            break;

        case 2:
            // MIDP transform 1 is mirror plus 180-degree rotation, which amounts to flipping the
            // region top to bottom.
            graphics.drawRegion(image, srcX, srcY, width, height, 1, x, y,
                    Graphics.TOP | Graphics.LEFT);
            break;

        case 3:
            // DirectGraphics rotates the whole image, so the image is anchored by how far the
            // region sits from the image's right and bottom edges. With a 100x50 image and a 20x10
            // region at (10, 5) drawn at (40, 30), the image goes to (40-70, 30-35) = (-30, -5).
            // In the rotated image the region then lands exactly at (40, 30).
            final DirectGraphics directGraphics = DirectUtils
                    .getDirectGraphics(graphics);
            directGraphics.drawImage(image,
                    x - (image.getWidth() - srcX - width),
                    y - (image.getHeight() - srcY - height), Graphics.TOP | Graphics.LEFT, 180);
        }
        // Restores the full-screen clip for whatever is drawn next.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Clips to the overlap of the caller's clip rectangle and the destination rectangle, so a
     * sprite is cut at both its own edges and the caller's window. Only transforms 0 and 1 draw
     * anything.
     */
    static void drawImageRegionClipped(Graphics graphics, int srcX, int srcY, int width, int height, int x,
            int y, int transform, Image image, short[] clip)
    {
        // Position and size pass through short here, so values outside -32768..32767 wrap around.
        final short[] region =
        { (short) x, (short) y, (short) width, (short) height };
        // intersection of the clip rectangle and the drawn region
        final int[] intersection =
        { Math.max(clip[0], region[0]), Math.max(clip[1], region[1]),
                Math.min(clip[0] + clip[2], region[0] + region[2])
                        - Math.max(clip[0], region[0]),
                Math.min(clip[1] + clip[3], region[1] + region[3])
                        - Math.max(clip[1], region[1]) };
        // With clip {0, 0, 100, 100} and region {80, 10, 40, 20}, the overlap is x 80 and y 10.
        // Its width is min(100, 120) - 80 = 20 and its height is min(100, 30) - 10 = 20.
        final short[] clipRect =
        { (short) intersection[0], (short) intersection[1], (short) intersection[2],
                (short) intersection[3] };
        graphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
        switch (transform)
        {
        case 0:
            // srcY is not subtracted here, and case 1 reads from source row 0. Only regions that
            // start in the sheet's top row line up with the destination.
            graphics.drawImage(image, x - srcX, y, Graphics.TOP | Graphics.LEFT);
            break;

        case 1:
            graphics.drawRegion(image, srcX, 0, width, height, 2, x, y,
                    Graphics.TOP | Graphics.LEFT);
            break;
        }
    }

    /**
     * The resource holds a short count followed by that many strings in DataOutputStream.writeUTF
     * form. On a read error the method returns null, so callers must check the result. The leading
     * slash makes the path absolute, so the class used to call getResourceAsStream does not change
     * which resource is read.
     */
    static String[] loadStrings()
    {
        try
        {
            final InputStream resourceAsStream = Runtime.getRuntime().getClass()
                    .getResourceAsStream("/res/data/string");
            final DataInputStream dataInputStream = new DataInputStream(
                    resourceAsStream);
            final String[] strings = new String[dataInputStream.readShort()];
            for (int i = 0; i < strings.length; ++i)
                strings[i] = dataInputStream.readUTF();

            dataInputStream.close();
            return strings;
        }
        catch (IOException ex)
        {
            System.out.println("loaddialog = " + ex);
            return null;
        }
    }

    /**
     * Draws a three-pixel triangle with its tip at (x, y). direction 0 points up, 1 down, 2 left
     * and 3 right; other values draw nothing. color is a 0xRRGGBB colour.
     */
    static void drawArrow(Graphics graphics, int x, int y, int direction, int color)
    {
        // The clip is widened first, because an earlier sprite draw may have left a narrow clip
        // that would cut the arrow off.
        resetClip(graphics);
        graphics.setColor(color);
        switch (direction)
        {
        case 0:
            // Row i spans 2i+1 pixels, so the up arrow has rows of 1, 3 and 5 pixels going down
            // from the tip at (x, y).
            for (int i = 0; i < 3; i++)
            {
                graphics.drawLine(x - i, y + i, x + i, y + i);
            }
            break;
        case 1:
            for (int i = 0; i < 3; i++)
            {
                // Same rows as the up arrow, but they grow upward from the tip, so the arrow
                // points down.
                graphics.drawLine(x - i, y - i, x + i, y - i);
            }
            break;
        case 2:
            for (int i = 0; i < 3; i++)
            {
                // Columns of 1, 3 and 5 pixels grow rightward from the tip, so the arrow points
                // left.
                graphics.drawLine(x + i, y - i, x + i, y + i);
            }
            break;
        case 3:
            for (int i = 0; i < 3; i++)
            {
                // Columns grow leftward from the tip, so the arrow points right.
                graphics.drawLine(x - i, y - i, x - i, y + i);
            }
            break;
        }
    }

    /**
     * Fills the width×height box at (x, y) with fillRgb and outlines it with borderRgb.
     */
    static void drawBox(Graphics graphics, int x, int y, int width, int height, int fillRgb,
            int borderRgb)
    {
        // In MIDP, drawRect of width w covers w+1 pixels, so the border reaches one pixel past the
        // fill on the right and bottom edges.
        graphics.setColor(fillRgb);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderRgb);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Every character of str must be a digit, or parseInt throws. Digit d is cut from the strip at
     * d * digitWidth. For "305" with digitWidth 8, the source offsets are 24, 0 and 40, drawn at x,
     * x + 8 and x + 16. All glyphs are drawn at y 40.
     */
    static final void drawDigitString(Graphics gra, String str, int digitWidth, int digitHeight, int x,
            int y, Image image)
    {
        int digitCount = str.length();
        byte[] digits = new byte[digitCount];
        for (int i = 0; i < digitCount; i++)
        {

            // Parsing one character at a time gives a value of 0..9, which is stored as the glyph
            // index into the strip.
            digits[i] = (byte) Integer.parseInt(str.substring(i, i + 1));

        }
        for (int i = 0; i <= digitCount - 1; i++)
        {
            drawImageRegion(gra, digits[i] * digitWidth, 0, digitWidth, digitHeight, x + (i * digitWidth), 40, 0, image);

        }
    }

    /**
     * Draws value right to left from a strip of ten digitWidth-wide digits, with x as the reference x.
     * align 2 puts the first digit at x, 3 or any other value puts the last digit there, and 1
     * roughly centres the number on it.
     */
    static final void drawNumber(Graphics gra, Image image, int x, int y, int digitWidth,
            int digitHeight, int value, int align)
    {
        // The loop reads value % 10, the rightmost digit, first. position therefore starts at the
        // slot of the last digit and steps left by digitWidth each pass.
        String str = value + "";
        int position = x;
        if (align == 1)
        {
            // For value 123 and digitWidth 10 this gives x + 4, so the digits sit at x - 16, x - 6 and
            // x + 4.
            position = x + (digitWidth * str.length()) / 2 - 1 - digitWidth;
        }
        else if (align == 2)
        {
            // With three digits and digitWidth 10, the last digit goes at x + 20, which places the
            // first digit at x.
            position = x + digitWidth * (str.length() - 1);
        }
        else if (align == 3)
        {
            position = x;
        }
        // The do-while draws at least one glyph, so a value of 0 still shows a single 0.
        do
        {
            gra.setClip(position, y, digitWidth, digitHeight);
            // Shifting the strip left by digit * digitWidth brings that digit's glyph under the
            // clip window. For digit 7 with width 10, the strip is drawn at position - 70.
            gra.drawImage(image, position - (value % 10 * digitWidth), y, Graphics.TOP | Graphics.LEFT);
            value = value / 10;
            position = position - digitWidth;
        }
        while (value != 0);
        // Restores the full-screen clip that the per-digit clips replaced.
        gra.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    }

    /**
     * Used by helpers that must not inherit a narrow clip left behind by earlier sprite drawing.
     */
    static final void resetClip(Graphics gra)
    {
        gra.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * While gradientActive is true, each call draws a red band on all four screen edges, opaque at
     * the outer edge and fading inward. It then lowers gradientOffset by one, so the bands slide
     * outward one pixel per frame. When the offset reaches 0, the effect switches off and the
     * offset goes back to gradientSize for the next run. The band image is built once on first use
     * and kept.
     */
    static void drawGradientBorder(Graphics graphics)
    {
        if (GameResources.gradientActive)
        {
            if (GameResources.gradientOffset > 0)
            {
                if (GameResources.gradientImage == null)
                {
                    // The buffer is fixed at 6400 ints, which holds 20 columns by up to 320 rows.
                    // The row count itself comes from screenHeight.
                    final int[] rgb = new int[6400];
                    for (int i = 0; i < GameCanvas.screenHeight; ++i)
                    {
                        // Only row 0 is computed. Every later row is a copy of it, since each row
                        // of the band is identical.
                        if (i == 0)
                        {
                            for (int j = 0; j < GameResources.gradientSize; ++j)
                            {
                                // red strip fading from opaque to transparent
                                final int alpha = 255 - 255 * j
                                        / GameResources.gradientSize;
                                // The 0 * j terms leave red at 197 and green and blue at 0 in
                                // every column, so only alpha changes across the band.
                                final int red = 197 - 0 * j
                                        / GameResources.gradientSize;
                                final int green = 0 - 0 * j
                                        / GameResources.gradientSize;
                                final int blue = 0 - 0 * j
                                        / GameResources.gradientSize;
                                // Packs the pixel as ARGB, with alpha in the top byte as
                                // createRGBImage expects when processAlpha is true.
                                rgb[j + i * 20] = (((alpha & 0xFF) << 24) | ((red & 0xFF) << 16)
                                        | ((green & 0xFF) << 8) | (blue & 0xFF));
                            }
                        }
                        else
                        {
                            // The copy length is the literal 20, so each row matches row 0 only
                            // while gradientSize is 20.
                            System.arraycopy(rgb, 0, rgb,
                                    i * GameResources.gradientSize, 20);
                        }
                    }
                    // processAlpha true keeps the per-pixel alpha, so the band fades instead of
                    // being drawn as a solid block.
                    GameResources.gradientImage = Image.createRGBImage(rgb,
                            GameResources.gradientSize, GameCanvas.screenHeight, true);
                }
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Left edge: the band is drawn unchanged with its opaque column outermost. With
                // gradientOffset 20 it starts at x 0, and as the offset falls it moves off-screen
                // to the left.
                graphics.drawRegion(GameResources.gradientImage, 0, 0,
                        GameResources.gradientSize, GameCanvas.screenHeight, 0,
                        GameResources.gradientOffset
                                - GameResources.gradientSize, 0, 0);
                // Right edge: transform 2 mirrors the band so its opaque side faces the right
                // edge, and it slides right as the offset falls.
                graphics.drawRegion(GameResources.gradientImage, 0, 0,
                        GameResources.gradientSize, GameCanvas.screenHeight, 2,
                        GameCanvas.screenWidth - GameResources.gradientOffset, 0, 0);
                // Top edge: transform 5 is MIDP's 90-degree rotation, which turns the opaque left
                // column into the top row. The source height used here is screenWidth, because the
                // band lies across the screen.
                graphics.drawRegion(GameResources.gradientImage, 0, 0,
                        GameResources.gradientSize, GameCanvas.screenWidth, 5, 0,
                        GameResources.gradientOffset
                                - GameResources.gradientSize, 0);
                // Bottom edge: transform 7 is mirror plus 90-degree rotation, which puts the
                // opaque column at the bottom.
                graphics.drawRegion(GameResources.gradientImage, 0, 0,
                        GameResources.gradientSize, GameCanvas.screenWidth, 7, 0,
                        GameCanvas.screenHeight - GameResources.gradientOffset, 0);
                // One pixel of movement per call, so a run lasts gradientSize calls.
                GameResources.gradientOffset--;
            }
            else
            {
                // The run has ended. The offset is reset so the next activation starts with the
                // bands fully on screen.
                GameResources.gradientActive = false;
                GameResources.gradientOffset = GameResources.gradientSize;
            }
        }
    }

    /**
     * Allocates the three particle arrays with particleCount entries each. Each particle is placed
     * on a 30-step grid of the screen and given the speed it would have reached by falling from y
     * 0 under particleSpeed per step, so the rain starts already in motion.
     */
    static void initParticles()
    {
        GameResources.particleX = new int[GameResources.particleCount];
        GameResources.particleY = new int[GameResources.particleCount];
        GameResources.particleVelocity = new int[GameResources.particleCount];
        for (int i = 0; i < GameResources.particleCount; i++)
        {
            // % 30 and then * screenWidth / 30 picks one of 30 evenly spaced columns. With a width
            // of 240, every x is a multiple of 8.
            GameResources.particleX[i] = Math
                    .abs(GameResources.random.nextInt()) % 30
                    * GameCanvas.screenWidth / 30;
            GameResources.particleY[i] = Math
                    .abs(GameResources.random.nextInt()) % 30
                    * GameCanvas.screenHeight / 30;
            // velocity reached when accelerating from the top down to the start height
            int velocity = 0;
            // With particleSpeed 3 and a start y of 20, the distance goes 0, 3, 9, 18, 30 while
            // velocity goes 3, 6, 9, 12. The loop stops once distance passes 20, so velocity is
            // 12. A particle starting at y 0 gets velocity 0.
            for (int distance = 0; distance < GameResources.particleY[i]; distance += velocity)
            {
                velocity += GameResources.particleSpeed;
            }
            GameResources.particleVelocity[i] = velocity;
        }
    }

    /**
     * Draws only in scenes 6 and 43 to 46 and returns at once everywhere else. Particles move only
     * while currentState is 0; in any other state they are drawn where they stand.
     */
    static void drawParticles(Graphics graphics)
    {
        if ((GameCanvas.sceneId != 6)
                && ((GameCanvas.sceneId < 43) || (GameCanvas.sceneId > 46)))
        {
            return;
        }
        for (int i = 0; i < GameResources.particleCount; i++)
        {
            if (GameCanvas.currentState == 0)
            {
                if (GameResources.particleY[i] > ((GameCanvas.screenHeight) >> 1) + 10)
                {
                    GameResources.particleVelocity[i] -= GameResources.particleSpeed;
                }
                else
                {
                    GameResources.particleVelocity[i] += GameResources.particleSpeed;
                }
                GameResources.particleY[i] += GameResources.particleVelocity[i];
                if (GameResources.particleY[i] > GameCanvas.screenHeight)
                {
                    // Respawns above the top edge in a fresh random column with a fixed speed of
                    // 4.
                    GameResources.particleY[i] = -30;
                    GameResources.particleX[i] = Math
                            .abs(GameResources.random.nextInt()) % 30
                            * GameCanvas.screenWidth / 30;
                    GameResources.particleVelocity[i] = 4;
                }
            }

            // A fresh colour is drawn at random from these four for each streak on every frame, so
            // the same particle changes colour from one frame to the next.
            final int[] colors =
            { 7829367, 12303291, 14408667, 11906477 };
            graphics.setColor(colors[randomInt(colors.length)]);
            graphics.drawLine(GameResources.particleX[i],
                    GameResources.particleY[i],
                    GameResources.particleX[i] - 1,
                    GameResources.particleY[i] + 15);
        }
    }

    /**
     * Draws a full-screen black layer whose opacity moves by alphaStep on each call: in true
     * raises fadeAlpha toward 255 and false lowers it toward 0. Once fadeAlpha is 0, nothing is
     * drawn and the value stays 0, so the effect starts again only when some other code sets
     * fadeAlpha to a nonzero value.
     */
    static void drawFade(Graphics graphics, boolean in, int alphaStep)
    {

        if (GameResources.fadeAlpha != 0)
        {
            if (in)
            {
                // Values above 230 snap to 255, which ends a fade-in at full black.
                if (GameResources.fadeAlpha <= 230)
                {
                    GameResources.fadeAlpha += alphaStep;
                }
                else
                {
                    GameResources.fadeAlpha = 255;
                }
            }
            else
            {
                // The fade-out never goes below 0. With fadeAlpha 10 and alphaStep 25, this call
                // sets it to 0 and draws a clear layer, and the next call draws nothing.
                if (GameResources.fadeAlpha >= alphaStep)
                {
                    GameResources.fadeAlpha -= alphaStep;
                }
                else
                {
                    GameResources.fadeAlpha = 0;
                }
            }
            resetClip(graphics);
            // A new buffer of screenWidth * screenHeight ints is allocated on every frame of the
            // fade.
            graphics.drawRGB(createAlphaBuffer(GameCanvas.screenWidth,
                    GameCanvas.screenHeight, GameResources.fadeAlpha), 0,
                    GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight, true);
        }
    }

    /**
     * A new int array is all zeros, so every pixel is black with the given alpha. Only the low
     * eight bits of alpha survive the shift.
     */
    static int[] createAlphaBuffer(int width, int height, int alpha)
    {
        int rgb[] = new int[width * height];
        for (int r = 0; r < rgb.length; r++)
        {
            // For alpha 128, every pixel becomes 0x80000000, which is black at half opacity.
            rgb[r] = rgb[r] & 16777215 | alpha << 24;
        }
        return rgb;
    }

    /**
     * Fills a width×height buffer with 0xFF0000, then masks each pixel with 0x33FFFFFF. This keeps the
     * colour and cuts the alpha to 0x33, 51 of 255.
     */
    static void createRedOverlay(int width, int height, int value)
    {

        GameResources.dimOverlay = new int[width * height];
        // A mutable image is fully opaque, so getRGB returns pixels with alpha 0xFF, which the
        // mask below then lowers.
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        g.setColor(16711680);
        g.fillRect(0, 0, width, height);
        img.getRGB(GameResources.dimOverlay, 0, width, 0, 0, width, height);
        for (int i = 0; i < GameResources.dimOverlay.length; i++)
        {
            GameResources.dimOverlay[i] = GameResources.dimOverlay[i] & 872415231;
        }
    }

    /**
     * Always draws at (0, 0). width is the scan length and must equal the width given to
     * createRedOverlay. After clearDimOverlay, drawRGB throws and the error is logged.
     */
    static void drawDimOverlay(Graphics gra, int width, int height, int x, int y)
    {
        try
        {
            gra.drawRGB(GameResources.dimOverlay, 0, width, 0, 0, width, height, true);
        }
        catch (Exception e)
        {

            System.out.println(" drawRgbBack err= " + e);
        }
    }

    /**
     * Drops the only reference to the overlay buffer and requests a collection, so its width *
     * height ints can be reclaimed. drawDimOverlay cannot be used after this until
     * createRedOverlay runs again.
     */
    static void clearDimOverlay()
    {
        GameResources.dimOverlay = null;
        System.gc();
    }

    /**
     * index selects one of the two tip animations, shared by tipSprites, tipAnimations,
     * tipSequences and tipFrame. Each frame is made of groups of four shorts: tipImages slot,
     * 1-based sprite number, x offset and y offset.
     */
    static void drawTip(Graphics graphics, int x, int y, int offsetY, int index)
    {
        int debugStep = 0;
        try
        {
            debugStep = 1;
            // tipSequences[index] maps animation steps to frame numbers, and tipFrame[index] is
            // the current step in it. In the second sequence frames 0 to 4 play and then back
            // down, each held for two steps.
            final byte frame = GameResources.tipSequences[index][GameResources.tipFrame[index]];
            final short[] parts = GameResources.tipAnimations[index][frame];
            debugStep = 2;
            for (int size = parts.length, i = 0; i < size >> 2; ++i)
            {
                debugStep = 20;
                // The sprite number is 1-based, so a stored 1 selects tipSprites[index][0].
                final short[] data = GameResources.tipSprites[index][parts[(i << 2) + 1] - 1];
                debugStep = 21;
                // A positive sprite number draws the sprite unchanged. Any other value asks for a
                // flip.
                final int transform = (parts[(i << 2) + 1] > 0) ? 0 : 1;
                debugStep = 3;
                final Image image;
                if ((image = GameCanvas.tipImages[parts[i << 2] + 0]) != null)
                {
                    debugStep = 4;
                    // Subtracting the camera position turns world coordinates into screen
                    // coordinates, so the tip moves with the scene. For x 100, cameraX 40 and a
                    // part x offset of -7, the screen x is 100 - 40 - 7 + 1 = 54. offsetY is added
                    // on top of y.
                    drawFrame(graphics, data, x - GameCanvas.cameraX + parts[(i << 2) + 2] + 1, offsetY
                            + y - GameCanvas.cameraY + parts[(i << 2) + 3]
                            - 20, transform, image);
                }
            }
            // In states 2 and 7 the tip is still drawn but does not advance, so it holds its
            // current frame.
            if (GameCanvas.currentState != 2 && GameCanvas.currentState != 7)
            {
                // Wraps back to step 0 after the last entry of the sequence.
                if (++GameResources.tipFrame[index] >= GameResources.tipSequences[index].length)
                {
                    GameResources.tipFrame[index] = 0;
                }
            }
        }
        catch (Exception ex)
        {
            // Failures are reported through the alert with string 3, then logged with the last
            // debugStep reached.
            GameCanvas.showErrorAlert(GameCanvas.intToString(3), ex);
            System.out.println("drawtip =  " + ex + " debug = " + debugStep + "INDEX= "
                    + index + "tipFrame   = "
                    + GameResources.tipFrame
                    + "tipListData[index].length ="
                    + GameResources.tipSequences[index].length);
        }
    }

    /**
     * Serialises hero stats and campaign progress into one byte array and stores it as record 1 of
     * "3win". The record is added when the store is new and overwritten otherwise. The order and
     * width of these writes are the save format: readGame reads the same fields in the same order,
     * so any field added, removed or retyped must change both methods. Array lengths are not
     * written, so changing the size of any array breaks older saves. Returns false on any
     * exception.
     */
    static boolean saveGame(FighterActor heroActor)
    {
        System.out.println("<saveGame>");

        try
        {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(
                    byteArrayOutputStream);
            // Written to keep the format, but readGame overwrites it with 0 after reading it back.
            dataOutputStream.writeInt(GameCanvas.countdown);
            dataOutputStream.writeInt(heroActor.getArmor());
            dataOutputStream.writeInt(heroActor.getLevel());
            dataOutputStream.writeInt(heroActor.getExp());
            dataOutputStream.writeInt(heroActor.getMaxHp());
            dataOutputStream.writeInt(heroActor.getHp());
            dataOutputStream.writeInt(heroActor.getMaxMp());
            dataOutputStream.writeInt(heroActor.getMp());
            dataOutputStream.writeInt(heroActor.getGold());
            for (int i = 0; i < heroActor.weaponLevels.length; ++i)
            {
                dataOutputStream.writeInt(heroActor.weaponLevels[i]);
            }
            for (int i = 0; i < heroActor.weaponExp.length; ++i)
            {
                dataOutputStream.writeInt(heroActor.weaponExp[i]);
            }
            for (int i = 0; i < FighterActor.statBonuses.length; ++i)
            {
                dataOutputStream.writeInt(FighterActor.statBonuses[i]);
            }
            // Byte arrays go through writeByte, so only the low eight bits of each entry are
            // stored.
            for (int i = 0; i < GameCanvas.blinkPattern.length; ++i)
            {
                dataOutputStream.writeByte(GameCanvas.blinkPattern[i]);
            }
            for (int i = 0; i < GameCanvas.achievementStates.length; ++i)
            {
                dataOutputStream.writeInt(GameCanvas.achievementStates[i]);
            }
            for (int i = 0; i < GameCanvas.skillUnlocked.length; ++i)
            {
                dataOutputStream.writeByte(GameCanvas.skillUnlocked[i]);
            }
            for (int i = 0; i < DemoController.stateBytes.length; ++i)
            {
                dataOutputStream.writeByte(DemoController.stateBytes[i]);
            }
            for (int i = 0; i < GameCanvas.skillPicked.length; ++i)
            {
                dataOutputStream.writeInt(GameCanvas.skillPicked[i]);
            }
            dataOutputStream.writeInt(GameCanvas.levelIndex);
            dataOutputStream.writeInt(GameCanvas.sceneId);
            dataOutputStream.writeBoolean(GameCanvas.demoMode);
            dataOutputStream.writeInt(GameCanvas.helpIntroStep);
            dataOutputStream.writeInt(heroActor.classId);
            // Walks visitedScenes with the levelScenes dimensions, so each visitedScenes[i] must be at
            // least as long as levelScenes[i].
            for (int i = 0; i < GameCanvas.levelScenes.length; ++i)
            {
                for (int j = 0; j < GameCanvas.levelScenes[i].length; ++j)
                {
                    dataOutputStream.writeInt(GameCanvas.visitedScenes[i][j]);
                }
            }
            for (int i = 0; i < GameCanvas.doorLocks.length; ++i)
            {
                dataOutputStream.writeByte(GameCanvas.doorLocks[i]);
            }
            for (int i = 0; i < GameCanvas.skillSlots.length; ++i)
            {
                dataOutputStream.writeInt(GameCanvas.skillSlots[i]);
            }
            for (int i = 0; i < GameCanvas.levelStates.length; ++i)
            {
                dataOutputStream.writeByte(GameCanvas.levelStates[i]);
            }
            for (int i = 0; i < GameCanvas.pathOpen.length; ++i)
            {
                dataOutputStream.writeByte(GameCanvas.pathOpen[i]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            final RecordStore openRecordStore;
            // Passing true creates the store on the first save. The record count is then 0, and
            // addRecord gives the new record id 1, the same id that setRecord and readGame use
            // later.
            if ((openRecordStore = RecordStore.openRecordStore("3win", true))
                    .getNumRecords() == 0)
            {
                openRecordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else
            {
                openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            openRecordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex)
        {
            System.out.println("save game err--------" + ex);
            return false;
        }
    }

    /**
     * Restores what saveGame wrote into the hero and the GameCanvas statics, in the same order.
     * With createIfNecessary false, a missing store makes openRecordStore throw; the catch below
     * handles that and returns false. A failure partway through leaves every field read so far
     * already changed, with nothing rolled back.
     */
    static boolean readGame(FighterActor heroActor)
    {
        System.out.println("<readGame>");
        int debugStep = 0;
        try
        {
            final RecordStore openRecordStore;
            if ((openRecordStore = RecordStore.openRecordStore("3win", false)) == null)
            {
                return false;
            }

            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    openRecordStore.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(
                    byteArrayInputStream);
            debugStep = 10;
            // The saved countdown is read so that later fields stay aligned, then reset to 0 on
            // every load.
            GameCanvas.countdown = dataInputStream.readInt();
            debugStep = 11;
            GameCanvas.countdown = 0;
            debugStep = 2;
            heroActor.setArmor(dataInputStream.readInt());
            heroActor.setLevel(dataInputStream.readInt());
            heroActor.setExp(dataInputStream.readInt());
            // The maximum comes first, since setHp and setMp cap at the maximum already set.
            heroActor.setMaxHp(dataInputStream.readInt());
            heroActor.setHp(dataInputStream.readInt());
            heroActor.setMaxMp(dataInputStream.readInt());
            heroActor.setMp(dataInputStream.readInt());
            debugStep = 3;
            heroActor.setGold(dataInputStream.readInt());
            for (int i = 0; i < heroActor.weaponLevels.length; ++i)
            {
                // setWeaponLevel takes the value first and the slot index second.
                heroActor.setWeaponLevel(dataInputStream.readInt(), i);
            }
            for (int i = 0; i < heroActor.weaponExp.length; ++i)
            {
                heroActor.setWeaponExp(dataInputStream.readInt(), i);
            }
            for (int i = 0; i < FighterActor.statBonuses.length; ++i)
            {
                FighterActor.statBonuses[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < GameCanvas.blinkPattern.length; ++i)
            {
                GameCanvas.blinkPattern[i] = dataInputStream.readByte();
            }
            debugStep = 4;
            for (int i = 0; i < GameCanvas.achievementStates.length; ++i)
            {
                GameCanvas.achievementStates[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < GameCanvas.skillUnlocked.length; ++i)
            {
                GameCanvas.skillUnlocked[i] = dataInputStream.readByte();
            }
            for (int i = 0; i < DemoController.stateBytes.length; ++i)
            {
                DemoController.stateBytes[i] = dataInputStream.readByte();
            }
            for (int i = 0; i < GameCanvas.skillPicked.length; ++i)
            {
                GameCanvas.skillPicked[i] = dataInputStream.readInt();
            }
            GameCanvas.levelIndex = dataInputStream.readInt();
            GameCanvas.sceneId = dataInputStream.readInt();
            GameCanvas.demoMode = dataInputStream.readBoolean();
            GameCanvas.helpIntroStep = dataInputStream.readInt();
            // The saved kind seeds both classId and counter.
            heroActor.classId = heroActor.selectedClassId = dataInputStream.readInt();
            for (int i = 0; i < GameCanvas.levelScenes.length; ++i)
            {
                for (int j = 0; j < GameCanvas.levelScenes[i].length; ++j)
                {
                    // visitedScenes must already be allocated with rows at least as long as the
                    // matching levelScenes rows, because the read writes into it in place.
                    GameCanvas.visitedScenes[i][j] = dataInputStream.readInt();
                }
            }
            for (int i = 0; i < GameCanvas.doorLocks.length; ++i)
            {
                GameCanvas.doorLocks[i] = dataInputStream.readByte();
            }
            for (int i = 0; i < GameCanvas.skillSlots.length; ++i)
            {
                GameCanvas.skillSlots[i] = dataInputStream.readInt();
            }
            debugStep = 13;
            for (int i = 0; i < GameCanvas.levelStates.length; ++i)
            {
                GameCanvas.levelStates[i] = dataInputStream.readByte();
            }
            for (int i = 0; i < GameCanvas.pathOpen.length; ++i)
            {
                GameCanvas.pathOpen[i] = dataInputStream.readByte();
            }
            debugStep = 14;
            // The streams and the store are closed only on the success path.
            byteArrayInputStream.close();
            dataInputStream.close();
            openRecordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex)
        {
            // debugStep records the last stage reached (10, 11, 2, 3, 4, 13 or 14), which points
            // to where a short or damaged record stopped.
            System.err.println("readGame error " + ex + " debug=" + debugStep);
            return false;
        }
    }

    /**
     * Stores only the stageCleared flag, as a one-byte record 1 in its own store "boss". Record 1
     * is added on the first save and overwritten after that. Returns true only when the whole
     * write and close succeeded.
     */
    static boolean saveStageCleared()
    {
        System.out.println("<saveGame>");
        boolean saved = false;
        try
        {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(
                    byteArrayOutputStream);
            dataOutputStream.writeBoolean(GameCanvas.stageCleared);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            final RecordStore openRecordStore;
            if ((openRecordStore = RecordStore.openRecordStore("boss", true))
                    .getNumRecords() == 0)
            {
                openRecordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else
            {
                openRecordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            openRecordStore.closeRecordStore();
            saved = true;

        }
        catch (Exception ex)
        {
            System.out.println("saveLine err--------" + ex);
        }
        return saved;
    }

    /**
     * Returns the stored flag and copies it into GameCanvas.stageCleared. A missing store or
     * record returns false and leaves the field as it was.
     */
    static boolean readStageCleared()
    {
        try
        {
            final RecordStore openRecordStore;
            if ((openRecordStore = RecordStore.openRecordStore("boss", false)) == null)
            {
                return false;
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    openRecordStore.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(
                    byteArrayInputStream);
            GameCanvas.stageCleared = dataInputStream.readBoolean();
            byteArrayInputStream.close();
            dataInputStream.close();
            openRecordStore.closeRecordStore();
        }
        catch (Exception ex)
        {
            System.err.println("findLine: " + ex + " debug=0");
            return false;
        }
        return GameCanvas.stageCleared;
    }

    /**
     * After readGame: true when the saved game is past the tutorial, so it goes on from the map
     * screen rather than from inside a level.
     */
    static boolean hasProgress()
    {
        return !GameCanvas.demoMode;
    }

    /**
     * A new run of the level starts from the hero as saved when the scene began.
     */
    static void reloadSavedHero(FighterActor heroActor)
    {
        // The boolean result is ignored, so a failed read leaves the hero exactly as it was.
        readGame(heroActor);
    }

    static int imageWidth(Image image)
    {
        return image.getWidth();

    }

    static int imageHeight(Image image)
    {
        return image.getHeight();

    }

    /**
     * Measures with the small plain proportional font. Text drawn in any other font will not match
     * this width.
     */
    static int stringWidth(String str)
    {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
                .stringWidth(str);

    }

    /**
     * Each empty background slot i is loaded from "/menu/M<i>.png". Slots that are already filled
     * are kept, so repeated calls cost only the null checks.
     */
    public static void loadMenuImages()
    {
        for (int i = 0; i < GameCanvas.backgroundImages.length; i++)
        {
            if (GameCanvas.backgroundImages[i] == null)
            {
                GameCanvas.backgroundImages[i] = loadImage("/menu/M" + i + ".png");
            }
        }
    }

    /**
     * Frees the images tied to one state: 9 drops the demo images and 1 drops the score image. Any
     * other value frees nothing.
     */
    static void clearImages(int gameState)
    {
        switch (gameState)
        {
        case 9:
            for (int i = 0; i < GameCanvas.demoImages.length; i++)
            {
                GameCanvas.demoImages[i] = null;
            }
            System.out.println("cleardemo");
            break;
        case 1:
            GameCanvas.scoreImage = null;
            System.out.println("clearlogo");
            break;
        }
    }

    /**
     * Used when leaving gameplay. It drops the HUD, dialog, background, item, trap, hit, bullet
     * and map images, clears the overlay flags, resets mission goal progress and sets currentState
     * back to 0. The loaders refill only empty slots, so whatever the next screen draws must be
     * loaded again after this.
     */
    public static void clearGameImages()
    {
        for (int i = 0; i < GameCanvas.hudImages.length; i++)
        {
            GameCanvas.hudImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.dialogImages.length; i++)
        {
            GameCanvas.dialogImages[i] = null;
        }
        GameCanvas.buttonImages[0] = null;
        GameCanvas.tipKeyImage = null;
        for (int i = 0; i < GameCanvas.backgroundImages.length; i++)
        {
            GameCanvas.backgroundImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.goodsImages.length; i++)
        {
            GameCanvas.goodsImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.trapImages.length; i++)
        {
            GameCanvas.trapImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.hitImages.length; i++)
        {
            GameCanvas.hitImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.bulletImages.length; i++)
        {
            GameCanvas.bulletImages[i] = null;
        }
        GameCanvas.bigMapImage = null;
        GameCanvas.bigPointImage = null;

        GameCanvas.mapFrameImage = null;
        GameCanvas.mapSelectImage = null;
        GameCanvas.skipImage = null;
        GameCanvas.smallPointImage = null;
        GameCanvas.roleImage = null;

        GameCanvas.blinkOn = false;
        GameCanvas.alertOn = false;

        GameCanvas.refreshOn = false;
        GameCanvas.dialogActive = false;
        GameCanvas.exitOn = false;
        GameCanvas.missionManager.resetGoalProgress();
        GameCanvas.currentState = 0;
    }

    /**
     * Frees the HUD images and the images of the map, weapon and skill screens. Unlike
     * clearGameImages, it keeps the backgrounds and dialogs, leaves menuPanelImage, barImage and
     * flashImage loaded, and changes no state.
     */
    static void clearMenuImages()
    {
        for (int i = 0; i < GameCanvas.hudImages.length; i++)
        {
            GameCanvas.hudImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.weaponLevelImages.length; i++)
        {
            GameCanvas.weaponLevelImages[i] = null;
        }
        GameCanvas.skillSheet = null;
        for (int i = 0; i < GameCanvas.goodsImages.length; i++)
        {
            GameCanvas.goodsImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.trapImages.length; i++)
        {
            GameCanvas.trapImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.hitImages.length; i++)
        {
            GameCanvas.hitImages[i] = null;
        }
        for (int i = 0; i < GameCanvas.bulletImages.length; i++)
        {
            GameCanvas.bulletImages[i] = null;
        }
        GameCanvas.arrowImage = null;
        GameCanvas.hudImages[6] = null;

        GameCanvas.halfToneImage = null;
        GameCanvas.panelImage = null;
        GameCanvas.skillModeImage = null;
        GameCanvas.cursorImage = null;
        GameCanvas.skillBarImage = null;

        GameCanvas.bigMapImage = null;// 大地图
        GameCanvas.bigPointImage = null;

        GameCanvas.mapFrameImage = null;
        GameCanvas.mapSelectImage = null;
        GameCanvas.skipImage = null;
        GameCanvas.smallPointImage = null;
        GameCanvas.roleImage = null;
        System.out.println("menuDefaultClear");
    }

    /**
     * Slot 1 is reloaded on every call, even when it already holds an image.
     */
    public static void loadLoadingImage()
    {
        GameCanvas.loadingImages[1] = loadImage("/loading.png");
    }

    /**
     * Before a level loads: the loading screen draws loadingImages 0 (its picture) and 1 (the
     * progress block).
     */
    static void loadLoadingImages()
    {
        if (GameCanvas.loadingImages[0] == null)
        {
            GameCanvas.loadingImages[0] = loadImage("/loadingback.png");
        }
        loadLoadingImage();
    }

    /**
     * Per scene, at the end of initScene: the traps of the new scene and the rain of scenes 6 and
     * 43 to 46.
     */
    static void loadSceneResources()
    {
        loadTrapImages();
        initParticles();
    }

    /**
     * Game over (sub-state 4) draws loseImage, which is dropped again when the state is left.
     */
    static void enterLoseScreen()
    {
        if (GameCanvas.loseImage == null)
        {
            GameCanvas.loseImage = loadImage("/lose.png");
        }
    }

    /**
     * The score statistics (sub-state 5) draw scoreImage as a mirrored pair.
     */
    static void enterScoreScreen()
    {
        if (GameCanvas.scoreImage == null)
        {
            GameCanvas.scoreImage = loadImage("/score.png");
        }
    }

    /**
     * The level map overlay (sub-state 6) draws the panel menuPanelImage as a mirrored pair and one
     * frame of the eight-frame level strip barImage.
     */
    static void enterSceneMapScreen()
    {
        if (GameCanvas.menuPanelImage == null)
        {
            GameCanvas.menuPanelImage = loadImage("/panel.png");
        }
        if (GameCanvas.barImage == null)
        {
            GameCanvas.barImage = loadImage("/levelbar.png");
        }
    }

    /**
     * Each dialogImages slot receives its own decode of "/dialog.png", so n slots hold n separate
     * copies. The three tip sheets are reloaded on every call, replacing the previous ones.
     */
    public static void loadTipImages()
    {
        for (int i = 0; i < GameCanvas.dialogImages.length; i++)
        {
            if (GameCanvas.dialogImages[i] == null)
            {
                GameCanvas.dialogImages[i] = loadImage("/dialog.png");
            }
        }
        if (GameCanvas.tipKeyImage == null)
        {
            GameCanvas.tipKeyImage = loadImage("/tip/tipkey.png");
        }

        GameCanvas.tipImages[0] = loadImage("/tip/0.png");

        GameCanvas.tipImages[1] = loadImage("/tip/1.png");

        GameCanvas.tipImages[2] = loadImage("/tip/2.png");
    }

    /**
     * HUD slot i comes from "/statebar/S<i>.png". loadMapImages fills slot 6 on its own under the
     * same naming, so the two loaders agree as long as that pattern is kept.
     */
    public static void loadStateBarImages()
    {
        for (int i = 0; i < GameCanvas.hudImages.length; i++)
        {

            if (GameCanvas.hudImages[i] == null)
            {
                GameCanvas.hudImages[i] = loadImage("/statebar/S" + i + ".png");
            }
        }
        if (GameCanvas.glowImage == null)
        {
            GameCanvas.glowImage = loadImage("/glow.png");
        }
    }

    public static void loadWinImage()
    {
        if (GameCanvas.winImage == null)
        {
            GameCanvas.winImage = loadImage("/win.png");
        }
    }

    public static void prepareHud()
    {
    }

    public static void prepareCover()
    {
    }

    /**
     * Slot 0 is set on every call, and clearGameImages sets it back to null.
     */
    public static void loadGameMenuImage()
    {
        GameCanvas.buttonImages[0] = loadImage("/gamemenu.png");
    }

    /**
     * Starts at 1 because slot 0 is filled by loadSplashImages. It also loads the menu backgrounds
     * and the selection bar, so the menus have their images after this call.
     */
    public static void loadLogoImages()
    {
        for (int i = 1; i < GameCanvas.splashImages.length; i++)
        {
            if (GameCanvas.splashImages[i] == null)
            {
                GameCanvas.splashImages[i] = loadImage("/logoG/" + i + ".png");
            }
        }

        for (int i = 0; i < GameCanvas.backgroundImages.length; i++)
        {
            if (GameCanvas.backgroundImages[i] == null)
            {
                GameCanvas.backgroundImages[i] = loadImage("/menu/M" + i + ".png");
            }
        }
        // The highlight bar behind the chosen item of the menus and confirmation pages.
        if (GameCanvas.buttonImages[1] == null)
        {
            GameCanvas.buttonImages[1] = loadImage("/menu/select.png");
        }

    }

    public static void loadMapImages()
    {

        // Both clear methods null slot 6 through their HUD loops, so it is checked again on every
        // visit to the map.
        if (GameCanvas.hudImages[6] == null)
        {
            GameCanvas.hudImages[6] = loadImage("/statebar/S6.png");
        }

        // The seven map images are loaded and cleared as a group, so bigMapImage alone decides
        // whether to load them.
        if (GameCanvas.bigMapImage == null)
        {
            GameCanvas.bigMapImage = loadImage("/role/bigMap.png");
            GameCanvas.bigPointImage = loadImage("/role/bigPoint.png");

            GameCanvas.mapFrameImage = loadImage("/role/frame.png");
            GameCanvas.mapSelectImage = loadImage("/role/select.png");
            GameCanvas.skipImage = loadImage("/role/skip.png");
            GameCanvas.smallPointImage = loadImage("/role/smallPoint.png");
            GameCanvas.roleImage = loadImage("/role/role.png");
        }
        // The map screen also draws the eight-frame level strip, with the flash swept over it.
        if (GameCanvas.barImage == null)
        {
            // flashImage is loaded only together with barImage, so it is loaded here only when
            // barImage is still null.
            GameCanvas.barImage = loadImage("/levelbar.png");
            GameCanvas.flashImage = loadImage("/role/flash.png");
        }

    }

    public static void loadWeaponImages()
    {
        if (GameCanvas.weaponLevelImages[0] == null)
        {
            GameCanvas.weaponLevelImages[0] = loadImage("/role/WeaponLevelBar.png");
        }
        if (GameCanvas.weaponLevelImages[1] == null)
        {
            GameCanvas.weaponLevelImages[1] = loadImage("/role/WeaponLevelPoint.png");
        }
        if (GameCanvas.arrowImage == null)
        {
            GameCanvas.arrowImage = loadImage("/role/Arrow.png");
        }
        // The weapon screen is drawn on the panel menuPanelImage.
        if (GameCanvas.menuPanelImage == null)
        {
            GameCanvas.menuPanelImage = loadImage("/panel.png");
        }

    }

    public static void loadSkillImages()
    {

        GameCanvas.skillSheet = loadImage("/skill/Skill.png");
        // The twenty medal icons are cut from the sheet in rows of five, as the skill grid shows them.
        for (int i = 0; i < GameCanvas.skillIcons.length; i++)
        {
            // Icon i sits at column i % 5 and row i / 5 of 16-pixel cells, so icon 7 is cut from
            // (32, 16).
            GameCanvas.skillIcons[i] = Image.createImage(GameCanvas.skillSheet, i % 5 * 16, i / 5 * 16, 16, 16, 0);
        }
        GameCanvas.halfToneImage = loadImage("/skill/halfToneImage.png");
        GameCanvas.panelImage = loadImage("/skill/SkillBlack.png");
        GameCanvas.skillModeImage = loadImage("/skill/SkillMode.png");
        GameCanvas.cursorImage = loadImage("/skill/SkillSelect.png");
        GameCanvas.skillBarImage = loadImage("/skill/SkillBar.png");
        // The skill screen is drawn on the panel menuPanelImage.
        if (GameCanvas.menuPanelImage == null)
        {
            GameCanvas.menuPanelImage = loadImage("/panel.png");
        }

    }

    public static void prepareIcons()
    {
    }

    /**
     * Bullet image i comes from "/bullet<i>.png" and is replaced on every call.
     */
    public static void loadBulletImages()
    {
        for (int i = 0; i < GameCanvas.bulletImages.length; i++)
        {
            GameCanvas.bulletImages[i] = loadImage("/bullet" + i + ".png");
        }

    }

    /**
     * Reads three tables for Effect from "/res/data/effect". Each table is a three-level jagged
     * array: an int count of sets, then for each set an int count of entries, then for each entry
     * an int length followed by that many shorts. The tables follow one another with no separator,
     * so they must be read in this order. Then one hit image is loaded per slot. IOException goes
     * up to the caller.
     */
    static void loadEffects() throws IOException
    {
        final DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass()
                .getResourceAsStream("/res/data/effect"));
        Effect.partBoxSets = new short[dataInputStream.readInt()][][];
        for (int i = 0; i < Effect.partBoxSets.length; ++i)
        {
            Effect.partBoxSets[i] = new short[dataInputStream.readInt()][];
            for (int j = 0; j < Effect.partBoxSets[i].length; ++j)
            {
                Effect.partBoxSets[i][j] = new short[dataInputStream.readInt()];
                for (int k = 0; k < Effect.partBoxSets[i][j].length; ++k)
                {
                    Effect.partBoxSets[i][j][k] = dataInputStream.readShort();
                }
            }
        }
        Effect.frameLayoutSets = new short[dataInputStream.readInt()][][];
        for (int i = 0; i < Effect.frameLayoutSets.length; ++i)
        {
            Effect.frameLayoutSets[i] = new short[dataInputStream.readInt()][];
            for (int j = 0; j < Effect.frameLayoutSets[i].length; ++j)
            {
                Effect.frameLayoutSets[i][j] = new short[dataInputStream.readInt()];
                for (int k = 0; k < Effect.frameLayoutSets[i][j].length; ++k)
                {
                    Effect.frameLayoutSets[i][j][k] = dataInputStream.readShort();
                }
            }
        }
        Effect.animationSets = new short[dataInputStream.readInt()][][];
        for (int i = 0; i < Effect.animationSets.length; ++i)
        {
            Effect.animationSets[i] = new short[dataInputStream.readInt()][];
            for (int j = 0; j < Effect.animationSets[i].length; ++j)
            {
                Effect.animationSets[i][j] = new short[dataInputStream.readInt()];
                for (int k = 0; k < Effect.animationSets[i][j].length; ++k)
                {
                    Effect.animationSets[i][j][k] = dataInputStream.readShort();
                }
            }
        }
        dataInputStream.close();
        for (int i = 0; i < GameCanvas.hitImages.length; ++i)
        {
            GameCanvas.hitImages[i] = loadImage("/effects/" + i + ".png");
        }
    }

    /**
     * Each Enemy3.stageImages row is an image number followed by the stage ids that use it. Images for the
     * current stage are reloaded on every call.
     */
    static void loadTrapImages()
    {
        for (int i = 0; i < Enemy3.stageImages.length; i++)
        {
            for (int j = 1; j < Enemy3.stageImages[i].length; j++)
            {
                if (Enemy3.stageImages[i][j] == GameCanvas.sceneId)
                {
                    GameCanvas.trapImages[Enemy3.stageImages[i][0]] = loadImage("/trap/T" + Enemy3.stageImages[i][0] + ".png");
                }
            }
        }
        // Common trap images are added afterwards and fill only slots that are still empty, so
        // they never replace an image just loaded for the stage.
        loadCommonTrapImages();
    }

    /**
     * Enemy3.commonImages lists trap image numbers loaded regardless of stage. Each is loaded once
     * and kept until clearGameImages or clearMenuImages null the trap slots.
     */
    private static void loadCommonTrapImages()
    {
        for (int i = 0; i < Enemy3.commonImages.length; i++)
        {
            if (GameCanvas.trapImages[Enemy3.commonImages[i]] == null)
            {
                GameCanvas.trapImages[Enemy3.commonImages[i]] = loadImage("/trap/T" + Enemy3.commonImages[i] + ".png");
            }

        }
    }

    /**
     * Goods image i comes from "/goods/<i>.png" and is reloaded on every call.
     */
    static void loadGoodsImages()
    {
        for (int i = 0; i < GameCanvas.goodsImages.length; i++)
        {
            GameCanvas.goodsImages[i] = loadImage("/goods/" + i + ".png");

        }
    }

    /**
     * Each npc slot gets its own decode of the same "/npc.png".
     */
    static void loadNpcImages()
    {
        for (int i = 0; i < GameCanvas.npcImages.length; i++)
        {

            GameCanvas.npcImages[i] = loadImage("/npc.png");
        }
    }

    /**
     * Prefixes "/res", unmasks the data through readEncryptedImage and decodes it. A decode
     * failure returns null. If the read itself failed, byteArray is null and byteArray.length
     * throws inside the try, which is caught, so the result is null in that case too.
     */
    public static Image loadImage(final String name)
    {
        final byte[] byteArray = readEncryptedImage("/res" + name);
        try
        {
            return Image.createImage(byteArray, 0, byteArray.length);
        }
        catch (Exception ex)
        {
            System.out.println("createImage error = " + ex + "name=  " + name
                    + ",imageData=" + byteArray + ",imageLength =0");
            return null;
        }
    }

    // Replaces palette colours in the PNG's PLTE chunk and rewrites the chunk CRC.
    final Image loadColoredImage(final String str, final int[] fromColors, final int[] toColors)
    {
        try
        {
            // Unlike loadImage, str is not given the "/res" prefix, so callers pass the full
            // resource path.
            final byte[] data = readEncryptedImage(str);

            try
            {
                int plteIndex = 0;
                int crc = -1;
                // If the chunk tag is never found, plteIndex stays 0 and reading the length at
                // index -4 throws. The inner catch logs that, and the unaltered bytes are then
                // decoded.
                for (int index = 0; index < data.length; ++index)
                {
                    if (data[index] == 80 && data[index + 1] == 76 && data[index + 2] == 84
                            && data[index + 3] == 69)
                    {
                        plteIndex = index;
                        break;
                    }
                }
                // The four bytes before the tag are the chunk's data length in big-endian order,
                // as PNG stores it.
                final int paletteLength = ((data[plteIndex - 4] & 0xFF) << 24)
                        | ((data[plteIndex - 3] & 0xFF) << 16) | ((data[plteIndex - 2] & 0xFF) << 8)
                        | (data[plteIndex - 1] & 0xFF);
                // Each palette entry is three bytes of red, green and blue, and each entry equal
                // to fromColors[j] becomes toColors[j]. For example, 0x102030 matches the bytes
                // 0x10, 0x20, 0x30. Pairs are applied in order, so an entry changed by an earlier
                // pair can be changed again by a later one.
                for (int j = 0; j < fromColors.length; ++j)
                {
                    for (int k = 0; k < paletteLength / 3; ++k)
                    {
                        final int offset = plteIndex + 4 + k * 3;
                        final int red = (data[offset] & 0xFF);
                        final int green = (data[offset + 1] & 0xFF);
                        final int blue = (data[offset + 2] & 0xFF);
                        if (red == (fromColors[j] >> 16 & 0xFF)
                                && green == (fromColors[j] >> 8 & 0xFF)
                                && blue == (fromColors[j] & 0xFF))
                        {
                            data[offset + 0] = (byte) (toColors[j] >> 16);
                            data[offset + 1] = (byte) (toColors[j] >> 8);
                            data[offset + 2] = (byte) toColors[j];
                        }
                    }
                }
                // Standard CRC-32 over the tag and the palette bytes, from plteIndex up to
                // plteIndex + 4 + paletteLength. It starts from all ones and is inverted at the
                // end, as PNG requires for a chunk CRC.
                for (int l = plteIndex; l < plteIndex + paletteLength + 4; ++l)
                {
                    crc ^= (data[l] & 0xFF);
                    for (int bit = 0; bit < 8; ++bit)
                    {
                        if ((crc & 0x1) != 0x0)
                        {
                            crc = ((crc >>> 1) ^ 0xEDB88320);
                        }
                        else
                        {
                            crc >>>= 1;
                        }
                    }
                }
                final int crcValue = ~crc;
                // The CRC is written big-endian directly after the chunk data, where PNG expects
                // it.
                data[plteIndex + 4 + paletteLength + 0] = (byte) (crcValue >> 24);
                data[plteIndex + 4 + paletteLength + 1] = (byte) (crcValue >> 16);
                data[plteIndex + 4 + paletteLength + 2] = (byte) (crcValue >> 8);
                data[plteIndex + 4 + paletteLength + 3] = (byte) crcValue;
            }
            catch (Exception e)
            {
                System.out.println("imgConvert error " + e);
            }

            // Decoding runs even when the palette patch failed, in which case the original colours
            // are kept.
            return Image.createImage(data, 0, data.length);
        }
        catch (Exception ex)
        {
            System.out.println("getColoredImage error " + ex);
            return null;
        }
    }

    // Reads a masked image resource: unmasks four bytes with the file length and restores the PNG signature.
    private static byte[] readEncryptedImage(final String pathName)
    {
        try
        {
            final DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime()
                    .getClass().getResourceAsStream(pathName));
            // The first int of the resource is the total image length, which sizes the array. The
            // rest of the stream fills the array from offset 8, leaving the first eight bytes for
            // the signature copied in below.
            final byte[] data = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(data, 8, data.length - 8);
            dataInputStream.close();
            System.gc();
            final int length = data.length;
            // The four bytes starting at index length / 4 are XORed with the length's own bytes,
            // high byte first. For a length of 1000, bytes 250 to 253 are XORed with 0, 0, 3 and
            // 232.
            data[length >> 2] ^= (byte) (length >>> 24);
            data[(length >> 2) + 1] ^= (byte) (length >>> 16);
            data[(length >> 2) + 2] ^= (byte) (length >>> 8);
            data[(length >> 2) + 3] ^= (byte) (length >>> 0);
            System.arraycopy((Object) GameResources.pngSignature, 0,
                    (Object) data, 0, 8);
            return data;
        }
        catch (IOException ex)
        {
            System.out.println("createEncryptImage error = " + ex
                    + "filename = " + pathName);
            return null;
        }
    }

    /**
     * Eight groups. Each group is a list of int rows, and every row's length is a multiple of
     * three: 3, 6, 9, 12 or 15 values.
     */
    static int[][][] sceneMapLayout =
    {
    { { 69, 217, 20, 93, 223, 3 },
    { 99, 217, 20, 123, 223, 3, 109, 211, 0 },
    { 99, 195, 20, 123, 203, 3 },
    { 129, 207, 20, 153, 213, 3 }, { 157, 207, 20 } },
    { { 49, 222, 20, 83, 228, 3 }, { 89, 222, 20, 123, 228, 3 },
    { 129, 222, 20, 163, 228, 3, 138, 217, 0 },
    { 129, 202, 20 }, { 169, 222, 20 } },
    { { 49, 217, 20, 73, 223, 3 }, { 79, 217, 20, 103, 223, 3 },
            { 109, 217, 20, 133, 223, 3 },
            { 139, 217, 20, 163, 223, 3 }, { 169, 217, 20 } },
    { { 49, 202, 20, 73, 208, 3 }, { 79, 202, 20, 103, 208, 3 },
    { 109, 202, 20, 133, 208, 3, 120, 219, 1 },
    { 139, 202, 20, 160, 212, 3 }, { 109, 227, 80, 180, 218, 0 },
            { 169, 202, 20 } },
    { { 49, 202, 50, 71, 223, 1 }, { 109, 202, 80, 103, 208, 3 },
            { 49, 227, 50, 103, 233, 3 },
            { 109, 227, 50, 163, 233, 3 }, { 169, 227, 20, 178, 223, 1 } },
    { { 49, 227, 20, 73, 233, 3 },
    { 79, 227, 80, 163, 233, 3, 87, 218, 0, 117, 218, 0, 147, 218, 0 },
    { 79, 202, 20 }, { 109, 202, 20 }, { 139, 202, 20 },
            { 169, 227, 20 } },
    { { 49, 227, 50, 87, 220, 0 }, { 79, 202, 20, 103, 208, 3 },
    { 109, 202, 20, 120, 220, 1 },
    { 109, 227, 20, 133, 235, 3 }, { 139, 227, 20, 150, 220, 0 },
    { 139, 202, 20, 165, 208, 3 }, { 169, 202, 20 } },
    { { 69, 220, 50, 93, 214, 0, 123, 208, 3, 93, 236, 1 },
    { 129, 220, 20, 153, 228, 3 },
    { 69, 200, 50, 169, 228, 3 }, { 129, 200, 50, 123, 228, 3 },
    { 69, 240, 50, 169, 235, 0 }, { 129, 240, 50, 123, 248, 3 },
            { 159, 220, 20 } } };
    static int[][] medalGoals =
    { { 7, 10000, 3 }, { 13, 300, 5 }, { 18, 30000, 9 }, { 20, 300, 10 },
            { 24, 50000, 12 }, { 25, -1, 13 },
            { 32, 70000, 15 }, { 38, -1, 17 }, { 27, -1, 14 },
            { 40, -1, 18 }, { 3, -1, 0 }, { 4, -1, 1 },
            { 14, -1, 6 }, { 15, -1, 7 } };
    final static byte[][] medalTable =
    {
    { 1, 0, 5, 0 }, { 1, 1, -1, 1 }, { -1, 2, -1, -1 },
    { 1, 3, 100, 2 }, { -1, 4, 50, -1 },
    { 1, 5, 1, 4 }, { 1, 6, 5, 3 }, { 1, 7, 50, 5 },
    { -1, 8, 5, -1 }, { 1, 9, 3, 6 },
    { 1, 10, 1, 7 }, { -1, 11, 2, -1 },
    { 1, 12, 1, 8 }, { 1, 13, 10, 9 },
    { 1, 14, 5, -1 }, { 1, 15, 10, 10 },
    { -1, 14, -1 }, { 1, 17, 100, 11 },
    { 1, 18, -1, 12 }, { -1, 19, -1, -1 },
    { -1, 20, -1, -1 }, { -1, 21, -1, -1 } };
    // indexed by stage id; stages without an entry are null
    static final short[][][] entryPoints =
    {
    /* 0 */ { { 240, 0, 235 } },
    /* 1 */ null,
    /* 2 */ { { -28, 0, 250 } },
    /* 3 */ { { -28, 0, 220 }, { 1440, 0, 186 } },
    /* 4 */ null,
    /* 5 */ null,
    /* 6 */ null,
    /* 7 */ null,
    /* 8 */ null,
    /* 9 */ null,
    /* 10 */ { { 10, 0, 220 } },
    /* 11 */ null,
    /* 12 */ null,
    /* 13 */ null,
    /* 14 */ null,
    /* 15 */ { { -28, 0, 220 }, { 50, 0, 180 } },
    /* 16 */ null,
    /* 17 */ null,
    /* 18 */ null,
    /* 19 */ null,
    /* 20 */ null,
    /* 21 */ { { -28, 0, 220 }, { 60, 0, 180 } },
    /* 22 */ null,
    /* 23 */ null,
    /* 24 */ null,
    /* 25 */ null,
    /* 26 */ null,
    /* 27 */ null,
    /* 28 */ null,
    /* 29 */ { { -28, 0, 250 } },
    /* 30 */ null,
    /* 31 */ { { -28, 0, 250 } },
    /* 32 */ null,
    /* 33 */ { { -28, 0, 250 } },
    /* 34 */ null,
    /* 35 */ null,
    /* 36 */ null,
    /* 37 */ null,
    /* 38 */ null,
    /* 39 */ null,
    /* 40 */ null,
    /* 41 */ { { -28, 0, 220 }, { 60, 0, 180 } },
    /* 42 */ { { -28, 0, 245 } },
    /* 43 */ null,
    /* 44 */ null,
    /* 45 */ { { -28, 0, 220 }, { 1000, 0, 185 } },
    /* 46 */ null };
    /**
     * One list per tip animation. Each entry is the source x, y, width and height cut from a tip
     * sheet, in the order drawFrame reads them.
     */
    private static short[][][] tipSprites =
    {
    { { 0, 0, 15, 15 }, { 15, 0, 15, 15 }, { 30, 0, 15, 15 },
            { 45, 0, 15, 15 }, { 60, 0, 15, 15 },
            { 75, 0, 15, 15 } },
    { { 0, 0, 27, 13 }, { 27, 0, 14, 14 }, { 0, 13, 12, 14 },
            { 12, 13, 10, 14 }, { 22, 13, 2, 14 },
            { 24, 14, 6, 14 } } };
    /**
     * Each frame is groups of four: tipImages slot, 1-based tipSprites number, x offset and y
     * offset.
     */
    private static short[][][] tipAnimations =
    {
    {
    { 0, 1, -7, -15 }, { 0, 2, -7, -15 }, { 0, 3, -7, -15 },
            { 0, 4, -7, -15 }, { 0, 5, -7, -15 }, { 0, 6, -7, -15 } },
    { { 1, 1, -14, -33, 1, 5, -1, -13 },
    { 1, 1, -14, -32, 1, 6, -3, -12 },
    { 1, 1, -14, -31, 1, 4, -5, -11 },
    { 1, 1, -14, -30, 1, 3, -6, -10 },
    { 1, 1, -14, -29, 1, 2, -7, -9 } } };
    /**
     * The first tip steps through its six frames once per loop. The second plays frames 0 to 4 and
     * back, two steps per frame, for 16 steps per loop.
     */
    private static byte[][] tipSequences =
    {
            { 0, 1, 2, 3, 4, 5 },
            { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1 } };
    public static final String[] screenTitles =
    { "场景选择", "武器选择", "技能选择", "技能选择" };
    final static String[] levelNames =
    { "第1关", "第2关", "第3关", "第4关", "第5关", "第6关", "第7关", "第8关" };
    final static String[] weaponNames =
    { "短刀", "长刀", "手枪", "机枪" };
    public static final String[] skillMenuItems =
    { "开始游戏", "勋章选择" };
    public static final String[] gameMenuItems =
    { "新的游戏", "继续游戏", "更多游戏", "音乐设置", "帮助信息", "关于信息",
            "退出游戏" };
    public static final String[] pauseMenuItems =
    { "继续游戏", "游戏设置", "帮助内容", "结束游戏" };
    public static final String[][] skillDescriptions = {
    { "防御强化", "增加防御力+5" },
            { "狙击之目", "可以看到敌人属性" },
            { "物品保留", "掉落物品不会消失" },
            { "生命强化", "增加生命上限+100" },
            { "增加金币", "敌人掉落金币数量增加+50" },
            { "快速奔跑", "增加跑动速度+1" },
            { "攻击强化", "增加攻击力+5" },
            { "怒气强化", "增加怒气上限+50" },
            { "攻击衰减", "降低主角周围敌人的攻击力" },
            { "增加经验", "增加消灭敌人后获得的经验值+5" },
            { "怒气回复", "缓慢恢复怒气值" },
            { "连续打击", "增加连击槽持续时间" },
            { "生命回复", "缓慢恢复生命值" },
            { "致命一击", "一定概率出现暴击+10%" },
            { "死亡契约", "增加攻击力但是缓慢损失生命值" },
            { "背水一战", "生命值越低攻击力越高" },
            { "野蛮力量", "减少主角受伤动作持续时间" },
            { "时间机器", "减缓时间消耗" },
            { "遁入黑暗", "未被攻击过的敌人无法看见你" },
            { "怒气无限", "怒气值无限" } };
    final static String[] stageDescriptions =
    { "恶来孤岛", "废旧的化学工厂，现在被贩毒组织所占据",
            "在飞驰的高速列车上追捕杀人逃犯",
            "市中心的地下管路遭到恐怖分子的破坏",
            "在生化研究所里追捕曾经在海军陆战队服役的恐怖分子",
            "关闭入侵军方卫星系统的大型电脑",
            "将那些藏匿在摩天大楼里的逃犯悉数抓获",
            "阻止工厂里的核武器制造行为并毁灭核熔炉" };
    /**
     * Line breaks are embedded in each text as '\n'.
     */
    public static final String[] screenHelpTexts =
    { "你需要选择希望进入的目\n标场景，第一次游戏时只\n有第一关可以进入，每当\n您通过一个场景后，下一\n个场景就会开启。下方显\n示的是该场景的探索度，\n有的场景里包含一些具有\n挑战性的任务，如果当时\n未能完成该任务，可以通\n过反复挑战该场景的方式\n来完成任务。\n",
            "主角共有四种武器可以选\n择，每种武器都有明显的\n优点和缺陷。下方显示的\n是武器的等级，随着使用\n次数的增加，武器的熟练\n度也会逐渐提高，带来的\n好处就是该武器的攻击力\n越来越强。\n",
            "技能勋章是游戏中的核心\n系统，要想获得这些技能\n勋章需要完成各种支线任\n务。玩家可以同时装备最\n多四个技能勋章，灵活搭\n配勋章可以获得意想不到\n的效果。\n" };
    public static final String[] missionTexts =
    { "关闭毒气机关", "破坏蓄电瓶", "目标：赏金10000", "关闭燃气阀门", "音速行动－试练", "关闭警报开关",
            "目标：赏金30000", "音速行动－考核", "目标：赏金50000", "拒绝受伤", "目标：赏金70000",
            "再度拒绝受伤", "破坏核熔炉", "关闭大型电脑" };
    public static final String[] loadingTips =
    { "连击槽分为黄、绿、红、满值四个阶段。",
            "在地图上标示星号的是支线任务。",
            "让连击槽达到黄色阶段会得到一些金币。",
            "让连击槽达到绿色阶段会恢复大量怒气。",
            "让连击槽达到红色阶段会恢复少量生命。",
            "连击槽满时会进入武器附火的狂暴状态。",
            "怒气不足时使用绝技会损失生命值。",
            "高等级铠甲可以令受到的伤害大幅降低。",
            "怒气不足时使用绝技会损失生命值。",
            "跑动中按9键可以施展滑行空斩。" };
    public static final String[] weaponDescriptions =
    { "攻击速度超快，埋身战的最佳选择", "中距离格斗时可以发挥巨大的威力", "射速很快且移动灵活的远程武器",
            "使用这把武器可以让远处的敌人无法近身" };
    public static final String[] uiStrings =
    { "得到", "徽章", "接受", "任务", "音乐设置",
            "背景音乐", "开启", "关闭", "震动设置", "返回",
            "按键说明", "关于信息", "菜单", "地图",
            "结局欣赏", "跳过",
            "赛因城的罪恶根源被全部剿灭",
            "城市又恢复了往日的繁华喧嚣",
            "--分数统计--", "合计：", "按键说明",
            "结束当前任务?", "右软键返回菜单", "是",
            "否", "%", "攻击力:", "+", "刘", "确定",
            "按任意键继续", "情节提要", "跳过",
            "赛因城", "一座充满暴力和",
            "犯罪的混乱之城", "暴力和犯罪",
            "充斥着城市的每一个角落",
            "政府决定重金雇佣有能力",
            "制止那些恶棍的赏金猎人", "加载中",
            "按任意键返回", "是否开启音乐", "无记录",
            "按5键攻击", "长按5键蓄力攻击", "等级提升" };
    public static final String[] bonusLabels =
    { "生命奖励：", "能量奖励：", "时间奖励：", "连击奖励：" };
    /**
     * Ninety-one ascending values from 0 to 4096, with steps that shrink toward the end.
     */
    final static int[] boundaries =
    { 0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990,
            1060, 1128, 1197, 1265, 1333,
            1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048,
            2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632,
            2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183,
            3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547,
            3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872,
            3895, 3917, 3937, 3956, 3974, 3991, 4006,
            4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095,
            4096 };
    /**
     * One generator shared by randomInt, randomRange, randomSigned and the particle code.
     */
    private static Random random = new Random();
    /**
     * Built by loadMusic and played as music channel 1.
     */
    private static Player musicPlayer;
    /**
     * Built on the first playLogoMusic call and kept for every later call.
     */
    static Player logoPlayer;
    /**
     * Only playMusic and stopMusic change this flag.
     */
    static boolean musicPlaying;
    /**
     * True while music channel 0 (menu) or 1 (in game) plays.
     */
    static boolean[] soundPlaying = new boolean[2];
    /**
     * Built on the first playSound call for a non-1 channel, then reused.
     */
    private static Player menuPlayer;
    /**
     * Built on first use and kept, so its height is the screenHeight at the moment it was built.
     */
    private static Image gradientImage = null;
    /**
     * Counts down from gradientSize to 0 during a run of the border effect, then is reset.
     */
    private static int gradientOffset = 20;
    private static int gradientSize = 20;
    /**
     * drawGradientBorder draws only while this is true and clears it when a run ends; nothing in
     * this class sets it to true.
     */
    static boolean gradientActive = false;
    /**
     * Length of the three particle arrays that initParticles allocates.
     */
    private static int particleCount = 30;
    /**
     * Added to or taken from a particle's velocity on each frame, and also used to compute
     * starting speeds.
     */
    private static int particleSpeed = 3;
    private static int[] particleVelocity;
    private static int[] particleX;
    private static int[] particleY;
    /**
     * Starts at 255, full black, so a fade-out runs first. A value of 0 turns drawFade off.
     */
    static int fadeAlpha = 255;
    /**
     * Built by createRedOverlay and dropped by clearDimOverlay.
     */
    static int[] dimOverlay;
    /**
     * Current step into tipSequences for each of the two tips, advanced by drawTip.
     */
    static int[] tipFrame = new int[2];
    /**
     * Copied over the first eight bytes of every image read through readEncryptedImage.
     */
    private static byte[] pngSignature =
    { -119, 80, 78, 71, 13, 10, 26, 10 };

}
