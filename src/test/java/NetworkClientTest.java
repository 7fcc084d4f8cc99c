/*
 * Checks that a failure line becomes a GameException carrying its code and message, and how split
 * treats empty fields at the edges.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkClientTest {

   @BeforeClass
   public static void start() throws Exception {
      TestDevice.start();
   }

   @Test
   public void failureLineBecomesGameExceptionWithItsCode() {
      try {
         GameThread.sendRequest("","x");
         fail();
      }
      catch ( GameException e ) {
         assertEquals(503,e.errorCode);
         assertEquals("Error: 503:Service unavailable",e.getMessage());
      }
   }

   @Test
   public void splitAtItsEdges() {
      // Leading, doubled and trailing separators each give an empty field, five fields in all.
      assertArrayEquals(new String[]{"","a","","b",""},NetworkClient.split(",a,,b,",","));
   }
}
