/*
 * Screen panel that swaps between a level menu and a play view, and keeps end-round, new-game and
 * menu buttons stacked in the lower right. The play view is made of the board, the score panel and
 * the numbers checkbox. The constructor builds every control in initComponents and then calls
 * showMenu, and later switches add and remove those same instances instead of recreating them.
 * Button clicks arrive in actionPerformed. Ending a round goes through finishRound, which reads
 * the score panel, closes the round in the board and, when hosting is allowed, records the result
 * in the shared GameSession as text that readPersonalScore later parses back.
 */
import com.aapeli.client.IPanel;
import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.PersonalScoreUnit;
import com.aapeli.client.TextManager;
import com.aapeli.colorgui.ColorButton;
import com.aapeli.colorgui.ColorCheckbox;
import com.aapeli.singleclient.SingleClient;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 Contains the functionality for the screen, forming a slight detachment
 from other parts of the applet.
 **/
public class GameScreen extends IPanel implements ActionListener, ItemListener
{
	// Personal score keys, one per level
	public static final String[]	scoreKeys = new String[]
											{ decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ) };

	/**
	 * Button backgrounds: pink for the menu button, yellow for end-round, blue for new game.
	 */
	private static final Color	pinkColor	= new Color( 255, 128, 128 );
	private static final Color	yellowColor	= new Color( 240, 240, 128 );
	private static final Color	blueColor	= new Color( 128, 128, 255 );

	private SingleGameApplet		game;
	private SingleClient			singleClient;
	private TextManager				textManager;
	private ImageManager		imageManager;
	/**
	 * Session shared with the menu and the board: it is cleared on every switch, filled by
	 * finishRound, and stopped and released in dispose.
	 */
	private GameSession				gameStats;
	/**
	 * Panel height; the buttons and checkbox are placed upward from this bottom edge.
	 */
	private int						height;
	/**
	 * The active background is shown while playing, and the idle one while the menu is up.
	 */
	private Image					activeBackground;
	private Image					idleBackground;
	// control panels
	private PurchasePanel	menuPanel;
	/**
	 * Built once in initComponents; showMenu and startGame only attach and detach these controls.
	 */
	private BubbleGamePanel			gameView;
	private ScorePanel				scorePanel;
	private ColorCheckbox			numbersCheckbox;
	private ColorButton				endRoundButton;
	private ColorButton				newGameButton;
	private ColorButton				menuButton;
	// loop flag
	public static int loopFlag	= 0x0;

	// Text and image keys
    private static final String[] labelKeys = new String[] {
			decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	        decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ) };


	public GameScreen( SingleGameApplet applet, Parameters params, SingleClient sclient,	TextManager tman, ImageManager iman, GameSession sstats, SpriteImages images, int width, int h )
	{
		game = applet;
		singleClient = sclient;
		textManager = tman;
		imageManager = iman;
		gameStats = sstats;
		height = h;
		setSize( width, height );

		// Background image
		activeBackground = imageManager.get( labelKeys[4] );
		idleBackground = imageManager.get( labelKeys[5] );
		setBackground( activeBackground );

		// The controls must exist before showMenu runs, because it removes and adds them.
		initComponents( params, images );
		showMenu();
	}


	public void actionPerformed( ActionEvent ae )
	{
	    // The flag is read once per event; while it is zero, each handled button returns before
	    // the later source checks.
	    int loop = loopFlag;
		Object src = ae.getSource();
		if ( src == endRoundButton )
		{
			// If the board refuses to end the round now, the click is ignored and the round keeps
			// running.
			if ( !gameView.waitForRound() )
			{
			    return;
			}
			// The stop cause is passed on to the board and becomes the last character of the
			// record key in finishRound.
			finishRound( 3 );
			if ( loop == 0 )
            {
			    return;
            }
		}
		if ( src == newGameButton )
		{
			// Board frames are closed before the board is detached or the applet leaves the
			// screen.
			gameView.closeFrames();
			showMenu();
			if ( loop == 0 )
            {
			    return;
            }
		}
		if ( src == menuButton )
		{
			gameView.closeFrames();
			game.exitToQuitPage( gameStats );
		}
	}


	public void itemStateChanged( ItemEvent ie )
	{
		// showNumbers is static, so the checkbox affects every sprite at once; the repaint makes
		// the change visible right away.
		Sprite.showNumbers = numbersCheckbox.getState();
		gameView.repaint();
	}

	
	/**
	 Public entrypoint functions.
	 **/

	// Show menu
	protected void showMenu()
	{
		gameStats.clear();
		setVisible( false );
		endRoundButton.setVisible( false );
		newGameButton.setVisible( false );
		// AWT remove of a component that is not a child has no effect, so this works both on the
		// first call from the constructor and after a game.
		remove( numbersCheckbox );
		remove( gameView );
		remove( scorePanel );
		add( menuPanel );
		setVisible( true );
		setBackground( idleBackground );
		repaint();
	}


	// Start selected game
	protected void startGame( int difficulty )
	{
		gameStats.clear();
		setVisible( false );
		remove( menuPanel );
		newGameButton.setVisible( false );
		add( scorePanel );
		add( gameView );
		add( numbersCheckbox );
		endRoundButton.setVisible( true );
		setVisible( true );
		singleClient.gameStarted();
		// The difficulty indexes the four scoreKeys; readPersonalScore may pass null when no
		// stored score exists.
		scorePanel.startLevel( difficulty, readPersonalScore( difficulty ) );
		gameView.setLevel( difficulty );
		setBackground( activeBackground );
		repaint();
	}


	// Finish game
	protected void finishRound( int stopCause )
	{
		// State layout as used here: [0] is recorded as the level, [1] and [2] are logged and
		// combined into the score.
		int[] scoreData = scorePanel.getState();
		// The step counts as cleared only when the score panel has no extra shots left.
		boolean stepClear = !scorePanel.hasExtraShots();
		boolean newRecord = gameView.endRound( stopCause, stepClear );

		// Show new game button
		endRoundButton.setVisible( false );
		// The new-game button appears only outside a tournament; in a tournament only the menu
		// button remains.
		if ( hasNoTournament() )
        {
		    newGameButton.setVisible( true );
        }

		// Check if step cleared
		if ( stepClear )
		{
			singleClient.gameNormallyFinished();
		}

		// Without host permission nothing is recorded, though the round is already ended above.
		if ( !game.hostAllowed )
        {
		    return;
        }

		// Record the score
		if ( scoreData[2] > 0 )
		{
			String[] logData =  new String[]
			                    { scoreData[1] + "", scoreData[2] + "" };
			// Example: [1]=7 and [2]=1234 give score 123407 and client data "7,1234".
			long score = scoreData[2] * 100L + scoreData[1];
			// The key is the board status followed by the cause as text, for example status 2 and
			// cause 3 give "23".
			String key = gameView.getStatus() + "" + stopCause;
			gameStats.record( scoreData[0], score, logData, key, scoreData[1] + "," + scoreData[2], newRecord );
		}
	}


	// Read current personal score for selected level
	protected int[] readPersonalScore( int level )
	{
		// The level must be 0 to 3 to index scoreKeys; the key is lower-cased before the lookup.
		PersonalScoreUnit ps = singleClient.getPersonalScore( scoreKeys[level].toLowerCase() );
		if ( ps == null )
		{
			return null;
		}
		String data = ps.getClientData();
		// The data is expected as "stage,score", the form finishRound stores. Without a comma the
		// result is null, and non-numeric parts throw NumberFormatException.
		int comma = data.indexOf( ',' );
		if ( comma < 0 )
		{
			return null;
		}
		int stage = Integer.parseInt( data.substring(0, comma) );
		int score = Integer.parseInt( data.substring(comma+1) );
		return new int[]{ stage, score };
	}


	protected void notifyEnd()
	{
		gameStats.end();
	}


	protected boolean isUnlocked( int level )
	{
		return menuPanel.isAccessible( level );
	}


	// True when no tournament is running
	protected boolean hasNoTournament()
	{
		return singleClient.getTournament() == null;
	}


	public void resetBoard()
	{
		menuPanel.checkTournament();
	}


	public void dispose()
	{
		// Null checks let dispose run even when initComponents returned early and no board was
		// built.
		if ( gameView != null )
		{
			gameView.stop();
		}
		if ( gameStats != null )
		{
			gameStats.stop();
			gameStats.release();
		}
	}



	/**
	 Initialize control components of the card panel.
	 **/
	private void initComponents( Parameters params, SpriteImages images )
	{
		if ( !game.hostAllowed )
		{
			return;
		}
		// A null layout means every control is placed by the absolute coordinates below.
		setLayout( null );

		// Score panel
		scorePanel = new ScorePanel( game, textManager );
		scorePanel.setLocation( 493, 65 );
		add( scorePanel );
		
		// Level menu
		menuPanel = new PurchasePanel( game, singleClient, textManager, imageManager, gameStats, this );
		menuPanel.setLocation( 132, 68 );
		// The menu is attached to the session so that both work on the same stats.
		gameStats.attach( menuPanel );

		// Game board
		gameView = new BubbleGamePanel( game, params, singleClient, textManager, imageManager, gameStats, images, this, scorePanel );
		gameView.setLocation( 5, 5 );

        // Numbers checkbox
        numbersCheckbox = new ColorCheckbox( textManager.get( labelKeys[3] ) );
        // With height 400: the checkbox sits at y 305, end-round and new-game at 340, and the menu
        // button at 375.
        numbersCheckbox.setBounds( 518, height - 5 - 20 - 15 - 20 - 15 - 20, 125, 20 );
        numbersCheckbox.addItemListener( this );
		
		// End-round button
		endRoundButton = new ColorButton( textManager.get( labelKeys[2] ) );
		endRoundButton.setBounds( 518, height - 5 - 20 - 15 - 20, 100, 20 );
		endRoundButton.setBackground( yellowColor );
		endRoundButton.addActionListener( this );
		add( endRoundButton );
		
		// New game button
		newGameButton = new ColorButton( textManager.get( labelKeys[0] ) );
		// This uses the same bounds as end-round; finishRound and startGame toggle the two so only
		// one shows.
		newGameButton.setBounds( 518, height - 5 - 20 - 15 - 20, 100, 20 );
		newGameButton.setBackground( blueColor );
		newGameButton.addActionListener( this );
		add( newGameButton );
		
		// Menu button
		menuButton = new ColorButton( textManager.get( labelKeys[1] ) );
		menuButton.setBounds( 518, height - 5 - 20, 100, 20 );
		menuButton.setBackground( pinkColor );
		menuButton.addActionListener( this );
		add( menuButton );
	}


	/**
	 Private functions for string processing
	 **/
	private static char[] toChars( String s )
	{
		char[] b = s.toCharArray();
		if ( b.length == 1 )
		{
			// A single-character input has its character XORed with 0x24 before decode applies its
			// own cycle.
			b[0] ^= 0x24;
		}
		return b;
	}


	private static String decode( char[] b )
	{
		for ( int i = 0, n = b.length; i < n; i++ )
		{
			// Each character is XORed in place with one of five keys chosen by index mod 5; the
			// result is interned so equal keys share one String.
			b[i] ^= ( i % 5 ) == 0x0 ? 0x16 : ( i % 5 ) == 0x1 ? 0x3A : ( i % 5 ) == 0x2 ? 0x5E : ( i % 5 ) == 0x3 ? 0x41 : 0x24;
		}
		return new String( b ).intern();
	}
}
