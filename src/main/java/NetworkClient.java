/*
 * Sends game requests to a server and turns the comma-separated reply into success, statusCode,
 * errorKey and value, using a persistent socket when one is open and HTTP GET otherwise. Each
 * request is built from stored session data and XOR-scrambled. It is then either written as an
 * HTTP chunk on the socket or URL-encoded into a query string. While the socket is open, a
 * listener thread polls the server and reads EOT-terminated messages into the shared
 * responseBuffer and pushData, and setBuffer's notify wakes whoever waits on them. socketUrl is
 * only set by selectHost, so an HTTP request must have picked a host before openSocket is called.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public class NetworkClient implements GameConfig, Runnable {
  /**
   * responseReady is set by sendRequest after it writes a request so the listener skips its next
   * poll, socketOpen chooses socket or HTTP, and listening keeps the listener loop alive.
   */
  private boolean responseReady, socketOpen, listening = false;
  /**
   * Last sequence number taken from a reply by parseReply; the listener compares it with its poll
   * index.
   */
  private int sequence;
  private StringBuffer responseBuffer = new StringBuffer();
  public StringBuffer pushData = new StringBuffer();
  private String requestAction, requestParams;
  private static DataInputStream socketInput;
  private static DataOutputStream socketOutput;
  /**
   * Monitor the listener waits on between polls; sendRequest notifies it right after writing a
   * request.
   */
  private Object waitLock = new Object();
  private String httpBaseUrl, socketUrl; 
  /**
   * Cleared after every IOException in sendRequest so the next attempt calls selectHost with the
   * new attempt number.
   */
  private boolean hostSelected;
  private static Hashtable codeTable = new Hashtable();
  public boolean success;
  public String errorKey, value, userName;
  public int statusCode;
  
  static {
    for (int i = 0; i < emptyIntArray.length; i++)
      codeTable.put(""
    		  .substring(i * 2, i * 2 + 2), new Integer(emptyIntArray[i]));
  }

  /**
   * Builds the request text and returns it XOR-scrambled: the pending name, an optional credential
   * block, then action=params and a newline.
   */
  private byte[] buildRequest(String action, String params) {
    StringBuffer buffer = new StringBuffer("");
    buffer.append(StorageManager.pendingName);
    buffer.append("&");
    // Credentials are added only when no save is pending and the action is non-empty, so
    // openSocket's and the listener's requests with an empty action never carry them.
    if (!StorageManager.savePending && !action.equals("")) {
      NetworkProgressForm.openWithCode(40);
      buffer.append("");
      buffer.append(StorageManager.settings[1]);
      buffer.append("&PASS=");
      buffer.append(StorageManager.settings[2]);
      buffer.append("");
      buffer.append(StorageManager.settings[0]);
      buffer.append("");
    }
    buffer.append(action);
    buffer.append("=");
    buffer.append(params);
    buffer.append("\n");
    return xorEncode(buffer.toString().getBytes());
  }

  /**
   * Scrambles in place and returns the same array, so the caller's bytes are changed. The key
   * starts at 55 and rises by one per byte, wrapping from 127 back to 0: byte 0 is XORed with 55,
   * byte 72 with 127, and byte 73 with 0. Running it again on the output restores the input.
   */
  private byte[] xorEncode(byte[] data) {
    int length = data.length, key = 55;
    for (int i = 0; i < length; i++) {
      data[i] ^= (byte) key;
      if (++key > 127)
        key = 0;
    }
    return data;
  }

  /**
   * Sends one request and parses the reply into the public result fields. It throws GameException
   * when the server reports failure or when every connection attempt fails.
   */
  public void sendRequest(String action, String params) throws GameException {
    byte[] request = null;
    HttpConnection httpConnection = null;
    int attempt = 0;
    synchronized (responseBuffer) {
      responseBuffer.setLength(0);
      // Up to three attempts while nothing has arrived. The socket path sets attempt to 3, so it
      // is never retried.
      while (0 == responseBuffer.length() && attempt < 3) {
        try {
          if (socketOpen) {
            attempt = 3;
            request = buildRequest(action, params);
            writeChunk(request);
            // Tells the listener a request is already on the wire, so it goes straight to reading
            // the reply instead of sending a poll first.
            synchronized (waitLock) {
              responseReady = true;
              waitLock.notify();
            }
            try {
            	// Releases responseBuffer's lock until readMessages or the listener's error
            	// handler calls setBuffer, which notifies this wait.
            	responseBuffer.wait();
            }
            catch (InterruptedException e) {
            	return;
            }
          }
          // Checked again after the socket path, so if the listener lost the connection while this
          // call waited, the same request is resent over HTTP.
          if (!socketOpen) {
            if (!hostSelected)
              selectHost(attempt);
            httpConnection = openConnection(action, params);
            DataInputStream input = httpConnection.openDataInputStream();
              responseBuffer.append(new String(readResponse(httpConnection, input)));
            if (null != input) {
              input.close();
              input = null;
            }
            if (null != httpConnection) {
              httpConnection.close();
              httpConnection = null;
            }
          }
        }
        catch (IOException e) {
          // With two attempts, attempt goes 0 to 1 to 2 and the next host is chosen. A third
          // failure, or any failure once the game has stopped, becomes a GameException with code
          // 0. A socket-path failure makes attempt 4 and throws at once.
          hostSelected = false;
          attempt++;
          if (attempt <= 2 && !GameThread.stopped)
            continue;
          String message = e.getMessage();
          throw new GameException(0, null == message ? connectErrorText : message);
        }
      }
      // An empty buffer means the socket wait ended with no reply, so the result fields stay as
      // they were.
      if (0 == responseBuffer.length())
        return;
      // Defaults apply when the reply has only one field: failure with statusCode 999 and an empty
      // value.
      success = false;
      value = "";
      statusCode = 999;
      // The first field decides success. Otherwise it is read as a number and negated, so "12"
      // gives statusCode -12.
      String[] response = split(responseBuffer.toString(), ",");
      if (response[0].equals(""))
        success = true;
      else
        statusCode = -Integer.parseInt(response[0]);
      if (1 < response.length) {
        String[] responsePart = split(response[1], "=");
        errorKey = responsePart[0];
        // On success the key is mapped to its code through codeTable rather than taken from the
        // first field.
        if (success)
          statusCode = ((Integer) codeTable.get(errorKey)).intValue();
        value = responsePart[1];
        // split also broke the value at its own commas, so they are rejoined: fields "K=a", "b",
        // "c" give value "a,b,c".
        for (int i = 2; i < response.length; i++)
          value += "," + response[i];
      }
      if (!success)
        throw new GameException(statusCode, errorKey);
    }
  }

  /**
   * Fetches a URL with up to three attempts, counting a non-200 status as a failure. The message
   * of the last failure and the URL are put into the IOException.
   */
  public byte[] httpGet(String url) throws IOException {
    int attempt = 0;
    HttpConnection httpConnection = null;
    byte[] data = new byte[0];
    DataInputStream input = null;
    Throwable throwable = null;
    int status;
    try {
      while (attempt < 3) {
        try {
          status = -1;
          httpConnection = (HttpConnection) Connector.open(url);
          setHeaders(httpConnection, "GET");
          status = httpConnection.getResponseCode();
          if (status != HttpConnection.HTTP_OK)
            throw new IOException("HTTP error:" + status);
          input = httpConnection.openDataInputStream();
          data = readResponse(httpConnection, input);
          break;
        }
        catch (Exception e) {
          throwable = e;
          attempt++;
        }
      }
      if (attempt == 3)
        throw new IOException(throwable.getMessage() + ":" + url);
      return data;
    }
    finally {
      if (null != input)
        input.close();
      if (null != httpConnection)
        httpConnection.close();
    }
  }

  private byte[] readResponse(HttpConnection httpConnection, 
		  DataInputStream dataInputStream) throws IOException {
    // getLength returns -1 when the length is unknown, and readBytes then reads at most 8096
    // bytes.
    int dataLength = (int) httpConnection.getLength();
    return readBytes(dataInputStream, dataLength, false, new StringBuffer());
  }

  private HttpConnection openConnection(
		  String action, String params) throws GameException, IOException {
    HttpConnection hconn = null;
    // The scrambled request is carried in the query string after "/?", so it is URL-encoded first.
    byte[] request = this.buildRequest(action, params);
    StringBuffer url = new StringBuffer(this.httpBaseUrl);
    url.append("/?");
    url.append(this.urlEncode(request));
    // The third argument asks the platform to raise timeout exceptions.
    hconn = (HttpConnection) Connector.open(url.toString(), Connector.READ_WRITE, true);
    this.setHeaders(hconn, "GET");
    int returnCode = hconn.getResponseCode();
    if (returnCode != HttpConnection.HTTP_OK)
      throw new GameException(returnCode, hconn.getResponseMessage());
    return hconn;
  }

  /**
   * Reads a reply in one of two shapes. A sequence reply sets statusCode to 999 and takes the
   * number after its first two characters. Otherwise, "&"-separated parts are read: an optional
   * NAME=... sets userName, and the second part gives the code key and value.
   */
  public void parseReply(String response) {
    if (response.startsWith("")) {
      this.statusCode = 999;
      if (response.length() > 2)
        this.sequence = Integer.parseInt(response.substring(2));
      return;
    }
    String[] commands = split(response, "&");
    String[] items = split(commands[0], "=");
    if (items[0].equals("NAME"))
      this.userName = items[1];
    String[] responseParts = split(commands[1], "=");
    this.statusCode = ((Integer) codeTable.get(responseParts[0]))
        .intValue();
    this.value = responseParts[1];
  }

  /**
   * Reads one byte at a time until end of stream, the limit, or, when stopAtEot is set, byte 4.
   * The terminator is trimmed from the result. dataBuff's length is set to 1 when a terminator
   * ended the read and 0 when the limit was reached first.
   */
  private byte[] readBytes(DataInputStream inputStream, int buffLimit, 
		  boolean stopAtEot, StringBuffer dataBuff) throws IOException {
    boolean bufferReady = false;
    byte[] data = null;
    int nextByte = 0, index = 0;
    // A negative limit means the length is unknown.
    if (buffLimit < 0)
      buffLimit = 8096;
    data = new byte[buffLimit];
    try {
      do {
        nextByte = inputStream.read();
        data[index++] = (byte) nextByte;
        if (-1 == nextByte || (stopAtEot && 4 == nextByte)) {
          // Returns null only when the stream ends before any byte is read; readMessages treats
          // that as a lost connection.
          if (-1 == nextByte && index - 1 < 1)
            return null;
          index--;
          byte[] chunk = new byte[index];
          System.arraycopy(data, 0, chunk, 0, index);
          data = chunk;
          bufferReady = true;
        }
      }
      while (!bufferReady && index < buffLimit);
    }
    catch (Exception e) {
      // Every failure, including one inside read, is rethrown as IOException so callers handle a
      // single exception type.
      throw new IOException(e.getMessage());
    }
    dataBuff.setLength(bufferReady ? 1 : 0);
    return data;
  }

  private void setHeaders(HttpConnection httpConnection, 
		  String method) throws IOException {
    httpConnection.setRequestProperty("User-Agent", MainMIDlet.appCode);
    httpConnection.setRequestProperty("Content-Type", "text/html");
    httpConnection.setRequestProperty("Cache-Control", "no-cache");
    httpConnection.setRequestProperty("Cache-Control", "no-transform");
    httpConnection.setRequestMethod(method);
  }

  /**
   * Builds both URLs from the same host. An index one past the last address falls back to the last
   * one: with two addresses, index 2 uses address 1.
   */
  private void selectHost(int serverIndex) {
    if (serverIndex + 1 > serverAddresses.length)
      serverIndex--;
    String host = "";
    host = serverAddresses[serverIndex];
    httpBaseUrl = "http://" + host;
    socketUrl = "socket://" + host;
    hostSelected = true;
  }

  /**
   * Reads EOT-terminated socket messages in pieces of up to 128 bytes and routes each one by its
   * first character.
   */
  public void readMessages() throws IOException {
    boolean responseReceived = false, pushReceived = false;
    int messageType = 0;
    StringBuffer buffer = new StringBuffer();
    StringBuffer flagBuffer = new StringBuffer();
    do {
      byte[] data = readBytes(socketInput, 128, true, flagBuffer);
      if (null == data) {
        throw new IOException("");
      }
      // A flag of length 1 means byte 4 was hit and the message is complete; otherwise the next
      // piece continues it.
      responseReceived = flagBuffer.length() == 1;
      buffer.append(new String(data));
      if (responseReceived) {
        String message = buffer.toString();
        buffer.setLength(0);
        messageType = (byte) message.charAt(0);
        // Type 8 messages are server pushes. One whose second character is 3 ends the read, and
        // the others are stored in pushData.
        if (socketOpen && messageType == 8) {
          if (3 == message.charAt(1)) {
            return;
          }
          else {
            pushReceived = true;
            setBuffer(pushData, message.substring(1));
          }
        }
        else {
          // Any other message is the reply to a request, and setBuffer wakes sendRequest waiting
          // on responseBuffer.
          setBuffer(responseBuffer, message.substring(1));
        }
        // once a push message has arrived, keep reading
        if (pushReceived)
          continue;
        return;
      }
    }
    while (true);
  }

  /**
   * Runs the request on a new thread. Taking this lock means the fields cannot be replaced while
   * run, which holds the same lock, is still sending the previous request.
   */
  public void startRequest(String action, String params) {
    synchronized (this) {
      this.requestAction = action;
      this.requestParams = params;

      Thread thread = new Thread(this);
      thread.start();
    }
  }

  public void run() {
    try {
      synchronized (this) {
        this.sendRequest(this.requestAction, this.requestParams);
        // A stopped game posts -1 whatever the outcome. Otherwise only a successful rated-game
        // request posts its code and value.
        if (GameThread.stopped)
          GameThread.postCurrentCommand(-1, "", "");
        else if (this.success && GameThread.ratedGame)
          GameThread.postCurrentCommand(this.statusCode, "", this.value);
      }
    }
    catch (GameException ex) {
      String message = ex.getMessage();
      NetworkProgressForm.close();
      // Error code 500 also resets the stored session and stops the game threads before the
      // message is shown.
      if (500 == ex.errorCode) {
        StorageManager.resetSession(true);
        GameThread.stopThreads();
      }
      GameThread.screen.buildScreen((GameThread.hasResponse ? 
    		  GameThread.menuLabels[6] : "") + message);
    }
  }

  /**
   * Opens the socket and starts an HTTP/1.1 POST with chunked transfer encoding, so every later
   * request travels as one chunk of the same body.
   */
  public void openSocket() throws GameException, IOException {
    // The empty action leaves credentials out of this first request.
    byte[] request = buildRequest("", "");
    StreamConnection connection = (StreamConnection) Connector.open(socketUrl);
    socketInput = connection.openDataInputStream();
    socketOpen = true;
    socketOutput = connection.openDataOutputStream();
    String header = "POST / HTTP/1.1\r\nUser-Agent: " + MainMIDlet.appCode + "\r\n"
        + "Transfer-Encoding: chunked\r\n\r\n";
    socketOutput.write(header.getBytes());
    writeChunk(request);
    // listener: sends a poll request unless a request was just sent, then reads the reply
    new Thread() {
      public void run() {
        listening = true;
        // pollIndex and sequence both start at -1, so the first poll sends 0.
        int pollIndex = -1;
        sequence = -1;
        try {
          do {
            synchronized (waitLock) {
              try {
                if (!responseReady)
                  waitLock.wait(GameBoard.gameInProgress && !GameBoard.playerTurn ? 2000L : 5000L);
                if (responseReady)
                  responseReady = false;
                else if (listening) {
                  // Once the server echoes the polled number as its sequence, the next poll asks
                  // for the following one: sequence 0 with pollIndex 0 sends 1.
                  if (pollIndex == sequence)
                    pollIndex++;
                  writeChunk(buildRequest("", String.valueOf(pollIndex)));
                }
              }
              catch (InterruptedException e) {
                // An interrupt ends the loop only after the read below completes.
                listening = false;
              }
            }
            // Runs after each poll or signalled request, so a reply is always read before the next
            // wait.
            readMessages();
          }
          while (listening);
        }
        catch (IOException e) {
          // the session is lost: a waiting request and later ones go by http
          socketOpen = false;
          setBuffer(responseBuffer, "");
        }
        // Wakes any thread waiting on pushData once the listener has stopped.
        setBuffer(pushData, "");
      }
    }.start();
  }

  /**
   * Clearing the flags makes the listener loop stop and sends later requests over HTTP. Closing
   * the input also ends a read the listener is blocked in.
   */
  public void disconnect() {
    this.listening = false;
    this.socketOpen = false;
    if (null != socketInput) {
      synchronized (socketInput) {
        try {
          socketInput.close();
        }
        catch (IOException e) {
        }
      }
      socketInput = null;
    }
    if (null != socketOutput) {
      try {
        socketOutput.close();
      }
      catch (IOException e) {
      }
      socketOutput = null;
    }
  }

  /**
   * Replaces the contents and wakes one waiter; notify requires holding the buffer's monitor.
   */
  private void setBuffer(StringBuffer dataBuffer, String dataRow) {
    synchronized (dataBuffer) {
      dataBuffer.setLength(0);
      dataBuffer.append(dataRow);
      dataBuffer.notify();
    }
  }

  /**
   * Shared by every split call, which is why split is static synchronized.
   */
  private static int[] splitPositions = new int[1024];

  /**
   * Splits at each occurrence of the separator; it works only for one-character separators, since
   * the next field starts one position later. "a,,b" on "," gives "a", "", "b". After 1024
   * separators, the rest of the string stays in the last element.
   */
  public static synchronized String[] split(String str, String str2) {
    int index = 0, count = 0;
    while (count < splitPositions.length
        && -1 != (index = str.indexOf(str2, index))) {
      splitPositions[count++] = index++;
    }
    String[] result = new String[count + 1];
    index = 0;
    for (int i = 0; i < count; i++) {
      result[i] = str.substring(index, splitPositions[i]);
      index = splitPositions[i] + 1;
    }
    result[count] = str.substring(index);
    return result;
  }

  /**
   * Letters and digits pass unchanged. Every other byte becomes % and two lowercase hex digits,
   * and & 255 maps negative bytes to 0-255: byte 10 gives "%0a", and byte -1 gives "%ff".
   */
  private String urlEncode(byte[] data) {
    int length = data.length;
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < length; i++) {
      byte chr = data[i];
      if ((chr > 47 && chr < 58) || (chr > 64 && chr < 91)
          || (chr > 96 && chr < 123))
        result.append((char) chr);
      else {
        result.append('%');
        String code = Integer.toHexString(chr & 255);
        if (1 == code.length())
          result.append('0');
        result.append(code);
      }
    }
    return result.toString();
  }

  /**
   * Writes one chunk as its length in hex, a line break, the data and a line break: 26 bytes start
   * with "1a". The lock keeps listener polls and sendRequest writes from interleaving.
   */
  private void writeChunk(byte[] data) throws IOException {
    synchronized (socketOutput) {
      socketOutput.write((Integer.toHexString(data.length) + lineBreak).getBytes());
      socketOutput.write(data);
      socketOutput.write(lineBreak.getBytes());
      socketOutput.write(zeroLineEnding.getBytes());
      socketOutput.flush();
    }
  }
}
