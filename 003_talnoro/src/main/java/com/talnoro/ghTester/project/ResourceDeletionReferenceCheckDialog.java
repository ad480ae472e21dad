/*
 * Runs a reference search for the resources about to be deleted inside a progress dialog, and can
 * then inline the references that were found. The constructor builds the panel and dialog and
 * wires a listener to the panel's property events. Those events set the `wasCancelled` and
 * `inline` flags or close the dialog. `show()` passes the search job to `invokeAndWait`, which
 * writes matches into the panel's results collection. Once that call returns, `show()` runs the
 * inline job in a second dialog, but only if the inline flag was set. Callers read
 * `wasCancelled()` after `show()` to decide whether to go ahead.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ResourceDeletionReferenceCheckDialog {

	private final Collection<String> searchIds;
	private final Project project;
	private final ResourceDeletionReferenceCheckProgressPanel progressPanel;
	private final ProgressDialog referenceCheckDialog;

	private boolean wasCancelled;
	private boolean inline;

	public ResourceDeletionReferenceCheckDialog(Collection<String> resourceToDeleteIds, String deleteMessage, String deleteResourceName, Project project, Component parent) {
		this.searchIds = resourceToDeleteIds;
		this.project = project;
		this.progressPanel = new ResourceDeletionReferenceCheckProgressPanel(resourceToDeleteIds, deleteMessage, deleteResourceName);
		this.referenceCheckDialog = buildReferenceCheckDialog(progressPanel, parent);
		addListeners();
	}

	public void show() {
		// The search text is a regular-expression alternation of the resource IDs. Matches collect
		// in the panel's results collection, and the inline job later reads that same collection.
		referenceCheckDialog.invokeAndWait(project.getApplicationModel().getSearchJob(progressPanel.getResultsCollection(), project.getRoot(), getSearchResourceProperties()));
		// `inline` becomes true only on the "delete_button_with_inline" event, so this second pass
		// happens only when that button was used.
		if (inline) {
			final ProgressDialog dialog = new ProgressDialogBuilder(new JobInfo("Inline", GHMessages.ResourceDeletionReferenceCheckDialog_inliningLinkedRes, null))
				.disableButton()
				.delays(500L, 0L)
				.build();
			// This second dialog has its button disabled and runs the inline job over the items
			// found by the search.
			dialog.invokeAndWait(buildInlineJob(progressPanel.getResultsCollection(), project));
		}
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	private Job buildInlineJob(final Collection<IApplicationItem> referenceHoldingResources, final Project project) {
		return new Job("inline") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Each item that holds a reference is inlined against the whole set of IDs being
				// deleted.
				for (IApplicationItem item : referenceHoldingResources) {
					InlineMessageHandler.inline(item.getID(), searchIds, project);
				}
				return Status.OK_STATUS;
			}
		};
	}

	private SearchResourceProperties getSearchResourceProperties() {
		SearchResourceProperties props = new SearchResourceProperties();
		props.setText(getSearchText());
		props.setRegularExpression(true);
		return props;
	}

	private String getSearchText() {
		final StringBuilder sb = new StringBuilder();
		// Iterating over a copy means `iter.remove()` never changes `searchIds`. For example, IDs
		// a, b and c give "a|b|c".
		for (final Iterator<String> iter = new ArrayList<String>(searchIds).iterator(); iter.hasNext();) {
			sb.append(iter.next());
			iter.remove();
			// The separator goes only between entries, so there is no trailing "|". An empty ID
			// collection yields an empty pattern.
			if (iter.hasNext()) {
				sb.append("|"); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	private ProgressDialog buildReferenceCheckDialog(ResourceDeletionReferenceCheckProgressPanel progressPanel, Component parent) {
		// The dialog stays open when the search job ends so the user can pick a button. Closing
		// the window counts as a cancel.
		ProgressDialog dialog = new ProgressDialogBuilder(progressPanel, GHMessages.ResourceDeletionReferenceCheckDialog_delete)
			.disableCloseOnJobDone()
			.withWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					wasCancelled = true;
				}
			})
			.parent(parent)
			.build();

		dialog.pack();
		return dialog;
	}

	private void addListeners() {
		progressPanel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("cancelled".equals(evt.getPropertyName())) { //$NON-NLS-1$
					wasCancelled = true;
				} else if ("delete_button".equals(evt.getPropertyName())) { //$NON-NLS-1$
					// Stops the search and closes the dialog without inlining. `wasCancelled` is
					// left unchanged.
					referenceCheckDialog.cancelJobAndClose();

				} else if ("delete_button_with_inline".equals(evt.getPropertyName())) { //$NON-NLS-1$
					inline = true;
					// Closes with an OK status rather than cancelling the job, and after setting
					// `inline` so that `show()` runs the inline pass.
					referenceCheckDialog.close(Status.OK_STATUS);
				}
			}
		});
	}
}
