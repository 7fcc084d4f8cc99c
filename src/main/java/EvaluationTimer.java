/*
 * Counts down an evaluation session on its own thread: nine minutes, then a warning alert, one
 * more minute, then a ten-second closing alert, and finally command -2, which GameThread's worker
 * turns into MainMIDlet.quit(). Every wait uses the object returned by GameThread.getEvalTimer()
 * as its monitor.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

class EvaluationTimer extends Thread
{
	private final GameThread owner;
	private boolean alive;

	EvaluationTimer(GameThread owner)
	{
		this.owner=owner;
	}

	public void run()
	{
		alive=true;

		try
		{
			synchronized (GameThread.getEvalTimer())
			{
				GameThread.getEvalTimer().wait(540000);

				if (alive)
				{
					/**
					 * Tell the user that time is almost up.
					 */
					Alert alert=new Alert(GameConfig.evaluationTitle,GameConfig.evaluationEndingSoon,null,AlertType.ALARM);
					alert.setTimeout(Alert.FOREVER);
					MainMIDlet.getDisplay().setCurrent(alert,GameThread.currentDisplayable);

					/**
					 * Wait for one minute.
					 */
					GameThread.getEvalTimer().wait(60000);

					if (alive)
					{
						/**
						 * Inform the user that game play is about to terminate.
						 */
						alert=new Alert(GameConfig.evaluationTitle,GameConfig.evaluationEnded,null,AlertType.ALARM);
						alert.setTimeout(10000);
						GameThread.setDisplayable(alert);
						GameThread.getEvalTimer().wait(10000);
					}
				}
			}

			/**
			 * Terminate the game.
			 */
			if (alive)
			{
				GameThread.postCurrentCommand(-2,GameConfig.emptyText,GameConfig.emptyText);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void cancel()
	{
		synchronized (GameThread.getEvalTimer())
		{
			// Cleared inside the monitor before notifyAll, so a woken wait finds it false and
			// skips every remaining alert and the quit command.
			alive=false;
			GameThread.getEvalTimer().notifyAll();
		}
	}

	static void cancelTimer(EvaluationTimer timer)
	{
		timer.cancel();
	}
}
