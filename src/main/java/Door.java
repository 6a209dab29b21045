/*
 * Holds the doors and exits of each stage as rows in a static table, and turns one row at a time
 * into a pooled Door. configure copies a row into the position, size, type and lock fields and
 * marks the door active. After that, update and draw run each tick and pass frameIndex and state
 * between them. For animated types, update ends the door once the camera's right edge, plus one
 * scroll step, reaches triggerDistance, and draw keeps frameIndex inside the frame run and
 * restarts it. For type-0 doors, draw places an entry tip, and isTriggered reports when the
 * player's body box overlaps a type-0 door or a type-3 exit strip.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Door uses id, posX, posY, width, height, type, state and frameIndex from GameObject. A state of
 * -1 means inactive, as isActive reports, and 0 means running. frameIndex counts update ticks
 * within the current frame run, and draw clamps it.
 */
public final class Door
extends GameObject {
    /**
     * The frame run that selectFrame picks for types 1, 4, 5, 6 and 7. Its length caps frameIndex
     * in draw. Every run built in this class has three entries, so a clamped frameIndex is at most
     * 2. For other types this field keeps whatever an earlier configure of this pooled object
     * left, and draw never reads it for them.
     */
    private byte[] frameData;
    /**
     * Cleared by configure and reset and otherwise changed only through setOpen; within this class
     * only getOpen reads it.
     */
    private boolean open;
    /**
     * Top y of the door (spec[1]). posY holds its base y (spec[2]), the row it is sorted by.
     */
    private int topY;
    /**
     * Holds spec[4]. For types 1, 4, 5, 6 and 7, update compares it with cameraX + screenWidth +
     * |scrollStep|, and reaching it deactivates the door. Type-0 and type-3 rows also store a
     * value here, but no method in this class reads it for those types.
     */
    int triggerDistance;
    /**
     * Holds spec[7] narrowed to a byte. Every row in layouts holds 0 or 1 here, so the narrowing
     * never changes a value.
     */
    byte targetEntry;
    /**
     * Only a type-0 door can be locked. While its GameCanvas.doorLocks entry is non-zero, both its
     * tip and isTriggered are held back.
     */
    boolean locked;
    /**
     * Indexed first by stage, then by door within that stage, and each row is a spec for
     * configure. The rows are the same arrays each time, so writing into one changes what later
     * configure calls read.
     */
    static final int[][][] layouts;
    /**
     * Indexed by type, then by state: frameTable[type][state] is a frame run. Only types 1, 4, 5,
     * 6, 7 and 11 have an entry, and each holds one run of three zero bytes; every other type
     * index is null.
     */
    private static byte[][][] frameTable;
    /**
     * Only update sets this to true, for animated types, and nothing in this class clears it. Once
     * set, it lets draw restart a finished run, and that restart also makes an inactive door
     * active again.
     */
    private boolean pending;

    static {
        int[] extents = new int[17];
        extents[1] = 1259;
        extents[2] = 240;
        extents[3] = 1584;
        extents[4] = 480;
        extents[5] = 320;
        extents[6] = 1000;
        extents[7] = 1026;
        extents[8] = 1000;
        extents[9] = 1093;
        extents[10] = 320;
        extents[11] = 1440;
        extents[12] = 1000;
        extents[13] = 826;
        extents[14] = 949;
        extents[15] = 1280;
        extents[16] = 320;
        // Per-stage door specs: x, y, base y, type, trigger distance, width, height, targetEntry[, lock flag]
        int[][][] layoutTable = new int[47][][];
        // Stage 0 holds two type-1 doors at x 80 and x 272, each 40 by 76 with top y 104 and base
        // y 182, and a type-3 exit at x 892.
        int[][] stage0 = new int[3][];
        int[] stage0Door0 = new int[8];
        stage0Door0[0] = 80;
        stage0Door0[1] = 104;
        stage0Door0[2] = 182;
        stage0Door0[3] = 1;
        // With a trigger distance of 100000, the door stays active until cameraX + screenWidth +
        // |scrollStep| reaches 100000.
        stage0Door0[4] = 100000;
        stage0Door0[5] = 40;
        stage0Door0[6] = 76;
        stage0[0] = stage0Door0;
        int[] stage0Door1 = new int[8];
        stage0Door1[0] = 272;
        stage0Door1[1] = 104;
        stage0Door1[2] = 182;
        stage0Door1[3] = 1;
        stage0Door1[4] = 100000;
        stage0Door1[5] = 40;
        stage0Door1[6] = 76;
        stage0[1] = stage0Door1;
        // A type-3 row leaves spec[1] and spec[2] at 0 and uses width 1 with a screen-high height,
        // which makes a one-pixel vertical strip for isTriggered. This one covers x 892 to 893 and
        // y 0 to screenHeight.
        int[] stage0Door2 = new int[8];
        stage0Door2[0] = 892;
        stage0Door2[3] = 3;
        stage0Door2[4] = 1;
        stage0Door2[5] = 1;
        // GameCanvas.screenHeight is copied into these rows once, when Door's static initializer runs. A
        // later change to screenHeight does not reach rows already built.
        stage0Door2[6] = GameCanvas.screenHeight;
        stage0[2] = stage0Door2;
        layoutTable[0] = stage0;
        int[][] stage1 = new int[4][];
        int[] stage1Door0 = new int[8];
        stage1Door0[0] = 80;
        stage1Door0[1] = 104;
        stage1Door0[2] = 182;
        stage1Door0[3] = 1;
        stage1Door0[4] = 100000;
        stage1Door0[5] = 40;
        stage1Door0[6] = 76;
        stage1[0] = stage1Door0;
        int[] stage1Door1 = new int[8];
        stage1Door1[0] = 272;
        stage1Door1[1] = 104;
        stage1Door1[2] = 182;
        stage1Door1[3] = 1;
        // Worked example for update: with cameraX 40, a screen width of 240 and scrollStep -6, the
        // sum is 286. That is below 318, so the door restarts its run and stays active. At cameraX
        // 80 the sum is 326, and reset makes the door inactive.
        stage1Door1[4] = 318;
        stage1Door1[5] = 40;
        stage1Door1[6] = 76;
        stage1[1] = stage1Door1;
        int[] stage1Door2 = new int[8];
        stage1Door2[0] = 1133;
        stage1Door2[1] = 105;
        stage1Door2[2] = 182;
        stage1Door2[3] = 1;
        stage1Door2[4] = 1258;
        stage1Door2[5] = 40;
        stage1Door2[6] = 76;
        stage1[2] = stage1Door2;
        int[] stage1Door3 = new int[8];
        stage1Door3[0] = 1258;
        stage1Door3[3] = 3;
        stage1Door3[4] = 2;
        stage1Door3[5] = 1;
        stage1Door3[6] = GameCanvas.screenHeight;
        stage1[3] = stage1Door3;
        layoutTable[1] = stage1;
        int[][] stage2 = new int[1][];
        int[] stage2Door0 = new int[8];
        stage2Door0[0] = 239;
        // With top y -332 and height screenHeight, isTriggered tests y from -332 to -332 +
        // screenHeight for this strip, so it reaches above the row 0 used by most other exits.
        stage2Door0[1] = -332;
        stage2Door0[3] = 3;
        stage2Door0[4] = 3;
        stage2Door0[5] = 1;
        stage2Door0[6] = GameCanvas.screenHeight;
        stage2[0] = stage2Door0;
        layoutTable[2] = stage2;
        int[][] stage3 = new int[2][];
        // A nine-entry row that leaves spec[3] at 0 is a type-0 door. spec[8] of -1 leaves it
        // unlocked. In this table every type-0 row has nine entries and every other row has eight,
        // which fits configure reading spec[8] only for type 0.
        int[] stage3Door0 = new int[9];
        stage3Door0[0] = 532;
        stage3Door0[1] = 69;
        stage3Door0[2] = 186;
        stage3Door0[4] = 4;
        stage3Door0[5] = 48;
        stage3Door0[6] = 110;
        stage3Door0[8] = -1;
        stage3[0] = stage3Door0;
        int[] stage3Door1 = new int[8];
        stage3Door1[0] = 1583;
        stage3Door1[3] = 3;
        stage3Door1[4] = 5;
        stage3Door1[5] = 1;
        stage3Door1[6] = GameCanvas.screenHeight;
        stage3[1] = stage3Door1;
        layoutTable[3] = stage3;
        int[][] stage4 = new int[1][];
        int[] stage4Door0 = new int[8];
        stage4Door0[0] = 479;
        stage4Door0[3] = 3;
        stage4Door0[4] = 3;
        stage4Door0[5] = 1;
        stage4Door0[6] = GameCanvas.screenHeight;
        // Index 7 becomes targetEntry. Rows that leave it unset get 0.
        stage4Door0[7] = 1;
        stage4[0] = stage4Door0;
        layoutTable[4] = stage4;
        int[][] stage5 = new int[1][];
        int[] stage5Door0 = new int[8];
        stage5Door0[0] = 319;
        stage5Door0[3] = 3;
        stage5Door0[4] = 6;
        stage5Door0[5] = 1;
        stage5Door0[6] = GameCanvas.screenHeight;
        stage5[0] = stage5Door0;
        layoutTable[5] = stage5;
        int[][] stage6 = new int[1][];
        int[] stage6Door0 = new int[8];
        stage6Door0[0] = 999;
        stage6Door0[3] = 3;
        stage6Door0[4] = 7;
        stage6Door0[5] = 1;
        stage6Door0[6] = GameCanvas.screenHeight;
        stage6[0] = stage6Door0;
        layoutTable[6] = stage6;
        int[][] stage7 = new int[1][];
        int[] stage7Door0 = new int[8];
        stage7Door0[0] = 1025;
        stage7Door0[3] = 3;
        stage7Door0[4] = 8;
        stage7Door0[5] = 1;
        stage7Door0[6] = GameCanvas.screenHeight;
        stage7[0] = stage7Door0;
        layoutTable[7] = stage7;
        int[][] stage8 = new int[1][];
        int[] stage8Door0 = new int[8];
        stage8Door0[0] = 1299;
        stage8Door0[3] = 3;
        stage8Door0[4] = 9;
        stage8Door0[5] = 1;
        stage8Door0[6] = GameCanvas.screenHeight;
        stage8[0] = stage8Door0;
        layoutTable[8] = stage8;
        int[][] stage9 = new int[1][];
        int[] stage9Door0 = new int[8];
        stage9Door0[0] = 1092;
        stage9Door0[3] = 3;
        stage9Door0[4] = 10;
        stage9Door0[5] = 1;
        stage9Door0[6] = GameCanvas.screenHeight;
        stage9[0] = stage9Door0;
        layoutTable[9] = stage9;
        int[][] stage10 = new int[1][];
        int[] stage10Door0 = new int[8];
        stage10Door0[0] = 319;
        stage10Door0[3] = 3;
        stage10Door0[4] = 11;
        stage10Door0[5] = 1;
        stage10Door0[6] = GameCanvas.screenHeight;
        stage10[0] = stage10Door0;
        layoutTable[10] = stage10;
        int[][] stage11 = new int[2][];
        int[] stage11Door0 = new int[8];
        stage11Door0[0] = 1439;
        stage11Door0[3] = 3;
        stage11Door0[4] = 12;
        stage11Door0[5] = 1;
        stage11Door0[6] = GameCanvas.screenHeight;
        stage11[0] = stage11Door0;
        // The type-5 door at x 1185 with trigger distance 1288 stays active only while cameraX +
        // screenWidth + |scrollStep| is below 1288.
        int[] stage11Door1 = new int[8];
        stage11Door1[0] = 1185;
        stage11Door1[1] = 65;
        stage11Door1[2] = 176;
        stage11Door1[3] = 5;
        stage11Door1[4] = 1288;
        stage11Door1[5] = 64;
        stage11Door1[6] = 112;
        stage11[1] = stage11Door1;
        layoutTable[11] = stage11;
        int[][] stage12 = new int[2][];
        int[] stage12Door0 = new int[8];
        stage12Door0[0] = 830;
        stage12Door0[3] = 3;
        stage12Door0[4] = 13;
        stage12Door0[5] = 1;
        stage12Door0[6] = GameCanvas.screenHeight;
        stage12[0] = stage12Door0;
        int[] stage12Door1 = new int[8];
        stage12Door1[0] = 574;
        stage12Door1[1] = 65;
        stage12Door1[2] = 181;
        stage12Door1[3] = 5;
        stage12Door1[4] = 618;
        stage12Door1[5] = 64;
        stage12Door1[6] = 112;
        stage12[1] = stage12Door1;
        layoutTable[12] = stage12;
        int[][] stage13 = new int[2][];
        int[] stage13Door0 = new int[8];
        stage13Door0[0] = 825;
        stage13Door0[3] = 3;
        stage13Door0[4] = 14;
        stage13Door0[5] = 1;
        stage13Door0[6] = GameCanvas.screenHeight;
        stage13[0] = stage13Door0;
        int[] stage13Door1 = new int[9];
        stage13Door1[0] = 648;
        stage13Door1[1] = 242;
        stage13Door1[2] = 290;
        stage13Door1[4] = 15;
        stage13Door1[5] = 127;
        stage13Door1[6] = 48;
        // This unlocked type-0 door carries targetEntry 1 and a wide, low box of 127 by 48. Its
        // tip lands at (648 + 127 / 2, 290 - 48 / 2), which is (711, 266) after integer division.
        stage13Door1[7] = 1;
        stage13Door1[8] = -1;
        stage13[1] = stage13Door1;
        layoutTable[13] = stage13;
        int[][] stage14 = new int[3][];
        int[] stage14Door0 = new int[8];
        stage14Door0[0] = 948;
        stage14Door0[3] = 3;
        stage14Door0[4] = 16;
        stage14Door0[5] = 1;
        stage14Door0[6] = GameCanvas.screenHeight;
        stage14[0] = stage14Door0;
        // Type-6 doors take the same update path as the other animated types, but the frame block
        // in draw leaves type 6 out. Their frameIndex is therefore never clamped or restarted
        // there.
        int[] stage14Door1 = new int[8];
        stage14Door1[0] = 410;
        stage14Door1[1] = 109;
        stage14Door1[2] = 178;
        stage14Door1[3] = 6;
        stage14Door1[4] = 128;
        stage14Door1[5] = 44;
        stage14Door1[6] = 107;
        stage14[1] = stage14Door1;
        int[] stage14Door2 = new int[8];
        stage14Door2[0] = 654;
        stage14Door2[1] = 109;
        stage14Door2[2] = 178;
        stage14Door2[3] = 6;
        stage14Door2[4] = 128;
        stage14Door2[5] = 44;
        stage14Door2[6] = 107;
        stage14[2] = stage14Door2;
        layoutTable[14] = stage14;
        int[][] stage15 = new int[1][];
        int[] stage15Door0 = new int[9];
        stage15Door0[0] = 1067;
        stage15Door0[1] = 120;
        stage15Door0[2] = 180;
        stage15Door0[4] = 16;
        stage15Door0[5] = 64;
        stage15Door0[6] = 60;
        stage15Door0[8] = -1;
        stage15[0] = stage15Door0;
        layoutTable[15] = stage15;
        int[][] stage16 = new int[1][];
        int[] stage16Door0 = new int[8];
        stage16Door0[0] = 319;
        stage16Door0[3] = 3;
        stage16Door0[4] = 17;
        stage16Door0[5] = 1;
        stage16Door0[6] = GameCanvas.screenHeight;
        stage16[0] = stage16Door0;
        layoutTable[16] = stage16;
        int[][] stage17 = new int[4][];
        int[] stage17Door0 = new int[8];
        stage17Door0[0] = 1415;
        stage17Door0[3] = 3;
        stage17Door0[4] = 18;
        stage17Door0[5] = 1;
        stage17Door0[6] = GameCanvas.screenHeight;
        stage17[0] = stage17Door0;
        int[] stage17Door1 = new int[9];
        stage17Door1[0] = 1271;
        // Top y stays 0 while base y is 296. isTriggered therefore tests y from 0 to 79, while
        // draw puts the tip at (1271 + 67, 296 - 39), which is (1338, 257).
        stage17Door1[2] = 296;
        stage17Door1[4] = 19;
        stage17Door1[5] = 135;
        stage17Door1[6] = 79;
        stage17Door1[8] = -1;
        stage17[1] = stage17Door1;
        int[] stage17Door2 = new int[8];
        stage17Door2[0] = 1299;
        stage17Door2[1] = 64;
        stage17Door2[2] = 176;
        stage17Door2[3] = 7;
        stage17Door2[4] = 1380;
        stage17Door2[5] = 65;
        stage17Door2[6] = 112;
        stage17[2] = stage17Door2;
        int[] stage17Door3 = new int[8];
        stage17Door3[0] = 521;
        stage17Door3[1] = 64;
        stage17Door3[2] = 176;
        stage17Door3[3] = 7;
        // A trigger distance of 10000 keeps this door active until the camera sum in update
        // reaches 10000.
        stage17Door3[4] = 10000;
        stage17Door3[5] = 69;
        stage17Door3[6] = 114;
        stage17[3] = stage17Door3;
        layoutTable[17] = stage17;
        int[][] stage18 = new int[5][];
        int[] stage18Door0 = new int[9];
        stage18Door0[0] = 1479;
        stage18Door0[2] = 296;
        stage18Door0[4] = 21;
        stage18Door0[5] = 70;
        stage18Door0[6] = 70;
        stage18Door0[7] = 1;
        stage18Door0[8] = -1;
        stage18[0] = stage18Door0;
        int[] stage18Door1 = new int[8];
        stage18Door1[0] = 494;
        stage18Door1[1] = 64;
        stage18Door1[2] = 176;
        stage18Door1[3] = 7;
        stage18Door1[4] = 548;
        stage18Door1[5] = 69;
        stage18Door1[6] = 114;
        stage18[1] = stage18Door1;
        int[] stage18Door2 = new int[8];
        stage18Door2[0] = 621;
        stage18Door2[1] = 64;
        stage18Door2[2] = 176;
        stage18Door2[3] = 7;
        stage18Door2[4] = 684;
        stage18Door2[5] = 69;
        stage18Door2[6] = 114;
        stage18[2] = stage18Door2;
        int[] stage18Door3 = new int[8];
        stage18Door3[0] = 1166;
        stage18Door3[1] = 64;
        stage18Door3[2] = 176;
        stage18Door3[3] = 7;
        stage18Door3[4] = 1360;
        stage18Door3[5] = 69;
        stage18Door3[6] = 114;
        stage18[3] = stage18Door3;
        int[] stage18Door4 = new int[8];
        stage18Door4[0] = 1294;
        stage18Door4[1] = 64;
        stage18Door4[2] = 176;
        stage18Door4[3] = 7;
        stage18Door4[4] = 10000;
        stage18Door4[5] = 69;
        stage18Door4[6] = 114;
        stage18[4] = stage18Door4;
        layoutTable[18] = stage18;
        int[][] stage19 = new int[3][];
        int[] stage19Door0 = new int[8];
        stage19Door0[0] = 832;
        stage19Door0[3] = 3;
        stage19Door0[4] = 20;
        stage19Door0[5] = 1;
        stage19Door0[6] = GameCanvas.screenHeight;
        stage19[0] = stage19Door0;
        int[] stage19Door1 = new int[8];
        stage19Door1[0] = 23;
        stage19Door1[1] = 103;
        stage19Door1[2] = 176;
        stage19Door1[3] = 1;
        stage19Door1[4] = 10000;
        stage19Door1[5] = 64;
        stage19Door1[6] = 112;
        stage19[1] = stage19Door1;
        int[] stage19Door2 = new int[8];
        stage19Door2[0] = 672;
        stage19Door2[1] = 103;
        stage19Door2[2] = 176;
        stage19Door2[3] = 1;
        stage19Door2[4] = 799;
        stage19Door2[5] = 64;
        stage19Door2[6] = 112;
        stage19[2] = stage19Door2;
        layoutTable[19] = stage19;
        int[][] stage20 = new int[2][];
        int[] stage20Door0 = new int[9];
        stage20Door0[0] = 676;
        stage20Door0[2] = 182;
        stage20Door0[4] = 21;
        stage20Door0[5] = 40;
        stage20Door0[6] = 76;
        stage20Door0[8] = -1;
        stage20[0] = stage20Door0;
        int[] stage20Door1 = new int[8];
        stage20Door1[0] = 530;
        stage20Door1[1] = 103;
        stage20Door1[2] = 176;
        stage20Door1[3] = 1;
        stage20Door1[4] = 583;
        stage20Door1[5] = 40;
        stage20Door1[6] = 76;
        stage20[1] = stage20Door1;
        layoutTable[20] = stage20;
        int[][] stage21 = new int[1][];
        int[] stage21Door0 = new int[8];
        stage21Door0[0] = 319;
        stage21Door0[3] = 3;
        stage21Door0[4] = 28;
        stage21Door0[5] = 1;
        stage21Door0[6] = GameCanvas.screenHeight;
        stage21[0] = stage21Door0;
        layoutTable[21] = stage21;
        int[][] stage22 = new int[1][];
        int[] stage22Door0 = new int[8];
        stage22Door0[0] = 2047;
        stage22Door0[3] = 3;
        stage22Door0[4] = 23;
        stage22Door0[5] = 1;
        stage22Door0[6] = GameCanvas.screenHeight;
        stage22[0] = stage22Door0;
        layoutTable[22] = stage22;
        int[][] stage23 = new int[4][];
        int[] stage23Door0 = new int[9];
        stage23Door0[0] = 114;
        stage23Door0[2] = 180;
        stage23Door0[4] = 24;
        stage23Door0[5] = 48;
        stage23Door0[6] = 105;
        // A flag of 1 makes this door locked, so its tip also waits on GameCanvas.doorLocks for its
        // scene.
        stage23Door0[8] = 1;
        stage23[0] = stage23Door0;
        int[] stage23Door1 = new int[9];
        stage23Door1[0] = 218;
        stage23Door1[2] = 180;
        // Like the row before it, this door has lock flag 1. Only the third type-0 door of stage
        // 23, with flag -1, is open from the start.
        stage23Door1[4] = 25;
        stage23Door1[5] = 48;
        stage23Door1[6] = 105;
        stage23Door1[8] = 1;
        stage23[1] = stage23Door1;
        int[] stage23Door2 = new int[9];
        stage23Door2[0] = 323;
        stage23Door2[2] = 180;
        stage23Door2[4] = 26;
        stage23Door2[5] = 48;
        stage23Door2[6] = 105;
        stage23Door2[8] = -1;
        stage23[2] = stage23Door2;
        int[] stage23Door3 = new int[8];
        stage23Door3[0] = 399;
        stage23Door3[3] = 3;
        stage23Door3[4] = 27;
        stage23Door3[5] = 1;
        stage23Door3[6] = GameCanvas.screenHeight;
        stage23[3] = stage23Door3;
        layoutTable[23] = stage23;
        int[][] stage24 = new int[1][];
        int[] stage24Door0 = new int[8];
        stage24Door0[0] = 399;
        stage24Door0[3] = 3;
        stage24Door0[4] = 23;
        stage24Door0[5] = 1;
        stage24Door0[6] = GameCanvas.screenHeight;
        stage24[0] = stage24Door0;
        layoutTable[24] = stage24;
        int[][] stage25 = new int[1][];
        int[] stage25Door0 = new int[8];
        stage25Door0[0] = 383;
        stage25Door0[3] = 3;
        stage25Door0[4] = 23;
        stage25Door0[5] = 1;
        stage25Door0[6] = GameCanvas.screenHeight;
        stage25[0] = stage25Door0;
        layoutTable[25] = stage25;
        int[][] stage26 = new int[1][];
        int[] stage26Door0 = new int[8];
        stage26Door0[0] = 383;
        stage26Door0[3] = 3;
        stage26Door0[4] = 23;
        stage26Door0[5] = 1;
        stage26Door0[6] = GameCanvas.screenHeight;
        stage26[0] = stage26Door0;
        layoutTable[26] = stage26;
        int[][] stage27 = new int[1][];
        int[] stage27Door0 = new int[8];
        stage27Door0[0] = 2047;
        stage27Door0[3] = 3;
        stage27Door0[4] = 28;
        stage27Door0[5] = 1;
        stage27Door0[6] = GameCanvas.screenHeight;
        stage27[0] = stage27Door0;
        layoutTable[27] = stage27;
        int[][] stage28 = new int[5][];
        int[] stage28Door0 = new int[8];
        stage28Door0[0] = 1431;
        stage28Door0[3] = 3;
        stage28Door0[4] = 29;
        stage28Door0[5] = 1;
        stage28Door0[6] = GameCanvas.screenHeight;
        stage28[0] = stage28Door0;
        int[] stage28Door1 = new int[8];
        stage28Door1[0] = 78;
        stage28Door1[1] = 103;
        stage28Door1[2] = 176;
        stage28Door1[3] = 1;
        stage28Door1[4] = 10000;
        stage28Door1[5] = 64;
        stage28Door1[6] = 112;
        stage28[1] = stage28Door1;
        int[] stage28Door2 = new int[8];
        stage28Door2[0] = 272;
        stage28Door2[1] = 103;
        stage28Door2[2] = 176;
        stage28Door2[3] = 1;
        stage28Door2[4] = 10000;
        stage28Door2[5] = 64;
        stage28Door2[6] = 112;
        stage28[2] = stage28Door2;
        int[] stage28Door3 = new int[8];
        stage28Door3[0] = 1133;
        stage28Door3[1] = 104;
        stage28Door3[2] = 176;
        stage28Door3[3] = 1;
        stage28Door3[4] = 10000;
        stage28Door3[5] = 64;
        stage28Door3[6] = 112;
        stage28[3] = stage28Door3;
        int[] stage28Door4 = new int[8];
        stage28Door4[0] = 1327;
        stage28Door4[1] = 106;
        stage28Door4[2] = 176;
        stage28Door4[3] = 1;
        stage28Door4[4] = 10000;
        stage28Door4[5] = 64;
        stage28Door4[6] = 112;
        stage28[4] = stage28Door4;
        layoutTable[28] = stage28;
        int[][] stage29 = new int[1][];
        int[] stage29Door0 = new int[8];
        stage29Door0[0] = 239;
        stage29Door0[1] = -332;
        stage29Door0[3] = 3;
        stage29Door0[4] = 30;
        stage29Door0[5] = 1;
        stage29Door0[6] = GameCanvas.screenHeight;
        stage29[0] = stage29Door0;
        layoutTable[29] = stage29;
        int[][] stage30 = new int[3][];
        int[] stage30Door0 = new int[8];
        stage30Door0[0] = 1151;
        stage30Door0[3] = 3;
        stage30Door0[4] = 31;
        stage30Door0[5] = 1;
        stage30Door0[6] = GameCanvas.screenHeight;
        stage30[0] = stage30Door0;
        int[] stage30Door1 = new int[8];
        stage30Door1[0] = 233;
        stage30Door1[1] = 64;
        stage30Door1[2] = 176;
        stage30Door1[3] = 7;
        stage30Door1[4] = 10000;
        stage30Door1[5] = 69;
        stage30Door1[6] = 114;
        stage30[1] = stage30Door1;
        int[] stage30Door2 = new int[8];
        stage30Door2[0] = 707;
        stage30Door2[1] = 64;
        stage30Door2[2] = 176;
        stage30Door2[3] = 7;
        stage30Door2[4] = 770;
        stage30Door2[5] = 69;
        stage30Door2[6] = 114;
        stage30[2] = stage30Door2;
        layoutTable[30] = stage30;
        int[][] stage31 = new int[1][];
        int[] stage31Door0 = new int[8];
        stage31Door0[0] = 239;
        stage31Door0[1] = -300;
        stage31Door0[3] = 3;
        stage31Door0[4] = 32;
        stage31Door0[5] = 1;
        stage31Door0[6] = GameCanvas.screenHeight;
        stage31[0] = stage31Door0;
        layoutTable[31] = stage31;
        int[][] stage32 = new int[5][];
        int[] stage32Door0 = new int[8];
        stage32Door0[0] = 1023;
        stage32Door0[3] = 3;
        stage32Door0[4] = 33;
        stage32Door0[5] = 1;
        stage32Door0[6] = GameCanvas.screenHeight;
        stage32[0] = stage32Door0;
        int[] stage32Door1 = new int[8];
        stage32Door1[0] = 214;
        stage32Door1[2] = 178;
        stage32Door1[3] = 6;
        stage32Door1[4] = 100;
        stage32Door1[5] = 44;
        stage32Door1[6] = 107;
        stage32[1] = stage32Door1;
        int[] stage32Door2 = new int[8];
        stage32Door2[0] = 320;
        stage32Door2[2] = 178;
        stage32Door2[3] = 6;
        stage32Door2[4] = 100;
        stage32Door2[5] = 44;
        stage32Door2[6] = 107;
        stage32[2] = stage32Door2;
        int[] stage32Door3 = new int[8];
        stage32Door3[0] = 730;
        stage32Door3[2] = 178;
        stage32Door3[3] = 6;
        stage32Door3[4] = 100;
        stage32Door3[5] = 44;
        stage32Door3[6] = 107;
        stage32[3] = stage32Door3;
        int[] stage32Door4 = new int[8];
        stage32Door4[0] = 836;
        stage32Door4[2] = 178;
        stage32Door4[3] = 6;
        stage32Door4[4] = 100;
        stage32Door4[5] = 44;
        stage32Door4[6] = 107;
        stage32[4] = stage32Door4;
        layoutTable[32] = stage32;
        int[][] stage33 = new int[1][];
        int[] stage33Door0 = new int[8];
        stage33Door0[0] = 239;
        stage33Door0[1] = -332;
        stage33Door0[3] = 3;
        stage33Door0[4] = 34;
        stage33Door0[5] = 1;
        stage33Door0[6] = GameCanvas.screenHeight;
        stage33[0] = stage33Door0;
        layoutTable[33] = stage33;
        int[][] stage34 = new int[1][];
        int[] stage34Door0 = new int[8];
        stage34Door0[0] = 399;
        stage34Door0[3] = 3;
        stage34Door0[4] = 35;
        stage34Door0[5] = 1;
        stage34Door0[6] = GameCanvas.screenHeight;
        stage34[0] = stage34Door0;
        layoutTable[34] = stage34;
        int[][] stage35 = new int[5][];
        int[] stage35Door0 = new int[8];
        stage35Door0[0] = 1125;
        stage35Door0[3] = 3;
        stage35Door0[4] = 36;
        stage35Door0[5] = 1;
        stage35Door0[6] = GameCanvas.screenHeight;
        stage35[0] = stage35Door0;
        int[] stage35Door1 = new int[9];
        stage35Door1[0] = 443;
        stage35Door1[2] = 290;
        stage35Door1[4] = 39;
        stage35Door1[5] = 94;
        stage35Door1[6] = 57;
        stage35Door1[8] = -1;
        stage35[1] = stage35Door1;
        int[] stage35Door2 = new int[9];
        stage35Door2[0] = 770;
        stage35Door2[2] = 184;
        stage35Door2[4] = 37;
        stage35Door2[5] = 45;
        stage35Door2[6] = 100;
        stage35Door2[8] = -1;
        stage35[2] = stage35Door2;
        int[] stage35Door3 = new int[8];
        stage35Door3[0] = 302;
        stage35Door3[2] = 178;
        stage35Door3[3] = 6;
        stage35Door3[4] = 50;
        stage35Door3[5] = 44;
        stage35Door3[6] = 107;
        stage35[3] = stage35Door3;
        int[] stage35Door4 = new int[8];
        stage35Door4[0] = 768;
        stage35Door4[2] = 178;
        stage35Door4[3] = 6;
        stage35Door4[4] = 50;
        stage35Door4[5] = 44;
        stage35Door4[6] = 107;
        stage35[4] = stage35Door4;
        layoutTable[35] = stage35;
        int[][] stage36 = new int[1][];
        int[] stage36Door0 = new int[8];
        stage36Door0[0] = 1983;
        stage36Door0[3] = 3;
        stage36Door0[4] = 41;
        stage36Door0[5] = 1;
        stage36Door0[6] = GameCanvas.screenHeight;
        stage36Door0[7] = 1;
        stage36[0] = stage36Door0;
        layoutTable[36] = stage36;
        int[][] stage37 = new int[3][];
        int[] stage37Door0 = new int[8];
        stage37Door0[0] = 1151;
        stage37Door0[3] = 3;
        stage37Door0[4] = 38;
        stage37Door0[5] = 1;
        stage37Door0[6] = GameCanvas.screenHeight;
        stage37[0] = stage37Door0;
        int[] stage37Door1 = new int[8];
        stage37Door1[0] = 48;
        stage37Door1[1] = 64;
        stage37Door1[2] = 176;
        stage37Door1[3] = 7;
        stage37Door1[4] = 10000;
        stage37Door1[5] = 69;
        stage37Door1[6] = 114;
        stage37[1] = stage37Door1;
        int[] stage37Door2 = new int[8];
        stage37Door2[0] = 494;
        stage37Door2[1] = 64;
        stage37Door2[2] = 176;
        stage37Door2[3] = 7;
        stage37Door2[4] = 579;
        stage37Door2[5] = 69;
        stage37Door2[6] = 114;
        stage37[2] = stage37Door2;
        layoutTable[37] = stage37;
        int[][] stage38 = new int[5][];
        int[] stage38Door0 = new int[9];
        stage38Door0[0] = 1173;
        stage38Door0[2] = 295;
        stage38Door0[4] = 41;
        stage38Door0[5] = 88;
        stage38Door0[6] = 49;
        stage38Door0[7] = 1;
        stage38Door0[8] = -1;
        stage38[0] = stage38Door0;
        int[] stage38Door1 = new int[8];
        stage38Door1[0] = 307;
        stage38Door1[1] = 64;
        stage38Door1[2] = 176;
        stage38Door1[3] = 7;
        stage38Door1[4] = 10000;
        stage38Door1[5] = 69;
        stage38Door1[6] = 114;
        stage38[1] = stage38Door1;
        int[] stage38Door2 = new int[8];
        stage38Door2[0] = 434;
        stage38Door2[1] = 64;
        stage38Door2[2] = 176;
        stage38Door2[3] = 7;
        stage38Door2[4] = 548;
        stage38Door2[5] = 69;
        stage38Door2[6] = 114;
        stage38[2] = stage38Door2;
        int[] stage38Door3 = new int[8];
        stage38Door3[0] = 836;
        stage38Door3[1] = 64;
        stage38Door3[2] = 176;
        stage38Door3[3] = 7;
        stage38Door3[4] = 916;
        stage38Door3[5] = 69;
        stage38Door3[6] = 114;
        stage38[3] = stage38Door3;
        int[] stage38Door4 = new int[8];
        stage38Door4[0] = 964;
        stage38Door4[1] = 64;
        stage38Door4[2] = 176;
        stage38Door4[3] = 7;
        stage38Door4[4] = 10000;
        stage38Door4[5] = 69;
        stage38Door4[6] = 114;
        stage38[4] = stage38Door4;
        layoutTable[38] = stage38;
        int[][] stage39 = new int[2][];
        int[] stage39Door0 = new int[8];
        stage39Door0[0] = 1535;
        stage39Door0[3] = 3;
        stage39Door0[4] = 40;
        stage39Door0[5] = 1;
        stage39Door0[6] = GameCanvas.screenHeight;
        stage39[0] = stage39Door0;
        int[] stage39Door1 = new int[8];
        stage39Door1[0] = 96;
        stage39Door1[1] = 66;
        stage39Door1[2] = 176;
        stage39Door1[3] = 5;
        stage39Door1[4] = 10000;
        stage39Door1[5] = 64;
        stage39Door1[6] = 112;
        stage39[1] = stage39Door1;
        layoutTable[39] = stage39;
        int[][] stage40 = new int[3][];
        int[] stage40Door0 = new int[9];
        stage40Door0[0] = 979;
        stage40Door0[2] = 184;
        stage40Door0[4] = 41;
        stage40Door0[5] = 40;
        stage40Door0[6] = 80;
        stage40Door0[7] = 1;
        stage40Door0[8] = -1;
        stage40[0] = stage40Door0;
        int[] stage40Door1 = new int[8];
        stage40Door1[0] = 351;
        stage40Door1[1] = 66;
        stage40Door1[2] = 176;
        stage40Door1[3] = 5;
        stage40Door1[4] = 413;
        stage40Door1[5] = 64;
        stage40Door1[6] = 112;
        stage40[1] = stage40Door1;
        int[] stage40Door2 = new int[8];
        stage40Door2[0] = 711;
        stage40Door2[1] = 66;
        stage40Door2[2] = 176;
        stage40Door2[3] = 5;
        stage40Door2[4] = 10000;
        stage40Door2[5] = 64;
        stage40Door2[6] = 112;
        stage40[2] = stage40Door2;
        layoutTable[40] = stage40;
        int[][] stage41 = new int[1][];
        int[] stage41Door0 = new int[8];
        stage41Door0[0] = 319;
        stage41Door0[3] = 3;
        stage41Door0[4] = 41;
        stage41Door0[5] = 1;
        stage41Door0[6] = GameCanvas.screenHeight;
        stage41[0] = stage41Door0;
        layoutTable[41] = stage41;
        int[][] stage42 = new int[1][];
        int[] stage42Door0 = new int[8];
        stage42Door0[0] = 767;
        stage42Door0[3] = 3;
        stage42Door0[4] = 43;
        stage42Door0[5] = 1;
        stage42Door0[6] = GameCanvas.screenHeight;
        stage42[0] = stage42Door0;
        layoutTable[42] = stage42;
        int[][] stage43 = new int[2][];
        int[] stage43Door0 = new int[8];
        stage43Door0[0] = 1535;
        stage43Door0[3] = 3;
        stage43Door0[4] = 45;
        stage43Door0[5] = 1;
        stage43Door0[6] = GameCanvas.screenHeight;
        stage43[0] = stage43Door0;
        int[] stage43Door1 = new int[9];
        stage43Door1[0] = 1444;
        stage43Door1[2] = 200;
        stage43Door1[4] = 44;
        stage43Door1[5] = 40;
        stage43Door1[6] = 80;
        stage43Door1[8] = -1;
        stage43[1] = stage43Door1;
        layoutTable[43] = stage43;
        int[][] stage44 = new int[1][];
        int[] stage44Door0 = new int[8];
        stage44Door0[0] = 319;
        stage44Door0[3] = 3;
        stage44Door0[4] = 45;
        stage44Door0[5] = 1;
        stage44Door0[6] = GameCanvas.screenHeight;
        stage44Door0[7] = 1;
        stage44[0] = stage44Door0;
        layoutTable[44] = stage44;
        int[][] stage45 = new int[1][];
        int[] stage45Door0 = new int[8];
        stage45Door0[0] = 1535;
        stage45Door0[3] = 3;
        stage45Door0[4] = 46;
        stage45Door0[5] = 1;
        stage45Door0[6] = GameCanvas.screenHeight;
        stage45[0] = stage45Door0;
        layoutTable[45] = stage45;
        // layouts is set only after every stage row exists, so a reader never sees a partly built
        // table.
        layouts = layoutTable;
        short[][][] sizeTable = new short[12][][];
        short[][] sizeType1 = new short[1][];
        short[] sizeType1Frame0 = new short[4];
        sizeType1Frame0[2] = 42;
        sizeType1Frame0[3] = 77;
        sizeType1[0] = sizeType1Frame0;
        sizeTable[1] = sizeType1;
        short[][] sizeType4 = new short[1][];
        short[] sizeType4Frame0 = new short[4];
        sizeType4Frame0[2] = 27;
        sizeType4Frame0[3] = 105;
        sizeType4[0] = sizeType4Frame0;
        sizeTable[4] = sizeType4;
        short[][] sizeType5 = new short[1][];
        short[] sizeType5Frame0 = new short[4];
        sizeType5Frame0[2] = 64;
        sizeType5Frame0[3] = 112;
        sizeType5[0] = sizeType5Frame0;
        sizeTable[5] = sizeType5;
        short[][] sizeType6 = new short[1][];
        short[] sizeType6Frame0 = new short[4];
        sizeType6Frame0[2] = 64;
        sizeType6Frame0[3] = 112;
        sizeType6[0] = sizeType6Frame0;
        sizeTable[6] = sizeType6;
        short[][] sizeType7 = new short[1][];
        short[] sizeType7Frame0 = new short[4];
        sizeType7Frame0[2] = 64;
        sizeType7Frame0[3] = 112;
        sizeType7[0] = sizeType7Frame0;
        sizeTable[7] = sizeType7;
        short[][] sizeType11 = new short[1][];
        short[] sizeType11Frame0 = new short[4];
        sizeType11Frame0[2] = 64;
        sizeType11Frame0[3] = 112;
        sizeType11[0] = sizeType11Frame0;
        sizeTable[11] = sizeType11;
        short[][][] offsetTable = new short[12][][];
        short[][] offsetType1 = new short[1][];
        short[] offsetType1Frame0 = new short[4];
        offsetType1Frame0[0] = 2;
        offsetType1Frame0[1] = 1;
        offsetType1[0] = offsetType1Frame0;
        offsetTable[1] = offsetType1;
        short[][] offsetType4 = new short[1][];
        short[] offsetType4Frame0 = new short[4];
        offsetType4Frame0[0] = 3;
        offsetType4Frame0[1] = 1;
        offsetType4[0] = offsetType4Frame0;
        offsetTable[4] = offsetType4;
        short[][] offsetType5 = new short[1][];
        short[] offsetType5Frame0 = new short[4];
        offsetType5Frame0[0] = 5;
        offsetType5Frame0[1] = 1;
        offsetType5[0] = offsetType5Frame0;
        offsetTable[5] = offsetType5;
        short[][] offsetType6 = new short[1][];
        short[] offsetType6Frame0 = new short[4];
        offsetType6Frame0[0] = 5;
        offsetType6Frame0[1] = 1;
        offsetType6[0] = offsetType6Frame0;
        offsetTable[6] = offsetType6;
        short[][] offsetType7 = new short[1][];
        short[] offsetType7Frame0 = new short[4];
        offsetType7Frame0[0] = 6;
        offsetType7Frame0[1] = 1;
        offsetType7[0] = offsetType7Frame0;
        offsetTable[7] = offsetType7;
        short[][] offsetType11 = new short[1][];
        short[] offsetType11Frame0 = new short[4];
        offsetType11Frame0[0] = 5;
        offsetType11Frame0[1] = 1;
        offsetType11[0] = offsetType11Frame0;
        offsetTable[11] = offsetType11;
        byte[][][] frames = new byte[12][][];
        // Each type entry is a single run of three zero bytes. Since selectFrame always reads run
        // 0, a door of these types cycles through frameIndex 0 to 2.
        frames[1] = new byte[][]{new byte[3]};
        frames[4] = new byte[][]{new byte[3]};
        frames[5] = new byte[][]{new byte[3]};
        frames[6] = new byte[][]{new byte[3]};
        frames[7] = new byte[][]{new byte[3]};
        frames[11] = new byte[][]{new byte[3]};
        // frameTable is set once the entries for types 1, 4, 5, 6, 7 and 11 exist. selectFrame
        // reads it for types 1, 4, 5, 6 and 7.
        frameTable = frames;
        short[][] redScreenFrames = new short[][]{new short[0], {40, 76}, {27, 105}};
    }

    /**
     * id is the door's slot in the pool; it is also the index used for the locked door's
     * GameCanvas.doorLocks check in draw.
     */
    public final void configure(int[] spec, int id) {
        // Any failure while reading spec is caught below, so a bad row leaves the door partly
        // configured instead of throwing to the caller.
        try {
            this.id = id;
            // posX and topY, with width and height, set the box that isTriggered tests and that
            // draw passes to TileMap.isVisible. posY, the base y, only positions the tip.
            posX = spec[0];
            this.topY = spec[1];
            posY = spec[2];
            this.type = spec[3];
            this.triggerDistance = spec[4];
            this.frameIndex = 0;
            width = spec[5];
            height = spec[6];
            // The byte cast keeps the low eight bits. The 0 and 1 used in layouts pass through
            // unchanged.
            this.targetEntry = (byte)spec[7];
            // spec[8] is read only for type 0. Eight-entry rows of other types never touch it, and
            // every other type ends up unlocked.
            if (this.type == 0) {
                this.locked = spec[8] != -1;
            } else {
                this.locked = false;
            }
            this.open = false;
            // selectFrame sets state to 0, so every configured door is active right after
            // configure, whatever its type. For types 1, 4, 5, 6 and 7 it also loads frameData.
            this.selectFrame((byte)0);
        }
        catch (Exception exception) {
            // Fields assigned before the failing line keep their new values, and the rest keep
            // their old ones. For example, a type-0 row with only eight entries fails at spec[8],
            // so open and state stay as this object's previous use left them.
            System.out.println("  init door " + exception);
        }
    }

    /**
     * reset gives a new door state -1, so it stays inactive until configure runs.
     */
    public Door() {
        this.reset();
    }

    /**
     * The frameId argument does not affect the result: the run is always picked by state, which
     * this method has just set to 0.
     */
    private void selectFrame(byte frameId) {
        // Setting state to 0 comes first because the run lookup below is indexed by state. This
        // also turns an inactive door active again, which is how draw's restart reopens a door
        // that update had reset.
        this.state = 0;
        this.frameIndex = 0;
        // Type 11 has a frameTable entry but is not among the types listed here, and types 0 and 3
        // get no frame run.
        if (this.type == 1 || this.type == 4 || this.type == 5 || this.type == 6 || this.type == 7) {
            byte[][] frameSets = frameTable[this.type];
            // A type with no frameTable entry leaves frameData as it was, instead of storing null.
            if (frameSets != null) {
                this.frameData = frameSets[this.state];
            }
        }
    }

    @Override
    public final void draw(Graphics g) {
        // Tracks how far the block below has got, so the catch can print it.
        int drawBug = 0;
        // Type 6 is left out here, although selectFrame gives it a frame run, so only types 1, 4,
        // 5 and 7 are clamped and restarted in draw.
        if (this.type == 1 || this.type == 4 || this.type == 5 || this.type == 7) {
            try {
                boolean frameComplete;
                // Visibility is tested with topY, not posY, so the box checked here is the same
                // one isTriggered uses.
                if (TileMap.isVisible(posX, this.topY, width, height) && this.isActive()) {
                    drawBug = 30;
                }
                // Worked example with a three-entry run: update raises frameIndex to 3, this
                // clamps it to 2, and the run counts as complete.
                if (this.frameIndex >= this.frameData.length) {
                    this.frameIndex = this.frameData.length - 1;
                    frameComplete = true;
                } else {
                    frameComplete = false;
                }
                if (frameComplete) {
                    drawBug = 1000;
                    // A finished run restarts only when update has set pending; selectFrame then
                    // puts frameIndex back to 0 and state back to 0.
                    if (this.pending) {
                        drawBug = 0;
                        this.selectFrame((byte)0);
                    }
                }
            }
            catch (Exception exception) {
                // The printed drawBug records which branch was reached: 30 means visible and active,
                // 1000 means the run completed, and 0 means it restarted or nothing applied. A
                // null frameData also ends up here.
                System.out.println("door draw = " + exception + " bug = " + drawBug);
            }
        }
        // Only type-0 doors get a tip, and only while GameCanvas.activeCount is 0 or less and
        // GameCanvas.hasActiveGenerator returns false.
        if (this.type == 0) {
            if (!this.locked) {
                if (GameCanvas.activeCount <= 0 && !GameCanvas.hasActiveGenerator()) {
                    // The tip sits at the horizontal centre, half a height above base y. For the
                    // first stage-3 door this is (532 + 48 / 2, 186 - 110 / 2), which is (556,
                    // 131).
                    GameResources.drawTip(g, posX + width / 2, posY - height / 2, 0, 1);
                }
            } else if (GameCanvas.doorLocks[this.id] == 0 && GameCanvas.activeCount <= 0 && !GameCanvas.hasActiveGenerator()) {
                GameResources.drawTip(g, posX + width / 2, posY - height / 2, 0, 1);
            }
        }
    }

    @Override
    public final void update() {
        // Only a running door, with state 0, is checked. At state -1 the switch does nothing, and
        // the tick only advances frameIndex.
        switch (this.state) {
            case 0: {
                switch (this.type) {
                    case 1: 
                    case 5: 
                    case 6: 
                    case 7: {
                        this.pending = true;
                        // The left side is the camera's right edge plus one scroll step, whatever
                        // the step's sign. With a trigger distance of 1288 and a screen width of
                        // 240, a cameraX of 1000 and a step of 8 give 1248, so the door stays. A
                        // cameraX of 1050 gives 1298 and ends it.
                        if (GameCanvas.cameraX + GameCanvas.screenWidth + Math.abs(GameCanvas.scrollStep) < this.triggerDistance) {
                            // This restarts the run at frameIndex 0 while keeping state at 0. The
                            // increment at the end of update then leaves frameIndex at 1, so draw
                            // never sees a complete run while this branch repeats.
                            this.selectFrame((byte)0);
                            break;
                        }
                        // reset sets state to -1. Because frameIndex keeps rising, draw later
                        // finds the run complete and, with pending set, restarts it, and the next
                        // update checks the camera again.
                        this.reset();
                        break;
                    }
                    // Type 4 follows the same steps as types 1, 5, 6 and 7.
                    case 4: {
                        this.pending = true;
                        if (GameCanvas.cameraX + GameCanvas.screenWidth + Math.abs(GameCanvas.scrollStep) < this.triggerDistance) {
                            this.selectFrame((byte)0);
                            break;
                        }
                        this.reset();
                        break;
                    }
                }
            }
        }
        // This increment runs on every tick, even for inactive or non-animated doors. Trace after
        // a reset at frameIndex 1: the reset tick makes it 2, and the next tick makes it 3. draw
        // then clamps it to 2 and restarts the run.
        ++this.frameIndex;
    }

    /**
     * state -1 is the only value isActive treats as inactive. The constructor and update both rely
     * on this to take a door out of play.
     */
    public final void reset() {
        this.open = false;
        this.state = -1;
    }

    /**
     * Only this method sets open to true, so open is false after configure or reset until this is
     * called.
     */
    public final void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public final boolean isActive() {
        // True for any state other than -1. After configure or a restart in draw, state is 0, so
        // the door counts as active.
        return this.state != -1;
    }

    /**
     * Reports the flag that setOpen last stored, or false after configure or reset.
     */
    public final boolean getOpen() {
        return this.open;
    }

    /**
     * True while the player's body box overlaps the door. Only type-0 doors and type-3 exits lead
     * to another scene; a locked door only once its doorLocks entry is 0, as for its tip in draw.
     */
    public final boolean isTriggered() {
        // For a type-0 door the lock test comes first: a locked door whose GameCanvas.doorLocks
        // entry is non-zero never reports a hit, whatever the overlap.
        if (this.type == 0) {
            if (this.locked && GameCanvas.doorLocks[this.id] != 0) {
                return false;
            }
        } else if (this.type != 3) {
            return false;
        }
        // The box is read as x, y, width, height, in that order, from player.getBodyBox.
        int[] box = GameCanvas.player.getBodyBox();
        // This is an inclusive overlap test on both axes, so touching edges count. Example: a door
        // at x 80, top y 104, 40 by 76 spans x 80 to 120 and y 104 to 180. A body box at x 110, y
        // 150, 20 by 30 passes, because 110 <= 120, 130 >= 80, 150 <= 180 and 180 >= 104.
        return box[0] <= posX + width && box[0] + box[2] >= posX && box[1] <= this.topY + height && box[1] + box[3] >= this.topY;
    }
}
