/*
 * A mutable pair of ints, used as fixed-point points and vectors.
 */
package unnamed;

public final class Vec2 {
	public int x;
	public int y;

	public Vec2() {
	}

	public Vec2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Fixed-point length between two fixed-point points.
	 */
	public static int distance(Vec2 a, Vec2 b) {
		double dx = a.x - b.x;
		double dy = a.y - b.y;
		// Both inputs are fixed point, so the length is too: 3 and 4 pixels apart gives 5 pixels.
		return (int) Math.sqrt(dx * dx + dy * dy);
	}
}
