/*
 * Runs a single-player game as an applet on the AApplet framework, with setState driving a small
 * screen machine: 1 login, 2 play and 3 quit. connectToServer creates the SingleClient, and
 * appletReady and every later step use it, so connect must come first. Login goes through a stored
 * session or a guest login, and success builds a GameScreen in the content area. Sprite sheets are
 * cut and tinted into frames and stored in the static Sprite.images. The literal text comes from a
 * table built once by the ch/de pair, and the host check in isHostAllowed gates every state
 * change.
 */
import com.aapeli.applet.AApplet;
import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.StringDraw;
import com.aapeli.singleclient.SingleClient;
import com.aapeli.singleclient.SingleGame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

public class SingleGameApplet extends AApplet implements SingleGame {

    /**
     * Set once in initApplet; while false, setState returns at once, so no login and no game
     * screen ever appear.
     */
    public boolean hostAllowed = false;

    private static final Color defaultBackground = new Color(0xffcccc);	// background color

    // Public predefined colors and fonts
    public final static Color blackColor = new Color(0);
    public final static Color redColor = new Color(0xff0000);
    public final static Font titleFont = new Font(de(ch("")), Font.BOLD, 24);
    public final static Font headingFont = new Font(de(ch("")), Font.BOLD, 17);
    public final static Font smallBoldFont = new Font(de(ch("")), Font.BOLD, 12);
    public final static Font plainFont = new Font(de(ch("")), Font.PLAIN, 12);
    public final static Font captionFont = new Font(de(ch("")), Font.PLAIN, 11);
    public final static Font tinyFont = new Font(de(ch("")), Font.PLAIN, 9);
	
    // Encoded strings
    private final static String clientId;
    private final static String[] serverList;
    /**
     * Indexed directly throughout: 0 to 3 are sprite sheets, 56 is the background parameter name,
     * 57 to 61 and 63 are image names, 62 is a text key used when leaving, and entries from 4 to
     * 55 feed the host check.
     */
    private final static String[] decodedStrings;

	// APPLICATION state
    private int state;
    /**
     * Null until connectToServer runs; most methods below use it without a null check.
     */
    private SingleClient singleClient;
    /**
     * Makes a second or later entry into the login state drop the stored session before trying
     * again.
     */
    private boolean loginAttempted;
	private SpriteImages clientSettings;
	private GameSession gameSession;
    private GameScreen gameBoard;

    // control-flow flag, left at 0
    public static int optionFlag;

    /**
     * Field initializers and this block run in source order at class load, so the fonts above are
     * built first; ch and de keep no state, so that order does not matter.
     */
    static
    {
        // 64 slots, matching the highest index, 63, read elsewhere.
        String[] aString = new String[64];
		
        clientId = de(ch(""));
		
		aString[0] = de(ch(""));
        aString[1] = de(ch(""));
		aString[2] = de(ch(""));
		aString[3] = de(ch(""));
		aString[4] = de(ch(""));
		aString[5] = de(ch(""));
		aString[6] = de(ch(""));
		aString[7] = de(ch(""));
		aString[8] = de(ch(""));
		aString[9] = de(ch(""));
		aString[10] = de(ch(""));
		aString[11] = de(ch(""));
		aString[12] = de(ch(""));
		aString[13] = de(ch(""));
		aString[14] = de(ch(""));
		aString[15] = de(ch(""));
		aString[16] = de(ch(""));
		aString[17] = de(ch(""));
		aString[18] = de(ch(""));
		aString[19] = de(ch(""));
		aString[20] = de(ch(""));
		aString[21] = de(ch(""));
		aString[22] = de(ch(""));
		aString[23] = de(ch(""));
		aString[24] = de(ch(""));
		aString[25] = de(ch(""));
		aString[26] = de(ch(""));
		aString[27] = de(ch(""));
		aString[28] = de(ch(""));
		aString[29] = de(ch(""));
		aString[30] = de(ch(""));
		aString[31] = de(ch(""));
		aString[32] = de(ch(""));
		aString[33] = de(ch(""));
		aString[34] = de(ch(""));
		aString[35] = de(ch(""));
		aString[36] = de(ch(""));
		aString[37] = de(ch(""));
		aString[38] = de(ch(""));
		aString[39] = de(ch(""));
		aString[40] = de(ch(""));
		aString[41] = de(ch(""));
		aString[42] = de(ch(""));
		aString[43] = de(ch(""));
		aString[44] = de(ch(""));
		aString[45] = de(ch(""));
		aString[46] = de(ch(""));
		aString[47] = de(ch(""));
		aString[48] = de(ch(""));
		aString[49] = de(ch(""));
		aString[50] = de(ch(""));
		aString[51] = de(ch(""));
		aString[52] = de(ch(""));
		aString[53] = de(ch(""));
		aString[54] = de(ch(""));
		aString[55] = de(ch(""));
		aString[56] = de(ch(""));
		aString[57] = de(ch(""));
		aString[58] = de(ch(""));
		aString[59] = de(ch(""));
		aString[60] = de(ch(""));
		aString[61] = de(ch(""));
		aString[62] = de(ch(""));
		aString[63] = de(ch(""));

		decodedStrings = aString;

        serverList = (new String[] {
            de(ch("")), de(ch("")), de(ch("")),
            de(ch(""))
        });
    }

	@Override
	public void initApplet(Parameters param)
    {
		hostAllowed = isHostAllowed();

		Color bgColor;
		try
        {
			// background colour parameter, hex
            bgColor = new Color(Integer.parseInt(param.getParameter(decodedStrings[56]), 16));			
        }
		catch (Exception e)
		{
			bgColor = defaultBackground;
		}
        setBackground(bgColor);
        setForeground(blackColor);
    }

	@Override
    public void defineSounds(SoundManager smanager)
    {
	}
	
	@Override
	public void defineImages(ImageManager imanager, String sname)
    {		
		imanager.defineImage(decodedStrings[60]);
		imanager.defineImage(decodedStrings[59]);
		imanager.defineImage(decodedStrings[61]);
		imanager.defineImage(decodedStrings[58]);
        imanager.defineImage(decodedStrings[57]);		
    }

	@Override
	public void createImages()
    {
        // Slots 0 to 3 are filled, so Sprite.sizeCount must be at least 4 or this throws. The
        // sheet entries are not in slot order: size 0 uses entry 1 and size 3 uses entry 0.
        Image aimage[][][] = new Image[Sprite.sizeCount][][];

        aimage[0] = loadImageSheet(decodedStrings[1], Sprite.sizes[0]);
        aimage[1] = loadImageSheet(decodedStrings[3], Sprite.sizes[1]);
        aimage[2] = loadImageSheet(decodedStrings[2], Sprite.sizes[2]);
        aimage[3] = loadImageSheet(decodedStrings[0], Sprite.sizes[3]);

        // Published statically, so other code reads a frame as
        // Sprite.images[size][colorSet][frame].
        Sprite.images = aimage;
    }

	@Override
	public void defineSecImages(ImageManager imanager, String sname)
    {
		imanager.defineImage(decodedStrings[63]);
    }
	

	@Override
	public void connectToServer()
    {
        singleClient = new SingleClient(this, this, clientId, 3, serverList);
        // connect is told only whether a session parameter exists. Result 1 is success, 20 maps to
        // end state 3, 21 to 4, and any other value to 2.
        int ret = singleClient.connect(super.param.getSession() != null);
        if (ret != 1) {
            if(ret == 20) {
                setEndState(3);
                return;
            }
            if(ret == 21){
                setEndState(4);
                return;
            }
            setEndState(2);
            return;
        }

    }
	
	@Override
	public void appletReady()
    {
        // Dereferences singleClient, so connectToServer must already have created it.
        singleClient.enableAutoPopups();
        gameSession = new GameSession(singleClient, super.im);
        clientSettings = new SpriteImages(super.param, super.im);
        // Cleared so the first login keeps the stored session; setState(1) then starts login
        // unless the host check failed.
        loginAttempted = false;
        setState(1);
	}
	
	@Override
	public void destroyApplet()
    {
        // releaseResources checks both fields for null, so it can run before connect or play ever
        // happened.
        releaseResources();
	}

	public void exitToQuitPage(GameSession gamesession)
    {
		// The end state is set before teardown, and setState(3) then opens the quit page.
		// singleClient must exist here.
		setEndState(5);
        releaseResources();
        if(gamesession != null)
            gamesession.release();
        singleClient.quit();
        setState(3);
	}
	
	public void showCreditPage(GameSession gamesession)
    {
		// Same teardown as exitToQuitPage, but it ends on the credit purchase page and leaves the
		// state unchanged.
		setEndState(8);
        releaseResources();
        if(gamesession != null)
        gamesession.release();
        singleClient.quit();
        super.param.showCreditPurchasePage(false);
	}
	
	@Override
	public boolean isDebug()
    {
		return false;
	}
	
	@Override
	public boolean isDebugMode()
    {
		return false;
	}

	@Override
	public void connectionError()
    {
        setEndState(2);
	}

	public void leaveToUrl(URL url, GameSession gamesession)
    {
		// The end state here is translated text fetched by key entry 62, not a number. The session
		// is stopped before release, and then the browser is asked to show the url.
		setEndState(super.tm.get(decodedStrings[62]));
        if(gamesession != null) {
            gamesession.stop();
            gamesession.release();
        }
        singleClient.quit();
        getAppletContext().showDocument(url);
	}

	protected void startGame()
    {
        // Reached only from the login branch of setState, once a registered or guest login has
        // returned 1.
        setState(2);
	}

    // Both the code base host and the document base host must be on an accepted domain
    private boolean isHostAllowed()
    {
        // A host passes if it matches any prefix joined to any suffix of the same group. Only the
        // pairings below are tried.
        String primaryPrefix = decodedStrings[21];
        String partnerPrefix = decodedStrings[53];
        String extraPrefix = decodedStrings[11];

        String[] primarySuffixes = new String[] { decodedStrings[51], decodedStrings[32], decodedStrings[54] };

        String[] partnerSuffixes = new String[] {
            decodedStrings[51], decodedStrings[32], decodedStrings[33], decodedStrings[54], decodedStrings[30], decodedStrings[31], decodedStrings[5], decodedStrings[34], decodedStrings[4], decodedStrings[43], decodedStrings[25], decodedStrings[24], decodedStrings[52], decodedStrings[28], decodedStrings[50], decodedStrings[15], decodedStrings[8], decodedStrings[38], decodedStrings[46], decodedStrings[40], decodedStrings[4], decodedStrings[17], decodedStrings[14], decodedStrings[22],
            decodedStrings[13], decodedStrings[49], decodedStrings[39], decodedStrings[37], decodedStrings[48], decodedStrings[41], decodedStrings[42], decodedStrings[47], decodedStrings[12], decodedStrings[16], decodedStrings[18], decodedStrings[7], decodedStrings[41], decodedStrings[44], decodedStrings[23], decodedStrings[27], decodedStrings[20], decodedStrings[36], decodedStrings[29], decodedStrings[19], decodedStrings[45],
            decodedStrings[55], decodedStrings[26], decodedStrings[35], decodedStrings[10], decodedStrings[9], decodedStrings[6]
        };

        String[] extraSuffixes = new String[] { decodedStrings[51], decodedStrings[32] };

        // Both hosts are lowercased, so letter case in the page or code address does not matter.
        String codeHost = getCodeBase().getHost().toLowerCase();
        String documentHost = getDocumentBase().getHost().toLowerCase();
        boolean bool;
        if(matchesHost(codeHost, primaryPrefix, primarySuffixes) || matchesHost(codeHost, partnerPrefix, partnerSuffixes) || matchesHost(codeHost, extraPrefix, extraSuffixes))
            bool = true;
        else
            bool = false;
        boolean bool1;
        if(matchesHost(documentHost, primaryPrefix, primarySuffixes) || matchesHost(documentHost, partnerPrefix, partnerSuffixes) || matchesHost(documentHost, extraPrefix, extraSuffixes))
            bool1 = true;
        else
            bool1 = false;
        // Both hosts must pass. Code served from an accepted host but embedded in a page elsewhere
        // returns false.
        return bool && bool1;
    }

	// True if the host equals or ends with the prefix joined to one of the suffixes
    private static boolean matchesHost(String host, String prefix, String[] suffixes)
    {
        // With optionFlag at 0, each suffix is tried in turn and the first hit returns true. An
        // empty suffix array returns false.
        int i = SingleGameApplet.optionFlag;
        for(int j = 0; j < suffixes.length; j++)
        {
            boolean equal = host.equals((new StringBuffer()).append(prefix).append("").append(suffixes[j]).toString());
            if(i != 0)
                return equal;
            if(equal)
                return true;
            // endsWith also accepts hosts that have extra labels in front of the joined name, so
            // any subdomain of an accepted name passes.
            if(host.endsWith((new StringBuffer()).append("").append(prefix).append("").append(suffixes[j]).toString()))
                return true;
            if(i != 0)
                break;
        }
        return false;
    }

    /**
     * Ignores a request for the current state. Otherwise it records the new state, clears the
     * content, builds the screen and finally signals contentReady. Quit shows the quit page
     * instead.
     */
    private void setState(int i)
    {
        int j = SingleGameApplet.optionFlag;
        if(i == state || !hostAllowed)
			return;
        state = i;
        clearContent();
        if(i == 1) // login
        {
            // On a first entry this only marks the attempt; on later entries the stored session is
            // removed, so getSession below sees none.
            if(loginAttempted) {
                super.param.removeSession();
                if(j != 0)
					loginAttempted = true;
            } else {
                loginAttempted = true;
            }
            String session = super.param.getSession();
            if(session != null) {
                repaint();
                int k = singleClient.loginAsRegistered(session);
                if(k != 1) {
                    // setState ignores a request equal to the current state, so state must be
                    // cleared or the call below would return at once. Because loginAttempted is
                    // already true, the rerun removes the session and goes on to autoLoginAsGuest.
                    if(k == 30) {
                        // reset state so the login step runs again without guest auto-login
                        state = 0;
                        super.param.noGuestAutoLogin(); 
                        setState(1);
                        return;
                    }
                    // Same mapping as connectToServer: 21 gives end state 4 and any other failure
                    // gives 2. contentReady is then skipped.
                    if(k == 21) {
                        setEndState(4);
                        return;
                    } else {
                        setEndState(2);
                        return;
                    }
                }
                startGame();
                return;
            }
            // On failure, end state 2 is set and the state stays at 1 with the content already
            // cleared.
            if(singleClient.autoLoginAsGuest() != 1) {
                setEndState(2);
                if(j == 0)
                    return;
            }
            startGame();
            return;
        } else
        if(i == 2) // play
        {
            // Sized from the framework's sx and sy, placed at the origin and reset before
            // contentReady shows it.
            gameBoard = new GameScreen(this, super.param, singleClient, super.tm, super.im, gameSession, clientSettings, super.sx, super.sy);
            gameBoard.setLocation(0, 0);
            addToContent(gameBoard);
            gameBoard.resetBoard();
        }
        // This is not an else-if chain: play falls through to contentReady, while the login branch
        // has already returned.
        if(i == 3) // quit
            super.param.showQuitPage();
        else
            contentReady();
    }

	// Cuts a sheet into colorCount rows of 8 square frames of the given size
    private Image[][] loadImageSheet(String s1, int i)
    {
        Image aimage[][] = new Image[Sprite.colorCount][8];
        // Only one strip, 8 frames wide and one frame high, is read. Every colour set copies the
        // same 8 frames and tints them differently. With size 16 the strip is 128x16, and pixel
        // (row 3, column 5) of frame 2 is ai[3*128 + 2*16 + 5] = ai[421].
        int j = i * 8;
        int ai[] = super.im.getPixels(super.im.get(s1), j, i);
        for(int k = 0; k < Sprite.colorCount; k++)
        {
            for(int i1 = 0; i1 < 8; i1++)
            {
                // A fresh array per frame is needed because recolorPixels edits in place; reusing
                // one would tint pixels that were already tinted.
                int ai1[] = new int[i * i];
                for(int j1 = 0; j1 < i; j1++)
                {
                    for(int l1 = 0; l1 < i; l1++)
                        ai1[j1 * i + l1] = ai[j1 * j + (i1 * i + l1)];

                }

                recolorPixels(ai1, k);
                aimage[k][i1] = super.im.createImage(ai1, i, i);
            }

        }

        return aimage;
    }

	// Clears non-opaque pixels and tints grey pixels with the given color set
    private static void recolorPixels(int ai[], int i)
    {
        int i2 = SingleGameApplet.optionFlag;
        int j = ai.length;
        for(int l = 0; l < j; l++)
        {
            // Masking with a long keeps the alpha byte positive, so k1 lies in 0 to 255 even when
            // the int's sign bit is set.
            int k1 = (int)((ai[l] & 0xff000000L) >> 24);
            int j2 = (ai[l] & 0xff0000) >> 16;
            int k2 = (ai[l] & 0xff00) >> 8;
            int l2 = ai[l] & 0xff;
            // With optionFlag at 0, any pixel that is not fully opaque becomes 0 and is skipped.
            if(k1 < 255)
            {
                ai[l] = 0;
                if(i2 == 0)
                    continue;
            }
            // k becomes the largest difference between any two channels, and below 10 the pixel
            // counts as grey. (120,125,128) has k = 8 and level (373+1)/3 = 124, so it is tinted.
            // (200,100,100) has k = 100 and is kept as it is.
            int k = 0;
            int i1 = Math.abs(j2 - k2);
            if(i1 > k)
                k = i1;
            i1 = Math.abs(j2 - l2);
            if(i1 > k)
                k = i1;
            i1 = Math.abs(k2 - l2);
            if(i1 > k)
                k = i1;
            if(k < 10)
                ai[l] = interpolateColor((j2 + k2 + l2 + 1) / 3, i);
            if(i2 != 0) {
                break;
            }
        }
    }

	// Maps a grey level onto the color set: 0..127 between dark and middle, 128..255 between middle and light
    private static int interpolateColor(int i, int j)
    {
        int k;
        // For levels 128 to 255, d = (i-128)/127 blends from triple 1 toward triple 0, so 128
        // gives triple 1 and 255 gives triple 0. Adding 0.5 before the cast rounds each channel.
        if(i >= 128)
        {
            int l = Sprite.colors[j][0][0];
            int l1 = Sprite.colors[j][0][1];
            int i2 = Sprite.colors[j][0][2];
            int j1 = Sprite.colors[j][1][0];
            int k1 = Sprite.colors[j][1][1];
            int l2 = Sprite.colors[j][1][2];
            double d = ((double)(i - 128) * 1.0D) / 127D;
            int i1 = (int)((double)j1 + (double)(l - j1) * d + 0.5D);
            k = (int)((double)k1 + (double)(l1 - k1) * d + 0.5D);
            int j2 = (int)((double)l2 + (double)(i2 - l2) * d + 0.5D);
            if(SingleGameApplet.optionFlag == 0)
                return 0xff000000 + (i1 << 16) + (k << 8) + j2;
        }
        int i1 = Sprite.colors[j][1][0];
        k = Sprite.colors[j][1][1];
        int k2 = Sprite.colors[j][1][2];
        int i3 = Sprite.colors[j][2][0];
        int j3 = Sprite.colors[j][2][1];
        int k3 = Sprite.colors[j][2][2];
        // For levels 0 to 127, d = i/127 blends from triple 2 toward triple 1, so 0 gives triple 2
        // and 127 gives triple 1. Alpha is always forced to 0xff.
        double d1 = (double)i * 1.0D / 127D;
        int l3 = (int)((double)i3 + (double)(i1 - i3) * d1 + 0.5D);
        int i4 = (int)((double)j3 + (double)(k - j3) * d1 + 0.5D);
        int j4 = (int)((double)k3 + (double)(k2 - k3) * d1 + 0.5D);
        return 0xff000000 + (l3 << 16) + (i4 << 8) + j4;
    }

    public int drawStyledString(Graphics g, String s, int i, int j, int k)
	{
        int i1 = -1;
        // k of 0 passes 0 and k of 1 passes 1; any other k passes -1. The result is whatever
        // StringDraw.drawString returns.
        if(k == 0)
        {
            i1 = 0;
            if(optionFlag == 0)
                return StringDraw.drawString(g, s, i, j, i1);
        }
        if(k == 1)
            i1 = 1;
        return StringDraw.drawString(g, s, i, j, i1);
    }

	private void releaseResources()
    {
        // Both checks let this run at any lifecycle point, including destroy before connect.
        if(gameBoard != null)
            gameBoard.dispose();
        if(singleClient != null)
            singleClient.quit();
	}

    // First step of string decoding
    private static char[] ch(String s)
    {
        // Only a one-character string is changed here: its character is XORed with 0x65. Longer or
        // empty input passes through unaltered.
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x65;
        return ac;
    }

	// Second step of string decoding: xor with a five-value key
    private static String de(char ac[])
    {
        int i = ac.length;
        // Each character is XORed with a key chosen by its position mod 5, so position 7 uses 104.
        // The array from toCharArray is a fresh copy, and this loop edits it in place.
        for(int j = 0; i > j; j++)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 52;
                break;
            case 1:
                key = 110;
                break;
            case 2:
                key = 104;
                break;
            case 3:
                key = 107;
                break;
            default:
                key = 101;
                break;
            }
            ac[j] = (char)(ac[j] ^ key);
        }

        // Interning makes equal results share one String instance.
        return (new String(ac)).intern();
    }

}
