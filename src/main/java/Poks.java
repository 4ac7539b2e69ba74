/**
 * Game applet that adds only its info text to SingleGameApplet.
 */
public class Poks extends SingleGameApplet
{
	public String getAppletInfo()
	{
		return
				"-= Poks(1) =-\n"
						+ "Copyright (c) 2004-2014 Examplegames (www.examplegames.example)\n"
						+ "Programming: Alex Sample\n"
						+ "Graphics: Sam Example";
	}
}
