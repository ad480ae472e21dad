/*
 * A wizard step that lets the user set how many times each repeating message structure in an
 * operation's schema should occur in generated tests, and choose how those counts are combined. A
 * tree table backed by StructureTreeModel shows schema min-max bounds and an editable occurrences
 * value for each non-root message node; the model seeds these values from minOccurs. On Next, the
 * panel stores the occurrence lists, the usage map and the chosen mode in the wizard context, then
 * returns a cached ContentsConfigurationPanel. loadWizardContext reads the mode and a node filter
 * back. Toggling the optional-fields checkbox rewrites 0/1 values in the model and stores a
 * settings copy carrying the new flag in the context.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator;
import com.talnoro.ghTester.component.model.testgeneration.MEPTestGenerator.GenerationMode;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

class StructureConfigurationPanel extends WizardPanel {

	private JCheckBox includeOptionalFields;

	/**
	 * Both radio buttons are grouped in X_buildPanel, so at most one is selected; next() reads
	 * only the max-coverage button and treats anything else as minimal coverage.
	 */
	private JRadioButton m_jrbMinimalCoverage, m_jrbMaxCoverage;
    private JTreeTable m_treeTable;
    /**
     * Holds the occurrence text for each node, keyed by display path; both the table and the
     * checkbox listener read and write it.
     */
    private final StructureTreeModel m_messageModel;

    private final Project m_project;
    private final IApplicationItem m_operation;

    private ContentsConfigurationPanel m_contentsPanel;

    /**
     * Used here to build the schema root and passed on unchanged to the contents panel.
     */
    private final MessageFieldNodeSettings m_editingSettings;

    /**
     * Construct the panel
     *
     */
    public StructureConfigurationPanel(final Project project, final IApplicationItem operation, final boolean _includeOptionalFields, final MessageFieldNodeSettings editingSettings) {
        m_project = project;
        m_operation = operation;
        m_editingSettings= editingSettings;

        // The model seeds each non-root message node with its minOccurs. When optional fields are
        // included, a minOccurs of 0 becomes "1"; a minOccurs of 2 stays "2" either way.
        m_messageModel = new StructureTreeModel(TestGenerationUtils.generateRootNodeFromSchema(project, operation.getID(), editingSettings), _includeOptionalFields);
        X_buildPanel();
        // The checkbox starts unselected, so passing true fires its item listener here, after the
        // model and table already exist.
        getIncludeOptionalFields().setSelected(_includeOptionalFields);
    }


    private void X_buildPanel() {
        final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.StructureConfigurationPanel_structuralConfiguration);
        b.text(GHMessages.StructureConfigurationPanel_pleaseByTheRange);

        final JScrollPane pane = new JScrollPane(getTreeTable());
        pane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // Columns are preferred, a 200-pixel gap, preferred; rows are preferred, a 5-pixel gap,
        // preferred. With the cells below, max coverage sits top left, minimal coverage under it,
        // and the checkbox to the right of max coverage.
        final double[][] layout = {{TableLayout.PREFERRED, 200, TableLayout.PREFERRED},{TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}};

        final JPanel options = new JPanel (new TableLayout(layout));
        options.setBorder(new CompoundBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder(GHMessages.StructureConfigurationPanel_option)), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        final ButtonGroup bg = new ButtonGroup();
        bg.add(getJrbMaxCoverage());
        bg.add(getJrbMinimalCoverage());
        // Max coverage is the default until loadWizardContext restores a stored mode.
        getJrbMaxCoverage().setSelected(true);

        options.add(getJrbMaxCoverage(),"0,0");
        options.add(getJrbMinimalCoverage(),"0,2");
        options.add(getIncludeOptionalFields(),"2,0");

        final JPanel gui = new JPanel(new BorderLayout());
        gui.add(options, BorderLayout.NORTH);

        setLayout(new BorderLayout());
        add(b.build(), BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        add(gui, BorderLayout.SOUTH);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.wizard.WizardPanel#canFinish()
     */
    @Override
    public boolean canFinish() {
    	// Returning false forces the user through Next to the contents step.
    	return false; // custom behaviour as we have next
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.wizard.WizardPanel#hasNext()
     */
    @Override
    public boolean hasNext() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.wizard.WizardPanel#loadWizardContext(com.talnoro.wizard.WizardContext)
     */
    @Override
    public void loadWizardContext(final WizardContext context) {
    	// restore the user's earlier choices when returning to this panel
    	GenerationMode mode = (GenerationMode) context.getAttribute("tests.structure.mergeMode");
    	// With no stored mode, both calls pass false; a grouped radio button cannot be deselected
    	// this way, so the current choice stays.
    	getJrbMaxCoverage().setSelected(mode == GenerationMode.ALL_COMBINATIONS);
    	getJrbMinimalCoverage().setSelected(mode == GenerationMode.MINIMAL_COVERAGE);

		// The filter changes which nodes the tree shows, so the tree is expanded again afterwards
		// to keep the default depth visible.
		AbstractMEPTreeModel.NodeFilter filter= (AbstractMEPTreeModel.NodeFilter) context.getAttribute("tests.editingfilter");
    	if (filter!=null) {
    		m_messageModel.setFilter(filter);
         	X_expand();
		}
    };

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.wizard.WizardPanel#next()
     */
    @Override
    public WizardPanel next() {
        // These key strings must match exactly what later steps read.
        getWizardContext().setAttribute("tests.stuctureMap", m_messageModel.getOccurenceMappings());
        getWizardContext().setAttribute("tests.usageMap", m_messageModel.getUsageMap());

        GenerationMode mode = null;
        if (getJrbMaxCoverage().isSelected()) {
			mode= GenerationMode.ALL_COMBINATIONS;
		}else {
			mode= GenerationMode.MINIMAL_COVERAGE;
		}

        // Stored under the same key that loadWizardContext reads, so going back to this panel
        // restores the choice.
        getWizardContext().setAttribute("tests.structure.mergeMode", mode);
        return X_getNextPanel();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.wizard.WizardPanel#validateNext(java.util.List)
     */
    @Override
    public boolean validateNext(final List<String> error) {
    	// stopCellEditing commits a pending occurrences edit; if the editor refuses the value, the
    	// error is reported and Next is blocked.
    	if (m_treeTable.isEditing() && !m_treeTable.getCellEditor().stopCellEditing()) {
    		error.add(GHMessages.StructureConfigurationPanel_pleaseCloseEditor);
    		return false;
    	}

    	return true;
    }

    private WizardPanel X_getNextPanel() {
        // Created once and reused, so going back and forward keeps the contents panel's state.
        if (m_contentsPanel == null) {
            m_contentsPanel = new ContentsConfigurationPanel(m_project, m_operation, m_editingSettings);
        }
        return m_contentsPanel;
    }

    /**
     * This method initializes m_jrbMaxCoverage
     * 	
     * @return javax.swing.JRadioButton	
     */
    public JRadioButton getJrbMaxCoverage() {
        // Created lazily because X_buildPanel, next() and loadWizardContext all call this getter
        // and must share one instance.
        if (m_jrbMaxCoverage == null) {
            m_jrbMaxCoverage = new JRadioButton(GenerationMode.ALL_COMBINATIONS.getDisplayDescription());
        }
        return m_jrbMaxCoverage;
    }

    /**
     * This method initializes m_jrbMinimalCoverage
     * 	
     * @return javax.swing.JRadioButton	
     */
    public JRadioButton getJrbMinimalCoverage() {
        if (m_jrbMinimalCoverage == null) {
            m_jrbMinimalCoverage = new JRadioButton(GenerationMode.MINIMAL_COVERAGE.getDisplayDescription());
        }
        return m_jrbMinimalCoverage;
    }

    /**
     * This method initializes includeOptionalFields
     * 
     * @return javax.swing.JCheckBox
     */
    public synchronized JCheckBox getIncludeOptionalFields() {
        // The listener is attached only when the checkbox is created, so it is registered once.
        if (includeOptionalFields == null) {
            includeOptionalFields = new JCheckBox(MEPTestGenerator.GenerationMode.INCLUDE_OPTIONAL_FIELDS.getDisplayDescription());
            includeOptionalFields.addItemListener(e -> {
				// 1 when the box is ticked, 0 when it is cleared.
				int value = e.getStateChange() == ItemEvent.SELECTED ? 1 : 0;

				Map<String, List<Integer>> occurences = m_messageModel.getOccurenceMappings();

                occurences.forEach((k, v) -> {
					// For each list whose first entry is 0 or 1, that entry is removed and the new
					// value is appended.
					if (v.get(0) == 0 || v.get(0) == 1) {
						v.remove(0);
						v.add(value);
					}
				});

                m_messageModel.m_nodes.forEach((k, v) -> {
					// The occurrences text must be a plain integer here; a range such as "1-3"
					// would make parseInt throw NumberFormatException.
					int i = Integer.parseInt(m_messageModel.getValueAt(v, 2).toString());

					// Only optional nodes still at 0 or 1 are switched, so counts the user raised
					// to 2 or more are kept.
					if ((i == 0 || i == 1) && v.isOptional()) {
						m_messageModel.setValueAt(e.getStateChange() == ItemEvent.SELECTED ? "1" : "0", v, 2);
					}

					// Keys ending in a slash and digits, such as "a/b/3", are set to 0 when
					// unticked and to 1 when ticked, whether or not the node is optional.
					if (k.trim().matches(".*/\\d+$") && (e.getStateChange() != ItemEvent.SELECTED)) {
						m_messageModel.setValueAt("0", v, 2);
					}
					else if (k.trim().matches(".*/\\d+$") && (e.getStateChange() == ItemEvent.SELECTED)) {
						m_messageModel.setValueAt("" + value, v, 2);
					}
				});

				updateUI();
				// The null check skips the context update when the panel has no wizard context
				// yet, as during the constructor's setSelected call.
				if (getWizardContext() != null) {
					MessageFieldNodeSettings unwrappedMFNSettings = (MessageFieldNodeSettings) getWizardContext()
							.getAttribute("tests.unwrapped.mfnSettings");
					getWizardContext().setAttribute("tests.unwrapped.mfnSettings",
							copyMFNSettings(unwrappedMFNSettings, e.getStateChange() == ItemEvent.SELECTED ? true : false));
				}
			});
        }
        return includeOptionalFields;
    }

	/**
	 * Returns a settings object that delegates every method to mfnSettings except
	 * isIncludeOptionalFields, which returns the given flag. The wrapped object is not changed.
	 */
	private MessageFieldNodeSettings copyMFNSettings(final MessageFieldNodeSettings mfnSettings, boolean isIncludeOptionalFields) {
		return new MessageFieldNodeSettings() {

			@Override
			public boolean isAnyOrder() {
				return mfnSettings.isAnyOrder();
			}

			@Override
			public boolean isIgnoreAdditional() {
				return mfnSettings.isIgnoreAdditional();
			}

			@Override
			public boolean isIgnoreMissing() {
				return mfnSettings.isIgnoreMissing();
			}

			@Override
			public boolean isEnableTimeBasedValidation() {
				return mfnSettings.isEnableTimeBasedValidation();
			}

			@Override
			public void applySettingsInitially(MessageFieldNode node) {
				mfnSettings.applySettingsInitially(node);
			}

			@Override
			public void applySettingsFinally(MessageFieldNode node) {
				mfnSettings.applySettingsFinally(node);
			}

			@Override
			public void handleException(FactoryException e) {
				mfnSettings.handleException(e);
			}

			@Override
			public boolean isIncludeOptionalFields() {
				return isIncludeOptionalFields;
			}

			@Override
			public boolean isIncludeTextNodes() {
				return mfnSettings.isIncludeTextNodes();
			}

			@Override
			public int getOverridingOccurences(MessageFieldNode parent, AssocDef child) {
				return mfnSettings.getOverridingOccurences(parent, child);
			}

			@Override
			public Object getOverridingExpression(MessageFieldNode node) {
				return mfnSettings.getOverridingExpression(node);
			}

			@Override
			public int getMaxDepth() {
				return mfnSettings.getMaxDepth();
			}

			@Override
			public boolean isAlsoSetValue() {
				return mfnSettings.isAlsoSetValue();
			}
			
			@Override
			public int getMaxOptionalFields() {
				return mfnSettings.getMaxOptionalFields();
			}

			@Override
			public boolean showOptionalFieldLimitWarning() {
				return mfnSettings.showOptionalFieldLimitWarning();
			}

			@Override
			public void setSchemaPathPrefix(String schemaPathPrefix) {
				mfnSettings.setSchemaPathPrefix(schemaPathPrefix);
			}
		};


	}

    /**
     * Returns the tree table, creating it on first use.
     */
    public JTreeTable getTreeTable() {
        if (m_treeTable == null) {
            // Non-root message rows get the normal background and all other rows are grey,
            // matching ConfigureTestsTableCellRenderer below.
            m_treeTable = new JTreeTable(m_messageModel) {
                public Color getBackgroundColor(final Object value, final boolean isSelected, final int column) {
                    if (isSelected) {
                        return getSelectionBackground();
                    }

                    final MessageFieldNode node = (MessageFieldNode) value;
                    if (node.isMessage() && !MessageFieldNodes.isRoot(node)) {
                        return getBackground();
                    }
                    return Color.LIGHT_GRAY;
                }
            };
            m_treeTable.getTree().setCellRenderer(new MessageTreeRenderer());
            // Column indices follow StructureTreeModel: 0 is the tree, 1 the min-max text and 2
            // the editable occurrences.
            m_treeTable.getColumnModel().getColumn(2).setCellEditor(new NumberListCellEditor(this));
            // getColumnClass returns String for columns 1 and 2, so this renderer covers both.
            m_treeTable.setDefaultRenderer(String.class, new ConfigureTestsTableCellRenderer());
            m_treeTable.getColumnModel().getColumn(0).setPreferredWidth(350);
            m_treeTable.getColumnModel().getColumn(1).setMinWidth(110);
            m_treeTable.getColumnModel().getColumn(1).setMaxWidth(180);
            m_treeTable.getColumnModel().getColumn(2).setMinWidth(130);
            // Must run after m_treeTable is assigned, because X_expand reads it.
            X_expand();

        }
        return m_treeTable;
    }

    private void X_expand() {
    	// Expands from the model's root down to the depth given by WorkspaceExpansionLevel.
    	GeneralGUIUtils.expandToDepth(m_treeTable.getTree(), new TreePath(m_treeTable.getTree().getModel().getRoot()), (new WorkspaceExpansionLevel()).getDepth());
    }

    private class ConfigureTestsTableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Column 1 holds short bounds text such as "0 - *", so it is centred; other columns
            // align to the leading edge.
            if (column == 1) {
                setHorizontalAlignment(SwingConstants.CENTER);
            } else {
                setHorizontalAlignment(SwingConstants.LEADING);
            }

            if (!isSelected) {
                // The value in this cell is a string, so the node is read from column 0 of the
                // same row to choose the background.
                final MessageFieldNode node = (MessageFieldNode) table.getValueAt(row, 0);
                if (node != null) {
                    if (node.isMessage() && !MessageFieldNodes.isRoot(node)) {
                        setBackground(table.getBackground());
                    } else {
                        setBackground(Color.LIGHT_GRAY);
                    }
                }
            }

            return this;
        }
    }
}
