/*
 * Wizard step that adds a sequence to a database stub: the user types or picks a sequence name in
 * an editable combo box and enters a numeric start value. Before the panel is shown, processInit
 * opens a JDBC connection from the stub's parameters and lists the sequences in the default
 * schema, sorted case-insensitively. It fills the combo box with their names and records each
 * start value in startValues, so picking an existing name fills in its start. validateNext rejects
 * empty names, names already in the stub and non-integer starts; process then creates the sequence
 * and records it in the report handed to the summary panel.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.SequenceHelper;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IProgressMonitor;

class AddSequenceWizardPanel extends DatabaseStubWizardPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Created in buildBody and appended to by processInit, which assumes buildBody has already
	 * run.
	 */
	private DefaultComboBoxModel nameModel;
	private JComboBox name;
	private final JTextField start = new JTextField();
	/**
	 * Maps each database sequence name to the start value found for it; filled by processInit and
	 * read when the name selection changes.
	 */
	private final Map<String, Integer> startValues = new HashMap<String, Integer>();
	/**
	 * The same report instance records the created sequence in process and is passed to the
	 * SummaryWizardPanel built by next().
	 */
	private final JDBCReport report = new SimpleReport();
	
    /**
     * Static, so all instances share one banner, configured once by the static initializer below.
     */
    private static BannerPanel.BannerBuilder addSequenceBanner = new BannerPanel.BannerBuilder();
    static {
        addSequenceBanner.title(GHMessages.AddSequenceWizardPanel_addSequence);
        addSequenceBanner.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_add.png")); //$NON-NLS-1$
        addSequenceBanner.text(GHMessages.AddSequenceWizardPanel_addASequence);
    }
    
	/**
	 * Construct an add sequence wizard panel.
	 * 
	 * @param resource the DB stub resource
	 * @param dbParameters the user's db (connection) parameters
	 * @param action the action responsible for launching the parent wizard
	 */
	AddSequenceWizardPanel(DatabaseStubResource resource,
					DbConnectionPoolParameters dbParameters,
					AbstractEditAction action) {
		super(resource, dbParameters, addSequenceBanner, action);

		buildPanel();
	}
	
	@Override
	protected JComponent buildBody() {
		JPanel panel = new JPanel();
		// Column spec is label, 5-pixel gap, field filling the rest; row spec is name row, 5-pixel
		// gap, start row, so "2,2" is the field column on the start row.
		panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		nameModel = new DefaultComboBoxModel();
		name = new JComboBox(nameModel);
		// Editable so a name not in the database list can be typed; getSelectedItem then returns
		// the typed text.
		name.setEditable(true);
		
		final JLabel nameLabel = new JLabel(GHMessages.AddSequenceWizardPanel_name);
		panel.add(nameLabel, "0,0"); //$NON-NLS-1$
		panel.add(name, "2,0"); //$NON-NLS-1$

		final JLabel startLabel = new JLabel(GHMessages.AddSequenceWizardPanel_startValue);
		panel.add(startLabel, "0,2"); //$NON-NLS-1$
		panel.add(start, "2,2"); //$NON-NLS-1$
		
		start.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(final KeyEvent e) {
				// Any typed character that is not a digit is consumed, so a minus sign cannot be
				// typed; pasted text is not filtered, which is why validateNext still parses the
				// value.
				char c = e.getKeyChar();
				if (!Character.isDigit(c)) {
					e.consume();
				}
			}
		});
		
		name.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only the latter is handled. A typed name with no recorded value leaves the
				// start field unchanged.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String selection = (String) name.getSelectedItem();
					Integer value = startValues.get(selection);
					if (value != null) {
						start.setText(value.toString());
					}
				}
			}
		});

		return panel;
	}

	/**
	 * Always true because next() always returns a summary panel.
	 */
	public boolean hasNext() {
		return true;
	}

	/**
	 * Runs the same checks as Next with a throwaway list, so Finish is enabled exactly when the
	 * input is valid; the messages are discarded.
	 */
	public boolean canFinish() {
		List<String> problems = new ArrayList<String>();
		return (validateNext(problems));
	}

	@Override
	public boolean validateFinish(final List<String> problems) {
		return (validateNext(problems));
	}

	@Override
	public WizardPanel next() {
		AbstractWizardPanel next = new SummaryWizardPanel(project, params, builder, report, action);
		return (next);
	}

	@Override
	public boolean validateNext(final List<String> problems) {
		// Check the name
		String newName = (String) name.getSelectedItem();
		// Null when nothing has been typed or selected yet.
		if ((newName == null) || (newName.length() == 0)) {
			problems.add(GHMessages.AddSequenceWizardPanel_pleaseEnterAName);

			return (false);
		}

		// Duplicates are checked against the stub's own sequences with case-sensitive equals, so a
		// name listed from the database passes as long as the stub does not already hold it.
		for (DatabaseStubResource.SequenceSummary seq : resource.getSequenceSummary()) {
			if (newName.equals(seq.getName())) {
				// Found a sequence with this name
				problems.add(MessageFormat.format(GHMessages.AddSequenceWizardPanel_sequenceAlreadyExist, newName));

				return (false);
			}
		}

		String newStart = start.getText();
		if ((newStart == null) || (newStart.length() == 0)) {
			problems.add(GHMessages.AddSequenceWizardPanel_pleaseEnterAStart);

			return (false);
		}

		try {
			// Parsed only as a check: digits-only input can still overflow int, e.g. "3000000000"
			// throws here and is rejected.
			Integer.parseInt(newStart);
		} catch (NumberFormatException e) {
			problems.add(GHMessages.AddSequenceWizardPanel_theStartValue);
			return (false);
		}

		return (true);
	}
	
	
    @Override
    public boolean requiresProcessing() {
        return true;
    }
    
    @Override
    public void process(final IProgressMonitor monitor) {
        try {
            String newName = (String) name.getSelectedItem();
            // Relies on validateNext having passed; any exception from parsing or creation goes to
            // action.handleException.
            Integer newStart = Integer.parseInt(start.getText());
            resource.createSequence(newName, newStart);
            report.sequenceCreated(newName);
        } catch (Exception e) {
            action.handleException(e);
        } finally {
            // Runs on success and failure; this method never calls beginTask itself.
            monitor.done();
        }
    }

    @Override
    public boolean processInit(final IProgressMonitor monitor) {
    	Connection connection = null;
    	
        // Three units of work: opening the connection, listing sequences, and filling the model.
        monitor.beginTask(GHMessages.AddSequenceWizardPanel_checkingForExistingSeq, 3);
        try {
        	DbConnectionFactory factory = new DbConnectionFactory();
        	connection = factory.getConnection(params);
        	
            monitor.worked(1);
            VendorSupport support = VendorSupport.getVendorSupport(connection);
            SequenceHelper helper = new SequenceHelper(support);
            // Only sequences in the vendor's default schema for this connection are listed.
            Collection<IdentifiedTable> tables = helper.getSequences(connection, support.getDefaultSchema(connection), params.getURL());
            monitor.worked(1);
            
            List<IdentifiedTable> existingSequences = new ArrayList<IdentifiedTable>();
            existingSequences.addAll(tables);
            // Case-insensitive order, e.g. "alpha", "Beta", "carrot" rather than "Beta" first.
            Collections.sort(existingSequences, new Comparator<IdentifiedTable>() {
                @Override
                public int compare(final IdentifiedTable o1, final IdentifiedTable o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            for (IdentifiedTable t : existingSequences) {
            	// This local shadows the combo box field inside the loop; after the loop, name
            	// refers to the field again.
            	String name = t.getName();
                nameModel.addElement(name);
                // The start value is looked up on the same open connection, one lookup per
                // sequence.
                startValues.put(name, helper.findStartValue(connection, t));
            }
            // ugly hack to give the initial panel display the correct start value
            // depending on what name was chosen
            String selection = (String) name.getSelectedItem();
            Integer value = startValues.get(selection);
            if (value != null) {
            	start.setText(value.toString());
            }
            monitor.worked(1);
            return (true);
        } catch (Exception e) {
            // On failure the error is reported through the action and the method falls through to
            // return false.
            action.handleException(e);
        } finally {
        	try {
        		// The connection is closed whether or not the listing succeeded; close errors are
        		// swallowed so they do not replace the result.
        		if (connection != null && !connection.isClosed()) {
        			connection.close();
        		}
        	} catch (SQLException ex) {
        		// ignored
        	}
        }
        return (false);
    }

    

}
