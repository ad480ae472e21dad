/*
 * Searches recorded events for a target string in two passes. search counts the matches in each
 * event in parallel on a fixed pool, and findResultPosition later re-runs the match on a single
 * event to find the tree node of one chosen hit. Counting tasks are queued between a start marker
 * and a finish marker. One consumer task drains their futures in submission order, posts running
 * match totals and per-event progress to the caller's queues, and records one ResultIndex per
 * match. Only the latest target's results are kept, and the node list of the last event looked up
 * is cached. After shutdown, search and findResultPosition throw.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.search;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.find.SearchPhase;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.concurrent.ThreadFactorys;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

/**
 * Responsible for coordinating the searching of the RS Monitor of the individual elements.
 */
public class RsMonitorSearchHelper {

    /**
     * The consumer task blocks on futures from this same pool, so it holds one thread; at least
     * two threads leave room for the counting tasks it waits on.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(getNumThreads(), ThreadFactorys.newDaemonThreadFactory(getClass().getSimpleName()));

    /**
     * A single thread, so node lookups for findResultPosition run one at a time.
     */
    private final ExecutorService pathSearchExecutor =
            Executors.newSingleThreadExecutor(ThreadFactorys.newDaemonThreadFactory(getClass().getSimpleName()));

    /**
     * Two parties, the thread in startFutureConsumer and the consumer task, so startFutureConsumer
     * returns only once the consumer has started running.
     */
    private final CyclicBarrier consumerBarrier = new CyclicBarrier(2);

    /**
     * Keyed by search target; newResultList clears it, so it holds at most one entry. Position n
     * in the list is result number n, holding the event's sourceList index and the match's
     * position within that event.
     */
    private final ConcurrentMap<String, List<ResultIndex>> results = new ConcurrentHashMap<>();

    /**
     * Defines the order in which events are counted and so the order of result numbers; the stored
     * indices refer to sourceList.
     */
    private final SortedList<RecordingStudioEvent> sortedSourceList;
    private final EventList<RecordingStudioEvent> sourceList;

    private final AtomicBoolean isShutdown = new AtomicBoolean();

    /**
     * Replaced on each search; cancelSearch and the next startFutureConsumer cancel it.
     */
    private Future<?> consumerTask;
    /**
     * Matches of the event at lastSearchedEventIndex, in getMatches order;
     * ResultIndex.indexInEvent indexes into this list.
     */
    private final List<NodeDecorator> nodes = Collections.synchronizedList(new ArrayList<NodeDecorator>());
    /**
     * -1 means no event is cached, so the next findResultPosition always runs a node search.
     */
    private final AtomicInteger lastSearchedEventIndex = new AtomicInteger(-1);

    /**
     * Read by the match tasks when they run, not when they are built, so tasks see whatever
     * criteria were set last.
     */
    private final AtomicReference<SearchCriteria> searchCriteria = new AtomicReference<>();

    RsMonitorSearchHelper(SortedList<RecordingStudioEvent> sortedSourceList, EventList<RecordingStudioEvent> sourceList) {
        this.sortedSourceList = sortedSourceList;
        this.sourceList = sourceList;
    }

    /**
     * Triggers a search on the specified target. Updates will be sent to the provided queue
     */
    void search(String target, SearchCriteria searchCriteria, BlockingQueue<Integer> resultQueue, BlockingQueue<Integer> progressQueue) {
        checkShutdown();

        // Futures are consumed in the order they are put here. Totals therefore accumulate, and
        // result numbers are assigned, in sorted-list order even though tasks finish in any order.
        final LinkedBlockingQueue<Future<?>> futures = new LinkedBlockingQueue<Future<?>>();
        try {
            this.searchCriteria.set(searchCriteria);
            // reset the event index
            lastSearchedEventIndex.set(-1);
            // The consumer is started before anything is queued; starting it cancels any consumer
            // left from an earlier search.
            consumerTask = startFutureConsumer(futures, resultQueue, progressQueue, newResultList(target));
            futures.put(submitSearchStartNotifier());

            // Held across the whole loop so the sorted list cannot change between size() and
            // get(i).
            sortedSourceList.getReadWriteLock().readLock().lock();
            for (int i = 0; i < sortedSourceList.size(); ++i) {
                RecordingStudioEvent event = sortedSourceList.get(i);
                // indexOf maps the sorted position to the sourceList index, which is what results
                // store and what the node lookup reads.
                futures.put(submitTask(buildSearchForCountTask(target, event, sourceList.indexOf(event))));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            sortedSourceList.getReadWriteLock().readLock().unlock();
            try {
                // The finish marker is queued even after an interruption, so the consumer's loop
                // can still reach its end.
                futures.put(submitSearchFinishNotifier());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * result is a zero-based result number. If its event differs from the cached one, the nodes
     * are rebuilt on a SwingWorker before onFound runs; otherwise onFound is called at once.
     * Example: with results [(4,0),(4,1),(9,0)] and event 4 cached, result 1 answers directly,
     * while result 2 first searches event 9.
     */
    void findResultPosition(String searchTarget, int result, RsMonitorSearchSource.OnPositionFound onFound) {
        checkShutdown();
        List<ResultIndex> searchResults = results.get(searchTarget);
        if (searchResults != null) {
            ResultIndex resultIndex = searchResults.get(result);
            if (resultIndex != null) {
                if (isEventSearchRequired(resultIndex)) {
                    searchUsingSwingWorker(searchTarget, resultIndex.getEventIndex(), result, onFound);
                } else {
                    updateGui(searchTarget, resultIndex.getEventIndex(), result, onFound);
                }
            }
        }
    }

    /**
     * Returns -1 when the target has no results or result is past the end of its list.
     */
    int getEventIndex(String searchTarget, int result) {
        List<ResultIndex> searchResults = results.get(searchTarget);
        if (searchResults != null && searchResults.size() > result) {
            ResultIndex resultIndex = searchResults.get(result);
            if (resultIndex != null) {
                return resultIndex.getEventIndex();
            }
        }
        return -1;
    }

    /**
     * Holds one entry per matching event, since the several matches in one event share a sequence
     * number; the caller gets a read-only view.
     */
    Set<Integer> getMatchedEventSequenceNumbers(String searchTarget) {
        Set<Integer> sequenceNumbers = new HashSet<>();
        List<ResultIndex> searchResults = results.get(searchTarget);
        if (searchResults != null) {
            for (ResultIndex index : searchResults) {
                sequenceNumbers.add(sourceList.get(index.getEventIndex()).getSequenceNumber());
            }
        }
        return Collections.unmodifiableSet(sequenceNumbers);
    }

    void cancelSearch() {
        consumerTask.cancel(true);
    }

    /**
     * shutdownNow interrupts running tasks, including the consumer, and clearing results makes
     * every later lookup find nothing.
     */
    void shutdown() {
        isShutdown.set(true);
        executor.shutdownNow();
        pathSearchExecutor.shutdownNow();
        results.clear();
    }

    private int getNumThreads() {
        // limit to minimum of two
        return Math.max(Runtime.getRuntime().availableProcessors(), 2);
    }

    /**
     * The event is read under sourceList's read lock, which is released before the slow match runs
     * on pathSearchExecutor. nodes and lastSearchedEventIndex are updated together under the nodes
     * lock so readers never see one without the other. A failed match task leaves the previous
     * cache in place.
     */
    private void search(String searchTarget, int eventIndex, int searchResult) {
        try {
            sourceList.getReadWriteLock().readLock().lock();

            RecordingStudioEvent event = null;
            try {
                event = sourceList.get(eventIndex);
            } finally {
                sourceList.getReadWriteLock().readLock().unlock();
            }
            List<NodeDecorator> matches = pathSearchExecutor.submit(buildSearchForNodeTask(searchTarget, event)).get();
            synchronized (nodes) {
                nodes.clear();
                nodes.addAll(matches);
                lastSearchedEventIndex.set(eventIndex);
            }

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
        }
    }

    /**
     * path is null when no cached node exists for the result; onFound receives it as is.
     */
    private void updateGui(String searchTarget, int eventIndex, int result, RsMonitorSearchSource.OnPositionFound onFound) {
        TreePath path = getTreePathForResult(searchTarget, result);
        onFound.onFound(eventIndex, path, isHeader(searchTarget, result));
    }

    /**
     * True only for nodes collected during the header pass of getMatches, including the header
     * node added for a matching description.
     */
    private boolean isHeader(String target, int result) {
        NodeDecorator node = getNodeDecorator(target, result);
        if (node != null) {
            if (Parts.HEADER == node.getPart()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A cache hit needs only the same event index; it relies on the search criteria not having
     * changed since the nodes were built.
     */
    private boolean isEventSearchRequired(ResultIndex resultIndex) {
        if (lastSearchedEventIndex.get() != resultIndex.getEventIndex()) {
            return true;
        }
        return false;
    }

    private TreePath getTreePathForResult(String target, int result) {
        NodeDecorator node = getNodeDecorator(target, result);
        if (node != null) {
            return new TreePath((node.getNode().getPath()));
        }
        return null;
    }

    /**
     * Uses the result's indexInEvent as a position in the cached nodes. This works because
     * getMatches yields the same order in the counting and locating passes. Example:
     * ResultIndex(9,2) returns the third node found in event 9.
     */
    private NodeDecorator getNodeDecorator(String target, int result) {
        try {
            List<ResultIndex> resultList = results.get(target);
            if (resultList == null) {
                return null;
            }
            ResultIndex resultIndex = resultList.get(result);

            if (resultIndex == null) {
                return null;
            }
            return nodes.get(resultIndex.getIndexInEvent());
        } catch (ClassCastException ex) {
            Logger.getLogger(RsMonitorSearchHelper.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * doInBackground runs off the event thread and done runs on it, so onFound is called on the
     * Swing event thread. done runs even if the search threw.
     */
    private void searchUsingSwingWorker(final String searchTarget, final int eventIndex, final int searchResult, final RsMonitorSearchSource.OnPositionFound onFound) {
        new SwingWorker<Void,Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                search(searchTarget, eventIndex, searchResult);
                return null;
            }

            @Override
            protected void done() {
                updateGui(searchTarget, eventIndex, searchResult, onFound);
            }

        }.execute();
    }

    /**
     * Clears the results of every earlier target. The list is synchronized because the consumer
     * appends to it while the GUI side reads it.
     */
    private List<ResultIndex> newResultList(String target) {
        List<ResultIndex> list = Collections.synchronizedList(new ArrayList<ResultIndex>());
        results.clear();
        results.put(target, list);
        return list;
    }

    private void checkShutdown() {
        if (isShutdown.get()) {
            throw new RuntimeException("Cannot perform operation as shutdown has been requested.");
        }
    }

    /**
     * The task carries the sourceList index so the consumer can record where each match came from.
     */
    private Callable<EventSearchResult> buildSearchForCountTask(final String target, final RecordingStudioEvent event,
            final int eventIndex) {
        return new Callable<EventSearchResult>() {
            @Override
            public EventSearchResult call() throws Exception {
                return new EventSearchResult(eventIndex, getMatchesCount(target, event));
            }
        };
    }

    private Callable<List<NodeDecorator>> buildSearchForNodeTask(final String target, final RecordingStudioEvent event) {
        return new Callable<List<NodeDecorator>>() {
            @Override
            public List<NodeDecorator> call() throws Exception {
                return getMatches(target, event);
            }
        };
    }

    /**
     * The loop runs until the finish marker arrives. Each counted event posts progress, and an
     * event with matches also posts the new running total. Example: events with 2, 0 and 3 matches
     * post totals 2 then 5 and progress 1, 2, 3. Marker phases are posted to resultQueue as their
     * int value. The local consumerTask shadows the field, which the caller assigns.
     */
    private Future<?> startFutureConsumer(final BlockingQueue<Future<?>> futures, final BlockingQueue<Integer> resultQueue,
                                                                                        final BlockingQueue<Integer> progressQueue, final List<ResultIndex> resultList) {

        // stop any active consumer task
        if (consumerTask != null) {
            consumerTask.cancel(true);
        }

        Future<?> consumerTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    waitOnBarrier();
                    Object result = null;
                    int count = 0;
                    int messagesSearched = 0;
                    while (result != SearchPhase.SEARCH_FINISHING) {
                        // take() waits for the next future in submission order, and get() waits
                        // for that task to finish; a task failure ends the loop through the
                        // ExecutionException handler.
                        result = futures.take().get();
                        if (result instanceof EventSearchResult) {
                            EventSearchResult eventSearchResult = (EventSearchResult) result;
                            int matches = eventSearchResult.getMatchesCount();
                            if (matches > 0) {
                                count += matches;
                                populateResultList(resultList, (EventSearchResult) result);
                                postToQueue(resultQueue, count);
                            }
                            postToQueue(progressQueue, ++messagesSearched);
                        }  else if (result instanceof SearchPhase) {
                            postToQueue(resultQueue, ((SearchPhase) result).getAsInt());
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // ignore
                } finally {
                    // Futures left behind by an interruption or a failure are cancelled so their
                    // tasks stop.
                    if (!futures.isEmpty()) {
                        cancelAnyRunningSearches(futures);
                    }
                }
            }
        });
        // The second party arrives here; the reset after both have passed makes the barrier
        // reusable for the next search.
        waitOnBarrier();
        consumerBarrier.reset();
        return consumerTask;
    }

    /**
     * Posts nothing once this thread is interrupted, so a cancelled consumer stops feeding the
     * caller's queues.
     */
    private void postToQueue(BlockingQueue<Integer> queue, int count) throws InterruptedException {
        if(!Thread.currentThread().isInterrupted()) {
            queue.put(count);
        }
    }

    /**
     * Adds one ResultIndex per match, numbered 0 to count-1 within the event; these numbers match
     * positions in the node list rebuilt for that event.
     */
    private void populateResultList(List<ResultIndex> resultList, EventSearchResult result) {
        for (int i = 0; i < result.getMatchesCount(); ++i) {
            resultList.add(new ResultIndex(result.getEventIndex(), i));
        }
    }

    private void cancelAnyRunningSearches(BlockingQueue<Future<?>> futures) {
        Iterator<Future<?>> it = futures.iterator();
        while (it.hasNext()) {
            Future<?> f = it.next();
            f.cancel(true);
        }
    }

    int getMatchesCount(String search, RecordingStudioEvent event) {
        return getMatches(search, event).size();
    }

    /**
     * Collects matches in a fixed order: the header node itself if the event description matches,
     * then the header fields, then the body fields; header parts are searched only when the
     * criteria ask for them. Both the count pass and the locating pass rely on this order. An
     * invalid regex is logged at FINEST and gives an empty list, because compiling happens before
     * any node is added.
     */
    List<NodeDecorator> getMatches(String search, RecordingStudioEvent event) {

        A3MsgNode a3MsgNode = event.getMaskedA3MsgNode();
        List<NodeDecorator> results = new ArrayList<NodeDecorator>();
        try {
            Predicate<String> valuePredicate = buildValuePredicate(search);
            Predicate<MessageFieldNode> nodePredicate = buildNodePredicate(valuePredicate);
            if(searchCriteria.get().isSearchHeader()) {
                Visitor<MessageFieldNode> decoratorVisitor = getDecoratorVisitor(Parts.HEADER, results);
                if(valuePredicate.apply(event.getDescription())) {
                    decoratorVisitor.visit(a3MsgNode.getHeader());
                }
                MessageFieldNodes.doDepthFirstSearch(a3MsgNode.getHeader(), nodePredicate, decoratorVisitor);
            }
            MessageFieldNodes.doDepthFirstSearch(a3MsgNode.getBody(), nodePredicate, getDecoratorVisitor(Parts.BODY, results));
        }  catch (PatternSyntaxException ex) {
            Logger.getLogger(RsMonitorSearchHelper.class.getName()).log(Level.FINEST, null, ex);
        }

        return Collections.synchronizedList(results);
    }

    /**
     * Each visited node is recorded along with the message part it came from, which isHeader later
     * reads.
     */
    private Visitor<MessageFieldNode> getDecoratorVisitor(final Part part, final List<NodeDecorator> nodes) {
        return new Visitor<MessageFieldNode>() {
            @Override
            public void visit(MessageFieldNode visited) {
                nodes.add(new NodeDecorator(visited, part));
            }
        };
    }

    /**
     * With regex on, find() accepts a match anywhere in the text. Otherwise both sides are
     * lower-cased, so "Abc" matches "xabcx".
     */
    private Predicate<String> buildValuePredicate(String searchExpression) {
        if (searchCriteria.get().isUseRegex()) {
            final Pattern pattern = Pattern.compile(searchExpression);
            return new Predicate<String>() {
                @Override
                public boolean apply(String t) {
                    return pattern.matcher(t).find();
                }
            };
        } else {
            // not regex => case-insensitive substring match
            final String lowerCase = searchExpression.toLowerCase();
            return new Predicate<String>() {
                @Override
                public boolean apply(String t) {
                    return t.toLowerCase().contains(lowerCase);
                }
            };
        }
    }

    /**
     * A field matches on its name or its expression; null values are skipped rather than passed to
     * the matcher.
     */
    private static Predicate<MessageFieldNode> buildNodePredicate(final Predicate<String> matcher) {
        return new Predicate<MessageFieldNode>() {

            @Override
            public boolean apply(MessageFieldNode visiting) {
                String name = visiting.getName();
                if (name != null) {
                    if (matcher.apply(name)) {
                        return true;
                    }
                }
                String expression = visiting.getExpression();
                if (expression != null) {
                    if (matcher.apply(expression)) {
                        return true;
                    }
                }
                return false;
            }

        };
    }

    /**
     * Queued first, so the consumer posts the starting phase before any counts.
     */
    private Future<SearchPhase> submitSearchStartNotifier() {
        return submitTask(new Callable<SearchPhase>() {
            @Override
            public SearchPhase call() throws Exception {
                return SearchPhase.SEARCH_STARTING;
            }
        });
    }

    private Future<SearchPhase> submitSearchFinishNotifier() {
        return submitTask(new Callable<SearchPhase>() {
            @Override
            public SearchPhase call() throws Exception {
                return SearchPhase.SEARCH_FINISHING;
            }
        });
    }

    private <T> Future<T> submitTask(Callable<T> task) {
        return executor.submit(task);
    }

    /**
     * A broken barrier is only logged and the caller goes on; an interrupt restores the thread's
     * flag.
     */
    private void waitOnBarrier() {
        try {
            consumerBarrier.await();
        } catch (BrokenBarrierException e) {
            Logger.getLogger(RsMonitorSearchHelper.class.getName()).log(Level.INFO, "Search results consumer barrier broken", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static class NodeDecorator {
        private final MessageFieldNode node;
        private final Part part;
        public NodeDecorator(MessageFieldNode node, Part part) {
            this.node = node;
            this.part = part;
        }
        public MessageFieldNode getNode() {
            return node;
        }
        public Part getPart() {
            return part;
        }
    }

    /**
     * Identifies one match as its event's sourceList index plus its position among that event's
     * matches.
     */
    private static class ResultIndex extends Result{
        private final int indexInEvent;

        private ResultIndex(int eventIndex, int indexInEvent) {
            super(eventIndex);
            this.indexInEvent = indexInEvent;
        }

        int getIndexInEvent() {
            return indexInEvent;
        }
    }

    private static class Result {
        private final int eventIndex;

        private Result(int eventIndex) {
            this.eventIndex = eventIndex;
        }

        int getEventIndex() {
            return eventIndex;
        }
    }

    /**
     * The output of one counting task: a sourceList index and the number of matches found in that
     * event.
     */
    private static class EventSearchResult extends Result {

        private final int matchesCount;

        EventSearchResult(int eventIndex, int matchesCount) {
            super(eventIndex);
            this.matchesCount = matchesCount;
        }

        int getMatchesCount() {
            return matchesCount;
        }
    }

}
