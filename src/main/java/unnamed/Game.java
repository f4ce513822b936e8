package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts.
 */
public final class Game extends MIDlet {
	/** The aim, in level pixels, set by a pointer press. */
	public static int targetX;
	public static int targetY;
	public static Entity lastHitEntity;
	/** The message the screen shows until messageEnd (ms). */
	public static String message;
	public static long messageEnd;
	private GameCanvas canvas;

	public static void showMessage(String text, byte seconds) {
		message = text;
		messageEnd = System.currentTimeMillis() + seconds * 1000L;
	}

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
