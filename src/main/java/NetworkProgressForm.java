/*
 * Shows a reusable progress screen while a network action runs, and lets the user stop it.
 * showProgress stops any earlier wait, swaps the prompt, stores the item code, starts the timer
 * thread and waits up to five seconds for it to signal. The thread steps the gauge each second
 * until the shared active flag clears, a newer wait starts its own thread, or it times out.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class NetworkProgressForm extends Form implements CommandListener, GameConfig, Runnable {

   /**
    * Maximum 15 matches the 15 one-second steps in run, so a full bar means timeout.
    */
   private static Gauge progressGauge = new Gauge("", false, 15, 0);
   private static NetworkProgressForm instance = new NetworkProgressForm();
   private static boolean active = false;
   private static Thread timer;
   private static int pendingCode;

   private NetworkProgressForm() {
      super("ChessEverywhere");
      this.append(progressGauge);
      this.append(accessingNetworkLabel);
      this.addCommand(new Command("Stop", Command.STOP, 1));
      this.setCommandListener(this);
   }

   public void commandAction(Command c, Displayable d) {
      // The flag is cleared first so the timer thread stops before the stored code is posted.
      close();
      GameThread.postCurrentCommand(pendingCode, "", "");
   }

   private void showProgress(int itemCode, String prompt) {
      if (active)
         cancelWait();
      // Item 0 is the gauge and item 1 the prompt, so only the message is replaced.
      delete(1);
      append(prompt);
      pendingCode = itemCode;
      active = true;
      progressGauge.setValue(0);
      MainMIDlet.setScreen(instance);
      // Start the progress thread and wait until it signals that it is running
      synchronized (instance) {
         (timer = new Thread(instance)).start();
         try {
            // Waiting releases the monitor so the new thread can enter and notify; the bound keeps
            // the caller from hanging.
            instance.wait(5000);
         } catch (InterruptedException ie) {
         }
      }
      SoundPlayer.clearMessage("...Wait.go EXIT");
   }

   public static void openWithCode(int itemCode) {
      instance.showProgress(itemCode, accessingNetworkLabel);
   }

   public static void openWithMessage(int itemCode, String prompt) {
      instance.showProgress(itemCode, prompt);
   }

   public void run() {
      // Advance the gauge once a second until cancelled or after 15 steps
      int nextProgress = 0;
      while (active && Thread.currentThread() == timer) {
         synchronized (instance) {
            instance.notifyAll();
            try {
               instance.wait(1000); // number of msecs to wait
               nextProgress++;
               // Example: on the 16th wakeup the counter is 16, so the loop ends with the gauge
               // left at 15.
               if (nextProgress > 15) {
                  // Timed out
                  active = false;
               } else {
                  progressGauge.setValue(nextProgress);
               }
            } catch (InterruptedException ex) {
               active = false;
            }
         }
      }
   }

   private void cancelWait() {
      synchronized (instance) {
         active = false;
         instance.notifyAll();
      }
   }

   public static void dismiss(boolean withSound) {
      // ratedGame is cleared whether or not the sound plays.
      GameThread.ratedGame = false;

      instance.cancelWait();
      if (withSound)
         SoundPlayer.playSound(0);
   }

   public static void close() {
      dismiss(true);
   }
}
