package com.talnoro.ghTester.resources.gui.iprocess;

import com.talnoro.ghTester.resources.iprocess.IProcessAPIUtils;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Dialog for selecting an iProcess host and node for the connection panel.
 */
public class IProcessHostAndNodesSelectorDialog extends JDialog {

	private final JButton m_doneButton = new JButton(GHMessages.IProcessHostAndNodesSelectorDialog_done); 
	private final JButton m_cancelButton = new JButton(GHMessages.IProcessHostAndNodesSelectorDialog_cancel);
	private final JButton m_refreshButton = new JButton(GHMessages.IProcessHostAndNodesSelectorDialog_refresh);
	
	JTable m_directorOrServerTable = new JTable();

	private final JLabel m_portLabel = new JLabel(GHMessages.IProcessHostAndNodesSelectorDialog_udpPort);
	/**
	 * This default must stay equal to DEFUALT_UDP_PORT_NUMBER, which is put back whenever the
	 * field is left empty.
	 */
	private final JTextField m_portTextField = new JTextField("55666"); //$NON-NLS-1$
	
	private IProcessConnectionPanel m_parent = null; 

	private JPanel m_serversAndDirectorsPanel = null;

	private final String MULTIPLE_UDP_PORT_TOOL_TIP = GHMessages.IProcessHostAndNodesSelectorDialog_multipleUdpPortTooltip;
	private final String DIALOG_TITLE = GHMessages.IProcessHostAndNodesSelectorDialog_iProcessSPOServerADirectors;
	private final String DIALOG_SUB_TITLE = GHMessages.IProcessHostAndNodesSelectorDialog_dialogSubTitle; 

	private final int DIALOG_WIDTH = 500;
	private final int DIALOG_HEIGHT = 300;

	private final String TABLE_COLUMN_NODE_NAME = GHMessages.IProcessHostAndNodesSelectorDialog_nodeName;  
	/**
	 * The column indexes must follow the order in which X_createDirectorOrServerInstancesTable
	 * adds column names: host 0, TCP port 1, node name 2, node type 3.
	 */
	private final int TABLE_COLUMN_ID_NODE_NAME = 2;
	private final String TABLE_COLUMN_HOST_NAME = GHMessages.IProcessHostAndNodesSelectorDialog_host;
	private final int TABLE_COLUMN_ID_HOST_NAME = 0;
	private final String TABLE_COLUMN_TCP_PORT = GHMessages.IProcessHostAndNodesSelectorDialog_tcpPort;
	private final int TABLE_COLUMN_ID_TCP_PORT = 1;
	private final String DEFAULT_DELIMITER_VALUE = ","; //$NON-NLS-1$
	private final String DEFUALT_USER_MESSAGE_ON_TABLE_PANEL = GHMessages.IProcessHostAndNodesSelectorDialog_defaultMsgOnTablePanel; 
	private final String TABLE_COLUMN_NODE_TYPE = GHMessages.IProcessHostAndNodesSelectorDialog_nodeType; 
	private final String DEFUALT_UDP_PORT_NUMBER = "55666"; //$NON-NLS-1$
	
	/**
	 * Creates and shows the dialog.
	 *
	 */
	public IProcessHostAndNodesSelectorDialog (IProcessConnectionPanel parent) {

		super(GeneralGUIUtils.getDialogForComponent(parent));

		m_parent = parent;

		this.setTitle(DIALOG_TITLE);
		this.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);

		// Document-modal, so the dialog blocks input to other windows of the same document.
		this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

		if (parent != null) {

			GeneralGUIUtils.centreOnParent(this, parent);
		}

		BannerPanel bp = new BannerPanel();
		bp.setTitle(DIALOG_TITLE);
		bp.setSubtitle(DIALOG_SUB_TITLE);

		double[][] baseSize = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5 , TableLayout.PREFERRED }
		};

		this.getContentPane().setLayout(new TableLayout(baseSize));
		this.getContentPane().add(bp, "0,0"); //$NON-NLS-1$
		// Building the main panel also starts the first background search, whose result later
		// replaces the placeholder label.
		this.getContentPane().add(X_setupMainPanel(), "0,2"); //$NON-NLS-1$
		this.getContentPane().add(X_setupGlobalControlButtons(), "0,4");  //$NON-NLS-1$

		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		this.validate();

		// Because the dialog is modal, this call does not return to the caller until the dialog is
		// hidden or disposed.
		this.setVisible(true);
	}

	/**
	 * @param tableData
	 * 				The rows of host, TCP port, node name and node type values to show in the table.
	 * @return
	 * 				A JTable populated with all of the available iProcess Directors and Servers
	 * @throws GHException 
	 * 				If no table data is available.
	 */
	private JTable X_createDirectorOrServerInstancesTable(Vector<Vector<String>> tableData) throws GHException {

		Vector<String> columnNames = new Vector<String>();
		columnNames.add(TABLE_COLUMN_HOST_NAME);
		columnNames.add(TABLE_COLUMN_TCP_PORT);
		columnNames.add(TABLE_COLUMN_NODE_NAME);
		columnNames.add(TABLE_COLUMN_NODE_TYPE);

		// Null data throws, so X_process never gets a table built from nothing.
		if (tableData != null) {
			
			m_directorOrServerTable = new JTable(tableData, columnNames) {
				
				// Cells are not editable
			    public boolean isCellEditable(int row, int column) {
			        return false;
			    }
			    
			};
			
			// Sized to the holding panel so the new table fills the space that the placeholder
			// label used.
			m_directorOrServerTable.setSize(m_serversAndDirectorsPanel.getSize());
			
		} else {
			
			throw new GHException(GHMessages.IProcessHostAndNodesSelectorDialog_noIPocrssDirectorOrServerException);
		}
		
		return m_directorOrServerTable;
	}

	/**
	 * Searches for iProcess Servers and Directors on a background thread and updates the table with the result.
	 */
	private void X_getHostsAndNodesList (final boolean refreshFlag) {

		// The search runs off the event dispatch thread so the dialog stays responsive while hosts
		// are polled.
		Thread searchHandlingThread = new Thread("iProcessDirectorAndServerSearchThread") {  //$NON-NLS-1$
            
        	public void run() { 
        		                
                try {
        	        IProcessHostAndNodesSelectorDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	        
        	        // Update the table
        	        JScrollPane refreshedListPane = X_process(refreshFlag);
        	        if (refreshedListPane != null) {
        	        	X_updateGUIWithRefreshedData(refreshedListPane);
        	        }
                	
                } catch(Throwable t) {
                	                	
                	// Any failure, including a bad UDP port entry, is only logged, and the table
                	// keeps its current contents.
                	Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, t);
                	
                } finally {
                	
                	// Resets the wait cursor whether or not the search succeeded.
                	IProcessHostAndNodesSelectorDialog.this.setCursor(Cursor.getDefaultCursor());
                }
        	}
        	
        };
        
        // A daemon thread does not keep the JVM alive if the application exits mid-search.
        searchHandlingThread.setDaemon(true);
        searchHandlingThread.start();
	}

	/**
	 * @param udpPortString
	 * 				- The String containing user specified UDP ports to poll for servers and directors, the delimiter 
	 * 				   between each port is defined by the string delimiter paramenter.
	 * @param delimiter
	 * 				- The String containing the delimiter used to seperate each udpport value.
	 * @return 
	 * 				- An array of int values containing the user inputted UDP ports, or null if either argument is null.
	 */
	private int[] X_getUserSuppliedUDPPorts(String udpPortString, String delimiter) {

		// The array of user provided UDP port numbers (as strings)
		String[] udpPortStringArray;
		int[] udpPorts;

		if (udpPortString != null && delimiter != null) {
			
			// String.split drops trailing empty pieces, so "55666," gives one port. An inner empty
			// piece, as in "55666,,55667", reaches parseInt as "" and throws.
			udpPortStringArray = udpPortString.split(delimiter);
			
			udpPorts = new int[udpPortStringArray.length];
	
			// Now parse each UDP port string value in to a valid Integer value
			for (int i = 0; i < udpPortStringArray.length; i++) {
	
				// A non-numeric entry throws NumberFormatException, which this method does not
				// catch.
				udpPorts[i] = Integer.parseInt(udpPortStringArray[i].trim());
			}
		} else {
			
			udpPorts = null;
		}

		return udpPorts;
	}
	
	/**
	 * @param refreshFlag
	 * 			- A flag that describes if the lists of Servers and Directors should be refreshed.
	 * @return the Scrollable list of iProcess Servers and Directors
	 */
	public JScrollPane X_process (boolean refreshFlag) {

		// Create the Table of iProcess Directors or Servers
		JTable directorOrServerTable = null;
		try {
			
			directorOrServerTable = X_createDirectorOrServerInstancesTable(IProcessAPIUtils.getIProcessServerOrDirectorInstances(
					X_getUserSuppliedUDPPorts(m_portTextField.getText(), DEFAULT_DELIMITER_VALUE),
					refreshFlag)); 

			directorOrServerTable.setColumnSelectionAllowed(false);
			directorOrServerTable.setRowSelectionAllowed(true);
			directorOrServerTable.getTableHeader().setReorderingAllowed(false);

			// Select a Server or Director via a double click
			directorOrServerTable.addMouseListener(new MouseAdapter() {
				 
	            public void mouseClicked(MouseEvent e) {
	            	
	                // A double-click acts like Done: it copies the row to the parent and closes
	                // the dialog.
	                if (e.getClickCount() == 2) {
	                
	                	X_updateParent();
	                	IProcessHostAndNodesSelectorDialog.this.setVisible(false);
	                	IProcessHostAndNodesSelectorDialog.this.dispose();
	                }    
	            }
	        });

		} catch (GHException e) {
			// On GHException the table stays null, so an empty scroll pane is returned and
			// m_directorOrServerTable keeps its previous table.
			e.printStackTrace();
		}

		return new JScrollPane(directorOrServerTable);
	}

	/**
	 * @return
	 * 	The Panel containing the UI elements for the global controls.
	 */
	private JPanel X_setupGlobalControlButtons() {

		JPanel globalControlsPanel = new JPanel();

		globalControlsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		// Add action listeners
		m_cancelButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {

				IProcessHostAndNodesSelectorDialog.this.setVisible(false);
				IProcessHostAndNodesSelectorDialog.this.dispose();
			}
		});
		
		m_doneButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {

				X_updateParent();
				IProcessHostAndNodesSelectorDialog.this.setVisible(false);
				IProcessHostAndNodesSelectorDialog.this.dispose();
			}
		});
		
		globalControlsPanel.add(m_cancelButton);
		globalControlsPanel.add(m_doneButton);
		
		return globalControlsPanel;
	}

	/**
	 * @return
	 * 			The main panel
	 */
	private JPanel X_setupMainPanel() {

		JPanel mainPanel = new JPanel();

		double[][] mainSize = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, 5, TableLayout.FILL}
		};

		mainPanel.setLayout(new TableLayout(mainSize));

		// UDP Polling Port
		m_portTextField.setToolTipText(MULTIPLE_UDP_PORT_TOOL_TIP);
		
		m_portTextField.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseExited(MouseEvent me) {
				JTextField tempTextField = (JTextField) me.getSource();
				// An emptied port field is restored to the default when the mouse leaves it, so a
				// search always has at least one port.
				if (tempTextField.getText().equals("")) { //$NON-NLS-1$
					tempTextField.setText(DEFUALT_UDP_PORT_NUMBER);
				}
			}
		});

		double[][] size = {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5 , TableLayout.PREFERRED },
				{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }};

		JPanel inputPanel = new JPanel(new TableLayout(size));
		inputPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		inputPanel.add(m_portLabel, "0,0"); //$NON-NLS-1$
		inputPanel.add(m_portTextField, "2,0"); //$NON-NLS-1$

		// Refresh Button
		 m_refreshButton.addActionListener(new ActionListener() {

			 public void actionPerformed(ActionEvent e) {

				// A manual refresh passes true. The initial search at dialog creation passes
				// false.
				X_getHostsAndNodesList(true);
			 }
		});

		inputPanel.add(m_refreshButton, "4,0");

		mainPanel.add(inputPanel, "0,0"); //$NON-NLS-1$

		// Add the panel that contains the table of iProcess Directors or Servers
		double[][] tableSize = {
				{TableLayout.FILL},
				{ TableLayout.FILL}
		};

		m_serversAndDirectorsPanel = new JPanel(new TableLayout(tableSize));
		m_serversAndDirectorsPanel.add(new JLabel(DEFUALT_USER_MESSAGE_ON_TABLE_PANEL), "0,0");
		X_getHostsAndNodesList(false);
		mainPanel.add(m_serversAndDirectorsPanel, "0,2"); //$NON-NLS-1$

		mainPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		return mainPanel;
	}

	/**
	 * @param refreshedListPane - The scroll pane containing the refreshed table data.
	 */
	private void X_updateGUIWithRefreshedData(final JScrollPane refreshedListPane) {
		
		// This method acts only when called off the event dispatch thread. A call made on that
		// thread changes nothing.
		if (!SwingUtilities.isEventDispatchThread()) {
			
			try {
				
				// invokeAndWait makes the search thread wait until the table swap has been done on
				// the event dispatch thread.
				SwingUtilities.invokeAndWait(new Runnable() {

					public void run() {
						
						if (refreshedListPane != null) {
							
							synchronized(m_serversAndDirectorsPanel) {
								
								// Removes the placeholder label or the previous results before
								// adding the new pane.
								m_serversAndDirectorsPanel.removeAll();
								m_serversAndDirectorsPanel.add(refreshedListPane, "0,0");
								m_serversAndDirectorsPanel.setVisible(true);
								IProcessHostAndNodesSelectorDialog.this.validate();
							}
						}
					}
				});
				
			} catch (InterruptedException e) {
				
				e.printStackTrace();
				
			} catch (InvocationTargetException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Updates the parent panel to reflect which servers and hosts have been selected.
	 */
	private void X_updateParent() {
		
		int selectedRow = -1;
		
		// m_directorOrServerTable starts as an empty JTable, so Done before any results arrive
		// finds no selected row.
		selectedRow = m_directorOrServerTable.getSelectedRow();
		
		// With no row selected, the parent is left unchanged.
		if (selectedRow != -1) {
		
			String hostMachine = (String) m_directorOrServerTable.getValueAt(selectedRow, TABLE_COLUMN_ID_HOST_NAME);
			String instanceName = (String) m_directorOrServerTable.getValueAt(selectedRow, TABLE_COLUMN_ID_NODE_NAME);
			String tcpPort = (String) m_directorOrServerTable.getValueAt(selectedRow, TABLE_COLUMN_ID_TCP_PORT);
			
			m_parent.setHostAndNodeValues(hostMachine, null, instanceName, tcpPort);
		}
	}
}
