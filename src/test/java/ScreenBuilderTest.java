import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenBuilderTest {

   static GameBoard board;
   final Command ok = new Command("OK",Command.OK,1);

   @BeforeClass
   public static void start() throws Exception {
      TestDevice.start();
      board = TestDevice.home();
   }

   static String template(String... parts) {
      StringBuffer sbuf = new StringBuffer(parts[0]);
      for ( int i=1; i<parts.length; i++ )
         sbuf.append('\u0001').append(parts[i]);
      return sbuf.toString();
   }

   // A form of text fields: count and type 3 in the field configuration.
   static String fields(int count) {
      return String.valueOf(count << 16 | 3);
   }

   @Test
   public void listSelectionPostsItsEntrysCode() throws Exception {
      ScreenBuilder builder = new ScreenBuilder(board);
      List list = (List) builder.buildScreen(template("Games","5","","0","","0","0","Other","99","Board","31","EOS"));
      TestDevice.waitFor(List.class);
      list.setSelectedIndex(1,true);
      builder.commandAction(List.SELECT_COMMAND,list);
      TestDevice.waitFor(GameBoard.class);
   }

   @Test
   public void loginLogsInAGuestWithoutPasswordOnly() throws Exception {
      ScreenBuilder builder = new ScreenBuilder(board);
      Screen form = builder.buildScreen(template("Club","0","OK","2","","0",fields(2),"Name","guest","Password",""));
      builder.commandAction(ok,form);
      TestDevice.awaitOutput("<- -1&=guest&PASS=Club");
      form = builder.buildScreen(template("Other","0","OK","2","","0",fields(2),"Name","bob","Password",""));
      builder.commandAction(ok,form);
      assertEquals("Club",StorageManager.settings[0]);
      assertEquals("guest",StorageManager.settings[1]);
      form = builder.buildScreen(template("Solo","0","OK","2","","0",fields(1),"Name","guest"));
      builder.commandAction(ok,form);
      TestDevice.awaitOutput("<- -1&=guest&PASS=Solo");
   }

   @Test
   public void optionsAreStoredAndGoHome() throws Exception {
      ScreenBuilder builder = new ScreenBuilder(board);
      Screen form = builder.buildScreen(template("Options","0","OK","0","","0",fields(4),"Sound","","Vibrate","x","Intro","","Eight","x"));
      TestDevice.waitFor(Form.class);
      builder.commandAction(ok,form);
      TestDevice.waitFor(GameBoard.class);
      StorageManager.settings[6] = "changed";
      StorageManager.loadSettings();
      assertEquals("",StorageManager.settings[5]);
      assertEquals("x",StorageManager.settings[6]);
      assertEquals("",StorageManager.settings[7]);
      assertEquals("x",StorageManager.settings[8]);
   }

   @Test
   public void keyedFormSendsAndSavesItsFields() throws Exception {
      ScreenBuilder builder = new ScreenBuilder(board);
      Screen form = builder.buildScreen(template("Search","6","FIND","OK","0","","0",
                                                 "NAME",fields(2),"Name","bob","Last","lee","RATING",fields(1),"Rating","1500"));
      builder.commandAction(ok,form);
      TestDevice.awaitOutput("FIND=&NAME=bob&NAME=lee&RATING=1500");
      assertArrayEquals(new String[]{"bob","lee","1500",""},StorageManager.loadRecordFields("Search"));
   }

   @Test
   public void textBoxSendsItsText() throws Exception {
      ScreenBuilder builder = new ScreenBuilder(board);
      Screen box = builder.buildScreen(template("Chat","1","Send","0","","0","1","hello"));
      builder.commandAction(ok,box);
      TestDevice.awaitOutput("CT=hello");
   }

   @Test
   public void fillTemplatePutsValuesAtItsMarkers() {
      Form form = (Form) new ScreenBuilder(board).fillTemplate(template("Fill","0","","0","","0",fields(2),"A","\u0003","B","x\u0003y"),new String[]{"v"});
      assertEquals("v",((TextField) form.get(0)).getString());
      assertEquals("x y",((TextField) form.get(1)).getString());
   }

   @Test
   public void backToTargetOneShowsTheParent() throws Exception {
      ScreenBuilder builder = new ScreenBuilder(new List("Parent",List.IMPLICIT));
      Screen form = builder.buildScreen(template("Help","0","","0","Back","1",String.valueOf(1 << 16),"","text"));
      TestDevice.waitFor(Form.class);
      builder.commandAction(new Command("Back",Command.BACK,2),form);
      assertEquals("Parent",((List) TestDevice.waitFor(List.class)).getTitle());
   }
}
