import java.io.InputStream;

public final class GameState
    extends Object {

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

    private void buildChildren() {
        switch (this.kind) {
            case 11:
            case 55:
            case 126:
                return;
            case 15:
                this.slots[2] = createNode(offset);
                return;
            case 16:
                this.slots[1] = createNode(32769);
                return;
            case 18:
                getNextChild().buildChildren();
                return;
            case 21:
            case 131:
            case 133:
            case 187:
                // These kinds create slots[2] only once, so repeated calls keep the existing
                // child.
                if ((GameState) this.slots[2] == null) {
                    this.slots[2] = createNode(count);
                }
                return;
            case 23:
                this.linkNewChild();
                return;
            case 26:
                ((GameState) this.slots[6]).buildChildren();
                return;
            case 30:
                this.slots[3] = createNode(1343529);
                return;
            case 32:
            case 102:
            case 125:
            case 150:
            case 169:
                this.spawnSecond();
                return;
            case 43:
                // Only children that exist and are not finished are rebuilt. slots[2] is then
                // registered and must be non-null.
                if ((GameState) this.slots[0] != null && !((GameState) this.slots[0]).isComplete2()) {
                    ((GameState) this.slots[0]).buildChildren();
                }
                if ((GameState) this.slots[4] != null && !((GameState) this.slots[4]).isComplete2()) {
                    ((GameState) this.slots[4]).buildChildren();
                }
                if ((GameState) this.slots[1] != null && !((GameState) this.slots[1]).isComplete2()) {
                    ((GameState) this.slots[1]).buildChildren();
                }
                ((GameState) ((GameState) getInstance().slots[11]).slots[7]).setMirror(true);
                ((GameState) this.slots[2]).registerSelf();
                return;
            case 62:
                if ((GameState) this.slots[2] == null) {
                    this.slots[2] = createNode(360459);
                }
                return;
            case 77:
                this.slots[0] = createNode(917532);
                return;
            case 85:
            case 112:
            case 151:
            case 170:
            case 182:
                this.spawnChild();
                return;
            case 103:
                this.slots[4] = createNode(458766);
                return;
            case 104:
                this.spawnChild();
                this.slots[20] = createNode(425997);
                this.slots[19] = createNode(393228);
                return;
            case 124:
                this.slots[2] = createNode(524304);
                return;
            case 132:
                this.slots[10] = createNode(851994);
                return;
            case 152:
                ((GameState) this.slots[6]).buildChildren();
                ((GameState) this.slots[10]).buildChildren();
                ((GameState) this.slots[8]).attach(getRoot().getNextChild());
                this.slots[11] = createNode(851994);
                return;
            case 155:
                this.slots[7] = createNode(884763);
                return;
            case 183:
                {
                    GameState root = getInstance();
                    GameState move = (GameState) getRoot().slots[5];
                    // The extra children are released only when slots[7] is set, and slots 2, 8
                    // and 7 only when dirty is nonzero. All three are cleared afterwards either
                    // way.
                    if ((GameState) move.slots[7] != null) {
                        ((GameState) move.slots[6]).release();
                        ((GameState) move.slots[4]).release();
                        if (move.dirty != 0) {
                            ((GameState) move.slots[2]).release();
                            move.slots[2] = null;
                            ((GameState) move.slots[8]).release();
                            move.slots[8] = null;
                            ((GameState) move.slots[7]).release();
                            move.slots[7] = null;
                        }
                    }
                    ((GameState) move.slots[5]).removeFromParent();
                    move.slots[2] = null;
                    move.slots[8] = null;
                    move.slots[7] = null;
                    move.originX = (short) 0;
                    // slots[15] must exist before it is passed to setPrimary, and slots[14] is
                    // rebuilt before its bounds are copied from root.
                    this.slots[15] = createNode(262152);
                    ((GameState) ((GameState) root.slots[11]).slots[9]).setPrimary((GameState) this.slots[15]);
                    ((GameState) this.slots[14]).buildChildren();
                    GameState panel = (GameState) this.slots[14];
                    short[] currentPos = root.getBounds();
                    panel.setBoundsRect(currentPos[0], currentPos[1], currentPos[2], currentPos[3]);
                    ((GameState) this.slots[14]).setHelper(this);
                    ((GameState) this.slots[12]).commitLinks();
                    this.linkNewChild();
                    return;
                }
            case 197:
                this.slots[0] = createNode(0);
                return;
            default:
                {
                    this.spawnSecond();
                    GameState current = getDisplayNode();
                    // The move in slot 5 of the stage root is updated only for a nonzero height on
                    // an unlocked current node; dirty is 0 when the stage is ready and 1
                    // otherwise.
                    if (height != 0 && !current.isLocked()) {
                        GameState move = (GameState) getRoot().slots[5];
                        move.dirty = (short) (getRoot().isStageReady() ? 0 : 1);
                        // originX is set to 1 here, while case 183 resets it to 0.
                        move.originX = (short) 1;
                        ((GameState) move.slots[5]).registerSelf();
                    }
                    return;
                }
        }
    }

    private boolean step2() {
        boolean bool = true;
        switch (this.kind) {
            case 43:
                bool = getSelection().step2();
                break;
            case 101:
                // The entry is held back while 300 - dirty - 3 is positive, so it proceeds only
                // once dirty reaches 297.
                if (300 - this.dirty - 3 > 0) {
                    bool = false;
                    break;
                }
                ((GameState) this.slots[5]).link((GameState) this.slots[1], this);
                GameState list = (GameState) this.slots[5];
                GameState child;
                // find the first pending entry (mode 1)
                do {
                    if (!list.hasMore()) {
                        child = null;
                        break;
                    }
                    child = list.nextItem();
                } while ((byte) child.mode != 1);
                if (child != null) {
                    // Mode 2 marks the entry as taken so later scans skip it; false reports that
                    // work remains.
                    child.originX = 0;
                    child.mode = (short) 2;
                    getSelection().notifyChildChange(child);
                    bool = false;
                }
                break;
            case 103:
                bool = ((GameState) this.slots[1]).step2();
                break;
            default:
                bool = getNextChild().step2();
                break;
        }
        return bool;
    }

    private void setIndex(int value) {
        // Calls pass down through slots[5] until they reach a kind 10 node, which stores or
        // applies the value itself.
        if (this.kind != 10) {
            ((GameState) this.slots[5]).setIndex(value);
        } else {
            this.count = value;
        }
    }

    private void commitPending() {
        if (this.kind != 10) {
            ((GameState) this.slots[5]).commitPending();
        } else {
            ((GameState) ((GameState) getRoot().slots[4]).slots[1]).setPosition(count2, depth);
        }
    }

    private boolean isStageReady() {
        if (this.kind != 43) {
            return true;
        }
        // Kind 43 is ready only when slots 0, 4 and 3 are present and finished and the low byte of
        // height is 3. Every other kind is always ready.
        return (GameState) this.slots[0] != null && ((GameState) this.slots[0]).isComplete2()
                && (GameState) this.slots[4] != null && ((GameState) this.slots[4]).isComplete2()
                && (GameState) this.slots[3] != null && ((GameState) this.slots[3]).isComplete2()
                && 3 == (byte) height;
    }

    private boolean isComplete3() {
        if (this.kind != 16) {
            return (byte) this.mode == 0;
        }
        return this.index != 0;
    }

    private int measureSize() {
        int size = 4;
        switch (this.kind) {
            default:
                size += size();
                break;
            case 184:
                size = count2;
                break;
            case 188:
                size = 8;
                // Kind 188 sums the sizes of its first count children on top of an 8-byte base.
                // Kinds without a case add size2 to a 4-byte base.
                for (int i = 0; i < count; i++) {
                    size += ((GameState[]) this.slots[1])[i].measureSize();
                }
                break;
            case 78:
                {
                    // When the low byte of height is 1, the size is looked up from the stage's
                    // selected byte. When no child is attached it is 2; otherwise it is the
                    // child's index.
                    boolean bool = 1 == (byte) height;
                    if (bool) {
                        GameState stage = getRoot();
                        size = ((GameState) stage.slots[0]).getValue(((GameState) stage.slots[5]).getCurrentTileType());
                    } else if (bool || !this.hasLink()) {
                        size = 2;
                    } else {
                        size = ((GameState) this.slots[1]).getIndex();
                    }
                    break;
                }
        }
        return size;
    }

    private void seekTo(int target) {
        // Only kind 184 is a segmented stream; every other kind just records the target in count2.
        if (this.kind != 184) {
            this.count2 = target;
            return;
        }
        // For kind 184, measureSize returns count2, so the total length comes from that field.
        int total = measureSize();
        int stride = this.index2;
        int segment;
        int remaining;
        // A target at or past the end clamps to the last byte. With total 10 and stride 4, segment
        // is 9 / 4 = 2 and remaining is 10 - 8 = 2.
        if (target >= total) {
            segment = (total - 1) / stride;
            remaining = total - segment * stride;
        } else {
            segment = target / stride;
            remaining = target % stride;
        }
        // A forward seek inside the open segment reuses the stream and skips only the difference;
        // any other target reopens segment "count" and skips from its start.
        if (segment == count && remaining >= depth) {
            remaining -= depth;
        } else {
            count = segment;
            closeStream();
            openResource(count);
        }
        // skip forward in the stream until the target offset is reached or nothing more can be skipped
        int skipped = 0;
        int step = -1;
        try {
            // Skip until the stream has advanced "remaining" bytes or a skip call returns 0; any
            // exception ends the loop with only the bytes counted so far.
            for (; skipped < remaining && step != 0; step = (int) ((InputStream) this.slots[3]).skip(remaining - skipped), skipped += step) {
                /* empty */
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // depth holds the stream position within the current segment, so only bytes actually
        // skipped are added and later seeks can resume from here.
        depth += skipped;
    }

    private GameState(int owner, int birthday, int nodeIndex, int popularity) {
        // All three branches are identical except for the kind passed to initBuffers: 150, 102, or
        // 125 for any other value.
        if (popularity != 150) {
            if (popularity != 102) {
                allocSlots((short) 125, 9, 0, -1, 2, 0, 0, -1);
                initSlots(owner, birthday);
                setIntAt(0, nodeIndex);
                offset = 1;
            } else {
                allocSlots((short) 102, 9, 0, -1, 2, 0, 0, -1);
                initSlots(owner, birthday);
                setIntAt(0, nodeIndex);
                offset = 1;
            }
        } else {
            allocSlots((short) 150, 9, 0, -1, 2, 0, 0, -1);
            initSlots(owner, birthday);
            setIntAt(0, nodeIndex);
            offset = 1;
        }
    }

    public GameState(int[] values, int variant) {
        // Variant 8 builds kind 8 with 10 as its second buffer argument. Every other variant
        // builds kind 140 with 9.
        if (variant != 8) {
            allocSlots((short) 140, 9, 3, 0, 0, 1, 0, -1);
            initGrid(values);
        } else {
            allocSlots((short) 8, 10, 3, 0, 0, 1, 0, -1);
            initGrid(values);
        }
    }

    private int currentValue() {
        short kind = this.kind;
        // Every path returns count2 except kind 80, which returns count.
        if (kind != 178 && kind != 27 && kind != 65 && kind != 128 && kind != 136 && kind != 191) {
            if (kind != 80) {
                return count2;
            }
            return count;
        }
        return count2;
    }

    private void writeInt16(int value) {
        if (this.kind != 156) {
            byte[] is = (byte[]) this.slots[2];
            // Big-endian encoding into the 4-byte buffer in slots[2]. For 0x01020304 the bytes are
            // 1, 2, 3, 4.
            is[0] = (byte) (0xff & value >> 24);
            is[1] = (byte) (0xff & value >> 16);
            is[2] = (byte) (0xff & value >> 8);
            is[3] = (byte) (0xff & value);
            writeBytes(is, 4);
        } else {
            // Kind 156 writes the same big-endian order as two shorts, high half first.
            writeShort((short) (value >> 16));
            writeShort((short) (value & 0xffff));
        }
    }

    private boolean checkValue(int value) {
        boolean handled = false;
        switch (this.kind) {
            case 84:
                if (value == 1) {
                    // Without the affordability check, or when it passes, value 1 sends command 8,
                    // sets mode 3 and sends command 3. If the check fails these are skipped, but
                    // the value still counts as handled.
                    confirm: {
                        if (isUnset()) {
                            GameState stage = getRoot();
                            boolean affordable = stage.hasEnough() && getSelection().readFlag(((GameState) stage.slots[5]).getCurrentTileType());
                            if (affordable && stage.parentIsLocked()) {
                                stage.clampScroll();
                            }
                            if (!affordable) {
                                break confirm;
                            }
                        }
                        ((GameState) this.slots[1]).handleCommand((byte) 8);
                        this.dispatchFlag(false);
                        this.mode = (short) 3;
                        ((GameState) this.slots[1]).handleCommand((byte) 3);
                    }
                    handled = true;
                }
                break;
            case 23:
            case 32:
            case 102:
            case 125:
            case 150:
                handled = isOptionSet(value);
                break;
            case 95:
                handled = isOptionSet(value);
                // The values -35 and -36 are judged as -56, replacing the first isOptionSet result.
                if (value == -35 || value == -36) {
                    handled = isOptionSet(-56);
                }
                break;
            case 100:
                {
                    GameState first = (GameState) ((GameState) this.slots[5]).getSlot(5);
                    GameState second = (GameState) ((GameState) this.slots[5]).getSlot(6);
                    // Value 0 and values other than -32 or the key byte at index 7 of entries 5
                    // and 6 fall back to isOptionSet. A matching key copies text instead.
                    if (value == 0 || !(value == -32 || value == (byte) first.getStateAt(7) || value == (byte) second.getStateAt(7))) {
                        handled = this.isOptionSet(value);
                    } else {
                        ((TextBuffer) ((GameState) ((GameState) getInstance().slots[11]).slots[11]).slots[2]).set((TextBuffer) ((GameState[]) this.slots[11])[((GameState) this.slots[13]).depth].slots[1]);

                        GameState list = (GameState) this.slots[12];
                        // Handled stays false when list 12 is empty.
                        if (list.count2 > 0) {
                            handled = isOptionSet((int) (byte) list.getCell(list.depth).getStateAt(7));
                        }
                    }
                    break;
                }
            case 183:
                {
                    // Children in slots 11 and 17 get first chance at the value; the local
                    // commands run only if neither handles it.
                    handled = ((GameState) this.slots[11] != null && ((GameState) this.slots[11]).checkValue(value)) || ((GameState) this.slots[17] != null && ((GameState) this.slots[17]).checkValue(value));
                    if (!handled) {
                        switch (value) {
                            case 4:
                                this.releaseItemA();
                                this.handleCommand((byte) 0);
                                break;
                            case 5:
                                {
                                    this.releaseItemA();
                                    GameState panel = (GameState) this.slots[13];
                                    GameState holder = (GameState) ((GameState) panel.slots[4]).slots[1];
                                    GameState current = (GameState) holder.slots[1];

                                    // This assignment leaves holder.slots[1] unchanged. It copies
                                    // dirty and height from the current entry into count and
                                    // count2 and sets height to 2.
                                    holder.slots[1] = current;
                                    holder.count = current.dirty;
                                    holder.count2 = current.height;
                                    holder.height = (short) 2;
                                    ((GameState) panel.slots[5]).selectMode((byte) 3);
                                    this.createOverlay((byte) 0, (GameState) null);
                                    break;
                                }
                            case 2:
                                this.releaseItemA();
                                ((GameState) this.slots[13]).resolveAction(false);
                                this.handleFlags(false, false, false);
                                break;
                            case 7:
                                this.releaseItemA();
                                // slots[2] is registered unless count2 is 22. index2 6 and dirty 1
                                // are set either way.
                                if (22 != count2) {
                                    ((GameState) this.slots[2]).registerSelf();
                                }
                                index2 = 6;
                                ((GameState) ((GameState) getInstance().slots[11]).slots[7]).setMirror(true);
                                dirty = (short) 1;
                                break;
                            case 6:
                                {
                                    GameState timer = (GameState) ((GameState) this.slots[13]).slots[3];
                                    timer.height = (short) 0;
                                    timer.dirty = 0;
                                    // The timer is advanced in 2000 steps until its dirty becomes
                                    // nonzero, so this loop never ends unless advance sets dirty.
                                    for (; timer.dirty == 0; timer.advance(2000)) {
                                        /* empty */
                                    }
                                    timer.height = (short) 1;
                                    break;
                                }

                            default:
                                handled = !((GameState) this.slots[14]).hasAction();
                                break;
                        }
                    }
                    this.updateToolbar();
                    // A value that is still unhandled is passed to isOptionSet after updateToolbar.
                    if (handled || this.isOptionSet(value)) {
                        handled = true;
                    } else {
                        handled = false;
                    }
                    break;
                }
            case 161:
                {
                    Object selection = null;
                    // Flag 1 on the target is cleared only for -35 while not busy; the result
                    // comes only from isOptionSet.
                    boolean actionA = value == -35 ? !isBusy() : false;
                    handled = isOptionSet(value);
                    GameState target = (GameState) ((GameState) getInstance().slots[11]).slots[9];
                    if (actionA) {
                        target.applyFlag(1, false);
                    }
                    break;
                }
            case 181:
                switch (value) {
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                        this.dispatchFlag(false);
                        break;
                }
                // Kind 181 never reports the value as handled, even after dispatching for 2, 4, 5
                // or 7.
                handled = false;
                break;
            default:
                handled = this.isOptionSet(value);
                break;
        }

        return handled;
    }

    private boolean readFlag(byte type) {
        // The rules table in slots[0] tells whether the item type is available to build.
        return ((GameState) this.slots[0]).isActive(type);
    }

    private int charWidth(GameState target, byte ch, boolean first, boolean last, boolean flag) {
        // Measures the glyph as layoutSprite places it: the pen moves by the frame width (word 6)
        // plus its offset (word 4), and the first glyph of a run is pulled back by its offset.
        // A byte that maps to 0 or has no glyph takes no room.
        byte mapped = normalizeChar(ch, last);
        if (mapped == 0) {
            return 0;
        }
        int glyph = lookupGlyph(mapped);
        if (glyph == 255) {
            return 0;
        }
        short[] frames = (short[]) target.slots[1];
        int at = glyph << 3;
        if (first) {
            return frames[at + 6];
        }
        return frames[at + 6] + frames[at + 4];
    }

}
