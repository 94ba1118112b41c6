import java.util.Vector;

public final class GameState {
    public Object[] slots;
    public int count;
    public int index;
    public short dirty;

    public static int nextId = 1;
    public int count2;

    /** when set, a garbage collection is run before a node is loaded */
    public static boolean enabled;

    public short width;
    public short height;
    public short mode;
    public short originX;
    public static int[] scratch = new int[8];

    public int status;

    public short kind;

    public int offset;

    public int order;

    public static GameState instance;

    public static short[] shortTable;
    public static int[] indexTable;

    private void setLinks(GameState first, GameState second) {
        getInstance().resetFocus();
        slots[1] = first;
        slots[3] = second;
        slots[0] = null;
        ((GameState)slots[4]).updateBounds2();
        if (second != null) {
            second.seek(1);
        }
    }

    private boolean isInChainOf(GameState gameState) {
        while (gameState != null) {
            if (this == gameState) return true;
            gameState = gameState.getPrevSibling();
        }
        return  false;
    }

    /**
     * After the bounds, flags 2, 3, 0 and 1 follow, then a short count of children, each bound to
     * this.
     */
    private void copyFrom(GameState src) {
        readBounds(src);
        setStateAt(2, src.readShort());
        setStateAt(3, src.readShort());
        setStateAt(0, (short)(src.readBoolean() ? 1 : 0));
        setStateAt(1, src.readByte());

        int n = src.readShort();
        for (;n > 0;) {
            GameState child = (GameState)src.readObject((byte)-58, true, false);
            child.propagate(this);
            n--;
        }
    }

    private void readFlags(GameState src) {
        readBounds(src);
        slots[3] = (GameState)src.readObject((byte)-21, true, false);

        byte value = src.readByte();

        setStateAt(0, (short)((value & 1) != 0 ? 1 : 0));
        setStateAt(1, (short)((value & 2) != 0 ? 1 : 0));
    }

    /**
     * dirty and originX change only when the stored flag differs from the current state.
     */
    private void restoreState(GameState src) {
        slots[1] = (GameState)src.readObject((byte)-1, true, false);
        this.count = src.readInt();
        boolean value = src.readBoolean();
        if (value != ((byte)this.dirty == 0)) {
            this.dirty = value ? 0 : (short)1;
            this.originX = 0;
        }
    }

    /**
     * Fields are read in stream order: originX, mode, width, height and then a flag byte, of which
     * only bit 0 is used. Changing this order misreads everything after it.
     */
    private void readBounds(GameState src) {
        this.originX = (short)src.readShort();
        this.mode = (short)src.readShort();
        this.width = (short)src.readShort();
        this.height = (short)src.readShort();
        this.dirty = (src.readByte() & 1) != 0 ? (short)1 : 0;
    }

    /**
     * count2 children are read into an array sized by count, so count must be at least count2.
     */
    private void readFully(GameState src) {
        copyFrom(src);

        slots[7] = (GameState)src.readObject((byte)13, true, false);
        slots[8] = (GameState)src.readObject((byte)13, true, false);
        slots[9] = (GameState)src.readObject((byte)11, true, false);

        setStateAt(4, (short)(src.readBoolean() ? 1 : 0));
        setStateAt(5, (short)(src.readBoolean() ? 1 : 0));

        count2 = src.readInt();
        count = src.readInt();

        setStateAt(6, (short)(src.readShort()));
        slots[6] = new GameState[count];

        for (int i = 0;i < count2;i++) {
            GameState m = (GameState)src.readObject((byte)-58, true, false);
            ((GameState[])slots[6])[i] = m;
        }

        updateFlags();
    }

    private void applyTo(GameState src) {
        if ((byte)src.mode != 1) fillCells(src.dirty, src.height, src.getIndex(), false);
        if (src.hasPending()) removePending(src);
    }

    /**
     * Clears every existing item covering the radius×radius square that ends at (x, y), then
     * inserts state into the list ordered by key. For x=3, y=5, radius=2 the key is (3 + 5 - 2) *
     * 2 = 12.
     */
    private void insertSorted(GameState state) {
        short x = state.dirty;
        short y = state.height;
        int radius = state.getIndex();
        for (int dy = 0;dy < radius;dy++) { for (int dx = 0;dx < radius;dx++) {
            GameState cell = findAt(x-dy, y-dx);
            if (cell != null) {
                ((GameState)slots[1]).removeChild(cell);
                ((GameState)slots[6]).removeFromList(cell);
            }
        } }

        GameState root = (GameState)slots[6];
        Link prev = null;
        Link curr = (Link)root.slots[0];

        int key1 = (state.dirty + state.height - state.getIndex()) * 2;

        while (curr != null) {
            GameState m2 = curr.item;
            int key2 = (m2.dirty + m2.height - m2.getIndex()) * 2;

            // Only a strictly greater key stops the scan, so a new item goes after existing items
            // with an equal key.
            if (key1 < key2) break;

            prev = curr;
            curr = curr.next;
        }

        Link link = new Link(state, curr);

        if (prev == null) {
            root.slots[0] = link;
        } else {
            prev.next = link;
        }

        ((GameState)slots[3]).dirty = 1;
    }

    /**
     * The sibling list is singly linked through slots[0], with its head in slots[4] and its tail
     * in slots[3]. When the removed node was the tail, its predecessor becomes the tail. When it
     * was the head, its next node becomes the head.
     */
    private void unlinkSibling(GameState gameState) {
        GameState prev = (GameState)gameState.slots[0];

        GameState root = findPrevSibling(gameState);

        if (prev == null) {
            slots[3] = root;
        }

        if (root != null) {
            root.slots[0] = prev;
        } else {
            slots[4] = prev;
        }

        gameState.slots[0] = null;
        gameState.updateBounds2();
    }

    private void render(GameState canvas, GameState gState, int dx, int dy) {
        short x = gState.dirty;
        short y = gState.height;
        int isoX = x * 8 - y * 4;

        GameState b = (GameState)this.slots[0];

        byte kind = gState.getKind();
        int selDecal = isoX - dx - 56;
        int selOriginY = y * 8 + x * 2 - dy - 141;

        if (gState.isTriggered()) {
            int depth = gState.getIndex();
            GameState p = (GameState)b.slots[0];

            // A triggered cell covers a depth×depth block. Each sub-tile picks sprite variant
            // (gDy*11 + gDx*7) & 3, which is always 0..3, and is shifted by the same isometric
            // steps as the cell itself.
            for (int gDy = 0;gDy < depth;gDy++) {
                for (int gDx = 0;gDx < depth;gDx++) {
                    p.paintSpriteAt((gDy * 11 + gDx * 7) & 3, canvas,
                            (short)(selDecal - (gDx * 8 - gDy * 4)), (short)(selOriginY - (gDx*2 + gDy*8)));
                }
            }

            canvas.paintBox();
        } else {
            GameState g = ((GameState[])b.slots[1])[kind];
            g.paintSpriteAt(0, canvas, (short)selDecal, (short)selOriginY);
            canvas.paintBox();
        }
    }

    /**
     * Falls back to the first item when no flagged item qualifies, so at least one item is
     * required.
     */
    private GameState findActiveChild() {
        GameState[] items = (GameState[])slots[6];
        int count = this.count2;

        for (int i = 0;i < count;i++) {
            GameState gState = (GameState)items[i];
            if (gState.hasFlag() && ((GameState)slots[9]).isInChainOf(gState.getPrevSibling())) {
                return gState;
            }
        }

        return items[0];
    }

    /**
     * When flag is set, values are read from gState2's int array. The deltas at indexes 4..7 are
     * added only when gState2.dirty is nonzero. When flag is clear, this object's current values
     * are written into indexes 4..7.
     */
    private void transferParams(int gcState, boolean flag, GameState gState2) {
        if (flag) {
            short a2 = 0;
            short b2o = 0;
            if (gcState == 1 || gcState == 2 || gcState == 3) {
                a2 = (short)(((int[])gState2.slots[2])[0] + (((byte)gState2.dirty != 0) ?
                        (int)((int[])gState2.slots[2])[4] : 0));
                b2o = (short)(((int[])gState2.slots[2])[1] + (((byte)gState2.dirty != 0) ?
                        (int)((int[])gState2.slots[2])[5] : 0));
            }

            switch (gcState) {
                case 1:
                    setPosition(a2, b2o);
                    break;
                case 2:
                    setSize(a2, b2o);
                    break;
                case 3:
                    // Centers an a2×b2o box inside this one. For originX=10, width=40, a2=20, x is
                    // 10 + 20 - 10 = 20.
                    setBoundsRect((short)(originX + (this.width>>1) - (a2>>1)),
                            (short)(mode + (this.height>>1) - (b2o>>1)), a2, b2o);
                    break;
                case 4:
                    short[] bounds;
                    if ((byte)gState2.dirty != 0) {
                        int[] s = (int[])gState2.slots[2];
                        bounds = shortQuad((short)(s[0]+s[4]), (short)(s[1]+s[5]), (short)(s[2]+s[6]),
                                (short)(s[3]+s[7]));
                    } else {
                        int[] s = (int[])gState2.slots[2];
                        bounds = shortQuad((short)s[0], (short)s[1], (short)s[2], (short)s[3]);
                    }
                    setBoundsRect(bounds[0], bounds[1], bounds[2], bounds[3]);
                    break;
                case 5:
                    int p1 = (byte)gState2.dirty != 0 ? ((int[])gState2.slots[2])[0]+((int[])gState2.slots[2])[4]
                            :((int[])gState2.slots[2])[0];
                    // Only the lowest bit of the value decides visibility.
                    setVisible((p1 & 1) != 0);
                    break;
            }
            return;
        }

        switch (gcState) {
            case 1:  ((int[])gState2.slots[2])[4] = originX;
                     ((int[])gState2.slots[2])[5] = mode; break;
            case 2:
            case 3:  ((int[])gState2.slots[2])[4] = width;
                     ((int[])gState2.slots[2])[5] = height; break;
            case 4:
                int[] ns = (int[])gState2.slots[2];
                ns[4] = originX;
                ns[5] = mode;
                ns[6] = width;
                ns[7] = height; break;
            case 5:
                ((int[])gState2.slots[2])[4] = hasFlag() ? 1 : 0;
                break;
        }
    }

    /**
     * The old parent is notified with refreshIfActive(false) before unlinking, and
     * refreshIfActive(true) runs only after the node joins the new parent, so a node is never
     * refreshed while it is in no list.
     */
    private void setParent(GameState parent) {
        GameState prev = (GameState)slots[1];
        if (prev != null) {
            refreshIfShown(false);
            prev.unlinkSibling(this);
        }

        slots[1] = parent;
        if (parent != null) {
            parent.appendToList(this);
            refreshIfShown(true);
        }
    }

    private void initWith(GameState slot1) {
        this.slots[1] = slot1;
        this.count2 = 0;
        this.count = 3;
    }

    private void resetChildren(GameState selGrid) {
        registerSelf();
        propagate(selGrid);
        moveToFront();
    }

    private void notifyChildren(GameState selGrid) {
        GameState c = (GameState)slots[4];
        while (c != null) {
            if (c.hasFlag()) {
                c.paint(selGrid);
            }
            c = (GameState)c.slots[0];
        }
    }

    private void registerWith(GameState parent) {
        ((GameState)slots[0]).appendChild(parent);
        ((GameState)slots[1]).addChildLink(parent);
    }

    private void initSubview(GameState depth, int stackSize) {
        this.count = -1;
        this.slots[3] = depth;
        this.count2 = stackSize;

        slots[2] = new GameState(91);
        ((GameState)slots[2]).setHelper(this);
    }

    /**
     * Recursive: each link collected into stack is obtained first, up to 9 of them. The returned
     * cell's count2 is incremented on every call, so it counts how many times the cell was handed
     * out.
     */
    private GameState obtainChild(int value, short threshold, int depthLimit) {
        int[] stack = new int[9];
        int stackPtr = collectPrerequisites(value, stack, threshold);

        GameState grand = lookupCell(value);
        boolean exists = grand != null && grand.hasLink();

        GameState parent;
        // A cell that already exists and is loaded reuses its parent table, and the child tables
        // are not rewritten.
        if (exists) {
            parent = (GameState)grand.slots[1];
        } else {
            GameState root = (GameState) this.slots[0];

            int seed = extractBits(value, 1073709056, 15) + 0;
            GameState table = new GameState(113);
            table.slots[1] = root;
            table.height = (short)seed;
            table.offset = stackPtr;
            parent = table;
            parent.slots[3] = new GameState[parent.offset];
        }

        for (int i = 0;i < stackPtr;i++) {
            GameState g = obtainChild(stack[i], threshold, depthLimit);
            if (!exists) ((GameState[])parent.slots[3])[i] = (GameState)g.slots[1];
        }

        // The parent is loaded only once. When this object's dirty is 0 it is queued on the shared
        // vector. Otherwise it is restored at once. In both cases dirty is set to 1 first, so
        // later calls see it as pending.
        if (!parent.isComplete2() && !parent.isDeferred()) {
            boolean isIdle = dirty == 0;

            GameState nn = parent;
            boolean asyncOp = isIdle;
            boolean enabled = GameState.enabled;
            // Runs only when the static flag is set, before the node is loaded.
            if (enabled) Runtime.getRuntime().gc();
            if (asyncOp) {
                Vector toPropagate = (Vector)quarivik.root.slots[5];
                nn.dirty = 1;
                toPropagate.addElement(nn);
            } else {
                nn.dirty = 1;
                nn.restore();
            }
        }

        GameState result = grand;

        // The cell slot for this key is reused when present and only allocated when empty, so a
        // key maps to one cell object.
        if (!exists) {
            int key = extractBits(value, 32767, 0);
            GameState lesssev = ((GameState[])this.slots[1])[key];
            if (lesssev == null) {
                lesssev = new GameState(80);
                ((GameState[])this.slots[1])[key] = lesssev;
            }

            lesssev.slots[1] = parent;
            lesssev.count = value;

            result = lesssev;
        }

        result.count2++;
        return result;
    }

    private GameState findAt(int x, int y) {
        Link link = (Link)((GameState)slots[6]).slots[0];
        while (link != null) {
            GameState item = link.item;
            if (item.hitsPoint(x, y)) return item;
            link = link.next;
        }

        return null;
    }

    private boolean handleSelectionEvent(GameState gState, int event, int arg) {
        int i2;
        GameState g;

        switch (event) {
            case -114: {
                updateFlags();
                return true;
            }
            case -128: {
                if ((GameState)slots[7] != null) {
                    ((GameState)slots[7]).refreshState(arg != 0, false);
                    ((GameState)slots[8]).refreshState(arg != 0, false);
                }

                return false;
            }
            case -125: {
                boolean bl = (GameState)slots[7] != null &&
                        ((GameState)slots[7]).isInChainOf(gState);
                boolean found = (GameState)slots[8] != null &&
                        ((GameState)slots[8]).isInChainOf(gState);

                // Re-dispatches as event -111 only for arg 0 or 3, when the source is in the chain
                // of slots[7] or slots[8].
                if ((arg == 0 || 3 == arg) && (bl || found)) {
                    dispatchEvent(this, -111, 1);
                }

                break;
            }
            case -121:
            case -120:
            // When state 4 is set, arg 1 and 2 map to -1 and +1. Otherwise arg 3 and 4 do. A
            // direction with no items is consumed without action.
            case -119: {
                int dir = 0;
                if (getStateAt(4) != 0) {
                    if (arg == 1) dir = -1;
                    else if (arg == 2) dir = 1;
                } else {
                    if (arg == 3) dir = -1;
                    else if (arg == 4) dir = 1;
                }

                if (dir != 0) {
                    if (count2 <= 0) return true;

                    if ((GameState)slots[7] != null) {
                        (dir == 1 ? (GameState)slots[7] : (GameState)slots[8])
                            .setFlag3(-121 != event);
                    } else if (-121 == event) {
                        dispatchEvent(this, -111, 1);
                    }

                    if (event == -119) {
                        if (kind == 58) scroll(dir, true);
                        else                           scroll(dir, true);
                    }

                    return true;
                }

                boolean cont = false;
                // Without a direction, kind 58 selects the first child whose state 8 equals arg,
                // if that child's state 4 is set or this object's state 8 is 0.
                if (kind == 58) {
                    for (i2 = 0;i2 < count2;i2++) {
                        g = ((GameState[])slots[6])[i2];
                        if ((g.getStateAt(4) != 0 || getStateAt(8) == 0) && arg == (byte)g.getStateAt(8)) {
                            setActiveIndex(i2, true, true, true);
                            g.setFlag3(-121 != event);
                            cont = true;
                            break;
                        }
                    }
                }

                // select the first child whose state 8 equals the argument
                if (cont) return true;
            }
        }

        return false;
    }

    /**
     * dirty is used as the element count. The removed slot is filled with the last element, so the
     * order is not kept.
     */
    private void removeChild(GameState child) {
        for (int i = 0;i < this.dirty;i++) {
            if (((GameState[])slots[0])[i] == child) {
                dirty--;
                ((GameState[])slots[0])[i] = ((GameState[])slots[0])[dirty];
                ((GameState[])slots[0])[dirty] = null;
                return;
            }
        }
    }

    private static TextBuffer getRecord(GameState column, byte row, int col) {
        return (TextBuffer)((GameState)column.slots[1]).getSlot(col + row*2);
    }

    private void adjustTo(GameState gState, boolean b2) {
        short[] offsets = new short[2];
        offsetBetween(offsets, gState, b2);
        move(offsets[0], offsets[1]);
    }

    private void initCells(TextBuffer[] parentField, int fieldCount, GameState url, int maxLen) {
        count = fieldCount;
        slots[6] = parentField;
        slots[4] = url;
        count2 = maxLen;
        spawnChildren();
    }

    /**
     * Offers the event to each node up the previous-sibling chain, stopping at the first handler
     * that returns true.
     */
    public final void dispatchEvent(GameState source, int event, int arg) {
        GameState target = this;
        do {
            if (target.tryMatch(source, event, arg)) {
                return;
            }
            if (target.handleEvent2(source, event, arg)) {
                return;
            }
            target = target.getPrevSibling();
        } while (target != null);
    }

    /**
     * Links are set immediately only when dirty is 0 and this is not busy. Otherwise the child is
     * stored in slots[2].
     */
    private void addChildLink(GameState child) {
        if (dirty == 0) {
            if (!isBusy()) {
                setLinks(child, (GameState)slots[0]);
                return;
            }
            if ((GameState)slots[2] != null) {
                slots[2] = child;
                return;
            }
            slots[2] = child;
        }
    }

    /**
     * gState must be in the list, because curr is dereferenced after the scan.
     */
    private void removeFromList(GameState gState) {
        Link prev = null;
        Link curr = (Link)slots[0];

        while (curr != null) {
            if (curr.item == gState) break;
            prev = curr;
            curr = curr.next;
        }

        Link link = curr.next;
        if (prev == null) slots[0] = link;
        else prev.next = link;
    }

    private static boolean checkComplete(GameState gState) {
        return gState.isComplete3();
    }

    private void attachBase(GameState g) {
        setVisible(false);
        setSize(((GameState)slots[10]).width, ((GameState)slots[10]).height);
        centerIn((short)0, (short)0, g.width, g.height);
        ((GameState)slots[10]).propagate(this);
        propagate(g);

        for (int n = 0;n < count;n++) {
            ((GameState)((GameState[])slots[8])[n]).step3();
        }
    }

    private void setupLayout(GameState page) {
        attachBase(page);
        ((GameState)slots[11]).updateFlags();
        ((GameState)slots[12]).setIndex(computeExtent(((GameState)slots[11])));
    }

    /**
     * The first child becomes both head and tail. Each later child points back to the previous
     * tail.
     */
    private void appendChild(GameState child) {
        if ((GameState) slots[1] == null) {
            slots[1] = child;
            slots[2] = child;
        } else {
            child.slots[1] = (GameState)slots[2];
            slots[2] = child;
        }
        ++count;
    }

    private GameState lookupCell(int depth) {
        return ((GameState[])slots[1])[extractBits(depth, 32767, 0)];
    }

    private GameState getTemplate(byte flag) {
        ((GameState)slots[4]).dirty = flag;
        ((GameState)slots[5]).link((GameState)slots[4], this);
        return (GameState)slots[5];
    }

    /**
     * Appends at the tail. g's next link is cleared first so that the list always ends in null.
     */
    private void appendToList(GameState g) {
        GameState last = (GameState)slots[3];
        g.slots[0] = null;

        if (last != null) {
            last.slots[0] = g;
        } else {
            slots[4] = g;
        }

        slots[3] = g;
        g.updateBounds2();
    }

    /**
     * Walks g2's chain of previous siblings up to this, summing each level's origin minus its
     * state 2 and 3 values. If this is never reached, both offsets are 0.
     */
    private void offsetBetween(short[] offsets, GameState g2, boolean centered) {
        int a = 0;
        int b = 0;
        int dx = 0;
        int dy = 0;

        GameState sibling = g2.getPrevSibling();
        while (sibling != null && sibling != this) {
            dx += (sibling.originX - sibling.getStateAt(2));
            dy += (sibling.mode - sibling.getStateAt(3));
            sibling = sibling.getPrevSibling();
        }

        if (sibling == null) {
            offsets[0] = 0;
            offsets[1] = 0;
            return;
        }

        int dx2 = dx + g2.originX - getStateAt(2);
        int dy2 = dy + g2.mode - getStateAt(3);
        int halfW = dx2 + g2.width - this.width;
        int halfH = dy2 + g2.height - this.height;

        boolean selWide = g2.width > this.width;
        boolean selLong = g2.height > this.height;

        // An axis where g2 is larger than this aligns to the far edge when centered is set, and to
        // the near edge otherwise. Otherwise the offset moves only as far as needed to bring g2
        // back inside. For example, dx2 = -5 gives a = -5, and halfW = 7 gives a = 7.
        if (selWide) a = centered ? halfW : dx2;
        else {
            if (dx2 < 0) a = dx2;
            if (halfW > 0) a = halfW;
        }

        if (selLong) b = centered ? halfH : dy2;
        else {
            if (dy2 < 0) b = dy2;
            if (halfH > 0) b = halfH;
        }

        offsets[0] = (short) a;
        offsets[1] = (short) b;
    }

    private void updateSelection(GameState dropdown) {
        if (dropdown.getStateAt(4) == 0) {
            if (((GameState)slots[2]).isActive()) {
                // The box is unbound only when no cell of slots[1] has state 4 set.
                boolean rootEmpty = true;
                if ((GameState)slots[1] != null) {
                    for (int n = 0;n < ((GameState)slots[1]).count2;n++) {
                        if (((GameState)slots[1]).getCell(n).getStateAt(4) != 0) {
                            rootEmpty = false; break;
                        }
                    }
                }

                if (rootEmpty) ((GameState)slots[2]).propagate((GameState)null);
            }
        } else {
            if (dropdown.getStateAt(6) == 0 || (GameState)slots[2] == null) {
                return;
            }

            ((GameState)slots[2]).propagate((GameState)null);
            short boxW = shortPair(dropdown.width, dropdown.height)[0];
            short boxH = shortPair(dropdown.width, dropdown.height)[1];
            ((GameState)slots[2]).followChain(0).setSize(boxW, boxH);
            ((GameState)slots[2]).setSize(boxW, boxH);
            ((GameState)slots[2]).propagate(((GameState)slots[1]).followChain(0));

            // The box is raised by half of |11 - height|. For height 5 that is 6 / 2 = 3.
            int rawOffset = 11 - dropdown.height;
            int diff = Math.abs(rawOffset);

            ((GameState)slots[2]).setPosition(dropdown.originX, (short)(dropdown.mode - diff / 2));
            ((GameState)slots[2]).moveToFront();
        }
    }

    private GameState findPrevSibling(GameState parent) {
        GameState prev = null;
        GameState curr = (GameState)slots[4];

        while (curr != null) {
            if (parent == curr) break;
            prev = curr;
            curr = (GameState)curr.slots[0];
        }

        return prev;
    }

    private GameState getCell(int index) {
        return ((GameState[])slots[6])[index];
    }

    /**
     * Moves this node in front of sibling in the parent's list. Nothing is relinked when the
     * list's head and tail are the same node, or when sibling is this node. updateBounds runs in
     * every case.
     */
    private void relocateTo(GameState sibling) {
        GameState parent = (GameState)slots[1];

        if ((GameState)parent.slots[3] != (GameState)parent.slots[4] && this != sibling) {
            parent.unlinkSibling(this);

            GameState prev = parent.findPrevSibling(sibling);
            slots[0] = sibling;
            if (prev != null) prev.slots[0] = this;
            else parent.slots[4] = this;
        }

        updateBounds2();
    }

    /**
     * Splits the text from gState.count at separator bytes and trims spaces (32) from both ends of
     * each piece. Entry b holds the accumulated text of all pieces up to and including b, because
     * textBuffer2 keeps growing. The result is null when col <= 0.
     */
    private TextBuffer[] wrapText(GameState gState, int col) {
        TextBuffer[] target = null;

        if (col > 0) {
            target = new TextBuffer[col];
            TextBuffer textBuffer = new TextBuffer();
            TextBuffer textBuffer2 = textBuffer;
            int b = 0;

            // The loop ends once no byte other than a separator remains before the terminating 0.
            // gState.count is advanced as the text is consumed.
            while (true) {
                boolean bl = false;
                if (((TextBuffer)gState.slots[2]).data[gState.count] != 0) {
                    for (int i = gState.count; ((TextBuffer)gState.slots[2]).data[i] != 0; ++i) {
                        if (!gState.containsByte(((TextBuffer)gState.slots[2]).data[i])) {
                            bl = true;
                            break;
                        }
                    }
                }

                if (!bl) break;

                TextBuffer textBuffer3 = new TextBuffer();
                int limit = cStringLength(((TextBuffer)gState.slots[2]).data);
                while (gState.count < limit) {
                    byte by = ((TextBuffer)gState.slots[2]).data[gState.count++];
                    if (gState.containsByte(by)) {
                        if (cStringLength(textBuffer3.data) > 0) break;
                        continue;
                    }
                    textBuffer3.append(TextBuffer.fromByte((byte)by).data);
                }
                textBuffer3 = new TextBuffer(textBuffer3);
                while (cStringLength(textBuffer3.data) > 0 && textBuffer3.data[0] == 32) {
                    textBuffer3.delete(0, 1);
                }
                int i = cStringLength(textBuffer3.data) - 1;
                while (i >= 0 && textBuffer3.data[i] == 32) {
                    textBuffer3.delete(i, 1);
                    i = cStringLength(textBuffer3.data) - 1;
                }
                textBuffer2.set(textBuffer3);
                textBuffer = new TextBuffer(textBuffer2);
                target[b++] = textBuffer;
            }
        }

        return target;
    }

    private void removeItem(GameState item) {
        release();
        for (int n = 0;n < 1;n++) {
            if (((GameState[])slots[1])[n] == item) {
                ((GameState[])slots[1])[n] = null;
                break;
            }
        }
        acquireLock();
    }
}
