/*
 * Builds a tab with a wrapped description and two bordered sections, one for disabling performance
 * optimisations and one for the worker thread count. Each section has an override checkbox whose
 * listener enables or disables the controls under it. Initial state comes from the data provider,
 * where null means not overridden, and the two public getters hand values back in the same form,
 * null while the override box is unchecked. validateInput reports an error only when the worker
 * override is on and its text is not a positive integer.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Config panel shown when configuring a stub for performance.
 *
 */
public class StubPerformanceConfigPanel extends StubConfigTabPanel {

	/**
	 * Source of initial values; a null from either method starts that section with its override
	 * box cleared and its dependent controls disabled.
	 */
	public interface StubPerformanceConfigTabDataProvider {
		Boolean getDisabledPerformanceOptimisationState();
		String getWorkerThreadCount();
	}

	private static final String TAB_TITLE = GHMessages.StubPerformanceConfigPanel_tabTitle;

	private JCheckBox overrideOptimisationStateBox;
	private JCheckBox disableOptimisationsCheckBox;

	private JCheckBox overrideWorkerCountBox;
	private JLabel workerThreadCountLabel;
	private IntegerTextField workerThreadCountBox;

	private BannerPanel banner;

	public StubPerformanceConfigPanel(StubPerformanceConfigTabDataProvider initialValues) {
		init(initialValues);
	}

	private void init(StubPerformanceConfigTabDataProvider initialValues) {
		// One padded fill column; rows hold the description and then each section, with 5-pixel
		// gaps between them.
		double[][] tabLayout = {{5, TableLayout.FILL, 5},
								{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		setLayout(new TableLayout(tabLayout));

		JComponent descriptionTextComponent = createDescriptionTextComponent();
		JPanel performanceOptimisationPanel = createPerformanceOptimisationPanel(initialValues);
		JPanel workerCountPanel = createWorkerCountPanel(initialValues);

		add(descriptionTextComponent,			"1, 0");
		// The sections span columns 0 to 1, so they start at the left edge while the description
		// sits in the padded column.
		add(performanceOptimisationPanel,		"0, 2, 1, 2");
		add(workerCountPanel,					"0, 4, 1, 4");
	}

	private JComponent createDescriptionTextComponent() {
		JTextArea descriptionText = new JTextArea(GHMessages.StubPerformanceConfigPanel_performanceValuesOverrideExplanationLabel);
		descriptionText.setEditable(false);
		descriptionText.setLineWrap(true);
		descriptionText.setWrapStyleWord(true);
		// Matching the panel's font and background makes the read-only text area look like a
		// wrapping label.
		descriptionText.setFont(getFont());
		descriptionText.setBackground(getBackground());
		return descriptionText;
	}

	private JPanel createPerformanceOptimisationPanel(StubPerformanceConfigTabDataProvider initialValues) {
		//Override panel
		double[][] disablePerfOptimisationsPanelLayout = {{30, TableLayout.PREFERRED},
														  {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		// The first column is a 30-pixel indent, so the dependent checkbox in column 1 sits under
		// the text of the override box that spans both columns.
		JPanel disablePerformanceOptimisationsPanel = new JPanel(new TableLayout(disablePerfOptimisationsPanelLayout));

		overrideOptimisationStateBox = new JCheckBox(
				GHMessages.StubPerformanceConfigPanel_performanceOptimisationOverrideLabel,
				true);
		overrideOptimisationStateBox.addActionListener(new OverridePerformanceOptimisationListener());

		disableOptimisationsCheckBox = new JCheckBox(
				GHMessages.StubPerformanceConfigPanel_disablePerformanceOptimisationsCheckboxText,
				true);
		// A null value leaves the dependent box selected from its constructor but disabled, so
		// checking the override later shows it ticked; otherwise the unboxed provider value sets
		// it.
		Boolean initialDisablePerfValue = initialValues.getDisabledPerformanceOptimisationState();
		if (initialDisablePerfValue == null) {
			overrideOptimisationStateBox.setSelected(false);
			disableOptimisationsCheckBox.setEnabled(false);
		} else {
			overrideOptimisationStateBox.setSelected(true);
			disableOptimisationsCheckBox.setSelected(initialValues.getDisabledPerformanceOptimisationState());
		}

		disablePerformanceOptimisationsPanel.add(overrideOptimisationStateBox,		"0, 0, 1, 0");
		disablePerformanceOptimisationsPanel.add(disableOptimisationsCheckBox,		"1, 2");
		disablePerformanceOptimisationsPanel.setBorder(
				SwingFactory.createTitledBorder(GHMessages.StubPerformanceConfigPanel_performanceOptimisationBorderLabel));
		return disablePerformanceOptimisationsPanel;
	}

	private JPanel createWorkerCountPanel(StubPerformanceConfigTabDataProvider initialValues) {
		//Worker thread count panel
		double[][] workerCountPanelLayout = {{30, TableLayout.PREFERRED, 5, TableLayout.FILL},
											 {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
		JPanel workerCountPanel = new JPanel(new TableLayout(workerCountPanelLayout));

		overrideWorkerCountBox = new JCheckBox(
				GHMessages.StubPerformanceConfigPanel_workerCountOverrideLabel,
				true);
		overrideWorkerCountBox.addActionListener(new OverrideWorkerCountListener());

		workerThreadCountLabel = new JLabel(GHMessages.StubPerformanceConfigPanel_workerThreadCountLabelText);

		workerThreadCountBox = new IntegerTextField();
		String initialWorkerCount = initialValues.getWorkerThreadCount();
		// With a null count the field is disabled together with its label; otherwise the
		// provider's text is put into the field.
		if (initialWorkerCount == null) {
			overrideWorkerCountBox.setSelected(false);
			workerThreadCountLabel.setEnabled(false);
			workerThreadCountBox.setEnabled(false);
		} else {
			overrideWorkerCountBox.setSelected(true);
			workerThreadCountBox.setText(initialWorkerCount);
		}

		// The override box spans all four columns of row 0; the label and field sit in row 2 after
		// the indent, the field taking the remaining width.
		workerCountPanel.add(overrideWorkerCountBox,	"0, 0, 3, 0");
		workerCountPanel.add(workerThreadCountLabel,	"1, 2");
		workerCountPanel.add(workerThreadCountBox,		"3, 2");

		workerCountPanel.setBorder(
				SwingFactory.createTitledBorder(GHMessages.StubPerformanceConfigPanel_workerCountBorderLabel));
		return workerCountPanel;
	}

	/**
	 * Only the enabled state follows the override box; the dependent box keeps its selection, so
	 * it reappears unchanged when the override is turned back on.
	 */
	private class OverridePerformanceOptimisationListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			disableOptimisationsCheckBox.setEnabled(overrideOptimisationStateBox.isSelected());
		}
	}

	/**
	 * Enables or disables the label and count field together; the typed text is kept while they
	 * are disabled.
	 */
	private class OverrideWorkerCountListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			workerThreadCountLabel.setEnabled(overrideWorkerCountBox.isSelected());
			workerThreadCountBox.setEnabled(overrideWorkerCountBox.isSelected());
		}
	}

	@Override
	public void validateInput(ProblemsModel stubConfigProblems) {
		// Skipped while the override is off, so leftover invalid text in a disabled field never
		// raises a problem.
		if (overrideWorkerCountBox.isSelected()) {
			try {
				int v = Integer.parseInt(workerThreadCountBox.getText());
				// Non-positive values are thrown as NumberFormatException so they share the one
				// catch path with unparseable text: "8" passes, while "0", "-3" and "abc" each add
				// one error problem.
				if (v <= 0) {
					throw new NumberFormatException();
				}
			} catch (final NumberFormatException e) {
				stubConfigProblems.addProblem(new SimpleProblem(
						GHMessages.StubPerformanceConfigPanel_invalidWorkerNumberProblemText,
						Problem.ERROR,
						GHMessages.StubPerformanceConfigPanel_problemSource,
						null));
			}
		}
	}

	@Override
	public BannerPanel getBanner() {
		// Built on the first call and cached, so every later call returns the same banner
		// instance.
		if (banner == null) {
			BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
			bannerBuilder.title(GHMessages.StubPerformanceConfigPanel_bannerTitle);
			bannerBuilder.text(GHMessages.StubPerformanceConfigPanel_bannerText);
			banner = bannerBuilder.build();
		}

		return banner;
	}

	@Override
	public String getTabTitle() {
		return TAB_TITLE;
	}

	/**
	 *
	 * @return <code>Boolean</code> indicating if performance optimisations
	 *  should be disabled or <code>null</code> if this should not be overridden
	 */
	public Boolean getDisablePerformanceOptimisationsState() {
		// Null when the override is off, whatever the dependent box shows; otherwise the dependent
		// box's true or false.
		if (overrideOptimisationStateBox.isSelected()) {
			return disableOptimisationsCheckBox.isSelected();
		} else {
			return null;
		}
	}

	/**
	 *
	 * @return <code>String</code> indicating the number of worker threads to use
	 *  or <code>null</code> if this should not be overridden
	 */
	public String getWorkerThreadCount() {
		// Returns the raw field text without parsing, so it is only known to be a positive integer
		// after validateInput reported no problem.
		if (overrideWorkerCountBox.isSelected()) {
			return this.workerThreadCountBox.getText();
		} else {
			return null;
		}
	}
}
