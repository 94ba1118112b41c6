/**
 * A node of the game's object tree. What a node does is chosen by its
 * {@link #kind}; linked nodes and values are kept in {@link #slots}.
 */
public final class GameState
{
    public short dirty;
    public int index;
    public static short[] shortTable;
    public int count;
    public short mode;
    public int count2;
    public static int[] scratch = new int[8];
    public static boolean enabled;
    public static int nextId = 1;
    public short width;
    public short height;
    public static GameState instance;
    public int depth;
    public short kind;
    public Object[] slots;
    public short originX;
    public int index2;

    /**
     * Re-resolves this node's cached references from its linked nodes, chosen by kind. Kinds with
     * no case fall back to bindChildren; kinds 11, 55 and 126 keep their references as they are.
     */
    private void updateLinks()
    {
        switch (kind)
        {
        case 4:
        case 164:
            bindParentAndLink();
            return;

        case 11:
        case 55:
        case 126:
            return;

        case 15:
            layout(null);
            return;

        case 18:
            // Kind 18 holds no references of its own and hands the refresh to its owner, so the
            // owner's kind decides what gets rebound.
            getOwner().updateLinks();
            return;

        case 19:
        {
            bindParentAndLink();
            // Each of these kinds reads different item numbers from slots[5] (4 and 5 here, 5 and
            // 8 for kind 94, 10 and 11 for kind 100), so the numbers cannot be shared between
            // cases.
            GameState content = (GameState) ((GameState) slots[5]).getSlot(4);
            ((GameState) slots[11]).setParentLink(content);
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(5);
            ((GameState) slots[11]).setTitle(title);
            return;
        }

        case 26:
            ((GameState) slots[6]).updateLinks();
            return;

        case 30:
        {
            // Follows slots[3] to its slots[1] list and caches item 11. This throws if either link
            // is null or is not a GameState.
            GameState child = (GameState) ((GameState) ((GameState) slots[3]).slots[1]).getSlot(11);
            slots[1] = child;
            return;
        }

        case 34:
        {
            bindParent();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(5);
            ((GameState) slots[10]).setParentLink(content);
            return;
        }

        case 42:
        case 95:
        {
            bindParentAndLink();
            GameState list = (GameState) ((GameState) slots[4]).slots[1];
            GameState previous = ((GameState) list.getSlot(4)).getPrevSibling();
            ((GameState) slots[11]).setParentLink(previous);
            GameState child = (GameState) list.getSlot(9);
            slots[12] = child;
            return;
        }

        case 53:
        {
            bindParentAndLink();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(4);
            ((GameState) slots[11]).setParentLink(content);
            return;
        }

        case 62:
        {
            // Item 0 of the list goes to slots[0], and items 1 to childCount() go into the array
            // in slots[1], shifted down by one. For example, with childCount() at 3 the array gets
            // items 1, 2 and 3 in places 0, 1 and 2. The array must hold at least childCount()
            // entries.
            GameState list = (GameState) ((GameState) slots[2]).slots[1];
            GameState first = (GameState) list.getSlot(0);
            slots[0] = first;
            int end = 1 + childCount();
            for (int n = 1; n < end; n++)
            {
                ((GameState[]) slots[1])[n - 1] = (GameState) list.getSlot(n);
            }
            return;
        }

        case 77:
        {
            GameState child = (GameState) ((GameState) ((GameState) slots[0]).slots[1]).getSlot(0);
            slots[2] = child;
            return;
        }

        case 85:
        {
            // updateAll runs before the list in slots[9] is read, so the items cached below come
            // from the refreshed list.
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            GameState first = (GameState) list.getSlot(40);
            slots[10] = first;
            GameState second = (GameState) list.getSlot(41);
            slots[11] = second;
            GameState third = (GameState) list.getSlot(42);
            slots[12] = third;
            ((GameState) slots[13]).setParentLink((GameState) slots[10]);
            return;
        }

        case 94:
        {
            bindParent();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(5);
            ((GameState) slots[10]).setParentLink(content);
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(8);
            ((GameState) slots[10]).setTitle(title);
            return;
        }

        case 100:
        {
            bindParentAndLink();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(10);
            ((GameState) slots[14]).setParentLink(content);
            GameState first = (GameState) ((GameState) slots[5]).getSlot(3);
            slots[12] = first;
            GameState second = (GameState) ((GameState) slots[5]).getSlot(4);
            slots[13] = second;
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(11);
            ((GameState) slots[14]).setTitle(title);
            return;
        }

        case 103:
            ((GameState) slots[2]).layout((GameState) ((GameState) slots[4]).slots[1]);
            return;

        case 104:
        {
            // The list items are mapped onto scattered slot numbers, and the order of the
            // statements does not matter. Items 8 to 12 fill slots[29], items 17 to 20 fill
            // slots[37], items 21 to 23 fill slots[18] and items 24 to 26 fill slots[17]. Item 29
            // is never read. The arrays must already exist with at least 5, 4, 3 and 3 entries.
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            slots[32] = (GameState) list.getSlot(0);
            slots[21] = (GameState) list.getSlot(2);
            slots[34] = (GameState) list.getSlot(1);
            slots[24] = (GameState) list.getSlot(4);
            slots[14] = (GameState) list.getSlot(6);
            slots[33] = (GameState) list.getSlot(7);
            slots[36] = (GameState) list.getSlot(14);
            slots[23] = (GameState) list.getSlot(13);
            slots[16] = (GameState) list.getSlot(27);
            slots[35] = (GameState) list.getSlot(15);
            for (int n = 0; n < 5; n++)
            {
                ((GameState[]) slots[29])[n] = (GameState) list.getSlot(8 + n);
            }
            slots[15] = (GameState) list.getSlot(16);
            for (int n = 0; n < 4; n++)
            {
                ((GameState[]) slots[37])[n] = (GameState) list.getSlot(17 + n);
            }
            for (int n = 0; n < 3; n++)
            {
                ((GameState[]) slots[18])[n] = (GameState) list.getSlot(21 + n);
                ((GameState[]) slots[17])[n] = (GameState) list.getSlot(24 + n);
            }
            slots[10] = (GameState) list.getSlot(28);
            slots[31] = (GameState) list.getSlot(5);
            // Item 30 is cast to short[] and items 31 and 32 to TextBuffer; a list holding
            // anything else throws ClassCastException here.
            slots[38] = (short[]) list.getSlot(30);
            slots[25] = (TextBuffer) list.getSlot(31);
            slots[26] = (TextBuffer) list.getSlot(32);
            ((GameState) slots[22]).setParentLink((GameState) slots[32]);
            return;
        }

        case 112:
        case 182:
            updateAll();
            return;

        case 124:
        {
            GameState list = (GameState) ((GameState) slots[2]).slots[1];
            for (int n = 0; n < 4; n++)
            {
                ((GameState[]) slots[0])[n] = (GameState) list.getSlot(n);
            }
            return;
        }

        case 129:
            bindParent();
            return;

        case 132:
        {
            // Items 14 to 16 fill slots[17], items 17 to 25 fill slots[15] and items 30 to 39 fill
            // slots[16]. Items 26 to 29 go to single slots.
            GameState list = (GameState) ((GameState) slots[10]).slots[1];
            for (int n = 0; n < 3; n++)
            {
                ((GameState[]) slots[17])[n] = (GameState) list.getSlot(14 + n);
            }
            for (int n = 0; n < 9; n++)
            {
                ((GameState[]) slots[15])[n] = (GameState) list.getSlot(17 + n);
            }
            slots[11] = (GameState) list.getSlot(29);
            slots[12] = (GameState) list.getSlot(26);
            slots[7] = (GameState) list.getSlot(27);
            for (int n = 0; n < 10; n++)
            {
                ((GameState[]) slots[16])[n] = (GameState) list.getSlot(30 + n);
            }
            slots[14] = (GameState) list.getSlot(28);
            return;
        }

        case 144:
        {
            bindParentAndLink();
            slots[9] = (GameState) ((GameState) slots[5]).getSlot(3);
            slots[12] = (GameState) ((GameState) slots[5]).getSlot(4);
            TextBuffer prefix = (TextBuffer) ((GameState) slots[5]).getSlot(7);
            // Builds six entries of the form prefix + " - " + item. For n = 2 this joins item 7,
            // the separator and item 10. Each result is copied into an existing buffer in
            // slots[15] by set, so the six buffers must already exist.
            for (int n = 0; n < 6; n++)
            {
                TextBuffer entry = new TextBuffer(prefix);
                entry.append(toText(" - ").data);
                entry.append(((TextBuffer) ((GameState) slots[5]).getSlot(8 + n)).data);
                ((TextBuffer[]) slots[15])[n].set(entry);
            }
            ((TextBuffer[]) slots[14])[0] = (TextBuffer) ((GameState) slots[5]).getSlot(14);
            ((TextBuffer[]) slots[14])[1] = (TextBuffer) ((GameState) slots[5]).getSlot(15);
            ((TextBuffer[]) slots[14])[2] = (TextBuffer) ((GameState) slots[5]).getSlot(16);
            ((TextBuffer[]) slots[14])[3] = null;
            ((TextBuffer[]) slots[14])[4] = null;
            ((TextBuffer[]) slots[14])[5] = (TextBuffer) ((GameState) slots[5]).getSlot(17);
            GameState content = (GameState) ((GameState) slots[5]).getSlot(6);
            ((GameState) slots[13]).setParentLink(content);
            ((GameState) slots[13]).initCells((TextBuffer[]) slots[15], 6, (GameState) slots[9], 0);
            return;
        }

        case 151:
        {
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            slots[10] = (GameState) list.getSlot(6);
            for (int n = 0; n < 7; n++)
            {
                ((GameState[]) slots[11])[n] = (GameState) list.getSlot(7 + n);
            }
            return;
        }

        case 152:
        {
            ((GameState) slots[6]).updateLinks();
            ((GameState) slots[10]).updateLinks();
            ((GameState) slots[8]).layout((GameState) getSelfLink().slots[0]);
            GameState list = (GameState) ((GameState) slots[11]).slots[1];
            slots[12] = (GameState) list.getSlot(5);
            slots[13] = (GameState) list.getSlot(3);
            // A new kind-153 node is built around item 4 each time this runs, so the old slots[9]
            // node is replaced, not reused.
            slots[9] = new GameState((GameState) list.getSlot(4), 153);
            return;
        }

        case 155:
        {
            GameState list = (GameState) ((GameState) slots[7]).slots[1];
            slots[10] = (GameState) list.getSlot(2);
            slots[6] = (GameState) list.getSlot(3);
            for (int n = 0; n < 12; n++)
            {
                ((TextBuffer[]) slots[8])[n] = (TextBuffer) list.getSlot(5 + n);
            }
            slots[9] = (GameState) list.getSlot(1);
            slots[12] = (GameState) list.getSlot(0);
            ((GameState) slots[12]).propagate(this);
            slots[11] = (GameState) list.getSlot(4);
            return;
        }

        case 161:
        {
            bindParentAndLink();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(4);
            ((GameState) slots[11]).setParentLink(content);
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(6);
            ((GameState) slots[11]).setTitle(title);
            return;
        }

        case 170:
        {
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            slots[10] = (GameState) list.getSlot(0);
            slots[11] = (GameState) list.getSlot(2);
            slots[14] = (GameState) list.getSlot(5);
            TextBuffer label = null;
            TextBuffer title = null;
            // Label and title are set only when attribute 5 reads 0 as a byte. Otherwise both stay
            // null, and the label still gets a new TextBuffer built from null.
            if ((byte) getStateAt(5) == 0)
            {
                label = (TextBuffer) list.getSlot(6);
                title = (TextBuffer) list.getSlot(7);
            }
            ((GameState) slots[14]).setLabel(new TextBuffer(label));
            ((GameState) slots[12]).setTitle(title);
            GameState content = (GameState) list.getSlot(1);
            ((GameState) slots[12]).setParentLink(content);
            slots[13] = content;
            return;
        }

        case 183:
            bindChildren();
            ((GameState) slots[14]).updateLinks();
            ((GameState) slots[12]).refreshChild2();
            return;

        default:
            bindChildren();
            return;
        }
    }

    /**
     * Fills slots[2] with a new child whose kind depends on this node's kind. The default is kind
     * 189, the same as kind 53.
     */
    private void createSlot()
    {
        switch (kind)
        {
        case 23:
        case 32:
        case 102:
        case 125:
        case 150:
        case 169:
        case 183:
            slots[2] = new GameState(91);
            return;

        case 53:
            slots[2] = new GameState(189);
            return;

        case 84:
            slots[2] = new GameState(104);
            return;

        case 95:
            slots[2] = new GameState(98);
            return;

        case 106:
            // Kind 106 builds its child from flags: mode read as a byte equal to 0, plus whether
            // height and originX are non-zero.
            slots[2] = new GameState((byte) mode == 0, height != 0, originX != 0);
            return;

        case 163:
            slots[2] = new GameState((byte) originX, height != 0);
            return;

        case 181:
            slots[2] = new GameState(85);
            return;

        default:
            slots[2] = new GameState(189);
            return;
        }
    }

    /**
     * Reports whether child i is allowed. Only kinds 161 (i = 1) and 53/164 (i = 0) check the flag
     * array in the instance's slots[11]; every other case returns true.
     */
    private boolean checkChild(int i)
    {
        switch (kind)
        {
        case 161:
            if (i == 1)
            {
                return checkFirst((GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            return true;

        case 183:
            return true;

        case 164:
        case 53:
            if (i == 0)
            {
                return checkFirst((GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            return true;

        default:
            return true;
        }
    }

    /**
     * Sends event 1 (kind 161) or event 2 (kind 183) for child 1 only; any other kind or index
     * does nothing.
     */
    private void applyChild(int i)
    {
        switch (kind)
        {
        case 161:
            if (i == 1)
            {
                dispatchSelection(1, (GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            break;

        case 183:
            if (i == 1)
            {
                dispatchSelection(2, (GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Returns true when the key is consumed. Kinds 84, 106, 163 (when inactive) and 181 return
     * true even if nothing happened, so the key does not travel further.
     */
    private boolean handleKey(int key)
    {
        switch (kind)
        {
        case 37:
            return isPhaseThreeActive() && hasActiveChild();

        case 167:
            for (int n = 0; n < count; n++)
            {
                // Kind 167 offers the key to its first count children in order and stops at the
                // first one that takes it.
                if (((GameState[]) slots[1])[n].handleKey(key))
                {
                    return true;
                }
            }
            return false;

        case 84:
            if (isPhaseThreeActive() && hasActiveChild() && 1 != (byte) mode)
            {
                if (key == 6)
                {
                    dispatchFlag(false);
                    mode = 3;
                    ((GameState) slots[1]).handleCommand((byte) 7);
                }
            }
            return true;

        case 183:
        {
            // While the render child has a target, every key is swallowed before any handler sees
            // it.
            if (getSelfLink().getRenderChild().canRequest())
            {
                return true;
            }
            // slots[10] may be null; when it is, slots[16] gets the key without a null check.
            boolean handled = (slots[10] != null && ((GameState) slots[10]).handleKey(key))
                    || ((GameState) slots[16]).handleKey(key);
            if (!handled)
            {
                GameState tabs = (GameState) slots[12];
                boolean tabHandled;
                if (!((GameState) tabs.slots[1]).isReady())
                {
                    tabHandled = false;
                }
                else
                {
                    tabHandled = true;
                    if (!canAct())
                    {
                        switch (key)
                        {
                        // keys 8 to 10 pick a tab; picking the open one toggles it
                        case 8:
                        case 9:
                        case 10:
                        {
                            // Keys 8, 9 and 10 become tabs 0, 1 and 2. The current tab is the
                            // count of tabs.slots[1].
                            int tab = key - 8;
                            if (tab != ((GameState) tabs.slots[1]).count)
                            {
                                tabs.setEnabledState(false);
                                ((GameState) tabs.slots[1]).setCount(tab);
                                getSelfLink().onTabSelected(tab);
                                break;
                            }
                            tabs.setEnabledState(!tabs.isDrawn());
                            break;
                        }
                        default:
                            tabHandled = false;
                            break;
                        }
                    }
                }
                handled = tabHandled;
            }
            if (handled)
            {
                return true;
            }

            GameState board = (GameState) slots[13];
            GameState selected = getDefaultChild();
            boolean consumed = true;
            switch (key)
            {
            case 1:
            case 2:
            case 3:
            case 4:
                if (!canAct())
                {
                    // 5 is a fallback that this switch never reaches, because the outer case only
                    // lets keys 1 to 4 through. Keys 1 to 4 become directions 0 to 3.
                    int direction = 5;
                    switch (key)
                    {
                    case 1:
                        direction = 0;
                        break;
                    case 2:
                        direction = 1;
                        break;
                    case 3:
                        direction = 2;
                        break;
                    case 4:
                        direction = 3;
                        break;
                    default:
                        break;
                    }
                    board.moveCursor((byte) direction);
                    handleFlags(false, false, false);
                }
                break;

            case 5:
                if (!canAct())
                {
                    GameState choice = getDefaultChild();
                    // A choice whose height reads 1 as a byte, or a locked choice, places at the
                    // cursor. Any other choice assigns a level and sends command 0.
                    boolean single = 1 == (byte) choice.height;
                    if (!single && !choice.isLocked())
                    {
                        ((GameState) getScreen().slots[2]).assignLevel();
                        handleCommand((byte) 0);
                    }
                    else
                    {
                        int column = choice.getCurrentIndex();
                        int row = choice.resolveValue();
                        int layer = choice.measureSize();
                        GameState target = (GameState) slots[13];
                        // Places only when the area at column, row and layer is free. Otherwise,
                        // if busy, it sets flag 2 to false on the instance's status node.
                        if (target.isAreaFree(column, row, layer))
                        {
                            target.clampScroll();
                            target.createEntry(getSelection().getCurrentTileType(), column, row);
                            target.clearLastChild();
                        }
                        else if (isBusy())
                        {
                            ((GameState) ((GameState) getInstance().slots[11]).slots[9]).applyFlag(2, false);
                        }
                    }
                    ((GameState) slots[14]).updateBounds2();
                    getInstance().setupSlots();
                }
                break;

            case 6:
                if (1 == (byte) selected.height)
                {
                    board.clearLastChild();
                    ((GameState) slots[14]).updateBounds2();
                }
                else
                {
                    // If the choice is not a single one, key 6 is consumed only when slots[14] has
                    // no pending action.
                    consumed = !((GameState) slots[14]).hasAction();
                }
                if (consumed)
                {
                    getInstance().setupSlots();
                }
                break;

            default:
                consumed = false;
                break;
            }
            return consumed;
        }

        case 163:
        {
            boolean result;
            if (isPhaseThreeActive() && hasActiveChild() && ((GameState) slots[2]).isReady())
            {
                boolean handled = true;
                if (key != 5 && key != 6)
                {
                    handled = false;
                }
                else
                {
                    dispatchFlag(false);
                    ((GameState) slots[1]).handleCommand((byte) 6);
                }
                // A key other than 5 or 6 still counts as handled while the node stays active with
                // an active child.
                result = handled || (isPhaseThreeActive() && hasActiveChild());
            }
            else
            {
                result = true;
            }
            return result;
        }

        case 181:
            if (isPhaseThreeActive() && hasActiveChild() && key == 6)
            {
                ((GameState) slots[1]).checkValue(4);
            }
            return true;

        case 106:
            if (isPhaseThreeActive() && hasActiveChild() && (byte) width == 0)
            {
                boolean handled = true;
                // 8 means no index change
                int target = 8;
                if ((byte) mode == 1)
                {
                    switch (key)
                    {
                    case 3:
                        target = 0;
                        break;
                    case 4:
                        target = 2;
                        break;
                    case 5:
                        target = 1;
                        break;
                    default:
                        handled = false;
                        break;
                    }
                }
                else
                {
                    switch (key)
                    {
                    case 3:
                        if (height != 0)
                        {
                            target = 5;
                        }
                        break;
                    case 4:
                        if (originX != 0)
                        {
                            target = 6;
                        }
                        break;
                    case 5:
                        target = 4;
                        break;
                    default:
                        handled = false;
                        break;
                    }
                }
                if (target != 8)
                {
                    dispatchFlag(false);
                    setIndex(target);
                }
                if (handled)
                {
                    return true;
                }

                // Keys not used above get a second chance: key 2 goes to index 3, and key 6 sends
                // command 1 and rebuilds the instance's slots.
                target = 8;
                switch (key)
                {
                case 2:
                    target = 3;
                    break;
                case 6:
                    dispatchFlag(false);
                    ((GameState) slots[1]).handleCommand((byte) 1);
                    getInstance().setupSlots();
                    return true;
                default:
                    break;
                }
                if (target != 8)
                {
                    dispatchFlag(false);
                    setIndex(target);
                }
            }
            return true;

        default:
            return false;
        }
    }

    private boolean canDrop(int key)
    {
        switch (kind)
        {
        case 37:
        case 106:
        case 163:
        case 181:
            return isPhaseThreeActive() && hasActiveChild();

        case 167:
            for (int n = 0; n < count; n++)
            {
                if (((GameState[]) slots[1])[n].canDrop(key))
                {
                    return true;
                }
            }
            return false;

        case 84:
            return true;

        case 183:
        {
            ((GameState) slots[13]).prepareLayout();
            boolean handled = (slots[10] != null && ((GameState) slots[10]).canDrop(key))
                    || ((GameState) slots[16]).canDrop(key);
            updateToolbar();
            return handled;
        }

        case 102:
        case 125:
        case 150:
            return false;

        default:
            return false;
        }
    }

    private boolean hasLink()
    {
        if (kind == 81)
        {
            // Kind 81 reports its dirty flag; every other kind reports whether slots[1] is set.
            return this.dirty != 0;
        }
        if (slots[1] != null)
        {
            return true;
        }
        return false;
    }

    private boolean needsUpdate()
    {
        switch (kind)
        {
        case 4:
        case 19:
        case 34:
        case 42:
        case 53:
        case 75:
        case 94:
        case 95:
        case 100:
        case 129:
        case 144:
        case 161:
        case 164:
            // Index 5 never needs an update, even when height is non-zero.
            return height != 0 && index != 5;

        case 37:
        case 84:
        case 106:
        case 163:
        case 181:
            return !isPhaseThreeActive();

        case 152:
            return getStateAt(6) != 0 || getStateAt(5) != 0 || ((GameState) slots[5]).needsUpdate();

        case 167:
        {
            // A kind-167 node with no children always needs an update; otherwise it does when any
            // child does.
            boolean flag = !(count > 0);
            for (int n = 0; n < count; n++)
            {
                flag |= ((GameState[]) slots[1])[n].needsUpdate();
            }
            return flag;
        }

        case 183:
            // Only when slots[10] is null does slots[16] decide the answer; otherwise it is always
            // false.
            return slots[10] == null && ((GameState) slots[16]).needsUpdate();

        default:
            return true;
        }
    }

    private void refreshAll()
    {
        switch (kind)
        {
        case 4:
        case 19:
        case 34:
        case 42:
        case 53:
        case 75:
        case 94:
        case 95:
        case 100:
        case 129:
        case 144:
        case 161:
        case 164:
            if (height != 0)
            {
                GameState a1 = (GameState) slots[2];
                if (a1 != null)
                {
                    a1.refreshAll();
                }
            }
            break;

        case 37:
        case 84:
        case 106:
        case 163:
        case 181:
            ((GameState) slots[1]).refreshAll();
            break;

        case 152:
            // Attribute 5 is set to 1 here, which makes needsUpdate return true for kind 152 from
            // then on.
            setStateAt(5, (short) 1);
            if (slots[12] != null)
            {
                ((GameState) slots[12]).setFlag(getStateAt(4) != 0);
            }
            break;

        case 183:
            if (slots[14] != null)
            {
                ((GameState) slots[14]).refreshAll();
            }
            break;

        case 189:
            setStateAt(4, (short) 1);
            break;

        default:
            break;
        }
    }

    /**
     * The map cursor (kind 78). The map screen asks its board in slots[13]; a board keeps the
     * cursor in slots[1] of its map in slots[4].
     */
    private GameState getDefaultChild()
    {
        switch (kind)
        {
        case 183:
            return ((GameState) slots[13]).getDefaultChild();

        default:
            return (GameState) ((GameState) slots[4]).slots[1];
        }
    }

    /**
     * The cursor column: the cursor's own count when it is a single choice or carries no object,
     * otherwise the column (dirty) of the attached object. resolveValue gives the row the same way.
     */
    private int getCurrentIndex()
    {
        return (1 == (byte) this.height || !hasLink() ? count : ((GameState) slots[1]).dirty);
    }

    /**
     * The upper value of a map object's type, read from its owner's table as getIndex reads the
     * lower one; -1 for any other kind.
     */
    private int getLimit()
    {
        switch (kind)
        {
        case 24:
            return ((GameState) slots[1]).getMax((byte) width);

        default:
            return -1;
        }
    }
}
