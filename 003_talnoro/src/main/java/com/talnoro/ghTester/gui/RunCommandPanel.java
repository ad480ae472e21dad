/*
 * Builds a three-tab Swing editor for a run-command action. The config tab holds the command text,
 * encoding, wait/timeout, kill-at-end-of, connection, execution user and a Test button. The assert
 * tab is bound to children 0, 1 and 2 of the action's message for stdout, stderr and exit code,
 * and the store tab holds a message editor over the same message. The constructor loads the
 * widgets from the RunCommandProperties and fills the assert fields through the writeback
 * runnables before it attaches most change listeners, so loading does not report edits through
 * them. Later edits call the subclass's flagResourceChanged, saveChanges copies widget state back
 * into the properties, and the Test button runs the command and can copy its outputs into the
 * assertion actions.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditorPanelListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.StoreMessageEditorPanelFactory;
import com.talnoro.ghTester.runtime.actions.RunCommandAction;
import com.talnoro.lang.Provider;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.swing.EditController;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.edittime.EditTimeStoreProvider;
import com.talnoro.tags.edittime.UIProperties;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GHTextComponents;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.PagedComponentSerialisationPersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;
import com.talnoro.utils.gui.EncodingsComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

public abstract class RunCommandPanel extends JTabbedPane implements SerialisableComponentGroup, EditController {

    /**
     * Built with an empty component array and this panel as the group; restoring and serialising
     * both go through it, and the two methods below ignore isPerInstance.
     */
    private final ComponentStatePersistence m_persistence =  new PagedComponentSerialisationPersistence(new SerialisableComponent[0], this);

    @Override
    public void restoreInternalState(final String state, final boolean isPerInstance) {
        m_persistence.restoreState(state);
    }

    @Override
    public String serialiseInternalState(final boolean isPerInstance) {
        return m_persistence.getSerialisedState();
    }



	/**
	 * Read from the look-and-feel preferences once, when the class loads, and shared by the
	 * command pane and each assertion field, so later preference changes do not reach it.
	 */
	private final static Font CMD_OUTPUT_FONT = new Font(LookAndFeelPreferences.getMonospacedFontPref(), Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()); 

	/**
	 * Five-pixel empty margin used around the tabbed pane, the assert panel, the config main panel
	 * and the store editor.
	 */
	static final Border STD_BORDER = BorderFactory.createEmptyBorder(5, 5, 5, 5);

	/** this allows the assert panel to propagate changes back over to
	 * the assert properties object.
	 */
	private RunCommandTestDialog.WriteAssert m_assertWriteback;

    /**
     * True only for exactly two clicks of the left button; a triple click reports a count of 3 and
     * opens nothing.
     */
    private static boolean X_isDoubleClick(final MouseEvent e) {
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
            return true;
        }
        return false;
    }

    private final String m_actionName;
    private TagAwareTextPane m_command= null;
    private ObservableMap m_contextInfo;
    private final JComboBox m_endOfEventType = new JComboBox(RunCommandAction.EndOf.values());
    private final JCheckBox m_killAtEndOf = new JCheckBox(GHMessages.RunCommandPanel_killProcess);
    private final MessageFieldNode m_message;
    private final Project m_project;
    private final RunCommandProperties m_properties;
    private final TagDataStore m_store;
    private JButton m_TestButton;
    private final JCheckBox m_waitForFinish = new JCheckBox(GHMessages.RunCommandPanel_waitForCommand);
    private final ScrollingTagAwareTextField m_timeoutField;
    private final JLabel m_timeoutLabel = new JLabel(GHMessages.RunCommandPanel_timeout);
    private final EncodingsComboBox encoding = new EncodingsComboBox(Charset.availableCharsets().keySet().toArray(new String[]{}));
    /**
     * Runnables that copy the current state of each assertion node's primary action into its
     * checkbox and text field. They are added by X_bind and getComponent while the assert tab is
     * built, run by X_writeback, and passed to the field editor.
     */
    private final Collection<Runnable> m_writeback = new ArrayList<Runnable>();  
    /**
     * Final field assigned only near the end of the constructor; until then it reads false, so the
     * writeback run during construction, and the document events it triggers, do not call
     * flagResourceChanged.
     */
    private final boolean resourceChangeArmed;
    private final ExecutionUserPanel m_executionUserPanel;
    private final MessageEditorPanel m_messageEditorPanel;
    private final ConnectionPanel m_connectionPanel;

    /**
     * Order matters here. m_store and m_message must be set before any panel is built, and
     * m_messageEditorPanel must exist before X_setupGUI adds it as the third tab. The tabs must
     * exist before X_setupComponents, because applyEnabledState enables tabs 1 and 2. m_writeback
     * is filled only once X_setupGUI has built the assert tab, and listeners come after loading so
     * setText and setSelectedItem do not flag a change.
     */
    public RunCommandPanel(final RunCommandActionDefinition def, final TagDataStore store) {
    	m_actionName = def.getTechnicalDescription();
    	m_project = def.getProject();
    	m_properties = def.getRunCommandProperties();
    	m_store = store;
    	m_message = m_properties.getMessage();
    	m_connectionPanel = new ConnectionPanel(store, def.getProject().getApplicationModel());
    	m_executionUserPanel = new ExecutionUserPanel(def.getProject().getApplicationModel());
    	m_timeoutField = new ScrollingTagAwareTextField(store);
        m_messageEditorPanel = X_createStorePanel();
    	X_setupGUI();
    	X_setupComponents();
    	X_writeback();
    	X_setupActions();
    	resourceChangeArmed = true;
        // m_TestButton exists only after X_setupGUI has built the config tab; this sets its first
        // state from the loaded command, and the command's document listener keeps it current
        // afterwards.
        X_buildTestButtonState();
    }

    /**
     * Waiting and killing exclude each other. With wait selected, the timeout and the assert (1)
     * and store (2) tabs are enabled and the kill options disabled; with it cleared, the reverse.
     * The tab indexes rely on the order in X_setupGUI.
     */
    private void applyEnabledState() {
        m_timeoutField.setEnabled(m_waitForFinish.isSelected());
        m_timeoutLabel.setEnabled(m_waitForFinish.isSelected());
        m_killAtEndOf.setEnabled(!m_waitForFinish.isSelected());
        m_endOfEventType.setEnabled(!m_waitForFinish.isSelected());
        setEnabledAt(1, m_waitForFinish.isSelected());
        setEnabledAt(2, m_waitForFinish.isSelected());
    }

    /**
     * Keeps a checkbox and the node's primary-action enabled flag in step both ways: a click sets
     * the flag, and the registered writeback sets the box from the flag. The node is fetched
     * through the provider at each use, not captured once.
     */
    private JComponent X_bind(final AbstractButton checkBox, final Provider<MessageFieldNode> object) {
    	checkBox.addActionListener(new ActionListener() {
    		@Override
            public void actionPerformed(final ActionEvent e) {
    			object.get().getPrimaryAction().setEnabled(checkBox.isSelected());
    			if (resourceChangeArmed) {
    				flagResourceChanged();
    			}
    		}});
    	m_writeback.add(new Runnable() {
    		@Override
            public void run() {
        		checkBox.setSelected(object.get().getPrimaryAction().isEnabled());    			
    			if (resourceChangeArmed) {
    				flagResourceChanged();
    			}
    		}});
    	return checkBox;
    }
    
    /**
     * The separator is inserted at index 0 and then the Edit Cell action at index 0, so the menu
     * starts with the action, then the separator, then the original items. A null menu is returned
     * unchanged.
     */
    private JPopupMenu addEditCell(final JPopupMenu menu, final Provider<MessageFieldNode> object) {
        if (menu != null) {
            menu.insert(new JPopupMenu.Separator(), 0);
            menu.insert(new AbstractAction(GHMessages.RunCommandPanel_editCell) {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    X_openEditor(object);
                }
            }, 0);
        }

        return menu;
    }

    /**
     * Builds the expression editor for one assertion node: a scrolled multi-line tag-aware pane
     * when multiline is true, otherwise a single-line field. Typing pushes the text into the
     * node's TagExpressionAction, and the writeback pulls it back out. Both kinds get the Edit
     * Cell menu entry and open the field editor on a double click.
     */
    private JComponent getComponent(final Provider<MessageFieldNode> object, final TagDataStore store, final boolean multiline) {

        final GHTextComponent text = multiline ?
                GHTextComponents.create(new TagAwareTextPane(store){

            @Override
            public JPopupMenu createRightClickMenu() {
                return addEditCell(super.createRightClickMenu(), object);
            }})
                : new ScrollingTagAwareTextField(new TagAwareTextField(store){
                    @Override
                    public JPopupMenu createRightClickMenu() {
                        return addEditCell(super.createRightClickMenu(), object);
                    }}
                );

        text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            private void update() {
                // The expression is read on a later event-queue turn, not inside the document
                // notification. resourceChangeArmed is read when the edit happened, not when that
                // task runs.
                final boolean armed = resourceChangeArmed;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final FieldAction action = object.get().getPrimaryAction();
                        if (action instanceof TagExpressionAction) {
                            ((TagExpressionAction) action).setExpression(text.getText());
                        }
                        if (armed) {
                            flagResourceChanged();
                        }
                    }
                });
            }
        });

        text.asComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (X_isDoubleClick(e)) {
                    X_openEditor(object);
                }
            }
        });

        m_writeback.add(new Runnable() {
            @Override
            public void run() {

                // A node whose primary action is not a TagExpressionAction has no editable
                // expression, so the field is disabled and shows the action's name. The setText
                // calls also fire the document listener above, which writes the text back only for
                // a TagExpressionAction.
                final FieldAction action = object.get().getPrimaryAction();
                if (action instanceof TagExpressionAction) {
                    text.asComponent().setEnabled(true);
                    text.setText(((TagExpressionAction) action).getExpression());
                } else {
                    text.asComponent().setEnabled(false);
                    text.setText(action.getActionName());
                }
            }
        });
        text.asComponent().setFont(CMD_OUTPUT_FONT);

        // Only the multi-line pane is wrapped in a JScrollPane before it is returned.
        return multiline ? new JScrollPane(text.asComponent()) :  text.asComponent();
    }

    /**
     * Each call makes a new RunCommandFieldEditor with a fresh context map and shows the node
     * under the VALIDATE category, passing the writeback list along with it.
     */
    private void X_openEditor(final Provider<MessageFieldNode> object) {
        new RunCommandFieldEditor(
                m_store,
                new ObservableMap(),
                new ProjectBaseDirectory(m_project)).show(object.get(), m_writeback, FieldActionCategory.VALIDATE);
    }

    /**
     * The child is looked up on every call rather than captured, so a node replaced in m_message
     * is still seen.
     */
    private Provider<MessageFieldNode> X_childProvider(final int index) {
        return new Provider<MessageFieldNode>() {
            @Override
            public MessageFieldNode get() {
                return m_message.getChild(index);
            }
        };
    }

	/**
	 * Called from the panel's change listeners whenever the user alters a value on any tab.
	 */
	public abstract void flagResourceChanged();

	/**
	 * Created on the first call and reused afterwards, so every caller sees the same pane; m_store
	 * must already be set when it is first built.
	 */
	protected TagAwareTextPane getCommand() {
		if (m_command== null) {
			m_command = new TagAwareTextPane(m_store);
			m_command.setFont(CMD_OUTPUT_FONT);
		}
		return m_command;
	}

    /**
     * Created empty on the first call unless setContextInfo has already supplied a map.
     */
    protected ObservableMap getContextInfo() {
        if (m_contextInfo == null) {
            m_contextInfo = new ObservableMap();
        }
        return m_contextInfo;
	}

    /**
     * Collects the strings searched for tag references before a test run. A LOCAL connection
     * yields just the command text. A remote one adds the host, and with UserType.TAGGED also the
     * user and the tag names found in the password; the password text itself is not added.
     */
    private String[] X_getTextForTagRefs() {
        final List<String> texts = new ArrayList<String>();
        texts.add(getCommand().getText());

        final RemoteConnectionParameters params = m_connectionPanel.getValue();
        if (params.getConnectionType() != RemoteConnectionParameters.ConnectionType.LOCAL) {
            texts.add(params.getHost());
            if (params.getUserType() == RemoteConnectionParameters.UserType.TAGGED) {
                texts.add(params.getUser());
                texts.addAll(TagUtils.extractTagNames(params.getPlaintextPassword()));
            }
        }

        return texts.toArray(new String[texts.size()]);
    }

    /**
     * Does nothing for a blank command. Otherwise it asks for values of the referenced tags,
     * starting from template, then runs the command and shows the results in a dialog that can
     * write outputs back through m_assertWriteback.
     */
    private void onTest(final TagDataStore template) {
        if (StringUtils.isNotBlank(getCommand().getText())) {

            final UIProperties props = new UIProperties(
                    this,
                    m_actionName,
                    GHMessages.RunCommandPanel_runTest,
                    GHMessages.RunCommandPanel_inputTagDialogDescription);

            final String[] text = X_getTextForTagRefs();
            final TagDataStore editStore = EditTimeStoreProvider.showEditTimeStore(template, props, TagUtils.extractTags2(text));

            // A null store ends the test without running anything.
            if (editStore != null) {
                final Window parent = props.getWindow();

                try {
                    // exec runs before the dialog is constructed, so an IOException or
                    // InterruptedException from it means no dialog is shown.
                    final JDialog d = new RunCommandTestDialog(
                            parent,
                            m_actionName,
                            RunCommandAction.exec(
                                    m_connectionPanel.getValue(),
                                    m_executionUserPanel.getUser(),
                                    getCommand().getText(),
                                    (String) encoding.getSelectedItem(),
                                    editStore,
                                    m_project.getApplicationModel()),
                            m_assertWriteback,(String)encoding.getSelectedItem());
                    // Modal, so setVisible blocks this handler until the dialog closes.
                    d.setModal(true);
                    d.pack();
                    GeneralGUIUtils.centreOnParent(d, parent);
                    d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    d.setVisible(true);
                } catch (final IOException ex) {
                    GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(ex).parent(parent));
                    Logger.getLogger(RunCommandPanel.class.getName()).log(Level.SEVERE, null, ex);
                } catch (final InterruptedException e) {
                    // Restores the thread's interrupt flag rather than dropping it, so code
                    // further up the call stack can still see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

	/**
	 * Copies every config widget into m_properties. m_message goes back as the same object the
	 * assert and store tabs edited in place, and the timeout is stored as raw field text.
	 */
	public void saveChanges() {
		m_properties.setCommand(getCommand().getText());
		m_properties.setKillProcess(m_killAtEndOf.isSelected());
		m_properties.setWaitForCommandToFinish(m_waitForFinish.isSelected());
		m_properties.setKillProcessAtEndOf(((RunCommandAction.EndOf) m_endOfEventType.getSelectedItem()));
		m_properties.setMessage(m_message);
		m_properties.setRemoteConnectionParameters(m_connectionPanel.getValue());
		m_properties.setExecutionUser(m_executionUserPanel.getUser());
		m_properties.setEncoding((String)encoding.getSelectedItem());
		m_properties.setTimout(m_timeoutField.getText());
	}

    /**
     * Editing state comes only from the store tab's message editor; the assert fields are not
     * consulted.
     */
    @Override
    public boolean isEditing() {
        return m_messageEditorPanel.isEditing();
    }

    @Override
    public boolean stopEditing() {
        return m_messageEditorPanel.stopEditing();
    }

    @Override
    public void cancelEditing() {
        m_messageEditorPanel.cancelEditing();
    }

    protected void setContextInfo(final ObservableMap p_contextInfo) {
        this.m_contextInfo = p_contextInfo;
	}

    /**
     * Runs each writeback in the order it was added, refreshing the assert checkboxes and fields
     * from the message nodes.
     */
    private void X_writeback() {
        for (final Runnable run : m_writeback) {
            run.run();
        }
    }

    /**
     * Enabled only while the command has a non-whitespace character; for example, a command of two
     * spaces disables the button.
     */
    private void X_buildTestButtonState() {
        m_TestButton.setEnabled(StringUtils.isNotBlank(getCommand().getText()));
    }

	private JPanel X_createAssertPanel() {
		// TableLayout sizes: fractions share the remaining height. Stdout gets 0.618 and stderr
		// 0.382 of it. Rows 3 and 7 are 5-pixel gaps.
		final double[][] sizes = {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, 0.618, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 0.382, 5, TableLayout.PREFERRED, TableLayout.PREFERRED}
		};
		// Row use: 0 is the stdout checkbox, 1 to 2 the stdout area, 4 the stderr checkbox, 5 to 6
		// the stderr area, 8 the exit checkbox and 9 the exit field; each area spans a preferred
		// row plus its fractional row.
		final JPanel azzert = new JPanel(new TableLayout(sizes));
		azzert.setBorder(STD_BORDER);

		// Children 0, 1 and 2 of m_message back stdout, stderr and exit code, so the message is
		// expected to hold at least three children.
		final Provider<MessageFieldNode> stdout = X_childProvider(0);
		final Provider<MessageFieldNode> stderr = X_childProvider(1);
		final Provider<MessageFieldNode> exitCode = X_childProvider(2);
		// Called by the test dialog with the captured stdout, stderr and exit value. Each value
		// becomes the expression of that node's EqualityAction, which is then enabled, and nodes
		// with other action types are left unchanged. X_writeback then refreshes the fields and
		// checkboxes, and the view switches to the assert tab when that tab is enabled.
		m_assertWriteback = new RunCommandTestDialog.WriteAssert() {
			@Override
			public void write(final String stdOut, final String stdErr, final String exitValue) {
				apply(stdout, stdOut);
				apply(stderr, stdErr);
				apply(exitCode, exitValue);
				X_writeback();
                if (isEnabledAt(1)) {
                    setSelectedIndex(1);
                }
			}

			private void apply(final Provider<MessageFieldNode> provider, final String value) {
            	final FieldAction action = provider.get().getPrimaryAction();
				if (action instanceof EqualityAction) {
					((EqualityAction) action).setExpression(value);
					action.setEnabled(true);
				}
			}
		};
		azzert.add(X_bind(new JCheckBox(GHMessages.RunCommandPanel_standardOutput), stdout), "0,0");
		azzert.add(getComponent(stdout, m_store, true), "0,1,0,2");
		azzert.add(X_bind(new JCheckBox(GHMessages.RunCommandPanel_standardErr), stderr), "0,4");
		azzert.add(getComponent(stderr, m_store, true), "0,5,0,6");
		azzert.add(X_bind(new JCheckBox(GHMessages.RunCommandPanel_exitCode), exitCode), "0,8");
		azzert.add(getComponent(exitCode, m_store, false), "0,9");
		return azzert;
	}

    /**
     * Connection and execution-user settings sit at the top; the command area fills the remaining
     * space.
     */
    private JPanel X_createConfigPanel() {

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(X_createSSHPanel(), BorderLayout.NORTH);
		panel.add(X_createConfigMainPanel(), BorderLayout.CENTER);
		return panel;
    }

    /**
     * The connection panel sits in a titled etched border in row 0 and the execution user in row
     * 2, with a five-pixel gap row between them.
     */
    private JPanel X_createSSHPanel() {
		final double[][] sizeSc = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
		};
		final JPanel full = new JPanel(new TableLayout(sizeSc));
		final JPanel ret = new JPanel(new BorderLayout());
		ret.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), GHMessages.RunCommandPanel_connection));
		ret.add(m_connectionPanel, BorderLayout.CENTER);

		final JPanel exe = new JPanel(new BorderLayout());
		exe.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		exe.add(m_executionUserPanel, BorderLayout.CENTER);

		full.add(ret, "0,0");
		full.add(exe, "0,2");
		
		return full;
    }

	/**
	 * Columns are preferred, preferred, fill, a five-pixel gap and preferred. The command pane
	 * spans every column across rows 0 and 1, and the Test button sits in column 4 on encoding row
	 * 3.
	 */
	private JPanel X_createConfigMainPanel() {
		final double[][] sizeSc = {
				{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
            };

		// Assigned here, during X_setupGUI; X_buildTestButtonState and the command's document
		// listener need it to be non-null.
		m_TestButton = new JButton(GHMessages.RunCommandPanel_test);
		m_TestButton.addActionListener(new AbstractAction() {
			@Override
            public void actionPerformed(final ActionEvent e) {
				// Uses the panel's own store as the template for the tag values asked for before
				// the run.
				onTest(m_store);
            }
        });

		final JPanel scriptPanel = new JPanel(new TableLayout(sizeSc));
		scriptPanel.setBorder(STD_BORDER);

		scriptPanel.add(new JScrollPane(getCommand()), "0,0,4,1");
		final JLabel encLabel = new JLabel(GHMessages.FileSystemTestDataPanel_encoding);
        encLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        scriptPanel.add(encLabel, "0,3");
        scriptPanel.add(encoding, "1,3");
		scriptPanel.add(m_waitForFinish, "0,5,1,5");
		scriptPanel.add(m_timeoutLabel, "0,7");
		scriptPanel.add(m_timeoutField, "1,7");
		scriptPanel.add(m_TestButton, "4,3");

		scriptPanel.add(m_killAtEndOf, "0,9");
		scriptPanel.add(m_endOfEventType, "1,9");

        return scriptPanel;
	}

    /**
     * The same contextInfo map goes to the store editor and to the STORE field-editor provider, so
     * both share it. The editor's model wraps m_message, the same node the assert tab binds to.
     */
    private MessageEditorPanel X_createStorePanel() {
        final ObservableMap contextInfo = new ObservableMap();
        final MessageEditorPanel panel = new StoreMessageEditorPanelFactory().createStoreEditor(
                this,
                m_project,
                m_store,
                new RunCommandFieldEditor(m_store, contextInfo,new ProjectBaseDirectory(m_project)).getFieldEditorProvider(FieldActionCategory.STORE),
                contextInfo);
        panel.setMessageModel(new MessageModel(m_message, m_store));
        panel.setBorder(STD_BORDER);
        panel.addMessageEditorPanelListener(new MessageEditorPanelListener() {
            @Override
            public void messageChanged() {
                flagResourceChanged();
            }
        });
        return panel;
    }

    private void X_setupActions() {

    	m_waitForFinish.addActionListener(new AbstractAction() {
    		@Override
            public void actionPerformed(final ActionEvent e) {
    			applyEnabledState();
    			flagResourceChanged();
    		}
    	});

    	m_killAtEndOf.addActionListener(new AbstractAction() {
    		@Override
            public void actionPerformed(final ActionEvent e) {
    			flagResourceChanged();
    		}
    	});

    	// setSelectedItem during X_setupComponents fires action events; attaching this listener
    	// only now keeps loading from flagging a change.
    	m_endOfEventType.addActionListener(new AbstractAction() {
    		@Override
            public void actionPerformed(final ActionEvent e) {
    			flagResourceChanged();
    		}
    	});

    	getCommand().getDocument().addDocumentListener(new DocumentListener() {
			@Override
            public void changedUpdate(final DocumentEvent e) {
				X_buildTestButtonState();
                flagResourceChanged();
            }

			@Override
            public void insertUpdate(final DocumentEvent e) {
				X_buildTestButtonState();
                flagResourceChanged();
            }

			@Override
            public void removeUpdate(final DocumentEvent e) {
				X_buildTestButtonState();
                flagResourceChanged();
            }
		});


    	encoding.addItemListener(new ItemListener() {

			@Override
            public void itemStateChanged(final ItemEvent e) {
				// A selection change fires both DESELECTED and SELECTED; reacting only to SELECTED
				// flags one change per switch.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					flagResourceChanged();
				}
            }
		});

    	m_connectionPanel.addPropertyChangeListener(ConnectionPanel.EDITED_PROPERTY, new PropertyChangeListener() {
			@Override
            public void propertyChange(final PropertyChangeEvent evt) {
				flagResourceChanged();
			}
		});

        // Only the "user" property of the execution-user panel is listened to, so other property
        // changes from it flag nothing.
        m_executionUserPanel.addPropertyChangeListener("user", new PropertyChangeListener() {
			@Override
            public void propertyChange(final PropertyChangeEvent evt) {
				flagResourceChanged();
			}
		});

        m_timeoutField.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            @Override
            public void update(final DocumentEvent event) {
                flagResourceChanged();
            }
		});

    }

    /**
     * Loads every widget from m_properties, then applyEnabledState sets the dependent enabled
     * states; the tabs must already exist.
     */
    private void X_setupComponents() {
		getCommand().setText(m_properties.getCommand());
		m_waitForFinish.setSelected(m_properties.isWaitForCommandToFinish());
        m_timeoutField.setEnabled(m_properties.isWaitForCommandToFinish());
        m_timeoutField.setText(m_properties.getTimeout());
        m_timeoutField.setToolTipText(GHMessages.RunCommandPanel_timeoutToolTip);
		m_killAtEndOf.setSelected(m_properties.isKillProcess());
		m_endOfEventType.setSelectedItem(m_properties.getKillProcessAtEndOf());
		m_connectionPanel.setValue(m_properties.getRemoteConnectionParameters());
		m_executionUserPanel.setUser(m_properties.getExecutionUser());
		encoding.setSelectedItem(m_properties.getEncoding() );
		applyEnabledState();
	}

    /**
     * Tab order fixes the indexes used elsewhere: 0 is config, 1 is assert and 2 is store.
     */
    private void X_setupGUI() {
		setBorder(STD_BORDER);

		addTab(MultipageConstants.CONFIG_PAGE, X_createConfigPanel());
		addTab(MultipageConstants.ASSERT_PAGE, X_createAssertPanel());
        addTab(MultipageConstants.STORE_PAGE, m_messageEditorPanel);
	}
}
