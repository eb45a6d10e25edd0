/*
 * Spawns zombie waves onto a board from a script table, handling at most one script row every 10
 * seconds. The constructor takes the script and starting row from the board, clears the board's
 * zombie list and reads the wave limit from the starting row. Each due tick runs only while the
 * game is idle and no tip is open.
 */
import java.util.Random;
import java.util.Vector;

public final class WaveScheduler
{
  public GameBoard board;
  private int scriptRow = 0;
  private int spawnedWaves = 0;
  private int[][] script;
  public int waveLimit = 0;
  public static Random random = new Random();
  private long lastTick = 0L;
  private int[] tipValues = { 0, 3, 4, 3, 7 };

  public WaveScheduler(GameBoard board)
  {
    this.board = board;
    this.script = board.scriptData;
    this.scriptRow = board.stageCounter;
    reset();
  }

  private void reset()
  {
    if (this.board.zombies == null)
      this.board.zombies = new Vector();
    else
      this.board.zombies.removeAllElements();
    this.spawnedWaves = 0;
    this.waveLimit = this.script[this.scriptRow][0];
  }

  public final void tick()
  {
    // The first call only records the time, so the first wave comes at least 10 seconds later.
    if (this.lastTick == 0L)
    {
      this.lastTick = System.currentTimeMillis();
      return;
    }

    // spawn at most one wave every 10 seconds
    if (this.lastTick + 10000L > System.currentTimeMillis())
      return;

    // The timer resets even when the checks below block spawning, so a blocked tick waits a
    // further 10 seconds.
    this.lastTick = System.currentTimeMillis();

    if ((GameState.mode == 0) && (!GameState.busy) && (this.board.pendingType <= 0) && (TipDialog.instance == null))
    {
      // A limit of 0 disables this check. scriptRow minus spawnedWaves is the starting row:
      // starting at 4 with 3 waves spawned, row 7 maps back to 4.
      if ((this.waveLimit != 0) && (this.spawnedWaves == this.waveLimit))
      {
        this.board.pendingType = this.script[(this.scriptRow - this.spawnedWaves)][1];
        return;
      }

      this.spawnedWaves += 1;
      this.scriptRow += 1;

      int length = this.script[this.scriptRow].length;
      // A one-value row shows a tip instead of zombies and still counts as a wave. That value must
      // index tipValues, 0 to 4.
      if (length == 1)
      {
        TipDialog.showNumber(6 + this.script[this.scriptRow][0], this.tipValues[this.script[this.scriptRow][0]]);
        return;
      }

      // entries come in pairs: zombie type, lane
      for (int i = 0; i < length; i++)
      {
        // The inner i++ moves to the lane value, and the loop's i++ moves to the next pair: the
        // row {2,1,5,3} spawns type 2 in lane 1 and type 5 in lane 3.
        int type = this.script[this.scriptRow][i++];
        ActorSprite sprite = this.board.copyZombie(type);
        if (type == 8)
        {
          sprite.posX = 310;
        }
        else
        {
          sprite.posX = randomSpawnX();
        }
        sprite.posY = laneY(this.script[this.scriptRow][i]);
        sprite.setMoveSequence();

        if (this.board.zombies == null)
          this.board.zombies = new Vector();
        this.board.zombies.addElement(sprite);
      }
      return;
    }
  }

  public static int randomSpawnX()
  {
    // The result falls between 315 and 334, because the absolute remainder is 0 to 19.
    return 315 + Math.abs(random.nextInt() % 20);
  }

  public static int laneY(int lane)
  {
    // Lane 0 gives 38, and lane 2 gives 110.
    return 38 + lane * 36;
  }
}
