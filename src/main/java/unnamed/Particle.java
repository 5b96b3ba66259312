package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A spark of the end-of-round bonus: a small square that flies off, falls and dies.
 */
public final class Particle {
	private static final int[] COLORS = { 0xffe080, 0xffffff, 0xff8040, 0x80e0ff, 0xff60c0 };

	public boolean alive;
	private int x;
	private int y;
	private int vx;
	private int vy;
	private int size;
	private int color;
	private int life;

	/**
	 * Starts at a random point in the box x, y, w, h.
	 */
	public void init(int x, int y, int w, int h) {
		this.x = x + RandomUtil.random(0, w > 0 ? w : 1);
		this.y = y + RandomUtil.random(0, h > 0 ? h : 1);
		vx = RandomUtil.random(-3, 4);
		vy = RandomUtil.random(-5, 0);
		size = RandomUtil.random(2, 5);
		color = COLORS[RandomUtil.random(0, COLORS.length)];
		life = RandomUtil.random(10, 30);
		alive = true;
	}

	public void update() {
		if (alive) {
			x += vx;
			y += vy;
			// gravity
			vy++;
			life--;
			if (life <= 0) {
				alive = false;
			}
		}
	}

	public void draw(Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, size, size);
	}
}
