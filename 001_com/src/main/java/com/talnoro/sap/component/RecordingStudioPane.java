/*
 * Builds the Swing editor for a recording-studio configuration, with an iDoc filter that has two
 * exclusive query modes: a document number, or a type filter made of direction, poll interval,
 * start time, duration and patterns. Each widget is loaded from the configuration held by the
 * viewer's SAP component, and each edit writes back to that configuration and calls
 * viewer.fireDirty(). Enabling cascades: when a panel's "enabled" property changes, ableChildren
 * sets its direct children to match. Components tagged with the "nodisable" client property are
 * kept enabled, so the mode radio buttons stay clickable.
 */
package com.talnoro.sap.component;

import com.talnoro.functionN.CollectionsFn;
import com.talnoro.functionN.FunctionOps;
import com.talnoro.functionN.Lists;
import com.talnoro.ghTester.component.model.RecordingStudioPanel;
import com.talnoro.sap.gui.TimeUnitCombo;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.utils.genericGUI.DateTimeChooser.DateTimeChooser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NumericDocument;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RecordingStudioPane extends JPanel {

    /**
     * The order of steps matters. Listeners attached before a field's initial setText also run
     * during loading. Those attached after it do not.
     */
    RecordingStudioPane(final SAPServiceComponentResourceViewer viewer) {
        this.setLayout(new BorderLayout());
        this.add(new RecordingStudioPanel(viewer), BorderLayout.NORTH);

        JPanel idocs = new JPanel(new BorderLayout());
        JPanel docnumPanel = new JPanel(new TableLayout(new double[]{5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, TableLayout.FILL}, new double[]{
                5.0, TableLayout.PREFERRED
        }));
        // Only direct children are touched, so a nested panel such as directionPanel needs its own
        // instance to follow its parent.
        class PanelEnableListener implements PropertyChangeListener {
            final JPanel panel;

            PanelEnableListener(JPanel panel) {
                this.panel = panel;
            }

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                ableChildren(panel, panel.isEnabled());
            }

        }

        docnumPanel.addPropertyChangeListener("enabled", new PanelEnableListener(docnumPanel));
        // Seven columns and fifteen rows, with rows alternating between 5-pixel gaps and
        // preferred-height rows. The last row is FILL, so the patterns area spanning rows 13 to 14
        // takes the remaining height.
        final JPanel panel = new JPanel(new TableLayout(new double[]{5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, new double[]{
                5.0,
                TableLayout.PREFERRED,
                5.0,
                TableLayout.PREFERRED,
                5.0,
                TableLayout.PREFERRED,
                5.0,
                TableLayout.PREFERRED,
                5.0,
                TableLayout.PREFERRED,
                5.0,
                TableLayout.PREFERRED,
                5.0,
                TableLayout.PREFERRED,
                TableLayout.FILL
        }));
        panel.addPropertyChangeListener("enabled", new PanelEnableListener(panel));

        // This single configuration object holds all state; the pane keeps none of its own. Some
        // listeners below fetch the same object again through the viewer.
        final RecordingStudioConfiguration recordingStudioConfiguration = viewer.getSAPComponent().getRecordingStudioConfiguration();
        Calendar from = Calendar.getInstance();
        from.setTime(recordingStudioConfiguration.getFrom());

        idocs.setBorder(BorderFactory.createTitledBorder(GHMessages.RecordingStudioPane_iDocFilter));

        final JRadioButton documentNumberSelect = new JRadioButton(GHMessages.RecordingStudioPane_documentNumber);
        // Without this tag, disabling docnumPanel would also disable its radio button, and the
        // user could not switch back to document-number mode.
        documentNumberSelect.putClientProperty("nodisable", true);
        docnumPanel.add(documentNumberSelect, "1,1");
        final JTextField documentNumber = new JTextField(20);
        docnumPanel.add(documentNumber, "3,1");
        // This listener is attached before the stored number is set, so loading a non-empty number
        // writes it straight back and calls fireDirty.
        documentNumber.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Removal is handled like insertion. changedUpdate is ignored because plain-text
                // documents fire it only for attribute changes.
                insertUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                recordingStudioConfiguration.setDocumentNumber(documentNumber.getText());
                viewer.fireDirty();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        documentNumber.setText(recordingStudioConfiguration.getDocumentNumber());


        final JRadioButton patternsSelect = new JRadioButton(GHMessages.RecordingStudioPane_typeFilter);
        patternsSelect.putClientProperty("nodisable", true);
        panel.add(patternsSelect, "1,1");
        JPanel directionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Each button starts selected only if it matches the stored direction, so at most one is
        // selected initially.
        final JRadioButton inbound = new JRadioButton(GHMessages.RecordingStudioPane_inbound, recordingStudioConfiguration.getDirection() == RecordingStudioConfiguration.Direction.INBOUND);
        final JRadioButton outbound = new JRadioButton(GHMessages.RecordingStudioPane_outbound, recordingStudioConfiguration.getDirection() == RecordingStudioConfiguration.Direction.OUTBOUND);
        final JRadioButton both = new JRadioButton(GHMessages.RecordingStudioPane_both, recordingStudioConfiguration.getDirection() == RecordingStudioConfiguration.Direction.BOTH);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(inbound);
        buttonGroup.add(outbound);
        buttonGroup.add(both);
        class DirectionButtonAction implements ActionListener {
            final RecordingStudioConfiguration.Direction direction;

            DirectionButtonAction(RecordingStudioConfiguration.Direction direction) {
                this.direction = direction;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                recordingStudioConfiguration.setDirection(direction);
                viewer.fireDirty();
            }
        }
        inbound.addActionListener(new DirectionButtonAction(RecordingStudioConfiguration.Direction.INBOUND));
        outbound.addActionListener(new DirectionButtonAction(RecordingStudioConfiguration.Direction.OUTBOUND));
        both.addActionListener(new DirectionButtonAction(RecordingStudioConfiguration.Direction.BOTH));

        panel.add(new JLabel(GHMessages.RecordingStudioPane_direction), "1,3");
        directionPanel.add(inbound);
        directionPanel.add(outbound);
        directionPanel.add(both);
        // Needed because ableChildren on panel reaches directionPanel but not the three radio
        // buttons inside it.
        directionPanel.addPropertyChangeListener("enabled", new PanelEnableListener(directionPanel));
        panel.add(directionPanel, "2,3,4,3");

        panel.add(new JLabel(GHMessages.RecordingStudioPane_pollInterval), "1,5");
        final JTextField pollInterval = new JTextField(10);
        panel.add(pollInterval, "3,5");
        panel.add(new JLabel(GHMessages.RecordingStudioPane_secs), "4,5");
        final NumericDocument pollDocument = new NumericDocument(NumericDocument.INTEGER, true);
        pollInterval.setDocument(pollDocument);
        // The text is set before the listener is attached, so loading the stored interval does not
        // mark the viewer dirty.
        pollInterval.setText(String.valueOf(recordingStudioConfiguration.getPollInterval()));
        pollDocument.addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                Integer integer = pollDocument.getInteger();
                // The value is stored only when the document reports itself valid and yields an
                // integer. Empty or partial input leaves the last stored interval in place.
                if (pollDocument.isValid() && integer != null) {

                    viewer.getSAPComponent().getRecordingStudioConfiguration().setPollInterval(Integer.parseInt(pollInterval.getText()));

                    viewer.fireDirty();
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
        });

        panel.add(new JLabel(GHMessages.RecordingStudioPane_startNow), "1,7");
        JCheckBox now = new JCheckBox();
        panel.add(now, "2,7,3,7,l,c");

        panel.add(new JLabel(GHMessages.RecordingStudioPane_from), "1,9");
        final DateTimeChooser fromTime = new DateTimeChooser(from);

        panel.add(fromTime, "2,9,4,9,l,c");

        ActionListener fromListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The date and time choosers share this listener, and both read the combined
                // calendar, so an edit to either one stores the full date and time.
                viewer.getSAPComponent().getRecordingStudioConfiguration().setFrom(fromTime.getCalendar().getTime());
                viewer.fireDirty();
            }
        };
        fromTime.getDateChooser().addListener(fromListener);
        fromTime.getTimeChooser().addListener(fromListener);

        panel.add(new JLabel(GHMessages.RecordingStudioPane_duration), "1,11");
        final JTextField duration = new JTextField(10);
        final TimeUnitCombo durationUnits = new TimeUnitCombo(TimeUnit.SECONDS, TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS);
        panel.add(duration, "3,11");
        panel.add(durationUnits, "4,11");
        durationUnits.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Rescales the shown number from the previous unit to the new one. For
                    // example, 120 with SECONDS to MINUTES becomes 2. Moving to a coarser unit
                    // truncates, so 90 seconds becomes 1 minute. The text change then runs the
                    // duration listener below, which stores the value again.
                    duration.setText(String.valueOf(durationUnits.getSelectedTimeUnit().convert(Long.parseLong(duration.getText()), durationUnits.getPreviousSelection())));
                } catch (NumberFormatException ex) {
                    // An empty or partial number has nothing to rescale.
                }
                viewer.getSAPComponent().getRecordingStudioConfiguration().setDurationUnits(durationUnits.getSelectedTimeUnit());
                viewer.fireDirty();
            }
        });

        final NumericDocument durationDocument = new NumericDocument(NumericDocument.LONG, true);
        duration.setDocument(durationDocument);
        duration.setText(String.valueOf(recordingStudioConfiguration.getDuration()));
        durationUnits.setSelectedItem(recordingStudioConfiguration.getDurationUnits());
        duration.getDocument().addDocumentListener(new DocumentAdapter.Builder() {

            @Override
            protected void onUpdate(DocumentEvent e) {
                Long durationLong = durationDocument.getLong();
                if (durationDocument.isValid() && durationLong != null) {

                    // The configuration keeps the duration in seconds whatever unit is shown. For
                    // example, 3 with HOURS stores 10800.
                    viewer.getSAPComponent().getRecordingStudioConfiguration().setDuration(TimeUnit.SECONDS.convert(Long.parseLong(duration.getText()), durationUnits.getSelectedTimeUnit()));

                    viewer.fireDirty();
                }
            }
        }.all().build());

        now.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ticking "start now" disables the duration, units and from-time inputs.
                duration.setEnabled(!now.isSelected());
                durationUnits.setEnabled(!now.isSelected());
                fromTime.setEnabled(!now.isSelected());

                recordingStudioConfiguration.setFromNow(now.isSelected());
                viewer.fireDirty();
            }
        });
        // setSelected does not fire action listeners, so the initial enabled state is applied
        // explicitly at 267 to 269.
        now.setSelected(recordingStudioConfiguration.isFromNow());
        duration.addPropertyChangeListener("enabled", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // This reapplies the "now" rule whenever duration's enabled state changes, for
                // example through ableChildren, so re-enabling panel does not enable duration
                // while "now" is ticked. The now checkbox was added to panel before duration, so
                // it already has the new state when this runs. setEnabled fires no event when the
                // value is unchanged, so the call does not loop.
                duration.setEnabled(!now.isSelected() && now.isEnabled());
            }
        });
        duration.addPropertyChangeListener("enabled", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The from-time chooser follows the same rule, driven by duration's enabled-state
                // change.
                fromTime.setEnabled(!now.isSelected() && now.isEnabled());
            }
        });
        duration.setEnabled(!now.isSelected());
        fromTime.setEnabled(!now.isSelected());
        durationUnits.setEnabled(!now.isSelected());

        panel.add(new JLabel(GHMessages.RecordingStudioPane_patterns), "1,13");
        final JTextArea textArea = new JTextArea();

        // The patterns are joined into newline-terminated text, so ["A","B"] becomes "A\nB\n".
        // They are copied into an ArrayList before folding.
        textArea.setText(Lists.foldLeft(new ArrayList<String>(recordingStudioConfiguration.getRecordableIdocPatterns()), "", new CollectionsFn.FoldFn<String, String>() {

            @Override
            public String apply(String value, String accumulator) {
                return new StringBuilder(String.valueOf(accumulator)).append(value).append("\n").toString();
            }

        }));

        GeneralGUIUtils.addAutoComplete(textArea, FunctionOps.curry(SAPServiceComponentResourceViewer.IDOC_COMPLETION_LIST_FUNCTION, viewer.getSAPComponent()), 10);

        panel.add(textArea, "3,13,4,14");

        textArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Splits on each single whitespace character. "A\nB\n" gives ["A","B"] because
                // String.split drops trailing empty strings, but "A  B" keeps an empty string
                // between the two, and empty text gives [""]. This listener is attached after the
                // text is loaded.
                recordingStudioConfiguration.setRecordableIdocPatterns(Arrays.asList(textArea.getText().split("\\s")));
                viewer.fireDirty();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        // Makes the two query modes mutually exclusive.
        final ButtonGroup queryModeButtons = new ButtonGroup();
        queryModeButtons.add(documentNumberSelect);
        queryModeButtons.add(patternsSelect);

        documentNumberSelect.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                recordingStudioConfiguration.setQueryMode(RecordingStudioConfiguration.QueryMode.DOCNUM);
                // Each setEnabled call triggers that panel's PanelEnableListener, which cascades
                // the state to its children.
                panel.setEnabled(false);
                docnumPanel.setEnabled(true);
                viewer.fireDirty();
            }
        });

        patternsSelect.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                panel.setEnabled(true);
                docnumPanel.setEnabled(false);
                recordingStudioConfiguration.setQueryMode(RecordingStudioConfiguration.QueryMode.PATTERN);
                viewer.fireDirty();
            }
        });

        // If the stored mode matches neither option, both panels start disabled. The radio buttons
        // stay enabled through "nodisable", so a mode can still be chosen.
        documentNumberSelect.setSelected(recordingStudioConfiguration.getQueryMode() == RecordingStudioConfiguration.QueryMode.DOCNUM);
        patternsSelect.setSelected(recordingStudioConfiguration.getQueryMode() == RecordingStudioConfiguration.QueryMode.PATTERN);
        docnumPanel.setEnabled(documentNumberSelect.isSelected());
        panel.setEnabled(patternsSelect.isSelected());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

        this.add(idocs, BorderLayout.CENTER);
        idocs.add(docnumPanel, BorderLayout.NORTH);
        idocs.add(panel, BorderLayout.CENTER);

    }

    /**
     * Only direct JComponent children are updated. A child carrying "nodisable" is set enabled
     * even when enable is false, and other kinds of component are left unchanged.
     */
    private void ableChildren(JPanel panel, boolean enable) {
        for (Component child : panel.getComponents()) {
            if (child instanceof JComponent) {
                JComponent component = (JComponent) child;

                component.setEnabled(enable || component.getClientProperty("nodisable") != null);
            }
        }
    }
}
