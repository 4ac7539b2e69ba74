/*
 * Reads a space-separated list of image sources from a parameter and defines each one in the
 * ImageManager under a prefix plus its zero-based index. Images load lazily on the first getImage
 * and are cached with a transparency taken from a percent parameter (clamped to 0 to 100, default
 * 0.2). When the list parameter is missing, imageCount stays 0 and every getImage returns null.
 * After any load error, no further loads are tried.
 */
import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;

import java.awt.Image;
import java.util.StringTokenizer;

public class SpriteImages
{
	private ImageManager	imageManager;
	private int			imageCount;
	private double		transparency;
	private Image[]		cachedImages;
	private boolean		loadFailed;
	
    private static final String[] labelKeys = new String[] {
            decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ) };


	public SpriteImages( Parameters params, ImageManager man )
	{
		imageManager = man;
		// Define images
		if ( !defineImages( params ) )
		{
			imageCount = 0;
			return;
		}
		// Read transparency parameter
		transparency = readTransparency( params );
		// Clear cache
		cachedImages = new Image[imageCount];
		// Initialize cleared loading flag
		loadFailed = false;
	}


	/**
	 Public functions
	 **/

	// Fetch/load image
	protected Image getImage( int imageType )
	{
		if ( imageCount == 0 )
		{
			return null;
		}
		// Types are 1-based and wrap around the list: with 3 images, type 5 maps to index
		// (5-1)%3=1.
		int imgIndex = (imageType-1) % imageCount;
		if ( cachedImages[imgIndex] == null && !loadFailed )
		{
			try
			{
				String imgName = imageName( imgIndex );
				Image image = imageManager.get( imgName );
				// The definition is dropped once the image is fetched, because the copy with
				// transparency applied is cached here instead.
				imageManager.unDefineImage( imgName );
				cachedImages[imgIndex] = imageManager.setTransparency( image, transparency );
			}
			catch ( Exception e )
			{
				// One failure blocks every later load, so slots still empty keep returning null.
				loadFailed = true;
			}
			catch ( Error e )
			{
				loadFailed = true;
			}
		}
		return cachedImages[imgIndex];
	}


	/**
	 Private functions
	 **/

	// Define images from parameters
	private boolean defineImages( Parameters params )
	{
	    int loop = GameScreen.loopFlag;
		String param = params.getParameter( labelKeys[1] );
		if ( param == null )
		{
			return false;
		}
		StringTokenizer st = new StringTokenizer( param, " " );
		// imageCount equals the number of tokens, so an empty value leaves it at 0.
		imageCount = st.countTokens();
		for ( int i = 0; i < imageCount; i++ )
		{
			String imgName = imageName( i );
			imageManager.defineImage( imgName, st.nextToken() );
            if ( loop != 0 )
            {
                break;
            }
		}
		return true;
	}


	// Read transparency parameter
	private static double readTransparency( Parameters params )
	{
		int percentageValue;
		try
		{
			// A missing or non-numeric value falls back to 0.2. For example "35" gives 0.35 and
			// "150" is clamped to 1.0.
			percentageValue = Integer.parseInt( params.getParameter( labelKeys[0] ) );
		}
		catch ( Exception e )
		{
			return 0.2;
		}
		if ( percentageValue < 0 )
        {
		    percentageValue = 0;
        }
		if ( percentageValue > 100 )
        {
		    percentageValue = 100;
        }
		return (double)percentageValue / (double)100;
	}


	// Get image name
	private static String imageName( int index )
	{
		// index is relative to zero
		return labelKeys[2] + index;
	}


    private static char[] toChars( String s )
    {
		char[] b = s.toCharArray();
		if ( b.length == 1 )
        {
		    b[0] ^= 0x44;
        }
		return b;
    }


    private static String decode( char[] b )
    {
		for ( int i = 0, n = b.length; i < n; i++ )
        {
		    // Same five-key XOR cycle as the other classes, with this class's own keys.
		    b[i] ^= ( i % 5 ) == 0x0 ? 0x6F : ( i % 5 ) == 0x1 ? 0x0C : ( i % 5 ) == 0x2 ? 0x38 : ( i % 5 ) == 0x3 ? 0x0C : 0x44;
        }
		return new String( b ).intern();
    }
}
