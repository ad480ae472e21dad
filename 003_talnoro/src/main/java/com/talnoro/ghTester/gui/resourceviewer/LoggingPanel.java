/*
 * Edits a resource's logging configuration: console detail level, results detail level and, for
 * test-suite resources only, a message clearance option. FACTORY builds one panel per viewer,
 * registers it so LOGGING_FIELD_CHANGED property changes reach that viewer, and wraps it in a page
 * whose applyChanges writes the controls back to the resource's configuration. The constructor
 * loads the current values into the controls before attaching edit listeners.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface.MessagesClearancePanel;
import com.talnoro.ghTester.logging.LoggingConfiguration;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel for editing the logging configuration of a resource.
 * 
 */
public class LoggingPanel extends JPanel {
	/** Title of the tab */
	public static final String TAB_NAME = GHMessages.LoggingPanel_logging;

	/** Factory for creating the logging page */
	public static final PageProviderFactory FACTORY = new AbstractPageProviderFactory(TAB_NAME) {
		@Override
		public PageProvider newInstance(final AbstractResourceViewer<?> viewer) {
			final LoggingPanel panel = new LoggingPanel(viewer.getResource());
			// Links this panel's LOGGING_FIELD_CHANGED events to the viewer, which is how edits
			// mark it as changed.
			AbstractResourceViewers.registerResourceChanger(viewer, LOGGING_FIELD_CHANGED, panel);
			return new ComponentPageProvider(getName(), panel) {
				@Override
				public void applyChanges() {
					panel.applyChanges();
                }
			};
		}
	};

	/** Field change ID used by this panel */
	public static final String LOGGING_FIELD_CHANGED = "loggingFieldChanged"; //$NON-NLS-1$

	private final EditableResource m_resource;
	/**
	 * Field initialisers run before the constructor body, so both combos exist when X_buildGUI
	 * adds them.
	 */
	private final JComboBox resultsWriterOptions = createLoggingCombo();
	private final JComboBox resultsLoggingLevel = createResultsLoggingLevelCombo();
    private final MessagesClearancePanel m_messagePanel;

    /**
     * Public and static so other panels can build the same console-level combo.
     */
    public static JComboBox createLoggingCombo() {
        return SwingFactory.createComboBoxForEnum(ConsoleWriter.Level.class, new String[]{GHMessages.LoggingPanel_none,
                GHMessages.LoggingPanel_normal, GHMessages.LoggingPanel_debug});
    }

    private JComboBox createResultsLoggingLevelCombo() {
        return SwingFactory.createComboBoxForEnum(ResultsWriter.ResultLoggingLevel.class, new String[]{GHMessages.LoggingPanel_full, GHMessages.LoggingPanel_summary});
    }
	
	/**
	 * Create the logging panel.
	 * 
	 * @param resource
	 *            the resource to use.
	 */
	LoggingPanel(final EditableResource resource) {
        // Only test suites get the clearance panel, preset from the configuration's current
        // clearance flag.
        if (resource instanceof TestSuiteResource) {
            m_messagePanel = new MessagesClearancePanel();
            m_messagePanel.setFreeUp(resource.getLoggingConfiguration().isClearance());
        } else {
            m_messagePanel = null;
        }
		this.m_resource = resource;
		X_buildGUI(X_getBorderTitle(resource));
		this.resultsWriterOptions.setSelectedItem(resource.getLoggingConfiguration().getLoggingLevel());
		this.resultsLoggingLevel.setSelectedItem(resource.getLoggingConfiguration().getResultsLoggingLevel());
		X_enableListeners();
	}

	/**
	 * A null title means neither group gets a titled border.
	 */
	private String X_getBorderTitle(final EditableResource resource) {
		if (resource instanceof TestSuiteResource) {
            return GHMessages.LoggingPanel_stubs;
		}

		return null;
	}

	private void X_enableListeners() {
		EditNotifier.create(new EditNotifier.OnEditHandler() {
			@Override
			public void onEdit() {
				// A null old value makes Component.firePropertyChange always fire, so each edit
				// reports both combo values even if unchanged.
				firePropertyChange(LOGGING_FIELD_CHANGED, null, resultsWriterOptions.getSelectedItem());
                firePropertyChange(LOGGING_FIELD_CHANGED, null, resultsLoggingLevel.getSelectedItem());
			}
		}, this);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		this.resultsWriterOptions.setEnabled(enabled);
        this.resultsLoggingLevel.setEnabled(enabled);
	}

	private void X_buildGUI(final String borderTitle) {
		// Three rows: results-level group at 0,0, console-level group at 0,2 and clearance panel
		// at 0,4.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }}));
		setBorder(GeneralGUIUtils.emptyBorder());
		
		final JPanel resultsLoggingLevelsPanel = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}, { TableLayout.PREFERRED } }));
		if (borderTitle != null) {
            // This group uses the test-suite title rather than borderTitle, but only when a title
            // is given.
            resultsLoggingLevelsPanel.setBorder(new TitledBorder(GHMessages.LoggingPanel_testSuite));
		}
		resultsLoggingLevelsPanel.add(new JLabel(GHMessages.LoggingPanel_testsDetailLevel), "0,0");
		resultsLoggingLevelsPanel.add(this.resultsLoggingLevel, "2,0");
		add(resultsLoggingLevelsPanel, "0,0");

		final JPanel panel = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}, { TableLayout.PREFERRED } }));
		if (borderTitle != null) {
			panel.setBorder(new TitledBorder(borderTitle));
		}
		panel.add(new JLabel(GHMessages.LoggingPanel_levelOfDetail), "0,0");
		panel.add(this.resultsWriterOptions, "2,0");
		add(panel, "0,2");

		if (m_messagePanel != null) {
		    add(m_messagePanel, "0,4");
		}
	}

	/**
	 * Get the resource and apply changes to it.
	 */
	public void applyChanges() {
		// Writes into the resource's existing configuration object rather than replacing it.
		final LoggingConfiguration logging = this.m_resource.getLoggingConfiguration();
		logging.setLoggingLevel((ConsoleWriter.Level) this.resultsWriterOptions.getSelectedItem());
		logging.setResultsLoggingLevel((ResultsWriter.ResultLoggingLevel) this.resultsLoggingLevel.getSelectedItem());
		// Resources without a clearance panel always get clearance set to false here.
		logging.setClearance(m_messagePanel != null ? m_messagePanel.isFreeUp() : false);
	}

	/**
	 * Get the resource used by this panel.
	 * 
	 * @return the resource model.
	 */
	public EditableResource getResource() {
		return this.m_resource;
	}
}
