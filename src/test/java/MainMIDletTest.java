/*
 * Starts the MIDlet on the emulator. The first start shows an evaluation notice dated fourteen
 * days ahead, then the board. A second start, after settings slot 10 is set to a moment in the
 * past, shows the expiry notice and quits. The tests run in name order because b reuses the record
 * stores that a made.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMIDletTest {

   @BeforeClass
   public static void start() throws Exception {
      TestDevice.start();
   }

   @Test
   public void a_firstStartShowsTheEvaluationThenTheBoard() throws Exception {
      SplashScreen splash = (SplashScreen) TestDevice.waitFor(SplashScreen.class);
      assertEquals("Example Games",splash.getTitle());
      splash.commandAction(null,splash);
      Calendar expiry = Calendar.getInstance();
      expiry.add(Calendar.DAY_OF_MONTH,14);
      assertEquals(welcomeText(expiry),((StringItem) splash.get(0)).getText());
      splash.commandAction(null,splash);
      TestDevice.waitFor(GameBoard.class);
   }

   private static String welcomeText(Calendar day) {
      // Calendar months count from zero, hence the added one, and the date reads month/day/year.
      return GameConfig.welcomeText + ( day.get(Calendar.MONTH) + 1 ) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.YEAR);
   }

   @Test
   public void b_expiredEvaluationQuits() throws Exception {
      StorageManager.settings[10] = Long.toString(System.currentTimeMillis() - 1000);
      StorageManager.saveSettings();
      // A second start of the MIDlet, on the same record stores.
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      SplashScreen splash = (SplashScreen) TestDevice.waitFor(SplashScreen.class);
      splash.commandAction(null,splash);
      assertEquals(GameConfig.licenseExpiredText,((StringItem) splash.get(0)).getText());
      splash.commandAction(null,splash);
      // Polls up to 50 times at 100 ms each, five seconds in all, for the MIDlet to leave.
      for ( int i=0; i<50 && MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet; i++ )
         Thread.sleep(100);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
      // Quitting also leaves the game thread marked as stopped.
      assertTrue(GameThread.stopped);
   }
}
