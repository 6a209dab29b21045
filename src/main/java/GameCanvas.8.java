import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: typewriter text, curtain transition, line wrapping, the error alert
// and the main loop with its per-state input handling.
public final class GameCanvas extends Canvas implements Runnable {

    private static int gameState = 0;
    private static int lastMenuState = 0;

    public static int sceneId = 0;

    public static boolean paused;

    public static int countdown = 0;
    private static boolean initialized;

    static GameUtil gameMenu = new GameUtil();
    static Player player = new Player();

    static Sprite[] sprites2;
    private static Actor[] actors = new Actor[4];

    static Item[] items = new Item[10];
    static Bullet[] effects2 = new Bullet[20];
    static int menuIndex2;

    private static int keyState;
    private static int menuIndex;

    public static int screenWidth;

    /**
     * The frame loop in run ends when this turns false; the second 8192 press on menu page 6
     * clears it.
     */
    private static boolean running = false;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static int levelIndex = 0;

    private boolean moveLeft;
    private boolean downPressed;
    /**
     * -1 marks a slot that state 9 will not let the cursor enter.
     */
    static byte[] slotMarks;
    static byte[] slotMarksB;
    private static short[] levelData2;
    static int[][] counters;
    private int scrollOffset = 0;
    private int cursorColumn;
    static Image[] coinImages;
    static Image[] imagesAlt;
    static Image[] chestImages;
    static Image barImage;
    static Image background;

    private static String[] helpLines;

    static boolean isPaused;
    private boolean confirmPending = false;

    private boolean actionPending;
    private int heroDirection;

    private boolean confirmed;

    static byte[] cache;
    static int[] counts;
    private static long startTime;
    private static long elapsedTotal;
    private static int lastSelect;

    private boolean debugOverlay;
    private boolean inGame;
    static int difficulty;
    private int confirmIndex;
    private boolean exitRequested;
    private boolean attacking;
    private static int killCount;
    static int activeChoice;
    private int itemIndex;

    private static int goldCount;

    static Image[] enemyImages;
    static byte[] buffer;
    private static byte[][] pathFlags;
    private static int mapOffsetX;
    private static int mapHeight;
    private static boolean inputEnabled;
    private static int currentNode;
    private static int cursorCount;
    private static boolean flashActive;
    /**
     * In state 9 this is the tentative map slot, from 0 to 7.
     */
    private static int soundVolume;
    private static int returnScreen;
    private static int holdTimer;
    private static int linesPerPage;
    private static int pageIndex;
    private static int lineIndex;
    private static int charCount;
    private static boolean hudVisible;
    /**
     * 0 means the current text has not been wrapped yet.
     */
    private static int lineCount;
    /**
     * Filled by drawTypewriterText, which never allocates it; it must hold at least as many
     * entries as the wrapped text has lines.
     */
    private static String[] lines;
    /**
     * shadeStep and shadeTimer are shared by opening and closing, and both transitions leave them
     * at 0.
     */
    private int shadeStep;
    private int shadeTimer;
    private static boolean busy;
    private static boolean busyFlagB;
    private static Alert alert;

    // Wraps the text into lines on the first call, then reveals one more character per call,
    // three lines per page, each line drawn over a dark shadow.
    private static void drawTypewriterText(Graphics g, String s, int x, int y, int h, int w, int anchor, int visible, int maxLines) {
        linesPerPage = 3;
        // Wrapping runs only while lineCount is 0, so the text is measured once. lineCount must be
        // set back to 0 before new text is shown, or the old lines keep being drawn.
        if (lineCount == 0) {
            Font f = font;
            int maxWidth = w;
            String text = s;
            Font font = f;
            int width = maxWidth;
            String ret = text;
            int k;
            int nextBreak = 1;
            try {
                while (!ret.equals("")) {
                    k = ret.indexOf("\n");
                    // A newline is honoured only when the text before it, minus the character just
                    // before the newline, is narrower than the width. Otherwise the line is cut by
                    // width and the newline is met again later. A newline at index 0 is kept and
                    // yields an empty line.
                    if (k > 0 && font.stringWidth(ret.substring(0, k - 1)) >= width) {
                        k = -1;
                    }
                    if (k == -1) {
                        // The guess is the previous line's length (1 for the first line), so lines
                        // of similar length need few width measurements.
                        int startIndex = nextBreak;
                        // When the guess is past the end of what is left, the whole remainder
                        // becomes the last line without its width being measured. A guess exactly
                        // at the end does the same, because the loop below is then skipped.
                        if (startIndex > ret.length()) {
                            k = ret.length();
                        } else {
                            k = startIndex;
                            // The search direction is fixed before the loop: -1 when the guessed
                            // prefix is already too wide, +1 otherwise.
                            int step = font.stringWidth(ret.substring(0, k)) > width ? -1 : 1;
                            if (k < ret.length()) {
                                // Walks k down while the prefix is too wide, or up while one more
                                // character still fits. It stops once the prefix fits but the next
                                // character would not, or at the end of the text. Example: a guess
                                // of 20 whose prefix is too wide is tried at 19, 18 and so on.
                                while (((font.stringWidth(ret.substring(0, k)) > width) || (font.stringWidth(ret.substring(0, k + 1)) <= width)) && ((k += step) != ret.length())) {
                                }
                            }
                        }
                    }
                    nextBreak = k;
                    lineCount++;
                    // lines is never allocated here; it must already have room for every wrapped
                    // line.
                    lines[lineCount - 1] = ret.substring(0, k);
                    if (k == ret.length()) {
                        ret = "";
                    } else if ((ret = ret.substring(k)).substring(0, 1).equals("\n")) {
                        ret = ret.substring(1);
                    }
                }
            } catch (Exception ex) {
                // An exception stops wrapping; the lines stored so far stay, and lineCount counts
                // only those.
                System.out.println(new StringBuffer("getSubsection:").append(ex).toString());
            }
        }
        if (charCount >= lines[lineIndex].length()) {
            // A page is lines pageIndex*3 to pageIndex*3+2. Finishing a line that is not last on
            // its page starts the next line with no characters shown. Finishing the page's last
            // line sets hudVisible instead. Example: with pageIndex 1, revealing stops after line
            // 5.
            if (lineIndex < linesPerPage - 1 + pageIndex * linesPerPage) {
                lineIndex++;
                charCount = 0;
            } else {
                hudVisible = true;
            }
            // Past the final wrapped line, the cursor stays on the last line, fully shown, and
            // hudVisible is set.
            if (lineIndex >= lineCount) {
                lineIndex = lineCount - 1;
                charCount = lines[lineIndex].length();
                hudVisible = true;
            }
        } else {
            charCount++;
        }
        String t = lines[lineIndex].substring(0, charCount);
        // j is the row of the current line within its page; the rows above it are drawn in full.
        int j = (lineIndex % linesPerPage);
        for (int i = 0; i < j; i++) {
            g.setColor(0);
            // Each line is drawn black one pixel left and up, then in yellow on top, giving a
            // shadow.
            g.drawString(lines[i + pageIndex * linesPerPage], 59, y + i * font.getHeight() - 1, 20);
            g.setColor(0xfff000);
            g.drawString(lines[i + pageIndex * linesPerPage], 60, y + i * font.getHeight(), 20);
        }
        g.setColor(0);
        g.drawString(t, 59, y + j * font.getHeight() - 1, 20);
        g.setColor(0xfff000);
        g.drawString(t, 60, y + j * font.getHeight(), 20);
    }

    /**
     * Uses the same wrapping rules as drawTypewriterText, but returns a new array sized to the
     * line count and touches no shared state. Empty text gives an empty array; an exception
     * returns the lines found so far.
     */
    private static String[] splitLines(String text, Font font, int maxWidth) {
        Vector v = new Vector();
        int width = maxWidth;
        String s1 = text;
        int i;
        int k = 1;
        try {
            while (!s1.equals("")) {
                i = s1.indexOf("\n");
                if (i > 0 && font.stringWidth(s1.substring(0, i - 1)) >= width) {
                    i = -1;
                }
                if (i == -1) {
                    int j = k;
                    if (j > s1.length()) {
                        i = s1.length();
                    } else {
                        i = j;
                        int step = font.stringWidth(s1.substring(0, i)) > width ? -1 : 1;
                        if (i < s1.length()) {
                            while (((font.stringWidth(s1.substring(0, i)) > width) || (font.stringWidth(s1.substring(0, i + 1)) <= width)) && ((i += step) != s1.length())) {
                            }
                        }
                    }
                }
                k = i;
                v.addElement(s1.substring(0, i));
                if (i == s1.length()) {
                    s1 = "";
                } else if ((s1 = s1.substring(i)).substring(0, 1).equals("\n")) {
                    s1 = s1.substring(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] str = new String[v.size()];
        v.copyInto(str);
        return str;
    }

    // Curtain transition: opening moves the black bars outwards from the centre,
    // closing moves them inwards and then switches the game state.
    private void drawCurtain(Graphics g, boolean open, int h) {
        if (open) {
            int i = screenWidth >> 1;
            GameUtil.prepareGraphics(g);
            g.setColor(0);
            g.fillRect((i - 1) - 1 - shadeStep, 0, 1, h);
            g.fillRect(i + 1 + shadeStep, 0, 1, h);
            // Each side has bars of 1, 4 and 5 pixels plus a solid block from the screen edge.
            // Before any movement, the blocks leave 27 pixels clear on each side of the centre.
            g.fillRect((i - 2 * 5) - 4 - shadeStep, 0, 4, h);
            g.fillRect(i + 2 * 5 + shadeStep, 0, 4, h);
            g.fillRect((i - 19) - 5 - shadeStep, 0, 5, h);
            g.fillRect(i + 19 + shadeStep, 0, 5, h);
            // Once shadeStep passes half - 27, the block widths are zero or less and MIDP draws
            // nothing for them.
            g.fillRect(0, 0, i - 9 * 3 - shadeStep, h);
            g.fillRect(i + 9 * 3 + shadeStep, 0, i - 9 * 3 - shadeStep, h);
            // The bars hold still for two calls while shadeTimer goes 0, 1, 2, then move 8 pixels
            // per call. Example: on a 176-pixel screen, half is 88, so opening ends on the 13th
            // call.
            if (shadeTimer > 1) {
                shadeStep += 8;
            } else {
                shadeTimer++;
            }
            // Reaching the centre ends the opening: busyFlagB clears and both counters return to 0
            // for the next transition.
            if (shadeStep >= i) {
                busyFlagB = false;
                shadeTimer = 0;
                shadeStep = 0;
            }
        } else {
            int half = screenWidth >> 1;
            GameUtil.prepareGraphics(g);
            g.setColor(0);
            // Once the bars are within 4 pixels of the centre, one more call passes before the
            // whole screen is filled and the state changes. Example: at 176 pixels wide, the
            // threshold of 84 is reached on call 12 and the switch happens on call 13.
            if (shadeStep >= half - 4) {
                if (shadeTimer > 0) {
                    g.fillRect(0, 0, screenWidth, h);
                    busy = false;
                    setState(0);
                    changeState(4);
                    // -1 and -8 become 0 after the increments below, so both counters end at 0.
                    shadeTimer = -1;
                    shadeStep = -8;
                }
                shadeTimer++;
            }
            // Closing bars start at the screen edges and move inward by shadeStep.
            g.fillRect(0 + shadeStep, 0, 1, h);
            g.fillRect(screenWidth - shadeStep, 0, 1, h);
            g.fillRect((0 - 2 * 5) + shadeStep, 0, 4, h);
            g.fillRect(screenWidth + 2 * 5 - shadeStep, 0, 4, h);
            g.fillRect((0 - 19) + shadeStep, 0, 5, h);
            g.fillRect(screenWidth + 19 - shadeStep, 0, 5, h);
            g.fillRect(0, 0, 0 - 9 * 3 + shadeStep, h);
            g.fillRect(screenWidth + 9 * 3 - shadeStep, 0, 0 - 9 * 3 + shadeStep, h);
            shadeStep += 8;
        }
    }

    static String intToString(int value) {
        return new StringBuffer().append(value).toString();
    }

    /**
     * Does nothing unless Config.debug is set. A null Throwable leaves the detail part of the
     * message empty.
     */
    static void showErrorAlert(String s, Throwable t) {
        if (Config.debug) {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append("\u8C03\u8BD5\u4FE1\u606F:");
            String s1;
            if (t != null) {
                s1 = t.toString();
            } else {
                s1 = "";
            }
            stringbuffer.append(s1).append("\u9519\u8BEF\u6765\u6E90").append(s);
            alert = new Alert("BUG\u62A5\u544A", stringbuffer.toString(), null, AlertType.ERROR);
            // -2 is Alert.FOREVER, so the alert stays until the user dismisses it.
            alert.setTimeout(-2);
            Display.getDisplay(FightMIDlet.instance).setCurrent(alert);
        }
    }

    /**
     * Runs while running is true, doing a frame only when debugOverlay or inGame is set. When
     * running turns false, the loop ends and the MIDlet quits.
     */
    public final void run() {
        // usePC records the phase in progress (1 input, 2 updateState, 3 repaint, 4
        // serviceRepaints) and is printed with any exception.
        int usePC = 0;
        while (running) {
            try {
                if (debugOverlay || inGame) {
                    long frameStart = System.currentTimeMillis();
                    usePC = 1;
                    GameCanvas gameCanvas = this;
                    switch (gameState) {
                        default:
                            break;

                        case 3: // '\003'
                            switch (lastMenuState) {
                                default:
                                    break;

                                case 0: // '\0'
                                    GameCanvas showHelpPage = gameCanvas;
                                    // While moveLeft or downPressed is set, this page takes no
                                    // input. Keys 8 and 4 set them together with actionPending.
                                    if (!gameCanvas.moveLeft && !showHelpPage.downPressed) {
                                        if (consumeKey(8)) {
                                            showHelpPage.moveLeft = true;
                                            showHelpPage.actionPending = true;
                                            break;
                                        }
                                        if (consumeKey(4)) {
                                            showHelpPage.downPressed = true;
                                            showHelpPage.actionPending = true;
                                            break;
                                        }
                                        if (consumeKey(4096) || consumeKey(16)) {
                                            // On this page levelIndex is the highlighted entry.
                                            switch (levelIndex) {
                                                default:
                                                    break;

                                                case 0: // '\0'
                                                    // Entry 0 starts over: progress arrays, images and
                                                    // actors are cleared before changeState(8).
                                                    initialized = false;
                                                    levelIndex = 0;
                                                    for (int i = 0; i < menuLayout.length; i++) {
                                                        // Each counters row is sized to the matching
                                                        // menuLayout row.
                                                        counters[i] = new int[menuLayout[i].length];
                                                        for (int j = 0; j < counters[i].length; j++) {
                                                            counters[i][j] = 0;
                                                        }
                                                    }
                                                    // -1 marks a slot the map cursor cannot enter; only
                                                    // slot 0 starts open.
                                                    slotMarks = (new byte[]{
                                                            0, -1, -1, -1, -1, -1, -1, -1
                                                    });
                                                    slotMarksB = (new byte[]{
                                                            -1, -1, -1, -1, -1, -1, -1
                                                    });
                                                    mapHeight = 0;
                                                    mapOffsetX = 0;
                                                    for (int i = 0; i < actors.length; i++) {
                                                        actors[i] = new Actor();
                                                    }

                                                    for (int i = 0; i < counts.length; i++) {
                                                        counts[i] = 0;
                                                    }

                                                    for (int i = 0; i < cache.length; i++) {
                                                        cache[i] = 0;
                                                    }

                                                    for (int i = 0; i < buffer.length; i++) {
                                                        buffer[i] = 0;
                                                    }

                                                    for (int i = 0; i < Player.sharedData.length; i++) {
                                                        Player.sharedData[i] = 0;
                                                    }

                                                    for (int i = 0; i < player.itemCounts.length; i++) {
                                                        player.itemCounts[i] = 0;
                                                    }

                                                    for (int i = 0; i < player.itemFlags.length; i++) {
                                                        player.itemFlags[i] = 0;
                                                    }

                                                    for (int i = 0; i < Engine.data.length; i++) {
                                                        Engine.data[i] = 0;
                                                    }

                                                    for (int i = 0; i < coinImages.length; i++) {
                                                        coinImages[i] = null;
                                                    }

                                                    for (int i = 0; i < enemyImages.length; i++) {
                                                        enemyImages[i] = null;
                                                    }

                                                    paused = true;
                                                    isPaused = true;
                                                    changeState(8);
                                                    difficulty = 0;
                                                    break;

                                                case 1: // '\001'
                                                    initialized = true;
                                                    paused = false;
                                                    isPaused = false;
                                                    for (int i = 0; i < actors.length; i++) {
                                                        actors[i] = new Actor();
                                                    }

                                                    for (int i = 0; i < menuLayout.length; i++) {
                                                        counters[i] = new int[menuLayout[i].length];
                                                    }

                                                    holdTimer = 0;
                                                    // actionPending holds the result of loadSave and
                                                    // picks the branch below.
                                                    showHelpPage.actionPending = GameUtil.loadSave(player);
                                                    Engine.mode = GameUtil.loadMode();
                                                    // levelData2 is read in pairs, with the second value
                                                    // of pair n at index 2n+1. Example: levelIndex 1
                                                    // reads index 3.
                                                    elapsedTotal = levelData2[(levelIndex << 1) + 1];
                                                    startTime = 0L;
                                                    // With a save, go to state 9 when there is progress,
                                                    // else state 4. The break skips changeState(4).
                                                    // Without a save, show help page 2.
                                                    if (showHelpPage.actionPending) {
                                                        if (countdown == 0) {
                                                            countdown = 0;
                                                        }
                                                        if (GameUtil.hasProgress()) {
                                                            changeState(9);
                                                            break;
                                                        }
                                                        changeState(4);
                                                    } else {
                                                        showHelpPage.showHelpPage(2);
                                                    }
                                                    break;

                                                case 2: // '\002'
                                                    showHelpPage.showHelpPage(7);
                                                    break;

                                                case 3: // '\003'
                                                    showHelpPage.showHelpPage(3);
                                                    break;

                                                case 4: // '\004'
                                                    showHelpPage.showHelpPage(4);
                                                    break;

                                                case 5: // '\005'
                                                    showHelpPage.showHelpPage(5);
                                                    break;

                                                case 6: // '\006'
                                                    showHelpPage.showHelpPage(6);
                                                    break;
                                            }
                                        }
                                    }
                                    break;

                                case 5: // '\005'
                                    GameCanvas continueErrorDialog = gameCanvas;
                                    if (consumeKey(8192)) {
                                        continueErrorDialog.showHelpPage(0);
                                    }
                                    break;

                                case 3: // '\003'
                                    gameCanvas.handleKeys(0);
                                    break;

                                case 6: // '\006'
                                    if (consumeKey(4096)) {
                                        // Exit takes two steps: the first 4096 arms
                                        // confirmPending. Once it is armed, 4096 opens the update
                                        // link and 8192 stops the frame loop, which quits the
                                        // MIDlet.
                                        if (!gameCanvas.confirmPending) {
                                            gameCanvas.confirmPending = true;
                                        } else {
                                            openUpdateUrl();
                                        }
                                    }
                                    if (consumeKey(8192)) {
                                        if (!gameCanvas.confirmPending) {
                                            gameCanvas.showHelpPage(0);
                                        } else {
                                            running = false;
                                        }
                                    }
                                    break;

                                case 2: // '\002'
                                    if (consumeKey(8192)) {
                                        gameCanvas.showHelpPage(0);
                                    }
                                    break;

                                case 4: // '\004'
                                    if (consumeKey(1)) {
                                        // The bounds passed to clampStep are 0 and
                                        // helpLines.length - cursorColumn.
                                        gameCanvas.scrollOffset = clampStep(gameCanvas.scrollOffset, 0, helpLines.length - gameCanvas.cursorColumn, 1);
                                    } else if (consumeKey(2)) {
                                        gameCanvas.scrollOffset = clampStep(gameCanvas.scrollOffset, 0, helpLines.length - gameCanvas.cursorColumn, 2);
                                    } else if (consumeKey(8192)) {
                                        gameCanvas.showHelpPage(0);
                                    }
                                    break;

                                case 7: // '\007'
                                    GameCanvas exitGame = gameCanvas;
                                    if (consumeKey(8192)) {
                                        exitGame.showHelpPage(0);
                                    }
                                    if (consumeKey(4096)) {
                                        openUpdateUrl();
                                    }
                                    break;
                            }
                            break;

                        case 1: // '\001'
                            if (consumeKey(4096)) {
                                gameMenu.reset();
                                // confirmed records which key left this screen; state 6 skips
                                // reloads and the menu reset when it is true.
                                gameCanvas.confirmed = false;
                                changeState(13);
                            } else if (consumeKey(8192)) {
                                gameCanvas.heroDirection = 1;
                                gameCanvas.confirmed = true;
                                changeState(13);
                            }
                            break;

                        case 4: // '\004'
                            gameCanvas.updateInput();
                            break;

                        case 6: // '\006'
                            GameCanvas hintHold = gameCanvas;
                            // State 6 waits until menuIndex2 is nonzero, then returns to
                            // lastSelect.
                            if (menuIndex2 != 0) {
                                gameState = lastSelect;
                                menuIndex2 = 0;
                                // Returning to states 0, 7 or 13 loads nothing. Otherwise sets 1
                                // and 0 are loaded if absent, except set 1 for state 3 and set 0
                                // for state 4, and neither when confirmed is true.
                                if (gameState == 0 || gameState == 7 || gameState == 13) {
                                    ;
                                } else {
                                    if ((!GameUtil.loaded[1]) && gameState != 3 && !hintHold.confirmed) {
                                        GameUtil.load(1);
                                    }
                                    if ((!GameUtil.loaded[0]) && gameState != 4 && !hintHold.confirmed) {
                                        GameUtil.load(0);
                                    }
                                }
                                if (gameState == 13 && !hintHold.confirmed) {
                                    gameMenu.reset();
                                }
                                if (player.state == 10) {
                                    player.setMode(0);
                                    player.setFrame(0);
                                }
                                menuIndex2 = 0;
                                // keyState is cleared so keys pressed while waiting do not act in
                                // the restored state.
                                keyState = 0;
                            }
                            break;

                        case 8: // '\b'
                            if (consumeKey(8192)) {
                                changeState(9);
                                gameCanvas.confirmIndex = 0;
                            }
                            break;

                        case 9: // '\t'
                            GameCanvas render = gameCanvas;
                            try {
                                // State 9 moves a cursor over slots 0 to 7: soundVolume is the
                                // tentative slot and levelIndex the accepted one.
                                if (inputEnabled) {
                                    if (consumeKey(1) || consumeKey(8)) {
                                        if (levelIndex >= 7) {
                                            levelIndex = 7;
                                            soundVolume = 7;
                                        } else {
                                            if (soundVolume >= 7) {
                                                soundVolume = 7;
                                            } else {
                                                soundVolume++;
                                            }
                                            System.out.println(new StringBuffer("tempSelectPoint = ").append(soundVolume).toString());
                                            // The cursor enters a slot only if its mark is not -1
                                            // and the slot is listed in pathFlags[currentNode];
                                            // otherwise soundVolume falls back. Example: from node
                                            // 0, with pathFlags[0] holding 1 and slotMarks[1] not
                                            // -1, levelIndex goes from 0 to 1.
                                            if (slotMarks[soundVolume] != -1) {
                                                int selectLevel = 0;
                                                System.out.println(new StringBuffer("rolePoint=  ").append(currentNode).toString());
                                                for (int i = 0; i < pathFlags[currentNode].length; i++) {
                                                    if (pathFlags[currentNode][i] == soundVolume) {
                                                        levelIndex++;
                                                        cursorCount = 0;
                                                        flashActive = true;
                                                        selectLevel++;
                                                        break;
                                                    }
                                                }

                                                if (selectLevel == 0) {
                                                    soundVolume = levelIndex;
                                                }
                                            } else {
                                                soundVolume--;
                                            }
                                        }
                                    } else if (consumeKey(2) || consumeKey(4)) {
                                        if (levelIndex <= 0) {
                                            levelIndex = 0;
                                            soundVolume = 0;
                                        } else {
                                            if (soundVolume <= 0) {
                                                soundVolume = 0;
                                            } else {
                                                soundVolume--;
                                            }
                                            if (slotMarks[soundVolume] != -1) {
                                                int selectLevel = 0;
                                                for (int i = 0; i < pathFlags[currentNode].length; i++) {
                                                    if (pathFlags[currentNode][i] == soundVolume) {
                                                        levelIndex--;
                                                        cursorCount = 0;
                                                        selectLevel++;
                                                        flashActive = true;
                                                        break;
                                                    }
                                                }

                                                if (selectLevel == 0) {
                                                    soundVolume = levelIndex;
                                                }
                                            } else {
                                                soundVolume++;
                                            }
                                        }
                                    }
                                    if (consumeKey(4096) || consumeKey(16)) {
                                        // Confirm takes two presses. The first moves currentNode
                                        // to the cursor. The next, with currentNode on the cursor
                                        // and its slot not marked -1, enters state 10.
                                        if (slotMarks[levelIndex] == -1 || currentNode != levelIndex) {
                                            currentNode = levelIndex;
                                        } else {
                                            render.itemIndex = 0;
                                            cursorCount = 0;
                                            player.setAction(0);
                                            player.moveTo(player.startPosition);
                                            changeState(10);
                                        }
                                    }
                                    if (consumeKey(8192)) {
                                        changeState(3);
                                    }
                                }
                                break;
                            } catch (Exception ex) {
                                System.out.println(new StringBuffer("input gate = ").append(ex).toString());
                                break;
                            }

                        case 10: // '\n'
                            // No input is taken while an attack or an exit is in progress.
                            if (!gameCanvas.exitRequested && !gameCanvas.attacking) {
                                GameCanvas canvas5 = gameCanvas;
                                if (consumeKey(4096) || consumeKey(16)) {
                                    player.choice = killCount;
                                    activeChoice = player.choice;
                                    // returnScreen tells state 12 where to go back to.
                                    returnScreen = 10;
                                    canvas5.itemIndex = 0;
                                    changeState(11);
                                }
                                if (consumeKey(8192)) {
                                    canvas5.itemIndex = 0;
                                    changeState(9);
                                }
                                if (consumeKey(8)) {
                                    canvas5.attacking = true;
                                    goldCount = 0;
                                    canvas5.itemIndex = 0;
                                }
                                if (consumeKey(4)) {
                                    canvas5.exitRequested = true;
                                    goldCount = 0;
                                    canvas5.itemIndex = 0;
                                }
                                if (consumeKey(2) || consumeKey(1)) {
                                    menuIndex = clampStep(menuIndex, 0, 1, 2);
                                }
                            }
                            break;

                        case 11: // '\013'
                            gameCanvas.updateStageInput();
                            break;

                        case 12: // '\f'
                            int nextState = returnScreen;
                            // State 12 waits for menuIndex2 to become nonzero, then goes to
                            // returnScreen.
                            if (menuIndex2 != 0) {
                                gameState = nextState;
                                menuIndex2 = 0;
                            }
                            break;
                    }

                    usePC = 2;
                    updateState();
                    usePC = 3;
                    repaint();
                    usePC = 4;
                    // serviceRepaints blocks until the pending paint has finished, so the frame
                    // time below includes drawing.
                    serviceRepaints();
                    long l = (System.currentTimeMillis() - frameStart);
                    Thread.yield();
                    for (; l > System.currentTimeMillis(); ) ;
                    // Pads each frame to 80 ms: a 30 ms frame sleeps 50 ms. A frame of 80 ms or
                    // more still sleeps 1 ms so other threads get to run.
                    if (l < 80L) {
                        Thread.sleep(80L - l);
                    } else {
                        Thread.sleep(1L);
                    }
                    // inGame is cleared after every frame, so without debugOverlay another frame
                    // runs only when inGame is set again.
                    inGame = false;
                    continue;
                }
            } catch (Exception ex) {
                System.out.println(new StringBuffer("run   = ").append(ex).append(" debug = ").append(usePC).toString());
                ex.printStackTrace();
            }
        }
        ((FightMIDlet) FightMIDlet.instance).quit();
    }
}
