package com.talnoro.ghTester.gui;

import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditorEvent;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

public class RequirementsMessageEditor extends GHMessageResourceEditor {

	private ActiveRequirementsReferenceDetector activeReferenceChecker;
	 
	public RequirementsMessageEditor(final AbstractMessageResource messageResource, TagDataStore cachedDataStore) {
		super(messageResource, cachedDataStore);
	}
	
	@Override
	public void init(IAdaptable input, IWorkbenchPartSite site) {
		super.init(input, site);
		// The detector needs the workspace job model, so it can only be built once init supplies
		// the input. The input must adapt to GHTesterWorkspace.
		activeReferenceChecker = new ActiveRequirementsReferenceDetector(getResource().getID(), 
																		input.getAdapter(GHTesterWorkspace.class).getJobModel(),
																		getResource().getProject());
	}

	/**
	 * Act to the events from the message schema editor. We want to mark that the
	 * resource has changed so that any changes can be saved
	 */
	@Override
	public void actionEditorChanged(MessageActionEditorEvent event) {
		fireDirty();
	}
	
	/**
	 * Extends the default canSave to ask the user for confirmation when
	 * stubs still reference this resource.
	 */
	@Override
	public boolean canSave() {
		// The base checks run first. Because of short-circuiting, the user is only asked when the
		// base class already allows saving.
		if (super.canSave() && !userVeto()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Tidy up the activeReferenceChecker
	 */
	@Override
	public void dispose() {
		super.dispose();
		activeReferenceChecker.shutDown();
	}
	
	
	/**
	 * Shows a dialog listing the stubs which reference
	 * this resource
	 * @return <code>true</code> if the user declined to save
	 */
	private boolean userVeto() {
		// Starts as YES, so with no references no dialog is shown and nothing is vetoed. Any other
		// answer, including closing the dialog, vetoes the save.
		int result =  JOptionPane.YES_OPTION;
		Collection<String> references = activeReferenceChecker.getActiveReferences();
		if (!references.isEmpty()) {
			
			result = JOptionPane.showConfirmDialog(getComponent(null),
											buildMessage(references),
											"Save",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE); 
		}
		if (result != JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
	
	private JComponent buildMessage(Collection<String> references) {
		// Rows are message, 5px gap, stub list, 5px gap, question. That is why the constraints
		// below use rows 0, 2 and 4.
		JComponent component = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}}));
		component.add(new JLabel("<html>The following stub(s) were found to be linked to the <br />requirement being saved. Saving the requirement <br />will force the stub to pick up the changes on the next <br /> iteration.</html>"), "0,0");
		component.add(buildStubList(references), "0,2");
		
		component.add(new JLabel("Do you still want to save?"), "0,4");
		
		return component;
	}
	
	private JComponent buildStubList(Collection<String> references) {
		StringBuilder sb = new StringBuilder("<html><ul>");
		for (String id : references) {
			sb.append("<li>");
			// Each stub is listed by its "selfDescribing" property from the project cache, not by
			// its raw ID.
			sb.append(getResource().getProject().getEditableResourcePropertyCache().getProperty(id, "selfDescribing"));
			sb.append("</li>");
		}
		sb.append("</ul></html>");
		return new JLabel(sb.toString());
	}
}
