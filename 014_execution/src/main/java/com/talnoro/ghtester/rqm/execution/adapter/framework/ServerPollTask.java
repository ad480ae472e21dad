/*
 * Performs one poll of the server for a registered adapter each time it runs, scheduled with a
 * fixed delay by BaseAdapter.start. A run reads the adapter's instructions and forwards CANCEL
 * instructions to the processor. When work is flagged, it reads the task feed, loads each listed
 * task, marks usable ones taken on the server and adds them to the queue that BaseAdapter's worker
 * drains. Any failure is logged and raises the shared failure flag, which the worker reads to stop
 * and reconnect.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMService;
import com.talnoro.ghtester.rqm.common.RQMServiceException;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMAdapterTask;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMTaskFeed;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * A task that polls the RQM server for tasks
 */
class ServerPollTask implements Runnable
{
    private static final Logger logger = Logger.getLogger(ServerPollTask.class.getName());
    private final BlockingQueue<RQMResource> queue;
    private final AtomicBoolean failureFlag;
    private final String adapterId;
    private final RQMService service;
    private BaseProcessor processor;

    public ServerPollTask(BaseAdapter adapter, BlockingQueue<RQMResource> queue, AtomicBoolean failureFlag, BaseProcessor processor)
    {
        // The id and service are read once here, so the adapter must already be registered when
        // this task is built.
        adapterId = adapter.getAdapterId();
        service = adapter.getRQMService();
        this.queue = queue;
        this.failureFlag = failureFlag;
        this.processor = processor;
    }

    public void run()
    {
        boolean tasksAvailable = false;
        try {
            Document instructions = service.read("instructions/", adapterId);
            Elements elements = instructions.getRootElement().
                getChildElements("workavailable", RQMResource.QMADAPTER_NAMESPACE.getUri());

            // Only the first workavailable element counts, and parseBoolean treats anything but a
            // case-insensitive true as false.
            if (elements.size() > 0) {
                Element e = elements.get(0);
                String value = e.getValue();
                tasksAvailable = Boolean.parseBoolean(value);
            } else {
                tasksAvailable = false;
            }

            Elements toCancel = instructions.getRootElement().getChildElements("instruction",
                                                RQMResource.QMADAPTER_NAMESPACE.getUri());
            // Cancel instructions are processed on every poll, even when no work is available;
            // instructions of other types are ignored.
            if (toCancel.size() > 0) {
                for (int k = 0; k < toCancel.size(); k++) {
                    Element e = toCancel.get(k);
                    String type = e.getAttributeValue("type");
                    if ("CANCEL".equals(type)) {
                        String taskId = e.getAttributeValue("taskId");
                        processor.cancelTask(taskId);
                    }
                }
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Failed to get instructions", ex);
            failureFlag.set(true);
        }

        // tasksAvailable stays false if reading the instructions failed. An error while cancelling
        // comes after the flag was set, so the fetch still goes ahead.
        if (tasksAvailable) {
            fetchTasks();
        }
    }

    private void fetchTasks()
    {
        try {
            Document taskFeed = service.read("tasks/", "?adapterId=" + adapterId);
            List<RQMResource> tasks = buildTaskList(taskFeed);
            // The queue has no capacity limit, so add does not block the poll thread.
            for (RQMResource task : tasks)
                queue.add(task);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Failed to fetch tasks", ex);
            failureFlag.set(true);
        }
    }

    private List<RQMResource> buildTaskList(Document taskFeed) throws URISyntaxException
    {
        List<RQMResource> tasks = new ArrayList<RQMResource>();
        RQMTaskFeed feed = new RQMTaskFeed();
        // A failure part-way through still returns the tasks built so far, and those tasks were
        // already marked taken on the server.
        try {
            feed.parse(taskFeed);

            for(String url : feed) {
                RQMResource t = getTaskFromURL(url);
                if (t != null)
                    tasks.add(t);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to get task list", e);
            failureFlag.set(true);
        }
        return tasks;
    }

    private RQMResource getTaskFromURL(String url) throws RQMServiceException
    {
        Document document = service.read(url, null);
        RQMAdapterTask task = new RQMAdapterTask(document);

        String projectName = task.getProjectName();
        // Each check returns null, so this task is skipped but the rest of the feed continues. A
        // blank project, test path or environment is treated like a missing one.
        if (projectName == null || "".equals(projectName.trim())) {
            logger.severe("Project not supplied, not running task:" + url);
            return null;
        }

        String testPath = task.getTestPath();
        if (testPath == null || "".equals(testPath.trim())) {
            logger.severe("Test path not supplied, not running task:" + url);
            return null;
        }

        String env = task.getTestEnvironment();
        if (env == null || "".equals(env.trim())) {
            logger.severe("Environment not supplied, not running task:" + url);
            return null;
        }

        if (task.isCancelled()) {
            logger.log(Level.WARNING, "Not running task (cancelled): " + url);
            return null;
        }

        if (task.isTaken()) {
            logger.log(Level.WARNING, "Not running task (taken): " + url);
            return null;
        }

        // The task is marked taken and written back before it is queued, so a later poll that
        // reads the same task stops at the isTaken check.
        task.setTaken();
        service.write(task);

        return task;
    }
}
