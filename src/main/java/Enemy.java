/*
 * Runs the level's hazards and opponents: moving stone platforms, a breakable block, small
 * creatures, three bosses and two boss projectiles, all chosen by the integer kind. The
 * constructor sets size, speed and starting state for each kind, then pulls its animation tables
 * from the GameCanvas by sheet name. Each tick update() steps frameIndex through frames[state],
 * moves the enemy, tests overlap with the single Player and finally recomputes tileX/tileY from
 * the pixel position. render() draws the current frame, and handleHit() turns damage into state
 * changes. Instances add projectiles to game.monsters, and remove themselves from it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class serves every kind; which fields matter depends on kind, and the same field can mean
 * different things across kinds.
 */
public class Enemy {

	/**
	 * Supplies tile size, scroll offsets, random numbers and the world map, and owns the monsters
	 * and obstacles vectors this instance edits.
	 */
	protected GameCanvas game;

	/**
	 * The only player that proximity, collision and damage checks are measured against; platforms
	 * also move it and toggle its disabled flag.
	 */
	protected Player hero;

	protected Image spriteImage;

	/**
	 * World pixel position of the anchor point; tileX/tileY are derived from it at the end of
	 * every update.
	 */
	protected int pixelX, pixelY;

	/**
	 * Shifts the sprite relative to the anchor: drawParts subtracts both values, drawPartsFlipped
	 * adds the X value instead.
	 */
	protected int drawOffsetX, drawOffsetY;

	/**
	 * Margins in pixels that moveLeft/moveRight keep from the map's side edges and moveUp/moveDown
	 * keep from its top and bottom.
	 */
	protected int edgeGap = 20, edgeGapY = 20;

	/**
	 * Position within frames[state]; setState resets it to 0, and each update either wraps it or
	 * ends the animation when it passes the row length.
	 */
	protected int frameIndex;

	/**
	 * Used by render only, as the margin by which the anchor may be off screen and still be drawn.
	 */
	protected int hitWidth, hitHeight;

	/**
	 * Picks the constructor setup, the update branch and the handleHit reaction; 111 and 222 are
	 * projectiles spawned by bosses 21 and 22.
	 */
	protected int kind;

	protected int health;

	protected int attackPower;

	/**
	 * Pixels moved per update horizontally and vertically.
	 */
	protected int speed, verticalSpeed;

	/**
	 * 0 means moving right (pixelX grows) and drawing unmirrored; 1 means left and mirrored. It is
	 * also passed to every overlap test.
	 */
	protected int facing;

	/**
	 * Selects both the animation row in frames and the behaviour branch inside update.
	 */
	protected int state;

	/**
	 * Half-widths in tiles of the window isPlayerNear tests; see the worked example there.
	 */
	protected int rangeX;

	protected int rangeY;

	protected int tileY, tileX;

	/**
	 * Spawn tile; patrol limits are centred on it, and creatures respawn at its centre.
	 */
	protected int homeTileX, homeTileY;

	/**
	 * For platforms, phase is 0 free, 1 carrying the player, 2 cool-down; subPhase is travel
	 * direction; patrolRange is the half-range in pixels. Bosses reuse patrolRange as a 0/1 flag
	 * for their intro dialogue.
	 */
	protected int phase, subPhase, patrolRange;
	/**
	 * Millisecond timestamp from System.currentTimeMillis; handleHit may set it in the future,
	 * which lengthens the next wait.
	 */
	protected long stateTimer;

	/**
	 * frames[state][frameIndex] yields a frame id that indexes spriteParts, touchBoxes and
	 * hitBoxes alike.
	 */
	protected int[][] frames;

	/**
	 * spriteParts[frame] is a list of {partIndex, dx, dy} entries placed relative to the anchor.
	 */
	protected int[][][] spriteParts;

	/**
	 * partRects[partIndex] is {x, y, width, height} of a region in spriteImage.
	 */
	protected int[][] partRects;

	/**
	 * Per-frame box handed to hero.overlapsHitBox when testing whether the player stands on a
	 * platform.
	 */
	protected int[][] touchBoxes;

	/**
	 * Per-frame box handed to hero.overlapsFrame when testing whether the enemy hurts the player.
	 */
	protected int[][] hitBoxes;

	/**
	 * Takes row before column. rangeOrFacing is a pixel patrol half-range for kinds 0, 1, 10, 13
	 * and 14, and the initial facing for kinds 11, 111 and 222; startSubPhase is the initial
	 * travel direction for kinds 0, 1 and 13.
	 */
	public Enemy(GameCanvas canvas, Player player, int startTileY, int startTileX, int enemyKind,
			int rangeOrFacing, int startSubPhase) {
		game = canvas;
		hero = player;
		// Centres the anchor in its start tile: with tileSize 16 and startTileY 3, pixelY = 48 + 8
		// = 56.
		pixelY = startTileY * game.tileSize + game.tileSize / 2;
		pixelX = startTileX * game.tileSize + game.tileSize / 2;
		tileY = startTileY;
		tileX = startTileX;
		homeTileY = tileY;
		homeTileX = tileX;
		kind = enemyKind;
		switch (kind) {
		case 0:
			hitWidth = 35;
			hitHeight = 20;
			// Kind 0 moves only horizontally (speed) and kind 1 only vertically (verticalSpeed),
			// so each leaves the other speed at 0.
			speed = 2;
			state = 0;
			facing = 0;
			phase = 0;
			patrolRange = rangeOrFacing;
			subPhase = startSubPhase;
			loadSprites("stones");
			break;
		case 1:
			hitWidth = 35;
			hitHeight = 20;
			verticalSpeed = 2;
			state = 0;
			facing = 0;
			phase = 0;
			patrolRange = rangeOrFacing;
			subPhase = startSubPhase;
			loadSprites("stones");
			break;
		case 2:
			hitWidth = 45;
			hitHeight = 30;
			state = 1;
			facing = 0;
			loadSprites("stones");
			break;
		case 3:
			hitWidth = 32;
			hitHeight = 32;
			// Kind 3 moves its anchor one tile down and to the right edge of its tile: with
			// tileSize 16 at row 4, column 2, pixelY = 64 + 16 + 8 = 88 and pixelX = 32 + 16 = 48.
			// homeTileY/homeTileX keep the unshifted tile that handleHit clears.
			pixelY = startTileY * game.tileSize + game.tileSize + game.tileSize
					/ 2;
			pixelX = startTileX * game.tileSize + game.tileSize;
			state = 4;
			facing = 0;
			loadSprites("stones");
			break;
		case 10:
			hitWidth = 40;
			hitHeight = 30;
			speed = 5;
			state = 1;
			attackPower = 1;
			patrolRange = rangeOrFacing;
			loadSprites("yu");
			break;
		case 11:
			hitWidth = 40;
			hitHeight = 30;
			speed = 8;
			state = 1;
			attackPower = 1;
			facing = rangeOrFacing;
			rangeX = 11;
			rangeY = 13;
			loadSprites("yu");
			break;
		case 12:
			hitWidth = 25;
			hitHeight = 25;
			verticalSpeed = 1;
			state = 2;
			attackPower = 1;
			facing = 0;
			rangeX = 11;
			rangeY = 13;
			loadSprites("yu");
			break;
		case 13:
			hitWidth = 35;
			hitHeight = 35;
			speed = 5;
			verticalSpeed = 6;
			state = 3;
			attackPower = 1;
			// Starting facing is random, so two creatures of this kind placed alike can set off in
			// opposite directions.
			facing = game.nextRandom(2);
			patrolRange = rangeOrFacing;
			subPhase = startSubPhase;
			loadSprites("yu");
			break;
		case 14:
			hitWidth = 30;
			hitHeight = 20;
			speed = 3;
			state = 4;
			attackPower = 1;
			facing = game.nextRandom(2);
			patrolRange = rangeOrFacing;
			loadSprites("yu");
			break;
		case 15:
			hitWidth = 30;
			hitHeight = 80;
			state = 5;
			attackPower = 1;
			loadSprites("yu");
			break;
		// patrolRange is left at 0 here, which update treats as the intro dialogue not yet shown.
		case 21:
			hitWidth = 40;
			hitHeight = 55;
			health = 6;
			speed = 5;
			verticalSpeed = 7;
			state = 0;
			attackPower = 1;
			facing = 1;
			rangeX = 7;
			rangeY = 7;
			loadSprites("boss1");
			break;
		case 22:
			hitWidth = 30;
			hitHeight = 35;
			rangeX = 6;
			rangeY = 6;
			health = 5;
			attackPower = 1;
			speed = 6;
			verticalSpeed = 6;
			loadSprites("boss2");
			break;
		case 23:
			hitWidth = 50;
			hitHeight = 35;
			rangeX = 6;
			rangeY = 3;
			health = 5;
			attackPower = 1;
			speed = 6;
			verticalSpeed = 6;
			loadSprites("boss3");
			break;
		case 222:
			// projectile fired by the second boss
			facing = rangeOrFacing;
			state = 6;
			speed = 6;
			verticalSpeed = 6;
			attackPower = 1;
			loadSprites("boss2");
			break;
		case 111:
			// projectile fired by the first boss
			facing = rangeOrFacing;
			state = 6;
			speed = 6;
			verticalSpeed = 6;
			attackPower = 1;
			loadSprites("boss1");
			break;
		}
	}

	/**
	 * Culls by anchor only: with cameraX 100, screenWidth 240 and hitWidth 40, drawing happens
	 * only for 60 < pixelX < 380; the vertical test works the same way.
	 */
	protected void render(Graphics graphics, int cameraX, int cameraY) {
		if (pixelX > cameraX - hitWidth
				&& pixelX < cameraX + GameCanvas.screenWidth + hitWidth
				&& pixelY > cameraY - hitHeight
				&& pixelY < cameraY + GameCanvas.screenHeight + hitHeight) {
			if (facing == 0) {
				drawParts(graphics, pixelX - cameraX, pixelY - cameraY);
			} else {
				drawPartsFlipped(graphics, pixelX - cameraX, pixelY - cameraY);
			}
		}
	}

	/**
	 * Draws each part by clipping to the part's size at its screen position and then drawing the
	 * whole sheet shifted so that only the part's region shows through the clip.
	 */
	protected void drawParts(Graphics graphics, int screenX, int screenY) {
		int frame = frames[state][frameIndex];
		int[][] parts = spriteParts[frame];
		int originX = screenX - drawOffsetX;
		int originY = screenY - drawOffsetY;
		for (int i = 0; i < parts.length; i++) {
			int partIndex = parts[i][0];
			int[] rect = partRects[partIndex];
			int x = originX + parts[i][1];
			int y = originY + parts[i][2];
			int clipW = rect[2];
			int clipH = rect[3];
			// Parts starting at or beyond the right or bottom screen edge are skipped entirely.
			if (x < GameCanvas.screenWidth
					&& y < GameCanvas.screenHeight) {
				// Trims the clip at the screen edge: with screenWidth 240, x 230 and width 20,
				// clipW becomes 10.
				if (x + clipW > GameCanvas.screenWidth)
					clipW = GameCanvas.screenWidth - x;
				if (y + clipH > GameCanvas.screenHeight)
					clipH = GameCanvas.screenHeight - y;
				graphics.setClip(x, y, clipW, clipH);
				// Offsetting by the region's sheet position puts that region's top-left at (x, y).
				graphics.drawImage(spriteImage, x - rect[0], y - rect[1],
						0);
			}
		}
	}

	/**
	 * Mirrors the layout around the anchor: parts extend leftwards and each part's width is
	 * subtracted, so with anchor 100, dx 10 and width 20 the part spans 70–90, the mirror of
	 * 110–130.
	 */
	public void drawPartsFlipped(Graphics graphics, int screenX, int screenY) {
		int frame = frames[state][frameIndex];
		int[][] parts = spriteParts[frame];
		int originX = screenX + drawOffsetX;
		int originY = screenY - drawOffsetY;
		for (int i = 0; i < parts.length; i++) {
			int partIndex = parts[i][0];
			int[] rect = partRects[partIndex];
			int x = originX - parts[i][1] - rect[2];
			int y = originY + parts[i][2];
			int clipW = rect[2];
			int clipH = rect[3];
			if (x < GameCanvas.screenWidth
					&& y < GameCanvas.screenHeight) {
				if (x + clipW > GameCanvas.screenWidth)
					clipW = GameCanvas.screenWidth - x;
				if (y + clipH > GameCanvas.screenHeight)
					clipH = GameCanvas.screenHeight - y;
				graphics.setClip(x, y, clipW, clipH);
				// Unlike drawParts, only the part region is drawn, with the mirror transform
				// applied to it.
				graphics.drawRegion(spriteImage, rect[0], rect[1], rect[2],
						rect[3], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, 0);
			}
		}
	}

	/**
	 * Advances one tick for whichever kind this is. Every path falls through to the tile
	 * recomputation at the end, including paths that have just removed the enemy from
	 * game.monsters.
	 */
	protected void update() {
		switch (kind) {
		case 3:
			switch (state) {
			case 5:
				// Kind 3 only animates after handleHit has moved it to state 5; it plays once,
				// holds the last frame and then drops out of game.monsters.
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = frames[state].length - 1;
					game.monsters.removeElement(this);
				}
				break;
			}
			break;

		case 0:
			updatePatrolX();
			break;

		case 1:
			updatePatrolY();
			break;

		// Kind 2 is a collapsing platform: state 1 waits for a rider, state 2 plays once, state 3
		// waits 6000 ms, then it resets to state 1.
		case 2:
			switch (state) {
			case 1:
				switch (phase) {
				case 0:
					// Boarding needs the hero in state 6 or 7 and touching this frame's touch box.
					if ((hero.state == 6 || hero.state == 7)
							&& hero.overlapsHitBox(facing,
									touchBoxes[frames[state][frameIndex]],
									pixelX, pixelY)) {
						// hero.screenY is in screen space, so the scroll is subtracted: with
						// pixelY 300 and scrollY 200, the hero is set to 80.
						hero.screenY = pixelY - game.scrollY - 20;
						hero.disabled = true;
						hero.setState(8);
						phase = 1;
						stateTimer = System.currentTimeMillis();
						GameCanvas.log("ok is aboard repair");
					}
					break;

				// The rider leaves by entering state 6 or 7 or by stepping off; either way control
				// returns at once. Otherwise the platform starts collapsing 800 ms after boarding.
				case 1:
					if (hero.state == 6
							|| hero.state == 7
							|| !hero.overlapsHitBox(facing,
									touchBoxes[frames[state][frameIndex]],
									pixelX, pixelY)) {
						hero.disabled = false;
						phase = 2;
					} else {

						if ((System.currentTimeMillis() - stateTimer) > 800) {
							hero.disabled = false;
							state = 2;
							phase = 0;
						}
					}
					break;
				case 2:
					// The timestamp is still the one taken at boarding, so a rider who steps off
					// early does not delay the collapse beyond 800 ms from boarding.
					if ((System.currentTimeMillis() - stateTimer) > 800) {
						state = 2;
						phase = 0;
					}
					break;
				}
				break;

			// After the single pass through the state-2 animation, the timestamp starts the 6000
			// ms wait of state 3.
			case 2:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
					state = 3;
					stateTimer = System.currentTimeMillis();
				}
				break;

			case 3:
				if (System.currentTimeMillis() - stateTimer > 6000) {
					state = 1;
					frameIndex = 0;
					// Returning to phase 0 lets the platform be boarded again.
					phase = 0;
				}

				break;
			}
			break;
		// Projectile: moves speed pixels per tick in its facing direction and checks for a hit
		// only once frameIndex exceeds 1. A hit deals damage and removes it; otherwise it is
		// removed after its last frame.
		case 111:
			switch (state) {
			case 6:
				if (facing == 0) {
					pixelX += speed;
				} else {
					pixelX -= speed;
				}
				if (frameIndex > 1
						&& hero.overlapsFrame(facing, hitBoxes[frames[state][frameIndex]],
								pixelX, pixelY)) {
					hero.takeDamage(attackPower, 0);
					game.monsters.removeElement(this);
				} else {
					frameIndex++;
					if (frameIndex >= frames[state].length) {
						game.monsters.removeElement(this);
					}
				}
				break;
			}
			break;
		// Same flight and hit rule as the kind 111 projectile, using the boss2 sheet.
		case 222:
			switch (state) {
			case 6:
				if (facing == 0) {
					pixelX += speed;
				} else {
					pixelX -= speed;
				}
				if (frameIndex > 1
						&& hero.overlapsFrame(facing, hitBoxes[frames[state][frameIndex]],
								pixelX, pixelY)) {
					hero.takeDamage(attackPower, 0);
					game.monsters.removeElement(this);
				} else {
					frameIndex++;
					if (frameIndex >= frames[state].length) {
						game.monsters.removeElement(this);
					}
				}
				break;
			}
			break;
		// Kind 10 patrols in state 1 and is hidden in state 0, the state handleHit puts it in.
		case 10:
			switch (state) {
			// handleHit sets stateTimer 2000 ms ahead, so the 5000 ms test passes 7000 ms after
			// the hit.
			case 0:
				// respawn at home once the player is far enough away
				if ((System.currentTimeMillis() - stateTimer) > 5000) {
					// Adding the scroll turns the hero's screen position into world pixels so that
					// it can be compared with the home tile centre.
					int distX = Math.abs(hero.screenX + game.scrollX
							- (homeTileX * game.tileSize + game.tileSize / 2));
					int distY = Math.abs(hero.screenY + game.scrollY
							- (homeTileY * game.tileSize + game.tileSize / 2));
					// It reappears only when the home point is more than a screen width or a
					// screen height away from the hero.
					if (distX > GameCanvas.screenWidth
							|| distY > GameCanvas.screenHeight) {
						pixelY = homeTileY * game.tileSize + game.tileSize
								/ 2;
						pixelX = homeTileX * game.tileSize + game.tileSize
								/ 2;
						state = 1;
						frameIndex = 0;
					}
				}
				break;
			case 1:
				// The index wraps before it is used, so the hitBoxes lookup below always stays
				// inside the row.
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (hero.overlapsFrame(facing, hitBoxes[frames[state][frameIndex]],
						pixelX, pixelY)) {
					// Contact damage; the second argument is -1 here, while attack animations pass
					// 0.
					hero.takeDamage(attackPower, -1);
				}
				if (facing == 0) {
					pixelX += speed;
					// Turns at home centre ± patrolRange: with centre 200 and patrolRange 48, it
					// reverses at ≥ 248 and ≤ 152.
					if (pixelX >= homeTileX * game.tileSize + game.tileSize
							/ 2 + patrolRange) {
						facing = 1;
					}
				} else {
					pixelX -= speed;
					if (pixelX <= homeTileX * game.tileSize + game.tileSize
							/ 2 - patrolRange) {
						facing = 0;
					}
				}
				break;
			}
			break;

		// Kind 11 travels one way only, and only while the player is within its 11-column by
		// 13-row window. It resets once it crosses a side of the view.
		case 11:
			switch (state) {
			case 0:
				// No distance check here, so it can reappear in view; after a hit the wait is 2500
				// ms because handleHit sets stateTimer 2000 ms ahead.
				if ((System.currentTimeMillis() - stateTimer) > 500) {
					pixelY = homeTileY * game.tileSize + game.tileSize / 2;
					pixelX = homeTileX * game.tileSize + game.tileSize / 2;
					state = 1;
					frameIndex = 0;
				}
				break;
			case 1:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (hero.overlapsFrame(facing, hitBoxes[frames[state][frameIndex]],
						pixelX, pixelY)) {
					hero.takeDamage(attackPower, -1);
				}
				if (isPlayerNear()) {
					switch (facing) {
					case 0:
						pixelX += speed;
						if (pixelX >= game.scrollX + GameCanvas.screenWidth) {
							state = 0;
							frameIndex = 0;
							stateTimer = System.currentTimeMillis();
						}
						break;
					case 1:
						pixelX -= speed;
						if (pixelX <= game.scrollX) {
							state = 0;
							frameIndex = 0;
							stateTimer = System.currentTimeMillis();
						}
						break;
					}
				}
				break;
			}
			break;

		case 12:
			switch (state) {
			case 0:
				// Waits 3000 ms (5000 ms after a hit) and then needs the hero a screen away before
				// returning home.
				if ((System.currentTimeMillis() - stateTimer) > 3000) {
					int distX = Math.abs(hero.screenX + game.scrollX
							- (homeTileX * game.tileSize + game.tileSize / 2));
					int distY = Math.abs(hero.screenY + game.scrollY
							- (homeTileY * game.tileSize + game.tileSize / 2));
					if (distX > GameCanvas.screenWidth
							|| distY > GameCanvas.screenHeight) {
						pixelY = homeTileY * game.tileSize + game.tileSize
								/ 2;
						pixelX = homeTileX * game.tileSize + game.tileSize
								/ 2;
						state = 2;
						frameIndex = 0;
					}
				}
				break;
			case 2:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (hero.overlapsFrame(facing, hitBoxes[frames[state][frameIndex]],
						pixelX, pixelY)) {
					hero.takeDamage(attackPower, -1);
				}
				if (isPlayerNear()) {
					// Kind 12 rises at verticalSpeed while the player is near and resets once it
					// reaches the top of the view.
					pixelY -= verticalSpeed;
					if (pixelY <= game.scrollY) {
						state = 0;
						frameIndex = 0;
						stateTimer = System.currentTimeMillis();
					}
				}
				break;
			}
			break;

		// Kind 13: subPhase 0 patrols horizontally; subPhases 1 and 2 bob vertically within home
		// centre ± patrolRange while facing the hero's column.
		case 13:
			switch (state) {
			case 0:
				if ((System.currentTimeMillis() - stateTimer) > 5000) {
					int distX = Math.abs(hero.screenX + game.scrollX
							- (homeTileX * game.tileSize + game.tileSize / 2));
					int distY = Math.abs(hero.screenY + game.scrollY
							- (homeTileY * game.tileSize + game.tileSize / 2));
					if (distX > GameCanvas.screenWidth
							|| distY > GameCanvas.screenHeight) {
						pixelY = homeTileY * game.tileSize + game.tileSize
								/ 2;
						pixelX = homeTileX * game.tileSize + game.tileSize
								/ 2;
						state = 3;
						frameIndex = 0;
					}
				}
				break;
			case 3:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (hero.overlapsFrame(facing, hitBoxes[frames[state][frameIndex]],
						pixelX, pixelY)) {
					hero.takeDamage(attackPower, -1);
				}
				switch (subPhase) {
				case 0:
					if (facing == 0) {
						pixelX += speed;
						if (pixelX >= homeTileX * game.tileSize
								+ game.tileSize / 2 + patrolRange) {
							facing = 1;
						}
					} else {
						pixelX -= speed;
						if (pixelX <= homeTileX * game.tileSize
								+ game.tileSize / 2 - patrolRange) {
							facing = 0;
						}
					}
					break;
				case 1:
					// Facing is left unchanged when the hero is in the same column.
					if (hero.tileCol > tileX) {
						facing = 0;
					} else if (hero.tileCol < tileX) {
						facing = 1;
					}
					pixelY += verticalSpeed;
					if (pixelY >= homeTileY * game.tileSize + game.tileSize
							/ 2 + patrolRange) {
						subPhase = 2;
					}
					break;
				case 2:
					if (hero.tileCol > tileX) {
						facing = 0;
					} else if (hero.tileCol < tileX) {
						facing = 1;
					}
					pixelY -= verticalSpeed;
					if (pixelY <= homeTileY * game.tileSize + game.tileSize
							/ 2 - patrolRange) {
						subPhase = 1;
					}
					break;
				}
				break;
			}
			break;

		// Kind 14 repeats the kind 10 horizontal patrol, but uses animation row 4 and respawns
		// into state 4.
		case 14:
			switch (state) {
			case 0:
				if ((System.currentTimeMillis() - stateTimer) > 5000) {
					int distX = Math.abs(hero.screenX + game.scrollX
							- (homeTileX * game.tileSize + game.tileSize / 2));
					int distY = Math.abs(hero.screenY
							+ game.scrollY
							- (homeTileY * game.tileSize + game.tileSize / 2));
					if (distX > GameCanvas.screenWidth
							|| distY > GameCanvas.screenHeight) {
						pixelY = homeTileY * game.tileSize + game.tileSize
								/ 2;
						pixelX = homeTileX * game.tileSize + game.tileSize
								/ 2;
						state = 4;
						frameIndex = 0;
					}
				}
				break;
			case 4:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (hero.overlapsFrame(facing, hitBoxes[frames[state][frameIndex]],
						pixelX, pixelY)) {
					hero.takeDamage(attackPower, -1);
				}
				if (facing == 0) {
					pixelX += speed;
					if (pixelX >= homeTileX * game.tileSize + game.tileSize
							/ 2 + patrolRange) {
						facing = 1;
					}
				} else {
					pixelX -= speed;
					if (pixelX <= homeTileX * game.tileSize + game.tileSize
							/ 2 - patrolRange) {
						facing = 0;
					}
				}
				break;
			}
			break;

		// Kind 15 idles in state 5 and strikes in state 6 when the player is within its hit box.
		case 15:
			switch (state) {
			case 0:
				if ((System.currentTimeMillis() - stateTimer) > 1000) {
					int distX = Math.abs(hero.screenX + game.scrollX
							- (homeTileX * game.tileSize + game.tileSize / 2));
					int distY = Math.abs(hero.screenY
							+ game.scrollY
							- (homeTileY * game.tileSize + game.tileSize / 2));
					if (distX > GameCanvas.screenWidth
							|| distY > GameCanvas.screenHeight) {
						pixelY = homeTileY * game.tileSize + game.tileSize
								/ 2;
						pixelX = homeTileX * game.tileSize + game.tileSize
								/ 2;
						state = 5;
						frameIndex = 0;
					}
				}
				break;
			case 5:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				// Needs 2000 ms since the last strike, then the hero inside this frame's hit box,
				// then a 1-in-6 roll (result 4) on that tick.
				if (System.currentTimeMillis() - stateTimer > 2000) {
					if (hero.overlapsFrame(facing,
							hitBoxes[frames[state][frameIndex]], pixelX, pixelY)) {
						if (game.nextRandom(6) == 4) {
							setState(6);
						}
					}
				}
				break;
			case 6:
				// Turns toward the hero's world x each tick of the strike.
				int heroX = hero.screenX + game.scrollX;
				if (heroX <= pixelX && facing != 1) {
					facing = 1;
				} else if (heroX > pixelX && facing != 0) {
					facing = 0;
				}
				// Only odd frames can hurt, so a 6-frame strike can hit on frames 1, 3 and 5, up
				// to three times.
				if (frameIndex % 2 == 1
						&& hero.overlapsFrame(facing,
								hitBoxes[frames[state][frameIndex]], pixelX,
								pixelY)) {
					hero.takeDamage(attackPower, 0);
				}
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
					setState(5);
					// A new timestamp restarts the 2000 ms rest before the next strike.
					stateTimer = System.currentTimeMillis();
				}
				break;
			}
			break;

		// Kind 21 boss: state 0 idle, 1 chase, 2 melee, 3 firing, 4 hurt, 5 death.
		case 21:
			switch (state) {
			case 0:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				// patrolRange doubles as the "boss intro already shown" flag
				if (patrolRange == 0) {
					// Fixed trigger tiles: the hero must reach row 19 or below and column 65 or
					// more.
					if (hero.tileRow >= 19 && hero.tileCol >= 65) {
						patrolRange = patrolRange + 1;
						game.scriptStep = 0;
						game.showDialogue(0);
					}
				} else if (isPlayerNear()) {
					// Faces the hero before switching to the chase state.
					if (hero.tileCol >= tileX) {
						facing = 0;
					} else {
						facing = 1;
					}
					setState(1);
				}
				break;
			case 1:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				// Each tick has a 1-in-2 chance to act, so it moves at about half its nominal
				// speeds.
				if (isPlayerNear()) {
					if (game.nextRandom(2) == 1) {
						int rowDelta = tileY - hero.tileRow;
						if (rowDelta > 0) {
							moveUp(verticalSpeed);
						} else if (rowDelta < 0) {
							moveDown(verticalSpeed);
						}
						int colDelta = tileX - hero.tileCol;
						// It first lines up on the hero's row; attacks are considered only on the
						// same row and at least 500 ms after the last attack ended.
						if (rowDelta == 0) {
							if (System.currentTimeMillis() - stateTimer >= 500) {
								int random = game.nextRandom(4);
								// Example: tileX 70, hero column 67 gives colDelta 3, so it faces
								// left; on a roll of 1 it enters state 3 and spawns a 111
								// projectile at row tileY - 1, column 68.
								if (colDelta > 1) {
									facing = 1;
									if (random == 1 && colDelta <= 2) {
										setState(2);
									} else if (random == 1 && colDelta > 2
											&& colDelta <= 6) {
										setState(3);
										game.monsters.addElement(new Enemy(
												game, hero, tileY - 1,
												tileX - 2, 111, facing, 0));
									} else {
										moveLeft(speed);
									}
								} else if (colDelta < -1) {
									facing = 0;
									if (random == 1 && colDelta >= -2) {
										setState(2);
									} else if (random == 1 && colDelta < -2
											&& colDelta >= -6) {
										setState(3);
										game.monsters.addElement(new Enemy(
												game, hero, tileY - 1,
												tileX + 2, 111, facing, 0));
									} else {
										moveRight(speed);
									}
								} else {
									// Within one column of the hero it keeps walking in its
									// current direction.
									if (facing == 0) {
										moveRight(speed);
									} else {
										moveLeft(speed);
									}
								}
							}
						} else if (colDelta > 0) {
							facing = 1;
							moveLeft(speed);
						} else if (colDelta < 0) {
							facing = 0;
							moveRight(speed);
						}
					}
				} else {
					// player out of range: walk back home
					if (game.nextRandom(3) == 2) {
						if (tileY == homeTileY && tileX == homeTileX) {
							setState(0);
						} else {
							int rowDelta = tileY - homeTileY;
							if (rowDelta > 0) {
								moveUp(verticalSpeed);
							} else if (rowDelta < 0) {
								moveDown(verticalSpeed);
							}
							int colDelta = tileX - homeTileX;
							if (colDelta > 0) {
								facing = 1;
								moveLeft(speed);
							} else if (colDelta < 0) {
								facing = 0;
								moveRight(speed);
							}
						}
					}
				}
				break;
			case 2:
				// Odd frames only can hurt; the timestamp at the end starts the 500 ms gap before
				// the next attack.
				if (frameIndex % 2 == 1
						&& hero.overlapsFrame(facing,
								hitBoxes[frames[state][frameIndex]], pixelX,
								pixelY)) {
					hero.takeDamage(attackPower, 0);
				}
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
					stateTimer = System.currentTimeMillis();
				}
				break;
			case 3:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
					stateTimer = System.currentTimeMillis();
				}
				break;
			case 4:
				// Hurt animation; it returns to idle without a new timestamp.
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
				}
				break;
			case 5:
				// handleHit ignores hits while in states 4 and 5, so damage cannot stack during
				// these animations.
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
					// Death leaves a kind 9 Sprite one row above and removes this enemy from
					// game.monsters.
					game.obstacles.addElement(new Sprite(game, hero,
							tileY - 1, tileX, 9, 0, 0));
					game.monsters.removeElement(this);
				}
				break;
			}
			break;

		// Kind 22 boss: states 0 idle, 1 walk, 2 melee, 3 hurt, 4 defeat, 5 firing.
		case 22:
			switch (state) {
			case 0:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (patrolRange == 0) {
					// Intro trigger: hero in rows 25–27 and column 67 or more, showing dialogue
					// 13.
					if (hero.tileRow >= 25 && hero.tileRow <= 27 && hero.tileCol >= 67) {
						patrolRange = patrolRange + 1;
						game.scriptStep = 13;
						game.showDialogue(13);
					}

				} else if (isPlayerNear()) {
					int heroX = hero.screenX + game.scrollX;
					// Turning toward the hero uses up the tick; an action is rolled only once it
					// is already facing the hero and 500 ms have passed since the last attack.
					if (heroX <= pixelX && facing != 1) {
						facing = 1;
					} else if (heroX > pixelX && facing != 0) {
						facing = 0;
					} else {
						if (System.currentTimeMillis() - stateTimer >= 500) {
							int distance = Math.abs(hero.tileCol - tileX);
							// Roll 0 means melee at 2–3 columns, roll 1 means a 222 projectile at
							// 4–8 columns placed one row up and one column ahead, and roll 2 means
							// walking if ground lies ahead; rolls 3–5 do nothing.
							switch (game.nextRandom(6)) {
							case 0:
								if (distance > 1 && distance <= 3) {
									setState(2);
								}
								break;
							case 1:
								if (distance > 3 && distance < 9) {
									setState(5);
									if (facing == 0) {
										game.monsters
												.addElement(new Enemy(game,
														hero, tileY - 1,
														tileX + 1, 222, facing,
														0));
									} else {
										game.monsters
												.addElement(new Enemy(game,
														hero, tileY - 1,
														tileX - 1, 222, facing,
														0));
									}
								}
								break;
							case 2:
								if (isPlatformAhead()) {
									setState(1);
									if (facing == 0) {
										moveRight(speed);
									} else {
										moveLeft(speed);
									}
								}
								break;
							}
						}
					}
				}
				break;
			case 1:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (facing == 0) {
					// Distance is signed in the facing direction, so a hero behind the boss gives
					// a negative value and never triggers an attack here.
					int distance = (hero.tileCol - tileX);
					switch (game.nextRandom(3)) {
					case 0:
						if (distance > 1 && distance <= 3) {
							setState(2);
						}
						break;
					case 1:
						if (distance > 3 && distance < 9) {
							setState(5);
							if (facing == 0) {
								game.monsters.addElement(new Enemy(game,
										hero, tileY - 1, tileX + 1, 222,
										facing, 0));
							} else {
								game.monsters.addElement(new Enemy(game,
										hero, tileY - 1, tileX - 1, 222,
										facing, 0));
							}
						}
						break;
					default:
						// Keeps walking while ground is ahead; at a gap it idles and turns around.
						if (isPlatformAhead()) {
							moveRight(speed);
						} else {
							setState(0);
							facing = 1;
						}
						break;
					}
				} else {
					int distance = (tileX - hero.tileCol);
					switch (game.nextRandom(3)) {
					case 0:
						if (distance > 1 && distance <= 3) {
							setState(2);
						}
						break;
					case 1:
						if (distance > 3 && distance < 9) {
							setState(5);
							if (facing == 0) {
								game.monsters.addElement(new Enemy(game,
										hero, tileY - 1, tileX + 1, 222,
										facing, 0));
							} else {
								game.monsters.addElement(new Enemy(game,
										hero, tileY - 1, tileX - 1, 222,
										facing, 0));
							}
						}
						break;
					default:
						if (isPlatformAhead()) {
							moveLeft(speed);
						} else {
							setState(0);
							facing = 0;
						}
						break;
					}
				}
				break;
			case 2:
				if (frameIndex % 2 == 1
						&& hero.overlapsFrame(facing,
								hitBoxes[frames[state][frameIndex]], pixelX,
								pixelY)) {
					hero.takeDamage(attackPower, 0);
				}
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
					stateTimer = System.currentTimeMillis();
				}
				break;
			case 3:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
				}
				break;
			case 4:
				// Defeat: after the last frame it holds that frame and sets dialogue 15; unlike
				// the other bosses it is not removed here.
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = frames[state].length - 1;
					game.scriptStep = 15;
					game.showDialogue(15);
				}
				break;
			case 5:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
					stateTimer = System.currentTimeMillis();
				}
				break;
			}
			break;

		// Kind 23 boss: like kind 22 but without the 500 ms gate. Its state 5 is a dash that moves
		// the boss itself instead of spawning a projectile.
		case 23:
			switch (state) {
			case 0:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (patrolRange == 0) {
					// Intro trigger: hero in rows 9–11 and column 67 or more, showing dialogue 5.
					if (hero.tileRow >= 9 && hero.tileRow <= 11 && hero.tileCol >= 67) {
						patrolRange = patrolRange + 1;
						game.scriptStep = 5;
						game.showDialogue(5);
					}
				} else if (isPlayerNear()) {
					int heroX = hero.screenX + game.scrollX;
					if (heroX <= pixelX && facing != 1) {
						facing = 1;
					} else if (heroX > pixelX && facing != 0) {
						facing = 0;
					} else {
						int distance = Math.abs(hero.tileCol - tileX);
						switch (game.nextRandom(6)) {
						case 0:
							if (distance > 1 && distance <= 3) {
								setState(2);
							}
							break;
						case 1:
							// The dash is chosen at 4–6 columns, a shorter reach than boss 22's
							// projectile.
							if (distance > 3 && distance < 7) {
								setState(5);
							}
							break;
						case 2:
							if (isPlatformAhead()) {
								setState(1);
								if (facing == 0) {
									moveRight(speed);
								} else {
									moveLeft(speed);
								}
							}
							break;
						}
					}
				}
				break;
			case 1:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
				}
				if (facing == 0) {
					int distance = (hero.tileCol - tileX);
					switch (game.nextRandom(3)) {
					case 0:
						if (distance > 1 && distance <= 3) {
							setState(2);
						}
						break;
					case 1:
						if (distance > 3 && distance < 7) {
							setState(5);
						}
						break;
					default:
						if (isPlatformAhead()) {
							moveRight(speed);
						} else {
							setState(0);
							facing = 1;
						}
						break;
					}
				} else {
					int distance = (tileX - hero.tileCol);
					switch (game.nextRandom(3)) {
					case 0:
						if (distance > 1 && distance <= 3) {
							setState(2);
						}
						break;
					case 1:
						if (distance > 3 && distance < 7) {
							setState(5);
						}
						break;
					default:
						if (isPlatformAhead()) {
							moveLeft(speed);
						} else {
							setState(0);
							facing = 0;
						}
						break;
					}
				}
				break;
			case 2:
				if (frameIndex % 2 == 1
						&& hero.overlapsFrame(facing,
								hitBoxes[frames[state][frameIndex]], pixelX,
								pixelY)) {
					hero.takeDamage(attackPower, 0);
				}
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
				}
				break;
			case 3:
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
				}
				break;
			case 4:
				frameIndex++;
				// Dialogue 10 is requested once, on the first frame advance of the death
				// animation.
				if (frameIndex == 1) {
					game.scriptStep = 10;
					game.showDialogue(10);
				}
				if (frameIndex >= frames[state].length) {
					frameIndex = 0;
					game.monsters.removeElement(this);
					game.obstacles.addElement(new Sprite(game, hero,
							tileY - 1, tileX, 9, 0, 0));
				}
				break;
			case 5:
				// The dash moves speed pixels per tick without going through moveLeft/moveRight,
				// so the map-edge clamping does not apply.
				if (facing == 0) {
					pixelX += speed;
				} else {
					pixelX -= speed;
				}
				if (frameIndex % 2 == 1
						&& hero.overlapsFrame(facing,
								hitBoxes[frames[state][frameIndex]], pixelX,
								pixelY)) {
					hero.takeDamage(attackPower, 0);
				}
				frameIndex++;
				if (frameIndex >= frames[state].length) {
					setState(0);
				}
				break;
			}
			break;
		}
		// Integer division gives the containing tile: pixelX 75 with tileSize 16 yields column 4.
		tileY = pixelY / game.tileSize;
		tileX = pixelX / game.tileSize;
	}

	/**
	 * Vertical platform for kind 1. In phase 0 it moves freely and takes on a landing rider; in
	 * phase 1 it carries the rider by the same step; phase 2 is a 400 ms spell in which no one can
	 * board.
	 */
	public void updatePatrolY() {
		switch (phase) {
		case 0:
			switch (subPhase) {
			case 0:
				pixelY += verticalSpeed;
				// Reverses at home centre ± patrolRange: with centre 200 and patrolRange 32, at ≥
				// 232 downward and ≤ 168 upward.
				if (pixelY >= homeTileY * game.tileSize + game.tileSize / 2
						+ patrolRange) {
					subPhase = 1;
				}
				break;
			case 1:
				pixelY -= verticalSpeed;
				if (pixelY <= homeTileY * game.tileSize + game.tileSize / 2
						- patrolRange) {
					subPhase = 0;
				}
				break;
			}
			if ((hero.state == 6 || hero.state == 7)
					&& hero.overlapsHitBox(facing, touchBoxes[frames[state][frameIndex]],
							pixelX, pixelY)) {
				// Places the rider 8 pixels above the anchor in screen coordinates; the collapsing
				// platform uses 20.
				hero.screenY = pixelY - game.scrollY - 8;
				hero.disabled = true;
				hero.setState(8);
				phase = 1;
				System.out.println("ok is aboard repair");
			}
			break;

		case 1:
			// carry the player along with the platform
			switch (subPhase) {
			case 0:
				pixelY += verticalSpeed;
				// The hero is moved by the same step as the platform, so it stays aligned while
				// riding.
				hero.moveDown(verticalSpeed);
				if (pixelY >= homeTileY * game.tileSize + game.tileSize / 2
						+ patrolRange) {
					subPhase = 1;
				}
				break;
			case 1:
				pixelY -= verticalSpeed;
				hero.moveUp(verticalSpeed);
				if (pixelY <= homeTileY * game.tileSize + game.tileSize / 2
						- patrolRange) {
					subPhase = 0;
				}
				break;
			}
			// The rider is released when it stops touching without being in state 6 or 7, or at
			// once if it enters state 6 or 7.
			if (hero.state != 6 && hero.state != 7) {
				if (!hero.overlapsHitBox(facing, touchBoxes[frames[state][frameIndex]],
						pixelX, pixelY)) {
					hero.disabled = false;
					phase = 2;
					stateTimer = System.currentTimeMillis();
					System.out.println("111 no is aboard");
				}
			} else {
				phase = 2;
				hero.disabled = false;
				stateTimer = System.currentTimeMillis();
				System.out.println("no is aboard");
			}
			break;
		case 2:
			switch (subPhase) {
			case 0:
				pixelY += verticalSpeed;
				if (pixelY >= homeTileY * game.tileSize + game.tileSize / 2
						+ patrolRange) {
					subPhase = 1;
				}
				break;
			case 1:
				pixelY -= verticalSpeed;
				if (pixelY <= homeTileY * game.tileSize + game.tileSize / 2
						- patrolRange) {
					subPhase = 0;
				}
				break;
			}
			// After 400 ms the platform can be boarded again.
			if (System.currentTimeMillis() - stateTimer > 400) {
				phase = 0;
			}
			break;
		}
	}

	/**
	 * Horizontal counterpart of updatePatrolY for kind 0, with the same phases; the rider is
	 * carried with hero.moveRight/moveLeft.
	 */
	public void updatePatrolX() {
		switch (phase) {
		case 0:
			switch (subPhase) {
			case 0:
				pixelX += speed;
				if (pixelX >= homeTileX * game.tileSize + game.tileSize / 2
						+ patrolRange) {
					subPhase = 1;
				}
				break;
			case 1:
				pixelX -= speed;
				if (pixelX <= homeTileX * game.tileSize + game.tileSize / 2
						- patrolRange) {
					subPhase = 0;
				}
				break;
			}
			if ((hero.state == 6 || hero.state == 7)
					&& hero.overlapsHitBox(facing, touchBoxes[frames[state][frameIndex]],
							pixelX, pixelY)) {
				hero.screenY = pixelY - game.scrollY - 8;
				hero.disabled = true;
				hero.setState(8);
				phase = 1;
				System.out.println("ok is aboard repair");
			}
			break;

		case 1:
			// carry the player along with the platform
			switch (subPhase) {
			case 0:
				pixelX += speed;
				hero.moveRight(speed);
				if (pixelX >= homeTileX * game.tileSize + game.tileSize / 2
						+ patrolRange) {
					subPhase = 1;
				}
				break;
			case 1:
				pixelX -= speed;
				hero.moveLeft(speed);
				if (pixelX <= homeTileX * game.tileSize + game.tileSize / 2
						- patrolRange) {
					subPhase = 0;
				}
				break;
			}
			if (hero.state != 6 && hero.state != 7) {
				if (!hero.overlapsHitBox(facing, touchBoxes[frames[state][frameIndex]],
						pixelX, pixelY)) {
					hero.disabled = false;
					phase = 2;
					stateTimer = System.currentTimeMillis();
					System.out.println("111 no is aboard");
				}
			} else {
				phase = 2;
				hero.disabled = false;
				stateTimer = System.currentTimeMillis();
				System.out.println("no is aboard");
			}
			break;
		case 2:
			switch (subPhase) {
			case 0:
				pixelX += speed;
				if (pixelX >= homeTileX * game.tileSize + game.tileSize / 2
						+ patrolRange) {
					subPhase = 1;
				}
				break;
			case 1:
				pixelX -= speed;
				if (pixelX <= homeTileX * game.tileSize + game.tileSize / 2
						- patrolRange) {
					subPhase = 0;
				}
				break;
			}
			if (System.currentTimeMillis() - stateTimer > 400) {
				phase = 0;
			}
			break;
		}
	}

	/**
	 * Uses tile positions from the previous update. With tileX 50 and rangeX 7, columns 43–57
	 * count; with tileY 20 and rangeY 7, rows 14–27 count, since the upper bound is exclusive.
	 */
	public boolean isPlayerNear() {
		boolean near = false;
		int heroTileY = hero.tileRow;
		int heroTileX = hero.tileCol;
		if (heroTileX >= tileX - rangeX && heroTileX <= tileX + rangeX
				&& heroTileY <= tileY + rangeY && heroTileY > tileY - rangeY) {
			near = true;
		}
		return near;
	}

	/**
	 * Starts the new state's animation from frame 0; callers that need a timer set stateTimer
	 * themselves.
	 */
	public void setState(int newState) {
		frameIndex = 0;
		state = newState;
	}

	public boolean isPlatformAhead() {
		boolean found = false;
		int tile;
		if (facing == 0) {
			// Checks only the neighbouring tile in the facing direction on the enemy's own row.
			// True only when that id appears in hero.groundTiles.
			tile = game.world.getTile(tileY, tileX + 1);
		} else {
			tile = game.world.getTile(tileY, tileX - 1);
		}
		// Linear search; an empty groundTiles array means no ground and returns false.
		for (int i = 0; i < hero.groundTiles.length; i++) {
			if (tile == hero.groundTiles[i]) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * At the right limit it clamps, reverses facing and forces state 0, which ends a boss's walk
	 * or chase. With mapWidth 80, tileSize 16 and edgeGap 20, the limit is 1260. Because the test
	 * comes before the step, pixelX 1258 can reach 1263 and is clamped on the next call.
	 */
	public void moveRight(int step) {
		if (pixelX >= game.world.mapWidth * game.tileSize - edgeGap) {
			pixelX = game.world.mapWidth * game.tileSize - edgeGap;
			facing = facing == 0 ? 1 : 0;
			state = 0;
			frameIndex = 0;
		} else {
			pixelX += step;
		}
	}

	/**
	 * Clamps at the bottom limit only; facing and state are left unchanged.
	 */
	public void moveDown(int step) {
		if (pixelY >= game.world.mapHeight * game.tileSize - edgeGapY) {
			pixelY = game.world.mapHeight * game.tileSize - edgeGapY;
		} else {
			pixelY += step;
		}
	}

	/**
	 * Left-edge mirror of moveRight: it clamps to edgeGap, reverses facing and forces state 0.
	 */
	public void moveLeft(int step) {
		if (pixelX <= edgeGap) {
			pixelX = edgeGap;
			facing = facing == 0 ? 1 : 0;
			state = 0;
			frameIndex = 0;
		} else {
			pixelX -= step;
		}
	}

	/**
	 * Clamps at edgeGapY from the top, without changing state.
	 */
	public void moveUp(int step) {
		if (pixelY <= edgeGapY) {
			pixelY = edgeGapY;
		} else {
			pixelY -= step;
		}
	}

	/**
	 * Current frame's attack box, from the same frame id that update uses.
	 */
	public int[] getHitBox() {
		return hitBoxes[frames[state][frameIndex]];
	}

	public int[] getTouchBox() {
		return touchBoxes[frames[state][frameIndex]];
	}

	/**
	 * Only kind 3 looks at hitType, and only hitType -1 breaks it. Creatures hide and respawn, and
	 * bosses lose health.
	 */
	protected void handleHit(int damage, int hitType) {
		switch (kind) {
		case 3:
			if (hitType == -1) {
				switch (state) {
				case 4:
					// breakable block: clear the 2x2 tiles it occupied
					state = 5;
					// Clears the 2x2 tiles of the home tile and its right, upper and upper-right
					// neighbours.
					game.world.setTile(homeTileY, homeTileX, (short) 0);
					game.world.setTile(homeTileY, homeTileX + 1, (short) 0);
					game.world.setTile(homeTileY - 1, homeTileX, (short) 0);
					game.world.setTile(homeTileY - 1, homeTileX + 1, (short) 0);
					break;
				}
			}
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			// A future timestamp lengthens the hidden time: kind 10's 5000 ms wait becomes 7000 ms
			// after the hit.
			stateTimer = System.currentTimeMillis() + 2000;
			state = 0;
			frameIndex = 0;
			break;
		case 21:
			// Hits during the hurt or death animation are ignored, so a boss with health 6 needs
			// six separate hits of damage 1.
			if (state == 5 || state == 4) {
				return;
			}
			health -= damage;
			if (health <= 0) {
				setState(5);
			} else {
				setState(4);
			}
			break;
		case 22:
		case 23:
			if (state == 3 || state == 4) {
				return;
			}
			health -= damage;
			if (health <= 0) {
				setState(4);
			} else {
				setState(3);
			}
			break;
		}
	}

	/**
	 * Drops all references; any later update or render would then dereference null fields.
	 */
	protected void release() {
		game = null;
		hero = null;
		frames = null;
		spriteParts = null;
		partRects = null;
		touchBoxes = null;
		hitBoxes = null;
		spriteImage = null;
	}

	/**
	 * Needs game already set; every table is looked up by the same sheet name, so kinds sharing a
	 * name share one animation layout.
	 */
	public void loadSprites(String name) {
		frames = game.getActions(name);
		spriteParts = game.getFrames(name);
		partRects = game.getModules(name);
		touchBoxes = game.getCollisions(name);
		hitBoxes = game.getAttacks(name);
		spriteImage = game.getSheet(name);
	}

}
