import java.io.InputStream;
import javax.microedition.rms.RecordStore;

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

    /**
     * The checks are ordered overlay (slot 10), then slot 9, slot 11 and the open child, so the
     * first one present decides the icons.
     */
    private void updateToolbar() {
        if (getGame().getSettings().isPaused()) {
            return;
        }
        GameState cursor = getCursor();
        int rightIcon = 57;
        int leftIcon = 47;
        if ((GameState) slots[10] != null) {
            rightIcon = ((GameState) slots[10]).getIconId();
            Object unused = null;
            leftIcon = 51;
        } else if ((GameState) slots[9] != null) {
            if (cursor.hasOpenChild()) {
                rightIcon = 60;
            } else {
                rightIcon = 61;
            }
            leftIcon = 51;
        } else if ((GameState) slots[11] != null) {
            if (((GameState) slots[11]).isReady()) {
                Object unused = null;
                if (((GameState) slots[13]).isDrawn()) {
                    rightIcon = ((GameState) slots[11]).getIconId();
                } else {
                    rightIcon = 46;
                }
            } else {
                rightIcon = 46;
            }
            leftIcon = 51;
        } else if (cursor.hasOpenChild()) {
            rightIcon = 54;
            if ((GameState) slots[17] != null) {
                leftIcon = 51;
            }
        } else {
            int modeOne;
            if (1 == (byte) cursor.height) {
                modeOne = 1;
            } else {
                modeOne = 0;
            }
            if (modeOne == 0 && !cursor.isBusy()) {
                if ((GameState) slots[17] != null) {
                    rightIcon = 54;
                    leftIcon = 51;
                }
            } else {
                int icon;
                if (cursor.canMove()) {
                    icon = 59;
                } else {
                    icon = 46;
                }
                rightIcon = icon;
                leftIcon = 58;
            }
        }
        // A blocked state always greys the right icon as 46, whatever was picked above it.
        if (isBlocked()) {
            rightIcon = 46;
        }
        // Only reload a label when its icon id changed
        if (getIntAt(1) != rightIcon) {
            setIntAt(1, rightIcon);
            TextBuffer label = (TextBuffer) ((GameState) slots[5]).getSlot(rightIcon);
            ((GameState) slots[7]).assignText(label);
        }
        ((GameState) slots[7]).applyStyle(-59);
        if (getIntAt(0) != leftIcon) {
            setIntAt(0, leftIcon);
            TextBuffer label = (TextBuffer) ((GameState) slots[5]).getSlot(leftIcon);
            ((GameState) slots[6]).assignText(label);
        }
        ((GameState) slots[6]).applyStyle(-13);
    }

    private byte getCurrentTileType() {
        return ((byte[]) ((GameState) slots[1]).slots[1])[((int[]) slots[9])[(byte) mode]];
    }

    /**
     * With a chunk size in total, every index before the last full chunk gets a whole chunk and
     * later ones get the rest; position 250 with chunk 100 gives 100 for indices 0 and 1 and 50
     * after that.
     */
    private void openResource(int index) {
        int chunk = this.index2;
        if (chunk > 0) {
            int fullChunks = count2 / chunk;
            int length;
            if (index < fullChunks) {
                length = chunk;
            } else {
                length = count2 - fullChunks * chunk;
            }
            this.index = length;
        }
        depth = 0;
        TextBuffer name = ((TextBuffer) slots[2]).concat(new TextBuffer(index).data);
        String path = toJavaString(name, 0, cStringLength(name.data));
        // A missing resource leaves slots[3] null, so readers have to check it before use.
        InputStream resourceAsStream = System.out.getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
            slots[3] = null;
            return;
        }
        slots[3] = resourceAsStream;
    }

    /**
     * The literal NULL and an empty link both mean there is no link. The browser is tried only
     * when Browser-Launch-Enabled is exactly "1".
     */
    private boolean openLink(TextBuffer key, boolean option) {
        TextBuffer link = readAppProperty(key);
        if (link.matches(toText("NULL"))) {
            return false;
        }
        boolean launched;
        if (link.data[0] == 0) {
            launched = false;
        } else {
            quarivik midlet = quarivik.instance;
            String url = toJavaString(link, 0, cStringLength(link.data));
            boolean started = false;
            TextBuffer setting = readAppProperty(toText("Browser-Launch-Enabled"));
            String enabled = toJavaString(setting, 0, cStringLength(setting.data));
            if (enabled != null && enabled.equals("1")) {
                try {
                    midlet.browserPending = true;
                    midlet.browserUrl = url;
                    midlet.launchBrowser();
                    started = true;
                } catch (Throwable e) {}
            }
            launched = started;
        }
        return launched;
    }

    private boolean hasPosition() {
        if (count2 == -1 && depth == -1) {
            return false;
        }
        return true;
    }

    private void setToolActive(boolean active) {
        int toolIndex = 7;
        switch (getStage()) {
            case 3:
                toolIndex = 2;
                break;
            case 4:
                toolIndex = 3;
                break;
            case 5:
                toolIndex = 4;
                break;
            default:
                break;
        }
        GameState tool = ((GameState[]) ((GameState) getInstance().slots[11]).slots[10])[toolIndex];
        if (tool != null) {
            tool.setActive(active);
        }
    }

    private void setChildPhase(byte phase) {
        ((GameState) ((GameState) slots[4]).slots[1]).setPhase(phase);
    }

    private short getLineHeight() {
        return (short) ((GameState) slots[4]).getLineGap();
    }

    private static int getDefaultSpacing() {
        return 12;
    }

    private void openDialog(byte kind, boolean option, int dialogId) {
        setDialogId(dialogId);
        setStateAt(5, kind);
        GameState dialog = new GameState(true, true);
        slots[12] = dialog;
        setStateAt(4, (short) (option ? 1 : 0));
        showChild((GameState) slots[12]);
    }

    /**
     * The mark slots are always cleared; position and mark go to -1 unless kept, and hasPosition
     * then reports false.
     */
    private void resetMarks(boolean keepPosition) {
        if (!keepPosition) {
            count2 = -1;
            depth = -1;
        }
        for (int index = 0; index < ((int[]) slots[9]).length; index++) {
            ((int[]) slots[9])[index] = 0;
        }
    }

    private void initGrid(int[] dims) {
        slots[5] = new short[3];
        slots[6] = new short[3];
        slots[7] = new short[3];
        slots[4] = new short[3];
        slots[2] = new int[3];
        count = -1;
        height = 1;
        int[] dimsCopy = new int[3];
        dimsCopy[0] = dims[0];
        dimsCopy[1] = dims[1];
        dimsCopy[2] = dims[2];
        slots[3] = dimsCopy;
        short[] bounds = shortQuad((short) 0, (short) 0, (short) dims[0], (short) dims[1]);
        slots[8] = bounds;
        count2 = dims[0];
    }

    private short cellAt(int x, int y) {
        // The grid is addressed row-major with a fixed stride of 141, so x must be in 0..140 or
        // the index spills into the next row.
        return ((short[]) slots[5])[x + y * 141];
    }

    private void setSize(short width, short height) {
        // Refreshed before and after, so both the old and the new area get repainted.
        updateBounds2();
        this.width = width;
        this.height = height;
        updateCollision();
        updateBounds2();
    }

    private void closeOverlay() {
        if ((GameState) slots[10] != null) {
            ((GameState) slots[10]).release();
            slots[10] = null;
        }
    }

    private int writeBytes(byte[] bytes, int length) {
        // Copies at position without a bounds check, so the caller must make room first; mark and
        // total only move forward, so rewriting earlier bytes never shrinks the recorded length.
        System.arraycopy(bytes, 0, (byte[]) slots[1], count2, length);
        count2 += length;
        if (count2 > depth) {
            depth = count2;
            index2 = count2;
        }
        return length;
    }

    private boolean isAffordable(byte kind) {
        // A non-zero flag on entry 13 of the root list lets anything be afforded, whatever the
        // funds.
        if (((GameState[]) ((GameState) getInstance().slots[11]).slots[2])[13].dirty != 0) {
            return true;
        }
        if (((GameState) slots[0]).getTableValue(kind, 3) > getEconomy().getFunds()) {
            return false;
        }
        return true;
    }

    private void buildMenu() {
        // Needs a menu and at least one item; a caption in slots[5] takes priority and replaces
        // the whole list with one label.
        if ((GameState) slots[2] != null && this.count > 0) {
            // A single caption replaces the list
            if ((TextBuffer) slots[5] != null) {
                GameState menu = (GameState) slots[2];
                TextBuffer caption = (TextBuffer) slots[5];
                GameState font = (GameState) slots[1];
                GameState panel = ((GameState[]) menu.slots[0])[0];
                // Only panels of type 61 are rebuilt; any other panel is left as it is.
                if (panel.kind != 61) {
                    return;
                }
                GameState frame = new GameState(panel.getContainer(), 110);
                short left = (short) (panel.getBounds()[0] + 4);
                short top = (short) (panel.getBounds()[1] + 1);
                short frameHeight = (short) (13 - top);
                short frameWidth = (short) (panel.getBounds()[2] - 8);
                frame.setBoundsRect(left, top, frameWidth, frameHeight);
                frame.setStateAt(0, (short) 1);
                panel.clearChildren();
                GameState label = new GameState(frame, font, caption, (short) 0, (short) 0, frameWidth, frameHeight, (byte) 1);
                panel.slots[5] = label;
                panel.addChild((GameState) panel.slots[5]);
                return;
            }
            GameState menu = (GameState) slots[2];
            TextBuffer[] items = (TextBuffer[]) slots[6];
            int itemCount = this.count;
            GameState font = (GameState) slots[1];
            GameState list = (GameState) slots[4];
            int style = this.count2;
            GameState panel = ((GameState[]) menu.slots[0])[0];
            if (panel.kind != 61) {
                return;
            }
            panel.clearChildren();
            panel.slots[4] = list;
            GameState attached = (GameState) panel.slots[4];
            attached.count = itemCount;
            GameState[] rows = new GameState[attached.count];
            int kept;
            // Existing rows up to the smaller of the new count and the old row count are copied
            // over, and every index is then overwritten with a new row.
            if (attached.count < attached.count2) {
                kept = attached.count;
            } else {
                kept = attached.count2;
            }
            for (int index = 0; index < kept; index++) {
                rows[index] = ((GameState[]) attached.slots[6])[index];
            }
            attached.slots[6] = rows;
            ((GameState) panel.slots[4]).count2 = itemCount;
            for (int index = 0; index < itemCount; index++) {
                GameState row = new GameState(105);
                row.setFocusable(true);
                row.setSize((short) 93, (short) 13);
                row.setStyle((byte) style);
                row.setStateAt(1, (short) 1);
                GameState rowFrame = new GameState(row, 110);
                rowFrame.setBoundsRect((short) 0, (short) 1, (short) 93, (short) 12);
                rowFrame.setStateAt(0, (short) 1);
                short labelWidth = (short) font.textWidth(items[index]);
                TextBuffer text = new TextBuffer(items[index]);
                // Labels narrower than the 93-pixel row are widened to the full row; wider ones
                // keep their own width.
                if (labelWidth <= 93) {
                    labelWidth = 93;
                }
                new GameState(rowFrame, font, text, (short) 0, (short) 0, labelWidth, (short) font.getLineGap(), (byte) 1);
                GameState current = (GameState) panel.slots[4];
                ((GameState[]) current.slots[6])[index] = row;
                // The row at the saved mark index is selected again after the rebuild.
                if (current.depth == index) {
                    ((GameState[]) current.slots[6])[current.depth].setSelected(true, false);
                }
            }
            refreshList((GameState) panel.slots[4], 0);
        }
    }

    // Non-zero saves the changed entries to the record store, zero loads them back
    private boolean persistSettings(int save) {
        if (save != 0) {
            int index = 0;
            int changed;
            while (true) {
                if (index >= count) {
                    changed = 0;
                    break;
                }
                if (((GameState[]) slots[1])[index].dirty != 0) {
                    changed = 1;
                    break;
                }
                index++;
            }
            if (changed != 0) {
                int kind = getKind();
                GameState store = new GameState((TextBuffer) slots[2], (byte) 1, kind);
                // The same magic word is checked on load, so a store written under a different
                // word leaves the entries and position untouched.
                store.writeInt16(1610911744);
                // Every save bumps the stored version by one and keeps it in position, so the next
                // save writes the next number.
                int version = count2 + 1;
                count2 = version;
                store.writeInt16(version);
                for (int item = 0; item < count; item++) {
                    ((GameState[]) slots[1])[item].writeState(store);
                }
                if (store.kind != 81) {
                    store.closePlayer();
                    return true;
                }
                store.finish();
            }
            return true;
        }
        TextBuffer name = (TextBuffer) slots[2];
        RecordStore recordStore = null;
        int exists = 1;
        try {
            // Opened with create disabled, so an absent store throws and marks exists 0 rather
            // than creating an empty one.
            recordStore = RecordStore.openRecordStore(toJavaString(name, 0, cStringLength(name.data)), false);
        } catch (Throwable e) {
            exists = 0;
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Throwable e) {
            exists = 0;
        }
        if (exists != 0) {
            int kind = getKind();
            GameState store = new GameState((TextBuffer) slots[2], (byte) 0, kind);
            prepareLoad();
            // Entries are read only when the store is valid and begins with the magic word;
            // otherwise prepareLoad has still run and the entries keep whatever state it left.
            if (store.hasLink() && store.readInt() == 1610911744) {
                count2 = store.readInt();
                for (int item = 0; item < count; item++) {
                    ((GameState[]) slots[1])[item].readState(store);
                }
            }
            if (store.kind != 81) {
                store.closePlayer();
            } else {
                store.finish();
            }
        }
        return true;
    }

    private void selectMode(byte mode) {
        this.mode = mode;
        // Mode 3 clears its saved entry before the list is set up again.
        if (mode == 3) {
            ((int[]) slots[9])[(byte) this.mode] = 0;
        }
        ((GameState) slots[1]).count2 = 0;
        GameState cursor = getCursor();
        GameState selected = (GameState) cursor.slots[1];
        boolean busy = cursor.isBusy();
        byte category;
        // With nothing busy, category 13 and -1 markers are passed to mean that nothing is
        // selected.
        if (busy) {
            category = selected.getKind();
        } else {
            category = 13;
        }
        byte chosenCategory = category;
        short selectedFlag;
        if (busy) {
            selectedFlag = selected.dirty;
        } else {
            selectedFlag = -1;
        }
        short selectedHeight;
        if (busy) {
            selectedHeight = selected.height;
        } else {
            selectedHeight = -1;
        }
        copyMatching((GameState) slots[1], (byte) this.mode, false, false, busy, chosenCategory, selectedFlag, selectedHeight);
    }

    private void clampScrollView() {
        // When position is 0, the offsets stay as they are and only the scrollbars and view are
        // updated.
        if (count2 > 0) {
            GameState viewport = getViewport();
            GameState content = getContent();
            GameState scroller = (GameState) slots[9];
            int overflow;
            // Short 4 picks the vertical axis when non-zero and the horizontal one otherwise, as
            // getViewportExtent and getScrollOffset do too.
            if (getStateAt(4) != 0) {
                if (content.getContentHeight() - viewport.mode > scroller.height) {
                    overflow = 1;
                } else {
                    overflow = 0;
                }
            } else if (content.getContentWidth() - viewport.originX > scroller.width) {
                overflow = 1;
            } else {
                overflow = 0;
            }
            short offsetX = scroller.getStateAt(2);
            short offsetY = scroller.getStateAt(3);
            // Centre content that fits, otherwise follow the viewport
            if (getStateAt(5) != 0 && overflow == 0) {
                if (getStateAt(4) != 0) {
                    offsetY = (short) (-(scroller.height + viewport.mode - content.getContentHeight()) / 2);
                } else {
                    offsetX = (short) (-(scroller.width + viewport.originX - content.getContentWidth()) / 2);
                }
            } else if (getStateAt(4) != 0) {
                offsetY = viewport.mode;
            } else {
                offsetX = viewport.originX;
            }
            scroller.setStateAt(2, offsetX);
            scroller.setStateAt(3, offsetY);
            scroller.updateBounds2();
        }
        updateScrollbars();
        invalidateView();
    }

    private void layoutPanels() {
        GameState parent = (GameState) slots[1];
        short parentWidth = parent.width;
        int titleHeight = 0;
        if (this.height != 0) {
            titleHeight = 13;
            ((GameState[]) slots[2])[0].setBoundsRect((short) 5, (short) 5, (short) (parentWidth - 10), (short) 13);
        }
        short parentHeight = parent.height;
        int barWidth = 0;
        int barHeight = 0;
        short barX = 0;
        short barY = 0;
        if (dirty != 0) {
            barWidth = 33;
            barHeight = 14;
            barX = (short) ((parentWidth - 33) / 2);
            barY = (short) (parentHeight - 14);
        }
        // Title and bar heights are halved before the body is placed, so with a title and bar the
        // body starts at 6 and is parentHeight - 13 tall.
        short bodyY = (short) (titleHeight / 2);
        short bodyHeight = (short) (parentHeight - (titleHeight + barHeight) / 2);
        // The bar is placed with height 8, not the 14 used in the sizing above it.
        if (dirty != 0) {
            barHeight = 8;
        }
        ((GameState[]) slots[2])[1].setBoundsRect(barX, barY, (short) barWidth, (short) barHeight);
        ((GameState[]) slots[2])[2].setBoundsRect((short) 0, bodyY, parentWidth, bodyHeight);
    }

    private void refreshIfShown(boolean dirty) {
        if (isVisible()) {
            updateBounds2();
            setDirty(dirty);
        }
    }

    /**
     * Grows by at least count slots at once; with capacity 16, count 8 and required 18, the new
     * array holds 24. Only the first position values are copied, so entries past position are
     * lost.
     */
    private void ensureIntCapacity(int required) {
        int capacity = size();
        if (capacity >= required) {
            return;
        }
        if (required - capacity < count) {
            required = capacity + count;
        }
        int[] grown = new int[required];
        for (int index = 0; index < count2; index++) {
            grown[index] = ((int[]) slots[1])[index];
        }
        slots[1] = grown;
    }

    /**
     * Same growth rule as the int version, for the byte buffer.
     */
    private void ensureByteCapacity(int required) {
        int capacity = size();
        if (capacity >= required) {
            return;
        }
        if (required - capacity < count) {
            required = capacity + count;
        }
        byte[] grown = new byte[required];
        for (int index = 0; index < count2; index++) {
            grown[index] = ((byte[]) slots[1])[index];
        }
        slots[1] = grown;
    }

    private short[] getBounds() {
        return shortQuad(originX, mode, width, height);
    }

    private void bindModel() {
        ((GameState) slots[2]).setModel((GameState) ((GameState) ((GameState) slots[1]).slots[14]).slots[13]);
        count2 = 3;
    }

    private byte categoryForCode(int code) {
        byte category = 5;
        switch (code) {
            // 17408 and 30976 both resolve through 29952 and so give category 0. Codes not listed
            // here give 5.
            case 1792:
            case 9984:
                category = 2;
                break;
            case 10240:
                category = 2;
                break;
            case 17408:
                category = categoryForCode(29952);
                break;
            case 18176:
            case 26368:
                category = 3;
                break;
            case 29952:
                category = 0;
                break;
            case 30976:
                category = categoryForCode(29952);
                break;
            case 34304:
            case 42496:
                category = 1;
                break;
            default:
                break;
        }
        return category;
    }

    private short getRecordField(int index) {
        // Records are 8 shorts wide, and field 5 of each is read, so index 2 reads element 21.
        return ((short[]) slots[1])[(index << 3) + 5];
    }

    private void applyMenuLabels() {
        GameState screen = createNode(1310760);
        TextBuffer rightLabel = (TextBuffer) ((GameState) screen.slots[1]).getSlot(77);
        ((GameState) slots[7]).assignText(rightLabel);
        TextBuffer leftLabel = (TextBuffer) ((GameState) screen.slots[1]).getSlot(3);
        ((GameState) slots[6]).assignText(leftLabel);
        pushScreen(screen);
    }

    private void applyStyle(int style) {
        boolean active;
        if (style != 0) {
            active = true;
        } else {
            active = false;
        }
        setActive(active);
        ((GameState) slots[0]).setStyle((byte) style);
    }

    // Steps in the given direction, passing over cells held by the selected object
    private boolean moveCursor(byte direction) {
        int col = this.count;
        int row = this.count2;
        GameState target;
        int modeOne;
        do {
            switch (direction) {
                case 0:
                    row--;
                    break;
                case 1:
                    row++;
                    break;
                case 2:
                    col--;
                    break;
                case 3:
                    col++;
                    break;
                default:
                    break;
            }
            target = findAt(col, row);
            if (1 == (byte) height) {
                modeOne = 1;
            } else {
                modeOne = 0;
            }
        } while (modeOne == 0 && hasOpenChild() && target == (GameState) slots[1] && isInsideView(col, row));
        int kind;
        // A forced state always tests placement as kind 2, whatever getKind returns.
        if (isForced()) {
            kind = 2;
        } else {
            kind = getKind();
        }
        boolean moved;
        // The move is applied only when the cell it lands on is inside the map and placeable;
        // otherwise position is unchanged and false is returned.
        if (isInsideView(col, row) && ((GameState) slots[2]).canAccept((byte) kind, col, row)) {
            moved = true;
        } else {
            moved = false;
        }
        boolean result = moved;
        if (moved) {
            setPosition(col, row);
        }
        return result;
    }

    /**
     * Marks the size-by-size square whose bottom-right corner is (right, bottom); size 3 at (10,
     * 5) covers x 8..10 and y 3..5. The stride of 141 matches cellAt.
     */
    private void markArea(int right, int bottom, int size, boolean set) {
        int startX = right - size + 1;
        for (int y = bottom - size + 1; y <= bottom; y++) {
            for (int x = startX; x <= right; x++) {
                setBit(x + y * 141, set, (int[]) slots[4]);
            }
        }
        // Any change, setting or clearing, raises flag so later code knows the bitmap changed.
        dirty = 1;
    }

    private void createEntry(byte kind, int x, int y) {
        GameState parent = (GameState) slots[1];
        GameState owner = parent.getOwner();
        GameState entry = new GameState((GameState) owner.slots[0], kind, x, y);
        GameState list = (GameState) owner.slots[1];
        if (list.kind != 101) {
            list.append(entry);
        } else {
            list.prepend(entry);
        }
        owner.addChild(entry);
        ((GameState) parent.slots[1]).notifyAdded(entry);
        for (int stat = 0; stat < 5; stat++) {
            owner.setStat((byte) stat, ((GameState) parent.slots[0]).getTableValue(entry.getKind(), (byte) stat));
        }
    }

    private int getHighWord() {
        return count2 >> 16;
    }

    // Mode 0 reads an existing store and checks its checksum; modes 1 and 2 start an empty buffer
    private void openStore(TextBuffer name, byte mode, int size, boolean option) {
        slots[2] = new byte[4];
        this.height = mode;
        index2 = -1;
        TextBuffer nameCopy = new TextBuffer(name);
        slots[3] = nameCopy;
        switch ((byte) this.height) {
            case 0:
                if (index2 < 0) {
                    TextBuffer storeName = (TextBuffer) slots[3];
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore(toJavaString(storeName, 0, cStringLength(storeName.data)), true);
                        // The newest record is taken to be the one with ID getNextRecordID() - 1,
                        // which holds only while records are appended and never deleted.
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Throwable e) {}
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable e) {}
                    if (recordSize > 0) {
                        index2 = recordSize;
                    }
                }
                count = index2;
                if (count > 0) {
                    slots[1] = new byte[count];
                }
                if ((byte[]) slots[1] != null) {
                    byte[] data = accessRecordStore((TextBuffer) slots[3], null, 0, false);
                    slots[1] = data;
                    int loaded;
                    if ((byte[]) slots[1] == null) {
                        loaded = -1;
                    } else {
                        count = ((byte[]) slots[1]).length;
                        index2 = count;
                        loaded = count;
                        depth = loaded;
                        count2 = headerSize();
                    }
                    if (loaded != -1) {
                        int valid;
                        // Data no longer than the header leaves nothing to check, so it is marked
                        // invalid rather than passing on an empty checksum.
                        if (index2 > headerSize()) {
                            int computed = (int) crc32((byte[]) slots[1], headerSize(), depth - headerSize());
                            // Position is moved to 0 only to read the stored checksum from the
                            // header, then put back after the header so later reads start at the
                            // payload.
                            count2 = 0;
                            int stored = readInt();
                            count2 = headerSize();
                            if (computed == stored) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else {
                            valid = 0;
                        }
                        dirty = (short) valid;
                        return;
                    }
                }
                dirty = 0;
                return;
            case 1:
            case 2:
                {
                    int headerSize = headerSize();
                    // A new buffer holds the header plus the requested payload, and position, mark
                    // and total all start just past the header.
                    count = size + headerSize;
                    slots[1] = new byte[count];
                    index2 = headerSize;
                    count2 = headerSize;
                    depth = headerSize;
                    dirty = 1;
                    break;
                }
            default:
                break;
        }
    }

    private int halfLimit(byte kind) {
        return 100 * ((GameState) slots[2]).getLimit(kind) / 200;
    }

    private void setTriple(short[] values) {
        short[] current = (short[]) slots[2];
        int same;
        if (current[0] == values[0] && current[1] == values[1] && current[2] == values[2]) {
            same = 1;
        } else {
            same = 0;
        }
        // A refresh happens only when one of the three values actually changed.
        if (same == 0) {
            short[] target = (short[]) slots[2];
            target[0] = values[0];
            target[1] = values[1];
            target[2] = values[2];
            updateBounds2();
        }
    }

    private short getViewportExtent() {
        if (getStateAt(4) != 0) {
            return ((GameState) slots[9]).height;
        }
        return ((GameState) slots[9]).width;
    }

    private boolean handleStartup(int x, int y) {
        GameState loader = (GameState) ((GameState) getInstance().slots[11]).slots[7];
        GameState screen = (GameState) slots[2];
        // Runs as a state machine in position: 0 starts loading, 1 waits for isLoaded and then
        // steps through 2 to 3, and 4 waits for choice 0 or 1 before moving to 5. Every other
        // state passes the event on.
        if (count2 == 0) {
            startLoading();
            if (!isLoaded()) {
                loader.setVisibleRecursive(true);
                requestRepaint();
            }
        } else if (1 == count2 && isLoaded()) {
            if (1 == count2) {
                finishLoading();
                initGame();
                screen.setVisibleRecursive(true);
                loader.setVisibleRecursive(false);
                requestRepaint();
                count2 = 2;
            }
            if (2 == count2) {
                setRunning(true);
                count2 = 3;
            }
        } else if (4 == count2) {
            int choice = this.count;
            if (choice == 0 || choice == 1) {
                setRunning(false);
                count2 = 5;
                this.count = 3;
                if (choice == 0) {
                    return true;
                }
                if (choice == 1) {
                    return true;
                }
            }
        } else {
            handleEvent(x, y);
        }
        return true;
    }

    // Control characters become 0, non-breaking spaces become spaces, soft hyphens become '-' or 0
    private byte normalizeChar(byte value, boolean keepHyphen) {
        int code = value & 0xff;
        if (code != 10 && code != 13 && code != 31 && code != 29 && code != 255) {
            if (code != 160 && code != 30) {
                if (code == 173) {
                    if (keepHyphen) {
                        value = 45;
                    } else {
                        value = 0;
                    }
                }
            } else {
                value = 32;
            }
        } else {
            value = 0;
        }
        return value;
    }

    private short getScrollOffset() {
        // Added 1 then multiplied by 30 and divided by 10, so progress 0 gives width 3 and
        // progress 9 gives width 30; the inner bar stays 2 narrower than its frame.
        if (getStateAt(4) != 0) {
            return ((GameState) slots[9]).getStateAt(3);
        }
        return ((GameState) slots[9]).getStateAt(2);
    }

    private boolean hasOpenChild() {
        if ((GameState) slots[1] != null && !((GameState) slots[1]).isClosed()) {
            return true;
        }
        return false;
    }

    private void switchMode(byte mode) {
        ((GameState) getGame().slots[5]).selectMode(mode);
        ((GameState) slots[1]).setState((byte) 2);
    }

    private void showMessage(int index) {
        ((GameState) slots[10]).assignText(((TextBuffer[]) slots[8])[index]);
    }

    private int computeCost() {
        byte tileType = ((GameState) slots[5]).getCurrentTileType();
        int baseCost = ((GameState) slots[0]).getTableValue(tileType, 2);
        GameState economy = (GameState) getGame().getOwner().slots[2];
        // The base cost is scaled by a percent rate picked by level; a base of 200 at rate 150
        // gives 300, and the discount then takes 30 percent off, giving 210.
        GameState rates = ((GameState[]) economy.slots[1])[0];
        byte rateLevel = economy.getLevel((byte) 0);
        int cost = baseCost * ((int[]) rates.slots[1])[rateLevel] / 100;
        if (hasDiscount()) {
            cost -= 30 * cost / 100;
        }
        return cost;
    }

    private void setProgress(int progress) {
        ((GameState) slots[6]).setSize((short) ((progress + 1) * 30 / 10 - 2), ((GameState) slots[6]).height);
        ((GameState) slots[11]).setSize((short) ((progress + 1) * 30 / 10), (short) 3);
    }
}
