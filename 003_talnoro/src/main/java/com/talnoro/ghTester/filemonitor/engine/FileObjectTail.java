/*
 * Tails a FileObject on a session thread: each work call re-reads the file size and sends any
 * bytes appended since the stored offset as one Event. init starts the offset at the current end
 * so existing content is skipped, while reinit, used when no file is open or the file shrank,
 * starts at 0. Subclasses choose which file to open through fetchNewFile and report a changed file
 * through isNewFile, which mayReinitialise exposes to the base session. pause sleeps for the
 * shortest polling interval among the listeners.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;
import com.talnoro.ghTester.filemonitor.engine.event.ThreadedSession;
import com.talnoro.ghTester.filemonitor.io.file.rollover.FileSize;
import com.talnoro.lang.Provider;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.RandomAccessContent;
import org.apache.commons.vfs2.util.RandomAccessMode;

public abstract class FileObjectTail extends ThreadedSession<Event<byte[]>> implements FileSize {
    /**
     * Offset of the next unread byte; getFileSize reports it as the number of bytes consumed so
     * far.
     */
    private long filePointer = 0L;

    private FileObject openFile = null;

    /**
     * Closes the open file if there is one and clears the field so isInitiated turns false; a
     * failed close is logged rather than thrown.
     */
    @Override protected void destroy() {
        if (isInitiated()) {
            try {
                openFile.close();
            } catch (IOException e) {
                Logger.getLogger(FileObjectTail.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        openFile = null;
    }

    /**
     * IOExceptions go to listeners as an Event whose get rethrows them wrapped, so a consumer sees
     * the failure when it reads the payload; other throwables take the base handling.
     */
    @Override protected void error(final Throwable t) {
        if (t instanceof IOException) {
            send(new Event<byte[]>() {
                @Override public byte[] get() {
                    throw new RuntimeException(t);
                }
            });
        } else {
            super.error(t);
        }
    }

    public abstract FileObject fetchNewFile();
    @Override public long getFileSize() {
        return filePointer;
    }

    /**
     * Starts at the current end of the file, e.g. a 500-byte file gives offset 500 and only later
     * growth is sent; a null file gives 0.
     */
    @Override protected void init() throws Exception {
        openFile = fetchNewFile();
        filePointer = (isInitiated() ? getSize(openFile) : 0L);
    }

    private boolean isInitiated() {
        return (openFile != null) ? true : false;
    }

    private RandomAccessContent getContent(FileObject file) throws FileSystemException {
        return file.getContent().getRandomAccessContent(RandomAccessMode.READ);
    }

    private long getSize(FileObject file) throws FileSystemException {
        return file.getContent().getSize();
    }

    /** @return true if the file has changed, otherwise false */
    public abstract boolean isNewFile();
    @Override protected Provider<Boolean> mayReinitialise() {
        return new Provider<Boolean>() {
            @Override public Boolean get() {
                return isNewFile();
            }
        };
    }

    /**
     * Uses the smallest interval among Polling listeners, and any non-Polling listener forces a
     * zero wait. E.g. intervals 200 and 50 give a 50 ms sleep; with no listeners poll stays -1 and
     * the sleep is 0.
     */
    @Override protected void pause() throws InterruptedException {
        long poll = -1;
        for (MessageListener<?> l : listeners) {
            if (!(l instanceof Polling)) {
                poll = 0;
                break;
            } else {
                long time = ((Polling) l).getPollingInterval();
                if ((poll == -1) || (poll > time)) {
                    poll = time;
                }
            }
        }

        Thread.sleep(poll > 0 ? poll : 0);
    }

    /**
     * Closes the current file, fetches a fresh one and reads it from the beginning.
     */
    @Override protected void reinit() throws Exception {
        destroy();
        openFile = fetchNewFile();
        filePointer = 0L;
    }

    /**
     * Returns true only when new bytes were sent. With no open file it tries reinit and gives up
     * if fetchNewFile still yields null; otherwise refresh picks up the file's current state
     * before sizing it.
     */
    @Override protected boolean work() throws Exception {
        if (!isInitiated()) {
            reinit();
            if (!isInitiated()) {
                return false;
            }
        } else {
            openFile.refresh();
        }
        long fileLength = getSize(openFile);
        // A size below the offset means the file was truncated or replaced, so it is reopened and
        // read from 0.
        if (fileLength < filePointer) {
            reinit();
            fileLength = getSize(openFile);
        }
        if (fileLength > filePointer) {
            RandomAccessContent rac = getContent(openFile);
            rac.seek(filePointer);

            final InputStream is = rac.getInputStream();
            try {
                // One array holds all new bytes, e.g. size 1200 with offset 1000 gives a 200-byte
                // read.
                final byte[] x = new byte[(int) (fileLength - filePointer)];
                // a single read may return fewer bytes than requested
                int read = 0;
                while (read < x.length) {
                    int n = is.read(x, read, x.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                // Fails instead of sending a partial chunk; the offset is left unchanged because
                // it is only advanced after a successful send.
                if (read != x.length) {
                    throw new EOFException("Could not read all the expected bytes from: " + openFile.getName().getURI());
                }

                send(new Event<byte[]>() {
                    @Override public byte[] get() {
                        return x;
                    }
                });
                // Takes the new offset from the random access content after the read.
                filePointer = rac.getFilePointer();
            } finally {
                is.close();
            }
            return true;
        }
        return false;
    }
}
