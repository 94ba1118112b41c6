import java.util.Vector;

public final class GameState
{
	public short	dirty;
	public int	index;
	public static short[]	shortTable;
	public int	count;
	public short	mode;
	public static int[]	indexTable;
	public int	count2;
	public int	offset;
	public static int[]	scratch = new int[8];
	public static boolean	enabled;
	public static int	nextId = 1;
	public short	width;
	public short	height;
	public static GameState	instance;
	public int	depth;
	public short	kind;
	public Object[]	slots;
	public short	originX;
	public int	index2;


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
				return getController().isStageReady() && ((GameState)slots[1]).canMove();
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
						// `marker` is cleared to -1 before `setState` runs, so the pending event
						// is taken exactly once per pass.
						byte event = (byte)originX;
						originX = -1;
						setState( event );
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
					if ( item.checkPending() )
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

			((GameState)getRoot().slots[2]).resetTable();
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
				if ( (GameState)slots[1] != null ) ((GameState)((GameState)slots[1]).slots[14]).invalidateLayout();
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
				if ( (GameState)slots[1] != null )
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
					GameState parent = getParent();
					// The sibling is moved to the end only when the parent's slots 3 and 4 differ,
					// so a parent whose slots 3 and 4 are the same object is left as is.
					if ( (GameState)parent.slots[3] != (GameState)parent.slots[4] ) {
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
				handleEvent( 0, 0 );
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
							setItemValue( (GameState[])model.slots[15], (byte)i, computeShare( (GameState)model.slots[7], value ) );

							((int[])slots[3])[i] = value;
						}
					}

					if ( this.kind != 41 )
						recalculateBudget();
					else
						syncMaterialItemData();

					GameState selection = getSelection();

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
				if ( (GameState)slots[7] != null ) {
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

		if ( (GameState)slots[7] != null && count2 > 0 ) {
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
				room = (short)(getContentSize() - (getScrollOffset() + getViewportExtent()));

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
				if ( item instanceof GameState && reachable( ((GameState)item).kind, (short)180 ) ) {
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
				if ( (GameState)slots[0] != null && ((GameState)slots[0]).getStateAt( 4 ) != 0 ) {
					((GameState)slots[0]).setChecked( state );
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
				((GameState)slots[0]).getChildAt( 0 ).setModel( model );
				return;
		}

		slots[5] = model;
		count = cStringLength( ((TextBuffer)slots[5]).data );
		updateContent();
		short first;
		if ( 0 >= getStateAt( 4 ) && getStateAt( 4 ) > 0 )
			first = (short)(getStateAt( 4 ) - 1);
		else
			first = 0;
		setStateAt( 3, first );
		invalidateLayout();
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
				addChild2( (GameState)slots[9] );
				break;
			case 1:
				releaseItemB();
				break;
			case 2:
				releaseItemB();
				if ( panel.isOpen() ) {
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
				showMenu();
				break;
			case 7:
				releaseNode();
				handleCommand( (byte)0 );
				break;
			case 8:
				{
					if ( controller.hasOpenChild() ) {
						byte index = getSelection().getCurrentTileType();
						GameState attached = (GameState)controller.slots[1];
						short col = attached.dirty;
						short row = attached.height;
						panel.setLocked( true );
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
					addChild2( (GameState)slots[17] );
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
					if ( (GameState)first.slots[4] != null ) {
						first.setFocus( ((GameState)first.slots[4]).getCell( ((GameState)first.slots[4]).depth ).getChildAt( 0 ).getChildAt( 0 ) );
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
						GameState cursor = getSelection();
						slots[3] = (GameState)cursor.slots[1];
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
							((GameState)panel.slots[21]).expand();
						}
						applyIndex( cursor.getCurrentTileType() );
						return;
					}

					GameState entry = (GameState)slots[4];
					byte category = entry.getKind();
					GameState names = (GameState)getRoot().slots[0];
					int icon;
					if ( entry.checkPending() )
						icon = 10;
					else if ( entry.canUseSlot() )
						icon = 12;
					else
						icon = 11;
					((GameState)panel.slots[16]).setIcon( icon );
					panel.setCategory( category );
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
					panel.setDescription( new TextBuffer( names.findIndexedRecord( (GameState)panel.slots[20], category ) ) );
					panel.applyMode( category, false );
					// -1 marks no pending event.
					originX = -1;
					return;
				}
			case 41:
				((GameState)slots[1]).resetItems();
				setEnabledState( false );
				count2 = 3000;
				updatePosition();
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
					bindTo( (GameState)owner.slots[12], 0 );
					TextBuffer model = (TextBuffer)source.getSlot( slot );
					assignModel( (GameState)owner.slots[11], model, false );
					((GameState)owner.slots[13]).setVariant( variantOf( (GameState)owner.slots[11] ) );
					return;
				}
			case 106:
				setupDefault();
				slots[3] = new GameState( new GameState( 45 ), 67 );
				return;
		}

		setupDefault();
	}
}
