import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map object whose behaviour depends on kind. Kinds 0, 1 and 4 are drawn through map.paintFrame,
 * where frameLength selects the animation. Kinds 6 to 10 use their own strip images.
 */
public class Sprite {

	protected Player	map;
	protected GameCanvas	game;

	protected int		tileX, tileY;
	protected int		centerX, centerY;
	protected int		frameLength;
	protected int		frame;
	protected int		width, height;
	protected int		direction;
	protected int		state;

	protected long		timer;
	protected int		speed;
	protected Image		image;
	protected int		kind;
	protected int		offsets[][];

	public Sprite( GameCanvas game, Player map, int x, int y, int type, int dir, int speedX ) {
		this.game	= game;
		this.map	= map;
		this.tileX	= x;
		this.tileY	= y;
		// The constructor's x is the tile row and y is the tile column. centerX is the pixel
		// centre of column y: with tileSize 16 and y 3 it is 56.
		centerX		= (tileY * this.game.tileSize) + (this.game.tileSize / 2);
		centerY		= (tileX * this.game.tileSize) + (this.game.tileSize / 2);
		kind		= type;

		switch (kind) {
			case 0:
				image		= null;
				width		= 20;
				height		= 15;
				direction	= this.game.nextRandom(2);
				frameLength	= 16;
				break;
			case 1: // banger
				image		= null;
				width		= 20;
				height		= 15;
				direction	= dir;
				frameLength	= 17;
				// Each frame moves the banger by dx, dy. dx is mirrored when direction is not 0,
				// and it stops moving after the seventh frame.
				offsets		= new int[][] { {  8, -3 }, {  8, -4 }, {  8, -5 }, {  8,  3 }, {  6,  4 }, {  4,  5 }, {  2, 13 } };
				break;
			case 4:
				image = null;
				width = 25;
				height = 20;
				direction = this.game.nextRandom(2);
				frameLength = 23;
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
                    // A margin of one width and one height around the screen is still treated as
                    // visible.
                    if ( centerX > screenX - width && centerX < screenX + GameCanvas.screenWidth + width )
                    {
                        if ( centerY > screenY - height && centerY < screenY + GameCanvas.screenHeight + height )
                        {
							map.paintFrame( g, centerX - screenX, centerY - screenY, direction, frameLength, frame );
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
						map.paintFrame( g, centerX - screenX, centerY - screenY, direction, frameLength, frame );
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
                        // The image is a strip of frames, each width wide. The clip shows frame
                        // number frame.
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
		    // While state is 0 the sprite is drawn and can be hit. A hit adds 1 to map.ammo[2]
		    // and hides the sprite until the player is more than a screen away from its spawn
		    // tile.
		    case 0:
		        if ( state == 0 )
		        {
					if ( map.overlapsFrame(direction, map.collisionBoxes[map.stateFrames[frameLength][frame]],
		            		   centerX, centerY) == true )
		            {
		                state = 1;
						map.ammo[2]++;
		                GameCanvas.log( "has banger !" );
		            }
		        }
		        else
		        {
					// Uses the spawn tile, not centerX, with the same swapped axes as the
					// constructor.
					int checkX = Math.abs( map.screenX + game.scrollX - (tileY * game.tileSize + game.tileSize / 2) );
					int checkY = Math.abs( map.screenY + game.scrollY - (tileX * game.tileSize + game.tileSize / 2) );

					if ( checkX > GameCanvas.screenWidth || checkY > GameCanvas.screenHeight )
		            {
		                state = 0;
		                GameCanvas.log( "view banger !" );
		            }
		        }
		
		        break;

			case 1: // banger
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
					map.attackEnemies(direction, frameLength, frame, centerX, centerY);
				}
		
				frame++;
		
				// The sprite removes itself after the last frame of its animation.
				if ( frame >= map.stateFrames[frameLength].length )
				{
		            // khi den frame toi da thi remove di
		            game.obstacles.removeElement( this );
		
		            GameCanvas.log( "banger boom !" );
				}
		
				break;

			case 4:
				if ( map.overlapsFrame( direction, map.collisionBoxes[map.stateFrames[frameLength][frame]],
				   				  centerX, centerY ) == true )
				{
					map.ammo[1] = 9;
	
					game.obstacles.removeElement( this );
					GameCanvas.log( "quan tao !" );
				}
			
				break;
			case 6:
				// Kinds 6 to 8 cycle through three frames. Kind 9 has one frame.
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
				// Until triggered, direction is 0. A hit while map.hasKey is 1 sets it to 1. The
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

	protected void release() {
		map			= null;
		game		= null;
		image		= null;
		offsets		= null;
	}

	/**
	 * Overlap test: the distances between centres are compared with half the summed sizes. For
	 * example, a player box 10 wide and a sprite 20 wide overlap when the centres are no more than
	 * 15 px apart.
	 */
	private void checkCollision() {
		int pos = 0;
		int rel[] = null;
		int proX = 0;
		int colX = 0;
		int colY = 0;
		int realX = 0;
		int realY = 0;
		int rightX = 0;
		int rightY = 0;

		if (map.facing == 0) {
			pos		= map.stateFrames[map.state][map.frame];
			rel		= map.collisionBoxes[pos];
			proX	= map.drawOffsetX;
			// When facing is 0 the anchor is subtracted and the box runs from rel[0]. The mirrored
			// branch below adds the anchor and starts the box at -rel[2].
			colX	= map.screenX - proX;
			colY	= map.screenY - map.drawOffsetY;
			realX	= colX + rel[0];
			realY	= colY + rel[1];
			rightX	= rel[2] - rel[0];
			rightY	= rel[3] - rel[1];

			// Adding game.scrollX and game.scrollY puts the player box in the same coordinates as
			// centerX and centerY.
			int checkX = Math.abs( realX + (rightX / 2) + game.scrollX - centerX );
			int checkY = Math.abs( realY + (rightY / 2) + game.scrollY - centerY );

			if (checkX <= (rightX + width) / 2 && checkY <= (rightY + height) / 2) {
				switch (kind) {
					case 6:
						map.addScore(20);
						game.obstacles.removeElement( this );
						break;
					case 7:
						map.addScore(30);
						game.obstacles.removeElement( this );
						break;
					case 8:
						map.addScore(40);
						game.obstacles.removeElement( this );
						break;
					case 9:
						map.hasKey = 1;
						game.obstacles.removeElement( this );
						break;
					case 10:
						if (map.hasKey == 1) {
							direction++;
							map.setState(0);
							map.mode = 1;
						}
						break;
				}
			}
		} else {
			// facing the other way: the hit box is mirrored horizontally
			pos		= map.stateFrames[map.state][map.frame];
			rel		= map.collisionBoxes[pos];
			proX	= map.drawOffsetX;
			colX	= map.screenX + proX;
			colY	= map.screenY - map.drawOffsetY;
			realX	= colX - rel[2];
			realY	= colY + rel[1];
			rightX	= rel[2] - rel[0];
			rightY	= rel[3] - rel[1];
	
			int checkX = Math.abs( realX + (rightX / 2) + game.scrollX - centerX );
			int checkY = Math.abs( realY + (rightY / 2) + game.scrollY - centerY );

			if (checkX <= (rightX + width) / 2 && checkY <= (rightY + height) / 2) {
				switch (kind) {
					case 6:
						// Facing the other way gives a larger bonus than facing 0: 30, 40 and 50
						// instead of 20, 30 and 40.
						map.addScore(30);
						game.obstacles.removeElement( this );
						break;
					case 7:
						map.addScore(40);
						game.obstacles.removeElement( this );
						break;
					case 8:
						map.addScore(50);
						game.obstacles.removeElement( this );
						break;
					case 9:
						map.hasKey = 1;
						game.obstacles.removeElement( this );
						break;
					case 10:
						if (map.hasKey == 1) {
							direction++;
							map.setState(0);
							map.mode = 1;
						}
						break;
				}
			}
		}
	}
}
