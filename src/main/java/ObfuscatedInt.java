/**
 * Keeps an int value encoded together with random noise, so the
 * plain value is not stored as such in memory.
 */
public class ObfuscatedInt {

	// Start number is 0
	public ObfuscatedInt() {
		this( 0 );
	}

	// Parses the start number from a string
	public ObfuscatedInt( String i ) {
		this( Integer.parseInt( i ) );
	}

	// init
	public ObfuscatedInt( int i ) {
		set( i );
	}

	// Setter
	public int set( int i ) {
		return operate( 0, i );
	}

	// Adds to the value
	public int add( int i ) {
		return operate( 1, i );
	}

	public void decrement() {
		operate( 1, -1 );
	}

	// Getter
	public int get() {
		return readMode( 2 );
	}

	private int readMode( int mode ) {
		return operate( mode, 0 );
	}

	// Operation 0 sets, 1 adds, 2 reads the value
	private synchronized int operate( int operation, int value ) {
		if ( operation == 0 ) {
			encode( value );
	
			v = value;
	
			return value;
		} else if ( operation == 1 ) {
			return set( decodeValue() + value );
	
		} else if ( operation == 2 ) {
			return decodeValue();
	
		}
		return v;
	}

	private void encode( int base ) {
		if ( Math.random() < 0.5D ) {
			noiseB = noise( 3105836287794633L );
			noiseA = randomFactor();
			encoded = (long)noiseB - (long)base * (long)noiseA;
			if ( SingleGameApplet.optionFlag == 0 ) {
				return;
			}
		}
		noiseB = noise( -391105382115665L );
		noiseA = randomFactor();
		encoded = noiseB + (long)base * (long)noiseA;
	}

	private int decodeValue() {
		if ( encoded > 0L ) {
			return (int)( ( noiseB - encoded ) / (long)noiseA );
		} else {
			return (int)( ( encoded - noiseB ) / (long)noiseA );
		}
	}

	private static long noise( long i ) {
		boolean bigBoost = i < 0L;
		if ( bigBoost ) {
			i = -i;
		}
		i = (long)( (double)i * ( 0.7D + Math.random() * 0.6D ) + 0.5D );
		if ( bigBoost ) {
			i = -i;
		}
		return i;
	}

	private static long randomFactor() {
		return (long)( 3.0D + Math.random() * 15.0D );
	}

	public static boolean incoming;

	private long encoded;
	private int v;
	private long noiseB;
	private long noiseA;

}
