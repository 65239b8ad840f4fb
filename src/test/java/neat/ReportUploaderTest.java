package neat;

import static org.junit.Assert.*;

import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReportUploaderTest
{
    private ReportServer server;

    @Before
    public void startServer() throws Exception
    {
        server = new ReportServer();
    }

    @After
    public void stopServer() throws Exception
    {
        server.close();
    }

    private ReportUploader startUploader() throws Exception
    {
        ReportUploader uploader = ReportUploader.getInstance();
        uploader.setBaseUrl(new URL(server.getUrl(), "game/"));
        assertTrue(uploader.start("ref"));
        return uploader;
    }

    /** Waits for a POST whose body, decrypted with the uploader's key, holds the text. */
    private String awaitBody(String text) throws Exception
    {
        for (int tries = 0; tries < 200; tries++) {
            for (ReportServer.Request request : server.getRequests()) {
                if (!request.method.equals("POST"))
                    continue;
                String body = decrypt(request.body);
                if (body.contains(text))
                    return body;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not received: " + text);
    }

    private static String decrypt(String hex) throws Exception
    {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        ByteScrambler scrambler = ByteScrambler.create(40);
        byte[] plain = new byte[scrambler.readLength(data)];
        assertTrue(scrambler.decrypt(ReportUploader.encryptionKey, data, plain));
        scrambler.recycle();
        return new String(plain, "ISO-8859-1");
    }

    private static boolean workerRunning()
    {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(ReportUploader.class.getName()) && frame.getMethodName().equals("run"))
                    return true;
        return false;
    }

    @Test
    public void messagesAndReportsReachTheServer() throws Exception
    {
        ReportUploader uploader = startUploader();
        uploader.sendMessage("hello there");
        uploader.sendReport(PooledBytes.fromString("a report"));
        awaitBody("hello there");
        awaitBody("a report");
        assertTrue(awaitBody(server.getUrl() + "game/").contains("ref"));
        uploader.requestStop();
    }

    @Test
    public void errorReportsCarryTheStackTrace() throws Exception
    {
        ReportUploader uploader = startUploader();
        uploader.reportErrorMessage("boom", new IllegalStateException("broken"));
        String body = awaitBody("java.lang.IllegalStateException: broken");
        assertTrue(body.contains("boom"));
        assertTrue(body.contains("errorReportsCarryTheStackTrace"));
        uploader.requestStop();
    }

    @Test
    public void requestStopEndsTheWorker() throws Exception
    {
        ReportUploader idle = ReportUploader.getInstance();
        assertFalse(idle.start("no base url"));
        idle.recycle();

        ReportUploader uploader = startUploader();
        uploader.sendMessage("last");
        awaitBody("last");
        uploader.requestStop();
        for (int tries = 0; tries < 200 && workerRunning(); tries++)
            Thread.sleep(50);
        assertFalse(workerRunning());
    }
}
