import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	private static int drawState; //画面状态
	static int currentState; //逻辑状态
	private static int subState; //辅助状态机
	public static int sceneId = 0;
	public static boolean paused;
	public static int countdown = 0;
	static GameUtil gameMenu = new GameUtil(); 	//通用菜单
	static Player player = new Player(); //玩家初始化
	static Sprite[] sprites2;
	static Item[] items = new Item[10]; //道具初始化
	static Bullet[] effects3 = new Bullet[20]; //特效初始化
	static Clock inputState = new Clock();
	static int menuIndex2;
	private static int menuIndex;//当前处于的菜单选项位置
	public static int screenWidth, screenHeight;
	private static boolean running; //游戏循环状态变量
	public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);//定义字体
	private static long lastTickTime;
	private int counter = 0;
	private static int loadProgress;
	public static int cameraHeight = 0;
	static int levelIndex = 0;
	private boolean moveLeft;
	private boolean downPressed;
	static short[] levelData;
	private static int dialogTimer;
	private static int bgOffset;
	private int helpCursor = -1;
	private int scrollOffset = 0; //帮助滚动起始行
	private int cursorColumn; //每页显示的行数
	static Image[] backgroundImages;
	static Image[] buttonImages;
	static Image[] doorImages;
	static Image[] mapImages;
	static Image cachedImage2;
	static Image cachedImage;
	private static String[] helpLines; //当前帮助页的内容
	static boolean isPaused;
	private static int exitCounter;
	private boolean confirmPending = false; //是否出现二次确认
	private static int rollFrame; //Logo动画已播放的帧数
	private final short[][] monsterStats;
	private int rollIndex;
	private final byte[] mapTiles;
	private final short[][] rollTable;
	private static int attackTimer;
	private static int menuTick;
	private static int arrowFrame;
	private boolean confirmed;
	static int[] counts;
	private static long elapsedTotal;
	private static long elapsedTime;
	private static int idleCounter;
	private static int[] colorTable;
	private static int healthTotal;
	private static int blinkTimer2;
	private boolean blinkOn2; //是否响应菜单按键
	private int mapIndex; //确认选项
	private int confirmIndex;
	private static String messageBuffer; //主对话
	private static String currentCode;
	private static int linesPerPage;
	private static int pageIndex;
	private static int lineIndex;
	private static int charCount;
	private static boolean hudVisible;
	private static int lineCount;
	private static String[] lines; //断句后的对话行
	private static int dialogPortrait;//根据该变量的值来显示相应的头像
	static boolean blinkOn;
	static boolean alertOn;
	static boolean hitOn;
	static boolean exitOn;
	private static boolean busy;//为真时不切换状态
	private static boolean busyFlagB;

	public static void changeState(int state)
	{
		// While busy the request is dropped and currentState keeps its old value.
		if(busy)//繁忙时不切换状态
		    return;

		switch(state)
		{
			case 0:
				GameUtil.initGameMenu();//游戏菜单初始化
				break;
			case 1:
				player.setScore(player.getBaseScore());
				player.setKillCount(0);
				Clock.resetAll();
				GameUtil.attachPlayer(player);
				break;
			case 2:
				GameUtil.initHelp(); //帮助菜单初始化
				GameUtil.overlay = GameUtil.createOverlay(screenWidth, screenHeight, 125);
                // Starts one button width left of zero.
                blinkTimer2 = -buttonImages[1].getWidth();
				break;
			case 3:
				GameUtil.enterInfoScreen();
				lastTickTime = System.currentTimeMillis();
				break;
			case 4:
				GameUtil.enterRescueScreen();
				lastTickTime = System.currentTimeMillis();
				break;
			case 5:
				GameUtil.enterScoreScreen();
				// colorTable needs at least four slots. Their sum goes into healthTotal, which is
				// not cleared here, and the score plus healthTotal becomes the total. From zero, 5
				// kills, 3 combos, 100 time and 2 hits add 110.
				colorTable[0] = player.getKillCount();
				colorTable[1] = player.getComboCount();
				colorTable[2] = (int) (elapsedTotal - elapsedTime);
				colorTable[3] = player.getHitCount();
				for(int index = 0; index< colorTable.length; index++)
					healthTotal += colorTable[index];
				player.setTotalScore(player.getScore() + healthTotal);
				break;
			case 6:
				exitCounter = 0;
				GameUtil.overlay = GameUtil.createOverlay(screenWidth, screenHeight, 125);
				GameUtil.enterEndScreen();
				break;
			case 7:
				dialogTimer = 0;
				attackTimer = 0;
				break;
		}

		currentState = state;
	}
	
	private void setHelpPage(int helpIndex)
	{
		switch(helpIndex)
		{
			case 4:
				cursorColumn = 10; //每页显示10行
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
		// subState takes the page number even for pages whose text is not filled here.
		subState = helpIndex;
	}

	private static void openUpdateUrl() {
			// Pass 0 requests the URL and pass 1 clears running, so the loop stops whether or not
			// the request threw.
			for (int ii = 0; ii < 2; ii++) {
				if (ii == 0) {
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

	private void drawRollLogo(Graphics g)
    {
        // Once every frame has been counted, switch to screen 3, start music unless confirmed, and
        // drop mapImages so they can be collected. Nothing is drawn on that tick.
        if((++rollFrame) > (mapTiles.length)-1)
        {
            switchScreen(3);
			if(!confirmed)
			{
				GameUtil.playSound(0);
				GameUtil.applySettings();
			}
            for(int i = 0; i < mapImages.length; i++) { mapImages[i] = null; }
            return;
        }
		else
		{
			g.setClip(0, 0, screenWidth,  screenHeight);
			g.setColor(0);
			g.fillRect(0,0,  screenWidth,  screenHeight);

			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(mapImages[2],screenWidth >> 1,screenHeight >> 3, Graphics.TOP | Graphics.HCENTER);
			try
			{
				rollIndex++;
                // rollIndex wraps on its own, apart from rollFrame.
                if (rollIndex > mapTiles.length-1) { rollIndex = 0; }
				byte frameTmp = mapTiles[rollIndex];
				// A negative tile entry leaves the frame with only the black fill and
				// mapImages[2].
				if(frameTmp >= 0)
				{
					short[] frame2Data = this.rollTable[frameTmp];
					//每4个数一组：图片序号、区域序号、X偏移、Y偏移
					for(int i = 0; i < frame2Data.length / 4; i++)
					{
						// Image and region numbers are 1-based and the region sign is ignored;
						// image n is drawn from mapImages[n + 3]. Offsets are shifted by 32 and
						// 39, so the group {1, 3, 10, 5} draws region 3 at (42, 44).
						short[] rect = monsterStats[Math.abs(frame2Data[(i << 2) + 1]) - 1];
						int drawX = frame2Data[(i << 2) + 2] + 32;
						int drawY = frame2Data[(i << 2) + 3] + 39;
						int temp = frame2Data[(i << 2)] - 1;
						if (mapImages[temp] != null)
						{
							// Clip to the region size and shift the image back by the region
							// origin, so only that region appears.
							g.setClip(drawX, drawY, rect[2], rect[3]);
							g.drawImage(mapImages[temp + 4], drawX - rect[0], drawY - rect[1], Graphics.LEFT | Graphics.TOP);
						}
				    }
				}
			}
			catch(Exception e)
			{
				// Bad frame data only stops this frame's drawing.
				System.out.println(new StringBuffer().append("drawRollLogo er: ").append(e).toString());
			}
		}
    }

	private void drawScreen(Graphics graphics)
	{
		switch(drawState)
		{
			case 0:
			{
				// debug records the last step reached, so the log shows where drawing failed.
				int debug = 0;
				try
				{
					//左右箭头的抖动偏移
					int[][] arrowOffsets = { { 0, 0, 2, 2, 4, 4, 2, 2 }, { 0, 0, -2, -2, -4, -4, -2, -2 } };
					// arrowFrame cycles from 0 to 7 through the offsets above.
					arrowFrame = arrowFrame >= arrowOffsets[0].length - 1 ? 0 : arrowFrame + 1;
					debug = 1;
					graphics.setFont(font);
					graphics.drawImage(backgroundImages[0], bgOffset, 0, Graphics.TOP | Graphics.LEFT);
					// Two copies side by side, the second one screen width right of bgOffset,
					// cover the screen while it scrolls.
					graphics.drawImage(backgroundImages[0], screenWidth + bgOffset, 0, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(backgroundImages[2], 0, backgroundImages[1].getHeight() - 16, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(backgroundImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
					debug = 2;
					// helpCursor picks one of four equal-width cells in backgroundImages[3].
					graphics.drawRegion(backgroundImages[3], helpCursor * backgroundImages[3].getWidth() / 4, 0,
							backgroundImages[3].getWidth() / 4, backgroundImages[3].getHeight(), 0, 103, 168,
							Graphics.TOP | Graphics.LEFT);
					graphics.setFont(font);
					graphics.setColor(13157223);
					debug = 3;
					font.stringWidth(GameUtil.menuItems[0]);
					int barY = screenHeight - 20;
					graphics.setColor(0);
					graphics.fillRect(0, barY, screenWidth, barY + 20);
					debug = 6;
					menuTick++;
					GameUtil.drawMenuFrame(graphics, false, 25);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(0xffffff);
					int length = GameUtil.menuItems.length;
					int textY = screenHeight - 31;
					//菜单项左右滚动，每次移动80像素
					if(moveLeft)
					{
						// Scrolling moves 20 px per frame and stops when counter reaches a
						// multiple of 80, so one step takes four frames before levelIndex wraps
						// forward.
						counter -= 20;
						if(counter % 80 == 0)
						{
							moveLeft = false;
							counter = 0;
							levelIndex = levelIndex != length - 1 ? levelIndex + 1 : 0;
						}
					}
					if(downPressed)
					{
						// Same four-frame step in the other direction; levelIndex wraps from 0 to
						// the last item.
						counter += 20;
						if(counter % 80 == 0)
						{
							downPressed = false;
							counter = 0;
							levelIndex = levelIndex != 0 ? levelIndex - 1 : length - 1;
						}
					}
					if(levelIndex == 2)
					{
						graphics.setColor(0xff0000);
					}
					else
					{
						graphics.setColor(0xffffff);
					}
					int first = length - 2;
					for(int i = 0; i < length; i++)
					{
						// Slot i=2 is the current item at x 86, and the others sit 200 px apart.
						// With five items and levelIndex 0, slots 0 and 1 show items 3 and 4 at x
						// -314 and -114.
						graphics.drawString(GameUtil.menuItems[(i + first + levelIndex) % length], 86 + (i - 2) * 200 + counter, textY, Graphics.TOP | Graphics.LEFT);
					}
					// The current item is drawn again at x 86, on top of the row.
					graphics.drawString(GameUtil.menuItems[levelIndex], 86 + counter, textY, Graphics.TOP | Graphics.LEFT);
					// Arrows are drawn only while the menu is at rest.
					if(!downPressed && !moveLeft)
					{
						GameUtil.drawArrow(graphics, (screenWidth >> 1) - 45 - backgroundImages[1].getWidth() + arrowOffsets[0][arrowFrame], screenHeight - 23, 2, 14277081);
						GameUtil.drawArrow(graphics, (screenWidth >> 1) + 51 + arrowOffsets[1][arrowFrame], screenHeight - 23, 3, 14277081);
					}
				}
				catch(Exception e)
				{
					logError(lookupText(4), e);
					System.out.println(new StringBuffer("main =  ").append(e).append(" debug = ").append(debug).toString());
				}
				break;
			}
			case 1:
				break;
		    case 2:
			    drawTopBanner(graphics); //画上边
				graphics.setColor(0xffffff);
				graphics.setFont(font);
				graphics.drawString(GameUtil.texts[43], getWidth()/2, 19, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(GameUtil.texts[9], screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				break;
		    case 3:
			    drawTopBanner(graphics); //画上边
				drawInfoPanel(graphics);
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
				// When confirmPending is false, ask to quit; when true, show the channel page.
				if(!confirmPending)
				{
					graphics.setColor(0xffffff);
					graphics.drawString("确定退出游戏吗？", screenWidth >> 1, 50, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("是", 1, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("否", screenWidth - 20, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					graphics.drawImage(mapImages[3],screenWidth >> 1,screenHeight >> 1,Graphics.VCENTER|Graphics.HCENTER);
					graphics.setColor(0xffffff);
					graphics.drawString("更多精彩游戏", screenWidth >> 1, 117, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("尽在游戏频道", screenWidth >> 1, 137, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("wap.portal.example", screenWidth >> 1, 157, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("确定", 2, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
					graphics.drawString("退出", screenWidth - 42, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case 7:
				graphics.setFont(font);
				graphics.setClip(0,0, screenWidth,screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0,0, screenWidth,screenHeight);
				graphics.drawImage(mapImages[3],screenWidth >> 1,screenHeight >> 1,Graphics.VCENTER|Graphics.HCENTER);
				graphics.setColor(0xffffff);
				graphics.drawString("你确定要访问游戏", screenWidth >> 1, 117, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("频道并退出游戏吗？", screenWidth >> 1, 137, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("确定", 2, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("返回", screenWidth - 40, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
				break;
			default:
		}
	}

	private void updateLoading()
	{
		if(!Intro.ready)
		{
			// Before Intro.ready, progress climbs 10 per tick up to 20, then 3 per tick (0, 10,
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
		// Intro.ready, then enters the next state and restarts at 0.
		if(loadProgress >= 270)
		{
			loadProgress =270;

			if(Intro.ready)
			{
				try
				{
					enterState(Intro.nextState);
				}
				catch(Exception e)
				{
					System.out.println(new StringBuffer().append("loadingupdate ex ").append(e).toString());
				}
				// This is cleared even when enterState threw, so the transition is not tried
				// again.
				Intro.ready = false;
				// Every next state except 3 sets busyFlagB, which blocks the help and exit keys in
				// state 0.
				if(Intro.nextState != 3) { busyFlagB = true; }
				if(!GameUtil.soundPlaying[1] && !confirmed)
				{
					GameUtil.playSound(1);
					GameUtil.stopSound(0, true);
				}
				loadProgress = 0;
			}
		}
	}

	private void drawLoading(Graphics graphics)
	{
		graphics.drawImage(doorImages[0], 0, 0, Graphics.LEFT|Graphics.TOP);

		graphics.drawImage(backgroundImages[5], 0, screenHeight - GameUtil.imageHeight(backgroundImages[5]), Graphics.LEFT|Graphics.TOP);

		// One block per 10 progress, each block one image width plus 3 px from the last.
		for(int i = 0; i < loadProgress / 10; i++)
		{
            graphics.drawImage(doorImages[1], 1 + i * (GameUtil.imageWidth(doorImages[1]) + 3), screenHeight - GameUtil.imageHeight(doorImages[1]) - 1, Graphics.LEFT|Graphics.TOP);
		}

		graphics.setFont(font);
		graphics.setColor(0xffffff);
		graphics.drawString(GameUtil.texts[40],getWidth()/2, screenHeight - GameUtil.imageHeight(doorImages[1]) - 40,Graphics.HCENTER|Graphics.TOP);
	}

	private void updateInput()
	{
		switch(currentState)
		{
			case 0:
			{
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
						// Flag 0 unlocks and starts the current clock, and flag 1 resumes it.
						if (0 == Clock.flags[Clock.currentIndex()]) {
							Clock.unlock(Clock.currentIndex());
							inputState.setValue(Clock.currentIndex(), 0);
							inputState.start();
							inputState.apply();
						} else if (1 == Clock.flags[Clock.currentIndex()]) {
							inputState.resume();
						}
						// pairs holds (key, tick) pairs. A clock below the current index gets flag
						// 0 when elapsed is a positive multiple of its tick.
						for (int i = 0; i < (Clock.pairs.length >> 1); i++) {
							int key = Clock.pairs[(i << 1)];
							int tick = Clock.pairs[(i << 1) + 1];
							int elapsed;
							if (key < Clock.currentIndex() && (elapsed = inputState.elapsed()) > 0 && elapsed % tick == 0) {
								Clock.setFlag(key, 0);
							}
						}
						hitOn = true;
						blinkOn = false;
						player.setHitCount(0);
					}
				}

                if (hitOn)
                {
                	if (consumeKey(16)&& hitOn) {
        				if (hudVisible) {
        					if (lineCount != -1) {
        						// linesPerPage must be above zero whenever lineCount is not -1.
        						if (pageIndex < lineCount / linesPerPage) {
        							pageIndex++;
        							hudVisible = false;
        						}
        					}
        					if (lineIndex == lineCount - 1) {
        						// An empty message buffer ends the dialog; the layout fields below
        						// are reset either way.
        						if (messageBuffer.equals("")) {
        							hitOn = false;
        						} else {
        							// A leading digit 0 to 4 picks the portrait and is stripped,
        							// so "2abc" shows portrait 2 with "abc". Other digits stay in
        							// the text, and a non-digit first character makes parseInt
        							// throw here.
        							currentCode = takeMessageLine();
        							//首字符为头像编号
        							if (Integer.parseInt(currentCode.substring(0, 1)) == 0) {
        								dialogPortrait = 0;
        								currentCode = currentCode.substring(1);
        							} else if (Integer.parseInt(currentCode.substring(0, 1)) == 1) {
        								dialogPortrait = 1;
        								currentCode = currentCode.substring(1);
        							} else if (Integer.parseInt(currentCode.substring(0, 1)) == 2) {
        								dialogPortrait = 2;
        								currentCode = currentCode.substring(1);
        							} else if (Integer.parseInt(currentCode.substring(0, 1)) == 3) {
        								dialogPortrait = 3;
        								currentCode = currentCode.substring(1);
        							} else if (Integer.parseInt(currentCode.substring(0, 1)) == 4) {
        								dialogPortrait = 4;
        								currentCode = currentCode.substring(1);
        							}
        						}
        						// Reset the layout and give the next message a fresh 20-line
        						// array.
        						linesPerPage = 0;
        						pageIndex = 0;
        						lineIndex = 0;
        						charCount = 0;
        						hudVisible = false;
        						lineCount = 0;
        						lines = null;
        						lines = new String[20];
        						System.gc();
        					}
        				} else {
        					// The page is not fully shown yet, so jump to its last line, capped at
        					// the final line, and reveal all its characters. With 7 lines and 3
        					// per page, page 1 ends at line 5 and page 2 at line 6.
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
					if (paused)
					{
						if (!isPaused)
						{
							// While paused, only stage 23 reacts, setting scene 43 on key 8192.
							if (Engine.stageId == 23)
							{
								if (consumeKey(8192))
								{
									sceneId = 43;
									setMissionPhase(0);
								}
							}
						}
					}
					else
					{
						if (player.dying)
							player.updateDeath();
						else
							player.update();
					}
				}
				
				// Help and exit keys work only when not paused and busyFlagB is clear, and 4096 is
				// tried first.
				if (!paused && !busyFlagB)
				{ 
					if (consumeKey(4096))
					{
						changeState(2);
						setHelpPage(0); 
					}
					else if (consumeKey(8192))
					{
						changeState(6);
					}
				}				
			}
			break;
			case 1:
				return;
			case 2:
			{
			    switch(subState)
				{
					case 0:
						// The help menu ignores keys until blinkOn2 is set.
						if(blinkOn2)
						{
							if(consumeKey(1))
						    {
							    menuIndex = clampStep(menuIndex,0,3,1); 
						    }
						    else if(consumeKey(2))
							{
						        menuIndex = clampStep(menuIndex,0,3,2);
						    } 
					        else if(consumeKey(16) || consumeKey(4096))
							{
								switch(menuIndex)
								{
								    case 0:
											changeState(0);
										    break;
									case 1:
											setHelpPage(3);
										    break;
									case 2:
											setHelpPage(4);
										    break;
									case 3:
											setHelpPage(6);
										    break;
								}
						    }
						    else if(consumeKey(8192)) 
					        {
							    changeState(0); 
					        }
					    }
					    break; 
					case 1:
						if(consumeKey(8192))
						{
							setHelpPage(0);
						}
						break;
					case 3: 
						handleKeys(0);
						break;
					case 4:
						if(consumeKey(1))
						{ 
							// The scroll range is 0 to the line count minus the rows per page.
							scrollOffset = clampStep(scrollOffset,0,helpLines.length - cursorColumn,1);
						}
						else if(consumeKey(2))
						{
							scrollOffset = clampStep(scrollOffset,0,helpLines.length - cursorColumn,2);
						}
						else if(consumeKey(8192))
						{
							setHelpPage(0);
						}
						break;
					case 6:
						if(consumeKey(1))
					    {
						    mapIndex = clampStep(mapIndex,0,1,1);
						    return;
						} 
					    else if(consumeKey(2))
					    {
							mapIndex = clampStep(mapIndex,0,1,2);
						    return;
					    }
						else if(consumeKey(16) || consumeKey(4096))
						{
							if(mapIndex == 0)
							{
								GameUtil.resetGame();
								showHelpPage(0);
								switchScreen(3);
								// Music 1 stops and music 0 starts unless confirmed.
								if(GameUtil.soundPlaying[1])
								{
									GameUtil.stopSound(1, true);
								}
								if(!GameUtil.soundPlaying[0] && !confirmed)
								{
									GameUtil.playSound(0);
								}
							}
							else
							{
								setHelpPage(0);
							}
							// Return so no other key is handled this tick.
							return;
						}
						else if(consumeKey(8192))
					    {
						    setHelpPage(0);
						}
						break;
				}				
			}
			break;
			case 3:
			    if(consumeKey(8192))
				{
					switchScreen(3);
					showHelpPage(0);
					cachedImage2 = null;
					System.gc();
					confirmIndex = 0;
				}
				return;
			case 4:
		        // This state leaves as soon as menuIndex2 is nonzero, with no key needed.
		        if(menuIndex2 != 0)
			    {
					countdown = 0;
					cachedImage = null;
					System.gc();
					GameUtil.resetGame();
					showHelpPage(0);
					switchScreen(3);
					if(!GameUtil.soundPlaying[0] && !confirmed)
					{
						GameUtil.playSound(0);
					}
					if(GameUtil.soundPlaying[1])
					{
						GameUtil.stopSound(1, true);
					}
			    }
				break;
			case 5:
				// Keys are ignored for the first 20 ticks of this screen.
				if(++idleCounter >= 20)
				{
					if(consumeKey(4096) || consumeKey(16))
					{
						// The count for the last levelData entry decides. A value of 2 goes to
						// state 3 without resetting idleCounter; anything else goes to screen 9.
						if(counts[levelData[levelData.length - 1]] == 2)
						{
							changeState(3);
							return;
						}
						idleCounter = 0;
						switchScreen(9);
					}
				}
				break;
			case 6:
				if(consumeKey(16) || consumeKey(4096) || consumeKey(8192))
					changeState(0);
				return;
		}
	}
}
