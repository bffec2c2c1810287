/*
 * Places a game object at a map tile and gives it behaviour that depends on its kind. Each update
 * advances its frame, moves it, or tests it against the player and applies an effect, and paint
 * draws it at its world position minus the screen position. Kinds 0, 1 and 4 use the player's
 * animation tables and collision boxes. Kinds 6 to 10 show single image strips and are tested by
 * checkCollision against the player's current hit box. Effects change shared state on the player
 * (ammo, score, hasKey, mode) and on the game (the obstacles list and stage dialogue), and a
 * sprite removes itself from game.obstacles when it is finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map object whose behaviour depends on kind. Kinds 0, 1 and 4 are drawn through
 * player.paintFrame, where animationState selects the animation. Kinds 6 to 10 use their own strip
 * images.
 */
public class Sprite {

	protected Player	player;
	protected GameCanvas	game;

	/**
	 * Spawn tile, which stays fixed; centerX and centerY hold the current centre in world pixels,
	 * and only kind 1 moves it.
	 */
	protected int		tileRow, tileCol;
	protected int		centerX, centerY;
	protected int		animationState;
	protected int		frame;
	/**
	 * Size in pixels, used as the culling margin in paint, as the frame width within the image
	 * strip, and as the sprite's side of the overlap test in checkCollision.
	 */
	protected int		width, height;
	/**
	 * Facing used for drawing and movement; kind 10 reuses it as a trigger counter.
	 */
	protected int		direction;
	/**
	 * Used only by kind 0: 0 means visible and collectable, 1 means collected.
	 */
	protected int		state;

	protected long		timer;
	protected int		speed;
	protected Image		image;
	protected int		kind;
	/**
	 * Per-frame (dx, dy) steps for kind 1; dx is negated when direction is not 0.
	 */
	protected int		offsets[][];

	public Sprite( GameCanvas game, Player player, int row, int col, int type, int dir, int speedX ) {
		this.game	= game;
		this.player	= player;
		this.tileRow	= row;
		this.tileCol	= col;
		// centerX is the pixel centre of the tile column: with tileSize 16 and col 3 it is 56.
		centerX		= (tileCol * this.game.tileSize) + (this.game.tileSize / 2);
		centerY		= (tileRow * this.game.tileSize) + (this.game.tileSize / 2);
		kind		= type;

		// Any kind not listed here keeps a null image and zero size.
		switch (kind) {
			case 0:
				image		= null;
				width		= 20;
				height		= 15;
				direction	= this.game.nextRandom(2);
				animationState	= 16;
				break;
			case 1: // banger
				image		= null;
				width		= 20;
				height		= 15;
				direction	= dir;
				animationState	= 17;
				offsets		= new int[][] { {  8, -3 }, {  8, -4 }, {  8, -5 }, {  8,  3 }, {  6,  4 }, {  4,  5 }, {  2, 13 } };
				break;
			case 4:
				image = null;
				width = 25;
				height = 20;
				direction = this.game.nextRandom(2);
				animationState = 23;
				break;

			case 6:
				image = GameCanvas.loadImage("/v6.png");
				width = 23;
				height = 21;
				direction = this.game.nextRandom(2);
				break;
			case 7:
				image = GameCanvas.loadImage("/v7.png");
				width = 17;
				height = 17;
				direction = this.game.nextRandom(2);
				break;
			case 8:
				image = GameCanvas.loadImage("/v8.png");
				width = 18;
				height = 18;
				direction = this.game.nextRandom(2);
				break;

			case 9:
				image = GameCanvas.loadImage("/v9.png");
				width = 11;
				height = 18;
				direction = 0;
				break;
			case 10:
				image = GameCanvas.loadImage("/v10.png");
				width = 19;
				height = 17;
				direction = 0;
				break;
		}
	}

	public void paint( Graphics g, int screenX, int screenY )
    {
        switch ( kind )
        {
            case 0:
                if ( state == 0 )
                {
                    // Draws only while the centre lies within one sprite size of the screen edges:
                    // with screenX 100, screenWidth 176 and width 20, centerX must be from 81 to
                    // 295.
                    if ( centerX > screenX - width && centerX < screenX + GameCanvas.screenWidth + width )
                    {
                        if ( centerY > screenY - height && centerY < screenY + GameCanvas.screenHeight + height )
                        {
							player.paintFrame( g, centerX - screenX, centerY - screenY, direction, animationState, frame );
                        }
                    }
                }

                break;

            case 1:
            case 4:
                if ( centerX > screenX - width && centerX < screenX + GameCanvas.screenWidth + width )
                {
                    if ( centerY > screenY - height && centerY < screenY + GameCanvas.screenHeight + height )
                    {
						player.paintFrame( g, centerX - screenX, centerY - screenY, direction, animationState, frame );
                    }
                }

                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if ( centerX > screenX - width && centerX < screenX + GameCanvas.screenWidth + width )
                {
                    if ( centerY > screenY - height && centerY < screenY + GameCanvas.screenHeight + height )
                    {
                        // The top-left corner is the centre minus half the size. Clipping to one
                        // cell and shifting the strip left by frame * width shows a single frame,
                        // so frame 2 of a 23-pixel strip is drawn 46 pixels left.
                        int x = centerX - screenX - width / 2;
                        int y = centerY - screenY - height / 2;

                        g.setClip( x, y, width, height );
                        g.drawImage( image, x - frame * width, y, 0 );
                    }
                }

                break;
        }
    }

	public void update() {
		switch ( kind )
		{
		    // While state is 0 the sprite is drawn and can be hit. A hit adds 1 to player.ammo[2]
		    // and hides the sprite until the player is more than a screen away from its spawn
		    // tile.
		    case 0:
		        if ( state == 0 )
		        {
					// overlapsFrame receives the collision box of this sprite's current animation
					// frame together with its centre.
					if ( player.overlapsFrame(direction, player.collisionBoxes[player.stateFrames[animationState][frame]],
		            		   centerX, centerY) == true )
		            {
		                state = 1;
						player.ammo[2]++;
		                GameCanvas.log( "has banger !" );
		            }
		        }
		        else
		        {
					// Uses the spawn tile, not centerX.
					int checkX = Math.abs( player.screenX + game.scrollX - (tileCol * game.tileSize + game.tileSize / 2) );
					int checkY = Math.abs( player.screenY + game.scrollY - (tileRow * game.tileSize + game.tileSize / 2) );

					if ( checkX > GameCanvas.screenWidth || checkY > GameCanvas.screenHeight )
		            {
		                state = 0;
		                GameCanvas.log( "view banger !" );
		            }
		        }
		
		        break;

			case 1: // banger
				// Frames past the end of offsets leave the position unchanged. On frame 0,
				// direction 0 moves by (+8, -3) and any other direction moves by (-8, -3).
				if (frame < offsets.length) {
					if (direction == 0) {
						centerX += offsets[frame][0];
						centerY += offsets[frame][1];
					} else {
						centerX -= offsets[frame][0];
						centerY += offsets[frame][1];
					}
				}

				// attackEnemies runs from frame 4 onward.
				if (frame > 3) {
					player.attackEnemies(direction, animationState, frame, centerX, centerY);
				}
		
				// frame is increased before the length test, so for a state with 10 frames the
				// sprite is removed on its tenth update.
				frame++;
		
				if ( frame >= player.stateFrames[animationState].length )
				{
		            // khi den frame toi da thi remove di
		            game.obstacles.removeElement( this );
		
		            GameCanvas.log( "banger boom !" );
				}
		
				break;

			case 4:
				if ( player.overlapsFrame( direction, player.collisionBoxes[player.stateFrames[animationState][frame]],
				   				  centerX, centerY ) == true )
				{
					// Sets the count to 9 rather than adding to it.
					player.ammo[1] = 9;
	
					game.obstacles.removeElement( this );
					GameCanvas.log( "quan tao !" );
				}
			
				break;
			case 6:
				// The pre-increment followed by modulo cycles the strip through frames 0, 1 and 2.
				frame = (++frame) % 3;
				checkCollision();
				break;
			case 7:
				frame = (++frame) % 3;
				checkCollision();
				break;
			case 8:
				frame = (++frame) % 3;
				checkCollision();
				break;
			case 9:
				frame = 0;
				checkCollision();
				break;

			case 10:
				// Until triggered, direction is 0. A hit while player.hasKey is 1 sets it to 1. The
				// frame then alternates 0 and 1, and after 10 more updates direction is above 10.
				// Only stages 2 and 4 then start a dialogue and remove the sprite. On other stages
				// it keeps counting.
				if (direction == 0) {
					frame = 0;
					checkCollision();
				} else {
					// direction counts the steps once it has been triggered
					frame = (direction++) % 2;
					if (direction > 10) {
						switch (game.stage)
						{
							case 2:
								game.scriptStep = 4;
								game.showDialogue(4);
								game.obstacles.removeElement( this );
								break;
							case 4:
								game.scriptStep = 12;
								game.showDialogue(12);
								game.obstacles.removeElement( this );
								break;
						}
					}

				}
				break;
		}
	}

	/**
	 * Drops the references to the player, the game, the strip image and the offsets, so the sprite
	 * must not be updated or painted afterwards.
	 */
	protected void release() {
		player		= null;
		game		= null;
		image		= null;
		offsets		= null;
	}

	/**
	 * Builds the player's current hit box in screen pixels and shifts it into world pixels with
	 * game.scrollX and game.scrollY. The sprite counts as hit when, on each axis, the two centres
	 * are no farther apart than half of the summed sizes. Kinds 6 to 8 then add score and remove
	 * themselves, kind 9 sets player.hasKey to 1 and removes itself, and kind 10 starts its count
	 * only while the player has the key.
	 */
	private void checkCollision() {
		int frameId = 0;
		int box[] = null;
		int anchorX = 0;
		int originX = 0;
		int originY = 0;
		int boxX = 0;
		int boxY = 0;
		int boxWidth = 0;
		int boxHeight = 0;

		if (player.facing == 0) {
			frameId		= player.stateFrames[player.state][player.frame];
			box		= player.collisionBoxes[frameId];
			anchorX	= player.drawOffsetX;
			// When facing is 0 the anchor is subtracted and the box runs from box[0]. The mirrored
			// branch below adds the anchor and starts the box at -box[2].
			originX	= player.screenX - anchorX;
			originY	= player.screenY - player.drawOffsetY;
			boxX	= originX + box[0];
			boxY	= originY + box[1];
			boxWidth	= box[2] - box[0];
			boxHeight	= box[3] - box[1];

			// For example, a 12-pixel-wide box against width 23 overlaps when checkX is at most
			// (12 + 23) / 2 = 17.
			int checkX = Math.abs( boxX + (boxWidth / 2) + game.scrollX - centerX );
			int checkY = Math.abs( boxY + (boxHeight / 2) + game.scrollY - centerY );

			if (checkX <= (boxWidth + width) / 2 && checkY <= (boxHeight + height) / 2) {
				switch (kind) {
					case 6:
						player.addScore(20);
						game.obstacles.removeElement( this );
						break;
					case 7:
						player.addScore(30);
						game.obstacles.removeElement( this );
						break;
					case 8:
						player.addScore(40);
						game.obstacles.removeElement( this );
						break;
					case 9:
						player.hasKey = 1;
						game.obstacles.removeElement( this );
						break;
					// Moves direction off 0 to start the kind-10 count, puts the player in state 0
					// and sets player.mode to 1.
					case 10:
						if (player.hasKey == 1) {
							direction++;
							player.setState(0);
							player.mode = 1;
						}
						break;
				}
			}
		} else {
			// facing the other way: the hit box is mirrored horizontally
			frameId		= player.stateFrames[player.state][player.frame];
			box		= player.collisionBoxes[frameId];
			anchorX	= player.drawOffsetX;
			originX	= player.screenX + anchorX;
			originY	= player.screenY - player.drawOffsetY;
			// The mirrored box spans from originX - box[2] to originX - box[0], so its width
			// matches the unmirrored case.
			boxX	= originX - box[2];
			boxY	= originY + box[1];
			boxWidth	= box[2] - box[0];
			boxHeight	= box[3] - box[1];
	
			int checkX = Math.abs( boxX + (boxWidth / 2) + game.scrollX - centerX );
			int checkY = Math.abs( boxY + (boxHeight / 2) + game.scrollY - centerY );

			if (checkX <= (boxWidth + width) / 2 && checkY <= (boxHeight + height) / 2) {
				// When facing this way, kinds 6, 7 and 8 add 30, 40 and 50 instead of 20, 30 and
				// 40.
				switch (kind) {
					case 6:
						player.addScore(30);
						game.obstacles.removeElement( this );
						break;
					case 7:
						player.addScore(40);
						game.obstacles.removeElement( this );
						break;
					case 8:
						player.addScore(50);
						game.obstacles.removeElement( this );
						break;
					case 9:
						player.hasKey = 1;
						game.obstacles.removeElement( this );
						break;
					case 10:
						if (player.hasKey == 1) {
							direction++;
							player.setState(0);
							player.mode = 1;
						}
						break;
				}
			}
		}
	}
}
