import java.util.Vector;

public final class GameState {
    public short dirty;
    public int index;
    public static short[] shortTable;
    public int count;
    public short mode;
    public int count2;
    public static int nextId = 1;
    public short width;
    public short height;
    public static GameState instance;
    public int depth;
    public short kind;
    public Object[] slots;
    public short originX;
    public int index2;

    private boolean handleTypedEvent(GameState source, int event, int arg) {
        short type = this.kind;
        if (type != 174) {
            if (type != 58) {
                if (type != 49) {
                    if (type != 105) {
                        return false;
                    }
                    boolean handled;
                    if (event >= -121 && event <= -119 && arg == 5) {
                        boolean toggled;
                        if (event != -121) {
                            toggled = true;
                        } else {
                            toggled = false;
                        }
                        setFlag3(toggled);
                        handled = true;
                    } else {
                        handled = false;
                    }
                    return handled;
                }
                return handleSelectionEvent(source, event, arg);
            }
            if (-124 == event) {
                for (int index = 0; index < count2; index++) {
                    if (getCell(index).isInChainOf(source)) {
                        selectEntryPlain(index, true);
                        dispatchEvent(this, -111, arg);
                        // stop once the child holding the source is found
                        index = count2;
                    }
                }
            }
            return handleSelectionEvent(source, event, arg);
        }
        boolean handled;
        switch (event) {
            case -118:
                source.setParent((GameState) null);
                handled = true;
                break;
            case -117:
                {
                    GameState controller = getInstance();
                    byte mode = (byte) controller.getStateAt(8);
                    GameState previous;
                    if (mode == 1) {
                        previous = (GameState) controller.slots[7];
                    } else {
                        previous = (GameState) slots[5];
                    }
                    GameState target = previous;
                    GameState focus = null;
                    if (previous != null) {
                        if (getPrevSibling() == null) {
                            focus = previous.getPrevSibling();
                        }
                        if (mode == 1) {
                            dispatchEvent(target, -116, -1);
                            controller.slots[7] = this;
                        } else if (mode == 2) {
                            target.setParent((GameState) null);
                        }
                        if (focus != null) {
                            setParent(focus);
                        }
                    }
                    controller.resetFocus();
                    updateBounds2();
                    controller.setStateAt(8, (short) 0);
                    handled = true;
                    break;
                }
            case -116:
                {
                    // walk up the parent chain from the source to this node, unlinking each step
                    GameState next;
                    for (GameState node = source; node != this; node = next) {
                        next = (GameState) node.slots[5];
                        node.slots[5] = null;
                        next.dispatchEvent(node, -118, -1);
                    }
                    handled = true;
                    break;
                }
            case -115:
                if ((GameState) slots[5] != null) {
                    setParent((GameState) null);
                    ((GameState) slots[5]).dispatchEvent(source, event, arg);
                } else {
                    GameState controller = getInstance();
                    dispatchEvent((GameState) controller.slots[7], -116, -1);
                    controller.slots[7] = this;
                    controller.setStateAt(8, (short) 0);
                    GameState current = getInstance();
                    GameState active = (GameState) current.slots[7];
                    GameState parent = (GameState) active.slots[5];
                    if (parent != null) {
                        GameState latest = getInstance();
                        latest.setStateAt(8, (short) 1);
                        latest.updateBounds2();
                        parent.dispatchEvent((GameState) latest.slots[7], -117, -3);
                    } else {
                        current.updateBounds2();
                        current.slots[7] = null;
                        active.setParent((GameState) null);
                    }
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public final void paint(GameState graphics) {
        switch (kind) {
            case 44:
                {
                    short[] bounds = getBounds();
                    graphics.fillBox((short) 0, (short) 0, bounds[2], bounds[3], 3, 36, 21);
                    graphics.fillBox((short) 1, (short) 1, (short) (bounds[2] - 2), (short) (bounds[3] - 2), 253, 168, 35);
                    return;
                }
            case 51:
                graphics.fillBox(this.originX, this.mode, this.width, this.height, ((short[]) slots[2])[0], ((short[]) slots[2])[1], ((short[]) slots[2])[2]);
                return;
            case 56:
                {
                    short[] bounds = getBounds();
                    if (this.count == 0) {
                        graphics.fillBox((short) 0, (short) 0, bounds[2], bounds[3], 51, 188, 119);
                    } else if (this.count == 1) {
                        graphics.fillBox((short) 0, (short) 0, bounds[2], bounds[3], 156, 156, 156);
                        graphics.drawColoredLine((short) 0, (short) 0, (short) (bounds[2] - 1), (short) 0, shortTriple(123, 123, 123));
                    }
                    graphics.fillBox((short) 1, (short) 1, (short) (bounds[2] - 2), (short) (bounds[3] - 2), 0, 0, 0);
                    return;
                }
            case 61:
                {
                    short boxWidth = getBounds()[2];
                    short boxHeight = getBounds()[3];
                    graphics.fillBox((short) 0, (short) 0, boxWidth, boxHeight, 222, 222, 220);
                    graphics.fillBox((short) 1, (short) 1, (short) (boxWidth - 2), (short) (boxHeight - 2), 0, 0, 0);
                    return;
                }
            case 64:
                {
                    short[] bounds = getBounds();
                    graphics.fillBox((short) 0, (short) 0, bounds[2], bounds[3], 222, 222, 220);
                    return;
                }
            case 98:
                graphics.fillBox((short) 0, (short) 0, this.width, this.height, 0, 0, 0);
                drawChild(graphics);
                return;
            case 107:
                if ((GameState) slots[5] == null) {
                    return;
                }
                ((GameState) slots[5]).paintSprite(this.count, graphics, this.originX, this.mode, this.width, this.height, getStateAt(0) != 0, getStateAt(1) != 0);
                return;
            case 152:
                setStateAt(6, (short) (needsUpdate() ? 1 : 0));
                setStateAt(5, (short) 0);
                if (getStateAt(6) != 0) {
                    GameState viewport = (GameState) slots[13];
                    short clipX = graphics.mode;
                    short clipY = graphics.width;
                    short clipWidth = graphics.getShortAt(0);
                    short clipHeight = graphics.originX;
                    short left = viewport.originX;
                    short top = viewport.mode;
                    short viewWidth = viewport.width;
                    int clipRight = clipX + clipWidth;
                    int right = left + viewWidth;
                    int clipBottom = clipY + clipHeight;
                    int bottom = top + viewport.height;
                    // intersect the viewport with the current clip
                    if (clipX > left) {
                        left = clipX;
                    }
                    if (clipY > top) {
                        top = clipY;
                    }
                    if (clipRight < right) {
                        right = clipRight;
                    }
                    if (clipBottom < bottom) {
                        bottom = clipBottom;
                    }
                    short visibleWidth = (short) (right - left);
                    short visibleHeight = (short) (bottom - top);
                    if (visibleWidth > 0 && visibleHeight > 0) {
                        graphics.dup(left, top, visibleWidth, visibleHeight);
                        int scrollX = ((GameState) slots[7]).getPosX();
                        int scrollY = ((GameState) slots[7]).getHighWord();
                        ((GameState) slots[10]).paintTiles(graphics, scrollX, scrollY);
                        ((GameState) slots[8]).paintTiles(graphics, scrollX, scrollY);
                        ((GameState) slots[9]).paintTiles(graphics, scrollX, scrollY);
                        GameState highlighted = (GameState) getDisplayNode().slots[1];
                        if (highlighted != null) {
                            ((GameState) slots[8]).render(graphics, highlighted, scrollX, scrollY);
                        }
                        graphics.dup(clipX, clipY, clipWidth, clipHeight);
                    }
                }
                drawChild(graphics);
                return;
            case 172:
                {
                    short[] bounds = getBounds();
                    short boxWidth = bounds[2];
                    short boxHeight = bounds[3];
                    graphics.fillBox((short) 0, (short) 0, boxWidth, boxHeight, 11, 144, 85);
                    int innerWidth = boxWidth - 2 - 2;
                    short innerWidthShort = (short) innerWidth;
                    int innerHeight = boxHeight - 2 - 2;
                    graphics.fillBox((short) 2, (short) 2, innerWidthShort, (short) innerHeight, 148, 205, 179);
                    graphics.fillBox((short) 3, (short) 3, (short) (innerWidth - 2), (short) (innerHeight - 2), 11, 144, 85);
                    graphics.drawColoredLine((short) 0, (short) 0, (short) 0, (short) (boxHeight - 1), shortTriple(34, 169, 104));
                    graphics.drawColoredLine((short) 0, (short) 0, (short) (boxWidth - 1), (short) 0, shortTriple(60, 211, 139));
                    graphics.drawColoredLine((short) 0, (short) (boxHeight - 1), (short) (boxWidth - 1), (short) (boxHeight - 1), shortTriple(0, 37, 13));
                    graphics.drawColoredLine((short) (boxWidth - 1), (short) 0, (short) (boxWidth - 1), (short) (boxHeight - 1), shortTriple(8, 86, 44));
                    return;
                }
            case 180:
                {
                    TextBuffer text = (TextBuffer) slots[5];
                    GameState font = (GameState) slots[4];
                    int isEmpty;
                    if (text.data[0] == 0) {
                        isEmpty = 1;
                    } else {
                        isEmpty = 0;
                    }
                    if (isEmpty == 0) {
                        if (font == null) {
                            return;
                        }
                        if (getStateAt(0) != 0 && getStateAt(4) > 1) {
                            // multi-line text: packed start/end offsets per line
                            int[] lines = (int[]) slots[6];
                            short lineCount = getStateAt(4);
                            short x = this.originX;
                            short y = this.mode;
                            short width = this.width;
                            short height = this.height;
                            short firstLine = getStateAt(3);
                            byte align = (byte) getStateAt(2);
                            short[] lineWidths = (short[]) slots[7];
                            if (font == null) {
                                return;
                            }
                            int lineHeight = font.getLineGap();
                            int firstHeight = lineHeight - font.getFontMetric();
                            short drawX = (short) (x + graphics.getShortAt(1));
                            short translateY = graphics.getShortAt(2);
                            short drawY = (short) (y + translateY);
                            int fitsHorizontally;
                            if (drawX >= graphics.mode && (short) (drawX + width - 1) <= (short) (graphics.mode + graphics.getShortAt(0) - 1)) {
                                fitsHorizontally = 1;
                            } else {
                                fitsHorizontally = 0;
                            }
                            int horizontalFit = fitsHorizontally;
                            short clipTop = graphics.width;
                            short clipBottom = (short) (graphics.width + graphics.originX - 1);
                            short bottom = (short) (drawY + height - 1);
                            int hidden = clipTop - drawY;
                            int line = firstLine;
                            int visibleTop = drawY;
                            if (hidden > 0) {
                                visibleTop = drawY + hidden;
                                // skip lines scrolled above the clip
                                if (hidden > firstHeight) {
                                    line = firstLine + 1 + (hidden - firstHeight) / lineHeight;
                                    firstHeight = lineHeight;
                                }
                            }
                            if (line > lineCount - 1) {
                                return;
                            }
                            short visibleBottom = bottom;
                            if (bottom > clipBottom) {
                                visibleBottom = clipBottom;
                            }
                            int skipped = (line - firstLine) * lineHeight;
                            short lineY = (short) (drawY - graphics.getShortAt(2) + skipped);
                            int visibleTopLocal = visibleTop - translateY;
                            int visibleBottomLocal = visibleBottom - translateY;
                            int index = line;
                            int lineTop = y + skipped;
                            int lineBottom = lineTop + firstHeight;
                            do {
                                int inside;
                                if (horizontalFit != 0 && lineTop >= visibleTopLocal && lineBottom - 1 <= visibleBottomLocal) {
                                    inside = 1;
                                } else {
                                    inside = 0;
                                }
                                // marks a line lying fully inside the clip
                                graphics.dirty = (short) inside;
                                int end = lines[index] >> 16;
                                int start = lines[index] & 0xffff;
                                font.drawText(graphics, text, (short) (x + alignOffset(align, width, lineWidths[index])), lineY, start, end - start + 1);
                                lineY += lineHeight;
                                index++;
                                lineTop = lineBottom;
                                lineBottom += lineHeight;
                            } while (index < lineCount && lineTop <= visibleBottomLocal);
                            graphics.dirty = 0;
                            return;
                        }
                        short x = this.originX;
                        short y = this.mode;
                        short width = this.width;
                        short height = this.height;
                        byte align = (byte) getStateAt(2);
                        int length = this.count;
                        short lineWidth = ((short[]) slots[7])[0];
                        if (text.data[0] == 0) {
                            return;
                        }
                        short drawX = (short) (x + graphics.getShortAt(1));
                        short drawY = (short) (y + graphics.getShortAt(2));
                        short clipX = graphics.mode;
                        short clipY = graphics.width;
                        short clipWidth = graphics.getShortAt(0);
                        short clipHeight = graphics.originX;
                        if (drawX >= clipX && drawY >= clipY && (short) (drawX + width - 1) <= (short) (clipX + clipWidth - 1)
                                && (short) (drawY + height - 1) <= (short) (clipY + clipHeight - 1)) {
                            graphics.dirty = 1;
                        } else {
                            int overlaps;
                            if (drawX + width > clipX && drawY + height > clipY && clipX + clipWidth > drawX && clipY + clipHeight > drawY) {
                                overlaps = 1;
                            } else {
                                overlaps = 0;
                            }
                            if (overlaps == 0) {
                                return;
                            }
                        }
                        font.drawText(graphics, text, (short) (x + alignOffset(align, width, lineWidth)), y, 0, length);
                        graphics.dirty = 0;
                    }
                    return;
                }
            case 189:
                {
                    int dirty;
                    if (getStateAt(5) == 0 && getStateAt(4) == 0 && !((GameState) slots[5]).needsUpdate()) {
                        dirty = 0;
                    } else {
                        dirty = 1;
                    }
                    setStateAt(5, (short) dirty);
                    setStateAt(4, (short) 0);
                    if (getStateAt(5) != 0) {
                        GameState panel = getLayerNode();
                        if (panel.height != 0) {
                            GameState scroller = (GameState) panel.slots[3];
                            int scrollX = scroller.getPosX();
                            int scrollY = scroller.getHighWord();
                            ((GameState) panel.slots[6]).paintTiles(graphics, scrollX, scrollY);
                            ((GameState) panel.slots[4]).paintTiles(graphics, scrollX, scrollY);
                        }
                    }
                    drawChild(graphics);
                    return;
                }
            case 190:
                {
                    GameState image = (GameState) slots[3];
                    if (image == null) {
                        return;
                    }
                    if (getStateAt(0) == 0 && getStateAt(1) == 0) {
                        graphics.drawRegion(image, this.originX, this.mode, (short) 0, (short) 0, this.width, this.height);
                        return;
                    }
                    graphics.drawTiles(image, image.height, image.dirty, (short) 0, (short) 0, (short) 0, (short) 0, image.height, image.dirty, this.originX,
                            this.mode, this.width, this.height);
                    return;
                }
            default:
                drawChild(graphics);
                return;
        }
    }

    private void load(GameState reader) {
        switch (kind) {
            case 9:
                {
                    short[] values = (short[]) reader.readObject((byte) 6, false, false);
                    slots[1] = values;
                    GameState child = (GameState) reader.readObject((byte) -21, true, false);
                    slots[0] = child;
                    return;
                }
            case 36:
                {
                    String mimeType;
                    switch (reader.readInt()) {
                        case 0:
                            mimeType = "audio/x-wav";
                            break;
                        case 1:
                            mimeType = "audio/midi";
                            break;
                        case 2:
                            mimeType = "Undefined";
                            break;
                        case 3:
                            mimeType = "";
                            break;
                        case 4:
                            mimeType = "audio/aac";
                            break;
                        case 5:
                            mimeType = "audio/x-tone-seq";
                            break;
                        case 6:
                            mimeType = "application/x-smaf";
                            break;
                        case 7:
                            mimeType = "text/x-imelody";
                            break;
                        case 8:
                            mimeType = "audio/mpeg";
                            break;
                        case 9:
                            mimeType = "Undefined";
                            break;
                        case 10:
                            mimeType = "audio/amr";
                            break;
                        case 11:
                            mimeType = "Undefined";
                            break;
                        case 12:
                            mimeType = "Undefined";
                            break;
                        default:
                            mimeType = "Undefined";
                            break;
                    }
                    GameState sound = new GameState(59);
                    slots[0] = sound;
                    ((GameState) slots[0]).slots[1] = mimeType;
                    ((GameState) slots[0]).load(reader);
                    return;
                }
            case 44:
            case 56:
            case 61:
            case 64:
            case 172:
            case 185:
            case 190:
                readFlags(reader);
                return;
            case 45:
                {
                    this.depth = reader.readInt();
                    height = (short) (reader.readBoolean() ? 1 : 0);
                    this.count2 = reader.readInt();
                    Vector items = (Vector) slots[1];
                    int size = reader.readInt();
                    items.removeAllElements();
                    items.ensureCapacity(size);
                    for (int index = 0; index < size; index++) {
                        items.addElement((GameState) reader.readObject((byte) -1, true, false));
                    }
                    dirty = 0;
                    return;
                }
            case 49:
                readFully(reader);
                return;
            case 51:
                {
                    readBounds(reader);
                    short[] color = (short[]) slots[2];
                    color[0] = (short) (reader.readByte() & 0xff);
                    color[1] = (short) (reader.readByte() & 0xff);
                    color[2] = (short) (reader.readByte() & 0xff);
                    return;
                }
            case 58:
                {
                    readFully(reader);
                    int selected = reader.readInt();
                    setStateAt(8, (short) (reader.readBoolean() ? 1 : 0));
                    setStateAt(7, (short) (reader.readBoolean() ? 1 : 0));
                    if (selected >= 0) {
                        selectEntryPlain(selected, false);
                    }
                    return;
                }
            case 59:
                {
                    Object obj = null;
                    byte[] data = reader.readByteArray(reader.readInt());
                    slots[0] = data;
                    return;
                }
            case 88:
                restoreState(reader);
                return;
            case 93:
                {
                    this.count2 = reader.readInt();
                    int count = this.count2;
                    byte[] raw = new byte[count * 4];
                    ((GameState) reader.slots[2]).readFully(raw, 0, count * 4);
                    int[] values = new int[count];
                    int index = 0;
                    int pos = 0;
                    int end = count << 2;
                    // assemble big-endian ints
                    while (pos < end) {
                        int second = pos + 1;
                        int third = second + 1;
                        int high = (raw[second] & 0xff) << 16 | raw[pos] << 24 | (raw[third] & 0xff) << 8;
                        int fourth = third + 1;
                        pos = fourth + 1;
                        values[index] = high | raw[fourth] & 0xff;
                        index++;
                    }
                    slots[1] = values;
                    return;
                }
            case 96:
                readBounds(reader);
                return;
            case 105:
                {
                    copyFrom(reader);
                    GameState target = (GameState) reader.readObject((byte) -58, true, false);
                    slots[5] = target;
                    setStateAt(4, (short) (reader.readBoolean() ? 1 : 0));
                    setStateAt(8, reader.readByte());
                    setStateAt(7, reader.readByte());
                    return;
                }
            case 107:
                {
                    slots[3] = null;
                    readFlags(reader);
                    GameState sprite = (GameState) reader.readObject((byte) -57, true, false);
                    slots[5] = sprite;
                    this.count = reader.readInt();
                    setFrame(this.count);
                    return;
                }
            case 122:
                {
                    int totalLength = reader.readInt();
                    int bodyLength = totalLength;
                    short entryCount = reader.readShort();
                    short extraLength = reader.readShort();
                    boolean keep = reader.readBoolean();
                    int headerSize = 33;
                    int entryBytes = entryCount * 3;
                    if (entryCount > 0) {
                        entryBytes += 12;
                        headerSize = 33 + entryBytes;
                    }
                    if (extraLength > 0) {
                        headerSize += extraLength + 12;
                        bodyLength = totalLength - (extraLength + 4);
                    }
                    byte[] out = new byte[headerSize + (4 + bodyLength - 21 + 10 + 4)];
                    int pos = writeTo(reader, 17, out, writeUtf16("", out, 0)) + entryBytes;
                    if (extraLength > 0) {
                        int pos1 = pos + 1;
                        out[pos] = 0;
                        int pos2 = pos1 + 1;
                        out[pos1] = 0;
                        int pos3 = pos2 + 1;
                        out[pos2] = (byte) (extraLength >>> 8);
                        int pos4 = pos3 + 1;
                        out[pos3] = (byte) (extraLength & 0xff);
                        pos = writeTo(reader, extraLength + 4, out, writeUtf16("", out, pos4));
                    }
                    writeUtf16("", out, writeTo(reader, bodyLength - 21, out, writeUtf16("", out, writeTo(reader, 4, out, pos))));
                    loadImage(out, (byte[]) reader.readObject((byte) 3, false, false));
                    if (!keep) {
                        out = null;
                    }
                    slots[0] = out;
                    return;
                }
            case 130:
                {
                    GameState source = (GameState) reader.readObject((byte) -21, true, false);
                    height = source.height;
                    dirty = source.dirty;
                    byte[] patch = (byte[]) reader.readObject((byte) 3, false, false);
                    loadImage((byte[]) source.slots[0], patch);
                    slots[0] = null;
                    return;
                }
            case 165:
                {
                    GameState sheet = (GameState) reader.readObject((byte) -90, true, false);
                    slots[1] = sheet;
                    GameState sprite = (GameState) reader.readObject((byte) 5, true, false);
                    slots[0] = sprite;
                    GameState source = (GameState) slots[1];
                    if (source instanceof GameState && reachable(((GameState) source).kind, (short) 118)) {
                        ((GameState) slots[0]).slots[1] = (short[]) ((GameState) slots[1]).slots[2];
                        short[] frames = (short[]) ((GameState) slots[0]).slots[1];
                        int frameCount = ((short[]) ((GameState) slots[0]).slots[1]).length >> 3;
                        GameState owner = (GameState) slots[1];
                        if (((short[]) owner.slots[3])[1] == 0) {
                            // build a lookup from frame id to frame index
                            int first = frames[7] & 0xff;
                            int last = frames[(frameCount - 1 << 3) + 7] & 0xff;
                            short[] lookup = (short[]) owner.slots[3];
                            for (int id = first; id <= last; id++) {
                                lookup[2 + id - first] = -1;
                            }
                            for (int frame = 0; frame < frameCount; frame++) {
                                lookup[2 + (frames[(frame << 3) + 7] & 0xff) - first] = (short) frame;
                            }
                            lookup[0] = (short) first;
                            lookup[1] = (short) (last - first + 1);
                        }
                    }
                    return;
                }
            case 166:
                {
                    restoreState(reader);
                    short[] values = (short[]) reader.readObject((byte) 20, false, false);
                    slots[3] = values;
                    return;
                }
            case 180:
                {
                    readBounds(reader);
                    slots[5] = null;
                    TextBuffer text = (TextBuffer) reader.readObject((byte) 4, false, false);
                    slots[5] = text;
                    this.count = cStringLength(((TextBuffer) slots[5]).data);
                    GameState font = (GameState) reader.readObject((byte) 22, false, false);
                    slots[4] = font;
                    setStateAt(2, reader.readByte());
                    reader.readShort();
                    setStateAt(0, (short) (reader.readBoolean() ? 1 : 0));
                    layoutText();
                    return;
                }
            default:
                copyFrom(reader);
                return;
        }
    }

    private void syncProperty(int property, boolean apply, GameState animation) {
        short type = this.kind;
        if (type != 51) {
            if (type != 86 && type != 45 && type != 88 && type != 158 && type != 166) {
                if (type != 107) {
                    transferParams(property, apply, animation);
                    return;
                }
                if (property == 7) {
                    if (apply) {
                        int[] current = (int[]) slots[6];
                        for (int i = 0; i < 1; i++) {
                            current[i] = ((int[]) animation.slots[2])[i];
                            if ((byte) animation.dirty != 0) {
                                current[i] += ((int[]) animation.slots[2])[4 + i];
                            }
                        }
                        setFrame(current[0]);
                        return;
                    }
                    int[] saved = new int[1];
                    saved[0] = count;
                    for (int i = 0; i < 1; i++) {
                        ((int[]) animation.slots[2])[4 + i] = saved[i];
                    }
                } else {
                    transferParams(property, apply, animation);
                }
                return;
            }
            return;
        }
        switch (property) {
            case 8:
                {
                    if (apply) {
                        int[] values = (int[]) animation.slots[2];
                        short[] color = new short[3];
                        if ((byte) animation.dirty != 0) {
                            color[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                            color[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                            color[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                        } else {
                            color[0] = (short) ((byte) values[0] & 0xff);
                            color[1] = (short) ((byte) values[1] & 0xff);
                            color[2] = (short) ((byte) values[2] & 0xff);
                        }
                        setTriple(color);
                        return;
                    }
                    short[] color = (short[]) slots[2];
                    int[] values = (int[]) animation.slots[2];
                    values[4] = color[0];
                    values[5] = color[1];
                    values[6] = color[2];
                    return;
                }
            default:
                transferParams(property, apply, animation);
                return;
        }
    }
}
