/*
 * Lists the log file references a user can pick by asking the project's "subresources" registry
 * for its resolver-type references afresh on every iteration, without keeping a copy.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.ghTester.applicationmodel.SubResourceRegistry;
import com.talnoro.ghTester.project.core.Project;

import java.util.Iterator;

public class LogFileCollection implements Iterable<LogFileBeanResolver> {

    private final Project project;

    public LogFileCollection(Project project) {
        this.project = project;
    }

    @Override
    public Iterator<LogFileBeanResolver> iterator() {
        return ((SubResourceRegistry)project.getRegistry("subresources")).getRefsOfType(LogFileBeanResolver.class).iterator();
    }

}
