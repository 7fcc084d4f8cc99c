/*
 * Relays server push lines to GameThread on its own thread. After opening the socket, it waits on
 * the client's pushData buffer, parses each line it is woken for, and posts the parsed status code
 * as a command unless the code is 999. A line "0", a line starting "-999", or a cleared
 * savePending ends the loop, followed by a disconnect.
 */
import java.io.IOException;

class ResultPoller implements Runnable
{
	private final GameThread owner;

	ResultPoller(GameThread owner)
	{
		this.owner=owner;
	}

	public void run()
	{
		try
		{
			synchronized (GameThread.getConnection().pushData)
			{
				GameThread.getConnection().openSocket();
				String line;
				do
				{
					GameThread.getConnection().pushData.wait();
					line=GameThread.getConnection().pushData.toString();

					if (StorageManager.savePending)
					{
						if (line.equals("0"))
						{
							break;
						}

						if (line.startsWith("-999"))
						{
							throw new IOException(line);
						}

						GameThread.getConnection().parseReply(line);

						if (999!=GameThread.getConnection().statusCode)
						{
							GameThread.postCurrentCommand(GameThread.getConnection().statusCode,GameThread.getConnection().userName,GameThread.getConnection().value);
						}
					}
				}
				while (StorageManager.savePending&&null!=line);
			}
		}
		catch (Exception e)
		{
		}

		GameThread.getConnection().disconnect();
	}
}
