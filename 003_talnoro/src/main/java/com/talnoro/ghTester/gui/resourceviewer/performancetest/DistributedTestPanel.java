/*
 * Swing panel that edits one DistributedTestModel inside a performance test editor, using four
 * tabs for execution settings, engines, input mappings and documentation. The constructor builds
 * the widgets, attaches the listeners, then fills the widgets from the model. Each listener writes
 * one value back into the model and calls fireDataChanged, which drops events while m_surpressFire
 * is set during internal refreshes. The mappings tab is loaded lazily, once, in a progress-dialog
 * job the first time it is selected. redoLayout swaps the execution-parameter card to match the
 * parent performance test's load profile type, and dispose releases the engines model, mapper and
 * mappings panel.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorUtils;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.gui.TestDataColumnSelector;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.performance.TimeUnitComboBox;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.runprofileeditor.MappingsPanel;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.MapperEvent;
import com.talnoro.ghTester.mapper.MapperListener;
import com.talnoro.ghTester.mapper.Mapping;
import com.talnoro.ghTester.mapper.MissingTestDataMapping;
import com.talnoro.ghTester.mapper.TestDataMapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.performance.agent.EngineRenderingStrategy;
import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.performance.model.LoadDistributionType;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagExpressions;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DistributedTestPanel extends ConfigurationPanel {

	private final JTabbedPane m_tabs = new JTabbedPane();
	/**
	 * Bounded to 1..Integer.MAX_VALUE by the factory call in the constructor, as is m_jtInstances;
	 * m_jtfStepValue is created with no bounds.
	 */
	private final ScrollingTagAwareTextField m_jtfStartLevel;
	private final ScrollingTagAwareTextField m_jtfStepValue;
	private final TimeUnitComboBox m_jcbStartLevelUnits = new TimeUnitComboBox(false);
    private final TimeUnitComboBox m_jcbTargetIterationUnits = new TimeUnitComboBox(false);
    private final JComboBox m_jcbTargetIterationsColumn = new JComboBox();
    private final JTextField m_jtfTestName = new JTextField();
	private final JButton m_jbRemoveAgent = new JButton(GHMessages.DistributedTestPanel_delete1);
	private final ScrollingTagAwareTextField m_jtInstances;
	private final JTable m_engineTable = new JTable();
	private final JTextArea m_jtaDescription = new JTextArea();
	private final DistributedTestModel m_model;
	private final EnginesTableModel m_enginesTableModel;
	private final MappingsPanel m_mappingsPanel;
	private final JTextField m_jtfOwner = new JTextField(); 
	private final PerformanceTestModel m_performanceTest;
	private final Project m_project;
	private final EditableResource m_resource;
	/**
	 * Card names are the load profile types' external ids as strings, so X_buildGUI and redoLayout
	 * must build the names the same way.
	 */
	private final CardLayout m_parameterCards = new CardLayout();
	private final JPanel m_parameterPanel = new JPanel(m_parameterCards);
	private final PerformanceTestEditor m_parent;
	private final ComponentTreeModel m_unfilteredModel;
	/**
	 * Created only when m_showParameterPanel is false, so every use is null-checked.
	 */
	private JCheckBox m_jcbTerminateTestOnFailure;
	
	private CustomDocumentListener m_descriptionListener;
	private CustomDocumentListener m_ownerListener;
	private CustomDocumentListener m_testNameListener;
	private CustomDocumentListener m_startLevelListener;
	private CustomItemListener m_startLevelUnitsListener;
    private CustomDocumentListener m_stepValueListener;
    private CustomItemListener m_targetIterationUnitsListener;
    /**
     * Kept as a field because redoLayout calls its doUpdate directly to push the rebuilt column
     * selection into the model.
     */
    private CustomItemListener m_targetIterationColumnListener;
	private CustomDocumentListener m_instancesListener;
	/**
	 * When false, the instances field and terminate checkbox are shown in the details panel and
	 * the execution-parameter panel is left out.
	 */
	private boolean m_showParameterPanel = true;
	// block data change events while the models are being refreshed internally
	private volatile boolean m_surpressFire = false;
	private ResourceSelectionPanel m_selectionPanel;
	private final ApplicationModelUIStateModel m_stateModel;

	/**
	 * Flips from false to true once, the first time the mappings tab is selected, so the test data
	 * load and TestDataGroupBy.connect run only once.
	 */
	private final AtomicBoolean testDataSetLoaded = new AtomicBoolean();

	private final LoadDistributionSelectorFactory m_loadDistributionSelectorFactory;

    /**
     * Holds the group-by column selector whose panel is handed to MappingsPanel at construction,
     * but whose listeners are only attached later by connect.
     */
    private class TestDataGroupBy {
        private final TestDataColumnSelector m_tdcs = TestDataColumnSelector.newAllowBlank();

        public final JPanel selectorPanel = new JPanel();
        
        /**
         * Touches only its own fields, which is what allows this object to be created as a field
         * initializer before the constructor body assigns m_mappingsPanel and m_model.
         */
        public TestDataGroupBy() {

            selectorPanel.setLayout(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, 5, TableLayout.FILL},
                    {TableLayout.PREFERRED}}));
            
            selectorPanel.add(new JLabel(GHMessages.DistributedTestPanel_groupDataByColumn), "0,0");
            selectorPanel.add(m_tdcs, "2,0");
        }

        /**
         * Must run after construction because it reads m_mappingsPanel and m_model; it is invoked
         * from the mappings-tab job, where m_surpressFire is set, so the initial setSelectedColumn
         * does not surface as an edit.
         */
        public void connect() {
            m_tdcs.updateModel(m_mappingsPanel.getCurrentTestDataSet());
            
            // Each time the mappings panel reports a new data set, the selector's column list is
            // rebuilt and the current choice is written back to the model.
            m_mappingsPanel.addPropertyChangeListener("dataSet", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    m_tdcs.updateModel((DataSource) evt.getNewValue());
                    X_updateGroupById();
                }
            });
            
            m_tdcs.setSelectedColumn(m_model.getRunProfileProperties().getGroupDataByID());
            
            m_tdcs.addItemListener(new CustomItemListener() {
                @Override
                public void doUpdate() {
                    X_updateGroupById();    
                }
            });
        }

        private void X_updateGroupById() {
            // the TDCS uses a blank item and an unset (i.e. a test data field with a null column name)
            String newId = m_tdcs.isNoColumnSelected() ? null : m_tdcs.getSelectedColumn();
            
            // Example: choosing the blank item stores null as the group-by id, while choosing
            // column "Region" stores "Region".
            m_model.getRunProfileProperties().setGroupDataByID(newId);
            fireDataChanged();
        }
    }
    
    /**
     * Field initializers run in declaration order before the constructor body, so this exists
     * before m_mappingsPanel is built with its selectorPanel.
     */
    private final TestDataGroupBy m_testDataGroupBy = new TestDataGroupBy();

	/**
	 * @param model
	 *            The distributed test model used for configuration.
	 */
	public DistributedTestPanel( final PerformanceTestEditor parent, 
								 final Project project,
                                 final EditableResource resource, 
                                 final PerformanceTestModel ptModel,
                                 final DistributedTestModel model, 
                                 final boolean showParameterPanel,
                                 final ComponentTreeModel unfilteredModel,
                                 final ApplicationModelUIStateModel stateModel) {
		// Fields are assigned first because X_buildGUI, X_addActions and X_populateData all read
		// them.
		m_parent = parent;
		m_project = project;
		m_resource = resource;
		m_model = model;
		m_performanceTest = ptModel;
		m_showParameterPanel = showParameterPanel;
		m_unfilteredModel = unfilteredModel;
		m_stateModel = stateModel;
		m_enginesTableModel = new EnginesTableModel(project, m_model);
		m_loadDistributionSelectorFactory = new LoadDistributionSelectorFactory();
		m_engineTable.setModel(m_enginesTableModel);
		final ProjectTagDataStore ptStore = new ProjectTagDataStore(m_project);
		m_jtfStartLevel = ScrollingTagAwareTextFields.createIntegerTextField(1, Integer.MAX_VALUE, ptStore);
		m_jtfStepValue = ScrollingTagAwareTextFields.createIntegerTextField(ptStore);
		m_jtInstances = ScrollingTagAwareTextFields.createIntegerTextField(1, Integer.MAX_VALUE, ptStore);

		// The group-by selector panel is embedded in the mappings panel, which is why
		// m_testDataGroupBy is created before this call.
		m_mappingsPanel = new MappingsPanel( resource, 
                                             unfilteredModel, 
                                             m_stateModel, 
                                             model.getRunProfileProperties(), 
                                             m_resource.getID(), 
                                             m_testDataGroupBy.selectorPanel);
		
		// Any mapping change reaches fireDataChanged, so during the mappings-tab job the refresh's
		// own events are dropped by m_surpressFire.
		m_model.getRunProfileProperties().getMapper().addTagMapperListener(new MapperListener() {

			public void mapperDataChanged(MapperEvent event) {
				fireDataChanged();
			}
		});

		m_loadDistributionSelectorFactory.setSelectedType(model.getLoadDistributionType());

		// Order matters: X_buildGUI creates m_selectionPanel and the terminate checkbox that
		// X_addActions registers listeners on, and population comes last so the widgets already
		// exist.
		X_buildGUI();
		X_addActions();
		X_populateData(m_model);
	}

	/**
	 * Releases the engines table model, closes the run profile's mapper and disposes the mappings
	 * panel.
	 */
	public void dispose() {
		m_enginesTableModel.dispose();
		m_model.getRunProfileProperties().getMapper().close();
		m_mappingsPanel.dispose();
	}

	/**
	 * Returns the model this panel uses to configure a distributed test.
	 * 
	 * @return The model this panel uses to configure a distributed test.
	 */
	public DistributedTestModel getModel() {
		return m_model;
	}

	/**
	 * Returns the tag data store of the referenced resource only when it is a TestDefinition; any
	 * other resource type or any exception during lookup yields null.
	 */
	private TagDataStore X_loadTagDataStore(String testID) {
		TagDataStore tds;
		try {
			EditableResource er = m_project.getApplicationModel().getEditableResource(testID);
			if (!(er instanceof TestDefinition)) {
				return null;
			}
			
			TestDefinition td = (TestDefinition) er;
			return td.getTagDataStore();
		}catch (Exception e) {
			tds = null;
		}
		
		return tds;
	}

	/**
	 * Initialises components with the model's data.
	 * 
	 * @param model
	 *            the model to get data from.
	 */
	private void X_populateData(DistributedTestModel model) {
		m_jtaDescription.setText(model.getDescription());
		m_jtfOwner.setText(model.getOwner());
		m_selectionPanel.setResourceReference(model.getTestReference());
		m_jtfTestName.setText(model.getName());

		m_jtfStartLevel.setText(model.getStartLevel().getExpression());
		m_jtfStepValue.setText(model.getStepValue().getExpression());

		// Reapplies the engines model that the constructor already set on the table.
		m_engineTable.setModel(m_enginesTableModel);
		m_jtInstances.setText(model.getNumInstances().getExpression());
		if (m_jcbTerminateTestOnFailure != null) {
			final IterateActionParameter rpp = model.getRunProfileProperties();
			m_jcbTerminateTestOnFailure.setSelected(!rpp.isContinueOnFail());
		}
	}

	private void X_addActions() {
		m_jbRemoveAgent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks for confirmation before deleting; any answer other than yes leaves the
				// engine list unchanged.
				final int x = GeneralGUIUtils
						.showConfirmYesNo(GHMessages.DistributedTestPanel_areYousure, GHMessages.DistributedTestPanel_delete2, DistributedTestPanel.this);
				if (x == JOptionPane.YES_OPTION) {
					if (m_engineTable.getSelectedRow() != -1) {
						int[] rows = m_engineTable.getSelectedRows();
						// JTable returns selected rows in ascending order, so deleting from the
						// last index down keeps each remaining index pointing at its row if
						// removal shifts later entries up; for rows {1,3}, 3 goes first, then 1.
						for (int i = rows.length - 1; i >= 0; i--) {
							m_model.removeEngineID(rows[i]);
						}
					}
				}
			}
		});
		
		// A new test reference also swaps the mapper's tag data store to the new test's store,
		// which is null when the resource is not a TestDefinition.
		m_selectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                m_model.setTestReference(m_selectionPanel.getResourceReference());
                m_model.getRunProfileProperties().getMapper().setTagDataStore(X_loadTagDataStore(m_selectionPanel.getResourceID()));
                fireDataChanged();
            }
		});

		m_descriptionListener = new CustomDocumentListener() {

			@Override
			public void doUpdate() {
				m_model.setDescription(m_jtaDescription.getText());
				fireDataChanged();
			}
		};

		m_jtaDescription.getDocument().addDocumentListener(m_descriptionListener);

		m_ownerListener = new CustomDocumentListener() {
			public void doUpdate() {
				m_model.setOwner(m_jtfOwner.getText());
				fireDataChanged();
			}
		};

		m_jtfOwner.getDocument().addDocumentListener(m_ownerListener);
		
		m_testNameListener = new CustomDocumentListener() {
			public void doUpdate() {
				m_model.setName(m_jtfTestName.getText());
				fireDataChanged();
			}
		};

		m_jtfTestName.getDocument().addDocumentListener(m_testNameListener);
		
		// Non-integer text raises NumberFormatException, which is swallowed so the previous start
		// level stays in the model while a change is still fired.
		m_startLevelListener = new CustomDocumentListener() {

			public void doUpdate() {
				if (m_model == null) {
					return;
				}
				
				try {
					m_model.setStartLevel(new TagExpressions.IntTagExpression(m_jtfStartLevel.getText()));
				} catch (final NumberFormatException e) {
					// if the value is not an int, just ignore.
				}

				fireDataChanged();
			}
		};
		
		m_jtfStartLevel.getDocument().addDocumentListener(m_startLevelListener);

		m_startLevelUnitsListener = new CustomItemListener() {

			public void doUpdate() {
				m_model.setStartLevelUnits(m_jcbStartLevelUnits.getSelectedTimeUnit());
				fireDataChanged();
			}
		};
		m_jcbStartLevelUnits.addItemListener(m_startLevelUnitsListener);
		
		// Same pattern as the start level: unparseable text keeps the old step value but still
		// fires a change.
		m_stepValueListener = new CustomDocumentListener() {

			public void doUpdate() {

				if (m_model == null) {
					return;
				}
				
				try {
					m_model.setStepValue(new TagExpressions.IntTagExpression(m_jtfStepValue.getText()));
				} catch (final NumberFormatException e) {
					// if the value is not an int, just ignore. 
				}
				
				fireDataChanged();
			}
		};

		m_jtfStepValue.getDocument().addDocumentListener(m_stepValueListener);

		// Selecting a different test data set in the mappings panel stores its reference in the
		// run profile properties.
		m_mappingsPanel.getSelectionPanel().addPropertyChangeListener("resourceSelected",new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				m_model.getRunProfileProperties().setTestDataSetReference(
                        m_mappingsPanel.getTestDataSetReference());
				fireDataChanged();
			}
		});
		
		m_targetIterationColumnListener = new CustomItemListener() {
		    @Override
            public void doUpdate() {
		        // String.valueOf turns the selected column into the stored text form of the
		        // target-iteration column.
		        m_model.setTargetIterationColumn(
		                String.valueOf(m_jcbTargetIterationsColumn.getSelectedItem()));
		        fireDataChanged();
            }
		};
		m_jcbTargetIterationsColumn.addItemListener(m_targetIterationColumnListener);
		
		m_targetIterationUnitsListener = new CustomItemListener() {
		    @Override
            public void doUpdate() {
		        m_model.setTargetIterationUnits(m_jcbTargetIterationUnits.getSelectedTimeUnit());
		        fireDataChanged();
		    }
		};
		m_jcbTargetIterationUnits.addItemListener(m_targetIterationUnitsListener);

		m_instancesListener = new CustomDocumentListener() {

			public void doUpdate() {
				try {
					// Text that is not an integer leaves the previous instance count in the model,
					// but a change is still fired.
					m_model.setNumInstances(new TagExpressions.IntTagExpression(m_jtInstances.getText()));
				} catch (final NumberFormatException e) {
					// if the value is not an int, just ignore.
				}
				fireDataChanged();
			}
		};

		m_jtInstances.getDocument().addDocumentListener(m_instancesListener);

		// Checked means terminate, so continue-on-fail is stored as the negation of the checkbox
		// state.
		if (m_jcbTerminateTestOnFailure != null) {
			m_jcbTerminateTestOnFailure.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					final IterateActionParameter rpp = m_model.getRunProfileProperties();
					rpp.setContinueOnFail(!m_jcbTerminateTestOnFailure.isSelected());
					fireDataChanged();
				}

			});
		}

		// The factory reports the chosen distribution type as the new value of its "selectedType"
		// property, which is cast and stored in the model.
		m_loadDistributionSelectorFactory.addPropertyChangeListener("selectedType", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				m_model.setLoadDistributionType((LoadDistributionType)evt.getNewValue());
				fireDataChanged();
			}
		});

		m_tabs.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				final Object comp = m_tabs.getSelectedComponent();
				if (comp == m_mappingsPanel) {
					// compareAndSet lets only the first selection of the mappings tab start the
					// load; later selections skip it.
					if (testDataSetLoaded.compareAndSet(false, true)) {
						
						JobInfo jobInfo = new JobInfo(GHMessages.DistributedTestPanel_loadingTestDataMappings,
								             GHMessages.DistributedTestPanel_loadingTestDataMappings, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$

						ProgressDialog dialog 
						   = new ProgressDialogBuilder(jobInfo)
								   						.parent(m_parent.getOwnerForDialog())
								   						.delays(2000, 0)
								   						.build();
						
		                // The job refreshes the run profile's mapper against the current test's
		                // tag data store and test data set, then connects the group-by selector,
		                // with change events suppressed throughout.
		                dialog.invokeAndWait(new Job(GHMessages.DistributedTestPanel_loadingTestDataMappings) {

		                    @Override
		                    protected IStatus run(IProgressMonitor monitor) {
								m_surpressFire = true;
								try {
									final IterateActionParameter rpp = m_model.getRunProfileProperties();
									// Make sure the mapping panel is in a good state and up to date,
									// i.e. the mappings have refreshed to correctly be able to access
									// all the test data columns
									final CursorMapper mapper = rpp.getMapper();
									// close the existing mapper before it is refreshed below
									mapper.close();
									
									TagDataStore tds = X_loadTagDataStore(m_model.getTestID());
									 
									// only want real business with cursor if tag datastore is available
								    Cursor cursor = null;
								    
								    // Without a tag data store no cursor is fetched; with one, a
								    // failed lookup is logged at FINEST and the cursor stays null.
								    if(tds != null) {
								    	// the test data set may not be found, in which case the cursor stays null
								        try {
								            final TestDataSetOptions tdso = TestDataSetOptions.createUsingProjectEnvironment(tds, m_project);
								            cursor = CursorUtils.fetchCursorForEditableResource( DistributedTestPanel.this,
								                                                                 m_project.getApplicationModel().getEditableResource(rpp.getTestDataSetID()), 
								                                                                 tdso, 
								                                                                 new NullProgressMonitor(), 
								                                                                 true);
								        } catch (Exception e) {
								            Logger.getLogger(this.getClass().getName()).log ( Level.FINEST, "Exception getting cursor: " + e, e);
								        }
								    }
								    
									// When the test has tags but no cursor could be obtained, the
									// mappings are refreshed with a null cursor and then patched
									// from a clone taken beforehand.
									if (cursor == null && tds != null) {
										Mapper invalidMappings = rpp.getMapper().createClone();
										mapper.refresh(tds, cursor);
										// go over based on current tag data store and replace
										// any mappings that no longer have relevant test data columns
										for (String tagName : TagDataStores.getMutableNames(tds)) {
											Mapping mapping = invalidMappings.getMapping(tagName);
											// a test data mapping
											if (mapping != null && mapping.getType() == Mapping.TEST_DATA) {
												String colName = ((TestDataMapping) mapping).getColumnName();
												mapper.setMapping(tagName, new MissingTestDataMapping(colName));
											}
										}
									} else {
										// Reached when a cursor exists or when tds is null; the
										// refresh is then called with whatever tds and cursor are
										// at hand.
										rpp.getMapper().refresh(tds, cursor);
									}
									
									m_testDataGroupBy.connect();
									
									return Status.OK_STATUS;
								} finally {
									m_surpressFire = false;
								}
		                    }
		                });
					}
				}
			}

		});
	}

	@Override
	protected void fireDataChanged() {
		// Drops the event entirely rather than deferring it, so changes made while suppressed are
		// never reported.
		if (!m_surpressFire) {
			super.fireDataChanged();
		}
	}



    /**
     * Row 0 holds the start level and its time unit, row 2 the step value spanning columns 2 to 6,
     * and row 4 a load-distribution combo from the shared factory.
     */
    private JPanel X_createConstantGrowthPanel() {
        final double[][] executionParametersLayout = new double[][]{
                {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};

        final JPanel executionParametersPanel = new JPanel(new TableLayout(executionParametersLayout));
        
        executionParametersPanel.add(new JLabel(GHMessages.DistributedTestPanel_initialTarget), "0,0");
        executionParametersPanel.add(m_jtfStartLevel, "2,0");
        executionParametersPanel.add(new JLabel(GHMessages.DistributedTestPanel_per), "4,0");
        executionParametersPanel.add(m_jcbStartLevelUnits, "6,0");
        executionParametersPanel.add(new JLabel(GHMessages.DistributedTestPanel_increPerPhase), "0,2");
        executionParametersPanel.add(m_jtfStepValue, "2,2,6,2");
        executionParametersPanel.add(new JLabel(LoadDistributionSelectorFactory.SELECTOR_LABEL), "0,4");
        executionParametersPanel.add(m_loadDistributionSelectorFactory.createLoadDistributionComboBox(), "2,4,6,4");
        
        return executionParametersPanel;
    }

    /**
     * Row 0 pairs the target-iteration time unit with the column combo, and row 2 holds a second
     * load-distribution combo created by the same factory.
     */
    private JPanel X_createExternallyDefinedPanel() {
        final double[][] externallyDefinedLayout = new double[][]{
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
        
        final JPanel externallyDefinedPanel = new JPanel(new TableLayout(externallyDefinedLayout));
        
        externallyDefinedPanel.add(new JLabel(GHMessages.DistributedTestPanel_targetIter), "0,0");
        externallyDefinedPanel.add(m_jcbTargetIterationUnits, "2,0");
        externallyDefinedPanel.add(new JLabel(GHMessages.DistributedTestPanel_readFromColumn), "4,0");
        externallyDefinedPanel.add(m_jcbTargetIterationsColumn, "6,0");
        externallyDefinedPanel.add(new JLabel(LoadDistributionSelectorFactory.SELECTOR_LABEL), "0,2");
        externallyDefinedPanel.add(m_loadDistributionSelectorFactory.createLoadDistributionComboBox(), "2,2,6,2");
        
        return externallyDefinedPanel;
    }
    
    private void X_buildGUI() {
        
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		final JPanel mainPanel  = new JPanel(new TableLayout(new double[][]
		                                           {{TableLayout.FILL},
		                                            {TableLayout.PREFERRED, 10, TableLayout.PREFERRED}
		                                           }));
		
		mainPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
        final JPanel detailsPanel = new JPanel(new TableLayout(new double[][] {
                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        
		detailsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
				5));

		
		detailsPanel.add(new JLabel(GHMessages.DistributedTestPanel_name), "0,0");
		detailsPanel.add(m_jtfTestName, "2,0");

		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_project);
		builder.setUnfilteredModel(m_unfilteredModel);
		builder.setStateModel(m_stateModel);
		builder.setSelectableTypes(new HashSet<>(m_model.getSupportedResourceTypes()));
		builder.setReferencedId(m_resource.getID());
		
		m_selectionPanel = builder.build();
		
		detailsPanel.add(new JLabel(GHMessages.DistributedTestPanel_testPath), "0,2");
		detailsPanel.add(m_selectionPanel, "2,2");

		// Instances and terminate-on-failure are offered only in this mode, filling rows 6 and 4
		// of the details panel.
		if (!m_showParameterPanel) {
			detailsPanel.add(m_jtInstances, "2,6");
			detailsPanel.add(new JLabel(GHMessages.DistributedTestPanel_instances), "0,6");

			m_jcbTerminateTestOnFailure = new JCheckBox("");
			
			final JLabel fLabel = new JLabel(GHMessages.DistributedTestPanel_terminate);
			detailsPanel.add(fLabel, "0,4");
			detailsPanel.add(m_jcbTerminateTestOnFailure, "2,4");
			String terminateText = GHMessages.DistributedTestPanel_ifThisIsSelected;
			fLabel.setToolTipText(terminateText);
			m_jcbTerminateTestOnFailure.setToolTipText(terminateText);
		}

        m_parameterPanel.setBorder(new CompoundBorder(BorderFactory
                .createTitledBorder(GHMessages.DistributedTestPanel_executionParam), BorderFactory.createEmptyBorder(
                5, 5, 5, 5)));
        // Both cards are added even when the parameter panel itself is not placed in the main
        // panel.
        m_parameterPanel.add(X_createConstantGrowthPanel(), Integer.toString(PerformanceTestModel.LoadProfileType.CONSTANT_GROWTH.getExternalId()));
        m_parameterPanel.add(X_createExternallyDefinedPanel(), Integer.toString(PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED.getExternalId()));
		final JPanel enginePanel = X_createEnginePanel();

		mainPanel.add(detailsPanel, "0,0");
		if (m_showParameterPanel) {
		    mainPanel.add(m_parameterPanel, "0,2");
		}
		
		final JPanel documentationPanel = new JPanel(new BorderLayout());
		documentationPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
        final JPanel descriptionPanel = new JPanel(new BorderLayout());
        descriptionPanel.setBorder(new CompoundBorder(
                BorderFactory.createTitledBorder(GHMessages.DistributedTestPanel_description), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        descriptionPanel.add(new JScrollPane(m_jtaDescription), BorderLayout.CENTER);

        final JPanel ownerPanel = new JPanel(new BorderLayout());
        ownerPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.DistributedTestPanel_owner),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        ownerPanel.add(m_jtfOwner, BorderLayout.CENTER);
        
        documentationPanel.add(descriptionPanel, BorderLayout.CENTER);
        documentationPanel.add(ownerPanel, BorderLayout.SOUTH);
		
		final JScrollPane pane = new JScrollPane(mainPanel);
		pane.setBorder(null);
		// Tab indices follow this order, execution 0, engines 1, input mapping 2, documentation 3,
		// which is what setSelectedTabIndex addresses.
		m_tabs.addTab(GHMessages.DistributedTestPanel_execution, pane);
		m_tabs.addTab(GHMessages.DistributedTestPanel_engines, enginePanel);

		m_tabs.addTab(GHMessages.DistributedTestPanel_inputMapping, m_mappingsPanel);
		GuideAccessibles.setGuideAccessibleContainerName(m_mappingsPanel, "mappings");
		
		m_tabs.addTab(GHMessages.DistributedTestPanel_documentation, documentationPanel);
		add(m_tabs, BorderLayout.CENTER);
		// Only column 0 gets the resource renderer, and the header is removed so the table shows
		// just the engine rows.
		m_engineTable.getColumnModel().getColumn(0).setCellRenderer(new EnginesTableCellRenderer(m_project));
		m_engineTable.setTableHeader(null);
	}

	/**
	 * The table spans all three columns of row 0; the add and remove buttons sit at columns 2 and
	 * 4 of the bottom row.
	 */
	private JPanel X_createEnginePanel() {
		final double[][] size = new double[][] { { TableLayout.FILL, 5,
				TableLayout.PREFERRED, 5, TableLayout.PREFERRED },// columns
				{ TableLayout.FILL, 5, TableLayout.PREFERRED } };// rows

		final JPanel ret = new JPanel(new TableLayout(size));

		ret.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		AddEnginesAction enginesAction = new AddEnginesAction();

		ret.add(new JScrollPane(m_engineTable), "0,0,4,0");
		ret.add(new JButton(enginesAction), "2,2");
		ret.add(m_jbRemoveAgent, "4,2");

		return ret;
	}

	public void setSelectedTabIndex(int index) {
		// Negative indices are ignored; an index past the last tab is passed to JTabbedPane, which
		// throws IndexOutOfBoundsException.
		if (index >= 0) {
			if (m_tabs != null)
				m_tabs.setSelectedIndex(index);
		}
	}

	public void addTabPaneChangeListener(ChangeListener listener) {
		if (m_tabs != null)
			m_tabs.addChangeListener(listener);
	}

	/**
	 * Picks the card and refreshes only the widgets belonging to the active load profile type:
	 * time unit plus column list for externally defined, start-level unit otherwise.
	 */
	public void redoLayout() {
	    PerformanceTestModel.LoadProfileType lpt = m_performanceTest.getLoadProfileType();

	    if (lpt == PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED) {
	        // rebuild the column model from the current test data set
	        m_jcbTargetIterationUnits.setSelectedTimeUnit(m_model.getTargetIterationUnits());
	        // The rebuilt list reads the current test data set's columns, so this must be called
	        // after that set changes for the list to be current.
	        m_jcbTargetIterationsColumn.setModel(X_createColumnSelectionModel());

	        // push the selected column into the model without firing a change
	        m_surpressFire = true;
	        // Copies the combo's current selection into the model while the flag blocks the change
	        // event.
	        m_targetIterationColumnListener.doUpdate();
	        m_surpressFire = false;
	    } else {
	        m_jcbStartLevelUnits.setSelectedTimeUnit(m_model.getStartLevelUnits());
	    }

		m_parameterCards.show(m_parameterPanel, Integer.toString(lpt.getExternalId()));
	}
	
    /**
     * Builds a fresh column list, leaving it empty when there is no test data set reference and
     * logging any exception at WARNING while returning the entries added so far.
     */
    private ComboBoxModel X_createColumnSelectionModel() {
        final DefaultComboBoxModel newModel = new DefaultComboBoxModel();
        try {
            final ResourceReference ref = m_performanceTest.getTestDataSetReference();
            if (ref != null) { // If no test data set is selected, no column
                               // names are available so let the empty model
                               // through
                List<String> colNames = m_parent.getLoadProfileColumnNames(ref,
                    X_loadTagDataStore(m_selectionPanel.getResourceID()));
                final String cCol = m_model.getTargetIterationColumn();
                // Null names are skipped. DefaultComboBoxModel selects the first element added
                // when nothing is selected, so for columns A, B, C with stored column B, A is
                // selected first and then replaced by B; with no match A stays.
                for (final String columnName : colNames) {
                    if (columnName != null) {
                        newModel.addElement(columnName);
                        if (columnName.equals(cCol)) {
                            newModel.setSelectedItem(columnName);
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, "Could not build column list", ex);
        }
        return newModel;
    }
	
	/**
	 * Swing rendering with one reused label: the superclass call computes selection colours, which
	 * are copied onto the label before it is returned.
	 */
	private class EnginesTableCellRenderer extends DefaultTableCellRenderer {
		private final ResourceLabel m_renderingComponent;

		public EnginesTableCellRenderer(Project project) {
			// don't want any extra over the label
			m_renderingComponent = new ResourceLabel(project);
			m_renderingComponent.setRenderingMode(EngineRenderingStrategy.INSTANCE);
			m_renderingComponent.setBorder(null);
			// Opaque so the copied background colour is actually painted.
			m_renderingComponent.setOpaque(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			// Column 0 values are engine resource ids, cast to String and shown through the engine
			// rendering strategy.
			if (column == 0) {
				m_renderingComponent.setResourceID((String) value);
				m_renderingComponent.setForeground(super.getForeground());
				m_renderingComponent.setBackground(super.getBackground());
			}

			return m_renderingComponent;
		}
	}

	private class AddEnginesAction extends AbstractAction {
	
		public AddEnginesAction() {
			super(GHMessages.DistributedTestPanel_add);
	
		}


		/**
		 * The dialog is given the engine ids already used by the performance test; a null
		 * selection adds nothing, otherwise each selected node's id is added to the model.
		 */
		public void actionPerformed(ActionEvent e) {
			IStructuredSelection selection = null;

			selection = AgentUtils.selectEngines(GeneralGUIUtils
					.getWindowForParent(DistributedTestPanel.this),
					DistributedTestPanel.this.m_project, 
					DistributedTestPanel.this.m_unfilteredModel,
					DistributedTestPanel.this.m_performanceTest.getUsedEngineIDs());

			if (selection != null) {
				Iterator<?> itr = selection.toList().iterator();
	
				while (itr.hasNext()) {
					// Every selected element is cast to IComponentNode, so the selection is
					// expected to contain only component nodes.
					IComponentNode n = (IComponentNode) itr.next();
					m_model.addEngineID(n.getID());
				}
			}
		}
	}
}
