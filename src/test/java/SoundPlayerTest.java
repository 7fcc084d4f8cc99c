/*
 * Checks which clip or vibration SoundPlayer.playSound gives for each mode, driven by settings 5,
 * 6 and 7, where x turns a setting on. Also checks that command 39 prompts for the master volume
 * and then returns to the board.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundPlayerTest {

   @BeforeClass
   public static void start() throws Exception {
      TestDevice.start();
   }

   static String play(int mode, String sound, String vibrate, String intro) {
      StorageManager.settings[5] = sound;
      StorageManager.settings[6] = vibrate;
      StorageManager.settings[7] = intro;
      // Drains earlier output so that only this call's log is returned.
      TestDevice.takeOutput();
      SoundPlayer.playSound(mode);
      return TestDevice.takeOutput();
   }

   @Test
   public void clipsByModeAndSettings() {
      assertTrue(play(0,"x"," "," ").contains("play clip resource:Info.mid (audio/midi), repeat 0"));
      assertTrue(play(1,"x"," "," ").contains("play clip resource:Confirm.mid"));
      assertTrue(play(2,"x"," "," ").contains("play clip resource:Error.mid"));
      assertTrue(play(3,"x"," "," ").contains("play clip resource:Info.mid (audio/midi), repeat 0"));
      // With slot 7 set, mode 3 loops the intro (repeat -1), while mode 4 plays it once.
      assertTrue(play(3,"x"," ","x").contains("play clip resource:Intro.mid (audio/midi), repeat -1"));
      assertTrue(play(4,"x"," ","x").contains("play clip resource:Intro.mid (audio/midi), repeat 0"));
      // With sound off it stays silent, even when the intro is on.
      assertEquals("",play(0," "," ","x"));
   }

   @Test
   public void vibrationBySettingSix() {
      String played = play(0," ","x"," ");
      assertTrue(played.contains("vibrate 500 ms"));
      assertFalse(played.contains("play"));
   }

   @Test
   public void volumeCommandPromptsAndGoesHome() throws Exception {
      TestDevice.waitFor(SplashScreen.class);
      // 39 is the code GameBoard posts for its volume command.
      GameThread.postCurrentCommand(39,"","");
      TestDevice.awaitOutput("master volume prompt");
      TestDevice.waitFor(GameBoard.class);
   }
}
