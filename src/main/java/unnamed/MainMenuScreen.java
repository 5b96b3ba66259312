/*
 * Keeps a set of static MenuItem lists chosen by small integer ids, rebuilds them for whichever
 * screen BaseScreen reports, sends pointer and update events to them, and paints the status, score
 * and text panels. Panel positions come from device height percentages, image heights and font
 * heights. Help pages are measured once in showMenu with a null Graphics and stored through
 * setContentSize. drawScrollArea then draws them clipped and shifted by scrollOffset, and
 * handleScrollInput moves that offset from touch drags and keys. A list must be created with
 * initList before addItem writes to it, and resetState releases them all. setViewSize and
 * tickProgress animate the currentProgress value that drawProgressBar shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Nearly every member is static. An instance exists only to serve as the ItemListener of the
 * language buttons, created on first need in layoutCurrentScreen.
 */
public class MainMenuScreen extends BaseScreen implements ItemListener {
    /**
     * Main list, id 1. layoutCurrentScreen recreates it for each screen, and pointer, refresh and
     * drawScrollArea calls use it. Items added under ids 0, 4 and 5 are appended here as well as
     * to their own list.
     */
    private static Vector items;
    /**
     * Header list, id 2. It holds the item with id 32 that setItemEnabled and setHidden look up,
     * until a later initList(2) replaces the Vector.
     */
    private static Vector headerItems;
    /**
     * Dialog list, id 3. It receives pointer events and updates only while a Popup is open and
     * ready.
     */
    private static Vector dialogItems;
    /**
     * List id 6. In this class it is only created, appended to, returned and cleared through the
     * id switches.
     */
    private static Vector extraItems;
    /**
     * List id 8. Unlike the other lists, initList(-1) leaves it in place, and only initList(7)
     * drops it.
     */
    private static Vector auxItems;
    /**
     * Shared listener for the language buttons. It is created lazily in layoutCurrentScreen and
     * cleared by resetInstance.
     */
    private static MainMenuScreen instance;
    /**
     * Action waiting to be attached to the next screen's button. -1 means none, and
     * consumePendingAction restores -1 after each read.
     */
    private static int pendingAction = -1;
    private static String pageTitle;
    /**
     * Value shown by drawProgressBar in mode 1. tickProgress moves it one step toward
     * targetProgress every third tick while progressAnimating is set.
     */
    private static int currentProgress;
    private static int targetProgress;
    /**
     * Counts 0 to 2 between steps of currentProgress.
     */
    private static int progressTick;
    private static boolean progressAnimating;
    /**
     * Only cleared, in releaseHelpImages.
     */
    private static Image[] images;
    /**
     * Built in showMenu from a sprite frame and drawn by drawScrollArea while the page extends
     * above the view.
     */
    private static Image upArrow;
    /**
     * Drawn by drawScrollArea while the page extends below the view.
     */
    private static Image downArrow;
    /**
     * Vertical shift applied to the scrolled page. handleScrollInput keeps it at 0 or below, and 0
     * shows the page top.
     */
    private static int scrollOffset;
    /**
     * Top of the scroll view, written by drawScrollArea on every draw and read by
     * handleScrollInput. Input handled before the first draw sees 0.
     */
    private static int scrollTop;
    /**
     * Touch y from the previous press or drag step. Drag deltas are measured against it.
     */
    private static int lastTouchY;
    /**
     * Drives the arrow bounce. drawScrollArea turns its value into a pixel shift.
     */
    private static Animator arrowAnimator;
    /**
     * Set while both arrows show and the bounce has passed through zero. While it is set, both
     * arrows are drawn unshifted.
     */
    private static boolean arrowsStill;
    /**
     * Which single arrow bounces. These flags persist between frames and change only when the set
     * of visible arrows changes.
     */
    private static boolean bounceDown;
    private static boolean bounceUp;
    /**
     * Index 0 to 3 of the measured page, or -1 when none is set up. At -1, drawScrollArea and
     * handleScrollInput skip all paging work.
     */
    private static int helpPage;
    /**
     * Measured page size from showMenu. The height is raised to at least the minimum visible area.
     */
    private static int view_Width;
    private static int view_Height;

    /**
     * Drops every list through -1, then nulls dialogItems again through -2, which also requests
     * garbage collection, and finally clears the listener instance.
     */
    public static final void resetState() {
        initList(-1);
        initList(-2);
        resetInstance();
    }

    public static void resetInstance() {
        instance = null;
        Device.collectGarbage();
    }

    /**
     * Maps ids to lists. Ids 4 and 5 return Vectors owned by JewelGame, while 0, 7 and unknown ids
     * return null. This means items added under id 0 can be read back only through list 1 or 2.
     */
    public static final Vector getList(int listId) {
        switch (listId) {
            case 1: {
                return items;
            }
            case 2: {
                return headerItems;
            }
            case 3: {
                return dialogItems;
            }
            case 4: {
                return JewelGame.sprites;
            }
            case 5: {
                return JewelGame.effects;
            }
            case 6: {
                return extraItems;
            }
            case 8: {
                return auxItems;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Appends to the list chosen by id. Ids 0, 4 and 5 append to the main list too, so for example
     * addItem(item, 0) puts the same object in items and headerItems. Ids 7 and unknown ids are
     * ignored.
     */
    public static final void addItem(MenuItem item, int listId) {
        Vector vector;
        switch (listId) {
            case 0: {
                items.addElement(item);
                vector = headerItems;
                break;
            }
            case 1: {
                vector = items;
                break;
            }
            case 2: {
                vector = headerItems;
                break;
            }
            case 3: {
                vector = dialogItems;
                break;
            }
            case 4: {
                items.addElement(item);
                vector = JewelGame.sprites;
                break;
            }
            case 5: {
                items.addElement(item);
                vector = JewelGame.effects;
                break;
            }
            case 6: {
                vector = extraItems;
                break;
            }
            case 8: {
                vector = auxItems;
                break;
            }
            default: {
                return;
            }
        }
        // The target list must already exist. If initList has not created it, the Vector reference
        // is null and this throws NullPointerException.
        vector.addElement(item);
    }

    /**
     * Negative ids release lists, and ids 0 to 6 and 8 create fresh, empty Vectors. Creating does
     * not empty the old Vector; it only drops this class's reference to it.
     */
    public static void initList(int listId) {
        switch (listId) {
            case -2: {
                dialogItems = null;
                break;
            }
            case -1: {
                // Empties each list before dropping it, so any other holder of the same Vector
                // also sees it empty. The null checks make a repeated -1 harmless.
                if (items != null) {
                    items.removeAllElements();
                    items = null;
                }
                if (headerItems != null) {
                    headerItems.removeAllElements();
                    headerItems = null;
                }
                if (extraItems != null) {
                    extraItems.removeAllElements();
                    extraItems = null;
                }
                if (JewelGame.sprites != null) {
                    JewelGame.sprites.removeAllElements();
                    JewelGame.sprites = null;
                }
                if (JewelGame.effects != null) {
                    JewelGame.effects.removeAllElements();
                    JewelGame.effects = null;
                }
                if (dialogItems != null) {
                    dialogItems.removeAllElements();
                    dialogItems = null;
                }
                Device.collectGarbage();
                return;
            }
            case 0: {
                items = new Vector();
                headerItems = new Vector();
                return;
            }
            case 1: {
                items = new Vector();
                return;
            }
            case 2: {
                headerItems = new Vector();
                return;
            }
            case 3: {
                dialogItems = new Vector();
                return;
            }
            case 4: {
                JewelGame.sprites = new Vector();
                return;
            }
            case 5: {
                JewelGame.effects = new Vector();
                return;
            }
            case 6: {
                extraItems = new Vector();
                return;
            }
            case 7: {
                auxItems = null;
                break;
            }
            case 8: {
                auxItems = new Vector();
                return;
            }
            default: {
                return;
            }
        }
        // Reached only by -2 and 7. Every creating id returns before this line, and -1 collects by
        // itself.
        Device.collectGarbage();
    }

    /**
     * Maps action codes to screen changes or external launches. Unknown codes, and codes handled
     * elsewhere, fall through to do nothing.
     */
    public static void handleAction(int action) {
        switch (action) {
            case 4: {
                // Stores 14 as the pending action before opening screen 16. Screens 16, 17 and 18
                // get buttons for actions 27, 28 and 29, which lead to screens 17, 18 and 19.
                // Screen 19's button consumes the pending value, so if nothing replaced it, action
                // 14 releases the help images and goes to screen 9.
                setPendingAction(14);
                BaseScreen.setScreen(16);
                return;
            }
            case 5: {
                try {
                    // Any exception while opening is swallowed, so a failure leaves the current
                    // screen unchanged.
                    Device.openUrl("http://m.portal.example");
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            case 6: {
                BaseScreen.setScreen(20);
                return;
            }
            case 14: {
                // Clears the help images and sets helpPage to -1 before switching, so
                // drawScrollArea no longer draws a page on the next screen.
                releaseHelpImages();
                BaseScreen.setScreen(9);
                return;
            }
            case 25: {
                Device.launch(Device.getUrl(3));
                return;
            }
            case 26: {
                Device.launch(Device.getUrl(4));
                return;
            }
            case 27: {
                BaseScreen.setScreen(17);
                return;
            }
            case 28: {
                BaseScreen.setScreen(18);
                return;
            }
            case 29: {
                BaseScreen.setScreen(19);
                return;
            }
            case 31: {
                Popup.show(null, 0, -1, Resources.getText(102));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only acts while BaseScreen is active. An open, ready popup gets the event together with the
     * dialog list, and the main list gets it only when no popup is open.
     */
    public static void onPointerEvent(int type, int x, int y) {
        if (BaseScreen.isActive()) {
            if (Popup.isOpen() && Popup.isReady()) {
                Popup.onPointer(type, x, y);
                ItemList.handlePointer(getList(3), type, x, y);
            }
            // isOpen is read again after the first branch. If the popup closes while handling the
            // event, the same event also reaches the main list.
            if (!Popup.isOpen() && BaseScreen.isInteractive() && BaseScreen.isActive()) {
                ItemList.handlePointer(getList(1), type, x, y);
            }
        }
    }

    /**
     * Same routing as onPointerEvent: the dialog list updates while a ready popup is open, and the
     * main list updates when none is open.
     */
    public static void refreshMenus() {
        if (BaseScreen.isActive()) {
            if (Popup.isOpen() && Popup.isReady()) {
                ItemList.update(getList(3));
            }
            if (!Popup.isOpen()) {
                ItemList.update(getList(1));
            }
        }
    }

    public static int getHeaderHeight() {
        return Resources.getImageHeight(28);
    }

    /**
     * Same value as getTopOffset: the device height minus the height of image 28.
     */
    public static final int getContentHeight() {
        return Device.getHeight() - getHeaderHeight();
    }

    /**
     * Any exception from painting is swallowed, and the result is 0 whether painting succeeds or
     * fails.
     */
    public static int paintSafely(Graphics g) {
        try {
            BaseScreen.paintScreen(g);
        }
        catch (Exception exception) {}
        return 0;
    }

    public static int getTitleHeight() {
        return Resources.getImageHeight(35);
    }

    /**
     * Recreates the header list and places the item with id 32 inside the title bar. Callers must
     * create the main list first, because addItem with id 0 also writes there.
     */
    private static void buildMainMenu() {
        initList(2);
        SpriteFrame style = new SpriteFrame(34);
        style.mode = 2;
        style.align = 2;
        style.rows = 1;
        style.columns = 14;
        // Shift binds looser than minus, so this is (titleHeight - boxHeight) / 2. For example, a
        // title of 40 and image 37 of 30 give top 5. An item height of 20 then gives y = 5 + 5 =
        // 10, centred in the box.
        int top = getTitleHeight() - Resources.getImageHeight(37) >> 1;
        int y = top + (Resources.getImageHeight(37) - getItemHeight() >> 1);
        // Right-aligned to the screen edge, then moved right by 10% of the item width.
        int left = Device.getWidth() - getItemWidth();
        int x = left + TextUtil.percent(10, getItemWidth());
        MenuItem item = new MenuItem(x, y, style, 32);
        addItem(item, 0);
        // The lists hold this same object, so setting the width after adding still takes effect.
        item.width = getItemWidth();
        ItemList.initFocus(getList(2));
        // Enabled here. Most screens disable the item again later in layoutCurrentScreen.
        setItemEnabled(true);
    }

    /**
     * Does nothing when the header list has no item with id 32.
     */
    private static void setItemEnabled(boolean enabled) {
        MenuItem item = ItemList.findById(getList(2), 32);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Sets visibility rather than the enabled state, again only on item 32 of the header list.
     */
    public static void setHidden(boolean hidden) {
        MenuItem item = ItemList.findById(getList(2), 32);
        if (item != null) {
            item.visible = !hidden;
        }
    }

    /**
     * Mirrors the value into BaseScreen.lastAction. That copy is not reset by
     * consumePendingAction.
     */
    public static void setPendingAction(int action) {
        pendingAction = action;
        BaseScreen.lastAction = action;
    }

    /**
     * A second call without a new setPendingAction returns -1.
     */
    public static int consumePendingAction() {
        int action = pendingAction;
        pendingAction = -1;
        return action;
    }

    /**
     * Builds a button with upper-cased text from resource textId and appends it to the main list
     * only. A negative y places it near the bottom of the screen.
     */
    public static MenuItem createItem(int action, int textId, int y) {
        BitmapFont font = BitmapFont.get(0);
        SpriteFrame style = new SpriteFrame(32);
        style.mode = 2;
        style.rows = 1;
        style.columns = 4;
        if (y < 0) {
            // For example, a height of 320 and a getButtonWidth of 40 give 320 - 40 - (10% of 40)
            // = 276, if percent yields 4 for those values.
            y = Device.getHeight() - getButtonWidth() - TextUtil.percent(10, getButtonWidth());
        }
        int x = getButtonX();
        MenuItem item = new MenuItem(x, y, style, action, font, Resources.getText(textId).toUpperCase());
        addItem(item, 1);
        return item;
    }

    public static void setPageTitle(String string) {
        pageTitle = string;
    }

    public static String getPageTitle() {
        return pageTitle;
    }

    public static int getButtonHeight() {
        // Frame width of sprite 32 split into 4 columns. layoutCurrentScreen uses it as lineWidth,
        // the horizontal step between landscape rows.
        return Device.getSpriteWidth(32, 4);
    }

    public static int getButtonWidth() {
        // Frame height of sprite 32 with 1 row. Layout code uses it as the vertical step between
        // stacked buttons.
        return Device.getSpriteHeight(32, 1);
    }

    public static int getButtonX() {
        return Device.getSpriteCenterX(32, 4, 1);
    }

    public static int getItemWidth() {
        return Device.getSpriteWidth(34, 14);
    }

    public static int getItemHeight() {
        return Device.getSpriteHeight(34, 1);
    }

    public static void drawCenteredLabel(Graphics g, int frame, int x, int y) {
        // Draws one frame of sprite 34, sliced into 14 columns and 1 row, with its corner at x, y.
        Device.drawSprite(g, 34, 14, 1, frame, x, y);
    }

    public static int getToolButtonWidth() {
        return Device.getSpriteWidth(33, 2);
    }

    /**
     * Rebuilds the main and header lists for the current screen. Any exception aborts the build
     * and is swallowed, leaving whatever items were added before it. Screens it does not handle
     * end with only the header item.
     */
    public static void layoutCurrentScreen() {
        try {
            // Must come before buildMainMenu, whose addItem with id 0 also appends to the main
            // list.
            initList(1);
            buildMainMenu();
            BitmapFont font = BitmapFont.get(0);
            boolean landscape = Device.isLandscape();
            SpriteFrame style = new SpriteFrame(32);
            style.mode = 2;
            style.rows = 1;
            style.columns = 4;
            int margin = TextUtil.percent(10, Device.getHeight());
            switch (BaseScreen.getScreen()) {
                case 9:
                case 13: {
                    // Screen 13 first gets a bottom button carrying the pending action, so the
                    // items after it shift down by one index.
                    if (BaseScreen.getScreen() == 13) {
                        createItem(consumePendingAction(), 16, -1);
                    }
                    // The badge shows on screen 9, and on screen 13 only at difficulty 1. On
                    // screen 13 it sits where drawStatusPanel would draw its row, at
                    // computeFooterY, and drawStatusPanel draws nothing there at difficulty 1.
                    if (BaseScreen.getScreen() == 9 || BubbleShooter.getDifficulty() == 1) {
                        int badgeY = computeTopY();
                        if (BaseScreen.getScreen() == 13) {
                            badgeY = computeFooterY();
                        }
                        String label = new StringBuffer().append(Resources.getText(35)).append(" ").append(JewelGame.getCounter(4)).append("%").toString();
                        getItemHeight();
                        int itemWidth = getItemWidth();
                        // The badge is one item width for the sprite, plus the label, plus half an
                        // item width of padding. For example, a screen of 240, an item width of 20
                        // and a label of 60 give 90, so badgeX = (240 - 90) >> 1 = 75.
                        int badgeWidth = itemWidth + font.stringWidth(label) + (itemWidth >> 1);
                        int badgeX = Device.getWidth() - badgeWidth >> 1;
                        ElementRow[] rows = new ElementRow[1];
                        rows[0] = new ElementRow();
                        RowElement[] elements = new RowElement[2];
                        elements[0] = new SpriteElement(34, 8, 14, 1);
                        elements[1] = new TextElement(label, font);
                        ElementRow.addAll(rows[0], elements);
                        MenuItem badge = new MenuItem(badgeX, badgeY, rows, 31);
                        addItem(badge, 1);
                        // The width is set after adding, on the shared object. The item's width is
                        // half an item width, not the full badge.
                        badge.width = getItemWidth() >> 1;
                    }
                    // Rows start lower in landscape (65%) than in portrait (47%) of the screen
                    // height.
                    int scoreTop = TextUtil.percent(landscape ? 65 : 47, Device.getHeight());
                    int bottom = Device.getHeight() - margin;
                    int freeSpace = bottom - scoreTop;
                    // This is (freeSpace - 2 * buttonWidth) / 2, which centres two button heights
                    // in the free band. For example, scoreTop 150, bottom 288 and buttons of 40
                    // give gap (138 - 80) >> 1 = 29, so rowY = 179.
                    int gap = freeSpace - getButtonWidth() - getButtonWidth() >> 1;
                    int rowY = scoreTop + gap;
                    int lineHeight = getButtonWidth();
                    int lineWidth = getButtonHeight();
                    int base;
                    int shift;
                    if (!landscape) {
                        base = lineHeight;
                        shift = 4;
                    } else {
                        base = lineWidth;
                        shift = 6;
                    }
                    // Portrait uses a sixteenth of the row height and landscape a sixty-fourth of
                    // the row width. For example, a line height of 40 gives a spacing of 2.
                    int spacing = base >> shift;
                    ElementRow[] rows = new ElementRow[1];
                    rows[0] = new ElementRow();
                    RowElement[] elements = new RowElement[5];
                    String bonusText = "x10";
                    elements[0] = new TextElement(11, font);
                    elements[1] = new TextElement(" ");
                    elements[2] = new TextElement(12, font);
                    elements[3] = new SpriteElement(34, 1, 14, 1);
                    elements[4] = new TextElement(bonusText, font);
                    ElementRow.addAll(rows[0], elements);
                    // Landscape centres two rows side by side, because (lineWidth + spacing) << 1
                    // binds before the subtraction. For example, width 320, lineWidth 100 and
                    // spacing 1 give (320 - 202) >> 1 = 59. Portrait passes -2 as x, the same
                    // value used for the single buttons of screens 10 and 23.
                    int rowX = !landscape ? -2 : Device.getWidth() - (lineWidth + spacing << 1) >> 1;
                    SpriteFrame rowStyle = new SpriteFrame(32);
                    rowStyle.mode = 2;
                    rowStyle.rows = 1;
                    rowStyle.columns = 4;
                    rowStyle.align = 0;
                    // This row is created with id 0, and the selection below looks up that id. The
                    // next row gets id 1.
                    addItem(new MenuItem(rows, rowX, rowY, rowStyle, 0), 1);
                    // portrait stacks the rows vertically, landscape places them side by side
                    if (!landscape) {
                        rowY += lineHeight + spacing;
                    } else {
                        rowX += lineWidth + spacing;
                    }
                    ElementRow[] rows2 = new ElementRow[1];
                    rows2[0] = new ElementRow();
                    RowElement[] elements2 = new RowElement[1];
                    elements2[0] = new TextElement(13, font);
                    ElementRow.addAll(rows2[0], elements2);
                    SpriteFrame rowStyle2 = new SpriteFrame(32);
                    rowStyle2.mode = 2;
                    rowStyle2.rows = 1;
                    rowStyle2.columns = 4;
                    rowStyle2.align = 2;
                    addItem(new MenuItem(rows2, rowX, rowY, rowStyle2, 1), 1);
                    SpriteFrame toolStyle = new SpriteFrame(33);
                    toolStyle.mode = 2;
                    toolStyle.rows = 1;
                    toolStyle.columns = 2;
                    toolStyle.align = 0;
                    // Landscape screen 13 puts the tool buttons at 80% of the height, and every
                    // other case at 83%.
                    int toolY = TextUtil.percent(landscape ? BaseScreen.getScreen() == 13 ? 80 : 83 : 83, Device.getHeight());
                    // Replaces the header list. Item 32 from buildMainMenu stays in the main list
                    // but is no longer found by setItemEnabled or setHidden.
                    initList(2);
                    int toolGap = TextUtil.percent(10, getToolButtonWidth());
                    BitmapFont smallFont = BitmapFont.get(2);
                    // This centers three tool buttons, each getToolButtonWidth() wide plus a gap of 10%
                    // of that size.
                    int toolX = Device.getWidth() - (getToolButtonWidth() + toolGap) * 3 >> 1;
                    addItem(new MenuItem(toolX, toolY - toolGap, toolStyle, 4, smallFont, 106), 0);
                    // The middle button appears only at or above the required capability level.
                    // The third button's x uses a fixed offset of two slots, so a missing middle
                    // button leaves a gap instead of shifting it.
                    if (Capabilities.getLevel() >= Capabilities.requiredLevel) {
                        addItem(new MenuItem(toolX + getToolButtonWidth() + toolGap, toolY - toolGap, toolStyle, 5, smallFont, 107), 0);
                    }
                    addItem(new MenuItem(toolX + (getToolButtonWidth() + toolGap) * 2, toolY - toolGap, toolStyle, 6, smallFont, 105), 0);
                    // Both screens focus the play row, wherever the pending button and the badge
                    // have put it.
                    int selection = getList(1).indexOf(ItemList.findById(getList(1), 0)) + 1;
                    ItemList.setSelection(getList(1), selection);
                    ItemList.initFocus(getList(2));
                    // Landscape also initialises focus on the main list. Both paths end the
                    // method, because break only leaves the switch.
                    if (landscape) {
                        ItemList.initFocus(getList(1));
                        break;
                    }
                    return;
                }
                case 10: {
                    getButtonHeight();
                    getButtonWidth();
                    int y = TextUtil.percent(80, Device.getHeight());
                    // Added to the main list after item 32, so selection 2 below picks this
                    // button.
                    addItem(new MenuItem(-2, y, style, 12, font, 20), 1);
                    setItemEnabled(false);
                    ItemList.setSelection(getList(1), 2);
                    break;
                }
                case 11: {
                    // The pending action becomes the bottom button. The second button, added with
                    // id 0, is the third main-list item and is the one selected.
                    createItem(consumePendingAction(), 109, -1);
                    int x = getButtonX();
                    int y = TextUtil.percent(76, Device.getHeight());
                    addItem(new MenuItem(x, y, style, 16, font, 30), 0);
                    setItemEnabled(false);
                    ItemList.setSelection(getList(1), 3);
                    break;
                }
                case 12: {
                    createItem(consumePendingAction(), 109, -1);
                    ItemList.setSelection(getList(1), 2);
                    break;
                }
                case 14: {
                    setItemEnabled(false);
                    JewelGame.buildMenu();
                    break;
                }
                case 15:
                case 21: {
                    int y = TextUtil.percent(80, Device.getHeight());
                    // Same bottom button as elsewhere, but placed at 80% of the height instead of
                    // at the createItem default.
                    createItem(consumePendingAction(), 16, y);
                    setItemEnabled(false);
                    ItemList.setSelection(getList(1), 2);
                    break;
                }
                case 16: {
                    // Each help page's button carries the action that opens the next page. The
                    // sequence is traced at handleAction.
                    createItem(27, 16, -1);
                    ItemList.initFocus(getList(1));
                    ItemList.setSelection(getList(1), 2);
                    setItemEnabled(false);
                    break;
                }
                case 17: {
                    createItem(28, 16, -1);
                    ItemList.initFocus(getList(1));
                    ItemList.setSelection(getList(1), 2);
                    setItemEnabled(false);
                    break;
                }
                case 18: {
                    createItem(29, 16, -1);
                    ItemList.initFocus(getList(1));
                    ItemList.setSelection(getList(1), 2);
                    setItemEnabled(false);
                    break;
                }
                case 19: {
                    // The last help page takes the pending action, which handleAction(4) set to 14
                    // on entry to the sequence.
                    createItem(consumePendingAction(), 98, -1);
                    ItemList.initFocus(getList(1));
                    ItemList.setSelection(getList(1), 2);
                    setItemEnabled(false);
                    break;
                }
                case 20: {
                    createItem(14, 16, TextUtil.percent(80, Device.getHeight()));
                    ItemList.setSelection(getList(1), 2);
                    break;
                }
                case 22: {
                    // Hides header item 32. Each language button is then stacked below the
                    // previous one, one getButtonWidth apart.
                    setHidden(true);
                    int x = getButtonX();
                    // Centres all language buttons in the header band below the content area. For
                    // example, content 200, header 120 and three buttons of 30 give 200 + ((120 -
                    // 90) >> 1) = 215. drawLanguageTitle uses the same formula.
                    int y = getContentHeight() + (getHeaderHeight() - Resources.getLanguageCount() * getButtonWidth() >> 1);
                    if (instance == null) {
                        instance = new MainMenuScreen();
                    }
                    for (int i = 0; i < Resources.getLanguageCount(); i++) {
                        String name = Resources.getLanguageNames()[i];
                        MenuItem item = new MenuItem(x, y, style, -1, font, name);
                        addItem(item, 0);
                        // All language buttons share one listener, whose onItemAction switches the
                        // language.
                        item.listener = instance;
                        // The third data value is the language index. onItemAction receives it as
                        // language.
                        item.setData(-1, -1, i);
                        y += getButtonWidth();
                    }
                    ItemList.setSelection(getList(1), 1);
                    break;
                }
                case 23: {
                    createItem(14, 109, TextUtil.percent(80, Device.getHeight()));
                    setItemEnabled(false);
                    // Added with id 0, so it also goes into the header list. Selection 3 picks it
                    // in the main list.
                    addItem(new MenuItem(-2, TextUtil.percent(60, Device.getHeight()), style, 3, font, 30), 0);
                    ItemList.setSelection(getList(1), 3);
                    return;
                }
                default: {
                    return;
                }
            }
        }
        catch (Exception exception) {}
    }

    /**
     * Draws two centred lines, counter 5 and then the level. The second line starts one pixel
     * short of a full font height, yet the returned height is a full two font heights.
     */
    private static int drawLabelRowSize(Graphics g, int y) {
        BitmapFont font = BitmapFont.get(0);
        String string = new StringBuffer().append(Resources.getText(36)).append(": ").append(JewelGame.getCounter(5)).toString();
        font.drawString(g, string, font.centerX(string), y);
        int nextY = y + (font.getHeight() - 1);
        String level = new StringBuffer().append(Resources.getText(37)).append(JewelGame.getLevel()).toString();
        font.drawString(g, level, font.centerX(level), nextY);
        return font.getHeight() << 1;
    }

    public static int getTopOffset() {
        return Device.getHeight() - Resources.getImageHeight(28);
    }

    /**
     * Places the screen 9 badge relative to drawHeader's separator. drawHeader uses the same base
     * (34% of height plus 1.5 font heights) plus one image 31 height, while this subtracts two.
     * The badge therefore sits three separator heights above that separator.
     */
    private static int computeTopY() {
        getTopOffset();
        BitmapFont font = BitmapFont.get(0);
        int top = TextUtil.percent(34, Device.getHeight());
        int y = top + (font.getHeight() + (font.getHeight() >> 1));
        y -= Resources.getImageHeight(31);
        return y - Resources.getImageHeight(31);
    }

    /**
     * Draws a title, the top score, a separator, the two label rows and, except on low-resolution
     * devices, two more separators. Each y is derived from the one above it.
     */
    public static void drawHeader(Graphics g) {
        int y = getTopOffset() + TextUtil.percent(7, Device.getHeight());
        BitmapFont font = BitmapFont.get(0);
        String string = Resources.getText(34).toUpperCase();
        font.drawString(g, string, font.centerX(string), y);
        int scoreY = y + font.getHeight();
        String score = new StringBuffer().append("").append(BubbleShooter.getTopScore()).toString();
        int x = BitmapFont.numberCenterX(score);
        BitmapFont.drawNumber(g, score, x, scoreY);
        int top = TextUtil.percent(34, Device.getHeight());
        // Base line: 34% of the screen height plus one and a half font heights, then one separator
        // height below that.
        int lineY = top + (font.getHeight() + (font.getHeight() >> 1)) + Resources.getImageHeight(31);
        Device.drawImage(g, 31, Resources.getCenteredX(31), lineY, 0);
        int rowY = lineY + Resources.getImageHeight(31);
        int endY = rowY + drawLabelRowSize(g, rowY);
        if (!Device.isLowRes()) {
            Device.drawImage(g, 31, Resources.getCenteredX(31), endY, 0);
            int footerY = TextUtil.percent(78, Device.getHeight());
            Device.drawImage(g, 31, Resources.getCenteredX(31), footerY, 0);
        }
    }

    /**
     * Repeats drawStatusPanel's arithmetic up to the y where its difficulty row starts (rowY).
     * This lets layoutCurrentScreen place the screen 13 badge exactly there.
     */
    private static int computeFooterY() {
        int y = getTopOffset() + TextUtil.percent(10, Resources.getImageHeight(28)) + BitmapFont.get(0).getHeight();
        y += BitmapFont.getNumberHeight() + (BitmapFont.get(2).getHeight() >> 2);
        return y + Resources.getImageHeight(31);
    }

    /**
     * Draws the current score, then a row that depends on difficulty. Difficulty 1 draws a bonus
     * row at a fixed screen percentage, and difficulty 2 draws a combo row at rowY plus the two
     * label rows. Other difficulties stop after the score separator.
     */
    public static void drawStatusPanel(Graphics g) {
        BitmapFont font = BitmapFont.get(0);
        String string = Resources.getText(41);
        int y = getTopOffset() + TextUtil.percent(10, Resources.getImageHeight(28));
        font.drawString(g, string, font.centerX(string), y);
        int scoreY = y + font.getHeight();
        String score = new StringBuffer().append("").append(BubbleShooter.getScore()).toString();
        int x = BitmapFont.numberCenterX(score);
        BitmapFont.drawNumber(g, score, x, scoreY);
        int lineY = scoreY + (BitmapFont.getNumberHeight() + (BitmapFont.get(2).getHeight() >> 2));
        Device.drawImage(g, 31, Resources.getCenteredX(31), lineY, 0);
        int rowY = lineY + Resources.getImageHeight(31);
        switch (BubbleShooter.getDifficulty()) {
            case 1: {
                // Difficulty 1 ignores rowY and uses 53% (landscape) or 47% (portrait) of the
                // height. In the layout, the badge item occupies rowY at this difficulty.
                int bonusY = TextUtil.percent(Device.isLandscape() ? 53 : 47, Device.getHeight());
                ElementRow row = new ElementRow();
                RowElement[] elements = new RowElement[3];
                elements[0] = new TextElement(40, 0);
                elements[1] = new SpriteElement(34, 1, 14, 1);
                elements[2] = new TextElement(new StringBuffer().append("x").append(BubbleShooter.getBonusPoints()).toString(), 0);
                ElementRow.addAll(row, elements);
                row.draw(g, row.centerX(), bonusY);
                int separatorY = bonusY + row.height;
                Device.drawImage(g, 31, Resources.getCenteredX(31), separatorY, 0);
                ElementRow.release(elements);
                break;
            }
            case 2: {
                ElementRow row = new ElementRow();
                RowElement[] elements = new RowElement[3];
                elements[0] = new TextElement(new StringBuffer().append(Resources.getText(40)).append(" ").toString(), 0);
                elements[1] = new IconElement(41);
                elements[2] = new TextElement(new StringBuffer().append("x").append(BubbleShooter.getCombo()).toString(), 0);
                ElementRow.addAll(row, elements);
                row.draw(g, row.centerX(), rowY);
                ElementRow.release(elements);
                // The combo row is assumed to be one font height tall. The label rows follow, then
                // a closing separator at their end.
                int infoY = rowY + font.getHeight();
                int endY = infoY + drawLabelRowSize(g, infoY);
                Device.drawImage(g, 31, Resources.getCenteredX(31), endY, 0);
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Start x of the right-hand box that holds the slot icons, relative to the right edge. For
     * example, width 240, item width 20, a 10% value of 2 and image 37 of width 60 give 240 - 20 +
     * 2 + 10 - 60 = 172.
     */
    private static int computeLayoutOffset() {
        int x = Device.getWidth() - getItemWidth() + TextUtil.percent(10, getItemWidth()) + (getItemWidth() >> 1);
        return x - Resources.getImageWidth(37);
    }

    /**
     * Measures without drawing, with filled slots counted in and 4 - filled missing. It returns
     * the x just past the filled slots and the y at 2% of the height.
     */
    public static int[] getSlotPosition(int filled) {
        return layoutSlotsFor(null, computeLayoutOffset(), TextUtil.percent(2, Device.getHeight()), filled, 4 - filled, false);
    }

    /**
     * Lays out curr + missing slot icons, or only curr when measuring, one per 56% of the item
     * width. Slots before curr get frame 4 and slots after get frame 5. Slot curr gets frame 4
     * with a clipped frame 5 over it. Measuring returns {x after the last slot, y, 0, 0}; drawing
     * returns null.
     */
    public static int[] layoutSlotsFor(Graphics g, int x, int y, int curr, int missing, boolean draw) {
        // The first slot is indented by 35% of one slot step.
        int slotX = x + TextUtil.percent(35, TextUtil.percent(56, getItemWidth()));
        int[] result = null;
        int count = draw ? curr + missing : curr;
        for (int i = 0; i < count; i++) {
            if (draw) {
                if (i == curr) {
                    // the refilling slot is drawn partially, clipped by the elapsed time
                    drawCenteredLabel(g, 4, slotX, y);
                    int itemHeight = getItemHeight();
                    // (9 - timer minutes) * 9 runs from 81 at 0 minutes to 0 at 9 minutes. More
                    // elapsed minutes leave a smaller cut, so more of frame 5 shows over frame 4.
                    int cut = TextUtil.percent((9 - JewelGame.getTimerMinutes()) * 9, itemHeight);
                    // Saves the clip first, because the clip set here would otherwise limit
                    // everything drawn after this slot.
                    Device.saveClip(g);
                    g.setClip(slotX, y, getItemWidth(), itemHeight - cut);
                    drawCenteredLabel(g, 5, slotX, y);
                    Device.restoreClip(g);
                } else if (i < curr) {
                    drawCenteredLabel(g, 4, slotX, y);
                } else if (i > curr) {
                    drawCenteredLabel(g, 5, slotX, y);
                }
            }
            slotX += TextUtil.percent(56, getItemWidth());
        }
        // Only the measuring call builds a result. Its x is past curr slots, because count was
        // curr.
        if (!draw) {
            result = new int[4];
            result[0] = slotX;
            result[1] = y;
        }
        return result;
    }

    /**
     * Draws the title bar: a background, a box with counter 2, the progress bar at 45% of the
     * width, and a box with four slots filled from counter 3. Any exception ends drawing silently,
     * which also covers a zero threshold in drawProgressBar.
     */
    public static void drawSettingsPanel(Graphics g) {
        try {
            Device.drawImage(g, 35, 0, 0, 0);
            int titleHeight = getTitleHeight();
            int left = TextUtil.percent(3, Device.getWidth());
            int boxY = titleHeight - Resources.getImageHeight(37) >> 1;
            Device.drawImage(g, 37, left, boxY, 0);
            Device.drawSprite(g, 34, 14, 1, 1, left, boxY + (Resources.getImageHeight(37) - getItemHeight() >> 1));
            int textY = boxY + (Resources.getImageHeight(37) - BitmapFont.getNumberHeight() >> 1);
            int count = JewelGame.getCounter(2);
            // While a bonus is active, the bonus points are taken off the shown count.
            if (JewelGame.isBonusActive()) {
                count -= JewelGame.getBonusPoints();
            }
            int textX = left + getItemWidth();
            BitmapFont.drawNumber(g, new StringBuffer().append("").append(count).toString(), textX, textY);
            drawProgressBar(g, TextUtil.percent(45, Device.getWidth()), titleHeight - Resources.getImageHeight(38) >> 1, 1);
            int filled = JewelGame.getCounter(3);
            if (JewelGame.isBonusActive()) {
                filled -= JewelGame.getBonusLives();
            }
            int slotsX = computeLayoutOffset();
            Device.drawImage(g, 37, slotsX, boxY, 0);
            BitmapFont font = BitmapFont.get(2);
            int slotsY = titleHeight - getItemHeight() >> 1;
            // With fewer than four slots filled, the icons move up a quarter font height to make
            // room for the time text drawn below them.
            if (filled < 4) {
                slotsY -= font.getHeight() >> 2;
            }
            layoutSlotsFor(g, slotsX, slotsY, filled, 4 - filled, true);
            if (filled < 4) {
                int timeY = slotsY + ((getItemHeight() >> 1) + (font.getHeight() >> 2));
                String string = new StringBuffer().append(Resources.getText(25)).append(":").append(JewelGame.getTimeText()).toString();
                int right = Device.getWidth() - getItemWidth() + TextUtil.percent(15, getItemWidth());
                font.drawString(g, string, right - font.stringWidth(string), timeY);
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Starts animating toward a higher value only. A target at or below currentProgress is
     * ignored, and a new target restarts the three-tick count.
     */
    public static void setViewSize(int target) {
        if (target > currentProgress) {
            targetProgress = target;
            progressTick = 0;
            progressAnimating = true;
        }
    }

    /**
     * Jumps immediately. It does not stop an animation in progress, which resumes toward
     * targetProgress if that is still higher.
     */
    public static void setCurrentProgress(int value) {
        currentProgress = value;
    }

    /**
     * One step per three calls. For example, from 5 toward 7, calls 1 and 2 only count, call 3
     * sets 6, call 6 sets 7, and call 7 finds the target reached and clears progressAnimating.
     */
    public static void tickProgress() {
        if (progressAnimating) {
            if (targetProgress > currentProgress) {
                // advance one step every third tick
                if (progressTick < 2) {
                    progressTick++;
                    return;
                }
                progressTick = 0;
                currentProgress++;
                return;
            }
            progressAnimating = false;
        }
    }

    /**
     * Mode 1 draws the empty bar and reveals the lower part of the full image in proportion to
     * progress. Mode 2 draws the full image. Other modes draw only the level number. It returns
     * the height used for centring: image 39 in mode 1, image 38 otherwise.
     */
    private static int drawProgressBar(Graphics g, int x, int y, int mode) {
        int width = Resources.getImageWidth(38);
        int height = Resources.getImageHeight(38);
        switch (mode) {
            case 1: {
                Device.drawImage(g, 38, x, y, 0);
                int target = BubbleShooter.getNextThreshold();
                int remaining = BubbleShooter.getNextThreshold() - currentProgress;
                height = Resources.getImageHeight(39);
                // The cut is the unfilled percentage of the height. For example, threshold 10 and
                // progress 4 give remaining 6, which is 60%, so the clip starts 60% down and only
                // the bottom 40% shows. A threshold of 0 throws ArithmeticException here.
                int cut = TextUtil.percent(remaining * 100 / target, height);
                Device.saveClip(g);
                g.setClip(x, y + cut, width, height - cut);
                Device.drawImage(g, 39, x, y, 0);
                Device.restoreClip(g);
                break;
            }
            case 2: {
                Device.drawImage(g, 39, x, y, 0);
                break;
            }
            default: {
                break;
            }
        }
        // The level number is centred within the bar's width and the height chosen above.
        BitmapFont.drawNumber(g, new StringBuffer().append("").append(BubbleShooter.getLevel()).toString(), x + (width - BitmapFont.getNumberWidth() >> 1),
                y + (height - BitmapFont.getNumberHeight() >> 1));
        return height;
    }

    public static void drawFooter(Graphics g) {
        int y = TextUtil.percent(25, Device.getHeight());
        Device.drawImage(g, 40, Resources.getCenteredX(40), y, 0);
        // The overlay is painted between the image and the score, so the score stays on top of it.
        Overlay.paint(g);
        String string = new StringBuffer().append("").append(BubbleShooter.getScore()).toString();
        int scoreY = y + TextUtil.percent(76, Resources.getImageHeight(40));
        BitmapFont.drawNumber(g, string, BitmapFont.numberCenterX(string), scoreY);
    }

    /**
     * Wraps with font 2 at 95% of the given width. It returns what TextUtil.drawLines gives, which
     * other callers in this class use as the y below the text.
     */
    public static int drawWrappedText(Graphics g, int width, int y, String string) {
        Vector vector = new Vector();
        BitmapFont font = BitmapFont.get(2);
        TextUtil.wrap(vector, font, string, TextUtil.percent(95, width));
        return TextUtil.drawLines(g, vector, font, y);
    }

    public static void drawHelpText(Graphics g) {
        BitmapFont font = BitmapFont.get(0);
        int y = TextUtil.percent(35, Device.getHeight());
        String string = Resources.getText(31);
        font.drawString(g, string, font.centerX(string), y);
        // Each gap is one and a half font heights, above and below image 30.
        int lineY = y + (font.getHeight() + (font.getHeight() >> 1));
        Device.drawImage(g, 30, Resources.getCenteredX(30), lineY, 0);
        int textY = lineY + Resources.getImageHeight(30) + (font.getHeight() + (font.getHeight() >> 1));
        String text = Resources.getText(32);
        drawWrappedText(g, TextUtil.percent(90, Device.getWidth()), textY, text);
    }

    /**
     * Title, separator image 29, wrapped text, then a centred row of icons and text drawn at the y
     * returned by the wrapped text.
     */
    public static void drawInfoPanel(Graphics g) {
        int y = getTopOffset() + TextUtil.percent(7, Device.getHeight());
        BitmapFont font = BitmapFont.get(0);
        String string = Resources.getText(28);
        font.drawString(g, string, font.centerX(string), y);
        int lineY = y + (font.getHeight() + (font.getHeight() >> 1));
        Device.drawImage(g, 29, Resources.getCenteredX(29), lineY, 0);
        int textY = lineY + Resources.getImageHeight(29);
        Vector vector = new Vector();
        BitmapFont textFont = BitmapFont.get(2);
        TextUtil.wrap(vector, textFont, Resources.getText(29), TextUtil.percent(95, Device.getWidth()));
        int rowY = TextUtil.drawLines(g, vector, textFont, textY);
        ElementRow row = new ElementRow();
        RowElement[] elements = new RowElement[4];
        String multiplier = "x4 = ";
        elements[0] = new SpriteElement(34, 4, 14, 1);
        elements[1] = new TextElement(multiplier, 1);
        elements[2] = new SpriteElement(34, 1, 14, 1);
        elements[3] = new TextElement("20", 1);
        for (int i = 0; i < elements.length; ++i) {
            row.add(elements[i]);
        }
        row.draw(g, row.centerX(), rowY);
        ElementRow.release(elements);
    }

    /**
     * Stacks, top to bottom: wrapped text, a full progress bar, a label row, the next threshold
     * row, a note and separators. Each y comes from the height returned by the element above it.
     */
    public static void drawStatsPanel(Graphics g) {
        int y = getTopOffset() + TextUtil.percent(7, Device.getHeight());
        String string = Resources.getText(46);
        BitmapFont font = BitmapFont.get(1);
        Vector vector = new Vector();
        TextUtil.wrap(vector, font, string, TextUtil.percent(90, Device.getWidth()));
        int barX = Device.getWidth() - Resources.getImageWidth(38) >> 1;
        int barY = TextUtil.drawLines(g, vector, font, y);
        // Mode 2 draws the full bar image and returns image 38's height.
        int lineY = barY + drawProgressBar(g, barX, barY, 2);
        Device.drawImage(g, 31, Resources.getCenteredX(31), lineY, 0);
        int rowY = lineY + Resources.getImageHeight(31);
        // Index 3 of drawLabelRow's bounds is the row height.
        int nextLineY = rowY + drawLabelRow(g, font, 1, rowY)[3];
        Device.drawImage(g, 31, Resources.getCenteredX(31), nextLineY, 0);
        int goalY = nextLineY + Resources.getImageHeight(31);
        ElementRow row = new ElementRow();
        RowElement[] elements = new RowElement[3];
        elements[0] = new TextElement(new StringBuffer().append(Resources.getText(99)).append(" ").toString(), font);
        elements[1] = new IconElement(36);
        elements[2] = new TextElement(new StringBuffer().append("x").append(BubbleShooter.getNextThreshold()).append(" ").toString(), font);
        ElementRow.addAll(row, elements);
        row.draw(g, row.centerX(), goalY);
        int noteY = goalY + row.height;
        String note = Resources.getText(100);
        font.drawString(g, note, font.centerX(note), noteY);
        int endY = noteY + (font.getHeight() + (font.getHeight() >> 1));
        ElementRow.release(elements);
        Device.drawImage(g, 31, Resources.getCenteredX(31), endY, 0);
    }

    /**
     * Draws a centred row of a text, a sprite and "x" + count. It returns {left, bottom, right,
     * height}, so callers can align with it or continue below it.
     */
    private static int[] drawLabelRow(Graphics g, BitmapFont font, int count, int y) {
        ElementRow row = new ElementRow();
        RowElement[] elements = new RowElement[3];
        String string = Resources.getText(47);
        elements[0] = new TextElement(string, font);
        elements[1] = new SpriteElement(34, 1, 14, 1);
        elements[2] = new TextElement(new StringBuffer().append("x").append(count).toString(), font);
        ElementRow.addAll(row, elements);
        int left = row.centerX();
        int right = left + row.width;
        int height = row.height;
        row.draw(g, left, y);
        int bottom = y + height;
        ElementRow.release(elements);
        // left, bottom, right, height
        int[] bounds = new int[4];
        bounds[1] = bottom;
        bounds[2] = right;
        bounds[0] = left;
        bounds[3] = height;
        return bounds;
    }

    /**
     * Draws a title between separators, the score, a label row with the level's bonus count, and a
     * multiplier row. A level outside the LevelTable arrays throws here, and nothing in this
     * method catches it.
     */
    public static void drawAboutRows(Graphics g) {
        int level = JewelGame.getLevel();
        int y = TextUtil.percent(35, Device.getHeight());
        Device.drawImage(g, 31, Resources.getCenteredX(31), y, 0);
        int titleY = y + Resources.getImageHeight(31);
        BitmapFont font = BitmapFont.get(0);
        String string = Resources.getText(97);
        font.drawString(g, string, Device.getWidth() - font.stringWidth(string) >> 1, titleY);
        int lineY = titleY + font.getHeight();
        Device.drawImage(g, 31, Resources.getCenteredX(31), lineY, 0);
        int scoreY = lineY + Resources.getImageHeight(31);
        String score = new StringBuffer().append(Resources.getText(96)).append(" ").append(BubbleShooter.getScore()).toString();
        BitmapFont smallFont = BitmapFont.get(1);
        smallFont.drawString(g, score, smallFont.centerX(score), scoreY);
        int rowY = scoreY + smallFont.getHeight();
        // The label row's bounds are kept so the multiplier row can align to its right end.
        int[] bounds = drawLabelRow(g, smallFont, LevelTable.bonusCounts[level], rowY);
        int multiplierY = rowY + smallFont.getHeight();
        String multiplier = new StringBuffer().append("x").append(LevelTable.multipliers[level]).toString();
        ElementRow row = new ElementRow();
        RowElement[] elements = new RowElement[3];
        elements[0] = new IconElement(41);
        elements[1] = new TextElement(multiplier, 1);
        ElementRow.addAll(row, elements);
        // Right-aligned: it starts at the label row's right edge minus its own width.
        row.draw(g, bounds[2] - row.width, multiplierY);
        ElementRow.release(elements);
        int endY = multiplierY + smallFont.getHeight();
        Device.drawImage(g, 31, Resources.getCenteredX(31), endY, 0);
    }

    /**
     * Ends paging: helpPage goes to -1, images 49 to 56 used by the page drawers are marked not
     * loaded, and the arrows and animator are dropped so showMenu rebuilds them.
     */
    public static void releaseHelpImages() {
        resetScroll();
        Resources.setImageLoaded(49, false);
        Resources.setImageLoaded(50, false);
        Resources.setImageLoaded(51, false);
        Resources.setImageLoaded(52, false);
        Resources.setImageLoaded(53, false);
        Resources.setImageLoaded(54, false);
        Resources.setImageLoaded(55, false);
        Resources.setImageLoaded(56, false);
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            images = null;
        }
        downArrow = null;
        upArrow = null;
        arrowAnimator = null;
        Device.collectGarbage();
    }

    /**
     * Lays out page 0 from the given top. It returns the y below its last text plus one font
     * height. With g null, the row is not drawn, which lets showMenu measure the height.
     */
    private static int drawHelpPageOne(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        ElementRow row = new ElementRow();
        row.add(new TextElement(79, 0));
        row.add(new SpriteElement(34, 1, 14, 1));
        row.add(new TextElement("x10", 0));
        Vector introLines = new Vector();
        TextUtil.wrap(introLines, font, Resources.getText(80), TextUtil.percent(95, width));
        Vector outroLines = new Vector();
        TextUtil.wrap(outroLines, font, Resources.getText(82), TextUtil.percent(95, width));
        BitmapFont bodyFont = BitmapFont.get(2);
        // Shift binds after the sum, so this is (2x + width - rowWidth) / 2 = x + (width -
        // rowWidth) / 2. For example, x 10, width 200 and row width 80 give 70, the row centred
        // inside the column.
        int rowX = x + x + (width - row.width) >> 1;
        if (g != null) {
            row.draw(g, rowX, y);
        }
        int introY = y + row.height;
        // The intro starts half a font height below the row. Each block ends a font height before
        // the next one starts.
        int middleY = TextUtil.drawLinesIn(g, introLines, bodyFont, introY + (bodyFont.getHeight() >> 1), x, width) + bodyFont.getHeight();
        Vector middleLines = new Vector();
        BitmapFont boldFont = BitmapFont.get(0);
        // The middle text wraps to the full width, while the intro and outro wrap to 95% of it.
        TextUtil.wrap(middleLines, boldFont, Resources.getText(81), width);
        int outroY = TextUtil.drawLinesIn(g, middleLines, boldFont, middleY, x, width) + boldFont.getHeight();
        BitmapFont endFont = BitmapFont.get(2);
        return TextUtil.drawLinesIn(g, outroLines, endFont, outroY, x, width) + endFont.getHeight();
    }

    /**
     * Two centred images, wrapped text, a centred row and more wrapped text, separated by the
     * font's spacing. It returns the y below the last text plus a font height.
     */
    private static int drawHelpPageTwo(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        int gap = font.spacing;
        Vector introLines = new Vector();
        TextUtil.wrap(introLines, font, Resources.getText(83), TextUtil.percent(95, width));
        Vector outroLines = new Vector();
        ElementRow row = new ElementRow();
        row.add(new TextElement(new StringBuffer().append(Resources.getText(84)).append(" ").toString(), font));
        row.add(new SpriteElement(34, 8, 14, 1));
        row.add(new TextElement(new StringBuffer().append(" ").append(Resources.getText(85)).toString(), font));
        TextUtil.wrap(outroLines, font, Resources.getText(86), TextUtil.percent(95, width));
        int firstY = y + gap;
        // Same centring as the row in drawHelpPageOne: x plus half the space left beside the
        // image.
        Device.drawImage(g, 52, x + x + (width - Resources.getImageWidth(52)) >> 1, firstY, 0);
        int secondY = firstY + Resources.getImageHeight(52);
        Device.drawImage(g, 53, x + x + (width - Resources.getImageWidth(53)) >> 1, secondY, 0);
        int textY = secondY + gap + Resources.getImageHeight(53);
        int rowY = TextUtil.drawLinesIn(g, introLines, BitmapFont.get(2), textY, x, width) + gap;
        int rowX = x + x + (width - row.width) >> 1;
        if (g != null) {
            row.draw(g, rowX, rowY);
        }
        int outroY = rowY + row.height + gap;
        return TextUtil.drawLinesIn(g, outroLines, BitmapFont.get(2), outroY, x, width) + font.getHeight();
    }

    /**
     * Three blocks, each with an image on the left and wrapped text to its right. The returned y
     * is the bottom of the taller part of the last block plus a font height.
     */
    private static int drawHelpPageThree(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        int gap = font.spacing;
        Vector firstLines = new Vector();
        Vector secondLines = new Vector();
        Vector thirdLines = new Vector();
        TextUtil.wrap(firstLines, font, Resources.getText(87), width - gap - Resources.getImageWidth(50) - gap);
        TextUtil.wrap(secondLines, font, Resources.getText(88), width - gap - Resources.getImageWidth(51));
        TextUtil.wrap(thirdLines, font, Resources.getText(89), width - gap - Resources.getImageWidth(49));
        int firstY = y + gap;
        Device.drawImage(g, 50, x + gap, firstY, 0);
        int firstTextX = x + gap + Resources.getImageWidth(50);
        int firstEnd = TextUtil.drawLinesIn(g, firstLines, BitmapFont.get(2), firstY, firstTextX, width - gap - Resources.getImageWidth(50));
        int firstBottom = firstY + Resources.getImageHeight(50);
        // The next block starts below whichever is lower, the image or its text, plus two gaps.
        // For example, an image bottom of 60, text ending at 72 and a gap of 3 give 78.
        int secondY = (firstBottom > firstEnd ? firstBottom : firstEnd) + gap + gap;
        Device.drawImage(g, 51, x + gap, secondY, 0);
        int secondTextX = x + gap + Resources.getImageWidth(51);
        int secondEnd = TextUtil.drawLinesIn(g, secondLines, BitmapFont.get(2), secondY, secondTextX, width - gap - Resources.getImageWidth(51));
        int secondBottom = secondY + Resources.getImageHeight(51);
        int thirdY = (secondBottom > secondEnd ? secondBottom : secondEnd) + gap + gap;
        Device.drawImage(g, 49, x + gap, thirdY, 0);
        int thirdTextX = x + gap + Resources.getImageWidth(49);
        int thirdEnd = TextUtil.drawLinesIn(g, thirdLines, BitmapFont.get(2), thirdY, thirdTextX, width - gap - Resources.getImageWidth(49));
        int thirdBottom = thirdY + Resources.getImageHeight(49);
        return (thirdBottom > thirdEnd ? thirdBottom : thirdEnd) + font.getHeight();
    }

    /**
     * Same three-block layout as drawHelpPageThree, using images 54, 55 and 56.
     */
    private static int drawHelpPageFour(Graphics g, int x, int y, int width) {
        BitmapFont font = BitmapFont.get(2);
        int gap = font.spacing;
        Vector firstLines = new Vector();
        Vector secondLines = new Vector();
        Vector thirdLines = new Vector();
        TextUtil.wrap(firstLines, font, Resources.getText(90), width - gap - Resources.getImageWidth(54));
        TextUtil.wrap(secondLines, font, Resources.getText(91), width - gap - Resources.getImageWidth(55));
        TextUtil.wrap(thirdLines, font, Resources.getText(92), width - gap - Resources.getImageWidth(56));
        int firstY = y + gap;
        Device.drawImage(g, 54, x + gap, firstY, 0);
        int firstTextX = x + gap + Resources.getImageWidth(54);
        int firstEnd = TextUtil.drawLinesIn(g, firstLines, BitmapFont.get(2), firstY, firstTextX, width - gap - Resources.getImageWidth(54));
        int firstBottom = firstY + Resources.getImageHeight(54);
        int secondY = (firstBottom > firstEnd ? firstBottom : firstEnd) + gap + gap;
        Device.drawImage(g, 55, x + gap, secondY, 0);
        int secondTextX = x + gap + Resources.getImageWidth(55);
        int secondEnd = TextUtil.drawLinesIn(g, secondLines, BitmapFont.get(2), secondY, secondTextX, width - gap - Resources.getImageWidth(55));
        int secondBottom = secondY + Resources.getImageHeight(55);
        int thirdY = (secondBottom > secondEnd ? secondBottom : secondEnd) + gap + gap;
        Device.drawImage(g, 56, x + gap, thirdY, 0);
        int thirdTextX = x + gap + Resources.getImageWidth(56);
        int thirdEnd = TextUtil.drawLinesIn(g, thirdLines, BitmapFont.get(2), thirdY, thirdTextX, width - gap - Resources.getImageWidth(56));
        int thirdBottom = thirdY + Resources.getImageHeight(56);
        return (thirdBottom > thirdEnd ? thirdBottom : thirdEnd) + font.getHeight();
    }

    /**
     * Stores the measured page size for drawScrollArea and handleScrollInput.
     */
    private static void setContentSize(int width, int height) {
        MainMenuScreen.view_Width = width;
        MainMenuScreen.view_Height = height;
    }

    public static void resetScroll() {
        // -1 tells drawScrollArea and handleScrollInput that no page is set up.
        helpPage = -1;
    }

    /**
     * Returns a new item-sized mutable image filled black with frame 11 of sprite 34 on top. The
     * arrow images are built from it.
     */
    private static Image createBackgroundImage() {
        int width = getItemWidth();
        int height = getItemHeight();
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        drawCenteredLabel(graphics, 11, 0, 0);
        return image;
    }

    /**
     * Scroll state is reset every time, but the arrow images and the animator are built only when
     * missing. releaseHelpImages clears them first, so in practice they are rebuilt on each call.
     */
    public static void showMenu(int screen) {
        setHidden(true);
        releaseHelpImages();
        lastTouchY = 0;
        scrollOffset = 0;
        if (arrowAnimator == null) {
            // The animator amplitude matches its start value, so the bounce cycles with a fixed
            // period.
            arrowAnimator = new Animator(25600);
            arrowAnimator.setAmplitude(25600);
        }
        if (upArrow == null) {
            Image image = createBackgroundImage();
            // The target is sized height by width, because the 270-degree transform swaps the
            // source's dimensions.
            upArrow = Image.createImage(getItemHeight(), getItemWidth());
            Graphics g = upArrow.getGraphics();
            // The up arrow adds a mirror to the same rotation used for the down arrow, so the two
            // arrows face opposite ways.
            Device.drawTransformed(g, image, 0, 0, Sprite.TRANS_MIRROR_ROT270);
            upArrow = ImageUtil.rotate(upArrow, 0);
        }
        if (downArrow == null) {
            Image image = createBackgroundImage();
            downArrow = Image.createImage(getItemHeight(), getItemWidth());
            Graphics g = downArrow.getGraphics();
            Device.drawTransformed(g, image, 0, 0, Sprite.TRANS_ROT270);
            downArrow = ImageUtil.rotate(downArrow, 0);
        }
        // The page width is image 28's width less two font heights. drawScrollArea centres it on
        // the screen.
        int width = Resources.getImageWidth(28) - (BitmapFont.get(0).getHeight() << 1);
        int bottom = TextUtil.percent(90, Device.getHeight());
        // The view ends at 90% of the height less two button heights, and each page height is
        // raised to reach at least that far below the top offset. For example, available 240 and
        // offset 100 give a minimum of 140, so a page measured at 90 is stored as 140.
        int available = bottom - (getButtonWidth() + getButtonWidth());
        int page;
        // measure the page without drawing, at least filling the visible area
        switch (screen) {
            case 16: {
                int height = drawHelpPageOne(null, 0, 0, width);
                int minHeight = available - getPanelTopOffset();
                if (height < minHeight) {
                    height = minHeight;
                }
                setContentSize(width, height);
                page = 0;
                break;
            }
            case 17: {
                int height = drawHelpPageTwo(null, 0, 0, width);
                int minHeight = available - getPanelTopOffset();
                if (height < minHeight) {
                    height = minHeight;
                }
                setContentSize(width, height);
                page = 1;
                break;
            }
            case 18: {
                int height = drawHelpPageThree(null, 0, 0, width);
                int minHeight = available - getPanelTopOffset();
                if (height < minHeight) {
                    height = minHeight;
                }
                setContentSize(width, height);
                page = 2;
                break;
            }
            case 19: {
                int height = drawHelpPageFour(null, 0, 0, width);
                int minHeight = available - getPanelTopOffset();
                if (height < minHeight) {
                    height = minHeight;
                }
                setContentSize(width, height);
                page = 3;
                break;
            }
            default: {
                // Other screens leave helpPage at -1 from releaseHelpImages, so no page is drawn
                // or scrolled.
                return;
            }
        }
        helpPage = page;
    }

    /**
     * Centres the string in the title bar, vertically and horizontally.
     */
    private static void drawTitle(Graphics g, String string) {
        BitmapFont font = BitmapFont.get(1);
        int y = getTitleHeight() - font.getHeight() >> 1;
        font.drawString(g, string, font.centerX(string), y);
    }

    /**
     * Wraps to 98% of the screen width and shifts the start down by half the block height. For
     * example, three lines of 10 pixels start 15 below y. Empty text draws nothing.
     */
    private static void drawLabelList(Graphics g, String string, int y) {
        BitmapFont font = BitmapFont.get(2);
        Vector vector = new Vector();
        TextUtil.wrap(vector, font, string, TextUtil.percent(98, Device.getWidth()));
        if (vector.size() > 0) {
            TextUtil.drawLines(g, vector, font, y + (vector.size() * font.getHeight() >> 1));
        }
    }

    /**
     * Same value as getTopOffset. showMenu subtracts it to get each page's minimum height.
     */
    private static int getPanelTopOffset() {
        return getTopOffset();
    }

    /**
     * Draws the background, then, if a page is set up, its title, caption, clipped page and bounce
     * arrows. It always finishes by drawing the main list. Page positions come from the current
     * screen, so the screen must match the page showMenu measured.
     */
    public static void drawScrollArea(Graphics g) {
        Device.drawImage(g, 35, 0, 0, 0);
        if (helpPage != -1) {
            int y = getTopOffset() + TextUtil.percent(3, Device.getHeight());
            switch (BaseScreen.getScreen()) {
                case 16: {
                    drawTitle(g, Resources.getText(73));
                    drawLabelList(g, Resources.getText(75), y);
                    break;
                }
                case 17: {
                    drawTitle(g, Resources.getText(73));
                    drawLabelList(g, Resources.getText(76), y);
                    break;
                }
                case 18: {
                    drawTitle(g, Resources.getText(74));
                    drawLabelList(g, Resources.getText(77), y);
                    break;
                }
                case 19: {
                    drawTitle(g, Resources.getText(73));
                    drawLabelList(g, Resources.getText(78), y);
                    break;
                }
                default: {
                    break;
                }
            }
            int contentTop = y + BitmapFont.get(2).getHeight();
            int width = view_Width;
            int height = view_Height;
            int offset;
            // The page area starts half a font height below the caption's first line. scrollTop
            // stores that y for handleScrollInput.
            scrollTop = offset = contentTop + (BitmapFont.get(2).getHeight() >> 1);
            int left = Device.getWidth() - width >> 1;
            // The view bottom is 90% of the height minus 15% of a button height.
            int viewBottom = TextUtil.percent(90, Device.getHeight()) - TextUtil.percent(15, getButtonWidth());
            int viewHeight = viewBottom - scrollTop;
            Device.saveClip(g);
            // The clip is inset by one pixel on each side, so page content never covers the view's
            // edge.
            g.setClip(left + 1, scrollTop + 1, width - 2, viewHeight - 2);
            switch (BaseScreen.getScreen()) {
                case 16: {
                    drawHelpPageOne(g, left, scrollTop + scrollOffset, width);
                    break;
                }
                case 17: {
                    drawHelpPageTwo(g, left, scrollTop + scrollOffset, width);
                    break;
                }
                case 18: {
                    drawHelpPageThree(g, left, scrollTop + scrollOffset, width);
                    break;
                }
                case 19: {
                    drawHelpPageFour(g, left, scrollTop + scrollOffset, width);
                    break;
                }
                default: {
                    break;
                }
            }
            Device.restoreClip(g);
            if (arrowAnimator != null) {
                // Fixed-point value shifted right by 12 bits in total. For example, the starting
                // value 25600 gives 25600 >> 10 = 25 and 25 >> 2 = 6 pixels.
                offset = arrowAnimator.value >> 10 >> 2;
            }
            boolean moreAbove = scrollOffset < 0;
            // More lies below when the shifted page bottom passes the view bottom.
            boolean moreBelow = scrollTop + scrollOffset + height > viewBottom;
            // only the arrow of the single scrollable direction bounces
            if (moreAbove && !moreBelow) {
                bounceUp = true;
                bounceDown = false;
            }
            if (moreBelow && !moreAbove) {
                bounceUp = false;
                bounceDown = true;
            }
            // When both arrows show, they freeze only once the bounce crosses 0, so they stop at
            // their rest position rather than mid-bounce.
            if (moreAbove && moreBelow && offset == 0) {
                bounceDown = false;
                bounceUp = false;
                arrowsStill = true;
            }
            // The freeze is released the same way, only on a zero offset once at most one arrow
            // shows.
            if ((!moreAbove || !moreBelow) && offset == 0) {
                arrowsStill = false;
            }
            if (arrowsStill) {
                offset = 0;
            }
            int upShift = 0;
            int downShift = 0;
            if (moreAbove) {
                if (bounceUp) {
                    upShift = offset;
                }
                // The up arrow sits at the top offset and the down arrow at the view bottom, both
                // one pixel from the left edge.
                Device.drawImageAt(g, upArrow, 1, upShift + getTopOffset(), 0);
            }
            if (moreBelow) {
                if (bounceDown) {
                    downShift = offset;
                }
                Device.drawImageAt(g, downArrow, 1, downShift + viewBottom, 0);
            }
        }
        // Drawn last, over the page and the arrows.
        ItemList.draw(g, getList(1), -1, -1, -1, -1, -1, 0, 0);
    }

    /**
     * Steps the arrow animator, then applies touch drags and key actions to scrollOffset. Each key
     * action clears the keys. It reads scrollTop from the last drawScrollArea call and uses its
     * own view bottom of 90% of the height minus 20% of a button height.
     */
    public static void handleScrollInput() {
        if (helpPage != -1) {
            if (arrowAnimator != null) {
                arrowAnimator.update();
            }
            int height = view_Height;
            BitmapFont font = BitmapFont.get(2);
            int viewBottom = TextUtil.percent(90, Device.getHeight()) - TextUtil.percent(20, getButtonWidth());
            if (Touch.isPressed()) {
                lastTouchY = Touch.getY();
            }
            // Drags count only when the last touch was above 90% of the screen height, which
            // leaves the bottom band to the buttons.
            if (lastTouchY < TextUtil.percent(90, Device.getHeight()) && Touch.getState() == 2) {
                int delta;
                // delta is the previous touch y minus the current one. A finger moving down gives
                // a negative delta and moves toward the top, clamped at 0. For example, offset -30
                // and delta -50 give 0.
                if ((delta = lastTouchY - Touch.getY()) < 0) {
                    scrollOffset = scrollOffset < 0 ? scrollOffset + Math.abs(delta) > 0 ? 0 : scrollOffset + Math.abs(delta) : 0;
                } else if (scrollTop + scrollOffset + height > viewBottom) {
                    int base;
                    int step;
                    // Scrolling down stops where the page bottom meets the view bottom, at
                    // viewBottom - height - scrollTop. For example, view bottom 400, height 500
                    // and top 100 give -200, so offset -180 with delta 30 becomes -200, not -210.
                    if (scrollOffset - delta < viewBottom - height - scrollTop) {
                        base = viewBottom - height;
                        step = scrollTop;
                    } else {
                        base = scrollOffset;
                        step = delta;
                    }
                    scrollOffset = base - step;
                }
                lastTouchY = Touch.getY();
            }
            int key;
            // The key state is read once, and all three action checks below test that same value.
            if (Device.getKeyAction(key = Device.getKeyState()) == 16) {
                ItemList.update(getList(1));
                Device.clearKeys();
            }
            // Scrolls down by two font heights with the same lower limit as dragging.
            if (Device.getKeyAction(key) == 2) {
                if (scrollTop + scrollOffset + height > viewBottom) {
                    int base;
                    int step;
                    if (scrollOffset - (font.getHeight() << 1) < viewBottom - height - scrollTop) {
                        base = viewBottom - height;
                        step = scrollTop;
                    } else {
                        base = scrollOffset;
                        step = font.getHeight() << 1;
                    }
                    scrollOffset = base - step;
                }
                Device.clearKeys();
            }
            // Scrolls up by two font heights, never above offset 0.
            if (Device.getKeyAction(key) == 1) {
                if (scrollOffset < 0) {
                    scrollOffset += font.getHeight() << 1;
                }
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                Device.clearKeys();
            }
        }
    }

    /**
     * A separator, then three record rows, each placed below the height the previous row returned.
     */
    public static void drawTopSection(Graphics g) {
        int y = getTopOffset() + TextUtil.percent(15, Resources.getImageHeight(28));
        Device.drawImage(g, 31, Resources.getCenteredX(31), y, 0);
        int rowY = y + Resources.getImageHeight(31);
        for (int i = 0; i < 3; i++) {
            rowY += drawRecordRow(g, i, rowY);
        }
    }

    /**
     * Draws record image and score for the given index, both vertically centred in the row, with a
     * separator below. It returns the row height plus the separator height.
     */
    public static int drawRecordRow(Graphics g, int index, int y) {
        int imageId = BubbleShooter.recordIds[index];
        String string = new StringBuffer().append("").append(BubbleShooter.scores[index]).toString();
        // The image is drawn as far from the left edge as it is wide, and the number is offset
        // from that same x.
        int x = Resources.getImageWidth(imageId);
        int imageHeight = Resources.getImageHeight(imageId);
        int textHeight = BitmapFont.getNumberHeight();
        // The taller of the two is the row height, so the vertical offsets are never negative.
        int rowHeight = Math.max(imageHeight, textHeight);
        // For example, an image 30 tall and numbers 20 tall make the row 30 tall, with the image
        // at offset 0 and the number at offset 5.
        Device.drawImage(g, imageId, x, y + (rowHeight - imageHeight >> 1), 0);
        BitmapFont.drawNumber(g, string, x + BitmapFont.numberCenterX(string), y + (rowHeight - textHeight >> 1));
        Device.drawImage(g, 31, Resources.getCenteredX(31), y + rowHeight, 0);
        Resources.getImageHeight(31);
        return rowHeight + Resources.getImageHeight(31);
    }

    /**
     * Switches language only when the event carries an item and the flag is set. language is the index
     * set in layoutCurrentScreen.
     */
    @Override
    public final void onItemAction(MenuItem item, int column, int row, int language, boolean fired) {
        if (item != null && fired) {
            BaseScreen.setLanguage(language);
            BaseScreen.setMode(1);
        }
    }

    /**
     * Draws wrapped text between separators, then a row that prices the missing slots. The second
     * separator is one font height below the text, however many lines the text wraps to.
     */
    public static void drawVersionInfo(Graphics g) {
        BitmapFont font = BitmapFont.get(0);
        int y = getTopOffset() + TextUtil.percent(15, Resources.getImageHeight(28));
        Device.drawImage(g, 31, Resources.getCenteredX(31), y, 0);
        int textY = y + Resources.getImageHeight(31);
        Vector vector = new Vector();
        TextUtil.wrap(vector, font, Resources.getText(103), TextUtil.percent(80, Device.getWidth()));
        TextUtil.drawLines(g, vector, font, textY);
        int lineY = textY + font.getHeight();
        Device.drawImage(g, 31, Resources.getCenteredX(31), lineY, 0);
        int rowY = lineY + Resources.getImageHeight(31);
        ElementRow row = new ElementRow();
        RowElement[] elements = new RowElement[4];
        // For example, counter 3 at 1 gives 3 missing and the texts "x3 = " and "15".
        int missing = 4 - JewelGame.getCounter(3);
        String string = new StringBuffer().append("x").append(missing).append(" = ").toString();
        elements[0] = new SpriteElement(34, 4, 14, 1);
        elements[1] = new TextElement(string, 1);
        elements[2] = new SpriteElement(34, 1, 14, 1);
        elements[3] = new TextElement(new StringBuffer().append("").append(5 * missing).toString(), 1);
        for (int i = 0; i < elements.length; ++i) {
            row.add(elements[i]);
        }
        row.draw(g, row.centerX(), rowY);
        ElementRow.release(elements);
    }

    /**
     * Uses the same first-button y as the language layout in layoutCurrentScreen, so the title
     * stays two font heights above the first button.
     */
    public static void drawLanguageTitle(Graphics g) {
        BitmapFont font = BitmapFont.get(0);
        int y = getContentHeight() + (getHeaderHeight() - Resources.getLanguageCount() * getButtonWidth() >> 1);
        for (int i = 0; i < Resources.getLanguageCount(); ++i) {
            getButtonWidth();
        }
        int titleY = y - (font.getHeight() << 1);
        String string = "SELECT LANGUAGE";
        font.drawString(g, string, font.centerX(string), titleY);
    }

    /**
     * Draws a vertical column of image 46 tiles from y, with image 45 caps at both ends when
     * capped. x is 0, or centred when centered is set.
     */
    public static void drawBorderLines(Graphics g, int y, int bottom, boolean centered, boolean capped) {
        if (capped) {
            Device.drawImage(g, 45, centered ? Resources.getCenteredX(45) : 0, y, 0);
            y += Resources.getImageHeight(45);
        }
        // The do-while always draws at least one middle tile, even when y already exceeds bottom.
        do {
            Device.drawImage(g, 46, centered ? Resources.getCenteredX(46) : 0, y, 0);
        } while ((y += Resources.getImageHeight(46)) <= bottom);
        if (capped) {
            // The closing cap goes at the y just past the last tile, drawn with anchor 1 instead
            // of 0.
            Device.drawImageAnchored(g, 45, centered ? Resources.getCenteredX(45) : 0, y, 1);
        }
    }
}
