package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftSPDN extends MIDlet
{
	private static Game pAppManager = null;
	public static GloftSPDN instance;
	public GloftSPDN()
	{
		GloftSPDN.instance = this;
	}
	
	public final void startApp()
	{
		// The manager is created and initialised only on the first start; later starts after a
		// pause only resume it.
		if(GloftSPDN.pAppManager == null)
		{
			GloftSPDN.pAppManager = new Game(this, Display.getDisplay(this));
			GloftSPDN.pAppManager.init();
		}
		
		GloftSPDN.pAppManager.resume();
	}
	
	public final void pauseApp()
	{
		GloftSPDN.pAppManager.pause();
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
		if(GloftSPDN.pAppManager != null)
		{
			MathUtil.appState = -1;
		}
	}
}
