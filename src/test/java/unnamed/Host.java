package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the host does, once for all tests, and makes what the tests share.
 */
final class Host {
	static GameCanvas canvas;
	static Level level;

	/** Returns once the started game has painted its first level. */
	static synchronized void start() throws InterruptedException {
		if (canvas != null)
			return;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"unnamed.Game" });
		for (int i = 0; i < 400 && (canvas == null || canvas.world == null
				|| canvas.world.visibleEntities.size == 0); i++) {
			Thread.sleep(50);
			canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet())
					.getCurrent();
		}
		level = new Level();
	}

	static Entity entity(int type, int x, int y) {
		return new Entity(canvas, level, type, x, y, 1, (byte) 0);
	}

	/** A world of the tests' own, painted once so that resolveCollisions pairs its entities. */
	static EntityWorld world(Entity[] entities) {
		EntityWorld world = new EntityWorld(canvas, level);
		for (int i = 0; i < entities.length; i++)
			world.addEntity(entities[i]);
		world.paintEntities(Image.createImage(176, 220).getGraphics(), 0, 0);
		return world;
	}

	/** The loading screen of a level of 10 steps, painted after this many advances. */
	static Image loadingScreen(int advances) {
		ProgressBarScreen screen = new ProgressBarScreen(canvas);
		screen.setMaximum(10);
		for (int i = 0; i < advances; i++)
			screen.advance();
		Image image = Image.createImage(176, 220);
		screen.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** The loading screen's percentage: which pixels of its white box the text covers. */
	static void assertPercentage(Image screen, String text) {
		int width = Level.font.stringWidth(text);
		Image expected = Image.createImage(width, 6);
		Graphics g = expected.getGraphics();
		g.setColor(0);
		Level.font.drawString(g, text, 0, -2);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < 6; y++)
				assertEquals(text, pixel(expected, x, y) == 0xffffff,
						pixel(screen, 67 - (width >> 1) + x, 18 + y) == 0xffffff);
	}
}
