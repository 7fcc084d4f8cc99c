import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/*******************************************************
** The board canvas: the home menu, the running game,
** the view of the last game and the wait for a player.
** Square 0 is the top left as shown; the player's side
** is always at the bottom.
********************************************************/
public class GameBoard extends Canvas implements CommandListener, GameConfig {

   // A position record: squares a8..h1, the last move, white to move, the player has white,
   // then optionally white's and black's clock seconds.
   private static final String START_RECORD =
      "rnbqkbnrpppppppp--------------------------------PPPPPPPPRNBQKBNR-----11";
   private static final String PIECE_LETTERS = "pnbrqkPNBRQK";

   // Posted by keys 1-5 of the home menu: Play, Options, Help, Exit, Register.
   private static final int[] HOME_COMMANDS = {30,17,16,-2,38};

   public static int sizeIndex, boardWidth, boardHeight;
   public static boolean gameInProgress, playerTurn;

   public int value;
   public Piece[] pieces = new Piece[blockSize];
   public int currentIndex;
   public boolean flipped;

   public long lastTickTime;
   public boolean firstClockRunning, clockUpdated;
   public int firstClockSeconds, secondClockSeconds;

   private RepaintThread clockThread;
   // 0 home menu or game, 1 view of the last game, 2 waiting for an opponent.
   private int mode;
   private int selectedIndex = -1;
   private int left;
   private String status;
   private String lastMove;
   private boolean whiteToMove, timed;

   //---------------------------------------------------------------
   // Picks the largest sprite size whose 8 x 8 cells fit the canvas.
   //---------------------------------------------------------------
   public GameBoard() {
      value = getHeight();
      for ( sizeIndex = pieceWidths.length-1; 0 < sizeIndex; sizeIndex-- )
         if ( boardFiles*pieceWidths[sizeIndex] <= getWidth() && boardFiles*pieceHeights[sizeIndex] <= value )
            break;
      boardWidth = boardFiles*pieceWidths[sizeIndex];
      boardHeight = boardFiles*pieceHeights[sizeIndex];
      left = ( getWidth() - boardWidth ) / 2;
      addCommand(new Command(viewLastGameLabel,Command.SCREEN,1));
      addCommand(new Command(volumeLabel,Command.SCREEN,2));
      setCommandListener(this);
   }

   //---------------------------------------------------------------
   // home: the starting position under the home menu. Otherwise an
   // empty [details] shows the stored games, and a record starts a
   // new game.
   //---------------------------------------------------------------
   public void loadPosition(String details, boolean home) {
      selectedIndex = -1;
      status = null;
      if ( home ) {
         setMode(0);
         setPosition(START_RECORD);
      }
      else if ( 0 == details.length() ) {
         mode = 1;
         setPosition(StorageManager.cycleGame(true));
      }
      else {
         StorageManager.deleteGames();
         updateBoard(details);
      }
      repaint();
   }

   // The running game's position, stored and shown with its clocks.

   public void updateBoard(String record) {
      mode = 0;
      setPosition(record);
      storePosition(record);
      gameInProgress = true;
      dispose();
      clockThread = new RepaintThread(this,1);
      clockThread.start();
      repaint();
   }

   // Stores the shown position as the current game; the turn and the running clock follow it.

   private void storePosition(String record) {
      if ( !StorageManager.setCurrentGame(record,true) )
         status = saveErrorText;
      playerTurn = StorageManager.isPlayerTurn();
      firstClockRunning = whiteToMove;
      lastTickTime = System.currentTimeMillis();
   }

   private void setPosition(String record) {
      flipped = '1' != record.charAt(70);
      for ( int i=0; i<blockSize; i++ ) {
         int square = flipped ? blockSize-1-i : i;
         int letter = PIECE_LETTERS.indexOf(record.charAt(square));
         pieces[i] = null;
         if ( -1 != letter ) {
            pieces[i] = new Piece(letter%6,null,5 < letter ? whiteColor : 0);
            // A piece away from its starting square has moved.
            if ( record.charAt(square) != START_RECORD.charAt(square) )
               pieces[i].markMoved();
            pieces[i].setOrigin(i);
         }
      }
      lastMove = record.substring(64,69);
      whiteToMove = '1' == record.charAt(69);
      timed = 71 < record.length();
      firstClockSeconds = secondClockSeconds = 0;
      if ( timed ) {
         String[] clocks = NetworkClient.split(record.substring(71),",");
         firstClockSeconds = Integer.parseInt(clocks[0]);
         secondClockSeconds = Integer.parseInt(clocks[1]);
      }
   }

   private String buildRecord() {
      StringBuffer sbuf = new StringBuffer();
      for ( int square=0; square<blockSize; square++ ) {
         Piece piece = pieces[flipped ? blockSize-1-square : square];
         sbuf.append( null == piece ? '-' : PIECE_LETTERS.charAt(piece.type + ( whiteColor == piece.color ? 6 : 0 )) );
      }
      sbuf.append(lastMove).append(whiteToMove ? '1' : '0').append(flipped ? '0' : '1');
      if ( timed )
         sbuf.append(firstClockSeconds).append(',').append(secondClockSeconds);
      return sbuf.toString();
   }

   // Board square of a square name such as e2.

   private int squareOf(String name) {
      int square = ( '8' - name.charAt(1) ) * boardFiles + name.charAt(0) - 'a';
      return flipped ? blockSize-1-square : square;
   }

   //---------------------------------------------------------------
   // Makes a move given as e2-e4, when the piece's rules allow it.
   // [own] is the player's move, [update] passes the turn and
   // stores the new position. Returns whether the move was made.
   //---------------------------------------------------------------
   public synchronized boolean applyMove(String move, boolean own, boolean update) {
      int from = squareOf(move.substring(0,2)), to = squareOf(move.substring(3,5));
      Piece piece = pieces[from];
      // canMove reads the target at the cursor.
      currentIndex = to;
      // The opponent's pieces move from the top side.
      if ( null == piece || !piece.canMove(this,Move.computeMove(from,to,!own,flipped)) )
         return false;
      pieces[to] = piece;
      pieces[from] = null;
      // Each piece that moved, the castling rook too, gets its new origin and counts as moved.
      for ( int i=0; i<blockSize; i++ ) {
         if ( null != pieces[i] && i != pieces[i].position ) {
            pieces[i].markMoved();
            pieces[i].setOrigin(i);
         }
      }
      lastMove = move;
      if ( update ) {
         whiteToMove = !whiteToMove;
         storePosition(buildRecord());
         SoundPlayer.playSound(1);
      }
      repaint();
      return true;
   }

   public void setStatus(String text) {
      status = text;
      repaint();
   }

   public void processMessage(String text) {
      setStatus(text);
      SoundPlayer.playSound(0);
   }

   //---------------------------------------------------------------
   // 0 ends the game and shows the home menu, 2 waits for an
   // opponent.
   //---------------------------------------------------------------
   public void setMode(int newMode) {
      mode = newMode;
      if ( 0 == newMode ) {
         gameInProgress = false;
         dispose();
      }
      repaint();
   }

   public void dispose() {
      if ( null != clockThread )
         clockThread.cancel();
   }

   public boolean isClockStopped() { return !gameInProgress; }

   public boolean isOccupied(int square) { return null != pieces[square]; }

   public Piece pieceAt(int square) { return pieces[square]; }

   public int columnAt(int x) { return ( x - left ) / pieceWidths[sizeIndex]; }

   public int rowAt(int y) { return y / pieceHeights[sizeIndex]; }

   public void refreshSquare(int square) {
      repaint(left+square%boardFiles*pieceWidths[sizeIndex],square/boardFiles*pieceHeights[sizeIndex],
              pieceWidths[sizeIndex],pieceHeights[sizeIndex]);
   }

   protected void keyPressed(int keyCode) {
      int action = getGameAction(keyCode);
      if ( 2 == mode ) {
         if ( KEY_NUM1 == keyCode ) {
            setMode(0);
            GameThread.postCurrentCommand(10,emptyText,emptyText);
         }
      }
      else if ( 1 == mode ) {
         if ( FIRE == action )
            GameThread.postCurrentCommand(31,emptyText,emptyText);
         else if ( LEFT == action || RIGHT == action )
            setPosition(StorageManager.cycleGame(RIGHT == action));
      }
      else if ( !gameInProgress ) {
         int item = keyCode - KEY_NUM1;
         if ( 0 <= item && item < HOME_COMMANDS.length )
            GameThread.postCurrentCommand(HOME_COMMANDS[item],emptyText,emptyText);
      }
      else if ( playerTurn ) {
         switch ( action ) {
            case UP:
               if ( boardFiles <= currentIndex ) currentIndex -= boardFiles;
               break;
            case DOWN:
               if ( blockSize-boardFiles > currentIndex ) currentIndex += boardFiles;
               break;
            case LEFT:
               if ( 0 != currentIndex % boardFiles ) currentIndex--;
               break;
            case RIGHT:
               if ( boardFiles-1 != currentIndex % boardFiles ) currentIndex++;
               break;
            case FIRE:
               Piece piece = pieces[currentIndex];
               if ( null != piece && ( flipped ? 0 : whiteColor ) == piece.color )
                  selectedIndex = currentIndex;
               else if ( -1 != selectedIndex ) {
                  String move = Move.computeMove(selectedIndex,currentIndex,false,flipped).notation;
                  if ( applyMove(move,true,true) )
                     GameThread.sendAndWait(emptyText,move,true,-1);
                  else
                     SoundPlayer.playSound(2);
                  selectedIndex = -1;
               }
               break;
         }
      }
      repaint();
   }

   public void commandAction(Command c, Displayable d) {
      GameThread.postCurrentCommand(viewLastGameLabel.equals(c.getLabel()) ? 25 : 39,emptyText,emptyText);
   }

   private static String clockText(int seconds) {
      return seconds / 60 + ( seconds % 60 < 10 ? ":0" : ":" ) + seconds % 60;
   }

   private void markSquare(Graphics g, int square, int color) {
      g.setColor(color);
      g.drawRect(left+square%boardFiles*pieceWidths[sizeIndex],square/boardFiles*pieceHeights[sizeIndex],
                 pieceWidths[sizeIndex]-1,pieceHeights[sizeIndex]-1);
   }

   protected void paint(Graphics g) {
      int width = pieceWidths[sizeIndex], height = pieceHeights[sizeIndex];
      int lineHeight = g.getFont().getHeight();
      g.setColor(whiteColor);
      g.fillRect(0,0,getWidth(),getHeight());
      for ( int i=0; i<blockSize; i++ ) {
         int col = i % boardFiles, row = i / boardFiles;
         g.setColor( 0 == ( col + row ) % 2 ? 0xEEDDBB : 0xAA7744 );
         g.fillRect(left+col*width,row*height,width,height);
         if ( null != pieces[i] && null != Piece.pieceImage )
            pieces[i].paint(g,left,0,col*width,row*height,this);
      }
      g.setClip(0,0,getWidth(),getHeight());
      if ( gameInProgress )
         markSquare(g,currentIndex,0xFF0000);
      if ( -1 != selectedIndex )
         markSquare(g,selectedIndex,0x0000FF);

      g.setColor(noneValue);
      if ( null != status )
         g.drawString(status,0,boardHeight,Graphics.TOP|Graphics.LEFT);
      if ( gameInProgress )
         g.drawString(clockText(firstClockSeconds)+"  "+clockText(secondClockSeconds),getWidth(),boardHeight+lineHeight,Graphics.TOP|Graphics.RIGHT);
      if ( 1 == mode ) {
         // Arrows for the ways the view can still step.
         int cursorState = StorageManager.getCursorState();
         if ( 0 != cursorState )
            g.drawString("<",0,boardHeight,Graphics.TOP|Graphics.LEFT);
         if ( 1 != cursorState )
            g.drawString(">",getWidth(),boardHeight,Graphics.TOP|Graphics.RIGHT);
      }

      String[] lines = 2 == mode ? statusMessages : 0 == mode && !gameInProgress ? mainMenuItems : null;
      if ( null != lines ) {
         g.setColor(whiteColor);
         g.fillRect(left+width,height,boardWidth-2*width,lines.length*lineHeight);
         g.setColor(noneValue);
         for ( int i=0; i<lines.length; i++ )
            g.drawString(lines[i],left+width+2,height+i*lineHeight,Graphics.TOP|Graphics.LEFT);
      }
   }

}
