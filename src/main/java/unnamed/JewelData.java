package unnamed;

/**
 * The seven jewels of the shop, by choice: 0 bomb, 1 and 6 extra time, 2 colour bomb,
 * 3 multiplier, 4 piercer, 5 wildcard.
 */
public interface JewelData {
	int[] JEWEL_IDS = { 0, 1, 2, 3, 4, 5, 6 };
	/** Price in points. */
	int[] JEWEL_PRICES = { 15, 25, 20, 20, 20, 30, 35 };
	/** Player level that unlocks each jewel. */
	int[] JEWEL_LEVELS = { 0, 0, 0, 1, 2, 3, 4 };
}
