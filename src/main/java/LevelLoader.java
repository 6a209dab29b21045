/**
 * Loads a stage's images, enemies and map on a background thread. startLoading records the step,
 * sets loading and starts a thread that runs run. run clears loaded, does the step's loads while
 * raising loadProgress, and then sets loaded and clears loading. Callers can poll these static
 * fields to follow progress and see when loading is done.
 */
public final class LevelLoader
implements Runnable
{

	public final void startLoading(int step)
	{
		// The step is stored before the thread starts, so run reads the requested value.
		currentLoadStep = step;
		loading = true;
		new Thread(this).start();
	}

	public final void run()
	{
		try
		{
			loaded = false;
			// The static step is read once, so a later startLoading call cannot switch the branch
			// partway through.
			int step = currentLoadStep;
			try
			{
				switch (step)
				{
					// Only step 4 loads anything. loadProgress tracks progress from 1 to 16.
					case 4:
					{
						loadProgress = 1;
						GameResources.loadStateBarImages();
						loadProgress = 2;
						GameResources.loadSkillImages();
						loadProgress = 3;

						System.out.println("GameScreen.demoFlag = " + GameCanvas.demoMode);
						// The in-game branch loads map 0 and stops with loadProgress at 3.
						if (GameCanvas.demoMode)
						{
							Actor.resetActors();
							Actor.clearActors();
							DemoController.loadDemoEnemies();
							TileMap.loadMap(0);
							Actor.initActors();
							GameResources.loadTrapImages();
							GameResources.loadGoodsImages();
							GameResources.loadEffects();
							int stageId = GameCanvas.sceneId;
							GameResources.loadBulletImages();
							GameResources.loadNpcImages();
							GameResources.loadTipImages();
							// The scene's script (sceneParams column 1) starts once the stage is loaded.
							GameCanvas.currentDemo = DemoController.sceneParams[stageId][1];
							DemoController.startDemo();
							break;
						}

						loadProgress = 4;
						// The enemies and the map for sceneId both load before progress jumps from
						// 4 to 8.
						Stage.loadEnemies(GameCanvas.sceneId);
						TileMap.loadMap(GameCanvas.sceneId);
						loadProgress = 8;
						Actor.initActors();
						loadProgress = 9;
						GameResources.loadEffects();
						loadProgress = 10;
						GameResources.loadTrapImages();
						loadProgress = 11;
						GameResources.loadGoodsImages();
						loadProgress = 12;
						GameResources.loadNpcImages();
						loadProgress = 13;
						GameResources.loadBulletImages();
						loadProgress = 14;
						GameResources.loadTipImages();
						loadProgress = 15;
						loadProgress = 16;
						break;
					}

					default:
						break;
				}
			}
			catch (Exception exception)
			{
				// A failed load is only printed. loaded is still set true below, so pollers see
				// the load as finished even after a partial load.
				System.out.println("load ex = " + exception);
			}
			loaded = true;
			loading = false;
		}
		catch (Exception e)
		{
			// Errors outside the load step go to an alert titled with intToString(34).
			GameCanvas.showErrorAlert(GameCanvas.intToString(34), e);
			e.printStackTrace();
		}
	}

	public static boolean loaded;
	// True from startLoading until run has finished.
	static boolean loading;
	public static int currentLoadStep;
	static int loadProgress = 0;
}
