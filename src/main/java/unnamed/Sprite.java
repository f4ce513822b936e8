package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Sprite {
	public Image image;
	public int width;
	public int height;

	/**
	 * Loads the image from a resource of the MIDlet's jar.
	 */
	public Sprite(String resource) {
		try {
			image = Image.createImage(resource);
		} catch (IOException e) {
			throw new RuntimeException(resource);
		}
		width = image.getWidth();
		height = image.getHeight();
	}
}
