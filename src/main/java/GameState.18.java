public final class GameState {
    public short kind;
    public short width;
    public int count2;
    public short originX;
    public Object[] slots;
    public int index;
    public short height;
    public short mode;
    public int depth;
    public short dirty;
    public int count;
    public int index2;
    public int offset;
    public static int nextId = 1;
    public static short[] shortTable;
    public static GameState instance;
    public static int[] indexTable;
    public static int[] scratch = new int[8];
    public static boolean enabled;

    
    private static void colorRow(GameState[] rows, int rowIndex, int selected) {
        GameState node = rows[rowIndex];
        
        short childCount = 0;
        // Counts the children of node by walking the chain that starts at slots[4] and follows
        // each child's slots[0] to the next one, stopping at null. An empty chain gives zero and
        // the loop below paints nothing.
        for (GameState current = (GameState) node.slots[4]; current != null; current = (GameState) current.slots[0]) {
            childCount++;
        }
        // The total is kept in a short, so more than 32767 children would wrap to a negative value
        // and no row would be painted.
        short total = childCount;
        
        for (int position = 0; position < total; position++) {
            GameState child = rows[rowIndex].getChildAt(position);
            
            // Lấy màu mới
            short[] newColor;
            // Every position except the selected one turns grey. A selected value outside
            // 0..total-1 leaves the whole row grey.
            if (position != selected) {
                // màu xám
                newColor = shortTriple(50, 50, 50);
            } else {
                // The colour of the selected cell depends on its index: below 3 is red, exactly 3
                // is yellow, above 3 is green.
                if (selected < 3) {
                    // màu đỏ
                    newColor = shortTriple(240, 0, 0);
                } else if (selected == 3) {
                    // màu vàng
                    newColor = shortTriple(255, 212, 27);
                } else {
                    // màu xanh
                    newColor = shortTriple(5, 250, 6);
                }
            }
            
            // Cập nhật màu mới cho node
            short[] copy = new short[3];
            // A fresh three-element array is handed to updateColor instead of the array returned
            // by rgb, so the receiver never shares storage with it.
            copy[0] = newColor[0];
            copy[1] = newColor[1];
            copy[2] = newColor[2];
            child.setTriple(copy);
        }
    }
    
    
    private static GameState findLeader() {
        GameState instance = getRoot();
        GameState child = instance.getNextChild();
        return (GameState) child.slots[5];
    }
    
    
    private static GameState getRoot() {
        GameState instance2 = getInstance();
        GameState session = (GameState) instance2.slots[11];
        return (GameState) session.slots[6];
    }
    
    
    // Đi lên theo chuỗi getPrevSibling() từ hai phía cho tới khi gặp nhau
    private static void linkRange(GameState from, GameState to, int balance) {
        // The recursion stops when both walks reach the same node. If the two nodes share no
        // ancestor on the getPrevSibling chain, this never happens, and a null will eventually be
        // dereferenced.
        if (from == to) {
            return;
        }
        int nextBalance = balance;
        GameState pending = null;
        // When balance is zero or below, the from side climbs one level and is deactivated on the
        // way up. The balance rises by one to record that climb.
        if (balance <= 0) {
            from.setActive(false);
            from = from.getPrevSibling();
            nextBalance = balance + 1;
            // If from lands on to, the meeting node is switched back on, because the recursive
            // call will return at once without reaching it.
            if (from == to) {
                to.setActive(true);
            }
        }
        // When balance is zero or above, the to side climbs one level. With balance exactly zero
        // both sides climb in the same call and the net change is zero. For example, balance -2
        // moves only from, twice, before to starts moving.
        if (balance >= 0) {
            pending = to;
            to = to.getPrevSibling();
            nextBalance--;
        }
        linkRange(from, to, nextBalance);
        // Nodes on the to side are activated only after the recursion returns, so they switch on
        // in order from the meeting point downward.
        if (pending != null) {
            pending.setActive(true);
        }
    }
    
    
    public static GameState getInstance() {
        return (GameState) quarivik.root.slots[1];
    }
    
    
    public static GameState getPool() {
        GameState node = (GameState) quarivik.root.slots[4];
        // The pool is created on first use and stored in root.slots[4]. It is read back from the
        // slot, so both paths return the same object.
        if (node == null) {
            GameState owner = quarivik.root;
            GameState newNode = new GameState(14);
            owner.slots[4] = newNode;
        }
        return (GameState) quarivik.root.slots[4];
    }
    
    
    private static GameState parentOf(GameState node) {
        return (GameState) node.slots[2];
    }
    
    
    private static void unlinkUntil(int targetOffset, GameState node) {
        // At least one child is always unlinked, even when node already sits below a parent whose
        // offset is targetOffset.
        do {
            node.unlinkChild();
        } while (parentOf(node) != null && parentOf(node).currentValue() != targetOffset);
    }
    
    
    private static GameState getSelection() {
        return (GameState) ((GameState) ((GameState) getInstance().slots[11]).slots[6]).slots[1];
    }
    
    
    private static void setHeight(GameState node, int rows) {
        int n = node.size();
        // Each row takes three entries, and the size never shrinks below the current one. For
        // example, 5 rows with a current size of 12 gives max(15, 12) = 15.
        int a = rows * 3;
        if (n > a) a = n;
        int sizeNeeded = a;
        // Nodes of kind 93 are resized through readBounds, and every other kind through setState.
        if (node.kind != 93) {
            node.ensureByteCapacity(sizeNeeded);
        } else {
            node.ensureIntCapacity(sizeNeeded);
        }
        node.count2 = sizeNeeded;
    }
    
    
    private static int getValueAt(GameState node, int index) {
        // slots[1] stores triples per index. Entry 0 of a triple holds the value and entry 1 holds
        // the offset, so index 2 reads array[6].
        return ((int[]) node.slots[1])[index * 3 + 0];
    }
    
    
    private static void setValueAt(GameState node, int index, int value) {
        int[] array = (int[]) node.slots[1];
        array[index * 3 + 0] = value;
    }
    
    
    private static void setOffsetAt(GameState node, int index, int value) {
        int[] array = (int[]) node.slots[1];
        array[index * 3 + 1] = value;
    }
    
    
    private static void layoutRow(GameState node, TextBuffer source, boolean resizeList) {
        GameState list = node.getChildAt(0);
        GameState bar = node.getChildAt(1);
        GameState barTop = bar.getChildAt(0);
        GameState barBottom = bar.getChildAt(1);
        short width = node.width;
        short height = node.height;
        // 14 pixels are reserved below the list for the bar.
        int listHeight = height - 14;
        short barHeight = bar.height;
        node.slots[7] = barBottom;
        node.slots[8] = barTop;
        node.slots[9] = list;
        GameState first = ((GameState[]) node.slots[6])[0];
        // Row snapping applies only when the first content node is of kind 180. Otherwise the list
        // keeps the full height minus 14.
        if (first != null && reachable(first.kind, (short) 180)) {
            GameState content = ((GameState[]) node.slots[6])[0];
            content.setParent(list);
            content.setSize(width, height);
            content.assignText(source);
            short rowHeight = content.getLineHeight();
            int rows = listHeight / rowHeight;
            // If the item count at state 4 is more than fit, 8 more pixels are taken for the
            // scroll bar before rows are counted again. For example, height 114 and rowHeight 20
            // give 100/20 = 5 rows, or 92/20 = 4 rows when it overflows.
            if (content.getStateAt(4) > rows) {
                rows = (listHeight - 8) / rowHeight;
            }
            // The list height is cut to a whole number of rows, so no partial row shows.
            listHeight = rowHeight * rows;
        }
        // The bar is pinned to the bottom edge and keeps its x position.
        bar.moveTo(bar.originX, (short) (height - barHeight));
        if (resizeList) {
            list.setSize(width, (short) listHeight);
        }
        node.updateFlags();
    }
    
    
    private static boolean isOverflowing(GameState node) {
        if (node.computeWidth() > node.getActiveWidth()) return true;
        return false;
    }
    
    
    private static void layoutColumn(GameState node, int spacing, int scrollIndex) {
        GameState list = node.getChildAt(0);
        GameState bar = node.getChildAt(1);
        GameState barTop = bar.getChildAt(0);
        GameState barBottom = bar.getChildAt(1);
        short width = node.width;
        short height = node.height;
        int listHeight = height - 14;
        short barHeight = bar.height;
        node.slots[7] = barBottom;
        node.slots[8] = barTop;
        node.slots[9] = list;
        int rows = node.count2;
        // Every cell is assumed to be as tall as cell 0, and a node with no cells fails here.
        short rowHeight = node.getCell(0).height;
        // Spacing falls only between rows. For example, 4 rows of 20 with spacing 2 need 4*20 +
        // 3*2 = 86 pixels.
        if (rows * rowHeight + (rows - 1) * spacing > listHeight) {
            int step = rowHeight + spacing;
            // On overflow, 8 pixels are taken for the bar and the rest is rounded down to whole
            // steps. For example, (100 - 8) / 22 * 22 = 88.
            listHeight = (listHeight - 8) / step * step;
            bar.moveTo(bar.originX, (short) (height - barHeight));
        }
        list.setSize(width, (short) listHeight);
        int y = 0;
        for (int i = 0; i < rows; i++) {
            GameState cell = node.getCell(i);
            cell.moveTo((short) 0, (short) y);
            cell.setParent(list);
            // Cells are placed by hand at multiples of rowHeight + spacing from the top of the
            // list.
            y += rowHeight + spacing;
        }
        node.updateFlags();
        // scrollTo runs after relayout, so it sees the final list size.
        node.selectEntryPlain(scrollIndex, false);
    }
    
    
    private static boolean columnOverflows(GameState node, int spacing) {
        int available = node.height - 14;
        int rows = node.count2;
        // This uses the same test as layoutColumn, so both agree on when the scroll bar is shown.
        if ((rows - 1) * spacing + rows * node.getCell(0).height > available) return true;
        return false;
    }
    
    
    private static int writeTo(GameState node, int length, byte[] data, int position) {
        GameState target = (GameState) node.slots[2];
        target.writeBytes(data, position, length);
        // Returns the position just past the written bytes, so calls can be chained.
        return position + length;
    }
    
    
    private void setChild(GameState node) {
        this.slots[5] = node;
        setFrame(count);
    }
    
    
    private GameState getChild(int index) {
        GameState[] arr = (GameState[]) this.slots[1];
        GameState node = arr[index];
        node.seekTo(0);
        return node;
    }
    
    
    private boolean handleCommandFor(GameState node, int cmd, int param) {
        GameState child = (GameState) this.slots[5];
        if (child.tryMatch(node, cmd, param)) return true;
        return false;
    }
    
    
    private boolean processCommand(GameState node, int cmd, int param) {
        boolean handled = false;

        // Commands -128 to -125 and -122 first refresh highlight state. The switch below then
        // handles the command itself.
        if (cmd == -127 || cmd == -126 || cmd == -128 || cmd == -125 || cmd == -122) {
            for (int k = 0; k < this.count; k++) {
                GameState n2 = ((GameState[]) this.slots[3])[k];
                // Only listeners of kind 77 that own a list in slots[1] are told when node, of
                // kind 105, is one of their cells.
                if (n2.kind == 77 && (GameState) n2.slots[1] != null && node != null && reachable(node.kind, (short) 105)) {
                    for (int i = 0; i < ((GameState) n2.slots[1]).count2; i++) {
                        if (((GameState) n2.slots[1]).getCell(i) == node) {
                            // An overlapped list forwards the node. Otherwise the listener's
                            // slots[2] is detached. Either way the scan stops at the first match.
                            if (((GameState) n2.slots[1]).isOverlapped()) {
                                n2.updateSelection(node);
                                break;
                            }
                            ((GameState) n2.slots[2]).setParent((GameState) null);
                            break;
                        }
                    }
                }
            }

            boolean arrowUp = node != null && reachable(node.kind, (short) 105) && cmd == -127;
            boolean arrowDown = node != null && reachable(node.kind, (short) 58) && cmd == -128 && node.count2 > 0;
            GameState target = node;
            // For a kind-58 container on -128, the cell at its current depth is restyled, not the
            // container itself.
            if (arrowDown) target = node.getCell(node.depth);
            if (target != null && reachable(target.kind, (short) 105)) {
                GameState n105 = target;
                byte badState = (byte) target.getStateAt(1);
                // States -1 and -2 restyle the label text. State -2 also restyles the first child
                // of every cell in the pair list.
                if ((badState == -1 || badState == -2) && (arrowUp || arrowDown)) {
                    GameState sub = createNode(1343529);
                    GameState rc = (GameState) sub.slots[1];
                    boolean hasPairs = ((byte) n105.getStateAt(1)) == -2;
                    GameState pairList = null;
                    int pairCount = -1;
                    GameState normalStyle = (GameState) rc.getSlot(6);
                    GameState activeStyle = (GameState) rc.getSlot(7);
                    GameState label = n105.getChildAt(0);
                    if (hasPairs) {
                        pairList = n105.getChildAt(1);
                        pairCount = pairList.count2;
                    }
                    GameState prev = n105.getPrevSibling();
                    // Walks up to the nearest kind-58 ancestor. A null prev is dereferenced here,
                    // so such an ancestor must exist.
                    while (prev == null || !reachable(prev.kind, (short) 58)) {
                        prev = prev.getPrevSibling();
                    }
                    if (n105.getStateAt(4) != 0) {
                        // The active style is used only when state 6 is set and that ancestor is
                        // overlapped.
                        if (n105.getStateAt(6) == 0 || !prev.isOverlapped()) {
                            label.setTarget(normalStyle);
                            if (hasPairs) {
                                for (int i = 0; i < pairCount; i++) {
                                    pairList.getCell(i).getChildAt(0).setTarget(normalStyle);
                                }
                            }
                        } else {
                            label.setTarget(activeStyle);
                            if (hasPairs) {
                                for (int i = 0; i < pairCount; i++) {
                                    pairList.getCell(i).getChildAt(0).setTarget(activeStyle);
                                }
                            }
                        }
                    }
                    // The temporary node made for the style lookup is released once the styles are
                    // applied.
                    release(sub);
                } else if (badState == -6 || badState == -5 || badState == -7 || badState == -8) {
                    GameState initChild = n105.getChildAt(0);
                    int child0Kind = (byte) n105.getStateAt(1);
                    if (n105.getStateAt(4) != 0) {
                        if (n105.getStateAt(5) != 0) {
                            initChild.setFrame(1);
                        } else {
                            boolean child0IsGood = child0Kind == -6 || child0Kind == -5;
                            if (!child0IsGood && n105.getStateAt(6) != 0) {
                                initChild.setFrame(0);
                            } else {
                                initChild.setFrame(
                                    (child0Kind == -6 || child0Kind == -5) ? 0 : 2);
                            }
                        }
                    } else {
                        initChild.setFrame(2);
                    }
                }
            }
        }

        switch (cmd) {
            case -127:
                // Command -127 reflows only nodes of kind 144, and only when param is 1.
                if (this.kind != 144) break;
                if (param != 1) {
                    handled = false;
                    break;
                }
                this.reflow();
                handled = true;
                break;
            case -125:
                if (param != 0) {
                    handled = false;
                    break;
                }
                handled = this.checkValue((byte) node.getStateAt(7));
                break;
            case -120:
            case -119:
            case -121: {
                boolean result;
                // Key commands are ignored while index2 is non-zero.
                if (this.index2 != 0) {
                    result = false;
                } else {
                    boolean swapOp = cmd == -121;
                    result = false;
                    if (cmd != -119) {
                        GameState session = (GameState) ((GameState) getInstance().slots[11]).slots[1];
                        boolean consumedKey = false;
                        if (!swapOp) {
                            // While session.dirty is set, keys 7 to 16 are collected into a code
                            // buffer in session.slots[3]. The count2 write has no bound check.
                            if (session.dirty != 0) {
                                session.count = 0;
                                boolean consumed = true;
                                block51: {
                                    if (param >= 7 && param <= 16) {
                                        ((int[]) session.slots[3])[session.count2++] = param;
                                        GameState[] children = (GameState[]) ((GameState) getInstance().slots[11]).slots[2];
                                        // Each of the 14 code entries is compared with the buffer.
                                        // A full match applies the entry and stops. A partial
                                        // match keeps the buffer for the next key.
                                        for (int ci = 0; ci < 14; ci++) {
                                            GameState entry = children[ci];
                                            if (entry == null) continue;
                                            int[] commitBuffer = (int[]) session.slots[3];
                                            int targetLen = session.count2;
                                            int[] pendingBuffer = (int[]) entry.slots[1];
                                            int pendingLen = entry.count;
                                            int extraLen = entry.depth;
                                            int minLen = targetLen < pendingLen ? targetLen : pendingLen;
                                            // 0: khác tiền tố, 1: đang khớp dần, 2: khớp đủ
                                            int relation;
                                            int idx = 0;
                                            while (true) {
                                                if (idx >= minLen) {
                                                    // The result is 2 only when the buffer length equals
                                                    // the prefix plus the extra digit count. Otherwise
                                                    // the shared part matched and the entry counts as
                                                    // still being typed.
                                                    relation = targetLen == pendingLen + extraLen ? 2 : 1;
                                                    break;
                                                }
                                                if (commitBuffer[idx] != pendingBuffer[idx]) {
                                                    relation = 0;
                                                    break;
                                                }
                                                idx++;
                                            }
                                            if (relation == 2) {
                                                // If the entry is already on, a repeat turns kinds
                                                // 191 and 178 back off and no value is parsed.
                                                if (entry.dirty != 0) {
                                                    switch (entry.kind) {
                                                        case 191: {
                                                            entry.dirty = 0;
                                                            entry.setFlag2(false);
                                                            break;
                                                        }
                                                        case 178: {
                                                            entry.dirty = 0;
                                                            break;
                                                        }
                                                        default:
                                                            break;
                                                    }
                                                } else {
                                                    int[] buffer = (int[]) session.slots[3];
                                                    int bufferLen = session.count2;
                                                    int digits = entry.depth;
                                                    int value = 0;
                                                    // The last depth keys are read as decimal digits,
                                                    // where key 7 stands for 0. For example, keys 8 and
                                                    // 10 give 1*10 + 3 = 13.
                                                    for (int k = digits - 1; k >= 0; --k) {
                                                        int raw = buffer[bufferLen - 1 - k];
                                                        int code = raw >= 7 && raw <= 16 ? raw - 7 : -1;
                                                        value = value * 10 + code;
                                                    }
                                                    switch (entry.kind) {
                                                        case 178: {
                                                            entry.dirty = 1;
                                                            break;
                                                        }
                                                        case 191: {
                                                            entry.dirty = 1;
                                                            entry.setFlag2(true);
                                                            break;
                                                        }
                                                        case 65: {
                                                            int field = entry.currentValue();
                                                            GameState session2 = getInstance();
                                                            GameState instance = (GameState) session2.slots[11];
                                                            GameState homeForm = (GameState) instance.slots[11];
                                                            if (field == 6) {
                                                                // Only modes 0 to 3 are accepted, and switchMode
                                                                // runs only when the mode actually changes.
                                                                if ((value == 0 || value == 1 || value == 2 || value == 3) && homeForm.index != value) {
                                                                    homeForm.switchMode(value);
                                                                }
                                                            } else if (field == 7) {
                                                                if (value == 0 || value == 1 || value == 2) {
                                                                    homeForm.count = value;
                                                                }
                                                            } else if (field == 8) {
                                                                if (value == 0 || value == 1 || value == 2) {
                                                                    homeForm.count2 = value;
                                                                }
                                                            } else if (field == 9) {
                                                                // The value is clamped to the range 0 to offset
                                                                // before step runs.
                                                                if (value < 0) {
                                                                    homeForm.depth = 0;
                                                                } else if (value > homeForm.offset) {
                                                                    homeForm.depth = homeForm.offset;
                                                                } else {
                                                                    homeForm.depth = value;
                                                                }
                                                                homeForm.step();
                                                            } else if (field == 10) {
                                                                int last = homeForm.depth - 1;
                                                                // Adjacent swaps carry element 0 to index depth-2.
                                                                // The last element is left where it is.
                                                                for (int j = 0; j < last; ++j) {
                                                                    TextBuffer swap = ((TextBuffer[]) homeForm.slots[3])[j];
                                                                    ((TextBuffer[]) homeForm.slots[3])[j] = ((TextBuffer[]) homeForm.slots[3])[j + 1];
                                                                    ((TextBuffer[]) homeForm.slots[3])[j + 1] = swap;
                                                                }
                                                            }
                                                            ((GameState) ((GameState) session2.slots[11]).slots[4]).handleGameCommand(-53);
                                                            break;
                                                        }
                                                        case 27: {
                                                            ((GameState) getInstance().slots[8]).count2 = value << 16 >> 0;
                                                            break;
                                                        }
                                                        case 136: {
                                                            if (!getRoot().isComplete2()) break;
                                                            GameState rt = getRoot();
                                                            int nextOffset = entry.currentValue();
                                                            GameState potentialMatch = (GameState) rt.slots[3];
                                                            switch (nextOffset) {
                                                                case 0: {
                                                                    potentialMatch.adjustPosition(20000);
                                                                    break;
                                                                }
                                                                case 1:
                                                                case 2: {
                                                                    // The tens digit picks the slot and the units digit
                                                                    // times 5 is the delta, negated when the offset is
                                                                    // 1. For example, 37 adds 35 to slot 3.
                                                                    int positionIndex = value / 10;
                                                                    int newValue = value % 10 * 5;
                                                                    if (nextOffset == 1) {
                                                                        newValue = -newValue;
                                                                    }
                                                                    // Slots 10 and above are ignored.
                                                                    if (positionIndex >= 10) break;
                                                                    int currentVal = getRoot().getNextChild().getChildLimit((byte) positionIndex);
                                                                    newValue += currentVal;
                                                                    getSelection().setScaled((byte) positionIndex, newValue);
                                                                    break;
                                                                }
                                                                default:
                                                                    break;
                                                            }
                                                            break;
                                                        }
                                                        default: {
                                                            entry.dirty = 1;
                                                            entry.index2 = value;
                                                        }
                                                    }
                                                }
                                                // After a full match the buffer is cleared and no
                                                // other entries are checked.
                                                session.reset4();
                                                break block51;
                                            }
                                            if (relation != 1) continue;
                                            consumed = false;
                                        }
                                    }
                                    // A buffer that no entry still matches is dropped, so the next
                                    // key starts a new code.
                                    if (consumed) {
                                        session.reset4();
                                    }
                                }
                                consumedKey = true;
                            } else if ((int[]) session.slots[2] != null && param == ((int[]) session.slots[2])[session.count2++]) {
                                session.count = 0;
                                ((GameState) session.slots[1]).advance();
                                // Finishing the sequence records stat 0, turns code mode on and
                                // clears the counters.
                                if (session.count2 == session.depth) {
                                    session.index2 = ((GameState) ((GameState) getInstance().slots[11]).slots[8]).getStat(0);
                                    session.dirty = 1;
                                    session.count2 = 0;
                                    session.count = 0;
                                    session.count2 = 0;
                                }
                            } else {
                                session.count2 = 0;
                                ((GameState) session.slots[1]).rewind();
                            }
                        }
                        result = consumedKey;
                    }
                    // Only a key that no code handler consumed goes on to the alt or normal key
                    // handler. Command -119 never does.
                    if (!result) {
                        if (swapOp) {
                            result = canDrop(param);
                        } else if (cmd == -119) {
                            result = false;
                        } else {
                            result = handleKey(param);
                        }
                    }
                    if (!result) {
                        for (int k = 0; k < this.count && !result; k++) {
                            result = false;
                        }
                        // Keys 6 and 5 show slots[6] or slots[7]. The alt command hides them.
                        if (param == 6) {
                            GameState homeForm = (GameState) this.slots[6];
                            homeForm.setVisible2(!swapOp);
                            result = true;
                        } else if (param == 5) {
                            GameState homeForm = (GameState) this.slots[7];
                            homeForm.setVisible2(!swapOp);
                            result = true;
                        }
                    }
                }
                handled = result;
                break;
            }
            default:
                break;
        }
        return handled;
    }
    
    
    private boolean handleEvent2(GameState node, int cmd, int param) {
        boolean handled = false;
        if (cmd == 2) {
            this.updateCollision();
            handled = true;
        }
        // Command 2 runs collision and skips processCommand. Every other command goes to
        // processCommand.
        if (!handled && !this.processCommand(node, cmd, param)) {
            // processCommand returned false
        } else {
            return true;
        }
        return false;
    }
    
    
    private void drawChild(GameState node) {
        // The node is shifted into this node's scrolled space for drawing and shifted back at the
        // end.
        short offsetX = (short) (originX - getStateAt(2));
        short offsetY = (short) (mode - getStateAt(3));
        
        node.move(offsetX, offsetY);
        if (getStateAt(0) != 0) {
            short nodeX = (short) (node.mode - node.getX());
            short nodeY = (short) (node.width - node.getY());
            short nodeW = node.getShortAt(0);
            short nodeH = node.originX;
            short areaX = getStateAt(2);
            short areaY = getStateAt(3);
            short areaW = width;
            int areaRight = areaX + areaW;
            int areaBottom = areaY + height;
            int nodeRight = nodeX + nodeW;
            int nodeBottom = nodeY + nodeH;
            // When state 0 is set, the visible area is the intersection of this node's view and
            // the node. Children are drawn only if that area is non-empty.
            if (nodeX > areaX) {
                areaX = nodeX;
            }
            if (nodeY > areaY) {
                areaY = nodeY;
            }
            if (nodeRight < areaRight) {
                areaRight = nodeRight;
            }
            if (nodeBottom < areaBottom) {
                areaBottom = nodeBottom;
            }
            short clippedWidth = (short) (areaRight - areaX);
            short clippedHeight = (short) (areaBottom - areaY);
            if (clippedWidth > 0 && clippedHeight > 0) {
                node.offsetRect(areaX, areaY, clippedWidth, clippedHeight);
                notifyChildren(node);
                // The node's own bounds are put back after the clipped draw.
                node.offsetRect(nodeX, nodeY, nodeW, nodeH);
            }
        } else {
            notifyChildren(node);
        }
        node.move((short) -offsetX, (short) -offsetY);
    }
    
    
    private void addItem(GameState node) {
        GameState rootNode = getRoot();
        GameState targetFolder = (GameState) rootNode.slots[1];
        targetFolder.insertSorted(node);
        GameState[] slotArray = (GameState[]) this.slots[0];
        // Items are counted in dirty, and the slots[0] array has no bound check.
        slotArray[this.dirty++] = node;
    }
    
    
    private void addToRoot(GameState node) {
        GameState rootNode = getNextChild();
        rootNode.insertNode(node);
        GameState targetFolder = (GameState) this.slots[1];
        targetFolder.initChildren(node);
    }
    
    
    private void layoutChild(GameState node) {
        detachSlot();
        GameState root = new GameState(true);
        this.slots[6] = root;
        GameState parent = node.getPrevSibling();
        addChild(node);
        short nodeWidth = node.width;
        // Width is rounded up to an even number. For example, 37 becomes 38.
        node.setSize((short) (nodeWidth + (nodeWidth & 1)), node.height);
        // A node no wider than its parent is centred without an anchor. A wider node is placed at
        // 0 and anchored to the parent for scrolling.
        if (nodeWidth <= parent.width) {
            node.moveTo((short) ((parent.width - nodeWidth) / 2), (short) 0);
            ((GameState) this.slots[6]).setScrollingLabel(null);
            return;
        }
        node.moveTo((short) 0, (short) 0);
        ((GameState) this.slots[6]).setScrollingLabel(parent);
    }
    
    
    private GameState pickAlternate() {
        GameState[] children = (GameState[]) this.slots[6];
        // Searches from the newest child backward. If none qualifies, the last child is returned.
        for (int i = this.count2 - 1; i >= 0; i--) {
            if (children[i].hasFlag() && ((GameState) this.slots[9]).isInChainOf(children[i].getPrevSibling())) {
                return children[i];
            }
        }
        return ((GameState[]) this.slots[6])[this.count2 - 1];
    }
    
    
    private GameState createSpecial(int code) {
        GameState node = null;
        GameState session = (GameState) ((GameState) getInstance().slots[11]).slots[11];
        if (code == -21) {
            node = new GameState(14, 786456, 20, 21, 0, 9, -45, 14);
            return node;
        }
        if (code == -25 || code == -26) {
            int imageId = -27;
            if (code == -26) {
                imageId = -28;
            }
            node = new GameState(16, 819225, imageId, -45, 18, 42);
            return node;
        }
        // Code -20 builds the same node as -22.
        if (code != -22) {
            if (code == -20) {
                node = createSpecial(-22);
                return node;
            }
            if (code == -27) {
                getSharedNode();
                TextBuffer source = (TextBuffer) session.slots[2];
                TextBuffer link = new TextBuffer(toText("MG_BUYURI_").append(source.data));
                // Codes -27 and -28 open a link built from the session source name. They return
                // null when the launcher accepts it and a -53 screen when it does not.
                if (getSharedNode().openLink(link, true)) return node;
                node = createScreen(-53);
                return node;
            }
            if (code != -28) return node;
            getSharedNode();
            TextBuffer source = (TextBuffer) session.slots[2];
            TextBuffer link = new TextBuffer(toText("MG_CATURI_").append(source.data));
            if (getSharedNode().openLink(link, true)) return node;
            node = createScreen(-53);
            return node;
        }
        node = new GameState(15, 1212453, 100);
        return node;
    }
    
    
    private GameState createByCode(int code) {
        GameState node = null;
        switch (code) {
            case -30: {
                node = new GameState(21, 819225, -51, -45, 14, 42);
                break;
            }
            case -19: {
                node = new GameState(20, 819225, -50, -48, 13, 42);
                break;
            }
            case -18: {
                node = new GameState(19, 819225, -49, -45, 12, 42);
                break;
            }
            case -17: {
                node = new GameState(18, 819225, -44, -45, 11, 42);
                break;
            }
            case -16: {
                node = new GameState(9, 688149, 94);
                break;
            }
            case -15: {
                node = new GameState(10, 655380, 144);
                break;
            }
            case -14: {
                node = new GameState(11, 720918, 161);
                break;
            }
            case -13: {
                node = new GameState(13, 753687, 19);
                break;
            }
            case -11: {
                node = new GameState(22, 851994, 183);
                break;
            }
            case -10: {
                node = new GameState(8, 622611, 53);
                break;
            }
            case -9: {
                node = new GameState(3, 557073, 3000, 125);
                break;
            }
            case -8: {
                node = new GameState(5, 819225, -35, -36, 19, 95);
                break;
            }
            case -2: {
                node = new GameState(2, 589842, 3000, 150);
                break;
            }
            default: {
                break;
            }
        }
        // Codes without a case here fall through to createSpecial, which may still return null.
        if (node == null) {
            node = createSpecial(code);
        }
        return node;
    }
}
