import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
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
	public short kind;
	public Object[] slots;
	public short originX;
	public int index2;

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
		return ((GameState) slots[0] == null && (isDeferred() || ((GameState) slots[3]) != null));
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
		return ((byte) this.originX == 4 && (GameState) slots[6] != null
				&& ((GameState) slots[6]).isComplete2());
	}

	private void releaseItemA() {
		if ((GameState) slots[17] != null) {
			removeChild3((GameState) slots[17]);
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
		if ((GameState)slots[9] != null) {
			removeChild3((GameState) slots[9]);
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
				int w = pw + font.getScore2(b, (pw == 0), true);
				// A char that exactly fills the width is accepted only if the next char has flag
				// 8.
				if (w > mw) fits = false;
				else if (w == mw) fits = ((fl & 8) != 0);
				pw += font.getScore2(b, (pw == 0), false);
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
						breakW = pw - font.getScore2(b, (pw == 0), false);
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
							breakW -= font.getScore2(c, (breakW == 0), false);
							hyphenPos--;
							if (hyphenPos >= 0) {
								c = cs.data[hyphenPos];
							}
						}
						// The last kept char is re-measured with the end-of-line flag so its width
						// matches how it is drawn.
						if (hyphenPos > getValueAt(table, (lines - 1))) {
							int trimmed = breakW - font.getScore2(c, (breakW == 0), false);
							breakW = trimmed + font.getScore2(c, (trimmed == 0), true);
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
			// Height is lines times the line step, minus the last-line gap, plus the font length.
			setSize(mw, (short)(last * getLineHeight()
					- getFontMetric()
					+ ((GameState) slots[4]).getLength()));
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
	public final void updateBounds2() {
		GameState top = this;
		GameState screen = instance;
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
			if ((GameState)slots[6] == p) {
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
		addChild(pamphlet);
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
		if ((GameState) slots[8] != null) {
			GameState top = (GameState) ((GameState) slots[5]).getSlot(1);
			((GameState) slots[7]).slots[0] = top;
			GameState mid = (GameState) ((GameState) slots[5]).getSlot(2);
			((GameState) slots[6]).slots[0] = mid;
			((GameState) slots[8]).propagate((GameState) slots[2]);
		}
		for (int i = 0; i < this.count; i++) {
			((GameState[]) slots[3])[i].step3();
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
				.isBlocked()) {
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
			if ((Player) slots[2] != null) ((Player) slots[2]).close();
			slots[2] = null;
		}
		releaseLock();
		return ((Player) slots[2] != null);
	}

	private boolean hasFlag(int bit) {
		return ((offset & bit) != 0);
	}

	private boolean isLocked() {
		return (2 == (byte) this.height);
	}

	private byte resolveAction(boolean forward) {
		GameState c = getDefaultChild();
		int gx = c.getCurrentIndex();
		int gy = c.resolveValue();
		GameState mc = (GameState) slots[1];
		GameState pool = mc.getNextChild();
		GameState hit = pool.findAt(gx, gy);
		if (hit.isTriggered()) {
			return 2;
		}
		byte rank = hit.getKind();
		byte result = 5 <= ((GameState)hit.slots[1]).countOf((byte)hit.width) ? (byte) 1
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
			getDefaultChild().updateSelection2(hit);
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
		if ((GameState) slots[5] != null) {
			((GameState) slots[5]).propagate((GameState) null);
			slots[5] = null;
		}
		if ((GameState) slots[4] != null) {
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
		updateBounds2();
	}

	private boolean isFitting() {
		return (((GameState) slots[7]).followChain(0).rightEdge() <= ((GameState) slots[7]).width);
	}

	private void destroy() {
		for (int i = 0; i < this.count; i++) {
			((GameState[]) slots[8])[i].release();
		}
		if ((GameState)slots[10] != null) {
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
		updateBounds2();
	}

	// Width of one character in this font, as measureText adds it up: first marks the start of a
	// run and last its end.
	private int getScore2(byte ch, boolean first, boolean last) {
		return ((GameState) slots[1]).charWidth((GameState) slots[0], ch, first, last, true);
	}

	// Lets this node take an event: its own handler first, then the default one.
	private boolean offerEvent(GameState source, int code, int arg) {
		return tryMatch(source, code, arg) || handleEvent2(source, code, arg);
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
		if ((GameState) parent.slots[3] != (GameState) parent.slots[4]) {
			parent.unlinkSibling(this);
			parent.appendToList(this);
		}
	}
}
