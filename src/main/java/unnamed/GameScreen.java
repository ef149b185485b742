/*
 * Runs a window shooting game on a paint-driven loop: paint dispatches on GameConstants.state,
 * drawState loads images and draws the current screen, and updateState then runs one blocking game
 * tick in updateGame while the state is 4, so the Thread.sleep calls inside that tick set the
 * game's pace. Six Enemy objects sit in two rows of three windows; spawnEnemy fills a free column
 * on a timer, keys 17 to 22 fire at windows 1 to 6 through onPlayerShot, and updateEnemies ages
 * each enemy, applies goon attacks to energy and lives, and scores kills a tick after they die.
 * Bonus flags earned in updateGame attach cards to the next spawn, and releaseEnemy pays a card
 * out when its carrier is shot or blasted. Window coordinates come from the height of backdrop 0,
 * so setLevelLayout loads that image before resetGame and startLevel place the enemies. Score,
 * menu page and sprite sheets are static and shared with the menu screen reached through
 * GameConstants.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import main.GameMIDlet;

/**
 * Holds all game, menu and image state for one play session; the constructor builds the six
 * enemies and then calls resetGame, and later changes come from the key handlers and updateGame,
 * which read and write the same flags.
 */
public class GameScreen extends BaseScreen {
    /**
     * Menu controller shared with the key handlers; onVisibilityChanged builds a fresh one each
     * time the screen is hidden and setActive(false) drops it, so any use in state 2 depends on
     * that order.
     */
    public static UiState menu;
    /**
     * Menu page now shown: openMenu sets up page 0 (the item list), page 2 (dialog text that
     * handleMenuKey scrolls instead of moving a cursor) and page 3 (a wrapped text panel).
     */
    public static int menuIndex;
    public static int menuOrigin;
    /**
     * Set by drawGame when a finished game still has lives left; drawSprites uses it to draw
     * dimSprites[0] instead of dimSprites[1].
     */
    public static boolean gameWon;
    /**
     * Static so the menu screen and the save code in handleGameKey read the same value; resetGame
     * zeroes it, a goon kill adds 1000 or 500, and a hit hostage costs 500 only when at least 500
     * is held, so that penalty cannot make it negative.
     */
    public static int score;
    /**
     * Set together with soundIndex by setSoundId; drawSprites draws sprites[soundIndex] only while
     * sound is on and this is 4 or 8.
     */
    public static int soundId;
    public static int soundIndex;
    /**
     * Sprite sheet loaded at loading step 5 by loadMenuSprites; handleMenuCommand(4) clears it so
     * the next loading transition builds it again, while dimSprites keeps the copies made from the
     * old sheet until then.
     */
    public static Sprite[] sprites;
    /**
     * One entry per sprite, each made with withAlpha(255); drawSprites reads indices 0, 1 and 3,
     * so the sheet needs at least four sprites.
     */
    public static Sprite[] dimSprites;
    /**
     * Level-end passes in updateGame before the next stage starts: levelUpCounter must exceed
     * this, so with 2 the third pass advances, each pass following a 2000 ms sleep.
     */
    public static int levelDelay = 2;
    public static int extraCounter = 0;
    public static int widthLimit = 80;
    public static int heightLimit = 50;
    /**
     * HUD sprite anchors filled by computeHudPositions on every drawSprites call; drawSprites
     * reads only entries 4 and 5.
     */
    public static int[] spriteX = new int[9];
    public static int[] spriteY = new int[9];
    public static int spawnLimitA = 10;
    public static int spawnLimitB = 50;
    /**
     * Page that was shown before the latest openMenu call.
     */
    int prevMenuIndex;
    /**
     * Lets the menu screen's prepare and load run only once per loading transition; handleGameKey
     * clears it before starting a new transition from state 15.
     */
    public boolean loadingDone;
    BitmapImage hudIconSmall;
    BitmapImage cardBMarker;
    BitmapImage cardBlink;
    /**
     * Parity toggle for the card blink: an even value draws cardBlink and turns odd, and the next
     * frame turns it even again without drawing, so the blink appears every other frame.
     */
    int hitFrameCounter;
    BitmapImage gunImage;
    BitmapImage gunLeftImage;
    BitmapImage gunRightImage;
    BitmapImage flashLeftImage;
    BitmapImage flashRightImage;
    BitmapImage flashImage;
    BitmapImage cursorImage;
    BitmapImage cursorAlt;
    BitmapImage cursorAltFlipped;
    BitmapImage extraIconA;
    BitmapImage extraIconB;
    BitmapImage cutsceneImage;
    BitmapImage cutsceneAlt;
    /**
     * Set on every spawn; while it is true, updateGame counts spawnCooldown down from 5 to 0.
     */
    boolean hasSpawn;
    byte spawnCooldown;
    /**
     * Set by a shot that reaches an active enemy and cleared at the start of the next updateGame
     * tick.
     */
    boolean hitFlag;
    /**
     * Raised when the level timer runs out or, in demo mode, by the star key; updateGame then
     * sleeps, picks a level-up image and after levelDelay passes calls startLevel, and drawGame
     * shows the level summary while it stays set.
     */
    boolean levelEnding;
    /**
     * Window index 0 to 5 of the latest spawn, computed as row * 3 + column.
     */
    int spawnSlot;
    /**
     * Which of levelUpA, levelUpB or levelUpC drawLevelUp shows, taken from randomBelow(3).
     */
    byte levelUpIndex;
    /**
     * Allows spawning; updateGame clears it 20 ticks before the level ends so no new enemies
     * appear in the closing stretch.
     */
    boolean timerRunning;
    /**
     * Incremented per spawn and decremented when updateEnemies scores a kill or retires an expired
     * enemy.
     */
    byte activeEnemies;
    /**
     * Set when lives run out or stage 8's time ends; it stops spawning, enemy updates and firing,
     * and drawGame then shows the end-of-game text.
     */
    boolean gameOverPending;
    boolean bossDefeated;
    /**
     * Makes the next drawGame draw the hit overlay, after which drawGame clears it; updateEnemies
     * also clears it on the tick after an attack.
     */
    boolean playerHit;
    /**
     * Ticks between spawns: 10 after resetGame, then 9, 8 and 5 set by startLevel for stages 3-4,
     * 5-6 and 7-8.
     */
    short spawnInterval;
    /**
     * Ticks since the last spawn, advanced once per updateGame pass and reset by spawnEnemy.
     */
    short spawnTimer;
    int lastSpawnSlot;
    int lastSpawnX;
    int lastSpawnY;
    BitmapImage backdropMain;
    BitmapImage hitOverlayTile;
    BitmapImage windowImageB;
    BitmapImage windowImage;
    BitmapImage hudLabel;
    BitmapImage hudBackdrop;
    BitmapImage extraImage;
    BitmapImage backdropTile;
    BitmapImage levelUpBadge;
    BitmapImage levelUpA;
    BitmapImage levelUpB;
    BitmapImage levelUpC;
    BitmapImage winImage;
    BitmapImage hudIconLarge;
    /**
     * True while the level-up screen is up between stages; drawGame hands the frame to drawLevelUp
     * while it is set.
     */
    boolean levelUpShown;
    /**
     * Level-end passes counted so far, compared with levelDelay.
     */
    int levelUpCounter;
    BitmapImage enemyImageA;
    BitmapImage enemyImageB;
    /**
     * Refilled to maxLives by resetGame and startLevel; a hit or blasted hostage and a goon attack
     * with no energy left each cost one, and reaching 0 starts the game-over sequence in
     * updateGame.
     */
    byte lives;
    /**
     * Shield that goon attacks drain before lives; refilled to maxEnergy each level and raised by
     * 2 by card A.
     */
    byte energy;
    boolean tickDone;
    /**
     * Cleared by each shot and set again at the end of the next tick while the game is not over.
     */
    boolean fireReady;
    /**
     * Points for a goon killed before its lifeTicks reach stateDuration; scoreKillLate applies
     * after that.
     */
    short scoreKill;
    short scoreKillLate;
    /**
     * Card A has been earned in updateGame and waits for spawnEnemy to hand it to the next enemy.
     */
    boolean bonusAFlag;
    short spawnColumn;
    short spawnRow;
    /**
     * Advanced each tick on stage 1 only; when a spawn finds it above 50 the new enemy starts
     * untargetable and the count restarts.
     */
    short tickCounter;
    /**
     * Kills and hostage hits this level, shown in the level summary and reset by startLevel;
     * goonsShot also drives the card thresholds.
     */
    short goonsShot;
    short hostagesShot;
    /**
     * Shows the window hit marker at targetX, targetY in drawGame; on stages 1-2 it stays for
     * three frames counted by targetHits, on later stages for one.
     */
    boolean showTargetMarker;
    boolean targetFlag2;
    int targetX;
    int targetY;
    boolean targetVisible;
    /**
     * Makes drawGame flash the out-of-ammo text, switching colour each frame by the parity of
     * flashTick.
     */
    boolean flashText;
    short flashTick;
    /**
     * Highest weapon index the weapon key can select; set per stage by resetGame and startLevel.
     */
    byte maxWeapon;
    /**
     * Index into ammo and into the shot damage table; the key handlers keep it within 0 to 2 and
     * fall back to 0 when its ammo is gone.
     */
    int currentWeapon;
    BitmapImage tileImageB;
    BitmapImage cardAMarker;
    BitmapImage tileImage;
    BitmapImage windowImageLarge;
    BitmapImage bulbImageB;
    BitmapImage bulbImage;
    /**
     * Column of the key that started the stage-4 blast sequence: 0 left, 1 centre, 2 right.
     */
    short aimDir;
    boolean bonusShown;
    /**
     * True while a card A enemy is on screen, so only one card of each kind exists at a time;
     * cleared when the card pays out or its carrier expires.
     */
    boolean specialA;
    boolean bonusBFlag;
    boolean specialB;
    boolean bonusCFlag;
    boolean specialC;
    /**
     * Weapon index that the current card C refills, chosen when the card is handed out.
     */
    short ammoCardWeapon;
    boolean gameOverShown;
    boolean gameOverHandled;
    /**
     * Game-over step 0 to 2, advanced once a second by updateGame; drawGame shows the end text
     * once it passes 1.
     */
    short gameOverStep;
    BitmapImage carImage;
    BitmapImage carStripImage;
    boolean blastTop;
    boolean blastBottom;
    /**
     * Set when stage 8's time runs out; drawGame treats it like a finished game-over sequence and
     * key 21 then leaves the game.
     */
    boolean finalCutscene;
    BitmapImage scoreDigits;
    /**
     * Stage-4 blast sequence: aimOverride holds for three 250 ms ticks counted by aimStep, then
     * blastActive runs blastStep up to 4 and blasts a row at step 3; the level timer does not
     * advance during either phase.
     */
    boolean aimOverride;
    short aimStep;
    boolean blastActive;
    byte blastStep;
    /**
     * Window index 0 to 5 of the key that started the blast; 0-2 blast the top row, 3-5 the bottom
     * row.
     */
    byte aimSide;
    /**
     * Loading bar percentage, 5 per loading step.
     */
    int loadPercent;
    /**
     * Keeps the car strip image from being created more than once.
     */
    byte carLoaded = 0;
    /**
     * Frames the hit marker has shown on stages 1-2; at 3 drawGame hides the marker and resets
     * this.
     */
    byte targetHits = 0;
    boolean levelLoaded = false;
    boolean firstRun = true;
    String[] labels = null;
    boolean aimLeft = false;
    boolean aimRight = false;
    int aimTimer = 0;
    boolean shotFlash = false;
    boolean pauseFlag = false;
    /**
     * Rounds given per weapon: key 24 refills weapon 0 to 6, and card C adds 5 to weapon 1 or 1 to
     * weapon 2.
     */
    byte[] ammoPerWeapon = {6, 5, 1};
    /**
     * Rounds per weapon; resetGame and startLevel set only weapon 0, to 6, so weapons 1 and 2 keep
     * whatever cards added.
     */
    short[] ammo;
    /**
     * Set by drawGame when the game is won so the first frame of state 20 loads the win image and
     * drops game images; cleared at the end of that frame.
     */
    public boolean unloadIngameImages;
    int levelEndTick;
    /**
     * Marks which of the three hostage frames are on screen so two hostages never share one;
     * spawnEnemy sets a mark and kills, expiry and resets clear it.
     */
    byte[] hostageSlotUsed;
    /**
     * Same marks for goon frames; spawnEnemy draws only from indices 0 to 3.
     */
    byte[] goonSlotUsed;
    Random rng;
    /**
     * Screen position of each window 0 to 5, filled by setLevelLayout and copied into each enemy's
     * x and y.
     */
    int[] laneX;
    int[] laneY;
    private final byte panelCount;
    String spacer;
    Vector messageQueue;
    Vector eventQueue;
    int windowIndex;
    int scrollX;
    int scrollY;
    int scrollOffset;
    int rowHeight;
    int columnOffset;
    int columnWidth;
    int listTop;
    int listWidth;
    int listHeight;
    int lineSpacing;
    String titleText;
    String bodyText;
    String footerText;
    /**
     * Demo-mode level chooser: the star key raises it and it picks which backdrop drawState loads;
     * resetGame sets it back to 1.
     */
    public int cheatLevel;
    GameConstants display;
    GameCore core;
    Story story;
    BitmapFont font;
    byte enemyCount;
    boolean running;
    /**
     * Milliseconds updateGame sleeps per normal tick; resetGame sets 200 and each startLevel takes
     * 15 off, so a game started at stage 1 reaches stage 8 at 95.
     */
    short frameDelay;
    /**
     * Caps for lives and energy, also the divisors for the HUD bar widths.
     */
    byte maxLives;
    byte maxEnergy;
    /**
     * Multipliers for the card thresholds in updateGame: card A needs more than 15 times bonusA
     * goon kills, card B 20 times bonusB, card C 7 times bonusC; each rises by one when its card
     * is earned.
     */
    short bonusA;
    short bonusB;
    short bonusC;
    byte spareCounter;
    short tickOffset;
    /**
     * Cleared while the blast sequence aims and during the game-over sequence, set again when they
     * end.
     */
    boolean menuActive;
    byte optionIndex;
    byte optionOffset;
    boolean optionsOpen;
    byte optionCount;
    byte optionColumns;
    boolean optionsChanged;
    short weaponCount;
    /**
     * Normal game ticks this level; play keys wait until it passes 25, the first 25 show the
     * briefing, and the stage ends after 180 or 200.
     */
    short elapsedTicks;
    /**
     * Only its visible flag is used here, for the centre aim pose in drawHudEffects.
     */
    Enemy cursor;
    short screenW;
    short screenH;
    /**
     * One backdrop per pair of stages: 1-2, 3-4, 5-6 and 7-8.
     */
    BitmapImage[] backdrops;
    /**
     * Index equals window: 0-2 are the top row left to right, 3-5 the bottom row.
     */
    Enemy[] enemies;
    /**
     * Current stage, 1 to 8.
     */
    byte stage;

    /**
     * Builds the screen for a new game; resetGame runs last because it reads the cursor, the
     * enemies and backdrop 0, which are set up before it.
     */
    public GameScreen() {
        ammo = new short[3];
        ammo[0] = 6;
        unloadIngameImages = false;
        levelEndTick = 0;
        hostageSlotUsed = new byte[3];
        goonSlotUsed = new byte[8];
        rng = new Random();
        laneX = new int[6];
        laneY = new int[6];
        panelCount = 5;
        spacer = " ";
        messageQueue = new Vector<>(1, 1);
        eventQueue = new Vector<>(1, 1);
        windowIndex = 0;
        scrollX = 0;
        scrollY = 0;
        scrollOffset = 0;
        rowHeight = 8;
        columnOffset = 0;
        columnWidth = 8;
        listTop = 0;
        listWidth = 175;
        listHeight = 230;
        lineSpacing = 12;
        titleText = "";
        bodyText = "";
        footerText = "";
        cheatLevel = 1;
        display = createDisplay();
        // The game opens in state 5, so the first frames draw the cutscene before play.
        Platform.ready = true;
        GameConstants.state = 5;
        core = GameCore.instance;
        story = new Story(display);
        resetTimers();
        font = new BitmapFont(this);
        enemyCount = 6;
        targetHits = 0;
        running = true;
        frameDelay = 500;
        maxLives = 5;
        maxEnergy = 4;
        bonusA = 1;
        bonusB = 1;
        bonusC = 1;
        spareCounter = 0;
        tickOffset = -101;
        menuActive = true;
        optionIndex = 0;
        optionOffset = 0;
        optionsOpen = false;
        optionCount = 6;
        optionColumns = 2;
        optionsChanged = false;
        weaponCount = 3;
        // cheatLevel was set to 1 just above, so the demo switch picks stage 1 here.
        if (GameConstants.demo) {
            switch (cheatLevel) {
                case 1:
                    stage = 1;
                    break;
                case 2:
                    stage = 3;
                    break;
                case 3:
                    stage = 5;
                    break;
                case 4:
                    stage = 7;
                    break;
                default:
                    break;
            }
        } else {
            stage = 1;
        }
        elapsedTicks = 0;
        cursor = new Enemy(this);
        screenW = GameConstants.screenWidth;
        screenH = GameConstants.screenHeight;
        backdrops = new BitmapImage[4];
        optionsChanged = false;
        enemies = new Enemy[enemyCount];
        // laneX and laneY are still all zero at this point; resetGame below sets the real window
        // positions through setLevelLayout.
        for (byte i = 0; i < enemyCount; i++) {
            enemies[i] = new Enemy(i);
            enemies[i].x = laneX[i];
            enemies[i].y = laneY[i];
        }
        resetGame();
    }

    /**
     * Returns a value from 0 to max - 1: the unsigned shift clears the sign bit so the remainder
     * is never negative, for example max 3 gives 0, 1 or 2. The byte cast keeps results below 128.
     */
    private byte randomBelow(int max) {
        return (byte) ((rng.nextInt() >>> 1) % max);
    }

    /**
     * Fires the current weapon at window n, numbered 1 to 6 by the key handler, so enemies[n - 1]
     * is the target. Card carriers pay out instead of taking damage, goons lose health by the
     * weapon's damage and hostages cost a life; updateEnemies then runs at once and one round is
     * spent.
     */
    private void onPlayerShot(int n) {
        System.out.println("sound play hit");
        core.playEffect((byte) 2);
        shotFlash = true;
        // Damage per weapon index: 1, 2 and 9.
        byte[] damageTable = {1, 2, 9};
        targetVisible = true;
        if (stage < 10) {
            // Shots at windows in the first half of Enemy.slotCount also scan every window: on
            // stages 1 and 2, any targetable hostage on screen sets playerHit, which draws the hit
            // overlay.
            if (n - 1 <= Enemy.slotCount / 2 - 1) {
                targetX = laneX[n - 1];
                targetY = laneY[n - 1];
                for (byte i = 0; i < enemyCount; i++) {
                    if (enemies[i].active && enemies[i].targetable) {
                        System.out.println("Char present");
                        if (enemies[i].kind == 0) {
                            System.out.println("Char type==0");
                            if (stage < 3) {
                                System.out.println("Player is hitted");
                                playerHit = true;
                            }
                        }
                    }
                }
            } else {
                targetX = laneX[n - 1];
                targetY = laneY[n - 1];
            }
        }
        fireReady = false;
        // Callers fire only with ammo left, so the else branch normally runs and starts a one-tick
        // hit flash on the target.
        if (ammo[currentWeapon] <= 0) {
            currentWeapon = 0;
        } else if (ammo[currentWeapon] > 0) {
            enemies[n - 1].hitFlash = true;
            enemies[n - 1].flashTicks = 0;
        }
        // A card carrier is untargetable; shooting it while its card is live pays the reward
        // through releaseEnemy and ends the card, with no damage or score.
        if (enemies[n - 1].hasCardA && specialA) {
            showTargetMarker = true;
            enemies[n - 1].targetable = false;
            releaseEnemy((byte) (n - 1));
            enemies[n - 1].hasCardA = false;
            specialA = false;
        } else if (enemies[n - 1].hasCardB && specialB) {
            showTargetMarker = true;
            enemies[n - 1].targetable = false;
            releaseEnemy((byte) (n - 1));
            enemies[n - 1].hasCardB = false;
            specialB = false;
        } else if (enemies[n - 1].active) {
            // Goons take the weapon's damage and die only at health 0, but any hit also makes them
            // untargetable, so a goon hit for less than its health is spent without scoring.
            // Weapon 0 (1 damage) kills frames 0 and 1 (health 1) but not frame 2 (health 2);
            // weapon 1 (2) kills frames 0-2; only weapon 2 kills frame 3 (health 3).
            if (currentWeapon != 3 && enemies[n - 1].kind == 1) {
                enemies[n - 1].health -= damageTable[currentWeapon];
                enemies[n - 1].hitFlag = true;
                enemies[n - 1].stateTicks = 0;
                if (enemies[n - 1].health <= 0 && enemies[n - 1].targetable) {
                    enemies[n - 1].dying = true;
                    goonSlotUsed[enemies[n - 1].goonSlot] = 0;
                }
                if (enemies[n - 1].targetable) {
                    showTargetMarker = true;
                    targetFlag2 = false;
                    enemies[n - 1].targetable = false;
                }
            } else if (currentWeapon != 3 && enemies[n - 1].kind == 0 && enemies[n - 1].targetable) {
                enemies[n - 1].health--;
                enemies[n - 1].hostageHit = true;
                enemies[n - 1].dying = true;
                hostagesShot++;
                hostageSlotUsed[enemies[n - 1].hostageSlot] = 0;
                enemies[n - 1].targetable = false;
                targetFlag2 = false;
                lives--;
                if (score >= 500) {
                    score -= 500;
                }
            }
            // The target is now untargetable, so this pays out any card it carries; it is also
            // where a card C carrier, untargetable from its spawn, hands over its ammo.
            if (currentWeapon != 3 && enemies[n - 1].active && !enemies[n - 1].targetable) {
                releaseEnemy((byte) (n - 1));
            }
            hitFlag = true;
            // Running updateEnemies now turns a dying flag into killed within this key press, so
            // the kill is scored on the next tick; it also advances every enemy's timers one extra
            // step.
            updateEnemies();
        }
        // The round is spent even when the shot hit nothing or a card.
        ammo[currentWeapon]--;
        if (ammo[currentWeapon] == 0) {
            flashText = true;
        }
    }

    public static void setSoundId(int id) {
        GameScreen.soundId = id;
        soundIndex = 2;
    }

    public static void resetTimers() {
        GameConstants.startTime = 0L;
        GameConstants.frameTime = 0L;
    }

    /**
     * Draws the playfield for a stage: backdrop, aim pose, enemies in their windows, card markers
     * and the attack warning. Backdrops for stages 3-8 load on demand here; stages 1-2 draw
     * backdrop 0 only when it is already loaded.
     */
    void drawLevel(int stage, Graphics g) {
        System.out.println("Screen Height" + GameConstants.screenHeight);
        switch (stage) {
            case 1:
            case 2:
                if (backdrops[0] != null) {
                    // The backdrop is anchored at (0, screenHeight); setLevelLayout and
                    // computeHudPositions subtract the backdrop's extra height from the window
                    // rows to line up with this placement.
                    g.drawImage(backdrops[0], 0, GameConstants.screenHeight, 36);
                }
                break;
            case 3:
            case 4:
                loadBackdrop1();
                g.drawImage(backdrops[1], 0, GameConstants.screenHeight, 36);
                break;
            case 5:
            case 6:
                loadBackdrop2();
                g.drawImage(backdrops[2], 0, GameConstants.screenHeight, 36);
                break;
            case 7:
            case 8:
                loadBackdrop3();
                g.drawImage(backdrops[3], 0, GameConstants.screenHeight, 36);
                break;
            default:
                break;
        }
        // The aim pose is drawn before the enemies, so enemies cover it where they overlap.
        drawHudEffects(g, stage);
        for (byte i = 0; i < enemyCount; i++) {
            if (enemies[i].active) {
                if (enemies[i].targetable) {
                    // Goons on stages 1-2 are a bulb image over the window; later stages clip to
                    // one frame of the enemyImageA strip and shift the strip left so frame
                    // goonSlot falls in the clip, for example goonSlot 2 draws the strip at x - 2
                    // * frameWidthA - offsetA.
                    if (enemies[i].kind == 1) {
                        if (i <= Enemy.slotCount / 2 - 1) {
                            System.out.println("bl[i].enemy_no" + enemies[i].goonSlot);
                            System.out.println("i" + i);
                            if (stage < 3) {
                                System.out.println("37,19 green bulb");
                                g.drawImage(bulbImage, enemies[i].x + 10, enemies[i].y - 7, 20);
                            } else {
                                g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidthA, Enemy.frameHeight);
                                g.drawImage(enemyImageA, enemies[i].x - Enemy.frameWidthA * enemies[i].goonSlot - Enemy.offsetA, enemies[i].y, 20);
                            }
                        } else if (i == Enemy.slotCount / 2 - 1) {
                            if (stage < 3) {
                                g.drawImage(bulbImage, enemies[i].x + 10, enemies[i].y - 7, 20);
                            } else {
                                System.out.println("bl[i].enemy_no" + enemies[i].goonSlot);
                                System.out.println("i" + i);
                                g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidthA, Enemy.frameHeight);
                                g.drawImage(enemyImageA, enemies[i].x - Enemy.frameWidthA * enemies[i].goonSlot - Enemy.offsetA - Enemy.frameWidthA, enemies[i].y, 20);
                            }
                        } else if (stage < 3) {
                            g.drawImage(bulbImage, enemies[i].x + 10, enemies[i].y - 7, 20);
                        } else {
                            System.out.println("bl[i].enemy_no" + enemies[i].goonSlot);
                            System.out.println("i" + i);
                            g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidthA, Enemy.frameHeight);
                            g.drawImage(enemyImageA, enemies[i].x - Enemy.frameWidthA * enemies[i].goonSlot - Enemy.offsetA, enemies[i].y, 20);
                        }
                    }
                    // Restore the full clip so later drawing is not cut to the enemy frame.
                    g.setClip(0, 0, screenW, screenH);
                }
                // A hostage shows while it can be shot, as a goon does.
                if (enemies[i].targetable && enemies[i].kind == 0) {
                    // Hostages use the same layout with bulbImageB and the enemyImageB strip
                    // indexed by hostageSlot.
                    if (i <= Enemy.slotCount / 2 - 1) {
                        if (stage < 3) {
                            g.drawImage(bulbImageB, enemies[i].x + 10, enemies[i].y - 7, 20);
                        } else {
                            g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidthB, Enemy.frameHeight);
                            g.drawImage(enemyImageB, enemies[i].x - Enemy.frameWidthB * enemies[i].hostageSlot - Enemy.offsetB, enemies[i].y, 20);
                        }
                    } else if (i == Enemy.slotCount / 2 - 1) {
                        if (stage < 3) {
                            g.drawImage(bulbImageB, enemies[i].x + 10, enemies[i].y - 7, 20);
                        } else {
                            g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidthB, Enemy.frameHeight);
                            g.drawImage(enemyImageB, enemies[i].x - Enemy.frameWidthB * enemies[i].hostageSlot - Enemy.offsetB - Enemy.frameWidthB, enemies[i].y, 20);
                        }
                    } else if (stage < 3) {
                        g.drawImage(bulbImageB, enemies[i].x + 10, enemies[i].y - 7, 20);
                    } else {
                        g.setClip(enemies[i].x, enemies[i].y, Enemy.frameWidthB, Enemy.frameHeight);
                        g.drawImage(enemyImageB, enemies[i].x - Enemy.frameWidthB * enemies[i].hostageSlot - Enemy.offsetB, enemies[i].y, 20);
                    }
                    g.setClip(0, 0, screenW, screenH);
                }
                // Each active enemy drawn while a marker is pending clears shotFlash, ending the
                // gun flash for this frame.
                if (targetVisible) {
                    if (showTargetMarker && targetFlag2) {
                        targetFlag2 = false;
                    }
                    shotFlash = false;
                }
            }
        }
        // Card markers and the attack warning, window by window.
        for (windowIndex = 0; windowIndex < enemyCount; windowIndex++) {
            // The card marker is drawn every frame; cardBlink only when hitFrameCounter is even.
            if (enemies[windowIndex].hasCardA && specialA) {
                if (hitFrameCounter % 2 == 0) {
                    g.drawImage(cardBlink, enemies[windowIndex].x + 18, enemies[windowIndex].y + 12, 3);
                    hitFrameCounter++;
                } else if (hitFrameCounter % 2 != 0) {
                    System.out.println("ss");
                    hitFrameCounter--;
                }
                g.drawImage(cardAMarker, enemies[windowIndex].x + 17, enemies[windowIndex].y + 12, 3);
            }
            if (enemies[windowIndex].hasCardB && specialB) {
                if (hitFrameCounter % 2 == 0) {
                    g.drawImage(cardBlink, enemies[windowIndex].x + 18, enemies[windowIndex].y + 6, 3);
                    hitFrameCounter++;
                } else if (hitFrameCounter % 2 != 0) {
                    System.out.println("ss");
                    hitFrameCounter--;
                }
                g.drawImage(cardBMarker, enemies[windowIndex].x + 17, enemies[windowIndex].y + 6, 3);
            }
            // Warns one tick before a goon attacks: updateEnemies hits the player when stateTicks
            // reaches stateDuration, and this draws when it is one less, for a targetable goon
            // that has not attacked this round.
            if (enemies[windowIndex].windowOpen && enemies[windowIndex].stateTicks >= enemies[windowIndex].stateDuration - 1
                    && enemies[windowIndex].kind == 1 && enemies[windowIndex].pressTicks <= 0 && enemies[windowIndex].targetable) {
                System.out.println("level : " + stage);
                if (windowIndex <= Enemy.slotCount / 2 - 1) {
                    System.out.println("window hit" + enemies[windowIndex].x);
                    System.out.println("window hit" + enemies[windowIndex].y);
                    if (stage < 3) {
                        g.drawImage(windowImage, enemies[windowIndex].x + 2, enemies[windowIndex].y, 20);
                    } else {
                        g.drawImage(windowImageLarge, enemies[windowIndex].x + 8, enemies[windowIndex].y + 15, 20);
                    }
                } else if (windowIndex != Enemy.slotCount - 1) {
                    System.out.println("window hit" + enemies[windowIndex].x);
                    System.out.println("window hit" + enemies[windowIndex].y);
                    if (stage < 3) {
                        g.drawImage(windowImage, enemies[windowIndex].x + 2, enemies[windowIndex].y, 20);
                    } else {
                        g.drawImage(windowImageLarge, enemies[windowIndex].x + 8, enemies[windowIndex].y + 15, 20);
                    }
                } else {
                    System.out.println("window hit" + enemies[windowIndex].x);
                    System.out.println("window hit" + enemies[windowIndex].y);
                    if (stage < 3) {
                        g.drawImage(windowImage, enemies[windowIndex].x + 2, enemies[windowIndex].y, 20);
                    } else {
                        // The last window draws the large warning 20 pixels higher than the
                        // others.
                        g.drawImage(windowImageLarge, enemies[windowIndex].x + 8, enemies[windowIndex].y + 15 - 20, 20);
                    }
                }
            }
        }
    }

    /**
     * Per-frame entry point. Outside a transition it advances the timer, updates the menu in state
     * 2, draws, then runs game logic, so each drawn frame is followed by one game tick with its
     * sleeps. During a transition it draws the loading bar, which advances loadProgress, and uses
     * that progress to load sprites and prepare the menu screen.
     */
    @Override
    public void paint(Graphics g) {
        if (!GameConstants.transitioning) {
            GameConstants.timer.update();
            if (GameConstants.state == 2) {
                menu.update();
            }
            drawState(g);
            updateState();
        } else {
            drawLoading(g);
            // drawLoading has already incremented loadProgress, so the sprite sheet loads on the
            // frame where it has reached 5.
            loadMenuSprites(GameConstants.loadProgress, 4);
            // Runs once per transition, when progress is 10.
            if (GameConstants.loadProgress == 10 && !loadingDone) {
                GameConstants.menuScreen.prepare();
                GameConstants.menuScreen.load();
                loadingDone = true;
            }
        }
    }

    /**
     * Shows a message in a panel centred on screen: the panel is two line heights per wrapped line
     * plus padding, and the text starts a quarter of the spare height below the panel top. With a
     * line measure of 10, 2 lines and padding 4 the height is 48; on a 320-pixel screen textY is
     * (320 - 48) / 2 = 136 and the text starts at 136 + (48 - 20) / 4 = 143.
     */
    public void drawMessage(Graphics g, String message) {
        GameCore.textBox.wrap(GameCore.font, message, GameConstants.screenWidth - (UiState.textPad << 1));
        GameCore.font.setStyle(GameCore.textStyle);
        UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
        UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
        display.drawPanel(g, 0, UiState.textY - UiState.textPad, GameConstants.screenWidth, UiState.textHeight, 0);
        GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2), 17);
        display.drawSoftKeys(2, 3, g, false);
    }

    /**
     * Dropping the menu on deactivation means onVisibilityChanged must build a new one before
     * state 2 is used again.
     */
    @Override
    public void setActive(boolean active) {
        if (!active && menu != null) {
            menu = null;
        }
    }

    /**
     * Command dispatcher: 2 closes the menu, 4 drops the sprite sheet, 5 the cutscene image and 20
     * the win image; other codes do nothing.
     */
    public void handleMenuCommand(int command) {
        switch (command) {
            case 2:
                menu.close();
                break;
            case 4:
                if (sprites != null) {
                    sprites = null;
                }
                break;
            case 5:
                releaseCutsceneImage();
                break;
            case 20:
                releaseWinImage();
                break;
            default:
                break;
        }
    }

    /**
     * Handles keys outside the menu and cutscene. In state 7 keys go to the menu screen; otherwise
     * play keys act in state 4 after the 25-tick briefing, and a second switch handles scrolling,
     * confirm and back keys for the other states.
     */
    public void handleGameKey(int key) {
        if (GameConstants.state == 7) {
            switch (key) {
                case 27:
                    {
                        // With music enabled and a path set, key 27 leads to state 11; otherwise
                        // the game returns to screen 1. Either way the menu screen gets the key
                        // and the game is reset with backdrop 0 loaded first.
                        if (GameMIDlet.musicEnabled.equals("true") && GameMIDlet.musicPath != null && !GameMIDlet.musicPath.equals("")) {
                            GameConstants.state = 11;
                        } else {
                            Progress.level = 0;
                            GameConstants.progressIndex = 0;
                            handleMenuCommand(4);
                            unloadGameImages();
                            showScreen(1, true);
                        }
                        GameConstants.menuScreen.keyPressed(key);
                        GameConstants.menuScreen.update();
                        loadBackdrop0();
                        resetGame();
                        break;
                    }
                case 29:
                    loadBackdrop0();
                    resetGame();
                    Progress.level = 0;
                    GameConstants.progressIndex = 0;
                    handleMenuCommand(4);
                    unloadGameImages();
                    showScreen(1, true);
                    break;
                default:
                    {
                        // Map game key codes to the character codes of digits, '*' and '#'.
                        if (key == 16) {
                            // Key 16 becomes 48, the character '0', and each key up to 25 follows
                            // in order, so key 20 becomes 52, the character '4'.
                            key = 48;
                        }
                        if (key == 17) {
                            key = 49;
                        }
                        if (key == 18) {
                            key = 50;
                        }
                        if (key == 19) {
                            key = 51;
                        }
                        if (key == 20) {
                            key = 52;
                        }
                        if (key == 21) {
                            key = 53;
                        }
                        if (key == 22) {
                            key = 54;
                        }
                        if (key == 23) {
                            key = 55;
                        }
                        if (key == 24) {
                            key = 56;
                        }
                        if (key == 25) {
                            key = 57;
                        }
                        if (key == 10) {
                            key = 42;
                        }
                        // The hash key also sets hashPressed on the menu screen before the key is
                        // passed on.
                        if (key == 3) {
                            key = 35;
                            GameConstants.menuScreen.hashPressed = true;
                        }
                        GameConstants.menuScreen.keyPressed(key);
                        break;
                    }
            }
        } else {
            // Play keys wait until the 25-tick briefing is over and the game is running.
            if (elapsedTicks > 25 && running) {
                switch (GameConstants.state) {
                    case 4:
                        switch (key) {
                            // Star key: in demo mode it ends the level at once and moves
                            // cheatLevel on; outside demo mode it returns before the second
                            // switch.
                            case 10:
                                if (GameConstants.demo) {
                                    System.out.println("star key hitttttttteddddddddddddddd");
                                    System.out.println("cheatLevelCnt--------------> " + cheatLevel);
                                    levelEnding = true;
                                    cheatLevel++;
                                    break;
                                }
                                return;
                            // Keys 17-22 fire at windows 1-6, top row then bottom row, left to
                            // right. Each sets the drawn aim pose for its column and, on stage 4
                            // with weapon 2 loaded, starts the blast sequence with aimSide set to
                            // the window index. Firing needs the level running, a weapon within
                            // maxWeapon and ammo; otherwise weapon 0 is selected.
                            case 17:
                                aimLeft = true;
                                aimRight = false;
                                cursor.visible = false;
                                if (!levelEnding && !gameOverPending) {
                                    if (stage == 4 && currentWeapon == 2 && ammo[currentWeapon] > 0) {
                                        aimOverride = true;
                                        aimStep = 0;
                                        aimSide = 0;
                                        aimDir = 0;
                                        menuActive = false;
                                    }
                                    if (currentWeapon <= maxWeapon && ammo[currentWeapon] > 0) {
                                        onPlayerShot(1);
                                    } else {
                                        currentWeapon = 0;
                                    }
                                }
                                break;
                            case 18:
                                cursor.visible = true;
                                aimLeft = false;
                                aimRight = false;
                                if (!levelEnding && !gameOverPending) {
                                    if (stage == 4 && currentWeapon == 2 && ammo[currentWeapon] > 0) {
                                        aimOverride = true;
                                        aimStep = 0;
                                        aimSide = 1;
                                        aimDir = 1;
                                        menuActive = false;
                                    }
                                    if (currentWeapon <= maxWeapon && ammo[currentWeapon] > 0) {
                                        onPlayerShot(2);
                                    } else {
                                        currentWeapon = 0;
                                    }
                                }
                                break;
                            case 19:
                                aimRight = true;
                                cursor.visible = false;
                                aimLeft = false;
                                if (!levelEnding && !gameOverPending) {
                                    if (stage == 4 && currentWeapon == 2 && ammo[currentWeapon] > 0) {
                                        aimOverride = true;
                                        aimStep = 0;
                                        aimSide = 2;
                                        aimDir = 2;
                                        menuActive = false;
                                    }
                                    if (currentWeapon <= maxWeapon && ammo[currentWeapon] > 0) {
                                        onPlayerShot(3);
                                    } else {
                                        currentWeapon = 0;
                                    }
                                }
                                break;
                            case 20:
                                aimLeft = true;
                                aimRight = false;
                                cursor.visible = false;
                                if (stage == 4 && currentWeapon == 2 && ammo[currentWeapon] > 0) {
                                    aimOverride = true;
                                    aimStep = 0;
                                    aimSide = 3;
                                    aimDir = 0;
                                    menuActive = false;
                                }
                                if (!levelEnding && !gameOverPending) {
                                    if (currentWeapon <= maxWeapon && ammo[currentWeapon] > 0) {
                                        onPlayerShot(4);
                                    } else {
                                        currentWeapon = 0;
                                    }
                                }
                                break;
                            case 21:
                                cursor.visible = true;
                                aimLeft = false;
                                aimRight = false;
                                if (!levelEnding && !gameOverPending) {
                                    if (stage == 4 && currentWeapon == 2 && ammo[currentWeapon] > 0) {
                                        aimOverride = true;
                                        aimStep = 0;
                                        aimSide = 4;
                                        aimDir = 1;
                                        menuActive = false;
                                    }
                                    if (!gameOverPending) {
                                        if (currentWeapon <= maxWeapon && ammo[currentWeapon] > 0) {
                                            onPlayerShot(5);
                                        } else {
                                            currentWeapon = 0;
                                        }
                                    }
                                }
                                // Once the game has ended, key 21 also leaves play: a positive
                                // score goes to the menu screen in state 7, otherwise the game
                                // resets and screen 1 is shown.
                                if (!gameOverPending && !finalCutscene) {
                                    break;
                                }
                                // The game has ended: keep the score or return to the menu.
                                core.stopAll();
                                System.out.println("Game Overrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
                                if (score > 0) {
                                    GameConstants.menuScreen.setScore(score);
                                    GameConstants.state = 7;
                                    break;
                                }
                                Progress.level = 0;
                                GameConstants.progressIndex = 0;
                                resetGame();
                                unloadGameImages();
                                showScreen(1, true);
                                break;
                            case 22:
                                aimRight = true;
                                cursor.visible = false;
                                aimLeft = false;
                                if (!levelEnding && !gameOverPending) {
                                    if (stage == 4 && currentWeapon == 2 && ammo[currentWeapon] > 0) {
                                        aimOverride = true;
                                        aimStep = 0;
                                        aimSide = 5;
                                        aimDir = 2;
                                        menuActive = false;
                                    }
                                    if (currentWeapon <= maxWeapon && ammo[currentWeapon] > 0) {
                                        onPlayerShot(6);
                                    } else {
                                        currentWeapon = 0;
                                    }
                                }
                                break;
                            case 23:
                                // Weapon key: from weapon 0 it jumps to maxWeapon, otherwise it
                                // steps down, skipping empty weapons above 0. With maxWeapon 2 and
                                // ammo {3, 0, 1}, weapon 0 goes to 2, and weapon 2 then goes past
                                // the empty weapon 1 to 0.
                                if (!levelEnding && !gameOverPending) {
                                    if (currentWeapon == 0) {
                                        currentWeapon = maxWeapon;
                                    } else if (currentWeapon > 0) {
                                        currentWeapon--;
                                        while (currentWeapon > 0 && ammo[currentWeapon] == 0) {
                                            currentWeapon--;
                                        }
                                    } else if (stage == 4) {
                                        currentWeapon = weaponCount - 1;
                                    }
                                }
                                break;
                            case 24:
                                // Reload works only for weapon 0, setting it to 6 rounds and
                                // stopping the out-of-ammo text.
                                if (!levelEnding && !gameOverPending && currentWeapon == 0) {
                                    ammo[currentWeapon] = ammoPerWeapon[currentWeapon];
                                    flashText = false;
                                    flashTick = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // This switch runs for every state outside 7, including state 4 after the play keys,
            // so keys 18, 21 and 24 can act in both switches.
            switch (key) {
                case 1:
                case 18:
                    if (GameConstants.state == 3) {
                        core.dialog.scroll(true);
                    }
                    break;
                case 6:
                case 24:
                    if (GameConstants.state == 3) {
                        core.dialog.scroll(false);
                    }
                    break;
                case 8:
                case 21:
                case 27:
                    // Keys 8, 21 and 27 act by state: 3 starts play, 4 opens the in-game menu on
                    // 27 only, 9 saves the score, 11 starts the story, 15 restarts loading, 16
                    // unpauses, 20 leaves the win screen and 21 opens the main menu.
                    switch (GameConstants.state) {
                        case 3:
                            GameConstants.state = 4;
                            GameConstants.selectedIndex = -1;
                            break;
                        case 4:
                            if (key == 27) {
                                openMenu(0, true);
                                GameConstants.state = 2;
                                loadMenuSprites(0, GameConstants.state);
                            }
                            break;
                        case 9:
                            // The score is stored only when SaveInfo.saveState is not YES and a
                            // save name exists.
                            if (!SaveInfo.saveState.equals("YES")) {
                                display.scoreStore.open();
                                if (SaveInfo.saveName != null && SaveInfo.saveName.length() > 0) {
                                    display.scoreStore.put(Saves.SCORE_KEY, "" + score);
                                }
                                display.scoreStore.close();
                            }
                            break;
                        case 11:
                            if (key != 8 && key != 21) {
                                GameConstants.state = 12;
                                Story.state = 12;
                                story.start();
                            }
                            break;
                        case 15:
                            // Key 27 restarts from scratch: the sprite sheet is dropped, the game
                            // reset, and a loading transition from step 0 rebuilds it, ending in
                            // state 5 because returnToGame is cleared.
                            if (key != 21 && key != 8) {
                                handleMenuCommand(4);
                                GameConstants.returnToGame = false;
                                resetTimers();
                                loadingDone = false;
                                resetGame();
                                loadBackdrop0();
                                GameConstants.transitioning = true;
                                GameConstants.loadProgress = 0;
                            }
                            break;
                        case 16:
                            GameConstants.paused = false;
                            GameConstants.state = 7;
                            break;
                        case 20:
                            // A positive score goes to the menu screen; the win and game images
                            // are released either way.
                            if (score > 0) {
                                GameConstants.menuScreen.setScore(score);
                                GameConstants.state = 7;
                            }
                            unloadIngameImages = false;
                            System.out.println("Before unload game images");
                            unloadGameImages();
                            System.out.println("After unload game images");
                            releaseBackdrop3();
                            System.out.println("After unload level78");
                            handleMenuCommand(20);
                            break;
                        case 21:
                            openMenu(0, true);
                            // Stage returns to 1 only when no score was earned.
                            if (score > 0) {
                                break;
                            }
                            stage = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                case 29:
                    // Back key: in states 9, 11, 12 and 17 it abandons the game, resetting
                    // progress and returning to screen 1, and state 15 returns directly; story
                    // flags are cleared first where a story dialog may be open.
                    switch (GameConstants.state) {
                        case 9:
                            GameConstants.dialogStep = 0;
                            story.active = false;
                            story.response = null;
                            GameConstants.dialogDone = true;
                            Progress.level = 0;
                            GameConstants.progressIndex = 0;
                            resetGame();
                            handleMenuCommand(4);
                            unloadGameImages();
                            showScreen(1, true);
                            break;
                        case 11:
                            Progress.level = 0;
                            GameConstants.progressIndex = 0;
                            handleMenuCommand(4);
                            unloadGameImages();
                            showScreen(1, true);
                            break;
                        case 12:
                            GameConstants.dialogStep = 0;
                            story.active = false;
                            story.response = null;
                            GameConstants.dialogDone = true;
                            Progress.level = 0;
                            GameConstants.progressIndex = 0;
                            handleMenuCommand(4);
                            unloadGameImages();
                            showScreen(1, true);
                            break;
                        case 15:
                            showScreen(1, true);
                            break;
                        case 17:
                            Progress.level = 0;
                            GameConstants.progressIndex = 0;
                            resetFrameTime();
                            handleMenuCommand(4);
                            unloadGameImages();
                            showScreen(1, true);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Up keys 1 and 18 and down keys 6 and 24 move the cursor, or scroll the text on page 2, and
     * restart the menu's scroll animation; 21 and 27 select and 29 goes back.
     */
    public void handleMenuKey(int key) {
        switch (key) {
            case 1:
            case 18:
                if (menuIndex == 2) {
                    core.dialog.scroll(true);
                } else {
                    menu.moveUp(menuIndex);
                }
                menu.scrollTick = 0;
                menu.scrollOffset = 0;
                break;
            case 6:
            case 24:
                if (menuIndex == 2) {
                    core.dialog.scroll(false);
                } else {
                    menu.moveDown(menuIndex);
                }
                menu.scrollTick = 0;
                menu.scrollOffset = 0;
                break;
            case 21:
            case 27:
                handleMenuSelect(key);
                break;
            case 29:
                selectMenuItem();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the highlighted item: on page 0 the item's action code turns sound off or on or
     * resumes play; on page 3 a key other than 8 or 21 leaves the game. Unless play resumed, it
     * then opens the page linked after this one.
     */
    public void handleMenuSelect(int key) {
        menu.menus[menuIndex].selectedIndex = (byte) GameCore.pendingIndex;
        boolean menuNavSuppressed = false;
        switch (menuIndex) {
            case 0: // Main menu
                // Action codes -1 and -2 carry no action here.
                if (menu.items[menu.menus[menuIndex].selectedIndex].actionCode != -1 && menu.items[menu.menus[menuIndex].selectedIndex].actionCode != -2) {
                    switch (menu.items[menu.menus[menuIndex].selectedIndex].actionCode) {
                        case 10:
                            // The sound item swaps between codes 10 and 11, so after each choice
                            // the item offers the other setting.
                            GameConstants.soundItem = 11;
                            GameCore.soundOn = false;
                            core.stopAll();
                            break;
                        case 11:
                            GameConstants.soundItem = 10;
                            GameCore.soundOn = true;
                            core.stopAll();
                            core.playEffect((byte) 3);
                            break;
                        case 21:
                            // Navigation is suppressed so the menu does not reopen after returning
                            // to play.
                            GameConstants.timer.reset();
                            menu.close();
                            GameConstants.state = 4;
                            GameConstants.selectedIndex = -1;
                            menuNavSuppressed = true;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                // Leaving releases all four backdrops and the game images, resets progress and
                // shows screen 1; keys 8 and 21 return without any change.
                if (key != 8 && key != 21) {
                    GameConstants.returnToGame = true;
                    System.out.println("BY game state" + GameConstants.stateValue);
                    releaseBackdrop0();
                    releaseBackdrop1();
                    releaseBackdrop2();
                    releaseBackdrop3();
                    unloadGameImages();
                    Progress.level = 0;
                    GameConstants.progressIndex = 0;
                    showScreen(1, true);
                    handleMenuCommand(4);
                    handleMenuCommand(2);
                    break;
                }
                return;
            default:
                break;
        }
        if (!menuNavSuppressed && menu.hasNext(menuIndex)) {
            int nextMenu = menu.getNext(menuIndex);
            openMenu(nextMenu, nextMenu != menuIndex);
        }
    }

    public void resetFrameTime() {
        GameConstants.frameTime = 0L;
    }

    public void releaseWinImage() {
        if (winImage != null) {
            winImage = null;
        }
    }

    public void loadWinImage() {
        if (winImage == null) {
            winImage = ImageLoader.getImage(29696);
        }
    }

    /**
     * Loads each in-game image only while its field is null, so calling it every frame, as
     * drawState does, costs only null checks once all are loaded. A failure stops the rest for
     * this call; the next call retries those still null.
     */
    public void loadGameImages() {
        try {
            if (enemyImageA == null) {
                enemyImageA = ImageLoader.getImage(12288);
            }
            if (enemyImageB == null) {
                enemyImageB = ImageLoader.getImage(14338);
            }
            if (windowImage == null) {
                windowImage = ImageLoader.getImage(13316);
            }
            if (hitOverlayTile == null) {
                hitOverlayTile = ImageLoader.getImage(10240);
            }
            if (cardAMarker == null) {
                cardAMarker = ImageLoader.getImage(20486);
            }
            if (tileImage == null) {
                tileImage = ImageLoader.getImage(16385);
            }
            // windowImageLarge loads only while windowImageB is also null.
            if (windowImageB == null && windowImageLarge == null) {
                windowImageLarge = ImageLoader.getImage(12289);
            }
            if (bulbImageB == null) {
                bulbImageB = ImageLoader.getImage(14344);
            }
            if (bulbImage == null) {
                bulbImage = ImageLoader.getImage(14337);
            }
            if (backdropTile == null) {
                backdropTile = ImageLoader.getImage(14336);
            }
            if (hudIconLarge == null) {
                hudIconLarge = ImageLoader.getImage(11265);
            }
            if (hudBackdrop == null) {
                hudBackdrop = ImageLoader.getImage(13314);
            }
            if (cardBMarker == null) {
                cardBMarker = ImageLoader.getImage(13313);
            }
            if (cardBlink == null) {
                cardBlink = ImageLoader.getImage(14340);
            }
            if (hudLabel == null) {
                hudLabel = ImageLoader.getImage(13317);
            }
            if (cursorImage == null) {
                cursorImage = ImageLoader.getImage(21507);
            }
            if (cursorAlt == null) {
                cursorAlt = ImageLoader.getImage(21508);
            }
            if (hudIconSmall == null) {
                hudIconSmall = ImageLoader.getImage(11264);
            }
            if (gunImage == null) {
                gunImage = ImageLoader.getImage(21505);
            }
            if (gunLeftImage == null) {
                gunLeftImage = ImageLoader.getImage(21506);
            }
            if (flashLeftImage == null) {
                flashLeftImage = ImageLoader.getImage(21509);
            }
            if (flashImage == null) {
                flashImage = ImageLoader.getImage(21510);
            }
            if (extraIconA == null) {
                extraIconA = ImageLoader.getImage(19456);
            }
            if (extraIconB == null) {
                extraIconB = ImageLoader.getImage(19457);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Nulls the in-game image fields so their memory can be reclaimed; the cursor images, the
     * mirrored images built in drawHudEffects and scoreDigits are kept. drawState reloads the rest
     * on its next frame.
     */
    public void unloadGameImages() {
        try {
            if (enemyImageA != null) {
                enemyImageA = null;
            }
            if (enemyImageB != null) {
                enemyImageB = null;
            }
            if (windowImage != null) {
                windowImage = null;
            }
            if (hitOverlayTile != null) {
                hitOverlayTile = null;
            }
            if (tileImageB != null) {
                tileImageB = null;
            }
            if (cardAMarker != null) {
                cardAMarker = null;
            }
            if (tileImage != null) {
                tileImage = null;
            }
            if (windowImageB != null) {
                windowImageB = null;
            }
            if (windowImageLarge != null) {
                windowImageLarge = null;
            }
            if (bulbImage != null) {
                bulbImage = null;
            }
            if (bulbImageB != null) {
                bulbImageB = null;
            }
            if (backdropTile != null) {
                backdropTile = null;
            }
            if (hudIconLarge != null) {
                hudIconLarge = null;
            }
            if (hudBackdrop != null) {
                hudBackdrop = null;
            }
            if (cardBMarker != null) {
                cardBMarker = null;
            }
            if (cardBlink != null) {
                cardBlink = null;
            }
            if (hudLabel != null) {
                hudLabel = null;
            }
            if (extraImage != null) {
                extraImage = null;
            }
            if (hudIconSmall != null) {
                hudIconSmall = null;
            }
            if (gunImage != null) {
                gunImage = null;
            }
            if (gunLeftImage != null) {
                gunLeftImage = null;
            }
            if (flashLeftImage != null) {
                flashLeftImage = null;
            }
            if (flashImage != null) {
                flashImage = null;
            }
            if (extraIconA != null) {
                extraIconA = null;
            }
            if (extraIconB != null) {
                extraIconB = null;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Loads backdrop 0 once; setLevelLayout and computeHudPositions read its height for the window
     * rows.
     */
    public void loadBackdrop0() {
        try {
            if (backdrops[0] == null) {
                backdrops[0] = ImageLoader.getImage(14341);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Releases backdrop 0 and backdropMain; drawState loads backdrop 0 again on its next frame
     * outside demo mode.
     */
    public void releaseBackdrop0() {
        try {
            backdrops[0] = null;
            backdropMain = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public void loadBackdrop1() {
        try {
            if (backdrops[1] == null) {
                backdrops[1] = ImageLoader.getImage(14342);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public void releaseBackdrop1() {
        try {
            backdrops[1] = null;
            backdropMain = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public void loadBackdrop2() {
        try {
            if (backdrops[2] == null) {
                backdrops[2] = ImageLoader.getImage(14343);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public void releaseBackdrop2() {
        try {
            backdrops[2] = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public void loadBackdrop3() {
        try {
            if (backdrops[3] == null) {
                backdrops[3] = ImageLoader.getImage(16384);
            }
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public void releaseBackdrop3() {
        try {
            backdrops[3] = null;
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * Returns everything to the start of a new game at stage 1: it releases backdrops 1-3, refills
     * lives, energy and weapon 0, clears cards, bonuses and frame marks, and places the enemies at
     * their windows. It must run after the enemies and cursor exist, which the constructor
     * ensures.
     */
    public void resetGame() {
        releaseBackdrop1();
        releaseBackdrop2();
        releaseBackdrop3();
        // cheatLevel becomes 1 before the demo switch, so demo games also start at stage 1.
        cheatLevel = 1;
        cursor.visible = true;
        aimLeft = false;
        aimRight = false;
        levelUpShown = false;
        levelUpCounter = 0;
        bonusShown = false;
        lives = maxLives;
        gameOverShown = false;
        gameOverStep = 0;
        if (GameConstants.demo) {
            switch (cheatLevel) {
                case 1:
                    stage = 1;
                    break;
                case 2:
                    stage = 2;
                    break;
                case 3:
                    stage = 3;
                    break;
                case 4:
                    stage = 4;
                    break;
                default:
                    break;
            }
        } else {
            stage = 1;
        }
        gameOverHandled = false;
        menuActive = true;
        fireReady = true;
        finalCutscene = false;
        gameWon = false;
        // Base tick length; startLevel lowers it by 15 ms per level.
        frameDelay = 200;
        elapsedTicks = 0;
        // The layout comes first so the loop below copies real window positions.
        setLevelLayout(stage);
        for (byte i = 0; i < enemyCount; i++) {
            enemies[i].init();
            enemies[i].x = laneX[i];
            enemies[i].y = laneY[i];
        }
        for (byte i = 0; i < hostageSlotUsed.length; i++) {
            hostageSlotUsed[i] = 0;
        }
        for (byte i = 0; i < goonSlotUsed.length; i++) {
            goonSlotUsed[i] = 0;
        }
        ammo[0] = 6;
        currentWeapon = 0;
        spawnSlot = randomBelow(3);
        spawnColumn = 0;
        spawnRow = 0;
        // stage is 1 after the reset, so maxWeapon becomes 0 and only weapon 0 can be selected.
        if (stage == 1) {
            maxWeapon = 0;
        } else if (stage == 2) {
            maxWeapon = 1;
        } else if (stage == 3) {
            maxWeapon = 1;
        } else if (stage == 4) {
            maxWeapon = 2;
        }
        goonsShot = 0;
        hostagesShot = 0;
        score = 0;
        lastSpawnSlot = 0;
        hasSpawn = false;
        spawnTimer = 0;
        // One spawn every 10 ticks until startLevel shortens it.
        spawnInterval = 10;
        timerRunning = true;
        gameOverPending = false;
        levelEnding = false;
        bossDefeated = false;
        currentWeapon = 0;
        energy = maxEnergy;
        specialA = false;
        specialB = false;
        specialC = false;
        scoreKill = 1000;
        scoreKillLate = 500;
        flashText = false;
        flashTick = 0;
        goonsShot = 0;
        playerHit = false;
        aimOverride = false;
        blastActive = false;
        blastTop = false;
        blastBottom = false;
        bonusC = 1;
        bonusA = 1;
        bonusB = 1;
        bonusAFlag = false;
        bonusBFlag = false;
        bonusCFlag = false;
    }

    /**
     * Advances each active enemy one tick: goon attacks, kill scoring, expiry and the hit flash. A
     * kill takes two calls: a dying enemy becomes killed on one call and is scored on the next.
     */
    public void updateEnemies() {
        for (byte i = 0; i < enemyCount; i++) {
            if (enemies[i].active) {
                enemies[i].lifeTicks++;
                enemies[i].stateTicks++;
                // A goon attacks when its window has been open for stateDuration ticks and it has
                // not yet attacked this round; pressTicks makes the attack land once. Energy
                // absorbs hits first: with energy 4 the first four attacks drain it and the fifth
                // costs a life.
                if (enemies[i].windowOpen && enemies[i].stateTicks >= enemies[i].stateDuration && enemies[i].kind == 1 && enemies[i].pressTicks <= 0) {
                    // A goon that stays in the window long enough hits the player.
                    if (enemies[i].active && enemies[i].targetable) {
                        // The hit overlay shows only from stage 3; the damage applies on every
                        // stage.
                        if (stage > 2) {
                            System.out.println("Inside Game Logic" + playerHit);
                            playerHit = true;
                        }
                        enemies[i].pressTicks++;
                        if (energy <= 0) {
                            lives--;
                        } else {
                            energy--;
                        }
                    }
                } else if (enemies[i].pressTicks > 0) {
                    // The tick after an attack starts a new round, so a goon with stateDuration D
                    // attacks again D + 1 ticks later: this reset tick, then stateTicks counting 1
                    // to D.
                    enemies[i].attacked = true;
                    playerHit = false;
                    enemies[i].stateTicks = 0;
                    enemies[i].pressTicks = 0;
                }
                if (enemies[i].dying) {
                    enemies[i].dying = false;
                    enemies[i].killed = true;
                } else if (enemies[i].killed) {
                    // A goon killed before lifeTicks reaches stateDuration is worth scoreKill
                    // (1000), later scoreKillLate (500); hostages score nothing here. The enemy
                    // stays active but untargetable until it expires.
                    if (enemies[i].kind > 0) {
                        if (enemies[i].lifeTicks < enemies[i].stateDuration) {
                            score += scoreKill;
                        } else {
                            score += scoreKillLate;
                        }
                        goonsShot++;
                        goonSlotUsed[enemies[i].goonSlot] = 0;
                    }
                    enemies[i].hitFlag = false;
                    enemies[i].hostageHit = false;
                    enemies[i].targetable = false;
                    enemies[i].killed = false;
                    enemies[i].dying = false;
                    activeEnemies--;
                } else if (enemies[i].lifeTicks >= enemies[i].maxLifeTicks) {
                    // On expiry the enemy leaves its window, frees its frame marks and ends any
                    // card it carried, all read before init() runs; top-row windows 0-2 leave with
                    // leaving set, bottom-row ones without.
                    enemies[i].active = false;
                    if (i <= 2) {
                        enemies[i].leaving = true;
                    } else {
                        enemies[i].leaving = false;
                    }
                    enemies[i].exitState = 1;
                    // -1 marks an enemy with no frame of that kind.
                    if (enemies[i].goonSlot != -1) {
                        goonSlotUsed[enemies[i].goonSlot] = 0;
                    }
                    if (enemies[i].hostageSlot != -1) {
                        hostageSlotUsed[enemies[i].hostageSlot] = 0;
                    }
                    if (enemies[i].hasCardA) {
                        specialA = false;
                    }
                    if (enemies[i].hasCardB) {
                        specialB = false;
                    }
                    enemies[i].init();
                    activeEnemies--;
                }
                // The hit flash lasts two calls: flashTicks goes from 0 to 1 on the first and the
                // flash ends on the second.
                if (enemies[i].hitFlash) {
                    if (enemies[i].flashTicks > 0) {
                        enemies[i].hitFlash = false;
                        enemies[i].flashTicks = 0;
                    } else {
                        enemies[i].flashTicks++;
                    }
                }
            }
        }
    }

    /**
     * Hiding the screen builds a fresh menu on page 0 and stops sound; showing it again during
     * play opens that menu, so the player returns to the menu instead of live play.
     */
    @Override
    public void onVisibilityChanged(boolean showing) {
        if (!showing) {
            menu = new UiState(display);
            menu.init(8, 4);
            openMenu(0, true);
            menuOrigin = 0;
            GameConstants.loadProgress = 0;
            core.stopAll();
        } else if (GameConstants.state == 4) {
            menu.reset();
            GameConstants.state = 2;
        }
    }

    /**
     * One game tick, called from paint while the state is 4. It sleeps on the calling thread: 2000
     * ms per level-end pass, 250 ms per blast step, frameDelay for a normal tick and three 1000 ms
     * steps for game over. An exception in the main block skips the rest of it, but the game-over
     * and ammo checks after it still run.
     */
    public void updateGame() {
        if (running) {
            try {
                // Each level-end pass sleeps 2 s and counts toward levelDelay; the first pass
                // picks a level-up image, and once the count exceeds levelDelay the next stage
                // starts, capped at 8. levelEnding clears once the level-up screen is done.
                if (levelEnding || bossDefeated) {
                    System.out.println("level_end ********* ");
                    flashText = false;
                    flashTick = 0;
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {}
                    if (running) {
                        menuActive = true;
                        levelEndTick = 0;
                        if ((stage == 1 || stage == 2 || stage == 3 || stage == 4 || stage == 5 || stage == 6) && !levelUpShown) {
                            levelUpIndex = randomBelow(3);
                            levelUpShown = true;
                        } else if (stage == 7 && !levelUpShown) {
                            levelUpIndex = randomBelow(3);
                            levelUpShown = true;
                            levelUpIndex = randomBelow(3);
                        }
                        if (stage > 8) {
                            bossDefeated = true;
                            levelEnding = false;
                            gameOverPending = true;
                        } else {
                            levelUpCounter++;
                            // With levelDelay 2 the counter goes 1, 2, 3 and the stage advances on
                            // the third pass, about 6 s after the level ended.
                            if (levelUpCounter > levelDelay) {
                                levelUpShown = false;
                                levelUpCounter = 0;
                                stage++;
                                if (stage > 8) {
                                    stage = 8;
                                }
                                System.out.println("level no" + stage);
                                startLevel(stage);
                            }
                        }
                        if (!levelUpShown) {
                            levelEnding = false;
                        }
                    }
                }
                if (running) {
                    spawnTimer++;
                    if (hitFlag) {
                        hitFlag = false;
                    }
                    if (hasSpawn && spawnCooldown > 0) {
                        spawnCooldown--;
                    }
                    // Blast sequence: three 250 ms aiming steps (aimStep 0, 1, 2), then the blast
                    // phase.
                    if (aimOverride) {
                        if (aimStep < 2) {
                            aimStep++;
                        } else {
                            aimOverride = false;
                            blastActive = true;
                            blastStep = 0;
                            aimStep = 0;
                        }
                        Thread.sleep(250L);
                    } else if (blastActive) {
                        // Blast steps 1 to 4 at 250 ms each; the row explodes on step 3 and the
                        // fifth pass ends the sequence. A bottom-row blast also creates the car
                        // strip image the first time.
                        if (blastStep < 4) {
                            blastStep++;
                            if (blastStep == 3) {
                                if (aimSide < 3) {
                                    blastTop = true;
                                    explodeRow((byte) 0);
                                } else if (aimSide >= 3) {
                                    blastBottom = true;
                                    explodeRow((byte) 1);
                                    if (blastActive && aimSide >= 3 && carLoaded == 0) {
                                        carImage = null;
                                        carStripImage = BitmapImage.createImage("/car_strip1.png");
                                        carLoaded = 1;
                                    }
                                }
                            }
                        } else {
                            blastActive = false;
                            menuActive = true;
                            blastStep = 0;
                        }
                        Thread.sleep(250L);
                    } else {
                        // Normal tick. Stages 1-4 end after 180 ticks and 5-7 after 200, with
                        // spawning stopped 20 ticks earlier; at stage 1 with frameDelay 200 ms,
                        // spawns stop after about 32 s and the level ends after about 36 s.
                        Thread.sleep(frameDelay);
                        elapsedTicks++;
                        if (!gameOverPending) {
                            if (stage == 1 || stage == 2 || stage == 3 || stage == 4) {
                                if (elapsedTicks > 180) {
                                    levelEnding = true;
                                } else if (elapsedTicks > 160) {
                                    timerRunning = false;
                                }
                            } else if (stage == 5 || stage == 6 || stage == 7) {
                                if (elapsedTicks > 200) {
                                    levelEnding = true;
                                } else if (elapsedTicks > 180) {
                                    timerRunning = false;
                                }
                            } else if (stage == 8) {
                                // Stage 8 has no next level: its time-out ends the game through
                                // finalCutscene, which drawGame treats as a win when score and
                                // lives remain.
                                if (elapsedTicks > 200) {
                                    gameOverPending = true;
                                    fireReady = true;
                                    finalCutscene = true;
                                } else if (elapsedTicks > 180) {
                                    timerRunning = false;
                                }
                            }
                        }
                    }
                    // No spawns during the 25-tick briefing, the closing 20 ticks or after the
                    // game ends.
                    if (timerRunning && !gameOverPending && elapsedTicks > 25) {
                        spawnEnemy();
                    }
                    if (!gameOverPending) {
                        updateEnemies();
                    }
                    if (stage == 1) {
                        tickCounter++;
                    }
                    // At most one card is earned per tick because of the else chain, tested in the
                    // order A, C, B. With bonusA 1, the 16th goon kill while energy is below 3
                    // earns card A and raises the next threshold to more than 30 kills.
                    if (!bonusAFlag && goonsShot > bonusA * 15 && energy < 3) {
                        bonusAFlag = true;
                        bonusA++;
                    } else if (stage > 1 && !bonusCFlag && goonsShot > bonusC * 7) {
                        bonusCFlag = true;
                        bonusC++;
                    } else if (!bonusBFlag && goonsShot > bonusB * 20 && lives < 4) {
                        bonusBFlag = true;
                        bonusB++;
                    }
                }
            } catch (Exception e) {}
            if (running) {
                tickDone = true;
                // Game over runs once, since gameOverHandled stops it repeating while lives stay
                // at 0; the three 1 s sleeps step gameOverStep to 2, after which drawGame shows
                // the result.
                if (lives <= 0 && !gameOverHandled) {
                    gameOverPending = true;
                    menuActive = false;
                    flashText = false;
                    flashTick = 0;
                    gameOverShown = true;
                    gameOverStep = 0;
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {}
                    gameOverStep = 1;
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {}
                    gameOverStep = 2;
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {}
                    menuActive = true;
                    fireReady = true;
                    gameOverHandled = true;
                }
                // A weapon with no ammo drops back to weapon 0, and the warning keeps flashing
                // while weapon 0 is empty until key 24 reloads it.
                if (ammo[currentWeapon] <= 0) {
                    currentWeapon = 0;
                    flashText = true;
                } else {
                    flashText = false;
                    flashTick = 0;
                }
                if (!gameOverPending && !fireReady) {
                    fireReady = true;
                }
            }
        }
    }

    /**
     * Spawns at most one enemy per call, once spawnTimer reaches spawnInterval. Windows 0-2 are
     * the top row and 3-5 the bottom row; spawnColumn picks the horizontal position 0..2 and
     * spawnRow picks the row.
     */
    public void spawnEnemy() {
        if (spawnTimer >= spawnInterval) {
            spawnColumn = randomBelow(3);
            // Draws columns until one has both windows inactive, so each column holds at most one
            // enemy and at most three are active at once; the loop depends on such a column
            // existing.
            while (enemies[spawnColumn].active || enemies[spawnColumn + 3].active) {
                spawnColumn = randomBelow(3);
            }
            spawnRow = randomBelow(2);
            // Window index is row * 3 + position; for example spawnRow 1 and spawnColumn 2 give
            // window 5, the bottom right.
            spawnSlot = spawnRow * 3 + spawnColumn;
            enemies[spawnSlot].active = true;
            enemies[spawnSlot].lifeTicks = 0;
            // One spawn in nine is a hostage (kind 0); the rest are goons.
            if (randomBelow(9) == 0) {
                enemies[spawnSlot].kind = 0;
            } else {
                enemies[spawnSlot].kind = 1;
            }
            if (enemies[spawnSlot].kind == 1) {
                enemies[spawnSlot].health = 1;
                // Goon frame: 0-2 on stages 1-6, 0-3 on stages 7-8. With at most three enemies on
                // screen, a free frame exists for the loop below.
                if (stage < 5) {
                    enemies[spawnSlot].goonSlot = randomBelow(3);
                } else if (stage != 5 && stage != 6) {
                    if (stage == 7 || stage == 8) {
                        enemies[spawnSlot].goonSlot = randomBelow(4);
                    }
                } else {
                    enemies[spawnSlot].goonSlot = randomBelow(3);
                }
                // goonSlotUsed marks each goonSlot on screen, so two goons never share a slot. The
                // mark is cleared when the goon dies or leaves.
                while (goonSlotUsed[enemies[spawnSlot].goonSlot] != 0) {
                    if (stage < 5) {
                        enemies[spawnSlot].goonSlot = randomBelow(3);
                        continue;
                    }
                    if (stage != 5 && stage != 6) {
                        if (stage != 7 && stage != 8) {
                            continue;
                        }
                        enemies[spawnSlot].goonSlot = randomBelow(4);
                        continue;
                    }
                    enemies[spawnSlot].goonSlot = randomBelow(3);
                }
                // Health by frame: frames 0 and 1 take one damage, frame 2 two and frame 3 three.
                if (enemies[spawnSlot].goonSlot < 2) {
                    enemies[spawnSlot].health = 1;
                } else if (enemies[spawnSlot].goonSlot == 2) {
                    enemies[spawnSlot].health = 2;
                }
                if (enemies[spawnSlot].goonSlot == 3) {
                    enemies[spawnSlot].health = 3;
                }
                goonSlotUsed[enemies[spawnSlot].goonSlot] = 1;
            } else {
                enemies[spawnSlot].health = 1;
                // Hostages draw from three slots tracked in hostageSlotUsed, in the same way as
                // goons.
                enemies[spawnSlot].hostageSlot = randomBelow(3);
                while (hostageSlotUsed[enemies[spawnSlot].hostageSlot] != 0) {
                    enemies[spawnSlot].hostageSlot = randomBelow(3);
                }
                hostageSlotUsed[enemies[spawnSlot].hostageSlot] = 1;
            }
            activeEnemies++;
            lastSpawnSlot = spawnSlot;
            lastSpawnX = laneX[spawnSlot];
            lastSpawnY = laneY[spawnSlot];
            spawnTimer = 0;
            hasSpawn = true;
            spawnCooldown = 5;
            enemies[spawnSlot].windowOpen = true;
            enemies[spawnSlot].leaving = false;
            enemies[spawnSlot].exitState = 0;
            // On stage 1, a spawn after more than 50 counted ticks comes in untargetable.
            if (tickCounter > 50) {
                enemies[spawnSlot].targetable = false;
                tickCounter = 0;
            }
            // A waiting card goes to this spawn, which becomes untargetable; A and B each return
            // once handed out and C is checked last, so one spawn carries at most one card.
            if (bonusAFlag && !specialA) {
                enemies[spawnSlot].targetable = false;
                enemies[spawnSlot].hasCardA = true;
                bonusAFlag = false;
                specialA = true;
                return;
            }
            if (bonusBFlag && !specialB) {
                enemies[spawnSlot].targetable = false;
                enemies[spawnSlot].hasCardB = true;
                bonusBFlag = false;
                specialB = true;
                return;
            }
            if (stage > 1 && bonusCFlag && !specialC) {
                enemies[spawnSlot].targetable = false;
                enemies[spawnSlot].hasCardC = true;
                bonusCFlag = false;
                // Ammo cards choose which weapon they refill. Stage 3 always gives weapon 1;
                // stages 4 to 8 give weapon 1 with a 3 in 9 chance and weapon 2 otherwise.
                if (stage != 3) {
                    if (stage != 4 && stage != 5 && stage != 6) {
                        if (stage == 7 || stage == 8) {
                            if (randomBelow(9) < 3) {
                                ammoCardWeapon = 1;
                            } else {
                                ammoCardWeapon = 2;
                            }
                        }
                    } else if (randomBelow(9) < 3) {
                        ammoCardWeapon = 1;
                    } else {
                        ammoCardWeapon = 2;
                    }
                } else {
                    ammoCardWeapon = 1;
                }
                specialC = true;
            }
        }
    }

    public void releaseCutsceneImage() {
        if (cutsceneImage != null) {
            cutsceneImage = null;
        }
    }

    public void loadCutsceneImage() {
        // Small screens use the smaller cutscene image.
        if (GameConstants.screenHeight < 321) {
            cutsceneImage = ImageLoader.getImage(20484);
        } else {
            cutsceneImage = ImageLoader.getImage(20483);
        }
    }

    /**
     * Only state 4 has per-frame game logic.
     */
    void updateState() {
        switch (GameConstants.state) {
            case 4:
                updateGame();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the HUD sprite anchors: entries 0-2 are the top window row, 3, 6 and 7 the bottom row,
     * 4 and 8 the bottom-right corner, and 5 just past the left edge near the bottom. The rows use
     * the same numbers as setLevelLayout and read backdrop 0's height, so that image must be
     * loaded.
     */
    public void computeHudPositions() {
        // Rows move up by the part of backdrop 0 taller than the screen: a 400-pixel backdrop on a
        // 320-pixel screen gives 80, putting the rows at 129 and 262.
        int bgExtra = backdrops[0].getHeight() - GameConstants.screenHeight;
        int topY;
        int bottomRightX;
        int topLeftX;
        int bottomLeftX;
        int topRightX;
        int topCenterX;
        int bottomCenterX;
        int bottomY;
        if (stage < 10) {
            topY = 209 - bgExtra;
            bottomRightX = 220;
            topLeftX = 63;
            bottomLeftX = 63;
            topRightX = 220;
            topCenterX = 141;
            bottomCenterX = 141;
            bottomY = 342 - bgExtra;
        } else {
            topY = 0;
            bottomRightX = 0;
            topLeftX = 0;
            bottomLeftX = 0;
            topRightX = 0;
            topCenterX = 0;
            bottomCenterX = 0;
            bottomY = 0;
        }
        spriteX[2] = topRightX;
        spriteY[2] = topY;
        spriteX[1] = topCenterX;
        spriteY[1] = topY;
        spriteX[0] = topLeftX;
        spriteY[0] = topY;
        spriteX[3] = bottomRightX;
        spriteY[3] = bottomY;
        spriteX[6] = bottomLeftX;
        spriteY[6] = bottomY;
        spriteX[7] = bottomCenterX;
        spriteY[7] = bottomY;
        spriteX[4] = GameConstants.screenWidth - 40;
        spriteY[4] = GameConstants.screenHeight - 35;
        spriteX[8] = GameConstants.screenWidth - 40;
        spriteY[8] = GameConstants.screenHeight - 35;
        spriteX[5] = -10;
        spriteY[5] = GameConstants.screenHeight - 40;
    }

    /**
     * Sets the six window positions from backdrop 0's height, loading it when needed: x is 63, 141
     * or 220 by column and y is 209 or 342 by row, less the height by which backdrop 0 exceeds the
     * screen. A 400-pixel backdrop on a 320-pixel screen puts window 4 at (141, 262).
     */
    public void setLevelLayout(byte level) {
        loadBackdrop0();
        int extraHeight = backdrops[0].getHeight() - GameConstants.screenHeight;
        if (level < 10) {
            // Two rows of three windows.
            int[] xPositions = {63, 141, 220, 63, 141, 220};
            int[] yPositions = {209 - extraHeight, 209 - extraHeight, 209 - extraHeight, 342 - extraHeight, 342 - extraHeight, 342 - extraHeight};
            for (byte index = 0; index < enemyCount; index++) {
                laneX[index] = xPositions[index];
                laneY[index] = yPositions[index];
            }
            return;
        }
    }

    /**
     * Switches to a menu page and sets it up; -1 means page 0 with a full reset. The page's
     * selection resets only when menuIndexChanged is true, so reopening the same page keeps the
     * cursor.
     */
    public void openMenu(int menuIndexToOpen, boolean menuIndexChanged) {
        GameCore.font.setStyle(GameCore.textStyle);
        if (menuIndexToOpen == -1) {
            prevMenuIndex = 0;
            menuIndex = 0;
            menuIndexToOpen = 0;
            menuIndexChanged = true;
        }
        prevMenuIndex = menuIndex;
        menuIndex = menuIndexToOpen;
        menu.setSpeed(8);
        menu.setTick(0);
        if (menuIndexChanged) {
            menu.menus[menuIndexToOpen].reset();
        }
        menu.setVisibleRows(5);
        switch (menuIndexToOpen) {
            case 0:
                {
                    // Page 0 lists item codes 21, the current sound code, 16 and 22; code 21
                    // resumes play in handleMenuSelect.
                    int[] menuParams = {21, GameConstants.soundItem, 16, 22};
                    int[] options = new int[4];
                    options[0] = -1;
                    options[2] = 2;
                    options[3] = 3;
                    int separator = menuParams.length;
                    menu.setup(menuIndexToOpen, menuParams, options, -1, -1, separator, -1, -1, -1, -1);
                    menu.setItems(menuIndexToOpen, menuParams, separator);
                    break;
                }
            case 2:
                {
                    // Page 2 shows string 51 as dialog text placed 60 pixels above the screen
                    // bottom.
                    int y = GameConstants.screenHeight - 60;
                    String text = GameCore.strings.get(51);
                    core.dialog.setText(text, y, false);
                    menu.setup(menuIndexToOpen, null, null, 16, -1, 0, -1, 0, -1, 1);
                    break;
                }
            case 3:
                {
                    // Page 3 wraps string 45 and sizes the centred panel as drawMessage does, but
                    // with four paddings of side margin instead of two.
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(45), GameConstants.screenWidth - (UiState.textPad << 2));
                    GameCore.font.setStyle(GameCore.textStyle);
                    UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
                    UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
                    menu.setup(menuIndexToOpen, null, null, -1, -1, 0, -1, 0, 2, 3);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Blasts one row: row 0 is windows 0-2 and row 1 is windows 3-5. Targetable enemies are killed,
     * goons counted and scored by updateEnemies as after a shot, and card carriers are released for
     * their reward.
     */
    protected void explodeRow(byte row) {
        if (row == 0) {
            for (byte i = 0; i < 3; i++) {
                if (enemies[i].active && enemies[i].targetable) {
                    // Hostages are spared on stages 1-2; later they cost a life and 500 points, as
                    // when shot.
                    if (enemies[i].kind == 0) {
                        if (stage < 3) {
                            System.out.println("Inside explosion intense");
                        } else {
                            hostagesShot++;
                            hostageSlotUsed[enemies[i].hostageSlot] = 0;
                            lives--;
                            if (score >= 500) {
                                score -= 500;
                            }
                        }
                    } else if (enemies[i].kind == 1) {
                        goonSlotUsed[enemies[i].goonSlot] = 0;
                    }
                    enemies[i].targetable = false;
                    // killed is set without the dying step, so the next updateEnemies scores goons
                    // at once.
                    enemies[i].killed = true;
                } else if (enemies[i].active && !enemies[i].targetable) {
                    // Card carriers in the row pay out their card.
                    releaseEnemy(i);
                }
            }
            return;
        }
        if (row == 1) {
            for (byte i = 3; i < 6; i++) {
                if (enemies[i].active && enemies[i].targetable) {
                    if (enemies[i].kind == 0) {
                        if (stage < 3) {
                            System.out.println("Inside exp intense pos=1");
                        } else {
                            hostagesShot++;
                            hostageSlotUsed[enemies[i].hostageSlot] = 0;
                            lives--;
                            if (score >= 500) {
                                score -= 500;
                            }
                        }
                    } else if (enemies[i].kind == 1) {
                        goonSlotUsed[enemies[i].goonSlot] = 0;
                    }
                    enemies[i].targetable = false;
                    enemies[i].killed = true;
                } else if (enemies[i].active && !enemies[i].targetable) {
                    releaseEnemy(i);
                }
            }
        }
    }

    /**
     * Entry point for key presses. Key 15 is remapped first: to 29 outside play and the menu, to
     * 27 in play, to 29 on menu pages 2 and 3, and on other menu pages it returns to play
     * directly. Keys then go to the menu in state 2, the cutscene in state 5 and handleGameKey
     * otherwise; all are ignored during a loading transition.
     */
    @Override
    public void keyPressed(int key) {
        System.out.println("Cutr menu" + menuIndex);
        if (key == 15 && GameConstants.state != 2 && GameConstants.state != 4) {
            System.out.println("Inside notmal1 condn");
            key = 29;
        } else if (key == 15 && GameConstants.state == 4) {
            System.out.println("Inside notmal condn");
            key = 27;
        } else if (key == 15 && GameConstants.state == 2 && (menuIndex == 3 || menuIndex == 2)) {
            System.out.println("Inside ingame menu or ingame play condn");
            key = 29;
        } else if (key == 15 && GameConstants.state == 2 && menuIndex != 3 && menuIndex != 2) {
            // After this change key 15 reaches handleGameKey in state 4, where neither switch has
            // a case for it.
            GameConstants.state = 4;
            System.out.println("Inside ingame menu1 or ingame play condn");
        }
        if (!GameConstants.transitioning) {
            switch (GameConstants.state) {
                case 2:
                    handleMenuKey(key);
                    break;
                case 5:
                    switch (key) {
                        // Key 29 leaves the cutscene for play with backdrop 0 loaded.
                        case 29:
                            core.playEffect((byte) 0);
                            System.out.println("Key pressed in cut scene image screen");
                            releaseCutsceneImage();
                            loadBackdrop0();
                            GameConstants.state = 4;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    handleGameKey(key);
                    break;
            }
        }
    }

    /**
     * Pays out each live card the enemy carries and ends it: card A adds 2 energy up to maxEnergy,
     * card B one life up to maxLives, card C ammoPerWeapon rounds to the chosen weapon. Energy 3
     * with card A becomes 4, not 5.
     */
    public void releaseEnemy(byte releaseSlot) {
        if (enemies[releaseSlot].hasCardA && specialA) {
            energy += 2;
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
            specialA = false;
            enemies[releaseSlot].hasCardA = false;
        }
        if (enemies[releaseSlot].hasCardB && specialB) {
            lives++;
            if (lives > maxLives) {
                lives = maxLives;
            }
            specialB = false;
            enemies[releaseSlot].hasCardB = false;
        }
        if (enemies[releaseSlot].hasCardC && specialC) {
            ammo[ammoCardWeapon] += ammoPerWeapon[ammoCardWeapon];
            specialC = false;
            enemies[releaseSlot].hasCardC = false;
        }
    }

    /**
     * Draws the player's aim pose at the bottom centre: stages 1-2 a cursor pose, later stages a
     * gun with a muzzle flash while shotFlash is set. The centre pose follows cursor.visible and
     * the side poses follow aimLeft and aimRight.
     */
    public void drawHudEffects(Graphics g, int stage) {
        int offset;
        // Screens taller than 600 pixels raise the cursor by 40.
        if (GameConstants.screenHeight > 600) {
            offset = -40;
        } else {
            offset = 0;
        }
        if (stage < 3) {
            // The mirrored cursor and gun images are built once on first use and then kept.
            if (cursorAltFlipped == null) {
                cursorAltFlipped = BitmapImage.createImage(cursorAlt, 0, 0, cursorAlt.getWidth(), cursorAlt.getHeight(), BitmapImage.TRANS_MIRROR);
            }
            if (cursor.visible) {
                System.out.println("Offset" + offset);
                System.out.println("HEight" + screenH);
                g.drawImage(cursorImage, screenW / 2 - cursorImage.getWidth() / 2, screenH - cursorImage.getHeight() - Layout.hudOffset + offset, 20);
            }
            if (aimLeft) {
                g.drawImage(cursorAlt, screenW / 2 - cursorImage.getWidth() / 2, screenH - cursorAlt.getHeight() - Layout.hudOffset + offset, 20);
            }
            if (aimRight) {
                g.drawImage(cursorAltFlipped, screenW / 2 - cursorImage.getWidth() / 2, screenH - cursorAlt.getHeight() - Layout.hudOffset + offset, 20);
            }
        } else {
            // The right-hand gun and flash are mirror images of the left ones, made once and kept;
            // unloadGameImages does not clear them.
            if (gunRightImage == null) {
                gunRightImage = BitmapImage.createImage(gunLeftImage, 0, 0, gunLeftImage.getWidth(), gunLeftImage.getHeight(), BitmapImage.TRANS_MIRROR);
            }
            if (flashRightImage == null) {
                flashRightImage = BitmapImage.createImage(flashLeftImage, 0, 0, flashLeftImage.getWidth(), flashLeftImage.getHeight(), BitmapImage.TRANS_MIRROR);
            }
            if (cursor.visible) {
                g.drawImage(gunImage, screenW / 2 - gunImage.getWidth() / 2, screenH - gunImage.getHeight() + gunImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
                if (shotFlash) {
                    g.drawImage(flashImage, screenW / 2 - flashImage.getWidth() / 2, screenH - gunImage.getHeight() - 1 + gunImage.getHeight() / 3,
                            Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            if (aimLeft) {
                if (shotFlash) {
                    g.drawImage(flashLeftImage, screenW / 2 - gunImage.getWidth() - flashLeftImage.getWidth() / 2, screenH - gunLeftImage.getWidth() - 1, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawImage(gunLeftImage, screenW / 2 - gunImage.getWidth() / 2, screenH - gunLeftImage.getWidth(), Graphics.TOP | Graphics.LEFT);
            }
            if (aimRight) {
                if (shotFlash) {
                    g.drawImage(flashRightImage, screenW / 2 + gunImage.getWidth() - flashLeftImage.getWidth() / 2, screenH - gunLeftImage.getWidth() - 1, Graphics.BOTTOM | Graphics.LEFT);
                }
                g.drawImage(gunRightImage, screenW / 2 + gunImage.getWidth() / 2, screenH - gunLeftImage.getWidth(), Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Prepares the next stage in place: shortens the tick by 15 ms, resets window positions,
     * enemies and frame marks, refills weapon 0, lives and energy, clears cards and bonuses, and
     * for stages 3-8 swaps to that pair's backdrop with game images released. Weapons 1 and 2 keep
     * their ammo across levels.
     */
    public void startLevel(byte level) {
        elapsedTicks = 0;
        frameDelay -= 15;
        // Positions come from backdrop 0's height, read here before the stage 3-8 branches release
        // it.
        setLevelLayout(level);
        timerRunning = true;
        playerHit = false;
        for (byte i = 0; i < enemyCount; i++) {
            enemies[i].init();
            enemies[i].x = laneX[i];
            enemies[i].y = laneY[i];
        }
        for (byte i = 0; i < hostageSlotUsed.length; i++) {
            hostageSlotUsed[i] = 0;
        }
        for (byte i = 0; i < goonSlotUsed.length; i++) {
            goonSlotUsed[i] = 0;
        }
        ammo[0] = 6;
        if (level == 3 || level == 4) {
            unloadGameImages();
            releaseBackdrop1();
            releaseBackdrop2();
            releaseBackdrop0();
            releaseBackdrop3();
            // The collector is asked to run after all image references are dropped and before the
            // new backdrop is read.
            System.gc();
            loadBackdrop1();
            spawnInterval = 9;
        }
        if (level == 5 || level == 6) {
            unloadGameImages();
            releaseBackdrop2();
            releaseBackdrop1();
            releaseBackdrop0();
            releaseBackdrop3();
            System.gc();
            loadBackdrop2();
            spawnInterval = 8;
        } else if (level == 7 || level == 8) {
            unloadGameImages();
            releaseBackdrop3();
            releaseBackdrop1();
            releaseBackdrop0();
            releaseBackdrop2();
            System.gc();
            loadBackdrop3();
            spawnInterval = 5;
        }
        currentWeapon = 0;
        spawnSlot = randomBelow(3);
        spawnColumn = 0;
        spawnRow = 0;
        // Stages 1 and 2 keep the maxWeapon already set; stages 3, 5 and 6 allow weapon 1, and 4,
        // 7 and 8 weapon 2.
        if (level == 3 || level == 5 || level == 6) {
            maxWeapon = 1;
        } else if (level == 4 || level == 7 || level == 8) {
            maxWeapon = 2;
        }
        goonsShot = 0;
        hostagesShot = 0;
        lastSpawnSlot = 0;
        spawnTimer = 0;
        timerRunning = true;
        gameOverPending = false;
        gameOverShown = false;
        lives = maxLives;
        energy = maxEnergy;
        aimOverride = false;
        blastActive = false;
        menuActive = true;
        bonusC = 1;
        bonusA = 1;
        bonusB = 1;
        bonusAFlag = false;
        bonusBFlag = false;
        bonusCFlag = false;
        specialA = false;
        specialB = false;
        specialC = false;
        hasSpawn = false;
    }

    /**
     * Back: opens the previous page without resetting its selection.
     */
    void selectMenuItem() {
        if (menu.hasPrevious(menuIndex)) {
            openMenu(menu.getPrevious(menuIndex), false);
        }
    }

    /**
     * Draws the screens between levels after releasing backdrops 0-2 and the game images: the
     * level-up picture chosen by levelUpIndex with its badge on black, or the cutscene image with
     * briefing string 94 at the bottom. Both drawState in state 5 and drawGame call it.
     */
    public void drawLevelUp(Graphics g) {
        releaseBackdrop0();
        releaseBackdrop1();
        releaseBackdrop2();
        unloadGameImages();
        g.setClip(0, 0, screenW, screenH);
        g.setColor(0);
        GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2) - 4, 17);
        if (levelUpShown) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenW, screenH);
            switch (levelUpIndex) {
                case 0:
                    // Images are centred at (screen size - image size) / 2, since minus binds
                    // tighter than the shift.
                    g.drawImage(levelUpA, GameConstants.screenWidth - levelUpA.getWidth() >> 1, GameConstants.screenHeight - levelUpA.getHeight() >> 1, 20);
                    break;
                case 1:
                    g.drawImage(levelUpB, GameConstants.screenWidth - levelUpB.getWidth() >> 1, GameConstants.screenHeight - levelUpB.getHeight() >> 1, 20);
                    break;
                case 2:
                    g.drawImage(levelUpC, GameConstants.screenWidth - levelUpC.getWidth() >> 1, GameConstants.screenHeight - levelUpC.getHeight() >> 1, 20);
                    break;
                default:
                    break;
            }
            g.drawImage(levelUpBadge, GameConstants.screenWidth - levelUpBadge.getWidth() >> 1, 0, 20);
            System.out.println("Inside level up image");
        } else {
            g.drawImage(cutsceneImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            System.out.println("Inside cut scne iamge");
            // Briefing text for the next level
            GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(94), GameConstants.screenWidth - (UiState.textPad << 2));
            GameCore.font.setStyle(GameCore.textStyle);
            UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
            // The briefing sits 14 pixels above the screen bottom, on a strip filled with colour 0
            // set above.
            UiState.textY = GameConstants.screenHeight - UiState.textHeight - 14;
            g.fillRect(0, UiState.textY, screenW, screenH);
            GameCore.textBox.draw(g, UiState.textPad + 8, UiState.textY + 20, 20);
            display.drawSoftKeys(-1, 39, g, false);
        }
    }

    /**
     * Draws one play frame in layers: level and enemies, HUD sprites, hit overlay, hit marker,
     * out-of-ammo text, end-of-game text, level summary, HUD, life and energy bars, and the
     * briefing during the first 25 ticks. While the level-up screen is up it draws that instead.
     */
    public void drawGame(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenW, screenH);
        if (levelUpShown) {
            // The level-up images are fetched again on every frame while that screen is shown and
            // dropped on the first frame after.
            unloadGameImages();
            levelUpBadge = ImageLoader.getImage(20485);
            levelUpA = ImageLoader.getImage(20482);
            levelUpB = ImageLoader.getImage(20481);
            levelUpC = ImageLoader.getImage(20480);
            drawLevelUp(g);
        } else {
            if (levelUpBadge != null) {
                levelUpBadge = null;
            }
            if (levelUpC != null) {
                levelUpC = null;
            }
            if (levelUpB != null) {
                levelUpB = null;
            }
            if (levelUpA != null) {
                levelUpA = null;
            }
            drawLevel(stage, g);
            drawSprites(g);
            if (playerHit) {
                // Cover the screen with the hit overlay.
                int y = 0;
                // The overlay is an 8 by 8 grid of tiles from the top left, shown for one frame.
                for (byte j = 0; j < 8; j++) {
                    int x = 0;
                    for (byte k = 0; k < 8; k++) {
                        g.drawImage(hitOverlayTile, x, y, 20);
                        x += hitOverlayTile.getWidth();
                    }
                    y += hitOverlayTile.getHeight();
                }
                playerHit = false;
            }
            if (targetVisible) {
                g.setClip(0, 0, screenW, screenH);
                // Stages 1-2 keep the marker for three frames through targetHits, later stages for
                // one; it is hidden while the blast sequence aims.
                if (showTargetMarker && !aimOverride) {
                    if (stage < 3) {
                        targetHits++;
                    }
                    if (stage < 3) {
                        System.out.println("target x" + targetX);
                        g.drawImage(windowImage, targetX, targetY, 20);
                    } else {
                        System.out.println("target x" + targetX);
                        g.drawImage(windowImageLarge, targetX, targetY, 20);
                    }
                    if (stage < 3) {
                        if (targetHits == 3) {
                            showTargetMarker = false;
                            shotFlash = false;
                        }
                    } else {
                        showTargetMarker = false;
                        shotFlash = false;
                    }
                } else if (targetFlag2) {
                    targetFlag2 = false;
                }
                if (stage < 3) {
                    if (targetHits == 3) {
                        targetVisible = false;
                        targetHits = 0;
                    }
                } else {
                    targetVisible = false;
                }
            }
            if (flashText) {
                if (flashTick % 2 == 0) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(253, 252, 122);
                }
                if (stage < 3) {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(78), GameConstants.screenWidth - (UiState.textPad << 2));
                } else {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(79), GameConstants.screenWidth - (UiState.textPad << 2));
                }
                GameCore.font.setStyle(GameCore.textStyle);
                UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
                UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
                display.drawPanel(g, 0, UiState.textY - UiState.textPad, GameConstants.screenWidth, UiState.textHeight, 0);
                GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2) - 4, 17);
                g.setClip(0, 0, screenW, screenH);
                flashTick++;
            }
            g.setClip(0, 0, screenW, screenH);
            if (gameOverPending) {
                GameConstants.returnToGame = false;
                g.setClip(0, 0, screenW, screenH);
                g.setColor(0, 0, 0);
                g.setColor(253, 252, 122);
                // The result is decided once the game-over sequence is past step 1 or the final
                // stage has ended: with score and lives left the game is won and state 20 takes
                // over; otherwise a loss text for the stage is shown, for example string 85 for
                // stage 3.
                if (score > 0 && gameOverStep > 1 || score > 0 && finalCutscene) {
                    if (lives > 0) {
                        gameWon = true;
                        System.out.println("Game WIn state assigned");
                        GameConstants.state = 20;
                        unloadIngameImages = true;
                    } else {
                        gameWon = false;
                        if (stage == 1) {
                            GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(70), GameConstants.screenWidth - (UiState.textPad << 2));
                        } else if (stage == 8) {
                            GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(95), GameConstants.screenWidth - (UiState.textPad << 2));
                        } else if (stage < 8 && stage > 1) {
                            GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(stage + 84 - 2), GameConstants.screenWidth - (UiState.textPad << 2));
                        }
                        GameCore.font.setStyle(GameCore.textStyle);
                        UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
                        UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
                        display.drawPanel(g, 0, UiState.textY - UiState.textPad, GameConstants.screenWidth, UiState.textHeight, 0);
                        GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2), 17);
                    }
                } else if (gameOverStep > 1) {
                    // With no score the loss text shows once the sequence passes step 1.
                    gameWon = false;
                    if (stage == 1) {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(70), GameConstants.screenWidth - (UiState.textPad << 2));
                    } else if (stage == 8) {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(95), GameConstants.screenWidth - (UiState.textPad << 2));
                    } else if (stage < 8 && stage > 1) {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(stage + 84 - 2), GameConstants.screenWidth - (UiState.textPad << 2));
                    }
                    GameCore.font.setStyle(GameCore.textStyle);
                    UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
                    UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
                    display.drawPanel(g, 0, UiState.textY - UiState.textPad, GameConstants.screenWidth, UiState.textHeight, 0);
                    GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2), 17);
                }
            }
            // Level summary during the level-end pause, with the stage's text and the goon and
            // hostage counts; it also releases the backdrop of the following stage pair.
            if (!bossDefeated && levelEnding && stage < 10) {
                // Level summary.
                if (stage == 1 || stage == 2) {
                    releaseBackdrop1();
                    if (stage == 1) {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(71), GameConstants.screenWidth - (UiState.textPad << 2));
                    } else {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(73), GameConstants.screenWidth - (UiState.textPad << 2));
                    }
                } else if (stage == 3 || stage == 4) {
                    releaseBackdrop2();
                    if (stage == 3) {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(74), GameConstants.screenWidth - (UiState.textPad << 2));
                    } else {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(80), GameConstants.screenWidth - (UiState.textPad << 2));
                    }
                } else if (stage == 5 || stage == 6) {
                    releaseBackdrop3();
                    if (stage == 5) {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(81), GameConstants.screenWidth - (UiState.textPad << 2));
                    } else {
                        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(82), GameConstants.screenWidth - (UiState.textPad << 2));
                    }
                } else if (stage == 7) {
                    releaseBackdrop3();
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(83), GameConstants.screenWidth - (UiState.textPad << 2));
                } else {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(71), GameConstants.screenWidth - (UiState.textPad << 2));
                }
                GameCore.font.setStyle(GameCore.textStyle);
                UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
                UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
                display.drawPanel(g, 0, UiState.textY - UiState.textPad, GameConstants.screenWidth, UiState.textHeight + 32, 0);
                GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2), 17);
                if (stage > 1) {
                    GameCore.font.drawString(g, "GOONS SHOT : " + goonsShot, GameConstants.screenWidth >> 1,
                            UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2) + 14 + 4 + 19, 17);
                    GameCore.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, GameConstants.screenWidth >> 1,
                            UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2) + 28 + 4 + 22, 17);
                } else {
                    GameCore.font.drawString(g, "GOONS SHOT : " + goonsShot, GameConstants.screenWidth >> 1,
                            UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2) + 14 + 4 + 8 + 15, 17);
                    GameCore.font.drawString(g, "HOSTAGES SHOT : " + hostagesShot, GameConstants.screenWidth >> 1,
                            UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2) + 28 + 4 + 8 + 18, 17);
                }
                GameCore.font.setStyle(GameCore.textStyle);
            }
            drawHud(g);
            // Life (red) and energy (green) bars.
            g.setColor(255, 255, 255);
            g.fillRect(13, 1, screenW * 18 / 100, 6);
            g.setColor(0);
            g.fillRect(14, 2, screenW * 18 / 100 - 2, 6);
            g.setColor(255, 0, 0);
            // Bar widths scale with the screen: on a 240 px screen the frame is 43 px and the fill
            // area 41 px, so 3 of 5 lives fill 24 px.
            g.fillRect(14, 2, lives * (screenW * 18 / 100 - 2) / maxLives, 6);
            g.setColor(255, 255, 255);
            g.fillRect(13, 12, screenW * 18 / 100, 6);
            g.setColor(0);
            g.fillRect(14, 13, screenW * 18 / 100 - 2, 6);
            g.setColor(0, 255, 0);
            // Energy uses the same widths: 2 of 4 on a 240-pixel screen fills 2 * 41 / 4 = 20
            // pixels.
            g.fillRect(14, 13, energy * (screenW * 18 / 100 - 2) / maxEnergy, 6);
            g.clipRect(85, 2, 13, 13);
            g.setClip(85, 2, 13, 13);
            // Briefing text during the first 25 ticks, while play keys and spawning wait; stages
            // past 4 use string stage + 85, for example 90 for stage 5.
            if (elapsedTicks < 25 && running) {
                // Level briefing.
                shotFlash = false;
                g.setClip(0, 0, screenW, screenH);
                if (stage == 1) {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(67), GameConstants.screenWidth - (UiState.textPad << 2));
                } else if (stage == 2) {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(72), GameConstants.screenWidth - (UiState.textPad << 2));
                } else if (stage == 3) {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(75), GameConstants.screenWidth - (UiState.textPad << 2));
                } else if (stage == 4) {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(76), GameConstants.screenWidth - (UiState.textPad << 2));
                } else if (stage > 4) {
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(stage + 90 - 5), GameConstants.screenWidth - (UiState.textPad << 2));
                }
                GameCore.font.setStyle(GameCore.textStyle);
                UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
                UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
                display.drawPanel(g, 0, UiState.textY - UiState.textPad, GameConstants.screenWidth, UiState.textHeight, 0);
                GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2), 17);
            }
        }
        g.setColor(0);
    }

    /**
     * Draws the HUD: label and backdrop at top left, the stage's icon at top right, a 62-pixel
     * score box centred at the top, and the current weapon's ammo in scoreDigits near the right
     * edge.
     */
    public void drawHud(Graphics g) {
        g.drawImage(hudLabel, 1, hudBackdrop.getHeight() + 2, 20);
        g.drawImage(hudBackdrop, 2, 0, 20);
        if (stage < 3) {
            g.drawImage(hudIconSmall, screenW - hudIconSmall.getWidth() - 1, 5, 20);
        } else {
            g.drawImage(hudIconLarge, screenW - hudIconLarge.getWidth() - 1, 5, 20);
        }
        // Outer box 62 by 18 and inner box 58 by 13, both centred on the screen.
        g.fillRect(screenW / 2 - 62 / 2, 1, 62, 18);
        g.setColor(0);
        g.fillRect(screenW / 2 - (62 - 4) / 2, 3, 62 - 4, 13);
        g.setClip(screenW / 2 - (62 / 3 + 1), 3, 38, 13);
        g.setClip(0, 0, screenW, screenH);
        GameCore.font.setStyle(GameCore.textStyle);
        GameCore.font.drawString(g, "" + score, screenW / 2 - 62 / 2 + 30, 2, 17);
        if (stage < 3) {
            font.drawText(g, scoreDigits, "" + ammo[currentWeapon], screenW - 14, 10, 20, 11);
        } else {
            font.drawText(g, scoreDigits, "" + ammo[currentWeapon], screenW - 11, 10, 20, 11);
        }
    }

    /**
     * Draws the loading bar and advances loading by one step per frame: 20 steps reach 100
     * percent, then the state becomes 5 for a new game or 4 when returning to one, and the
     * transition ends.
     */
    public void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        this.loadPercent = GameConstants.loadProgress * 100 / 20;
        if (this.loadPercent >= 100) {
            this.loadPercent = 100;
        }
        g.setColor(16777215);
        // The width rounds down to a multiple of 100 plus 4, and the fill is (width / 100) *
        // percent: on a 240-pixel screen the bar is 204 wide and 35 percent fills 2 * 35 = 70
        // pixels, 200 at full.
        int barWidth = GameConstants.screenWidth / 100 * 100 + 4;
        int barY = GameConstants.screenHeight - 15 * 2 - 10;
        int barX = GameConstants.screenWidth - barWidth >> 1;
        g.setColor(4276545);
        GameCore.fillRoundRect(g, barX, barY, barWidth, 15, 15, 15);
        g.setColor(16777215);
        GameCore.fillRoundRect(g, barX + 1, barY + 1, barWidth - 2, 15 - 2, 15 - 2, 15 - 2);
        g.setColor(0);
        GameCore.fillRoundRect(g, barX + 2, barY + 2, barWidth / 100 * this.loadPercent, 15 - 4, 15 - 4, 15 - 4);
        if (this.loadPercent < 100) {
            GameConstants.loadProgress++;
        } else {
            if (!GameConstants.returnToGame) {
                GameConstants.state = 5;
            } else {
                GameConstants.state = 4;
            }
            GameConstants.transitioning = false;
            GameConstants.loadProgress = 0;
        }
    }

    /**
     * Shows string 77 in a centred panel sized as in drawMessage.
     */
    void drawNotice(Graphics g) {
        GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(77), GameConstants.screenWidth - (UiState.textPad << 2));
        GameCore.font.setStyle(GameCore.textStyle);
        UiState.textHeight = (GameCore.font.measure("A") * GameCore.textBox.getLineCount() << 1) + (UiState.textPad << 1);
        UiState.textY = GameConstants.screenHeight - UiState.textHeight >> 1;
        display.drawPanel(g, 0, UiState.textY - UiState.textPad, GameConstants.screenWidth, UiState.textHeight, 0);
        GameCore.textBox.draw(g, UiState.textPad, UiState.textY + (UiState.textHeight - GameCore.font.measure("A") * GameCore.textBox.getLineCount() >> 2), 17);
    }

    /**
     * Pause screen: string 6 just above the centre, with soft keys.
     */
    void drawPause(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        GameCore.font.drawString(g, GameCore.strings.get(6), GameConstants.screenWidth >> 1, (GameConstants.screenHeight >> 1) - 10 * 1, 17);
        g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        display.drawSoftKeys(2, 3, g, false);
    }

    /**
     * Title screen: string 16 at the top in title style, then the dialog text below the header.
     */
    public void drawTitle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        String s = GameCore.strings.get(16);
        GameCore.font.setStyle(GameCore.titleStyle);
        GameCore.font.drawString(g, s, GameConstants.screenWidth >> 1, 8, 17);
        core.dialog.drawText(g, GameConstants.headerHeight + 15 + 8, true);
        g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        display.drawSoftKeys(57, -1, g, false);
    }

    /**
     * Releasing any key during play ends the muzzle flash.
     */
    @Override
    public void keyReleased(int key) {
        switch (GameConstants.state) {
            case 4:
                shotFlash = false;
                break;
            default:
                break;
        }
    }

    /**
     * Per-frame drawing by state. It first makes sure the game images and the right backdrop are
     * loaded, so states that release them get them back on the next frame.
     */
    void drawState(Graphics g) {
        loadGameImages();
        if (GameConstants.demo) {
            switch (cheatLevel) {
                case 1:
                    loadBackdrop0();
                    break;
                case 2:
                    loadBackdrop1();
                    break;
                case 3:
                    loadBackdrop2();
                    break;
                case 4:
                    loadBackdrop3();
                    break;
                default:
                    break;
            }
        } else {
            loadBackdrop0();
        }
        switch (GameConstants.state) {
            case 1:
                drawScene(g);
                break;
            case 2:
                // Pages 1 and 3 are drawn over the game scene; the others on their own.
                if (menuIndex == 1 || menuIndex == 3) {
                    drawScene(g);
                }
                menu.draw(g, menuIndex);
                break;
            case 3:
                drawTitle(g);
                break;
            case 4:
                // Play drops the cutscene image before drawing.
                releaseCutsceneImage();
                drawScene(g);
                break;
            case 5:
                // Cutscene: loads the image that fits the screen height and releases backdrop 0,
                // which drawLevelUp also does.
                loadCutsceneImage();
                releaseBackdrop0();
                drawLevelUp(g);
                break;
            case 7:
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                GameConstants.menuScreen.update();
                GameConstants.menuScreen.draw(g);
                break;
            case 9:
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                GameConstants.menuScreen.drawState(g, GameConstants.state);
                break;
            case 11:
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                drawPause(g);
                break;
            case 12:
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                story.draw(g);
                break;
            case 15:
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                drawMessage(g, GameCore.strings.get(12));
                break;
            case 16:
                {
                    // A panel two line heights tall, centred on screen, with string 62.
                    g.setColor(0);
                    g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                    GameCore.font.setStyle(GameCore.textStyle);
                    GameCore.textBox.wrap(GameCore.font, GameCore.strings.get(62), GameConstants.screenWidth);
                    int panelHeight = GameCore.font.measure("A") << 1;
                    int panelY = (GameConstants.screenHeight >> 1) - (panelHeight >> 1);
                    display.drawPanel(g, 0, panelY, GameConstants.screenWidth, panelHeight, 4194304);
                    GameCore.textBox.draw(g, GameConstants.screenWidth - GameCore.textBox.getWidth() >> 1, panelY + (GameCore.font.charHeight('R') >> 1), 17);
                    display.drawSoftKeys(64, -1, g, false);
                    break;
                }
            case 17:
                drawScene(g);
                drawMessage(g, GameCore.strings.get(58));
                break;
            case 18:
                drawScene(g);
                drawOverlay(g);
                display.drawSoftKeys(39, -1, g, false);
                break;
            case 20:
                System.out.println("inside state ingame win");
                System.out.println("isUnloadIngameImages" + unloadIngameImages);
                System.out.println("Level No" + stage);
                // Only the first win frame swaps images, since the flag is cleared at the end of
                // this case.
                if (unloadIngameImages) {
                    loadWinImage();
                    System.out.println("Afer load win image");
                    unloadGameImages();
                    releaseBackdrop3();
                    System.out.println("Afer unload images");
                }
                g.setColor(0);
                g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                g.drawImage(winImage, GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1, 3);
                display.drawSoftKeys(39, -1, g, false);
                unloadIngameImages = false;
                break;
            case 21:
                drawNotice(g);
                break;
            default:
                break;
        }
    }

    /**
     * Loading hook called per step: in state 2 it resets the menu, in state 4 it loads the sprite
     * sheet at step 5 when missing and builds dimSprites from it; other steps do nothing.
     */
    public void loadMenuSprites(int step, int forState) {
        switch (forState) {
            case 2:
                menu.reset();
                break;
            case 4:
                switch (step) {
                    case 5:
                        if (sprites == null) {
                            sprites = ImageLoader.loadSprites(28672);
                            dimSprites = new Sprite[sprites.length];
                            for (int i = 0; i < sprites.length; i++) {
                                dimSprites[i] = sprites[i].withAlpha(255);
                            }
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public void drawOverlay(Graphics g) {}

    void drawScene(Graphics g) {
        drawGame(g);
    }

    /**
     * Draws the HUD sprites after recomputing their anchors: dimSprites[3] at anchor 5,
     * dimSprites[0] or [1] by gameWon at anchor 4, and, when sound is on and soundId is 4 or 8,
     * the sound sprite 5 pixels up and left of anchor 4.
     */
    public void drawSprites(Graphics g) {
        computeHudPositions();
        dimSprites[3].draw(g, spriteX[5], spriteY[5], 0);
        if (gameWon) {
            dimSprites[0].draw(g, spriteX[4], spriteY[4], 0);
        } else {
            dimSprites[1].draw(g, spriteX[4], spriteY[4], 0);
        }
        if (GameCore.soundOn && soundId == 4) {
            sprites[soundIndex].draw(g, spriteX[4] - 5, spriteY[4] - 5, 0);
        } else if (GameCore.soundOn && soundId == 8) {
            sprites[soundIndex].draw(g, spriteX[4] - 5, spriteY[4] - 5, 0);
        }
    }
}
