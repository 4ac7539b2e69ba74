import static org.junit.Assert.*;

import java.awt.Graphics;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;

/**
 The rules the jobs rest on: shots and bonus shots, neighbours and floaters,
 level locks, the holding of scores, and the scrambled values.
 **/
public class RulesTest
{
	private GameHarness game;


	@After
	public void close()
	{
		if ( game != null )
		{
			game.close();
		}
	}


	@Test
	public void shotsPerStageAndBonusShots() throws Exception
	{
		game = new GameHarness( "session=alice" );
		game.startLevel0();
		ScorePanel scores = game.scores();
		Graphics g = scores.getGraphics();
		// stage 2 of level 0: 70 less 5 for every second stage
		assertEquals( 2, scores.nextStage() );
		assertEquals( 65, scores.getShotsLeft() );
		// the shots left, times the stage, add to the score at the stage's end
		scores.useShot( g );
		scores.animateScore();
		assertArrayEquals( new int[] { 0, 2, 64 * 2 }, scores.getState() );
		assertFalse( scores.hasShotsLeft() );
		// bonus shots: ten, given once, used when no shots are left
		scores.addExtraShots();
		scores.addExtraShots();
		assertTrue( scores.hasShotsLeft() );
		assertEquals( 10, scores.getShotsLeft() );
		scores.useShot( g );
		assertEquals( 9, scores.getShotsLeft() );
		// never fewer than 5 shots a stage
		scores.startLevel( 3, null );
		for ( int stage = 1; stage <= 25; stage++ )
		{
			scores.nextStage();
		}
		assertEquals( 5, scores.getShotsLeft() );
	}


	@Test
	public void neighboursOnEvenAndOddRows() throws Exception
	{
		Method isNeighbour = BubbleGamePanel.class.getDeclaredMethod( "isNeighbour", int.class, int.class, int.class, int.class );
		isNeighbour.setAccessible( true );
		// an even row leans left, an odd row (shifted by half a bubble) right
		int[][] even = { { 4, 2 }, { 6, 2 }, { 4, 1 }, { 5, 1 }, { 4, 3 }, { 5, 3 } };
		int[][] odd = { { 4, 1 }, { 6, 1 }, { 5, 0 }, { 6, 0 }, { 5, 2 }, { 6, 2 } };
		for ( int[] n : even )
		{
			assertTrue( (boolean)isNeighbour.invoke( null, 5, 2, n[0], n[1] ) );
		}
		for ( int[] n : odd )
		{
			assertTrue( (boolean)isNeighbour.invoke( null, 5, 1, n[0], n[1] ) );
		}
		assertFalse( (boolean)isNeighbour.invoke( null, 5, 2, 6, 1 ) );
		assertFalse( (boolean)isNeighbour.invoke( null, 5, 1, 4, 0 ) );
		assertFalse( (boolean)isNeighbour.invoke( null, 5, 2, 5, 2 ) );
		assertFalse( (boolean)isNeighbour.invoke( null, 5, 2, 7, 2 ) );
	}


	@Test
	public void clustersOfAColourAndBubblesHangingFromTheTop() throws Exception
	{
		game = new GameHarness( "session=alice" );
		game.startLevel0();
		game.arrange( 0, new int[] { 0, 0 }, new int[] { 0, 1 }, new int[] { 1, 2 }, new int[] { 5, 3 } );
		game.add( 1, new int[] { 1, 0 }, new int[] { 0, 2 } );
		Method collect = BubbleGamePanel.class.getDeclaredMethod( "collectCluster", int.class, int.class, int.class );
		collect.setAccessible( true );
		// same colour only, through neighbours
		boolean[][] cluster = (boolean[][])collect.invoke( game.board(), 0, 0, 0 );
		assertTrue( cluster[0][1] && cluster[1][2] );
		assertFalse( cluster[1][0] );
		assertFalse( cluster[5][3] );
		// any colour hanging from the top row; the rest floats
		boolean[][] hanging = (boolean[][])collect.invoke( game.board(), -1, -1, -1 );
		assertTrue( hanging[1][0] && hanging[0][1] && hanging[0][2] && hanging[1][2] );
		assertFalse( hanging[5][3] );
	}


	@Test
	public void levelLocksAndAccess() throws Exception
	{
		game = new GameHarness();
		PurchasePanel menu = game.menu();
		assertTrue( menu.isLocked( 0 ) );
		assertFalse( menu.isLocked( 1 ) );
		assertTrue( menu.isLocked( 3 ) );
		game.close();

		game = new GameHarness( "session=alice" );
		menu = game.menu();
		assertFalse( menu.isLocked( 0 ) );
		assertTrue( menu.isAccessible( 2 ) );
		assertFalse( menu.isAccessible( 3 ) );
		// the test pays for the upgrade
		GameHarness.set( game.client(), "credits", 100 );
		assertEquals( 1, game.client().buyProduct( game.client().getProduct( "" ) ) );
		assertTrue( menu.isAccessible( 3 ) );
	}


	@Test
	public void heldScoresAreSentUnlessTheRoundContinues() throws Exception
	{
		game = new GameHarness( "session=alice" );
		GameSession session = GameHarness.get( game.applet, "gameSession" );
		session.record( 0, 501, new String[] { "1", "5" }, "log", "1,5", true );
		assertEquals( 0, game.client().getScoreList( "" ).length );
		session.stop();
		assertEquals( 1, game.client().getScoreList( "" ).length );
		// reopened: the round goes on, nothing is sent
		session.record( 0, 702, new String[] { "2", "7" }, "log", "2,7", true );
		session.end();
		session.clear();
		assertEquals( 1, game.client().getScoreList( "" ).length );
		// a round that can't continue is sent at once, and the list comes anew, best first
		session.record( 0, 903, new String[] { "3", "9" }, "log", "3,9", false );
		assertArrayEquals( new String[] { "alice", "3", "9" }, session.getRows( 0 )[0] );
		assertArrayEquals( new String[] { "alice", "1", "5" }, session.getRows( 0 )[1] );
		assertEquals( "3,9", game.client().getPersonalScore( "" ).getClientData() );
	}


	@Test
	public void scrambledValuesRoundTrip()
	{
		for ( int i = 0; i < 50; i++ )
		{
			ObfuscatedInt n = new ObfuscatedInt( "-17" );
			n.add( 20 );
			n.decrement();
			assertEquals( 2, n.get() );
			assertEquals( 123456789012345L, new ScrambledLong( 123456789012345L ).current() );
			assertEquals( "Poks, level 0", new ScrambledString( "Poks, level 0" ).unscramble() );
			assertEquals( "even", new ScrambledString( "even" ).unscramble() );
			ScrambledFlag flag = new ScrambledFlag();
			assertFalse( flag.getFlag() );
			flag.setFlag( true );
			assertTrue( flag.getFlag() );
		}
	}
}
