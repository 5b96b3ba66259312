/*
 * Keeps a jewel shop's saved state and its screen: seventeen integer counters and seven purchase
 * flags, written together with scores and progress to the "jewels" record, plus a countdown that
 * gives back one life every ten minutes up to four. The screen has two rows of three slots. The
 * top row holds up to three equipped jewels, kept in counters 14 to 16. The bottom row is a
 * scrollable window over JEWEL_IDS where jewels are bought for points. Buying moves a jewel up and
 * removing it refunds the price. All state is static, so init must run before buildMenu, paint or
 * any counter call, and after release the state is gone until init runs again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class JewelGame extends BaseScreen implements JewelData, ItemListener
{

	public static Vector sprites;
	public static Vector effects;


	/**
	 * One purchase flag per position in JEWEL_IDS: true while that jewel is bought and equipped.
	 * Saved with the counters.
	 */
	private static boolean[] flags;
	/**
	 * Saved integers. In the code below, 1 is the level, 2 the points, 3 the lives, 8 and 9 the
	 * clock at the last timer save, 10 the bonus lives at that save, 11 and 12 the countdown left,
	 * 13 whether a countdown is stored, and 14 to 16 the top slot icons.
	 */
	private static int[] counters;
	/**
	 * Threshold out of 1000 for rollChance.
	 */
	private static int luckChance;
	/**
	 * Sole object used as the listener of the slot items; created by createInstance.
	 */
	private static JewelGame instance;
	/**
	 * While bonusActive, these amounts are held back: spendPoints and spendLife will not spend
	 * them, and the lives checks subtract them.
	 */
	private static int bonusPoints;
	private static int bonusLives;
	/**
	 * Slot items indexed [column][row], with row 0 the equipped row and row 1 the shop row.
	 */
	private static MenuItem[][] slots;
	private static MenuItem[][] slotButtons;
	/**
	 * 10 marks a shop slot locked by player level and is also the image drawn over it; 0 or -1
	 * means usable.
	 */
	private static int[][] slotStates;
	/**
	 * Frames of the slot items; a frame index of -1 means an empty slot.
	 */
	private static SpriteFrame[][] slotFrames;
	/**
	 * Row 0 uses frame 6 (remove) and row 1 uses frame 8 (info); onItemAction chooses the action
	 * by this index.
	 */
	private static SpriteFrame[][] buttonFrames;
	/**
	 * First JEWEL_IDS position shown in the shop row, kept between 0 and JEWEL_IDS.length - 3.
	 */
	private static int scroll;
	private static boolean bonusActive;
	/**
	 * Set only at the end of init; saveSlots, resetSlots and storeTimer do nothing until then.
	 */
	private static boolean initialized;
	private static boolean timerRunning;
	private static String timeText; //testo tempo
	private static int timerMinutes;
	private static int timerSeconds;
	/**
	 * Last clock tick seen by updateTimer, so the countdown drops one second per new tick value.
	 */
	private static long lastTick;


	private static int topMargin()
	{
		return TextUtil.percent(42, Device.getHeight()); 
	}

	/**
	 * Example with a font height of 12: on a device that is not low, mid or high res this gives 12
	 * + 6 + 4 = 22, otherwise 12 + 4 = 16.
	 */
	private static int lineHeight()
	{
		if (!Device.isLowRes() && !Device.isMidRes() && !Device.isHighRes()) {
			int h = BitmapFont.get(2).getHeight();
			return h + (h >> 1) + h / 3;
		}
		
		int h = BitmapFont.get(2).getHeight();
		return h + (h / 3);
	}

	/**
	 * Y of the equipped row: lineHeight plus 20 or 24 percent of the screen height, the smaller
	 * share on low res.
	 */
	private static int firstRowY()
	{
		int extra = 0;
		if (Device.isLowRes()) {
			extra = TextUtil.percent(20, Device.getHeight());
		} else {
			extra = TextUtil.percent(24, Device.getHeight());
		}
		return (lineHeight() + extra); 
	}

	private static final int slotWidth()
	{
		// This is a quarter of what is left of image 28's width after one tile width. Example: 200 and
		// 40 give 40 per column.
		return (((Resources.getImageWidth(28) - Resources.getImageWidth(11)) / 4));
	}

	/**
	 * X of the first slot tile. Example: slot width 40 and tile width 30 give inset 5, half tile
	 * 15, so 5 + 15 + 30 = 50. Only 480 or 640 wide high-res screens get the extra shift.
	 */
	private static final int rowStartX()
	{
		int slotWidth = slotWidth();
		int tileWidth = Resources.getImageWidth(11);
		int halfTile = tileWidth >> 1;
		int inset = (slotWidth - tileWidth) >> 1;
		int startX = inset + halfTile + tileWidth;
		
		switch (Device.getWidth()) 
		{
		case 480:
		case 640:
			if (Device.isHighRes()) {
				startX += TextUtil.percent(5, Device.getWidth());
			}
			break;
		}
		
		return startX;
	}

	/**
	 * When flag is false both amounts become 0 whatever is passed, so the getters read 0 while no
	 * bonus is active.
	 */
	public static void setBonus(boolean flag, int newPoints, int newLives)
	{
		bonusActive = flag;
		bonusPoints = (flag) ? newPoints : 0;
		bonusLives = (flag) ? newLives : 0;
	}

	public static boolean isBonusActive()
	{
		return bonusActive;
	}

	public static int getBonusPoints()
	{
		return bonusPoints;
	}

	public static int getBonusLives()
	{
		return bonusLives;
	}

	/**
	 * Acts only if a bonus count was stored with the timer (counter 10). With four lives it clears
	 * the stored countdown and stops the timer.
	 */
	private static void stopTimerIfFull()
	{
		if (getCounter(10) == 0) {
			return;
		}

		if (getCounter(3) == 4) {
			storeStats(false);
			timerRunning = false;
		}
	}

	/**
	 * Needs counters allocated, because counters.length is read without the null check that
	 * setCounter has. An out-of-range id is ignored, but the save still runs when asked.
	 */
	public static final void addCounter(int counterId, int amount, boolean isSaved)
	{
		if (counterId < counters.length && counterId >= 0) {
			counters[counterId] = getCounter(counterId) + amount;
		}

		if (isSaved) {
			save();
		}
	}

	/**
	 * After release, counters is null and the whole call does nothing, including the save.
	 */
	public static final void setCounter(int counterId, int value, boolean isSaved)
	{
		if (counters != null) {
			if (counterId < counters.length && counterId >= 0) {
				counters[counterId] = value;
			}
			if (isSaved) {
				save();
			}
		}
	}

	/**
	 * No bounds check, so an id outside 0 to 16 throws.
	 */
	public static final int getCounter(int counterId)
	{
		return counters[counterId];
	}

	/**
	 * Clamps counter 1 into the table and stores the clamp. Example: a table of 5 and counter 7
	 * stores 4 and returns thresholds[4].
	 */
	public static int getLevelThreshold()
	{
		int level = getCounter(1);
		if (level < 0) {
			level = 0;
			setCounter(1, 0, true);
		}
		if (level > LevelTable.thresholds.length - 1) {
			level = LevelTable.thresholds.length - 1;
			setCounter(1, level, true);
		}
		return LevelTable.thresholds[level];
	}

	/**
	 * Moves up at most one level per call, and only when experience is strictly above the current
	 * threshold. At the last table entry it returns false and changes nothing.
	 */
	public static boolean nextLevel()
	{
		if (getLevelThreshold() < Progress.getExperience()) {
			int level = getCounter(1);
			level++;
			if (level < 0) {
				level = 0;
			}
			if (level > LevelTable.thresholds.length - 1) {
				return false;
			}
			setCounter(1, level, true);
			return true;
		}
		return false;
	}

	/**
	 * Returns the current game level
	 */
	public static int getLevel()
	{
		return getCounter(1);
	}

	/**
	 * Defaults for a fresh save: level 0, 75 points, 4 lives and empty top slots (-1). Nothing is
	 * written here; the caller saves.
	 */
	private static void resetCounters()
	{
		setCounter(1, 0, false);
		setCounter(2, 75, false);
		setCounter(3, 4, false);
		setCounter(4, 0, false);
		setCounter(5, 1, false);
		setCounter(11, 0, false);
		setCounter(12, 0, false);
		setCounter(8, 0, false);
		setCounter(9, 0, false);
		setCounter(10, 0, false);
		setCounter(14, -1, false);
		setCounter(15, -1, false);
		setCounter(16, -1, false);
	}

	/**
	 * Reads fields in exactly the order save writes them. Returns true only when the whole record
	 * was read.
	 */
	private static boolean loadGame() {
		boolean success = false;
		try
		{
			// A missing record (null) or any read error leaves success false.
			DataInputStream dis = Utils.openRecord("jewels");
			if (dis != null) {
				int levels = BubbleShooter.scores.length;
				for (int i = 0; i < levels; i++) {
					BubbleShooter.scores[i] = dis.readInt();
				}
				for (int i = 0; i < counters.length; i++) {
					setCounter(i, dis.readInt(), false);
				}
				for (int i = 0; i < flags.length; i++) {
					flags[i] = dis.readBoolean();
				}
				for (int i = 0; i < Progress.stats.length; i++) {
					Progress.stats[i] = dis.readInt();
				}

				Progress.setPlayerLevel(dis.readInt());

				success = true;
				dis.close();
				Utils.closeRecord();
			}

		}
		catch (Exception e)
		{

		}

		if (!success)
		{
			// The arrays are recreated before resetCounters writes defaults into them. save then
			// writes a complete record so the next load succeeds.
			BubbleShooter.initRecords();
			initCounters();
			initFlags();
			resetCounters();
			Progress.reset();

			save();
		}

		return success;
	}

	/**
	 * Layout: scores, all counters, all flags, progress stats, player level. Changing an array
	 * length changes the layout, so older records then read misaligned or hit the end and fall
	 * back to defaults. Write errors are printed and dropped.
	 */
	public static void save()
	{
		try
		{
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			int levels = BubbleShooter.scores.length;
			for (int i = 0; i < levels; i++) {
				dos.writeInt(BubbleShooter.scores[i]);
			}
			for (int i = 0; i < counters.length; i++) {
				dos.writeInt(getCounter(i));
			}
			for (int i = 0; i < flags.length; i++) {
				dos.writeBoolean(flags[i]);
			}
			for (int i = 0; i < Progress.stats.length; i++) {
				dos.writeInt(Progress.stats[i]);
			}

			dos.writeInt(Progress.getPlayerLevel());

			Utils.saveRecord("jewels", bas);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

	public static final void resetScroll()
	{
		scroll = 0;
	}

	private static void initFlags()
	{
		flags = new boolean[7];
	}

	private static void initCounters()
	{
		counters = new int[17];
	}

	/**
	 * Arrays are allocated before loadGame because loadGame reads straight into them. initialized
	 * is set last so the guarded methods see complete state.
	 */
	public static void init()
	{
		timerRunning = false;
		initialized = false;
		timeText = "";
		timerSeconds = 0;
		timerMinutes = 0;
		lastTick = 0L;
		luckChance = 2;
		initFlags();
		initCounters();
		setBonus(false, 0, 0);
		slots = new MenuItem[3][2];
		slotButtons = new MenuItem[3][2];
		slotStates = new int[3][2];
		slotFrames = new SpriteFrame[3][2];
		buttonFrames = new SpriteFrame[3][2];
		Progress.reset();
		loadGame();
		resetScroll();

		// Shop-row buttons get the info frame (8) and equipped-row buttons get the remove frame
		// (6).
		for (int i = 0; i < 3; i++) {
			SpriteFrame frame = new SpriteFrame(34);
			
			frame.index = 8; //infoSlot
			frame.rows = 1;
			frame.columns = 14;
			frame.mode = 2;
			buttonFrames[i][1] = frame;
			
		}

		for (int i = 0; i < 3; i++) {
			SpriteFrame frame = new SpriteFrame(34);
			
			frame.index = 6; //removeSlot
			frame.rows = 1;
			frame.columns = 14;
			frame.mode = 2;
			buttonFrames[i][0] = frame;
			
		}

		// Equipped icons come back from counters 14 to 16, where -1 means an empty slot.
		SpriteFrame icon = new SpriteFrame(26);
		icon.index = getCounter(14);
		icon.rows = 20;
		icon.columns = 1;
		icon.mode = 1;
		slotFrames[0][0] = icon;
		icon = new SpriteFrame(26);
		icon.index = getCounter(15);
		icon.rows = 20;
		icon.columns = 1;
		icon.mode = 1;
		slotFrames[1][0] = icon;
		icon = new SpriteFrame(26);
		icon.index = getCounter(16);
		icon.rows = 20;
		icon.columns = 1;
		icon.mode = 1;
		slotFrames[2][0] = icon;
		// Only null entries are filled; after the three assignments above, this creates only the
		// empty shop-row frames that refreshSlots later sets.
		for (int i = 0; i < 3; i++) {
			if (slotFrames[i][0] == null) {
				icon = new SpriteFrame(26);
				icon.index = -1;
				icon.rows = 20;
				icon.columns = 1;
				icon.mode = 1;
				slotFrames[i][0] = icon;
			}
			if (slotFrames[i][1] == null) {
				icon = new SpriteFrame(26);
				icon.index = -1;
				icon.rows = 20;
				icon.columns = 1;
				icon.mode = 1;
				slotFrames[i][1] = icon;
			}
		}
		Progress.init();
		stopTimerIfFull();
		initialized = true;
	}

	/**
	 * Clears every purchase flag and empties the top slots without refunding points, then saves.
	 * If an exception is thrown before resetScroll, the scroll is left as it was.
	 */
	public static void resetSlots()
	{
		try
		{
			if (initialized) {
				for (int i = 0; i < flags.length; i++) {
					flags[i] = false;
				}
				for (int i = 0; i < 3; i++) {
					slotFrames[i][0].index = -1;
				}
				saveSlots();
			}
			resetScroll();
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Only the last setCounter saves, so a single write stores all three slots.
	 */
	private static void saveSlots()
	{
		if (initialized) {
			setCounter(14, slotFrames[0][0].index, false);
			setCounter(15, slotFrames[1][0].index, false);
			setCounter(16, slotFrames[2][0].index, true);
		}
	}

	/**
	 * After this call getCounter and addCounter throw and setCounter does nothing until init runs
	 * again.
	 */
	public static void release()
	{
		resetScroll();
		flags = null;
		counters = null;
		instance = null;
		slots = null;
		slotButtons = null;
		slotStates = null;
		slotFrames = null;
		buttonFrames = null;
		initialized = false;
		Device.clearCache();
	}

	/**
	 * true creates the listener only if none exists; false drops it.
	 */
	public static void createInstance(boolean active)
	{
		if (active) {
			if (instance == null) {
				instance = new JewelGame();
				return;
			}
		} else {
			instance = null;
			Device.clearCache();
		}
	}

	/**
	 * Maps values 0 to 6 to sprite frame ids, with -1 for any other value. categoryOf undoes it
	 * for these frames: 2 gives 0, and categoryOf(0) gives 2 again.
	 */
	private static int mapIconId(int levelIconId)
	{
		switch (levelIconId) {
		case 2:
			return 0;

		case 1:
			return 8;

		case 0:
			return 13;

		case 3:
			return 18;

		case 4:
			return 6;

		case 5:
			return 5;

		case 6:
			return 9;

		}
		
		return -1;
	}

	/**
	 * Linear search of JEWEL_IDS; -1 if the id is not there.
	 */
	private static int indexOfLevel(int iconId)
	{
		for (int i = 0; i < JewelData.JEWEL_IDS.length; i++) {
			if (iconId == JewelData.JEWEL_IDS[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Leftmost empty equipped column, or -1 when all three are full.
	 */
	private static int findEmptySlot()
	{
		int cid = 0;
		for (int i = 0; i < 3; i++) {
			cid = slotFrames[i][0].index;
			if (cid == -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Several frame ids share one category: 0 to 4 give 2, and 14 to 18 give 3.
	 */
	private static int categoryOf(int iconId)
	{
		switch (iconId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return 2;

		case 5:
			return 5;

		case 6:
			return 4;

		case 8:
			return 1;

		case 9:
			return 6;

		case 13:
			return 0;

		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			return 3;

		}
		
		return -1;
	}

	/**
	 * A jewel already owned returns false and costs nothing. The sound plays before the points
	 * check, so it also plays when points are short; spendPoints then shows screen 12 with message
	 * 24.
	 */
	private static boolean tryUnlock(int category)
	{
		if (category == -1) {
			return false;
		}
		int levelIndex = indexOfLevel(category);
		if (!flags[levelIndex]) {
			Sound.play(6, false);

			if (spendPoints(JewelData.JEWEL_PRICES[levelIndex], true, 24)) {
				flags[levelIndex] = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Refunds the full price to counter 2 and saves. Because the flag must be true, clearing the
	 * same jewel twice refunds it only once.
	 */
	private static void releaseUnlock(int category)
	{
		if (category == -1) {
			return;
		}
		int levelIndex = indexOfLevel(category);
		if (flags[levelIndex]) {
			flags[levelIndex] = false;
			setCounter(2, getCounter(2) + JewelData.JEWEL_PRICES[levelIndex], true);
		}
	}

	/**
	 * A position outside the flags array counts as not owned.
	 */
	private static boolean isUnlocked(int level)
	{
		if (level >= 0 && level < flags.length) {
			return flags[level];
		}
		return false;
	}

	private static boolean rollChance()
	{
		// luckChance is set to 2 in init, so the bonus roll succeeds for about 2 in 1000 draws,
		// as RandomUtil.random(0, 1000) gives 0 to 999.
		if (RandomUtil.random(0, 1000) < luckChance) {
			return true;
		}
		return false;
	}

	/**
	 * An owned position always returns true; otherwise rollChance decides.
	 */
	public static boolean hasBonus(int level)
	{
		boolean result = false;
		if (isUnlocked(level)) {
			result = true;
		} else {
			result = rollChance();
		}
		return result;
	}

	/**
	 * The later check wins, so owning position 6 gives 70 whether or not position 1 is owned.
	 * Position 1 alone gives 65.
	 */
	public static int getMaxTime()
	{
		int seconds = 60;
		if (isUnlocked(1)) {
			seconds = 65;
		}
		if (isUnlocked(6)) {
			seconds = 70;
		}
		return seconds;
	}

	public static int getTimerMinutes()
	{
		return timerMinutes;
	}
	
	/**
	 * Counter 13 equal to 1 means a countdown is stored. It is stored again with the current
	 * values; otherwise the stored fields are cleared.
	 */
	public static void storeTimer()
	{
		if (!initialized)
		{
			return;
		}

		boolean isTimeActive = getCounter(13) == 1;

		storeStats(isTimeActive);
	}

	public static String getTimeText()
	{
		return timeText;
	}

	/**
	 * Only the final setCounter saves, so all six fields are written in one save.
	 */
	private static void storeStats(boolean useTime)
	{
		if (useTime) {
			setCounter(11, timerMinutes, false);
			setCounter(12, timerSeconds, false);
			setCounter(8, BaseScreen.getClockMinutes(), false);
			setCounter(9, BaseScreen.getClockSeconds(), false);
			setCounter(10, getBonusLives(), false);
			setCounter(13, 1, true);
		} else {
			setCounter(11, 0, false);
			setCounter(12, 0, false);
			setCounter(8, 0, false);
			setCounter(9, 0, false);
			setCounter(10, 0, false);
			setCounter(13, 0, true);
		}
	}

	/**
	 * The lives count here excludes bonus lives. A stopped timer starts when that count is under
	 * four: it resumes a stored countdown, or else begins 10:00 and stores it. The starting call
	 * returns before ticking, so the first second drops on the next call.
	 */
	public static void updateTimer()
	{
		if (!BaseScreen.isActive()) {
			return;
		}

		int livesAvailable = getCounter(3);
		if (isBonusActive()) {
			livesAvailable -= getBonusLives();
		}
		if (!timerRunning) {
			if (livesAvailable < 4) {
				timerRunning = true;
				if (getCounter(13) != 0) {
					int minutes = BaseScreen.getClockMinutes();
					int seconds = BaseScreen.getClockSeconds();
					int savedMinutes = getCounter(8);
					int savedSeconds = getCounter(9);

					// The seconds waited since the save; the clock reads minutes and seconds
					// within the hour, so a wait past the hour wraps.
					int waited = ((minutes - savedMinutes) * 60 + seconds - savedSeconds + 3600) % 3600;
					// Example: a stored 3:20 (200 s) after a 50 s wait leaves 150, which resumes
					// as 2:30.
					int left = getCounter(11) * 60 + getCounter(12) - waited;

					int remaining = -left;
					// One life is restored for each full 10 minutes that passed beyond the end of
					// the saved countdown. Example: 25 minutes after a saved 10:00 gives one call
					// for the 15 minutes beyond it.
					while (remaining >= 600) {
						remaining -= 600;
						restoreLife(false);
					}
					// The countdown resumes from what is left of it. A negative result means the
					// countdown ran out while the game was closed, so one more life is restored.
					timerMinutes = left / 60;
					timerSeconds = left % 60;
					if (timerSeconds > 59) {
						timerSeconds = 59;
					}
					if (left < 0) {
						restoreLife(true);
					}
					// A resumed countdown never exceeds 10 minutes.
					if (timerMinutes > 10) {
						timerMinutes = 10;
					}
					if (timerSeconds > 59) {
						timerSeconds = 59;
					}
				} else {
					timerMinutes = 10;
					timerSeconds = 0;
					storeStats(true);
				}
			}
			return;
		}
		// Lives refilled by other means stop the timer, but this call still ticks and formats the
		// text.
		if (livesAvailable == 4) {
			timerRunning = false;
		}
		int tick = BaseScreen.getClockTick();
		if (tick != lastTick) {
			lastTick = tick;

			// At 0:00 a life comes back; restoreLife stops the timer, so the next call starts a
			// new countdown.
			if (timerSeconds == 0) {
				timerSeconds = 59;

				if (timerMinutes > 0) {
					timerMinutes -= 1;
				} else {
					restoreLife(true);
				}
			} else {
				timerSeconds -= 1;
			}
		}
		// Pads seconds to two digits: 3 minutes and 7 seconds give "3:07".
		String seconds = timerSeconds < 10 ? "0" + timerSeconds : "" + timerSeconds;

		timeText = timerMinutes + ":" + seconds;
	}

	/**
	 * Adds one life to the count without bonus lives, then adds the bonus back. Example: counter 4
	 * with bonus 2 gives 2, then 3, then 5, which is clamped to 4 and ends the bonus. With
	 * writeValue false nothing is saved here.
	 */
	private static void restoreLife(boolean writeValue)
	{
		timerRunning = false;
		int val = getCounter(3);
		if (isBonusActive()) {
			val -= getBonusLives();
		}
		if (val < 4) {
			val++;
			if (isBonusActive()) {
				val += getBonusLives();
			}
		}
		if (val > 4) {
			val = 4;
			setBonus(false, 0, 0);
		}
		setCounter(3, val, false);

		if (writeValue) {
			storeStats(false);
		}

	}

	/**
	 * Bonus points cannot be spent. Example: 30 points, bonus 10 and amount 24 give -4, so the
	 * call fails and shows screen 12 with the pending action noPointsMsg. With removePoints false
	 * it only checks.
	 */
	public static boolean spendPoints(int amount, boolean removePoints, int noPointsMsg)
	{
		boolean result = false;
		int availablePoints = getCounter(2);
		int boosted = 0;
		if (isBonusActive()) {
			boosted = getBonusPoints();
		}
		if (availablePoints - amount - boosted < 0) {
			MainMenuScreen.setPendingAction(noPointsMsg);
			BaseScreen.setScreen(12);
		} else {
			result = true;
			if (removePoints) {
				setCounter(2, availablePoints - amount, true);
			}
		}
		return result;
	}

	/**
	 * The same rule for lives: with a bonus of 1, a single remaining life cannot be spent, and
	 * screen 11 opens with action 14. The sound plays only on success.
	 */
	public static boolean spendLife(boolean removeLife)
	{
		boolean result = false;
		int lives = getCounter(3);
		int boosted = 0;
		if (isBonusActive()) {
			boosted = getBonusLives();
		}
		if (lives - 1 - boosted < 0) {
			MainMenuScreen.setPendingAction(14);
			BaseScreen.setScreen(11);
		} else {
			Sound.play(4, false);
			result = true;
			if (removeLife) {
				setCounter(3, lives - 1, true);
			}
		}
		return result;
	}

	/**
	 * The last setCounter inside storeStats saves the refilled lives as well.
	 */
	private static void refillLives()
	{
		setBonus(false, 0, 0);
		timerRunning = false;

		setCounter(3, 4, false);
		storeStats(false);
	}

	public static void onCommand(int eventId)
	{
		switch (eventId) {
		// 32 shows message 72 when the lives without bonus are already four; otherwise it opens
		// screen 23.
		case 32:
			{
				int lives = getCounter(3);
				if (isBonusActive()) {
					lives -= getBonusLives();
				}
				if (lives == 4) {
					Popup.show(null, 0, -1, Resources.getText(72));
				} else {
					BaseScreen.setScreen(23);
				}
				return;
			}

		case 16:
			{
				// 5 points per life missing from counter 3, bonus lives included. Example: 1 life
				// costs 15. On failure, spendPoints has already set its own pending action and
				// screen, and these lines set them again.
				int cost = (4 - getCounter(3)) * 5;
				if (!spendPoints(cost, true /*removePoints*/, 14)) {
					MainMenuScreen.setPendingAction(14);
					BaseScreen.setScreen(12);
				} else {
					MainMenuScreen.handleAction(14);
					refillLives();
				}
				return;
			}

		case 24:
			{
				BaseScreen.setScreen(14);
				return;
			}

		// 23 ends the bonus and stops the timer if lives are full.
		case 23:
			{
				setBonus(false, 0, 0);
				stopTimerIfFull();
				MainMenuScreen.handleAction(14);
				return;
			}


		case 3:
			onCommand(16);
			return;
		}

		if (eventId == 20 || eventId == 21) {
			scrollSlots(eventId);
		}
		else if (eventId == 19)
			BaseScreen.goBack();
	}

	/**
	 * Needs init first because the slots use slotFrames and buttonFrames. The arrows (ids 20 and
	 * 21) and the shop row go into list 5, the equipped row into list 4, and the back button (id
	 * 19) into list 1.
	 */
	public static void buildMenu() {
		MenuItem titleItem = MainMenuScreen.createItem(23, 109, TextUtil.percent(81, Device.getHeight()));

		MainMenuScreen.initList(4);
		MainMenuScreen.initList(5);

		SpriteFrame frame = new SpriteFrame(34);
		frame.mode = 1;
		frame.rows = 1;
		frame.columns = 14;
		frame.index = 11;

		// Subtraction binds tighter than >>, so this centers the arrow on the tile height at the
		// shop row's Y.
		int yOffset = topMargin() + (Resources.getImageHeight(11) - MainMenuScreen.getItemHeight() >> 1) + lineHeight();
		int sideMargin = TextUtil.percent(8, Device.getWidth());
		MenuItem willItem = new MenuItem(sideMargin, yOffset, frame, 20);
		MainMenuScreen.addItem(willItem, 5);
		willItem.floating = true;
		willItem.touchOffset = -TextUtil.percent(20, MainMenuScreen.getItemWidth());

		int slotWidth = slotWidth();
		int startX = rowStartX();
		int rowY1 = firstRowY();
		buildSlotRow(rowY1, slotWidth, startX, 0, 4);
		int rowY2 = topMargin() + lineHeight();
		buildSlotRow(rowY2, slotWidth, startX, 1, 5);

		SpriteFrame frame2 = new SpriteFrame(34);

		frame2.mode = 1;
		frame2.rows = 1;
		frame2.columns = 14;
		frame2.index = 13;

		int xOffset = Device.getWidth() - sideMargin - MainMenuScreen.getItemWidth();
		yOffset = topMargin() + (Resources.getImageHeight(11) - MainMenuScreen.getItemHeight() >> 1) + lineHeight();
		MenuItem willItem2 = new MenuItem(xOffset, yOffset, frame2, 21);
		MainMenuScreen.addItem(willItem2, 5);
		willItem2.floating = true;

		willItem2.touchOffset = -TextUtil.percent(20, MainMenuScreen.getItemWidth());

		frame2 = new SpriteFrame(32);
		frame2.mode = 2;
		frame2.rows = 1;
		frame2.columns = 4;
		frame2.index = 0;

		int backY = TextUtil.percent(70, Device.getHeight());
		BitmapFont fnt = BitmapFont.get(0);

		MenuItem backButton = new MenuItem(-2, backY, frame2, 19, fnt, 11);
		MainMenuScreen.addItem(backButton, 1);

		// Links the up and down moves for each column. The shop slots' up links are not set here;
		// updateNavigation sets them.
		for (int i = 0; i < 3; i++) {
			slots[i][0].up = titleItem;

			// topRow -> bottomRow
			slots[i][1].down = backButton;
			slots[i][0].down = slots[i][1];

			slotButtons[i][1].up = slotButtons[i][0];
			slotButtons[i][0].up = titleItem;
			slotButtons[i][0].down = slotButtons[i][1];

			slotButtons[i][1].down = backButton;
		}

		titleItem.down = slots[0][0];

		// Fills the shop row and the arrow states for the current scroll.
		refreshSlots();
		updateSidebar();

		ItemList.initFocus(MainMenuScreen.getList(4));
		ItemList.initFocus(MainMenuScreen.getList(5));
	}

	private static void updateSidebar()
	{
		ItemList.setSelection(MainMenuScreen.getList(1), 24);
	}

	/**
	 * createInstance comes first so every item gets a non-null listener. Each button is linked to
	 * its slot so that tag 666 can read that slot.
	 */
	private static void buildSlotRow(int rowY, int slotWidth, int startX, int rowIndex, int listId)
	{
		createInstance(true);
		for (int i = 0; i < 3; i++) {
			int xPos = slotWidth * i + startX;

			slots[i][rowIndex] = new MenuItem(xPos, rowY, slotFrames[i][rowIndex]);
			slots[i][rowIndex].listener = instance;
			slots[i][rowIndex].setData(rowIndex, i, 555 /*slot*/);
			MainMenuScreen.addItem(slots[i][rowIndex], listId);

			boolean visible = true;

			// Puts the button's center on the right edge of the tile.
			xPos = xPos + (Resources.getImageWidth(11) - (MainMenuScreen.getItemWidth() >> 1));

			// Remove buttons are hidden on low-res screens.
			if (buttonFrames[i][rowIndex].index == 6) {
				visible = !Device.isLowRes();
			}

			slotButtons[i][rowIndex] = new MenuItem(xPos, rowY - (MainMenuScreen.getItemHeight() >> 1), buttonFrames[i][rowIndex]);
			slotButtons[i][rowIndex].touchOffset = -TextUtil.percent(20, MainMenuScreen.getItemWidth());
			MainMenuScreen.addItem(slotButtons[i][rowIndex], listId);
			slotButtons[i][rowIndex].visible = visible;
			slotButtons[i][rowIndex].listener = instance;
			slotButtons[i][rowIndex].setData(rowIndex, i, 666 /*rowAction*/);
			slotButtons[i][rowIndex].linked = slots[i][rowIndex];
		}
	}

	/**
	 * Each column gets a tile. Only the shop row has text: a price panel when the slot is usable,
	 * and otherwise text 93 with the required level, centered and wrapped on screens that are not
	 * high res.
	 */
	private static void drawSlotRow(Graphics g, int rowY, int slotWidth, int startX, int rowIndex)
	{
		BitmapFont font = BitmapFont.get(2);
		for (int i = 0; i < 3; i++) {
			int xPos = slotWidth * i + startX;
			Device.drawImage(g, 11, xPos, rowY, 0);

			int levelIndex = i + scroll;
			int iconId = mapIconId(levelIndex);
			if (rowIndex == 1) {
				if (slotStates[i][rowIndex] == 0 || slotStates[i][rowIndex] == -1) {
					drawPanel(g, iconId, xPos, rowY + MainMenuScreen.getItemHeight() + TextUtil.percent(7, MainMenuScreen.getItemHeight()));
				}
				else
				{
					String unlocksText = Resources.getText(93) + " " + JewelData.JEWEL_LEVELS[levelIndex];
					if (!Device.isHighRes()) {
						Vector unlocksLines = new Vector();
						TextUtil.wrap(unlocksLines, font, unlocksText, TextUtil.percent(191, Resources.getImageWidth(11)));
						int offsetY = 0;
						for (int j = 0; j < unlocksLines.size(); j++) {
							unlocksText = (String)unlocksLines.elementAt(j);
							int unlockOffsetX = (Resources.getImageWidth(11) - font.stringWidth(unlocksText)) >> 1;
							font.drawString(g, unlocksText, xPos + unlockOffsetX, rowY + offsetY + MainMenuScreen.getItemHeight() + TextUtil.percent(23, MainMenuScreen.getItemHeight()));
							offsetY += font.getHeight();
						}
					} else {
						int unlockOffsetX = (Resources.getImageWidth(11) - font.stringWidth(unlocksText)) >> 1;
						font.drawString(g, unlocksText, xPos + unlockOffsetX, rowY + MainMenuScreen.getItemHeight() + TextUtil.percent(23, MainMenuScreen.getItemHeight()));
					}
				}
			}
		}
	}

	/**
	 * The multiplier text depends on the icon id, and the row is centered on the width of an image
	 * 26 sprite. The elements are released right after drawing.
	 */
	private static void drawPanel(Graphics g, int iconId, int xPos, int locY) {
		ElementRow label = new ElementRow();

		RowElement items[] = new RowElement[2];
		items[0] = new SpriteElement(34, 1, 14, 1);

		switch (iconId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			items[1] = new TextElement("x20");
			break;

		case 5:
			items[1] = new TextElement("x30");
			break;

		case 6:
			items[1] = new TextElement("x20");
			break;

		case 8:
			items[1] = new TextElement("x25");
			break;

		case 9:
			items[1] = new TextElement("x35");
			break;

		case 13:
			items[1] = new TextElement("x15");
			break;

		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			items[1] = new TextElement("x20");
			break;
		}

		ElementRow.addAll(label,items);
		label.draw(g, xPos + (Device.getSpriteWidth(26, 1) - label.width >> 1), locY);
		ElementRow.release(items);
	}

	/**
	 * Draws the state image only over locked slots; state 10 draws image 10.
	 */
	private static void drawRowIcons(Graphics g, int rowY, int slotWidth, int startX, int rowIndex)
	{
		for (int i = 0; i < 3; i++) {
			if (slotStates[i][rowIndex] == 0 || slotStates[i][rowIndex] == -1) {
				continue;
			}
			int xPos = slotWidth * i + startX;
			Device.drawImage(g, slotStates[i][rowIndex], xPos, rowY, 0);
		}
	}

	/**
	 * dataIndex 1 draws the text and tiles; dataIndex 2 draws the lock overlays.
	 */
	public static void paint(Graphics g, int dataIndex)
	{
		int slotWidth = slotWidth();
		int startX = rowStartX();
		switch (dataIndex) {
		case 1:
			{
				BitmapFont font = BitmapFont.get(2);
				int titleY = TextUtil.percent(!Device.isLowRes() ? 24 : 20, Device.getHeight());
				String title = Resources.getText(42);
				Vector titleLines = new Vector();
				TextUtil.wrap(titleLines, font, title, TextUtil.percent(98, Device.getWidth()));
				TextUtil.drawLines(g, titleLines, font, titleY);
				drawSlotRow(g, firstRowY(), slotWidth, startX, 0);

				int questionY = topMargin();
				String question = Resources.getText(44);
				// Subtraction binds tighter than >>, so the question is centered across the
				// screen.
				font.drawString(g, question, Device.getWidth() - font.stringWidth(question) >> 1, questionY);
				drawSlotRow(g, topMargin() + lineHeight(), slotWidth, startX, 1);
				return;
			}

		case 2:
			drawRowIcons(g, TextUtil.percent(!Device.isLowRes() ? 24 : 20, Device.getHeight()), slotWidth, startX, 0);
			drawRowIcons(g, topMargin() + lineHeight(), slotWidth, startX, 1);
			break;
		}
	}

	/**
	 * Called by every slot and slot button; tag tells them apart: 555 for a slot item and 666
	 * for its action button, as set by setData in buildSlotRow. column runs 0 to 2 and row is
	 * 0 for the top row, 1 for the bottom. Nothing happens unless fired is true.
	 */
	public final void onItemAction(MenuItem sender, int column, int row, int tag, boolean fired)
	{
		if (fired) {
			int val = 0;
			switch (tag) {
			case 555:
				{
					// The slot's current frame index is the jewel shown; -1 means empty.
					val = sender.getValue(0);
					if (val == -1) {
						return;
					}
					if (slotStates[column][row] == 0 || slotStates[column][row] == -1) {
						switch (row) {
						case 0:
							// Clicking an equipped jewel removes it and refunds its price.
							clearSlot(val, column);
							//rimuove un jewels
							return;

						case 1:
							int category = categoryOf(val);
							if (category == -1) {
								break;
							}
							// Buying needs a known category and a free top slot; otherwise nothing
							// happens.
							int freeSlot = findEmptySlot();
							
							if (freeSlot == -1) {
								break;
							}
							
							if (tryUnlock(category)) {
								slotFrames[freeSlot][0].index = val;
								slots[freeSlot][0].setFrame(slotFrames[freeSlot][0]);
								saveSlots();
								// The shop slot is emptied so the jewel shown there can't be
								// bought twice.
								slotFrames[column][1].index = -1;
								slots[column][1].setFrame(slotFrames[column][1]);
								updateSidebar();
							}
							break;
						}
					} else {
						// Locked slots show the jewel's info instead.
						showItemHint(val, sender);
						return;
					}
				}
				break;

			case 666:
				{
					// The action button's own value picks the action: 6 is the remove frame and 8
					// the info frame, as set up in init. slot is the slot the button is
					// tied to.
					MenuItem slot = sender.linked;
					if (slot != null) {
						switch (sender.getValue(0)) {
						case 6: //rimuove da slot alto
							{
								val = slots[column][0].getValue(0);
								clearSlot(val, column);
							}
							break;

						case 8: //info
							{
								// Uses the linked slot's jewel, or the top jewel of the same
								// column when that slot is empty.
								val = slot.getValue(0);
								if (val == -1) {
									val = slots[column][0].getValue(0);
								}
								showItemHint(val, sender);
							}
							break;
						}
						break;
					}
				}

			}
		}
	}

	/**
	 * Empties the top slot, puts the jewel back in the shop row when that column is visible,
	 * refunds the price and saves the slots.
	 */
	private static void clearSlot(int val, int column)
	{
		if (val == -1) {
			return;
		}
		slotFrames[column][0].index = -1;
		slots[column][0].setFrame(slotFrames[column][0]);
		// The column shown for the freed jewel is its position in JEWEL_IDS minus scroll. Example:
		// position 4 with scroll 2 gives column 2. A value below 0 or of 3 and up means the jewel
		// is scrolled out of view, so no bottom slot changes.
		int shownColumn = indexOfLevel(categoryOf(val)) - scroll;
		if (shownColumn != -1 && shownColumn < 3 /*visible max 3*/)
		{
			if (shownColumn >= 0) {
				slotFrames[shownColumn][1].index = val;
				slots[shownColumn][1].setFrame(slotFrames[shownColumn][1]);
			}
		}

		// releaseUnlock already saves the refund; saveSlots then stores the emptied slot.
		int category = categoryOf(val);
		if (category != -1) {
			releaseUnlock(category);
		}

		saveSlots();

		updateSidebar();
	}

	/**
	 * Runs only on screen 14. The first focused shop slot moves up to the leftmost filled top
	 * slot, and the other shop slots move up to their own column. Focused top slots move down the
	 * same way.
	 */
	public static void updateNavigation()
	{
		if (BaseScreen.getScreen() != 14) {
			return;
		}

		int i;
		boolean found = false;

		for (i = 0; i < 3; i++) {// colonne
			boolean isRowFocusable = slots[i][1].focused;

			if (isRowFocusable) {
				for (int j = 0; j < 3; j++) {
					MenuItem candidate = slots[j][0];
					if (candidate.getValue(0) != -1) {
						slots[i][1].up = candidate;
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			} else {
				slots[i][1].up = slots[i][0];
			}
		}

		for (i = 0, found = false; i < 3; i++) {
			boolean isRowFocusable = slots[i][0].focused;

			if (isRowFocusable) {
				for (int j = 0; j < 3; j++) {
					MenuItem candidate = slots[j][1];
					if (candidate.getValue(0) != -1) {
						slots[i][0].down = candidate;
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			} else {
				slots[i][0].down = slots[i][1];
			}
		}

		// The back item (id 19) moves up to the middle shop slot, else the first selectable one.
		// If none is selectable, the loop leaves the last slot.
		MenuItem target = slots[1][1];
		if (!target.selectable) {
			for (int j = 0; j < 3; j++) {
				target = slots[j][1];
				if (target.selectable) {
					break;
				}
			}
		}
		MenuItem sideMenu = ItemList.findById(MainMenuScreen.getList(1), 19);
		if (sideMenu != null) {
			sideMenu.up = target;
		}
	}

	/**
	 * Moves one step and keeps scroll inside the range. With 7 ids, for instance, it runs from 0
	 * to 4.
	 */
	private static final void scrollSlots(int direction)
	{
		boolean isLeftPressed = direction == 20; //sx
		boolean isRightPressed = direction == 21; //dx
		if (isLeftPressed) {
			if (scroll > 0) {
				scroll--;
			}
		}
		if (isRightPressed) {
			if (scroll < JewelData.JEWEL_IDS.length - 3) {
				scroll++;
			}
		}
		refreshSlots();
	}

	/**
	 * Owned jewels leave an empty shop slot. Slots above the player level are disabled and get
	 * state 10. flags is indexed by JEWEL_IDS position, so it needs an entry for each position.
	 */
	private static final void refreshSlots()
	{
		int playerLevel = Progress.getPlayerLevel();
		int index;
		for (int i = 0; i < 3; i++) {
			index = scroll + i;
			int iconId = flags[index] ? -1 : mapIconId(JewelData.JEWEL_IDS[index]);
			slotFrames[i][1].index = iconId;

			SpriteFrame f = new SpriteFrame(26);
			f.mode = 1;
			f.rows = 20;
			f.columns = 1;
			f.index = iconId;
			slots[i][1].setFrame(f);

			if (playerLevel < JewelData.JEWEL_LEVELS[index]) {
				slotStates[i][1] = 10;
				slots[i][1].setEnabled(false);
			} else {
				slotStates[i][1] = -1;
				slots[i][1].setEnabled(true);
			}
		}
		MenuItem optionB = ItemList.findById(MainMenuScreen.getList(5), 20);
		if (optionB != null) {
			SpriteFrame arrow = new SpriteFrame(34);
			arrow.mode = 1;
			arrow.rows = 1;
			arrow.columns = 14;
			// The left arrow is disabled at scroll 0 (frame 10 instead of 11), and the right arrow
			// at the last position (frame 12 instead of 13).
			if (scroll == 0) {
				arrow.index = 10; //sx disabilitato
				optionB.setEnabled(false);
			} else {
				arrow.index = 11; //sx
				optionB.setEnabled(true);
			}
			optionB.setFrame(arrow);
		}
		optionB = ItemList.findById(MainMenuScreen.getList(5), 21);
		if (optionB != null) {
			SpriteFrame arrow = new SpriteFrame(34);
			arrow.mode = 1;
			arrow.rows = 1;
			arrow.columns = 14;
			if (scroll == JewelData.JEWEL_IDS.length - 3) {
				arrow.index = 12; //rettangolo disabilitato
				optionB.setEnabled(false);
			} else {
				arrow.index = 13; //destra
				optionB.setEnabled(true);
			}
			optionB.setFrame(arrow);
		}
	}

	/**
	 * Does nothing while a popup is open or for an icon with no text pair. Ids 0 to 4 share one
	 * text pair, and so do ids 14 to 18.
	 */
	private static void showItemHint(int iconId, MenuItem sender)
	{
		if (Popup.isOpen()) {
			return;
		}
		int infoId = -1;
		int titleId = -1;

		switch (iconId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			infoId = 55;
			titleId = 54;
			break;

		case 5:
			infoId = 57;
			titleId = 56;
			break;

		case 6:
			infoId = 68;
			titleId = 67;
			break;

		case 8:
			infoId = 60;
			titleId = 59;
			break;

		case 9:
			infoId = 62;
			titleId = 61;
			break;

		case 13:
			infoId = 23;
			titleId = 22;
			break;

		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			infoId = 64;
			titleId = 63;
			break;
		}

		if (iconId == -1 || infoId == -1 || titleId == -1) {
			return;
		}

		SpriteFrame f = new SpriteFrame(26);
		f.columns = 1;
		f.rows = 20;
		f.index = iconId;
		Popup.showInfo(f, 2, iconId, Resources.getText(infoId), Resources.getText(titleId), sender);
	}


}
