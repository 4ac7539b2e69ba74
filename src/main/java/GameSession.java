import com.aapeli.client.CharacterImage;
import com.aapeli.client.ImageManager;
import com.aapeli.client.PersonalScoreUnit;
import com.aapeli.singleclient.SingleClient;

/**
 Keeps the levels' high-score lists for the menu and records the
 scores of the rounds through the game server client.
 **/
public class GameSession
{
	private SingleClient			client;
	private ImageManager			imageManager;
	private PurchasePanel			panel;
	private int						selected;
	private PersonalScoreUnit[][]	lists;
	private CharacterImage[]		characters;
	// score of the last round, held while the round may continue
	private MatchInfo				match;


	public GameSession( SingleClient sclient, ImageManager iman )
	{
		client = sclient;
		imageManager = iman;
		lists = new PersonalScoreUnit[GameScreen.scoreKeys.length][];
		characters = new CharacterImage[GameScreen.scoreKeys.length];
	}


	protected void attach( PurchasePanel menu )
	{
		panel = menu;
	}


	// The level the menu shows; its list is fetched when not there yet
	protected void setSelected( int level )
	{
		selected = level;
		if ( lists[level] == null )
		{
			fetch( level );
		}
	}


	// Ten rows of nick, stage and score, or null before the list arrived
	protected String[][] getRows( int level )
	{
		PersonalScoreUnit[] list = lists[level];
		if ( list == null )
		{
			return null;
		}
		String[][] rows = new String[10][];
		for ( int i = 0; i < rows.length; i++ )
		{
			if ( i < list.length )
			{
				String[] logData = list[i].getLogData();
				rows[i] = new String[] { list[i].getNick(), logData[0], logData[1] };
			}
			else
			{
				rows[i] = new String[] { "", "", "" };
			}
		}
		return rows;
	}


	// Avatar of the list's top player
	protected CharacterImage getCharacter( int level )
	{
		return characters[level];
	}


	// Sends the score at once, or holds it while the round may continue after a purchase
	protected void record( int level, long score, String[] logData, String gameLog, String clientData, boolean mayContinue )
	{
		match = new MatchInfo( this, level, score, logData, gameLog, clientData, mayContinue );
		if ( !mayContinue )
		{
			send();
		}
	}


	// The round continues: the held score is not sent
	protected void end()
	{
		if ( match != null )
		{
			match.reopen();
		}
	}


	protected void clear()
	{
		stop();
		dropLists();
		setSelected( selected );
	}


	// Sends a held score that was not reopened
	protected void stop()
	{
		if ( match != null && match.isFinished() )
		{
			send();
		}
	}


	protected void release()
	{
		client = null;
		panel = null;
		dropLists();
	}


	private void dropLists()
	{
		lists = new PersonalScoreUnit[lists.length][];
		characters = new CharacterImage[characters.length];
	}


	private void send()
	{
		int level = match.getLevel();
		client.sendScore( GameScreen.scoreKeys[level].toLowerCase(), match.getScore(), match.getLogData(),
						match.getGameLog(), match.getClientData() );
		match = null;
		fetch( level );
	}


	private void fetch( int level )
	{
		PersonalScoreUnit[] list = client.getScoreList( GameScreen.scoreKeys[level].toLowerCase() );
		lists[level] = list;
		characters[level] = list.length > 0 ? new CharacterImage( imageManager, list[0].getBitmapUrl(), 0 ) : null;
		if ( panel != null )
		{
			panel.repaint();
		}
	}
}
