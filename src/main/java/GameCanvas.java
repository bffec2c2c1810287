/*
 * Runs the game on one MIDP canvas and its own thread: run loops at fps frames a second, does the
 * update the current mode needs, then repaints and waits out the frame, while paint picks a
 * drawing method by the same mode. Start-up goes from logo wipes and reading the saved stage to a
 * splash, the menu and the intro text. Each level load saves the stage, drops the previous level's
 * objects and images and loads a new map. During play, updateGame steps the player, enemies,
 * sprites and scripted dialogue, and the camera methods keep scrollX and scrollY inside per-level
 * limits. Images are cached by slot in images and sprite data in cache.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas implements Runnable
{
  /**
   * Fixed layout size in pixels. Every position in this class is computed from these two values,
   * not from getWidth or getHeight. centerX and centerY copy half of each once, when the canvas is
   * built.
   */
  public static int screenWidth = 176;
  public static int screenHeight = 220;
  /**
   * Source for nextRandom, which turns its values into non-negative numbers below a bound.
   */
  public Random random;
  /**
   * Sprite data cache keyed by resource name. The image is stored under the bare name, and that
   * key also marks the sprite as loaded. The parsed arrays are stored under name + "frame",
   * "action", "module", "collide" and "attack". initLevel creates the table for each level and
   * releaseResources clears it.
   */
  public Hashtable cache;
  /**
   * Enemy objects of the current level, built by loadStage. updateGame updates them and drawWorld
   * renders them in list order. releaseResources releases each one and sets the vector to null.
   */
  public Vector monsters;
  /**
   * Sprite objects of the current level, handled like monsters. drawWorld paints them after the
   * enemies, so they appear on top.
   */
  public Vector obstacles;
  public GameMidlet midlet;
  /**
   * initLevel creates it when it is null and reuses it otherwise. releaseResources sets it to
   * null, so each level load after that builds a new Player.
   */
  public Player player;
  /**
   * Tile map renderer. run creates one before loadMap when it is null. releaseResources nulls it
   * just before, so every level load gets a new one.
   */
  public MapScroller world;
  public String[] menuItems;
  /**
   * Wrapped text of whichever text view is active: the intro scroll, a dialogue box or the verses
   * page. It is static and shared, so opening one view replaces the lines of the other.
   */
  private static String[] pageLines;
  /**
   * Holds the blinking splash logo. startIntro replaces it with the intro picture, and it is set
   * to null when the intro ends. drawSplash reloads the splash logo whenever it finds null here.
   */
  private static Image logo;
  /**
   * Image cache indexed by slot number. Most draw methods load a slot from /v<slot>.png the first
   * time they find it null. Slot 0 is reused for the start-up pictures and the menu backdrop. Slot
   * 1 holds the menu highlight strip, and slot 12 a strip of 12-pixel digit cells.
   * releaseResources nulls every slot.
   */
  public Image[] images;
  // bit masks for keyState
  public final int
    keyMaskUp = 1,
    keyMaskDown = 2,
    keyMaskLeft = 4,
    keyMaskRight = 8,
    keyMask0 = 16,
    keyMask1 = 32,
    keyMask2 = 64,
    keyMask3 = 128,
    keyMask4 = 256,
    keyMask5 = 512,
    keyMask6 = 1024,
    keyMask7 = 2048,
    keyMask8 = 4096,
    keyMask9 = 8192,
    keyMaskStar = 16384,
    keyMaskHash = 32768,
    keyMaskSoftRight = 131072,
    keyMaskSoftLeft = 65536,
    keyMaskFire = 262144;

  /**
   * Five flags that initLevel resets to false at the start of every level.
   */
  public boolean[] unlocked;
  /**
   * Camera limits in world pixels, set by initLevel from the map size. The camera methods keep
   * scrollX and scrollY between them.
   */
  public int minScrollX;
  public int minScrollY;
  public int maxScrollX;
  public int maxScrollY;
  /**
   * Values for mode. The SUB_ values are for subMode and apply only while mode is MODE_GAME.
   * MENU_PAGE to MENU_EXIT are menu states and also the row index of the highlighted entry;
   * drawMenu spaces the rows 22 pixels apart. MENU_ABOUT_TXT and MENU_HELP_TXT are the scrolling
   * text pages.
   */
  private static final int
    MODE_SPLASH  = -2,
    MODE_STORY   = -1,
    MODE_INIT    = 0,
    MODE_MENU    = 1,
    MODE_HOME    = 2,
    MODE_GAME    = 3,
    MODE_RETRY   = 4,
    MODE_INTERIM = 5,
    MODE_VERSES  = 6,
    SUB_PLAY = 0,
    SUB_PAUSE = 1,
    SUB_FAIL  = 2,
    SUB_PASS  = 3,
    SUB_DIALOG = 4,
    MENU_PAGE = 0,
    MENU_GAME = 1,
    MENU_ABOUT = 2,
    MENU_HELP = 3,
    MENU_EXIT = 4,
    MENU_HELP_TXT = 11,
    MENU_ABOUT_TXT = 10,
    STAGE1 = 1;

  /**
   * Frame rate of the run loop. Each frame lasts at least 1000 / fps milliseconds, which is 100
   * for the value 10. The value must stay above zero because of that division.
   */
  public int fps = 10;
  /**
   * Edge length of a map tile in pixels. It turns the start row and column into camera coordinates
   * and the map size into camera limits.
   */
  public int tileSize = 16;
  /**
   * Camera origin in world pixels. drawWorld passes it to every layer as the drawing offset.
   */
  public int scrollX;
  public int scrollY;
  /**
   * Start-up step. Values 0 to 2 select which picture loadAssets loads and how drawTitle wipes it
   * in. It ends at 3 once loading is done.
   */
  public int loadPhase;
  /**
   * Screen centre, computed once from the static size when the canvas is built.
   */
  public int centerX = screenWidth >> 1;
  public int centerY = screenHeight >> 1;
  /**
   * Shared counter with two uses. loadAssets counts it down from 16 to 0 as the width of
   * drawTitle's wipe stripes. drawSplash counts it up, shows the logo on even values, and wraps it
   * to 0 after 1000.
   */
  public int blinkTimer = 16;
  /**
   * Highlighted menu row or open text page, one of the MENU_ values.
   */
  public int menuState;
  public int mode;
  public int subMode;
  /**
   * Current stage, 1 to 6 during play. saveProgress stores it as one byte in record 1 and
   * loadAssets reads it back.
   */
  public int stage;
  public int frameCounter;
  /**
   * How far the about or help text has scrolled up, in pixels. handleMenuInput adds 2 per frame
   * and resets it to 0 when the page closes.
   */
  public int creditsOffset;
  /**
   * Bit set over the keyMask values, shared by the key callbacks and the game thread.
   */
  public int keyState;
  /**
   * Set when a saved stage was found or after any save. The menu skips the continue row while it
   * is false.
   */
  public boolean hasSave;
  /**
   * The run loop checks this once per frame. After it turns false, run saves the stage and
   * destroys the MIDlet.
   */
  public boolean running = true;
  /**
   * Image slot of the portrait in the dialogue box, 54 to 58, chosen by showDialogue.
   */
  int portraitIndex;
  /**
   * True while the dialogue text slides up by one line. Key presses stay in keyState until it
   * ends.
   */
  boolean scrolling;
  /**
   * Pixels the dialogue text moves per frame while scrolling. updateScroll raises it by one each
   * frame up to 10, and startDialogue resets it to 1.
   */
  int scrollSpeed;
  /**
   * y of the first visible text line, moved up by the scrollers.
   */
  private static int textY;
  /**
   * Top edge of the text area. Lines above it are cut off or faded.
   */
  private static int textTop;
  /**
   * Index into pageLines of the first visible line.
   */
  private static int textIndex;
  /**
   * Most lines a text view draws at once.
   */
  private static int linesPerPage;
  /**
   * Set when the current text view is finished. updateStoryScroll and updateDialogue act on it in
   * the following frame.
   */
  private static boolean textDone;
  /**
   * Lines of the about page, drawn 20 pixels apart by drawAbout.
   */
  public String[] aboutLines;
  /**
   * Lines of the help page, drawn 20 pixels apart by drawHelp.
   */
  public String[] helpLines;
  /**
   * Title animation counter, cycled through 20 to 23 by drawTitleAnimation.
   */
  int animFrame;
  /**
   * Small system font, used for every string and for measuring wrap widths.
   */
  private static final Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Line spacing for every text view: the distance from the font's top to its baseline, plus an
   * 8-pixel gap.
   */
  private static final int lineHeight = font.getBaselinePosition() + 8;
  /**
   * Dialogue lines, indexed by the number given to showDialogue and startDialogue.
   */
  String[] dialogues;

  /**
   * 构造函数，初始化游戏
   * @param midlet 主 MIDlet 对象
   */
  public GameCanvas(GameMidlet midlet) 
  {
    this.random = new Random();
    this.menuItems = new String[]{"开始游戏","继续游戏","关于","帮助","退出"};
    this.helpLines = new String[]{"帮助","游戏介绍","游戏中玩家通过操作","小猪八戒进行冒险.","一路上要与不同人物","对话来了解故事情节,","捡到道具来提升技能,","装备上钉耙在跳跃时","抓住地面角落!捡到水","果可以积分加生命.","操作说明","4/6键：行走/跑动","2键：向上跳","1/3键：斜上方跳","8键：趴下","5键：攻击","*键：装备武器道具","",""};
    this.aboutLines = new String[]{"关于","游戏名称","大话八戒之东海夺宝","游戏版本","V1.0.0","服务提供商","示例科技","客服电话","010-55550100","E-MAIL","service@game.example"};
    this.stage = STAGE1;
    // 80 empty slots. Each one is filled on first use.
    this.images = new Image[80];
    this.unlocked = new boolean[5];
    // Default portrait slot, the same one showDialogue picks for most lines.
    this.portraitIndex = 54;
    this.dialogues = new String[]{"谁这么大胆,竟敢进我的巢穴.","是你猪爷爷,识相的就把宝贝给我交出来.","这里是我的家,我穷的响叮当,没有什么宝物啊.","这藏宝图上画的清清楚楚,宝贝就在这里.","嘿嘿!宝贝,宝贝是我的了.怎么又是一张藏宝图?","呼～藏宝图表明的地点就是这里啊,怎么没有啊,难道在上面?","这不是西天取经回来的猪八戒嘛,怎么有空到小神这里来游玩啊.","我是来找宝贝的,我发现了一张藏宝图,画着这里有宝贝.","我在这里居住10多年了,没有发现宝贝.让我看看藏宝图.","你竟敢抢我的宝贝,看你猪爷爷怎么收拾你.","你怎么不分青红皂白的就乱打啊.","谁让你抢我的宝贝的,我打的就是你.","哈哈!宝贝,我可找到你了.","该死的猴子,居然敢偷我的宝贝,看我怎么收拾你.","吱吱...","我心爱的宝贝,我终于把你找到了!","哎呀,好受伤!","八戒,八戒,最近在忙什么咧.","没,～,没,我没有忙什么.。","我都看见了,你手上拿着什么宝贝,让我看看.","没,没,没什么宝贝.","哦,那打扰了,我先走了.","嘿嘿,宝贝我才不给你这弼马温看咧,咦,....宝贝呢?不会是给那该死的弼马温给偷走了......","该死的弼马温,还我宝贝.......","","",""};
    // Start of drawTitleAnimation's 20 to 23 cycle.
    this.animFrame = 20;
    // Full-screen mode removes the title and command area. The layout still uses the fixed
    // screenWidth and screenHeight.
    setFullScreenMode(true);
    this.midlet = midlet;
    // Loaded before the thread starts so slot 0 is filled for the first paint. loadAssets loads
    // the same picture again in its first phase.
    this.images[0] = loadImage("/mw.png");
    // Starts run with mode at its default of 0, which is MODE_INIT, so the first frame calls
    // loadAssets.
    new Thread(this).start();
  }
  
  /**
   * Dispatch by mode; MODE_RETRY and unknown modes share drawStageNumber.
   */
  protected void paint(Graphics g) {
    // The font is set on every call because paint may receive a Graphics whose state was not kept
    // from the previous call.
    g.setFont(font);
    switch (mode) {
      case MODE_SPLASH: drawSplash(g); break;
      case MODE_STORY: drawStoryScroll(g); break;
      case MODE_INIT: drawTitle(g); break;
      case MODE_MENU: drawMenu(g); break;
      case MODE_HOME: drawStageNumber(g); break;
      case MODE_GAME: drawStage(g); break;
      case MODE_RETRY: drawStageNumber(g); break;
      case MODE_INTERIM: drawInterim(g); break;
      case MODE_VERSES: drawPageLines(g); break;
      default:
        drawStageNumber(g);
    }
  }
  
  /**
   * Draws the splash: slot 0, the last start-up picture, at the bottom centre, with the logo over
   * it on every other call. This makes the logo blink while run waits for any key.
   */
  public void drawSplash(Graphics g) {
    fillScreen(g, 0);
    g.drawImage(this.images[0], screenWidth / 2, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
    if (logo == null) {
      logo = loadImage("/logo2.png");
    }
    if (blinkTimer % 2 == 0) {
      g.drawImage(logo, screenWidth / 2, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }
    blinkTimer++;
    if (blinkTimer > 1000) {
      blinkTimer = 0;
    }
  }
  /**
   * Every sub-mode paints the world and the HUD first, then its own overlay on top. A subMode
   * outside these five paints nothing.
   */
  public void drawStage(Graphics g) {
    switch (subMode) {
      case SUB_PLAY:
        drawWorld(g);
        drawHud(g);
        break;
      case SUB_PAUSE:
        drawWorld(g);
        drawHud(g);
        drawPauseOverlay(g, 0, 0);
        break;
      case SUB_FAIL:
        drawWorld(g);
        drawHud(g);
        drawFailOverlay(g, 0, 0);
        break;
      case SUB_PASS:
        drawWorld(g);
        drawHud(g);
        drawPassOverlay(g);
        break;
      case SUB_DIALOG:
        drawWorld(g);
        drawHud(g);
        drawDialogue(g);
        break;
    }
  }
  /**
   * Draws the dialogue box across the bottom three text lines. It paints a filled panel, the
   * speaker portrait at the left, and the text lines from textIndex at x 32 with fading at the
   * edges. Border tiles go on top, and the clip stays narrowed to the box afterwards.
   */
  public void drawDialogue(Graphics g) 
  {
    // Slots 50 to 53 are drawn around the box, and the portrait slot follows portraitIndex. Each
    // loads once and stays until releaseResources.
    if (this.images[50] == null) {
      this.images[50] = loadImage("/v50.png");
    }
    if (this.images[51] == null) {
      this.images[51] = loadImage("/v51.png");
    }
    if (this.images[52] == null) {
      this.images[52] = loadImage("/v52.png");
    }
    if (this.images[53] == null) {
      this.images[53] = loadImage("/v53.png");
    }
    if (this.images[this.portraitIndex] == null) {
      this.images[this.portraitIndex] = loadImage("/v" + this.portraitIndex + ".png");
    }
    // Border tiles repeat across the width, and the loop runs tileCount + 1 times to cover the
    // remainder. Example: 32-pixel tiles give 176 / 32 = 5, so 6 tiles are drawn, at x 0 to 160.
    int tileWidth = this.images[51].getWidth();
    int tileHeight = this.images[51].getHeight();
    int tileCount = screenWidth / tileWidth;
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x242A45);
    // The clip stops text that slides above the box top from showing over the game world.
    g.setClip(0, screenHeight - 3 * lineHeight, screenWidth, 3 * lineHeight);
    g.fillRect(0, screenHeight - 3 * lineHeight, screenWidth, 3 * lineHeight);
    // The portrait is centred vertically on the box for a 28-pixel-high image. Example: with a
    // lineHeight of 20 the box is 60 high, and y is 220 - (60 + 28) / 2 = 176.
    g.drawImage(this.images[this.portraitIndex], 2, screenHeight - (3 * lineHeight + 28) / 2, 0);
    // Only two lines fit at rest. startDialogue puts the first line half a line below the box top,
    // and the third would start at screenHeight - lineHeight / 2, which the loop condition
    // excludes. While the text scrolls, that third line enters with a bottom fade.
    int y = textY;    
    int i=textIndex;
    for(; i < textIndex + linesPerPage
          && i < pageLines.length
          && y < screenHeight - lineHeight / 2; i++,y+=lineHeight)
    {
      // h is how much of the line is visible inside the half-line fade bands. Example: with
      // lineHeight 20 and textTop 160, a line at y 165 gets h = 165 - 150 = 15.
      int h = lineHeight;
      if (y < (textTop + lineHeight / 2)) {
        h = (y - (textTop - lineHeight / 2));        
      }
      else if ((y + lineHeight) > (screenHeight - lineHeight / 2)) {
        h = ((screenHeight - lineHeight / 2) - y);        
      }
      int color = 0xDFE0CA;
      // Example: h of 10 out of 20 scales each channel to half. 0xDF0000 becomes 0x6F8000, masked
      // to 0x6F0000; 0xE000 becomes 0x7000; 0xCA becomes 0x65. The result is 0x6F7065. The masks
      // drop bits that would spill into the channel below.
      if (h < lineHeight) {
        // fade the line at the edges of the text box
        color = (0xDF0000 * h) / lineHeight & 0xFF0000 | (0xE000 * h) / lineHeight & 0xFF00 | (0xCA * h) / lineHeight;
      }
      g.setColor(color);
      g.drawString(pageLines[i], 32,  y, Graphics.LEFT | Graphics.TOP);
    }
    // Border tiles are drawn after the text so they cover any line touching the box edges. Slot 51
    // runs along the top of the box and slot 50 along the bottom of the screen.
    for (int x = 0; x <= tileCount; x++) {
      g.drawImage(this.images[51], x * tileWidth, screenHeight - 3 * lineHeight, 0);
      g.drawImage(this.images[50], x * tileWidth, screenHeight - tileHeight, 0);
    }
    // Slot 53 sits 16 pixels from the right edge and 8 from the bottom, inside the box clip.
    g.drawImage(this.images[53], screenWidth - 16, screenHeight - 8, 0);
  }
  /**
   * Picks the portrait for dialogue line index and opens it. Portraits are image slots 54 to 58,
   * loaded by drawDialogue from /v<slot>.png. An index outside 0 to 23 matches no case and changes
   * nothing.
   */
  public void showDialogue(int index) {
    // Slot choice by index: 55 for 0 and 2; 57 for 6, 8 and 10; 56 for 14 and 16; 58 for 17, 19
    // and 21; 54 for the rest.
    switch (index) {
      case 0:
        this.portraitIndex = 55;
        startDialogue(index);
        break;
      case 1:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 2:
        this.portraitIndex = 55;
        startDialogue(index);
        break;
      case 3:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 4:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 5:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 6:
        this.portraitIndex = 57;
        startDialogue(index);
        break;
      case 7:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 8:
        this.portraitIndex = 57;
        startDialogue(index);
        break;
      case 9:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 10:
        this.portraitIndex = 57;
        startDialogue(index);
        break;
      case 11:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 12:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 13:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 14:
        this.portraitIndex = 56;
        startDialogue(index);
        break;
      case 15:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 16:
        this.portraitIndex = 56;
        startDialogue(index);
        break;
      case 17:
        this.portraitIndex = 58;
        startDialogue(index);
        break;
      case 18:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 19:
        this.portraitIndex = 58;
        startDialogue(index);
        break;
      case 20:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 21:
        this.portraitIndex = 58;
        startDialogue(index);
        break;
      case 22:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
      case 23:
        this.portraitIndex = 54;
        startDialogue(index);
        break;
    }
  }
  /**
   * Opens the box for one dialogue line and resets the shared text state. From then on, updateGame
   * routes every frame to updateDialogue until the conversation ends.
   */
  public void startDialogue(int index) {
    this.subMode = SUB_DIALOG;
    // textDone is shared with the intro scroller and must start false, or updateDialogue would
    // close this box at once.
    this.textDone = false;
    this.scrolling = false;
    this.scrollSpeed = 1;
    this.textIndex = 0;
    // The box spans the bottom three line heights. The first line starts half a line below the box
    // top, so it shows at full brightness.
    this.textTop = screenHeight - 3 * lineHeight;
    this.linesPerPage = 4;
    this.textY = screenHeight - 2 * lineHeight - lineHeight / 2;
    // Text starts at x 32, right of the portrait, so it wraps to screenWidth - 32, which is 144
    // pixels.
    this.pageLines = wrapText(this.dialogues[index], screenWidth - 32, font);
  }
  /**
   * Draws the SUB_PASS overlay: slot 38 centred, and slots 34 and 33 in the bottom corners. These
   * are the same corner pictures the fail overlay uses. In this state updateGame reads the two
   * soft keys.
   */
  public void drawPassOverlay(Graphics g) {
    // The full clip is restored first because drawHud returns with the clip narrowed to its last
    // digit cell.
    g.setClip(0, 0, screenWidth, screenHeight);
    if (this.images[38] == null) {
      this.images[38] = loadImage("/v38.png");
    }
    g.drawImage(this.images[38], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
    if (this.images[34] == null) {
      this.images[34] = loadImage("/v34.png");
    }
    g.drawImage(this.images[34], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    if (this.images[33] == null) {
      this.images[33] = loadImage("/v33.png");
    }
    g.drawImage(this.images[33], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
  }
  /**
   * Title animation. Slots 21 and 22 alternate by animFrame parity. Then 20 to 31 copies of slot
   * 24 land at random points in x 10 to 129 and y 30 to 149, and slot 23 jitters up to 3 pixels
   * vertically. Each call advances animFrame, so the speed follows the paint rate. Slots 21 to 24
   * must already be loaded.
   */
  public void drawTitleAnimation(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    if (this.animFrame % 2 == 0) {
      g.drawImage(this.images[21], 100, 5, 0);
    } else {
      g.drawImage(this.images[22], 100, 5, 0);
    }
    this.animFrame++;
    if (this.animFrame > 23) {
      this.animFrame = 20;
    }
    int dust = this.animFrame + nextRandom(9);
    for (int i = 0; i < dust; i++) {
      g.drawImage(this.images[24], 10 + nextRandom(120), 30 + nextRandom(120), 0);
    }
    g.drawImage(this.images[23], 5, 25 + nextRandom(4), 0);
  }
  /**
   * Needs world, monsters, obstacles and player, all of which releaseResources clears. run
   * switches to MODE_GAME only after loadMap.
   */
  public void drawWorld(Graphics g) {    
    // The camera is read once, so every layer in this paint uses the same offset even if the
    // camera changes during the paint.
    int ox = this.scrollX;
    int oy = this.scrollY;
    this.world.paintBuffer(g, 0, 0);//背景
    for(int i=0;i<this.monsters.size();i++){
      ((Enemy)this.monsters.elementAt(i)).render(g, ox, oy);//画怪
    }
    for(int i=0;i<this.obstacles.size();i++){
      ((Sprite)this.obstacles.elementAt(i)).paint(g, ox, oy);//画道具
    }
    this.player.paint(g, ox, oy);//画人    
    this.world.paint(g, ox, oy);//画遮挡
  }
  /**
   * Treats three ranges as single-character words, since such text has no spaces to break on: the
   * CJK blocks from U+2E80 up to the Hangul syllables, the compatibility ideographs U+F900 to
   * U+FAFF, and the halfwidth and fullwidth forms U+FF00 to U+FFDF.
   */
  private static boolean isCjk(int cp) {
    return cp >= 0x2E80 && cp < 0xAC00
        || cp >= 0xF900 && cp < 0xFB00
        || cp >= 0xFF00 && cp < 0xFFE0;
  }
  /**
   * Returns the exclusive end index of the next wrap unit starting at startPos. A CJK character is
   * a unit on its own. Otherwise the unit runs up to and including the next space, cut short
   * before any CJK character on the way. Examples: in "ab cd" from 0 the space is at 2 and the
   * result is 3; in "ab中" from 0 the result is 2. startPos must be below the length.
   */
  private static int nextBreak(String str, int startPos) {
    if (isCjk(str.charAt(startPos))) {
      return startPos + 1;
    }
    // skip a space at the very start of the text
    int pPos = 0;
    // indexOf can return 0 only when the text starts with a space and the search starts at 0.
    // startPos then moves past that space and the loop ends, so it runs at most once.
    while ((pPos = str.indexOf(' ', startPos)) == 0) {
      startPos++;
    }
    // With no further space, the unit runs to the end of the text. Otherwise pPos moves past the
    // space, so the space belongs to this unit.
    int endPos = (pPos == -1) ? str.length()
    // include trailing space in wrapping logic
    : ++pPos;
    // stop before the first CJK char up to the next space
    for (int i = startPos + 1; i < endPos; i++) {
      if (isCjk(str.charAt(i))) {
        return i;
      }
    }
    // no CJK in between: break after the next space
    return endPos;
  }
  /**
   * Greedy word wrap. Each line grows by one unit from nextBreak at a time until it is wider than
   * wrapWidth, then drops the last unit, which starts the next line. A line feed ends a line and
   * is skipped, and lines are trimmed. The result has at least one line. txt must not be empty,
   * since the first lookup reads its first character.
   */
  public static String[] wrapText(String txt, int wrapWidth, Font font) {
    String line = null;
    int pos;
    Vector lines = new Vector();
    int startPos = 0;
    final int len = txt.length();
    do {
      pos = startPos;
      // Found once per line. A line feed before the next break point cuts the unit there.
      int nlPos = txt.indexOf('\n', pos); // next line feed
      // add terms to the line until it gets too wide
      do {
        int prevPos = pos;
        String prevLine = line;
        pos = nextBreak(txt, pos);
        if (nlPos > -1 && nlPos < pos) {
          pos = nlPos;
        }
        // Measured from the line start and trimmed, so a unit's trailing space never counts toward
        // the width.
        line = txt.substring(startPos, pos).trim();
        // next term would exceed width?
        if (font.stringWidth(line) > wrapWidth) {
          // prevPos equal to startPos means the overflowing unit is the first on the line, so
          // dropping it would leave the line empty.
          if (prevPos == startPos) {
            // a single term is too wide: chop the string so it fits
            for (int i = line.length() - 1; i > 0; --i) {
              String chop = line.substring(0, i);
              if (font.stringWidth(chop) < wrapWidth) {
                pos = prevPos + i;
                line = chop;
                break;
              }
            }
            break;
          }
          // Backs up to before the unit that overflowed; that unit starts the next line.
          pos = prevPos;
          line = prevLine;
          break;
        }
        // The line feed belongs to no line: pos skips it and the line ends here.
        if (pos == nlPos) {
          pos++;
          break;
        }
      } while (pos < len);
      // Example: with 12-pixel-wide CJK characters and a wrapWidth of 176, each line takes 14
      // characters (168 pixels), since a 15th would make it 180.
      lines.addElement(line);
      startPos = pos;
    } while (pos < len);
    String[] arr = new String[lines.size()];
    lines.copyInto(arr);
        
    return arr;
  }
  /**
   * Paints the intro: the picture at the top left, then up to linesPerPage centred lines from
   * textIndex below it. Lines fade over one full line height at the top and bottom of the text
   * area.
   */
  private void drawStoryScroll(Graphics g)
  {   
    g.setFont(font);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight); 
    g.drawImage(logo, 0, 0, 0);
    // updateStoryScroll keeps textY at or above textTop, so h here is never negative. The first
    // frame after startIntro draws nothing, since textY equals screenHeight - lineHeight. One
    // frame later the first line appears with h = 1.
    int y = textY;    
    int i=textIndex;
    for(; i < textIndex + linesPerPage
          && i < pageLines.length
          && y < screenHeight - lineHeight; i++,y+=lineHeight)
    {
      int h = lineHeight;
      // Example: with textTop 100 and lineHeight 20, a line at y 110 gets h = 10 and half
      // brightness.
      if (y < (textTop + lineHeight)) {
        h = (y - textTop);        
      }
      else if ((y + lineHeight) > (screenHeight - lineHeight)) {
        h = ((screenHeight - lineHeight) - y);        
      }
      int color = 0xDFE0CA;
      // Same per-channel scaling as in drawDialogue.
      if (h < lineHeight) {
        // fade the line at the edges of the text area
        color = (0xDF0000 * h) / lineHeight & 0xFF0000 | (0xE000 * h) / lineHeight & 0xFF00 | (0xCA * h) / lineHeight;
      }
      g.setColor(color);
      g.drawString(pageLines[i], screenWidth >> 1,  y, Graphics.HCENTER | Graphics.TOP);
    }    
  }
  /**
   * Paints the verses page on black: every line of pageLines centred, starting one line above the
   * middle of the screen, with no scrolling or fading.
   */
  private void drawPageLines(Graphics g)
  {   
    g.setFont(font);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);    
    int y=screenHeight/2-lineHeight;
    for (int i=0; i < pageLines.length; i++, y+=lineHeight)
    {
      g.setColor(0xDFE0CA);
      g.drawString(pageLines[i], screenWidth >> 1,  y, Graphics.HCENTER | Graphics.TOP);
    }    
    
  }
  /**
   * Player states 4, 5, 8, 11 to 26, 31 and 33 count as busy and give false. Every other state,
   * unknown ones included, gives true.
   */
  public boolean isPlayerFree() {
    boolean free = true;
    switch (this.player.state) {
      case 4:
        free = false;
        break;
      case 5:
        free = false;
        break;
      case 8:
        free = false;
        break;
      case 11:
        free = false;
        break;
      case 12:
        free = false;
        break;
      case 13:
        free = false;
        break;
      case 14:
        free = false;
        break;
      case 15:
        free = false;
        break;
      case 16:
        free = false;
        break;
      case 17:
        free = false;
        break;
      case 18:
        free = false;
        break;
      case 19:
        free = false;
        break;
      case 20:
        free = false;
        break;
      case 21:
        free = false;
        break;
      case 22:
        free = false;
        break;
      case 23:
        free = false;
        break;
      case 24:
        free = false;
        break;
      case 25:
        free = false;
        break;
      case 26:
        free = false;
        break;
      case 31:
        free = false;
        break;
      case 33:
        free = false;
        break;
    }
    return free;
  }
  /**
   * Subtracted from every HUD y coordinate, so a positive value shifts the HUD up.
   */
  int hudOffset;
  /**
   * Dialogue index of the open conversation, followed by updateDialogue. It is set to -1 at the
   * end of a chain, and -1 matches no case.
   */
  int scriptStep;
  /**
   * Draws lives, the weapon portrait and the score, all from image strips shown through small
   * clips. Slot 12 is laid out in 12 by 15 cells. Each life draws cell 0, and digit d draws cell d
   * + 1 by placing the strip 12 * (d + 1) pixels left of the clip.
   */
  public void drawHud(Graphics g) {
    int lives = this.player.health;
    for (int i = 0; i < lives; i++) 
    {
      // Lives run left to right from x 0, one 12-pixel cell per health point. Zero health draws
      // none.
      g.setClip(0 + i * 12, 0 - this.hudOffset, 12, 15);
      if (this.images[12] == null) {
        this.images[12] = loadImage("/v12.png");
      }
      g.drawImage(this.images[12], 0 + i * 12, 0 - this.hudOffset, 0);
    }
    // Example: weapon 2 puts the strip at x 5 - 56 = -51, so the clip from 5 to 33 shows strip
    // pixels 56 to 84, the third cell.
    g.setClip(5, 15, 28, 28);
    if (this.images[11] == null) {
      this.images[11] = loadImage("/v11.png");
    }
    // The portrait strip holds 28-pixel cells; the weapon picks the cell.
    g.drawImage(this.images[11], 5 - this.player.weapon * 28, 15 - this.hudOffset, 0);
    int score = this.player.score;
    // Splits the score into four decimal digits, covering 0 to 9999. Example: 1234 gives 1, 2, 3
    // and 4.
    int scoreThousands = score / 1000;
    int scoreHundreds = (score - scoreThousands * 1000) / 100;
    int scoreTens = (score - scoreThousands * 1000 - scoreHundreds * 100) / 10;
    int scoreOnes = (score - scoreThousands * 1000 - scoreHundreds * 100 - scoreTens * 10) % 10;
    // The ones digit always sits in the cell at x 160 to 172. The branches below add cells to its
    // left only up to the highest non-zero digit, so leading zeros are not drawn. Example: a score
    // of 45 draws the 4 at x 148 and the 5 at x 160.
    int x = GameCanvas.screenWidth - 16;
    if (scoreThousands > 0) 
    {
      // Each digit shifts the strip so cell digit + 1 lands in its clip. Example: for the
      // thousands cell at x 124, a digit 1 places the strip at 124 - 12 - 12 = 100.
      g.setClip(x - 36, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 36 - 12 - 12 * scoreThousands, 10 - this.hudOffset, 0);
      g.setClip(x - 24, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 24 - 12 - 12 * scoreHundreds, 10 - this.hudOffset, 0);
      g.setClip(x - 12, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 12 - 12 - 12 * scoreTens, 10 - this.hudOffset, 0);
      g.setClip(x, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 12 - 12 * scoreOnes, 10 - this.hudOffset, 0);
    } 
    else if (scoreHundreds > 0) 
    {
      g.setClip(x - 24, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 24 - 12 - 12 * scoreHundreds, 10 - this.hudOffset, 0);
      g.setClip(x - 12, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 12 - 12 - 12 * scoreTens, 10 - this.hudOffset, 0);
      g.setClip(x, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 12 - 12 * scoreOnes, 10 - this.hudOffset, 0);
    } 
    else if (scoreTens > 0) 
    {
      g.setClip(x - 12, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 12 - 12 - 12 * scoreTens, 10 - this.hudOffset, 0);
      g.setClip(x, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 12 - 12 * scoreOnes, 10 - this.hudOffset, 0);
    }
    else 
    {
      g.setClip(x, 10 - this.hudOffset, 12, 15);
      g.drawImage(this.images[12], x - 12 - 12 * scoreOnes, 10 - this.hudOffset, 0);
    }
  }
  /**
   * Resets the clip before filling, so an earlier narrow clip cannot mask the fill.
   */
  public void fillScreen(Graphics g, int color)
  {
    g.setColor(color);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }
  /**
   * Stage title card: black screen, slot 31 centred, slot 35 thirty pixels lower, and the stage
   * digit in a 12 by 15 cell at the centre. It stays on screen during run's level load that
   * follows, because that load blocks the loop before the next repaint.
   */
  public void drawStageNumber(Graphics g) 
  {
    g.setColor(0);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setClip(0, 0, screenWidth, screenHeight);
    if (this.images[31] == null) {
      this.images[31] = loadImage("/v31.png");
    }
    g.drawImage(this.images[31], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
    if (this.images[35] == null) {
      this.images[35] = loadImage("/v35.png");
    }
    g.drawImage(this.images[35], this.centerX, this.centerY + 30, Graphics.HCENTER | Graphics.VCENTER);
    if (this.images[12] == null) {
      this.images[12] = loadImage("/v12.png");
    }
    g.setClip(this.centerX - 6, this.centerY - 7, 12, 15);
    // Example: stage 3 places the strip at centerX - 6 - 48, so cell 4, showing digit 3, appears
    // in the clip.
    g.drawImage(this.images[12], this.centerX - 6 - 12 - 12 * stage, this.centerY - 7, 0);
  }
  /**
   * Same picture as drawStageNumber; paint uses it for MODE_INTERIM.
   */
  public void drawInterim(Graphics g) {
    g.setColor(0);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setClip(0, 0, screenWidth, screenHeight);
    if (this.images[31] == null) {
      this.images[31] = loadImage("/v31.png");
    }
    g.drawImage(this.images[31], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
    if (this.images[35] == null) {
      this.images[35] = loadImage("/v35.png");
    }
    g.drawImage(this.images[35], this.centerX, this.centerY + 30, Graphics.HCENTER | Graphics.VCENTER);
    if (this.images[12] == null) {
      this.images[12] = loadImage("/v12.png");
    }
    g.setClip(this.centerX - 6, this.centerY - 7, 12, 15);
    g.drawImage(this.images[12], this.centerX - 6 - 12 - 12 * stage, this.centerY - 7, 0);
  }
  /**
   * Start-up pictures. In phases 0 and 1, 11 white stripes 16 pixels apart cover the 176-pixel
   * width, each blinkTimer pixels wide. As loadAssets counts blinkTimer down to 0, the picture is
   * uncovered. Phase 0 keeps each stripe at the left of its column and phase 1 at the right.
   * Example: blinkTimer 8 in phase 0 whitens x 0 to 7, 16 to 23 and so on. Phase 2 shows the
   * picture on black with no wipe.
   */
  public void drawTitle(Graphics g) {
    switch (this.loadPhase) {
      case 0:
        fillScreen(g, 16777215);
        g.drawImage(this.images[0], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(16777215);
        for (int i = 0; i < 11; i++) {
          g.fillRect(0 + i * 16, 0, this.blinkTimer, GameCanvas.screenHeight);
        }
        break;
      case 1:
        fillScreen(g, 16777215);
        g.drawImage(this.images[0], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(16777215);
        for (int i = 0; i < 11; i++) {
          g.fillRect(0 + i * 16 + (16 - this.blinkTimer), 0, this.blinkTimer, GameCanvas.screenHeight);
        }
        break;
      case 2:
        fillScreen(g, 0);
        g.drawImage(this.images[0], GameCanvas.screenWidth / 2, GameCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        break;
    }
  }
  /**
   * Menu rows 0 to 4 draw the backdrop, then show the highlighted row through a 49 by 13 clip at
   * (64, 37 + 22 * row). Slot 1 is shifted up 13 pixels per row, so that row's band of the strip
   * shows. Example: row 2 clips at y 81 and draws the strip at y 55, showing its pixels 26 to 38.
   */
  private void drawMenu(Graphics g) {
    switch (this.menuState) {
      case MENU_PAGE:
      case MENU_GAME:
      case MENU_ABOUT:
      case MENU_HELP:
      case MENU_EXIT:
        fillScreen(g, 0);
        g.drawImage(this.images[0], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        int x = 64;
        int y = 37 + this.menuState * 22;
        g.setClip(x, y, 49, 13);
        g.drawImage(this.images[1], x, y - this.menuState * 13, 0);
        break;
      case MENU_ABOUT_TXT:
        drawAbout(g, 0, 5);
        break;
      case MENU_HELP_TXT:
        drawHelp(g, 0, 5);
        break;
    }
  }
  
  /**
   * Pause overlay: slot 32 centred, with slots 39 and 37 in the bottom corners.
   */
  public void drawPauseOverlay(Graphics g, int x, int y) {
    // Same clip reset as in drawPassOverlay, for the same reason.
    g.setClip(0, 0, screenWidth, screenHeight);
    if (this.images[32] == null) {
      this.images[32] = loadImage("/v32.png");
    }
    g.drawImage(this.images[32], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
    if (this.images[39] == null) {
      this.images[39] = loadImage("/v39.png");
    }
    g.drawImage(this.images[39], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    if (this.images[37] == null) {
      this.images[37] = loadImage("/v37.png");
    }
    g.drawImage(this.images[37], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
  }
  /**
   * Fail overlay: slot 36 centred, with corner slots 34 and 33 shared with the pass overlay.
   */
  public void drawFailOverlay(Graphics g, int x, int y) {
    g.setClip(0, 0, screenWidth, screenHeight);
    if (this.images[36] == null) {
      this.images[36] = loadImage("/v36.png");
    }
    g.drawImage(this.images[36], this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
    if (this.images[34] == null) {
      this.images[34] = loadImage("/v34.png");
    }
    g.drawImage(this.images[34], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    if (this.images[33] == null) {
      this.images[33] = loadImage("/v33.png");
    }
    g.drawImage(this.images[33], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
  }
  /**
   * Draws the about lines in yellow, 20 pixels apart, starting at screenHeight - creditsOffset. At
   * offset 0 the first line sits just below the screen, and each frame's +2 moves the text up.
   * Example: after 55 frames the offset is 110 and the first line is at y 110. On the last drawn
   * frame, at offset 350, the last line (index 10) is at 220 - 350 + 200 = 70.
   */
  public void drawAbout(Graphics g, int x, int y) {
    g.setColor(0);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(16776960);
    int h = screenHeight - this.creditsOffset;
    for (int i = 0; i < this.aboutLines.length; i++) {
      g.drawString(this.aboutLines[i], this.centerX, h + i * 20, Graphics.HCENTER | Graphics.TOP);
    }
  }
  /**
   * Same scrolling layout for the help lines. With 19 lines, the last one leaves the top as the
   * offset passes 600: at 600 its y is 220 - 600 + 360 = -20.
   */
  public void drawHelp(Graphics g, int x, int y) {
    g.setColor(0);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(16776960);
    int h = screenHeight - this.creditsOffset;
    for (int i = 0; i < this.helpLines.length; i++) {
      g.drawString(this.helpLines[i], this.centerX, h + i * 20, Graphics.HCENTER | Graphics.TOP);
    }
  }
  /**
   * Logs and returns null when the resource cannot be read. The lazy loaders store that null and
   * so try again on every paint.
   */
  public static Image loadImage(String str) {
    Image i = null;
    try {
      i = Image.createImage(str);
    } catch (IOException e) {
      log("load " + str + " error!");
    }
    return i;
  }
  /**
   * Only live play pauses. Held keys are cleared so a key that was down when the canvas lost the
   * screen does not act when play resumes.
   */
  public void pauseGame() {
    if (this.mode == MODE_GAME && this.subMode == SUB_PLAY) {
      keyState = 0;    
      this.subMode = SUB_PAUSE;
    }
  }
  
  /**
   * Nothing resumes here; SUB_PAUSE waits for a soft key.
   */
  public void showNotify() {
  }
  
  /**
   * MIDP calls this when the canvas is hidden.
   */
  public void hideNotify() {
    pauseGame();
  }
  
  /**
   * Sets one keyState bit per key while it is held. The negative codes are raw device key codes
   * for the direction, soft and centre keys and differ between handsets; digits, star and pound
   * use the Canvas constants. Handlers treat a set bit as one press and clear it themselves, so a
   * held key acts once. The key callbacks and the game thread's handlers hold the canvas's lock,
   * so a handler's clear cannot drop a bit set meanwhile.
   */
  public synchronized void keyPressed(int keyCode) {
    switch (keyCode) {
      case Canvas.KEY_NUM0:
        keyState |= keyMask0;
        break;
      case Canvas.KEY_NUM1:
        keyState |= keyMask1;
        break;
      case Canvas.KEY_NUM2:
        keyState |= keyMask2;
        break;
      case Canvas.KEY_NUM3:
        keyState |= keyMask3;
        break;
      case Canvas.KEY_NUM4:
        keyState |= keyMask4;
        break;
      case Canvas.KEY_NUM5:
        keyState |= keyMask5;
        break;
      case Canvas.KEY_NUM6:
        keyState |= keyMask6;
        break;
      case Canvas.KEY_NUM7:
        keyState |= keyMask7;
        break;
      case Canvas.KEY_NUM8:
        keyState |= keyMask8;
        break;
      case Canvas.KEY_NUM9:
        keyState |= keyMask9;
        break;
      case -1:
        keyState |= keyMaskUp;
        break;
      case -2:
        keyState |= keyMaskDown;
        break;
      case -3:
        keyState |= keyMaskLeft;
        break;
      case -4:
        keyState |= keyMaskRight;
        break;
      case -7:
        keyState |= keyMaskSoftRight;
        break;
      case -6:
        keyState |= keyMaskSoftLeft;
        break;
      case Canvas.KEY_STAR:
        keyState |= keyMaskStar;
        break;
      case Canvas.KEY_POUND:
        keyState |= keyMaskHash;
        break;
      case -5: //中间的路由建
        keyState |= keyMaskFire;
        break;
    }
  }
  
  /**
   * Clears the bit when the key goes up. If a handler already cleared it, nothing changes. Uses
   * the same raw codes and lock as keyPressed.
   */
  public synchronized void keyReleased(int keyCode) {
    switch (keyCode) {
      case Canvas.KEY_NUM0:
        keyState &= ~keyMask0;
        break;
      case Canvas.KEY_NUM1:
        keyState &= ~keyMask1;
        break;
      case Canvas.KEY_NUM2:
        keyState &= ~keyMask2;
        break;
      case Canvas.KEY_NUM3:
        keyState &= ~keyMask3;
        break;
      case Canvas.KEY_NUM4:
        keyState &= ~keyMask4;
        break;
      case Canvas.KEY_NUM5:
        keyState &= ~keyMask5;
        break;
      case Canvas.KEY_NUM6:
        keyState &= ~keyMask6;
        break;
      case Canvas.KEY_NUM7:
        keyState &= ~keyMask7;
        break;
      case Canvas.KEY_NUM8:
        keyState &= ~keyMask8;
        break;
      case Canvas.KEY_NUM9:
        keyState &= ~keyMask9;
        break;
      case -1:
        keyState &= ~keyMaskUp;
        break;
      case -2:
        keyState &= ~keyMaskDown;
        break;
      case -3:
        keyState &= ~keyMaskLeft;
        break;
      case -4:
        keyState &= ~keyMaskRight;
        break;
      case -7:
        keyState &= ~keyMaskSoftRight;
        break;
      case -6:
        keyState &= ~keyMaskSoftLeft;
        break;
      case Canvas.KEY_STAR:
        keyState &= ~keyMaskStar;
        break;
      case Canvas.KEY_POUND:
        keyState &= ~keyMaskHash;        
        break;
      case -5:
        keyState &= ~keyMaskFire;
        break;
    }
  }
  
  /**
   * The loop finishes its current frame first; run then saves and destroys the MIDlet.
   */
  private void stopRunning() {
    this.running = false;
  }
  
  /**
   * The unsigned shift makes the value non-negative, so the result lies in 0 to bound - 1; bound
   * must be positive. Example: nextInt() -7 becomes 2147483644, and 2147483644 % 9 = 7.
   */
  public int nextRandom(int bound) {
    return (this.random.nextInt() >>> 1) % bound;
  }
  /**
   * Prepares the intro scroll. The text area runs from 8 pixels below the picture to the screen
   * bottom. The first line starts at screenHeight - lineHeight, just outside the drawn area. The
   * story text is wrapped to the full screen width because it is centred. The picture must load,
   * since its height sets textTop.
   */
  private static void startIntro() 
  {
    textDone = false;
    logo = loadImage("/intro.png");
    textIndex = 0;
    textTop = logo.getHeight() + 8;
    // As many whole lines as fit between textTop and the screen bottom.
    linesPerPage = (screenHeight - textTop) / lineHeight;
    textY = screenHeight - lineHeight;
    pageLines = wrapText("八戒在西天取得真经后,整天过着悠闲的日子,但是其贪财的本性还是没有因为成净坛使者而改变.一天,八戒帮师傅整理经书时,发现某本经书中夹着一张藏宝图.八戒如获至宝,行色匆匆的告别师傅,前往藏宝地点......",screenWidth, font);
  }
  /**
   * Runs once per frame in MODE_MENU under the canvas lock. Up or left moves to the previous row
   * and down or right to the next, wrapping between rows 0 and 4 and skipping the continue row
   * while hasSave is false. Fire or 5 activates the row. Only the first matching key group is
   * handled per frame; other set bits wait for later frames.
   */
  public synchronized void handleMenuInput() 
  {
    switch (this.menuState) {
      case MENU_PAGE:
        if ((keyState & (keyMaskUp | keyMaskLeft)) != 0) {
          keyState &= ~(keyMaskUp | keyMaskLeft);
          setMenuState(MENU_EXIT);
        } else if ((keyState & (keyMaskDown | keyMaskRight)) != 0) {
          keyState &= ~(keyMaskDown | keyMaskRight);
          if (hasSave) {
            setMenuState(MENU_GAME);
          } else {
            setMenuState(MENU_ABOUT);
          }
        }
        else if(( keyState & (keyMaskFire | keyMask5)) != 0 )
        {
          keyState &= ~( keyMaskFire | keyMask5);
          startIntro();
          mode = MODE_STORY;
          // A new game starts at stage 1. run saves it when the intro ends and MODE_HOME begins,
          // replacing any saved stage.
          stage=1;                    
        }
        break;
      case MENU_GAME:
        if ((keyState & (keyMaskUp | keyMaskLeft)) != 0) {
          keyState &= ~(keyMaskUp | keyMaskLeft);
          setMenuState(MENU_PAGE);
        } else if ((keyState & (keyMaskDown | keyMaskRight)) != 0) {
          keyState &= ~(keyMaskDown | keyMaskRight);
          setMenuState(MENU_ABOUT);
        }else if(( keyState & (keyMaskFire | keyMask5)) != 0 )
        {
          keyState &= ~( keyMaskFire | keyMask5);
          // Continues with the stage that loadAssets read from the record store.
          mode=MODE_HOME;          
        }
        break;
      case MENU_ABOUT:
        if ((keyState & (keyMaskUp | keyMaskLeft)) != 0) {
          keyState &= ~(keyMaskUp | keyMaskLeft);
          if (hasSave) {
            setMenuState(MENU_GAME);
          } else {
            setMenuState(MENU_PAGE);
          }
        } else if ((keyState & (keyMaskDown | keyMaskRight)) != 0) {
          keyState &= ~(keyMaskDown | keyMaskRight);
          setMenuState(MENU_HELP);
        }else if(( keyState & (keyMaskFire | keyMask5)) != 0 )
        {
          keyState &= ~( keyMaskFire | keyMask5);
          setMenuState(MENU_ABOUT_TXT);//显示关于内容
        }
        break;
      case MENU_HELP:
        if ((keyState & (keyMaskUp | keyMaskLeft)) != 0) {
          keyState &= ~(keyMaskUp | keyMaskLeft);
          setMenuState(MENU_ABOUT);
        } else if ((keyState & (keyMaskDown | keyMaskRight)) != 0) {
          keyState &= ~(keyMaskDown | keyMaskRight);
          setMenuState(MENU_EXIT);
        }else if(( keyState & (keyMaskFire | keyMask5)) != 0 )
        {
          keyState &= ~( keyMaskFire | keyMask5);
          setMenuState(MENU_HELP_TXT);//显示帮助内容
        }
        break;
      case MENU_EXIT:
        if ((keyState & (keyMaskUp | keyMaskLeft)) != 0) {
          keyState &= ~(keyMaskUp | keyMaskLeft);
          setMenuState(MENU_HELP);
        } else if ((keyState & (keyMaskDown | keyMaskRight)) != 0) {
          keyState &= ~(keyMaskDown | keyMaskRight);
          setMenuState(MENU_PAGE);
        }
        else if(( keyState & (keyMaskFire | keyMask5)) != 0 )
        {
          keyState &= ~( keyMaskFire | keyMask5);
          stopRunning();
        }
        break;
      case MENU_ABOUT_TXT:
        // The text pages scroll 2 pixels per frame. They close on fire or 5, or by themselves
        // after a fixed distance, and return to their menu row.
        creditsOffset+=2;
          if(((keyState & (keyMaskFire | keyMask5)) != 0))
          {
            keyState &= ~(keyMaskFire | keyMask5);
            setMenuState(MENU_ABOUT);
            creditsOffset=0;
          }
          else if(creditsOffset>350){
            setMenuState(MENU_ABOUT);            
            creditsOffset=0;
          }
        break;
      case MENU_HELP_TXT:
        creditsOffset+=2;
          if(((keyState & (keyMaskFire | keyMask5)) != 0))
          {
            keyState &= ~(keyMaskFire | keyMask5);
            setMenuState(MENU_HELP);
            creditsOffset=0;
          }
          else if(creditsOffset>600){
            setMenuState(MENU_HELP);
            creditsOffset=0;
          }
        break;
    }
  }
  public void setMenuState(int i) {
    this.menuState = i;
  }
  /**
   * Loads the menu backdrop into slot 0, replacing the start-up picture, and the highlight strip
   * into slot 1. Callers leaving a level run releaseResources first, because it clears every slot.
   */
  public void loadMenuImages() {
    this.images[0] = loadImage("/v0.png");
    this.images[1] = loadImage("/v1.png");
  }
  /**
   * Runs on the game thread during MODE_INIT and blocks it for about five seconds. Each of three
   * phases loads a picture into slot 0 and repaints 16 times, 62 ms apart, while blinkTimer counts
   * down for drawTitle's wipe. Phases 0 and 1 then hold for one second, for a total of 3 x 992 ms
   * plus 2000 ms. Afterwards it reads the saved stage and moves to MODE_SPLASH.
   */
  public void loadAssets() 
  {
    while (this.loadPhase <= 2) {
      this.blinkTimer = 16;
      switch (this.loadPhase) {
        case 0:
          this.images[0] = loadImage("/mw.png");
          break;
        case 1:
          this.images[0] = loadImage("/company.png");
          break;
        case 2:
          this.images[0] = loadImage("/logo.png");
          break;
      }
      // serviceRepaints waits for each paint, so every blinkTimer value is shown before the next
      // decrement.
      while (this.blinkTimer > 0) {
        this.blinkTimer--;
        repaint();
        serviceRepaints();
        sleepMillis(62L);
      }
      if (this.loadPhase < 2) {
        sleepMillis(1000L);
      }
      this.loadPhase++;
    }
    repaint();
    serviceRepaints();
    RecordStore rs = null;
    try {
      // Opened with create set, so the first run makes an empty store.
      rs = RecordStore.openRecordStore("Noodle4", true);
      // A new store gets one record holding stage 1. As the first record it takes ID 1, which
      // saveProgress later overwrites with setRecord.
      if (rs.getNumRecords() <= 0) {
        rs.addRecord(new byte[]{1}, 0, 1);
        this.hasSave = false;
      } else {
        // With a save, the menu opens on the continue row.
        this.setMenuState(MENU_GAME);//继续游戏                
        // The stage is the record's first byte, read as signed. Zero or negative values, which
        // include bytes above 127, fall back to stage 1.
        this.stage = rs.getRecord(1)[0];
        if (this.stage <= 0) {
          this.stage = 1;
        }
        this.hasSave = true;
      }
      // rs is nulled after closing so the finally block does not close it a second time.
      rs.closeRecordStore();      
      rs = null;
      System.gc();
    } catch (Exception e) {
      // Any record store error is printed and start-up continues.
      e.printStackTrace();
    } finally {
      if (rs != null) {
        try {
          rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
      }
    }
    // Keys pressed during the logos are dropped, so the splash waits for a fresh press.
    this.keyState = 0;
    this.mode = MODE_SPLASH;
    log("logo ok!");
    System.gc();
  }
  /**
   * Runs once per frame in MODE_GAME, holding the lock the key callbacks use. In SUB_PLAY the
   * player updates first, then enemies and sprites in list order, and only then is the pause key
   * checked.
   */
  public synchronized void updateGame() {
    switch (this.subMode) {
      case SUB_PLAY:
        this.player.update();
        for(int i=0;i<this.monsters.size();i++){
          ((Enemy)this.monsters.elementAt(i)).update();
        }
        for(int i=0;i<this.obstacles.size();i++){
          ((Sprite)this.obstacles.elementAt(i)).update();
        }
        // Right soft pauses. In SUB_PAUSE, right soft resumes and left soft leaves to the menu.
        if ((this.keyState & keyMaskSoftRight) != 0) 
        {
          this.keyState &= ~keyMaskSoftRight;
          this.subMode = SUB_PAUSE;
        }
        break;
      case SUB_PAUSE:        
        if ((this.keyState & keyMaskSoftRight) != 0) 
        {
          this.keyState &= ~keyMaskSoftRight;
          this.subMode = SUB_PLAY;
        } 
        else if ((this.keyState & keyMaskSoftLeft) != 0) 
        {
          // Leaving for the menu resets subMode so the next level starts in play. releaseResources
          // must run before loadMenuImages because it clears every image slot.
          this.keyState &= ~keyMaskSoftLeft;
          this.subMode = SUB_PLAY;
          this.mode = MODE_STORY;
          releaseResources();
          loadMenuImages();
          mode = MODE_MENU;                    
        }
        break;
      case SUB_FAIL:        
        if ((this.keyState & keyMaskSoftRight) != 0) 
        {
          // After a failure, right soft goes to the menu and left soft retries: MODE_RETRY reloads
          // the current stage.
          this.keyState &= ~keyMaskSoftRight;
          this.subMode = SUB_PLAY;
          this.mode = MODE_STORY;
          releaseResources();
          loadMenuImages();
          mode = MODE_MENU;                    
        } 
        else if ((this.keyState & keyMaskSoftLeft) != 0) 
        {
          this.keyState &= ~keyMaskSoftLeft;
          this.subMode = SUB_PLAY;          
          this.mode = MODE_RETRY;
        }
        break;
      case SUB_PASS:
        if ((this.keyState & keyMaskSoftRight) != 0) 
        {
          this.keyState &= ~keyMaskSoftRight;
          this.subMode = SUB_PLAY;
          this.mode = MODE_STORY;
          releaseResources();
          loadMenuImages();
          mode = MODE_MENU;                    
        } 
        else if ((this.keyState & keyMaskSoftLeft) != 0) 
        {
          // After SUB_PASS, left soft restarts from stage 1 through MODE_RETRY, and the level load
          // saves that stage.
          this.keyState &= ~keyMaskSoftLeft;
          this.subMode = SUB_PLAY;
          this.stage = STAGE1;
          this.mode = MODE_RETRY;
        }
        break;
      case SUB_DIALOG:        
        // The conversation reads its own keys through updateScroll. Player, enemies and sprites do
        // not update meanwhile.
        updateDialogue();
        break;
    }
  }
  /**
   * Advances the dialogue box by one frame. While scrolling, it moves the text up at a growing
   * speed until one line has passed. Otherwise it checks fire or 5, then down or right, then right
   * soft, and acts on the first one set. That press finishes the box if the last two lines already
   * show, and starts a scroll otherwise.
   */
  public void updateScroll() {
    if (this.scrolling) {
      // Example: with lineHeight 20 the text must fall more than 20 pixels. At speeds 1, 2, 3, 4,
      // 5 and 6 it has fallen 21 after six frames. scrollSpeed is not reset at the end of a line,
      // so later lines in the same box start faster.
      this.textY -= this.scrollSpeed;
      // Travel from textTop + lineHeight / 2 to below textTop - lineHeight / 2 is one lineHeight,
      // so the reset moves the text one line down while textIndex moves one line on, and the next
      // line appears where the old second line was. The reset also keeps textY at or above textTop
      // - lineHeight / 2 whenever drawDialogue runs, so its fade height never goes negative.
      if (this.textY < this.textTop - lineHeight / 2) {
        this.textY = this.textTop + lineHeight / 2;
        this.textIndex++;
        this.scrolling = false;
      }
      this.scrollSpeed++;
      if (this.scrollSpeed > 10) {
        this.scrollSpeed--;
      }
    } else if ((this.keyState & (keyMaskFire | keyMask5)) != 0) 
    {
      // Keys are read only when not scrolling, so a press made during a scroll stays set and acts
      // in the first frame after the scroll ends.
      this.keyState &= ~(keyMaskFire | keyMask5);
      // The box shows two lines at once, so it is done once textIndex + 1 reaches the last index.
      // Example: 3 lines take one scroll, then the next press finishes. A single line finishes on
      // the first press, since 1 >= 0.
      if ((this.textIndex + 1) >= (this.pageLines.length - 1)) {
        this.textDone = true;
      } else {
        this.scrolling = true;
      }
    }
    else if ((this.keyState & (keyMaskDown | keyMaskRight)) != 0) 
    {
      this.keyState &= ~(keyMaskDown | keyMaskRight);
      if ((this.textIndex + 1) >= (this.pageLines.length - 1)) {
        this.textDone = true;
      } else {
        this.scrolling = true;
      }
    }
    else if ((this.keyState & keyMaskSoftRight) != 0) 
    {
      this.keyState &= ~keyMaskSoftRight;
      if ((this.textIndex + 1) >= (this.pageLines.length - 1)) {
        this.textDone = true;
      } else {
        this.scrolling = true;
      }
    }
  }
  /**
   * Script for in-game conversations. scriptStep always equals the dialogue index last passed to
   * showDialogue, and each step waits for its box to finish (textDone) before showing the next
   * line. Chains run 0 to 3, 5 to 9, 10 to 11, 13 to 14 and 15 to 23; steps 4 and 12 are single
   * lines. Whoever opens a conversation must set scriptStep and call showDialogue with the same
   * index, or the wrong follow-up runs.
   */
  public void updateDialogue() {
    switch (this.scriptStep) {
      // Each step scrolls its box until textDone, then opens the next line of its chain in the
      // same frame.
      case 0:
        if (this.textDone) {
          showDialogue(1);
          this.scriptStep = 1;
        } else {
          updateScroll();
        }
        break;
      case 1:
        if (this.textDone) {
          showDialogue(2);
          this.scriptStep = 2;
        } else {
          updateScroll();
        }
        break;
      case 2:
        if (this.textDone) {
          showDialogue(3);
          this.scriptStep = 3;
        } else {
          updateScroll();
        }
        break;
      case 3:
        if (this.textDone) {
          // End of a chain: back to play with the text state reset, so the next startDialogue
          // begins from rest.
          this.scriptStep = -1;
          this.subMode = SUB_PLAY;
          this.textDone = false;
          this.scrolling = false;
          this.scrollSpeed = 1;
        } else {
          updateScroll();
        }
        break;
      case 4:
        if (this.textDone) {
          this.scriptStep = -1;
          this.subMode = SUB_PLAY;
          this.textDone = false;
          this.scrolling = false;
          this.scrollSpeed = 1;
          // Steps 4 and 12 also set player.mode to 0 and player.exitRequested before play resumes.
          this.player.mode = 0;
          this.player.exitRequested = true;
        } else {
          updateScroll();
        }
        break;
      case 5:
        if (this.textDone) {
          showDialogue(6);
          this.scriptStep = 6;
        } else {
          updateScroll();
        }
        break;
      case 6:
        if (this.textDone) {
          showDialogue(7);
          this.scriptStep = 7;
        } else {
          updateScroll();
        }
        break;
      case 7:
        if (this.textDone) {
          showDialogue(8);
          this.scriptStep = 8;
        } else {
          updateScroll();
        }
        break;
      case 8:
        if (this.textDone) {
          showDialogue(9);
          this.scriptStep = 9;
        } else {
          updateScroll();
        }
        break;
      case 9:
        if (this.textDone) {
          this.scriptStep = -1;
          this.subMode = SUB_PLAY;
          this.textDone = false;
          this.scrolling = false;
          this.scrollSpeed = 1;
        } else {
          updateScroll();
        }
        break;
      case 10:
        if (this.textDone) {
          showDialogue(11);
          this.scriptStep = 11;
        } else {
          updateScroll();
        }
        break;
      case 11:
        if (this.textDone) {
          this.scriptStep = -1;
          this.subMode = SUB_PLAY;
          this.textDone = false;
          this.scrolling = false;
          this.scrollSpeed = 1;
        } else {
          updateScroll();
        }
        break;
      case 12:
        if (this.textDone) {
          this.scriptStep = -1;
          this.subMode = SUB_PLAY;
          this.textDone = false;
          this.scrolling = false;
          this.scrollSpeed = 1;
          this.player.mode = 0;
          this.player.exitRequested = true;
        } else {
          updateScroll();
        }
        break;
      case 13:
        if (this.textDone) {
          showDialogue(14);
          this.scriptStep = 14;
        } else {
          updateScroll();
        }
        break;
      case 14:
        if (this.textDone) {
          this.scriptStep = -1;
          this.subMode = SUB_PLAY;
          this.textDone = false;
          this.scrolling = false;
          this.scrollSpeed = 1;
        } else {
          updateScroll();
        }
        break;
      case 15:
        if (this.textDone) {
          showDialogue(16);
          this.scriptStep = 16;
        } else {
          updateScroll();
        }
        break;
      case 16:
        if (this.textDone) {
          showDialogue(17);
          this.scriptStep = 17;
        } else {
          updateScroll();
        }
        break;
      case 17:
        if (this.textDone) {
          showDialogue(18);
          this.scriptStep = 18;
        } else {
          updateScroll();
        }
        break;
      case 18:
        if (this.textDone) {
          showDialogue(19);
          this.scriptStep = 19;
        } else {
          updateScroll();
        }
        break;
      case 19:
        if (this.textDone) {
          showDialogue(20);
          this.scriptStep = 20;
        } else {
          updateScroll();
        }
        break;
      case 20:
        if (this.textDone) {
          showDialogue(21);
          this.scriptStep = 21;
        } else {
          updateScroll();
        }
        break;
      case 21:
        if (this.textDone) {
          showDialogue(22);
          this.scriptStep = 22;
        } else {
          updateScroll();
        }
        break;
      case 22:
        if (this.textDone) {
          showDialogue(23);
          this.scriptStep = 23;
        } else {
          updateScroll();
        }
        break;
      case 23:
        if (this.textDone) {
          this.scriptStep = -1;
          this.subMode = SUB_PLAY;
          this.textDone = false;
          this.scrolling = false;
          this.scrollSpeed = 1;
          // Step 23 ends in SUB_PASS rather than play. The later subMode assignment overrides the
          // earlier one, so the pass overlay and its soft-key choices follow.
          this.player.mode = -1;
          this.subMode = SUB_PASS;
        } else {
          updateScroll();
        }
        break;
    }
  }
  /**
   * Advances to the next stage and picks the screen that leads to it. Past stage 6, the stage
   * returns to 1 and the game clears level resources and goes back to the menu. Stage 5 first
   * shows a verses page, which run turns into MODE_INTERIM after two seconds. Other stages go
   * straight to MODE_INTERIM, where run saves the new stage and loads its map.
   */
  public void nextStage() {
    this.stage++;
    if (this.stage > 6) 
    {
      log("4444444444");
      this.stage = STAGE1;
      this.mode = -5;
      releaseResources();
      loadMenuImages();
      mode = MODE_MENU;                    
    } 
    else if (this.stage == 5) 
    {
      this.mode = MODE_VERSES;
      // The page text is wrapped to the full width because drawPageLines centres each line.
      pageLines = wrapText("八戒下山的途中,被猴子偷袭,八戒追赶这这只猴子来到了热带雨林.",screenWidth, font);
    } 
    else 
    {
      this.mode = MODE_INTERIM;
    }
    log("3333333333333");
  }
  /**
   * Intro scroll step, run once per frame under the canvas lock because it reads and clears
   * keyState. The text rises one pixel per frame. When the first line passes textTop, textY drops
   * by one line and textIndex moves on, so the next line becomes first without a visible jump.
   * Example: with lineHeight 20, each line takes 20 frames, two seconds at 10 fps.
   */
  private synchronized void updateStoryScroll() 
  {
    // textDone is acted on one frame after it is set. The intro picture and lines are released,
    // and MODE_HOME starts the level load.
    if (textDone) 
    {
      logo = null;
      pageLines = null;
      textIndex = 0;      
      System.gc();
      mode = MODE_HOME;
    }
    else 
    {
      textY -= 1;
      if (textY < textTop) 
      {
        textY = textTop + lineHeight;      
        textIndex++;
      }
      // The intro ends once the last line has passed the top of the text area.
      if (textIndex >= pageLines.length) 
      {
        textDone = true;
      }
      // Fire or 5 skips the rest of the intro.
      if( (keyState & (keyMaskFire | keyMask5)) != 0 )
      {
        keyState &= ~( keyMaskFire | keyMask5);
        textDone = true;
      }
    }
  }
  
 
  
  /**
   * Game loop on its own thread. Each frame runs the update for the current mode, then calls
   * repaint and serviceRepaints; serviceRepaints waits until paint returns, so updates and
   * painting take turns. The rest of the 1000 / fps milliseconds is spent yielding. A frame that
   * runs longer than that is not made up.
   */
  public void run() {
    while(running)
    {
      long start = System.currentTimeMillis();
      switch (mode) 
      {
        case MODE_SPLASH: 
          // Any key leaves the splash for the menu; the menu images are loaded only at this point.
          if (this.keyState != 0) 
          {
            this.keyState = 0;          
            loadMenuImages();
            mode = MODE_MENU;
          }
          break;
        case MODE_STORY:
          updateStoryScroll();
          break;
        case MODE_INIT:
          loadAssets();
          break;
        case MODE_MENU:
          handleMenuInput();
          break;
        case MODE_HOME: //开始游戏
        case MODE_RETRY:
        case MODE_INTERIM:
          // Level load, shared by a new game, a retry and the next stage. The stage is saved
          // first, then the old level's objects and images are dropped. releaseResources has just
          // set world to null, so a new MapScroller is built before loadMap. The screen painted in
          // the previous frame stays up while the load blocks.
          saveProgress();
          releaseResources();
          if( this.world == null )
          {
            this.world=new MapScroller(this,screenWidth,screenHeight,this.tileSize);
          }           
          this.world.loadMap(this.stage);
          this.mode = MODE_GAME;
          break;
        case MODE_GAME://游戏中
          updateGame();
          break;
        case MODE_VERSES:
          try {
            Thread.sleep(2000L);
          } catch (InterruptedException e) {
          }
          // The verses page painted in the previous frame stays on screen during the two-second
          // sleep.
          this.mode = MODE_INTERIM;
          break;
        default:
          break;
      }
      repaint();
      serviceRepaints();
      while (System.currentTimeMillis() - start < (1000 / fps)) {
        Thread.yield();
      }
    }//while
    // Runs once after the loop ends: the current stage is saved before the MIDlet is destroyed.
    saveProgress();
    this.midlet.notifyDestroyed();
  }
  //**********************************************************************************
  //**********************************************************************************
  //                                       GAME PLAY
  //**********************************************************************************
  /*保存记录*/
  public void saveProgress()
  {
    // hasSave is set before writing, so it stays true even if the write fails.
    this.hasSave = true;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("Noodle4", true);
      // The stage fits in one byte; loadAssets reads it back from the same record.
      byte[] data = new byte[] {(byte) this.stage};
      // Overwrites record 1, which loadAssets creates on first run. If that record is missing,
      // setRecord throws an InvalidRecordIDException, a kind of RecordStoreException, which is
      // caught below.
      rs.setRecord(1, data, 0, data.length);
      // Closed and nulled on success, so the finally block closes the store only after a failure.
      rs.closeRecordStore();
      rs = null;
      data = null;
      System.gc();
      
    } catch (RecordStoreFullException e) {
      e.printStackTrace();
    } catch (RecordStoreNotFoundException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    } finally {
      if (rs != null) {
        try {
          rs.closeRecordStore();
        } catch (RecordStoreException e) {
        }
      }
    }
  }
  
  /**
   * Drops the current level. It releases each sprite and enemy, empties and nulls both lists, and
   * clears the sprite data cache. It also nulls the player, the map and every image slot. The
   * world must not be painted again until the next level load refills them, and the next initLevel
   * builds a new Player.
   */
  public void releaseResources() {
    if(this.obstacles!= null)
    {
      for(int i=0;i<this.obstacles.size();i++)
      {
        Sprite obstacle=(Sprite)this.obstacles.elementAt(i);
        if(obstacle != null )
          obstacle.release();
      }
      this.obstacles.removeAllElements();
      this.obstacles = null;
    }
    if( this.monsters != null )
    {
      for(int i=0;i<this.monsters.size();i++)
      {
        Enemy monster=(Enemy)this.monsters.elementAt(i);
        if( monster != null )
          monster.release();
      }
      this.monsters.removeAllElements();
      this.monsters = null;
    }
    // The scratch sprite arrays are cleared only together with the cache.
    if( this.cache != null )
    {
      this.cache.clear();
      this.cache=null;  
      this.actions=null;
      this.frames=null;
      this.modules=null;
      this.attacks=null;
      this.collisions=null;
    }    
    this.player = null;
    this.world = null;
    System.gc();
    for (int i = 0; i < this.images.length; i++) {
      if (this.images[i] != null) {
        this.images[i] = null;
      }
    }
  }
  public void sleepMillis(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }


  /**
   * Scratch results of the last loadSprite call or getter. Each call overwrites them, so a caller
   * must read them before the next lookup. frames holds, per frame, a list of entries of three
   * shorts each; the other arrays hold, per entry, a variable-length list of shorts.
   */
  int actions[][];
  int frames[][][];
  int modules[][];
  int collisions[][];
  int attacks[][];
  /**
   * Sprite sheet from the last lookup, also kept in cache under the bare resource name.
   */
  Image sheet;
  
  /**
   * Moves the view right by speed pixels. The camera takes as much as it can before maxScrollX and
   * the player takes the rest, so the player moves across the screen only once the camera has
   * stopped. Example: scrollX 150, maxScrollX 160 and speed 16 give a camera move of 10 and a
   * player step of 6.
   */
  public void moveCameraRight(int speed) {
    if (this.scrollX < this.maxScrollX) {
      int limit = this.scrollX + speed;
      if (limit >= this.maxScrollX) {
        speed = this.maxScrollX - this.scrollX;
        int overflow = limit - this.maxScrollX;
        this.player.stepRight(overflow);
      }
      this.scrollX += speed;
      this.world.scrollRight(speed);
    } else {
      // At the limit, the whole step goes to the player.
      this.player.stepRight(speed);
    }
  }
  /**
   * Mirror of moveCameraRight against minScrollX. Example: scrollX 20, minScrollX 16 and speed 8
   * give a camera move of 4 and a player step of 4.
   */
  public void moveCameraLeft(int speed) {
    if (this.scrollX > this.minScrollX) {
      int limit = this.scrollX - speed;
      if (limit <= this.minScrollX) {
        speed = this.scrollX - this.minScrollX;
        int overflow = this.minScrollX - limit;
        this.player.stepLeft(overflow);
      }
      this.scrollX -= speed;
      this.world.scrollLeft(speed);
    } else {
      this.player.stepLeft(speed);
    }
  }
  /**
   * Same split as moveCameraLeft on the vertical axis, against minScrollY.
   */
  public void moveCameraUp(int speed) {
    if (this.scrollY > this.minScrollY) {
      int limit = this.scrollY - speed;
      if (limit <= this.minScrollY) {
        speed = this.scrollY - this.minScrollY;
        int overflow = this.minScrollY - limit;
        this.player.stepUp(overflow);
      }
      this.scrollY -= speed;
      this.world.scrollUp(speed);
    } else {
      this.player.stepUp(speed);
    }
  }
  /**
   * Same split as moveCameraRight on the vertical axis, against maxScrollY.
   */
  public void moveCameraDown(int speed) {
    if (this.scrollY < this.maxScrollY) {
      int limit = this.scrollY + speed;
                 if (limit >= this.maxScrollY) {
                   speed = this.maxScrollY - this.scrollY;
                   int overflow = limit - this.maxScrollY;
                   this.player.stepDown(overflow);
                 }
                 this.scrollY += speed;
                 this.world.scrollDown(speed);
    } else {
      this.player.stepDown(speed);
    }
  }
  
  /**
   * Scrolls the camera right by up to speed pixels and steps the player left by the same amount,
   * so the player's world position stays put while its screen position changes. Nothing happens at
   * the limit. Example: scrollX 155, maxScrollX 160 and speed 8 move both by 5.
   */
  public void shiftRight(int speed) {
    if (this.scrollX < this.maxScrollX) {
      if (this.scrollX + speed > this.maxScrollX) {
        speed = this.maxScrollX - this.scrollX;
      }
      this.scrollX += speed;
      this.world.scrollRight(speed);
      this.player.stepLeft(speed);
    }
  }
  /**
   * Mirror of shiftRight toward minScrollX.
   */
  public void shiftLeft(int speed) {
    if (this.scrollX > this.minScrollX) {
      if (this.scrollX - speed < this.minScrollX) {
        speed = this.scrollX - this.minScrollX;
      }
      this.scrollX -= speed;
      this.world.scrollLeft(speed);
      this.player.stepRight(speed);
    }
  }
  /**
   * Vertical form: camera down and player up by the same clamped amount.
   */
  public void shiftDown(int speed) {
    if (this.scrollY < this.maxScrollY) {
      if (this.scrollY + speed > this.maxScrollY) {
        speed = this.maxScrollY - this.scrollY;
      }
      this.scrollY += speed;
      this.world.scrollDown(speed);
      this.player.stepUp(speed);
    }
  }
  /**
   * Vertical form: camera up and player down by the same clamped amount.
   */
  public void shiftUp(int speed) {
    if (this.scrollY > this.minScrollY) {
      if (this.scrollY - speed < this.minScrollY) {
        speed = this.scrollY - this.minScrollY;
      }
      this.scrollY -= speed;
      this.world.scrollUp(speed);
      this.player.stepDown(speed);
    }
  }
  /*初始化关卡与镜头*/
  private void initLevel(int level, int startRow, int startCol) {  
    // The camera is set so the player's screen offset lands on the centre of the start tile, then
    // clamped. world must already hold the loaded map, since its size sets the limits.
    this.cache = new Hashtable(30);
    // All five flags start false on each level.
    this.unlocked = new boolean[5];
    // After releaseResources, player is null and a new Player is built at the start tile.
    // Otherwise the existing one gets setType(level).
    if (this.player == null) {
      this.player = new Player(this, level, startRow, startCol);
    } else {
      this.player.setType(level);
    }
    // Example: column 10 with 16-pixel tiles has its centre at 168; with a screenX of 88 the
    // camera starts at 80.
    this.scrollX = startCol * this.tileSize + this.tileSize / 2 - this.player.screenX;
    this.scrollY = startRow * this.tileSize + this.tileSize / 2 - this.player.screenY;
    // The limits keep a one-tile border at each map edge out of view. Example: a map 100 tiles
    // wide gives maxScrollX = 99 * 16 - 176 = 1408 and minScrollX 16.
    this.maxScrollX = (this.world.mapWidth - 1) * this.tileSize - screenWidth;
    this.minScrollX = 1 * this.tileSize;
    this.maxScrollY = (this.world.mapHeight - 1) * this.tileSize - screenHeight;
    this.minScrollY = 1 * this.tileSize;
    // A clamped camera no longer centres the player, so its screen position is recomputed to stay
    // on the start tile. Example: start column 2 has its centre at 40; with a screenX of 88 the
    // camera would be at -48, is clamped to 16, and screenX becomes 24. When the map is too small
    // for both limits, the max check runs last and wins.
    if (this.scrollX < this.minScrollX) {
      this.scrollX = this.minScrollX;
      this.player.screenX = startCol * this.tileSize + this.tileSize / 2 - this.scrollX;
    }
    if (this.scrollX > this.maxScrollX) {
      this.scrollX = this.maxScrollX;
      this.player.screenX = startCol * this.tileSize + this.tileSize / 2 - this.scrollX;
    }
    if (this.scrollY < this.minScrollY) {
      this.scrollY = this.minScrollY;
      this.player.screenY = startRow * this.tileSize + this.tileSize / 2 - this.scrollY;
    }
    if (this.scrollY > this.maxScrollY) {
      this.scrollY = this.maxScrollY;
      this.player.screenY = startRow * this.tileSize + this.tileSize / 2 - this.scrollY;
    }
    // The map renderer is moved to the final camera position in one step.
    this.world.scrollTo(this.scrollX, this.scrollY);
  }
  /**
   * Each getter returns the cached array when the sprite's image key is present. Otherwise it
   * loads the whole sprite through loadSprite. The result is the shared scratch field. cache must
   * exist, and initLevel creates it.
   */
  public int[][][] getFrames(String type) {
      if (this.cache.get(type) != null) {
          this.frames = (int[][][])this.cache.get(type + "frame");
      } else {
          this.loadSprite(type);
      }
      return this.frames;
  }
  public int[][] getActions(String type) {
      if (this.cache.get(type) != null) {
          this.actions = (int[][])this.cache.get(type + "action");
      } else {
          this.loadSprite(type);
      }
      return this.actions;
  }
  public int[][] getModules(String type) {
      if (this.cache.get(type) != null) {
          this.modules = (int[][])this.cache.get(type + "module");
      } else {
          this.loadSprite(type);
      }
      return this.modules;
  }
  public int[][] getCollisions(String type) {
      if (this.cache.get(type) != null) {
          this.collisions = (int[][])this.cache.get(type + "collide");
      } else {
          this.loadSprite(type);
      }
      return this.collisions;
  }
  public int[][] getAttacks(String type) { 
      if (this.cache.get(type) != null) {
          this.attacks = (int[][])this.cache.get(type + "attack");
      } else {
          this.loadSprite(type);
      }
      return this.attacks;
  }
  public Image getSheet(String type) {
      if (this.cache.get(type) != null) {
          this.sheet = (Image)this.cache.get(type);
      } else {
          this.loadSprite(type);
      }
      return this.sheet;
  }
  /*读取图片与动画数据*/
  public void loadSprite(String resName) {
     // A cached sprite only refills the scratch fields from the table.
     if (this.cache.get(resName) != null) {
        this.actions = (int[][])this.cache.get(resName + "action");
        this.frames = (int[][][])this.cache.get(resName + "frame");
        this.modules = (int[][])this.cache.get(resName + "module");
        this.collisions = (int[][])this.cache.get(resName + "collide");
        this.attacks = (int[][])this.cache.get(resName + "attack");
        this.sheet = (Image)this.cache.get(resName);
     } else {
        this.sheet = loadImage("/" + resName + ".png");
        // The image is stored first and its key marks the sprite as loaded. If reading fails
        // part-way, later lookups return the sections stored so far and null for the rest.
        this.cache.put(resName, this.sheet);
        // Without a leading slash, the name resolves against the class's package, which for this
        // default-package class is the root of the JAR.
        InputStream is = this.getClass().getResourceAsStream(resName);
        DataInputStream dis = new DataInputStream(is);
        try {
           // readShort is signed, so a count above 32767 reads as negative. The array allocation
           // then throws, and the catch below prints it.
           int frameCount = dis.readShort();          
           this.frames = new int[frameCount][][];
           
           for(int frame = 0; frame < frameCount; ++frame) {
              int rect = dis.readShort(); 
              this.frames[frame] = new int[rect][];
              
              for(int r = 0; r < rect; ++r) {
                 this.frames[frame][r] = new int[3];
                 
                 for(int c = 0; c < 3; ++c) {
                    this.frames[frame][r][c] = dis.readShort();
                 }
              }
           }
           // Each section goes into the cache as soon as it is read.
           this.cache.put(resName + "frame", this.frames);
           
           int actionCount = dis.readShort();           
           this.actions = new int[actionCount][];
           
           for(int act = 0; act < actionCount; ++act) {
              int length = dis.readShort(); 
              this.actions[act] = new int[length];
              
              for(int j = 0; j < length; ++j) {
                 this.actions[act][j] = dis.readShort();
              }
           }
           this.cache.put(resName + "action", this.actions);
           
           int moduleCount = dis.readShort();           
           this.modules = new int[moduleCount][];
           
           for(int mod = 0; mod < moduleCount; ++mod) {
              int length = dis.readShort();
              this.modules[mod] = new int[length];
              
              for(int j = 0; j < length; ++j) {
                 this.modules[mod][j] = dis.readShort();
              }
           }
           this.cache.put(resName + "module", this.modules);
           
           int collisionCount = dis.readShort();           
           this.collisions = new int[collisionCount][];
           
           for(int col = 0; col < collisionCount; ++col) {
              int length = dis.readShort();
              this.collisions[col] = new int[length];
              
              for(int j = 0; j < length; ++j) {
                 this.collisions[col][j] = dis.readShort();
              }
           }
           this.cache.put(resName + "collide", this.collisions);
           
           int attackCount = dis.readShort();           
           this.attacks = new int[attackCount][];
           
           for(int atk = 0; atk < attackCount; ++atk) {
              int length = dis.readShort();
              this.attacks[atk] = new int[length];
              
              for(int j = 0; j < length; ++j) {
                 this.attacks[atk][j] = dis.readShort();
              }
           }
           this.cache.put(resName + "attack", this.attacks);
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
           try {
              dis.close();
           } catch (Exception e) {
           }
        }
     }
  }
  /*加载怪物与道具*/
  public void loadStage(int stage, int spawnRow, int spawnCol) {    
    this.initLevel(stage, spawnRow, spawnCol);
    switch (stage) {
      case 1:      
        this.monsters = new Vector();
        this.monsters.addElement(new Enemy(this,player,26, 19, 0, 32, 0));
        this.monsters.addElement(new Enemy(this,player,11, 35, 0, 48, 0));
        this.monsters.addElement(new Enemy(this,player,9 , 44, 0, 64, 1));
        this.monsters.addElement(new Enemy(this,player,14, 57, 0, 48, 1));
        this.monsters.addElement(new Enemy(this,player,13, 51, 1, 80, 1));
        this.monsters.addElement(new Enemy(this,player,28, 61, 1, 64, 0));
        this.monsters.addElement(new Enemy(this,player,22, 38, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,20, 41, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,13, 61, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,10, 20, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,18, 18, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,14, 17, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,14, 66, 11, 1, 200));
        this.monsters.addElement(new Enemy(this,player,20, 51, 12, 0, 250));
        this.monsters.addElement(new Enemy(this,player,30, 61, 12, 0, 160));
        this.monsters.addElement(new Enemy(this,player,10, 22, 12, 0, 160));
        this.monsters.addElement(new Enemy(this,player,12, 11, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,17, 21, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,24, 8, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,32, 10, 12, 0, 160));
        this.monsters.addElement(new Enemy(this,player,32, 86, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,27, 92, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,22, 95, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,16, 90, 12, 0, 100));        
        
        this.obstacles = new Vector();
        this.obstacles.addElement(new Sprite(this,player,10, 3, 0, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 82, 4, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 9, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 11, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 13, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,13, 8, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,13, 6, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,14, 4, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,20, 12, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,19, 13, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,18, 15, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 28, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,18, 30, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,20, 31, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,19, 38, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 40, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 42, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,29, 60, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,28, 61, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,26, 61, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 63, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 65, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,14, 53, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 53, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 56, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 58, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 60, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 62, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 64, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 86, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 88, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 89, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 84, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 84, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,18, 89, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 87, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,25, 87, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,26, 91, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,28, 91, 8, 0, 0));
        break;
      case 2:
        this.monsters = new Vector();
        this.monsters.addElement(new Enemy(this,player,10, 27, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,22, 49, 0, 0, 234));
        this.monsters.addElement(new Enemy(this,player,21, 46, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,16, 46, 0, 0, 234));
        this.monsters.addElement(new Enemy(this,player,19, 49, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,11, 16, 0, 75, 1));
        this.monsters.addElement(new Enemy(this,player,6, 54, 0, 84, 0));
        this.monsters.addElement(new Enemy(this,player,5, 63, 0, 84, 1));
        this.monsters.addElement(new Enemy(this,player,6, 25, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,5, 22, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,10, 51, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,19, 73, 21, 0, 0));
        this.monsters.addElement(new Enemy(this,player,25, 22, 10, 48, 0));
        this.monsters.addElement(new Enemy(this,player,25, 32, 10, 48, 0));
        this.monsters.addElement(new Enemy(this,player,22, 50, 10, 80, 0));
        this.monsters.addElement(new Enemy(this,player,13, 40, 10, 64, 0));
        this.monsters.addElement(new Enemy(this,player,9, 27, 10, 64, 0));
        this.monsters.addElement(new Enemy(this,player,5, 37, 10, 64, 0));
        this.monsters.addElement(new Enemy(this,player,9, 59, 10, 64, 0));
        this.monsters.addElement(new Enemy(this,player,3, 74, 10, 32, 0));
        this.monsters.addElement(new Enemy(this,player,26, 45, 12, 0, 200));
        this.monsters.addElement(new Enemy(this,player,12, 22, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,15, 34, 12, 0, 100));
        this.monsters.addElement(new Enemy(this,player,21, 64, 12, 0, 100));
        this.obstacles = new Vector();
        this.obstacles.addElement(new Sprite(this,player,15, 52, 0, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,2, 68, 4, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 59, 10, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,21, 15, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,21, 17, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 18, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,23, 20, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 21, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 33, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 35, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,21, 37, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,20, 39, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,19, 45, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 45, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 45, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,13, 45, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 45, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 49, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,11, 38, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,11, 35, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 33, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 25, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 26, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,5, 28, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,2, 9, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,2, 7, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,2, 11, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 3, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 5, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 7, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 3, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 5, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 7, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,4, 49, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,5, 51, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 52, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 66, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 68, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 70, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,23, 63, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,23, 65, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,23, 67, 6, 0, 0));
        break;
      case 3:
        this.monsters = new Vector();
        this.monsters.addElement(new Enemy(this,player,27, 17, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,55, 4, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,34, 10, 1, 85, 1));
        this.monsters.addElement(new Enemy(this,player,60, 13, 1, 64, 1));
        this.monsters.addElement(new Enemy(this,player,57, 16, 0, 68, 1));
        this.monsters.addElement(new Enemy(this,player,15, 3, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,27, 10, 13, 48, 0));
        this.monsters.addElement(new Enemy(this,player,59, 13, 13, 64, 0));
        this.monsters.addElement(new Enemy(this,player,36, 10, 13, 64, 0));
        this.monsters.addElement(new Enemy(this,player,20, 12, 13, 48, 0));
        this.monsters.addElement(new Enemy(this,player,72, 23, 14, 80, 0));
        this.monsters.addElement(new Enemy(this,player,68, 23, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,64, 6, 14, 64, 0));
        this.monsters.addElement(new Enemy(this,player,56, 26, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,48, 25, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,48, 7, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,40, 24, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,40, 6, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,24, 5, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,20, 22, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,16, 7, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,10, 23, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,7, 13, 14, 32, 0));
        this.obstacles = new Vector();
        this.obstacles.addElement(new Sprite(this,player,53, 26, 0, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,69, 12, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,67, 13, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,66, 14, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,61, 11, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,59, 11, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,57, 11, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,55, 11, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,53, 11, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,55, 1, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,55, 2, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,55, 3, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,53, 1, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,53, 2, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,53, 3, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,53, 8, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,51, 7, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,49, 2, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,47, 2, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,46, 3, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,44, 5, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,42, 7, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,42, 19, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,44, 21, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,46, 23, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,40, 13, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,38, 12, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,36, 9, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,34, 9, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,32, 9, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,30, 9, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,28, 9, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,26, 9, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,25, 22, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 20, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 19, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,20, 14, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,18, 16, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 18, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 17, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,13, 2, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 2, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 5, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 8, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,5, 9, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 19, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 21, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 24, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 26, 8, 0, 0));
        break;
      case 4:
        this.monsters = new Vector();
        this.monsters.addElement(new Enemy(this,player,11, 71, 23, 0, 0));
        this.monsters.addElement(new Enemy(this,player,18, 49, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,19, 18, 1, 70, 1));
        this.monsters.addElement(new Enemy(this,player,10, 9, 1, 75, 1));
        this.monsters.addElement(new Enemy(this,player,19, 54, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,19, 66, 2, 0, 0));
        this.monsters.addElement(new Enemy(this,player,21, 18, 13, 64, 0));
        this.monsters.addElement(new Enemy(this,player,10, 11, 13, 48,  0));
        this.monsters.addElement(new Enemy(this,player,17, 18, 13, 58, 0));
        this.monsters.addElement(new Enemy(this,player,16, 57, 13, 60, 0));
        this.monsters.addElement(new Enemy(this,player,7, 11, 13, 48, 0));
        this.monsters.addElement(new Enemy(this,player,24, 17, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,27, 35, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,23, 41, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,19, 31, 14, 48, 0));
        this.monsters.addElement(new Enemy(this,player,15, 27, 14, 64, 0));
        this.monsters.addElement(new Enemy(this,player,15, 11, 14, 64, 0));
        this.monsters.addElement(new Enemy(this,player,11, 3 , 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,11, 28, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,5, 16, 14, 64, 0));
        this.monsters.addElement(new Enemy(this,player,27, 66, 14, 80, 0));
        this.monsters.addElement(new Enemy(this,player,23, 66, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,19, 70, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,15, 61, 14, 32, 0));
        this.obstacles = new Vector();
        this.obstacles.addElement(new Sprite(this,player,3, 16, 0, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 69, 10, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 10, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 11, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,21, 13, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 17, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 16, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 15, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 18, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 7, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 7, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 7, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 7, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,3, 23, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,5, 24, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 26, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 33, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,13, 34, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,14, 36, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 38, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,19, 39, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,18, 41, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,21, 40, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 51, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,14, 54, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 57, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,11, 59, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 60, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 62, 6, 0, 0));
        break;
      case 5:       
        this.monsters = new Vector();
        this.monsters.addElement(new Enemy(this,player,15, 28, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,17, 10, 1, 96, 1));
        this.monsters.addElement(new Enemy(this,player,7, 9, 1, 80, 0));
        this.monsters.addElement(new Enemy(this,player,19, 62, 1, 80, 1));
        this.monsters.addElement(new Enemy(this,player,19, 10, 13, 70, 0));
        this.monsters.addElement(new Enemy(this,player,14, 10, 13, 58, 0));
        this.monsters.addElement(new Enemy(this,player,14, 46, 13, 58, 0));
        this.monsters.addElement(new Enemy(this,player,18, 62, 13, 70, 0));
        this.monsters.addElement(new Enemy(this,player,23, 17, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,16, 22, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,4, 17, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,8, 26, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,12, 36, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,19, 36, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,27, 41, 14, 64, 0));
        this.monsters.addElement(new Enemy(this,player,15, 69, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,12, 56, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,27, 65, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,20, 19, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,14, 19, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,24, 38, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,16, 33, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,19, 54, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,13, 64, 15, 64, 0));
        this.obstacles = new Vector();
        this.obstacles.addElement(new Sprite(this,player,9, 7, 0, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 8, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,23, 9, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 10, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,19, 11, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 11, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 11, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,13, 11, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,11, 11, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 8, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 8, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,4, 8, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,2, 11, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,3, 22, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,4, 24, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 25, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 33, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 34, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 35, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 27, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,11, 25, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 23, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,16, 41, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 42, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,18, 43, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 48, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,23, 49, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 50, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 62, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 63, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 65, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 67, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,24, 69, 8, 0, 0));
        break;        
      case 6:
        this.monsters = new Vector();
        this.monsters.addElement(new Enemy(this,player,27, 72, 22, 0, 0));
        this.monsters.addElement(new Enemy(this,player,18, 28, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,14, 34, 3, 0, 0));
        this.monsters.addElement(new Enemy(this,player,10, 27, 1, 80, 1));
        this.monsters.addElement(new Enemy(this,player,11, 53, 1, 80, 1));
        this.monsters.addElement(new Enemy(this,player,18, 43, 1, 80, 1));
        this.monsters.addElement(new Enemy(this,player,17, 45, 0, 55, 0));
        this.monsters.addElement(new Enemy(this,player,10, 27, 13, 68, 0));
        this.monsters.addElement(new Enemy(this,player,18, 43, 13, 68, 0));
        this.monsters.addElement(new Enemy(this,player,11, 5, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,23, 17, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,19, 23, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,23, 37, 14, 32, 0));
        this.monsters.addElement(new Enemy(this,player,16, 57, 14, 80, 0));
        this.monsters.addElement(new Enemy(this,player,27, 68, 14, 64, 0));
        this.monsters.addElement(new Enemy(this,player,21, 17, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,16, 23, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,21, 35, 15, 64, 0));
        this.monsters.addElement(new Enemy(this,player,25, 64, 15, 64, 0));
        this.obstacles = new Vector();
        this.obstacles.addElement(new Sprite(this,player,4, 19, 0, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,23, 9, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,22, 10, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,21, 11, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,18, 17, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 18, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,16, 19, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 20, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,12, 28, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,11, 28, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,10, 28, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,9, 28, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 28, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,5, 12, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 11, 8, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 10, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,6, 53, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,7, 54, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,8, 55, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,15, 66, 7, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,16, 67, 6, 0, 0));
        this.obstacles.addElement(new Sprite(this,player,17, 68, 8, 0, 0));
        break;
        
    }//switch
    System.gc();
  }

  
  public static void log(String info){
    System.out.println("" + info);
  }

}
