/*
 * Keeps a list of on-screen rectangles that can be chosen and moves a highlight border sprite over
 * the selected one in response to up, down and confirm input. The checkHit overloads register
 * rectangles and can preset the selected index. updateSelection then places and scales the border
 * and calls navigate, which reads Input flags and steps the index through nextItem and
 * previousItem. The handled, active and borderShown flags are shared between these methods and
 * decide LogicProcessor.initialized. reset empties the list between uses, and release frees the
 * border sprite.
 */
package com.fenmedex.opalyer.engine.message;

import android.graphics.Bitmap;

import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;

import com.fenmedex.opalyer.engine.event.LogicProcessor;
import com.fenmedex.opalyer.engine.util.ClipSorter;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MouseMoveSelector {
    private String tag = "CMouseMove";
    /**
     * Set by navigate when confirm is pressed and cleared only by reset; while false, navigate
     * reads input even when active is false.
     */
    private boolean handled;

    /**
     * A rectangle in screen coordinates plus its key; an item whose width or height equals 1 is
     * passed over by the navigation methods.
     */
    public class SelectionItem {
        public int left;
        public int top;
        public int width;
        public int height;
        public int key;

        public SelectionItem(int _left, int _top, int _w, int _h, int k) {
            left = _left;
            top = _top;
            width = _w;
            height = _h;
            key = k;
        }
    }

    private List<SelectionItem> items;
    private Sprite border;
    /**
     * Index into items, or -1 when nothing is selected; navigation and getLastTouch do nothing
     * while it is out of range.
     */
    private int selectedIndex;
    /**
     * Index the border was last scaled for; setting it to -1 forces updateSelection to scale the
     * border again.
     */
    int lastIndex = -1;
    boolean paused;
    boolean active;
    boolean suspended;

    boolean borderShown;
    /**
     * Lets the same-row tie-break in the eight-argument checkHit run only once until reset or
     * release clears it.
     */
    private boolean conflictResolved;

    public void suspend() {
        suspended = true;
    }

    public MouseMoveSelector() {
        // The border is a mutable ARGB copy of the asset bitmap, hidden until the first item is
        // registered and drawn at depth 1050.
        border = new Sprite(ImageUtils.loadAssetBitmap(Game.context.getResources(), "system/select_b.png").copy(Bitmap.Config.ARGB_8888, true));
        border.visible = false;
        border.setDepth(1050);
        items = new ArrayList<SelectionItem>();
        selectedIndex = -1;
        lastIndex = -1;
        paused = false;
        active = false;
        this.conflictResolved = false;
    }

    /**
     * Returns true both when the rectangle lies wholly off screen (nothing is added, e.g. x =
     * screenWidth + 1) and when it is newly added; it returns false only for a duplicate, as
     * judged by matchesItem.
     */
    public boolean checkHit(int x, int y, int w, int h, int key) {
        if ((x > Game.screenWidth) || (y > Game.screenHeight) || ((x + w) < 0) || ((y + h) < 0)) {
            return true;
        }

        if (matchesItem(x, y, key))
            return false;

        borderShown = false;
        Logger2.debug(tag, "  left" + x + "_top" + y);
        items.add(new SelectionItem(x, y, w, h, key));

        // The first registration selects index 0 and shows the border.
        if (border.visible == false && items.size() >= 0) {
            selectedIndex = 0;
            border.visible = true;
        }
        if (items.size() > 1) {
            // With two or more items the list is reordered by ClipSorter.sortByDuration, so
            // positions passed later as pos refer to the reordered list.
            ClipSorter.sortByDuration(items, true);
        }
        suspended = false;
        return true;
    }

    /**
     * Registers the rectangle, then selects index pos when the list is long enough; an off-screen
     * rectangle also returns true, so pos can be applied without a new item.
     */
    public boolean checkHit(int x, int y, int w, int h, int key, int pos)
    {
        boolean ok = this.checkHit(x, y, w, h, key);
        if (ok)
        {
            if ((this.items != null) && (this.items.size() > pos))
            {
                this.selectedIndex = pos;
                this.lastIndex = -1;
            }
        }

        return ok;
    }

    public boolean checkHit(int x, int y, int w, int h, int key, int i, int pos, boolean dirty)
    {
        boolean ok = checkHit(x, y, w, h, key);
        if (ok)
        {
            if ((this.items != null) && (this.items.size() > pos))
            {
                this.selectedIndex = pos;
                this.lastIndex = -1;
            }
        }
        else if (!this.conflictResolved)
        {
            // on the first pair of items in the same row, select the one further right
            for (int j = 0; j < this.items.size(); j++)
                for (int k = j + 1; k < this.items.size(); k++)
                {
                    // Only items with equal top are compared; the first such pair picks the larger
                    // left, e.g. j at left 100 and k at left 40 selects j.
                    if (this.items.get(j).top != this.items.get(k).top)
                        continue;
                    if (this.items.get(j).left > this.items.get(k).left)
                    {
                        this.selectedIndex = j;
                        this.lastIndex = -1;
                    }
                    else
                    {
                        this.selectedIndex = k;
                        this.lastIndex = -1;
                    }
                    this.conflictResolved = true;
                    return ok;
                }
        }
        return ok;
    }

    /**
     * Single-rectangle mode: the first call adds the item, and later calls overwrite item 0 and
     * move the border straight onto it. It always returns false, and m is stored in paused, which
     * makes navigate ignore input.
     */
    public boolean checkHit(int x, int y, int w, int h, int id, boolean m) {
        paused = m;

        if (items.size() == 0) {
            borderShown = false;

            Logger2.debug(tag, "  left" + x + "_top" + y);

            items.add(new SelectionItem(x, y, w, h, id));


            if (border.visible == false && items.size() >= 0) {
                selectedIndex = 0;
                border.visible = true;

            }

            suspended = false;
        } else {
            if (items != null && border != null) {

                items.get(0).top = y;
                items.get(0).left = x;
                items.get(0).width = w;
                items.get(0).height = h;


                border.x = x;
                border.y = y;
            }
        }

        return false;
    }

    /**
     * With id -1 items match by exact left and top; otherwise they match by key alone, whatever
     * their position.
     */
    private boolean matchesItem(int x, int y, int id) {
        if ((items == null) || (items.size() == 0)) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            SelectionItem item = (SelectionItem) items.get(i);
            if (id == -1) {
                if ((item.left == x) && (item.top == y)) {
                    return true;
                }
            } else if (item.key == id) {
                return true;
            }
        }
        return false;
    }


    /**
     * Moves the border to the selection, steps forward if that item is off screen, and rescales
     * only when the index changed. It then runs navigate. When not active,
     * LogicProcessor.initialized becomes false while nothing has been confirmed and true once the
     * border has been moved by input; the second check wins when both hold.
     */
    public void updateSelection() {
        if ((selectedIndex >= 0) && (selectedIndex < items.size())) {
            border.x = items.get(selectedIndex).left;
            border.y = items.get(selectedIndex).top;

            if (isOnScreen(selectedIndex) == false) {
                nextItem();
                lastIndex = -1;
            }
            if (lastIndex != selectedIndex) {
                // The scale is item size over border bitmap size, e.g. a 200x50 item over a 100x25
                // border gives 2.0 by 2.0.
                border.setScale(1.0f * (items.get(selectedIndex).width) / border.width, 1.0f * (items.get(selectedIndex).height) / border.height, 1);
                lastIndex = selectedIndex;
            }


            if (navigate()) {
                lastIndex = -1;
            }
        }
        if (active == false) {
            if (handled == false) {
                LogicProcessor.initialized = false;
            }
            if (borderShown == true) {
                LogicProcessor.initialized = true;
            }
        }
    }


    /**
     * False only when the rectangle lies wholly past one screen edge; a partly visible item counts
     * as on screen.
     */
    private boolean isOnScreen(int i) {
        if ((items.get(i).left > Game.screenWidth) || (items.get(i).top > Game.screenHeight) || ((items.get(i).left + items.get(i).width) < 0) || ((items.get(i).top + items.get(i).height) < 0)) {
            return false;
        }

        return true;
    }


    /**
     * Returns true when input changed the selection or confirmed it, so updateSelection rescales
     * the border. Input is ignored when touch is disabled or paused is set.
     */
    public boolean navigate() {
        boolean changed = false;

        if (Game.touchEnabled == false) {
            return false;
        }
        if (paused == true) {
            return false;
        }


        if (active == true || handled == false) {
            if (items.size() > 0) {
                // Confirm is consumed here unless active is set or there is exactly one item;
                // either way the selection is marked handled.
                if (Input.confirmPressed == true) {
                    if (active == false) {
                        if (items == null || items.size() != 1) {
                            Input.consumeConfirm();
                        }

                    }

                    handled = true;
                    changed = true;
                } else {
                    // Down is read only when up is neither pressed nor consumed; every other state
                    // takes the up branch.
                    if (Input.upConsumed == false && Input.upPressed == false) {
                        if ((Input.downPressed)) {
                            Input.consumeConfirm();
                            SelectionItem newItem = nextItem();
                            // The border moves only to an item with no dimension equal to 1;
                            // otherwise downPressed is set back to true.
                            if (newItem != null && (newItem.width != 1) && (newItem.height != 1)) {
                                border.x = newItem.left;
                                border.y = newItem.top;

                                border.setScale(1.0f * (newItem.width) / border.width, 1.0f * (newItem.height) / border.height, 1);

                                border.refresh();

                                borderShown = true;
                                Logger2.debug(tag, "  border.x   y:" + border.x + "_" + border.y);
                            } else {
                                Input.downPressed = true;
                            }
                            changed = true;
                        }
                    } else {


                        Input.consumeConfirm();
                        int oldIndex = selectedIndex;

                        SelectionItem newItem = previousItem();
                        int newIndex = selectedIndex;
                        if (newItem == null) {
                            Logger2.debug("DSDS", "选项移动上：a=" + oldIndex + ";b=" + newIndex + ";wh=null");
                        } else {
                            Logger2.debug("DSDS", "选项移动上：a=" + oldIndex + ";b=" + newIndex + ";w=" + newItem.width + ";h=" + newItem.height);
                        }
                        if (newItem != null && (newItem.width != 1) && (newItem.height != 1)) {

                            border.x = newItem.left;
                            border.y = newItem.top;


                            border.setScale(1.0f * (newItem.width) / border.width, 1.0f * (newItem.height) / border.height, 1);

                            border.refresh();

                            borderShown = true;


                            Logger2.debug(tag, "  border.x   y:" + border.x + "_" + border.y);
                        } else {

                            // When no selectable item was found, upConsumed is set instead of
                            // moving the border.
                            Input.upConsumed = true;
                        }
                        changed = true;

                    }

                }
            }
        }


        return changed;
    }


    /**
     * Null when nothing is selected or the selected item is off screen.
     */
    public SelectionItem getLastTouch() {
        if ((selectedIndex < 0) || (selectedIndex >= items.size()) || (isOnScreen(selectedIndex) == false) || (items.size() < 0)) {
            return null;
        }


        return (SelectionItem) items.get(selectedIndex);
    }


    /**
     * Advances one place and wraps to 0 after the last item. If the landing item has a dimension
     * of 1 or is off screen, it falls back to previousItem. For example, with three items and
     * index 2, it goes to 0; if item 0 has width 1, previousItem moves on to 2.
     */
    private SelectionItem nextItem() {
        SelectionItem item = null;

        if ((selectedIndex < 0) || (selectedIndex >= items.size())) {
            Logger2.debug("DSDS", selectedIndex + ":" + items.size());
            return item;
        }

        if ((selectedIndex + 1) >= items.size()) {
            this.selectedIndex = 0;

            if ((((SelectionItem) items.get(this.selectedIndex)).width != 1) && (((SelectionItem) items.get(this.selectedIndex)).height != 1) && (isOnScreen(this.selectedIndex) == true)) {
                item = (SelectionItem) this.items.get(this.selectedIndex);

            } else {

                item = previousItem();

            }
        } else {
            this.selectedIndex += 1;

            if ((((SelectionItem) items.get(this.selectedIndex)).width != 1) && (((SelectionItem) items.get(this.selectedIndex)).height != 1) && (isOnScreen(this.selectedIndex) == true)) {

                item = (SelectionItem) this.items.get(this.selectedIndex);
            } else {

                item = previousItem();
            }
        }

        return item;
    }


    /**
     * Steps back one place and wraps to the last item, recursing until it reaches an acceptable
     * item. The wrapped-to last item is accepted without the on-screen check, and hasSelectable
     * uses the same rule, so the recursion ends once that guard passes.
     */
    private SelectionItem previousItem() {
        SelectionItem item = null;


        if ((selectedIndex < 0) || (selectedIndex >= items.size())) {
            return item;
        }
        if (!hasSelectable()) {
            return item;
        }

        if ((selectedIndex - 1) < 0) {
            this.selectedIndex = (items.size() - 1);

            if ((((SelectionItem) items.get(this.selectedIndex)).width != 1) && (((SelectionItem) items.get(this.selectedIndex)).height != 1)) {

                item = (SelectionItem) this.items.get(this.selectedIndex);
            } else {

                item = previousItem();
            }
        } else {
            this.selectedIndex -= 1;

            if ((((SelectionItem) items.get(this.selectedIndex)).width != 1) && (((SelectionItem) items.get(this.selectedIndex)).height != 1) && (isOnScreen(this.selectedIndex) == true)) {

                item = (SelectionItem) this.items.get(this.selectedIndex);
            } else {


                item = previousItem();
            }
        }

        return item;
    }

    /**
     * True when some item has no dimension of 1 and is on screen or is the last item, which are
     * the cases previousItem accepts.
     */
    private boolean hasSelectable() {
        for (int i = 0; i < items.size(); i++) {
            SelectionItem it = items.get(i);
            if ((it.width != 1) && (it.height != 1) && (isOnScreen(i) || i == items.size() - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the items, the selection and all flags, and hides the border. When
     * GameState.iconIndex equals 167836, it does nothing unless suspend() was called after the
     * most recent checkHit registration, since registering clears suspended.
     */
    public void reset() {
        if (GameState.iconIndex == 167836 && !this.suspended) {
            return;
        }
        this.selectedIndex = -1;
        this.lastIndex = -1;
        this.borderShown = false;
        this.items.clear();
        this.border.visible = false;
        this.border.refresh();

        this.handled = false;
        this.active = false;
        this.conflictResolved = false;
    }

    /**
     * Frees and drops the border sprite and clears paused, borderShown and conflictResolved; the
     * items and the selected index are left as they are.
     */
    public void release() {


        if (this.border != null) {
            this.border.release();
            this.border = null;
        }

        paused = false;
        borderShown = false;
        conflictResolved = false;
    }
}
