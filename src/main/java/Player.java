/*
 * Models the player character of a tile-based side-view game: its stats, an animation-driven state
 * machine, tile collision, and the camera scrolling that keeps it near a screen margin. update()
 * runs updateState(), which reads key bits from game.keyState and moves the player through
 * moveLeft/moveRight/moveUp/moveDown. Those methods split each step between the player's screen
 * position and the camera. The tile probes (tryMove, isFalling, checkTileAhead,
 * checkTileInteractions and the canMove checks) decide whether a move goes ahead, lands or falls.
 * Positions are kept in screen pixels: world pixels are screen plus game.scrollX/scrollY, and a
 * tile cell is world pixels divided by game.tileSize. The constructor loads the animation tables
 * before setType runs, and the draw and probe code indexes those tables by state and frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps one anchor point (screenX, screenY) that is both the draw origin and the centre of a fixed
 * boxWidth by boxHeight body box. The frame-specific collision and attack boxes are placed
 * relative to the same anchor, minus drawOffsetX/drawOffsetY, and are mirrored about it when
 * facing is 1.
 */
public class Player {

    /**
     * Selects what update() does. 0 runs updateState, and 1 only animates and recentres while in
     * state 0. Any other value, such as the -1 set when stage 6 ends in state 11, leaves only the
     * tile position and exit checks.
     */
    int mode;
    /**
     * Cell of the anchor. update() recomputes both values from screen position plus scroll on each
     * call, so the constructor values hold only until the first update.
     */
    int tileRow, tileCol;
    /**
     * Anchor in screen pixels. Snapping code sets it to a cell centre, row * tileSize + tileSize /
     * 2 minus the scroll, so after a landing screenY is the middle of the ground cell.
     */
    int screenX, screenY;
    /**
     * Screen position where the player stops and the camera takes over. Facing right, the
     * horizontal line is scrollMarginX from the left edge; facing left, it is screenWidth -
     * scrollMarginX. setType places the player at (scrollMarginX, scrollMarginY).
     */
    int scrollMarginX = 64, scrollMarginY = 160;
    int maxY = 155;
    /**
     * Subtracted from the anchor, or added for a mirrored X, to get the frame origin that parts
     * and boxes are measured from.
     */
    int drawOffsetX = 0, drawOffsetY = 0;

    /**
     * Row index into stateFrames. Every change goes through setState, which also resets frame and
     * stateStartTime.
     */
    int state;
    /**
     * Index into stateFrames[state], which must stay below that row's length. Looping states keep
     * it there through advanceFrame's wrap. One-shot states switch state or clamp at the last
     * frame when they reach the end.
     */
    int frame;
    // 0 = facing right, 1 = facing left
    int facing;
    // jump direction: 0 = straight up, 1 = left, 2 = right
    int moveMode;
    /**
     * Closest the anchor may get to the left and top edges in stepLeft/stepUp, and to the right
     * edge in stepRight, at screenWidth - minScreenX.
     */
    int minScreenX = 20, minScreenY = 40;
    /**
     * Horizontal look-ahead in pixels returned by getReachX: baseReach for idle and walking,
     * runReach while running, stopReach while skidding. The same numbers are the walk and run step
     * sizes, and no skid step exceeds stopReach, so the tryMove probe before each of these steps
     * covers the step.
     */
    int baseReach = 6, runReach = 10, stopReach = 6;
    /**
     * fallStep is both the per-tick drop in state 7 and the extra depth that checkTileAhead probes
     * below the body, so ground within the next drop is found before the move.
     */
    int fallStep = 13, jumpStep = 10;
    /**
     * The sideways jump step is jumpBaseX + jumpOffsetX, and the vertical step starts from
     * jumpBaseY + jumpOffsetY. With zero offsets these are 12 and 15, and getReachX/getReachY
     * return the same sums in the jump state.
     */
    int jumpBaseX = 12, jumpBaseY = 15;
    int jumpOffsetX, jumpOffsetY;
    /**
     * Fixed body box centred on the anchor (anchor minus half the width and half the height). The
     * ground, hazard, enemy-contact and landing probes use it instead of the per-frame boxes.
     */
    int boxWidth = 4, boxHeight = 8;

    GameCanvas game;
    Image sheet;

    /**
     * Set by setState. State 0 compares it with the clock to switch to state 10 once more than
     * 3000 ms have passed without a state change.
     */
    long stateStartTime;

    /**
     * health is kept in 0..6 by heal, damage and takeDamage, and score in 0..9000. scoreLevel is
     * the highest score / 200 reached so far. weapon indexes ammo and picks the attack state and
     * hit strength.
     */
    int health, score, scoreLevel, weapon;
    /**
     * Per-weapon counts, starting at {1, 0, 0}. States 14 and 15 spend ammo[1] and ammo[2];
     * ammo[0] is not decremented in this class, so weapon 0 stays selectable.
     */
    int[] ammo;
    int hasKey;
    /**
     * When set, idle states 0 and 10 switch to state 11 on their next tick, and state 11 ends the
     * stage when its animation finishes.
     */
    boolean exitRequested;
    /**
     * When true, tryMove reports every move as free and isFalling reports solid footing, without
     * reading tiles or changing position.
     */
    boolean disabled;

    /**
     * Animation tables from GameCanvas. stateFrames[state][frame] gives a frame id,
     * frameParts[frameId] lists {part, dx, dy}, and partRects[part] is {x, y, w, h} in the sheet.
     * collisionBoxes and attackBoxes are indexed by frame id and hold {x1, y1, x2, y2} relative to
     * the frame origin, so width is [2] - [0].
     */
    int[][] stateFrames;
    int[][][] frameParts;
    int[][] partRects, collisionBoxes, attackBoxes;
    /**
     * Tile ids the probes match, set per level type in setType. Walls block sideways and upward
     * moves, ground tiles stop falls, and pass tiles do not count as footing. The other single ids
     * are matched in tryMove, tryClimb, touchesHazard, checkTileAhead and checkTileInteractions.
     * An id set to -1 matches only a cell for which getTile returns -1.
     */
    private int[] wallTiles;
    int[] groundTiles;
    private int climbTile, goalTile;
    private int pickupTileRight, pickupTileLeft, passTileRight, passTileLeft;
    private int spikeTileRight, spikeTileLeft, hazardTile;
    private int damageTile, dangerTileRight, dangerTileLeft;

    /**
     * Time of the last accepted takeDamage, measured against the two-second window.
     */
    long hurtTime;

    /**
     * Largest camera shift per updateCamera call while the player is ahead of its margin line. It
     * is reset to 16 whenever the player sits exactly on the line.
     */
    int scrollSpeed;
    int walkStep = 6;
    /**
     * Direction of the last tryClimb probe: 0 for the cell above, 1 for the cell below.
     */
    int climbDir;
    /**
     * Contact with a kind 1 enemy needs this above zero and sets it to 0. The first such contact
     * empties it, and later kind 1 contacts are skipped while it stays 0.
     */
    int stompCharges;
    /**
     * Cell remembered by checkTileInteractions. It is either the pickup cell last used, so that
     * cell does not trigger again, or the cell beside a pass tile where state 9 puts the player.
     * setState clears it to (0, 0) on entering state 0 or 1.
     */
    int lastTileX;
    int lastTileY;

    /**
     * Stores the game before loadAssets, because loading reads from it; setType then resets the
     * stats and places the player at the scroll margins. row and col are kept only until update
     * recomputes them.
     */
    public Player(GameCanvas game, int levelType, int row, int col) {
        scrollSpeed = 16;
        stompCharges = 10;
        this.tileRow = row;
        this.tileCol = col;
        this.game = game;
        loadAssets("role");
        setType(levelType);
    }

    /**
     * Each table is fetched from the game under the same name. The six tables must describe the
     * same states, frames and parts, or the index chains in drawFrame and the probes will not line
     * up.
     */
    public void loadAssets(String name) {
        stateFrames = game.getActions(name);
        frameParts = game.getFrames(name);
        partRects = game.getModules(name);
        collisionBoxes = game.getCollisions(name);
        attackBoxes = game.getAttacks(name);
        sheet = game.getSheet(name);
    }

    /**
     * Resets the position to the scroll margins, health to 3, and score, weapon, ammo and the exit
     * flag. It enters state 0, then loads the tile ids for the level type.
     */
    public void setType(int levelType) {
        screenX = scrollMarginX;
        screenY = scrollMarginY;
        health = 3;
        score = 0;
        scoreLevel = 0;
        weapon = 0;
        ammo = new int[]{1, 0, 0};
        hasKey = 0;
        exitRequested = false;
        // Entering state 0 here also clears lastTileX/lastTileY and restarts the idle timer.
        setState(0);
        // Types 1 and 2 set identical values, as do 5 and 6, and type 4 differs from 3 only by a
        // goal tile. A type outside 1..6 leaves every tile id as it was.
        switch (levelType) {
            case 1:
                mode = 0;
                wallTiles = new int[]{138};
                groundTiles = new int[]{127};
                climbTile = -1;
                goalTile = -1;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                passTileRight = 131;
                passTileLeft = 128;
                spikeTileRight = -1;
                spikeTileLeft = -1;
                hazardTile = -1;
                damageTile = -1;
                dangerTileRight = -1;
                dangerTileLeft = -1;
                break;
            case 2:
                mode = 0;
                wallTiles = new int[]{138};
                groundTiles = new int[]{127};
                climbTile = -1;
                goalTile = -1;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                passTileRight = 131;
                passTileLeft = 128;
                spikeTileRight = -1;
                spikeTileLeft = -1;
                hazardTile = -1;
                damageTile = -1;
                dangerTileRight = -1;
                dangerTileLeft = -1;
                break;
            case 3:
                mode = 0;
                wallTiles = new int[]{136};
                groundTiles = new int[]{112};
                climbTile = -1;
                goalTile = -1;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                passTileRight = 111;
                passTileLeft = 113;
                spikeTileRight = -1;
                spikeTileLeft = -1;
                hazardTile = -1;
                damageTile = -1;
                dangerTileRight = -1;
                dangerTileLeft = -1;
                break;
            case 4:
                mode = 0;
                wallTiles = new int[]{136};
                groundTiles = new int[]{112};
                climbTile = -1;
                goalTile = 120;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                passTileRight = 111;
                passTileLeft = 113;
                spikeTileRight = -1;
                spikeTileLeft = -1;
                hazardTile = -1;
                damageTile = -1;
                dangerTileRight = -1;
                dangerTileLeft = -1;
                break;
            case 5:
                mode = 0;
                wallTiles = new int[]{136};
                groundTiles = new int[]{124};
                climbTile = -1;
                goalTile = 81;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                passTileRight = 122;
                passTileLeft = 127;
                spikeTileRight = -1;
                spikeTileLeft = -1;
                hazardTile = -1;
                damageTile = -1;
                dangerTileRight = -1;
                dangerTileLeft = -1;
                break;
            case 6:
                mode = 0;
                wallTiles = new int[]{136};
                groundTiles = new int[]{124};
                climbTile = -1;
                goalTile = 81;
                pickupTileRight = -1;
                pickupTileLeft = -1;
                passTileRight = 122;
                passTileLeft = 127;
                spikeTileRight = -1;
                spikeTileLeft = -1;
                hazardTile = -1;
                damageTile = -1;
                dangerTileRight = -1;
                dangerTileLeft = -1;
                break;
        }
    }

    /**
     * Draws the current state and frame at the anchor. Facing 1 mirrors the frame around the
     * anchor rather than using separate art.
     */
    public void paint(Graphics g, int cameraX, int cameraY) {
        if (facing == 0) {
            drawFrame(g, screenX, screenY, state, frame);
        } else {
            drawFrameFlipped(g, screenX, screenY, state, frame);
        }
    }

    /**
     * Same dispatch as paint, but for any position, state and frame. drawStyle 0 draws unmirrored
     * and any other value draws mirrored.
     */
    public void paintFrame(Graphics g, int screenXPos, int screenYPos, int drawStyle, int paintState, int paintFrame) {
        if (drawStyle == 0) {
            drawFrame(g, screenXPos, screenYPos, paintState, paintFrame);
        } else {
            drawFrameFlipped(g, screenXPos, screenYPos, paintState, paintFrame);
        }
    }

    /**
     * Draws each part of the frame by clipping to the part's on-screen rectangle. It then draws
     * the whole sheet shifted by the part's (-x, -y), so only that part's pixels land inside the
     * clip.
     */
    public void drawFrame(Graphics g, int anchorX, int anchorY, int drawState, int drawFrameIndex) {
        int[][] parts;
        parts = frameParts[stateFrames[drawState][drawFrameIndex]];
        int baseX = anchorX - drawOffsetX;
        int baseY = anchorY - drawOffsetY;
        for (int partIndex = 0; partIndex < parts.length; partIndex++) {
            int[] rect = partRects[parts[partIndex][0]];
            int drawX = baseX + parts[partIndex][1];
            int drawY = baseY + parts[partIndex][2];
            int drawW = rect[2];
            int drawH = rect[3];
            // Parts that start at or beyond the right or bottom edge are skipped, and parts
            // crossing those edges get a clip trimmed to the screen. With a part at drawX =
            // screenWidth - 5 and width 12, the clip width becomes 5. The clip is left set to the
            // last part drawn.
            if (drawX < GameCanvas.screenWidth && drawY < GameCanvas.screenHeight) {
                if (drawX + drawW > GameCanvas.screenWidth) {
                    drawW = GameCanvas.screenWidth - drawX;
                }
                if (drawY + drawH > GameCanvas.screenHeight) {
                    drawH = GameCanvas.screenHeight - drawY;
                }
                g.setClip(drawX, drawY, drawW, drawH);
                g.drawImage(sheet, drawX - rect[0], drawY - rect[1], 0);
            }
        }
    }

    /**
     * Mirrors the frame about the anchor. A part spanning dx..dx+w to the right of the origin is
     * placed at -(dx+w)..-dx, and drawRegion with TRANS_MIRROR flips its pixels. drawRegion treats
     * an anchor value of 0 as top-left.
     */
    public void drawFrameFlipped(Graphics g, int anchorX, int anchorY, int drawState, int drawFrameIndex) {
        int[][] parts;
        parts = frameParts[stateFrames[drawState][drawFrameIndex]];
        // The X offset is added rather than subtracted because the frame origin itself is
        // mirrored.
        int baseX = anchorX + drawOffsetX;
        int baseY = anchorY - drawOffsetY;
        for (int partIndex = 0; partIndex < parts.length; partIndex++) {
            int[] rect = partRects[parts[partIndex][0]];
            int drawX = baseX - parts[partIndex][1] - rect[2];
            int drawY = baseY + parts[partIndex][2];
            int drawW = rect[2];
            int drawH = rect[3];
            if (drawX < GameCanvas.screenWidth && drawY < GameCanvas.screenHeight) {
                if (drawX + drawW > GameCanvas.screenWidth) {
                    drawW = GameCanvas.screenWidth - drawX;
                }
                if (drawY + drawH > GameCanvas.screenHeight) {
                    drawH = GameCanvas.screenHeight - drawY;
                }
                g.setClip(drawX, drawY, drawW, drawH);
                g.drawRegion(sheet, rect[0], rect[1], rect[2], rect[3],
                        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, drawX, drawY, 0);
            }
        }
    }

    /**
     * Adds power and caps the result at 6; with health 5, heal(3) gives 6.
     */
    public void heal(int power) {
        health += power;
        if (health >= 6) {
            health = 6;
        }
    }

    /**
     * Plain decrease floored at 0. Unlike takeDamage, it neither checks the hurt window nor
     * changes state, so reaching 0 here does not start state 19.
     */
    public void damage(int power) {
        health -= power;
        if (health <= 0) {
            health = 0;
        }
    }

    /**
     * Heals 1 each time score / 200 rises above the stored level, but only 1 per call even when
     * several levels are crossed. For example, adding 300 to 150 gives 450, level 2 over 0, and
     * one heal. The 9000 cap is applied after the level check, so the level comes from the
     * uncapped sum.
     */
    public void addScore(int points) {
        score += points;
        int newLevel = score / 200;
        if (newLevel > scoreLevel) {
            scoreLevel = newLevel;
            heal(1);
        }
        if (score >= 9000) {
            score = 9000;
        }
    }

    /**
     * Floors at 0 and leaves scoreLevel unchanged, so points won back up to the old level give no
     * heal.
     */
    public void subtractScore(int points) {
        score -= points;
        if (score <= 0) {
            score = 0;
        }
    }

    /**
     * Wraps to 0 after the last frame of the current state, which suits looping states. One-shot
     * states increment frame themselves and switch state when it reaches the end.
     */
    public void advanceFrame() {
        frame++;
        if (frame >= stateFrames[state].length) {
            frame = 0;
        }
    }

    /**
     * Splits a rightward move between the player and the camera. Left of the margin, the player
     * moves, and the part that would pass the margin goes to the camera instead. With screenX 60,
     * margin 64 and i 10, the player steps 4 and moveCameraRight gets 6. At or past the margin,
     * the camera takes the whole move.
     */
    public void moveRight(int i) {
        if (screenX < scrollMarginX) {
            int newX = screenX + i;
            if (newX >= scrollMarginX) {
                i = scrollMarginX - screenX;
                game.moveCameraRight(newX - scrollMarginX);
            }
            stepRight(i);
        } else {
            game.moveCameraRight(i);
        }
    }

    /**
     * Same split vertically: with screenY 150, margin 160 and i 15, the player steps 10 and
     * moveCameraDown gets 5.
     */
    public void moveDown(int i) {
        if (screenY < scrollMarginY) {
            int newY = screenY + i;
            if (newY >= scrollMarginY) {
                i = scrollMarginY - screenY;
                game.moveCameraDown(newY - scrollMarginY);
            }
            stepDown(i);
        } else {
            game.moveCameraDown(i);
        }
    }

    /**
     * Mirror of moveRight for a line at screenWidth - scrollMarginX. A player right of that line
     * walks left up to it, and the rest of the move, screenWidth - scrollMarginX - newX, goes to
     * the camera.
     */
    public void moveLeft(int i) {
        if (screenX > GameCanvas.screenWidth - scrollMarginX) {
            int newX = screenX - i;
            if (newX <= GameCanvas.screenWidth - scrollMarginX) {
                i = screenX - (GameCanvas.screenWidth - scrollMarginX);
                game.moveCameraLeft(GameCanvas.screenWidth - scrollMarginX - newX);
            }
            stepLeft(i);
        } else {
            game.moveCameraLeft(i);
        }
    }

    /**
     * Upward counterpart of moveDown. A player below the margin (larger screenY) rises to it, and
     * the camera takes the remainder, measured as scrollMarginY - newY.
     */
    public void moveUp(int i) {
        if (screenY > scrollMarginY) {
            int newY = screenY - i;
            if (newY <= scrollMarginY) {
                i = screenY - scrollMarginY;
                game.moveCameraUp(scrollMarginY - newY);
            }
            stepUp(i);
        } else {
            game.moveCameraUp(i);
        }
    }

    /**
     * Only a position already at or past screenWidth - minScreenX is clamped; otherwise the full
     * step is added.
     */
    public void stepRight(int i) {
        if (screenX >= GameCanvas.screenWidth - minScreenX) {
            screenX = GameCanvas.screenWidth - minScreenX;
        } else {
            screenX += i;
        }
    }

    /**
     * At or left of minScreenX, the anchor is set to minScreenX instead of moving.
     */
    public void stepLeft(int i) {
        if (screenX <= minScreenX) {
            screenX = minScreenX;
        } else {
            screenX -= i;
        }
    }

    /**
     * At or above minScreenY, the anchor is set to minScreenY instead of moving.
     */
    public void stepUp(int i) {
        if (screenY <= minScreenY) {
            screenY = minScreenY;
        } else {
            screenY -= i;
        }
    }

    /**
     * The bottom limit is the screen height itself, with no margin.
     */
    public void stepDown(int i) {
        if (screenY >= GameCanvas.screenHeight) {
            screenY = GameCanvas.screenHeight;
        } else {
            screenY += i;
        }
    }

    /**
     * States 0, 1, 2, 4, 5 and 18 count as on the ground. Every other state, including the jump
     * state 6 and the fall state 7, returns false.
     */
    public boolean isStanding() {
        boolean result = false;
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 18:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * States 18, 19, 36 and 30 ignore all damage, so a hit during state 18 or 19 cannot restart
     * it. Any mode other than -1 skips the time check but still resets hurtTime, so -1 hits are
     * then blocked for two seconds. The parameter hides the mode field, which stays unchanged.
     */
    public void takeDamage(int amount, int mode) {
        // -1 marks damage that respects the two-second invulnerability window
        if (mode == -1 && System.currentTimeMillis() - hurtTime < 2000L) {
            return;
        }
        if (state == 18 || state == 19 || state == 36 || state == 30) {
            return;
        }
        hurtTime = System.currentTimeMillis();
        health -= amount;
        // Reaching 0 starts state 19. Any other accepted hit plays state 18 once, after which
        // updateState returns to state 0.
        if (health <= 0) {
            health = 0;
            setState(19);
        } else {
            setState(18);
        }
    }

    /**
     * Delegates to updateCamera; the idle paths call it on each tick.
     */
    public void followCamera() {
        updateCamera();
    }

    /**
     * Shifts the camera so the anchor drifts back to its margin line: scrollMarginX when facing
     * right, screenWidth - scrollMarginX when facing left. When the player is ahead of the line,
     * the shift is capped at scrollSpeed: 36 pixels ahead gives 16, and 10 ahead gives 10. When
     * behind, the shift is distance % 4, or 4 when that is 0: 10 behind gives 2, and 8 behind
     * gives 4.
     */
    public void updateCamera() {
        int distance;
        if (facing == 0) {
            if (screenX > scrollMarginX) {
                distance = screenX - scrollMarginX;
                if (distance >= scrollSpeed) {
                    game.shiftRight(scrollSpeed);
                } else {
                    game.shiftRight(distance);
                }
            } else if (screenX < scrollMarginX) {
                distance = scrollMarginX - screenX;
                if (distance % 4 == 0) {
                    game.shiftLeft(4);
                } else {
                    game.shiftLeft(distance % 4);
                }
            } else {
                scrollSpeed = 16;
            }
        } else if (screenX < GameCanvas.screenWidth - scrollMarginX) {
            distance = GameCanvas.screenWidth - scrollMarginX - screenX;
            if (distance >= scrollSpeed) {
                game.shiftLeft(scrollSpeed);
            } else {
                game.shiftLeft(distance);
            }
        } else if (screenX > GameCanvas.screenWidth - scrollMarginX) {
            distance = screenX - (GameCanvas.screenWidth - scrollMarginX);
            if (distance % 4 == 0) {
                game.shiftRight(4);
            } else {
                game.shiftRight(distance % 4);
            }
        } else {
            scrollSpeed = 16;
        }
        // The vertical pull toward scrollMarginY always uses these 4-pixel steps, whichever way
        // the player faces.
        if (screenY < scrollMarginY) {
            distance = scrollMarginY - screenY;
            if (distance % 4 == 0) {
                game.shiftUp(4);
            } else {
                game.shiftUp(distance % 4);
            }
        } else if (screenY > scrollMarginY) {
            distance = screenY - scrollMarginY;
            if (distance % 4 == 0) {
                game.shiftDown(4);
            } else {
                game.shiftDown(distance % 4);
            }
        }
    }

    public int getReachX() {
        // States not listed keep baseReach. States 6 (the jump) and 33 use the jump step, which is
        // also the jump's sideways step.
        int result = baseReach;
        switch (state) {
            case 0:
            case 1:
                result = baseReach;
                break;
            case 2:
                result = runReach;
                break;
            case 3:
                result = stopReach;
                break;
            case 4:
                result = baseReach;
                break;
            case 6:
                result = jumpBaseX + jumpOffsetX;
                break;
            case 33:
                result = jumpBaseX + jumpOffsetX;
                break;
        }
        return result;
    }

    /**
     * Vertical look-ahead with the same values as getReachX, except in states 6 and 33. There it
     * is jumpBaseY + jumpOffsetY, which is 15 with zero offsets and equals the rise of the first
     * jump frame. The canMove checks use it as the height of their ceiling strip, and
     * checkTileInteractions uses it as the landing probe depth.
     */
    public int getReachY() {
        int result = baseReach;
        switch (state) {
            case 0:
            case 1:
                result = baseReach;
                break;
            case 2:
                result = runReach;
                break;
            case 3:
                result = stopReach;
                break;
            case 4:
                result = baseReach;
                break;
            case 6:
                result = jumpBaseY + jumpOffsetY;
                break;
            case 33:
                result = jumpBaseY + jumpOffsetY;
                break;
        }
        return result;
    }

    /**
     * Tests the current frame's collision box against another box given in the same {x1, y1, x2,
     * y2} form at originX, originY, mirrored when facingIndex is not 0. Both become world
     * rectangles. They overlap when the distance between their centres is at most half their
     * summed sizes on each axis, so touching edges count.
     */
    public boolean overlapsFrame(int facingIndex, int[] box, int originX, int originY) {
        boolean result = false;
        int selfX;
        int selfY;
        int selfW;
        int selfH;
        if (facing == 0) {
            int[] rect = collisionBoxes[stateFrames[state][frame]];
            selfX = screenX - drawOffsetX + game.scrollX + rect[0];
            selfY = screenY - drawOffsetY + game.scrollY + rect[1];
            selfW = rect[2] - rect[0];
            selfH = rect[3] - rect[1];
        } else {
            int[] rect = collisionBoxes[stateFrames[state][frame]];
            // For the mirrored box, the frame origin minus x2 becomes the left edge, and the width
            // is unchanged.
            selfX = screenX - drawOffsetX + game.scrollX - rect[2];
            selfY = screenY - drawOffsetY + game.scrollY + rect[1];
            selfW = rect[2] - rect[0];
            selfH = rect[3] - rect[1];
        }
        int otherX;
        int otherY;
        int otherW;
        int otherH;
        if (facingIndex == 0) {
            otherX = originX + box[0];
            otherY = originY + box[1];
            otherW = box[2] - box[0];
            otherH = box[3] - box[1];
        } else {
            otherX = originX - box[2];
            otherY = originY + box[1];
            otherW = box[2] - box[0];
            otherH = box[3] - box[1];
        }
        // Example: self at x 0 with width 10 has centre 5, and other at x 10 with width 6 has
        // centre 13. dx 8 equals (10 + 6) / 2, so the touching edges report true. The halves are
        // truncated integers.
        int dx = Math.abs(selfX + selfW / 2 - (otherX + otherW / 2));
        int dy = Math.abs(selfY + selfH / 2 - (otherY + otherH / 2));
        if (dx <= (selfW + otherW) / 2 && dy <= (selfH + otherH) / 2) {
            result = true;
        }
        return result;
    }

    /**
     * Same centre-distance test as overlapsFrame, but the other side is a plain world rectangle
     * given as x, y, width and height, with no mirroring.
     */
    public boolean overlapsRect(int facingIndex, int rectX, int rectY, int rectW, int rectH) {
        boolean result = false;
        int selfX;
        int selfY;
        int selfW;
        int selfH;
        if (facing == 0) {
            int[] rect = collisionBoxes[stateFrames[state][frame]];
            selfX = screenX - drawOffsetX + game.scrollX + rect[0];
            selfY = screenY - drawOffsetY + game.scrollY + rect[1];
            selfW = rect[2] - rect[0];
            selfH = rect[3] - rect[1];
        } else {
            int[] rect = collisionBoxes[stateFrames[state][frame]];
            selfX = screenX - drawOffsetX + game.scrollX - rect[2];
            selfY = screenY - drawOffsetY + game.scrollY + rect[1];
            selfW = rect[2] - rect[0];
            selfH = rect[3] - rect[1];
        }
        int dx = Math.abs(selfX + selfW / 2 - (rectX + rectW / 2));
        int dy = Math.abs(selfY + selfH / 2 - (rectY + rectH / 2));
        if (dx <= (selfW + rectW) / 2 && dy <= (selfH + rectH) / 2) {
            result = true;
        }
        return result;
    }

    /**
     * Uses the fixed body box around the anchor instead of the frame's collision box, so the
     * result does not change with the animation frame.
     */
    public boolean overlapsHitBox(int facingIndex, int[] box, int originX, int originY) {
        boolean result = false;
        int selfX = screenX - boxWidth / 2 + game.scrollX;
        int selfY = screenY - boxHeight / 2 + game.scrollY;
        int selfW = boxWidth;
        int selfH = boxHeight;
        int otherX;
        int otherY;
        int otherW;
        int otherH;
        if (facingIndex == 0) {
            otherX = originX + box[0];
            otherY = originY + box[1];
            otherW = box[2] - box[0];
            otherH = box[3] - box[1];
        } else {
            otherX = originX - box[2];
            otherY = originY + box[1];
            otherW = box[2] - box[0];
            otherH = box[3] - box[1];
        }
        int dx = Math.abs(selfX + selfW / 2 - (otherX + otherW / 2));
        int dy = Math.abs(selfY + selfH / 2 - (otherY + otherH / 2));
        if (dx <= (selfW + otherW) / 2 && dy <= (selfH + otherH) / 2) {
            result = true;
        }
        return result;
    }

    /**
     * Probes the cells under the body box, shifted forward by getReachX in the facing direction,
     * and returns true at the first cell equal to hazardTile. Example with tileSize 16, facing
     * right, bodyX 30 and reach 6: the probe covers columns 36 / 16 = 2 through 40 / 16 = 2.
     */
    public boolean touchesHazard() {
        boolean result = false;
        int bodyX;
        int bodyY;
        int left;
        int top;
        int right;
        int bottom;
        if (facing == 0) {
            bodyX = screenX - boxWidth / 2 + game.scrollX;
            bodyY = screenY - boxHeight / 2 + game.scrollY;
            left = (bodyX + getReachX()) / game.tileSize;
            top = bodyY / game.tileSize;
            right = (bodyX + boxWidth + getReachX()) / game.tileSize;
            bottom = (bodyY + boxHeight) / game.tileSize;
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    if (game.world.getTile(row, col) == hazardTile) {
                        return true;
                    }
                }
            }
        } else {
            bodyX = screenX - boxWidth / 2 + game.scrollX;
            bodyY = screenY - boxHeight / 2 + game.scrollY;
            left = (bodyX - getReachX()) / game.tileSize;
            top = bodyY / game.tileSize;
            right = (bodyX - getReachX() + boxWidth) / game.tileSize;
            bottom = (bodyY + boxHeight) / game.tileSize;
            for (int col = right; col >= left; col--) {
                for (int row = top; row <= bottom; row++) {
                    if (game.world.getTile(row, col) == hazardTile) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks whether the next horizontal step in the facing direction is free. The first pass
     * scans a strip from the collision box's leading edge out to getReachX; on a wall it moves the
     * player flush against it and returns false. The second pass repeats this with the body box. A
     * spikeTileRight cell centres the player on it and enters state 12, and a wall snaps the
     * player flush. A probe with no supporting tile enters state 7.
     */
    public boolean tryMove() {
        if (disabled) {
            return true;
        }
        boolean result = true;
        int originX;
        int originY;
        int left;
        int top;
        int right;
        int bottom;
        int bodyX;
        int bodyY;
        boolean noGround;
        if (facing == 0) {
            int[] box = collisionBoxes[stateFrames[state][frame]];
            originX = screenX - drawOffsetX + game.scrollX;
            originY = screenY - drawOffsetY + game.scrollY;
            left = (originX + box[2]) / game.tileSize;
            top = (originY + box[1]) / game.tileSize;
            right = (originX + box[2] + getReachX()) / game.tileSize;
            bottom = (originY + box[3]) / game.tileSize;
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    int tile = game.world.getTile(row, col);
                    for (int index = 0; index < wallTiles.length; index++) {
                        if (tile == wallTiles[index]) {
                            // Solving originX + box[2] = col * tileSize for screenX puts the box's
                            // right edge on the wall cell's left edge. Columns run outward from
                            // the player, so the nearest wall wins.
                            screenX = col * game.tileSize + drawOffsetX - box[2] - game.scrollX;
                            return false;
                        }
                    }
                }
            }
            bodyX = screenX - boxWidth / 2 + game.scrollX;
            bodyY = screenY - boxHeight / 2 + game.scrollY;
            left = (bodyX + getReachX()) / game.tileSize;
            top = bodyY / game.tileSize;
            right = (bodyX + boxWidth + getReachX()) / game.tileSize;
            bottom = (bodyY + boxHeight) / game.tileSize;
            noGround = true;
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    int tile = game.world.getTile(row, col);
                    if (tile == spikeTileRight) {
                        screenX = col * game.tileSize + game.tileSize / 2 - game.scrollX;
                        screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                        setState(12);
                        return false;
                    }
                    for (int index = 0; index < wallTiles.length; index++) {
                        if (tile == wallTiles[index]) {
                            // Body-box version of the same snap: the body's right edge lands on
                            // the wall cell's left edge.
                            screenX = col * game.tileSize - boxWidth / 2 - game.scrollX;
                            return false;
                        }
                    }
                    // Any cell that is neither 0 nor one of the two pass tiles counts as support.
                    // The probe covers the body's own rows, not only the row below.
                    if (tile != 0 && tile != passTileRight && tile != passTileLeft) {
                        noGround = false;
                    }
                }
            }
            // State 7 is entered but true is still returned, so the caller takes the step and the
            // fall starts from the new position.
            if (noGround) {
                setState(7);
            }
            return result;
        }
        // Facing left, the box is mirrored, so its leading edge is originX - box[2] and the strip
        // extends getReachX to the left of it.
        int[] box = collisionBoxes[stateFrames[state][frame]];
        originX = screenX - drawOffsetX + game.scrollX;
        originY = screenY - drawOffsetY + game.scrollY;
        left = (originX - box[2] - getReachX()) / game.tileSize;
        top = (originY + box[1]) / game.tileSize;
        right = (originX - box[2]) / game.tileSize;
        bottom = (originY + box[3]) / game.tileSize;
        // Columns are scanned from right to left, so the wall nearest the player is met first.
        for (int col = right; col >= left; col--) {
            for (int row = top; row <= bottom; row++) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < wallTiles.length; index++) {
                    if (tile == wallTiles[index]) {
                        // Places the mirrored leading edge on the wall cell's right edge, at (col
                        // + 1) * tileSize.
                        screenX = col * game.tileSize + drawOffsetX + box[2] - game.scrollX + game.tileSize;
                        return false;
                    }
                }
            }
        }
        bodyX = screenX - boxWidth / 2 + game.scrollX;
        bodyY = screenY - boxHeight / 2 + game.scrollY;
        left = (bodyX - getReachX()) / game.tileSize;
        top = bodyY / game.tileSize;
        right = (bodyX - getReachX() + boxWidth) / game.tileSize;
        bottom = (bodyY + boxHeight) / game.tileSize;
        noGround = true;
        for (int col = right; col >= left; col--) {
            for (int row = top; row <= bottom; row++) {
                int tile = game.world.getTile(row, col);
                if (tile == spikeTileLeft) {
                    screenX = col * game.tileSize + game.tileSize / 2 - game.scrollX;
                    screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                    setState(12);
                    return false;
                }
                for (int index = 0; index < wallTiles.length; index++) {
                    if (tile == wallTiles[index]) {
                        screenX = col * game.tileSize + boxWidth / 2 - game.scrollX + game.tileSize;
                        return false;
                    }
                }
                if (tile != 0 && tile != passTileRight && tile != passTileLeft) {
                    noGround = false;
                }
            }
        }
        if (noGround) {
            setState(7);
        }
        return result;
    }

    /**
     * Returns false and snaps screenY to the centre of the first ground tile found in the cells
     * under the body box. It returns true when none of those cells is in groundTiles. Unlike
     * tryMove, only groundTiles count here, not any nonzero tile.
     */
    public boolean isFalling() {
        if (disabled) {
            return false;
        }
        boolean result = true;
        int bodyX = screenX - boxWidth / 2 + game.scrollX;
        int bodyY = screenY - boxHeight / 2 + game.scrollY;
        int left = bodyX / game.tileSize;
        int top = bodyY / game.tileSize;
        int right = (bodyX + boxWidth) / game.tileSize;
        int bottom = (bodyY + boxHeight) / game.tileSize;
        for (int col = left; col <= right; col++) {
            for (int row = top; row <= bottom; row++) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < groundTiles.length; index++) {
                    if (tile == groundTiles[index]) {
                        screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when the given cell lies inside the cell range of the body box, the same range the
     * other body probes use.
     */
    public boolean coversTile(int targetRow, int targetCol) {
        int bodyX = screenX - boxWidth / 2 + game.scrollX;
        int bodyY = screenY - boxHeight / 2 + game.scrollY;
        int left = bodyX / game.tileSize;
        int top = bodyY / game.tileSize;
        int right = (bodyX + boxWidth) / game.tileSize;
        int bottom = (bodyY + boxHeight) / game.tileSize;
        for (int col = left; col <= right; col++) {
            for (int row = top; row <= bottom; row++) {
                if (row == targetRow && col == targetCol) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same search as isFalling with the result reversed, except that the column order follows
     * facing: left to right when facing right, right to left when facing left. When two columns
     * hold ground at different rows, that order decides which row the player snaps to.
     */
    public boolean snapToFloor() {
        boolean result = false;
        int bodyX = screenX - boxWidth / 2 + game.scrollX;
        int bodyY = screenY - boxHeight / 2 + game.scrollY;
        int left = bodyX / game.tileSize;
        int top = bodyY / game.tileSize;
        int right = (bodyX + boxWidth) / game.tileSize;
        int bottom = (bodyY + boxHeight) / game.tileSize;
        if (facing == 0) {
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    int tile = game.world.getTile(row, col);
                    for (int index = 0; index < groundTiles.length; index++) {
                        if (tile == groundTiles[index]) {
                            screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                            return true;
                        }
                    }
                }
            }
            return result;
        }
        for (int col = right; col >= left; col--) {
            for (int row = top; row <= bottom; row++) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < groundTiles.length; index++) {
                    if (tile == groundTiles[index]) {
                        screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a fixed true without reading any state.
     */
    public boolean canJump() {
        return true;
    }

    /**
     * Returns a fixed false without reading any state.
     */
    public boolean canFall() {
        return false;
    }

    /**
     * Looks at the cell directly above the anchor when i is 0, and at the cell below otherwise. On
     * climbTile it centres the player on that cell and enters state 26, which sinks 6 pixels per
     * tick and calls nextStage at its end. setType sets climbTile to -1 for every level type 1..6.
     */
    public boolean tryClimb(int i) {
        int col;
        int row;
        if (i == 0) {
            climbDir = 0;
            col = (screenX + game.scrollX) / game.tileSize;
            row = (screenY + game.scrollY) / game.tileSize - 1;
            if (game.world.getTile(row, col) == climbTile) {
                screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                screenX = col * game.tileSize + game.tileSize / 2 - game.scrollX;
                setState(26);
                return true;
            }
        } else {
            climbDir = 1;
            col = (screenX + game.scrollX) / game.tileSize;
            row = (screenY + game.scrollY) / game.tileSize + 1;
            if (game.world.getTile(row, col) == climbTile) {
                screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                screenX = col * game.tileSize + game.tileSize / 2 - game.scrollX;
                setState(26);
                return true;
            }
        }
        return false;
    }

    // 0 = nothing below, 1 = landed on ground, 2 = landed on the goal tile
    public int checkTileAhead() {
        int result = 0;
        int bodyX = screenX - boxWidth / 2 + game.scrollX;
        int bodyY = screenY - boxHeight / 2 + game.scrollY;
        int left = bodyX / game.tileSize;
        int top = bodyY / game.tileSize;
        int right = (bodyX + boxWidth) / game.tileSize;
        // The probe reaches fallStep pixels below the body, so ground that the next drop would
        // pass is found now and the player snaps to it. Example with tileSize 16, bodyY 100 and
        // height 8: rows 6 to (100 + 8 + 13) / 16 = 7 are scanned.
        int bottom = (bodyY + boxHeight + fallStep) / game.tileSize;
        if (facing == 0) {
            for (int col = left; col <= right; ++col) {
                for (int row = top; row <= bottom; ++row) {
                    int tile = game.world.getTile(row, col);
                    // Within each cell, the goal tile is tested before the ground tiles.
                    if (tile == goalTile) {
                        screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                        return 2;
                    }
                    for (int index = 0; index < groundTiles.length; ++index) {
                        if (tile == groundTiles[index]) {
                            screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                            return 1;
                        }
                    }
                }
            }
            return result;
        }
        for (int col = right; col >= left; --col) {
            for (int row = top; row <= bottom; ++row) {
                int tile = game.world.getTile(row, col);
                if (tile == goalTile) {
                    screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                    return 2;
                }
                for (int index = 0; index < groundTiles.length; ++index) {
                    if (tile == groundTiles[index]) {
                        screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                        return 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks each enemy against the body box, using the anchor in world pixels and an enemy box
     * centred hitHeight / 2 above enemy.pixelY. The first contact decides the result and ends the
     * scan. A kind 1 enemy calls takeDamage with mode 0, which skips the hurt window, and is hit
     * with handleHit(0, 1). Any other kind is hit with handleHit(1, 0), and the player enters
     * state 5 with moveMode set to jump in the facing direction.
     */
    public boolean collideWithEnemies() {
        Vector monsters = game.monsters;
        for (int index = 0; index < monsters.size(); ++index) {
            Enemy enemy = (Enemy) monsters.elementAt(index);
            int dx = Math.abs(screenX + game.scrollX - enemy.pixelX);
            int dy = Math.abs(screenY + game.scrollY - (enemy.pixelY - enemy.hitHeight / 2));
            if (dx <= (boxWidth + enemy.hitWidth) / 2 && dy <= (boxHeight + enemy.hitHeight) / 2) {
                if (enemy.kind == 1) {
                    // With stompCharges at 0, contact with a kind 1 enemy is skipped and the scan
                    // moves on to the next enemy.
                    if (stompCharges > 0) {
                        stompCharges = 0;
                        takeDamage(enemy.attackPower, 0);
                        enemy.handleHit(0, 1);
                        return true;
                    }
                } else {
                    setState(5);
                    enemy.handleHit(1, 0);
                    if (facing == 1) {
                        moveMode = 1;
                    } else {
                        moveMode = 2;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the attack box of any state and frame at a given world origin, mirrored when
     * facingIndex is not 0, and hits every overlapping enemy with handleHit(1, -1). It returns
     * false in every case.
     */
    public boolean attackEnemies(int facingIndex, int attackState, int attackFrame, int originX, int originY) {
        boolean result = false;
        int hitX;
        int hitY;
        int hitW;
        int hitH;
        if (facingIndex == 0) {
            int[] box = attackBoxes[stateFrames[attackState][attackFrame]];
            hitX = originX + box[0];
            hitY = originY + box[1];
            hitW = box[2] - box[0];
            hitH = box[3] - box[1];
        } else {
            int[] box = attackBoxes[stateFrames[attackState][attackFrame]];
            hitX = originX - box[2];
            hitY = originY + box[1];
            hitW = box[2] - box[0];
            hitH = box[3] - box[1];
        }
        Vector monsters = game.monsters;
        for (int index = 0; index < monsters.size(); ++index) {
            Enemy enemy = (Enemy) monsters.elementAt(index);
            int enemyX;
            int enemyY;
            int enemyW;
            int enemyH;
            // Enemies use the opposite convention: facing 1 leaves the touch box unmirrored, and
            // any other value mirrors it.
            if (enemy.facing == 1) {
                int[] touch = enemy.getTouchBox();
                enemyX = enemy.pixelX + touch[0];
                enemyY = enemy.pixelY + touch[1];
                enemyW = touch[2] - touch[0];
                enemyH = touch[3] - touch[1];
            } else {
                int[] touch = enemy.getTouchBox();
                enemyX = enemy.pixelX - touch[2];
                enemyY = enemy.pixelY + touch[1];
                enemyW = touch[2] - touch[0];
                enemyH = touch[3] - touch[1];
            }
            int dx = Math.abs(hitX + hitW / 2 - (enemyX + enemyW / 2));
            int dy = Math.abs(hitY + hitH / 2 - (enemyY + enemyH / 2));
            if (dx <= (hitW + enemyW) / 2 && dy <= (hitH + enemyH) / 2) {
                enemy.handleHit(1, -1);
            }
        }
        return result;
    }

    /**
     * Same overlap test using the player's current attack box. Weapon 0 hits with handleHit(1, 0)
     * and weapon 1 with handleHit(2, 0); any other weapon hits nothing. States 12 to 14 call this
     * on each tick before their last frame, so an enemy that stays inside the box is hit on each
     * of those ticks.
     */
    public boolean hitEnemiesNearby() {
        boolean result = false;
        int hitX;
        int hitY;
        int hitW;
        int hitH;
        if (facing == 0) {
            int[] box = attackBoxes[stateFrames[state][frame]];
            hitX = screenX - drawOffsetX + game.scrollX + box[0];
            hitY = screenY - drawOffsetY + game.scrollY + box[1];
            hitW = box[2] - box[0];
            hitH = box[3] - box[1];
        } else {
            int[] box = attackBoxes[stateFrames[state][frame]];
            hitX = screenX - drawOffsetX + game.scrollX - box[2];
            hitY = screenY - drawOffsetY + game.scrollY + box[1];
            hitW = box[2] - box[0];
            hitH = box[3] - box[1];
        }
        Vector monsters = game.monsters;
        for (int index = 0; index < monsters.size(); ++index) {
            Enemy enemy = (Enemy) monsters.elementAt(index);
            int enemyX;
            int enemyY;
            int enemyW;
            int enemyH;
            if (enemy.facing == 1) {
                int[] touch = enemy.getTouchBox();
                enemyX = enemy.pixelX + touch[0];
                enemyY = enemy.pixelY + touch[1];
                enemyW = touch[2] - touch[0];
                enemyH = touch[3] - touch[1];
            } else {
                int[] touch = enemy.getTouchBox();
                enemyX = enemy.pixelX - touch[2];
                enemyY = enemy.pixelY + touch[1];
                enemyW = touch[2] - touch[0];
                enemyH = touch[3] - touch[1];
            }
            int dx = Math.abs(hitX + hitW / 2 - (enemyX + enemyW / 2));
            int dy = Math.abs(hitY + hitH / 2 - (enemyY + enemyH / 2));
            if (dx <= (hitW + enemyW) / 2 && dy <= (hitH + enemyH) / 2) {
                switch (weapon) {
                    case 0:
                        enemy.handleHit(1, 0);
                        break;
                    case 1:
                        enemy.handleHit(2, 0);
                        break;
                }
            }
        }
        return result;
    }

    /**
     * True when none of the cells under the body box holds the given tile id.
     */
    public boolean noTileOfType(int tile) {
        int bodyX = screenX - boxWidth / 2 + game.scrollX;
        int bodyY = screenY - boxHeight / 2 + game.scrollY;
        int left = bodyX / game.tileSize;
        int top = bodyY / game.tileSize;
        int right = (bodyX + boxWidth) / game.tileSize;
        int bottom = (bodyY + boxHeight) / game.tileSize;
        for (int col = left; col <= right; col++) {
            for (int row = top; row <= bottom; row++) {
                if (game.world.getTile(row, col) == tile) {
                    return false;
                }
            }
        }
        return true;
    }

    // true when the attack box covers no tile of the given type
    public boolean isBlockedBy(int tile) {
        int originX;
        int originY;
        int left;
        int top;
        int right;
        int bottom;
        // The box spans box[0]..box[2] from the origin when facing right, and -box[2]..-box[0]
        // when facing left. State 20 calls this with damageTile and keeps pushing while the box
        // still covers that tile.
        if (facing == 0) {
            int[] box = attackBoxes[stateFrames[state][frame]];
            originX = screenX - drawOffsetX + game.scrollX;
            originY = screenY - drawOffsetY + game.scrollY;
            left = (originX + box[0]) / game.tileSize;
            top = (originY + box[1]) / game.tileSize;
            right = (originX + box[2]) / game.tileSize;
            bottom = (originY + box[3]) / game.tileSize;
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    if (game.world.getTile(row, col) == tile) {
                        return false;
                    }
                }
            }
        } else {
            int[] box = attackBoxes[stateFrames[state][frame]];
            originX = screenX - drawOffsetX + game.scrollX;
            originY = screenY - drawOffsetY + game.scrollY;
            left = (originX - box[2]) / game.tileSize;
            top = (originY + box[1]) / game.tileSize;
            right = (originX - box[0]) / game.tileSize;
            bottom = (originY + box[3]) / game.tileSize;
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    if (game.world.getTile(row, col) == tile) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reacts to special tiles under the attack box, then looks for ground to land on during a
     * jump. In the first scan, a pickup tile enters state 16, a damage or danger tile enters state
     * 20, and a pass tile with weapon 0 enters state 9. Each of these centres the new frame's
     * attack box on the cell and returns true. Cells are scanned column by column, then row by
     * row, and the first match decides.
     */
    public boolean checkTileInteractions() {
        int left;
        int top;
        int right;
        int bottom;
        int originX;
        int originY;
        if (facing == 0) {
            int[] box = attackBoxes[stateFrames[state][frame]];
            originX = screenX - drawOffsetX + game.scrollX;
            originY = screenY - drawOffsetY + game.scrollY;
            left = (originX + box[0]) / game.tileSize;
            top = (originY + box[1]) / game.tileSize;
            right = (originX + box[2]) / game.tileSize;
            bottom = (originY + box[3]) / game.tileSize;
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    int tile = game.world.getTile(row, col);
                    // The pickup fires only when both the column and the row differ from
                    // lastTileX/lastTileY, which setState clears on entering state 0 or 1.
                    if (tile == pickupTileRight && lastTileX != col && lastTileY != row) {
                        setState(16);
                        lastTileX = col;
                        lastTileY = row;
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        // Centres the new frame's attack box on the cell. Example with tileSize
                        // 16, col 5, zero offsets and scroll, and a box from x 4 to 12: the cell
                        // centre 88 minus the box centre 8 gives screenX 80.
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX - (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                    if (tile == damageTile) {
                        setState(20);
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX - (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                    if (tile == dangerTileRight) {
                        setState(20);
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX - (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                    if (tile == passTileRight && weapon == 0) {
                        setState(9);
                        // The cell just past the pass tile is stored for state 9, which moves the
                        // player there when its animation ends.
                        lastTileX = col + 1;
                        lastTileY = row;
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX - (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                }
            }
        } else {
            int[] box = attackBoxes[stateFrames[state][frame]];
            originX = screenX - drawOffsetX + game.scrollX;
            originY = screenY - drawOffsetY + game.scrollY;
            left = (originX - box[2]) / game.tileSize;
            top = (originY + box[1]) / game.tileSize;
            right = (originX - box[0]) / game.tileSize;
            bottom = (originY + box[3]) / game.tileSize;
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    int tile = game.world.getTile(row, col);
                    if (tile == pickupTileLeft && lastTileX != col && lastTileY != row) {
                        setState(16);
                        lastTileX = col;
                        lastTileY = row;
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        // Facing left, the mirrored box's centre lies left of the origin, so half
                        // its span is added instead of subtracted.
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX + (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                    if (tile == damageTile) {
                        setState(20);
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX + (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                    if (tile == dangerTileLeft) {
                        setState(20);
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX + (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                    if (tile == passTileLeft && weapon == 0) {
                        setState(9);
                        // Facing left, the stored cell is the one to the left of the pass tile.
                        lastTileX = col - 1;
                        lastTileY = row;
                        int[] newBox = attackBoxes[stateFrames[state][frame]];
                        screenX = col * game.tileSize + game.tileSize / 2 + drawOffsetX - game.scrollX + (newBox[2] + newBox[0]) / 2;
                        screenY = row * game.tileSize + game.tileSize / 2 + drawOffsetY - game.scrollY - (newBox[3] + newBox[1]) / 2;
                        return true;
                    }
                }
            }
        }
        // Frame 0 skips the landing probe. From frame 1 on, the body box is stretched by
        // getReachY: upward while frame is below 3 and downward from frame 3, matching the rise
        // and drop in state 6. It is also stretched sideways by getReachX toward the jump
        // direction for moveMode 1 or 2.
        if (frame >= 1 && frame <= stateFrames[state].length - 1) {
            int bodyX = screenX - boxWidth / 2 + game.scrollX;
            int bodyY = screenY - boxHeight / 2 + game.scrollY;
            switch (moveMode) {
                case 0:
                    left = bodyX / game.tileSize;
                    right = (bodyX + boxWidth) / game.tileSize;
                    if (frame < 3) {
                        top = (bodyY - getReachY()) / game.tileSize;
                        bottom = (bodyY + boxHeight) / game.tileSize;
                    } else {
                        top = bodyY / game.tileSize;
                        bottom = (bodyY + boxHeight + getReachY()) / game.tileSize;
                    }
                    break;
                case 1:
                    left = (bodyX - getReachX()) / game.tileSize;
                    right = (bodyX + boxWidth) / game.tileSize;
                    if (frame < 3) {
                        top = (bodyY - getReachY()) / game.tileSize;
                        bottom = (bodyY + boxHeight) / game.tileSize;
                    } else {
                        top = bodyY / game.tileSize;
                        bottom = (bodyY + boxHeight + getReachY()) / game.tileSize;
                    }
                    break;
                case 2:
                    left = bodyX / game.tileSize;
                    right = (bodyX + boxWidth + getReachX()) / game.tileSize;
                    if (frame < 3) {
                        top = (bodyY - getReachY()) / game.tileSize;
                        bottom = (bodyY + boxHeight) / game.tileSize;
                    } else {
                        top = bodyY / game.tileSize;
                        bottom = (bodyY + boxHeight + getReachY()) / game.tileSize;
                    }
                    break;
                // Any other moveMode keeps the attack-box cell range computed above.
                default:
                    break;
            }
            for (int col = left; col <= right; col++) {
                for (int row = top; row <= bottom; row++) {
                    int tile = game.world.getTile(row, col);
                    for (int index = 0; index < groundTiles.length; index++) {
                        // Landing centres the anchor on the ground cell and enters state 8.
                        if (tile == groundTiles[index]) {
                            screenX = col * game.tileSize + game.tileSize / 2 - game.scrollX;
                            screenY = row * game.tileSize + game.tileSize / 2 - game.scrollY;
                            setState(8);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Scans a strip getReachY tall above the collision box top, mirrored when facing left, from
     * the nearest row upward. On a wall it enters state 7 and returns false, after moving screenY
     * so the box top meets the wall cell's bottom edge. That move is made only when it raises the
     * player or leaves it in place. Example with tileSize 16, row 3, box top -24, and zero offsets
     * and scroll: ceilingY = 48 + 24 + 16 = 88.
     */
    public boolean canMoveUp() {
        int[] box;
        int originX;
        int originY;
        int left;
        int top;
        int right;
        int bottom;
        if (facing == 0) {
            box = collisionBoxes[stateFrames[state][frame]];
            originX = screenX - drawOffsetX + game.scrollX;
            originY = screenY - drawOffsetY + game.scrollY;
            left = (originX + box[0]) / game.tileSize;
            top = (originY + box[1] - getReachY()) / game.tileSize;
            right = (originX + box[2]) / game.tileSize;
            bottom = (originY + box[1]) / game.tileSize;
        } else {
            box = collisionBoxes[stateFrames[state][frame]];
            originX = screenX - drawOffsetX + game.scrollX;
            originY = screenY - drawOffsetY + game.scrollY;
            left = (originX - box[2]) / game.tileSize;
            top = (originY + box[1] - getReachY()) / game.tileSize;
            right = (originX - box[0]) / game.tileSize;
            bottom = (originY + box[1]) / game.tileSize;
        }
        for (int col = left; col <= right; ++col) {
            for (int row = bottom; row >= top; --row) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < wallTiles.length; ++index) {
                    if (tile == wallTiles[index]) {
                        int ceilingY = row * game.tileSize + drawOffsetY - box[1] - game.scrollY + game.tileSize;
                        if (ceilingY <= screenY) {
                            screenY = ceilingY;
                        }
                        setState(7);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Used by state 6 for moveMode 1. It uses the mirrored box without checking facing; in this
     * class, moveMode 1 is set only when facing is or becomes 1. It runs the same ceiling test as
     * canMoveUp, then the leftward wall strip of tryMove. A wall snaps the player flush to the
     * cell's right edge, enters state 7 and returns false.
     */
    public boolean canMoveDown() {
        boolean result = true;
        int[] box = collisionBoxes[stateFrames[state][frame]];
        int originX = screenX - drawOffsetX + game.scrollX;
        int originY = screenY - drawOffsetY + game.scrollY;
        int left = (originX - box[2]) / game.tileSize;
        int top = (originY + box[1] - getReachY()) / game.tileSize;
        int right = (originX - box[0]) / game.tileSize;
        int bottom = (originY + box[1]) / game.tileSize;
        for (int col = left; col <= right; col++) {
            for (int row = bottom; row >= top; row--) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < wallTiles.length; index++) {
                    if (tile == wallTiles[index]) {
                        int ceilingY = row * game.tileSize + drawOffsetY - box[1] - game.scrollY + game.tileSize;
                        if (ceilingY <= screenY) {
                            screenY = ceilingY;
                        }
                        setState(7);
                        return false;
                    }
                }
            }
        }
        // Second strip: it runs from the mirrored leading edge out getReachX to the left, scanned
        // right to left so the nearest wall is met first.
        left = (originX - box[2] - getReachX()) / game.tileSize;
        top = (originY + box[1]) / game.tileSize;
        right = (originX - box[2]) / game.tileSize;
        bottom = (originY + box[3]) / game.tileSize;
        for (int col = right; col >= left; col--) {
            for (int row = top; row <= bottom; row++) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < wallTiles.length; index++) {
                    if (tile == wallTiles[index]) {
                        screenX = col * game.tileSize + drawOffsetX + box[2] - game.scrollX + game.tileSize;
                        setState(7);
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unmirrored counterpart used for moveMode 2. It checks the ceiling strip above the box, then
     * the rightward wall strip from box[2] out to getReachX, with the same snaps. A hit enters
     * state 7 and returns false.
     */
    public boolean canMoveAcross() {
        boolean result = true;
        int[] box = collisionBoxes[stateFrames[state][frame]];
        int originX = screenX - drawOffsetX + game.scrollX;
        int originY = screenY - drawOffsetY + game.scrollY;
        int left = (originX + box[0]) / game.tileSize;
        int top = (originY + box[1] - getReachY()) / game.tileSize;
        int right = (originX + box[2]) / game.tileSize;
        int bottom = (originY + box[1]) / game.tileSize;
        for (int col = left; col <= right; col++) {
            for (int row = bottom; row >= top; row--) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < wallTiles.length; index++) {
                    if (tile == wallTiles[index]) {
                        int ceilingY = row * game.tileSize + drawOffsetY - box[1] - game.scrollY + game.tileSize;
                        if (ceilingY <= screenY) {
                            screenY = ceilingY;
                        }
                        setState(7);
                        return false;
                    }
                }
            }
        }
        left = (originX + box[2]) / game.tileSize;
        top = (originY + box[1]) / game.tileSize;
        right = (originX + box[2] + getReachX()) / game.tileSize;
        bottom = (originY + box[3]) / game.tileSize;
        for (int col = left; col <= right; col++) {
            for (int row = top; row <= bottom; row++) {
                int tile = game.world.getTile(row, col);
                for (int index = 0; index < wallTiles.length; index++) {
                    if (tile == wallTiles[index]) {
                        screenX = col * game.tileSize + drawOffsetX - box[2] - game.scrollX;
                        setState(7);
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Restarts the animation and the state timer even when newState equals the current state.
     * Entering state 0 or 1 also forgets the last pickup or pass cell.
     */
    public void setState(int newState) {
        state = newState;
        frame = 0;
        stateStartTime = System.currentTimeMillis();
        switch (state) {
            case 0:
            case 1:
                lastTileX = 0;
                lastTileY = 0;
                break;
        }
    }

    /**
     * Runs the mode's logic, then recomputes the anchor's cell from the moved position and ends
     * the stage when that cell reaches a fixed exit. The tile position update and the exit check
     * run in every mode.
     */
    public void update() {
        switch (mode) {
            case 0:
                updateState();
                break;
            case 1:
                switch (state) {
                    case 0:
                        followCamera();
                        advanceFrame();
                        break;
                }
                break;
        }
        tileRow = (screenY + game.scrollY) / game.tileSize;
        tileCol = (screenX + game.scrollX) / game.tileSize;
        // reaching the exit tile of a stage
        switch (game.stage) {
            // Stages 1, 3 and 5 exit on one row at or beyond a given column; other stages have no
            // position exit here.
            case 1:
                if (tileRow == 33 && tileCol >= 97) {
                    game.nextStage();
                }
                break;
            case 3:
                if (tileRow == 11 && tileCol >= 27) {
                    game.nextStage();
                }
                break;
            case 5:
                if (tileRow == 27 && tileCol >= 72) {
                    game.nextStage();
                }
                break;
        }
    }

    /**
     * Steps to the next weapon, then searches forward, wrapping around, for one with ammo left.
     * With ammo {1, 0, 0} and weapon 0, it steps to 1, skips 1 and 2, and settles on 0; with {1,
     * 0, 3}, it settles on 2. If every count is 0, the loop ends without a match and weapon stays
     * at the stepped index.
     */
    public void nextWeapon() {
        weapon++;
        if (weapon >= ammo.length) {
            weapon = 0;
        }
        int candidate = weapon;
        int tries = 0;
        while (tries++ < ammo.length) {
            if (ammo[candidate] > 0) {
                weapon = candidate;
                break;
            }
            candidate++;
            if (candidate >= ammo.length) {
                candidate = 0;
            }
        }
    }

    public void updateState() {
        // Weapon switching is read on every tick, whatever the state. Clearing the star bit
        // consumes the press, so the next tick does not switch again unless the bit is set anew.
        if ((game.keyState & game.keyMaskStar) != 0) {
            game.keyState &= ~game.keyMaskStar;
            nextWeapon();
        }
        // Idle states 0 and 10 handle input in a fixed priority: exit request, loss of ground,
        // fire, right, left, up and the two diagonal jumps, down, then the idle timer. Each branch
        // that changes state returns, so only one action starts per tick.
        switch (state) {
            case 0:
            case 10:
                if (exitRequested) {
                    setState(11);
                    return;
                }
                followCamera();
                advanceFrame();
                // When isFalling finds ground, it also snaps screenY onto that ground cell,
                // keeping the idle player aligned.
                if (isFalling()) {
                    setState(7);
                    return;
                }
                // fire keys
                if ((game.keyState & (game.keyMaskFire | game.keyMask5)) != 0) {
                    game.keyState &= ~(game.keyMaskFire | game.keyMask5);
                    // Weapons 0, 1 and 2 start attack states 12, 14 and 15. The fire bits are
                    // cleared first, so one press gives one attack. The direction bits below are
                    // not cleared, so a held key keeps walking.
                    switch (weapon) {
                        case 0:
                            setState(12);
                            break;
                        case 1:
                            setState(14);
                            break;
                        case 2:
                            setState(15);
                            break;
                    }
                    return;
                }
                // right keys
                if ((game.keyState & (game.keyMaskRight | game.keyMask6)) != 0) {
                    // Pressing toward the facing direction starts walking with one baseReach step.
                    // Pressing the other way only turns and restarts state 0, without moving on
                    // that tick.
                    if (facing == 0) {
                        setState(1);
                        if (tryMove()) {
                            moveRight(baseReach);
                        }
                    } else {
                        facing = 0;
                        setState(0);
                    }
                    return;
                }
                // left keys
                if ((game.keyState & (game.keyMaskLeft | game.keyMask4)) != 0) {
                    if (facing == 1) {
                        setState(1);
                        if (tryMove()) {
                            moveLeft(baseReach);
                        }
                    } else {
                        facing = 1;
                        setState(0);
                    }
                    return;
                }
                // Up starts a straight jump wind-up. Keys 1 and 3 start diagonal jumps and turn
                // the player toward them.
                if ((game.keyState & (game.keyMaskUp | game.keyMask2)) != 0) {
                    moveMode = 0;
                    setState(5);
                    return;
                }
                if ((game.keyState & game.keyMask1) != 0) {
                    moveMode = 1;
                    facing = 1;
                    setState(5);
                    return;
                }
                if ((game.keyState & game.keyMask3) != 0) {
                    moveMode = 2;
                    facing = 0;
                    setState(5);
                    return;
                }
                if ((game.keyState & (game.keyMaskDown | game.keyMask8)) != 0) {
                    setState(4);
                    return;
                }
                // After more than 3000 ms in state 0, the player switches to state 10. State 10
                // returns to 0 once advanceFrame has wrapped its frame back to 0, which takes one
                // full cycle when it has more than one frame.
                if (state == 0 && System.currentTimeMillis() - stateStartTime > 3000L) {
                    setState(10);
                    return;
                }
                if (state == 10 && frame == 0) {
                    setState(0);
                    return;
                }
                break;
            // Walk start: each tick the key is held advances the frame and steps baseReach, and
            // when the animation wraps back to frame 0 the player starts running. Releasing the
            // key returns to state 0.
            case 1:
                if (facing == 0) {
                    if ((game.keyState & (game.keyMaskRight | game.keyMask6)) != 0) {
                        advanceFrame();
                        if (tryMove()) {
                            moveRight(baseReach);
                        }
                        if (frame == 0) {
                            setState(2);
                        }
                    } else {
                        setState(0);
                    }
                    return;
                }
                if ((game.keyState & (game.keyMaskLeft | game.keyMask4)) != 0) {
                    advanceFrame();
                    if (tryMove()) {
                        moveLeft(baseReach);
                    }
                    if (frame == 0) {
                        setState(2);
                    }
                } else {
                    setState(0);
                }
                return;
            // Running steps runReach per tick. Releasing the key enters the skid state 3 instead
            // of stopping at once.
            case 2:
                if (facing == 0) {
                    if ((game.keyState & (game.keyMaskRight | game.keyMask6)) != 0) {
                        advanceFrame();
                        if (tryMove()) {
                            moveRight(runReach);
                        }
                    } else {
                        setState(3);
                    }
                    return;
                }
                if ((game.keyState & (game.keyMaskLeft | game.keyMask4)) != 0) {
                    advanceFrame();
                    if (tryMove()) {
                        moveLeft(runReach);
                    }
                } else {
                    setState(3);
                }
                return;
            case 3:
                if (facing == 0) {
                    // frame is incremented by hand rather than with advanceFrame, so the end of
                    // the animation ends the skid instead of looping it.
                    if (++frame >= stateFrames[state].length) {
                        setState(0);
                        return;
                    }
                    if (tryMove()) {
                        // Slows down by 2 each frame: with stopReach 6, frames 1, 2, 3 move 4, 2
                        // and 0 pixels. getReachX() returns stopReach in state 3, which covers
                        // the largest of these steps.
                        moveRight(stopReach - frame * 2);
                    }
                } else {
                    if (++frame >= stateFrames[state].length) {
                        setState(0);
                        return;
                    }
                    if (tryMove()) {
                        moveLeft(stopReach - frame * 2);
                    }
                }
                return;
            // Stays until a direction or up key is pressed. The key bits are cleared so the next
            // state does not act on the same press, and right or left also set facing.
            case 4:
                advanceFrame();
                if ((game.keyState & (game.keyMaskRight | game.keyMask6)) != 0) {
                    game.keyState &= ~(game.keyMaskRight | game.keyMask6);
                    facing = 0;
                    setState(0);
                    return;
                }
                if ((game.keyState & (game.keyMaskLeft | game.keyMask4)) != 0) {
                    game.keyState &= ~(game.keyMaskLeft | game.keyMask4);
                    facing = 1;
                    setState(0);
                    return;
                }
                if ((game.keyState & (game.keyMaskUp | game.keyMask2)) != 0) {
                    game.keyState &= ~(game.keyMaskUp | game.keyMask2);
                    setState(0);
                    return;
                } else {
                    break;
                }
            // The wind-up plays once, then the jump state 6 begins at frame 0.
            case 5:
                if (++frame >= stateFrames[state].length) {
                    setState(6);
                    return;
                }
                break;
            // Right or left pressed mid-jump switches to a sideways jump and turns the player;
            // those key bits are cleared.
            case 6:
                if ((game.keyState & (game.keyMaskRight | game.keyMask6)) != 0) {
                    game.keyState &= ~(game.keyMaskRight | game.keyMask6);
                    moveMode = 2;
                    facing = 0;
                } else if ((game.keyState & (game.keyMaskLeft | game.keyMask4)) != 0) {
                    game.keyState &= ~(game.keyMaskLeft | game.keyMask4);
                    moveMode = 1;
                    facing = 1;
                }
                switch (moveMode) {
                    case 0:
                        // checkTileInteractions runs first; when it returns true it has already
                        // chosen the next state, and no step is taken. The step uses the frame
                        // before its increment. With six frames, frames 0 to 2 rise 15, 12 and 9
                        // pixels and frames 3 to 5 drop 9, 12 and 15, so a full jump ends at its
                        // start height. Floor found after any step enters landing state 8; a last
                        // frame with no floor enters the fall state 7.
                        if (!checkTileInteractions() && canMoveUp()) {
                            if (frame < 3) {
                                moveUp(jumpBaseY + jumpOffsetY - frame * 3);
                            } else {
                                moveDown(jumpBaseY + jumpOffsetY - (5 - frame) * 3);
                            }
                            if (++frame >= stateFrames[state].length) {
                                if (snapToFloor()) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }
                            } else if (snapToFloor()) {
                                setState(8);
                            }
                            return;
                        }
                        return;
                    case 1:
                        // Left jump: the same arc plus a jumpBaseX + jumpOffsetX step left,
                        // guarded by canMoveDown.
                        if (!checkTileInteractions() && canMoveDown()) {
                            if (frame < 3) {
                                moveUp(jumpBaseY + jumpOffsetY - frame * 3);
                            } else {
                                moveDown(jumpBaseY + jumpOffsetY - (5 - frame) * 3);
                            }
                            moveLeft(jumpBaseX + jumpOffsetX);
                            if (++frame >= stateFrames[state].length) {
                                if (snapToFloor()) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }
                            } else if (snapToFloor()) {
                                setState(8);
                            }
                            return;
                        }
                        return;
                    case 2:
                        // Right jump: the same arc plus the same step to the right, guarded by
                        // canMoveAcross.
                        if (!checkTileInteractions() && canMoveAcross()) {
                            if (frame < 3) {
                                moveUp(jumpBaseY + jumpOffsetY - frame * 3);
                            } else {
                                moveDown(jumpBaseY + jumpOffsetY - (5 - frame) * 3);
                            }
                            moveRight(jumpBaseX + jumpOffsetX);
                            if (++frame >= stateFrames[state].length) {
                                if (snapToFloor()) {
                                    setState(8);
                                } else {
                                    setState(7);
                                }
                            } else if (snapToFloor()) {
                                setState(8);
                            }
                            return;
                        }
                        return;
                }
                return;
            // Falling: left and right keys only turn the player. When no special tile claims the
            // tick, checkTileAhead decides the outcome. 0 drops fallStep, 1 lands in state 8, and
            // 2, the goal tile, enters state 19, the same state takeDamage enters at zero health.
            case 7:
                advanceFrame();
                if ((game.keyState & (game.keyMaskRight | game.keyMask6)) != 0) {
                    game.keyState &= ~(game.keyMaskRight | game.keyMask6);
                    facing = 0;
                } else if ((game.keyState & (game.keyMaskLeft | game.keyMask4)) != 0) {
                    game.keyState &= ~(game.keyMaskLeft | game.keyMask4);
                    facing = 1;
                }
                if (!checkTileInteractions()) {
                    switch (checkTileAhead()) {
                        case 0:
                            moveDown(fallStep);
                            return;
                        case 1:
                            setState(8);
                            return;
                        case 2:
                            setState(19);
                    }
                    return;
                }
                break;
            // The landing animation plays once, then the player returns to idle.
            case 8:
                if (++frame >= stateFrames[state].length) {
                    setState(0);
                    return;
                }
                break;
            // At the end of the animation, the player is placed at the centre of the cell stored
            // by checkTileInteractions beside the pass tile.
            case 9:
                if (++frame >= stateFrames[state].length) {
                    screenX = lastTileX * game.tileSize + game.tileSize / 2 - game.scrollX;
                    screenY = lastTileY * game.tileSize + game.tileSize / 2 - game.scrollY;
                    setState(0);
                    return;
                }
                break;
            // Resetting frame keeps it a valid index while the game changes stage. On stage 6,
            // mode becomes -1, which update() no longer dispatches, and game.subMode is set to 3.
            case 11:
                if (++frame >= stateFrames[state].length) {
                    frame = 0;
                    if (game.stage == 6) {
                        mode = -1;
                        game.subMode = 3;
                    } else {
                        game.nextStage();
                    }
                    return;
                }
                break;
            // Attack animation: enemies are hit on each tick before the last frame, then the state
            // returns to idle.
            case 12:
                if (++frame >= stateFrames[state].length) {
                    setState(0);
                    return;
                } else {
                    hitEnemiesNearby();
                    break;
                }
            case 13:
                if (++frame >= stateFrames[state].length) {
                    setState(0);
                    return;
                } else {
                    hitEnemiesNearby();
                    break;
                }
            // Like state 12, but one ammo[1] is spent when the animation ends. An empty count
            // moves the selection to the next weapon with ammo.
            case 14:
                if (++frame >= stateFrames[state].length) {
                    setState(0);
                    ammo[1]--;
                    if (ammo[1] <= 0) {
                        ammo[1] = 0;
                        nextWeapon();
                    }
                    return;
                } else {
                    hitEnemiesNearby();
                    break;
                }
            // On the tick frame reaches 2, one Sprite is added to game.obstacles, one cell ahead
            // of and one row above the anchor's cell, and one ammo[2] is spent. frame passes 2
            // only once per entry, so each attack spawns one Sprite.
            case 15:
                ++frame;
                if (frame == 2) {
                    int row = (screenY + game.scrollY) / game.tileSize;
                    int col = (screenX + game.scrollX) / game.tileSize;
                    if (facing == 0) {
                        ++col;
                    } else {
                        --col;
                    }
                    --row;
                    game.obstacles.addElement(new Sprite(game, this, row, col, 1, facing, 0));
                    --ammo[2];
                    if (ammo[2] <= 0) {
                        ammo[2] = 0;
                        nextWeapon();
                    }
                }
                if (frame >= stateFrames[state].length) {
                    setState(0);
                    return;
                }
                break;
            // The recoil started by takeDamage plays once, then the player returns to idle.
            case 18:
                if (++frame >= stateFrames[state].length) {
                    setState(0);
                    return;
                }
                break;
            // At the end, the last frame is held. On stage 1 with game.unlocked[0] set, script
            // step 6 and dialogue 6 start; otherwise game.subMode becomes 2. While the state stays
            // 19, each later tick reaches the end again and repeats this.
            case 19:
                if (++frame >= stateFrames[state].length) {
                    frame = stateFrames[state].length - 1;
                    if (game.stage == 1) {
                        if (game.unlocked[0]) {
                            game.scriptStep = 6;
                            game.showDialogue(6);
                        } else {
                            game.subMode = 2;
                        }
                    } else {
                        game.subMode = 2;
                    }
                    return;
                }
                break;
            // Each tick, the player moves a full tileSize in the facing direction while the attack
            // box still covers damageTile. Once it covers none, the fall state 7 begins.
            case 20:
                advanceFrame();
                if (!isBlockedBy(damageTile)) {
                    if (facing == 0) {
                        moveRight(game.tileSize);
                        return;
                    } else {
                        moveLeft(game.tileSize);
                        return;
                    }
                } else {
                    setState(7);
                    GameCanvas.log("down");
                    return;
                }
            // Entered from tryClimb: the player sinks 6 pixels per tick, and at the end the last
            // frame is held and nextStage is called. While the state stays 26, each later tick
            // calls nextStage again.
            case 26:
                ++frame;
                moveDown(6);
                if (frame >= stateFrames[state].length) {
                    frame = stateFrames[state].length - 1;
                    game.nextStage();
                    return;
                }
                break;
        }
    }
}
