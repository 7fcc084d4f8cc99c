import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet wrapper for the chess application. This will be loaded by the
 * MIDP device when the application starts.
 *
 */
public class MainMIDlet extends MIDlet implements GameConfig
{
	public static boolean colorDisplay;
    private static Display display;
    private static MainMIDlet instance=null;
    private static boolean paused;
	public static String appCode;

    /**
     * Get the Display object of this MIDlet.
     *
     * @return The Display object of this MIDlet.
     */
    public static Display getDisplay()
    {
        return display;
    }

    /**
     * Initialize the LCDUI Display object and start reading/loading game data.
     */
    public MainMIDlet()
    {
        instance=this;
        display=Display.getDisplay(this);

		appCode=getAppProperty("");

		if (null==appCode)
		{
			appCode=getAppProperty("");

			if (null==appCode)
			{
				appCode="";
			}
		}

		colorDisplay=display.isColor();
        try
        {
            StorageManager.loadSettings();

			boolean unlinked=StorageManager.isUnlinked();
			if (unlinked)
			{
				appCode=appCode+"";

			}
            if (unlinked || StorageManager.hasSlotEight())
            {
                GameThread.startGame();
                ResultListener wrapper=new SplashScreen();
                wrapper.onResult(unlinked,unlinked?isEvaluationExpired():false);
            }
			else
			{
				GameThread.startGame();
				GameThread.postCurrentCommand(31,"","");
			}
		}
        catch (Exception ex)
        {
            GameThread.currentDisplayable=GameThread.screen.buildScreen(""+ex.getMessage());
        }
    }

    /**
     * Brings the specified Displayable object to the foreground.
     *
     * @param displayable The Displayable object to bring to the foreground.
     */
    public static void setScreen(Displayable displayable)
    {
        display.setCurrent(displayable);
    }

    /**
     * Called when the MIDlet becomes active after being in the paused state.
     * The MIDlet will become active after the startApp method has been called,
     * and after each time the MIDlet returns from a paused state resulting from
     * incoming events.
     */
    public void startApp()
    {
        Displayable current=display.getCurrent();

        if (null!=current)
        {
            display.setCurrent(current);
        }
    }

    /**
     * Called when the MIDlet becomes inactive. This may occur when an incoming
     * event occurs that handled by another MIDlet, such as alarm clock. When
     * an event is completed, the MIDlet will resume with startApp being called.
     */
    public void pauseApp()
    {
        paused=true;
    }

    /**
     * Shuts down the MIDlet (i.e. terminate MIDlet execution). This is a call
     * back method called by a particular implementation when the MIDlet is
     * exiting the scope of the Java virtual machine.
     *
     * @param unconditional In the case of unconditional requests to terminate
     *		  - yes [true]; otherwise no [false].
     */
    public void destroyApp(boolean unconditional)
    {
		paused=false;
		GameThread.shutdown();
        notifyDestroyed();
    }

    /**
     * Exits the MIDlet (i.e. terminate MIDlet execution).
     */
    public static void quit()
    {
        instance.destroyApp(true);
    }

    private boolean isEvaluationExpired()
    {
    	Calendar today=Calendar.getInstance();
    	today.setTime(new Date());
    	Calendar expiry=Calendar.getInstance();
    	expiry.setTime(StorageManager.expiry);
    	return expiry.before(today);
    }
}
