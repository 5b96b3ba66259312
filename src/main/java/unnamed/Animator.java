package unnamed;

/**
 * A bounce: each update moves value by period / 8 as a triangle wave between +period and
 * -period, crossing 0 on every half swing.
 */
public class Animator
{
	public int value;

	private int period;
	private int direction = -1;

	public Animator(int start)
	{
		value = start;
		period = Math.abs(start);
	}

	public void setPeriod(int period)
	{
		this.period = Math.abs(period);
		if (value > this.period) {
			value = this.period;
		} else if (value < -this.period) {
			value = -this.period;
		}
	}

	public void update()
	{
		int step = Math.max(1, period >> 3);
		value += direction * step;
		if (value >= period) {
			value = period;
			direction = -1;
		} else if (value <= -period) {
			value = -period;
			direction = 1;
		}
	}
}
