/*
 * Moves the null-handling choices of the test data wizard between Swing controls and the shared
 * WizardContext. The constructor groups the radio buttons, wraps the treat-text-as-null check box
 * in a ButtonTitledPanel, lays out the controls and applies the edit-on-save preference.
 * loadWizardContext then copies stored attributes into the controls. back, validateNext and finish
 * each call setAttributes to write the controls back under the same keys, so values survive moving
 * between panels. Whether a lookup-action panel follows depends on attributes that other panels
 * put into the context.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;

/**
 * This wizard panel configures how null values are handled: whether empty
 * strings are treated as null, which text is treated as null and which
 * text is treated as empty.
 */
public class NullTagWizardPanel extends WizardPanel {

	private final JCheckBox emptyStringAsNullCheckBox = new JCheckBox( GHMessages.NullTagWizardPanel_treatEmptyStringsAsNull );
	private final JCheckBox textAsEmptyCheckBox = new JCheckBox( GHMessages.EditorPanel_TreatAsEmpty );
	private final ButtonTitledPanel titledPanel;
	private final JCheckBox textAsNullCheckBox = new JCheckBox( GHMessages.NullTagWizardPanel_treatTextAsNull );
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final JRadioButton inferredRadioButton = new JRadioButton( GHMessages.NullTagWizardPanel_inferred );
	private final JRadioButton userDefinedRadioButton = new JRadioButton( GHMessages.NullTagWizardPanel_userDefined );
	/**
	 * Built during field initialisation, before the constructor body runs. It is read-only because
	 * its text comes from the context key ignored_null_text, which SelectTagsWizardPanel computes
	 * from the chosen tags.
	 */
	private final JTextComponent inferredTextComponent = buildInferredTextComponent();
	private final JTextComponent userDefinedTextComponent = new JTextField();
	private final JTextComponent textAsEmptyComponent = new JTextField();
	private final JCheckBox editOnSaveCheckBox = new JCheckBox(GHMessages.CreateDataSetWizardPanel_editExcelData);

	/**
	 * Fallback for the edit.excel.data.on.save workspace preference when none is stored.
	 */
	private static final boolean DEFAULT_EDIT_ON_SAVE = true;


	/**
	 * Order matters here: titledPanel must be assigned before build, because build adds the panel
	 * and its content pane to the layout. The context argument is not read; values arrive later
	 * through loadWizardContext.
	 */
	NullTagWizardPanel( WizardContext context ) {
		// Create our gui............................................

		setup();
		titledPanel = buildButtonTitledPanel( textAsNullCheckBox );

		// Add all our components.
		build();

		// Initialise....
		init();
	}

	/**
	 * Missing or non-Boolean flags fall back to false, so a fresh context shows every check box
	 * cleared. The titled panel is enabled here only when null text is on; otherwise it keeps the
	 * disabled state set in build. Edit-on-save is also read from the context, with default false,
	 * which replaces the preference value applied in init.
	 */
	public void loadWizardContext( WizardContext context ) {
		emptyStringAsNullCheckBox.setSelected( getBooleanAttribute( "empty_string_as_null", context, false ) );

		boolean nullTextEnabled = getBooleanAttribute( "null_text_enabled", context, false );

		textAsNullCheckBox.setSelected(nullTextEnabled);

		if ( nullTextEnabled ) {
			enableTitledPanel( titledPanel );
		}

		// A null default separates "never stored" from false. Only an explicit false selects the
		// user-defined option; anything else, including absence, selects inferred.
		Boolean inferredEnabled = getBooleanAttribute( "inferred_enabled", context, null );

		if ( inferredEnabled != null && ! inferredEnabled ){

			userDefinedRadioButton.setSelected( true );

		} else {

			inferredRadioButton.setSelected( true );

		}
		
		inferredTextComponent.setText((String) context.getAttribute("ignored_null_text"));
		userDefinedTextComponent.setText((String)context.getAttribute("user_null_text_attrib" ));

		textAsEmptyCheckBox.setSelected( getBooleanAttribute( "empty_string_text_enabled", context, false ) );
		// The field's enabled state is synced by hand because the check box's ActionListener fires
		// on user clicks, not on setSelected.
		textAsEmptyComponent.setEnabled( textAsEmptyCheckBox.isSelected() );
		textAsEmptyComponent.setText( (String) context.getAttribute( "empty_string_text_attrib" ) );
		editOnSaveCheckBox.setSelected( getBooleanAttribute( "edit.on.save", context, false ) );
	}

	/**
	 * Stores the current choices before going back, so that loadWizardContext can restore them if
	 * the user returns.
	 */
	@Override
	public void back() {
		setAttributes();
	}


	/**
	 * A further panel exists only when a test data lookup is being configured. That is either the
	 * EXISTING option with a TestDataLookupDefinition selected, or the NEW option with type
	 * test_data_lookup_action. For any other option, including a missing edit.option, this returns
	 * false and this panel is the last step.
	 */
	public boolean hasNext() {
		EditTestDataWizard.ActionOption option= (EditTestDataWizard.ActionOption) getWizardContext().getAttribute("edit.option");
		if (isUseDataSetInExistingLookupAction(option) || isUseDataSetInNewLookupAction(option)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean validateNext( List list ) {
		// Always accepts. Its only work is storing the controls in the context before next()
		// builds the lookup panel.
		setAttributes();
		return true;
	}

	@Override
	public WizardPanel next() {
		return getWizardContext().getWizardPanelProvider().createNewPanel( EditTestDataWizard.WizardPanels.LOOKUP_ACTION_PANEL.name() );
	}

	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateFinish( List<String> list ) {
		return EditTestDataWizardUtils.validateFinish(list, getWizardContext() );
	}

	/**
	 * Attributes are stored first because doFinish reads the context. When a lookup panel would
	 * follow, EditLookupTestDataWizardPanel's defaults are written into the context before
	 * doFinish, since that panel was skipped.
	 */
	public void finish() {
		setAttributes();
		if (hasNext()) {
			EditLookupTestDataWizardPanel.setDefaultAttributes(getWizardContext());
		}
		EditTestDataWizardUtils.doFinish( getWizardContext(), GeneralGUIUtils.getWindowForParent( this ) );
	}

	private void setup(){
		buttonGroup.add( inferredRadioButton );
		buttonGroup.add( userDefinedRadioButton );
		// Inferred is the initial choice; loadWizardContext may later switch to user-defined.
		inferredRadioButton.setSelected( true );
	}


	private void build(){

		// Two columns (controls, then a filling column) and four rows separated by 5-pixel gaps.
		// The titled panel spans both columns of row 2 via "0,2,1,2".
		JComponent main = new JPanel( new TableLayout( new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ) );
		main.add( emptyStringAsNullCheckBox, "0,0" );

		JComponent contentPane = titledPanel.getContentPane();
		contentPane.setLayout( new TableLayout( new double[][]{ { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ) );
		contentPane.add( inferredRadioButton, "0,0" );
		contentPane.add( inferredTextComponent, "2,0" );
		contentPane.add( userDefinedRadioButton, "0,2" );
		contentPane.add( userDefinedTextComponent, "2,2" );
		// Starts disabled; only the null-text check box enables it, through enableTitledPanel.
		ButtonTitledPanel.setEnabled( titledPanel, false );
		main.add( titledPanel, "0,2,1,2" );

		main.add( textAsEmptyCheckBox, "0,4" );
		main.add( textAsEmptyComponent, "1,4" );

		main.add( editOnSaveCheckBox, "0,6");

		setLayout( new BorderLayout() ); 
		setBorder( BorderFactory.createEmptyBorder( 5,5,5,5 ) );
		add( BannerPanel.create(GHMessages.NullTagWizardPanel_bannerTitle,GHMessages.NullTagWizardPanel_bannerText ), BorderLayout.NORTH );
		add( main, BorderLayout.CENTER );
	}

	/**
	 * Reads the edit-on-save preference into its check box, and makes the empty-text field follow
	 * its check box on each click.
	 */
	private void init(){
	    //set the check box initial state from user preference
		editOnSaveCheckBox.setSelected( WorkspacePreferences.getInstance().getPreference( "edit.excel.data.on.save", DEFAULT_EDIT_ON_SAVE )); 

		textAsEmptyCheckBox.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e ){
				textAsEmptyComponent.setEnabled( textAsEmptyCheckBox.isSelected() );
			}

		} );
	}

	/**
	 * The listener captures the panel it returns, so each click enables or disables that same
	 * panel. enableTitledPanel reads textAsNullCheckBox, which is the button the constructor
	 * passes in.
	 */
	private ButtonTitledPanel buildButtonTitledPanel( final AbstractButton button ){
		final ButtonTitledPanel panel = new ButtonTitledPanel( button );
		button.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				enableTitledPanel( panel );
			}

		} );

		return panel;
	}

	private JTextComponent buildInferredTextComponent() {
		JTextComponent textComponent = new JTextField();
		textComponent.setEditable(false);
		return textComponent;
	}

	private void enableTitledPanel( final ButtonTitledPanel panel ){
		ButtonTitledPanel.setEnabled( panel, textAsNullCheckBox.isSelected() );
	}

	/**
	 * Returns the attribute only when it is a Boolean. Absent keys and values of other types yield
	 * defaultValue, which may be null.
	 */
	private Boolean getBooleanAttribute( final String name, final WizardContext context, final Boolean defaultValue ){
		Object attribute = context.getAttribute( name );
		return ( attribute instanceof Boolean ) ? (Boolean)attribute : defaultValue;
	}

	/**
	 * Writes each control under the keys loadWizardContext reads, plus null_text, the single
	 * effective value from getNullTextValue. Both text fields are stored even when unused, so the
	 * user's choices survive going back.
	 */
	private void setAttributes() {
		getWizardContext().setAttribute( "empty_string_as_null", emptyStringAsNullCheckBox.isSelected() );
		getWizardContext().setAttribute( "null_text", getNullTextValue() );
		getWizardContext().setAttribute( "null_text_enabled", textAsNullCheckBox.isSelected() );
		getWizardContext().setAttribute( "empty_string_text_enabled", textAsEmptyCheckBox.isSelected() );
		getWizardContext().setAttribute( "inferred_enabled", inferredRadioButton.isSelected() );
		getWizardContext().setAttribute( "ignored_null_text", inferredTextComponent.getText() );
		getWizardContext().setAttribute( "user_null_text_attrib", userDefinedTextComponent.getText() );
		getWizardContext().setAttribute( "empty_string_text_attrib", getEmptyStringTextValue() );
		getWizardContext().setAttribute("edit.on.save", editOnSaveCheckBox.isSelected());
	}

	/**
	 * Yields null when null text is off. Otherwise it returns the field matching the selected
	 * radio button; for example, inferred selected with text null_ gives null_. The text may be
	 * empty.
	 */
	private String getNullTextValue(){
		if( textAsNullCheckBox.isSelected() ){
			if( inferredRadioButton.isSelected() ){
				return inferredTextComponent.getText();
			}

			return userDefinedTextComponent.getText();
		}

		return null;
	}

	/**
	 * Returns null unless the option is on and the text has non-whitespace content. For example, "
	 * " gives null, while " x " is returned unchanged.
	 */
	private String getEmptyStringTextValue(){
		if( textAsEmptyCheckBox.isSelected() ){
			String value = textAsEmptyComponent.getText();
			if (StringUtils.isNotBlank(value)) {
				return value;
			}
		}

		return null;
	}
	
	/**
	 * Requires both the EXISTING option and a selected item that is a TestDataLookupDefinition;
	 * any other selected item gives false.
	 */
	private boolean isUseDataSetInExistingLookupAction(EditTestDataWizard.ActionOption option) {
		Object selectedItem= getWizardContext().getAttribute("existing.action");
		if (option == EditTestDataWizard.ActionOption.EXISTING && selectedItem instanceof TestDataLookupDefinition) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Comparing from the literal keeps a null action type from throwing.
	 */
	private boolean isUseDataSetInNewLookupAction(EditTestDataWizard.ActionOption option) {
		Object newActionType= getWizardContext().getAttribute("new.action.type");
		if (option == EditTestDataWizard.ActionOption.NEW && "test_data_lookup_action".equals(newActionType)) {
			return true;
		}
		else {
			return false;
		}
	}
}
