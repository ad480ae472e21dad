/*
 * Carries selected recording-studio events through a drag or clipboard transfer and turns them
 * into action definitions when the receiver asks for them. The constructor takes a snapshot of the
 * selection as wizard items and prepares a linker from those items grouped by group number. The
 * single supported flavor hands back the object itself. The receiver then calls restoreDefinitions
 * with its project, which creates one default step action per item, lets the linker connect them,
 * and returns the resulting definitions.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionTransferable;
import com.talnoro.ghTester.component.ui.transfer.SerialisedActionDefinitionsProvider;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.EventSelectionProvider;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ItemGroupers;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.DefaultActionDefinitionLinker;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.ResourceFactoryUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.Step;
import com.talnoro.utils.PairValue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class EventsTransferable implements Transferable, SerialisedActionDefinitionsProvider {

	private final Collection<RecordingStudioWizardItem> items;
	private final DefaultActionDefinitionLinker linker;

	public EventsTransferable(EventSelectionProvider eventViewer, Project project,
	                          final MessageModificationsStore modStore) {
		// Items are created once, from the selection at construction time with monitor timing.
		// Later restores reuse these items and do not read the selection again.
		items = RecordingStudioWizardUtils.createItems(Arrays.asList(eventViewer.getSelection()), project, modStore, RecordingStudioEvent.TimeProvider.MONITOR);

		// The linker gets the same items split by group number, together with the
		// construction-time project, so it is ready before any restore happens.
		List<List<RecordingStudioWizardItem>> group = ItemGroupers.BY_GROUP_NUMBER.group(items);
		linker = new DefaultActionDefinitionLinker(group, project);

	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR.equals(flavor)) {
			// Returning this gives the receiver the SerialisedActionDefinitionsProvider, so
			// actions are only built when restoreDefinitions is called with the target project.
			return this;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Builds one action for each stored item against the given project, which need not be the
	 * project used at construction. Each action is paired with its item, so the linker can tell
	 * which item produced which action.
	 */
	@Override
	public ActionDefinition[] restoreDefinitions(Project project) throws SerialisedActionDefinitionException {
		List<PairValue<RecordingStudioWizardItem, ActionDefinition>> steps = new ArrayList<PairValue<RecordingStudioWizardItem,ActionDefinition>>();
		
		for (RecordingStudioWizardItem item : items) {
			// The item's message is first resolved to a reusable message in the target project,
			// and the step is built from that message.
			A3MsgNode msg = ResourceFactoryUtils.getReusableMessage(project, item.getMessage());
			
			// Steps created here are never stubs.
			boolean isStub = false;
			try {
				steps.add(PairValue.of(item, Step.createDefaultStep(msg, item).createAction(project, isStub)));
			} catch (StepCreationException e) {
				// A failure on any one item aborts the whole restore. The message shows the
				// failing event's sequence number and description, taken from the item carried by
				// the exception.
				throw new SerialisedActionDefinitionException(
						MessageFormat.format(GHMessages.EventsTransferable_restoringEventExceptionMessage, e.getItem().getEvent().getSequenceNumber(),
								e.getItem().getEvent().getDescription()), e);
			}
		}
			
		// Linking runs only after every step has been created, so the linker sees the full list of
		// pairs.
		linker.linkActions(steps);

		List<ActionDefinition> definitions = PairValue.getSeconds(steps);
		
		// The array is sized from steps, which holds one entry per item.
		return definitions.toArray(new ActionDefinition[steps.size()]);
	}
}
