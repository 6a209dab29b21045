/*
 * Runs the scripted demo sequences. In each one the player actor follows a per-demo step table,
 * enemies follow timed script tracks, and one NPC may drop in. startDemo turns the selected demo's
 * tables into per-step pause lengths and cumulative enemy times, and it relies on reset() or the
 * static initializer having cleared enemy counters, the NPC spawn gate and the fade state.
 * update() runs once a frame: it finishes and applies steps, fires demo-specific events, drives
 * enemies and NPCs, then moves the camera. drawFade opens letterbox bars, closes them after the
 * last step, then leaves demo mode and calls reset().
 */
import javax.microedition.lcdui.Graphics;

public final class DemoController {

    /**
     * Indexed 0 to 46; the filled slots hold three shorts each, and every other slot stays null,
     * so a reader must check for null before use.
     */
    static final short[][] sceneParams;
    static final String[] roleNames;

    /**
     * Looked up as dialogTexts[|type| - 1] when a step row has a negative type, so it must be
     * assigned from outside before a demo with such rows runs.
     */
    static String[] dialogTexts;

    /**
     * Index into every per-demo table here: stepTable, enemyScripts, npcSpawnTicks and
     * npcLeaveTicks, so it must be 0 to 25.
     */
    static int demoId;
    /**
     * One entry per step row of the current demo: the row's last element, or 0 when that element
     * is -1. A value above 0 makes checkStepComplete time the step instead of testing its action.
     */
    private static int[] pauseTimes;

    /**
     * Per demo, the stepTicks value at which update() asks spawnNpc for its one NPC; -1 means
     * never.
     */
    private static int[] npcSpawnTicks;
    /**
     * Per demo, the totalTicks value at which a state-0 NPC is switched to state 12. A value of -1
     * is reached at once, because totalTicks is never negative.
     */
    private static int[] npcLeaveTicks;

    private static byte[] step46Actions;
    private static int[] step45Keys;
    private static byte[] step47Actions;
    private static byte[] step45KeyActions;

    /**
     * Row lists per demo, read by update and checkStepComplete; the row layout is described where
     * the table is built.
     */
    private static int[][][] stepTable;

    /**
     * For each enemy track of the current demo, running totals of the row durations; rebuilt by
     * startDemo.
     */
    private static int[][] cumulativeTimes;

    static {
        // Only 22 of the 47 slots are filled; the gaps stay null.
        short[][] params = new short[47][];
        params[0] = new short[]{0, 0, -1};
        params[1] = new short[]{46, 1, -1};
        params[3] = new short[]{60, 2, 0};
        params[4] = new short[]{80, 3, 1};
        params[6] = new short[]{30, 5, -1};
        params[7] = new short[]{20, 6, 2};
        params[11] = new short[]{30, 8, 3};
        params[13] = new short[]{20, 9, 4};
        params[17] = new short[]{70, 10, -1};
        params[18] = new short[]{20, 11, 5};
        params[20] = new short[]{20, 12, 4};
        params[22] = new short[]{72, 14, 13};
        params[24] = new short[]{20, 15, 8};
        params[25] = new short[]{70, 16, 9};
        params[27] = new short[]{30, 17, -1};
        params[28] = new short[]{75, 18, -1};
        params[32] = new short[]{20, 19, 10};
        params[35] = new short[]{48, 20, -1};
        params[38] = new short[]{20, 21, 11};
        params[42] = new short[]{10, 23, -1};
        params[43] = new short[]{1420, 24, -1};
        params[46] = new short[]{20, 25, -1};
        sceneParams = params;
        roleNames = new String[]{"\u683c\u96f7\u5c14", "\u5e03\u83b1\u59ae", "\u5a01\u5ec9", "\u54c8\u6839",
                "\u7f57\u683c\u59c6", "\u54c8\u6839"};
        // For example, demo 1 holds 15 here, so its NPC is requested on any update whose stepTicks
        // is 15 or more, while demo 0 holds -1 and never gets one.
        npcSpawnTicks = new int[]{-1, 15, 15, -1, -1, -1, -1, -1, 15, -1, 15, 15, -1, -1, -1, -1, -1, -1, -1, 15, 20, 15, -1, 15, 15, 15};
        // Demo 1 holds 50 here: once 50 paused ticks have passed in the whole run, its NPC leaves
        // state 0.
        npcLeaveTicks = new int[]{-1, 50, 50, 20, -1, -1, 20, 20, 70, 20, 50, 50, 20, -1, 20, 20, 20, -1, 20, 50, 70, 70, -1, 50, 60, 60};
        // These four tables hold one value per actor kind 0 to 3. They replace the action types
        // at steps 46/47 and the key and action at step 45 of demo 23.
        step46Actions = new byte[]{18, 18, 18, 17};
        step45Keys = new int[]{512, 512, 512, 256};
        step47Actions = new byte[]{13, 13, 13, 0};
        step45KeyActions = new byte[]{10, 10, 10, 8};

        // Three row shapes. A 10-element action row holds type, direction, flip flag (0 means
        // unflipped), velX, velY, velZ, target posX, an element not read here, target ground row,
        // and pause. A 2-element row {-n, -1} shows event n - 1. A 5-element row {100, key bits,
        // key action, -1, 0} waits for a key. The last element of every row becomes its pause,
        // with -1 read as 0.
        int[][][] steps = new int[26][][];
        steps[0] = new int[][]{
                {1, 1, 0, 4, 0, 0, 472, 0, 230, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {6, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {7, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {8, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {9, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 5},
                {10, 1, 0, 10, 0, 1, 670, 0, 230, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 10},
                {1, 1, 0, 4, 0, 0, 710, 0, 250, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 5},
                {17, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 5},
                {1, 1, 0, 0, 0, 5, 0, 0, 0, 6},
                {17, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {10, 1, 0, 10, 0, -2, 0, 0, 0, 20}};
        // Traced: step 0 has no pause and ends on its last animation frame. Step 1 walks to ground
        // row 220, then right to posX 114. Step 2 idles for 41 updates. Step 3 shows event 0, and
        // step 4 idles 21 updates before the fade closes.
        steps[1] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 220, -1},
                {1, 1, 0, 4, 0, -4, 114, 0, 220, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 40},
                {-1, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 20}};
        steps[2] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 220, -1},
                {1, 1, 0, 4, 0, -4, 100, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 40},
                {-2, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 75}};
        steps[3] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 220, -1},
                {1, 1, 0, 4, 0, -4, 100, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 10},
                {-3, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 75}};
        steps[4] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 220, -1},
                {1, 1, 0, 4, 0, -4, 170, 0, 240, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 10},
                {-4, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 20}};
        steps[5] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 10},
                {-5, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 20}};
        steps[6] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 100, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-6, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[7] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 35},
                {-25, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 26},
                {28, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {29, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 6},
                {1, 1, 0, 4, 0, -4, 150, 0, 240, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-7, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 20}};
        steps[8] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-8, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 40},
                {-9, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[9] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 110, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-10, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[10] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 240, -1},
                {1, 1, 0, 4, 0, -4, 90, 0, 240, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 240, 40},
                {-11, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 240, 20}};
        steps[11] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 240, 40},
                {-12, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 240, 75}};
        steps[12] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 120, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-13, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[13] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 230, -1},
                {1, 1, 0, 4, 0, -4, 140, 0, 230, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 230, 35},
                {-14, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 230, 20}};
        steps[14] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 120, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-15, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[15] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 90, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-16, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[16] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 90, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-17, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[17] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {-18, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 20}};
        steps[18] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 90, 0, 200, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-19, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 20}};
        steps[19] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, -1},
                {1, 1, 0, 4, 0, -4, 120, 0, 240, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 240, 40},
                {-20, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[20] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {-21, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 40},
                {-22, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 40}};
        steps[21] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 40},
                {-23, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 75}};
        steps[22] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 10},
                {1, 1, 0, 4, 0, -4, 140, 0, 260, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 20},
                {-24, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 200, 20}};
        // The only demo with 55 rows, so steps 45 to 47 and the per-kind tables apply here alone.
        // Its key rows freeze enemy scripts until the exact key bits are pressed. Its type 1 and
        // 10 rows that have a pause run for that many ticks instead of walking to a target.
        steps[23] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 1},
                {1, 1, 0, 4, 0, 0, 90, 0, 245, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 30},
                {-26, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 30},
                {100, 1, 4, -1, 0},
                {1, 1, 0, 0, 0, -4, 90, 0, 245, 6},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 10},
                {100, 2, 9, -1, 0},
                {1, 1, 0, 0, 0, 4, 90, 0, 245, 6},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 10},
                {100, 4, 6, -1, 0},
                {1, 0, 0, -4, 0, 0, 90, 0, 245, 6},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 10},
                {100, 8, 7, -1, 0},
                {1, 1, 0, 4, 0, 0, 90, 0, 245, 6},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 20},
                {-27, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 10},
                {100, 8, 7, -1, 0},
                {100, 8, 7, -1, 0},
                {10, 1, 0, 10, 0, 0, 90, 0, 245, 14},
                {-28, -1},
                {100, 16, 2, -1, 0},
                {11, 1, 0, 8, 0, 0, 0, 0, 0, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 10},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 19},
                {-29, -1},
                {100, 64, 3, -1, 0},
                {12, 0, 0, -8, 0, 0, 0, 0, 245, 6},
                {-30, -1},
                {100, 16, 2, -1, 0},
                {13, 0, 0, -6, 0, 0, 0, 0, 245, -1},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 10},
                {10, 1, 0, 10, 0, 0, 90, 0, 245, 6},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 8},
                {-31, -1},
                {100, 16, 2, -1, 0},
                {100, 16, 2, -1, 0},
                {6, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {7, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {8, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {9, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 1},
                {-32, -1},
                // steps 45 to 47 are replaced at run time by the player's actor kind
                {100, step45Keys[0], step45KeyActions[0], -1, 0},
                {step46Actions[0], 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {step47Actions[0], 1, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 9},
                {-38, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 1},
                {10, 1, 0, 10, 0, 0, 90, 0, 245, 30},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 24},
                {-35, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 0, 5}};
        steps[24] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 40},
                {-36, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 40}};
        steps[25] = new int[][]{
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 40},
                {-37, -1},
                {0, 1, 0, 0, 0, 0, 0, 0, 220, 40}};
        stepTable = steps;
        // 46 bytes, one per scene, zeroed at class load.
        stateBytes = new byte[46];
        // data, flags and stateBytes all name one array, so clearing it under any of the three
        // names clears it for the others.
        data = flags = DemoController.stateBytes;
        // 50 values that loadDemoEnemies hands to Stage along with a record size of 10, which
        // gives five records.
        demoActorData = new short[]{3, 4, 1, 1, 500, 0, 175, 70, -1, 500, 4, 1, 1, 1, 862, 0, 279, 70, -1, 680, 5, 1, 1, 1, 882, 0, 287, 70, -1, 680, 4, 1, 1, 1, 932, 0, 210, 70, -1, 700, 5, 1, 1, 1, 952, 0, 218, 70, -1, 700};
        // Four groups of 3, 3, 4 and 3 entries, each entry five shorts; nothing in this class
        // reads them.
        spawnOverrides = new short[][][]{
                {{100, 257, 0, 242, 0}, {100, 283, 0, 199, 0}, {100, 283, 0, 271, 0}},
                {{101, 253, 0, 193, 0}, {101, 297, 0, 225, 0}, {101, 237, 0, 225, 1}},
                {{210, 280, 0, 223, 0}, {210, 270, 0, 240, 0}, {210, 280, 0, 285, 0}, {210, 220, -320, 250, 0}},
                {{401, 237, 0, 281, 0}, {401, 227, 0, 231, 1}, {401, 277, 0, 231, 0}}};
        // Per demo, one track per enemy slot, and each track is a list of 10-element rows: action,
        // direction, flip flag, velX, velY, velZ, three unread elements, and duration in ticks.
        // Only demos 0, 4, 7, 13, 22 and 23 have tracks, and every other slot stays null, which
        // switches off updateEnemies.
        int[][][][] scripts = new int[26][][][];
        // Track 4 here has durations 2, 2, 10 and 2. startDemo turns them into the cumulative
        // times 2, 4, 14 and 16, and updateEnemies moves to row 1 at tick 2, row 2 at tick 4 and
        // row 3 at tick 14.
        scripts[0] = new int[][][]{
                {{1, 0, 0, 0, 0, 4, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 10}},
                {{24, 0, 0, 10, 0, 0, 0, 0, 0, 12}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 2}, {1, 0, 0, 0, 0, -4, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 10}},
                {{24, 0, 0, 10, 0, 0, 0, 0, 0, 12}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 2}, {1, 0, 0, 0, 0, 4, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 10}, {1, 0, 0, -4, 0, 0, 0, 0, 0, 2}}};
        scripts[4] = new int[][][]{
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 10}},
                {{0, 0, 0, 10, 0, 0, 0, 0, 0, 12}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 2}}};
        scripts[7] = new int[][][]{
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 100}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 100}},
                {{0, 1, 0, 0, 0, 0, 0, 0, 0, 50}, {1, 0, 0, -5, 0, 0, 0, 0, 0, 6}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 10}}};
        scripts[13] = new int[][][]{
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 2}, {1, 0, 0, -5, 0, 0, 0, 0, 0, 3}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 20}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 100}},
                {{0, 1, 0, 0, 0, 0, 0, 0, 0, 2}, {1, 0, 0, -5, 0, 0, 0, 0, 0, 3}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 20}},
                {{20, 0, 0, 0, 3, 0, 0, 0, 250, 1}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 10}}};
        scripts[22] = new int[][][]{
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 50}},
                {{0, 1, 0, 0, 0, 0, 0, 0, 0, 20}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 10}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 50}}};
        // Track 0's single row lasts 1000 ticks, but since a track's last row is held forever,
        // that enemy stands still for the whole demo.
        scripts[23] = new int[][][]{
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 1000}},
                {{0, 1, 0, 0, 0, 0, 0, 0, 0, 4}, {8, 1, 0, 0, 0, 0, 0, 0, 0, 1}, {0, 1, 0, 0, 0, 0, 0, 0, 0, 2000}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, {1, 0, 0, -4, 0, 0, 0, 0, 0, 17}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 1}},
                {{0, 0, 0, 0, 0, 0, 0, 0, 0, 1}}};
        enemyScripts = scripts;
        // Six counters, one per enemy slot index that updateEnemies can drive; reset() replaces
        // them with fresh arrays.
        enemyStep = new int[6];
        enemyTicks = new int[6];
        bossSpawned = false;
        fadeHeight = 0;
        fadeState = 0;
    }

    /**
     * Index of the current row in stepTable[demoId]; update clamps it at the last row.
     */
    static int step;

    /**
     * Per enemy slot, the current row of its script track.
     */
    private static int[] enemyStep;
    /**
     * Counts updates within the current step, but only on the pause path of checkStepComplete;
     * demo events and NPC spawning compare against it.
     */
    private static int stepTicks;
    /**
     * Pause ticks summed over the whole run; set to 0 only by startDemo and reset().
     */
    private static int totalTicks;
    /**
     * Per enemy slot, the updates counted while that enemy was in state 0; compared with
     * cumulativeTimes.
     */
    private static int[] enemyTicks;

    /**
     * True when the player started at or below the first row's ground row (posY >= element 8), so
     * phase 1 of a walk row moves with negative velZ.
     */
    private static boolean movingUp;
    /**
     * Gate for spawnNpc: it spawns only while this is 0 or less, and each spawn attempt raises it
     * by one.
     */
    private static int spawnCounter;

    /**
     * Set true by update at a fixed tick of a fixed step when GameCanvas.bossIndex is not -1; only
     * the static initializer sets it to false.
     */
    static boolean bossSpawned;
    /**
     * Exact key bit pattern the current key row waits for; compared with == so any extra held bit
     * fails the match.
     */
    private static int targetKey;
    /**
     * Action number taken from the current key row, or from step45KeyActions at step 45.
     */
    static int keyAction;

    /**
     * True from the moment a key row is applied until the next row of type 0 or more is applied,
     * or reset() runs; while set, enemy scripts do not advance.
     */
    static boolean waitingKey;
    /**
     * Number of extra matching updates a key row requires before it completes; 0 means the first
     * matching update is enough.
     */
    static int keyTimeout;
    /**
     * Counts matching updates while a key row is waiting; set back to 0 when the key row starts
     * and when it completes.
     */
    static int keyCounter;

    /**
     * Walk state for type 1 and 10 rows: 1 moves toward the ground row and 2 moves toward the
     * target posX. Only startDemo sets it back to 1, so once a walk row reaches 2, later walk rows
     * in the same run go straight to the posX check.
     */
    private static int phase;
    /**
     * Height in pixels of each black bar drawn by drawFade, from 0 to 42.
     */
    private static int fadeHeight;
    /**
     * 0 while the bars open and stay, 1 once update has finished the last step and the bars close.
     */
    private static int fadeState;

    static byte[] stateBytes;

    // The saved per-scene bytes under the names the canvas clears them by: data on a new game,
    // flags when a level starts.
    static byte[] data;
    static byte[] flags;

    // Cleared for every scene.
    static boolean enabled;

    // Set when a saved game is continued.
    static boolean stageCleared;

    /**
     * Flat records of 10 shorts each, five records in all.
     */
    private static short[] demoActorData;

    static final short[][][] spawnOverrides;

    /**
     * Indexed as [demo][enemy slot][row][element]; null demos have no enemy scripting.
     */
    private static int[][][][] enemyScripts;

    /**
     * Prepares the current demo; enemy counters, spawnCounter, fadeState and waitingKey are not
     * touched here and must already be cleared by reset() or the static initializer.
     */
    public static void startDemo() {

        try {
            // Demo 0 always starts from stage 0 with actor kind 0. Other demos keep the player's
            // current kind, which indexes those four tables.
            if (GameCanvas.currentDemo==0){
                GameCanvas.levelIndex = 0;
                GameCanvas.player.classId = 0;
                GameCanvas.player.selectedClassId = 0;
            }
            // Every run starts its first walk row in phase 1.
            phase = 1;
            fadeHeight = 0;
            step = 0;
            totalTicks = 0;
            stepTicks = 0;
            demoId = GameCanvas.currentDemo;
            System.out.println("demoId =  " + demoId);
            GameCanvas.player.setAction(0);
            GameCanvas.player.setLevel(0);
            GameCanvas.player.velY = 0;
            // Example: the row {0, ..., 220, 40} yields pause 40, while {-1, -1} and walk rows
            // ending in -1 keep the default 0.
            if (stepTable[demoId] != null) {
                pauseTimes = new int[stepTable[demoId].length];
                for (int i = 0; i < pauseTimes.length; i++) {
                    if (stepTable[demoId][i][stepTable[demoId][i].length - 1] != -1) {
                        pauseTimes[i] = stepTable[demoId][i][stepTable[demoId][i].length - 1];
                    }
                }
            }
            // For demo 0's track 0 the durations 2 and 10 give cumulativeTimes {2, 12}. A demo
            // without scripts keeps the previous array, which is harmless because updateEnemies
            // checks enemyScripts first.
            if (enemyScripts[demoId] != null) {
                cumulativeTimes = new int[enemyScripts[demoId].length][];
                for (int p = 0; p < cumulativeTimes.length; p++) {
                    int total = 0;
                    cumulativeTimes[p] = new int[enemyScripts[demoId][p].length];
                    for (int j = 0; j < cumulativeTimes[p].length; j++) {
                        total += enemyScripts[demoId][p][j][enemyScripts[demoId][p][j].length - 1];
                        cumulativeTimes[p][j] = total;
                    }
                }
            }
            // Only element 8 of row 0 is read here; row 0 itself is never applied as an action,
            // only checked for completion, so the actor begins in action 0 as set above.
            int[] params = stepTable[demoId][step];
            if (demoId == 0) {
                movingUp = false;
            } else {
                // Facing is decided once per demo from the first step's ground-row target (element 8). Demo
                // 0 always starts facing right.
                if (GameCanvas.player.posY >= params[8]) {
                    movingUp = true;
                } else {
                    movingUp = false;
                }
            }
        } catch (Exception e) {
            System.out.println("init demo ex = " + e);
        }
    }

    /**
     * Puts enemy i in play through GameCanvas, using i for both arguments; a failure is printed so
     * the demo keeps running.
     */
    private static void spawnScriptedEnemy(int i) 
    {

        try
        {
            GameCanvas.createEnemy(i, i);
        } catch (Exception ex)
        {
            System.out.println("index=  " + i + "ex=  " + ex);
        }

    }

    /**
     * Runs one frame. First comes the step logic in its own try, so a failure there still lets
     * enemies, hazards, NPCs and the camera update. Then enemy scripts, hazards, NPC spawn and
     * leave, and finally the camera position, clamped to the map.
     */
    public static void update() {

        int debug = 0;
        try {
            debug = 1;
            // While a dialog is shown, nothing advances: no step, enemy, NPC or camera update.
            if (GameCanvas.dialogActive) {
                return;
            }
            debug = 2;
            int m = 0;
            try {
                m = 1;
                // The current row is tested first, and only when it is finished does the next row
                // get applied, all within this same update.
                if (checkStepComplete(stepTable[demoId][step])) {
                    m = 3;
                    // Finishing the last row holds step there and starts the closing fade, which
                    // ends the demo in drawFade.
                    if (step >= pauseTimes.length - 1) {
                        step = pauseTimes.length - 1;
                        fadeState = 1;
                    } else {
                        int rowType = 0;
                        step++;
                        rowType = stepTable[demoId][step][0];
                        // Steps 46 and 47 take their type from the actor kind, while the rest of
                        // the row (direction, velocities) still comes from stepTable.
                        if (step == 46) {
                            rowType = step46Actions[GameCanvas.player.classId];
                        } else if (step == 47) {
                            rowType = step47Actions[GameCanvas.player.classId];
                        }
                        // Types 0 and up set up an action or a key wait; negative types show an
                        // event.
                        if (rowType >= 0) {
                            switch (rowType) {
                                // A key row stops horizontal movement and waits. Its completion is
                                // tested by the case 100 branch in checkStepComplete.
                                case 100:
                                    int[] params = stepTable[demoId][step];
                                    waitingKey = true;
                                    GameCanvas.player.velX = 0;
                                    if (step == 45) {
                                        targetKey = step45Keys[GameCanvas.player.classId];
                                        keyAction = step45KeyActions[GameCanvas.player.classId];
                                    } else {
                                        targetKey = params[1];
                                        keyAction = params[2];
                                    }
                                    // Every key row shown has 0 in element 4 and -1 in element 3,
                                    // so this gives a timeout of 0 for all of them.
                                    keyTimeout = (params[4] == -1) ? 10 : 0;
                                    keyCounter = 0;
                                    stepTicks = 0;
                                    break;
                                // Any other type becomes the player's action, and the row's
                                // direction and velocities are applied according to the type
                                // groups below.
                                default:
                                    waitingKey = false;
                                    GameCanvas.player.setAction(rowType);
                                    int[] row = stepTable[demoId][step];
                                    int direction = row[1];
                                    // Flag element 2: a 0 means unflipped, so the demo 23 rows
                                    // with a 0 there walk unflipped.
                                    boolean unflipped = row[2] == 0;
                                    int velX = row[3];
                                    int velY = row[4];
                                    int velZ = row[5];
                                    switch (rowType) {
                                        case 0:
                                            GameCanvas.player.setDirection(direction, unflipped);
                                            GameCanvas.player.setVelocity(velX, velY, velZ);
                                            break;
                                        case 1:
                                        case 10:
                                        case 13:
                                            GameCanvas.player.setDirection(direction, unflipped);
                                            GameCanvas.player.setVelocity(velX, velY, velZ);
                                            GameCanvas.player.moving = true;
                                            break;
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 11:
                                        case 14:
                                        case 15:
                                        case 16:
                                            GameCanvas.player.setDirection(direction, unflipped);
                                            GameCanvas.player.setVelocity(velX, velY, velZ);
                                            GameCanvas.player.moving = true;
                                            break;
                                        case 9:
                                        case 17:
                                            // For action kinds 0 and 1, types 9 and 17 become a
                                            // vertical jump of height parameter 60 under gravity
                                            // 2. Other kinds simply use the row's velocities.
                                            switch (GameCanvas.player.classId) {
                                                case 0:
                                                case 1:
                                                    GameCanvas.player.setGravity(2);
                                                    GameCanvas.player.setVelocity(0, GameCanvas.player.computeJump(GameCanvas.player.getGravity(), 60), 0);
                                                    GameCanvas.player.moving = false;
                                                    break;
                                                default:
                                                    GameCanvas.player.moving = true;
                                                    GameCanvas.player.setVelocity(velX, velY, velZ);
                                                    break;
                                            }
                                            break;
                                        case 12:
                                            GameCanvas.player.setDirection(direction, unflipped);
                                            GameCanvas.player.setGravity(4);
                                            // The jump keeps the row's horizontal speed; gravity 4
                                            // with height parameter 60 gives the jump velocity.
                                            GameCanvas.player.setVelocity(velX, GameCanvas.player.computeJump(GameCanvas.player.getGravity(), 60), 0);
                                            GameCanvas.player.moving = true;
                                            break;
                                        case 18:
                                            GameCanvas.player.setGravity(2);
                                            GameCanvas.player.setVelocity(0, GameCanvas.player.computeJump(GameCanvas.player.getGravity(), 80), 0);
                                            GameCanvas.player.moving = false;
                                            GameCanvas.player.velY = 0;
                                            break;
                                        case 28:
                                            GameCanvas.player.setDirection(direction, unflipped);
                                            GameCanvas.player.setVelocity(velX, velY, velZ);
                                            GameCanvas.player.moving = true;
                                            break;
                                    }
                                    // Every applied action row starts its own pause count from 0.
                                    stepTicks = 0;
                                    break;
                            }
                        } else {
                            // A negative row type fires scripted event |type| - 1 with its name
                            // from dialogTexts. For example, -26 uses index 25. dialogTexts must be
                            // filled and long enough before any demo with such a row runs.
                            GameCanvas.showMessage(Math.abs(rowType) - 1, dialogTexts[Math.abs(rowType) - 1]);
                        }
                    }
                }
                m = 4;
                // This runs on every update while demo 0 sits at step 11, so the actor kind switch
                // to 3 and the max HP of 60 are applied again each frame, not once.
                if (demoId == 0) {
                    switch (step) {
                        case 11:
                            GameCanvas.player.classId = 3;
                            GameCanvas.player.selectedClassId = 3;
                            for (int i = 0; i < GameCanvas.enemies.length; i++) {
                                if (GameCanvas.enemies[i] != null && GameCanvas.enemies[i].isActive()) {
                                    GameCanvas.enemies[i].setMaxHp(60);
                                }
                            }
                            break;
                    }
                } else {
                    switch (demoId) {
                        // Step 4 of demo 8 idles for 75 ticks, so tick 33 is reached once during
                        // it.
                        case 8:
                            if (step == 4 && GameCanvas.bossIndex != -1 && stepTicks == 33) {
                                bossSpawned = true;
                            }
                            break;
                        case 11:
                            if (step == 2 && GameCanvas.bossIndex != -1 && stepTicks == 20) {
                                bossSpawned = true;
                            }
                            break;
                        // Each spawn tick lies inside its row's pause: step 21 lasts 14 ticks,
                        // step 25 lasts 10, step 33 lasts 10, and step 48 lasts 9.
                        case 23:
                            switch (step) {
                                case 21:
                                    if (stepTicks == 9) {
                                        spawnScriptedEnemy(0);
                                    }
                                    break;
                                case 25:
                                    if (stepTicks == 4) {
                                        spawnScriptedEnemy(1);
                                    }
                                    break;
                                case 33:
                                    if (stepTicks == 6) {
                                        spawnScriptedEnemy(2);
                                    }
                                    break;
                                case 48:
                                    if (stepTicks == 1) {
                                        spawnScriptedEnemy(3);
                                    }
                                    break;
                            }
                            break;
                        default:
                            // All other demos set the flag at tick 20 of step 4. Demos whose step
                            // 4 idles for 20 ticks still reach it, since a step runs up to
                            // stepTicks 20 before ending at 21.
                            switch (step) {
                                case 4:
                                    if (GameCanvas.bossIndex != -1 && stepTicks == 20) {
                                        bossSpawned = true;
                                    }
                                    break;
                            }
                            break;
                    }
                }
                m = 5;
                // Advances the player animation once a frame, after any new action has been set.
                GameCanvas.player.tickFrame();
            } catch (Exception e) {
                System.out.println("updateRole error = " + e + " debug = " + m);
            }
            debug = 3;
            // Skipped entirely while a key row is waiting.
            updateEnemies();
            debug = 4;
            GameCanvas.spawnHazards();
            debug = 5;
            // npcSpawnTicks of -1 turns the NPC drop-in off for that demo. Otherwise it comes once
            // stepTicks reaches the value.
            if (npcSpawnTicks[demoId] != -1) {
                if (stepTicks >= npcSpawnTicks[demoId]) {
                    spawnNpc();
                }
            }
            debug = 6;
            updateNpcs();
            // A grounded, active player gives mode 0, where the camera follows using the player's
            // velX. Any other state gives mode 2, which pins cameraX at 400 before clamping.
            int scrollDelta = 0;
            int cameraMode = 0;
            if (GameCanvas.player.isActive() && GameCanvas.player.isOnGround()) {
                cameraMode = 0;
                scrollDelta = GameCanvas.player.velX;
            } else {
                cameraMode = 2;
            }
            int newX = GameCanvas.cameraX;
            GameCanvas.scrollStep = 0;
            GameCanvas.scrollMinX = 0;
            GameCanvas.scrollMaxX = TileMap.getMapWidth();
            switch (cameraMode) {
                case 0:
                    // Walking: with a screen 240 wide, facing direction 0 scrolls by velX while
                    // the player is less than 120 pixels from the camera's left edge. The other
                    // direction does the same against the right edge.
                    if (!GameCanvas.player.isRunning()) {
                        if (GameCanvas.player.direction == 0) {
                            if (GameCanvas.player.posX - GameCanvas.cameraX < (GameCanvas.screenWidth >> 1)) {
                                GameCanvas.scrollStep = scrollDelta;
                                newX += scrollDelta;
                            }
                        } else if (GameCanvas.cameraX + GameCanvas.screenWidth - GameCanvas.player.posX < (GameCanvas.screenWidth >> 1)) {
                            GameCanvas.scrollStep = scrollDelta;
                            newX += scrollDelta;
                        }
                    } else {
                        // Running uses 5/8 of the screen instead. With width 240, that is (240 >>
                        // 3) * 5 = 150, and the camera moves 4 pixels a frame.
                        if (GameCanvas.player.direction == 0) {
                            if (GameCanvas.player.posX - GameCanvas.cameraX < (GameCanvas.screenWidth >> 3) * 5) {
                                GameCanvas.scrollStep = -4;
                                newX += -4;
                            }
                        } else if (GameCanvas.cameraX + GameCanvas.screenWidth - GameCanvas.player.posX < (GameCanvas.screenWidth >> 3) * 5) {
                            GameCanvas.scrollStep = 4;
                            newX += 4;
                        }
                        // scrollStep reports 0 while running, even though newX moved by 4.
                        GameCanvas.scrollStep = 0;
                    }
                    if (!GameCanvas.player.isOnGround()) {
                        if (GameCanvas.player.posX < GameCanvas.cameraX) {
                            newX += -20;
                            GameCanvas.scrollStep = -20;
                        } else {
                            newX += 20;
                            GameCanvas.scrollStep = 20;
                        }
                    }
                    break;
                case 1:
                    newX += scrollDelta;
                    GameCanvas.scrollStep = scrollDelta;
                    break;
                case 2:
                    newX = 400;
                    break;
            }
            // The camera is clamped to 0 .. mapWidth - screenWidth. For example, with a map 1000
            // wide and a screen 240 wide, any newX of 760 or more becomes 760, and scrollStep is
            // reported as 0.
            if (newX <= GameCanvas.scrollMinX) {
                newX = GameCanvas.scrollMinX;
                GameCanvas.scrollStep = 0;
            } else if (newX >= GameCanvas.scrollMaxX - GameCanvas.screenWidth) {
                newX = GameCanvas.scrollMaxX - GameCanvas.screenWidth;
                GameCanvas.scrollStep = 0;
            }

            GameCanvas.cameraX = newX;
            // Second guard against a map narrower than the screen, where the upper bound above
            // turns negative.
            if (GameCanvas.cameraX < 0) {
                GameCanvas.cameraX = 0;
                GameCanvas.scrollStep = 0;
                return;
            } else if (GameCanvas.cameraX + GameCanvas.screenWidth > TileMap.getMapWidth()) {
                GameCanvas.cameraX = TileMap.getMapWidth() - GameCanvas.screenWidth;
                GameCanvas.scrollStep = 0;
            }
        } catch (Exception ex) {
            System.out.println("update demo ex  " + ex + " debug  =" + debug);
        }
    }

    /**
     * Spawns the demo's single NPC. With spawnCounter at 0 the loop runs once and leaves it at 1,
     * so later calls do nothing until reset(). If no NPC slot is free, the attempt is still used
     * up.
     */
    private static void spawnNpc() {
        int idx;
        int initX;
        int groundRow;
        int initialState;
        if (spawnCounter <= 0) {
            do {
                if ((idx = GameCanvas.findFreeSlot(GameCanvas.npcs)) != -1) {
                    initX = GameCanvas.player.posX + 60;
                    groundRow = GameCanvas.player.posY;
                    initialState = 20;
                    // The NPC is placed 60 pixels ahead of the player on the player's ground row,
                    // at height -160, and starts in state 20.
                    GameCanvas.npcs[idx].reset(idx, 4, 0, initX, -160, groundRow, initialState);
                }
            } while (++spawnCounter <= 0);
        }
    }

    /**
     * Draws the letterbox bars every frame and moves them one stage. In state 0 they open to 42
     * pixels. In state 1 they close, and at 0 the demo ends and everything is reset.
     */
    public static void drawFade(Graphics g) {

        g.setColor(0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        // The top bar covers rows 0 .. fadeHeight - 1, and the bottom bar covers the last
        // fadeHeight rows.
        g.fillRect(0, 0, GameCanvas.screenWidth, fadeHeight);
        g.fillRect(0, GameCanvas.screenHeight - fadeHeight, GameCanvas.screenWidth, fadeHeight);
        // A 1-pixel line in 0xFF0000 marks the inner edge of each bar; at height 0 these lines sit
        // at the screen's top and bottom rows.
        g.setColor(16711680);
        g.fillRect(0, GameCanvas.screenHeight - fadeHeight, GameCanvas.screenWidth, 1);
        g.fillRect(0, fadeHeight, GameCanvas.screenWidth, 1);
        if (fadeState == 1) {
            // When closing, the bars shrink 10 pixels a frame. From 42 this runs 32, 22, 12, 2, -8
            // and is then clamped to 0. Leaving the game only happens while demoMode is still set,
            // so it runs once.
            if (fadeHeight <= 0) {
                fadeHeight = 0;
                if (GameCanvas.demoMode) {

                    GameCanvas.demoMode = false;
                    GameCanvas.player.setLevel(0);
                    GameCanvas.setState(0);
                    reset();
                }
                return;
            } else {
                fadeHeight -= 10;
                return;
            }
        } else if (fadeState == 0) {
            // Opening grows 6 pixels a frame: 0, 6, ..., 42, which takes seven frames, after which
            // the height stays at 42.
            if (fadeHeight >= 42) {
                fadeHeight = 42;
                if (demoId == 23 && !GameCanvas.isPaused) {
                    String skipText = "跳过";
                    // The skip text is drawn so its right end sits 2 pixels in from the screen
                    // edge, with room for two glyphs of the sample glyph's width, and 2 pixels
                    // above the bottom.
                    GameCanvas.drawBlinkText(g, skipText, 0xffffff, GameCanvas.screenWidth - 2 * GameCanvas.font.stringWidth("刘") - 2, GameCanvas.screenHeight - GameCanvas.font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                fadeHeight += 6;
            }
        }
    }

    /**
     * Drives each active enemy in slot i along track i of the current demo. The row is reapplied
     * every update while the enemy is in state 0, and the tick count advances only then.
     * updateScripted runs for every active enemy in any state.
     */
    private static void updateEnemies() {
        int m = 0;
        try {

            if (enemyScripts[demoId] != null) {
                // Enemy scripts pause while the player waits on a key row.
                if (waitingKey) {
                    return;
                }

                for (int i = 0; i < GameCanvas.enemies.length; i++) {
                    if (GameCanvas.enemies[i] != null) {
                        m = 1;
                        if (GameCanvas.enemies[i].isActive()) {
                            m = 2;
                            if (GameCanvas.enemies[i].stateIndex == 0) {
                                m = 4;
                                // The track must have an entry for every slot index that holds an
                                // active enemy, or the lookup throws and the loop stops for this
                                // frame.
                                GameCanvas.enemies[i].setAction(enemyScripts[demoId][i][enemyStep[i]][0]);
                                m = 5;
                                int[] p = enemyScripts[demoId][i][enemyStep[i]];
                                int action = p[0];
                                int direction = p[1];
                                boolean unflipped = p[2] == 0;
                                int velX = p[3];
                                int velY = p[4];
                                int velZ = p[5];
                                // Action 0 always stops the enemy. Actions 1 and 10 use the row's
                                // velocities, and 20 turns off moving and sets gravity 2 before
                                // applying them.
                                switch (action) {
                                    case 0:
                                        GameCanvas.enemies[i].setDirection(direction, unflipped);
                                        GameCanvas.enemies[i].setVelocity(0, 0, 0);
                                        break;
                                    case 1:
                                        GameCanvas.enemies[i].setDirection(direction, unflipped);
                                        GameCanvas.enemies[i].setVelocity(velX, velY, velZ);
                                        break;
                                    case 10:
                                        GameCanvas.enemies[i].setDirection(direction, unflipped);
                                        GameCanvas.enemies[i].setVelocity(velX, velY, velZ);
                                        break;
                                    case 20:
                                        GameCanvas.enemies[i].setDirection(direction, unflipped);
                                        GameCanvas.enemies[i].moving = false;
                                        GameCanvas.enemies[i].setGravity(2);
                                        GameCanvas.enemies[i].setVelocity(velX, velY, velZ);
                                        break;
                                }
                                m = 6;
                                enemyTicks[i]++;
                                m = 7;
                                // With cumulative times {2, 12}: the tick count reaches 2 on the
                                // second counted update and the enemy moves to row 1, which it
                                // then holds.
                                if (enemyTicks[i] >= cumulativeTimes[i][enemyStep[i]]) {
                                    m = 8;
                                    enemyStep[i]++;
                                    m = 9;
                                    // The last row is never left, and the tick count keeps rising
                                    // past its total.
                                    if (enemyStep[i] >= cumulativeTimes[i].length - 1) {
                                        m = 10;
                                        enemyStep[i] = cumulativeTimes[i].length - 1;
                                    }
                                }
                            }
                            m = 11;
                            GameCanvas.enemies[i].updateScripted();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(" updateEnemy demo " + ex + " debug = " + m);
        }
    }

    /**
     * Every slot of GameCanvas.npcs must hold an object, since each one's isActive is called
     * without a null check.
     */
    private static void updateNpcs() {

        for(int i = 0; i < GameCanvas.npcs.length; ++i) {
            if (GameCanvas.npcs[i].isActive()) {
                // A live spike in state 0 switches to action 12 once totalTicks reaches the demo's
                // npcLeaveTicks entry.
                if (GameCanvas.npcs[i].state == 0 && totalTicks >= npcLeaveTicks[demoId]) {
                    GameCanvas.npcs[i].setState(12);
                }
                // Active NPCs update every frame whether or not their state was just changed.
                GameCanvas.npcs[i].update();
            }
        }
    }

    /**
     * Clears all per-run progress so the next demo starts at step 0 with fresh enemy counters and
     * one NPC spawn available. Demo 0 also restores actor kind 0.
     */
    public static void reset() {
        GameCanvas.isPaused = false;
        step = 0;
        enemyStep = new int[6];
        stepTicks = 0;
        totalTicks = 0;
        stepTicks = 0;
        enemyTicks = new int[6];
        fadeHeight = 0;
        fadeState = 0;
        // Allows the next run's single NPC spawn.
        spawnCounter = 0;
        waitingKey = false;
        if (demoId == 0) {
            GameCanvas.player.selectedClassId = 0;
            GameCanvas.player.classId = 0;
        }
    }

    /**
     * Reports whether the row p for the current step is finished. On the way it drives walk rows,
     * counts pause ticks and consumes a matching key press. Any exception counts as not finished.
     */
    private static boolean checkStepComplete(int[] p) 
    {
        int m = 0;
        try
        {
            int actionType = 0;
            int direction = 0;
            int rowVelX = 0;
            int rowVelY = 0;
            int rowVelZ = 0;
            int targetX = 0;
            int targetRow = 0;
            boolean unflipped = false;
            m = 2;
            actionType = p[0];
            // Steps 46 and 47 exist only in demo 23, because no other demo has that many rows.
            // Their type comes from the actor-kind tables, so the check must use the same type
            // that update applied. classId must be 0 to 3, the length of those tables.
            if (step == 46) {
                actionType = step46Actions[GameCanvas.player.classId];
            } else if (step == 47) {
                actionType = step47Actions[GameCanvas.player.classId];
            }
            // Only action rows 0 to 99 are 10 elements long; event and key rows are shorter and
            // must not be read past their length.
            if (actionType >= 0 && actionType < 100) {

                direction = p[1];
                unflipped = p[2] == 0;
                rowVelX = p[3];
                rowVelY = p[4];
                rowVelZ = p[5];
                targetX = p[6];
                targetRow = p[8];
            }
            m = 3;
            // Any row with a pause is timed, whatever its type. With pause 40, stepTicks climbs to
            // 41 before the step ends, so the step lasts 41 updates, and the counter is set back
            // to 0 for the next step.
            if (pauseTimes[step] > 0) 
            {
                stepTicks++;
                totalTicks++;
                if (stepTicks > pauseTimes[step]) {
                    stepTicks = 0;
                    return true;
                }
                return false;
            }
            m = 4;
            // Rows without a pause end by their own condition: walk rows on reaching the target,
            // jump-type rows on landing, key rows on a key press, and all others on the last
            // animation frame.
            switch (actionType) {
                case 1:
                case 10:
                    int velZ = rowVelZ;
                    int velX = rowVelX;
                    boolean reached = false;
                    // Phase 1 moves toward the ground row in element 8 and switches to phase 2 once
                    // it is reached or passed in the facing direction. Phase 2 moves until posX
                    // reaches element 6, and the step completes only then. phase is set to 1 in
                    // startDemo.
                    switch (phase) {
                        case 1:
                            // Example: with movingUp true and a ground row of 220, the actor moves
                            // with velZ -4 and velX 0 until posY is 220 or less. When moving down,
                            // only direction 1 makes it move with positive velZ.
                            if (movingUp) {
                                velZ = -Math.abs(velZ);
                                velX = 0;
                                if (GameCanvas.player.posY <= targetRow) {
                                    phase = 2;

                                }
                            } else {
                                if (direction == 1) {
                                    velZ = Math.abs(velZ);
                                    velX = 0;
                                    if (GameCanvas.player.posY >= targetRow) {
                                        phase = 2;

                                    }
                                }
                            }
                            GameCanvas.player.setDirection(direction, unflipped);
                            GameCanvas.player.setVelocity(velX, rowVelY, velZ);
                            reached = false;
                            break;
                        case 2:
                            // Phase 2 only walks toward larger posX. An actor already at or past
                            // the target finishes at once.
                            if (GameCanvas.player.posX >= targetX) {
                                reached = true;
                                break;
                            }
                            if (GameCanvas.player.posX < targetX) {
                                velX = Math.abs(velX);
                                velZ = 0;
                            }
                            GameCanvas.player.setDirection(direction, unflipped);
                            GameCanvas.player.setVelocity(velX, rowVelY, velZ);
                            reached = false;
                            break;
                    }
                    if (reached) {
                        return true;
                    }
                    return false;
                case 9:
                case 13:
                case 18:
                    // Types 9, 13 and 18 end once the animation sits on its last frame and the
                    // actor is no longer rising (velY >= 0).
                    if (GameCanvas.player.frameIndex >= GameCanvas.player.currentFrames.length - 1 && GameCanvas.player.velY >= 0) {
                        return true;
                    }
                    return false;
                case 100:
                    // Because && stops early, keyCounter rises only on updates where the exact key
                    // bits match. With a timeout of 0, the first match ends the step; with a
                    // timeout of 10, it takes 11 matching updates.
                    if (waitingKey && GameCanvas.keyPressedBits == targetKey && keyCounter++ >= keyTimeout) {
                        keyCounter = 0;
                        // Clearing the pressed bits keeps the same press from also finishing the
                        // next key row.
                        GameCanvas.keyPressedBits = 0;
                        return true;
                    }
                    return false;
                default:
                    // Event rows are finished on the update after they are shown, so the step
                    // moves on while the message stays up and update waits for it.
                    if (actionType < 0) {
                        return true;
                    }

                    if (pauseTimes[step] == 0) {

                        // With no pause, a plain action ends when its animation reaches its last
                        // frame.
                        if (GameCanvas.player.frameIndex >= GameCanvas.player.currentFrames.length - 1) {

                            return true;
                        }
                        return false;
                    } else {
                        stepTicks++;
                        totalTicks++;
                        if (stepTicks > pauseTimes[step]) {
                            stepTicks = 0;
                        } else {
                            return false;
                        }
                        return true;
                    }
            }
        } catch (Exception ex) {
            System.out.println("update role ex=  " + ex + " debug = " + m);
            return false;
        }
    }

    /**
     * Sets the record size before handing over the array, so Stage reads demoActorData's 50 values
     * as five records of 10.
     */
    public static void loadDemoEnemies() {
        Stage.actorRecordSize = 10;
        // Stage gets this array itself, so writes through either reference are seen by both.
        Stage.actorData = demoActorData;
    }

    
}
