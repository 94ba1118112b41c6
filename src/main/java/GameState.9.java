import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// Generic scene object: the kind code selects behaviour, and child objects and data arrays
// are kept in an Object slot table.
public final class GameState {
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

    private void clearSlots() {
        short kind = this.kind;
        if (kind != 167) {
            if (kind != 84) {
                if (kind != 41) {
                    if (kind != 106) {
                        if (slots[2] != null) {
                            ((GameState) slots[2]).release();
                            slots[2] = null;
                        }
                        count2 = 0;
                        return;
                    }
                    ((GameState) slots[3]).resetState2(true);
                    slots[3] = null;
                    if (slots[2] != null) {
                        ((GameState) slots[2]).release();
                        slots[2] = null;
                    }
                    count2 = 0;
                    return;
                }
                ((GameState) slots[1]).release();
                return;
            }
            if (slots[2] != null) {
                ((GameState) slots[2]).release();
                slots[2] = null;
            }
            count2 = 0;
            return;
        }
        for (int i = 0; i < count; i++) {
            ((GameState[]) slots[1])[i].clearSlots();
        }
    }

    private void dispatchState(boolean flag, int i) {
        switch (kind) {
            case 163:
                setState(flag, i);
                return;
            case 106:
                setState(flag, i);
                return;
            default:
                break;
        }
        setState(flag, i);
    }

    private void dispatchFlag(boolean flag) {
        switch (kind) {
            case 163:
                dispatchState(flag, 3);
                return;
            case 106:
                dispatchState(flag, 3);
                return;
            default:
                break;
        }
        dispatchState(flag, 3);
    }

    private void commitLinks() {
        switch (kind) {
            case 41:
                ((GameState) slots[1]).buildChildren();
                return;
            case 84:
            default:
                createSlot();
                ((GameState) slots[2]).setHelper(this);
                ((GameState) slots[2]).buildChildren();
                count2 = 1;
                return;
        }
    }

    private int getPitchOffset() {
        if (kind != 84) {
            return 46;
        }
        return 54;
    }

    private boolean hasActiveChild() {
        if (kind != 41) {
            if (slots[2] != null && ((GameState) slots[2]).isComplete2()) {
                return true;
            }
            return false;
        }
        if (slots[1] != null && ((GameState) slots[1]).isComplete2()) {
            return true;
        }
        return false;
    }

    private void refreshChild2() {
        if (kind != 41) {
            ((GameState) slots[2]).updateBounds2();
            return;
        }
        ((GameState) slots[1]).updateBounds2();
    }

    private void setEnabledState(boolean flag) {
        if (kind != 41) {
            if ((flag ? 1 : 0) != getStateAt(4)) {
                setStateAt(4, (short) (flag ? 1 : 0));
                GameState parent = ((GameState[]) slots[17])[0].getPrevSibling();
                short x = parent.originX;
                short y = parent.mode;
                short width = parent.width;
                short height = parent.height;
                int newHeight;
                if (flag) {
                    newHeight = 13;
                } else {
                    newHeight = 41;
                }
                parent.setSize(width, (short) newHeight);
                // keep the bottom edge where it was
                parent.moveTo(x, (short) (y + height - newHeight));
                parent.setStateAt(0, (short) (flag ? 1 : 0));
            }
            return;
        }
        ((GameState) slots[1]).setEnabledState(flag);
        ((GameState) slots[2]).refreshAll();
        if (!flag) {
            count2 = 30000;
        }
    }

    private boolean isDrawn() {
        if (kind != 41) {
            return getStateAt(4) != 0;
        }
        return ((GameState) slots[1]).isDrawn();
    }

    private boolean containsPoint(int i, int j) {
        switch (kind) {
            case 167:
                for (int k = 0; k < count; k++) {
                    if (((GameState[]) slots[1])[k].containsPoint(i, j)) {
                        return true;
                    }
                }
                return false;
            case 163:
                hitsPoint(i, j);
                return true;
            default:
                return hitsPoint(i, j);
        }
    }

    private void detachSlot() {
        if (kind != 61) {
            if (slots[28] != null) {
                ((GameState) slots[28]).setParentLink(null);
                slots[28] = null;
            }
            return;
        }
        if (slots[6] != null) {
            ((GameState) slots[6]).setParentLink(null);
            slots[6] = null;
        }
    }

    private GameState(byte source, boolean flag) {
        // Slot table of 15, with a 6-short array in slot 2 and a 6-int array in slot 6; no long
        // array.
        allocSlots((short) 170, 15, 6, 2, 0, 6, 0, -1);
        openDialog(source, flag, 950301);
    }

    private void drawColoredLine(short startX, short startY, short endX, short endY, short[] color) {
        int i = startX + getShortAt(1);
        int j = startY + getShortAt(2);
        int k = endX + getShortAt(1);
        int l = endY + getShortAt(2);
        setClipRect((int) mode, (int) width, (int) getShortAt(0), (int) originX);
        ((Graphics) slots[9]).setColor(color[0], color[1], color[2]);
        ((Graphics) slots[9]).drawLine(i, j, k, l);
    }

    public final short[] getShortData() {
        return (short[]) slots[8];
    }

    public final int[] getIntData() {
        return (int[]) slots[3];
    }

    /**
     * A zero count skips that array; slots must already exist when a short, int or long array is
     * requested with slotCount 0.
     */
    private void allocSlots(short kind, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot) {
        this.kind = kind;
        if (slotCount != 0) {
            slots = new Object[slotCount];
        }
        if (shortCount != 0) {
            slots[shortSlot] = new short[shortCount];
        }
        if (intCount != 0) {
            slots[intSlot] = new int[intCount];
        }
        if (longCount != 0) {
            slots[longSlot] = new long[longCount];
        }
    }

    private int getIntAt(int i) {
        return ((int[]) slots[0])[i];
    }

    private void setIntAt(int i, int j) {
        ((int[]) slots[0])[i] = j;
    }

    public final short getStateAt(int i) {
        return ((short[]) slots[2])[i];
    }

    private void setStateAt(int i, short s) {
        ((short[]) slots[2])[i] = s;
    }

    public final short getShortAt(int i) {
        return ((short[]) slots[0])[i];
    }

    public final void setShortAt(int i, short s) {
        ((short[]) slots[0])[i] = s;
    }

    private static short[] shortPair(short first, short second) {
        short[] pair = new short[2];
        pair[0] = first;
        pair[1] = second;
        return pair;
    }

    // Track layout: [0] key count, [1] values per key, [2] bytes per value, [3] shift,
    // [5] loop target, [6] cached key index, [7..] key times, then the packed values.
    private static void writeKeyframe(int frame, short time, int[] values, short[] track) {
        track[7 + frame] = time;
        // Each value is shifted right by -track[3] before packing, so a track with shift 0 stores
        // values unchanged.
        for (int i = 0; i < track[1]; i++) {
            values[i] >>= -track[3];
        }
        int base = 7 + track[0];
        short bytesPerValue = track[2];
        int pos = frame * (bytesPerValue * track[1]);
        if (bytesPerValue > 1) {
            pos = (pos >> 1) + base;
        }
        for (int i = 0; i < track[1]; i++) {
            int value = values[i];
            if (bytesPerValue == 2) {
                track[pos] = (short) value;
            } else {
                // Two single-byte values share one short: an even pos goes in the high byte and an
                // odd pos in the low byte, the other half of the cell is masked out and kept.
                int cell = base + (pos >> 1);
                track[cell] = (short) (track[cell] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
            }
            pos++;
        }
    }

    /**
     * Returns the index of the last key whose time is at or before time, or -1 when time precedes
     * the first key and no loop target applies.
     */
    private static int findKeyframe(int time, short[] track) {
        // The cached key and the one after it are tried first, because playback usually stays on a
        // key or advances by one; the index wraps to 0 after the last key.
        if (track[6] != -1) {
            short cached = track[6];
            short next;
            if (cached < track[0] - 1) {
                next = (short) (cached + 1);
            } else {
                next = 0;
            }
            short candidate = next;
            if (track[7 + cached] <= time && (next == 0 || track[7 + next] > time)) {
                return cached;
            }
            short afterNext;
            if (candidate < track[0] - 1) {
                afterNext = (short) (candidate + 1);
            } else {
                afterNext = 0;
            }
            if (track[7 + candidate] <= time && (afterNext == 0 || track[7 + afterNext] > time)) {
                track[6] = candidate;
                return candidate;
            }
        }
        // Binary search over key times from track[7]; when the search narrows to one key that is
        // still not an exact match, low is the answer.
        int mid = track[0] >> 1;
        int high = track[0] - 1;
        int low = 0;
        while (high != low) {
            short key = track[7 + mid];
            if (key < time) {
                low = mid;
                // The step is at least 1 so mid always moves forward; for example low 2, high 3
                // gives step 0, raised to 1, and mid becomes 3.
                int step = high - mid >> 1;
                if (step <= 0) {
                    step = 1;
                }
                mid += step;
                continue;
            }
            if (key <= time) {
                track[6] = (short) mid;
                return mid;
            }
            high = mid - 1;
            mid = high - (high - low >> 1);
        }
        // Time earlier than the first key clears the cache; a nonzero loop target that differs
        // from time restarts the search at the loop target, and that check also stops the
        // recursion from repeating on the same time.
        if (low == 0 && track[7] > time) {
            track[6] = -1;
            if (track[5] != 0 && track[5] != time) {
                return findKeyframe(track[5], track);
            }
            return -1;
        }
        track[6] = (short) low;
        return low;
    }

    /**
     * Mirrors the packing in writeKeyframe and writes valueCount values to out starting at offset;
     * an out-of-range frame is first clamped or wrapped.
     */
    private static void readKeyframe(int frame, int[] out, int offset, short[] track) {
        short keyCount = track[0];
        short bytesPerValue = track[2];
        short valueCount = track[1];
        int base = 7 + keyCount;
        int pos = clampKeyframe(frame, track) * bytesPerValue * valueCount;
        if (bytesPerValue > 1) {
            pos = (pos >> 1) + base;
        }
        for (int i = 0; i < valueCount; i++) {
            short value;
            if (bytesPerValue == 2) {
                value = track[pos];
            } else {
                // The byte cast sign-extends, so single-byte values come back in the range -128 to
                // 127.
                value = (byte) (track[base + (pos >> 1)] >> ((~pos & 1) << 3));
            }
            pos++;
            out[i + offset] = value;
        }
    }

    /**
     * With a loop target set, a frame below 0 wraps to the last key and one past the end wraps to
     * 0; without one, the frame is held at the first or last key.
     */
    private static int clampKeyframe(int frame, short[] track) {
        short keyCount = track[0];
        if (frame < 0) {
            int clamped;
            if (track[5] != 0) {
                clamped = keyCount - 1;
            } else {
                clamped = 0;
            }
            frame = clamped;
        } else if (frame >= keyCount) {
            int clamped;
            if (track[5] != 0) {
                clamped = 0;
            } else {
                clamped = keyCount - 1;
            }
            frame = clamped;
        }
        return frame;
    }

    // CRC-32 with the reflected polynomial 0xEDB88320
    private static long crc32(byte[] data, int offset, int length) {
        // The 256-entry table is rebuilt on every call.
        long[] table = new long[256];
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1L) != 0L) {
                    crc = 0xedb88320L ^ crc >> 1;
                } else {
                    crc >>= 1;
                }
            }
            table[i] = crc;
        }
        // The register starts at all ones and the result is inverted, so an empty range returns 0.
        long crc = 4294967295L;
        for (int i = offset; i < length + offset; i++) {
            // data[i] is sign-extended before the xor, and the & 0xff keeps only the low byte for
            // the table index.
            crc = table[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
        }
        return crc ^ 0xffffffffL;
    }

    // Two-thread lock shared by the game thread and the other thread
    public static void acquireLock() {
        Thread thread = Thread.currentThread();
        int self;
        if (thread == quarivik.engine.gameThread) {
            self = 1;
        } else {
            self = 0;
        }
        if (indexTable[self] <= 0) {
            int other;
            if (thread == quarivik.engine.gameThread) {
                other = 0;
            } else {
                other = 1;
            }
            indexTable[self] = 1;
            // Turn is given to the other side before waiting, so with both threads contending the
            // one that wrote the turn last yields.
            nextId = other;
            // Spins in 10 ms sleeps until the other thread holds no lock or hands the turn back;
            // an interrupt only cuts one sleep short.
            while (indexTable[other] > 0 && nextId != self) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {}
            }
            return;
        }
        indexTable[self]++;
    }

    public static void releaseLock() {
        int[] depth = indexTable;
        int self;
        if (Thread.currentThread() == quarivik.engine.gameThread) {
            self = 1;
        } else {
            self = 0;
        }
        // Must pair with one acquireLock on the same thread; the other thread may enter once this
        // depth falls to 0.
        depth[self]--;
    }

    // Formats an amount as "$1,234,567", with a sign in front when negative
    private static TextBuffer formatMoney(int amount) {
        // The magnitude of a negative amount is formatted and a '-' is put in front, giving
        // "-$1,234". Integer.MIN_VALUE stays negative after negation.
        if (amount < 0) {
            int magnitude = amount;
            int negative;
            if (amount < 0) {
                negative = 1;
            } else {
                negative = 0;
            }
            int sign = negative;
            if (negative != 0) {
                magnitude = -magnitude;
            }
            TextBuffer text = formatMoney(magnitude);
            if (magnitude != 0) {
                int signChar;
                if (sign != 0) {
                    signChar = 45;
                } else {
                    signChar = 43;
                }
                text.insert(0, (byte) signChar);
            }
            return text;
        }
        TextBuffer text = new TextBuffer();
        // Each pass takes the lowest three digits, zero-padded, and puts a ',' before them. For
        // 1234567 the groups are 567, then 234, then "1" is prepended, giving "$1,234,567".
        for (; amount >= 1000; amount /= 1000) {
            TextBuffer group = new TextBuffer(amount % 1000);
            while (cStringLength(group.data) < 3) {
                group.insert(0, (byte) 48);
            }
            text.set(group.concat(text.data));
            text.insert(0, (byte) 44);
        }
        text.set(new TextBuffer(amount).concat(text.data));
        text.insert(0, (byte) 36);
        return text;
    }

    /**
     * Writing deletes the whole store first, so it holds only the one record written; reading
     * returns the last record id added. Any failure is swallowed: a write returns data unchanged,
     * and a failed read returns the data passed in.
     */
    private static byte[] accessRecordStore(TextBuffer name, byte[] data, int length, boolean write) {
        String storeName = toJavaString(name, 0, cStringLength(name.data));
        RecordStore store = null;
        if (write) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Throwable e) {}
        }
        try {
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                // A length of -1 means the whole array.
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable e) {}
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable e) {}
        return data;
    }

    private static short[] shortTriple(int first, int second, int third) {
        short[] triple = new short[3];
        triple[0] = (short) first;
        triple[1] = (short) second;
        triple[2] = (short) third;
        return triple;
    }

    private static int extractBits(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    private static short[] shortQuad(short first, short second, short third, short fourth) {
        short[] quad = new short[4];
        quad[0] = first;
        quad[1] = second;
        quad[2] = third;
        quad[3] = fourth;
        return quad;
    }

    private static void offsetPair(int dx, int dy, short[] point) {
        point[0] = (short) (point[0] + dx);
        point[1] = (short) (point[1] + dy);
    }

    private static TextBuffer readAppProperty(TextBuffer key) {
        String name = toJavaString(key, 0, cStringLength(key.data));
        // "NULL" is returned when the property is missing or the root lookup throws a
        // NullPointerException.
        String value = "NULL";
        try {
            value = ((quarivik) quarivik.root.slots[6]).getAppProperty(name);
        } catch (NullPointerException e) {}
        if (value == null) {
            value = "NULL";
        }
        return toText(value);
    }

    private static boolean isSpecialCode(int code) {
        if (77 <= code && code <= 77 || 196 <= code && code <= 202) {
            return true;
        }
        return false;
    }

    private static TextBuffer toText(String s) {
        byte[] bytes = s.getBytes();
        TextBuffer text = new TextBuffer();
        text.appendBytes(bytes, 0, bytes.length);
        return text;
    }

    /**
     * Requires a 0 terminator inside the array, otherwise indexing runs past the end.
     */
    public static int cStringLength(byte[] bytes) {
        int length;
        for (length = 0; bytes[length] != 0; length++) {}
        return length;
    }

    /**
     * Copies up to max bytes and stops after copying a 0, so the terminator is included only when
     * it occurs within max.
     */
    public static void copyCString(byte[] dst, byte[] src, int dstOffset, int srcOffset, int max) {
        for (int i = 0; i < max; i++) {
            dst[dstOffset + i] = src[srcOffset + i];
            if (src[srcOffset + i] == 0) {
                return;
            }
        }
    }

    // Writes the decimal digits right-aligned ending at index 15; returns the start index
    public static int formatInt(byte[] buffer, int value) {
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int pos = 15;
        buffer[15] = 0;
        do {
            pos--;
            buffer[pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative != 0) {
            pos--;
            buffer[pos] = 45;
        }
        return pos;
    }

    private static String toJavaString(TextBuffer text, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int index = offset;
            offset++;
            // Each byte maps to the char of the same value, 0 to 255, with no charset decoding.
            chars[i] = (char) (text.data[index] & 0xff);
        }
        return new String(chars);
    }

    // Writes each char as two big-endian bytes; returns the offset after the last one
    private static int writeUtf16(String s, byte[] out, int offset) {
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            out[offset] = (byte) (ch >>> 8);
            int next = offset + 1;
            offset = next + 1;
            out[next] = (byte) (ch & 0xff);
        }
        return offset;
    }

    /**
     * Alignment 0 gives 0, 1 gives half the spare space (centre), any other value gives all of it;
     * for outer 100 and inner 40 these are 0, 30 and 60.
     */
    private static short alignOffset(byte align, short outer, short inner) {
        int offset = 0;
        if (align != 0) {
            offset = (short) (outer - inner);
            if (align == 1) {
                offset >>= 1;
            }
        }
        return (short) offset;
    }

    private static int projectX(int i1, int i2) {
        // 910 / 65536 is about 1/72, so projectX(1, 0) gives 7280 >> 16 = 0 and fractions are
        // dropped.
        return 910 * (i2 * 4 + i1 * 8) >> 16;
    }

    private static int projectY(int i1, int i2) {
        return 910 * (i2 * 8 - i1 * 2) >> 16;
    }

    private static int charClass(byte ch) {
        int code = ch & 0xff;
        int cls;
        if (ch == 0) {
            cls = 14;
        } else if (ch != 32 && ch != 29 && ch != -83 && ch != 9) {
            // A line break, either 13 or 10, gets class 30, so the later ch == 13 branch is never
            // reached.
            if (ch != 13 && ch != 10 && ch != 13) {
                if (ch == 31) {
                    cls = 32;
                } else if (ch == 13) {
                    cls = 30;
                } else if (code <= 47) {
                    cls = 2180;
                } else if (code <= 57) {
                    cls = 1156;
                } else if (code <= 64) {
                    cls = 2180;
                } else if (code <= 90) {
                    cls = 644;
                } else if (code <= 96) {
                    cls = 2180;
                } else if (code <= 122) {
                    cls = 644;
                } else if (code <= 191) {
                    cls = 2180;
                } else if (code <= 255) {
                    cls = 644;
                } else {
                    cls = 2180;
                }
            } else {
                cls = 30;
            }
        } else {
            cls = 14;
        }
        return cls;
    }

    private static boolean testBit(int index, int[] bits) {
        // Bit index maps to word index / 32 and bit index % 32; index 37 is bit 5 of word 1.
        if ((bits[index >> 5] & 1 << (index & 0x1f)) != 0) {
            return true;
        }
        return false;
    }

    private static void setBit(int index, boolean value, int[] bits) {
        int word = index >> 5;
        int bit = index & 0x1f;
        if (value) {
            bits[word] |= 1 << bit;
            return;
        }
        bits[word] &= ~(1 << bit);
    }

    private int getIntroDepth() {
        return count2 << 0;
    }

    private void spawnChild() {
        GameState node = createNode(count2);
        slots[9] = node;
        for (int i = 0; i < count; i++) {
            ((GameState[]) slots[8])[i].buildChildren();
        }
    }

    private void spawnSecond() {
        GameState node = createNode(depth);
        slots[4] = node;
        slots[5] = (GameState) ((GameState) slots[4]).slots[1];
        for (int i = 0; i < count; i++) {
            ((GameState[]) slots[3])[i].buildChildren();
        }
    }

    private void linkNewChild() {
        spawnSecond();
        new GameState((GameState) ((GameState) slots[14]).slots[6], 123);
    }

    private void updateSelection() {
        refreshLinks();
        if (((GameState) slots[9]).count2 > 0) {
            ((GameState) slots[9]).getCell(getIntAt(0)).resetFocus();
            ((GameState) slots[9]).selectEntryPlain(getIntAt(0), true);
        }
    }

    private void refreshLinks() {
        ((GameState) slots[2]).resetFocus();
        if (height != 0) {
            relayout();
            if (slots[2] != null) {
                ((GameState) slots[2]).registerSelf();
            }
        }
    }

    private boolean checkMode(byte value, byte mode) {
        switch (mode) {
            case 0:
                return isActive(value);
            case 1:
                return isLocked(value);
            default:
                return isHidden(value);
        }
    }

    private void setActive(boolean flag) {
        if ((flag ? 1 : 0) != getStateAt(4)) {
            if (!flag) {
                if (getStateAt(5) != 0) {
                    setToggle(false);
                    dispatchEvent(this, -125, 3);
                }
                refreshState(false, false);
            }
            setStateAt(4, (short) (flag ? 1 : 0));
            int value;
            if (flag) {
                value = 1;
            } else {
                value = 0;
            }
            dispatchEvent(this, -126, value);
            if (getStateAt(4) == 0 && isOverlapped()) {
                resetFocus();
            }
        }
    }

    private void setCount(int amount) {
        if (amount != count) {
            count = amount;
            updateTabs();
        }
        setEnabledState(false);
    }

    private void updateLevel(int slotIndex, byte value, int trend) {
        if (value != -1) {
            // The adds and subtracts of 0 leave value as the frame number.
            int valueFrame = (byte) (value + 0) - 0;
            GameState arrow = ((GameState[]) slots[17])[slotIndex];
            int arrowFrame;
            // The trend picks an arrow frame: 10 or more gives 7, 5 to 9 gives 6, 0 to 4 gives 5,
            // -5 to -1 gives 2, -10 to -6 gives 3, lower gives 4.
            if (trend >= 10) {
                arrowFrame = 7;
            } else if (trend >= 5) {
                arrowFrame = 6;
            } else if (trend >= 0) {
                arrowFrame = 5;
            } else if (trend >= -5) {
                arrowFrame = 2;
            } else if (trend >= -10) {
                arrowFrame = 3;
            } else {
                arrowFrame = 4;
            }
            arrow.setFrame(arrowFrame);
            ((GameState[]) slots[18])[slotIndex].setFrame(valueFrame);
            ((GameState[]) slots[17])[slotIndex].setVisible(true);
            ((GameState[]) slots[18])[slotIndex].setVisible(true);
        } else {
            ((GameState[]) slots[17])[slotIndex].setVisible(false);
            ((GameState[]) slots[18])[slotIndex].setVisible(false);
        }
    }

    private void showNumber(int number) {
        TextBuffer output = new TextBuffer();
        int absNumber = number < 0 ? -number : number;

        // Below 10000 in magnitude the full number is shown; below 100000 it becomes thousands
        // with one decimal, e.g. 12345 gives "12.3K"; from 100000 up only whole thousands are
        // shown, e.g. 250000 gives "250K".
        if (absNumber < 10000) {
            output.append(new TextBuffer(number).data);
        } else {
            absNumber = number < 0 ? -number : number;
            if (absNumber < 100000) {
                output.append(new TextBuffer(number / 1000).data);
                TextBuffer remainder = new TextBuffer(number % 1000);
                // The decimal is added only when the remainder has three digits, so 12045 shows
                // "12K" rather than "12.0K".
                if (cStringLength(remainder.data) == 3) {
                    output.append(TextBuffer.fromByte((byte) 46).data); // '.'
                    output.append(TextBuffer.fromByte(remainder.data[0]).data);
                }
                output.append(TextBuffer.fromByte((byte) 75).data); // 'K'
            } else {
                output.append(new TextBuffer(number / 1000).data);
                output.append(TextBuffer.fromByte((byte) 75).data); // 'K'
            }
        }

        ((GameState) slots[12]).setModel(output);
    }

    private int getTableValue(byte variableId, int index) {
        return ((int[]) ((GameState[]) slots[1])[variableId].slots[1])[index];
    }

    /**
     * Walks the previous-instance chain to its end and checks whether that last node is the
     * current instance.
     */
    private boolean isRoot() {
        GameState current = this;
        GameState last;
        do {
            last = current;
            current = current.getPrevSibling();
        } while (current != null);
        if (last == getInstance()) {
            return true;
        } else {
            return false;
        }
    }

    private int lookupGlyph(byte ch) {
        // slots[3] holds the first code, then the code count, then a glyph per code; a code
        // outside that range returns 0xFF.
        short offset = (short) ((ch & 0xFF) - (((short[]) slots[3])[0] & 0xFF));
        if (offset >= 0 && offset < (((short[]) slots[3])[1] & 0xFF)) {
            return ((short[]) slots[3])[2 + offset] & 0xFF;
        }
        return 0xFF;
    }

    private boolean allChildrenReady() {
        for (int i = 0; i < count; i++) {
            GameState child = ((GameState[]) slots[8])[i];
            if (!child.isComplete2()) {
                return false;
            }
        }

        // Beyond every child being complete, slot 9 must also be present and complete.
        if (slots[9] != null && ((GameState) slots[9]).isComplete2()) {
            return true;
        }
        return false;
    }

    private boolean isChainReady() {
        GameState topmost = (GameState) slots[4];
        boolean result;
        if (topmost != null && topmost.isComplete2()) {
            result = true;
        } else {
            result = false;
        }

        // Children are checked only when slot 4 is present and complete; otherwise false is
        // returned at once.
        for (int i = 0; i < count && result; i++) {
            if (!((GameState[]) slots[3])[i].isComplete2()) {
                return false;
            }
        }

        return result;
    }

    // A list row is actionable when its command (state 7) is set.
    private boolean checkSlot(GameState list, int index) {
        return list.getCell(index).getStateAt(7) != 0;
    }

    // The kind-78 cursor carries nothing when it is not placing (low byte of height 1) and holds
    // no object in slot 1.
    private boolean isEmpty() {
        return 1 != (byte) height && !hasLink();
    }
}
