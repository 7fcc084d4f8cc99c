/*********************************************************
** Exception carrying an error code.
*********************************************************/
public class GameException extends Exception implements GameConfig {

   public int errorCode;

   public GameException(int errCode, String msg) {
      // For code 5 and message "x", the text reads "Error: 5:x".
      super(errorPrefix + errCode + ":" + msg);
      errorCode = errCode;
   }

}
