import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding the screen state machine: gameState picks the screen and, in state 4,
 * currentState picks the sub-state; most fields are static and shared by all screens.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static int gameState;
    private static int lastMenuState;
    static int currentState;
    public static int sceneId = 0;
    public static boolean paused;
    public static int countdown = 0;
    static GameUtil gameMenu = new GameUtil();
    static Player player = new Player();
    static Sprite[] sprites2;
    private static Actor[] actors = new Actor[4];
    static MobTable[] effects2 = new MobTable[2];
    static Actor2[] actors2 = new Actor2[40];
    static Item[] items = new Item[10];
    static Bullet[] effects3 = new Bullet[20];
    static Hazard[] hazards;
    static Clock inputState = new Clock();
    private DebugFlags effects = new DebugFlags(this);
    static int menuIndex2;
    private static int keyState;
    public static int screenWidth;
    public static int screenHeight;
    public static int menuIndex3;
    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size.
     */
    public static Font font = Font.getFont(0, 0, 8);
    private static long lastTickTime;
    private int animFrame2;
    public static int cameraX2 = 0;
    public static int cameraY2 = 0;
    static int levelIndex = 0;
    static byte[] spawnBytes;
    static short[] levelData;
    private static int[][] generators;
    static int activeCount;
    private static int dialogTimer;
    private static int bgOffset;
    private int helpCursor = -1;
    static Image[] backgroundImages;
    static Image[] buttonImages;
    static Image[] flameImages;
    static Image cachedImage;
    static Image arrowImage;
    static Image heartImage;
    static Image barImage;
    private static int introTimer;
    private static int attackTimer;
    static int[] counts;
    private static int activeItem;
    private static long startTime;
    private static int blinkTimer2;
    private boolean blinkOn2;
    private int mapIndex;
    private static int lastSelect;
    private boolean debugOverlay;
    private boolean inGame;
    static boolean blackout;
    static int difficulty;
    private int confirmIndex;
    private int demoCursor;
    private int stateDuration;
    private boolean exitRequested;
    private boolean attacking;
    private int attackPower;
    private static int killCount;
    private int[] partySlots;
    private int cursorRow;
    private int itemIndex;
    private static int goldCount;
    private static int returnScreen;
    private static int demoStep;
    private static boolean paletteLocked;
    static byte loadFlag;
    private static boolean busy;

    private void drawMenu(Graphics graphics) {
        drawTopBanner(graphics);

        String[] strMenu = new String[]{GameUtil.texts[23], GameUtil.texts[24]};

        graphics.setFont(font);
        // mapIndex picks which of the two entries gets the highlight image, drawn before the
        // labels so they appear on top.
        graphics.drawImage(buttonImages[1], getWidth() / 2, 103 + mapIndex * 26, (Graphics.TOP | Graphics.HCENTER));

        graphics.setColor(0xffffff);
        graphics.drawString(GameUtil.texts[21], screenWidth >> 1, 19, (Graphics.TOP | Graphics.HCENTER));
        graphics.setColor(0xffffff);
        for (int i = 0; i < strMenu.length; i++) {
            graphics.drawString(strMenu[i], screenWidth >> 1, 104 + i * 25, (Graphics.TOP | Graphics.HCENTER));
        }
        graphics.drawString(GameUtil.texts[22], screenWidth >> 1, 184, (Graphics.TOP | Graphics.HCENTER));
    }

    @Override
    protected final void hideNotify() {
        // The guard keeps lastSelect from being overwritten with 6 when the canvas is hidden again
        // while already in state 6.
        if (gameState != 6) {
            lastSelect = gameState;
            changeState(6);
            for (int i = 0; i < GameUtil.soundPlaying.length; i++) {
                if (GameUtil.soundPlaying[i]) {
                    GameUtil.stopSound(i, true);
                }
            }
            if (gameState == 4 && currentState == 0) {
                menuIndex2 = 0;
                keyState = 0;
            }
        }
        // lastSelect is read even when the guard above was skipped, so onSuspend runs on every
        // hide while the saved state is 13.
        if (lastSelect == 13) {
            GameUtil.onSuspend();
        }
        System.out.println("<hideNotify>");
    }

    @Override
    protected final void showNotify() {
        System.out.println("<showNotify>");
    }

    /**
     * One-shot check: true only when the last pressed action equals nKey exactly, and the press is
     * cleared so it is handled once.
     */
    public static boolean consumeKey(final int nKey) {
        if (menuIndex2 == nKey) {
            menuIndex2 = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests held keys as a bit mask; with several bits in nKey, any one of them held gives true.
     */
    public static boolean isKeyHeld(final int nKey) {
        if ((keyState & nKey) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasKeyPressed() {
        if (menuIndex2 != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void keyPressed(final int nKeyCode)
    {
        try {
            // Key code 48 is the 0 key; after toggling the overlay it still maps to action 0x20
            // below.
            if (DebugFlags.enabled && nKeyCode == 48) {
                this.debugOverlay = !this.debugOverlay;
            }
            this.inGame = true;
            this.effects.onKey(nKeyCode);
            // menuIndex2 keeps only the latest press, while keyState gathers the bits of every key
            // still down.
            menuIndex2 = mapKeyToAction(nKeyCode);
            keyState |= menuIndex2;
        } catch (Exception e) {
            System.out.println("keyPressed ex= " + e);
        }
    }

    @Override
    protected final void keyReleased(final int keyCode) {
        try {
            final int menu_i = mapKeyToAction(keyCode);
            // Only the released key's bit is cleared, but any unconsumed press in menuIndex2 is
            // dropped as well.
            keyState &= ~menu_i;
            Engine.heldKey = 0;
            menuIndex2 = 0;
        } catch (Exception e) {
            System.out.println("keyReleased= " + e);
        }
    }

    /**
     * Each action is one distinct bit so keyState can hold several at once. Digit codes are
     * checked first; 2, 8, 4, 6 and 5 give the same bits as the up, down, left, right and fire
     * game actions. Unmapped keys give 0.
     */
    private int mapKeyToAction(final int nKeyCode) {
        if (nKeyCode == 53) {
            return 0x10;
        }
        if (nKeyCode == 48) {
            return 0x20;
        }
        if (nKeyCode == -6) {
            return 0x1000;
        }
        if (nKeyCode == -7) {
            return 0x2000;
        }
        if (nKeyCode == 50) {
            return 0x1;
        }
        if (nKeyCode == 56) {
            return 0x2;
        }
        if (nKeyCode == 52) {
            return 0x4;
        }
        if (nKeyCode == 54) {
            return 0x8;
        }
        if (nKeyCode == 49) {
            return 0x40;
        }
        if (nKeyCode == 51) {
            return 0x80;
        }
        if (nKeyCode == 55) {
            return 0x100;
        }
        if (nKeyCode == 57) {
            return 0x200;
        }
        if (nKeyCode == 42) {
            return 0x400;
        }
        if (nKeyCode == 35) {
            return 0x800;
        }

        // Canvas game action constants: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE.
        final int act = this.getGameAction(nKeyCode);
        switch (act) {
            case 8: {
                return 0x10;
            }
            case 5: {
                return 0x8;
            }
            case 2: {
                return 0x4;
            }
            case 6: {
                return 0x2;
            }
            case 1: {
                return 0x1;
            }
            default: {
                return 0x0;
            }
        }
    }

    private void updateState() {
        switch (gameState) {
            case 0:
                // introTimer is not advanced here; state 1 follows once it reaches 20.
                if (introTimer >= 20) {
                    changeState(1);
                }
                break;

            case 2:
                break;

            case 1:
                break;

            case 3: {
                switch (lastMenuState) {
                    case 0: {
                        // The background scrolls 4 px left per tick and wraps after one screen
                        // width; helpCursor cycles 0 to 3.
                        if ((bgOffset -= 4) <= -screenWidth) {
                            bgOffset = 0;
                        }
                        ++this.helpCursor;
                        if (this.helpCursor > 3) {
                            this.helpCursor = 0;
                        }
                        break;
                    }
                }
                break;
            }

            case 4: {
                switch (currentState) {
                    case 0:
                        // No game update runs while busy or blackout is set.
                        if (!busy && !blackout) {
                            // debug records the last step reached and is printed if the frame
                            // throws.
                            int debug = 0;
                            try {
                                debug = 100;
                                // A paused frame runs a reduced update: no player, spawning,
                                // sprite, effects2 or hazard updates and no mission-end checks,
                                // but actors2, effects3, items and hazard triggers still run.
                                if (paused) {
                                    // Generator errors are caught here so the camera, map and
                                    // entity updates of this frame still run.
                                    try {
                                        handleGenerators();
                                        for (int i = 0; i < generators.length; i++) {
                                            if (generators[i][0] == 0) {
                                                // levelData holds pairs: entry 2 * levelIndex is a
                                                // scene id, the next is a counts index or -1 for
                                                // none. levelIndex 3 reads entries 6 and 7.
                                                if (sceneId == levelData[levelIndex << 1] && levelData[(levelIndex << 1) + 1] != -1) {
                                                    final short level = levelData[(levelIndex << 1) + 1];
                                                    counts[level] = 1;
                                                }
                                                this.updateGenerator(i);
                                            }
                                        }
                                        paletteLocked = false;
                                    } catch (Exception e) {
                                        showErrorAlert(intToString(5), e);
                                        System.out.println("generatorUpdate   = " + e);
                                        e.printStackTrace();
                                    }
                                    debug = 1;
                                    Camera.update(this);
                                    Map.update();
                                    debug = 2;
                                    Actor.updateViewport();
                                    Engine.update();
                                    debug = 3;
                                    for (int i = 0; i < actors2.length; i++) {
                                        if (actors2[i].isActive()) {
                                            actors2[i].update();
                                        }
                                    }
                                    debug = 4;
                                    updateFlash();
                                    updateShake();
                                    for (int i = 0; i < effects3.length; i++) {
                                        if (effects3[i].isActive()) {
                                            effects3[i].update();
                                        }
                                    }
                                    for (int i = 0; i < items.length; i++) {
                                        if (items[i].isActive()) {
                                            items[i].update();
                                        }
                                    }
                                    for (int i = 0; i < hazards.length; i++) {
                                        if (hazards[i].state == 0 || hazards[i].state == 3) {
                                            if (activeCount <= 0 && !hasActiveGenerator()) {
                                                if (hazards[i].isTriggered()) {
                                                    sceneId = hazards[i].targetScene;
                                                    loadFlag = hazards[i].targetFlag;
                                                    setMissionPhase(0);
                                                    hazards[i].reset();
                                                }
                                            }
                                        }
                                    }
                                    // This break leaves the currentState switch, so a paused frame
                                    // skips the startTime increment below; startTime counts only
                                    // unpaused frames.
                                    break;
                                } else {
                                    try {
                                        handleGenerators();
                                        for (int i = 0; i < generators.length; i++) {
                                            if (generators[i][0] == 0) {
                                                if (GameCanvas.sceneId == levelData[levelIndex << 1] && levelData[(levelIndex << 1) + 1] != -1) {
                                                    final short level = levelData[(levelIndex << 1) + 1];
                                                    GameCanvas.counts[level] = 1;
                                                }
                                                this.updateGenerator(i);
                                            }
                                        }
                                    } catch (Exception e) {
                                        showErrorAlert(intToString(6), e);
                                        System.out.println("generatorUpdate   = " + e);
                                        e.printStackTrace();
                                    }

                                    debug = 11;
                                    Camera.update(this);
                                    debug = 12;
                                    Map.update();
                                    debug = 55;
                                    player.update();
                                    debug = 56;
                                    spawnHazards();
                                    debug = 60;
                                    spawnMobs();
                                    debug = 13;
                                    for (int i = 0; i < sprites2.length; i++) {
                                        if (sprites2[i].isActive()) {
                                            sprites2[i].update();
                                        }
                                    }
                                    updateFlags();
                                    debug = 19;
                                    for (int i = 0; i < effects2.length; i++) {
                                        if (effects2[i].isActive()) {
                                            effects2[i].update();
                                        }
                                    }
                                    debug = 144;
                                    for (int i = 0; i < effects3.length; i++) {
                                        if (effects3[i].isActive()) {
                                            effects3[i].update();
                                        }
                                    }
                                    debug = 15;
                                    for (int i = 0; i < actors2.length; i++) {
                                        if (actors2[i].isActive()) {
                                            actors2[i].update();
                                        }
                                    }
                                    debug = 16;
                                    for (int i = 0; i < items.length; i++) {
                                        if (items[i].isActive()) {
                                            items[i].update();
                                        }
                                    }
                                    debug = 17;
                                    for (int i = 0; i < hazards.length; i++) {
                                        // Null slots are skipped here.
                                        if ((hazards[i] == null || !hazards[i].isActive())) {
                                            continue;
                                        } else {
                                            hazards[i].update();
                                        }
                                    }
                                    debug = 18;
                                    debug = 122;
                                    // activeCount is refreshed before the hazard check below, so
                                    // an exit hazard fires only once no enemies remain and no
                                    // generator is active.
                                    activeCount = countAliveEnemies();
                                    debug = 132;
                                    Actor.updateViewport();
                                    debug = 125;
                                    scrollCamera(player.x);
                                    debug = 163;
                                    debug = 14;
                                    checkMissionEnd();
                                    debug = 190;
                                    checkAchievements();
                                    debug = 19;
                                    for (int i = 0; i < hazards.length; i++) {
                                        if (hazards[i].state == 0 || hazards[i].state == 3) {
                                            if (activeCount <= 0 && !hasActiveGenerator()) {
                                                if (hazards[i].isTriggered()) {
                                                    sceneId = hazards[i].targetScene;
                                                    loadFlag = hazards[i].targetFlag;
                                                    setMissionPhase(0);
                                                    hazards[i].reset();
                                                }
                                            }
                                        }
                                    }
                                    updateFlash();
                                    updateShake();
                                    // the last phase must hold for five seconds before the state changes
                                    if (inputState.currentIndex() != Clock.phases.length - 1 || Clock.phases[inputState.currentIndex()] != 2) {
                                        // lastTickTime is reset on every frame the condition
                                        // fails, so the five seconds count from the first frame it
                                        // holds.
                                        lastTickTime = System.currentTimeMillis();
                                    } else if (System.currentTimeMillis() - lastTickTime > 5000L) {
                                        setState(3);
                                    }
                                    // State 4 is set only when the player is inactive and
                                    // countdown is below zero.
                                    if (player.isActive() || countdown >= 0) {}
                                    else {
                                        setState(4);
                                    }
                                    inputState.step(8, -1);
                                    // activeItem counts down once per frame, with -1 meaning idle;
                                    // from 3 it sets state 7 on the third frame and returns to -1.
                                    if (activeItem != -1 && --activeItem <= 0) {
                                        setState(7);
                                        activeItem = -1;
                                    }
                                }
                                ++startTime;
                            } catch (Exception e) {
                                showErrorAlert(intToString(7), e);
                                System.out.println("update = " + e + " debug = " + debug);
                            }
                        }
                        break;


                    case 1:
                        break;

                    case 2: {
                        blinkOn2 = false;
                        if ((blinkTimer2 += 5) > 0) {
                            blinkTimer2 = 0;
                            blinkOn2 = true;
                        }
                        break;
                    }
                    case 3: {
                        ++this.confirmIndex;
                        // Waits stateDuration + 13 ticks, then opens the help screen and drops
                        // cachedImage before System.gc so its memory can be reclaimed.
                        if (this.confirmIndex > this.stateDuration + 12) {
                            changeState(3);
                            this.showHelpPage(0);
                            GameCanvas.cachedImage = null;
                            System.gc();
                            this.confirmIndex = 0;
                        }
                        break;
                    }

                    case 7:
                        // dialogTimer is compared before its increment, so attackTimer climbs for
                        // 40 ticks (capped at 9), then falls by one per tick; starting from 0 the
                        // state goes back to 0 on the 50th tick.
                        if (dialogTimer++ >= 40) {
                            if (attackTimer <= 0) {
                                attackTimer = 0;
                                dialogTimer = 0;
                                setState(0);
                            } else {
                                --attackTimer;
                            }

                        } else {
                            if (attackTimer < 9) {
                                ++attackTimer;
                            } else {
                                attackTimer = 9;
                            }

                        }
                        break;
                }
                break;
            }

            case 5:
                break;

            case 6:
                break;

            case 7:
                updateLoading();
                break;

            case 8: {
                // confirmIndex is incremented first, so with stateDuration 10, ticks 1-9 are step
                // 1, 10-19 step 2, 20-29 step 3, and the change to 9 happens on tick 31.
                ++this.confirmIndex;
                if (this.confirmIndex <= this.stateDuration - 1) {
                    demoStep = 1;
                } else if (this.confirmIndex <= (this.stateDuration << 1) - 1) {
                    // During step 2 demoCursor cycles 1, 2, 3 with confirmIndex % 3.
                    if (this.confirmIndex % 3 == 0) {
                        this.demoCursor = 1;
                    } else if (this.confirmIndex % 3 == 1) {
                        this.demoCursor = 2;
                    } else {
                        this.demoCursor = 3;
                    }

                    demoStep = 2;
                } else if (this.confirmIndex <= this.stateDuration * 3 - 1) {
                    demoStep = 3;
                }

                if (this.confirmIndex > this.stateDuration * 3) {
                    changeState(9);
                    this.confirmIndex = 0;
                }
                break;
            }

            case 9: {
                // The && short-circuits, so cursorRow only counts while difficulty matches this
                // screen, and the switch to 12 happens on the sixth such tick (old value 5).
                // Screens 9, 10 and 11 act only for difficulty 0, 1 and 2, so each fires once, and
                // returnScreen records where state 12 came from.
                if (difficulty == 0 && this.cursorRow++ >= 5) {
                    returnScreen = 9;
                    changeState(12);
                    this.cursorRow = 0;
                    ++difficulty;
                }
                break;
            }

            case 10: {
                if (difficulty == 1 && this.cursorRow++ >= 5) {
                    returnScreen = 10;
                    changeState(12);
                    this.cursorRow = 0;
                    ++difficulty;
                }
                break;
            }

            case 11: {
                if (difficulty == 2 && this.cursorRow++ >= 5) {
                    returnScreen = 11;
                    changeState(12);
                    this.cursorRow = 0;
                    ++difficulty;
                }
                break;
            }

            case 12: {
                break;
            }

        }

    }

    private void drawWeaponSelect(final Graphics graphics) {
        graphics.setFont(font);
        int debug = 0;
        try {
            graphics.setFont(font);
            GameUtil.resetClip(graphics);
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // r runs 0, 1, 2, 0 over four frames and nudges the two arrows in opposite directions.
            final int r = ((this.animFrame2 <= 2) ? this.animFrame2++ : (this.animFrame2 = 0));
            debug = 1;
            GameUtil.resetClip(graphics);
            debug = 2;
            graphics.drawImage(backgroundImages[4], 60, 0, 17);
            GameUtil.drawRegion(graphics, 0, 0, GameUtil.imageWidth(backgroundImages[4]), GameUtil.imageHeight(backgroundImages[4]), GameUtil.imageWidth(backgroundImages[4]), 0, 1, backgroundImages[4]);
            debug = 3;
            graphics.drawImage(heartImage, screenWidth - (heartImage.getWidth() << 1) >> 1, screenHeight - heartImage.getHeight() >> 1, 20);
            GameUtil.drawRegion(graphics, 0, 0, heartImage.getWidth(), heartImage.getHeight(), screenWidth >> 1, screenHeight - heartImage.getHeight() >> 1, 1, heartImage);
            debug = 4;
            graphics.setColor(8691900);
            graphics.drawLine(36, 190, 205, 190);
            graphics.setColor(16777215);
            graphics.drawString(GameUtil.titles[1], screenWidth >> 1, 19, (Graphics.TOP | Graphics.HCENTER));
            debug = 5;
            final int curve = (int) 4;
            final Graphics g = graphics;
            final GameCanvas canvas = this;
            int debug2 = 0;
            try {
                // slide the actor carousel until a full step of 180 pixels is done
                if (canvas.exitRequested) {
                    // Each frame moves 20 px, so a step takes nine frames; -180 % 180 is 0 in
                    // Java, which ends the slide on negative values too. A leftward slide moves
                    // killCount up, wrapping 3 to 0.
                    canvas.attackPower -= 20;
                    if (canvas.attackPower % 180 == 0) {
                        canvas.exitRequested = false;
                        canvas.attackPower = 0;
                        GameCanvas.killCount = ((GameCanvas.killCount == 3) ? 0 : (++GameCanvas.killCount));
                    }
                }
                if (canvas.attacking) {
                    // The opposite slide moves killCount down, wrapping 0 to 3, so killCount stays
                    // in 0..3 for every array indexed by it.
                    canvas.attackPower += 20;
                    if (canvas.attackPower % 180 == 0) {
                        canvas.attacking = false;
                        canvas.attackPower = 0;
                        GameCanvas.killCount = ((GameCanvas.killCount == 0) ? 3 : (--GameCanvas.killCount));
                    }
                }
                debug2 = 1;
                // The three cards sit 180 px apart and shift with attackPower; the index (i + 3 +
                // killCount) % 4 puts actors[killCount] on the middle card, e.g. killCount 2 draws
                // actors 1, 2 and 3.
                for (int i = 0; i < 3; i++) {
                    short[] pack_str = {24, 77, 192, 220};
                    g.setClip(pack_str[0], pack_str[1], pack_str[2], pack_str[3]);
                    GameUtil.drawFrame(g, 47 + (i - 1) * 180 + canvas.attackPower, 77, 139, 85, 0, 8691900);
                    pack_str = new short[]{24, 77, 192, 220};
                    g.setClip(pack_str[0], pack_str[1], pack_str[2], pack_str[3]);
                    actors[(i + 3 + GameCanvas.killCount) % 4].setVariant(canvas.partySlots[(i + 3 + GameCanvas.killCount) % 4]);
                    actors[(i + 3 + GameCanvas.killCount) % 4].drawClipped(g, 110 + (i - 1) * 180 + canvas.attackPower, 155, pack_str);
                }
            }
            catch (Exception e) {
                showErrorAlert(intToString(14), e);
                System.out.println("ActorDrawSelect error = " + e + "debug=" + "  " + debug2);
            }
            debug = 6;
            // The name, arrows and description are drawn only while the carousel is at rest.
            if (!this.attacking && !this.exitRequested) {
                // itemIndex is the clip height over the name, growing 2 px per frame to reveal it
                // from the top; above 25 it is pulled back to 25.
                if (this.itemIndex <= 25) {
                    this.itemIndex += 2;
                } else {
                    this.itemIndex = 25;
                }
                graphics.setClip(94, 55, 50, this.itemIndex);
                graphics.setColor(16777215);
                debug = 40;
                graphics.drawString(GameUtil.actorNames[GameCanvas.killCount], 100, 56, (Graphics.TOP | Graphics.LEFT));
                GameUtil.resetClip(graphics);
                debug = 41;
                graphics.drawImage(arrowImage, 193 + r, 108, 20);
                debug = 42;
                GameUtil.drawRegion(graphics, 0, 0, GameUtil.imageWidth(arrowImage), GameUtil.imageHeight(arrowImage), 15 - r + 20, 108, 1, arrowImage);
                debug = 43;
                drawScrollingText(graphics, GameUtil.actorDescriptions[GameCanvas.killCount], 166);
            }
            debug = 7;
            GameUtil.resetClip(graphics);
            graphics.drawImage(flameImages[0], this.getWidth() / 2, 234, 17);
            // Each label is drawn twice, first in black one pixel right and down, as a shadow
            // under the colored text.
            graphics.setColor(0);
            debug = 8;
            graphics.drawString(GameUtil.texts[26] + Player.weaponNames[GameCanvas.killCount], 51, 201, (Graphics.TOP | Graphics.LEFT));
            graphics.setColor(8691900);
            graphics.drawString(GameUtil.texts[26] + Player.weaponNames[GameCanvas.killCount], 50, 200, (Graphics.TOP | Graphics.LEFT));
            final short[] nPos = {19, 59, 128, 0, 10, 15};
            debug = 9;
            if (player.upgradeCounts[GameCanvas.killCount] != 0) {
                // i + 1 skips weaponStats column 0 and nPos[i + 3] adds per-slot spacing, so
                // upgradeCounts up to 3 stays inside nPos. The bar width is nPos[count - 1]: 19,
                // 59 or 128 px for 1, 2 or 3 upgrades.
                for (int i = 0; i < player.upgradeCounts[GameCanvas.killCount]; ++i) {
                    graphics.setColor(0);
                    graphics.drawString(GameUtil.texts[27] + Player.weaponStats[GameCanvas.killCount][i + 1], 60 + 4 * GameCanvas.font.stringWidth(GameUtil.texts[28]) + 1 + i * (GameCanvas.font.stringWidth(GameUtil.texts[27]) + nPos[i + 3]), 201, (Graphics.TOP | Graphics.LEFT));
                    graphics.setColor(65292);
                    graphics.drawString(GameUtil.texts[27] + Player.weaponStats[GameCanvas.killCount][i + 1], 60 + 4 * GameCanvas.font.stringWidth(GameUtil.texts[28]) + i * (GameCanvas.font.stringWidth(GameUtil.texts[27]) + nPos[i + 3]), 200, (Graphics.TOP | Graphics.LEFT));
                    GameUtil.drawRegion(graphics, 0, 0, nPos[player.upgradeCounts[GameCanvas.killCount] - 1], 7, 56, 237, 0, flameImages[1]);
                }
            }
            debug = 10;
            GameUtil.resetClip(graphics);
            drawFooter(graphics, 0);
        } catch (Exception e) {
            showErrorAlert(intToString(17), e);
            System.out.println("weaponSelectDraw error = " + e + " debug = " + debug);
        }
    }

    /**
     * Scrolls text left 3 px per frame, starting at the right edge of the clip, x = 24 + 192 -
     * goldCount.
     */
    private static void drawScrollingText(final Graphics g, final String text, final int y) {
        g.setColor(16777215);
        // The reset bound estimates width as character count times the width of texts[28] and
        // reads actorDescriptions[killCount] rather than text, so text must be that string for the
        // scroll to restart at the right point.
        final short[] pageNum = {24, 50, 192, 220};
        g.setClip(pageNum[0], pageNum[1], pageNum[2], pageNum[3]);
        g.drawString(text, pageNum[2] + pageNum[0] - goldCount, y, (Graphics.TOP | Graphics.LEFT));
        // restart the scroll once the text has fully left the clip area
        if (GameCanvas.goldCount >= GameUtil.actorDescriptions[GameCanvas.killCount].length() * GameCanvas.font.stringWidth(GameUtil.texts[28]) + pageNum[2] + pageNum[0]) {
            GameCanvas.goldCount = 0;
        }
        else {
            GameCanvas.goldCount += 3;
        }
    }

}
