package com.talbero.cid;

/**
 * Wrapper class for all resources in project com.talbero.cid.
 */
public final class R
{
	public static final class drawable
	{
		public static final int i = 0x7f020000;
	}
	public static final class layout
	{
		public static final int main = 0x7f030000;
	}
	public static final class raw 
	{
		public static final int rp1 = 0x7f040000;

		public final static int rp10part0 = 0x7f040001;

		public final static int rp10part1 = 0x7f040002;

		public final static int rp10part2 = 0x7f040003;

		public final static int rp10part3 = 0x7f040004;

		public final static int rp11part0 = 0x7f040005;

		public final static int rp11part1 = 0x7f040006;

		public final static int rp11part2 = 0x7f040007;

		public final static int rp11part3 = 0x7f040008;

		public final static int rp11part4 = 0x7f040009;

		public final static int rp11part5 = 0x7f04000a;

		public final static int rp12part0 = 0x7f04000b;

		public final static int rp12part1 = 0x7f04000c;

		public final static int rp12part2 = 0x7f04000d;

		public final static int rp13part0 = 0x7f04000e;

		public final static int rp13part1 = 0x7f04000f;

		public final static int rp13part2 = 0x7f040010;

		public final static int rp13part3 = 0x7f040011;

		public final static int rp13part4 = 0x7f040012;

		public final static int rp13part5 = 0x7f040013;

		public final static int rp13part6 = 0x7f040014;

		public final static int rp14part0 = 0x7f040015;

		public final static int rp14part1 = 0x7f040016;

		public final static int rp14part2 = 0x7f040017;

		public final static int rp14part3 = 0x7f040018;

		public final static int rp14part4 = 0x7f040019;

		public final static int rp14part5 = 0x7f04001a;

		public final static int rp14part6 = 0x7f04001b;

		public final static int rp14part7 = 0x7f04001c;

		public final static int rp14part8 = 0x7f04001d;

		public final static int rp14part9 = 0x7f04001e;

		public final static int rp15part0 = 0x7f04001f;

		public final static int rp15part1 = 0x7f040020;

		public final static int rp15part2 = 0x7f040021;

		public final static int rp16part0 = 0x7f040022;

		public final static int rp16part1 = 0x7f040023;

		public final static int rp16part2 = 0x7f040024;

		public final static int rp17part0 = 0x7f040025;

		public final static int rp17part1 = 0x7f040026;

		public final static int rp17part2 = 0x7f040027;

		public final static int rp18part0 = 0x7f040028;

		public final static int rp18part1 = 0x7f040029;

		public final static int rp18part2 = 0x7f04002a;

		public final static int rp19part0 = 0x7f04002b;

		public final static int rp19part1 = 0x7f04002c;

		public final static int rp19part2 = 0x7f04002d;

		public final static int rp19part3 = 0x7f04002e;

		public final static int rp20part0 = 0x7f04002f;

		public final static int rp20part1 = 0x7f040030;

		public final static int rp20part2 = 0x7f040031;

		public final static int rp20part3 = 0x7f040032;

		public final static int rp20part4 = 0x7f040033;

		public final static int rp20part5 = 0x7f040034;

		public final static int rp20part6 = 0x7f040035;

		public final static int rp20part7 = 0x7f040036;

		public final static int rp20part8 = 0x7f040037;

		public final static int rp21part0 = 0x7f040038;

		public final static int rp21part1 = 0x7f040039;

		public final static int rp21part2 = 0x7f04003a;

		public final static int rp21part3 = 0x7f04003b;

		public final static int rp21part4 = 0x7f04003c;

		public final static int rp21part5 = 0x7f04003d;

		public final static int rp21part6 = 0x7f04003e;

		public final static int rp21part7 = 0x7f04003f;

		public final static int rp21part8 = 0x7f040040;

		public final static int rp22part0 = 0x7f040041;

		public final static int rp22part1 = 0x7f040042;

		public final static int rp24part0 = 0x7f040043;

		public final static int rp24part1 = 0x7f040044;

		public final static int rp24part2 = 0x7f040045;

		public final static int rp27part0 = 0x7f040046;

		public final static int rp27part1 = 0x7f040047;

		public final static int rp27part2 = 0x7f040048;

		public final static int rp28part0 = 0x7f040049;

		public final static int rp28part1 = 0x7f04004a;

		public final static int rp28part2 = 0x7f04004b;

		public final static int rp29part0 = 0x7f04004c;

		public final static int rp29part1 = 0x7f04004d;

		public final static int rp2part0 = 0x7f04004e;

		public final static int rp2part1 = 0x7f04004f;

		public final static int rp2part2 = 0x7f040050;

		public final static int rp2part3 = 0x7f040051;

		public final static int rp3part0 = 0x7f040052;

		public final static int rp3part1 = 0x7f040053;

		public final static int rp3part2 = 0x7f040054;

		public final static int rp4part0 = 0x7f040055;

		public final static int rp4part1 = 0x7f040056;

		public final static int rp4part2 = 0x7f040057;

		public final static int rp4part3 = 0x7f040058;

		public final static int rp5part0 = 0x7f040059;

		public final static int rp5part1 = 0x7f04005a;

		public final static int rp6part0 = 0x7f04005b;

		public final static int rp6part1 = 0x7f04005c;

		public final static int rp6part2 = 0x7f04005d;

		public final static int rp6part3 = 0x7f04005e;

		public final static int rp7part0 = 0x7f04005f;

		public final static int rp7part1 = 0x7f040060;

		public final static int rp7part2 = 0x7f040061;

		public final static int rp7part3 = 0x7f040062;

		public final static int rp7part4 = 0x7f040063;

		public final static int rp7part5 = 0x7f040064;

		public final static int rp8part0 = 0x7f040065;

		public final static int rp8part1 = 0x7f040066;

		public final static int rp8part2 = 0x7f040067;

		public final static int rp8part3 = 0x7f040068;

		public final static int rp8part4 = 0x7f040069;
	}
	public static final class string
	{
		public static final int app_name = 0x7f050000;
	}
	public static final class attr
	{
	}
}
