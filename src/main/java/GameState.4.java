import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class GameState
{
    public static int nextId = 1;
    public static GameState instance;
    public static short[] shortTable;
    public static int[] indexTable;
    public int depth;
    public int offset;
    public int index;
    public int index2;
    public int count2;
    public int count;
    public short height;
    public short dirty;
    public short kind;
    public Object[] slots;
    public short originX;
    public short mode;

    public final boolean isComplete2()
    {
        // This reports whether an object and the parts it depends on are ready. Container kinds
        // ask the children in particular slots, and an empty optional slot usually counts as not
        // complete. Kind 43 is the exception: there, empty slots count as complete.
        switch (this.kind)
        {
            case 55:
            case 126:
            case 11:
            case 108:
                return true;

            case 26:
                if(slots[6] != null && ((GameState)slots[6]).isComplete2())
                    return true;
                break;

            case 16:
                {
                    GameState child = (GameState)slots[1];
                    if(child != null && child.isComplete2())
                        return true;
                    break;
                }

            default:
                // Kinds with no case of their own are complete when their chain is ready and they
                // either have zero height or their root layer is linked.
                if(isChainReady() && (height == 0 || getLayerNode().isLinked()))
                    return true;
                break;

            case 85:
            case 112:
            case 151:
            case 170:
            case 182:
                return allChildrenReady();

            case 18:
                return getNextChild().isComplete2();

            case 155:
                if(slots[7] != null && ((GameState)slots[7]).isComplete2())
                    return true;
                break;

            case 76:
                return ((GameState)slots[0]).isComplete2();

            case 62:
                if(slots[2] != null && ((GameState)slots[2]).isComplete2())
                    return true;
                break;

            case 15:
                {
                    boolean flag = ((short[])slots[5])[0] != 0;
                    if(flag || slots[2] != null && ((GameState)slots[2]).isComplete2())
                        return true;
                    break;
                }

            case 141:
                if(slots[3] != null && ((GameState)slots[3]).isComplete2())
                    return true;
                break;

            case 30:
                if(slots[3] != null && ((GameState)slots[3]).isComplete2())
                    return true;
                break;

            case 23:
            case 32:
            case 102:
            case 125:
            case 150:
            case 169:
                return isChainReady();

            case 132:
                if(slots[10] != null && ((GameState)slots[10]).isComplete2())
                    return true;
                break;

            case 113:
                // Kind 113 counts as complete only in state 6; isDeferred treats every state other
                // than 0 and 6 as pending.
                if((byte)dirty == 6)
                    return true;
                break;

            case 103:
                if(slots[4] != null && ((GameState)slots[4]).isComplete2())
                    return true;
                break;

            case 104:
                if(allChildrenReady() && slots[20] != null && ((GameState)slots[20]).isComplete2() && slots[19] != null && ((GameState)slots[19]).isComplete2())
                    return true;
                break;

            case 124:
                if(slots[2] != null && ((GameState)slots[2]).isComplete2())
                    return true;
                break;

            case 43:
                if((slots[1] == null || ((GameState)slots[1]).isComplete2()) && (slots[0] == null || ((GameState)slots[0]).isComplete2()) && (slots[3] == null || ((GameState)slots[3]).isComplete2()) && (slots[4] == null || ((GameState)slots[4]).isComplete2()))
                    return true;
                break;

            case 197:
                if(slots[0] != null && ((GameState)slots[0]).isComplete2())
                    return true;
                break;

            case 80:
                if(slots[1] != null && ((GameState)slots[1]).isComplete2())
                    return true;
                break;

            case 77:
                if(slots[0] != null && ((GameState)slots[0]).isComplete2())
                    return true;
                break;

            case 183:
                if(isChainReady())
                {
                    GameState buffer = (GameState)slots[15];
                    // Slots 14, 12 and 13 are dereferenced without null checks, so kind 183
                    // expects them to be set whenever slot 15 is set.
                    if(buffer != null && buffer.isComplete2() && ((GameState)slots[14]).isComplete2() && ((GameState)slots[12]).hasActiveChild() && ((GameState)slots[13]).isStageReady())
                        return true;
                }
                break;

            case 152:
                if(slots[6] != null && ((GameState)slots[6]).isComplete2() && ((GameState)slots[10]).isComplete2() && ((GameState)slots[8]).isComplete2() && ((GameState)slots[11]).isComplete2())
                    return true;
                break;
        }
        return false;
    }

    private void release()
    {
        // This tears down an object according to its kind. Owned children are released before
        // their references are cleared. Shared resources go through release(GameState), and kinds
        // with no case of their own fall through to propagate(null).
        switch(kind)
        {
            case 4:
            case 19:
            case 161:
                releaseNext();
                return;

            case 34:
            case 94:
            case 129:
                slots[9] = null;
                releaseChain();
                return;

            case 75:
                releaseChain();
                return;

            case 42:
            case 95:
                slots[12] = null;
                releaseNext();
                return;

            case 100:
                if(slots[11] != null)
                {
                    for(int i = 0; i < getIntAt(1); i++)
                        ((GameState[])slots[11])[i] = null;

                }
                slots[11] = null;
                setIntAt(1, 0);
                releaseNext();
                return;

            case 113:
                if(isDeferred())
                {
                    ((Vector)quarivik.root.slots[5]).removeElement(this);
                    dirty = 0;
                    return;
                } else
                {
                    slots[4] = null;
                    dirty = 0;
                    return;
                }

            case 164:
                releaseNext();
                return;

            case 132:
                for(int idx = 0; idx < 10; idx++)
                    if(((GameState[])slots[9])[idx] != null)
                    {
                        ((GameState[])slots[9])[idx].release();
                        ((GameState[])slots[9])[idx] = null;
                        ((GameState[])slots[16])[idx] = null;
                    }

                if(slots[8] != null)
                {
                    ((GameState)slots[8]).release();
                    slots[8] = null;
                    slots[8] = null;
                }
                for(int idx = 0; idx < ((GameState[])slots[15]).length; idx++)
                {
                    ((GameState[])slots[15])[idx] = null;
                }
                slots[7] = null;
                slots[11] = null;
                slots[12] = null;
                if(slots[10] != null)
                {
                    release((GameState)slots[10]);
                    slots[10] = null;
                }
                slots[14] = null;
                return;

            case 55:
            case 126:
                return;

            case 85:
                slots[11] = null;
                slots[12] = null;
                destroy();
                return;

            case 170:
                slots[14] = null;
                slots[11] = null;
                destroy();
                return;

            case 182:
                slots[11] = null;
                destroy();
                return;

            case 112:
                destroy();
                return;

            case 53:
                releaseNext();
                return;

            case 183:
                if(slots[14] != null)
                {
                    // The pause is lifted only when both slot 14 and slot 13 report complete, and
                    // this check must come before slot 14 is released.
                    if(((GameState)slots[14]).isComplete2() && ((GameState)slots[13]).isStageReady())
                        setPaused(false);
                    ((GameState)slots[14]).removeFromParent();
                    ((GameState)slots[14]).release();
                    ((GameState)slots[14]).propagate(null);
                }
                releaseItemB();
                if(slots[11] != null)
                {
                    removeChild3((GameState)slots[11]);
                    ((GameState)slots[11]).clearSlots();
                    slots[11] = null;
                }
                releaseItemA();
                ((GameState)slots[16]).clearSlots();
                closeOverlay();
                ((GameState)slots[12]).clearSlots();
                // The pod manager is reached through the global instance, so this object's
                // teardown also detaches shared state held there.
                GameState podManager = (GameState)((GameState)getInstance().slots[11]).slots[9];
                if(slots[15] != null)
                {
                    podManager.detach();
                    podManager.clear();
                    podManager.setPrimary(null);
                    release((GameState)slots[15]);
                }
                releaseLinks();
                return;

            case 77:
                if(slots[2] != null)
                    ((GameState)slots[2]).propagate(null);
                slots[2] = null;
                slots[1] = null;
                if(slots[0] != null)
                {
                    release((GameState)slots[0]);
                    slots[0] = null;
                }
                return;

            case 158:
                for(int i1 = 0; i1 < 3; i1++)
                {
                    if((GameState)((GameState[])slots[0])[i1] != null)
                    {
                        ((GameState[])slots[0])[i1].release();
                        ((GameState[])slots[0])[i1] = null;
                    }
                    if((GameState)((GameState[])slots[2])[i1] != null)
                    {
                        ((GameState[])slots[2])[i1].propagate(null);
                        ((GameState[])slots[2])[i1] = null;
                    }
                }
                return;

            case 144:
                slots[9] = null;
                slots[12] = null;
                setIntAt(1, -1);
                int i2 = 0;
                do
                {
                    if(i2 >= 5)
                        break;
                    if(((GameState[])slots[11])[i2] != null)
                    {
                        ((GameState[])slots[11])[i2].release();
                        ((GameState[])slots[11])[i2] = null;
                        ((GameState[])slots[17])[i2] = null;
                    }
                    i2++;
                } while(true);
                for(int i3 = 0; i3 < ((GameState[])slots[17]).length; i3++)
                    ((GameState[])slots[17])[i3] = null;

                for(int i4 = 0; i4 < ((GameState[])slots[16]).length; i4++)
                    ((GameState[])slots[16])[i4] = null;

                releaseNext();
                return;

            case 151:
                for(int i5 = 0; i5 < ((GameState[])slots[11]).length; i5++)
                    ((GameState[])slots[11])[i5] = null;

                destroy();
                return;

            case 152:
                ((GameState)slots[6]).release();
                removeFromParent();
                ((GameState)slots[10]).release();
                ((GameState)slots[8]).release();
                slots[13] = null;
                slots[12] = null;
                ((GameState)slots[7]).setRenderer(null);
                slots[9] = null;
                if(slots[11] != null)
                {
                    release((GameState)slots[11]);
                    slots[11] = null;
                }
                return;

            case 141:
                slots[2] = null;
                slots[0] = null;
                for(int i6 = 0; i6 < ((GameState[])slots[1]).length; i6++)
                    ((GameState[])slots[1])[i6] = null;

                if(slots[3] != null)
                {
                    release((GameState)slots[3]);
                    slots[3] = null;
                }
                return;

            case 23:
            case 32:
            case 102:
            case 125:
            case 150:
            case 169:
                releaseLinks();
                return;

            case 11:
                if(slots[0] != null)
                {
                    ((GameState)slots[0]).release();
                    slots[0] = null;
                }
                return;

            case 15:
                for(int i16 = 0; i16 < ((short[])slots[5]).length; i16++)
                    ((short[])slots[5])[i16] = 0;

                if(slots[2] != null)
                {
                    release((GameState)slots[2]);
                    slots[2] = null;
                }
                return;

            case 26:
                ((GameState)slots[6]).release();
                return;

            case 124:
                for(int i17 = 0; i17 < ((GameState[])slots[0]).length; i17++)
                    ((GameState[])slots[0])[i17] = null;

                if(slots[2] != null)
                    release((GameState)slots[2]);
                slots[2] = null;
                slots[3] = null;
                slots[1] = null;
                return;

            case 62:
                for(int i7 = 0; i7 < ((GameState[])slots[1]).length; i7++)
                    ((GameState[])slots[1])[i7] = null;

                if(slots[2] != null)
                {
                    release((GameState)slots[2]);
                    slots[2] = null;
                }
                slots[0] = null;
                return;

            case 155:
                slots[10] = null;
                slots[6] = null;
                slots[11] = null;
                if(slots[12] != null)
                {
                    ((GameState)slots[12]).propagate(null);
                    slots[12] = null;
                }
                for(int i8 = 0; i8 < ((TextBuffer[])slots[8]).length; i8++)
                    ((TextBuffer[])slots[8])[i8] = null;

                if(slots[7] != null)
                {
                    release((GameState)slots[7]);
                    slots[7] = null;
                }
                return;

            case 76:
                ((GameState)slots[0]).release();
                slots[1] = null;
                return;

            case 103:
                GameState buf = (GameState)slots[2];
                for(int i9 = 0; i9 < 5; i9++)
                    ((GameState[])buf.slots[1])[i9] = null;

                buf.slots[0] = null;
                for(int i10 = 0; i10 < 4; i10++)
                    ((GameState[])buf.slots[2])[i10] = null;

                release((GameState)slots[4]);
                slots[4] = null;
                return;

            case 30:
                if(slots[2] != null)
                {
                    ((GameState)slots[2]).release();
                    slots[2] = null;
                }
                slots[1] = null;
                slots[7] = null;
                slots[4] = null;
                slots[5] = null;
                slots[6] = null;
                if(slots[3] != null)
                {
                    release((GameState)slots[3]);
                    slots[3] = null;
                }
                return;

            case 104:
                ((GameState)slots[28]).setScrollingLabel(null);
                slots[28] = null;
                ((GameState)slots[11]).setParentLink(null);
                slots[11] = null;
                ((GameState)slots[12]).setParentLink(null);
                slots[12] = null;
                slots[32] = null;
                slots[34] = null;
                slots[24] = null;
                slots[33] = null;
                slots[36] = null;
                slots[23] = null;
                slots[15] = null;
                for(int i11 = 0; i11 < 4; i11++)
                {
                    if(((GameState[])slots[13])[i11] != null)
                    {
                        ((GameState[])slots[13])[i11].release();
                        ((GameState[])slots[13])[i11] = null;
                    }
                }

                for(int i12 = 0; i12 < ((GameState[])slots[37]).length; i12++)
                    ((GameState[])slots[37])[i12] = null;

                for(int i13 = 0; i13 < ((GameState[])slots[18]).length; i13++)
                    ((GameState[])slots[18])[i13] = null;

                for(int i14 = 0; i14 < ((GameState[])slots[17]).length; i14++)
                    ((GameState[])slots[17])[i14] = null;

                for(int i15 = 0; i15 < ((GameState[])slots[29]).length; i15++)
                    ((GameState[])slots[29])[i15] = null;

                slots[25] = null;
                slots[26] = null;
                if(slots[30] != null)
                {
                    GameState g = (GameState)slots[30];
                    // Kind 67 has its own reset; other kinds are unlinked by hand, and count -1
                    // marks them as detached.
                    if(g.kind != 67)
                    {
                        g.slots[1] = null;
                        g.count = -1;
                    } else
                    {
                        g.resetState2(false);
                    }
                    slots[30] = null;
                }
                slots[38] = null;
                slots[31] = null;
                if(slots[14] != null)
                {
                    ((GameState)slots[14]).setParent(null);
                    slots[14] = null;
                }
                slots[16] = null;
                slots[35] = null;
                release((GameState)slots[20]);
                slots[20] = null;
                release((GameState)slots[19]);
                slots[19] = null;
                destroy();
                return;

            case 61:
                clearChildren();
                propagate(null);
                return;

            case 18:
                {
                    GameState g2 = getLayerNode();
                    // The next child is released only when the root layer is not holding it as its
                    // current pod state. Otherwise the shared object would be freed while it is
                    // still in use.
                    boolean podStateMatch = g2.slots[8] != null && (GameState)g2.slots[8] == getRoot().getNextChild();
                    if(!podStateMatch)
                        getNextChild().release();
                    return;
                }
        }
        propagate(null);
    }

    private boolean isDeferred()
    {
        if(kind != 196)
        {
            // Dirty is compared as a byte, so only its low 8 bits count. States 0 and 6 count as
            // settled, and every other state counts as deferred. Kind 196 instead counts as
            // deferred whenever slots[1] is set.
            if((byte)dirty != 6 && (byte)dirty != 0)
                return true;
            return false;
        }
        if(slots[1] != null)
            return true;
        return false;
    }

    // Reads an object reference: 0 reads a new object of the given type, 1 is null,
    // anything else points into the linked tables first and then into this one.
    private Object readObject(byte type, boolean readType, boolean flag)
    {
        short ref = readShort();
        Object result;
        // A reference of 0 means a new object follows inline: its type byte is read only when
        // readType is set, and the object is stored at the next free position of this table, so
        // later references can point back to it.
        if(ref == 0)
        {
            byte objectType = type;
            if(readType)
                objectType = readByte();
            // The slot is claimed before the value is read, because a nested load or a recursive
            // readObject call also takes slots. This keeps positions in the order the references
            // first appear in the stream.
            int slot = this.depth;
            this.depth = slot + 1;
            Object[] table = (Object[])slots[5];
            Object value;
            switch(objectType)
            {
                case -4:
                    value = new Short(readShort());
                    break;

                case -3:
                    value = new Byte(readByte());
                    break;

                case -2:
                    value = new Boolean(readBoolean());
                    break;

                case 1:
                    {
                        GameState obj = new GameState(190);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 2:
                    {
                        GameState obj = new GameState(122);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 3:
                    // The element count read here is scaled to bytes as 3 bytes per entry plus a
                    // 4-byte header. For example, a count of 10 reads 34 bytes.
                    value = readByteArray(readShort() * 3 + 4);
                    break;

                case 4:
                    {
                        TextBuffer text = new TextBuffer();
                        value = text;
                        short length = readShort();
                        text.data = null;
                        text.data = readByteArray(length);
                        break;
                    }

                case 5:
                    {
                        GameState obj = new GameState(9);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 6:
                    // The count read here is shifted left by 3, giving 8 shorts per entry. For
                    // example, 5 entries read 40 shorts.
                    value = readShortArray(readShort() << 3);
                    break;

                case 7:
                    {
                        GameState obj = new GameState(36);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 8:
                    {
                        GameState font = new GameState(118);
                        value = font;
                        short[] glyphs = (short[])readObject((byte)6, false, false);
                        font.slots[2] = glyphs;
                        // The widths array is sized from the stream but left zero-filled at this
                        // point.
                        short[] widths = new short[readInt()];
                        font.slots[3] = widths;
                        byte[] metrics = (byte[])font.slots[0];
                        metrics[15] = readByte();
                        metrics[16] = readByte();
                        metrics[0] = readByte();
                        // the first byte is the format version; newer versions carry more metrics
                        if(metrics[0] > 3)
                        {
                            metrics[1] = readByte();
                            metrics[2] = readByte();
                            metrics[3] = readByte();
                            metrics[4] = readByte();
                            metrics[5] = readByte();
                            metrics[6] = readByte();
                            metrics[7] = readByte();
                            metrics[8] = readByte();
                        }
                        if(metrics[0] > 4)
                        {
                            metrics[9] = readByte();
                            metrics[10] = readByte();
                            metrics[11] = readByte();
                            metrics[12] = readByte();
                        }
                        if(metrics[0] > 5)
                        {
                            metrics[13] = readByte();
                            metrics[14] = readByte();
                        }
                        // Versions 4 and later also carry a kerning table. Its length is kept in
                        // font.dirty, and each entry is an object reference, so its amount can be
                        // read later through dirty in measureText.
                        if(metrics[0] > 3)
                        {
                            font.dirty = readShort();
                            font.slots[1] = new GameState[font.dirty];
                            for(int i = 0; i < font.dirty; i++)
                                ((GameState[])font.slots[1])[i] = (GameState)readObject((byte)-89, false, false);
                            break;
                        }
                        // older formats derive the missing metrics from the line height
                        int quarter = metrics[15] >> 2;
                        metrics[5] = (byte)-quarter;
                        // The results are cast to byte, so line heights that push a value past 127
                        // wrap around.
                        metrics[6] = (byte)(metrics[15] - quarter);
                        metrics[4] = (byte)(metrics[6] - metrics[16]);
                        break;
                    }

                case 9:
                    {
                        GameState obj = new GameState(93);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 10:
                    value = readByteArray(readInt());
                    break;

                case 11:
                    {
                        GameState obj = new GameState(110);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 12:
                    {
                        GameState obj = new GameState(51);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 13:
                    {
                        GameState obj = new GameState(105);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 14:
                    {
                        GameState obj = new GameState(180);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 15:
                    {
                        GameState obj = new GameState(107);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 16:
                    {
                        GameState obj = new GameState(58);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 17:
                    {
                        GameState obj = new GameState(49);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 18:
                    {
                        GameState obj = new GameState(45);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 19:
                    {
                        GameState obj = new GameState(166);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 20:
                    value = readShortArray(readShort());
                    break;

                case 21:
                    value = new Integer(readInt());
                    break;

                case 22:
                    {
                        GameState obj = new GameState(165);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                case 23:
                    {
                        GameState obj = new GameState(130);
                        value = obj;
                        obj.load(this);
                        break;
                    }

                default:
                    value = null;
                    break;
            }
            // The slot is filled even when the type is unknown and the value is null, so the
            // positions of later objects stay in line with the stream.
            table[slot] = value;
            result = value;
        } else if(ref == 1)
        {
            result = null;
        } else
        {
            // References from 2 upward are zero-based positions counted across all linked tables
            // first and then this one. For example, with two linked tables holding 5 and 3
            // objects, ref 9 gives position 7, which is index 2 of the second table. Null links
            // are skipped and add no positions.
            short position = (short)(ref - 2);
            int links = this.offset;
            for(int i = 0; i < links; i++)
            {
                GameState linked = ((GameState[])slots[3])[i];
                if(linked != null)
                {
                    if(position < linked.index2)
                        return ((Object[])linked.slots[4])[position];
                    position -= linked.index2;
                }
            }
            // A position beyond every table yields null instead of throwing.
            if(position < index)
                result = ((Object[])slots[5])[position];
            else
                result = null;
        }
        return result;
    }

    private byte readByte()
    {
        short type = this.kind;
        if(type != 184)
        {
            // Most kinds read from an in-memory byte array at offset; kind 113 passes the read on
            // to its source in slots[2].
            if(type != 113)
                return ((byte[])slots[1])[count2++];
            return ((GameState)slots[2]).readByte();
        }
        // the stream comes in numbered parts; open the next one once this one is used up
        if(depth >= index)
        {
            closeStream();
            count++;
            openResource(count);
        }
        byte[] buffer = (byte[])slots[1];
        try
        {
            int read;
            // A read of 0 bytes is retried until at least one byte arrives or the stream ends.
            do
            {
                read = ((InputStream)slots[3]).read(buffer, 0, 1);
            } while(read == 0);
            // Any end-of-stream or I/O error is swallowed by the catch below. The method then
            // returns whatever byte is left in buffer[0] and still advances index.
            if(read < 0)
                throw new IOException();
        }
        catch(Exception e)
        {
        }
        depth++;
        return buffer[0];
    }

    private int readInt()
    {
        short type = this.kind;
        if(type != 184)
        {
            if(type != 113)
            {
                if(type != 156)
                {
                    byte[] bs = (byte[])slots[1];
                    int pos = this.count2;
                    // The int is read big-endian. The & 0xff masks stop sign extension from
                    // filling the upper bits of each byte.
                    int value = (bs[pos] & 0xff) << 24 | (bs[pos + 1] & 0xff) << 16 | (bs[pos + 2] & 0xff) << 8
                            | bs[pos + 3] & 0xff;
                    this.count2 += 4;
                    return value;
                }
                // Kind 156 builds the int from two 16-bit words, high word first. The mask on the
                // low word stops its sign from spilling into the high half.
                return readShort() << 16 | readShort() & 0xffff;
            }
            return ((GameState)slots[2]).readInt();
        }
        byte[] bs = (byte[])slots[1];
        readFully(bs, 0, 4);
        return (bs[0] & 0xff) << 24 | (bs[1] & 0xff) << 16 | (bs[2] & 0xff) << 8 | bs[3] & 0xff;
    }

    private boolean readBoolean()
    {
        if(readByte() != 0)
            return true;
        return false;
    }

    private byte[] readByteArray(int length)
    {
        // Arrays are always read from the source in slots[2], not from this object's own buffer,
        // whatever this object's kind.
        GameState source = (GameState)slots[2];
        byte[] bs = new byte[length];
        source.readFully(bs, 0, length);
        return bs;
    }

    private short[] readShortArray(int length)
    {
        short[] ss = new short[length];
        for(int i = 0; i < length; i++)
            ss[i] = readShort();
        return ss;
    }

    private int getLineGap()
    {
        short type = this.kind;
        if(type != 118)
        {
            if(type != 139)
                return ((GameState)slots[1]).getLineGap();
            return 0;
        }
        return ((byte[])slots[0])[13] + ((byte[])slots[0])[14];
    }

    private byte getFontMetric()
    {
        short type = this.kind;
        if(type != 118)
        {
            if(type != 180)
                return ((GameState)slots[1]).getFontMetric();
            return ((GameState)slots[4]).getFontMetric();
        }
        return ((byte[])slots[0])[16];
    }

    // Width of a run of text, with kerning between neighbouring characters when the font has it.
    // A negative length measures up to the end of the text.
    private int measureText(TextBuffer text, int start, int length, boolean flag)
    {
        int width;
        if(length == 0)
        {
            width = 0;
        } else
        {
            GameState font = (GameState)slots[1];
            GameState target = (GameState)slots[0];
            int remaining = length;
            int total = 0;
            // A negative length measures to the end of the text; cStringLength returns
            // the used length of the byte buffer.
            if(length < 0)
                remaining = cStringLength(text.data) - start;
            if(remaining > 0)
            {
                boolean first = true;
                byte last;
                // trailing line breaks and characters without a glyph are not measured
                do
                {
                    last = text.data[start + remaining - 1];
                } while((last == -1 || last == 10 || font.lookupGlyph(last) == 255) && --remaining > 0);
                int pos = start + 1;
                byte next = text.data[start];
                // Every character except the last is measured together with its right-hand
                // neighbour, so kerning can be applied between the two. The last character is
                // measured once after the loop with the final flag set.
                while(remaining-- > 1)
                {
                    byte current = next;
                    int at = pos;
                    pos++;
                    byte following = text.data[at];
                    next = following;
                    total += font.charWidth(target, current, first, false, flag);
                    // Kerning pairs exist only in font format 4 or later, matching how the font is
                    // read in readObject.
                    if(((byte[])font.slots[0])[0] > 3)
                    {
                        short left = (short)font.normalizeChar(current, false);
                        boolean atEnd;
                        // atEnd marks the following character as the last one measured, so normalizeChar
                        // can choose an end-of-run form.
                        if(remaining == 1)
                            atEnd = true;
                        else
                            atEnd = false;
                        int pair = font.findIndex(left, (short)font.normalizeChar(following, atEnd));
                        if(pair != -1)
                            total += ((GameState[])font.slots[1])[pair].dirty;
                    }
                    first = false;
                }
                total += font.charWidth(target, next, first, true, flag);
            }
            width = total;
        }
        return width;
    }
}
