/**
 * Game constants and UI text shared by all classes.
 */
public interface GameConfig
{
	/**
	 * Every field in this interface is implicitly public, static and final, so implementing
	 * classes such as GameThread and SoundPlayer use these names unqualified.
	 */
	String versionText="1.6";
	boolean useNetworkFlag=false;
	boolean cacheFlag=false;
	boolean resumeFlag=false;
	boolean pausedFlag=false;

	boolean verboseFlag=false;
	boolean logFlag=false;

	boolean rankedFlag=false;
	boolean hintFlag=false;
	boolean animateFlag=false;
	boolean vibrateFlag=false;
	boolean colorFlag=false;
	boolean fullScreenFlag=false;
	boolean showLabelsFlag=true;
	boolean muteFlag=false;
	boolean autoSaveFlag=true;
	boolean boardFlipFlag=true;

	int playerCount=4;
	int noneValue=0x0;
	int whiteColor=0xFFFFFF;

	/**
	 * SquareMath divides by this value and takes the remainder, so square 19 lies on rank 2 (19/8)
	 * and file 3 (19%8).
	 */
	int boardFiles=8;

	/**
	 * Each value is twice the one before, so any subset can be ORed into one int and tested with
	 * &.
	 */
	int stepOne=0x1;
	int stepTwo=0x2;
	int stepFour=0x4;
	int stepEight=0x8;
	int stepSixteen=0x10;
	int stepThirtyTwo=0x20;
	int stepSixtyFour=0x40;
	int stepOneTwentyEight=0x80;

	/**
	 * 0xC1 is the OR of 0x80, 0x40 and 0x1; pieceFlagMaskE holds the same value.
	 */
	int flagMaskAll=0xC1;
	/**
	 * These are the same two bits, 0x41, that FlagMoveRule.matches clears with ~0x41 before
	 * checking whether a rule and a move share any other flag.
	 */
	int pieceMaskA=0x41;
	int pieceMaskB=0x40;

	int pieceFlagX=0x1;
	int pieceFlagNone=0x0;
	int pieceFlagMaskC=0x81;
	int pieceFlagMaskD=0x80;
	int pieceFlagMaskE=0xC1;
	int pieceFlagMaskF=0xC0;

	int timeoutSeconds=52;

	int sideLength=8;
	int sideCount=8;
	int blockSize=64; // sideLength*sideCount
	int bufferSize=512;
	int pageSize=16;

	int keyCodeUp=78;
	int keyCodeDown=71;
	int keyCodeLeft=75;
	int keyCodeRight=4;


	int maxRetries=6;

	int retryDelayFactor=4;

	/**
	 * Both arrays have four entries, the same count as boardImageNames and noImageNames.
	 */
	int[] pieceWidths=new int[]{12,13,14,18};
	int[] pieceHeights=new int[]{8,10,12,15};

	/**
	 * The array references are final, but their elements can still be written; both start as 4 by
	 * 6 grids of zeros.
	 */
	int[][] spriteTop=new int[4][6];
	int[][] spriteLeft=new int[4][6];

	int teamNone=0;

	int teamWhite=1;

	int teamBlack=2;

	int phaseOpening=3;

	int phaseMiddle=4;

	int phaseEnd=5;

	int levelOne=1;
	int levelTwo=2;

	int moveLimit=500;

	int codeZero=0;
	int codeOne=1;
	int codeTwo=2;
	int codeThree=3;
	int codeFour=4;
	int codeFive=5;
	int codeSix=6;
	int codeSeven=7;
	int codeEight=8;
	int codeNine=9;
	int codeTen=10;
	int codeEleven=11;
	int codeTwelve=12;
	int codeThirteen=13;
	int codeFourteen=14;
	int codeFifteen=15;
	int codeSixteen=16;
	int codeSeventeen=17;
	int codeEighteen=18;
	int codeNineteen=19;
	int codeTwenty=20;
	int codeTwentyOne=21;
	int codeTwentyTwo=22;
	int codeTwentyThree=23;
	int codeTwentyFour=24;
	int codeTwentyFive=25;
	int codeTwentySix=26;
	int codeTwentySeven=27;
	int codeTwentyEight=28;
	int codeTwentyNine=29;
	int codeThirty=30;
	int codeThirtyOne=31;
	int codeThirtyTwo=32;
	int codeThirtyThree=33;
	int codeThirtyFour=34;
	int codeThirtyFive=35;
	int codeThirtySix=36;
	int codeThirtySeven=37;
	int codeThirtyEight=38;
	int codeThirtyNine=39;
	int codeForty=40;

		int timeoutMillis=1000;
		int timeoutExtended=1001;

		String emptyText="";
		String emptyString="";

		int resultNone=0;
		int resultWin=1;
		int resultLoss=2;
		int resultDraw=3;
		int resultAbort=4;
		int resultTimeout=5;
		int resultError=6;

		String emptyString2="";

		int[] emptyIntArray=new int[]{};

		String scoresTitle="Scores";
		String gamesAvailableTitle="Games Available";
		String blankText="";

		String noValue="-1";
		/**
		 * EvaluationTimer shows this title with evaluationEndingSoon after nine minutes, and with
		 * evaluationEnded in a ten-second alert one minute later.
		 */
		String evaluationTitle="Evaluation";
		String evaluationEndingSoon="Evaluation run ends in 1 minute";
		String evaluationEnded="Evaluation run is ending. Restart for additional play. For uninterrupted play please purchase a license.";
		String highRatingLabel="High rating";
		String lowRatingLabel="Low rating";
		String searchPlayersLabel="Search Players";
		String waitingForGameLabel="Waiting for game";

		String seekLabel="Seek";
		String playersLabel="Players";
		String guestName="guest";
		String backLabel="Back";
		String chatLabel="Chat";
		String exitLabel="Exit";
		String emptyLabel="";

    String optionsLabel="Options";
    String refreshLabel="Refresh";
    String settingsLabel="Settings";
    String accessingNetworkLabel="Accessing network";
    String adjournLabel="Adjourn";

	String registrationHelpText="Unless you have purchased a registration number, please select Back. An invalid number will prevent play.";
	String appTitle="BoardPlay";
	String chessTitle="CHESS";
	String welcomeText="Welcome! Evaluation license is limited to 10 minutes at a time, guest play, expires ";
	String licenseExpiredText="License expired";
    String helpLabel="Help";

    String brandName="Vendor Studio";
    String nameLabel="Name";
    String playLabel="Play";
    String registerLabel="Register";
    String registrationNumberLabel="Registration number";

    String chessServicesLabel="Chess services";
    String viewLastGameLabel="View last game";
    String volumeLabel="Volume";
    String waitingForPlayerLabel="Waiting for player";
    String waitingLabel="Waiting...";

	/**
	 * GameThread.startGame appends one entry of boardImageNames (color display) or noImageNames to
	 * this base. It fetches the result over HTTP only when preference record 2 is missing, and
	 * then stores the bytes in that record.
	 */
	String imageBaseUrl="http://www.vendor.example/i/";

	/**
	 * Indexed by GameBoard.sizeIndex; noImageNames has the same four slots, so the same index
	 * works on either array.
	 */
	String[] boardImageNames=new String[]{"Pieces12x8.png","Pieces13x10.png","Pieces14x12.png","Pieces18x15.png"};
	String[] noImageNames=new String[]{"","","",""};

	String[] mainMenuItems=new String[]{"Press...","1: Play","2: Options","3: Help","4: Exit","5: Register"};
	String[] statusMessages=new String[]{"Waiting...","Press...","1: Stop"};
	String[] serverAddresses=new String[]{"chess1.server.example:24377","chess2.server.example:24377","chess3.server.example:24377"};

	String errorPrefix="Error: ";

	String saveErrorText="Unable to save further game moves";
	String connectErrorText="Unable to connect";
	String sorryText="Sorry!";
	String lineBreak="\r\n";
	String zeroLineEnding="0\r\n\r\n";
	String emptyTextTwo="";

	String emptyTextThree="";
	String emptyTextFour="";

	String emptyTextFive="";
	/**
	 * Built only from literals, so the compiler folds it into one constant string.
	 */
	String timeControlText=""+String.valueOf(31)+""+""+""+"4"+""+"4"+""+"2"+""+"Start time"+""+""+""+"INCR"+""+"4"+""+"4"+""+"2"+""+"Increment"+""+"";
	String emptyTextSix="";
	String emptyTextSeven="";
}
