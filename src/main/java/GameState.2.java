import java.util.Vector;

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
  public int depth;
  public short kind;
  public Object[] slots;
  public short originX;
  public int index2;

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
        // Emits once for each amount-length interval that has passed, so a long delta can emit
        // several times. This relies on amount being positive, or the loop would not end.
        while (this.depth <= 0) {
          emit((short) (this.count + getStepBase()));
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
                this.slots[7] = (GameState) current.slots[4];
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
              holder.attach(combined);
              helper.buildChildren();
              originX = 3;
              return;
            case 3:
              if (second.isComplete2() && combined.isComplete2() && helper.isComplete2() && holder.isComplete2() && first.isComplete2()) {
                if (useNew != 0) {
                  first.init();
                  combined.init();
                  second.layout((GameState) this.slots[8]);
                } else {
                  GameState source = getDisplayNode();
                  this.count2 = source.getCurrentIndex();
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
                helper.init();
                GameState target = (GameState) second.slots[1];
                ((GameState) this.slots[3]).layoutStep(target.getCurrentIndex(), target.resolveValue(), 1, true, true, false);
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
        if (!isPaused()) {
          this.count2 -= delta;
          if (this.count2 <= 0) {
            setDone(true);
          }
        }
        return;
      case 43:
        if (isComplete2()) {
          // phase runs 0 to 3. Existing parts are released before they are replaced, unless the
          // session still shares them with the current state; in that case only the slots[5] flag
          // is set.
          if ((byte) this.height == 0) {
            if ((GameState) this.slots[0] != null) {
              GameState session = getLayerNode();
              // A shared object is not released here, because the session still refers to it.
              if ((GameState) session.slots[2] != null && (GameState) session.slots[2] == (GameState) getRoot().slots[0]) {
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
            if ((GameState) this.slots[4] != null) {
              GameState session = getLayerNode();
              if ((GameState) session.slots[7] != null && (GameState) session.slots[7] == (GameState) getRoot().slots[4]) {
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
            ((GameState) this.slots[0]).init();
            if ((GameState) this.slots[1] != null) {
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
            ((GameState) this.slots[1]).init();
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
            ((GameState) this.slots[3]).show();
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
            short[] coords = scaleSize(target.width, target.height);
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
            if ((GameState) this.slots[1] != null) {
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
            if (overlay.isComplete2()) {
              overlay.setMirror(true);
              sequence.popIndex();
            }
          } else if (action == 4) {
            GameState[] entries = (GameState[]) ((GameState) root.slots[11]).slots[3];
            entries[0].persistSettings(0);
            entries[1].persistSettings(0);
            GameState firstEntry = entries[0];
            GameState secondEntry = entries[1];
            // The entry with the higher amount is kept in slot 0, and the other's text is appended
            // to it; slot 1 is always cleared.
            if (secondEntry.count2 > firstEntry.count2) {
              ((TextBuffer) secondEntry.slots[2]).append((TextBuffer) firstEntry.slots[2]);
              entries[0] = secondEntry;
              entries[1] = null;
            } else {
              ((TextBuffer) firstEntry.slots[2]).append((TextBuffer) secondEntry.slots[2]);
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
            if (panel.isComplete2()) {
              panel.show();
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
        if (((GameState) this.slots[1]).isComplete2()) {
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
        // Expires once 3000 time units have added up.
        if (this.count >= 3000) {
          expire();
        }
        return;
      case 152:
        {
          if (((GameState) this.slots[8]).isComplete2()) {
            tick(time, delta);
          }
          if (getStateAt(7) != 0) {
            ((GameState) this.slots[7]).drain(delta);
            GameState frame = (GameState) this.slots[9];
            int scrollX = ((GameState) this.slots[7]).getPosX();
            int scrollY = ((GameState) this.slots[7]).getHighWord();
            GameState cell = (GameState) frame.slots[2];
            int cellX = cell.getCurrentIndex();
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
              instance.packRect(frame.getShortAt(0), frame.getShortAt(1), frame.getShortAt(2), frame.width);
              instance.packRect(frame.height, frame.originX, frame.mode, frame.dirty);
              frame.setShortAt(0, frame.height);
              frame.setShortAt(1, frame.originX);
              frame.setShortAt(2, frame.mode);
              frame.width = frame.dirty;
            }
            GameState pending = (GameState) getRoot().slots[4];
            if (pending.dirty != 0) {
              pending.dirty = 0;
              ((GameState) this.slots[13]).refreshLayout();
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
        prepareFrame();
        for (int idx = 0; idx < 3; idx++) {
          ((GameState[]) this.slots[0])[idx].update(time, delta);
        }
        return;
      case 166:
        {
          if ((GameState) this.slots[1] == null) {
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
          if ((GameState) this.slots[1] == null) {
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
          // A long pause such as a stall is clamped to 500 so one update cannot move everything
          // forward too far.
          if (delta > 500) {
            limited = 500;
          }
          // An overlay handler that takes the update blocks the rest of this frame.
          if ((GameState) this.slots[10] != null && ((GameState) this.slots[10]).handleUpdate(time, limited)) {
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
          GameState world = getRoot().getRenderChild();
          GameState worldPart = (GameState) getRoot().getRenderChild().slots[1];
          if (!world.isOver() && worldPart.isExpired()) {
            if (canRestart()) {
              ((GameState) this.slots[12]).setDone(true);
            }
            resetState();
          }
          GameState hud = (GameState) this.slots[13];
          GameState currentWorld = getRoot().getRenderChild();
          // Input is unblocked once the slots[16] counter reaches zero or the world flag is set; a
          // set flag also interrupts the actor and clears the hud flag.
          if (((GameState) this.slots[16]).count <= 0 || currentWorld.dirty != 0) {
            if (currentWorld.dirty != 0) {
              ((GameState) this.slots[12]).interrupt();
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
            ((GameState) this.slots[12]).interrupt();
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
          if ((GameState) this.slots[3] != null) {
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
            if (remaining == null && (GameState) this.slots[2] != null) {
              this.slots[1] = (GameState) this.slots[2];
              this.slots[2] = null;
            }
          }
          if (isActive()) {
            int hasLeaving;
            if ((GameState) this.slots[3] != null) {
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
                loader.dirty = (short) savedFlag;
              }
              if (incoming.index == 1 && incoming.isComplete2()) {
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
                  incoming.init();
                }
                incoming.propagate(getInstance());
                incoming.show();
                GameState[] extras = (GameState[]) ((GameState) getInstance().slots[11]).slots[10];
                for (int idx = 0; idx < 7; idx++) {
                  if (extras[idx] != null) {
                    extras[idx].show();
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
                if ((GameState) this.slots[2] != null) {
                  transfer((GameState) this.slots[2], incoming);
                  this.slots[2] = null;
                } else {
                  switch (incoming.kind) {
                    case 4:
                    case 19:
                    case 144:
                    case 161:
                    case 164:
                      incoming.activate();
                      break;
                    case 23:
                      ((GameState) incoming.slots[2]).restart();
                      break;
                    case 34:
                    case 94:
                    case 129:
                      incoming.activateAll();
                      ((GameState) incoming.slots[9]).restart();
                      break;
                    case 42:
                    case 95:
                      incoming.activate();
                      ((GameState) incoming.slots[12]).setVisible(true);
                      break;
                    case 53:
                      incoming.activate();
                      incoming.startTimer();
                      break;
                    case 75:
                      incoming.activateAll();
                      break;
                    case 100:
                      incoming.activate();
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
          // slots[4] is finished once nothing is busy.
          if (!isBusy()) {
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
}
