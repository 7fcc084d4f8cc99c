/*
 * Checks the stored settings: the first run sets an expiry fourteen days ahead, a session reset
 * puts slots 1 and 2 back to guest and empty, and writeRecord adds to or replaces records in the
 * preferences store.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageManagerTest {

   @BeforeClass
   public static void start() throws Exception {
      TestDevice.start();
   }

   @Test
   public void firstRunSettingsAreReadBack() {
      long expiry = StorageManager.expiry.getTime();
      // 14*24*3600*1000 = 1,209,600,000 ms, allowed to be off by up to a minute for the time the
      // start took.
      assertEquals(14*24*3600*1000L,expiry - System.currentTimeMillis(),60000);
      StorageManager.settings[10] = "0";
      // Reloading replaces the changed slot 10 with the stored value, and the expiry stays the
      // same.
      StorageManager.loadSettings();
      assertTrue(StorageManager.isUnlinked());
      assertEquals(expiry,StorageManager.expiry.getTime());
   }

   @Test
   public void resetSessionGoesBackToTheGuest() {
      StorageManager.setPlayerIdentity("bob","secret","Club");
      StorageManager.resetSession(true);
      StorageManager.loadSettings();
      assertEquals("guest",StorageManager.settings[1]);
      assertEquals("",StorageManager.settings[2]);
   }

   @Test
   public void writeRecordAddsAndReplaces() {
      assertTrue(StorageManager.writeRecord(StorageManager.PREFS_STORE,"first".getBytes(),0));
      assertTrue(StorageManager.writeRecord(StorageManager.PREFS_STORE,"second".getBytes(),9));
      assertTrue(StorageManager.writeRecord(StorageManager.PREFS_STORE,"third".getBytes(),3));
      assertEquals("third",new String(StorageManager.readPrefRecord(3)));
      // Of the three writes, third replaces the record at index 3, and second, asked for at index
      // 9, reads back at index 4.
      assertEquals("second",new String(StorageManager.readPrefRecord(4)));
   }
}
