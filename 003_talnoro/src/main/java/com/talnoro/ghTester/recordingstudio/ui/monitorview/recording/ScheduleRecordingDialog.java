/*
 * Dialog for choosing how a recording should end: after a count of messages or manually, and
 * optionally also when memory use passes a chosen percentage. getFinishStrategy turns the current
 * selections into a RecordingFinishStrategy built on the shared Recorder. Two completeness
 * contributions report whether the choices can be accepted. The memory combo offers only
 * percentages whose target is still above current consumption when the dialog is built.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.recording;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.AbstractCompletenessContribution;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.StringUtils;

public class ScheduleRecordingDialog extends CompletenessDialog {

	/**
	 * Action command that marks the message-count button; getFinishStrategy compares the selected
	 * model's command with it.
	 */
	private static final String MESSAGES_BTN_NAME = "messagesBtn";
	
	// Components
	private final JRadioButton m_messagesBtn = new JRadioButton(GHMessages.ScheduleRecordingDialog_onMessageCount);
	private final JRadioButton m_defaultBtn = new JRadioButton(GHMessages.ScheduleRecordingDialog_manually);
	private final ButtonGroup m_buttonGroup = new ButtonGroup();
	private final IntegerTextField m_messagesIntField = IntegerTextField.createPositiveAllowBlank(7);
	
	private final JCheckBox m_memoryCheckBox = new JCheckBox(GHMessages.ScheduleRecordingDialog_onPercentageOfMemoryUse);
	private final JComboBox m_memoryCombo = buildMemoryCombo(); 

	private final Recorder m_recorder;
	/**
	 * Set by getFinishStrategy when memory stopping is chosen, and passed to the strategy it
	 * returns.
	 */
	private MemoryFinishStrategy m_memoryFinishStrategy;

	public ScheduleRecordingDialog ( Component parent, Recorder recorder ) {
		super( GeneralGUIUtils.getWindowForParent( parent ), GHMessages.ScheduleRecordingDialog_recording );
		m_recorder = recorder;
		X_build();

	}
	
	private JComboBox buildMemoryCombo() {
		return new JComboBox(buildMemoryComboModel());
	}
	
	private Byte[] buildMemoryComboModel() {
		final Byte[] percentages = new Byte[] {10, 20, 30, 40, 50, 60, 70, 80, 90};
		
		// Remove all percentages less than how much we are consuming
		int i;
		// Skips leading percentages whose target consumption already meets or is passed. For
		// example, if memory in use is above the 10% and 20% targets but below 30%, i stops at 2.
		for (i = 0; i < percentages.length && !consumedMemoryLessThanTarget(percentages[i]); i++) {}
		
		// i is the index that we have started with
		if (i == percentages.length) {
			// No percentage is above current use, so the combo is empty and getFinishStrategy
			// never builds a memory strategy.
			return new Byte[0];
		} else {
			// Continuing the example, indices 2 to 8 keep 30 through 90.
			return Arrays.copyOfRange(percentages, i, percentages.length);
		}
	}
	
	private boolean consumedMemoryLessThanTarget(Byte percentage) {
		// Strict comparison: consumption equal to the target counts as not below it, so that
		// percentage is dropped.
		if (ScheduleRecordingUtils.getConsumedMemory() < ScheduleRecordingUtils.getMemoryTarget(percentage)) {
			return true;
		}
		return false;
	
	}

	public void showDialog() {
		pack();
		GeneralGUIUtils.centreOnScreen(this);
		setResizable(false);
		setVisible(true);
	}
	
	protected RecordingFinishStrategy getFinishStrategy() {
		
		// Memory stopping needs both the box ticked and a selection; an empty combo leaves it off.
		if (m_memoryCheckBox.isSelected() && m_memoryCombo.getSelectedItem() != null) {
			m_memoryFinishStrategy = new MemoryFinishStrategy(m_recorder, (Byte)m_memoryCombo.getSelectedItem());
		}
		
		// getSelection is non-null because the manual button starts selected and the group keeps
		// one button chosen. Only the message button carries the command tested below.
		String selection = m_buttonGroup.getSelection().getActionCommand();
		if (MESSAGES_BTN_NAME.equals(selection)) {
			// parseInt relies on MessageCountCompletableComponent, which accepts the message
			// choice only with non-empty text in a field not in error.
			int messages = Integer.parseInt(m_messagesIntField.getText());
			return new MessagesFinishStrategy(m_recorder, messages, m_memoryFinishStrategy);
		} else {
			// Manual finish: it starts any memory strategy first so that strategy's listener is
			// registered before recording starts, then records until stopped elsewhere.
			return new RecordingFinishStrategy() {
				@Override
				public void execute() {
					if (m_memoryFinishStrategy != null) {
						m_memoryFinishStrategy.execute();
					}
					m_recorder.start();
				}
			};
		}
	}
	
    private void X_build() {
        X_setupRadioButtons();
        X_registerCompletableComponents();
        add( X_buildContentPane() );
    }

    private void X_registerCompletableComponents() {
        registerCompleteableComponent( new ManualCompletableComponent() );
        registerCompleteableComponent( new MessageCountCompletableComponent() );
    }

    private void X_setupRadioButtons() {
        // this is used as the action command. It shouldn't really
        // be nls'ed because it is not directly seen by the user
        m_messagesBtn.setActionCommand( MESSAGES_BTN_NAME );
        m_buttonGroup.add( m_messagesBtn );
        m_buttonGroup.add( m_defaultBtn );
        m_defaultBtn.setSelected( true );
    }
    
    private Component X_buildContentPane() {
    	
		final JPanel panel = new JPanel( new java.awt.BorderLayout() );

		// A little banner to look pretty
		BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
		bannerBuilder.title(GHMessages.ScheduleRecordingDialog_scheduleRecording);
		bannerBuilder.text(GHMessages.ScheduleRecordingDialog_specifityRecordingParameter);
		bannerBuilder.icon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/record.png"));
		final BannerPanel banner = bannerBuilder.build();
		
		panel.add( banner, BorderLayout.NORTH );
		panel.add( X_buildBodyComponent(), BorderLayout.CENTER );
		
		return panel;
	}
    
    private Component X_buildBodyComponent() {

		// Main panel
    	final double border = 5.0;
        // Three columns and three rows with a 5-pixel border around one cell; the finish panel
        // goes in the centre cell, 1, 1.
        double[][] sizes = {{
                    border,
                    TableLayout.FILL,
                    border                    
        },{                
                    border,
                    TableLayout.PREFERRED,
                    border 
        }};
		final JPanel panel = new JPanel( new TableLayout( sizes ) );

		// Add
		panel.add( X_buildFinishComponent(), "1, 1" );
		
		return panel;
    }
    
    private Component X_buildFinishComponent() {

    	final double rowGap = 10.0;
    	final double colGap = 5.0;
        // Content sits in columns 0, 2 and 4 with gaps at 1 and 3, and in rows 0, 2 and 4 with
        // gaps between. The buttons and check box span columns 0 to 2, and the field and combo sit
        // in the filling column 4.
        double[][] sizes = {{
                TableLayout.PREFERRED, colGap, TableLayout.PREFERRED, colGap, TableLayout.FILL               
    		}, {
    			TableLayout.PREFERRED, rowGap, TableLayout.PREFERRED, rowGap, TableLayout.PREFERRED
    		}
        };
		JPanel panel = new JPanel( new TableLayout( sizes ) );
		panel.setBorder(SwingFactory.createTitledBorder(GHMessages.ScheduleRecordingDialog_finish));
		
		// Add
		panel.add(m_messagesBtn, "0,0,2,0");
		panel.add(m_messagesIntField, "4,0");
		
		panel.add(m_defaultBtn, "0,2,2,2");
		
		panel.add(m_memoryCheckBox, "0,4,2,4");;
		panel.add(m_memoryCombo, "4,4");
		
		return panel;
    }

    private class MessageCountCompletableComponent extends AbstractCompletenessContribution {
        public MessageCountCompletableComponent() {
            // Re-evaluates when the message button toggles or the count text changes in any way.
            m_messagesBtn.addItemListener( new ItemListener() {
                @Override
                public void itemStateChanged( ItemEvent e ) {
                    fireValueChanged();
                }
            } );
            m_messagesIntField.getDocument().addDocumentListener( new DocumentAdapter.Builder() {
                @Override
                protected void onUpdate( DocumentEvent e ) {
                    fireValueChanged();
                }
            }.all().build() );
        }

        @Override
        public boolean canComplete() {
            
        	// When the message choice is selected, completion also requires the field not to be in
        	// error; any other choice passes.
        	if(m_messagesBtn.isSelected()) {
        		// then message number must not be empty
        		if(StringUtils.isNotEmpty(m_messagesIntField.getText()) && !m_messagesIntField.inErrorState()) {
        			return true;
        		} else {
        			return false;
        		}
        	} else {
        		return true;
        	}
        }
    }
    
    private class ManualCompletableComponent extends AbstractCompletenessContribution {
    	
    	public ManualCompletableComponent() {
    		// Fires on toggles of the manual button; its answer is always true.
    		m_defaultBtn.addItemListener( new ItemListener() {
                @Override
                public void itemStateChanged( ItemEvent e ) {
                    fireValueChanged();
                }
            });
    	}
    	
    	
		@Override
		public boolean canComplete() {
			return true;
		}
    	
    }

}
