package unnamed;

/**
 * A full-screen game screen with its display, the GameConstants instance.
 */
public class BaseScreen extends SurfaceScreen {
    protected BaseScreen() {
        super(true);
    }

    protected GameConstants createDisplay() {
        return new GameConstants();
    }

    @Override
    public void showNotify() {
        onVisibilityChanged(true);
    }

    @Override
    public void hideNotify() {
        onVisibilityChanged(false);
    }

    public void setActive(boolean active) {
    }

    public void onVisibilityChanged(boolean showing) {
    }

    /** Returns to the main menu: the screen rebuilds its menu and the game shows menu 0. */
    public void showScreen(int screen, boolean reset) {
        onVisibilityChanged(false);
        GameConstants.state = 2;
    }
}
