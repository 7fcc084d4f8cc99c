/**
 * Receives evaluation and expiry status; SplashScreen records it, plays a sound and shows itself.
 */
public interface ResultListener {
   void onResult(boolean evaluation,boolean expired);
}
