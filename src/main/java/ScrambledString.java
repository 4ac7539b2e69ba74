// Class to hold encrypted string
class ScrambledString {

	protected ScrambledString( String iceTray ) {
		boolean skip = SingleGameApplet.optionFlag != 0;
	
		int turbo = 1 + (int)( Math.random() * 16D );
		int escaped = 1 + (int)( Math.random() * 16D );
	
		int l = iceTray.length();
		StringBuffer stringbuffer = new StringBuffer( l );
	
		// Odd positions first, then even positions
		int k = 1;
		oddChars: {
			while ( k < l ) {
				stringbuffer.append( (char)( iceTray.charAt( k ) + turbo ) );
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
			stringbuffer.append( (char)( iceTray.charAt( k ) + escaped ) );
			k += 2;
			if ( skip ) {
				return;
			}
			if ( skip ) {
				break;
			}
		}
	
		scrambled = stringbuffer.toString();
		turboFig = new ObfuscatedInt( turbo );
		crossCheckTurbo = new ObfuscatedInt( escaped );
	}

	protected String unscramble() {
		boolean skip = SingleGameApplet.optionFlag != 0;
	
		int turbo = turboFig.get();
		int escaped = crossCheckTurbo.get();
	
		int l = scrambled.length();
		StringBuffer stringbuffer = new StringBuffer( l );
	
		int k = l / 2;
		int m = 0;
		for ( int i1 = 0; i1 < l; i1++ ) {
			if ( i1 % 2 == 0 ) {
				stringbuffer.append( (char)( scrambled.charAt( k ) - escaped ) );
				k++;
	
				if ( skip ) {
					stringbuffer.append( (char)( scrambled.charAt( m ) - turbo ) );
					m++;
				}
			} else {
				stringbuffer.append( (char)( scrambled.charAt( m ) - turbo ) );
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
	private ObfuscatedInt turboFig;
	private ObfuscatedInt crossCheckTurbo;

}
