/*
 * Builds a two-section Swing panel for editing the styles of the main chart managed by a
 * ChartManager, and pushes each edit to the chart's styling mediators as a StyleCommand. The upper
 * section targets one virtual axis chosen in a combo box (header, legend, y grid lines, y
 * scaling); the lower section works chart-wide through the mediator of virtual axis 0 (background,
 * 3D, transparency, x grid lines, description). Chart-wide commands are sent with a
 * FamilyStylingRule registered on that mediator, and the rule is removed again afterwards. update
 * reacts to charting events by reloading control states from the stored styles or rebuilding the
 * axis list, and any styling failure is shown in an error dialog.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.styling.ChartStylingMediator;
import com.talnoro.ghTester.plotting.styling.FamilyStylingRule;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.styling.StyleCommand;
import com.talnoro.ghTester.plotting.styling.StylingRule;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * The <code>GenericChartStylesPanel</code> perfoms the following operations:
 * 
 * <ol>
 * <li>It sets and unsets chart-wide display options, such as <br/>
 * header, legend and grid lines.
 * 
 * <li>It is possible to change the chart with respect to which these changes have
 * to be made.
 * <li>Also changes the chart's background colour, whether a chart is 3D
 * or not
 * <li>Sets chart description and transparency.
 * </ol>
 */

public class GenericChartStylesPanel extends JPanel {

    /**
     * Source of every chart, mediator and stored style value the panel reads or writes, always for
     * the main chart name.
     */
    private final ChartManager chartManager;
    private final JCheckBox threeDCheck;
    private final JTextField headerText;
    private final JCheckBox displayLegend;
    private final JComboBox chartAxisCombo;
    private final JCheckBox transparencyCheck;
    private final JTextArea chartDescriptionBox;
    private JButton backgroundBt;
    private ColourIcon backgroundColourIcon;
    private final JCheckBox xGridLines;
    private final JCheckBox yGridLines;
    private final JCheckBox scaleY;
    /**
     * The main chart at virtual axis 0, fixed at construction; the description box writes into it.
     */
    private StyledChart parentOfAll = null;
    /**
     * Mediator of parentOfAll, which receives all chart-wide commands from the lower section.
     */
    private ChartStylingMediator sMediator = null;
    /**
     * Rule over parentOfAll that the chart-wide listeners add to sMediator just before applying a
     * command and then remove.
     */
    private StylingRule<?> familyRule = null;

    public GenericChartStylesPanel(ChartManager chartManager) {
        this.chartManager = chartManager;
        threeDCheck = new JCheckBox();
        headerText = new JTextField();
        chartAxisCombo = new JComboBox();
        transparencyCheck = new JCheckBox();
        displayLegend = new JCheckBox();
        chartDescriptionBox = new JTextArea();
        xGridLines = new JCheckBox();
        yGridLines = new JCheckBox();
        scaleY = new JCheckBox();
        
        // These three fields are set before initGUI because the listeners built there use them and
        // refreshChartAxisCombo already fires the combo listener during construction.
        this.parentOfAll = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
        this.sMediator = parentOfAll.getStylingMediator();
        this.familyRule = new FamilyStylingRule(GHMessages.GenericChartStylesPanel_familyRule, parentOfAll);
        initGUI();

    }

    private JPanel createChartSpecific() {
        // TableLayout grid of preferred, 5-pixel gap, preferred, 5-pixel gap, fill; constraints
        // below read "column,row", or "c1,r1,c2,r2" for a span, and count the gap cells too.
        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns
            { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }; // Rows

        JPanel chartSpecific = new JPanel(new TableLayout(size));
        chartSpecific.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.GenericChartStylesPanel_axisSpec), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        chartAxisCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                int axis = chartAxisCombo.getSelectedIndex();
                // removeAllItems in refreshChartAxisCombo also fires item events while the list is
                // empty, so this guard skips them.
                if (axis >= 0) {
                    updateChartSpecificControls((Integer) chartAxisCombo.getSelectedItem());
                }

            }
        });

        // Items are 0-based Integers, but they are shown 1-based: item 0 appears as "1", item 2 as
        // "3".
        chartAxisCombo.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Integer number = (Integer) value;
                setText("" + (number.intValue() + 1));
                return this;
            }

        });

        JLabel headerLabel = new JLabel(GHMessages.GenericChartStylesPanel_heading);

        headerText.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                X_update(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                X_update(e);

            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                X_update(e);
            }

            private void X_update(DocumentEvent e) {
                try {
                    // The whole field text is read and sent on every insert, remove or change, so
                    // each keystroke restyles the header.
                    String text = e.getDocument().getText(0, e.getDocument().getLength());
                    if (text.length() == 0) {
                        // an empty header is sent as a single space
                        text = " "; //$NON-NLS-1$
                    }
                    // The selected combo item is the virtual axis index, which picks the mediator
                    // of that axis rather than sMediator.
                    int axisSelection = ((Integer) chartAxisCombo.getSelectedItem()).intValue();
                    if (axisSelection >= 0) {
                        ChartStylingMediator childMediator = chartManager.getStylingMediator(ChartManager.getMainChartName(), axisSelection);
                        // creates StyleCommand header and attempts to apply
                        // this.
                        StyleCommand head = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chart"); //$NON-NLS-1$
                        head.addCommand("header", text); //$NON-NLS-1$
                        try {
                            childMediator.applyStyle(head);
                        } catch (GHStylingError exception) {
                            handleError(exception);

                        }
                    }
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
            }
        });

        displayLegend.setText(GHMessages.GenericChartStylesPanel_legend);
        displayLegend.setSelected(false);
        displayLegend.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                JCheckBox source = (JCheckBox) event.getSource();
                int axisSelection = ((Integer) chartAxisCombo.getSelectedItem()).intValue();
                // Styles are passed as the strings "true" or "false", the same form
                // updateChartSpecificControls reads back.
                String enabled = source.isSelected() ? "true" : "false";

                // creates StyleCommand legend and attempts to apply
                // this.
                ChartStylingMediator childMediator = chartManager.getStylingMediator(ChartManager.getMainChartName(), axisSelection);
                StyleCommand legends = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chart"); //$NON-NLS-1$
                legends.addCommand("legendVisible", enabled); //$NON-NLS-1$
                try {
                    childMediator.applyStyle(legends);
                } catch (GHStylingError e) {
                    handleError(e);
                }
            }

        });

        yGridLines.setText(GHMessages.GenericChartStylesPanel_gridLines);
        yGridLines.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                String isSelected = selected ? "true" : "false";
                int axisSelection = ((Integer) chartAxisCombo.getSelectedItem()).intValue();
                ChartStylingMediator childMediator = chartManager.getStylingMediator(ChartManager.getMainChartName(), axisSelection);
                // axisIndex 0 addresses the y grid, while the x grid checkbox below uses axisIndex
                // -1.
                StyleCommand yGridCommand = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chartGrid[axisIndex=\"0\"]"); //$NON-NLS-1$
                yGridCommand.addCommand("majorLineVisible", isSelected); //$NON-NLS-1$
                try {
                    childMediator.applyStyle(yGridCommand);
                } catch (GHStylingError ex) {
                    handleError(ex);
                    ex.printStackTrace();
                }
            }
        });
        
        scaleY.setText(GHMessages.GenericChartStylesPanel_scaleY);
        scaleY.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Y scaling is a ChartManager setting, not a StyleCommand, so no mediator or error
                // dialog is involved.
                chartManager.setYScalingEnabled(scaleY.isSelected());
            }
        });

        chartSpecific.add(new JLabel(GHMessages.GenericChartStylesPanel_axisSelection), "0,0");
        chartSpecific.add(chartAxisCombo, "2,0");

        chartSpecific.add(headerLabel, "0,2");
        // Spans columns 2 to 4, so the header field stretches into the fill column.
        chartSpecific.add(headerText, "2,2,4,2");

        chartSpecific.add(displayLegend, "0,4");
        chartSpecific.add(yGridLines , "2,4");
        chartSpecific.add(scaleY, "4,4");

        return chartSpecific;
    }
    
    private JPanel createGeneralPanel() {
        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL }, // Columns
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }; // Rows

        JPanel generalPanel = new JPanel(new TableLayout(size));
        generalPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.GenericChartStylesPanel_generalStyle), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JLabel backgroundLabel = new JLabel(GHMessages.GenericChartStylesPanel_background);
        backgroundBt = new JButton();
        // Light gray is also the fallback updateControls uses when a stored colour cannot be
        // parsed.
        backgroundColourIcon = new ColourIcon(Color.LIGHT_GRAY, 20, 10);
        backgroundBt.setIcon(backgroundColourIcon);

        backgroundBt.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                Window parent = GeneralGUIUtils.getWindowForParent(GenericChartStylesPanel.this);
                Color selected = JColorChooser.showDialog(parent, GHMessages.GenericChartStylesPanel_selectColour, Color.WHITE);

                if (selected != null) { // if null, then user pressed cancel.
                    // getRGB includes the alpha byte, so opaque red 0xFFFF0000 becomes
                    // "#ffff0000"; updateControls strips the two extra digits when reading it
                    // back.
                    String colorString = "#" + Integer.toHexString(selected.getRGB());
                    // The family rule is registered only for this one apply and removed after it
                    // whether the apply succeeded or failed.
                    sMediator.addStylingRule(familyRule);

                    StyleCommand backgroundColour = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "#plotStyle"); //$NON-NLS-1$
                    // The value has the form colour/white/colour, for example
                    // "#ffff0000/white/#ffff0000"; updateControls only reads the first token.
                    backgroundColour.addCommand("fillPaint", colorString + "/white/" + colorString); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    try {
                        sMediator.applyStyle(backgroundColour);
                        // The icon changes only after the mediator accepted the command, so on
                        // error it keeps showing the previous colour.
                        backgroundColourIcon.setColour(selected);
                    } catch (GHStylingError e) {
                        handleError(e);
                    }
                    sMediator.removeStylingRule(familyRule);
                }
            }
        });

        threeDCheck.setText(GHMessages.GenericChartStylesPanel_3dView);
        threeDCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                JCheckBox source = (JCheckBox) event.getSource();
                String enabled = source.isSelected() ? "true" : "false";

                // Both the 3D flag and the x-axis scale visibility (axisIndex -1) are sent with
                // the family rule registered, each with its own error dialog, so one failing does
                // not stop the other.
                sMediator.addStylingRule(familyRule);
                StyleCommand threeD = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chart");
                threeD.addCommand("3D", enabled); //$NON-NLS-1$
                try {
                    sMediator.applyStyle(threeD);
                } catch (GHStylingError e) {
                    handleError(e);
                }

                StyleCommand xAxis = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chartScale[axisIndex=\"-1\"]"); //$NON-NLS-1$
                xAxis.addCommand("visible", enabled); //$NON-NLS-1$
                try {
                    sMediator.applyStyle(xAxis);
                } catch (GHStylingError e) {
                    handleError(e);
                }

                // After the rule is removed, the same x-axis scale is set visible on sMediator
                // alone, regardless of the checkbox state.
                sMediator.removeStylingRule(familyRule);
                StyleCommand pAxis = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chartScale[axisIndex=\"-1\"]"); //$NON-NLS-1$
                pAxis.addCommand("visible", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                try {
                    sMediator.applyStyle(pAxis);
                } catch (GHStylingError e) {
                    handleError(e);
                }

            }
        });

        transparencyCheck.setText(GHMessages.GenericChartStylesPanel_transparancy); 
        // Starts checked; updateControls later unchecks it unless the stored autoTransparency is
        // "true".
        transparencyCheck.setSelected(true);
        transparencyCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                JCheckBox source = (JCheckBox) event.getSource();
                String enabled = source.isSelected() ? "true" : "false";
                sMediator.addStylingRule(familyRule);
                StyleCommand transp = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chartRenderer"); //$NON-NLS-1$
                transp.addCommand("autoTransparency", enabled); //$NON-NLS-1$
                try {
                    sMediator.applyStyle(transp);
                } catch (GHStylingError e) {
                    handleError(e);
                }
                sMediator.removeStylingRule(familyRule);
            }
		});

        chartDescriptionBox.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        chartDescriptionBox.setWrapStyleWord(true);
        // A caret listener fires on every caret move as well as every edit, and each time copies
        // the full text into the main chart's description; nothing here sends a StyleCommand.
        chartDescriptionBox.addCaretListener(new CaretListener() {

            @Override
            public void caretUpdate(CaretEvent event) {

                JTextArea source = (JTextArea) event.getSource();
                String text = source.getText();
                parentOfAll.setDescription(text);
            }
        });

        xGridLines.setText(GHMessages.GenericChartStylesPanel_xGridLines);
        xGridLines.setSelected(true);
        xGridLines.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // axisIndex -1 addresses the x grid, matching the selector updateControls reads.
                StyleCommand xGridCommand = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chartGrid[axisIndex=\"-1\"]"); //$NON-NLS-1$
                boolean selected = ((JCheckBox) e.getSource()).isSelected();
                xGridCommand.addCommand("majorLineVisible", new Boolean(selected).toString()); //$NON-NLS-1$
                sMediator.addStylingRule(familyRule);
                try {
                    sMediator.applyStyle(xGridCommand);
                    // The rule is removed here only after a successful apply; the catch branch
                    // shows the error and prints the trace.
                    sMediator.removeStylingRule(familyRule);
                } catch (GHStylingError ex) {
                    handleError(ex);
                    ex.printStackTrace();
                }
            }
        });
        
        generalPanel.add(backgroundLabel, "0,2");
        generalPanel.add(backgroundBt, "2,2");
        generalPanel.add(threeDCheck, "0,4");
        generalPanel.add(xGridLines, "0,0");
        generalPanel.add(transparencyCheck, "2,4");
        // The description box fills column 4 across all rows, next to the three rows of controls.
        generalPanel.add(chartDescriptionBox, "4,0,4,4");
        
        return generalPanel;
    }

    /**
     * Every GHStylingError from the listeners ends here as a modal error dialog over the panel's
     * window, showing the exception message.
     */
    private void handleError(Exception e) {
        JOptionPane.showMessageDialog(GeneralGUIUtils.getWindowForParent(this), e.getMessage(), GHMessages.GenericChartStylesPanel_error, JOptionPane.ERROR_MESSAGE); 
    }

    private void initGUI() {
        // One fill column with the axis section on top, a 10-pixel gap row, then the general
        // section.
        setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, // Columns
                { TableLayout.PREFERRED, 10, TableLayout.PREFERRED } })); // Rows
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JPanel chartSpecific = createChartSpecific();
        JPanel generalPanel = createGeneralPanel();
        
        add(chartSpecific, "0,0");
        add(generalPanel, "0,2");
        // Filling the combo selects item 0, whose item listener loads the header, legend and y
        // grid values of the main chart into the upper controls.
        refreshChartAxisCombo();

    }

    /**
     * Rebuilds the axis list from the current children of the main chart, so it is called again
     * whenever a chart is added.
     */
    private void refreshChartAxisCombo() {
        chartAxisCombo.removeAllItems();
        // deduce default chart.
        StyledChart parentChart = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
        chartAxisCombo.addItem(new Integer(0));
        // Items run from 0 to the child count inclusive: with two children the combo holds 0, 1
        // and 2, shown as 1, 2 and 3.
        for (int i = 1; i <= parentChart.getChildren().size(); i++) {
            chartAxisCombo.addItem(new Integer(i));
        }

        // Always resets the selection to the main chart, even if another axis was selected before
        // the rebuild.
        chartAxisCombo.setSelectedItem(new Integer(0));
    }

    /**
     * Only ChartingEvent values are handled: a loaded template refreshes the chart-wide controls,
     * and an added chart rebuilds the axis list; any other value is ignored.
     */
    public void update(Observable o, Object value) {

        if (value instanceof ChartingEvent) {
            ChartingEvent<?> event = (ChartingEvent<?>) value;
            if (event.getEventType() == ChartingEvent.EventType.TEMPLATE_LOADED) {
                updateControls();
            }
            if (event.getEventType() == ChartingEvent.EventType.CHART_ADDED) {
                refreshChartAxisCombo();
            }
        }
    }

    /**
     * Reads the stored header, legend and y grid styles of the given virtual axis and sets the
     * upper controls from them; setSelected fires no ActionEvent, so the checkboxes do not send
     * their styles back.
     */
    private void updateChartSpecificControls(int virtualAxis) {
        String text = chartManager.getGenericStyle("chart", "header", ChartManager.getMainChartName(), virtualAxis); //$NON-NLS-1$ //$NON-NLS-2$
        String legends = chartManager.getGenericStyle("chart", "legendVisible", ChartManager.getMainChartName(), virtualAxis); //$NON-NLS-1$ //$NON-NLS-2$
        String yLines =chartManager.getGenericStyle("chartGrid[axisIndex=\"0\"]", "majorLineVisible", ChartManager.getMainChartName(), virtualAxis); //$NON-NLS-1$ //$NON-NLS-2$
        
        // update chart header
        if (text != null && text.equals(" ")) { //$NON-NLS-1$
            text = ""; //$NON-NLS-1$
        }
        // setText fires the header DocumentListener, so the value just read is sent back through
        // the mediator of the selected axis.
        headerText.setText(text);
        
        // set legend checkbox
        if ((legends != null) && (legends.equals("true"))) {
            displayLegend.setSelected(true);
        } else {
            displayLegend.setSelected(false);
        }
        
        // set y grid lines checkbox
        if (yLines != null && !yLines.equals("true")) {
            yGridLines.setSelected(false);
        } else {
            yGridLines.setSelected(true);
        }
    }

    /**
     * update the controls from the loaded template.
     */
    public void updateControls() {
        // Every value here is read for virtual axis 0, the same chart that sMediator styles.
        String is3D = chartManager.getGenericStyle("chart", "3D",ChartManager.getMainChartName(), 0); //$NON-NLS-1$ //$NON-NLS-2$
        if (is3D != null && is3D.equals("true")) { //$NON-NLS-1$
            threeDCheck.setSelected(true);
        } else {
            threeDCheck.setSelected(false);
        }
        
        String transparency = chartManager.getGenericStyle("chartRenderer", "autoTransparency",ChartManager.getMainChartName(), 0);
        if ((transparency != null) && (transparency.equals("true"))) { //$NON-NLS-1$
            transparencyCheck.setSelected(true);
        } else {
            transparencyCheck.setSelected(false);
        }
        
        String majorLineVisible = chartManager.getGenericStyle("chartGrid[axisIndex=\"-1\"]", "majorLineVisible", ChartManager.getMainChartName(), 0); //$NON-NLS-1$ //$NON-NLS-2$
        // As with the y grid, a missing value leaves the x grid box checked.
        if (majorLineVisible != null && !majorLineVisible.equals("true")) { //$NON-NLS-1$
            xGridLines.setSelected(false);
        } else {
            xGridLines.setSelected(true);
        }

        // try and get background colour.
        StyledChart parentInfo = chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
        if (parentInfo != null) {
            String fill = parentInfo.getStylingMediator().getGeneralStyle("#plotStyle", "fillPaint"); //$NON-NLS-1$ //$NON-NLS-2$
            if (fill != null && !fill.equals("")) { //$NON-NLS-1$
                // Only the first '/'-separated token of fillPaint is used as the background
                // colour.
                StringTokenizer tok = new StringTokenizer(fill, "/"); //$NON-NLS-1$
                if (tok.hasMoreTokens()) {
                    String background = tok.nextToken();
                    background = background.replace("#", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        // An 8-digit value carries the alpha byte first: "ffff0000" loses its
                        // first two digits and becomes "ff0000", read as Color(0xFF0000).
                        if (background.length() > 6) {
                            background = background.substring(2);
                        }
                        Color backgroundColour = new Color(Integer.parseInt(background, 16));
                        backgroundColourIcon.setColour(backgroundColour);
                    } catch (NumberFormatException e) {
                        backgroundColourIcon.setColour(Color.LIGHT_GRAY);
                    }
                }
            }
        }

    }

}
