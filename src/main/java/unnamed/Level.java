package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level's resources, and those that all levels share.
 */
public final class Level {
	/** The level's width and the y of its floor, in pixels. */
	public static final int WIDTH = 720;
	public static final int FLOOR = 200;
	public static GameFont font = new GameFont();
	public static Image splashImage = new Sprite("/splash.png").image;
	public static String[] itemNames = { "Grenade", "Medkit" };
	/** One for each player: the user's, then the two opponents'. */
	public static Inventory[] inventories = { new Inventory(), new Inventory(),
			new Inventory() };
	public Effects effects = new Effects();
	private Random random = new Random();

	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	/**
	 * Inclusive of both ends.
	 */
	public final int randomBetween(int low, int high) {
		return low + random.nextInt(high - low + 1);
	}
}
