/*
 * Shows a logo and then the licence status. onResult stores the evaluation and expiry flags, plays
 * a sound and shows the form. On an unlicensed evaluation, the first Continue swaps the logo for a
 * status message. A second Continue posts command -2 when expired, otherwise 31.
 */
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

//************************************************************************************************
//** This screen gives licensing status, type and a logo.
//************************************************************************************************
public class SplashScreen extends Form implements CommandListener, GameConfig, ResultListener {

    private boolean evaluation, licensed, expired;

    public SplashScreen() {
       super("Example Games");
       try {
          // The smaller image is used when activeView.value is below 128.
          append(new ImageItem(null,Image.createImage(GameThread.activeView.value < 128 ? "/Splash-Screen120x78.png":"/Splash-Screen120x96.png"),ImageItem.LAYOUT_CENTER,"ChessEverywhere"));
       }
       catch ( IOException e ) {}
       addCommand(new Command("Continue",Command.OK,1));
       setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
       SoundPlayer.stopSound();
       if ( evaluation && !licensed ) {
          // Index 0 is the logo, so the message takes its place.
          delete(0);
          String msg;
          if ( expired )
             msg = "License expired";
          else {
             StringBuffer dbuf = new StringBuffer("Welcome! Evaluation license is limited to 10 minutes at a time, guest play, expires ");
             Calendar expiryDay = Calendar.getInstance();
             expiryDay.setTime(StorageManager.expiry);
             // Calendar months count from 0, so March yields 2 and prints as 3.
             dbuf.append(expiryDay.get(Calendar.MONTH)+1);
             dbuf.append("/");
             dbuf.append(expiryDay.get(Calendar.DAY_OF_MONTH));
             dbuf.append("/");
             dbuf.append(expiryDay.get(Calendar.YEAR));
             msg = dbuf.toString();
          }
          append(msg);
          // Setting this makes the next Continue take the else branch and post the command.
          licensed = true;
       }
       else
          GameThread.postCurrentCommand(expired ? -2 : 31,"","");
    }

    public void onResult(boolean eval,boolean exp) {
       evaluation = eval;
       // A non-evaluation result counts as licensed, so the first Continue goes straight to
       // posting.
       licensed = !evaluation;
       expired = exp;
       SoundPlayer.playSound(4);
       MainMIDlet.setScreen(this);
    }

}
