import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NetworkClient's socket session, against a server on the chess servers' port that stubs/hosts
 * points here: it answers each http request with a failure line and hands each session to the test.
 */
public class NetworkClientSocketTest {

   static final String CHUNK_END = "\r\n0\r\n\r\n";
   static final BlockingQueue<Socket> sessions = new LinkedBlockingQueue<Socket>();

   @BeforeClass
   public static void serve() throws IOException {
      final ServerSocket server = new ServerSocket(24377);
      Thread thread = new Thread() {
         public void run() {
            try {
               while ( true ) {
                  Socket socket = server.accept();
                  if ( readUntil(socket,"\r\n\r\n").startsWith("GET") ) {
                     socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n-503,Service unavailable=x".getBytes());
                     socket.close();
                  }
                  else
                     sessions.add(socket);
               }
            }
            catch ( IOException e ) {}
         }
      };
      thread.setDaemon(true);
      thread.start();
   }

   static String readUntil(Socket socket, String end) throws IOException {
      StringBuffer read = new StringBuffer();
      InputStream in = socket.getInputStream();
      while ( !read.toString().endsWith(end) )
         read.append((char) in.read());
      return read.toString();
   }

   static void assertFailureReply(NetworkClient client) {
      try {
         client.sendRequest("","x");
         fail();
      }
      catch ( GameException e ) {
         assertEquals(503,e.errorCode);
      }
   }

   // Picks a host by an http request, then opens the session and reads its opening request.
   static Socket openSession(NetworkClient client) throws Exception {
      assertFailureReply(client);
      client.openSocket();
      Socket session = sessions.take();
      readUntil(session,CHUNK_END);
      return session;
   }

   @Test(timeout=20000)
   public void sessionRepliesAndItsEnd() throws Exception {
      NetworkClient client = new NetworkClient();
      final Socket session = openSession(client);
      new Thread() {
         public void run() {
            try {
               readUntil(session,CHUNK_END);
               session.getOutputStream().write("\u0001-503,Service unavailable=x\u0004".getBytes());
            }
            catch ( IOException e ) {}
         }
      }.start();
      assertFailureReply(client);
      // The listener polls only when no request was just sent.
      session.setSoTimeout(1000);
      try {
         session.getInputStream().read();
         fail("polled right after a request");
      }
      catch ( SocketTimeoutException e ) {}

      // After a disconnect, and after the server drops a session with a request waiting, requests go by http.
      client.disconnect();
      assertFailureReply(client);
      client = new NetworkClient();
      final Socket dropped = openSession(client);
      new Thread() {
         public void run() {
            try {
               readUntil(dropped,CHUNK_END);
               dropped.close();
            }
            catch ( IOException e ) {}
         }
      }.start();
      assertFailureReply(client);
      assertFailureReply(client);
   }
}
