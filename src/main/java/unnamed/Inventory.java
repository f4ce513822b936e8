package unnamed;

/**
 * What one player has collected: a count for each of Level.itemNames.
 */
public final class Inventory {
	public int[] counts = new int[Level.itemNames.length];
}
