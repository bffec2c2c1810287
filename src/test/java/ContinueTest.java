/*
 * Checks the menu and the stage load when a save for stage 4 already sits in the record store. The
 * cursor opens on continue, continue is not skipped when moving, and choosing it loads stage 4's
 * 80 by 30 map with the player unharmed.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4, with a save that an earlier run left in the record store. */
public class ContinueTest
{
  static GameCanvas game;

  @BeforeClass
  public static void startPhoneWithSave() throws Exception
  {
    game = Phone.startWithSave(4);
  }

  @Test
  public void job4_continueLoadsTheSavedStage()
  {
    assertTrue(game.hasSave);
    assertEquals("the cursor starts on continue", 1, game.menuState);
    // Up then down must land on continue again, which shows it is not skipped while a save exists.
    Phone.press(Phone.UP);
    Phone.press(Phone.DOWN);
    assertEquals("continue is offered with a save", 1, game.menuState);
    Phone.press(Phone.FIRE);
    Phone.waitFor("stage in play", 5000, () -> game.mode == 3 && game.player != null);
    assertEquals(4, game.stage);
    assertEquals(80, game.world.mapWidth);
    assertEquals(30, game.world.mapHeight);
    Phone.sleep(3000);
    assertEquals("no enemy reaches the start", 3, game.player.health);
  }
}
