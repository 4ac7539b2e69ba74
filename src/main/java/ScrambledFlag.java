/**
 * Keeps a boolean as a random multiple of three plus 2 for true or 0 for false, and half the time
 * stores it as -v-1. getFlag recovers the value from the remainder mod 3 of the non-negative form,
 * and both accessors are synchronized.
 */
public class ScrambledFlag
{
	private int scrambledValue;
	private boolean lastValue;

	
	public ScrambledFlag()
	{
		setFlag( false );
	}


	public synchronized boolean setFlag( boolean value )
	{
		scramble( value );
		lastValue = value;
		return value;
	}


	public synchronized boolean getFlag()
	{
		return decodeFlag();
	}


	private void scramble( boolean value )
	{
		scrambledValue = (int)( Math.random() * 2.70991681E08 ) * 3;
		scrambledValue += value ? 0x2 : 0x0;
		if ( Math.random() < 0.5 )
        {
		    scrambledValue = -scrambledValue - 1;
        }
	}


	private boolean decodeFlag()
	{
		if ( scrambledValue >= 0 )
        {
		    return scrambledValue % 3 == 0x2;
        }
		else
        {
		    return ( -scrambledValue - 1 ) % 3 == 0x2;
        }
	}
}
