package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A MIDlet with one worker thread that runs the game loop, and the byte source that StreamReader
 * reads from. It also saves and restores the game across activity recreation.
 */
public abstract class ByteSource extends GameApp implements Runnable {
    private static Thread workerThread;
    /** The running loop; startApp starts one only while this is null. */
    public static ByteSource worker;
    private static InputStream source;

    private volatile boolean running;
    /** The saved game read back by readFrom, applied once the game screen exists. */
    private boolean restored;
    private boolean soundOn;
    private int state;
    private byte stage;
    private byte lives;
    private int score;

    public static Thread getWorkerThread() {
        return workerThread;
    }

    public static void setWorkerThread(Thread thread) {
        workerThread = thread;
    }

    /** Sets the stream that readByte and readBoolean read from. */
    public static void setSource(InputStream in) {
        source = in;
    }

    /** The next byte of the current source; -1 at its end. */
    public static byte readByte() {
        try {
            return (byte) source.read();
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean readBoolean() {
        return readByte() != 0;
    }

    /** Starts the worker thread unless one is running. */
    protected void startWorker() {
        if (worker == null) {
            worker = this;
            running = true;
            workerThread = new Thread(this, "game");
            workerThread.start();
        }
    }

    /** Asks the loop to end; a sleep inside a frame is cut short. */
    protected void stopWorker() {
        running = false;
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    /** Delivers queued keys to the screen, paints it and shows the frame, until stopped. */
    public void run() {
        while (running) {
            SurfaceScreen screen = PlatformBridge.getScreen();
            if (Platform.ready && screen != null) {
                screen.frameLock.lock();
                try {
                    screen.deliverKeys();
                    screen.paint(screen.getGraphics());
                    screen.flush();
                } finally {
                    screen.frameLock.unlock();
                }
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // running says whether to go on.
                }
            }
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
    }

    /** Writes the sound setting, the game state, the stage, lives and score. */
    public void writeTo(OutputStream out) {
        GameScreen screen = (GameScreen) PlatformBridge.getScreen();
        screen.frameLock.lock();
        try {
            out.write(GameCore.soundOn ? 1 : 0);
            out.write(GameConstants.state);
            out.write(screen.stage);
            out.write(screen.lives);
            writeShort(out, GameScreen.score);
            writeShort(out, GameScreen.score >> 16);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            screen.frameLock.unlock();
        }
    }

    /** Reads back what writeTo wrote; it takes effect in restoreState. */
    public void readFrom(InputStream in) {
        setSource(in);
        StreamReader reader = new StreamReader();
        soundOn = reader.readBoolean();
        state = reader.readByte();
        stage = reader.readByte();
        lives = reader.readByte();
        score = (reader.readShort() & 0xFFFF) | (reader.readShort() << 16);
        restored = true;
    }

    /** Applies a game read back by readFrom to the new game screen. */
    protected void restoreState(GameScreen screen) {
        if (restored) {
            restored = false;
            GameCore.soundOn = soundOn;
            GameConstants.soundItem = soundOn ? 10 : 11;
            GameConstants.state = state;
            screen.stage = stage;
            screen.lives = lives;
            GameScreen.score = score;
        }
    }
}
