/*
 * Drives one GameBoard on the emulated device through piece rules, castling, a keyed move, an
 * opponent's reply, the view of stored games, a running clock and the home keys. The methods run
 * in name order and share the static board and the stored game. So d expects the position c
 * stored, e steps through what c and d stored, and g, which exits the MIDlet, must stay last.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameBoardTest {

   static final String START = "rnbqkbnrpppppppp--------------------------------PPPPPPPPRNBQKBNR-----11";
   static GameBoard board;

   @BeforeClass
   public static void start() throws Exception {
      TestDevice.start();
      board = TestDevice.home();
   }

   // A record from pieces such as "Ke1 pd5", white to move.
   static String record(String pieces, boolean playerWhite) {
      // The square index is ('8' - rank) * 8 + file, so Ke1 lands at 7*8+4 = 60. The result is 71
      // characters long, so GameBoard reads it as an untimed record.
      char[] squares = new char[64];
      Arrays.fill(squares,'-');
      for ( String piece : pieces.split(" ") )
         squares[( '8' - piece.charAt(2) ) * 8 + piece.charAt(1) - 'a'] = piece.charAt(0);
      return new String(squares) + "-----1" + ( playerWhite ? "1" : "0" );
   }

   static String place(String record, int square, char letter) {
      return record.substring(0,square) + letter + record.substring(square+1);
   }

   static boolean moves(String pieces, String move) {
      // A non-empty record starts a new game, and update false leaves the turn and the stored
      // record as they were.
      board.loadPosition(record(pieces,true),false);
      return board.applyMove(move,true,false);
   }

   static void press(int gameAction) {
      // keyPressed maps the code back through getGameAction, so any key for that action works.
      board.keyPressed(board.getKeyCode(gameAction));
   }

   static void post(int command, String text) throws InterruptedException {
      GameThread.postCurrentCommand(command,"",text);
      // The wait gives the posted command time to act before the asserts.
      Thread.sleep(500);
   }

   @Test
   public void a_pieceRules() {
      assertTrue(moves("Pe2","e2-e4"));
      assertFalse(moves("Pe2","e2-e5"));
      // e3 differs from the start record, so the pawn counts as moved and loses its double step.
      assertFalse(moves("Pe3","e3-e5"));
      assertTrue(moves("Pe4 pd5","e4-d5"));
      assertFalse(moves("Pe4 pe5","e4-e5"));
      assertTrue(moves("Ng1","g1-f3"));
      assertFalse(moves("Ng1","g1-g3"));
      assertTrue(moves("Bc1","c1-h6"));
      assertFalse(moves("Bc1","c1-c3"));
      assertTrue(moves("Ra1","a1-a8"));
      assertFalse(moves("Ra1","a1-b2"));
      assertFalse(moves("Ra1 Pa4","a1-a8"));
      assertTrue(moves("Qd1","d1-h5"));
      assertFalse(moves("Qd1","d1-e3"));
      assertTrue(moves("Ke1","e1-d2"));
      assertFalse(moves("Ke1","e1-e3"));
   }

   @Test
   public void b_castlingMovesTheRook() {
      assertTrue(moves("Ke1 Rh1","e1-g1"));
      // The rook lands on f1, 56+5 = 61, and type 3 is r in pnbrqk.
      assertEquals(3,board.pieceAt(61).type);
      assertFalse(board.isOccupied(63));
      // The player has black: the board is turned, a8 shows at the bottom right.
      board.loadPosition(record("ke8 ra8",false),false);
      assertTrue(board.applyMove("e8-c8",true,false));
      // The rook goes from a8 to d8, which is square 3 and is shown at 63-3 = 60.
      assertEquals(3,board.pieceAt(60).type);
      assertFalse(board.isOccupied(63));
      assertTrue(moves("Ke1 Rh1","e1-e2"));
      assertTrue(board.applyMove("e2-e1",true,false));
      // The king's trip out and back marked it as moved, so castling is refused.
      assertFalse(board.applyMove("e1-g1",true,false));
   }

   @Test
   public void c_playerMovesByKeys() throws Exception {
      post(20,START);
      assertTrue(GameBoard.gameInProgress);
      assertTrue(GameBoard.playerTurn);
      // 52 is e2 (6*8+4), and two UP presses reach e4 at 36.
      board.currentIndex = 52;
      press(Canvas.FIRE);
      press(Canvas.UP);
      press(Canvas.UP);
      press(Canvas.FIRE);
      assertNull(board.pieceAt(52));
      assertEquals(0,board.pieceAt(36).type);
      // The record ends with e2-e4, then 0 for black to move and 1 for the player having white.
      assertEquals(place(place(START,36,'P'),52,'-').substring(0,64) + "e2-e401",StorageManager.currentRecord);
      assertFalse(GameBoard.playerTurn);
   }

   @Test
   public void d_opponentMove() throws Exception {
      post(13,"e7-e5");
      assertNull(board.pieceAt(12));
      assertEquals(0,board.pieceAt(28).type);
      // e7 is square 12 and e5 is square 28, and the trailing 11 gives white to move again.
      assertEquals(place(place(place(place(START,36,'P'),52,'-'),28,'p'),12,'-').substring(0,64) + "e7-e511",
                   StorageManager.currentRecord);
      assertTrue(GameBoard.playerTurn);
   }

   @Test
   public void e_viewLastGameSteps() throws Exception {
      post(25,"");
      assertTrue(board.isOccupied(52));
      // Cursor state 0 is the first stored position and 1 is the last, as the arrows drawn by
      // paint show; 2 lies between them.
      assertEquals(0,StorageManager.getCursorState());
      press(Canvas.RIGHT);
      assertFalse(board.isOccupied(52));
      assertEquals(2,StorageManager.getCursorState());
      press(Canvas.RIGHT);
      assertEquals(1,StorageManager.getCursorState());
      press(Canvas.LEFT);
      assertEquals(2,StorageManager.getCursorState());
      press(Canvas.FIRE);
      Thread.sleep(500);
      assertFalse(GameBoard.gameInProgress);
   }

   @Test
   public void f_runningClockCountsDown() throws Exception {
      // A record longer than 71 characters carries clocks, here 300 seconds each. White moves
      // first, so only the first clock runs.
      post(20,START + "300,300");
      Thread.sleep(2500);
      assertTrue(board.firstClockSeconds <= 298);
      assertEquals(300,board.secondClockSeconds);
      assertTrue(board.clockUpdated);
      // Stops the clock thread so that later tests see no ticks.
      board.setMode(0);
   }

   @Test
   public void g_homeKeysPlayAndExit() throws Exception {
      post(31,"");
      // From HOME_COMMANDS, key 1 posts command 30 and key 4 posts -2.
      board.keyPressed(Canvas.KEY_NUM1);
      TestDevice.awaitOutput("chess1.server.example:24377 <- -1&=guest&PASS=Chess Club");
      board.keyPressed(Canvas.KEY_NUM4);
      Thread.sleep(1000);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
   }
}
