/*
 * Displays an IDoc transport monitor's recording-studio settings: poll interval, start-now flag,
 * start date and time, duration with units, and IDoc patterns. restoreState reads them from the
 * recording_studio_config child that SapMonitorProvider writes for SAP service components.
 * layoutPanel places the controls on a grid and then disables or locks each one, so the editor
 * only shows values. The listeners rescale the duration when its units change, and tie the start
 * and duration controls to the start-now flag.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.config.Config;
import com.talnoro.functionN.CollectionsFn;
import com.talnoro.functionN.Lists;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.gui.TimeUnitCombo;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.utils.genericGUI.DateTimeChooser.DateTimeChooser;
import com.talnoro.utils.genericGUI.NumericDocument;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class IDocTransportMonitorEditor extends IDocMonitorEditor {
  private final JCheckBox fromNow;
  private final DateTimeChooser startTime;
  private final JTextField duration;
  private final JTextArea patterns;
  private final TimeUnitCombo durationUnits;

  IDocTransportMonitorEditor() {
    fromNow = new JCheckBox();
    startTime = new DateTimeChooser();
    duration = new JTextField();
    duration.setDocument(new NumericDocument(NumericDocument.INTEGER, true));

    durationUnits = new TimeUnitCombo(TimeUnit.SECONDS, TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS);
    // Rescales the shown duration from the previous unit to the newly selected one. For example, 2
    // in HOURS switched to MINUTES shows 120, and because TimeUnit.convert truncates, 90 in
    // MINUTES switched to HOURS shows 1.
    durationUnits.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        duration.setText(String.valueOf(durationUnits.getSelectedTimeUnit()
            .convert(Long.parseLong(duration.getText()), durationUnits.getPreviousSelection())));
      }
    });

    patterns = new JTextArea();

    // Start time, duration and units are enabled only while the start-now flag is cleared.
    fromNow.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        startTime.setEnabled(!fromNow.isSelected());
        duration.setEnabled(!fromNow.isSelected());
        durationUnits.setEnabled(!fromNow.isSelected());
      }
    });
  }


  @Override
  public void layoutPanel(JPanel parent) {
    final JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createTitledBorder(GHMessages.IDocTransportMonitorEditor_iDocFilter));
    // There are four columns: label, a 5-pixel gap, the field, and a filling column that holds the
    // units combo. Rows 0 to 4 hold single-line entries, row 5 is a gap, and row 6 stretches for
    // the patterns area.
    panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL},
                                                      { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.FILL}}));


    panel.add(new JLabel(GHMessages.IDocTransportMonitorEditor_pollInterval), "0,0");
    panel.add(pollInterval, "2,0,3,0");

    panel.add(new JLabel(GHMessages.IDocTransportMonitorEditor_startNow), "0,1");
    fromNow.setBackground(Color.white);
    panel.add(fromNow, "2,1,3,1");

    panel.add(new JLabel(GHMessages.IDocTransportMonitorEditor_startDate), "0,2");
    panel.add(startTime.getDateChooser(), "2,2,3,2");

    panel.add(new JLabel(GHMessages.IDocTransportMonitorEditor_startTime), "0,3");
    panel.add(startTime.getTimeChooser(), "2,3,3,3");

    panel.add(new JLabel(GHMessages.IDocTransportMonitorEditor_duration), "0,4");
    panel.add(duration, "2,4");
    panel.add(durationUnits, "3,4");

    panel.add(new JLabel(GHMessages.IDocTransportMonitorEditor_patterns), "0,6");
    patterns.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
    panel.add(patterns, "2,6,3,6");


    parent.setLayout(new BorderLayout());
    parent.add(panel, BorderLayout.CENTER);

    // Every control is locked after layout, leaving the panel as a view of the stored settings.
    panel.setBackground(Color.white);
    pollInterval.setEditable(false);
    fromNow.setEnabled(false);
    startTime.setEnabled(false);
    duration.setEditable(false);
    durationUnits.setEnabled(false);
    patterns.setEditable(false);
  }

  @Override
  public void restoreState(Config config) {
    RecordingStudioConfiguration configuration = RecordingStudioConfiguration.restore(config.getChild("recording_studio_config"));

    pollInterval.setText(String.valueOf(configuration.getPollInterval()));

    fromNow.setSelected(configuration.isFromNow());
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(configuration.getFrom());
    startTime.setCalendar(calendar);

    duration.setText(String.valueOf(configuration.getDuration()));
    durationUnits.setSelectedItem(configuration.getDurationUnits());

    // Folds the patterns into one string, starting from empty and adding a newline with each
    // pattern.
    patterns.setText(Lists.foldLeft(new ArrayList<String>(configuration.getRecordableIdocPatterns()), "", new CollectionsFn.FoldFn<String, String>() {
      public String apply(String value, String accumulator) {
        return value + accumulator + "\n";
      }
    }));

    // Reapplies the start-now rule after loading. Once layoutPanel has disabled fromNow, start
    // time and units stay disabled. Duration follows only the flag's selection, but the
    // setEditable(false) from layoutPanel still keeps it read-only.
    startTime.setEnabled(fromNow.isEnabled() && !fromNow.isSelected());
    duration.setEnabled(!fromNow.isSelected());
    durationUnits.setEnabled(fromNow.isEnabled() && !fromNow.isSelected());
  }
}
