import java.io.DataInputStream;
import java.io.IOException;

/**
 * The enemy table of the current stage: actorRecordSize shorts a row, one row per enemy
 * generator. Actor loads the images of every type in it, GameCanvas spawns one Sprite per row.
 * Row layout: 0 actor type, 1 placement mode, 2 generator mode, 3 generator count, 4 x, 5 height,
 * 6 ground row, 7 and 8 passed on to Sprite.spawn, 9 trigger position.
 */
public final class Stage
{
	static short[] actorData;
	static int actorRecordSize;

	/**
	 * Reads the rows of one stage from /res/data/stage: int record size, int stage count, then per
	 * stage a short row count and that many rows. A stage past the end of the file has no rows.
	 */
	static void loadEnemies(int stageId) throws IOException
	{
		DataInputStream dataInputStream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/stage"));
		actorRecordSize = dataInputStream.readInt();
		actorData = new short[0];
		int stageCount = dataInputStream.readInt();
		for (int i = 0; i < stageCount; i++)
		{
			short[] rows = new short[dataInputStream.readShort() * actorRecordSize];
			for (int j = 0; j < rows.length; j++)
			{
				rows[j] = dataInputStream.readShort();
			}
			if (i == stageId)
			{
				actorData = rows;
				break;
			}
		}
		dataInputStream.close();
	}
}
