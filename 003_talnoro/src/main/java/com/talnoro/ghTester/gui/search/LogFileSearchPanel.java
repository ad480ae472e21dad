/*
 * Log search form that filters by iteration count, execution time, pass result and an optional
 * start and end date. Widgets are built in getConfigurationPanel, laid out by getOptionsPanel and
 * getDatePanel, and read back by iterator. iterator turns each input into a number, using -1 where
 * a field is blank, unparsable, left at the empty pass choice, or where a date's checkbox is off.
 * Those numbers are passed, with the workspace and scope, to a LogRepositoryIterator.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.SearchResultsIterator;
import com.talnoro.ghTester.search.repository.LogRepositoryIterator;
import com.talnoro.utils.genericGUI.DateTimeChooser.DateTimeChooser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class LogFileSearchPanel extends AbstractSearchPanel {
	
	private static final long serialVersionUID = 1L;
    
    private JTextField m_executionTime;
    private JTextField m_iterations;

    private JComboBox m_passed;

    private JCheckBox m_useStart;
    private JCheckBox m_useEnd;

    private DateTimeChooser m_startDate;
    private DateTimeChooser m_endDate;
    
    LogFileSearchPanel(Project project)
    {
    	// No subclass fields are needed by getConfigurationPanel, so setupPanel can run straight
    	// after super.
    	super(project);
    	setupPanel();
    } 

    /**
     * Every widget must exist before getOptionsPanel and getDatePanel are called, since they only
     * place the fields built here.
     */
    public JPanel getConfigurationPanel()
    {
        m_iterations = new JTextField( 5 );

        // The empty first entry is selected by default and means no pass filter; iterator maps it
        // to -1.
        Object[] objects = { "", "YES","NO" };
        m_passed = new JComboBox<>( objects );

        m_executionTime = new JTextField( 5 );
        m_executionTime.setEnabled( false );

        m_useStart = new JCheckBox( GHMessages.LogFileSearchPanel_startDate );
        // The checkbox only toggles the chooser's enabled state, and iterator reads that state to
        // decide whether to use the date. The chooser is created after this listener is added, but
        // no event can fire before then.
        m_useStart.addItemListener( new ItemListener()
        {
    		public void itemStateChanged( ItemEvent e )
    		{
    		    if( e.getStateChange() == ItemEvent.SELECTED )
    			{
    		    	m_startDate.setEnabled( true );
    			}
    		    else
    			{
    		    	m_startDate.setEnabled( false );
    			}
    		}        
        });

        m_useEnd = new JCheckBox( GHMessages.LogFileSearchPanel_endDate );
        m_useEnd.addItemListener( new ItemListener()
        {
    		public void itemStateChanged( ItemEvent e )
    		{
    		    if( e.getStateChange() == ItemEvent.SELECTED )
    			{
    		    	m_endDate.setEnabled( true );
    			}
    		    else
    			{
    		    	m_endDate.setEnabled( false );
    			}
    		}        
        });  

        m_startDate = new DateTimeChooser();
        m_startDate.setEnabled( false );

        m_endDate = new DateTimeChooser();
        m_endDate.setEnabled( false );	

        JPanel mainPanel = new JPanel( new BorderLayout() );
        mainPanel.add( getOptionsPanel(), BorderLayout.NORTH );
        mainPanel.add( getDatePanel(), BorderLayout.SOUTH );

		return mainPanel;
    }
			
    /**
     * Each text field is parsed on its own. Example: iterations "12" gives 12, while "" or "abc"
     * throws, is caught and leaves -1.
     */
    public SearchResultsIterator iterator()
    {
    	int iter = -1;
    	try
    	{
    		iter = Integer.parseInt( m_iterations.getText() );
    	}
    	catch( Exception e ) { }

    	int exec = -1;

    	try
    	{
    		exec = Integer.parseInt( m_executionTime.getText() );
    	}
    	catch( Exception e ) { }

    	int selected = -1;
    	// The combo is not editable, so the item is always one of the three strings: YES gives 1,
    	// NO gives 0, and the empty entry leaves -1.
    	String s = (String) m_passed.getSelectedItem();
		if( s.equals( "YES" ) )
		{
	    	selected = 1;
		}
		else if( s.equals( "NO" ) )
		{
	    	selected = 0;
		}
    	
    	long start = -1;
    	// The enabled state mirrors the checkbox, so an unchecked date stays -1. Otherwise the
    	// chooser's calendar is converted to epoch milliseconds.
    	if( m_startDate.isEnabled() )
    	{
    		start = m_startDate.getCalendar().getTimeInMillis();
    	}

    	long end = -1;
    	if( m_endDate.isEnabled() )
    	{
    		end = m_endDate.getCalendar().getTimeInMillis();
    	}
		
        return new LogRepositoryIterator(getProject().getWorkspace(), getScope(), iter, exec, selected, start, end);
    }
    
    /**
     * Log searches keep no input history.
     */
    public void saveSearch() {
    }

    /**
     * Three rows, each holding a label, a 15 px strut, a field, a 5 px strut and a unit label,
     * with 4 px vertical struts between them. Only the last column gets weightx 1, so extra width
     * goes to it.
     */
    public JPanel getOptionsPanel()
    {
        JPanel optionsPanel = new JPanel( new GridBagLayout() );
        optionsPanel.setBorder( BorderFactory.createEmptyBorder( 4, 7, 4, 7 ) );

        GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;

        optionsPanel.add( new JLabel( GHMessages.LogFileSearchPanel_iteration), gbc );

        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( Box.createHorizontalStrut( 15 ), gbc );

        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( m_iterations, gbc );

        // Builds the widgets for the upper part of the form; called once from setupPanel.
        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( Box.createHorizontalStrut( 5 ), gbc );

        gbc.gridx += gbc.gridwidth;
        gbc.weightx = 1;
        optionsPanel.add( new JLabel( GHMessages.LogFileSearchPanel_iterations ), gbc );

        gbc.gridx  = 0;
        gbc.gridy += gbc.gridheight;
        // Weight is reset so the spacer rows and the next row's first cells stay at their
        // preferred width.
        gbc.weightx = 0;
        optionsPanel.add( Box.createVerticalStrut( 4 ), gbc );

        gbc.gridx  = 0;
        gbc.gridy += gbc.gridheight;
        optionsPanel.add( new JLabel( GHMessages.LogFileSearchPanel_excutionTime ), gbc );
        
        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( Box.createHorizontalStrut( 15 ), gbc );

        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( m_executionTime, gbc );
        
        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( Box.createHorizontalStrut( 5 ), gbc );

        gbc.gridx += gbc.gridwidth;
        gbc.weightx = 1;
        optionsPanel.add( new JLabel( GHMessages.LogFileSearchPanel_ms ), gbc );

        gbc.gridx  = 0;
        gbc.gridy += gbc.gridheight;
        gbc.weightx = 0;
        optionsPanel.add( Box.createVerticalStrut( 4 ), gbc );

        gbc.gridx  = 0;
        gbc.gridy += gbc.gridheight;
        optionsPanel.add( new JLabel( GHMessages.LogFileSearchPanel_testPassed ), gbc ); 

        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( Box.createHorizontalStrut( 15 ), gbc );

        gbc.gridx += gbc.gridwidth;
        optionsPanel.add( m_passed, gbc );

        gbc.gridx += gbc.gridwidth;
        gbc.weightx = 1;
        // The pass row has no unit label, so its trailing strut spans two columns and takes the
        // spare width in their place.
        gbc.gridwidth = 2;
        optionsPanel.add( Box.createHorizontalStrut( 5 ), gbc );

        gbc.gridx  = 0;
        gbc.gridy += gbc.gridheight;
        gbc.weightx = 0;
        // gridwidth is reset to 1 so the closing spacer row lines up with column 0.
        gbc.gridwidth = 1;
        optionsPanel.add( Box.createVerticalStrut( 4 ), gbc );
        
        return optionsPanel;
    }

    /**
     * Two rows, each holding a checkbox, a 10 px strut and its date chooser; the choosers start
     * disabled.
     */
    public JPanel getDatePanel()
    {
        JPanel datePanel = new JPanel( new GridBagLayout() );
        datePanel.setBorder( BorderFactory.createTitledBorder( GHMessages.LogFileSearchPanel_useDates ) );

        GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;

        datePanel.add( m_useStart, gbc );
        gbc.gridx += gbc.gridwidth;
        datePanel.add( Box.createHorizontalStrut( 10 ), gbc );
        gbc.gridx += gbc.gridwidth;
        datePanel.add( m_startDate, gbc );

        gbc.gridx  = 0;
        gbc.gridy += gbc.gridheight;
        datePanel.add( m_useEnd, gbc );
        gbc.gridx += gbc.gridwidth;
        datePanel.add( Box.createHorizontalStrut( 10 ), gbc );
        gbc.gridx += gbc.gridwidth;
        datePanel.add( m_endDate, gbc );
        
        return datePanel;
    }
}
