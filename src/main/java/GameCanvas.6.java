import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int gameState;
    static int currentState;
    public static int sceneId = 0;
    public static boolean paused;
    static Player player = new Player();
    static Sprite[] sprites2;
    static Bullet[] effects3 = new Bullet[20];
    private EffectLayer effects = new EffectLayer(this);

    public static int screenWidth;
    public static int screenHeight;
    public static int menuIndex3;
    public static Font font = Font.getFont(0, 0, 8);
    private static int frameCounter;
    private int animFrame2;
    public static int cameraX2 = 0;

    static int levelIndex = 0;
    static byte[] slotStates;
    static byte[] pathFlags;
    private static short[] levelData2;
    static short[] levelData;
    static Image[] hudImages;
    static Image[] backgroundImages;
    static Image[] coinImages;
    static Image[] chestImages;
    static Image[] mapImages;
    static Image buttonImage;
    static Image panelImage;
    static Image heartImage;
    static Image barImage;
    static Image selectorImage;
    static Image cursorImage;
    static Image skillBarImage;
    static Image leafImage;
    static Image nodeImage;
    static Image mapFrameImage;
    static Image playerImage;
    static Image fireImage;
    static Image pathImage;
    static Image dustImage;
    static Image flashImage;

    private static int introTimer;
    static byte[] cache;
    static int[] counts;
    static int[] enemyTypes;
    static int[] enemyHealth;
    private int demoCursor;
    private static int activeItem;
    private static long startTime;
    private static long elapsedTotal;
    private static long elapsedTime;
    static int difficulty;
    private static int goldCount;
    private static int goldCollected;
    private static int goldTotal;
    private int shopIndex;
    private boolean shopOpen;
    private int iconCursor;
    static Image[] enemyImages;
    static byte[] buffer;
    private static short[][] pathPoints;
    private static short[] nodePositions;
    private static short[] nodeOffsetX;
    private static short[] nodeOffsetY;
    private static int mapOffsetX;
    private static int mapHeight;
    private static int lastMapOffsetX;
    private static int lastMapOffsetY;
    private static short screenMidX;
    private static short screenMidY;
    private static boolean inputEnabled;
    private static int frameDelay;
    private static int animTick;
    private static int currentNode;
    private static int cursorCount;
    private static int flashNode;
    private static boolean flashActive;
    private static int returnScreen;
    private static int demoStep;
    private static int demoFrame;
    private boolean demoDone;
    private static int[] demoColors;
    private static int demoTick;
    private static int holdTimer;
    private int slideOffset;
    private static boolean busy;
    private static boolean busyFlagB;

    private void drawSkillSelect(Graphics graphics) {
        int step = 0;

        try {
            // step only names the last stage reached, for the log line in the catch.
            step = 1;
            graphics.setFont(font);
            GameUtil.resetClip(graphics);
            graphics.setColor(65535);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // In MIDP Graphics, anchor 17 is HCENTER|TOP and 20 is TOP|LEFT. This image is centred
            // on x 60, and GameUtil.drawImageRegion draws it again with x set to its width.
            graphics.drawImage(backgroundImages[4], 60, 0, 17);
            GameUtil.drawImageRegion(graphics, 0, 0, GameUtil.imageWidth(backgroundImages[4]),
                    GameUtil.imageHeight(backgroundImages[4]),
                    GameUtil.imageWidth(backgroundImages[4]), 0, 1, backgroundImages[4]);
            // The first copy goes at (screenWidth - 2w) / 2 and the second at screenWidth / 2, so
            // the two meet at the centre. With screenWidth 240 and a 60-wide heart, they sit at 60
            // and 120.
            graphics.drawImage(heartImage, screenWidth - (heartImage.getWidth() << 1) >> 1,
                    screenHeight - heartImage.getHeight() >> 1, 20);
            GameUtil.drawImageRegion(graphics, 0, 0, heartImage.getWidth(), heartImage.getHeight(), screenWidth >> 1,
                    screenHeight - heartImage.getHeight() >> 1, 1, heartImage);
            step = 2;
            graphics.setColor(8691900);
            graphics.drawLine(36, 120, 205, 120);
            graphics.setColor(16777215);
            graphics.drawString(GameUtil.titles[2], screenWidth >> 1, 19, 17);
            if (!this.shopOpen) {
                // goldTotal is the menu row, 0 or 1. The selector uses the same 40-pixel row pitch
                // as the menu strings below.
                graphics.drawImage(selectorImage, 120, 55 + 40 * goldTotal, 17);
            }

            int row;
            for (row = 0; row < 2; ++row)
                graphics.drawString(GameUtil.menuOptions[row], screenWidth >> 1, 55 + row * 40, 17);

            step = 3;

            for (row = 0; row < 4; ++row) {
                for (int column = 0; column < 5; ++column) {
                    graphics.drawImage(panelImage, 66 + column * 27, 145 + row * 27, 17);
                }
            }

            step = 4;

            for (row = 0; row < 4; ++row) {
                for (int column = 0; column < 5; ++column) {
                    // The grid is 4 rows by 5 columns of 27-pixel cells, indexed row * 5 + column,
                    // so buffer, enemyImages and enemyHealth need 20 entries. Only entries whose
                    // buffer byte is 1 are drawn.
                    if (buffer[row * 5 + column] == 1) {
                        graphics.drawImage(enemyImages[row * 5 + column], 66 + column * 27, 148 + row * 27, 17);
                        if (enemyHealth[row * 5 + column] == -1) {
                            graphics.drawImage(buttonImage, 66 + column * 27, 148 + row * 27, 17);
                        }
                    }
                }
            }

            step = 5;

            if (this.shopOpen) {
                int cursorY;
                if (buffer[this.iconCursor] == 1) {
                    graphics.setColor(16777215);
                    step = 13;

                    graphics.drawString(GameUtil.skillTexts[this.iconCursor][0], this.getWidth() / 2, 122, 17);
                    // Width is estimated as character count times the width of GameUtil.texts[28].
                    // Text at or beyond screenWidth - 48 scrolls instead of being drawn centred.
                    if (GameUtil.skillTexts[this.iconCursor][1].length() * font.stringWidth(GameUtil.texts[28])
                            >= screenWidth - 48) {
                        drawScrollingText(graphics, GameUtil.skillTexts[this.iconCursor][1], 248);
                    } else {
                        graphics.drawString(GameUtil.skillTexts[this.iconCursor][1], this.getWidth() / 2, 248, 17);
                    }
                }

                step = 11;

                // The cursor sits 5 pixels above the icons. For example, iconCursor 7 is row 1,
                // column 2, drawn at x 120, y 170.
                cursorY = 143 + this.iconCursor / 5 * 27;

                graphics.drawImage(cursorImage, 66 + this.iconCursor % 5 * 27, cursorY, 17);
            }

            step = 10;

            drawFooter(graphics, 0);
            GameUtil.resetClip(graphics);
            if (this.shopOpen) {
                // The marker tracks the next free slot. It sits 6 pixels right of the slot
                // positions drawSkillBar uses (87 + slot * 17).
                GameUtil.drawMarker(graphics, 93 + this.shopIndex * 17, 288, 1, 16711680);
            }

            step = 11;

            drawSkillBar(graphics, 87, 300);
        } catch (Exception e) {
            showErrorAlert(intToString(18), e);
            System.out.println("======================>ex = " + e + " debug = " + step);
        }

    }

    // The bar is always drawn at a fixed place; the position arguments are not used.
    private static void drawSkillBar(Graphics graphics, int x, int y) {
        GameUtil.resetClip(graphics);
        graphics.drawImage(skillBarImage, screenWidth - skillBarImage.getWidth() >> 1, 297, 20);
        // There is one slot per coinImages entry, so enemyTypes must be at least that long. A slot
        // is shown only when it holds an entry (not -1) whose enemyHealth is nonzero and whose
        // buffer byte is 1.
        for (int slot = 0; slot < coinImages.length; ++slot) {
            if (enemyTypes[slot] != -1 && enemyHealth[enemyTypes[slot]] != 0 && buffer[enemyTypes[slot]] == 1) {
                graphics.drawImage(enemyImages[enemyTypes[slot]], 87 + slot * 17, 300, 20);
            }
        }
    }

    private void handleKeys() {
        int step;
        int index;
        if (consumeKey(4096) || consumeKey(16)) {
            if (!this.shopOpen) {
                if (this.goldTotal == 1) {
                    // Second menu entry: open the skill grid with an empty selection
                    this.shopOpen = true;
                    this.shopIndex = 0;
                    this.iconCursor = 0;
                    int i;
                    // Clear all picks: empty slots have null images and enemyTypes -1, and
                    // enemyHealth 0 makes every entry pickable again.
                    for (i = 0; i < coinImages.length; ++i)
                        coinImages[i] = null;

                    for (i = 0; i < enemyHealth.length; ++i)
                        enemyHealth[i] = 0;

                    for (i = 0; i < Player.skillValues.length; ++i)
                        Player.skillValues[i] = 0;

                    for (i = 0; i < enemyTypes.length; ++i)
                        enemyTypes[i] = -1;
                } else {

                    step = 0;

                    try {
                        step = 1;
                        // levelData2 holds two shorts per level: the scene id at 2 * levelIndex,
                        // and the starting elapsedTotal after it.
                        sceneId = levelData2[levelIndex << 1];
                        startTime = 0L;
                        elapsedTime = 0L;
                        activeItem = -1;
                        holdTimer = 0;
                        difficulty = 3;
                        step = 2;
                        elapsedTotal = levelData2[(levelIndex << 1) + 1];
                        step = 3;
                        // levelData[2 * levelIndex + 1] is an index into counts, or -1 for none.
                        if (levelData[(levelIndex << 1) + 1] != -1)
                            counts[levelData[(levelIndex << 1) + 1]] = 0;

                        step = 4;

                        for (index = 0; index < Engine.flags.length; ++index)
                            Engine.flags[index] = 0;

                        step = 6;

                        // cache is cleared with the same index, so it must be at least as long as
                        // counts.
                        for (index = 0; index < counts.length; ++index) {
                            counts[index] = 0;
                            cache[index] = 0;
                        }

                        step = 7;
                        paused = false;
                        setMissionPhase(1);
                    } catch (Exception e) {
                        showErrorAlert(intToString(19), e);
                        System.out.println("inputskill error = " + e + " debug = " + step);
                    }
                }
            } else {
                step = 0;

                try {
                    step = 1;
                    // Only entries not yet placed and whose buffer byte is 1 can be picked; any
                    // other press leaves the state unchanged.
                    if (enemyHealth[this.iconCursor] != -1
                            && buffer[this.iconCursor] == 1) {
                        coinImages[this.shopIndex] = enemyImages[this.iconCursor];
                        enemyTypes[this.shopIndex] = this.iconCursor;
                        // A value of -1 in enemyHealth marks an entry as already placed in a slot.
                        // It blocks picking that entry again, and drawSkillSelect draws
                        // buttonImage over it.
                        enemyHealth[this.iconCursor] = -1;
                        // The skill value comes from column 2 of the entry's skillData row.
                        player.setSkillValue(enemyTypes[this.shopIndex],
                                GameUtil.skillData[enemyTypes[this.shopIndex]][2]);
                        step = 22;
                        ++this.shopIndex;
                        if (this.shopIndex
                                > (goldCollected >= 4 ? 3 : goldCollected - 1)) {
                            this.shopOpen = false;
                            this.shopIndex = 0;
                        }
                    }
                } catch (Exception e) {
                    showErrorAlert(intToString(21), e);
                    System.out.println("kkkkkkkkkkkkkkkkkkkkk = " + e + " debug = " + step);
                }
            }
        }

        if (consumeKey(8192)) {
            step = 0;

            try {
                if (this.shopOpen) {
                    // With no pick made, this leaves the grid and keeps the menu; otherwise each
                    // press removes only the most recent pick.
                    if (this.shopIndex == 0) {
                        this.shopOpen = false;
                    } else {
                        step = 1;
                        coinImages[this.shopIndex - 1] = null;
                        // Undo the latest pick: the entry can be picked again and its skill value
                        // returns to 0. The slot's enemyTypes entry is left as is; drawSkillBar
                        // hides the slot because its enemyHealth is back to 0.
                        enemyHealth[enemyTypes[this.shopIndex - 1]] = 0;
                        step = 5;
                        player.setSkillValue(enemyTypes[this.shopIndex - 1], 0);
                        if (this.shopIndex != 0) {
                            --this.shopIndex;
                        } else {
                            this.shopIndex = 0;
                        }
                    }
                } else {
                    this.changeState(10);
                }
            } catch (Exception e) {
                System.out.println("========================>ex =  " + e + "debug " + step);
            }
        }

        // Moves the cursor one cell along and stops at 19. Any move resets goldCount, even outside
        // the grid.
        if (consumeKey(8)) {
            if (this.shopOpen) {
                if (this.iconCursor != 19) {
                    ++this.iconCursor;
                } else {
                    this.iconCursor = 19;
                }
            }

            goldCount = 0;
        }

        if (consumeKey(4)) {
            if (this.shopOpen) {
                if (this.iconCursor != 0) {
                    --this.iconCursor;
                } else {
                    this.iconCursor = 0;
                }
            }

            goldCount = 0;
        }

        if (consumeKey(2)) {
            // Outside the grid, this moves the menu selection, held between 0 and 1.
            if (!this.shopOpen) {
                ++goldTotal;
                if (goldTotal > 1) {
                    goldTotal = 1;
                }
            } else {
                // Moves one row down; a move past the last row is undone, so 17 + 5 = 22 goes back
                // to 17.
                this.iconCursor += 5;
                if (this.iconCursor >= 20) {
                    this.iconCursor -= 5;
                }
            }

            goldCount = 0;
        }

        if (consumeKey(1)) {
            if (!this.shopOpen) {
                --goldTotal;
                if (goldTotal < 0) {
                    goldTotal = 0;
                }
            } else {
                this.iconCursor -= 5;
                if (this.iconCursor < 0) {
                    this.iconCursor += 5;
                }
            }

            goldCount = 0;
        }

    }

    private static void drawFooter(Graphics graphics, int variant) {
        GameUtil.resetClip(graphics);
        graphics.drawImage(hudImages[6], 0, screenHeight - GameUtil.imageHeight(hudImages[6]), 20);
        graphics.setColor(16777215);
        byte leftX = 25;

        graphics.drawString(GameUtil.texts[29], leftX, screenHeight - 20, 17);
        graphics.drawString(GameUtil.texts[9], 215, screenHeight - 20, 17);
    }

    protected final void paint(Graphics graphics) {
        // The outer catch keeps a failing frame from escaping paint; only a log line is written.
        try {
            switch (gameState) {
                case 0:
                    Graphics gfx = graphics;

                    try {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        // introTimer is compared before its increment, so the images show for the
                        // first 31 frames; after that only black is drawn.
                        if (introTimer++ <= 30) {
                            gfx.drawImage(mapImages[0], screenWidth >> 1, 40, 17);
                            gfx.drawImage(mapImages[7], screenWidth >> 1, 180, 17);
                        }
                    } catch (Exception e) {
                        showErrorAlert(intToString(1), e);
                        System.out.println("ex=" + e);
                    }
                    break;
                case 1:
                    gfx = graphics;

                    graphics.setColor(0);
                    gfx.fillRect(0, 0, screenWidth, screenHeight);
                    gfx.drawImage(mapImages[0], screenWidth >> 1, 40, 17);
                    gfx.drawImage(mapImages[7], screenWidth >> 1, 180, 17);
                    gfx.drawImage(mapImages[1], 0, screenHeight - mapImages[1].getHeight(), 20);
                    break;
                case 2:
                case 5:
                default:
                    break;
                case 3:
                    this.drawScreen(graphics);
                    break;
                case 4:
                    this.paintState(graphics);
                    break;
                case 6:
                    Graphics messageGraphics = graphics;
                    GameCanvas messageCanvas = this;

                    messageGraphics.setColor(0);
                    messageGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    messageGraphics.setFont(font);
                    messageGraphics.setColor(16777215);
                    messageGraphics.drawString(GameUtil.texts[41], messageCanvas.getWidth() / 2,
                            messageCanvas.getHeight() / 2, 17);
                    break;
                case 7:
                    this.drawLoading(graphics);
                    break;
                case 8:
                    int step = 0;

                    try {
                        step = 1;
                        gfx = graphics;
                        GameCanvas demoCanvas = this;

                        gfx.setFont(font);
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenWidth, screenHeight);
                        gfx.setColor(4171);
                        // The top and bottom bands are a tenth of the screen high, for example 32
                        // pixels on a 320-high screen.
                        gfx.fillRect(0, 0, screenWidth, screenHeight / 10);
                        gfx.fillRect(0, screenHeight - screenHeight / 10, screenWidth, screenHeight / 10);
                        gfx.setColor(7245311);
                        gfx.drawLine(0, screenHeight / 10, screenWidth, screenHeight / 10);
                        gfx.drawLine(0, screenHeight - screenHeight / 10 - 1, screenWidth,
                                screenHeight - screenHeight / 10 - 1);
                        gfx.drawString(GameUtil.texts[31], screenWidth >> 1, 2, 17);
                        drawBlinkText(gfx, GameUtil.texts[32], 7245311,
                                screenWidth - 2 * font.stringWidth(GameUtil.texts[28]) - 2, screenHeight - font.getHeight() - 2, 20);
                        step = 2;
                        gfx.setColor(0);
                        int frame;
                        switch (demoStep) {
                            case 1:
                                if (demoCanvas.demoDone) {
                                    // After this reset, the next call raises demoTick to 0, which
                                    // passes the modulo test, so the first color shown is
                                    // colors[0].
                                    demoFrame = -1;
                                    demoTick = -1;
                                    demoCanvas.demoDone = false;
                                }

                                step = 3;

                                gfx.drawImage(chestImages[0], screenWidth >> 1, 68, 17);
                                step = 4;

                                gfx.setColor(demoCanvas.nextDemoFrame(demoColors, 4));
                                gfx.drawString(GameUtil.texts[33], screenWidth >> 1, 195, 17);
                                gfx.drawString(GameUtil.texts[34], screenWidth >> 1, 220, 17);
                                gfx.drawString(GameUtil.texts[35], screenWidth >> 1, 245, 17);
                                break;
                            case 2:
                                if (demoCanvas.demoDone) {
                                    demoFrame = -1;
                                    demoTick = -1;
                                    demoCanvas.demoDone = false;
                                }

                                step = 5;

                                frame = demoCanvas.demoCursor;

                                // chestImages[1] is read as a strip of three frames chosen by
                                // demoCursor, which must be 1 to 3. With a 150-wide strip,
                                // demoCursor 2 reads from x 50.
                                gfx.drawRegion(chestImages[1], (frame - 1) * chestImages[1].getWidth() / 3, 0,
                                        chestImages[1].getWidth() / 3, chestImages[1].getHeight(), 0, screenWidth >> 1, 68, 17);
                                gfx.setColor(demoCanvas.nextDemoFrame(demoColors, 4));
                                gfx.drawString(GameUtil.texts[36], screenWidth >> 1, 195, 17);
                                gfx.drawString(GameUtil.texts[37], screenWidth >> 1, 220, 17);
                                break;
                            case 3:
                                if (demoCanvas.demoDone) {
                                    demoFrame = -1;
                                    demoTick = -1;
                                    demoCanvas.demoDone = false;
                                }

                                gfx.drawImage(chestImages[2], screenWidth >> 1, 30, 17);
                                gfx.setColor(demoCanvas.nextDemoFrame(demoColors, 4));
                                gfx.drawString(GameUtil.texts[38], screenWidth >> 1, 205, 17);
                                gfx.drawString(GameUtil.texts[39], screenWidth >> 1, 230, 17);

                        }
                    } catch (Exception e) {
                        System.out.println("demo draw  = " + e + " debug = "
                                + step);
                    }
                    break;
                case 9:
                    this.drawGame(graphics);
                    break;
                case 10:
                    this.drawWeaponSelect(graphics);
                    break;
                case 11:
                    this.drawSkillSelect(graphics);
                    break;
                case 12:
                    this.drawStory(graphics);
                    break;
                case 13:
                    this.drawRollLogo(graphics);
            }

            // frameCounter stays between 0 and 1000.
            if (++frameCounter > 1000) {
                frameCounter = 0;
            }

            // Effects and curtains are drawn after the scene so they cover it. If both flags are
            // set, both curtains are drawn.
            this.effects.draw(graphics);
            if (busy) {
                drawCurtain(graphics, false, screenHeight);
            }

            if (busyFlagB) {
                drawCurtain(graphics, true, screenHeight);
            }
        } catch (Exception e) {
            System.out.println("paint error =  " + e + "mainState=   " + gameState
                    + " gameStaet= " + currentState);
        }

    }

    private void drawGame(Graphics graphics) {
        int step = 0;

        try {
            graphics.setFont(font);
            int playerFrame;
            // animFrame2 runs 0, 1, 2, so the player frame follows 0, 1, 0. playerImage is read as
            // a strip of two frames.
            if (this.animFrame2 <= 1) {
                playerFrame = this.animFrame2;
                ++this.animFrame2;
            } else {
                playerFrame = 0;
                this.animFrame2 = 0;
            }

            int nodeFrame;
            // slideOffset runs 0 to 3, giving node frames 0, 1, 2, 0. nodeImage is read as a strip
            // of three frames.
            if (this.slideOffset <= 2) {
                nodeFrame = this.slideOffset;
                ++this.slideOffset;
            } else {
                nodeFrame = 0;
                this.slideOffset = 0;
            }

            GameUtil.resetClip(graphics);
            step = 11;
            graphics.drawImage(backgroundImages[4], 60, 0, 17);
            step = 10;
            GameUtil.drawImageRegion(graphics, 0, 0, GameUtil.imageWidth(backgroundImages[4]),
                    GameUtil.imageHeight(backgroundImages[4]),
                    GameUtil.imageWidth(backgroundImages[4]), 0, 1, backgroundImages[4]);
            step = 10;

            GameUtil.resetClip(graphics);
            step = 1;
            // The map frame is drawn twice side by side, so the visible area is twice its width.
            // The clip is inset 2 pixels on each side: a 118-wide frame gives x 2 to 234.
            short clipWidth = (short) ((GameUtil.imageWidth(mapFrameImage) << 1) - 4);
            short clipHeight = (short) (GameUtil.imageHeight(mapFrameImage) - 4);
            short[] clip = new short[]{2, 52, clipWidth, clipHeight};
            graphics.setClip(clip[0], clip[1], clip[2], clip[2]);
            // With mapHeight 0 the leaf's bottom edge sits at screenHeight - 31; for example, a
            // 600-high leaf on a 320-high screen is drawn at y -311. mapHeight scrolls it down.
            graphics.drawImage(leafImage, 2 + mapOffsetX,
                    -(GameUtil.imageHeight(leafImage) - (screenHeight - 31)) + mapHeight, 20);

            graphics.drawImage(mapFrameImage, 0, 50, 20);
            step = 2;

            GameUtil.drawImageRegion(graphics, 0, 0, GameUtil.imageWidth(mapFrameImage),
                    GameUtil.imageHeight(mapFrameImage), GameUtil.imageWidth(mapFrameImage),
                    50, 1, mapFrameImage);
            step = 3;
            int frameHeight = GameUtil.imageHeight(mapFrameImage);

            for (int path = 0; path < pathFlags.length; ++path) {
                graphics.setClip(clip[0], clip[1], clip[2], clip[2]);
                if (pathFlags[path] == 1) {
                    // The first point gets a node, inner points get path dots, the last point nothing
                    for (int point = 0; point < pathPoints[path].length >> 1; ++point) {
                        // pathPoints[path] holds flat x, y pairs, so it has length >> 1 points.
                        short pointX = pathPoints[path][point << 1];
                        // Map points are in leaf image coordinates. With mapHeight 0, a point on
                        // the leaf's bottom edge lands at frameHeight + 50, the bottom of the map
                        // frame drawn at y 50.
                        int pointY = frameHeight - (GameUtil.imageHeight(leafImage) - pathPoints[path][(point << 1) + 1]) + 50;
                        if (point == 0) {
                            GameUtil.drawImageRegionClipped(graphics, nodeFrame * GameUtil.imageWidth(nodeImage) / 3, 0,
                                    GameUtil.imageWidth(nodeImage) / 3, GameUtil.imageHeight(nodeImage),
                                    pointX + mapOffsetX, pointY + mapHeight, 1, nodeImage, clip);
                        } else if (point != (pathPoints[path].length >> 1) - 1) {
                            graphics.setClip(2, 52, (GameUtil.imageWidth(mapFrameImage) << 1) - 4,
                                    GameUtil.imageHeight(mapFrameImage) - 4);
                            graphics.drawImage(pathImage, pointX + mapOffsetX, pointY + mapHeight, 20);
                        }
                    }
                }
            }

            step = 4;

            int playerY = frameHeight - (GameUtil.imageHeight(leafImage) - nodePositions[(levelIndex << 1) + 1]) + 50
                    + mapHeight;
            int playerX = nodePositions[levelIndex << 1] + mapOffsetX;
            step = 5;
            graphics.setClip(clip[0], clip[1], clip[2], clip[2]);
            GameUtil.drawImageRegionClipped(graphics, playerFrame * (GameUtil.imageWidth(playerImage) >> 1), 0,
                    GameUtil.imageWidth(playerImage) >> 1, GameUtil.imageHeight(playerImage),
                    playerX - 11, playerY - 8, 1, playerImage, clip);
            step = 6;

            // Node i sits at nodePositions[2i] and [2i+1], so nodePositions needs at least twice
            // slotStates.length entries. State -1 hides the node; state 0 also gets a fire image
            // on every fifth animTick.
            for (int slot = 0; slot < slotStates.length; ++slot) {
                if (slotStates[slot] != -1) {
                    short nodeX = nodePositions[slot << 1];
                    int nodeY = frameHeight - (GameUtil.imageHeight(leafImage) - nodePositions[(slot << 1) + 1]) + 50;
                    graphics.setClip(clip[0], clip[1], clip[2], clip[2]);
                    GameUtil.drawImageRegionClipped(graphics, nodeFrame * GameUtil.imageWidth(nodeImage) / 3, 0,
                            GameUtil.imageWidth(nodeImage) / 3, GameUtil.imageHeight(nodeImage),
                            nodeX + mapOffsetX, nodeY + mapHeight, 1, nodeImage, clip);
                    if (slotStates[slot] == 0 && animTick % 5 == 0) {
                        graphics.setClip(clip[0], clip[1], clip[2], clip[2]);
                        graphics.drawImage(fireImage, nodeX + mapOffsetX + 7, nodeY + mapHeight - 14, 20);
                    }
                }
            }

            step = 7;
            // animTick is compared before its increment, so it counts 0 to 100 and then starts
            // over. The dust frame below uses the value after this step.
            if (animTick++ >= 100) {
                animTick = 0;
            }

            int dustWidth = GameUtil.imageWidth(dustImage) / 3;
            int dustHeight = GameUtil.imageHeight(dustImage);
            int dustSrcX = animTick % 3 * dustWidth;
            int markerX = nodePositions[currentNode << 1] + mapOffsetX + 6;
            int markerY = frameHeight - (GameUtil.imageHeight(leafImage) - nodePositions[(currentNode << 1) + 1]) + 50
                    + mapHeight - 13;
            // The last drawing argument depends on which side of the marker the player stands.
            if (playerX <= markerX) {
                GameUtil.drawImageRegionClipped(graphics, dustSrcX, 0, dustWidth, dustHeight, markerX, markerY, 1,
                        dustImage, clip);
            } else {
                GameUtil.drawImageRegionClipped(graphics, dustSrcX, 0, dustWidth, dustHeight, markerX, markerY, 0,
                        dustImage, clip);
            }

            GameUtil.resetClip(graphics);
            step = 8;
            // barImage is read as a strip of eight frames, and flashNode selects one. The 106 by
            // 62 region starts 14 pixels into the frame and 10 pixels from the top.
            int panelWidth = GameUtil.imageWidth(barImage) / 8;
            GameUtil.drawFrame(graphics, screenWidth - panelWidth + 15 + nodeOffsetX[levelIndex],
                    65 + nodeOffsetY[levelIndex], 111, 67, 0, 8691900);
            GameUtil.drawImageRegion(graphics, flashNode * panelWidth + 14, 10, 106, 62,
                    screenWidth - panelWidth + 3 + 15 + nodeOffsetX[levelIndex], 68 + nodeOffsetY[levelIndex], 0,
                    barImage);
            graphics.setClip(screenWidth - panelWidth + 18 + nodeOffsetX[levelIndex], 68 + nodeOffsetY[levelIndex],
                    106, 62);
            graphics.drawImage(flashImage,
                    screenWidth - panelWidth + 18 + nodeOffsetX[levelIndex] - GameUtil.imageWidth(flashImage) + cursorCount,
                    68 + nodeOffsetY[levelIndex], 20);
            step = 9;
            // The flash slides 30 pixels per frame. Once it passes 111, the panel frame width, the
            // panel switches to the current level's picture. The sweep ends at twice the flash
            // width: with a flash 120 wide the steps are 0, 30 … 240, and the switch happens at
            // 120.
            if (flashActive) {
                if (cursorCount >= 111) {
                    flashNode = levelIndex;
                }

                if (cursorCount >= GameUtil.imageWidth(flashImage) << 1) {
                    cursorCount = 0;
                    flashActive = false;
                } else {
                    cursorCount += 30;
                }
            }

            // Scroll the map so the player stays inside the margins
            if (playerY <= 50 + screenMidX) {
                // playerX and playerY were computed before this scroll, so the move shows on the
                // next frame. screenMidX acts as the vertical margin here and screenMidY as the
                // horizontal one.
                mapHeight += frameDelay;
            }

            if (playerY >= screenHeight - 31 - screenMidX - GameUtil.imageHeight(nodeImage)) {
                mapHeight -= frameDelay;
            }

            if (playerX >= screenWidth - screenMidY) {
                mapOffsetX -= frameDelay;
            }

            if (playerX <= screenMidY) {
                mapOffsetX += frameDelay;
            }

            // These clamps keep mapOffsetX within [screenWidth - leaf width, 0] and mapHeight
            // within [0, leaf height - frame height]. The zero bounds are applied last, so a leaf
            // image smaller than the view ends at offset 0.
            if (mapOffsetX <= screenWidth - GameUtil.imageWidth(leafImage)) {
                mapOffsetX = screenWidth - GameUtil.imageWidth(leafImage);
            }

            if (mapHeight >= GameUtil.imageHeight(leafImage) - GameUtil.imageHeight(mapFrameImage)) {
                mapHeight = GameUtil.imageHeight(leafImage) - GameUtil.imageHeight(mapFrameImage);
            }

            if (mapHeight <= 0) {
                mapHeight = 0;
            }

            if (mapOffsetX >= 0) {
                mapOffsetX = 0;
            }

            // Input is allowed only on a frame where the map did not move since the previous
            // frame, so keys wait until the scroll has settled.
            if (lastMapOffsetX == mapOffsetX && lastMapOffsetY == mapHeight) {
                inputEnabled = true;
            } else {
                inputEnabled = false;
            }

            lastMapOffsetX = mapOffsetX;
            lastMapOffsetY = mapHeight;
            GameUtil.resetClip(graphics);
            graphics.setColor(16777215);
            graphics.drawString(GameUtil.titles[0], screenWidth >> 1, 19, 17);
            drawFooter(graphics, 0);
        } catch (Exception e) {
            System.out.println("denbug = " + step);
        }

    }

    private void drawStory(Graphics graphics) {
        // 106 is the transition's final step. The story text appears only once that step is
        // reached, and the clamp keeps the transition from running again.
        if (GameUtil.transitionStep != 106) {
            GameUtil.drawTransition(graphics, true, 15);
        }

        if (GameUtil.transitionStep >= 106) {
            GameUtil.transitionStep = 106;
            // storyTexts needs at least 9 entries, since returnScreen is taken modulo 9.
            int index = returnScreen % 9;
            String[] lines = splitLines(GameUtil.storyTexts[index], font,
                    screenWidth - 20);
            graphics.setColor(16777215);
            graphics.setFont(font);

            for (index = 0; index < lines.length; ++index) {
                // Lines are 20 pixels apart starting at y 10, wrapped to screenWidth - 20 to leave
                // 10 pixels on each side.
                graphics.drawString(lines[index], 10, index * 20 + 10, 20);
            }

            drawBlinkText(graphics, GameUtil.texts[30], 16777215, this.getWidth() / 2, screenHeight - 50,
                    17);
        }
    }

    // Moves to the next color every fourth call and marks the end of the list
    private int nextDemoFrame(int[] colors, int speed) {
        ++demoTick;
        // Setting demoFrame to 11 requires colors to hold at least 12 entries. demoDone makes the
        // next paint reset demoFrame and demoTick to -1, so the color cycle starts over.
        if (demoFrame >= colors.length - 1) {
            this.demoDone = true;
            demoFrame = 11;
        } else if (demoTick % 4 == 0) {
            ++demoFrame;
        }

        return colors[demoFrame];
    }

    public static int getFrameCounter() {
        return frameCounter;
    }
}
