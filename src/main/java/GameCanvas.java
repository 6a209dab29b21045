/*
 * Drives the whole game from one full-screen canvas: a thread started in the constructor loops in
 * run, handling keys for the outer screen in gameState, calling updateState to advance timers and,
 * on the level screen 4, the scene simulation, then repainting and pacing each frame to about 80
 * ms. paint dispatches on gameState, and on screen 4 paintState and updateInput dispatch again on
 * the in-level substate currentState. changeState switches screens, sending level screens 2 and 4
 * through LevelLoader and the loading screen 7, while setState switches substates; both drop
 * requests while curtainClosing is set. Key presses become action bits in pressedKey and keyState,
 * read once through consumeKey or continuously through isKeyHeld. Scene objects, progress tables
 * and images sit in static fields that initScene rebuilds per scene and that other game classes
 * read and write.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import java.util.Vector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
  implements Runnable {

	/**
	 * Outer screen id that run, updateState and paint all switch on; enterState writes it, and run
	 * writes it directly when screens 6 and 12 hand control back to a saved screen.
	 */
	private static int gameState = 0;
	/**
	 * Sub-page of the main menu screen 3, set by showMainMenuPage; page 0 is the scrolling item
	 * strip and the other pages are reached from it and return to it with key 8192.
	 */
	private static int mainMenuPage = 0;
	/**
	 * In-level substate read while gameState is 4 and set only through setState: 0 is play, 2 the
	 * pause pages, 3 the winImage screen, 4 the loseImage screen, 5 the score screen, 6 the scene
	 * map and 7 the reward popup.
	 */
	static int currentState;
	/**
	 * Page within substate 2, set by showPausePage: 0 is the sliding menu, 3 the options rows, 4
	 * the scrolling help text and 6 the end-mission choice.
	 */
	private static int pausePage = 0;
	/**
	 * Current scene; it indexes per-scene tables in TileMap, Door, Enemy3, Hero and GameResources,
	 * so it must stay within their lengths.
	 */
	public static int sceneId = 0;

	/**
	 * Set when a new game starts from main-menu entry 0 and cleared by loadScene(0). While set,
	 * updateState runs the reduced update, DemoController draws its overlay, createEnemy applies
	 * spawn overrides and the in-play help and exit keys are ignored.
	 */
	public static boolean demoMode = false;
	/**
	 * respawnPlayer acts only while this is 0 or more and lowers it each time; play moves to
	 * substate 4 once the player is inactive and this has dropped below 0.
	 */
	public static int countdown = 0;
	/**
	 * Main-menu entry 0 clears it so that the next initScene resets the player's stats once; entry
	 * 1 sets it so the stats loaded from the save survive.
	 */
	private static boolean initialized;
	static GameResources resources = new GameResources();
	static FighterActor player = new FighterActor();
	/**
	 * Rebuilt by initScene with one Sprite per spawn-table row of Stage.actorData, so a spawn row
	 * index is also the index of the enemy that row controls.
	 */
	static Sprite[] enemies;
	/**
	 * Four carousel entries shown on the selection screen 10, recreated whenever a game starts
	 * from the main menu.
	 */
	private static Actor[] actors = new Actor[4];
	/**
	 * Fixed-size pools that initScene fills with fresh objects on every scene; a slot whose state
	 * is -1 counts as free for findFreeSlot.
	 */
	static Hero[] npcs = new Hero[2];
	static Enemy3[] traps = new Enemy3[40];
	static GoodsItem[] items = new GoodsItem[10];
	static Enemy[] bullets = new Enemy[20];
	/**
	 * Sized per scene from the Door.layouts row, which may give zero doors.
	 */
	static Door[] doors;
	/**
	 * One entry per five shorts of the scene's TileMap.sprites row; it keeps the previous scene's
	 * objects when the new scene has no sprite row.
	 */
	private static TileMap[] mapObjects;

	static MissionManager missionManager = new MissionManager();

	/**
	 * Receives every key press and draws on top of each frame from paint.
	 */
	private DebugFlags debugFlags = new DebugFlags(this);
	/**
	 * Action bit of the most recent press, from mapKeyToAction; consumeKey clears it when it
	 * matches and any key release clears it too. Because only one press is kept, a chain of
	 * consumeKey calls tests that one press against each action in turn.
	 */
	static int pressedKey;
	/**
	 * OR of the action bits of all keys currently down, kept by keyPressed and keyReleased and
	 * read by isKeyHeld.
	 */
	private static int keyState;
	/**
	 * Highlighted pause-menu row, held in 0..3 by clampStep and drawn highlighted by
	 * drawPauseMenu.
	 */
	private static int menuIndex = 0;
	/**
	 * Camera position in scene pixels; cameraX is set by scrollCamera and initScene, while cameraY
	 * only moves during a shake.
	 */
	public static int cameraX = 0;
	public static int cameraY = 0;
	/**
	 * screenWidth is read from the canvas once in the constructor; screenHeight is fixed at 320
	 * there.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int menuIndex3 = 0;
	/**
	 * Loop condition of run; clearing it ends the loop and quits the MIDlet.
	 */
	private static boolean running;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Time stamp reset on every screen entry and on substates 3 and 4; during play it also times
	 * the five-second hold once the final mission is complete.
	 */
	private static long lastTickTime;
	/**
	 * Counts painted frames and wraps to 0 after passing 1000; other classes read it through
	 * getFrameCounter.
	 */
	private static int frameCounter;
	/**
	 * Full-screen flash started by startFlash and advanced by updateFlash; flashPeriod is the
	 * flash period and flashTick the updates since it started.
	 */
	private static boolean flashing;
	private static int flashPeriod;
	private static int flashTick = 0;
	/**
	 * Frame counter shared by drawWeaponSelect for the arrow nudge and drawWorldMap for the player
	 * frame; each wraps it back to 0 past its own range.
	 */
	private int animFrame;
	/**
	 * Pixel offset of the main-menu item strip while it scrolls, returned to 0 when an 80 px step
	 * ends.
	 */
	private int menuScrollX = 0;
	/**
	 * Vertical camera shake: shakeStep alternates sign every tick, shakeTicks counts down, and
	 * savedCameraY holds the resting cameraY.
	 */
	private static boolean shaking;
	private static int shakeStep;
	private static int shakeTicks;
	private static int savedCameraY;
	/**
	 * Loading progress from 0 to 270; every 10 units draw one bar block on screen 7.
	 */
	private static int loadProgress;
	/**
	 * Index of the loading tip chosen at random on entering screen 7.
	 */
	private static int tipIndex;

	/**
	 * Horizontal camera limits in scene pixels: narrowed to a cameraStops pair while a fight is on
	 * and widened to the map width otherwise; canMoveBy checks movement against them.
	 */
	public static int scrollMinX = 0;
	public static int scrollMaxX = 0;
	/**
	 * Ground row range, overwritten by every isInRange call.
	 */
	public static int minGroundRow = 0;
	public static int maxGroundRow = 0;

	/**
	 * Current level 0..7 on the map, selection and play screens; while the main-menu strip is
	 * shown the same field holds the highlighted menu item.
	 */
	static int levelIndex = 0;
	/**
	 * Main-menu strip scrolling flags, set by keys 8 and 4 and cleared by drawMainMenu when an 80
	 * px step completes.
	 */
	private boolean moveLeft;
	private boolean moveRight;
	/**
	 * Scene ids of each level in play order, one row per level; markSceneVisited and drawSceneMap
	 * use the position within the row as the scene's number on the scene map.
	 */
	static byte[][] levelScenes = new byte[][] {
	  { 42, 43, 44, 45, 46 }, { 1, 2, 3, 4, 5 }, { 6, 7, 8, 9, 10 }, { 11, 12, 13, 14, 15, 16 }, { 17, 18, 19, 20, 21 }, { 22, 23, 24, 25, 26, 27 }, { 28, 29, 30, 31, 32, 33, 34 }, { 35, 36, 37, 38, 39, 40, 41 } };

	/**
	 * One mark per level node on the world map: -1 keeps the node hidden and unselectable, 0 shows
	 * it with a blinking skipImage, and checkMissionEnd writes 1 for a finished level and 0 for
	 * the next. Main-menu entry 0 resets it to this value.
	 */
	static byte[] levelStates = { 0, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * One mark per link from level n to n + 1; when checkMissionEnd writes 1, drawWorldMap draws
	 * that row of pathPoints.
	 */
	static byte[] pathOpen = { -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Eight pairs, one per level: the level's first scene id and its starting timeLimit; level 2
	 * uses scene 6 and 900.
	 */
	private static short[] levelStarts = { 42, 600, 1, 600, 6, 900, 11, 1200, 17, 1200, 22, 1200, 28, 1200, 41, 1200 };
	/**
	 * Eight pairs, one per level. Each pair's first value is the last scene id of that level's
	 * levelScenes row (46, 5, 10, 16, 21, 27, 34, 41).
	 */
	static short[] levelGoals = { 46, 21, 5, 2, 10, 4, 16, 8, 21, 11, 27, 20, 34, 16, 41, 19 };
	/**
	 * Rows are left null here and must be allocated before markSceneVisited touches them.
	 */
	static int[][] visitedScenes = new int[8][];

	/**
	 * Twenty spawn generators of five ints each: [0] is -1 when free or 0 while running, [1] the
	 * mode, [2] the spawns left and [3] the spawn-table row it last took.
	 */
	private static int[][] generators = new int[20][5];
	/**
	 * One entry per spawn-table row, set to 1 once a generator takes that row so handleGenerators
	 * does not start it again; initScene sizes it per scene.
	 */
	private static int[] generatorUsed;
	/**
	 * Number of active enemies, recounted every play frame; exit doors, level goals, camera locks
	 * and the idle hint all wait for it to reach 0.
	 */
	static int activeCount = 0;
	/**
	 * Parallel draw list filled by buildDrawList and walked by drawDefaultScene: object index,
	 * object type and sort depth per entry, with room for 100 entries.
	 */
	private static int[] drawObjId = new int[100];
	private static int[] drawType = new int[100];
	private static int[] drawDepth = new int[100];
	/**
	 * drawCount is the fill and sort cursor of the draw list; drawTotal keeps the number of
	 * entries to draw.
	 */
	private static int drawCount;
	private static int drawTotal;
	/**
	 * Frame counter of the in-play popup box; substate 7 uses it for its own box as well.
	 */
	private static int dialogTimer = 0;
	/**
	 * How far the money panel has slid in, from 0 to 99 px.
	 */
	private static int moneyPanelSlide;
	/**
	 * Horizontal scroll of the main-menu background, from 0 down to -screenWidth.
	 */
	private static int bgOffset = 0;
	static int lastMission = -1;
	/**
	 * Index into GameResources.missionTexts for the text of the in-play popup.
	 */
	static int dialogIndex = -1;
	/**
	 * Cell of the four-cell title animation, advanced by updateState before the first paint, so
	 * the first frame shows cell 0.
	 */
	private int titleAnimFrame = -1;
	/**
	 * First help line drawn by drawScrollList; visibleLines is how many lines it draws.
	 */
	private int scrollOffset = 0;
	private int visibleLines;
	/**
	 * Image slots filled by GameResources and other classes; the drawing code here gives entries
	 * fixed roles by index, for example hudImages[14] is read as a strip of ten digits.
	 */
	static Image[] hudImages = new Image[17];
	static Image[] dialogImages = new Image[2];
	static Image[] backgroundImages = new Image[6];
	static Image[] buttonImages = new Image[2];
	static Image[] weaponLevelImages = new Image[2];
	static Image[] skillSlotIcons = new Image[4];
	static Image[] imagesAlt = new Image[11];
	static Image[] loadingImages = new Image[2];
	static Image[] demoImages = new Image[3];
	static Image[] splashImages = new Image[13];
	static Image winImage;
	static Image loseImage;
	static Image panelImage;
	static Image borderImage;
	static Image arrowImage;
	static Image cursorImage;
	static Image iconImage;
	static Image badgeImage;
	static Image bannerImage;
	static Image barImage;
	static Image barFillImage;
	static Image boxImage;
	static Image shadowImage;
	static Image markerImage;
	static Image pointerImage;
	static Image tileImage;
	static Image overlayImage;
	static Image glowImage;
	static Image tipKeyImage;

	static Image[] trapImages = new Image[12];
	static Image[] textImages = new Image[7];
	static Image[] weaponImages = new Image[5];
	static Image[] skillImages = new Image[11];

	static Image[] buttonImages2 = new Image[4];
	static Image[] extraImages = new Image[1];

	/**
	 * Wrapped lines of the current loading tip or control help, produced by splitLines.
	 */
	private static String[] helpLines = null;
	static boolean isPaused;
	/**
	 * Lets substate 6 draw its dim overlay only on its first frame.
	 */
	private static int exitCounter;
	/**
	 * Counts paints of screen 0; updateState moves to screen 1 once it reaches 20.
	 */
	private static int introTimer;
	/**
	 * On exit page 6, set by the first 4096 press; it switches the page to the link screen before
	 * a second press acts.
	 */
	private boolean confirmPending = false;

	/**
	 * Frames of the rolling logo screen 13 counted by drawRollLogo, which ends the screen after
	 * logoSequence.length - 1 drawn frames.
	 */
	private static int rollFrame;

	/**
	 * Source rectangles {x, y, width, height} of the logo pieces, chosen by the region numbers in
	 * rollTable.
	 */
	private final short[][] logoRegions = new short[][] {
	  { 0, 0, 51, 60 }, { 0, 0, 49, 29 }, { 0, 0, 48, 29 }, { 0, 0, 48, 46 }, { 0, 0, 46, 46 }, { 0, 0, 47, 30 }, { 0, 0, 48, 72 }, { 0, 0, 51, 60 } };
	private int rollIndex;
	/**
	 * rollTable row to draw for each value of rollIndex; the leading run of 0s holds the first
	 * frame and the trailing 33s hold the last.
	 */
	private final byte[] logoSequence = new byte[] {
	  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33 };
	/**
	 * Rows hold one to three four-value groups, so one logo frame draws up to three pieces.
	 */
	private final short[][] rollTable = new short[][] {
	  { 4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88 }, 
	  { 4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91 }, 
	  { 4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100 }, 
	  { 4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102 }, 
	  { 4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300 }, 
	  { 8, 8, 62, 73 }, { 7, 7, 64, 80 }, { 1, 1, 62, 72 }, 
	  { 4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300 }, 
	  { 8, 8, 62, 73 }, { 7, 7, 64, 80, 8, 8, 114, 73 }, { 1, 1, 62, 72, 7, 7, 116, 80 }, 
	  { 8, 8, 10, 73, 1, 1, 114, 72 }, { 7, 7, 11, 80, 8, 8, 62, 73 }, { 1, 1, 10, 72, 7, 7, 64, 80, 8, 8, 114, 73 }, { 1, 1, 62, 72, 7, 7, 116, 80 }, 
	  { 8, 8, 10, 73, 1, 1, 114, 72 }, { 7, 7, 11, 80, 8, 8, 62, 73 }, { 1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73 }, { 4, 4, 66, 92, 7, 7, 116, 80 }, 
	  { 8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72 }, { 7, 7, 11, 80, 4, 4, 66, 79 }, { 1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73 }, { 4, 4, 66, 76, 7, 7, 116, 80 }, 
	  { 6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72 }, { 6, 6, 12, 101, 4, 4, 66, 80 }, 
	  { 6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73 }, { 6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 116, 80 }, { 6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72 }, { 6, 6, 12, 83, 4, 4, 66, 80 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100 }, { 6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91 }, { 6, 6, 12, 83, 4, 4, 66, 80, 5, 5, 118, 86 } };
	/**
	 * Idle frames counted by drawIdleHint; from 20 on it indexes idleHintPattern.
	 */
	private static int idleHintTick;
	private static byte[] idleHintPattern = { 0, 0, 0, -1, -1, -1 };
	/**
	 * Size step 0..9 of the growing box in substate 7 and of the in-play popup.
	 */
	private static int dialogStep;
	/**
	 * Skill whose description and icon the reward popup shows, set when checkAchievements unlocks
	 * it.
	 */
	private static int rewardSkill = 0;
	private static int dialogCount;
	/**
	 * Set when a level with a goal index ends and cleared by initScene on every scene.
	 */
	static boolean stageCleared;
	/**
	 * Result of the last GameResources.readGame call made from main-menu entry 1.
	 */
	private boolean hasSave = true;
	/**
	 * Phase counter for arrow animations shared by drawMainMenu, which cycles it 0..7, and
	 * drawScrollList, which cycles it 0..5.
	 */
	private static int arrowPhase;
	/**
	 * Vibration switch, committed from vibrationOption when the options page is closed.
	 */
	static boolean vibrationEnabled = true;
	/**
	 * Options page cursor and values: optionRow 0 is the music row and 1 the vibration row; each
	 * option is 0 or 1 and shows uiStrings[6] or uiStrings[7].
	 */
	private int optionRow = 0;
	private int vibrationOption = 0;
	private int musicOption = 0;
	/**
	 * True while music is off; chosen on screen 1 and changed by the music option, and most music
	 * starts in this class check it first.
	 */
	private boolean musicOff = true;
	/**
	 * Per achievement, 1 once its goal condition was seen; checkAchievements turns that into state
	 * 2 for armed entries.
	 */
	static byte[] achievementMet = new byte[22];
	/**
	 * Per achievement: 0 idle, 1 armed, 2 achieved. Cleared on a new game and when a level starts
	 * from skill select.
	 */
	static int[] achievementStates = new int[22];
	/**
	 * Play frames until substate 7 opens the reward popup; -1 when none is due.
	 */
	private static int rewardPopupDelay = -1;
	/**
	 * Counter whose parity alternates the digit images of the timer and the level number.
	 */
	static int flickerCounter;
	/**
	 * timerTicks counts play frames outside the demo; drawTimer derives elapsedTime from it and
	 * compares it with timeLimit, in the units it shows as seconds.
	 */
	private static long timerTicks;
	private static long timeLimit;
	private static long elapsedTime;
	private static byte[] pairSlots = { -1, -1 };
	private static boolean slotLocked;
	private static byte slotState;
	/**
	 * Visibility pattern for drawBlinkText: four hidden entries followed by five shown.
	 */
	static byte[] blinkPattern = { 0, 0, 0, 0, 1, 1, 1, 1, 1 };
	/**
	 * Shared by drawBlinkText and the dialog caret; entering screen 12 resets it to 0.
	 */
	private static int blinkIndex;
	/**
	 * Rising gain number: gainTimer is its remaining life, and gainTick and gainRise its upward
	 * offset in px.
	 */
	private static int gainTick;
	private static int gainTimer;
	private static int gainRise = 0;
	/**
	 * Extra x shift of the money icon, chosen by the money amount thresholds.
	 */
	static int moneyIconShift;
	/**
	 * Blink counter for the current scene's outline on the scene map.
	 */
	private int mapBlinkTick;
	/**
	 * Frames spent on the score screen; keys are taken once it reaches 20.
	 */
	private static int scoreScreenTicks;
	/**
	 * Bonuses from kills, maximum combo, time left and hits, and their sum added to the total
	 * score.
	 */
	private static int[] bonusValues = new int[4];
	private static int bonusTotal;
	/**
	 * x of the pause menu, starting at minus the highlight image's width and sliding to 0.
	 */
	private static int gameMenuX;
	/**
	 * Pause menu keys are taken only while this is true, which is after the slide-in finishes.
	 */
	private boolean menuReady = true;
	/**
	 * Selected end-mission choice, 0 or 1.
	 */
	private int quitChoice = 0;
	/**
	 * Screen that screen 6 returns to after the canvas was hidden.
	 */
	private static int pendingState = -1;
	/**
	 * With freeRunning a frame runs on every loop pass; without it a frame runs only after a key
	 * press sets frameRequested. Key 0 toggles it when DebugFlags.enabled is set.
	 */
	private boolean freeRunning = true;
	private boolean frameRequested = true;
	private boolean debugOverlay = false;
	/**
	 * Set when spawnTraps drops a wave, and cleared by initScene.
	 */
	static boolean trapsFalling;
	/**
	 * blackout covers the scene in black and hides traps and doors; blackoutDrawn records that the
	 * blackout fill ran this frame.
	 */
	static boolean blackout = false;
	private static boolean blackoutDrawn = false;
	/**
	 * Progress of the help screens shown from screens 9, 10 and 11: 0 before any, then one more
	 * per help shown; 3 also marks that a level has started.
	 */
	static int helpIntroStep;
	/**
	 * Tick counter for timed screens: the win substate and demo screen 8.
	 */
	private int stateTicks = -1;
	/**
	 * Frame 1..3 of the strip shown on the second demo page.
	 */
	private int demoCursor = 0;

	/**
	 * Ticks per demo page on screen 8; the win substate also takes its timeout from it.
	 */
	private int stateDuration = 48;
	/**
	 * Carousel slide flags and pixel offset on the weapon screen; keys are ignored while either
	 * flag is set.
	 */
	private boolean slidingLeft;
	private boolean slidingRight;
	private int carouselOffset;
	/**
	 * Carousel entry 0..3 on the weapon screen, stored as player.selectedClassId when confirmed.
	 */
	private static int selectedWeapon = 0;
	/**
	 * Copy of the confirmed player.selectedClassId.
	 */
	static int activeChoice;
	/**
	 * Argument passed to each carousel actor's advanceRoll, by actor index.
	 */
	private int[] partySlots = new int[] { 0, 1, 2, 3 };
	/**
	 * Ticks counted on a help-arming screen before its help screen opens.
	 */
	private int helpIntroDelay;
	/**
	 * Height in px of the clip that reveals the carousel name; reset to 0 whenever the selection
	 * changes or the screen is left.
	 */
	private int nameRevealHeight;
	/**
	 * Scroll of drawScrollingText, advanced 3 px per call; cursor moves on the selection screens
	 * reset it.
	 */
	private static int marqueeOffset = 0;
	/**
	 * Number of unlocked skills, counted on entering screen 11; it limits how many bar slots the
	 * grid fills.
	 */
	private static int unlockedSkillCount;
	/**
	 * Skill-select menu row, 0 or 1.
	 */
	private static int skillMenuRow = 0;
	/**
	 * Next skill bar slot to fill while the grid is open.
	 */
	private int nextSkillSlot;
	/**
	 * True while the 4 x 5 skill grid is being picked from.
	 */
	private boolean skillGridOpen;
	/**
	 * Grid cell 0..19 under the cursor.
	 */
	private int iconCursor = 0;
	/**
	 * Per skill index: the icon, the unlock byte (1 unlocked) and the pick mark (-1 placed in a
	 * slot).
	 */
	static Image[] skillIcons = new Image[20];
	static byte[] skillUnlocked = new byte[20];
	static int[] skillPicked = new int[20];
	/**
	 * Skill index placed in each of the four bar slots, or -1 for an empty slot.
	 */
	static int[] skillSlots = { -1, -1, -1, -1 };

	/**
	 * Dots of each world-map path as x, y pairs in big-map image coordinates; row n pairs with
	 * pathOpen[n] and starts at node n's position.
	 */
	private static short[][] pathPoints = new short[][] {
	  { 27, 465, 37, 458, 35, 448, 34, 438, 33, 428, 32, 418, 31, 408, 30, 398, 28, 388, 27, 378, 26, 368, 25, 358, 24, 348, 23, 338, 22, 328, 21, 318, 10, 296 }, 
	  { 10, 296, 29, 292, 39, 285, 49, 278, 59, 271, 69, 265, 79, 258, 89, 251, 99, 244, 109, 237, 117, 220 }, 
	  { 117, 220, 144, 223, 154, 222, 164, 221, 174, 220, 184, 219, 194, 218, 204, 217, 214, 215, 224, 214, 234, 213, 244, 212, 254, 211, 264, 210, 276, 205 }, 
	  { 276, 205, 269, 200, 259, 195, 249, 189, 239, 184, 229, 178, 219, 173, 209, 167 }, 
	  { 184, 154, 201, 145, 208, 135, 214, 125, 220, 115, 227, 105, 234, 95, 240, 85, 247, 75, 253, 65, 259, 55, 266, 45, 272, 35 }, 
	  { 272, 14, 264, 28, 254, 33, 244, 38, 234, 43, 224, 48, 214, 53, 204, 59, 194, 64, 184, 69 }, 
	  { 164, 71, 158, 69, 148, 65, 138, 61, 128, 58, 118, 54, 108, 50, 98, 47, 88, 43, 78, 39 }, { 47, 28 } };

	/**
	 * Nodes the cursor may reach from each node: the node itself and its neighbours in play order.
	 */
	private static byte[][] nodeNeighbors = new byte[][] { { 1, 0 }, { 0, 1, 2 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 5 }, { 4, 5, 6 }, { 5, 6, 7 }, { 6, 7 } };
	/**
	 * x, y of each level node in big-map coordinates, two values per level.
	 */
	private static short[] nodePositions = { 27, 465, 10, 296, 117, 220, 276, 205, 184, 154, 272, 14, 164, 71, 47, 28 };

	/**
	 * Per-level shift of the level panel box on the world map.
	 */
	private static short[] nodeOffsetX = { 0, 0, 0, -110, 0, 0, -110, -110 };
	private static short[] nodeOffsetY = { 0, 140, 140, 0, 140, 140, 140, 140 };
	/**
	 * World map scroll offsets; the last-frame copies let drawWorldMap tell when scrolling has
	 * stopped.
	 */
	private static int mapOffsetX;
	private static int mapOffsetY;
	private static int lastMapOffsetX;
	private static int lastMapOffsetY;
	/**
	 * Margins for world map scrolling: screenMidX is used as the vertical margin and screenMidY as
	 * the horizontal one.
	 */
	private static short screenMidX = 120;
	private static short screenMidY = 160;
	/**
	 * Map keys are taken only while the map offsets held still over the last frame.
	 */
	private static boolean inputEnabled;
	/**
	 * Pixels per frame the world map scrolls.
	 */
	private static int mapScrollStep = 10;
	/**
	 * Map animation tick 0..100, driving the skipImage blink and the dust frames.
	 */
	private static int animTick;
	/**
	 * Node the selection dust marks; the first OK press moves it to levelIndex.
	 */
	private static int currentNode;

	/**
	 * flashSweepX moves the flash across the level panel, panelLevel is the level the panel shows
	 * and switches mid-sweep, targetNode is the tentative cursor slot, and returnScreen is the
	 * screen state 12 returns to.
	 */
	private static int flashSweepX;
	private static int panelLevel;
	private static boolean flashActive;
	private static int targetNode;
	private static int returnScreen;
	/**
	 * Colour ramp state for text on the demo pages and win substate: demoTick counts calls,
	 * demoFrame indexes demoColors and demoDone marks that the ramp has ended.
	 */
	private static int demoStep = 0;
	private static int demoFrame = 0;
	private boolean demoDone = false;
	/**
	 * Twelve colours that nextDemoColor steps through, holding on the last.
	 */
	private static int[] demoColors = { 0, 1513239, 2697513, 4539717, 5921370, 7434609, 8816262, 9803157, 11513775, 13224393, 14606046, 16777215 };

	private static int demoTick = -1;
	/**
	 * Remainder of flashTick by flashPeriod; frames where it is 0 show red, others let traps and
	 * doors show through the flash.
	 */
	private int flashPhase;
	/**
	 * While set, createEnemy applies DemoController.spawnOverrides; initScene sets it on every
	 * scene.
	 */
	private static boolean useCheckpoints = true;
	static byte[] saveBuffer = new byte[2];
	/**
	 * Frames held on a goal scene before the level ends.
	 */
	private static int holdTimer = 0;
	/**
	 * Next hazard entry of the scene to place; reset by initScene.
	 */
	private static byte nextTrapEntry;
	/**
	 * trapRows gives the three rows falling traps land on and trapCounts the possible wave sizes.
	 */
	private static short[] trapRows = { 242, 272, 290 };
	private static short[] trapCounts = { 3, 4, 5 };

	/**
	 * trapWaveTimer counts calls between falling trap waves; mobsPlaced counts mob rows already
	 * placed in this scene.
	 */
	private static int trapWaveTimer = 0;
	private static byte mobsPlaced = 0;
	/**
	 * Entry point of the scene that initScene uses, set from the door that was taken.
	 */
	static byte entryPoint;
	/**
	 * Remaining dialog text, with lines separated by '\f'; messageLine is the line on screen.
	 */
	private static String messageBuffer = null;
	private static String messageLine = null;
	/**
	 * Typewriter paging state: linesPerPage is 3, pageIndex the current page, lineIndex and
	 * charCount the reveal position, pageRevealed set once the page is fully shown, and lineCount
	 * the wrapped line count, 0 meaning not yet wrapped.
	 */
	private static int linesPerPage;
	private static int pageIndex;
	private static int lineIndex = 0;
	private static int charCount = 0;
	private static boolean pageRevealed = false;
	private static int lineCount = 0;
	/**
	 * Wrapped lines of the current dialog line, at most 20.
	 */
	private static String[] lines = new String[20];
	/**
	 * Speaker index picking both the portrait frame and the name in DemoController.roleNames.
	 */
	private static int dialogPortrait = -1;
	/**
	 * In-play flags: blinkOn waits for key 16 to act on the pending mission, alertOn waits for key
	 * 16 to set exitOn, and dialogActive shows the dialog box and routes key 16 to it.
	 */
	static boolean blinkOn;
	static boolean alertOn;
	static boolean refreshOn;
	static boolean dialogActive;
	static boolean exitOn;
	/**
	 * Curtain counters shared by opening and closing; drawWorldMap also cycles slideOffset 0..3
	 * for its node frame.
	 */
	private int slideOffset = 0;
	private int slideTick = 0;
	/**
	 * Curtain transitions: closing drops every changeState and setState request until it ends, and
	 * opening blocks the in-play help and exit keys and the demo overlay.
	 */
	private static boolean curtainClosing;
	private static boolean curtainOpening;
	/**
	 * Error alert shown by showErrorAlert while Config.debug is set.
	 */
	private static Alert alert;
	static Image menuPanelImage;
	/**
	 * Key bit that DemoController's key step waits for; cleared when the step takes it.
	 */
	static int keyPressedBits;
	/**
	 * One byte per locked door of a scene, saved with the game; 0 shows the locked door's tip.
	 */
	static byte[] doorLocks = new byte[22];
	/**
	 * Pickup pictures /goods/i.png; GoodsItem draws entries 0 to 5.
	 */
	static Image[] goodsImages = new Image[6];
	/**
	 * Tip animation frames /tip/0.png to /tip/2.png.
	 */
	static Image[] tipImages = new Image[3];
	/**
	 * Projectile pictures /bulleti.png; Enemy draws entries 0 to 7.
	 */
	static Image[] bulletImages = new Image[8];
	/**
	 * Hit effect pictures /effects/i.png, drawn by Effect; missing files load as null.
	 */
	static Image[] hitImages = new Image[16];
	/**
	 * Drop-in actor pictures (/npc.png in every slot); Hero draws entries 0 to 3.
	 */
	static Image[] npcImages = new Image[4];
	static Image skillSheet;
	/**
	 * Demo id that DemoController.startDemo plays.
	 */
	static int currentDemo;
	/**
	 * Boss slot of the running demo, -1 when there is none.
	 */
	static int bossIndex = -1;
	static boolean superMoveActive;
	/**
	 * How the player leaves the scene: 0 walks right past the scroll limit, otherwise along the
	 * ground row; FighterActor clears it once he is out.
	 */
	static int storyFlag;
	static int comboFlashTick;
	/**
	 * While set, the player's jump is frozen.
	 */
	static boolean knockedOut;

	// Marks the current scene as reached in the current level's progress table.
	private static void markSceneVisited() {
		// visitedScenes rows start unallocated (new int[8][]), so visitedScenes[levelIndex] must already
		// exist and hold at least as many entries as this levelScenes row, which has 5 to 7. If
		// sceneId is not in the row, nothing is marked.
		for (int i = 0; i < levelScenes[levelIndex].length; i++) {
			if (levelScenes[levelIndex][i] == sceneId)
				visitedScenes[levelIndex][i] = 1;
		}
	}

	/**
	 * Sets up full-screen drawing, initialises the shared resources, enters screen 0 and starts
	 * the frame thread; an exception is shown through showErrorAlert and printed.
	 */
	public GameCanvas() {
		try {
			setFullScreenMode(true);

			// The menu is initialised and published to GameObject before changeState(0), whose state
			// 0 branch calls loadSplashImages on it.
			resources.init();
			GameObject.imageLoader = resources;

			// Screen 0 loads its splash images here, on the constructor's thread.
			changeState(0);

			running = true;
			new Thread(this).start();

			screenWidth = getWidth();
			// Every layout computation in this class uses this fixed 320 as the screen height,
			// whatever the canvas reports.
			screenHeight = 320;

			return;
		} catch (Exception ex) {
			showErrorAlert(intToString(0), ex);
			System.out.println(new StringBuffer().append("GameScreen error = ").append(ex).toString());
		}
	}

	/**
	 * Switches the outer screen. Level screens 2 and 4 are loaded behind the tips screen 7 and
	 * entered later by updateLoading; every other id is entered at once by enterState. A failure
	 * is shown and printed, leaving whatever part of the switch already ran.
	 */
	private static void changeState(int stateId) {
		try {
			// While curtainClosing is set, every state change request is dropped without being queued.
			if (curtainClosing) return;
			System.out.println(new StringBuffer().append("<change state:").append(stateId).append(">").toString());

			switch (stateId) {
				case 2:
				case 4:
					// Menu images are released and the loading images loaded first, and the scene
					// is marked on the scene map before loading starts.
					GameResources.clearMenuImages();
					GameResources.loadLoadingImages();
					markSceneVisited();

					// Level states are entered through the loader, with the tips screen shown meanwhile.
					if (!LevelLoader.loading) {
						// The loader is started with the requested state and the tips screen is
						// entered here. If LevelLoader.loading is already true, only the level data is
						// reloaded and the scene marked; gameState is left unchanged.
						new LevelLoader().startLoading(stateId);
						changeState(7);
					}
					return;
				default:
					// Every other screen id is entered immediately.
					enterState(stateId);
					break;
			}

			return;
		} catch (Exception ex) {
			showErrorAlert(intToString(2), ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Records the new screen, releases the images the new screen does not need, then runs the
	 * screen's own setup; image loading can throw, and changeState and updateLoading catch it.
	 */
	private static void enterState(int id) throws IOException {
		lastTickTime = System.currentTimeMillis();
		gameState = id;
		// gameState already holds the new id when clearImages runs, and per-state setup below
		// happens after it.
		GameResources.clearImages(id);

		switch (gameState) {
		case 4:
			// Entering the level screen resets the pause menu highlight and rebuilds the scene for
			// sceneId.
			menuIndex = 0;
			initScene();
			break;
		case 9:
			marqueeOffset = 0;
			// The map cursor, the node the dust marks and the level panel all start on levelIndex.
			currentNode = levelIndex;
			targetNode = levelIndex;
			panelLevel = levelIndex;
			GameResources.loadMapImages();
			break;
		case 10:
			marqueeOffset = 0;
			// Weapon select starts on carousel entry 0 with actor data reset and its images
			// loaded.
			selectedWeapon = 0;
			Actor.resetAll();
			Actor.loadSelectImages();
			GameResources.loadWeaponImages();
			break;
		case 0:
		case 1:
			// Both splash screens load the splash images; screen 1 also loads logos, the dialog
			// strings and the actor tables.
			resources.loadSplashImages();
			if (id == 1) {
				GameResources.loadLogoImages();
				DemoController.dialogTexts = GameResources.loadStrings();
				Actor.resetAll();
				Actor.loadActorTables();
			}
			break;
		case 3:
			// The main menu starts on item 0, which resets levelIndex along with the highlight.
			GameResources.loadLogoImages();
			menuIndex = 0;
			levelIndex = 0;
			break;
		case 12:
			// fadeAlpha restarts at 1 so drawScreenHelp fades in again up to 106.
			GameResources.fadeAlpha = 1;
			blinkIndex = 0;
			break;
		case 7:
			tipIndex = GameResources.randomInt(GameResources.loadingTips.length);
			// Hint text wraps 20 pixels narrower than the screen; drawLoading shows it.
			helpLines = splitLines(GameResources.loadingTips[tipIndex], font,
					screenWidth - 20);
			if (GameResources.soundPlaying[0]) {
				GameResources.stopSound(0, true);
			}
			if (GameResources.soundPlaying[1]) {
				GameResources.stopSound(1, true);
			}
			break;
		case 8:
			// The demo screen restarts its ticks, colour ramp and page, then loads demoImages from
			// /demo/0.png up to /demo/2.png.
			demoTick = demoFrame = demoStep = 0;
			for (int i = 0; i < demoImages.length; i++)
				demoImages[i] = GameResources.loadImage("/demo/" + i + ".png");
			break;
		case 11:
			// unlockedSkillCount is rebuilt from scratch as the number of skillUnlocked entries equal to 1, so
			// it ranges from 0 to 20.
			skillMenuRow = marqueeOffset = unlockedSkillCount = 0;
			for (int i = 0; i < skillUnlocked.length; i++) {
				if (skillUnlocked[i] == 1)
					unlockedSkillCount++;
			}
			GameResources.loadSkillImages();
		}
	}

	/**
	 * Prepares what a main-menu page draws and makes it current; pages without a case only switch.
	 */
	private void showMainMenuPage(int index) {
		switch (index) {
		case 1:
		case 2:
			// Help pages 1 and 2 drop splashImages[3]. Pages 6 and 7 reload it only when it is null.
			splashImages[3] = null;
			break;
		case 4:
			// The control help is shown ten wrapped lines at a time, and scrolling walks through
			// the rest.
			visibleLines = 10;
			helpLines = splitLines("向上行走：方向键上&数字键2\n向下行走：方向键下&数字键8\n向左行走：方向键左&数字键4\n向右行走：方向键右&数字键6\n快速跑动：连续按2次方向键\n普通攻击：连续按5键\n蓄力攻击：按住5键不放直到\n身体发光后松开\n跳跃：1键/3键\n武器攻击：7键\n绝招攻击：9键\n弹出菜单：左软键\n关闭菜单：右软键\n查看地图：游戏中右软键", 
				font, screenWidth - 20);

			break;
		case 5:
			splitLines("星河互动 网络集团\n明日在线 今日再现\nwww.xinghe.example\n客服电话:010-00000000\njavaservice@xinghe\n.example\n内容提供:北岭工作室", 
				font, screenWidth - 20);
			break;
		case 6:
		case 7:
			// The exit and link pages draw splashImages[3], so it is loaded again if an earlier
			// page dropped it.
			if (splashImages[3] == null) {
				splashImages[3] = GameResources.loadImage("/logoG/3.png");
			}

		}

		mainMenuPage = index;
	}


	/**
	 * Switches the in-level substate used while gameState is 4: 1 restarts the run, 2 builds a dim
	 * overlay and slides in the pause menu, 3 and 4 stamp the time, 5 computes the bonus total, 6
	 * prepares the scene map and 7 restarts the popup animation.
	 */
	public static void setState(int state)
	{
		// While curtainClosing the request is dropped and currentState keeps its old value.
		if(curtainClosing)//繁忙时不切换状态
		    return;

		switch(state)
		{
			case 0:
				GameResources.clearDimOverlay();//游戏菜单初始化
				break;
			case 1:
				// The score goes back to the saved total, kills and missions reset and the saved
				// hero is reloaded.
				player.setScore(player.getTotalScore());
				player.setKillCount(0);
				MissionManager.resetAll();
				GameResources.reloadSavedHero(player);
				break;
			case 2:
				GameResources.loadGameMenuImage(); //帮助菜单初始化
				// A 125-alpha buffer of the screen size dims the scene behind the pause menu.
				GameResources.dimOverlay = GameResources.createAlphaBuffer(screenWidth, screenHeight, 125);
                // The menu starts one highlight-image width left of the screen, and updateState
                // slides it in 5 px per frame.
                gameMenuX = -buttonImages[1].getWidth();
				break;
			case 3:
				GameResources.loadWinImage();
				lastTickTime = System.currentTimeMillis();
				break;
			case 4:
				GameResources.enterLoseScreen();
				lastTickTime = System.currentTimeMillis();
				break;
			case 5:
				GameResources.enterScoreScreen();
				// bonusValues needs at least four slots. Their sum goes into bonusTotal, and the
				// score plus bonusTotal becomes the total. 5 kills, 3 combos, 100 time and 2 hits
				// add 110.
				bonusValues[0] = player.getKillCount();
				bonusValues[1] = player.getMaxCombo();
				// The time bonus is the time left, timeLimit minus elapsedTime.
				bonusValues[2] = (int) (timeLimit - elapsedTime);
				bonusValues[3] = player.getHitCount();
				bonusTotal = 0;
				for(int index = 0; index< bonusValues.length; index++)
					bonusTotal += bonusValues[index];
				player.setTotalScore(player.getScore() + bonusTotal);
				break;
			case 6:
				exitCounter = 0;
				GameResources.dimOverlay = GameResources.createAlphaBuffer(screenWidth, screenHeight, 125);
				// exitCounter 0 lets paintState draw the dim overlay on the scene map's first
				// frame.
				GameResources.enterSceneMapScreen();
				break;
			case 7:
				dialogTimer = 0;
				dialogStep = 0;
				break;
		}

		// Stored after the setup above, so the setup code still sees the previous substate in
		// currentState.
		currentState = state;
	}
	
	/**
	 * Prepares a pause page, filling helpLines for the help page 4, and makes it current.
	 */
	private void showPausePage(int helpIndex)
	{
		switch(helpIndex)
		{
			case 4:
				visibleLines = 10; //每页显示10行
				helpLines = splitLines(
							 "向上行走：方向键上&数字键2\n" +
							 "向下行走：方向键下&数字键8\n" +
							 "向左行走：方向键左&数字键4\n" +
							 "向右行走：方向键右&数字键6\n" +
							 "快速跑动：连续按2次方向键\n" +
							 "普通攻击：连续按5键\n" +
							 "蓄力攻击：按住5键不放直到\n" +
							 "身体发光后松开\n" +
							 "跳跃：1键/3键\n" +
							 "武器攻击：7键\n" +
							 "绝招攻击：9键\n" +
							 "弹出菜单：左软键\n" +
							 "关闭菜单：右软键\n" +
							 "查看地图：游戏中右软键",font, screenWidth - 20);
				break;
		}
		// pausePage takes the page number even for pages whose text is not filled here.
		pausePage = helpIndex;
	}

	/**
	 * Asks the platform to open a fixed link on the first pass, printing any failure, and clears
	 * running on the second pass, so run ends and the MIDlet quits either way.
	 */
	private static void openMoreGamesUrl() {
			for (int pass = 0; pass < 2; pass++) {
				if (pass == 0) {
					try {
						FightMIDlet.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
					} catch (Exception ex) {
						System.out.println(new StringBuffer().append("concentwap---error----------").append(ex).toString());
					}
				} else {
					running = false;
				}
			}
	}

	/**
	 * Plays the rolling logo screen 13: each frame clears to black, draws splashImages[2] and then
	 * the pieces of the rollTable row chosen through logoSequence.
	 */
	private void drawRollLogo(Graphics g)
    {
        // Once every frame has been counted, switch to screen 3, start music unless musicOff, and
        // drop splashImages so they can be collected. Nothing is drawn on that tick.
        if((++rollFrame) > (logoSequence.length)-1)
        {
            changeState(3);
			if(!musicOff)
			{
				GameResources.playSound(0);
				GameResources.stopLogoMusic();
			}
            for(int i = 0; i < splashImages.length; i++) { splashImages[i] = null; }
            return;
        }
		else
		{
			g.setClip(0, 0, screenWidth,  screenHeight);
			g.setColor(0);
			g.fillRect(0,0,  screenWidth,  screenHeight);

			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(splashImages[2],screenWidth >> 1,screenHeight >> 3, Graphics.TOP | Graphics.HCENTER);
			try
			{
				// rollIndex starts at 0 and is incremented first, so the first frame shows
				// sequence entry 1.
				rollIndex++;
                if (rollIndex > logoSequence.length-1) { rollIndex = 0; }
				byte rollRow = logoSequence[rollIndex];
				// A negative tile entry leaves the frame with only the black fill and
				// splashImages[2].
				if(rollRow >= 0)
				{
					short[] frameData = this.rollTable[rollRow];
					//每4个数一组：图片序号、区域序号、X偏移、Y偏移
					for(int i = 0; i < frameData.length / 4; i++)
					{
						// Image and region numbers are 1-based and the region sign is ignored;
						// image n is drawn from splashImages[n + 3]. Offsets are shifted by 32 and
						// 39, so the group {1, 3, 10, 5} draws region 3 at (42, 44).
						short[] rect = logoRegions[Math.abs(frameData[(i << 2) + 1]) - 1];
						int drawX = frameData[(i << 2) + 2] + 32;
						int drawY = frameData[(i << 2) + 3] + 39;
						int imageIndex = frameData[(i << 2)] - 1;
						// A piece whose image is not loaded is skipped.
						if (splashImages[imageIndex + 4] != null)
						{
							// Clipping to the region size makes drawing the whole image at the
							// shifted origin show only that region.
							g.setClip(drawX, drawY, rect[2], rect[3]);
							g.drawImage(splashImages[imageIndex + 4], drawX - rect[0], drawY - rect[1], Graphics.LEFT | Graphics.TOP);
						}
				    }
				}
			}
			catch(Exception e)
			{
				System.out.println(new StringBuffer().append("drawRollLogo er: ").append(e).toString());
			}
		}
    }

	/**
	 * Draws the main-menu page in mainMenuPage. Page 0 draws the scrolling background, the title
	 * animation, the item strip and its arrows; the other pages draw the banner with options, help
	 * or text, or the exit and link screens.
	 */
	private void drawMainMenu(Graphics graphics)
	{
		switch(mainMenuPage)
		{
			case 0:
			{
				// debug records how far page 0 got, for the printed message when it throws.
				int debug = 0;
				try
				{
					//左右箭头的抖动偏移
					int[][] arrowOffsets = { { 0, 0, 2, 2, 4, 4, 2, 2 }, { 0, 0, -2, -2, -4, -4, -2, -2 } };
					// arrowPhase cycles from 0 to 7 through the offsets above.
					arrowPhase = arrowPhase >= arrowOffsets[0].length - 1 ? 0 : arrowPhase + 1;
					debug = 1;
					graphics.setFont(font);
					// The background is drawn twice, one screen width apart, so a strip as wide as
					// the screen shows no gap at any bgOffset between 0 and -screenWidth.
					graphics.drawImage(backgroundImages[0], bgOffset, 0, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(backgroundImages[0], screenWidth + bgOffset, 0, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(backgroundImages[2], 0, backgroundImages[1].getHeight() - 16, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(backgroundImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
					debug = 2;
					// titleAnimFrame picks one of four equal-width cells in backgroundImages[3].
					graphics.drawRegion(backgroundImages[3], titleAnimFrame * backgroundImages[3].getWidth() / 4, 0,
							backgroundImages[3].getWidth() / 4, backgroundImages[3].getHeight(), 0, 103, 168,
							Graphics.TOP | Graphics.LEFT);
					graphics.setFont(font);
					graphics.setColor(13157223);
					debug = 3;
					font.stringWidth(GameResources.gameMenuItems[0]);
					int barY = screenHeight - 20;
					graphics.setColor(0);
					graphics.fillRect(0, barY, screenWidth, barY + 20);
					debug = 6;
					dialogCount++;
					GameResources.drawFade(graphics, false, 25);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(0xffffff);
					int length = GameResources.gameMenuItems.length;
					// Item text sits 31 px above the bottom edge.
					int textY = screenHeight - 31;
					//菜单项左右滚动，每次移动80像素
					if(moveLeft)
					{
						// Scrolling moves 20 px per frame and stops when menuScrollX reaches a
						// multiple of 80, so one step takes four frames before levelIndex wraps
						// forward.
						menuScrollX -= 20;
						if(menuScrollX % 80 == 0)
						{
							moveLeft = false;
							menuScrollX = 0;
							levelIndex = levelIndex != length - 1 ? levelIndex + 1 : 0;
						}
					}
					if(moveRight)
					{
						menuScrollX += 20;
						if(menuScrollX % 80 == 0)
						{
							moveRight = false;
							menuScrollX = 0;
							levelIndex = levelIndex != 0 ? levelIndex - 1 : length - 1;
						}
					}
					// Item 2 is drawn in red and every other item in white.
					if(levelIndex == 2)
					{
						graphics.setColor(0xff0000);
					}
					else
					{
						graphics.setColor(0xffffff);
					}
					// first = length - 2 centres the strip: entry i shows item (i - 2 +
					// levelIndex) mod length at x 86 + (i - 2) * 200, so the highlighted item
					// lands at x 86. With five items and levelIndex 0, entries show items 3, 4, 0,
					// 1 and 2.
					int first = length - 2;
					for(int i = 0; i < length; i++)
					{
						graphics.drawString(GameResources.gameMenuItems[(i + first + levelIndex) % length], 86 + (i - 2) * 200 + menuScrollX, textY, Graphics.TOP | Graphics.LEFT);
					}
					// The highlighted item is drawn once more at x 86 plus the scroll offset.
					graphics.drawString(GameResources.gameMenuItems[levelIndex], 86 + menuScrollX, textY, Graphics.TOP | Graphics.LEFT);
					// The arrows are hidden while the strip scrolls.
					if(!moveRight && !moveLeft)
					{
						// arrowOffsets pushes the left arrow left and the right arrow right by 0,
						// 2 or 4 px as arrowPhase cycles.
						GameResources.drawArrow(graphics, (screenWidth >> 1) - 45 - backgroundImages[1].getWidth() + arrowOffsets[0][arrowPhase], screenHeight - 23, 2, 14277081);
						GameResources.drawArrow(graphics, (screenWidth >> 1) + 51 + arrowOffsets[1][arrowPhase], screenHeight - 23, 3, 14277081);
					}
				}
				catch(Exception e)
				{
					showErrorAlert(intToString(4), e);
					System.out.println(new StringBuffer("main =  ").append(e).append(" debug = ").append(debug).toString());
				}
				break;
			}
			case 1:
				break;
		    // Page 2 is shown when menu entry 1 finds no save.
		    case 2:
			    drawTopBanner(graphics); //画上边
				graphics.setColor(0xffffff);
				graphics.setFont(font);
				graphics.drawString(GameResources.uiStrings[43], getWidth()/2, 19, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(GameResources.uiStrings[9], screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				break;
		    case 3:
			    drawTopBanner(graphics); //画上边
				drawOptionsMenu(graphics);
			    break;
			case 4:
				drawTopBanner(graphics); //画上边
				drawScrollList(graphics);
			    break;
            case 5:
                drawAbout(graphics);
                break;
			case 6:
				graphics.setFont(font);
				graphics.setClip(0,0, screenWidth,screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0,0, screenWidth,screenHeight);
				// Before confirmPending the page asks a question with two answers in the bottom
				// corners; after it, it shows splashImages[3] with three text lines and two corner
				// labels.
				if(!confirmPending)
				{
					graphics.setColor(0xffffff);
					graphics.drawString("确定退出游戏吗？", screenWidth >> 1, 50, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("是", 1, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("否", screenWidth - 20, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					graphics.drawImage(splashImages[3],screenWidth >> 1,screenHeight >> 1,Graphics.VCENTER|Graphics.HCENTER);
					graphics.setColor(0xffffff);
					graphics.drawString("更多精彩游戏", screenWidth >> 1, 117, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("尽在游戏频道", screenWidth >> 1, 137, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("wap.portal.example", screenWidth >> 1, 157, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("确定", 2, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("退出", screenWidth - 42, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				}
				break;
			// Page 7 asks before opening the link; run opens it on 4096 and returns to page 0 on
			// 8192.
			case 7:
				graphics.setFont(font);
				graphics.setClip(0,0, screenWidth,screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0,0, screenWidth,screenHeight);
				graphics.drawImage(splashImages[3],screenWidth >> 1,screenHeight >> 1,Graphics.VCENTER|Graphics.HCENTER);
				graphics.setColor(0xffffff);
				graphics.drawString("你确定要访问游戏", screenWidth >> 1, 117, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("频道并退出游戏吗？", screenWidth >> 1, 137, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("确定", 2, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("返回", screenWidth - 40, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				break;
			default:
		}
	}

	/**
	 * Advances the loading bar once per frame on screen 7; when the bar is full and LevelLoader
	 * reports loaded, it enters the loaded screen, opens the curtain and starts the level music.
	 */
	private void updateLoading()
	{
		if(!LevelLoader.loaded)
		{
			// Before LevelLoader.loaded, progress climbs 10 per tick up to 20, then 3 per tick (0, 10,
			// 20, 23, 26...). Once ready it climbs 30 per tick.
			if(loadProgress <= 10)
			{
				loadProgress += 10;
			}
			else
			{
				loadProgress += 3;
			}
		}
		else
		{
			loadProgress += 30;
		}

		// Progress caps at 270, which is 27 blocks in drawLoading. It holds there until
		// LevelLoader.loaded, then enters the next state and restarts at 0.
		if(loadProgress >= 270)
		{
			loadProgress =270;

			if(LevelLoader.loaded)
			{
				try
				{
					// LevelLoader.currentLoadStep names the screen to enter; a failure is only
					// printed and the bar is reset anyway.
					enterState(LevelLoader.currentLoadStep);
				}
				catch(Exception e)
				{
					System.out.println(new StringBuffer().append("loadingupdate ex ").append(e).toString());
				}
				LevelLoader.loaded = false;
				// Every next state except 3 sets curtainOpening, which blocks the help and exit keys in
				// state 0.
				if(LevelLoader.currentLoadStep != 3) { curtainOpening = true; }
				// Music 1 replaces music 0 unless it already plays or music is off.
				if(!GameResources.soundPlaying[1] && !musicOff)
				{
					GameResources.playSound(1);
					GameResources.stopSound(0, true);
				}
				loadProgress = 0;
			}
		}
	}

	/**
	 * Loading screen 7: background, bottom strip, one block per 10 progress, a title string and
	 * the wrapped tip.
	 */
	private void drawLoading(Graphics graphics)
	{
		graphics.drawImage(loadingImages[0], 0, 0, Graphics.LEFT|Graphics.TOP);

		graphics.drawImage(backgroundImages[5], 0, screenHeight - GameResources.imageHeight(backgroundImages[5]), Graphics.LEFT|Graphics.TOP);

		for(int i = 0; i < loadProgress / 10; i++)
		{
            // Block i sits at x 1 + i * (block width + 3), one pixel above the bottom edge.
            graphics.drawImage(loadingImages[1], 1 + i * (GameResources.imageWidth(loadingImages[1]) + 3), screenHeight - GameResources.imageHeight(loadingImages[1]) - 1, Graphics.LEFT|Graphics.TOP);
		}

		graphics.setFont(font);
		graphics.setColor(0xffffff);
		graphics.drawString(GameResources.uiStrings[40],getWidth()/2, screenHeight - GameResources.imageHeight(loadingImages[1]) - 40,Graphics.HCENTER|Graphics.TOP);
		// The tip picked on entry, one wrapped line under another from y 120.
		for(int i = 0; i < helpLines.length; i++)
		{
			graphics.drawString(helpLines[i], 10, 120 + i * font.getHeight(), Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * Handles keys for the in-level substate while gameState is 4; run calls it each frame before
	 * updateState, and every branch reads keys through consumeKey so each press acts only once.
	 */
	private void updateInput()
	{
		switch(currentState)
		{
			case 0:
			{
				// alertOn waits for key 16 and turns into exitOn, which stops the play updates
				// below from running.
				if (alertOn)
				{
					if (consumeKey(16))
					{
						exitOn = true;
						alertOn = false;
					} 
				}
				else if (blinkOn)
				{
					if (consumeKey(16)) {
						// Flag 0 unlocks and starts the pending mission, and flag 1 resumes it.
						if (0 == MissionManager.missionState[MissionManager.getPendingMission()]) {
							MissionManager.setCurrentMission(MissionManager.getPendingMission());
							missionManager.startMission(MissionManager.getPendingMission(), 0);
							missionManager.updateMission();
							missionManager.showUnfinishedDialog();
						} else if (1 == MissionManager.missionState[MissionManager.getPendingMission()]) {
							missionManager.showCompletedDialog();
						}
						// minorMissionRepeats holds (minorMission, interval) pairs. A minor mission below the
						// pending one gets flag 0 when completed is a positive multiple of its interval.
						for (int i = 0; i < (MissionManager.minorMissionRepeats.length >> 1); i++) {
							int minorMission = MissionManager.minorMissionRepeats[(i << 1)];
							int interval = MissionManager.minorMissionRepeats[(i << 1) + 1];
							int completed;
							if (minorMission < MissionManager.getPendingMission() && (completed = missionManager.getCompletedCount()) > 0 && completed % interval == 0) {
								MissionManager.initMinorMission(minorMission, 0);
							}
						}
						// Once the mission choice is made the dialog opens and the hit count
						// restarts.
						dialogActive = true;
						blinkOn = false;
						player.setHitCount(0);
					}
				}

                // Key 16 drives the dialog: on a fully shown page it turns the page or, on the
                // last line, moves to the next message line or closes; on a page still being typed
                // it shows the whole page at once.
                if (dialogActive)
                {
                	if (consumeKey(16)&& dialogActive) {
        				if (pageRevealed) {
        					if (lineCount != -1) {
        						// With 5 wrapped lines, lineCount / 3 is 1, so page 0 turns to
        						// page 1 and page 1 stays.
        						if (pageIndex < lineCount / linesPerPage) {
        							pageIndex++;
        							pageRevealed = false;
        						}
        					}
        					// Only with the cursor on the final wrapped line does the next message
        					// line load or the dialog close.
        					if (lineIndex == lineCount - 1) {
        						if (messageBuffer.equals("")) {
        							dialogActive = false;
        						} else {
        							messageLine = takeMessageLine();
        							//首字符为头像编号
        							if (Integer.parseInt(messageLine.substring(0, 1)) == 0) {
        								dialogPortrait = 0;
        								messageLine = messageLine.substring(1);
        							} else if (Integer.parseInt(messageLine.substring(0, 1)) == 1) {
        								dialogPortrait = 1;
        								messageLine = messageLine.substring(1);
        							} else if (Integer.parseInt(messageLine.substring(0, 1)) == 2) {
        								dialogPortrait = 2;
        								messageLine = messageLine.substring(1);
        							} else if (Integer.parseInt(messageLine.substring(0, 1)) == 3) {
        								dialogPortrait = 3;
        								messageLine = messageLine.substring(1);
        							} else if (Integer.parseInt(messageLine.substring(0, 1)) == 4) {
        								dialogPortrait = 4;
        								messageLine = messageLine.substring(1);
        							}
        						}
        						// Clearing lineCount and the page state makes drawTypewriterText
        						// wrap the new line on its next call.
        						linesPerPage = 0;
        						pageIndex = 0;
        						lineIndex = 0;
        						charCount = 0;
        						pageRevealed = false;
        						lineCount = 0;
        						lines = null;
        						lines = new String[20];
        						System.gc();
        					}
        				} else {
        					// The page jumps to fully shown: the cursor moves to the page's last
        					// line, or to the final line if the page is short, with all its
        					// characters revealed; the next draw sets pageRevealed.
        					if (lineCount <= (pageIndex + 1) * linesPerPage) {
        						lineIndex = lineCount - 1;
        					} else {
        						lineIndex = (pageIndex + 1) * linesPerPage - 1;
        					}
        					charCount = lines[lineIndex].length();
        				}
        			}
                }
				else if (!exitOn)
				{
					if (demoMode)
					{
						if (!isPaused)
						{
							// In the demo, only stage 23 reacts, setting scene 43 on key 8192.
							if (DemoController.demoId == 23)
							{
								if (consumeKey(8192))
								{
									sceneId = 43;
									loadScene(0);
								}
							}
						}
					}
					else
					{
						// Outside the demo the player updates every play frame, through the death
						// update once dying is set.
						if (player.dying)
							player.updateDeath();
						else
							player.update();
					}
				}
				
				// Help and exit keys work only outside the demo and curtainOpening is clear, and 4096 is
				// tried first.
				if (!demoMode && !curtainOpening)
				{ 
					if (consumeKey(4096))
					{
						setState(2);
						showPausePage(0); 
					}
					else if (consumeKey(8192))
					{
						setState(6);
					}
				}				
			}
			break;
			case 1:
				return;
			case 2:
			{
			    switch(pausePage)
				{
					case 0:
						// The help menu ignores keys until menuReady is set.
						if(menuReady)
						{
							if(consumeKey(1))
						    {
							    // Keys 1 and 2 move the highlight up and down within rows 0..3.
							    menuIndex = clampStep(menuIndex,0,3,1); 
						    }
						    else if(consumeKey(2))
							{
						        menuIndex = clampStep(menuIndex,0,3,2);
						    } 
					        else if(consumeKey(16) || consumeKey(4096))
							{
								// Row 0 resumes play, row 1 opens the options page, row 2 the help
								// text and row 3 the end-mission choice.
								switch(menuIndex)
								{
								    case 0:
											setState(0);
										    break;
									case 1:
											showPausePage(3);
										    break;
									case 2:
											showPausePage(4);
										    break;
									case 3:
											showPausePage(6);
										    break;
								}
						    }
						    else if(consumeKey(8192)) 
					        {
							    setState(0); 
					        }
					    }
					    break; 
					case 1:
						if(consumeKey(8192))
						{
							showPausePage(0);
						}
						break;
					case 3: 
						handleKeys(0);
						break;
					case 4:
						if(consumeKey(1))
						{ 
							// Scrolling stops once the last help line reaches the bottom of the
							// visible lines.
							scrollOffset = clampStep(scrollOffset,0,helpLines.length - visibleLines,1);
						}
						else if(consumeKey(2))
						{
							scrollOffset = clampStep(scrollOffset,0,helpLines.length - visibleLines,2);
						}
						else if(consumeKey(8192))
						{
							showPausePage(0);
						}
						break;
					case 6:
						if(consumeKey(1))
					    {
						    quitChoice = clampStep(quitChoice,0,1,1);
						    return;
						} 
					    else if(consumeKey(2))
					    {
							quitChoice = clampStep(quitChoice,0,1,2);
						    return;
					    }
						else if(consumeKey(16) || consumeKey(4096))
						{
							// Choice 0 ends the level: game images are freed, the main menu opens
							// on page 0 and the music swaps; choice 1 returns to the pause menu.
							if(quitChoice == 0)
							{
								GameResources.clearGameImages();
								showMainMenuPage(0);
								changeState(3);
								// Music 1 stops and music 0 starts unless musicOff.
								if(GameResources.soundPlaying[1])
								{
									GameResources.stopSound(1, true);
								}
								if(!GameResources.soundPlaying[0] && !musicOff)
								{
									GameResources.playSound(0);
								}
							}
							else
							{
								showPausePage(0);
							}
							return;
						}
						else if(consumeKey(8192))
					    {
						    showPausePage(0);
						}
						break;
				}				
			}
			break;
			case 3:
			    // 8192 leaves the winImage screen at once instead of waiting for the timeout in
			    // updateState; stateTicks restarts so the next win screen times out from 0.
			    if(consumeKey(8192))
				{
					changeState(3);
					showMainMenuPage(0);
					winImage = null;
					System.gc();
					stateTicks = 0;
				}
				return;
			case 4:
		        // This state leaves as soon as pressedKey is nonzero, with no key needed.
		        if(pressedKey != 0)
			    {
					countdown = 0;
					loseImage = null;
					System.gc();
					GameResources.clearGameImages();
					showMainMenuPage(0);
					changeState(3);
					if(!GameResources.soundPlaying[0] && !musicOff)
					{
						GameResources.playSound(0);
					}
					if(GameResources.soundPlaying[1])
					{
						GameResources.stopSound(1, true);
					}
			    }
				break;
			case 5:
				// Keys are ignored until the screen has been up for 20 frames; after that 4096 or
				// 16 moves on.
				if(++scoreScreenTicks >= 20)
				{
					if(consumeKey(4096) || consumeKey(16))
					{
						scoreScreenTicks = 0;
						// The count for the last levelGoals entry decides. A value of 2 goes to
						// state 3; anything else goes to screen 9.
						if(achievementStates[levelGoals[levelGoals.length - 1]] == 2)
						{
							setState(3);
							return;
						}
						changeState(9);
					}
				}
				break;
			case 6:
				// Any of the three keys closes the scene map and resumes play.
				if(consumeKey(16) || consumeKey(4096) || consumeKey(8192))
					setState(0);
				return;
		}
	}


    /**
     * Draws the in-level substate; paint calls it while gameState is 4. Substate 0 draws the scene
     * and the exit hint, 2 the pause pages, 3 to 5 the result screens, 6 the scene map over a
     * dimmed frame, and 7 the reward popup over the scene.
     */
    private void paintState(Graphics graphics) {
        outer: switch (currentState) {
        case 0:
            // Nothing is drawn for play while the curtain closes; paint draws the curtain itself.
            if (!curtainClosing) {
                drawDefaultScene(graphics);
                if (!demoMode) {
                    // The hint only appears away from the level's goal scene. In an unlinked
                    // scene, once the camera's right edge reaches scrollMaxX, it is shown only while
                    // a type 3 door remains. In a linked scene it waits for the kill goal.
                    if (currentState == 0 && sceneId != levelGoals[levelIndex << 1]) {
                        if (TileMap.mapTypes[sceneId] == -1) {
                            if (cameraX + screenWidth >= scrollMaxX) {
                                int index = 0;
                                int found;
                                while (true) {
                                    // Searches the scene's doors for one of type 3; reaching the
                                    // end without one skips the hint.
                                    if (index >= doors.length) {
                                        found = 0;
                                        break;
                                    }
                                    if (doors[index].type == 3) {
                                        found = 1;
                                        break;
                                    }
                                    index++;
                                }
                                if (found != 0) {
                                    drawIdleHint(graphics);
                                    break;
                                }
                                return;
                            }
                            drawIdleHint(graphics);
                            break;
                        }
                        if (TileMap.bgScroll >= TileMap.scrollLimit) {
                            drawIdleHint(graphics);
                        }
                    }
                    return;
                }
            }
            break;
        case 1:
            return;
        case 2: {
            switch (pausePage) {
            case 0:
                // The pause menu draws the scene under a dim overlay and the sliding menu on top.
                drawDefaultScene(graphics);
                GameResources.drawDimOverlay(graphics, screenWidth, screenHeight, 0, 0);
                drawPauseMenu(graphics);
                break outer;
            case 1: {
                // task status: what is still needed, or completion
                drawTopBanner(graphics);
                graphics.setFont(font);
                graphics.setColor(13943916);
                // In scene 0 the page describes the pending mission; in other scenes the current
                // one.
                if (sceneId == 0) {
                    int missionIndex = MissionManager.getPendingMission();
                    if (MissionManager.missionState[missionIndex] == 0) {
                        graphics.drawString("\u53bb\u67e5\u5c14\u65af\u90a3\u770b\u770b", screenWidth >> 1, 53, Graphics.TOP | Graphics.HCENTER);
                        break;
                    } else if (MissionManager.missionState[missionIndex] == 1) {
                        graphics.drawString(MissionManager.titles[missionIndex], screenWidth >> 1, 53, Graphics.TOP | Graphics.HCENTER);
                        // The count still needed is required minus goalCount, shown as 0 once it
                        // is reached.
                        int required = MissionManager.required(missionIndex);
                        int held = missionManager.goalCount;
                        int remaining;
                        if (required > held) {
                            remaining = required - held;
                        } else {
                            remaining = 0;
                        }
                        graphics.drawString(new StringBuffer("\u8fd8\u9700\u8981").append(MissionManager.countLabels[missionIndex][0]).append(remaining).append(MissionManager.countLabels[missionIndex][1]).toString(), screenWidth >> 1, 166, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawImage(null, screenWidth >> 1, ((screenHeight - GameResources.imageHeight(null)) / 2) + 8, Graphics.TOP | Graphics.HCENTER);
                        break;
                    } else {
                        break outer;
                    }
                } else {
                    int index = MissionManager.getCurrentMission();
                    if (MissionManager.missionState[index] == 1) {
                        graphics.drawString(MissionManager.titles[index], screenWidth >> 1, 53, Graphics.TOP | Graphics.HCENTER);
                        int required = MissionManager.required(index);
                        int held = missionManager.goalCount;
                        int remaining;
                        if (required > held) {
                            remaining = required - held;
                        } else {
                            remaining = 0;
                        }
                        graphics.drawString(new StringBuffer("\u8fd8\u9700\u8981").append(MissionManager.countLabels[index][0]).append(remaining).append(MissionManager.countLabels[index][1]).toString(), screenWidth >> 1, 166, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawImage(null, screenWidth >> 1, ((screenHeight - GameResources.imageHeight(null)) / 2) + 8, Graphics.TOP | Graphics.HCENTER);
                        break;
                    } else if (MissionManager.missionState[index] == 2) {
                        graphics.drawString("\u606d\u559c\uff0c\u4efb\u52a1\u5b8c\u6210\uff01", screenWidth >> 1, 53, Graphics.TOP | Graphics.HCENTER);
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
                drawTopBanner(graphics);
                drawOptionsMenu(graphics);
                break outer;
            }
            case 4: {
                drawTopBanner(graphics);
                drawScrollList(graphics);
                break outer;
            }
            case 6:
                drawEndMissionConfirm(graphics);
                break outer;
            default:
                break outer;
            }
            return;
        }
        case 3: {
            // Win screen: a full fill, bands one tenth of the screen high at the top and bottom
            // with lines on their inner edges, a title, a blinking prompt, winImage and two lines
            // in the demo colour ramp.
            graphics.setColor(16273408);
            graphics.setFont(font);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(4919808);
            graphics.fillRect(0, 0, screenWidth, screenHeight / 10);
            graphics.fillRect(0, screenHeight - (screenHeight / 10), screenWidth, screenHeight / 10);
            graphics.setColor(16750446);
            graphics.drawLine(0, screenHeight / 10, screenWidth, screenHeight / 10);
            graphics.drawLine(0, (screenHeight - (screenHeight / 10)) - 1, screenWidth, (screenHeight - (screenHeight / 10)) - 1);
            graphics.drawString(GameResources.uiStrings[14], screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
            drawBlinkText(graphics, GameResources.uiStrings[15], 16750446, (screenWidth - (2 * font.stringWidth(GameResources.uiStrings[28]))) - 2, (screenHeight - font.getHeight()) - 2, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0);
            graphics.drawImage(winImage, screenWidth >> 1, 68, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(nextDemoColor(demoColors, 4));
            graphics.drawString(GameResources.uiStrings[16], screenWidth >> 1, 220, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString(GameResources.uiStrings[17], screenWidth >> 1, 245, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        case 4: {
            GameResources.resetClip(graphics);
            // loseImage is centred, and the text is drawn black and then white one pixel up and
            // left, giving it a shadow.
            graphics.drawImage(loseImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            graphics.setColor(0);
            graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", screenWidth >> 1, screenHeight - 95, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(16777215);
            graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", (screenWidth >> 1) - 1, screenHeight - 95 - 1, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        case 5:
            drawScoreScreen(graphics);
            break;
        case 6: {
            // The dim overlay is drawn only on the scene map's first frame, since exitCounter then
            // becomes 1.
            if (exitCounter == 0) {
                GameResources.drawDimOverlay(graphics, screenWidth, screenHeight, 0, 0);
                exitCounter++;
            }
            // menuPanelImage is drawn with its right edge at the screen centre and again with
            // transform 1 starting at the centre, forming one panel twice as wide.
            graphics.drawImage(menuPanelImage, (screenWidth - (menuPanelImage.getWidth() << 1)) >> 1, (screenHeight - menuPanelImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
            GameResources.drawImageRegion(graphics, 0, 0, menuPanelImage.getWidth(), menuPanelImage.getHeight(), screenWidth >> 1, (screenHeight - menuPanelImage.getHeight()) >> 1, 1, menuPanelImage);
            GameResources.resetClip(graphics);
            GameResources.drawBox(graphics, (screenWidth - 140) >> 1, 80, 139, 85, 0, 8691900);
            // barImage holds eight frames side by side; levelIndex picks the one drawn over the
            // box.
            int frameWidth = GameResources.imageWidth(barImage) / 8;
            GameResources.drawImageRegion(graphics, levelIndex * frameWidth, 0, frameWidth, GameResources.imageHeight(barImage), (screenWidth - frameWidth) >> 1, 83, 0, barImage);
            drawSceneMap(graphics);
            return;
        }
        case 7: {
            drawDefaultScene(graphics);
            GameResources.resetClip(graphics);
            graphics.setFont(font);
            graphics.setColor(7995392);
            // The box grows 20 px wider and 6 px taller per dialogStep, around a fixed
            // centre. At 0 it is 16x6 at (112,107), and at 9 it is 196x60 at (22,80). The fill
            // sits one pixel inside the border.
            graphics.drawRect(112 - 10 * dialogStep, 107 - 3 * dialogStep, 16 + 20 * dialogStep, 6 + 6 * dialogStep);
            graphics.setColor(0);
            graphics.fillRect(113 - 10 * dialogStep, 108 - 3 * dialogStep, 15 + 20 * dialogStep, 5 + 6 * dialogStep);
            graphics.setColor(12306175);
            if (dialogStep >= 9) {
                graphics.drawString(new StringBuffer(String.valueOf(GameResources.uiStrings[0])).append("“").append(GameResources.skillDescriptions[rewardSkill][0]).append("”").append(GameResources.uiStrings[1]).toString(), getWidth() / 2, 107 - 3 * dialogStep + 10, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(skillIcons[rewardSkill], getWidth() / 2, 107 - 3 * dialogStep + 35, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        default:
            break;
        }
    }

    /**
     * Shows nothing while enemies or generators are active, and any activity resets the counter.
     * After 20 idle frames, idleHintPattern is read as a repeating pattern, and each 0 byte draws
     * hudImages[8] for that frame.
     */
    private static void drawIdleHint(Graphics graphics) {
        if (activeCount <= 0 && !hasActiveGenerator()) {
            GameResources.resetClip(graphics);
            if (idleHintTick++ >= 20) {
            	if (idleHintTick-20> idleHintPattern.length-1) {
            		idleHintTick=20;
            	}
                if (idleHintPattern[idleHintTick - 20] == 0) {
                    graphics.drawImage(hudImages[8], (screenWidth - GameResources.imageWidth(hudImages[8])) - 20, (screenHeight / 2) - 50, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            idleHintTick = 0;
        }
    }

    static String getText(int index) {
        return GameResources.uiStrings[index];
    }

    /**
     * Steps value by one toward the bound the mode names: modes 1 and 4 lower it but not below 0,
     * modes 2 and 8 raise it but not above high, and any other mode returns it unchanged. The mode
     * values match the up, down, left and right action bits. Example: clampStep(0, 0, 3, 1) gives
     * 0 and clampStep(2, 0, 3, 2) gives 3.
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
     * Key handling of the options page, shared by main-menu page 3 and pause page 3; gameState
     * tells which menu to return to and which music to switch.
     */
    private void handleKeys(int key) {
        if (consumeKey(8192)) {
            // Leaving commits the vibration choice: option 0 enables vibration and option 1
            // disables it. The page then returns to main-menu page 0 or pause page 0.
            if (vibrationOption == 0) {
                vibrationEnabled = true;
            } else {
                vibrationEnabled = false;
            }
            if(gameState==3){
            	showMainMenuPage(0);
            	return;
            }
            if(gameState==4){
            	showPausePage(0);
            	return;
            }
        } else if (consumeKey(1)) {
            optionRow = clampStep(optionRow, 0, 1, 1);
        } else if (consumeKey(2)) {
            optionRow = clampStep(optionRow, 0, 1, 2);
        } else if (consumeKey(4)) {
            // Key 4 on the music row selects option 0 and starts the current screen's music if
            // silent; key 8 selects option 1 and stops it. On the vibration row both keys only
            // change vibrationOption.
            if (optionRow != 0) {
                vibrationOption = clampStep(vibrationOption, 0, 1, 4);
            } else {
                musicOption = clampStep(musicOption, 0, 1, 4);
                if (gameState == 3) {
                    if (!GameResources.soundPlaying[0]) {
                        musicOff = false;
                        GameResources.playSound(0);
                    }
                } else if (gameState == 4 && !GameResources.soundPlaying[1]) {
                    musicOff = false;
                    GameResources.playSound(1);
                }
            }
        } else if (consumeKey(8)) {
            if (optionRow == 0) {
                musicOption = clampStep(musicOption, 0, 1, 8);
                if (gameState == 3) {
                    if (GameResources.soundPlaying[0]) {
                        musicOff = true;
                        GameResources.stopSound(0, true);
                    }
                } else if (gameState == 4 && GameResources.soundPlaying[1]) {
                    musicOff = true;
                    GameResources.stopSound(1, true);
                }
            } else {
                vibrationOption = clampStep(vibrationOption, 0, 1, 8);
            }
        }
    }

    private void drawAbout(Graphics graphics) {
        String[] aboutLines = {"游戏名称:无主之城", "发行商:星河科技", "提供商:星河科技", "客服电话:010-55501234", "客服信箱:", "service@support.example", "公司网站:", "wap.support.example"};
        drawTopBanner(graphics);
        graphics.setFont(font);
        graphics.setColor(16777215);
        for (int i = 0; i < aboutLines.length; i++) {
            graphics.drawString(aboutLines[i], 10, 65 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawString(GameResources.uiStrings[11], screenWidth >> 1, 19, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(GameResources.uiStrings[9], screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * When FighterActor.statBonuses[18] is -1, every spawned enemy is deactivated once and the
     * value becomes -2 so the sweep does not repeat.
     */
    private static void updateFlags() {
        if (FighterActor.statBonuses[18] == -1) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].isSpawned()) {
                    enemies[i].active = false;
                }
            }
            FighterActor.statBonuses[18] = -2;
        }
    }

    /**
     * Runs every play frame, and once more when a level ends. It records goals met in the current
     * scene in achievementMet, promotes achievementStates, then unlocks the reward skill of each
     * achieved entry whose skill is still locked and queues its popup. step records progress for
     * the printed message when anything throws.
     */
    private static void checkAchievements() {
        int step = 0;
        try {
            // Nothing is checked once the player is dead.
            if (!player.dead) {
                step = 1;
                // Each medalGoals row is {scene, threshold, achievement index}; only rows for the
                // current scene are tested, and the row number j chooses the test.
                for (int j = 0; j < GameResources.medalGoals.length; j++) {
                    if (sceneId == GameResources.medalGoals[j][0]) {
                        switch (j) {
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                            // Rows 0, 2, 4 and 6 are met by reaching the score threshold.
                            if (player.getScore() >= GameResources.medalGoals[j][1]) {
                                // flag assignment
                                int cacheIndex = GameResources.medalGoals[j][2];
                                achievementMet[cacheIndex] = 1;
                            }
                            break;
                        case 5:
                        case 7:
                            // Rows 5 and 7 are met while health is full.
                            if (player.getHp() >= player.getMaxHp()) {
                                int cacheIndex = GameResources.medalGoals[j][2];
                                achievementMet[cacheIndex] = 1;
                            }
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            // Rows 8 to 13 test every active trap by type: type 3 once timer / 3
                            // reaches 49, that is a timer of 147 or more; types 4 and 5 when
                            // broken while the entry is armed; types 8 and 9 when Enemy3.done is
                            // set.
                            for (int trapIndex = 0; trapIndex < traps.length; trapIndex++) {
                                if (traps[trapIndex].isActive()) {
                                    switch (traps[trapIndex].type) {
                                    case 3:
                                        if (traps[trapIndex].timer / 3 >= 49) {
                                            int cacheIndex = GameResources.medalGoals[j][2];
                                            achievementMet[cacheIndex] = 1;
                                        }
                                        break;
                                    case 4:
                                    case 5:
                                        if (traps[trapIndex].broken) {
                                            if (achievementStates[GameResources.medalGoals[j][2]] == 1) {
                                                int cacheIndex = GameResources.medalGoals[j][2];
                                                achievementMet[cacheIndex] = 1;
                                            }
                                        }
                                        break;
                                    case 8:
                                    case 9:
                                        if (Enemy3.done) {
                                            int cacheIndex = GameResources.medalGoals[j][2];
                                            achievementMet[cacheIndex] = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            // The other rows are met when elapsedTime has not passed the row's
                            // threshold.
                            if (elapsedTime <= GameResources.medalGoals[j][1]) {
                                int cacheIndex = GameResources.medalGoals[j][2];
                                achievementMet[cacheIndex] = 1;
                            }
                            break;
                        }
                    }
                }
                step = 2;
                // levelGoals holds two shorts per level: entry levelIndex*2 is the level's goal
                // scene and the next entry is a reward index, or -1 for none. For levelIndex 3
                // these are entries 6 and 7.
                if (sceneId == levelGoals[levelIndex << 1] && levelGoals[(levelIndex << 1) + 1] != -1) {
                    step = 3;
                    if (achievementStates[levelGoals[(levelIndex << 1) + 1]] == 1) {
                        step = 4;
                        // Reward indices 20 and 21 also need the camera's right edge to reach the
                        // scene width; the others only need every enemy and generator gone.
                        if (levelGoals[(levelIndex << 1) + 1] != 20 && levelGoals[(levelIndex << 1) + 1] != 21) {
                            if (activeCount <= 0 && !hasActiveGenerator()) {
                                step = 7;
                                short achievementIndex = levelGoals[(levelIndex << 1) + 1];
                                achievementMet[achievementIndex] = 1;
                            }
                        } else {
                            step = 5;
                            if (cameraX + screenWidth >= TileMap.sceneWidths[sceneId] && activeCount <= 0 && !hasActiveGenerator()) {
                                step = 6;
                                short achievementIndex = levelGoals[(levelIndex << 1) + 1];
                                achievementMet[achievementIndex] = 1;
                            }
                        }
                    }
                }
                step = 8;
                // An idle entry becomes armed when its medalTable row does not start with -1, and
                // an armed entry becomes achieved once its goal was met; both steps can happen for
                // one entry in the same call.
                for (int j = 0; j < achievementStates.length; j++) {
                    if (achievementStates[j] == 0 && GameResources.medalTable[j][0] != -1) {
                        achievementStates[j] = 1;
                    }
                    if (achievementStates[j] == 1 && achievementMet[j] == 1) {
                        achievementStates[j] = 2;
                    }
                }
                step = 9;
                for (int j = 0; j < achievementStates.length; j++) {
                    // The last two entries never open the reward dialog. The skillUnlocked slot makes
                    // each dialog fire only once, and rewardPopupDelay 15 starts its display.
                    if (j < achievementStates.length - 2 && achievementStates[j] == 2) {
                        step = 10;
                        // medalTable column 1 names the skill an entry unlocks.
                        if (skillUnlocked[GameResources.medalTable[j][1]] == 0) {
                            step = 11;
                            byte skillIndex;
                            rewardSkill = skillIndex = GameResources.medalTable[j][1];
                            skillUnlocked[skillIndex] = 1;
                            rewardPopupDelay = 15;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("check erro =  ").append(e).append(" debug =  ").append(step).toString());
        }
    }

    /**
     * Remaining time is timeLimit minus timerTicks divided by 10, or by 20 when flag 17 is set,
     * and it is shown as MM:SS. For 125 remaining the digits are 0, 2, 0 and 5.
     */
    private static void drawTimer(Graphics graphics) {
        int divisor = FighterActor.statBonuses[17] == 0 ? 10 : 20;
        elapsedTime = timerTicks / divisor;
        int minutes = (int) ((timeLimit - elapsedTime) / 60L);
        int seconds = (int) ((timeLimit - elapsedTime) % 60L);
        int minTens = minutes / 10;
        int minOnes = minutes % 10;
        int secTens = seconds / 10;
        int secOnes = seconds % 10;
        int digitWidth = hudImages[14].getWidth() / 10;
        int height = hudImages[14].getHeight();
        int digitImage = 14;
        // With under 60 left, the digit image alternates between 14 and 7 on each call.
        if (timeLimit - elapsedTime < 60L) {
            if (flickerCounter++ % 2 == 0) {
                digitImage = 14;
            } else {
                digitImage = 7;
            }
        }
        // Digits start at x 107 on y 32, each later one about one digit width plus 2 or 3 px
        // further right.
        GameResources.drawImageRegion(graphics, minTens * digitWidth, 0, digitWidth, height, 107, 32, 0, hudImages[digitImage]);
        GameResources.drawImageRegion(graphics, minOnes * digitWidth, 0, digitWidth, height, digitWidth + 108 + 2 - 1, 32, 0, hudImages[digitImage]);
        GameResources.drawImageRegion(graphics, secTens * digitWidth, 0, digitWidth, height, 108 + 2 * digitWidth + 4, 32, 0, hudImages[digitImage]);
        GameResources.drawImageRegion(graphics, secOnes * digitWidth, 0, digitWidth, height, 108 + 3 * digitWidth + 6, 32, 0, hudImages[digitImage]);
        // Once elapsedTime reaches timeLimit, play moves to substate 4.
        if (elapsedTime >= timeLimit) {
            setState(4);
        }
    }


    static Image scoreImage;

    /**
     * Paints one play frame in layers: map, blackout and flash, depth-sorted objects, lights,
     * particles, the HUD with health, mana, money panel, gain number and level, the timer and area
     * number, the dialog box, bottom and skill bars, demo overlay and popup, then the border. bug
     * and the inner counters record progress for the printed messages when a step throws.
     */
    private void drawDefaultScene(Graphics graphics) {
        int bug = 0;
        // blackoutDrawn starts each frame clear and is set only if the blackout fill below runs.
        blackoutDrawn = false;

        try {
        
            bug = 1;
            TileMap.drawMap(graphics);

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

                for (int i = 0; i < drawTotal; i++) {
                    switch (drawType[i]) {

                    // Entry type 0 is the player, added first by buildDrawList.
                    case 0:
                        drawBug = 2;
                        player.draw(graphics);
                        break;

                    case 1:
                        drawBug = 1;

                        enemies[drawObjId[i]].draw(graphics);

                        break;
                    case 2:
                        drawBug = 10;
                        bullets[drawObjId[i]].draw(graphics);
                        break;

                    // Actors stay hidden while the screen is blacked out. While flashing, they are
                    // drawn only when flashPhase is non-zero.
                    case 3:
                        drawBug = 0;
                        if (!flashing) {
                            if (!blackout && !blackoutDrawn)
                                traps[drawObjId[i]].paint(graphics);
                        } else {
                            if (flashPhase != 0) {
                                traps[drawObjId[i]].paint(graphics);
                            }
                        }
                        break;
                    case 4:
                        drawBug = 90;
                        items[drawObjId[i]].draw(graphics);
                        break;

                    // Types 5, 10 and 11 draw nothing here.
                    case 5:
                        drawBug = 80;
                        break;
                    case 6:
                        drawBug = 70;
                        npcs[drawObjId[i]].render(graphics);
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
                                doors[drawObjId[i]].draw(graphics);
                        } else {
                            if (flashPhase != 0) {
                                doors[drawObjId[i]].draw(graphics);
                            }
                        }

                        break;
                    case 9:
                        drawBlackout(graphics);
                        drawFlash(graphics);

                        drawBug = 50;
                        break;
                    // Each map object is followed by the blackout and flash layers again, so those
                    // layers also cover everything drawn before it in the list.
                    case 12:
                        mapObjects[drawObjId[i]].drawObject(graphics);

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
            
            // Lights are skipped while the screen is blacked out; scene 6 also gets an overlay.
            if (!blackout && !blackoutDrawn) {

                // 绘制地形
                TileMap.drawLights(graphics);
                if (sceneId == 6)
                {
                    TileMap.drawOverlay(graphics);
                }
            }

            // 绘制HUD血那些
            bug = 6;

            GameResources.drawParticles(graphics);

            bug = 8;
            int stateBug = 0;
            try {
                stateBug = 1;
                GameResources.resetClip(graphics);
                graphics.drawImage(hudImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0);
                stateBug = 2;
                // The bars are drawn full in hudImages[0] and the lost part is covered in black:
                // for hp 50 of 100, 50 * 99 / 100 is 49, so the black rectangle starts at x 82 and
                // is 50 px wide. Mana uses the same scale 11 px lower.
                graphics.fillRect(33 + player.getHp() * 99 / player.getMaxHp(), 8,
                        99 - player.getHp() * 99 / player.getMaxHp(), 4);
                stateBug = 3;
                graphics.fillRect(33 + player.getMp() * 99 / player.getMaxMp(), 19,
                        99 - player.getMp() * 99 / player.getMaxMp(), 4);
                stateBug = 4;
                // Current and maximum values are drawn next to each bar, 28 px apart.
                GameResources.drawNumber(graphics, hudImages[2], 150, 7, 6, 6, player.getHp(), 20);
                GameResources.drawNumber(graphics, hudImages[2], 178, 7, 6, 6, player.getMaxHp(), 20);
                stateBug = 5;
                GameResources.drawNumber(graphics, hudImages[3], 150, 18, 6, 6, player.getMp(), 20);
                GameResources.drawNumber(graphics, hudImages[3], 178, 18, 6, 6, player.getMaxMp(), 20);
                stateBug = 6;
                GameResources.resetClip(graphics);
                // classId picks a 21 x 22 cell of hudImages[1], drawn at x 186.
                graphics.drawRegion(hudImages[1], player.classId * 21, 0, 21, 22, 0, 186, 3, Graphics.TOP | Graphics.LEFT);
                stateBug = 7;
                GameResources.resetClip(graphics);
                // 金钱面板，moneyPanelSlide 为滑入的距离
                if (moneyPanelSlide > 0) {
                    int digitWidth = hudImages[4].getWidth() / 10;
                    int digitHeight = hudImages[4].getHeight();
                    int moneyShift = 0;
                    String moneyText = String.valueOf(player.getGold());
                    int money = Integer.parseInt(moneyText);
                    // Thresholds apply one after another, so the last match wins. For money 250:
                    // moneyShift 26, moneyIconShift 4. Below 10, moneyIconShift keeps whatever value it had
                    // from an earlier frame.
                    if (money >= 10) {
                        moneyShift = 10;
                        moneyIconShift = 3;
                    }
                    if (money >= 100) {
                        moneyShift = 26;
                        moneyIconShift = 4;
                    }
                    if (money >= 1000) {
                        moneyShift = 30;
                        moneyIconShift = 15;
                    }
                    if (money >= 10000) {
                        moneyShift = 30;
                        moneyIconShift = 30;
                    }
                    // No digits are drawn for zero gold.
                    if (player.getGold() != 0) {
                        GameResources.drawDigitString(graphics, moneyText, digitWidth, digitHeight,
                                30 + moneyPanelSlide - 99 - moneyShift, 40, hudImages[4]);
                    }
                    GameResources.resetClip(graphics);
                    graphics.drawImage(hudImages[5], -1 + moneyPanelSlide - 99, 40, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(hudImages[16], 50 + moneyPanelSlide - 99 + moneyIconShift, 35, Graphics.TOP | Graphics.LEFT);
                    // Clipping to player.expWidth shows that many px of the experience bar.
                    graphics.setClip(16 + moneyPanelSlide - 99, 62, player.expWidth, 9);
                    graphics.drawImage(hudImages[9], 16 + moneyPanelSlide - 99, 62, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(hudImages[10], 16 + hudImages[9].getWidth() + moneyPanelSlide - 99, 62, Graphics.TOP | Graphics.LEFT);
                }
                GameResources.resetClip(graphics);
                // 获得数值向上飘动
                if (gainTimer > 0) {
                    if (currentState == 0) {
                        gainTimer -= 2;
                        gainRise = gainTick++;
                    }
                    GameResources.drawNumber(graphics, hudImages[13], 45, 59 - gainRise,
                            GameResources.imageWidth(hudImages[13]) / 11, GameResources.imageHeight(hudImages[13]),
                            player.lastGain * 10, 2);
                    GameResources.resetClip(graphics);
                    GameResources.drawImageRegion(graphics, 10 * (hudImages[13].getWidth() / 11), 0,
                            hudImages[13].getWidth() / 11, hudImages[13].getHeight(), 45, 59 - gainRise, 0,
                            hudImages[13]);
                } else {
                    gainTick = 0;
                    gainTimer = 0;
                }
                // In play the panel slides in 20 px per frame while player.showPanel is set and
                // out 25 px otherwise, capped at 99 and 0; each outgoing frame that starts at 49
                // or more sets gainTimer to 20, so the gain float runs as the panel leaves.
                if (currentState == 0) {
                    if (player.showPanel) {
                        if ((moneyPanelSlide += 20) >= 99) {
                            moneyPanelSlide = 99;
                        }
                    } else {
                        if (moneyPanelSlide >= 49) {
                            gainTimer = 20;
                        }
                        if ((moneyPanelSlide -= 25) <= 0) {
                            moneyPanelSlide = 0;
                        }
                    }
                }
                stateBug = 8;
                int levelImage = 14;
                // During a level-up the level digits alternate between image 7 and image 14 on odd
                // and even flickerCounter.
                if (FighterActor.levelUpFlash) {
                    if (flickerCounter % 2 == 0) {
                        levelImage = 7;
                    } else {
                        levelImage = 14;
                    }
                }
                // During a level-up flash the level number uses the alternating image.
                stateBug = 9;
                GameResources.drawNumber(graphics, hudImages[levelImage], 7, GameResources.imageHeight(hudImages[0]) - 8,
                        GameResources.imageWidth(hudImages[levelImage]) / 10, GameResources.imageHeight(hudImages[levelImage]),
                        player.level, 20);
            } catch (Exception ex) {
                showErrorAlert(intToString(9), ex);
                System.out.println("drawState =  " + ex + " debug  " + stateBug);
            }

            bug = 9;

            drawTimer(graphics);

            bug = 10;
            // The area box sits on top of the bottom bar at the right edge, with the area number
            // 40 px in.
            int barX = screenWidth - hudImages[12].getWidth();
            int barY = screenHeight - GameResources.imageHeight(hudImages[6])
                    - GameResources.imageHeight(hudImages[12]) + 1;
            GameResources.resetClip(graphics);
            graphics.drawImage(hudImages[12], barX, barY, Graphics.TOP | Graphics.LEFT);
            GameResources.drawNumber(graphics, hudImages[14], barX + 40, barY + 4,
                    GameResources.imageWidth(hudImages[14]) / 10, GameResources.imageHeight(hudImages[14]),
                    player.areaNumber, 20);

            bug = 11;
            if (dialogActive) {
                // 绘制对话框
                graphics.setFont(font);
                GameResources.resetClip(graphics);
                // The dialog image hangs with its bottom 186 px above the screen bottom; the text
                // starts three font lines plus 14 px above that, at x 60, three lines per page.
                graphics.drawImage(dialogImages[0], 0, screenHeight - 186, Graphics.BOTTOM | Graphics.LEFT);
                drawTypewriterText(graphics, messageLine, 60,
                        screenHeight - font.getHeight() * 3 - 6 - 186 - 8, 3, screenWidth - 57, 0, 0, 0xfff000);
                graphics.setColor(0);
                // The caret square shows on every fifth call of the shared blinkIndex counter.
                if (blinkIndex++ % 5 == 0) {
                    graphics.fillRect(117, 125, 7, 7);
                }
                Image portrait = dialogImages[1];
                // The portrait strip holds 6 frames. dialogPortrait picks both the frame and the
                // entry in DemoController.roleNames.
                int frameWidth = GameResources.imageWidth(portrait) / 6;
                int frameX = dialogPortrait * frameWidth;
                int frameHeight = GameResources.imageHeight(portrait);
                int portraitY = screenHeight - GameResources.imageHeight(dialogImages[0])
                        - GameResources.imageHeight(portrait) + frameHeight + 3 - 186;
                graphics.setColor(0x8dbff2);
                graphics.drawString(DemoController.roleNames[dialogPortrait], 2, portraitY + 59, Graphics.TOP | Graphics.LEFT);
                GameResources.drawImageRegion(graphics, frameX, 0, frameWidth, frameHeight, 0, portraitY, 0, portrait);
            } else if (exitOn) {

                bug = 12;
            }

            // 绘制底栏
            bug = 13;
            drawBottomBar(graphics);


            bug = 14;
            drawSkillBar(graphics, 87, 300);


            // The engine overlay is drawn only in demoMode and while neither curtain flag is set.
            if(demoMode && (!curtainOpening && !curtainClosing))DemoController.drawFade(graphics);

            // The popup's box grows one step per frame for nine frames, holds until dialogTimer
            // reaches 35, then shrinks a step per frame; the call after it is back at step 0 hides
            // the popup and resets the timer.
            if (Popup.shown) {   //弹出框
               graphics.setFont(font);
                graphics.setColor(0x7a0000);

                // Popup box grows around a fixed centre as dialogStep goes from 0 to 9. At 9 the
                // border is 232 x 60 at (4, 80).
                graphics.drawRect(112 - 12 * dialogStep,
                        107 - 3 * dialogStep, 16 + 24 * dialogStep, 6 + 6
                                * dialogStep);

                graphics.setColor(0x000000);

                graphics.fillRect(113 - 12 * dialogStep,
                        108 - 3 * dialogStep, 15 + 24 * dialogStep, 5 + 6
                                * dialogStep);

                if (dialogStep >= 9) {
                    GameResources.resetClip(graphics);

                    graphics.setColor(0xbbc6ff);

                    graphics.drawString(GameResources.uiStrings[2] + "\u201c"
                                                    + GameResources.missionTexts[dialogIndex]
                                                    + "\u201d" + GameResources.uiStrings[3], getWidth() / 2, 107 - 3 * dialogStep + 20, Graphics.TOP | Graphics.HCENTER);
                }
               
                if (dialogTimer++ >= 35) {

                    if (dialogStep <= 0) {
                       dialogStep = 0;
                        dialogTimer = 0;
                        Popup.shown = false;
                    } else {
                        dialogStep--;
                    }

                } else {
                    if (dialogStep < 9)
                        dialogStep++;

                    else {
                        dialogStep = 9;
                    }
                }
            }
            // Scenes 6 and 10 get one more fade layer over the whole frame.
            if (sceneId == 6||sceneId==10) {
                GameResources.drawFade(graphics, false, 10);
            }

            GameResources.drawGradientBorder(graphics);

        } catch (RuntimeException ex) {

            showErrorAlert(intToString(8), ex);
            System.out.println("gameDefaultDraw error = " + ex + " debug = "
                            + bug);
            ex.printStackTrace();
        }
    }

    /**
     * Steps the shared blinkIndex once per call and draws text only on the pattern's 1 entries, so
     * it shows on five of every nine calls; the colour is set even on calls that draw nothing.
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
            GameResources.resetClip(graphics);
            graphics.drawString(text, anchorX, anchorY, anchor);
        }

    }

    /**
     * Bottom bar image with two labels: uiStrings[12] at the left and uiStrings[13] 35 px from the
     * right edge.
     */
    private static void drawBottomBar(Graphics graphics) {
        GameResources.resetClip(graphics);
        graphics.drawImage(hudImages[6], 0, screenHeight
                - GameResources.imageHeight(hudImages[6]), Graphics.TOP | Graphics.LEFT);

        graphics.setFont(font);
        graphics.setColor(0xffffff);
        graphics.drawString(GameResources.uiStrings[12], 5, screenHeight - 20,
                        Graphics.TOP | Graphics.LEFT);
        graphics.drawString(GameResources.uiStrings[13], screenWidth - 35, screenHeight
                - 20, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Writes one slot of the three parallel draw arrays.
     */
    private static void addDrawEntry(int idx, int objectId, int type, int depth) {
        drawObjId[idx] = objectId;
        drawType[idx] = type;
        drawDepth[idx] = depth;
    }


    /**
     * Collects every active object of each pool into the draw list with its posY as depth, then
     * sorts by ascending depth so objects lower on the screen are drawn later and appear in front.
     * The player enters first; a failure while collecting is reported and the entries made so far
     * are still sorted.
     */
    private static void buildDrawList() {
        // The draw arrays hold 100 entries, so the active objects of all pools together must stay
        // within that.
        drawCount = 0;
        addDrawEntry(0, player.id, 0, player.posY);

        drawCount++;
        int bug = 0;
        try {bug = 1;
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].isActive()) {

                    addDrawEntry(drawCount, enemies[i].id, 1,
                            enemies[i].posY);
                    drawCount++;

                }
            }bug = 2;
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i].isActive()) {

                    addDrawEntry(drawCount, bullets[i].id, 2,
                            bullets[i].posY);
                    drawCount++;

                }
            }bug = 3;
            for (int i = 0; i < traps.length; i++) {
                if (traps[i].isActive()) {
                    addDrawEntry(drawCount, traps[i].id, 3,
                            traps[i].posY);
                    drawCount++;

                }
            }bug = 4;
            for (int i = 0; i < items.length; i++) {
                if (items[i].isActive()) {
                    addDrawEntry(drawCount, items[i].id, 4, items[i].posY);
                    drawCount++;
                }
            }bug = 5;
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i].isActive()) {
                    addDrawEntry(drawCount, npcs[i].id, 6,
                            npcs[i].posY);
                    drawCount++;

                }
        
            }bug = 6;
            for (int i = 0; i < doors.length; i++) {
                if (doors[i].isActive()) {
                    addDrawEntry(drawCount, doors[i].id, 7,
                            doors[i].posY);
                    drawCount++;

                }
            }bug = 7;
            
            // Map sprites are listed only when the current scene has tiles. They are added from
            // the last index down, and all get the same depth, TileMap.mapSizes[sceneId*2] (sceneId
            // 3 reads mapSizes[6]).
            if(TileMap.sprites[TileMap.mapIndex]!=null)
                for(int i=mapObjects.length-1;i>=0;i--){
                    if(mapObjects[i].state!=-1){
                        // For type 12 the stored id is the array index i. Other types store their id,
                        // and the draw loop uses that id as an index into the same array, so
                        // id must equal the object's slot.
                        addDrawEntry(drawCount, i, 12,TileMap.mapSizes[sceneId<<1]);
                        drawCount++;
                    }
                }
        } catch (Exception ex) {

            showErrorAlert(intToString(10), ex);
            System.out.println("objectDispose " + ex + " debug  = "
                            + bug+"Map.sceneIndex=  "+TileMap.mapIndex);
        }
        drawTotal = drawCount;

        // 按深度排序
        while (true) {
            drawCount--;
            if (drawCount != 0) {

            } else {
                break;
            }

            for (int i = 0; i < drawCount; i++) {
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

    /**
     * Fills the screen black while blackout is set; drawDefaultScene calls it after map objects.
     */
    private static void drawBlackout(Graphics graphics) {
        if (blackout) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    // 根据地图绘制辅助调试线
    private void drawSceneMap(Graphics graphics) {
        // Each visited scene of the current level gets a white box with a red inside and its
        // number; the current scene also blinks a green outline.
        try {
            GameResources.resetClip(graphics);
            mapBlinkTick++;
            for (int i = 0; i < visitedScenes[levelIndex].length; i++) {
                if (visitedScenes[levelIndex][i] == 1) {
                    // Each layout row is read in triples; the first triple is the scene box {x, y,
                    // width}, drawn 12 px high.
                    for (int ii = 0; ii < GameResources.sceneMapLayout[levelIndex][i].length / 3; ii++) {
                        if (ii == 0) {
                            graphics.setColor(0xffffff);
                            graphics.fillRect(
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3],
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 1],
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 2],
                                            12);
                            graphics.setColor(0xa10000);
                            graphics.fillRect(
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3] + 1,
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 1] + 1,
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 2] - 2,
                                            10);

                            // The number i + 1 is cut from the ten-digit strip hudImages[14] and
                            // centred in the box, so the row position i must stay below 9.
                            GameResources.drawImageRegion(
                                            graphics,
                                            (i + 1)
                                                            * GameResources
                                                                            .imageWidth(hudImages[14]) / 10,
                                            0,
                                            GameResources.imageWidth(hudImages[14]) / 10,
                                            GameResources.imageHeight(hudImages[14]),
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3]
                                                            + (GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 2] - GameResources
                                                                            .imageWidth(hudImages[14]) / 10)
                                                            / 2,
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 1] + 4,
                                            0, hudImages[14]);
                            GameResources.resetClip(graphics);

                            // mapBlinkTick rises every call and again on each match, so the green
                            // outline for the current scene shows only on calls where it lands on
                            // a multiple of 10.
                            if (sceneId == levelScenes[levelIndex][i]) {
                                mapBlinkTick++;
                                if (mapBlinkTick % 10 == 0) {
                                    graphics.setColor(0x09f83b);
                                    graphics.drawRect(
                                                    GameResources.sceneMapLayout[levelIndex][i][0] - 1,
                                                    GameResources.sceneMapLayout[levelIndex][i][1] - 1,
                                                    GameResources.sceneMapLayout[levelIndex][i][2] + 1,
                                                    13);

                                }

                            }

                        }
                        // Later triples are passed to drawArrow as (x, y, direction).
                        if (ii > 0) {

                            GameResources.drawArrow(
                                            graphics,
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3],
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 1],
                                            GameResources.sceneMapLayout[levelIndex][i][ii * 3 + 2],
                                            0xffffff);
                        }

                    }

                }

            }
        } catch (Exception e) {
            showErrorAlert(intToString(12), e);
            System.out.println("drawMapline ex= " + e);
        }
    }

    /**
     * Score substate 5: scoreImage drawn as two halves meeting at the centre, the right one with
     * transform 1, then a title, one labelled bonus per row and the total.
     */
    private static void drawScoreScreen(Graphics graphics) {
        graphics.setFont(font);

        GameResources.resetClip(graphics);

        GameResources.drawImageRegion(graphics,
                        0,
                        0,
                        scoreImage.getWidth(),
                        scoreImage.getHeight(),
                        (screenWidth - (scoreImage.getWidth() << 1)) >> 1, 61,
                        0, scoreImage);

        GameResources.drawImageRegion(graphics, 0, 0, scoreImage.getWidth(),
                        scoreImage.getHeight(), screenWidth >> 1, 61,
                        1, scoreImage);

        graphics.setColor(0xffffff);
        graphics.drawString(GameResources.uiStrings[18], screenWidth >> 1, 86,
                        Graphics.TOP | Graphics.HCENTER);
        // One row per stat label, 25 px apart from y=134. bonusValues must have at least as many
        // entries as bonusLabels.
        for (int kk = 0; kk < GameResources.bonusLabels.length; kk++) {
            // Row kk sits at y 134 + 25 * kk: 134, 159, 184 and 209 for four labels.
            graphics.drawString(GameResources.bonusLabels[kk] + bonusValues[kk],
                            (screenWidth >> 1) - 60, kk * 25 + 159 - 25,
                            Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(0xff30);
        graphics.drawString(GameResources.uiStrings[19] + bonusTotal,
                        screenWidth >> 1, 240, Graphics.TOP
                                        | Graphics.HCENTER);

    }

    /**
     * Header band of backgroundImages[4], drawn once and again with transform 1 one image width to
     * the right, plus backgroundImages[5] along the bottom edge.
     */
    private static void drawTopBanner(Graphics graphics) { // 绘制顶栏
        graphics.drawImage(backgroundImages[4], 0, 0, Graphics.TOP | Graphics.LEFT);

        GameResources.drawImageRegion(
                        graphics,
                        0,
                        0,
                        GameResources.imageWidth(backgroundImages[4]),
                        GameResources.imageHeight(backgroundImages[4]),
                        GameResources.imageWidth(backgroundImages[4]), 0, 1,
                        backgroundImages[4]);

        graphics.drawImage(backgroundImages[5], 0, screenHeight
                - GameResources.imageHeight(backgroundImages[5]), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Pause menu at x gameMenuX: two copies of buttonImages[0] form the panel, and each item sits
     * 25 px below the previous one, the highlighted one in white over buttonImages[1].
     */
    private void drawPauseMenu(Graphics graphics) {

        int menuY = (screenHeight
                - buttonImages[0].getHeight() - 19 - 2);

        // gameMenuX supplies the menu's x position, so changing it slides the menu sideways.
        int menuX = gameMenuX;

        graphics.drawImage(buttonImages[0], menuX, menuY, Graphics.TOP | Graphics.LEFT);

        GameResources.drawImageRegion(graphics, 0, 0, GameResources.imageWidth(buttonImages[0]),
                        GameResources.imageHeight(buttonImages[0]), menuX
                                        + (GameResources.imageWidth(buttonImages[0])), menuY,
                        1, buttonImages[0]);// 第一个菜单矩形

        // With four items on a 320-high screen, firstItemY is 223, so the items sit at y 203, 228,
        // 253 and 278.
        int firstItemY = screenHeight - GameResources.pauseMenuItems.length * 20 
                - 15 - 2;

        graphics.setFont(font);

        for (int i = 0; i < GameResources.pauseMenuItems.length; i++) {
            if (menuIndex == i) {
                graphics.setColor(0xffffff);

                graphics.drawImage(buttonImages[1], menuX + 4, firstItemY + i * 25 - 21, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setColor(0x7e96bd);

            }

            graphics.drawString(GameResources.pauseMenuItems[i], menuX + 10, firstItemY + i * 25 - 20,
                            Graphics.TOP | Graphics.LEFT);
        }

        drawBottomBar(graphics);
    }

    private void drawScrollList(Graphics graphics) {
        {
            graphics.setFont(font);
            graphics.setColor(0xffffff);
            graphics.drawString(GameResources.uiStrings[10],
                            (screenWidth >> 1),
                            19, Graphics.TOP | Graphics.HCENTER);

            // Shows visibleLines lines starting at scrollOffset. scrollOffset + visibleLines must
            // not exceed helpLines.length.
            for (int i = 0; i < visibleLines; i++) {
                graphics.drawString(helpLines[i + scrollOffset], 10, 65
                                + (i * 20), Graphics.TOP | Graphics.LEFT);

            }

            graphics.drawString(GameResources.uiStrings[9], screenWidth - 2,
                            screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

            int blinkFrames = 3;

            // arrowPhase cycles 0 to 5. The scroll arrows show during the first 3 frames of each
            // 6-frame cycle.
            if (arrowPhase >= 6) {
                arrowPhase = 0;

            }
            
            if ((arrowPhase / blinkFrames) % 2 == 0) {
                if (scrollOffset > 0)
                    GameResources.drawArrow(graphics, (screenWidth >> 1), 50, 0,
                                    0xd4c46c);
                if (scrollOffset != helpLines.length - visibleLines)
                    GameResources.drawArrow(graphics, (screenWidth >> 1),
                                    screenHeight - 23, 1, 0xd4c46c);
            }

            arrowPhase++;
        }
    }

   /**
    * Options page: a title, the music row label and value at y 62 and 92, the vibration row at 144
    * and 173, and triangles beside the selected row's value.
    */
   private void drawOptionsMenu(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.setFont(font);

        graphics.drawString(GameResources.uiStrings[4], screenWidth >> 1, 19,
                        Graphics.TOP | Graphics.HCENTER);

        graphics.drawString(GameResources.uiStrings[5], screenWidth >> 1, 62,
                        Graphics.TOP | Graphics.HCENTER);

        if (musicOption == 0) {
            graphics.drawString(GameResources.uiStrings[6], screenWidth >> 1,
                            92, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString(GameResources.uiStrings[7], screenWidth >> 1,
                            92, Graphics.TOP | Graphics.HCENTER);
        }

        graphics.drawString(GameResources.uiStrings[8], screenWidth >> 1, 144,
                        Graphics.TOP | Graphics.HCENTER);

        if (vibrationOption == 0) {
            graphics.drawString(GameResources.uiStrings[6], screenWidth >> 1,
                            173, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString(GameResources.uiStrings[7], screenWidth >> 1,
                            173, Graphics.TOP | Graphics.HCENTER);
        }

        // optionRow chooses which row gets the side triangles. The second row also shows the
        // reminder about vibration.
        if (optionRow == 0) {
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
        graphics.drawString(GameResources.uiStrings[9], screenWidth - 2,
                        screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

    }


    private void drawEndMissionConfirm(Graphics graphics) {
        drawTopBanner(graphics);

        String[] choiceLabels = new String[]{GameResources.uiStrings[23], GameResources.uiStrings[24]};

        graphics.setFont(font);
        // quitChoice picks which of the two entries gets the highlight image, drawn before the
        // labels so they appear on top.
        graphics.drawImage(buttonImages[1], getWidth() / 2, 103 + quitChoice * 26, (Graphics.TOP | Graphics.HCENTER));

        graphics.setColor(0xffffff);
        graphics.drawString(GameResources.uiStrings[21], screenWidth >> 1, 19, (Graphics.TOP | Graphics.HCENTER));
        graphics.setColor(0xffffff);
        for (int i = 0; i < choiceLabels.length; i++) {
            graphics.drawString(choiceLabels[i], screenWidth >> 1, 104 + i * 25, (Graphics.TOP | Graphics.HCENTER));
        }
        graphics.drawString(GameResources.uiStrings[22], screenWidth >> 1, 184, (Graphics.TOP | Graphics.HCENTER));
    }

    @Override
    protected final void hideNotify() {
        // The guard keeps pendingState from being overwritten with 6 when the canvas is hidden again
        // while already in state 6.
        if (gameState != 6) {
            pendingState = gameState;
            changeState(6);
            // Every playing sound is stopped; run restarts the screen's music on the way back from
            // screen 6.
            for (int i = 0; i < GameResources.soundPlaying.length; i++) {
                if (GameResources.soundPlaying[i]) {
                    GameResources.stopSound(i, true);
                }
            }
            // When play was interrupted, pending key state is cleared so no press or held key
            // survives the hide.
            if (pendingState == 4 && currentState == 0) {
                pressedKey = 0;
                keyState = 0;
            }
        }
        // pendingState is read even when the guard above was skipped, so stopLogoMusic runs on every
        // hide while the saved state is 13.
        if (pendingState == 13) {
            GameResources.stopLogoMusic();
        }
        System.out.println("<hideNotify>");
    }

    @Override
    protected final void showNotify() {
        System.out.println("<showNotify>");
    }

    /**
     * One-shot check: true only when the last pressed action equals action exactly, and the press is
     * cleared so it is handled once.
     */
    public static boolean consumeKey(final int action) {
        if (pressedKey == action) {
            pressedKey = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests held keys as a bit mask; with several bits in actionMask, any one of them held gives true.
     */
    public static boolean isKeyHeld(final int actionMask) {
        if ((keyState & actionMask) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasKeyPressed() {
        if (pressedKey != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void keyPressed(final int nKeyCode)
    {
        try {
            // Key code 48 is the 0 key; after toggling freeRunning (free-running frames) it still maps to action 0x20
            // below.
            if (DebugFlags.enabled && nKeyCode == 48) {
                this.freeRunning = !this.freeRunning;
            }
            this.frameRequested = true;
            this.debugFlags.onKey(nKeyCode);
            // pressedKey keeps only the latest press, while keyState gathers the bits of every key
            // still down.
            pressedKey = mapKeyToAction(nKeyCode);
            keyState |= pressedKey;
            keyPressedBits |= pressedKey;
        } catch (Exception e) {
            System.out.println("keyPressed ex= " + e);
        }
    }

    @Override
    protected final void keyReleased(final int keyCode) {
        try {
            final int action = mapKeyToAction(keyCode);
            // Only the released key's bit is cleared, but any unconsumed press in pressedKey is
            // dropped as well.
            keyState &= ~action;
            keyPressedBits = 0;
            pressedKey = 0;
        } catch (Exception e) {
            System.out.println("keyReleased= " + e);
        }
    }

    /**
     * Turns a key code into one action bit, or 0 for unknown keys. Digit keys are checked first,
     * then the codes -6 and -7, then the game action, so 5 and FIRE both give 0x10 and 2, 8, 4, 6
     * match UP, DOWN, LEFT, RIGHT as 0x1, 0x2, 0x4, 0x8. Codes -6 and -7 give 4096 and 8192, the
     * values passed to consumeKey throughout this class.
     */
    private int mapKeyToAction(final int keyCode) {
        if (keyCode == KEY_NUM5) {
            return 0x10;
        }
        if (keyCode == KEY_NUM0) {
            return 0x20;
        }
        if (keyCode == -6) {
            return 0x1000;
        }
        if (keyCode == -7) {
            return 0x2000;
        }
        if (keyCode == KEY_NUM2) {
            return 0x1;
        }
        if (keyCode == KEY_NUM8) {
            return 0x2;
        }
        if (keyCode == KEY_NUM4) {
            return 0x4;
        }
        if (keyCode == KEY_NUM6) {
            return 0x8;
        }
        if (keyCode == KEY_NUM1) {
            return 0x40;
        }
        if (keyCode == KEY_NUM3) {
            return 0x80;
        }
        if (keyCode == KEY_NUM7) {
            return 0x100;
        }
        if (keyCode == KEY_NUM9) {
            return 0x200;
        }
        if (keyCode == KEY_STAR) {
            return 0x400;
        }
        if (keyCode == KEY_POUND) {
            return 0x800;
        }

        final int act = this.getGameAction(keyCode);
        switch (act) {
            case FIRE: {
                return 0x10;
            }
            case RIGHT: {
                return 0x8;
            }
            case LEFT: {
                return 0x4;
            }
            case DOWN: {
                return 0x2;
            }
            case UP: {
                return 0x1;
            }
            default: {
                return 0x0;
            }
        }
    }

    /**
     * Advances the current screen once per frame, after run has handled keys and before the
     * repaint: timers on the menu, demo, help and map screens, loading on screen 7, and on screen
     * 4 the full scene simulation or the timed parts of other substates.
     */
    private void updateState() {
        switch (gameState) {
            case 0:
                // introTimer rises in paint, so screen 0 lasts until 20 paints have run.
                if (introTimer >= 20) {
                    changeState(1);
                }
                break;

            case 2:
                break;

            case 1:
                break;

            case 3: {
                switch (mainMenuPage) {
                    case 0: {
                        // The background scrolls 4 px left per tick and wraps after one screen
                        // width; titleAnimFrame cycles 0 to 3.
                        if ((bgOffset -= 4) <= -screenWidth) {
                            bgOffset = 0;
                        }
                        ++this.titleAnimFrame;
                        if (this.titleAnimFrame > 3) {
                            this.titleAnimFrame = 0;
                        }
                        break;
                    }
                }
                break;
            }

            case 4: {
                switch (currentState) {
                    case 0:
                        // No game update runs while curtainClosing or blackout is set.
                        if (!curtainClosing && !blackout) {
                            int debug = 0;
                            try {
                                debug = 100;
                                // A demoMode frame runs a reduced update: no player, spawning,
                                // sprite, npcs or door updates and no mission-end checks,
                                // but traps, bullets, items and door triggers still run.
                                if (demoMode) {
                                    try {
                                        // Generator rows are checked and started first, then each
                                        // running generator spawns; on the goal scene a running
                                        // generator also arms the level's achievement.
                                        handleGenerators();
                                        for (int i = 0; i < generators.length; i++) {
                                            if (generators[i][0] == 0) {
                                                // levelGoals holds pairs: entry 2 * levelIndex is a
                                                // scene id, the next is an achievementStates index or -1 for
                                                // none. levelIndex 3 reads entries 6 and 7.
                                                if (sceneId == levelGoals[levelIndex << 1] && levelGoals[(levelIndex << 1) + 1] != -1) {
                                                    final short achievementIndex = levelGoals[(levelIndex << 1) + 1];
                                                    achievementStates[achievementIndex] = 1;
                                                }
                                                this.updateGenerator(i);
                                            }
                                        }
                                        // Cleared after demo frames; createEnemy still applies the
                                        // overrides while demoMode is set.
                                        useCheckpoints = false;
                                    } catch (Exception e) {
                                        showErrorAlert(intToString(5), e);
                                        System.out.println("generatorUpdate   = " + e);
                                        e.printStackTrace();
                                    }
                                    debug = 1;
                                    Camera.update(this);
                                    TileMap.tick();
                                    debug = 2;
                                    Actor.updateViewport();
                                    DemoController.update();
                                    debug = 3;
                                    for (int i = 0; i < traps.length; i++) {
                                        if (traps[i].isActive()) {
                                            traps[i].update();
                                        }
                                    }
                                    debug = 4;
                                    updateFlash();
                                    updateShake();
                                    for (int i = 0; i < bullets.length; i++) {
                                        if (bullets[i].isActive()) {
                                            bullets[i].update();
                                        }
                                    }
                                    for (int i = 0; i < items.length; i++) {
                                        if (items[i].isActive()) {
                                            items[i].update();
                                        }
                                    }
                                    for (int i = 0; i < doors.length; i++) {
                                        if (doors[i].state == 0 || doors[i].state == 3) {
                                            if (activeCount <= 0 && !hasActiveGenerator()) {
                                                if (doors[i].isTriggered()) {
                                                    // triggerDistance holds the scene the door leads to
                                                    // and targetEntry the entry point there;
                                                    // loadScene(0) swaps scenes behind the curtain.
                                                    sceneId = doors[i].triggerDistance;
                                                    entryPoint = doors[i].targetEntry;
                                                    loadScene(0);
                                                    doors[i].reset();
                                                }
                                            }
                                        }
                                    }
                                    // This break leaves the currentState switch, so a demoMode frame
                                    // skips the timerTicks increment below; timerTicks counts only
                                    // frames outside the demo.
                                    break;
                                } else {
                                    try {
                                        handleGenerators();
                                        for (int i = 0; i < generators.length; i++) {
                                            if (generators[i][0] == 0) {
                                                if (GameCanvas.sceneId == levelGoals[levelIndex << 1] && levelGoals[(levelIndex << 1) + 1] != -1) {
                                                    final short achievementIndex = levelGoals[(levelIndex << 1) + 1];
                                                    GameCanvas.achievementStates[achievementIndex] = 1;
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
                                    TileMap.tick();
                                    debug = 55;
                                    // The player advances first, then hazards and mobs are placed
                                    // for the current camera, then every pool updates.
                                    player.tickFrame();
                                    debug = 56;
                                    spawnHazards();
                                    debug = 60;
                                    spawnMobs();
                                    debug = 13;
                                    for (int i = 0; i < enemies.length; i++) {
                                        if (enemies[i].isActive()) {
                                            enemies[i].update();
                                        }
                                    }
                                    updateFlags();
                                    debug = 19;
                                    for (int i = 0; i < npcs.length; i++) {
                                        if (npcs[i].isActive()) {
                                            npcs[i].update();
                                        }
                                    }
                                    debug = 144;
                                    for (int i = 0; i < bullets.length; i++) {
                                        if (bullets[i].isActive()) {
                                            bullets[i].update();
                                        }
                                    }
                                    debug = 15;
                                    for (int i = 0; i < traps.length; i++) {
                                        if (traps[i].isActive()) {
                                            traps[i].update();
                                        }
                                    }
                                    debug = 16;
                                    for (int i = 0; i < items.length; i++) {
                                        if (items[i].isActive()) {
                                            items[i].update();
                                        }
                                    }
                                    debug = 17;
                                    for (int i = 0; i < doors.length; i++) {
                                        if ((doors[i] == null || !doors[i].isActive())) {
                                            continue;
                                        } else {
                                            doors[i].update();
                                        }
                                    }
                                    debug = 18;
                                    debug = 122;
                                    // activeCount is refreshed before the door check below, so
                                    // an exit door fires only once no enemies remain and no
                                    // generator is active.
                                    activeCount = countAliveEnemies();
                                    debug = 132;
                                    Actor.updateViewport();
                                    debug = 125;
                                    // The camera follows the player's horizontal velocity after
                                    // all objects have moved.
                                    scrollCamera(player.velX);
                                    debug = 163;
                                    debug = 14;
                                    // The level end is checked before achievements; a level end
                                    // also runs checkAchievements itself.
                                    checkMissionEnd();
                                    debug = 190;
                                    checkAchievements();
                                    debug = 19;
                                    for (int i = 0; i < doors.length; i++) {
                                        // Doors in state 0 or 3 lead to another scene only once
                                        // the fight is over.
                                        if (doors[i].state == 0 || doors[i].state == 3) {
                                            if (activeCount <= 0 && !hasActiveGenerator()) {
                                                if (doors[i].isTriggered()) {
                                                    sceneId = doors[i].triggerDistance;
                                                    entryPoint = doors[i].targetEntry;
                                                    loadScene(0);
                                                    doors[i].reset();
                                                }
                                            }
                                        }
                                    }
                                    updateFlash();
                                    updateShake();
                                    // the last phase must hold for five seconds before the state changes
                                    if (MissionManager.getCurrentMission() != MissionManager.missionState.length - 1 || MissionManager.missionState[MissionManager.getCurrentMission()] != 2) {
                                        lastTickTime = System.currentTimeMillis();
                                    } else if (System.currentTimeMillis() - lastTickTime > 5000L) {
                                        setState(3);
                                    }
                                    // Substate 4 follows only when the player is inactive and
                                    // countdown has dropped below 0.
                                    if (player.isActive() || countdown >= 0) {}
                                    else {
                                        setState(4);
                                    }
                                    missionManager.onMissionEvent(8, -1);
                                    // rewardPopupDelay counts down once per frame, with -1 meaning idle;
                                    // from 3 it sets state 7 on the third frame and returns to -1.
                                    if (rewardPopupDelay != -1 && --rewardPopupDelay <= 0) {
                                        setState(7);
                                        rewardPopupDelay = -1;
                                    }
                                }
                                ++timerTicks;
                            } catch (Exception e) {
                                showErrorAlert(intToString(7), e);
                                System.out.println("update = " + e + " debug = " + debug);
                            }
                        }
                        break;


                    case 1:
                        break;

                    case 2: {
                        // The pause menu slides 5 px per frame and stops at x 0, where menuReady
                        // lets keys through.
                        menuReady = false;
                        if ((gameMenuX += 5) > 0) {
                            gameMenuX = 0;
                            menuReady = true;
                        }
                        break;
                    }
                    case 3: {
                        ++this.stateTicks;
                        // Waits stateDuration + 13 ticks, then opens the help screen and drops
                        // winImage before System.gc so its memory can be reclaimed.
                        if (this.stateTicks > this.stateDuration + 12) {
                            changeState(3);
                            this.showMainMenuPage(0);
                            GameCanvas.winImage = null;
                            System.gc();
                            this.stateTicks = 0;
                        }
                        break;
                    }

                    case 7:
                        // dialogTimer is compared before its increment, so dialogStep climbs for
                        // 40 ticks (capped at 9), then falls by one per tick; starting from 0 the
                        // state goes back to 0 on the 50th tick.
                        if (dialogTimer++ >= 40) {
                            if (dialogStep <= 0) {
                                dialogStep = 0;
                                dialogTimer = 0;
                                setState(0);
                            } else {
                                --dialogStep;
                            }

                        } else {
                            if (dialogStep < 9) {
                                ++dialogStep;
                            } else {
                                dialogStep = 9;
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
                // stateTicks is incremented first, so with stateDuration 10, ticks 1-9 are step
                // 1, 10-19 step 2, 20-29 step 3, and the change to 9 happens on tick 31.
                ++this.stateTicks;
                if (this.stateTicks <= this.stateDuration - 1) {
                    demoStep = 1;
                } else if (this.stateTicks <= (this.stateDuration << 1) - 1) {
                    // During step 2 demoCursor cycles 1, 2, 3 with stateTicks % 3.
                    if (this.stateTicks % 3 == 0) {
                        this.demoCursor = 1;
                    } else if (this.stateTicks % 3 == 1) {
                        this.demoCursor = 2;
                    } else {
                        this.demoCursor = 3;
                    }

                    demoStep = 2;
                } else if (this.stateTicks <= this.stateDuration * 3 - 1) {
                    demoStep = 3;
                }

                if (this.stateTicks > this.stateDuration * 3) {
                    changeState(9);
                    this.stateTicks = 0;
                }
                break;
            }

            case 9: {
                // The && short-circuits, so helpIntroDelay only counts while helpIntroStep matches this
                // screen, and the switch to 12 happens on the sixth such tick (old value 5).
                // Screens 9, 10 and 11 act only for helpIntroStep 0, 1 and 2, so each fires once, and
                // returnScreen records where state 12 came from.
                if (helpIntroStep == 0 && this.helpIntroDelay++ >= 5) {
                    returnScreen = 9;
                    changeState(12);
                    this.helpIntroDelay = 0;
                    ++helpIntroStep;
                }
                break;
            }

            case 10: {
                if (helpIntroStep == 1 && this.helpIntroDelay++ >= 5) {
                    returnScreen = 10;
                    changeState(12);
                    this.helpIntroDelay = 0;
                    ++helpIntroStep;
                }
                break;
            }

            case 11: {
                if (helpIntroStep == 2 && this.helpIntroDelay++ >= 5) {
                    returnScreen = 11;
                    changeState(12);
                    this.helpIntroDelay = 0;
                    ++helpIntroStep;
                }
                break;
            }

            case 12: {
                break;
            }

        }

    }

    /**
     * Weapon select screen 10: the carousel of actor cards slides by carouselOffset and lands on
     * selectedWeapon; at rest the name is revealed, the arrows nudge and the description scrolls,
     * and the attack values and upgrade bar show below. debug records progress for the printed
     * message on failure.
     */
    private void drawWeaponSelect(final Graphics graphics) {
        graphics.setFont(font);
        int debug = 0;
        try {
            graphics.setFont(font);
            GameResources.resetClip(graphics);
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // arrowNudge runs 0, 1, 2, 0 over four frames and nudges the two arrows in opposite directions.
            final int arrowNudge = ((this.animFrame <= 2) ? this.animFrame++ : (this.animFrame = 0));
            debug = 1;
            GameResources.resetClip(graphics);
            debug = 2;
            graphics.drawImage(backgroundImages[4], 60, 0, Graphics.TOP | Graphics.HCENTER);
            GameResources.drawImageRegion(graphics, 0, 0, GameResources.imageWidth(backgroundImages[4]), GameResources.imageHeight(backgroundImages[4]), GameResources.imageWidth(backgroundImages[4]), 0, 1, backgroundImages[4]);
            debug = 3;
            // The same two-part panel as the scene map, centred on the screen.
            graphics.drawImage(menuPanelImage, screenWidth - (menuPanelImage.getWidth() << 1) >> 1, screenHeight - menuPanelImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            GameResources.drawImageRegion(graphics, 0, 0, menuPanelImage.getWidth(), menuPanelImage.getHeight(), screenWidth >> 1, screenHeight - menuPanelImage.getHeight() >> 1, 1, menuPanelImage);
            debug = 4;
            graphics.setColor(8691900);
            graphics.drawLine(36, 190, 205, 190);
            graphics.setColor(16777215);
            graphics.drawString(GameResources.screenTitles[1], screenWidth >> 1, 19, (Graphics.TOP | Graphics.HCENTER));
            debug = 5;
            int carouselStep = 0;
            try {
                // slide the actor carousel until a full step of 180 pixels is done
                if (this.slidingLeft) {
                    // Each frame moves 20 px, so a step takes nine frames; -180 % 180 is 0 in
                    // Java, which ends the slide on negative values too. A leftward slide moves
                    // selectedWeapon up, wrapping 3 to 0.
                    this.carouselOffset -= 20;
                    if (this.carouselOffset % 180 == 0) {
                        this.slidingLeft = false;
                        this.carouselOffset = 0;
                        GameCanvas.selectedWeapon = ((GameCanvas.selectedWeapon == 3) ? 0 : (++GameCanvas.selectedWeapon));
                    }
                }
                if (this.slidingRight) {
                    // The opposite slide moves selectedWeapon down, wrapping 0 to 3, so selectedWeapon stays
                    // in 0..3 for every array indexed by it.
                    this.carouselOffset += 20;
                    if (this.carouselOffset % 180 == 0) {
                        this.slidingRight = false;
                        this.carouselOffset = 0;
                        GameCanvas.selectedWeapon = ((GameCanvas.selectedWeapon == 0) ? 3 : (--GameCanvas.selectedWeapon));
                    }
                }
                carouselStep = 1;
                // The three cards sit 180 px apart and shift with carouselOffset; the index (i + 3 +
                // selectedWeapon) % 4 puts actors[selectedWeapon] on the middle card, e.g. selectedWeapon 2 draws
                // actors 1, 2 and 3.
                for (int i = 0; i < 3; i++) {
                    short[] cardClip = {24, 77, 192, 220};
                    graphics.setClip(cardClip[0], cardClip[1], cardClip[2], cardClip[3]);
                    GameResources.drawBox(graphics, 47 + (i - 1) * 180 + this.carouselOffset, 77, 139, 85, 0, 8691900);
                    cardClip = new short[]{24, 77, 192, 220};
                    graphics.setClip(cardClip[0], cardClip[1], cardClip[2], cardClip[3]);
                    actors[(i + 3 + GameCanvas.selectedWeapon) % 4].advanceRoll(this.partySlots[(i + 3 + GameCanvas.selectedWeapon) % 4]);
                    actors[(i + 3 + GameCanvas.selectedWeapon) % 4].drawClipped(graphics, 110 + (i - 1) * 180 + this.carouselOffset, 155, cardClip);
                }
            }
            catch (Exception e) {
                showErrorAlert(intToString(14), e);
                System.out.println("ActorDrawSelect error = " + e + "debug=" + "  " + carouselStep);
            }
            debug = 6;
            if (!this.slidingRight && !this.slidingLeft) {
                // nameRevealHeight is the clip height over the name, growing 2 px per frame to reveal it
                // from the top; above 25 it is pulled back to 25.
                if (this.nameRevealHeight <= 25) {
                    this.nameRevealHeight += 2;
                } else {
                    this.nameRevealHeight = 25;
                }
                graphics.setClip(94, 55, 50, this.nameRevealHeight);
                graphics.setColor(16777215);
                debug = 40;
                graphics.drawString(GameResources.weaponNames[GameCanvas.selectedWeapon], 100, 56, (Graphics.TOP | Graphics.LEFT));
                GameResources.resetClip(graphics);
                debug = 41;
                graphics.drawImage(arrowImage, 193 + arrowNudge, 108, Graphics.TOP | Graphics.LEFT);
                debug = 42;
                GameResources.drawImageRegion(graphics, 0, 0, GameResources.imageWidth(arrowImage), GameResources.imageHeight(arrowImage), 15 - arrowNudge + 20, 108, 1, arrowImage);
                debug = 43;
                drawScrollingText(graphics, GameResources.weaponDescriptions[GameCanvas.selectedWeapon], 166);
            }
            debug = 7;
            GameResources.resetClip(graphics);
            graphics.drawImage(weaponLevelImages[0], this.getWidth() / 2, 234, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0);
            debug = 8;
            // Attack values are drawn twice: a black copy one pixel right and down, then a
            // coloured copy on top.
            graphics.drawString(GameResources.uiStrings[26] + FighterActor.weaponBaseAttack[GameCanvas.selectedWeapon], 51, 201, (Graphics.TOP | Graphics.LEFT));
            graphics.setColor(8691900);
            graphics.drawString(GameResources.uiStrings[26] + FighterActor.weaponBaseAttack[GameCanvas.selectedWeapon], 50, 200, (Graphics.TOP | Graphics.LEFT));
            final short[] upgradeLayout = {19, 59, 128, 0, 10, 15};
            debug = 9;
            if (player.weaponLevels[GameCanvas.selectedWeapon] != 0) {
                // i + 1 skips weaponLevelAttack column 0 and upgradeLayout[i + 3] adds per-slot spacing, so
                // weaponLevels up to 3 stays inside upgradeLayout. The bar width is upgradeLayout[count - 1]: 19,
                // 59 or 128 px for 1, 2 or 3 upgrades.
                for (int i = 0; i < player.weaponLevels[GameCanvas.selectedWeapon]; ++i) {
                    graphics.setColor(0);
                    graphics.drawString(GameResources.uiStrings[27] + FighterActor.weaponLevelAttack[GameCanvas.selectedWeapon][i + 1], 60 + 4 * GameCanvas.font.stringWidth(GameResources.uiStrings[28]) + 1 + i * (GameCanvas.font.stringWidth(GameResources.uiStrings[27]) + upgradeLayout[i + 3]), 201, (Graphics.TOP | Graphics.LEFT));
                    graphics.setColor(65292);
                    graphics.drawString(GameResources.uiStrings[27] + FighterActor.weaponLevelAttack[GameCanvas.selectedWeapon][i + 1], 60 + 4 * GameCanvas.font.stringWidth(GameResources.uiStrings[28]) + i * (GameCanvas.font.stringWidth(GameResources.uiStrings[27]) + upgradeLayout[i + 3]), 200, (Graphics.TOP | Graphics.LEFT));
                    GameResources.drawImageRegion(graphics, 0, 0, upgradeLayout[player.weaponLevels[GameCanvas.selectedWeapon] - 1], 7, 56, 237, 0, weaponLevelImages[1]);
                }
            }
            debug = 10;
            GameResources.resetClip(graphics);
            drawFooter(graphics, 0);
        } catch (Exception e) {
            showErrorAlert(intToString(17), e);
            System.out.println("weaponSelectDraw error = " + e + " debug = " + debug);
        }
    }

    /**
     * Scrolls text left 3 px per frame, starting at the right edge of the clip, x = 24 + 192 -
     * marqueeOffset.
     */
    private static void drawScrollingText(final Graphics g, final String text, final int y) {
        g.setColor(16777215);
        // The reset bound estimates width as character count times the width of texts[28] and
        // reads weaponDescriptions[selectedWeapon] rather than text, so text must be that string for the
        // scroll to restart at the right point.
        final short[] clip = {24, 50, 192, 220};
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        g.drawString(text, clip[2] + clip[0] - marqueeOffset, y, (Graphics.TOP | Graphics.LEFT));
        // restart the scroll once the text has fully left the clip area
        if (GameCanvas.marqueeOffset >= GameResources.weaponDescriptions[GameCanvas.selectedWeapon].length() * GameCanvas.font.stringWidth(GameResources.uiStrings[28]) + clip[2] + clip[0]) {
            GameCanvas.marqueeOffset = 0;
        }
        else {
            GameCanvas.marqueeOffset += 3;
        }
    }

    static Image halfToneImage;
    static Image skillModeImage;
    static Image skillBarImage;
    static Image bigMapImage;
    static Image bigPointImage;
    static Image mapFrameImage;
    static Image roleImage;
    static Image skipImage;
    static Image smallPointImage;
    static Image mapSelectImage;
    static Image flashImage;

    /**
     * Skill select screen 11: two menu rows, a 4 x 5 grid of panels holding the unlocked icons
     * with placed ones dimmed by halfToneImage, and, while picking, the cursor, the skill's name
     * and description and an arrow over the slot to fill; the skill bar is drawn at the bottom.
     */
    private void drawSkillSelect(Graphics graphics) {
        int step = 0;

        try {
            step = 1;
            graphics.setFont(font);
            GameResources.resetClip(graphics);
            graphics.setColor(65535);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // This image is centred on x 60, and GameResources.drawImageRegion draws it again with x
            // set to its width.
            graphics.drawImage(backgroundImages[4], 60, 0, Graphics.TOP | Graphics.HCENTER);
            GameResources.drawImageRegion(graphics, 0, 0, GameResources.imageWidth(backgroundImages[4]),
                    GameResources.imageHeight(backgroundImages[4]),
                    GameResources.imageWidth(backgroundImages[4]), 0, 1, backgroundImages[4]);
            graphics.drawImage(menuPanelImage, screenWidth - (menuPanelImage.getWidth() << 1) >> 1,
                    screenHeight - menuPanelImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            GameResources.drawImageRegion(graphics, 0, 0, menuPanelImage.getWidth(), menuPanelImage.getHeight(), screenWidth >> 1,
                    screenHeight - menuPanelImage.getHeight() >> 1, 1, menuPanelImage);
            step = 2;
            graphics.setColor(8691900);
            graphics.drawLine(36, 120, 205, 120);
            graphics.setColor(16777215);
            graphics.drawString(GameResources.screenTitles[2], screenWidth >> 1, 19, Graphics.TOP | Graphics.HCENTER);
            if (!this.skillGridOpen) {
                // skillMenuRow is the menu row, 0 or 1. The selector uses the same 40-pixel row pitch
                // as the menu strings below.
                graphics.drawImage(skillModeImage, 120, 55 + 40 * skillMenuRow, Graphics.TOP | Graphics.HCENTER);
            }

            int row;
            for (row = 0; row < 2; ++row)
                graphics.drawString(GameResources.skillMenuItems[row], screenWidth >> 1, 55 + row * 40, Graphics.TOP | Graphics.HCENTER);

            step = 3;

            for (row = 0; row < 4; ++row) {
                for (int column = 0; column < 5; ++column) {
                    graphics.drawImage(panelImage, 66 + column * 27, 145 + row * 27, Graphics.TOP | Graphics.HCENTER);
                }
            }

            step = 4;

            for (row = 0; row < 4; ++row) {
                for (int column = 0; column < 5; ++column) {
                    // The grid is 4 rows by 5 columns of 27-pixel cells, indexed row * 5 + column,
                    // so skillUnlocked, skillIcons and skillPicked need 20 entries. Only entries whose
                    // skillUnlocked byte is 1 are drawn.
                    if (skillUnlocked[row * 5 + column] == 1) {
                        graphics.drawImage(skillIcons[row * 5 + column], 66 + column * 27, 148 + row * 27, Graphics.TOP | Graphics.HCENTER);
                        if (skillPicked[row * 5 + column] == -1) {
                            graphics.drawImage(halfToneImage, 66 + column * 27, 148 + row * 27, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
            }

            step = 5;

            if (this.skillGridOpen) {
                int cursorY;
                if (skillUnlocked[this.iconCursor] == 1) {
                    graphics.setColor(16777215);
                    step = 13;

                    graphics.drawString(GameResources.skillDescriptions[this.iconCursor][0], this.getWidth() / 2, 122, Graphics.TOP | Graphics.HCENTER);
                    // Width is estimated as character count times the width of GameResources.uiStrings[28].
                    // Text at or beyond screenWidth - 48 scrolls instead of being drawn centred.
                    if (GameResources.skillDescriptions[this.iconCursor][1].length() * font.stringWidth(GameResources.uiStrings[28])
                            >= screenWidth - 48) {
                        drawScrollingText(graphics, GameResources.skillDescriptions[this.iconCursor][1], 248);
                    } else {
                        graphics.drawString(GameResources.skillDescriptions[this.iconCursor][1], this.getWidth() / 2, 248, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                step = 11;

                // The cursor cell is row iconCursor / 5 and column iconCursor % 5, so iconCursor 7
                // lands at x 120, y 170.
                cursorY = 143 + this.iconCursor / 5 * 27;

                graphics.drawImage(cursorImage, 66 + this.iconCursor % 5 * 27, cursorY, Graphics.TOP | Graphics.HCENTER);
            }

            step = 10;

            drawFooter(graphics, 0);
            GameResources.resetClip(graphics);
            if (this.skillGridOpen) {
                // The arrow marks the slot the next pick fills, 17 px per slot from x 93, six px
                // right of the icon positions in drawSkillBar.
                GameResources.drawArrow(graphics, 93 + this.nextSkillSlot * 17, 288, 1, 16711680);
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
        GameResources.resetClip(graphics);
        graphics.drawImage(skillBarImage, screenWidth - skillBarImage.getWidth() >> 1, 297, Graphics.TOP | Graphics.LEFT);
        // There is one slot per skillSlotIcons entry, so skillSlots must be at least that long. A slot
        // is shown only when it holds an entry (not -1) whose skillPicked is nonzero and whose
        // skillUnlocked byte is 1.
        for (int slot = 0; slot < skillSlotIcons.length; ++slot) {
            if (skillSlots[slot] != -1 && skillPicked[skillSlots[slot]] != 0 && skillUnlocked[skillSlots[slot]] == 1) {
                graphics.drawImage(skillIcons[skillSlots[slot]], 87 + slot * 17, 300, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Skill-select keys. On the menu, OK either opens the grid for picking (row 1) or starts the
     * level (row 0); in the grid, OK places the icon under the cursor in the next slot. 8192
     * undoes the last pick, closes an empty grid or returns to weapon select, and the direction
     * keys move the menu row or the grid cursor.
     */
    private void updateSkillSelectInput() {
        int step;
        int index;
        if (consumeKey(4096) || consumeKey(16)) {
            if (!this.skillGridOpen) {
                if (this.skillMenuRow == 1) {
                    // Second menu entry: open the skill grid with an empty selection
                    this.skillGridOpen = true;
                    this.nextSkillSlot = 0;
                    this.iconCursor = 0;
                    int i;
                    // Clear all picks: empty slots have null images and skillSlots -1, and
                    // skillPicked 0 makes every entry pickable again.
                    for (i = 0; i < skillSlotIcons.length; ++i)
                        skillSlotIcons[i] = null;

                    for (i = 0; i < skillPicked.length; ++i)
                        skillPicked[i] = 0;

                    for (i = 0; i < FighterActor.statBonuses.length; ++i)
                        FighterActor.statBonuses[i] = 0;

                    for (i = 0; i < skillSlots.length; ++i)
                        skillSlots[i] = -1;
                } else {

                    // Row 0 starts the level chosen on the map: its first scene and time limit,
                    // cleared timers, achievements and demo flags, then loadScene(1).
                    step = 0;

                    try {
                        step = 1;
                        // levelStarts holds two shorts per level: the scene id at 2 * levelIndex,
                        // and the starting timeLimit after it.
                        sceneId = levelStarts[levelIndex << 1];
                        timerTicks = 0L;
                        elapsedTime = 0L;
                        rewardPopupDelay = -1;
                        holdTimer = 0;
                        // helpIntroStep 3 matches none of the help-arming screens, so they no
                        // longer open help.
                        helpIntroStep = 3;
                        step = 2;
                        timeLimit = levelStarts[(levelIndex << 1) + 1];
                        step = 3;
                        // levelGoals[2 * levelIndex + 1] is an index into achievementStates, or -1 for none.
                        if (levelGoals[(levelIndex << 1) + 1] != -1)
                            achievementStates[levelGoals[(levelIndex << 1) + 1]] = 0;

                        step = 4;

                        for (index = 0; index < DemoController.flags.length; ++index)
                            DemoController.flags[index] = 0;

                        step = 6;

                        // achievementMet is cleared with the same index, so it must be at least as long as
                        // achievementStates.
                        for (index = 0; index < achievementStates.length; ++index) {
                            achievementStates[index] = 0;
                            achievementMet[index] = 0;
                        }

                        step = 7;
                        isPaused = false;
                        loadScene(1);
                    } catch (Exception e) {
                        showErrorAlert(intToString(19), e);
                        System.out.println("inputskill error = " + e + " debug = " + step);
                    }
                }
            } else {
                step = 0;

                try {
                    step = 1;
                    // Only entries not yet placed and whose skillUnlocked byte is 1 can be picked; any
                    // other press leaves the state unchanged.
                    if (skillPicked[this.iconCursor] != -1
                            && skillUnlocked[this.iconCursor] == 1) {
                        skillSlotIcons[this.nextSkillSlot] = skillIcons[this.iconCursor];
                        skillSlots[this.nextSkillSlot] = this.iconCursor;
                        // A value of -1 in skillPicked marks an entry as already placed in a slot.
                        // It blocks picking that entry again, and drawSkillSelect draws
                        // halfToneImage over it.
                        skillPicked[this.iconCursor] = -1;
                        // The skill value comes from column 2 of the entry's medalTable row.
                        player.setStatBonus(skillSlots[this.nextSkillSlot],
                                GameResources.medalTable[skillSlots[this.nextSkillSlot]][2]);
                        step = 22;
                        ++this.nextSkillSlot;
                        // The grid closes after the last slot it may fill: slot 3 when four or
                        // more skills are unlocked, otherwise slot unlockedSkillCount - 1. With 2
                        // unlocked it closes after the second pick.
                        if (this.nextSkillSlot
                                > (unlockedSkillCount >= 4 ? 3 : unlockedSkillCount - 1)) {
                            this.skillGridOpen = false;
                            this.nextSkillSlot = 0;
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
                if (this.skillGridOpen) {
                    // With nothing picked yet, 8192 only closes the grid.
                    if (this.nextSkillSlot == 0) {
                        this.skillGridOpen = false;
                    } else {
                        step = 1;
                        skillSlotIcons[this.nextSkillSlot - 1] = null;
                        // Undo the latest pick: the entry can be picked again and its skill value
                        // returns to 0. The slot's skillSlots entry is left as is; drawSkillBar
                        // hides the slot because its skillPicked is back to 0.
                        skillPicked[skillSlots[this.nextSkillSlot - 1]] = 0;
                        step = 5;
                        player.setStatBonus(skillSlots[this.nextSkillSlot - 1], 0);
                        if (this.nextSkillSlot != 0) {
                            --this.nextSkillSlot;
                        } else {
                            this.nextSkillSlot = 0;
                        }
                    }
                } else {
                    this.changeState(10);
                }
            } catch (Exception e) {
                System.out.println("========================>ex =  " + e + "debug " + step);
            }
        }

        // Moves the cursor one cell along and stops at 19. Any move resets marqueeOffset, even outside
        // the grid.
        if (consumeKey(8)) {
            if (this.skillGridOpen) {
                if (this.iconCursor != 19) {
                    ++this.iconCursor;
                } else {
                    this.iconCursor = 19;
                }
            }

            marqueeOffset = 0;
        }

        if (consumeKey(4)) {
            if (this.skillGridOpen) {
                if (this.iconCursor != 0) {
                    --this.iconCursor;
                } else {
                    this.iconCursor = 0;
                }
            }

            marqueeOffset = 0;
        }

        if (consumeKey(2)) {
            if (!this.skillGridOpen) {
                ++skillMenuRow;
                if (skillMenuRow > 1) {
                    skillMenuRow = 1;
                }
            } else {
                // Down moves one row of five; a move past the last row is taken back. Up works the
                // same way at the top.
                this.iconCursor += 5;
                if (this.iconCursor >= 20) {
                    this.iconCursor -= 5;
                }
            }

            marqueeOffset = 0;
        }

        if (consumeKey(1)) {
            if (!this.skillGridOpen) {
                --skillMenuRow;
                if (skillMenuRow < 0) {
                    skillMenuRow = 0;
                }
            } else {
                this.iconCursor -= 5;
                if (this.iconCursor < 0) {
                    this.iconCursor += 5;
                }
            }

            marqueeOffset = 0;
        }

    }

    /**
     * Bottom bar with uiStrings[29] centred at x 25 and uiStrings[9] centred at x 215.
     */
    private static void drawFooter(Graphics graphics, int variant) {
        GameResources.resetClip(graphics);
        graphics.drawImage(hudImages[6], 0, screenHeight - GameResources.imageHeight(hudImages[6]), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16777215);
        byte leftX = 25;

        graphics.drawString(GameResources.uiStrings[29], leftX, screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(GameResources.uiStrings[9], 215, screenHeight - 20, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the frame for gameState, counts frames, then lets DebugFlags and any running curtain
     * draw over it; any exception is printed with both state values.
     */
    protected final void paint(Graphics graphics) {
        try {
            switch (gameState) {
                case 0:
                    try {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        // Screen 0 shows its two splash images for the first 31 paints and black
                        // after that; updateState moves on to screen 1 after 20.
                        if (introTimer++ <= 30) {
                            graphics.drawImage(splashImages[0], screenWidth >> 1, 40, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawImage(splashImages[7], screenWidth >> 1, 180, Graphics.TOP | Graphics.HCENTER);
                        }
                    } catch (Exception e) {
                        showErrorAlert(intToString(1), e);
                        System.out.println("ex=" + e);
                    }
                    break;
                case 1:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(splashImages[0], screenWidth >> 1, 40, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(splashImages[7], screenWidth >> 1, 180, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawImage(splashImages[1], 0, screenHeight - splashImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                case 5:
                default:
                    break;
                case 3:
                    this.drawMainMenu(graphics);
                    break;
                case 4:
                    this.paintState(graphics);
                    break;
                case 6:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setFont(font);
                    graphics.setColor(16777215);
                    graphics.drawString(GameResources.uiStrings[41], this.getWidth() / 2,
                            this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 7:
                    this.drawLoading(graphics);
                    break;
                case 8:
                    int step = 0;

                    try {
                        step = 1;
                        graphics.setFont(font);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        // Demo pages: black background with bands a tenth of the screen high, a
                        // title, a blinking prompt and the page chosen by demoStep.
                        graphics.setColor(4171);
                        graphics.fillRect(0, 0, screenWidth, screenHeight / 10);
                        graphics.fillRect(0, screenHeight - screenHeight / 10, screenWidth, screenHeight / 10);
                        graphics.setColor(7245311);
                        graphics.drawLine(0, screenHeight / 10, screenWidth, screenHeight / 10);
                        graphics.drawLine(0, screenHeight - screenHeight / 10 - 1, screenWidth,
                                screenHeight - screenHeight / 10 - 1);
                        graphics.drawString(GameResources.uiStrings[31], screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
                        drawBlinkText(graphics, GameResources.uiStrings[32], 7245311,
                                screenWidth - 2 * font.stringWidth(GameResources.uiStrings[28]) - 2, screenHeight - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
                        step = 2;
                        graphics.setColor(0);
                        int frame;
                        switch (demoStep) {
                            case 1:
                                // After the colour ramp has finished, demoFrame and demoTick go
                                // back to -1, so the next nextDemoColor call starts again from the
                                // first colour.
                                if (this.demoDone) {
                                    demoFrame = -1;
                                    demoTick = -1;
                                    this.demoDone = false;
                                }

                                step = 3;

                                graphics.drawImage(demoImages[0], screenWidth >> 1, 68, Graphics.TOP | Graphics.HCENTER);
                                step = 4;

                                graphics.setColor(this.nextDemoColor(demoColors, 4));
                                graphics.drawString(GameResources.uiStrings[33], screenWidth >> 1, 195, Graphics.TOP | Graphics.HCENTER);
                                graphics.drawString(GameResources.uiStrings[34], screenWidth >> 1, 220, Graphics.TOP | Graphics.HCENTER);
                                graphics.drawString(GameResources.uiStrings[35], screenWidth >> 1, 245, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 2:
                                if (this.demoDone) {
                                    demoFrame = -1;
                                    demoTick = -1;
                                    this.demoDone = false;
                                }

                                step = 5;

                                frame = this.demoCursor;

                                // demoImages[1] is read as a strip of three frames chosen by
                                // demoCursor, which must be 1 to 3. With a 150-wide strip,
                                // demoCursor 2 reads from x 50.
                                graphics.drawRegion(demoImages[1], (frame - 1) * demoImages[1].getWidth() / 3, 0,
                                        demoImages[1].getWidth() / 3, demoImages[1].getHeight(), 0, screenWidth >> 1, 68, Graphics.TOP | Graphics.HCENTER);
                                graphics.setColor(this.nextDemoColor(demoColors, 4));
                                graphics.drawString(GameResources.uiStrings[36], screenWidth >> 1, 195, Graphics.TOP | Graphics.HCENTER);
                                graphics.drawString(GameResources.uiStrings[37], screenWidth >> 1, 220, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 3:
                                if (this.demoDone) {
                                    demoFrame = -1;
                                    demoTick = -1;
                                    this.demoDone = false;
                                }

                                graphics.drawImage(demoImages[2], screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);
                                graphics.setColor(this.nextDemoColor(demoColors, 4));
                                graphics.drawString(GameResources.uiStrings[38], screenWidth >> 1, 205, Graphics.TOP | Graphics.HCENTER);
                                graphics.drawString(GameResources.uiStrings[39], screenWidth >> 1, 230, Graphics.TOP | Graphics.HCENTER);

                        }
                    } catch (Exception e) {
                        System.out.println("demo draw  = " + e + " debug = "
                                + step);
                    }
                    break;
                case 9:
                    this.drawWorldMap(graphics);
                    break;
                case 10:
                    this.drawWeaponSelect(graphics);
                    break;
                case 11:
                    this.drawSkillSelect(graphics);
                    break;
                case 12:
                    this.drawScreenHelp(graphics);
                    break;
                case 13:
                    this.drawRollLogo(graphics);
            }

            if (++frameCounter > 1000) {
                frameCounter = 0;
            }

            this.debugFlags.draw(graphics);
            // Curtains are drawn last so they cover everything else.
            if (curtainClosing) {
                drawCurtain(graphics, false, screenHeight);
            }

            if (curtainOpening) {
                drawCurtain(graphics, true, screenHeight);
            }
        } catch (Exception e) {
            System.out.println("paint error =  " + e + "mainState=   " + gameState
                    + " gameStaet= " + currentState);
        }

    }

    /**
     * World map screen 9: the clipped big map scrolled by mapOffsetX and mapOffsetY, open paths,
     * visible level nodes, the player marker at levelIndex, the dust at currentNode and the level
     * panel with its flash. It then scrolls and clamps the offsets and enables input once
     * scrolling has stopped.
     */
    private void drawWorldMap(Graphics graphics) {
        int step = 0;

        try {
            graphics.setFont(font);
            int playerFrame;
            // animFrame runs 0, 1, 2, so the player frame follows 0, 1, 0. roleImage is read as
            // a strip of two frames.
            if (this.animFrame <= 1) {
                playerFrame = this.animFrame;
                ++this.animFrame;
            } else {
                playerFrame = 0;
                this.animFrame = 0;
            }

            int nodeFrame;
            // slideOffset runs 0 to 3, giving node frames 0, 1, 2, 0. bigPointImage is read as a strip
            // of three frames.
            if (this.slideOffset <= 2) {
                nodeFrame = this.slideOffset;
                ++this.slideOffset;
            } else {
                nodeFrame = 0;
                this.slideOffset = 0;
            }

            GameResources.resetClip(graphics);
            step = 11;
            graphics.drawImage(backgroundImages[4], 60, 0, Graphics.TOP | Graphics.HCENTER);
            step = 10;
            GameResources.drawImageRegion(graphics, 0, 0, GameResources.imageWidth(backgroundImages[4]),
                    GameResources.imageHeight(backgroundImages[4]),
                    GameResources.imageWidth(backgroundImages[4]), 0, 1, backgroundImages[4]);
            step = 10;

            GameResources.resetClip(graphics);
            step = 1;
            // The clip covers the inside of the frame drawn twice side by side, 2 px in from each
            // edge.
            short clipWidth = (short) ((GameResources.imageWidth(mapFrameImage) << 1) - 4);
            short clipHeight = (short) (GameResources.imageHeight(mapFrameImage) - 4);
            short[] clip = new short[]{2, 52, clipWidth, clipHeight};
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            // With mapOffsetY 0 the big map's bottom edge sits at screenHeight - 31; for example, a
            // 600-high big map on a 320-high screen is drawn at y -311. mapOffsetY scrolls it down.
            graphics.drawImage(bigMapImage, 2 + mapOffsetX,
                    -(GameResources.imageHeight(bigMapImage) - (screenHeight - 31)) + mapOffsetY, Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(mapFrameImage, 0, 50, Graphics.TOP | Graphics.LEFT);
            step = 2;

            GameResources.drawImageRegion(graphics, 0, 0, GameResources.imageWidth(mapFrameImage),
                    GameResources.imageHeight(mapFrameImage), GameResources.imageWidth(mapFrameImage),
                    50, 1, mapFrameImage);
            step = 3;
            int frameHeight = GameResources.imageHeight(mapFrameImage);

            for (int path = 0; path < pathOpen.length; ++path) {
                graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                if (pathOpen[path] == 1) {
                    // The first point gets a node, inner points get path dots, the last point nothing
                    for (int point = 0; point < pathPoints[path].length >> 1; ++point) {
                        short pointX = pathPoints[path][point << 1];
                        // Map points are in big map image coordinates. With mapOffsetY 0, a point on
                        // the big map's bottom edge lands at frameHeight + 50, the bottom of the map
                        // frame drawn at y 50.
                        int pointY = frameHeight - (GameResources.imageHeight(bigMapImage) - pathPoints[path][(point << 1) + 1]) + 50;
                        if (point == 0) {
                            GameResources.drawImageRegionClipped(graphics, nodeFrame * GameResources.imageWidth(bigPointImage) / 3, 0,
                                    GameResources.imageWidth(bigPointImage) / 3, GameResources.imageHeight(bigPointImage),
                                    pointX + mapOffsetX, pointY + mapOffsetY, 1, bigPointImage, clip);
                        } else if (point != (pathPoints[path].length >> 1) - 1) {
                            graphics.setClip(2, 52, (GameResources.imageWidth(mapFrameImage) << 1) - 4,
                                    GameResources.imageHeight(mapFrameImage) - 4);
                            graphics.drawImage(smallPointImage, pointX + mapOffsetX, pointY + mapOffsetY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

            step = 4;

            // The player marker follows levelIndex, so it moves as soon as the cursor accepts a
            // neighbouring node.
            int playerY = frameHeight - (GameResources.imageHeight(bigMapImage) - nodePositions[(levelIndex << 1) + 1]) + 50
                    + mapOffsetY;
            int playerX = nodePositions[levelIndex << 1] + mapOffsetX;
            step = 5;
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            GameResources.drawImageRegionClipped(graphics, playerFrame * (GameResources.imageWidth(roleImage) >> 1), 0,
                    GameResources.imageWidth(roleImage) >> 1, GameResources.imageHeight(roleImage),
                    playerX - 11, playerY - 8, 1, roleImage, clip);
            step = 6;

            // Node i sits at nodePositions[2i] and [2i+1], so nodePositions needs at least twice
            // levelStates.length entries. State -1 hides the node; state 0 also gets a fire image
            // on every fifth animTick.
            for (int slot = 0; slot < levelStates.length; ++slot) {
                if (levelStates[slot] != -1) {
                    short nodeX = nodePositions[slot << 1];
                    int nodeY = frameHeight - (GameResources.imageHeight(bigMapImage) - nodePositions[(slot << 1) + 1]) + 50;
                    graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                    GameResources.drawImageRegionClipped(graphics, nodeFrame * GameResources.imageWidth(bigPointImage) / 3, 0,
                            GameResources.imageWidth(bigPointImage) / 3, GameResources.imageHeight(bigPointImage),
                            nodeX + mapOffsetX, nodeY + mapOffsetY, 1, bigPointImage, clip);
                    if (levelStates[slot] == 0 && animTick % 5 == 0) {
                        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                        graphics.drawImage(skipImage, nodeX + mapOffsetX + 7, nodeY + mapOffsetY - 14, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            step = 7;
            if (animTick++ >= 100) {
                animTick = 0;
            }

            int dustWidth = GameResources.imageWidth(mapSelectImage) / 3;
            int dustHeight = GameResources.imageHeight(mapSelectImage);
            int dustSrcX = animTick % 3 * dustWidth;
            // The dust marks currentNode, the node last confirmed with OK; it is drawn with
            // transform 1 when it lies right of or level with the player marker, untransformed
            // otherwise.
            int markerX = nodePositions[currentNode << 1] + mapOffsetX + 6;
            int markerY = frameHeight - (GameResources.imageHeight(bigMapImage) - nodePositions[(currentNode << 1) + 1]) + 50
                    + mapOffsetY - 13;
            if (playerX <= markerX) {
                GameResources.drawImageRegionClipped(graphics, dustSrcX, 0, dustWidth, dustHeight, markerX, markerY, 1,
                        mapSelectImage, clip);
            } else {
                GameResources.drawImageRegionClipped(graphics, dustSrcX, 0, dustWidth, dustHeight, markerX, markerY, 0,
                        mapSelectImage, clip);
            }

            GameResources.resetClip(graphics);
            step = 8;
            // barImage is read as a strip of eight frames, and panelLevel selects one. The 106 by
            // 62 region starts 14 pixels into the frame and 10 pixels from the top.
            int panelWidth = GameResources.imageWidth(barImage) / 8;
            GameResources.drawBox(graphics, screenWidth - panelWidth + 15 + nodeOffsetX[levelIndex],
                    65 + nodeOffsetY[levelIndex], 111, 67, 0, 8691900);
            GameResources.drawImageRegion(graphics, panelLevel * panelWidth + 14, 10, 106, 62,
                    screenWidth - panelWidth + 3 + 15 + nodeOffsetX[levelIndex], 68 + nodeOffsetY[levelIndex], 0,
                    barImage);
            graphics.setClip(screenWidth - panelWidth + 18 + nodeOffsetX[levelIndex], 68 + nodeOffsetY[levelIndex],
                    106, 62);
            graphics.drawImage(flashImage,
                    screenWidth - panelWidth + 18 + nodeOffsetX[levelIndex] - GameResources.imageWidth(flashImage) + flashSweepX,
                    68 + nodeOffsetY[levelIndex], Graphics.TOP | Graphics.LEFT);
            step = 9;
            // After a node change the flash sweeps 30 px per frame; once it reaches 111 the panel
            // shows the new level, and at twice the flash width the sweep stops and resets.
            if (flashActive) {
                if (flashSweepX >= 111) {
                    panelLevel = levelIndex;
                }

                if (flashSweepX >= GameResources.imageWidth(flashImage) << 1) {
                    flashSweepX = 0;
                    flashActive = false;
                } else {
                    flashSweepX += 30;
                }
            }

            // Scroll the map so the player stays inside the margins
            if (playerY <= 50 + screenMidX) {
                mapOffsetY += mapScrollStep;
            }

            if (playerY >= screenHeight - 31 - screenMidX - GameResources.imageHeight(bigPointImage)) {
                mapOffsetY -= mapScrollStep;
            }

            if (playerX >= screenWidth - screenMidY) {
                mapOffsetX -= mapScrollStep;
            }

            if (playerX <= screenMidY) {
                mapOffsetX += mapScrollStep;
            }

            // These clamps keep mapOffsetX within [screenWidth - big map width, 0] and mapOffsetY
            // within [0, big map height - frame height]. The zero bounds are applied last, so a big map
            // image smaller than the view ends at offset 0.
            if (mapOffsetX <= screenWidth - GameResources.imageWidth(bigMapImage)) {
                mapOffsetX = screenWidth - GameResources.imageWidth(bigMapImage);
            }

            if (mapOffsetY >= GameResources.imageHeight(bigMapImage) - GameResources.imageHeight(mapFrameImage)) {
                mapOffsetY = GameResources.imageHeight(bigMapImage) - GameResources.imageHeight(mapFrameImage);
            }

            if (mapOffsetY <= 0) {
                mapOffsetY = 0;
            }

            if (mapOffsetX >= 0) {
                mapOffsetX = 0;
            }

            // Input opens only on frames where the offsets came out the same as on the previous
            // frame, meaning scrolling has stopped.
            if (lastMapOffsetX == mapOffsetX && lastMapOffsetY == mapOffsetY) {
                inputEnabled = true;
            } else {
                inputEnabled = false;
            }

            lastMapOffsetX = mapOffsetX;
            lastMapOffsetY = mapOffsetY;
            GameResources.resetClip(graphics);
            graphics.setColor(16777215);
            graphics.drawString(GameResources.screenTitles[0], screenWidth >> 1, 19, Graphics.TOP | Graphics.HCENTER);
            drawFooter(graphics, 0);
        } catch (Exception e) {
            System.out.println("denbug = " + step);
        }

    }

    /**
     * Help screen 12: fades in, and once fadeAlpha reaches 106 draws the wrapped help text for
     * returnScreen and a blinking prompt; run returns to returnScreen on any key.
     */
    private void drawScreenHelp(Graphics graphics) {
        if (GameResources.fadeAlpha != 106) {
            GameResources.drawFade(graphics, true, 15);
        }

        if (GameResources.fadeAlpha >= 106) {
            GameResources.fadeAlpha = 106;
            // screenHelpTexts needs at least 9 entries, since returnScreen is taken modulo 9.
            int index = returnScreen % 9;
            String[] lines = splitLines(GameResources.screenHelpTexts[index], font,
                    screenWidth - 20);
            graphics.setColor(16777215);
            graphics.setFont(font);

            for (index = 0; index < lines.length; ++index) {
                graphics.drawString(lines[index], 10, index * 20 + 10, Graphics.TOP | Graphics.LEFT);
            }

            drawBlinkText(graphics, GameResources.uiStrings[30], 16777215, this.getWidth() / 2, screenHeight - 50,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    // Moves to the next color every fourth call and marks the end of the list
    private int nextDemoColor(int[] colors, int speed) {
        ++demoTick;
        // Once demoFrame reaches the last index it holds at 11, the last of the twelve demoColors,
        // and sets demoDone.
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

    public static int scrollStep;
    /**
     * Moves the camera by velFinalX when the player nears the edge being faced, or by 4 when
     * running. scrollStep keeps the applied step, and handleGenerators widens its look-ahead by it.
     */
    private static void scrollCamera(int velFinalX) {
        int finalX = cameraX;
        scrollStep = 0;
        // While enemies or a generator are active, the limits lock to the cameraStops pair that
        // currently contains the whole view.
        if (activeCount > 0 || hasActiveGenerator())
        {
            for (int i = 0; i < TileMap.cameraStops[sceneId].length; i++)
            {
                if ((i + 1 < TileMap.cameraStops[sceneId].length) && (cameraX >= TileMap.cameraStops[sceneId][i]) && (cameraX + screenWidth <= TileMap.cameraStops[sceneId][i + 1]))
                {
                    scrollMinX = TileMap.cameraStops[sceneId][i];
                    scrollMaxX = TileMap.cameraStops[sceneId][i + 1];
                }

            }

        }
        else
        {
            // Only the right limit is opened to the map width. scrollMinX keeps the left limit from
            // the last lock.
            scrollMaxX = TileMap.getMapWidth();
        }

        // Walking: with direction 0 the camera follows while the player is in the left half of the
        // view, with any other direction while he is in the right half.
        if (!player.isRunning())
        {
            if (player.direction == 0)
            {
                if (player.posX - cameraX < (screenWidth >> 1))
                {
                    scrollStep = velFinalX;
                    finalX += velFinalX;
                }
            }
            else if (cameraX + screenWidth - player.posX < (screenWidth >> 1))
            {
                scrollStep = velFinalX;
                finalX += velFinalX;
            }

        }
        else if (player.direction == 0)
        {
            if (player.posX - cameraX < (screenWidth >> 3) * 5)
            {
                scrollStep = -4;
                finalX = finalX - 4;
            }
        }
        else if (cameraX + screenWidth - player.posX < (screenWidth >> 3) * 5)
        {
            scrollStep = 4;
            finalX = finalX + 4;
        }

        // The scroll limits are applied first and the map edges last, so the map always wins.
        // Every clamp zeroes scrollStep because the camera did not move freely.
        if (finalX <= scrollMinX)
        {
            finalX = scrollMinX;
            scrollStep = 0;
        }
        else if (finalX >= scrollMaxX - screenWidth)
        {
            finalX = scrollMaxX - screenWidth;
            scrollStep = 0;
        }

        cameraX = finalX;

        if (cameraX < 0)
        {
            cameraX = 0;
            scrollStep = 0;
        }
        else if (cameraX + screenWidth > TileMap.getMapWidth())
        {
            cameraX = TileMap.getMapWidth() - screenWidth;
            scrollStep = 0;
        }

    }

    /**
     * True when position plus step stays within [scrollMinX, scrollMaxX]. A zero step is always
     * allowed.
     */
    public static boolean canMoveBy(int position, int moveX) {
        if (moveX > 0)
        {
            if (position + moveX > scrollMaxX)
            {
                return false;
            }
        }
        else if (moveX < 0)
        {
            if (position + moveX < scrollMinX)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Side effect: overwrites minGroundRow and maxGroundRow with the range bounds. Both ends are
     * inclusive.
     */
    public static boolean isInRange(int value) {
        minGroundRow = TileMap.getRangeStart();
        maxGroundRow = minGroundRow + TileMap.getRangeLength();

        if (value >= minGroundRow && value <= maxGroundRow)
        {
            return true;
        }

        return false;
    }

    /**
     * count must be non-zero, because drawFlash takes the remainder by it. The flash ends after
     * 2*count+1 updates. For example, count 3 runs flashTick 1..6 and shows a red frame at 3 and
     * 6.
     */
    public static void startFlash(int count) {
        flashing = true;
        flashPeriod = count;
        flashTick = 0;
    }

    /**
     * Ends the flash once flashTick passes twice flashPeriod, counting from the update after
     * startFlash.
     */
    private static void updateFlash() {
        if (flashing && ++flashTick > flashPeriod << 1)
        {
            flashTick = 0;
            flashing = false;
        }
    }

    /**
     * Fills the screen red on ticks where flashTick is a multiple of flashPeriod; flashPhase also
     * decides whether traps and doors show while flashing.
     */
    private void drawFlash(javax.microedition.lcdui.Graphics g) {
        if (flashing)
        {
            flashPhase = flashTick % flashPeriod;

            if (flashPhase == 0)
            {
                GameResources.resetClip(g);
                g.setColor(0xFF0033);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
        }

    }

    /**
     * Starts a shake of duration ticks unless one is running, saving the camera's resting y so
     * updateShake can put it back. Scene 27 starts one of 10000 ticks on entry.
     */
    public static final void startShake(int unused, int duration) {
        if (!shaking)
        {
            shaking = false;
            cameraY = savedCameraY;
            shakeStep = 2;
            shakeTicks = duration;
            shaking = true;
            savedCameraY = cameraY;
        }

    }

    /**
     * Moves cameraY by +2 and -2 on alternate ticks, so it is back at rest after each pair; when
     * the ticks run out the shake ends and cameraY returns to savedCameraY.
     */
    private static void updateShake() {
        if (shaking)
        {
            if (shakeTicks > 0)
            {
                shakeTicks--;
                cameraY += shakeStep;
                shakeStep = -shakeStep;
            }
            else
            {
                shaking = false;
                cameraY = savedCameraY;
            }
        }

    }

    /**
     * Takes the first free generator whose last row differs from row. Returns the slot, or -1 when
     * every slot is busy. In that case the row stays unused and is retried on the next call.
     */
    private static int spawnGenerator(int row) {
        try
        {
            for (int g = 0; g < generators.length; g++)
            {
                if ((generators[g][0] == -1) && (generators[g][3] != row))
                {
                    generatorUsed[row] = 1;
                    generators[g][3] = row;
                    // Fields 2 and 3 of the spawn row give the generator's mode and count.
                    generators[g][1] = Stage.actorData[row * Stage.actorRecordSize + 2];
                    generators[g][2] = Stage.actorData[row * Stage.actorRecordSize + 3];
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
     * Runs one active generator. Mode 1 spawns its count of enemies one at a time, each only after
     * the previous one is gone, and frees itself on the call after the last spawn; mode 2 respawns
     * its enemy whenever it is gone and stays active; mode 0 and other modes do nothing. Example:
     * mode 1 with count 2 spawns, waits, spawns again, then frees.
     */
    private static void updateGenerator(int index) {
        try
        {
            switch (generators[index][1])
            {
                case 1:
                    if (generators[index][2] > 0)
                    {
                        if (enemies[generators[index][3]].isActive())
                        {
                            break;
                        }

                        // The spawn-table row doubles as the enemies index, so each row owns
                        // exactly one sprite.
                        createEnemy(generators[index][3], generators[index][3]);
                        generators[index][2]--;
                    }
                    else
                    {
                        generators[index][0] = -1;
                    }

                    break;

                case 2:
                    if (!enemies[generators[index][3]].isActive())
                    {
                        createEnemy(generators[index][3], generators[index][3]);
                    }

                    break;

                case 0:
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

    /**
     * Checks every spawn-table row each frame and starts a generator for rows whose trigger point,
     * field 9, has come into reach; generatorUsed keeps each row from starting twice in a scene.
     */
    private static void handleGenerators() {
        try
        {
            for (int index = 0; index < Stage.actorData.length / Stage.actorRecordSize; index++)
            {
                // These scenes trigger on vertical progress: a quarter screen below the camera top
                // plus TileMap.bgScroll. Other scenes trigger on x between the player and the
                // right screen edge plus this frame's scroll.
                if (sceneId == 2 || sceneId == 29 || sceneId == 31 || sceneId == 33)
                {
                    if ((cameraY + screenHeight / 4) + TileMap.bgScroll >= Stage.actorData[index * Stage.actorRecordSize + 9] && generatorUsed[index] == 0)
                    {
                        spawnGenerator(index);
                    }
                }
                else if ((cameraX + screenWidth + Math.abs(scrollStep)) >= Stage.actorData[index * Stage.actorRecordSize + 9] && Stage.actorData[index * Stage.actorRecordSize + 9] >= player.posX && generatorUsed[index] == 0)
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
     * Frees every generator; generatorUsed is left as it is, so the freed rows do not start again
     * in this scene.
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
     * position. With kill set, their health is zeroed first. No more enemies spawn afterwards.
     */
    static void resetEnemies(boolean kill) {
        for (int index = 0; index < enemies.length; index++)
        {
            if (!enemies[index].isActive() || enemies[index].stateIndex == 4 || enemies[index].stateIndex == 5)
            {
                continue;
            }

            if (kill)
            {
                enemies[index].setHp(0);
            }

            // The layout is {x, height, ground row, direction, action state, 1}. Slots 6 and 7 stay 0.
            int attackProperty[] = new int[8];
            attackProperty[0] = player.posX;
            attackProperty[1] = player.offsetY;
            attackProperty[2] = player.posY;
            attackProperty[3] = player.direction;
            attackProperty[4] = player.stateIndex;
            attackProperty[5] = 1;
            enemies[index].setReceivedAttack(attackProperty);
            enemies[index].setHit(true);
            enemies[index].setAction(4);
        }

        clearGenerators();
    }

    /**
     * Counts enemies whose isActive is true.
     */
    private static int countAliveEnemies() {
        int alive = 0;

        for (int i = 0; i < enemies.length; i++)
        {
            if (enemies[i].isActive())
            {
                alive++;
            }
        }

        return alive;
    }

    /**
     * True while any generator runs; together with activeCount it decides whether the fight in
     * view is over.
     */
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

    /**
     * Index of the first slot whose state is -1, or -1 when the pool is full; every element must
     * be non-null.
     */
    static int findFreeSlot(GameObject pool[]) {
        for (int i = 0; i < pool.length; i++)
        {
            if (pool[i].state == -1)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Spawns enemies[enemyId] from spawn-table row generatorId, which the generators pass as the
     * same value. Fields 4, 5 and 6 give x, height and ground row, except that mode 0 in field 1
     * places it spawnOffset px left of cameraX; modes 0 to 2 face direction 1 when that x is left
     * of the player. Fields 0, 7, 8 and the mode go straight to spawn.
     */
    static void createEnemy(int enemyId, int generatorId) {
        try
        {
            int idx = generatorId * Stage.actorRecordSize;
            int targetX = 0;
            short height = 0;
            short groundRow = 0;
            short direction = 0;
            switch (Stage.actorData[idx + 1])
            {
                case 1:
                    targetX = Stage.actorData[idx + 4];
                    height = Stage.actorData[idx + 5];
                    groundRow = Stage.actorData[idx + 6];
                    if (targetX < player.posX)
                    {
                        direction = 1;
                    }
                    break;

                case 2:
                    targetX = Stage.actorData[idx + 4];
                    height = Stage.actorData[idx + 5];
                    groundRow = Stage.actorData[idx + 6];
                    if (targetX < player.posX)
                    {
                        direction = 1;
                    }
                    break;

                case 0:
                    targetX = cameraX - enemies[enemyId].spawnOffset;
                    height = Stage.actorData[idx + 5];
                    groundRow = Stage.actorData[idx + 6];
                    if (targetX < player.posX)
                    {
                        direction = 1;
                    }
                    break;

                default:
                    targetX = Stage.actorData[idx + 4];
                    height = Stage.actorData[idx + 5];
                    groundRow = Stage.actorData[idx + 6];
                    break;

            }
            // Stored positions for this scene replace the table values
            if (useCheckpoints || demoMode)
            {
                for (int i = 0; i < DemoController.spawnOverrides.length; i++)
                {
                    for (int j = 0; j < DemoController.spawnOverrides[i].length; j++)
                    {
                        // Any entry of a group whose first value is the current scene makes that
                        // group's enemyId entry supply x, height, row and direction; a later
                        // matching group overrides an earlier one.
                        if (DemoController.spawnOverrides[i][j][0] != sceneId || !useCheckpoints && !demoMode)
                        {
                            continue;
                        }

                        targetX = DemoController.spawnOverrides[i][enemyId][1];
                        height = DemoController.spawnOverrides[i][enemyId][2];
                        groundRow = DemoController.spawnOverrides[i][enemyId][3];
                        direction = DemoController.spawnOverrides[i][enemyId][4];
                    }
                }
            }
            enemies[enemyId].spawn(enemyId, Stage.actorData[idx + 0], 20, targetX, height, groundRow, direction, Stage.actorData[idx + 7], Stage.actorData[idx + 8], Stage.actorData[idx + 1]);
        }
        catch (Exception ex)
        {
            showErrorAlert(intToString(27), ex);
            System.out.println("createEnemy = " + ex);
        }

        return;
    }

    /**
     * levelGoals holds two shorts per level: the scene that ends the level, and an achievementStates index or
     * -1. An indexed level also needs achievementStates[index] == 2. The end fires on the 36th qualifying
     * call, once holdTimer has counted 0..34.
     */
    private static void checkMissionEnd() {
        try
        {
            if (sceneId != levelGoals[levelIndex << 1])
            {
                return;
            }
            if (levelGoals[(levelIndex << 1) + 1] != -1)
            {
                if (achievementStates[levelGoals[(levelIndex << 1) + 1]] != 2)
                {
                    return;
                }
                if (holdTimer++ < 35)
                {
                    return;
                }
                stageCleared = true;
                // The level is marked cleared and, unless it is the last, its path opens and the
                // next node becomes selectable; progress is saved before the score screen.
                levelStates[levelIndex] = 1;
                if (levelIndex < levelStates.length - 1)
                {
                    pathOpen[levelIndex] = 1;
                    levelStates[levelIndex + 1] = 0;
                }
                holdTimer = 0;
                checkAchievements();
                GameResources.saveGame(player);
                GameResources.saveStageCleared();
                setState(5);
                return;
            }
            else
            {
                if (holdTimer++ < 35)
                {
                    return;
                }

                // Without a goal index the next node opens, its path stays closed and nothing is
                // saved here.
                levelStates[levelIndex] = 1;
                if (levelIndex < levelStates.length - 1)
                {
                    levelStates[levelIndex + 1] = 0;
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
     * Acts only on every 41st call. trapWaveTimer is reset only after a successful wave, so after an
     * exception it retries on every call.
     */
    static final void spawnTraps() {
        if (!(trapWaveTimer++ < 40))
        {
            try
            {
                trapsFalling = true;
                short totalTraps = trapCounts[GameResources.randomInt(2)];

                for (int i = 0; i < totalTraps; i++)
                {
                    int freeSlot = -1;

                    // The free-slot search looks only at the first totalTraps slots, and also
                    // takes slots in state -2.
                    for (int j = 0; j < totalTraps; j++)
                    {
                        if (traps[j].state == -1 || traps[j].state == -2)
                        {
                            freeSlot = j;
                            break;
                        }
                    }

                    if (freeSlot != -1)
                    {
                        // Each trap's x is picked between i * 30 and 240; it lands on one of the
                        // three trapRows and its height starts at minus that row value.
                        int spawnX = GameResources.randomRange(i * 30, 240);
                        int rowIndex = GameResources.randomRange(0, 2);
                        int startHeight = -trapRows[rowIndex];
                        int groundRow = trapRows[rowIndex];
                        traps[freeSlot].init(freeSlot, 10, 0, spawnX, startHeight, groundRow, 4);
                    }
                }

                trapWaveTimer = 0;
            }
            catch (Exception ex)
            {
                System.out.println("Trap_Generate_Update error = " + ex + "        debug = 1; = 0");
            }
        }

    }

    /**
     * Enemy3.trapPlacements holds five shorts per entry: x, y, dir, trap type and level type. Each pattern is
     * a run of offset triples. Entries must be sorted by x, because the loop stops at the first
     * one beyond 100 px past the right screen edge.
     */
    static final void spawnHazards() {
        int nDebug = 0;

        try
        {
            if (sceneId != -1 && Enemy3.trapPlacements[sceneId] != null)
            {
                nDebug = 1;
                int n = Enemy3.trapPlacements[sceneId].length / 5;

                if (nextTrapEntry < n)
                {
                    // Entries whose x is within 100 px past the right edge of the view are placed
                    // now, each as the run of pieces in its pattern.
                    while (cameraX + screenWidth + 100 >= Enemy3.trapPlacements[sceneId][nextTrapEntry * 5 + 0])
                    {
                        short trapType = Enemy3.trapPlacements[sceneId][nextTrapEntry * 5 + 3];
                        short patternIndex = Enemy3.trapPlacements[sceneId][nextTrapEntry * 5 + 4];
                        nDebug = 2;

                        for (int i = 0; i < Enemy3.patternOffsets[trapType][patternIndex].length / 3; i++)
                        {
                            int freeSlot = -1;
                            nDebug = 20;

                            if ((freeSlot = findFreeSlot(traps)) != -1)
                            {
                                nDebug = 3;
                                // Each piece adds its offset triple to the entry's x, height and
                                // row.
                                int x = Enemy3.trapPlacements[sceneId][nextTrapEntry * 5 + 0] + Enemy3.patternOffsets[trapType][patternIndex][i * 3 + 0];
                                int height = Enemy3.trapPlacements[sceneId][nextTrapEntry * 5 + 1] + Enemy3.patternOffsets[trapType][patternIndex][i * 3 + 1];
                                int groundRow = Enemy3.trapPlacements[sceneId][nextTrapEntry * 5 + 2] + Enemy3.patternOffsets[trapType][patternIndex][i * 3 + 2];
                                nDebug = 4;
                                traps[freeSlot].init(freeSlot, trapType, 0, x, height, groundRow, 4);
                            } else
                            {
                                // When the pool is full, the rest of this entry's pieces are
                                // dropped, and nextTrapEntry still moves on.
                                break;
                            }
                        }

                        if (++nextTrapEntry >= n)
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
     * Places every mob row of the scene on the first call. mobsPlaced keeps the row count already
     * placed, so later calls add nothing.
     */
    private static void spawnMobs() {
        int freeSlot = 0;
        short x = 0;
        short height = 0;
        short type = 0;

        if (Hero.sceneMobRow[sceneId] != -1)
        {
            int totalSpawns = Hero.mobSpawns[Hero.sceneMobRow[sceneId]].length / 5;

            if (mobsPlaced < totalSpawns)
            {
                do
                {
                    if ((freeSlot = findFreeSlot(npcs)) != -1)
                    {
                        type = Hero.mobSpawns[Hero.sceneMobRow[sceneId]][mobsPlaced * 5 + 0];
                        x = Hero.mobSpawns[Hero.sceneMobRow[sceneId]][mobsPlaced * 5 + 1];
                        height = Hero.mobSpawns[Hero.sceneMobRow[sceneId]][mobsPlaced * 5 + 2];
                        short groundRow = Hero.mobSpawns[Hero.sceneMobRow[sceneId]][mobsPlaced * 5 + 3];
                        // Mob entries are five shorts; the first four give type, x, height and
                        // ground row.
                        npcs[freeSlot].reset(freeSlot, type, 0, x, height, groundRow, 0);
                        mobsPlaced++;
                    }
                }
                while (mobsPlaced < totalSpawns);
            }
        }
    }

    /**
     * Phase 0 ends the demo first. Phase 2 also returns to scene 0.
     */
    private static void loadScene(int newPhase) {
        switch (newPhase)
        {
            case 0:
                if (demoMode)
                {
                    DemoController.reset();
                    demoMode = false;
                }

                // With curtainClosing set first, the setState and changeState calls below return
                // at once; the scene reload runs when drawCurtain finishes closing.
                curtainClosing = true;
                setState(0);
                changeState(4);
                break;

            case 1:
                // Phase 1 requests the level screen, which goes through the loader and tips
                // screen, and sets play as the substate.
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

    public static void respawnPlayer() {
        // While countdown is 0 or more it drops by one, every projectile is removed, and
        // bullets[0] starts at the horizontal centre of the view with height -200 on the player's
        // posY row.
        if (countdown >= 0)
        {
            countdown--;
            for (int i = 0; i < bullets.length; i++)
            {
                if (bullets[i].isActive())
                {
                    bullets[i].deactivate();
                }
            }
            bullets[0].init(0, 5, 0, cameraX + (screenWidth >> 1), -200, player.posY, 0, 2, 0, 1, 0);

        }
    }

    /**
     * Keeps the player in his current action at rest, respawns him at x on groundRow with height
     * 0, and sends every live enemy into state 4 aimed at his new position.
     */
    public static void placePlayer(int x, int y, int groundRow) {
        player.setAction(player.stateIndex);
        player.setSpeed(0);
        player.spawn(0, 0, 20, x, 0, groundRow, 1);
        resetEnemies(false);
    }

    /**
     * Rebuilds the scene for sceneId: resets per-scene counters and flags, places the player at
     * the chosen entry point and sets the camera, recreates every object pool, door and map
     * object, loads the scene resources and saves. nDebug records progress for the printed message
     * on failure.
     */
    private static void initScene() {
        int nDebug = 0;
        byte actorType = 0;

        try
        {
            nextTrapEntry = 0;
            idleHintTick = 0;
            mobsPlaced = 0;
            Enemy3.promptFrameIndex = 0;
            rewardPopupDelay = -1;
            lastMission = -1;
            GameResources.fadeAlpha = 255;
            moneyPanelSlide = 0;
            flickerCounter = 0;
            gainTick = 0;
            gainTimer = 0;
            trapWaveTimer = 0;
            GameResources.tipFrame[0] = GameResources.tipFrame[1] = 0;
            holdTimer = 0;
            Sprite.killCount = 0;
            player.stunTime = 0;
            moneyIconShift = 0;
            player.invulnTicks = 0;
            player.frameIndex = 0;
            player.combo = 0;
            nDebug = 1;
            TileMap.bgScroll = 0;
            player.setHit(false);
            flashing = false;
            Enemy3.done = false;
            Enemy3.playerNear = false;
            blinkOn = false;
            alertOn = false;
            dialogActive = false;
            exitOn = false;
            blackout = false;
            trapsFalling = false;
            useCheckpoints = true;
            DemoController.enabled = false;
            player.comboTimer = 0;
            player.hitCount = 0;
            player.bonusCount = 0;
            // Both camera coordinates restart at 0 before the entry point may move cameraX.
            cameraX = (cameraY = 0);
            nDebug = 10;
            stageCleared = false;
            // Sized from the same spawn table as enemies, so row indices match in both arrays.
            generatorUsed = new int[Stage.actorData.length / Stage.actorRecordSize];
            nDebug = 14;

            for (int j = 0; j < generators.length; j++)
            {
                for (int k = 0; k < generators[j].length; k++)
                {
                    // Every field set to -1 leaves all generators free with no last row, so any
                    // spawn row can take any of them.
                    generators[j][k] = -1;
                }

            }

            nDebug = 15;

            for (int i = 0; i < pairSlots.length; i++)
            {
                pairSlots[i] = -1;
            }

            slotLocked = false;
            slotState = 0;
            nDebug = 16;

            if (initialized == false)
            {
                initialized = true;
                player.resetStats();
            }

            // Scenes without entry points start the player at x -28 on row 220.
            if (GameResources.entryPoints[sceneId] != null)
            {
                // entryPoint picks which entry point of the scene to use.
                short portal[] = GameResources.entryPoints[sceneId][entryPoint];

                switch (sceneId)
                {
                    case 0:
                        player.spawn(actorType, 0, 1, portal[0], portal[1], portal[2], 1);
                        // Scene 0 puts the camera 20 px left of the player.
                        cameraX = player.posX - 20;
                        break;

                    case 10:
                        player.spawn(actorType, 0, 1, portal[0], portal[1], portal[2], 1);
                        // Scene 10 starts with the camera at the scene's right end.
                        cameraX = TileMap.sceneWidths[sceneId] - screenWidth;
                        break;

                    case 2:
                    case 29:
                    case 31:
                    case 33:
                        // The four vertical scenes keep the camera at 0.
                        player.spawn(actorType, 0, 1, portal[0], portal[1], portal[2], 1);
                        break;

                    default:
                        player.spawn(actorType, 0, 1, portal[0], portal[1], portal[2], 1);
                        if (entryPoint == 1)
                        {
                            // Other scenes keep the camera at 0 unless entryPoint is 1.
                            cameraX = player.posX - 20;
                        }
                        break;
                }
            }
            else
            {
                player.spawn(actorType, 0, 1, -28, 0, 220, 1);
            }

            // In every scene but 10, scrollMinX becomes the starting camera x and the player
            // settles and walks in.
            if (sceneId != 10)
            {
                scrollMinX = cameraX;
                player.settle();
                // The player walks in from his entry point until he is 30 px inside the screen.
                player.setLeaving();
            }

            nDebug = 11;
            // Pools are rebuilt from scratch on every scene, so no object carries over from the
            // previous scene.
            enemies = new Sprite[Stage.actorData.length / Stage.actorRecordSize];
            nDebug = 12;

            for (int i = 0; i < enemies.length; i++)
            {
                enemies[i] = new Sprite();
            }

            for (int i = 0; i < bullets.length; i++)
            {
                bullets[i] = new Enemy();
            }

            for (int i = 0; i < npcs.length; i++)
            {
                npcs[i] = new Hero();
            }

            for (int i = 0; i < traps.length; i++)
            {
                traps[i] = new Enemy3();
            }

            for (int i = 0; i < items.length; i++)
            {
                items[i] = new GoodsItem();
            }

            int n = 0;

            if (Door.layouts[sceneId] != null)
            {
                n = Door.layouts[sceneId].length;
            }

            doors = new Door[n];

            for (int i = 0; i < doors.length; i++)
            {
                doors[i] = new Door();
            }

            n = 0;

            if (Door.layouts[sceneId] != null)
            {
                n = Door.layouts[sceneId].length;
            }

            for (int k = 0; k < n; k++)
            {
                if (!doors[k].isActive())
                {
                    // Each new door is configured from its layout row and its index.
                    doors[k].configure(Door.layouts[sceneId][k], k);
                }
            }

            if (TileMap.sprites[sceneId] != null)
            {
                mapObjects = new TileMap[TileMap.sprites[sceneId].length / 5];

                for (int i = 0; i < mapObjects.length; i++)
                {
                    mapObjects[i] = new TileMap(i);
                }
            }

            holdTimer = 0;
            System.gc();

            switch (sceneId)
            {
                case 27:
                    startShake(2, 10000);
                    break;

                default:
                    shakeTicks = 0;
                    break;
            }

            nDebug = 3;
            GameResources.loadSceneResources();
            nDebug = 2;
            // Progress is saved on entering every scene.
            GameResources.saveGame(player);
            GameResources.saveStageCleared();
        }
        catch (Exception ex)
        {
            System.out.println("init scene error =  " + ex + " debug = " + nDebug);
        }
    }


    /**
     * Opens the dialog with message, whose lines are separated by '\f'; the first line is taken
     * now and the rest waits in messageBuffer for key 16.
     */
    public static void showMessage(int imageId, String message) {
        dialogActive = true;
        messageBuffer = message;
        messageLine = takeMessageLine();

        // The first digit of a line selects the portrait
        if (Integer.parseInt(messageLine.substring(0, 1)) == 0)
        {
            dialogPortrait = 0;
            messageLine = messageLine.substring(1);
        }
        else if (Integer.parseInt(messageLine.substring(0, 1)) == 1)
        {
            dialogPortrait = 1;
            messageLine = messageLine.substring(1);
        }
        else if (Integer.parseInt(messageLine.substring(0, 1)) == 2)
        {
            dialogPortrait = 2;
            messageLine = messageLine.substring(1);
        }
        else if (Integer.parseInt(messageLine.substring(0, 1)) == 3)
        {
            dialogPortrait = 3;
            messageLine = messageLine.substring(1);
        }
        else if (Integer.parseInt(messageLine.substring(0, 1)) == 4)
        {
            dialogPortrait = 4;
            messageLine = messageLine.substring(1);
        }
    }

    // Lines of a message are separated by '\f'
    private static String takeMessageLine() {
        // Example: for "0Hi\f1Yes" it returns "0Hi" and keeps "1Yes"; the next call returns "1Yes"
        // and empties the buffer.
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


    static Image background;

    // Wraps the text into lines on the first call, then reveals one more character per call,
    // three lines per page, each line drawn over a dark shadow.
    private static void drawTypewriterText(Graphics g, String text, int x, int y, int h, int maxWidth, int anchor, int visible, int maxLines) {
        linesPerPage = 3;
        if (lineCount == 0) {
            String rest = text;
            int lineEnd;
            int nextBreak = 1;
            try {
                while (!rest.equals("")) {
                    lineEnd = rest.indexOf("\n");
                    // A newline ends the line unless the text before it, less its last character,
                    // is at least maxWidth wide; then the width search below picks the break.
                    if (lineEnd > 0 && font.stringWidth(rest.substring(0, lineEnd - 1)) >= maxWidth) {
                        lineEnd = -1;
                    }
                    if (lineEnd == -1) {
                        // The guess is the previous line's length (1 for the first line), so lines
                        // of similar length need few width measurements.
                        // When the guess is past the end of what is left, the whole remainder
                        // becomes the last line without its width being measured. A guess exactly
                        // at the end does the same, because the loop below is then skipped.
                        if (nextBreak > rest.length()) {
                            lineEnd = rest.length();
                        } else {
                            lineEnd = nextBreak;
                            int step = font.stringWidth(rest.substring(0, lineEnd)) > maxWidth ? -1 : 1;
                            if (lineEnd < rest.length()) {
                                // Walks lineEnd down while the prefix is too wide, or up while one more
                                // character still fits. It stops once the prefix fits but the next
                                // character would not, or at the end of the text. Example: a guess
                                // of 20 whose prefix is too wide is tried at 19, 18 and so on.
                                while (((font.stringWidth(rest.substring(0, lineEnd)) > maxWidth) || (font.stringWidth(rest.substring(0, lineEnd + 1)) <= maxWidth)) && ((lineEnd += step) != rest.length())) {
                                }
                            }
                        }
                    }
                    nextBreak = lineEnd;
                    lineCount++;
                    lines[lineCount - 1] = rest.substring(0, lineEnd);
                    if (lineEnd == rest.length()) {
                        rest = "";
                    } else if ((rest = rest.substring(lineEnd)).substring(0, 1).equals("\n")) {
                        rest = rest.substring(1);
                    }
                }
            } catch (Exception ex) {
                System.out.println(new StringBuffer("getSubsection:").append(ex).toString());
            }
        }
        if (charCount >= lines[lineIndex].length()) {
            // A page is lines pageIndex*3 to pageIndex*3+2. Finishing a line that is not last on
            // its page starts the next line with no characters shown. Finishing the page's last
            // line sets pageRevealed instead. Example: with pageIndex 1, revealing stops after line
            // 5.
            if (lineIndex < linesPerPage - 1 + pageIndex * linesPerPage) {
                lineIndex++;
                charCount = 0;
            } else {
                pageRevealed = true;
            }
            // Past the final wrapped line, the cursor stays on the last line, fully shown, and
            // pageRevealed is set.
            if (lineIndex >= lineCount) {
                lineIndex = lineCount - 1;
                charCount = lines[lineIndex].length();
                pageRevealed = true;
            }
        } else {
            charCount++;
        }
        String revealedText = lines[lineIndex].substring(0, charCount);
        // currentRow is the row of the current line within its page; the rows above it are drawn in full.
        int currentRow = (lineIndex % linesPerPage);
        for (int i = 0; i < currentRow; i++) {
            g.setColor(0);
            g.drawString(lines[i + pageIndex * linesPerPage], 59, y + i * font.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xfff000);
            g.drawString(lines[i + pageIndex * linesPerPage], 60, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        g.drawString(revealedText, 59, y + currentRow * font.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xfff000);
        g.drawString(revealedText, 60, y + currentRow * font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Wraps text to maxWidth with the same width search as drawTypewriterText and returns the
     * lines as an array; if anything throws, the lines made so far are returned.
     */
    private static String[] splitLines(String text, Font font, int maxWidth) {
        Vector v = new Vector();
        String rest = text;
        int lineEnd;
        // nextBreak carries the previous line's length as the first guess for the next line.
        int nextBreak = 1;
        try {
            while (!rest.equals("")) {
                lineEnd = rest.indexOf("\n");
                if (lineEnd > 0 && font.stringWidth(rest.substring(0, lineEnd - 1)) >= maxWidth) {
                    lineEnd = -1;
                }
                if (lineEnd == -1) {
                    if (nextBreak > rest.length()) {
                        lineEnd = rest.length();
                    } else {
                        lineEnd = nextBreak;
                        int step = font.stringWidth(rest.substring(0, lineEnd)) > maxWidth ? -1 : 1;
                        if (lineEnd < rest.length()) {
                            while (((font.stringWidth(rest.substring(0, lineEnd)) > maxWidth) || (font.stringWidth(rest.substring(0, lineEnd + 1)) <= maxWidth)) && ((lineEnd += step) != rest.length())) {
                            }
                        }
                    }
                }
                nextBreak = lineEnd;
                v.addElement(rest.substring(0, lineEnd));
                if (lineEnd == rest.length()) {
                    rest = "";
                } else if ((rest = rest.substring(lineEnd)).substring(0, 1).equals("\n")) {
                    rest = rest.substring(1);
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
            int half = screenWidth >> 1;
            GameResources.resetClip(g);
            g.setColor(0);
            g.fillRect((half - 1) - 1 - slideOffset, 0, 1, h);
            g.fillRect(half + 1 + slideOffset, 0, 1, h);
            g.fillRect((half - 2 * 5) - 4 - slideOffset, 0, 4, h);
            g.fillRect(half + 2 * 5 + slideOffset, 0, 4, h);
            g.fillRect((half - 19) - 5 - slideOffset, 0, 5, h);
            g.fillRect(half + 19 + slideOffset, 0, 5, h);
            // Once slideOffset passes half - 27, the block widths are zero or less and MIDP draws
            // nothing for them.
            g.fillRect(0, 0, half - 9 * 3 - slideOffset, h);
            g.fillRect(half + 9 * 3 + slideOffset, 0, half - 9 * 3 - slideOffset, h);
            // The bars hold still for two calls while slideTick goes 0, 1, 2, then move 8 pixels
            // per call. Example: on a 176-pixel screen, half is 88, so opening ends on the 13th
            // call.
            if (slideTick > 1) {
                slideOffset += 8;
            } else {
                slideTick++;
            }
            // Reaching the centre ends the opening: curtainOpening clears and both counters return to 0
            // for the next transition.
            if (slideOffset >= half) {
                curtainOpening = false;
                slideTick = 0;
                slideOffset = 0;
            }
        } else {
            int half = screenWidth >> 1;
            GameResources.resetClip(g);
            g.setColor(0);
            // Closing ends once the bars are within 4 px of the centre: the next call fills the
            // screen, clears curtainClosing and runs the reload that loadScene requested.
            // slideTick -1 and slideOffset -8 become 0 after the increments below. On a 240-wide
            // screen the bars reach 120 on the 16th call and the reload runs on the 17th.
            if (slideOffset >= half - 4) {
                if (slideTick > 0) {
                    g.fillRect(0, 0, screenWidth, h);
                    curtainClosing = false;
                    setState(0);
                    changeState(4);
                    slideTick = -1;
                    slideOffset = -8;
                }
                slideTick++;
            }
            // Closing bars start at the screen edges and move inward by slideOffset.
            g.fillRect(0 + slideOffset, 0, 1, h);
            g.fillRect(screenWidth - slideOffset, 0, 1, h);
            g.fillRect((0 - 2 * 5) + slideOffset, 0, 4, h);
            g.fillRect(screenWidth + 2 * 5 - slideOffset, 0, 4, h);
            g.fillRect((0 - 19) + slideOffset, 0, 5, h);
            g.fillRect(screenWidth + 19 - slideOffset, 0, 5, h);
            g.fillRect(0, 0, 0 - 9 * 3 + slideOffset, h);
            g.fillRect(screenWidth + 9 * 3 - slideOffset, 0, 0 - 9 * 3 + slideOffset, h);
            slideOffset += 8;
        }
    }

    static String intToString(int value) {
        return new StringBuffer().append(value).toString();
    }

    /**
     * Shows an error alert only while Config.debug is set; it stays until dismissed and replaces
     * whatever the display showed.
     */
    static void showErrorAlert(String source, Throwable t) {
        if (Config.debug) {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append("\u8C03\u8BD5\u4FE1\u606F:");
            String detail;
            if (t != null) {
                detail = t.toString();
            } else {
                detail = "";
            }
            stringbuffer.append(detail).append("\u9519\u8BEF\u6765\u6E90").append(source);
            alert = new Alert("BUG\u62A5\u544A", stringbuffer.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(FightMIDlet.instance).setCurrent(alert);
        }
    }

    /**
     * Runs while running is true, doing a frame only when freeRunning or frameRequested is set. When
     * running turns false, the loop ends and the MIDlet quits.
     */
    public final void run() {
        // usePC records how far the frame got, for the printed message when it throws.
        int usePC = 0;
        while (running) {
            try {
                if (freeRunning || frameRequested) {
                    long frameStart = System.currentTimeMillis();
                    usePC = 1;
                    switch (gameState) {
                        default:
                            break;

                        case 3:
                            switch (mainMenuPage) {
                                default:
                                    break;

                                case 0:
                                    // While moveLeft or moveRight is set, this page takes no
                                    // input. Keys 8 and 4 set them together with hasSave.
                                    if (!moveLeft && !moveRight) {
                                        if (consumeKey(8)) {
                                            moveLeft = true;
                                            hasSave = true;
                                            break;
                                        }
                                        if (consumeKey(4)) {
                                            moveRight = true;
                                            hasSave = true;
                                            break;
                                        }
                                        if (consumeKey(4096) || consumeKey(16)) {
                                            switch (levelIndex) {
                                                default:
                                                    break;

                                                // Entry 0 starts a new game: it wipes map progress,
                                                // achievements, unlocks, stat bonuses and weapon
                                                // upgrades, then plays the demo screen with demoMode
                                                // set; helpIntroStep 0 arms the help screens of the
                                                // map, weapon and skill screens.
                                                case 0:
                                                    initialized = false;
                                                    levelIndex = 0;
                                                    for (int i = 0; i < levelScenes.length; i++) {
                                                        // Each visitedScenes row is sized to the matching
                                                        // levelScenes row.
                                                        visitedScenes[i] = new int[levelScenes[i].length];
                                                        for (int j = 0; j < visitedScenes[i].length; j++) {
                                                            visitedScenes[i][j] = 0;
                                                        }
                                                    }
                                                    levelStates = (new byte[]{
                                                            0, -1, -1, -1, -1, -1, -1, -1
                                                    });
                                                    pathOpen = (new byte[]{
                                                            -1, -1, -1, -1, -1, -1, -1
                                                    });
                                                    mapOffsetY = 0;
                                                    mapOffsetX = 0;
                                                    for (int i = 0; i < actors.length; i++) {
                                                        actors[i] = new Actor();
                                                    }

                                                    for (int i = 0; i < achievementStates.length; i++) {
                                                        achievementStates[i] = 0;
                                                    }

                                                    for (int i = 0; i < achievementMet.length; i++) {
                                                        achievementMet[i] = 0;
                                                    }

                                                    for (int i = 0; i < skillUnlocked.length; i++) {
                                                        skillUnlocked[i] = 0;
                                                    }

                                                    for (int i = 0; i < FighterActor.statBonuses.length; i++) {
                                                        FighterActor.statBonuses[i] = 0;
                                                    }

                                                    for (int i = 0; i < player.weaponLevels.length; i++) {
                                                        player.weaponLevels[i] = 0;
                                                    }

                                                    for (int i = 0; i < player.weaponExp.length; i++) {
                                                        player.weaponExp[i] = 0;
                                                    }

                                                    for (int i = 0; i < DemoController.data.length; i++) {
                                                        DemoController.data[i] = 0;
                                                    }

                                                    for (int i = 0; i < skillSlotIcons.length; i++) {
                                                        skillSlotIcons[i] = null;
                                                    }

                                                    for (int i = 0; i < skillIcons.length; i++) {
                                                        skillIcons[i] = null;
                                                    }

                                                    demoMode = true;
                                                    isPaused = true;
                                                    changeState(8);
                                                    helpIntroStep = 0;
                                                    break;

                                                // Entry 1 continues: it loads the save into player
                                                // and the stage-cleared flag, sizes visitedScenes
                                                // and sets the level's time limit before choosing
                                                // where to go.
                                                case 1:
                                                    initialized = true;
                                                    demoMode = false;
                                                    isPaused = false;
                                                    for (int i = 0; i < actors.length; i++) {
                                                        actors[i] = new Actor();
                                                    }

                                                    for (int i = 0; i < levelScenes.length; i++) {
                                                        visitedScenes[i] = new int[levelScenes[i].length];
                                                    }

                                                    holdTimer = 0;
                                                    // hasSave holds the result of readGame and
                                                    // picks the branch below.
                                                    hasSave = GameResources.readGame(player);
                                                    DemoController.stageCleared = GameResources.readStageCleared();
                                                    // levelStarts is read in pairs, with the second value
                                                    // of pair n at index 2n+1. Example: levelIndex 1
                                                    // reads index 3.
                                                    timeLimit = levelStarts[(levelIndex << 1) + 1];
                                                    timerTicks = 0L;
                                                    // A save with progress opens the world map, a save
                                                    // without progress goes straight into the level, and
                                                    // no save shows page 2.
                                                    if (hasSave) {
                                                        if (GameResources.hasProgress()) {
                                                            changeState(9);
                                                            break;
                                                        }
                                                        changeState(4);
                                                    } else {
                                                        showMainMenuPage(2);
                                                    }
                                                    break;

                                                case 2:
                                                    showMainMenuPage(7);
                                                    break;

                                                case 3:
                                                    showMainMenuPage(3);
                                                    break;

                                                case 4:
                                                    showMainMenuPage(4);
                                                    break;

                                                case 5:
                                                    showMainMenuPage(5);
                                                    break;

                                                case 6:
                                                    showMainMenuPage(6);
                                                    break;
                                            }
                                        }
                                    }
                                    break;

                                case 5:
                                    if (consumeKey(8192)) {
                                        showMainMenuPage(0);
                                    }
                                    break;

                                case 3:
                                    handleKeys(0);
                                    break;

                                case 6:
                                    // The first 4096 asks for confirmation and a second opens the
                                    // link; 8192 returns to page 0 before confirming and quits
                                    // after.
                                    if (consumeKey(4096)) {
                                        if (!confirmPending) {
                                            confirmPending = true;
                                        } else {
                                            openMoreGamesUrl();
                                        }
                                    }
                                    if (consumeKey(8192)) {
                                        if (!confirmPending) {
                                            showMainMenuPage(0);
                                        } else {
                                            running = false;
                                        }
                                    }
                                    break;

                                case 2:
                                    if (consumeKey(8192)) {
                                        showMainMenuPage(0);
                                    }
                                    break;

                                case 4:
                                    if (consumeKey(1)) {
                                        // The bounds passed to clampStep are 0 and
                                        // helpLines.length - visibleLines.
                                        scrollOffset = clampStep(scrollOffset, 0, helpLines.length - visibleLines, 1);
                                    } else if (consumeKey(2)) {
                                        scrollOffset = clampStep(scrollOffset, 0, helpLines.length - visibleLines, 2);
                                    } else if (consumeKey(8192)) {
                                        showMainMenuPage(0);
                                    }
                                    break;

                                case 7:
                                    if (consumeKey(8192)) {
                                        showMainMenuPage(0);
                                    }
                                    if (consumeKey(4096)) {
                                        openMoreGamesUrl();
                                    }
                                    break;
                            }
                            break;

                        case 1:
                            // 4096 starts the logo music and enters the rolling logo with music
                            // on; 8192 enters it with music off and musicOption set to 1.
                            if (consumeKey(4096)) {
                                resources.playLogoMusic();
                                // musicOff records which key left this screen; state 6 skips
                                // reloads and the menu reset when it is true.
                                musicOff = false;
                                changeState(13);
                            } else if (consumeKey(8192)) {
                                musicOption = 1;
                                musicOff = true;
                                changeState(13);
                            }
                            break;

                        case 4:
                            updateInput();
                            break;

                        case 6:
                            // State 6 waits until pressedKey is nonzero, then returns to
                            // pendingState.
                            if (pressedKey != 0) {
                                gameState = pendingState;
                                pressedKey = 0;
                                // Returning to states 0, 7 or 13 loads nothing. Otherwise sets 1
                                // and 0 are loaded if absent, except set 1 for state 3 and set 0
                                // for state 4, and neither when musicOff is true.
                                if (gameState == 0 || gameState == 7 || gameState == 13) {
                                    ;
                                } else {
                                    if ((!GameResources.soundPlaying[1]) && gameState != 3 && !musicOff) {
                                        GameResources.playSound(1);
                                    }
                                    if ((!GameResources.soundPlaying[0]) && gameState != 4 && !musicOff) {
                                        GameResources.playSound(0);
                                    }
                                }
                                if (gameState == 13 && !musicOff) {
                                    resources.playLogoMusic();
                                }
                                // A player left in action 10 is set back to action 0 from frame 0.
                                if (player.stateIndex == 10) {
                                    player.setAction(0);
                                    player.frameIndex = 0;
                                }
                                pressedKey = 0;
                                keyState = 0;
                            }
                            break;

                        case 8:
                            if (consumeKey(8192)) {
                                changeState(9);
                                stateTicks = 0;
                            }
                            break;

                        case 9:
                            try {
                                // State 9 moves a cursor over slots 0 to 7: targetNode is the
                                // tentative slot and levelIndex the accepted one.
                                if (inputEnabled) {
                                    if (consumeKey(1) || consumeKey(8)) {
                                        if (levelIndex >= 7) {
                                            levelIndex = 7;
                                            targetNode = 7;
                                        } else {
                                            if (targetNode >= 7) {
                                                targetNode = 7;
                                            } else {
                                                targetNode++;
                                            }
                                            System.out.println(new StringBuffer("tempSelectPoint = ").append(targetNode).toString());
                                            // The cursor enters a slot only if its mark is not -1
                                            // and the slot is listed in nodeNeighbors[currentNode];
                                            // otherwise targetNode falls back. Example: from node
                                            // 0, with nodeNeighbors[0] holding 1 and levelStates[1] not
                                            // -1, levelIndex goes from 0 to 1.
                                            if (levelStates[targetNode] != -1) {
                                                int neighborMatches = 0;
                                                System.out.println(new StringBuffer("rolePoint=  ").append(currentNode).toString());
                                                for (int i = 0; i < nodeNeighbors[currentNode].length; i++) {
                                                    if (nodeNeighbors[currentNode][i] == targetNode) {
                                                        levelIndex++;
                                                        flashSweepX = 0;
                                                        flashActive = true;
                                                        neighborMatches++;
                                                        break;
                                                    }
                                                }

                                                if (neighborMatches == 0) {
                                                    targetNode = levelIndex;
                                                }
                                            } else {
                                                targetNode--;
                                            }
                                        }
                                    } else if (consumeKey(2) || consumeKey(4)) {
                                        if (levelIndex <= 0) {
                                            levelIndex = 0;
                                            targetNode = 0;
                                        } else {
                                            if (targetNode <= 0) {
                                                targetNode = 0;
                                            } else {
                                                targetNode--;
                                            }
                                            if (levelStates[targetNode] != -1) {
                                                int neighborMatches = 0;
                                                for (int i = 0; i < nodeNeighbors[currentNode].length; i++) {
                                                    if (nodeNeighbors[currentNode][i] == targetNode) {
                                                        levelIndex--;
                                                        flashSweepX = 0;
                                                        neighborMatches++;
                                                        flashActive = true;
                                                        break;
                                                    }
                                                }

                                                if (neighborMatches == 0) {
                                                    targetNode = levelIndex;
                                                }
                                            } else {
                                                targetNode++;
                                            }
                                        }
                                    }
                                    if (consumeKey(4096) || consumeKey(16)) {
                                        // The first OK moves currentNode to levelIndex; OK again
                                        // on that node, if it is open, puts the player at his
                                        // start position and opens weapon select.
                                        if (levelStates[levelIndex] == -1 || currentNode != levelIndex) {
                                            currentNode = levelIndex;
                                        } else {
                                            nameRevealHeight = 0;
                                            flashSweepX = 0;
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

                        case 10:
                            if (!slidingLeft && !slidingRight) {
                                // OK stores selectedWeapon as player.selectedClassId and
                                // activeChoice and opens skill select; 8192 returns to the map,
                                // and keys 8 and 4 start a carousel slide.
                                if (consumeKey(4096) || consumeKey(16)) {
                                    player.selectedClassId = selectedWeapon;
                                    activeChoice = player.selectedClassId;
                                    returnScreen = 10;
                                    nameRevealHeight = 0;
                                    changeState(11);
                                }
                                if (consumeKey(8192)) {
                                    nameRevealHeight = 0;
                                    changeState(9);
                                }
                                if (consumeKey(8)) {
                                    slidingRight = true;
                                    marqueeOffset = 0;
                                    nameRevealHeight = 0;
                                }
                                if (consumeKey(4)) {
                                    slidingLeft = true;
                                    marqueeOffset = 0;
                                    nameRevealHeight = 0;
                                }
                                if (consumeKey(2) || consumeKey(1)) {
                                    menuIndex = clampStep(menuIndex, 0, 1, 2);
                                }
                            }
                            break;

                        case 11:
                            updateSkillSelectInput();
                            break;

                        case 12:
                            // State 12 waits for pressedKey to become nonzero, then goes to
                            // returnScreen.
                            if (pressedKey != 0) {
                                gameState = returnScreen;
                                pressedKey = 0;
                            }
                            break;
                    }

                    usePC = 2;
                    // Each frame handles keys, then runs updateState, then repaints and waits for
                    // the paint, so the drawing shows the state after this frame's update.
                    updateState();
                    usePC = 3;
                    repaint();
                    usePC = 4;
                    serviceRepaints();
                    long elapsed = (System.currentTimeMillis() - frameStart);
                    Thread.yield();
                    for (; elapsed > System.currentTimeMillis(); ) ;
                    // Frames are paced to 80 ms: the rest of the 80 ms is slept, or 1 ms when the
                    // frame ran longer.
                    if (elapsed < 80L) {
                        Thread.sleep(80L - elapsed);
                    } else {
                        Thread.sleep(1L);
                    }
                    // frameRequested is cleared after every frame, so without freeRunning another frame
                    // runs only when frameRequested is set again.
                    frameRequested = false;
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
