import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
    public static boolean enabled = false;
    public static int nextId = 1;
    public short width;
    public short height;
    public static GameState instance;
    public int depth;
    public short kind;
    public Object[] slots;
    public short originX;
    public int index2;

    // Draws the image of playerVue; unless dirty is set, the target is clipped to this view first.
    private void drawRegion(GameState playerVue, short param2, short param3, short param4, short param5, short param6, short param7) {
    	
        short x1 = (short)(param2 + this.getShortAt(1));
        short y1 = (short)(param3 + this.getShortAt(2));
        
        short x2 = x1;
        short y2 = y1;
        short width = param6;
        short height = param7;
        
        // With dirty set the caller has already clipped the rectangle, so drawTiles sets it to
        // skip a second clip per tile piece.
        if(this.dirty == 0) {
        	
        	short mode = this.mode;
        	short _mode = this.width;
        	// Right edge of this view. For example, with mode 10 and a first short of 100, pieces
        	// past x 110 are cut off.
        	int koff = mode + this.getShortAt(0);
        	
        	int voff = x1 + param6;
        	int hoff = _mode + this.originX;
        	int shoff = y1 + param7;
        	
        	// Clamps the left and top edges to the view origin, which is mode on the x axis and
        	// width on the y axis.
        	if(mode > x1) x2 = mode;
        	if(_mode > y1) y2 = _mode;
        	if(koff < voff) voff = koff;
        	
        	if(hoff < shoff) shoff = hoff;
        	
        	// A piece wholly outside the view gets a zero or negative width here, and the check
        	// below draws nothing.
        	width = (short)(voff - x2);
        	height = (short)(shoff - y2);
        	
        }
        
        if(width > 0) {
        	
        	if(height <= 0) {
        		return;
        	}
        	
        	Image object3 = (Image)playerVue.slots[1];

        	setClipRect(x2, y2, width, height);
        	((Graphics)this.slots[9]).drawImage(object3, x2 - (param4 + (x2 - x1)), y2 - (param5 + (y2 - y1)), 20);
        	
        }
    	
    }
    
    // Repeats a source tile over the target rectangle, clipped to this view.
    private void drawTiles(GameState playerVue, short param2, short param3, short param4, short param5, short param6, short param7, short param8, short param9, short param10, short param11, short param12, short param13) {
    	
    	int x1 = this.getShortAt(1);
    	int x2 = this.getShortAt(2);
    	
        short x3 = (short)(param10 + x1);
        short y = (short)(param11 + x2);
        int koff = this.mode + this.getShortAt(0);
        int voff = x3 + param12;
        int hoff = this.width + this.originX;
        int shoff = y + param13;
        
        // Same clip as drawRegion. It is done once for the whole tiled area, before the loops.
        if(this.mode > x3) x3 = this.mode;
        if(this.width > y) y = this.width;
        if(koff < voff) voff = koff;
        if(hoff < shoff) shoff = hoff;
        
        short short0 = (short)(voff - x3);
        short short1 = (short)(shoff - y);
        
        if(short0 > 0) {
        	if(short1 <= 0) {
        		return;
        	}
        
        	int startX = x3 - x1;
        	int endX = startX + short0;
        	int startY = y - x2;
        	int endY = startY + short1;
        	
        	while(startY < endY) {
        		// Row position inside the repeating tile. For example, a tile height of 16 at row
        		// 37 past the origin gives 5.
        		int modY = (startY - param11) % param3;
        		// A band ends at the tile boundary or at the clipped bottom, whichever comes
        		// first.
        		int cal3 = endY - startY + modY;
        		if(param3 < cal3) {
        			cal3 = param3;
        		}
        		
        		int offY = 0;
        		int offX = 0;
        		
        		// Step to the next row band, so later bands start aligned to the tile grid.
        		int cal2 = cal3 - modY;
        		// offY and offX split the top inset param5 between target shift and source shift,
        		// so only one of the two is ever non-zero.
        		if((offY = param5 - modY) < 0) {
        			offY = 0;
        		}
        		
        		if((offX = modY - param5) < 0) {
        			offX = 0;
        		}
        		
        		int sY = 0;
        		int cal4 = 0;
        		// Height copied from the source, limited to param9 and to what is left of this
        		// band past the inset.
        		if(param9 < cal3 - param5) {
        			cal4 = param9;
        		}else {
        			cal4 = cal3 - param5;
        		}
        		
        		if((sY = cal4 - offX) < 0) {
        			sY = 0;
        		}
        		
        		int sX = startX;
        		
        	    while(sX < endX) {
        	    	
        	        int modX = (sX - param10) % param2;
        	        // Column version of the row band logic above. cal6 moves sX to the next tile
        	        // column.
        	        int cal5 = endX - sX + modX;
        	        if(param2 < cal5) {
        	          cal5 = param2;
        	          }
        	        
        	        int cal6 = cal5 - modX;
        	        int augX = 0;
        	        if((augX = param4 - modX) < 0) {
        	          augX = 0;
        	          }
        	        int negX = 0;
        	        if((negX = modX - param4) < 0) {
        	          negX = 0;
        	          }
        	        
        	        int sX2 = 0;
        	        if(param8 < cal5 - param4) {
        	          sX2 = param8;
        	          } else {
        	          sX2 = cal5 - param4;
        	          }
        	        
        	        if((sX2 = sX2 - negX) < 0) {
        	          sX2 = 0;
        	          }
        	        
        	        // Marks the target as already clipped, so drawRegion does not clip each piece
        	        // again. It is cleared after the loops.
        	        this.dirty = 1;
        	        this.drawRegion(playerVue, (short)(sX + augX), (short)(startY + offY), (short)(param6 + negX), (short)(param7 + offX), (short)sX2, (short)sY);
        	        sX += cal6;
        	        
        	    }
        	    
        	    startY += cal2;
        	
        	}
        	
        	// Reset so later direct drawRegion calls clip again. This reset is skipped when the
        	// clipped height is zero and the method returns early.
        	this.dirty = 0;
        	
        }
    }

    private void attachSound(GameState playerVue) {
    	
    	// Kind 0x79 only forwards to the node in slot 0. Every other kind holds the player link
    	// itself.
    	if(this.kind != 0x79) {
    	
        // The lock is taken for the whole rebinding and released on both exits below.
        this.acquireLock();
      
        if((GameState)this.slots[0] != null) {
        	
        	 if (this.isPlaying() || this.isComplete2() && ((GameState)quarivik.root.slots[1]).getStateAt(4) == 0) {
        		 this.rewind();
        	 }
        	 
        	 // Rebinding the same source while its player still exists keeps playback and returns
        	 // early.
        	 if ((GameState)this.slots[1] == playerVue && (Player)((GameState)this.slots[0]).slots[2] != null) {
        		 this.releaseLock();
        		 return;
        	 }
        	 
        	 // An old player that is still live is shut down before the new source is bound. State
        	 // 300 is skipped.
        	 if (((GameState)this.slots[0]).playerState() != 300 && (Player)((GameState)this.slots[0]).slots[2] != null) {
        		 GameState previous = (GameState)this.slots[0];
        		 if (previous.kind != 0x51) {
                     previous.closePlayer();
                     } else {
                     previous.finish();
                     }
            }
        }
        
        this.slots[1] = playerVue;
        if ((GameState)this.slots[1] != null) {
            GameState player = (GameState)playerVue.slots[0];
            this.slots[0] = player;
            // The player is created only when missing, so reattaching does not restart an existing
            // one.
            if ((Player)player.slots[2] == null) {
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
    	
        ((GameState)this.slots[0]).attachSound(playerVue);
    	
    }

    private GameState getActiveChild() {
    	
    	if(this.kind != 0x79) {
    		return (GameState)this.slots[1];
    	}
    	
        return ((GameState)this.slots[0]).getActiveChild();
        
    }
    
    private GameState handleCommand(int param2) {

        // When kind is 198 the command switch is skipped entirely and the child is returned
        // directly.
        if(this.kind == 198) {
        	return this.followChain(param2);
        }
	        
	    switch(param2) {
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
	    	
	        return this.followChain(param2);
	    }
    
    private void setSecondary(GameState playerVue) {
        if(this.kind != 29) {
            this.slots[1] = playerVue;
            return;
        }

        ((GameState)this.slots[1]).setSecondary(playerVue);
    }

    private void setTertiary(GameState playerVue) {
        if(this.kind != 29) {
            this.slots[2] = playerVue;
            return;
        }

        ((GameState)this.slots[1]).setTertiary(playerVue);
    }
    
    private void setPrimary(GameState playerVue) {
        if(this.kind != 29) {
            this.slots[0] = playerVue;
            return;
        }

        ((GameState)this.slots[1]).setPrimary(playerVue);
    }

    private void readState(GameState playerVue) {
        switch(this.kind) {
            case 24: {
                this.loadState(playerVue, true);
                return;
            }
            case 57: {
                this.count = playerVue.readByte();
                return;
            }
            case 43: {
            	if(playerVue.height != 0) {
            		((GameState)this.slots[3]).readState(playerVue);
            	}
                return;
            }
            case 108: {
                this.count2 = playerVue.readShort();
                this.depth= playerVue.readByte();
                this.count = playerVue.readInt();
                this.mode = playerVue.readByte();
                this.originX = playerVue.readByte();
                return;
            }
            case 156: {
                this.seekTo(0);
                // The flag is stored as an int, and only the value 1 counts as true. writeState
                // writes 1 or 0.
                boolean boolean2 = (playerVue.readInt() == 1 ? true : false);
                this.setFlag2(boolean2);
                byte[] object2 = (byte[])this.slots[1];
                int size = this.size();
                byte[] object3 = (byte[])playerVue.slots[1];
                // Copies size2 bytes from the reader's buffer at its cursor count2, then moves the
                // cursor past them.
                System.arraycopy(object3, playerVue.count2, object2, 0, size);
                playerVue.count2 += size;
                this.dirty = 0;
                return;
            }
            case 168: {
                for(int i = 0; i < 10; ++i) {
                    ((int[][])this.slots[3])[i][0] = playerVue.readInt();
                }
                return;
            }
            case 145: {
            	if(playerVue.height != 0) {
            		int normal;
            		// Any byte other than 1 reads as 0.
            		if(playerVue.readByte() == 1) {
            			normal = 1;
            		}else {
            			normal = 0;
            		}
            		
            		// remaining stored values are skipped
            		playerVue.readShort();
            		playerVue.readByte();
            		playerVue.readByte();
            		playerVue.readShort();
            		playerVue.readShort();
            		playerVue.readByte();
            		playerVue.readInt();
            		playerVue.readInt();
            		
            		GameState object = (GameState)((GameState)getInstance().slots[11]).slots[9];
            		object.dirty = ((short)normal);
            		// Playback is rewound when the stored flag is 0.
            		if(normal == 0) {
            			((GameState)object.slots[0]).rewind();
            		}
            	}
                return;
            }
            default: {
                this.readPosition(playerVue);
            }
        }
    }

    private void writeState(GameState playerVue) {
        switch(this.kind) {
            case 24: {
                this.saveState(playerVue, true);
                return;
            }
            case 57: {
                playerVue.writeByte((byte)this.count);
                return;
            }
            case 43: {
                if((GameState)this.slots[1] != null) {
                    GameState object3 = (GameState)this.slots[1];
                    GameState object2 = ((GameState[])((GameState)getInstance().slots[11]).slots[3])[0].getChild(0);
                    ((GameState)object3.slots[2]).saveState(object2, true);
                    object2.setFlag2(true);
                }
            	
            	((GameState)this.slots[3]).writeState(playerVue);
            	playerVue.setFlag2(true);
            	
                return;
            }
            case 108: {
            	
            	playerVue.writeShort((short)this.count2);
            	playerVue.writeByte((byte)this.depth);
            	playerVue.writeInt16(this.count);
                
                if((GameState)this.slots[1] != null) {
                	// Both branches write 0, so loading reads a zero mode byte for this field.
                	playerVue.writeByte((byte)0);
                }else {
                	playerVue.writeByte((byte)0);
                }
                
                playerVue.writeByte((byte)this.originX);
                
                return;
            }
            case 156: {
                this.seekTo(0);
                // Written as the 1 or 0 int that readState case 156 expects.
                int i = this.height != 0 ? 1 : 0;
                playerVue.writeInt16(i);
                byte[] object2 = (byte[])this.slots[1];
                int i1 = this.size();
                playerVue.writeBytes(object2, i1);
                this.dirty = 0;
                return;
            }
            case 168: {
                for(int i = 0; i < 10; ++i) {
                	playerVue.writeInt16(((int[][])this.slots[3])[i][0]);
                }
                return;
            }
            case 145: {
            	GameState renderObject = (GameState)((GameState)getInstance().slots[11]).slots[9];
            	short dirty = renderObject.dirty;
            	short width = ((GameState)renderObject.slots[0]).getLevel();
            	
            	if(dirty != 0) {
            		playerVue.writeByte((byte)1);
            	}else {
            		playerVue.writeByte((byte)0);
            	}
            	// The constant fields after the width keep the record length matching what
            	// readState case 145 skips.
            	playerVue.writeShort(width);
            	playerVue.writeByte((byte)0);
            	playerVue.writeByte((byte)0);
            	playerVue.writeShort((short)0);
            	playerVue.writeShort((short)0);
            	playerVue.writeByte((byte)0);
            	playerVue.writeInt16(1);
            	playerVue.writeInt16(1);
            	
            	playerVue.setFlag2(true);
            	
                return;
            }
        }

        // Default record is two bytes, the low bytes of dirty and height. Values above 255 are
        // cut.
        playerVue.writeByte((byte)this.dirty);
        playerVue.writeByte((byte)this.height);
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

    private boolean tryPlace(GameState pv) {
        if(this.kind != 10) {
            return ((GameState)this.slots[5]).tryPlace(pv);
        }
        
        byte byt1 = pv.getKind();
        short dirty = pv.dirty;
        short height = pv.height;
        
        boolean result = pv.isTriggered();
        if(result) {
        	GameState node = new GameState(33);
        	this.copyMatching(node, (byte)3, false, false, true, byt1, dirty, height);
        	
        	int count = 0;
        	// Placement succeeds only when at least one matching entry was collected into the
        	// temporary node.
        	if(node.count2 == 0) {
        		count = 1;
        	}
        	
        	boolean placed = false;
        	if(count == 0) {
        		placed = true;
        	}
        	result = placed;
        }
        
        return result;
    }

    // Inserts every matching entry at the front of node's byte list.
    private void copyMatching(GameState node, byte byt, boolean bool, boolean bool2, boolean bool3, byte byt2, int n, int n2) {
        GameState node2 = this.getSelection();
        GameState node3 = (GameState)this.getRoot().slots[0];
        int n3 = this.getDefaultValue();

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

    private void paintSprite(int n, GameState node, short s, short s2, short s3, short s4, boolean bl, boolean bl2) {
        int n2 = n << 3;
        short[] sArray = (short[])this.slots[1];
        // Fields 4 and 5 are the sprite's draw offset. Fields 0 to 3 are the source rectangle, and
        // 6 and 7 are the tile size.
        short s5 = (short)(s + sArray[n2 + 4]);
        short s6 = (short)(s2 + sArray[n2 + 5]);
        if (bl || bl2) {
            node.drawTiles((GameState)this.slots[0], sArray[n2 + 6], sArray[n2 + 7], (short)(s5 - s), (short)(s6 - s2), sArray[n2 + 0], sArray[n2 + 1], sArray[n2 + 2], sArray[n2 + 3], s, s2, s3, s4);
        } else {
            node.drawRegion((GameState)this.slots[0], s5, s6, sArray[n2 + 0], sArray[n2 + 1], sArray[n2 + 2], sArray[n2 + 3]);
        }
    }
    
    private void paintSpriteAt(int n, GameState node, short s, short s2) {
        this.paintSprite(n, node, s, s2, (short)0, (short)0, false, false);
    }

    private short layoutSprite(GameState node, GameState node2, int n, short s, short s2, boolean bl) {
        short s3 = s;
        short[] sArray = (short[])node.slots[1];
        int n2 = n << 3;
        short s4 = sArray[n2 + 6];
        short s5 = sArray[n2 + 4];
        if (bl) {
            s3 = (short)(s - s5);
        }
        
        node.paintSprite(n, node2, s3, s2, s4, sArray[n2 + 7], false, false);
        // Returns the x after this sprite, including its width and offset, so sprites can be laid
        // out in a row.
        return (short)(s3 + s4 + s5);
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

    private void updateSelection2(GameState playerVue) {
        switch(this.kind) {
            case 78: {
            	if((GameState)this.slots[1] != null && playerVue == (GameState)this.slots[1]) {
            		this.count = this.getCurrentIndex();
            		this.count2 = this.resolveValue();
            		this.slots[1] = null;
            		this.height = 0;
            	}
                return;
            }
            case 101: {
            	playerVue.originX = 0;
                playerVue.mode = 1;
                
                GameState object2 = (GameState)this.getSelection().slots[1];
                short x = playerVue.dirty;
                short y = playerVue.height;
                object2.markArea(x, y, playerVue.getIndex(), true);
                
                return;
            }
            case 103: {
                ((GameState)this.slots[1]).updateSelection2(playerVue);
                return;
            }
            default: {
                ((GameState)((GameState)this.slots[1]).slots[1]).updateSelection2(playerVue);
                this.getNextChild().updateSelection2(playerVue);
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

    private TextBuffer findRecord(GameState n, byte by) {
        return this.getRecord(n, by, 0);
    }

    private TextBuffer findIndexedRecord(GameState playerVue, byte byte2) {
        return this.getRecord(playerVue, byte2, 1);
    }
    
    private void setHelper(GameState node) {
        this.slots[5] = node;
    }

    private void loadState(GameState playerVue, boolean bool) {
        switch(this.kind) {
	        case 24:{
	            this.readPosition(playerVue);
	            this.width = playerVue.readByte();
	            if(bool == true) {
	            	this.mode = playerVue.readByte();
	            	this.originX = playerVue.readByte();
	            }
	            return;
	        }
	        case 0x65:{
	        	this.dirty = playerVue.readShort();
	            this.slots[0] = null;
	            // Always a fresh 300-entry array. The count comes first in the stream.
	            this.slots[0] = new GameState[300];
	            for(int i = 0; i < ((GameState[])this.slots[0]).length; ++i) {
	                ((GameState[])this.slots[0])[i] = null;
	            }

	            for(int i = 0; i < this.dirty; ++i) {
	            
		            GameState pv = new GameState(((GameState)getRoot().slots[0]), (byte)0, 0, 0);
		            pv.loadState(playerVue, bool);
		            ((GameState[])this.slots[0])[i] = pv;
	            }

	            // unused entries of the fixed 300-entry block are skipped
	            for(int i = 0; i < 300 - this.dirty; ++i) {
		            // Each skipped entry is 3 bytes, or 5 with bool, matching the padding in
		            // saveState.
		            playerVue.readByte();
		            playerVue.readByte();
		            playerVue.readByte();
		            if(bool == true) {
		            	playerVue.readByte();
		            	playerVue.readByte();
		            }
	            }
	            
	            return; 
	        }
	        default:{

	            for(int i = 0; i < 4; ++i) {
	                ((int[])this.slots[7])[i] = playerVue.readInt();
	            }
	            
	            ((GameState)this.slots[5]).readState(playerVue);
	            ((GameState)this.slots[2]).readState(playerVue);
	            ((GameState)this.slots[1]).loadState(playerVue, bool); 
            
	        }
        }
    }

    private void saveState(GameState playerVue, boolean bool) {
        switch(this.kind) {
        case 24:{
        	playerVue.writeByte((byte)this.dirty);
        	playerVue.writeByte((byte)this.height);
        	playerVue.writeByte((byte)this.width);
        	if(bool == true) {
        		playerVue.writeByte((byte)this.mode);
        		playerVue.writeByte((byte)this.originX);
        	}
            return;
        }
        case 0x65: {
        	
        	int c;
        	((GameState)this.slots[5]).link((GameState)this.slots[2], this);
        	
            // The first pass only counts entries so the count can be written ahead of them.
            // attach2 resets the walk.
            for(c = 0; ((GameState)this.slots[5]).hasMore() == true; ++c) {
                ((GameState)this.slots[5]).nextItem();
            }

            short saved = (short)c;
            playerVue.writeShort(saved);

            ((GameState)this.slots[5]).link((GameState)this.slots[2], this);
            
            while(((GameState)this.slots[5]).hasMore() == true) {
                ((GameState)this.slots[5]).nextItem().saveState(playerVue, bool);
            }

            // pad up to the fixed 300-entry block
            for(int i = 0; i < 300 - saved; ++i) {
	            playerVue.writeByte((byte)0);
	            playerVue.writeByte((byte)0);
	            playerVue.writeByte((byte)0);
	            if(bool == true) {
	            	playerVue.writeByte((byte)0);
	            	playerVue.writeByte((byte)0);
	            }
            }

            return;
        }
        default:{
	        for(int i = 0; i < 4; ++i) {
	        	playerVue.writeInt16(((int[])this.slots[7])[i]);
	        }
	        ((GameState)this.slots[5]).writeState(playerVue);
	        ((GameState)this.slots[2]).writeState(playerVue);
	        ((GameState)this.slots[1]).saveState(playerVue, bool);
	        return;
        }
        }
    }

    private void paintTiles(GameState n, int n2, int n3) {
    	
        GameState obj;
        Link link;
        int n5;
        int n6;
        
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
                this.render(n, obj2, n2, n3);
            }
        	
        	return;
        }
        case 153: {
        	
        	GameState characterView = (GameState)this.slots[2];
        	
        	int n7 = 23;
        	int n8 = 0;
        	
        	if(1 == (byte)characterView.height) {
        		if(characterView.canPlace() == true) {
        			n7 = 20;
        			n8 = 4;
        		}else {
        			n7 = 21;
        			n8 = 12;
        		}
        	}
        	
        	int tileX = characterView.getCurrentIndex(), tileY = characterView.resolveValue();
        	
        	// Isometric projection. For example, tile (2,1) with no scroll gives x 16-4-56 = -44
        	// and y 4+8-141 = -129.
        	int baseX = tileX * 8 - tileY * 4 - n2 - 56;
        	int baseY = tileX * 2 + tileY * 8 - n3 - 141;
        	
        	GameState object = (GameState)this.slots[1];
        	
        	short[] sArray = (short[])this.slots[3];
        	short[] sArray2 = (short[])this.slots[4];
        	
        	int last = characterView.measureSize() - 1;
        	
        	int cell = 0;
        	int delta = 0;
        	
        	if (n7 != 23) {
                for (int i = last; i >= 0; --i) {
                    for (int j = last; j >= 0; --j) {
                        // Offset tables use rows of 6 cells, so the grid size must be 6 or less.
                        cell = i * 6 + j;
                        delta = (int)sArray[cell];
                        short s = (short)(baseX + delta);
                        delta = (int)sArray2[cell];
                        short s2 = (short)(baseY + delta);
                        object.paintSpriteAt(n7, n, s, s2);
                    }
                }
            }
        	
            // Edges are drawn back to front after the fill, one sprite variant each, from n8 to
            // n8+3.
            for (int i = last; i >= 0; --i) {
                cell = i * 6 + last;
                delta = (int)sArray[cell];
                short s = (short)(baseX + delta);
                delta = (int)sArray2[cell];
                short s2 = (short)(baseY + delta);
                object.paintSpriteAt(n8 + 0, n, s, s2);
                cell = 0 + i;
                delta = (int)sArray[cell];
                short s3 = (short)(baseX + delta);
                delta = (int)sArray2[cell];
                short s4 = (short)(baseY + delta);
                object.paintSpriteAt(n8 + 3, n, s3, s4);
                cell = last * 6 + i;
                delta = (int)sArray[cell];
                short s5 = (short)(baseX + delta);
                delta = (int)sArray2[cell];
                short s6 = (short)(baseY + delta);
                object.paintSpriteAt(n8 + 1, n, s5, s6);
                cell = i * 6 + 0;
                delta = (int)sArray[cell];
                short s7 = (short)(baseX + delta);
                delta = (int)sArray2[cell];
                short s8 = (short)(baseY + delta);
                object.paintSpriteAt(n8 + 2, n, s7, s8);
            }
            
            n.paintBox();
            return;
            
        }
        default:
            obj = (GameState)this.slots[3];
            
            n5 = obj.originX - 1;
            n6 = obj.mode - 1;
            int w3 = obj.originX + obj.width + 1;
            int h3 = obj.mode + obj.height + 1;
            
            // Bounds are widened by one cell on each side, then clamped to the 141 by 103 map.
            int a = projectX(n5 + n2, n6 + n3);
            int b = this.projectY(w3 + n2, n6 + n3);
            int c = projectX(w3 + n2, h3 + n3);
            int d = this.projectY(n5 + n2, h3 + n3);
            
            int leftX = a - 1;
            int topY  = b - 1;
            int rightX = c + 1;
            int bottomY = d + 1;
            
            if (leftX < 0) leftX = 0;
            if (topY < 0) topY = 0;
            if (rightX >= 141) rightX = 140;
            if (bottomY >= 103) bottomY = 102;
            
            // cells with the second flag are drawn first, the rest after them
            for (int y = topY; y < bottomY; ++y) {
                for (int x = leftX; x < rightX; ++x) {
                    if (!((GameState)this.slots[1]).isFlaggedAt(x, y) || !((GameState)this.slots[1]).mimicsEnemy(x, y)) continue;
                    this.drawTileAt(n, x, y, n2, n3);
                }
            }
            for (int y = topY; y < bottomY; ++y) {
                for (int x = leftX; x < rightX; ++x) {
                    if (!((GameState)this.slots[1]).isFlaggedAt(x, y) || ((GameState)this.slots[1]).mimicsEnemy(x, y)) continue;
                    this.drawTileAt(n, x, y, n2, n3);
                }
            }
            
            n.paintBox();
            
            break;
        }
        
    }

    private void setRenderer(GameState playerVue) {
        if(this.kind != 157) {
            this.slots[3] = playerVue;
            return;
        }
        this.slots[2] = playerVue;
    }
    
    private void setChainTarget(GameState playerVue) {
        if(this.kind != 141) {
            this.slots[1] = playerVue;
            ((GameState)this.slots[0]).setChainTarget(playerVue);
            return;
        }
        // Kind 141 creates a new node in place of the one passed in and does not forward.
        GameState other = this.createNode(393228);
        this.slots[3] = other;
    }
}
