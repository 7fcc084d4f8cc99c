/*
 * Represents one board piece: its type and color pick movement-rule parameters and a sprite from a
 * shared image, and its moves are validated against a GameBoard. canMove first handles type 0
 * pieces and a two-square rank move of an unmoved type 5 piece, then falls back to matching the
 * rule and tracing the path square by square. position is recorded once by setOrigin and cleared
 * by markMoved, so isPathClear traces from the square set at the start of a move.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Piece implements GameConfig {
  public boolean moved = false;
  public int type, color;
  Graphics graphics;
  protected FlagMoveRule moveRule;
  protected int position = -1;
  public static Image pieceImage;
  /**
   * Two values per type, read at type * 2 and type * 2 + 1 and passed to FlagMoveRule, so type
   * must be 0 to 5.
   */
  private static int[] ruleParameters = {0x5,2, 0x10,2, 0x8,0, 0x6,0, 0xE,0, 0x20,1};

  static {
    // Precomputes sprite offsets for each of the four size indices: six columns, one per type, and
    // four rows. With a piece width of 20, type 3 starts at x 60.
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 6; j++)
        spriteLeft[i][j] = pieceWidths[i] * j;
      for (int j = 0; j < 4; j++)
        spriteTop[i][j] = pieceHeights[i] * j;
    }
  }

  public Piece(int type, Graphics graphics, int color) {
    this.type = type;
    this.graphics = graphics;
    this.color = color;
    int index = type * 2;
    this.moveRule = new FlagMoveRule(ruleParameters[index], ruleParameters[index + 1]);
    
  }

  /**
   * A move must match the rule before its path is traced.
   */
  private boolean checkMove(GameBoard board, Move move) {
    if (moveRule.matches(move))
      return isPathClear(board, move.flags, move.offset);
    else
      return false;
  }

  /**
   * Draws this piece's cell from pieceImage, clipped to one square, then restores the clip to the
   * whole board.
   */
  public void paint(Graphics g, int x, int y, int coordX, int coordY,
      GameBoard board) {
    int borderTop = y + coordY, borderLeft = x + coordX;
    g.setClip(borderLeft, borderTop, pieceWidths[GameBoard.sizeIndex],
    	pieceHeights[GameBoard.sizeIndex]);
    int index = 0;
    // A square is dark when its column and row parities differ.
    boolean darkBackground = (1 == (board.columnAt(borderLeft) % 2) && 0 == (board
        .rowAt(borderTop) % 2))
        || (0 == (board.columnAt(borderLeft) % 2) && 1 == (board
            .rowAt(borderTop) % 2));
    if (!darkBackground)
      index++;
    // Sprite row 0 or 1 is dark or light, plus 2 for white: a white piece on a light square uses
    // row 3. Shifting the whole image left and up puts that cell at the square.
    int translateX = borderLeft - spriteLeft[GameBoard.sizeIndex][type], 
    		translateY = borderTop - spriteTop[GameBoard.sizeIndex][index
        + (whiteColor == color ? 2 : 0)];
    g.drawImage(pieceImage, translateX, translateY, Graphics.TOP | Graphics.LEFT);
    g.setClip(x, y, GameBoard.boardWidth, GameBoard.boardHeight);
  }

  /**
   * Steps from position one square at a time up to |offset|. Squares before the last block when
   * occupied, and the last square blocks only when it holds a piece of the same color.
   */
  protected boolean isPathClear(GameBoard board, int flags, int offset) {
    boolean isBlocked = false;
    int distance = Math.abs(offset);
    // flag keeps bits 0xc1 for the 0x10 pattern, bit 0x40 sends diagonals to the lower file, and
    // the mask below leaves only the direction bit.
    int flag = flags & 0xc1, direction = flags & ~1;
    boolean towardsLowerFile = 0 != (direction & 0x40);
    int destination = position;
    direction &= 0xffffff3e;
    boolean isNegativeMove = offset < 0;
    for (int step = 1; false == isBlocked && step <= distance; step++) {
      switch (direction) {
      case 0x02:
        // Along a rank a negative offset adds steps, the reverse of the file and diagonal cases.
        destination = position + (isNegativeMove ? step : -step);
        break;
      case 0x04:
        destination = position + boardFiles * (isNegativeMove ? -step : step);
        break;
      case 0x08:
        destination = position + boardFiles * (isNegativeMove ? -step : step)
            + (towardsLowerFile ? -step : step);
        break;
      case 0x10:
        // Example with flag 0x00 and distance 2: step 1 jumps to position + 2, unchecked, and step
        // 2 lands on position + 10, which is checked.
        if (1 == step) {
          destination = position;
          switch (flag) {
          case 0x00:
          case 0x01:
            destination += 2;
            break;
          case 0x80:
          case 0x81:
            destination -= 16;
            break;
          case 0x40:
          case 0x41:
            destination -= 2;
            break;
          case 0xc0:
          case 0xc1:
            destination += 16;
            break;
          }
        }
        else
          switch (flag) {
          case 0x00:
          case 0x40:
            destination += 8;
            break;
          case 0x01:
          case 0x41:
            destination -= 8;
            break;
          case 0x80:
          case 0xc0:
            destination += 1;
            break;
          case 0x81:
          case 0xc1:
            destination -= 1;
            break;
          }
        break;
      }
      // the first step of a 0x10 move is not checked
      if (direction != 0x10 || step > 1) {
        isBlocked = step != distance && board.isOccupied(destination);
        if (false == isBlocked && board.isOccupied(destination)) {
          Piece piece = board.pieceAt(destination);
          isBlocked = !isOpponent(piece);
        }
      }
    }
    return !isBlocked;
  }

  public boolean canMove(GameBoard board, Move move) {
    if (0 == type) {
      // Type 0 pieces are checked against the square at board.currentIndex.
      boolean diagonal = 0 != (move.flags & 0x8), oneStep = 1 == move.distance, targetOccupied = null != board.pieces[board.currentIndex];
      // After a type 0 piece has moved, any move longer than one step is refused. A target with an
      // opposing piece allows only a one-step diagonal, and an empty target allows a one-step
      // diagonal too. Every other case goes on to the rule check.
      if (moved && !oneStep)
        return false;
      else if (targetOccupied && board.pieces[board.currentIndex].isOpponent(this))
        return diagonal && oneStep;
      else if (!targetOccupied && diagonal && oneStep)
        return true;
    }
    // Handles a two-square rank move of an unmoved type 5 piece; other distances along the rank
    // fall through to the rule check.
    if (5 == type && !moved && move.isAlongRank()) {
      if (move.distance == 2) {
        int rookOffset = 0;
        // The partner piece's distance depends on direction and board.flipped: 3 or 4 for a
        // positive move and -4 or -3 for a negative one. Not flipped, a positive move from square
        // 60 looks at square 56.
        if (move.isPositive())
          rookOffset = board.flipped ? 3 : 4;
        else
          rookOffset = board.flipped ? -4 : -3;
        int rookPosition = position - rookOffset;
        Piece rook = board.pieces[rookPosition];
        // The partner must be an unmoved type 3 piece, and the squares between them, one fewer
        // than rookOffset, must be clear.
        if (null != rook && !rook.moved
            && 3 == rook.type && 
            isPathClear(board, 2, rookOffset - (rookOffset > 0 ? 1 : -1))) {
          int finalPosition = position;
          if (move.isPositive())
            --finalPosition;
          else
            ++finalPosition;
          // Moves the partner piece to the square next to this piece on its side and repaints both
          // squares. Checking such a move therefore changes the board.
          board.pieces[rookPosition] = null;
          board.refreshSquare(rookPosition);
          board.pieces[finalPosition] = rook;
          board.refreshSquare(finalPosition);
          return true;
        }
        return false;
      }
    }
    return checkMove(board, move);
  }

  public boolean isOpponent(Piece activePiece) {
    return activePiece.color != color;
  }

  /**
   * Clearing position lets the next setOrigin record where the next move starts.
   */
  public void markMoved() {
    moved = true;
    if (-1 != position)
      position = -1;
  }

  /**
   * Only records a square while none is set, so repeated calls during one move keep the first
   * square.
   */
  public void setOrigin(int position) {
    if (-1 == this.position)
      this.position = position;
  }
}
