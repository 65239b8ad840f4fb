package neat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the report server that ReportUploader talks to, which can't be
 * had here: a small HTTP server on 127.0.0.1 that takes any GET or POST (a
 * header line with an empty name included), records the path with its query
 * and the body of each, and answers 200 with one line.
 */
public class ReportServer implements Runnable
{
    /** One request as it arrived. */
    public static class Request
    {
        public final String method, path, body;

        Request(String method, String path, String body)
        {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final ServerSocket socket;
    private final List<Request> requests = new ArrayList<Request>();

    public ReportServer() throws IOException
    {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "report-server");
        thread.setDaemon(true);
        thread.start();
    }

    public URL getUrl() throws IOException
    {
        return new URL("http", "127.0.0.1", socket.getLocalPort(), "/");
    }

    public synchronized List<Request> getRequests()
    {
        return new ArrayList<Request>(requests);
    }

    public void close() throws IOException
    {
        socket.close();
    }

    public void run()
    {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException
    {
        String[] requestLine = readLine(in).split(" ");
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
                length = Integer.parseInt(line.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(length);
        synchronized (this) {
            requests.add(new Request(requestLine[0], requestLine.length > 1 ? requestLine[1] : "",
                                     new String(body, "ISO-8859-1")));
        }
        out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 3\r\nConnection: close\r\n\r\nok\n"
                  .getBytes("ISO-8859-1"));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
            if (c != '\r')
                line.write(c);
        return line.toString("ISO-8859-1");
    }
}
