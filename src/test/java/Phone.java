/*
 * Runs GameMidlet under MicroEmulator's headless launcher and gives tests one static handle on its
 * canvas. start (or startWithSave) sets that handle and must come first, since every other helper
 * reads game. Keys go straight to keyPressed and keyReleased: held 250 ms, then followed by a 120
 * ms gap. waitFor polls a condition every 10 ms and fails the test on timeout. The scene helpers
 * are built from press and waitFor, and each leaves the game in a known mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: starts GameMidlet in MicroEmulator without a window (record stores in memory) and
 * presses keys on its GameCanvas the way the phone does, holding each past one game tick.
 */
class Phone
{
  /**
   * Key codes passed to the canvas for the direction, fire and soft keys.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  static GameMidlet midlet;
  static GameCanvas game;

  /**
   * Polled by waitFor; the tests supply it as lambdas.
   */
  interface Condition
  {
    boolean holds();
  }

  static GameCanvas start()
  {
    Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
    // The canvas exists only after startApp, so both the current MIDlet and its canvas field are
    // awaited.
    waitFor("GameMidlet started", 10000, () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
        && ((GameMidlet) MIDletBridge.getCurrentMIDlet()).canvas != null);
    midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
    game = midlet.canvas;
    return game;
  }

  /** Starts with record 1 holding stage, as a save left by an earlier run, and opens the menu. */
  static GameCanvas startWithSave(int stage) throws Exception
  {
    start();
    // Written while the logos still show, before loadAssets reads the store.
    RecordStore rs = RecordStore.openRecordStore("Noodle4", true);
    // addRecord on an empty store creates record 1, the record the game and savedRecord read.
    rs.addRecord(new byte[] {(byte) stage}, 0, 1);
    rs.closeRecordStore();
    toMenu();
    return game;
  }

  /** Record 1 of the game's record store, the saved stage. */
  static byte[] savedRecord() throws Exception
  {
    // Opening with false requires the store to exist already.
    RecordStore rs = RecordStore.openRecordStore("Noodle4", false);
    byte[] data = rs.getRecord(1);
    rs.closeRecordStore();
    return data;
  }

  static void sleep(long millis)
  {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Interruption is rethrown unchecked so callers need no throws clause.
      throw new RuntimeException(e);
    }
  }

  static void waitFor(String what, long millis, Condition condition)
  {
    long end = System.currentTimeMillis() + millis;
    // The condition is checked before each sleep, so one that already holds returns at once.
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      sleep(10);
    }
  }

  static void hold(int key, long millis)
  {
    game.keyPressed(key);
    sleep(millis);
    game.keyReleased(key);
    // The gap after release keeps the next press a separate key event.
    sleep(120);
  }

  static void press(int key)
  {
    hold(key, 250);
  }

  /** From the splash: any key opens the menu. */
  static void toMenu()
  {
    waitFor("splash", 15000, () -> game.mode == -2);
    press(Canvas.KEY_NUM0);
    waitFor("menu", 2000, () -> game.mode == 1);
  }

  /** From the menu: the first entry, then 5 on the intro, as a player starts a new game. */
  static void newGame()
  {
    while (game.menuState != 0) {
      press(UP);
    }
    press(Canvas.KEY_NUM5);
    waitFor("intro", 2000, () -> game.mode == -1);
    press(Canvas.KEY_NUM5);
    waitFor("stage 1 in play", 5000, () -> game.mode == 3 && game.player != null);
  }

  /** Pages the open dialogue with the given keys in turn until the conversation closes. */
  static void page(int[] keys)
  {
    // i counts presses across the whole conversation and cycles the key list. For example, two
    // keys give the first, second, first and so on.
    for (int i = 0; game.subMode == 4; i++) {
      // A key is sent only once the current line has stopped scrolling.
      waitFor("line shown", 3000, () -> !game.scrolling);
      int step = game.scriptStep;
      int key = keys[i % keys.length];
      press(key);
      // A press counts when it starts scrolling, moves the script on or closes the dialogue; a key
      // that does none of these times out.
      waitFor("key " + key + " pages", 2000, () -> game.scrolling || game.scriptStep != step || game.subMode != 4);
    }
  }

  static void pause()
  {
    press(SOFT_RIGHT);
    waitFor("pause", 2000, () -> game.subMode == 1);
  }

  static void resume()
  {
    press(SOFT_RIGHT);
    waitFor("play", 2000, () -> game.subMode == 0);
  }

  /**
   * Puts the player on tile row, col of the current stage the way the game starts a stage
   * (loadStage, as loadMap calls it), while the game is paused.
   */
  static void place(int row, int col)
  {
    // loadStage runs between pause and resume, so play resumes from the new tile.
    pause();
    game.loadStage(game.stage, row, col);
    resume();
  }

  /** Moves on to stage n the way the game leaves a stage (nextStage) and waits for its play. */
  static void goToStage(int n)
  {
    // Calls nextStage until the stage counter equals n, then waits until a player on a row above 0
    // is in play.
    while (game.stage != n) {
      game.nextStage();
    }
    waitFor("stage " + n + " in play", 8000, () -> game.mode == 3 && game.stage == n && game.player != null
        && game.player.tileRow > 0);
  }

  static int worldX()
  {
    // World position is screen position plus the camera's scroll.
    return game.player.screenX + game.scrollX;
  }

  static int worldY()
  {
    return game.player.screenY + game.scrollY;
  }

  static Enemy monster(int kind)
  {
    return monster(kind, -1, -1);
  }

  /** The enemy of this kind starting at row, col (any start when row is -1). */
  static Enemy monster(int kind, int row, int col)
  {
    for (int i = 0; i < game.monsters.size(); i++) {
      Enemy e = (Enemy) game.monsters.elementAt(i);
      // row -1 matches any start. Otherwise both homeTileY (row) and homeTileX (column) must
      // match, and the first match in list order wins.
      if (e.kind == kind && (row < 0 || e.homeTileY == row && e.homeTileX == col)) {
        return e;
      }
    }
    return null;
  }

  static Sprite item(int kind)
  {
    // The first obstacle of the kind in list order is returned; null when none is left.
    for (int i = 0; i < game.obstacles.size(); i++) {
      Sprite s = (Sprite) game.obstacles.elementAt(i);
      if (s.kind == kind) {
        return s;
      }
    }
    return null;
  }
}
