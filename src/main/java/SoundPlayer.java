import com.sprintpcs.media.Clip;
import com.sprintpcs.media.DualTone;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.Vibrator;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Provide sound and vibrate.
 */
public class SoundPlayer implements GameConfig
{
	public static RecordStore recordStore=null;

	/**
	 * Initiate single tone or sound clip if the sound flag is set.
	 * Initiate vibrate if vibrate flag is set.
	 * @param mode the tone or clip mode
	 */
	public static void playSound(int mode)
	{
		if (StorageManager.isSoundOn())
		{
			try
			{
				Player.stop();

				String fileName;

				if (0==mode)
				{
					fileName="Info.mid";
				}
				else
				if (1==mode)
				{
					fileName="Confirm.mid";
				}
				else
				if (2==mode)
				{
					fileName="Error.mid";
				}
				else
				if (StorageManager.isIntroOn())
				{
					fileName="Intro.mid";
				}
				else
				{
					fileName="Info.mid";
				}

				Player.play(new Clip("resource:"+fileName,"audio/midi",1,0),StorageManager.isIntroOn()&&mode==3?-1:0);
			}
			catch (IOException ex)
			{
				Player.play(new DualTone(261,500,250,1,0),0);
			}
		}

		if (StorageManager.isVibrateOn())
		{
	        Vibrator.vibrate(500);
		}
	}

	public static void stopSound()
	{
		Player.stop();
	}

	public static void clearMessage(String text)
	{
	}

	/**
	 * Shows the device's master volume prompt.
	 */
	public final static void adjustVolume()
	{
		com.sprintpcs.util.System.promptMasterVolume();
	}
}
