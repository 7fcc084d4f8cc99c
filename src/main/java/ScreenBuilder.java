import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/*******************************************************
** Builds a UI screen based on delimited input string.
** Fairly straightforward, just a parse-and-make.
********************************************************/
public class ScreenBuilder implements CommandListener, GameConfig {

   public Displayable parentDisplay;

   private Screen screen;
   private int screenType;
   private int actionCode;
   private int[] priorityActions = new int[4];
   private int extraCount;
   private int targetScreen;
   private String targetName;

   private Vector commands = new Vector();

   private Vector fieldKeys = new Vector();
   private Vector listValues = new Vector();

   // This image gets used to implement line breaks in Forms.
   private static Image lineBreakImage;

   //---------------------------------------------------------------
   // [parent] is the screen returned to by the back command.
   //---------------------------------------------------------------
   public ScreenBuilder(Displayable parent) {
      parentDisplay = parent;
      if ( null == lineBreakImage ) {
         try {
            lineBreakImage = Image.createImage("/Line-Break-1x1.png");
         }
         catch ( IOException e ) {}
      }
   }

   private void addCommand(String label, int type, int priority) {
      Command c = new Command(label,type,priority);
      screen.addCommand(c);
      commands.addElement(c);
   }

   // Returns the offset following the parsed command list.

   private int parseCommandList(int offset,String[] items,String label) {
      int index=0,value;
      do {
         value = Integer.parseInt(items[offset]);
         if ( 0 == index ) {
            // Extra count is in the upper 16 bits.
            extraCount = ( (value & 0xffff0000) >> 16 );
            actionCode = value & 0xffff;
         }
         else
            priorityActions[index-1] = value & 0xffff;
         addCommand(label,Command.OK,index+1);
         if ( index < extraCount ) {
             offset++;
             label = items[offset++];
         }
      } while ( index++ < extraCount );
      return offset;
   }

   public Screen fillTemplate(String screenTemplate,String[] fieldValues) {
      String[] parts = NetworkClient.split(screenTemplate,"\u0003");
      StringBuffer sbuf = new StringBuffer();
      int releaseIndex = null==fieldValues ? -1 : fieldValues.length - 1;
      int size = parts.length;
      for ( int part=0; part < size; part++ ) {
         sbuf.append(parts[part]);

         // Markers without a value are replaced by a space.

         if ( part <= releaseIndex )
            sbuf.append(fieldValues[part]);
         else
            sbuf.append(" ");
      }
      return buildScreen(sbuf.toString());
   }

   public Screen buildScreen(String messageTemplate) {

      reset();

      String[] parts;
      String element;

      final int FILL_HEADER     = 0;  // title and display type
      final int FILL_COMMAND_1  = 1;  // command list
      final int FILL_COMMAND_2  = 2;  // back command
      final int FILL_FIELD      = 3;  // common form/list field processing
      int state = FILL_HEADER;

      int i=0;

      parts = NetworkClient.split(messageTemplate,"\u0001");

      do {
         switch ( state ) {
            case FILL_HEADER: // Title and Display Type data
               String title = parts[i++];

               screenType = Integer.parseInt(parts[i++]);
               switch ( screenType ) {
                  case 0:
                  case 3:
                  case 4:
                  case 6:
                     screen = new Form(title);
                     if ( screenType == 6 )
                         targetName = parts[i++];
                     break;
                  case 1:
                     screen = new TextBox(title,null,bufferSize,TextField.ANY);
                     break;
                  case 2:
                  case 5:
                     screen = new List(title,List.IMPLICIT);
                     break;
               }

               state = FILL_COMMAND_1;
               break;

            case FILL_COMMAND_1:
            case FILL_COMMAND_2:
               String label = parts[i++];
               if ( 0 != label.length() ) {
                  if ( FILL_COMMAND_1 == state )
                     i = parseCommandList(i,parts,label);
                  else {
                     targetScreen = Integer.parseInt(parts[i]);
                     addCommand(label, Command.BACK, 2);
                  }
               }
               i++;
               state++;
               break;

            case FILL_FIELD:
               if ( 6 == screenType )
                  fieldKeys.addElement(parts[i++]);

               // Upper 16 bits hold the item count, lower 16 bits the item type.
               int config = Integer.parseInt(parts[i++]);
               int count = config >>> 16;
               int type  = config & 0xffff;

               switch ( screenType ) {
                  case 1:
                     if ( 0 != type ) ((TextBox)screen).setString(parts[i]);
                     i++;
                     break;

                  case 2:
                  case 5:
                     List l;
                     element = "";
                     l = (List) screen;
                     while ( !"EOS".equals(element=parts[i++]) ) {
                         l.append(element,null);
                         if ( 5 == screenType )
                            listValues.addElement(parts[i++]);
                     }
                     break;

                  case 0:
                  case 3:
                  case 4:
                  case 6:
                     Item item = null;
                     switch ( type ) {
                        case 1:
                        case 2:
                           ChoiceGroup cg = new ChoiceGroup(null,type);
                           element = "";
                           while ( !"EOS".equals(element=parts[i++]) )
                               cg.append(element,null);
                           ((Form)screen).append(cg);
                           break;

                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                           String listData = null;
                           int fill = 0;
                           do {
                              int editType = TextField.ANY;

                              int textSize = 16;
                              if ( 4 == type ) {
                                 textSize = Integer.parseInt(parts[i++]);
                                 editType  = Integer.parseInt(parts[i++],16);
                              }

                              listData = parts[i++];
                              if ( 0 != type ) listData = listData.trim();
                              if ( 0 == listData.length() ) listData=null;
                              element = parts[i++];

                              if ( 0 != type ) element = element.trim();

                              if ( 0 == type )
                                 item = new StringItem(listData,element);
                              else if ( 5 == type ) {
                                 try {
                                    item = new ImageItem(listData,Image.createImage(element),ImageItem.LAYOUT_NEWLINE_BEFORE|ImageItem.LAYOUT_CENTER,null);
                                 }
                                 catch (IOException ioe) {
                                    item = new StringItem(listData,element);
                                 }
                              }
                              else {
                                 if ( 6 == type ) {
                                    // Line break image ahead of the text.
                                    ((Form)screen).append( new ImageItem(null,lineBreakImage,ImageItem.LAYOUT_NEWLINE_AFTER,null));
                                    item = new StringItem(null,element);
                                 }
                                 else
                                    item = new TextField(listData,element,textSize,editType);
                              }

                              ((Form)screen).append(item);
                           } while ( ++fill < count );
                           break;
                  }
                  // Each item of a keyed form is sent under the key of its field record.
                  while ( 6 == screenType && fieldKeys.size() < ((Form)screen).size() )
                     fieldKeys.addElement(fieldKeys.lastElement());

                  break;
               }
         } // end state

         if ( i >= parts.length ) break;

      } while ( true );

      screen.setCommandListener(this);

      MainMIDlet.setScreen(screen);
      return screen;

   }

   private void handleBack() {
      if ( 0 == targetScreen )
         MainMIDlet.quit();
      else if ( 1 == targetScreen )
         MainMIDlet.setScreen(parentDisplay);
      else
         GameThread.postCurrentCommand(targetScreen,"","");
   }

   //-------------------------------------------------------------------------
   // Responds to commands of the template screens.
   //-------------------------------------------------------------------------
   public void commandAction(Command c, Displayable displayable) {
      int cType = c.getCommandType();
      int com   = actionCode;          // set in buildScreen()
      int priority = c.getPriority();
      String result, data = "";

      // Extra commands carry their own action codes.

      if ( 0 < extraCount && priority > 1 )
         com = priorityActions[priority-2];

      String formTitle = screen.getTitle();
      switch ( screenType ) {
         case 0:
         case 1:

            if ( cType == Command.OK ) {
                if ( screen instanceof Form ) {

                    if ( 6 < com ) {
                        GameThread.postCurrentCommand(com,"","");
                        break;
                    }

                    Form f = (Form) screen;
                    Item item1 = f.get(0);
                    if ( item1 instanceof ChoiceGroup ) {
                        ChoiceGroup cg = (ChoiceGroup) item1;
                        int selected = cg.getSelectedIndex();
                        if ( -1 != selected ) {
                            selected++;
                            StorageManager.selectedIndex = selected;
                            GameThread.postCommand(1,"",String.valueOf(selected),screen);
                        }
                        break;
                    }

                    String u,p;

                    u = ((TextField)f.get(0)).getString().trim();

                    p = "";
                    if ( 1 < f.size() ) {
                       Item item = f.get(1);
                       if ( item instanceof TextField )
                          p = ((TextField)f.get(1)).getString().trim();
                    }

                    if ( 2 == com ) {
                        if ( 0 != u.length() && !( 0 == p.length() && !u.toLowerCase().equals(guestName) ) ) {
                           StorageManager.setPlayerIdentity(u,p,formTitle);
                           GameThread.sendLogin(formTitle,u,p,0);
                        }
                    }
                    else if ( 3 == com ) {

                        if ( StorageManager.savePending ) {
                           GameThread.endGame();
                        }

                        GameThread.offlineMode = true;

                        StorageManager.pendingName = u;

                        GameThread.sendLogin(StorageManager.settings[0],StorageManager.settings[1],StorageManager.settings[2],0);
                    }
                    else {

                       if ( StorageManager.isUnlinked() ) {
                           StorageManager.settings[5] = u;
                           StorageManager.settings[6] = p;
                           StorageManager.settings[7] = ((TextField)f.get(2)).getString().trim();
                           StorageManager.settings[8] = ((TextField)f.get(3)).getString().trim();
                       }
                       else {
                           StorageManager.settings[3] = u;
                           StorageManager.settings[4] = p;
                           StorageManager.settings[5] = ((TextField)f.get(2)).getString().trim();
                           StorageManager.settings[6] = ((TextField)f.get(3)).getString().trim();
                           StorageManager.settings[7] = ((TextField)f.get(4)).getString().trim();
                           StorageManager.settings[8] = ((TextField)f.get(5)).getString().trim();
                       }
                       StorageManager.saveSettings();
                       GameThread.postCurrentCommand(31,"","");
                    }
                    break;
                }
                // A TextBox: its text is sent and the parent screen comes back.
                result = ((TextBox)screen).getString();
                GameThread.sendAndWait("CT",result,false,-1);
                MainMIDlet.setScreen(parentDisplay);
                break;
            }
            handleBack();
            break;

         case 2:
         case 5:
            boolean useDefault = ( c == List.SELECT_COMMAND );
            int listIndex = ((List)screen).getSelectedIndex();
            if ( -1 != listIndex ) {
               data = ((List)screen).getString(listIndex);

               if ( ( useDefault || com == 0 ) && 5 == screenType )
                  com = Integer.parseInt((String)listValues.elementAt(listIndex));
            }
            if ( useDefault || cType == Command.OK ) {
               GameThread.postCurrentCommand(com,data,formTitle);
               break;
            }
            handleBack();
            break;

         case 3:
         case 4:
         case 6:
             if ( cType == Command.OK ) {
                 if ( 6 == screenType ) {
                    GameThread.sendAndWait(targetName,buildQueryString(formTitle),true,0==actionCode ? -1 : actionCode);
                    if ( 0 == actionCode )
                        MainMIDlet.setScreen(parentDisplay);
                 }
                 else
                     GameThread.postCommand(com,c.getLabel(),"",parentDisplay);
                 break;
              }
              handleBack();
              break;
      }
   }

   //---------------------------------------------------------
   // Removes the named entry from a list screen of type 5,
   // otherwise removes the command with that label.
   //---------------------------------------------------------

   public void removeEntry(String entry) {
      if ( 5 == screenType ) {
         List l = (List)screen;
         int index,size;
         size = l.size();
         for ( index=0; index<size; index++ ) {
            if ( entry.equals(l.getString(index)) ) {
               listValues.removeElementAt(index);
               l.delete(index);
               return;
            }
         }
         return;
      }
      Command c;
      int index,size;
      size = commands.size();
      for ( index=0; index<size; index++ ) {
         c = (Command) commands.elementAt(index);
         if ( c.getLabel().equals(entry) ) {
            screen.removeCommand(c);
            break;
         }
      }
   }

   private String buildQueryString(String recordName) {
      StringBuffer sbuf = new StringBuffer("&");
      String itemValue;
      Vector values = new Vector();
      Form f = (Form) screen;
      int size = f.size();
      for ( int i=0; i<size; i++ ) {
        itemValue = "";
        Item item = f.get(i);
        if ( item instanceof TextField )
           itemValue = ((TextField)item).getString();
        else if ( item instanceof ChoiceGroup ) {
           ChoiceGroup cg = (ChoiceGroup) item;
           int index = cg.getSelectedIndex();
           if ( -1 != index )
              itemValue = cg.getString(index);
        }
        else if ( item instanceof StringItem )
           itemValue = ((StringItem)item).getText();
        sbuf.append((String)fieldKeys.elementAt(i));
        sbuf.append("=");
        sbuf.append(itemValue);
        values.addElement(itemValue);
        if ( i + 1 < size )
           sbuf.append("&");
      }
      StorageManager.saveFields(recordName,values);
      return sbuf.toString();
   }

   //-----------------------------------------------
   // This method is invoked when changing template.
   // The current field states must be flushed and
   // garbage collection is requested.
   //-----------------------------------------------

   public void reset() {

      extraCount = 0;
      screen = null;

      commands.removeAllElements();
      listValues.removeAllElements();

      fieldKeys.removeAllElements();

      System.gc();
   }

}
