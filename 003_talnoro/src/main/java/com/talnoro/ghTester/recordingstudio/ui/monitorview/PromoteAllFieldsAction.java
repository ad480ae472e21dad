/*
 * A push-button action that promotes the leaf fields of the selected recording studio events into
 * the event viewer panel, and is enabled only while at least one event is selected. Running it
 * opens a progress dialog and runs a job in two stages. The first stage walks each selected
 * event's masked message body to collect distinct leaf field paths, using 80 percent of the
 * progress. The second stage hands those fields to the panel's promoteAll, using the other 20
 * percent. When a promoted name clashes, ClashHandler either rewrites the path of a matching
 * existing field or returns the new field under a unique indexed name.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.DefaultEventField;
import com.talnoro.ghTester.recordingstudio.model.EventField;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Predicate;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public final class PromoteAllFieldsAction extends WorkbenchAction {

	/**
	 * Always false; this value is passed to promoteAll on every run.
	 */
	private static final boolean PERMANENT= false;


	private final EventViewerPanel m_eventViewerPanel;
	private final PromotableFieldTableFormat.PromotedFieldNameClashHandler<RecordingStudioEvent> m_clashHandler = new ClashHandler();

	public PromoteAllFieldsAction(final IWorkbenchWindow workbenchWindow, final EventViewerPanel eventViewerPanel) {
		super(workbenchWindow);
		m_eventViewerPanel = eventViewerPanel;
		setText(GHMessages.PromoteAllFieldsAction_promoteAllField1);
		setToolTipText(GHMessages.PromoteAllFieldsAction_promoteallFieldsFromSelectedEvents);
		setDescription(GHMessages.PromoteAllFieldsAction_promoteAllField2);
		setImageDescriptor(ImageDescriptor.createFromImage( GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/columninsert.gif" ).getImage() )); //$NON-NLS-1$
		setStyle(AS_PUSH_BUTTON);
		setEnabled(false);
		setGuideAccessibleName("promoteall");
		m_eventViewerPanel.addEventSelectionListener(new EventSelectionListener() {
			@Override
			public void selectionChanged(final boolean primarySelectionChanged, final RecordingStudioEvent[] selectedEvents, final Resolver<Recordable> test) {
				// Enabled only for a non-empty selection; a null array counts as empty.
				setEnabled(selectedEvents != null && selectedEvents.length > 0);
			}
		});
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		final ProgressDialog dialog = new ProgressDialog(getWorkbenchWindow().getFrame(), new JobInfo(GHMessages.PromoteAllFieldsAction_promotingAllFields1, GHMessages.PromoteAllFieldsAction_promotingAllFields2, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/columninsert.gif" ))); //$NON-NLS-1$
		dialog.invokeAndWait(new Job(GHMessages.PromoteAllFieldsAction_promoteFieldJob) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The selection is read when the job runs, not when the dialog is created.
				final RecordingStudioEvent[] selection= m_eventViewerPanel.getSelection();
				try {
					monitor.beginTask(GHMessages.PromoteAllFieldsAction_promotingField1, 100);
					monitor.subTask(GHMessages.PromoteAllFieldsAction_resolvingPromotable);
					// 80 of the 100 units go to walking the events and the remaining 20 go to
					// promotion.
					final List<RecordedEventField> fields = X_getPromotableFields(selection, new SubProgressMonitor(monitor, 80));
					monitor.subTask(GHMessages.PromoteAllFieldsAction_promotingField2);
					X_promoteAllFields(fields, new SubProgressMonitor(monitor, 20));
				} finally {
					// Calling done in finally lets the dialog's monitor finish even if resolving
					// or promoting throws.
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		});
	}

	private void X_promoteAllFields(final List<RecordedEventField> fields,
			final IProgressMonitor monitor) {
		monitor.beginTask(GHMessages.PromoteAllFieldsAction_promoting, fields.size());
		try {
			m_eventViewerPanel.promoteAll(fields, PERMANENT , m_clashHandler, monitor);
		} finally {
			monitor.done();
		}
	}

	private List<RecordedEventField> X_getPromotableFields(final RecordingStudioEvent[] selection, final IProgressMonitor monitor) {
		final List<RecordedEventField> ret = new ArrayList<RecordedEventField>();
		monitor.beginTask(GHMessages.PromoteAllFieldsAction_resolvingPromotable, selection.length);
		try {
			// One list of path strings is shared across all selected events. If two events contain
			// the same leaf path, only the node from the first event is kept.
			final List<String> promotedPaths = new ArrayList<String>();
			for (final RecordingStudioEvent element : selection) {
				ret.addAll(X_getPromotableFields(element.getMaskedA3MsgNode().getBody(), promotedPaths));
				monitor.worked(1);
			}
			return ret;
		} finally {
			monitor.done();
		}

	}

	/**
	 * Walks the tree depth first, considering a node before its children, so the output follows
	 * tree order. Only non-ignored leaves are added. A path already in promotedPaths is skipped,
	 * and each newly added path is recorded there.
	 */
	private List<RecordedEventField> X_getPromotableFields(final MessageFieldNode node, final List<String> promotedPaths) {
		final List<RecordedEventField> fields = new ArrayList<RecordedEventField>();
		if (X_promotable(node)) {
			// Paths are rooted at BODY and deduplicated by their string form.
			List<IPathSegment> path = PathBuilder.createPathFromNode(PathRoots.BODY, node);
			String pathString = PathBuilder.asString(path);
			if (!promotedPaths.contains(pathString)) {
				fields.add(new RecordedEventField(node, path));
				promotedPaths.add(pathString);
			}
		}
		for (MessageFieldNode child : node.getChildren()) {
			fields.addAll(X_getPromotableFields(child, promotedPaths));
		}
		return fields;
	}

	private boolean X_promotable(MessageFieldNode node) {
		if (leaf.apply(node) && !ignore.apply(node)) {
			return true;
		}
		return false;
	}

	private static final Predicate<MessageFieldNode> leaf = new Predicate<MessageFieldNode>() {
		@Override
		public boolean apply(MessageFieldNode t) {
			return t.isLeaf();
		}};

	/**
	 * Ignores XML namespace declarations, that is, nodes of meta type xml.Attribute whose name
	 * starts with xmlns, such as xmlns or xmlns:soap.
	 */
	private static final Predicate<MessageFieldNode> ignore = new Predicate<MessageFieldNode>() {
		@Override
		public boolean apply(MessageFieldNode t) {
			final String name = t.getName();
			final String type = t.getMetaType();
			return X_isNamespaceAttribute(name, type);
		}

		private boolean X_isNamespaceAttribute(String name, String type) {
			if (type != null && "xml.Attribute".equals(type) && name != null && name.startsWith("xmlns")) {
				return true;
			}
			return false;
		}

	};


	/**
	 * Called when a promoted name is already taken. Returning null means nothing new is added;
	 * otherwise the returned field is used instead.
	 */
	private class ClashHandler implements PromotableFieldTableFormat.PromotedFieldNameClashHandler <RecordingStudioEvent> {

		@Override
		public EventField nameClash(final Set<String> existingNames, final String clashingName,
				final List<List<IPathSegment>> fieldOptions,
				PromotableFieldTableFormat<RecordingStudioEvent> model) {

			// Only the first candidate path is considered. replaceAllOccurrences(0) is applied to
			// it and to each existing field's path before comparing, so two paths that match after
			// that rewrite count as the same field.
			final List<IPathSegment> thisPath = fieldOptions.get(0);
			final List<IPathSegment> normThisPath = new PathBuilder(thisPath).replaceAllOccurrences(0).build();
			for (final EventField field : model.getPromotedFields()) {

				final List<IPathSegment> thatPath = field.getFieldPath();
				final List<IPathSegment> normThatPath = new PathBuilder(thatPath).replaceAllOccurrences(0).build();
				if (normThatPath.equals(normThisPath)) {

					// A segment is left alone only where it is unique in both this path and the
					// existing field's path at the same index; every other segment is handed to
					// allOccurrences.
					final List<IPathSegment> newPath = new PathBuilder(thisPath).allOccurrences(new Predicate<IPathSegment>() {
						@Override
						public boolean apply(IPathSegment t) {
							if (t.isUnique() && thatPath.get(thisPath.indexOf(t)).isUnique()) {
								return false;
							}
							return true;
						}}).build();

					// The existing field keeps its name; only its path changes.
					final DefaultEventField newEventField = new DefaultEventField(newPath, field.getFieldName());
					model.replacePromotedField(field, newEventField);

					/*
					 * We've replaced an existing one, so there's nothing new to promote
					 */
					return null;
				}

			}

			/*
			 * Otherwise use the first of the fieldOptions under a unique indexed name.
			 */
			return new DefaultEventField(fieldOptions.get(0),
					UniqueNameGenerator.generateIndexed(clashingName, existingNames, '(', ')'));
		}

	}

}
