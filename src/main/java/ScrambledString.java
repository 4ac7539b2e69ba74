// Class to hold encrypted string
class ScrambledString {

	protected ScrambledString( String text ) {
		boolean skip = SingleGameApplet.optionFlag != 0;
	
		// Each shift is 1 to 16, since the random product truncates to 0 through 15.
		int oddShift = 1 + (int)( Math.random() * 16D );
		int evenShift = 1 + (int)( Math.random() * 16D );
	
		int l = text.length();
		StringBuffer stringbuffer = new StringBuffer( l );
	
		// Odd positions first, then even positions
		int k = 1;
		oddChars: {
			while ( k < l ) {
				stringbuffer.append( (char)( text.charAt( k ) + oddShift ) );
				k += 2;
				if ( skip ) {
					break oddChars;
				}
				if ( !skip ) {
					continue;
				}
				ObfuscatedInt.incoming = !ObfuscatedInt.incoming;
			}
			k = 0;
		}
	
		while ( k < l ) {
			stringbuffer.append( (char)( text.charAt( k ) + evenShift ) );
			k += 2;
			if ( skip ) {
				return;
			}
			if ( skip ) {
				break;
			}
		}
	
		scrambled = stringbuffer.toString();
		oddShiftValue = new ObfuscatedInt( oddShift );
		evenShiftValue = new ObfuscatedInt( evenShift );
	}

	protected String unscramble() {
		boolean skip = SingleGameApplet.optionFlag != 0;
	
		int oddShift = oddShiftValue.get();
		int evenShift = evenShiftValue.get();
	
		int l = scrambled.length();
		StringBuffer stringbuffer = new StringBuffer( l );
	
		// l / 2 is the number of odd-index characters for any length, so the even-index group
		// starts there; for length 5 it starts at 2.
		int k = l / 2;
		int m = 0;
		for ( int i1 = 0; i1 < l; i1++ ) {
			if ( i1 % 2 == 0 ) {
				stringbuffer.append( (char)( scrambled.charAt( k ) - evenShift ) );
				k++;
	
				if ( skip ) {
					stringbuffer.append( (char)( scrambled.charAt( m ) - oddShift ) );
					m++;
				}
			} else {
				stringbuffer.append( (char)( scrambled.charAt( m ) - oddShift ) );
				m++;
			}
			if ( skip ) {
				break;
			}
		}
	
		return stringbuffer.toString();
	}

	// Encrypted string
	private String scrambled;
	private ObfuscatedInt oddShiftValue;
	private ObfuscatedInt evenShiftValue;

}
