package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.gui.model.SeriesCustomizationProperties;
import com.talnoro.ghTester.plotting.styling.StyleCommand;
import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;

import info.clearthought.layout.TableLayout;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays the styling and data customisation for a single series.
 */
public class ChartAndDataSetDetailsDialog extends JDialog
{
	/**
	 * Working copy that every control writes into; Cancel replaces it with a fresh copy of
	 * oldModel.
	 */
	private SeriesCustomizationProperties model;
	/**
	 * Snapshot of the details as they were on entry, kept apart from model so Cancel can restore
	 * them.
	 */
	private final SeriesCustomizationProperties oldModel;
	private final int virtualAxisCount;
	private ColourIcon colourIcon;
	private StrokePreviewPanel strokePreview;
	private StyleCommand styleCommand;
	private final String renderingType;
	private int summaryType;

	/**
	 * Combo entry whose toString supplies the visible text; the selector is always null here.
	 */
	private class StyleCommandForCombo extends StyleCommand
	{
		private final String display;

		public StyleCommandForCombo(CommandType commandType, String selector, String display) {
			super(commandType, selector);
			this.display = display;
		}

		@Override
		public String toString() {
			return display;
		}
	}

	/**
	 * Small private class for wrapping the summary type constants
	 * for use in the combobox for selecting the summary type.
	 * 
	 */
	private static class SummaryTypeItem
	{
		private final int summaryType;
		private final String stringDescription;

		public SummaryTypeItem(int summaryType, String stringDescription) {
			this.summaryType = summaryType;
			this.stringDescription = stringDescription;
		}

		public int getSummaryType() { return summaryType; }

		@Override
		public String toString() { return stringDescription;}
	}

	private boolean cancelledOperation = false;
	private JComboBox combo;

	/**
	 * Create a new dialog.
	 * @param window The owning window.
	 * @param title The title for the dialog.
	 * @param modal true if the dialog is modal, false otherwise.
	 * @param oldDetails The current details for the selected data set.
	 * @param virtualAxisCount The total number of virtual axis excluding the default virtual axis (ie. the chart axis)
	 * @param renderingType the rendering type used to select the initial chart type.
	 * @param summaryType one of the summary type integer constants defined in TimeSeriesData.
	 * @param isPrimary true if the axis selection should be disabled.
	 * @param originalDisplayText the display label of the series that will be used as the default text in the text box
	 */
	public ChartAndDataSetDetailsDialog(Window window, String title, boolean modal,
										SeriesCustomizationProperties oldDetails, int virtualAxisCount,
										String renderingType, int summaryType, boolean isPrimary,
										String originalDisplayText)
	{
		// Two separate copies are built, so edits to model never reach oldModel.
		super(window, title);
		this.setModal(modal);
		oldModel = new SeriesCustomizationProperties(oldDetails, originalDisplayText);
		this.model = new SeriesCustomizationProperties(oldDetails, originalDisplayText);
		this.renderingType = renderingType;
		this.virtualAxisCount = virtualAxisCount;
		this.summaryType = summaryType;

		// combo only exists once initGUI has built the axis panel, so it must be disabled after
		// this call.
		initGUI();
		if(isPrimary)
		{
			combo.setEnabled(false);
		}
		// Runs after initGUI because it needs colourIcon, which the colour panel creates.
		updateGUI();
	}

	/**
	 * Creates the alpha control.
	 * @return JPanel for the alpha controls.
	 */
	private JPanel createAlphaColourPanel()
	{
		JPanel alphaPanel = new JPanel();
		alphaPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_transparency));

		// Alpha covers the full 8-bit range, from 0 (fully transparent) to 255 (opaque).
		JSlider alphaSlider = new JSlider(0, 255);
		// The value is set before the listener is added, so this initial value does not write to
		// the model.
		alphaSlider.setValue(oldModel.getAlpha());
		alphaSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent event) {
				JSlider source = (JSlider)event.getSource();
				int alpha = source.getValue();
				model.setAlpha(alpha);
				updateGUI();
			}
		});
		alphaPanel.add(alphaSlider);
		return alphaPanel;
	}

	
	/**
	 * Creates the axis panel. This panel allows the user to select which axis this
	 * trace should be attached to.
	 * @return JPanel for the axis panel.
	 */
	private JPanel createAxisPanel()
	{
		JPanel axisPanel = new JPanel(new TableLayout(new double[][]
		                                                    {
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED}
		                                                    }));
		axisPanel.setBorder( new CompoundBorder(
								BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_axisSelection),
								BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		JLabel label = new JLabel(GHMessages.ChartAndDataSetDetailsDialog_axis);
		combo = new JComboBox<>();
				
		// The combo offers virtualAxisCount + 2 entries, numbered from 1; for example, a count of
		// 2 gives 1, 2, 3 and 4.
		for(int i=1; i<=virtualAxisCount + 2; i++)
		{
			combo.addItem(Integer.valueOf(i));
		}

		combo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				// This fires for both deselection and selection, and each call writes the item
				// that is currently selected.
				JComboBox combo = (JComboBox)event.getSource();
				Integer axis = (Integer)combo.getSelectedItem();
				model.setVirtualAxis(axis);
			}
		});
		
		// The combo shows the model's axis plus one. On a non-editable combo, a value that is not
		// in the list leaves the current selection unchanged.
		combo.setSelectedItem(Integer.valueOf(model.getVirtualAxis() + 1));
		
		axisPanel.add(label, "0,0");
		axisPanel.add(combo,"2,0");
		return axisPanel;
	}

	/**
	 * Builds the chart type combo. Each entry carries the renderingType and type commands that are
	 * applied when it is chosen.
	 */
	private JPanel createChartStylePanel()
	{
		JPanel chartStyle = new JPanel(new BorderLayout());
		chartStyle.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_chartType),
				BorderFactory.createEmptyBorder(5,  5,  5, 5)));
		JComboBox chartType = new JComboBox<>();

		StyleCommand poly = new StyleCommandForCombo(StyleCommand.CommandType.DATASET_SPECIFIC, null, "Polyline"); //$NON-NLS-N$
		poly.addCommand("renderingType", "POLYLINE");
		poly.addCommand("type", "CARTESIAN");

		StyleCommand polyStacked = new StyleCommandForCombo(StyleCommand.CommandType.DATASET_SPECIFIC, null, "Stacked polyline"); //$NON-NLS-1$
		polyStacked.addCommand("renderingType", "STACKED_POLYLINE");
		polyStacked.addCommand("type", "CARTESIAN");

		StyleCommand bar = new StyleCommandForCombo(StyleCommand.CommandType.DATASET_SPECIFIC, null, "Bar"); //$NON-NLS-1$
		bar.addCommand("renderingType", "BAR");
		bar.addCommand("type", "CARTESIAN");

		StyleCommand area = new StyleCommandForCombo(StyleCommand.CommandType.DATASET_SPECIFIC, null, "Area"); //$NON-NLS-1$
		area.addCommand("renderingType", "AREA");
		area.addCommand("type", "CARTESIAN");

		StyleCommand scatter = new StyleCommandForCombo(StyleCommand.CommandType.DATASET_SPECIFIC, null, "Scatter"); //$NON-NLS-1$
		scatter.addCommand("renderingType", "SCATTER");
		scatter.addCommand("type", "CARTESIAN");

		chartType.addItem(poly);
		chartType.addItem(polyStacked);
		chartType.addItem(bar);
		chartType.addItem(area);
		chartType.addItem(scatter);
		
		chartType.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				JComboBox combo = (JComboBox)event.getSource();
				StyleCommand command = (StyleCommand)combo.getSelectedItem();
				setStyleCommand(command);
			}

		});		
		
		// The listener is already in place, so this selection can reach setStyleCommand. If
		// renderingType matches no entry, Polyline (index 0) is chosen.
		chartType.setSelectedIndex(getIndexForMapEntry(chartType, this.renderingType));
		
		// Sets styleCommand directly, so it holds the initial choice even if no action event
		// fired.
		styleCommand = (StyleCommand)chartType.getSelectedItem();

		chartStyle.add(chartType, BorderLayout.CENTER);
		return chartStyle;
	}

	/**
	 * Creates the colour display panel.
	 * @return JPanel for setting up the colour display.
	 */
	private JPanel createColourSelectorPanel()
	{
		JPanel colourSelectPanel = new JPanel();
		JLabel label = new JLabel(GHMessages.ChartAndDataSetDetailsDialog_colour);
		JButton cButton = new JButton();
		colourIcon = new ColourIcon(model.getColour(),
						50, 50);
		cButton.setIcon(colourIcon);

		cButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when the chooser is dismissed, and in that case the
				// colour is left unchanged.
				Color newColour = JColorChooser.showDialog(ChartAndDataSetDetailsDialog.this,
										GHMessages.ChartAndDataSetDetailsDialog_chooseStrokeColour,
										model.getColour());
				if(newColour != null)
				{
					model.setColour(newColour);
					updateGUI();
				}
			}
		});

		colourSelectPanel.add(label);
		colourSelectPanel.add(cButton);
		return colourSelectPanel;
	}

	private JPanel createDashPanel()
	{
		JPanel dashPanel = new JPanel(new BorderLayout());
		dashPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_dashStyle),
				BorderFactory.createEmptyBorder(5,5,5,5)));

		JComboBox strokeCombo = new JComboBox<>();
		// A new preview panel is built for each cell. Values that are not strokes, such as null
		// when nothing is selected, fall back to the default renderer.
		strokeCombo.setRenderer(new ListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean hasFocus) {
				if(value instanceof BasicStroke)
				{
					BasicStroke stroke = (BasicStroke) value;

					StrokePreviewPanel strokePreview = new StrokePreviewPanel(Color.BLACK, stroke, true);
					if (isSelected) {
						strokePreview.setBackground(list.getSelectionBackground());
						strokePreview.setForeground(list.getSelectionForeground());
					}
					return strokePreview;
				}
				else
				{
					DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
					return defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
				}
			}
		});

		// Each dash array alternates drawn and gap lengths. For example, {5, 4, 7, 4} draws 5,
		// skips 4, draws 7 and skips 4, then repeats.
		float[] dashBig = { 8, 8 };
		float[] smallDash = { 2, 2 };
		float[] smallBig = { 5, 4, 7, 4 };
		float[] bigDot = { 7, 4, 1, 4 };
		float[] difGaps = { 4, 4, 2, 4, 1, 4 };

		// The first entry has a null dash array, which gives a solid line. Every entry is 5 wide
		// so the choices are easy to see in the list.
		strokeCombo.addItem(new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, null, 1.0f));
		strokeCombo.addItem(new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dashBig, 1.0f));
		strokeCombo.addItem(new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, smallDash, 1.0f));
		strokeCombo.addItem(new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, smallBig, 1.0f));
		strokeCombo.addItem(new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, bigDot, 1.0f));
		strokeCombo.addItem(new BasicStroke(5, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, difGaps, 1.0f));

		strokeCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				JComboBox combo = (JComboBox)event.getSource();
				BasicStroke stroke = (BasicStroke)combo.getSelectedItem();
				model.setStroke(new BasicStroke(model.getStroke().getLineWidth(), stroke.getEndCap(),
						stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase()));
				updateGUI();
			}
		});

		// BasicStroke equality compares width, dash, cap, join and miter. The selection only moves
		// if the model's stroke matches one of these entries exactly.
		strokeCombo.setSelectedItem(model.getStroke());
		dashPanel.add(strokeCombo);
		return dashPanel;
	}

	private JPanel createOkCancelPanel()
	{
		JPanel okCancelPanel = new JPanel();
		JButton ok = new JButton(GHMessages.ChartAndDataSetDetailsDialog_ok);
		JButton cancel = new JButton(GHMessages.ChartAndDataSetDetailsDialog_cancel);
		okCancelPanel.add(ok);
		okCancelPanel.add(cancel);

		// OK only hides the dialog; the edited model is left in place for the caller to read.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChartAndDataSetDetailsDialog.this.setVisible(false);
			}
		});

		// Only model is restored here; styleCommand and summaryType keep any changes, so callers
		// must check isCancelledOperation.
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model = new SeriesCustomizationProperties(oldModel, oldModel.getOriginalSeriesLabel());
				cancelledOperation = true;
				setVisible(false);
			}
		});

		return okCancelPanel;
	}

	private StrokePreviewPanel createPreviewPanel() {
		this.strokePreview = new StrokePreviewPanel(model.getColour(), model.getStroke(), false);
		strokePreview.setBorder(BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_preview));
		return strokePreview;
	}


	/**
	 * Creates the panel to be used to set up the series name.
	 * @param defaultText The text to display as the default series name (eg the original series)
	 * @return JPanel for setting the series name.
	 */
	private JPanel createSeriesNamePanel(String defaultText)
	{
		JPanel seriesNamePanel = new JPanel();
		seriesNamePanel.setLayout(new BorderLayout(5, 5));

		seriesNamePanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_seriesLabel),
										BorderFactory.createEmptyBorder(5, 5, 5, 5)));


		// The label is set before the caret listener is added, so the initial text is only written
		// to the model once the caret or the text changes.
		final JTextArea seriesLabel = new JTextArea();
		seriesLabel.setRows(6);
		seriesLabel.setColumns(20);
		seriesLabel.setText(defaultText);
		seriesLabel.setBorder(new LineBorder(Color.GRAY));
		seriesLabel.addCaretListener(new CaretListener()
		{
			@Override
			public void caretUpdate(CaretEvent e) {
				String text = ((JTextArea)e.getSource()).getText();
				model.setSeriesLabel(text);
			}
		});

		JScrollPane scrollPane = new JScrollPane(seriesLabel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JButton resetButton = new JButton(GHMessages.ChartAndDataSetDetailsDialog_resetLabel);
		resetButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				// Restores the text from the original series label rather than from the label the
				// dialog was opened with.
				seriesLabel.setText(model.getOriginalSeriesLabel());
			}

		});

		JPanel tmpButton = new JPanel();
		tmpButton.add(resetButton);

		seriesNamePanel.add(scrollPane, BorderLayout.CENTER);
		seriesNamePanel.add(tmpButton, BorderLayout.EAST);

		return seriesNamePanel;
	}

	private JPanel createSliderPanel()
	{
		JPanel sliderPanel = new JPanel();
		sliderPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_width));
		// Width runs from 1 to 100.
		JSlider slider = new JSlider(JSlider.HORIZONTAL, 1, 100, 1);
		slider.setMajorTickSpacing(10);
		slider.setPaintTicks(true);
		// The cast truncates the width, so 2.7 becomes 2. Values outside 1 to 100 are clamped by
		// the slider's model.
		slider.setValue((int)model.getStroke().getLineWidth());
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				JSlider slider = (JSlider)event.getSource();
				int width = slider.getValue();
				model.setWidth(width);
				updateGUI();
			}
		});

		sliderPanel.add(slider);
		return sliderPanel;
	}

	/**
	 * Creates the panel to be used to select the type of summary previously specified.
	 */
	private JPanel createSummaryTypePanel()
	{
		JPanel summaryPanel = new JPanel();
		summaryPanel.setLayout(new BorderLayout());
		summaryPanel.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.ChartAndDataSetDetailsDialog_dataSummaryType),
				BorderFactory.createEmptyBorder(5,5,5,5)));

		JComboBox summaryCombo = new JComboBox<>();
		// A complete series offers only that one entry, so it cannot be switched to a summarised
		// type here.
		if(summaryType == TimeSeriesData.DATA_SLOT_COMPLETE_SERIES.intValue())
		{
			summaryCombo.addItem(new SummaryTypeItem(TimeSeriesData.DATA_SLOT_COMPLETE_SERIES,
					GHMessages.ChartAndDataSetDetailsDialog_completeSeries));
		}
		else
		{
			summaryCombo.addItem(new SummaryTypeItem(TimeSeriesData.DATA_SLOT_AVERAGE,
					GHMessages.ChartAndDataSetDetailsDialog_average));
			summaryCombo.addItem(new SummaryTypeItem(TimeSeriesData.DATA_SLOT_MAXIMUM,
					GHMessages.ChartAndDataSetDetailsDialog_max));
			summaryCombo.addItem(new SummaryTypeItem(TimeSeriesData.DATA_SLOT_MINIMUM,
					GHMessages.ChartAndDataSetDetailsDialog_min));

			// If summaryType matches no item, this is -1, which clears the selection. The field
			// then keeps the passed value until the user picks an entry.
			summaryCombo.setSelectedIndex(getIndexForSummaryTypeCombo(summaryCombo, summaryType));
		}

		// The listener is added after the initial selection, so setting up the combo leaves
		// summaryType unchanged.
		summaryCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				JComboBox source = (JComboBox)e.getSource();
				SummaryTypeItem item = (SummaryTypeItem)source.getSelectedItem();
				summaryType = item.getSummaryType();
			}

		});

		summaryPanel.add(summaryCombo, BorderLayout.CENTER);
		return summaryPanel;
	}

	/**
	 * The colour and stroke details we are currently interested in.
	 */
	public SeriesCustomizationProperties getColourAndStrokeDetails()
	{
		// Returns the live model. After Cancel, this is a fresh copy of the entry details.
		return model;
	}

	/**
	 * Returns the index of the item in the combo whose rendering type matches the given string.
	 * @param comboBox The combobox to search through
	 * @param searchString The string we are looking for from the combo.
	 * @return the index of the item in the combo containing the given mapping OR 0 if not found.
	 * @throws ClassCastException if the elements in the combo are not StyleCommands.
	 */
	private int getIndexForMapEntry(JComboBox comboBox, String searchString)
	{
		// If several items match, the last one wins. If none match, including when searchString is
		// null, the result is 0.
		int index = 0;
		for(int i=0; i<comboBox.getItemCount(); i++)
		{
			StyleCommand current = (StyleCommand)comboBox.getItemAt(i);
			Map<String, String> currentMap = current.getCommands();
			// Every item must carry a renderingType command; otherwise get returns null and this
			// line throws.
			if (currentMap.get("renderingType").equals(searchString))
			{
				index = i;
			}
		}
		return index;
	}

	/**
	 * Determines the index of the combo box item for the given integer representing the summary type.
	 * @param summaryTypeCombo The summary type combo we are looking through.
	 * @param summaryType the summary type we are looking for.
	 * @return the index of the item in the combo or -1 if not found.
	 * @throws ClassCastException If the elements in the combo box are not SummaryTypeItems.
	 */
	private int getIndexForSummaryTypeCombo(JComboBox summaryTypeCombo, int summaryType)
	{
		// The first match is returned.
		for (int i=0; i<summaryTypeCombo.getItemCount(); i++)
		{
			SummaryTypeItem item = (SummaryTypeItem)summaryTypeCombo.getItemAt(i);
			if (item.getSummaryType() == summaryType)
			{
				return i;
			}
		}
		return -1;
	}

	public StyleCommand getStyleCommand()
	{
		return styleCommand;
	}

	/**
	 * Retrieves the summary type current selected in this dialog.
	 * @return one of the summary type constants as defined in TimeSeriesData.
	 */
	public int getSummaryType()
	{
		return summaryType;
	}

	/**
	 * Retrieves the virtual axis to which this series should be attached.
	 */
	public int getVirtualAxis()
	{
		return model.getVirtualAxis();
	}

	/**
	 * Set up the component layout for this dialog.
	 */
	private void initGUI()
	{
		JPanel topLevel = new JPanel();
		topLevel.setBorder(BorderFactory.createEmptyBorder(8,  8,  8, 8));
		topLevel.setLayout(new BorderLayout());

		JPanel okCancelPanel = createOkCancelPanel();
		topLevel.add(okCancelPanel, BorderLayout.SOUTH);

		JTabbedPane tabbedPane = new JTabbedPane();

		JPanel canvas = new JPanel();
		canvas.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Components sit in rows 0, 2, 4, 6, 8 and 10, with 5-pixel gaps between them. The dash
		// combo's row (6) is fixed at 60 pixels.
		canvas.setLayout(new TableLayout(new double[][]{
				{TableLayout.FILL},
		{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 60, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}
		}));
		// This panel must be built first, because listeners in the later panels call updateGUI,
		// which uses colourIcon without a null check.
		canvas.add(createColourSelectorPanel(), "0,0");
		canvas.add(createAlphaColourPanel(), "0,2");
		canvas.add(createSliderPanel(), "0,4");
		canvas.add(createDashPanel(), "0,6");

		canvas.add(createPreviewPanel(), "0,8");

		canvas.add(createChartStylePanel(), "0,10");

		//get the label we are currently using. If the series label is null or the empty string
		//then we display the original data set label
		String seriesLabel = model.getSeriesLabel();
		System.out.println("Series Label is " + seriesLabel); //$NON-NLS-N$
		
		// An empty or null label falls back to the original series label.
		if(seriesLabel == null || seriesLabel.equals("")) //$NON-NLS-N$
		{
			seriesLabel = model.getOriginalSeriesLabel();
		}
		JPanel dataPanel = new JPanel();
		dataPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dataPanel.setLayout(new TableLayout(new double[][]{
				{TableLayout.FILL},
				{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
		}));
		dataPanel.add(createAxisPanel(), "0,1");

		dataPanel.add(createSummaryTypePanel(), "0,3");

		dataPanel.add(createSeriesNamePanel(seriesLabel), "0, 5");

		tabbedPane.addTab(GHMessages.ChartAndDataSetDetailsDialog_styles, canvas);
		tabbedPane.addTab(GHMessages.ChartAndDataSetDetailsDialog_data, dataPanel);

		topLevel.add(tabbedPane, BorderLayout.CENTER);

		this.add(topLevel);
		this.pack();
	}

	public boolean isCancelledOperation() {
		return cancelledOperation;
	}

	public void setStyleCommand(StyleCommand styleCommand)
	{
		this.styleCommand = styleCommand;
	}

	private void updateGUI()
	{
		colourIcon.setColour(model.getColour());
		// strokePreview is only created after the alpha, width and dash panels, and their setup
		// can call this method before it exists.
		if(strokePreview != null)
		{
			strokePreview.setColour(model.getColour());
			strokePreview.setStroke(model.getStroke());
			strokePreview.repaint();
		}

		repaint();
	}
}
