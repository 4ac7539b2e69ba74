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

	/**
	 * Splits the value into mixed-radix digits with bases 1102825 and 916143; 2205651 gives low 1,
	 * middle 2, high 0. Java's % keeps the sign, so a negative value gives negative parts that
	 * combine still sums back.
	 */
	private void split( long temp ) {
		long low = temp % 1102825L;
		long middle = temp / 1102825L % 916143L;
		long high = temp / 1102825L / 916143L;
	
		lowPart.set( (int)low );
		middlePart.set( (int)middle );
		highPart.set( (int)high );
	}

	private long combine() {
		long low = lowPart.get();
		long middle = middlePart.get();
		long high = highPart.get();
		return low + middle * 1102825L + high * 1102825L * 916143L;
	}

	private ObfuscatedInt lowPart = new ObfuscatedInt();
	private ObfuscatedInt middlePart = new ObfuscatedInt();
	private ObfuscatedInt highPart = new ObfuscatedInt();

	private long value;

}
