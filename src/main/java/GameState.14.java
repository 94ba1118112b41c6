import java.io.InputStream;

public final class GameState {
    public short dirty;
    public int index;
    public static short[] shortTable;
    public int count;
    public short mode;
    public static int[] indexTable;
    public int count2;
    public int offset;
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

    // release linked states
    private void releaseLinks() {
        // Detaches the linked child before its neighbours are cleared so it leaves its parent
        // while the links still exist.
        if ((GameState) slots[2] != null) ((GameState) slots[2]).removeFromParent();
        ((GameState) slots[7]).slots[0] = null;
        ((GameState) slots[6]).slots[0] = null;
        if ((GameState) slots[8] != null) {
            ((GameState) slots[8]).propagate((GameState) null);
            slots[8] = null;
        }
        // value is the count of live entries in slots[3]; only those are released.
        for (int n = 0; n < count; n++) ((GameState[]) slots[3])[n].release();
        if ((GameState) slots[5] != null) {
            release((GameState) slots[4]);
            slots[4] = null;
            slots[5] = null;
        }
    }

    private void releaseNext() {
        if ((GameState) slots[9] != null) {
            // Saves the index of the next state before the link is dropped.
            setIntAt(0, ((GameState) slots[9]).depth);
            slots[9] = null;
        }
        releaseChain();
    }

    private void releaseChain() {
        if (height != 0) {
            ((GameState) getRoot().slots[5]).height = 0;
            if ((GameState) slots[2] != null) ((GameState) slots[2]).removeFromParent();
        }
        releaseLinks();
    }

    // if changed, update and notify
    private void applyFlags2(boolean on, boolean announce, boolean detail) {
        if (getStateAt(4) != 0) {
            // Notifies only on an actual change of state 6, and only when state 4 is nonzero.
            if ((on ? 1 : 0) != getStateAt(6)) {
                setStateAt(6, (short) (on ? 1 : 0));
                dispatchEvent(this, -127, on ? 1 : 0);
            }
            // The announce event fires on every call that turns it on, even when the state did not
            // change.
            if (on && announce)
                dispatchEvent(this, -124, detail ? 1 : 0);
        }
    }

    private void applyMode(byte key, boolean enabled) {
        if (enabled) {
            int level = ((GameState) getRoot().slots[0]).getTableValue(key, 3);
            ((GameState) slots[35]).followChain(0).setFrame((6 <= level && level < 9) ? 1 : 0);
        }
        ((GameState) slots[35]).setVisible(enabled);
    }

    private void layoutStep(int col, int row, int size, boolean snap, boolean force, boolean raised) {
        int left = col - (size - 1);
        int below = row + 1;
        int leftCost = computeCost(left, below);
        int top = row - (size - 1);
        int topGain = computeGain(left, top);
        int right = col + 1;
        int rightCost = computeCost(right, top);
        int bottomGain = computeGain(right, below);
        int span = bottomGain - topGain;
        // Centers between leftCost and rightCost, shifts left by 64 and moves into 16.16 fixed
        // point; e.g. 100 and 200 give (150 - 64) << 16.
        int targetX = leftCost + (rightCost - leftCost) / 2 - 64 << 16;
        int lift = raised ? -34 : 0;
        int middle = lift + topGain + span / 2;
        short panelHeight;
        // Only kind 157 with a linked panel takes its height; otherwise the panel is taken as 94
        // high.
        if (kind != 157) panelHeight = 94;
        else if ((GameState) slots[2] == null) panelHeight = 94;
        else panelHeight = ((GameState) slots[2]).height;
        // Centers the panel vertically on the middle point with an extra 13 upward, also in 16.16
        // fixed point.
        int targetY = middle - panelHeight / 2 - 13 << 16;
        if (snap)
            setPosition(targetX, targetY);
        // Already at the target, so the motion state is reset and no halfway step is taken.
        if (count == targetX && count2 == targetY) {
            reset2();
            return;
        }
        // move halfway toward the target when forced or when it lies near the visible edge
        if (force || rightCost - getPosX() >= 124 || leftCost - getPosX() <= 4
                || bottomGain - getHighWord() >= ((GameState) slots[2]).bottom() - 4
                || topGain - getHighWord() <= ((GameState) slots[2]).mode + 4) {
            // Each call covers half the remaining distance, so the position approaches the target
            // geometrically; e.g. 0 toward 100 gives 50, then 75.
            depth = count + (targetX - count >> 1);
            index2 = count2 + (targetY - count2 >> 1);
            setPhase((byte) 1);
        }
    }

    private void refreshChild3() {
        GameState label = (GameState) ((GameState) slots[5]).getSlot(3);
        boolean empty = !((GameState) ((GameState) slots[12]).slots[1]).hasFlag();
        boolean drawn = ((GameState) slots[12]).isDrawn();
        boolean idle = !empty && !drawn;
        // The label code comes from the first matching case: empty, then drawn, then the default.
        label.setBounds(label.rightEdge(), empty ? (short) 147
                : drawn ? (short) 134 : (short) 106);
        if (idle) handleFlags(false, false, canAct());
    }

    // spread the amount over the template's children, returns what was used
    private int consumeBudget(byte key, int amount) {
        int extent = sumExtent(key);
        int used = 0;
        int remaining = amount;
        if (extent > 0 && amount > 0) {
            GameState template = getTemplate(key);
            // Integer percentage of the total extent; e.g. 30 of 120 gives 25, and anything at or
            // above 100 fills children to capacity.
            int percent = amount * 100 / extent;
            if (percent >= 100) {
                while (template.hasMore() && remaining > 0) {
                    GameState child = template.nextItem();
                    int capacity = child.size();
                    int take = remaining;
                    if (capacity < remaining) take = capacity;
                    used += take;
                    remaining -= take;
                    child.setShortAt(0, (short) take);
                }
            } else {
                // First pass gives each child its proportional share, rounded down, so some of the
                // amount can be left over.
                while (template.hasMore() && remaining > 0) {
                    GameState child = template.nextItem();
                    int share = percent * child.size() / 100;
                    int take = remaining;
                    if (share < remaining) take = share;
                    used += take;
                    remaining -= take;
                    child.setShortAt(0, (short) take);
                }
                // Second pass starts from a fresh template and places the rounding leftover into
                // whatever room each child has above its base.
                GameState rest = getTemplate(key);
                while (rest.hasMore() && remaining > 0) {
                    GameState child = rest.nextItem();
                    int room = child.size() - child.getBase();
                    int take = remaining;
                    if (room < remaining) take = room;
                    used += take;
                    remaining -= take;
                    // Stores the leftover on top of the base, which makes the stored value the
                    // child's total.
                    child.setShortAt(0, (short) (take + child.getBase()));
                }
            }
        }
        // Can be less than amount when the children run out of capacity.
        return used;
    }

    private boolean canAccept(byte key, int col, int row) {
        int range = ((GameState) getRoot().slots[0]).getTableValue(key, 21);
        return !((GameState) slots[2]).hasNearby(key, col, row, range);
    }

    // add to value, clamped to 0..99999
    private void adjustPosition(int delta) {
        int sum = count + delta;
        // Caps at 99999, so a large positive delta saturates instead of growing the value further.
        if (99999 < sum) sum = 99999;
        if (sum < 0) sum = 0;
        count = sum;
    }

    private void resetState2(boolean z) {
        slots[1] = null;
        count = -1;
        if ((GameState) slots[3] != null) rewind();
        if (z) slots[3] = null;
        else slots[3] = null;
    }

    // -1 takes the next slot from the cursor
    private Object getSlot(int slot) {
        // Post-increment, so cursor moves forward for every call made with -1.
        if (slot == -1) slot = count2++;
        return ((Object[]) slots[4])[slot];
    }

    private void fillCells(int col, int row, int size, boolean state) {
        int firstCol = col - size + 1;
        // Covers a size by size square whose bottom-right cell is (col, row); the grid row stride
        // is 141 cells.
        for (int cellRow = row - size + 1; cellRow <= row; cellRow++) {
            for (int cellCol = firstCol; cellCol <= col; cellCol++)
                setBit(cellCol + cellRow * 141, state, (int[]) slots[3]);
        }
        // Marks the grid as changed after any fill, even when no bit flipped.
        dirty = (short) 1;
    }

    public final void offsetRect(short left, short top, short w,
                                 short h) {
        dup((short) (left + getX()),
                (short) (top + getY()), w, h);
    }

    private void updateFlags() {
        if ((GameState) slots[7] != null) {
            boolean bool = false;
            if (count2 > 0) {
                short[] args = new short[2];
                ((GameState) slots[9]).offsetBetween(args, findActiveChild(), false);
                boolean firstX = args[0] == 0;
                boolean firstY = args[1] == 0;
                ((GameState) slots[9]).offsetBetween(args, pickAlternate(), true);
                boolean secondX = args[0] == 0;
                boolean secondY = args[1] == 0;
                // True when either child is offset on any axis.
                bool = !firstX || !firstY || !secondX || !secondY;
            }
            ((GameState) slots[7]).setVisible(bool);
            ((GameState) slots[8]).setVisible(bool);
        }
    }

    // merge the rect into at most three bounding rects, keeping the added area small
    public final void packRect(short left, short top, short w,
                               short h) {
        if (w > 0 && h > 0) {
            boolean mergePair = false;
            short bestLeft = 0;
            short bestTop = 0;
            short bestWidth = 0;
            short bestHeight = 0;
            // Starts above any reachable union area so the first rect always becomes the fallback
            // merge target.
            int bestArea = 2000000;
            int first = 0;
            int second = 1;
            int area = w * h;
            int[] areas = (int[]) slots[2];
            int count = depth;
            // Tries each stored rect in order; the first one within the waste allowance wins, even
            // if a later one would waste less.
            for (int n = 0; n < count; n++) {
                short rectLeft = ((short[]) slots[5])[n];
                short rectTop = ((short[]) slots[6])[n];
                short rectWidth = ((short[]) slots[7])[n];
                short rectHeight = ((short[]) slots[4])[n];
                short unionLeft = left;
                if (rectLeft < left) unionLeft = rectLeft;
                short unionTop = top;
                if (rectTop < top) unionTop = rectTop;
                short rectRight = (short) (rectLeft + rectWidth);
                short unionRight = (short) (left + w);
                if (rectRight > unionRight) unionRight = rectRight;
                short unionWidth = (short) (unionRight - unionLeft);
                short rectBottom = (short) (rectTop + rectHeight);
                short unionBottom = (short) (top + h);
                if (rectBottom > unionBottom) unionBottom = rectBottom;
                short unionHeight = (short) (unionBottom - unionTop);
                int unionArea = unionWidth * unionHeight;
                // Absorbs the new rect into rect n when the union adds no more than cursor units
                // of area beyond the two areas, and stops there.
                if (unionArea - (((int[]) slots[2])[n] + area) <= count2) {
                    ((short[]) slots[5])[n] = unionLeft;
                    ((short[]) slots[6])[n] = unionTop;
                    ((short[]) slots[7])[n] = unionWidth;
                    ((short[]) slots[4])[n] = unionHeight;
                    areas[n] = unionArea;
                    return;
                }
                if (unionArea < bestArea) {
                    bestArea = unionArea;
                    bestLeft = unionLeft;
                    bestTop = unionTop;
                    bestWidth = unionWidth;
                    bestHeight = unionHeight;
                    first = n;
                }
            }
            // With fewer than three rects stored, the new one gets its own entry instead of being
            // merged.
            if (count < 3) {
                ((short[]) slots[5])[count] = left;
                ((short[]) slots[6])[count] = top;
                ((short[]) slots[7])[count] = w;
                ((short[]) slots[4])[count] = h;
                // The areas array stays parallel to the four coordinate arrays, so merge costs
                // never need recomputing.
                areas[count] = w * h;
                depth++;
                return;
            }
            // With all three entries full, checks whether merging two stored rects costs less than
            // merging the new one into its cheapest partner.
            for (int a = 0; a < 2; a++) {
                for (int b = a + 1; b < 3; b++) {
                    short leftA = ((short[]) slots[5])[a];
                    short topA = ((short[]) slots[6])[a];
                    short widthA = ((short[]) slots[7])[a];
                    short heightA = ((short[]) slots[4])[a];
                    short leftB = ((short[]) slots[5])[b];
                    short topB = ((short[]) slots[6])[b];
                    short widthB = ((short[]) slots[7])[b];
                    short heightB = ((short[]) slots[4])[b];
                    short unionLeft = leftB;
                    if (leftA < leftB) unionLeft = leftA;
                    short unionTop = topB;
                    if (topA < topB) unionTop = topA;
                    short rightA = (short) (leftA + widthA);
                    short unionRight = (short) (leftB + widthB);
                    if (rightA > unionRight) unionRight = rightA;
                    short unionWidth = (short) (unionRight - unionLeft);
                    short bottomA = (short) (topA + heightA);
                    short unionBottom = (short) (topB + heightB);
                    if (bottomA > unionBottom) unionBottom = bottomA;
                    short unionHeight = (short) (unionBottom - unionTop);
                    int unionArea = unionWidth * unionHeight;
                    if (unionArea < bestArea) {
                        mergePair = true;
                        bestArea = unionArea;
                        bestLeft = unionLeft;
                        bestTop = unionTop;
                        bestWidth = unionWidth;
                        bestHeight = unionHeight;
                        first = a;
                        second = b;
                    }
                }
            }
            ((short[]) slots[5])[first] = bestLeft;
            ((short[]) slots[6])[first] = bestTop;
            ((short[]) slots[7])[first] = bestWidth;
            ((short[]) slots[4])[first] = bestHeight;
            areas[first] = bestArea;
            // A stored pair was merged into entry first, so entry second is freed and takes the
            // new rect unchanged.
            if (mergePair) {
                ((short[]) slots[5])[second] = left;
                ((short[]) slots[6])[second] = top;
                ((short[]) slots[7])[second] = w;
                ((short[]) slots[4])[second] = h;
                areas[second] = w * h;
            }
        }
    }

    private void setCoords(int cursor, int value) {
        this.count2 = cursor;
        this.count = value;
    }

    // clamped to 0..200, except for key 5
    private int getLimit(byte key) {
        int raw = ((int[][]) slots[3])[key][0];
        int limit = raw;
        // Negative values clamp to 0 for every key; only key 5 may exceed 200.
        if (raw < 0) limit = 0;
        else if (key != 5 && raw > 200) limit = 200;
        return limit;
    }

    private short getChildOriginX() {
        return ((GameState) slots[7]).followChain(0).originX;
    }

    // unlink the first child of the chain
    private void unlinkChild() {
        // The chain is singly linked through slots[1] with head in slots[2] and tail in slots[1];
        // removing the last node clears both ends.
        GameState head = (GameState) slots[2];
        if (head != null) {
            if (head == (GameState) slots[1]) {
                slots[2] = null;
                slots[1] = null;
            } else {
                slots[2] = (GameState) head.slots[1];
                head.slots[1] = null;
            }
            // value tracks the chain length and only drops when a node was actually removed.
            count--;
        }
    }

    public final int resolveIndex(int idx) {
        // A zero entry means there is no remapping, so the index maps to itself.
        return (((short[]) slots[9])[idx] != 0
                ? ((short[]) slots[9])[idx] : idx);
    }

    private int scaleForCount(int amount) {
        int scaled;
        // Values above 9999 scale the amount to 30 percent, above 999 to 60 percent; e.g. 50
        // becomes 15 or 30.
        if (count > 9999) scaled = amount * 30 / 100;
        else if (count > 999) scaled = amount * 60 / 100;
        else scaled = amount;
        return scaled;
    }

    private void centerIn(short left, short top, short w, short h) {
        // Arithmetic shift halves the spare space, so an odd remainder rounds toward negative
        // infinity.
        originX = (short) (left + (w - width >> 1));
        mode = (short) (top + (h - height >> 1));
    }

    private int getPosX() {
        // Integer part of the 16.16 fixed-point value.
        return count >> 16;
    }

    private void setFlag3(boolean on) {
        // Does nothing unless state 4 is set and the value differs from state 5.
        if (getStateAt(4) != 0 && (on ? 1 : 0) != getStateAt(5)) {
            setToggle(on);
            dispatchEvent(this, -125, on ? 1 : 0);
        }
    }

    public final void reset3() {
        acquireLock();
        for (int n = 0; n < 1; n++)
            ((GameState[]) slots[1])[n].closePlayer();
        releaseLock();
    }

    private int getChildLimit(byte key) {
        return ((GameState) slots[2]).getLimit(key);
    }

    private void clearLastChild() {
        GameState last = (GameState) ((GameState) slots[4]).slots[1];
        last.slots[1] = null;
        last.height = 0;
        last.refreshChild();
    }

    private void setBoundsRect(short x, short y, short width,
                               short height) {
        // Bounds are updated before and after the change so both the old and new area are covered.
        updateBounds2();
        this.originX = x;
        this.mode = y;
        this.width = width;
        this.height = height;
        updateCollision();
        updateBounds2();
    }

    private void initSlots(int cursor, int index) {
        slots[3] = new GameState[16];
        this.depth = index;
        offset = 0;
        slots[7] = new GameState(160);
        slots[6] = new GameState(160);
        this.count2 = cursor;
        this.index = 0;
        index2 = 0;
    }

    private void initWithSize(int cursor, int index) {
        initSlots(cursor, index);
        offset = 2;
        height = (short) 1;
        slots[10] = new GameState(this, 77);
        addChild((GameState) slots[10]);
    }

    private boolean checkPending() {
        return ((GameState) slots[1]).isActive((byte) width);
    }

    private short getSizeAt(int idx) {
        // Each record is 8 shorts wide and the size sits at offset 4; e.g. idx 2 reads element 20.
        return ((short[]) slots[1])[(idx << 3) + 4];
    }

    private GameState(int cursor, int index, int value5, int value2,
                      int value3, int value4, int value0, int value1) {
        allocSlots((short) 34, 11, 0, -1, 6, 0, 0, -1);
        initSlots(cursor, index);
        offset = 2;
        height = (short) 1;
        setIntAt(5, value5);
        setIntAt(2, value2);
        setIntAt(3, value3);
        setIntAt(0, value0);
        setIntAt(4, value4);
        setIntAt(1, value1);
        slots[10] = new GameState(true, true);
        addChild((GameState) slots[10]);
    }

    private GameState(boolean state4, boolean state5,
                      boolean state6) {
        allocSlots((short) 151, 12, 7, 2, 0, 6, 0, -1);
        initChildren(851994);
        slots[11] = null;
        slots[11] = new GameState[7];
        setStateAt(4, (short) (state4 ? 1 : 0));
        setStateAt(5, (short) (state5 ? 1 : 0));
        setStateAt(6, (short) (state6 ? 1 : 0));
    }

    private GameState(TextBuffer source, int type) {
        if (type != 184) {
            allocSlots((short) 115, 3, 0, -1, 0, -1, 0, -1);
            slots[2] = null;
            slots[1] = new TextBuffer(source);
            loadIndex();
            return;
        }
        allocSlots((short) 184, 4, 0, -1, 0, 0, 0, -1);
        slots[1] = new byte[4];
        slots[2] = new TextBuffer();
        ((TextBuffer) slots[2]).set(TextBuffer.fromByte((byte) 47).append(source.data)
                .append(TextBuffer.fromByte((byte) 46).data));
        openResource(0);
        if ((InputStream) slots[3] != null) {
            // Reads the start and end offsets from the header, marking 4096 as the read position
            // first.
            count2 = 4096;
            index = count2;
            int start = readInt();
            int end = readInt();
            depth += 8;
            // A zero start or an end before start collapses the range to an empty one at end.
            if (start == 0 || end < start) start = end;
            index = start;
            count2 = end;
            index2 = start;
            seekTo(0);
        }
    }

    private GameState(boolean bool) {
        allocSlots((short) 5, 9, 7, 2, 0, 6, 0, -1);
        clear(bool);
    }

    private GameState(boolean shown, boolean marked) {
        allocSlots((short) 30, 8, 0, -1, 0, 0, 0, -1);
        slots[6] = null;
        height = (short) (shown ? 1 : 0);
        dirty = (short) (marked ? 1 : 0);
        count2 = 0;
    }

    private GameState(TextBuffer first, TextBuffer second,
                      int unused) {
        allocSlots((short) 193, 3, 0, -1, 0, 0, 0, -1);
        slots[2] = new TextBuffer(first);
        slots[1] = new TextBuffer(second);
    }

    private GameState(TextBuffer source, byte key, int count) {
        allocSlots((short) 81, 4, 0, -1, 0, 0, 0, -1);
        openStore(source, key, count, true);
    }

    // walks the parent table from kind up to the root
    private static boolean reachable(short kind, short ancestor) {
        short[] table = shortTable;
        while (kind != ancestor) {
            // -1 marks the top of the parent table; reaching it means ancestor was never on the
            // path.
            if (kind == -1)
                return false;
            kind = table[kind];
        }
        return true;
    }

    private void propagate(GameState owner) {
        switch (kind) {
            case 4:
            case 19:
            case 23:
            case 32:
            case 34:
            case 42:
            case 53:
            case 75:
            case 94:
            case 95:
            case 100:
            case 102:
            case 125:
            case 129:
            case 144:
            case 150:
            case 161:
            case 164:
            case 169:
            case 183:
                // Listed container kinds pass the owner down to their child without taking it
                // themselves.
                if ((GameState) slots[2] != null)
                    ((GameState) slots[2]).propagate(owner);
                return;
            // These kinds take the owner and also pass it to the child in slots[6].
            case 26:
            case 152:
                setParent(owner);
                ((GameState) slots[6]).propagate(owner);
                return;
            default:
                setParent(owner);
                return;
        }
    }

    private GameState getPrevSibling() {
        short type = kind;
        if (type != 133 && type != 21 && type != 131
                && type != 187)
            return (GameState) slots[1];
        GameState result = null;
        if ((GameState) slots[2] != null
                && ((GameState) slots[2]).isComplete2())
            result = (GameState) ((GameState) ((GameState) slots[2]).slots[1]).getSlot(0);
        return result;
    }

    private GameState getTarget() {
        GameState target = this;
        short type = kind;
        if (type != 58) {
            if (type != 105)
                return this;
            // Kind 105 redirects only when state 4 is set and a target exists.
            if (getStateAt(4) != 0 && (GameState) slots[5] != null)
                target = (GameState) slots[5];
            return target;
        }
        // Kind 58 delegates to its selected entry, recursively; -1 means none is selected and it
        // returns itself.
        if (depth != -1)
            target = ((GameState[]) slots[6])[depth].getTarget();
        return target;
    }

    private boolean tryMatch(GameState source, int code, int arg) {
        boolean bool = false;
        switch (kind) {
            default:
                bool = false;
                break;
            case 5:
            case 26:
            case 91:
            case 98:
            case 120:
            case 132:
            case 152:
            case 155:
            case 189:
                bool = ((GameState) slots[5]).tryMatch(source, code, arg);
                break;
            case 4:
            case 19:
            case 34:
            case 53:
            case 75:
            case 94:
            case 129:
            case 164:
                bool = processCommand(source, code, arg);
                break;
            case 23:
            case 32:
            case 102:
            case 125:
            case 150:
            case 169:
            case 183:
                bool = forwardEvent(source, code, arg);
                break;
            case 95:
            case 42:
                bool = ((GameState) ((GameState) slots[5]).getSlot(4)).offerEvent(source, code, arg)
                        || processCommand(source, code, arg);
                break;
            case 182:
            case 170:
            case 151:
            case 112:
            case 104:
                bool = dispatchChild(source, code, arg);
                break;
            case 85:
                bool = ((GameState) slots[11] != null
                        && ((GameState) slots[11]).offerEvent(source, code, arg))
                        || dispatchChild(source, code, arg);
                break;
            case 100:
                bool = processCommand(source, code, arg);
                if (code == -127 && arg == 1) {
                    int selected = ((GameState) slots[13]).depth;
                    // Reselects only when the event came from the currently selected cell.
                    if (selected != -1 && source == ((GameState) slots[13]).getCell(selected) && originX != 0)
                        selectEntryPlain(selected, originX != 0);
                }
                break;
            case 106:
                bool = false;
                break;
            case 84:
                if (code == -127 && 1 == arg && isPhaseThreeActive()
                        && isUnset()) {
                    int selected = ((GameState) getFallbackChild().slots[21]).depth;
                    byte page = ((byte[]) ((GameState) slots[3]).slots[1])[selected];
                    GameState state = (GameState) getRoot().slots[5];
                    ((int[]) state.slots[9])[(byte) state.mode] = selected;
                    // Lays out again only when the chosen page differs from the current one.
                    if (page != (byte) originX)
                        layoutItems(page);
                }
                bool = false;
                break;
            case 116:
                if (code == -109) {
                    finishPage();
                    bool = true;
                }
                break;
            case 161:
                bool = processCommand(source, code, arg);
                if (code == -127
                        && source instanceof GameState
                        && reachable(((GameState) source).kind, (short) 105)) {
                    // Only cells whose state 1 byte is -1 toggle the active flag.
                    if ((byte) source.getStateAt(1) == -1)
                        ((GameState) slots[7]).setActive(arg == 1);
                } else if (code == -111 && arg == 1) {
                    GameState cell = source.getCell(source.depth);
                    if ((byte) cell.getStateAt(1) != -1)
                        bool = checkValue((int) (byte) cell.getStateAt(7));
                }
                break;
            case 163:
                if (1 == code && arg == 0 && hasActiveChild()) {
                    GameState list = (GameState) slots[3];
                    list.slots[1] = null;
                    list.count = -1;
                    ((GameState) slots[2]).setVisible(true);
                    commit();
                    bool = true;
                } else
                    bool = false;
                break;
            case 144:
                if (((GameState) slots[12] != null
                        && ((GameState) slots[12]).offerEvent(source, code, arg))
                        || processCommand(source, code, arg))
                    bool = true;
                else
                    bool = false;
                break;
        }
        return bool;
    }
}
