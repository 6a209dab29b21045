/*
 * Loads per-map layout tables from a packed resource, loads the images each map needs, and draws
 * the current map relative to the camera held in GameCanvas: backdrop, ground, still props, black
 * block rectangles and animated lights. loadMap must run first. It fills the static tables, then
 * loadImages builds the image arrays and back-layer geometry for mapIndex. After that, drawMap,
 * drawLights and each instance's drawObject read this shared static state every frame. Animations
 * come from three built-in tables: part rectangles, frames made of placed parts, and sequences of
 * frame numbers stepped once per draw. Each instance wraps one animated sprite entry of the
 * current map.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Copy of mapTypes for the loaded map, which drawMap switches on. It starts at -1 until
     * loadMap sets it.
     */
    private static byte layerType = -1;
    // Background layout per map: -1 draws parallax layers, other values a scrolling backdrop (1 reverses its direction)
    static byte[] mapTypes = {
            -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, 0, -1, 1, -1, 0, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Parallel to scrollLimitMaps: map 2 gets 332, map 29 gets 332, map 31 gets 300 and map 33 gets
     * 332. loadMap consults these only for maps whose mapTypes entry is not -1.
     */
    private static int[] scrollLimits = {332, 332, 300, 332};
    /**
     * Searched linearly by loadMap alongside scrollLimits, so both arrays must keep the same
     * length and order.
     */
    private static byte[] scrollLimitMaps = {2, 29, 31, 33};
    // Image regions per cartoon: x, y, width, height
    private static short[][][] cartoonParts = {
            {{0, 0, 16, 10}, {16, 0, 40, 88}, {0, 10, 16, 11}, {0, 21, 16, 11}, {0, 32, 16, 10}},
            {{0, 0, 14, 3}, {14, 0, 15, 3}},
            {{0, 0, 3, 45}, {3, 0, 4, 30}, {7, 0, 3, 29}, {3, 30, 6, 2}, {3, 32, 3, 10}},
            {{0, 0, 14, 7}, {14, 0, 14, 7}},
            {{0, 0, 32, 13}, {32, 0, 37, 13}, {69, 0, 48, 13}, {0, 13, 33, 16}, {33, 13, 35, 13}, {68, 13, 43, 13}},
            {{0, 0, 16, 12}, {16, 0, 15, 12}, {31, 0, 15, 11}, {0, 12, 13, 11}, {13, 12, 13, 10}},
            {{0, 0, 31, 23}, {31, 0, 1, 46}, {32, 0, 21, 51}, {0, 23, 31, 20}, {0, 43, 27, 23}, {27, 43, 1, 6},
                    {32, 51, 11, 6}, {43, 51, 8, 5}, {32, 57, 6, 5}},
            {{0, 0, 12, 7}, {12, 0, 12, 7}, {24, 0, 12, 7}},
            {{0, 0, 4, 22}, {4, 0, 4, 22}, {8, 0, 4, 22}},
            {{0, 0, 8, 12}, {8, 0, 8, 12}, {16, 0, 8, 12}},
            {{0, 0, 7, 5}, {7, 0, 7, 5}, {14, 0, 7, 5}},
            {{0, 0, 31, 23}, {31, 0, 1, 46}, {32, 0, 21, 51}, {0, 23, 31, 20}, {0, 43, 27, 23}, {27, 43, 1, 6},
                    {32, 51, 11, 6}, {43, 51, 8, 5}, {32, 57, 6, 5}},
            {{0, 0, 26, 18}, {26, 0, 26, 18}, {52, 0, 26, 18}, {78, 0, 26, 18}, {0, 18, 26, 17}, {26, 18, 26, 17},
                    {52, 18, 26, 17}, {78, 18, 26, 17}, {0, 35, 94, 79}},
            {{0, 0, 14, 13}, {14, 0, 3, 12}, {17, 0, 3, 11}, {20, 0, 48, 132}, {17, 11, 3, 9}, {14, 12, 3, 12},
                    {0, 13, 14, 13}, {17, 20, 3, 9}, {14, 24, 3, 12}, {0, 26, 14, 13}, {17, 29, 3, 11},
                    {14, 36, 3, 12}, {0, 39, 14, 13}, {0, 52, 5, 18}, {5, 52, 5, 18}, {10, 52, 5, 18},
                    {15, 52, 5, 18}},
            {{0, 0, 240, 95}, {0, 95, 82, 16}, {82, 95, 81, 16}, {163, 95, 57, 16}, {220, 95, 12, 8},
                    {232, 95, 6, 7}, {232, 102, 6, 7}, {220, 103, 12, 8}, {0, 111, 47, 16}, {47, 111, 9, 10},
                    {56, 111, 9, 10}, {65, 111, 6, 2}, {65, 113, 6, 2}},
            {{0, 0, 124, 62}, {124, 0, 38, 1}, {124, 1, 38, 10}, {124, 11, 38, 15}, {124, 26, 38, 26}},
            {{0, 0, 9, 15}, {9, 0, 9, 15}},
            {{0, 0, 14, 97}, {14, 0, 14, 97}, {28, 0, 14, 97}, {42, 0, 14, 97}, {56, 0, 14, 97}, {70, 0, 30, 29},
                    {100, 0, 30, 29}, {70, 29, 30, 29}, {100, 29, 30, 29}, {70, 58, 30, 29}, {100, 58, 17, 13},
                    {100, 71, 17, 13}, {70, 87, 17, 13}, {87, 87, 17, 13}, {104, 87, 17, 13}},
            {{0, 0, 7, 12}, {7, 0, 7, 12}, {14, 0, 7, 12}},
            {{0, 0, 81, 16}, {0, 16, 82, 16}, {81, 0, 56, 16}, {82, 16, 47, 16}},
            {{0, 0, 31, 81}, {31, 0, 32, 81}},
            {{0, 0, 32, 25}, {32, 0, 32, 26}},
            {{0, 0, 618, 93}},
            {{0, 0, 256, 272}}};
    // Frames per cartoon, in groups of four: flip value, part number, x offset, y offset (negative values flip the part)
    private static short[][][] cartoonFrames = {
            {{62, 2, 0, 0, 62, 1, 11, 6}, {62, 2, 0, 0, 62, 3, 11, 6}, {62, 2, 0, 0, 62, 4, 11, 6},
                    {62, 2, 0, 0, 62, 5, 11, 6}},
            {{63, 2, 0, 0}, {63, 1, 1, 0}},
            {{64, 4, -2, 50}, {64, 4, -2, 50, 64, 3, 0, 0}, {64, 4, -2, 50, 64, 1, 0, 0}, {64, 4, -2, 50, 64, 2, 0, 0},
                    {64, 4, -2, 50, 64, 5, 0, 0}},
            {{65, 1, 0, 0}, {65, 2, 0, 0}},
            {{66, 4, 6, 0}, {66, 5, 7, 3}, {66, 6, 4, 3}, {66, 3, 0, 3}, {66, 2, 0, 3}, {66, 1, 4, 3}},
            {{67, 5, 2, 36, 67, 1, 0, 18}, {67, 3, 1, 9, 67, 2, 1, 28}, {67, 1, 0, 18, 67, 4, 3, 0},
                    {67, 5, 2, 36, 67, 3, 1, 9}, {67, 2, 1, 28, 67, 4, 3, 0}},
            {{68, 7, 9, 0}, {68, 8, 13, 2}, {68, 9, 14, 4}, {68, 6, 17, 7}, {68, 2, 17, 14}, {68, 3, 7, 96},
                    {68, 5, 2, 133}, {68, 4, 0, 134}, {68, 1, 1, 130}},
            {{69, 2, 0, 0}, {69, 1, 0, 0}, {69, 3, 0, 0}},
            {{70, 2, 0, 0}, {70, 3, 0, 0}, {70, 1, 0, 0}},
            {{71, 2, 0, 0}, {71, 3, 0, 0}, {71, 1, 0, 0}},
            {{72, 1, 0, 0}, {72, 2, 0, 0}, {72, 3, 0, 0}},
            {{68, 7, 9, 0}, {68, 8, 13, 2}, {68, 9, 14, 4}, {68, 6, 17, 7}, {68, 2, 17, 14}, {68, 3, 7, 79},
                    {68, 5, 2, 116}, {68, 4, 0, 117}, {68, 1, 1, 113}},
            {{73, 9, 0, 0, 73, 1, 6, 26, 73, 4, 6, 58, 73, 5, 6, 59, 73, 4, 62, 26, 73, 2, 62, 58},
                    {73, 9, 0, 0, 73, 4, 6, 58, 73, 4, 62, 26, 73, 3, 62, 26, 73, 2, 62, 58, 73, 2, 6, 26, 73, 6, 6, 59},
                    {73, 9, 0, 0, 73, 4, 6, 58, 73, 4, 62, 26, 73, 2, 62, 58, 73, 1, 6, 26, 73, 7, 6, 59},
                    {73, 4, 6, 58, 73, 4, 62, 26, 73, 2, 62, 58, 73, 2, 6, 26, 73, 3, 62, 26, 73, 8, 6, 59, 73, 9, 0, 0}},
            {{74, 4, 0, 0, 74, 1, 26, 57, 74, 2, 32, 92, 74, 3, 29, 37, 74, 14, 1, 42},
                    {74, 4, 0, 0, 74, 7, 26, 57, 74, 6, 32, 92, 74, 5, 29, 37, 74, 15, 1, 42},
                    {74, 4, 0, 0, 74, 9, 32, 92, 74, 8, 30, 37, 74, 16, 2, 42, 74, 10, 26, 57},
                    {74, 4, 0, 0, 74, 13, 26, 57, 74, 17, 1, 42, 74, 12, 32, 92, 74, 11, 29, 37}},
            {{75, 1, 0, 1},
                    {75, 1, 0, 1, 75, 13, -34, 256, 75, 13, 137, 47, 75, 10, 131, 19, 75, 5, 100, 6, 75, 7, 96, 20},
                    {75, 1, 0, 1, 75, 13, -34, 256, 75, 6, 96, 20, 75, 8, 100, 6, 75, 11, 131, 19, 75, 12, 137, 47},
                    {75, 1, 0, 1, 75, 3, 84, 83},
                    {75, 1, 0, 1, 75, 7, 96, 20, 75, 5, 100, 6, 75, 10, 131, 19, 75, 13, 137, 47, 75, 2, 80, 63},
                    {75, 1, 0, 1, 75, 11, 131, 19, 75, 12, 137, 47, 75, 8, 100, 6, 75, 6, 96, 20, 75, 4, 93, 41},
                    {75, 1, 0, 1, 75, 11, 131, 19, 75, 12, 137, 47, 75, 8, 100, 6, 75, 6, 96, 20, 75, 9, 97, 20}},
            {{76, 1, 0, 0, 76, 2, 15, 15},
                    {76, 1, 0, 0, 76, 2, 15, 15, 76, 3, 15, 15},
                    {76, 1, 0, 0, 76, 2, 15, 15, 76, 3, 15, 15, 76, 4, 15, 15},
                    {76, 1, 0, 0, 76, 2, 15, 15, 76, 3, 15, 15, 76, 4, 15, 15, 76, 5, 15, 15},
                    {76, 1, 0, 0, 76, 2, 15, 15, 76, 3, 15, 15, 76, 4, 15, 15, 76, 5, 15, 15, 76, 2, 71, 15},
                    {76, 1, 0, 0, 76, 2, 15, 15, 76, 3, 15, 15, 76, 4, 15, 15, 76, 5, 15, 15, 76, 2, 71, 15,
                            76, 3, 71, 15},
                    {76, 1, 0, 0, 76, 2, 15, 15, 76, 3, 15, 15, 76, 4, 15, 15, 76, 5, 15, 15, 76, 2, 71, 15,
                            76, 3, 71, 15, 76, 4, 71, 15},
                    {76, 1, 0, 0, 76, 2, 15, 15, 76, 3, 15, 15, 76, 4, 15, 15, 76, 5, 15, 15, 76, 2, 71, 15,
                            76, 3, 71, 15, 76, 4, 71, 15, 76, 5, 71, 15}},
            {{77, 1, 6, 118, 77, 1, 3, 87, 77, 1, 6, 55, 77, 1, 3, 24},
                    {77, 2, 8, 110, 77, 2, 5, 79, 77, 2, 8, 47, 77, 2, 5, 16},
                    {77, 1, 6, 102, 77, 1, 3, 71, 77, 1, 6, 39, 77, 1, 3, 8},
                    {77, 2, 8, 94, 77, 2, 5, 63, 77, 2, 8, 31, 77, 2, 5, 0}},
            {{78, 1, 3, 29, 78, -1, 83, 29, 78, 6, 3, 0, 78, -6, 67, 0, 78, 11, 33, 0, 78, 11, 50, 0,
                    78, 2, 3, 29, 78, -2, 83, 29, 78, 8, 3, 0, 78, -8, 67, 0, 78, 12, 33, 0, 78, -12, 50, 0},
                    {78, 1, 3, 29, 78, -1, 83, 29, 78, 6, 3, 0, 78, -6, 67, 0, 78, 11, 33, 0, 78, 11, 50, 0,
                            78, 3, 3, 29, 78, -3, 83, 29, 78, 10, 3, 0, 78, -10, 67, 0, 78, 13, 33, 0, 78, -13, 50, 0},
                    {78, 1, 3, 29, 78, -1, 83, 29, 78, 6, 3, 0, 78, -6, 67, 0, 78, 11, 33, 0, 78, 11, 50, 0,
                            78, 4, 3, 29, 78, -4, 83, 29, 78, 7, 3, 0, 78, -7, 67, 0, 78, 14, 33, 0, 78, -14, 50, 0},
                    {78, 1, 3, 29, 78, -1, 83, 29, 78, 6, 3, 0, 78, -6, 67, 0, 78, 11, 33, 0, 78, 11, 50, 0,
                            78, 5, 3, 29, 78, -5, 83, 29, 78, 9, 3, 0, 78, -9, 67, 0, 78, 15, 33, 0, 78, -15, 50, 0}},
            {{79, 1, 0, 0}, {79, 2, 0, 0}, {79, 2, 0, 0}},
            {{80, 1, 7, 63}, {80, 2, 3, 43}, {80, 3, 16, 21}, {80, 4, 20, 0}},
            {{81, 1, 0, 0}, {81, 2, 0, 0}},
            {{82, 1, 0, 0}, {82, 2, 0, 0}},
            {{83, 1, 0, 0}},
            {{83, 1, 0, 0}}};
    // Order in which each cartoon's frames are shown
    private static byte[][] cartoonSequences = {
            {0, 0, 1, 1, 2, 2, 3, 3},
            {0, 0, 1, 1},
            {0, 0, 1, 1, 2, 2, 3, 3, 4, 4},
            {0, 0, 1, 1},
            {0, 1, 2, 3, 4, 5},
            {0, 1, 2, 3, 4},
            {0, 1, 2, 3, 4, 5, 6, 7, 8},
            {0, 1, 2},
            {0, 1, 2},
            {0, 1, 2},
            {0, 1, 2},
            {0, 1, 2, 3, 4, 5, 6, 7, 8},
            {0, 0, 1, 1, 2, 2, 3, 3},
            {0, 1, 2, 3},
            {0, 1, 2, 3, 4, 5, 6},
            {0, 1, 2, 3, 4, 5, 6, 7},
            {0, 0, 1, 1, 2, 2, 3, 3},
            {0, 0, 1, 1, 2, 2, 3, 3},
            {0, 0, 1, 1, 2, 2},
            {0, 0, 1, 1, 2, 2, 3, 3},
            {0, 0, 1, 1},
            {0, 0, 1, 1},
            {0},
            {0}};
    /**
     * Animation step counter for each light entry of the current map, indexed by the entry's
     * position in lights. A map with more than 50 light entries makes the animated branch throw,
     * which drawLights' inner catch logs. loadMap does not clear these counters, and drawLights
     * wraps any value past a sequence's end back to 0.
     */
    private static int[] lightFrames = new int[50];
    /**
     * Global counter kept within 0..1000 by tick().
     */
    private static int tick = 0;
    /**
     * Map-space position of this object's top-left corner, taken from its sprite entry.
     */
    private int posX;
    private int posY;
    /**
     * Size of the object's whole image, used only for the visibility test.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Slot in objectImages found from the sprite entry's image id.
     */
    private int imageIndex;
    /**
     * Row of the cartoon tables to animate, or -1 for a still image.
     */
    private int animId;
    /**
     * Copied from the sprite entry's fourth short; drawObject skips the object while it is -1.
     */
    int state;
    /**
     * Frame number picked from the sequence on the latest draw.
     */
    private int frameIndex;
    /**
     * Position in this object's sequence, advanced once per drawn frame and wrapped to 0 past the
     * end.
     */
    private int frameCounter;
    /**
     * Scratch frame number shared by all lights while drawLights runs.
     */
    private static int lightFrameIndex;
    /**
     * Map chosen by the last loadMap call; every per-map table is indexed by it.
     */
    static int mapIndex;
    /**
     * Highest bgScroll value the scrolling backdrop climbs to.
     */
    static int scrollLimit;
    /**
     * One short per map, copied into timeLimit at the end of loadMap.
     */
    static short[] rangeStarts;
    /**
     * Width and height pairs per map: map m has its width at 2m and its height at 2m+1.
     */
    static short[] mapSizes;
    /**
     * Map width per scene (the width entries of mapSizes), for the canvas checks against a
     * scene's right end.
     */
    static int[] sceneWidths;
    /**
     * Per map, four shorts per rectangle (x, y, width, height) that drawMap fills black; the row
     * is null for maps flagged 1.
     */
    static short[][] blockRects;
    /**
     * Per map, five shorts per entry: signed image id (negative mirrors), x, y, state and
     * animation id (-1 for still). The row is null for maps flagged 1.
     */
    static short[][] sprites;
    /**
     * Per-map short lists read from the stream right after rangeStarts.
     */
    static short[][] cameraStops;
    /**
     * Per map, the ids of the object images in ascending order. An id's slot here, found by
     * findIndex, is also its slot in objectImages.
     */
    private static short[][] imageIds;
    /**
     * Per map, four shorts per light entry: signed image id, x, y and animation id.
     */
    private static short[][] lights;
    /**
     * Per map, ground image ids followed by one final entry that selects a groundDecor list
     * instead of an image.
     */
    private static short[][] groundIds;
    /**
     * Per map, the ids of the back layer images, drawn in this order.
     */
    private static short[][] backIds;
    /**
     * Placement lists, each chosen through the last entry of a map's groundIds row.
     */
    private static short[][] groundDecor;
    /**
     * Current map's rangeStarts value, set last in loadMap.
     */
    private static int timeLimit = 0;
    /**
     * Image arrays for the current map, cleared by loadMap and rebuilt by loadImages; each stays
     * null when the map has no ids for it.
     */
    private static Image[] objectImages = null;
    private static Image[] backImages = null;
    private static Image[] groundImages = null;
    /**
     * 0 ties the back layers to the camera; any other value makes them advance on their own on
     * each draw. loadImages sets it from the scene.
     */
    private static byte scrollMode = 0;
    /**
     * Horizontal scroll amount per back layer, reallocated at 0 for each map.
     */
    private static int[] scrollOffsets;
    /**
     * Vertical scroll of the scrolling backdrop in pixels; drawMap raises it by 2 per draw.
     */
    static int bgScroll;
    /**
     * X position of the next copy of each back layer while it is tiled across the screen.
     */
    private static int[] drawOffsets = null;
    // Per back layer: camera x is shifted right by this amount for parallax
    private static byte[] layerShifts;
    /**
     * Width and height of each back image, measured once when the image loads.
     */
    private static int[] backWidths = null;
    private static int[] backHeights = null;
    /**
     * Top of each back layer in map space; loadImages only assigns slots 0 and 1.
     */
    private static int[] backY = null;

    static {
        // Built but never stored.
        short[][] unusedTable = {
                {3, 22, 20, 100, 40, 100, 0},
                {6, 23, 20, 32, 40, 50, 1},
                {4, 22, 20, 100, 60, 50, 0},
                {13, 22, 20, 100, 70, 40, 0},
                {14, 22, 20, 100, 80, 30, 0},
                {35, 22, 20, 100, 80, 30, 0},
                {36, 22, 20, 100, 40, 100, 0}};
        // The backdrop scroll starts at 0 when the class loads.
        bgScroll = 0;
    }

    /**
     * Returns the current map's rangeStarts value once loadMap has finished, and 0 while loadMap
     * is still running.
     */
    public static int getTimeLimit() {
        return timeLimit;
    }

    /**
     * Reads the whole table file on every call, in a fixed order that must match the file: ground
     * ids, back ids, decor lists, map sizes, range starts, camera stops, then the flagged image,
     * light, sprite and block tables. It then loads this map's images and sets layerType,
     * scrollLimit and timeLimit. An IOException from reading propagates to the caller, while image
     * failures are only logged inside loadImages.
     */
    public static void loadMap(int currentMapIndex) throws IOException {
        mapIndex = currentMapIndex;
        // Looking the path up through the Runtime object's class resolves the absolute path
        // against the application's resources.
        DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/mapbase"));
        // Each jagged table is an int row count, then for each row a short length followed by that
        // many shorts.
        groundIds = new short[dataInputStream.readInt()][];
        for (int i = 0; i < groundIds.length; i++) {
            groundIds[i] = new short[dataInputStream.readShort()];
            for (int j = 0; j < groundIds[i].length; j++) {
                groundIds[i][j] = dataInputStream.readShort();
            }
        }
        backIds = new short[dataInputStream.readInt()][];
        for (int i = 0; i < backIds.length; i++) {
            backIds[i] = new short[dataInputStream.readShort()];
            for (int j = 0; j < backIds[i].length; j++) {
                backIds[i][j] = dataInputStream.readShort();
            }
        }
        groundDecor = new short[dataInputStream.readInt()][];
        for (int i = 0; i < groundDecor.length; i++) {
            groundDecor[i] = new short[dataInputStream.readShort()];
            for (int j = 0; j < groundDecor[i].length; j++) {
                groundDecor[i][j] = dataInputStream.readShort();
            }
        }
        // mapSizes is a flat int count followed by that many shorts, read as width and height
        // pairs.
        mapSizes = new short[dataInputStream.readInt()];
        for (int i = 0; i < mapSizes.length; i++) {
            mapSizes[i] = dataInputStream.readShort();
        }
        // Halving keeps one width per pair. For example, mapSizes {960, 208, 1200, 240} gives
        // sceneWidths {960, 1200}.
        sceneWidths = new int[mapSizes.length >> 1];
        for (int i = 0; i < sceneWidths.length; i++) {
            sceneWidths[i] = mapSizes[i << 1];
        }
        rangeStarts = new short[dataInputStream.readInt()];
        for (int i = 0; i < rangeStarts.length; i++) {
            rangeStarts[i] = dataInputStream.readShort();
        }
        cameraStops = new short[dataInputStream.readInt()][];
        for (int i = 0; i < cameraStops.length; i++) {
            cameraStops[i] = new short[dataInputStream.readShort()];
            for (int j = 0; j < cameraStops[i].length; j++) {
                cameraStops[i][j] = dataInputStream.readShort();
            }
        }
        // A flag of 1 marks a map without entries
        int[] imageFlags = new int[dataInputStream.readInt()];
        for (int i = 0; i < imageFlags.length; i++) {
            imageFlags[i] = dataInputStream.readByte();
        }
        // Flagged tables store all flags first and then rows only for maps whose flag is not 1. A
        // flagged map therefore consumes no bytes and gets a null row.
        imageIds = new short[imageFlags.length][];
        for (int i = 0; i < imageIds.length; i++) {
            if (imageFlags[i] != 1) {
                imageIds[i] = new short[dataInputStream.readShort()];
                for (int j = 0; j < imageIds[i].length; j++) {
                    imageIds[i][j] = dataInputStream.readShort();
                }
            } else {
                imageIds[i] = null;
            }
        }
        // Lights use the same flag-then-rows layout, read straight after the image table.
        int[] lightFlags = new int[dataInputStream.readInt()];
        for (int i = 0; i < lightFlags.length; i++) {
            lightFlags[i] = dataInputStream.readByte();
        }
        lights = new short[lightFlags.length][];
        for (int i = 0; i < lights.length; i++) {
            if (lightFlags[i] != 1) {
                lights[i] = new short[dataInputStream.readShort()];
                for (int j = 0; j < lights[i].length; j++) {
                    lights[i][j] = dataInputStream.readShort();
                }
            } else {
                lights[i] = null;
            }
        }
        int[] spriteFlags = new int[dataInputStream.readInt()];
        for (int i = 0; i < spriteFlags.length; i++) {
            spriteFlags[i] = dataInputStream.readByte();
        }
        sprites = new short[spriteFlags.length][];
        for (int i = 0; i < sprites.length; i++) {
            if (spriteFlags[i] != 1) {
                sprites[i] = new short[dataInputStream.readShort()];
                for (int j = 0; j < sprites[i].length; j++) {
                    sprites[i][j] = dataInputStream.readShort();
                }
            } else {
                sprites[i] = null;
            }
        }
        int[] blockFlags = new int[dataInputStream.readInt()];
        for (int i = 0; i < blockFlags.length; i++) {
            blockFlags[i] = dataInputStream.readByte();
        }
        blockRects = new short[blockFlags.length][];
        for (int i = 0; i < blockRects.length; i++) {
            if (blockFlags[i] != 1) {
                blockRects[i] = new short[dataInputStream.readShort()];
                for (int j = 0; j < blockRects[i].length; j++) {
                    blockRects[i][j] = dataInputStream.readShort();
                }
            } else {
                blockRects[i] = null;
            }
        }
        // The stream is closed before any image is loaded.
        dataInputStream.close();
        // The previous map's images are dropped before the new ones load, so both sets need not be
        // held at once; System.gc asks the VM to reclaim them.
        timeLimit = 0;
        objectImages = null;
        backImages = null;
        groundImages = null;
        System.gc();
        // loadImages depends on mapIndex and the id tables set above.
        loadImages();
        byte type = mapTypes[mapIndex];
        layerType = type;
        // Only backdrop maps, those whose mapTypes entry is not -1, look up a scroll limit.
        if (type != -1) {
            for (int i = 0; i < scrollLimits.length; i++) {
                // If several entries match, the last one wins. If none match, scrollLimit keeps the
                // previous map's value.
                if (scrollLimitMaps[i] == mapIndex) {
                    scrollLimit = scrollLimits[i];
                }
            }
        }
        // timeLimit stays 0 until this final step.
        timeLimit = rangeStarts[mapIndex];
    }

    /**
     * Builds the image arrays for mapIndex from the id tables. The step value records progress:
     * any exception stops loading and is printed together with the last step. Arrays not reached
     * by then keep their earlier contents, which is null for the image arrays loadMap cleared.
     * Back layers also get their size, y position and parallax shift.
     */
    private static void loadImages() {
        int step = 0;
        try {
            if (imageIds[mapIndex] != null) {
                objectImages = new Image[imageIds[mapIndex].length];
                for (int i = 0; i < imageIds[mapIndex].length; i++) {
                    objectImages[i] = GameResources.loadImage(new StringBuffer().append("/map/").append(imageIds[mapIndex][i]).append(".png").toString());
                }
            }
            step = 1;
            if (groundIds[mapIndex] != null) {
                // The last groundIds entry is a decor selector, not an image, so a row of length n
                // gives n - 1 images; a row of length 1 gives an empty array.
                groundImages = new Image[groundIds[mapIndex].length - 1];
                for (int i = 0; i < groundIds[mapIndex].length - 1; i++) {
                    groundImages[i] = GameResources.loadImage(new StringBuffer().append("/map/ground").append(groundIds[mapIndex][i]).append(".png").toString());
                }
            }
            step = 2;
            if (backIds[mapIndex] != null) {
                step = 20;
                int length = backIds[mapIndex].length;
                backImages = new Image[length];
                backWidths = new int[length];
                backHeights = new int[length];
                drawOffsets = new int[length];
                backY = new int[length];
                layerShifts = new byte[length];
                scrollOffsets = new int[length];
                step = 21;
                for (int i = 0; i < backIds[mapIndex].length; i++) {
                    backImages[i] = GameResources.loadImage(new StringBuffer().append("/map/back").append(backIds[mapIndex][i]).append(".png").toString());
                    backWidths[i] = GameResources.imageWidth(backImages[i]);
                    backHeights[i] = GameResources.imageHeight(backImages[i]);
                    drawOffsets[i] = 0;
                    step = 22;
                    // Layer 0 sits 32 pixels down and layer 1 directly below layer 0's height. Any
                    // further layers stay at y 0.
                    backY[0] = 32;
                    if (i > 0) {
                        backY[1] = backHeights[0];
                    }
                    step = 23;
                    // The shift is 1 + 4·|i - 1|: layer 0 gets 5, layer 1 gets 1, layer 2 gets 5
                    // and layer 3 gets 9. A larger shift divides camera x more, so that layer
                    // moves more slowly. With camera x 640, layer 0 scrolls 20 pixels and layer 1
                    // scrolls 320.
                    layerShifts[i] = (byte) (1 + (Math.abs(i - 1) << 2));
                }
            }
            // Scenes 6 to 10 make the back layers scroll on their own; every other scene follows
            // the camera.
            if (GameCanvas.sceneId < 6 || GameCanvas.sceneId > 10) {
                scrollMode = 0;
            } else {
                scrollMode = -1;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("loadMap1 = ").append(e).append("debug=  ").append(step).toString());
        }
    }

    /**
     * Counts up to 1000 and then back to 0: a call at 1000 makes the counter 1001, which is reset
     * to 0 at once.
     */
    public static void tick() {
        tick++;
        if (tick > 1000) {
            tick = 0;
        }
    }

    /**
     * Draws in passes: backdrop, ground, still sprites and then black rectangles, each pass over
     * the earlier ones, with the full-screen clip restored before each pass. A RuntimeException
     * skips the remaining passes and is printed with the step reached.
     */
    public static void drawMap(Graphics graphics) {
        int step = 0;
        try {
            step = 1;
            // -1 draws parallax layers. Every other value, including 1, reaches the default
            // branch, which draws a vertical backdrop and needs both backImages[0] and
            // backImages[1].
            switch (layerType) {
                case -1:
                    if (backImages != null) {
                        drawBackLayers(graphics);
                        break;
                    }
                    break;
                case 0:
                case 2:
                default:
                    if (backImages != null) {
                        int width = backImages[0].getWidth();
                        int height = backImages[0].getHeight();
                        int rearHeight = backImages[1].getHeight();
                        // Example: with screenHeight 208 and height 64, 208/64 is 3, so rows is 4.
                        // Then 4·64 - 208 = 48 is below 64, so rows becomes 5. With height 52,
                        // rows is 5, and 260 - 208 = 52 is not below 52, so rows stays 5.
                        int rows = (GameCanvas.screenHeight / height) + 1;
                        if ((height * rows) - GameCanvas.screenHeight < height) {
                            rows++;
                        }
                        // While enemies are active or a generator runs, the backdrop holds still
                        // and traps spawn. Otherwise, in state 0, it climbs 2 pixels per draw
                        // until it reaches scrollLimit.
                        if (GameCanvas.activeCount > 0 || GameCanvas.hasActiveGenerator()) {
                            GameCanvas.spawnTraps();
                        } else if (GameCanvas.currentState == 0 && bgScroll < scrollLimit) {
                            bgScroll += 2;
                        }
                        // Java's remainder keeps the sign of the dividend, so type 1 gives a value
                        // in -(height-1)..0 and the other types give 0..height-1. For example,
                        // bgScroll 70 with height 64 gives -6 for type 1 and 6 otherwise.
                        int scrollY = layerType == 1 ? (-bgScroll) % height : bgScroll % height;
                        int offsetX = GameCanvas.cameraX % width;
                        // Type 1 stacks rows downward from the top with its own offsets. The other
                        // types stack rows upward, and the rear row is also lifted by the rear
                        // image's height.
                        int baseY = layerType == 1 ? 0 : 104;
                        int frontY = layerType == 1 ? -92 : 92;
                        int shiftY = layerType == 1 ? 30 : 0;
                        int rearY = layerType == 1 ? 0 : rearHeight;
                        GameResources.resetClip(graphics);
                        // Rows are drawn from last to first; each row draws the rear image and
                        // then the front image over it.
                        for (int row = rows - 1; row >= 0; row--) {
                            graphics.drawImage(backImages[1], -offsetX, ((layerType == 1 ? row : -row) * height) + scrollY - rearY - baseY + shiftY, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(backImages[0], -offsetX, ((layerType == 1 ? row : -row) * height) + scrollY - baseY - frontY + shiftY, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    break;
            }
            step = 2;
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            switch (layerType) {
                case -1:
                    if (groundImages != null) {
                        // More than one ground image means placement through a decor list; exactly
                        // one image is tiled across the screen instead.
                        if (groundImages.length > 1) {
                            // The last ground id selects the placement list
                            short[] decor = groundDecor[groundIds[mapIndex][groundIds[mapIndex].length - 1]];
                            short[] ids = new short[groundIds[mapIndex].length - 1];
                            System.arraycopy(groundIds[mapIndex], 0, ids, 0, groundIds[mapIndex].length - 1);
                            // Each placement is three shorts: signed ground id, x, y. A negative
                            // id is drawn mirrored, since transform 2 is Sprite.TRANS_MIRROR.
                            for (int piece = 0; piece < decor.length / 3; piece++) {
                                short x = decor[(piece * 3) + 1];
                                short y = decor[(piece * 3) + 2];
                                // The lookup uses the copied ids without the selector. An id
                                // missing from that list returns -1, and the array access then
                                // throws, which ends the draw through the catch below.
                                int index = findIndex(ids, Math.abs(decor[piece * 3]));
                                int pieceWidth = groundImages[index].getWidth();
                                int pieceHeight = groundImages[index].getHeight();
                                if (isVisible(x, y, pieceWidth, pieceHeight)) {
                                    if (decor[piece * 3] >= 0) {
                                        graphics.drawImage(groundImages[index], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        graphics.drawRegion(groundImages[index], 0, 0, pieceWidth, pieceHeight, 2, x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                                    }
                                }
                            }
                            break;
                        } else {
                            int tileWidth = groundImages[0].getWidth();
                            int columns = (GameCanvas.screenWidth / tileWidth) + 1;
                            // The column count follows the same rule as the backdrop row count, so
                            // the tiles cover the screen width plus a partial tile.
                            if ((tileWidth * columns) - GameCanvas.screenWidth < tileWidth) {
                                columns++;
                            }
                            int tileOffsetX = GameCanvas.cameraX % tileWidth;
                            for (int column = columns - 1; column >= 0; column--) {
                                // Each tile's bottom sits 16 pixels above the screen's bottom
                                // edge, shifted by camera y; tiles are placed from the right.
                                graphics.drawImage(groundImages[0], (column * tileWidth) - tileOffsetX, (GameCanvas.screenHeight - 16) - groundImages[0].getHeight() - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    break;
                case 0:
                case 2:
                default:
                    if (groundImages != null) {
                        // The image is centred and its top sits 23
                        // pixels above screenHeight minus its height. screenHeight 208 and height
                        // 50 give y 135.
                        graphics.drawImage(groundImages[0], GameCanvas.screenWidth >> 1, ((GameCanvas.screenHeight - groundImages[0].getHeight()) - 53) + 30, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    break;
            }
            step = 3;
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Only entries with animation -1 and a state other than 0 are drawn here; animated
            // entries are drawn by instances through drawObject.
            if (sprites[mapIndex] != null && objectImages != null) {
                for (int sprite = 0; sprite < sprites[mapIndex].length / 5; sprite++) {
                    short x = sprites[mapIndex][(sprite * 5) + 1];
                    short y = sprites[mapIndex][(sprite * 5) + 2];
                    // The sign is stripped for the lookup and then decides mirroring below.
                    int index = findIndex(imageIds[mapIndex], Math.abs(sprites[mapIndex][sprite * 5]));
                    int width = objectImages[index].getWidth();
                    int height = objectImages[index].getHeight();
                    short anim = sprites[mapIndex][(sprite * 5) + 4];
                    if (isVisible(x, y, width, height) && anim == -1 && sprites[mapIndex][(sprite * 5) + 3] != 0) {
                        if (sprites[mapIndex][sprite * 5] >= 0) {
                            graphics.drawImage(objectImages[index], x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawRegion(objectImages[index], 0, 0, width, height, 2, x - GameCanvas.cameraX, y - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            step = 4;
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Black is the fill color for the block rectangles.
            graphics.setColor(0);
            if (blockRects[mapIndex] != null) {
                // The shift by 2 counts whole groups of four shorts, so a trailing partial group
                // is ignored.
                for (int rect = 0; rect < blockRects[mapIndex].length >> 2; rect++) {
                    short x = blockRects[mapIndex][rect << 2];
                    short y = blockRects[mapIndex][(rect << 2) + 1];
                    short width = blockRects[mapIndex][(rect << 2) + 2];
                    short height = blockRects[mapIndex][(rect << 2) + 3];
                    if (isVisible(x, y, width, height)) {
                        graphics.fillRect(x - GameCanvas.cameraX, y - GameCanvas.cameraY, width, height);
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println(new StringBuffer().append("draw map error debug:").append(step).toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws light entries on top of the map, returning early when the map has no object images or
     * no light row. Still entries draw the whole image, passing 1 when the id is negative.
     * Animated entries step through a cartoon using their own counter in lightFrames. An error in
     * one animated entry is printed and the loop moves on; any other exception ends the pass.
     */
    public static void drawLights(Graphics graphics) {
        try {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (objectImages == null) {
                return;
            }
            if (lights[mapIndex] == null) {
                return;
            }
            // Each light entry is four shorts, so a trailing partial entry is ignored.
            for (int light = 0; light < lights[mapIndex].length / 4; light++) {
                short x = lights[mapIndex][(light << 2) + 1];
                short y = lights[mapIndex][(light << 2) + 2];
                short anim = lights[mapIndex][(light << 2) + 3];
                boolean mirrored = lights[mapIndex][light << 2] < 0;
                int index = findIndex(imageIds[mapIndex], Math.abs(lights[mapIndex][light << 2]));
                int width = objectImages[index].getWidth();
                int height = objectImages[index].getHeight();
                if (isVisible(x, y, width, height)) {
                    if (anim == -1) {
                        GameResources.drawImageRegion(graphics, 0, 0, width, height, x - GameCanvas.cameraX, y - GameCanvas.cameraY, mirrored ? 1 : 0, objectImages[index]);
                    } else {
                        if (isVisible(x, y, width, height)) {
                            try {
                                // The counter wraps before it is used. With cartoon 1's sequence
                                // {0,0,1,1}, counters 0 and 1 show frame 0, counters 2 and 3 show
                                // frame 1, and counter 4 wraps to 0, so each frame lasts two
                                // draws.
                                if (lightFrames[light] > cartoonSequences[anim].length - 1) {
                                    lightFrames[light] = 0;
                                }
                                lightFrameIndex = cartoonSequences[anim][lightFrames[light]];
                                short[] frame = cartoonFrames[anim][lightFrameIndex];
                                for (int part = 0; part < frame.length / 4; part++) {
                                    // Part numbers start at 1 and may be negative, so the absolute
                                    // value minus 1 is the region row.
                                    short[] region = cartoonParts[anim][Math.abs(frame[(part << 2) + 1]) - 1];
                                    // Example: the group {78, -1, 83, 29} in cartoon 17 uses
                                    // region {0, 0, 14, 97}, gets transform 1 from the negative
                                    // part number, and is drawn 83 pixels right and 29 pixels down
                                    // from the light.
                                    byte transform = quadrant(frame[part << 2], frame[(part << 2) + 1]);
                                    Image image = objectImages[index];
                                    if (image != null) {
                                        GameResources.drawFrame(graphics, region, (x - GameCanvas.cameraX) + frame[(part << 2) + 2], (y - GameCanvas.cameraY) + frame[(part << 2) + 3], transform, image);
                                    }
                                }
                                // The counter advances after drawing; values past the sequence end
                                // wrap on the next draw.
                                lightFrames[light] = lightFrames[light] + 1;
                            } catch (Exception e) {
                                System.out.println(new StringBuffer().append("draw cartoon error = ").append(e).toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("draw light  error = ").append(e).toString());
        }
    }

    /**
     * Drawn over the front layer in scene 6 only. No overlay layer is known in the map data, so
     * nothing is drawn.
     */
    public static void drawOverlay(Graphics graphics) {
    }

    // Binary search in a sorted id list; -1 when absent
    private static int findIndex(short[] ids, int id) {
        // Binary search that requires ids in ascending order. When ids repeat, any matching slot
        // may be returned, and an empty list gives -1.
        int low = 0;
        int high = ids.length - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (ids[mid] > id) {
                high = mid - 1;
            } else if (ids[mid] < id) {
                low = mid + 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * Turns the signs of a group's first value and part number into a transform code for
     * drawFrame: both non-negative gives 0, a negative part gives 1, a negative first value gives
     * 2, and both negative gives 3. Every first value in cartoonFrames is positive, so the tables
     * only produce 0 and 1.
     */
    private static byte quadrant(int first, int second) {
        if (first >= 0 && second >= 0) {
            return 0;
        }
        if (first >= 0 && second < 0) {
            return 1;
        }
        if (first < 0 && second >= 0) {
            return 2;
        }
        return 3;
    }

    /**
     * Updates every layer's offset first, then tiles each layer horizontally across the screen at
     * its backY minus camera y. Any exception is printed and skips the rest of the layers.
     */
    private static void drawBackLayers(Graphics graphics) {
        try {
            if (backImages != null) {
                for (int i = 0; i < backImages.length; i++) {
                    if (scrollMode != 0) {
                        // In auto mode, map 6 moves layer 0 by 1 pixel per draw and its other
                        // layers by 8; all other maps move every layer by 15.
                        scrollOffsets[i] = scrollOffsets[i] + (mapIndex == 6 ? i == 0 ? 1 : 8 : 15);
                    } else {
                        // Otherwise each layer follows the camera at the rate set in layerShifts.
                        scrollOffsets[i] = GameCanvas.cameraX >> layerShifts[i];
                    }
                }
            }
            for (int i = 0; i < backImages.length; i++) {
                // Tiling starts one copy left of the screen edge so the strip covers the screen
                // without gaps. With offset 20, width 176 and screen width 176, copies land at -20
                // and 156, and 332 ends the loop.
                drawOffsets[i] = -(scrollOffsets[i] % backWidths[i]);
                while (drawOffsets[i] < GameCanvas.screenWidth) {
                    graphics.drawImage(backImages[i], drawOffsets[i], backY[i] - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
                    drawOffsets[i] = drawOffsets[i] + backWidths[i];
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("==============>draw ex=  ").append(e).toString());
        }
    }

    /**
     * Reads the width half of the current map's size pair.
     */
    public static int getMapWidth() {
        return mapSizes[mapIndex << 1];
    }

    public static int getMapHeight() {
        return mapSizes[(mapIndex << 1) + 1];
    }

    /**
     * First ground row of the current map's walkable band: the per-map short read after mapSizes,
     * which nothing else uses (getTimeLimit has no caller).
     */
    public static int getRangeStart() {
        return rangeStarts[mapIndex];
    }

    /**
     * Depth of the current map's walkable band: the second size entry of the map.
     */
    public static int getRangeLength() {
        // Returns the same value as getMapHeight.
        return getMapHeight();
    }

    /**
     * Tests whether the rectangle overlaps the screen rectangle at the camera, counting touching
     * edges as overlap. With camera x 100 and screen width 176, x 50 with width 50 passes (100 ≥
     * 100), while x 277 fails.
     */
    public static boolean isVisible(int x, int y, int width, int height) {
        return x + width >= GameCanvas.cameraX && y + height >= GameCanvas.cameraY && x <= GameCanvas.cameraX + GameCanvas.screenWidth && y <= GameCanvas.cameraY + GameCanvas.screenHeight;
    }

    /**
     * Draws this object when it is visible and its state is not -1. With animId -1 it draws the
     * whole image at its position; otherwise it draws one cartoon frame and advances frameCounter,
     * which wraps like the light counters. Still images are drawn unmirrored whatever the sign of
     * the id.
     */
    public final void drawObject(Graphics graphics) {
        if (isVisible(this.posX, this.posY, this.imageWidth, this.imageHeight) && this.state != -1) {
            if (this.animId == -1) {
                graphics.drawImage(objectImages[this.imageIndex], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            } else {
                if (this.animId != -1) {
                    if (this.frameCounter > cartoonSequences[this.animId].length - 1) {
                        this.frameCounter = 0;
                    }
                    this.frameIndex = cartoonSequences[this.animId][this.frameCounter];
                    short[] frame = cartoonFrames[this.animId][this.frameIndex];
                    for (int part = 0; part < frame.length / 4; part++) {
                        short[] region = cartoonParts[this.animId][Math.abs(frame[(part << 2) + 1]) - 1];
                        byte transform = quadrant(frame[part << 2], frame[(part << 2) + 1]);
                        Image image = objectImages[this.imageIndex];
                        if (image != null) {
                            GameResources.drawFrame(graphics, region, (this.posX - GameCanvas.cameraX) + frame[(part << 2) + 2], (this.posY - GameCanvas.cameraY) + frame[(part << 2) + 3], transform, image);
                        }
                    }
                    this.frameCounter = this.frameCounter + 1;
                }
            }
        }
    }

    /**
     * Builds the object from entry number index of the current map's sprites, so loadMap must
     * already have loaded this map's tables and objectImages. Entries are five shorts each, so
     * entry 2 reads shorts 10 to 14.
     */
    public TileMap(int index) {
        short[] entries = sprites[mapIndex];
        this.posX = entries[(index * 5) + 1];
        this.posY = entries[(index * 5) + 2];
        this.imageIndex = findIndex(imageIds[mapIndex], Math.abs(sprites[mapIndex][index * 5]));
        this.imageWidth = objectImages[this.imageIndex].getWidth();
        this.imageHeight = objectImages[this.imageIndex].getHeight();
        this.state = entries[(index * 5) + 3];
        this.animId = entries[(index * 5) + 4];
    }
}
