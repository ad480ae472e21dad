/*
 * Handles drag and drop onto the output view. A drop is accepted when it offers the message
 * flavor, and only the first message in the dropped list is used. A drop is refused when the
 * message's formatter differs from that of the current output definition. Otherwise the user is
 * asked to confirm, the message's properties are copied into the current definition and its tags
 * are added to that definition's tag store, and then the view reloads so the viewer shows the new
 * values.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SerialisedMessageResource;
import com.talnoro.ghTester.gui.project.ResourceTransferable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implement drag and drop for the output component.  The output component exposes a single output message.
 * This message can be replaced by dropping a message onto the component.
 */
class OutputViewTransferHandler extends TransferHandler {
	private final Project project;
	private final OutputView view;

	public OutputViewTransferHandler(Project project, OutputView view) {
		this.project = project;
		this.view = view;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Any one matching flavor among those offered is enough.
		for (DataFlavor df : support.getDataFlavors()) {
			if (df.equals(ResourceTransferable.s_msgFlavor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean importData(TransferSupport support) {
		// get the first message off the pasteboard (only 1 message is supported per output)
		AbstractMessageResource message = getFirstGHMessage(support.getTransferable());
		if(message == null) {
			return false;
		}

		// Needs the view to hold a viewer; the current definition is read from it.
		MessageActionDefinition currDef = view.getViewer().getResource();
		if (differentFormatters(message, currDef)) {
			GeneralGUIUtils.showErrorWithTitle(GHMessages.OutputComponent_requirementHasDifferentFormatter, GHMessages.OutputComponent_overwriteOutputMessage, view);
			return false;
		}

		// Only an OK answer imports; any other answer, including cancel, leaves the message
		// unchanged and reports failure.
		int dialogResult = GeneralGUIUtils.showConfirm(GHMessages.OutputComponent_overwriteDataInTheOutput, GHMessages.OutputComponent_overwriteOutputMessage, view);
		if (dialogResult == JOptionPane.OK_OPTION) {
			importNewMessage(message, currDef);
			view.reload();
		} else {
			return false;
		}

		return true;
	}

	private boolean differentFormatters(AbstractMessageResource message, MessageActionDefinition currDef) {
		String newFormatter = message.getMessageProperties().getFormatter();
		String oldFormatter = currDef.getDefinitionProperties().getFormatter();
		// Null-safe comparison, so two null formatters count as the same.
		return !ObjectUtils.equals(newFormatter, oldFormatter); 
	}

	private void extractTags(AbstractMessageResource source, ActionDefinition targetMAD) {
		// get the tags defined for this message
		Iterable<String> tagNames = Arrays.asList(source.getTags(true));
		// add these tags to the target message action definition
		TagDataStores.addTags(targetMAD.getTagDataStore(), tagNames, null, StringUtils.EMPTY);
	}

	/**
	 * Returns a new resource built from the first serialised message, or null when the list is
	 * empty or missing or the data cannot be read. Read failures are logged as warnings.
	 */
	private AbstractMessageResource getFirstGHMessage(Transferable t) {
		List<SerialisedMessageResource> smrList = null;
		try {
			@SuppressWarnings("unchecked") // assume if the flavor is OK then the data is OK.
			List<SerialisedMessageResource> tempSMRList = (List<SerialisedMessageResource>) t.getTransferData(ResourceTransferable.s_msgFlavor);
			smrList = tempSMRList;
		} catch (UnsupportedFlavorException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null , e);
			return null;
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null , e);
			return null;
		}

		if (smrList == null) {
			return null;
		}

		// The loop returns on its first pass, so later messages are ignored.
		for (final SerialisedMessageResource smr : smrList) {
			return smr.createResource(project);
		}

		return null;
	}

	private void importNewMessage(AbstractMessageResource message, MessageActionDefinition currDef) {
		if (message != null) {
			MessageDefinition currProps = currDef.getDefinitionProperties();
			MessageDefinition newProps = message.getMessageProperties();
			// Overwrites the current definition in place, keeping the same object that the viewer
			// and the handler hold.
			currProps.setFrom(newProps);

			// The message's tags are included so that tags it refers to exist in the target's
			// store.
			extractTags(message, currDef);
		}
	}
}
