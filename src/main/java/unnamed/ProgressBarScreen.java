/*
 * Draws a loading screen made of a vertical colour gradient, a splash image, a framed percentage
 * label and a gradient progress bar. The progress value is static, reset by setMaximum and raised
 * by advance up to the maximum. paint divides by the maximum, so setMaximum must have been given a
 * non-zero value first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBarScreen {
	private GameCanvas canvas;
	private int maximum;
	public static int progress;

	public ProgressBarScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void setMaximum(int maximum) {
		this.maximum = maximum;
		progress = 0;
	}

	public final void advance() {
		progress++;
		if (progress > this.maximum) {
			progress = this.maximum;
		}
	}

	public final void paint(Graphics g) {
		int barWidth;
		// bar length in pixels (8.8 fixed-point step per unit of progress)
		int step = (116 << 8) / this.maximum;
		barWidth = step * progress >> 8;

		if (barWidth > 116)
			barWidth = 116;

		if (progress >= this.maximum) {
			barWidth = 116;
		}

		// percentage shown above the bar
		int percentStep = 256 * 100 / this.maximum;
		// For a maximum of 10 the percent step is 2560, and a progress of 5 gives 12800 >> 8 = 50.
		int percent = percentStep * progress >> 8;
		if (progress >= this.maximum)
			percent = 100;
		String barText = new StringBuffer().append(percent).append("%")
				.toString();

		int strw = Level.font.stringWidth(barText);
		int[] skyTop = { 20, 10, 100 };
		int[] skyBottom = { 102, 91, 196 };
		int[] skyColor = null;
		// The background has 117 rows that go from skyTop to skyBottom. Each row is filled one
		// pixel above i, so the first row lands at y = -1.
		for (int i = 0; i <= 116; i++) {
			skyColor = interpolate(skyTop, skyBottom, 116, i);
			g.setColor(skyColor[0], skyColor[1], skyColor[2]);
			g.fillRect(0, i - 1, 128, 1);
		}
		g.drawImage(Level.splashImage, 40, 20, 0);
		g.setColor(0xffffff);

		System.gc();
		Level.drawFrame(g, 67 - (strw >> 1) - 3, 16, strw + 4, 9);

		g.setColor(0);
		g.fillRect(8, 187, 116, 3);
		g.setColor(0xffffff);
		Level.drawFrame(g, 8, 19, 116, 4);
		g.setColor(0);
		g.fillRect(67 - (strw >> 1) - 2, 16, strw + 3, 8);
		g.setColor(0xffffff);
		g.fillRect(67 - (strw >> 1), 18, strw, 8);

		int[] barLeft = { 255, 100, 0 }; // orange
		int[] barRight = { 246, 215, 4 }; // yellow
		int[] barColor = null;
		for (int i = 0; i < barWidth; i++) {
			// The bar colour uses 156 steps while the bar is at most 116 pixels wide, so the last
			// column reaches only about 115/156 of the way to barRight.
			barColor = interpolate(barLeft, barRight, 156, i);
			g.setColor(barColor[0], barColor[1], barColor[2]);
			// Columns outside 88 ± half the label width are drawn as a single dot at y 188.
			// Columns inside that span are drawn as a line from 185 to 191.
			if (10 + i < 88 - (strw >> 1) || 10 + i >= 88 + (strw >> 1))
				g.drawLine(10 + i, 188, 10 + i, 188);
			else
				g.drawLine(10 + i, 185, 10 + i, 191);
			// While the percent is strictly between 40 and 60, the label is drawn again after each
			// bar column.
			if (percent > 40 && percent < 60) 
				Level.font.drawString(g, barText, 67 - (strw >> 1), 16);
		}
		Level.font.drawString(g, barText, 67 - (strw >> 1), 16);

		g.setColor(0);
		g.drawLine(67 - (strw >> 1) - 1, 16, 67 - (strw >> 1) - 1, 16);
		g.setColor(0xffffff);
		g.drawLine(64 - (strw >> 1) - 1, 16, 64 + (strw >> 1), 16);
	}

	private static int[] interpolate(int[] from,
			int[] to, int steps, int step) {
		// Each channel adds (to - from) * 256 / steps * step >> 8 to from. This is 8.8
		// fixed-point, so the division truncates before the multiply.
		int[] result = new int[3];
		int scaled = 0;
		int stepSize = 0;
		int channel = 0;
		for (channel = 0; channel < 3; channel++) {
			int difference = to[channel] - from[channel];
			scaled = difference << 8;
			stepSize = scaled / steps;
			int offset = stepSize * step;
			offset >>= 8;
			result[channel] = from[channel] + offset;
		}
		return result;
	}
}
