package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftSPDN extends MIDlet
{
	private static Game game = null;
	public static GloftSPDN instance;
	public GloftSPDN()
	{
		GloftSPDN.instance = this;
	}
	
	public final void startApp()
	{
		// The game is created and initialised only on the first start; later starts after a
		// pause only resume it.
		if(GloftSPDN.game == null)
		{
			GloftSPDN.game = new Game(this, Display.getDisplay(this));
			GloftSPDN.game.init();
		}
		
		GloftSPDN.game.resume();
	}
	
	public final void pauseApp()
	{
		GloftSPDN.game.pause();
	}
	
	public final void destroyApp(boolean unconditional)
	{
		try
		{
			Game.shutdown();
		}
		catch(Exception ex)
		{
			// ignore   
		}
		
		// Game.shutdown errors are ignored so this state change still happens.
		if(GloftSPDN.game != null)
		{
			MathUtil.appState = -1;
		}
	}
}
