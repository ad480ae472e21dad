/*
 * Last step of the masking wizard: it reads the field action group that an earlier step stored in
 * the wizard context under "configured_action_group", and on finish adds it as a mask on the given
 * node. The scope component decides whether that mask is schema specific. The checkbox then
 * chooses whether the event viewer rebuilds all events or only the selected one.
 * initialiseFromWizardContext must run before finish, otherwise the group passed to addMask is
 * null.
 */
package com.talnoro.schema.dataMasking.gui.wizard;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.rule.gui.NodeDrivenRuleScopeComponent;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class FinalWizardPanel extends WizardPanel {

	static final String NAME = "final"; //$NON-NLS-1$
	
	/**
	 * Field initialisers run before the constructor body, so the checkbox already exists when
	 * build() places it. It starts selected, so by default every event is rebuilt.
	 */
	private final JCheckBox m_applyToAllCheckBox = buildApplyToAllCheckBox();
	
	private final MessageFieldNode m_node;
	private final EventViewerPanel m_eventViewerPanel;
	private final NodeDrivenRuleScopeComponent m_namespaceComponent;
	
	/**
	 * Not final because it is set only in initialiseFromWizardContext, after construction.
	 */
	private FieldActionGroup m_fieldActionGroup;
	
	FinalWizardPanel(MessageFieldNode node, EventViewerPanel eventViewerPanel) {
		this.m_node = node;
		this.m_eventViewerPanel = eventViewerPanel;
		// The scope component is driven by this single node only.
		this.m_namespaceComponent = new NodeDrivenRuleScopeComponent(Collections.singleton(this.m_node));
		
		build();
	}

	@Override
	public boolean canFinish() {
		// This step asks for no further input, so finishing is always allowed and validation never
		// blocks it.
		return true;
	}

	@Override
	public boolean validateFinish(List<String> messages) {
		return true;
	}

	@Override
	public void finish() {
		// The mask is added before the rebuild below, so the rebuilt view reflects it.
		DataMaskUtils.addMask(this.m_node, this.m_fieldActionGroup, this.m_namespaceComponent.isSchemaSpecific());
		
		// Refresh the current view accordingly.
		if (this.m_applyToAllCheckBox.isSelected()) {
			this.m_eventViewerPanel.rebuildEvents();			
		} else {			
			this.m_eventViewerPanel.rebuildSelectedEvent();
		}
	}

	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		this.m_fieldActionGroup = (FieldActionGroup) context.getAttribute("configured_action_group"); //$NON-NLS-1$
	}
	
	private void build() {
		setLayout(new BorderLayout());
		
		add(buildBannerPanel(), BorderLayout.NORTH);
		add(buildComponent(), BorderLayout.CENTER);		
	}
	
	private BannerPanel buildBannerPanel() {
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();

		builder.title(GHMessages.FinalWizardPanel_finalConf);
		builder.text(GHMessages.FinalWizardPanel_configureHowYouApply);
		builder.icon(DataMaskConstants.ICON);

		return builder.build();
	}
	
	private Component buildComponent() {
		// Both TableLayouts have 5-pixel gutters around one filling column. The inner panel has
		// preferred-height rows at indexes 1 and 3, with a 5-pixel gap at row 2 between them.
		JPanel root = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.FILL, 5 }, { 5, TableLayout.PREFERRED, 5 } }));
		JPanel panel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.FILL, 5 }, { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		panel.setBorder(SwingFactory.createTitledBorder(GHMessages.FinalWizardPanel_maskApp));
		// Constraints read "column, row": the checkbox goes in row 1 and the scope component in
		// row 3.
		panel.add(this.m_applyToAllCheckBox, "1, 1"); //$NON-NLS-1$
		panel.add(this.m_namespaceComponent.getComponent(), "1, 3"); //$NON-NLS-1$
		root.add(panel, "1, 1"); //$NON-NLS-1$
		
		return root;
	}
	
	private JCheckBox buildApplyToAllCheckBox() {
		JCheckBox checkBox = new JCheckBox(GHMessages.FinalWizardPanel_applyToExistingEvent);
		checkBox.setSelected(true);
		
		return checkBox;		
	}

}
