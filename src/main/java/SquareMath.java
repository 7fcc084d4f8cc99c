/**
 * Square offset computations.
 */
public class SquareMath implements GameConfig
{

	public static final int fileDiff(int p0,int p1)
	{
		return file(p0)-file(p1);
	}

	public static final int fileDistance(int p0,int p1)
	{
		return Math.abs(fileDiff(p0,p1));
	}

	/**
     * Converts a square number to a file number.
     *
     * @param square A square number.
     * @return The file number (0 - 7)
     */
    public static int file(int square)
    {
        return square%boardFiles;
    }

	public static int rankDiff(int p0,int p1)
	{
		return rank(p1)-rank(p0);
	}

	public static final int rankDistance(int p0,int p1)
	{
		return Math.abs(rankDiff(p0,p1));
	}

	/**
     * Converts a square number to a rank number.
     *
     * @param square A square number.
     * @return The rank number (0 - 7)
     */
    public static int rank(int square)
    {
        return square/boardFiles;
    }
}
