/*
 * Each test starts the game through GameHarness with page parameters, drives it on the event
 * thread by pressing buttons, sending mouse events and placing bubbles, then reads private fields
 * by reflection to check the menu, the board, the score panel, the purchase and order windows and
 * the server client. A test that needs a guest and a registered player closes the first game
 * before starting the second, and the shared field lets the @After method close whatever game is
 * left.
 */
import static org.junit.Assert.*;

import com.aapeli.colorgui.ColorButton;
import com.aapeli.colorgui.ColorCheckbox;
import com.aapeli.credit.PurchaseFrame;
import com.aapeli.order.OrderFrame;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import org.junit.After;
import org.junit.Test;

/**
 One test a job, through the game as AppletHost starts it and as a player drives it.
 **/
public class JobsTest
{
	/**
	 * Game under test, replaced when a test starts a second one; it is null again only after a
	 * test has closed it itself.
	 */
	private GameHarness game;


	@After
	public void close()
	{
		// Skipped when the test already closed its game and cleared the field, so the game is not
		// stopped and destroyed twice.
		if ( game != null )
		{
			game.close();
		}
	}


	@Test
	public void startsToTheLevelMenuAsGuestOrRegistered() throws Exception
	{
		game = new GameHarness( "=ff0000" );
		assertFalse( game.client().isRegistered() );
		assertEquals( new Color( 0xff0000 ), game.applet.getBackground() );
		assertSame( game.screen(), game.menu().getParent() );
		// the grey placeholder sheet is tinted with the middle colour of each colour set
		int[] middle = Sprite.colors[2][1];
		// The expected pixel is packed as opaque ARGB: alpha 0xff in the top byte, then the red,
		// green and blue of the middle colour shifted by 16, 8 and 0 bits.
		assertEquals( 0xff000000 | middle[0] << 16 | middle[1] << 8 | middle[2], ( (BufferedImage)Sprite.images[0][2][0] ).getRGB( 5, 5 ) );
		game.close();

		game = new GameHarness( "session=alice" );
		assertTrue( game.client().isRegistered() );
		assertEquals( "alice", game.client().getNick() );
		assertSame( game.screen(), game.menu().getParent() );
	}


	@Test
	public void hoveringALevelShowsItsListAndThePlayersBest() throws Exception
	{
		game = new GameHarness( "session=alice" );
		GameSession session = GameHarness.get( game.applet, "gameSession" );
		// With mayContinue false the score is sent at once and the level's list is fetched again,
		// so the hover that follows finds it already loaded.
		session.record( 0, 1203, new String[] { "3", "12" }, "", "3,12", false );
		game.hover( 2 );
		assertEquals( 2, (int)GameHarness.get( game.menu(), "_selected" ) );
		game.hover( 0 );
		assertArrayEquals( new String[] { "alice", "3", "12" }, session.getRows( 0 )[0] );
		// The list holds one entry but getRows always pads to ten rows, so the second row is three
		// empty strings.
		assertArrayEquals( new String[] { "", "", "" }, session.getRows( 0 )[1] );
		assertNotNull( session.getCharacter( 0 ) );
		// The best is read from the client data "3,12", giving stage 3 and score 12.
		assertArrayEquals( new int[] { 3, 12 }, game.screen().readPersonalScore( 0 ) );
	}


	@Test
	public void guestsMayChooseOnlyLevelOneAndLevelThreeNeedsThePurchase() throws Exception
	{
		game = new GameHarness();
		GameHarness.press( game.levelButton( 0 ) );
		assertTrue( ( (Component)GameHarness.get( game.menu(), "_accountFrame" ) ).isShowing() );
		// EventQueue.invokeAndWait wraps an exception thrown on the event thread in
		// InvocationTargetException, so the button's failure shows up here with its cause.
		try
		{
			GameHarness.press( game.levelButton( 1 ) );
			fail( "level 1's layout is hidden, so it cannot start" );
		}
		catch ( InvocationTargetException e )
		{
			assertTrue( e.getCause() instanceof NumberFormatException );
		}
		assertNull( GameHarness.get( game.menu(), "_accountFrame" ) );
		assertNull( game.menu().getParent() );
		game.close();

		game = new GameHarness( "session=alice" );
		GameHarness.press( game.levelButton( 3 ) );
		PurchaseFrame frame = GameHarness.get( game.menu(), "_purchaseFrame" );
		assertTrue( frame.isShowing() );
		GameHarness.press( button( frame, "Buy" ) );
		assertTrue( texts( frame ).contains( "don't cover" ) );
		assertEquals( 0, game.client().getCredits() );
		assertSame( game.screen(), game.menu().getParent() );
	}


	@Test
	public void aRoundPopsDropsClearsStagesAndEnds() throws Exception
	{
		game = new GameHarness( "session=alice" );
		game.startLevel0();
		ScorePanel scores = game.scores();
		// a shot that matches nothing sticks beside the bubble it hits
		game.arrange( 1, new int[] { 0, 0 } );
		game.add( 0, new int[] { 5, 0 } );
		game.loadColor( 2 );
		game.shoot( 240, 100, 1 );
		assertEquals( 2, game.grid()[5][1].getColorIndex() );
		// The state reads {0, stage 1, score 0}: nothing popped, and the one shot left 69 of level
		// 0's 70 shots for stage 1.
		assertArrayEquals( new int[] { 0, 1, 0 }, scores.getState() );
		assertEquals( 69, scores.getShotsLeft() );
		// three of a colour pop; the bubble that hung from them falls
		game.arrange( 1, new int[] { 0, 0 }, new int[] { 4, 1 } );
		game.add( 0, new int[] { 5, 0 }, new int[] { 6, 0 } );
		game.loadColor( 0 );
		game.shoot( 240, 100, 1 );
		// Score 4: three popped bubbles plus the one that fell.
		assertArrayEquals( new int[] { 0, 1, 4 }, scores.getState() );
		assertFalse( game.grid()[4][1].isSettled() );
		assertTrue( game.grid()[0][0].isSettled() );
		// clearing the top row adds the shots left and builds the next stage
		game.arrange( 0, new int[] { 5, 0 }, new int[] { 6, 0 } );
		game.loadColor( 0 );
		game.shoot( 240, 100, 1 );
		// The 4 points so far plus 3 popped give 7; the third shot leaves 67 shots, times stage 1
		// gives 67 more, and the next stage starts with 65 shots.
		assertArrayEquals( new int[] { 0, 2, 7 + 67 }, scores.getState() );
		assertEquals( 65, scores.getShotsLeft() );
		assertTrue( game.grid()[0][0].isSettled() );
		// a bubble in the bottom row loses
		game.arrange( 1, new int[] { 0, 0 } );
		game.add( 2, new int[] { 5, 10 } );
		game.loadColor( 0 );
		// The shot ends in state 4 because the bubble at row 10 makes the shot settle in the
		// bottom row, 11.
		game.shoot( 240, 100, 4 );
		assertTrue( game.grid()[5][11].isSettled() );
		assertEquals( 2, (int)GameHarness.get( game.board(), "resultCode" ) );
	}


	@Test
	public void noShotsLeftEndsTheRoundAndOffersToOrderShotsWithoutCredits() throws Exception
	{
		// the page parameter with the hidden (empty) name asks for payment before the purchase
		game = new GameHarness( "session=alice", "=true" );
		game.startLevel0();
		( (ObfuscatedInt)GameHarness.get( game.scores(), "_shotsLeft" ) ).set( 1 );
		game.arrange( 1, new int[] { 0, 0 } );
		game.loadColor( 2 );
		game.shoot( 240, 100, 4 );
		assertEquals( 1, (int)GameHarness.get( game.board(), "resultCode" ) );
		// The product control is a wrapper; its inner _button is the AWT button that takes the
		// press.
		GameHarness.press( GameHarness.get( GameHarness.get( game.board(), "productButton" ), "_button" ) );
		OrderFrame frame = GameHarness.get( game.board(), "orderFrame" );
		assertTrue( frame.isShowing() );
		GameHarness.press( button( frame, "Cancel" ) );
		assertNull( GameHarness.get( game.board(), "orderFrame" ) );
		// Cancelling the order leaves the board in its round-over state.
		assertEquals( 4, game.gameState() );
	}


	@Test
	public void endRoundButtonRoundOverScreenAndMenuButtons() throws Exception
	{
		game = new GameHarness( "session=alice" );
		game.startLevel0();
		ColorButton newGame = GameHarness.get( game.screen(), "newGameButton" );
		GameHarness.press( GameHarness.get( game.screen(), "endRoundButton" ) );
		assertEquals( 4, game.gameState() );
		assertEquals( 3, (int)GameHarness.get( game.board(), "resultCode" ) );
		assertTrue( newGame.isVisible() );
		// click: again
		GameHarness.mouse( game.board(), MouseEvent.MOUSE_RELEASED, 200, 200, MouseEvent.BUTTON1 );
		game.waitForState( 1 );
		// right-click: menu
		GameHarness.press( GameHarness.get( game.screen(), "endRoundButton" ) );
		GameHarness.mouse( game.board(), MouseEvent.MOUSE_RELEASED, 200, 200, MouseEvent.BUTTON3 );
		assertSame( game.screen(), game.menu().getParent() );
		// new game: menu
		game.startLevel0();
		GameHarness.press( GameHarness.get( game.screen(), "endRoundButton" ) );
		GameHarness.press( newGame );
		assertSame( game.screen(), game.menu().getParent() );
		assertTrue( game.shownPages.isEmpty() );
		// menu: the quit page
		GameHarness.press( GameHarness.get( game.screen(), "menuButton" ) );
		assertEquals( 1, game.shownPages.size() );
		assertTrue( game.shownPages.get( 0 ).endsWith( "quit.html" ) );
	}


	@Test
	public void theRoundsScoreReachesTheListAndThePlayersBest() throws Exception
	{
		game = new GameHarness( "session=alice" );
		// a best stored without the comma between stage and score is not shown, and the level starts
		game.client().sendScore( "", 100, new String[] { "1", "0" }, "", "10" );
		game.startLevel0();
		assertNull( GameHarness.get( game.scores(), "_personalBest" ) );
		game.popThree();
		GameHarness.press( GameHarness.get( game.screen(), "endRoundButton" ) );
		GameHarness.mouse( game.board(), MouseEvent.MOUSE_RELEASED, 200, 200, MouseEvent.BUTTON3 );
		GameSession session = GameHarness.get( game.applet, "gameSession" );
		game.hover( 0 );
		assertArrayEquals( new String[] { "alice", "1", "3" }, session.getRows( 0 )[0] );
		assertArrayEquals( new int[] { 1, 3 }, game.screen().readPersonalScore( 0 ) );
		// the next round's score panel shows the best
		game.startLevel0();
		// The best the menu showed is the one the new round's score panel holds.
		assertArrayEquals( new int[] { 1, 3 }, (int[])GameHarness.get( game.scores(), "_personalBest" ) );
	}


	@Test
	public void numberCheckboxShowsNumbersOnTheBubbles() throws Exception
	{
		game = new GameHarness( "session=alice" );
		game.startLevel0();
		ColorCheckbox numbers = GameHarness.get( game.screen(), "numbersCheckbox" );
		// setState alone fires no listener, so the test sends the ItemEvent itself, both on the
		// event thread.
		EventQueue.invokeAndWait( () -> {
			numbers.setState( true );
			numbers.dispatchEvent( new ItemEvent( numbers, ItemEvent.ITEM_STATE_CHANGED, numbers, ItemEvent.SELECTED ) );
		} );
		assertTrue( Sprite.showNumbers );
		EventQueue.invokeAndWait( () -> {
			numbers.setState( false );
			numbers.dispatchEvent( new ItemEvent( numbers, ItemEvent.ITEM_STATE_CHANGED, numbers, ItemEvent.DESELECTED ) );
		} );
		assertFalse( Sprite.showNumbers );
	}


	@Test
	public void extraShotsAreRefusedUnpaidAndContinueTheRoundWhenPaid() throws Exception
	{
		game = new GameHarness( "session=alice" );
		game.startLevel0();
		// A score is made first, so the round over with no shots holds it while extra shots may be
		// bought.
		game.popThree();
		( (ObfuscatedInt)GameHarness.get( game.scores(), "_shotsLeft" ) ).set( 1 );
		game.loadColor( 2 );
		game.shoot( 240, 100, 4 );
		Button product = GameHarness.get( GameHarness.get( game.board(), "productButton" ), "_button" );
		assertTrue( product.isVisible() );
		GameHarness.press( product );
		PurchaseFrame frame = GameHarness.get( game.board(), "purchaseFrame" );
		GameHarness.press( button( frame, "Buy" ) );
		assertTrue( texts( frame ).contains( "don't cover" ) );
		assertEquals( 4, game.gameState() );
		// the test pays: the account gets the credits
		GameHarness.set( game.client(), "credits", 100 );
		GameHarness.press( button( frame, "Buy" ) );
		game.waitForState( 1 );
		assertTrue( game.scores().hasExtraShots() );
		assertEquals( 10, game.scores().getShotsLeft() );
		// the held score was not sent; the round's real end sends it
		GameHarness.press( GameHarness.get( game.screen(), "endRoundButton" ) );
		GameHarness.mouse( game.board(), MouseEvent.MOUSE_RELEASED, 200, 200, MouseEvent.BUTTON3 );
		// One score in the list shows the held score was sent once, at the round's real end, and
		// not when the shots were bought.
		assertEquals( 1, game.client().getScoreList( "" ).length );
	}


	@Test
	public void buyCreditsFromThePurchaseWindowShowsTheCreditPage() throws Exception
	{
		game = new GameHarness( "session=alice" );
		GameHarness.press( game.levelButton( 3 ) );
		PurchaseFrame frame = GameHarness.get( game.menu(), "_purchaseFrame" );
		GameHarness.press( button( frame, "Buy credits" ) );
		assertTrue( game.shownPages.get( 0 ).endsWith( "credits.html" ) );
	}


	@Test
	public void upgradeLinkLeavesToItsAddress() throws Exception
	{
		game = new GameHarness( "session=alice", "=http://localhost/upgrade" );
		game.startLevel0();
		GameHarness.press( GameHarness.get( game.screen(), "endRoundButton" ) );
		Button link = GameHarness.get( GameHarness.get( game.board(), "upgradePrompt" ), "_actionButton" );
		assertTrue( link.isVisible() );
		GameHarness.press( link );
		assertEquals( "http://localhost/upgrade", game.shownPages.get( 0 ) );
	}


	@Test
	public void tournamentLevelStartsByItselfAndCancelLeaves() throws Exception
	{
		// With tournament=0 level 0 starts without the menu, and its round-over screen offers no
		// new game.
		game = new GameHarness( "session=alice", "tournament=0" );
		game.waitForState( 1 );
		GameHarness.press( GameHarness.get( game.screen(), "endRoundButton" ) );
		assertFalse( ( (Component)GameHarness.get( game.screen(), "newGameButton" ) ).isVisible() );
		game.close();

		// With tournament=3 the purchase window opens at once; cancelling it shows the quit page.
		game = new GameHarness( "session=alice", "tournament=3" );
		PurchaseFrame frame = GameHarness.get( game.menu(), "_purchaseFrame" );
		GameHarness.press( button( frame, "Cancel" ) );
		assertTrue( game.shownPages.get( 0 ).endsWith( "quit.html" ) );
	}


	@Test
	public void badgesReachTheServerAndLeavingReleasesTheSession() throws Exception
	{
		game = new GameHarness( "session=alice" );
		game.startLevel0();
		game.popThree();
		// The two popThree calls' worth of badges are counted by the client.
		assertEquals( 2, (int)GameHarness.get( game.client(), "badges" ) );
		GameSession session = GameHarness.get( game.applet, "gameSession" );
		Object client = game.client();
		game.close();
		// Cleared so the @After method does not close the game a second time.
		game = null;
		// Closing the game releases the session, which drops its client, and the client is
		// disconnected.
		assertNull( GameHarness.get( session, "client" ) );
		assertFalse( (boolean)GameHarness.get( client, "connected" ) );
	}


	/**
	 * Searches depth first through nested containers and returns the first button with the label,
	 * or null when none has it.
	 */
	private static Button button( Container c, String label )
	{
		for ( Component child : c.getComponents() )
		{
			if ( child instanceof Button && label.equals( ( (Button)child ).getLabel() ) )
			{
				return (Button)child;
			}
			if ( child instanceof Container )
			{
				Button b = button( (Container)child, label );
				if ( b != null )
				{
					return b;
				}
			}
		}
		return null;
	}


	/**
	 * Joins the texts of the container's direct Label children, one per line; labels inside nested
	 * containers are not read.
	 */
	private static String texts( Container c )
	{
		StringBuilder s = new StringBuilder();
		for ( Component child : c.getComponents() )
		{
			if ( child instanceof Label )
			{
				s.append( ( (Label)child ).getText() ).append( '\n' );
			}
		}
		return s.toString();
	}
}
