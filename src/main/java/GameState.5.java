import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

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
    public short width;
    public short height;
    public static GameState instance;
    public int depth;
    public short kind;
    public Object[] slots;
    public short originX;
    public int index2;

    private int relay(byte code, boolean first, boolean second) {
        return ((GameState) slots[1]).charWidth((GameState) slots[0], code, first, second, true);
    }

    private GameState(int amount, int type) {
        // Kind 156 keeps only a byte array of the given size in slot 1; every other type gets the
        // kind 112 buffers and the allocate path.
        if (type != 156) {
            allocSlots((short) 112, 11, 4, 2, 0, 6, 0, -1);
            initChildren(amount);
            return;
        }
        allocSlots((short) 156, 2, 0, -1, 0, 0, 0, -1);
        slots[1] = null;
        this.count = amount;
        slots[1] = new byte[amount];
    }

    public final void play() {
        // Kind 121 only forwards to the object in slot 0; the same delegation is used by stop,
        // getLevel and setLooping.
        if (kind != 121) {
            GameState source = (GameState) slots[0];
            // Only a player in state 200 is loaded into the pool; it is realized first if it has
            // no Player yet, and skipped when realizing fails.
            if (source.playerState() == 200 && ((Player) source.slots[2] != null || source.startPlayer())) {
                GameState manager = getPool();
                int mayEvict = 1;
                int done = 0;
                while (done == 0) {
                    acquireLock();
                    attempt: {
                        try {
                            // A player already in state 300 needs no slot and ends the loop at
                            // once.
                            if (((Player) source.slots[2]).getState() != 300) {
                                // Find a free player slot, or the least recently used one to release.
                                GameState pool = (GameState) manager.slots[0];
                                String name = (String) source.slots[1];
                                int evict = mayEvict;
                                int bestScore = Integer.MAX_VALUE;
                                int bestIndex = -1;
                                GameState[] loaded = (GameState[]) pool.slots[1];
                                acquireLock();
                                int k = 0;
                                while (true) {
                                    int freeIndex;
                                    pick: {
                                        // The scan covers only index 0, so the pool holds a single
                                        // loaded player here.
                                        if (k < 1) {
                                            if (loaded[k] != null) {
                                                int age = ((int[]) pool.slots[2])[k];
                                                int penalty;
                                                if ((String) loaded[k].slots[1] == name) {
                                                    penalty = 0;
                                                } else {
                                                    // Same-name entries keep their raw age as score,
                                                    // others get 1879048192 added, so a player for the
                                                    // same source is always chosen before any other at a
                                                    // comparable age.
                                                    penalty = 1879048192;
                                                }
                                                // Age is the value of the pool's counter when the
                                                // entry was loaded, so a smaller score means loaded
                                                // earlier. Example: ages 3 and 7 with different
                                                // names score 1879048195 and 1879048199, so slot
                                                // with age 3 goes.
                                                int score = age + penalty;
                                                if (score < bestScore) {
                                                    bestScore = score;
                                                    bestIndex = k;
                                                }
                                                k++;
                                                continue;
                                            }
                                            // After a failed attempt eviction is off, so an empty
                                            // slot is skipped rather than taken and the search
                                            // falls through to the best occupied one.
                                            if (evict == 0) {
                                                k++;
                                                continue;
                                            }
                                            // Every path out of the pick block releases the lock
                                            // taken before the scan, keeping lock and unlock
                                            // balanced.
                                            releaseLock();
                                            freeIndex = k;
                                        } else if (bestIndex != -1) {
                                            // Evict the lowest-scoring loaded entry: only reached
                                            // when every slot is occupied and eviction is still
                                            // allowed.
                                            GameState victim = loaded[bestIndex];
                                            for (int channel = 0; channel < 1; channel++) {
                                                // If a channel is still playing the victim, it is
                                                // removed from the manager and its player
                                                // deallocated under an extra lock, hence the two
                                                // unlocks.
                                                if ((GameState) ((GameState[]) getPool().slots[1])[channel].getActiveChild().slots[0] == victim) {
                                                    acquireLock();
                                                    ((GameState) getPool().slots[0]).removeItem(victim);
                                                    ((Player) victim.slots[2]).deallocate();
                                                    releaseLock();
                                                    releaseLock();
                                                    freeIndex = bestIndex;
                                                    break pick;
                                                }
                                            }
                                            // Entries of kind 81 are released through the shared
                                            // path; all others are disposed directly.
                                            if (victim.kind != 81) {
                                                victim.closePlayer();
                                            } else {
                                                victim.finish();
                                            }
                                            releaseLock();
                                            freeIndex = bestIndex;
                                        } else {
                                            releaseLock();
                                            freeIndex = bestIndex;
                                        }
                                    }
                                    // No slot could be found or freed, so the source is not
                                    // prefetched and the loop ends with done still 0 handled by
                                    // the catch path only on failure.
                                    if (freeIndex == -1) {
                                        break;
                                    }
                                    ((Player) source.slots[2]).prefetch();
                                    GameState target = (GameState) manager.slots[0];
                                    acquireLock();
                                    ((GameState[]) target.slots[1])[freeIndex] = source;
                                    ((int[]) target.slots[2])[freeIndex] = target.count++;
                                    releaseLock();
                                    // Leaving the labelled block skips done = 1, so the outer loop
                                    // runs again to re-check the player state after loading.
                                    break attempt;
                                }
                            }
                            done = 1;
                        } catch (Throwable ignored) {
                            mayEvict = 0;
                        }
                    }
                    // Matches the lock taken at the top of each pass, on success and on failure
                    // alike.
                    releaseLock();
                }
            }
            acquireLock();
            try {
                // Start only when the player is in state 300, height is 0 and the sound manager is
                // not muted.
                if (source.playerState() == 300 && height == 0 && !getPool().isMuted()) {
                    acquireLock();
                    VolumeControl control = (VolumeControl) ((Player) ((GameState) slots[0]).slots[2]).getControl("VolumeControl");
                    if (control != null) {
                        // Both levels run from 0 to 255; the player expects 0 to 100.
                        control.setLevel(this.mode * 100 * getPool().mode / 65025);
                    }
                    releaseLock();
                    // Status 1 is set by stop, so clearing it here marks the sound as running
                    // again.
                    if (originX != 0) {
                        originX = 0;
                    }
                    ((Player) source.slots[2]).start();
                }
            } catch (Throwable ignored) {}
            releaseLock();
            return;
        }
        ((GameState) slots[0]).play();
    }

    public final void stop() {
        if (kind != 121) {
            acquireLock();
            try {
                // Nothing to stop; the early return has its own unlock to keep the lock balanced.
                if (!isPlaying()) {
                    releaseLock();
                    return;
                }
                ((Player) ((GameState) slots[0]).slots[2]).stop();
                // Status 1 records that playback was stopped by request.
                originX = 1;
            } catch (Throwable ignored) {}
            releaseLock();
            return;
        }
        ((GameState) slots[0]).stop();
    }

    private short getLevel() {
        if (kind != 121) {
            acquireLock();
            short level = this.mode;
            releaseLock();
            return level;
        }
        return ((GameState) slots[0]).getLevel();
    }

    private void setLooping(boolean loop) {
        if (kind != 121) {
            acquireLock();
            dirty = (short) (loop ? 1 : 0);
            // The flag is stored even when no player exists yet.
            if ((GameState) slots[0] != null && (Player) ((GameState) slots[0]).slots[2] != null) {
                Player player = (Player) ((GameState) slots[0]).slots[2];
                int loopCount;
                if (loop) {
                    // A loop count of -1 makes the player repeat without end; 1 plays once.
                    loopCount = -1;
                } else {
                    loopCount = 1;
                }
                player.setLoopCount(loopCount);
            }
            releaseLock();
            return;
        }
        ((GameState) slots[0]).setLooping(loop);
    }

    private void init() {
        switch (kind) {
            case 4:
            case 75:
                prepare();
                return;
            case 11:
                {
                    GameState inner = new GameState((GameState) slots[1], 44);
                    slots[0] = inner;
                    ((GameState) slots[0]).init();
                    return;
                }
            case 16:
                {
                    GameState app = quarivik.root;
                    // The variant table is created once on the root and reused afterwards.
                    if ((GameState) app.slots[3] == null) {
                        GameState table = new GameState(38);
                        app.slots[3] = table;
                    }
                    GameState variants = (GameState) app.slots[3];
                    TextBuffer property = new TextBuffer(readAppProperty(toText("MG_Impl")));
                    new TextBuffer(readAppProperty(toText("MG_Impl")));
                    // Trim spaces and tabs.
                    int length = cStringLength(property.data);
                    int start = 0;
                    int end = length - 1;
                    // Skip leading spaces (32) and tabs (9); the end scan stops at start, so an
                    // all-blank value leaves a length of 1 or 0.
                    for (; start < length && (property.data[start] == 32 || property.data[start] == 9); start++) {}
                    for (; end > start && (property.data[end] == 32 || property.data[end] == 9); end--) {}
                    // Example: "  abc " has start 2 and end 4, so trimmed is 3.
                    int trimmed = end - start + 1;
                    int from = start;
                    int span = trimmed;
                    int available = cStringLength(property.data);
                    TextBuffer result;
                    // An empty or all-blank value yields an empty buffer instead of a substring.
                    if (start >= available) {
                        result = new TextBuffer();
                    } else {
                        int remaining = available - start;
                        // Clamp the span to the bytes left after start.
                        if (trimmed < 0 || trimmed > remaining) {
                            span = remaining;
                        }
                        result = new TextBuffer(property, from, span);
                    }
                    property.set(result);
                    // Lower-case ASCII letters.
                    int size = cStringLength(property.data);
                    for (int k = 0; k < size; k++) {
                        byte ch = property.data[k];
                        // Only A to Z are shifted by 32 to a to z; other bytes are unchanged so
                        // the comparison is case-insensitive for ASCII only.
                        if (ch >= 65 && ch <= 90) {
                            property.data[k] = (byte) (ch - 65 + 97);
                        }
                    }
                    int variant;
                    // Variant slots are tried in the order 0, 1, 3, 2, and a value matching none
                    // falls back to variant 0.
                    if (property.matches((TextBuffer) variants.slots[0])) {
                        variant = 0;
                    } else if (property.matches((TextBuffer) variants.slots[1])) {
                        variant = 1;
                    } else if (property.matches((TextBuffer) variants.slots[3])) {
                        variant = 2;
                    } else if (property.matches((TextBuffer) variants.slots[2])) {
                        variant = 3;
                    } else {
                        variant = 0;
                    }
                    selectVariant(variant);
                    return;
                }
            case 19:
                prepare();
                layoutColumn((GameState) slots[9], 0, getIntAt(0));
                ((GameState) slots[11]).setFlag2(columnOverflows((GameState) slots[9], 0));
                return;
            case 21:
            case 131:
            case 133:
            case 187:
                getOwner().attach(getInstance());
                setEnabled(dirty != 0);
                return;
            case 23:
            case 32:
            case 169:
                layout();
                return;
            case 26:
                ((GameState) slots[6]).init();
                return;
            case 30:
                if ((GameState) slots[2] == null) {
                    GameState dialog = new GameState((GameState) slots[7], height != 0, dirty != 0);
                    slots[2] = dialog;
                    ((GameState) slots[2]).init();
                    refresh();
                }
                return;
            case 34:
                {
                    prepare();
                    ((GameState) slots[9]).clearItems();
                    GameState texts = (GameState) slots[5];
                    TextBuffer title = (TextBuffer) texts.getSlot(getIntAt(5));
                    ((GameState) slots[10]).setText(title);
                    TextBuffer body = (TextBuffer) texts.getSlot(getIntAt(2));
                    layoutRow((GameState) slots[9], body, true);
                    ((GameState) slots[10]).setFlag2(isOverflowing((GameState) slots[9]));
                    TextBuffer primaryLabel = (TextBuffer) texts.getSlot(getIntAt(4));
                    ((GameState) slots[7]).setModel(primaryLabel);
                    ((GameState) slots[7]).setIcon(getIntAt(3));
                    TextBuffer secondaryLabel = (TextBuffer) texts.getSlot(getIntAt(1));
                    ((GameState) slots[6]).setModel(secondaryLabel);
                    ((GameState) slots[6]).setIcon(getIntAt(0));
                    return;
                }
            case 42:
                buildView();
                return;
            case 53:
                reload();
                ((GameState) slots[11]).setFlag2(columnOverflows((GameState) slots[9], 0));
                resetFocus();
                return;
            case 55:
            case 77:
            case 126:
                return;
            case 60:
                {
                    GameState slot9 = new GameState(29);
                    slots[9] = slot9;
                    GameState slot14 = new GameState(145);
                    slots[14] = slot14;
                    GameState slot5 = new GameState(1);
                    slots[5] = slot5;
                    GameState slot7 = new GameState(197);
                    slots[7] = slot7;
                    GameState[] pair = new GameState[2];
                    TextBuffer prefix = new TextBuffer(new TextBuffer().concat(toText("a").data));
                    // Both entries share the wrapped pair array, so each can reach the other;
                    // names end in 1 and 2 after the common prefix.
                    pair[0] = new GameState(prefix.concat(new TextBuffer(1).data), createDefaultNodes(pair), 3, 188);
                    pair[1] = new GameState(prefix.concat(new TextBuffer(2).data), createDefaultNodes(pair), 3, 188);
                    slots[3] = pair;
                    GameState slot0 = new GameState(17);
                    slots[0] = slot0;
                    GameState slot15 = new GameState(10);
                    slots[15] = slot15;
                    GameState slot6 = new GameState((GameState) slots[15], 43);
                    slots[6] = slot6;
                    GameState slot8 = new GameState(31);
                    slots[8] = slot8;
                    GameState slot13 = new GameState(196);
                    slots[13] = slot13;
                    GameState slot12 = new GameState(194);
                    slots[12] = slot12;
                    GameState slot4 = new GameState(39);
                    slots[4] = slot4;
                    ((GameState) slots[4]).link((GameState) slots[13], (GameState) slots[12]);
                    GameState[] tabs = new GameState[7];
                    tabs[2] = new GameState(21);
                    tabs[3] = new GameState(187);
                    tabs[4] = new GameState(131);
                    slots[10] = tabs;
                    slots[2] = new GameState[14];
                    GameState slot1 = new GameState(148);
                    slots[1] = slot1;
                    int[] sequence = new int[4];
                    sequence[0] = 7;
                    sequence[1] = 8;
                    sequence[2] = 9;
                    sequence[3] = 10;
                    GameState holder = (GameState) slots[1];
                    holder.slots[2] = null;
                    holder.slots[2] = new int[4];
                    holder.depth = 4;
                    // Copy the four-step sequence into the holder, whose index records that 4
                    // entries are present.
                    for (int k = 0; k < 4; k++) {
                        ((int[]) holder.slots[2])[k] = sequence[k];
                    }
                    int[] cells0 = new int[4];
                    cells0[0] = 8;
                    cells0[1] = 9;
                    cells0[2] = 8;
                    cells0[3] = 9;
                    GameState entry0 = new GameState(136);
                    entry0.setup(0, cells0, 4, 0);
                    ((GameState[]) slots[2])[entry0.currentValue()] = entry0;
                    int[] cells1 = new int[4];
                    cells1[0] = 13;
                    cells1[1] = 13;
                    cells1[2] = 12;
                    cells1[3] = 11;
                    GameState entry1 = new GameState(136);
                    entry1.setup(1, cells1, 4, 3);
                    ((GameState[]) slots[2])[entry1.currentValue()] = entry1;
                    int[] cells2 = new int[4];
                    cells2[0] = 11;
                    cells2[1] = 11;
                    cells2[2] = 12;
                    cells2[3] = 13;
                    GameState entry2 = new GameState(136);
                    entry2.setup(2, cells2, 4, 3);
                    ((GameState[]) slots[2])[entry2.currentValue()] = entry2;
                    int[] cells3 = new int[4];
                    cells3[0] = 16;
                    cells3[1] = 16;
                    cells3[2] = 16;
                    cells3[3] = 16;
                    GameState entry3 = new GameState(191);
                    entry3.setup(3, cells3, 4, 0);
                    ((GameState[]) slots[2])[entry3.currentValue()] = entry3;
                    int[] cells5 = new int[4];
                    cells5[0] = 15;
                    cells5[1] = 14;
                    cells5[2] = 15;
                    cells5[3] = 8;
                    GameState entry5 = new GameState(191);
                    entry5.setup(5, cells5, 4, 0);
                    ((GameState[]) slots[2])[entry5.currentValue()] = entry5;
                    int[] cells4 = new int[4];
                    cells4[0] = 15;
                    cells4[1] = 14;
                    cells4[2] = 15;
                    cells4[3] = 9;
                    GameState entry4 = new GameState(191);
                    entry4.setup(4, cells4, 4, 0);
                    ((GameState[]) slots[2])[entry4.currentValue()] = entry4;
                    int[] cells6 = new int[4];
                    cells6[0] = 15;
                    cells6[1] = 14;
                    cells6[2] = 15;
                    cells6[3] = 11;
                    GameState entry6 = new GameState(65);
                    entry6.setup(6, cells6, 4, 1);
                    ((GameState[]) slots[2])[entry6.currentValue()] = entry6;
                    int[] cells7 = new int[4];
                    cells7[0] = 15;
                    cells7[1] = 14;
                    cells7[2] = 15;
                    cells7[3] = 12;
                    GameState entry7 = new GameState(65);
                    entry7.setup(7, cells7, 4, 1);
                    ((GameState[]) slots[2])[entry7.currentValue()] = entry7;
                    int[] cells8 = new int[4];
                    cells8[0] = 15;
                    cells8[1] = 14;
                    cells8[2] = 15;
                    cells8[3] = 13;
                    GameState entry8 = new GameState(65);
                    entry8.setup(8, cells8, 4, 1);
                    ((GameState[]) slots[2])[entry8.currentValue()] = entry8;
                    int[] cells9 = new int[4];
                    cells9[0] = 15;
                    cells9[1] = 14;
                    cells9[2] = 15;
                    cells9[3] = 14;
                    GameState entry9 = new GameState(65);
                    entry9.setup(9, cells9, 4, 1);
                    ((GameState[]) slots[2])[entry9.currentValue()] = entry9;
                    int[] cells10 = new int[4];
                    cells10[0] = 15;
                    cells10[1] = 14;
                    cells10[2] = 16;
                    cells10[3] = 9;
                    GameState entry10 = new GameState(65);
                    entry10.setup(10, cells10, 4, 0);
                    ((GameState[]) slots[2])[entry10.currentValue()] = entry10;
                    int[] cells11 = new int[4];
                    cells11[0] = 14;
                    cells11[1] = 15;
                    cells11[2] = 16;
                    cells11[3] = 13;
                    GameState entry11 = new GameState(128);
                    entry11.setup(11, cells11, 4, 1);
                    ((GameState[]) slots[2])[entry11.currentValue()] = entry11;
                    int[] cells12 = new int[4];
                    cells12[0] = 8;
                    cells12[1] = 9;
                    cells12[2] = 10;
                    cells12[3] = 9;
                    GameState entry12 = new GameState(27);
                    entry12.setup(12, cells12, 4, 1);
                    ((GameState[]) slots[2])[entry12.currentValue()] = entry12;
                    int[] cells13 = new int[4];
                    cells13[0] = 12;
                    cells13[1] = 12;
                    cells13[2] = 12;
                    cells13[3] = 12;
                    GameState entry13 = new GameState(178);
                    entry13.setup(13, cells13, 4, 0);
                    ((GameState[]) slots[2])[entry13.currentValue()] = entry13;
                    GameState slot11 = new GameState(16);
                    slots[11] = slot11;
                    return;
                }
            case 94:
                {
                    prepare();
                    ((GameState) slots[9]).clearItems();
                    TextBuffer line = new TextBuffer();
                    line.append(((TextBuffer) ((GameState) slots[5]).getSlot(6)).data);
                    TextBuffer dot = new TextBuffer(toText("."));
                    TextBuffer version = new TextBuffer((byte) 1);
                    version.append(dot.data);
                    version.append(new TextBuffer((byte) 24).data);
                    version.append(dot.data);
                    version.append(new TextBuffer((short) 18).data);
                    TextBuffer expected = new TextBuffer(version);
                    TextBuffer shown;
                    // The version shown is built as 1.24.18 and compared with the MIDlet-Version
                    // property; on a mismatch "-Error" is appended.
                    if (new TextBuffer(readAppProperty(toText("MIDlet-Version"))).matches(expected)) {
                        shown = expected;
                    } else {
                        expected.append(toText("-Error").data);
                        shown = expected;
                    }
                    line.append(shown.data);
                    line.append(((TextBuffer) ((GameState) slots[5]).getSlot(7)).data);
                    layoutRow((GameState) slots[9], line, true);
                    ((GameState) slots[10]).setFlag2(isOverflowing((GameState) slots[9]));
                    return;
                }
            case 95:
                {
                    buildView();
                    TextBuffer label = (TextBuffer) ((GameState) slots[5]).getSlot(15);
                    ((GameState) slots[6]).setModel(label);
                    ((GameState) slots[6]).setIcon(-44);
                    return;
                }
            case 100:
                {
                    prepare();
                    this.originX = 0;
                    GameState texts = (GameState) slots[5];
                    int intValue = (Integer) texts.getSlot(9);
                    slots[11] = new GameState[intValue];
                    setIntAt(1, intValue);
                    TextBuffer empty = new TextBuffer();
                    for (int k = 0; k < intValue; k++) {
                        TextBuffer first = (TextBuffer) texts.getSlot(12 + k);
                        TextBuffer second = (TextBuffer) texts.getSlot(16 + k);
                        TextBuffer third = (TextBuffer) texts.getSlot(24 + k);
                        TextBuffer caption = (TextBuffer) ((GameState) slots[13]).getCell(k).cell(0).slots[5];
                        ((GameState[]) slots[11])[k] = new GameState(first, third, empty, caption, second, null);
                    }
                    // Keys come from the saved entry, and only entries whose key is found are
                    // kept, in key order.
                    GameState saved = (GameState) ((GameState) getInstance().slots[11]).slots[11];
                    TextBuffer[] keys = (TextBuffer[]) saved.slots[3];
                    int keyCount = saved.depth;
                    GameState[] ordered = new GameState[getIntAt(1)];
                    int found = 0;
                    for (int k = 0; k < keyCount; k++) {
                        TextBuffer key = keys[k];
                        GameState match = findByText((GameState[]) slots[11], getIntAt(1), key);
                        if (match != null) {
                            ordered[found++] = match;
                        }
                    }
                    // Entries not matched by any key are cleared before the array is replaced by
                    // the ordered one.
                    for (int k = 0; k < getIntAt(1); k++) {
                        if (findByText(ordered, getIntAt(1), (TextBuffer) ((GameState[]) slots[11])[k].slots[1]) == null) {
                            ((GameState[]) slots[11])[k] = null;
                        }
                    }
                    slots[11] = null;
                    slots[11] = ordered;
                    setIntAt(1, found);
                    GameState list = (GameState) slots[13];
                    GameState[] entries = (GameState[]) slots[11];
                    int wanted = getIntAt(1);
                    int existing = list.count2;
                    int limit = existing;
                    // Loop to the larger of the wanted and existing row counts so surplus rows are
                    // removed from the end.
                    if (wanted > existing) {
                        limit = wanted;
                    }
                    int removed = 0;
                    for (int k = 0; k < limit; k++) {
                        if (k < wanted) {
                            list.getCell(k).cell(0).setModel(new TextBuffer((TextBuffer) entries[k].slots[0]));
                        } else {
                            // Rows are removed from the last one backwards, so the index stays
                            // valid as the list shrinks.
                            removeRow(list, existing - removed - 1);
                            removed++;
                        }
                    }
                    list.count2 = wanted;
                    layoutColumn((GameState) slots[12], 0, 0);
                    layoutTabs(list, getIntAt(0));
                    ((GameState) slots[13]).selectEntryDefault(getIntAt(2), true, true);
                    setMarked(getIntAt(2), this.originX != 0);
                    ((GameState) slots[13]).selectEntryDefault(getIntAt(2), true, true);
                    return;
                }
            case 102:
                reopen();
                return;
            case 108:
                // A stored level other than -1 is a pending choice; it is used once and then reset
                // to -1, otherwise choice 0 is taken.
                if ((byte) mode != -1) {
                    initMode((byte) mode);
                    mode = -1;
                    return;
                }
                initMode((byte) 0);
                return;
            case 125:
                reopen();
                ((GameState) ((GameState) getInstance().slots[11]).slots[9]).setFlag(0, false);
                return;
            case 129:
                prepare();
                ((GameState) slots[9]).clearItems();
                return;
            case 132:
                {
                    setCount(getSettings().count);
                    setActive(true);
                    for (int k = 0; k < 5; k++) {
                        setAt((GameState[]) slots[15], k, 0);
                    }
                    // Indexes 6 to 8 are written to positions 5 to 7, after the five cleared
                    // first.
                    for (int k = 6; k < 9; k++) {
                        setAt((GameState[]) slots[15], k - 1, 0);
                    }
                    setOffset(0);
                    scrollTo(0);
                    resetView();
                    for (int k = 0; k < 10; k++) {
                        ((GameState[]) slots[9])[k] = new GameState(((GameState[]) slots[16])[k], 1, 56);
                        ((GameState[]) slots[9])[k].init();
                    }
                    GameState owner = ((GameState) slots[11]).getOwner();
                    slots[13] = owner;
                    GameState wrapper = new GameState((GameState) slots[13], 1, 56);
                    slots[8] = wrapper;
                    ((GameState) slots[8]).init();
                    return;
                }
            case 144:
                prepare();
                ((GameState) slots[9]).selectEntryPlain(0, false);
                ((GameState) slots[12]).setStateAt(6, (short) 11);
                ((GameState) slots[7]).setEnabled(false);
                commit();
                return;
            case 150:
                reopen();
                return;
            case 152:
                ((GameState) slots[6]).init();
                ((GameState) slots[10]).setSource((GameState) getModel().slots[4]);
                ((GameState) slots[10]).setRenderer((GameState) slots[13]);
                ((GameState) slots[7]).setRenderer((GameState) slots[13]);
                if (getSettings().isReady()) {
                    getModel().sync();
                }
                finish();
                return;
            case 155:
                {
                    setBoundsRect((short) 0, (short) 0, ((GameState) slots[12]).width, ((GameState) slots[12]).height);
                    GameState cursor = getModel().getCursor();
                    // The cursor index is taken modulo 12 for the month; its count is the year.
                    setMonth(cursor.depth % 12);
                    setYear(cursor.count2);
                    int shownAmount = cursor.getAmount();
                    ((GameState) slots[9]).setModel(formatMoney(shownAmount));
                    return;
                }
            case 158:
                {
                    GameState[] toggles = (GameState[]) slots[2];
                    GameState[] rows = (GameState[]) slots[0];
                    GameState target = (GameState) slots[1];
                    GameState first = new GameState(110);
                    first.setChecked(height != 0);
                    toggles[0] = first;
                    GameState second = new GameState(110);
                    second.setChecked(dirty != 0);
                    toggles[1] = second;
                    GameState third = new GameState(110);
                    toggles[2] = third;
                    arrange();
                    rows[0] = new GameState(first, 61);
                    rows[1] = new GameState(second, 64);
                    rows[2] = new GameState(third, 172);
                    for (int k = 0; k < 3; k++) {
                        rows[k].init();
                        GameState toggle = toggles[k];
                        toggle.attach(target);
                        toggle.show();
                    }
                    return;
                }
            case 161:
                {
                    prepare();
                    GameState selected = (GameState) slots[1];
                    // When the selected entry has id 13, the item with value -30 is removed if
                    // present.
                    if (selected != null && selected.currentValue() == 13) {
                        int position = findChildByTag((GameState) slots[9], -30);
                        if (position >= 0) {
                            removeRow((GameState) slots[9], position);
                        }
                    }
                    GameState source = (GameState) ((GameState) slots[5]).getSlot(5);
                    int choice;
                    if (isExpanded()) {
                        choice = 1;
                    } else {
                        choice = 0;
                    }
                    layoutTabs(source, choice);
                    layoutColumn((GameState) slots[9], 0, getIntAt(0));
                    ((GameState) slots[11]).setFlag2(columnOverflows((GameState) slots[9], 0));
                    GameState currentRow = ((GameState) slots[9]).getCell(((GameState) slots[9]).depth);
                    GameState button = (GameState) slots[7];
                    boolean enabled;
                    // The button is enabled only when the current row's value at 1 reads as byte
                    // -1.
                    if ((byte) currentRow.getStateAt(1) == -1) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    button.setEnabled(enabled);
                    return;
                }
            case 164:
                reload();
                return;
            case 183:
                {
                    Object none = null;
                    ((GameState) slots[12]).pause();
                    height = 0;
                    layout();
                    GameState overlay = (GameState) slots[14];
                    overlay.init();
                    overlay.attach((GameState) slots[2]);
                    overlay.show();
                    handleFlags(true, true, isLocked());
                    ((GameState) slots[13]).setPhase((byte) 5);
                    ((GameState) slots[12]).activate();
                    GameState view = (GameState) slots[12];
                    // Views of kind 41 open through the alternative path.
                    if (view.kind != 41) {
                        view.open();
                    } else {
                        view.openAlt();
                    }
                    overlay.finish();
                    // When locked, the view is reactivated after the overlay finishes.
                    if (isLocked()) {
                        ((GameState) slots[12]).setNodeActive(true);
                    }
                    // Both ranges are reset to -1 before begin runs.
                    setIntAt(1, -1);
                    setIntAt(0, -1);
                    begin();
                    return;
                }
            default:
                update(0, 0);
                return;
        }
    }

    /**
     * Both kinds take the same path.
     */
    private boolean check(int value) {
        if (kind != 198) {
            return isOptionSet(value);
        }
        return isOptionSet(value);
    }

    private void detach() {
        ((GameState) slots[0]).halt();
        ((GameState) slots[0]).setChild((GameState) null);
    }

    private void applyFlag(int index, boolean on) {
        setFlag(index, on);
    }

    private void clear() {
        ((GameState) slots[0]).halt();
        ((GameState) slots[0]).setChild((GameState) null);
    }
}
