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
    public short width;
    public short height;
    public static GameState instance;
    public int depth;
    public short kind;
    public Object[] slots;
    public short originX;
    public int index2;

    private void layout(GameState source) {
        short kind = this.kind;
        if (kind != 141) {
            if (kind != 76) {
                if (kind != 15) {
                    for (int item = 0; item < 5; item++) {
                        ((GameState[]) this.slots[1])[item] = (GameState) source.getSlot(0 + item);
                    }

                    GameState first = (GameState) source.getSlot(5);
                    this.slots[0] = first;

                    for (int item = 0; item < 4; item++) {
                        ((GameState[]) this.slots[2])[item] = (GameState) source.getSlot(6 + item);
                    }

                } else {
                    // Decodes the 141 x 103 tile map into tile codes and the two bit masks.
                    byte[] tiles = (byte[]) ((GameState) ((GameState) this.slots[2]).slots[1]).getSlot(0);
                    int firstColumn = -1;

                    int tile;
                    for (int row = 0; row < 103; ++row) {
                        // Cells are stored row-major with 141 cells per row, so cell index = row *
                        // 141 + column; for example, row 2, column 3 gives 285. The source byte
                        // array must hold at least 141 * 103 = 14523 entries.
                        int rowStart = row * 141;

                        for (int column = 0; column < 141; ++column) {
                            int cell = rowStart + column;
                            // The mask with 255 reads the byte as unsigned 0..255. Without it,
                            // values from 128 up would come out negative and miss every range test
                            // below.
                            tile = tiles[cell] & 255;
                            short code = 0;
                            if (155 <= tile && tile <= 192) {
                                code = (short) (30976 | tile - 155);
                            } else if (74 <= tile && tile <= 76 || 155 <= tile && tile <= 192) {
                                // Tile 76 is encoded the same as tile 74, but its column and row
                                // are recorded first, in count2 and index. When several such tiles
                                // exist, the last one scanned wins.
                                if (tile == 76) {
                                    tile = 74;
                                    this.index2 = column;
                                    this.index = row;
                                }

                                // The tile is reduced to an offset from the start of its range and
                                // combined with a fixed high-bit pattern. For example, tile 75
                                // becomes 29952 | 1.
                                code = (short) (29952 | tile - 74);
                            } else if (193 <= tile && tile <= 195) {
                                code = 29952;
                            } else if (isSpecialCode(tile) || 129 <= tile && tile <= 140) {
                                // firstColumn keeps the column of the first matching tile in scan
                                // order. counter and index2 are overwritten on every match, so
                                // they end up holding the last match.
                                if (firstColumn == -1) {
                                    firstColumn = column;
                                }

                                this.count2 = column;
                                this.depth = row;
                                if (isSpecialCode(tile)) {
                                    code = 29952;
                                } else if (129 <= tile && tile <= 140) {
                                    code = (short) (10240 | tile - 129);
                                }
                            } else if (46 <= tile && tile <= 73) {
                                code = (short) (34304 | tile - 46);
                            } else if (tile >= 0 && tile <= 45) {
                                int base = tile;
                                // Every tile that is not in this list is encoded by its own value.
                                // The listed tiles go through the grouping below before being
                                // encoded.
                                if (tile == 2 || tile == 10 || tile == 30 || tile == 35 || base == 0 || base == 4 || base == 28 || base == 34 || base == 3 || base == 7 || base == 31 || base == 33 || base == 1 || base == 9 || base == 29 || base == 32 || 42 <= tile && tile <= 45 || 40 <= tile && tile <= 41 || 36 <= tile && tile <= 39) {
                                    int group = tile;
                                    // These four checks are independent, so a tile matches at most
                                    // one of them. Listed tiles that match none, such as 0..4,
                                    // keep their own value as the group.
                                    if (tile == 28 || tile == 29 || tile == 36 || tile == 42) {
                                        group = 24;
                                    }

                                    if (tile == 30 || tile == 31 || tile == 38 || tile == 44 || tile == 40) {
                                        group = 25;
                                    }

                                    if (tile == 32 || tile == 33 || tile == 37 || tile == 43 || tile == 41) {
                                        group = 26;
                                    }

                                    if (tile == 34 || tile == 35 || tile == 39 || tile == 45) {
                                        group = 27;
                                    }

                                    code = (short) (42496 | group - 0);
                                } else {
                                    code = (short) (42496 | tile - 0);
                                }
                            } else if (78 <= tile && tile <= 91) {
                                int mapped = 0;
                                switch (tile) {
                                    case 78:
                                        mapped = 1794;
                                        break;
                                    case 79:
                                        mapped = 1797;
                                        break;
                                    case 80:
                                        mapped = 1795;
                                        break;
                                    case 81:
                                        mapped = 1792;
                                        break;
                                    case 82:
                                    case 84:
                                        mapped = 1796;
                                        break;
                                    case 83:
                                    case 85:
                                        mapped = 1793;
                                        break;
                                    case 86:
                                        mapped = 1792;
                                        break;
                                    case 87:
                                        mapped = 1798;
                                        break;
                                    case 88:
                                    case 91:
                                        mapped = 1799;
                                        break;
                                    case 89:
                                        mapped = 1795;
                                        break;
                                    case 90:
                                        mapped = 1794;
                                }

                                code = (short) mapped;
                            } else if (92 <= tile && tile <= 103) {
                                // Tiles 92..103 fold into four group values, 70 to 73, and are
                                // then encoded like the 46..73 range. For example, tile 93 gives
                                // group 70, which becomes 34304 | 24.
                                code = (short) (34304 | (tile != 96 && tile != 95 && tile != 97 ? (tile != 93 && tile != 92 && tile != 94 ? (tile != 99 && tile != 98 && tile != 100 ? 72 : 73) : 70) : 71) - 46);
                            } else if (104 <= tile && tile <= 115) {
                                if (tile == 104) {
                                    // Here tile is reused to hold the final code rather than the
                                    // tile number. Anything in 104..115 that is not matched
                                    // explicitly falls through to 9987.
                                    tile = 9984;
                                } else if (tile == 105) {
                                    tile = 9988;
                                } else if (tile == 106) {
                                    tile = 9985;
                                } else if (tile != 107 && tile != 110) {
                                    if (tile != 108 && tile != 111) {
                                        if (tile != 109 && tile != 112) {
                                            if (tile == 113) {
                                                tile = 9986;
                                            } else if (tile == 114) {
                                                tile = 9989;
                                            } else {
                                                tile = 9987;
                                            }
                                        } else {
                                            tile = 9990;
                                        }
                                    } else {
                                        tile = 26368;
                                    }
                                } else {
                                    tile = 9991;
                                }

                                code = (short) tile;
                            } else if (141 <= tile && tile <= 141) {
                                code = (short) (17408 | tile - 141);
                            } else if (203 <= tile && tile <= 205) {
                                code = 17408;
                            } else if (142 <= tile && tile <= 153) {
                                code = (short) (1792 | tile - 142);
                            } else if (tile == 154) {
                                code = 18176;
                            } else if (116 <= tile && tile <= 127) {
                                code = (short) (9984 | tile - 116);
                            } else if (tile == 128) {
                                code = 26368;
                            }

                            ((short[]) this.slots[5])[cell] = code;
                            // The mask in slots[3] records whether bit 4096 is set in this cell's
                            // code. The mask in slots[4] is set for every cell visited.
                            setBit(cell, (code & 4096) != 0, (int[]) this.slots[3]);
                            setBit(cell, true, (int[]) this.slots[4]);
                        }
                    }

                    // This is the span of columns that held matching tiles, from the first match
                    // to the last. If no tile matched, firstColumn stays -1 and the result depends
                    // on whatever counter held before.
                    this.count = this.count2 - firstColumn + 1;
                    // The source resource is released only after every cell has been decoded,
                    // because the tile array was read out of it. The slot is then cleared so it no
                    // longer refers to the released node.
                    release((GameState) this.slots[2]);
                    this.slots[2] = null;
                }
            } else {
                ((GameState) this.slots[0]).layout(source);
            }
        } else {
            this.slots[2] = source;
            GameState items = (GameState) ((GameState) this.slots[3]).slots[1];
            // The loop uses a byte counter, so it relies on defaultSlotCount staying below 128.
            int slotCount = this.defaultSlotCount();

            for (byte item = 0; item < slotCount; ++item) {
                ((GameState[]) this.slots[1])[item] = (GameState) items.getSlot(item);
            }

            // The node is created only to read its first item and is then released right away.
            // Only the item reference kept in slots[0] lives on.
            GameState resource = createNode(327690);
            GameState first = (GameState) ((GameState) resource.slots[1]).getSlot(0);
            this.slots[0] = first;
            release(resource);
        }

    }

    private void addChild2(GameState child) {
        // Any node whose kind is not 167 forwards the call to the node in slots[16], repeatedly,
        // until it reaches a kind 167 node that holds the list.
        if (this.kind != 167) {
            ((GameState) this.slots[16]).addChild2(child);
        } else {
            ((GameState[]) this.slots[1])[this.count++] = child;
        }

    }

    private void removeChild3(GameState child) {
        if (this.kind != 167) {
            ((GameState) this.slots[16]).removeChild3(child);
        } else {
            // Removal swaps the last entry into the freed place, so the order of the list is not
            // kept. Because count shrinks inside the loop, the entry moved into the freed place is
            // not checked again during this pass.
            for (int item = 0; item < this.count; ++item) {
                if (child == ((GameState[]) this.slots[1])[item]) {
                    --this.count;
                    ((GameState[]) this.slots[1])[item] = ((GameState[]) this.slots[1])[this.count];
                    ((GameState[]) this.slots[1])[this.count] = null;
                }
            }
        }

    }

    private void setParentLink(GameState parent) {
        // Kind 11 keeps its parent in slots[1], while every other kind keeps it in slots[7].
        if (this.kind != 11) {
            this.slots[7] = parent;
        } else {
            this.slots[1] = parent;
        }

    }

    private GameState(GameState source, int kind) {
        switch (kind) {
            case 18: {
                this.allocSlots((short) 18, 4, 0, -1, 0, -1, 0, -1);
                // slots[3] is cleared first and only filled with the array after slots[0] and
                // slots[1] are set. The child nodes built below read those two slots.
                this.slots[3] = null;
                GameState root = (GameState) getRoot().slots[0];
                this.slots[0] = root;
                this.slots[1] = source;
                this.slots[3] = new GameState[1];
                GameState primary = new GameState((GameState) this.slots[0], (GameState) this.slots[1], true);
                this.slots[2] = primary;
                for (int item = 0; item < 1; item++) {
                    ((GameState[]) this.slots[3])[item] = new GameState((GameState) this.slots[0], (GameState) this.slots[1], true);
                }
                return;
            }
            case 37:
            // These kinds all build the same node type and are stored as kind 37.
            case 84:
            case 106:
            case 163:
            case 181:
                this.allocSlots((short) 37, 3, 0, -1, 0, 0, 0, -1);
                this.initWith(source);
                return;
            case 41: {
                this.allocSlots((short) 41, 4, 0, -1, 0, 0, 0, -1);
                this.slots[3] = null;
                this.slots[2] = source;
                // The listener node is stored before this node registers with it. refresh then
                // runs once the int array in slots[3] exists.
                GameState listener = new GameState(132);
                this.slots[1] = listener;
                this.slots[3] = new int[10];
                ((GameState) this.slots[1]).setHelper(this);
                this.recalculate();
                return;
            }
            case 43: {
                this.allocSlots((short) 43, 6, 0, -1, 0, -1, 0, -1);
                this.height = 3;
                this.slots[5] = source;
                GameState content = new GameState(108);
                this.slots[3] = content;
                GameState listener = new GameState(91);
                this.slots[2] = listener;
                ((GameState) this.slots[2]).setHelper(this);
                return;
            }
            case 44:
                this.allocSlots((short) 44, 4, 2, 2, 0, -1, 0, -1);
                this.setSource(source);
                return;
            case 55:
                this.allocSlots((short) 55, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 56:
                this.allocSlots((short) 56, 5, 2, 2, 0, 4, 0, -1);
                this.setSource(source);
                this.count = 0;
                return;
            case 61:
                this.allocSlots((short) 61, 7, 2, 2, 0, -1, 0, -1);
                this.setSource(source);
                return;
            case 64:
                this.allocSlots((short) 64, 4, 2, 2, 0, -1, 0, -1);
                this.setSource(source);
                return;
            case 67:
                this.allocSlots((short) 67, 4, 0, -1, 0, 0, 0, -1);
                this.initSubview(source, -1);
                return;
            case 77:
                this.allocSlots((short) 77, 3, 0, -1, 0, -1, 0, -1);
                return;
            case 78:
                this.allocSlots((short) 78, 3, 0, -1, 0, 0, 0, -1);
                this.slots[2] = source;
                this.count = 33;
                this.count2 = 19;
                this.dirty = 5;
                this.depth = 500;
                this.height = 0;
                return;
            case 123:
                this.allocSlots((short) 123, 2, 0, -1, 0, 0, 0, -1);
                this.depth = -1;
                this.count2 = -1;
                this.count = -1;
                this.slots[1] = source;
                source.setHelper(this);
                return;
            case 152: {
                this.allocSlots((short) 152, 14, 8, 2, 0, -1, 0, -1);
                this.initMenu();
                // The child of kind 157 takes the source, so slots[7] is filled before the
                // animations are set up.
                GameState child = new GameState(source, 157);
                this.slots[7] = child;
                GameState second = new GameState(76);
                this.slots[8] = second;
                GameState third = new GameState(124);
                this.slots[10] = third;
                this.setStateAt(7, (short) 1);
                this.setStateAt(6, (short) 1);
                return;
            }
            case 153: {
                this.allocSlots((short) 153, 5, 3, 0, 0, -1, 0, -1);
                this.slots[3] = null;
                this.slots[4] = null;
                GameState display = getDisplayNode();
                this.slots[2] = display;
                this.slots[1] = source;
                this.slots[3] = new short[36];
                this.slots[4] = new short[36];
                // 6 x 6 grid of offsets
                for (int row = 0; row < 6; row++) {
                    for (int column = 0; column < 6; column++) {
                        short[] offsetsX = (short[]) this.slots[3];
                        int cell = row * 6 + column;
                        // Both offsets grow more negative down the rows. For example, row 1,
                        // column 2 gives x = -8 + 8 = 0 and y = -2 - 16 = -18.
                        offsetsX[cell] = (short) (-row * 8 - -column * 4);
                        ((short[]) this.slots[4])[cell] = (short) (-row * 2 + -column * 8);
                    }
                }
                this.setShortAt(0, (short) 0);
                this.setShortAt(1, (short) 0);
                this.setShortAt(2, (short) 0);
                this.width = 0;
                this.height = 0;
                this.originX = 0;
                this.mode = 0;
                this.dirty = 0;
                return;
            }
            case 157:
                this.allocSlots((short) 157, 3, 0, -1, 0, 0, 0, -1);
                this.clearState();
                this.slots[1] = source;
                return;
            case 172:
                this.allocSlots((short) 172, 4, 2, 2, 0, -1, 0, -1);
                this.setSource(source);
                return;
            case 185:
                this.allocSlots((short) 185, 4, 2, 2, 0, -1, 0, -1);
                this.setSource(source);
                return;
            // Every unlisted kind becomes kind 110, and the source is attached as its parent.
            default:
                this.allocSlots((short) 110, 5, 4, 2, 0, -1, 0, -1);
                this.activate();
                this.setStateAt(1, (short) -1);
                this.setParent(source);
                return;
        }
    }

    private void attach(GameState source) {
        short kind = this.kind;
        if (kind != 112 && kind != 85) {
            if (kind != 182) {
                if (kind != 151) {
                    if (kind != 170) {
                        if (kind != 104) {
                            if (kind != 124) {
                                this.slots[0] = source;
                                return;
                            }
                            this.slots[1] = source;
                            return;
                        }
                        ((GameState) this.slots[11]).setParentLink((GameState) this.slots[33]);
                        ((GameState) this.slots[12]).setParentLink((GameState) this.slots[36]);
                        this.attachBase(source);
                        GameState handler = new GameState((GameState) ((GameState) ((GameState) this.slots[9]).slots[1]).getSlot(29), 67);
                        this.slots[30] = handler;
                        ((GameState) this.slots[21]).setVisible(false);
                        GameState panel = (GameState) this.slots[22];
                        GameState marker = (GameState) this.slots[34];
                        GameState group = (GameState) panel.slots[2];
                        ((GameState[]) group.slots[2])[2].addChild(marker);
                        ((GameState[]) group.slots[2])[0].addChild(marker);
                        ((GameState[]) group.slots[2])[1].addChild(marker);
                        for (int item = 0; item < 4; item++) {
                            ((GameState[]) this.slots[13])[item] = new GameState(((GameState[]) this.slots[37])[item], 1, 56);
                            ((GameState[]) this.slots[13])[item].activate();
                        }
                        return;
                    }
                    GameState items = (GameState) ((GameState) this.slots[9]).slots[1];
                    GameState first = (GameState) this.slots[13];
                    short firstWidth = shortPair(first.width, first.height)[0];
                    int firstHeight;
                    // getValue(4) picks between two size sets. When it is nonzero, the taller
                    // heights are used: 122/77 and a label at y = 100.
                    if (getStateAt(4) != 0) {
                        firstHeight = 122;
                    } else {
                        firstHeight = 94;
                    }
                    first.setSize(firstWidth, (short) firstHeight);
                    GameState second = (GameState) this.slots[10];
                    short secondWidth = shortPair(second.width, second.height)[0];
                    int secondHeight;
                    if (getStateAt(4) != 0) {
                        secondHeight = 122;
                    } else {
                        secondHeight = 94;
                    }
                    second.setSize(secondWidth, (short) secondHeight);
                    GameState third = (GameState) this.slots[11];
                    short thirdWidth = shortPair(third.width, third.height)[0];
                    int thirdHeight;
                    if (getStateAt(4) != 0) {
                        thirdHeight = 77;
                    } else {
                        thirdHeight = 44;
                    }
                    third.setSize(thirdWidth, (short) thirdHeight);
                    GameState fourth = (GameState) items.getSlot(4);
                    short fourthWidth = shortPair(fourth.width, fourth.height)[0];
                    int fourthHeight;
                    if (getStateAt(4) != 0) {
                        fourthHeight = 77;
                    } else {
                        fourthHeight = 44;
                    }
                    fourth.setSize(fourthWidth, (short) fourthHeight);
                    GameState label = (GameState) items.getSlot(3);
                    short labelX = label.originX;
                    int labelY;
                    if (getStateAt(4) != 0) {
                        labelY = 100;
                    } else {
                        labelY = 72;
                    }
                    label.moveTo(labelX, (short) labelY);
                    // The first child's bounds are taken from the second child's size after the
                    // second child has been resized above.
                    first.setBoundsRect((short) 0, (short) 0, ((GameState) this.slots[10]).width, ((GameState) this.slots[10]).height);
                    this.setupLayout(source);
                    return;
                }
                this.attachBase(source);
                // The kind was already narrowed to 151 above, so it can never be 41 here, and
                // layoutSecondary is always the path taken.
                if (this.kind != 41) {
                    this.layoutSecondary();
                    return;
                }
                this.layoutPrimary();
                return;
            }
            this.setupLayout(source);
            return;
        }
        this.attachBase(source);
    }

    private void setScrollingLabel(GameState label) {
        if (this.kind != 120) {
            // Before a new label is adopted, the previous one gets its saved, undoubled text back.
            if (this.slots[7] != null) {
                this.scrollTo(getStateAt(6));
                TextBuffer saved = (TextBuffer) this.slots[8];
                ((GameState) this.slots[7]).getChildAt(0).assignText(new TextBuffer(saved));
            }
            boolean hadLabel = this.slots[7] != null;
            // Scrolling is stopped only when a label is being replaced or removed. A null label
            // with no previous label leaves everything unchanged.
            if (hadLabel || label != null) {
                this.stopScrolling();
                this.slots[7] = label;
            }
            if (label != null) {
                this.setStateAt(6, getTimeBase());
                TextBuffer gap = new TextBuffer(toText("          "));
                GameState text = label.getChildAt(0);
                ((TextBuffer) this.slots[8]).set((TextBuffer) text.slots[5]);
                // The text is repeated twice, separated by spaces, so it can scroll around.
                TextBuffer doubled = new TextBuffer();
                doubled.append(((TextBuffer) this.slots[8]).data);
                doubled.append(gap.data);
                doubled.append(((TextBuffer) this.slots[8]).data);
                doubled.append(gap.data);
                // The width is measured on the doubled text, so the scroll can wrap without a
                // visible jump.
                text.setSize((short) ((GameState) text.slots[4]).textWidth(doubled), text.height);
                text.assignText(new TextBuffer(doubled));
                this.startTimer(25, -1);
                if (!isPaused()) {
                    // While paused, only the timer is started, and the one-second schedule is
                    // skipped.
                    this.schedule(1000);
                }
            }
            return;
        }
        this.stopScrolling();
        this.slots[7] = label;
    }

    private void link(GameState first, GameState second) {
        if (this.kind != 134) {
            this.slots[1] = first;
            this.slots[0] = second;
            return;
        }
        this.slots[2] = first;
        this.slots[1] = second;
        // count is reset to -1 before update, presumably so the next update does not reuse a
        // cached value.
        this.count = -1;
        this.findEnabledChild();
    }

    private static GameState createNode(int id) {
        return ((GameState) ((GameState) getInstance().slots[11]).slots[5]).obtainChild(id, (short) 6, 0);
    }

    private static void release(GameState node) {
        GameState manager = (GameState) ((GameState) getInstance().slots[11]).slots[5];
        // The reference count is decremented before the zero test. At zero, any running or loading
        // data is cancelled and dropped.
        node.count2--;
        int references = node.count2;
        int id = node.currentValue();
        if (references == 0) {
            GameState data = (GameState) node.slots[1];
            if (data != null) {
                if (data.isDeferred() || data.isComplete2()) {
                    data.release();
                }
                node.slots[1] = null;
            }
            node.count2 = 0;
        }
        // Dependencies are released recursively on every call, even when references remain. At
        // most 9 dependencies are taken in.
        int[] dependencies = new int[9];
        int dependencyCount = collectPrerequisites(id, dependencies, (short) 6);
        for (int item = 0; item < dependencyCount; item++) {
            release(manager.lookupCell(dependencies[item]));
        }
    }

    private static GameState getSharedNode() {
        GameState root = quarivik.root;
        // The shared node is created lazily on first use and reused after that.
        if (root.slots[2] == null) {
            GameState node = new GameState(83);
            root.slots[2] = node;
        }
        return (GameState) root.slots[2];
    }

    private static GameState getLayerNode() {
        return (GameState) ((GameState) getInstance().slots[11]).slots[15];
    }

    private static void layoutTabs(GameState tabs, int selected) {
        GameState strip = tabs.getChildAt(0);
        GameState frame = tabs.getChildAt(1);
        GameState firstTab = tabs.getCell(0);
        GameState leftArrow = frame.getChildAt(0);
        GameState rightArrow = frame.getChildAt(1);
        short width = tabs.width;
        short height = tabs.height;
        short tabWidth = firstTab.width;
        short tabHeight = firstTab.height;
        short tabY = firstTab.mode;
        short arrowWidth = leftArrow.width;
        // The arrows are centred vertically on the tabs. For example, with tabHeight 30 and an
        // arrow height of 20, arrowY = tabY + 5.
        int arrowY = tabY + (tabHeight - leftArrow.height) / 2;
        // The strip is centred horizontally. For example, width 240 and tabWidth 60 give stripX =
        // 90. The arrows sit just outside the strip on each side.
        int stripX = (width - tabWidth) / 2;
        strip.moveTo((short) stripX, (short) 0);
        strip.setSize(tabWidth, tabHeight);
        tabs.slots[7] = rightArrow;
        tabs.slots[8] = leftArrow;
        tabs.slots[9] = strip;
        frame.setSize(width, height);
        frame.moveTo((short) 0, (short) 0);
        leftArrow.moveTo((short) (stripX - arrowWidth), (short) arrowY);
        rightArrow.moveTo((short) (stripX + tabWidth), (short) arrowY);
        int tabCount = tabs.count2;
        int x = 0;
        // Tabs are laid out side by side inside the strip, each one tabWidth wide, starting at x =
        // 0.
        for (int item = 0; item < tabCount; item++) {
            GameState tab = tabs.getCell(item);
            tab.setParent(strip);
            tab.moveTo((short) x, tabY);
            x += tabWidth;
            GameState content = tab.getChildAt(0);
            if (content instanceof GameState && reachable(content.kind, (short) 180)) {
                // centre the icon vertically inside the tab
                GameState icon = tab.getChildAt(0);
                short y = (short) ((tabHeight - icon.height) / 2);
                icon.moveTo(icon.originX, y);
            }
        }
        tabs.updateBounds2();
        // The selection is applied last, after every tab has been placed.
        tabs.selectEntryPlain(selected, false);
    }

    private static GameState getDisplayNode() {
        return (GameState) ((GameState) getRoot().slots[4]).slots[1];
    }

    private static void dispatchSelection(int action, GameState[] nodes) {
        GameState source = nodes[0];
        GameState root = getInstance();
        switch (action) {
            case 1:
                ((GameState) ((GameState) root.slots[11]).slots[14]).readState(source.getChild(1));
                // Action 1 returns directly and action 2 breaks; both end the method. Any other
                // action does nothing.
                return;
            case 2:
                ((GameState) ((GameState) root.slots[11]).slots[6]).readState(source.getChild(2));
                break;
            default:
                break;
        }
    }

    private static GameState viewAt(int index, GameState[] nodes) {
        return nodes[0].getChild(index);
    }

    private static GameState[] createDefaultNodes(GameState[] nodes) {
        GameState[] created = new GameState[3];
        created[0] = new GameState(1559, 156);
        created[2] = new GameState(9, 156);
        created[1] = new GameState(18, 156);
        return created;
    }

    private static boolean checkFirst(GameState[] nodes) {
        return nodes[0].hasFlag(1);
    }

    private static int findChildByTag(GameState list, int tag) {
        int count = list.count2;
        for (int item = 0; item < count; item++) {
            // The tag is compared after a cast to byte, so only the low 8 bits of value 7 count.
            // The method returns -1 when no entry matches.
            if ((byte) list.getCell(item).getStateAt(7) == tag) {
                return item;
            }
        }
        return -1;
    }

    private static void insertRow(GameState list, GameState row, int index) {
        row.setVisible(true);
        // counter is incremented right away, and last is the old count. The shift then moves
        // entries index..last-1 up by one slot, so slots[6] must have room for one more entry.
        int last = list.count2++;
        short rowHeight = row.height;
        for (int item = last; item > index; item--) {
            ((GameState[]) list.slots[6])[item] = ((GameState[]) list.slots[6])[item - 1];
            ((GameState[]) list.slots[6])[item].moveTo((short) 0, (short) (item * rowHeight));
        }
        ((GameState[]) list.slots[6])[index] = row;
        row.moveTo((short) 0, (short) (index * rowHeight));
        list.updateFlags();
        list.updateBounds2();
    }

    private static void removeRow(GameState list, int index) {
        ((GameState[]) list.slots[6])[index].setVisible(false);
        int count = list.count2;
        short rowHeight = ((GameState[]) list.slots[6])[index].height;
        // Later rows shift up to close the gap and are placed again using the removed row's
        // height.
        for (; index < count - 1; index++) {
            ((GameState[]) list.slots[6])[index] = ((GameState[]) list.slots[6])[index + 1];
            ((GameState[]) list.slots[6])[index].moveTo((short) 0, (short) (index * rowHeight));
        }
        list.count2 = count - 1;
        list.updateFlags();
        list.updateBounds2();
    }

    private static void fitWidthToText(GameState label) {
        label.setSize((short) ((GameState) label.slots[4]).textWidth((TextBuffer) label.slots[5]), label.height);
    }

    private static int lowerBoundIndex(GameState table, int value) {
        int index;
        // first entry that is not below the value
        for (index = 0; ((int[]) table.slots[1])[index] < value; index++) {}
        return index;
    }

    private GameState getChildAt(int index) {
        // The children form a chain: the first one is in slots[4] and each child keeps the next
        // one in its slots[0].
        GameState child = (GameState) this.slots[4];
        for (int item = 0; item < index; item++) {
            child = (GameState) child.slots[0];
        }
        return child;
    }

    private void setSource(GameState source) {
        // The widget is initialised like any other and then joins the source as its parent.
        this.activate();
        this.setParent(source);
    }

    private void startTimer(int period, int step) {
        // update() moves the content by step once every period milliseconds.
        this.count2 = period;
        this.count = step;
    }

    private int writeBytes(byte[] bytes, int offset, int length) {
        // Copies length bytes from bytes[offset] at the cursor and moves the cursor past them.
        System.arraycopy(bytes, offset, (byte[]) slots[1], count2, length);
        count2 += length;
        if (count2 > depth) {
            depth = count2;
            index2 = count2;
        }
        return length;
    }
}
