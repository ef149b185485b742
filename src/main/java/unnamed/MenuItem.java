package unnamed;

/**
 * An item of a menu: its action code, which is also the string id of its label.
 */
public class MenuItem {
    public final int actionCode;

    public MenuItem(int actionCode) {
        this.actionCode = actionCode;
    }
}
