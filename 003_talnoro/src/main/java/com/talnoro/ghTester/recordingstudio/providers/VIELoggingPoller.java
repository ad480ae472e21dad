/*
 * Polls a log feed for a set of activity IDs and hands each new entry to the listener registered
 * for that activity. There is one poller per base URL. Each poller owns a single-thread scheduler
 * that fetches entries newer than `lastRequest` for every subscribed activity. It parses each
 * entry title into level, source, activity ID and an optional event time, and delivers entries
 * newer than that activity's `updateTimes` value. `addInterest` and `removeInterest` change the
 * subscriptions from other threads and rewind `lastRequest`. A failed poll is reported to the
 * global problems model once, until a later poll succeeds.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.greenhat.vie.comms.logger.Logger;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Polls for log information from a RTCP/VIE proxy.
 *
 */
public class VIELoggingPoller {

    /**
     * Base URL to poller. Nothing in this class removes entries, so each poller and its scheduler
     * thread stay alive once created.
     */
    private static Map<String, VIELoggingPoller> serverPollers = new HashMap<String, VIELoggingPoller>();

    private final static long POLL_INTERVAL = 10; // seconds

    /**
     * Synchronized so that two callers with the same URL cannot each create a poller with its own
     * polling thread.
     */
    public static synchronized VIELoggingPoller getInstance(String baseURL) {
        VIELoggingPoller instance = serverPollers.get(baseURL);

        if (instance == null) {
            instance = new VIELoggingPoller(baseURL);
            serverPollers.put(baseURL, instance);
        }

        return instance;
    }

    public interface LogEventListener {
        void onLogEvent(String activityID, String source, String message, int level);
    }

    /**
     * Activity ID to listener. It is concurrent because subscriptions change on caller threads
     * while the poll thread reads the keys and listeners.
     */
    private final Map<String, LogEventListener> activities = new ConcurrentHashMap<String, LogEventListener>();

    /**
     * Per activity, the time of the newest event delivered so far. `fireLogEvent` delivers only
     * events strictly newer than this value.
     */
    private final Map<String, Long> updateTimes = new ConcurrentHashMap<String, Long>();

    private final ScheduledThreadPoolExecutor scheduler;

    private final RTCPSystemClient client;

    /**
     * True until a poll fails, so a run of failures adds only one problem.
     */
    private boolean valid = true;

    /**
     * Time of the last request; accessed by different threads, so it is held in an atomic long.
     */
    private final AtomicLong lastRequest = new AtomicLong();

    private VIELoggingPoller(String baseURL) {
        client = RTCPClientManager.getInstance(baseURL).getSystemClient();
        scheduler = new ScheduledThreadPoolExecutor(1);
        // Fixed delay: the first poll runs after 3 seconds, then each poll starts 10 seconds after
        // the previous one finishes, so polls never overlap.
        scheduler.scheduleWithFixedDelay(new ServerPoller(), 3, POLL_INTERVAL, TimeUnit.SECONDS);
    }

    public void addInterest(String activityID, LogEventListener listener) {
        activities.put(activityID, listener);
        // Starting at 0 lets any event with a positive time through, including a re-added ID's
        // earlier events if the feed returns them.
        updateTimes.put(activityID, Long.valueOf(0));
        adjustLastRequestTime();
    }

    public void removeInterest(String activityID) {
        activities.remove(activityID);
        updateTimes.remove(activityID);
        adjustLastRequestTime();
    }

    /**
     * Pulls back the poller's last request time so that recent items are requested again when
     * the set of subscriptions changes.
     */
    private void adjustLastRequestTime() {
        long l = lastRequest.get();
        // A value of 0 is left as is. For example, 100000 becomes 70000, so the next request
        // reaches 30 seconds further back; per-activity `updateTimes` still filter out events
        // already delivered.
        if (l > 0) {
            // step back 30 seconds
            lastRequest.set(l - 30000);
        }
    }

    private class ServerPoller implements Runnable, ProblemSource {

        @Override
        public String toString() {
            return GHMessages.VIELoggingPoller_vieLogging;
        }

        @Override
        public void run() {
            // With no subscriptions, no request is made.
            if(activities.size() > 0){
                InputStream is = null;
                try
                {
                    // Snapshot used both as the request's since-time and as the expected value in
                    // the final `compareAndSet`.
                    long currentPollLastRequestVal = lastRequest.get();

                    SyndFeedInput input = new SyndFeedInput();
                    is = client.getLogFeed(currentPollLastRequestVal, activities.keySet());
                    SyndFeed feed = input.build(new XmlReader(is));

                    valid = true;

                    // calc the new lastRequest value once the log feed request is successful so that we reprocess content if there was an exception during
                    // processing (rather than just skip it)
                    Map<String, Long> currentPollUpdateTimes = new HashMap<String, Long>();
                    long newestEventTime = currentPollLastRequestVal;

                    for (Object e : feed.getEntries()) {
                        SyndEntry entry = (SyndEntry) e;

                        // Expected title tokens: level, "@", "Server", source, "[", host, "]",
                        // "-", activity ID, then optionally "[" and a time. For example, "WARN @
                        // Server CTG_PROXY [ h1 ] - a7 [ 5000" gives level WARN, source "CICS
                        // (h1)", activity a7 and time 5000. Too few tokens throw from
                        // `Scanner.next`, and the outer catch handles that.
                        Scanner s = new Scanner(entry.getTitle());
                        String level = s.next(); // level
                        s.next(); // @
                        s.next(); // Server
                        String source = getSourceDisplayName(s.next()); // source
                        s.next(); // [
                        source += " ("+s.next() + ")";// @source host
                        s.next(); // ]
                        s.next(); // -
                        String activityID = s.next(); // activity id

                        // The default is the entry's updated date in milliseconds. A parseable
                        // time token replaces it.
                        long time = entry.getUpdatedDate().getTime();
                        if (s.hasNext()) {
                            s.next(); // [
                            if (s.hasNext()) {
                                String timeStr = s.next(); // event time
                                try {
                                    time = Long.parseLong(timeStr);
                                } catch (Exception ex) {
                                    // unparseable number - go with the updated-date
                                }
                            }
                        }

                        fireLogEvent(source, activityID, level, time, entry.getDescription().getValue(), currentPollUpdateTimes);

                        newestEventTime = Math.max(newestEventTime, time);
                    }

                    updateTimes.putAll(currentPollUpdateTimes);

                    // only advance if the last request time was not changed meanwhile
                    lastRequest.compareAndSet(currentPollLastRequestVal, newestEventTime + 1); // +1 so we don't bring back the newest event in the next poll
                } catch (Exception e) {
                    if (valid) {
                        ProblemsModel.getGlobalModel().addProblem(new SimpleProblem(MessageFormat.format(GHMessages.VIELoggingPoller_exceptionGettingDataFromRTCP, e.getMessage()), Problem.ERROR, toString(), ""));  //$NON-NLS-1$
                    }
                    valid = false;
                }finally {
                    // Runs on every path, including when `getLogFeed` threw and `is` is still
                    // null.
                    RTCPHttpClient.release(is);
                }
            }
        }

        /**
         * Levels match case-insensitively: ERROR maps to 2, WARN maps to 1, and anything else maps
         * to 0.
         */
        private void fireLogEvent(String source, String activityID, String level, long eventTime, String message, Map<String, Long> currentPollTimes) {
            LogEventListener listener = activities.get(activityID);

            if (listener != null) {
                // `ut` is null when the activity was removed after the listener lookup, and then
                // the event is dropped.
                Long ut = updateTimes.get(activityID);

                // An event whose time equals the stored time is skipped.
                if (ut != null && eventTime > ut) {
                    int levelNo;
                    if (Logger.LogEvent.Level.ERROR.name().equalsIgnoreCase(level)) {
                        levelNo = 2;
                    } else if (Logger.LogEvent.Level.WARN.name().equalsIgnoreCase(level)) {
                        levelNo = 1;
                    } else {
                        levelNo = 0;
                    }

                    listener.onLogEvent(activityID, source, message, levelNo);
                    // Comparisons in this poll still use the stored value, so for several entries
                    // of one activity the time of the last one processed is what gets committed.
                    currentPollTimes.put(activityID, eventTime);
                }
            } else {
                // content for an activity nobody is listening to
                ProblemsModel.getGlobalModel().addProblem(new SimpleProblem(GHMessages.VIELoggingPoller_contentReceived, Problem.WARNING, toString(), ""));  //$NON-NLS-1$
            }
        }
    }

    /**
     * Only the exact token "CTG_PROXY" is renamed to "CICS". Other sources pass through unchanged.
     */
    private String getSourceDisplayName(String source) {
        // show the CICS transaction gateway proxy as CICS
        if("CTG_PROXY".equals(source))
        {
            source = "CICS";
        }

        return source;
    }
}
