package unnamed;

import javax.microedition.lcdui.Image;

/** Image rotation for the aim and the scroll arrows. */
public final class ImageUtil
{
	private ImageUtil()
	{
	}

	/**
	 * A new image of src turned clockwise by degrees around its centre, as big as the turned
	 * image's bounding box, transparent where src does not reach. 0 degrees gives an equal copy.
	 */
	public static Image rotate(Image src, int degrees)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int[] in = new int[w * h];
		src.getRGB(in, 0, w, 0, 0, w, h);

		double rad = Math.toRadians(degrees % 360);
		double cos = Math.cos(rad);
		double sin = Math.sin(rad);
		int nw = Math.max(1, (int)(Math.abs(w * cos) + Math.abs(h * sin) + 0.5));
		int nh = Math.max(1, (int)(Math.abs(w * sin) + Math.abs(h * cos) + 0.5));
		int[] out = new int[nw * nh];

		// each target pixel's centre is turned back onto the source
		double halfW = w / 2.0;
		double halfH = h / 2.0;
		double halfNw = nw / 2.0;
		double halfNh = nh / 2.0;
		for (int ty = 0; ty < nh; ty++) {
			double py = ty + 0.5 - halfNh;
			for (int tx = 0; tx < nw; tx++) {
				double px = tx + 0.5 - halfNw;
				double sx = px * cos + py * sin + halfW;
				double sy = -px * sin + py * cos + halfH;
				if (sx >= 0 && sy >= 0 && sx < w && sy < h) {
					out[ty * nw + tx] = in[(int)sy * w + (int)sx];
				}
			}
		}
		return Image.createRGBImage(out, nw, nh, true);
	}

	/** How far to move the rotated image to keep it centred: axis 0 = x, 1 = y. */
	public static int getOffset(int axis, Image original, Image rotated)
	{
		if (original == null || rotated == null) {
			return 0;
		}
		if (axis == 0) {
			return (original.getWidth() - rotated.getWidth()) / 2;
		}
		return (original.getHeight() - rotated.getHeight()) / 2;
	}
}
