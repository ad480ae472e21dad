/*
 * Support for searching project content. createPattern turns the search criteria into a compiled
 * regex, translating * and ? wildcards when regular-expression mode is off and choosing case
 * sensitivity. search runs the application model's search job over the project root behind a
 * progress dialog. It returns the items the job collected, or throws OperationCanceledException
 * when the job's status is not OK, which SearchFilterUtils catches.
 */
package com.talnoro.ghTester.search;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

public final class SearchResourceUtils {

    private SearchResourceUtils() {
        // no instances
    }

    public static Pattern createPattern( SearchResourceProperties searchCriteria ) {
        // Null text is treated as an empty pattern.
        String pattern = searchCriteria.getText() != null ? searchCriteria.getText() : ""; //$NON-NLS-1$

        // A flag of 0 keeps Java's default case-sensitive matching. CASE_INSENSITIVE alone folds
        // only ASCII letters.
        final int caseFlag = searchCriteria.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE;

        if ( !searchCriteria.isRegularExpression() ) {
            // Example: "a*b?c" is quoted to \Qa*b?c\E. Each run of stars becomes \E.*\Q, giving
            // \Qa\E.*\Qb?c\E. Each ? becomes \E.{1}\Q, giving \Qa\E.*\Qb\E.{1}\Qc\E, which matches
            // "aXYbZc".
            pattern = Pattern.quote( pattern );
            pattern = pattern.replaceAll( "\\*+", "\\\\E.*\\\\Q" ); //$NON-NLS-1$ //$NON-NLS-2$
            pattern = pattern.replaceAll( "\\?", "\\\\E.{1}\\\\Q" ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return Pattern.compile( pattern, caseFlag );
    }

    /**
     * Runs the project search behind a progress dialog.
     *
     * @throws OperationCanceledException if the search did not complete successfully
     */
    static List<IApplicationItem> search( Component source, Project project, SearchResourceProperties searchCriteria) {
        final List<IApplicationItem> results = new ArrayList<IApplicationItem>();

        // The job appends its matches to results, which is returned once the job has finished.
        final Job searchProjectMonitorable = project.getApplicationModel().getSearchJob(
                results, project.getRoot(), searchCriteria);
        
        ProgressDialog progressDialog = new ProgressDialog(source, new JobInfo(GHMessages.SearchResourceUtils_contentSearch,
                GHMessages.SearchResourceUtils_searchingForPattern + searchCriteria.getText() + "'...", //$NON-NLS-1$
                GeneralGUIUtils.getIcon(SimpleDataSourceEditor.ICON_PATH)));
        progressDialog.setDelay(800L, 800L);
        progressDialog.invokeAndWait(searchProjectMonitorable);

        // Any status other than OK, including cancellation, becomes OperationCanceledException, so
        // callers never receive partial results.
        if (!searchProjectMonitorable.getResult().isOK()) {
            throw new OperationCanceledException();
        }
        return results;
    }
}
