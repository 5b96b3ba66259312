package unnamed;

/**
 * The last pointer event, as Device reports it: type 1 press, 2 drag, 3 release (0 none yet), and its y.
 */
public final class Touch
{
	private static int state;
	private static int y;

	private Touch()
	{
	}

	public static void set(int type, int py)
	{
		state = type;
		y = py;
	}

	public static boolean isPressed()
	{
		return state == 1;
	}

	public static int getY()
	{
		return y;
	}

	public static int getState()
	{
		return state;
	}
}
