/*
 * Draws one line of text from a strip image that holds the glyphs side by side, one glyph per
 * printable character from '!' upward. initGlyphTables fills a width table and a start-offset
 * table, both indexed by character code minus 33. drawText clips a window the width of one glyph
 * and draws the whole strip shifted left, so only that glyph shows, then advances by the glyph
 * width plus a spacing gap. measureText walks the same tables to size the text for alignment, so
 * the tables and the gap must be set before it runs; drawText sets them in that order.
 */
package unnamed;

import java.util.Vector;

public class BitmapFont {
  
	public static final int SCREEN_WIDTH = GameConstants.SCREEN_WIDTH;
  
  	public static final int SCREEN_HEIGHT = GameConstants.SCREEN_HEIGHT;
  	int textLength;
  	/**
  	 * Pixel width of each glyph, indexed by toGlyphIndex; only indexes 0 to 93 are assigned, and
  	 * the remaining entries stay zero.
  	 */
  	int[] widthTable_;
  	/**
  	 * Left edge of each glyph inside the strip image; drawText shifts the image left by this
  	 * amount so the glyph lands at the pen position.
  	 */
  	int[] startPixel;
  	/**
  	 * Extra pixels placed after each glyph. drawText sets it to 1 for color 0x8 and to 2
  	 * otherwise, and measureText reads whatever the last drawText call left here.
  	 */
  	int gap;
  	int fontbgheight = 12;
  	int width_ = 0;
  	int height_ = 0;
  	int skiplines = 0;
  	Vector lines = new Vector(1);
  	Vector words = new Vector(1);
  	String separator = " ";
  	int spaceWidth;
  	int boxWidth;
  	int boxHeight;
  	int boxPadding;
  	int frameWidth;
  	int innerWidth;
  	int innerHeight;
  	int rowHeight;
  	int xInset;
  	int yInset;
  	int lineNumber_;
  	Vector pages;
  	GameScreen screen;
  
  	public BitmapFont(GameScreen screen) {
  		this.spaceWidth = 5;
  		this.boxWidth = 216;
  		this.boxHeight = 84;
  	    this.boxPadding = 8;
  	    this.frameWidth = 218;
  	    this.innerWidth = 214;
  	    this.innerHeight = 84;
  	    this.rowHeight = 12;
  	    this.xInset = 5;
  	    this.yInset = 5;
  	    this.lineNumber_ = 0;
  	    this.pages = new Vector(1);
  		this.screen = screen;
  }

  // glyphs start at '!'
  private static int toGlyphIndex(char c) {
    // '!' (33) maps to 0 and 'A' (65) maps to 32, while a space would give -1, so both drawText
    // and measureText check for space before calling this.
    return c - 33;
  }

  /**
   * Rebuilds both glyph tables from scratch on every call and sets fontbgheight to 8; drawText
   * calls it before measuring and drawing.
   */
  public void initGlyphTables(int color) {

    // glyph start offsets in the font image
    int[] startTable = new int[101];
    // Each start is the previous start plus the previous glyph's width. For example, index 2
    // starts at 1 + 3 = 4 because glyph 0 is 1 pixel wide and glyph 1 is 3 pixels wide.
    startTable[0] = 0;
    startTable[1] = 0 + 1;
    startTable[2] = 1 + 3;
    startTable[3] = 4 + 5;
    startTable[4] = 9 + 5;
    startTable[5] = 14 + 7;
    startTable[6] = 21 + 7;
    startTable[7] = 28 + 1;
    startTable[8] = 29 + 3;
    startTable[9] = 32 + 3;
    startTable[10] = 35 + 3;
    startTable[11] = 38 + 5;
    startTable[12] = 43 + 1;
    startTable[13] = 44 + 2;
    startTable[14] = 46 + 1;
    startTable[15] = 47 + 3;
    startTable[16] = 50 + 5;
    startTable[17] = 55 + 3;
    startTable[18] = 58 + 5;
    startTable[19] = 63 + 5;
    startTable[20] = 68 + 6;
    startTable[21] = 74 + 5;
    startTable[22] = 79 + 5;
    startTable[23] = 84 + 5;
    startTable[24] = 89 + 5;
    startTable[25] = 94 + 5;
    startTable[26] = 99 + 1;
    startTable[27] = 100 + 1;
    startTable[28] = 101 + 4;
    startTable[29] = 105 + 5;
    startTable[30] = 110 + 4;
    startTable[31] = 114 + 6;
    startTable[32] = 120 + 9;
    startTable[33] = 129 + 7;
    startTable[34] = 136 + 5;
    startTable[35] = 141 + 5;
    startTable[36] = 146 + 5;
    startTable[37] = 151 + 5;
    startTable[38] = 156 + 4;
    startTable[39] = 160 + 6;
    startTable[40] = 166 + 5;
    startTable[41] = 171 + 1;
    startTable[42] = 172 + 4;
    startTable[43] = 176 + 6;
    startTable[44] = 182 + 5;
    startTable[45] = 187 + 7;
    startTable[46] = 194 + 5;
    startTable[47] = 199 + 6;
    startTable[48] = 205 + 5;
    startTable[49] = 210 + 6;
    startTable[50] = 216 + 5;
    startTable[51] = 221 + 5;
    startTable[52] = 226 + 5;
    startTable[53] = 231 + 5;
    startTable[54] = 236 + 7;
    startTable[55] = 243 + 9;
    startTable[56] = 252 + 7;
    startTable[57] = 259 + 7;
    startTable[58] = 266 + 6;
    startTable[59] = 272 + 2;
    startTable[60] = 274 + 2;
    startTable[61] = 276 + 3;
    startTable[62] = 279 + 5;
    startTable[63] = 284 + 6;
    startTable[64] = 290 + 1;
    startTable[65] = 291 + 4;
    startTable[66] = 295 + 4;
    startTable[67] = 299 + 4;
    startTable[68] = 303 + 4;
    startTable[69] = 307 + 4;
    startTable[70] = 311 + 3;
    startTable[71] = 314 + 4;
    startTable[72] = 318 + 4;
    startTable[73] = 322 + 1;
    startTable[74] = 323 + 2;
    startTable[75] = 325 + 4;
    startTable[76] = 329 + 1;
    startTable[77] = 330 + 7;
    startTable[78] = 337 + 4;
    startTable[79] = 341 + 4;
    startTable[80] = 345 + 4;
    startTable[81] = 349 + 4;
    startTable[82] = 353 + 2;
    startTable[83] = 355 + 4;
    startTable[84] = 359 + 3;
    startTable[85] = 362 + 4;
    startTable[86] = 366 + 5;
    startTable[87] = 371 + 7;
    startTable[88] = 378 + 5;
    startTable[89] = 383 + 5;
    startTable[90] = 388 + 5;
    startTable[91] = 393 + 3;
    startTable[92] = 396 + 3;
    startTable[93] = 399 + 5;
    startTable[94] = 404 + 98;
    // Indexes 95 to 100 all share the offset 505.
    startTable[95] = 505;
    startTable[96] = startTable[95];
    startTable[97] = startTable[96];
    startTable[98] = startTable[97];
    startTable[99] = startTable[98];
    startTable[100] = startTable[99];
    startPixel = startTable;
    // glyph widths
    int[] widthTable = new int[101];
    widthTable[0] = 1;
    widthTable[1] = 3;
    widthTable[2] = 5;
    widthTable[3] = 5;
    widthTable[4] = 7;
    widthTable[5] = 7;
    widthTable[6] = 1;
    widthTable[7] = 3;
    widthTable[8] = 3;
    widthTable[9] = 3;
    widthTable[10] = 5;
    widthTable[11] = 1;
    widthTable[12] = 2;
    widthTable[13] = 1;
    widthTable[14] = 3;
    widthTable[15] = 5;
    widthTable[16] = 3;
    widthTable[17] = 5;
    widthTable[18] = 5;
    widthTable[19] = 6;
    widthTable[20] = 5;
    widthTable[21] = 5;
    widthTable[22] = 5;
    widthTable[23] = 5;
    widthTable[24] = 5;
    widthTable[25] = 1;
    widthTable[26] = 1;
    widthTable[27] = 4;
    widthTable[28] = 5;
    widthTable[29] = 4;
    widthTable[30] = 6;
    widthTable[31] = 9;
    widthTable[32] = 7;
    widthTable[33] = 5;
    widthTable[34] = 5;
    widthTable[35] = 5;
    widthTable[36] = 5;
    widthTable[37] = 4;
    widthTable[38] = 6;
    widthTable[39] = 5;
    widthTable[40] = 1;
    widthTable[41] = 4;
    widthTable[42] = 6;
    widthTable[43] = 5;
    widthTable[44] = 7;
    widthTable[45] = 5;
    widthTable[46] = 6;
    widthTable[47] = 5;
    widthTable[48] = 6;
    widthTable[49] = 5;
    widthTable[50] = 5;
    widthTable[51] = 5;
    widthTable[52] = 5;
    widthTable[53] = 7;
    widthTable[54] = 9;
    widthTable[55] = 7;
    widthTable[56] = 7;
    widthTable[57] = 6;
    widthTable[58] = 2;
    widthTable[59] = 2;
    widthTable[60] = 3;
    widthTable[61] = 5;
    widthTable[62] = 6;
    widthTable[63] = 1;
    widthTable[64] = 4;
    widthTable[65] = 4;
    widthTable[66] = 4;
    widthTable[67] = 4;
    widthTable[68] = 4;
    widthTable[69] = 3;
    widthTable[70] = 4;
    widthTable[71] = 4;
    widthTable[72] = 1;
    widthTable[73] = 2;
    widthTable[74] = 4;
    widthTable[75] = 1;
    widthTable[76] = 7;
    widthTable[77] = 4;
    widthTable[78] = 4;
    widthTable[79] = 4;
    widthTable[80] = 4;
    widthTable[81] = 2;
    widthTable[82] = 4;
    widthTable[83] = 3;
    widthTable[84] = 4;
    widthTable[85] = 5;
    widthTable[86] = 7;
    widthTable[87] = 5;
    widthTable[88] = 5;
    widthTable[89] = 5;
    widthTable[90] = 3;
    widthTable[91] = 3;
    widthTable[92] = 5;
    widthTable[93] = 8;
    widthTable_ = widthTable;

    this.fontbgheight = 8;
  }

  /**
   * Draws text so that its anchor point sits at (x, y). It uses image as the glyph strip, or loads
   * one when image is null.
   */
  public void drawText(Graphics graphics, BitmapImage image, String text, int x, int y, int anchor, int color) {
	if (color == 0x8) {
		gap = 1;
	} else {
		gap = 2;
	}
    // If loading fails, the stack trace is printed and image stays null.
    if (image == null) {
      try {
        image = ImageLoader.getImage(10242);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    // The tables and gap must be ready before measureText, which reads widthTable_ and gap.
    initGlyphTables(color);
    int left = 0;
    int top = 0;
    String boxTokenString = text;
    // Only the text after the first "<B>" is drawn, and only that part is measured for alignment.
    if (text.indexOf("<B>") != -1) {
    	int tokenStart = text.indexOf("<B>");
    	boxTokenString = text.substring(tokenStart + 3, text.length());
    }
    int width = this.measureText(boxTokenString);
    // The glyph height is the full strip height, used both for the clip and for bottom anchoring.
    int height = image.getHeight();
    // horizontal alignment
    switch (anchor) {
      // Anchors 17 and 33 center the text on x, 20 and 36 start it at x, and 24 and 40 end it at
      // x; any other value leaves left at 0. For example, width 40 with anchor 17 and x 120 gives
      // left = 120 - 20 = 100.
      case 17:
      case 33:
        left = x - (width >> 1);
        break;
      case 20:
      case 36:
    	left = x;
        break;
      case 24:
      case 40:
    	left = x - width;
        break;
      default:
        break;
    }
    // vertical alignment
    switch (anchor) {
      // Anchors 17, 20 and 24 put the top edge at y, while 33, 36 and 40 put the bottom edge at y,
      // so top becomes y minus the strip height; any other value leaves top at 0.
      case 17:
      case 20:
      case 24:
        top = y;
        break;
      case 33:
      case 36:
      case 40:
        top = y - height;
        break;
      default:
        break;
    }
    if (color == 0x8) {
		gap = 1;
	} else {
		gap = 2;
	}
    textLength = boxTokenString.length();
    // A space advances 5 pixels with no gap and draws nothing.
    for (int i = 0; i < textLength; i++) {
      char c = boxTokenString.charAt(i);
      if (c == 32) {
        left += 5;
      } else {
    	int glyphIndex = toGlyphIndex(c);
    	// The clip is exactly one glyph wide, so drawing the whole strip offset by -startPixel
    	// shows just that glyph. The clip is then reset to the full screen so that later drawing
    	// is not cut off.
    	graphics.setClip(left, top, widthTable_[glyphIndex], height);
    	graphics.drawImage(image, left - this.startPixel[glyphIndex], top, 20);
    	graphics.setClip(0, 0, BitmapFont.SCREEN_WIDTH, BitmapFont.SCREEN_HEIGHT);
    	left += widthTable_[glyphIndex] + gap;
      }
    }
  }

  /**
   * Sums 5 per space and width plus gap per glyph, then adds one more gap at the end. For example,
   * "Hi" with gap 2: 'H' is index 39 with width 5 and 'i' is index 72 with width 1, giving
   * 5+2+1+2+2 = 12.
   */
  public int measureText(String text) {
    int length = text.length();
    int width = 0;
    for (int i = 0; i < length; i++) {
      char c = text.charAt(i);
      if (c == 32) {
        width += 5;
      } else {
        // A character outside the width table, or a table that has not been built yet, throws; the
        // exception is caught, so that character adds only the gap.
        try {
          width += widthTable_[toGlyphIndex(c)];
        } catch (Exception e) {
        }
        width += this.gap;
      }
    }
    width += this.gap;
    return width;
  }
}
