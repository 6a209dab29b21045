import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable {

	private static int gameState = 0;
	private static int lastMenuState = 0;
	static int currentState;
	private static int subState = 0;
	public static int sceneId = 0;

	public static boolean paused = false;
	public static int countdown = 0;
	private static boolean initialized;
	static GameUtil gameMenu = new GameUtil();
	static Player player = new Player();
	static Sprite[] sprites2;
	private static Actor[] actors = new Actor[4];
	static MobTable[] effects2 = new MobTable[2];
	static Actor2[] actors2 = new Actor2[40];
	static Item[] items = new Item[10];
	static Bullet[] effects3 = new Bullet[20];
	static Hazard[] hazards;
	private static Map[] sprites;

	static Clock inputState = new Clock();

	private DebugFlags effects = new DebugFlags(this);
	static int menuIndex2;
	private static int keyState;
	private static int menuIndex = 0;
	public static int cameraX = 0;
	public static int cameraY = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int menuIndex3 = 0;
	private static boolean running;
	/**
	 * System face, plain style, small size.
	 */
	public static Font font = Font.getFont(0, 0, 8);
	private static long lastTickTime;
	private static int frameCounter;
	private static boolean flashing;
	private static int actionCode;
	private static int actionParam = 0;
	private int animFrame2;
	private int counter = 0;
	private static boolean selectionChanged;
	private static int selectionX;
	private static int selectionY;
	private static int savedCameraY;
	private static int loadProgress;
	private static int selectedItem;

	public static int cameraX2 = 0;
	public static int cameraY2 = 0;
	public static int cameraWidth = 0;
	public static int cameraHeight = 0;

	static int levelIndex = 0;
	private boolean moveLeft;
	private boolean downPressed;
	/**
	 * One row per level, 8 in all. Scene ids 1 to 46 appear once each, contiguous within a row;
	 * row 0 holds 42 to 46.
	 */
	static byte[][] menuLayout = new byte[][] {
	  { 42, 43, 44, 45, 46 }, { 1, 2, 3, 4, 5 }, { 6, 7, 8, 9, 10 }, { 11, 12, 13, 14, 15, 16 }, { 17, 18, 19, 20, 21 }, { 22, 23, 24, 25, 26, 27 }, { 28, 29, 30, 31, 32, 33, 34 }, { 35, 36, 37, 38, 39, 40, 41 } };

	static byte[] completed = { 0, -1, -1, -1, -1, -1, -1, -1 };
	static byte[] altSlotTable = { -1, -1, -1, -1, -1, -1, -1 };
	private static short[] levelData2 = { 42, 600, 1, 600, 6, 900, 11, 1200, 17, 1200, 22, 1200, 28, 1200, 41, 1200 };
	/**
	 * Eight pairs, one per level. Each pair's first value is the last scene id of that level's
	 * menuLayout row (46, 5, 10, 16, 21, 27, 34, 41).
	 */
	static short[] levelData = { 46, 21, 5, 2, 10, 4, 16, 8, 21, 11, 27, 20, 34, 16, 41, 19 };
	/**
	 * Rows are left null here and must be allocated before markPressedKey touches them.
	 */
	static int[][] counters = new int[8][];

	private static int[][] generators = new int[20][5];
	private static int[] generatorUsed;
	static int activeCount = 0;
	private static int[] drawObjId = new int[100];
	private static int[] drawType = new int[100];
	private static int[] drawDepth = new int[100];
	private static int drawCount;
	private static int drawTotal;
	private static int dialogTimer = 0;
	private static int effectTimer;
	private static int bgOffset = 0;
	static int lastMission = -1;
	static int dialogIndex = -1;
	private int helpCursor = -1;
	private int scrollOffset = 0;
	private int cursorColumn;
	static Image[] hudImages = new Image[17];
	static Image[] cursorImages = new Image[2];
	static Image[] backgroundImages = new Image[6];
	static Image[] buttonImages = new Image[2];
	static Image[] flameImages = new Image[2];
	static Image[] coinImages = new Image[4];
	static Image[] imagesAlt = new Image[11];
	static Image[] doorImages = new Image[2];
	static Image[] chestImages = new Image[3];
	static Image[] mapImages = new Image[13];
	static Image backdropImage;
	static Image frameImage;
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
	static Image emblemImage;

	static Image[] numberImages = new Image[3];
	static Image[] textImages = new Image[7];
	static Image[] weaponImages = new Image[5];
	static Image[] skillImages = new Image[11];

	static Image[] buttonImages2 = new Image[4];
	static Image[] extraImages = new Image[1];

	private static String[] helpLines = null;
	static boolean isPaused;
	private static int exitCounter;
	private static int introTimer;
	private boolean confirmPending = false;

	private static int rollFrame;

	private final short[][] monsterStats = new short[][] {
	  { 0, 0, 51, 60 }, { 0, 0, 49, 29 }, { 0, 0, 48, 29 }, { 0, 0, 48, 46 }, { 0, 0, 46, 46 }, { 0, 0, 47, 30 }, { 0, 0, 48, 72 }, { 0, 0, 51, 60 } };
	private int rollIndex;
	private final byte[] mapTiles = new byte[] {
	  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33 };
	/**
	 * Every row holds whole groups of four values, one to three groups per row.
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
	private static int dialogLine;
	private static byte[] dialogBytes = { 0, 0, 0, -1, -1, -1 };
	private static int dialogStep;
	private static int dialogPosition = 0;
	private static int dialogCount;
	static boolean fileExists;
	private boolean actionPending = true;
	private static int waitTimer;
	static boolean soundEnabled = true;
	private int cursorX = 0;
	private int cursorY = 0;
	private int heroDirection = 0;
	private boolean confirmed = true;
	static byte[] itemFlags = new byte[22];
	static int[] itemValues = new int[22];
	private static int selectedSlot = -1;
	static int slotCount;
	private static long startTime;
	private static long pauseTime;
	private static long elapsedTime;
	private static byte[] pairSlots = { -1, -1 };
	private static boolean slotLocked;
	private static byte slotState;
	private static byte[] unlockFlags = { 0, 0, 0, 0, 1, 1, 1, 1, 1 };
	private static int blinkIndex;
	private static int blinkTimer;
	private static int fadeLevel;
	private static int fadeStep = 0;
	static int questIndex;
	private int menuCursor;
	private static int menuTop;
	private static int[] menuValues = new int[4];
	private static int menuRows;
	private static int menuCols;
	private boolean menuReady = true;
	private int comboCount = 0;
	private static int pendingState = -1;
	private boolean inGame = true;
	private boolean gameOver = true;
	private boolean debugOverlay = false;
	static boolean shakeOn;
	static boolean bossMode = false;
	private static boolean victory = false;
	static int scoreValue;
	private int confirmIndex = -1;
	private int demoCursor = 0;

	private int stateDuration = 48;
	private boolean exitRequested;
	private boolean attacking;
	private int attackPower;
	private static int killCount = 0;
	static int activeChoice;
	private int[] partySlots = new int[] { 0, 1, 2, 3 };
	private int cursorRow;
	private int itemIndex;
	private static int goldCount = 0;
	private static int goldCollected;
	private static int goldTotal = 0;
	private int shopIndex;
	private boolean shopOpen;
	private int iconCursor = 0;
	static Image[] enemyImages = new Image[20];
	static byte[] buffer = new byte[20];
	static int[] enemyHealth = new int[20];
	static int[] enemyTypes = { -1, -1, -1, -1 };

	/**
	 * Rows are flat x,y pairs. Rows 0 to 2 start at node i of nodePositions and end at node i+1;
	 * the last row is node 7 alone.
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
	 * Row i lists node i together with its neighbours i-1 and i+1 where they exist.
	 */
	private static byte[][] pathFlags = new byte[][] { { 1, 0 }, { 0, 1, 2 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 5 }, { 4, 5, 6 }, { 5, 6, 7 }, { 6, 7 } };
	private static short[] nodePositions = { 27, 465, 10, 296, 117, 220, 276, 205, 184, 154, 272, 14, 164, 71, 47, 28 };

	private static short[] nodeOffsetX = { 0, 0, 0, -110, 0, 0, -110, -110 };
	private static short[] nodeOffsetY = { 0, 140, 140, 0, 140, 140, 140, 140 };
	private static int mapOffsetX;
	private static int mapHeight;
	private static int lastMapOffsetX;
	private static int lastMapOffsetY;
	private static short screenMidX = 120;
	private static short screenMidY = 160;
	private static boolean inputEnabled;
	private static int frameDelay = 10;
	private static int animTick;
	private static int currentNode;

	private static int cursorCount;
	private static int flashNode;
	private static boolean flashActive;
	private static int targetNode;
	private static int returnScreen;
	private static int demoStep = 0;
	private static int demoFrame = 0;
	private boolean demoDone = false;
	private static int[] demoColors = { 0, 1513239, 2697513, 4539717, 5921370, 7434609, 8816262, 9803157, 11513775, 13224393, 14606046, 16777215 };

	private static int demoTick = -1;
	private int effectActive;
	private static boolean paletteLocked = true;
	static byte[] saveBuffer = new byte[2];
	private static int holdTimer = 0;
	private static byte hazardIndex;
	private static short[] shiftX = { 242, 272, 290 };
	private static short[] shiftY = { 3, 4, 5 };

	private static int loadedCount = 0;
	private static byte loadState = 0;
	static byte loadFlag;
	private static String messageBuffer = null;
	private static String currentCode = null;
	private static int linesPerPage;
	private static int pageIndex;
	private static int lineIndex = 0;
	private static int charCount = 0;
	private static boolean hudVisible = false;
	private static int lineCount = 0;
	private static String[] lines = new String[20];
	private static int dialogPortrait = -1;
	static boolean blinkOn;
	static boolean alertOn;
	static boolean refreshOn;
	static boolean hitOn;
	static boolean exitOn;
	private int slideOffset = 0;
	private int slideTick = 0;
	private static boolean busy;
	private static boolean busyFlagB;
	private static Alert alert;

	// Marks the current scene as reached in the current level's progress table.
	private static void markPressedKey() {
		// counters rows start unallocated (new int[8][]), so counters[levelIndex] must already
		// exist and hold at least as many entries as this menuLayout row, which has 5 to 7. If
		// sceneId is not in the row, nothing is marked.
		for (int i = 0; i < menuLayout[levelIndex].length; i++) {
			if (menuLayout[levelIndex][i] == sceneId)
				counters[levelIndex][i] = 1;
		}
	}

	public GameCanvas() {
		try {
			setFullScreenMode(true);

			// The menu is initialised and published to Manager before changeState(0), whose state
			// 0 branch calls resetMenu on it.
			gameMenu.init();
			Manager.menu = gameMenu;

			changeState(0);

			// running is set before the thread starts, so the loop sees it as true from its first
			// check.
			running = true;
			// The thread starts before screenWidth and screenHeight are assigned, so code it runs
			// can briefly see both as 0.
			new Thread(this).start();

			screenWidth = getWidth();
			// Height is fixed at 320 rather than read from the canvas. screenMidY (160) and
			// screenMidX (120) are half of 320 and 240.
			screenHeight = 320;

			return;
		} catch (Exception ex) {
			// Constructor failures are reported under code 0, and state change failures under code
			// 2.
			reportError(intToString(0), ex);
			System.out.println(new StringBuffer().append("GameScreen error = ").append(ex).toString());
		}
	}

	private static void changeState(int stateId) {
		try {
			// While busy is set, every state change request is dropped without being queued.
			if (busy) return;
			System.out.println(new StringBuffer().append("<change state:").append(stateId).append(">").toString());

			switch (stateId) {
				case 2:
				case 4:
					// States 2 and 4 never reach enterState from here. Level data is loaded and
					// the scene marked before the loader starts.
					GameUtil.beginLevel();
					GameUtil.loadLevelData();
					markPressedKey();

					// Level states are entered through the loader, with the tips screen shown meanwhile.
					if (!Intro.loading) {
						// The loader is started with the requested state and the tips screen is
						// entered here. If Intro.loading is already true, only the level data is
						// reloaded and the scene marked; gameState is left unchanged.
						new Intro().start(stateId);
						changeState(7);
					}
					return;
				default:
					enterState(stateId);
					break;
			}

			return;
		} catch (Exception ex) {
			reportError(intToString(2), ex);
			ex.printStackTrace();
		}
	}

	private static void enterState(int id) throws IOException {
		lastTickTime = System.currentTimeMillis();
		gameState = id;
		// gameState already holds the new id when onStateChange runs, and per-state setup below
		// happens after it.
		GameUtil.onStateChange(id);

		switch (gameState) {
		case 4:
			menuIndex = 0;
			initScene();
			break;
		case 9:
			goldCount = 0;
			// The map cursor, target and flash all start at the current level's node;
			// nodePositions holds one x,y pair for each of the 8 levels.
			currentNode = levelIndex;
			targetNode = levelIndex;
			flashNode = levelIndex;
			GameUtil.loadMapScreen();
			break;
		case 10:
			goldCount = 0;
			killCount = 0;
			// Actors are reset before enemies load, so no actor from the previous state remains.
			Actor.resetAll();
			Actor.loadEnemies();
			GameUtil.loadBattleScreen();
			break;
		case 0:
		case 1:
			gameMenu.resetMenu();
			// State 1 also loads common resources, the saved record and the players; state 0 only
			// resets the menu.
			if (id == 1) {
				GameUtil.loadCommon();
				Engine.record = GameUtil.loadRecord();
				Actor.resetAll();
				Actor.loadPlayers();
			}
			break;
		case 3:
			GameUtil.loadCommon();
			menuIndex = 0;
			levelIndex = 0;
			break;
		case 12:
			GameUtil.page = 1;
			blinkIndex = 0;
			break;
		case 7:
			selectedItem = GameUtil.random(GameUtil.hints.length);
			// Hint text wraps 20 pixels narrower than the screen.
			splitLines(GameUtil.hints[selectedItem], font,
					screenWidth - 20);
			if (GameUtil.flags[0]) {
				GameUtil.setFlag(0, true);
			}
			if (GameUtil.flags[1]) {
				GameUtil.setFlag(1, true);
			}
			break;
		case 8:
			// All three demo counters restart at 0 on every entry.
			demoTick = demoFrame = demoStep = 0;
			break;
		case 11:
			// goldCollected is rebuilt from scratch as the number of buffer entries equal to 1, so
			// it ranges from 0 to 20.
			goldTotal = goldCount = goldCollected = 0;
			for (int i = 0; i < buffer.length; i++) {
				if (buffer[i] == 1)
					goldCollected++;
			}
			GameUtil.loadResultScreen();
		}
	}

	private void showHelpPage(int index) {
		switch (index) {
		case 1:
		case 2:
			// Help pages 1 and 2 drop mapImages[3]. Pages 6 and 7 reload it only when it is null.
			mapImages[3] = null;
			break;
		case 4:
			cursorColumn = 10;
			helpLines = splitLines("向上行走：方向键上&数字键2\n向下行走：方向键下&数字键8\n向左行走：方向键左&数字键4\n向右行走：方向键右&数字键6\n快速跑动：连续按2次方向键\n普通攻击：连续按5键\n蓄力攻击：按住5键不放直到\n身体发光后松开\n跳跃：1键/3键\n武器攻击：7键\n绝招攻击：9键\n弹出菜单：左软键\n关闭菜单：右软键\n查看地图：游戏中右软键", 
				font, screenWidth - 20);

			break;
		case 5:
			splitLines("星河互动 网络集团\n明日在线 今日再现\nwww.xinghe.example\n客服电话:010-00000000\njavaservice@xinghe\n.example\n内容提供:北岭工作室", 
				font, screenWidth - 20);
			break;
		case 6:
		case 7:
			if (mapImages[3] == null) {
				mapImages[3] = GameUtil.loadImage("/logoG/3.png");
			}

		}

		// Recorded for every index, including ones with no case above.
		lastMenuState = index;
	}

}
