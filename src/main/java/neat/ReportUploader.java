/*
 * Collects diagnostic reports and uploads them from a background daemon thread to the server named
 * by the base URL. Callers set the URL, then call start, which spawns the worker and builds a
 * one-time environment header; messages and errors are then queued through sendPayload.
 * flushPending sends that header once, either before the first payload or embedded in the first
 * error report. The worker swaps out the pending queue under the shared lock, encrypts and
 * hex-encodes each entry and posts it, sending back a client id parsed from the previous reply.
 * Instances come from an object pool, and dispose tears down the worker and buffers.
 */
package neat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import neat.system.Loadable;
import neat.system.ObjectPool;
import neat.system.graphics.AcceleratedDisplay;
import neat.system.graphics.Display;

public class ReportUploader implements Loadable, Runnable
{
   private static Class classCache;
   public static int instanceCount = 0;
   /**
    * Built once at class load; entries are used by index throughout, so reordering the array
    * changes which text each call site writes.
    */
   private static String[] strings = new String[]{xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),
	xorToString(toXorChars("")),xorToString(toXorChars("")),xorToString(toXorChars(""))};

   /**
    * Pool that getInstance draws from and recycle returns to.
    */
   private static ObjectPool reportPool = new ObjectPool(ReportUploader.class);

   /**
    * Written at the start of every upload query built in run and postErrorReport.
    */
   public static final PooledBytes sessionIdKey = PooledBytes.valueOf(xorToString(toXorChars("")));
   private static final PooledBytes
	emptyValue = PooledBytes.valueOf(""),
	fieldSeparator = PooledBytes.valueOf(""),
	valueSeparator = PooledBytes.valueOf("");
   /**
    * responseStartTag and responseEndTag bracket the client id in the server's reply;
    * encryptionKey is passed to every cipher.encrypt call.
    */
   public static final PooledBytes
   	appVersionKey = PooledBytes.valueOf(xorToString(toXorChars(""))),
	clientIdKey = PooledBytes.valueOf(xorToString(toXorChars(""))),
	randomKey = PooledBytes.valueOf(xorToString(toXorChars(""))),
	errorKey = PooledBytes.valueOf(xorToString(toXorChars(""))),
	responseStartTag = PooledBytes.valueOf(""),
	responseEndTag = PooledBytes.valueOf(""),
	encryptionKey = PooledBytes.valueOf(xorToString(toXorChars("")));

   private URL baseUrl = null;
   private URL targetUrl = null;
   /**
    * Non-null from start until dispose; run treats a null worker as the signal to exit without
    * sending.
    */
   private WorkerTask worker;
   /**
    * Guards worker, the queues, lastResponse, pendingReport and headerSent between caller threads
    * and the worker, and serves as the wait/notify monitor.
    */
   private Object lock = new Object();
   /**
    * Producers add here; run swaps it for an empty spare so uploads happen outside the lock.
    */
   private Queue pendingQueue = null;
   /**
    * Client id from the latest reply, sent back with the next batch.
    */
   private PooledBytes lastResponse = null;
   private PooledBytes pendingReport = null;
   private boolean headerSent, stopRequested, statsEnabled;
   /**
    * Duration of the most recent request, written by run and embedded in every later payload.
    */
   private long elapsedMillis;
   private StatsUploader listener = null;
   
   /**
    * Null is ignored and keeps the previous URL. The target keeps only protocol, host and port
    * with an empty path, so each upload path is resolved against the server root.
    */
   public void setBaseUrl(URL url)
   {
	if (url == null)
		return;
	baseUrl = url;
	try
	{
		targetUrl = new URL(url.getProtocol(),url.getHost(),url.getPort(),"");
	}
	catch (MalformedURLException e)
	{
		// A null target makes start return false.
		targetUrl = null;
	}
   }

   public void setStatsEnabled(boolean enabled)
   {
	statsEnabled = enabled;
   }
   
   /**
    * Returns true and does nothing if a worker already exists, and returns false if no usable
    * target was set. Otherwise it resets the elapsed time, starts the daemon worker and builds the
    * header from the reference.
    */
   public boolean start(String reference)
   {
	boolean started = true;
	synchronized (lock)
	{
		if (worker != null)
			return started;
		else if (targetUrl == null)
			started = false;
	}
	if (started)
	{
		elapsedMillis = 0;
		PooledBytes workerName = PooledBytes.valueOf(strings[28]);
		worker = WorkerTask.createWith(workerName);
		workerName.recycle();
		worker.setDaemon();
		worker.execute(this);
		buildReportHeader(reference);
	}
	return started;
   }

   /**
    * Only sets the flag and wakes the worker; run exits once the queue is empty, so entries
    * already queued are still sent.
    */
   public void requestStop()
   {
	synchronized (lock)
	{
		if (worker != null)
		{
			stopRequested = true;
			lock.notify();
		}
	}
   }

   /**
    * Sends the header first if it is still pending. It then builds one entry of timestamp, last
    * request time, message and optional details and queues it for the worker. Without a worker the
    * entry is recycled and dropped.
    */
   protected void sendPayload(PooledBytes message, PooledBytes details)
   {
	flushPending();
	TextBuilder builder = TextBuilder.obtain();
	builder.appendString(strings[34]);
	PooledBytes bytes = BufferFactory.timestamp();
	builder.appendBytes(bytes);
	bytes.recycle();
	builder.appendString(strings[35]);
	builder.appendLong(elapsedMillis);
	builder.appendString(strings[0]);
	builder.appendString("");
	builder.appendBytes(message);
	builder.appendString(strings[0]);
	if (details != null)
		builder.appendBytes(details);
	bytes = builder.toByteString();
	synchronized (lock)
	{
		if (worker != null)
		{
			pendingQueue.add(bytes);
			// The queue now owns the entry, so the recycle below must skip it.
			bytes = null;
			lock.notify();
		}
	}
	if (bytes != null)
		bytes.recycle();
   }

   public void sendReport(PooledBytes message)
   {
	sendPayload(message,null);
   }

   public void sendMessage(String message)
   {
	PooledBytes bytes = PooledBytes.valueOf(message);
	sendReport(bytes);
	bytes.recycle();
   }

   /**
    * Puts the throwable's text first. If a header exists, it is embedded in the details and marked
    * sent, so flushPending won't also send it on its own.
    */
   public void reportError(PooledBytes message, Throwable error)
   {
	TextBuilder builder = TextBuilder.obtain();
	builder.appendString(strings[27]);
	PooledBytes bytes = BufferFactory.fromThrowable(error);
	builder.appendBytes(bytes);
	bytes.recycle();
	builder.appendString(strings[0]);
	synchronized (lock)
	{
		if (pendingReport != null)
		{
			headerSent = true;
			builder.appendBytes(pendingReport);
		}
		try
		{
			// Subclass hook; its failures are swallowed so a broken extra section never blocks the
			// error report.
			appendExtra(builder);
		}
		catch (Throwable e)
		{
		}
	}
	bytes = builder.toByteString();
	sendPayload(message,bytes);
	bytes.recycle();
   }

   public void reportErrorMessage(String message, Throwable error)
   {
	PooledBytes bytes = PooledBytes.valueOf(message);
	reportError(bytes,error);
	bytes.recycle();
   }

   /**
    * Each lookup sits in its own try, so a failure drops only that section and not the whole
    * header. Any earlier header is recycled and replaced.
    */
   private void buildReportHeader(String reference)
   {
	TextBuilder builder = TextBuilder.obtain();
	builder.appendString(strings[12]);
	try
	{
		builder.appendString(System.getProperty(strings[21]));
	}
	catch (Throwable e)
	{
	}
	builder.appendString("");
	try
	{
		String property = System.getProperty(strings[5]);
		builder.appendString(strings[17]).appendString(property);
		builder.appendString("");
		// Only when the property has the given prefix is a Properties object fetched by reflection
		// from a static no-argument method, and one entry from it appended.
		if (property.startsWith(strings[16])) {
			Class providerClass = Class.forName(strings[7]);
			Method getter = providerClass.getMethod(strings[3],(Class[])null);
			Properties properties = (Properties)getter.invoke(null,(Object[])null);
			String value = properties.getProperty(strings[13]);
			builder.appendString(strings[4]).appendString(value);
			builder.appendString("");
		}
		Display.initialize();
		builder.appendString(strings[8]);
		Display display = Display.getCurrent();
		// Appends one of three labels: no display, an accelerated display, or any other display.
		if (display == null)
			builder.appendString(strings[19]);
		else if (display instanceof AcceleratedDisplay)
			builder.appendString(strings[18]);
		else
			builder.appendString(strings[15]);
		builder.appendString("");
	}
	catch (Throwable e)
	{
	}
	builder.appendString("\n");
	builder.appendString(strings[14]);
	try
	{
		String firstValue = System.getProperty(strings[6]);
		String secondValue = System.getProperty(strings[22]);
		String thirdValue = System.getProperty(strings[23]);
		builder.appendString(firstValue).appendString(strings[10]);
		builder.appendString(secondValue).appendString(strings[20]);
		builder.appendString(thirdValue);
	}
	catch (Throwable e)
	{
	}
	builder.appendString(strings[11]);
	builder.appendLong(Runtime.getRuntime().freeMemory());
	builder.appendString(strings[24]);
	builder.appendLong(Runtime.getRuntime().totalMemory());
	builder.appendString(strings[2]);
	builder.appendInt(ObjectPool.getAllocatedCount());
	builder.appendString(strings[0]);
	builder.appendString(strings[1]);
	// baseUrl is non-null here: start only gets this far when targetUrl is non-null, and
	// setBaseUrl sets both together.
	builder.appendString(baseUrl.toExternalForm());
	builder.appendString(strings[0]);
	if (reference != null) {
		builder.appendString(strings[9]);
		builder.appendString(reference);
		builder.appendString(strings[0]);
	}
	if (pendingReport != null)
		pendingReport.recycle();
	pendingReport = builder.toByteString();
   }

   /**
    * Sends the header at most once. headerSent is set under the lock before sending, so the nested
    * sendMessage and sendPayload calls, which call back into this method, return at once instead
    * of recursing. A copy is sent so that pendingReport stays available to reportError.
    */
   public void flushPending()
   {
	PooledBytes header = null;
	synchronized (lock)
	{
		if (pendingReport != null)
		{
			if (headerSent)
				return;
			headerSent = true;
			header = pendingReport.copy();
		}
	}
	if (header != null) {
		sendMessage(strings[25]);
		PooledBytes title = PooledBytes.valueOf(strings[26]);
		sendPayload(title,header);
		title.recycle();
		header.recycle();
	}
   }

   /**
    * Override to add lines to error reports; called while holding the lock.
    */
   protected void appendExtra(TextBuilder builder)
   {
   }

   /**
    * Worker loop. Each pass takes the whole pending queue under the lock and uploads its entries
    * outside the lock. It then reports the last failure and stores any new client id.
    */
   public void run()
   {
	ByteScrambler cipher = ByteScrambler.create(40);
	byte[] plainBytes = new byte[0];
	byte[] encodedBytes = new byte[0];
	// Initial delay before the first pass.
	WorkerTask.sleep(500);
	Queue spareQueue = null;
	while (true)
	{
		// A spare queue is kept ready so the swap below hands producers an empty queue at once.
		if (spareQueue == null)
			spareQueue = Queue.obtain();
		URL url = null;
		Queue queue = null;
		PooledBytes response = null;
		synchronized (lock)
		{
			if (worker != null)
			{
				if ((!pendingQueue.isEmpty()) && (targetUrl != null))
				{
					url = targetUrl;
					queue = pendingQueue;
					pendingQueue = spareQueue;
					spareQueue = null;
					if (lastResponse != null)
						response = lastResponse.copy();
				}
				else
				{
					// Stop takes effect only when nothing is pending, so requestStop still drains
					// the queue.
					if (stopRequested)
					{
						spareQueue.recycle();
						cipher.recycle();
						recycle();
						break;
					}
					try
					{
						Thread.yield();
						// Waits up to 5 seconds, or until sendPayload or requestStop calls notify.
						lock.wait(5000);
					}
					catch (InterruptedException e)
					{
					}
					continue;
				}
			}
		}
		// the worker has been released: stop without sending
		if (queue == null)
		{
			if (spareQueue != null)
				spareQueue.recycle();
			cipher.recycle();
			return;
		}
		// The listener receives the URL and the client id used for this batch.
		if (listener != null)
			listener.update(url,response);
		Throwable failure = null;
		MapIterator iterator = queue.iterator();
		while (iterator.hasNext()) {
			PooledBytes payload = (PooledBytes)iterator.next();
			iterator.remove();
			try
			{
				int length = payload.length();
				// Scratch arrays are reused across entries and grown with 100 spare bytes; for
				// example, a 250-byte payload on a 200-byte array gets a 350-byte array.
				if (plainBytes.length < length)
					plainBytes = new byte[length + 100];
				payload.getBytes(0,length,plainBytes,0);
				int encodedLength = cipher.paddedLength(plainBytes,length);
				if (encodedBytes.length < encodedLength)
					encodedBytes = new byte[encodedLength + 100];
				// A false result aborts this entry through the IOException handler below.
				if (!cipher.encrypt(encryptionKey,plainBytes,length,encodedBytes))
					throw new IOException(strings[30]);
				PooledBytes encoded = BufferFactory.toHex(encodedBytes,encodedLength);
				TextBuilder builder = TextBuilder.obtain();
				builder.appendBytes(sessionIdKey);
				builder.appendBytes(emptyValue);
				builder.appendBytes(appVersionKey);
				builder.appendBytes(valueSeparator);
				// The client id field is added only once a reply has supplied one.
				if (response != null)
				{
					builder.appendBytes(fieldSeparator);
					builder.appendBytes(clientIdKey);
					builder.appendBytes(valueSeparator);
					builder.appendString(response.toString());
				}
				builder.appendBytes(fieldSeparator);
				builder.appendBytes(randomKey);
				builder.appendBytes(valueSeparator);
				// A value from 0 to 9999, since Math.random returns less than 1.0.
				builder.appendInt((int)(Math.random() * 10000.0D));
				payload.recycle();
				PooledBytes query = builder.toByteString();
				String path = query.toString();
				query.recycle();
				String body = encoded.toString();
				encoded.recycle();
				if (url != null)
				{
					long started = System.currentTimeMillis();
					URL requestUrl = new URL(url,path);
					URLConnection connection = requestUrl.openConnection();
					// Output is enabled so the hex text can be written as the request body.
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.setRequestProperty(strings[33],strings[32]);
					try
					{
						PrintWriter writer = new PrintWriter(connection.getOutputStream());
						writer.print(body);
						writer.flush();
					}
					catch (Throwable e)
					{
						// A write failure is recorded, but the reply is still read.
						failure = e;
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					try {
						PooledBytes line = PooledBytes.valueOf(reader.readLine());
						// Scans the reply's first line for the client id key, then the start tag
						// after it, then the end tag after that; the text between is kept only if
						// it is non-empty. For example, a key at 3 of length 4 searches from 7; a
						// start tag at 9 of length 1 gives a value start of 10, and an end tag at
						// 15 yields chars 10 to 14.
						int keyIndex = line.indexOf(clientIdKey);
						if (keyIndex >= 0) {
							int searchFrom = keyIndex + clientIdKey.length();
							int startIndex = line.indexOf(responseStartTag,searchFrom);
							if (startIndex >= 0) {
								int valueStart = startIndex + responseStartTag.length();
								int valueEnd = line.indexOf(responseEndTag,valueStart);
								if (valueEnd > valueStart)
								{
									if (response != null)
										response.recycle();
									response = line.substring(valueStart,valueEnd);
								}
							}
						}
						line.recycle();
					}
					catch (Throwable e)
					{
						failure = e;
					}
					reader.close();
					// Set even on failure, but passed to the listener only after a successful
					// exchange.
					elapsedMillis = (System.currentTimeMillis() - started);
					if ((listener != null) && (failure == null))
						listener.recordValue((int)elapsedMillis);
				}
			}
			catch (IOException e)
			{
				// Only the latest failure in a batch is kept and reported.
				failure = e;
			}
		}
		iterator.recycle();
		queue.recycle();
		// At most one error report per batch, carrying the failure text.
		if (failure != null)
		{
			PooledBytes message = PooledBytes.valueOf(failure.toString());
			postErrorReport(url,response,message);
			message.recycle();
		}
		try
		{
			synchronized (lock)
			{
				if (response != null)
				{
					if (lastResponse != null)
						lastResponse.recycle();
					// Stored as a copy because response is recycled just below.
					lastResponse = response.copy();
				}
			}
			if (response != null)
				response.recycle();
		}
		catch (Throwable e)
		{
		}
		// With stats enabled, each batch is followed by a 5-second pause and a stats flush.
		if ((listener != null) && (statsEnabled))
		{
			WorkerTask.sleep(5000);
			listener.flush();
		}
	}
   }

   /**
    * Adds the value to the listener's counter, if a listener exists.
    */
   protected void notifyLatency(int value)
   {
	if (listener != null)
		listener.increment(value);
   }

   /**
    * Builds the same query as run, plus an error field holding the encrypted, hex-encoded failure
    * text. It sends that query as a request with no body and reads one reply line. Every exception
    * is swallowed, so reporting a failure cannot break the worker.
    */
   private void postErrorReport(URL url, PooledBytes response, PooledBytes error)
   {
	ByteScrambler cipher = ByteScrambler.create(40);
	try
	{
		TextBuilder builder = TextBuilder.obtain();
		builder.appendBytes(sessionIdKey);
		builder.appendBytes(emptyValue);
		builder.appendBytes(appVersionKey);
		builder.appendBytes(valueSeparator);
		if (response != null)
		{
			builder.appendBytes(fieldSeparator);
			builder.appendBytes(clientIdKey);
			builder.appendBytes(valueSeparator);
			builder.appendString(response.toString());
		}
		builder.appendBytes(fieldSeparator);
		builder.appendBytes(randomKey);
		builder.appendBytes(valueSeparator);
		builder.appendInt((int)(Math.random() * 10000.0D));
		builder.appendBytes(fieldSeparator);
		builder.appendBytes(errorKey);
		builder.appendBytes(valueSeparator);
		TextBuilder errorBuilder = TextBuilder.obtain();
		errorBuilder.appendString(strings[31]);
		errorBuilder.appendBytes(error);
		errorBuilder.appendString("");
		PooledBytes plain = errorBuilder.toByteString();
		PooledBytes encoded;
		try
		{
			int length = plain.length();
			byte[] plainBytes = new byte[length + 100];
			plain.getBytes(0,length,plainBytes,0);
			plain.recycle();
			int encodedLength = cipher.paddedLength(plainBytes,length);
			byte[] encodedBytes = new byte[encodedLength + 100];
			if (!cipher.encrypt(encryptionKey,plainBytes,length,encodedBytes))
				throw new IOException(strings[30]);
			encoded = BufferFactory.toHex(encodedBytes,encodedLength);
		}
		catch (Throwable e)
		{
			// Falls back to a fixed string if encryption fails, so the request is still sent.
			encoded = PooledBytes.valueOf(strings[29]);
		}
		builder.appendBytes(encoded);
		encoded.recycle();
		PooledBytes query = builder.toByteString();
		String path = query.toString();
		query.recycle();
		URLConnection connection = new URL(url,path).openConnection();
		// No body: the error travels in the URL.
		connection.setDoOutput(false);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty(strings[33],strings[32]);
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		try
		{
			reader.readLine();
		}
		finally
		{
			reader.close();
		}
	}
	catch (Throwable e)
	{
	}
	cipher.recycle();
   }
   
   /**
    * Instances come from the pool and must go back through recycle.
    */
   public static ReportUploader getInstance()
   {
	return (ReportUploader)reportPool.acquire();
   }

   public void recycle()
   {
	reportPool.release(this);
   }

   /**
    * Readies a pooled instance with a fresh pending queue, cleared flags and a new stats listener
    * bound to this uploader.
    */
   public void reset()
   {
	pendingQueue = Queue.obtain();
	statsEnabled = (stopRequested = false);
	headerSent = false;
	listener = new StatsUploader(this,null);
   }

   /**
    * Clearing worker under the lock makes a running worker loop exit on its next pass without
    * sending.
    */
   public void dispose()
   {
	if (listener != null)
		listener.prepare();
	synchronized (lock) {
		if (worker != null)
			worker.recycle();
		worker = null;
		baseUrl = null;
		targetUrl = null;
		pendingQueue.clear();
		pendingQueue.recycle();
		pendingQueue = null;
		if (lastResponse != null) {
			lastResponse.recycle();
			lastResponse = null;
		}
		if (pendingReport != null) {
			pendingReport.recycle();
			pendingReport = null;
		}
	}
   }

   /**
    * Gives package code access to the private postErrorReport.
    */
   static void postErrorReportVia(ReportUploader uploader, URL url, PooledBytes response, PooledBytes error)
   {
	uploader.postErrorReport(url, response, error);
   }

   /**
    * Gives package code access to the private statsEnabled flag.
    */
   static boolean isStatsEnabled(ReportUploader uploader)
   {
	return uploader.statsEnabled;
   }

   /**
    * Rethrows a missing class as NoClassDefFoundError.
    */
   static Class classForName(String className)
   {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
   }
   
   /**
    * Only a one-character string is changed, by XOR with '|'; empty and longer strings pass
    * through unchanged. The loop body runs at most once.
    */
   private static char[] toXorChars(String str)
   {
	char[] chars = str.toCharArray();
	while (chars.length < 2) {
		if (chars.length == 0)
			break;
		chars[0] ^= '|';
		break;
	}
	return chars;
   }
   
   // decodes a hidden string literal
   private static String xorToString(char[] chars)
   {
	// XORs each char with one of five keys, chosen by its index modulo 5, then interns the result.
	int i = 0;
	while (i < chars.length) {
		int key;
		switch (i % 5) {
			case 0:
				key = 109;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 126;
				break;
			case 3:
				key = 18;
				break;
			default:
				key = 124;
				break;
		}
		chars[i] = ((char)(chars[i] ^ key));
		i++;
	}
	return new String(chars).intern();
   }
}
