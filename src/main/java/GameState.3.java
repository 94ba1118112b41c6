import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameState {
    private static final int TYPE_VIEWPORT = 8;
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

    private void resetFocus() {
        short kind = this.kind;
        // These six kinds are containers that pass the reset down to one child instead of choosing
        // a new focus themselves.
        if (kind != 112 && kind != 85 && kind != 104 && kind != 151 && kind != 182 && kind != 170) {
            GameState root = getInstance();
            GameState target = this.getTarget();
            GameState previous = (GameState) root.slots[6];
            root.slots[6] = target;
            // nesting depth of the new focus and of the old one
            GameState node = target;
            int targetDepth = 0;
            // Counting before stepping means a node with no previous sibling still gets depth 1,
            // so the difference passed to transferFocus is 0 when both sit at the same level.
            do {
                targetDepth++;
                node = node.getPrevSibling();
            } while (node != null);
            node = previous;
            int previousDepth = 0;
            // This loop reads previous without a null check, so slot 6 of the root must already
            // hold a focus before any reset of an ordinary node.
            do {
                previousDepth++;
                node = node.getPrevSibling();
            } while (node != null);
            // Old and new focus are passed together with their depth difference: positive when the
            // new focus is nested deeper than the old one.
            this.linkRange(previous, target, targetDepth - previousDepth);
            return;
        }

        // The root's current focus is remembered in slot 7 only the first time, so repeated resets
        // keep the earliest saved focus.
        if (this.slots[7] == null) {
            this.slots[7] = (GameState) getInstance().slots[6];
        }

        GameState child;
        if (this.kind != 85) {
            if (this.kind != 104) {
                child = (GameState) this.slots[10];
            } else if (((GameState) this.slots[21]).count2 > 0) {
                child = (GameState) this.slots[21];
            } else {
                child = (GameState) this.slots[32];
            }
        } else {
            child = (GameState) this.slots[12];
        }
        child.resetFocus();
    }

    private void setMirror(boolean mirrored) {
        int kind = this.kind;
        if (kind != 197) {
            if (kind != 132) {
                // Nothing is recomputed when the requested mirror state already matches dirty, so
                // repeated calls cost nothing.
                if (this.dirty != (mirrored ? 1 : 0)) {
                    this.dirty = (short) (mirrored ? 1 : 0);
                    // Kind 180 with text state set calls updateBounds twice in a row; the extra
                    // call only happens while the flag just written is on.
                    if (this.kind == 180 && this.hasFlag() && this.getStateAt(0) != 0) {
                        this.updateBounds2();
                    }
                    this.updateBounds2();
                }
                return;
            }
            ((GameState) this.slots[14]).setMirror(mirrored);
            return;
        }

        // Kind 197 mirrors by pointing the first item of its child's child at the root, or at null
        // to undo, rather than touching dirty.
        GameState target = (GameState) ((GameState) ((GameState) this.slots[0]).slots[1]).getSlot(0);
        if (!mirrored) {
            target.setParent((GameState) null);
            return;
        }
        target.setParent(getInstance());
    }

    private boolean hasFlag() {
        int kind;
        // The answer follows the same kinds as setMirror: 132 delegates to slot 14, 197 checks
        // that its item's previous sibling is the root, all others read dirty.
        return (kind = this.kind) != 197 ? (kind != 132 ? this.dirty != 0 : ((GameState) this.slots[14]).hasFlag()) : (this.isComplete2() && ((GameState) ((GameState) ((GameState) this.slots[0]).slots[1]).getSlot(0)).getPrevSibling() == getInstance());
    }

    private void setVisibleRecursive(boolean visible) {
        GameState node;
        switch (this.kind) {
        case 44:
        case 51:
        case 56:
        case 61:
        case 64:
        case 96:
        case 107:
        case 172:
        case 180:
        case 185:
        case 190:
            // Hiding a node that holds the root's focus moves focus elsewhere first, so focus
            // never stays on a hidden node.
            if (!visible) {
                node = getInstance();
                if (node.slots[6] == this) {
                    node.resetFocus();
                }
            }
            return;
        default:
            if (!visible) {
                node = getInstance();
                if (node.slots[6] == this) {
                    node.resetFocus();
                }
            }

            // Children form a chain starting at slot 4 and linked through each child's slot 0; the
            // walk ends at the first null link.
            node = (GameState) this.slots[4];

            while (node != null) {
                node.setVisibleRecursive(visible);
                node = (GameState) node.slots[0];
            }

            // -122 is sent through propagate with 1 for visible and 0 for hidden, after all
            // children are updated.
            this.dispatchEvent(this, -122, visible ? 1 : 0);
        }

    }

    private void updateCollision() {
        // Text is laid out again only when state 5 no longer equals width, which avoids redundant
        // layout each frame.
        if (this.kind == 180 && this.getStateAt(0) != 0 && this.getStateAt(5) != this.width) {
            this.layoutText();
        }

    }

    private void fillBox(short x, short y, short boxWidth, short boxHeight, int red, int green, int blue) {
        ((Graphics) this.slots[9]).setColor(red, green, blue);
        short left = (short) (x + this.getShortAt(1));
        short top = (short) (y + this.getShortAt(2));
        short clipLeft = left;
        short clipTop = top;
        // The right and bottom limits are origin plus extent; here width and originX serve as the
        // top edge and height of the bounds.
        int boundsRight = this.mode + this.getShortAt(0);
        int right = left + boxWidth;
        int boundsBottom = this.width + this.originX;
        int bottom = top + boxHeight;
        // clip the box to this element's bounds
        if (this.mode > left) {
            clipLeft = this.mode;
        }

        if (this.width > top) {
            clipTop = this.width;
        }

        if (boundsRight < right) {
            right = boundsRight;
        }

        if (boundsBottom < bottom) {
            bottom = boundsBottom;
        }

        // Narrowing to short can wrap once the difference exceeds 32767.
        short clipWidth = (short) (right - clipLeft);
        short clipHeight = (short) (bottom - clipTop);
        this.setClipRect((int) clipLeft, (int) clipTop, (int) clipWidth, (int) clipHeight);
        ((Graphics) this.slots[9]).fillRect(clipLeft, clipTop, clipWidth, clipHeight);
    }

    private void paintBox() {
        if (this.kind == TYPE_VIEWPORT) {
            this.setClipRect((int) this.mode,
                             (int) this.width,
                             (int) this.getShortAt(0),
                             (int) this.originX);
        }

    }

    private void move(short dx, short dy) {
        int kind;
        // Viewports and kind 140 move by their own position shorts; every other kind moves through
        // state slots 2 and 3 and then needs its bounds rebuilt.
        if ((kind = this.kind) != 140 && kind != TYPE_VIEWPORT) {
            this.setStateAt(2, (short) (this.getStateAt(2) + dx));
            this.setStateAt(3, (short) (this.getStateAt(3) + dy));
            this.updateBounds2();
        } else {
            this.setShortAt(1, (short) (this.getShortAt(1) + dx));
            this.setShortAt(2, (short) (this.getShortAt(2) + dy));
        }

    }

    private short getX() {
        return this.getShortAt(1);
    }

    private short getY() {
        return this.getShortAt(2);
    }

    public final void setVisible(boolean visible) {
        if (this.kind != 14) {
            // Visibility is stored on the owner, not on this node; kind 14 forwards to slot 0 so
            // wrappers share their inner node's state.
            getOwner().dirty = (short) (visible ? 1 : 0);
            if (visible) {
                getOwner().reset();
            }
        } else {
            ((GameState) this.slots[0]).setVisible(visible);
        }

    }

    public final boolean isVisible() {
        return this.kind != 14 ? getOwner().dirty != 0 : ((GameState) this.slots[0]).isVisible();
    }

    private void seek(int depth) {
        if (this.kind != 67) {
            this.setStateAt(5, (short) 1);
            this.depth = depth;
            this.registerSelf();
        } else {
            int newDepth = depth;
            GameState target = (GameState) this.slots[3];
            ((GameState) this.slots[2]).registerSelf();
            // A depth of -1 means "default": total when the target has no group index, otherwise
            // 0.
            if (-1 == depth) {
                if (target.currentValue() < 0) {
                    newDepth = this.count2;
                } else {
                    newDepth = 0;
                }
            }

            // An existing non-zero depth on the target is kept; only a depth of 0 is replaced.
            if (target.depth == 0) {
                target.depth = newDepth;
            }

            target.skipPending();
            target.update(0, 0);
        }

    }

    private void rewind() {
        int newDepth;
        GameState target;
        switch (this.kind) {
        case 45:
            this.depth = 0;
            this.height = 1;
            break;
        case 67:
            target = (GameState) this.slots[3];
            boolean grouped;
            // The sense is opposite to seek: a grouped target restarts at total, an ungrouped one
            // at 0.
            if (target.currentValue() >= 0) {
                grouped = true;
            } else {
                grouped = false;
            }

            if (grouped) {
                newDepth = this.count2;
            } else {
                newDepth = 0;
            }

            target.depth = newDepth;
            target.update(0, 0);
            target.rewind();
            ((GameState) this.slots[2]).removeFromParent();
            break;
        case 121:
            ((GameState) this.slots[0]).rewind();
            break;
        case 146:
            target = (GameState) this.slots[0];
            if (target != null && (Player) target.slots[2] != null) {
                // The player's media time is reset while holding the lock; any failure while
                // seeking the player is swallowed so the lock is always released.
                acquireLock();
                this.stop();

                try {
                    this.originX = 0;
                    ((Player) target.slots[2]).setMediaTime(0L);
                } catch (Throwable ignored) {
                }

                releaseLock();
            }
            break;
        default:
            // Only the low byte of state 5 is tested, and removal happens once because the flag is
            // cleared first.
            if ((byte) this.getStateAt(5) != 0) {
                this.setStateAt(5, (short) 0);
                this.removeFromParent();
            }
        }

    }

    private GameState(int primary, int secondary, int type) {
        switch (type) {
        case 4:
        case 42:
        case 95:
            // Types 4, 42 and 95 all end up built as kind 4, and 24 with 82 or 34 with 129
            // likewise share a kind, so a shared kind does not recover the requested type.
            this.allocSlots((short) 4, 11, 0, -1, 1, 0, 0, -1);
            this.initWithSize(primary, secondary);
            break;
        case 19:
            this.allocSlots((short) 19, 12, 0, -1, 1, 0, 0, -1);
            this.initWithSize(primary, secondary);
            this.slots[11] = new GameState(true, true);
            this.addChild((GameState) this.slots[11]);
            break;
        case 23:
            this.allocSlots((short) 23, 9, 0, -1, 0, 0, 0, -1);
            this.initSlots(primary, secondary);
            break;
        case 24:
        case 82:
            this.allocSlots((short) 82, 0, 0, -1, 0, -1, 0, -1);
            this.dirty = (short) primary;
            this.height = (short) secondary;
            break;
        case 34:
        case 129:
            this.allocSlots((short) 129, 10, 0, -1, 0, 0, 0, -1);
            this.initSlots(primary, secondary);
            this.offset = 2;
            this.height = 1;
            break;
        case 53:
            this.allocSlots((short) 53, 12, 0, -1, 1, 0, 0, -1);
            this.initWithSize(primary, secondary);
            this.slots[11] = new GameState(false, true);
            this.addChild((GameState) this.slots[11]);
            break;
        case 75:
            this.allocSlots((short) 75, 9, 0, -1, 0, 0, 0, -1);
            this.initSlots(primary, secondary);
            this.offset = 2;
            this.height = 1;
            break;
        case 93:
            this.allocSlots((short) 93, 2, 0, -1, 0, 0, 0, -1);
            this.slots[1] = null;
            this.count = secondary;
            if (primary != 0) {
                // With a primary of 0 slot 1 stays null instead of holding an empty array.
                this.slots[1] = new int[primary];
            }
            break;
        case 94:
            this.allocSlots((short) 94, 11, 0, -1, 0, 0, 0, -1);
            this.initSlots(primary, secondary);
            this.offset = 2;
            this.height = 1;
            this.slots[10] = new GameState(true, true);
            this.addChild((GameState) this.slots[10]);
            break;
        case 100:
            this.allocSlots((short) 100, 15, 0, -1, 3, 0, 0, -1);
            this.initWithSize(primary, secondary);
            this.slots[11] = null;
            this.slots[14] = new GameState(true, true);
            this.addChild((GameState) this.slots[14]);
            break;
        case 144:
            this.allocSlots((short) 144, 18, 0, -1, 2, 0, 0, -1);
            this.initWithSize(primary, secondary);
            this.slots[15] = null;
            this.slots[14] = null;
            this.slots[11] = null;
            this.slots[17] = null;
            this.slots[16] = null;
            // Only the six buffers in slot 15 are filled here; slot 14 and the GameState arrays
            // start with null entries.
            this.slots[15] = new TextBuffer[6];
            this.slots[14] = new TextBuffer[6];
            this.setIntAt(1, -1);
            this.slots[11] = new GameState[5];
            this.slots[17] = new GameState[5];
            this.slots[16] = new GameState[7];
            this.slots[13] = new GameState(true, true);

            for (int index = 0; index < 6; ++index) {
                ((TextBuffer[]) this.slots[15])[index] = new TextBuffer();
            }

            this.addChild((GameState) this.slots[13]);
            break;
        case 161:
            this.allocSlots((short) 161, 12, 0, -1, 1, 0, 0, -1);
            this.initWithSize(primary, secondary);
            this.slots[11] = new GameState(true, true);
            this.addChild((GameState) this.slots[11]);
            break;
        case 164:
            this.allocSlots((short) 164, 11, 0, -1, 1, 0, 0, -1);
            this.initWithSize(primary, secondary);
            break;
        case 169:
            this.allocSlots((short) 169, 9, 0, -1, 0, 0, 0, -1);
            this.initSlots(primary, secondary);
            this.offset = 2;
            break;
        case 183:
            this.allocSlots((short) 183, 18, 0, -1, 2, 0, 0, -1);
            this.initSlots(primary, secondary);
            // This reads slot 6 of the root's slot 11, so the root must already have that child
            // built before a type 183 node is created.
            this.slots[13] = (GameState) ((GameState) getInstance().slots[11]).slots[6];
            this.slots[14] = new GameState(this, 152);
            this.slots[12] = new GameState(this, 41);
            this.slots[16] = new GameState(167);
            this.setIntAt(1, -1);
            this.setIntAt(0, -1);
            this.offset = 4;
            break;
        default:
            // Any unlisted type becomes kind 32 with nine slots.
            this.allocSlots((short) 32, 9, 0, -1, 0, 0, 0, -1);
            this.initSlots(primary, secondary);
        }

    }
}
