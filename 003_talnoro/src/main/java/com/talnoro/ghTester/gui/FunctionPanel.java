/*
 * Edits a function's script text, its evaluation engine and its store actions in two tabs, and
 * reports edits to the enclosing component through property-change events. Two text editors exist
 * side by side: a plain one for the legacy and Groovy engines, and a syntax-highlighting one with
 * an error strip for every other engine. Only one of them sits in the editor grid cell at a time;
 * switching engines swaps them and copies the text across when the editor kind changes. The
 * constructor builds both editors before the panel and its listeners, and saveChanges writes the
 * shown editor's text and the chosen engine name back to the function properties.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.AbstractFieldActionTypeMediator;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.ActionsEditorPanel;
import com.talnoro.fieldactions.gui.DefaultActionsEditorPanel;
import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.actions.function.FunctionEvaluator;
import com.talnoro.ghTester.runtime.actions.function.FunctionProperties;
import com.talnoro.ghTester.runtime.actions.script.execution.EvaluationEngine;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutorFactory;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ValidationComboBox;
import com.talnoro.utils.genericGUI.Validator;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.fife.ui.rsyntaxtextarea.ErrorStrip;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The function panel contains the components required to enter, edit and
 * evaluate functions associated with cell data.
 * 
 */
public class FunctionPanel extends JPanel {
	
	/**
	 * This property name will be used when the function panel notifies
	 * other components that the function contained by this
	 * component has changed.
	 */
	public static final String PROPERTY_FUNCTION_PANEL = "function_panel";
    
    /**
     * This property name will be used to notify other components that the evaluation type of the component has changed.
     */
    public static final String PROPERTY_EVAL_TYPE = "eval_type";
    
    private static final String FUNCTION_TITLE = GHMessages.FunctionPanel_function;
    
    /**
     * Maps the localised function tab title to the stable CONFIG_PAGE key for the persisting
     * tabbed pane; any other title, such as STORE_PAGE, passes through unchanged.
     */
    private static final Function<String, String> TITLE_TO_VALUE = new Function<String, String>() {
        @Override
        public String apply(String from) {
            if (FUNCTION_TITLE.equals(from)) {
                return MultipageConstants.CONFIG_PAGE;
            } else {
                return from;
            }
        }
    };

    /**
     * Does the reverse of TITLE_TO_VALUE, turning the CONFIG_PAGE key back into the localised
     * title.
     */
    private static final Function<String, String> VALUE_TO_TITLE = new Function<String, String>() {
        @Override
        public String apply(String from) {
            if (MultipageConstants.CONFIG_PAGE.equals(from)) {
                return FUNCTION_TITLE;
            } else {
                return from;
            }
        }
    };
    
	private final JTabbedPane m_tabbedPane = 
	        new PersistenceTabbedPane( TITLE_TO_VALUE, VALUE_TO_TITLE );

	/**
	 * This combobox contains the types of evaluators available to use for
	 * evaluation of this components function.
	 */
	private final ValidationComboBox m_evalTypeCombo = new ValidationComboBox();

	/**
	 * The plain editor, shown inside jScrollPane for the legacy and Groovy engines.
	 */
	private final FunctionValueEditor functionEditor;
	
	/**
	 * The syntax-highlighting editor, shown inside jSyntaxTextAreaPanel for all other engines.
	 */
	private final TextComponentFactory functionSyntaxTextAreaEditor;
	
	private final JScrollPane jScrollPane;
	private final JPanel jSyntaxTextAreaPanel;
	private final RTextScrollPane rTextScrollPane;
	private final JTextComponent ghTextPane;
    private final JTextComponent rSyntaxTextArea;
	
	/**
	 * This is the container panel for the editor elements on the form
	 */
	private final JPanel m_containerPanel;
	
	/**
	 * The containing cell data
	 */
	private final FunctionProperties m_properties;

	/**
	 * Storage for tags
	 */
	private final TagDataStore m_store;

	/**
	 * The tag editor panel
	 */
	private ActionsEditorPanel<?> m_editorPanel;
	
	/**
	 * Passed on to the store-action editor factory.
	 */
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;
	
	public FunctionPanel(FunctionDefinition def, TagDataStore store, TaggedFilePathUtils.BaseDirectory baseDirectory) {

		// The application item is looked up by the containing test's ID and handed to both
		// editors.
		IApplicationItem item = def.getProject().getApplicationModel().getItem(def.getContainingTest().getID());
		m_baseDirectory = baseDirectory;		
		m_properties = def.getFunctionProperties();
		m_store = store;
		functionEditor = new FunctionValueEditor(m_store, m_properties.getEvalType(), item);
		functionSyntaxTextAreaEditor = new FunctionValueSyntaxEditor(store, m_properties.getEvalType(), item);
		ghTextPane = functionEditor.getTextArea();
		jScrollPane = new JScrollPane(ghTextPane);
		// Each scroll-bar unit step moves 20 pixels.
		jScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		jScrollPane.getHorizontalScrollBar().setUnitIncrement(20);

		rSyntaxTextArea = functionSyntaxTextAreaEditor.getTextArea();
		rTextScrollPane = new RTextScrollPane(rSyntaxTextArea);
		rTextScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		rTextScrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		jSyntaxTextAreaPanel =  new JPanel(new BorderLayout());
		jSyntaxTextAreaPanel.add(rTextScrollPane);
		
	    // The error strip needs the concrete RSyntaxTextArea, so this cast relies on the syntax
	    // editor returning one.
	    ErrorStrip errorStrip = new ErrorStrip((RSyntaxTextArea) rSyntaxTextArea);
	    jSyntaxTextAreaPanel.add(errorStrip, BorderLayout.LINE_END);
		
		// build the gui
		this.m_containerPanel = X_createEditorPanel();
		// X_setupGUI needs m_containerPanel for the function tab and also creates m_editorPanel.
		// X_setupComponents runs last so that the combo already holds its items and has its action
		// listener when the saved engine is selected.
		X_setupGUI();
		X_setupComponents();
	}

	public void saveChanges() {
        // Ends any store-action edit in progress before the properties are written.
        m_editorPanel.stopEditing();
	    // The selected item is taken to be an EvaluationEngine. The text comes from whichever
	    // editor that engine shows, matching the choice made in X_setupComponents.
	    EvaluationEngine evaluationEngine = ((EvaluationEngine)m_evalTypeCombo.getSelectedItem());
	    if (evaluationEngine.equals(FunctionEvaluator.LEGACY_ENGINE)
	            || evaluationEngine.equals(FunctionEvaluator.GROOVY_ENGINE)) {
	        m_properties.setFunction(functionEditor.getTextArea().getText());
	    } else {
	        m_properties.setFunction(functionSyntaxTextAreaEditor.getTextArea().getText());
	    }
		m_properties.setEvalType(evaluationEngine.getEngineName());
	}
	
	/**
	 * Initialise the components of the panel to the properties contained within
	 * the function.
	 */
	private void X_setupComponents() {
		// A null result means the saved engine name is not available. The combo is then given the
		// language name of the matching known engine, and the syntax editor is shown.
		final EvaluationEngine engine = ScriptExecutorFactory.getEvaluationEngineByEngineName(m_properties.getEvalType());
		if (engine != null) {
			m_evalTypeCombo.setSelectedItem(engine);
		} else {
		    final String engineLanguageName = ScriptExecutorFactory.getEngineLanguageNameFromAllKnownEngineByEngineName(m_properties.getEvalType());
		    m_evalTypeCombo.setSelectedItem(engineLanguageName);
		} 
		
		 // initialize according to eval engine
		if (engine != null 
				&& (engine.equals(FunctionEvaluator.LEGACY_ENGINE) 
						|| engine.equals(FunctionEvaluator.GROOVY_ENGINE))) {
			// "1,3,4,3" places the editor across columns 1 to 4 of row 3, the fill row of the
			// TableLayout built in X_createEditorPanel.
			m_containerPanel.add(this.jScrollPane, "1,3,4,3");
			functionEditor.getTextArea().setText(m_properties.getFunction());
		} else {
			m_containerPanel.add(this.jSyntaxTextAreaPanel, "1,3,4,3");
			functionSyntaxTextAreaEditor.getTextArea().setText(m_properties.getFunction());
		}
	}

	private void X_setupGUI() {
		m_evalTypeCombo.addActionListener(new ActionListener() {
		    // Starts as the saved engine name so the first selection change can be compared
		    // against it.
		    private String oldValue;
		    {
		        oldValue = m_properties.getEvalType();
		    }
			public void actionPerformed(ActionEvent e) {
			    // Both old and new engine names are passed on so the editor swap can tell which
			    // kind of editor was showing before.
			    String newValue = ((EvaluationEngine)m_evalTypeCombo.getSelectedItem()).getEngineName();
	            X_functionPanelChanged(PROPERTY_EVAL_TYPE, oldValue, newValue);
	            oldValue = newValue;
			}
		});
		
		m_evalTypeCombo.setRenderer(new DefaultListCellRenderer() {
		    @Override
		    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		         // Shows each engine's language name rather than its toString.
		         value = ((EvaluationEngine)value).getLanguageName();
		    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		    }
		});
		
		
		// listen to changes in the text areas
        DocumentListener documentListener = new DocumentAdapter.Builder(){  @Override
        protected void onUpdate(DocumentEvent e) {
			X_functionPanelChanged();
		}}.insert().remove().build();
		
		functionEditor.getTextArea().getDocument().addDocumentListener(documentListener);
		functionSyntaxTextAreaEditor.getTextArea().getDocument().addDocumentListener(documentListener);
		
		// Add the components to the tabbed panel
		m_tabbedPane.addTab(FUNCTION_TITLE, GeneralGUIUtils
				.getIcon("com/talnoro/ghTester/images/regexp.gif"), m_containerPanel); //$NON-NLS-1$
		m_tabbedPane.addTab(MultipageConstants.STORE_PAGE, GeneralGUIUtils
				.getIcon("com/talnoro/tags/gui/images/tags.gif"), X_createStorePanel()); //$NON-NLS-1$
		
		// add the component to the panel.
		setLayout(new BorderLayout());
		// Adds a 6-pixel empty margin on all sides.
		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		add(m_tabbedPane, BorderLayout.CENTER);
	}

	private JPanel X_createEditorPanel() {
        m_evalTypeCombo.setValidator(new Validator() {
            @Override
            public boolean isValid() {
                // Valid only when an EvaluationEngine is selected and the factory can still
                // resolve its engine name; otherwise the tooltip names the missing language and
                // the combo reports invalid.
                if (m_evalTypeCombo.getSelectedItem() instanceof EvaluationEngine) {
                    final EvaluationEngine selectedEngine = ((EvaluationEngine)m_evalTypeCombo.getSelectedItem());
                    if(ScriptExecutorFactory.getEvaluationEngineByEngineName(selectedEngine.getEngineName()) != null) {
                        return true;
                    }
                    m_evalTypeCombo.setErrorTooltip(MessageFormat.format(GHMessages.FunctionAction_errorNoEngineAvailable, selectedEngine.getLanguageName()));
                    return false;
                }
                return false;
            }
        }
        );
        
		// Lists every known engine, including ones the validator marks as unavailable.
		ScriptExecutorFactory.ALL_KNOWN_EVALUATION_ENGINES.forEach(engine -> m_evalTypeCombo.addItem(engine));
		// Columns are a 5-pixel gap, the label, a gap, the combo, the remaining width and a gap;
		// rows are a gap, the label row, a gap, the editor row filling the rest, and a gap.
		JPanel editor = new JPanel(new TableLayout(new double[][]{
                {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, 5},
                {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}}));

		editor.add(new JLabel(GHMessages.FunctionPanel_scriptLanguageLabel), "1,1");	
		editor.add(m_evalTypeCombo, "3,1");
		return editor;
	}
	
	private void swapComponentToContainerPanel(JComponent oldComponent, JComponent newComponent) {
	    // Removing a component that is not in the panel does nothing, so a swap between two
	    // syntax-editor engines simply re-adds the same panel.
	    m_containerPanel.remove(oldComponent);
	    m_containerPanel.add(newComponent, "1,3,4,3");
	    // revalidate recomputes the layout for the new child, and repaint redraws the area the old
	    // child covered.
	    m_containerPanel.revalidate();
        
        m_containerPanel.repaint();
	}

	/**
	 * Build and return the tag editor panel
	 */
	private JPanel X_createStorePanel() {
		final JPanel store = new JPanel(new BorderLayout());
		
		// Limits the store editor to StoreAction types and creates new actions through the message
		// field action factory.
		final FieldActionTypeMediator mediator = new AbstractFieldActionTypeMediator() {

			public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory category) {
				return StoreAction.TYPES;
			}

			public FieldAction getNewFieldActionInstance(FieldActionCategory category) {
				return MessageFieldActionFactory.getFieldActionInstance(category, null);
			}
			
		};
		
		// Assigned here, during X_setupGUI, so saveChanges can rely on it after construction.
		m_editorPanel = (ActionsEditorPanel) new DefaultActionsEditorPanel(
				new ActionEditorPanelFactory(UserProfile.getInstance(), m_store, m_baseDirectory)
						.actions((ActionTypeMediator) mediator),
				m_properties.getFieldActionGroup(), mediator, new FieldActionCategory[]{FieldActionCategory.STORE});
		m_editorPanel.addFieldActionEditorListener(new FieldActionEditorListener() {
			@Override
			public void fieldActionEditorChanged() {
				X_functionPanelChanged();
			}
		});

		store.add(m_editorPanel.getComponent(), BorderLayout.CENTER);

		return store;
	}	
	
	private void X_functionPanelChanged() {
		// TRUE and FALSE are used only because they differ: java.awt.Component drops a property
		// change whose old and new values are equal and non-null.
		X_functionPanelChanged(PROPERTY_FUNCTION_PANEL, Boolean.TRUE, Boolean.FALSE);
	}
    
    private void X_functionPanelChanged(String propertyName, Object oldValue, Object newValue) {
        // Get rid of a lot of "just reconstructing with the same values"
        if (propertyName.equals(PROPERTY_EVAL_TYPE) && !newValue.equals(oldValue)) {
            if(!FunctionEvaluator.LEGACY.equals(newValue) && !FunctionEvaluator.GROOVY_SCRIPTING_ENGINE.equals(newValue)) {
                swapComponentToContainerPanel(this.jScrollPane, this.jSyntaxTextAreaPanel);
                if (FunctionEvaluator.LEGACY.equals(oldValue) || FunctionEvaluator.GROOVY_SCRIPTING_ENGINE.equals(oldValue)) {
                    // The copy fires the document listener, so a generic panel change follows the
                    // swap.
                    this.rSyntaxTextArea.setText(ghTextPane.getText());
                }
            } else {
                swapComponentToContainerPanel(this.jSyntaxTextAreaPanel, this.jScrollPane);
                if (!FunctionEvaluator.LEGACY.equals(oldValue) && !FunctionEvaluator.GROOVY_SCRIPTING_ENGINE.equals(oldValue)) {
                    this.ghTextPane.setText(rSyntaxTextArea.getText());
                }
            }
            
            // Keeps the plain editor informed of the current engine name.
            this.functionEditor.setM_evalType((String)newValue);
        } else {
            firePropertyChange(propertyName, oldValue, newValue);
        }

    }
}
