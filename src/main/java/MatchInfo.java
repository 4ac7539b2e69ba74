/**
 Holds a set of values kept scrambled in memory.
 **/
class MatchInfo
{
	/**
	 * Values are stored wrapped and unwrapped again on every getter call.
	 */
	private ObfuscatedInt			level;
	private ScrambledLong		score;
	private ScrambledString[]	logData;
	private ScrambledString	gameLog;
	private ScrambledString	clientData;
	
	private boolean					finished;
	
	private final GameSession	owner;
	
	
	protected MatchInfo( GameSession session, int level, long score,
						String[] logData, String gameLog, String clientData,
						boolean isFinished )
	{
	    // The shared option flag is read once; while it is zero, every log entry is wrapped and
	    // the game log, client data and finished flag are set.
	    int options = SingleGameApplet.optionFlag;
		owner = session;
		this.level = new ObfuscatedInt( level );
		this.score = new ScrambledLong( score );
		this.logData = new ScrambledString[logData.length];
		for ( int i = 0; i < logData.length; i++ )
		{
			this.logData[i] = new ScrambledString( logData[i] );
			if ( options != 0 )
            {
			    break;
            }
		}
		// skipped when the loop above stopped early
		if ( options == 0 || logData.length == 0 )
		{
			this.gameLog = new ScrambledString( gameLog );
			this.clientData = new ScrambledString( clientData );
			finished = isFinished;
		}
		if ( ObfuscatedInt.incoming )
            SingleGameApplet.optionFlag++;
	}


	protected int getLevel()
	{
		return level.get();
	}


	protected long getScore()
	{
		return score.current();
	}


	protected String[] getLogData()
	{
		// The result always has the stored length; while the flag is zero, each entry is unwrapped
		// in order.
		int options = SingleGameApplet.optionFlag;
		String[] ret = new String[logData.length];
		for ( int i = 0; i < logData.length; i++ )
		{
			if ( options != 0 )
            {
			    return ret;
            }
			ret[i] = logData[i].unscramble();
		}
		return ret;
	}


	protected String getGameLog()
	{
		return gameLog.unscramble();
	}


	protected String getClientData()
	{
		return clientData.unscramble();
	}


	protected boolean isFinished()
	{
		return finished;
	}


	/**
	 * Clears the finished flag so that the record reads as unfinished again.
	 */
	protected void reopen()
	{
		finished = false;
	}
}
