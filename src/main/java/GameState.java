import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * A node of the game's object tree. What a node does is chosen by its
 * {@link #kind}; linked nodes and values are kept in {@link #slots}.
 */
// One class serves many object kinds; the constructor fills the slots according to the kind id.
public final class GameState {
	public short kind;
	public int index;
	public int offset;
	public int count;
	public short dirty;
	public int depth;
	public short width;
	public short height;
	public short originX;
	public short mode;
	public int index2;
	public int count2;
	public Object[] slots;

	public static short[] parentKinds;
	public static int[] lockDepth = new int[2];

	public static GameState screen;
	public static int[] scratch = new int[8];
	public static volatile int lockTurn = 1;
	/** when set, a garbage collection is run before a node is loaded */
	public static boolean enabled = true;

	static {
		// Lookup table with 201 fixed entries indexed 0 to 200; -1 marks an index with no entry,
		// so a lookup must check for -1 before using the result.
		short[] ss = new short[201];
		ss[0] = -1;
		ss[1] = -1;
		ss[2] = -1;
		ss[3] = -1;
		ss[4] = 75;
		ss[5] = 120;
		ss[6] = -1;
		ss[7] = -1;
		ss[8] = 140;
		ss[9] = 179;
		ss[10] = 154;
		ss[11] = 126;
		ss[12] = -1;
		ss[13] = 143;
		ss[14] = -1;
		ss[15] = -1;
		ss[16] = -1;
		ss[17] = -1;
		ss[18] = -1;
		ss[19] = 4;
		ss[20] = -1;
		ss[21] = 133;
		ss[22] = -1;
		ss[23] = 32;
		ss[24] = 82;
		ss[25] = -1;
		ss[26] = 91;
		ss[27] = 178;
		ss[28] = -1;
		ss[29] = -1;
		ss[30] = 126;
		ss[31] = -1;
		ss[32] = 154;
		ss[33] = -1;
		ss[34] = 129;
		ss[35] = -1;
		ss[36] = -1;
		ss[37] = 154;
		ss[38] = -1;
		ss[39] = 198;
		ss[40] = -1;
		ss[41] = 154;
		ss[42] = 4;
		ss[43] = 154;
		ss[44] = 185;
		ss[45] = 86;
		ss[46] = -1;
		ss[47] = 154;
		ss[48] = -1;
		ss[49] = 110;
		ss[50] = -1;
		ss[51] = 96;
		ss[52] = -1;
		ss[53] = 164;
		ss[54] = -1;
		ss[55] = 126;
		ss[56] = 185;
		ss[57] = -1;
		ss[58] = 49;
		ss[59] = -1;
		ss[60] = -1;
		ss[61] = 185;
		ss[62] = -1;
		ss[63] = -1;
		ss[64] = 185;
		ss[65] = 178;
		ss[66] = 12;
		ss[67] = 47;
		ss[68] = -1;
		ss[69] = -1;
		ss[70] = -1;
		ss[71] = 12;
		ss[72] = -1;
		ss[73] = -1;
		ss[74] = -1;
		ss[75] = 169;
		ss[76] = -1;
		ss[77] = 55;
		ss[78] = -1;
		ss[79] = -1;
		ss[80] = -1;
		ss[81] = 87;
		ss[82] = -1;
		ss[83] = -1;
		ss[84] = 37;
		ss[85] = 112;
		ss[86] = -1;
		ss[87] = -1;
		ss[88] = 86;
		ss[89] = 12;
		ss[90] = -1;
		ss[91] = 110;
		ss[92] = -1;
		ss[93] = -1;
		ss[94] = 129;
		ss[95] = 42;
		ss[96] = 86;
		ss[97] = -1;
		ss[98] = 91;
		ss[99] = -1;
		ss[100] = 4;
		ss[101] = -1;
		ss[102] = 32;
		ss[103] = -1;
		ss[104] = 112;
		ss[105] = 110;
		ss[106] = 37;
		ss[107] = 190;
		ss[108] = -1;
		ss[109] = 12;
		ss[110] = 96;
		ss[111] = -1;
		ss[112] = 91;
		ss[113] = -1;
		ss[114] = -1;
		ss[115] = -1;
		ss[116] = 171;
		ss[117] = -1;
		ss[118] = 139;
		ss[119] = -1;
		ss[120] = 91;
		ss[121] = -1;
		ss[122] = 22;
		ss[123] = 154;
		ss[124] = -1;
		ss[125] = 102;
		ss[126] = -1;
		ss[127] = 12;
		ss[128] = 178;
		ss[129] = 75;
		ss[130] = 122;
		ss[131] = 133;
		ss[132] = 91;
		ss[133] = 154;
		ss[134] = -1;
		ss[135] = -1;
		ss[136] = 178;
		ss[137] = 71;
		ss[138] = -1;
		ss[139] = -1;
		ss[140] = -1;
		ss[141] = -1;
		ss[142] = -1;
		ss[143] = -1;
		ss[144] = 4;
		ss[145] = -1;
		ss[146] = -1;
		ss[147] = -1;
		ss[148] = 154;
		ss[149] = -1;
		ss[150] = 102;
		ss[151] = 112;
		ss[152] = 26;
		ss[153] = -1;
		ss[154] = -1;
		ss[155] = 91;
		ss[156] = -1;
		ss[157] = 186;
		ss[158] = 86;
		ss[159] = -1;
		ss[160] = -1;
		ss[161] = 4;
		ss[162] = -1;
		ss[163] = 37;
		ss[164] = 4;
		ss[165] = -1;
		ss[166] = 88;
		ss[167] = -1;
		ss[168] = -1;
		ss[169] = 32;
		ss[170] = 182;
		ss[171] = 110;
		ss[172] = 185;
		ss[173] = -1;
		ss[174] = 110;
		ss[175] = -1;
		ss[176] = -1;
		ss[177] = 13;
		ss[178] = -1;
		ss[179] = -1;
		ss[180] = 96;
		ss[181] = 37;
		ss[182] = 112;
		ss[183] = 23;
		ss[184] = 87;
		ss[185] = 190;
		ss[186] = -1;
		ss[187] = 133;
		ss[188] = -1;
		ss[189] = 91;
		ss[190] = 96;
		ss[191] = 178;
		ss[192] = -1;
		ss[193] = -1;
		ss[194] = -1;
		ss[195] = -1;
		ss[196] = 154;
		ss[197] = -1;
		ss[198] = -1;
		ss[199] = 12;
		ss[200] = -1;
		parentKinds = ss;
	}

	// Only kind 116 forwards to the shared state; every other kind is ignored.
	public final void tick() {
		switch(kind) {
		case 171: return;
		case 116: break;
		default: return;
		}
		((GameState) ((GameState) slots[11]).slots[4]).handleGameCommand(-46);
		// Reads the batch from the shared instance's slots, not this object's, so the result
		// depends on getInstance() being set up first.
		applyAll((GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
	}

	private void step3() {
		switch(kind) {
		// Kind 171 returns without calling updateLinks(), unlike every other kind except 116.
		case 171: return;
		case 116: break;
		// Unlike tick(), kinds other than 116 and 171 still get updateLinks() here.
		default: updateLinks(); return;
		}
		((GameState) ((GameState) slots[11]).slots[4]).handleGameCommand(-47);
		((GameState) ((GameState) getInstance().slots[11]).slots[9]).refresh();
	}

	private void reset4() { count2 = 0; }



  // Advances this object by delta at the given time; what that means depends on its kind.
  public final void update(int time, int delta) {
    switch (this.kind) {
      case 4:
      case 19:
      case 23:
      case 32:
      case 34:
      case 42:
      case 53:
      case 75:
      case 94:
      case 95:
      case 100:
      case 129:
      case 144:
      case 161:
      case 164:
      case 169:
        refreshView();
        return;
      case 5:
      case 120:
        // The property byte selects the mode; values other than 0 to 2 do nothing.
        switch ((byte) getStateAt(5)) {
          case 0:
          case 1:
            // While the property is 0 or 1 the timer only counts down; when it runs out, the
            // property moves to 2 and emission starts in the same call.
            if (this.depth <= delta) {
              setStateAt(5, (short) 2);
              break;
            }
            this.depth -= delta;
            return;
          case 2:
            break;
          default:
            return;
        }
        this.depth -= delta;
        // Scrolls once for each amount-length interval that has passed, so a long delta can scroll
        // several times. This relies on amount being positive, or the loop would not end.
        while (this.depth <= 0) {
          scrollTo((short) (this.count + getTimeBase()));
          this.depth += this.count2;
        }
        return;
      case 10:
        {
          GameState current = getRoot();
          short useNew = this.dirty;
          GameState first = (GameState) this.slots[2];
          GameState second = (GameState) this.slots[7];
          GameState combined = (GameState) this.slots[8];
          GameState helper = (GameState) this.slots[6];
          GameState holder = (GameState) this.slots[4];
          // Runs a four-step setup, one step per update: build or reuse parts, start them, wait
          // until all are ready and place them, then finish each tick.
          switch ((byte) originX) {
            case 1:
              if (useNew != 0) {
                GameState created = new GameState(62);
                this.slots[2] = created;
                GameState createdSecond = new GameState(15);
                this.slots[7] = createdSecond;
                GameState pair = new GameState((GameState) this.slots[2], (GameState) this.slots[7], false);
                this.slots[8] = pair;
              } else {
                GameState reused = (GameState) getRoot().slots[0];
                this.slots[2] = reused;
                this.slots[7] = current.slots[4];
                GameState linked = getRoot().getNextChild();
                this.slots[8] = linked;
              }
              originX = 2;
              return;
            case 2:
              if (useNew != 0) {
                first.buildChildren();
                combined.buildChildren();
                second.buildChildren();
              }
              holder.setChainTarget(combined);
              helper.buildChildren();
              originX = 3;
              return;
            case 3:
              if (second.isComplete() && combined.isComplete() && helper.isComplete() && holder.isComplete() && first.isComplete()) {
                if (useNew != 0) {
                  first.init();
                  combined.init();
                  second.layout((GameState) this.slots[8]);
                } else {
                  GameState source = getDisplayNode();
                  this.count2 = source.resolveCount();
                  this.depth = source.resolveValue();
                }
                GameState piece = (GameState) second.slots[1];
                // The piece is centred on its anchor cell by adding half its size to the anchor's
                // left and top.
                int half = piece.measureSize() >> 1;
                GameState anchor = (GameState) piece.slots[2];
                piece.count = anchor.centerOffset() + half;
                piece.count2 = anchor.centerOffsetY() + half;
                piece.slots[1] = null;
                piece.height = 0;
                holder.layout(first);
                helper.updateLinks();
                GameState target = (GameState) second.slots[1];
                ((GameState) this.slots[3]).layoutStep(target.resolveCount(), target.resolveValue(), 1, true, true, false);
                originX = 4;
                return;
              }
              break;
            case 4:
              ((GameState) this.slots[5]).removeFromParent();
              break;
            default:
              break;
          }
          return;
        }
      case 26:
        tick(time, delta);
        return;
      case 41:
        if (!isDrawn()) {
          this.count2 -= delta;
          if (this.count2 <= 0) {
            setEnabledState(true);
          }
        }
        return;
      case 43:
        if (isComplete()) {
          // phase runs 0 to 3. Existing parts are released before they are replaced, unless the
          // session still shares them with the current state; in that case only the slots[5] flag
          // is set.
          if ((byte) this.height == 0) {
            if (this.slots[0] != null) {
              GameState session = getLayerNode();
              // A shared object is not released here, because the session still refers to it.
              if (session.slots[2] != null && session.slots[2] == getRoot().slots[0]) {
                ((GameState) this.slots[5]).dirty = 1;
                // Releasing is skipped because the session still holds this object.
                this.slots[0] = null;
              } else {
                ((GameState) this.slots[0]).release();
                this.slots[0] = null;
              }
            }
            GameState created = new GameState(62);
            this.slots[0] = created;
            if (this.slots[4] != null) {
              GameState session = getLayerNode();
              if (session.slots[7] != null && session.slots[7] == getRoot().slots[4]) {
                ((GameState) this.slots[5]).dirty = 1;
                this.slots[4] = null;
              } else {
                ((GameState) this.slots[4]).release();
                this.slots[4] = null;
              }
            }
            GameState createdSecond = new GameState(15);
            this.slots[4] = createdSecond;
            buildChildren();
            this.height = 1;
            return;
          }
          if (1 == (byte) this.height) {
            ((GameState) this.slots[0]).updateLinks();
            if (this.slots[1] != null) {
              ((GameState) this.slots[1]).release();
            }
            this.slots[1] = null;
            GameState wrapper = new GameState((GameState) this.slots[4], 18);
            this.slots[1] = wrapper;
            this.slots[3] = null;
            GameState marker = new GameState(108);
            this.slots[3] = marker;
            GameState secondEntry = viewAt(2, (GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            if (secondEntry.height != 0 && this.dirty != 0) {
              ((GameState) this.slots[3]).readState(secondEntry);
            }
            if (this.dirty != 0) {
              GameState wrapped = (GameState) this.slots[1];
              GameState firstEntry = viewAt(0, (GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
              ((GameState) wrapped.slots[2]).loadState(firstEntry, true);
            } else {
              ((GameState) this.slots[5]).setNodeActive(false);
            }
            ((GameState) this.slots[1]).prepare();
            ((GameState) this.slots[4]).init();
            GameState wrapped = (GameState) this.slots[1];
            GameState list = (GameState) getRoot().getNextChild().slots[1];
            short count = list.dirty;
            // list.flag holds the count of valid entries in list.slots[0].
            for (int idx = 0; idx < count; idx++) {
              GameState item = ((GameState[]) list.slots[0])[idx];
              if (wrapped.kind != 101) {
                wrapped.addToRoot(item);
              } else {
                wrapped.addItem(item);
              }
            }
            buildChildren();
            this.height = 2;
            return;
          }
          if (2 == (byte) this.height) {
            getNextChild().updateLinks();
            GameState piece = (GameState) ((GameState) this.slots[4]).slots[1];
            GameState anchor = (GameState) piece.slots[2];
            piece.setPosition(anchor.index2, anchor.index);
            if (this.dirty != 0 && !((GameState) this.slots[5]).isLocked()) {
              GameState inner = (GameState) ((GameState) ((GameState) this.slots[1]).slots[1]).slots[1];
              int half = inner.measureSize() >> 1;
              GameState innerAnchor = (GameState) inner.slots[2];
              inner.setPosition(innerAnchor.centerOffset() + half, innerAnchor.centerOffsetY() + half);
            }
            // flag is used only once, while phase 2 applies it, and is cleared afterwards.
            this.dirty = 0;
            ((GameState) this.slots[3]).init();
            this.height = 3;
            ((GameState) this.slots[2]).removeFromParent();
            GameState root = getInstance();
            ((GameState) ((GameState) root.slots[11]).slots[7]).setMirror(false);
            ((GameState) ((GameState) root.slots[11]).slots[4]).handleGameCommand(-54);
          }
        }
        return;
      case 44:
      case 56:
      case 61:
      case 64:
      case 172:
      case 185:
        {
          GameState target = getTarget();
          if (target != null) {
            short[] coords = shortPair(target.width, target.height);
            setSize(coords[0], coords[1]);
          }
          return;
        }
      case 45:
        {
          int advance = delta;
          if (!isZeroHeight()) {
            // amount is a 16.16 speed factor; 65536 runs the children at normal speed
            int unscaled;
            // At exactly normal speed the raw delta is used unchanged, and accumulator is left
            // untouched.
            if (this.count2 == 65536) {
              unscaled = 1;
            } else {
              unscaled = 0;
            }
            if (unscaled == 0) {
              // Converts delta to a 16.16 value, scales it by amount and adds the fractional carry
              // kept in accumulator; the whole part becomes advance. Example: delta 16, amount
              // 32768 gives 8 whole units, and a remainder would stay in accumulator for the next
              // call.
              int scaled = (int) ((long) (delta << 16) * this.count2 >> 16) + this.count;
              // Only the fraction below one unit is kept, so slow speeds still add up to whole
              // ticks over several calls instead of rounding down to zero each time.
              this.count = scaled - ((advance = scaled >> 16) << 16);
            }
            this.depth += advance;
            int elapsed = this.depth;
            // Children appended during this loop are visited in the same pass but get an advance
            // of zero, so they are not moved forward by time from before they were added.
            int size = ((Vector) this.slots[1]).size();
            for (int idx = 0; idx < ((Vector) this.slots[1]).size(); idx++) {
              GameState child = (GameState) ((Vector) this.slots[1]).elementAt(idx);
              // Null entries are gaps left by removed children; they are skipped here and
              // compacted below.
              if (child != null) {
                if (idx >= size) {
                  advance = 0;
                }
                child.update(elapsed, advance);
              }
            }
          }
          if (this.dirty != 0) {
            // fill the gaps left by removed children with the last element
            Vector children = (Vector) this.slots[1];
            while (true) {
              int indexOf = children.indexOf(null);
              if (indexOf == -1) {
                break;
              }
              // Each gap is filled by moving the last element into it, so child order is not
              // preserved. If the last element is itself null it is moved and found again by the
              // next indexOf, so the loop still ends.
              children.setElementAt((GameState) children.elementAt(children.size() - 1), indexOf);
              children.removeElementAt(children.size() - 1);
            }
            // flag marks that children were removed; it is cleared only after compaction.
            this.dirty = 0;
            return;
          }
          return;
        }
      case 67:
        {
          GameState countdown = (GameState) this.slots[3];
          countdown.update(0, delta);
          if (-1 != this.count2) {
            // Completes when the countdown has nothing remaining and its timer is not positive, or
            // when its timer reaches amount. An amount of -1 turns completion off.
            if (countdown.currentValue() >= 0 || countdown.depth > 0) {
              int noneLeft;
              if (countdown.currentValue() < 0) {
                noneLeft = 1;
              } else {
                noneLeft = 0;
              }
              if (noneLeft != 0 || countdown.depth < this.count2) {
                return;
              }
            }
            complete();
            if (this.slots[1] != null) {
              ((GameState) this.slots[1]).dispatchEvent((GameState) null, 1, this.count);
            }
          }
          return;
        }
      case 91:
      case 98:
      case 132:
      case 155:
        ((GameState) this.slots[5]).update(time, delta);
        return;
      case 102:
      case 125:
      case 150:
        setIntAt(1, getIntAt(1) + delta);
        // Finishes once the elapsed value in property 1 goes past the limit in property 0.
        if (getIntAt(1) > getIntAt(0)) {
          ((GameState) this.slots[2]).removeFromParent();
          isOptionSet(-56);
        }
        return;
      case 116:
        {
          GameState sequence = (GameState) ((GameState) this.slots[11]).slots[0];
          GameState root = getInstance();
          int action = ((int[]) sequence.slots[1])[sequence.count];
          int next = action;
          if (action == 2) {
            GameState overlay = (GameState) ((GameState) root.slots[11]).slots[7];
            // sequence.flag records that the current step's start() was already called, so waiting
            // steps do not start twice.
            if (sequence.dirty == 0) {
              overlay.buildChildren();
              sequence.dirty = 1;
            }
            if (overlay.isComplete()) {
              overlay.setMirror(true);
              sequence.popIndex();
            }
          } else if (action == 4) {
            GameState[] entries = (GameState[]) ((GameState) root.slots[11]).slots[3];
            entries[0].persistSettings(0);
            entries[1].persistSettings(0);
            GameState firstEntry = entries[0];
            GameState secondEntry = entries[1];
            // The entry with the higher version is kept in slot 0 and takes the other's name, so
            // the next save goes to the older store and the newer one stays; slot 1 is always
            // cleared.
            if (secondEntry.count2 > firstEntry.count2) {
              ((TextBuffer) secondEntry.slots[2]).set((TextBuffer) firstEntry.slots[2]);
              entries[0] = secondEntry;
              entries[1] = null;
            } else {
              ((TextBuffer) firstEntry.slots[2]).set((TextBuffer) secondEntry.slots[2]);
              entries[1] = null;
            }
            for (int idx = 1; idx < 3; idx++) {
              GameState kept = entries[0];
              GameState rootState = getInstance();
              switch (idx) {
                case 1:
                  ((GameState) ((GameState) rootState.slots[11]).slots[14]).readState(kept.getChild(1));
                  break;
                case 2:
                  ((GameState) ((GameState) rootState.slots[11]).slots[6]).readState(kept.getChild(2));
                  break;
                default:
                  break;
              }
            }
            next = sequence.popIndex();
          }
          // action values run through the sequence in order; the checks after it fall through, so
          // several steps can complete in one update once each is ready.
          if (next == 6) {
            GameState panel = (GameState) ((GameState) root.slots[11]).slots[11];
            if (sequence.dirty == 0) {
              panel.buildChildren();
              sequence.dirty = 1;
            }
            if (panel.isComplete()) {
              panel.init();
              next = sequence.popIndex();
            }
          }
          if (next == 7) {
            ((GameState) ((GameState) root.slots[11]).slots[4]).handleGameCommand(-55);
            next = sequence.popIndex();
          }
          if (next == 8) {
            removeFromParent();
            ((GameState) this.slots[11]).slots[0] = null;
          }
          return;
        }
      case 123:
        if (((GameState) this.slots[1]).isComplete()) {
          int day = getRoot().getRenderChild().effectiveValue();
          if (day != this.count) {
            ((GameState) ((GameState) this.slots[1]).slots[9]).setModel(formatMoney(day));
            this.count = day;
          }
          GameState world = getRoot().getRenderChild();
          // The hour is shown on a 12-hour face; the hour and minute widgets are redrawn only when
          // their value changes.
          int hour = world.depth % 12;
          int minute = world.count2;
          if (hour != this.depth) {
            ((GameState) this.slots[1]).showMessage(hour);
            this.depth = hour;
          }
          if (minute != this.count2) {
            ((GameState) this.slots[1]).setYear(minute);
            this.count2 = minute;
          }
        }
        return;
      case 148:
        this.count += delta;
        // Expires once 3000 time units have added up: code mode ends.
        if (this.count >= 3000) {
          resetSelection();
        }
        return;
      case 152:
        {
          if (((GameState) this.slots[8]).isComplete()) {
            tick(time, delta);
          }
          if (getStateAt(7) != 0) {
            ((GameState) this.slots[7]).drain(delta);
            GameState frame = (GameState) this.slots[9];
            int scrollX = ((GameState) this.slots[7]).getPosX();
            int scrollY = ((GameState) this.slots[7]).getHighWord();
            GameState cell = (GameState) frame.slots[2];
            int cellX = cell.resolveCount();
            int cellY = cell.resolveValue();
            // Maps the cell to screen coordinates in the current scroll; the per-size offset
            // tables are read in rows of six.
            int baseX = cellX * 8 - cellY * 4 - scrollX - 56;
            int baseY = cellX * 2 + cellY * 8 - scrollY - 141;
            GameState shape = (GameState) frame.slots[1];
            short[] offsetsX = (short[]) frame.slots[3];
            short[] offsetsY = (short[]) frame.slots[4];
            int sizeIndex = cell.measureSize() - 1;
            short left = (short) (baseX + offsetsX[sizeIndex * 6 + 0] + shape.getSizeAt(2));
            short top = (short) (baseY + offsetsY[sizeIndex * 6 + sizeIndex] + shape.getRecordField(1));
            short width = (short) (baseX + offsetsX[0 + sizeIndex] + shape.getSizeAt(0) + ((short[]) shape.slots[1])[2] - left);
            short height = (short) (baseY + offsetsY[0] + shape.getRecordField(3) + ((short[]) shape.slots[1])[27] - top);
            frame.height = left;
            frame.originX = top;
            frame.mode = width;
            frame.dirty = height;
            // When any edge of the frame bounds has moved, both the old and the new rectangle are
            // invalidated and the stored bounds are updated.
            if (frame.getShortAt(0) != frame.height || frame.getShortAt(1) != frame.originX || frame.getShortAt(2) != frame.mode || frame.width != frame.dirty) {
              // repaint both the old and the new area
              screen.packRect(frame.getShortAt(0), frame.getShortAt(1), frame.getShortAt(2), frame.width);
              screen.packRect(frame.height, frame.originX, frame.mode, frame.dirty);
              frame.setShortAt(0, frame.height);
              frame.setShortAt(1, frame.originX);
              frame.setShortAt(2, frame.mode);
              frame.width = frame.dirty;
            }
            GameState pending = (GameState) getRoot().slots[4];
            if (pending.dirty != 0) {
              pending.dirty = 0;
              ((GameState) this.slots[13]).updateBounds();
            }
          }
          setStateAt(6, (short) 0);
          GameState button = (GameState) this.slots[12];
          boolean visible;
          if (getStateAt(4) != 0 && isInteractive()) {
            visible = true;
          } else {
            visible = false;
          }
          button.setVisible(visible);
          return;
        }
      case 158:
        refreshSelection();
        for (int idx = 0; idx < 3; idx++) {
          ((GameState[]) this.slots[0])[idx].update(time, delta);
        }
        return;
      case 166:
        {
          if (this.slots[1] == null) {
            return;
          }
          short[] track = (short[]) this.slots[3];
          int[] values = (int[]) this.slots[2];
          int position = time;
          short channels = track[1];
          short duration = track[5];
          int[] buffer = scratch;
          if (duration != 0) {
            // Time wraps into the track length; Java's % keeps the sign of time, so a negative
            // remainder is shifted up into 0..duration-1. A duration of zero means no wrapping.
            int wrapped = time % duration;
            if (wrapped < 0) {
              wrapped += duration;
            }
            position = wrapped;
          }
          int frameIndex = findKeyframe(position, track);
          readKeyframe(frameIndex, buffer, 0, track);
          if (track[4] == 1) {
            // interpolate between this keyframe and the next one, rounded to nearest
            readKeyframe(frameIndex + 1, buffer, 4, track);
            int fromSlot = clampKeyframe(frameIndex, track);
            int toSlot = clampKeyframe(frameIndex + 1, track);
            short fromTime = track[7 + fromSlot];
            int toTime = track[7 + toSlot];
            // When the next keyframe lies in an earlier slot the track has wrapped, so its time is
            // moved one duration later, and a position before it is moved too, keeping fromTime <=
            // position <= toTime.
            if (fromSlot > toSlot) {
              if (position < toTime) {
                position += duration;
              }
              toTime += duration;
            }
            int span = toTime - fromTime;
            // A zero span leaves the first keyframe's values as they are, avoiding division by
            // zero.
            if (span != 0) {
              int halfSpan = span >> 1;
              int rounding = halfSpan;
              if (halfSpan < 0) {
                rounding = -halfSpan;
              }
              int absHalf = rounding;
              for (int ch = 0; ch < channels; ch++) {
                // Linear blend weighted by distance to each end; buffer[0..3] holds this keyframe
                // and buffer[4..7] the next. Example: from 0, to 10, position 3, values 100 and
                // 200 give 700 + 600 = 1300, and (1300 + 5) / 10 = 130.
                int weighted = (toTime - position) * buffer[ch] + (position - fromTime) * buffer[4 + ch];
                int bias;
                // Integer division truncates toward zero, so negative sums get a bias of -half + 1
                // to round them the same way as positive ones.
                if (weighted < 0) {
                  bias = -absHalf + 1;
                } else {
                  bias = absHalf;
                }
                buffer[ch] = (weighted + bias) / span;
              }
            }
          }
          for (int ch = 0; ch < channels; ch++) {
            values[ch] = buffer[ch];
          }
          // Checked again because slots[1] can be cleared while the keyframes are read.
          if (this.slots[1] == null) {
            return;
          }
          if ((byte) originX == 0) {
            ((GameState) this.slots[1]).syncProperty(this.count, false, this);
            originX = 1;
          }
          int changed;
          if ((byte) this.height != 0) {
            int idx = 0;
            while (true) {
              if (idx >= 4) {
                changed = 0;
                break;
              }
              // Words 8..11 of the values array keep what was last applied; the animation is
              // reapplied only when one of the first four channels differs. When phase is 0
              // nothing has been applied yet, so it always applies.
              if (((int[]) this.slots[2])[8 + idx] != ((int[]) this.slots[2])[idx]) {
                changed = 1;
                break;
              }
              idx++;
            }
          } else {
            changed = 1;
          }
          if (changed != 0) {
            ((GameState) this.slots[1]).syncProperty(this.count, true, this);
            for (int idx = 0; idx < 4; idx++) {
              ((int[]) this.slots[2])[8 + idx] = ((int[]) this.slots[2])[0 + idx];
            }
            this.height = 1;
          }
          return;
        }
      case 183:
        {
          int limited = delta;
          if (this.height == 0) {
            return;
          }
          // A command left pending (index2, checkValue 7) runs on the frame after the one that
          // showed the loader.
          flushState();
          // A long pause such as a stall is clamped to 500 so one update cannot move everything
          // forward too far.
          if (delta > 500) {
            limited = 500;
          }
          // An overlay handler that takes the update blocks the rest of this frame.
          if (this.slots[10] != null && ((GameState) this.slots[10]).handleUpdate(time, limited)) {
            setBlocked(true);
            return;
          }
          // When slots[16] takes the update, the actor in slots[12] is also cancelled.
          if (((GameState) this.slots[16]).handleUpdate(time, limited)) {
            setBlocked(true);
            ((GameState) this.slots[12]).cancel();
            return;
          }
          ((GameState) this.slots[12]).update(time, limited);
          ((GameState) this.slots[14]).update(time, limited);
          GameState world = getRoot().getRenderChild();
          GameState worldPart = (GameState) getRoot().getRenderChild().slots[1];
          if (!world.isOver() && worldPart.isExpired()) {
            if (canRestart()) {
              ((GameState) this.slots[12]).setEnabledState(true);
            }
            resetState();
          }
          GameState hud = (GameState) this.slots[13];
          GameState currentWorld = getRoot().getRenderChild();
          // Input is unblocked once the slots[16] counter reaches zero or the world flag is set; a
          // set flag also makes the actor recalculate and clears the hud flag.
          if (((GameState) this.slots[16]).count <= 0 || currentWorld.dirty != 0) {
            if (currentWorld.dirty != 0) {
              ((GameState) this.slots[12]).recalculate();
              ((GameState) hud.slots[3]).dirty = 0;
            }
            setBlocked(false);
            GameState actor = (GameState) this.slots[12];
            if (actor.kind != 41) {
              actor.resume();
            } else {
              actor.resumeIdle();
            }
          }
          if (((GameState) hud.slots[3]).advance(limited)) {
            ((GameState) this.slots[12]).recalculate();
          }
          if (((GameState) ((GameState) hud.slots[4]).slots[1]).drain(limited)) {
            handleFlags(false, false, false);
          }
          refreshView();
          return;
        }
      case 187:
        {
          ((int[]) this.slots[3])[this.count2++] = delta;
          // amount is the ring index into the five samples and wraps back to 0.
          if (this.count2 == 5) {
            this.count2 = 0;
          }
          int total = 0;
          for (int idx = 0; idx < 5; idx++) {
            total += ((int[]) this.slots[3])[idx];
          }
          TextBuffer label = null;
          // A total of 16 or less would give an oversized rate, so the display is capped at 60
          // with a ">" prefix and rebuilt only when it changes.
          if (total > 16) {
            // frames per second over the last five frame times
            int rate = (int) (((long) 80000 << 4) / (total << 4)) >> 4;
            if (rate != this.depth) {
              this.depth = rate;
              label = new TextBuffer(rate);
            }
          } else if (this.depth != 60) {
            this.depth = 60;
            (label = toText(">")).append(new TextBuffer(60).data);
          }
          if (label != null) {
            ((GameState) ((GameState) ((GameState) this.slots[2]).slots[1]).getSlot(1)).setModel(label);
          }
          return;
        }
      case 189:
        setStateAt(5, (short) 0);
        return;
      case 196:
        {
          GameState root = getInstance();
          GameState overlay = (GameState) ((GameState) root.slots[11]).slots[7];
          // slots[3] is the page that is leaving, slots[1] the incoming page and slots[2] a queued
          // one. Stages 5, 6 and 2 hide the old page behind the overlay and then release it.
          if (this.slots[3] != null) {
            GameState leaving = (GameState) this.slots[3];
            GameState remaining = leaving;
            if (leaving.index == 5) {
              short leavingKind = leaving.kind;
              if (leavingKind != 42 && leavingKind != 95) {
                if (leavingKind == 100) {
                  ((GameState) ((GameState) leaving.slots[10]).slots[2]).propagate((GameState) null);
                }
              } else {
                ((GameState) leaving.slots[12]).setVisible(false);
              }
              leaving.index = 6;
            }
            if (leaving.index == 6 && !overlay.hasFlag()) {
              overlay.setMirror(true);
              leaving.index = 2;
            } else if (leaving.index == 2 && leaving.isStageDone(1)) {
              GameState old = (GameState) this.slots[3];
              old.propagate((GameState) null);
              old.release();
              old.index = 0;
              old.slots[2] = null;
              this.slots[3] = null;
              remaining = null;
            }
            // A queued page is promoted to incoming only after the leaving page has been released.
            if (remaining == null && this.slots[2] != null) {
              this.slots[1] = this.slots[2];
              this.slots[2] = null;
            }
          }
          if (hasIncoming()) {
            int hasLeaving;
            if (this.slots[3] != null) {
              hasLeaving = 1;
            } else {
              hasLeaving = 0;
            }
            if (hasLeaving == 0) {
              GameState incoming = (GameState) this.slots[1];
              if (incoming.index == 0) {
                GameState loader = (GameState) ((GameState) root.slots[11]).slots[5];
                // loader.flag is forced to 1 while widgets are created and then restored to its
                // saved value.
                short savedFlag = loader.dirty;
                loader.dirty = 1;
                GameState[] shared = (GameState[]) ((GameState) this.slots[5]).slots[0];
                // Shared widgets are created only once, on the first page shown.
                if (shared[0] == null) {
                  shared[0] = createNode(1245222);
                  shared[1] = createNode(1343529);
                  GameState[] extras = (GameState[]) ((GameState) getInstance().slots[11]).slots[10];
                  for (int idx = 0; idx < 7; idx++) {
                    if (extras[idx] != null) {
                      extras[idx].buildChildren();
                    }
                  }
                }
                // Mode 4 pages tear down the bar widgets; the other pages create them once if they
                // are missing.
                if (incoming.hasFlag(4)) {
                  GameState widgets = (GameState) this.slots[5];
                  GameState bar = (GameState) ((GameState) getInstance().slots[11]).slots[9];
                  bar.detach();
                  bar.clear();
                  bar.setSecondary((GameState) null);
                  bar.setTertiary((GameState) null);
                  GameState[] owned = (GameState[]) widgets.slots[1];
                  for (int idx = 0; idx < 4; idx++) {
                    if (owned[idx] != null) {
                      release(owned[idx]);
                      owned[idx] = null;
                    }
                  }
                } else {
                  GameState[] owned = (GameState[]) ((GameState) this.slots[5]).slots[1];
                  if (owned[0] == null) {
                    owned[0] = createNode(65538);
                    owned[1] = createNode(1310760);
                    GameState firstWidget = createNode(196614);
                    ((GameState) ((GameState) getInstance().slots[11]).slots[9]).setSecondary(firstWidget);
                    owned[2] = firstWidget;
                    GameState secondWidget = createNode(131076);
                    ((GameState) ((GameState) getInstance().slots[11]).slots[9]).setTertiary(secondWidget);
                    owned[3] = secondWidget;
                  }
                }
                incoming.selectPage(0);
                GameState layout = (GameState) ((GameState) getInstance().slots[11]).slots[8];
                if (incoming.hasFlag(4)) {
                  layout.switchMode(1);
                } else if (incoming.hasFlag(1)) {
                  layout.switchMode(3);
                } else {
                  layout.switchMode(2);
                }
                incoming.buildChildren();
                incoming.index = 1;
                loader.dirty = savedFlag;
              }
              if (incoming.index == 1 && incoming.isComplete()) {
                incoming.index = 2;
              }
              // Stages 0 to 5 advance by at most one stage per update, apart from the 1 to 2 to 3
              // moves, which can happen in one call.
              if (incoming.index == 2 && incoming.isStageDone(0)) {
                incoming.index = 3;
              } else if (incoming.index == 3) {
                if (incoming.getFallbackChild() == null) {
                  incoming.createSlot();
                  GameState container = incoming.getFallbackChild();
                  container.setHelper(incoming);
                  container.setBoundsRect(root.originX, root.mode, root.width, root.height);
                  incoming.prepare();
                  incoming.updateChildren();
                  incoming.init();
                }
                incoming.propagate(getInstance());
                incoming.setVisible(true);
                GameState[] extras = (GameState[]) ((GameState) getInstance().slots[11]).slots[10];
                for (int idx = 0; idx < 7; idx++) {
                  if (extras[idx] != null) {
                    extras[idx].setVisible(true);
                  }
                }
                overlay.setMirror(false);
                incoming.index = 4;
              } else if (incoming.index == 4) {
                root.commit();
                this.slots[0] = incoming;
                this.slots[1] = null;
                incoming.index = 5;
                // A queued page at this point takes over state through transfer instead of the
                // activation done for each kind.
                if (this.slots[2] != null) {
                  transfer((GameState) this.slots[2], incoming);
                  this.slots[2] = null;
                } else {
                  switch (incoming.kind) {
                    case 4:
                    case 19:
                    case 144:
                    case 161:
                    case 164:
                      incoming.updateSelection();
                      break;
                    case 23:
                      ((GameState) incoming.slots[2]).restart();
                      break;
                    case 34:
                    case 94:
                    case 129:
                      incoming.refreshLinks();
                      ((GameState) incoming.slots[9]).restart();
                      break;
                    case 42:
                    case 95:
                      incoming.updateSelection();
                      ((GameState) incoming.slots[12]).setVisible(true);
                      break;
                    case 53:
                      incoming.updateSelection();
                      incoming.startTimer();
                      break;
                    case 75:
                      incoming.refreshLinks();
                      break;
                    case 100:
                      incoming.updateSelection();
                      if (((GameState) incoming.slots[12]).count2 <= 0) {
                        ((GameState) incoming.slots[13]).restart();
                      }
                      incoming.originX = 1;
                      break;
                    case 183:
                      ((GameState) incoming.slots[2]).restart();
                      incoming.height = 1;
                      break;
                    default:
                      ((GameState) incoming.slots[2]).restart();
                      break;
                  }
                }
              }
            }
          }
          // slots[4] is finished once no page is changing.
          if (!isChanging()) {
            ((GameState) this.slots[4]).removeFromParent();
          }
          return;
        }
      default:
        return;
    }
  }

  // Saves each save entry whose sections have changed; an emptied slot is skipped.
  private static void applyAll(GameState[] entries) {
    for (int idx = 0; idx < entries.length; idx++) {
      if (entries[idx] != null) {
        entries[idx].persistSettings(1);
      }
    }
  }

  // Kind 155 shows the year counter as a number in its item-3 label, next to the month label.
  private void setYear(int year) {
    ((GameState) this.slots[6]).setModel(new TextBuffer(year));
  }

  // Drops the fractional time a timeline carries in accumulator, so a seek starts on a whole
  // time unit.
  private void skipPending() {
    this.count = 0;
  }

  // The node that holds this node's shown state. Kinds 21, 131, 133 and 187 keep it on the first
  // item of their loaded data; every other kind holds it itself.
  private GameState getOwner() {
    switch (this.kind) {
      case 21:
      case 131:
      case 133:
      case 187:
        return (GameState) ((GameState) ((GameState) this.slots[2]).slots[1]).getSlot(0);
      default:
        return this;
    }
  }

  // Kinds 26 and 152 pass the update on to the menu they hold in slots[6] (kind 155, which hands
  // it to its HUD).
  private void tick(int time, int delta) {
    ((GameState) this.slots[6]).update(time, delta);
  }

  // Kind 53 starts its page timer: its container counts from 0 again and gets updates.
  private void startTimer() {
    ((GameState) this.slots[2]).seek(0);
  }

  // Kind 67 has reached its end: it stops getting updates and stays at the end.
  private void complete() {
    ((GameState) this.slots[2]).removeFromParent();
  }

  private void refresh() {
    switch (this.kind) {
      case 29:
        // The sound manager resumes its channel while sound is on.
        if (this.dirty != 0) {
          ((GameState) this.slots[0]).play();
        }
        return;
      default:
        updateBounds();
        return;
    }
  }

  // Starts this object over and registers it for updates again. A page's container or list
  // also takes the focus that commit gave the root.
  private void restart() {
    switch (this.kind) {
      case 67:
        rewind();
        seek(-1);
        return;
      case 116:
        // The player quits (-44): the engine stops and the MIDlet ends.
        quarivik.instance.destroyApp(true);
        quarivik.instance.notifyDestroyed();
        return;
      default:
        registerSelf();
        resetFocus();
        return;
    }
  }

  private void commit() {
    switch (this.kind) {
      case 43:
        // The map has changed; the game view redraws it on its next update.
        ((GameState) this.slots[4]).dirty = 1;
        return;
      default:
        resetFocus();
        return;
    }
  }

  // A page's enter stage (0) is done once the page manager's shared widgets have loaded, its
  // leave stage (1) once the loading overlay covers the screen.
  private boolean isStageDone(int stage) {
    GameState session = (GameState) getInstance().slots[11];
    if (stage != 0) {
      return ((GameState) session.slots[7]).hasFlag();
    }
    GameState[] shared = (GameState[]) ((GameState) ((GameState) session.slots[13]).slots[5]).slots[0];
    return shared[0].isComplete() && shared[1].isComplete();
  }

  // A page is reused; before it is built again its pending command (index2, see flushState) is
  // set to n, 0 meaning none.
  private void selectPage(int page) {
    this.index2 = page;
  }

  // Kind 196: the page just shown gives way to the queued one; it leaves from stage 5 like a
  // replaced page, and the queued page comes in once it is released.
  private void transfer(GameState queued, GameState shown) {
    this.slots[3] = shown;
    this.slots[0] = null;
    this.slots[1] = queued;
  }

  // Kind 196: a page is waiting to come in.
  private boolean hasIncoming() {
    return this.slots[1] != null;
  }

  // Kind 196: a page is still leaving, coming in or queued.
  private boolean isChanging() {
    return this.slots[1] != null || this.slots[2] != null || this.slots[3] != null;
  }

  // true when this takes the frame's update. Kind 167 offers it to its popups in order; a popup
  // takes it while it is shown, and kind 163 also runs its label animation with it.
  private boolean handleUpdate(int time, int delta) {
    switch (this.kind) {
      case 167:
        for (int idx = 0; idx < this.count; idx++) {
          if (((GameState[]) this.slots[1])[idx].handleUpdate(time, delta)) {
            return true;
          }
        }
        return false;
      case 163:
        ((GameState) this.slots[3]).update(time, delta);
        // fall through
      default:
        return handleStartup(time, delta);
    }
  }

  // Kind 183 keeps its blocked state (input held by a dialog or popup) in mode.
  private void setBlocked(boolean blocked) {
    this.mode = (short) (blocked ? 1 : 0);
  }

  // Kind 152 takes input while its page has no dialog (slots[10]) and no popup (slots[16]) up.
  private boolean isInteractive() {
    GameState page = (GameState) this.slots[5];
    return page.slots[10] == null && ((GameState) page.slots[16]).count <= 0;
  }

  // Kind 108: the game is over once no game mode runs the calendar.
  private boolean isOver() {
    return this.slots[1] == null;
  }

  // A game mode has expired once it no longer moves the calendar.
  private boolean isExpired() {
    return !canMove();
  }

  // Kind 183 restarts the game mode only on a fully built stage.
  private boolean canRestart() {
    return ((GameState) this.slots[13]).isStageReady();
  }

  // Kind 183 gives the calendar of its stage a new game mode.
  private void resetState() {
    ((GameState) ((GameState) this.slots[13]).slots[3]).initMode((byte) 0);
  }

  // A view stops getting updates through its listener: slots[1] for kind 41, slots[2] for the
  // others.
  private void cancel() {
    if (this.kind != 41) {
      ((GameState) this.slots[2]).removeFromParent();
      return;
    }
    ((GameState) this.slots[1]).removeFromParent();
  }

  // The listener in slots[2] of a view gets updates again (kind 41 uses resumeIdle).
  private void resume() {
    ((GameState) this.slots[2]).registerSelf();
  }

  // Kind 41 form of resume: its listener is in slots[1].
  private void resumeIdle() {
    ((GameState) this.slots[1]).registerSelf();
  }

    private static final int TYPE_VIEWPORT = 8;

    void resetFocus() {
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
            this.slots[7] = getInstance().slots[6];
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
                        this.updateBounds();
                    }
                    this.updateBounds();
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
        return (kind = this.kind) != 197 ? (kind != 132 ? this.dirty != 0 : ((GameState) this.slots[14]).hasFlag()) : (this.isComplete() && ((GameState) ((GameState) ((GameState) this.slots[0]).slots[1]).getSlot(0)).getPrevSibling() == getInstance());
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
            this.updateBounds();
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
            if (target != null && target.slots[2] != null) {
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
            this.slots[13] = ((GameState) getInstance().slots[11]).slots[6];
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


    public final boolean isComplete()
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
                if(slots[6] != null && ((GameState)slots[6]).isComplete())
                    return true;
                break;

            case 16:
                {
                    GameState child = (GameState)slots[1];
                    if(child != null && child.isComplete())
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
                return getNextChild().isComplete();

            case 155:
                if(slots[7] != null && ((GameState)slots[7]).isComplete())
                    return true;
                break;

            case 76:
                return ((GameState)slots[0]).isComplete();

            case 62:
                if(slots[2] != null && ((GameState)slots[2]).isComplete())
                    return true;
                break;

            case 15:
                {
                    boolean flag = ((short[])slots[5])[0] != 0;
                    if(flag || slots[2] != null && ((GameState)slots[2]).isComplete())
                        return true;
                    break;
                }

            case 141:
                if(slots[3] != null && ((GameState)slots[3]).isComplete())
                    return true;
                break;

            case 30:
                if(slots[3] != null && ((GameState)slots[3]).isComplete())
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
                if(slots[10] != null && ((GameState)slots[10]).isComplete())
                    return true;
                break;

            case 113:
                // Kind 113 counts as complete only in state 6; isDeferred treats every state other
                // than 0 and 6 as pending.
                if((byte)dirty == 6)
                    return true;
                break;

            case 103:
                if(slots[4] != null && ((GameState)slots[4]).isComplete())
                    return true;
                break;

            case 104:
                if(allChildrenReady() && slots[20] != null && ((GameState)slots[20]).isComplete() && slots[19] != null && ((GameState)slots[19]).isComplete())
                    return true;
                break;

            case 124:
                if(slots[2] != null && ((GameState)slots[2]).isComplete())
                    return true;
                break;

            case 43:
                if((slots[1] == null || ((GameState)slots[1]).isComplete()) && (slots[0] == null || ((GameState)slots[0]).isComplete()) && (slots[3] == null || ((GameState)slots[3]).isComplete()) && (slots[4] == null || ((GameState)slots[4]).isComplete()))
                    return true;
                break;

            case 197:
                if(slots[0] != null && ((GameState)slots[0]).isComplete())
                    return true;
                break;

            case 80:
                if(slots[1] != null && ((GameState)slots[1]).isComplete())
                    return true;
                break;

            case 77:
                if(slots[0] != null && ((GameState)slots[0]).isComplete())
                    return true;
                break;

            case 183:
                if(isChainReady())
                {
                    GameState buffer = (GameState)slots[15];
                    // Slots 14, 12 and 13 are dereferenced without null checks, so kind 183
                    // expects them to be set whenever slot 15 is set.
                    if(buffer != null && buffer.isComplete() && ((GameState)slots[14]).isComplete() && ((GameState)slots[12]).hasActiveChild() && ((GameState)slots[13]).isStageReady())
                        return true;
                }
                break;

            case 152:
                if(slots[6] != null && ((GameState)slots[6]).isComplete() && ((GameState)slots[10]).isComplete() && ((GameState)slots[8]).isComplete() && ((GameState)slots[11]).isComplete())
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
                    if(((GameState)slots[14]).isComplete() && ((GameState)slots[13]).isStageReady())
                        setBlocked(false);
                    ((GameState)slots[14]).removeFromParent();
                    ((GameState)slots[14]).release();
                    ((GameState)slots[14]).propagate(null);
                }
                releaseItemB();
                if(slots[11] != null)
                {
                    removePopup((GameState)slots[11]);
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
                    if(((GameState[])slots[0])[i1] != null)
                    {
                        ((GameState[])slots[0])[i1].release();
                        ((GameState[])slots[0])[i1] = null;
                    }
                    if(((GameState[])slots[2])[i1] != null)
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
                    boolean podStateMatch = g2.slots[8] != null && g2.slots[8] == getRoot().getNextChild();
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


    private int relay(byte code, boolean first, boolean second) {
        return ((GameState) slots[1]).charWidth((GameState) slots[0], code, first, second, true);
    }

    private GameState(int amount, int type) {
        // Kind 156 keeps only a byte array of the given size in slot 1; every other type gets the
        // kind 112 buffers and the allocate path.
        if (type != 156) {
            allocSlots((short) 112, 11, 4, 2, 0, 6, 0, -1);
            initChildren(amount);
            return;
        }
        allocSlots((short) 156, 2, 0, -1, 0, 0, 0, -1);
        slots[1] = null;
        this.count = amount;
        slots[1] = new byte[amount];
    }

    public final void play() {
        // Kind 121 only forwards to the object in slot 0; the same delegation is used by stop,
        // getLevel and setLooping.
        if (kind != 121) {
            GameState source = (GameState) slots[0];
            // Only a player in state REALIZED is loaded into the pool; it is realized first if it
            // has no Player yet, and skipped when realizing fails.
            if (source.playerState() == Player.REALIZED && (source.slots[2] != null || source.startPlayer())) {
                GameState manager = getPool();
                int mayEvict = 1;
                int done = 0;
                while (done == 0) {
                    acquireLock();
                    attempt: {
                        try {
                            // A player already prefetched needs no slot and ends the loop at
                            // once.
                            if (((Player) source.slots[2]).getState() != Player.PREFETCHED) {
                                // Find a free player slot, or the least recently used one to release.
                                GameState pool = (GameState) manager.slots[0];
                                String name = (String) source.slots[1];
                                int evict = mayEvict;
                                int bestScore = Integer.MAX_VALUE;
                                int bestIndex = -1;
                                GameState[] loaded = (GameState[]) pool.slots[1];
                                acquireLock();
                                int k = 0;
                                while (true) {
                                    int freeIndex;
                                    pick: {
                                        // The scan covers only index 0, so the pool holds a single
                                        // loaded player here.
                                        if (k < 1) {
                                            if (loaded[k] != null) {
                                                int age = ((int[]) pool.slots[2])[k];
                                                int penalty;
                                                if (loaded[k].slots[1] == name) {
                                                    penalty = 0;
                                                } else {
                                                    // Same-name entries keep their raw age as score,
                                                    // others get 1879048192 added, so a player for the
                                                    // same source is always chosen before any other at a
                                                    // comparable age.
                                                    penalty = 1879048192;
                                                }
                                                // Age is the value of the pool's counter when the
                                                // entry was loaded, so a smaller score means loaded
                                                // earlier. Example: ages 3 and 7 with different
                                                // names score 1879048195 and 1879048199, so slot
                                                // with age 3 goes.
                                                int score = age + penalty;
                                                if (score < bestScore) {
                                                    bestScore = score;
                                                    bestIndex = k;
                                                }
                                                k++;
                                                continue;
                                            }
                                            // After a failed attempt eviction is off, so an empty
                                            // slot is skipped rather than taken and the search
                                            // falls through to the best occupied one.
                                            if (evict == 0) {
                                                k++;
                                                continue;
                                            }
                                            // Every path out of the pick block releases the lock
                                            // taken before the scan, keeping lock and unlock
                                            // balanced.
                                            releaseLock();
                                            freeIndex = k;
                                        } else if (bestIndex != -1) {
                                            // Evict the lowest-scoring loaded entry: only reached
                                            // when every slot is occupied and eviction is still
                                            // allowed.
                                            GameState victim = loaded[bestIndex];
                                            for (int channel = 0; channel < 1; channel++) {
                                                // If a channel is still playing the victim, it is
                                                // removed from the manager and its player
                                                // deallocated under an extra lock, hence the two
                                                // unlocks.
                                                if ((GameState) ((GameState[]) getPool().slots[1])[channel].getActiveChild().slots[0] == victim) {
                                                    acquireLock();
                                                    ((GameState) getPool().slots[0]).removeItem(victim);
                                                    ((Player) victim.slots[2]).deallocate();
                                                    releaseLock();
                                                    releaseLock();
                                                    freeIndex = bestIndex;
                                                    break pick;
                                                }
                                            }
                                            // Entries of kind 81 are released through the shared
                                            // path; all others are disposed directly.
                                            if (victim.kind != 81) {
                                                victim.closePlayer();
                                            } else {
                                                victim.finish();
                                            }
                                            releaseLock();
                                            freeIndex = bestIndex;
                                        } else {
                                            releaseLock();
                                            freeIndex = bestIndex;
                                        }
                                    }
                                    // No slot could be found or freed, so the source is not
                                    // prefetched and the loop ends with done still 0 handled by
                                    // the catch path only on failure.
                                    if (freeIndex == -1) {
                                        break;
                                    }
                                    ((Player) source.slots[2]).prefetch();
                                    GameState target = (GameState) manager.slots[0];
                                    acquireLock();
                                    ((GameState[]) target.slots[1])[freeIndex] = source;
                                    ((int[]) target.slots[2])[freeIndex] = target.count++;
                                    releaseLock();
                                    // Leaving the labelled block skips done = 1, so the outer loop
                                    // runs again to re-check the player state after loading.
                                    break attempt;
                                }
                            }
                            done = 1;
                        } catch (Throwable ignored) {
                            mayEvict = 0;
                        }
                    }
                    // Matches the lock taken at the top of each pass, on success and on failure
                    // alike.
                    releaseLock();
                }
            }
            acquireLock();
            try {
                // Start only when the player is prefetched, height is 0 and the sound manager is
                // not muted.
                if (source.playerState() == Player.PREFETCHED && height == 0 && !getPool().isMuted()) {
                    acquireLock();
                    try {
                        VolumeControl control = (VolumeControl) ((Player) ((GameState) slots[0]).slots[2]).getControl("VolumeControl");
                        if (control != null) {
                            // Both levels run from 0 to 255; the player expects 0 to 100.
                            control.setLevel(this.mode * 100 * getPool().mode / 65025);
                        }
                    } finally {
                        releaseLock();
                    }
                    // Status 1 is set by stop, so clearing it here marks the sound as running
                    // again.
                    if (originX != 0) {
                        originX = 0;
                    }
                    ((Player) source.slots[2]).start();
                }
            } catch (Throwable ignored) {}
            releaseLock();
            return;
        }
        ((GameState) slots[0]).play();
    }

    public final void stop() {
        if (kind != 121) {
            acquireLock();
            try {
                // Nothing to stop; the early return has its own unlock to keep the lock balanced.
                if (!isPlaying()) {
                    releaseLock();
                    return;
                }
                ((Player) ((GameState) slots[0]).slots[2]).stop();
                // Status 1 records that playback was stopped by request.
                originX = 1;
            } catch (Throwable ignored) {}
            releaseLock();
            return;
        }
        ((GameState) slots[0]).stop();
    }

    private short getLevel() {
        if (kind != 121) {
            acquireLock();
            short level = this.mode;
            releaseLock();
            return level;
        }
        return ((GameState) slots[0]).getLevel();
    }

    private void setLooping(boolean loop) {
        if (kind != 121) {
            acquireLock();
            dirty = (short) (loop ? 1 : 0);
            // The flag is stored even when no player exists yet.
            if (slots[0] != null && (Player) ((GameState) slots[0]).slots[2] != null) {
                Player player = (Player) ((GameState) slots[0]).slots[2];
                int loopCount;
                if (loop) {
                    // A loop count of -1 makes the player repeat without end; 1 plays once.
                    loopCount = -1;
                } else {
                    loopCount = 1;
                }
                player.setLoopCount(loopCount);
            }
            releaseLock();
            return;
        }
        ((GameState) slots[0]).setLooping(loop);
    }

    private void init() {
        switch (kind) {
            case 4:
            case 75:
                prepare();
                return;
            case 11:
                {
                    GameState inner = new GameState((GameState) slots[1], 44);
                    slots[0] = inner;
                    ((GameState) slots[0]).init();
                    return;
                }
            case 16:
                {
                    GameState app = quarivik.root;
                    // The variant table is created once on the root and reused afterwards.
                    if (app.slots[3] == null) {
                        GameState table = new GameState(38);
                        app.slots[3] = table;
                    }
                    GameState variants = (GameState) app.slots[3];
                    TextBuffer property = new TextBuffer(readAppProperty(toText("MG_Impl")));
                    new TextBuffer(readAppProperty(toText("MG_Impl")));
                    // Trim spaces and tabs.
                    int length = cStringLength(property.data);
                    int start = 0;
                    int end = length - 1;
                    // Skip leading spaces (32) and tabs (9); the end scan stops at start, so an
                    // all-blank value leaves a length of 1 or 0.
                    for (; start < length && (property.data[start] == 32 || property.data[start] == 9); start++) {}
                    for (; end > start && (property.data[end] == 32 || property.data[end] == 9); end--) {}
                    // Example: "  abc " has start 2 and end 4, so trimmed is 3.
                    int trimmed = end - start + 1;
                    int from = start;
                    int span = trimmed;
                    int available = cStringLength(property.data);
                    TextBuffer result;
                    // An empty or all-blank value yields an empty buffer instead of a substring.
                    if (start >= available) {
                        result = new TextBuffer();
                    } else {
                        int remaining = available - start;
                        // Clamp the span to the bytes left after start.
                        if (trimmed < 0 || trimmed > remaining) {
                            span = remaining;
                        }
                        result = new TextBuffer(property, from, span);
                    }
                    property.set(result);
                    // Lower-case ASCII letters.
                    int size = cStringLength(property.data);
                    for (int k = 0; k < size; k++) {
                        byte ch = property.data[k];
                        // Only A to Z are shifted by 32 to a to z; other bytes are unchanged so
                        // the comparison is case-insensitive for ASCII only.
                        if (ch >= 65 && ch <= 90) {
                            property.data[k] = (byte) (ch - 65 + 97);
                        }
                    }
                    int variant;
                    // Variant slots are tried in the order 0, 1, 3, 2, and a value matching none
                    // falls back to variant 0.
                    if (property.matches((TextBuffer) variants.slots[0])) {
                        variant = 0;
                    } else if (property.matches((TextBuffer) variants.slots[1])) {
                        variant = 1;
                    } else if (property.matches((TextBuffer) variants.slots[3])) {
                        variant = 2;
                    } else if (property.matches((TextBuffer) variants.slots[2])) {
                        variant = 3;
                    } else {
                        variant = 0;
                    }
                    loadItems(variant);
                    return;
                }
            case 19:
                prepare();
                layoutColumn((GameState) slots[9], 0, getIntAt(0));
                ((GameState) slots[11]).setFlag2(columnOverflows((GameState) slots[9], 0));
                return;
            case 21:
            case 131:
            case 133:
            case 187:
                getOwner().attach(getInstance());
                setEnabled(dirty != 0);
                return;
            case 23:
            case 32:
            case 169:
                syncView();
                return;
            case 26:
                ((GameState) slots[6]).init();
                return;
            case 30:
                if (slots[2] == null) {
                    GameState dialog = new GameState((GameState) slots[7], height != 0, dirty != 0);
                    slots[2] = dialog;
                    ((GameState) slots[2]).init();
                    refresh();
                }
                return;
            case 34:
                {
                    prepare();
                    ((GameState) slots[9]).clearItems();
                    GameState texts = (GameState) slots[5];
                    TextBuffer title = (TextBuffer) texts.getSlot(getIntAt(5));
                    ((GameState) slots[10]).setTitle(title);
                    TextBuffer body = (TextBuffer) texts.getSlot(getIntAt(2));
                    layoutRow((GameState) slots[9], body, true);
                    ((GameState) slots[10]).setFlag2(isOverflowing((GameState) slots[9]));
                    TextBuffer primaryLabel = (TextBuffer) texts.getSlot(getIntAt(4));
                    ((GameState) slots[7]).setModel(primaryLabel);
                    ((GameState) slots[7]).applyStyle(getIntAt(3));
                    TextBuffer secondaryLabel = (TextBuffer) texts.getSlot(getIntAt(1));
                    ((GameState) slots[6]).setModel(secondaryLabel);
                    ((GameState) slots[6]).applyStyle(getIntAt(0));
                    return;
                }
            case 42:
                buildView();
                return;
            case 53:
                rebuildView();
                ((GameState) slots[11]).setFlag2(columnOverflows((GameState) slots[9], 0));
                resetFocus();
                return;
            case 55:
            case 77:
            case 126:
                return;
            case 60:
                {
                    GameState slot9 = new GameState(29);
                    slots[9] = slot9;
                    GameState slot14 = new GameState(145);
                    slots[14] = slot14;
                    GameState slot5 = new GameState(1);
                    slots[5] = slot5;
                    GameState slot7 = new GameState(197);
                    slots[7] = slot7;
                    GameState[] pair = new GameState[2];
                    TextBuffer prefix = new TextBuffer(new TextBuffer().concat(toText("a").data));
                    // Both entries share the wrapped pair array, so each can reach the other;
                    // names end in 1 and 2 after the common prefix.
                    pair[0] = new GameState(prefix.concat(new TextBuffer(1).data), createDefaultNodes(pair), 3, 188);
                    pair[1] = new GameState(prefix.concat(new TextBuffer(2).data), createDefaultNodes(pair), 3, 188);
                    slots[3] = pair;
                    GameState slot0 = new GameState(17);
                    slots[0] = slot0;
                    GameState slot15 = new GameState(10);
                    slots[15] = slot15;
                    GameState slot6 = new GameState((GameState) slots[15], 43);
                    slots[6] = slot6;
                    GameState slot8 = new GameState(31);
                    slots[8] = slot8;
                    GameState slot13 = new GameState(196);
                    slots[13] = slot13;
                    GameState slot12 = new GameState(194);
                    slots[12] = slot12;
                    GameState slot4 = new GameState(39);
                    slots[4] = slot4;
                    ((GameState) slots[4]).link((GameState) slots[13], (GameState) slots[12]);
                    GameState[] tabs = new GameState[7];
                    tabs[2] = new GameState(21);
                    tabs[3] = new GameState(187);
                    tabs[4] = new GameState(131);
                    slots[10] = tabs;
                    slots[2] = new GameState[14];
                    GameState slot1 = new GameState(148);
                    slots[1] = slot1;
                    int[] sequence = new int[4];
                    sequence[0] = 7;
                    sequence[1] = 8;
                    sequence[2] = 9;
                    sequence[3] = 10;
                    GameState holder = (GameState) slots[1];
                    holder.slots[2] = null;
                    holder.slots[2] = new int[4];
                    holder.depth = 4;
                    // Copy the four-step sequence into the holder, whose index records that 4
                    // entries are present.
                    for (int k = 0; k < 4; k++) {
                        ((int[]) holder.slots[2])[k] = sequence[k];
                    }
                    int[] cells0 = new int[4];
                    cells0[0] = 8;
                    cells0[1] = 9;
                    cells0[2] = 8;
                    cells0[3] = 9;
                    GameState entry0 = new GameState(136);
                    entry0.setup(0, cells0, 4, 0);
                    ((GameState[]) slots[2])[entry0.currentValue()] = entry0;
                    int[] cells1 = new int[4];
                    cells1[0] = 13;
                    cells1[1] = 13;
                    cells1[2] = 12;
                    cells1[3] = 11;
                    GameState entry1 = new GameState(136);
                    entry1.setup(1, cells1, 4, 3);
                    ((GameState[]) slots[2])[entry1.currentValue()] = entry1;
                    int[] cells2 = new int[4];
                    cells2[0] = 11;
                    cells2[1] = 11;
                    cells2[2] = 12;
                    cells2[3] = 13;
                    GameState entry2 = new GameState(136);
                    entry2.setup(2, cells2, 4, 3);
                    ((GameState[]) slots[2])[entry2.currentValue()] = entry2;
                    int[] cells3 = new int[4];
                    cells3[0] = 16;
                    cells3[1] = 16;
                    cells3[2] = 16;
                    cells3[3] = 16;
                    GameState entry3 = new GameState(191);
                    entry3.setup(3, cells3, 4, 0);
                    ((GameState[]) slots[2])[entry3.currentValue()] = entry3;
                    int[] cells5 = new int[4];
                    cells5[0] = 15;
                    cells5[1] = 14;
                    cells5[2] = 15;
                    cells5[3] = 8;
                    GameState entry5 = new GameState(191);
                    entry5.setup(5, cells5, 4, 0);
                    ((GameState[]) slots[2])[entry5.currentValue()] = entry5;
                    int[] cells4 = new int[4];
                    cells4[0] = 15;
                    cells4[1] = 14;
                    cells4[2] = 15;
                    cells4[3] = 9;
                    GameState entry4 = new GameState(191);
                    entry4.setup(4, cells4, 4, 0);
                    ((GameState[]) slots[2])[entry4.currentValue()] = entry4;
                    int[] cells6 = new int[4];
                    cells6[0] = 15;
                    cells6[1] = 14;
                    cells6[2] = 15;
                    cells6[3] = 11;
                    GameState entry6 = new GameState(65);
                    entry6.setup(6, cells6, 4, 1);
                    ((GameState[]) slots[2])[entry6.currentValue()] = entry6;
                    int[] cells7 = new int[4];
                    cells7[0] = 15;
                    cells7[1] = 14;
                    cells7[2] = 15;
                    cells7[3] = 12;
                    GameState entry7 = new GameState(65);
                    entry7.setup(7, cells7, 4, 1);
                    ((GameState[]) slots[2])[entry7.currentValue()] = entry7;
                    int[] cells8 = new int[4];
                    cells8[0] = 15;
                    cells8[1] = 14;
                    cells8[2] = 15;
                    cells8[3] = 13;
                    GameState entry8 = new GameState(65);
                    entry8.setup(8, cells8, 4, 1);
                    ((GameState[]) slots[2])[entry8.currentValue()] = entry8;
                    int[] cells9 = new int[4];
                    cells9[0] = 15;
                    cells9[1] = 14;
                    cells9[2] = 15;
                    cells9[3] = 14;
                    GameState entry9 = new GameState(65);
                    entry9.setup(9, cells9, 4, 1);
                    ((GameState[]) slots[2])[entry9.currentValue()] = entry9;
                    int[] cells10 = new int[4];
                    cells10[0] = 15;
                    cells10[1] = 14;
                    cells10[2] = 16;
                    cells10[3] = 9;
                    GameState entry10 = new GameState(65);
                    entry10.setup(10, cells10, 4, 0);
                    ((GameState[]) slots[2])[entry10.currentValue()] = entry10;
                    int[] cells11 = new int[4];
                    cells11[0] = 14;
                    cells11[1] = 15;
                    cells11[2] = 16;
                    cells11[3] = 13;
                    GameState entry11 = new GameState(128);
                    entry11.setup(11, cells11, 4, 1);
                    ((GameState[]) slots[2])[entry11.currentValue()] = entry11;
                    int[] cells12 = new int[4];
                    cells12[0] = 8;
                    cells12[1] = 9;
                    cells12[2] = 10;
                    cells12[3] = 9;
                    GameState entry12 = new GameState(27);
                    entry12.setup(12, cells12, 4, 1);
                    ((GameState[]) slots[2])[entry12.currentValue()] = entry12;
                    int[] cells13 = new int[4];
                    cells13[0] = 12;
                    cells13[1] = 12;
                    cells13[2] = 12;
                    cells13[3] = 12;
                    GameState entry13 = new GameState(178);
                    entry13.setup(13, cells13, 4, 0);
                    ((GameState[]) slots[2])[entry13.currentValue()] = entry13;
                    GameState slot11 = new GameState(16);
                    slots[11] = slot11;
                    return;
                }
            case 94:
                {
                    prepare();
                    ((GameState) slots[9]).clearItems();
                    TextBuffer line = new TextBuffer();
                    line.append(((TextBuffer) ((GameState) slots[5]).getSlot(6)).data);
                    TextBuffer dot = new TextBuffer(toText("."));
                    TextBuffer version = new TextBuffer((byte) 1);
                    version.append(dot.data);
                    version.append(new TextBuffer((byte) 24).data);
                    version.append(dot.data);
                    version.append(new TextBuffer((short) 18).data);
                    TextBuffer expected = new TextBuffer(version);
                    TextBuffer shown;
                    // The version shown is built as 1.24.18 and compared with the MIDlet-Version
                    // property; on a mismatch "-Error" is appended.
                    if (new TextBuffer(readAppProperty(toText("MIDlet-Version"))).matches(expected)) {
                        shown = expected;
                    } else {
                        expected.append(toText("-Error").data);
                        shown = expected;
                    }
                    line.append(shown.data);
                    line.append(((TextBuffer) ((GameState) slots[5]).getSlot(7)).data);
                    layoutRow((GameState) slots[9], line, true);
                    ((GameState) slots[10]).setFlag2(isOverflowing((GameState) slots[9]));
                    return;
                }
            case 95:
                {
                    buildView();
                    TextBuffer label = (TextBuffer) ((GameState) slots[5]).getSlot(15);
                    ((GameState) slots[6]).setModel(label);
                    ((GameState) slots[6]).applyStyle(-44);
                    return;
                }
            case 100:
                {
                    prepare();
                    this.originX = 0;
                    GameState texts = (GameState) slots[5];
                    int intValue = (Integer) texts.getSlot(9);
                    slots[11] = new GameState[intValue];
                    setIntAt(1, intValue);
                    TextBuffer empty = new TextBuffer();
                    for (int k = 0; k < intValue; k++) {
                        TextBuffer first = (TextBuffer) texts.getSlot(12 + k);
                        TextBuffer second = (TextBuffer) texts.getSlot(16 + k);
                        TextBuffer third = (TextBuffer) texts.getSlot(24 + k);
                        TextBuffer caption = (TextBuffer) ((GameState) slots[13]).getCell(k).followChain(0).slots[5];
                        ((GameState[]) slots[11])[k] = new GameState(first, third, empty, caption, second, null);
                    }
                    // Keys come from the saved entry, and only entries whose key is found are
                    // kept, in key order.
                    GameState saved = (GameState) ((GameState) getInstance().slots[11]).slots[11];
                    TextBuffer[] keys = (TextBuffer[]) saved.slots[3];
                    int keyCount = saved.depth;
                    GameState[] ordered = new GameState[getIntAt(1)];
                    int found = 0;
                    for (int k = 0; k < keyCount; k++) {
                        TextBuffer key = keys[k];
                        GameState match = findByText((GameState[]) slots[11], getIntAt(1), key);
                        if (match != null) {
                            ordered[found++] = match;
                        }
                    }
                    // Entries not matched by any key are cleared before the array is replaced by
                    // the ordered one.
                    for (int k = 0; k < getIntAt(1); k++) {
                        if (findByText(ordered, getIntAt(1), (TextBuffer) ((GameState[]) slots[11])[k].slots[1]) == null) {
                            ((GameState[]) slots[11])[k] = null;
                        }
                    }
                    slots[11] = null;
                    slots[11] = ordered;
                    setIntAt(1, found);
                    GameState list = (GameState) slots[13];
                    GameState[] entries = (GameState[]) slots[11];
                    int wanted = getIntAt(1);
                    int existing = list.count2;
                    int limit = existing;
                    // Loop to the larger of the wanted and existing row counts so surplus rows are
                    // removed from the end.
                    if (wanted > existing) {
                        limit = wanted;
                    }
                    int removed = 0;
                    for (int k = 0; k < limit; k++) {
                        if (k < wanted) {
                            list.getCell(k).followChain(0).setModel(new TextBuffer((TextBuffer) entries[k].slots[0]));
                        } else {
                            // Rows are removed from the last one backwards, so the index stays
                            // valid as the list shrinks.
                            removeRow(list, existing - removed - 1);
                            removed++;
                        }
                    }
                    list.count2 = wanted;
                    layoutColumn((GameState) slots[12], 0, 0);
                    layoutTabs(list, getIntAt(0));
                    ((GameState) slots[13]).selectEntryDefault(getIntAt(2), true, true);
                    updateCurrentZone(getIntAt(2), this.originX != 0);
                    ((GameState) slots[13]).selectEntryDefault(getIntAt(2), true, true);
                    return;
                }
            case 102:
                refreshView();
                return;
            case 108:
                // A stored level other than -1 is a pending choice; it is used once and then reset
                // to -1, otherwise choice 0 is taken.
                if ((byte) mode != -1) {
                    initMode((byte) mode);
                    mode = -1;
                    return;
                }
                initMode((byte) 0);
                return;
            case 125:
                refreshView();
                ((GameState) ((GameState) getInstance().slots[11]).slots[9]).applyPage(0, false);
                return;
            case 129:
                prepare();
                ((GameState) slots[9]).clearItems();
                return;
            case 132:
                {
                    setCount(getSettings().count);
                    setActive(true);
                    for (int k = 0; k < 5; k++) {
                        colorRow((GameState[]) slots[15], k, 0);
                    }
                    // Indexes 6 to 8 are written to positions 5 to 7, after the five cleared
                    // first.
                    for (int k = 6; k < 9; k++) {
                        colorRow((GameState[]) slots[15], k - 1, 0);
                    }
                    setScale(0);
                    scrollTo((short) 0);
                    rewind();
                    for (int k = 0; k < 10; k++) {
                        ((GameState[]) slots[9])[k] = new GameState(((GameState[]) slots[16])[k], 1, 56);
                        ((GameState[]) slots[9])[k].init();
                    }
                    GameState owner = ((GameState) slots[11]).getOwner();
                    slots[13] = owner;
                    GameState wrapper = new GameState((GameState) slots[13], 1, 56);
                    slots[8] = wrapper;
                    ((GameState) slots[8]).init();
                    return;
                }
            case 144:
                prepare();
                ((GameState) slots[9]).selectEntryPlain(0, false);
                ((GameState) slots[12]).setStateAt(6, (short) 11);
                ((GameState) slots[7]).setNodeActive(false);
                commit();
                return;
            case 150:
                refreshView();
                return;
            case 152:
                ((GameState) slots[6]).init();
                ((GameState) slots[10]).attach((GameState) getRoot().slots[4]);
                ((GameState) slots[10]).setRenderer((GameState) slots[13]);
                ((GameState) slots[7]).setRenderer((GameState) slots[13]);
                if (getSettings().isReady()) {
                    getRoot().commitPending();
                }
                refreshAll();
                return;
            case 155:
                {
                    setBoundsRect((short) 0, (short) 0, ((GameState) slots[12]).width, ((GameState) slots[12]).height);
                    GameState cursor = getRoot().getRenderChild();
                    // The cursor index is taken modulo 12 for the month; its count is the year.
                    showMessage(cursor.depth % 12);
                    setYear(cursor.count2);
                    int shownAmount = cursor.effectiveValue();
                    ((GameState) slots[9]).setModel(formatMoney(shownAmount));
                    return;
                }
            case 158:
                {
                    GameState[] toggles = (GameState[]) slots[2];
                    GameState[] rows = (GameState[]) slots[0];
                    GameState target = (GameState) slots[1];
                    GameState first = new GameState(110);
                    first.setStateAt(0, height);
                    toggles[0] = first;
                    GameState second = new GameState(110);
                    second.setStateAt(0, dirty);
                    toggles[1] = second;
                    GameState third = new GameState(110);
                    toggles[2] = third;
                    layoutPanels();
                    rows[0] = new GameState(first, 61);
                    rows[1] = new GameState(second, 64);
                    rows[2] = new GameState(third, 172);
                    for (int k = 0; k < 3; k++) {
                        rows[k].init();
                        GameState toggle = toggles[k];
                        toggle.attach(target);
                        toggle.setVisible(true);
                    }
                    return;
                }
            case 161:
                {
                    prepare();
                    GameState selected = (GameState) slots[1];
                    // When the selected entry has id 13, the item with value -30 is removed if
                    // present.
                    if (selected != null && selected.currentValue() == 13) {
                        int position = findChildByTag((GameState) slots[9], -30);
                        if (position >= 0) {
                            removeRow((GameState) slots[9], position);
                        }
                    }
                    GameState source = (GameState) ((GameState) slots[5]).getSlot(5);
                    int choice;
                    if (isBusy()) {
                        choice = 1;
                    } else {
                        choice = 0;
                    }
                    layoutTabs(source, choice);
                    layoutColumn((GameState) slots[9], 0, getIntAt(0));
                    ((GameState) slots[11]).setFlag2(columnOverflows((GameState) slots[9], 0));
                    GameState currentRow = ((GameState) slots[9]).getCell(((GameState) slots[9]).depth);
                    GameState button = (GameState) slots[7];
                    boolean enabled;
                    // The button is enabled only when the current row's value at 1 reads as byte
                    // -1.
                    if ((byte) currentRow.getStateAt(1) == -1) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    button.setNodeActive(enabled);
                    return;
                }
            case 164:
                rebuildView();
                return;
            case 183:
                {
                    Object none = null;
                    ((GameState) slots[12]).cancel();
                    height = 0;
                    syncView();
                    GameState overlay = (GameState) slots[14];
                    overlay.init();
                    overlay.attach((GameState) slots[2]);
                    overlay.setVisible(true);
                    handleFlags(true, true, isLocked());
                    ((GameState) slots[13]).setPhase((byte) 5);
                    ((GameState) slots[12]).activate();
                    GameState view = (GameState) slots[12];
                    // Views of kind 41 open through the alternative path.
                    if (view.kind != 41) {
                        view.resume();
                    } else {
                        view.resumeIdle();
                    }
                    overlay.refreshAll();
                    // When locked, the view is reactivated after the overlay finishes.
                    if (isLocked()) {
                        ((GameState) slots[12]).setNodeActive(true);
                    }
                    // Both ranges are reset to -1 before begin runs.
                    setIntAt(1, -1);
                    setIntAt(0, -1);
                    setRunning(true);
                    return;
                }
            default:
                update(0, 0);
                return;
        }
    }

    /**
     * Both kinds take the same path.
     */
    private boolean check(int value) {
        if (kind != 198) {
            return isOptionSet(value);
        }
        return isOptionSet(value);
    }

    private void detach() {
        ((GameState) slots[0]).stop();
        ((GameState) slots[0]).attachSound((GameState) null);
    }

    private void applyFlag(int index, boolean on) {
        applyPage(index, on);
    }

    private void clear() {
        ((GameState) slots[0]).stop();
        ((GameState) slots[0]).attachSound((GameState) null);
    }

    // Sound is off while the session's sound manager (kind 29, session slot 9) is switched off.
    private boolean isMuted() {
        return !isBusy();
    }

    // The settings record (kind 145) in slot 14 of the session.
    private static GameState getSettings() {
        return (GameState) ((GameState) getInstance().slots[11]).slots[14];
    }

    // Empties a text panel: its first content node gets an empty text.
    private void clearItems() {
        GameState content = ((GameState[]) slots[6])[0];
        if (content != null) {
            content.assignText(new TextBuffer());
        }
    }



    private void buildChildren() {
        switch (this.kind) {
            case 11:
            case 55:
            case 126:
                return;
            case 15:
                this.slots[2] = createNode(offset);
                return;
            case 16:
                this.slots[1] = createNode(32769);
                return;
            case 18:
                getNextChild().buildChildren();
                return;
            case 21:
            case 131:
            case 133:
            case 187:
                // These kinds create slots[2] only once, so repeated calls keep the existing
                // child.
                if (this.slots[2] == null) {
                    this.slots[2] = createNode(count);
                }
                return;
            case 23:
                this.linkNewChild();
                return;
            case 26:
                ((GameState) this.slots[6]).buildChildren();
                return;
            case 30:
                this.slots[3] = createNode(1343529);
                return;
            case 32:
            case 102:
            case 125:
            case 150:
            case 169:
                this.spawnSecond();
                return;
            case 43:
                // Only children that exist and are not finished are rebuilt. slots[2] is then
                // registered and must be non-null.
                if (this.slots[0] != null && !((GameState) this.slots[0]).isComplete()) {
                    ((GameState) this.slots[0]).buildChildren();
                }
                if (this.slots[4] != null && !((GameState) this.slots[4]).isComplete()) {
                    ((GameState) this.slots[4]).buildChildren();
                }
                if (this.slots[1] != null && !((GameState) this.slots[1]).isComplete()) {
                    ((GameState) this.slots[1]).buildChildren();
                }
                ((GameState) ((GameState) getInstance().slots[11]).slots[7]).setMirror(true);
                ((GameState) this.slots[2]).registerSelf();
                return;
            case 62:
                if (this.slots[2] == null) {
                    this.slots[2] = createNode(360459);
                }
                return;
            case 77:
                this.slots[0] = createNode(917532);
                return;
            case 85:
            case 112:
            case 151:
            case 170:
            case 182:
                this.spawnChild();
                return;
            case 103:
                this.slots[4] = createNode(458766);
                return;
            case 104:
                this.spawnChild();
                this.slots[20] = createNode(425997);
                this.slots[19] = createNode(393228);
                return;
            case 124:
                this.slots[2] = createNode(524304);
                return;
            case 132:
                this.slots[10] = createNode(851994);
                return;
            case 152:
                ((GameState) this.slots[6]).buildChildren();
                ((GameState) this.slots[10]).buildChildren();
                ((GameState) this.slots[8]).setChainTarget(getRoot().getNextChild());
                this.slots[11] = createNode(851994);
                return;
            case 155:
                this.slots[7] = createNode(884763);
                return;
            case 183:
                {
                    GameState root = getInstance();
                    GameState move = (GameState) getRoot().slots[5];
                    // The extra children are released only when slots[7] is set, and slots 2, 8
                    // and 7 only when dirty is nonzero. All three are cleared afterwards either
                    // way.
                    if (move.slots[7] != null) {
                        ((GameState) move.slots[6]).release();
                        ((GameState) move.slots[4]).release();
                        if (move.dirty != 0) {
                            ((GameState) move.slots[2]).release();
                            move.slots[2] = null;
                            ((GameState) move.slots[8]).release();
                            move.slots[8] = null;
                            ((GameState) move.slots[7]).release();
                            move.slots[7] = null;
                        }
                    }
                    ((GameState) move.slots[5]).removeFromParent();
                    move.slots[2] = null;
                    move.slots[8] = null;
                    move.slots[7] = null;
                    move.originX = 0;
                    // slots[15] must exist before it is passed to setPrimary, and slots[14] is
                    // rebuilt before its bounds are copied from root.
                    this.slots[15] = createNode(262152);
                    ((GameState) ((GameState) root.slots[11]).slots[9]).setPrimary((GameState) this.slots[15]);
                    ((GameState) this.slots[14]).buildChildren();
                    GameState panel = (GameState) this.slots[14];
                    short[] currentPos = root.getBounds();
                    panel.setBoundsRect(currentPos[0], currentPos[1], currentPos[2], currentPos[3]);
                    ((GameState) this.slots[14]).setHelper(this);
                    ((GameState) this.slots[12]).commitLinks();
                    this.linkNewChild();
                    return;
                }
            case 197:
                this.slots[0] = createNode(0);
                return;
            default:
                {
                    this.spawnSecond();
                    GameState current = getRoot();
                    // The move in slot 5 of the stage root is updated only for a nonzero height on
                    // an unlocked current node; dirty is 0 when the stage is ready and 1
                    // otherwise.
                    if (height != 0 && !current.isLocked()) {
                        GameState move = (GameState) getRoot().slots[5];
                        move.dirty = (short) (getRoot().isStageReady() ? 0 : 1);
                        // originX is set to 1 here, while case 183 resets it to 0.
                        move.originX = 1;
                        ((GameState) move.slots[5]).registerSelf();
                    }
                    return;
                }
        }
    }

    private boolean step2() {
        boolean bool = true;
        switch (this.kind) {
            case 43:
                bool = getSelection().step2();
                break;
            case 101:
                // The entry is held back while 300 - dirty - 3 is positive, so it proceeds only
                // once dirty reaches 297.
                if (300 - this.dirty - 3 > 0) {
                    bool = false;
                    break;
                }
                ((GameState) this.slots[5]).link((GameState) this.slots[1], this);
                GameState list = (GameState) this.slots[5];
                GameState child;
                // find the first pending entry (mode 1)
                do {
                    if (!list.hasMore()) {
                        child = null;
                        break;
                    }
                    child = list.nextItem();
                } while ((byte) child.mode != 1);
                if (child != null) {
                    // Mode 2 marks the entry as taken so later scans skip it; false reports that
                    // work remains.
                    child.originX = 0;
                    child.mode = 2;
                    getSelection().notifyChildChange(child);
                    bool = false;
                }
                break;
            case 103:
                bool = ((GameState) this.slots[1]).step2();
                break;
            default:
                bool = getNextChild().step2();
                break;
        }
        return bool;
    }

    private void setIndex(int value) {
        // Calls pass down through slots[5] until they reach a kind 10 node, which stores or
        // applies the value itself.
        if (this.kind != 10) {
            ((GameState) this.slots[5]).setIndex(value);
        } else {
            this.count = value;
        }
    }

    // Kind 106: options 0-2 open the build list of category 0-2, 3 asks to leave the city, 4 opens
    // the info panel of the selected object, 5 and 6 ask to demolish or replace it.
    private void runOption(int option) {
        GameState owner = (GameState) slots[1];
        if (option < 3) {
            ((GameState) getRoot().slots[5]).selectMode((byte) option);
            owner.handleCommand((byte) 2);
            return;
        }
        owner.handleCommand((byte) (option == 3 ? 9 : option == 4 ? 5 : option == 5 ? 10 : 11));
    }

    private void commitPending() {
        if (this.kind != 10) {
            ((GameState) this.slots[5]).commitPending();
        } else {
            ((GameState) ((GameState) getRoot().slots[4]).slots[1]).setPosition(count2, depth);
        }
    }

    private boolean isStageReady() {
        if (this.kind != 43) {
            return true;
        }
        // Kind 43 is ready only when slots 0, 4 and 3 are present and finished and the low byte of
        // height is 3. Every other kind is always ready.
        return this.slots[0] != null && ((GameState) this.slots[0]).isComplete()
                && this.slots[4] != null && ((GameState) this.slots[4]).isComplete()
                && this.slots[3] != null && ((GameState) this.slots[3]).isComplete()
                && 3 == (byte) height;
    }

    private boolean isComplete3() {
        if (this.kind != 16) {
            return (byte) this.mode == 0;
        }
        return this.index != 0;
    }

    private int measureSize() {
        int size = 4;
        switch (this.kind) {
            default:
                size += size();
                break;
            case 184:
                size = count2;
                break;
            case 188:
                size = 8;
                // Kind 188 sums the sizes of its first count children on top of an 8-byte base.
                // Kinds without a case add size2 to a 4-byte base.
                for (int i = 0; i < count; i++) {
                    size += ((GameState[]) this.slots[1])[i].measureSize();
                }
                break;
            case 78:
                {
                    // When the low byte of height is 1, the size is looked up from the stage's
                    // selected byte. When no child is attached it is 2; otherwise it is the
                    // child's index.
                    boolean bool = 1 == (byte) height;
                    if (bool) {
                        GameState stage = getRoot();
                        size = ((GameState) stage.slots[0]).getMin(((GameState) stage.slots[5]).getCurrentTileType());
                    } else if (bool || !this.hasLink()) {
                        size = 2;
                    } else {
                        size = ((GameState) this.slots[1]).getIndex();
                    }
                    break;
                }
        }
        return size;
    }

    private void seekTo(int target) {
        // Only kind 184 is a segmented stream; every other kind just records the target in count2.
        if (this.kind != 184) {
            this.count2 = target;
            return;
        }
        // For kind 184, measureSize returns count2, so the total length comes from that field.
        int total = measureSize();
        int stride = this.index2;
        int segment;
        int remaining;
        // A target at or past the end clamps to the last byte. With total 10 and stride 4, segment
        // is 9 / 4 = 2 and remaining is 10 - 8 = 2.
        if (target >= total) {
            segment = (total - 1) / stride;
            remaining = total - segment * stride;
        } else {
            segment = target / stride;
            remaining = target % stride;
        }
        // A forward seek inside the open segment reuses the stream and skips only the difference;
        // any other target reopens segment "count" and skips from its start.
        if (segment == count && remaining >= depth) {
            remaining -= depth;
        } else {
            count = segment;
            closeStream();
            openResource(count);
        }
        // skip forward in the stream until the target offset is reached or nothing more can be skipped
        int skipped = 0;
        int step = -1;
        try {
            // Skip until the stream has advanced "remaining" bytes or a skip call returns 0; any
            // exception ends the loop with only the bytes counted so far.
            for (; skipped < remaining && step != 0; step = (int) ((InputStream) this.slots[3]).skip(remaining - skipped), skipped += step) {
                /* empty */
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // depth holds the stream position within the current segment, so only bytes actually
        // skipped are added and later seeks can resume from here.
        depth += skipped;
    }

    private GameState(int owner, int birthday, int nodeIndex, int popularity) {
        // All three branches are identical except for the kind passed to initBuffers: 150, 102, or
        // 125 for any other value.
        if (popularity != 150) {
            if (popularity != 102) {
                allocSlots((short) 125, 9, 0, -1, 2, 0, 0, -1);
                initSlots(owner, birthday);
                setIntAt(0, nodeIndex);
                offset = 1;
            } else {
                allocSlots((short) 102, 9, 0, -1, 2, 0, 0, -1);
                initSlots(owner, birthday);
                setIntAt(0, nodeIndex);
                offset = 1;
            }
        } else {
            allocSlots((short) 150, 9, 0, -1, 2, 0, 0, -1);
            initSlots(owner, birthday);
            setIntAt(0, nodeIndex);
            offset = 1;
        }
    }

    public GameState(int[] values, int variant) {
        // Variant 8 builds kind 8 with 10 as its second buffer argument. Every other variant
        // builds kind 140 with 9.
        if (variant != 8) {
            allocSlots((short) 140, 9, 3, 0, 0, 1, 0, -1);
            initGrid(values);
        } else {
            allocSlots((short) 8, 10, 3, 0, 0, 1, 0, -1);
            initGrid(values);
        }
    }

    private int currentValue() {
        short kind = this.kind;
        // Every path returns count2 except kind 80, which returns count.
        if (kind != 178 && kind != 27 && kind != 65 && kind != 128 && kind != 136 && kind != 191) {
            if (kind != 80) {
                return count2;
            }
            return count;
        }
        return count2;
    }

    private void writeInt16(int value) {
        if (this.kind != 156) {
            byte[] is = (byte[]) this.slots[2];
            // Big-endian encoding into the 4-byte buffer in slots[2]. For 0x01020304 the bytes are
            // 1, 2, 3, 4.
            is[0] = (byte) (0xff & value >> 24);
            is[1] = (byte) (0xff & value >> 16);
            is[2] = (byte) (0xff & value >> 8);
            is[3] = (byte) (0xff & value);
            writeBytes(is, 4);
        } else {
            // Kind 156 writes the same big-endian order as two shorts, high half first.
            writeShort((short) (value >> 16));
            writeShort((short) (value & 0xffff));
        }
    }

    private boolean checkValue(int value) {
        boolean handled = false;
        switch (this.kind) {
            case 84:
                if (value == 1) {
                    // Without the affordability check, or when it passes, value 1 sends command 8,
                    // sets mode 3 and sends command 3. If the check fails these are skipped, but
                    // the value still counts as handled.
                    confirm: {
                        if (isUnset()) {
                            GameState stage = getRoot();
                            boolean affordable = stage.hasEnough() && getSelection().isAffordable(((GameState) stage.slots[5]).getCurrentTileType());
                            if (affordable && stage.parentIsLocked()) {
                                stage.clampScroll();
                            }
                            if (!affordable) {
                                break confirm;
                            }
                        }
                        ((GameState) this.slots[1]).handleCommand((byte) 8);
                        this.dispatchFlag(false);
                        this.mode = 3;
                        ((GameState) this.slots[1]).handleCommand((byte) 3);
                    }
                    handled = true;
                }
                break;
            case 23:
            case 32:
            case 102:
            case 125:
            case 150:
                handled = isOptionSet(value);
                break;
            case 95:
                handled = isOptionSet(value);
                // The values -35 and -36 are judged as -56, replacing the first isOptionSet result.
                if (value == -35 || value == -36) {
                    handled = isOptionSet(-56);
                }
                break;
            case 100:
                {
                    GameState first = (GameState) ((GameState) this.slots[5]).getSlot(5);
                    GameState second = (GameState) ((GameState) this.slots[5]).getSlot(6);
                    // Value 0 and values other than -32 or the key byte at index 7 of entries 5
                    // and 6 fall back to isOptionSet. A matching key copies text instead.
                    if (value == 0 || !(value == -32 || value == (byte) first.getStateAt(7) || value == (byte) second.getStateAt(7))) {
                        handled = this.isOptionSet(value);
                    } else {
                        ((TextBuffer) ((GameState) ((GameState) getInstance().slots[11]).slots[11]).slots[2]).set((TextBuffer) ((GameState[]) this.slots[11])[((GameState) this.slots[13]).depth].slots[1]);

                        GameState list = (GameState) this.slots[12];
                        // Handled stays false when list 12 is empty.
                        if (list.count2 > 0) {
                            handled = isOptionSet((int) (byte) list.getCell(list.depth).getStateAt(7));
                        }
                    }
                    break;
                }
            case 183:
                {
                    // Children in slots 11 and 17 get first chance at the value; the local
                    // commands run only if neither handles it.
                    handled = (this.slots[11] != null && ((GameState) this.slots[11]).checkValue(value)) || (this.slots[17] != null && ((GameState) this.slots[17]).checkValue(value));
                    if (!handled) {
                        switch (value) {
                            case 4:
                                this.releaseItemA();
                                this.handleCommand((byte) 0);
                                break;
                            case 5:
                                {
                                    this.releaseItemA();
                                    GameState panel = (GameState) this.slots[13];
                                    GameState holder = (GameState) ((GameState) panel.slots[4]).slots[1];
                                    GameState current = (GameState) holder.slots[1];

                                    // This assignment leaves holder.slots[1] unchanged. It copies
                                    // dirty and height from the current entry into count and
                                    // count2 and sets height to 2.
                                    holder.slots[1] = current;
                                    holder.count = current.dirty;
                                    holder.count2 = current.height;
                                    holder.height = 2;
                                    ((GameState) panel.slots[5]).selectMode((byte) 3);
                                    this.createOverlay((byte) 0, (GameState) null);
                                    break;
                                }
                            case 2:
                                this.releaseItemA();
                                ((GameState) this.slots[13]).resolveAction(false);
                                this.handleFlags(false, false, false);
                                break;
                            case 7:
                                this.releaseItemA();
                                // slots[2] is registered unless count2 is 22. index2 6 and dirty 1
                                // are set either way.
                                if (22 != count2) {
                                    ((GameState) this.slots[2]).registerSelf();
                                }
                                index2 = 6;
                                ((GameState) ((GameState) getInstance().slots[11]).slots[7]).setMirror(true);
                                dirty = 1;
                                break;
                            case 6:
                                {
                                    GameState timer = (GameState) ((GameState) this.slots[13]).slots[3];
                                    timer.height = 0;
                                    timer.dirty = 0;
                                    // The timer is advanced in 2000 steps until its dirty becomes
                                    // nonzero, so this loop never ends unless advance sets dirty.
                                    for (; timer.dirty == 0; timer.advance(2000)) {
                                        /* empty */
                                    }
                                    timer.height = 1;
                                    break;
                                }

                            default:
                                handled = !((GameState) this.slots[14]).hasAction();
                                break;
                        }
                    }
                    this.updateToolbar();
                    // A value that is still unhandled is passed to isOptionSet after updateToolbar.
                    if (handled || this.isOptionSet(value)) {
                        handled = true;
                    } else {
                        handled = false;
                    }
                    break;
                }
            case 161:
                {
                    Object selection = null;
                    // Flag 1 on the target is cleared only for -35 while not busy; the result
                    // comes only from isOptionSet.
                    boolean actionA = value == -35 ? !isBusy() : false;
                    handled = isOptionSet(value);
                    GameState target = (GameState) ((GameState) getInstance().slots[11]).slots[9];
                    if (actionA) {
                        target.applyFlag(1, false);
                    }
                    break;
                }
            case 181:
                switch (value) {
                    case 2:
                    case 4:
                    case 5:
                    case 7:
                        this.dispatchFlag(false);
                        break;
                }
                // Kind 181 never reports the value as handled, even after dispatching for 2, 4, 5
                // or 7.
                handled = false;
                break;
            default:
                handled = this.isOptionSet(value);
                break;
        }

        return handled;
    }

    private int charWidth(GameState target, byte ch, boolean first, boolean last, boolean flag) {
        // Measures the glyph as layoutSprite places it: the pen moves by the frame width (word 6)
        // plus its offset (word 4), and the first glyph of a run is pulled back by its offset.
        // A byte that maps to 0 or has no glyph takes no room.
        byte mapped = normalizeChar(ch, last);
        if (mapped == 0) {
            return 0;
        }
        int glyph = lookupGlyph(mapped);
        if (glyph == 255) {
            return 0;
        }
        short[] frames = (short[]) target.slots[1];
        int at = glyph << 3;
        if (first) {
            return frames[at + 6];
        }
        return frames[at + 6] + frames[at + 4];
    }



    /**
     * Re-resolves this node's cached references from its linked nodes, chosen by kind. Kinds with
     * no case fall back to bindChildren; kinds 11, 55 and 126 keep their references as they are.
     */
    private void updateLinks()
    {
        switch (kind)
        {
        case 4:
        case 164:
            bindParentAndLink();
            return;

        case 11:
        case 55:
        case 126:
            return;

        case 15:
            layout(null);
            return;

        case 18:
            // Kind 18 holds no references of its own and hands the refresh to its owner, so the
            // owner's kind decides what gets rebound.
            getPrevSibling().updateLinks();
            return;

        case 19:
        {
            bindParentAndLink();
            // Each of these kinds reads different item numbers from slots[5] (4 and 5 here, 5 and
            // 8 for kind 94, 10 and 11 for kind 100), so the numbers cannot be shared between
            // cases.
            GameState content = (GameState) ((GameState) slots[5]).getSlot(4);
            ((GameState) slots[11]).setParentLink(content);
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(5);
            ((GameState) slots[11]).setTitle(title);
            return;
        }

        case 26:
            ((GameState) slots[6]).updateLinks();
            return;

        case 30:
        {
            // Follows slots[3] to its slots[1] list and caches item 11. This throws if either link
            // is null or is not a GameState.
            GameState child = (GameState) ((GameState) ((GameState) slots[3]).slots[1]).getSlot(11);
            slots[1] = child;
            return;
        }

        case 34:
        {
            bindParent();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(5);
            ((GameState) slots[10]).setParentLink(content);
            return;
        }

        case 42:
        case 95:
        {
            bindParentAndLink();
            GameState list = (GameState) ((GameState) slots[4]).slots[1];
            GameState previous = ((GameState) list.getSlot(4)).getPrevSibling();
            ((GameState) slots[11]).setParentLink(previous);
            GameState child = (GameState) list.getSlot(9);
            slots[12] = child;
            return;
        }

        case 53:
        {
            bindParentAndLink();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(4);
            ((GameState) slots[11]).setParentLink(content);
            return;
        }

        case 62:
        {
            // Item 0 of the list goes to slots[0], and items 1 to childCount() go into the array
            // in slots[1], shifted down by one. For example, with childCount() at 3 the array gets
            // items 1, 2 and 3 in places 0, 1 and 2. The array must hold at least childCount()
            // entries.
            GameState list = (GameState) ((GameState) slots[2]).slots[1];
            GameState first = (GameState) list.getSlot(0);
            slots[0] = first;
            int end = 1 + childCount();
            for (int n = 1; n < end; n++)
            {
                ((GameState[]) slots[1])[n - 1] = (GameState) list.getSlot(n);
            }
            return;
        }

        case 77:
        {
            GameState child = (GameState) ((GameState) ((GameState) slots[0]).slots[1]).getSlot(0);
            slots[2] = child;
            return;
        }

        case 85:
        {
            // updateAll runs before the list in slots[9] is read, so the items cached below come
            // from the refreshed list.
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            GameState first = (GameState) list.getSlot(40);
            slots[10] = first;
            GameState second = (GameState) list.getSlot(41);
            slots[11] = second;
            GameState third = (GameState) list.getSlot(42);
            slots[12] = third;
            ((GameState) slots[13]).setParentLink((GameState) slots[10]);
            return;
        }

        case 94:
        {
            bindParent();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(5);
            ((GameState) slots[10]).setParentLink(content);
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(8);
            ((GameState) slots[10]).setTitle(title);
            return;
        }

        case 100:
        {
            bindParentAndLink();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(10);
            ((GameState) slots[14]).setParentLink(content);
            GameState first = (GameState) ((GameState) slots[5]).getSlot(3);
            slots[12] = first;
            GameState second = (GameState) ((GameState) slots[5]).getSlot(4);
            slots[13] = second;
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(11);
            ((GameState) slots[14]).setTitle(title);
            return;
        }

        case 103:
            ((GameState) slots[2]).layout((GameState) ((GameState) slots[4]).slots[1]);
            return;

        case 104:
        {
            // The list items are mapped onto scattered slot numbers, and the order of the
            // statements does not matter. Items 8 to 12 fill slots[29], items 17 to 20 fill
            // slots[37], items 21 to 23 fill slots[18] and items 24 to 26 fill slots[17]. Item 29
            // is never read. The arrays must already exist with at least 5, 4, 3 and 3 entries.
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            slots[32] = (GameState) list.getSlot(0);
            slots[21] = (GameState) list.getSlot(2);
            slots[34] = (GameState) list.getSlot(1);
            slots[24] = (GameState) list.getSlot(4);
            slots[14] = (GameState) list.getSlot(6);
            slots[33] = (GameState) list.getSlot(7);
            slots[36] = (GameState) list.getSlot(14);
            slots[23] = (GameState) list.getSlot(13);
            slots[16] = (GameState) list.getSlot(27);
            slots[35] = (GameState) list.getSlot(15);
            for (int n = 0; n < 5; n++)
            {
                ((GameState[]) slots[29])[n] = (GameState) list.getSlot(8 + n);
            }
            slots[15] = (GameState) list.getSlot(16);
            for (int n = 0; n < 4; n++)
            {
                ((GameState[]) slots[37])[n] = (GameState) list.getSlot(17 + n);
            }
            for (int n = 0; n < 3; n++)
            {
                ((GameState[]) slots[18])[n] = (GameState) list.getSlot(21 + n);
                ((GameState[]) slots[17])[n] = (GameState) list.getSlot(24 + n);
            }
            slots[10] = (GameState) list.getSlot(28);
            slots[31] = (GameState) list.getSlot(5);
            // Item 30 is cast to short[] and items 31 and 32 to TextBuffer; a list holding
            // anything else throws ClassCastException here.
            slots[38] = (short[]) list.getSlot(30);
            slots[25] = (TextBuffer) list.getSlot(31);
            slots[26] = (TextBuffer) list.getSlot(32);
            ((GameState) slots[22]).setParentLink((GameState) slots[32]);
            return;
        }

        case 112:
        case 182:
            updateAll();
            return;

        case 124:
        {
            GameState list = (GameState) ((GameState) slots[2]).slots[1];
            for (int n = 0; n < 4; n++)
            {
                ((GameState[]) slots[0])[n] = (GameState) list.getSlot(n);
            }
            return;
        }

        case 129:
            bindParent();
            return;

        case 132:
        {
            // Items 14 to 16 fill slots[17], items 17 to 25 fill slots[15] and items 30 to 39 fill
            // slots[16]. Items 26 to 29 go to single slots.
            GameState list = (GameState) ((GameState) slots[10]).slots[1];
            for (int n = 0; n < 3; n++)
            {
                ((GameState[]) slots[17])[n] = (GameState) list.getSlot(14 + n);
            }
            for (int n = 0; n < 9; n++)
            {
                ((GameState[]) slots[15])[n] = (GameState) list.getSlot(17 + n);
            }
            slots[11] = (GameState) list.getSlot(29);
            slots[12] = (GameState) list.getSlot(26);
            slots[7] = (GameState) list.getSlot(27);
            for (int n = 0; n < 10; n++)
            {
                ((GameState[]) slots[16])[n] = (GameState) list.getSlot(30 + n);
            }
            slots[14] = (GameState) list.getSlot(28);
            return;
        }

        case 144:
        {
            bindParentAndLink();
            slots[9] = (GameState) ((GameState) slots[5]).getSlot(3);
            slots[12] = (GameState) ((GameState) slots[5]).getSlot(4);
            TextBuffer prefix = (TextBuffer) ((GameState) slots[5]).getSlot(7);
            // Builds six entries of the form prefix + " - " + item. For n = 2 this joins item 7,
            // the separator and item 10. Each result is copied into an existing buffer in
            // slots[15] by set, so the six buffers must already exist.
            for (int n = 0; n < 6; n++)
            {
                TextBuffer entry = new TextBuffer(prefix);
                entry.append(toText(" - ").data);
                entry.append(((TextBuffer) ((GameState) slots[5]).getSlot(8 + n)).data);
                ((TextBuffer[]) slots[15])[n].set(entry);
            }
            ((TextBuffer[]) slots[14])[0] = (TextBuffer) ((GameState) slots[5]).getSlot(14);
            ((TextBuffer[]) slots[14])[1] = (TextBuffer) ((GameState) slots[5]).getSlot(15);
            ((TextBuffer[]) slots[14])[2] = (TextBuffer) ((GameState) slots[5]).getSlot(16);
            ((TextBuffer[]) slots[14])[3] = null;
            ((TextBuffer[]) slots[14])[4] = null;
            ((TextBuffer[]) slots[14])[5] = (TextBuffer) ((GameState) slots[5]).getSlot(17);
            GameState content = (GameState) ((GameState) slots[5]).getSlot(6);
            ((GameState) slots[13]).setParentLink(content);
            ((GameState) slots[13]).initCells((TextBuffer[]) slots[15], 6, (GameState) slots[9], 0);
            return;
        }

        case 151:
        {
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            slots[10] = (GameState) list.getSlot(6);
            for (int n = 0; n < 7; n++)
            {
                ((GameState[]) slots[11])[n] = (GameState) list.getSlot(7 + n);
            }
            return;
        }

        case 152:
        {
            ((GameState) slots[6]).updateLinks();
            ((GameState) slots[10]).updateLinks();
            ((GameState) slots[8]).layout((GameState) getRoot().slots[0]);
            GameState list = (GameState) ((GameState) slots[11]).slots[1];
            slots[12] = (GameState) list.getSlot(5);
            slots[13] = (GameState) list.getSlot(3);
            // A new kind-153 node is built around item 4 each time this runs, so the old slots[9]
            // node is replaced, not reused.
            slots[9] = new GameState((GameState) list.getSlot(4), 153);
            return;
        }

        case 155:
        {
            GameState list = (GameState) ((GameState) slots[7]).slots[1];
            slots[10] = (GameState) list.getSlot(2);
            slots[6] = (GameState) list.getSlot(3);
            for (int n = 0; n < 12; n++)
            {
                ((TextBuffer[]) slots[8])[n] = (TextBuffer) list.getSlot(5 + n);
            }
            slots[9] = (GameState) list.getSlot(1);
            slots[12] = (GameState) list.getSlot(0);
            ((GameState) slots[12]).propagate(this);
            slots[11] = (GameState) list.getSlot(4);
            return;
        }

        case 161:
        {
            bindParentAndLink();
            GameState content = (GameState) ((GameState) slots[5]).getSlot(4);
            ((GameState) slots[11]).setParentLink(content);
            TextBuffer title = (TextBuffer) ((GameState) slots[5]).getSlot(6);
            ((GameState) slots[11]).setTitle(title);
            return;
        }

        case 170:
        {
            updateAll();
            GameState list = (GameState) ((GameState) slots[9]).slots[1];
            slots[10] = (GameState) list.getSlot(0);
            slots[11] = (GameState) list.getSlot(2);
            slots[14] = (GameState) list.getSlot(5);
            TextBuffer label = null;
            TextBuffer title = null;
            // Label and title are set only when attribute 5 reads 0 as a byte. Otherwise both stay
            // null, and the label still gets a new TextBuffer built from null.
            if ((byte) getStateAt(5) == 0)
            {
                label = (TextBuffer) list.getSlot(6);
                title = (TextBuffer) list.getSlot(7);
            }
            ((GameState) slots[14]).setModel(new TextBuffer(label));
            ((GameState) slots[12]).setTitle(title);
            GameState content = (GameState) list.getSlot(1);
            ((GameState) slots[12]).setParentLink(content);
            slots[13] = content;
            return;
        }

        case 183:
            bindChildren();
            ((GameState) slots[14]).updateLinks();
            ((GameState) slots[12]).refreshListener();
            return;

        default:
            bindChildren();
            return;
        }
    }

    /**
     * Fills slots[2] with a new child whose kind depends on this node's kind. The default is kind
     * 189, the same as kind 53.
     */
    private void createSlot()
    {
        switch (kind)
        {
        case 23:
        case 32:
        case 102:
        case 125:
        case 150:
        case 169:
        case 183:
            slots[2] = new GameState(91);
            return;

        case 53:
            slots[2] = new GameState(189);
            return;

        case 84:
            slots[2] = new GameState(104);
            return;

        case 95:
            slots[2] = new GameState(98);
            return;

        case 106:
            // Kind 106 builds its child from flags: mode read as a byte equal to 0, plus whether
            // height and originX are non-zero.
            slots[2] = new GameState((byte) mode == 0, height != 0, originX != 0);
            return;

        case 163:
            slots[2] = new GameState((byte) originX, height != 0);
            return;

        case 181:
            slots[2] = new GameState(85);
            return;

        default:
            slots[2] = new GameState(189);
            return;
        }
    }

    /**
     * Reports whether child i is allowed. Only kinds 161 (i = 1) and 53/164 (i = 0) check the flag
     * array in the instance's slots[11]; every other case returns true.
     */
    private boolean checkChild(int i)
    {
        switch (kind)
        {
        case 161:
            if (i == 1)
            {
                return checkFirst((GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            return true;

        case 183:
            return true;

        case 164:
        case 53:
            if (i == 0)
            {
                return checkFirst((GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            return true;

        default:
            return true;
        }
    }

    /**
     * Sends event 1 (kind 161) or event 2 (kind 183) for child 1 only; any other kind or index
     * does nothing.
     */
    private void applyChild(int i)
    {
        switch (kind)
        {
        case 161:
            if (i == 1)
            {
                dispatchSelection(1, (GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            break;

        case 183:
            if (i == 1)
            {
                dispatchSelection(2, (GameState[]) ((GameState) getInstance().slots[11]).slots[3]);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Returns true when the key is consumed. Kinds 84, 106, 163 (when inactive) and 181 return
     * true even if nothing happened, so the key does not travel further.
     */
    private boolean handleKey(int key)
    {
        switch (kind)
        {
        case 37:
            return isPhaseThreeActive() && hasActiveChild();

        case 167:
            for (int n = 0; n < count; n++)
            {
                // Kind 167 offers the key to its first count children in order and stops at the
                // first one that takes it.
                if (((GameState[]) slots[1])[n].handleKey(key))
                {
                    return true;
                }
            }
            return false;

        case 84:
            if (isPhaseThreeActive() && hasActiveChild() && 1 != (byte) mode)
            {
                if (key == 6)
                {
                    dispatchFlag(false);
                    mode = 3;
                    ((GameState) slots[1]).handleCommand((byte) 7);
                }
            }
            return true;

        case 183:
        {
            // While the render child has a target, every key is swallowed before any handler sees
            // it.
            if (getRoot().getRenderChild().canRequest())
            {
                return true;
            }
            // slots[10] may be null; when it is, slots[16] gets the key without a null check.
            boolean handled = (slots[10] != null && ((GameState) slots[10]).handleKey(key))
                    || ((GameState) slots[16]).handleKey(key);
            if (!handled)
            {
                GameState tabs = (GameState) slots[12];
                boolean tabHandled;
                if (!((GameState) tabs.slots[1]).isStageReady())
                {
                    tabHandled = false;
                }
                else
                {
                    tabHandled = true;
                    if (!isBlocked())
                    {
                        switch (key)
                        {
                        // keys 8 to 10 pick a tab; picking the open one toggles it
                        case 8:
                        case 9:
                        case 10:
                        {
                            // Keys 8, 9 and 10 become tabs 0, 1 and 2. The current tab is the
                            // count of tabs.slots[1].
                            int tab = key - 8;
                            if (tab != ((GameState) tabs.slots[1]).count)
                            {
                                tabs.setEnabledState(false);
                                ((GameState) tabs.slots[1]).setCount(tab);
                                getRoot().setIndex(tab);
                                break;
                            }
                            tabs.setEnabledState(!tabs.isDrawn());
                            break;
                        }
                        default:
                            tabHandled = false;
                            break;
                        }
                    }
                }
                handled = tabHandled;
            }
            if (handled)
            {
                return true;
            }

            GameState board = (GameState) slots[13];
            GameState selected = getDefaultChild();
            boolean consumed = true;
            switch (key)
            {
            case 1:
            case 2:
            case 3:
            case 4:
                if (!isBlocked())
                {
                    // 5 is a fallback that this switch never reaches, because the outer case only
                    // lets keys 1 to 4 through. Keys 1 to 4 become directions 0 to 3.
                    int direction = 5;
                    switch (key)
                    {
                    case 1:
                        direction = 0;
                        break;
                    case 2:
                        direction = 1;
                        break;
                    case 3:
                        direction = 2;
                        break;
                    case 4:
                        direction = 3;
                        break;
                    default:
                        break;
                    }
                    board.setChildPhase((byte) direction);
                    handleFlags(false, false, false);
                }
                break;

            case 5:
                if (!isBlocked())
                {
                    GameState choice = getDefaultChild();
                    // A choice whose height reads 1 as a byte, or a locked choice, places at the
                    // cursor. Any other choice assigns a level and sends command 0.
                    boolean single = 1 == (byte) choice.height;
                    if (!single && !choice.isLocked())
                    {
                        ((GameState) getSelection().slots[2]).assignLevel();
                        handleCommand((byte) 0);
                    }
                    else
                    {
                        int column = choice.resolveCount();
                        int row = choice.resolveValue();
                        int layer = choice.measureSize();
                        GameState target = (GameState) slots[13];
                        // Places only when the area at column, row and layer is free. Otherwise,
                        // if busy, it sets flag 2 to false on the instance's status node.
                        if (target.isAreaFree(column, row, layer))
                        {
                            target.clampScroll();
                            target.createEntry(getLayerNode().getCurrentTileType(), column, row);
                            target.clearLastChild();
                        }
                        else if (isBusy())
                        {
                            ((GameState) ((GameState) getInstance().slots[11]).slots[9]).applyFlag(2, false);
                        }
                    }
                    ((GameState) slots[14]).updateBounds();
                    getInstance().tick();
                }
                break;

            case 6:
                if (1 == (byte) selected.height)
                {
                    board.clearLastChild();
                    ((GameState) slots[14]).updateBounds();
                }
                else
                {
                    // If the choice is not a single one, key 6 is consumed only when slots[14] has
                    // no pending action.
                    consumed = !((GameState) slots[14]).hasAction();
                }
                if (consumed)
                {
                    getInstance().tick();
                }
                break;

            default:
                consumed = false;
                break;
            }
            return consumed;
        }

        case 163:
        {
            boolean result;
            if (isPhaseThreeActive() && hasActiveChild() && ((GameState) slots[2]).isReady())
            {
                boolean handled = true;
                if (key != 5 && key != 6)
                {
                    handled = false;
                }
                else
                {
                    dispatchFlag(false);
                    ((GameState) slots[1]).handleCommand((byte) 6);
                }
                // A key other than 5 or 6 still counts as handled while the node stays active with
                // an active child.
                result = handled || (isPhaseThreeActive() && hasActiveChild());
            }
            else
            {
                result = true;
            }
            return result;
        }

        case 181:
            if (isPhaseThreeActive() && hasActiveChild() && key == 6)
            {
                ((GameState) slots[1]).checkValue(4);
            }
            return true;

        case 106:
            if (isPhaseThreeActive() && hasActiveChild() && (byte) width == 0)
            {
                boolean handled = true;
                // 8 means no index change
                int target = 8;
                if ((byte) mode == 1)
                {
                    switch (key)
                    {
                    case 3:
                        target = 0;
                        break;
                    case 4:
                        target = 2;
                        break;
                    case 5:
                        target = 1;
                        break;
                    default:
                        handled = false;
                        break;
                    }
                }
                else
                {
                    switch (key)
                    {
                    case 3:
                        if (height != 0)
                        {
                            target = 5;
                        }
                        break;
                    case 4:
                        if (originX != 0)
                        {
                            target = 6;
                        }
                        break;
                    case 5:
                        target = 4;
                        break;
                    default:
                        handled = false;
                        break;
                    }
                }
                if (target != 8)
                {
                    dispatchFlag(false);
                    runOption(target);
                }
                if (handled)
                {
                    return true;
                }

                // Keys not used above get a second chance: key 2 goes to index 3, and key 6 sends
                // command 1 and rebuilds the instance's slots.
                target = 8;
                switch (key)
                {
                case 2:
                    target = 3;
                    break;
                case 6:
                    dispatchFlag(false);
                    ((GameState) slots[1]).handleCommand((byte) 1);
                    getInstance().tick();
                    return true;
                default:
                    break;
                }
                if (target != 8)
                {
                    dispatchFlag(false);
                    runOption(target);
                }
            }
            return true;

        default:
            return false;
        }
    }

    private boolean canDrop(int key)
    {
        switch (kind)
        {
        case 37:
        case 106:
        case 163:
        case 181:
            return isPhaseThreeActive() && hasActiveChild();

        case 167:
            for (int n = 0; n < count; n++)
            {
                if (((GameState[]) slots[1])[n].canDrop(key))
                {
                    return true;
                }
            }
            return false;

        case 84:
            return true;

        case 183:
        {
            ((GameState) slots[13]).setChildPhase((byte) 5);
            boolean handled = (slots[10] != null && ((GameState) slots[10]).canDrop(key))
                    || ((GameState) slots[16]).canDrop(key);
            updateToolbar();
            return handled;
        }

        case 102:
        case 125:
        case 150:
            return false;

        default:
            return false;
        }
    }

    private boolean hasLink()
    {
        if (kind == 81)
        {
            // Kind 81 reports its dirty flag; every other kind reports whether slots[1] is set.
            return this.dirty != 0;
        }
        if (slots[1] != null)
        {
            return true;
        }
        return false;
    }

    private boolean needsUpdate()
    {
        switch (kind)
        {
        case 4:
        case 19:
        case 34:
        case 42:
        case 53:
        case 75:
        case 94:
        case 95:
        case 100:
        case 129:
        case 144:
        case 161:
        case 164:
            // Index 5 never needs an update, even when height is non-zero.
            return height != 0 && index != 5;

        case 37:
        case 84:
        case 106:
        case 163:
        case 181:
            return !isPhaseThreeActive();

        case 152:
            return getStateAt(6) != 0 || getStateAt(5) != 0 || ((GameState) slots[5]).needsUpdate();

        case 167:
        {
            // A kind-167 node with no children always needs an update; otherwise it does when any
            // child does.
            boolean flag = !(count > 0);
            for (int n = 0; n < count; n++)
            {
                flag |= ((GameState[]) slots[1])[n].needsUpdate();
            }
            return flag;
        }

        case 183:
            // Only when slots[10] is null does slots[16] decide the answer; otherwise it is always
            // false.
            return slots[10] == null && ((GameState) slots[16]).needsUpdate();

        default:
            return true;
        }
    }

    private void refreshAll()
    {
        switch (kind)
        {
        case 4:
        case 19:
        case 34:
        case 42:
        case 53:
        case 75:
        case 94:
        case 95:
        case 100:
        case 129:
        case 144:
        case 161:
        case 164:
            if (height != 0)
            {
                GameState a1 = (GameState) slots[2];
                if (a1 != null)
                {
                    a1.refreshAll();
                }
            }
            break;

        case 37:
        case 84:
        case 106:
        case 163:
        case 181:
            ((GameState) slots[1]).refreshAll();
            break;

        case 152:
            // Attribute 5 is set to 1 here, which makes needsUpdate return true for kind 152 from
            // then on.
            setStateAt(5, (short) 1);
            if (slots[12] != null)
            {
                ((GameState) slots[12]).setMirror(getStateAt(4) != 0);
            }
            break;

        case 183:
            if (slots[14] != null)
            {
                ((GameState) slots[14]).refreshAll();
            }
            break;

        case 189:
            setStateAt(4, (short) 1);
            break;

        default:
            break;
        }
    }

    /**
     * The map cursor (kind 78). The map screen asks its board in slots[13]; a board keeps the
     * cursor in slots[1] of its map in slots[4].
     */
    private GameState getDefaultChild()
    {
        switch (kind)
        {
        case 183:
            return ((GameState) slots[13]).getDefaultChild();

        default:
            return (GameState) ((GameState) slots[4]).slots[1];
        }
    }

    /**
     * The upper value of a map object's type, read from its owner's table as getIndex reads the
     * lower one; -1 for any other kind.
     */
    private int getLimit()
    {
        switch (kind)
        {
        case 24:
            return ((GameState) slots[1]).getMax((byte) width);

        default:
            return -1;
        }
    }

    /**
     * The number of entries a kind-62 node keeps in its slots[1] array, which updateLinks fills
     * from items 1 on of its list.
     */
    private int childCount()
    {
        return 12;
    }

    /**
     * Keeps the caption of a kind-30 frame in slots[5], where the frame's menu build looks for
     * it.
     */
    private void setTitle(TextBuffer title)
    {
        slots[5] = title;
    }

    /**
     * Shows a kind-30 frame as a one-line list: the text becomes its caption, the item count
     * becomes 1 and the menu is built again, so the caption replaces any list rows.
     */
    private void setSingleItem(TextBuffer item)
    {
        slots[5] = item;
        count = 1;
        buildMenu();
    }



	private void update()
	{
		switch ( kind ){
			case 101:
				{
					// Update every listed item; items reporting mode 2 are handed to the world
					((GameState)slots[5]).link( (GameState)slots[1], this );
					GameState list = (GameState)slots[5];
					while ( list.hasMore() ) {
						// The item is read at the list's current index, `count`.
						GameState item = ((GameState[])((GameState)list.slots[1]).slots[0])[list.count];
						item.update();
						// For a mode-2 item the loop skips `selectChild`, so the list index is not
						// advanced for it.
						if ( 2 == (byte)item.mode ) {
							getRoot().notifyChildChange( item );
							continue;
						}
						list.nextItem();
					}
					return;
				}
			case 24:
				// `marker` counts in byte range while the item is triggered. On the tenth count it
				// resets to 0 and mode becomes 2.
				if ( isTriggered() ) originX = (byte)((byte)originX + 1);
				if ( isTriggered() && 10 <= (byte)originX ) {
					originX = 0;
					mode = 2;
				}
				return;
			case 103:
				((GameState)slots[1]).update();

				if ( this.kind != 41 )
					recalculateBudget();
				else
					syncMaterialItemData();
				return;
		}

		// Forward update to children
		getNextChild().update();
	}

	private void distribute()
	{
		switch ( kind ){
			case 103:
				{
					// Distribute the total budget across category allocations
					int base = getChildLimit( (byte)5 );
					((GameState)slots[1]).consumeBudget( (byte)0, halfLimit( (byte)7 ) * base / 100 );
					int amount = ((GameState)slots[1]).consumeBudget( (byte)2, halfLimit( (byte)8 ) * base / 100 );
					((GameState)slots[1]).consumeBudget( (byte)1, amount * (halfLimit( (byte)4 ) + 100) / 100 );
					return;
				}
		}

		getNextChild().distribute();
	}

	private void setScaled( byte id, int value )
	{
		switch ( kind ){
			case 103:
				((GameState)slots[2]).setStat( id, value );
				return;
		}

		// Pass the setting down to the selected item
		getNextChild().setScaled( id, value );
	}

	private int getValue( byte id )
	{
		return getTableValue( id, 6 );
	}

	private int getMax( byte id )
	{
		return getTableValue( id, 13 );
	}

	private int getMin( byte id )
	{
		return getTableValue( id, 1 );
	}

	// Attribute Access

	private boolean isActive( byte group )
	{
		return statEquals( group, (byte)0 );
	}

	private boolean isLocked( byte group )
	{
		return statEquals( group, (byte)1 );
	}

	private boolean isHidden( byte group )
	{
		return statEquals( group, (byte)2 );
	}

	private static boolean isSupported()
	{
		return false;
	}

	private boolean canMove()
	{
		switch ( kind ){
			case 143:
				return false;
			case 108:
				return getRoot().isStageReady() && ((GameState)slots[1]).canMove();
		}
		return true;
	}

	private boolean advance( int deltaTime )
	{
		switch ( kind ){
			case 143:
				return true;
			case 108:
				{
					boolean result = false;
					if ( canMove() ) result = ((GameState)slots[1]).advance( deltaTime );
					while ( canRequest() ) {
						// `marker` is cleared to -1 before `initMode` runs, so the pending event
						// is taken exactly once per pass.
						byte event = (byte)originX;
						originX = -1;
						initMode( event );
					}
					return result;
				}
		}

		boolean triggered = false;
		count += deltaTime;
		// Fixed 2000 ms period. Subtracting the period instead of zeroing `count` carries any
		// overshoot into the next period, so 2300 leaves 300.
		if ( count >= 2000 ) {
			triggered = true;
			count -= 2000;

			// Adjust score using current performance
			{
				GameState self = (GameState)slots[0];
				int factor = 100;
				GameState model = getRoot().getNextChild();
				// The bonus factor applies only once the limit for child 6 reaches 120. Otherwise
				// the score uses a neutral factor of 100, meaning 100%.
				if ( model.getChildLimit( (byte)6 ) >= 120 ) {
					factor = model.halfLimit( (byte)6 ) + 10 + 0;
				}
				// Example: percent 8 = 40, limit 5 = 200 and factor 100 give 50 * (40 * 200 / 100)
				// * 100 / 10000 = 40 before scaling.
				self.adjustPosition( self.scaleForCount( 50 * (model.halfLimit( (byte)8 ) * model.getChildLimit( (byte)5 ) / 100) * factor / 10000 ) );
			}

			getRoot().update();

			// Advance periodic counters
			((GameState)slots[0]).count2++;
			// Ratings are summed every tenth period, which is every 20 s of accumulated time.
			if ( ((GameState)slots[0]).count2 == 10 ) {
				GameState self = (GameState)slots[0];
				self.depth++;
				// `depth` cycles through 0..119 and wraps to 0.
				if ( self.depth >= 120 ) self.depth = 0;
				self.count2 = 0;

				// Sum the ratings of all listed items
				GameState owner = (GameState)slots[0];
				GameState group = (GameState)getRoot().getNextChild().slots[1];
				int rating = 0;
				((GameState)group.slots[5]).link( (GameState)group.slots[1], group );
				GameState list = (GameState)group.slots[5];
				while ( list.hasMore() ) {
					GameState item = list.nextItem();
					int points = 0;
					// Pending items score 10, hidden ones 15 and interactive ones 12. The first
					// matching test wins, and all other items add nothing.
					if ( item.hasPending() )
						points = 10;
					else if ( ((GameState)item.slots[1]).isHidden( (byte)item.width ) )
						points = 15;
					else if ( item.canUseSlot() )
						points = 12;
					rating += points;
				}
				owner.adjustPosition( owner.scaleForCount( rating ) );

				// A height of zero sets status 1 on the slot-0 owner.
				if ( ((GameState)slots[0]).height == 0 ) ((GameState)slots[0]).dirty = 1;
			}

			// The cached limits of the game page's view (kind 41, page slot 12) are dropped, so its
			// next recalculate refreshes every row.
			GameState pages = (GameState)((GameState)getInstance().slots[11]).slots[13];
			((GameState)((GameState)pages.slots[0]).slots[12]).resetTable();
		}
		return triggered;
	}

	private boolean drain( int deltaTime )
	{
		switch ( kind ){
			case 78:
				{
					// Animate selection cursor across the canvas
					int step = deltaTime;
					boolean result;
					// Status 5 halts the cursor animation, so no time is consumed.
					if ( (byte)dirty == 5 ) {
						result = false;
					}
					else {
						// One call consumes at most 250 ms, so a long frame moves the cursor at
						// most one step.
						if ( deltaTime > 250 ) step = 250;
						depth -= step;
						boolean moved = false;
						if ( depth <= 0 ) {
							// Step the cursor to the next position and reset delay
							moveCursor( (byte)dirty );
							// The next step comes after 200 ms when a child is attached, otherwise
							// after 50 ms.
							depth = hasOpenChild() ? 200 : 50;
							moved = true;
						}
						result = moved;
					}
					return result;
				}
		}

		boolean changed = false;
		if ( (byte)dirty != 0 ) {
			setPosition( depth, index2 );
			reset2();
			changed = true;
		}
		return changed;
	}

	private void setPhase( byte phase )
	{
		switch ( kind ){
			case 78:
				{
					// Reset the animation timer and jump to target
					dirty = phase;
					// A new phase starts with a 500 ms delay before the first repeat step.
					depth = 500;

					boolean expanded = hasOpenChild();
					if ( phase != 5 ) {
						// This makes at most one immediate step, and skips it if the
						// attached-child state changed.
						for ( int i = 0; i < 1 && expanded == hasOpenChild(); i++ ) {
							moveCursor( phase );
						}
					}
					return;
				}
		}

		dirty = phase;
	}

	private void setPosition( int x, int y )
	{
		switch ( kind ){
			case 157:
				count = x;
				count2 = y;
				if ( slots[1] != null ) ((GameState)((GameState)slots[1]).slots[14]).updateBounds();
				return;
			case 78:
				count = x;
				count2 = y;
				if ( isStageReady() ) refreshChild();
				return;
		}

		count = x;
		count2 = y;
	}

	private boolean hasNearby( byte kind, int col, int row, int radius )
	{
		switch ( this.kind ){
			case 101:
				if ( radius > 0 ) {
					((GameState)slots[5]).link( (GameState)slots[1], this );
					GameState list = (GameState)slots[5];
					while ( list.hasMore() ) {
						GameState entry = list.nextItem();
						if ( kind == entry.getKind() && !entry.isDone() ) {
							// Manhattan distance to the entry
							int dx = entry.dirty - col;
							if ( dx < 0 ) dx = -dx;
							int dy = entry.height - row;
							if ( dy < 0 ) dy = -dy;
							if ( dx + dy <= radius ) return true;
						}
					}
				}
				return false;
		}
		return ((GameState)slots[1]).hasNearby( kind, col, row, radius );
	}

	private boolean isTriggered()
	{
		switch ( kind ){
			case 24:
				return (byte)mode == 1 || (byte)mode == 2;
		}
		return false;
	}

	private boolean isDone()
	{
		switch ( kind ){
			case 24:
				return isTriggered();
		}
		return isTriggered();
	}

	private int getIndex()
	{
		switch ( kind ){
			case 24:
				return ((GameState)slots[1]).getMin( (byte)width );
		}
		return -1;
	}

	private byte getKind()
	{
		return (byte)width;
	}

	private int getBase()
	{
		return getShortAt( 0 );
	}

	private static int computeCost( int base, int factor )
	{
		// Cost = 8 * base - 4 * factor. Example: base 10 and factor 5 give 60.
		return base * 8 - factor * 4;
	}

	private static int computeGain( int base, int factor )
	{
		// Gain = 2 * base + 8 * factor. Example: base 10 and factor 5 give 60.
		return base * 2 + factor * 8;
	}

	private void reset2()
	{
		switch ( kind ){
			case 157:
				setPhase( (byte)0 );
				if ( slots[1] != null )
					((GameState)slots[1]).handleCommand( (byte)4 );
				return;
		}

		dirty = 0;
	}

	private void setNodeActive( boolean state )
	{
		switch ( kind ){
			case 160:
				((GameState)slots[0]).setActive( state );
				((GameState)slots[0]).setVisible( state );
				return;
		}

		dirty = (short)(state ? 1 : 0);
		GameState sibling = getPrevSibling();
		if ( sibling != null ) {
			sibling.setVisible( state );

			if ( state ) {
				recalculate();
				// Move the sibling to the end of the parent's list
				GameState last = getPrevSibling();
				if ( last != null ) {
					GameState parent = last.getPrevSibling();
					// The sibling is moved to the end only when the parent's slots 3 and 4 differ,
					// so a parent whose slots 3 and 4 are the same object is left as is.
					if ( parent.slots[3] != parent.slots[4] ) {
						parent.unlinkSibling( last );
						parent.appendToList( last );
					}
				}
				((GameState)slots[1]).registerSelf();
				return;
			}
			((GameState)slots[1]).removeFromParent();
		}
	}

	private void recalculate()
	{
		switch ( kind ){
			case 187:
				depth = -1;
				update( 0, 0 );
				return;
			case 131:
				{
					// Probe free heap by allocating blocks of halving size
					System.gc();

					boolean stop = false;
					int size = 0;
					// The vector keeps each probe block reachable, so later allocations cannot
					// reuse the memory already counted.
					Vector data = new Vector( 1000, 1000 );
					// Start with 1 MB blocks and halve on each failure, so `size` ends as a lower
					// bound of free heap in bytes, accurate to about 1 KB.
					int alloc = 1024 * 1024; // 1MB
					while ( !stop ) {
						try {
							data.addElement( new byte[alloc] );
							size += alloc;
						} catch ( final OutOfMemoryError e ) {
							// Give up only once even a block of 1024 bytes or less cannot be
							// allocated. Dropping `data` then releases every probe block before
							// `gc` runs.
							if ( alloc <= 1024 ) {
								stop = true;
								data = null;
								System.gc();
							}
							else alloc /= 2;
						}
					}

					count2 = size;
					((GameState)((GameState)((GameState)slots[2]).slots[1]).getSlot( 1 ))
						.setModel( new TextBuffer( count2 ) );
					return;
				}
			case 41:
				{
					for ( int i = 0; i <= 4; ++i ) {
						int value = getRoot().getNextChild().getChildLimit( (byte)i );
						// Cached values in `slots[3]` make item values recompute only for
						// categories whose limit changed.
						if ( value != ((int[])slots[3])[i] ) {
							GameState model = (GameState)slots[1];
							colorRow( (GameState[])model.slots[15], (byte)i, lowerBoundIndex( (GameState)model.slots[7], value ) );

							((int[])slots[3])[i] = value;
						}
					}

					if ( this.kind != 41 )
						recalculateBudget();
					else
						syncMaterialItemData();

					GameState selection = findLeader();

					// Level percentage, refined by the position within the threshold range
					int value = 100 * selection.effectiveValue() / 9;
					int range = selection.capacity( true ) - selection.capacity( false );
					value = value + 100 * (getRoot().getNextChild().getChildLimit( (byte)5 ) - selection.capacity( false ))
						/ range
						/ 9;

					// Apply level if changed
					if ( value != count ) {
						((GameState)slots[1]).setScale( value < 100 ? value : 100 );
						count = value;
					}
					return;
				}
		}
	}

	private void updateArrows()
	{
		switch ( kind ){
			case 58:
				if ( slots[7] != null ) {
					if ( getStateAt( 7 ) == 0 ) {
						// Find the first and last visible entries
						int index = this.depth;
						int lastIndex = count2 - 1;
						int last = -1;
						int first = -1;
						for ( int i = 0; i < count2; i++ ) {
							if ( first == -1 && ((GameState[])slots[6])[i].getStateAt( 4 ) != 0 ) first = i;
							if ( last == -1 && ((GameState[])slots[6])[lastIndex - i].getStateAt( 4 ) != 0 ) last = lastIndex - i;
							if ( (first | last) != -1 ) break;
						}
						((GameState)slots[7]).setActive( index < last );
						((GameState)slots[8]).setActive( index > first );
						return;
					}
					((GameState)slots[7]).setActive( true );
					((GameState)slots[8]).setActive( true );
				}
				return;
		}

		if ( slots[7] != null && count2 > 0 ) {
			short[] offset = new short[2];
			((GameState)slots[9]).offsetBetween( offset, pickAlternate(), false );
			((GameState)slots[8]).setActive( offset[1] < 0 );
			((GameState)slots[9]).offsetBetween( offset, findActiveChild(), true );
			((GameState)slots[7]).setActive( offset[1] > 0 );
		}
	}

	private void scroll( int direction, boolean animate )
	{
		switch ( kind ){
			case 58:
				{
					int start = this.depth;
					int index = start;
					int size = this.count2;
					short wrapAround = getStateAt( 7 );
					short skipEmpty = getStateAt( 8 );
					do {
						index += direction;
						int unwrapped = index;
						// Indexes wrap at both ends, for example -1 becomes size - 1.
						if ( index < 0 ) index = size - 1;
						if ( index >= size ) index = 0;
						if ( wrapAround != 0 ) {
							if ( index == start ) break;
						}
						else if ( index != unwrapped ) {
							index = unwrapped - direction;
							// When empty entries are skipped and the edge entry is empty, the
							// selection stays at the current `depth`.
							if ( skipEmpty != 0 && ((GameState[])slots[6])[index].getStateAt( 4 ) == 0 ) index = this.depth;
							break;
						}
					} while ( skipEmpty != 0 && ((GameState[])slots[6])[index].getStateAt( 4 ) == 0 );

					if ( animate ) {
						// An animated scroll first snaps `depth` to any pending `target`, so the
						// new selection starts from a settled position.
						if ( this.index2 != this.depth ) this.depth = this.index2;
						setActiveIndex( index, true, true, false );
						return;
					}
					this.depth = index;
					return;
				}
		}

		// Find the first selectable entry lying in the scroll direction
		int found = -1;
		short[] offset = new short[2];
		GameState[] items = (GameState[])slots[6];
		// Direction 1 scans forward for the first selectable item past the leading edge. Any other
		// direction scans backward. Attribute 4 chooses the vertical offset (index 1) over the
		// horizontal one (index 0).
		if ( direction == 1 ) {
			for ( int i = 0; i < this.count2; i++ ) {
				((GameState)slots[9]).offsetBetween( offset, items[i], true );
				if ( (getStateAt( 4 ) != 0 && offset[1] > 0 || getStateAt( 4 ) == 0 && offset[0] > 0) && items[i].isDrawn() ) {
					found = i;
					break;
				}
			}
		}
		else {
			for ( int i = this.count2 - 1; i >= 0; i-- ) {
				((GameState)slots[9]).offsetBetween( offset, items[i], false );
				if ( (getStateAt( 4 ) != 0 && offset[1] < 0 || getStateAt( 4 ) == 0 && offset[0] < 0) && items[i].isDrawn() ) {
					found = i;
					break;
				}
			}
		}

		if ( found >= 0 ) {
			short step = getStateAt( 6 );
			short room;
			if ( direction < 0 )
				room = getScrollOffset();
			else
				room = (short)(getOffset() - (getScrollOffset() + getViewportExtent()));

			if ( step > 0 ) {
				// The step is clamped to the remaining scroll room, so the view never scrolls past
				// the content edge.
				short amount = step > room ? room : step;
				short delta = (short)(amount * direction);
				if ( getStateAt( 4 ) != 0 )
					((GameState)slots[9]).move( (short)0, delta );
				else
					((GameState)slots[9]).move( delta, (short)0 );
			}
			else {
				GameState item = items[found];
				if ( item instanceof GameState && reachable( item.kind, (short)180 ) ) {
					short itemStep = items[found].getLineHeight();
					// The per-item step is clamped to the same room.
					if ( itemStep > room ) itemStep = room;
					((GameState)slots[9]).move( (short)0, (short)(direction * itemStep) );
				}
				else {
					((GameState)slots[9]).adjustTo( items[found], direction == 1 );
				}
			}
			updateArrows();
			dispatchEvent( this, -111, 0 );
		}
	}

	private void refreshState( boolean first, boolean second )
	{
		applyFlags2( first, second, true );
	}

	private void setVariant( byte value )
	{
		setStateAt( 7, value );
	}

	private void setToggle( boolean state )
	{
		switch ( kind ){
			case 160:
				if ( slots[0] != null && ((GameState)slots[0]).getStateAt( 4 ) != 0 ) {
					((GameState)slots[0]).setFlag3( state );
				}
				return;
		}

		setStateAt( 5, (short)(state ? 1 : 0) );
	}

	private void selectEntryDefault( int index, boolean animate, boolean notify )
	{
		setActiveIndex( index, animate, notify, true );
	}

	private void selectEntryPlain( int index, boolean animate )
	{
		selectEntryDefault( index, animate, false );
	}

	private void setModel( TextBuffer model )
	{
		switch ( kind ){
			case 160:
				((GameState)slots[0]).followChain( 0 ).setModel( model );
				return;
		}

		slots[5] = model;
		count = cStringLength( ((TextBuffer)slots[5]).data );
		layoutText();
		short first;
		if ( 0 >= getStateAt( 4 ) && getStateAt( 4 ) > 0 )
			first = (short)(getStateAt( 4 ) - 1);
		else
			first = 0;
		setStateAt( 3, first );
		updateBounds();
	}

	private void handleCommand( byte command )
	{
		// Only kind 183 handles commands; every other kind ignores them.
		if ( kind != 183 ) return;

		GameState panel = (GameState)slots[13];
		GameState controller = getDefaultChild();
		switch ( command ){
			case 0:
				slots[9] = new GameState( this, controller.hasOpenChild() );
				addPopup( (GameState)slots[9] );
				break;
			case 1:
				releaseItemB();
				break;
			case 2:
				releaseItemB();
				if ( panel.parentIsLocked() ) {
					slots[10] = new GameState( this, (byte)0, false );
					break;
				}
				createOverlay( (byte)0, (GameState)null );
				break;
			case 3:
				releaseNode();
				break;
			case 5:
				releaseItemB();
				createOverlay( (byte)1, (GameState)controller.slots[1] );
				break;
			case 6:
				closeOverlay();
				break;
			case 7:
				releaseNode();
				handleCommand( (byte)0 );
				break;
			case 8:
				{
					if ( controller.hasOpenChild() ) {
						byte index = getLayerNode().getCurrentTileType();
						GameState attached = (GameState)controller.slots[1];
						short col = attached.dirty;
						short row = attached.height;
						panel.resolveAction( true );
						panel.createEntry( index, (int)col, (int)row );
						panel.commit();
						GameState found = getRoot().getNextChild().findAt( col, row );
						GameState pointer = (GameState)((GameState)panel.slots[4]).slots[1];
						pointer.slots[1] = found;
						pointer.count = found.dirty;
						pointer.count2 = found.height;
						break;
					}

					GameState pointer = (GameState)((GameState)panel.slots[4]).slots[1];
					pointer.slots[1] = null;
					pointer.height = 1;

					// Search the nearest free cell, scanning rows and columns
					int dy = 0;
					int size = pointer.measureSize();
					GameState grid = (GameState)pointer.slots[2];
					int dx;
					boolean free;
					// This searches a size-by-size square from the pointer's cell. Columns are
					// tried first within each row, and the first free cell wins. If none is free,
					// dx and dy stop at size.
					do {
						dx = 0;
						do {
							free = grid.allFlagged( pointer.count + dx, pointer.count2 + dy, size );
						} while ( !free && ++dx < size );
					} while ( !free && ++dy < size );
					pointer.count += dx;
					pointer.count2 += dy;
					handleFlags( false, false, false );
					break;
				}
			case 9:
			case 10:
			case 11:
				{
					releaseItemB();
					int type;
					// Commands 9, 10 and 11 map to types 2, 0 and 1. Type 3 is reachable only for
					// other commands, which never enter this case.
					if ( command == 9 )
						type = 2;
					else if ( command == 10 )
						type = 0;
					else if ( command == 11 )
						type = 1;
					else
						type = 3;
					slots[17] = new GameState( this, type, 181 );
					addPopup( (GameState)slots[17] );
					break;
				}
			default:
				break;
		}
		// The screen is refreshed after every command, including unknown ones.
		updateToolbar();
	}

	private static int getDefaultValue()
	{
		return 4;
	}

	private GameState( int x, int y, int w, int h, int style, int type )
	{
		// Every type other than 42 is built as kind 95 with height 0.
		if ( type != 42 ) {
			allocSlots( (short)95, 13, 0, -1, 5, 0, 0, -1 );
			buildLayout( x, y, w, h, style );
			height = 0;
			return;
		}
		allocSlots( (short)42, 13, 0, -1, 5, 0, 0, -1 );
		buildLayout( x, y, w, h, style );
	}

	private void refreshSelection()
	{
		switch ( kind ){
			case 158:
				{
					GameState first = ((GameState[])slots[0])[0];
					if ( first.kind != 61 ) return;
					if ( first.slots[4] != null ) {
						first.layoutChild( ((GameState)first.slots[4]).getCell( ((GameState)first.slots[4]).depth ).followChain( 0 ).followChain( 0 ) );
					}
					return;
				}
		}

		((GameState)slots[2]).refreshSelection();
	}

	private void setChildVisible( boolean visible )
	{
		switch ( kind ){
			case 158:
				((GameState[])slots[2])[1].setVisible( visible );
				return;
		}

		((GameState)slots[2]).setChildVisible( visible );
	}

	private boolean hasAction()
	{
		return getStateAt( 7 ) != 0;
	}

	private void prepare()
	{
		switch ( kind ){
			case 84:
				{
					setupDefault();
					GameState panel = getFallbackChild();
					mode = 0;
					if ( isUnset() ) {
						GameState cursor = getLayerNode();
						slots[3] = cursor.slots[1];
						int selected = ((int[])cursor.slots[9])[(byte)cursor.mode];
						GameState source = (GameState)slots[3];
						GameState names = (GameState)getRoot().slots[0];
						boolean expanded = ((GameState)panel.slots[21]).isDrawn();

						// Rebuild the list models from the source entries
						for ( int i = 0; i < panel.depth; i++ ) {
							((TextBuffer[])panel.slots[27])[i] = null;
						}
						panel.slots[27] = null;
						panel.depth = 0;
						panel.depth = source.count2;
						int size = panel.depth;
						panel.slots[27] = new TextBuffer[size];
						for ( int i = 0; i < size; i++ ) {
							((TextBuffer[])panel.slots[27])[i] = new TextBuffer( names.findRecord( (GameState)panel.slots[20], ((byte[])source.slots[1])[i] ) );
						}
						((GameState)panel.slots[22]).initCells( (TextBuffer[])panel.slots[27], size, (GameState)panel.slots[21], 1 );
						((GameState)panel.slots[21]).selectEntryPlain( selected, false );
						((GameState)panel.slots[21]).setVisible( true );
						if ( expanded ) {
							((GameState)panel.slots[21]).setEnabledState( true );
						}
						loadAndInitialize( cursor.getCurrentTileType() );
						return;
					}

					GameState entry = (GameState)slots[4];
					byte category = entry.getKind();
					GameState names = (GameState)getRoot().slots[0];
					int icon;
					if ( entry.hasPending() )
						icon = 10;
					else if ( entry.canUseSlot() )
						icon = 12;
					else
						icon = 11;
					((GameState)panel.slots[16]).setFrame( icon );
					panel.showRating( category );
					TextBuffer title = new TextBuffer( names.findRecord( (GameState)panel.slots[20], category ) );
					((GameState)panel.slots[22]).setSingleItem( title );
					((GameState)panel.slots[33]).setVisible( false );

					int base = entry.getBase();
					int limit = entry.getLimit();
					GameState[] fields = (GameState[])panel.slots[29];
					GameState baseField = fields[2];
					GameState middleField = fields[3];
					GameState limitField = fields[4];
					baseField.setModel( new TextBuffer( base ) );
					fitWidthToText( baseField );
					limitField.setModel( new TextBuffer( limit ) );
					fitWidthToText( limitField );

					// Resize the frame to the wider field and center both fields in it
					short frameWidth = ((GameState)panel.slots[23]).width;
					short baseWidth = baseField.width;
					short maxWidth;
					// The frame takes the wider of the two fields.
					if ( baseWidth > (maxWidth = limitField.width) ) {
						maxWidth = baseWidth;
					}
					// The frame's right edge stays fixed. Example: left edge 10 and width 100 with
					// a field 60 wide give left 50.
					short left = (short)(((GameState)panel.slots[23]).originX + frameWidth - maxWidth);
					((GameState)panel.slots[23]).setSize( maxWidth, ((GameState)panel.slots[23]).height );
					((GameState)panel.slots[23]).moveTo( left, ((GameState)panel.slots[23]).mode );
					// Each field is centered within the new frame width.
					baseField.moveTo( (short)(left + (maxWidth - baseField.width) / 2), baseField.mode );
					limitField.moveTo( (short)(left + (maxWidth - limitField.width) / 2), limitField.mode );
					middleField.setVisible( false );
					baseField.setVisible( true );
					limitField.setVisible( true );
					((GameState)panel.slots[23]).setVisible( true );
					panel.setText( new TextBuffer( names.findIndexedRecord( (GameState)panel.slots[20], category ) ) );
					panel.applyMode( category, false );
					// -1 marks no pending event.
					originX = -1;
					return;
				}
			case 41:
				((GameState)slots[1]).init();
				setEnabledState( false );
				count2 = 3000;
				ensureEnabled();
				recalculate();
				return;
			case 181:
				{
					setupDefault();
					int variant = 0;
					int slot;
					// Depths 0, 1 and 2 choose model slots 62, 63 and 64 with variants 2, 5 and 7.
					// Any other depth uses slot 0 and variant 0.
					switch ( this.depth ){
						case 0:
							slot = 62;
							variant = 2;
							break;
						case 1:
							slot = 63;
							variant = 5;
							break;
						case 2:
							slot = 64;
							variant = 7;
							break;
						default:
							slot = 0;
							break;
					}
					GameState owner = (GameState)slots[2];
					GameState source = (GameState)((GameState)owner.slots[9]).slots[1];
					((GameState)source.getSlot( 44 )).setVariant( (byte)variant );
					((GameState)source.getSlot( 45 )).setVariant( (byte)4 );
					layoutTabs( (GameState)owner.slots[12], 0 );
					TextBuffer model = (TextBuffer)source.getSlot( slot );
					layoutRow( (GameState)owner.slots[11], model, false );
					((GameState)owner.slots[13]).setFlag2( isOverflowing( (GameState)owner.slots[11] ) );
					return;
				}
			case 106:
				setupDefault();
				slots[3] = new GameState( new GameState( 45 ), 67 );
				return;
			case 163:
				setupDefault();
				return;
		}

		setupDefault();
	}

	// The first step of prepare: the overlays (kinds 84, 106, 163, 181) bind their content's parts
	// and lay it out on their page's container, the other kinds bind their own.
	private void setupDefault()
	{
		switch ( kind ){
			case 84:
			case 106:
			case 163:
			case 181:
				((GameState) slots[2]).updateLinks();
				((GameState) slots[2]).attach( (GameState)((GameState)slots[1]).slots[2] );
				return;
		}

		updateLinks();
	}


    private void clearSlots() {
        short kind = this.kind;
        if (kind != 167) {
            if (kind != 84) {
                if (kind != 41) {
                    if (kind != 106) {
                        if (slots[2] != null) {
                            ((GameState) slots[2]).release();
                            slots[2] = null;
                        }
                        count2 = 0;
                        return;
                    }
                    ((GameState) slots[3]).resetState2(true);
                    slots[3] = null;
                    if (slots[2] != null) {
                        ((GameState) slots[2]).release();
                        slots[2] = null;
                    }
                    count2 = 0;
                    return;
                }
                ((GameState) slots[1]).release();
                return;
            }
            if (slots[2] != null) {
                ((GameState) slots[2]).release();
                slots[2] = null;
            }
            count2 = 0;
            return;
        }
        for (int i = 0; i < count; i++) {
            ((GameState[]) slots[1])[i].clearSlots();
        }
    }

    private void dispatchState(boolean flag, int i) {
        switch (kind) {
            case 163:
                setState(flag, i);
                return;
            case 106:
                setState(flag, i);
                return;
            default:
                break;
        }
        setState(flag, i);
    }

    private void dispatchFlag(boolean flag) {
        switch (kind) {
            case 163:
                dispatchState(flag, 3);
                return;
            case 106:
                dispatchState(flag, 3);
                return;
            default:
                break;
        }
        dispatchState(flag, 3);
    }

    private void commitLinks() {
        switch (kind) {
            case 41:
                ((GameState) slots[1]).buildChildren();
                return;
            case 84:
            default:
                createSlot();
                ((GameState) slots[2]).setHelper(this);
                ((GameState) slots[2]).buildChildren();
                count2 = 1;
                return;
        }
    }

    private int getPitchOffset() {
        if (kind != 84) {
            return 46;
        }
        return 54;
    }

    private boolean hasActiveChild() {
        if (kind != 41) {
            if (slots[2] != null && ((GameState) slots[2]).isComplete()) {
                return true;
            }
            return false;
        }
        if (slots[1] != null && ((GameState) slots[1]).isComplete()) {
            return true;
        }
        return false;
    }

    private void refreshListener() {
        if (kind != 41) {
            ((GameState) slots[2]).updateBounds();
            return;
        }
        ((GameState) slots[1]).updateLinks();
    }

    private void setEnabledState(boolean flag) {
        if (kind != 41) {
            if ((flag ? 1 : 0) != getStateAt(4)) {
                setStateAt(4, (short) (flag ? 1 : 0));
                GameState parent = ((GameState[]) slots[17])[0].getPrevSibling();
                short x = parent.originX;
                short y = parent.mode;
                short width = parent.width;
                short height = parent.height;
                int newHeight;
                if (flag) {
                    newHeight = 13;
                } else {
                    newHeight = 41;
                }
                parent.setSize(width, (short) newHeight);
                // keep the bottom edge where it was
                parent.moveTo(x, (short) (y + height - newHeight));
                parent.setStateAt(0, (short) (flag ? 1 : 0));
            }
            return;
        }
        ((GameState) slots[1]).setEnabledState(flag);
        ((GameState) slots[2]).refreshAll();
        if (!flag) {
            count2 = 30000;
        }
    }

    private boolean isDrawn() {
        if (kind != 41) {
            return getStateAt(4) != 0;
        }
        return ((GameState) slots[1]).isDrawn();
    }

    private boolean containsPoint(int i, int j) {
        switch (kind) {
            case 167:
                for (int k = 0; k < count; k++) {
                    if (((GameState[]) slots[1])[k].containsPoint(i, j)) {
                        return true;
                    }
                }
                return false;
            case 163:
                hitsPoint(i, j);
                return true;
            default:
                return hitsPoint(i, j);
        }
    }

    private void detachSlot() {
        if (kind != 61) {
            if (slots[28] != null) {
                ((GameState) slots[28]).setParentLink(null);
                slots[28] = null;
            }
            return;
        }
        if (slots[6] != null) {
            ((GameState) slots[6]).setParentLink(null);
            slots[6] = null;
        }
    }

    private GameState(byte source, boolean flag) {
        // Slot table of 15, with a 6-short array in slot 2 and a 6-int array in slot 6; no long
        // array.
        allocSlots((short) 170, 15, 6, 2, 0, 6, 0, -1);
        openDialog(source, flag, 950301);
    }

    private void drawColoredLine(short startX, short startY, short endX, short endY, short[] color) {
        int i = startX + getShortAt(1);
        int j = startY + getShortAt(2);
        int k = endX + getShortAt(1);
        int l = endY + getShortAt(2);
        setClipRect((int) mode, (int) width, (int) getShortAt(0), (int) originX);
        ((Graphics) slots[9]).setColor(color[0], color[1], color[2]);
        ((Graphics) slots[9]).drawLine(i, j, k, l);
    }

    public final short[] getShortData() {
        return (short[]) slots[8];
    }

    public final int[] getIntData() {
        return (int[]) slots[3];
    }

    /**
     * A zero count skips that array; slots must already exist when a short, int or long array is
     * requested with slotCount 0.
     */
    private void allocSlots(short kind, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot) {
        this.kind = kind;
        if (slotCount != 0) {
            slots = new Object[slotCount];
        }
        if (shortCount != 0) {
            slots[shortSlot] = new short[shortCount];
        }
        if (intCount != 0) {
            slots[intSlot] = new int[intCount];
        }
        if (longCount != 0) {
            slots[longSlot] = new long[longCount];
        }
    }

    private int getIntAt(int i) {
        return ((int[]) slots[0])[i];
    }

    private void setIntAt(int i, int j) {
        ((int[]) slots[0])[i] = j;
    }

    public final short getStateAt(int i) {
        return ((short[]) slots[2])[i];
    }

    private void setStateAt(int i, short s) {
        ((short[]) slots[2])[i] = s;
    }

    public final short getShortAt(int i) {
        return ((short[]) slots[0])[i];
    }

    public final void setShortAt(int i, short s) {
        ((short[]) slots[0])[i] = s;
    }

    private static short[] shortPair(short first, short second) {
        short[] pair = new short[2];
        pair[0] = first;
        pair[1] = second;
        return pair;
    }

    // Track layout: [0] key count, [1] values per key, [2] bytes per value, [3] shift,
    // [5] loop target, [6] cached key index, [7..] key times, then the packed values.
    private static void writeKeyframe(int frame, short time, int[] values, short[] track) {
        track[7 + frame] = time;
        // Each value is shifted right by -track[3] before packing, so a track with shift 0 stores
        // values unchanged.
        for (int i = 0; i < track[1]; i++) {
            values[i] >>= -track[3];
        }
        int base = 7 + track[0];
        short bytesPerValue = track[2];
        int pos = frame * (bytesPerValue * track[1]);
        if (bytesPerValue > 1) {
            pos = (pos >> 1) + base;
        }
        for (int i = 0; i < track[1]; i++) {
            int value = values[i];
            if (bytesPerValue == 2) {
                track[pos] = (short) value;
            } else {
                // Two single-byte values share one short: an even pos goes in the high byte and an
                // odd pos in the low byte, the other half of the cell is masked out and kept.
                int cell = base + (pos >> 1);
                track[cell] = (short) (track[cell] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
            }
            pos++;
        }
    }

    /**
     * Returns the index of the last key whose time is at or before time, or -1 when time precedes
     * the first key and no loop target applies.
     */
    private static int findKeyframe(int time, short[] track) {
        // The cached key and the one after it are tried first, because playback usually stays on a
        // key or advances by one; the index wraps to 0 after the last key.
        if (track[6] != -1) {
            short cached = track[6];
            short next;
            if (cached < track[0] - 1) {
                next = (short) (cached + 1);
            } else {
                next = 0;
            }
            short candidate = next;
            if (track[7 + cached] <= time && (next == 0 || track[7 + next] > time)) {
                return cached;
            }
            short afterNext;
            if (candidate < track[0] - 1) {
                afterNext = (short) (candidate + 1);
            } else {
                afterNext = 0;
            }
            if (track[7 + candidate] <= time && (afterNext == 0 || track[7 + afterNext] > time)) {
                track[6] = candidate;
                return candidate;
            }
        }
        // Binary search over key times from track[7]; when the search narrows to one key that is
        // still not an exact match, low is the answer.
        int mid = track[0] >> 1;
        int high = track[0] - 1;
        int low = 0;
        while (high != low) {
            short key = track[7 + mid];
            if (key < time) {
                low = mid;
                // The step is at least 1 so mid always moves forward; for example low 2, high 3
                // gives step 0, raised to 1, and mid becomes 3.
                int step = high - mid >> 1;
                if (step <= 0) {
                    step = 1;
                }
                mid += step;
                continue;
            }
            if (key <= time) {
                track[6] = (short) mid;
                return mid;
            }
            high = mid - 1;
            mid = high - (high - low >> 1);
        }
        // Time earlier than the first key clears the cache; a nonzero loop target that differs
        // from time restarts the search at the loop target, and that check also stops the
        // recursion from repeating on the same time.
        if (low == 0 && track[7] > time) {
            track[6] = -1;
            if (track[5] != 0 && track[5] != time) {
                return findKeyframe(track[5], track);
            }
            return -1;
        }
        track[6] = (short) low;
        return low;
    }

    /**
     * Mirrors the packing in writeKeyframe and writes valueCount values to out starting at offset;
     * an out-of-range frame is first clamped or wrapped.
     */
    private static void readKeyframe(int frame, int[] out, int offset, short[] track) {
        short keyCount = track[0];
        short bytesPerValue = track[2];
        short valueCount = track[1];
        int base = 7 + keyCount;
        int pos = clampKeyframe(frame, track) * bytesPerValue * valueCount;
        if (bytesPerValue > 1) {
            pos = (pos >> 1) + base;
        }
        for (int i = 0; i < valueCount; i++) {
            short value;
            if (bytesPerValue == 2) {
                value = track[pos];
            } else {
                // The byte cast sign-extends, so single-byte values come back in the range -128 to
                // 127.
                value = (byte) (track[base + (pos >> 1)] >> ((~pos & 1) << 3));
            }
            pos++;
            out[i + offset] = value;
        }
    }

    /**
     * With a loop target set, a frame below 0 wraps to the last key and one past the end wraps to
     * 0; without one, the frame is held at the first or last key.
     */
    private static int clampKeyframe(int frame, short[] track) {
        short keyCount = track[0];
        if (frame < 0) {
            int clamped;
            if (track[5] != 0) {
                clamped = keyCount - 1;
            } else {
                clamped = 0;
            }
            frame = clamped;
        } else if (frame >= keyCount) {
            int clamped;
            if (track[5] != 0) {
                clamped = 0;
            } else {
                clamped = keyCount - 1;
            }
            frame = clamped;
        }
        return frame;
    }

    // CRC-32 with the reflected polynomial 0xEDB88320
    private static long crc32(byte[] data, int offset, int length) {
        // The 256-entry table is rebuilt on every call.
        long[] table = new long[256];
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1L) != 0L) {
                    crc = 0xedb88320L ^ crc >> 1;
                } else {
                    crc >>= 1;
                }
            }
            table[i] = crc;
        }
        // The register starts at all ones and the result is inverted, so an empty range returns 0.
        long crc = 4294967295L;
        for (int i = offset; i < length + offset; i++) {
            // data[i] is sign-extended before the xor, and the & 0xff keeps only the low byte for
            // the table index.
            crc = table[(int) (crc ^ data[i]) & 0xff] ^ crc >> 8;
        }
        return crc ^ 0xffffffffL;
    }

    // Two-thread lock shared by the game thread and the other thread
    public static void acquireLock() {
        Thread thread = Thread.currentThread();
        int self;
        if (thread == quarivik.engine.gameThread) {
            self = 1;
        } else {
            self = 0;
        }
        if (lockDepth[self] <= 0) {
            int other;
            if (thread == quarivik.engine.gameThread) {
                other = 0;
            } else {
                other = 1;
            }
            lockDepth[self] = 1;
            // Turn is given to the other side before waiting, so with both threads contending the
            // one that wrote the turn last yields.
            lockTurn = other;
            // Spins in 10 ms sleeps until the other thread holds no lock or hands the turn back;
            // an interrupt only cuts one sleep short. The turn is volatile and read first, so a
            // thread that reads it after the other side gave its turn also sees that side's depth.
            while (lockTurn != self && lockDepth[other] > 0) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {}
            }
            return;
        }
        lockDepth[self]++;
    }

    public static void releaseLock() {
        int[] depth = lockDepth;
        int self;
        if (Thread.currentThread() == quarivik.engine.gameThread) {
            self = 1;
        } else {
            self = 0;
        }
        // Must pair with one acquireLock on the same thread; the other thread may enter once this
        // depth falls to 0.
        depth[self]--;
    }

    // Formats an amount as "$1,234,567", with a sign in front when negative
    private static TextBuffer formatMoney(int amount) {
        // The magnitude of a negative amount is formatted and a '-' is put in front, giving
        // "-$1,234". Integer.MIN_VALUE stays negative after negation.
        if (amount < 0) {
            int magnitude = amount;
            int negative;
            if (amount < 0) {
                negative = 1;
            } else {
                negative = 0;
            }
            int sign = negative;
            if (negative != 0) {
                magnitude = -magnitude;
            }
            TextBuffer text = formatMoney(magnitude);
            if (magnitude != 0) {
                int signChar;
                if (sign != 0) {
                    signChar = 45;
                } else {
                    signChar = 43;
                }
                text.insert(0, (byte) signChar);
            }
            return text;
        }
        TextBuffer text = new TextBuffer();
        // Each pass takes the lowest three digits, zero-padded, and puts a ',' before them. For
        // 1234567 the groups are 567, then 234, then "1" is prepended, giving "$1,234,567".
        for (; amount >= 1000; amount /= 1000) {
            TextBuffer group = new TextBuffer(amount % 1000);
            while (cStringLength(group.data) < 3) {
                group.insert(0, (byte) 48);
            }
            text.set(group.concat(text.data));
            text.insert(0, (byte) 44);
        }
        text.set(new TextBuffer(amount).concat(text.data));
        text.insert(0, (byte) 36);
        return text;
    }

    /**
     * Writing deletes the whole store first, so it holds only the one record written; reading
     * returns the last record id added. Any failure is swallowed: a write returns data unchanged,
     * and a failed read returns the data passed in.
     */
    private static byte[] accessRecordStore(TextBuffer name, byte[] data, int length, boolean write) {
        String storeName = toJavaString(name, 0, cStringLength(name.data));
        RecordStore store = null;
        if (write) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Throwable e) {}
        }
        try {
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                // A length of -1 means the whole array.
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable e) {}
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable e) {}
        return data;
    }

    private static short[] shortTriple(int first, int second, int third) {
        short[] triple = new short[3];
        triple[0] = (short) first;
        triple[1] = (short) second;
        triple[2] = (short) third;
        return triple;
    }

    private static int extractBits(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    private static short[] shortQuad(short first, short second, short third, short fourth) {
        short[] quad = new short[4];
        quad[0] = first;
        quad[1] = second;
        quad[2] = third;
        quad[3] = fourth;
        return quad;
    }

    private static void offsetPair(int dx, int dy, short[] point) {
        point[0] = (short) (point[0] + dx);
        point[1] = (short) (point[1] + dy);
    }

    private static TextBuffer readAppProperty(TextBuffer key) {
        String name = toJavaString(key, 0, cStringLength(key.data));
        // "NULL" is returned when the property is missing or the root lookup throws a
        // NullPointerException.
        String value = "NULL";
        try {
            value = ((quarivik) quarivik.root.slots[6]).getAppProperty(name);
        } catch (NullPointerException e) {}
        if (value == null) {
            value = "NULL";
        }
        return toText(value);
    }

    private static boolean isSpecialCode(int code) {
        if (77 <= code && code <= 77 || 196 <= code && code <= 202) {
            return true;
        }
        return false;
    }

    private static TextBuffer toText(String s) {
        byte[] bytes = s.getBytes();
        TextBuffer text = new TextBuffer();
        text.appendBytes(bytes, 0, bytes.length);
        return text;
    }

    /**
     * Requires a 0 terminator inside the array, otherwise indexing runs past the end.
     */
    public static int cStringLength(byte[] bytes) {
        int length;
        for (length = 0; bytes[length] != 0; length++) {}
        return length;
    }

    /**
     * Copies up to max bytes and stops after copying a 0, so the terminator is included only when
     * it occurs within max.
     */
    public static void copyCString(byte[] dst, byte[] src, int dstOffset, int srcOffset, int max) {
        for (int i = 0; i < max; i++) {
            dst[dstOffset + i] = src[srcOffset + i];
            if (src[srcOffset + i] == 0) {
                return;
            }
        }
    }

    // Writes the decimal digits right-aligned ending at index 15; returns the start index
    public static int formatInt(byte[] buffer, int value) {
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int pos = 15;
        buffer[15] = 0;
        do {
            pos--;
            buffer[pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative != 0) {
            pos--;
            buffer[pos] = 45;
        }
        return pos;
    }

    private static String toJavaString(TextBuffer text, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            int index = offset;
            offset++;
            // Each byte maps to the char of the same value, 0 to 255, with no charset decoding.
            chars[i] = (char) (text.data[index] & 0xff);
        }
        return new String(chars);
    }

    // Writes each char as two big-endian bytes; returns the offset after the last one
    private static int writeUtf16(String s, byte[] out, int offset) {
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            out[offset] = (byte) (ch >>> 8);
            int next = offset + 1;
            offset = next + 1;
            out[next] = (byte) (ch & 0xff);
        }
        return offset;
    }

    /**
     * Alignment 0 gives 0, 1 gives half the spare space (centre), any other value gives all of it;
     * for outer 100 and inner 40 these are 0, 30 and 60.
     */
    private static short alignOffset(byte align, short outer, short inner) {
        int offset = 0;
        if (align != 0) {
            offset = (short) (outer - inner);
            if (align == 1) {
                offset >>= 1;
            }
        }
        return (short) offset;
    }

    private static int projectX(int i1, int i2) {
        // 910 / 65536 is about 1/72, so projectX(1, 0) gives 7280 >> 16 = 0 and fractions are
        // dropped.
        return 910 * (i2 * 4 + i1 * 8) >> 16;
    }

    private static int projectY(int i1, int i2) {
        return 910 * (i2 * 8 - i1 * 2) >> 16;
    }

    private static int charClass(byte ch) {
        int code = ch & 0xff;
        int cls;
        if (ch == 0) {
            cls = 14;
        } else if (ch != 32 && ch != 29 && ch != -83 && ch != 9) {
            // A line break, either 13 or 10, gets class 30, so the later ch == 13 branch is never
            // reached.
            if (ch != 13 && ch != 10 && ch != 13) {
                if (ch == 31) {
                    cls = 32;
                } else if (ch == 13) {
                    cls = 30;
                } else if (code <= 47) {
                    cls = 2180;
                } else if (code <= 57) {
                    cls = 1156;
                } else if (code <= 64) {
                    cls = 2180;
                } else if (code <= 90) {
                    cls = 644;
                } else if (code <= 96) {
                    cls = 2180;
                } else if (code <= 122) {
                    cls = 644;
                } else if (code <= 191) {
                    cls = 2180;
                } else if (code <= 255) {
                    cls = 644;
                } else {
                    cls = 2180;
                }
            } else {
                cls = 30;
            }
        } else {
            cls = 14;
        }
        return cls;
    }

    private static boolean testBit(int index, int[] bits) {
        // Bit index maps to word index / 32 and bit index % 32; index 37 is bit 5 of word 1.
        if ((bits[index >> 5] & 1 << (index & 0x1f)) != 0) {
            return true;
        }
        return false;
    }

    private static void setBit(int index, boolean value, int[] bits) {
        int word = index >> 5;
        int bit = index & 0x1f;
        if (value) {
            bits[word] |= 1 << bit;
            return;
        }
        bits[word] &= ~(1 << bit);
    }

    private int getIntroDepth() {
        return count2 << 0;
    }

    private void spawnChild() {
        GameState node = createNode(count2);
        slots[9] = node;
        for (int i = 0; i < count; i++) {
            ((GameState[]) slots[8])[i].buildChildren();
        }
    }

    private void spawnSecond() {
        GameState node = createNode(depth);
        slots[4] = node;
        slots[5] = ((GameState) slots[4]).slots[1];
        for (int i = 0; i < count; i++) {
            ((GameState[]) slots[3])[i].buildChildren();
        }
    }

    private void linkNewChild() {
        spawnSecond();
        new GameState((GameState) ((GameState) slots[14]).slots[6], 123);
    }

    private void updateSelection() {
        refreshLinks();
        if (((GameState) slots[9]).count2 > 0) {
            ((GameState) slots[9]).getCell(getIntAt(0)).resetFocus();
            ((GameState) slots[9]).selectEntryPlain(getIntAt(0), true);
        }
    }

    private void refreshLinks() {
        ((GameState) slots[2]).resetFocus();
        if (height != 0) {
            ((GameState) slots[9]).updateFlags();
            if (slots[2] != null) {
                ((GameState) slots[2]).registerSelf();
            }
        }
    }

    private boolean checkMode(byte value, byte mode) {
        switch (mode) {
            case 0:
                return isActive(value);
            case 1:
                return isLocked(value);
            default:
                return isHidden(value);
        }
    }

    private void setActive(boolean flag) {
        if ((flag ? 1 : 0) != getStateAt(4)) {
            if (!flag) {
                if (getStateAt(5) != 0) {
                    setToggle(false);
                    dispatchEvent(this, -125, 3);
                }
                refreshState(false, false);
            }
            setStateAt(4, (short) (flag ? 1 : 0));
            int value;
            if (flag) {
                value = 1;
            } else {
                value = 0;
            }
            dispatchEvent(this, -126, value);
            if (getStateAt(4) == 0 && isOverlapped()) {
                resetFocus();
            }
        }
    }

    private void setCount(int amount) {
        if (amount != count) {
            count = amount;
            updateTabs();
        }
        setEnabledState(false);
    }

    private void updateLevel(int slotIndex, byte value, int trend) {
        if (value != -1) {
            // The adds and subtracts of 0 leave value as the frame number.
            int valueFrame = (byte) (value + 0) - 0;
            GameState arrow = ((GameState[]) slots[17])[slotIndex];
            int arrowFrame;
            // The trend picks an arrow frame: 10 or more gives 7, 5 to 9 gives 6, 0 to 4 gives 5,
            // -5 to -1 gives 2, -10 to -6 gives 3, lower gives 4.
            if (trend >= 10) {
                arrowFrame = 7;
            } else if (trend >= 5) {
                arrowFrame = 6;
            } else if (trend >= 0) {
                arrowFrame = 5;
            } else if (trend >= -5) {
                arrowFrame = 2;
            } else if (trend >= -10) {
                arrowFrame = 3;
            } else {
                arrowFrame = 4;
            }
            arrow.setFrame(arrowFrame);
            ((GameState[]) slots[18])[slotIndex].setFrame(valueFrame);
            ((GameState[]) slots[17])[slotIndex].setVisible(true);
            ((GameState[]) slots[18])[slotIndex].setVisible(true);
        } else {
            ((GameState[]) slots[17])[slotIndex].setVisible(false);
            ((GameState[]) slots[18])[slotIndex].setVisible(false);
        }
    }

    private void showNumber(int number) {
        TextBuffer output = new TextBuffer();
        int absNumber = number < 0 ? -number : number;

        // Below 10000 in magnitude the full number is shown; below 100000 it becomes thousands
        // with one decimal, e.g. 12345 gives "12.3K"; from 100000 up only whole thousands are
        // shown, e.g. 250000 gives "250K".
        if (absNumber < 10000) {
            output.append(new TextBuffer(number).data);
        } else {
            absNumber = number < 0 ? -number : number;
            if (absNumber < 100000) {
                output.append(new TextBuffer(number / 1000).data);
                TextBuffer remainder = new TextBuffer(absNumber % 1000);
                // The decimal is added only when the remainder has three digits, so 12045 shows
                // "12K" rather than "12.0K".
                if (cStringLength(remainder.data) == 3) {
                    output.append(TextBuffer.fromByte((byte) 46).data); // '.'
                    output.append(TextBuffer.fromByte(remainder.data[0]).data);
                }
                output.append(TextBuffer.fromByte((byte) 75).data); // 'K'
            } else {
                output.append(new TextBuffer(number / 1000).data);
                output.append(TextBuffer.fromByte((byte) 75).data); // 'K'
            }
        }

        ((GameState) slots[12]).setModel(output);
    }

    private int getTableValue(byte variableId, int index) {
        return ((int[]) ((GameState[]) slots[1])[variableId].slots[1])[index];
    }

    /**
     * Walks the previous-instance chain to its end and checks whether that last node is the
     * current instance.
     */
    private boolean isRoot() {
        GameState current = this;
        GameState last;
        do {
            last = current;
            current = current.getPrevSibling();
        } while (current != null);
        if (last == getInstance()) {
            return true;
        } else {
            return false;
        }
    }

    private int lookupGlyph(byte ch) {
        // slots[3] holds the first code, then the code count, then a glyph per code; a code
        // outside that range returns 0xFF.
        short offset = (short) ((ch & 0xFF) - (((short[]) slots[3])[0] & 0xFF));
        if (offset >= 0 && offset < (((short[]) slots[3])[1] & 0xFF)) {
            return ((short[]) slots[3])[2 + offset] & 0xFF;
        }
        return 0xFF;
    }

    private boolean allChildrenReady() {
        for (int i = 0; i < count; i++) {
            GameState child = ((GameState[]) slots[8])[i];
            if (!child.isComplete()) {
                return false;
            }
        }

        // Beyond every child being complete, slot 9 must also be present and complete.
        if (slots[9] != null && ((GameState) slots[9]).isComplete()) {
            return true;
        }
        return false;
    }

    private boolean isChainReady() {
        GameState topmost = (GameState) slots[4];
        boolean result;
        if (topmost != null && topmost.isComplete()) {
            result = true;
        } else {
            result = false;
        }

        // Children are checked only when slot 4 is present and complete; otherwise false is
        // returned at once.
        for (int i = 0; i < count && result; i++) {
            if (!((GameState[]) slots[3])[i].isComplete()) {
                return false;
            }
        }

        return result;
    }

    // A list row is actionable when its command (state 7) is set.
    private boolean checkSlot(GameState list, int index) {
        return list.getCell(index).getStateAt(7) != 0;
    }

    // The kind-78 cursor carries nothing when it is not placing (low byte of height 1) and holds
    // no object in slot 1.
    private boolean isEmpty() {
        return 1 != (byte) height && !hasLink();
    }



    /**
     * Shows the zone at the given index and rebuilds its action buttons.
     */
    private void updateCurrentZone(int index, boolean mode)
    {
        setIntAt(2, index);

        GameState currentMap = ((GameState[]) slots[11])[index];
        GameState sysState = (GameState) slots[5];

        ((GameState) sysState.getSlot(7)).setModel(new TextBuffer(
                (TextBuffer) currentMap.slots[3]));

        ((GameState) sysState.getSlot(8)).setModel(new TextBuffer(
                (TextBuffer) currentMap.slots[2]));
        
        GameState btn0 = (GameState) sysState.getSlot(5);
        GameState btn1 = (GameState) sysState.getSlot(6);

        GameState session = (GameState) ((GameState) getInstance().slots[11]).slots[11];

        // Each visible button occupies index 0 of the list, so one removal is made per visible
        // button, always at index 0.
        if (btn0.isVisible())
            removeRow((GameState) slots[12], 0);
        if (btn1.isVisible())
            removeRow((GameState) slots[12], 0);
        
        TextBuffer zoneId = (TextBuffer) currentMap.slots[1];
        
        int stateValue = 0;
        if (session.isStageReady()
            && session.isActive()
            && session.instantReward(zoneId))
        {
            getSharedNode();
            stateValue = -25;
        }

        btn0.setVariant((byte) stateValue);
        
        boolean btn0Active = (stateValue != 0);
        
        if (btn0Active)
            insertRow((GameState) slots[12], btn0, 0);
        
        TextBuffer pattern = (TextBuffer) currentMap.slots[1];

        stateValue = 0;
        if (session.isStageReady())
        {
            if (session.isActive()
                    && session.checkPattern(pattern))
            {
                getSharedNode();
                stateValue = -26;
            }
            else if (session.index == 2)
                stateValue = 0;
            else
                stateValue = -21;
        }
        
        btn1.setVariant((byte) stateValue);
        boolean btn1Active = (stateValue != 0);
        
        // Button 1 goes after button 0 when button 0 was inserted, which keeps the order 0, 1.
        if (btn1Active)
            insertRow((GameState) slots[12], btn1, btn0Active ? 1 : 0);

        // The selection, highlight and selectability are kept only while the list has at least one
        // entry. Otherwise they are cleared.
        if (((GameState) slots[12]).count2 > 0)
        {
            ((GameState) slots[12]).selectEntryPlain(0, mode);

            ((GameState) slots[12]).getCell(0).refreshState(true, false);

            // The second cell exists only when both buttons were inserted.
            if (((GameState) slots[12]).count2 > 1)
                ((GameState) slots[12]).getCell(1).refreshState(false,
                        false);

            if (((GameState) slots[12]).isOverlapped())
                ((GameState) slots[10]).updateSelection(
                        ((GameState) slots[12]).getCell(0));

            ((GameState) slots[7]).setToggle(true);
            ((GameState) slots[14]).setChildVisible(
                    checkSlot((GameState) slots[12], 0));
        }
        else
        {
            ((GameState) ((GameState) slots[10]).slots[2])
                    .propagate((GameState) null);
            ((GameState) slots[7]).setToggle(false);
            ((GameState) slots[14]).setChildVisible(false);
        }
    }
    
    /**
     * Synchronizes the cached values of slots 5 to 9 with the session profile
     * and refreshes the entries whose value changed.
     */
    private void syncMaterialItemData()
    {
        final int typeCount = getRoot().getNextChild().getChildLimit(
                (byte) 5);
        // Slot 5 caches the last count. A change forces all of slots 6 to 9 to be rebuilt.
        boolean updateRequired = typeCount != ((int[]) slots[3])[5];
        
        if (updateRequired)
        {
            GameState mgr = (GameState) slots[1];
            mgr.showNumber(typeCount);
            
            ((int[]) slots[3])[5] = typeCount;
        }
        
        for (int type = 6; type <= 9; ++type)
        {
            final int count = getRoot().getNextChild().getChildLimit(
                    (byte) type);
            // A count of 0 in slot 5 rebuilds slots 6 to 9 on every call, even when their own
            // count is unchanged.
            if (updateRequired || (count != ((int[]) slots[3])[type])
                    || (typeCount == 0))
            {
                GameState mgr = (GameState) slots[1];
                
                // A count of -1 attaches an empty text instead of laying out cells.
                if (count == -1)
                {
                    TextBuffer items = new TextBuffer();
                    ((GameState) mgr.slots[12]).setModel(items);
                }
                else
                {
                    GameState[] masterData = (GameState[]) mgr.slots[15];
                    int offset = lowerBoundIndex((GameState) mgr.slots[7],
                            count);
                    colorRow(masterData, (byte) type - 1, offset);
                }
                
                ((int[]) slots[3])[type] = count;
            }
        }
    }

    /**
     * Recalculates the per-turn statistics (slots 5 to 9) from the current
     * entries and modifiers, then clears the one-turn modifiers.
     */
    private void recalculateBudget()
    {
        GameState it = (GameState) this.slots[1];
        
        int releaseGold = 0;
        ((GameState) it.slots[5]).link(
                (GameState) it.slots[3], it);

        GameState dt = (GameState) it.slots[5];
        while (dt.hasMore())
        {
            final GameState ih = dt.nextItem();
            
            int score = ((GameState) ih.slots[1]).getValue(
                    ih.getKind());
            
            if (((GameState) ih.slots[1]).isHidden(
                    (byte) ih.width))
            {
                score += 0;
            }
            
            // Multiplies before dividing by 1000 so small bases are not truncated to zero. A score
            // of 50 and a base of 300 add 15.
            releaseGold += score * ih.getBase() / 1000;
        }
        
        // Combines the summed entry values with a population term scaled by 1/10000, then applies
        // the one-turn modifier in slot 0 as a percentage. For example, a modifier of 20
        // multiplies the result by 120/100.
        setScaled((byte) 6, (releaseGold + 100 + (100 - halfLimit((byte) 7))
                * getChildLimit((byte) 5) * -1 / 10000)
                * (100 + ((int[]) slots[7])[0]) / 100);

        final int population = getChildLimit((byte) 5);
        int itemBorrowed = population;

        final int itemInflow = (100 - halfLimit((byte) 7)) * population / 100;

        int borrowedGold = 0;
        // Population is tested first, so when it is 0 the short-circuit skips the division by
        // population.
        if ((population < 200) || ((100 * itemInflow / population) <= 10))
        {
            // Caps the extra draws so population plus gains cannot pass 999999.
            final int itemDrift = 999999 - population;
            final int itemInSpread = ((GameState) slots[1]).sumExtent(
                    (byte) 0);
            borrowedGold = itemDrift < itemInSpread ? itemDrift : itemInSpread;
        }

        // Only a shortfall above 10 percent of the population costs entries. The loss is 3 percent
        // of the shortfall and never less than 1. A shortfall of 40 loses 1, and a shortfall of
        // 500 loses 15.
        if (itemInflow > (population * 10 / 100))
        {
            int loss = itemInflow * 3 / 100;
            if (1 > loss)
                loss = 1;
            itemBorrowed = population - loss;
        }

        int bonusChance = 100;
        // Below 200 the draws are limited to the room left up to 200, and bonusChance stays at
        // 100, so every draw succeeds.
        if (itemBorrowed < 200)
        {
            final int room = 200 - itemBorrowed;
            borrowedGold = borrowedGold < room ? borrowedGold : room;
        }
        else
        {
            // Derive the scaled item runoff score.
            final int div = ((GameState) slots[1]).sumExtent(
                    (byte) 2) * 100 / itemBorrowed;
            // Slot 2 relative to the population, as a percentage capped at 10.
            final int itemRunoffScore = div < 10 ? div : 10;

            final int itemAging = (100 - halfLimit((byte) 9));
            
            int deviation = 0;
            deviation += (((GameState) this.slots[2]).getLimit(
                    (byte) 0) - 100) * 2;
            deviation += (((GameState) this.slots[2]).getLimit(
                    (byte) 1) - 100) * 2;
            deviation += (((GameState) this.slots[2]).getLimit(
                    (byte) 2) - 100) * 2;
            deviation += (((GameState) this.slots[2]).getLimit(
                    (byte) 3) - 100) * 2;
            deviation += (((GameState) this.slots[2]).getLimit(
                    (byte) 4) - 100) * 2;
            // Averages the five values' deviation from 100, doubled, and then scales by 1/100.
            // Five values of 150 give (100*5)/5/100 = 1.
            deviation /= 5;
            deviation /= 100;
            
            bonusChance = 20 + deviation + itemRunoffScore;
            bonusChance -= itemAging;
        }

        // With no positive chance the loop is skipped, and no generator state is consumed.
        if (bonusChance > 0)
        {
            for (int i = 0; i < borrowedGold; i++)
            {
                // Linear congruential step on the shared generator state.
                GameState rng = quarivik.random;
                // Advances the shared 32-bit state as state * 214013 + 2531011 and keeps the upper
                // 32 bits of the 64-bit product, masked to 31 bits, as the draw. The low 32 bits
                // are written back as the next state, so every caller of this generator sees the
                // sequence move.
                long seed = quarivik.random.count * 214013L + 2531011L;
                final int draw = (int) (seed >> 32) & 0x7fffffff;
                rng.count = (int) seed;
                // The draw modulo 101 lies in 0..100, so a bonusChance of 100 or more always
                // succeeds. A bonusChance of 50 succeeds on 51 of the 101 outcomes.
                if (draw % 101 <= bonusChance)
                    itemBorrowed++;
            }
        }

        this.setScaled((byte) 5, itemBorrowed);

        final int population2 = getChildLimit((byte) 5);

        it = (GameState) this.slots[1];
        ((GameState) it.slots[5]).link(
                (GameState) it.slots[1], it);

        dt = (GameState) it.slots[5];
        while (dt.hasMore())
        {
            // Clears entry 0 of every element before the capacity split below is recomputed.
            dt.nextItem().setShortAt(0, (short) 0);
        }

        final int itemCapacityBonus = population2
                * (halfLimit((byte) 8) + (20 + ((int[]) this.slots[7])[1])) / 100;
        // Caps the capacity share at the whole population.
        final int itemCapLimit = itemCapacityBonus < population2 ? itemCapacityBonus
                : population2;
        final int itemPromoted = ((GameState) slots[1]).consumeBudget((byte) 0, itemCapLimit);

        int itemPromotedWeight;
        // The population is checked before dividing, so an empty population reports 0 percent.
        if (population2 > 0)
            itemPromotedWeight = itemPromoted * 100 / population2;
        else
            itemPromotedWeight = 0;
        this.setScaledStat((byte) 7, itemPromotedWeight);
        
        final int population3 = getChildLimit((byte) 5);

        int sysPromotedGain;

        // Below 150 in slot 6, the bonus depends on slot 6's maximum. Otherwise a fixed factor of
        // 195 is used. In both cases the gain is capped at itemPromoted.
        if (getChildLimit((byte) 6) < 150)
        {
            final int itemPromotedBonus = itemPromoted
                    * (halfLimit((byte) 6) + 95 + 100 * ((int[]) this.slots[7])[2]) / 100;
            sysPromotedGain = itemPromotedBonus < itemPromoted ? itemPromotedBonus
                    : itemPromoted;
        }
        else
        {
            final int itemPromotedTermBonus = itemPromoted
                    * (195 + ((int[]) this.slots[7])[2]) / 100;
            sysPromotedGain = itemPromotedTermBonus < itemPromoted ? itemPromotedTermBonus
                    : itemPromoted;
        }

        final int itemPromoted2 = ((GameState) slots[1]).consumeBudget((byte) 2, sysPromotedGain);
        
        int itemPromotedRankWeight;
        if (population3 > 0)
            itemPromotedRankWeight = itemPromoted2 * 100 / population3;
        else
            itemPromotedRankWeight = 0;
        this.setScaledStat((byte) 8, itemPromotedRankWeight);

        final int itemRim = itemPromoted2 * (halfLimit((byte) 4) + 100) / 100;
        ((GameState) slots[1]).consumeBudget((byte) 1, itemRim);

        final int population4 = getChildLimit((byte) 5);

        it = (GameState) this.slots[1];
        int borrowedGold2 = 0;
        final GameState itemModels = (GameState) getRoot().slots[0];
        ((GameState) it.slots[5]).link(
                (GameState) it.slots[3], it);

        dt = (GameState) it.slots[5];
        while (dt.hasMore())
        {
            final GameState ih3 = dt.nextItem();
            final int itemValue = itemModels.getScore(
                    ih3.getKind(), (byte) 9);

            final int itemInflation = itemModels.getMax(
                    ih3.getKind());
            // Divides by the item's second score for each element, so that score must not be 0.
            borrowedGold2 += itemValue * ih3.getBase() / itemInflation;
        }

        // Shrinks the remaining population by a percentage and clamps the result at 0, because a
        // large modifier can push it negative.
        int remaining = population4 - (population4 - itemPromoted2)
                * (100 - halfLimit((byte) 6) + ((int[]) this.slots[7])[3]) / 100;
        if (remaining < 0)
            remaining = 0;

        int goldPresent2;
        if (population4 > 0)
        {
            goldPresent2 = remaining * 100 / population4 + borrowedGold2 / 2;
            // The result is reported as a percentage and is capped at 100.
            if (100 < goldPresent2)
                goldPresent2 = 100;
        }
        else
            goldPresent2 = 0;

        this.setScaledStat((byte) 9, goldPresent2);

        // Slots 0 to 3 of the modifier array last one turn and are cleared only after every use
        // above.
        for (int i = 0; i < 4; i++)
            ((int[]) this.slots[7])[i] = 0;
    }

    /**
     * Tests the flag of a cell in the 141-column grid.
     */
    private boolean isFlaggedAt(int x, int y)
    {
        // The grid is stored row by row with 141 columns. Cell (3, 2) is index 3 + 2*141 = 285.
        return testBit(x + y * 141, (int[]) slots[4]);
    }

    private int resolveCount()
    {
        int single;
        if (1 == (byte) height)
            single = 1;
        else
            single = 0;

        if (single == 0 && hasLink())
            return ((GameState) slots[1]).dirty;

        return count;
    }

    /**
     * Returns the first of the six thresholds that the given value reaches, or 6.
     */
    private byte tierOf(byte stat)
    {
        int tier = 0;
        if (stat >= 0 && stat <= 4)
        {
            // Stats 0 to 4 use the shared threshold table. Other stats use the table of entry
            // stat-6. The thresholds are scanned while the value stays below them, so the table is
            // expected to be descending.
            for (; tier != 6 && getLimit(stat) < ((int[]) ((GameState) slots[0]).slots[1])[tier]; tier++)
            {
            }
        }
        else
        {
            for (; tier != 6 && getLimit(stat) < ((int[]) ((GameState[]) slots[2])[stat - 6].slots[1])[tier]; tier++)
            {
            }
        }
        return (byte) tier;
    }

    /**
     * Adds this object to the shared list unless it is already there.
     */
    private void registerSelf()
    {
        GameState holder = (GameState) getInstance().slots[8];
        int present;
        if (((Vector) holder.slots[1]).indexOf(this) >= 0)
            present = 1;
        else
            present = 0;

        // indexOf matches with equals, so a second registration of the same object is skipped.
        if (present == 0)
            ((Vector) holder.slots[1]).addElement(this);
    }

    private int centerOffsetY()
    {
        // Offset of the midpoint. With a size of 10 and a buffer of 4, the offset is 8.
        return depth - count / 2;
    }

    private void setup(int count, int[] values, int length, int size)
    {
        this.count2 = count;
        // The values array must hold at least length entries. Only that many are copied.
        slots[1] = new int[length];
        this.count = length;
        this.depth = size;
        for (int i = 0; i < length; i++)
        {
            ((int[]) slots[1])[i] = values[i];
        }
    }

    private int headerFlag()
    {
        return ((byte[]) ((GameState) slots[1]).slots[0])[15];
    }

    // Kind 148, three seconds without a key: code mode ends, the keys typed so far are dropped and
    // the timer stops.
    private void resetSelection()
    {
        if (dirty != 0)
        {
            GameState pool = (GameState) ((GameState) getInstance().slots[11]).slots[8];
            // The mode saved in index2 is restored only while the mode holder is still in mode 0.
            if (pool.count == 0)
                index2 = pool.switchMode(index2);
            dirty = 0;
        }
        count2 = 0;
        ((GameState) slots[1]).removeFromParent();
    }

    /**
     * Checks that every cell of the square of the given size ending at
     * (offsetX, offsetY) is flagged and that the selection can be placed there.
     */
    private boolean isAreaFree(int offsetX, int offsetY, int size)
    {
        final GameState ih = (GameState) this.slots[4];

        // The square ends at (offsetX, offsetY). A size of 3 at (10, 10) covers 8..10 on both
        // axes.
        final int itemNeedX1 = offsetX - size + 1;
        final int itemNeedY1 = offsetY - size + 1;
        
        boolean areaValid = true;

        for (int itemNeedY = itemNeedY1; itemNeedY <= offsetY; itemNeedY++)
        {
            for (int itemNeedX = itemNeedX1; itemNeedX <= offsetX; itemNeedX++)
            {
                if (!testBit(
                    itemNeedX + itemNeedY * 141,
                    (int[]) ih.slots[3]))
                {
                    areaValid = false;
                    break;
                }
            }

            if (!areaValid)
                break;
        }

        if (areaValid)
            if (((GameState) this.slots[1]).canAccept(((GameState) this.slots[5]).getCurrentTileType(), offsetX, offsetY))
                return true;
        return false;
    }

    /**
     * Sets the active index and moves the selection to the matching view.
     */
    private void setActiveIndex(int newIndex, boolean refresh, boolean selectFirst,
            boolean finalizeSelection)
    {
        final int oldIndex = depth;
        depth = newIndex;

        // A negative old index means nothing was active, so there is nothing to deactivate.
        if ((oldIndex >= 0) && (oldIndex != newIndex))
        {
            ((GameState[]) slots[6])[oldIndex].refreshState(false,
                    false);
        }

        final GameState newParent = ((GameState[]) slots[6])[newIndex];
        ((GameState) this.slots[9]).adjustTo(newParent, false);
        newParent.applyFlags2(true, selectFirst, finalizeSelection);

        updateBounds();
        if (refresh)
            newParent.resetFocus();

        index2 = depth;
    }

    private void buildLayout(int x, int y, int width, int mode, int index)
    {
        initSlots(x, y);
        GameState child = new GameState(false, true);
        slots[11] = child;
        setIntAt(3, x);
        setIntAt(4, width);
        setIntAt(1, mode);
        setIntAt(2, index);
        addChild((GameState) slots[11]);
    }

    /**
     * Appends a value to the int buffer after advancing its counter.
     */
    private void appendInt(int number)
    {
        int[] buffer = (int[]) slots[1];
        // Pre-increments; kind 17 starts the counter at -1, so element 0 is written first and the
        // counter is the index of the last value.
        count++;
        buffer[count] = number;
    }

    /**
     * Retrieves the table value of an item, offset by 7 for the cell type.
     */
    private int getScore(byte itemIndex, byte gridCellType)
    {
        return getTableValue(itemIndex, 7 + gridCellType);
    }

    private void writeShort(short data)
    {
        // Writes big-endian: high byte first, then low byte.
        writeByte((byte) (data >> 8));
        writeByte((byte) (data & 255));
    }

    private boolean hasMore()
    {
        if (count < ((GameState) slots[1]).dirty)
            return true;

        return false;
    }

    /**
     * Sets a cell to its base value plus the given offset.
     */
    private void adjustValue(byte index, int offset)
    {
        GameState ih = (GameState) this.slots[2];
        ih.setStat(index, ((int[][]) ih.slots[3])[index][0]
                + offset);
    }

    private void setState(boolean state, int param)
    {
        // Params 0 and 1 only record mode 4 and the param. Any other value toggles visibility.
        if (param != 0 && param != 1)
        {
            dirty = (short) (state ? 1 : 0);
            ((GameState) slots[2]).setVisible(state);
            updateCollision();

            if (state)
                ((GameState) this.slots[2]).resetFocus();
            else
            {
                final GameState itemRefresh = (GameState) this.slots[2];
                ((GameState) itemRefresh.slots[7]).resetFocus();
                // Slot 7 is reflowed before it is released.
                itemRefresh.slots[7] = null;
            }
        }
        else
        {
            count2 = 4;
            count = param;
        }
    }
    
    /**
     * Stores the buffered record if needed and releases the buffers.
     */
    private void finish()
    {
        if ((byte) height != 0)
        {
            // The checksum covers the bytes after the header, up to m_size.
            final int bufferSize = (int) crc32(
                    (byte[]) slots[1], headerSize(),
                    depth - headerSize());
            count2 = 0;
            
            writeInt16(bufferSize);
            accessRecordStore((TextBuffer) slots[3], (byte[]) slots[1],
                    depth, true);
        }

        // The buffers are released even when nothing was stored.
        slots[1] = null;
        slots[3] = null;
    }

    /**
     * Closes the current audio player and resets the player reference.
     */
    private void closePlayer()
    {
        // Without a player there is nothing to close, and the lock is never taken.
        if (slots[2] == null)
            return;
        
        // Unregistering and closing happen under the lock, and the lock is released after the
        // reference is cleared.
        acquireLock();
        
        ((GameState) getPool().slots[0])
                .removeItem(this);
        
        try
        {
            ((Player) slots[2]).close();
        }
        catch (Exception ste)
        {
            
        }
        
        slots[2] = null;
        
        releaseLock();
    }

    /**
     * Counts the tokens in the text, a token ending at a separator or at the end.
     */
    private int countTokens()
    {
        int wordCount = 0;

        for (int i = 1; i < cStringLength(
                ((TextBuffer) this.slots[2]).data) + 1; i++)
        {
            // The terminating 0 also ends a token, so the last word is counted without a trailing
            // separator.
            final boolean isSeparator = containsByte(((TextBuffer) this.slots[2]).data[this.count + i])
                    || (((TextBuffer) this.slots[2]).data[this.count + i] == 0);
            final boolean prevWasSeparator = containsByte(((TextBuffer) this.slots[2]).data[this.count + i - 1]);

            // A run of separators counts only once, at its first character.
            if (isSeparator && !prevWasSeparator)
                wordCount++;
        }
        return wordCount;
    }

    /**
     * Checks if a given byte is one of the separator characters.
     */
    private boolean containsByte(byte b)
    {
        int i = 0;
        // The separator list is 0-terminated.
        while (((TextBuffer) this.slots[1]).data[i] != 0)
        {
            if (((TextBuffer) this.slots[1]).data[i++] == b)
                return true;
        }
        return false;
    }

    /**
     * Looks up the child at the current position, dropping it if it is filled.
     */
    private void refreshChild()
    {
        this.slots[1] = getRoot().getNextChild().findAt(this.count,
                this.count2);

        if (this.slots[1] != null
                && ((GameState) this.slots[1]).isDone())
        {
            this.slots[1] = null;
        }
    }

    /**
     * Sets the flag and marks the state dirty if it changed.
     */
    private void setFlag2(boolean flag)
    {
        int i = 0;
        // The dirty state stays at 1 once it is set, until the flag is set again unchanged while
        // the state is 0.
        if ((height != (flag ? 1 : 0)) || (dirty != 0))
        {
            i = 1;
        }
        dirty = (short) i;
        height = (short) (flag ? 1 : 0);
    }

    /**
     * Reads blocks from the stream until the requested data size is read.
     */
    private int readFully(byte[] output, int base, int size)
    {
        int bytesRemaining = size;
        int writeIndex = base + size;

        while (true)
        {
            // When the current block is used up, the next block is opened and its length becomes
            // the amount available.
            int available = index - depth;
            if (available <= 0)
            {
                closeStream();

                count++;
                openResource(count);
                available = index;
            }

            int bytesToRead = (available < bytesRemaining) ? available : bytesRemaining;
            int totalReadThisBlock = bytesToRead;

            try
            {
                int actualReadThisLoop = 0;
                do
                {
                    int bytesReadFromStream = ((InputStream) slots[3]).read(output,
                            writeIndex - bytesRemaining + actualReadThisLoop,
                            totalReadThisBlock - actualReadThisLoop);

                    // A return of -1 from read is added to the count and then ends the loop. The
                    // block is still counted as fully read.
                    actualReadThisLoop += bytesReadFromStream;

                    if (actualReadThisLoop == totalReadThisBlock)
                        break;

                } while (actualReadThisLoop >= 0);
            }
            catch (Exception e)
            {
            }

            depth += totalReadThisBlock;
            bytesRemaining -= totalReadThisBlock;
            if (bytesRemaining <= 0)
                break;
        }

        // Always reports the requested size, even if fewer bytes arrived.
        return size;
    }
    
    /**
     * Loads the product list and the reference list, and resets the mode to 0
     * when the two lists have no entry in common.
     */
    private void loadItems(int type)
    {
        index = type;
        
        if (!isStageReady())
        {
            return;
        }

        if (((TextBuffer[]) slots[3]) == null)
        {
            final TextBuffer items = new TextBuffer(readAppProperty(toText("MG_PRODUCTS")));

            int count = 0;
            if (hasText(items))
            {
                final TextBuffer itemsDelimiter = new TextBuffer(toText(","));
                final GameState filter = new GameState(
                        items, itemsDelimiter, 193);
                count = filter.countTokens();
                final TextBuffer[] itemsArray = wrapText(filter, count);
                slots[3] = itemsArray;
            }
            
            // In mode 2, only names that are purchasable or match the pattern are kept, packed to
            // the front of the list.
            if (index == 2)
            {
                final TextBuffer[] temp = new TextBuffer[count];
                int filteredCount = 0;
                
                for (int j = 0; j < count; j++)
                {
                    temp[j] = null;
                    
                    if (instantReward(((TextBuffer[]) slots[3])[j])
                            || checkPattern(
                                    ((TextBuffer[]) slots[3])[j]))
                    {
                        temp[filteredCount] = ((TextBuffer[]) slots[3])[j];
                        filteredCount++;
                    }
                    else
                    {
                        ((TextBuffer[]) slots[3])[j] = null;
                    }
                }

                slots[3] = null;
                slots[3] = temp;
                count = filteredCount;
            }
            
            depth = count;
            offset = count;
        }
        
        if (((TextBuffer[]) slots[4]) == null)
        {
            final TextBuffer itemsRef = (TextBuffer) ((GameState)
                    ((GameState) slots[1]).slots[1]).getSlot(0);

            final TextBuffer itemsRefDelimiter = new TextBuffer(toText(","));
            final GameState filterRef = new GameState(
                    itemsRef, itemsRefDelimiter, 193);
            index2 = filterRef.countTokens();
            final TextBuffer[] itemsRefArray = wrapText(filterRef, index2);
            slots[4] = itemsRefArray;
        }
        
        boolean foundCommon = false;
        if (depth > 0)
        {
            for (int j = 0; j < index2; j++)
            {
                final TextBuffer filterRefName = ((TextBuffer[]) slots[4])[j];
                
                for (int i = 0; i < depth; i++)
                {
                    if (filterRefName.matches(((TextBuffer[]) slots[3])[i]))
                    {
                        foundCommon = true;
                        break;
                    }
                }
                
                if (foundCommon)
                    break;
            }
        }
        
        // Without a name common to both lists, the mode falls back to 0.
        if (!foundCommon)
        {
            index = 0;
        }
    }

    public final void setEnabled(boolean enabled)
    {
        // Acts only when the state actually changes.
        if (getStateAt(4) != (enabled ? 1 : 0))
        {
            setStateAt(4, (short) (enabled ? 1 : 0));
            if (enabled)
            {
                selectEntryPlain(count2, true);
                final short[] idleTimer = (short[]) slots[10];
                final short[] pair = shortPair(width, height);
                idleTimer[0] = pair[0];
                idleTimer[1] = pair[1];

                if (getStateAt(7) == 0)
                {
                    play();
                }
            }
            else if (getStateAt(7) != 0)
            {
                setStateAt(7, (short) 0);
            }
            else if (kind == 116)
            {
                final GameState who = (GameState) getInstance().slots[6];
                if (who != null)
                {
                    who.dispatchEvent(this, 2, 0);
                }
            }
        }
    }

    private void clearFlags()
    {
        for (int i = 0; i < count; i++)
        {
            ((GameState[]) slots[1])[i].setFlag2(
                    false);
        }

    }

    /**
     * Restores game state from the buffer based on the current state value.
     */
    public final void restore()
    {
        final GameState container = (GameState) slots[1];

        container.loadIndex();
        final GameState sessionHeader = (GameState) container.slots[0];
        // Only state 1 applies the stored value and then becomes 2 or 3.
        if ((byte) dirty == 1)
            sessionHeader.seekTo(
                    ((int[]) container.slots[2])[height]);

        this.slots[2] = sessionHeader;
        if ((byte) dirty == 1)
        {
            short newState = (byte) (isSpecial() ? 2 : 3);
            dirty = newState;
        }

        int count = 0;
        if ((byte) dirty == 3)
        {
            // The colour data is read and discarded to advance the stream.
            final int colorDataCount = readInt();
            for (int i = 0; i < colorDataCount; i++)
            {
                readShort();
            }
            
            int itemPromotion = readInt();
            count = itemPromotion;
            index2 = itemPromotion;
            slots[4] = new Object[itemPromotion];
            
            index = readInt();
            slots[5] = new Object[index];
            
            depth = 0;
            this.count = 0;
            dirty = 4;
        }

        if ((byte) dirty == 4)
        {
            // Each call resumes at m_bufferSize. The count comes from state 3 of the same call, so
            // a later call starts with count 0.
            while (this.count < count)
            {
                ((Object[]) slots[4])[this.count] =
                        readObject((byte) 0, true, true);
                this.count++;
            }
            count2 = 0;
            slots[5] = null;
            dirty = 6;
        }

        this.slots[2] = null;
        // A collection is requested only when ENABLED is set.
        if (enabled)
        {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Initializes the sub-object based on the specified type ID.
     */
    private void initMode(byte type)
    {
        slots[1] = null;

        switch (type)
        {
            case 0:
                GameState renderer = new GameState(177);
                slots[1] = renderer;
                break;
            default:
                break;
        }

        ((GameState) slots[1]).attach(this);

        GameState r = (GameState) slots[1];
        // Type 143 keeps its buffer size.
        if (r.kind != 143)
            r.count = 0;

        if (height == 0)
            dirty = 1;
    }

    /**
     * Returns true if the mode is 2 or 3.
     */
    private boolean isActive()
    {
        if (index == 2 || index == 3)
        {
            return true;
        }
        return false;
    }

    private void updateAll()
    {
        final GameState[] nodes = (GameState[]) slots[8];
        for (int i = 0; i < count; i++)
        {
            nodes[i].updateLinks();
        }
    }

    /**
     * Stores the manager's first slot in slot 8 and updates all children.
     */
    private void bindChildren()
    {
        final GameState manager = (GameState) slots[5];

        final GameState items = (GameState) manager.getSlot(0);

        slots[8] = items;
        manager.count2 = 3;

        for (int i = 0; i < count; i++)
        {
            ((GameState[]) slots[3])[i].updateLinks();
        }
    }

    /**
     * Same as bindChildren, and also stores the manager's last slot in slot 9.
     */
    private void bindParent()
    {
        this.bindChildren();
        final GameState parent = (GameState) ((GameState)
                this.slots[5]).getSlot(-1);

        this.slots[9] = parent;
    }

    /**
     * Same as bindParent, and links that parent to slot 10 when its state 4 is set.
     */
    private void bindParentAndLink()
    {
        this.bindChildren();
        final GameState parent = (GameState) ((GameState)
                this.slots[5]).getSlot(-1);

        this.slots[9] = parent;

        if (((GameState) this.slots[9]).getStateAt(4) != 0)
        {
            final GameState split = (GameState) this.slots[10];
            split.slots[1] = this.slots[9];
        }

    }

    private void ensureEnabled()
    {
        if (!((GameState) this.slots[1]).isVisible())
        {
            ((GameState) this.slots[1]).setVisible(true);
            ((GameState) this.slots[2]).updateBounds();
        }
    }

    /**
     * Updates the visibility of the toggle entries from states 4, 5 and 6.
     */
    private void updateToggles()
    {
        int i;
        for (i = 0; i <= 2; i++)
        {
            final GameState item = ((GameState[]) slots[11])[i];
            boolean shouldEnable = (getStateAt(4) == 0);
            item.setVisible(shouldEnable);
        }

        ((GameState[]) slots[11])[4].setVisible(getStateAt(4) != 0);

        final GameState h5 = ((GameState[]) slots[11])[5];
        boolean enable5 = (getStateAt(4) != 0) && (getStateAt(5) != 0);
        h5.setVisible(enable5);

        final GameState h6 = ((GameState[]) slots[11])[6];
        boolean enable6 = (getStateAt(4) != 0) && (getStateAt(6) != 0);
        h6.setVisible(enable6);
    }

    /**
     * Sets width and height from the given inclusive right and bottom coordinates.
     */
    private void setBounds(short newRight, short newBottom)
    {
        // Repaints the old area before and the new area after resizing.
        updateBounds();
        // The right and bottom edges are inclusive. An origin of 2 with a right edge of 5 gives a
        // width of 4.
        width = (short) (newRight + 1 - originX);
        height = (short) (newBottom + 1 - mode);
        updateCollision();
        updateBounds();
    }

    /**
     * Sets the clipping rectangle for the graphics object.
     */
    private void setClipRect(int x, int y, int w, int h)
    {
        ((Graphics) slots[9]).setClip(x, y, w, h);
    }

    /**
     * Detaches the first slot from its parent and links the newly selected node, if any.
     */
    private void relinkSelection()
    {
        final GameState parent = (GameState) this.slots[0];

        parent.removeFromParent();

        final GameState newParent = findPrevSibling(parent);
        if (newParent != null)
            ((GameState) this.slots[1]).addChildLink(newParent);
    }

    private void writeByte(byte b)
    {
        int offset = count2;
        if (((byte[]) slots[1])[offset] != b)
        {
            ((byte[]) slots[1])[offset] = b;
            dirty = 1;
        }
        count2 = offset + 1;
    }

    /**
     * Finds the index of an entry by row and column.
     * Packs row and col into a 32-bit key for a binary search over the sorted entries.
     */
    private int findIndex(short row, short col)
    {
        // Row occupies the high 16 bits and column the low 16 bits. Entries must be sorted by this
        // key, for the first m_state elements.
        final int packedValue = (col & 0xffff) | (row << 16 & 0xffff0000);

        int low = 0;
        int high = dirty - 1;

        while (low <= high)
        {
            // Indices stay small, so the sum cannot overflow.
            final int mid = (low + high) >> 1;
            final int entryCoord = ((GameState[]) slots[1])[mid].count;

            if (packedValue == entryCoord)
            {
                return mid;
            }

            if (packedValue < entryCoord)
            {
                high = mid - 1;
            }
            else
            {
                low = mid + 1;
            }
        }

        // Returns -1 when no entry has the key.
        return (-1);
    }

    private static boolean isBusy()
    {
        final GameState uic = (GameState) getInstance().slots[11];
        return !(0 == ((GameState) uic.slots[9]).dirty);
    }

    private boolean isInsideView(int x, int y)
    {
        if (33 <= x
                && x < 108
                && 19 <= y
                && y < 84)
        {
            /* The opposite corner of the footprint must be inside as well.*/
            if (!isEmpty())
            {
                // The footprint extends toward smaller coordinates from (x, y), so its other
                // corner must also be in the view.
                final int maxX = x - measureSize() + 1;
                final int maxY = y - measureSize() + 1;

                if (33 > maxX
                        || maxX >= 108
                        || 19 > maxY
                        || maxY >= 84)
                {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    private boolean isUnset()
    {
        if (0 != (byte) height)
            return false;
        return true;
    }


    private void assignLevel() {
        final GameState lvl = (GameState) this.slots[5];
        final int sc = this.getChildLimit((byte) 5);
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
                nextChild.activate();
            }

            boolean isLastChild = false;
            GameState firstNode = (GameState) this.slots[0];
            nextChild = parentOf(firstNode);
            // Only a linked node of kind 22 gets the -13 item added, and only then is the detail
            // view refreshed.
            if (nextChild != null && nextChild.getKind() == 22) {
                firstNode.appendChild(this.createByCode(-13));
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
                    if (sub != null) ((GameState) this.slots[0]).appendChild(sub);
                }
                clickedNode = parentOf((GameState) this.slots[0]);
                ((GameState) this.slots[1]).showDetails(clickedNode);
                break;
            case -54:
                unlinkUntil(0, clickedNode);
                this.openItem(this.createByCode(-11));
                break;
            case -53:
                unlinkUntil(0, clickedNode);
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
                unlinkUntil(0, clickedNode);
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
                helper.buildChildren();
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
                spinner.setSoundOn(false);
                break;
            case -35:
                spinner.setSoundOn(true);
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
        if (list.slots[3] != list.slots[4]) {
            list.unlinkSibling(this);
            this.slots[0] = list.slots[4];
            list.slots[4] = this;
        }
        this.updateBounds();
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

    private boolean hasSecondFlagAt(int x, int y) {
        // Only bit 0x4000 of the returned value is tested.
        if ((cellAt(x, y) & 0x4000) != 0) return true;
        else return false;
    }

    private void setSoundOn(boolean on) {
        GameState sound = (GameState) ((GameState) getInstance().slots[11]).slots[9];
        sound.dirty = (short) (on ? 1 : 0);
        // Turning the sound off also rewinds what it plays; turning it on restarts nothing.
        if (!on) ((GameState) sound.slots[0]).rewind();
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
        this.mode = n; this.width = m; this.setShortAt(0, k); this.originX = h;
    }

    private void loadAndInitialize(byte level) {
        GameState child = panel();
        boolean spawningBool = true;
        GameState blueFarm = (GameState) getRoot().slots[0];
        GameState gameState = getRoot();
        ((GameState) child.slots[22]).updateBounds();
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
        if (blueFarm.isLocked(level)) child.showError(new TextBuffer((TextBuffer) child.slots[26]));
        else {
            if (spawningBool && !gameState.hasEnough()) child.showError(new TextBuffer((TextBuffer) child.slots[25]));
            else child.setText(new TextBuffer(blueFarm.findIndexedRecord((GameState) child.slots[20], level)));
        }

        int score = blueFarm.getValue(level);
        GameState[] viewPair = (GameState[]) child.slots[29];

        viewPair[3].assignText(new TextBuffer(score));
        viewPair[3].setVisible(true);
        viewPair[2].setVisible(false);
        viewPair[4].setVisible(false);
        ((GameState) child.slots[23]).setVisible(false);

        // The icon is 10 for owned, 12 for available, and 11 otherwise.
        final int index;
        if (blueFarm.isHidden(level)) index = 10;
        else if (blueFarm.isActive(level)) index = 12;
        else index = 11;

        ((GameState) child.slots[16]).setFrame(index);

        boolean flagB;
        if (blueFarm.isLocked(level)) flagB = true;
        else flagB = false;
        child.applyMode(level, flagB);
        this.originX = level;
    }

    private int playerState() {
        // The state of the Player is read while the lock is held, and 0 is returned when there is
        // no Player.
        acquireLock();
        int result = 0;
        if (this.slots[2] != null) {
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
        if (media != null && media.slots[2] != null) {
            acquireLock();
            boolean playing = media != null && media.playerState() == Player.STARTED;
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
            case 0: this.setCount(0); break;
            case 1: this.setCount(2); break;
            case 2: this.setCount(1); break;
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
            target.updateBounds();
        }
    }

    private void compositeAnimationElements(TextBuffer group) {
        this.count = 1;
        this.slots[5] = group;
        this.init();
    }

    private short getOffset() {
        if (this.getStateAt(4) != 0)
            return (short) (pickAlternate().bottom() - findActiveChild().mode + 1);
        else return (short) (pickAlternate().rightEdge() - findActiveChild().originX + 1);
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
        this.updateBounds();
        this.originX = x;
        this.mode = y;
        this.updateCollision();
        this.updateBounds();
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
                    ((GameState[]) this.slots[11])[i].update(0, 0);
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
            ((GameState) this.slots[12]).updateFlags();
            ((GameState) this.slots[13]).setContentHeight(contentHeight((GameState) this.slots[12]));
            ((GameState) this.slots[13]).updateBounds();
            this.setIntAt(1, mode);
        }
    }

    private void handleFlags(boolean a, boolean b, boolean c) {
        GameState target = getSelection();
        GameState animation = (GameState) ((GameState) this.slots[14]).slots[7];
        animation.layoutStep(target.resolveCount(), target.resolveValue(), target.getOrientation(), a, b, c);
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
        return getRoot().isAreaFree(this.count, this.count2, this.getOrientation());
    }

    private void closePopup() {
        if (((GameState) this.slots[1]).isVisible()) {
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
        if (this.slots[0] == null) {
            GameState source = new GameState((TextBuffer) this.slots[1], 184);
            this.slots[0] = source;
            GameState reader = new GameState(113);
            reader.slots[2] = this.slots[0];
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
            // Once scrolling stops, it is restarted the other way (a 25 ms step of -1 or 1) from
            // the end it reached, after a pause of 1000.
            if (settled) {
                this.rewind();
                // Type 120 stops scrolling without turning back.
                if (this.kind != 120) {
                    if (((GameState) this.slots[7]).getCell(0).originX >= 0) {
                        startTimer(25, -1);
                        seek(1000);
                    } else if (canScrollBack()) {
                        startTimer(25, 1);
                        seek(1000);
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
        short[] view = screen.getBounds();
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
        ((GameState) this.slots[1]).setHelper(this);
    }

    private void clearState() {
        this.count = 0;
        this.count2 = 0;
        this.depth = 0;
        this.index2 = 0;
        this.dirty = 0;
    }

    private void releaseNode() {
        if (((GameState) this.slots[13]).parentIsLocked()) {
            ((GameState) this.slots[13]).clearLastChild();
        }

        // The overlay leaves the page's popups before its content is released and the slot
        // cleared, so a later call skips it.
        if (this.slots[11] != null) {
            this.removePopup((GameState) this.slots[11]);
            ((GameState) this.slots[11]).clearSlots();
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

    // A map object is locked while it is triggered (mode 1 or 2), on its way off the map.
    private static boolean isLocked(GameState item) {
        return item.isTriggered();
    }

    private void ensureBuffer() {
        if (this.slots[9] == null) {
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

    // Content wider than the view can scroll back from its right end.
    private boolean canScrollBack() {
        return ((GameState) this.slots[7]).getCell(0).width > ((GameState) this.slots[7]).width;
    }

    // Pops the top page off the page stack in slot 0 and shows the one below it.
    private void closeMenu() {
        GameState stack = (GameState) this.slots[0];
        stack.unlinkChild();
        ((GameState) this.slots[1]).showDetails(parentOf(stack));
    }

    // Saves part index (1: the slot-14 settings, 2: the game) into its section of the save entry,
    // the counterpart of dispatchSelection; applyAll then stores the changed sections.
    private static void closeTab(int index, GameState[] entries) {
        GameState ui = (GameState) getInstance().slots[11];
        switch (index) {
            case 1:
                ((GameState) ui.slots[14]).writeState(viewAt(1, entries));
                break;
            case 2:
                ((GameState) ui.slots[6]).writeState(viewAt(2, entries));
                break;
        }
    }

    // The bottom edge, plus one, of the lowest child of node.
    private static int contentHeight(GameState node) {
        int height = 0;
        for (GameState child = (GameState) node.slots[4]; child != null; child = (GameState) child.slots[0]) {
            if (child.bottom() + 1 > height) height = child.bottom() + 1;
        }
        return height;
    }

    // The side of the footprint: the attached object's size, or one cell, chosen as
    // resolveCount chooses the column.
    private int getOrientation() {
        return (1 == (byte) this.height || !hasLink() ? 1 : ((GameState) this.slots[1]).getIndex());
    }

    private boolean isCollapsed() {
        return this.getStateAt(4) == 0;
    }

    private void close() {
        if (this.slots[1] != null) {
            ((GameState) this.slots[1]).release();
        }
        this.slots[1] = null;
    }

    // A loader (kind 113) is special while a table it needs (slot 3, offset of them) is still
    // loading; a selection is special when its height is 2.
    private boolean isSpecial() {
        switch (this.kind) {
            case 113:
                for (int i = 0; i < this.offset; i++) {
                    if (!((GameState[]) this.slots[3])[i].isComplete()) return true;
                }
                return false;
            default:
                return 2 == (byte) this.height;
        }
    }

    // Puts item on top of the page stack in slot 0 (unlinkChild pops the head, slots[2]) and shows it.
    private void openItem(GameState item) {
        ((GameState) this.slots[0]).appendChild(item);
        ((GameState) this.slots[1]).showDetails(item);
    }

    // The kind-104 panel: slot 2 of the build overlay (kind 84) that the page on screen keeps in
    // slot 11.
    private static GameState panel() {
        GameState pages = (GameState) ((GameState) getInstance().slots[11]).slots[13];
        return (GameState) ((GameState) ((GameState) pages.slots[0]).slots[11]).slots[2];
    }

    // The panel's selected item.
    private void selectLevel(byte level) {
        this.depth = level;
    }

    // Adds a flag to the page's flags, which hasFlag tests.
    private void setMode(int flag) {
        this.offset |= flag;
    }

    // Kind 196: the page on screen (slot 0) leaves and page waits in slot 2 until it has gone;
    // with no page on screen it comes in at once (slot 1). update runs the stages while slot 4
    // is registered.
    private void showDetails(GameState page) {
        if (this.slots[0] != null) {
            this.slots[3] = this.slots[0];
            this.slots[2] = page;
        } else this.slots[1] = page;
        ((GameState) this.slots[4]).registerSelf();
    }

    // Shows frame id of this picture.
    private void showScreen(byte id) {
        this.setFrame(id);
        this.setVisible(true);
    }

    // Gives the scrolled content the height h.
    private void setContentHeight(int h) {
        GameState content = (GameState) slots[7];
        content.setSize(content.width, (short) h);
    }


    /**
     * The checks are ordered overlay (slot 10), then slot 9, slot 11 and the open child, so the
     * first one present decides the icons.
     */
    private void updateToolbar() {
        if (!getRoot().getRenderChild().canMove()) {
            return;
        }
        GameState cursor = getDisplayNode();
        int rightIcon = 57;
        int leftIcon = 47;
        if (slots[10] != null) {
            rightIcon = ((GameState) slots[10]).getPitchOffset();
            Object unused = null;
            leftIcon = 51;
        } else if (slots[9] != null) {
            if (cursor.hasOpenChild()) {
                rightIcon = 60;
            } else {
                rightIcon = 61;
            }
            leftIcon = 51;
        } else if (slots[11] != null) {
            if (((GameState) slots[11]).isReady()) {
                Object unused = null;
                if (((GameState) slots[13]).isStageReady()) {
                    rightIcon = ((GameState) slots[11]).getPitchOffset();
                } else {
                    rightIcon = 46;
                }
            } else {
                rightIcon = 46;
            }
            leftIcon = 51;
        } else if (cursor.hasOpenChild()) {
            rightIcon = 54;
            if (slots[17] != null) {
                leftIcon = 51;
            }
        } else {
            int modeOne;
            if (1 == (byte) cursor.height) {
                modeOne = 1;
            } else {
                modeOne = 0;
            }
            if (modeOne == 0 && !cursor.hasLink()) {
                if (slots[17] != null) {
                    rightIcon = 54;
                    leftIcon = 51;
                }
            } else {
                int icon;
                if (cursor.canMove()) {
                    icon = 59;
                } else {
                    icon = 46;
                }
                rightIcon = icon;
                leftIcon = 58;
            }
        }
        // A blocked state always greys the right icon as 46, whatever was picked above it.
        if (isBlocked()) {
            rightIcon = 46;
        }
        // Only reload a label when its icon id changed
        if (getIntAt(1) != rightIcon) {
            setIntAt(1, rightIcon);
            TextBuffer label = (TextBuffer) ((GameState) slots[5]).getSlot(rightIcon);
            ((GameState) slots[7]).setModel(label);
        }
        ((GameState) slots[7]).applyStyle(-59);
        if (getIntAt(0) != leftIcon) {
            setIntAt(0, leftIcon);
            TextBuffer label = (TextBuffer) ((GameState) slots[5]).getSlot(leftIcon);
            ((GameState) slots[6]).setModel(label);
        }
        ((GameState) slots[6]).applyStyle(-13);
    }

    private byte getCurrentTileType() {
        return ((byte[]) ((GameState) slots[1]).slots[1])[((int[]) slots[9])[(byte) mode]];
    }

    /**
     * With a chunk size in total, every index before the last full chunk gets a whole chunk and
     * later ones get the rest; position 250 with chunk 100 gives 100 for indices 0 and 1 and 50
     * after that.
     */
    private void openResource(int index) {
        int chunk = this.index2;
        if (chunk > 0) {
            int fullChunks = count2 / chunk;
            int length;
            if (index < fullChunks) {
                length = chunk;
            } else {
                length = count2 - fullChunks * chunk;
            }
            this.index = length;
        }
        depth = 0;
        TextBuffer name = ((TextBuffer) slots[2]).concat(new TextBuffer(index).data);
        String path = toJavaString(name, 0, cStringLength(name.data));
        // A missing resource leaves slots[3] null, so readers have to check it before use.
        InputStream resourceAsStream = System.out.getClass().getResourceAsStream(path);
        if (resourceAsStream == null) {
            slots[3] = null;
            return;
        }
        slots[3] = resourceAsStream;
    }

    /**
     * The literal NULL and an empty link both mean there is no link. The browser is tried only
     * when Browser-Launch-Enabled is exactly "1".
     */
    private boolean openLink(TextBuffer key, boolean option) {
        TextBuffer link = readAppProperty(key);
        if (link.matches(toText("NULL"))) {
            return false;
        }
        boolean launched;
        if (link.data[0] == 0) {
            launched = false;
        } else {
            quarivik midlet = quarivik.instance;
            String url = toJavaString(link, 0, cStringLength(link.data));
            boolean started = false;
            TextBuffer setting = readAppProperty(toText("Browser-Launch-Enabled"));
            String enabled = toJavaString(setting, 0, cStringLength(setting.data));
            if (enabled != null && enabled.equals("1")) {
                try {
                    midlet.browserPending = true;
                    midlet.browserUrl = url;
                    midlet.launchBrowser();
                    started = true;
                } catch (Throwable e) {}
            }
            launched = started;
        }
        return launched;
    }

    private boolean hasPosition() {
        if (count2 == -1 && depth == -1) {
            return false;
        }
        return true;
    }

    private void setToolActive(boolean active) {
        int toolIndex = 7;
        switch (currentValue()) {
            case 3:
                toolIndex = 2;
                break;
            case 4:
                toolIndex = 3;
                break;
            case 5:
                toolIndex = 4;
                break;
            default:
                break;
        }
        GameState tool = ((GameState[]) ((GameState) getInstance().slots[11]).slots[10])[toolIndex];
        if (tool != null) {
            tool.setActive(active);
        }
    }

    private void setChildPhase(byte phase) {
        ((GameState) ((GameState) slots[4]).slots[1]).setPhase(phase);
    }

    private short getLineHeight() {
        return (short) ((GameState) slots[4]).getLineGap();
    }

    private static int getDefaultSpacing() {
        return 12;
    }

    private void openDialog(byte kind, boolean option, int dialogId) {
        initChildren(dialogId);
        setStateAt(5, kind);
        GameState dialog = new GameState(true, true);
        slots[12] = dialog;
        setStateAt(4, (short) (option ? 1 : 0));
        addChild((GameState) slots[12]);
    }

    /**
     * The mark slots are always cleared; position and mark go to -1 unless kept, and hasPosition
     * then reports false.
     */
    private void resetMarks(boolean keepPosition) {
        if (!keepPosition) {
            count2 = -1;
            depth = -1;
        }
        for (int index = 0; index < ((int[]) slots[9]).length; index++) {
            ((int[]) slots[9])[index] = 0;
        }
    }

    private void initGrid(int[] dims) {
        slots[5] = new short[3];
        slots[6] = new short[3];
        slots[7] = new short[3];
        slots[4] = new short[3];
        slots[2] = new int[3];
        count = -1;
        height = 1;
        int[] dimsCopy = new int[3];
        dimsCopy[0] = dims[0];
        dimsCopy[1] = dims[1];
        dimsCopy[2] = dims[2];
        slots[3] = dimsCopy;
        short[] bounds = shortQuad((short) 0, (short) 0, (short) dims[0], (short) dims[1]);
        slots[8] = bounds;
        count2 = dims[0];
    }

    private short cellAt(int x, int y) {
        // The grid is addressed row-major with a fixed stride of 141, so x must be in 0..140 or
        // the index spills into the next row.
        return ((short[]) slots[5])[x + y * 141];
    }

    private void setSize(short width, short height) {
        // Refreshed before and after, so both the old and the new area get repainted.
        updateBounds();
        this.width = width;
        this.height = height;
        updateCollision();
        updateBounds();
    }

    private void closeOverlay() {
        if (slots[10] != null) {
            ((GameState) slots[10]).release();
            slots[10] = null;
        }
    }

    private int writeBytes(byte[] bytes, int length) {
        // Copies at position without a bounds check, so the caller must make room first; mark and
        // total only move forward, so rewriting earlier bytes never shrinks the recorded length.
        System.arraycopy(bytes, 0, (byte[]) slots[1], count2, length);
        count2 += length;
        if (count2 > depth) {
            depth = count2;
            index2 = count2;
        }
        return length;
    }

    private boolean isAffordable(byte kind) {
        // A non-zero flag on entry 13 of the root list lets anything be afforded, whatever the
        // funds.
        if (((GameState[]) ((GameState) getInstance().slots[11]).slots[2])[13].dirty != 0) {
            return true;
        }
        if (((GameState) slots[0]).getTableValue(kind, 3) > getRoot().getRenderChild().effectiveValue()) {
            return false;
        }
        return true;
    }

    private void buildMenu() {
        // Needs a menu and at least one item; a caption in slots[5] takes priority and replaces
        // the whole list with one label.
        if (slots[2] != null && this.count > 0) {
            // A single caption replaces the list
            if (slots[5] != null) {
                GameState menu = (GameState) slots[2];
                TextBuffer caption = (TextBuffer) slots[5];
                GameState font = (GameState) slots[1];
                GameState panel = ((GameState[]) menu.slots[0])[0];
                // Only panels of type 61 are rebuilt; any other panel is left as it is.
                if (panel.kind != 61) {
                    return;
                }
                GameState frame = new GameState(panel.getPrevSibling(), 110);
                short left = (short) (panel.getBounds()[0] + 4);
                short top = (short) (panel.getBounds()[1] + 1);
                short frameHeight = (short) (13 - top);
                short frameWidth = (short) (panel.getBounds()[2] - 8);
                frame.setBoundsRect(left, top, frameWidth, frameHeight);
                frame.setStateAt(0, (short) 1);
                panel.clearChildren();
                GameState label = new GameState(frame, font, caption, (short) 0, (short) 0, frameWidth, frameHeight, (byte) 1);
                panel.slots[5] = label;
                panel.refreshPosition((GameState) panel.slots[5]);
                return;
            }
            GameState menu = (GameState) slots[2];
            TextBuffer[] items = (TextBuffer[]) slots[6];
            int itemCount = this.count;
            GameState font = (GameState) slots[1];
            GameState list = (GameState) slots[4];
            int style = this.count2;
            GameState panel = ((GameState[]) menu.slots[0])[0];
            if (panel.kind != 61) {
                return;
            }
            panel.clearChildren();
            panel.slots[4] = list;
            GameState attached = (GameState) panel.slots[4];
            attached.count = itemCount;
            GameState[] rows = new GameState[attached.count];
            int kept;
            // Existing rows up to the smaller of the new count and the old row count are copied
            // over, and every index is then overwritten with a new row.
            if (attached.count < attached.count2) {
                kept = attached.count;
            } else {
                kept = attached.count2;
            }
            for (int index = 0; index < kept; index++) {
                rows[index] = ((GameState[]) attached.slots[6])[index];
            }
            attached.slots[6] = rows;
            ((GameState) panel.slots[4]).count2 = itemCount;
            for (int index = 0; index < itemCount; index++) {
                GameState row = new GameState(105);
                row.setActive(true);
                row.setSize((short) 93, (short) 13);
                row.setVariant((byte) style);
                row.setStateAt(1, (short) 1);
                GameState rowFrame = new GameState(row, 110);
                rowFrame.setBoundsRect((short) 0, (short) 1, (short) 93, (short) 12);
                rowFrame.setStateAt(0, (short) 1);
                short labelWidth = (short) font.textWidth(items[index]);
                TextBuffer text = new TextBuffer(items[index]);
                // Labels narrower than the 93-pixel row are widened to the full row; wider ones
                // keep their own width.
                if (labelWidth <= 93) {
                    labelWidth = 93;
                }
                new GameState(rowFrame, font, text, (short) 0, (short) 0, labelWidth, (short) font.getLineGap(), (byte) 1);
                GameState current = (GameState) panel.slots[4];
                ((GameState[]) current.slots[6])[index] = row;
                // The row at the saved mark index is selected again after the rebuild.
                if (current.depth == index) {
                    ((GameState[]) current.slots[6])[current.depth].refreshState(true, false);
                }
            }
            layoutColumn((GameState) panel.slots[4], 0, 0);
        }
    }

    // Non-zero saves the changed entries to the record store, zero loads them back
    private boolean persistSettings(int save) {
        if (save != 0) {
            int index = 0;
            int changed;
            while (true) {
                if (index >= count) {
                    changed = 0;
                    break;
                }
                if (((GameState[]) slots[1])[index].dirty != 0) {
                    changed = 1;
                    break;
                }
                index++;
            }
            if (changed != 0) {
                int kind = measureSize();
                GameState store = new GameState((TextBuffer) slots[2], (byte) 1, kind);
                // The same magic word is checked on load, so a store written under a different
                // word leaves the entries and position untouched.
                store.writeInt16(1610911744);
                // Every save bumps the stored version by one and keeps it in position, so the next
                // save writes the next number.
                int version = count2 + 1;
                count2 = version;
                store.writeInt16(version);
                for (int item = 0; item < count; item++) {
                    ((GameState[]) slots[1])[item].writeState(store);
                }
                if (store.kind != 81) {
                    store.closePlayer();
                    return true;
                }
                store.finish();
            }
            return true;
        }
        TextBuffer name = (TextBuffer) slots[2];
        RecordStore recordStore = null;
        int exists = 1;
        try {
            // Opened with create disabled, so an absent store throws and marks exists 0 rather
            // than creating an empty one.
            recordStore = RecordStore.openRecordStore(toJavaString(name, 0, cStringLength(name.data)), false);
        } catch (Throwable e) {
            exists = 0;
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Throwable e) {
            exists = 0;
        }
        if (exists != 0) {
            int kind = getKind();
            GameState store = new GameState((TextBuffer) slots[2], (byte) 0, kind);
            clearFlags();
            // Entries are read only when the store is valid and begins with the magic word;
            // otherwise prepareLoad has still run and the entries keep whatever state it left.
            if (store.hasLink() && store.readInt() == 1610911744) {
                count2 = store.readInt();
                for (int item = 0; item < count; item++) {
                    ((GameState[]) slots[1])[item].readState(store);
                }
            }
            if (store.kind != 81) {
                store.closePlayer();
            } else {
                store.finish();
            }
        }
        return true;
    }

    private void selectMode(byte mode) {
        this.mode = mode;
        // Mode 3 clears its saved entry before the list is set up again.
        if (mode == 3) {
            ((int[]) slots[9])[(byte) this.mode] = 0;
        }
        ((GameState) slots[1]).count2 = 0;
        GameState cursor = getDisplayNode();
        GameState selected = (GameState) cursor.slots[1];
        boolean busy = cursor.hasLink();
        byte category;
        // With nothing busy, category 13 and -1 markers are passed to mean that nothing is
        // selected.
        if (busy) {
            category = selected.getKind();
        } else {
            category = 13;
        }
        byte chosenCategory = category;
        short selectedFlag;
        if (busy) {
            selectedFlag = selected.dirty;
        } else {
            selectedFlag = -1;
        }
        short selectedHeight;
        if (busy) {
            selectedHeight = selected.height;
        } else {
            selectedHeight = -1;
        }
        copyMatching((GameState) slots[1], (byte) this.mode, false, false, busy, chosenCategory, selectedFlag, selectedHeight);
    }

    private void clampScrollView() {
        // When position is 0, the offsets stay as they are and only the scrollbars and view are
        // updated.
        if (count2 > 0) {
            GameState viewport = findActiveChild();
            GameState content = pickAlternate();
            GameState scroller = (GameState) slots[9];
            int overflow;
            // Short 4 picks the vertical axis when non-zero and the horizontal one otherwise, as
            // getViewportExtent and getScrollOffset do too.
            if (getStateAt(4) != 0) {
                if (content.getContentHeight() - viewport.mode > scroller.height) {
                    overflow = 1;
                } else {
                    overflow = 0;
                }
            } else if (content.getContentWidth() - viewport.originX > scroller.width) {
                overflow = 1;
            } else {
                overflow = 0;
            }
            short offsetX = scroller.getStateAt(2);
            short offsetY = scroller.getStateAt(3);
            // Centre content that fits, otherwise follow the viewport
            if (getStateAt(5) != 0 && overflow == 0) {
                if (getStateAt(4) != 0) {
                    offsetY = (short) (-(scroller.height + viewport.mode - content.getContentHeight()) / 2);
                } else {
                    offsetX = (short) (-(scroller.width + viewport.originX - content.getContentWidth()) / 2);
                }
            } else if (getStateAt(4) != 0) {
                offsetY = viewport.mode;
            } else {
                offsetX = viewport.originX;
            }
            scroller.setStateAt(2, offsetX);
            scroller.setStateAt(3, offsetY);
            scroller.updateBounds();
        }
        updateFlags();
        updateBounds();
    }

    private void layoutPanels() {
        GameState parent = (GameState) slots[1];
        short parentWidth = parent.width;
        int titleHeight = 0;
        if (this.height != 0) {
            titleHeight = 13;
            ((GameState[]) slots[2])[0].setBoundsRect((short) 5, (short) 5, (short) (parentWidth - 10), (short) 13);
        }
        short parentHeight = parent.height;
        int barWidth = 0;
        int barHeight = 0;
        short barX = 0;
        short barY = 0;
        if (dirty != 0) {
            barWidth = 33;
            barHeight = 14;
            barX = (short) ((parentWidth - 33) / 2);
            barY = (short) (parentHeight - 14);
        }
        // Title and bar heights are halved before the body is placed, so with a title and bar the
        // body starts at 6 and is parentHeight - 13 tall.
        short bodyY = (short) (titleHeight / 2);
        short bodyHeight = (short) (parentHeight - (titleHeight + barHeight) / 2);
        // The bar is placed with height 8, not the 14 used in the sizing above it.
        if (dirty != 0) {
            barHeight = 8;
        }
        ((GameState[]) slots[2])[1].setBoundsRect(barX, barY, (short) barWidth, (short) barHeight);
        ((GameState[]) slots[2])[2].setBoundsRect((short) 0, bodyY, parentWidth, bodyHeight);
    }

    private void refreshIfShown(boolean dirty) {
        if (isVisible()) {
            updateBounds();
            setVisibleRecursive(dirty);
        }
    }

    /**
     * Grows by at least count slots at once; with capacity 16, count 8 and required 18, the new
     * array holds 24. Only the first position values are copied, so entries past position are
     * lost.
     */
    private void ensureIntCapacity(int required) {
        int capacity = size();
        if (capacity >= required) {
            return;
        }
        if (required - capacity < count) {
            required = capacity + count;
        }
        int[] grown = new int[required];
        for (int index = 0; index < count2; index++) {
            grown[index] = ((int[]) slots[1])[index];
        }
        slots[1] = grown;
    }

    /**
     * Same growth rule as the int version, for the byte buffer.
     */
    private void ensureByteCapacity(int required) {
        int capacity = size();
        if (capacity >= required) {
            return;
        }
        if (required - capacity < count) {
            required = capacity + count;
        }
        byte[] grown = new byte[required];
        for (int index = 0; index < count2; index++) {
            grown[index] = ((byte[]) slots[1])[index];
        }
        slots[1] = grown;
    }

    private short[] getBounds() {
        return shortQuad(originX, mode, width, height);
    }

    private void bindModel() {
        ((GameState) slots[2]).setRenderer((GameState) ((GameState) ((GameState) slots[1]).slots[14]).slots[13]);
        count2 = 3;
    }

    private byte categoryForCode(int code) {
        byte category = 5;
        switch (code) {
            // 17408 and 30976 both resolve through 29952 and so give category 0. Codes not listed
            // here give 5.
            case 1792:
            case 9984:
                category = 2;
                break;
            case 10240:
                category = 2;
                break;
            case 17408:
                category = categoryForCode(29952);
                break;
            case 18176:
            case 26368:
                category = 3;
                break;
            case 29952:
                category = 0;
                break;
            case 30976:
                category = categoryForCode(29952);
                break;
            case 34304:
            case 42496:
                category = 1;
                break;
            default:
                break;
        }
        return category;
    }

    private short getRecordField(int index) {
        // Records are 8 shorts wide, and field 5 of each is read, so index 2 reads element 21.
        return ((short[]) slots[1])[(index << 3) + 5];
    }

    private void applyMenuLabels() {
        GameState screen = createNode(1310760);
        TextBuffer rightLabel = (TextBuffer) ((GameState) screen.slots[1]).getSlot(77);
        ((GameState) slots[7]).assignText(rightLabel);
        TextBuffer leftLabel = (TextBuffer) ((GameState) screen.slots[1]).getSlot(3);
        ((GameState) slots[6]).assignText(leftLabel);
        release(screen);
    }

    private void applyStyle(int style) {
        boolean active;
        if (style != 0) {
            active = true;
        } else {
            active = false;
        }
        setNodeActive(active);
        ((GameState) slots[0]).setVariant((byte) style);
    }

    // Steps in the given direction, passing over cells held by the selected object
    private boolean moveCursor(byte direction) {
        int col = this.count;
        int row = this.count2;
        GameState target;
        int modeOne;
        do {
            switch (direction) {
                case 0:
                    row--;
                    break;
                case 1:
                    row++;
                    break;
                case 2:
                    col--;
                    break;
                case 3:
                    col++;
                    break;
                default:
                    break;
            }
            target = getRoot().getNextChild().findAt(col, row);
            if (1 == (byte) height) {
                modeOne = 1;
            } else {
                modeOne = 0;
            }
        } while (modeOne == 0 && hasOpenChild() && target == slots[1] && isInsideView(col, row));
        int kind;
        // An empty cursor always tests placement as kind 2, a placing one the type it carries.
        if (isEmpty()) {
            kind = 2;
        } else if (1 == (byte) height) {
            kind = ((GameState) getRoot().slots[5]).getCurrentTileType();
        } else {
            kind = getKind();
        }
        boolean moved;
        // The move is applied only when the cell it lands on is inside the map and placeable;
        // otherwise position is unchanged and false is returned.
        if (isInsideView(col, row) && getSelection().canAccept((byte) kind, col, row)) {
            moved = true;
        } else {
            moved = false;
        }
        boolean result = moved;
        if (moved) {
            setPosition(col, row);
        }
        return result;
    }

    /**
     * Marks the size-by-size square whose bottom-right corner is (right, bottom); size 3 at (10,
     * 5) covers x 8..10 and y 3..5. The stride of 141 matches cellAt.
     */
    private void markArea(int right, int bottom, int size, boolean set) {
        int startX = right - size + 1;
        for (int y = bottom - size + 1; y <= bottom; y++) {
            for (int x = startX; x <= right; x++) {
                setBit(x + y * 141, set, (int[]) slots[4]);
            }
        }
        // Any change, setting or clearing, raises flag so later code knows the bitmap changed.
        dirty = 1;
    }

    private void createEntry(byte kind, int x, int y) {
        GameState parent = (GameState) slots[1];
        GameState owner = parent.getNextChild();
        GameState entry = new GameState((GameState) owner.slots[0], kind, x, y);
        GameState list = (GameState) owner.slots[1];
        if (list.kind != 101) {
            list.append(entry);
        } else {
            list.prepend(entry);
        }
        owner.insertSorted(entry);
        ((GameState) parent.slots[1]).applyTo(entry);
        for (int stat = 0; stat < 5; stat++) {
            owner.adjustValue((byte) stat, ((GameState) parent.slots[0]).getScore(entry.getKind(), (byte) stat));
        }
    }

    private int getHighWord() {
        return count2 >> 16;
    }

    // Mode 0 reads an existing store and checks its checksum; modes 1 and 2 start an empty buffer
    private void openStore(TextBuffer name, byte mode, int size, boolean option) {
        slots[2] = new byte[4];
        this.height = mode;
        index2 = -1;
        TextBuffer nameCopy = new TextBuffer(name);
        slots[3] = nameCopy;
        switch ((byte) this.height) {
            case 0:
                if (index2 < 0) {
                    TextBuffer storeName = (TextBuffer) slots[3];
                    int recordSize = 0;
                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore(toJavaString(storeName, 0, cStringLength(storeName.data)), true);
                        // The newest record is taken to be the one with ID getNextRecordID() - 1,
                        // which holds only while records are appended and never deleted.
                        recordSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Throwable e) {}
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable e) {}
                    if (recordSize > 0) {
                        index2 = recordSize;
                    }
                }
                count = index2;
                if (count > 0) {
                    slots[1] = new byte[count];
                }
                if (slots[1] != null) {
                    byte[] data = accessRecordStore((TextBuffer) slots[3], null, 0, false);
                    slots[1] = data;
                    int loaded;
                    if (slots[1] == null) {
                        loaded = -1;
                    } else {
                        count = ((byte[]) slots[1]).length;
                        index2 = count;
                        loaded = count;
                        depth = loaded;
                        count2 = headerSize();
                    }
                    if (loaded != -1) {
                        int valid;
                        // Data no longer than the header leaves nothing to check, so it is marked
                        // invalid rather than passing on an empty checksum.
                        if (index2 > headerSize()) {
                            int computed = (int) crc32((byte[]) slots[1], headerSize(), depth - headerSize());
                            // Position is moved to 0 only to read the stored checksum from the
                            // header, then put back after the header so later reads start at the
                            // payload.
                            count2 = 0;
                            int stored = readInt();
                            count2 = headerSize();
                            if (computed == stored) {
                                valid = 1;
                            } else {
                                valid = 0;
                            }
                        } else {
                            valid = 0;
                        }
                        dirty = (short) valid;
                        return;
                    }
                }
                dirty = 0;
                return;
            case 1:
            case 2:
                {
                    int headerSize = headerSize();
                    // A new buffer holds the header plus the requested payload, and position, mark
                    // and total all start just past the header.
                    count = size + headerSize;
                    slots[1] = new byte[count];
                    index2 = headerSize;
                    count2 = headerSize;
                    depth = headerSize;
                    dirty = 1;
                    break;
                }
            default:
                break;
        }
    }

    private int halfLimit(byte kind) {
        return 100 * ((GameState) slots[2]).getLimit(kind) / 200;
    }

    private void setTriple(short[] values) {
        short[] current = (short[]) slots[2];
        int same;
        if (current[0] == values[0] && current[1] == values[1] && current[2] == values[2]) {
            same = 1;
        } else {
            same = 0;
        }
        // A refresh happens only when one of the three values actually changed.
        if (same == 0) {
            short[] target = (short[]) slots[2];
            target[0] = values[0];
            target[1] = values[1];
            target[2] = values[2];
            updateBounds();
        }
    }

    private short getViewportExtent() {
        if (getStateAt(4) != 0) {
            return ((GameState) slots[9]).height;
        }
        return ((GameState) slots[9]).width;
    }

    private boolean handleStartup(int x, int y) {
        GameState loader = (GameState) ((GameState) getInstance().slots[11]).slots[7];
        GameState screen = (GameState) slots[2];
        // Runs as a state machine in position: 0 starts loading, 1 waits for isComplete and then
        // steps through 2 to 3, and 4 waits for choice 0 or 1 before moving to 5. Every other
        // state passes the event on.
        if (count2 == 0) {
            commitLinks();
            if (!hasActiveChild()) {
                loader.setMirror(true);
                requestRepaint();
            }
        } else if (1 == count2 && hasActiveChild()) {
            if (1 == count2) {
                init();
                prepare();
                screen.setVisibleRecursive(true);
                loader.setMirror(false);
                requestRepaint();
                count2 = 2;
            }
            if (2 == count2) {
                dispatchFlag(true);
                count2 = 3;
            }
        } else if (4 == count2) {
            int choice = this.count;
            if (choice == 0 || choice == 1) {
                dispatchFlag(false);
                count2 = 5;
                this.count = 3;
                if (choice == 0) {
                    return true;
                }
                if (choice == 1) {
                    return true;
                }
            }
        } else {
            update(x, y);
        }
        return true;
    }

    // Control characters become 0, non-breaking spaces become spaces, soft hyphens become '-' or 0
    private byte normalizeChar(byte value, boolean keepHyphen) {
        int code = value & 0xff;
        if (code != 10 && code != 13 && code != 31 && code != 29 && code != 255) {
            if (code != 160 && code != 30) {
                if (code == 173) {
                    if (keepHyphen) {
                        value = 45;
                    } else {
                        value = 0;
                    }
                }
            } else {
                value = 32;
            }
        } else {
            value = 0;
        }
        return value;
    }

    private short getScrollOffset() {
        // Added 1 then multiplied by 30 and divided by 10, so progress 0 gives width 3 and
        // progress 9 gives width 30; the inner bar stays 2 narrower than its frame.
        if (getStateAt(4) != 0) {
            return ((GameState) slots[9]).getStateAt(3);
        }
        return ((GameState) slots[9]).getStateAt(2);
    }

    private boolean hasOpenChild() {
        if (slots[1] != null && !((GameState) slots[1]).isClosed()) {
            return true;
        }
        return false;
    }

    private void switchMode(byte mode) {
        ((GameState) getRoot().slots[5]).selectMode(mode);
        ((GameState) slots[1]).setPhase((byte) 2);
    }

    private void showMessage(int index) {
        ((GameState) slots[10]).assignText(((TextBuffer[]) slots[8])[index]);
    }

    private int computeCost() {
        byte tileType = ((GameState) slots[5]).getCurrentTileType();
        int baseCost = ((GameState) slots[0]).getTableValue(tileType, 2);
        GameState economy = (GameState) getRoot().getNextChild().slots[2];
        // The base cost is scaled by a percent rate picked by level; a base of 200 at rate 150
        // gives 300, and the discount then takes 30 percent off, giving 210.
        GameState rates = ((GameState[]) economy.slots[1])[0];
        byte rateLevel = economy.tierOf((byte) 0);
        int cost = baseCost * ((int[]) rates.slots[1])[rateLevel] / 100;
        if (isSupported()) {
            cost -= 30 * cost / 100;
        }
        return cost;
    }

    private void setProgress(int progress) {
        ((GameState) slots[6]).setSize((short) ((progress + 1) * 30 / 10 - 2), ((GameState) slots[6]).height);
        ((GameState) slots[11]).setSize((short) ((progress + 1) * 30 / 10), (short) 3);
    }

    // The bottom and right edges, one past the last pixel
    private int getContentHeight() {
        return mode + height;
    }

    private int getContentWidth() {
        return originX + width;
    }

    // Object lists keep their items in slots[0] and the item count in dirty
    private void append(GameState item) {
        ((GameState[]) slots[0])[dirty++] = item;
    }

    private void prepend(GameState item) {
        GameState[] items = (GameState[]) slots[0];
        for (int index = dirty; index > 0; index--) {
            items[index] = items[index - 1];
        }
        items[0] = item;
        dirty++;
    }

    // A map object in mode 2 has been taken off the map
    private boolean isClosed() {
        return (byte) mode == 2;
    }

    private static void requestRepaint() {
        quarivik.engine.refresh();
    }

    // Kind 183 updates only while height is set
    private void setRunning(boolean running) {
        height = (short) (running ? 1 : 0);
    }

    // Kind 183: the mode setBlocked raises while an overlay or slots[16] takes the updates
    private boolean isBlocked() {
        return mode != 0;
    }


	// Updates the rating panel of a group: icon frame, bar animation and up to three score entries.
	private void showRating(byte group) {
		// Rating bands: 79 and up gives frame 7, 39 to 78 gives 6, 1 to 38 gives 5, 0 to -39 gives
		// 2, -40 to -79 gives 3, and below that gives 4. Zero falls in the band for frame 2.
		GameState source = (GameState) getRoot().slots[0];
		int rating = source.getRating(group);
		GameState icon = (GameState) slots[15];
		int frame;
		if (rating >= 79) {
			frame = 7;
		} else if (rating >= 39) {
			frame = 6;
		} else if (rating >= 1) {
			frame = 5;
		} else if (rating >= -39) {
			frame = 2;
		} else if (rating >= -79) {
			frame = 3;
		} else {
			frame = 4;
		}
		icon.setFrame(frame);
		GameState entry = (GameState) ((GameState) ((GameState) slots[19]).slots[1]).getSlot(group);
		((GameState) slots[14]).setChild(entry);
		GameState list = (GameState) slots[14];
		GameState column = (GameState) list.slots[5];
		GameState bar = (GameState) slots[31];
		GameState anim = (GameState) slots[30];
		short[] keys = (short[]) slots[38];
		short top = column.getRecordField(list.count);
		short barHeight = bar.height;
		// A positive overflow means the bar is taller than the 69-pixel area below the list's top
		// row. In that case it scrolls. Otherwise it is centred by half the (negative) overflow.
		int overflow = barHeight - top - 69;
		short barX = bar.originX;
		short baseY = (short) (69 - barHeight);
		anim.rewind();
		if (overflow > 0) {
			bar.setPosition(barX, baseY);
			// The extra 15 pixels let the bar travel past its end. Example: overflow 5 gives
			// distance 20, duration 6000 and total 7000.
			int distance = overflow + 15;
			int duration = distance * 300;
			int total = duration + 1000;
			int[] rest = new int[] {0, 0};
			int[] down = new int[] {0, distance};
			int[] end = new int[] {0, 0};
			int[] up = new int[] {0, -7};
			// This is 16.16 fixed point: (1 - 7/(distance+7)) * duration/2. With distance 20 it is
			// about 20/27 * 3000, which is 2222. The long cast keeps the product from overflowing.
			int eased = (int) ((long) (65536 - 458752 / (distance + 7)) * ((duration << 16) / 2) >> 16) >> 16;
			int settle = eased + duration / 2;
			// Keyframe times are cast to short, so total must stay below 32768. That holds while
			// overflow is at most 90.
			writeKeyframe(0, (short) 0, rest, keys);
			writeKeyframe(1, (short) eased, down, keys);
			writeKeyframe(2, (short) (eased + 500), down, keys);
			writeKeyframe(3, (short) (settle + 500), up, keys);
			writeKeyframe(4, (short) (settle + 1000), up, keys);
			writeKeyframe(5, (short) total, end, keys);
			// keys[5] holds the animation length, which is written separately from the keyframe
			// data.
			keys[5] = (short) total;
			anim.seek(0);
		} else {
			bar.setPosition(barX, (short) (overflow / 2 + baseY));
		}
		int row = 0;
		// Scores of kind 6 and zero scores are never listed. The empty rows up to the third are
		// then cleared with kind -1.
		for (int kind = 0; kind <= 9; kind++) {
			int score = source.getScore(group, (byte) kind);
			if (kind != 6 && score != 0) {
				updateLevel(row++, (byte) kind, score);
			}
		}
		for (; row < 3; row++) {
			updateLevel(row, (byte) -1, 0);
		}
	}

	/**
	 * Checks the size-by-size square whose bottom-right cell is (col, row), inclusive. All of its
	 * cells must have bit 0x2000 set.
	 */
	private boolean allFlagged(int col, int row, int size) {
		int minX = col - size + 1, minY = row - size + 1;
		for (int y = minY; y <= row; y++) {
			for (int x = minX; x <= col; x++) {
				if ((cellAt(x, y) & 0x2000) == 0) return false;
			}
		}
		return true;
	}

	private boolean isDetached() {
		return (slots[0] == null && (isDeferred() || ((GameState) slots[3]) != null));
	}

	private int centerOffset() {
		return (count2 - (this.count / 2));
	}

	/**
	 * Pops from the int stack in slots[1], so the caller must ensure count > 0. It also clears
	 * dirty.
	 */
	private int popIndex() {
		this.dirty = 0;
		int[] ais = ((int[]) slots[1]);
		this.count--;
		return ais[this.count];
	}

	private boolean isLinked() {
		return ((byte) this.originX == 4 && slots[6] != null
				&& ((GameState) slots[6]).isComplete());
	}

	private void releaseItemA() {
		if (slots[17] != null) {
			removePopup((GameState) slots[17]);
			((GameState) slots[17]).clearSlots();
			slots[17] = null;
		}
	}

	private int resolveValue() {
		return (1 == (byte) this.height || !hasLink()
				? count2
						: ((GameState) slots[1]).height);
	}

	private void releaseItemB() {
		if (slots[9] != null) {
			removePopup((GameState) slots[9]);
			((GameState) slots[9]).clearSlots();
			slots[9] = null;
		}
	}

	private void setFrame(int n) {
		GameState c = (GameState) slots[5];
		if (c != null) {
			short[] frames = ((short[]) c.slots[1]);
			// Each frame takes 8 shorts, and words 6 and 7 are its anchor. A negative n stays
			// negative after %, so callers pass n >= 0.
			int count = frames.length >> 3;
			n %= count;
			this.count = n;
			int p = (n << 3);
			short cx = frames[p + 6];
			short cy = frames[p + 7];
			// A non-zero state 0 or 1 keeps the current width or height instead of the frame's
			// anchor.
			if (getStateAt(0) != 0) cx = width;
			if (getStateAt(1) != 0) cy = height;
			setSize(cx, cy);
		}
	}

	private boolean checkPattern(TextBuffer cs) {
		boolean result = hasText(readAppProperty(toText("MG_CATURI_").append(cs.data)));
		// When index is 2 the result is false, but hasText has still run.
		if (this.index == 2) result = false;
		return result;
	}

	// Breaks the text into lines that fit the width, storing line starts, ends and widths.
	private void layoutText() {
		// Single-line mode with state 0: the whole text is measured as one width, and no line
		// breaking is done.
		if (getStateAt(0) == 0) {
			setStateAt(4, (short) 1);
			TextBuffer cs = (TextBuffer) slots[5];
			int n = this.count;
			if (cs == null || ((GameState) slots[4]) == null) {
				if (cs == null) {
					this.count = 0;
				}
				return;
			}
			if (getStateAt(1) == 0) {
				// Trailing chars 32 and 29 are trimmed unless state 1 is set. count is shortened
				// to match.
				while (n > 0
						&& (cs.data[n - 1] == 32 || cs.data[n - 1] == 29)) n--;
				this.count = n;
			}
			short[] ab = new short[1];
			ab[0] = (short) ((GameState) slots[4]).measureText(cs, 0, n, true);
			slots[7] = ab;
			return;
		}
		short mw = this.width;
		GameState font = (GameState) slots[4];
		if (mw != 0 && font != null) {
			GameState table = new GameState(192, 192, 93);
			TextBuffer cs = (TextBuffer) slots[5];
			short lines = 1;
			// lastBreak ranks the best break seen on the current line: 0 forced, then 1, 2 and 3,
			// with 4 meaning none yet. A candidate replaces the stored one only if its rank is not
			// worse.
			int lastBreak = 4;
			short hyphenPos = -1;
			int pw = 0;
			int breakW = 0;
			int extra = 0;
			short hyphenW = 0;
			setHeight(table, 2);
			setValueAt(table, 0, 0);
			short pos = 0;
			byte first = cs.data[0];
			byte nx = first;
			int fl = charClass(first);
			// An empty text still produces one line entry, so the tables are never empty.
			if (first == 0) {
				setOffsetAt(table, 0, 0);
				setValueAt(table, 1, 1);
				lines = 2;
			}
			while (nx != 0) {
				byte b = nx;
				int pfl = fl;
				nx = cs.data[pos + 1];
				fl = charClass(nx);
				boolean fits = true;
				int w = pw + font.glyphWidth(b, (pw == 0), true);
				// A char that exactly fills the width is accepted only if the next char has flag
				// 8.
				if (w > mw) fits = false;
				else if (w == mw) fits = ((fl & 8) != 0);
				pw += font.glyphWidth(b, (pw == 0), false);
				boolean breakChosen = false;
				// A 13 followed by 10 counts as one break. extra makes the forced break after it
				// span both chars.
				if (b == 13 && nx == 10) {
					extra = 1;
				} else {
					if ((pfl & 16) != 0) {
						short brk = (short) (1 + (extra != 0 ? 1 : 0));
						// Consecutive break chars are merged so that all of them are dropped from
						// the line's measured width.
						if (lastBreak == 1 && hyphenPos == pos - brk) hyphenW += brk;
						else hyphenW = brk;
						lastBreak = 0;
						breakChosen = true;
					} else if (lastBreak >= 1 && (pfl & 8) != 0) {
						// Char -83 offers a break only when it fits, and it adds no trailing
						// width.
						if (b != -83 || fits) {
							int brk = b == -83 ? 0 : 1;
							if (lastBreak == 1 && hyphenPos == pos - 1) hyphenW += brk;
							else hyphenW = (short) brk;
							lastBreak = 1;
							breakChosen = true;
						}
					} else if (lastBreak >= 3 && (pfl & 32) != 0) {
						lastBreak = 3;
						hyphenW = 1;
						breakChosen = true;
					}
					if (fits) {
						if (lastBreak >= 2 && (pfl & 4) != 0 && (fl & 2) != 0) {
							lastBreak = 2;
							hyphenW = 0;
							breakChosen = true;
						}
						if (lastBreak != 0 && nx == 0) {
							lastBreak = 0;
							if (!breakChosen) hyphenW = 0;
							breakChosen = true;
						}
					} else if (lastBreak == 4) {
						hyphenPos = (short) (pos - 1);
						breakW = pw - font.glyphWidth(b, (pw == 0), false);
					}
					if (breakChosen) {
						hyphenPos = pos;
						breakW = pw;
					}
					// On a forced break or overflow, the scan rewinds to the chosen break. The
					// trailing break chars are then subtracted from the line width.
					if (lastBreak == 0 || !fits) {
						pos = hyphenPos;
						byte c = cs.data[hyphenPos];
						while (pos - hyphenW < hyphenPos) {
							breakW -= font.glyphWidth(c, (breakW == 0), false);
							hyphenPos--;
							if (hyphenPos >= 0) {
								c = cs.data[hyphenPos];
							}
						}
						// The last kept char is re-measured with the end-of-line flag so its width
						// matches how it is drawn.
						if (hyphenPos > getValueAt(table, (lines - 1))) {
							int trimmed = breakW - font.glyphWidth(c, (breakW == 0), false);
							breakW = trimmed + font.glyphWidth(c, (trimmed == 0), true);
						}
						setHeight(table, (lines + 1));
						((int[]) table.slots[1])[(((lines - 1) * 3) + 2)] = breakW;
						setOffsetAt(table, (lines - 1), hyphenPos);
						setValueAt(table, lines, (pos + 1));
						lines++;
						fl = charClass(nx = cs.data[pos + 1]);
						hyphenPos = -1;
						pw = 0;
						extra = 0;
						lastBreak = 4;
						hyphenW = 0;
					}
				}
				pos++;
			}
			setHeight(table, (lines + 1));
			setValueAt(table, lines, pos);
			setOffsetAt(table, lines, -1);
			int last = lines - 1;
			// Each entry packs the line start in the low 16 bits and the line end in the high 16
			// bits.
			int[] ai = new int[last + 1];
			for (int j = 0; j <= last; j++) {
				ai[j] = (ai[j] & ~0xffff | (short) getValueAt(table, j));
				ai[j] = (ai[j] & 0xffff | ((int[]) table.slots[1])[3 * j + 1] << 16);
			}
			// Widths cover only the first `last` lines, which is one fewer than the point table.
			short[] ihs = new short[last];
			for (int j = 0; j < last; j++) {
				ihs[j] = (short) ((int[]) table.slots[1])[3 * j + 2];
			}
			slots[6] = ai;
			slots[7] = ihs;
			setStateAt(5, mw);
			setStateAt(4, (short) last);
			// Height is lines times the line step, minus the last-line gap, plus one more line step.
			setSize(mw, (short)(last * getLineHeight()
					- getFontMetric()
					+ ((GameState) slots[4]).getLineGap()));
		}
	}

	private void finishPage() {
		resetFocus();
		tick();
		GameState c = getInstance();
		if (c.getStateAt(5) == 0) {
			GameState handler = (GameState) c.slots[7];
			if (handler != null) {
				handler.dispatchEvent(handler, -115, -1);
			}
			c.setStateAt(5, (short) 1);
		}
		quarivik.engine.refresh();
	}

	private int sumExtent(byte group) {
		int sum = 0;
		GameState c = getTemplate(group);
		while (c.hasMore()) {
			GameState child = c.nextItem();
			sum += child.size() - child.getBase();
		}
		return sum;
	}

	private int switchMode(int mode) {
		int prev = this.count;
		this.count = mode;
		GameState c = getInstance();
		if (mode == 3) {
			c.updateValue(24, 0);
			c.updateValue(25, 0);
		} else {
			c.updateValue(24, 5);
			c.updateValue(25, 6);
		}
		return prev;
	}

	private void applyPage(int pageIndex, boolean recursive) {
		if (this.dirty != 0) {
			GameState c = (GameState) slots[0];
			GameState mc = (GameState) slots[1];
			int pathIndex = -1;
			switch (pageIndex) {
			case 0:
				pathIndex = 0;
				break;
			case 1:
				pathIndex = 0;
				break;
			case 2:
				pathIndex = 0;
				break;
			}
			GameState r = null;
			// pageIndex must be 0 to 2. Page 0 uses mc.slots[1], page 1 uses slots[2] and page 2
			// uses slots[0]. Any other value leaves r null.
			if (pageIndex >= 1 && pageIndex < 2) {
				r = (GameState) ((GameState) mc.slots[2]).slots[1];
			} else if (pageIndex >= 0 && pageIndex < 1) {
				r = (GameState) ((GameState) mc.slots[1]).slots[1];
			} else if (pageIndex >= 2 && pageIndex < 3) {
				r = (GameState) ((GameState) mc.slots[0]).slots[1];
			}
			c.attachSound((GameState) r.getSlot(pathIndex));
			((GameState) slots[0]).setLooping(recursive);
			((GameState) slots[0]).play();
		}
	}

	// Clips this element's rectangle against its ancestors and reports it when the chain reaches the root.
	public final void updateBounds() {
		GameState top = this;
		short nx = this.originX;
		short ny = this.mode;
		short nw = this.width;
		short nh = this.height;
		GameState p = getPrevSibling();
		if (p != null) {
			for (; p != null; p = p.getPrevSibling()) {
				if (!p.hasFlag()) return;
				short ox = p.originX;
				short oy = p.mode;
				short ow = p.width;
				short oh = p.height;
				// Moves into the ancestor's space: adds its origin and subtracts its scroll in
				// states 2 and 3.
				nx = (short) (nx + p.originX - p.getStateAt(2));
				ny = (short) (ny + p.mode - p.getStateAt(3));
				// Only ancestors with state 0 set clip. An empty intersection stops without
				// reporting.
				if (p.getStateAt(0) != 0) {
					int x1 = ox + ow;
					int x2 = nx + nw;
					int y1 = oy + oh;
					int y2 = ny + nh;
					if (ox > nx) {
						nx = ox;
					}
					if (oy > ny) {
						ny = oy;
					}
					if (x1 < x2) {
						x2 = x1;
					}
					if (y1 < y2) {
						y2 = y1;
					}
					nw = (short)(x2 - nx);
					nh = (short)(y2 - ny);
					if (nw <= 0) {
						return;
					}
					if (nh <= 0) {
						return;
					}
				}
				top = p;
			}
			// The rectangle is reported only when the chain ends at the root. A detached chain
			// draws nothing.
			if (getInstance() != top) {
				return;
			}
			screen.packRect(nx, ny, nw, nh);
			return;
		}
		if (this == getInstance()) {
			screen.packRect(nx, ny, nw, nh);
		}
	}

	private void initChildren(int count) {
		activate();
		setStateAt(1, (short) -1);
		slots[8] = null;
		this.count2 = count;
		// The child table starts with 16 entries whatever the count is.
		slots[8] = new GameState[16];
	}

	private short rightEdge() {
		return (short)(this.originX + this.width - 1);
	}

	private void resetTable() {
		// Entries 0 to 4 reset to 201 and entries 5 to 9 reset to -1. slots[3] needs at least 10
		// ints.
		for (int i = 0; i <= 4; i++) {
			((int[]) slots[3])[i] = 201;
		}
		for (int i = 5; i <= 9; i++) {
			((int[]) slots[3])[i] = -1;
		}
		this.count = 0;
	}

	public final boolean setActiveIndex(int sub, boolean visible) {
		// Index 0 means none and is rejected.
		if (sub == 0) return false;
		int sval = resolveIndex(sub);
		int cur = this.count2;
		GameState p = (GameState)slots[6];
		if (visible) {
			// With visible true, the call closes sub if it is active. Otherwise, under state 6, it
			// closes the active one.
			if (cur == sub) {
				this.count2 = 0;
				p.dispatchEvent(p, -121, sval);
			} else if (getStateAt(6) != 0) {
				setActiveIndex(cur, true);
			}
		} else if (cur != 0) {
			setActiveIndex(cur, true);
			if (getStateAt(6) == 0) {
				setActiveIndex(sub, false);
			}
		} else {
			this.count2 = sub;
			// Opening sets count to the int maximum, then sends -120 and, if the parent is
			// unchanged, -119.
			this.count = Integer.MAX_VALUE;
			p.dispatchEvent(p, -120, sval);
			if (slots[6] == p) {
				p.dispatchEvent(p, -119, sval);
			}
		}
		return true;
	}

	private void fireEventFlag(boolean on) {
		dispatchEvent(this, -128, on ? 1 : 0);
	}

	private void flushState() {
		// A dirty state only clears the flag. The pending index is handled on a later call.
		if (this.dirty != 0) {
			this.dirty = 0;
			return;
		}
		if (this.index2 != 0) {
			((GameState) ((GameState) (getInstance()).slots[11]).slots[7]).setVisible(false);
			int idx = this.index2;
			this.index2 = 0;
			((GameState) slots[2]).removeFromParent();
			checkValue(idx);
		}
	}

	private void applyOffset(int dx, int dy) {
		((GameState) slots[5]).update(dx, dy);
		((GameState) slots[6]).update(dx, dy);
	}

	private void closeStream() {
		try {
			((InputStream) slots[3]).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		slots[3] = null;
	}

	private int countLines(TextBuffer cs) {
		return measureText(cs, 0, cStringLength(cs.data), true);
	}

	private void setText(TextBuffer cs) {
		GameState pamphlet = ((GameState[]) slots[29])[1];
		detachSlot();
		GameState l = new GameState(true);
		slots[28] = l;
		GameState p = pamphlet.getPrevSibling();
		pamphlet.assignText(cs);
		refreshPosition(pamphlet);
		pamphlet.setSize((short) ((GameState) pamphlet
				.slots[4]).countLines(cs), pamphlet.height);
		if (pamphlet.width <= p.width) {
			pamphlet.centerIn((short)0, (short)0, p.width, p.height);
			((GameState) slots[28]).setScrollingLabel(null);
		} else {
			pamphlet.setPosition((short)0, pamphlet.mode);
			((GameState) slots[28]).setScrollingLabel(p);
		}
		((GameState) slots[24]).setVisible(false);
	}

	private void updateChildren() {
		if (slots[8] != null) {
			GameState top = (GameState) ((GameState) slots[5]).getSlot(1);
			((GameState) slots[7]).slots[0] = top;
			GameState mid = (GameState) ((GameState) slots[5]).getSlot(2);
			((GameState) slots[6]).slots[0] = mid;
			((GameState) slots[8]).propagate((GameState) slots[2]);
		}
		for (int i = 0; i < this.count; i++) {
			((GameState[]) slots[3])[i].init();
		}
	}

	private void buildView() {
		syncView();
		GameState h = (GameState) slots[5];
		GameState portraitWidgetA = (GameState) h.getSlot(7);
		GameState portraitWidgetB = (GameState) h.getSlot(8);
		portraitWidgetA.setVariant((byte)getIntAt(4));
		portraitWidgetB.setVariant((byte) getIntAt(1));
		layoutTabs((GameState) slots[9], getIntAt(0));
		TextBuffer halfText = (TextBuffer) h.getSlot(getIntAt(2));
		GameState panel = (GameState) h.getSlot(4);
		if (getIntAt(3) == 5) {
			((GameState[])panel.slots[6])[0].setStyle((byte) 1);
		}
		layoutRow(panel, halfText, false);
		((GameState) slots[11]).setFlag2(isOverflowing(panel));
		((GameState) slots[12]).setVisible(false);
	}

	private void refreshView() {
		updateChildren();
		if (getIntAt(0) > 0) {
			((GameState) slots[2]).registerSelf();
		}
	}

	private void syncView() {
		updateChildren();
		if (height != 0) {
			GameState h = (GameState) getRoot().slots[5];
			h.height = 1;
			((GameState) h.slots[6]).setRenderer((GameState) slots[8]);
			((GameState) h.slots[6]).setSecondary((GameState) h.slots[7]);
		}
	}

	private void rebuildView() {
		syncView();
		if (!((GameState) ((GameState) getInstance().slots[11]).slots[11])
				.isComplete3()) {
			int idx = findChildByTag((GameState) slots[9], -20);
			if (idx >= 0) {
				removeRow((GameState) slots[9], idx);
			}
		}
		layoutColumn((GameState) slots[9], 0, getIntAt(0));
	}

	private void clampScroll() {
		int upper = -computeCost();
		GameState target = (GameState) slots[3];
		int candidate = upper + ((GameState) slots[3]).count;
		// The result is clamped to 0 to 99999.
		if (99999 < candidate) {
			candidate = 99999;
		}
		int floor = candidate;
		if (candidate < 0) {
			floor = 0;
		}
		target.count = floor;
	}

	private void removeFromParent() {
		GameState p = ((GameState) getInstance().slots[8]);
		int idx = ((Vector)p.slots[1]).indexOf(this);
		if (idx >= 0) {
			((Vector)p.slots[1]).setElementAt(null, idx);
			p.dirty = 1;
		}
	}

	private boolean startPlayer() {
		acquireLock();
		try {
			Player pl = Manager.createPlayer(
					new ByteArrayInputStream((byte[]) slots[0]), (String) slots[1]);
			slots[2] = pl;
			((Player) slots[2]).realize();
		} catch (Throwable t) {
			if (slots[2] != null) ((Player) slots[2]).close();
			slots[2] = null;
		}
		releaseLock();
		return (slots[2] != null);
	}

	private boolean hasFlag(int bit) {
		return ((offset & bit) != 0);
	}

	private boolean isLocked() {
		return (2 == (byte) this.height);
	}

	private byte resolveAction(boolean forward) {
		GameState c = getDefaultChild();
		int gx = c.resolveCount();
		int gy = c.resolveValue();
		GameState mc = (GameState) slots[1];
		GameState pool = mc.getNextChild();
		GameState hit = pool.findAt(gx, gy);
		if (hit.isTriggered()) {
			return 2;
		}
		byte rank = hit.getKind();
		byte result = 5 <= ((GameState)hit.slots[1]).getMax((byte)hit.width) ? (byte) 1
				: (byte) 0;
		for (int i = 0; i < 5; i++) {
			pool.adjustValue((byte)i, -((GameState) mc.slots[0]).getScore(
					rank, (byte)i));
		}
		((GameState) pool.slots[3]).fillCells(hit.dirty, hit.height,
				hit.getIndex(), true);
		if (forward) {
			pool.updateSelection2(hit);
		} else {
			getSelection().updateSelection2(hit);
		}
		if (forward) {
			hit.originX = 0;
			hit.mode = 2;
			mc.notifyChildChange(hit);
		} else {
			((GameState) ((GameState) mc.slots[1]).slots[1])
			.setPosition(gx, gy);
		}
		return result;
	}

	private boolean parentIsLocked() {
		return ((GameState)((GameState) slots[4])
				.slots[1]).isLocked();
	}

	private void loadImage(byte[] a1, byte[] a2) {
		int i1 = a2.length - 4;
		// Bytes 33 to 36 hold a2.length - 4 as a big-endian count whose top two bytes are zero.
		// For example, a 100-byte a2 gives 0, 0, 0, 96. a1 must be at least 41 + a2.length long.
		a1[33] = 0;
		a1[34] = 0;
		a1[35] = (byte) (i1 >>> 8);
		a1[36] = (byte) (i1 & 255);
		writeUtf16("\u504c\u5445", a1, 37);
		System.arraycopy(a2, 0, a1, 41, a2.length);
		Image im = Image.createImage(a1, 0, a1.length);
		// The image width goes into height and the image height into dirty.
		this.height = (short)im.getWidth();
		this.dirty = (short)im.getHeight();
		slots[1] = im;
	}

	private boolean isOverlapped() {
		return isInChainOf((GameState) getInstance().slots[6]);
	}

	private void setScale(int pct) {
		short y = ((GameState) slots[11]).bottom();
		((GameState) slots[11]).setBounds((short)(120 * pct / 100 - 1), y);
	}

	private void clearChildren() {
		detachSlot();
		if (slots[5] != null) {
			((GameState) slots[5]).propagate((GameState) null);
			slots[5] = null;
		}
		if (slots[4] != null) {
			// Every child is unbound before the count is zeroed and the holder dropped.
			for (int i = 0; i < ((GameState) slots[4]).count2; i++) {
				((GameState) slots[4]).getCell(i).propagate((GameState) null);
			}
			((GameState) slots[4]).count2 = 0;
			slots[4] = null;
		}
	}

	private void setStyle(byte direction) {
		if ((byte) getStateAt(2) == direction) return;
		setStateAt(2, direction);
		updateBounds();
	}

	private boolean isFitting() {
		return (((GameState) slots[7]).followChain(0).rightEdge() <= ((GameState) slots[7]).width);
	}

	private void destroy() {
		for (int i = 0; i < this.count; i++) {
			((GameState[]) slots[8])[i].release();
		}
		if (slots[10] != null) {
			((GameState)slots[10]).propagate((GameState) null);
			slots[10] = null;
		}
		propagate((GameState) null);
		release((GameState)slots[9]);
		slots[9] = null;
		slots[7] = null;
	}

	// Sets the text of a kind-180 label, lays it out again and repaints it.
	private void assignText(TextBuffer text) {
		slots[5] = text;
		this.count = cStringLength(text.data);
		layoutText();
		updateBounds();
	}

	// Width of one character in this font, as measureText adds it up: first marks the start of a
	// run and last its end.
	private int glyphWidth(byte ch, boolean first, boolean last) {
		return ((GameState) slots[1]).charWidth((GameState) slots[0], ch, first, last, true);
	}

	// Lets this node take an event: its own handler first, then the default one.
	private boolean offerEvent(GameState source, int code, int arg) {
		return tryMatch(source, code, arg) || handleTypedEvent(source, code, arg);
	}

	// Offers an event to the children in slots[8] until one takes it.
	private boolean dispatchChild(GameState source, int code, int arg) {
		for (int i = 0; i < this.count; i++) {
			if (((GameState[]) slots[8])[i].offerEvent(source, code, arg)) return true;
		}
		return false;
	}

	// Moves this node to the end of its parent's child list, so it is drawn last.
	private void moveToFront() {
		GameState parent = (GameState) slots[1];
		if (parent.slots[3] != parent.slots[4]) {
			parent.unlinkSibling(this);
			parent.appendToList(this);
		}
	}

	// A map object of mode 1 has its square marked in the grid's second bit map (markArea).
	private boolean hasPending() {
		return (byte) mode == 1;
	}

	// Clears the square that hasPending reports for the item.
	private void removePending(GameState item) {
		markArea(item.dirty, item.height, item.getIndex(), false);
	}

	// Overall rating of a type: the sum of the scores showRating lists (score 6 is the capacity,
	// getMax, not an effect).
	private int getRating(byte type) {
		int rating = 0;
		for (int kind = 0; kind <= 9; kind++) {
			if (kind != 6) rating += getScore(type, (byte) kind);
		}
		return rating;
	}


    // release linked states
    private void releaseLinks() {
        // Detaches the linked child before its neighbours are cleared so it leaves its parent
        // while the links still exist.
        if (slots[2] != null) ((GameState) slots[2]).removeFromParent();
        ((GameState) slots[7]).slots[0] = null;
        ((GameState) slots[6]).slots[0] = null;
        if (slots[8] != null) {
            ((GameState) slots[8]).propagate((GameState) null);
            slots[8] = null;
        }
        // value is the count of live entries in slots[3]; only those are released.
        for (int n = 0; n < count; n++) ((GameState[]) slots[3])[n].release();
        if (slots[5] != null) {
            release((GameState) slots[4]);
            slots[4] = null;
            slots[5] = null;
        }
    }

    private void releaseNext() {
        if (slots[9] != null) {
            // Saves the index of the next state before the link is dropped.
            setIntAt(0, ((GameState) slots[9]).depth);
            slots[9] = null;
        }
        releaseChain();
    }

    private void releaseChain() {
        if (height != 0) {
            ((GameState) getRoot().slots[5]).height = 0;
            if (slots[2] != null) ((GameState) slots[2]).removeFromParent();
        }
        releaseLinks();
    }

    // if changed, update and notify
    private void applyFlags2(boolean on, boolean announce, boolean detail) {
        if (getStateAt(4) != 0) {
            // Notifies only on an actual change of state 6, and only when state 4 is nonzero.
            if ((on ? 1 : 0) != getStateAt(6)) {
                setStateAt(6, (short) (on ? 1 : 0));
                dispatchEvent(this, -127, on ? 1 : 0);
            }
            // The announce event fires on every call that turns it on, even when the state did not
            // change.
            if (on && announce)
                dispatchEvent(this, -124, detail ? 1 : 0);
        }
    }

    private void applyMode(byte key, boolean enabled) {
        if (enabled) {
            int level = ((GameState) getRoot().slots[0]).getTableValue(key, 3);
            ((GameState) slots[35]).followChain(0).setFrame((6 <= level && level < 9) ? 1 : 0);
        }
        ((GameState) slots[35]).setVisible(enabled);
    }

    private void layoutStep(int col, int row, int size, boolean snap, boolean force, boolean raised) {
        int left = col - (size - 1);
        int below = row + 1;
        int leftCost = computeCost(left, below);
        int top = row - (size - 1);
        int topGain = computeGain(left, top);
        int right = col + 1;
        int rightCost = computeCost(right, top);
        int bottomGain = computeGain(right, below);
        int span = bottomGain - topGain;
        // Centers between leftCost and rightCost, shifts left by 64 and moves into 16.16 fixed
        // point; e.g. 100 and 200 give (150 - 64) << 16.
        int targetX = leftCost + (rightCost - leftCost) / 2 - 64 << 16;
        int lift = raised ? -34 : 0;
        int middle = lift + topGain + span / 2;
        short panelHeight;
        // Only kind 157 with a linked panel takes its height; otherwise the panel is taken as 94
        // high.
        if (kind != 157) panelHeight = 94;
        else if (slots[2] == null) panelHeight = 94;
        else panelHeight = ((GameState) slots[2]).height;
        // Centers the panel vertically on the middle point with an extra 13 upward, also in 16.16
        // fixed point.
        int targetY = middle - panelHeight / 2 - 13 << 16;
        if (snap)
            setPosition(targetX, targetY);
        // Already at the target, so the motion state is reset and no halfway step is taken.
        if (count == targetX && count2 == targetY) {
            reset2();
            return;
        }
        // move halfway toward the target when forced or when it lies near the visible edge
        if (force || rightCost - getPosX() >= 124 || leftCost - getPosX() <= 4
                || bottomGain - getHighWord() >= ((GameState) slots[2]).bottom() - 4
                || topGain - getHighWord() <= ((GameState) slots[2]).mode + 4) {
            // Each call covers half the remaining distance, so the position approaches the target
            // geometrically; e.g. 0 toward 100 gives 50, then 75.
            depth = count + (targetX - count >> 1);
            index2 = count2 + (targetY - count2 >> 1);
            setPhase((byte) 1);
        }
    }

    private void refreshChild3() {
        GameState label = (GameState) ((GameState) slots[5]).getSlot(3);
        boolean empty = !((GameState) ((GameState) slots[12]).slots[1]).hasFlag();
        boolean drawn = ((GameState) slots[12]).isDrawn();
        boolean idle = !empty && !drawn;
        // The label code comes from the first matching case: empty, then drawn, then the default.
        label.setBounds(label.rightEdge(), empty ? (short) 147
                : drawn ? (short) 134 : (short) 106);
        if (idle) handleFlags(false, false, isBlocked());
    }

    // spread the amount over the template's children, returns what was used
    private int consumeBudget(byte key, int amount) {
        int extent = sumExtent(key);
        int used = 0;
        int remaining = amount;
        if (extent > 0 && amount > 0) {
            GameState template = getTemplate(key);
            // Integer percentage of the total extent; e.g. 30 of 120 gives 25, and anything at or
            // above 100 fills children to capacity.
            int percent = amount * 100 / extent;
            if (percent >= 100) {
                while (template.hasMore() && remaining > 0) {
                    GameState child = template.nextItem();
                    int capacity = child.size();
                    int take = remaining;
                    if (capacity < remaining) take = capacity;
                    used += take;
                    remaining -= take;
                    child.setShortAt(0, (short) take);
                }
            } else {
                // First pass gives each child its proportional share, rounded down, so some of the
                // amount can be left over.
                while (template.hasMore() && remaining > 0) {
                    GameState child = template.nextItem();
                    int share = percent * child.size() / 100;
                    int take = remaining;
                    if (share < remaining) take = share;
                    used += take;
                    remaining -= take;
                    child.setShortAt(0, (short) take);
                }
                // Second pass starts from a fresh template and places the rounding leftover into
                // whatever room each child has above its base.
                GameState rest = getTemplate(key);
                while (rest.hasMore() && remaining > 0) {
                    GameState child = rest.nextItem();
                    int room = child.size() - child.getBase();
                    int take = remaining;
                    if (room < remaining) take = room;
                    used += take;
                    remaining -= take;
                    // Stores the leftover on top of the base, which makes the stored value the
                    // child's total.
                    child.setShortAt(0, (short) (take + child.getBase()));
                }
            }
        }
        // Can be less than amount when the children run out of capacity.
        return used;
    }

    private boolean canAccept(byte key, int col, int row) {
        int range = ((GameState) getRoot().slots[0]).getTableValue(key, 21);
        return !((GameState) slots[2]).hasNearby(key, col, row, range);
    }

    // add to value, clamped to 0..99999
    private void adjustPosition(int delta) {
        int sum = count + delta;
        // Caps at 99999, so a large positive delta saturates instead of growing the value further.
        if (99999 < sum) sum = 99999;
        if (sum < 0) sum = 0;
        count = sum;
    }

    private void resetState2(boolean z) {
        slots[1] = null;
        count = -1;
        if (slots[3] != null) rewind();
        if (z) slots[3] = null;
        else slots[3] = null;
    }

    // -1 takes the next slot from the cursor
    private Object getSlot(int slot) {
        // Post-increment, so cursor moves forward for every call made with -1.
        if (slot == -1) slot = count2++;
        return ((Object[]) slots[4])[slot];
    }

    private void fillCells(int col, int row, int size, boolean state) {
        int firstCol = col - size + 1;
        // Covers a size by size square whose bottom-right cell is (col, row); the grid row stride
        // is 141 cells.
        for (int cellRow = row - size + 1; cellRow <= row; cellRow++) {
            for (int cellCol = firstCol; cellCol <= col; cellCol++)
                setBit(cellCol + cellRow * 141, state, (int[]) slots[3]);
        }
        // Marks the grid as changed after any fill, even when no bit flipped.
        dirty = 1;
    }

    public final void offsetRect(short left, short top, short w,
                                 short h) {
        dup((short) (left + getX()),
                (short) (top + getY()), w, h);
    }

    private void updateFlags() {
        if (slots[7] != null) {
            boolean bool = false;
            if (count2 > 0) {
                short[] args = new short[2];
                ((GameState) slots[9]).offsetBetween(args, findActiveChild(), false);
                boolean firstX = args[0] == 0;
                boolean firstY = args[1] == 0;
                ((GameState) slots[9]).offsetBetween(args, pickAlternate(), true);
                boolean secondX = args[0] == 0;
                boolean secondY = args[1] == 0;
                // True when either child is offset on any axis.
                bool = !firstX || !firstY || !secondX || !secondY;
            }
            ((GameState) slots[7]).setVisible(bool);
            ((GameState) slots[8]).setVisible(bool);
        }
    }

    // merge the rect into at most three bounding rects, keeping the added area small
    public final void packRect(short left, short top, short w,
                               short h) {
        if (w > 0 && h > 0) {
            boolean mergePair = false;
            short bestLeft = 0;
            short bestTop = 0;
            short bestWidth = 0;
            short bestHeight = 0;
            // Starts above any reachable union area so the first rect always becomes the fallback
            // merge target.
            int bestArea = 2000000;
            int first = 0;
            int second = 1;
            int area = w * h;
            int[] areas = (int[]) slots[2];
            int count = depth;
            // Tries each stored rect in order; the first one within the waste allowance wins, even
            // if a later one would waste less.
            for (int n = 0; n < count; n++) {
                short rectLeft = ((short[]) slots[5])[n];
                short rectTop = ((short[]) slots[6])[n];
                short rectWidth = ((short[]) slots[7])[n];
                short rectHeight = ((short[]) slots[4])[n];
                short unionLeft = left;
                if (rectLeft < left) unionLeft = rectLeft;
                short unionTop = top;
                if (rectTop < top) unionTop = rectTop;
                short rectRight = (short) (rectLeft + rectWidth);
                short unionRight = (short) (left + w);
                if (rectRight > unionRight) unionRight = rectRight;
                short unionWidth = (short) (unionRight - unionLeft);
                short rectBottom = (short) (rectTop + rectHeight);
                short unionBottom = (short) (top + h);
                if (rectBottom > unionBottom) unionBottom = rectBottom;
                short unionHeight = (short) (unionBottom - unionTop);
                int unionArea = unionWidth * unionHeight;
                // Absorbs the new rect into rect n when the union adds no more than cursor units
                // of area beyond the two areas, and stops there.
                if (unionArea - (((int[]) slots[2])[n] + area) <= count2) {
                    ((short[]) slots[5])[n] = unionLeft;
                    ((short[]) slots[6])[n] = unionTop;
                    ((short[]) slots[7])[n] = unionWidth;
                    ((short[]) slots[4])[n] = unionHeight;
                    areas[n] = unionArea;
                    return;
                }
                if (unionArea < bestArea) {
                    bestArea = unionArea;
                    bestLeft = unionLeft;
                    bestTop = unionTop;
                    bestWidth = unionWidth;
                    bestHeight = unionHeight;
                    first = n;
                }
            }
            // With fewer than three rects stored, the new one gets its own entry instead of being
            // merged.
            if (count < 3) {
                ((short[]) slots[5])[count] = left;
                ((short[]) slots[6])[count] = top;
                ((short[]) slots[7])[count] = w;
                ((short[]) slots[4])[count] = h;
                // The areas array stays parallel to the four coordinate arrays, so merge costs
                // never need recomputing.
                areas[count] = w * h;
                depth++;
                return;
            }
            // With all three entries full, checks whether merging two stored rects costs less than
            // merging the new one into its cheapest partner.
            for (int a = 0; a < 2; a++) {
                for (int b = a + 1; b < 3; b++) {
                    short leftA = ((short[]) slots[5])[a];
                    short topA = ((short[]) slots[6])[a];
                    short widthA = ((short[]) slots[7])[a];
                    short heightA = ((short[]) slots[4])[a];
                    short leftB = ((short[]) slots[5])[b];
                    short topB = ((short[]) slots[6])[b];
                    short widthB = ((short[]) slots[7])[b];
                    short heightB = ((short[]) slots[4])[b];
                    short unionLeft = leftB;
                    if (leftA < leftB) unionLeft = leftA;
                    short unionTop = topB;
                    if (topA < topB) unionTop = topA;
                    short rightA = (short) (leftA + widthA);
                    short unionRight = (short) (leftB + widthB);
                    if (rightA > unionRight) unionRight = rightA;
                    short unionWidth = (short) (unionRight - unionLeft);
                    short bottomA = (short) (topA + heightA);
                    short unionBottom = (short) (topB + heightB);
                    if (bottomA > unionBottom) unionBottom = bottomA;
                    short unionHeight = (short) (unionBottom - unionTop);
                    int unionArea = unionWidth * unionHeight;
                    if (unionArea < bestArea) {
                        mergePair = true;
                        bestArea = unionArea;
                        bestLeft = unionLeft;
                        bestTop = unionTop;
                        bestWidth = unionWidth;
                        bestHeight = unionHeight;
                        first = a;
                        second = b;
                    }
                }
            }
            ((short[]) slots[5])[first] = bestLeft;
            ((short[]) slots[6])[first] = bestTop;
            ((short[]) slots[7])[first] = bestWidth;
            ((short[]) slots[4])[first] = bestHeight;
            areas[first] = bestArea;
            // A stored pair was merged into entry first, so entry second is freed and takes the
            // new rect unchanged.
            if (mergePair) {
                ((short[]) slots[5])[second] = left;
                ((short[]) slots[6])[second] = top;
                ((short[]) slots[7])[second] = w;
                ((short[]) slots[4])[second] = h;
                areas[second] = w * h;
            }
        }
    }

    private void setCoords(int cursor, int value) {
        this.count2 = cursor;
        this.count = value;
    }

    // clamped to 0..200, except for key 5
    private int getLimit(byte key) {
        int raw = ((int[][]) slots[3])[key][0];
        int limit = raw;
        // Negative values clamp to 0 for every key; only key 5 may exceed 200.
        if (raw < 0) limit = 0;
        else if (key != 5 && raw > 200) limit = 200;
        return limit;
    }

    private short getChildOriginX() {
        return ((GameState) slots[7]).followChain(0).originX;
    }

    // unlink the first child of the chain
    private void unlinkChild() {
        // The chain is singly linked through slots[1] with head in slots[2] and tail in slots[1];
        // removing the last node clears both ends.
        GameState head = (GameState) slots[2];
        if (head != null) {
            if (head == slots[1]) {
                slots[2] = null;
                slots[1] = null;
            } else {
                slots[2] = head.slots[1];
                head.slots[1] = null;
            }
            // value tracks the chain length and only drops when a node was actually removed.
            count--;
        }
    }

    public final int resolveIndex(int idx) {
        // A zero entry means there is no remapping, so the index maps to itself.
        return (((short[]) slots[9])[idx] != 0
                ? ((short[]) slots[9])[idx] : idx);
    }

    private int scaleForCount(int amount) {
        int scaled;
        // Values above 9999 scale the amount to 30 percent, above 999 to 60 percent; e.g. 50
        // becomes 15 or 30.
        if (count > 9999) scaled = amount * 30 / 100;
        else if (count > 999) scaled = amount * 60 / 100;
        else scaled = amount;
        return scaled;
    }

    private void centerIn(short left, short top, short w, short h) {
        // Arithmetic shift halves the spare space, so an odd remainder rounds toward negative
        // infinity.
        originX = (short) (left + (w - width >> 1));
        mode = (short) (top + (h - height >> 1));
    }

    private int getPosX() {
        // Integer part of the 16.16 fixed-point value.
        return count >> 16;
    }

    private void setFlag3(boolean on) {
        // Does nothing unless state 4 is set and the value differs from state 5.
        if (getStateAt(4) != 0 && (on ? 1 : 0) != getStateAt(5)) {
            setToggle(on);
            dispatchEvent(this, -125, on ? 1 : 0);
        }
    }

    public final void closePlayers() {
        acquireLock();
        for (int n = 0; n < 1; n++)
            ((GameState[]) slots[1])[n].closePlayer();
        releaseLock();
    }

    private int getChildLimit(byte key) {
        return ((GameState) slots[2]).getLimit(key);
    }

    private void clearLastChild() {
        GameState last = (GameState) ((GameState) slots[4]).slots[1];
        last.slots[1] = null;
        last.height = 0;
        last.refreshChild();
    }

    private void setBoundsRect(short x, short y, short width,
                               short height) {
        // Bounds are updated before and after the change so both the old and new area are covered.
        updateBounds();
        this.originX = x;
        this.mode = y;
        this.width = width;
        this.height = height;
        updateCollision();
        updateBounds();
    }

    private void initSlots(int cursor, int index) {
        slots[3] = new GameState[16];
        this.depth = index;
        offset = 0;
        slots[7] = new GameState(160);
        slots[6] = new GameState(160);
        this.count2 = cursor;
        this.index = 0;
        index2 = 0;
    }

    private void initWithSize(int cursor, int index) {
        initSlots(cursor, index);
        offset = 2;
        height = 1;
        slots[10] = new GameState(this, 77);
        addChild((GameState) slots[10]);
    }

    private boolean checkPending() {
        return ((GameState) slots[1]).isActive((byte) width);
    }

    private short getSizeAt(int idx) {
        // Each record is 8 shorts wide and the size sits at offset 4; e.g. idx 2 reads element 20.
        return ((short[]) slots[1])[(idx << 3) + 4];
    }

    private GameState(int cursor, int index, int value5, int value2,
                      int value3, int value4, int value0, int value1) {
        allocSlots((short) 34, 11, 0, -1, 6, 0, 0, -1);
        initSlots(cursor, index);
        offset = 2;
        height = 1;
        setIntAt(5, value5);
        setIntAt(2, value2);
        setIntAt(3, value3);
        setIntAt(0, value0);
        setIntAt(4, value4);
        setIntAt(1, value1);
        slots[10] = new GameState(true, true);
        addChild((GameState) slots[10]);
    }

    private GameState(boolean state4, boolean state5,
                      boolean state6) {
        allocSlots((short) 151, 12, 7, 2, 0, 6, 0, -1);
        initChildren(851994);
        slots[11] = null;
        slots[11] = new GameState[7];
        setStateAt(4, (short) (state4 ? 1 : 0));
        setStateAt(5, (short) (state5 ? 1 : 0));
        setStateAt(6, (short) (state6 ? 1 : 0));
    }

    private GameState(TextBuffer source, int type) {
        if (type != 184) {
            allocSlots((short) 115, 3, 0, -1, 0, -1, 0, -1);
            slots[2] = null;
            slots[1] = new TextBuffer(source);
            loadIndex();
            return;
        }
        allocSlots((short) 184, 4, 0, -1, 0, 0, 0, -1);
        slots[1] = new byte[4];
        slots[2] = new TextBuffer();
        ((TextBuffer) slots[2]).set(TextBuffer.fromByte((byte) 47).append(source.data)
                .append(TextBuffer.fromByte((byte) 46).data));
        openResource(0);
        if ((InputStream) slots[3] != null) {
            // Reads the start and end offsets from the header, marking 4096 as the read position
            // first.
            count2 = 4096;
            index = count2;
            int start = readInt();
            int end = readInt();
            depth += 8;
            // A zero start or an end before start collapses the range to an empty one at end.
            if (start == 0 || end < start) start = end;
            index = start;
            count2 = end;
            index2 = start;
            seekTo(0);
        }
    }

    private GameState(boolean bool) {
        allocSlots((short) 5, 9, 7, 2, 0, 6, 0, -1);
        clear(bool);
    }

    private GameState(boolean shown, boolean marked) {
        allocSlots((short) 30, 8, 0, -1, 0, 0, 0, -1);
        slots[6] = null;
        height = (short) (shown ? 1 : 0);
        dirty = (short) (marked ? 1 : 0);
        count2 = 0;
    }

    private GameState(TextBuffer first, TextBuffer second,
                      int unused) {
        allocSlots((short) 193, 3, 0, -1, 0, 0, 0, -1);
        slots[2] = new TextBuffer(first);
        slots[1] = new TextBuffer(second);
    }

    private GameState(TextBuffer source, byte key, int count) {
        allocSlots((short) 81, 4, 0, -1, 0, 0, 0, -1);
        openStore(source, key, count, true);
    }

    // walks the parent table from kind up to the root
    private static boolean reachable(short kind, short ancestor) {
        short[] table = parentKinds;
        while (kind != ancestor) {
            // -1 marks the top of the parent table; reaching it means ancestor was never on the
            // path.
            if (kind == -1)
                return false;
            kind = table[kind];
        }
        return true;
    }

    private void propagate(GameState owner) {
        switch (kind) {
            case 4:
            case 19:
            case 23:
            case 32:
            case 34:
            case 42:
            case 53:
            case 75:
            case 94:
            case 95:
            case 100:
            case 102:
            case 125:
            case 129:
            case 144:
            case 150:
            case 161:
            case 164:
            case 169:
            case 183:
                // Listed container kinds pass the owner down to their child without taking it
                // themselves.
                if (slots[2] != null)
                    ((GameState) slots[2]).propagate(owner);
                return;
            // These kinds take the owner and also pass it to the child in slots[6].
            case 26:
            case 152:
                setParent(owner);
                ((GameState) slots[6]).propagate(owner);
                return;
            default:
                setParent(owner);
                return;
        }
    }

    private GameState getPrevSibling() {
        short type = kind;
        if (type != 133 && type != 21 && type != 131
                && type != 187)
            return (GameState) slots[1];
        GameState result = null;
        if (slots[2] != null
                && ((GameState) slots[2]).isComplete())
            result = (GameState) ((GameState) ((GameState) slots[2]).slots[1]).getSlot(0);
        return result;
    }

    private GameState getTarget() {
        GameState target = this;
        short type = kind;
        if (type != 58) {
            if (type != 105)
                return this;
            // Kind 105 redirects only when state 4 is set and a target exists.
            if (getStateAt(4) != 0 && slots[5] != null)
                target = (GameState) slots[5];
            return target;
        }
        // Kind 58 delegates to its selected entry, recursively; -1 means none is selected and it
        // returns itself.
        if (depth != -1)
            target = ((GameState[]) slots[6])[depth].getTarget();
        return target;
    }

    private boolean tryMatch(GameState source, int code, int arg) {
        boolean bool = false;
        switch (kind) {
            default:
                bool = false;
                break;
            case 5:
            case 26:
            case 91:
            case 98:
            case 120:
            case 132:
            case 152:
            case 155:
            case 189:
                bool = ((GameState) slots[5]).tryMatch(source, code, arg);
                break;
            case 4:
            case 19:
            case 34:
            case 53:
            case 75:
            case 94:
            case 129:
            case 164:
                bool = processCommand(source, code, arg);
                break;
            case 23:
            case 32:
            case 102:
            case 125:
            case 150:
            case 169:
            case 183:
                bool = forwardEvent(source, code, arg);
                break;
            case 95:
            case 42:
                bool = ((GameState) ((GameState) slots[5]).getSlot(4)).offerEvent(source, code, arg)
                        || processCommand(source, code, arg);
                break;
            case 182:
            case 170:
            case 151:
            case 112:
            case 104:
                bool = dispatchChild(source, code, arg);
                break;
            case 85:
                bool = (slots[11] != null
                        && ((GameState) slots[11]).offerEvent(source, code, arg))
                        || dispatchChild(source, code, arg);
                break;
            case 100:
                bool = processCommand(source, code, arg);
                if (code == -127 && arg == 1) {
                    int selected = ((GameState) slots[13]).depth;
                    // Reselects only when the event came from the currently selected cell.
                    if (selected != -1 && source == ((GameState) slots[13]).getCell(selected) && originX != 0)
                        updateCurrentZone(selected, originX != 0);
                }
                break;
            case 106:
                bool = false;
                break;
            case 84:
                if (code == -127 && 1 == arg && isPhaseThreeActive()
                        && isUnset()) {
                    int selected = ((GameState) getFallbackChild().slots[21]).depth;
                    byte page = ((byte[]) ((GameState) slots[3]).slots[1])[selected];
                    GameState state = (GameState) getRoot().slots[5];
                    ((int[]) state.slots[9])[(byte) state.mode] = selected;
                    // Lays out again only when the chosen page differs from the current one.
                    if (page != (byte) originX)
                        loadAndInitialize(page);
                }
                bool = false;
                break;
            case 116:
                if (code == -109) {
                    finishPage();
                    bool = true;
                }
                break;
            case 161:
                bool = processCommand(source, code, arg);
                if (code == -127
                        && source instanceof GameState
                        && reachable(source.kind, (short) 105)) {
                    // Only cells whose state 1 byte is -1 toggle the active flag.
                    if ((byte) source.getStateAt(1) == -1)
                        ((GameState) slots[7]).setNodeActive(arg == 1);
                } else if (code == -111 && arg == 1) {
                    GameState cell = source.getCell(source.depth);
                    if ((byte) cell.getStateAt(1) != -1)
                        bool = checkValue((int) (byte) cell.getStateAt(7));
                }
                break;
            case 163:
                if (1 == code && arg == 0 && hasActiveChild()) {
                    GameState list = (GameState) slots[3];
                    list.slots[1] = null;
                    list.count = -1;
                    ((GameState) slots[2]).setVisible(true);
                    commit();
                    bool = true;
                } else
                    bool = false;
                break;
            case 144:
                if ((slots[12] != null
                        && ((GameState) slots[12]).offerEvent(source, code, arg))
                        || processCommand(source, code, arg))
                    bool = true;
                else
                    bool = false;
                break;
        }
        return bool;
    }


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
                    updateBounds();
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
                if (slots[5] != null) {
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
                        latest.updateBounds();
                        parent.dispatchEvent((GameState) latest.slots[7], -117, -3);
                    } else {
                        current.updateBounds();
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
                if (slots[5] == null) {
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
                    if (source instanceof GameState && reachable(source.kind, (short) 118)) {
                        ((GameState) slots[0]).slots[1] = ((GameState) slots[1]).slots[2];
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



    // Draws the image of source; unless dirty is set, the target is clipped to this view first.
    private void drawRegion(GameState source, short x, short y, short srcX, short srcY, short w, short h) {
    	
        short x1 = (short)(x + this.getShortAt(1));
        short y1 = (short)(y + this.getShortAt(2));
        
        short x2 = x1;
        short y2 = y1;
        short width = w;
        short height = h;
        
        // With dirty set the caller has already clipped the rectangle, so drawTiles sets it to
        // skip a second clip per tile piece.
        if(this.dirty == 0) {
        	
        	short left = this.mode;
        	short top = this.width;
        	// Right edge of this view. For example, with mode 10 and a first short of 100, pieces
        	// past x 110 are cut off.
        	int viewRight = left + this.getShortAt(0);
        	
        	int right = x1 + w;
        	int viewBottom = top + this.originX;
        	int bottom = y1 + h;
        	
        	// Clamps the left and top edges to the view origin, which is mode on the x axis and
        	// width on the y axis.
        	if(left > x1) x2 = left;
        	if(top > y1) y2 = top;
        	if(viewRight < right) right = viewRight;
        	
        	if(viewBottom < bottom) bottom = viewBottom;
        	
        	// A piece wholly outside the view gets a zero or negative width here, and the check
        	// below draws nothing.
        	width = (short)(right - x2);
        	height = (short)(bottom - y2);
        	
        }
        
        if(width > 0) {
        	
        	if(height <= 0) {
        		return;
        	}
        	
        	Image picture = (Image)source.slots[1];

        	setClipRect(x2, y2, width, height);
        	((Graphics)this.slots[9]).drawImage(picture, x2 - (srcX + (x2 - x1)), y2 - (srcY + (y2 - y1)), Graphics.TOP | Graphics.LEFT);
        	
        }
    	
    }
    
    // Repeats a source tile over the target rectangle, clipped to this view.
    private void drawTiles(GameState source, short tileW, short tileH, short insetX, short insetY, short srcX, short srcY, short srcW, short srcH, short areaX, short areaY, short areaW, short areaH) {
    	
    	int offsetX = this.getShortAt(1);
    	int offsetY = this.getShortAt(2);
    	
        short left = (short)(areaX + offsetX);
        short top = (short)(areaY + offsetY);
        int viewRight = this.mode + this.getShortAt(0);
        int right = left + areaW;
        int viewBottom = this.width + this.originX;
        int bottom = top + areaH;
        
        // Same clip as drawRegion. It is done once for the whole tiled area, before the loops.
        if(this.mode > left) left = this.mode;
        if(this.width > top) top = this.width;
        if(viewRight < right) right = viewRight;
        if(viewBottom < bottom) bottom = viewBottom;
        
        short clipW = (short)(right - left);
        short clipH = (short)(bottom - top);
        
        if(clipW > 0) {
        	if(clipH <= 0) {
        		return;
        	}
        
        	int startX = left - offsetX;
        	int endX = startX + clipW;
        	int startY = top - offsetY;
        	int endY = startY + clipH;
        	
        	while(startY < endY) {
        		// Row position inside the repeating tile. For example, a tile height of 16 at row
        		// 37 past the origin gives 5.
        		int modY = (startY - areaY) % tileH;
        		// A band ends at the tile boundary or at the clipped bottom, whichever comes
        		// first.
        		int cal3 = endY - startY + modY;
        		if(tileH < cal3) {
        			cal3 = tileH;
        		}
        		
        		int offY = 0;
        		int offX = 0;
        		
        		// Step to the next row band, so later bands start aligned to the tile grid.
        		int cal2 = cal3 - modY;
        		// offY and offX split the top inset insetY between target shift and source shift,
        		// so only one of the two is ever non-zero.
        		if((offY = insetY - modY) < 0) {
        			offY = 0;
        		}
        		
        		if((offX = modY - insetY) < 0) {
        			offX = 0;
        		}
        		
        		int sY = 0;
        		int cal4 = 0;
        		// Height copied from the source, limited to srcH and to what is left of this
        		// band past the inset.
        		if(srcH < cal3 - insetY) {
        			cal4 = srcH;
        		}else {
        			cal4 = cal3 - insetY;
        		}
        		
        		if((sY = cal4 - offX) < 0) {
        			sY = 0;
        		}
        		
        		int sX = startX;
        		
        	    while(sX < endX) {
        	    	
        	        int modX = (sX - areaX) % tileW;
        	        // Column version of the row band logic above. cal6 moves sX to the next tile
        	        // column.
        	        int cal5 = endX - sX + modX;
        	        if(tileW < cal5) {
        	          cal5 = tileW;
        	          }
        	        
        	        int cal6 = cal5 - modX;
        	        int augX = 0;
        	        if((augX = insetX - modX) < 0) {
        	          augX = 0;
        	          }
        	        int negX = 0;
        	        if((negX = modX - insetX) < 0) {
        	          negX = 0;
        	          }
        	        
        	        int sX2 = 0;
        	        if(srcW < cal5 - insetX) {
        	          sX2 = srcW;
        	          } else {
        	          sX2 = cal5 - insetX;
        	          }
        	        
        	        if((sX2 = sX2 - negX) < 0) {
        	          sX2 = 0;
        	          }
        	        
        	        // Marks the target as already clipped, so drawRegion does not clip each piece
        	        // again. It is cleared after the loops.
        	        this.dirty = 1;
        	        this.drawRegion(source, (short)(sX + augX), (short)(startY + offY), (short)(srcX + negX), (short)(srcY + offX), (short)sX2, (short)sY);
        	        sX += cal6;
        	        
        	    }
        	    
        	    startY += cal2;
        	
        	}
        	
        	// Reset so later direct drawRegion calls clip again. This reset is skipped when the
        	// clipped height is zero and the method returns early.
        	this.dirty = 0;
        	
        }
    }

    private void attachSound(GameState sound) {
    	
    	// Kind 0x79 only forwards to the node in slot 0. Every other kind holds the player link
    	// itself.
    	if(this.kind != 0x79) {
    	
        // The lock is taken for the whole rebinding and released on both exits below.
        this.acquireLock();
      
        if(this.slots[0] != null) {
        	
        	 if (this.isPlaying() || this.isReady() && ((GameState)quarivik.root.slots[1]).getStateAt(4) == 0) {
        		 this.rewind();
        	 }
        	 
        	 // Rebinding the same source while its player still exists keeps playback and returns
        	 // early.
        	 if (this.slots[1] == sound && ((GameState)this.slots[0]).slots[2] != null) {
        		 this.releaseLock();
        		 return;
        	 }
        	 
        	 // An old player that is still live is shut down before the new source is bound. A
        	 // prefetched one is skipped.
        	 if (((GameState)this.slots[0]).playerState() != Player.PREFETCHED && ((GameState)this.slots[0]).slots[2] != null) {
        		 GameState previous = (GameState)this.slots[0];
        		 if (previous.kind != 0x51) {
                     previous.closePlayer();
                     } else {
                     previous.finish();
                     }
            }
        }
        
        this.slots[1] = sound;
        if (this.slots[1] != null) {
            GameState player = (GameState)sound.slots[0];
            this.slots[0] = player;
            // The player is created only when missing, so reattaching does not restart an existing
            // one.
            if (player.slots[2] == null) {
                player.startPlayer();
            }
            
            // dirty nonzero on this node means looping playback.
            this.setLooping(this.dirty != 0);
            this.mode = this.mode;
        } else {
            this.slots[0] = null;
        }
        
        this.releaseLock();
        return;
        
    	}
    	
        ((GameState)this.slots[0]).attachSound(sound);
    	
    }

    private GameState getActiveChild() {
    	
    	if(this.kind != 0x79) {
    		return (GameState)this.slots[1];
    	}
    	
        return ((GameState)this.slots[0]).getActiveChild();
        
    }
    
    private GameState handleCommand(int command) {

        // When kind is 198 the command switch is skipped entirely and the child is returned
        // directly.
        if(this.kind == 198) {
        	return this.followChain(command);
        }
	        
	    switch(command) {
	    	case 15:{
	    		// Command 15 picks between two state checks from the first root entry's height,
	    		// then still returns the child for 15.
	    		if(this.viewAt(0, (GameState[])((GameState)getInstance().slots[11]).slots[3]).height != 0) {
	    			this.handleGameCommand(-50);
	    		}else {
	    			this.handleGameCommand(-48);
	    		}
	    		break;
	    		}
	    	}
	    	
	        return this.followChain(command);
	    }
    
    private void setSecondary(GameState node) {
        if(this.kind != 29) {
            this.slots[1] = node;
            return;
        }

        ((GameState)this.slots[1]).setSecondary(node);
    }

    private void setTertiary(GameState node) {
        if(this.kind != 29) {
            this.slots[2] = node;
            return;
        }

        ((GameState)this.slots[1]).setTertiary(node);
    }
    
    private void setPrimary(GameState node) {
        if(this.kind != 29) {
            this.slots[0] = node;
            return;
        }

        ((GameState)this.slots[1]).setPrimary(node);
    }

    private void readState(GameState reader) {
        switch(this.kind) {
            case 24: {
                this.loadState(reader, true);
                return;
            }
            case 57: {
                this.count = reader.readByte();
                return;
            }
            case 43: {
            	if(reader.height != 0) {
            		((GameState)this.slots[3]).readState(reader);
            	}
                return;
            }
            case 108: {
                this.count2 = reader.readShort();
                this.depth= reader.readByte();
                this.count = reader.readInt();
                this.mode = reader.readByte();
                this.originX = reader.readByte();
                return;
            }
            case 156: {
                this.seekTo(0);
                // The flag is stored as an int, and only the value 1 counts as true. writeState
                // writes 1 or 0.
                boolean flag = (reader.readInt() == 1 ? true : false);
                this.setFlag2(flag);
                byte[] buffer = (byte[])this.slots[1];
                int size = this.size();
                byte[] source = (byte[])reader.slots[1];
                // Copies size2 bytes from the reader's buffer at its cursor count2, then moves the
                // cursor past them.
                System.arraycopy(source, reader.count2, buffer, 0, size);
                reader.count2 += size;
                this.dirty = 0;
                return;
            }
            case 168: {
                for(int i = 0; i < 10; ++i) {
                    ((int[][])this.slots[3])[i][0] = reader.readInt();
                }
                return;
            }
            case 145: {
            	if(reader.height != 0) {
            		int normal;
            		// Any byte other than 1 reads as 0.
            		if(reader.readByte() == 1) {
            			normal = 1;
            		}else {
            			normal = 0;
            		}
            		
            		// remaining stored values are skipped
            		reader.readShort();
            		reader.readByte();
            		reader.readByte();
            		reader.readShort();
            		reader.readShort();
            		reader.readByte();
            		reader.readInt();
            		reader.readInt();
            		
            		GameState sound = (GameState)((GameState)getInstance().slots[11]).slots[9];
            		sound.dirty = ((short)normal);
            		// Playback is rewound when the stored flag is 0.
            		if(normal == 0) {
            			((GameState)sound.slots[0]).rewind();
            		}
            	}
                return;
            }
            default: {
                this.readPosition(reader);
            }
        }
    }

    private void writeState(GameState writer) {
        switch(this.kind) {
            case 24: {
                this.saveState(writer, true);
                return;
            }
            case 57: {
                writer.writeByte((byte)this.count);
                return;
            }
            case 43: {
                if(this.slots[1] != null) {
                    GameState held = (GameState)this.slots[1];
                    GameState target = ((GameState[])((GameState)getInstance().slots[11]).slots[3])[0].getChild(0);
                    ((GameState)held.slots[2]).saveState(target, true);
                    target.setFlag2(true);
                }
            	
            	((GameState)this.slots[3]).writeState(writer);
            	writer.setFlag2(true);
            	
                return;
            }
            case 108: {
            	
            	writer.writeShort((short)this.count2);
            	writer.writeByte((byte)this.depth);
            	writer.writeInt16(this.count);
                
                if(this.slots[1] != null) {
                	// Both branches write 0, so loading reads a zero mode byte for this field.
                	writer.writeByte((byte)0);
                }else {
                	writer.writeByte((byte)0);
                }
                
                writer.writeByte((byte)this.originX);
                
                return;
            }
            case 156: {
                this.seekTo(0);
                // Written as the 1 or 0 int that readState case 156 expects.
                int i = this.height != 0 ? 1 : 0;
                writer.writeInt16(i);
                byte[] buffer = (byte[])this.slots[1];
                int size = this.size();
                writer.writeBytes(buffer, size);
                this.dirty = 0;
                return;
            }
            case 168: {
                for(int i = 0; i < 10; ++i) {
                	writer.writeInt16(((int[][])this.slots[3])[i][0]);
                }
                return;
            }
            case 145: {
            	GameState sound = (GameState)((GameState)getInstance().slots[11]).slots[9];
            	short dirty = sound.dirty;
            	short width = ((GameState)sound.slots[0]).getLevel();
            	
            	if(dirty != 0) {
            		writer.writeByte((byte)1);
            	}else {
            		writer.writeByte((byte)0);
            	}
            	// The constant fields after the width keep the record length matching what
            	// readState case 145 skips.
            	writer.writeShort(width);
            	writer.writeByte((byte)0);
            	writer.writeByte((byte)0);
            	writer.writeShort((short)0);
            	writer.writeShort((short)0);
            	writer.writeByte((byte)0);
            	writer.writeInt16(1);
            	writer.writeInt16(1);
            	
            	writer.setFlag2(true);
            	
                return;
            }
        }

        // Default record is two bytes, the low bytes of dirty and height. Values above 255 are
        // cut.
        writer.writeByte((byte)this.dirty);
        writer.writeByte((byte)this.height);
    }

    private GameState getNextChild() {
        if(this.kind != 43) {
            return (GameState)this.slots[2];
        }
        return ((GameState)this.slots[1]).getNextChild();
    }
    
    private GameState getRenderChild() {
        return (GameState)this.slots[3];
    }

    private boolean tryPlace(GameState selection) {
        if(this.kind != 10) {
            return ((GameState)this.slots[5]).tryPlace(selection);
        }
        
        byte type = selection.getKind();
        short dirty = selection.dirty;
        short height = selection.height;
        
        boolean result = selection.isComplete3();
        if(result) {
        	GameState node = new GameState(33);
        	this.copyMatching(node, (byte)3, false, false, true, type, dirty, height);
        	
        	// Placement succeeds only when at least one matching entry was collected into the
        	// temporary node.
        	result = node.count2 != 0;
        }
        
        return result;
    }

    // Inserts every matching entry at the front of node's byte list.
    private void copyMatching(GameState node, byte byt, boolean bool, boolean bool2, boolean bool3, byte byt2, int n, int n2) {
        GameState node2 = this.getSelection();
        GameState node3 = (GameState)this.getRoot().slots[0];
        int n3 = this.childCount();

        for (int i = 0; i < n3; ++i) {
            byte by = (byte)((int[])((GameState)node3.slots[0]).slots[1])[i];
            if ((bool || bool2 || bool3 || ((GameState)node2.slots[0]).checkMode(by, byt)) && !bool
                    && (!bool3 || byt2 != by && ((GameState)node2.slots[0]).getMin(byt2) == ((GameState)node2.slots[0]).getMin(by) && node2.canAccept(by, n, n2))) {

                // The insert position is always node.count2, so each entry is appended after the
                // entries already there.
                int n4 = node.count2;
                if (n4 >= 0 && n4 <= node.count2) {
                    int n5 = node.count2 + 1;
                    if (node.kind != 93) {
                        node.ensureByteCapacity(n5);
                    } else {
                        node.ensureIntCapacity(n5);
                    }

                    int n6 = node.count2;
                    // Moves entries up one place to open the insert slot. Nothing moves when the
                    // insert is at the end.
                    while (n6 > n4) {
                        ((byte[])node.slots[1])[n6] = ((byte[])node.slots[1])[n6 - 1];
                        --n6;
                    }

                    ++node.count2;
                    ((byte[])node.slots[1])[n4] = by;
                }
            }
        }
    }

    private int countMatching(GameState node, byte by, boolean bl, boolean bl2, boolean bl3) {
        short[] sArray = (short[])node.slots[1];
        int n2 = this.lookupGlyph(this.normalizeChar(by, bl2));
        // 255 means no entry and counts as zero.
        if(n2 == 255) {
        	n2 = 0;
        }else {
        	// Each sprite record takes 8 shorts. For example, sprite 3 starts at index 24.
        	int n1 = n2 << 3;
            if (bl2 && bl3) {
            	n2 = (int)sArray[n1 + 2];
            } else {
            	n2 = (int)sArray[n1 + 6];
            }

            if (!bl) {
            	n2 += (int)sArray[n1 + 4];
            } 
        } 

        return n2;
    }

    private void paintSprite(int frame, GameState target, short x, short y, short w, short h, boolean bl, boolean bl2) {
        int at = frame << 3;
        short[] frames = (short[])this.slots[1];
        // Fields 4 and 5 are the sprite's draw offset. Fields 0 to 3 are the source rectangle, and
        // 6 and 7 are the tile size.
        short left = (short)(x + frames[at + 4]);
        short top = (short)(y + frames[at + 5]);
        if (bl || bl2) {
            target.drawTiles((GameState)this.slots[0], frames[at + 6], frames[at + 7], (short)(left - x), (short)(top - y), frames[at + 0], frames[at + 1], frames[at + 2], frames[at + 3], x, y, w, h);
        } else {
            target.drawRegion((GameState)this.slots[0], left, top, frames[at + 0], frames[at + 1], frames[at + 2], frames[at + 3]);
        }
    }
    
    private void paintSpriteAt(int frame, GameState target, short x, short y) {
        this.paintSprite(frame, target, x, y, (short)0, (short)0, false, false);
    }

    private short layoutSprite(GameState surface, GameState target, int glyph, short x, short y, boolean first) {
        short left = x;
        short[] frames = (short[])surface.slots[1];
        int at = glyph << 3;
        short frameWidth = frames[at + 6];
        short frameOffset = frames[at + 4];
        if (first) {
            left = (short)(x - frameOffset);
        }
        
        surface.paintSprite(glyph, target, left, y, frameWidth, frames[at + 7], false, false);
        // Returns the x after this sprite, including its width and offset, so sprites can be laid
        // out in a row.
        return (short)(left + frameWidth + frameOffset);
    }

    private void addChild(GameState node) {
    	
    	switch(this.kind) {
    		case 0x55:
    		case 0x70:
    		case 0x68:
    		case 0x97:
    		case 0xB6:
    		case 0xAA:{
    			((GameState[])this.slots[8])[this.count++] = node;
    			return;
    		}
    		default:{
    			((GameState[])this.slots[3])[this.count++] = node;
    			return;
    		}
    	}
    	
    }

    private GameState getFallbackChild() {
        if(this.kind != 84) {
            return (GameState)this.slots[2];
        }
        return (GameState)this.slots[2];
    }

    private void notifyChildChange(GameState node) {
        if(this.kind != 103) {
            this.getNextChild().notifyChildChange(node);
            return;
        }
        ((GameState)this.slots[1]).removeChild(node);
        short x = node.dirty;
        short y = node.height; 
        for(Link link = (Link)((GameState)this.slots[6]).slots[0]; link != null; link = link.next) {
            GameState obj2 = link.item;
            if(obj2.hitsPoint(x, y)) {
                ((GameState)this.slots[6]).removeFromList(obj2);
                ((GameState)this.slots[3]).dirty = 1;
                return;
            }
        }
    }

    private void updateSelection2(GameState building) {
        switch(this.kind) {
            case 78: {
            	if(this.slots[1] != null && building == this.slots[1]) {
            		this.count = this.resolveCount();
            		this.count2 = this.resolveValue();
            		this.slots[1] = null;
            		this.height = 0;
            	}
                return;
            }
            case 101: {
            	building.originX = 0;
                building.mode = 1;
                
                GameState cells = (GameState)this.getSelection().slots[1];
                short x = building.dirty;
                short y = building.height;
                cells.markArea(x, y, building.getIndex(), true);
                
                return;
            }
            case 103: {
                ((GameState)this.slots[1]).updateSelection2(building);
                return;
            }
            default: {
                ((GameState)((GameState)this.slots[1]).slots[1]).updateSelection2(building);
                this.getNextChild().updateSelection2(building);
            }
        }
    }

    private void removeChild2(GameState node) {
    	
    	switch(this.kind) {
			default:{
				this.getNextChild().removeChild2(node);
				break;
			}
			case 15:{
				this.fillCells(node.dirty, node.height, node.getIndex(), false);
				break;
			}
			case 103:{
				((GameState)this.slots[3]).removeChild2(node);
				break;
			}
    	}
    	
    }

    private TextBuffer findRecord(GameState column, byte row) {
        return this.getRecord(column, row, 0);
    }

    private TextBuffer findIndexedRecord(GameState column, byte row) {
        return this.getRecord(column, row, 1);
    }
    
    private void setHelper(GameState node) {
        this.slots[5] = node;
    }

    private void loadState(GameState reader, boolean full) {
        switch(this.kind) {
	        case 24:{
	            this.readPosition(reader);
	            this.width = reader.readByte();
	            if(full) {
	            	this.mode = reader.readByte();
	            	this.originX = reader.readByte();
	            }
	            return;
	        }
	        case 0x65:{
	        	this.dirty = reader.readShort();
	            this.slots[0] = null;
	            // Always a fresh 300-entry array. The count comes first in the stream.
	            this.slots[0] = new GameState[300];
	            for(int i = 0; i < ((GameState[])this.slots[0]).length; ++i) {
	                ((GameState[])this.slots[0])[i] = null;
	            }

	            for(int i = 0; i < this.dirty; ++i) {
	            
		            GameState entry = new GameState(((GameState)getRoot().slots[0]), (byte)0, 0, 0);
		            entry.loadState(reader, full);
		            ((GameState[])this.slots[0])[i] = entry;
	            }

	            // unused entries of the fixed 300-entry block are skipped
	            for(int i = 0; i < 300 - this.dirty; ++i) {
		            // Each skipped entry is 3 bytes, or 5 with bool, matching the padding in
		            // saveState.
		            reader.readByte();
		            reader.readByte();
		            reader.readByte();
		            if(full) {
		            	reader.readByte();
		            	reader.readByte();
		            }
	            }
	            
	            return; 
	        }
	        default:{

	            for(int i = 0; i < 4; ++i) {
	                ((int[])this.slots[7])[i] = reader.readInt();
	            }
	            
	            ((GameState)this.slots[5]).readState(reader);
	            ((GameState)this.slots[2]).readState(reader);
	            ((GameState)this.slots[1]).loadState(reader, full); 
            
	        }
        }
    }

    private void saveState(GameState writer, boolean full) {
        switch(this.kind) {
        case 24:{
        	writer.writeByte((byte)this.dirty);
        	writer.writeByte((byte)this.height);
        	writer.writeByte((byte)this.width);
        	if(full) {
        		writer.writeByte((byte)this.mode);
        		writer.writeByte((byte)this.originX);
        	}
            return;
        }
        case 0x65: {
        	
        	int c;
        	((GameState)this.slots[5]).link((GameState)this.slots[2], this);
        	
            // The first pass only counts entries so the count can be written ahead of them.
            // link resets the walk.
            for(c = 0; ((GameState)this.slots[5]).hasMore(); ++c) {
                ((GameState)this.slots[5]).nextItem();
            }

            short saved = (short)c;
            writer.writeShort(saved);

            ((GameState)this.slots[5]).link((GameState)this.slots[2], this);
            
            while(((GameState)this.slots[5]).hasMore()) {
                ((GameState)this.slots[5]).nextItem().saveState(writer, full);
            }

            // pad up to the fixed 300-entry block
            for(int i = 0; i < 300 - saved; ++i) {
	            writer.writeByte((byte)0);
	            writer.writeByte((byte)0);
	            writer.writeByte((byte)0);
	            if(full) {
	            	writer.writeByte((byte)0);
	            	writer.writeByte((byte)0);
	            }
            }

            return;
        }
        default:{
	        for(int i = 0; i < 4; ++i) {
	        	writer.writeInt16(((int[])this.slots[7])[i]);
	        }
	        ((GameState)this.slots[5]).writeState(writer);
	        ((GameState)this.slots[2]).writeState(writer);
	        ((GameState)this.slots[1]).saveState(writer, full);
	        return;
        }
        }
    }

    private void paintTiles(GameState target, int scrollX, int scrollY) {
    	
        GameState obj;
        Link link;
        int left;
        int top;
        
        switch(this.kind) {
        case 76: {
            GameState holder = (GameState)this.slots[1];
            
            holder = (GameState)holder.slots[6];
            obj = null;
            // When the root layer height is zero, the default child's entry is left out of the
            // draw.
            if (this.getLayerNode().height == 0) {
                obj = (GameState)this.getDisplayNode().slots[1];
            }
            
            for (link = (Link)holder.slots[0]; link != null; link = link.next) {
                GameState obj2 = link.item;
                if (obj2 == obj) continue;
                this.render(target, obj2, scrollX, scrollY);
            }
        	
        	return;
        }
        case 153: {
        	
        	GameState characterView = (GameState)this.slots[2];
        	
        	int fillFrame = 23;
        	int edgeFrame = 0;
        	
        	if(1 == (byte)characterView.height) {
        		if(characterView.canPlace()) {
        			fillFrame = 20;
        			edgeFrame = 4;
        		}else {
        			fillFrame = 21;
        			edgeFrame = 12;
        		}
        	}
        	
        	int tileX = characterView.resolveCount(), tileY = characterView.resolveValue();
        	
        	// Isometric projection. For example, tile (2,1) with no scroll gives x 16-4-56 = -44
        	// and y 4+8-141 = -129.
        	int baseX = tileX * 8 - tileY * 4 - scrollX - 56;
        	int baseY = tileX * 2 + tileY * 8 - scrollY - 141;
        	
        	GameState sprites = (GameState)this.slots[1];
        	
        	short[] offsetsX = (short[])this.slots[3];
        	short[] offsetsY = (short[])this.slots[4];
        	
        	int last = characterView.measureSize() - 1;
        	
        	int cell = 0;
        	int delta = 0;
        	
        	if (fillFrame != 23) {
                for (int i = last; i >= 0; --i) {
                    for (int j = last; j >= 0; --j) {
                        // Offset tables use rows of 6 cells, so the grid size must be 6 or less.
                        cell = i * 6 + j;
                        delta = offsetsX[cell];
                        short s = (short)(baseX + delta);
                        delta = offsetsY[cell];
                        short s2 = (short)(baseY + delta);
                        sprites.paintSpriteAt(fillFrame, target, s, s2);
                    }
                }
            }
        	
            // Edges are drawn back to front after the fill, one sprite variant each, from edgeFrame
            // to edgeFrame+3.
            for (int i = last; i >= 0; --i) {
                cell = i * 6 + last;
                delta = offsetsX[cell];
                short s = (short)(baseX + delta);
                delta = offsetsY[cell];
                short s2 = (short)(baseY + delta);
                sprites.paintSpriteAt(edgeFrame + 0, target, s, s2);
                cell = 0 + i;
                delta = offsetsX[cell];
                short s3 = (short)(baseX + delta);
                delta = offsetsY[cell];
                short s4 = (short)(baseY + delta);
                sprites.paintSpriteAt(edgeFrame + 3, target, s3, s4);
                cell = last * 6 + i;
                delta = offsetsX[cell];
                short s5 = (short)(baseX + delta);
                delta = offsetsY[cell];
                short s6 = (short)(baseY + delta);
                sprites.paintSpriteAt(edgeFrame + 1, target, s5, s6);
                cell = i * 6 + 0;
                delta = offsetsX[cell];
                short s7 = (short)(baseX + delta);
                delta = offsetsY[cell];
                short s8 = (short)(baseY + delta);
                sprites.paintSpriteAt(edgeFrame + 2, target, s7, s8);
            }
            
            target.paintBox();
            return;
            
        }
        default:
            obj = (GameState)this.slots[3];
            
            left = obj.originX - 1;
            top = obj.mode - 1;
            int right = obj.originX + obj.width + 1;
            int bottom = obj.mode + obj.height + 1;
            
            // Bounds are widened by one cell on each side, then clamped to the 141 by 103 map.
            int a = projectX(left + scrollX, top + scrollY);
            int b = this.projectY(right + scrollX, top + scrollY);
            int c = projectX(right + scrollX, bottom + scrollY);
            int d = this.projectY(left + scrollX, bottom + scrollY);
            
            int leftX = a - 1;
            int topY  = b - 1;
            int rightX = c + 1;
            int bottomY = d + 1;
            
            if (leftX < 0) leftX = 0;
            if (topY < 0) topY = 0;
            if (rightX > 141) rightX = 141;
            if (bottomY > 103) bottomY = 103;
            
            // cells with the second flag are drawn first, the rest after them
            for (int y = topY; y < bottomY; ++y) {
                for (int x = leftX; x < rightX; ++x) {
                    if (!((GameState)this.slots[1]).isFlaggedAt(x, y) || !((GameState)this.slots[1]).hasSecondFlagAt(x, y)) continue;
                    this.drawTileAt(target, x, y, scrollX, scrollY);
                }
            }
            for (int y = topY; y < bottomY; ++y) {
                for (int x = leftX; x < rightX; ++x) {
                    if (!((GameState)this.slots[1]).isFlaggedAt(x, y) || ((GameState)this.slots[1]).hasSecondFlagAt(x, y)) continue;
                    this.drawTileAt(target, x, y, scrollX, scrollY);
                }
            }
            
            target.paintBox();
            
            break;
        }
        
    }

    private void setRenderer(GameState node) {
        if(this.kind != 157) {
            this.slots[3] = node;
            return;
        }
        this.slots[2] = node;
    }
    
    private void setChainTarget(GameState node) {
        if(this.kind != 141) {
            this.slots[1] = node;
            ((GameState)this.slots[0]).setChainTarget(node);
            return;
        }
        // Kind 141 creates a new node in place of the one passed in and does not forward.
        GameState other = this.createNode(393228);
        this.slots[3] = other;
    }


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
            // The loop uses a byte counter, so it relies on getDefaultValue staying below 128.
            int slotCount = this.childCount();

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

    private void addPopup(GameState child) {
        // Any node whose kind is not 167 forwards the call to the node in slots[16], repeatedly,
        // until it reaches a kind 167 node that holds the list.
        if (this.kind != 167) {
            ((GameState) this.slots[16]).addPopup(child);
        } else {
            ((GameState[]) this.slots[1])[this.count++] = child;
        }

    }

    private void removePopup(GameState child) {
        if (this.kind != 167) {
            ((GameState) this.slots[16]).removePopup(child);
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
                this.resetTable();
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
                        ((GameState[]) group.slots[2])[2].appendToList(marker);
                        ((GameState[]) group.slots[2])[0].appendToList(marker);
                        ((GameState[]) group.slots[2])[1].appendToList(marker);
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
                // The kind was already narrowed to 151 above, so the kind-41 branch the code once
                // tested for here could never run; only layoutSecondary is taken.
                this.layoutSecondary();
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
                ((GameState) this.slots[7]).followChain(0).assignText(new TextBuffer(saved));
            }
            boolean hadLabel = this.slots[7] != null;
            // Scrolling is stopped only when a label is being replaced or removed. A null label
            // with no previous label leaves everything unchanged.
            if (hadLabel || label != null) {
                this.rewind();
                this.slots[7] = label;
            }
            if (label != null) {
                this.setStateAt(6, getTimeBase());
                TextBuffer gap = new TextBuffer(toText("          "));
                GameState text = label.followChain(0);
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
                if (!isDrawn()) {
                    // While paused, only the timer is started, and the one-second schedule is
                    // skipped.
                    this.seek(1000);
                }
            }
            return;
        }
        this.rewind();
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
                if (data.isDeferred() || data.isComplete()) {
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
        GameState strip = tabs.followChain(0);
        GameState frame = tabs.followChain(1);
        GameState firstTab = tabs.getCell(0);
        GameState leftArrow = frame.followChain(0);
        GameState rightArrow = frame.followChain(1);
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
            GameState content = tab.followChain(0);
            if (content instanceof GameState && reachable(content.kind, (short) 180)) {
                // centre the icon vertically inside the tab
                GameState icon = tab.followChain(0);
                short y = (short) ((tabHeight - icon.height) / 2);
                icon.moveTo(icon.originX, y);
            }
        }
        tabs.updateBounds();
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
        list.updateBounds();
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
        list.updateBounds();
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

    // Shows the tools of kind 151's mode (the kind-106 key map): 0 to 2 when state 4 is off;
    // otherwise 4, and 5 and 6 as states 5 and 6 allow. Tool 3 is always shown.
    private void layoutSecondary() {
        GameState[] tools = (GameState[]) this.slots[11];
        boolean full = getStateAt(4) != 0;
        for (int item = 0; item < 3; item++) {
            tools[item].setVisible(!full);
        }
        tools[4].setVisible(full);
        tools[5].setVisible(full && getStateAt(5) != 0);
        tools[6].setVisible(full && getStateAt(6) != 0);
    }

    // The scroller's current offset: the x of the content that scrollTo moves.
    private short getTimeBase() {
        return ((GameState) this.slots[7]).getCell(0).originX;
    }


    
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
            GameState child = rows[rowIndex].followChain(position);
            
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
            from.fireEventFlag(false);
            from = from.getPrevSibling();
            nextBalance = balance + 1;
            // If from lands on to, the meeting node is switched back on, because the recursive
            // call will return at once without reaching it.
            if (from == to) {
                to.fireEventFlag(true);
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
            pending.fireEventFlag(true);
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
        GameState list = node.followChain(0);
        GameState bar = node.followChain(1);
        GameState barTop = bar.followChain(0);
        GameState barBottom = bar.followChain(1);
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
        if (node.getOffset() > node.getViewportExtent()) return true;
        return false;
    }
    
    
    private static void layoutColumn(GameState node, int spacing, int scrollIndex) {
        GameState list = node.followChain(0);
        GameState bar = node.followChain(1);
        GameState barTop = bar.followChain(0);
        GameState barBottom = bar.followChain(1);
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
                if (n2.kind == 77 && n2.slots[1] != null && node != null && reachable(node.kind, (short) 105)) {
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
                    GameState label = n105.followChain(0);
                    if (hasPairs) {
                        pairList = n105.followChain(1);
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
                                    pairList.getCell(i).followChain(0).setTarget(normalStyle);
                                }
                            }
                        } else {
                            label.setTarget(activeStyle);
                            if (hasPairs) {
                                for (int i = 0; i < pairCount; i++) {
                                    pairList.getCell(i).followChain(0).setTarget(activeStyle);
                                }
                            }
                        }
                    }
                    // The temporary node made for the style lookup is released once the styles are
                    // applied.
                    release(sub);
                } else if (badState == -6 || badState == -5 || badState == -7 || badState == -8) {
                    GameState initChild = n105.followChain(0);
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
                this.refreshPage();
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
                                                            entry.setFlag2(false);
                                                            entry.dirty = 0;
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
                                                                // Only modes 0 to 3 are accepted, and loadItems
                                                                // runs only when the mode actually changes.
                                                                if ((value == 0 || value == 1 || value == 2 || value == 3) && homeForm.index != value) {
                                                                    homeForm.loadItems(value);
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
                                                                // before the mode is applied again.
                                                                if (value < 0) {
                                                                    homeForm.depth = 0;
                                                                } else if (value > homeForm.offset) {
                                                                    homeForm.depth = homeForm.offset;
                                                                } else {
                                                                    homeForm.depth = value;
                                                                }
                                                                homeForm.loadItems(homeForm.index);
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
                                                            if (!getRoot().isComplete()) break;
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
                            } else if (session.slots[2] != null && param == ((int[]) session.slots[2])[session.count2++]) {
                                session.count = 0;
                                ((GameState) session.slots[1]).registerSelf();
                                // Finishing the sequence saves the mode and switches to mode 0, turns code
                                // mode on and clears the counters.
                                if (session.count2 == session.depth) {
                                    session.index2 = ((GameState) ((GameState) getInstance().slots[11]).slots[8]).switchMode(0);
                                    session.dirty = 1;
                                    session.count2 = 0;
                                    session.count = 0;
                                    session.count2 = 0;
                                }
                            } else {
                                session.count2 = 0;
                                ((GameState) session.slots[1]).removeFromParent();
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
                            homeForm.setToggle(!swapOp);
                            result = true;
                        } else if (param == 5) {
                            GameState homeForm = (GameState) this.slots[7];
                            homeForm.setToggle(!swapOp);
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
    
    
    // The pages' event hook. The game page first offers the event to its popups, as it does keys:
    // its overlay (slots[11]) is one of them, and takes the build list's selection (-127).
    private boolean forwardEvent(GameState source, int code, int arg) {
        switch (kind) {
            case 183:
                GameState popups = (GameState) this.slots[16];
                for (int i = 0; i < popups.count; i++) {
                    if (((GameState[]) popups.slots[1])[i].offerEvent(source, code, arg)) return true;
                }
                break;
            default:
                break;
        }
        return handleEvent2(source, code, arg);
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
        rootNode.insertSorted(node);
        GameState targetFolder = (GameState) this.slots[1];
        targetFolder.fillCells(node.dirty, node.height, node.getIndex(), true);
    }
    
    
    // Repaints a label where it stands, before its panel lays it out again.
    private void refreshPosition(GameState node) {
        node.updateBounds();
    }

    private void layoutChild(GameState node) {
        detachSlot();
        GameState root = new GameState(true);
        this.slots[6] = root;
        GameState parent = node.getPrevSibling();
        refreshPosition(node);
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
                // null; when the launcher does not take it, -53 unlinks the pages and opens the
                // main menu.
                if (getSharedNode().openLink(link, true)) return node;
                handleGameCommand(-53);
                return node;
            }
            if (code != -28) return node;
            getSharedNode();
            TextBuffer source = (TextBuffer) session.slots[2];
            TextBuffer link = new TextBuffer(toText("MG_CATURI_").append(source.data));
            if (getSharedNode().openLink(link, true)) return node;
            handleGameCommand(-53);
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



    private void setLinks(GameState first, GameState second) {
        getInstance().resetFocus();
        slots[1] = first;
        slots[3] = second;
        slots[0] = null;
        ((GameState)slots[4]).updateBounds();
        if (second != null) {
            second.seek(1);
        }
    }

    private boolean isInChainOf(GameState gameState) {
        while (gameState != null) {
            if (this == gameState) return true;
            gameState = gameState.getPrevSibling();
        }
        return  false;
    }

    /**
     * After the bounds, flags 2, 3, 0 and 1 follow, then a short count of children, each bound to
     * this.
     */
    private void copyFrom(GameState src) {
        readBounds(src);
        setStateAt(2, src.readShort());
        setStateAt(3, src.readShort());
        setStateAt(0, (short)(src.readBoolean() ? 1 : 0));
        setStateAt(1, src.readByte());

        int n = src.readShort();
        for (;n > 0;) {
            GameState child = (GameState)src.readObject((byte)-58, true, false);
            child.propagate(this);
            n--;
        }
    }

    private void readFlags(GameState src) {
        readBounds(src);
        slots[3] = (GameState)src.readObject((byte)-21, true, false);

        byte value = src.readByte();

        setStateAt(0, (short)((value & 1) != 0 ? 1 : 0));
        setStateAt(1, (short)((value & 2) != 0 ? 1 : 0));
    }

    /**
     * dirty and originX change only when the stored flag differs from the current state.
     */
    private void restoreState(GameState src) {
        slots[1] = (GameState)src.readObject((byte)-1, true, false);
        this.count = src.readInt();
        boolean value = src.readBoolean();
        if (value != ((byte)this.dirty == 0)) {
            this.dirty = value ? 0 : (short)1;
            this.originX = 0;
        }
    }

    /**
     * Fields are read in stream order: originX, mode, width, height and then a flag byte, of which
     * only bit 0 is used. Changing this order misreads everything after it.
     */
    private void readBounds(GameState src) {
        this.originX = src.readShort();
        this.mode = src.readShort();
        this.width = src.readShort();
        this.height = src.readShort();
        this.dirty = (src.readByte() & 1) != 0 ? (short)1 : 0;
    }

    /**
     * count2 children are read into an array sized by count, so count must be at least count2.
     */
    private void readFully(GameState src) {
        copyFrom(src);

        slots[7] = (GameState)src.readObject((byte)13, true, false);
        slots[8] = (GameState)src.readObject((byte)13, true, false);
        slots[9] = (GameState)src.readObject((byte)11, true, false);

        setStateAt(4, (short)(src.readBoolean() ? 1 : 0));
        setStateAt(5, (short)(src.readBoolean() ? 1 : 0));

        count2 = src.readInt();
        count = src.readInt();

        setStateAt(6, src.readShort());
        slots[6] = new GameState[count];

        for (int i = 0;i < count2;i++) {
            GameState m = (GameState)src.readObject((byte)-58, true, false);
            ((GameState[])slots[6])[i] = m;
        }

        updateFlags();
    }

    private void applyTo(GameState src) {
        if ((byte)src.mode != 1) fillCells(src.dirty, src.height, src.getIndex(), false);
        if (src.hasPending()) removePending(src);
    }

    /**
     * Clears every existing item covering the radius×radius square that ends at (x, y), then
     * inserts state into the list ordered by key. For x=3, y=5, radius=2 the key is (3 + 5 - 2) *
     * 2 = 12.
     */
    private void insertSorted(GameState state) {
        short x = state.dirty;
        short y = state.height;
        int radius = state.getIndex();
        for (int dy = 0;dy < radius;dy++) { for (int dx = 0;dx < radius;dx++) {
            GameState cell = findAt(x-dy, y-dx);
            if (cell != null) {
                ((GameState)slots[1]).removeChild(cell);
                ((GameState)slots[6]).removeFromList(cell);
            }
        } }

        GameState root = (GameState)slots[6];
        Link prev = null;
        Link curr = (Link)root.slots[0];

        int key1 = (state.dirty + state.height - state.getIndex()) * 2;

        while (curr != null) {
            GameState m2 = curr.item;
            int key2 = (m2.dirty + m2.height - m2.getIndex()) * 2;

            // Only a strictly greater key stops the scan, so a new item goes after existing items
            // with an equal key.
            if (key1 < key2) break;

            prev = curr;
            curr = curr.next;
        }

        Link link = new Link(state, curr);

        if (prev == null) {
            root.slots[0] = link;
        } else {
            prev.next = link;
        }

        ((GameState)slots[3]).dirty = 1;
    }

    /**
     * The sibling list is singly linked through slots[0], with its head in slots[4] and its tail
     * in slots[3]. When the removed node was the tail, its predecessor becomes the tail. When it
     * was the head, its next node becomes the head.
     */
    private void unlinkSibling(GameState gameState) {
        GameState prev = (GameState)gameState.slots[0];

        GameState root = findPrevSibling(gameState);

        if (prev == null) {
            slots[3] = root;
        }

        if (root != null) {
            root.slots[0] = prev;
        } else {
            slots[4] = prev;
        }

        gameState.slots[0] = null;
        gameState.updateBounds();
    }

    private void render(GameState canvas, GameState gState, int dx, int dy) {
        short x = gState.dirty;
        short y = gState.height;
        int isoX = x * 8 - y * 4;

        GameState b = (GameState)this.slots[0];

        byte kind = gState.getKind();
        int selDecal = isoX - dx - 56;
        int selOriginY = y * 8 + x * 2 - dy - 141;

        if (gState.isTriggered()) {
            int depth = gState.getIndex();
            GameState p = (GameState)b.slots[0];

            // A triggered cell covers a depth×depth block. Each sub-tile picks sprite variant
            // (gDy*11 + gDx*7) & 3, which is always 0..3, and is shifted by the same isometric
            // steps as the cell itself.
            for (int gDy = 0;gDy < depth;gDy++) {
                for (int gDx = 0;gDx < depth;gDx++) {
                    p.paintSpriteAt((gDy * 11 + gDx * 7) & 3, canvas,
                            (short)(selDecal - (gDx * 8 - gDy * 4)), (short)(selOriginY - (gDx*2 + gDy*8)));
                }
            }

            canvas.paintBox();
        } else {
            GameState g = ((GameState[])b.slots[1])[kind];
            g.paintSpriteAt(0, canvas, (short)selDecal, (short)selOriginY);
            canvas.paintBox();
        }
    }

    /**
     * Falls back to the first item when no flagged item qualifies, so at least one item is
     * required.
     */
    private GameState findActiveChild() {
        GameState[] items = (GameState[])slots[6];
        int count = this.count2;

        for (int i = 0;i < count;i++) {
            GameState gState = items[i];
            if (gState.hasFlag() && ((GameState)slots[9]).isInChainOf(gState.getPrevSibling())) {
                return gState;
            }
        }

        return items[0];
    }

    /**
     * When flag is set, values are read from gState2's int array. The deltas at indexes 4..7 are
     * added only when gState2.dirty is nonzero. When flag is clear, this object's current values
     * are written into indexes 4..7.
     */
    private void transferParams(int gcState, boolean flag, GameState gState2) {
        if (flag) {
            short a2 = 0;
            short b2o = 0;
            if (gcState == 1 || gcState == 2 || gcState == 3) {
                a2 = (short)(((int[])gState2.slots[2])[0] + (((byte)gState2.dirty != 0) ?
                        ((int[])gState2.slots[2])[4] : 0));
                b2o = (short)(((int[])gState2.slots[2])[1] + (((byte)gState2.dirty != 0) ?
                        ((int[])gState2.slots[2])[5] : 0));
            }

            switch (gcState) {
                case 1:
                    setPosition(a2, b2o);
                    break;
                case 2:
                    setSize(a2, b2o);
                    break;
                case 3:
                    // Centers an a2×b2o box inside this one. For originX=10, width=40, a2=20, x is
                    // 10 + 20 - 10 = 20.
                    setBoundsRect((short)(originX + (this.width>>1) - (a2>>1)),
                            (short)(mode + (this.height>>1) - (b2o>>1)), a2, b2o);
                    break;
                case 4:
                    short[] bounds;
                    if ((byte)gState2.dirty != 0) {
                        int[] s = (int[])gState2.slots[2];
                        bounds = shortQuad((short)(s[0]+s[4]), (short)(s[1]+s[5]), (short)(s[2]+s[6]),
                                (short)(s[3]+s[7]));
                    } else {
                        int[] s = (int[])gState2.slots[2];
                        bounds = shortQuad((short)s[0], (short)s[1], (short)s[2], (short)s[3]);
                    }
                    setBoundsRect(bounds[0], bounds[1], bounds[2], bounds[3]);
                    break;
                case 5:
                    int p1 = (byte)gState2.dirty != 0 ? ((int[])gState2.slots[2])[0]+((int[])gState2.slots[2])[4]
                            :((int[])gState2.slots[2])[0];
                    // Only the lowest bit of the value decides visibility.
                    setVisible((p1 & 1) != 0);
                    break;
            }
            return;
        }

        switch (gcState) {
            case 1:  ((int[])gState2.slots[2])[4] = originX;
                     ((int[])gState2.slots[2])[5] = mode; break;
            case 2:
            case 3:  ((int[])gState2.slots[2])[4] = width;
                     ((int[])gState2.slots[2])[5] = height; break;
            case 4:
                int[] ns = (int[])gState2.slots[2];
                ns[4] = originX;
                ns[5] = mode;
                ns[6] = width;
                ns[7] = height; break;
            case 5:
                ((int[])gState2.slots[2])[4] = hasFlag() ? 1 : 0;
                break;
        }
    }

    /**
     * The old parent is notified with refreshIfActive(false) before unlinking, and
     * refreshIfActive(true) runs only after the node joins the new parent, so a node is never
     * refreshed while it is in no list.
     */
    private void setParent(GameState parent) {
        GameState prev = (GameState)slots[1];
        if (prev != null) {
            refreshIfShown(false);
            prev.unlinkSibling(this);
        }

        slots[1] = parent;
        if (parent != null) {
            parent.appendToList(this);
            refreshIfShown(true);
        }
    }

    private void initWith(GameState slot1) {
        this.slots[1] = slot1;
        this.count2 = 0;
        this.count = 3;
    }

    private void resetChildren(GameState selGrid) {
        registerSelf();
        propagate(selGrid);
        moveToFront();
    }

    private void notifyChildren(GameState selGrid) {
        GameState c = (GameState)slots[4];
        while (c != null) {
            if (c.hasFlag()) {
                c.paint(selGrid);
            }
            c = (GameState)c.slots[0];
        }
    }

    private void registerWith(GameState parent) {
        ((GameState)slots[0]).appendChild(parent);
        ((GameState)slots[1]).addChildLink(parent);
    }

    private void initSubview(GameState depth, int stackSize) {
        this.count = -1;
        this.slots[3] = depth;
        this.count2 = stackSize;

        slots[2] = new GameState(91);
        ((GameState)slots[2]).setHelper(this);
    }

    /**
     * Recursive: each link collected into stack is obtained first, up to 9 of them. The returned
     * cell's count2 is incremented on every call, so it counts how many times the cell was handed
     * out.
     */
    private GameState obtainChild(int value, short threshold, int depthLimit) {
        int[] stack = new int[9];
        int stackPtr = collectPrerequisites(value, stack, threshold);

        GameState grand = lookupCell(value);
        boolean exists = grand != null && grand.hasLink();

        GameState parent;
        // A cell that already exists and is loaded reuses its parent table, and the child tables
        // are not rewritten.
        if (exists) {
            parent = (GameState)grand.slots[1];
        } else {
            GameState root = (GameState) this.slots[0];

            int seed = extractBits(value, 1073709056, 15) + 0;
            GameState table = new GameState(113);
            table.slots[1] = root;
            table.height = (short)seed;
            table.offset = stackPtr;
            parent = table;
            parent.slots[3] = new GameState[parent.offset];
        }

        for (int i = 0;i < stackPtr;i++) {
            GameState g = obtainChild(stack[i], threshold, depthLimit);
            if (!exists) ((GameState[])parent.slots[3])[i] = (GameState)g.slots[1];
        }

        // The parent is loaded only once. When this object's dirty is 0 it is queued on the shared
        // vector. Otherwise it is restored at once. In both cases dirty is set to 1 first, so
        // later calls see it as pending.
        if (!parent.isComplete() && !parent.isDeferred()) {
            boolean isIdle = dirty == 0;

            GameState nn = parent;
            boolean asyncOp = isIdle;
            boolean enabled = GameState.enabled;
            // Runs only when the static flag is set, before the node is loaded.
            if (enabled) Runtime.getRuntime().gc();
            if (asyncOp) {
                Vector toPropagate = (Vector)quarivik.root.slots[5];
                nn.dirty = 1;
                toPropagate.addElement(nn);
            } else {
                nn.dirty = 1;
                nn.restore();
            }
        }

        GameState result = grand;

        // The cell slot for this key is reused when present and only allocated when empty, so a
        // key maps to one cell object.
        if (!exists) {
            int key = extractBits(value, 32767, 0);
            GameState lesssev = ((GameState[])this.slots[1])[key];
            if (lesssev == null) {
                lesssev = new GameState(80);
                ((GameState[])this.slots[1])[key] = lesssev;
            }

            lesssev.slots[1] = parent;
            lesssev.count = value;

            result = lesssev;
        }

        result.count2++;
        return result;
    }

    private GameState findAt(int x, int y) {
        Link link = (Link)((GameState)slots[6]).slots[0];
        while (link != null) {
            GameState item = link.item;
            if (item.hitsPoint(x, y)) return item;
            link = link.next;
        }

        return null;
    }

    private boolean handleSelectionEvent(GameState gState, int event, int arg) {
        int i2;
        GameState g;

        switch (event) {
            case -114: {
                updateFlags();
                return true;
            }
            case -128: {
                if (slots[7] != null) {
                    ((GameState)slots[7]).refreshState(arg != 0, false);
                    ((GameState)slots[8]).refreshState(arg != 0, false);
                }

                return false;
            }
            case -125: {
                boolean bl = slots[7] != null &&
                        ((GameState)slots[7]).isInChainOf(gState);
                boolean found = slots[8] != null &&
                        ((GameState)slots[8]).isInChainOf(gState);

                // Re-dispatches as event -111 only for arg 0 or 3, when the source is in the chain
                // of slots[7] or slots[8].
                if ((arg == 0 || 3 == arg) && (bl || found)) {
                    dispatchEvent(this, -111, 1);
                }

                break;
            }
            case -121:
            case -120:
            // When state 4 is set, arg 1 and 2 map to -1 and +1. Otherwise arg 3 and 4 do. A
            // direction with no items is consumed without action.
            case -119: {
                int dir = 0;
                if (getStateAt(4) != 0) {
                    if (arg == 1) dir = -1;
                    else if (arg == 2) dir = 1;
                } else {
                    if (arg == 3) dir = -1;
                    else if (arg == 4) dir = 1;
                }

                if (dir != 0) {
                    if (count2 <= 0) return true;

                    if (slots[7] != null) {
                        (dir == 1 ? (GameState)slots[7] : (GameState)slots[8])
                            .setFlag3(-121 != event);
                    } else if (-121 == event) {
                        dispatchEvent(this, -111, 1);
                    }

                    if (event == -119) {
                        if (kind == 58) scroll(dir, true);
                        else                           scroll(dir, true);
                    }

                    return true;
                }

                boolean cont = false;
                // Without a direction, kind 58 selects the first child whose state 8 equals arg,
                // if that child's state 4 is set or this object's state 8 is 0.
                if (kind == 58) {
                    for (i2 = 0;i2 < count2;i2++) {
                        g = ((GameState[])slots[6])[i2];
                        if ((g.getStateAt(4) != 0 || getStateAt(8) == 0) && arg == (byte)g.getStateAt(8)) {
                            setActiveIndex(i2, true, true, true);
                            g.setFlag3(-121 != event);
                            cont = true;
                            break;
                        }
                    }
                }

                // select the first child whose state 8 equals the argument
                if (cont) return true;
            }
        }

        return false;
    }

    /**
     * dirty is used as the element count. The removed slot is filled with the last element, so the
     * order is not kept.
     */
    private void removeChild(GameState child) {
        for (int i = 0;i < this.dirty;i++) {
            if (((GameState[])slots[0])[i] == child) {
                dirty--;
                ((GameState[])slots[0])[i] = ((GameState[])slots[0])[dirty];
                ((GameState[])slots[0])[dirty] = null;
                return;
            }
        }
    }

    private static TextBuffer getRecord(GameState column, byte row, int col) {
        return (TextBuffer)((GameState)column.slots[1]).getSlot(col + row*2);
    }

    private void adjustTo(GameState gState, boolean b2) {
        short[] offsets = new short[2];
        offsetBetween(offsets, gState, b2);
        move(offsets[0], offsets[1]);
    }

    private void initCells(TextBuffer[] parentField, int fieldCount, GameState url, int maxLen) {
        count = fieldCount;
        slots[6] = parentField;
        slots[4] = url;
        count2 = maxLen;
        buildMenu();
    }

    /**
     * Offers the event to each node up the previous-sibling chain, stopping at the first handler
     * that returns true.
     */
    public final void dispatchEvent(GameState source, int event, int arg) {
        GameState target = this;
        do {
            if (target.tryMatch(source, event, arg)) {
                return;
            }
            if (target.handleTypedEvent(source, event, arg)) {
                return;
            }
            target = target.getPrevSibling();
        } while (target != null);
    }

    /**
     * Links are set immediately only when dirty is 0 and this is not busy. Otherwise the child is
     * stored in slots[2].
     */
    private void addChildLink(GameState child) {
        if (dirty == 0 && !isBusy()) {
            setLinks(child, (GameState)slots[0]);
            return;
        }
        if (slots[2] != null) {
            slots[2] = child;
            return;
        }
        slots[2] = child;
    }

    /**
     * gState must be in the list, because curr is dereferenced after the scan.
     */
    private void removeFromList(GameState gState) {
        Link prev = null;
        Link curr = (Link)slots[0];

        while (curr != null) {
            if (curr.item == gState) break;
            prev = curr;
            curr = curr.next;
        }

        Link link = curr.next;
        if (prev == null) slots[0] = link;
        else prev.next = link;
    }

    private static boolean checkComplete(GameState gState) {
        return gState.isComplete3();
    }

    private void attachBase(GameState g) {
        setVisible(false);
        setSize(((GameState)slots[10]).width, ((GameState)slots[10]).height);
        centerIn((short)0, (short)0, g.width, g.height);
        ((GameState)slots[10]).propagate(this);
        propagate(g);

        for (int n = 0;n < count;n++) {
            ((GameState[])slots[8])[n].init();
        }
    }

    private void setupLayout(GameState page) {
        attachBase(page);
        ((GameState)slots[11]).updateFlags();
        ((GameState)slots[12]).setContentHeight(contentHeight(((GameState)slots[11])));
    }

    /**
     * The first child becomes both head and tail. Each later child points back to the previous
     * tail.
     */
    private void appendChild(GameState child) {
        if (slots[1] == null) {
            slots[1] = child;
            slots[2] = child;
        } else {
            child.slots[1] = slots[2];
            slots[2] = child;
        }
        ++count;
    }

    private GameState lookupCell(int depth) {
        return ((GameState[])slots[1])[extractBits(depth, 32767, 0)];
    }

    private GameState getTemplate(byte flag) {
        ((GameState)slots[4]).dirty = flag;
        ((GameState)slots[5]).link((GameState)slots[4], this);
        return (GameState)slots[5];
    }

    /**
     * Appends at the tail. g's next link is cleared first so that the list always ends in null.
     */
    private void appendToList(GameState g) {
        GameState last = (GameState)slots[3];
        g.slots[0] = null;

        if (last != null) {
            last.slots[0] = g;
        } else {
            slots[4] = g;
        }

        slots[3] = g;
        g.updateBounds();
    }

    /**
     * Walks g2's chain of previous siblings up to this, summing each level's origin minus its
     * state 2 and 3 values. If this is never reached, both offsets are 0.
     */
    private void offsetBetween(short[] offsets, GameState g2, boolean centered) {
        int a = 0;
        int b = 0;
        int dx = 0;
        int dy = 0;

        GameState sibling = g2.getPrevSibling();
        while (sibling != null && sibling != this) {
            dx += (sibling.originX - sibling.getStateAt(2));
            dy += (sibling.mode - sibling.getStateAt(3));
            sibling = sibling.getPrevSibling();
        }

        if (sibling == null) {
            offsets[0] = 0;
            offsets[1] = 0;
            return;
        }

        int dx2 = dx + g2.originX - getStateAt(2);
        int dy2 = dy + g2.mode - getStateAt(3);
        int halfW = dx2 + g2.width - this.width;
        int halfH = dy2 + g2.height - this.height;

        boolean selWide = g2.width > this.width;
        boolean selLong = g2.height > this.height;

        // An axis where g2 is larger than this aligns to the far edge when centered is set, and to
        // the near edge otherwise. Otherwise the offset moves only as far as needed to bring g2
        // back inside. For example, dx2 = -5 gives a = -5, and halfW = 7 gives a = 7.
        if (selWide) a = centered ? halfW : dx2;
        else {
            if (dx2 < 0) a = dx2;
            if (halfW > 0) a = halfW;
        }

        if (selLong) b = centered ? halfH : dy2;
        else {
            if (dy2 < 0) b = dy2;
            if (halfH > 0) b = halfH;
        }

        offsets[0] = (short) a;
        offsets[1] = (short) b;
    }

    private void updateSelection(GameState dropdown) {
        if (dropdown.getStateAt(4) == 0) {
            if (((GameState)slots[2]).isActive()) {
                // The box is unbound only when no cell of slots[1] has state 4 set.
                boolean rootEmpty = true;
                if (slots[1] != null) {
                    for (int n = 0;n < ((GameState)slots[1]).count2;n++) {
                        if (((GameState)slots[1]).getCell(n).getStateAt(4) != 0) {
                            rootEmpty = false; break;
                        }
                    }
                }

                if (rootEmpty) ((GameState)slots[2]).propagate((GameState)null);
            }
        } else {
            if (dropdown.getStateAt(6) == 0 || slots[2] == null) {
                return;
            }

            ((GameState)slots[2]).propagate((GameState)null);
            short boxW = shortPair(dropdown.width, dropdown.height)[0];
            short boxH = shortPair(dropdown.width, dropdown.height)[1];
            ((GameState)slots[2]).followChain(0).setSize(boxW, boxH);
            ((GameState)slots[2]).setSize(boxW, boxH);
            ((GameState)slots[2]).propagate(((GameState)slots[1]).followChain(0));

            // The box is raised by half of |11 - height|. For height 5 that is 6 / 2 = 3.
            int rawOffset = 11 - dropdown.height;
            int diff = Math.abs(rawOffset);

            ((GameState)slots[2]).setPosition(dropdown.originX, (short)(dropdown.mode - diff / 2));
            ((GameState)slots[2]).moveToFront();
        }
    }

    private GameState findPrevSibling(GameState parent) {
        GameState prev = null;
        GameState curr = (GameState)slots[4];

        while (curr != null) {
            if (parent == curr) break;
            prev = curr;
            curr = (GameState)curr.slots[0];
        }

        return prev;
    }

    private GameState getCell(int index) {
        return ((GameState[])slots[6])[index];
    }

    /**
     * Moves this node in front of sibling in the parent's list. Nothing is relinked when the
     * list's head and tail are the same node, or when sibling is this node. updateBounds runs in
     * every case.
     */
    private void relocateTo(GameState sibling) {
        GameState parent = (GameState)slots[1];

        if (parent.slots[3] != parent.slots[4] && this != sibling) {
            parent.unlinkSibling(this);

            GameState prev = parent.findPrevSibling(sibling);
            slots[0] = sibling;
            if (prev != null) prev.slots[0] = this;
            else parent.slots[4] = this;
        }

        updateBounds();
    }

    /**
     * Splits the text from source.count at separator bytes and trims spaces (32) from both ends of
     * each piece. Entry b holds piece b. The result is null when pieces <= 0.
     */
    private TextBuffer[] wrapText(GameState source, int pieces) {
        TextBuffer[] target = null;

        if (pieces > 0) {
            target = new TextBuffer[pieces];
            TextBuffer textBuffer = new TextBuffer();
            TextBuffer textBuffer2 = textBuffer;
            int b = 0;

            // The loop ends once no byte other than a separator remains before the terminating 0.
            // source.count is advanced as the text is consumed.
            while (true) {
                boolean more = false;
                if (((TextBuffer)source.slots[2]).data[source.count] != 0) {
                    for (int i = source.count; ((TextBuffer)source.slots[2]).data[i] != 0; ++i) {
                        if (!source.containsByte(((TextBuffer)source.slots[2]).data[i])) {
                            more = true;
                            break;
                        }
                    }
                }

                if (!more) break;

                TextBuffer piece = new TextBuffer();
                int limit = cStringLength(((TextBuffer)source.slots[2]).data);
                while (source.count < limit) {
                    byte by = ((TextBuffer)source.slots[2]).data[source.count++];
                    if (source.containsByte(by)) {
                        if (cStringLength(piece.data) > 0) break;
                        continue;
                    }
                    piece.append(TextBuffer.fromByte(by).data);
                }
                piece = new TextBuffer(piece);
                while (cStringLength(piece.data) > 0 && piece.data[0] == 32) {
                    piece.delete(0, 1);
                }
                int i = cStringLength(piece.data) - 1;
                while (i >= 0 && piece.data[i] == 32) {
                    piece.delete(i, 1);
                    i = cStringLength(piece.data) - 1;
                }
                textBuffer2.set(piece);
                textBuffer = new TextBuffer(textBuffer2);
                target[b++] = textBuffer;
            }
        }

        return target;
    }

    private void removeItem(GameState item) {
        acquireLock();
        for (int n = 0;n < 1;n++) {
            if (((GameState[])slots[1])[n] == item) {
                ((GameState[])slots[1])[n] = null;
                break;
            }
        }
        releaseLock();
    }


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
        addPopup((GameState) slots[11]);
    }

    private void setTarget(GameState target) {
        // Work is only done when the target changes. Setting null clears it without calling
        // layoutText or updateBounds.
        if (slots[4] != target) {
            slots[4] = target;
            if (target == null) {
                return;
            }
            layoutText();
            updateBounds();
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
        // The item is read at the current index before findEnabledChild moves it, so each call
        // returns the next entry.
        GameState item = ((GameState[]) ((GameState) slots[1]).slots[0])[count];
        findEnabledChild();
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
        // Only mode 0, when flag is true, records in height whether the selection stands (it can
        // be demolished) and in originX whether the stage has another type to put in its place.
        if ((byte) this.mode == 0) {
            GameState selection = (GameState) getDisplayNode().slots[1];
            height = (short) (selection.isComplete3() ? 1 : 0);
            originX = (short) (getRoot().tryPlace(selection) ? 1 : 0);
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
        initSubview(owner, value);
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
        setModel(text);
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
                clear(true);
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
                    ((GameState) slots[5]).setHelper(this);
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
                initDialog();
                count = 1114146;
                return;
            case 22:
                allocSlots((short) 22, 1, 0, -1, 0, -1, 0, -1);
                clearFirstSlot();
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
                    // This reads entry 0 of the channel array in slot 1 of the sound pool.
                    GameState child1 = ((GameState[]) getPool().slots[1])[0];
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
                    // The child array size comes from childCount(), which is read while the
                    // object is still being built.
                    GameState[] children = new GameState[childCount()];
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
                allocateCounters();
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
                    ((GameState) slots[11]).init();
                    registerSelf();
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
                resetWidget();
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
                clearFirstSlot();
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
                clearFirstSlot();
                return;
            case 131:
                allocSlots((short) 131, 3, 0, -1, 0, 0, 0, -1);
                initDialog();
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
                initDialog();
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
                    ((GameState) slots[1]).setHelper(this);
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
                clearState();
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
                allocateCounters();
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
                initDialog();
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
                    ((GameState) slots[4]).setHelper(this);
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
                    if (slots[1] == null) {
                        length = 0;
                    } else {
                        length = ((byte[]) slots[1]).length;
                    }
                    return length;
                }
                return count;
            }
            // Index is narrowed to a byte here, so values outside -128..127 wrap around.
            return ((GameState) slots[1]).getMax((byte) width);
        }
        int length;
        if (slots[1] == null) {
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
        ((GameState[]) slots[3])[0].updateBounds();
        ((GameState) slots[15]).setVisible(false);
        slots[6] = null;
        GameState child = new GameState((GameState) slots[15], 43);
        slots[6] = child;
    }
}
