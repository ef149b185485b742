/*
 * Lays out a block of text in a pane visibleLines rows high and scrolls it one line at a time.
 * setText wraps the text through a TextLayout to the pane width and decides whether scrolling is
 * possible. scroll moves scrollOffset and updates the arrow flags. drawText clips to the pane,
 * draws the layout shifted by scrollOffset, draws the arrows, and writes the arrow touch areas
 * into GameCore's shared arrays.
 */
package unnamed;

public class TextScroller {
	  private GameCore gameCore;
	  public boolean canScrollUp;
	  public boolean canScrollDown;
	  public Bounds textBounds;
	  public Bounds frameBounds;
	  public int margin;
	  private TextLayout layout;
	  private int visibleLines = 8;
	  /**
	   * Font height captured by setText; each scroll step moves scrollOffset by this amount.
	   */
	  int lineHeight = 0;
	  /**
	   * Zero shows the first line, and each downward step subtracts lineHeight, so the value is
	   * never positive.
	   */
	  int scrollOffset = 0;
	  private boolean scrollable = false;
	  public boolean useFontHeight;

	  public TextScroller(GameCore core) {
	    this.gameCore = core;
	    this.textBounds = new Bounds();
	    this.frameBounds = new Bounds();
	    // Screens at least 240 pixels wide get a 20-pixel margin; narrower screens get 10.
	    if (GameConstants.SCREEN_WIDTH >= 240) {
	      this.margin = 20;
	    } else {
	      this.margin = 10;
	    }

	    // 320 - 2 * 20 = 280, or 300 with the smaller margin.
	    this.textBounds.width = GameConstants.SCREEN_WIDTH - this.margin * 2;
	    this.reset();
	    this.useFontHeight = false;
	  }

	  public void drawArrow(Graphics graphics, int x, int y, boolean upArrow) {
	    // The arrow image holds two halves side by side, and the clip is half its width. Drawing
	    // at x shows the left half for the up arrow, and drawing at x minus half the width shows
	    // the right half for the down arrow.
	    graphics.setClip(x, y, GameConstants.ARROW_IMAGE.getWidth() >> 1, GameConstants.ARROW_IMAGE.getHeight());
	    if (upArrow) {
	      graphics.drawImage(GameConstants.ARROW_IMAGE, x, y, 20);
	    } else {
	      graphics.drawImage(GameConstants.ARROW_IMAGE, x - (GameConstants.ARROW_IMAGE.getWidth() >> 1), y, 20);
	    }

	  }

	  public void drawText(Graphics graphics, int startY, boolean drawArrows) {
		// textHeight positions the down-arrow touch area, while paneStartY, built from
		// GameConstants.ROW_HEIGHT, positions the down arrow itself.
		int textHeight = this.lineHeight * visibleLines;
		int paneStartY = GameConstants.ROW_HEIGHT * visibleLines;
		// Centers the pane horizontally; for example, screen width 240 with margin 20 gives width
		// 200 and paneX 20.
		int paneX = (GameConstants.SCREEN_WIDTH - textBounds.width) >> 1;
		GameCore.textFont.setStyle(GameCore.textFontStyle);
		// Clipping to visibleLines rows hides the lines that have scrolled out above or below the
		// pane.
		graphics.setClip(paneX, startY, textBounds.width, GameCore.textFont.getHeight() * visibleLines);
		layout.draw(graphics, (GameConstants.SCREEN_WIDTH >> 1) - (textBounds.width >> 1), startY + scrollOffset, Graphics.LEFT);
	    if (drawArrows) {
	        if (canScrollUp) {
	          drawArrow(graphics, ((GameConstants.SCREEN_WIDTH - (GameConstants.ARROW_IMAGE.getWidth() >> 1)) >> 1), startY - (GameConstants.ARROW_IMAGE.getHeight() << 1), true);
	        }

	        if (canScrollDown) {
	          drawArrow(graphics, ((GameConstants.SCREEN_WIDTH - (GameConstants.ARROW_IMAGE.getWidth() >> 1)) >> 1), paneStartY + startY - 20, false);
	        }
	      }

	     // touch areas of the scroll arrows
	     GameCore.touchAreaX[GameCore.scrollUpArea] = ((GameConstants.SCREEN_WIDTH - (GameConstants.ARROW_IMAGE.getWidth() >> 2)) >> 1) - (GameCore.touchAreaWidth >> 1);
	     GameCore.touchAreaY[GameCore.scrollUpArea] = startY - (GameConstants.ARROW_IMAGE.getHeight() << 1) - (GameCore.touchAreaHeight >> 1);
	     GameCore.touchAreaX[GameCore.scrollDownArea] = ((GameConstants.SCREEN_WIDTH - (GameConstants.ARROW_IMAGE.getWidth() >> 2)) >> 1) - (GameCore.touchAreaWidth >> 1);
	     GameCore.touchAreaY[GameCore.scrollDownArea] = textHeight + startY - (GameConstants.ARROW_IMAGE.getHeight() >> 1) - (GameCore.touchAreaHeight >> 1);

		}

	  /**
	   * When textToDraw is set, the text width is narrowed to the screen width less 5 margins.
	   */
	  public void setText(String textData, int visibleLines, boolean textToDraw) {
	    if (textToDraw) {
	      this.textBounds.width = GameConstants.SCREEN_WIDTH - margin * 5;
	    } else {
	      this.textBounds.width = GameConstants.SCREEN_WIDTH - margin * 2;
	    }

	    this.visibleLines = visibleLines;
	    // The first call creates the layout; later calls reset the scroll state and the layout
	    // before wrapping again.
	    if (this.layout == null) {
	      this.layout = new TextLayout(this.gameCore);
	    } else {
	      this.reset();
	      this.layout.reset();
	    }

	    GameCore.textFont.setStyle(GameCore.textFontStyle);
	    this.lineHeight = GameCore.textFont.getHeight();
	    StringBuffer buffer = new StringBuffer(textData);
	    StringUtil.replaceAll(buffer, "<br>", "\n");
	    this.layout.wrap(GameCore.textFont, buffer.toString(), this.textBounds.width);
	    // Scrolling is enabled only when the wrapped lines outnumber visibleLines: with 8 visible,
	    // 12 lines scroll and 8 lines do not. New text starts with at most the down arrow enabled.
	    if (GameCore.textFont.getHeight() * layout.getLineCount() > GameCore.textFont.getHeight() * this.visibleLines) {
	      this.scrollable = true;
	      this.canScrollUp = false;
	      this.canScrollDown = true;
	    } else {
	      this.scrollable = false;
	      this.canScrollUp = false;
	      this.canScrollDown = false;
	    }

	  }

	/**
	 * Returns to the top and disables scrolling but leaves the arrow flags unchanged; setText sets
	 * them right after calling this.
	 */
	public void reset() {
	    scrollOffset = 0;
	    scrollable = false;
	    useFontHeight = false;
	  }

	  public void scroll(boolean scrollUp) {
	    if (scrollable){
	      if (scrollUp) {
	        if (this.canScrollUp) {
	          // Scrolling up adds lineHeight and stops at 0, where only the down arrow remains
	          // enabled.
	          scrollOffset += lineHeight;
	          if (scrollOffset >= 0) {
	            scrollOffset = 0;
	            canScrollDown = true;
	            canScrollUp = false;
	          } else {
	            canScrollUp = true;
	            canScrollDown = true;
	          }
	        }
	      } else {
	    	// The stop limit uses the font height when useFontHeight is set and lineHeight
	    	// otherwise, while the step itself is always lineHeight.
	    	int currentLineHeight = useFontHeight?GameCore.textFont.getHeight():lineHeight;
	        if (canScrollDown) {
	          scrollOffset -= lineHeight;
	          // Scrolling down stops once the offset reaches minus the height of the lines beyond
	          // the pane. For example, lineHeight 12 with 12 lines and 8 visible gives a limit of
	          // -48, which is reached after four steps.
	          if (scrollOffset <= -(currentLineHeight * (layout.getLineCount() - visibleLines))) {
	            canScrollDown = false;
	            canScrollUp = true;
	          } else {
	            canScrollUp = true;
	            canScrollDown = true;
	          }
	        }
	      }
	    }
	}
}
