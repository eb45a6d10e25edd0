/*
 * Builds system fonts when the class loads; only the small plain font is kept, and panels set it
 * before drawing text.
 */
import javax.microedition.lcdui.Font;

public final class Fonts {
	public static final Font smallFont;

	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}
}
