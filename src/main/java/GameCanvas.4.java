import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    static int currentState;

    public static int sceneId = 0;
    public static boolean paused;
    static Player player = new Player();
    static Sprite[] sprites2;
    static MobTable[] effects2 = new MobTable[2];
    static Actor2[] actors2 = new Actor2[40];
    static Item[] items = new Item[10];
    static Bullet[] effects3 = new Bullet[20];

    static Hazard[] hazards;

    private static Map[] sprites;

    private static int menuIndex;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Face 0, style 0, size 8: the system face, plain, small.
     */
    public static Font font = Font.getFont(0, 0, 8);
    private static boolean flashing;
    public static int cameraY2 = 0;
    public static int cameraHeight = 0;
    static int levelIndex = 0;
    static int[][] counters;

    private static int[] drawObjId;
    private static int[] drawType;
    private static int[] drawDepth;
    private static int drawCount;
    private static int drawTotal;
    private static int dialogTimer;
    private static int effectTimer;

    static int dialogIndex;
    private int scrollOffset = 0;
    private int cursorColumn;

    static Image[] hudImages;
    static Image[] cursorImages;
    static Image[] backgroundImages;
    static Image[] buttonImages;
    static Image logoImage;
    static Image arrowImage;
    static Image heartImage;

    private static String[] helpLines;
    private static int attackTimer;
    private static int blinkTimer;

    private int cursorX;

    private int cursorY;

    private int heroDirection;

    static int animFrame;

    private static byte[] blinkPattern;
    private static int blinkIndex;
    private static int bonusA;
    private static int bonusB;
    private static int bulletTimer;
    
    static int hudShift;
    private int comboCount;

    private static int[] colorTable;

    private static int healthTotal;

    private static int blinkTimer2;

    static boolean blackout;
    private static boolean blackoutDrawn;

    private int effectActive;

    private static String currentCode;

    private static int dialogPortrait;

    static boolean hitOn;

    static boolean exitOn;

    private static boolean busy;

    private static boolean busyFlagB;

    private void drawDefaultScene(Graphics graphics) {
        int bug = 0;
        // Reset each frame. It records whether the black fill happened this frame, and later steps
        // use it to hide actors and the front map layer.
        blackoutDrawn = false;

        try {
        
            bug = 1;
            Map.drawBack(graphics);

            bug = 2;
            if (blackout) {
                graphics.setColor(0);
                blackoutDrawn = blackout;
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }

            drawFlash(graphics);

            bug = 3;

            // 绘制物体
            buildDrawList();
            int drawBug = 0;
            try {

                // Draws in sorted depth order. The type codes match those given in buildDrawList;
                // types 5, 10 and 11 draw nothing.
                for (int i = 0; i < drawTotal; i++) {
                    switch (drawType[i]) {

                    case 0:
                        drawBug = 2;
                        player.draw(graphics);
                        break;

                    case 1:
                        drawBug = 1;

                        sprites2[drawObjId[i]].draw(graphics);

                        break;
                    case 2:
                        drawBug = 10;
                        effects3[drawObjId[i]].draw(graphics);
                        break;

                    // Actors stay hidden while the screen is blacked out. While flashing, they are
                    // drawn only when effectActive is non-zero.
                    case 3:
                        drawBug = 0;
                        if (!flashing) {
                            if (!blackout && !blackoutDrawn)
                                actors2[drawObjId[i]].draw(graphics);
                        } else {
                            if (effectActive != 0) {
                                actors2[drawObjId[i]].draw(graphics);
                            }
                        }
                        break;
                    case 4:
                        drawBug = 90;
                        items[drawObjId[i]].draw(graphics);
                        break;

                    case 5:
                        drawBug = 80;
                        break;
                    case 6:
                        drawBug = 70;
                        effects2[drawObjId[i]].draw(graphics);
                        break;

                    case 11:
                        drawBug = 30;

                        break;

                    case 10:
                        drawBug = 40;
                        break;
                    case 7:
                        drawBug = 60;
                        if (!flashing) {
                            if (!blackout)
                                hazards[drawObjId[i]].draw(graphics);
                        } else {
                            if (effectActive != 0) {
                                hazards[drawObjId[i]].draw(graphics);
                            }
                        }

                        break;
                    // Types 9 and 12 repaint the blackout and flash over everything drawn so far,
                    // so only objects at a greater depth show above it.
                    case 9:
                        drawBlackout(graphics);
                        drawFlash(graphics);

                        drawBug = 50;
                        break;
                    case 12:
                        sprites[drawObjId[i]].draw(graphics);

                        drawBlackout(graphics);
                        drawFlash(graphics);
                        break;
                    default:
                        drawBug = 20;
                        break;
                    }
                }

            } catch (Exception ex) {
                showErrorAlert(intToString(11), ex);
                System.out.println("objectDraw error =  " + ex + "bug = " + drawBug);
                ex.printStackTrace();
            }
            
            // The front terrain layer is skipped during a blackout so the black screen is not
            // covered.
            if (!blackout && !blackoutDrawn) {

                // 绘制地形
                Map.drawFront(graphics);
                if (sceneId == 6)
                {
                    Map.drawOverlay(graphics);
                }
            }

            // 绘制HUD血那些
            bug = 6;

            GameUtil.beginFrame(graphics);

            bug = 8;
            int stateBug = 0;
            try {
                stateBug = 1;
                GameUtil.resetClip(graphics);
                graphics.drawImage(hudImages[0], 0, 0, 20);
                graphics.setColor(0);
                stateBug = 2;
                // Black rectangle covering the missing part of a 99-pixel bar that starts at x=33.
                // With hp 30 and maxHp 120: 30*99/120 = 24, so the fill is at x=57, width 75. A
                // maxHp of 0 throws and lands in the catch below.
                graphics.fillRect(33 + player.getHp() * 99 / player.getMaxHp(), 8,
                        99 - player.getHp() * 99 / player.getMaxHp(), 4);
                stateBug = 3;
                graphics.fillRect(33 + player.getMp() * 99 / player.getMaxMp(), 19,
                        99 - player.getMp() * 99 / player.getMaxMp(), 4);
                stateBug = 4;
                GameUtil.drawNumber(graphics, hudImages[2], 150, 7, 6, 6, player.getHp(), 20);
                GameUtil.drawNumber(graphics, hudImages[2], 178, 7, 6, 6, player.getMaxHp(), 20);
                stateBug = 5;
                GameUtil.drawNumber(graphics, hudImages[3], 150, 18, 6, 6, player.getMp(), 20);
                GameUtil.drawNumber(graphics, hudImages[3], 178, 18, 6, 6, player.getMaxMp(), 20);
                stateBug = 6;
                GameUtil.resetClip(graphics);
                graphics.drawRegion(hudImages[1], player.faceIndex * 21, 0, 21, 22, 0, 186, 3, 20);
                stateBug = 7;
                GameUtil.resetClip(graphics);
                // 金钱面板，effectTimer 为滑入的距离
                if (effectTimer > 0) {
                    int digitWidth = hudImages[4].getWidth() / 10;
                    int digitHeight = hudImages[4].getHeight();
                    int moneyShift = 0;
                    String moneyText = String.valueOf(player.money);
                    int money = Integer.parseInt(moneyText);
                    // Thresholds apply one after another, so the last match wins. For money 250:
                    // moneyShift 26, hudShift 4. Below 10, hudShift keeps whatever value it had
                    // from an earlier frame.
                    if (money >= 10) {
                        moneyShift = 10;
                        hudShift = 3;
                    }
                    if (money >= 100) {
                        moneyShift = 26;
                        hudShift = 4;
                    }
                    if (money >= 1000) {
                        moneyShift = 30;
                        hudShift = 15;
                    }
                    if (money >= 10000) {
                        moneyShift = 30;
                        hudShift = 30;
                    }
                    if (player.money != 0) {
                        GameUtil.drawNumberString(graphics, moneyText, digitWidth, digitHeight,
                                30 + effectTimer - 99 - moneyShift, 40, hudImages[4]);
                    }
                    GameUtil.resetClip(graphics);
                    graphics.drawImage(hudImages[5], -1 + effectTimer - 99, 40, 20);
                    graphics.drawImage(hudImages[16], 50 + effectTimer - 99 + hudShift, 35, 20);
                    // The clip width player.expWidth limits how much of the experience bar image
                    // shows.
                    graphics.setClip(16 + effectTimer - 99, 62, player.expWidth, 9);
                    graphics.drawImage(hudImages[9], 16 + effectTimer - 99, 62, 20);
                    graphics.drawImage(hudImages[10], 16 + hudImages[9].getWidth() + effectTimer - 99, 62, 20);
                }
                GameUtil.resetClip(graphics);
                // 获得数值向上飘动
                if (bonusB > 0) {
                    if (currentState == 0) {
                        bonusB -= 2;
                        bulletTimer = bonusA++;
                    }
                    GameUtil.drawNumber(graphics, hudImages[13], 45, 59 - bulletTimer,
                            GameUtil.imageWidth(hudImages[13]) / 11, GameUtil.imageHeight(hudImages[13]),
                            player.lastGain * 10, 2);
                    GameUtil.resetClip(graphics);
                    GameUtil.drawRegion(graphics, 10 * (hudImages[13].getWidth() / 11), 0,
                            hudImages[13].getWidth() / 11, hudImages[13].getHeight(), 45, 59 - bulletTimer, 0,
                            hudImages[13]);
                } else {
                    bonusA = 0;
                    bonusB = 0;
                }
                // Panel timers advance only in state 0. Showing adds 20 per frame, capped at 99;
                // hiding subtracts 25, floored at 0.
                if (currentState == 0) {
                    if (player.showPanel) {
                        if ((effectTimer += 20) >= 99) {
                            effectTimer = 99;
                        }
                    } else {
                        // Starts the floating gain number while the panel is still at least half
                        // visible as it hides.
                        if (effectTimer >= 49) {
                            bonusB = 20;
                        }
                        if ((effectTimer -= 25) <= 0) {
                            effectTimer = 0;
                        }
                    }
                }
                stateBug = 8;
                int levelImage = 14;
                // During a level-up the level digits alternate between image 7 and image 14 on odd
                // and even animFrame.
                if (Player.levelUpFlash) {
                    if (animFrame % 2 == 0) {
                        levelImage = 7;
                    } else {
                        levelImage = 14;
                    }
                }
                stateBug = 9;
                GameUtil.drawNumber(graphics, hudImages[levelImage], 7, GameUtil.imageHeight(hudImages[0]) - 8,
                        GameUtil.imageWidth(hudImages[levelImage]) / 10, GameUtil.imageHeight(hudImages[levelImage]),
                        player.level, 20);
            } catch (Exception ex) {
                showErrorAlert(intToString(9), ex);
                System.out.println("drawState =  " + ex + " debug  " + stateBug);
            }

            bug = 9;

            drawTimer(graphics);

            bug = 10;
            int barX = screenWidth - hudImages[12].getWidth();
            int barY = screenHeight - GameUtil.imageHeight(hudImages[6])
                    - GameUtil.imageHeight(hudImages[12]) + 1;
            GameUtil.resetClip(graphics);
            graphics.drawImage(hudImages[12], barX, barY, 20);
            GameUtil.drawNumber(graphics, hudImages[14], barX + 40, barY + 4,
                    GameUtil.imageWidth(hudImages[14]) / 10, GameUtil.imageHeight(hudImages[14]),
                    player.areaNumber, 20);

            bug = 11;
            if (hitOn) {
                // 绘制对话框
                graphics.setFont(font);
                GameUtil.resetClip(graphics);
                graphics.drawImage(cursorImages[0], 0, screenHeight - 186, 36);
                drawWrappedText(graphics, currentCode, 60,
                        screenHeight - font.getHeight() * 3 - 6 - 186 - 8, 3, screenWidth - 57, 0, 0, 0xfff000);
                graphics.setColor(0);
                // blinkIndex is shared with drawBlinkText, so both advance the same counter. Here
                // it is not wrapped; drawBlinkText resets it to 0 once it is past the pattern's
                // last index.
                if (blinkIndex++ % 5 == 0) {
                    graphics.fillRect(117, 125, 7, 7);
                }
                Image portrait = cursorImages[1];
                // The portrait strip holds 6 frames. dialogPortrait picks both the frame and the
                // entry in Engine.speakerNames.
                int frameWidth = GameUtil.imageWidth(portrait) / 6;
                int frameX = dialogPortrait * frameWidth;
                int frameHeight = GameUtil.imageHeight(portrait);
                int portraitY = screenHeight - GameUtil.imageHeight(cursorImages[0])
                        - GameUtil.imageHeight(portrait) + frameHeight + 3 - 186;
                graphics.setColor(0x8dbff2);
                graphics.drawString(Engine.speakerNames[dialogPortrait], 2, portraitY + 59, 20);
                GameUtil.drawRegion(graphics, frameX, 0, frameWidth, frameHeight, 0, portraitY, 0, portrait);
            } else if (exitOn) {

                bug = 12;
            }

            // 绘制底栏
            bug = 13;
            drawBottomBar(graphics);


            bug = 14;
            drawSkillBar(graphics, 87, 300);


            // The engine overlay is drawn only while paused and while neither busy flag is set.
            if(paused && (!busyFlagB && !busy))Engine.draw(graphics);

            if (Engine.hintShown) {   //弹出框
               graphics.setFont(font);
                graphics.setColor(0x7a0000);

                // Popup box grows around a fixed centre as attackTimer goes from 0 to 9. At 9 the
                // border is 232 x 60 at (4, 80).
                graphics.drawRect(112 - 12 * attackTimer,
                        107 - 3 * attackTimer, 16 + 24 * attackTimer, 6 + 6
                                * attackTimer);

                graphics.setColor(0x000000);

                graphics.fillRect(113 - 12 * attackTimer,
                        108 - 3 * attackTimer, 15 + 24 * attackTimer, 5 + 6
                                * attackTimer);

                // The hint text appears only once the box is fully open.
                if (attackTimer >= 9) {
                    GameUtil.resetClip(graphics);

                    graphics.setColor(0xbbc6ff);

                    graphics.drawString(GameUtil.texts[2] + "\u201c"
                                                    + GameUtil.nameTable[dialogIndex]
                                                    + "\u201d" + GameUtil.texts[3], getWidth() / 2, 107 - 3 * attackTimer + 20, Graphics.TOP | Graphics.HCENTER);
                }
               
                // Once dialogTimer passes 35 frames, the box shrinks one step per frame. At 0 both
                // timers reset and the hint closes. Before that it grows up to 9.
                if (dialogTimer++ >= 35) {

                    if (attackTimer <= 0) {
                       attackTimer = 0;
                        dialogTimer = 0;
                        Engine.hintShown = false;
                    } else {
                        attackTimer--;
                    }

                } else {
                    if (attackTimer < 9)
                        attackTimer++;

                    else {
                        attackTimer = 9;
                    }
                }
            }
            // Scenes 6 and 10 get the curtain effect over the whole frame.
            if (sceneId == 6||sceneId==10) {
                GameUtil.drawCurtain(graphics, false, 10);
            }

            GameUtil.endFrame(graphics);

        } catch (RuntimeException ex2) {

            showErrorAlert(intToString(8), ex2);
            System.out.println("gameDefaultDraw error = " + ex2 + " debug = "
                            + bug);
            ex2.printStackTrace();
        }
    }

    /**
     * Advances blinkIndex each call, wrapping inside blinkPattern. The text is drawn only on
     * frames whose pattern entry is 1.
     */
    static void drawBlinkText(Graphics graphics, String text,
            int foregroundColor, int anchorX, int anchorY, int anchor) {
        if (blinkIndex < blinkPattern.length - 1) {
            blinkIndex++;

        } else {
            blinkIndex = 0;

        }
        graphics.setColor(foregroundColor);
        if (blinkPattern[blinkIndex] == 1) {
            graphics.setFont(font);
            GameUtil.resetClip(graphics);
            graphics.drawString(text, anchorX, anchorY, anchor);
        }

    }

    private static void drawBottomBar(Graphics graphics) {
        GameUtil.resetClip(graphics);
        graphics.drawImage(hudImages[6], 0, screenHeight
                - GameUtil.imageHeight(hudImages[6]), 20);

        graphics.setFont(font);
        graphics.setColor(0xffffff);
        graphics.drawString(GameUtil.texts[12], 5, screenHeight - 20,
                        Graphics.TOP | Graphics.LEFT);
        graphics.drawString(GameUtil.texts[13], screenWidth - 35, screenHeight
                - 20, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Writes one slot of the three parallel draw arrays; idx must be below their length.
     */
    private static void addDrawEntry(int idx, int objectId, int type, int depth) {
        drawObjId[idx] = objectId;
        drawType[idx] = type;
        drawDepth[idx] = depth;
    }


    /**
     * Fills drawObjId/drawType/drawDepth with every visible object. The arrays must hold at least
     * 1 + the lengths of all scanned arrays. The player is always entry 0. If a scan throws,
     * drawTotal keeps only the entries added before it.
     */
    private static void buildDrawList() {
        drawCount = 0;
        addDrawEntry(0, player.objId, 0, player.depth);

        drawCount++;
        int bug = 0;
        try {bug = 1;
            for (int i = 0; i < sprites2.length; i++) {
                if (sprites2[i].isActive()) {

                    addDrawEntry(drawCount, sprites2[i].objId, 1,
                            sprites2[i].depth);
                    drawCount++;

                }
            }bug = 2;
            for (int i = 0; i < effects3.length; i++) {
                if (effects3[i].isActive()) {

                    addDrawEntry(drawCount, effects3[i].objId, 2,
                            effects3[i].depth);
                    drawCount++;

                }
            }bug = 3;
            for (int i = 0; i < actors2.length; i++) {
                if (actors2[i].isActive()) {
                    addDrawEntry(drawCount, actors2[i].objId, 3,
                            actors2[i].depth);
                    drawCount++;

                }
            }bug = 4;
            for (int i = 0; i < items.length; i++) {
                if (items[i].isVisible()) {
                    addDrawEntry(drawCount, items[i].objId, 4, items[i].depth);
                    drawCount++;
                }
            }bug = 5;
            for (int i = 0; i < effects2.length; i++) {
                if (effects2[i].isActive()) {
                    addDrawEntry(drawCount, effects2[i].objId, 6,
                            effects2[i].depth);
                    drawCount++;

                }
        
            }bug = 6;
            for (int i = 0; i < hazards.length; i++) {
                if (hazards[i].isActive()) {
                    addDrawEntry(drawCount, hazards[i].objId, 7,
                            hazards[i].depth);
                    drawCount++;

                }
            }bug = 7;
            
            // Map sprites are listed only when the current scene has tiles. They are added from
            // the last index down, and all get the same depth, Map.sceneCodes[sceneId*2] (sceneId
            // 3 reads sceneCodes[6]).
            if(Map.tiles[Map.sceneIndex]!=null)
                for(int i=sprites.length-1;i>=0;i--){
                    if(sprites[i].spriteType!=-1){
                        // For type 12 the stored id is the array index i. Other types store objId,
                        // and the draw loop uses that objId as an index into the same array, so
                        // objId must equal the object's slot.
                        addDrawEntry(drawCount, i, 12,Map.sceneCodes[sceneId<<1]);
                        drawCount++;
                    }
                }
        } catch (Exception ex) {

            showErrorAlert(intToString(10), ex);
            System.out.println("objectDispose " + ex + " debug  = "
                            + bug+"Map.sceneIndex=  "+Map.sceneIndex);
        }
        drawTotal = drawCount;

        // 按深度排序
        while (true) {
            // Bubble sort on depth: each pass carries the largest depth to the end, so lower
            // depths are drawn first and higher depths on top. drawTotal entries take drawTotal-1
            // passes; with only the player listed, drawCount drops to 0 and the loop ends at once.
            drawCount--;
            if (drawCount != 0) {

            } else {
                break;
            }

            for (int i = 0; i < drawCount; i++) {
                // ">=" also swaps equal depths, so entries that share a depth do not keep their
                // insertion order.
                if (drawDepth[i] >= drawDepth[i + 1]) {
                    int temp = drawType[i];
                    drawType[i] = drawType[i + 1];
                    drawType[i + 1] = temp;
                    temp = drawObjId[i];
                    drawObjId[i] = drawObjId[i + 1];
                    drawObjId[i + 1] = temp;
                    temp = drawDepth[i];
                    drawDepth[i] = drawDepth[i + 1];
                    drawDepth[i + 1] = temp;
                }
            }
        }
    }

    private static void drawBlackout(Graphics graphics) {
        if (blackout) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    // 根据地图绘制辅助调试线
    private void drawMapLines(Graphics graphics) {
        try {
            GameUtil.resetClip(graphics);
            comboCount++;
            for (int i = 0; i < counters[levelIndex].length; i++) {
                if (counters[levelIndex][i] == 1) {
                    for (int ii = 0; ii < GameUtil.mapLines[levelIndex][i].length / 3; ii++) {
                        // The first triple is a labelled box. Its number comes from cell i+1 of a
                        // 10-cell digit strip, so the label stays in range only up to i = 8.
                        if (ii == 0) {
                            graphics.setColor(0xffffff);
                            graphics.fillRect(
                                            GameUtil.mapLines[levelIndex][i][ii * 3],
                                            GameUtil.mapLines[levelIndex][i][ii * 3 + 1],
                                            GameUtil.mapLines[levelIndex][i][ii * 3 + 2],
                                            12);
                            graphics.setColor(0xa10000);
                            graphics.fillRect(
                                            GameUtil.mapLines[levelIndex][i][ii * 3] + 1,
                                            GameUtil.mapLines[levelIndex][i][ii * 3 + 1] + 1,
                                            GameUtil.mapLines[levelIndex][i][ii * 3 + 2] - 2,
                                            10);

                            GameUtil.drawRegion(
                                            graphics,
                                            (i + 1)
                                                            * GameUtil
                                                                            .imageWidth(hudImages[14]) / 10,
                                            0,
                                            GameUtil.imageWidth(hudImages[14]) / 10,
                                            GameUtil.imageHeight(hudImages[14]),
                                            GameUtil.mapLines[levelIndex][i][ii * 3]
                                                            + (GameUtil.mapLines[levelIndex][i][ii * 3 + 2] - GameUtil
                                                                            .imageWidth(hudImages[14]) / 10)
                                                            / 2,
                                            GameUtil.mapLines[levelIndex][i][ii * 3 + 1] + 4,
                                            0, hudImages[14]);
                            GameUtil.resetClip(graphics);

                            // comboCount rises every call and again on each match, so the green
                            // outline for the current scene shows only on calls where it lands on
                            // a multiple of 10.
                            if (sceneId == zoneIds[levelIndex][i]) {
                                comboCount++;
                                if (comboCount % 10 == 0) {
                                    graphics.setColor(0x09f83b);
                                    graphics.drawRect(
                                                    GameUtil.mapLines[levelIndex][i][0] - 1,
                                                    GameUtil.mapLines[levelIndex][i][1] - 1,
                                                    GameUtil.mapLines[levelIndex][i][2] + 1,
                                                    13);

                                }

                            }

                        }
                        // Later triples are passed to drawSegment as (x, y, third value).
                        if (ii > 0) {

                            GameUtil.drawSegment(
                                            graphics,
                                            GameUtil.mapLines[levelIndex][i][ii * 3],
                                            GameUtil.mapLines[levelIndex][i][ii * 3 + 1],
                                            GameUtil.mapLines[levelIndex][i][ii * 3 + 2],
                                            0xffffff);
                        }

                    }

                }

            }
        } catch (Exception ex3) {
            showErrorAlert(intToString(12), ex3);
            System.out.println("drawMapline ex= " + ex3);
        }
    }

    private static void drawStatusPanel(Graphics graphics) {
        graphics.setFont(font);

        GameUtil.resetClip(graphics);

        // Two copies of the logo meet at the centre. The left one starts at (screenWidth - 2w)/2:
        // with width 240 and w 60, the copies sit at 60 and 120. The second uses transform 1.
        GameUtil.drawRegion(graphics,
                        0,
                        0,
                        logoImage.getWidth(),
                        logoImage.getHeight(),
                        (screenWidth - (logoImage.getWidth() << 1)) >> 1, 61,
                        0, logoImage);

        GameUtil.drawRegion(graphics, 0, 0, logoImage.getWidth(),
                        logoImage.getHeight(), screenWidth >> 1, 61,
                        1, logoImage);

        graphics.setColor(0xffffff);
        graphics.drawString(GameUtil.texts[18], screenWidth >> 1, 86,
                        Graphics.TOP | Graphics.HCENTER);
        // One row per stat label, 25 px apart from y=134. colorTable must have at least as many
        // entries as statLabels.
        for (int kk = 0; kk < GameUtil.statLabels.length; kk++) {
            graphics.drawString(GameUtil.statLabels[kk] + colorTable[kk],
                            (screenWidth >> 1) - 60, kk * 25 + 159 - 25,
                            Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(0xff30);
        graphics.drawString(GameUtil.texts[19] + healthTotal,
                        screenWidth >> 1, 240, Graphics.TOP
                                        | Graphics.HCENTER);

    }

    private static void drawTopBanner(Graphics graphics) { // 绘制顶栏
        graphics.drawImage(backgroundImages[4], 0, 0,20);

        // A second copy of the banner is drawn immediately to the right of the first, using
        // transform 1.
        GameUtil.drawRegion(
                        graphics,
                        0,
                        0,
                        GameUtil.imageWidth(backgroundImages[4]),
                        GameUtil.imageHeight(backgroundImages[4]),
                        GameUtil.imageWidth(backgroundImages[4]), 0, 1,
                        backgroundImages[4]);

        graphics.drawImage(backgroundImages[5], 0, screenHeight
                - GameUtil.imageHeight(backgroundImages[5]), 20);
    }

    private void drawSideMenu(Graphics graphics) {

        int menuY = (screenHeight
                - buttonImages[0].getHeight() - 19 - 2);

        // blinkTimer2 supplies the menu's x position, so changing it slides the menu sideways.
        int menuX = blinkTimer2;

        graphics.drawImage(buttonImages[0], menuX, menuY, 20);

        GameUtil.drawRegion(graphics, 0, 0, GameUtil.imageWidth(buttonImages[0]),
                        GameUtil.imageHeight(buttonImages[0]), menuX
                                        + (GameUtil.imageWidth(buttonImages[0])), menuY,
                        1, buttonImages[0]);// 第一个菜单矩形

        // The item rows use a 25 px step, while the 20 in firstItemY only lifts the block. Longer
        // menus start higher.
        int firstItemY = screenHeight - GameUtil.menuItems.length * 20 
                - 15 - 2;

        graphics.setFont(font);

        for (int i = 0; i < GameUtil.menuItems.length; i++) {
            if (menuIndex == i) {
                graphics.setColor(0xffffff);

                graphics.drawImage(buttonImages[1], menuX + 4, firstItemY + i * 25 - 21, 20);
            } else {
                graphics.setColor(0x7e96bd);

            }

            graphics.drawString(GameUtil.menuItems[i], menuX + 10, firstItemY + i * 25 - 20,
                            20);
        }

        drawBottomBar(graphics);
    }

    private void drawScrollList(Graphics graphics) {
        {
            graphics.setFont(font);
            graphics.setColor(0xffffff);
            graphics.drawString(GameUtil.texts[10],
                            (screenWidth >> 1),
                            19, Graphics.TOP | Graphics.HCENTER);

            // Shows cursorColumn lines starting at scrollOffset. scrollOffset + cursorColumn must
            // not exceed helpLines.length.
            for (int i = 0; i < cursorColumn; i++) {
                graphics.drawString(helpLines[i + scrollOffset], 10, 65
                                + (i * 20), Graphics.TOP | Graphics.LEFT);

            }

            graphics.drawString(GameUtil.texts[9], screenWidth - 2,
                            screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

            int height = 3;

            // blinkTimer cycles 0 to 5. The scroll arrows show during the first 3 frames of each
            // 6-frame cycle.
            if (blinkTimer >= 6) {
                blinkTimer = 0;

            }
            
            if ((blinkTimer / height) % 2 == 0) {
                // The up arrow appears only when lines are hidden above. The down arrow appears
                // until the last page is shown.
                if (scrollOffset > 0)
                    GameUtil.drawSegment(graphics, (screenWidth >> 1), 50, 0,
                                    0xd4c46c);
                if (scrollOffset != helpLines.length - cursorColumn)
                    GameUtil.drawSegment(graphics, (screenWidth >> 1),
                                    screenHeight - 23, 1, 0xd4c46c);
            }

            blinkTimer++;
        }
    }

   private void drawOptionsMenu(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.setFont(font);

        graphics.drawString(GameUtil.texts[4], screenWidth >> 1, 19,
                        Graphics.TOP | Graphics.HCENTER);

        graphics.drawString(GameUtil.texts[5], screenWidth >> 1, 62,
                        Graphics.TOP | Graphics.HCENTER);

        if (heroDirection == 0) {
            graphics.drawString(GameUtil.texts[6], screenWidth >> 1,
                            92, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString(GameUtil.texts[7], screenWidth >> 1,
                            92, Graphics.TOP | Graphics.HCENTER);
        }

        graphics.drawString(GameUtil.texts[8], screenWidth >> 1, 144,
                        Graphics.TOP | Graphics.HCENTER);

        if (cursorY == 0) {
            graphics.drawString(GameUtil.texts[6], screenWidth >> 1,
                            173, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString(GameUtil.texts[7], screenWidth >> 1,
                            173, Graphics.TOP | Graphics.HCENTER);
        }

        // cursorX chooses which row gets the side triangles. The second row also shows the
        // reminder about vibration.
        if (cursorX == 0) {
            graphics.fillTriangle(87, 101, 93, 95, 93, 107);
            graphics.fillTriangle(149, 101, 143, 95, 143, 107);
        } else {
            graphics.fillTriangle(87, 182, 93, 176, 93, 188);
            graphics.fillTriangle(149, 182, 143, 176, 143, 188);
            graphics.setColor(0xff0000);
            graphics.drawString("请确定手机震动是否开启", screenWidth >> 1, 208,
                            Graphics.TOP | Graphics.HCENTER);

        }
        graphics.setColor(0xffffff);
        graphics.drawString(GameUtil.texts[9], screenWidth - 2,
                        screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

    }

}
