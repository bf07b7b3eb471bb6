// Stand-in for the two servers the app downloads from, which can't be reached here: the book list
// (files.example) and the chapter zips (dl.dropboxusercontent.com). An HTTPS server on
// 127.0.0.1:443 that serves the files under the folder given first by their paths, with the key
// store given next; stubs/start makes that key store and runs it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FileServer
{
	public static void main(String[] args) throws Exception
	{
		final Path root = Paths.get(args[0]).toAbsolutePath().normalize();
		char[] password = args[2].toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(args[1]), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (file.startsWith(root) && Files.isRegularFile(file)) {
					exchange.sendResponseHeaders(200, Files.size(file));
					Files.copy(file, exchange.getResponseBody());
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}
}
