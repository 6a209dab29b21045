public final class LevelLoader
implements Runnable
{

	/**
	 * Each call starts a new thread. The step reaches it only through the static currentLoadStep.
	 */
	public final void startLoading(int step)
	{
		currentLoadStep = step;
		Thread thread;
		(thread = new Thread(this)).start();
	}

	public final void run()
	{
		try
		{
			loaded = false;
			int step = currentLoadStep;
			try
			{
				switch (step)
				{
					// Only step 4 loads anything. increment tracks progress from 1 to 16.
					case 4:// '\004'
					{
						increment = 1;
						GameResources.loadStatebarImages();
						increment = 2;
						GameResources.loadSkillImages();
						increment = 3;

						System.out.println("GameScreen.demoFlag = " + GameCanvas.inGame);
						// The in-game branch loads map 0 and stops with increment at 3.
						if (GameCanvas.inGame)
						{
							Actor.resetActors();
							Actor.clearActors();
							Enemy.setupLayout();
							TileMap.loadMap(0);
							Actor.initActors();
							GameResources.loadTrapImages();
							GameResources.loadGoodsImages();
							GameResources.loadEffectData();
							int stageId = GameCanvas.stageId;
							GameResources.loadBulletImages();
							break;
						}

						increment = 4;
						Enemy2.loadEnemies(GameCanvas.stageId);
						TileMap.loadMap(GameCanvas.stageId);
						increment = 8;
						Actor.initActors();
						increment = 9;
						GameResources.loadEffectData();
						increment = 10;
						GameResources.loadTrapImages();
						increment = 11;
						GameResources.loadGoodsImages();
						increment = 12;
						GameResources.loadNpcImages();
						increment = 13;
						int stageId = GameCanvas.stageId;
						GameResources.loadBulletImages();
						increment = 14;
						GameResources.loadDialogImages();
						increment = 15;
						increment = 16;
						break;
					}

					default:
						break;
				}
			}
			catch (Exception exception)
			{
				System.out.println("load ex = " + exception);
			}
			// Set even after the inner catch has logged an exception, so true means loading
			// finished, not that it succeeded.
			loaded = true;
		}
		catch (Exception exception1)
		{
			GameCanvas.showErrorAlert(GameCanvas.errorTag(34), exception1);
			exception1.printStackTrace();
		}
	}

	public static boolean loaded;
	public static int currentLoadStep;
	static int increment = 0;
}
