/**
 Holds a set of values kept scrambled in memory.
 **/
class MatchInfo
{
	private ObfuscatedInt			seats;
	private ScrambledLong		startTime;
	private ScrambledString[]	names;
	private ScrambledString	primaryName;
	private ScrambledString	secondaryName;
	
	private boolean					finished;
	
	private final GameSession	owner;
	
	
	protected MatchInfo( GameSession view, int seatCount, long time,
						String[] theNames, String p1Name, String p2Name,
						boolean isFinished )
	{
	    int options = SingleGameApplet.optionFlag;
		owner = view;
		seats = new ObfuscatedInt( seatCount );
		startTime = new ScrambledLong( time );
		names = new ScrambledString[theNames.length];
		for ( int i = 0; i < names.length; i++ )
		{
			names[i] = new ScrambledString( theNames[i] );
			if ( options != 0 )
            {
			    break;
            }
		}
		// skipped when the loop above stopped early
		if ( options == 0 || names.length == 0 )
		{
			primaryName = new ScrambledString( p1Name );
			secondaryName = new ScrambledString( p2Name );
			finished = isFinished;
		}
		if ( ObfuscatedInt.incoming )
            SingleGameApplet.optionFlag++;
	}


	protected int getSeatCount()
	{
		return seats.get();
	}


	protected long getStartTime()
	{
		return startTime.current();
	}


	protected String[] getNames()
	{
		int options = SingleGameApplet.optionFlag;
		String[] ret = new String[names.length];
		for ( int i = 0; i < names.length; i++ )
		{
			if ( options != 0 )
            {
			    return ret;
            }
			ret[i] = names[i].unscramble();
		}
		return ret;
	}


	protected String getPrimaryName()
	{
		return primaryName.unscramble();
	}


	protected String getSecondaryName()
	{
		return secondaryName.unscramble();
	}


	protected boolean isFinished()
	{
		return finished;
	}


	protected void reopen()
	{
		finished = false;
	}
}
