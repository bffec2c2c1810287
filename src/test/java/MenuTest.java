/*
 * Walks through a first run of the game from a fresh record store: logos, splash, menu, about,
 * help, a new game and exit. The steps run in name order on one shared canvas, so each begins
 * where the last left the cursor. step2 ends inside about (state 10), step3 returns to entry 2,
 * and step4 leaves the cursor on help at 3. step6 ends the MIDlet, so it must run last.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2, 3, 5, 6 and 7, in the order a player meets them on a first run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
  static GameCanvas game;

  @BeforeClass
  public static void startPhone()
  {
    game = Phone.start();
  }

  @Test
  public void step1_job1_logosStoreAndSplashThenAnyKeyOpensMenu() throws Exception
  {
    boolean[] phases = new boolean[3];
    // Polls every 20 ms while mode 0 lasts, noting each load phase from 0 to 2 seen.
    while (game.mode == 0) {
      if (game.loadPhase <= 2) {
        phases[game.loadPhase] = true;
      }
      Phone.sleep(20);
    }
    assertTrue("three logo screens", phases[0] && phases[1] && phases[2]);
    assertEquals(-2, game.mode);
    // A fresh store gets record 1 holding stage 1, yet hasSave stays false.
    assertArrayEquals("first run creates record 1 holding stage 1", new byte[] {1}, Phone.savedRecord());
    assertFalse(game.hasSave);
    int blink = game.blinkTimer;
    Phone.sleep(300);
    assertTrue("splash keeps blinking", game.blinkTimer != blink);
    Phone.press(Canvas.KEY_NUM9);
    Phone.waitFor("menu", 2000, () -> game.mode == 1);
    assertNotNull(game.images[0]);
    assertNotNull(game.images[1]);
    assertEquals(0, game.menuState);
  }

  @Test
  public void step2_job2_menuCursorWrapsAndSkipsContinueWithoutSave()
  {
    Phone.press(Phone.UP);
    assertEquals("up from the first entry wraps to exit", 4, game.menuState);
    // Right moves the cursor down and left moves it up, the same as down and up.
    Phone.press(Phone.RIGHT);
    assertEquals("down from exit wraps to the first entry", 0, game.menuState);
    Phone.press(Phone.DOWN);
    assertEquals("continue is skipped without a save", 2, game.menuState);
    Phone.press(Phone.LEFT);
    assertEquals(0, game.menuState);
    // Down from 0 lands on 2 because continue is skipped, and 5 opens it just as fire does.
    Phone.press(Phone.DOWN);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals("fire selects", 10, game.menuState);
  }

  @Test
  public void step3_job5_aboutRisesAndReturnsOnFireOrAtItsEnd()
  {
    // creditsOffset grows while about is open, and fire returns to entry 2 with the offset reset
    // to 0.
    int offset = game.creditsOffset;
    Phone.sleep(300);
    assertTrue("about lines rise", game.creditsOffset > offset);
    Phone.press(Phone.FIRE);
    assertEquals(2, game.menuState);
    assertEquals(0, game.creditsOffset);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(10, game.menuState);
    // Left alone, about returns by itself once its text has risen to the end, within 25 s.
    Phone.waitFor("end of the about text", 25000, () -> game.menuState == 2);
  }

  @Test
  public void step4_job6_helpRisesAndReturnsOnFive()
  {
    // From about's entry 2, down reaches help at 3 and fire opens it as state 11.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(11, game.menuState);
    Phone.sleep(300);
    assertTrue(game.creditsOffset > 0);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(3, game.menuState);
  }

  @Test
  public void step5_job3_newGameScrollsIntroThenLoadsAndSavesStage1() throws Exception
  {
    // Two presses of up go 3, 2, 0, skipping continue again with no save.
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    assertEquals(0, game.menuState);
    Phone.press(Phone.FIRE);
    Phone.waitFor("intro", 2000, () -> game.mode == -1);
    Phone.sleep(300);
    Phone.press(Phone.FIRE);
    Phone.waitFor("stage 1 in play", 5000, () -> game.mode == 3);
    assertEquals(1, game.stage);
    assertEquals(100, game.world.mapWidth);
    assertEquals(11, game.player.tileRow);
    assertEquals(2, game.player.tileCol);
    // Stage 1 loads 24 enemies and a non-empty item list, and starting it saves stage 1.
    assertEquals(24, game.monsters.size());
    assertFalse(game.obstacles.isEmpty());
    assertTrue(game.hasSave);
    assertArrayEquals(new byte[] {1}, Phone.savedRecord());
  }

  @Test
  public void step6_job7_exitSavesTheStageAndEndsTheMidlet() throws Exception
  {
    Phone.pause();
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor("menu", 2000, () -> game.mode == 1);
    // Record 1 is overwritten with 0 so the check after exit shows that exit itself writes stage
    // 1.
    RecordStore rs = RecordStore.openRecordStore("Noodle4", false);
    rs.setRecord(1, new byte[] {0}, 0, 1);
    rs.closeRecordStore();
    // Up until exit at entry 4; from 0 the wrap reaches it in one press.
    while (game.menuState != 4) {
      Phone.press(Phone.UP);
    }
    Phone.press(Phone.FIRE);
    // The MIDlet has ended once the bridge no longer reports it as current.
    Phone.waitFor("MIDlet ended", 3000, () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    assertFalse(game.running);
    assertArrayEquals("exit saved the stage", new byte[] {1}, Phone.savedRecord());
  }
}
