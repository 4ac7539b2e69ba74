/*
 * Board ball that holds a position, a velocity, an animation frame, and a cell state and colour
 * stored in wrapped integers. Drawing, hit testing and sizing all index static tables by the
 * shared static level (0 to 3): sizes, baselines, fonts and images[level][color][frame]. State 0
 * means settled, 1 means free, and any positive state is neither drawn nor hit. advance moves the
 * ball one step, and the board panel serves as the image observer.
 */
import com.aapeli.client.StringDraw;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 Game board sprite.
 **/
public class Sprite
{
	/**
	 * Ball diameters per level. Each colour entry holds light, mid and dark RGB shades, and
	 * getTints uses the mid and dark ones.
	 */
	public static final int[]   sizes      = new int[]{ 40, 32, 30, 24 };
	public static final int[][][] colors     = new int[][][]{
		{ { 255, 150, 150 }, { 220, 30, 30 }, { 110, 0, 0 } },
		{ { 160, 255, 160 }, { 40, 190, 40 }, { 0, 90, 0 } },
		{ { 160, 180, 255 }, { 40, 80, 230 }, { 0, 20, 110 } },
		{ { 255, 255, 170 }, { 230, 210, 30 }, { 120, 100, 0 } },
		{ { 230, 160, 255 }, { 160, 50, 200 }, { 70, 0, 100 } },
		{ { 170, 255, 255 }, { 30, 200, 210 }, { 0, 90, 100 } },
		{ { 255, 210, 150 }, { 240, 140, 30 }, { 120, 60, 0 } }
	};
	/**
	 * Shared by all sprites and set from the screen's numbers checkbox.
	 */
	protected static boolean showNumbers = false;

	public static final int     sizeCount  = sizes.length;
	public static final int     colorCount = colors.length;

	/**
	 * These serve both as font sizes and as the vertical offset for the drawn number.
	 */
	private static final int[]   baselines = new int[]{ 20, 16, 15, 12 };
	private static final Font[]  fonts     = new Font[]{
		new Font( decode( toChars( "" ) ), Font.PLAIN, baselines[0] ),
		new Font( decode( toChars( "" ) ), Font.PLAIN, baselines[1] ),
		new Font( decode( toChars( "" ) ), Font.PLAIN, baselines[2] ),
		new Font( decode( toChars( "" ) ), Font.PLAIN, baselines[3] )
	};

	/**
	 * Must be filled before any draw, indexed as [level][color][frame].
	 */
	public static Image[][][] images;

	protected static int level;

	private SingleGameApplet owner;
	private BubbleGamePanel observer;
	private ObfuscatedInt   cellState;
	private ObfuscatedInt   colorIndex;
	private int             frame;
	private double          posX;
	private double          posY;
	private double          velX;
	private double          velY;
	private Color[]         tints;

	protected Sprite( SingleGameApplet applet, BubbleGamePanel panel,
					int state, int color, double x, double y )
	{
		owner = applet;
		observer = panel;
		cellState = new ObfuscatedInt( state );
		colorIndex = new ObfuscatedInt( color );
		posX = x;
		posY = y;
		frame = 0;
		velX = velY = 0.0;
	}


	protected void draw( Graphics g )
	{
		if ( cellState.get() > 0 ) // a free or off-board cell is not drawn
		{
			return;
		}

		int color = colorIndex.get();
		// Converts the centre to a top-left corner. Level 1 (size 32) with posX 100.3 gives
		// 100.3-16+0.5=84.8, drawn at 84; the +0.5 rounds non-negative values to the nearest
		// pixel.
		int x = (int)( posX - 0.5 * sizes[level] + 0.5 );
		int y = (int)( posY - 0.5 * sizes[level] + 0.5 );
		g.drawImage( images[level][color][frame], x, y, observer );

		if ( showNumbers && frame == 0 )
		{
			g.setFont( fonts[level] );
			g.setColor( Color.white );
			// The number shown is colour+1. Its offset uses integer math, so level 0 gives
			// 20*3/8=7 pixels below centre.
			StringDraw.drawOutlinedString( g, Color.black, color + 1 + "", (int)( posX + 0.5 ), (int)( posY + baselines[level] * 3 / 8 + 0.5 ), 0 );
		}
	}


	protected int getColorIndex()
	{
		return colorIndex.get();
	}


	protected void reset()
	{
		// State 1 marks the cell free, and colour -1 marks it as having no colour.
		cellState.set( 1 );
		colorIndex.set( -1 );
		frame = 0;
		tints = null;
	}


	protected void setState( int state, int color )
	{
		cellState.set( state );
		colorIndex.set( color );
		tints = null;
	}


	protected void setColorIndex( int color )
	{
		colorIndex.set( color );
		tints = null;
	}


	protected void setFrame( int newFrame )
	{
		frame = newFrame;
	}


	protected void setVelocity( double xv, double yv )
	{
		velX = xv;
		velY = yv;
	}


	protected void negateVelocityX()
	{
		velX = -velX;
	}


	protected double[][] advance( boolean gravity )
	{
		// Returns the old and new centre. Gravity is added to the velocity after the move, so it
		// first affects the next step.
		double[][] ret = new double[][]{ { posX, posY }, { 0.0, 0.0 } };
		posX += velX;
		posY += velY;
		if ( gravity )
		{
			velY += 0.03;
		}
		ret[1][0] = posX;
		ret[1][1] = posY;
		return ret;
	}


	protected boolean isHit( double x, double y )
	{
		if ( cellState.get() > 0 )
		{ // a free or off-board cell cannot be hit
			return false;
		}
		// The hit radius is three quarters of the size, for example 30 pixels at level 0.
		return distanceTo( x, y ) < 0.75 * sizes[level];
	}


	protected double distanceTo( double x, double y )
	{
		double dx = posX - x;
		double dy = posY - y;
		return Math.sqrt( dx * dx + dy * dy );
	}


	protected boolean isFree()
	{
		return cellState.get() == 1;
	}


	protected boolean isSettled()
	{
		return cellState.get() == 0;
	}


	protected Sprite copy()
	{
		// The copy keeps state, colour and position, while velocity and frame start at zero.
		return new Sprite( owner, observer, cellState.get(), colorIndex.get(), posX, posY );
	}


	protected Color[] getTints()
	{
		// Tints are cached until the state or colour changes.
		if ( tints == null )
		{
			int color = colorIndex.get();
			tints = new Color[2];
			tints[0] = new Color( colors[color][1][0], colors[color][1][1], colors[color][1][2] );
			// The second tint averages mid and dark, so colour 0 gives (165,15,15).
			tints[1] = new Color( ( colors[color][1][0] + colors[color][2][0] ) / 2, ( colors[color][1][1] + colors[color][2][1] ) / 2, ( colors[color][1][2] + colors[color][2][2] ) / 2 );
		}
		return tints;
	}


	private static char[] toChars( String s )
	{
		char[] b = s.toCharArray();
		if ( b.length == 1 )
		{
			// Same scheme as GameScreen, with different XOR keys.
			b[0] ^= 0x57;
		}
		return b;
	}


	private static String decode( char[] b )
	{
		for ( int i = 0, n = b.length; i < n; i++ )
		{
			b[i] ^= ( i % 5 ) == 0x0 ? 0x60 : ( i % 5 ) == 0x1 ? 0x6D : ( i % 5 ) == 0x2 ? 0x4C : ( i % 5 ) == 0x3 ? 0x36 : 0x57;
		}
		return new String( b ).intern();
	}
}
