import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the real MainMIDlet in a headless MicroEmulator, with the vendor stand-in serving the
 * first run's image download and the chess requests, and keeps what the process prints.
 */
class TestDevice {

   static final ByteArrayOutputStream output = new ByteArrayOutputStream();

   static void start() throws Exception {
      final PrintStream out = System.out;
      System.setOut(new PrintStream(new OutputStream() {
         public void write(int b) {
            out.write(b);
            synchronized ( output ) { output.write(b); }
         }
      },true));
      VendorServers.main(new String[0]);
      Headless.main(new String[]{"--rms","memory","--appclassloader","system","MainMIDlet"});
      waitFor(SplashScreen.class);
   }

   // Passes the splash screen's two Continues to the board.
   static GameBoard home() throws Exception {
      SplashScreen splash = (SplashScreen) waitFor(SplashScreen.class);
      splash.commandAction(null,splash);
      splash.commandAction(null,splash);
      return (GameBoard) waitFor(GameBoard.class);
   }

   static Displayable waitFor(Class type) throws InterruptedException {
      for ( int i=0; i<100; i++ ) {
         Displayable current = null == MainMIDlet.getDisplay() ? null : MainMIDlet.getDisplay().getCurrent();
         if ( type.isInstance(current) )
            return current;
         Thread.sleep(100);
      }
      throw new AssertionError("no " + type.getName() + " shown but " + MainMIDlet.getDisplay().getCurrent());
   }

   static String takeOutput() {
      synchronized ( output ) {
         String text = output.toString();
         output.reset();
         return text;
      }
   }

   // Waits for the text to be printed after the last call, by the stand-ins or the program.
   static void awaitOutput(String text) throws InterruptedException {
      StringBuffer printed = new StringBuffer();
      for ( int i=0; i<100 && -1 == printed.append(takeOutput()).indexOf(text); i++ )
         Thread.sleep(100);
      if ( -1 == printed.indexOf(text) )
         throw new AssertionError("not printed: " + text);
   }
}
