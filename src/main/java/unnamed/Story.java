package unnamed;

import main.GameMIDlet;

/**
 * The music screen (state 12): plays the music named by GameMIDlet.musicPath and shows whether it
 * plays, has ended, or failed.
 */
public class Story implements PlayerListener {
    public static int state;

    private final GameConstants display;
    /** True while the music plays. */
    public boolean active;
    /** The last event: "endOfMedia", or an error's message; null while none came. */
    public String response;

    public Story(GameConstants display) {
        this.display = display;
    }

    public void start() {
        MediaPlayerWrapper music = GameCore.instance.player(GameMIDlet.musicPath);
        music.eventDispatcher.addListener(this);
        response = null;
        music.start();
        active = music.isPlaying();
    }

    public void playerUpdate(MediaPlayerWrapper player, String event, Object data) {
        active = false;
        response = "error".equals(event) ? (String) data : event;
    }

    public void draw(Graphics g) {
        String text;
        if (active) {
            text = GameCore.strings.get(40);
        } else if (response == null) {
            text = GameCore.strings.get(41);
        } else if ("endOfMedia".equals(response)) {
            text = GameCore.strings.get(42);
        } else {
            text = GameCore.strings.get(43) + " " + response;
        }
        GameCore.font.setStyle(GameCore.textStyle);
        GameCore.textBox.wrap(GameCore.font, text, GameConstants.screenWidth - (UiState.textPad << 1));
        GameCore.textBox.draw(g, UiState.textPad, GameConstants.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        display.drawSoftKeys(-1, 1, g, false);
    }
}
