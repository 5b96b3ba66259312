package unnamed;

import javax.microedition.media.Manager;

/**
 * Queued sound cues, played one per frame as MMAPI tones (note 60 + cue, 100 ms).
 * A host without sound just stays silent.
 */
public final class Sound
{
	/** The most cues the queue holds; more are dropped. */
	public static int capacity = 4;

	private static final int VOLUME = 80;

	private static final int[] cues = new int[capacity];
	private static final boolean[] loops = new boolean[capacity];
	private static int count;
	/** Set when the host failed to play a tone: no more tries. */
	private static boolean mute;

	private Sound()
	{
	}

	/** Queues a cue; a looping cue is queued again after it played. */
	public static void play(int cue, boolean loop)
	{
		if (count >= capacity) {
			return;
		}
		cues[count] = cue;
		loops[count] = loop;
		count++;
	}

	public static int size()
	{
		return count;
	}

	/** Plays the oldest queued cue. */
	public static void update()
	{
		if (count == 0) {
			return;
		}
		int cue = cues[0];
		boolean loop = loops[0];
		count--;
		System.arraycopy(cues, 1, cues, 0, count);
		System.arraycopy(loops, 1, loops, 0, count);
		if (loop) {
			play(cue, true);
		}
		if (mute) {
			return;
		}
		int note = Math.min(127, Math.max(0, 60 + cue));
		try {
			Manager.playTone(note, 100, VOLUME);
		} catch (Throwable e) {
			// no sound on this host (or no MMAPI at all)
			mute = true;
		}
	}
}
