package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Short visual effects: a ring at a level position that grows for a few frames, then ends.
 */
public final class Effects {
	private static final int FRAMES = 6;
	private short[] x = new short[8];
	private short[] y = new short[8];
	/** Frames shown so far; 0 marks a free slot. */
	private int[] age = new int[8];
	private boolean[] large = new boolean[8];

	/**
	 * Kind 2, the only kind the game spawns, is the ring; large doubles its growth.
	 */
	public final void spawn(short x, short y, byte kind, boolean large) {
		for (int i = 0; i < age.length; i++) {
			if (age[i] == 0) {
				this.x[i] = x;
				this.y[i] = y;
				this.large[i] = large;
				age[i] = 1;
				return;
			}
		}
	}

	public final void paint(Graphics g, int xOff, int yOff) {
		g.setColor(0xffc000);
		for (int i = 0; i < age.length; i++) {
			if (age[i] == 0)
				continue;
			int r = age[i] * (large[i] ? 6 : 3);
			g.drawArc(x[i] - xOff - r, y[i] - yOff - r, r << 1, r << 1, 0, 360);
			if (++age[i] > FRAMES)
				age[i] = 0;
		}
	}
}
