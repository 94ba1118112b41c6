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

	public static short[] shortTable;
	public static int[] indexTable = new int[2];

	public static GameState instance;
	public static int[] scratch = new int[8];
	public static int nextId = 1;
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
		shortTable = ss;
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
		// Kind 171 returns without calling update(), unlike every other kind except 116.
		case 171: return;
		case 116: break;
		// Unlike tick(), kinds other than 116 and 171 still get update() here.
		default: update(); return;
		}
		((GameState) ((GameState) slots[11]).slots[4]).handleGameCommand(-47);
		((GameState) ((GameState) getInstance().slots[11]).slots[9]).refresh();
	}

	private void reset4() { count2 = 0; }
}
