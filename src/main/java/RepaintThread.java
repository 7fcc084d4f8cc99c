/*
 * Repaints a GameBoard canvas from its own thread. In mode 1 it keeps looping, waking about once a
 * second to take the elapsed whole seconds off whichever side's clock is running, never below
 * zero, and sets clockUpdated. The loop ends when the board reports its clock stopped, when the
 * wait is interrupted, or when cancel sets mode to 0.
 */
class RepaintThread extends Thread {

   Object wakeLock;
   int mode;
   private final GameBoard board;

   RepaintThread(GameBoard b,int m) {
      board = b;
      wakeLock = new Object();
      mode = m;
   }

   public void cancel() {
      synchronized ( wakeLock ) {
         mode = 0;
         // Wakes a thread blocked in the one-second wait so it can see mode 0 and leave the loop.
         wakeLock.notify();
      }
   }

   //--------------------------------------------------
   // Repaints the board. In mode 1 it also counts
   // down the running clock about once a second.
   //--------------------------------------------------
   public void run() {

      do {

         board.repaint();
         board.serviceRepaints();

         if ( 1 == mode ) {

            // A stopped clock ends the loop after this final repaint.
            if ( board.isClockStopped() ) {
               mode = 0;
            }
            else {

               synchronized ( wakeLock ) {
                  try {

                  // This returns after a second, or sooner when cancel notifies; in both cases the
                  // elapsed time is still applied once.
                  wakeLock.wait(1000);

                  long now = System.currentTimeMillis();
                  // The cast is applied to the millisecond difference before dividing, so 2300 ms
                  // gives 2 and anything under 1000 ms gives 0.
                  int seconds = (int) (now-board.lastTickTime) / 1000;
                  // The tick time is moved to now whatever the result, so the next pass measures
                  // from here.
                  board.lastTickTime = now;

                  if ( seconds > 0 ) {
                     if ( board.firstClockRunning ) {
                        board.firstClockSeconds -= seconds;
                        if ( board.firstClockSeconds < 0 ) {
                           board.firstClockSeconds = 0;
                        }
                     }
                     else {
                        board.secondClockSeconds -= seconds;
                        if ( board.secondClockSeconds < 0 ) {
                           board.secondClockSeconds = 0;
                        }
                     }
                     board.clockUpdated = true;
                  }
               }
               catch ( InterruptedException ie ) {
                  mode = 0;
               }

               }

            }
         }

      } while ( mode == 1 );
   }


}
