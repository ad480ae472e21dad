/*
 * A Swing editor for a response-delay setting: the user picks a delay type, fills in the fields
 * for that type, and the editor reads everything back as a ResponseConfig. setValue loads a config
 * into the min/max text fields, the profile-resource selector and the date picker with its time
 * spinner. getValue builds a new config from those widgets. Choosing a type rebuilds the control
 * panel so that only that type's widgets are shown. The selected profile's start and end dates are
 * shared by the picker's veto policy, the time validation, the reset button and the offset
 * calculation, which stores the chosen start time relative to the profile's start.
 */
package com.talnoro.ghTester.stub.ui;

import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileResource;
import com.talnoro.ghTester.stub.responsetimes.DelayParameter;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig.Builder;
import com.talnoro.ghTester.stub.responsetimes.ResponseTimeType;
import com.talnoro.ghTester.suite.archive.policies.ui.DatePickerVetoPolicy;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.michaelbaranov.microba.calendar.DatePicker;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;

public class ResponseConfigEditor {

	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private final JPanel controlPanel = new JPanel(new BorderLayout());

	private final Project project;
	private final JComboBox jcbType = new JComboBox(ResponseTimeType.values());

	private final ScrollingTagAwareTextField jtfMin;
	private final ScrollingTagAwareTextField jtfMax;

	private final ResourceSelectionPanel rspProfileResource;
	/**
	 * Milliseconds from the profile's start date to the chosen start time. It is read from
	 * INITIAL_OFFSET on load and reset to 0 when another profile is selected.
	 */
	private long startOffset;

	private final DatePicker dpOffset = new DatePicker();
	private final SpinnerDateModel spinnerTimeModel = new SpinnerDateModel();
	private final JSpinner timeSpinner = new JSpinner(spinnerTimeModel);
	private final JButton jbResetOffset = new JButton(GHMessages.ResponseConfigEditor_Reset);
	/**
	 * Bounds of the selected performance profile. They hold the construction time until
	 * updateOffsetDatePicker finds a profile, and they keep their old values when a later lookup
	 * finds none.
	 */
	private Date startDate = new Date();;
	private Date endDate = new Date();;

	/**
	 * Selecting a different profile discards the old offset, so the picker jumps to the new
	 * profile's start.
	 */
	private final PropertyChangeListener profileResourceChangedListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			startOffset = 0;
			updateOffsetDatePicker();
		}
	};

	/**
	 * Any edit in either field revalidates both, because whether the maximum is valid depends on
	 * the minimum.
	 */
	private final DocumentListener minMaxListener = new DocumentListener() {

		@Override
		public void insertUpdate(DocumentEvent e) {
			validateMinAndMax();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			validateMinAndMax();

		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			validateMinAndMax();

		}
	};

	/**
	 * Changing the day revalidates the time, because the same clock time can be valid on a middle
	 * day but invalid on the profile's first or last day.
	 */
	private final ActionListener datePickerListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			validateTime();
		}
	};


	/**
	 * mainPanel is a field initializer, so it already exists when createResourceSelectionPanel
	 * passes it to the builder. The document and spinner listeners are attached after the initial
	 * setValue, so loading the empty NO_DELAY config raises no validation borders.
	 */
	public ResponseConfigEditor(Project project, TagDataStore tds) {
		this.project = project;

		jtfMin = new ScrollingTagAwareTextField(tds);
		jtfMax = new ScrollingTagAwareTextField(tds);
		rspProfileResource = createResourceSelectionPanel();
		dpOffset.setDateFormat(UiDateTimeFormatterSettings.getInstance().getJSEDateFormat(DateFormat.MEDIUM));
		// Only hours and minutes are edited here. validateTime and calculateOffset take the day
		// from dpOffset instead.
		timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "HH:mm"));
		jbResetOffset.setToolTipText(GHMessages.ResponseConfigEditor_Reset_the_time_to_be_the_start_of_the_selected_Performance_Profile);

		jcbType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateLayout();
			}
		});

		mainPanel.add(jcbType, BorderLayout.NORTH);
		mainPanel.add(controlPanel, BorderLayout.CENTER);
		setValue(new ResponseConfig.Builder(ResponseTimeType.NO_DELAY).build());

		jcbType.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Shows each type's description rather than its toString text.
				return super.getListCellRendererComponent(list, ((ResponseTimeType) value).getDescription(), index, isSelected, cellHasFocus);
			}
		});

		jtfMin.getDocument().addDocumentListener(minMaxListener);
		jtfMax.getDocument().addDocumentListener(minMaxListener);

		spinnerTimeModel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				validateTime();
			}
		});

		jbResetOffset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Moves both the time and the day back to the profile's start. The picker's veto
				// policy can reject setDate; the rejection is logged and the spinner keeps the new
				// value.
				spinnerTimeModel.setValue(startDate);
				try {
					dpOffset.setDate(startDate);
				} catch (PropertyVetoException e1) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, null, e1);
				}

			}
		});
	}

	public JComponent getComponent() {
		return mainPanel;
	}

	/**
	 * Text fields are filled first. Then setResource recomputes the offset controls, and selecting
	 * the type last rebuilds the layout for it.
	 */
	public void setValue(ResponseConfig responseConfig) {
		setTextFromConfig(jtfMin, responseConfig, DelayParameter.MIN);
		setTextFromConfig(jtfMax, responseConfig, DelayParameter.MAX);
		rspProfileResource.getResourceLabel().removePropertyChangeListener("resourceSelected", profileResourceChangedListener);
		setResource(responseConfig);
		jcbType.setSelectedItem(responseConfig.getType());
	}

	/**
	 * A field containing tags is never flagged. Otherwise text that fails to parse, including
	 * blank text, stays at -1 and is flagged. The maximum must be strictly greater than a
	 * plain-number minimum: min 100 with max 100 is flagged, while max 101 passes. A tagged
	 * minimum disables the comparison.
	 */
	private void validateMinAndMax() {

		boolean minTags = TagUtils.containsTags(jtfMin.getText());
		boolean maxTags = TagUtils.containsTags(jtfMax.getText());
		long minVal = -1;
		long maxVal = -1;

		if (!minTags) {
			try {
				minVal = Long.parseLong(jtfMin.getText());
			} catch (NumberFormatException e) {
				// no value
			}
		}

		if (!maxTags) {
			try {
				maxVal = Long.parseLong(jtfMax.getText());
			} catch (NumberFormatException e) {
				// no value
			}
		}

		if (!minTags && minVal < 0) {
			GeneralGUIUtils.setErrorBorder(jtfMin);
			jtfMin.setToolTipText(GHMessages.ResponseConfigEditor_invalidMinimumTooltip);
		} else {
			GeneralGUIUtils.setNonErrorBorder(jtfMin);
			jtfMin.setToolTipText(null);
		}

		if (!maxTags) {
			if (maxVal < 0) {
				GeneralGUIUtils.setErrorBorder(jtfMax);
				jtfMax.setToolTipText(GHMessages.ResponseConfigEditor_invalidMaximumTooltip);
			} else if (!minTags && maxVal <= minVal) {
				GeneralGUIUtils.setErrorBorder(jtfMax);
				jtfMax.setToolTipText(GHMessages.ResponseConfigEditor_invalidMaximumTooltip);
			} else {
				GeneralGUIUtils.setNonErrorBorder(jtfMax);
				jtfMax.setToolTipText(null);
			}
		} else {
			GeneralGUIUtils.setNonErrorBorder(jtfMax);
			jtfMax.setToolTipText(null);
		}

	}
	/**
	 * Compares year and day of year only, so different times on the same calendar day match.
	 */
	private static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if ((cal1.get(YEAR) == cal2.get(YEAR) && cal1.get(DAY_OF_YEAR) == cal2.get(DAY_OF_YEAR))) {
			return true;
		}
		return false;
	}

	/**
	 * Puts the picker's day under the spinner's hours and minutes, then checks against the profile
	 * bounds only on the first or last day. Days in between are always accepted, since the veto
	 * policy already limits the picker to the profile's range.
	 */
	private void validateTime() {

		boolean invalid = false;
		Calendar calTime = Calendar.getInstance();

		calTime.setTime(spinnerTimeModel.getDate());
		Calendar tmp = Calendar.getInstance();
		tmp.setTime(dpOffset.getDate());
		calTime.set(DAY_OF_YEAR, tmp.get(DAY_OF_YEAR));
		calTime.set(YEAR, tmp.get(YEAR));
		calTime.set(SECOND, 0);
		calTime.set(MILLISECOND, 0);

		// Seconds and milliseconds are dropped from the start. A start of 09:30:20 is therefore
		// compared as 09:30, and choosing 09:30 that day passes.
		tmp.setTime(startDate);
		tmp.set(SECOND, 0);
		tmp.set(MILLISECOND, 0);
		if (isSameDay(tmp, calTime)) {
			invalid = tmp.getTimeInMillis() > calTime.getTimeInMillis();
		}

		if (!invalid) {
			// The end keeps its seconds and the check is inclusive. An end of 17:00:00 flags a
			// chosen 17:00, while an end of 17:00:30 accepts it.
			tmp.setTime(endDate);
			tmp.set(MILLISECOND, 0);
			if (isSameDay(tmp, calTime)) {
				invalid = calTime.getTimeInMillis() >= tmp.getTimeInMillis();
			}
		}

		if (invalid) {
			GeneralGUIUtils.setErrorBorder(timeSpinner);
			timeSpinner.setToolTipText(GHMessages.ResponseConfigEditor_invalidTimeTooltip);
		} else {
			GeneralGUIUtils.setNonErrorBorder(timeSpinner);
			timeSpinner.setToolTipText("");
		}
	}

	/**
	 * Both listeners are detached while loading, so a resourceSelected event cannot zero the
	 * loaded offset and the date update triggers no validation. They are reattached once the
	 * controls are set.
	 */
	private void setResource(ResponseConfig responseConfig) {
		rspProfileResource.getResourceLabel().removePropertyChangeListener("resourceSelected", profileResourceChangedListener);
		dpOffset.removeActionListener(datePickerListener);
		String resourceId = responseConfig.getValue(DelayParameter.RESOURCE_ID);
		if (StringUtils.isNotBlank(resourceId)) {
			resourceId = resourceId.trim();
			rspProfileResource.setResourceID(resourceId);
			String strStartOffset = responseConfig.getValue(DelayParameter.INITIAL_OFFSET);
			if (strStartOffset != null) {
				// A non-numeric INITIAL_OFFSET makes parseLong throw NumberFormatException out of
				// setValue.
				startOffset = Long.parseLong(strStartOffset);
			} else {
				startOffset = 0;
			}
		} else {
			rspProfileResource.setResourceID(null);
			startOffset = 0;
		}
		updateOffsetDatePicker();
		dpOffset.addActionListener(datePickerListener);
		rspProfileResource.getResourceLabel().addPropertyChangeListener("resourceSelected", profileResourceChangedListener);

	}

	/**
	 * A missing or blank parameter becomes empty text; anything else is trimmed.
	 */
	private void setTextFromConfig(final ScrollingTagAwareTextField textField, final ResponseConfig responseConfig, final DelayParameter parameter) {
		String value = responseConfig.getValue(parameter);
		if (StringUtils.isBlank(value)) {
			textField.setText("");
		} else {
			textField.setText(value.trim());
		}
	}

	/**
	 * Parameters are written for every type, not just the selected one, so values in hidden fields
	 * are still stored. Blank values are skipped by setParameter.
	 */
	public ResponseConfig getValue() {
		final Builder builder = new ResponseConfig.Builder((ResponseTimeType) jcbType.getSelectedItem());
		setParameter(builder, DelayParameter.MAX, jtfMax.getText().trim());
		setParameter(builder, DelayParameter.MIN, jtfMin.getText().trim());

		setParameter(builder, DelayParameter.RESOURCE_ID, rspProfileResource.getResourceID());
		long offset = calculateOffset();
		// An offset of 0 or less is omitted. Reloading then gives startOffset 0, the same as an
		// explicit zero.
		if (offset > 0) {
			setParameter(builder, DelayParameter.INITIAL_OFFSET, String.valueOf(offset));
		}

		return builder.build();
	}

	/**
	 * The day and its milliseconds come from the picker, and hour, minute and second from the
	 * spinner. Example: a profile starting at 08:00:00, the same day picked and 09:15 set gives 75
	 * minutes, i.e. 4,500,000 ms.
	 */
	private long calculateOffset() {
		// get the selected date from date picker
		Calendar calDate = Calendar.getInstance();
		Calendar calTime = Calendar.getInstance();
		calDate.setTime(dpOffset.getDate());
		calTime.setTime((Date) spinnerTimeModel.getValue());
		calDate.set(HOUR_OF_DAY, calTime.get(HOUR_OF_DAY));
		calDate.set(MINUTE, calTime.get(MINUTE));
		calDate.set(SECOND, calTime.get(SECOND));

		return calDate.getTimeInMillis() - startDate.getTime();
	}

	/**
	 * Skipping blank values keeps empty strings out of the builder; anything else is trimmed
	 * before it is stored.
	 */
	private void setParameter(final Builder builder, final DelayParameter parameter, final String value) {
		if (StringUtils.isBlank(value)) {
			return;
		}
		builder.setParameter(parameter, value.trim());
	}

	/**
	 * The same widget instances are re-added on each switch, so text typed under one type is still
	 * there after switching back. NO_DELAY leaves the panel empty and borderless.
	 */
	private void updateLayout() {
		controlPanel.removeAll();
		boolean needsBorder = true;

		switch ((ResponseTimeType) jcbType.getSelectedItem()) {
			case NO_DELAY: {
				needsBorder = false;
				break;
			}

			case MINIMUM_DELAY: {
				doMinLayout(controlPanel);
				break;
			}

			case GAUSSIAN:
			case UNIFORM: {
				doMinMaxLayout(controlPanel);
				break;
			}

			case PERFORMANCE_PROFILE: {
				doResourceLayout(controlPanel);
				break;
			}

			default:
				break;
		}

		if (needsBorder) {
			controlPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.ResponseConfigEditor_Configuration));
		} else {
			controlPanel.setBorder(GeneralGUIUtils.emptyBorder());
		}

		// The panel's children changed after it was shown, so the layout has to be redone for the
		// new controls to appear.
		controlPanel.invalidate();
		controlPanel.revalidate();
	}

	/**
	 * Columns are label, a 5-pixel gap, a stretching field, a gap and the units label. The rows
	 * hold min and max.
	 */
	private void doMinMaxLayout(JPanel panel) {
		panel.setLayout(new TableLayout(new double[][] {
            { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED },
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED }}));

		panel.add(new JLabel(GHMessages.ResponseConfigEditor_Minumum_response_time), "0,0");
		panel.add(jtfMin, "2, 0");
		panel.add(new JLabel(GHMessages.ResponseConfigEditor_ms), "4,0");
		panel.add(new JLabel(GHMessages.ResponseConfigEditor_Maximum_response_time), "0,2");
		panel.add(jtfMax, "2, 2");
		panel.add(new JLabel(GHMessages.ResponseConfigEditor_ms), "4,2");
	}

	/**
	 * Same columns as the min/max layout, with a single row for the minimum.
	 */
	private void doMinLayout(JPanel panel) {
		panel.setLayout(new TableLayout(new double[][] {
            { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED },
            {TableLayout.PREFERRED  }}));

		panel.add(new JLabel(GHMessages.ResponseConfigEditor_Minumum_response_time), "0,0");
		panel.add(jtfMin, "2, 0");
		panel.add(new JLabel(GHMessages.ResponseConfigEditor_ms), "4,0");

	}

	/**
	 * The selector spans columns 2 to 8 of the first row. The second row places picker, spinner
	 * and reset button in consecutive columns.
	 */
	private void doResourceLayout(JPanel panel) {
		panel.setLayout(new BorderLayout());

		JPanel resourcePanel = new JPanel(new TableLayout(new double[][] {
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,TableLayout.FILL },
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED }	}));

		resourcePanel.add(new JLabel(GHMessages.ResponseConfigEditor_Profile_resource), "0,0");
		resourcePanel.add(rspProfileResource, "2,0,8,0");

		resourcePanel.add(new JLabel(GHMessages.ResponseConfigEditor_Start_time), "0,2");
		resourcePanel.add(dpOffset, "2,2");
		resourcePanel.add(timeSpinner, "4,2");
		resourcePanel.add(jbResetOffset, "6,2");

		panel.add(resourcePanel, BorderLayout.NORTH);
	}

	/**
	 * All three controls are disabled up front, so they stay disabled when no resource is selected
	 * or the ID does not resolve in the application model.
	 */
	private void updateOffsetDatePicker() {
		final String resourceId = rspProfileResource.getResourceID();
		dpOffset.setEnabled(false);
		timeSpinner.setEnabled(false);
		jbResetOffset.setEnabled(false);
		if (StringUtils.isEmpty(resourceId)) {
			return;
		}
		PerformanceProfileResource ppr = (PerformanceProfileResource) project.getApplicationModel().getEditableResource(resourceId);
		if (ppr == null) {
			return;
		}

		startDate = ppr.getBaseTime();
		endDate = ppr.getEndTme();

		dpOffset.setVetoPolicy(new DatePickerVetoPolicy() {

			private final Calendar startCal = Calendar.getInstance();
			private final Calendar endCal;

			{
				startCal.setTime(startDate);

				endCal = Calendar.getInstance();
				endCal.setTime(endDate);
			}

			@Override
			public boolean isRestricted(Object source, Calendar calendar) {
				// The policy restricts the picker to days from the profile's start day through its
				// end day.
				int day = calendar.get(Calendar.DAY_OF_YEAR);
				int year = calendar.get(Calendar.YEAR);

				if (year < startCal.get(Calendar.YEAR) || year > endCal.get(Calendar.YEAR)) {
					return true;
				}

				// Year Y and day D give Y*1000+D, which orders days across years because a day of
				// the year never exceeds 366. Day 366 of one year sorts below day 1 of the next.
				int dayKey = year * 1000 + day;
				int endKey = endCal.get(Calendar.YEAR) * 1000 + endCal.get(Calendar.DAY_OF_YEAR);
				if (dayKey < startCal.get(Calendar.YEAR) * 1000 + startCal.get(Calendar.DAY_OF_YEAR)
						|| dayKey > endKey) {
					return true;
				}

				// a profile ending exactly at midnight does not cover its last day
				if ( dayKey == endKey
						&& endCal.get(Calendar.HOUR_OF_DAY) == 0
						&& endCal.get(Calendar.MINUTE) == 0
						&& endCal.get(Calendar.SECOND) == 0 ){
					return true;
				}

				return false;
			}
		});

		// If the stored offset falls on a vetoed day, setDate is rejected and logged. The picker
		// then keeps its previous date while the spinner still receives the offset time.
		Date offsetDate = new Date(startDate.getTime() + startOffset);
		try {
			dpOffset.setDate(offsetDate);
		} catch (PropertyVetoException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, null, e);
		}

		updateTimeSpinner(offsetDate);
		timeSpinner.setEnabled(true);
		dpOffset.setEnabled(true);
		jbResetOffset.setEnabled(true);
	}

	/**
	 * Clamps to the profile start, so a time before the start is never shown.
	 */
	private void updateTimeSpinner(Date date) {
		Date initialValue;
		if (date.getTime() < startDate.getTime()) {
			initialValue = startDate;
		} else {
			initialValue = date;
		}
		spinnerTimeModel.setValue(initialValue);
	}

	/**
	 * Needs an active workbench page whose input adapts to the component tree and UI state models.
	 * Only performance profile resources can be picked, and an empty selection is flagged as an
	 * error.
	 */
	private ResourceSelectionPanel createResourceSelectionPanel() {
		IAdaptable input = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(mainPanel, project);
		builder.setFlagErrorWhenEmpty(true);
		builder.setUnfilteredModel(input.getAdapter(ComponentTreeModel.class));
		builder.setStateModel(input.getAdapter(ApplicationModelUIStateModel.class));
		builder.setSelectableTypes(Collections.singleton("performance_profile_resource"));

		return builder.build();
	}

}
