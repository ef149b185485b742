package unnamed;

/**
 * Told of a player's events: "endOfMedia" and "error" (with its message).
 */
public interface PlayerListener {
    void playerUpdate(MediaPlayerWrapper player, String event, Object data);
}
