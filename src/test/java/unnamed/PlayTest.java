/*
 * Robolectric tests that drive the shooting game through Game: each starts a game, edits
 * GameScreen fields inside game.locked, sends Android key codes with game.press and polls with
 * Game.waitFor until the game's own updates show the expected result. In these tests keys 1 to 6
 * fire at windows 0 to 5, as KEYCODE_1 + i in the stage 7 test shows; key 7 cycles weapons and key
 * 8 reloads. Each test stores its game in the shared field so that end() can destroy it. Score is
 * static on GameScreen, so it is read and set on the class rather than on the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Set by each test; left null by a test whose worker may hold the frame lock, so that end()
     * does not try to destroy it.
     */
    private Game game;

    @After
    public void end() {
        if (game != null) {
            game.destroy();
        }
    }

    private GameScreen s() {
        return game.screen();
    }

    @Test
    public void afterTheBriefingEnemiesAppearInWindows() {
        game = Game.play();
        // The wait passes once any active enemy stands in an open window holding a goon slot or a
        // hostage slot.
        game.locked(() -> s().timerRunning = true);
        Game.waitFor("a spawn", () -> {
            for (Enemy e : s().enemies) {
                if (e.active && e.windowOpen && (e.goonSlot >= 0 || e.hostageSlot >= 0)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void goonScoresByTimeAndHostageCostsLifeAndPoints() {
        game = Game.play();
        // In these tests the second argument of place is 1 for a goon and 0 for a hostage; key 1
        // fires at window 0.
        game.locked(() -> game.place(0, 1));
        game.press(KeyEvent.KEYCODE_1);
        Game.waitFor("early kill", () -> GameScreen.score == 1000);
        // A goon that has already lived STATE_DURATION ticks is worth more: the score goes from
        // 1000 to 1500, so this kill adds 500 where the fresh one added 1000.
        game.locked(() -> game.place(1, 1).lifeTicks = Enemy.STATE_DURATION);
        game.press(KeyEvent.KEYCODE_2);
        Game.waitFor("late kill", () -> GameScreen.score == 1500);
        assertEquals(2, s().goonsShot);
        // Shooting a hostage takes the score from 1500 to 1000 and lives from 5 to 4.
        game.locked(() -> game.place(3, 0));
        game.press(KeyEvent.KEYCODE_4);
        Game.waitFor("hostage shot", () -> s().hostagesShot == 1);
        assertEquals(1000, GameScreen.score);
        assertEquals(4, s().lives);
        // With only 300 points, which is less than the 500 the first hostage cost, the test
        // expects the score to stay at 300 while a life is still lost, taking lives from 4 to 3.
        game.locked(() -> {
            GameScreen.score = 300;
            game.place(5, 0).hostageSlot = 1;
        });
        game.press(KeyEvent.KEYCODE_6);
        Game.waitFor("second hostage shot", () -> s().hostagesShot == 2);
        assertEquals(300, GameScreen.score);
        assertEquals(3, s().lives);
    }

    @Test
    public void everyShotCostsARoundAndOnlyKey8Reloads() {
        game = Game.play();
        // Six shots at an empty window use all six rounds of weapon 0, and the wait also expects
        // flashText to be set once the gun is empty.
        for (int i = 0; i < 6; i++) {
            game.press(KeyEvent.KEYCODE_2);
        }
        Game.waitFor("an empty gun", () -> s().ammo[0] == 0 && s().flashText);
        game.locked(() -> game.place(0, 1));
        // With an empty gun, key 1 neither kills nor scores and key 9 does not reload; only key 8
        // refills weapon 0 to 6 rounds and clears flashText.
        game.press(KeyEvent.KEYCODE_1);
        game.press(KeyEvent.KEYCODE_9);
        game.press(KeyEvent.KEYCODE_8);
        Game.waitFor("reload", () -> s().ammo[0] == 6 && !s().flashText);
        assertTrue(s().enemies[0].targetable);
        assertEquals(0, GameScreen.score);
    }

    @Test
    public void key7CyclesWeaponsDownSkippingEmptyOnes() {
        game = Game.play();
        // Only weapons 0 to maxWeapon take part; weapon 2 gets one round and weapon 1 is left
        // empty.
        game.locked(() -> {
            s().maxWeapon = 2;
            s().ammo[2] = 1;
        });
        // From weapon 0, key 7 steps down and wraps to weapon 2; the next press from 2 passes over
        // empty weapon 1 and lands on 0.
        game.press(KeyEvent.KEYCODE_7);
        Game.waitFor("wrap to the top weapon", () -> s().currentWeapon == 2);
        game.press(KeyEvent.KEYCODE_7);
        Game.waitFor("skip the empty weapon 1", () -> s().currentWeapon == 0);
        game.locked(() -> s().ammo[1] = 5);
        // Once weapon 1 has rounds, two presses go from 0 to 2 and then to 1.
        game.press(KeyEvent.KEYCODE_7);
        game.press(KeyEvent.KEYCODE_7);
        Game.waitFor("weapon 1", () -> s().currentWeapon == 1);
        // A goon with 2 health falls to a single shot of weapon 1, which scores 1000 and takes
        // weapon 1 from 5 rounds to 4.
        game.locked(() -> game.place(4, 1).health = 2);
        game.press(KeyEvent.KEYCODE_5);
        Game.waitFor("a two-damage kill", () -> GameScreen.score == 1000);
        assertEquals(4, s().ammo[1]);
    }

    @Test
    public void aGoonLeftInItsWindowDrainsEnergyThenLivesUntilGameOver() {
        game = Game.play();
        // With stateTicks one short of STATE_DURATION, the goon acts on the next update; its
        // attack is expected to bring energy to 3 while lives stay at 5.
        game.locked(() -> game.place(0, 1).stateTicks = Enemy.STATE_DURATION - 1);
        Game.waitFor("an attack", () -> s().energy == 3);
        assertEquals(5, s().lives);
        // With no energy and one life left, the next attack must take the last life and end the
        // game.
        game.locked(() -> {
            s().energy = 0;
            s().lives = 1;
            game.place(1, 1).stateTicks = Enemy.STATE_DURATION - 1;
        });
        Game.waitFor("game over", () -> s().gameOverHandled);
        assertEquals(0, s().lives);
        assertTrue(s().gameOverPending);
        // After game over is handled, key 5 goes to state 2, the main menu, and lives are back at
        // 5.
        game.press(KeyEvent.KEYCODE_5);
        Game.waitFor("the main menu", () -> GameConstants.state == 2);
        assertEquals(5, s().lives);
    }

    @Test
    public void shootingACardCarrierPaysItsCardOnce() {
        game = Game.play();
        // Energy 1 and lives 3 leave room to see each card pay out; none of the three carriers is
        // targetable.
        game.locked(() -> {
            s().energy = 1;
            s().lives = 3;
            Enemy a = game.place(0, 1);
            a.targetable = false;
            a.hasCardA = true;
            s().specialA = true;
            Enemy b = game.place(1, 0);
            b.targetable = false;
            b.hasCardB = true;
            s().specialB = true;
            Enemy c = game.place(2, 1);
            c.targetable = false;
            c.hasCardC = true;
            s().specialC = true;
            s().ammoCardWeapon = 1;
        });
        // Window 2 is fired at twice with key 3, so four shots leave 2 of the 6 rounds of weapon
        // 0.
        game.press(KeyEvent.KEYCODE_1);
        game.press(KeyEvent.KEYCODE_2);
        game.press(KeyEvent.KEYCODE_3);
        game.press(KeyEvent.KEYCODE_3);
        Game.waitFor("four shots", () -> s().ammo[0] == 2);
        // The test expects energy to rise by 2, lives by 1 and weapon 1 (ammoCardWeapon) to hold 5
        // rounds, with all three special flags cleared; the second shot at the card C carrier pays
        // nothing more.
        assertEquals(3, s().energy);
        assertEquals(4, s().lives);
        assertEquals(5, s().ammo[1]);
        assertFalse(s().specialA || s().specialB || s().specialC);
    }

    @Test
    public void stage7KeepsSpawningWhenEachGoonIsShotJustBeforeItWouldLeave() throws InterruptedException {
        game = Game.play();
        GameScreen screen = s();
        game.locked(() -> {
            screen.stage = 7;
            screen.frameDelay = 125;
            screen.startLevel((byte) 7);
            screen.elapsedTicks = 26;
        });
        // A kill holds its window two more updates (dying, then killed), so a goon shot one tick
        // before it would leave stays longest. Spawns come every 5 ticks from tick 31.
        int shotAt = -1;
        // A wall-clock limit of 20 seconds covers the whole loop, in addition to the 5-second wait
        // for each lock.
        long end = System.currentTimeMillis() + 20000;
        while (screen.elapsedTicks <= 70) {
            // A worker stuck in spawnEnemy keeps the frame lock; destroying would wait for it too.
            if (System.currentTimeMillis() > end || !screen.frameLock.tryLock(5, TimeUnit.SECONDS)) {
                // With game null, end() skips destroy.
                game = null;
                fail("the worker stopped at tick " + screen.elapsedTicks);
            }
            // Only one shot is fired per tick: once shotAt equals the current tick, the scan
            // stops, and later passes during the same tick do not scan again.
            for (int i = 0; i < 6 && shotAt != screen.elapsedTicks; i++) {
                Enemy e = screen.enemies[i];
                // Picks a goon that has one health left and is one tick below MAX_LIFE_TICKS, the
                // last tick before it would leave.
                if (e.active && e.targetable && e.kind == 1 && e.health == 1 && e.lifeTicks == Enemy.MAX_LIFE_TICKS - 1) {
                    shotAt = screen.elapsedTicks;
                    // KEYCODE_1 + i works because Android's digit key codes are consecutive; key 8
                    // reloads after every shot so the gun never runs dry.
                    game.press(KeyEvent.KEYCODE_1 + i, KeyEvent.KEYCODE_8);
                }
            }
            // Releasing the lock on every pass lets the worker run the next update and advance
            // elapsedTicks.
            screen.frameLock.unlock();
        }
        assertTrue(screen.lives > 0);
    }

    @Test
    public void aStageEndsAfterItsTicksAndTheLastOpensTheWinPicture() {
        game = Game.play();
        // updateGame is called directly under the lock, so levelEnding and the "Stage 2 cleared!"
        // text can be checked before any other update runs.
        game.locked(() -> {
            s().stage = 2;
            s().lives = 2;
            s().elapsedTicks = 181;
            s().updateGame();
            assertTrue(s().levelEnding);
            assertTrue(game.shown().contains("Stage 2 cleared!"));
        });
        Game.waitFor("the level-up pictures", () -> s().levelUpShown);
        Game.waitFor("stage 3", () -> s().stage == 3 && !s().levelEnding);
        // Reaching stage 3 is expected to load backdrop 1, restore lives from 2 to 5, set
        // maxWeapon to 1 and set frameDelay to 185.
        assertNotNull(s().backdrops[1]);
        assertEquals(5, s().lives);
        assertEquals(1, s().maxWeapon);
        assertEquals(185, s().frameDelay);
        // Stage 8 with 201 elapsed ticks is expected to end in state 20 with finalCutscene set.
        game.locked(() -> {
            s().stage = 8;
            GameScreen.score = 100;
            s().elapsedTicks = 201;
        });
        Game.waitFor("the win picture", () -> GameConstants.state == 20);
        assertTrue(s().finalCutscene);
    }

    @Test
    public void stage4AllowsWeapon2WhoseAmmoCardFiresTheRowBlast() {
        game = Game.play();
        game.locked(() -> {
            s().stage = 4;
            s().startLevel((byte) 4);
            s().elapsedTicks = 26;
            s().timerRunning = false;
            // Every draw is 4: window 2 gets a goon, and the ammo card draws 4 of 9.
            s().rng = new Random() {
                @Override
                public int nextInt() {
                    return 8;
                }
            };
            // bonusCFlag, together with spawnTimer set equal to spawnInterval, makes the direct
            // spawnEnemy call place the card-carrying goon at once; with timerRunning false, no
            // other spawn follows.
            s().bonusCFlag = true;
            s().spawnTimer = s().spawnInterval;
            s().spawnEnemy();
        });
        // startLevel(4) is expected to raise maxWeapon to 2.
        assertEquals(2, s().maxWeapon);
        game.press(KeyEvent.KEYCODE_2);
        Game.waitFor("the card paid", () -> !s().specialC);
        assertEquals(1, s().ammo[2]);
        // From weapon 0, key 7 wraps to weapon 2, and key 1 then fires its single round, which is
        // expected to set blastTop.
        game.press(KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_1);
        Game.waitFor("the top row blast", () -> s().blastTop);
    }
}
