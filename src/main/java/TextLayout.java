import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 按像素宽度自动换行的文本区域
public final class TextLayout {
    private int scrollIndex;
    private int left;
    private int top;
    private int width;
    private int height;
    private String text;
    private int lineCount;
    private int lineSpacing;
    private Vector lines;
    private int lineHeight;
    private int maxScroll;
    private Font font;
    public int color;

    public TextLayout() {
        maxScroll = 0;
        scrollIndex = 0;
    }

    /**
     * Splits str into lines no wider than w pixels, also breaking at '\n', and resets scrolling.
     * Returns the same Vector that draw uses.
     */
    public final Vector layout(String str, Font font, int x, int y, int w, int h, int lineSpace) {
        this.text = str;
        scrollIndex = 0;
        left = x;
        top = y;
        width = w;
        height = h;
        lineSpacing = lineSpace;
        this.font = font;
        lineHeight = font.getHeight();
        lineCount = 0;
        lines = new Vector(5, 2);
        int lineStart = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A width break ends the line before char i, and char i starts the next line. A '\n'
            // is dropped. The final char always closes the last line and is kept in it, even when
            // it is a '\n'; where it would overflow, it closes a line of its own.
            if (i == text.length() - 1 && i > lineStart && font.stringWidth(this.text.substring(lineStart, i + 1)) >= width) {
                lines.addElement(this.text.substring(lineStart, i));
                lineStart = i;
                lineCount++;
            }
            if (font.stringWidth(this.text.substring(lineStart, i + 1)) >= width || i == text.length() - 1 || c == '\n') {
                lines.addElement(this.text.substring(lineStart, i == this.text.length() - 1 ? i + 1 : i));
                lineStart = c == '\n' ? i + 1 : i;
                lineCount++;
            }
        }

        // lineCount becomes the index of the last line; empty text gives -1.
        lineCount--;
        // e.g. 10 lines, h=60, lineHeight 12, lineSpace 3: 4 lines visible, so maxScroll = 9-4+1 =
        // 6.
        maxScroll = lineCount - height / (lineHeight + lineSpacing) + 1;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        return lines;
    }

    /**
     * Draws nothing until layout has been called.
     */
    public final void draw(Graphics g) {
        if (text == null) {
            return;
        }
        int clipOriginX = g.getClipX();
        int clipOriginY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clips to the text box so lines past its height are cut off; the caller's clip is
        // restored afterwards.
        g.setClip(left, top, width, height);
        
        g.setColor(color);
        g.setFont(font);
        for (int j = scrollIndex; j < lines.size(); j++) {
            g.drawString((String) lines.elementAt(j), left, 
            		top + (j - scrollIndex) * (lineHeight + lineSpacing), 0);
        }
        g.setClip(clipOriginX, clipOriginY, clipWidth, clipHeight);
    }

}
