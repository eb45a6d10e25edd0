/**
 * One tip queued in TipDialog.
 */
public final class TipEntry {
	public String text;
	public byte type;
	public GamePanel callback;
	public String subText;
	public int index;

	public TipEntry(String text, byte type, GamePanel callback, String subText, int index) {
		this.text = text;
		this.type = type;
		this.callback = callback;
		this.subText = subText;
		this.index = index;
	}

	/**
	 * Drops the strings and the panel so they can be collected; type and index keep their values.
	 */
	public final void release() {
		text = null;
		callback = null;
		subText = null;
	}
}
