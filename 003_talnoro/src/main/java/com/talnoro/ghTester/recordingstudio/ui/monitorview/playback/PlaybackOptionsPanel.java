/*
 * Shows and edits the playback settings held in a PlaybackModel: environment, stop on error,
 * pacing mode and interval, and rule running. The model is the source of truth. Each control's
 * listener writes its value into the model, calls refreshPanel to re-sync every control and the
 * summary from it, and fires a PLAYBACK_PROPERTY change so an owner can react. refreshPanel also
 * enables the pacing mode only when pacing is on, and the interval only when pacing is on with
 * INTERVAL pacing. Owners should call optionsAreValid before using the settings, since the
 * interval field's error state is tracked only in this panel.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import com.talnoro.ghTester.environment.ui.EnvironmentComboBox;
import com.talnoro.ghTester.gui.DoubleTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.Waits;
import com.talnoro.utils.genericGUI.LookAndFeelTweaks;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.utils.gui.ErrorWidgetListener;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;

/**
 * The panel with the playback options
 */
@SuppressWarnings("serial")
final class PlaybackOptionsPanel extends JPanel {
	
	/**
	 * Every change this panel fires uses this one property name, so listeners get no hint which
	 * option changed and should re-read the model. As with any firePropertyChange, an event whose
	 * old and new values are equal and non-null is not delivered.
	 */
	public static final String PLAYBACK_PROPERTY = "playbackProperty";

	private final JCheckBox stopOnError = new JCheckBox(GHMessages.PlaybackOptionsPanel_stopOnErr);
	private final JCheckBox usePacing = new JCheckBox(GHMessages.PlaybackOptionsPanel_enablePacing);
	
	private final JComboBox pacingType = getPacingTypeCombo();
	private final JLabel pacingTypeLabel = new JLabel(GHMessages.PlaybackOptionsPanel_pacingMode);
	
	private final ErrorTextField secondsField;
	private final JLabel secondsLabel = new JLabel(GHMessages.PlaybackOptionsPanel_pacingPeriod);
	
	
	private final JCheckBox runRules = new JCheckBox(GHMessages.PlaybackOptionsPanel_runRules);
	private final EnvironmentComboBox environment;
	
	private final JTextArea playbackSummary = createSummaryPanel();
	private final PlaybackModel model;
	
	/**
	 * Mirrors the interval field's error state as reported by its ErrorWidgetListener. It starts
	 * true because no error has been reported yet.
	 */
	private boolean intervalFieldIsValid = true;
	private final Project project;
	
	/**
	 * Builds a text area styled as a multi-line label, two rows tall, to hold the generated
	 * summary.
	 */
	private static JTextArea createSummaryPanel() {
		JTextArea textArea = new JTextArea();
		LookAndFeelTweaks.makeMultilineLabel(textArea);
		textArea.setRows(2);
		return textArea;
	}
	
	private static JComboBox getPacingTypeCombo() {
		JComboBox comboBox = new JComboBox(PlaybackPacingType.values());
		
		// The super call sets colours, focus and a default toString text. The two known pacing
		// types then get localized text, and any other value keeps the default.
		comboBox.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				if (value instanceof PlaybackPacingType) {
					switch((PlaybackPacingType)value) {
					case ORIGINAL_DELTAS:
						setText(GHMessages.PlaybackOptionsPanel_useOriginal);
						break;
					case INTERVAL:
						setText(GHMessages.PlaybackOptionsPanel_waitBetween);
						break;
					}
				}
				
				return this;
			}}
		);
		
		return comboBox;
	}
	
	public PlaybackOptionsPanel(PlaybackModel model, Project project) {
		this.model = model;
		this.project = project;
		secondsField = DoubleTextField.createUnsignedNonZero();
		// Sets the field's preferred width to 100 pixels while keeping its natural height.
		secondsField.setPreferredSize(new Dimension(100, secondsField.getPreferredSize().height));
		((DoubleTextField) secondsField).setGlobalisation(true);
		environment = EnvironmentComboBox.create(project);
		// Listeners are attached last so that the initial sync in refreshPanel neither writes back
		// into the model nor fires property changes.
		buildGUI();
		refreshPanel();
		addListeners();
	}


	/**
	 * Returns false only when pacing is on, a pacing type other than ORIGINAL_DELTAS is chosen and
	 * the interval field reports an error. For example, with ORIGINAL_DELTAS selected a bad
	 * interval is ignored, and refreshPanel disables the field in that mode.
	 */
	public boolean optionsAreValid() {
		if (usePacing.isSelected() &&  pacingType.getSelectedItem() != PlaybackPacingType.ORIGINAL_DELTAS && !intervalFieldIsValid) {
			return false;
		}
		return true;
	}


	private void buildGUI() {
		final int GAP = 5;
		
		// In the outer grid the columns are label, gap, a filling middle, gap and a trailing
		// column. Content rows sit at indices 0, 2, 4, 6 and 8 with gap rows between them, and the
		// last row fills so the summary takes the spare height.
		double[][] layout = new double[][]{
				{TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.FILL, GAP, TableLayout.PREFERRED},
				{TableLayout.PREFERRED,	GAP, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.FILL}};
		
		setLayout(new TableLayout(layout));
		
		add(new JLabel(GHMessages.PlaybackOptionsPanel_environment), "0,0");
		// Spans columns 2 to 6 so the combo takes all the width to the right of its label.
		add(environment, "2,0,6,0");
		
		add(stopOnError, "0,2,6,2");
		
		// Column 0 is a fixed 40-pixel indent, and the first and last rows have zero height. The
		// checkbox spans from column 0, so only the mode and interval rows are indented under it.
		JPanel pacingPanel = new JPanel(new TableLayout(new double[][]{{40, TableLayout.PREFERRED, GAP, TableLayout.FILL, 0}, {0, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, GAP, TableLayout.PREFERRED, 0}}));
		pacingPanel.add(usePacing, "0,1,3,1");
		pacingPanel.add(pacingTypeLabel,"1,3");
		pacingPanel.add(pacingType, "3,3");
		pacingPanel.add(secondsLabel, "1,5");
		pacingPanel.add(secondsField, "3,5");
		add(pacingPanel, "0,4,6,4");
		
		
		add(runRules, "0,6,6,6");
		
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new BorderLayout());
		summaryPanel.add(playbackSummary, BorderLayout.CENTER);
		summaryPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.PlaybackOptionsPanel_playbackSummary, true));
		
		add(summaryPanel, "0,8,6,8");
	}

	private void addListeners() {
		stopOnError.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean oldValue = model.isStopOnError();
				boolean newValue = stopOnError.isSelected();
				
				model.setStopOnError(stopOnError.isSelected());
				firePropertyChange(PLAYBACK_PROPERTY, oldValue, newValue);
				refreshPanel();
			}
		});
		
		usePacing.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean oldValue = model.isUsePacing();
				boolean newValue = usePacing.isSelected();
				
				model.setUsePacing(usePacing.isSelected());
				refreshPanel();
				firePropertyChange(PLAYBACK_PROPERTY, oldValue, newValue);				
			}
		});
		
		pacingType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				PlaybackPacingType oldValue = model.getPacingType();
				Object newValue = pacingType.getSelectedItem();
				
				model.setPacingType((PlaybackPacingType)newValue);
				refreshPanel();
				
				firePropertyChange(PLAYBACK_PROPERTY, oldValue, newValue);				
			}
		});
		
		// Updates the model and the summary on every edit, but not through refreshPanel.
		// refreshPanel would call setText on this same field from inside its own document
		// notification, which a Swing document rejects.
		secondsField.getDocument().addDocumentListener(new DocumentAdapter(){

			@Override
			public void removeUpdate(DocumentEvent e) {
				model.setPacingIntervalInSeconds(secondsField.getText());
				
				playbackSummary.setText(generateSummaryText());	
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				model.setPacingIntervalInSeconds(secondsField.getText());
				
				playbackSummary.setText(generateSummaryText());
			}
		});
		
		secondsField.addListener(new ErrorWidgetListener() {		
			@Override
			public void errorStateChange(boolean inErrorState) {
				intervalFieldIsValid = !inErrorState;
				// Old and new values always differ here, so this change is always delivered and
				// owners can re-check optionsAreValid.
				firePropertyChange(PLAYBACK_PROPERTY, !inErrorState, inErrorState);
			}
		});
		
		runRules.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean oldValue = model.isRunningRules();
				boolean newValue = runRules.isSelected();
				
				model.setRunningRules(runRules.isSelected());
				refreshPanel();
				firePropertyChange(PLAYBACK_PROPERTY, oldValue, newValue);					
			}
		});
		
		environment.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				String oldValue = model.getEnvironmentId();
				String newValue = environment.getSelectedId();
				
				model.setEnvironmentId(environment.getSelectedId());
				refreshPanel();
				firePropertyChange(PLAYBACK_PROPERTY, oldValue, newValue);
			}
		});
	}
	
	/**
	 * Copies every model value into the controls and rebuilds the summary. The pacing mode is
	 * enabled only when pacing is on, and the interval field and its label only when pacing is on
	 * and the type is INTERVAL.
	 */
	private void refreshPanel() {
		stopOnError.setSelected(model.isStopOnError());
		usePacing.setSelected(model.isUsePacing());
		pacingTypeLabel.setEnabled(model.isUsePacing());
		pacingType.setEnabled(model.isUsePacing());
		pacingType.setSelectedItem(model.getPacingType());
		
		secondsField.setText(model.getPacingIntervalInSeconds());
		secondsField.setEnabled(model.isUsePacing() && model.getPacingType() == PlaybackPacingType.INTERVAL);
		
		secondsLabel.setEnabled(model.isUsePacing() && model.getPacingType() == PlaybackPacingType.INTERVAL);
		runRules.setSelected(model.isRunningRules());
		
		environment.setSelectedItem(model.getEnvironmentId());
		
		playbackSummary.setText(generateSummaryText());
	}
	
	/**
	 * Picks one of two messages. Without pacing the arguments are the event count and the
	 * environment's display name. With pacing they are the same two plus the model's sleep time,
	 * formatted by Waits.formatMilliseconds.
	 */
	private String generateSummaryText() {
		if (!model.isUsePacing()) {
			return MessageFormat.format(
					GHMessages.PlaybackOptionsPanel_eventReplayedUsingEnvironment,
					model.getEventCount(), project.getEnvironmentRegistry().getEnvironmentDisplayName(model.getEnvironmentId()));
		} else {
			return MessageFormat.format(
					GHMessages.PlaybackOptionsPanel_eventReplayedUsingEnvironment2,
					model.getEventCount(), project.getEnvironmentRegistry().getEnvironmentDisplayName(model.getEnvironmentId()), Waits.formatMilliseconds(model.getThreadSleepTime()));
		}
	}

}
