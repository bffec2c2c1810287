import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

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

  static Enemy monster(int kind)
  {
    for (int i = 0; i < game.monsters.size(); i++) {
      Enemy e = (Enemy) game.monsters.elementAt(i);
      if (e.kind == kind) {
        return e;
      }
    }
    return null;
  }

  static Sprite item(int kind)
  {
    for (int i = 0; i < game.obstacles.size(); i++) {
      Sprite s = (Sprite) game.obstacles.elementAt(i);
      if (s.kind == kind) {
        return s;
      }
    }
    return null;
  }

  static int savedStage() throws Exception
  {
    RecordStore rs = RecordStore.openRecordStore("Noodle4", false);
    int stage = rs.getRecord(1)[0];
    rs.closeRecordStore();
    return stage;
  }

  static void watch(Enemy boss)
  {
    seen[boss.state] = true;
    if (monster(111) != null || monster(222) != null) {
      shot = true;
    }
  }

  /** Walks to the boss and attacks it, closing any dialogue it opens, until over holds. */
  static void fight(Enemy boss, Phone.Condition over)
  {
    seen = new boolean[8];
    shot = false;
    long end = System.currentTimeMillis() + 40000;
    while (!over.holds()) {
      if (System.currentTimeMillis() > end || game.subMode == 2) {
        fail("boss fight did not end");
      }
      watch(boss);
      if (game.subMode == 4) {
        Phone.press(Phone.FIRE);
        continue;
      }
      Player p = game.player;
      int dx = boss.pixelX - Phone.worldX();
      int key = dx > 0 ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4;
      if (Math.abs(dx) > 36) {
        Phone.hold(key, 150);
      } else if (p.facing != (dx > 0 ? 0 : 1)) {
        game.keyPressed(key);
        Phone.waitFor("turn", 1000, () -> p.facing == (boss.pixelX > Phone.worldX() ? 0 : 1));
        game.keyReleased(key);
      } else {
        game.keyPressed(Canvas.KEY_NUM5);
        for (int i = 0; i < 25; i++) {
          watch(boss);
          Phone.sleep(10);
        }
        game.keyReleased(Canvas.KEY_NUM5);
        Phone.sleep(100);
      }
    }
  }

  /** Pages the open dialogue with the given keys in turn until the conversation closes. */
  static void page(int[] keys)
  {
    for (int i = 0; game.subMode == 4; i++) {
      Phone.waitFor("line shown", 3000, () -> !game.scrolling);
      int step = game.scriptStep;
      int key = keys[i % keys.length];
      Phone.press(key);
      Phone.waitFor("key " + key + " pages", 2000, () -> game.scrolling || game.scriptStep != step || game.subMode != 4);
    }
  }

  @Test
  public void step1_job14_bossZoneDialogueThenFightToDeath()
  {
    Phone.goToStage(2);
    Phone.place(24, 63);
    Enemy boss = monster(21);
    game.keyPressed(Canvas.KEY_NUM6);
    Phone.waitFor("the boss's dialogue", 3000, () -> game.subMode == 4);
    game.keyReleased(Canvas.KEY_NUM6);
    assertEquals(0, game.scriptStep);
    assertEquals(55, game.portraitIndex);
    assertEquals("the world waits", 0, boss.state);
    Phone.press(Phone.FIRE);
    Phone.waitFor("next line", 2000, () -> game.scriptStep == 1);
    assertEquals("portrait of the next speaker", 54, game.portraitIndex);
    page(new int[] {Canvas.KEY_NUM5, Phone.DOWN, Phone.RIGHT, Phone.SOFT_RIGHT, Phone.FIRE});
    assertEquals(-1, game.scriptStep);
    assertEquals(0, game.subMode);

    game.keyPressed(Canvas.KEY_NUM6);
    Phone.waitFor("near the boss", 3000, () -> game.player.tileCol >= 67);
    game.keyReleased(Canvas.KEY_NUM6);
    Phone.waitFor("the boss chases down to the player's row", 8000, () -> boss.state == 1
        && boss.tileY == game.player.tileRow);
    seen = new boolean[8];
    shot = false;
    long end = System.currentTimeMillis() + 10000;
    while (!seen[2] && !shot && System.currentTimeMillis() < end) {
      watch(boss);
      Phone.sleep(10);
    }
    assertTrue("struck or shot", seen[2] || shot);
    fight(boss, () -> !game.monsters.contains(boss));
    assertTrue("hurt", seen[4]);
    assertTrue("died", seen[5]);
    assertTrue("left the key", item(9) != null || game.player.hasKey == 1);
  }
}
