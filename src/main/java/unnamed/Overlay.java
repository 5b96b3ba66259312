package unnamed;

import javax.microedition.lcdui.Graphics;

/** The new-record effect: a frame around image 40 that blinks once a second. */
public final class Overlay
{
	private Overlay()
	{
	}

	public static void paint(Graphics g)
	{
		if ((BaseScreen.getClockTick() & 1) != 0) {
			return;
		}
		// the same place as drawFooter draws image 40
		int x = Resources.getCenteredX(40);
		int y = TextUtil.percent(25, Device.getHeight());
		int w = Resources.getImageWidth(40);
		int h = Resources.getImageHeight(40);
		g.setColor(0xFFD700);
		g.drawRect(x - 2, y - 2, w + 3, h + 3);
		g.drawRect(x - 3, y - 3, w + 5, h + 5);
	}
}
