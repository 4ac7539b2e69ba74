import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 Starts Poks the way AppletHost does, records the pages it shows, and acts as the player.
 **/
class GameHarness
{
	final List<String> shownPages = new ArrayList<>();
	final Poks applet = new Poks();
	final Frame frame;


	GameHarness( String... args ) throws Exception
	{
		AppletHost host = new AppletHost( args )
		{
			public void showDocument( URL url )
			{
				shownPages.add( url.toString() );
			}
		};
		frame = host.launch( applet );
		sync();
	}


	void close()
	{
		applet.stop();
		applet.destroy();
		frame.dispose();
	}


	static void sync() throws Exception
	{
		EventQueue.invokeAndWait( () -> {} );
	}


	@SuppressWarnings( "unchecked" )
	static <T> T get( Object owner, String name ) throws Exception
	{
		return (T)field( owner, name ).get( owner );
	}


	static void set( Object owner, String name, Object value ) throws Exception
	{
		field( owner, name ).set( owner, value );
	}


	// A private field of the owner's class or of a superclass
	private static Field field( Object owner, String name ) throws NoSuchFieldException
	{
		for ( Class<?> c = owner.getClass(); ; c = c.getSuperclass() )
		{
			try
			{
				Field f = c.getDeclaredField( name );
				f.setAccessible( true );
				return f;
			}
			catch ( NoSuchFieldException e )
			{
				if ( c.getSuperclass() == null )
				{
					throw e;
				}
			}
		}
	}


	GameScreen screen()
	{
		return (GameScreen)applet.getComponent( 0 );
	}


	PurchasePanel menu() throws Exception
	{
		return get( screen(), "menuPanel" );
	}


	BubbleGamePanel board() throws Exception
	{
		return get( screen(), "gameView" );
	}


	ScorePanel scores() throws Exception
	{
		return get( screen(), "scorePanel" );
	}


	com.aapeli.singleclient.SingleClient client() throws Exception
	{
		return get( applet, "singleClient" );
	}


	// Presses a button as the player does
	static void press( Button button ) throws Exception
	{
		EventQueue.invokeAndWait( () -> button.dispatchEvent( new ActionEvent( button, ActionEvent.ACTION_PERFORMED, button.getLabel() ) ) );
	}


	static void mouse( Component c, int id, int x, int y, int button ) throws Exception
	{
		int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		EventQueue.invokeAndWait( () -> c.dispatchEvent( new MouseEvent( c, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_PRESSED ? mask : 0, x, y, 1, false, button ) ) );
	}


	// Hovers over a level button of the menu
	void hover( int level ) throws Exception
	{
		mouse( levelButton( level ), MouseEvent.MOUSE_ENTERED, 5, 5, MouseEvent.NOBUTTON );
	}


	Button levelButton( int level ) throws Exception
	{
		return get( menu(), new String[] { "_trialButton", "_silverButton", "_goldButton", "_platinumButton" }[level] );
	}


	// Starts level 0 from the menu as a player does
	void startLevel0() throws Exception
	{
		hover( 0 );
		press( levelButton( 0 ) );
		waitForState( 1 );
	}


	int gameState() throws Exception
	{
		return get( board(), "gameState" );
	}


	// Waits until the board reaches the state: 1 aiming, 4 round over
	void waitForState( int state ) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while ( gameState() != state )
		{
			if ( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "board state " + gameState() + ", expected " + state );
			}
			Thread.sleep( 20 );
		}
		sync();
	}


	// Shoots towards the point and waits for the shot to end in the state given
	void shoot( int x, int y, int endState ) throws Exception
	{
		mouse( board(), MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1 );
		this.<Thread>get( board(), "gameThread" ).join( 20000 );
		waitForState( endState );
	}


	Sprite[][] grid() throws Exception
	{
		return get( board(), "grid" );
	}


	// Clears the board, then sets bubbles of the colour at the cells {column, row}
	void arrange( int color, int[]... cells ) throws Exception
	{
		Sprite[][] grid = grid();
		for ( Sprite[] column : grid )
		{
			for ( Sprite cell : column )
			{
				if ( cell.isFree() || cell.isSettled() )
				{
					cell.reset();
				}
			}
		}
		add( color, cells );
	}


	void add( int color, int[]... cells ) throws Exception
	{
		for ( int[] cell : cells )
		{
			grid()[cell[0]][cell[1]].setState( 0, color );
		}
	}


	// A shot that pops three bubbles, one bubble left on the top row
	void popThree() throws Exception
	{
		arrange( 1, new int[] { 0, 0 } );
		add( 0, new int[] { 5, 0 }, new int[] { 6, 0 } );
		loadColor( 0 );
		shoot( 240, 100, 1 );
	}


	// Gives the next shot the colour
	void loadColor( int color ) throws Exception
	{
		this.<Sprite>get( board(), "shotBubble" ).setColorIndex( color );
	}
}
