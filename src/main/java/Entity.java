public final class Entity {
    public short x;
    public int value;
    public static short[] shortTable;
    public int index;
    public short kind;
    public static int[] intTable;
    public int tag;
    public static boolean flag;
    public static int nextId = 1;
    public short code;
    public short y;
    public static Entity instance;
    public int offset;
    public short type;
    public Object[] slots;
    public short status;
    public int counter;

    private void drawText(Entity target, TextBuffer text, short x, short y, int start, int length) {
        Entity font = (Entity) slots[1];
        Entity surface = (Entity) slots[0];
        int remaining = length;
        // A zero length draws nothing and never reads text.bytes.
        if (length == 0) {
            return;
        }
        // A negative length means the text runs to its end
        if (length < 0) {
            remaining = lengthOf(text.bytes) - start;
        }
        int pos = start;
        boolean first = true;
        // When the font's first header byte is above 3, glyphs are read one ahead so kerning can
        // use the pair. Otherwise each byte is drawn on its own with no kerning.
        if (((byte[]) font.slots[0])[0] > 3) {
            int next = start + 1;
            byte ch = text.bytes[start];
            boolean last;
            if (remaining == 1) {
                last = true;
            } else {
                last = false;
            }
            // mapChar is told whether this byte is the last one, so the final character can be
            // mapped differently. With one byte left, the loop below does not run.
            byte current = font.mapChar(ch, last);
            // Each pass draws the previous glyph and reads the next one, so the last mapped byte
            // is still pending when the loop ends. For example, with 3 bytes the loop draws two
            // glyphs and the tail draws the third.
            for (; remaining > 1; remaining--) {
                byte previous = current;
                int readPos = next;
                next++;
                byte nextCh = text.bytes[readPos];
                boolean nextLast;
                // With 2 bytes left, the byte read now is the final one.
                if (remaining == 2) {
                    nextLast = true;
                } else {
                    nextLast = false;
                }
                byte mapped = font.mapChar(nextCh, nextLast);
                current = mapped;
                // A mapped value of 0 and a glyph index of 255 both mean nothing is drawn. first
                // stays true until a glyph is actually drawn.
                if (previous != 0) {
                    int glyph = font.glyphIndex(previous);
                    if (glyph != 255) {
                        // drawGlyph returns the pen position after the glyph, and kerning adds to
                        // that.
                        x = font.drawGlyph(surface, target, glyph, x, y, first);
                        first = false;
                        // Apply kerning between the previous and the next glyph
                        int kerning = font.kerningIndex((short) previous, (short) mapped);
                        if (kerning != -1) {
                            x += ((Entity[]) font.slots[1])[kerning].x;
                        }
                    }
                }
            }
            // The pending last glyph is drawn, and its returned x is not needed.
            if (current != 0) {
                int glyph = font.glyphIndex(current);
                if (glyph != 255) {
                    font.drawGlyph(surface, target, glyph, x, y, first);
                    return;
                }
            }
        } else {
            // remaining is at least 1 here, since zero returned early, so the do-while reads at
            // least one byte.
            do {
                int readPos = pos;
                pos++;
                byte ch = text.bytes[readPos];
                boolean last;
                if (remaining == 1) {
                    last = true;
                } else {
                    last = false;
                }
                byte mapped = font.mapChar(ch, last);
                if (mapped != 0) {
                    int glyph = font.glyphIndex(mapped);
                    if (glyph != 255) {
                        x = font.drawGlyph(surface, target, glyph, x, y, first);
                        first = false;
                    }
                }
            } while (--remaining != 0);
        }
    }

    private void readPosition(Entity source) {
        // Each coordinate takes one byte from source, x first, then y.
        x = (short) source.readByte();
        y = (short) source.readByte();
    }

    private void createOverlay(byte code, Entity target) {
        // The new overlay is stored in slots[11] before it is registered as a child.
        Entity overlay = new Entity(this, code, target);
        slots[11] = overlay;
        registerChild((Entity) slots[11]);
    }

    private void setTarget(Entity target) {
        // Work is only done when the target changes. Setting null clears it without calling
        // updateTarget or refresh.
        if ((Entity) slots[4] != target) {
            slots[4] = target;
            if (target == null) {
                return;
            }
            updateTarget();
            refresh();
        }
    }

    /**
     * Checks the 2x2 cells at (x, y) and up-left of it, in column-major order. It returns the
     * first type-24 object that is not active.
     */
    private Entity findFreeObjectNear(int x, int y) {
        for (int offsetX = 0; offsetX < 2; offsetX++) {
            for (int offsetY = 0; offsetY < 2; offsetY++) {
                Entity child = getWorld().getMap().getObjectAt(x - offsetX, y - offsetY);
                if (child == null) {
                    continue;
                }
                boolean flag;
                if (child.type != 24) {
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
    private Entity followChain(int value) {
        Entity current = (Entity) this.slots[4];
        for (int index = 0; index < value; index++) {
            current = (Entity) current.slots[0];
        }
        return current;
    }

    private Entity nextItem() {
        // The item is read at the current index before advanceIndex moves it, so each call returns
        // the next entry.
        Entity item = ((Entity[]) ((Entity) slots[1]).slots[0])[index];
        advanceIndex();
        return item;
    }

    /**
     * Only the first count entries are searched. Null entries are skipped, and the first text
     * match wins.
     */
    private Entity findByText(Entity[] array, int count, TextBuffer buffer) {
        for (int command = 0; command < count; command++) {
            Entity current = array[command];
            if (current != null && ((TextBuffer) current.slots[1]).isEqual(buffer)) {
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
    private void drawTileAt(Entity target, int column, int row, int originX, int originY) {
        short tile = ((Entity) slots[1]).getTile(column, row);
        int screenX = column * 8 - row * 4 - originX;
        int screenY = column * 2 + row * 8 - originY;
        // The high byte selects the layer, and the low byte is the index drawn within that layer.
        int spriteType = tile & 0xFF00;
        byte layer = layerOf(spriteType);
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
            ((Entity[]) this.slots[0])[layer].drawTile(tileIndex, target, (short) screenX, (short) screenY);
        }
    }

    private Entity(Entity owner, byte code, int x, int y) {
        setup((short) 24, 2, 1, 0, 0, -1, 0, -1);
        this.x = (short) x;
        this.y = (short) y;
        this.slots[1] = owner;
        this.code = code;
        kind = 0;
    }

    private Entity(Entity owner, byte mode, Entity target) {
        setup((short) 84, 5, 0, -1, 0, 0, 0, -1);
        setOwner(owner);
        kind = 3;
        this.y = mode;
        status = -1;
        this.slots[4] = target;
    }

    private Entity(Entity parent, Entity sibling, boolean flag) {
        setup((short) 103, 8, 0, -1, 0, -1, 0, -1);
        // slots[7] is replaced by a zeroed int[4] further down, and every entry is set to 0
        // explicitly.
        this.slots[7] = null;
        this.slots[1] = (flag ? new Entity(101) : null);
        this.slots[3] = sibling;
        this.slots[0] = parent;
        this.slots[6] = new Entity(48);
        this.slots[5] = new Entity(57);
        this.slots[7] = new int[4];
        this.slots[2] = new Entity(168);
        for (int offset = 0; offset < 4; offset++) {
            ((int[]) this.slots[7])[offset] = 0;
        }
    }

    private Entity(Entity owner, boolean flag) {
        setup((short) 106, 4, 0, -1, 0, 0, 0, -1);
        setOwner(owner);
        code = 0;
        int mode;
        if (flag) {
            mode = 0;
        } else {
            mode = 1;
        }
        kind = (short) mode;
        // Only mode 0, when flag is true, records the selection state in y and whether the world
        // contains the selection in status.
        if ((byte) kind == 0) {
            Entity selection = (Entity) getGame().slots[1];
            y = (short) (selection.isSelected() ? 1 : 0);
            status = (short) (getWorld().contains(selection) ? 1 : 0);
        }
    }

    private Entity(TextBuffer primary, TextBuffer secondary, TextBuffer right, TextBuffer bottom, TextBuffer left, Entity parent) {
        setup((short) 7, 4, 0, -1, 0, -1, 0, -1);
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
    private Entity(Entity owner, int value, int type) {
        if (type != 67) {
            if (type != 56) {
                setup((short) 181, 3, 0, -1, 0, 0, 0, -1);
                setOwner(owner);
                this.offset = value;
                return;
            }
            setup((short) 56, 5, 2, 2, 0, 4, 0, -1);
            setParent(owner);
            index = value;
            return;
        }
        setup((short) 67, 4, 0, -1, 0, 0, 0, -1);
        initFrom(owner, value);
    }

    private Entity(TextBuffer text, Entity[] array, int idx, int derived) {
        setup((short) 188, 3, 0, -1, 0, 0, 0, -1);
        this.slots[1] = null;
        this.slots[2] = new TextBuffer(text);
        this.index = idx;
        this.slots[1] = array;
    }

    private Entity(Entity parent, boolean flag1, boolean flag2) {
        setup((short) 158, 3, 0, -1, 0, -1, 0, -1);
        this.slots[2] = null;
        this.slots[0] = null;
        this.slots[1] = parent;
        this.y = (short) (flag1 ? 1 : 0);
        this.x = (short) (flag2 ? 1 : 0);
        this.slots[2] = new Entity[3];
        this.slots[0] = new Entity[3];
    }

    private Entity(Entity parent, Entity target, TextBuffer text, short left, short top, short width, short height, byte style) {
        setup((short) 180, 8, 6, 2, 0, 3, 0, -1);
        reset();
        setProperty(4, (short) 1);
        bind(parent);
        setBounds(left, top, width, height);
        setTarget(target);
        setText(text);
        setStyle(style);
    }

    private Entity(Entity parent, byte mode, boolean flag) {
        setup((short) 163, 4, 0, -1, 0, 0, 0, -1);
        setOwner(parent);
        this.status = mode;
        Entity label = new Entity(new Entity(45), 67);
        this.slots[3] = label;
        this.y = (short) (flag ? 1 : 0);
    }
}
