/*
 * Holds input state for one UiState host: pending text, page, selection, scroll, caret and a
 * start/end range. The constructor calls reset, so selectedIndex, startIndex and endIndex start at
 * -1, and the remaining fields start at 0 or null.
 */
package unnamed;

public class InputState {
	final UiState host;
	/**
	 * 입력된 텍스트
	 */
	public String pendingText;
  	public int pageIndex;
  	public int selectedIndex;
	public int scrollPosition;
  	public int caretPosition;
  	public int startIndex;
  	public int endIndex;
  	
  	/**
  	 * 생성자
  	 */
  	public InputState(UiState state) {
    	  this.host = state;
    	  this.pendingText = null;
    	  this.reset();
  	}

  	/**
  	 * 객체의 모든 정보를 초기화 한다
  	 */
  	public void reset() {
	    if(pendingText != null) {
	      pendingText = null;
	    }
	    pageIndex = 0;
	    selectedIndex = -1;
	    startIndex = -1;
	    endIndex = -1;
	    scrollPosition = 0;
	    caretPosition = 0;
	}
}
