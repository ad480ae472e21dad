/*
 * Implements one legend row of a chart tree as a white panel holding a checkbox, a stroke-preview
 * swatch and a text label, all tied to a CheckBoxCounterNode. Ticking the checkbox runs the node's
 * query in a background job behind a modal progress dialog, then adds the result to the main chart
 * on the node's virtual axis and colours it. Unticking removes the data set, drops it from the
 * query cache and resets the node to axis 0. Double-clicking the swatch opens a style dialog whose
 * choices move the series between axes, restyle it, and re-run the query when the summary type
 * changes.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartModificationException;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.QueryExecutionException;
import com.talnoro.ghTester.plotting.gui.ChartAndDataSetDetailsDialog;
import com.talnoro.ghTester.plotting.gui.StrokePreviewPanel;
import com.talnoro.ghTester.plotting.gui.model.SeriesCustomizationProperties;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.styling.StyleCommand;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import ilog.views.chart.IlvStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TreeLegendCell extends JPanel implements ActionListener,
		MouseListener {
	private final Logger log=Logger.getLogger("com.talnoro.ghTester.plotting.gui.tree.TreeLegendCell");
	
    /**
     * Eclipse job that runs the node's query off the calling thread and keeps either the result or
     * the failure in fields, so the caller can read the outcome after the progress dialog returns.
     */
    public static class ExecuteQueryJob extends Job {
        private final CheckBoxCounterNode theNode;
        private CounterChartingQuery executedQuery;
        private QueryExecutionException thrownException;

        public ExecuteQueryJob(CheckBoxCounterNode theNode) {
            super(GHMessages.TreeLegendCell_executeQuery);
            this.theNode = theNode;
        }

        /**
         * A stored failure is rethrown in preference to any result; if run has not yet set either
         * field this returns null.
         */
        public synchronized CounterChartingQuery getExecutedQuery() throws QueryExecutionException {
            if (thrownException != null) {
                throw thrownException;
            }
            return executedQuery;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {


            // Waits 500 ms before querying; an interrupt only restores the thread's interrupt
            // flag, and the query still runs.
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }

            try {
                executedQuery = theNode.executeQuery();
            } catch (QueryExecutionException ex) {
                thrownException = ex;
            }

            // OK status is returned even when the query failed, because the failure travels
            // through getExecutedQuery instead.
            return Status.OK_STATUS;
        }
    }

	private final ChartManager chartManager;
	
	private final ChartQueryManager queryManager;

	/**
	 * Not final: setCounterNode can swap the node this row acts on, and the untick branch checks
	 * it for null.
	 */
	private CheckBoxCounterNode counterNode;

	private final JLabel checkBoxLabel=new JLabel();

	private final JCheckBox theCheckBox=new JCheckBox();
	
	/**
	 * Swatch showing the series' current colour and stroke; it is the only component this cell
	 * listens to for mouse clicks.
	 */
	private final StrokePreviewPanel colourPanel=new StrokePreviewPanel(true);
	
	public TreeLegendCell(ChartManager chartManager, ChartQueryManager queryManager, CheckBoxCounterNode counterNode) {
		this.chartManager=chartManager;
		this.queryManager=queryManager;
		this.counterNode=counterNode;
		this.theCheckBox.addActionListener(this);
		this.colourPanel.addMouseListener(this);
		this.setPreferredSize(new Dimension(500,100));
		initGUI();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object o=evt.getSource();
		// Only events from a checkbox are handled; the tick and untick branches below mirror each
		// other.
		if (o instanceof JCheckBox) {
			JCheckBox current=(JCheckBox)o;
			if (current.isSelected()) {
			    ExecuteQueryJob executeQueryAction = new ExecuteQueryJob(
			            this.counterNode);

                ProgressDialog dialog = new ProgressDialog(this.chartManager.getParentFrame(),
						new JobInfo(
								GHMessages.TreeLegendCell_retrievingResult,
								GHMessages.TreeLegendCell_executingQuery,
								GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$

				// With cancel disabled the job always runs to completion, so its result can be
				// read straight after the dialog call.
				dialog.disableCancel();

				dialog.invokeAndWait(executeQueryAction);

				CounterChartingQuery query=null;
                try {
                    // A failed query shows a message and unticks the box so the row does not claim
                    // a series that was never added; styling is skipped.
                    query = executeQueryAction.getExecutedQuery();
                } catch (QueryExecutionException e) {
                    handleException(e);
                    current.setSelected(false);
                    return;
                }
				// A null query adds nothing and leaves the node unselected, yet the colour step
				// below still runs for the node's unique name.
				if (query!=null) {
					addDataSet(query,true);
					this.counterNode.setSelected(true);
				}
				// Colour choice: the stroke colour when the refreshed style draws a stroke,
				// otherwise its fill colour, and white when there is no style at all.
				IlvStyle theStyle = this.counterNode.refreshStyle();
				Color actualColour=null;
				if (theStyle!=null && theStyle.isStrokeOn()) {
					actualColour=theStyle.getStrokeColor();
				} else if (theStyle!=null) {
					actualColour=theStyle.getFillColor();
				} else {
					actualColour=Color.WHITE;
				}

				try {
                	this.chartManager.setColourStyleForDataSet(ChartManager.getMainChartName(),this.counterNode.getUniqueName(),actualColour,this.counterNode.getVirtualAxis());
				} catch (GHStylingError e) {
					handleException(e);
				}

			} else {
				// removeDataSet uses only the unique name and axis for removal; the query name is
				// passed for logging. The axis is reset to 0 so a later tick adds the series to
				// the primary axis.
				if (this.counterNode!=null) {
					int vAxis=this.counterNode.getVirtualAxis();
					removeDataSet(this.counterNode.getChartingQuery().getQueryName(),
							this.counterNode.getUniqueName(),vAxis);
					this.counterNode.setSelected(false);
					this.counterNode.setVirtualAxis(0);
				}
				current.setSelected(false);
			}

		}

	}

	/**
	 * Adds the query to the main chart on the node's current axis. The tick path passes true to
	 * apply the default colour; the summary-type re-run passes false. Errors are shown to the user
	 * and not rethrown.
	 */
	private void addDataSet(CounterChartingQuery theQuery, boolean useDefaultColour) {
		try {
			this.chartManager.addQuery(ChartManager.getMainChartName(), theQuery,this.counterNode.getVirtualAxis());
			if (useDefaultColour) {
				this.chartManager.applyDefaultColourToSet(theQuery);
			}
		} catch (ChartModificationException e) {
			handleException(e);
		} catch (GHStylingError e) {
			handleException(e);
		}

	}

	public JPanel getColourPanel() {
		return this.colourPanel;
	}

	public CheckBoxCounterNode getCounterNode() {
		return this.counterNode;
	}

	public JCheckBox getTheCheckBox() {
		return this.theCheckBox;
	}

	/**
	 * Prints the stack trace and shows the message in a dialog; callers carry on with their
	 * remaining steps afterwards.
	 */
	private void handleException(Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(GeneralGUIUtils.getWindowForParent(this), e.getMessage());
	}

	/**
	 * Checkbox sits 1 px in from the left, top and bottom; the swatch starts 2 px right of it, 1
	 * px from the top and 4 px above the bottom; the label starts 5 px right of the swatch and has
	 * no vertical constraint.
	 */
	private void initGUI() {
		SpringLayout layout = new SpringLayout();
		this.setBackground(Color.WHITE);
		this.theCheckBox.setBackground(Color.WHITE);
		this.colourPanel.setPreferredSize(new Dimension(30, 15));
		this.colourPanel.setBackground(Color.WHITE);
		this.colourPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		layout.putConstraint(SpringLayout.WEST, this.theCheckBox, 1, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, this.theCheckBox, 1, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.SOUTH, this.theCheckBox, -1, SpringLayout.SOUTH, this);
		layout.putConstraint(SpringLayout.WEST, this.colourPanel, 2, SpringLayout.EAST, this.theCheckBox);
		layout.putConstraint(SpringLayout.NORTH, this.colourPanel, 1, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.SOUTH, this.colourPanel, -4, SpringLayout.SOUTH, this);
		layout.putConstraint(SpringLayout.WEST, this.checkBoxLabel, 5, SpringLayout.EAST, this.colourPanel);

		this.setLayout(layout);
		this.add(this.theCheckBox);
		this.add(this.colourPanel);
		this.add(this.checkBoxLabel);

	}

	@Override
    public void mouseClicked(MouseEvent event) {
		// Single clicks are ignored; only a double-click or more opens the style dialog.
		if (event.getClickCount()>=2) {
		    boolean applyStyle=false;
            this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(),0);
			SeriesCustomizationProperties oldDetails=new SeriesCustomizationProperties(counterNode.getChartingQuery().getDataSet().getDisplayName());
			String renderingType=counterNode.getRenderingType();

			log.info("QueryName is "+this.counterNode.getUniqueName());
			StyledChart chart=this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(),this.counterNode.getVirtualAxis());
			// When the node has no rendering type of its own, it is read from the styling mediator
			// using a selector that matches this series' unique name.
			if (renderingType==null) {
			    renderingType=chart.getStylingMediator().getSpecificStyle("series[uniqueName=\""+this.counterNode.getUniqueName()+"\"]", "renderingType");
			    log.info("Have Retrieved reneringType for uniqueName "+this.counterNode.getUniqueName()+" value is "+renderingType);
			}
			int oldYAxis=this.counterNode.getVirtualAxis();
			oldDetails.setSeriesLabel(this.counterNode.getChartingQuery().getLegendDisplay());
			oldDetails.setVirtualAxis(this.counterNode.getVirtualAxis());
			oldDetails.setStroke(this.colourPanel.getStroke());
			// Copies the swatch colour channel by channel, alpha included, as the starting colour
			// offered by the dialog.
			Color oldColour=new Color(this.colourPanel.getColour().getRed(),this.colourPanel.getColour().getGreen(),this.colourPanel.getColour().getBlue(),this.colourPanel.getColour().getAlpha());
			oldDetails.setColour(oldColour);
			oldDetails.setAlpha(oldColour.getAlpha());
			StyledChart refChart=this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(),0);
			// The axis count offered to the dialog is the number of child charts, reduced by one
			// in some cases. For example, with no children and at most one data set it becomes -1;
			// with 4 children and the node on axis 2 (2 > 1 and 2 < 3) it becomes 3.
			int virtualAxisCount=refChart.getChildren().size();
			if (virtualAxisCount==0) {
			    if (refChart.getChart().getDataSource().getDataSetCount()<=1) {
			        virtualAxisCount--;
			    }
			} else {
			    // If we are in the middle of a chain we need to subtract 1
			    if (this.counterNode.getVirtualAxis() > 1 && this.counterNode.getVirtualAxis() < (virtualAxisCount - 1)) {
			        virtualAxisCount--;
			    } else {
			        if (chart.getChart().getDataSource().getDataSetCount()<=1) {
			            virtualAxisCount--;
			        }
			    }
			}

			// The series counts as primary only when it is on axis 0 and the reference chart has
			// at most one data set.
			boolean isPrimary=false;
			if (this.counterNode.getVirtualAxis()==0 && refChart.getChart().getDataSource().getDataSetCount()<=1) {
				isPrimary=true;
			}
			ChartAndDataSetDetailsDialog dlg=new ChartAndDataSetDetailsDialog(GeneralGUIUtils.getWindowForParent(this), GHMessages.TreeLegendCell_chooseStyle ,true,oldDetails,virtualAxisCount,renderingType,this.counterNode.getSummaryType(),isPrimary,
					counterNode.getChartingQuery().getDataSet().getDisplayName());

			// Widens the dialog by half again while keeping its height, so 400 px becomes 600 px.
			dlg.setSize(new Dimension(new Double(dlg.getWidth()*1.5).intValue(),dlg.getHeight()));

			dlg.setResizable(false);
			GeneralGUIUtils.centreOnParent(dlg, GeneralGUIUtils.getWindowForParent(this));
			dlg.setVisible(true);

			if (dlg.isCancelledOperation()) {
				return;
			}

			SeriesCustomizationProperties details=dlg.getColourAndStrokeDetails();
			Color selectedColour=details.getColour();
			BasicStroke selectedStroke=details.getStroke();

			log.info("New Y Axis Value is "+dlg.getVirtualAxis());
			int yAxis=0;
			boolean hasNewAxis=false;
			// The dialog's axis value is offset by one from the node's axis and clamped at 0. For
			// example, dialog 0 gives 0 and dialog 3 gives 2; with an old axis of 2, dialog 3
			// means no move.
			int newAxis=dlg.getVirtualAxis()-1;
			if (newAxis<0) {newAxis=0;}
			if (oldYAxis!=newAxis) {
				log.info("New Y Axis does not equal old");
				yAxis=dlg.getVirtualAxis()==0?0:dlg.getVirtualAxis()-1;
				hasNewAxis=true;
			} else {
				log.info("Y Axis equals Old Axis ");
				yAxis=oldYAxis;
			}
			StyleCommand newCommand=dlg.getStyleCommand();

		// The series is moved to the new axis only while the node is plotted, but the colour and
		// stroke below are still aimed at yAxis either way.
		if (this.counterNode.isSelected() && hasNewAxis) {
			try {
				this.chartManager.changeVirtualAxis(ChartManager.getMainChartName(), this.counterNode.getUniqueName(),this.counterNode.getVirtualAxis(), yAxis);
			} catch (ChartModificationException e) {
				e.printStackTrace();
				handleException(e);
			}
		}
		if (selectedColour!=null) {
			try {
				this.chartManager.setColourStyleForDataSet(ChartManager.getMainChartName(),this.counterNode.getUniqueName(),selectedColour,yAxis);
			} catch (GHStylingError e) {
				handleException(e);
			}
			// The swatch takes the new colour even when restyling the chart failed.
			this.colourPanel.setColour(selectedColour);
		}
		if (selectedStroke!=null) {
			try {
				// The selected colour is passed with the stroke and may be null here when only the
				// stroke changed.
				this.chartManager.setStrokeStyleForDataSet(ChartManager.getMainChartName(),this.counterNode.getUniqueName(),selectedStroke,selectedColour,yAxis);
			} catch (GHStylingError e) {
				handleException(e);
			}
			this.colourPanel.setStroke(selectedStroke);
		}
		this.colourPanel.repaint();
		if (newCommand!=null) {
		    // Target the style at this series via its unique name
		    newCommand.setSelector("series[uniqueName=\""+this.counterNode.getUniqueName()+"\"]");
			applyStyle=true;
            // Storing the rendering type on the node lets the next dialog open without asking the
            // styling mediator.
            this.counterNode.setRenderingType(newCommand.getCommands().get("renderingType"));
		}
		// A new summary type re-runs the query synchronously, with no progress dialog. The old
		// query is removed only after the new one has executed, so a failed run leaves the old
		// series in place.
		if (this.counterNode.getSummaryType()!=dlg.getSummaryType()) {
			this.counterNode.setSummaryType(dlg.getSummaryType());

			// Re-Run the Query
			CounterChartingQuery newQuery=null;
			try {
				newQuery=this.counterNode.executeQuery();
				this.chartManager.removeQuery(ChartManager.getMainChartName(),this.counterNode.getChartingQuery(),true,false);
			} catch (GHException e) {
				handleException(e);
			}
			if (newQuery!=null) {
				log.info("Adding Query "+newQuery.getQueryName()+" to axis "+this.counterNode.getVirtualAxis());
				addDataSet(newQuery,false);
			}
		}

		// Styling is applied after any re-add, to the chart for the node's current axis, and style
		// listeners are told about the node's query afterwards.
		if (applyStyle) {
			// Apply Styling to our Chart
			StyledChart current=this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(),this.counterNode.getVirtualAxis());

			// Apply the Command
			try {
				current.getStylingMediator().applyStyle(newCommand);
			} catch (GHStylingError e) {
				handleException(e);
			}
			this.chartManager.fireUpdateStyleListeners(this.counterNode.getChartingQuery());

		}
		// The legend label from the dialog is stored last, whatever happened in the steps above.
		this.counterNode.getChartingQuery().setLegendDisplay(details.getSeriesLabel());
		}

	}

	@Override
    public void mouseEntered(MouseEvent e) {


	}

	@Override
    public void mouseExited(MouseEvent e) {

	}

	@Override
    public void mousePressed(MouseEvent e) {

	}

	@Override
    public void mouseReleased(MouseEvent e) {

	}

	/**
	 * The action argument is only logged; removal, caching and axis handling all go by uniqueName
	 * and virtualAxis.
	 */
	private void removeDataSet(String action, String uniqueName,int virtualAxis) {
		log.info("Removing DataSet With Name "+action);

		if (virtualAxis==0) {
 		    this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), 0);
		}

		try {
			this.chartManager.removeQuery(ChartManager.getMainChartName(),uniqueName,virtualAxis, true);
			// The query leaves the cache only when removing it from the chart succeeded.
			this.queryManager.removeQueryFromCache(uniqueName);
		} catch (ChartModificationException e) {
			handleException(e);
		}
		// Defragmenting runs even if the removal failed.
		chartManager.defragCharts();

	}

	/**
	 * Refreshes the swatch from the node, using its stroke colour or its background colour as the
	 * fill, together with its stroke.
	 */
	public void repaintColourPanel(boolean useStrokeColour) {
		Color fillColour=useStrokeColour?this.counterNode.getStrokeColour():this.counterNode.getBackgroundColour();
		this.colourPanel.setColour(fillColour);
		this.colourPanel.setStroke(this.counterNode.getTheStroke());
		this.colourPanel.repaint();
	}

	public void setCounterNode(CheckBoxCounterNode counterNode) {
		this.counterNode = counterNode;
	}

	public void setDisplayText(String displayText) {
		this.checkBoxLabel.setText(displayText);
	}
}
