package unnamed;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

/** Pixel checks on renders. */
final class Pixels {
	static int[] rgb(Image image, int x, int y, int w, int h) {
		int[] data = new int[w * h];
		image.getRGB(data, 0, w, x, y, w, h);
		for (int i = 0; i < data.length; i++) {
			data[i] &= 0xFFFFFF;
		}
		return data;
	}

	static boolean same(Image a, Image b, int x, int y, int w, int h) {
		return Arrays.equals(rgb(a, x, y, w, h), rgb(b, x, y, w, h));
	}

	static boolean same(Image a, Image b) {
		return same(a, b, 0, 0, a.getWidth(), a.getHeight());
	}

	/** The top left corner where every opaque pixel of the image shows on the screen, or null. */
	static int[] find(Image screen, Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] argb = new int[w * h];
		image.getRGB(argb, 0, w, 0, 0, w, h);
		int opaque = 0;
		for (int i = 0; i < argb.length; i++) {
			opaque += argb[i] >>> 24 == 0xFF ? 1 : 0;
		}
		if (opaque == 0) {
			return null;
		}
		int[] shown = rgb(screen, 0, 0, screen.getWidth(), screen.getHeight());
		for (int y = 0; y + h <= screen.getHeight(); y++) {
			for (int x = 0; x + w <= screen.getWidth(); x++) {
				int i = 0;
				while (i < argb.length && (argb[i] >>> 24 != 0xFF || (argb[i] & 0xFFFFFF) == shown[(y + i / w) * screen.getWidth() + x + i % w])) {
					i++;
				}
				if (i == argb.length) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	/** How far up the region's content moved from a to b (1 to max rows), or 0 if it did not. */
	static int shiftUp(Image a, Image b, int x, int y, int w, int h, int max) {
		for (int k = 1; k <= max; k++) {
			if (Arrays.equals(rgb(a, x, y + k, w, h - k), rgb(b, x, y, w, h - k))) {
				return k;
			}
		}
		return 0;
	}
}
