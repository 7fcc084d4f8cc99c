//--------------------------------------------------------
// This class contains data representing a move.
//--------------------------------------------------------
public class Move implements GameConfig {

   public int flags;
   public int offset;
   public int distance;

   public String notation;

   /**
    * Bit 2 is set only for moves along a rank.
    */
   public boolean isAlongRank() { return 0 != ( 2 & flags ); }
   /**
    * Bit 0x40 is set when fdiff is positive, and for some knight moves.
    */
   public boolean isPositive() { return 0 != ( 0x40 & flags ); }

   public Move(int f,int off, String notation) {
      flags = f;
      offset = off;
      distance = Math.abs(offset);
      this.notation = notation;
   }

   //------------------------------------------------------
   // Produces a1-h8 style square names. The square is
   // mirrored when [invert] is set.
   //------------------------------------------------------
   public static String squareName(int sq,boolean invert) {

      // Mirroring maps square 0 to 63 and 63 to 0.
      if ( invert )
         sq = blockSize-sq-1;
      StringBuffer sbuf = new StringBuffer();
      char file = (char) ('a'+SquareMath.file(sq));

      sbuf.append(file);
      // Rank index 0 prints as 8 and index 7 as 1.
      sbuf.append( (8 - SquareMath.rank(sq) ));
      return sbuf.toString();
   }

   // Returns the notation and attributes.

   public static Move computeMove(int moverPos,int targetPos, boolean fromTop,boolean flipped)  {

     int bits=0;
     int offset=0;

     String notation = new StringBuffer().
         append(squareName(moverPos,flipped)).
         append("-").
         append(squareName(targetPos,flipped)).
         toString();

     int rdiff = SquareMath.rankDiff(moverPos,targetPos);
     int rdist = SquareMath.rankDistance(moverPos,targetPos);
     int fdiff = SquareMath.fileDiff(moverPos,targetPos);
     int fdist = SquareMath.fileDistance(moverPos,targetPos);
     boolean downDirect = SquareMath.rank(targetPos) > SquareMath.rank(moverPos);

     // Bit 1 is set when the target's rank index is higher and fromTop is true, or lower
     // or equal and it is false.
     if ( ( fromTop && downDirect ) || ( !fromTop && !downDirect) ) {
        bits = 1;
     }

     if ( 0 < fdiff )
        bits |= 0x40;

     // A move within one rank stores the signed file difference as its offset.
     if ( 0 == rdist ) {
        bits |= 2;
        offset = fdiff;
     }
     else if ( 0 == fdist ) {
        // A move within one file stores the signed rank difference instead.
        bits |= 4;
        offset = rdiff;
     }
     else if ( ( 2 == rdist && 1 == fdist ) || ( 1 == rdist && 2 == fdist ) ) {
        // Knight move: flags are replaced.
        offset = 2 == rdist ? -rdist : fdist;
        // This replaces the direction and 0x40 bits set above. Offset is -2 when the knight goes
        // two ranks, otherwise 2.
        bits = 16;
        if ( 2 == fdist ) {
           if ( 0 < fdiff && !downDirect )
              bits |= 0x41;
           else
              if ( 0 < fdiff && downDirect )
                 bits |= 0x40;
           else
              if ( 0 > fdiff && !downDirect )
                 bits |= 1;
           else
               if ( 0 > fdiff && downDirect )
                 bits |= 0;
         }
         else if ( 0 < fdiff && !downDirect )
              bits |= 0x81;
         else
            if ( 0 > fdiff && !downDirect )
               bits |= 0x80;
         else
            if ( 0 < fdiff && downDirect )
               bits |= 0xc1;
         else
            bits |= 0xc0;
     }
     else if ( rdist == fdist) {
        // Diagonal move.
        bits |= 8;
        // Diagonal moves keep the bits set above and add 8.
        offset = rdiff;
     }

     // A move matching no pattern keeps only the bits set above and offset 0.
     return new Move(bits,offset,notation);
   }

}
