/*
 * Builds the latency import form: start and end file pickers, a file format combo, a summarisation
 * period, a label, an ignore-out-of-range checkbox and a correlation-id combo backed by a
 * most-recently-used model. The constructor lays out the panels, loads earlier values from
 * workspace preferences, and then attaches an edit notifier that recomputes validity and fires an
 * "inValidState" property change. Callers read the values through the getters and call
 * persistPreferences to store them for the next time the panel opens.
 */
package com.talnoro.ghTester.timeseries.gui;

import com.talnoro.ghTester.gui.DoubleTextField;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.timeseries.latency.FileFormat;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.SwingFactory;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class LatencyImportPanel extends JPanel {

    /**
     * Each key gets the prefix "latencypanel.", so LABEL, for example, is stored under
     * "latencypanel.label".
     */
    private enum PrefKey {
        START_FILE("start.file"),
        END_FILE("end.file"),
		SUMMARY_PERIOD("summary.period"),
		LABEL("label"), 
		IGNORE_DATA("ignore.data");

        private String key;

        PrefKey(String key) {
            this.key = "latencypanel." + key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * These four overloads route String and boolean values through the shared workspace
     * preferences instance, using the prefixed PrefKey string.
     */
    private void setPreference(PrefKey key, String value) {
        WorkspacePreferences.getInstance().setPreference(key.getKey(), value);
    }

    private void setPreference(PrefKey key, boolean value) {
        WorkspacePreferences.getInstance().setPreference(key.getKey(), value);
    }

    private String getPreference(PrefKey key, String defVal) {
        return WorkspacePreferences.getInstance().getPreference(key.getKey(), defVal);
    }

    private boolean getPreference(PrefKey key, boolean defVal) {
        return WorkspacePreferences.getInstance().getPreference(key.getKey(), defVal);
    }

	/**
	 * Shared by both file pickers. When the picker being browsed is empty, it opens the chooser on
	 * the other picker's path, so the end file can be picked beside the start file. It reads
	 * fspStart and fspEnd, which are assigned after this field, but only on a button click, by
	 * which time both exist.
	 */
	private final FileSelectionPanel.FileChooserDisplayer displayer = new FileSelectionPanel.DefaultFileChooserDisplayer() {

        @Override
        protected JFileChooser setupJFileChooser(FileSelectionPanel fsp) {
            JFileChooser fc = new GHFileChooser();
			String filePathToSelect = fsp.getFilePath();
			
			if (StringUtils.isBlank(filePathToSelect)) {
                // Reference comparison tells which picker is browsing; if both paths are blank,
                // the blank path is kept.
                if (fsp == fspEnd && StringUtils.isNotBlank(fspStart.getFilePath())) {
					filePathToSelect = fspStart.getFilePath();
                } else if (fsp == fspStart && StringUtils.isNotBlank(fspEnd.getFilePath())) {
					filePathToSelect = fspEnd.getFilePath();
				}
			}
			
			fc.setAcceptAllFileFilterUsed(true);
			fc.setSelectedFile(new File(filePathToSelect));
			return fc;
		}

	};

	private final FileSelectionPanel fspStart = new FileSelectionPanel(new NonEmptyTextField(30), GHMessages.LatencyImportPanel_browse, displayer);
	private final FileSelectionPanel fspEnd = new FileSelectionPanel(new NonEmptyTextField(30), GHMessages.LatencyImportPanel_browse, displayer);
	private final JTextField jtfLabel = new NonEmptyTextField();
	private final DoubleTextField jtfPeriod = DoubleTextField.createUnsignedNonZero();
	private final JCheckBox jcbIgnoreOutOfRangeData = new JCheckBox(GHMessages.LatencyImportPanel_ignoreData);
	
	/**
	 * Built as a field initialiser, so the combo already exists when the constructor's
	 * createFilePanel adds it.
	 */
	private final JComboBox jcbFileFormat = createFileFormatComboBox();

	private static JComboBox createFileFormatComboBox() {
		JComboBox jcb = new JComboBox();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Adds one entry per FileFormat constant in declaration order; the model holds the enum
        // values themselves, so the selected item is a FileFormat.
        for (FileFormat format : FileFormat.values()) {
			model.addElement(format);
		}

        jcb.setModel(model);
        jcb.setRenderer(new DefaultListCellRenderer() {
			@Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Shows the enum name, except that PCAP shows the localised capture text; the
				// empty default leaves every other name as it is.
				FileFormat ff = (FileFormat) value;
                String strValue = ff.name();
				switch (ff) {
                    case PCAP:
						strValue = GHMessages.LatencyImportPanel_pcapCapture;
                    default:
				}
                return super.getListCellRendererComponent(list, strValue, index, isSelected, cellHasFocus);
			}

		});
		return jcb;
    }

    public LatencyImportPanel() {
        setLayout(new BorderLayout());

        JPanel filePanel = createFilePanel();
        filePanel.setBorder(SwingFactory.createTitledBorder(GHMessages.LatencyImportPanel_files));
        add(filePanel, BorderLayout.NORTH);

        JPanel settingsPanel = createImportSettingsPanel();
        settingsPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.LatencyImportPanel_importSettings));
        add(settingsPanel, BorderLayout.SOUTH);

        // Defaults are loaded before the validity listeners exist, so filling the fields raises no
        // "inValidState" event, and lastValidState stays false until the first edit recomputes it.
        setDefaults();

        // Placed between the file panel and the settings panel so that the tshark panel and combo
        // are built before validity is first computed.
        updateConfigPanel();

        addValidityListeners();
    }

	/**
	 * Valid only when the period parses as a double, both paths and the label are non-blank, and a
	 * correlation field is selected. For example, a period of "abc" returns false whatever the
	 * other fields hold.
	 */
	public boolean isInValidState() {
		try {
			Double.parseDouble(jtfPeriod.getText());
		} catch (NumberFormatException nfe) {
			return false;
		}
        if (StringUtils.isNotBlank(getStartFilePath()) && StringUtils.isNotBlank(getEndFilePath()) &&
                StringUtils.isNotBlank(getLabel()) && tsharkComboBox.getSelectedItem() != null) {
			return true;
		}
		return false;
	}

	private boolean lastValidState = false;
	
	/**
	 * Fires before updating lastValidState so the event carries the previous value; JComponent
	 * drops the event when old and new are equal, so listeners hear only transitions.
	 */
	private void setInValidState(boolean validState) {
		firePropertyChange("inValidState", lastValidState, validState);
		lastValidState = validState;
	}

	public String getStartFilePath() {
		return fspStart.getFilePath();
	}

	public String getEndFilePath() {
		return fspEnd.getFilePath();
	}

	public String getLabel() {
		return jtfLabel.getText();
	}

	
	public String getSummarisationPeriod() {
        return jtfPeriod.getText();
    }
	
	public boolean ignoreDataOutsideOfTestExecutionTime() {
		return jcbIgnoreOutOfRangeData.isSelected();
	}

    private void addValidityListeners() {
        // Registered on the whole panel; each edit it reports reruns the full validity check.
        EditNotifier.create(new EditNotifier.OnEditHandler() {
            @Override
            public void onEdit() {
				setInValidState(isInValidState());
			}

        }, this);
    }
	
	private JPanel createFilePanel() {
        JPanel jpFilePanel = new JPanel();
        // Labels go in column 0 and stretching controls in column 2; rows 0, 2 and 4 hold the
        // start file, end file and format, with 5-pixel gaps between them.
        double[][] fileLayout = new double[][] {
		        { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        jpFilePanel.setLayout(new TableLayout(fileLayout));

        jpFilePanel.add(new JLabel(GHMessages.LatencyImportPanel_startTimes), "0, 0");
		jpFilePanel.add(fspStart, "2, 0");

        jpFilePanel.add(new JLabel(GHMessages.LatencyImportPanel_endTimes), "0, 2");
		jpFilePanel.add(fspEnd, "2, 2");

        jpFilePanel.add(new JLabel(GHMessages.LatencyImportPanel_fileFormat), "0, 4");
		jpFilePanel.add(jcbFileFormat, "2, 4");
		
		return jpFilePanel;
	}
	
	private JPanel createImportSettingsPanel() {
        JPanel jpImportSettings = new JPanel();
        // Column 4 holds the seconds unit beside the period; the label field spans columns 2 to 4
        // and the checkbox spans columns 0 to 4 through the four-part constraints.
        double[][] importLayout = new double[][] {
		        { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        jpImportSettings.setLayout(new TableLayout(importLayout));

        jpImportSettings.add(new JLabel(GHMessages.LatencyImportPanel_summarisationPeriod), "0, 0");
		jpImportSettings.add(jtfPeriod, "2, 0");
        jpImportSettings.add(new JLabel(GHMessages.LatencyImportPanel_seconds), "4, 0");

        jpImportSettings.add(new JLabel(GHMessages.LatencyImportPanel_label), "0, 2");
		jpImportSettings.add(jtfLabel, "2, 2, 4, 2");

		jpImportSettings.add(jcbIgnoreOutOfRangeData, "0, 4, 4, 4");

		return jpImportSettings;
	}
	
	private void updateConfigPanel() {
		final JPanel jpConfig = new JPanel(new BorderLayout());
        jpConfig.setBorder(SwingFactory.createTitledBorder(GHMessages.LatencyImportPanel_config));
        // Added without a constraint, so BorderLayout places it in the centre, between the file
        // panel in the north and the settings panel in the south; invalidate marks the layout for
        // recalculation.
        add(jpConfig);

		jpConfig.add(createTSharkPanel());
		invalidate();
	}

    /**
     * Declared after the constructor, but field initialisers run before the constructor body, so
     * createTSharkPanel and isInValidState find the model and combo already built.
     */
    private final MRUComboBoxModel tsharkComboBoxModel = new MRUComboBoxModel("tshark_fields", UserProfile.getInstance(), 10);
	private final MRUComboBox tsharkComboBox = new MRUComboBox(tsharkComboBoxModel);

	public String getCorrelationIdField() {
        final Object sel = tsharkComboBox.getSelectedItem();
        // Returns null when nothing is selected or the selection is not a String.
        if (!(sel instanceof String)) {
            return null;
        }

        return (String) sel;
	}

    public void persistPreferences() {
        String selected = getCorrelationIdField();
        // A selected field is added to the MRU model before the other values are written to
        // workspace preferences under their PrefKey names.
        if (selected != null) {
			tsharkComboBoxModel.addElement(selected);
		}

        setPreference(PrefKey.START_FILE, getStartFilePath());
        setPreference(PrefKey.END_FILE, getEndFilePath());
        setPreference(PrefKey.LABEL, getLabel());
        setPreference(PrefKey.SUMMARY_PERIOD, getSummarisationPeriod());

        setPreference(PrefKey.IGNORE_DATA, ignoreDataOutsideOfTestExecutionTime());
	}

	private JPanel createTSharkPanel() {
		JPanel tsharkPanel = new JPanel();
        double[][] tsharkLayout = new double[][] {
		        { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED } };
        tsharkPanel.setLayout(new TableLayout(tsharkLayout));
		
        tsharkPanel.add(new JLabel(GHMessages.LatencyImportPanel_correlationIdField), "0, 0");
		tsharkPanel.add(tsharkComboBox, "2, 0");
		
		// Preselects index 0 only when the model is non-empty; otherwise the combo starts with no
		// selection, and isInValidState returns false until one is chosen.
		if (tsharkComboBoxModel.getSize() > 0) {
			tsharkComboBox.setSelectedIndex(0);
		}
		return tsharkPanel;
	}

	private void setDefaults() {
        // Absent preferences fall back to a period of "1.0", empty paths and label, and an
        // unchecked checkbox.
        jtfPeriod.setText(getPreference(PrefKey.SUMMARY_PERIOD, "1.0"));

        fspStart.setFilePath(getPreference(PrefKey.START_FILE, ""));
        fspEnd.setFilePath(getPreference(PrefKey.END_FILE, ""));
        jtfLabel.setText(getPreference(PrefKey.LABEL, ""));

		jcbIgnoreOutOfRangeData.setSelected(getPreference(PrefKey.IGNORE_DATA, false));
	}
}
