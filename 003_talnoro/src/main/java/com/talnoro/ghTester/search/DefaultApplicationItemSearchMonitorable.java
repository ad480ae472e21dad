/*
 * An Eclipse Job that runs a backing-store search and appends the matches to a collection the
 * caller supplies. The two public constructors choose the scope: either an explicit array of files
 * or a whole project. The private constructor stores the unused scope as null. run prefers the
 * file scope when it is present, otherwise searches the project, then reports a completion subtask
 * and returns OK.
 */
package com.talnoro.ghTester.search;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DefaultApplicationItemSearchMonitorable extends Job {

    /**
     * Declared with "? super" so callers may pass, for example, a Collection<Object>. The job
     * thread writes to it, so callers should read it after the job ends.
     */
    private final Collection<? super IApplicationItem> results;
    private final IFile[] scope;
    private final IProject currentProject;
    private final IApplicationItemBackingStore backingStore;
    private final SearchResourceProperties props;

    public DefaultApplicationItemSearchMonitorable(final Collection<? super IApplicationItem> results, final IFile[] scope, final IApplicationItemBackingStore store, final SearchResourceProperties props) {
        this(results, scope, null, store, props);
    }

    public DefaultApplicationItemSearchMonitorable(final Collection<? super IApplicationItem> results, final IProject project, final IApplicationItemBackingStore store, final SearchResourceProperties props) {
        this(results, null, project, store, props);
    }

    private DefaultApplicationItemSearchMonitorable(final Collection<? super IApplicationItem> results, final IFile[] scope, final IProject project, final IApplicationItemBackingStore store, final SearchResourceProperties props) {
        super(GHMessages.DefaultApplicationItemSearchMonitorable_searchProject);
        this.results = results;
        this.scope = scope;
        this.currentProject = project;
        this.backingStore = store;
        this.props = props;
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        // A non-null file scope takes precedence, so the project is searched only when the file
        // array constructor was not used.
        if (scope != null) {
            results.addAll(backingStore.search(scope, props, monitor));
        } else {
            results.addAll(backingStore.search(currentProject, props, monitor));
        }
        monitor.subTask("search_complete");

        // The status is OK whenever the search returns normally, so callers that check
        // getResult().isOK() treat the run as a success.
        return Status.OK_STATUS;
    }
}
