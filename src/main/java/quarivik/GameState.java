package quarivik;

import java.util.Vector;

// One class serves many object kinds; the constructor fills the slots according to the kind id.
public final class GameState {
    public short dirty;
    public int index;
    public static short[] shortTable;
    public int count;
    public short mode;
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
     * Each case sets the kind and slot count through init, then fills kind-specific slots; several
     * ids share one case and are stored under a single kind, so the kind read back later may
     * differ from the id passed in.
     */
    public GameState(int type) {
        switch (type) {
            case 1:
                {
                    allocSlots((short) 1, 2, 0, -1, 0, -1, 0, -1);
                    slots[1] = null;
                    // The child is built from data loaded from the "gamelib" resource, so
                    // constructing kind 1 reads that resource at once.
                    GameState child = new GameState(new TextBuffer().load(toText("gamelib").data), 115);
                    slots[0] = child;
                    // Slot 1 holds a 43-entry child array that starts with every entry null.
                    slots[1] = new GameState[43];
                    return;
                }
            case 2:
                allocSlots((short) 2, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 3:
                allocSlots((short) 3, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 4:
            case 19:
            case 23:
            case 32:
            case 34:
            case 37:
            case 41:
            case 42:
            case 43:
            case 53:
            case 75:
            case 84:
            case 94:
            case 95:
            case 100:
            case 102:
            case 106:
            case 123:
            case 125:
            case 129:
            case 144:
            case 150:
            case 154:
            case 161:
            case 163:
            case 164:
            case 169:
            case 181:
            case 183:
                // Twenty-nine different ids all become kind 154, so code that later tests kind
                // sees no difference between them.
                allocSlots((short) 154, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 5:
                allocSlots((short) 5, 9, 7, 2, 0, 6, 0, -1);
                resetState(true);
                return;
            case 9:
                allocSlots((short) 9, 2, 0, -1, 0, -1, 0, -1);
                return;
            case 10:
                {
                    allocSlots((short) 10, 10, 0, -1, 0, 0, 0, -1);
                    slots[9] = null;
                    originX = 0;
                    GameState child = new GameState(124);
                    slots[6] = child;
                    GameState child1 = new GameState(76);
                    slots[4] = child1;
                    dirty = 1;
                    GameState child2 = new GameState((GameState) null, 157);
                    slots[3] = child2;
                    GameState child3 = new GameState(91);
                    slots[5] = child3;
                    count2 = -1;
                    depth = -1;
                    mode = -1;
                    // Slot 9 is set to null a few lines up and only gets its 4-int array here;
                    // code running between the two steps would see null.
                    slots[9] = new int[4];
                    GameState child4 = new GameState(33);
                    slots[1] = child4;
                    ((GameState) slots[5]).attach(this);
                    return;
                }
            case 11:
                allocSlots((short) 11, 2, 0, -1, 0, -1, 0, -1);
                return;
            case 12:
                allocSlots((short) 12, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 13:
                allocSlots((short) 13, 2, 0, -1, 0, 1, 0, -1);
                return;
            case 14:
                {
                    allocSlots((short) 14, 2, 0, -1, 0, -1, 0, -1);
                    slots[1] = null;
                    originX = 255;
                    GameState child = new GameState(97);
                    slots[0] = child;
                    // Level copies status, so both start at 255.
                    mode = originX;
                    // Registering in slot 4 of Node.registry replaces whatever object was there,
                    // so the last kind-14 object built is the one registered.
                    quarivik.root.slots[4] = this;
                    GameState[] children = new GameState[1];
                    // The loop runs exactly once and builds one id-121 child, which itself holds
                    // an id-146 child.
                    for (int i = 0; i < 1; i++) {
                        children[i] = new GameState(121);
                    }
                    slots[1] = children;
                    return;
                }
            case 15:
                {
                    allocSlots((short) 15, 6, 0, -1, 0, 0, 0, -1);
                    slots[5] = null;
                    // Slot 5 gets a fixed 14523-entry short table, and slots 3 and 4 get paired
                    // 454-entry int arrays of equal length.
                    slots[5] = new short[14523];
                    slots[3] = new int[454];
                    slots[4] = new int[454];
                    // The child from id 78 is given this object as its owner before target,
                    // source, anchor and cursor are set to -1, so it must not rely on those fields
                    // during its own construction.
                    GameState child = new GameState(this, 78);
                    slots[1] = child;
                    count2 = -1;
                    depth = -1;
                    this.index2 = -1;
                    index = -1;
                    // Packed is set to the fixed starting value 491535.
                    offset = 491535;
                    return;
                }
            case 16:
                {
                    allocSlots((short) 16, 5, 0, -1, 0, 0, 0, -1);
                    slots[3] = null;
                    slots[4] = null;
                    index = 0;
                    TextBuffer node = new TextBuffer();
                    slots[2] = node;
                    return;
                }
            case 17:
                allocSlots((short) 17, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count = -1;
                slots[1] = new int[9];
                // The appendInt calls fill the 9-int array in slot 1 in the order 8, 7, 6, 4, 2;
                // changing that order changes the stored sequence.
                appendInt(8);
                appendInt(7);
                appendInt(6);
                appendInt(4);
                appendInt(2);
                return;
            case 20:
                {
                    allocSlots((short) 20, 7, 0, -1, 0, 0, 0, -1);
                    // A Vector with initial capacity 0 and capacity increment 32 grows 32 elements
                    // at a time instead of doubling.
                    Vector vector = new Vector<>(0, 32);
                    slots[5] = vector;
                    return;
                }
            case 21:
                allocSlots((short) 21, 3, 0, -1, 0, 0, 0, -1);
                initTimer();
                count = 1114146;
                return;
            case 22:
                allocSlots((short) 22, 1, 0, -1, 0, -1, 0, -1);
                initLabel();
                return;
            case 26:
            case 152:
                allocSlots((short) 26, 7, 4, 2, 0, -1, 0, -1);
                initMenu();
                return;
            case 27:
                allocSlots((short) 27, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count2 = 14;
                return;
            case 28:
                allocSlots((short) 28, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 29:
                {
                    allocSlots((short) 29, 2, 0, -1, 0, -1, 0, -1);
                    GameState child = new GameState(46);
                    slots[1] = child;
                    // This reads entry 0 of the child array in slot 1 of the shared instance, so
                    // that instance must exist and hold a non-empty GameState array there before a
                    // kind-29 object is built.
                    GameState child1 = ((GameState[]) getInstance().slots[1])[0];
                    slots[0] = child1;
                    dirty = 1;
                    return;
                }
            case 30:
            case 55:
            case 77:
            case 126:
                allocSlots((short) 126, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 31:
                allocSlots((short) 31, 1, 0, -1, 0, 0, 0, -1);
                count = 2;
                return;
            case 33:
                allocSlots((short) 33, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count = 32;
                return;
            case 36:
                {
                    allocSlots((short) 36, 1, 0, -1, 0, -1, 0, -1);
                    GameState child = new GameState(59);
                    slots[0] = child;
                    return;
                }
            case 38:
                {
                    allocSlots((short) 38, 4, 0, -1, 0, -1, 0, -1);
                    // The four named resources go into slots 1, 3, 2 and 0, and that slot order is
                    // not the order they are loaded in.
                    TextBuffer node = new TextBuffer(toText("static"));
                    slots[1] = node;
                    TextBuffer node1 = new TextBuffer(toText("wap"));
                    slots[3] = node1;
                    TextBuffer node2 = new TextBuffer(toText("wapstatic"));
                    slots[2] = node2;
                    // This Node is built from the empty-name resource and then dropped, so only
                    // the side effects of constructing it remain.
                    new TextBuffer(toText(""));
                    TextBuffer node3 = new TextBuffer(toText("NULL"));
                    slots[0] = node3;
                    return;
                }
            case 39:
                allocSlots((short) 39, 2, 0, -1, 0, -1, 0, -1);
                return;
            case 40:
                allocSlots((short) 40, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 44:
            case 56:
            case 61:
            case 64:
            case 172:
            case 185:
            case 190:
                allocSlots((short) 190, 4, 2, 2, 0, -1, 0, -1);
                activate();
                return;
            case 45:
                {
                    allocSlots((short) 45, 2, 0, -1, 0, 0, 0, -1);
                    count2 = 65536;
                    count = 0;
                    Vector vector = new Vector<>(0, 32);
                    slots[1] = vector;
                    return;
                }
            case 46:
                allocSlots((short) 46, 3, 0, -1, 0, -1, 0, -1);
                return;
            case 47:
            case 67:
                allocSlots((short) 47, 2, 0, -1, 0, 0, 0, -1);
                count = -1;
                return;
            case 48:
                allocSlots((short) 48, 1, 0, -1, 0, -1, 0, -1);
                return;
            case 49:
                allocSlots((short) 49, 10, 7, 2, 0, 5, 0, -1);
                activate();
                // Slot 1 is marked -1 and slot 4 is set to 1 after initWidget, so these writes
                // override whatever initWidget put in those slots.
                setStateAt(1, (short) -1);
                setStateAt(4, (short) 1);
                return;
            case 51:
                allocSlots((short) 51, 3, 0, -1, 0, -1, 0, -1);
                activate();
                slots[2] = new short[3];
                return;
            case 57:
                allocSlots((short) 57, 1, 0, -1, 0, 0, 0, -1);
                count = 0;
                return;
            case 58:
                allocSlots((short) 58, 10, 9, 2, 0, 5, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                setStateAt(4, (short) 1);
                depth = -1;
                this.index2 = -1;
                // Slot 4 is written twice: first 1, then 0 after slot 8 is set, so the final value
                // in slot 4 is 0.
                setStateAt(8, (short) 1);
                setStateAt(4, (short) 0);
                return;
            case 59:
                {
                    allocSlots((short) 59, 3, 0, -1, 0, -1, 0, -1);
                    String text = new String();
                    slots[1] = text;
                    slots[0] = null;
                    return;
                }
            case 60:
                allocSlots((short) 60, 16, 0, -1, 0, -1, 0, -1);
                return;
            case 62:
                {
                    allocSlots((short) 62, 3, 0, -1, 0, -1, 0, -1);
                    slots[1] = null;
                    // The child array size comes from childCapacity(), which is read while the
                    // object is still being built.
                    GameState[] children = new GameState[childCapacity()];
                    slots[1] = children;
                    return;
                }
            case 63:
                allocSlots((short) 63, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 65:
                allocSlots((short) 65, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count2 = 14;
                return;
            case 66:
                allocSlots((short) 66, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 68:
                allocSlots((short) 68, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 69:
                allocSlots((short) 69, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 71:
                allocSlots((short) 71, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 73:
                allocSlots((short) 73, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 74:
                allocSlots((short) 74, 2, 0, -1, 0, -1, 0, -1);
                slots[0] = null;
                slots[1] = null;
                slots[0] = new GameState[8];
                slots[1] = new GameState[4];
                return;
            case 76:
                {
                    allocSlots((short) 76, 2, 0, -1, 0, -1, 0, -1);
                    GameState child = new GameState(141);
                    slots[0] = child;
                    return;
                }
            case 80:
                allocSlots((short) 80, 2, 0, -1, 0, 0, 0, -1);
                count = 43;
                return;
            case 81:
            case 87:
            case 184:
                allocSlots((short) 87, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 83:
                allocSlots((short) 83, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 85:
                {
                    allocSlots((short) 85, 14, 4, 2, 0, 6, 0, -1);
                    initChildren(851994);
                    GameState child = new GameState(false, true);
                    slots[13] = child;
                    // The kind-85 child built with (false, true) is stored before it is
                    // registered, so register sees it already in slot 13.
                    addChild((GameState) slots[13]);
                    return;
                }
            case 86:
            case 158:
                allocSlots((short) 86, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 88:
                allocSlots((short) 88, 3, 0, -1, 0, 0, 0, -1);
                initList();
                return;
            case 89:
                allocSlots((short) 89, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 91:
            case 112:
            case 151:
            case 170:
            case 182:
                allocSlots((short) 91, 6, 4, 2, 0, -1, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                return;
            case 92:
                allocSlots((short) 92, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 93:
                allocSlots((short) 93, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count = 32;
                return;
            case 96:
                allocSlots((short) 96, 2, 0, -1, 0, -1, 0, -1);
                activate();
                return;
            case 97:
                allocSlots((short) 97, 3, 0, -1, 0, 0, 0, -1);
                slots[1] = new GameState[1];
                slots[2] = new int[1];
                return;
            case 98:
                allocSlots((short) 98, 6, 4, 2, 0, -1, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                return;
            case 101:
                {
                    allocSlots((short) 101, 6, 0, -1, 0, -1, 0, -1);
                    slots[0] = null;
                    // Slot 0 gets room for 300 children, all starting null.
                    slots[0] = new GameState[300];
                    GameState child = new GameState(89);
                    slots[1] = child;
                    // The objects from ids 127, 66 and 109 are built and not kept; only their
                    // construction side effects remain.
                    new GameState(127);
                    new GameState(66);
                    GameState child1 = new GameState(199);
                    slots[2] = child1;
                    GameState child2 = new GameState(71);
                    slots[3] = child2;
                    GameState child3 = new GameState(137);
                    slots[4] = child3;
                    new GameState(109);
                    GameState child4 = new GameState(134);
                    slots[5] = child4;
                    return;
                }
            case 104:
                {
                    allocSlots((short) 104, 39, 4, 2, 0, 6, 0, -1);
                    initChildren(983070);
                    // These slots are nulled first and only get their arrays further down, so they
                    // stay null while the children from ids 11 are built.
                    slots[37] = null;
                    slots[13] = null;
                    slots[18] = null;
                    slots[17] = null;
                    slots[29] = null;
                    slots[27] = null;
                    GameState child = new GameState(11);
                    slots[11] = child;
                    GameState child1 = new GameState(11);
                    slots[12] = child1;
                    slots[37] = new GameState[4];
                    slots[13] = new GameState[4];
                    slots[18] = new GameState[3];
                    slots[17] = new GameState[3];
                    slots[29] = new GameState[5];
                    slots[27] = new TextBuffer[12];
                    GameState child2 = new GameState(true, false);
                    slots[22] = child2;
                    // Slot 22 is registered first, then slots 11 and 12, so any ordering that
                    // register keeps follows that sequence.
                    addChild((GameState) slots[22]);
                    addChild((GameState) slots[11]);
                    addChild((GameState) slots[12]);
                    GameState child3 = new GameState(5);
                    slots[28] = child3;
                    return;
                }
            case 105:
                allocSlots((short) 105, 6, 9, 2, 0, -1, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                setStateAt(8, (short) -1);
                return;
            case 107:
                allocSlots((short) 107, 7, 2, 2, 0, 4, 0, -1);
                activate();
                slots[6] = new int[1];
                return;
            case 108:
                allocSlots((short) 108, 2, 0, -1, 0, 0, 0, -1);
                mode = -1;
                originX = -1;
                count = 25000;
                height = 1;
                return;
            case 109:
                allocSlots((short) 109, 0, 0, -1, 0, -1, 0, -1);
                height = 3;
                dirty = 3;
                return;
            case 110:
                allocSlots((short) 110, 5, 4, 2, 0, -1, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                return;
            case 113:
                allocSlots((short) 113, 6, 0, -1, 0, 0, 0, -1);
                dirty = 0;
                return;
            case 116:
                {
                    allocSlots((short) 116, 12, 9, 2, 0, 5, 0, -1);
                    initMap();
                    GameState child = new GameState(60);
                    slots[11] = child;
                    ((GameState) slots[11]).start();
                    layout();
                    return;
                }
            case 118:
                allocSlots((short) 118, 4, 0, -1, 0, -1, 0, -1);
                slots[3] = null;
                slots[0] = new byte[17];
                slots[1] = null;
                // A new byte array is already all zero, so this loop only writes the same zeros
                // again.
                for (int i = 0; i < 17; i++) {
                    ((byte[]) slots[0])[i] = 0;
                }
                return;
            case 119:
                allocSlots((short) 119, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 120:
                allocSlots((short) 120, 8, 6, 2, 0, 6, 0, -1);
                initView();
                return;
            case 121:
                {
                    allocSlots((short) 121, 1, 0, -1, 0, -1, 0, -1);
                    GameState child = new GameState(146);
                    slots[0] = child;
                    return;
                }
            case 122:
                allocSlots((short) 122, 2, 0, -1, 0, -1, 0, -1);
                initLabel();
                return;
            case 124:
                allocSlots((short) 124, 4, 0, -1, 0, -1, 0, -1);
                slots[0] = null;
                slots[0] = new GameState[4];
                return;
            case 127:
                allocSlots((short) 127, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 128:
                allocSlots((short) 128, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count2 = 14;
                return;
            case 130:
                allocSlots((short) 130, 2, 0, -1, 0, -1, 0, -1);
                initLabel();
                return;
            case 131:
                allocSlots((short) 131, 3, 0, -1, 0, 0, 0, -1);
                initTimer();
                count2 = -2;
                count = 1179684;
                return;
            case 132:
                allocSlots((short) 132, 18, 5, 2, 0, 6, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                slots[17] = null;
                slots[15] = null;
                slots[9] = null;
                slots[16] = null;
                slots[15] = new GameState[9];
                setStateAt(4, (short) 1);
                slots[9] = new GameState[10];
                slots[16] = new GameState[10];
                slots[17] = new GameState[3];
                return;
            case 133:
                allocSlots((short) 133, 3, 0, -1, 0, 0, 0, -1);
                initTimer();
                return;
            case 134:
                allocSlots((short) 134, 3, 0, -1, 0, 0, 0, -1);
                return;
            case 135:
                allocSlots((short) 135, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 136:
                allocSlots((short) 136, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count2 = 14;
                return;
            case 137:
                allocSlots((short) 137, 0, 0, -1, 0, -1, 0, -1);
                dirty = 4;
                return;
            case 139:
                allocSlots((short) 139, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 141:
                allocSlots((short) 141, 4, 0, -1, 0, -1, 0, -1);
                slots[1] = null;
                slots[1] = new GameState[12];
                return;
            case 142:
                allocSlots((short) 142, 1, 0, -1, 0, 0, 0, -1);
                return;
            case 143:
                allocSlots((short) 143, 1, 0, -1, 0, -1, 0, -1);
                return;
            case 145:
                allocSlots((short) 145, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 146:
                allocSlots((short) 146, 2, 0, -1, 0, -1, 0, -1);
                mode = 255;
                return;
            case 147:
                allocSlots((short) 147, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 148:
                {
                    allocSlots((short) 148, 4, 0, -1, 0, 0, 0, -1);
                    slots[2] = null;
                    slots[3] = null;
                    GameState child = new GameState(91);
                    slots[1] = child;
                    ((GameState) slots[1]).attach(this);
                    slots[3] = new int[13];
                    return;
                }
            case 155:
                allocSlots((short) 155, 13, 4, 2, 0, -1, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                slots[8] = null;
                slots[8] = new TextBuffer[12];
                return;
            case 157:
            case 186:
                allocSlots((short) 186, 1, 0, -1, 0, 0, 0, -1);
                initEvent();
                return;
            case 159:
                allocSlots((short) 159, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 160:
                allocSlots((short) 160, 1, 0, -1, 0, -1, 0, -1);
                return;
            case 162:
                allocSlots((short) 162, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 165:
                allocSlots((short) 165, 2, 0, -1, 0, -1, 0, -1);
                return;
            case 166:
                allocSlots((short) 166, 4, 0, -1, 0, 0, 0, -1);
                initList();
                return;
            case 167:
                allocSlots((short) 167, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = new GameState[5];
                return;
            case 168:
                allocSlots((short) 168, 4, 0, -1, 0, -1, 0, -1);
                slots[3] = null;
                slots[1] = null;
                slots[2] = null;
                // Each of the 10 rows is given a one-element int array before setEntry is called
                // on it.
                slots[3] = new int[10][];
                slots[1] = new GameState[5];
                slots[2] = new GameState[4];
                for (int i = 0; i < 10; i++) {
                    ((int[][]) slots[3])[i] = new int[1];
                }
                // Ids 0–4 and id 6 get an entry of 100 and all other ids get 0; for example
                // setEntry(3, 100), setEntry(5, 0), setEntry(6, 100).
                for (int i = 0; i < 10; i++) {
                    byte id = (byte) i;
                    int inRange;
                    if (id >= 0 && id <= 4) {
                        inRange = 1;
                    } else {
                        inRange = 0;
                    }
                    if (inRange == 0 && i != 6) {
                        setStat((byte) i, 0);
                    } else {
                        setStat((byte) i, 100);
                    }
                }
                return;
            case 171:
                allocSlots((short) 171, 11, 9, 2, 0, 5, 0, -1);
                initMap();
                return;
            case 173:
                allocSlots((short) 173, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 174:
                allocSlots((short) 174, 6, 4, 2, 0, -1, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                return;
            case 175:
                allocSlots((short) 175, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 176:
                allocSlots((short) 176, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 177:
                allocSlots((short) 177, 2, 0, -1, 0, 1, 0, -1);
                return;
            case 178:
                allocSlots((short) 178, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count2 = 14;
                return;
            case 179:
                allocSlots((short) 179, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 180:
                {
                    allocSlots((short) 180, 8, 6, 2, 0, 3, 0, -1);
                    activate();
                    // Slot 2 is set to 0 before the Node is stored in slot 5, and slot 4 is set to
                    // 1 after.
                    setStateAt(2, (short) 0);
                    TextBuffer node = new TextBuffer();
                    slots[5] = node;
                    setStateAt(4, (short) 1);
                    return;
                }
            case 187:
                allocSlots((short) 187, 4, 0, -1, 0, 0, 0, -1);
                initTimer();
                slots[3] = null;
                depth = -1;
                // Value starts at the fixed constant 1146915, and source at -1 until it is
                // assigned.
                count = 1146915;
                slots[3] = new int[5];
                return;
            case 189:
                allocSlots((short) 189, 6, 6, 2, 0, -1, 0, -1);
                activate();
                setStateAt(1, (short) -1);
                setStateAt(5, (short) 1);
                return;
            case 191:
                allocSlots((short) 191, 2, 0, -1, 0, 0, 0, -1);
                slots[1] = null;
                count2 = 14;
                return;
            case 194:
                allocSlots((short) 194, 3, 0, -1, 0, 0, 0, -1);
                return;
            case 195:
                allocSlots((short) 195, 0, 0, -1, 0, -1, 0, -1);
                return;
            case 196:
                {
                    allocSlots((short) 196, 6, 0, -1, 0, -1, 0, -1);
                    GameState child = new GameState(91);
                    slots[4] = child;
                    GameState child1 = new GameState(74);
                    slots[5] = child1;
                    ((GameState) slots[4]).attach(this);
                    return;
                }
            case 197:
                allocSlots((short) 197, 1, 0, -1, 0, -1, 0, -1);
                return;
            case 198:
                allocSlots((short) 198, 2, 0, -1, 0, -1, 0, -1);
                return;
            default:
                // Any id that no case lists becomes kind 199, with no slots.
                allocSlots((short) 199, 0, 0, -1, 0, -1, 0, -1);
                return;
        }
    }

    /**
     * Only kind 45 clears phase; every other kind passes -1 to dispatch instead.
     */
    private void reset() {
        if (kind != 45) {
            dispatch(-1);
            return;
        }
        height = 0;
    }

    /**
     * Kind 121 passes the check to its child in slot 0. Kind 45 is ready unless phase is 0 while
     * target is non-zero. Every other kind reads status between enter and leave and is ready when
     * status is non-zero.
     */
    public final boolean isReady() {
        short kind = this.kind;
        if (kind != 45) {
            if (kind != 121) {
                acquireLock();
                short status = this.originX;
                releaseLock();
                return status != 0;
            }
            return ((GameState) slots[0]).isReady();
        }
        // Target starts at 65536 for kind 45, so a new kind-45 object with phase 0 is not ready.
        if (height == 0 && count2 != 0) {
            return false;
        }
        return true;
    }

    /**
     * Kind 93 returns the length of its int array and kind 156 returns value. Kind 24 asks the
     * object in slot 1 for the count of its index. Every other kind returns the length of the byte
     * array in slot 1. A null array counts as 0.
     */
    private int size() {
        short kind = this.kind;
        if (kind != 93) {
            if (kind != 24) {
                if (kind != 156) {
                    int length;
                    if ((byte[]) slots[1] == null) {
                        length = 0;
                    } else {
                        length = ((byte[]) slots[1]).length;
                    }
                    return length;
                }
                return count;
            }
            // Index is narrowed to a byte here, so values outside -128..127 wrap around.
            return ((GameState) slots[1]).countOf((byte) width);
        }
        int length;
        if ((int[]) slots[1] == null) {
            length = 0;
        } else {
            length = ((int[]) slots[1]).length;
        }
        return length;
    }

    // Passes down through slot 11 until a kind-60 object rebuilds its slot 6 child.
    private void rebuild() {
        // Every kind other than 60 must hold a GameState in slot 11; otherwise the walk fails with
        // a cast or null error.
        if (kind != 60) {
            ((GameState) slots[11]).rebuild();
            return;
        }
        ((GameState[]) slots[3])[0].updateBounds2();
        ((GameState) slots[15]).setVisible(false);
        slots[6] = null;
        GameState child = new GameState((GameState) slots[15], 43);
        slots[6] = child;
    }
}
