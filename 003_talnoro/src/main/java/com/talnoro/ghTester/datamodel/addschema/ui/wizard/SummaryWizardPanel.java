/*
 * Final wizard step that summarises what will be added and then performs the add. While it is
 * constructed, it walks the ROOT tree from the context once. It keeps the collected attributes and
 * mappings in its fields and shows them through SummaryComponent inside a scroll pane.
 * processFinish then passes those same stored values, along with the project, data model name and
 * target namespace from the context, to AddToDataModelUtils.addToModel. Finishing is always
 * permitted.
 */
package com.talnoro.ghTester.datamodel.addschema.ui.wizard;

import com.talnoro.ghTester.datamodel.wizard.AddToDataModelUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("serial")
public class SummaryWizardPanel extends WizardPanel {
	// book keeping
	private TreeMap<String, SortedMap<String, String>> m_attributes;
	/**
	 * Both collections are filled once, in getBodyComponent during construction, and processFinish
	 * writes exactly these. Later changes to the tree are not picked up unless a new panel is
	 * built.
	 */
	private LinkedList<PairValue<? extends List<String>, ? extends List<String>>> m_mappings;

	public SummaryWizardPanel(final WizardContext wizardContext) {
		super(wizardContext);		
		buildPanel();
	}
	
	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> validationMessage) {
		return true;
	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean processFinish(final IProgressMonitor monitor) {
		// monitor.done sits in the finally block, so the monitor is closed even if addToModel
		// throws.
		monitor.beginTask(null, IProgressMonitor.UNKNOWN);
		try {
			final IProject project = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.PROJECT, getWizardContext());
			final String dataModelName = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.DATA_MODEL_NAME, getWizardContext());
			final String targetNamespace = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.TARGET_NAMESPACE, getWizardContext());
			
			AddToDataModelUtils.addToModel(monitor, project, dataModelName, targetNamespace, m_attributes, m_mappings);
		}
		finally {
			monitor.done();
		}
		
		return true;
	}
	
	private void buildPanel() {
		setLayout(new BorderLayout());
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.SummaryWizardPanel_summary);
		builder.text(GHMessages.SummaryWizardPanel_reviewWhat);
		builder.icon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/images/Ecore.gif" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		add(builder.build(), BorderLayout.NORTH);
		add(getBodyComponent(), BorderLayout.CENTER);
	}
	
	private Component getBodyComponent() {
		// The entity set is kept only for the summary display; addToModel receives just the
		// attributes and the mappings.
		final SortedSet<String> entites = new TreeSet<String>();
		// The fields are assigned here, before retrieveInfoFromTree fills them, so they are
		// non-null whenever processFinish runs.
		m_attributes = new TreeMap<String, SortedMap<String, String>>();
		m_mappings = new LinkedList<PairValue<? extends List<String>, ? extends List<String>>>();
		
		final DefaultMutableTreeNode root = AddToDataModelWizard.getContextAttribute(AddToDataModelWizard.ContextKeys.ROOT, getWizardContext());
		AddToDataModelUtils.retrieveInfoFromTree(root, entites, m_attributes, m_mappings);
		
		JComponent summaryLabel = SummaryComponent.create(entites, m_attributes);
		summaryLabel.setBorder(GeneralGUIUtils.emptyBorder());
		// The label sits in a scroll pane so that a long summary scrolls instead of being clipped.
		// The compound border frames it with a lowered bevel inside an empty margin.
		JComponent scrollPane = new JScrollPane(summaryLabel);
		scrollPane.setBorder(
				BorderFactory.createCompoundBorder(
						GeneralGUIUtils.emptyBorder(), 
						BorderFactory.createLoweredBevelBorder()));
		return scrollPane;
	}
}
