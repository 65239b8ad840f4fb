package neat;

import java.net.URL;

/**
 * Collects the uploader's request times and extra counts, and sends them to
 * the server through the uploader's error report when flushed.
 */
class StatsUploader
{
    private final ReportUploader owner;
    private URL url;
    private PooledBytes clientId;
    private int requests, totalMillis, extra;

    StatsUploader(ReportUploader owner, Marker tag)
    {
        this.owner = owner;
    }

    /** The server and client id of the batch that is about to go out. */
    synchronized void update(URL url, PooledBytes clientId)
    {
        this.url = url;
        // The old copy goes back before a copy of the new id is taken; the caller keeps its own.
        if (this.clientId != null)
            this.clientId.recycle();
        this.clientId = clientId == null ? null : clientId.copy();
    }

    synchronized void recordValue(int millis)
    {
        requests++;
        totalMillis += millis;
    }

    synchronized void increment(int value)
    {
        extra += value;
    }

    /** Sends what was collected since the last flush. */
    void flush()
    {
        PooledBytes text;
        URL target;
        PooledBytes id = null;
        synchronized (this) {
            // Nothing is sent without a server, or when nothing was collected.
            if (url == null || (requests == 0 && extra == 0))
                return;
            TextBuilder builder = TextBuilder.obtain();
            // The text is the request count, total milliseconds and extra count, e.g. "3 450 2".
            builder.appendInt(requests).appendChar(' ').appendInt(totalMillis).appendChar(' ').appendInt(extra);
            text = builder.toByteString();
            target = url;
            if (clientId != null)
                id = clientId.copy();
            // Zeroed under the same lock as the snapshot, so values recorded after it count toward
            // the next flush.
            requests = totalMillis = extra = 0;
        }
        // Sent outside the lock so recording is not held up; the id copy keeps update() from
        // recycling it during the send.
        ReportUploader.postErrorReportVia(owner, target, id, text);
        text.recycle();
        if (id != null)
            id.recycle();
    }

    /** Drops what was collected, as the uploader goes back to its pool. */
    synchronized void prepare()
    {
        // Drops the counts and the server, so nothing from this use is sent later.
        requests = totalMillis = extra = 0;
        url = null;
        if (clientId != null) {
            clientId.recycle();
            clientId = null;
        }
    }
}
