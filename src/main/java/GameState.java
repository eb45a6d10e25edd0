/*
 * Holds shared game state in static fields. The static initializer creates the cache and the
 * config.
 */
import java.util.Hashtable;

public final class GameState
{
	public static TouchRegions touchRegions;
	public static boolean busy = false;
	public static byte mode = 0;
	public static GameLoop loop;
	public static Hashtable cache;
	public static SaveData config;

	static
	{
		new SaveData();
		cache = new Hashtable(3);
		config = new SaveData();
	}
}
