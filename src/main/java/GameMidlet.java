/*
 * Hosts one GameCanvas for the MIDlet's whole run: startApp builds it on the first call and shows
 * it on every call, while pause and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one GameCanvas, made current when the MIDlet starts. startApp runs again after
 * a pause, so the canvas is created only once.
 */
public class GameMidlet extends MIDlet
{
  GameCanvas canvas;

  protected void startApp()
  {
    if (canvas == null) {
      canvas = new GameCanvas(this);
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }
}
