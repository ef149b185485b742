package unnamed;

import com.javaground.android.AndroidBridgeActivity;

/**
 * Activity간 전환에 의한 오브젝트 관리를 위한 클래스
 */
public class ScreenNavigator {
	/**
	 * The singleton instance.
	 */
	private static ScreenNavigator instance = null;
	
	/**
	 * Associated app instance
	 */
	private GameApp app;
	
	/**
	 * Last visible dialog, if any.
	 */
	private Dialog dialog;

	/**
	 * 현재 화면
	 */
	private Screen currentScreen;

	
	private ScreenNavigator() {
		PlatformBridge.register(this);
	}
	
	/**
	 * Returns the singleton instance of the class
	 * @param app
	 * @return
	 */
	public static ScreenNavigator getInstance(GameApp app) {
		
		/**
		 * If the singleton instance exists and is associated with another
		 * app instance, invalidate it.
		 */
		if (instance != null && instance.getApp() != app) {
			instance = null;
		}
		
		if (instance == null) {
			instance = new ScreenNavigator();
			instance.setApp(app);
		}

		return instance;
	}
	
	/**
	 * Returns the app
	 * @return
	 */
	private GameApp getApp() {
		return app;
	}
	
	/**
	 * @param next
	 */
	public void showScreen(Displayable next) {
		/**
		 * A new screen is the current screen, a new dialog is the visible dialog
		 */
		if(next instanceof Screen) {
			
			// 이전 dialog가 있다면 닫는다.
			if (dialog != null) {
				dialog.hide();
				dialog = null;
			}
			
			Screen s = (Screen) next;
			/**
			 * A screen that is not the current one becomes current and gets the view;
			 * the current screen is only notified again.
			 */
			if (currentScreen != s) {
				
				currentScreen = s;
				AndroidBridgeActivity activity = PlatformBridge.getActivity();
				
				activity.setScreen(s);
				activity.setContentView(PlatformBridge.getView());
			}
			else {
				currentScreen.showNotify();
			}
		}
		else {
			if(currentScreen != null) {
				currentScreen.hideNotify();
			}

			// 새 다이얼로그를 현재 다이얼로그로 정의한다.
			dialog = (Dialog) next;
			
			// 현재 다이얼로그 화면을 보여준다.
			dialog.show();
		}
	}
	
	/**
	 * Associates the specified app instance to the navigator.
	 * @param app
	 */
	public void setApp(GameApp app) {
		this.app = app;
	}



}
