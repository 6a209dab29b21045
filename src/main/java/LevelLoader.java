public final class LevelLoader
implements Runnable
{

	/**
	 * Each call starts a new thread. The step reaches it only through the static currentLoadStep.
	 */
	public final void startLoading(int step)
	{
		currentLoadStep = step;
		loading = true;
		new Thread(this).start();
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
					case 4:
					{
						increment = 1;
						GameResources.loadStateBarImages();
						increment = 2;
						GameResources.loadSkillImages();
						increment = 3;

						System.out.println("GameScreen.demoFlag = " + GameCanvas.paused);
						// The in-game branch loads map 0 and stops with increment at 3.
						if (GameCanvas.paused)
						{
							Actor.resetActors();
							Actor.clearActors();
							DemoController.setupLayout();
							TileMap.loadMap(0);
							Actor.initActors();
							GameResources.loadTrapImages();
							GameResources.loadGoodsImages();
							GameResources.loadEffects();
							int stageId = GameCanvas.sceneId;
							GameResources.loadBulletImages();
							GameResources.loadNpcImages();
							GameResources.loadTipImages();
							// The scene's script (roleParams column 1) starts once the stage is loaded.
							GameCanvas.currentDemo = DemoController.roleParams[stageId][1];
							DemoController.startDemo();
							break;
						}

						increment = 4;
						Stage.loadEnemies(GameCanvas.sceneId);
						TileMap.loadMap(GameCanvas.sceneId);
						increment = 8;
						Actor.initActors();
						increment = 9;
						GameResources.loadEffects();
						increment = 10;
						GameResources.loadTrapImages();
						increment = 11;
						GameResources.loadGoodsImages();
						increment = 12;
						GameResources.loadNpcImages();
						increment = 13;
						GameResources.loadBulletImages();
						increment = 14;
						GameResources.loadTipImages();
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
			loading = false;
		}
		catch (Exception e)
		{
			GameCanvas.showErrorAlert(GameCanvas.intToString(34), e);
			e.printStackTrace();
		}
	}

	public static boolean loaded;
	// True from startLoading until run has finished.
	static boolean loading;
	public static int currentLoadStep;
	static int increment = 0;
}
