/*
 * Lets the user resolve a promoted-column name clash, or choose between path options, through a
 * completeness dialog. The dialog has a name field, checked against the existing column names by
 * PromptUIHelper, and a TogglePath that switches between the first path option and the second, if
 * there is one. If the dialog was not cancelled, nameClash builds a DefaultEventField from the
 * chosen path and the typed name. Otherwise it returns null, which PromotableFieldTableFormat
 * takes as a refusal to promote.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.DefaultEventField;
import com.talnoro.ghTester.recordingstudio.model.EventField;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GHTextComponents;
import com.talnoro.utils.genericGUI.TextCompletenessContribution;

import info.clearthought.layout.TableLayout;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Simply prompts the user for a new name to use for a promoted column header
 */
final class PromptForNewNameClashHandler implements PromotableFieldTableFormat.PromotedFieldNameClashHandler<RecordingStudioEvent> {
	private final Window m_frame;

	@SuppressWarnings("serial")
	private final class PromptUIHelper implements TextCompletenessContribution.TextUIHelper {

		/**
		 * Names of the fixed and promoted columns that exist when the dialog opens; the typed name
		 * must avoid every one of them.
		 */
		private final Set<String> existingNames;
		private final String fieldName;

		private PromptUIHelper(Set<String> existingNames, String fieldName) {
			this.existingNames = existingNames;
			this.fieldName = fieldName;
		}

		@Override
		public String getInitialText() {
			return fieldName;
		}

		@Override
		public String getLabelText() {
			return ""; //$NON-NLS-1$
		}

		@Override
		public boolean validInput(String text) {
			// The field starts with the suggested name, so when the clash is on that name the
			// dialog opens invalid. When it was opened only because there are several path
			// options, the suggested name may already be valid.
			return !existingNames.contains(text);
		}

		@Override
		public String vetoComplete(String text) {
			return null;
		}
	}

	public PromptForNewNameClashHandler(Window window){
		m_frame = window;
	}

	@Override
	public EventField nameClash(Set<String> existingNames, String name, List<List<IPathSegment>> fieldPathOptions, PromotableFieldTableFormat<RecordingStudioEvent> model) {
		CompletenessDialog dialog = new CompletenessDialog(m_frame, GHMessages.PromptForNewNameClashHandler_promoteField1);

		JTextField jtfColumnName = new JTextField();
		TextCompletenessContribution tccColumnName = new TextCompletenessContribution(
				new PromptUIHelper(existingNames, name), GHTextComponents.create(jtfColumnName));

		dialog.registerCompleteableComponent(tccColumnName);

		// Three columns (label, 5-pixel gap, filling field) and five rows that alternate content
		// with 5-pixel gaps, so content goes in rows 0, 2 and 4.
		double[][] layout = new double[][]{
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED}};

		JPanel dialogContents = new JPanel(new TableLayout(layout));

		// True only when more than one path option was given, which is the case where the path can
		// be toggled.
		boolean containsRepeating = fieldPathOptions.size() > 1;
		dialogContents.add(new JLabel(GHMessages.PromptForNewNameClashHandler_pathToPromote), "0,4"); //$NON-NLS-1$
		// Gets option 0 and a copy of option 1, or a second copy of option 0 when only one option
		// exists, so the call never indexes past the list.
		TogglePath jtfPath = new TogglePath(fieldPathOptions.get(0), new ArrayList<IPathSegment>(fieldPathOptions.get(fieldPathOptions.size() > 1 ? 1 : 0)), containsRepeating);
		dialogContents.add(jtfPath.getComponent(), "2,4"); //$NON-NLS-1$
		dialogContents.add(new JLabel(GHMessages.PromptForNewNameClashHandler_uniqueColumnName), "0,0"); //$NON-NLS-1$
		dialogContents.add(jtfColumnName, "2,0"); //$NON-NLS-1$

		JLabel label = new JLabel(GHMessages.PromptForNewNameClashHandler_pathContainRepeat);
		dialogContents.add(label, "0,2"); //$NON-NLS-1$
		JComponent master = jtfPath.getStateComponent();
		label.setLabelFor(master);
		dialogContents.add(master, "2,2"); //$NON-NLS-1$

		dialogContents.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		dialog.setBannerBuilder(X_createBannerBuilder(name));
		dialog.setContentComponent(dialogContents);


		// Selecting the prefilled name lets the user's typing replace it.
		jtfColumnName.requestFocusInWindow();
		jtfColumnName.selectAll();

		dialog.pack();

		dialog.setVisible(true);

		if(!dialog.wasCancelled()){
			// The path comes from the toggle's current state, so it may be either option.
			return new DefaultEventField(jtfPath.getValue(), jtfColumnName.getText());
		}

		return null;
	}

	private BannerPanel.BannerBuilder X_createBannerBuilder(String fieldName) {
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.PromptForNewNameClashHandler_promoteField2);
		b.text(GHMessages.PromptForNewNameClashHandler_promoteAField);
		b.iconPath("com/talnoro/ghTester/images/columninsert.gif"); //$NON-NLS-1$

		return b;
	}
}
