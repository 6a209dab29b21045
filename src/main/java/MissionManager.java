import java.util.Vector;

//主RPG任务
public final class MissionManager
{
	private static int currentMission = 0;// 当前任务号
	private static int focusMission = 0;// 当前所要完成的任务号
	private static int pendingMission = 0;// 任务步骤序号
	/**
	 * Indexed by mission id, one slot per missionTable row. 0 means not started, 1 in progress and
	 * 2 completed.
	 */
	public static int[] missionState = new int[10];// 主任务状态 //主(支)RPG任务完成标志(未开始_进行中_已完成)
	private int completedCount = 0;// 已完成任务数
	/**
	 * Ids are stored as decimal strings, so every lookup parses them back with Integer.parseInt.
	 */
	private static Vector activeMissions = new Vector();// 存放  当前正在进行的任务的ID

	// 以下为杂任务相关成员
	int goalCount;// 物品计数

	private static boolean talking;// 说话状态=true

	// 待添值
	private static int pendingAmount;

	private static String rewardType;// 任务完成奖励/种类 //随机支线任务
	private static String rewardValue;

	static final int minorMissionRepeats[];

	private static int missionTable[][];

	private static int missionGoalTable[][];

	private static String rewardTable[][];

	private static String missionDialogs[];

	/**
	 * Task-screen texts per mission id: the title, and the words before and after the count still
	 * needed ("还需要" + countLabels[i][0] + count + countLabels[i][1]). They follow the goal type of
	 * the mission's completion goal: 0 talk to an NPC, 1 obtain items, 2 kill enemies, 8 clear stages.
	 */
	static String titles[];

	static String countLabels[][];

	static
	{
		// Index 0 is never set, so the used entries run from 1 to 7.
		minorMissionRepeats = new int[8];// 存储相关RPG任务条目数	
		minorMissionRepeats[1] = 3;
		minorMissionRepeats[2] = 3;
		minorMissionRepeats[3] = 4;
		minorMissionRepeats[4] = 5;
		minorMissionRepeats[5] = 7;
		minorMissionRepeats[6] = 8;
		minorMissionRepeats[7] = 5;

		missionTable = (new int[][] {
			new int[] { 1, 2, 3, 4, 5 }, new int[] { 6, 7, 8, 9, 10 }, new int[] { 11, 12, 13, 14, 15, 16 }, new int[] { 17, 18, 19, 20, 21 }, new int[] { 22, 23, 24, 25, 26, 27 }, new int[] { 28, 29, 30, 31, 32, 33, 34 }, new int[] { 35, 36, 37, 38, 39, 40, 41 }
		});

		// 这是主任务表
		missionTable = (new int[][] {
			// 0:编号 1:开始条件 2:完成条件 5:未完成对话 6:完成对话 9:奖励序号
			new int[] { 0, -1, 9, -1, -1, 0, 1, 2, -1, 0 }, new int[] { 1, 0, 10, -1, -1, 3, 4, 5, -1, 1 }, new int[] { 2, 1, 11, -1, -1, 6, 7, 8, -1, 2 }, new int[] { 3, 2, 12, -1, -1, 9, 10, 11, -1, 3 }, new int[] { 4, 3, 13, -1, -1, 12, 13, 14, -1, 4 }, new int[] { 5, 4, 14, -1, -1, 15, 16, 17, -1, 5 }, new int[] { 6, 5, 15, -1, -1, 18, 19, 20, -1, 6 }, new int[] { 7, 6, 16, -1, -1, 21, 22, 23, -1, 7 }, new int[] { 8, 7, 17, -1, -1, 24, 25, 26, -1, 8 }, new int[] { 9, 8, 18, -1, -1, 27, 28, 29, -1, 9 }
		});

		// Column 1 is the required event count for types 0 to 2, and a mission id for type 7.
		missionGoalTable = (new int[][] {
			// 0:类型 1:数量 2:条件 
			new int[] { 7, 0, 0 }, new int[] { 7, 1, 0 }, new int[] { 7, 2, 0 }, new int[] { 7, 3, 0 }, new int[] { 7, 4, 0 }, new int[] { 7, 5, 0 }, new int[] { 7, 6, 0 }, new int[] { 7, 7, 0 }, new int[] { 7, 8, 0 }, new int[] { 2, 40, 2 }, new int[] { 1, 17, 2 }, new int[] { 2, 1, 10 }, new int[] { 8, 300, 0 }, new int[] { 0, 1, 2 }, new int[] { 2, 15, 6 }, new int[] { 1, 20, 3 }, new int[] { 0, 1, 3 }, new int[] { 8, 300, 0 }, new int[] { 2, 1, 12 }
		});

		// 奖励表 (任务表第9列为行号) 0:奖励种类(生命/金币/怒气) 1:数值
		rewardTable = new String[][] {
			new String[] { "\u91D1\u5E01", "100" }, new String[] { "\u91D1\u5E01", "200" }, new String[] { "\u91D1\u5E01", "300" }, new String[] { "\u91D1\u5E01", "400" }, new String[] { "\u91D1\u5E01", "500" }, new String[] { "\u91D1\u5E01", "600" }, new String[] { "\u91D1\u5E01", "700" }, new String[] { "\u91D1\u5E01", "800" }, new String[] { "\u91D1\u5E01", "900" }, new String[] { "\u91D1\u5E01", "1000" }
		};

		// 任务对话 (任务表第5-7列为序号), 每行首字符为头像编号
		missionDialogs = new String[30];
		for (int i = 0; i < missionDialogs.length; i++)
		{
			missionDialogs[i] = "1\u4EFB\u52A1" + (i / 3 + 1);
		}

		titles = new String[] { "\u6740\u602A", "\u83B7\u5F97\u9053\u5177", "\u6740\u602A", "\u95EF\u5173", "\u4E0ENPC\u8BF4\u8BDD", "\u6740\u602A", "\u83B7\u5F97\u9053\u5177", "\u4E0ENPC\u8BF4\u8BDD", "\u95EF\u5173", "\u6740\u602A" };

		countLabels = new String[][] {
			// 杀怪 N 个 / 获得道具 N 个 / 与NPC说话 N 次 / 闯关 N 次
			new String[] { "\u6740\u602A", "\u4E2A" }, new String[] { "\u83B7\u5F97\u9053\u5177", "\u4E2A" }, new String[] { "\u6740\u602A", "\u4E2A" }, new String[] { "\u95EF\u5173", "\u6B21" }, new String[] { "\u4E0ENPC\u8BF4\u8BDD", "\u6B21" }, new String[] { "\u6740\u602A", "\u4E2A" }, new String[] { "\u83B7\u5F97\u9053\u5177", "\u4E2A" }, new String[] { "\u4E0ENPC\u8BF4\u8BDD", "\u6B21" }, new String[] { "\u95EF\u5173", "\u6B21" }, new String[] { "\u6740\u602A", "\u4E2A" }
		};
	}

	// 重置全部任务 (新游戏)
	public static void resetAll()
	{
		for (int i = 0; i < missionState.length; i++)
		{
			missionState[i] = 0;
		}
		activeMissions.removeAllElements();
		currentMission = 0;
		focusMission = 0;
		pendingMission = 0;
		GameCanvas.missionManager.completedCount = 0;
		GameCanvas.missionManager.resetGoalProgress();
	}

	// 开始任务
	public final void startMission(int missionId, int flag)
	{

		missionState[missionId] = 0;// 设置为 任务状态 未开始
		setPendingMission(missionId);
		focusMission = missionId;

	}

	// 开始杂任务
	public static void initMinorMission(int missionId, int flag)
	{

		// Both branches append the id and mark it in progress. A matching entry is dropped first,
		// so the id ends up last.
		if (activeMissions.size() > 0)// 如果存放当前正在进行的任务的ID大于0
		{

			for (int idx = 0; idx < activeMissions.size(); idx++)// 如果某个 杂任务id 等于需要赋值的id 则删除之
			{
				if (Integer.parseInt(activeMissions.elementAt(idx).toString()) == missionId)
				{
					// 删除元素
					activeMissions.removeElementAt(idx);
				}
			}
			// 添加当前任务
			activeMissions.addElement(missionId + "");

			missionState[missionId] = 1;//设置该ID的状态为进行中

		}
		else
		{// 否则 就是空的
			activeMissions.addElement(missionId + "");

			missionState[missionId] = 1;
		}

		System.out.print("initMinorMission()----missionState[]={");
		for (int j = 0; j < missionState.length; j++)
		{

			System.out.print(missionState[j] + ",");
		}

		System.out.println("}");
		for (int idx = 0; idx < activeMissions.size(); idx++)
		{

			System.out.print(activeMissions.elementAt(idx).toString() + ",");
		}

		System.out.println();

	}

	// 更新当前任务状态
	public final void updateMission()
	{
		
		// 如果是未开始状态
		if (missionState[currentMission] == 0)
		{
			// A mission moves at most one state per call. One started here completes on a later
			// call at the earliest.
			if (missionTable[currentMission][1] != -1)// 有开始条件时需先满足条件
			{
				if (isConditionMet(missionTable[currentMission][1]))
				{
					missionState[currentMission] = 1;
					System.out.println("--<mission " + currentMission + " started>--");
					printTaskId(currentMission);
				}
			}
			else
			{
				// 设置为 进行中
				missionState[currentMission] = 1;
				System.out.println("--<mission " + currentMission + " started>--");
				printTaskId(currentMission);
			}
			
		}
		else if (missionState[currentMission] == 1)// 如果 当前任务id 状态为 1  任务中的状态
		{

			// With no completion goal, the mission completes on the first call after it has
			// started.
			if (missionTable[currentMission][2] == -1)// 没有完成条件
			{
				// 设置任务状态为 已完成 2
				missionState[currentMission] = 2;
				completedCount++;// 已完成的数量 +1
				System.out.println("++<mission " + currentMission + " ended>==");
				for (int i = 0; i < activeMissions.size(); i++)// 从进行中的任务中移除
				{

					if (currentMission == Integer.parseInt(activeMissions.elementAt(i).toString()))
					{
						activeMissions.removeElementAt(i);
						break;
					}
				}

				// 选取任务奖励
				pickReward(currentMission);
				grantReward();
			}
			else if (isConditionMet(missionTable[currentMission][2]))
			{
				missionState[currentMission] = 2;
				completedCount++;// 已完成的数量 +1
				System.out.println("==<mission " + currentMission + " ended>==");
				for (int i = 0; i < activeMissions.size(); i++)// 从进行中的任务中移除
				{
					if (currentMission == Integer.parseInt(activeMissions.elementAt(i).toString()))
					{
						activeMissions.removeElementAt(i);
						break;
					}
				}
				
				// pickReward also clears goalCount, so counting for the next mission starts at
				// zero.
				pickReward(currentMission);
				grantReward();
				
			}

		}

		// 如果当前的任务已经完结了
		if (missionState[focusMission] == 2)
		{
			// 当前完结的任务ID+1
			setPendingMission(focusMission + 1);
		}
	}

	// 初始化目标任务
	public final void resetGoalProgress()
	{
		goalCount = 0;
		talking = false;
		pendingAmount = 0;
		rewardType = null;
		rewardValue = null;
	}

	// 如果有奖励的话
	public static void grantReward()
	{
		// Nothing is granted unless a reward was picked. A non-numeric rewardValue makes parseInt
		// throw NumberFormatException.
		if (rewardType == null || rewardValue == null)return;
		int amount = Integer.parseInt(rewardValue);// 将奖励值转换成数值
		if (rewardType.equals("\u751F\u547D"))
		{ // 生命
			int life = GameCanvas.player.getHp();
			GameCanvas.player.setHp(life + amount);
		}
		else if (rewardType.equals("\u91D1\u5E01"))
		{ // 金币
			int coins = GameCanvas.player.getGold();
			GameCanvas.player.setGold(coins + amount);
		}
		else if (rewardType.equals("\u6012\u6C14"))
		{ // 怒气
			int rage = GameCanvas.player.getMp();
			GameCanvas.player.setMp(rage + amount);
		}

	}

	public final void showUnfinishedDialog()
	{
		// This dialog follows pendingMission, while the completed dialog follows focusMission. The
		// column-5 value is used both as the dialog id and as the missionDialogs index.
		if (missionTable[pendingMission][5] != -1)
		{ // 未完成杂任务时
			GameCanvas.showMessage(missionTable[pendingMission][5], missionDialogs[missionTable[pendingMission][5]]);// 显示对话框
		}
	}

	public final void showCompletedDialog()
	{
		if (missionTable[focusMission][6] != -1)
		{ // 完成杂任务时
			GameCanvas.showMessage(missionTable[focusMission][6], missionDialogs[missionTable[focusMission][6]]);// 任务完成
		}
		
	}

	private void printTaskId(int missionId)
	{// 显示当前信息

		System.out.println("task id " + " --------------" + " > = " + focusMission);
	}

	private void pickReward(int missionId)
	{
		// Clearing first leaves rewardType null when no reward gets chosen, and grantReward then
		// does nothing.
		resetGoalProgress();

		String reward[] = null;

		// Reads currentMission, not the missionId argument.

		// Column 9 is a row index into rewardTable, whose rows hold the reward type at 0 and the
		// amount at 1.
		if (missionTable[currentMission][9] != -1)
		{// 使用任务指定的奖励
			reward = new String[2];
			reward[0] = rewardTable[missionTable[currentMission][9]][0];
			reward[1] = rewardTable[missionTable[currentMission][9]][1];
		}
		else
		{

			int index = GameResources.randomInt(rewardTable.length);// 产生小于rewardTable长度的随机数

			// An empty rewardTable row yields no reward.
			if (rewardTable[index].length > 0)
			{
				reward = new String[2];
				reward[0] = rewardTable[index][0];// 奖励类型
				reward[1] = rewardTable[index][1];// 1:数值
			}
		}

		if (reward != null)
		{
			rewardType = reward[0];
			rewardValue = reward[1];
		}
	}

	// 这就是杂任务条件判断
	public final void onMissionEvent(int eventType, int targetId)
	{
		int goal = missionTable[currentMission][2];
		switch (eventType)
		{
			case 0x00:// 与NPC说话
				// An event counts only when both its type and its target id match the current
				// mission's completion goal.
				if (missionGoalTable[goal][0] == eventType && targetId == missionGoalTable[goal][2])// 类型与条件都相符
				{

					goalCount++;
					updateMission();
					System.out.println("TALK_TO_NPC--goodsNum:" + goalCount);
				}
				break;
			case 0x01:// 获得道具
				if (missionGoalTable[goal][0] == eventType && targetId == missionGoalTable[goal][2])// 条件一
																				// 条件2
				{
					goalCount++;
					updateMission();
					System.out.println("GET_GOODS--goodsNum:" + goalCount);
				}
				break;

			case 0x02:// 杀怪
				if (missionGoalTable[goal][0] == eventType && targetId == missionGoalTable[goal][2])// 条件一
																				// 条件2
				{
					goalCount++;
					{
						updateMission();
					}
					System.out.println("KILL_ENEMY--goodsNum:" + goalCount);
				}
				break;

			// Type 8 events are never counted.
			case 0x08:// 闯关
			default:
				break;
		}
	}

	private boolean isConditionMet(int goalId)
	{
		
		int goalType = missionGoalTable[goalId][0];
		switch (goalType)
		{
			case 0:
			case 1:
			case 2:
				if (goalCount >= missionGoalTable[goalId][1])
				{ // 完成.
					// Runs only when a count-based goal is met.
					GameCanvas.clearGenerators();
					return true;
				}
				break;
			// Type 7 is met when the mission named in column 1 is completed. Any other type,
			// including 8, is never met here.
			case 7:
				if (missionState[missionGoalTable[goalId][1]] == 2)
				{
					return true;
				}
			default:
				break;
		}
		return false;
	}

	public static int getCurrentMission()
	{
		return currentMission;
	}

	public static int getFocusMission()
	{
		return focusMission;
	}

	public static int getPendingMission()
	{
		return pendingMission;
	}

	public static void setCurrentMission(int mission)
	{
		currentMission = mission;
	}

	private static void setPendingMission(int index)
	{
		// Values at or past missionState.length are ignored, so pendingMission never goes past the last
		// mission.
		if (index < missionState.length)
		{
			pendingMission = index;
		}
	}

	public final int getCompletedCount()
	{
		return completedCount;
	}

	public static int getGoalType(int mission)
	{
		// Example: mission 2 uses goal 11 = {2,1,10}, which gives type 2 here and value 10 from
		// getGoalValue.
		return missionGoalTable[missionTable[mission][2]][0];// 条件数据 位置0
	}

	// Count the mission's completion goal needs (goal column 1).
	public static int required(int mission)
	{
		return missionGoalTable[missionTable[mission][2]][1];
	}

	public static int getGoalValue(int mission)
	{
		return missionGoalTable[missionTable[mission][2]][2];// 条件值 位置2
	}
}
