/*
 * Runs one round of a hex-grid bubble shooter as a static state machine: startGame loads a level
 * into grid, updateFrame advances the current state each tick, and paint draws the board, launcher
 * and end-of-round bonus. States 1 to 9 cover the drop-in animation, aiming, the flying shot,
 * match and special resolution, clearing, removal of unsupported tiles and refilling. States 10 to
 * 13 run the end of the round: a short countdown, the bonus count-up, and then the continue, level
 * and record logic. Tiles live in grid, while gridState holds a byte snapshot of their kinds in
 * which -2 marks a cell scheduled for clearing. All state is static, and startGame returns early
 * while active is set, so active must be cleared through stopGame or releaseGame before a new
 * round can start.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BubbleShooter {
	/**
	 * Kind loaded in the launcher; swapped with nextTile halfway through the swap animation.
	 */
	private static byte currentTile;
	private static byte nextTile;
    /**
     * Kind of the shot in flight. startTransition copies it from currentTile, or computeShotPath
     * sets it directly; drawTileAt draws it along the path and finishShot writes it into the
     * target cell. 0 means nothing is flying.
     */
    private static byte shotTile;
    private static Button menuButton;
    private static Button swapButton;
    private static boolean active;
    private static BitmapFont smallFont,
    		largeFont;

    private static int gameState;
    private static int difficulty = 2;
    private static int level;
    private static int score,
	      bonusPercent,
	      combo,
	      bonusPoints,
	      lastScore;
    private static Cannon cannon;
    private static boolean warned = false;
    /**
     * Set by checkBottomRows when the lower rows fill up; the default branch of updateState then ends
     * the round as if the countdown had run out.
     */
    private static boolean forceDrop = false;	    
    private static int[] particlesInit;
    private static boolean effectsActive = false;
    private static Particle[] particles;
    private static int effectY;
	private static int dropColumn;
	/**
	 * Per-column vertical offset used only in state 1 for the drop-in animation; tickDrop sets it
	 * to null when the last column lands.
	 */
	private static int[] columnOffsets;
	private static int pointerX;
	private static int pointerY;
	private static int lastPointerX;
	private static int lastPointerY;
	private static int aimAngle;
	private static Image aimImage;
	/**
	 * Index into pathX/pathY of the shot's current position; it advances by pathStep each frame
	 * until pathEnd.
	 */
	private static int pathIndex = 0;
	private static int pathStep = 0;
	private static int stallCount;
	private static int pathLength;
	private static int pathEnd;
	/**
	 * Concatenated points of all shot path segments, pathLength entries long; null when no shot is
	 * prepared.
	 */
	private static int[] pathX;
	private static int[] pathY;
	/**
	 * hitTarget is the cell where the shot will land, and startTarget is the occupied cell first
	 * met along the path.
	 */
	private static TargetCell hitTarget;
	private static TargetCell startTarget;
	/**
	 * computeShotPath uses this only as a flag that its backward search found a landing cell, and
	 * clears it again before returning.
	 */
	private static boolean landingFound = false;
	private static int rowCount;
	private static int columns;
	private static int matchCount;
	private static int emptyRows;
	/**
	 * Count of consecutive scoring shots while the assistant is inactive. It multiplies the
	 * unsupported-tile bonus in clearUnsupported, is reset on a miss and wraps to 0 at 10 in tickTurn.
	 */
	private static int turnCounter;
	private static Vector messages;
	/**
	 * Clock value of the last countdown step; countdown drops by at most one per frame in which
	 * BaseScreen.getClockTick() has advanced.
	 */
	private static int lastTick;
	private static int countdown;
	private static boolean[] rowFlags;
	/**
	 * Per row, whether the row is shifted; findTargetCell and randomRowKinds use it to put the
	 * row's tiles on odd columns instead of even ones.
	 */
	private static boolean[] rowShifted;
	private static Tile[][] grid;
	/**
	 * Byte snapshot of grid kinds taken by copyGridState. A value of -2 marks a cell scheduled for
	 * clearing, and floodFill, countMarked and the painters read this array instead of the live
	 * tiles.
	 */
	private static byte[][] gridState;
	private static byte[][] gridLayout;
	private static int boardLeft;
	private static int boardTop;
	/**
	 * Layout caches filled lazily by computeFloorY and getRowSpacing; any value below 1 means not
	 * yet computed.
	 */
	private static int boardBottom = -1;
	private static int dangerLineY = -1;
	private static int floorY = -1;
	private static int rowSpacing = -1;
	private static boolean instantTransition = false;

	private static int transitionFrame = 0;
	private static int transitionStep = 0;
	private static int transitionWait = 0;
	private static boolean transitioning;
	private static boolean transitionDone;
	private static boolean showAim;
	/**
	 * One entry per swap-animation frame: the 1-based sprite cell and whether the bubbles are
	 * shown. Both arrays must have the same length, 14 frames here.
	 */
	private static final int[] transitionFrames = { 1, 2, 3, 4, 4, 5, 6, 7, 8, 8, 7, 6, 5, 1 };
	private static final int[] transitionVisible = { 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1};
	private static TargetCell leftCandidate;
	private static TargetCell rightCandidate;
	private static int spreadX = -1;
	/**
	 * Tiles crossed by a kind 19 shot, in path order. firstPendingIndex and lastPendingIndex are
	 * the path indices where the shot enters and leaves them, and -1 means unset.
	 */
	private static Vector pendingCells;
	private static int firstPendingIndex;
	private static int lastPendingIndex;
    private static Effect[] effects = new Effect[3];

    /**
     * Message posted after each scoring shot, chosen by turnCounter clamped to 0..9.
     */
    private static final int[] messageIds = { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    private static int aimX;
    /**
     * End-of-round bonus still to be added to score. displayedBonus keeps the initial amount for
     * the text, and bonusStep is added per painted frame while bonusPending is true.
     */
    private static int pendingBonus;
    private static int displayedBonus;
    private static int bonusStep;
    private static boolean bonusPending;
    /**
     * Five high-score entries; index 0 is compared as the top score by handleContinue.
     */
    public static int[] scores;
    public static int[] recordIds;
    private static int maxHeight;

	private static int getState() {
        return gameState;
    }

	/**
	 * Every state change also posts that state's message, if it has one, through triggerMessage.
	 */
	private static void setState(int gameStateNew) {
       	gameState = gameStateNew;
       	triggerMessage(gameStateNew);
    }

	/**
	 * @return true if the game has ended
	 */
    private static boolean isEnded() {
        return getState() >= 10;
    }

	public static final void setDifficulty(int difficultyNew) {
        difficulty = difficultyNew;
    }

    public static final int getDifficulty() {
        return difficulty;
    }

	public static int getPlayHeight() {
		return 288;
	}

    /**
     * Restarts the round in place: clearing active lets startGame run again without releasing
     * resources first.
     */
    public static void stopGame() {
    	active = false;
		startGame();
	}

    /**
     * Clears and removes allocated memory
     */
    public static void releaseGame() {
    	// Does nothing unless a round is running, so a second call returns without effect.
    	if (active) {
    		active = false;
    		menuButton = null;
    		MainMenuScreen.initList(7);
            Resources.releaseSection(BubbleShooter.getPlayHeight());
    		clearEffects();
    		pendingCells = null;
    		gridLayout = null;
    		grid = null;
    		columnOffsets = null;
    		hitTarget = null;
    		messages = null;
    		rightCandidate = null;
    		leftCandidate = null;
    		cannon = null;
    		warned = false;

    		Assistant.reset();
    		for (int i = 0; i < effects.length; i++) {
    			effects[i] = null;
    		}
    		SessionManager.closeSession();
    		Device.clearCache();
    	}
    }

	/**
	 * Also stamps lastTick, so the first decrement waits until the clock moves on.
	 */
	private static void setCountdown(int ticks) {
		countdown = ticks;
		lastTick = BaseScreen.getClockTick();
	}

	/**
	 * Counts down ticks using system clock
	 * @return the current count
	 */
	private static int tickCountdown() {
		// Several elapsed clock units between two calls still count as one step. For lastTick 5
		// and now 8, the count drops by one and lastTick becomes 8.
		if (lastTick < BaseScreen.getClockTick()) {
			lastTick = BaseScreen.getClockTick();
			if (countdown > 0) {
				countdown--;
			}
		}
		return countdown;
	}

    /**
     * Drives the timed transitions: end of play in the default branch, the bonus setup in 10,
     * waiting for the cannon in 12, and the follow-up action in 13.
     */
    private static void updateState() {
    	switch (getState()) {
    		// When the two-tick pause after the round expires, the bonus is computed and state 11
    		// starts.
    		case 10:
    			if (tickCountdown() <= 0) {
    				JewelGame.resetSlots();
    				switch (getDifficulty()) {
	    				case 2:
	    		    		// Each full 10000 points adds one to combo and to the stored progress;
	    		    		// for score 25000 and lastScore 5, the new progress is 2 + 5 = 7.
	    		    		int bonusPointsNew = getScore() / 10000;
	    		    		addCombo(bonusPointsNew);
	    		    		bonusPointsNew += getLastScore();
	    		    		JewelGame.setCounter(6, bonusPointsNew, true);
	    		    		setLastScore(bonusPointsNew);
	
	    		    		MainMenuScreen.setViewSize(bonusPointsNew);
	    					break;
	    			}
    				// The bonus percentage comes from the reward table row for the updated
    				// progress. pendingBonus is counted into score later by paintScore.
    				setBonus(BubbleShooter.getRowReward(BubbleShooter.getLastScore()));
    				pendingBonus = TextUtil.percent(getBonus(), getScore());
    				displayedBonus = pendingBonus;
    				cannon.setPosition(Device.getHeight() >> 1, Device.getHeight() >> 1);
    				
    				setState(11);
     				return;
    			}
    			break;
    		// On the first expiry the cannon fires once and bonus counting starts. When the cannon
    		// reports ready, the state moves to 13 after another two ticks.
    		case 12:
    			if (tickCountdown() <= 0) {
    				if (!cannon.fired) {
    					cannon.setFired(true);
    					clearEffects();
    					bonusPending = true;
    				}
    				
    				if (cannon.isReady()) {
    					setCountdown(2);
	    				setState(13);
			    		return;
    				}
    			}
    			break;
    		case 13:
    			if( tickCountdown() <= 0) {
    				handleBonusTap();
    			}
    			break;
			// While playing, the round ends when the countdown reaches zero or when checkBottomRows
			// has set forceDrop.
			default:
				if (!isEnded()) {
		    		if (tickCountdown() <= 0 || forceDrop) {
			    		cannon.setPosition(Device.getHeight() >> 1, Device.getHeight() >> 1);
			    		Assistant.reset();
			    		setState(10);
			    		setCountdown(2);
					}
		    		// warned makes this low-time check act only once per round.
		    		if (tickCountdown() <= 10 && !warned) {
		    			if (Sound.size() < Sound.capacity) {
		    				Sound.play(27, false);
		    			}
		    			
		    			warned = true;
		    		}
		    		
		    		Assistant.update();
		    		return;
				}
				break;
    	}
    }

	/**
	 * Saves kinds in grid as gridState
	 */
	private static void copyGridState() {
		// The array is allocated with the current dimensions and reused while a board keeps them.
		// Each call overwrites every cell, so earlier -2 marks are lost.
		if (gridState == null || gridState.length != columns || gridState[0].length != rowCount) {
			gridState = new byte[columns][rowCount];
		}

		for (int i = 0; i < columns; i++) {
			for (int k = 0; k < rowCount; k++) {
				gridState[i][k] = grid[i][k].kind;
			}
		}
	}

   /**
    * Attaches tile if a chain of tiles in one direction reaches an anchored tile
    * @param tile
    */
    private static void checkFloating(Tile tile) {
    	Tile next;
    	boolean found = false;
    	// test up left
    	next = tile;
    	// Each direction is walked in a straight line. The walk stops at the first empty cell, and
    	// reaching an anchored tile first attaches this tile and ends the search.
    	while (next.hasUpLeft()) {
    		next = next.upLeft;

        	if (next.isEmpty()) {
    			break;
    		}
    		if (next.anchored) {
    			tile.attach();
    			found = true;

    			break;
    		}
    	}
    	if (found) return;

    	// test up right
    	next = tile;
    	while (next.hasUpRight()) {
    		next = next.upRight;

        	if (next.isEmpty()) {
    			break;
    		}
    		if (next.anchored) {
    			tile.attach();
    			found = true;

    			break;
    		}
    	}
    	if (found) return;

    	// test right2
    	next = tile;
    	while (next.hasRight2()) {
    		next = next.right2;
        	if (next.isEmpty()) {
    			break;
    		}
    		if (next.anchored) {
    			tile.attach();
    			found = true;

    			break;
    		}
    	}
    	if (found) return;

    	// test left2
    	next = tile;
    	while (next.hasLeft2()) {
    		next = next.left2;
        	if (next.isEmpty()) {
    			break;
    		}
    		if (next.anchored) {
    			tile.attach();
    			found = true;

    			break;
    		}
    	}
    	if (found) return;

    	// test down left
    	next = tile;
    	while (next.hasDownLeft()) {
    		next = next.downLeft;
    		if (next.isEmpty()) {
    			break;
    		}
    		if (next.anchored) {
    			tile.attach();
    			found = true;

    			break;
    		}
    	}
    	if (found) return;

    	// test down right
    	next = tile;
    	while (next.hasDownRight()) {
    		next = next.downRight;
    		if (next.isEmpty()) {
    			break;
    		}
    		if (next.anchored) {
    			tile.attach();
    			found = true;

    			break;
    		}
    	}
    }

    /**
     * Anchoring spreads only along straight lines from each tile, so rows below the top are swept
     * forwards and then backwards, twice, letting support pass through bends. The top row is
     * skipped because linkNeighbors anchors it directly.
     */
    private static void resolveFloating() {
    	for (int k = 0; k < 2; k++) {
    		for (int i = 1; i < rowCount; i++) {
	    		for (int j = 0; j < columns; j++) {
	    			if (!grid[j][i].isEmpty()) {
	    				checkFloating(grid[j][i]);
	    			}
	    		}
	    	}
	    	for (int i = rowCount - 1; i > 0; i--) {
	    		for (int j = columns - 1; j > -1; j--) {
	    			if (!grid[j][i].isEmpty()) {
	    				checkFloating(grid[j][i]);
	    			}
	    		}
	    	}
    	}
    }

    /**
     * Set neighbors and checks for floating
     */
    private static void linkNeighbors() {
    	// Every tile is reset before any link is set, so the rebuild starts from scratch after
    	// tiles were moved or cleared.
    	for (int i = 0; i < rowCount; i++) {
    		for (int j = 0; j < columns; j++) {
    			grid[j][i].reset();
    		}
    	}
    	// Columns are half-tile steps, so same-row neighbours are two columns apart (left2,
    	// right2) and diagonal neighbours are one column and one row away. Links past the grid
    	// edge are left unset.
    	for (int i = 0; i < rowCount; i++) {
    		for (int j = 0; j < columns; j++) {
    			// set anchor for top row
    			if (i == 0 && !grid[j][i].isEmpty()) {
    				grid[j][i].attach();
    			}
    			if (j - 1 >= 0 && i + 1 <= rowCount - 1) {
    				grid[j][i].downLeft = grid[j - 1][i + 1];
        		}
    			if (j + 1 <= columns - 1 && i + 1 <= rowCount - 1) {
    				grid[j][i].downRight = grid[j + 1][i + 1];
        		}
    			if (j - 1 >= 0 && i - 1 >= 0) {
    				grid[j][i].upLeft = grid[j - 1][i - 1];
        		}
    			if (j + 1 <= columns - 1 && i - 1 >= 0) {
    				grid[j][i].upRight = grid[j + 1][i - 1];
        		}
    			if (j + 2 <= columns - 1) {
    				grid[j][i].right2 = grid[j + 2][i];	
    			}
    			if (j - 2 >= 0) {
    				grid[j][i].left2 = grid[j - 2][i];
        		}
    		}
    	}
    	// Anchoring must run after every link is in place, because checkFloating follows the
    	// links.
    	resolveFloating();
    }

    /**
     * Computes the lower bound of the board
     * @param reset true to recompute all cached values
     * @return the lower bound of the board
     */
    private static int computeFloorY(boolean reset) {
    	if (reset) {
			boardBottom = -1;
            dangerLineY = -1;
            floorY = -1;
		}
        // floorY starts from the display height minus image 2's height, is adjusted by
        // TextUtil.percent and ImageUtil.getOffset, and then moves up by three row spacings.
        if (floorY < 1) {
        	Image img = Resources.getImage(2);
        	int imgHeight = Resources.getImageHeight(2);
        	floorY = Device.getHeight() - imgHeight + TextUtil.percent(15, imgHeight);
        	floorY += ImageUtil.getOffset(1, img, aimImage);
        	floorY -= BubbleShooter.getRowSpacing() * 3;
        }
        if (dangerLineY < 1) {
        	boardBottom = floorY;
        }

        // The result is dangerLineY when it lies between 1 and floorY, and floorY otherwise.
        boardBottom = dangerLineY <= floorY && dangerLineY >= 1 ? dangerLineY : floorY;
        return boardBottom;
    }

    /**
     * @return rowSpacing.
     */
    private static int getRowSpacing() {
       	// Computed once from image 2's height and cached; a non-positive cached value triggers a
       	// recompute.
       	if (BubbleShooter.rowSpacing <= 0) {
    		BubbleShooter.rowSpacing = TextUtil.percent(4, Resources.getImageHeight(2));
    	}
    	return BubbleShooter.rowSpacing;
    } 

    /**
     * Initializes board
     */
    public static void startGame() {
    	// A running round is left untouched, so callers clear active first.
    	if (BubbleShooter.active ) return;
    	smallFont = BitmapFont.get(0);
        largeFont = BitmapFont.get(1);
        // For difficulties 1 and 2, a pending boost is consumed before the board is built;
        // difficulty 2 also spends its amount.
        switch (getDifficulty()) {
		case 1:
			// apply pending boost if active
			if (JewelGame.isBonusActive()) {
				JewelGame.setBonus(false,0,0);
				JewelGame.spendLife(true);
				JewelGame.updateTimer();
			}
			break;
        case 2:
    		if (JewelGame.isBonusActive()) {
				int spendAmount = JewelGame.getBonusPoints();
				JewelGame.setBonus(false,0,0);
				JewelGame.spendPoints(spendAmount, true, 14);
				JewelGame.spendLife(true);
				JewelGame.updateTimer();
			}
			break;		
		}        

    	BubbleShooter.forceDrop = false;
    	BubbleShooter.hitTarget = null;
		score = 0;
		combo = 0;
		bonusPoints = 0;
		lastPendingIndex = -1;
		firstPendingIndex = -1;
		aimAngle = -1;
	
		JewelGame.createInstance(false);

		MainMenuScreen.initList(-2);
		
		// Reset full menu
		MainMenuScreen.resetInstance();
		
		createButtons();

		turnCounter = 0;

		Device.clearKeys();
		
		SessionManager.openSession();
		
		spreadX = -1;

		// The pointer starts at the screen centre; updateAim below reads it, so it must be set
		// first.
		pointerX = Device.getWidth() >> 1;

		pointerY = Device.getHeight() >> 1;

		pathStep = TextUtil.percent(15, Device.getHeight());
		
		// The level number is drawn from RandomUtil.random(14, 42). If the level cannot be loaded,
		// the previous columns, rowCount, layout and row flags stay in use.
		int levelNumber = RandomUtil.random(14, 42);
		// Load level
		Vector levelData = Levels.loadLevel(Levels.nameOf(levelNumber));
		if (levelData != null) {
			columns = ((Integer)levelData.elementAt(0)).intValue();
			// The board gets one row more than the level data states.
			rowCount = ((Integer)levelData.elementAt(1)).intValue() + 1;
			gridLayout = Levels.parseGrid(((String)levelData.elementAt(2)), columns, rowCount);
			rowFlags = (boolean[])levelData.elementAt(3);
		}

		int tileWidth = Tile.getWidth();
		int tileHeight = Tile.getHeight();
		
		BubbleShooter.boardTop = 0;
		// Centres the board. The shift binds after the subtraction, so for width 240, 16 columns
		// and tile width 24 the left edge is (240 - 16 * 12) >> 1 = 24.
		BubbleShooter.boardLeft = Device.getWidth() - (columns * (tileWidth >> 1)) >> 1;
		// determine aim image
		updateAim();
		int width = tileWidth;
		int height = tileHeight;
		// find row index max of level design
		int rowIndexMax = (computeFloorY(true) - BubbleShooter.boardTop) / height + 1;
		int rowOffset = 0;
		// Extra layout rows are cut from the top. With 13 rows and room for 11, layout rows 2 to
		// 12 are used.
		if (rowCount - rowIndexMax > 0) {
			rowOffset = rowCount - rowIndexMax;
			rowCount = rowIndexMax;
		}
		
		grid = new Tile[columns][rowCount];
		columnOffsets = new int[columns];
		rowShifted = new boolean[rowCount];
		int currentRow = 0;
		int y = 0;
		for (int k = rowOffset; k < rowCount + rowOffset; k++) {
			rowShifted[currentRow] = rowFlags[k];
			// Tiles sit every half tile width across and one tile height down; y keeps the last
			// row's top for the danger line below.
			y = BubbleShooter.boardTop + (currentRow * height);

			for (int i = 0; i < columns; i++) {
				grid[i][currentRow] = new Tile();
				grid[i][currentRow].font = BitmapFont.get(2);
				grid[i][currentRow].kind = gridLayout[i][k];

				grid[i][currentRow].setPosition(BubbleShooter.boardLeft + (i * (width >> 1)), y);
				
				grid[i][currentRow].col = i;
				grid[i][currentRow].row = currentRow;
			}
			++currentRow;
		}
		
		// replace placeholder tiles in the top row with random ones
		for (int i = 0; i < columns; i++) {
			if (grid[i][0].kind == 1) {
				grid[i][0].kind = randomTile(100);
			}
		}
		
		// dangerLineY is the middle of the last row, for example 180 + 20 - 10 = 190 for a last
		// row at y 180 and height 20. computeFloorY then caps the board bottom at it.
		BubbleShooter.dangerLineY = y + height - (height >> 1);
		computeFloorY(false);

	    emptyRows = 0;
	    matchCount = 0;
	    stallCount = 0;

		linkNeighbors();

		// init animation
		for (int i = 0; i < columnOffsets.length; i++) {
			// Every column starts almost a full screen above its place, and tickDrop lowers the
			// columns one at a time.
			columnOffsets[i] = -(Device.getHeight() - (height >> 1));
		}

		dropColumn = 0;
		
		resetPath(true);
		// init assistant
		Assistant.init();
		
		aimX = Device.getWidth() >> 1;
		initMessages();
		currentTile = randomTile(100);
		nextTile = randomTile(100);
		showAim = true;

		cannon = new Cannon();
		cannon.setPosition(Device.getHeight() >> 1, Device.getHeight() >> 1);
		cannon.setSpeed(1, 2);
		// The countdown is set again when the drop-in ends, so the time limit is effectively
		// counted from state 2.
		setCountdown(JewelGame.getMaxTime());
		
		// State 1 plays the drop-in; active is set only after the board is complete.
		setState(1);
		active = true;
	}

	/**
	 * Dispatches action ids: 12 saves bonus points, 33 swaps the bubbles, 22 continues, 30 runs
	 * the level pick, and 7 closes the menu and exits.
	 */
	public static void onKey(int action) {
		switch (action) {
		case 12:
			submitBonusPoints();
    		return;
    	
      	case 33:
    		startTransition(true);
    		return;
    		
      	case 22:
      		handleContinue();
      		return;
      	case 30:
      		handleLevelPick();
      		break;
        case 7:
            setMenuVisible(false);
            MainMenuScreen.handleAction(14);
        	return;
        default:
        	break;
		}
	}

	/**
	 * Uses column offsets to translate column via timer
	 */
	private static void tickDrop() {
		// The step per frame is sixteen and a half tile heights. With height 20 it is 330, so a
		// column starting at -310 lands in one step; a column is snapped to 0 instead of
		// overshooting.
		int incY = (Tile.getHeight() << 4) + (Tile.getHeight() >> 1);
		if (columnOffsets != null) {
			if (columnOffsets[dropColumn] + incY < 0) {
				columnOffsets[dropColumn] += incY;
			} else {
				columnOffsets[dropColumn] = 0;
				dropColumn++;
				// After the last column lands, the offsets are dropped and play starts in state 2
				// with a fresh countdown.
				if (dropColumn >= columnOffsets.length) {
					columnOffsets = null;
					setCountdown(JewelGame.getMaxTime());
					setState(2);
					// the menu and swap buttons show once play starts
					menuButton.visible = swapButton.visible = true;
				}
			}
		}
	}

	/**
	 * The on-screen menu layer is drawn only while playing.
	 */
	private static void paintHint(Graphics g) {
		if (!isEnded()) {
			ItemList.draw(g, MainMenuScreen.getList(8), -1, -1, -1, -1, -1, 0, 0);
		}
	}

	/**
	 * Pointer events go to the menu layer only while a round is running and not ended.
	 */
	public static void onPointer(int type, int x, int y) {
		if (!isEnded()) {
			if (active) {
				ItemList.handlePointer(MainMenuScreen.getList(8), type, x, y);
			}
		}
	}

    /**
     * Sets the menu state if menuOpen is true menu will be visible
     * @param menuOpen
     */
    public static void setMenuVisible(boolean menuOpen) {
        if (menuButton != null) menuButton.setSelected(menuOpen);
    }

	/**
	 * Both buttons start hidden in the freshly reset list 8 that paintHint and onPointer use.
	 */
	private static void createButtons() {
		MainMenuScreen.initList(8);
		int offsetX = TextUtil.percent(3, Device.getWidth());
		int offsetY = TextUtil.percent(83, Device.getHeight());
		// add menu button
		menuButton = new Button(offsetX, offsetX, 7, 8, -1, 7);
		MainMenuScreen.addItem(menuButton, 8);
		menuButton.visible = false;

		// add swap button
		swapButton = new Button(offsetX, offsetY, 5, 6, -1, 33);
		MainMenuScreen.addItem(swapButton, 8);
		swapButton.visible = false;
		ItemList.setSelection(MainMenuScreen.getList(8), 1);
	}

	/**
	 * Draws centred banner text: text 1 during the drop-in at the cannon's y, text 3 in state 10,
	 * and text 2 in state 2 only while the cannon is visible. Other states draw nothing.
	 */
	private static void paintStatus(Graphics g) {
		int y;
		String message = "";
		switch (getState()) {
			case 1:
				message = Resources.getText(1);
    			y = cannon.getY();
				break;
			case 2:
			case 10:
				if (getState() == 10) {
					message = Resources.getText(3);
	    			y = cannon.getY();
				} else {
					message =  Resources.getText(2);
	    			// In state 2 the cannon is advanced from painting, so its motion depends on
	    			// paint calls.
	    			cannon.update();
	    			if (cannon.isVisible()) {
	    				y = Device.getHeight() >> 1;	    				
	    			} else {
	    				return;
	    			}

				}
				break;
			default:
				return;
				
		}
		largeFont.drawString(g, message, largeFont.centerX(message), y);
	}

	/**
	 * Draw order matters: menu background, board, assistant, HUD, then the end-of-round score,
	 * status text and finally the menu layer on top.
	 */
	public static void paint(Graphics g) {
		if (active) {
			g.setClip(0, 0, Device.getWidth(), Device.getHeight());
			MainMenuScreen.paintSafely(g);
			paintBoard(g);
			Assistant.paint(g);
			paintHud(g);
			switch (getState()) {
				case 10:
				case 11:
				case 12:
				case 13:					
					paintScore(g);
					break;
				default:
					break;
			}

			paintStatus(g);

			paintHint(g);
		}
	}

	/**
	 * Callers use only zero versus non-zero, as the parity rule for the row.
	 */
	private static int getRowOffset(int row) {
		if (rowShifted[row]) {
			return Tile.getWidth() >> 1;
		}
		return 0;
	}

	private static void paintBoard(Graphics g) {
		Tile tile;
		paintGridLines(g);
		paintFloor(g);
		switch (getState()) {
			default:
				break;
			// In the drop-in, each column is drawn shifted by its own offset.
			case 1:
				for (int i = 0; i < columns; i++) {
					for (int k = 0; k < rowCount; k++) {
						tile = grid[i][k];
						
						tile.drawAt(g, 
								tile.x, 
								tile.y + columnOffsets[i]);
					
					}
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10: 
			case 11:
			case 12:
			case 13:
				for (int k = 0; k < rowCount; k++) {
					for (int i = 0; i < columns; i++) {
						grid[i][k].draw(g);
					}
				}
				break;
			
			// Cells that still hold a kind in the snapshot are drawn normally, cells marked -2
			// fade out, and empty cells are skipped.
			case 6:
				// fade marked tiles
				for (int k = 0; k < rowCount; k++) {
					for (int i = 0; i < columns; i++) {
						tile = grid[i][k];

						if (gridState[i][k] > 0) {
							tile.draw(g);
						}
						if (gridState[i][k] == -2) {
							tile.drawFading(g);
						    tile.advanceAnim();
						} 
				
					}
				}	
				break;
			// Works like state 6, but each marked tile keeps its normal image until its delay, set
			// by highlightPending, runs out, and then fades once.
			case 7:
				// fade marked tiles one after another
				for (int k = 0; k < rowCount; k++) {
					for (int i = 0; i < columns; i++) {
						tile = grid[i][k];

						if (gridState[i][k] > 0) {
							tile.draw(g);
						}
						if (gridState[i][k] == -2) {
						    if (tile.delay <= 0) {
						    	if (!tile.isAnimationDone()) {
						    		tile.drawFading(g);
						    	}
						    } else {
						    	tile.draw(g);
						    }
						    tile.advanceAnim();
						} 
				
					}
				}	
				break;
				
		}
		
		// Overlays are drawn after the grid: effects, the flying shot, the aim image, the launcher
		// and the next bubble.
		paintEffects(g);
		drawTileAt(g);
		paintAim(g);
		paintCurrentBubble(g);
		paintNextBubble(g);
	}

	/**
	 * Draws side walls rowSpacing pixels wide just outside the board edges, from the top down to
	 * the board bottom; nothing is drawn when the board touches the screen edge.
	 */
	private static void paintGridLines(Graphics g) {
		if (BubbleShooter.boardLeft > 0) {
			g.setColor(0x00d8773a);
			
			for (int i = 0; i < BubbleShooter.getRowSpacing(); i++) {
				g.drawLine(BubbleShooter.boardLeft - BubbleShooter.getRowSpacing() + i, 0, BubbleShooter.boardLeft - BubbleShooter.getRowSpacing() + i, computeFloorY(false));

				g.drawLine(Device.getWidth() - BubbleShooter.boardLeft + i, 0, Device.getWidth() - BubbleShooter.boardLeft + i, computeFloorY(false));
			}
		}
	}

	/**
	 * Draws a horizontal floor band at the board bottom, rowSpacing lines thick and at least one
	 * line.
	 */
	private static void paintFloor(Graphics g) {
		g.setColor(0x00d8773a);
		int x1 = TextUtil.percent(5, Device.getWidth());	    		
		int y1 = computeFloorY(false);
		int thickness = BubbleShooter.getRowSpacing();
		if (thickness < 1) {
			thickness = 1;
		}
		for (int i = 0; i < thickness; i++) {
			g.drawLine(x1, y1, Device.getWidth() - x1, y1);
			y1++;
		}
	}
    	
	/**
	 * Draws the rotated aim image at the launcher, shifted by ImageUtil.getOffset between the
	 * unrotated and rotated images.
	 */
	private static void paintAim(Graphics g) {		
		Image aim = Resources.getImage(2);
		int aimHeight = Resources.getImageHeight(2);
		int aimWidth = Resources.getImageWidth(2);

		int xOffset = 0;
		int yOffset = 0;		
		
		if (aimImage != null) {	
			xOffset = (Device.getWidth() - aimWidth) >> 1;
			yOffset = Device.getHeight() - aimHeight + TextUtil.percent(15, aimHeight);			
			xOffset += ImageUtil.getOffset(0, aim, aimImage);
			yOffset += ImageUtil.getOffset(1, aim, aimImage);			
			Device.drawImageAt(g, aimImage, xOffset, yOffset, 0);
		}
	}
		
	/**
	 * Draws the swap-animation cell for transitionFrame and places the next bubble at a per-frame
	 * offset inside it; the bubble is hidden while showAim is false.
	 */
	private static void paintNextBubble(Graphics g) {
		int width = Device.getSpriteWidth(16, 8);
		int height = Device.getSpriteHeight(16, 1);

		int x = (Device.getWidth() - Resources.getImageWidth(4)) >> 1;

		x = x - width;
		x += TextUtil.percent(10, width);
		int y = Device.getHeight() - height;
		Device.drawSprite(g, 16, 8, 1, transitionFrame, x, y);
		int val = 0;
		// transitionFrame is 0-based, so the case labels are transitionFrame + 1, from 1 to 8,
		// matching the transitionFrames entries.
		switch (transitionFrame + 1) {
		case 1:
			x += TextUtil.percent(66, width);
			val = 36;
			y += TextUtil.percent(val, height);
			break;
		case 2:
			x += TextUtil.percent(65, width);
			val = 35;
			y += TextUtil.percent(val, height);
			break;
		case 3:
			x += TextUtil.percent(72, width);
			val = 35;
			y += TextUtil.percent(val, height);

			break;
		case 4:
			x += TextUtil.percent(75, width);
			val = 30;
			y += TextUtil.percent(val, height);

			break;
		case 5:
		case 6:
			x += TextUtil.percent(59, width);
			val = 36;
			y += TextUtil.percent(val, height);

			break;
		case 7:
			x += TextUtil.percent(31, width);
			val = 48;
			y += TextUtil.percent(val, height);

			break;
		case 8:
			x += TextUtil.percent(25, width);
			val = 48;
			y += TextUtil.percent(val, height);

			break;
		default:
			break;
		}
		// draw next bubble
		if (showAim) {
			// adjust position for oversized sprites
			if (Tile.isVisibleKind(nextTile)) {
				// Sprites larger than a tile are centred on the tile position.
				x -= (Tile.getSpriteWidth() - Tile.getWidth() >> 1);
				y -= (Tile.getSpriteHeight() - Tile.getHeight() >> 1);				
			}
			
			Tile.drawKind(g, nextTile, x, y);
		} 
	}

	/**
	 * Captures currentTile as the shot kind before the swap changes it; a call while a swap is
	 * running is ignored.
	 */
	private static void startTransition(boolean instant) {
		if (!transitioning) {
			shotTile = currentTile;
			transitionWait = 0;
			transitionStep = 0;
			transitioning = true;
			instantTransition = instant;
			transitionDone = false;
		}
	}

	/**
	 * Advances the tile swap animation and swaps current and next tile halfway
	 */
	private static void updateTransition() {
		if (transitioning) {
			if (transitionWait >= 0) {
				// transitionWait is always reset to 0, so every call advances one step and a full
				// swap takes 14 frames.
				transitionFrame = transitionFrames[transitionStep] - 1;
				showAim = transitionVisible[transitionStep] == 1;
				transitionStep++;
				switch (transitionFrame) {
					// Frame 4 occurs at steps 5 and 12; transitionDone stops the second occurrence
					// from swapping back.
					case 4:
						if (!transitionDone) {
							byte next;
							// A manual swap exchanges the two bubbles. After a shot, the next
							// bubble moves up and a new one is drawn, which may be a special.
							if (instantTransition) {
								byte previous = currentTile;
								currentTile = nextTile;
								next = previous;
							} else {
								currentTile = nextTile;
								next = randomTileOrBonus();
							}
							nextTile = next;
							transitionDone = true;
						}
						break;
					default:
						break;
				}
				transitionWait = 0;
				if (transitionStep >= transitionFrames.length) {
					transitionStep = 0;
					transitionDone = false;
					transitioning = false;
					return;
				}
			} else {
				transitionWait++;
			}
		}
	}

	/**
	 * Rotates the aim image towards the pointer
	 */
	private static void updateAim() {
		int x = Device.getWidth() >> 1;
		int y = Device.getHeight() - Resources.getImageHeight(4);
		// Computes the angle from the launcher (screen centre, top of image 4) to the pointer. The
		// rotated image is rebuilt only when the angle changes within the accepted range.
		int angle = Geometry.angle(x - pointerX, pointerY - y);
		if ((angle != aimAngle || aimImage == null) && (angle <= 84 && angle <= 274 || angle >= 274 && angle <= 360)) {
			aimAngle = angle;
			aimImage = ImageUtil.rotate(Resources.getImage(2), angle);
		}
	}
	
    /**
     * Shows the score centred in sprite 0 at the bottom right and the countdown centred in sprite
     * 1 at the top right; the countdown reads 0 once the round has ended.
     */
    private static void paintHud(Graphics g) {
    	String message = null;
		int width = Resources.getImageWidth(0);
		int height = Resources.getImageHeight(0);
		int x = Device.getWidth() - width - TextUtil.percent(5, width);
		int y = Device.getHeight() - height ;

		Device.drawImage(g, 0, x, y, 0);
		message = "" + getScore();
		BitmapFont.drawNumber(g, message,
			x + ((Resources.getImageWidth(0) - BitmapFont.getStringWidth(message)) >> 1),
			y + ((Resources.getImageHeight(0) - BitmapFont.getNumberHeight()) >> 1));

		// draw countdown indicator
		y = TextUtil.percent(3, Device.getWidth());
		x = Device.getWidth() - Resources.getImageWidth(1) - y;
		Device.drawImage(g, 1, x, y, 0);
		int value = countdown;
		if (isEnded()) value = 0;
		message = "" + value;
		BitmapFont.drawNumber(g, message,
			x + ((Resources.getImageWidth(1) - BitmapFont.getStringWidth(message)) >> 1),
			y + ((Resources.getImageHeight(1) - BitmapFont.getNumberHeight()) >> 1));
    }

	/**
	 * Draws the launcher sprite at the bottom centre with the current bubble on it; the listed
	 * kinds are lowered slightly further.
	 */
	private static void paintCurrentBubble(Graphics g) {		
		int spriteHeight = Resources.getImageHeight(4);
		int spriteWidth = Resources.getImageWidth(4);
		int x = (Device.getWidth() - spriteWidth) >> 1;
		int y = Device.getHeight() - spriteHeight;
		Device.drawImage(g, 4, x, y, 0);		
		// draw bubble at launch position
		int width = Tile.getWidth();
		int height = Tile.getHeight();
		x += (spriteWidth - width) >> 1;
		y += TextUtil.percent(12, spriteHeight);

		y -= TextUtil.percent(7, height);
		// adjust position for oversized sprites
		if (Tile.isVisibleKind(currentTile)) {
			x -= (Tile.getSpriteWidth() - width >> 1);
			y -= (Tile.getSpriteHeight() - height >> 1);
			
			switch (currentTile) {
				case 7:
				case 11:
				case 9:
				case 8:
				case 10:
				case 18:
				case 19:
					y += TextUtil.percent(2, Tile.getSpriteHeight());
					break;
				default:
					break;
			}
		} 
		Tile.drawKind(g, currentTile, x, y);
	}

    /**
	 * Process a time unit
	 */
	public static void updateFrame() {
		if (active) {
			// Per-frame order: timed state changes, swap animation, particles, assistant, the
			// current state's own step, then input.
			updateState();
			updateTransition();
			if (isEffectActive()) {
				updateEffects();
			}
			
			if (!isEnded()) {
				Assistant.tick();
			}
			// Each state's step chooses the next state: 1 drop-in, 3 fill check, 4 shot flight, 5
			// shot resolution, 6 wait for fades, 7 kind 19 clearing, 8 removal of unsupported
			// tiles, 9 refill, 11 bonus effects.
			switch (getState()) {
	    		case 1:
	    			tickDrop();
	    			break;
	    		case 3:
	    			checkBottomRows();
	    			break;
				case 4:
					advanceShot(false);
					break;
				case 5:
		    		resolveShotDrop();
					break;	
				case 6:
		    		isAllResolved();
					break;
				case 7:
					updateClearing();
					break;
				case 8:
					clearUnsupported();
					break;
				case 9:
					refillRows();
					break;
				case 11:
		    		updateBubbleEffects();
		    		break;
				default:
					break;
			}	
			handleKeys();
		}
	}
	
	/**
	 * The aim image is rebuilt only when the pointer actually moved.
	 */
	private static void setPointer(int x, int y) {
		pointerX = x;
		pointerY = y;
		if (pointerX != lastPointerX || pointerY != lastPointerY) {
			lastPointerX = pointerX;
			lastPointerY = pointerY;
			updateAim();		
		}
	}
	
	/**
	 * Computes the shot path and fires when a target was found
	 */
	private static void onTap() {
		int pathMode;
		pathMode = computeShotPath();
		// Results 1 and 4 launch a shot and start the non-manual swap, which copies currentTile
		// into shotTile. Result 2 sets shotTile itself, and result 3 refuses the shot.
		switch (pathMode) {
			case 1:
			case 4:
				startTransition(false);
				break;
			default:
				break;		
		}
	}
	
	/**
	 * Only releases (type 3) above the board bottom fire, but any pointer event moves the aim while playing.
	 */
	public static void onPointerPress(int x, int y, int type) {
		if (!isEnded()) {
			setPointer(x, y);
			if (pointerY < computeFloorY(false)) {
				switch (type) {
				case 3:
					onTap();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Checks the cells left and right of the given point
	 * @return true if one of them holds a tile
	 */
	private static boolean isPathBlocked(int x, int y) {
		// Probes two points spreadX to either side of the path point. Returns true when a probe
		// lands inside the board on a cell whose kind Tile.isPassable rejects.
		if (leftCandidate == null) {
			leftCandidate = new TargetCell();
		}
		if (rightCandidate == null) {
			rightCandidate = new TargetCell();
		}
		if (spreadX <= 0) {
			// spreadX is derived once from the tile width and cached.
			spreadX = TextUtil.percent(28, Tile.getWidth());
		}
		
		leftCandidate = findTargetCell(leftCandidate, x - spreadX, y);
		rightCandidate = findTargetCell(rightCandidate, x + spreadX, y);
	
		if (leftCandidate.kind != -1 && !Tile.isPassable(leftCandidate.kind)) {				
			return true;
		}
		if (rightCandidate.kind != -1 && !Tile.isPassable(rightCandidate.kind)) {
			return true;
		}
		return false;
	}

	/**
	 * Maps a screen point to a grid cell, filling the given object in place and returning it.
	 * Outside the board, or on a rejected cell, kind, row and col are -1 and tile is null; a null
	 * argument is returned unchanged.
	 */
	private static TargetCell findTargetCell(TargetCell cell, int x, int y) {
		if (cell != null) {

			cell.tile = null;
			cell.kind = -1;
			int width = Tile.getWidth();
			int height = Tile.getHeight();
			int row = 0;
			int col = 0;
			cell.row = cell.col = -1;
			
			int relTargetX = x - BubbleShooter.boardLeft;
			int relTargetY = y - BubbleShooter.boardTop;						

			if (relTargetX >= 0 && relTargetX <= columns * (width >> 1) && 
			    relTargetY >= 0 && relTargetY <= rowCount * height) {					

			    // Rows are one tile high and columns half a tile wide; a result past the last row
			    // or column is clamped.
			    row = relTargetY / height;
			    if (row >= rowCount) {
			    	row = rowCount - 1;
			    }
			    col = relTargetX / (width >> 1);
			    
			    if (col >= columns) {
			    	col = columns - 1;
			    }
				// Unshifted rows use even columns and shifted rows use odd ones, so a point on the
				// wrong parity moves one column left. With half width 12, x 40 gives column 3,
				// which becomes 2 in an unshifted row.
				boolean oddCol = getRowOffset(row) == 0 && col % 2 != 0;
				boolean evenCol = getRowOffset(row) != 0 && col % 2 == 0;
			    if(oddCol || evenCol) {
			    	col--;
			    }

			    byte kind = 0;
			    if(col >= 0) {
			    	kind = grid[col][row].kind;
			    	cell.tile =  grid[col][row];
			    } else {
			    	row = col = -1;
			    	kind = -1;
			    }
			    // In shifted rows the outermost columns are not valid cells.
			    if (row >= 0 && getRowOffset(row) != 0) {
			    	if (col == 0 || col == columns - 1) {
			    		row = col = -1;
			    		kind = -1;
			    	}
			    }
			    cell.kind = kind;

			    cell.col = col;
			    cell.row = row;
			}
		} 

		return cell;
	}
	
	/**
	 * Clears path array
	 * @param clearTargets true to also clear the targets
	 */
	private static void resetPath(boolean clearTargets) {
	    // With true, the landing targets and shotTile are cleared as well; false keeps them so
	    // finishShot can still place the shot.
	    pathIndex = 0;
	    pathLength = 0;
	    pathY = null;
	    pathX = null;	    
		if (clearTargets) {
		    pathEnd = 0;
			startTarget = null;
			hitTarget = null;
			shotTile = 0;
		}
	    Device.clearCache();
	}
    
	/**
	 * Kinds 0 and 1 count as free cells for path tracing; -1 is handled separately as off-board.
	 */
	private static boolean isEmptyTile(byte kind) {
		switch (kind) {
		case 0:
		case 1:
			return true;
		default: 
			return false;
		}
	}

	/**
	 * Computes the shot path and its target cell
	 */
	private static int computeShotPath() {
		// Return codes: 1 is a shot to hitTarget, 2 means no target was found, 3 refuses the shot
		// and leaves the state unchanged, and 4 is a kind 19 shot through pendingCells. Every code
		// except 3 moves to state 4.
		resetPath(true);
		boolean reachedTop = true;
		
		PathFinder finder = new PathFinder();
		Vector pathsX = new Vector();
		Vector pathsY = new Vector();
		int pathCount = 0;
		int boundsOffset = boardLeft;
		// The path finder's walls are the board edges, at least one pixel in from the screen edge.
		if (boundsOffset < 1) boundsOffset = 1;
		
		finder.setBounds(boundsOffset, 1, Device.getWidth() - boundsOffset,
				Device.getHeight() - 1);

	    int startX = Device.getWidth() >> 1;
	    int startY = Device.getHeight() - Resources.getImageHeight(4) + TextUtil.percent(15, Resources.getImageHeight(2));

	    int targetX = pointerX;
	    int targetY = pointerY;
	    // Each segment is built in two passes: the first call returns its length, and the second
	    // fills arrays of that size.
	    int segmentLength = finder.findPath(true, null, null, startX, startY, targetX, targetY);
	    int[] X = new int[segmentLength];
	    int[] Y = new int[segmentLength];
	    finder.findPath(false, X, Y, startX, startY, targetX, targetY);
	    pathsX.addElement(X);
	    pathsY.addElement(Y);
	    pathCount++;
	    pathLength += segmentLength;
	    // reset finder
	    finder.setBounds(0, 0, 0, 0);
	    finder.reset();

	    // Resume from bounce point
	    int xStart = X[X.length - 1];
	    int yStart = Y[Y.length - 1];	    

	    // An end point at y 1 means the first segment reached the top; otherwise it hit a wall and
	    // the shot bounces.
	    if (yStart != 1) {
	    	reachedTop = false;
	    }
	    int xEnd = X[0];

		if ((finder.flags() & PathFinder.LEFT) == PathFinder.LEFT) {
			xEnd += 320;
		}
		if ((finder.flags() & PathFinder.RIGHT) == PathFinder.RIGHT) {
			xEnd -= 320;
		}
	    int xCell = reachedTop ? 1 : xEnd;
	    int yCell = reachedTop ? Y[0] : 1;
	    
	    // second segment
	    segmentLength = finder.findPath(true, null, null, xStart, yStart, xCell , yCell);
	    int[] X2 = new int[segmentLength];
	    int[] Y2 = new int[segmentLength];
	    finder.findPath(false, X2, Y2, xStart, yStart, xCell , yCell);
	    pathsX.addElement(X2);
	    pathsY.addElement(Y2);
	    pathCount++;
	    pathLength += segmentLength;
   
	    // A bounced shot gets two more segments: across to the wall opposite the pointer's half of
	    // the screen, then back towards the launcher.
	    if (!reachedTop) {
		    finder.reset();
	
		    xStart = X2[X2.length - 1];
		    yStart = Y2[Y2.length - 1];
		    
		    xCell = pointerX > Device.getWidth() >> 1 ? boundsOffset : Device.getWidth() - (boundsOffset );
			    
		    yCell = Y2[0]; 
		    // draw return path
		    segmentLength = finder.findPath(true, null, null, xStart, yStart, xCell , yCell);
		    X = new int[segmentLength];
		    Y = new int[segmentLength];
		    finder.findPath(false, X, Y, xStart, yStart, xCell , yCell);
		    pathsX.addElement(X);
		    pathsY.addElement(Y);
		    pathCount++;
		    pathLength += segmentLength;

		    finder.reset();
		    xStart = X[X.length - 1];
		    yStart = Y[Y.length - 1]; 
		    
		    xCell = Device.getWidth() >> 1;
		    yCell = Device.getHeight() - Resources.getImageHeight(4);
		    
		    // draw return path
		    segmentLength = finder.findPath(true, null, null, xStart, yStart, xCell , yCell);
		    X = new int[segmentLength];
		    Y = new int[segmentLength];
		    finder.findPath(false, X, Y, xStart, yStart, xCell , yCell);
		    pathsX.addElement(X);
		    pathsY.addElement(Y);
		    pathCount++;
		    pathLength += segmentLength;
	    }
	    
	    // combine paths
	    pathX = new int[pathLength];
	    pathY =  new int[pathLength];
	    int k = 0;
	    for (int i = 0; i < pathCount; i++) {
			X = (int[])pathsX.elementAt(i);
			Y = (int[])pathsY.elementAt(i);
			for (int k2 = 0; k2 < X.length; k2++) {
				pathX[k] = X[k2];
				pathY[k] = Y[k2];
				
				k++;
			}
	    }
	    
	    TargetCell cell = new TargetCell();
	    // A kind 19 shot marks every occupied cell along the path instead of stopping at the first
	    // one. The walk ends at the first off-board point after tiles were met, which becomes
	    // lastPendingIndex.
	    if (currentTile == 19) {
	    	// mark every tile along the path
	    	shotTile = currentTile;
	    	pathEnd = pathLength - 1;
	    	hitTarget = null;
	    	lastPendingIndex = -1;
	    	firstPendingIndex = -1;
	    	pendingCells = new Vector();
	    	for (int j = 0; j < rowCount; j++) {
	    		for (int i = 0; i < columns; i++) {
	    			grid[i][j].marked = false;
	    		}
	    	}
	    	// The snapshot is taken after the tile marks are cleared, so the -2 values written
	    	// below are the only marks.
	    	copyGridState();
	    	for (int i = 0; i < pathLength; i++) {
	    		findTargetCell(cell, getPathX(i), getPathY(i));
	    		byte kind = cell.kind;
	    		if (!isEmptyTile(kind) && kind != -1) {
	    			if (firstPendingIndex < 0) {
	    				firstPendingIndex = i;
	    			}
	    			int col = cell.col;
	    			int row = cell.row;
	    			Tile tile = cell.tile;
	    			if (tile != null && !tile.marked) {
	    				gridState[col][row] = -2;
	    				tile.marked = true;
	    				pendingCells.addElement(tile);
	    			}
	    		}
	    		if (kind == -1 && firstPendingIndex >= 0 && lastPendingIndex < 0) {
	    			lastPendingIndex = i;
	    			break;
	    		}
	    	}
	    	setState(4);
	    	return 4;
	    }

	    // find the first occupied cell along the path
	    int i;
	    // Finds the first path point whose cell is occupied, or whose side probes trip
	    // isPathBlocked, while the point is inside the board.
	    for (i = 0; i < pathLength; i++) {
	    	findTargetCell(cell, getPathX(i), getPathY(i));
	    	byte kind = cell.kind;
	    	if ((!isEmptyTile(kind) && kind != -1 || isPathBlocked(getPathX(i), getPathY(i)))
	    			&& cell.tile != null && cell.col != -1 && cell.row != -1) {
	    		pathEnd = i;
	    		hitTarget = cell;
	    		break;
	    	}
	    }
	    if (hitTarget != null) {
	    	startTarget = Tile.toTarget(hitTarget.tile);
	    	landingFound = false;
	    	// walk back to a free cell next to a tile
	    	for (int j = i; j > -1; j--) {
	    		// Walks back from the hit towards the launcher, looking for an in-board point
	    		// whose cell is free, or whose probes stay clear. The first such cell with no
	    		// tile, or with a tile that has any of the six links, becomes the landing cell.
	    		// Tile.toTarget only supplies a scratch object here, since findTargetCell
	    		// overwrites all its fields.
	    		TargetCell back = Tile.toTarget(hitTarget.tile);
	    		findTargetCell(back, getPathX(j), getPathY(j));
	    		byte kind = back.kind;
	    		if ((isEmptyTile(kind) && kind != -1 || !isPathBlocked(getPathX(j), getPathY(j)))
	    				&& back.col != -1 && back.row != -1) {
	    			Tile tile = back.tile;
	    			if (tile == null) {
	    				pathEnd = j;
	    				hitTarget = back;
	    				landingFound = true;
	    				break;
	    			}
	    			if (tile.hasLeft2() || tile.hasRight2() || tile.hasUpLeft() || tile.hasUpRight() || tile.hasDownLeft() || tile.hasDownRight()) {
	    				pathEnd = j;
	    				hitTarget = back;
	    				landingFound = true;
	    				break;
	    			}
	    		}
	    	}
	    	if (landingFound) {
	    		landingFound = false;
	    		setState(4);
	    		return 1;
	    	}
	    	// If no landing cell was found and the hit tile is the first one met, the shot tries
	    	// the cell below-left, then below-right. It is refused when that cell is missing or
	    	// occupied.
	    	if (hitTarget.tile == startTarget.tile) {
	    		Tile below = hitTarget.tile.downLeft;
	    		if (below == null) {
	    			below = hitTarget.tile.downRight;
	    		}
	    		if (below == null) {
	    			return 3;
	    		}
	    		if (!below.isEmpty()) {
	    			return 3;
	    		}
	    		hitTarget = Tile.toTarget(below);
	    	}
	    	setState(4);
	    	return 1;
	    }
	    // With no tile along the path, the shot flies to the end without a target.
	    shotTile = currentTile;
	    pathEnd = pathLength - 1;
	    setState(4);
	    return 2;
	}

	private static final int getPathX(int index) {
		return pathX[index];
	}

	private static final int getPathY(int index) {
		return pathY[index];
	}

    /**
     * Once the kind 19 shot reaches the first crossed tile, the snapshot is retaken and each
     * pending tile is re-marked. Its fade delay grows by one per tile in path order, and then
     * clearing in state 7 begins.
     */
    private static void highlightPending() {
    	if (getState() != 7 && shotTile == 19 && pathIndex >= firstPendingIndex) {
    		// Save current grid state
            int counter = 0;
    		copyGridState();

		    for (int k = 0; k < pendingCells.size(); k++) {
		    	boolean found = false;
		    	for (int j = 0; j < rowCount; j++) {
	    			for (int i = 0; i < columns; i++) {
	    				if (grid[i][j] == pendingCells.elementAt(k) && gridState[i][j] != -2) {
		    				// set pending
		    				gridState[i][j] = -2;
                            
		    				grid[i][j].startAnim(6,1);
		    				grid[i][j].delay = counter;			
		    				counter++;
		    				found = true;
	    					break;
	    				}
	    			}
	    			if (found) {
	    				break;
	    			}
	    		}
		    }
		    setState(7);
    	}
    }

    /**
     * Counts tiles marked for clearing
     */
    private static int countMarked() {
    	int count = 0;
    	for (int k = 0; k < rowCount; k++) {
    		for (int i = 0; i < columns; i++) {
    			if (gridState[i][k] == -2) {
        			count++;
        		}
    		}
    	}
    	return count;
    }

    /**
     * Clears marked tiles
     */
    private static void clearMarked() {
    	int markCount = countMarked();
    	// All cleared tiles score the same per-tile value: 6 tiles give 10 + 50 + 25 = 85 each,
    	// 510 in total.
    	int tileScoreValue = calculateScore(markCount);

    	for (int k = 0; k < rowCount; k++) {
    		for (int i = 0; i < columns; i++) {
    			if (gridState[i][k] == -2) {
    				// show floating score
                    if (Tile.formatScore(tileScoreValue).length() < 3) {
                    	grid[i][k].showScore(tileScoreValue, 15);
                    } else {
            			playEffect(0, tileScoreValue,  0, markCount, (Tile)
            					pendingCells.elementAt(pendingCells.size() >> 1));
                    }
                    grid[i][k].kind = 0;
        		}
    		}
    	}
		score += tileScoreValue * markCount;
		shotTile = 0;
    	pendingCells = null;
    	Device.clearCache();
    	
    	setState(8);
    }

    /**
     * Moves the shot along the pending cells and clears them once faded
     */
    private static void updateClearing() {
    	// While the kind 19 shot is between its first and last crossed path index, it keeps
    	// flying. Past lastPendingIndex, or when that index was never set, it stops being drawn.
    	if (pendingCells != null && shotTile == 19 && pathIndex >= firstPendingIndex) {
    		if (pathIndex <= lastPendingIndex) {
    			advanceShot(false);
    		} else {
    			shotTile = 0;
    		}
    	}
    	// detect and clear faded marked tiles
    	if (isAllResolved()) {
    		clearMarked();
    	}
    }

    /**
     * Draws the shot tile at its current path position
     * @param g
     */
    private static void drawTileAt(Graphics g) {
    	// The shot is drawn centred horizontally on the path point; kinds 0 and -1 draw nothing.
    	if (pathLength > 0) {
	    	int pathPositionX = getPathX(pathIndex);
	    	int pathPositionY = getPathY(pathIndex);
			pathPositionX -= Tile.getWidth() >> 1;
			if (shotTile != 0 && shotTile != -1) {
				Tile.drawKind(g, shotTile, pathPositionX, pathPositionY);
			}
    	}
    }

    /**
     * Places the shot tile into the target cell
     * @param clear
     */
    private static void finishShot(boolean clear) {
    	// Only the path is cleared; hitTarget and shotTile must survive for placing the tile and
    	// for resolveShotDrop.
    	resetPath(false);
    	if (!clear && hitTarget != null) {
    		int col = hitTarget.col;
    		int row = hitTarget.row;
    		if (col != -1 && row != -1) {
    			// The target cell takes the shot kind. With clear set to true nothing is placed
    			// and the state is left as it is.
    			grid[col][row].kind = shotTile;
    			pathEnd = -1;
    		}
    		setState(5);
    	}
    }
    
    /**
     * Advances the shot and if complete set target cell
     * @param clear
     */
    private static void advanceShot(boolean clear) {
    	if (pathLength > 0) {
        	// This runs before the move, so a kind 19 shot switches to state 7 as soon as it
        	// reaches the first crossed tile.
        	highlightPending();
    		// The shot moves pathStep points per frame and snaps to pathEnd on the last step. With
    		// step 48 and end 100 it visits 0, 48 and 96, then 100, and finishes.
    		if (pathIndex + pathStep <= pathEnd) {
    			pathIndex += pathStep;
    			return;
    		}
    		// on complete
    		pathIndex = pathEnd;
    		finishShot(clear);
    	}
    }

    /**
     * @param count
     * @return the score per tile
     */
    private static int calculateScore(int count) {
		// Per-tile value is 10, plus 50 from five tiles, plus 25 for each tile beyond five; 3
		// tiles give 10 and 7 tiles give 110. Every call also plays effect slot 2.
		int tileScoreValue = 10;
		if (count >= 5) {
			tileScoreValue += 50;
		}
		if (count > 5) {
			tileScoreValue += (count - 5) * 25;
		}

		playEffect(2, 0, 0, count, null);
		return tileScoreValue;
    }

    /**
     * Finds the first kind that matches at least three tiles at the target
     * @param xCell
     * @param yCell
     * @return
     */
    private static byte findTileChoice(int xCell, int yCell) {
		byte value = 2;
		
		// Tries kinds 2 to 6 in order. If none reaches three marks, the loop ends with 7, while
		// gridState and matchCount keep the fill for kind 6.
		for (; value < 7; value++) {
			// save grid states
			copyGridState();
			floodFill(xCell, yCell, value);
			matchCount = countMarked();
		
			if (matchCount > 2) {
				break;
			}
		}
		return value;
    }
    
    /**
     * Posts the message for the current streak, then counts the shot; every tenth scoring shot
     * calls Assistant.nextHint and restarts the streak.
     */
    private static void tickTurn() {
		showScoreMessage(turnCounter);
		// advance turn counter
		turnCounter++;
		if (turnCounter >= 10) {
			Assistant.nextHint();
			turnCounter = 0;
		}
    }

    /**
     * Resolves the placed shot
     */
    private static void resolveShotDrop() {
    	// Does nothing without a landing cell.
    	if (hitTarget != null) {
    		matchCount = 0;
    		int newState = 1;
    		int points = 1;
    		int xCell = hitTarget.col;
    		int yCell = hitTarget.row;
    		byte kind = startTarget.kind;
    		boolean lookup = false;
    		// Kinds 7 to 11 score with a fixed multiplier and, like kind 17, take the first base
    		// kind that forms a match at the landing cell. Other kinds flood fill with their own
    		// kind.
    		switch (shotTile) {
				case 7:
					points = 11;
					break;
				case 8:
					points = 2;
					break;
				case 9:
					points = 4;
					break;
				case 10:
					points = 8;
					break;
				case 11:
					points = 3;
					break;
				case 17:
					break;
				default:
					kind = shotTile;
					lookup = true;
					break;
    		}
    		if (lookup) {
    			// floodFill reads the snapshot, so the snapshot must be fresh before filling.
    			copyGridState();
    			floodFill(xCell, yCell, kind);
    			matchCount = countMarked();
    		} else {
    			// findTileChoice leaves its snapshot and matchCount in place for the checks below.
    			// A special placed tile is handled first, by triggerSpecial.
    			kind = findTileChoice(xCell, yCell);
    		}
    		// Check special tile
    		if (triggerSpecial(hitTarget.tile)) {
    			// we have popped special
    			newState = 6;
    		} else if (matchCount >= 3) {
				stallCount = 0;

				if (Assistant.isActive()) {
					// With the assistant active, the match grows by one ring of neighbours before
					// scoring.
					matchCount = spreadMarks();
					// flash a bit
					Device.flash();
				} else {
					tickTurn();
				}

	    		// Points per match are the per-tile value times the tile count times the
	    		// multiplier, so 4 tiles shot with kind 8 give 10 * 4 * 2 = 80.
	    		int tileScoreValue = calculateScore(matchCount);

	    		// fade out marked tiles
	    		for (int k = 0; k < rowCount; k++) {
	    			for (int i = 0; i < columns; i++) {
	    				if (gridState[i][k] == -2) {
	    					// show score sign
	                     	if (Tile.formatScore(tileScoreValue * points).length() < 3) {
	                     		grid[i][k].showScore(tileScoreValue * points, 15);
	                        } else {
	                			playEffect(0, tileScoreValue,  points, matchCount, hitTarget.tile);		            	    		
	                        }

		    				switch (kind) {
		    					case 2:
		    					case 7:
		    						grid[i][k].startAnim(!(Assistant.isActive()) ? 5 : 6, 1);
							    	grid[i][k].kind = 0;
		    						break;
		    					case 3:
		    					case 8:
		    						grid[i][k].startAnim(!(Assistant.isActive()) ? 1 : 6, 1);
							    	grid[i][k].kind = 0;
		    						break;
		    					case 4:
		    					case 9:
		    						grid[i][k].startAnim(!(Assistant.isActive()) ? 4 : 6, 1);
							    	grid[i][k].kind = 0;
		    						break;
		    					case 5:
		    					case 10:
		    						grid[i][k].startAnim(!(Assistant.isActive()) ? 2 : 6, 1);
							    	grid[i][k].kind = 0;
		    						break;
		    					case 6:
		    					case 11:
		    						grid[i][k].startAnim(!(Assistant.isActive()) ? 3 : 6, 1);
							    	grid[i][k].kind = 0;
		    						break;
	    	    				case 17:
	    	    					grid[i][k].startAnim(6, 1);							    	
	    						    grid[i][k].kind = 0;
	    	    					break;
		    					// Kinds without a fade are cleared at once and unmarked, so
		    					// isAllResolved does not wait on them.
		    					default:
		    						grid[i][k].kind = 0;
			    					gridState[i][k] = 0;
			    					break;
		    				}
	    				}
	    			}
	    		}
				score += tileScoreValue * matchCount * points;
				
	    		newState = 6;
			} else {
				// no match
				if (Assistant.isActive()) {
					// The assistant is reset after two misses in a row.
					stallCount++;
					if (stallCount >= 2) {
						stallCount = 0;
						Assistant.reset();
					}
				}
    		    // A miss ends the streak. A special that was hit is still triggered, and it takes
    		    // the placed tile with it.
    		    turnCounter = 0;
				if (triggerSpecial(startTarget.tile)) {
					dropAt(hitTarget.tile);
					newState = 6;
				} else {
					newState = 3;
				}
			}
    		setState(newState);
    	}
    }
    
    /**
     * Marks tile for clearing
     */
    private static void dropAt(Tile tile) {
		// set pending
		gridState[tile.col][tile.row] = -2;
		tile.startAnim(6, 1);
		tile.kind = 0;
    }

    /**
     * Animates and clears tile
     * @param tile
     * @param value
     */
    private static void applyTile(Tile tile, byte value) {
		gridState[tile.col][tile.row] = -2;
	    // The fade is chosen by base kind: kinds 7 to 11 share the fades of 2 to 6, and other
	    // kinds get none.
	    switch (value) {
    		case 2:
    		case 7:
    			tile.startAnim(5, 1);
		    	break;
    		case 3:
    		case 8:
    			tile.startAnim(1, 1);
		    	break;
    		case 4:
    		case 9:
    			tile.startAnim(4, 1);
		    	break;
    		case 5:
    		case 10:
    			tile.startAnim(2, 1);
		    	break;
    		case 6:
    		case 11:
    			tile.startAnim(3, 1);
		    	break;
    		default:
    			break;
		}
	    tile.kind = 0;
    }

    /**
     * Triggers the special tile and scores the marked tiles
     * @param tile
     * @return true if a special was triggered
     */
    private static boolean triggerSpecial(Tile tile) {
		boolean triggered = false;
		if (tile == null) return false;
		// Kinds 12 to 16 clear every cell whose snapshot holds their base kind from Tile.kindOf.
		// Kind 18 clears itself and each of its six linked neighbours.
		switch (tile.kind) {
    		case 12:
    		case 13:    			
    		case 14:
    		case 15:    			
    		case 16: {
    			byte kind = Tile.kindOf(tile.kind);
    			applyTile(tile, kind);    			
	    		for (int k = 0; k < rowCount; k++) {
	    			for (int i = 0; i < columns; i++) {
	    				// collect same kind
	    				if (gridState[i][k] == kind) {
	    					applyTile(grid[i][k], kind);	    					
	    				}
	    			}
	    		}
	    		Sound.play(22, false);
	    		triggered = true;
	    		break;
    		}
    		case 18: {
    			dropAt(tile);

    			if (tile.hasUpLeft()) dropAt(tile.upLeft);
    			if (tile.hasUpRight()) dropAt(tile.upRight);
    			if (tile.hasRight2()) dropAt(tile.right2);
    			if (tile.hasLeft2()) dropAt(tile.left2);
    			if (tile.hasDownRight()) dropAt(tile.downRight);
    			if (tile.hasDownLeft()) dropAt(tile.downLeft);
    			Sound.play(21, false);
    			triggered = true;
    			break;
    		}
    		default:
    			break;
		}
		// Everything marked -2 at this point, including marks from the caller's flood fill, is
		// scored at one per-tile value.
		if (triggered) {
			int count = countMarked();
			int tileScoreValue = calculateScore(count);
    		for (int k = 0; k < rowCount; k++) {
    			for (int i = 0; i < columns; i++) {
    				if (gridState[i][k] == -2) {
    					// show score sign
                     	if (Tile.formatScore(tileScoreValue).length() < 3) {
                     		grid[i][k].showScore(tileScoreValue, 15);
                        } else {
                			playEffect(0, tileScoreValue,  1, count, hitTarget.tile);		            	    		
                        }
    				}
    			}
    		}
			score += tileScoreValue * count;
			return true;
		}
		return false;
    }

    /**
     * Spreads the marks to the neighbors of marked tiles while the assistant is active
     * @return the number of marked tiles
     */
    private static int spreadMarks() {
    	int count = 0;    	

		if (Assistant.isActive()) {

    	    Sound.play(19, false);
			Tile tile;
			// Marks the six neighbours of every -2 cell through the tile flag first, then converts
			// the flags to -2, so the set grows by one ring and not transitively.
			for (int i = 0; i < columns; i++) {
    			for (int j = 0; j < rowCount; j++) {
    				if (gridState[i][j] != -2) continue;
    				tile = grid[i][j];
    	        	if (tile.hasLeft2()) {
    	    			tile.left2.marked = true;    				
    	    		}
    	        	if (tile.hasRight2()) {
    	    			tile.right2.marked = true;    				
    	    		}
    	        	if (tile.hasUpRight()) {
    	    			tile.upRight.marked = true;    				
    	    		}
    	        	if (tile.hasDownRight()) {
    	    			tile.downRight.marked = true;    				
    	    		}
    	        	if (tile.hasUpLeft()) {
    	    			tile.upLeft.marked = true;    				
    	    		}
    	        	if (tile.hasDownLeft()) {
    	    			tile.downLeft.marked = true;    				
    	    		}
        		}
    		}
			for (int i = 0; i < columns; i++) {
    			for (int j = 0; j < rowCount; j++) {
    				if (grid[i][j].marked) {
    					grid[i][j].marked = false;
    					gridState[i][j] = -2;
    				}
    			}
    		}
			count = countMarked();

		}
    	return count;
    }
    
    /**
     * determines if all marked cells have finished their animation
     */
    private static boolean isAllResolved() {
    	boolean result = true;
    	for (int k = 0; k < rowCount; k++) {
			for (int i = 0; i < columns; i++) {
				if (gridState[i][k] == -2) {
					if (!grid[i][k].isAnimationDone()) {
						result = false;
						// Setting both loop indices ends the scan at the first fade still running.
						k = i = rowCount;
						break;
					}
				}
			}
		}
    	// Once all fades have finished, the state moves to 8; this is how state 6 ends.
    	if (result) {
    		setState(8);
    	}
    	return result;
    }

    /**
     * Animates and clears tile per given param
     * @param value
     * @param xCell
     * @param yCell
     */
    private static void applyTileAt(byte value, int xCell, int yCell) {
    	
		gridState[xCell][yCell] = -2;

	    // Uses the same mapping as applyTile, except that an active assistant forces fade 6 and
	    // other kinds also fade with 6.
	    switch (value) {
    		case 2:
    		case 7:
    			grid[xCell][yCell].startAnim(!(Assistant.isActive()) ? 5 : 6, 1);
		    	break;
    		case 3:
    		case 8:
    			grid[xCell][yCell].startAnim(!(Assistant.isActive()) ? 1 : 6, 1);
		    	break;
    		case 4:
    		case 9:
    			grid[xCell][yCell].startAnim(!(Assistant.isActive()) ? 4 : 6, 1);
		    	break;
    		case 5:
    		case 10:
    			grid[xCell][yCell].startAnim(!(Assistant.isActive()) ? 2 : 6, 1);
		    	break;
    		case 6:
    		case 11:
    			grid[xCell][yCell].startAnim(!(Assistant.isActive()) ? 3 : 6, 1);
		    	break;
			default:
				grid[xCell][yCell].startAnim(6, 1);
				break;
		}
	    grid[xCell][yCell].kind = 0;
    }

    /**
     * Clears isolated and unsupported tiles
     */
	private static void clearUnsupported() {
		int markCount = 0;
		boolean needClearing = false;
		int starCount = 0;
		// A fresh snapshot and relink come first, so anchors reflect the tiles removed by the last
		// clearing.
		copyGridState();	
		
		linkNeighbors();
		// The first pass removes tiles with no link at all; the second pass removes tiles below
		// the top row that are not anchored.
		for (int k = 0; k < rowCount; k++) {
			for (int i = 0; i < columns; i++) {
				
				Tile tile = grid[i][k];
				// skip empty
				if (tile.isEmpty()) continue;
				byte kind = 	tile.kind;

				// animate for deletion
				if (!(tile.hasLeft2() || tile.hasRight2() || tile.hasUpLeft() || tile.hasUpRight() || tile.hasDownLeft() || tile.hasDownRight())) {
					if (kind == 1) {
						starCount++;
					}
		    		applyTileAt(kind, i, k);
		    		tile.marked = true;
					markCount++;
					needClearing = true;
				}
			}
		}
		// find any unsupported tiles and clear
		for (int k = 1; k < rowCount; k++) {
			for (int i = 0; i < columns; i++) {
				Tile tile = grid[i][k];

				// skip empty
				if (tile.isEmpty()) continue;
				byte kind =  tile.kind;
				
				// animate for deletion
				if (!tile.anchored) {
					if (kind == 1) {
						starCount++;
					}
		    		applyTileAt(kind, i, k);
		    		tile.marked = true;
					markCount++;
					needClearing = true;
				}
			}
		}

		if (markCount > 0) {
				// One bonus covers the whole batch and is multiplied by the streak: 4 tiles at
				// turnCounter 2 give (4 * 70 + 50) * 3 = 990, plus 3500 if any removed tile was
				// kind 1.
				int tileScoreValue = (markCount * 70 + 50) * (turnCounter + 1);
				if (starCount > 0) {
					tileScoreValue += (3500);
				}

				// set marked
	    		for (int k = 0; k < rowCount; k++) {
	    			for (int i = 0; i < columns; i++) {	    			
	    				if (grid[i][k].marked) {
	    					grid[i][k].marked = false;
	    					// show score sign
	                     	if (Tile.formatScore(tileScoreValue).length() < 3) {
	                     		grid[i][k].showScore(tileScoreValue, 25);
	                        } else {
                                playEffect(1, tileScoreValue, 0, markCount, grid[i][k]);
	                        }
	    				}
	    			}
	    		}
				score += tileScoreValue;
		}

		// Further removals go back through state 6 to wait for their fades and then return here;
		// with nothing removed, the board moves on to refill in state 9.
		setState(needClearing ? 6 : 9);
	}
    
    /**
     * Shifts rows down by the free rows and fills the top with random rows
     */
    private static void refillRows() {
		// emptyRows counts fully empty rows. After RandomUtil.random(2, 3) is subtracted, any
		// positive remainder is how many rows everything shifts down.
		emptyRows = 0;
		for (int i = 0; i < rowCount; i++) {
			boolean found = true;
			for (int k = 0; k < columns; k++) {
				if (grid[k][i].kind != 0) {
					found = false;
					break;
				}
			}
			if (found) {
				emptyRows++;
			}
		}

		emptyRows -= (RandomUtil.random(2, 3));
		
		if (emptyRows > 0) {
			// Rows are copied starting from the bottom, so each source row is read before anything
			// overwrites it.
			for (int i = rowCount - 1 - emptyRows; i > -1; i--) {
				for (int k = 0; k < columns; k++) {
					grid[k][i + emptyRows].kind = grid[k][i].kind;
					rowShifted[i + emptyRows] = rowShifted[i];
				}
			}
			// Row parity is rebuilt to alternate upwards from the bottom row, which keeps its own
			// flag.
			boolean shifted = !rowShifted[rowCount - 1]; 
			for (int i = rowCount - 1; i > -1; i--) {
				shifted = !shifted;
				rowShifted[i] = shifted;
			}

			// generate random kinds
			byte[] kinds = null;
			// The freed top rows get new mirrored rows from randomRowKinds.
			for (int i = emptyRows - 1; i > -1; i--) {
				kinds = randomRowKinds(i);
				for (int k = 0; k < columns; k++) {
					grid[k][i].kind = kinds[k];
				}
			}

		}
		// reset neighbors
		linkNeighbors();
		// After relinking, tiles without any link are removed without scoring.
		for (int i = 0; i < rowCount; i++) {
			for (int k = 0; k < columns; k++) {
				Tile tile = grid[k][i];
				// skip empty
				if (tile.isEmpty()) continue;
				
				// remove isolated tiles
				if (!(tile.hasLeft2() || tile.hasRight2() || tile.hasUpLeft() || tile.hasUpRight() || tile.hasDownLeft() || tile.hasDownRight())) {
					grid[k][i].kind = 0;
				}
			}
		}
		
		linkNeighbors();
		
		byte kind = 0;
		// A non-empty top-row tile that is not anchored gets random kinds in both cells diagonally
		// below it.
		for (int i = 0; i < columns; i++) {
			kind = grid[i][0].kind;
			if (kind == 0) continue;
			if (!grid[i][0].anchored) {

				grid[i - 1][1].kind = randomTile(100);
				grid[i + 1][1].kind = randomTile(100);
			}
		}	
		// The refill ends with the fill check in state 3.
		setState(3);
	}

    /**
     * Generates random sequence for cells of given row
     * @param startingRow
     */
	private static byte[] randomRowKinds(int startingRow) {
		byte[] kinds = new byte[columns];
		int sum = 0;
		do {
			// Shifted rows start at column 1 and unshifted rows at column 2. The left half is
			// filled sparsely every second column and then mirrored: with 16 columns and start 1,
			// columns 1, 3 and 5 are drawn, and 9, 11 and 13 copy 5, 3 and 1.
			int i = 1 + (getRowOffset(startingRow) > 0 ? 0 : 1);
			for (; i < (columns >> 1) - 1; i += 2) {
				kinds[i] = randomTileSparse();					
			}
			
			int mirror = i;

			for (; i < columns - 2; i += 2) {
				if (mirror >= 0) {
					kinds[i] = kinds[mirror];
				}
				mirror -= 2;
			}
			// Rows with four or fewer tiles are redrawn. The array is reused, so a redraw starts
			// from the previous attempt's values.
			sum = 0;
			for (int k = 0; k < kinds.length; k++) {
				if (kinds[k] != 0) {
					sum++;
				}
			}
			
		} while (sum <= 4);

		return kinds;
	}

    /**
     * Forces a drop when the bottom rows fill up
     */
    private static void checkBottomRows() {
    	int count = 0;
    	int row = rowCount - 2;
    	for (int i = 0; i < columns; i++) {
    		if (!grid[i][row].isEmpty()) {
    			count++;
    		}
    	}

    	// columns >> 1 occupied cells in the second-to-last row (for example 8 of 16 columns), or
    	// any tile in the last row, ends the round through forceDrop.
    	if (count == columns >> 1) {
    		forceDrop = true;
    	} 

    	row = rowCount - 1;
    	for (int i = 0; i < columns; i++) {
    		if (!grid[i][row].isEmpty()) {
    			forceDrop = true;
    		}
    	}

    	// Returns to aiming; updateState acts on forceDrop on the next frame.
    	setState(2);
    }

    /**
     * Flood fills in six directions from given cell
     * @param xCell
     * @param yCell
     * @param kind
     */
    private static void floodFill(int xCell, int yCell, byte kind) {
    	if (xCell < 0 || yCell < 0 || xCell > columns - 1 || yCell > rowCount - 1) {
    		return;
    	}
    	// Any exception during the fill is caught and ignored, and the fill stops where it was.
    	try {

	    	int i = 0;
	    	int k = 0;
	    	
	    	// Empty and already-marked kinds start no fill.
	    	if (kind == 0 || kind == -2) {
	    		return;
	    	}

			i = xCell;
			k = yCell;
			// In each of the six directions, the fill steps while the next cell matches, marking
			// it and recursing from it. A marked cell reads -2 and never matches, which ends the
			// recursion.
			while (countNeighbors(3, kind, i, k) > 0) {
				i -= 2;
				gridState[i][k] = -2;
				floodFill(i, k, kind);
			}

			i = xCell;
			k = yCell;
			while (countNeighbors(4, kind, i, k) > 0) {
				i += 2;
				gridState[i][k] = -2;
				floodFill(i, k, kind);
			}

			i = xCell;
			k = yCell;
			while (countNeighbors(7, kind, i, k) > 0) {
				i += 1;
				k -= 1;
				gridState[i][k] = -2;
				floodFill(i, k, kind);
			}

			i = xCell;
			k = yCell;
			while (countNeighbors(8, kind, i, k) > 0) {
				i += 1;
				k += 1;
				gridState[i][k] = -2;
				floodFill(i, k, kind);
			}

			i = xCell;
			k = yCell;
			while (countNeighbors(5, kind, i, k) > 0) {
				i -= 1;
				k -= 1;
				gridState[i][k] = -2;
				floodFill(i, k, kind);
			}

			i = xCell;
			k = yCell;
			while (countNeighbors(6, kind, i, k) > 0) {
				i -= 1;
				k += 1;
				gridState[i][k] = -2;
				floodFill(i, k, kind);
			}
			// The start cell is always marked, so countMarked includes the placed shot.
			gridState[xCell][yCell] = -2;
    	} catch (Exception ex) {
    	}
    }

    /**
     * Checks if the found cell matches the kind
     * @param kind
     * @param cellX
     * @param cellY
     * @return
     */
    private static final boolean isSameTile(byte kind, int cellX, int cellY) {
    	// Cells holding kinds 7 to 11 or 17 match any requested kind.
    	if (gridState[cellX][cellY] == kind || gridState[cellX][cellY] == 11 ||
    			gridState[cellX][cellY] == 10 || gridState[cellX][cellY] == 9 || 
    			gridState[cellX][cellY] == 8 || gridState[cellX][cellY] == 7 ||
    			gridState[cellX][cellY] == 17) {
    		return true;
    	}
    	return false;        		
    }

    /**
     * Counts matching cells in a direction
     * @param position
     * @param kind
     * @param cellX
     * @param cellY
     * @return
     */
    private static int countNeighbors(int position, byte kind, int cellX, int cellY) {
    	// Counts consecutive matching cells from the given cell in one direction: 3 left and 4
    	// right (two columns per step), 5 up-left, 6 down-left, 7 up-right, 8 down-right. Counting
    	// stops at the first mismatch or grid edge.
    	int offset = 0;
    	
    	switch (position) {
    		default:
    			break;
    		case 3:
    		    // left
    			cellX -= 2;
    			while (true) {
    				if (cellX >= 0) {
    					if (isSameTile(kind, cellX, cellY)) {
    		    			offset++;
    		    		} else {
    		    			break;
    		    		}
    				} else {
    					break;
    				}    			
    				cellX -= 2;
    			}
    			break;
    		case 4:
    		    // right
    			cellX += 2;
    			while (true) {
    				if (cellX < columns) {
    					if (isSameTile(kind, cellX, cellY)) {
    		    			offset++;
    		    		} else {
    		    			break;
    		    		}
    				} else {
    					break;
    				}
					cellX += 2;
    			}
    			break;
    		case 5:
    		    // up left
    			cellY--;
    			while (true) {
    				cellX--;
    				if (cellY >= 0 && cellX >= 0) {
    					if (isSameTile(kind, cellX, cellY)) {
    		    			offset++;
    		    		} else {
    		    			break;
    		    		}
    				} else {
    					break;
    				}
    				if (cellY >= 0) {
    					cellY--;
    				}
    			}
    			break;
    		case 6:
    		    // down left
			    cellX--;
    			cellY++;
    			while (true) {
    				if (cellX >= 0 && cellY < rowCount) {
    					if (isSameTile(kind, cellX, cellY)) {
    		    			offset++;
    		    		} else {
    		    			break;
    		    		}
    				} else {
    					break;
    				}
    				if (cellY < rowCount) {
    					cellY++;
    				}
    				if (cellX >= 0) {
    					cellX--;
    				}
    			}
    			break;
    		case 7:
    		    // up right
    			cellY--;
    			cellX++;
    			while (true) {
    				if (cellX < columns && cellY >= 0) {
    					if (isSameTile(kind, cellX, cellY)) {
    		    			offset++;
    		    		} else {
    		    			break;
    		    		}
    				} else {
    					break;
    				}
    				if (cellX < columns) {
    					cellX++;
    				}
    				if (cellY >= 0) {    				
    					cellY--;
    				}
    			}
    			break;
    		case 8:    		    
    	        // down right
    			cellY++;
    			while (true) {
    				cellX++;
    				if (cellY < rowCount && cellX < columns) {
    					if (isSameTile(kind, cellX, cellY)) {
    		    			offset++;
    		    		} else {
    		    			break;
    		    		}
    				} else {
    					break;
    				}
    				if (cellY < rowCount) {
    					cellY++;
    				}
    			}
    			break; 
    	}
	
    	return offset;
    }

    /**
     * Mode 101 draws from 12..17, and mode 102 from 2..12 when feature 3 is available; otherwise,
     * and by default, it draws from 2..7. All draws go through RandomUtil.random.
     */
    private static final byte randomTile(int mode) {
		int min = 0;
		int max = 0;
		switch (mode) {
		case 101:
			min = 12;
			max = 17;
			break;
		case 102:
			if (JewelGame.hasBonus(3)) {
				min = 2;
				max = 12;			
				break;
			}
			min = 2;
			max = 7;
			break;
		default:
			min = 2;
			max = 7;
			break;
		}
		return (byte) RandomUtil.random(min, max);
	}

    /**
     * returns a tile or bonus
     * @return
     */
    private static byte randomTileOrBonus() {
    	
    	byte kind = 0;
    	// Sometimes tries a special; when pickSpecialTile declines with 0, a normal kind is drawn
    	// instead.
    	if (RandomUtil.random(0,10) < 2) { 
	    	// special
    		kind = pickSpecialTile();
    	}
    	if (kind == 0) {
    		kind = randomTile(100);
    	}
    	return kind;
    }

    /**
     * @return a random tile or an empty cell
     */
    private static byte randomTileSparse() {
    	// Returns 0, an empty cell, unless the RandomUtil.random(0, 10) draw is below 5.
    	byte kind = 0;
    	if (RandomUtil.random(0,10) < 5) { 
    		kind = randomTile(100);
    	}    	
    	return kind;
    }
    
    /**
     * Picks a special tile if it is available and not too frequent on the board
     * @return the special kind or 0
     */
    private static byte pickSpecialTile() {
    	byte kind = 0;
    	boolean found = false;
    	try {
	    	// Choices 1 and 6 are redrawn.
	    	while (!found) {
	    		
	    		found = true;
	    		kind = (byte)RandomUtil.random(0, JewelData.JEWEL_IDS.length);
	    		switch (kind) {
	    		case 1:
	    		case 6:
	    			found = false;
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    	int bombCount = 0;
        	int colorBombCount = 0;
        	int multiplierCount = 0;
        	int wildcardCount = 0;
        	int piercerCount = 0;
			
        	// Specials already on the board are counted so that each kind can be capped.
        	for (int i = 0; i < rowCount; i++) {
    			for (int k = 0; k < columns; k++) {
    				Tile tile = grid[k][i];
    				if (tile.isBomb()) {
    					bombCount++;
    				}
    				if (tile.isColorBomb()) {
    					colorBombCount++;
    				}
    				if (tile.isWildcard()) {
    					wildcardCount++;
    				}
    				if (tile.isPiercer()) {
    					piercerCount++;
    				}
    				if (tile.isMultiplier()) {
    					multiplierCount++;
    				}
    			}
    		}
        	
        	// disable these specials while the assistant is active
        	if (Assistant.isActive()) {
	        	switch (kind) {
        		case 2:
        		case 3:
        		case 4:
        		case 5:
			    	return 0;
        		default:
        			break;
        		}
        	}
        	
    		// A choice becomes a kind only when its feature is available and the board is below
    		// its cap. Choice 0 gives kind 18 while fewer than two are present, and choice 2 a
    		// kind from 12..17 on the same rule. Choice 3 gives a kind from randomTile(102),
    		// choice 4 gives kind 19 and choice 5 gives kind 17, each only while none is present.
    		switch (kind) {
    		case 0:
    			kind = 18;
    			if (!JewelGame.hasBonus(0) || bombCount >= 2) {
    				kind = 0;
    			}
    			break;
    		case 2:
    			kind = randomTile(101);
    			if (!JewelGame.hasBonus(2) || colorBombCount >= 2) {
    				kind = 0;
    			}
    			break;
    		case 3:
    			kind = randomTile(102);
    			if (!JewelGame.hasBonus(3) || multiplierCount >= 1) {
    				kind = 0;
    			}
    			break;
    		case 4:
    			kind = 19;
    			if (!JewelGame.hasBonus(4) || piercerCount >= 1) {
    				kind = 0;
    			}
    			break;
    		case 5:
    			kind = 17;
    			if (!JewelGame.hasBonus(5) || wildcardCount >= 1) {
    				kind = 0;
    			}
    			break;
    		default:
    			kind = 0;
    			break;
    		}
    	} catch (Exception ex) {
    		
    	}    	 	
    	return kind;
    }
      
	/**
	 * Creates one Effect per slot on first use and reuses it afterwards; slots 0 and 1 use the
	 * small font and slot 2 the large font.
	 */
	private static void playEffect(int slot, int score, int factor, int groupSize, Tile tile) {
		if (effects[slot] == null) {
			effects[slot] = new Effect();			
			switch (slot) {
				default: break;
				case 0:
				case 1:
					effects[slot].font = smallFont;
					break;
				case 2:
					effects[slot].font = largeFont;					
					break;
			}
		}
		if (effects[slot] != null) {
			effects[slot].play(slot, score, factor, groupSize, tile);			
		}
	}
	
	/**
	 * Text 108 is wrapped into lines once per round, for the streak caption.
	 */
	private static void initMessages() {
		messages = new Vector(); 
		TextUtil.wrap(messages, BitmapFont.get(2), Resources.getText(108), TextUtil.percent(30, Device.getWidth()));
	}
	
	private static void paintEffects(Graphics g) {
		try {
			for (int i = 0; i < effects.length; i++) {
				if (effects[i] != null) {
					effects[i].draw(g);
				}
			}
			// show turn counter while the assistant is inactive
			if (!Assistant.isActive()) {
				// While 0 < turnCounter < 10 and the assistant is inactive, the streak number and
				// its caption are shown right-aligned below the floor.
				if (turnCounter > 0 && turnCounter < 10) {
					BitmapFont font = BitmapFont.get(2);
					int width = 0;
					String text = null;
					// determine max width 
					for (int i = 0; i < messages.size(); i++) {
						text = (String)messages.elementAt(i);
						int value = font.stringWidth(text);
						if (width < value) {
							width = value;
						}
					}					
					int y = getRowSpacing() + (computeFloorY(false) + (getRowSpacing() >> 1));
					
					width = Device.getWidth() - width - font.spacing - BitmapFont.getGap();
		    		text = "" + turnCounter;

		    		int x = width;
		    		
					BitmapFont.drawNumber(g, text, x, y);
					x = width + (BitmapFont.getStringWidth(text) + (BitmapFont.getGap() >> 1));
					
					for (int i = 0; i < messages.size(); i++) {
						text = (String)messages.elementAt(i);
						font.drawString(g, text, x, y);
						y += font.getHeight();
					}					
				}
			}
		} catch (Exception ex) {
		}
	}
	
	private static void triggerMessage(int state) {
		int id = 0;
		// Only states 1 and 10 post a message, ids 25 and 20.
		switch (state) {
			default:
				return;
			case 1:
				id = 25;
				break;
			case 10:
				id = 20;
				break;
		}
		Sound.play(id, false);
	}

    private static void showScoreMessage(int turnCounter) {
		if (turnCounter < 0)
			turnCounter = 0;

		// A streak of 12 clamps to index 9 and posts id 16.
		if (turnCounter > messageIds.length - 1) {
			turnCounter = messageIds.length - 1;
		}

		Sound.play(messageIds[turnCounter], false);
	}
    
    private static void handleKeys() {
		int keysPressed = Device.getKeyState();
		int value = 0;
		
		// Key bits: 64 exits, 1 swaps, 2 is discarded, 16 fires, and 4 and 8 move the aim.
		if (!isEnded() && Device.getKeyAction(keysPressed) == 64) {
			onKey(7);
    		Device.clearKeys();
		}
		if (Device.getKeyAction(keysPressed) == 1) {
        	if (!isEnded()) {
        		startTransition(true);
        	}
        	
    		Device.clearKeys();
		}
		
		if (Device.getKeyAction(keysPressed) == 2) {
    		Device.clearKeys();
		}

		if (Device.getKeyAction(keysPressed) == 16) {
        	if (!isEnded()) {
        		onTap();
        	}
    		Device.clearKeys();
		}
		
		// The aim steps by TextUtil.percent(1, width) + 1 pixels at a fixed height. setPointer
		// receives the position before the step, so the aim trails the key by one frame.
		value = TextUtil.percent(1, Device.getWidth()) + 1;
		int aimY = TextUtil.percent(75, Device.getHeight());

     	if (Device.getKeyAction(keysPressed) == 4 && !isEnded()) {
     		setPointer(aimX, aimY);
     		if (aimX > 0) {
     			aimX -= value;
     		}
    	}
		if (Device.getKeyAction(keysPressed) == 8 && !isEnded()) {
     		setPointer(aimX, aimY);
    		if (aimX < Device.getWidth()) {
    			aimX += value;
    		}
    	}
		
		// Pending keys are cleared once nothing is held.
		if (!Device.isHeld(Device.heldKeys())) {
			Device.clearKeys();
		}
	}

	public static void loadState() {
		// Restores the level, the bonus percentage and the progress from saved counters 5, 4 and
		// 6.
		setLevel(JewelGame.getCounter(5));
		setBonus(JewelGame.getCounter(4));
		setLastScore(JewelGame.getCounter(6));
		MainMenuScreen.setCurrentProgress(JewelGame.getCounter(6));
	}
    
    /**
     * @return the current score
     */
    public static final int getScore() {
    	return score; 
    }

    /**
     * @return the collected bonus points
     */
    public static final int getBonusPoints() {
    	return bonusPoints; 
    }

	private static void addBonus(int valueAddition) {
		bonusPoints += valueAddition;
		Sound.play(1, false);
	}

	/**
	 * Current rating
	 * @return
	 */
    public static final int getLevel() {
    	// A level below 1 is raised to 1 and saved.
    	if (BubbleShooter.level < 1) {
    		setLevel(1);
    	}
		return BubbleShooter.level; 
	}

	/**
	 * Sets current rating
	 */
	public static final void setLevel(int levelNew) {
		level = levelNew;
		JewelGame.setCounter(5, levelNew, true);
	}

	private static int getBonus() {
		// The bonus percentage is kept in bonusPercent and saved as counter 4 by setBonus.
		return bonusPercent;	
	}
	
	private static void setBonus(int bonusPercentNew) {
		bonusPercent = bonusPercentNew;
		JewelGame.setCounter(4, bonusPercentNew, true);
	}

	/**
	 * @return index of the first threshold above the value
	 */
	private static int findRowIndex(int value) {
		// Returns the index of the first threshold above value, or thresholds.length when there is
		// none. For thresholds 10, 20 and 30, value 15 gives 1 and 35 gives 3, so getRowScore and
		// getRowReward read one entry past the last threshold.
		int i = 0;
		while (i < ScoreTables.thresholds.length) {
			if (value < ScoreTables.thresholds[i]) {
				break;
			}
			i++;
		}
		return i;
	}
	
	private static int getRowScore(int value) {
		return ScoreTables.bonuses[findRowIndex(value)];
	}
	
	private static int getRowReward(int value) {
		return ScoreTables.rewards[findRowIndex(value)];
	}
	
	private static void setLastScore(int valueNew) {
		lastScore = valueNew;
	}
	
	private static int getLastScore() {
		 return lastScore;
	}

    /**
     * @return the current combo
     */
    public static final int getCombo() {
    	return combo; 
    }   

	/**
	 * Adds combo
	 */
	private static void addCombo(int amount) {
		combo += amount;
		Sound.play(0, false);
	}

	/**
	 * Determines threshold of next bonus
	 * @return next bonus threshold
	 */
	public static final int getNextThreshold() {
		// determine threshold
		int i = findRowIndex(getLastScore());
		// Returns the threshold after the current row, clamped to the last one.
		if (++i > ScoreTables.thresholds.length - 1) {
			i = ScoreTables.thresholds.length - 1;
		}
		
		return ScoreTables.thresholds[i];
	}
	
	/**
     * Determines what action should follow according to the difficulty
     */
	private static void handleBonusTap() {
		// Difficulty 1 continues directly; difficulty 2 goes through the pick, level and continue
		// chain.
		switch (BubbleShooter.getDifficulty()) {
			case 1:
				handleContinue();
				break; 
			case 2:
				handleBonusPick();	
				return;
			default:
				break;
		}
	}

	/**
	 * Process bonus pick
	 */
	private static void handleBonusPick() {
		if (JewelGame.nextLevel()) {
			int playerLevel = JewelGame.getLevel();
			// Combo grows by the old progress plus the pick's step, while progress grows by the
			// step alone. One score step is added as bonus and action 30 is queued.
			int valueAddition = ScoreTables.bonusSteps[playerLevel]; 
			// add combo
    		addCombo(getLastScore() + valueAddition);
    		// save progress
    		valueAddition = getLastScore() + valueAddition;

    		JewelGame.setCounter(6, valueAddition, true);
    		setLastScore(valueAddition);
    		MainMenuScreen.setViewSize(valueAddition);
    		addBonus(ScoreTables.scoreSteps[playerLevel]);
    		MainMenuScreen.setPendingAction(30);

    		BaseScreen.setScreen(21);
    		return;
		}
		handleLevelPick();			
	}
	
	/**
	 * Process level change
	 */
	private static void handleLevelPick() {
		// If the threshold row differs from the saved one in counter 7, the level is set from the
		// bonus table, one bonus point is granted and action 22 is queued. Otherwise the game
		// continues at once.
		int selectedIndex = findRowIndex(getLastScore());
		int rowIndex = JewelGame.getCounter(7);
		
		if (rowIndex != selectedIndex) {
			setLevel(getRowScore(getLastScore()));
			JewelGame.setCounter(7, selectedIndex, true);
			addBonus(1);

    		MainMenuScreen.setPendingAction(22);
			BaseScreen.setScreen(15);
			return;
		}
		handleContinue();
	}
	
	private static void handleContinue() {
		// bonus for 10k score being added
		int value = getScore() / 10000;
		if (value > 0) {
			addBonus(value);
		}
		
		// The round is released before records are written; the score fields read below are not
		// cleared by the release.
		releaseGame();
		switch (BubbleShooter.getDifficulty()) {
			case 1:
				submitBonusPoints();	
				break; 
			case 2:
				// In difficulty 2, a new best goes to the top of the list; otherwise bonus points
				// are saved and the score is merged into the list.
				if (getScore() > getTopScore()) {
					insertScore(getScore());
					BaseScreen.setScreen(10);
					return;
				}
				submitBonusPoints();	
				addScore(getScore());
				return;
			default:
				break;
		}
	}
	
	private static void submitBonusPoints() {
		JewelGame.addCounter(2, getBonusPoints(), true);
		MainMenuScreen.setPendingAction(14);
		BaseScreen.setScreen(13);
	}

	private static void updateBubbleEffects() {
		switch (getState()) {
			case 11:
	    		// Once the cannon is ready in state 11, the count-up step becomes a quarter of the
	    		// bonus (at least 1), 15 particles start in a box around the bonus text, and state
	    		// 12 begins.
	    		if (cannon.isReady()) {
	    			bonusStep = pendingBonus >> 2;
	    			if (bonusStep < 1) {
	    				bonusStep = 1;
	    			}
	    			setCountdown(2);
    	    		particlesInit = new int[4];
    	    		particlesInit[0] = TextUtil.percent(20, Device.getWidth());
    	    		// effectY was set by paintScore while in state 11, so the particle box follows
    	    		// the drawn text.
    	    		particlesInit[1] = effectY - (largeFont.getHeight() << 1);
    	    		particlesInit[2] = TextUtil.percent(60, Device.getWidth());
    	    		particlesInit[3] = (largeFont.getHeight() << 1) + largeFont.getHeight();
    	    		int count = 15;
    	    		particles = new Particle[count];
    	    		for (int i = 0; i < count; i++) {
    	    			particles[i] = new Particle();
    	    			particles[i].init(particlesInit[0], particlesInit[1], particlesInit[2], particlesInit[3]);
    	    		}    	    		
	    			effectsActive = true;
					setState(12);
	    		}
	    		break;
			default:
	    		break;
		}		
	}

	private static final boolean isEffectActive() {
		return cannon != null ? (getState() == 12 && cannon.isReady() && effectsActive) : false; 
	}

	private static final void updateEffects() {		
		try {
			// Dead particles respawn in the same box, so the effect keeps running until
			// clearEffects.
			if (particles == null) {
				return;
			}
			for (int i = 0; i < particles.length; i++) {
				if (particles[i] != null) {
					particles[i].update();
					if (!particles[i].alive) {
						particles[i].init(particlesInit[0], particlesInit[1], particlesInit[2], particlesInit[3]);
					}
				}
			}
		} catch (Exception ex) {
			
		}
	}

	private static void clearEffects() {
		effectsActive = false;

		if (particles != null) {
			for (int i = 0; i < particles.length; i++) {
				particles[i] = null;
			}
			particles = null;
		}
		particlesInit = null;
	}
	
	private static void paintScore(Graphics g) {
    	// draw particles
		if (isEffectActive()) {
			try {
				if (particles != null) {
					for (int i = 0; i < particles.length; i++) {
						if (particles[i] != null) {
							if (particles[i].alive) {
								particles[i].draw(g);
							}
						}
					}
				}
			} catch (Exception ex) {
				
			}
		}
		String text = null;
		
		switch (getState()) {
		case 11:		
		case 12:
    		// Shows the bonus percentage and the initial bonus amount while the cannon comes in
    		// and fires.
    		text = "" + Resources.getText(70) + getBonus() + "%";
    		
    		effectY = cannon.getY();
    		largeFont.drawString(g, text, largeFont.centerX(text), effectY);
    		effectY += largeFont.getHeight();
    			
    		text = "" + displayedBonus;
    		largeFont.drawString(g, text, largeFont.centerX(text), effectY);
    		break;
    	default:
    		break;
		}		
		
		switch (getState()) { 
		case 12:
		case 13:
			// Counts the bonus into score by one step per paint. A bonus of 100 with step 25 takes
			// four paints, and a remainder smaller than the step is added whole and ends the
			// counting.
			if (pendingBonus > 0 && bonusPending) {
				if (pendingBonus < bonusStep) {
					score += pendingBonus;
					pendingBonus = 0;
					bonusPending = false;
				} else {
					score += bonusStep;
					pendingBonus -= bonusStep;
				}
			}
			break;
		default:
			break;
		}		
	}

	public static void initRecords() {		
		// Five score slots; only the first three record ids are set, and the zeros are skipped
		// when measuring.
		scores = new int[5];
		recordIds = new int[5];
		recordIds[0] = 42;
		recordIds[1] = 43;
		recordIds[2] = 44;

		// measure record height
		maxHeight = 0;
		getMaxHeight();
	}

    /**
     * Measure max height
     * @return
     */
	private static int getMaxHeight() {
    	try {
    		// Measures the tallest record image once and caches it until initRecords resets it.
    		if (maxHeight <= 0) {
		    	for (int i = 0; i < recordIds.length; i++) {
		    		if (recordIds[i] != 0) {
		    			if (maxHeight < Resources.getImageHeight(recordIds[i])) {
		    				maxHeight = Resources.getImageHeight(recordIds[i]);
		    			}
		    		}    		                 		
		    	}
    		}
    	} catch (Exception ex) {
    		
    	}
    	return maxHeight;
	}
	
	public static int getTopScore() {
		return scores[0];
	}
	
	/**
	 * Insert at first spot
	 * @param valueNew
	 */
	private static void insertScore(int valueNew) {
		// Shifts every entry down one place, dropping the last; for example, 50, 40, 30, 20, 10
		// with 60 becomes 60, 50, 40, 30, 20.
		for (int i = scores.length - 2; i > -1; i--) {
			scores[i + 1] = scores[i];
		}
		scores[0] = valueNew;
	}
	
	private static void addScore(int valueNew) {
		// Appends the score to a copy one slot longer, sorts the copy with RandomUtil.sortInts and
		// keeps its first five entries.
		int[] scoresTemp = new int[scores.length + 1];
		int i = 0;
		for (; i < scores.length; i++) {
			scoresTemp[i] = scores[i];
		}
		scoresTemp[i] = valueNew;

		RandomUtil.sortInts(scoresTemp);
		// copy back
		for (int k = 0; k < scores.length; k++) {
			scores[k] = scoresTemp[k];
		}
	}
}
