import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameState
{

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
        if (session.isReady()
            && session.isActive()
            && session.instantReward(zoneId))
        {
            markChanged();
            stateValue = -25;
        }

        btn0.setVariant((byte) stateValue);
        
        boolean btn0Active = (stateValue != 0);
        
        if (btn0Active)
            insertRow((GameState) slots[12], btn0, 0);
        
        TextBuffer pattern = (TextBuffer) currentMap.slots[1];

        stateValue = 0;
        if (session.isReady())
        {
            if (session.isActive()
                    && session.checkPattern(pattern))
            {
                markChanged();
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
            ((GameState) slots[14]).setActive(
                    checkSlot((GameState) slots[12], 0));
        }
        else
        {
            ((GameState) ((GameState) slots[10]).slots[2])
                    .propagate((GameState) null);
            ((GameState) slots[7]).setToggle(false);
            ((GameState) slots[14]).setActive(false);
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
            mgr.setCount(typeCount);
            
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
                    int offset = computeShare((GameState) mgr.slots[7],
                            count);
                    setItemValue(masterData, (byte) type - 1, offset);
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
            
            int num = 0;
            num += (((GameState) this.slots[2]).getLimit(
                    (byte) 0) - 100) * 2;
            num += (((GameState) this.slots[2]).getLimit(
                    (byte) 1) - 100) * 2;
            num += (((GameState) this.slots[2]).getLimit(
                    (byte) 2) - 100) * 2;
            num += (((GameState) this.slots[2]).getLimit(
                    (byte) 3) - 100) * 2;
            num += (((GameState) this.slots[2]).getLimit(
                    (byte) 4) - 100) * 2;
            // Averages the five values' deviation from 100, doubled, and then scales by 1/100.
            // Five values of 150 give (100*5)/5/100 = 1.
            num /= 5;
            num /= 100;
            
            bonusChance = 20 + num + itemRunoffScore;
            bonusChance -= itemAging;
        }

        // With no positive chance the loop is skipped, and no generator state is consumed.
        if (bonusChance > 0)
        {
            for (int num15 = 0; num15 < borrowedGold; num15++)
            {
                // Linear congruential step on the shared generator state.
                GameState rng = quarivik.random;
                // Advances the shared 32-bit state as state * 214013 + 2531011 and keeps the upper
                // 32 bits of the 64-bit product, masked to 31 bits, as the draw. The low 32 bits
                // are written back as the next state, so every caller of this generator sees the
                // sequence move.
                long seed = quarivik.random.count * 214013L + 2531011L;
                final int num18 = (int) (seed >> 32) & 0x7fffffff;
                rng.count = (int) seed;
                // The draw modulo 101 lies in 0..100, so a bonusChance of 100 or more always
                // succeeds. A bonusChance of 50 succeeds on 51 of the 101 outcomes.
                if (0 + num18 % 101 <= bonusChance)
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
            borrowedGold2 += itemValue * ih3.getBase() / (itemInflation * 1);
        }

        // Shrinks the remaining population by a percentage and clamps the result at 0, because a
        // large modifier can push it negative.
        int num36 = population4 - (population4 - itemPromoted2)
                * (100 - halfLimit((byte) 6) + ((int[]) this.slots[7])[3]) / 100;
        if (num36 < 0)
            num36 = 0;

        int goldPresent2;
        if (population4 > 0)
        {
            goldPresent2 = num36 * 100 / population4 + borrowedGold2 / 2;
            // The result is reported as a percentage and is capped at 100.
            if (100 < goldPresent2)
                goldPresent2 = 100;
        }
        else
            goldPresent2 = 0;

        this.setScaledStat((byte) 9, goldPresent2);

        // Slots 0 to 3 of the modifier array last one turn and are cleared only after every use
        // above.
        for (int num37 = 0; num37 < 4; num37++)
            ((int[]) this.slots[7])[num37] = 0;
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

    private void resetSelection()
    {
        if (dirty != 0)
        {
            GameState pool = (GameState) ((GameState) getInstance().slots[11]).slots[8];
            // Slot m_index1 is recycled only when the pool's buffer size is 0.
            if (pool.count == 0)
                index2 = pool.recycle(index2);
            dirty = 0;
        }
        count2 = 0;
        ((GameState) slots[1]).resetState();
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

        updateBounds2();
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
        if ((Player) slots[2] == null)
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
        this.slots[1] = findAt(this.count,
                this.count2);

        if ((GameState) this.slots[1] != null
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
        
        if (!isReady())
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

        ((GameState) slots[1]).propagate(this);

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
            nodes[i].update();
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
            ((GameState[]) slots[3])[i].update();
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
            split.slots[1] = (GameState) this.slots[9];
        }

    }

    private void ensureEnabled()
    {
        if (!((GameState) this.slots[1]).isVisible())
        {
            ((GameState) this.slots[1]).setVisible(true);
            ((GameState) this.slots[2]).updateBounds2();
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
        updateBounds2();
        // The right and bottom edges are inclusive. An origin of 2 with a right edge of 5 gives a
        // width of 4.
        width = (short) (newRight + 1 - originX);
        height = (short) (newBottom + 1 - mode);
        updateCollision();
        updateBounds2();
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
}
