/*
 * Stand-in for the game's content server, which can't be had here: serves the files of one folder
 * over HTTP on a loopback port, with their length, and answers 404 for a file it lacks.
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer
{
	private final HttpServer server;

	public ContentServer(final File root, int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange ->
		{
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile())
			{
				exchange.sendResponseHeaders(404, -1);
			}
			else
			{
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream os = exchange.getResponseBody())
				{
					os.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}
}
