package unnamed;

/** The MIDP level of the host, against the level a feature needs. */
public final class Capabilities
{
	/** The link button needs platformRequest, so MIDP 2. */
	public static int requiredLevel = 2;

	private Capabilities()
	{
	}

	/**
	 * 2 on a MIDP-2 host, else 1. A host that does not set microedition.profiles (MicroEmulator
	 * does not) counts as MIDP-2 when it has MIDP-2's GameCanvas.
	 */
	public static int getLevel()
	{
		String profiles = System.getProperty("microedition.profiles");
		if (profiles != null) {
			return profiles.indexOf("MIDP-2") >= 0 ? 2 : 1;
		}
		try {
			Class.forName("javax.microedition.lcdui.game.GameCanvas");
			return 2;
		} catch (Throwable e) {
			return 1;
		}
	}
}
