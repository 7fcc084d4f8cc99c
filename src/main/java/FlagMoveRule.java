/**
 * Move rule that matches moves by distance and flag bits.
 */
public class FlagMoveRule extends Move implements GameConfig
{
	public FlagMoveRule(int mask,int distance)
	{
		super(mask,distance,emptyText);
	}

	public boolean matches(Move move)
	{
		/**
		 * For a match both of the following conditions must be met.
		 * 1) Either: no distance value, or move distance is less than or equal to a specified distance.
		 * 2) If rule flag 0x20 is set: the move distance is one square or the move has any of flags 0x2, 0x4, 0x8.
		 *    Otherwise: a rule with flag 0x1 needs a move with flag 0x1, and rule and move share a flag other than 0x1 and 0x40.
		 */
		return (0==distance||move.distance<=distance)&&(0!=(flags&0x20)?1==move.distance||0!=(move.flags&0xE):(0!=(move.flags&0x1)||1!=(flags&0x1))&&0!=(move.flags&~0x41&(flags&~0x41)));
	}
}
