/*
 * Drives one started game through boss fights, key and chest, stage exits and the final overlay,
 * sending keys through Phone and polling the canvas's public fields. The steps run in name order
 * on one shared canvas, so each starts where the last one left off: step1 plays stage 2 after a
 * new game, step2 moves on to stage 4 and ends in stage 5. fight is the core loop. It steers the
 * player toward the boss by world-pixel distance, turns, strikes and closes dialogues, while watch
 * records which boss states appeared and whether shots existed. beatBoss wraps fight with the zone
 * dialogue and up to three tries through the fail overlay.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Jobs 14 to 17: bosses and their dialogues, key and chest, stage exits, the game's end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest
{
  /**
   * Shared by every step; set once in startNewGame and never replaced.
   */
  static GameCanvas game;
  /** Boss states seen during the last fight, and whether it shot. */
  static boolean[] seen;
  static boolean shot;

  @BeforeClass
  public static void startNewGame()
  {
    game = Phone.start();
    Phone.toMenu();
    Phone.newGame();
  }

  /**
   * Called on every poll during a fight. seen has eight slots, so a boss state of 8 or more would
   * throw here. Any enemy of kind 111 or 222 on the list counts as a shot, whoever it belongs to.
   */
  static void watch(Enemy boss)
  {
    seen[boss.state] = true;
    if (Phone.monster(111) != null || Phone.monster(222) != null) {
      shot = true;
    }
  }

  /**
   * Walks to the boss and attacks it, closing any dialogue it opens, until over holds; false when
   * the boss wins first.
   */
  static boolean fight(Enemy boss, Phone.Condition over)
  {
    // Reset per fight so the caller's assertions see only the fight that just ran.
    seen = new boolean[8];
    shot = false;
    // A fight that lasts past 40 s fails the test instead of hanging it.
    long end = System.currentTimeMillis() + 40000;
    while (!over.holds()) {
      if (System.currentTimeMillis() > end) {
        fail("boss fight did not end");
      }
      // Health 0 means the player lost; the caller decides whether to retry.
      if (game.player.health == 0) {
        return false;
      }
      watch(boss);
      // A dialogue the boss opens mid-fight is closed one fire press per pass before any movement.
      if (game.subMode == 4) {
        Phone.press(Phone.FIRE);
        continue;
      }
      Player p = game.player;
      // dx is boss x minus player x in world pixels. For example, boss at 600 and player at 520
      // gives dx 80, so the right key (6) is chosen.
      int dx = boss.pixelX - Phone.worldX();
      int key = dx > 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4;
      // Farther than 44 px: hold the direction until within 44 px, until state 18 shows or until
      // 1.5 s pass, so one pass never walks on unchecked.
      if (Math.abs(dx) > 44) {
        game.keyPressed(key);
        long stop = System.currentTimeMillis() + 1500;
        while (Math.abs(boss.pixelX - Phone.worldX()) > 44 && p.state != 18 && System.currentTimeMillis() < stop) {
          watch(boss);
          Phone.sleep(10);
        }
        game.keyReleased(key);
      } else if (p.facing != (dx > 0 ? 0 : 1)) {
        game.keyPressed(key);
        Phone.waitFor("turn", 1000, () -> p.facing == (boss.pixelX > Phone.worldX() ? 0 : 1));
        game.keyReleased(key);
      } else {
        // In reach and facing it: 5 is held for about 150 ms, then polling continues up to 500 ms
        // while state 12 lasts. This way the next pass does not press again during it.
        game.keyPressed(Canvas.KEY_NUM5);
        for (int i = 0; i < 15; i++) {
          watch(boss);
          Phone.sleep(10);
        }
        game.keyReleased(Canvas.KEY_NUM5);
        for (int i = 0; i < 50 && p.state == 12; i++) {
          watch(boss);
          Phone.sleep(10);
        }
      }
    }
    return true;
  }

  /**
   * Enters the boss's zone from row, col of the current stage and fights it until over holds; when
   * the player dies, the fail overlay's retry (left soft) starts the stage again, up to three tries.
   */
  static Enemy beatBoss(int kind, int row, int col, int firstLine, Phone.Condition over)
  {
    // The boss is looked up again after each place, so a retry fights the enemy list as it now
    // stands.
    for (int tries = 0; tries < 3; tries++) {
      Phone.place(row, col);
      Enemy boss = Phone.monster(kind);
      // Walking right from the placed tile enters the zone that opens the boss's dialogue.
      game.keyPressed(Canvas.KEY_NUM6);
      Phone.waitFor("the boss's dialogue", 3000, () -> game.subMode == 4);
      game.keyReleased(Canvas.KEY_NUM6);
      // The dialogue must open on the expected script step: 5 for the stage 4 boss, 13 for the
      // last boss.
      assertEquals(firstLine, game.scriptStep);
      Phone.page(FIRE_KEYS);
      // Returns the boss when the fight was won, or when the player fell on the same tick the win
      // held. Otherwise retried has restarted the stage and the loop tries again.
      if (fight(boss, over) || !retried(over)) {
        return boss;
      }
    }
    // fail throws, so the null return only satisfies the method's return type.
    fail("the boss won three times");
    return null;
  }

  /**
   * After the player lost a fight: the fail overlay's retry (left soft) starts the stage again.
   * False, with no retry, when the fight was won all the same (both fell on the same tick).
   */
  static boolean retried(Phone.Condition over)
  {
    // Waiting on either condition covers both outcomes of a tie between the player and the boss.
    Phone.waitFor("fail overlay", 3000, () -> game.subMode == 2 || over.holds());
    if (over.holds()) {
      return false;
    }
    Phone.press(Phone.SOFT_LEFT);
    // The stage counts as started again only once play mode, no overlay and a player are all back.
    Phone.waitFor("stage again", 5000, () -> game.mode == 3 && game.subMode == 0 && game.player != null);
    return true;
  }

  @Test
  public void step1_job14_bossZoneDialogueThenFightToDeath()
  {
    // Stage 2's boss is kind 21, and its zone is entered from row 24, column 63.
    Phone.goToStage(2);
    Phone.place(24, 63);
    Enemy boss = Phone.monster(21);
    game.keyPressed(Canvas.KEY_NUM6);
    Phone.waitFor("the boss's dialogue", 3000, () -> game.subMode == 4);
    game.keyReleased(Canvas.KEY_NUM6);
    // The first line is script step 0 with portrait 55, and the boss stays in state 0 while the
    // dialogue is open.
    assertEquals(0, game.scriptStep);
    assertEquals(55, game.portraitIndex);
    assertEquals("the world waits", 0, boss.state);
    Phone.press(Phone.FIRE);
    Phone.waitFor("next line", 2000, () -> game.scriptStep == 1);
    assertEquals("portrait of the next speaker", 54, game.portraitIndex);
    // Each listed key must page the dialogue (5, down, right, right soft key, fire), cycled until
    // the conversation closes at step -1.
    Phone.page(new int[] {Canvas.KEY_NUM5, Phone.DOWN, Phone.RIGHT, Phone.SOFT_RIGHT, Phone.FIRE});
    assertEquals(-1, game.scriptStep);
    assertEquals(0, game.subMode);

    // Walking to column 67 and letting go gives the boss time to reach the player's row and chase.
    game.keyPressed(Canvas.KEY_NUM6);
    Phone.waitFor("near the boss", 3000, () -> game.player.tileCol >= 67);
    game.keyReleased(Canvas.KEY_NUM6);
    Phone.waitFor("the boss chases down to the player's row", 8000, () -> boss.state == 1
        && boss.tileY == game.player.tileRow);
    // Reset here because this wait watches the boss without fighting it.
    seen = new boolean[8];
    shot = false;
    // Beside a player who stands still the boss paces to two tiles either side and strikes on a
    // quarter of those turns, about one chance in two seconds: 20 s was not always enough.
    long end = System.currentTimeMillis() + 60000;
    while (!seen[2] && !shot && System.currentTimeMillis() < end) {
      watch(boss);
      Phone.sleep(10);
    }
    assertTrue("struck or shot", seen[2] || shot);
    // The boss counts as dead once no kind 21 enemy is left on the list.
    Phone.Condition dead = () -> Phone.monster(21) == null;
    // If the first fight is lost and the stage restarts, beatBoss replays the dialogue and fights
    // again, so seen then holds only the last fight.
    if (!fight(boss, dead) && retried(dead)) {
      beatBoss(21, 24, 63, 0, dead);
    }
    assertTrue("hurt", seen[4]);
    assertTrue("died", seen[5]);
    // The key either lies as item kind 9 or the player already holds it.
    assertTrue("left the key", Phone.item(9) != null || game.player.hasKey == 1);
  }

  /**
   * Holds the direction until the column equals col exactly, checked every 10 ms, then waits for
   * state 0 so the next move starts from a stand.
   */
  static void walkTo(int col)
  {
    int key = col > game.player.tileCol ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4;
    game.keyPressed(key);
    Phone.waitFor("column " + col, 8000, () -> game.player.tileCol == col);
    game.keyReleased(key);
    Phone.waitFor("standing", 2000, () -> game.player.state == 0);
  }

  /**
   * Cycled by page, so presses alternate fire, 5, fire.
   */
  static final int[] FIRE_KEYS = {Phone.FIRE, Canvas.KEY_NUM5};

  @Test
  public void step2_job15_keyOpensTheChestAndTheStageIsLeft()
  {
    // Stage 4's boss is kind 23, entered from row 11, column 64, with its dialogue on step 5.
    Phone.goToStage(4);
    beatBoss(23, 11, 64, 5, () -> Phone.monster(23) == null);
    assertTrue("died", seen[4]);
    // The key's column is its centre x divided by the tile size. For example, centre 1000 with a
    // tile size of 16 gives column 62.
    Sprite key = Phone.item(9);
    if (key != null) {
      walkTo(key.centerX / game.tileSize);
    }
    Phone.waitFor("key taken", 3000, () -> game.player.hasKey == 1);

    // up the steps to the chest at row 6, column 69
    walkTo(63);
    // 2 climbs to row 9, then 3 reaches row 7 by the chest. Each wait for state 0 lets the next
    // press start from a stand.
    Phone.press(Canvas.KEY_NUM2);
    Phone.waitFor("on the first step", 2000, () -> game.player.tileRow == 9 && game.player.state == 0);
    Phone.press(Canvas.KEY_NUM3);
    Phone.waitFor("on the second step", 2000, () -> game.player.tileRow == 7 && game.player.state == 0);
    Sprite chest = Phone.item(10);
    game.keyPressed(Canvas.KEY_NUM6);
    // Touching the chest with the key opens it (direction above 0) and holds the player in mode 1
    // before the dialogue at step 12.
    Phone.waitFor("chest opens", 3000, () -> chest.direction > 0);
    game.keyReleased(Canvas.KEY_NUM6);
    assertEquals("the player waits", 1, game.player.mode);
    Phone.waitFor("its dialogue", 3000, () -> game.subMode == 4);
    assertEquals(12, game.scriptStep);
    Phone.page(FIRE_KEYS);
    // After the dialogue the player is in state 11 or removed, then the verse page (mode 6) comes
    // before stage 5.
    Phone.waitFor("the player leaves", 3000, () -> game.player == null || game.player.state == 11);
    Phone.waitFor("verse page before stage 5", 5000, () -> game.mode == 6);
    Phone.waitFor("stage 5", 5000, () -> game.mode == 3 && game.stage == 5);
  }

  /** Waits for the stage to be left through the stage screen, polling fast enough to see it. */
  static void leaveStageAndCheck(int next) throws Exception
  {
    // screen latches true the first time mode 5 is seen, however briefly it lasts.
    boolean screen = false;
    long end = System.currentTimeMillis() + 8000;
    while (!(game.mode == 3 && game.stage == next && game.player != null)) {
      if (System.currentTimeMillis() > end) {
        fail("stage " + next + " not reached");
      }
      screen |= game.mode == 5;
      Phone.sleep(2);
    }
    // The caller pressed 6 to walk out; it is released only once the new stage is in play.
    game.keyReleased(Canvas.KEY_NUM6);
    assertTrue("stage screen shown", screen);
    // Record 1 must hold the stage just entered.
    assertEquals("stage start saved", next, Phone.savedRecord()[0]);
  }

  @Test
  public void step3_job16_stageExitsVersePageAndSaves() throws Exception
  {
    // Pause, then the left soft key, quits to the menu so newGame starts again from stage 1.
    Phone.pause();
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor("menu", 3000, () -> game.mode == 1);
    Phone.newGame();
    // Each place puts the player where walking right leaves the stage, for example row 33, column
    // 94 in stage 1.
    Phone.place(33, 94);
    game.keyPressed(Canvas.KEY_NUM6);
    leaveStageAndCheck(2);

    Phone.goToStage(3);
    Phone.place(11, 24);
    game.keyPressed(Canvas.KEY_NUM6);
    leaveStageAndCheck(4);

    // nextStage called directly must show the verse page first.
    game.nextStage();
    assertEquals(6, game.mode);
    long shown = System.currentTimeMillis();
    Phone.waitFor("stage 5", 8000, () -> game.mode != 6);
    // 1900 ms leaves room for polling slack against a page shown for two seconds.
    assertTrue("verse page for two seconds", System.currentTimeMillis() - shown >= 1900);
    leaveStageAndCheck(5);
    Phone.place(27, 70);
    game.keyPressed(Canvas.KEY_NUM6);
    leaveStageAndCheck(6);
  }

  /** Stage 6: the boss's zone dialogue, the fight, and its last conversation, up to the pass overlay. */
  static void beatLastBoss()
  {
    Phone.goToStage(6);
    // This fight ends when the last conversation reaches step 15 or later, not when the boss
    // leaves the list.
    beatBoss(22, 27, 66, 13, () -> game.subMode == 4 && game.scriptStep >= 15);
    Phone.page(FIRE_KEYS);
    assertEquals("pass overlay", 3, game.subMode);
  }

  @Test
  public void step4_job17_passOverlayThenStartOverOrMenu()
  {
    beatLastBoss();
    // On the pass overlay the left soft key starts again from stage 1 and the right soft key goes
    // to the menu. Each is checked after beating the last boss afresh.
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor("stage 1 again", 5000, () -> game.mode == 3 && game.stage == 1 && game.subMode == 0
        && game.player != null);
    beatLastBoss();
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor("menu", 3000, () -> game.mode == 1);
  }
}
