/*
 * Shows a 389 by 364 panel with four level buttons and a high-score table for the level currently
 * selected, and starts games or purchase dialogs from button presses. Hovering a button changes
 * _selected, stores it in GameSession and repaints. update then draws the heading, the ten rows
 * from GameSession and the player's own row from GameScreen into an off-screen buffer. Pressing a
 * button goes through tryOpen, which opens the account dialog, starts the game through
 * GameScreen.startGame, or opens a PurchaseFrame for the upgrade product. That frame calls back
 * into userBuyProduct, refreshCredits, userCanceled and quitToBuyCredits, and closeDialogs clears
 * both dialog fields before a button press opens anything new.
 */
import com.aapeli.client.CharacterImage;
import com.aapeli.client.IPanel;
import com.aapeli.client.ImageManager;
import com.aapeli.client.NeedAccountFrame;
import com.aapeli.client.TextManager;
import com.aapeli.client.Tournament;
import com.aapeli.colorgui.ColorButton;
import com.aapeli.credit.BuyCreditsHandler;
import com.aapeli.credit.Product;
import com.aapeli.credit.PurchaseFrame;
import com.aapeli.credit.PurchaseHandler;
import com.aapeli.singleclient.SingleClient;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class PurchasePanel extends IPanel implements ActionListener, MouseListener, PurchaseHandler, BuyCreditsHandler {

	/**
	 * The size set here matches the fixed 389 by 364 buffer that update allocates. The default
	 * selection goes to the game model at once, so the model agrees with the heading drawn on the
	 * first paint.
	 */
	protected PurchasePanel( SingleGameApplet parent, SingleClient client, TextManager texts, ImageManager imageManager, GameSession gameModel, GameScreen gameScreen ) {
		_parent = parent;
		_client = client;
		_texts = texts;
		_gameModel = gameModel;
		_gameScreen = gameScreen;
		setSize( 389, 364 );
		// Silver gets default selection
		_selected = 1;
		gameModel.setSelected( _selected );
		// Image of the current user, drawn beside the nick in the own-score row; the top table row
		// uses the image from GameSession.getCharacter instead.
		_characterImage = new CharacterImage( imageManager, client.getBitmapUrlSmall(), 0 );
		initButtons();
	}

	/**
	 * Overrides update so nothing is cleared first: every element is drawn into the off-screen
	 * buffer and copied with one drawImage call, which keeps the panel from flickering on repaint.
	 */
	public void update( Graphics g ) {
		int loopFlag = GameScreen.loopFlag;
	
		// The buffer is created on the first paint because createImage needs a displayable
		// component; later paints reuse it.
		if ( _buffer == null ) {
			_buffer = createImage( 389, 364 );
			_bufferGraphics = _buffer.getGraphics();
		}
		drawBackground( _bufferGraphics );
	
		// Heading
		int mode = _selected;
		// Draw heading with selection
		_bufferGraphics.setColor( SingleGameApplet.blackColor );
		_bufferGraphics.setFont( SingleGameApplet.headingFont );
		_parent.drawStyledString( _bufferGraphics, _texts.get( _labels[7] ) + _labels[1] + _texts.get( _labels[9] + GameScreen.scoreKeys[mode] ) + "", 200, 25, 0 );
	
		// Score table header row
		_bufferGraphics.setFont( SingleGameApplet.smallBoldFont );
		// The header x positions 60, 115, 275 and 335 are the same columns used by drawRow and the
		// own-score row, so changing one means changing all three.
		_parent.drawStyledString( _bufferGraphics, _texts.get( _labels[10] ), 60, 59, 1 );
		_parent.drawStyledString( _bufferGraphics, _texts.get( _labels[8] ), 115, 59, -1 );
		_parent.drawStyledString( _bufferGraphics, _texts.get( _labels[6] ), 275, 59, 1 );
		_parent.drawStyledString( _bufferGraphics, _texts.get( _labels[3] ), 335, 59, 1 );
	
		// 10 score rows + own score row
		String[][] scoreList = _gameModel.getRows( mode );
		if ( scoreList != null ) {
			CharacterImage topScorePerson = _gameModel.getCharacter( mode );
			// Row 0 is the leader, gets the character image and a wider gap. Rows i = 1..9 sit at
			// 104 + 16 * i, so row 1 is at y 120 and row 9 at y 248, leaving room for the
			// own-score row at 282.
			drawRow( _bufferGraphics, scoreList, topScorePerson, 0, 90 );
			int i = 1;
			while ( loopFlag == 0 && i < 10 ) {
				drawRow( _bufferGraphics, scoreList, null, i, 90 + 14 + i * 16 );
				i++;
			}
		}
		// Player's own score
		int[] myScore = _gameScreen.readPersonalScore( mode );
		// A null result means there is no personal score for this level, and the row is left out.
		if ( myScore != null ) {
			int y = 282;
			_bufferGraphics.setFont( SingleGameApplet.plainFont );
			_parent.drawStyledString( _bufferGraphics, _texts.get( _labels[2] ), 60, y, 1 );
			_characterImage.draw( _bufferGraphics, 75, y - 15, this );
			_parent.drawStyledString( _bufferGraphics, _client.getNick(), 115, y, -1 );
			_parent.drawStyledString( _bufferGraphics, "" + myScore[0], 275, y, 1 );
			_parent.drawStyledString( _bufferGraphics, _texts.getNumber( myScore[1] ), 335, y, 1 );
		}
	
		// Shared legend texts
		_bufferGraphics.setFont( SingleGameApplet.tinyFont );
		_parent.drawStyledString( _bufferGraphics, _texts.getShared( _labels[5] ), 59, 359, 0 );
		_parent.drawStyledString( _bufferGraphics, _texts.getShared( _labels[5] ), 239, 359, 0 );
		_parent.drawStyledString( _bufferGraphics, _texts.getShared( _labels[4] ), 329, 359, 0 );
	
		// Show off by back buffer
		g.drawImage( _buffer, 0, 0, this );
		if ( ObfuscatedInt.incoming ) {
			GameScreen.loopFlag = ++loopFlag;
		}
	}

	/**
	 * Maps the pressed button to level 0 to 3, in the order of the button fields, and passes it to
	 * tryOpen. Events from any other source leave level at -1 and are ignored, but any open dialog
	 * has already been closed.
	 */
	public void actionPerformed( ActionEvent event ) {
		int loopFlag = GameScreen.loopFlag;
		// Close possible previous dialog
		closeDialogs();
	
		// Check buttons
		Object source = event.getSource();
		int level = -1;
		checkButtons: {
			if ( source == _trialButton ) {
				level = 0;
				if ( loopFlag == 0 ) {
					break checkButtons;
				}
			}
			if ( source == _silverButton ) {
				level = 1;
				if ( loopFlag == 0 ) {
					break checkButtons;
				}
			}
			if ( source == _goldButton ) {
				level = 2;
				if ( loopFlag == 0 ) {
					break checkButtons;
				}
			}
			if ( source == _platinumButton ) {
				level = 3;
			}
		}
		if ( level == -1 ) {
			return;
		}
	
		tryOpen( level );
	}

	/**
	 * Hovering a button, not clicking it, selects which level's scores update shows; the choice is
	 * also stored in GameSession.
	 */
	public void mouseEntered( MouseEvent event ) {
		int loopFlag = GameScreen.loopFlag;
		Object source = event.getSource();
		// Set selected and draw again
		if ( source == _trialButton ) {
			_selected = 0;
			if ( loopFlag == 0 ) {
				_gameModel.setSelected( _selected );
				repaint();
				return;
			}
		}
		if ( source == _silverButton ) {
			_selected = 1;
			if ( loopFlag == 0 ) {
				_gameModel.setSelected( _selected );
				repaint();
				return;
			}
		}
		if ( source == _goldButton ) {
			_selected = 2;
			if ( loopFlag == 0 ) {
				_gameModel.setSelected( _selected );
				repaint();
				return;
			}
		}
		if ( source == _platinumButton ) {
			_selected = 3;
		}
		_gameModel.setSelected( _selected );
		repaint();
	}

	public void mouseExited( MouseEvent event ) {
	}

	public void mousePressed( MouseEvent event ) {
	}

	public void mouseReleased( MouseEvent event ) {
	}

	public void mouseClicked( MouseEvent event ) {
	}

	/**
	 * Called by the purchase frame; a negative refresh result falls back to the credit count the
	 * client already holds.
	 */
	public int refreshCredits() {
		int purchaseResult = _client.refreshCredits();
		if ( purchaseResult < 0 ) {
			return _client.getCredits();
		} else {
			return purchaseResult;
		}
	}

	public int userBuyProduct( Product product, Object resultObject ) {
		int purchaseResult = _client.buyProduct( product );
		if ( purchaseResult == 51 ) {
			return 0;
		} else if ( purchaseResult != 1 ) {
			return -1;
		} else {
			// Close possible purchase frame
			PurchasePanel.this.closeDialogs();
			ObfuscatedInt levelValue = (ObfuscatedInt)resultObject;
			_gameScreen.startGame( levelValue.get() );
			return 1;
		}
	}

	public void userCanceled() {
		closeDialogs();
		// Tournament players leave to the quit page
		if ( _client.getTournament() != null ) {
			_parent.exitToQuitPage( null );
		}
	}

	/**
	 * Dialogs are closed before switching to the credit page so no frame stays open over it.
	 */
	public void quitToBuyCredits() {
		closeDialogs();
		_parent.showCreditPage( _gameModel );
	}

	/**
	 * Registered users have no locked level. For unregistered users every level except 1 is
	 * locked, so a guest pressing gold (2) gets the account dialog while silver (1) starts
	 * directly.
	 */
	protected boolean isLocked( int level ) {
		if ( _client.isRegistered() ) {
			return false;
		} else {
			return level != 1;
		}
	}

	/**
	 * Only level 3 is restricted: it needs VIP status or ownership of the product stored under the
	 * key in _labels[0].
	 */
	protected boolean isAccessible( int level ) {
		// The three lower levels are always accessible
		if ( level <= 2 ) {
			return true;
		}
		// VIP has access
		if ( _client.isVip() ) {
			return true;
		}
		// Owner of the upgrade product has access
		Product upgradeProduct = _client.getProduct( _labels[0] );
		if ( upgradeProduct != null && upgradeProduct.userHaveProduct() ) {
			return true;
		}
		return false;
	}

	/**
	 * The tournament's sub-game id is used directly as the level, so it passes the same lock and
	 * access checks as a button press.
	 */
	protected void checkTournament() {
		Tournament tournament = _client.getTournament();
		if ( tournament == null ) {
			return;
		}
		// Start the tournament level, or leave if that fails
		if ( !tryOpen( tournament.getSubGameId() ) ) {
			_parent.exitToQuitPage( null );
		}
	}

	/**
	 * A null layout lets the absolute bounds from createButton apply; the buttons are 90 pixels
	 * apart at x 19, 109, 199 and 289.
	 */
	private void initButtons() {
		setLayout( null );
		_trialButton = createButton( 0, 19, greenColor );
		_silverButton = createButton( 1, 109, yellowColor );
		_goldButton = createButton( 2, 199, redColor );
		_platinumButton = createButton( 3, 289, purpleColor );
	}

	/**
	 * Each button uses the same text key as the heading for its level. It sends both action and
	 * mouse events here, so pressing opens a level and hovering selects it.
	 */
	private ColorButton createButton( int level, int x, Color color ) {
		ColorButton button = new ColorButton( _texts.get( _labels[9] + GameScreen.scoreKeys[level] ) );
		button.setBounds( x, 323, 80, 25 );
		button.setBackground( color );
		button.addActionListener( this );
		button.addMouseListener( this );
		add( button );
		return button;
	}

	/**
	 * Returns true when a game started or the purchase frame opened. The lock check comes first,
	 * so a guest pressing platinum sees the account dialog instead of the purchase offer. A
	 * registered non-VIP user without the upgrade product reaches openPurchase.
	 */
	private boolean tryOpen( int level ) {
		// Check if locked
		if ( isLocked( level ) ) {
			_accountFrame = new NeedAccountFrame( _parent );
			_accountFrame.open( _parent );
			return false;
		}
		// Check if accessible
		if ( isAccessible( level ) ) {
			_gameScreen.startGame( level );
			return true;
		}
		// Only registered non-VIP users can buy the upgrade for the highest level
		if ( level <= 2 ) {
			return false;
		}
		if ( _client.isVip() ) {
			return false;
		}
		if ( !_client.isRegistered() ) {
			return false;
		}
	
		// Open upgrade
		openPurchase( level );
		return true;
	}

	private void openPurchase( int level ) {
		// Open upgrade
		closeDialogs();
		Product upgradeProduct = _client.getProduct( _labels[0] );
		ObfuscatedInt levelValue = new ObfuscatedInt( level );
		_purchaseFrame = new PurchaseFrame( _parent, this, upgradeProduct, _client.getCredits(), levelValue );
		_purchaseFrame.setBuyCreditsHandler( this );
		_purchaseFrame.open( _parent );
	}

	/**
	 * Closes whichever dialogs are open and nulls their fields, so a second call does nothing.
	 */
	private void closeDialogs() {
		boolean closerCalled = false;
		if ( _accountFrame != null ) {
			_accountFrame.close();
			_accountFrame = null;
			closerCalled = true;
		}
		if ( _purchaseFrame != null ) {
			_purchaseFrame.close();
			_purchaseFrame = null;
			closerCalled = true;
		}
		if ( closerCalled ) {
			// Return keyboard focus to the applet
			_parent.requestFocus();
		}
	}

	/**
	 * The parameter named mode is the row index into scoreList: the rank drawn is index + 1, and
	 * only row 0 uses plainFont. Each row needs at least three strings: name, score and a third
	 * value.
	 */
	private void drawRow( Graphics g, String[][] scoreList, CharacterImage topScorePerson, int mode, int y ) {
		g.setFont( mode == 0 ? SingleGameApplet.plainFont : SingleGameApplet.captionFont );
		_parent.drawStyledString( g, ( mode + 1 ) + "", 60, y, 1 );
		if ( topScorePerson != null ) {
			topScorePerson.draw( g, 75, y - 15, this );
		}
		_parent.drawStyledString( g, scoreList[mode][0], 115, y, -1 );
		_parent.drawStyledString( g, scoreList[mode][1], 275, y, 1 );
	
		String second = scoreList[mode][2];
		// A value longer than three characters must be a decimal int: "12500" is parsed and goes
		// through getNumber, while "999" is drawn unchanged.
		if ( second.length() > 3 ) {
			second = _texts.getNumber( Integer.parseInt( second ) );
		}
		_parent.drawStyledString( g, second, 335, y, 1 );
	}

	// Reverses the encoding of the strings below
	private static char[] toCharsXor( String s ) {
		char[] chars = s.toCharArray();
		// Only a one-character string gets this extra XOR step; longer strings reach decodeXor
		// unchanged.
		if ( chars.length == 1 ) {
			chars[0] ^= 0x2f;
		}
		return chars;
	}

	/**
	 * XORs each character with a key picked by its position modulo 5, so the key pattern repeats
	 * every five characters, and interns the result.
	 */
	private static String decodeXor( char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			int key;
			switch ( i % 5 ) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 47;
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
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) ),
		decodeXor( toCharsXor( "" ) )
	};

	private static final Color greenColor = new Color( 144, 224,  144 );
	private static final Color yellowColor = new Color( 224, 224,  144 );
	private static final Color redColor = new Color( 224,  144, 144 );
	private static final Color purpleColor = new Color( 160,  80, 112 );

	private SingleGameApplet _parent;
	private SingleClient _client;
	private TextManager _texts;

	private GameSession _gameModel;
	private GameScreen _gameScreen;
	private CharacterImage _characterImage;

	private ColorButton _trialButton;
	private ColorButton _silverButton;
	private ColorButton _goldButton;
	private ColorButton _platinumButton;

	/**
	 * Level 0 to 3 whose scores are shown; set on hover and read by update.
	 */
	private int _selected;

	private NeedAccountFrame _accountFrame;
	private PurchaseFrame _purchaseFrame;

	// Double buffer
	private Image _buffer;
	private Graphics _bufferGraphics;

}
