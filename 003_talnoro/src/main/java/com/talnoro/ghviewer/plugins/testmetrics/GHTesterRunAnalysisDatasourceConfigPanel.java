/*
 * Swing editor for a run-analysis datasource. buildPanel lays out two areas: a general section
 * with project, environment and interval fields, and a tests table with add, edit and remove
 * buttons, and this object listens to all five buttons. restoreState fills the fields and appends
 * one table row per child config, and saveToConfig writes them back as three keys plus one child
 * per non-empty test row. buildPanel must run before getPanel, restoreState or saveToConfig, since
 * they use the fields it creates. File choosers filter by suffix through the inner
 * SimpleFileFilter, and adding or editing a test is refused until a project path is set.
 */
package com.talnoro.ghviewer.plugins.testmetrics;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghviewer.api.IDatasourceConfigPanel;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

public class GHTesterRunAnalysisDatasourceConfigPanel implements IDatasourceConfigPanel, ActionListener
{
	/**
	 * Config keys shared with TestManagerTask, which reads the saved project, environment and test
	 * entries back by these same names.
	 */
	public final static String		CONFIG_PROJECT		   = "project";

	public final static String		CONFIG_ENVIRONMENT	 = "environment";

	public final static String		CONFIG_INTERVAL	    = "interval";

	/**
	 * Key of the single value stored in each child config, with one child per listed test path.
	 */
	public final static String 		CONFIG_TEST			= "test";


	/**
	 * Created by buildPanel and null until then, so getPanel returns null if called first.
	 */
	private JPanel					m_configPanel;

	private GHTextComponent			m_proj;

	private GHTextComponent			m_env;

	private GHTextComponent			m_interval;

	/**
	 * Browse buttons for the project and environment fields; actionPerformed tells them apart by
	 * identity, not by label, since both read "...".
	 */
	private final JButton	     	m_findProj			= new JButton("...");

	private final JButton			m_findEnv			= new JButton("...");

	private final JButton			m_addTest			= new JButton(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_add);

	private final JButton			m_editTest			= new JButton(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_edit);

	private final JButton			m_removeTest		= new JButton(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_remove);

	/**
	 * Single-column table of absolute test paths; buildPanel gives it a DefaultTableModel, and the
	 * X_ handlers cast the model to that type.
	 */
	private final JTable			m_tests				= new JTable();


	/**
	 * Ignores changeProperty and returns the same panel as getPanel().
	 */
	public JPanel getPanel( String changeProperty )
	{
		return getPanel();
	}

	public JPanel getPanel()
	{
		return m_configPanel;
	}

	public GHTesterRunAnalysisDatasourceConfigPanel()
	{

	}

	public void buildPanel(Component p_ownerFrame, IComponentFactory p_componentFactory) {

		m_configPanel = new JPanel();

		// First array holds five column sizes (label, 5px gap, 280px field, button or unit label,
		// filler) and second holds five row sizes; cells below are given as "column,row", so the
		// interval goes in row 4, the FILL row.
		double[][] genSize = {
				{
					TableLayout.PREFERRED,
					5,
					280,
					TableLayout.PREFERRED,
					TableLayout.FILL },
				{ TableLayout.PREFERRED, // Project
					5,
					TableLayout.PREFERRED, // Environment
					5,
					TableLayout.FILL }
		};

		JPanel generalPanel = new JPanel();
		generalPanel.setLayout(new TableLayout( genSize ));
		generalPanel.setBorder( BorderFactory.createTitledBorder(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_general ));

		generalPanel.add(new JLabel(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_project), "0,0");
		generalPanel.add(new JLabel(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_environment), "0,2");
		generalPanel.add(new JLabel(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_interval), "0,4");
		generalPanel.add(new JLabel(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_seconds), "3,4");

		m_proj = p_componentFactory.getTextComponentFactory().createTextField();

		m_env = p_componentFactory.getTextComponentFactory().createTextField();

		// Integer-only field preset to 60, the same default restoreState uses when the interval
		// key is absent; the seconds label beside it gives the unit.
		m_interval = p_componentFactory.getTextComponentFactory().createIntegerTextField();
		m_interval.setText("60");

		generalPanel.add(m_proj.asComponent(), "2,0");
		generalPanel.add(m_env.asComponent(), "2,2");
		generalPanel.add(m_interval.asComponent(), "2,4");

		m_findProj.setSize(new Dimension(23, 21));
		m_findEnv.setSize(new Dimension(23, 21));
		m_findProj.addActionListener(this);
		m_findEnv.addActionListener(this);

		generalPanel.add(m_findProj, "3,0");
		generalPanel.add(m_findEnv, "3,2");

		JPanel testsPanel = new JPanel();
		testsPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_tests));
		testsPanel.setLayout(new BorderLayout());

		// One column; rows start at zero and come only from restoreState or X_addTest.
		Object[] cols = { "Test Name" };

		m_tests.setModel(new DefaultTableModel(cols, 0));
		m_tests.setPreferredScrollableViewportSize(new Dimension( 500, 160 ) );

		JScrollPane scroll = new JScrollPane( m_tests );

		JPanel buttons = new JPanel(new FlowLayout( FlowLayout.RIGHT ) );
		m_addTest.addActionListener(this);
		m_editTest.addActionListener(this);
		m_removeTest.addActionListener(this);
		buttons.add(m_addTest);
		buttons.add(m_editTest);
		buttons.add( m_removeTest );

		testsPanel.add( scroll, BorderLayout.CENTER);
		testsPanel.add( buttons, BorderLayout.SOUTH );

		m_configPanel.setLayout(new BorderLayout());
		m_configPanel.add( generalPanel, BorderLayout.NORTH );
		m_configPanel.add( testsPanel, BorderLayout.CENTER );
		m_configPanel.validate();
		m_configPanel.doLayout();
	}

	/**
	 * Sets the three fields, falling back to empty text and "60", then appends one row per child
	 * holding that child's test value; rows are appended to whatever the table already holds.
	 */
	public void restoreState( Config p_config ) throws ConfigException
	{
		m_proj.setText( p_config.getString( CONFIG_PROJECT, "" ) );
		m_env.setText( p_config.getString( CONFIG_ENVIRONMENT, "") );
		m_interval.setText( p_config.getString( CONFIG_INTERVAL, "60") );

		Iterator it = p_config.getChildren().iterator();
		String testName = "";
		Config curConfig = null;

		while( it.hasNext() )
		{
			curConfig = (Config)it.next();
			testName = curConfig.getString( CONFIG_TEST );
			((DefaultTableModel)m_tests.getModel()).addRow( new Object[] { testName });
		}
	}

	/**
	 * Writes the three field texts as strings, then adds one new child per table row whose value
	 * is not the empty string, so rows "a.tsq", "", "b.tsq" give two children.
	 */
	public void saveToConfig( Config p_config )
	{
		p_config.set( CONFIG_PROJECT, m_proj.getText() );
		p_config.set( CONFIG_ENVIRONMENT, m_env.getText() );
		p_config.set( CONFIG_INTERVAL, m_interval.getText() );
		Config test = null;
		int numTests = m_tests.getModel().getRowCount();

		for( int i = 0; i < numTests; i++ )
		{
			if( !m_tests.getValueAt(i, 0).equals( "" ) )
			{
				test = p_config.createNew();
				test.set( CONFIG_TEST,(String)m_tests.getValueAt(i, 0));
				p_config.addChild( test );
			}
		}
	}

	public String getConfigSummary( Config p_config )
	{
		return GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_configurationForIRIT;
	}

	/**
	 * Chooser filter that lets every directory through so the user can navigate, and any file
	 * whose name ends with an added suffix; with no suffix added only directories pass. Matching
	 * uses endsWith, so it is case-sensitive.
	 */
	private class SimpleFileFilter extends FileFilter
	{
		ArrayList<String> m_accepted = new ArrayList<String>();
		String			 m_description = "";

		public boolean accept( File file )
		{
			String name = file.getName();
			if( file.isDirectory() )
			{
				return true;
			}
			else
			{
				for( int i = 0; i < m_accepted.size(); i++ )
				{
					if( name.endsWith( m_accepted.get(i) ) )
						return true;
				}
			}
			return false;
		}

		public void addType( String newType )
		{
			m_accepted.add( newType );
		}

		public void setDescription( String desc )
		{
			m_description = desc;
		}

		public String getDescription()
		{
			return m_description;
		}
	}

	/**
	 * Routes each press by comparing the event source with the five buttons; any other source does
	 * nothing.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource().equals( m_findProj ) )
			X_getProject();
		else if( e.getSource().equals( m_findEnv ) )
			X_getEnvironment();
		else if( e.getSource().equals( m_addTest ) )
			X_addTest();
		else if( e.getSource().equals( m_editTest ) )
			X_editTest();
		else if( e.getSource().equals( m_removeTest ) )
			X_removeTest();
	}

	/**
	 * Needs a project path, then opens a .tsq chooser and appends the chosen absolute path as a
	 * new row. The second endsWith check matters because the filter only limits what is listed, so
	 * a typed name of another type would otherwise be added.
	 */
	private void X_addTest()
	{
		if( m_proj.getText() == null || m_proj.getText().equals( "" ) )
		{
			GeneralGUIUtils.showError( GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_selectProject, m_configPanel );
			return;
		}

		JFileChooser chooser = new JFileChooser();
		SimpleFileFilter filter = new SimpleFileFilter();
		filter.addType(".tsq" );
		filter.setDescription("Integration Tester Test Sequence files");
		chooser.setFileFilter( filter );
		// The project text names a file picked by X_getProject; JFileChooser opens in the parent
		// folder when given a file, so the dialog starts beside the project file.
		chooser.setCurrentDirectory( new File( m_proj.getText() ) );
		int returnVal = chooser.showOpenDialog( m_configPanel );

		if( returnVal == JFileChooser.APPROVE_OPTION )
			if( chooser.getSelectedFile().getAbsolutePath().endsWith(".tsq"))
				((DefaultTableModel)m_tests.getModel()).addRow( new Object[]{ chooser.getSelectedFile().getAbsolutePath() });
	}

	/**
	 * Replaces the selected row's path: no-op with no selection, refused without a project,
	 * chooser starting from the current test path. Only a chosen name ending in .tsq overwrites
	 * the row; cancel leaves it as is.
	 */
	private void X_editTest()
	{
		if( m_tests.getSelectedRow() < 0 ) return;
		if( m_proj.getText() == null || m_proj.getText().equals( "" ) )
		{
			GeneralGUIUtils.showError( GHMessages.GHTesterRunAnalysisDatasourceConfigPanel_selectProject, m_configPanel );
			return;
		}

		File cur = new File( (String)((DefaultTableModel)m_tests.getModel()).getValueAt( m_tests.getSelectedRow(), 0 ) );

		JFileChooser chooser = new JFileChooser();
		SimpleFileFilter filter = new SimpleFileFilter();
		filter.addType(".tsq" );
		filter.setDescription("Integration Tester Test Sequence files");
		chooser.setFileFilter( filter );
		chooser.setCurrentDirectory( cur );
		int returnVal = chooser.showOpenDialog( m_configPanel );

		if( returnVal == JFileChooser.APPROVE_OPTION )
			if( chooser.getSelectedFile().getAbsolutePath().endsWith(".tsq"))
				((DefaultTableModel)m_tests.getModel()).setValueAt( chooser.getSelectedFile().getAbsolutePath(), m_tests.getSelectedRow(), 0 );

		m_tests.validate();
	}

	/**
	 * Removes the selected row; with no selection getSelectedRow is -1 and nothing happens.
	 */
	private void X_removeTest()
	{
		if( m_tests.getSelectedRow() >= 0 )
			((DefaultTableModel)m_tests.getModel()).removeRow( m_tests.getSelectedRow() );
	}

	/**
	 * Lets the user pick a .ghp file and stores its absolute path in the project field; cancel
	 * leaves the field unchanged.
	 */
	private void X_getProject()
	{
		JFileChooser chooser = new JFileChooser();
		SimpleFileFilter filter = new SimpleFileFilter();
		filter.addType(".ghp" );
		filter.setDescription("Integration Tester Project files");
		chooser.setFileFilter( filter );
		int returnVal = chooser.showOpenDialog( m_configPanel );

		if( returnVal == JFileChooser.APPROVE_OPTION )
			m_proj.setText( chooser.getSelectedFile().getAbsolutePath() );
	}

	/**
	 * Picks a .ghe file for the environment field, opening beside the project file when one is
	 * set; the nested checks keep null or empty text from becoming the start folder.
	 */
	private void X_getEnvironment()
	{
		JFileChooser chooser = new JFileChooser();
		SimpleFileFilter filter = new SimpleFileFilter();
		filter.addType(".ghe" );
		filter.setDescription("Integration Tester Environment files");
		chooser.setFileFilter( filter );
		if( m_proj.getText() != null )
			if( !m_proj.getText().equals("") )
				chooser.setCurrentDirectory( new File( m_proj.getText() ) );
		
		int returnVal = chooser.showOpenDialog( m_configPanel );

		if( returnVal == JFileChooser.APPROVE_OPTION )
			m_env.setText( chooser.getSelectedFile().getAbsolutePath() );
	}
}
