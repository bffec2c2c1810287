/*
 * Renders a tile map from four short layers that loadMap fills. The back and front layers are
 * composited into an off-screen buffer that acts as a wrapping ring, and the decor layer is drawn
 * straight to the screen by paint. The flags layer is only read and written through getTile and
 * setTile. Map tile (row, col) is kept at buffer cell (row % bufferRows, col % bufferCols), so
 * scrollUp, scrollDown, scrollLeft and scrollRight redraw only the rows or columns that come into
 * view, and paintBuffer stitches the wrapped parts together with four blits. loadMap must run
 * first to fill the layers and tileset, then scrollTo to fill the whole buffer, before any
 * scrolling or painting.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScroller {

	Image				tileImage;

	int					viewWidth, viewHeight, tileSize;

	/**
	 * tilesBack and tilesFront are indexed [row][col] and hold a tileset index plus 1, where
	 * drawTile skips 0; back is drawn before front, so front tiles cover it.
	 */
	short				tilesBack [][];
	short				tilesFront [][];
	/**
	 * Read and written only through getTile and setTile, and never drawn.
	 */
	short				flags [][];
	/**
	 * Drawn by paint directly on the target Graphics on each call, not through the buffer.
	 */
	short				decor [][];
	int					mapWidth, mapHeight;

	GameCanvas			host;

	/**
	 * Ring buffer one tile larger than the view in each direction, filled by scrollTo and the four
	 * scroll methods.
	 */
	Image				bufferImage;
	Graphics			bufferGraphics;

	int					bufferHeight, bufferWidth;
	int					bufferRows, bufferCols;
	int					tilesetRows, tilesetCols;

	/**
	 * Pixel offset inside the top-left tile, which the scroll methods keep between 0 and tileSize
	 * - 1.
	 */
	int					offsetX, offsetY;
	/**
	 * Map tile currently shown at the top left; paintBuffer uses it to find that tile's ring cell.
	 */
	int					startCol, startRow;
	int					targetCol, targetRow;

	public MapScroller( GameCanvas host, int viewW, int viewH, int tileSizePixels )
	{
		this.host = host;

		this.viewWidth = viewW;
		this.viewHeight = viewH;
		tileSize = tileSizePixels;

		// Rounds the view up to whole tiles and adds one more, so a partial tile fits at both
		// edges: viewW 176 with tileSize 16 gives 175 / 16 + 2 = 12 columns, or 192 pixels.
		bufferWidth = (viewW - 1) / tileSize + 2;
		bufferWidth *= tileSize;

		bufferHeight = (viewH - 1) / tileSize + 2;
		bufferHeight *= tileSize;

		bufferCols = bufferWidth / tileSize;
		bufferRows = bufferHeight / tileSize;

		try
		{
			bufferImage = Image.createImage( bufferWidth, bufferHeight );
		}
		catch ( Exception ex )
		{
			GameCanvas.log( "Scroller Constructor Exception: " + ex );
		}

		bufferGraphics = bufferImage.getGraphics();
	}

	// chinh toa do de ve background
	void scrollTo( int pixelX, int pixelY )
	{
		// Splits the pixel position into a whole tile and a remainder: pixelX 37 with tileSize 16
		// gives startCol 2 and offsetX 5.
		offsetX = pixelX % tileSize;
		offsetY = pixelY % tileSize;
		startCol = pixelX / tileSize;
		startRow = pixelY / tileSize;
		targetCol = pixelX / tileSize;
		targetRow = pixelY / tileSize;

		// Starts at the ring cell of the top-left tile. After bufferCols increments modulo
		// bufferCols, bufferX is back at this value for each new row.
		int bufferX = targetCol % bufferCols;
		int bufferY = targetRow % bufferRows;

		// Redraws every buffer cell, so startRow + bufferRows and startCol + bufferCols must not
		// exceed the map size, or the array access throws.
		for ( int y = 0; y < bufferRows; ++y )
		{
			for ( int x = 0; x < bufferCols; ++x )
			{
				drawTile( bufferX, bufferY, tilesBack[startRow + y][startCol + x] );
				drawTile( bufferX, bufferY, tilesFront[startRow + y][startCol + x] );

				++bufferX;

				bufferX %= bufferCols;
			}

			++bufferY;

			bufferY %= bufferRows;
		}
	}

	/**
	 * Draws one tile into buffer cell (col, row) by clipping to that cell and offsetting the whole
	 * tileset image so the wanted tile lies under the clip.
	 */
	private void drawTile( int col, int row, int tile )
	{
		if ( tile == 0 )
		{
			return;
		}

		--tile; // value = id tile + 1

		int startX = col * tileSize;
		int startY = row * tileSize;

		bufferGraphics.setClip( startX, startY, tileSize, tileSize );

		int y = startY;
		int x = startX;

		// With tilesetCols 8, tileSize 16 and stored value 11 (id 10), the tile sits at tileset
		// row 1, column 2, so the image is drawn 16 up and 32 left of the cell.
		y -= (tile / tilesetCols) * tileSize;
		x -= (tile % tilesetCols) * tileSize;

		bufferGraphics.drawImage( tileImage, x, y, 0 );
	}

	/**
	 * The ring cell of startCol lies (startCol % bufferCols) tiles into the buffer, so the buffer
	 * is shifted left by that amount plus offsetX, and the right, lower and diagonal copies fill
	 * in the wrapped part. With startCol 14, bufferCols 12, tileSize 16 and offsetX 5, x1 is x -
	 * 37 and the second copy starts at x + 155.
	 */
	void paintBuffer( Graphics g, int x, int y )
	{
		g.setClip( 0, 0, viewWidth, viewHeight );

		int x1 = x + (-(startCol % bufferCols) * tileSize - offsetX);
		int y1 = y + (-(startRow % bufferRows) * tileSize - offsetY);
		g.drawImage( bufferImage, x1, y1, 0 );

		x1 += bufferWidth;
		g.drawImage( bufferImage, x1, y1, 0 );

		y1 += bufferHeight;
		g.drawImage( bufferImage, x1, y1, 0 );

		x1 -= bufferWidth;
		g.drawImage( bufferImage, x1, y1, 0 );
	}

	void scrollUp( int pixels )
	{
		// Each pass of the loop uses up one tile of the move, so a move larger than tileSize
		// brings in several rows.
		offsetY -= pixels;

		while ( offsetY < 0 )
		{
			offsetY += tileSize;

			if ( startRow > 0 )
			{
				int bufferX = startCol % bufferCols;
				// New row startRow - 1 goes into the ring row that held the old bottom row,
				// startRow + bufferRows - 1, which has just left view.
				int bufferY = (startRow - 1) % bufferRows;

				for ( int x = 0; x < bufferCols; ++x )
				{
					drawTile( bufferX, bufferY, tilesBack[startRow - 1][startCol + x] );
					drawTile( bufferX, bufferY, tilesFront[startRow - 1][startCol + x] );

					++bufferX;

					bufferX %= bufferCols;
				}

				--startRow;
			}
			else
			{
				// At the top edge, the view stops at pixel offset 0 instead of going above row 0.
				offsetY = 0;
			}
		}
	}

	void scrollDown( int pixels )
	{
		offsetY += pixels;

		while ( offsetY >= tileSize )
		{
			offsetY -= tileSize;

			if ( startRow < mapHeight - bufferRows )
			{
				int bufferX = startCol % bufferCols;
				// Row startRow + bufferRows shares ring row startRow % bufferRows with the old top
				// row, which it overwrites.
				int bufferY = startRow % bufferRows;

				for ( int x = 0; x < bufferCols; ++x )
				{
					drawTile( bufferX, bufferY, tilesBack[startRow + bufferRows][startCol + x] );
					drawTile( bufferX, bufferY, tilesFront[startRow + bufferRows][startCol + x] );

					++bufferX;

					bufferX %= bufferCols;
				}

				++startRow;
			}
			else
			{
				// At the bottom edge, the offset is held at tileSize - 1 and startRow stays at
				// mapHeight - bufferRows.
				offsetY = tileSize - 1;
			}
		}
	}

	void scrollLeft( int pixels )
	{
		offsetX -= pixels;

		while ( offsetX < 0 )
		{
			offsetX += tileSize;

			if ( startCol > 0 )
			{
				int bufferY = startRow % bufferRows;
				// New column startCol - 1 replaces the old rightmost column in the ring, because
				// both map to (startCol - 1) % bufferCols.
				int bufferX = (startCol - 1) % bufferCols;

				for ( int y = 0; y < bufferRows; ++y )
				{
					drawTile( bufferX, bufferY, tilesBack[startRow + y][startCol - 1] );
					drawTile( bufferX, bufferY, tilesFront[startRow + y][startCol - 1] );

					++bufferY;

					bufferY %= bufferRows;
				}

				--startCol;
			}
			else
			{
				offsetX = 0;
			}
		}
	}

	void scrollRight( int pixels )
	{
		offsetX += pixels;

		while ( offsetX >= tileSize )
		{
			offsetX -= tileSize;

			if ( startCol < mapWidth - bufferCols )
			{
				int bufferY = startRow % bufferRows;
				// Column startCol + bufferCols maps to the same ring column as the old leftmost
				// column startCol, and replaces it.
				int bufferX = startCol % bufferCols;

				for ( int y = 0; y < bufferRows; ++y )
				{
					drawTile( bufferX, bufferY, tilesBack[startRow + y][startCol + bufferCols] );
					drawTile( bufferX, bufferY, tilesFront[startRow + y][startCol + bufferCols] );

					++bufferY;

					bufferY %= bufferRows;
				}

				++startCol;
			}
			else
			{
				// At the right edge, the offset is held at tileSize - 1 and startCol stays at
				// mapWidth - bufferCols.
				offsetX = tileSize - 1;
			}
		}
	}

	/**
	 * Draws straight to g instead of the buffer. tile is id + 1 and must not be 0.
	 */
	public void drawTileAt( Graphics g, int width, int height, int startX, int startY, int screenRow, int screenCol, int tile )
	{
		--tile;

		int screenX = startX + (screenCol * tileSize);
		int screenY = startY + (screenRow * tileSize);

		g.setClip( screenX, screenY, tileSize, tileSize );

		int x = screenX;
		int y = screenY;

		// Uses the same tileset lookup as drawTile, but places the tile on a grid that starts at
		// (startX, startY) on g.
		x -= (tile % tilesetCols) * tileSize;
		y -= (tile / tilesetCols) * tileSize;

		g.drawImage( tileImage, x, y, Graphics.TOP | Graphics.LEFT );
	}

	public void paint( Graphics g, int worldX, int worldY )
	{
		// Covers every tile the view touches, with endCol inclusive: worldX 20, viewWidth 176 and
		// tileSize 16 give columns 1 to 12 and startX -4, so the first column starts 4 pixels past
		// the left edge.
		int startCol = worldX / tileSize;
		int startRow = worldY / tileSize;
		int endCol = (worldX + viewWidth) / tileSize;
		int endRow = (worldY + viewHeight) / tileSize;
		int startX = (startCol * tileSize) - worldX;
		int startY = (startRow * tileSize) - worldY;
		int clipW = 0;
		int clipH = 0;
		int screenRow = 0;

		for ( int row = startRow; row <= endRow; ++row )
		{
			int screenCol = 0;

			for ( int col = startCol; col <= endCol; ++col )
			{
				int tile = decor[row][col];
				// ko di bo' phan image = 0
				if ( tile != 0 )
				{
					drawTileAt( g, clipW, clipH, startX, startY, screenRow, screenCol, tile );
				}

				++screenCol;
			}

			++screenRow;
		}
	}

	/**
	 * Reads the flags layer; any row or column outside the map reads as 0.
	 */
	public int getTile( int row, int col )
	{
		if ( row >= mapHeight || row < 0 )
		{
			return 0;
		}

		if ( col >= mapWidth || col < 0 )
		{
			return 0;
		}

		return flags[row][col];
	}

	/**
	 * Writes the flags layer; positions outside the map are ignored.
	 */
	public void setTile( int row, int col, short tile )
	{
		if ( row >= mapHeight || row < 0 )
		{
			return;
		}

		if ( col >= mapWidth || col < 0 )
		{
			return;
		}

		flags[row][col] = tile;
	}

	/**
	 * Expects big-endian shorts: spawn column, spawn row, width, height, then four width*height
	 * layers in row order: back, front, flags, decor. Any exception is only logged.
	 */
	public void loadMap( int id )
	{
		// The name has no leading slash, so Class.getResourceAsStream resolves it relative to this
		// class's package.
		InputStream is = getClass().getResourceAsStream( "map" + id );
		DataInputStream dis = new DataInputStream( is );

		try
		{
			short spawnCol = dis.readShort();
			short spawnRow = dis.readShort();
			mapWidth = dis.readShort();
			mapHeight = dis.readShort();
			tilesBack = new short[mapHeight][mapWidth];

			for ( int y = 0; y < mapHeight; ++y )
			{
				for ( int x = 0; x < mapWidth; ++x )
				{
					tilesBack[y][x] = dis.readShort();
				}
			}

			tilesFront = new short[mapHeight][mapWidth];

			for ( int y = 0; y < mapHeight; ++y )
			{
				for ( int x = 0; x < mapWidth; ++x )
				{
					tilesFront[y][x] = dis.readShort();
				}
			}

			flags = new short[mapHeight][mapWidth];

			for ( int y = 0; y < mapHeight; ++y )
			{
				for ( int x = 0; x < mapWidth; ++x )
				{
					flags[y][x] = dis.readShort();
				}
			}

			decor = new short[mapHeight][mapWidth];

			for ( int y = 0; y < mapHeight; ++y )
			{
				for ( int x = 0; x < mapWidth; ++x )
				{
					decor[y][x] = dis.readShort();
				}
			}

			System.gc();

			// id la map
			switch ( id )
			{
				// Maps 1 and 2, 3 and 4, and 5 and 6 each share one tileset image.
				case 1:
				case 2:
					tileImage = GameCanvas.loadImage( "/map12.png" );
					break;

				case 3:
				case 4:
					tileImage = GameCanvas.loadImage( "/map34.png" );
					break;

				case 5:
				case 6:
					tileImage = GameCanvas.loadImage( "/map56.png" );
					break;
			}

			// Tileset grid size that drawTile and drawTileAt use: a 128-pixel-wide image with
			// tileSize 16 has 8 columns.
			tilesetCols = tileImage.getWidth() / tileSize;
			tilesetRows = tileImage.getHeight() / tileSize;

			// Passed as row, column, which is the reverse of the order they were read.
			host.loadStage( id, spawnRow, spawnCol );

			GameCanvas.log( "loadMap ok!" );
		}
		catch ( Exception ex )
		{
			GameCanvas.log( "loadMap error!" );
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch ( Exception ex )
			{
			}
		}
	}
}
