/*
 * Plays stage 1, then stages 2 and 4, on one shared canvas, checking movement, the drawn HUD,
 * pause, pickups, weapons, platforms, contact damage and death. Steps run in name order, and each
 * starts from where the last left the player. Phone.place is used wherever a known tile is needed.
 * Most checks press keys, wait on the player's state and position, and compare world coordinates.
 * The HUD check paints a frame into an off-screen image and samples its pixels with near.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 8 to 13: play in stage 1, then stage 4. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
  static GameCanvas game;

  @BeforeClass
  public static void startNewGame()
  {
    game = Phone.start();
    Phone.toMenu();
    Phone.newGame();
  }

  /**
   * Compares the three colour bytes (shifts 0, 8 and 16) and allows up to 8 either way, ignoring
   * alpha. For example, 0xB40078 against 0xB0047C passes with a difference of 4 in each byte.
   */
  static boolean near(int rgb, int colour)
  {
    for (int shift = 0; shift <= 16; shift += 8) {
      if (Math.abs((rgb >> shift & 0xFF) - (colour >> shift & 0xFF)) > 8) {
        return false;
      }
    }
    return true;
  }

  @Test
  public void step1_job8_fallWalkJumpAndHud()
  {
    Player p = game.player;
    // fall off the upper floor's edge at the gap (while the platform is away) and land below
    Phone.place(11, 31);
    // The kind 0 enemy that starts at row 11, column 35 is the moving platform; x above 580 is
    // taken as away from the edge.
    Enemy platform = Phone.monster(0, 11, 35);
    Phone.waitFor("platform away from the edge", 12000, () -> platform.pixelX > 580);
    int scrollY = game.scrollY;
    game.keyPressed(Canvas.KEY_NUM6);
    // Holding right from column 31 walks off the edge into state 7, then the player lands on row
    // 33.
    Phone.waitFor("fall", 2000, () -> p.state == 7);
    game.keyReleased(Canvas.KEY_NUM6);
    Phone.waitFor("landed on the lower floor", 6000, () -> p.tileRow == 33 && p.state == 0);
    // The camera must move down by more than 200 px over the drop.
    assertTrue("camera follows down", game.scrollY > scrollY + 200);

    int x0 = Phone.worldX();
    int scroll0 = game.scrollX;
    game.keyPressed(Canvas.KEY_NUM6);
    Phone.waitFor("walk", 1000, () -> p.state == 1);
    // Holding the key goes from walk to run after one walk cycle; releasing it slows the player
    // before the stop.
    Phone.waitFor("run after one walk cycle", 2000, () -> p.state == 2);
    Phone.sleep(400);
    game.keyReleased(Canvas.KEY_NUM6);
    Phone.waitFor("slowing", 1000, () -> p.state == 3);
    Phone.waitFor("stop", 1000, () -> p.state == 0);
    assertTrue(Phone.worldX() > x0 + 40);
    assertTrue("camera follows", game.scrollX > scroll0);

    int x1 = Phone.worldX();
    game.keyPressed(Canvas.KEY_NUM4);
    Phone.waitFor("turn", 1000, () -> p.facing == 1);
    assertEquals("the first tick only turns", x1, Phone.worldX());
    game.keyReleased(Canvas.KEY_NUM4);

    game.keyPressed(Canvas.KEY_NUM8);
    Phone.waitFor("crouch", 1000, () -> p.state == 4);
    game.keyReleased(Canvas.KEY_NUM8);
    // After a crouch, one press of 2 only stands the player up, without jumping.
    Phone.press(Canvas.KEY_NUM2);
    assertEquals("up stands up from a crouch", 0, p.state);

    // top tracks the smallest world y during the jump. y grows downward, so a rise of at least 30
    // px means top is at most y0 - 30.
    int y0 = Phone.worldY();
    int top = y0;
    game.keyPressed(Canvas.KEY_NUM2);
    Phone.waitFor("jump arc", 1000, () -> p.state == 6);
    game.keyReleased(Canvas.KEY_NUM2);
    // The arc is taken to last while the state is 6 or 8.
    while (p.state == 6 || p.state == 8) {
      top = Math.min(top, Phone.worldY());
      Phone.sleep(10);
    }
    assertTrue("rose", top <= y0 - 30);
    assertEquals("landed where it rose", y0, Phone.worldY());

    x1 = Phone.worldX();
    // 3 jumps up and to the right: the player must face right and land at least 40 px on.
    game.keyPressed(Canvas.KEY_NUM3);
    Phone.waitFor("jump right", 1000, () -> p.state == 6);
    game.keyReleased(Canvas.KEY_NUM3);
    Phone.waitFor("landing", 2000, () -> p.state == 0);
    assertEquals(0, p.facing);
    assertTrue(Phone.worldX() >= x1 + 40);

    x1 = Phone.worldX();
    game.keyPressed(Canvas.KEY_NUM2);
    Phone.waitFor("jump up", 1000, () -> p.state == 6);
    game.keyReleased(Canvas.KEY_NUM2);
    // Pressing 4 during the arc turns the player and moves it left by more than 20 px before
    // landing.
    Phone.press(Canvas.KEY_NUM4);
    Phone.waitFor("landing", 2000, () -> p.state == 0);
    assertEquals("turning in the arc", 1, p.facing);
    assertTrue(Phone.worldX() < x1 - 20);

    // Paints one frame off screen and reads its pixels row by row, at index y * width + x.
    Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
    game.paint(screen.getGraphics());
    int[] rgb = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
    screen.getRGB(rgb, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    int mark = 0xB40078;
    // Life marks sit on row 7, one every 12 px from x 6; for example, the third is at x 30. The
    // slot after the last life must not show the mark colour.
    for (int i = 0; i < p.health; i++) {
      assertTrue("life mark " + i, near(rgb[7 * GameCanvas.screenWidth + i * 12 + 6], mark));
    }
    assertFalse("one mark a life", near(rgb[7 * GameCanvas.screenWidth + p.health * 12 + 6], mark));
    // The weapon portrait is sampled at x 18, row 28, and a score digit at x 165, row 17.
    assertTrue("weapon portrait", near(rgb[28 * GameCanvas.screenWidth + 18], 0xF096B4));
    assertTrue("score digit", near(rgb[17 * GameCanvas.screenWidth + 165], mark));
  }

  @Test
  public void step2_job13_pauseResumeHiddenAndQuit()
  {
    Phone.place(11, 5);
    Phone.pause();
    int x = Phone.worldX();
    // Holding right while paused must leave the player where it was.
    game.keyPressed(Canvas.KEY_NUM6);
    Phone.sleep(400);
    game.keyReleased(Canvas.KEY_NUM6);
    assertEquals("nothing moves in pause", x, Phone.worldX());
    Phone.resume();

    Display display = Display.getDisplay(Phone.midlet);
    // Showing another displayable hides the canvas, which must pause the game; showing the canvas
    // again leaves the pause on.
    display.setCurrent(new Form("call"));
    Phone.waitFor("pause when hidden", 2000, () -> game.subMode == 1);
    display.setCurrent(game);
    Phone.sleep(300);
    assertEquals(1, game.subMode);

    // Left soft key in the pause goes to the menu. Down then fire picks continue, which is offered
    // now that stage 1 is saved.
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor("menu", 2000, () -> game.mode == 1);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor("continue back into stage 1", 5000, () -> game.mode == 3 && game.player != null);
    assertEquals(1, game.stage);
  }

  @Test
  public void step3_job10_pickUps()
  {
    Player p = game.player;
    // Item kind 0 at the stage start is taken at once, giving one throw in ammo slot 2.
    Sprite banger = Phone.item(0);
    Phone.waitFor("banger picked up at the start", 1000, () -> banger.state == 1);
    assertEquals("one throw", 1, p.ammo[2]);
    game.keyPressed(Canvas.KEY_NUM6);
    // The taken item returns to state 0 once the player walks a screen away.
    Phone.waitFor("banger back once the player is a screen away", 5000, () -> banger.state == 0);
    game.keyReleased(Canvas.KEY_NUM6);

    Phone.place(11, 54);
    int score = p.score;
    // Walking right from column 54 must remove three fruits, adding 40, 20 and 30 to the score.
    int items = game.obstacles.size();
    game.keyPressed(Canvas.KEY_NUM6);
    Phone.waitFor("three fruits", 4000, () -> game.obstacles.size() == items - 3);
    game.keyReleased(Canvas.KEY_NUM6);
    assertEquals("fruits 8, 6 and 7 facing right", score + 40 + 20 + 30, p.score);

    Phone.place(11, 82);
    Sprite bag = Phone.item(4);
    assertNotNull(bag);
    Phone.press(Canvas.KEY_NUM2);
    // The jump from column 82 takes the kind 4 item, which puts 9 uses in ammo slot 1.
    Phone.waitFor("kind 4 item taken in the jump", 2000, () -> !game.obstacles.contains(bag));
    assertEquals("nine uses of weapon 1", 9, p.ammo[1]);
  }

  @Test
  public void step4_job9_fightWithEachWeapon()
  {
    Player p = game.player;
    Phone.place(11, 82);
    Phone.press(Canvas.KEY_NUM2);
    Phone.waitFor("weapon 1 ammo", 2000, () -> p.ammo[1] == 9);
    Phone.waitFor("landed", 2000, () -> p.state == 0);
    // The star key cycles weapons, and here it must select weapon 1.
    Phone.press(Canvas.KEY_STAR);
    assertEquals(1, p.weapon);
    // One attack spends one use, so 9 becomes 8.
    Phone.press(Canvas.KEY_NUM5);
    Phone.waitFor("attack with weapon 1", 1000, () -> p.state == 0);
    assertEquals("one use spent", 8, p.ammo[1]);

    // weapon 0 after the banger pickup: * skips the empty weapon 1 slot
    Phone.place(11, 3);
    // Back at the stage start, the item there gives one throw again.
    Phone.waitFor("banger", 1000, () -> p.ammo[2] == 1);
    Phone.press(Canvas.KEY_NUM5);
    assertTrue(p.state == 12 || p.state == 0);
    Enemy block = Phone.monster(3, 10, 20);
    Enemy fly = Phone.monster(12, 10, 22);
    // The tile under the kind 3 block must be present before the blast. After it, that tile and
    // its neighbours to the right and above must all be 0.
    assertEquals(138, game.world.getTile(10, 20));
    game.keyPressed(Canvas.KEY_NUM6);
    // The block stops the player at column 19, and 500 ms more of holding right shows it stays
    // there.
    Phone.waitFor("stopped by the block", 6000, () -> p.tileCol == 19);
    Phone.sleep(500);
    game.keyReleased(Canvas.KEY_NUM6);
    assertEquals(19, p.tileCol);
    Phone.press(Canvas.KEY_STAR);
    assertEquals(2, p.weapon);
    Phone.press(Canvas.KEY_NUM5);
    // The thrown weapon appears as item kind 1. Spending the last throw switches back to weapon 0.
    Phone.waitFor("banger thrown", 1000, () -> Phone.item(1) != null);
    assertEquals(0, p.ammo[2]);
    assertEquals("back to the weapon with ammo", 0, p.weapon);
    Phone.waitFor("block broken", 3000, () -> !game.monsters.contains(block));
    assertEquals("the enemy under the explosion vanished too", 0, fly.state);
    assertEquals(0, game.world.getTile(10, 20));
    assertEquals(0, game.world.getTile(10, 21));
    assertEquals(0, game.world.getTile(9, 20));
    assertEquals(0, game.world.getTile(9, 21));
    game.keyPressed(Canvas.KEY_NUM6);
    Phone.waitFor("through where the block stood", 3000, () -> p.tileCol >= 23);
    game.keyReleased(Canvas.KEY_NUM6);
  }

  @Test
  public void step5_job11_platformsCarryAndGiveWayEnemiesHurtVanishAndReturn()
  {
    Player p = game.player;
    // walk left off the far edge of the gap onto the kind 2 platform below it
    Phone.place(11, 39);
    Enemy moving = Phone.monster(0, 11, 35);
    Enemy weak = Phone.monster(2, 22, 38);
    // The walk starts only when the moving platform has subPhase 1 and x below 575.
    Phone.waitFor("moving platform going away", 12000, () -> moving.subPhase == 1 && moving.pixelX < 575);
    game.keyPressed(Canvas.KEY_NUM4);
    // Landing sets the kind 2 platform's phase to 1 and marks the player disabled. The platform
    // then gives way (state 2) and the player drops to row 33.
    Phone.waitFor("landed on the kind 2 platform", 3000, () -> weak.phase == 1 && p.disabled);
    game.keyReleased(Canvas.KEY_NUM4);
    Phone.waitFor("gives way", 2000, () -> weak.state == 2);
    Phone.waitFor("fell to the lower floor", 5000, () -> p.tileRow == 33 && p.state == 0);


    Phone.place(11, 31);
    Enemy platform = Phone.monster(0, 11, 35);
    Phone.waitFor("platform at the edge", 12000, () -> platform.pixelX < 530);
    game.keyPressed(Canvas.KEY_NUM6);
    // Aboard the moving platform the player is disabled, carried at least 10 px in a second, and
    // stands 8 px above the platform's y.
    Phone.waitFor("aboard the moving platform", 2000, () -> p.disabled);
    game.keyReleased(Canvas.KEY_NUM6);
    int x = Phone.worldX();
    Phone.sleep(1000);
    assertTrue("carried", p.disabled && Math.abs(Phone.worldX() - x) >= 10);
    assertEquals(platform.pixelY - 8, Phone.worldY());

    // a kind 10 enemy on stage 2 hurts on contact, vanishes when hit, and comes back later
    Phone.goToStage(2);
    Phone.place(24, 44);
    Player q = game.player;
    Enemy fish = Phone.monster(10, 22, 50);
    game.keyPressed(Canvas.KEY_NUM6);
    // Contact must bring health to 2, and it must stay 2 for the next 1.5 s.
    Phone.waitFor("hurt on contact", 5000, () -> q.health == 2);
    game.keyReleased(Canvas.KEY_NUM6);
    long hurt = System.currentTimeMillis();
    while (System.currentTimeMillis() - hurt < 1500) {
      assertEquals("two seconds of safety", 2, q.health);
      Phone.sleep(20);
    }
    long end = System.currentTimeMillis() + 6000;
    // Each pass turns toward the enemy and strikes with 5, until it vanishes (state 0) or 6 s
    // pass.
    while (fish.state != 0 && System.currentTimeMillis() < end) {
      Phone.press(fish.pixelX > Phone.worldX() ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
      Phone.press(Canvas.KEY_NUM5);
    }
    assertEquals("vanished when hit", 0, fish.state);
    game.keyPressed(Canvas.KEY_NUM6);
    // Walking to column 62 takes the player a screen away, after which the enemy must come back in
    // state 1.
    Phone.waitFor("a screen away", 5000, () -> q.tileCol >= 62);
    game.keyReleased(Canvas.KEY_NUM6);
    Phone.waitFor("comes back", 10000, () -> fish.state == 1);
  }

  /** Walks into the enemy again and again, past each two-second safety window, until no life is left. */
  static void walkIntoUntilDead(Enemy enemy)
  {
    Player p = game.player;
    long end = System.currentTimeMillis() + 20000;
    // Each press walks toward the enemy again; the loop ends at health 0 or after 20 s.
    while (p.health > 0 && System.currentTimeMillis() < end) {
      Phone.press(enemy.pixelX > Phone.worldX() ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
    }
    // State 19 follows the last hit, then the fail overlay opens.
    Phone.waitFor("killed by the enemy", 2000, () -> p.state == 19);
    Phone.waitFor("fail overlay", 3000, () -> game.subMode == 2);
  }

  @Test
  public void step6_job12_deathThenRetryOrMenu()
  {
    Phone.goToStage(4);
    Player p = game.player;
    // The kind 14 enemy that starts at row 11, column 28 of stage 4.
    walkIntoUntilDead(Phone.monster(14, 11, 28));
    assertEquals(0, p.health);
    // The left soft key retries the same stage with a new Player object and 3 health.
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor("same stage again", 5000, () -> game.mode == 3 && game.subMode == 0 && game.player != null
        && game.player != p);
    assertEquals(4, game.stage);
    assertEquals("lives back", 3, game.player.health);
    walkIntoUntilDead(Phone.monster(14, 11, 28));
    // The right soft key on the fail overlay goes to the menu, and the player is then gone.
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor("menu", 3000, () -> game.mode == 1);
    assertNull(game.player);
  }
}
