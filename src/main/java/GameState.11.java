import javax.microedition.media.Player;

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

    private void assignLevel() {
        final GameState lvl = (GameState) this.slots[5];
        final int sc = this.getLimit((byte) 5);
        // Thresholds run highest first, so the first match sets the level; the scores are the same
        // as those returned by capacity, e.g. 12000 to 15999 gives level 5.
        if (sc >= 30000) lvl.count = 8;
        else if (sc >= 22000) lvl.count = 7;
        else if (sc >= 16000) lvl.count = 6;
        else if (sc >= 12000) lvl.count = 5;
        else if (sc >= 8000) lvl.count = 4;
        else if (sc >= 4000) lvl.count = 3;
        else if (sc >= 2000) lvl.count = 2;
        else if (sc >= 1000) lvl.count = 1;
        else lvl.count = 0;
    }

    private boolean handleGameCommand(int command) {
        boolean handled = true;
        GameState clickedNode = (GameState) this.slots[0];

        // Command -47 is handled fully here and returns before either switch runs.
        if (command == -47) {
            GameState nextChild = parentOf(clickedNode);
            if (nextChild != null) {
                nextChild.activateItem();
            }

            boolean isLastChild = false;
            GameState firstNode = (GameState) this.slots[0];
            nextChild = parentOf(firstNode);
            // Only a linked node of kind 22 gets the -13 item added, and only then is the detail
            // view refreshed.
            if (nextChild != null && nextChild.getKind() == 22) {
                firstNode.addChild(this.createByCode(-13));
                isLastChild = true;
            }

            if (isLastChild) {
                nextChild = parentOf(clickedNode);
                ((GameState) this.slots[1]).showDetails(nextChild);
            }
        } else {
            handled = false;
        }

        if (handled) {
            return handled;
        }

        handled = true;
        switch (command) {
            case -56:
                this.closeMenu();
                break;
            case -55:
                int[] defs = {-10, -9, -2, -8, 0};
                // The 0 at the end of defs ends the loop, so it must stay last.
                for (int i = 0; defs[i] != 0; i++) {
                    GameState sub = this.createByCode(defs[i]);
                    if (sub != null) ((GameState) this.slots[0]).addChild(sub);
                }
                clickedNode = parentOf((GameState) this.slots[0]);
                ((GameState) this.slots[1]).showDetails(clickedNode);
                break;
            case -54:
                this.selectTab(0, clickedNode);
                this.openItem(this.createByCode(-11));
                break;
            case -53:
                this.selectTab(0, clickedNode);
                this.openItem(this.createByCode(-10));
                break;
            case -52:
                clickedNode = parentOf((GameState) this.slots[0]);
                if (clickedNode != null) ((GameState) this.slots[1]).showDetails(clickedNode);
                break;
            case -45:
                this.closeMenu();
                break;
            case -34:
                this.selectTab(0, clickedNode);
                break;
            // Unknown commands are tried as item ids; if none matches, the second switch gets a
            // chance.
            default:
                GameState sub = this.createByCode(command);
                if (sub != null) {
                    this.openItem(sub);
                } else handled = false;
                break;
        }

        if (handled) {
            return true;
        }

        // The second switch runs only for commands that no earlier branch handled.
        GameState root = getInstance();
        GameState helper = (GameState) ((GameState) root.slots[11]).slots[6];
        GameState[] viewPair = (GameState[]) ((GameState) root.slots[11]).slots[3];
        GameState spinner = (GameState) ((GameState) root.slots[11]).slots[14];
        handled = true;

        switch (command) {
            case -62:
                // A nonzero height on tab 2 sends this back as -50, otherwise as -48; both reach
                // the shared case below.
                if (this.viewAt(2, viewPair).height != 0) this.handleGameCommand(-50);
                else this.handleGameCommand(-48);
                break;
            case -51:
                root.refreshAll();
                this.handleGameCommand(-45);
                break;
            case -50:
            case -48:
                // -50 sets the helper state to 1 and -48 sets it to 0; the height reset comes
                // before rebuild so it takes effect.
                helper.dirty = (short) ((command == -50) ? 1 : 0);
                helper.height = 0;
                helper.rebuild();
                break;
            case -49:
                this.closeTab(2, viewPair);
                this.handleGameCommand(-53);
                break;
            case -46:
                viewPair = (GameState[]) ((GameState) getInstance().slots[11]).slots[3];
                for (int i = 1; i < 3; i++) this.closeTab(i, viewPair);
                GameState child0 = (GameState) ((GameState) this.slots[1]).slots[0];
                if (child0 != null) child0.setMode(1);
                break;
            case -44:
                this.closeTab(2, viewPair);
                root.restart();
                break;
            case -36:
                spinner.setVisible7(false);
                break;
            case -35:
                spinner.setVisible7(true);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void findEnabledChild() {
        boolean skip;
        // Moves current forward at least once and keeps going while the filter rejects the child;
        // when hasNext is false the loop stops with skip false.
        do {
            this.count += 1;
            skip = false;

            if (this.hasMore()) {
                GameState filter = (GameState) this.slots[2];
                GameState child = ((GameState[]) ((GameState) this.slots[1]).slots[0])[this.count];
                switch (filter.kind) {
                    case 109:
                        byte value = (byte) child.mode;
                        // Type 109 keeps children whose y, read as a byte, lies in the range
                        // height..state inclusive.
                        skip = (value < (byte) filter.height || value > (byte) filter.dirty);
                        break;
                    // Type 66 rejects every child and only stops once hasNext turns false.
                    case 66: skip = true; break;
                    case 89: skip = false; break;
                    case 71: skip = isLocked(child); break;
                    case 127: skip = !child.isVisible(); break;
                    case 137:
                        skip = isLocked(child) || !((GameState) child.slots[1]).checkMode((byte) child.width, (byte) filter.dirty);
                        break;
                    default:
                        // By default children whose y, read as a byte, equals 2 are skipped.
                        skip = ((byte) child.mode == 2);
                }
            }
        } while (skip);
    }

    private void flow() {
        GameState list = (GameState) this.slots[1];
        // Only a node that is not already at the head is moved; it is removed, then linked in
        // front of the old slot 4 entry.
        if ((GameState) list.slots[3] != (GameState) list.slots[4]) {
            list.unlinkSibling(this);
            this.slots[0] = (GameState) list.slots[4];
            list.slots[4] = this;
        }
        this.updateBounds2();
    }

    private boolean hitsPoint(int x, int y) {
        int size = this.getIndex();
        // The hit area is a square of side hitSize whose bottom-right corner sits at (state,
        // height); the left and top edges are excluded.
        return (x > this.dirty - size && x <= this.dirty && y > this.height - size && y <= this.height);
    }

    private int capacity(boolean exists) {
        // Passing true returns the threshold for the next level, e.g. current 4 gives 12000, which
        // assignLevel maps to level 5. Levels past 9 give 0.
        int level = exists ? this.count + 1 : this.count;
        switch (level) {
            case 0: return 0;
            case 1: return 1000;
            case 2: return 2000;
            case 3: return 4000;
            case 4: return 8000;
            case 5: return 12000;
            case 6: return 16000;
            case 7: return 22000;
            case 8: return 30000;
            case 9: return 38000;
            default: return 0;
        }
    }

    private void clear(boolean exists) {
        this.resetWidget();
        TextBuffer tbg = new TextBuffer();
        this.slots[8] = tbg;
        GameState animation = new GameState(154);
        this.attach(animation);
        this.setStateAt(4, (short) (exists ? 1 : 0));
    }

    private boolean mimicsEnemy(int x, int y) {
        // Only bit 0x4000 of the returned value is tested.
        if ((cellAt(x, y) & 0x4000) != 0) return true;
        else return false;
    }

    private void setVisible7(boolean exists) {
        GameState bar7 = (GameState) ((GameState) getInstance().slots[11]).slots[9];
        bar7.dirty = (short) (exists ? 1 : 0);
        // Hiding bar 7 also stops its first child scrolling; showing it does not restart anything.
        if (!exists) ((GameState) bar7.slots[0]).stopScrolling();
    }

    private void updateValue(int index, int value) {
        this.ensureBuffer();
        ((short[]) this.slots[9])[index] = (short) value;
    }

    private boolean instantReward(TextBuffer buffer) {
        boolean reward = hasText(readAppProperty(toText("MG_BUYURI_").append(buffer.data)));

        // When index is 2 there is never a reward, whatever the text lookup gives.
        if (this.index == 2) reward = false;
        return reward;
    }

    public final void dup(short n, short m, short k, short h) {
        this.mode = n; this.width = m; this.setStateAt(0, k); this.originX = h;
    }

    private void loadAndInitialize(byte level) {
        GameState child = panel();
        boolean spawningBool = true;
        GameState blueFarm = (GameState) getRoot().slots[0];
        GameState gameState = getRoot();
        ((GameState) child.slots[22]).updateBounds2();
        child.selectLevel(level);

        int spawnCost = gameState.computeCost();
        // A cost of 0 hides the cost field and skips the funds check.
        if (spawnCost == 0) spawningBool = false;

        if (spawningBool) {
            ((GameState[]) child.slots[29])[0].assignText(new TextBuffer(spawnCost));
            ((GameState) child.slots[33]).setVisible(true);
        } else ((GameState) child.slots[33]).setVisible(false);

        // A locked level shows the slot 26 message before any funds check; the slot 25 message
        // appears only for an unlocked level whose cost cannot be met.
        if (!progress().isUnlocked(level)) child.showError(new TextBuffer((TextBuffer) child.slots[26]));
        else {
            if (spawningBool && !gameState.hasEnough()) child.showError(new TextBuffer((TextBuffer) child.slots[25]));
            else child.setText(new TextBuffer(blueFarm.findRecord((GameState) child.slots[20], level)));
        }

        int score = blueFarm.priceOf(level);
        GameState[] viewPair = (GameState[]) child.slots[29];

        viewPair[3].assignText(new TextBuffer(score));
        viewPair[3].setVisible(true);
        viewPair[2].setVisible(false);
        viewPair[4].setVisible(false);
        ((GameState) child.slots[23]).setVisible(false);

        // The icon is 10 for owned, 12 for available, and 11 otherwise.
        final int index;
        if (blueFarm.isOwned(level)) index = 10;
        else if (blueFarm.isActive(level)) index = 12;
        else index = 11;

        ((GameState) child.slots[16]).setFrame(index);

        boolean flagB;
        if (!progress().isUnlocked(level)) flagB = true;
        else flagB = false;
        child.setLocked(level, flagB);
        this.originX = level;
    }

    private int playerState() {
        // The state of the Player is read while the lock is held, and 0 is returned when there is
        // no Player.
        acquireLock();
        int result = 0;
        if ((Player) this.slots[2] != null) {
            result = ((Player) this.slots[2]).getState();
        }
        releaseLock();
        return result;
    }

    private void loadAnimation() {
        ((GameState) ((GameState) this.slots[4]).slots[1]).dirty = 5;
    }

    private boolean isPlaying() {
        GameState media = (GameState) this.slots[0];
        // The null checks come before locking, so a missing Player returns false without taking
        // the lock.
        if (media != null && (Player) media.slots[2] != null) {
            acquireLock();
            // 400 is Player.STARTED
            boolean playing = media != null && media.playerState() == 400;
            releaseLock();
            return playing;
        }
        return false;
    }

    private boolean isPhaseThreeActive() {
        if (this.dirty != 0 && 3 == this.count2) return true;
        return false;
    }

    private void dispatch(int statement) {
        GameState actionsNode = getRoot();

        switch (statement) {
            case 0: this.openScreen((byte) 0); break;
            case 1: this.openScreen((byte) 2); break;
            case 2: this.openScreen((byte) 1); break;
            case 6:
                actionsNode.close();
                ((GameState) this.slots[1]).showScreen((byte) 11);
                break;
            case 5:
                actionsNode.close();
                ((GameState) this.slots[1]).showScreen((byte) 10);
                break;
            case 3:
                actionsNode.close();
                ((GameState) this.slots[1]).showScreen((byte) 9);
                break;
            case 4:
                actionsNode.close();
                ((GameState) this.slots[1]).showScreen((byte) 5);
                break;
        }
    }

    private static boolean isOptionSet(int option) {
        return ((GameState) ((GameState) getInstance().slots[11]).slots[4]).handleGameCommand(option);
    }

    // Fills out with the ids required by the given id and returns how many were written.
    private static int collectPrerequisites(int id, int[] out, short level) {
        int count = 0;
        switch (id) {
            case 65538:
                count = 1;
                out[0] = 98307;
                break;
            case 196614:
            case 229383:
                count = 1;
                out[0] = 163845;
                break;
            case 262152:
                count = 1;
                out[0] = 229383;
                break;
            case 393228:
                count = 1;
                out[0] = 327690;
                break;
            case 557073:
            case 622611:
                out[0] = 1343529;
                out[1] = 1245222;
                out[2] = 1310760;
                out[3] = 65538;
                count = 5;
                out[4] = 1081377;
                break;
            case 589842:
            case 688149:
            case 720918:
            case 753687:
            case 786456:
            case 819225:
            case 1212453:
                out[0] = 1343529;
                out[1] = 1245222;
                out[2] = 1310760;
                count = 4;
                out[3] = 65538;
                break;
            case 655380:
                out[0] = 1343529;
                out[1] = 1245222;
                out[2] = 1310760;
                count = 4;
                out[3] = 65538;
                break;
            case 851994:
            case 884763:
            case 1048608:
                out[0] = 1343529;
                out[1] = 1245222;
                out[2] = 1277991;
                count = 4;
                out[3] = 1015839;
                break;
            case 950301:
            case 983070:
                out[0] = 1343529;
                out[1] = 1277991;
                count = 3;
                out[2] = 1015839;
                break;
            case 1015839:
                count = 1;
                out[0] = 98307;
                break;
            case 1114146:
            case 1146915:
            case 1179684:
                count = 1;
                out[0] = 1343529;
                break;
            case 1277991:
            case 1310760:
                count = 1;
                out[0] = 1245222;
                break;
            case 1343529:
                count = 1;
                out[0] = 294921;
                break;
            default:
                break;
        }
        return count;
    }

    private void updateTabs() {
        for (int i = 0; i < 3; i++) {
            GameState tab = ((GameState[]) this.slots[17])[i];
            tab.setVisible(i == this.count);
        }
    }

    private void setPointerId(boolean focus) {
        // Runs only when the collapsed state equals focus, so repeating the same focus does
        // nothing.
        if (!((GameState) this.slots[14]).isCollapsed() == !focus) {
            ((GameState) this.slots[13]).loadAnimation();
            ((GameState) this.slots[14]).setStateAt(7, (short) (!focus ? 1 : 0));
            GameState target = (GameState) this.slots[14];
            target.setStateAt(4, (short) (focus ? 1 : 0));
            target.apply();
        }
    }

    private void compositeAnimationElements(TextBuffer group) {
        this.count = 1;
        this.slots[5] = group;
        this.start();
    }

    private short getOffset() {
        if (this.getStateAt(4) != 0)
            return (short) (container().bottom() - content().mode + 1);
        else return (short) (container().rightEdge() - content().originX + 1);
    }

    private boolean hasEnough() {
        // The comparison is inclusive, so funds exactly equal to the cost are enough.
        if (((GameState) this.slots[3]).count - 0 >= this.computeCost()) return true;
        return false;
    }

    private int effectiveValue() {
        GameState slot = ((GameState[]) ((GameState) getInstance().slots[11]).slots[2])[11];
        // When the slot at index 11 of the shared list is active, its amount replaces this
        // object's current.
        if (slot.dirty != 0) return slot.index2;
        return this.count;
    }

    private void setScaledStat(byte id, int value) {
        ((GameState) this.slots[2]).setStat(id, value * 200 / 100);
    }

    private int countActiveSlots() {
        int active = 0;
        GameState farms = getSelection();
        // The cost is taken off only for a single-height or special farm, and the result is
        // clamped at 0.
        boolean single = 1 == (byte) farms.height;
        if (single || farms.isSpecial())
            active = getRoot().computeCost();
        int count = this.count - active;
        if (count < 0) count = 0;
        return count;
    }

    private boolean canRequest() {
        // Only the low byte of x is checked, so -1 in that byte means no request.
        if ((byte) this.originX != -1) return true;
        return false;
    }

    // Reads a value stored in up to three bytes; the low bit of each byte marks that another follows.
    private short readVarShort() {
        byte first = readByte();
        // The first byte contributes its upper seven bits as the low value bits; the flag bit is
        // shifted out and only tested.
        int result = first >> 1;
        if ((first & 1) != 0) {
            byte second = readByte();
            // The second byte supplies bits 7 and up, keeping the low seven bits from the first
            // byte; it is shifted left by 6 because its own low bit is the continuation flag.
            result = second << 6 & ~0x7f | result & 0x7f;
            if ((second & 1) != 0) {
                // A third byte, read only when the second also had its flag set, supplies bits 14
                // and up while the low fourteen bits are kept.
                result = readByte() << 13 & ~0x3fff | result & 0x3fff;
            }
        }
        // Anything beyond sixteen bits is dropped by the narrowing cast.
        return (short) result;
    }

    private short readShort() {
        // The low byte is masked to stop sign extension from clobbering the high byte; the high
        // byte is read first, so the value is big-endian.
        return (short) (readByte() << 8 | readByte() & 0xff);
    }

    private void moveTo(short x, short y) {
        this.updateBounds2();
        this.originX = x;
        this.mode = y;
        this.updateCollision();
        this.updateBounds2();
    }

    private void refreshPage() {
        int mode = ((GameState) this.slots[9]).depth;
        // Nothing is rebuilt unless the mode differs from setting 1; notifyChange at the end
        // records the new mode.
        if (mode != this.getIntAt(1)) {
            // When x is nonzero, the entries built for modes 3 and 4 are disposed and hidden
            // before the new layout is built.
            if (this.originX != 0) {
                this.originX = 0;
                for (int i = 0; i < 5; i++) {
                    if (((GameState[]) this.slots[11])[i] != null) {
                        ((GameState[]) this.slots[17])[i].setVisible(false);
                        ((GameState[]) this.slots[11])[i].release();
                        ((GameState[]) this.slots[11])[i] = null;
                        ((GameState[]) this.slots[17])[i] = null;
                    }
                }
                for (int i = 0; i < 7; i++) {
                    if (((GameState[]) this.slots[16])[i] != null) {
                        ((GameState[]) this.slots[16])[i].setVisible(false);
                    }
                }
            }
            GameState list = ((GameState[]) ((GameState) this.slots[12]).slots[6])[0];
            GameState label = list.getCell(0);
            if (mode != 3 && mode != 4) {
                label.assignText(((TextBuffer[]) this.slots[14])[mode]);
                list.setSize(label.width, label.height);
            } else {
                this.originX = 1;
                GameState resources = (GameState) ((GameState) this.slots[4]).slots[1];
                // Mode 4 uses the resource block after mode 3: 5 items on from 46 and 7 headers on
                // from 32.
                int itemOffset = (mode == 3) ? 0 : 5;
                int headerOffset = (mode == 3) ? 0 : 7;
                for (int i = 0; i < 5; i++) {
                    ((GameState[]) this.slots[17])[i] = (GameState) resources.getSlot(46 + itemOffset + i);
                }
                for (int i = 0; i < 7; i++) {
                    ((GameState[]) this.slots[16])[i] = (GameState) resources.getSlot(32 + headerOffset + i);
                }
                // The items are centred using the width of item 1.
                int left = (((GameState) this.slots[12]).width - ((GameState[]) this.slots[17])[1].width) / 2;
                ((GameState[]) this.slots[16])[0].setVisible(true);
                int top = ((GameState[]) this.slots[16])[0].bottom() + 1 + 8;
                for (int i = 0; i < 5; i++) {
                    ((GameState[]) this.slots[11])[i] = new GameState(((GameState[]) this.slots[17])[i], 56);
                    ((GameState[]) this.slots[17])[i].moveTo((short) left, (short) top);
                    ((GameState[]) this.slots[17])[i].setVisible(true);
                    ((GameState[]) this.slots[11])[i].layout();
                    short headerTop = (short) (((GameState[]) this.slots[17])[i].bottom() + 1 + 3);
                    ((GameState[]) this.slots[16])[i + 1].moveTo((short) 0, headerTop);
                    ((GameState[]) this.slots[16])[i + 1].setVisible(true);
                    // Each item sits 8 below the previous header, and each header 3 below its
                    // item.
                    top = ((GameState[]) this.slots[16])[i + 1].bottom() + 1 + 8;
                }
                ((GameState[]) this.slots[16])[6].moveTo((short) 0, (short) (top - 8 + 11));
                ((GameState[]) this.slots[16])[6].setVisible(true);
                int listHeight = ((GameState[]) this.slots[16])[6].bottom() + 1;
                label.assignText(toText(""));
                list.setSize(list.width, (short) listHeight);
            }
            ((GameState) this.slots[12]).relayout();
            ((GameState) this.slots[13]).setContentHeight(contentHeight((GameState) this.slots[12]));
            ((GameState) this.slots[13]).updateBounds2();
            this.setIntAt(1, mode);
        }
    }

    private void handleFlags(boolean a, boolean b, boolean c) {
        GameState target = getSelection();
        GameState animation = (GameState) ((GameState) this.slots[14]).slots[7];
        animation.layoutStep(target.getCurrentIndex(), target.resolveValue(), target.getOrientation(), a, b, c);
    }

    private static boolean hasText(TextBuffer group) {
        // Text that is empty or equals "NULL" counts as having no text.
        if (cStringLength(group.data) > 0 && !group.matches(toText("NULL"))) return true;
        return false;
    }

    private void setStat(byte id, int value) {
        // Stat 5 is clamped at 0; other stats may go negative.
        if (id == 5 && value < 0) {
            value = 0;
        }
        ((int[][]) this.slots[3])[id][0] = value;
    }

    private boolean canPlace() {
        return getRoot().canBuild(this.count, this.count2, this.getOrientation());
    }

    private void closePopup() {
        if (((GameState) this.slots[1]).isShowing()) {
            ((GameState) this.slots[1]).setVisible(false);
            ((GameState) this.slots[2]).resume();
        }
    }

    private void showError(TextBuffer message) {
        this.setText(message);
        ((GameState) this.slots[24]).setVisible(true);
    }

    private boolean canUseSlot() {
        return ((GameState) this.slots[1]).isActive((byte) this.width);
    }

    private void loadIndex() {
        if ((GameState) this.slots[0] == null) {
            GameState source = new GameState((TextBuffer) this.slots[1], 184);
            this.slots[0] = source;
            GameState reader = new GameState(113);
            reader.slots[2] = (GameState) this.slots[0];
            // The two leading ints are read and thrown away before the count.
            reader.readInt();
            reader.readInt();
            short count = reader.readShort();
            // One more entry than count is allocated, so the last entry stays 0.
            this.slots[2] = new int[count + 1];
            for (int i = 0; i < count; i++) {
                int value = reader.readInt();
                ((int[]) this.slots[2])[i] = value;
            }
        }
    }

    private boolean statEquals(byte id, byte expected) {
        if ((byte) this.getTableValue(id, 0) == expected) return true;
        return false;
    }

    private void scrollTo(short offset) {
        ((GameState) this.slots[7]).getCell(0).moveTo(offset, ((GameState) this.slots[7]).getCell(0).mode);
        short[] bounds = ((GameState) this.slots[7]).getCell(0).getBounds();
        short[] rect = new short[4];
        rect[0] = bounds[0];
        rect[1] = bounds[1];
        rect[2] = bounds[2];
        rect[3] = bounds[3];
        short viewWidth = ((GameState) this.slots[7]).width;
        short rectWidth = rect[2];
        // The step is half the content width rounded up, e.g. a width of 7 gives 3 + 1 = 4.
        int step = (rectWidth >> 1) + (rectWidth & 1);
        if (this.getStateAt(4) != 0) {
            // wrap around by half steps until the content lies within the view
            while ((short) (rect[0] + rect[2] - 1) - step <= 0) {
                offsetPair(step, 0, rect);
            }
            // Shifting back while the left edge minus a step still lies at or past the view width
            // keeps the content from drifting off the right side.
            while (rect[0] - step >= viewWidth) {
                offsetPair(-step, 0, rect);
            }
        } else {
            boolean atStart = this.count == 0;
            boolean settled = atStart;
            // Content narrower than the gap to the right edge is pinned so its right edge meets
            // the view edge.
            if (rect[0] + rectWidth < viewWidth) {
                rect[0] = (short) (viewWidth - rectWidth);
                settled = atStart || this.count <= 0;
            }
            // A positive left edge is clamped to 0, so the left edge never opens a gap inside the
            // view.
            if (rect[0] > 0) {
                rect[0] = 0;
                settled = settled || this.count >= 0;
            }
            // Once scrolling stops, setting 25 is moved one way or the other depending on which
            // end was reached, and each change waits 1000 before anything else runs.
            if (settled) {
                this.stopScrolling();
                // Type 120 stops scrolling without changing setting 25.
                if (this.kind != 120) {
                    if (((GameState) this.slots[7]).getCell(0).originX >= 0) {
                        adjustSetting(25, -1);
                        delay(1000);
                    } else if (canScrollBack()) {
                        adjustSetting(25, 1);
                        delay(1000);
                    }
                }
            }
        }
        ((GameState) this.slots[7]).getCell(0).setBoundsRect(rect[0], rect[1], rect[2], rect[3]);
    }

    private void resetWidget() {
        this.activate();
        this.setStateAt(1, (short) -1);
        this.setStateAt(5, (short) 0);
        this.setStateAt(4, (short) 1);
    }

    private void clearFirstSlot() {
        this.slots[0] = null;
    }

    private void initMenu() {
        this.activate();
        this.setStateAt(1, (short) -1);
        GameState menu = new GameState(155);
        this.slots[6] = menu;
    }

    private void allocateCounters() {
        this.slots[2] = new int[12];
    }

    private void initMap() {
        this.activate();
        this.setStateAt(1, (short) -1);
        this.slots[9] = new short[26];
        this.count2 = 0;
        this.setStateAt(6, (short) 1);
        this.setStateAt(8, (short) 0);
        this.slots[10] = new short[2];
        GameState map = new GameState(45);
        this.slots[8] = map;
        // This map is put in the global objects table at index 1 and also in its own slot 6.
        quarivik.root.slots[1] = this;
        this.slots[6] = this;
        short[] view = instance.getBounds();
        this.setBoundsRect(view[0], view[1], view[2], view[3]);
        // updateValue makes sure slot 9 exists before writing.
        this.updateValue(22, 6);
        this.updateValue(23, 6);
        this.updateValue(20, 5);
        this.updateValue(24, 5);
        this.updateValue(25, 6);
    }

    private void activate() {
        this.dirty = 1;
    }

    private void initDialog() {
        this.count = 43;
        GameState dialog = new GameState(91);
        this.slots[1] = dialog;
        ((GameState) this.slots[1]).attach(this);
    }

    private void clearState() {
        this.count = 0;
        this.count2 = 0;
        this.depth = 0;
        this.index2 = 0;
        this.dirty = 0;
    }

    private void releaseNode() {
        if (((GameState) this.slots[13]).isOpen()) {
            ((GameState) this.slots[13]).close();
        }

        // The node is unregistered before it is destroyed and the slot cleared, so a later call
        // skips it.
        if ((GameState) this.slots[11] != null) {
            this.unregister((GameState) this.slots[11]);
            ((GameState) this.slots[11]).destroy();
            this.slots[11] = null;
        }
    }

    private boolean isZeroHeight() {
        if ((byte) this.height == 0) return true;
        return false;
    }

    private short bottom() {
        // Bottom is inclusive, e.g. y 10 and height 5 gives 14.
        return (short) (this.mode + this.height - 1);
    }

    // A map object is locked when its owner's table marks its type locked.
    private static boolean isLocked(GameState item) {
        return ((GameState) item.slots[1]).isLocked((byte) item.width);
    }

    private void ensureBuffer() {
        if ((short[]) this.slots[9] == null) {
            this.slots[9] = new short[26];
        }
    }

    // The store header holds only the CRC-32 int of the payload.
    private int headerSize() {
        return 4;
    }

    private int textWidth(TextBuffer text) {
        return this.measureText(text, 0, -1, false);
    }

    // Adds delta to setting index of the main panel (the short[26] that initMap puts in slot 9).
    private static void adjustSetting(int index, int delta) {
        short[] settings = (short[]) getInstance().slots[9];
        settings[index] = (short) (settings[index] + delta);
    }

    // Removes node from the child array that addChild fills, keeping the order of the rest.
    private void unregister(GameState node) {
        GameState[] children;
        switch (this.kind) {
            case 85:
            case 112:
            case 104:
            case 151:
            case 182:
            case 170:
                children = (GameState[]) this.slots[8];
                break;
            default:
                children = (GameState[]) this.slots[3];
                break;
        }
        for (int i = 0; i < this.count; i++) {
            if (children[i] == node) {
                for (int j = i + 1; j < this.count; j++) children[j - 1] = children[j];
                this.count -= 1;
                children[this.count] = null;
                return;
            }
        }
    }
}
