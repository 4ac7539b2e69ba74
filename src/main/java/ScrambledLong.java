// A long stored in three scrambled int parts
class ScrambledLong {

	protected ScrambledLong( long l ) {
		setValue( l );
	}

	protected synchronized long current() {
		return combine();
	}

	private long setValue( long temp ) {
		split( temp );
		value = temp;
		return temp;
	}

	private void split( long temp ) {
		long random = temp % 1102825L;
		long r = temp / 1102825L % 916143L;
		long high = temp / 1102825L / 916143L;
	
		scoreMul.set( (int)random );
		r1.set( (int)r );
		r2.set( (int)high );
	}

	private long combine() {
		long random = (long)scoreMul.get();
		long r = (long)r1.get();
		long high = (long)r2.get();
		return (long)random + (long)r * 1102825L + (long)high * 1102825L * 916143L;
	}

	private ObfuscatedInt scoreMul = new ObfuscatedInt();
	private ObfuscatedInt r1 = new ObfuscatedInt();
	private ObfuscatedInt r2 = new ObfuscatedInt();

	private long value;

}
