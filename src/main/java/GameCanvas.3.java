import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int menuMode;
    static int currentState;
    private static int subState;
    public static int sceneId = 0;
    public static boolean hintHidden;
    static Player player = new Player();
    static Sprite[] sprites;
    static Actor2[] actors2 = new Actor2[40];
    static Item[] items = new Item[10];
    static Bullet[] effects3 = new Bullet[20];
    static Hazard[] hazards;
    static Clock inputState = new Clock();
    public static int cameraX;
    public static int screenWidth;
    public static int screenHeight;
    public static Font font = Font.getFont(0, 0, 8);
    public static int cameraX2 = 0;
    public static int cameraY2 = 0;
    static int levelIndex = 0;
    static short[] levelData;
    static int activeCount;
    static Image[] hudImages;
    static Image titleImage;
    static Image pressImage;
    static Image heartImage;
    static Image barImage;
    private static int exitCounter;
    private static int dialogIndex2;
    private static byte[] dialogBytes;
    private static int attackTimer;
    private static int dialogPosition;
    static boolean menuActive;
    private int cursorX;
    private int cursorY;
    private int heroDirection;
    private boolean confirmed;
    static byte[] cache;
    static int[] counts;
    private static int activeItem;
    static int animFrame;
    private static long startTime;
    private static long elapsedTotal;
    private static long elapsedTime;
    static Image[] enemyImages;
    static byte[] buffer;
    private static int[] demoColors;
    private static boolean busy;

    private void paintState(Graphics graphics) {
        outer: switch (currentState) {
        case 0:
            if (!busy) {
                drawDefaultScene(graphics);
                if (!hintHidden) {
                    Graphics gfx = graphics;
                    GameCanvas canvas = this;
                    // The hint only appears away from the level's goal scene. In an unlinked
                    // scene, once the camera's right edge reaches cameraY2, it is shown only while
                    // a type 3 hazard remains. In a linked scene it waits for the kill goal.
                    if (currentState == 0 && sceneId != levelData[levelIndex << 1]) {
                        if (Map.sceneLinks[sceneId] == -1) {
                            if (cameraX + screenWidth >= cameraY2) {
                                int index = 0;
                                int found;
                                while (true) {
                                    if (index >= hazards.length) {
                                        found = 0;
                                        break;
                                    }
                                    if (hazards[index].type == 3) {
                                        found = 1;
                                        break;
                                    }
                                    index++;
                                }
                                if (found != 0) {
                                    drawIdleHint(gfx);
                                    break;
                                }
                                return;
                            }
                            drawIdleHint(gfx);
                            break;
                        }
                        if (Map.killCount >= Map.killGoal) {
                            drawIdleHint(gfx);
                        }
                    }
                    return;
                }
            }
            break;
        case 1:
            return;
        case 2: {
            Graphics gfx = graphics;
            GameCanvas canvas = this;
            switch (subState) {
            case 0:
                canvas.drawDefaultScene(gfx);
                canvas.drawSideMenu(gfx);
                Utils.drawBackdrop(gfx, screenWidth, screenHeight, 0, 0);
                break outer;
            case 1: {
                // task status: what is still needed, or completion
                Graphics gfx2 = gfx;
                GameCanvas canvas1 = canvas;
                drawTopBanner(gfx2);
                gfx2.setFont(font);
                gfx2.setColor(13943916);
                if (sceneId == 0) {
                    Clock clock = inputState;
                    // Scene 0 reads the pending task, and every other scene reads the current one.
                    int clockIndex = Clock.pendingIndex();
                    if (Clock.states[clockIndex] == 0) {
                        gfx2.drawString("\u53bb\u67e5\u5c14\u65af\u90a3\u770b\u770b", screenWidth >> 1, 53, 17);
                        break;
                    } else if (Clock.states[clockIndex] == 1) {
                        gfx2.drawString(Clock.titles[clockIndex], screenWidth >> 1, 53, 17);
                        int required = Clock.required(clockIndex);
                        int held = inputState.progress;
                        int remaining;
                        // Clamped so the label never shows a negative count once progress passes
                        // the requirement.
                        if (required > held) {
                            remaining = required - held;
                        } else {
                            remaining = 0;
                        }
                        gfx2.drawString(new StringBuffer("\u8fd8\u9700\u8981").append(Clock.countLabels[clockIndex][0]).append(remaining).append(Clock.countLabels[clockIndex][1]).toString(), screenWidth >> 1, 166, 17);
                        gfx2.drawImage(null, screenWidth >> 1, ((screenHeight - Utils.imageHeight((Image) null)) / 2) + 8, 17);
                        break;
                    } else {
                        break outer;
                    }
                } else {
                    Clock clock = inputState;
                    int index = Clock.currentIndex();
                    if (Clock.states[index] == 1) {
                        gfx2.drawString(Clock.titles[index], screenWidth >> 1, 53, 17);
                        int required = Clock.required(index);
                        int held = inputState.progress;
                        int remaining;
                        if (required > held) {
                            remaining = required - held;
                        } else {
                            remaining = 0;
                        }
                        gfx2.drawString(new StringBuffer("\u8fd8\u9700\u8981").append(Clock.countLabels[index][0]).append(remaining).append(Clock.countLabels[index][1]).toString(), screenWidth >> 1, 166, 17);
                        gfx2.drawImage(null, screenWidth >> 1, ((screenHeight - Utils.imageHeight((Image) null)) / 2) + 8, 17);
                        break;
                    } else if (Clock.states[index] == 2) {
                        gfx2.drawString("\u606d\u559c\uff0c\u4efb\u52a1\u5b8c\u6210\uff01", screenWidth >> 1, 53, 17);
                        break outer;
                    } else {
                        break outer;
                    }
                }
            }
            case 2:
            case 5:
                break outer;
            case 3: {
                Graphics gfx2 = gfx;
                GameCanvas canvas1 = canvas;
                drawTopBanner(gfx2);
                canvas1.drawOptionsMenu(gfx2);
                break outer;
            }
            case 4: {
                Graphics gfx2 = gfx;
                GameCanvas canvas1 = canvas;
                drawTopBanner(gfx2);
                canvas1.drawScrollList(gfx2);
                break outer;
            }
            case 6:
                canvas.drawMenu(gfx);
                break outer;
            default:
                break outer;
            }
            return;
        }
        case 3: {
            Graphics gfx = graphics;
            GameCanvas canvas = this;
            gfx.setColor(16273408);
            gfx.setFont(font);
            gfx.fillRect(0, 0, screenWidth, screenHeight);
            gfx.setColor(4919808);
            // The header and footer bands are each a tenth of the screen height. At 320 px high
            // they are 32 px, the footer starts at y 288, and the lines sit at 32 and 287.
            gfx.fillRect(0, 0, screenWidth, screenHeight / 10);
            gfx.fillRect(0, screenHeight - (screenHeight / 10), screenWidth, screenHeight / 10);
            gfx.setColor(16750446);
            gfx.drawLine(0, screenHeight / 10, screenWidth, screenHeight / 10);
            gfx.drawLine(0, (screenHeight - (screenHeight / 10)) - 1, screenWidth, (screenHeight - (screenHeight / 10)) - 1);
            gfx.drawString(Utils.texts[14], screenWidth >> 1, 2, 17);
            drawBlinkText(gfx, Utils.texts[15], 16750446, (screenWidth - (2 * font.stringWidth(Utils.texts[28]))) - 2, (screenHeight - font.getHeight()) - 2, 20);
            gfx.setColor(0);
            gfx.drawImage(titleImage, screenWidth >> 1, 68, 17);
            gfx.setColor(canvas.nextDemoFrame(demoColors, 4));
            gfx.drawString(Utils.texts[16], screenWidth >> 1, 220, 17);
            gfx.drawString(Utils.texts[17], screenWidth >> 1, 245, 17);
            return;
        }
        case 4: {
            Graphics gfx = graphics;
            Utils.resetClip(graphics);
            gfx.drawImage(pressImage, screenWidth >> 1, screenHeight >> 1, 3);
            gfx.setColor(0);
            // The same string is drawn black, then white one pixel up and left, giving a drop
            // shadow.
            gfx.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", screenWidth >> 1, (screenHeight - (95)), 17);
            gfx.setColor(16777215);
            gfx.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", (screenWidth >> 1) - 1, ((screenHeight - (95)) - 1), 17);
            return;
        }
        case 5:
            drawStatusPanel(graphics);
            break;
        case 6: {
            Graphics gfx = graphics;
            GameCanvas canvas = this;
            // The backdrop is painted only on the first frame of this state. Later frames draw
            // over it without clearing.
            if (exitCounter == 0) {
                Utils.drawBackdrop(gfx, screenWidth, screenHeight, 0, 0);
                exitCounter++;
            }
            // The first copy starts at (W - 2w) / 2 and the second at the centre, so together the
            // pair is centred on screen.
            gfx.drawImage(heartImage, (screenWidth - (heartImage.getWidth() << 1)) >> 1, (screenHeight - heartImage.getHeight()) >> 1, 20);
            Utils.drawRegion(gfx, 0, 0, heartImage.getWidth(), heartImage.getHeight(), (screenWidth) >> 1, (screenHeight - heartImage.getHeight()) >> 1, 1, heartImage);
            Utils.resetClip(gfx);
            Utils.drawBox(gfx, (screenWidth - 140) >> 1, 80, 139, 85, 0, 8691900);
            // barImage holds 8 equal frames and levelIndex picks one, so it must stay within 0 to
            // 7. With a 240 px strip each frame is 30 px wide and level 2 starts at x 60.
            int barWidth = Utils.imageWidth(barImage) / 8;
            Utils.drawRegion(gfx, levelIndex * barWidth, 0, barWidth, Utils.imageHeight(barImage), (screenWidth - barWidth) >> 1, 83, 0, barImage);
            canvas.drawMapLines(gfx);
            return;
        }
        case 7: {
            Graphics gfx = graphics;
            Displayable display = this;
            drawDefaultScene(gfx);
            Utils.resetClip(gfx);
            gfx.setFont(font);
            gfx.setColor(7995392);
            // The box grows 20 px wider and 6 px taller per attackTimer step, around a fixed
            // centre. At 0 it is 16x6 at (112,107), and at 9 it is 196x60 at (22,80). The fill
            // sits one pixel inside the border.
            gfx.drawRect(112 - 10 * attackTimer, 107 - 3 * attackTimer, 16 + 20 * attackTimer, 6 + 6 * attackTimer);
            gfx.setColor(0);
            gfx.fillRect(113 - 10 * attackTimer, 108 - 3 * attackTimer, 15 + 20 * attackTimer, 5 + 6 * attackTimer);
            gfx.setColor(12306175);
            // Text and image only appear once the box is large enough to hold them.
            if (attackTimer >= 9) {
                gfx.drawString(new StringBuffer(String.valueOf(Utils.texts[0])).append("“").append(Utils.rewardNames[dialogPosition][0]).append("”").append(Utils.texts[1]).toString(), display.getWidth() / 2, 107 - 3 * attackTimer + 10, 17);
                gfx.drawImage(enemyImages[dialogPosition], display.getWidth() / 2, 107 - 3 * attackTimer + 35, 17);
            }
            return;
        }
        default:
            break;
        }
    }

    /**
     * Shows nothing while enemies or generators are active, and any activity resets the counter.
     * After 20 idle frames, dialogBytes is read as a repeating pattern, and each 0 byte draws
     * hudImages[8] for that frame.
     */
    private static void drawIdleHint(Graphics graphics) {
        if (activeCount <= 0 && !hasActiveGenerator()) {
            Utils.resetClip(graphics);
            if (dialogIndex2++ >= 20) {
            	// The counter was already incremented, so this tests the entry about to be read.
            	// Past the last entry it returns to 20, which is pattern entry 0.
            	if (dialogIndex2-20> dialogBytes.length-1) {
            		dialogIndex2=20;
            	}
                if (dialogBytes[dialogIndex2 - 20] == 0) {
                    graphics.drawImage(hudImages[8], (screenWidth - Utils.imageWidth(hudImages[8])) - 20, (screenHeight / 2) - 50, 20);
                }
            }
        } else {
            dialogIndex2 = 0;
        }
    }

    static String getText(int index) {
        return Utils.texts[index];
    }

    /**
     * Modes 1 and 4 step down with a floor of 0. Modes 2 and 8 step up with a ceiling of high. Any
     * other mode returns the value unchanged.
     */
    private static int clampStep(int value, int low, int high, int mode) {
        switch (mode) {
        case 1:
        case 4: {
            int next;
            if (value > 0) {
                value--;
                next = value;
            } else {
                next = 0;
            }
            value = next;
            break;
        }
        case 2:
        case 8: {
            int next;
            if (value < high) {
                value++;
                next = value;
            } else {
                next = high;
            }
            value = next;
            break;
        }
        }
        return value;
    }

    /**
     * 8192 confirms, 1 and 2 move between the two columns, and 4 and 8 step the selected value. In
     * column 0 they also turn off or on sound channel 0 (menu mode 3) or channel 1 (menu mode 4).
     */
    private void handleKeys(int key) {
        if (consumeKey(8192)) {
            // The menu is active only when the first row is chosen.
            if (cursorY == 0) {
                menuActive = true;
            } else {
                menuActive = false;
            }
            if(menuMode==3){
            	showHelpPage(0);
            	return;
            }
            if(menuMode==4){
            	setHelpPage(0);
            	return;
            }
        } else if (consumeKey(1)) {
            cursorX = clampStep(cursorX, 0, 1, 1);
        } else if (consumeKey(2)) {
            cursorX = clampStep(cursorX, 0, 1, 2);
        } else if (consumeKey(4)) {
            if (cursorX != 0) {
                cursorY = clampStep(cursorY, 0, 1, 4);
            } else {
                heroDirection = clampStep(heroDirection, 0, 1, 4);
                if (menuMode == 3) {
                    if (!Utils.soundReady[0]) {
                        confirmed = false;
                        Utils.stopSound(0);
                    }
                } else if (menuMode == 4 && !Utils.soundReady[1]) {
                    confirmed = false;
                    Utils.stopSound(1);
                }
            }
        } else if (consumeKey(8)) {
            if (cursorX == 0) {
                heroDirection = clampStep(heroDirection, 0, 1, 8);
                if (menuMode == 3) {
                    if (Utils.soundReady[0]) {
                        confirmed = true;
                        Utils.playSound(0, true);
                    }
                } else if (menuMode == 4 && Utils.soundReady[1]) {
                    confirmed = true;
                    Utils.playSound(1, true);
                }
            } else {
                cursorY = clampStep(cursorY, 0, 1, 8);
            }
        }
    }

    private void drawAbout(Graphics graphics) {
        String[] lines = {"游戏名称:无主之城", "发行商:星河科技", "提供商:星河科技", "客服电话:010-55501234", "客服信箱:", "service@support.example", "公司网站:", "wap.support.example"};
        drawTopBanner(graphics);
        graphics.setFont(font);
        graphics.setColor(16777215);
        // Lines are drawn 20 px apart starting at y 65.
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 10, 65 + i * 20, 20);
        }
        graphics.drawString(Utils.texts[11], screenWidth >> 1, 19, 17);
        graphics.drawString(Utils.texts[9], screenWidth - 2, screenHeight, 40);
    }

    /**
     * Flag 18 at -1 deactivates all spawned sprites once. Setting it to -2 keeps this from
     * repeating.
     */
    private static void updateFlags() {
        if (Player.flags[18] == -1) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i].isSpawned()) {
                    sprites[i].active = false;
                }
            }
            Player.flags[18] = -2;
        }
    }

    /**
     * Runs each frame in stages, and step records the last stage reached, so the catch can print
     * how far it got. Any exception is swallowed after printing, so one failed check skips the
     * rest of that pass.
     */
    private static void checkAchievements() {
        int step = 0;
        try {
            if (!player.dead) {
                step = 1;
                for (int j = 0; j < Utils.achievementRules.length; j++) {
                    if (sceneId == Utils.achievementRules[j][0]) {
                        // Each rule row holds the scene, a threshold and a cache index. The row
                        // index j picks the test: rows 0, 2, 4 and 6 test score, rows 5 and 7 test
                        // full health, rows 8 to 13 test actors, and every other row tests
                        // elapsedTime against the threshold.
                        switch (j) {
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                            if (player.getScore() >= Utils.achievementRules[j][1]) {
                                // flag assignment
                                int cacheIndex = Utils.achievementRules[j][2];
                                cache[cacheIndex] = 1;
                            }
                            break;
                        case 5:
                        case 7:
                            if (player.getHealth() >= player.getMaxHealth()) {
                                int cacheIndex = Utils.achievementRules[j][2];
                                cache[cacheIndex] = 1;
                            }
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            for (int actorIndex = 0; actorIndex < actors2.length; actorIndex++) {
                                if (actors2[actorIndex].isActive()) {
                                    switch (actors2[actorIndex].type) {
                                    case 3:
                                        // Integer division, so this holds once energy is at least
                                        // 147.
                                        if (actors2[actorIndex].energy / 3 >= 49) {
                                            int cacheIndex = Utils.achievementRules[j][2];
                                            cache[cacheIndex] = 1;
                                        }
                                        break;
                                    case 4:
                                    case 5:
                                        if (actors2[actorIndex].defeated) {
                                            if (counts[Utils.achievementRules[j][2]] == 1) {
                                                int cacheIndex = Utils.achievementRules[j][2];
                                                cache[cacheIndex] = 1;
                                            }
                                        }
                                        break;
                                    case 8:
                                    case 9:
                                        if (Actor2.allCleared) {
                                            int cacheIndex = Utils.achievementRules[j][2];
                                            cache[cacheIndex] = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            if (elapsedTime <= Utils.achievementRules[j][1]) {
                                int cacheIndex = Utils.achievementRules[j][2];
                                cache[cacheIndex] = 1;
                            }
                            break;
                        }
                    }
                }
                step = 2;
                // levelData holds two shorts per level: entry levelIndex*2 is the level's goal
                // scene and the next entry is a reward index, or -1 for none. For levelIndex 3
                // these are entries 6 and 7.
                if (sceneId == levelData[levelIndex << 1] && levelData[(levelIndex << 1) + 1] != -1) {
                    step = 3;
                    if (counts[levelData[(levelIndex << 1) + 1]] == 1) {
                        step = 4;
                        // Rewards 20 and 21 also need the camera's right edge to reach the scene
                        // width. All other rewards only need no active enemies and no active
                        // generator.
                        if (levelData[(levelIndex << 1) + 1] != 20 && levelData[(levelIndex << 1) + 1] != 21) {
                            if (activeCount <= 0 && !hasActiveGenerator()) {
                                step = 7;
                                short target = levelData[(levelIndex << 1) + 1];
                                cache[target] = 1;
                            }
                        } else {
                            step = 5;
                            if (cameraX + screenWidth >= Map.sceneWidths[sceneId] && activeCount <= 0 && !hasActiveGenerator()) {
                                step = 6;
                                short target = levelData[(levelIndex << 1) + 1];
                                cache[target] = 1;
                            }
                        }
                    }
                }
                step = 8;
                // Both promotions run in the same pass, so a reward whose cache flag is already
                // set goes from 0 straight to 2 in one call. Counts only move up: 0, then 1 once
                // the reward table has an entry, then 2 once the cache flag is set.
                for (int j = 0; j < counts.length; j++) {
                    if (counts[j] == 0 && Utils.rewardTable[j][0] != -1) {
                        counts[j] = 1;
                    }
                    if (counts[j] == 1 && cache[j] == 1) {
                        counts[j] = 2;
                    }
                }
                step = 9;
                for (int j = 0; j < counts.length; j++) {
                    // The last two entries never open the reward dialog. The buffer slot makes
                    // each dialog fire only once, and activeItem 15 starts its display.
                    if (j < counts.length - 2 && counts[j] == 2) {
                        step = 10;
                        if (buffer[Utils.rewardTable[j][1]] == 0) {
                            step = 11;
                            byte slot;
                            dialogPosition = slot = Utils.rewardTable[j][1];
                            buffer[slot] = 1;
                            activeItem = 15;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("check erro =  ").append(e).append(" debug =  ").append(step).toString());
        }
    }

    /**
     * Remaining time is elapsedTotal minus startTime divided by 10, or by 20 when flag 17 is set,
     * and it is shown as MM:SS. For 125 remaining the digits are 0, 2, 0 and 5.
     */
    private static void drawTimer(Graphics graphics) {
        int divisor = Player.flags[17] == 0 ? 10 : 20;
        elapsedTime = startTime / divisor;
        int minutes = (int) ((elapsedTotal - elapsedTime) / 60L);
        int seconds = (int) ((elapsedTotal - elapsedTime) % 60L);
        int minTens = minutes / 10;
        int minOnes = minutes % 10;
        int secTens = seconds / 10;
        int secOnes = seconds % 10;
        // hudImages[14] is a strip of ten equal digit cells, so a digit's value times the cell
        // width gives its source x.
        int digitWidth = hudImages[14].getWidth() / 10;
        int height = hudImages[14].getHeight();
        int digitImage = 14;
        // Under a minute left, the digits alternate between images 14 and 7 on each frame.
        if (elapsedTotal - elapsedTime < 60L) {
            if (animFrame++ % 2 == 0) {
                digitImage = 14;
            } else {
                digitImage = 7;
            }
        }
        Utils.drawRegion(graphics, minTens * digitWidth, 0, digitWidth, height, 107, 32, 0, hudImages[digitImage]);
        // The digit positions leave a slightly wider gap between minutes and seconds. With 8 px
        // digits they land at x 107, 117, 128 and 138.
        Utils.drawRegion(graphics, minOnes * digitWidth, 0, digitWidth, height, digitWidth + 108 + 2 - 1, 32, 0, hudImages[digitImage]);
        Utils.drawRegion(graphics, secTens * digitWidth, 0, digitWidth, height, 108 + 2 * digitWidth + 4, 32, 0, hudImages[digitImage]);
        Utils.drawRegion(graphics, secOnes * digitWidth, 0, digitWidth, height, 108 + 3 * digitWidth + 6, 32, 0, hudImages[digitImage]);
        // Reaching the total time switches to state 4.
        if (elapsedTime >= elapsedTotal) {
            setState(4);
        }
    }

}
