import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the scene logic on static state. Entity pools mark a free slot with index -1, and
 * findFreeSlot hands out the lowest such slot.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int sceneId = 0;
    public static boolean paused;
    public static int countdown = 0;
    private static boolean initialized;
    static Player player = new Player();
    static Sprite[] sprites2;
    static MobTable[] effects2 = new MobTable[2];
    static Hazard[] actors2 = new Hazard[40];
    static Item[] items = new Item[10];
    static Bullet[] effects3 = new Bullet[20];
    static Obstacle[] hazards;
    private static Map[] sprites;
    public static int cameraX;
    public static int cameraY;
    public static int screenWidth;
    public static int screenHeight;
    public static Font font = Font.getFont(0, 0, 8);
    public static int cameraX2;
    public static int cameraY2;
    public static int cameraWidth;
    public static int cameraHeight;
    static int levelIndex;
    static byte[] levelDone;
    static byte[] levelSeen;
    static short[] levelData;
    /**
     * Each row is {state, mode, remaining count, spawn-table row}. State -1 means free and 0 means
     * running. Every value is -1 after initScene.
     */
    private static int[][] generators;
    /**
     * One flag per spawn-table row, set to 1 once a generator has taken that row, so the row never
     * starts a second time in the scene.
     */
    private static int[] generatorUsed;
    static int activeCount;
    private static int effectTimer;
    static int lastMission;
    private static int dialogIndex2;
    static boolean loaded;
    static int[] counts;
    private static int activeItem;
    static int animFrame;
    private static byte[] enemySlots;
    private static boolean keyHeld;
    private static byte keyCode;
    private static int flagA;
    private static int flagB;
    static int hudShift;
    static boolean trapsSpawning;
    static boolean blackout;
    private int nothing;
    private static boolean paletteLocked;
    private static int holdTimer;
    private static byte hazardIndex;
    private static short[] shiftX;
    private static short[] shiftY;
    private static int loadedCount;
    private static byte loadState;
    static byte loadFlag;
    private static String messageBuffer;
    private static String currentCode;
    private static int dialogPortrait;
    static boolean blinkOn;
    static boolean alertOn;
    static boolean hitOn;
    static boolean exitOn;
    private static boolean busy;
    public static int velc3;
    /**
     * Moves the camera by velFinalX when the player nears the edge being faced, or by 4 when
     * running. velc3 keeps the applied step, and handleGenerators widens its look-ahead by it.
     */
    private static void scrollCamera(int velFinalX) {
        int finalX = cameraX;
        int finalY = cameraY;
        velc3 = 0;
        // While enemies or generators are active, the scroll limits lock to the first pair of
        // camera stops that hold the whole screen. If no pair holds it, the previous limits stay.
        if (activeCount > 0 || hasActiveGenerator())
        {
            for (int i = 0; i < Map.cameraStops[sceneId].length; i++)
            {
                if ((i + 1 < Map.cameraStops[sceneId].length) && (cameraX >= Map.cameraStops[sceneId][i]) && (cameraX + screenWidth <= Map.cameraStops[sceneId][i + 1]))
                {
                    cameraX2 = Map.cameraStops[sceneId][i];
                    cameraY2 = Map.cameraStops[sceneId][i + 1];
                }

            }

        }
        else
        {
            // Only the right limit is opened to the map width. cameraX2 keeps the left limit from
            // the last lock.
            cameraY2 = Map.getWidth();
        }

        if (!player.isRunning())
        {
            if (player.facing == 0)
            {
                if (player.posX - cameraX < (screenWidth >> 1))
                {
                    velc3 = velFinalX;
                    finalX += velFinalX;
                }
            }
            else if (cameraX + screenWidth - player.posX < (screenWidth >> 1))
            {
                velc3 = velFinalX;
                finalX += velFinalX;
            }

        }
        else if (player.runDirection == 0)
        {
            // Running scrolls once the player is inside 5/8 of the screen from the leading edge.
            // For example, width 240 gives (240 >> 3) * 5 = 150 px.
            if (player.posX - cameraX < (screenWidth >> 3) * 5)
            {
                velc3 = -4;
                finalX = finalX - 4;
            }
        }
        else if (cameraX + screenWidth - player.posX < (screenWidth >> 3) * 5)
        {
            velc3 = 4;
            finalX = finalX + 4;
        }

        // The scroll limits are applied first and the map edges last, so the map always wins.
        // Every clamp zeroes velc3 because the camera did not move freely.
        if (finalX <= cameraX2)
        {
            finalX = cameraX2;
            velc3 = 0;
        }
        else if (finalX >= cameraY2 - screenWidth)
        {
            finalX = cameraY2 - screenWidth;
            velc3 = 0;
        }

        cameraX = finalX;
        cameraY = finalY;

        if (cameraX < 0)
        {
            cameraX = 0;
            velc3 = 0;
        }
        else if (cameraX + screenWidth > Map.getWidth())
        {
            cameraX = Map.getWidth() - screenWidth;
            velc3 = 0;
        }

    }

    /**
     * True when position plus step stays within [cameraX2, cameraY2]. A zero step is always
     * allowed.
     */
    public static boolean canMoveBy(int distance, int moveX) {
        if (moveX > 0)
        {
            if (distance + moveX > cameraY2)
            {
                return false;
            }
        }
        else if (moveX < 0)
        {
            if (distance + moveX < cameraX2)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Side effect: overwrites cameraWidth and cameraHeight with the range bounds. Both ends are
     * inclusive.
     */
    public static boolean isInRange(int value) {
        cameraWidth = Map.getRangeStart();
        cameraHeight = cameraWidth + Map.getRangeLength();

        if (value >= cameraWidth && value <= cameraHeight)
        {
            return true;
        }

        return false;
    }

    private static boolean flashing;
    private static int actionCode;
    private static int actionParam;

    /**
     * count must be non-zero, because drawFlash takes the remainder by it. The flash ends after
     * 2*count+1 updates. For example, count 3 runs actionParam 1..6 and shows a red frame at 3 and
     * 6.
     */
    public static void startFlash(int count) {
        flashing = true;
        actionCode = count;
        actionParam = 0;
    }

    private static void updateFlash() {
        if (flashing && ++actionParam > actionCode << 1)
        {
            actionParam = 0;
            flashing = false;
        }
    }

    private void drawFlash(javax.microedition.lcdui.Graphics g) {
        if (flashing)
        {
            nothing = actionParam % actionCode;

            if (nothing == 0)
            {
                GameUtil.resetClip(g);
                g.setColor(0xFF0033);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
        }

    }

    private static boolean selectionChanged;
    private static int selectionX;
    private static int selectionY;
    private static int savedCameraY;

    /**
     * The first argument is ignored. A call made while a shake is running does nothing.
     */
    public static final void startShake(int unused, int duration) {
        if (!selectionChanged)
        {
            selectionChanged = false;
            cameraY = savedCameraY;
            selectionX = 2;
            selectionY = duration;
            selectionChanged = true;
            savedCameraY = cameraY;
        }

    }

    /**
     * Alternates +2 and -2 on cameraY, so the camera swings between base+2 and base. When duration
     * reaches 0 it puts back the saved cameraY.
     */
    private static void updateShake() {
        if (selectionChanged)
        {
            if (selectionY > 0)
            {
                selectionY--;
                cameraY += selectionX;
                selectionX = -selectionX;
            }
            else
            {
                selectionChanged = false;
                cameraY = savedCameraY;
            }
        }

    }

    /**
     * Takes the first free generator whose last row differs from i. Returns the slot, or -1 when
     * every slot is busy. In that case the row stays unused and is retried on the next call.
     */
    private static int spawnGenerator(int i) {
        try
        {
            for (int g = 0; g < generators.length; g++)
            {
                if ((generators[g][0] == -1) && (generators[g][3] != i))
                {
                    generatorUsed[i] = 1;
                    generators[g][3] = i;
                    generators[g][1] = Sprite.spawnTable[i * Sprite.spawnStride + 2];
                    generators[g][2] = Sprite.spawnTable[i * Sprite.spawnStride + 3];
                    generators[g][0] = 0;
                    return g;
                }
            }

            return -1;
        }
        catch (Exception ex)
        {
            showErrorAlert(intToString(22), ex);
            System.out.println("generatorInit error " + ex);
        }

        return -1;
    }

    /**
     * Mode 1 spawns one enemy at a time, waiting until the previous one is inactive, for the
     * stored count. It frees the slot on the call after the count reaches 0. Mode 2 respawns
     * forever and stops only through clearGenerators.
     */
    private static void updateGenerator(int index) {
        try
        {
            switch (generators[index][1])
            {
                case 1: // '\001'
                    if (generators[index][2] > 0)
                    {
                        if (sprites2[generators[index][3]].isActive())
                        {
                            break;
                        }

                        // The spawn-table row doubles as the sprites2 index, so each row owns
                        // exactly one sprite.
                        createEnemy(generators[index][3], generators[index][3]);
                        generators[index][2]--;
                    }
                    else
                    {
                        generators[index][0] = -1;
                    }

                    break;

                case 2: // '\002'
                    if (!sprites2[generators[index][3]].isActive())
                    {
                        createEnemy(generators[index][3], generators[index][3]);
                    }

                    break;

                case 0: // '\0'
                default:
                    return;
            }
        }
        catch (Exception ex)
        {
            showErrorAlert(intToString(23), ex);
            System.out.println("generatorUpdate error " + ex);
        }

    }

    private static void handleGenerators() {
        try
        {
            for (int index = 0; index < Sprite.spawnTable.length / Sprite.spawnStride; index++)
            {
                // These scenes trigger on vertical progress: a quarter screen below the camera top
                // plus Map.scrollOffset. Other scenes trigger on x between the player and the
                // right screen edge plus this frame's scroll.
                if (sceneId == 2 || sceneId == 29 || sceneId == 31 || sceneId == 33)
                {
                    if ((cameraY + screenHeight / 4) + Map.scrollOffset >= Sprite.spawnTable[index * Sprite.spawnStride + 9] && generatorUsed[index] == 0)
                    {
                        spawnGenerator(index);
                    }
                }
                else if ((cameraX + screenWidth + Math.abs(velc3)) >= Sprite.spawnTable[index * Sprite.spawnStride + 9] && Sprite.spawnTable[index * Sprite.spawnStride + 9] >= player.posX && generatorUsed[index] == 0)
                {
                    spawnGenerator(index);
                }
            }
        }
        catch (Exception ex)
        {
            showErrorAlert(intToString(24), ex);
            System.out.println("handleGenerator error = " + ex);
        }

        return;
    }

    /**
     * Stops the generators but leaves generatorUsed, so cleared rows never start again in this
     * scene.
     */
    static void clearGenerators() {
        for (int index = 0; index < generators.length; index++)
        {
            if (generators[index][0] >= 0)
            {
                generators[index][0] = -1;
            }
        }

    }

    /**
     * Sends every live enemy not already in state 4 or 5 to state 4, aimed at the player's current
     * position. With b set, their health is zeroed first. No more enemies spawn afterwards.
     */
    static void resetEnemies(boolean b) {
        for (int index = 0; index < sprites2.length; index++)
        {
            if (!sprites2[index].isActive() || sprites2[index].state == 4 || sprites2[index].state == 5)
            {
                continue;
            }

            if (b)
            {
                sprites2[index].setHealth(0);
            }

            // The layout is {x, y, z, runDirection, actionState, 1}. Slots 6 and 7 stay 0.
            int stats[] = new int[8];
            stats[0] = player.posX;
            stats[1] = player.posY;
            stats[2] = player.posZ;
            stats[3] = player.runDirection;
            stats[4] = player.actionState;
            stats[5] = 1;
            sprites2[index].setTarget(stats);
            sprites2[index].setHit(true);
            sprites2[index].setState(4);
        }

        clearGenerators();
    }

    private static int countAliveEnemies() {
        int alive = 0;

        for (int i = 0; i < sprites2.length; i++)
        {
            if (sprites2[i].isActive())
            {
                alive++;
            }
        }

        return alive;
    }

    static boolean hasActiveGenerator() {
        for (int i = 0; i < generators.length; i++)
        {
            if (generators[i][0] == 0)
            {
                return true;
            }
        }

        return false;
    }

    static int findFreeSlot(Entity as[]) {
        for (int i = 0; i < as.length; i++)
        {
            if (as[i].index == -1)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Spawn-table columns used: 0 is passed to spawn, 1 is the placement mode, 4 is x, and 5, 6, 7
     * and 8 are passed through. Mode 0 places the enemy spawnOffset left of the screen. Direction
     * 1 is used when x lies left of the player; the default mode keeps 0.
     */
    static void createEnemy(int enemyId, int generatorId) {
        try
        {
            int idx = generatorId * Sprite.spawnStride;
            int targetX = 0;
            short vYi = 0;
            short vYf = 0;
            short direction = 0;
            switch (Sprite.spawnTable[idx + 1])
            {
                case 1: // '\001'
                    targetX = Sprite.spawnTable[idx + 4];
                    vYi = Sprite.spawnTable[idx + 5];
                    vYf = Sprite.spawnTable[idx + 6];
                    if (targetX < player.posX)
                    {
                        direction = 1;
                    }
                    break;

                case 2: // '\002'
                    targetX = Sprite.spawnTable[idx + 4];
                    vYi = Sprite.spawnTable[idx + 5];
                    vYf = Sprite.spawnTable[idx + 6];
                    if (targetX < player.posX)
                    {
                        direction = 1;
                    }
                    break;

                case 0: // '\0'
                    targetX = cameraX - sprites2[enemyId].spawnOffset;
                    vYi = Sprite.spawnTable[idx + 5];
                    vYf = Sprite.spawnTable[idx + 6];
                    if (targetX < player.posX)
                    {
                        direction = 1;
                    }
                    break;

                default:
                    targetX = Sprite.spawnTable[idx + 4];
                    vYi = Sprite.spawnTable[idx + 5];
                    vYf = Sprite.spawnTable[idx + 6];
                    break;

            }
            // Stored positions for this scene replace the table values
            if (paletteLocked || paused)
            {
                for (int i2 = 0; i2 < Engine.checkpoints.length; i2++)
                {
                    for (int j2 = 0; j2 < Engine.checkpoints[i2].length; j2++)
                    {
                        if (Engine.checkpoints[i2][j2][0] != sceneId || !paletteLocked && !paused)
                        {
                            continue;
                        }

                        // When several checkpoint entries match, the last one read wins.
                        targetX = Engine.checkpoints[i2][enemyId][1];
                        vYi = Engine.checkpoints[i2][enemyId][2];
                        vYf = Engine.checkpoints[i2][enemyId][3];
                        direction = Engine.checkpoints[i2][enemyId][4];
                    }
                }
            }
            sprites2[enemyId].spawn(enemyId, Sprite.spawnTable[idx + 0], 20, targetX, vYi, vYf, direction, Sprite.spawnTable[idx + 7], Sprite.spawnTable[idx + 8], Sprite.spawnTable[idx + 1]);
        }
        catch (Exception ex)
        {
            showErrorAlert(intToString(27), ex);
            System.out.println("createEnemy = " + ex);
        }

        return;
    }

    /**
     * levelData holds two shorts per level: the scene that ends the level, and a counts index or
     * -1. An indexed level also needs counts[index] == 2. The end fires on the 36th qualifying
     * call, once holdTimer has counted 0..34.
     */
    private static void checkMissionEnd() {
        try
        {
            if (sceneId != levelData[levelIndex << 1])
            {
                return;
            }
            if (levelData[(levelIndex << 1) + 1] != -1)
            {
                if (counts[levelData[(levelIndex << 1) + 1]] != 2)
                {
                    return;
                }
                if (holdTimer++ < 35)
                {
                    return;
                }
                loaded = true;
                levelDone[levelIndex] = 1;
                // The last level has no successor to unlock.
                if (levelIndex < levelDone.length - 1)
                {
                    levelSeen[levelIndex] = 1;
                    levelDone[levelIndex + 1] = 0;
                    int cur = levelIndex;
                }
                holdTimer = 0;
                checkAchievements();
                GameUtil.followPlayer(player);
                GameUtil.refresh();
                setState(5);
                return;
            }
            else
            {
                if (holdTimer++ < 35)
                {
                    return;
                }

                levelDone[levelIndex] = 1;
                if (levelIndex < levelDone.length - 1)
                {
                    levelDone[levelIndex + 1] = 0;
                }
                holdTimer = 0;

                checkAchievements();
                setState(5);
            }
        }
        catch (Exception ex)
        {
            System.out.println("ex  " + ex + " debug - 0");
        }

    }

    /**
     * Acts only on every 41st call. loadedCount is reset only after a successful wave, so after an
     * exception it retries on every call.
     */
    static final void spawnTraps() {
        if (!(loadedCount++ < 40))
        {
            try
            {
                trapsSpawning = true;
                short totalTraps = shiftY[GameUtil.randomInt(2)];

                for (int i = 0; i < totalTraps; i++)
                {
                    int freeSlot = -1;

                    // Only the first totalTraps slots are searched. Both -1 and -2 count as free.
                    for (int j = 0; j < totalTraps; j++)
                    {
                        if (actors2[j].index == -1 || actors2[j].index == -2)
                        {
                            freeSlot = j;
                            break;
                        }
                    }

                    if (freeSlot != -1)
                    {
                        int spawnX = GameUtil.randomRange(i * 30, 240);
                        int direction = GameUtil.randomRange(0, 2);
                        // The trap starts above the top edge by exactly its speed.
                        int spawnY = -shiftX[direction];
                        int velocity = shiftX[direction];
                        actors2[freeSlot].spawn(freeSlot, 10, 0, spawnX, spawnY, velocity, 4);
                    }
                }

                loadedCount = 0;
            }
            catch (Exception ex)
            {
                System.out.println("Trap_Generate_Update error = " + ex + "        debug = 1; = 0");
            }
        }

    }

    /**
     * placements holds five shorts per entry: x, y, dir, trap type and level type. Each pattern is
     * a run of offset triples. Entries must be sorted by x, because the loop stops at the first
     * one beyond 100 px past the right screen edge.
     */
    static final void spawnHazards() {
        int nDebug = 0;

        try
        {
            if (sceneId != -1 && Hazard.placements[sceneId] != null)
            {
                nDebug = 1;
                int n = Hazard.placements[sceneId].length / 5;

                if (hazardIndex < n)
                {
                    while (cameraX + screenWidth + 100 >= Hazard.placements[sceneId][hazardIndex * 5 + 0])
                    {
                        short trapType = Hazard.placements[sceneId][hazardIndex * 5 + 3];
                        short lvType = Hazard.placements[sceneId][hazardIndex * 5 + 4];
                        nDebug = 2;

                        for (int i = 0; i < Hazard.patterns[trapType][lvType].length / 3; i++)
                        {
                            int freeSlot = -1;
                            nDebug = 20;

                            if ((freeSlot = findFreeSlot(actors2)) != -1)
                            {
                                nDebug = 3;
                                int x = Hazard.placements[sceneId][hazardIndex * 5 + 0] + Hazard.patterns[trapType][lvType][i * 3 + 0];
                                int y = Hazard.placements[sceneId][hazardIndex * 5 + 1] + Hazard.patterns[trapType][lvType][i * 3 + 1];
                                int dir = Hazard.placements[sceneId][hazardIndex * 5 + 2] + Hazard.patterns[trapType][lvType][i * 3 + 2];
                                nDebug = 4;
                                actors2[freeSlot].spawn(freeSlot, trapType, 0, x, y, dir, 4);
                            } else
                            {
                                // When the pool is full, the rest of this entry's pieces are
                                // dropped, and hazardIndex still moves on.
                                break;
                            }
                        }

                        // Returning here keeps the while condition from reading past the last
                        // entry.
                        if (++hazardIndex >= n)
                        {
                            return;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("Trap_Generate_Update error = " + ex + "        debug = 1; = " + nDebug);
        }
    }

    /**
     * Places every mob row of the scene on the first call. loadState keeps the row count already
     * placed, so later calls add nothing.
     */
    private static void spawnMobs() {
        int iFreeSlot = 0;
        short x = 0;
        short y = 0;
        short type = 0;

        if (MobTable.sceneIndex[sceneId] != -1)
        {
            int totalSpawns = MobTable.spawnData[MobTable.sceneIndex[sceneId]].length / 5;

            if (loadState < totalSpawns)
            {
                do
                {
                    if ((iFreeSlot = findFreeSlot(effects2)) != -1)
                    {
                        type = MobTable.spawnData[MobTable.sceneIndex[sceneId]][loadState * 5 + 0];
                        x = MobTable.spawnData[MobTable.sceneIndex[sceneId]][loadState * 5 + 1];
                        y = MobTable.spawnData[MobTable.sceneIndex[sceneId]][loadState * 5 + 2];
                        short velX = MobTable.spawnData[MobTable.sceneIndex[sceneId]][loadState * 5 + 3];
                        effects2[iFreeSlot].spawn(iFreeSlot, type, 0, x, y, velX, 0);
                        loadState++;
                    }
                }
                while (loadState < totalSpawns);
            }
        }
    }

    /**
     * Phase 0 resumes a paused engine first. Phase 2 also returns to scene 0.
     */
    private static void setMissionPhase(int newPhase) {
        long ld = System.currentTimeMillis();
        switch (newPhase)
        {
            case 0:
                if (paused)
                {
                    Engine.resume();
                    paused = false;
                }

                busy = true;
                setState(0);
                changeState(4);
                break;

            case 1:
                changeState(4);
                setState(0);
                System.out.println("This is new mission,so let's go to the first stage of the mission!  " + sceneId);
                break;

            case 2:
                sceneId = 0;
                changeState(4);
                setState(0);
                break;

            default:
                break;
        }
    }

    /**
     * Runs countdown+1 times. Each run clears the active bullets and drops a new one into slot 0,
     * centred on the screen and 200 px above the top.
     */
    public static void updateSprites() {
        if (countdown >= 0)
        {
            countdown--;
            for (int i = 0; i < effects3.length; i++)
            {
                if (effects3[i].isActive())
                {
                    effects3[i].reset();
                }
            }
            effects3[0].spawn(0, 5, 0, cameraX + (screenWidth >> 1), -200, player.posZ, 0, 2, 0, 1, 0);

        }
    }

    /**
     * The y argument is ignored, and the player is placed at height 0. Enemies are sent away
     * unharmed.
     */
    public static void placePlayer(int x, int y, int dir) {
        player.setMode(player.getMode());
        player.setSpeed(0);
        player.spawn(0, 0, 20, x, 0, dir, 1);
        resetEnemies(false);
    }

    /**
     * Resets all per-scene state. nDebug records the last step reached, for the error log.
     */
    private static void initScene() {
        int nDebug = 0;
        byte portalDestination = 0;

        try
        {
            hazardIndex = 0;
            dialogIndex2 = 0;
            loadState = 0;
            Hazard.counter = 0;
            activeItem = -1;
            lastMission = -1;
            GameUtil.fadeLevel = 255;
            effectTimer = 0;
            animFrame = 0;
            flagA = 0;
            flagB = 0;
            loadedCount = 0;
            GameUtil.inputFlags[0] = GameUtil.inputFlags[1] = 0;
            holdTimer = 0;
            Sprite.killCount = 0;
            player.actionTimer = 0;
            hudShift = 0;
            player.hitTimer = 0;
            player.setFrame(0);
            Player.combo = 0;
            nDebug = 1;
            Map.scrollOffset = 0;
            player.hurt = false;
            flashing = false;
            Hazard.active = false;
            Hazard.alarm = false;
            blinkOn = false;
            alertOn = false;
            hitOn = false;
            exitOn = false;
            blackout = false;
            trapsSpawning = false;
            paletteLocked = true;
            Engine.enabled = false;
            Player.comboTimer = 0;
            Player.hitCount = 0;
            Player.bonusCount = 0;
            cameraX = (cameraY = 0);
            nDebug = 10;
            loaded = false;
            // Sized from the same spawn table as sprites2, so row indices match in both arrays.
            generatorUsed = new int[Sprite.spawnTable.length / Sprite.spawnStride];
            nDebug = 14;

            for (int j = 0; j < generators.length; j++)
            {
                for (int j2 = 0; j2 < generators[j].length; j2++)
                {
                    generators[j][j2] = -1;
                }

            }

            nDebug = 15;

            for (int i = 0; i < enemySlots.length; i++)
            {
                enemySlots[i] = -1;
            }

            keyHeld = false;
            keyCode = 0;
            nDebug = 16;

            // The player's data is loaded only once. Later scenes reuse it.
            if (initialized == false)
            {
                initialized = true;
                player.load();
            }

            if (GameUtil.entryPoints[sceneId] != null)
            {
                // loadFlag picks which entry point of the scene to use.
                short portal[] = GameUtil.entryPoints[sceneId][loadFlag];

                switch (sceneId)
                {
                    case 0:
                        player.spawn(portalDestination, 0, 1, portal[0], portal[1], portal[2], 1);
                        cameraX = player.posX - 20;
                        break;

                    case 10:
                        player.spawn(portalDestination, 0, 1, portal[0], portal[1], portal[2], 1);
                        // Scene 10 starts with the camera at the scene's right end, and its left
                        // scroll limit is not reset below.
                        cameraX = Map.sceneEnds[sceneId] - screenWidth;
                        break;

                    case 2: // '\002'
                    case 29: // '\035'
                    case 31: // '\037'
                    case 33: // '!'
                        player.spawn(portalDestination, 0, 1, portal[0], portal[1], portal[2], 1);
                        break;

                    default:
                        player.spawn(portalDestination, 0, 1, portal[0], portal[1], portal[2], 1);
                        if (loadFlag == 1)
                        {
                            // Other scenes keep the camera at 0 unless loadFlag is 1.
                            cameraX = player.posX - 20;
                        }
                        break;
                }
            }
            else
            {
                // Used when the scene has no entry points.
                player.spawn(portalDestination, 0, 1, -28, 0, 220, 1);
            }

            if (sceneId != 10)
            {
                cameraX2 = cameraX;
                player.settle();
            }

            nDebug = 11;
            sprites2 = new Sprite[Sprite.spawnTable.length / Sprite.spawnStride];
            nDebug = 12;

            for (int i2 = 0; i2 < sprites2.length; i2++)
            {
                sprites2[i2] = new Sprite();
            }

            for (int i2 = 0; i2 < effects3.length; i2++)
            {
                effects3[i2] = new Bullet();
            }

            for (int i2 = 0; i2 < effects2.length; i2++)
            {
                effects2[i2] = new MobTable();
            }

            for (int i2 = 0; i2 < actors2.length; i2++)
            {
                actors2[i2] = new Hazard();
            }

            for (int i2 = 0; i2 < items.length; i2++)
            {
                items[i2] = new Item();
            }

            int n = 0;

            if (Obstacle.sceneData[sceneId] != null)
            {
                n = Obstacle.sceneData[sceneId].length;
            }

            hazards = new Obstacle[n];

            for (int i2 = 0; i2 < hazards.length; i2++)
            {
                hazards[i2] = new Obstacle();
            }

            n = 0;

            if (Obstacle.sceneData[sceneId] != null)
            {
                n = Obstacle.sceneData[sceneId].length;
            }

            for (int k = 0; k < n; k++)
            {
                if (!hazards[k].isActive())
                {
                    hazards[k].setup(Obstacle.sceneData[sceneId][k], k);
                }
            }

            if (Map.objectData[sceneId] != null)
            {
                // Five shorts per object. A scene without object data keeps the previous array.
                sprites = new Map[Map.objectData[sceneId].length / 5];

                for (int i2 = 0; i2 < sprites.length; i2++)
                {
                    sprites[i2] = new Map(i2);
                }
            }

            holdTimer = 0;
            // Asks for a collection after the entity pools have been reallocated.
            System.gc();

            switch (sceneId)
            {
                case 27:
                    startShake(2, 10000);
                    break;

                default:
                    // Zeroing the remaining count makes a running shake end on its next update and
                    // put back cameraY.
                    selectionY = 0;
                    break;
            }

            nDebug = 3;
            GameUtil.loadSceneResources();
            nDebug = 2;
            GameUtil.followPlayer(player);
            GameUtil.refresh();
        }
        catch (Exception ex)
        {
            System.out.println("init scene error =  " + ex + " debug = " + nDebug);
        }
    }


    /**
     * imageId is not used. Each line must begin with a decimal digit, and an empty line throws.
     * Digits 5 to 9 keep the previous portrait and leave the digit in the text.
     */
    public static void showMessage(int imageId, String message) {
        hitOn = true;
        messageBuffer = message;
        currentCode = takeMessageLine();

        // The first digit of a line selects the portrait
        if (Integer.parseInt(currentCode.substring(0, 1)) == 0)
        {
            dialogPortrait = 0;
            currentCode = currentCode.substring(1);
        }
        else if (Integer.parseInt(currentCode.substring(0, 1)) == 1)
        {
            dialogPortrait = 1;
            currentCode = currentCode.substring(1);
        }
        else if (Integer.parseInt(currentCode.substring(0, 1)) == 2)
        {
            dialogPortrait = 2;
            currentCode = currentCode.substring(1);
        }
        else if (Integer.parseInt(currentCode.substring(0, 1)) == 3)
        {
            dialogPortrait = 3;
            currentCode = currentCode.substring(1);
        }
        else if (Integer.parseInt(currentCode.substring(0, 1)) == 4)
        {
            dialogPortrait = 4;
            currentCode = currentCode.substring(1);
        }
    }

    // Lines of a message are separated by '\f'
    private static String takeMessageLine() {
        for (int i = 0; i < messageBuffer.length(); i++)
        {
            if (messageBuffer.charAt(i) == '\f')
            {
                String result = messageBuffer.substring(0, i);
                messageBuffer = messageBuffer.substring(i + 1);
                return result;
            }

            if (i == messageBuffer.length() - 1)
            {
                String result = messageBuffer.substring(0);
                messageBuffer = "";
                return result;
            }
        }

        return messageBuffer;
    }
}
