/*
 * Starts the phone with a saved stage of 0 and checks that the game still reports a save, reads
 * the stage as 1, and on fire puts stage 1 into play.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The saved stage is read back at start; a stored 0 falls back to stage 1. */
public class ZeroSaveTest
{
  @BeforeClass
  public static void startPhoneWithZeroSave() throws Exception
  {
    Phone.startWithSave(0);
  }

  @Test
  public void storedZeroContinuesAtStage1()
  {
    GameCanvas game = Phone.game;
    assertTrue(game.hasSave);
    assertEquals(1, game.stage);
    Phone.press(Phone.FIRE);
    Phone.waitFor("stage in play", 5000, () -> game.mode == 3 && game.player != null);
    assertEquals(1, game.stage);
    // The map width confirms the loaded map, not only the stage number.
    assertEquals(100, game.world.mapWidth);
  }
}
