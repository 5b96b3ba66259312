package unnamed;

/**
 * A bounce: each update moves value by amplitude / 8 as a triangle wave between +amplitude and
 * -amplitude, crossing 0 on every half swing.
 */
public class Animator
{
	public int value;

	private int amplitude;
	private int direction = -1;

	public Animator(int start)
	{
		value = start;
		amplitude = Math.abs(start);
	}

	public void setAmplitude(int amplitude)
	{
		this.amplitude = Math.abs(amplitude);
		if (value > this.amplitude) {
			value = this.amplitude;
		} else if (value < -this.amplitude) {
			value = -this.amplitude;
		}
	}

	public void update()
	{
		int step = Math.max(1, amplitude >> 3);
		value += direction * step;
		if (value >= amplitude) {
			value = amplitude;
			direction = -1;
		} else if (value <= -amplitude) {
			value = -amplitude;
			direction = 1;
		}
	}
}
