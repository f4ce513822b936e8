package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text of the screens, in the phone's own small font.
 */
public final class GameFont {
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public final int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public final void drawString(Graphics g, String text, int x, int y) {
		g.setFont(font);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
