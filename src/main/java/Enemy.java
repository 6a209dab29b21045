/*
 * Runs pooled, short-lived moving objects of nine kinds that spawn beside a point, travel sideways
 * and usually fall by a vertical offset above a ground line. Each one then despawns when it leaves
 * the camera view, lands or is hit. After init places an instance and picks its animation, update
 * runs the per-kind movement and despawn rules once per tick, and draw renders a ground shadow
 * plus layered sprite parts. Frames only advance inside draw, so the end-of-animation checks in
 * update rely on draw running between ticks. Other code reads getHitBox and getSnapshot and
 * reports hits back through setHitFlag; dialogs and key waits freeze both movement and animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends GameObject
  {
    /**
     * Side 0 moves left with negative speed and is drawn mirrored; side 1 moves right and is drawn
     * as authored.
     */
    private int side;
    /**
     * Slot the instance occupies, or -1 when it holds none; most despawn paths reset it to -1.
     */
    int slot;
    /**
     * Current animation sequence: entries are frame numbers into frameLayouts for this kind,
     * indexed by the inherited frame counter.
     */
    private short[] frames;
    /**
     * Set from outside through setHitFlag and cleared on every despawn path that touches it; kind
     * 2 despawns on it and kind 3 checks it on landing.
     */
    private boolean hitFlag;
    // Source rectangles (x, y, width, height) of each sprite part, per kind
    private static final short[][][] spriteParts;
    // Per frame: groups of (image index, signed part number, dx, dy); a negative part number is drawn mirrored
    private static final short[][][] frameLayouts;
    // Frame sequences per kind and state
    private static final short[][][] animations;
    /**
     * Per kind: x offset from posX, y offset from posY plus offsetY, width and height of the box
     * getHitBox returns.
     */
    private static final int[][] hitBoxes = {{-14, -60, 28, 60}, {-15, -26, 26, 26}, {-3, -11, 15, 3}, {-15, -25, 30, 25}, {-7, -55, 14, 55}, {-14, -3, 28, 6}, {-14, -60, 28, 60}, {-14, -80, 35, 70}, {-30, -50, 60, 100}};
    static final int[][] collisionBoxes = {{60, -200, 0, 100, -200, 0, -60, -200, 0, -100, -200, 0}, {60, -200, 0, 0, -200, -30, -60, -200, 0, 0, -200, 30}, {60, -200, -30, 60, -200, 0, 60, -200, 30}, {-60, -200, -30, -60, -200, 0, -60, -200, 30}};
    private static final int[][] attackRanges = {{15, 1, 0, 0}, {30, 1, 0, 0}, {20, 1, 0, 0}, {30, 1, 0, 0}, {25, 1, 0, 0}, {12, 1, 0, 0}, {15, 1, 0, 0}, {30, 4, 0, 0}, {40, 4, 0, 0}};
    /**
     * Per kind: horizontal distance from the spawn x, subtracted for side 0 and added for side 1,
     * and an adjustment to the start height; kinds 4 to 8 use zero for both.
     */
    private static final int[][] startOffsets = {{30, 0}, {21, -9}, {31, -33}, {50, -25}, new int[2], new int[2], new int[2], new int[2], new int[2]};

    public Enemy()
    {
        // A new instance starts inactive (state -1) with no slot, so it stays idle until init
        // runs.
        slot = -1;
        state = -1;
    }

    public final void init(int id, int kind, int unusedX, int x, int startHeight, int groundY, int speed, int offsetSpeed, int arcSpeed, int side, int slot)
    {
        // Placement is mirrored by side: with x = 100, kind 1 and speed 5, side 0 gives posX 79
        // and speedX -5, while side 1 gives posX 121 and speedX 5.
        frame = 0;
        this.id = id;
        this.kind = kind;
        state = 0;
        this.side = side;

        if (this.side == 0)
        {
            posX = x - startOffsets[kind][0];

            speedX = -Math.abs(speed);
        }
        else
        {
            posX = x + startOffsets[kind][0];

            speedX = Math.abs(speed);
        }

        this.speedOffset = offsetSpeed;
        this.speedY = 0;

        // offsetY is height relative to the ground line posY; negative values are above it, and
        // kind 1 starts 9 pixels higher than startHeight.
        offsetY = startHeight + startOffsets[kind][1];

        posY = groundY;

        this.slot = slot;
        // setState must come after kind is set, since it picks the sequence from animations[kind].
        setState(0);
    }

    private void setState(int stage)
    {
        // Restarting at frame 0 is needed because a new sequence can be shorter than the old frame
        // index.
        frame = 0;
        state = stage;
        frames = animations[kind][state];
    }

    public final void update()
    {
        // Dialogs and key waits freeze movement entirely, matching the frozen animation in draw.
        if (!GameCanvas.dialogActive && !DemoController.waitingKey)
            switch (kind)
            {
                case 0:
                case 1:

                    // Speed grows by one per tick in the direction of travel, so -3 becomes -4,
                    // then -5; a zero speed becomes -1.
                    speedX += (speedX > 0 ? 1 : -1);
                    // Off-screen tests use only posX against the camera's horizontal span; the
                    // final move still runs after despawn.
                    if ((posX < GameCanvas.cameraX) || (posX > GameCanvas.cameraX + GameCanvas.screenWidth))
                    {
                        state = -1;
                        slot = -1;
                        hitFlag = false;
                    }
                    move();

                    return;

                case 2:

                    // Kind 2 never accelerates and also despawns once a hit is reported.
                    if ((posX < GameCanvas.cameraX) || (posX > GameCanvas.cameraX + GameCanvas.screenWidth) || (hitFlag))
                    {
                        state = -1;
                        slot = -1;
                        hitFlag = false;
                    }

                    move();

                    return;

                case 3:

                    if ((posX < GameCanvas.cameraX) || (posX > GameCanvas.cameraX + GameCanvas.screenWidth))
                    {
                        state = -1;
                        slot = -1;
                        hitFlag = false;
                    }
                    switch (state)
                    {
                        case 0:

                            // Reaching offsetY of 0 or more means it touched the ground; until
                            // then it keeps falling at its constant speedOffset.
                            if (offsetY >= 0)
                            {
                                if (hitFlag)
                                {
                                    offsetY = 0;
                                    state = -1;
                                    slot = -1;
                                    hitFlag = false;
                                }
                                else
                                {
                                    // Without a hit it plays the ten-frame second sequence in
                                    // place, without moving, before despawning.
                                    setState(1);
                                }
                            }
                            else
                            {
                                move();
                            }

                            return;

                        case 1:

                            // frame is advanced only in draw and wraps at frames.length, so this
                            // test fires on the last entry, index 9 of 10.
                            if (frame >= frames.length - 1)
                            {
                                offsetY = 0;
                                state = -1;
                                slot = -1;
                                hitFlag = false;
                            }

                    }

                    return;

                case 4:

                    // Gravity adds one to the downward speed each tick before moving.
                    speedOffset += 1;
                    move();
                    if (offsetY >= 0)
                    {
                        // Unary minus binds before the arithmetic shift, so each bounce reverses
                        // and quarters the speed, rounding toward negative infinity. Landing at 9
                        // gives -3, and landing at 3 gives -1. From -1, the next tick's gravity
                        // makes it 0, offsetY stays where it is, and 0 shifts to 0, which ends the
                        // bounce.
                        speedOffset = -speedOffset >> 2;

                        if (speedOffset == 0)
                        {
                            // Stopping triggers a screen shake and despawns, but the slot is kept.
                            GameCanvas.startShake(2, 6);
                            state = -1;
                            hitFlag = false;
                        }

                    }

                    return;

                case 5:

                    // Kind 5 moves before its state check, so the landing test sees the position
                    // after this tick's move.
                    move();
                    switch (state)
                    {
                        case 0:

                            // Falls with gravity of two per tick, twice kind 4's rate.
                            speedOffset += 2;
                            if (offsetY >= 0)
                            {
                                offsetY = 0;
                                speedOffset = 0;
                                GameCanvas.startShake(2, 4);
                                hitFlag = false;
                                // Landing snaps to the ground, stops vertical motion, shakes the
                                // screen and switches to the ten-entry sequence that holds frame
                                // 1.
                                setState(1);
                            }

                            return;

                        case 1:

                            if (frame >= frames.length - 1)
                            {
                                offsetY = 0;

                                try
                                {
                                    // When the landing sequence ends, the player is placed at this
                                    // object's position with zero height; a failure is printed
                                    // rather than stopping the update.
                                    GameCanvas.placePlayer(posX, 0, posY);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                state = -1;
                                hitFlag = false;

                            }

                    }

                    return;

                case 6:

                    // Kind 6 gains 20 per tick, so speed 5 reaches 65 after three ticks.
                    speedX += (speedX > 0 ? 20 : -20);
                    if ((posX < GameCanvas.cameraX) || (posX > GameCanvas.cameraX + GameCanvas.screenWidth))
                    {
                        state = -1;
                        slot = -1;
                        hitFlag = false;
                    }
                    move();

                    return;

                case 7:

                    speedX += (speedX > 0 ? 1 : -1);
                    // Kinds 7 and 8 are larger and despawn only 100 pixels beyond either screen
                    // edge, so they can leave the view fully before vanishing.
                    if ((posX < GameCanvas.cameraX - 100) || (posX > GameCanvas.cameraX + GameCanvas.screenWidth + 100))
                    {
                        state = -1;
                        slot = -1;
                        hitFlag = false;
                    }
                    move();

                    return;

                case 8:

                    speedX += (speedX > 0 ? 1 : -1);
                    if ((posX < GameCanvas.cameraX - 100) || (posX > GameCanvas.cameraX + GameCanvas.screenWidth + 100))
                    {
                        state = -1;
                        slot = -1;
                        hitFlag = false;
                    }
                    move();

            }
    }

    private void move()
    {
        // All motion is applied here; offsetY changes height while posY moves along the ground.
        offsetY += speedOffset;
        posX += speedX;
        posY += speedY;
    }

    public final void draw(Graphics g)
    {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0);
        // The shadow is a black 20 by 6 ellipse centred on posX at the ground line. It ignores
        // offsetY, so it stays on the ground while the sprite rises or falls.
        g.fillArc((posX - 10 - GameCanvas.cameraX), (posY - 3 - GameCanvas.cameraY), 20, 6, 0, 360);
        // A frame of -1 would skip drawing; the frame counter still advances below.
        if (frame >= 0)
        {
            short frameNo = frames[frame];
            short[] layout = frameLayouts[kind][frameNo];
            // Each layout holds groups of four shorts, so length >> 2 is the number of parts
            // drawn, in order, later parts over earlier ones.
            for (int i = 0; i < layout.length >> 2; i++)
            {
                // Part numbers are 1-based and signed, so the absolute value minus one indexes
                // spriteParts.
                short[] partDef = spriteParts[kind][Math.abs(layout[(i << 2) + 1]) - 1];
                // A positive part number draws with transform 0 and a negative one with transform
                // 1.
                int transform = layout[(i << 2) + 1] > 0 ? 0 : layout[(i << 2) + 1] < 0 ? 1 : -1;

                short imageIdx = layout[(i << 2)];
                Image img = null;
                // Parts whose image is not loaded are skipped silently.
                if ((img = GameCanvas.bulletImages[imageIdx]) != null)
                {
                    switch (side)
                    {
                        case 0:
                            // For side 0 the horizontal offset is mirrored around posX by also
                            // subtracting the part width. In kind 1, part 3 (9 wide) at dx 7
                            // covers posX+7 to posX+16 for side 1, and posX-16 to posX-7 for side
                            // 0.
                            GameResources.drawFrameFlipped(g, partDef, (posX - GameCanvas.cameraX - layout[(i << 2) + 2] - partDef[2]), (posY + offsetY - GameCanvas.cameraY + layout[(i << 2) + 3]), transform, img);
                            break;
                        case 1:
                            GameResources.drawFrame(g, partDef, (posX - GameCanvas.cameraX + layout[(i << 2) + 2]), (posY + offsetY - GameCanvas.cameraY + layout[(i << 2) + 3]), transform, img);
                    }
                }

            }
        }
        // Animation stops during blackout, dialogs and key waits; otherwise it loops to the first
        // entry after the last.
        if ((!GameCanvas.blackout) && (!GameCanvas.dialogActive) && (!DemoController.waitingKey))
        {
            frame += 1;
            if (frame >= frames.length)
            {
                frame = 0;
            }
        }
    }

    public final int[] getHitBox()
    {
        int[] box = hitBoxes[kind];
        // Inactive objects return null, so callers must check before using the box.
        if (isActive())
        {
            // With kind 0 at posX 100, posY 200 and offsetY -10, this gives {86, 130, 28, 60,
            // 200}; the fifth value is the ground line without height.
            return new int[]
                    {
                        posX + box[0],
                        posY + offsetY + box[1],
                        box[2],
                        box[3],
                        posY
                    };
        }
        return null;
    }

    public final int[] getSnapshot()
    {
        // Order: posX, offsetY, posY, side, then the four attackRanges values for this kind.
        return new int[]{posX, offsetY, posY, side, attackRanges[kind][0], attackRanges[kind][1], attackRanges[kind][2], attackRanges[kind][3]};
    }

    public final void deactivate()
    {
        // The slot is left as it is here; only the update paths reset it.
        state = -1;
    }

    public final boolean isActive()
    {
        return state != -1;
    }

    public final void setHitFlag(boolean hitFlag)
    {
        this.hitFlag = hitFlag;
    }

    static
    {
        spriteParts = new short[][][]
        {
            {{0, 0, 34, 60}, {0, 60, 34, 65}, {0, 125, 34, 64}, {0, 189, 33, 68}},
            {{0, 0, 15, 34}, {15, 0, 14, 33}, {30, 5, 9, 23}},
            {{0, 0, 15, 3}},
            {
                {5, 20, 16, 12}, {0, 0, 26, 20}, {26, 1, 31, 29}, {0, 0, 51, 11},
                {51, 0, 43, 11}, {94, 0, 37, 11}, {131, 0, 24, 13}, {0, 11, 80, 18},
                {80, 13, 75, 16}, {0, 29, 75, 21}, {75, 33, 12, 13}, {87, 29, 68, 17},
                {0, 50, 34, 30}, {34, 51, 31, 29}, {65, 51, 20, 29}, {85, 53, 13, 13},
                {99, 46, 56, 14}, {99, 60, 30, 8}, {87, 68, 37, 11}, {0, 80, 11, 25},
                {11, 81, 16, 24}, {27, 82, 12, 23}, {39, 88, 11, 17}, {39, 81, 52, 5},
                {91, 79, 22, 6}, {113, 79, 16, 5}, {50, 87, 30, 18}, {80, 86, 15, 6},
                {96, 85, 7, 6}, {104, 85, 10, 8}, {115, 84, 14, 9}, {81, 92, 5, 13},
                {90, 92, 13, 13}, {104, 95, 4, 10}, {109, 93, 20, 12}, {129, 63, 26, 42}
            },
            {{0, 0, 50, 40}, {50, 1, 48, 38}, {98, 0, 50, 37}, {148, 1, 48, 38}},
            {{0, 0, 13, 55}, {0, 0, 13, 42}},
            {{0, 0, 11, 6}},
            {
                {0, 0, 22, 18}, {22, 0, 32, 18}, {54, 0, 30, 20}, {84, 0, 27, 25},
                {111, 0, 16, 13}, {111, 13, 14, 17}, {0, 18, 34, 15}, {34, 18, 20, 11},
                {54, 20, 27, 9}, {81, 25, 29, 9}, {34, 29, 36, 4}, {111, 30, 12, 13},
                {0, 33, 39, 15}, {39, 33, 33, 10}, {72, 34, 39, 12}, {39, 43, 28, 7},
                {73, 46, 31, 6}, {104, 46, 20, 7}, {0, 48, 37, 4}
            },
            {
                {0, 0, 55, 44}, {55, 0, 73, 36}, {56, 36, 48, 24}, {104, 36, 24, 37},
                {0, 44, 47, 62}, {47, 44, 8, 9}, {47, 53, 9, 7}, {47, 60, 3, 7},
                {50, 60, 32, 23}, {82, 60, 21, 27}, {47, 67, 3, 8}, {103, 73, 25, 28},
                {48, 75, 1, 8}, {47, 83, 21, 26}, {68, 83, 14, 26}, {82, 87, 20, 22},
                {102, 101, 10, 8}, {112, 101, 12, 7}, {124, 101, 3, 8}, {0, 106, 5, 3},
                {5, 106, 4, 3}
            }
        };

        // Image indices in these layouts select entries of GameCanvas.bulletImages, and part
        // numbers refer to the same kind's row of spriteParts.
        frameLayouts = new short[][][]
        {
            {{0, 1, -17, -60}, {0, 2, -17, -65}, {0, 3, -17, -64}, {0, 4, -16, -68}},
            {{1, 1, -7, -34}, {1, 2, -7, -33}, {1, 3, 7, -26}},
            {{0, 1, -14, -11}},
            {
                {4, 1, -8, -20},
                {4, 2, -13, -24},
                {4, 3, -16, -29},
                {5, 36, -26, -42, 5, -36, 0, -42},
                {5, 6, -17, -13, 5, 17, -28, -27},
                {5, 24, -26, -6, 5, 19, -20, -17, 5, 12, -39, -34},
                {5, 26, -7, -8, 5, 5, -22, -19, 5, 10, -40, -40},
                {5, 25, -11, -8, 5, 7, -25, -21, 5, 11, -1, -21, 5, 16, 11, -21, 5, 9, -38, -37},
                {5, 18, -14, -10, 5, 4, -26, -21, 5, 8, -42, -39},
                {5, 13, -22, -32, 5, 22, 12, -36, 5, 21, -38, -40, 5, 34, 6, -43, 5, 31, 25, -35},
                {5, 28, -5, -8, 5, 14, -16, -37, 5, 20, -27, -37, 5, 23, -17, -32},
                {5, 35, -6, -15, 5, 27, -16, -33, 5, 32, 19, -29, 5, 30, -25, -34},
                {5, 15, -6, -34, 5, 29, 20, -31, 5, 33, -19, -33}
            },
            {{3, 1, -25, -40}, {3, 2, -24, -39}, {3, 3, -25, -39}, {3, 4, -24, -39}},
            {{6, 1, -7, -55}, {6, 2, -7, -42}},
            {{7, 1, 0, 0}},
            {
                {1, 4, -6, -77, 1, 5, -21, -62, 1, 12, -15, -29, 1, 1, -4, -34, 1, 16, -8, -41, 1, 18, 0, -52,
                        1, 11, -16, -45, 1, 14, -32, -10, 1, 17, -23, -16, 1, 13, -28, -92, 1, 8, -25, -77},
                {1, 9, -28, -93, 1, 15, -27, -84, 1, 2, -12, -44, 1, 6, -28, -17, 1, 19, -17, -57, 1, 7, -14, -72,
                        1, 10, -8, -53, 1, 3, -14, -26}
            },
            {
                {2, 5, -20, -50, 2, 10, 6, 12, 2, 4, -39, 14, 2, 14, -15, 12, 2, 7, -15, 38, 2, 9, -52, -14,
                        2, 16, -40, -36, 2, 13, 27, -12, 2, 19, 9, 42, 2, 6, 12, 39, 2, 8, 6, 48, 2, 21, 2, 38},
                {2, 1, -18, -13, 2, 2, -40, -49, 2, 3, -18, 31, 2, 12, -43, -12, 2, 15, -32, 18, 2, 20, -23, 50,
                        2, 18, -43, 40, 2, 17, -42, 32}
            }
        };

        // Kinds 3 and 5 have a second sequence, entered through setState(1); the others are given
        // state 0 by init.
        animations = new short[][][]
        {
            {{0, 1, 2, 3}},
            {{0, 1}},
            {new short[1]},
            {{0, 1, 2}, {3, 4, 5, 6, 7, 8, 9, 10, 11, 12}},
            {{0, 1, 2, 3}, {0, 1, 2, 3}},
            {new short[1], {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}},
            {new short[1]},
            {{0, 1, 0, 1, 0, 1, 0}},
            {{0, 1, 0, 1, 0, 1, 0}}
        };
    }
}
