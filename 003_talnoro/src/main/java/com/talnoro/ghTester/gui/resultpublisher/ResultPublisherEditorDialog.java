/*
 * A modal dialog for adding or editing a result publisher definition, made of a type combo box, a
 * name field and a settings editor that depends on the chosen type. Each time a type is selected,
 * the combo's action listener calls X_showPanel, which creates a new definition from the factory
 * and swaps in its editor. setValue fills the controls from an existing definition, and getValue
 * copies the editor's settings and the name back into the current definition. Pressing OK closes
 * the dialog only after the name format, the editor's input and, in Add mode, the name's
 * uniqueness all pass.
 */
package com.talnoro.ghTester.gui.resultpublisher;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.gui.ErrorTextField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ResultPublisherEditorDialog extends GHGenericDialog {

	public static final String ICON_PATH = "com/talnoro/ghTester/images/resultPublisher32.png";
	
	private final DialogMode m_mode;
	
	private JComboBox m_typesCB;
	private ErrorTextField m_nameTF; 
	private JPanel m_containerPanel;
	/**
	 * Replaced by a new factory instance on every type change, so it always matches m_editorPanel.
	 */
	private ResultPublisherDefinition m_resultPublisher;
	private ResultPublisherEditor m_editorPanel;
	private final ResultPublishers m_validationPublishers;
	private final Project m_project;
	
	public ResultPublisherEditorDialog(final Window parent, Project project, ResultPublishers validationPublishers, final DialogMode mode) throws HeadlessException {
		// The title depends on the mode. X_initUI must run after the fields are assigned because
		// it reads m_mode and m_project.
		super(parent, mode == DialogMode.Add ? GHMessages.ResultPublisherEditorDialog_resultPublisherAdd : GHMessages.ResultPublisherEditorDialog_resultPublisherEdit, OK_CANCEL, true);
		m_project = project;
		m_mode = mode;
		m_validationPublishers = validationPublishers;
		
		X_initUI();
		
		setSize(new Dimension(640, 480));
		// The initial 640x480 size is also the smallest size the dialog can be resized to.
		setMinimumSize(getSize());
		setLocationRelativeTo(parent);
	}
	
	
	private void X_initUI(){
		add(X_buildBannerPanel(), BorderLayout.NORTH);
		add(X_createCenterPanel(), BorderLayout.CENTER);
		
		// JComboBox fires an action event even when index 0 is already selected, so this builds
		// the first editor panel; without it m_editorPanel stays null and getValue or OK would
		// fail.
		m_typesCB.setSelectedIndex(0);
	}
	
	private Component X_buildBannerPanel(){
		return createBannerPannel();
	}
	
	/**
	 * Package-visible and static, so other classes in this package can build the same banner.
	 */
	static JComponent createBannerPannel() {
		final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.text(GHMessages.ResultPublisherEditorDialog_configureRes);
		b.iconPath(ICON_PATH);
		return b.build();
	}
	
	private JPanel X_createCenterPanel(){
		m_containerPanel = new JPanel(new BorderLayout());
		
		// The columns are a 5px gap, the label, a gap, the stretching field and a gap; the rows
		// hold the type, the name and the settings container.
		final JPanel centerPanel = new JPanel(new TableLayout(new double[][]{{5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0},
																			 {5.0, TableLayout.PREFERRED, 5.0,TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0}}));
		
		m_typesCB = new JComboBox(ResultPublisherFactory.ResultPublisherType.values());
		m_typesCB.setEditable(false);
		m_typesCB.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				X_showPanel((ResultPublisherFactory.ResultPublisherType) m_typesCB.getSelectedItem());	
			}
		});
		// Shows each type's display name instead of the enum constant's toString.
		m_typesCB.setRenderer(new DefaultListCellRenderer(){

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setText(((ResultPublisherFactory.ResultPublisherType) value).getDisplayName());
				return this;
			}
			
		});
		
		m_nameTF = X_createNameField();
		
		
		
		// In Edit mode the type and name are fixed and only the settings can change, which is also
		// why X_isNameUnique skips its check.
		if (m_mode.equals(DialogMode.Edit)){
			m_typesCB.setEnabled(false);
			m_nameTF.setEnabled(false);
		}
		
		centerPanel.add(new JLabel(GHMessages.ResultPublisherEditorDialog_resultPublisherType), "1,1");
		centerPanel.add(m_typesCB, "3,1");
		
		centerPanel.add(new JLabel(GHMessages.ResultPublisherEditorDialog_resultPublisherName), "1,3");
		centerPanel.add(m_nameTF, "3,3");
		
		// "1,5,3,5" makes the settings container span both the label and field columns of the last
		// row.
		centerPanel.add(m_containerPanel, "1,5,3,5");
		
		return centerPanel;
	}
	
	
	private ErrorTextField X_createNameField(){
		return new ErrorTextField(){
			@Override
			protected boolean isValid(String text) {
				String name = text;
				
				if (StringUtils.isBlankOrNull(name)){
					return false;
				}
				
				// only letters, digits, spaces, underscores and hyphens are allowed
				for (char c : name.toCharArray()){
					// Character.isLetterOrDigit accepts Unicode letters, so "Bericht-ä 1" passes
					// while "a.b" or "x/y" fails.
					if (!Character.isLetterOrDigit(c) && c != ' ' && c != '_' && c != '-'){
						return false;
					}
				}
				
				return true;
			}
			
			@Override
			protected String getErrorToolTipText() {
				return GHMessages.ResultPublisherEditorDialog_nameIsReqAlpha;
			}
		};
	}
	
	
	public ResultPublisherDefinition getValue(){
		m_editorPanel.saveSettings(m_resultPublisher.getSettings());
		// The name is stored as typed, while X_isNameUnique compares a trimmed copy.
		m_resultPublisher.getSettings().setName(m_nameTF.getText());
		return m_resultPublisher;
	}
	
	
	public void setValue(ResultPublisherDefinition publisher){
		X_showPanel(publisher.getSettings().getType());
		// Selecting the item fires the listener again, which runs X_showPanel a second time, so
		// the settings are loaded into the editor created here. The passed definition itself is
		// not kept.
		m_typesCB.setSelectedItem(publisher.getSettings().getType());
		m_nameTF.setText(publisher.getSettings().getName());
		m_editorPanel.loadSettings(publisher.getSettings());
		
	}
	
	
	private void X_showPanel(ResultPublisherFactory.ResultPublisherType type){
		m_containerPanel.setBorder(BorderFactory.createTitledBorder(MessageFormat.format(GHMessages.ResultPublisherEditorDialog_setting, type.getDisplayName())));
		
		// A new definition is created, so any settings entered for the previous type are
		// discarded.
		m_resultPublisher = ResultPublisherFactory.createResultPublisher(type);
		
		if (m_editorPanel != null){
			m_containerPanel.remove(m_editorPanel);
		}
		m_editorPanel = m_resultPublisher.getSettingsEditor(m_project);
		m_containerPanel.add(m_editorPanel, BorderLayout.CENTER);
		
		// revalidate makes the layout take in the replaced editor panel.
		m_containerPanel.revalidate();
	}
	
	
	
	
	@Override
	protected void onOK() {
		// If validation fails the dialog stays open and super.onOK is not called.
		if (X_validateInput()){
			super.onOK();
		}
	}
	
	private boolean X_isNameUnique() {
		boolean isUnique = true;
		if(m_mode.equals(DialogMode.Add)){
			// The match is exact and case-sensitive on the trimmed text, so " A" clashes with an
			// existing "A" but "a" does not.
			String name = m_nameTF.getText().trim();
			for (ResultPublisherDefinition publisher : m_validationPublishers.getResultPublisherDefinitions()){
				if (name.equals(publisher.getSettings().getName())){
					isUnique = false;
					break;
				}
			}
		}
		return isUnique;
	}

	private boolean X_validateInput() {
		
		// Format and editor errors are reported before uniqueness, so only one message is shown
		// per OK press.
		if (m_nameTF.inErrorState() || !m_editorPanel.isValidInput()){
			JOptionPane.showMessageDialog(this, GHMessages.ResultPublisherEditorDialog_pleaseCorrectField, GHMessages.ResultPublisherEditorDialog_validationErr, JOptionPane.ERROR_MESSAGE);
			return false;
		} 
		if(!X_isNameUnique()){
			JOptionPane.showMessageDialog(this, GHMessages.ResultPublisherEditorDialog_publisherName, GHMessages.ResultPublisherEditorDialog_validationErr, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}


}
