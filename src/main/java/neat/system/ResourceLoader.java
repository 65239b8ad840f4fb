/*
 * Fetches a named resource through the class loader, a context URL or the file system, reading it
 * into a growing buffer while updating a 0–100 progress value. The bytes are then stored as one
 * entry, or unpacked as a ZIP archive into a shared entry table. If the data does not open as a
 * ZIP, it is decrypted with a patch key and unpacked. Nested archives are unpacked recursively,
 * and patch entries are applied to entries already stored. Instances come from getInstance; start
 * or startFromBuffer may be called once, then callers poll isFinished, hasFailed or getProgress,
 * collect results with takeEntries, and call release.
 */
package neat.system;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import neat.ByteScrambler;
import neat.MapIterator;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.TextBuilder;
import neat.WorkerTask;

/**
 * Loads resource data, optionally in a worker, and collects
 * the entries of the loaded ZIP archives.
 */
public class ResourceLoader implements neat.system.Loadable,
                                       Runnable {
  /**
   * Shared by every loader; getInstance takes from it and release returns to it.
   */
  private static ObjectPool instancePool;

  /**
   * Name part of patch entries, which are applied to already
   * loaded entries.
   */
  public static final PooledBytes DATA_FILE_NAME =
    PooledBytes.of(decodeString(decodeChars("")));
  /**
   * Name part of nested archives.
   */
  public static final PooledBytes LIST_FILE_NAME =
    PooledBytes.of(decodeString(decodeChars("")));
  /**
   * Name part of entries, which are unpacked as nested archives
   * if shared entries are enabled.
   */
  public static final PooledBytes CONFIG_FILE_NAME =
    PooledBytes.of(decodeString(decodeChars("")));

  /**
   * Passed to ByteScrambler.create when scrambled archive data is decrypted.
   */
  private static final int PATCH_KEY_LENGTH = 500;

  /**
   * Written under lock and read by polling threads. Loading sets started once, and finished or
   * failed at the end. released marks a release deferred until the worker ends.
   */
  private volatile boolean started;
  private volatile boolean finished;
  private volatile boolean failed;
  private volatile boolean released;
  private neat.PooledBytes source = null;
  private boolean unpackArchive;
  private boolean sharedEntries;
  private neat.PooledBytes patchKey = null;
  private URL baseUrl = null;
  private neat.PooledBytes overlayName = null;
  private WorkerTask worker = null;
  /**
   * Guards the state flags, progress and the entries table, which the worker thread and polling
   * callers share.
   */
  private Object lock = new Object();
  private int progress;
  /**
   * Scratch copy of a base entry while patches are written into it; replaced by a larger array
   * when a base entry does not fit.
   */
  private byte[] entryBuffer = new byte[0];
  private PooledHashtable entries = null;
  /**
   * Raw resource bytes, decrypted archive bytes and one ZIP entry's bytes. Each buffer grows on
   * demand and is kept for later loads.
   */
  private byte[] dataBuffer = new byte[500000];
  private byte[] patchBuffer = new byte[500000];
  private byte[] entryData = new byte[500000];

  /**
   * Starts loading a resource, either directly or in a worker.
   *
   * @param source the resource name
   * @param sync synchronous flag
   * @param unpackArchive <code>true</code> if the data is unpacked as a ZIP
   *        archive, <code>false</code> if it is stored as a single entry
   * @param useShared <code>true</code> if entries matching the config
   *        name are unpacked as nested archives
   * @param patchKey optional key for scrambled archives
   *        (<code>null</code> if there is none)
   * @param contextURL context URL (<code>null</code> if unavailable)
   * @param overlayName optional prefix (<code>null</code> if
   *        unavailable) for the class path and file lookups
   */
  public void start(neat.PooledBytes source,
                    boolean sync,
                    boolean unpackArchive,
                    boolean useShared,
                    neat.PooledBytes patchKey,
                    URL contextURL,
                    neat.PooledBytes overlayName) {
    // Checking and setting started under one lock makes a second start on the same instance throw,
    // even when two threads race.
    synchronized (lock) {
      if (started) {
        throw new RuntimeException(strings[0]);
      }
      started = true;
      progress = 0;
    }
    this.source = source.copy();
    this.unpackArchive = unpackArchive;
    sharedEntries = useShared;
    if (patchKey != null) {
      this.patchKey = patchKey.copy();
    }
    if (contextURL != null) {
      baseUrl = contextURL;
    }
    if (overlayName != null) {
      this.overlayName = overlayName.copy();
    }
    // The synchronous path loads on the calling thread. Any Throwable only sets failed and does
    // not reach the caller.
    if (sync) {
      try {
        loadSource();
        synchronized (lock) {
          finished = true;
        }
      }
      catch (Throwable ex) {
        synchronized (lock) {
          failed = true;
        }
      }
    }
    else {
      // The worker name is strings[1] followed by the source name. The worker then calls run,
      // which does the loading.
      TextBuilder nameBuilder = TextBuilder.obtain();
      nameBuilder.appendString(strings[1]);
      nameBuilder.appendBytes(this.source);
      PooledBytes taskName = nameBuilder.toByteString();
      worker = WorkerTask.createWith(taskName);
      taskName.recycle();
      worker.execute(this);
    }
  }

  /**
   * Unpacks an already loaded archive.
   * 
   * @param source the archive name
   * @param content the archive content
   * @param useShared <code>true</code> if entries matching the config
   *        name are unpacked as nested archives
   */
  public void startFromBuffer(neat.PooledBytes source,
                              ByteChunk content,
                              boolean useShared) {
    // Skips fetching; the given bytes are unpacked directly, with the entry prefix taken from the
    // directory part of source.
    synchronized (lock) {
      if (started) {
        throw new RuntimeException(strings[0]);
      }
      started = true;
      progress = 0;
    }
    // Unlike start, this path always unpacks as ZIP and never decrypts.
    sharedEntries = useShared;
    try {
      extractArchive(source, content);
      synchronized (lock) {
        finished = true;
      }
    }
    catch (Throwable ex) {
      synchronized (lock) {
        failed = true;
      }
    }
  }

  /**
   * Returns the start state.
   *
   * @return true if loading has been started
   */
  public boolean isStarted() {
    synchronized (lock) {
      return started;
    }
  }

  /**
   * Returns the finished state.
   *
   * @return true if loading is finished
   */
  public boolean isFinished() {
    synchronized (lock) {
      return finished;
    }
  }

  /**
   * Returns the progress percentage.
   * 
   * @return the progress in range <code>0..100</code>
   */
  public int getProgress() {
    // Reports 0 before start and 100 once finished. Otherwise it returns the last value readStream
    // set, and a failed load keeps that value. The nested calls take the same lock again, which
    // Java permits.
    synchronized (lock) {
      if (isStarted()) {
        if (isFinished()) {
          return 100;
        }
        return progress;
      }
      return 0;
    }
  }

  /**
   * Returns the failure state.
   *
   * @return true if loading has failed completely
   */
  public boolean hasFailed() {
    synchronized (lock) {
      return failed;
    }
  }

  /**
   * Tries three places in order, and the first that yields a stream ends the search.
   */
  private void loadSource()
  throws LoadException {
    ClassLoader cl;
    InputStream is;
    PooledBytes tempRes;

    // Prefix the lookup name with the overlay name if one is set.
    if (overlayName != null) {
      TextBuilder nameBuilder = TextBuilder.obtain();
      nameBuilder.appendBytes(overlayName);
      nameBuilder.appendBytes(source);
      tempRes = nameBuilder.toByteString();
    }
    else {
      tempRes = source.copy();
    }

    // break load skips the remaining fallbacks once one of them has read the data.
    load: {
      // Try to use the class loader.
      try {
        cl = getClass().getClassLoader();
        if (cl != null) {
          is = cl.getResourceAsStream(tempRes.toString());
          if (is != null) {
            readStream(is, 0);
            break load;
          }
        }
      }
      catch (LoadException exc) {
        // A LoadException means data was found but could not be used, so loading aborts instead of
        // trying the next place. Any other Throwable, such as a missing resource, falls through to
        // the next attempt.
        throw new RuntimeException(strings[5] +
                                          source.toString() +
                                          strings[4] +
                                          exc.toString());
      }
      catch (Throwable t) {}

      // Try to use the context URL.
      try {
        if (baseUrl != null) {
          String path = source.toString();
          URL url = new URL(baseUrl, path);
          URLConnection con = url.openConnection();
          con.setUseCaches(true);
          // The length is -1 when the server does not report it; readStream then measures progress
          // against 1,000,000 bytes.
          int size = con.getContentLength();
          is = con.getInputStream();
          if (is != null) {
            readStream(is, size);
            break load;
          }
        }
      }
      catch (LoadException exc) {
        throw new RuntimeException(strings[5] +
                                          source.toString() +
                                          strings[4] +
                                          exc.toString());
      }
      catch (Throwable t) {}

      // Try to use the local file system.
      try {
        is = new FileInputStream(tempRes.toString());
        if (is != null) {
          readStream(is, 0);
        }
      }
      catch (LoadException exc) {
        throw new RuntimeException(strings[5] +
                                          source.toString() +
                                          strings[4] +
                                          exc.toString());
      }
      catch (Throwable t) {
        // This is the last place tried, so its failure becomes a LoadException, which start or run
        // records as failed.
        throw new LoadException(t.toString());
      }
    }

    // Resource finished.
    tempRes.recycle();
    synchronized (lock) {
      progress = 100;
    }
    // A yield lets other threads run between steps only when a worker does the loading.
    if (worker != null) {
      Thread.yield();
    }
  }

  private void readStream(InputStream is,
                            int size)
  throws IOException {
    if (is == null) {
      throw new IOException(strings[3]);
    }
    BufferedInputStream in =
            new BufferedInputStream(is);

    // Read the archive data.
    int pos = 0;
    for (;;) {
      // A full buffer grows by 100,000 bytes, so the initial 500,000 becomes 600,000 after 500,000
      // bytes are read.
      if (pos >= dataBuffer.length) {
        byte[] b = new byte[pos + 100000];
        System.arraycopy(dataBuffer, 0, b, 0, pos);
        dataBuffer = b;
      }
      int maxLen = dataBuffer.length - pos;
      // Reading at most 10,000 bytes per call keeps progress updates frequent.
      if (maxLen >= 10000) {
        maxLen = 10000;
      }
      int n;
      try {
        n = in.read(dataBuffer, pos, maxLen);
      }
      catch (IOException exc) {
        in.close();
        throw exc;
      }
      if (n < 0) {
        break;
      }
      pos += n;
      int percent;
      if (size > 0) {
        // Reading fills 0–90 percent. For example, size 200,000 and pos 50,000 give
        // 50,000*90/200,000 = 22. Long arithmetic keeps pos*90 from overflowing.
        percent = (int) Math.min(90, pos * 90L / size);
      }
      else {
        // With no known size, 500,000 bytes read gives 45, and the value stops at 90.
        percent = (int) Math.min(90, pos * 90L / 1000000);
      }
      synchronized (lock) {
        progress = percent;
      }
      if (worker != null) {
        Thread.yield();
      }
    }
    in.close();
    synchronized (lock) {
      progress = 90;
    }
    if (worker != null) {
      Thread.yield();
    }

    // Try the data as a plain ZIP archive first.
    if (unpackArchive) {
      try {
        // extractZip returns false when the data yields no ZIP entry, which also sends control to
        // decryption.
        if (extractZip(null, dataBuffer, pos)) {
          synchronized (lock) {
            progress = 100;
          }
          return;
        }
      }
      catch (ZipException exc) {}

      synchronized (lock) {
        progress = 95;
      }
      if (worker != null) {
        Thread.yield();
      }

      // Check the patch key.
      if (patchKey == null) {
        // Without a patch key, data that failed as a plain ZIP cannot be used.
        throw new LoadException(strings[2]);
      }
      ByteScrambler scrambler = ByteScrambler.create(PATCH_KEY_LENGTH);

      // Decrypt the archive data.
      int newLen = scrambler.readLength(dataBuffer);
      // A negative decrypted length is treated as unreadable data.
      if (newLen < 0) {
        throw new LoadException(strings[2]);
      }
      // patchBuffer must be able to hold newLen bytes before decrypt writes into it; it grows to
      // newLen + 100,000.
      if (newLen >= patchBuffer.length) {
        patchBuffer = new byte[newLen + 100000];
      }
      if (!scrambler.decrypt(patchKey, dataBuffer, patchBuffer)) {
        throw new LoadException(strings[2]);
      }
      scrambler.recycle();
      synchronized (lock) {
        progress = 98;
      }
      if (worker != null) {
        Thread.yield();
      }

      // Unpack the decrypted archive.
      try {
        // The decrypted data must open as a ZIP with at least one entry; otherwise the whole load
        // fails.
        if (!extractZip(null, patchBuffer, newLen)) {
          throw new LoadException(strings[2]);
        }
      }
      catch (ZipException exc) {
        throw new LoadException(strings[2]);
      }
      synchronized (lock) {
        progress = 100;
      }
    }
    else {
      // Without unpacking, the raw bytes become a single entry named by source.
      ByteChunk b = ByteChunk.copyOf(dataBuffer, 0, pos);
      synchronized (lock) {
        entries.put(source.copy(), b);
        progress = 100;
      }
    }
  }

  /**
   * Reads each entry of the archive into a chunk, prefixing its name, and sorts it into the patch
   * table, the nested-archive table or the shared entries. It then unpacks the nested archives and
   * applies the patches. Returns true only if at least one entry was found.
   */
  private boolean extractZip(PooledBytes infoPrefix,
                             byte[] content,
                             int length)
  throws ZipException, IOException {
    PooledHashtable dataTable = PooledHashtable.obtain();
    PooledHashtable listTable = PooledHashtable.obtain();

    // Extract entries from the ZIP and recognize their types.
    // Patch entries and nested archives are kept in their own
    // tables until all other entries are stored.
    boolean openError = true;
    ZipInputStream zis =
            new ZipInputStream(
            new ByteArrayInputStream(content, 0, length));
    for (;;) {
      neat.PooledBytes fullName;
      int pos = 0;
      ZipEntry entry = zis.getNextEntry();
      if (entry == null) {
        break;
      }
      openError = false;

      // Build the entry name, adding the prefix.
      if (infoPrefix != null) {
        TextBuilder nameBuilder = TextBuilder.obtain();
        nameBuilder.appendBytes(infoPrefix);
        nameBuilder.appendString(entry.getName());
        fullName = nameBuilder.toByteString();
      }
      else {
        fullName = PooledBytes.of(entry.getName());
      }
      for (;;) {
        if (pos >= entryData.length) {
          // entryData grows to 1.5 times its size plus 100,000, so 500,000 becomes 850,000.
          byte[] b = new byte[pos + pos / 2 + 100000];
          System.arraycopy(entryData, 0, b, 0, pos);
          entryData = b;
        }
        int maxLen = entryData.length - pos;
        int n = zis.read(entryData, pos, maxLen);
        if (n < 0) {
          break;
        }
        pos += n;
      }
      // The chunk takes the bytes out of entryData so the buffer can be reused for the next entry.
      ByteChunk b = ByteChunk.copyOf(entryData, 0, pos);

      // Check if this is a patch entry.
      if (fullName.endsWith(DATA_FILE_NAME)) {
        dataTable.put(fullName, b);
      }
      // Check if this is a nested archive.
      else if (fullName.endsWith(LIST_FILE_NAME)) {
        listTable.put(fullName, b);
      }
      // Check if shared entries are enabled.
      else if (fullName.endsWith(CONFIG_FILE_NAME) &&
                      sharedEntries) {
        listTable.put(fullName, b);
      }
      else {
        synchronized (lock) {
          entries.put(fullName, b);
        }
      }
      if (worker != null) {
        Thread.yield();
      }
      zis.closeEntry();
    }

    // Unpack the nested archives first.
    if (!openError) {
      MapIterator listIt = listTable.iterator();
      while (listIt.hasNext()) {
        neat.PooledBytes shortName = (PooledBytes) listIt.next();
        ByteChunk chunk = (ByteChunk) listTable.get(shortName);
        try {
          extractArchive(shortName, chunk);
        }
        catch (ZipException zexc) {}
        catch (IOException ioexc) {}
      }
      listIt.recycle();

      // Apply the patch entries; a pass that applies none fails.
      boolean addedAny = true;
      // Each pass tries every remaining patch, and a patch whose base entry is missing waits for a
      // later pass. If a whole pass applies none, a RuntimeException names one leftover patch and
      // the remaining count.
      while (!dataTable.isEmpty()) {
        if (!addedAny) {
          neat.PooledBytes missingFile = null;
          MapIterator missingIt = dataTable.iterator();
          if (missingIt.hasNext()) {
            missingFile = (PooledBytes) missingIt.next();
          }
          throw new RuntimeException(strings[8] + infoPrefix + strings[7] + dataTable.size() + strings[6] + missingFile);
        }
        addedAny = false;
        MapIterator it = dataTable.iterator();
        while (it.hasNext()) {
          neat.PooledBytes infoName = (PooledBytes) it.next();
          ByteChunk infoContent = (ByteChunk) dataTable.get(infoName);
          byte[] infoBuffer = infoContent.bytes();
          int infoLength = infoContent.length();
          int infoPos = 0;
          int infoSize = 0;
          neat.PooledBytes baseName = null;
          neat.PooledBytes fullBaseName = null;
          neat.TextBuilder baseNameBuilder = neat.TextBuilder.obtain();
          // A patch entry starts with the base entry's name, ended by a zero byte; the commands
          // follow.
          while (infoPos < infoLength) {
            int ch = infoBuffer[infoPos++];
            if (ch == 0) {
              break;
            }
            baseNameBuilder.appendChar((char) ch);
          }

          // Extract the base name, check if it is available.
          if (baseNameBuilder.length() != 0) {
            baseName = baseNameBuilder.toByteString();
            byte[] baseBuffer = entryBuffer;
            synchronized (lock) {
              // The base entry's bytes are copied into the scratch buffer under lock, so the
              // commands change the copy, not the stored chunk.
              ByteChunk baseEntry = (ByteChunk) entries.get(baseName);
              if (baseEntry != null) {
                infoSize = baseEntry.length();
                if (baseBuffer.length < infoSize) {
                  baseBuffer = new byte[infoSize + 10000];
                }
                System.arraycopy(baseEntry.bytes(), 0, baseBuffer, 0, infoSize);
                baseEntry.release();
              }
            }

            // Apply data patches to the base entry.
            if (infoSize > 0) {
              entryBuffer = baseBuffer;
              // The result is stored under the patch entry's name cut before DATA_FILE_NAME, not
              // under the base name read from the data. An empty cut leaves the patch unapplied.
              int slashPos = infoName.indexOf(DATA_FILE_NAME);
              if (slashPos >= 0 &&
                  (fullBaseName =
                  infoName.substring(0, slashPos)).length() != 0) {
                int lastPos = 0;
                while (infoPos < infoLength) {
                  // A zero command ends the list.
                  int cmd = infoBuffer[infoPos++] & 0xff;
                  if (cmd == 0) {
                    break;
                  }
                  // Command with 24-bit position and 24-bit length.
                  if (cmd == 1) {
                    // A command that runs past the patch data or the base entry stops processing,
                    // and the patches applied so far are kept.
                    if (infoPos + 2 >= infoLength) {
                      break;
                    }
                    int targetPos = (infoBuffer[infoPos++] & 0xff) << 16;
                    targetPos += (infoBuffer[infoPos++] & 0xff) << 8;
                    targetPos += infoBuffer[infoPos++] & 0xff;
                    if (targetPos < 0 || targetPos >= infoSize ||
                            infoPos + 2 >= infoLength) {
                      break;
                    }
                    int patchLen = (infoBuffer[infoPos++] & 0xff) << 16;
                    patchLen += (infoBuffer[infoPos++] & 0xff) << 8;
                    patchLen += infoBuffer[infoPos++] & 0xff;
                    if (patchLen <= 0 || targetPos + patchLen > infoSize ||
                            infoPos + patchLen > infoLength) {
                      break;
                    }

                    System.arraycopy(infoBuffer, infoPos,
                            baseBuffer, targetPos,
                            patchLen);
                    infoPos += patchLen;
                    lastPos = targetPos + patchLen;
                  }
                  // Other commands give an offset from the end of the
                  // last patch, followed by an 8-bit patch length.
                  else {
                    // Any other command byte is an offset from the end of the previous patch, with
                    // 254 and 255 read as 0 and 1. For example, lastPos 300, command 5 and length
                    // byte 4 write bytes 305..308 and set lastPos to 309.
                    if (cmd >= 254) {
                      cmd -= 254;
                    }
                    int targetPos = lastPos + cmd;
                    if (targetPos < 0 || targetPos >= infoSize ||
                            infoPos >= infoLength) {
                      break;
                    }
                    int patchLen = infoBuffer[infoPos++] & 0xff;
                    if (patchLen <= 0 || targetPos + patchLen > infoSize ||
                            infoPos + patchLen > infoLength) {
                      break;
                    }
                    System.arraycopy(infoBuffer, infoPos,
                            baseBuffer, targetPos,
                            patchLen);
                    infoPos += patchLen;
                    lastPos = targetPos + patchLen;
                  }
                }

                // Store the patched entry.
                ByteChunk patchedEntry =
                        ByteChunk.copyOf(baseBuffer, 0, infoSize);
                Object oldEntry;
                synchronized (lock) {
                  oldEntry = entries.put(fullBaseName.copy(),
                          patchedEntry);
                }
                // The entry that was replaced is recycled.
                if (oldEntry != null) {
                  ((ByteChunk) oldEntry).recycle();
                }
                infoContent.release();
                // Removing the patch from the table means later passes do not apply it again.
                dataTable.removeIfPresent(infoName);
                addedAny = true;
                infoContent = null;
              }
            }
          }
          if (infoContent != null) {
            infoContent.release();
          }
          if (baseName != null) {
            baseName.recycle();
          }
          if (fullBaseName != null) {
            fullBaseName.recycle();
          }
        }
        it.recycle();
      }
    }
    // Both tables are emptied and returned to their pool on every path that reaches here.
    dataTable.clearAll();
    dataTable.recycle();
    listTable.clearAll();
    listTable.recycle();
    return !openError;
  }

  /**
   * The entry prefix is the name up to and including its last '/', '\' or ':'. For example,
   * "data/sub/x.zip" gives "data/sub/". A name with no separator, or only one at index 0, gives no
   * prefix.
   */
  private void extractArchive(neat.PooledBytes shortName,
                          ByteChunk content)
  throws ZipException,
         IOException {
    int pos = shortName.lastIndexOf('/');
    int alt = shortName.lastIndexOf('\\');
    if (alt >= 0 && alt > pos) {
      pos = alt;
    }
    alt = shortName.lastIndexOf(':');
    if (alt >= 0 && alt > pos) {
      pos = alt;
    }
    PooledBytes longName = null;
    if (pos > 0) {
      if (pos + 1 < shortName.length()) {
        longName = shortName.substring(0, pos + 1);
      }
      else {
        longName = shortName.substring(0);
      }
    }
    extractZip(longName, content.bytes(),
                       content.length());
    content.release();
    if (longName != null) {
      longName.recycle();
    }
  }

  /**
   * Returns all entries from the table <code>entries</code>
   * and creates a new table.
   * 
   * @return the old entries
   */
  public PooledHashtable takeEntries() {
    // The table is swapped under lock, so the caller owns the old table while loading continues
    // into a fresh one.
    PooledHashtable old;
    synchronized (lock) {
      old = entries;
      entries = PooledHashtable.obtain();
    }
    return old;
  }

  private void clearEntries() {
    synchronized (lock) {
      entries.clearAll();
    }
  }

  /**
   * The worker hook.
   */
  public void run() {
    try {
      loadSource();
      synchronized (lock) {
        finished = true;
      }
    }
    catch (Throwable ex) {
      synchronized (lock) {
        failed = true;
      }
    }
    synchronized (lock) {
      if (!released) {
        return;
      }
    }
    release();
  }

  /**
   * Returns a pooled instance.
   * 
   * @return the pooled resource loader instance
   */
  public static ResourceLoader getInstance() {
    return (ResourceLoader) instancePool.obtain();
  }

  /**
   * Returns this loader to the pool, or defers that until
   * loading has ended.
   */
  public void release() {
    // While loading is still running, release only sets released, and run returns the instance to
    // the pool later.
    synchronized (lock) {
      if (started && !failed && !finished) {
        released = true;
        return;
      }
    }
    instancePool.recycle(this);
  }

  /**
   * Resets the resource.
   */
  public void reset() {
    // Clears the flags and creates a fresh entries table; progress and the buffers are left as
    // they are.
    started = false;
    finished = false;
    failed = false;
    released = false;
    unpackArchive = false;
    entries = PooledHashtable.obtain();
  }

  /**
   * Releases all held data.
   */
  public void dispose() {
    // Leaves entries null, so reset or takeEntries must run before this instance loads again.
    if (worker != null) {
      worker.release();
      worker = null;
    }
    clearEntries();
    entries.recycle();
    entries = null;
    if (source != null) {
      source.recycle();
      source = null;
    }
    if (patchKey != null) {
      patchKey.recycle();
      patchKey = null;
    }
    baseUrl = null;
    if (overlayName != null) {
      overlayName.recycle();
      overlayName = null;
    }
  }

  private static Class cachedClass;
  /**
   * Message texts for exceptions and the worker name, chosen by index.
   */
  private static String strings[] = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
  };

  static {
    instancePool = new ObjectPool(ResourceLoader.class);
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
   */
  static Class classForName(String cls) {
    try {
      return Class.forName(cls);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   * Only a one-character string is changed, by XOR with 0x44; longer strings pass through
   * unchanged.
   */
  private static char[] decodeChars(String s) {
    char[] a = s.toCharArray();
    if (a.length == 1) {
      a[0] ^= 0x44;
    }
    return a;
  }

  /**
   * Each character is XORed with a key chosen by its position modulo 5, and the result is
   * interned.
   */
  private static String decodeString(char[] a) {
    for (int i = 0; i < a.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 55;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 45;
          break;
        default:
          key = 68;
          break;
      }
      a[i] = (char) (a[i] ^ key);
    }
    return new String(a).intern();
  }
}
