package unnamed;

/**
 * What ScreenNavigator can show: a Screen or a Dialog.
 */
public abstract class Displayable {
}
