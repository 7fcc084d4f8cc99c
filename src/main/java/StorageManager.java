import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/****************************************************************
** This class manages all access to the RMS resources.
*****************************************************************/
public class StorageManager implements GameConfig {

   public static final String GAMES_STORE  = "GAMES";
   public static final String PREFS_STORE  = "PREFS";

   public static Date expiry = new Date(0);

   public static int selectedIndex;

   private static RecordStore store;
   private static int currentRecordIndex = -1;
   private static int recordCount;

   public static String currentRecord;
   public static String previousRecord;
   public static boolean savePending = false;

   public static String pendingName;

   public static String[] settings = {"Chess Club","guest"," ","3","0","x"," ","x","x","-1","0"};

   public static boolean isGuest() { return settings[1].toLowerCase().equals(guestName); }

   public static final boolean isUnlinked() { return settings[9].equals("-1");  }

   public static boolean isPlayerWhite() {
      return currentRecord.substring(70,71).equals("1"); }
   public static boolean isWhiteToMove() {
      return currentRecord.substring(69,70).equals("1"); }

   public static boolean isPlayerTurn() {
      return isPlayerWhite() ? isWhiteToMove() : !isWhiteToMove(); }

   // These test whether optional settings fields are filled in.

   public static boolean isIntroOn()    { return 0 != settings[7].trim().length(); }
   public static boolean isSoundOn()    { return 0 != settings[5].trim().length(); }
   public static boolean hasSlotEight() { return 0 != settings[8].trim().length(); }
   public static boolean isVibrateOn()  { return 0 != settings[6].trim().length(); }

   //--------------------------------------------
   // Closes the open record store.
   //--------------------------------------------
   public static void closeStore() {
      try {
         if (null != store)
            store.closeRecordStore();
         currentRecordIndex = -1;
      }
      catch ( RecordStoreException e ) {}
      store = null;
   }

   //--------------------------------------------
   // Searches for record name prefix in prefs.
   // Returns index if present, or sentinel.
   // NOTE: Will be closed upon return!
   //--------------------------------------------
   private static int findRecordIndex(String name) {
      String record;
      int idx;
      int result = 100000;
      byte[] buf;

      try {
         store = RecordStore.openRecordStore(PREFS_STORE,true);
         int count = store.getNumRecords();
         // Record 1 holds the settings.
         for ( int i=2; i<=count; i++ ) {
            buf = new byte[store.getRecordSize(i)];
            store.getRecord(i,buf,0);
            record = new String(buf);
            if ( -1 != (idx=record.indexOf("\u0001")) ) {
               if ( name.equals(record.substring(0,idx)) ) {
                  result = i;
                  break;
               }
            }
         }
      }
      catch ( RecordStoreException e ) {}
      closeStore();
      return result;
   }


   //----------------------------------------------------------
   // Opens the existing game records resource on first use
   // and refreshes the record count. Returns whether any
   // game records exist.
   //----------------------------------------------------------
   public static boolean hasGameRecords() {
      try {

         if ( -1 == currentRecordIndex ) {
            store = RecordStore.openRecordStore(GAMES_STORE,false);
            currentRecordIndex = 0;
         }
         recordCount = store.getNumRecords();
      }
      catch (RecordStoreException e) {
         return false;
      }
      return ( 0 !=  recordCount );
   }

   //-------------------------------------------------
   // Returns game record data.
   // Assumes ownership of store is still in effect.
   //-------------------------------------------------
   public static String cycleGame(boolean direction) {
      long currentRecordDate = 0;
      try {
          hasGameRecords();    // reload sets boundaries

          if ( direction && ++currentRecordIndex > recordCount )
             currentRecordIndex = 1;
          else if ( !direction && --currentRecordIndex < 1 )
             currentRecordIndex = recordCount;
          currentRecord =  new String(store.getRecord(currentRecordIndex));
          return currentRecord;
      }
      catch ( RecordStoreException e ) {}
      return null;
   }

   // Returns 0, 1 or 2 depending on the position of the current game record.
   public static int getCursorState() {
      hasGameRecords();
      if ( 1 == recordCount )
         return 0;
      else if ( currentRecordIndex < recordCount )
         return ( currentRecordIndex > 1 ? 2 : 0 );
      else
         return 1;
   }

   //------------------------------------------------
   // Returns data fields of named record, minus
   // record name field, applying field delimiter
   // indexes to locate subsequent values.
   //------------------------------------------------
   public static String[] loadRecordFields(String name) {
      int index = findRecordIndex(name);
      if ( index == 100000 ) {
         return null;
      }
      String record = new String(readPrefRecord(index));
      record = record.substring(record.indexOf("\u0001")+1);
      return NetworkClient.split(record,"\u0001");

   }

   //-----------------------
   // Reads player's data.
   //-----------------------
   public static void loadSettings() {
      byte[] buf;
      if ( null == (buf=readPrefRecord(1)) ) {
         // First run: mark the player as unlinked.
         settings[9] = pendingName = "-1";
         // Start a 14 day evaluation period.
         Date now = new Date();
         expiry = new Date(now.getTime()+1209600000L);
         settings[10] = Long.toString(expiry.getTime());
         saveSettings();
      }
      else {
         settings = NetworkClient.split(new String(buf),",");  // player data
         resetSession(false);
         if ( isUnlinked() )
			 expiry = new Date(Long.parseLong(settings[10]));
      }
   }

   //-----------------------------------------------
   // Deletes games list, ignoring any exceptions.
   //-----------------------------------------------
   public static void deleteGames() {
      try {
         RecordStore.deleteRecordStore(GAMES_STORE);
      }
      catch (RecordStoreException e) {}
   }

   //----------------------------------------------
   // Prepares data for next session startup.
   // The flag also switches back to the guest
   // login and saves the settings.
   //----------------------------------------------
   public static void resetSession(boolean toGuest) {
      savePending = false;
      pendingName = settings[9];
      if ( toGuest ) {
         settings[1] = guestName;
         settings[2] = "";
         saveSettings();
      }
   }

   //-----------------------------------------------------------
   // Reads a record from the preferences store.
   // Returns data read, or null if there is no such record.
   // NOTE: Will be closed upon return!
   //-----------------------------------------------------------
   public static byte[] readPrefRecord(int index) {
      byte[] buf = null;
      try {
         store = RecordStore.openRecordStore(PREFS_STORE,true);
         if ( index <= store.getNumRecords() ) {
            buf = new byte[store.getRecordSize(index)];
            store.getRecord(index,buf,0);
         }
      }
      catch ( RecordStoreException e ) {}
      closeStore();
      return buf;
   }

   //--------------------------------------------------
   // Gets record size first to ensure space enough.
   // Checks case if this device has space limitation.
   //--------------------------------------------------
   public static boolean writeRecord(String storeName, byte[] buf, int index) {
      boolean result = true;
      try {
         store = RecordStore.openRecordStore(storeName,true);
         int len = buf.length;
         if ( store.getSizeAvailable() < store.getSize()+(len*2) )
            result = false;
         else {
            if ( 0 == index || index > store.getNumRecords() )
               store.addRecord(buf,0,len);
            else
               store.setRecord(index,buf,0,len);
         }
      }
      catch ( RecordStoreException e ) {}
      closeStore();
      return result;
   }

   //---------------------------------------------------------------------
   // Makes the given record current, keeping the previous one. With the
   // flag set the record is also added to the games store.
   //---------------------------------------------------------------------
   public static boolean setCurrentGame(String record, boolean online) {
      boolean result = true;
      previousRecord = currentRecord;
      currentRecord = record;
      if ( online ) {
         result = writeRecord(GAMES_STORE,currentRecord.getBytes(),0);
      }
      return result;
   }

   //------------------------------------------------------------------
   // Stores user data entered in a screen under the given record name.
   //------------------------------------------------------------------
   public static void saveFields(String record, Vector v) {

      int index = findRecordIndex(record);

      StringBuffer sbuf = new StringBuffer(record);
      sbuf.append("\u0001");
      int size = v.size();
      String entry;
      for (int i=0;i<size;i++) {
         entry = (String) v.elementAt(i);
         sbuf.append(entry);
         sbuf.append("\u0001");
      }
      writeRecord(PREFS_STORE,sbuf.toString().getBytes(),index);
   }

   // Stores the pending name, up to its "[" marker, as settings[9].

   public static void applyPendingState() {
      int lbrak = pendingName.indexOf("[");
      settings[9] = pendingName.substring(0,lbrak);
      saveSettings();
   }

   //----------------------------------------------------
   // Writes the settings as a comma separated list to
   // record 1 of the preferences store.
   //----------------------------------------------------
   public static void saveSettings() {
      String record = "";
      int size = settings.length;
      for (int i=0;i<size;i++) {
         if ( 0 != i ) record = record + ",";
         record = record + settings[i];
      }
      writeRecord(PREFS_STORE,record.getBytes(),1);
   }

   public static void setPlayerIdentity(String user, String password, String alias) {
      settings[0] = alias;
      settings[1] = user;
      settings[2] = password;
      saveSettings();
   }

}
