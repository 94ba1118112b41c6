public final class GameState {
    public short dirty;
    public int index;
    public static short[] shortTable;
    public int count;
    public short mode;
    public static int[] indexTable;
    public int count2;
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

    private void drawText(GameState target, TextBuffer text, short x, short y, int start, int length) {
        GameState font = (GameState) slots[1];
        GameState surface = (GameState) slots[0];
        int remaining = length;
        // A zero length draws nothing and never reads text.bytes.
        if (length == 0) {
            return;
        }
        // A negative length means the text runs to its end
        if (length < 0) {
            remaining = cStringLength(text.data) - start;
        }
        int pos = start;
        boolean first = true;
        // When the font's first header byte is above 3, glyphs are read one ahead so kerning can
        // use the pair. Otherwise each byte is drawn on its own with no kerning.
        if (((byte[]) font.slots[0])[0] > 3) {
            int next = start + 1;
            byte ch = text.data[start];
            boolean last;
            if (remaining == 1) {
                last = true;
            } else {
                last = false;
            }
            // mapChar is told whether this byte is the last one, so the final character can be
            // mapped differently. With one byte left, the loop below does not run.
            byte current = font.normalizeChar(ch, last);
            // Each pass draws the previous glyph and reads the next one, so the last mapped byte
            // is still pending when the loop ends. For example, with 3 bytes the loop draws two
            // glyphs and the tail draws the third.
            for (; remaining > 1; remaining--) {
                byte previous = current;
                int readPos = next;
                next++;
                byte nextCh = text.data[readPos];
                boolean nextLast;
                // With 2 bytes left, the byte read now is the final one.
                if (remaining == 2) {
                    nextLast = true;
                } else {
                    nextLast = false;
                }
                byte mapped = font.normalizeChar(nextCh, nextLast);
                current = mapped;
                // A mapped value of 0 and a glyph index of 255 both mean nothing is drawn. first
                // stays true until a glyph is actually drawn.
                if (previous != 0) {
                    int glyph = font.lookupGlyph(previous);
                    if (glyph != 255) {
                        // drawGlyph returns the pen position after the glyph, and kerning adds to
                        // that.
                        x = font.layoutSprite(surface, target, glyph, x, y, first);
                        first = false;
                        // Apply kerning between the previous and the next glyph
                        int kerning = font.findIndex((short) previous, (short) mapped);
                        if (kerning != -1) {
                            x += ((GameState[]) font.slots[1])[kerning].dirty;
                        }
                    }
                }
            }
            // The pending last glyph is drawn, and its returned x is not needed.
            if (current != 0) {
                int glyph = font.lookupGlyph(current);
                if (glyph != 255) {
                    font.layoutSprite(surface, target, glyph, x, y, first);
                    return;
                }
            }
        } else {
            // remaining is at least 1 here, since zero returned early, so the do-while reads at
            // least one byte.
            do {
                int readPos = pos;
                pos++;
                byte ch = text.data[readPos];
                boolean last;
                if (remaining == 1) {
                    last = true;
                } else {
                    last = false;
                }
                byte mapped = font.normalizeChar(ch, last);
                if (mapped != 0) {
                    int glyph = font.lookupGlyph(mapped);
                    if (glyph != 255) {
                        x = font.layoutSprite(surface, target, glyph, x, y, first);
                        first = false;
                    }
                }
            } while (--remaining != 0);
        }
    }

    private void readPosition(GameState source) {
        // Each coordinate takes one byte from source, x first, then y.
        dirty = (short) source.readByte();
        height = (short) source.readByte();
    }

    private void createOverlay(byte code, GameState target) {
        // The new overlay is stored in slots[11] before it is registered as a child.
        GameState overlay = new GameState(this, code, target);
        slots[11] = overlay;
        addChild2((GameState) slots[11]);
    }

    private void setTarget(GameState target) {
        // Work is only done when the target changes. Setting null clears it without calling
        // updateTarget or refresh.
        if ((GameState) slots[4] != target) {
            slots[4] = target;
            if (target == null) {
                return;
            }
            updateTarget();
            updateBounds2();
        }
    }

    /**
     * Checks the 2x2 cells at (x, y) and up-left of it, in column-major order. It returns the
     * first type-24 object that is not active.
     */
    private GameState findFreeObjectNear(int x, int y) {
        for (int offsetX = 0; offsetX < 2; offsetX++) {
            for (int offsetY = 0; offsetY < 2; offsetY++) {
                GameState child = getRoot().getNextChild().findAt(x - offsetX, y - offsetY);
                if (child == null) {
                    continue;
                }
                boolean flag;
                if (child.kind != 24) {
                    flag = false;
                } else {
                    flag = true;
                }
                if ((flag) && !child.isActive()) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Walks value links through slots[0], starting from slots[4]. When value is 0, this returns
     * slots[4] itself.
     */
    private GameState followChain(int value) {
        GameState current = (GameState) this.slots[4];
        for (int index = 0; index < value; index++) {
            current = (GameState) current.slots[0];
        }
        return current;
    }

    private GameState nextItem() {
        // The item is read at the current index before advanceIndex moves it, so each call returns
        // the next entry.
        GameState item = ((GameState[]) ((GameState) slots[1]).slots[0])[count];
        advanceIndex();
        return item;
    }

    /**
     * Only the first count entries are searched. Null entries are skipped, and the first text
     * match wins.
     */
    private GameState findByText(GameState[] array, int count, TextBuffer buffer) {
        for (int command = 0; command < count; command++) {
            GameState current = array[command];
            if (current != null && ((TextBuffer) current.slots[1]).matches(buffer)) {
                return current;
            }
        }
        return null;
    }

    /**
     * Maps a tile's column and row to screen coordinates. Each column moves 8 right and 2 down,
     * and each row moves 4 left and 8 down. For example, column 2, row 1 with origin 0 gives (12,
     * 12).
     */
    private void drawTileAt(GameState target, int column, int row, int originX, int originY) {
        short tile = ((GameState) slots[1]).cellAt(column, row);
        int screenX = column * 8 - row * 4 - originX;
        int screenY = column * 2 + row * 8 - originY;
        // The high byte selects the layer, and the low byte is the index drawn within that layer.
        int spriteType = tile & 0xFF00;
        byte layer = categoryForCode(spriteType);
        short subTileNum = tile;
        // On layer 0 only 0x75xx tiles are kept, everything else becomes 0x7500
        if (layer == 0) {
            int isStart;
            if (spriteType == 30976) {
                isStart = 1;
            } else {
                isStart = 0;
            }
            if (isStart == 0) {
                int isAltStart;
                // On layer 0, tiles that are neither 0x7500 nor 0x7900 also become 0x7500. 0x7900
                // is mapped in the branch below.
                if (spriteType != 29952 && spriteType != 30976) {
                    isAltStart = 0;
                } else {
                    isAltStart = 1;
                }
                if (isAltStart == 0) {
                    subTileNum = 29952;
                }
            } else {
                subTileNum = 29952;
            }
        }
        int tileIndex = subTileNum & 0xFF;
        if (-1 != tileIndex) {
            ((GameState[]) this.slots[0])[layer].paintSpriteAt(tileIndex, target, (short) screenX, (short) screenY);
        }
    }

    private GameState(GameState owner, byte code, int x, int y) {
        allocSlots((short) 24, 2, 1, 0, 0, -1, 0, -1);
        this.dirty = (short) x;
        this.height = (short) y;
        this.slots[1] = owner;
        this.width = code;
        mode = 0;
    }

    private GameState(GameState owner, byte mode, GameState target) {
        allocSlots((short) 84, 5, 0, -1, 0, 0, 0, -1);
        setSecondary(owner);
        this.mode = 3;
        this.height = mode;
        originX = -1;
        this.slots[4] = target;
    }

    private GameState(GameState parent, GameState sibling, boolean flag) {
        allocSlots((short) 103, 8, 0, -1, 0, -1, 0, -1);
        // slots[7] is replaced by a zeroed int[4] further down, and every entry is set to 0
        // explicitly.
        this.slots[7] = null;
        this.slots[1] = (flag ? new GameState(101) : null);
        this.slots[3] = sibling;
        this.slots[0] = parent;
        this.slots[6] = new GameState(48);
        this.slots[5] = new GameState(57);
        this.slots[7] = new int[4];
        this.slots[2] = new GameState(168);
        for (int offset = 0; offset < 4; offset++) {
            ((int[]) this.slots[7])[offset] = 0;
        }
    }

    private GameState(GameState owner, boolean flag) {
        allocSlots((short) 106, 4, 0, -1, 0, 0, 0, -1);
        setSecondary(owner);
        width = 0;
        int mode;
        if (flag) {
            mode = 0;
        } else {
            mode = 1;
        }
        this.mode = (short) mode;
        // Only mode 0, when flag is true, records the selection state in y and whether the world
        // contains the selection in status.
        if ((byte) this.mode == 0) {
            GameState selection = (GameState) getGame().slots[1];
            height = (short) (selection.isSelected() ? 1 : 0);
            originX = (short) (getWorld().contains(selection) ? 1 : 0);
        }
    }

    private GameState(TextBuffer primary, TextBuffer secondary, TextBuffer right, TextBuffer bottom, TextBuffer left, GameState parent) {
        allocSlots((short) 7, 4, 0, -1, 0, -1, 0, -1);
        this.slots[1] = new TextBuffer(primary);
        this.slots[3] = new TextBuffer(secondary);
        this.slots[2] = new TextBuffer(left);
        this.slots[0] = new TextBuffer(bottom);
        new TextBuffer(right);
    }

    /**
     * The type argument picks the form: 67 calls initFrom, 56 sets a parent and index, and any
     * other value sets an owner and offset.
     */
    private GameState(GameState owner, int value, int type) {
        if (type != 67) {
            if (type != 56) {
                allocSlots((short) 181, 3, 0, -1, 0, 0, 0, -1);
                setSecondary(owner);
                this.depth = value;
                return;
            }
            allocSlots((short) 56, 5, 2, 2, 0, 4, 0, -1);
            setParent(owner);
            count = value;
            return;
        }
        allocSlots((short) 67, 4, 0, -1, 0, 0, 0, -1);
        initFrom(owner, value);
    }

    private GameState(TextBuffer text, GameState[] array, int idx, int derived) {
        allocSlots((short) 188, 3, 0, -1, 0, 0, 0, -1);
        this.slots[1] = null;
        this.slots[2] = new TextBuffer(text);
        this.count = idx;
        this.slots[1] = array;
    }

    private GameState(GameState parent, boolean flag1, boolean flag2) {
        allocSlots((short) 158, 3, 0, -1, 0, -1, 0, -1);
        this.slots[2] = null;
        this.slots[0] = null;
        this.slots[1] = parent;
        this.height = (short) (flag1 ? 1 : 0);
        this.dirty = (short) (flag2 ? 1 : 0);
        this.slots[2] = new GameState[3];
        this.slots[0] = new GameState[3];
    }

    private GameState(GameState parent, GameState target, TextBuffer text, short left, short top, short width, short height, byte style) {
        allocSlots((short) 180, 8, 6, 2, 0, 3, 0, -1);
        resetWidget();
        setStateAt(4, (short) 1);
        propagate(parent);
        setBoundsRect(left, top, width, height);
        setTarget(target);
        setText(text);
        setStyle(style);
    }

    private GameState(GameState parent, byte mode, boolean flag) {
        allocSlots((short) 163, 4, 0, -1, 0, 0, 0, -1);
        setSecondary(parent);
        this.originX = mode;
        GameState label = new GameState(new GameState(45), 67);
        this.slots[3] = label;
        this.height = (short) (flag ? 1 : 0);
    }
}
