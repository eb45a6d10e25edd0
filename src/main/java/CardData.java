import javax.microedition.lcdui.Image;

/**
 * The data of one card type or enemy type, read from /arms.bin or /zombie.bin by GameBoard.
 */
public final class CardData {
	public int type;
	public Image image;
	// Frames in the image strip, which is frameCount frames wide.
	public int frameCount;
	public int cooldown;
	public int period;
	public int cost;
	// 1 for the night-only cards.
	public int locked;
	public int health;
	// An enemy's strength, lowered by each hit.
	public int hp;
	public int damage;
	// Pixels an enemy walks per frame.
	public int step;
}
