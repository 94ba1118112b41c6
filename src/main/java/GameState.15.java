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
                        setToggled(toggled);
                        handled = true;
                    } else {
                        handled = false;
                    }
                    return handled;
                }
                return handleBaseEvent(source, event, arg);
            }
            if (-124 == event) {
                for (int index = 0; index < count2; index++) {
                    if (getChild(index).contains(source)) {
                        select(index, true);
                        sendEvent(this, -111, arg);
                        // stop once the child holding the source is found
                        index = count2;
                    }
                }
            }
            return handleBaseEvent(source, event, arg);
        }
        boolean handled;
        switch (event) {
            case -118:
                source.setFocusChild((GameState) null);
                handled = true;
                break;
            case -117:
                {
                    GameState controller = findController();
                    byte mode = (byte) controller.getParam(8);
                    GameState previous;
                    if (mode == 1) {
                        previous = (GameState) controller.slots[7];
                    } else {
                        previous = (GameState) slots[5];
                    }
                    GameState target = previous;
                    GameState focus = null;
                    if (previous != null) {
                        if (getFocusChild() == null) {
                            focus = previous.getFocusChild();
                        }
                        if (mode == 1) {
                            sendEvent(target, -116, -1);
                            controller.slots[7] = this;
                        } else if (mode == 2) {
                            target.setFocusChild((GameState) null);
                        }
                        if (focus != null) {
                            setFocusChild(focus);
                        }
                    }
                    controller.finishAction();
                    invalidate();
                    controller.setParam(8, (short) 0);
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
                        next.sendEvent(node, -118, -1);
                    }
                    handled = true;
                    break;
                }
            case -115:
                if ((GameState) slots[5] != null) {
                    setFocusChild((GameState) null);
                    ((GameState) slots[5]).sendEvent(source, event, arg);
                } else {
                    GameState controller = findController();
                    sendEvent((GameState) controller.slots[7], -116, -1);
                    controller.slots[7] = this;
                    controller.setParam(8, (short) 0);
                    GameState current = findController();
                    GameState active = (GameState) current.slots[7];
                    GameState parent = (GameState) active.slots[5];
                    if (parent != null) {
                        GameState latest = findController();
                        latest.setParam(8, (short) 1);
                        latest.invalidate();
                        parent.sendEvent((GameState) latest.slots[7], -117, -3);
                    } else {
                        current.invalidate();
                        current.slots[7] = null;
                        active.setFocusChild((GameState) null);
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
                    graphics.fillRect((short) 0, (short) 0, bounds[2], bounds[3], 3, 36, 21);
                    graphics.fillRect((short) 1, (short) 1, (short) (bounds[2] - 2), (short) (bounds[3] - 2), 253, 168, 35);
                    return;
                }
            case 51:
                graphics.fillRect(this.originX, this.mode, this.width, this.height, ((short[]) slots[2])[0], ((short[]) slots[2])[1], ((short[]) slots[2])[2]);
                return;
            case 56:
                {
                    short[] bounds = getBounds();
                    if (this.count == 0) {
                        graphics.fillRect((short) 0, (short) 0, bounds[2], bounds[3], 51, 188, 119);
                    } else if (this.count == 1) {
                        graphics.fillRect((short) 0, (short) 0, bounds[2], bounds[3], 156, 156, 156);
                        graphics.drawLine((short) 0, (short) 0, (short) (bounds[2] - 1), (short) 0, rgb(123, 123, 123));
                    }
                    graphics.fillRect((short) 1, (short) 1, (short) (bounds[2] - 2), (short) (bounds[3] - 2), 0, 0, 0);
                    return;
                }
            case 61:
                {
                    short boxWidth = getBounds()[2];
                    short boxHeight = getBounds()[3];
                    graphics.fillRect((short) 0, (short) 0, boxWidth, boxHeight, 222, 222, 220);
                    graphics.fillRect((short) 1, (short) 1, (short) (boxWidth - 2), (short) (boxHeight - 2), 0, 0, 0);
                    return;
                }
            case 64:
                {
                    short[] bounds = getBounds();
                    graphics.fillRect((short) 0, (short) 0, bounds[2], bounds[3], 222, 222, 220);
                    return;
                }
            case 98:
                graphics.fillRect((short) 0, (short) 0, this.width, this.height, 0, 0, 0);
                paintChildren(graphics);
                return;
            case 107:
                if ((GameState) slots[5] == null) {
                    return;
                }
                ((GameState) slots[5]).drawFrame(this.count, graphics, this.originX, this.mode, this.width, this.height, getParam(0) != 0, getParam(1) != 0);
                return;
            case 152:
                setParam(6, (short) (isDirty() ? 1 : 0));
                setParam(5, (short) 0);
                if (getParam(6) != 0) {
                    GameState viewport = (GameState) slots[13];
                    short clipX = graphics.mode;
                    short clipY = graphics.width;
                    short clipWidth = graphics.getMetric(0);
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
                        graphics.setClip(left, top, visibleWidth, visibleHeight);
                        int scrollX = ((GameState) slots[7]).getScrollX();
                        int scrollY = ((GameState) slots[7]).getScrollY();
                        ((GameState) slots[10]).paintOffset(graphics, scrollX, scrollY);
                        ((GameState) slots[8]).paintOffset(graphics, scrollX, scrollY);
                        ((GameState) slots[9]).paintOffset(graphics, scrollX, scrollY);
                        GameState highlighted = (GameState) findScene().slots[1];
                        if (highlighted != null) {
                            ((GameState) slots[8]).paintHighlight(graphics, highlighted, scrollX, scrollY);
                        }
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                }
                paintChildren(graphics);
                return;
            case 172:
                {
                    short[] bounds = getBounds();
                    short boxWidth = bounds[2];
                    short boxHeight = bounds[3];
                    graphics.fillRect((short) 0, (short) 0, boxWidth, boxHeight, 11, 144, 85);
                    int innerWidth = boxWidth - 2 - 2;
                    short innerWidthShort = (short) innerWidth;
                    int innerHeight = boxHeight - 2 - 2;
                    graphics.fillRect((short) 2, (short) 2, innerWidthShort, (short) innerHeight, 148, 205, 179);
                    graphics.fillRect((short) 3, (short) 3, (short) (innerWidth - 2), (short) (innerHeight - 2), 11, 144, 85);
                    graphics.drawLine((short) 0, (short) 0, (short) 0, (short) (boxHeight - 1), rgb(34, 169, 104));
                    graphics.drawLine((short) 0, (short) 0, (short) (boxWidth - 1), (short) 0, rgb(60, 211, 139));
                    graphics.drawLine((short) 0, (short) (boxHeight - 1), (short) (boxWidth - 1), (short) (boxHeight - 1), rgb(0, 37, 13));
                    graphics.drawLine((short) (boxWidth - 1), (short) 0, (short) (boxWidth - 1), (short) (boxHeight - 1), rgb(8, 86, 44));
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
                        if (getParam(0) != 0 && getParam(4) > 1) {
                            // multi-line text: packed start/end offsets per line
                            int[] lines = (int[]) slots[6];
                            short lineCount = getParam(4);
                            short x = this.originX;
                            short y = this.mode;
                            short width = this.width;
                            short height = this.height;
                            short firstLine = getParam(3);
                            byte align = (byte) getParam(2);
                            short[] lineWidths = (short[]) slots[7];
                            if (font == null) {
                                return;
                            }
                            int lineHeight = font.lineHeight();
                            int firstHeight = lineHeight - font.lineGap();
                            short drawX = (short) (x + graphics.getMetric(1));
                            short translateY = graphics.getMetric(2);
                            short drawY = (short) (y + translateY);
                            int fitsHorizontally;
                            if (drawX >= graphics.mode && (short) (drawX + width - 1) <= (short) (graphics.mode + graphics.getMetric(0) - 1)) {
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
                            short lineY = (short) (drawY - graphics.getMetric(2) + skipped);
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
                        byte align = (byte) getParam(2);
                        int length = this.count;
                        short lineWidth = ((short[]) slots[7])[0];
                        if (text.data[0] == 0) {
                            return;
                        }
                        short drawX = (short) (x + graphics.getMetric(1));
                        short drawY = (short) (y + graphics.getMetric(2));
                        short clipX = graphics.mode;
                        short clipY = graphics.width;
                        short clipWidth = graphics.getMetric(0);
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
                    if (getParam(5) == 0 && getParam(4) == 0 && !((GameState) slots[5]).isDirty()) {
                        dirty = 0;
                    } else {
                        dirty = 1;
                    }
                    setParam(5, (short) dirty);
                    setParam(4, (short) 0);
                    if (getParam(5) != 0) {
                        GameState panel = findPanel();
                        if (panel.height != 0) {
                            GameState scroller = (GameState) panel.slots[3];
                            int scrollX = scroller.getScrollX();
                            int scrollY = scroller.getScrollY();
                            ((GameState) panel.slots[6]).paintOffset(graphics, scrollX, scrollY);
                            ((GameState) panel.slots[4]).paintOffset(graphics, scrollX, scrollY);
                        }
                    }
                    paintChildren(graphics);
                    return;
                }
            case 190:
                {
                    GameState image = (GameState) slots[3];
                    if (image == null) {
                        return;
                    }
                    if (getParam(0) == 0 && getParam(1) == 0) {
                        graphics.drawImage(image, this.originX, this.mode, (short) 0, (short) 0, this.width, this.height);
                        return;
                    }
                    graphics.drawScaledRegion(image, image.height, image.dirty, (short) 0, (short) 0, (short) 0, (short) 0, image.height, image.dirty, this.originX,
                            this.mode, this.width, this.height);
                    return;
                }
            default:
                paintChildren(graphics);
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
                loadBounds(reader);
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
                loadContainer(reader);
                return;
            case 51:
                {
                    loadRect(reader);
                    short[] color = (short[]) slots[2];
                    color[0] = (short) (reader.readByte() & 0xff);
                    color[1] = (short) (reader.readByte() & 0xff);
                    color[2] = (short) (reader.readByte() & 0xff);
                    return;
                }
            case 58:
                {
                    loadContainer(reader);
                    int selected = reader.readInt();
                    setParam(8, (short) (reader.readBoolean() ? 1 : 0));
                    setParam(7, (short) (reader.readBoolean() ? 1 : 0));
                    if (selected >= 0) {
                        select(selected, false);
                    }
                    return;
                }
            case 59:
                {
                    Object obj = null;
                    byte[] data = reader.readBytes(reader.readInt());
                    slots[0] = data;
                    return;
                }
            case 88:
                loadGroup(reader);
                return;
            case 93:
                {
                    this.count2 = reader.readInt();
                    int count = this.count2;
                    byte[] raw = new byte[count * 4];
                    ((GameState) reader.slots[2]).readInto(raw, 0, count * 4);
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
                loadRect(reader);
                return;
            case 105:
                {
                    loadCommon(reader);
                    GameState target = (GameState) reader.readObject((byte) -58, true, false);
                    slots[5] = target;
                    setParam(4, (short) (reader.readBoolean() ? 1 : 0));
                    setParam(8, reader.readByte());
                    setParam(7, reader.readByte());
                    return;
                }
            case 107:
                {
                    slots[3] = null;
                    loadBounds(reader);
                    GameState sprite = (GameState) reader.readObject((byte) -57, true, false);
                    slots[5] = sprite;
                    this.count = reader.readInt();
                    applyValue(this.count);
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
                    int pos = copyBytes(reader, 17, out, writeString("", out, 0)) + entryBytes;
                    if (extraLength > 0) {
                        int pos1 = pos + 1;
                        out[pos] = 0;
                        int pos2 = pos1 + 1;
                        out[pos1] = 0;
                        int pos3 = pos2 + 1;
                        out[pos2] = (byte) (extraLength >>> 8);
                        int pos4 = pos3 + 1;
                        out[pos3] = (byte) (extraLength & 0xff);
                        pos = copyBytes(reader, extraLength + 4, out, writeString("", out, pos4));
                    }
                    writeString("", out, copyBytes(reader, bodyLength - 21, out, writeString("", out, copyBytes(reader, 4, out, pos))));
                    mergeBytes(out, (byte[]) reader.readObject((byte) 3, false, false));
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
                    mergeBytes((byte[]) source.slots[0], patch);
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
                    if (source instanceof GameState && isKindOf(((GameState) source).kind, (short) 118)) {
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
                    loadGroup(reader);
                    short[] values = (short[]) reader.readObject((byte) 20, false, false);
                    slots[3] = values;
                    return;
                }
            case 180:
                {
                    loadRect(reader);
                    slots[5] = null;
                    TextBuffer text = (TextBuffer) reader.readObject((byte) 4, false, false);
                    slots[5] = text;
                    this.count = textLength(((TextBuffer) slots[5]).data);
                    GameState font = (GameState) reader.readObject((byte) 22, false, false);
                    slots[4] = font;
                    setParam(2, reader.readByte());
                    reader.readShort();
                    setParam(0, (short) (reader.readBoolean() ? 1 : 0));
                    layoutText();
                    return;
                }
            default:
                loadCommon(reader);
                return;
        }
    }

    private void syncProperty(int property, boolean apply, GameState animation) {
        short type = this.kind;
        if (type != 51) {
            if (type != 86 && type != 45 && type != 88 && type != 158 && type != 166) {
                if (type != 107) {
                    syncBaseProperty(property, apply, animation);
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
                        applyValue(current[0]);
                        return;
                    }
                    int[] saved = new int[1];
                    saved[0] = count;
                    for (int i = 0; i < 1; i++) {
                        ((int[]) animation.slots[2])[4 + i] = saved[i];
                    }
                } else {
                    syncBaseProperty(property, apply, animation);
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
                        setColor(color);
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
                syncBaseProperty(property, apply, animation);
                return;
        }
    }
}
