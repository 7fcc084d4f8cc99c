/*
 * Runs one background worker that executes numbered commands posted by the screens, the network
 * reply handlers and the helper threads. postCommand stores a command number and two strings, sets
 * the shared lock buffer's length to 1 and notifies. run() waits on that same buffer, clears it
 * and switches on pendingCommand to build screens, send requests, update the board or quit.
 * startGame must run first, since it creates the screen builder, board, network client and piece
 * image before starting the worker; parseHeader later starts the EvaluationTimer and ResultPoller
 * helpers, and stopThreads releases them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Worker thread that runs the queued commands of the game screens and the network connection.
 *
 */
public final class GameThread extends Thread implements GameConfig
{
	public static GameBoard activeView;
	public static ScreenBuilder screen;
	public static ScreenBuilder waitScreen;
	public static String[] menuLabels;
	public static String[] serverNames=new String[]{emptyText};
	/**
	 * Screen most recently shown or passed to postCommand; postCurrentCommand reuses it, and
	 * EvaluationTimer returns to it after its warning alert.
	 */
	public static Displayable currentDisplayable=null;
	public static boolean hasResponse;
	public static boolean offlineMode;
	/**
	 * Set by handleResult only for result 0. While it is true, case 13 applies incoming moves, and
	 * the shared tail runs command 18 to show the board instead of the menu.
	 */
	public static boolean resultPending=false;
	public static boolean stopped=false;

	/**
	 * Condition of the worker loop; it is cleared by command -1 or by an interrupt, after which
	 * run() calls stopThreads.
	 */
	private static boolean running=false;
	public static boolean ratedGame;
	private static NetworkClient connection;
	private static EvaluationTimer evalTimer;
	private static ResultPoller pollWorker;

	/**
	 * A mutex for threads operating on the thread queue; a non-zero length marks a pending command.
	 */
	private static StringBuffer lock=new StringBuffer("");

	public static String registerTokens;
	private static final String blankToken="";
	public static String optionTokens;

	private static String commandArg;
	private static String commandText;
	private static String savedArg;

	/**
	 * setCommand can change this from inside the loop, so the next pass runs a follow-up command
	 * without waiting.
	 */
	private static int pendingCommand;
	private static int previousCommand;
	/**
	 * Records which command started a network exchange, so case 8 knows whether to rerun command
	 * 30, show the board (-1) or do neither; -1 means none.
	 */
	private static int lastCommand=-1;
	/**
	 * Unlinked installs log in straight away as the guest with a blank password; otherwise the
	 * login template is filled with the target and stored settings 1 and 2.
	 */
	private void logIn(String target)
	{
		if (StorageManager.isUnlinked())
		{
			StorageManager.setPlayerIdentity(guestName,emptyText,target);
			sendLogin(target,guestName,emptyText,0);
		}
		else
		{
			screen.fillTemplate(serverNames[0],new String[]{target,StorageManager.settings[1],StorageManager.settings[2]});
		}
	}

	private static void showDisplayable(Displayable displayable)
	{
		currentDisplayable=displayable;
		MainMIDlet.setScreen(displayable);
	}

	/**
	 * Marks the game as stopped, sends the pending session request and releases the board.
	 */
	public static synchronized void shutdown()
	{
		stopped=true;

		// Only a session with a pending save sends its name before the board is released.
		if (StorageManager.savePending)
		{
			sendAndWait(emptyText,StorageManager.pendingName,false,-1);
		}

		if (null!=activeView)
		{
			activeView.dispose();
		}

		activeView=null;
	}

	public static synchronized void startGame() throws IOException
	{
		stopped=false;
		buildTokens();

		screen=new ScreenBuilder(null);
		activeView=new GameBoard();

		connection=new NetworkClient();

		// Preference record 2 caches the piece image; it is downloaded only when the record is
		// missing and then written back, so later starts skip the network.
		byte[] imageData=StorageManager.readPrefRecord(2);

		if (null==imageData)
		{
			String[] imageUrls=MainMIDlet.colorDisplay?boardImageNames:noImageNames;
			imageData=connection.httpGet(imageBaseUrl+imageUrls[GameBoard.sizeIndex]);
			StorageManager.writeRecord("PREFS",imageData,2);
		}

		if (null!=imageData)
		{
			Piece.pieceImage=Image.createImage(imageData,0,imageData.length);
		}

		// A fresh lock of length 0 makes the new worker wait for its first posted command.
		lock=new StringBuffer("");
		running=true;

		new GameThread().start();
	}

	/**
	 * Called only from inside run() while the lock is held; no notify is needed because length 1
	 * makes the next pass skip wait().
	 */
	private static void setCommand(int type)
	{
		pendingCommand=type;
		lock.setLength(1);
	}

	/**
	 * There is a single command slot: a second post made before the worker reads the first
	 * overwrites it, and the older number is only kept in previousCommand.
	 */
	public static void postCommand(int type,String arg,String text,Displayable displayable)
	{
		synchronized (lock)
		{
			if (null!=displayable)
			{
				currentDisplayable=displayable;
			}
			previousCommand=pendingCommand;
			pendingCommand=type;
			commandArg=arg;
			commandText=text;

			// Length 1 is the pending marker that run() checks, so a post is not lost even if the
			// notify arrives while the worker is busy.
			lock.setLength(1);
			lock.notify();
		}
	}

	public static void postCurrentCommand(int type,String arg,String text)
	{
		postCommand(type,arg,text,currentDisplayable);
	}

	/**
	 * Holds the lock for the whole loop, and lock.wait() releases it, so postCommand callers block
	 * until the worker is idle and waiting.
	 */
	public void run()
	{
		synchronized (lock)
		{
			while (running)
			{
				try
				{
					// Waits only when no command is marked; a command set during the previous pass
					// runs at once.
					if (0==lock.length())
					{
						lock.wait();
					}

					lock.setLength(0);

					// Most cases end with continue; only 12 and 11 break out to the shared tail,
					// which sets hasResponse and shows either the board or menu label 1.
					switch (pendingCommand)
					{
						case 20:
						{
							handleResult(commandText,0);
							continue;
						}

						case 31:
						{
							handleResult(emptyText,2);
							continue;
						}

						case 30:
						{
							if (!StorageManager.savePending)
							{
								lastCommand=pendingCommand;
								logIn(StorageManager.settings[0]);
							}
							else
							{
								currentDisplayable=screen.buildScreen(menuLabels[9]);
							}
							continue;
						}

						case 4:
						case 9:
						{
							NetworkProgressForm.openWithCode(18);
							sendRequest(4==pendingCommand?emptyText:emptyText,StorageManager.settings[1]+emptyText+commandArg);
							continue;
						}

						case 12:
						{
							break;
						}

						case 13:
						{
							// Locking the board stops a move from being applied while handleResult
							// loads a position under the same monitor.
							synchronized (activeView)
							{
								if (resultPending)
								{
									activeView.applyMove(commandText,false,true);
								}

								continue;
							}
						}

						case 5:
						{
							NetworkProgressForm.close();
							activeView.setMode(0);
							resultPending=false;
							GameBoard.gameInProgress=false;
							screen.buildScreen(commandText);
							continue;
						}

						case 3:
						{
							screen.buildScreen(commandText);

							continue;
						}

						// With stored game records, handleResult loads with result 1; without
						// them, command 31 runs on the next pass and loads with result 2.
						case 25:
						{
							if (StorageManager.hasGameRecords())
							{
								handleResult(emptyText,1);
							}
							else
							{
								setCommand(31);
							}
							continue;
						}

						case 6:
						{
							NetworkProgressForm.openWithCode(31);
							sendRequest(commandText,commandArg);
							continue;
						}

						case 7:
						{
							activeView.processMessage(commandText);
							continue;
						}

						case 29:
						{
							sendRequest(emptyText,savedArg);
							continue;
						}

						case 15:
						{
							// Command 40 follows on the next pass to close the progress form and
							// return to the board; case 34 does the same.
							sendRequest(emptyText,emptyText);
							setCommand(40);
							continue;
						}

						case 0:
						{
							activeView.updateBoard(connection.value);
							continue;
						}

						case 14:
						{
							sendRequest(emptyText,emptyText);
							showDisplayable(activeView);
							continue;
						}

						case 1:
						{
							showDisplayable(activeView);
							activeView.setStatus(commandText);
							continue;
						}

						case 18:
						{
							showDisplayable(activeView);
							continue;
						}

						case 24:
						{
							NetworkProgressForm.openWithCode(40);
							lastCommand=pendingCommand;
							sendAndWait(commandArg,emptyText,true,40);
							continue;
						}

						case 21:
						{
							screen.reset();
							lastCommand=pendingCommand;
							NetworkProgressForm.openWithMessage(40,waitingForPlayerLabel);
							// Joins commandArg with stored settings 3 and 4, so arg X with
							// settings a and b sends X&OPTS=a,b.
							sendAndWait(emptyText,commandArg+"&OPTS="+StorageManager.settings[3]+","+StorageManager.settings[4],true,-1);
							continue;
						}

						// -2 is the code EvaluationTimer posts when its time runs out.
						case -2:
						{
							MainMIDlet.quit();

							continue;
						}

						case 27:
						{
							activeView.setMode(2);
							sendAndWait(emptyText,commandArg+"&OPTS="+StorageManager.settings[3]+","+StorageManager.settings[4],true,-1);

							if (StorageManager.savePending)
							{
								showDisplayable(activeView);
								continue;
							}
							else
							{
								lastCommand=-1;

								continue;
							}
						}

						case 10:
						{
							sendAndWait(emptyText,emptyText,false,40);

							continue;
						}

						case 22:
						{
							lastCommand=pendingCommand;
							String[] savedFields=StorageManager.loadRecordFields(searchPlayersLabel);
							screen.fillTemplate(emptyText,savedFields);

							continue;
						}

						case 33:
						{
							sendAndWait(commandArg,commandText,true,40);
							continue;
						}

						case 11:
						{
							NetworkProgressForm.close();
							menuLabels=NetworkClient.split(commandText,emptyText);
							StorageManager.saveSettings();
							break;
						}

						case 17:
						{
							if (StorageManager.isUnlinked())
							{
								screen.fillTemplate(optionTokens,new String[]{StorageManager.settings[5],StorageManager.settings[6],StorageManager.settings[7],StorageManager.settings[8]});
							}
							else
							{
								screen.fillTemplate(optionTokens,new String[]{StorageManager.settings[3],StorageManager.settings[4],StorageManager.settings[5],StorageManager.settings[6],StorageManager.settings[7],StorageManager.settings[8]});
							}

							continue;
						}

						case 16:
						{
							screen.buildScreen(menuLabels[4]);

							continue;
						}

						case 36:
						{
							String request="CHESS&PG="+commandArg;
							lastCommand=pendingCommand;
							sendAndWait(emptyText,request,true,40);

							continue;
						}

						case 26:
						{
							logIn(commandArg);
							continue;
						}

						case 34:
						{
							sendRequest(emptyText,emptyText);
							setCommand(40);
							continue;
						}

						case 32:
						{
							NetworkProgressForm.close();
							waitScreen=new ScreenBuilder(currentDisplayable);
							waitScreen.buildScreen(connection.value);

							continue;
						}

						// Follows a login reply. When lastCommand was 30, it reruns 30, which now
						// finds savePending set by parseHeader below and builds the menu label 9
						// screen. When lastCommand was -1, it shows the board.
						case 8:
						{
							NetworkProgressForm.close();

							if (lastCommand==30)
							{
								setCommand(30);
							}
							else if (-1==lastCommand)
							{
								showDisplayable(activeView);
							}

							lastCommand=-1;
							menuLabels=NetworkClient.split(parseHeader(commandText),emptyText);
							hasResponse=true;

							continue;
						}

						case 19:
						{
							NetworkProgressForm.close();
							savedArg=commandArg;
							screen=new ScreenBuilder(currentDisplayable);
							screen.buildScreen(commandText);

							continue;
						}

						case 39:
						{
							SoundPlayer.adjustVolume();
							setCommand(31);

							continue;
						}

						case 38:
						{
							screen.buildScreen(emptyText);

							continue;
						}

						case 40:
						{
							lastCommand=-1;
							NetworkProgressForm.close();
							showDisplayable(activeView);

							continue;
						}

						case -1:
						{
							running=false;

							continue;
						}

						default:
						{
							continue;
						}
					}

					hasResponse=true;

					if (resultPending)
					{
						setCommand(18);
					}
					else
					{
						currentDisplayable=screen.buildScreen(menuLabels[1]);
					}
				}
				catch (InterruptedException ex)
				{
					running=false;
				}
				catch (GameException ex)
				{
					String message=ex.getMessage();
					NetworkProgressForm.close();

					if (500==ex.errorCode)
					{
						StorageManager.resetSession(true);
					}

					String prefix=emptyText;

					if (hasResponse)
					{
						prefix=menuLabels[6];
					}

					screen.buildScreen(prefix+message);
				}
			}
		}

		// Reached only after running turns false.
		stopThreads();
	}

	/**
	 * Sends and reads the success flag under the client's monitor, so another thread's request
	 * cannot overwrite the flag in between.
	 */
	public static boolean sendRequest(String request,String target) throws GameException
	{
		boolean result;

		synchronized (connection)
		{
			connection.sendRequest(request,target);
			result=connection.success;
		}

		return result;
	}


	public static synchronized void sendAndWait(String request,String arg,boolean rated,int code)
	{
		// Code -1 skips the progress form; any other value is passed to
		// NetworkProgressForm.openWithCode.
		if (-1!=code)
		{
			NetworkProgressForm.openWithCode(code);
		}

		ratedGame=rated;
		connection.startRequest(request,arg);
	}

	/**
	 * Builds the token strings for the register and option screens.
	 */
	private static void buildTokens()
	{
		StringBuffer buffer=new StringBuffer(emptyText);

		if (StorageManager.isUnlinked())
		{
			buffer.append(emptyText);
			buffer.append(registerLabel);
			buffer.append(emptyText);
			buffer.append(codeThirtyEight);
		}

		buffer.append(emptyText);
		registerTokens=buffer.toString();

		buffer=new StringBuffer(emptyText);

		if (!StorageManager.isUnlinked())
		{
			buffer.append(emptyText);
		}

		buffer.append(emptyText);
		optionTokens=buffer.toString();
	}

	public static void sendLogin(String target,String userName,String password,int mode)
	{
		postCurrentCommand(33,emptyString,userName+"&PASS="+password+emptyText+target+emptyText+(mode==0?emptyText:emptyText));
	}

	public static void endGame()
	{
		// A failed request is ignored, so the helper threads are still stopped and the session
		// still reset.
		try
		{
			sendRequest(emptyText,StorageManager.pendingName);
		}
		catch (GameException ex)
		{
		}

		stopThreads();
		StorageManager.resetSession(false);
	}

	/**
	 * Result 0 marks a pending result, and result 2 makes loadPosition get true; for example, case
	 * 25 passes 1, which sets neither.
	 */
	private static void handleResult(String details,int result) throws GameException
	{
		synchronized (activeView)
		{
			resultPending=result==0;
			NetworkProgressForm.close();
			activeView.loadPosition(details,result==2);
			showDisplayable(activeView);
		}
	}

	private String parseHeader(String data)
	{
		/**
		 * The part before the separator is kept as the pending name.
		 */
		int start=data.indexOf(emptyText);
		StorageManager.pendingName=data.substring(0,start);

		if (offlineMode)
		{
			StorageManager.applyPendingState();
			offlineMode=false;
		}

		StorageManager.savePending=true;

		if (StorageManager.isUnlinked())
		{
			// A new EvaluationTimer starts for each parsed header on unlinked installs. The
			// ResultPoller starts only when none is recorded, and stopThreads clears pollWorker so
			// that the next header starts another.
			evalTimer=new EvaluationTimer(this);
			evalTimer.start();
		}

		if (null==pollWorker)
		{
			pollWorker=new ResultPoller(this);
			new Thread(pollWorker).start();
		}

		return data.substring(start+1);
	}

	/**
	 * Resets the session, wakes the result poller and cancels the evaluation timer.
	 */
	public static void stopThreads()
	{
		// Notifying pushData after the reset wakes ResultPoller from its wait, so it can recheck
		// savePending.
		synchronized (connection.pushData)
		{
			StorageManager.resetSession(false);
			connection.pushData.notifyAll();
		}

		pollWorker=null;

		if (null!=evalTimer)
		{
			EvaluationTimer.cancelTimer(evalTimer);
			evalTimer=null;
		}
	}

	/**
	 * The returned object is also the monitor that EvaluationTimer waits on and that cancel()
	 * notifies.
	 */
	static EvaluationTimer getEvalTimer()
	{
		return evalTimer;
	}

	static void setDisplayable(Displayable d)
	{
		showDisplayable(d);
	}

	static NetworkClient getConnection()
	{
		return connection;
	}
}
