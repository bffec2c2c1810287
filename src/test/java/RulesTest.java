/*
 * Drives one running game through a phone harness and checks its rules directly on its objects:
 * text wrapping, score healing, damage, weapon cycling, camera scrolling, map bounds, dialogue
 * paging and stage advance. Each rule sets fields on the shared player, canvas or map, calls one
 * method and asserts the outcome. Rules that change shared state put it back at the end, so the
 * next rule starts from a known player and stage. Name-ascending order makes the rules run by
 * their numeric prefix.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on, checked on the running game's own objects. The game is paused for
 * each rule, so its thread does not move the player meanwhile; nextStage, which leaves play, runs
 * last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest
{
  /**
   * Set once in startNewGame and never replaced, so state left by one rule is seen by the next.
   */
  static GameCanvas game;
  /**
   * Every width measured here uses the same font that is passed to wrapText, so the measured
   * widths and the wrap agree.
   */
  static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  @BeforeClass
  public static void startNewGame()
  {
    // The menu must be reached before a new game is chosen, and pausing comes last so the player
    // exists before the thread is frozen.
    game = Phone.start();
    Phone.toMenu();
    Phone.newGame();
    Phone.pause();
  }

  /**
   * Concatenates with no separator, so the result equals the input only when wrapping drops no
   * characters.
   */
  static String join(String[] lines)
  {
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      all.append(lines[i]);
    }
    return all.toString();
  }

  @Test
  public void rule1_wrapText()
  {
    String cjk = "八戒在西天取得真经后整天过着悠闲的日子";
    // One pixel more than five characters, so exactly five fit and the sixth must start a new
    // line.
    int width = font.stringWidth("八戒在西天") + 1;
    String[] lines = GameCanvas.wrapText(cjk, width, font);
    assertEquals("CJK text breaks between any two characters", "八戒在西天", lines[0]);
    assertEquals(cjk, join(lines));
    for (int i = 0; i < lines.length; i++) {
      assertTrue(font.stringWidth(lines[i]) <= width);
    }

    // The width fits "ab cd e" but not "ab cd ef", so "ef" must move whole to the next line.
    assertArrayEquals("Latin words stay whole", new String[] {"ab cd", "ef"},
        GameCanvas.wrapText("ab cd ef", font.stringWidth("ab cd e"), font));
    // 176 is wide enough that nothing breaks for width; two line feeds in a row give an empty
    // middle line.
    assertArrayEquals("line feeds end lines", new String[] {"ab", "", "cd"},
        GameCanvas.wrapText("ab\n\ncd", 176, font));

    String word = "abcdefghijklmnop";
    width = font.stringWidth("abcdef");
    lines = GameCanvas.wrapText(word, width, font);
    assertTrue("a word wider than the line is cut", lines.length > 1);
    assertTrue(font.stringWidth(lines[0]) < width);
    assertTrue(font.stringWidth(word.substring(0, lines[0].length() + 1)) >= width);
    assertEquals(word, join(lines));
  }

  @Test
  public void rule2_addScoreHealsOncePer200AndCaps()
  {
    Player p = game.player;
    p.score = 390;
    // scoreLevel matches 390 / 200 = 1, so the heal comes only when the score crosses into 400.
    p.scoreLevel = 1;
    p.health = 3;
    p.addScore(20);
    assertEquals(410, p.score);
    assertEquals("crossing 400 heals", 4, p.health);
    p.addScore(20);
    assertEquals("once per level", 4, p.health);
    p.health = 6;
    p.addScore(200);
    assertEquals("lives stop at 6", 6, p.health);
    // scoreLevel 44 matches 8990 / 200, so only the cap acts: 9040 is held to 9000.
    p.score = 8990;
    p.scoreLevel = 44;
    p.addScore(50);
    assertEquals("score stops at 9000", 9000, p.score);
  }

  @Test
  public void rule3_takeDamageAndItsTwoSecondWindow()
  {
    Player p = game.player;
    p.health = 3;
    p.hurtTime = 0;
    p.setState(0);
    // A second argument of -1 is held back by the two-second window after a hit; 0, the strike, is
    // not, though it is still refused while the state is 18.
    p.takeDamage(1, -1);
    assertEquals(2, p.health);
    assertEquals("hurt", 18, p.state);
    p.takeDamage(1, 0);
    assertEquals("no damage while hurt", 2, p.health);
    p.setState(0);
    p.takeDamage(1, -1);
    assertEquals("two seconds of safety", 2, p.health);
    p.takeDamage(1, 0);
    assertEquals("a strike ignores the window", 1, p.health);
    p.setState(0);
    // Back-dates the last hit just past two seconds so the window has closed.
    p.hurtTime = System.currentTimeMillis() - 2001;
    p.takeDamage(1, -1);
    assertEquals("dead", 0, p.health);
    assertEquals(19, p.state);
    p.takeDamage(1, 0);
    assertEquals(0, p.health);
    // Leaves a live player for the rules that follow.
    p.setState(0);
    p.health = 3;
  }

  @Test
  public void rule4_nextWeaponSkipsEmptySlots()
  {
    Player p = game.player;
    // Slot 1 is empty, so cycling from 0 jumps to 2, then wraps past the end back to 0.
    p.ammo = new int[] {1, 0, 3};
    p.weapon = 0;
    p.nextWeapon();
    assertEquals(2, p.weapon);
    p.nextWeapon();
    assertEquals("wraps to the first slot with ammo", 0, p.weapon);
    // With no ammo anywhere the weapon just moves one slot on, 1 to 2.
    p.ammo = new int[] {0, 0, 0};
    p.weapon = 1;
    p.nextWeapon();
    assertEquals("all empty: the next index", 2, p.weapon);
    // Restores a usable loadout for later rules.
    p.ammo = new int[] {1, 0, 0};
    p.weapon = 0;
  }

  @Test
  public void rule5_cameraSplitAtTheScrollLimits()
  {
    Player p = game.player;
    game.scrollX = game.maxScrollX - 10;
    // Fields are set directly, so the map is scrolled to match them.
    game.world.scrollTo(game.scrollX, game.scrollY);
    p.screenX = 100;
    // Ten pixels short of the limit, the camera takes 10 of the 16 and the player 6, 100 to 106;
    // next step the player takes all 16, 106 to 122.
    game.moveCameraRight(16);
    assertEquals("the camera takes what it can", game.maxScrollX, game.scrollX);
    assertEquals("the player the rest", 106, p.screenX);
    game.moveCameraRight(16);
    assertEquals(game.maxScrollX, game.scrollX);
    assertEquals("at the limit the whole step", 122, p.screenX);

    game.scrollX = game.minScrollX + 10;
    game.world.scrollTo(game.scrollX, game.scrollY);
    p.screenX = 100;
    // Mirror case: 100 - 6 = 94, then 94 - 16 = 78.
    game.moveCameraLeft(16);
    assertEquals(game.minScrollX, game.scrollX);
    assertEquals(94, p.screenX);
    game.moveCameraLeft(16);
    assertEquals(78, p.screenX);
    // Reloads stage 1 to undo the scrolling and the moved player.
    game.loadStage(1, 11, 2);
  }

  @Test
  public void rule6_mapTilesOutsideTheMap()
  {
    MapScroller map = game.world;
    // The second argument is the column: row -1, column mapWidth and row mapHeight are each just
    // outside and read as 0.
    assertEquals(0, map.getTile(-1, 5));
    assertEquals(0, map.getTile(5, map.mapWidth));
    assertEquals(0, map.getTile(map.mapHeight, 5));
    map.setTile(-1, 5, (short) 138);
    // Out-of-bounds writes are dropped, checked against the last column of row 5.
    map.setTile(5, map.mapWidth, (short) 138);
    assertEquals(0, map.getTile(5, map.mapWidth - 1));
    assertEquals("ground under the start", 127, map.getTile(11, 2));
    map.setTile(5, 5, (short) 138);
    assertEquals(138, map.getTile(5, 5));
    // Clears the tile written above.
    map.setTile(5, 5, (short) 0);
  }

  @Test
  public void rule7_dialogueEndsOnTheLastPairOfLines()
  {
    // The line count depends on the machine's fonts (three with a CJK font, two without one).
    int lines = GameCanvas.wrapText(game.dialogues[22], GameCanvas.screenWidth - 32, font).length;
    Phone.resume();
    Phone.pause();
    // The script advances to 23 only when this box closes.
    game.scriptStep = 22;
    game.showDialogue(22);
    // Each press before the last pair scrolls the text on while the step stays 22; with two lines
    // there is no such press.
    for (int i = 0; i < lines - 2; i++) {
      Phone.press(Canvas.KEY_NUM5);
      Phone.waitFor("scrolled", 3000, () -> !game.scrolling);
      assertEquals("lines left to show", 22, game.scriptStep);
    }
    // With only the last pair showing, the press closes the box.
    Phone.press(Canvas.KEY_NUM5);
    Phone.waitFor("last pair ends the box", 2000, () -> game.scriptStep == 23);
  }

  @Test
  public void rule8_nextStageShowsVersesBefore5AndWrapsAfter6()
  {
    // The game's last line closes to the pass overlay, where the world waits.
    game.scriptStep = 23;
    game.showDialogue(23);
    Phone.page(new int[] {Canvas.KEY_NUM5});
    Phone.waitFor("pass overlay", 2000, () -> game.subMode == 3);
    // Stage 4 to 5 goes through the verse page, mode 6, before play resumes in mode 3.
    game.stage = 4;
    game.nextStage();
    assertEquals(5, game.stage);
    assertEquals("verse page", 6, game.mode);
    Phone.waitFor("stage 5 in play", 8000, () -> game.mode == 3 && game.stage == 5);
    // From stage 6 the count wraps to 1 and the game returns to the menu, mode 1.
    game.stage = 6;
    game.nextStage();
    assertEquals(1, game.stage);
    assertEquals("back to the menu", 1, game.mode);
  }
}
