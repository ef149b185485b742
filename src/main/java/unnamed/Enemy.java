package unnamed;

/**
 * One of the six windows and whoever stands in it (kind 1 a goon, kind 0 a hostage); also the
 * gun cursor, of which only visible counts.
 */
public class Enemy {
    public static int slotCount = 6;
    /** Frame sizes of the goon strip (4 frames) and the hostage strip (3 frames). */
    public static int frameWidthA = 40;
    public static int frameWidthB = 40;
    public static int frameHeight = 60;
    public static int offsetA = 0;
    public static int offsetB = 0;
    /**
     * Ticks in the window before a goon attacks, and before anyone leaves. spawnEnemy waits for a
     * free position of three, and stages 7 and 8 spawn every 5 ticks, so an enemy spawned at tick
     * T must have left before the spawn at T + 15. It leaves in the update of tick T + 13, or two
     * updates later when it is shot just before (dying, then killed), so at T + 14 at the latest.
     */
    static final int STATE_DURATION = 12;
    static final int MAX_LIFE_TICKS = 14;

    public boolean visible;
    public int x;
    public int y;
    public boolean active;
    public boolean targetable;
    public int kind;
    public int health;
    public int goonSlot;
    public int hostageSlot;
    public boolean hasCardA;
    public boolean hasCardB;
    public boolean hasCardC;
    public boolean windowOpen;
    public boolean leaving;
    public int exitState;
    public boolean hitFlash;
    public int flashTicks;
    public boolean hitFlag;
    public boolean hostageHit;
    public boolean dying;
    public boolean killed;
    public boolean attacked;
    public int stateTicks;
    public int stateDuration;
    public int pressTicks;
    public int lifeTicks;
    public int maxLifeTicks;

    /** The gun cursor. */
    public Enemy(GameScreen screen) {
        visible = true;
    }

    public Enemy(byte slot) {
        init();
    }

    /** Readies the window for its next spawn. */
    public void init() {
        active = false;
        targetable = true;
        hasCardA = false;
        hasCardB = false;
        hasCardC = false;
        goonSlot = -1;
        hostageSlot = -1;
        windowOpen = false;
        hitFlash = false;
        hitFlag = false;
        hostageHit = false;
        dying = false;
        killed = false;
        attacked = false;
        flashTicks = 0;
        stateTicks = 0;
        pressTicks = 0;
        lifeTicks = 0;
        health = 0;
        stateDuration = STATE_DURATION;
        maxLifeTicks = MAX_LIFE_TICKS;
    }
}
