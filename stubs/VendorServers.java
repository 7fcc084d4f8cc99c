/*
 * Stand-in for the vendor's servers, which can't be had here. It serves the image host
 * www.vendor.example (GET /i/<name> on port 80) from the blank placeholder sprite sheets in
 * stubs/, and answers the chess servers chess1..3.server.example on port 24377: each request is
 * URL-decoded and XOR-decoded as NetworkClient encodes it, printed, and answered with a failure
 * line, since the keys that would map a reply to a command are hidden. stubs/hosts points those
 * names at this machine. Run it from the project folder, as root for port 80:
 *     java stubs/VendorServers.java
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class VendorServers
{
	public static void main(String[] args) throws IOException
	{
		HttpServer images=HttpServer.create(new InetSocketAddress(80),0);
		images.createContext("/i/",exchange->{
			File file=new File("stubs",new File(exchange.getRequestURI().getPath()).getName());
			System.out.println("image host <- GET "+exchange.getRequestURI());
			reply(exchange,file.isFile()?200:404,file.isFile()?Files.readAllBytes(file.toPath()):new byte[0]);
		});
		images.start();

		HttpServer chess=HttpServer.create(new InetSocketAddress(24377),0);
		chess.createContext("/",exchange->{
			String query=exchange.getRequestURI().getRawQuery();
			System.out.println(exchange.getRequestHeaders().getFirst("Host")+" <- "+decode(null==query?"":query).trim());
			reply(exchange,200,"-503,Service unavailable=no chess service on this machine".getBytes());
		});
		chess.start();
		System.out.println("vendor stand-in: image host on port 80, chess servers on port 24377");
	}

	/**
	 * Undoes NetworkClient.urlEncode and then NetworkClient.xorEncode.
	 */
	static String decode(String query)
	{
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();

		for (int i=0;i<query.length();i++)
		{
			char c=query.charAt(i);

			if ('%'==c)
			{
				bytes.write(Integer.parseInt(query.substring(i+1,i+3),16));
				i+=2;
			}
			else
			{
				bytes.write(c);
			}
		}

		byte[] data=bytes.toByteArray();
		int key=55;

		for (int i=0;i<data.length;i++)
		{
			data[i]^=(byte)key;

			if (++key>127)
			{
				key=0;
			}
		}

		return new String(data);
	}

	private static void reply(HttpExchange exchange,int status,byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status,0==body.length?-1:body.length);
		OutputStream out=exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
