/*
 * Saves the main chart to the project's database with a full-size and a small screenshot, linked
 * to the selected time series' execution ID. actionPerformed makes sure the chart has a title,
 * prompting through the modal SetTitleDialog if it is empty, then asks before replacing a chart
 * with the same title. SaveChartMonitorable does the write inside a ProgressDialog that blocks
 * until the job ends, and an ERROR result is shown to the user.
 */
package com.talnoro.ghTester.plotting.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartWriterDAO;
import com.talnoro.ghTester.plotting.io.JDBCChartWriterDAO;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This action stores the chart in the database.
 */
@SuppressWarnings("serial")
public class SaveChartAction				
extends AbstractSaveChartAction {

	/**
	 * The selected time series
	 */
	private final SelectedTimeSeries m_selectedTimeSeries;

	/**
	 * Create a new save chart action.  
	 * @param timeSeries The selected time series.
	 */
	public SaveChartAction(ChartManager chartManager, ChartQueryManager queryManager, ChartingSession chartingSession, SelectedTimeSeries timeSeries) {
		super(chartManager, queryManager, chartingSession);
		
		m_selectedTimeSeries = timeSeries;
		
	}
	
	/**
	 * Returns without saving when no title is given or the overwrite prompt is not confirmed. For
	 * example, an untitled chart given the title "Load test" has that title stored on its styling
	 * info, and the GUI is notified before the existence check runs.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The same DAO is first queried with exists and then handed to the save job.
		ChartWriterDAO writerDAO = getChartingSession().getProject().getDatabaseResultWriter().getChartWriter(getChartManager());

		// The title of the styling info at index 0 of the main chart decides whether the prompt
		// appears, and it is the name checked for an existing chart.
		StyledChart parentInfo = getChartManager().getChartAndStylingInfo(ChartManager.getMainChartName(),0);		
		String chartTitle = parentInfo.getTitle();

		//If the chart doesn't already have a title, prompt for it.
		if (chartTitle.equals("")){
			
			String title = SetTitleDialog.displayDialog(getChartManager().getParentFrame());
			// SetTitleDialog returns null when closed from the window frame and "" on Cancel, and
			// an OK with an empty field also gives "". Each of these ends the action here.
			if  (title == null || title.equals("")) return;
			
			chartTitle = title;
			parentInfo.setTitle(chartTitle);
			getChartManager().fireTitleSetEvent();  //notify the GUI that the chart has a title assigned
		}			
		
		// Stays false unless an existing chart is found and the user confirms, so the job replaces
		// a chart only after consent.
		boolean isOverwrite = false;
		
		try {
			if (writerDAO.exists(chartTitle))	{	//If the chart title already exists, prompt to overwrite

				int result = JOptionPane.showConfirmDialog(null, GHMessages.SaveChartAction_aChartWithNameExist, GHMessages.SaveChartAction_confirm, JOptionPane.OK_CANCEL_OPTION);
				
				// Only OK_OPTION goes on to save.
				if (result != JOptionPane.OK_OPTION)	return;	
				
				isOverwrite = true;
			}
		}
		catch(GHException ex){
			// After a lookup error the message is shown, and control still goes on to the save
			// with isOverwrite false.
			ex.printStackTrace();
			GeneralGUIUtils.showError(ex.getMessage(), null);
		}	
		catch(Exception ex){
			ex.printStackTrace();
			GeneralGUIUtils.showError(ex.getMessage(), null);			
		}


		Job monitorable = new SaveChartMonitorable(getChartManager(), getQueryManager(), writerDAO, isOverwrite);
		
		ProgressDialog dialog = new ProgressDialog(getChartManager().getParentFrame(), new JobInfo(GHMessages.SaveChartAction_SavingChartDetailsTitle, GHMessages.SaveChartAction_SavingChartDetailsBody, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
		
		// With cancel disabled the job runs to its end, and invokeAndWait returns only after that,
		// so the result below can be read.
		dialog.disableCancel();
		
		dialog.invokeAndWait(monitorable);
		
		if (monitorable.getResult().getSeverity() == IStatus.ERROR){
			
			Throwable ex = monitorable.getResult().getException();
			
			GeneralGUIUtils.showError(ex.getMessage(), null);
			
			return;
		}	
	}
	

	/**
	 * Its job body casts the DAO to JDBCChartWriterDAO, so it depends on the project's result
	 * writer supplying that type.
	 */
	private class SaveChartMonitorable
	extends AbstractSaveChartAction.AbstractSaveChartJob {
		
		private final boolean m_replaceExisting;
				
		public SaveChartMonitorable (ChartManager chartManager, ChartQueryManager queryManager, ChartWriterDAO chartWriterDAO, boolean replaceExisting){			
			super(GHMessages.SaveChartAction_saveChart, chartManager, queryManager, chartWriterDAO);
			m_replaceExisting = replaceExisting;
		}


		@Override
		protected void persistSpecific() throws ChartIOException{
			// The big image is taken with 0, 0 and the small one with 266 by 133.
			BufferedImage screenBig = getChartManager().takeScreenShot(ChartManager.getMainChartName(), 0, 0);
			BufferedImage screenSmall = getChartManager().takeScreenShot(ChartManager.getMainChartName(), 266, 133);

			((JDBCChartWriterDAO)getChartWriterDAO()).setSmallImage(screenSmall);
			((JDBCChartWriterDAO)getChartWriterDAO()).setBigImage(screenBig);
			// Both images are set on the DAO before persist, which writes them together with
			// m_replaceExisting and the execution ID.
			getChartWriterDAO().persist(m_replaceExisting, getTitle(), m_selectedTimeSeries.getExecutionID());
		}
	}
	
	
	/**
	 * Because the dialog is modal, setVisible in displayDialog blocks until OK or Cancel disposes
	 * it. After that, chartTitle holds the field text, "" after Cancel, or null if the dialog was
	 * closed from its frame.
	 */
	static class SetTitleDialog extends javax.swing.JDialog {

		String chartTitle;
		JTextField chartTitlefield ;
		private JButton okButton;
		private JButton cancelButton;
		
		public static String displayDialog(Window window){
			SetTitleDialog dialog = new SetTitleDialog(window);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			GeneralGUIUtils.centreOnScreen(dialog);
			dialog.setVisible(true);
			return dialog.chartTitle;
		}
		
		public SetTitleDialog(Window window) {
			super(window,GHMessages.SaveChartAction_setATitleForChart);			
			this.setModal(true);
			initGUI();
		}
		
		private void initGUI() {
			JPanel mainPanel = new JPanel(new BorderLayout());
			
			okButton = new JButton(GHMessages.SaveChartAction_ok);			
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					chartTitle = chartTitlefield.getText();
					dispose();
				}				
			});

			cancelButton = new JButton(GHMessages.SaveChartAction_cancel);
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					chartTitle = "";
					dispose();
				}				
			});		
			
			JPanel okCancel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			okCancel.add(okButton);
			okCancel.add(cancelButton);

			chartTitlefield = new JTextField(50);
			
			JPanel main = new JPanel();
			main.add(new JLabel(GHMessages.SaveChartAction_chartTitle));
			main.add(chartTitlefield);
			main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			
			mainPanel.add(okCancel,BorderLayout.SOUTH);
			mainPanel.add(main,BorderLayout.CENTER);			
						
			add(mainPanel);
			pack();
		}
	}

}
