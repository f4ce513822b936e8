package unnamed;

/**
 * 16.16 fixed-point arithmetic for positions, velocities, forces and times.
 */
public final class Fixed {
	public static final int toFixed(int value) {
		return value << 16;
	}

	public static final int toInt(int value) {
		return value >> 16;
	}

	/**
	 * Reads a decimal such as "198.1", "0.1" or "10".
	 */
	public static final int parse(String text) {
		int dot = text.indexOf('.');
		if (dot < 0)
			return toFixed(Integer.parseInt(text));
		String fraction = text.substring(dot + 1);
		long scale = 1;
		for (int i = 0; i < fraction.length(); i++)
			scale *= 10;
		return toFixed(Integer.parseInt(text.substring(0, dot)))
				+ (int) ((Long.parseLong(fraction) << 16) / scale);
	}

	public static final int mul(int a, int b) {
		return (int) ((long) a * b >> 16);
	}

	public static final int div(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	/**
	 * a - b: from b toward a.
	 */
	public static final int delta(int a, int b) {
		return a - b;
	}
}
