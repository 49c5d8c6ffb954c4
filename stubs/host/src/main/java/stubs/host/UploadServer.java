package stubs.host;

import com.callenix.ecm.capture.data.DTOConsts;
import com.callenix.ecm.capture.data.DocumentHeaderDTO;
import com.callenix.ecm.capture.data.EnterpriseCaptureResponseDTO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * STAND-IN for the capture upload servlet, the maker's server. It listens on 127.0.0.1 and, for
 * each request, reads the DocumentHeaderDTO and then the items from itemID to numItems as zip
 * entries on the same object stream, storing each under &lt;folder&gt;/&lt;sequenceID&gt;/&lt;entry
 * name&gt;. An item whose byte count differs from the header's size, or items the request lacks,
 * are answered FILE_INCOMPLETE with the item to resume from; else the answer is a success with a
 * transaction id.
 */
public class UploadServer implements HttpHandler {

	private final File folder;
	private int transactions = 0;

	public UploadServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new UploadServer(folder));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		EnterpriseCaptureResponseDTO response;
		try {
			ObjectInputStream request = new ObjectInputStream(exchange.getRequestBody());
			DocumentHeaderDTO header = (DocumentHeaderDTO) request.readObject();
			response = store(header, new ZipInputStream(request));
			System.out.println("upload of document " + header.getSequenceID() + " from item "
					+ header.getItemID() + ": " + response.getMessage());
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, 0);
		ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
		out.writeObject(response);
		out.close();
	}

	private EnterpriseCaptureResponseDTO store(DocumentHeaderDTO header, ZipInputStream items) throws IOException {
		File document = new File(folder, String.valueOf(header.getSequenceID()));
		document.mkdirs();
		for (int item = header.getItemID(); item <= header.getNumItems(); item++) {
			ZipEntry entry = items.getNextEntry();
			if (entry == null || copy(items, new File(document, entry.getName())) != header.getFileSizes()[item - 1]) {
				return new EnterpriseCaptureResponseDTO(0, header.getSequenceID(), item, false,
						DTOConsts.FILE_INCOMPLETE);
			}
		}
		synchronized (this) {
			return new EnterpriseCaptureResponseDTO(++transactions, header.getSequenceID(),
					header.getNumItems(), true, "Stored");
		}
	}

	private static long copy(ZipInputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		long count = 0;
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
			}
		} finally {
			out.close();
		}
		return count;
	}

	/**
	 * UploadServer &lt;port&gt; &lt;folder&gt;
	 */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("upload server stand-in on 127.0.0.1:" + args[0] + ", storing into " + args[1]);
	}
}
