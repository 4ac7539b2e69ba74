/*
 * Builds an optional prompt inside the game panel. create checks the player, an applet parameter
 * and the URL; only then does the constructor size a rounded box around one text line and add a
 * hidden button to the panel. show and hide toggle that button, and paintPrompt draws the text and
 * border only while it is visible, so the panel must call paintPrompt from its own painting for
 * the box to appear. Pressing the button passes the stored URL and the GameSession to the applet's
 * leaveToUrl.
 */
import com.aapeli.client.Parameters;
import com.aapeli.client.StringDraw;
import com.aapeli.client.TextManager;
import com.aapeli.colorgui.ColorButton;
import com.aapeli.singleclient.SingleClient;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

// Shows a note with a button that leaves to a URL given as applet parameter
class UpgradePrompt implements ActionListener {

	/**
	 * The box is as wide as the text plus 10 pixels on each side and is centred on x 240. The
	 * 114-pixel button is centred in the box with its bottom 12 pixels above the box bottom, which
	 * puts its top at 237 + 72 - 32 = 277.
	 */
	private UpgradePrompt( SingleGameApplet parent, TextManager texts, GameSession gameModel, BubbleGamePanel gamePanel, URL upgradeUrl ) {
		_owner = parent;
		_texts = texts;
		_gameModel = gameModel;
		_url = upgradeUrl;
	
		_boxWidth = 10 + StringDraw.getStringWidth( gamePanel, SingleGameApplet.plainFont, texts.get( _labels[0] ) ) + 10;
		_boxHeight = 72;
		_boxX = 240 - _boxWidth / 2;
		_boxY = 237;
	
		gamePanel.setLayout( null );
		_actionButton = new ColorButton( texts.get( _labels[1] ) );
		_actionButton.setBounds( _boxX + _boxWidth / 2 - 57, _boxY + _boxHeight - 12 - 20, 114, 20 );
		_actionButton.setBackground( buttonColor );
		_actionButton.setForeground( SingleGameApplet.blackColor );
		_actionButton.addActionListener( this );
		// Starts hidden, so nothing appears until show is called; paintPrompt checks the same
		// visibility flag.
		_actionButton.setVisible( false );
		gamePanel.add( _actionButton );
	}

	/**
	 * Returns null for unregistered users, a missing parameter, a tournament, or a URL that fails
	 * to parse, so callers must handle null.
	 */
	protected static UpgradePrompt create( SingleGameApplet parent, Parameters parameters, SingleClient client, TextManager texts, GameSession gameModel, BubbleGamePanel gamePanel ) {
		// Only registered users get the link
		if ( !client.isRegistered() ) {
			return null;
		}
	
		// Check url
		String url = parameters.getParameter( _labels[2] );
		if ( url == null ) {
			return null;
		}
	
		// Doesnt show for tournaments
		if ( client.getTournament() != null ) {
			return null;
		}
	
		URL checkedUrl;
		try {
			checkedUrl = new URL( url );
		} catch ( MalformedURLException malformedurlexception ) {
			return null;
		}
	
		return new UpgradePrompt( parent, texts, gameModel, gamePanel, checkedUrl );
	}

	public void actionPerformed( ActionEvent event ) {
		_owner.leaveToUrl( _url, _gameModel );
	}

	protected void show() {
		_actionButton.setVisible( true );
	}

	protected void hide() {
		_actionButton.setVisible( false );
	}

	protected void paintPrompt( Graphics g ) {
		if ( !_actionButton.isVisible() ) {
			return;
		}
	
		g.setFont( SingleGameApplet.plainFont );
		g.setColor( textColor );
		StringDraw.drawString( g, _texts.get( _labels[0] ), _boxX + _boxWidth / 2, _boxY + 25, 0 );
	
		g.setColor( borderColor );
		// Subtracting 1 from width and height keeps the outline inside the box area.
		g.drawRoundRect( _boxX, _boxY, _boxWidth - 1, _boxHeight - 1, 25, 20 );
	}

	// Reverses the encoding of the strings below
	private static char[] toCharsXor( String s ) {
		char[] chars = s.toCharArray();
		if ( chars.length == 1 ) {
			chars[0] ^= 0x18;
		}
		return chars;
	}

	private static String decodeXor( char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 24;
					break;
			}
			chars[i] = (char)( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}

	// Encoded strings
	private static final String _labels[] = {
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) )
	};

	private static final Color textColor = Color.white;
	private static final Color borderColor = Color.lightGray;
	/**
	 * Packed RGB int.
	 */
	private static final Color buttonColor = new Color( 7435679 );

	// Parent
	private SingleGameApplet _owner;
	private TextManager _texts;

	private URL _url;
	private GameSession _gameModel;

	private int _boxX;
	private int _boxY;
	private int _boxWidth;
	private int _boxHeight;

	private ColorButton _actionButton;

}
