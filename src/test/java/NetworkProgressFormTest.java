/*
 * Opens the progress form with code 31 and expects its command to bring the board screen back.
 */
import org.junit.Test;

public class NetworkProgressFormTest {

   @Test
   public void stopPostsTheCodeItWasOpenedWith() throws Exception {
      TestDevice.start();
      TestDevice.home();
      NetworkProgressForm.openWithCode(31);
      NetworkProgressForm form = (NetworkProgressForm) TestDevice.waitFor(NetworkProgressForm.class);
      form.commandAction(null,form);
      TestDevice.waitFor(GameBoard.class);
   }
}
