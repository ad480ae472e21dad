/*
 * Builds a Swing form that edits one CustomReportSegment: report or chart type, the source report
 * or chart template, additional text, output format, attach mode and filename. The controls are
 * chained by listeners: a type change resets the visible formats and selections, swaps the source
 * widget and rewrites a name placeholder; a source change forces certain formats; a format change
 * enables or disables attach modes, formats and the additional text. getValue copies the controls
 * into a new segment, setValue pushes a segment back into them, and validateInput checks the chart
 * template, the filename and duplicate XML outputs against the segments already in the list.
 */
package com.talnoro.ghTester.gui.customreports;

import com.talnoro.ghTester.gui.resourceselector.ResourceSelectorPane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.actions.OpenChartTemplateAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSegment;
import com.talnoro.ghTester.project.customreports.CustomReportSegment.AttachMode;
import com.talnoro.ghTester.project.customreports.CustomReportSegment.ReportFormat;
import com.talnoro.ghTester.project.customreports.CustomReportSegment.ReportType;
import com.talnoro.ghTester.project.customreports.GHTesterReport;
import com.talnoro.ghTester.project.customreports.ReportSource;
import com.talnoro.ghTester.publishresults.PDFReportGenerator;
import com.talnoro.licence.Product;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.gui.ErrorTextField;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

public class CustomReportSegmentPanel extends JPanel {
	
	//////////////////////////////////////////////////////////////////////
	//
	// INSTANCE VARIABLES
	//
	//////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = 1L;
	
    /**
     * Report or chart choice; its listener, X_typeChanged, drives most of the other controls.
     */
    private VariableRadioController<CustomReportSegment.ReportType> m_typeBG;

	private JLabel m_sourceLabel;

	private JComboBox m_sourceCB;

	/**
	 * Backing model of m_sourceCB, refilled by X_setSourceToReport and emptied by
	 * X_setSourceToChart.
	 */
	private DefaultComboBoxModel<GHTesterReport> m_sourceModel;

	private TagAwareTextPane m_additionalTextTP;

    private VariableRadioController<CustomReportSegment.ReportFormat> m_formatBG;

	private VariableRadioController<CustomReportSegment.AttachMode> m_attachBG;

	private ErrorTextField m_filenameTF;

	private JLabel m_filenameLabel;

    /**
     * Built lazily by X_getChartSelectionPanel on the first switch to Chart and then reused, so it
     * and m_chartSource stay null until that happens.
     */
    private JPanel m_chartSelectionPanel = null;

    private ErrorTextField m_chartSource;
	
	private final Project m_project;
	
	/**
	 * Segments already defined elsewhere; read only by validateInput to reject a second XML output
	 * with the same attach mode or target file.
	 */
	private final List<CustomReportSegment> m_currentSegments;
	
	
//////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTION
	//
	//////////////////////////////////////////////////////////////////////

	public CustomReportSegmentPanel(final Project project, TagDataStore tagStore, List<CustomReportSegment> currentSegments) {
		// Both fields must be assigned before X_initUI runs, since the chart browse action and
		// validateInput read them.
		m_project = project;
		m_currentSegments = currentSegments;
		
		X_initUI(tagStore);
	}

	private void X_initUI(TagDataStore tagStore) {
		
		m_sourceLabel = new JLabel(GHMessages.CustomReportSegmentPanel_report);
		m_sourceCB = X_createSourceCB();
		
		m_additionalTextTP = new TagAwareTextPane(tagStore);
		m_additionalTextTP.setText(CustomReportSegment.DEFAULT_ADDITIONAL_TEXT); 
		JScrollPane bodyPane = new JScrollPane(m_additionalTextTP);
		bodyPane.setPreferredSize(new Dimension(100, 100));
		
		m_filenameLabel = new JLabel(GHMessages.CustomReportSegmentPanel_filename);
		// The filename field is created before m_attachBG exists, which is why its isValid checks
		// m_attachBG for null.
		m_filenameTF = X_createFilenameField(); 
		m_filenameTF .setColumns(50);
		
		m_formatBG = X_createFormatControls();
		m_attachBG = X_createAttachControls();
		m_typeBG = X_createTypeControls();
		
		// This radio button is never added; it only measures a radio row's preferred height so
		// X_createLabel can give the row labels the same height.
		JRadioButton temp = new JRadioButton(GHMessages.CustomReportSegmentPanel_abcdef);
		Dimension labelSize = temp.getPreferredSize();
		
		JLabel typeLab = X_createLabel(GHMessages.CustomReportSegmentPanel_type, labelSize);
		JLabel formatLab = X_createLabel(GHMessages.CustomReportSegmentPanel_format, labelSize);
		JLabel attachLab = X_createLabel(GHMessages.CustomReportSegmentPanel_attach, labelSize);
		
		final double size = TableLayoutConstants.PREFERRED; 
		
		
		// Columns are margin, preferred-width labels, gap, stretching controls, margin; the odd
		// rows 1 to 11 hold content, with 5-pixel gaps between them.
		setLayout(new TableLayout(new double[][] {
				{10, size, 5, TableLayoutConstants.FILL, 10},
				{5, size, 5, size, 5, size, 5, size, 5, size, 5, size, 10}
		}));
		
		// The type row is added only when the product has performance tests; otherwise row 1 stays
		// empty and the type remains Report.
		if (Product.getProduct().hasPerformanceTests()){
			// The ",f,t" suffix fills the cell horizontally and pins the label to the top, so it
			// lines up with the first radio button of a multi-row group.
			add(typeLab, "1," + 1 + ",f,t");
			add(m_typeBG, "3," + 1);
		}

		add(m_sourceLabel,"1," + 3);
		add(m_sourceCB, "3," + 3);

		add(new JLabel(GHMessages.CustomReportSegmentPanel_additionalText),"1," + 5+",f,t");
		add(bodyPane, "3," + 5);
		
		add(formatLab, "1," + 7+",f,t");
		add(m_formatBG, "3," + 7);
		
		add(attachLab, "1," + 9+",f,t");
		add(m_attachBG, "3," + 9);
		
		add(m_filenameLabel, "1," + 11);
		add(m_filenameTF, "3," + 11);

		// These defaults are set after every control and field is built, because the listeners on
		// these controllers (X_typeChanged, X_attachChanged) read and change the format, attach,
		// source and filename controls.
		m_typeBG.setSelection(ReportType.Report);
		m_attachBG.setSelection(AttachMode.Attachment);

	}
	

	private ErrorTextField X_createChartSource() {
		return new ErrorTextField() {
			@Override
			protected boolean isValid(String text) {
				// A blank template is an error only while Chart is selected; in Report mode the
				// field is ignored.
				if (m_typeBG.getSelection() == ReportType.Chart) {
					if (StringUtils.isBlank( text)) {
						return false;
					}
				}
				return true;
			}

			@Override
			protected String getErrorToolTipText() {
				return GHMessages.CustomReportSegmentPanel_aChartTemplate;
			}
		};
	}
	
	private ErrorTextField X_createFilenameField() {
		return new ErrorTextField() {
			@Override
			protected boolean isValid(String text) {
				String name = text;
				
				// in this case, it is essential that a filename
				// is provided
				if (m_attachBG != null && m_attachBG.getSelection() == AttachMode.SeparateAttachment) {
					// SeparateAttachment writes to its own file, so a blank name is rejected only
					// in that mode.
					if (StringUtils.isBlank(name)) {
						return false;
					}
				}
				
				
				if (FileUtilities.isValidFileName(text, false) == false) {
					return false;
				}
				
				return true;
			}

			@Override
			protected String getErrorToolTipText() {
				return GHMessages.CustomReportSegmentPanel_aValidFilename;
			}
		};
	}

	private JComboBox X_createSourceCB() {
		m_sourceModel = new DefaultComboBoxModel<>();
		JComboBox<GHTesterReport> cb = new JComboBox<>(m_sourceModel);
		// The drop-down shows up to 11 reports before it needs to scroll.
		cb.setMaximumRowCount(11);
		
		cb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_sourceChanged();
			}
		});

		return cb;
	}

	private JLabel X_createLabel(String text, Dimension labelSize) {
		JLabel lab = new JLabel(text);
		
		Dimension d = lab.getPreferredSize();
		// Keeps the label's own width but takes the radio row height, so label and buttons share a
		// baseline.
		lab.setPreferredSize(new Dimension(d.width, labelSize.height));
		
		return lab;
		
	}

	private VariableRadioController<ReportType> X_createTypeControls() {
		VariableRadioController<ReportType> rc = new VariableRadioController<>(true);
		
		rc.addButton(ReportType.Report.toString(), ReportType.Report);
		rc.addButton(ReportType.Chart.toString(), ReportType.Chart);
		rc.setVisibleValues(new ReportType[] {ReportType.Report, ReportType.Chart});

		rc.setListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_typeChanged();
			}
		});
		
		return rc;
	}

	private VariableRadioController<ReportFormat> X_createFormatControls() {
		VariableRadioController<ReportFormat> rc = new VariableRadioController<>();

		// If the PDF generator is unavailable, the PDF option is still registered, but under a
		// "not available" label built with MessageFormat and an extra message.
		if (PDFReportGenerator.getInstance().isAvailable()) {
			rc.addButton(ReportFormat.PDF.name(), ReportFormat.PDF);
		} else {
			rc.addButton(MessageFormat.format(GHMessages.CustomReportSegmentPanel_notAvailable, ReportFormat.PDF.name()), 
					ReportFormat.PDF, GHMessages.CustomReportSegmentPanel_pdfPublishing);
		}

		rc.addButton(ReportFormat.HTML.getDisplayName(), ReportFormat.HTML);
		rc.addButton(ReportFormat.GIF.getDisplayName(), ReportFormat.GIF);
		rc.addButton(ReportFormat.JPEG.getDisplayName(), ReportFormat.JPEG);
		rc.addButton(ReportFormat.PNG.getDisplayName(), ReportFormat.PNG);
		rc.addButton(ReportFormat.Link.getDisplayName(), ReportFormat.Link);
		rc.addButton(ReportFormat.XML.getDisplayName(), ReportFormat.XML);
		
		// GIF, JPEG, PNG and XML are registered but start hidden; X_typeChanged later makes XML
		// visible for reports.
		rc.setVisibleValues(new ReportFormat[] {ReportFormat.PDF, ReportFormat.HTML, ReportFormat.Link});

		rc.setListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_formatChanged();
			}
		});
		
		return rc;
	}

	private VariableRadioController<AttachMode> X_createAttachControls() {
		VariableRadioController<AttachMode> rc = new VariableRadioController<>();
		
		rc.addButton(AttachMode.Inline.getDisplayName(), AttachMode.Inline);
		rc.addButton(AttachMode.Attachment.getDisplayName(), AttachMode.Attachment);
		rc.addButton(AttachMode.SeparateAttachment.getDisplayName(), AttachMode.SeparateAttachment);

		rc.setVisibleValues(new AttachMode[] {
				AttachMode.Inline, 
				AttachMode.Attachment, 
				AttachMode.SeparateAttachment});

		rc.setListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_attachChanged();
			}
		});

		return rc;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// LISTENERS
	//
	//////////////////////////////////////////////////////////////////////

	protected void X_attachChanged() {
		// if this is a separate attachment then enable the filename text
		// field
		boolean enabled = m_attachBG.getSelection() == AttachMode.SeparateAttachment;
		// The label is dimmed along with the field so it is clear the filename is needed only for
		// a separate attachment.
		m_filenameTF.setEnabled(enabled);
		m_filenameLabel.setEnabled(enabled);
	}

	protected void X_formatChanged() {
		// work out what formats and attachment modes are allowed for the
		// selected format
		boolean inlineEnabled, othersEnabled;
		// PDF and HTML default to enabled and XML to disabled, so the XML option stays greyed out
		// unless XML is already selected, which X_sourceChanged does for JUnit and XML reports.
		boolean pdfEnabled = true;
		boolean htmlEnabled = true;
		boolean xmlEnabled = false;
		boolean additionalEnabled = true;
		
		// Example: choosing PDF while Inline is selected moves the attach mode to Attachment and
		// disables Inline, while Attachment and SeparateAttachment stay enabled.
		switch (m_formatBG.getSelection()) {
		case PDF:
			inlineEnabled = false;
			othersEnabled = true;
			
			// never allow an inline attachment if the format is pdf
			if (m_attachBG.getSelection() == AttachMode.Inline) {
				m_attachBG.setSelection(AttachMode.Attachment);
			}
			break;

		// Link allows only Inline, so the other two attach modes are disabled as well as
		// deselected.
		case Link:
			inlineEnabled = true;
			othersEnabled = false;
			
			// a link is always inline
			m_attachBG.setSelection(AttachMode.Inline);
			break;

        // XML disables PDF and HTML, so the user cannot leave XML except by picking another
        // source, and additional text is disabled because XML output does not use it.
        case XML:
            inlineEnabled = false;
            othersEnabled = true;
            additionalEnabled = false;
            pdfEnabled = false;
            htmlEnabled = false;
            xmlEnabled = true;

            // never allow an inline attachment if the format is xml
            if ( m_attachBG.getSelection() == AttachMode.Inline )
            {
                m_attachBG.setSelection( AttachMode.Attachment );
            }

            break;

		// HTML and any image format allow every attach mode.
		default:
			inlineEnabled = true;
			othersEnabled = true;
			break;
		}
		
		// Inline is toggled on its own because PDF and XML exclude it while Link needs only it.
		m_attachBG.setEnabled(AttachMode.Inline, inlineEnabled);
		m_attachBG.setEnabled(othersEnabled, 
				new AttachMode[] {
					AttachMode.Attachment, 
					AttachMode.SeparateAttachment}
				);
		
		
		m_formatBG.setEnabled(ReportFormat.PDF,		pdfEnabled);
		m_formatBG.setEnabled(ReportFormat.HTML, 	htmlEnabled);
        m_formatBG.setEnabled(ReportFormat.XML, 	xmlEnabled);
		m_additionalTextTP.setEnabled(additionalEnabled);		
	}

	protected void X_typeChanged() {
		// based on whether this is a report or a chart the available 
		// formats and attachment options are constrained and the values that
		// are available to chose from are reset accordingly 
		switch (m_typeBG.getSelection()) {
		case Report:
			// Both branches set the selection back to PDF with an Attachment, which PDF always
			// allows, so no earlier combination that the new type cannot show is left selected.
			m_formatBG.setVisibleValues(new ReportFormat[] {ReportFormat.PDF, ReportFormat.HTML, ReportFormat.Link, ReportFormat.XML});
			m_formatBG.setSelection(ReportFormat.PDF);
			m_attachBG.setSelection(AttachMode.Attachment);

			X_setSourceToReport();
			
			// swap the name placeholder in the additional text to suit the selection
			X_updateAdditionalText();
			break;
			
		case Chart:
			m_formatBG.setVisibleValues(new ReportFormat[] {ReportFormat.PDF, ReportFormat.HTML});
			m_formatBG.setSelection(ReportFormat.PDF);
			m_attachBG.setSelection(AttachMode.Attachment);
			
			X_setSourceToChart();

			// swap the name placeholder in the additional text to suit the selection
			X_updateAdditionalText();
			break;
		}
		
		// The source cell may now hold a different component, so the layout is recomputed.
		validate();
	}

	private void X_sourceChanged() {

		boolean linkEnabled = true;
		// Only Report mode has a report to react to; for charts linkEnabled stays true.
		if (m_typeBG.getSelection() == ReportType.Report) {
			Object o = m_sourceCB.getSelectedItem(); 
			if (o instanceof GHTesterReport) {
				GHTesterReport gt = (GHTesterReport) o;
				
				// Link is offered only for the suite summary report; every other report disables
				// it.
				linkEnabled = (gt == GHTesterReport.SuiteSummary);
				
				
				// The placeholder is swapped before the format is forced, because a
				// performance-test report needs the performance name tag.
				X_updateAdditionalText();
				
				// certain combinations of options are simply not available, so 
				// we update them accordingly
				if (gt == GHTesterReport.JUnit || gt == GHTesterReport.XML) {
					m_formatBG.setSelection(ReportFormat.XML);
				} else if (gt == GHTesterReport.None) {
					m_formatBG.setSelection(ReportFormat.HTML);
					m_attachBG.setSelection(AttachMode.Inline);
				} else {
					// Leaving a JUnit or XML report while XML is still selected would leave a
					// format the new report cannot use, so it falls back to PDF.
					if (m_formatBG.getSelection() == ReportFormat.XML) {
						m_formatBG.setSelection(ReportFormat.PDF);
					}
				}
				
				// Called directly so that the enabled states match the forced format.
				X_formatChanged();
			}
		}
		
		m_formatBG.setEnabled(ReportFormat.Link, linkEnabled);
	}

	private void X_updateAdditionalText() {
		String text = m_additionalTextTP.getText();
		String from, to;
		
		// Charts and performance-test reports use the performance name tag, and everything else
		// uses the suite name tag.
		if (m_typeBG.getSelection() == ReportType.Chart || 
				(m_sourceCB.getSelectedItem() instanceof GHTesterReport && 
						((GHTesterReport)m_sourceCB.getSelectedItem()).getReportSource() == ReportSource.PerformanceTest)) {
			from = "%%SUITE/NAME%%"; //$NON-NLS-1$
			to = "%%TEST/PERF_NAME%%"; //$NON-NLS-1$
		} else {
			from = "%%TEST/PERF_NAME%%"; //$NON-NLS-1$
			to = "%%SUITE/NAME%%"; //$NON-NLS-1$
		}
		// replaceAll takes a regular expression, but '%' and '/' are literal there, so the tag is
		// matched as written. Example: "Results for %%SUITE/NAME%%" becomes "Results for
		// %%TEST/PERF_NAME%%" when Chart is selected. The direction depends only on the current
		// state, so calling this again leaves the text unchanged.
		m_additionalTextTP.setText(text.replaceAll(from, to));
	}

	private void X_setSourceToReport() {
		m_sourceLabel.setText(GHMessages.CustomReportSegmentPanel_report);
		
		// The model is rebuilt from the enum each time, so its contents always follow
		// GHTesterReport order.
		m_sourceModel.removeAllElements();
		for(GHTesterReport report : GHTesterReport.values()) {
			// PerformanceTest is listed only when the product supports performance tests; every
			// other report is always listed.
			if (report != GHTesterReport.PerformanceTest || Product.getProduct().hasPerformanceTests()) {
				m_sourceModel.addElement(report);
			}
		}
		
		// Selecting an item fires the combo's listener, so X_sourceChanged runs with
		// DetailedTestSuite as the source.
		m_sourceCB.setSelectedItem(GHTesterReport.DetailedTestSuite);
		
		// The chart panel is removed only if it was ever built; the combo is then placed back in
		// column 3, row 3.
		if ( m_chartSelectionPanel != null )
			remove(m_chartSelectionPanel );
		
		add(m_sourceCB, "3," + 3);
	}

	private void X_setSourceToChart() {
		m_sourceLabel.setText(GHMessages.CustomReportSegmentPanel_chart);
		
		// Emptying the model leaves the combo with no report selected while it is out of the
		// layout.
		m_sourceModel.removeAllElements();
		JPanel sourcePanel = X_getChartSelectionPanel();
		
		// The combo and the chart panel take turns in the same cell, so one is removed before the
		// other is added.
		remove(m_sourceCB);
		add(sourcePanel, "3," + 3);
	}
	
	private JPanel X_getChartSelectionPanel() {
		if (m_chartSelectionPanel == null) {
			m_chartSelectionPanel = new JPanel(new BorderLayout());
			
			m_chartSource = X_createChartSource();
	        // Read-only, so the path can come only from the browse dialog and cannot be typed in.
	        m_chartSource.setEditable( false );
	        JButton browse = new JButton(GHMessages.CustomReportSegmentPanel_browse);
	        browse.addActionListener( new ActionListener() {
	            @Override
				public void actionPerformed( ActionEvent e ) {
	            	String path = X_selectChartTemplate();
	            	// A blank result, such as a cancelled dialog, keeps the previous template
	            	// path.
	            	if (StringUtils.isNotBlank( path)) {
	            		m_chartSource.setText( path );
	            	}
	            }
	        });

	        m_chartSelectionPanel.add( m_chartSource, BorderLayout.CENTER );
	        m_chartSelectionPanel.add( browse, BorderLayout.EAST );
	        
		}
		return m_chartSelectionPanel;
	}

	private String X_selectChartTemplate() {
		final ResourceSelectorPane openResource = new ResourceSelectorPane();
        // Opens the project's resource selector, limited to chart template resources, with this
        // panel as the dialog's parent.
        return openResource.getResourcePath( m_project, "OpenChartTemplatesAction", this, OpenChartTemplateAction.CCF_SELECTION_TARGET ); //$NON-NLS-1$
	}

	//////////////////////////////////////////////////////////////////////
	//
	// ACCESSORS
	//
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * Returns a report segment based on the contents of controls on
	 * this panel.
	 * @return The reporting settings
	 */
	public CustomReportSegment getValue() {
		CustomReportSegment segment = new CustomReportSegment();
		
		segment.setAdditionalText( m_additionalTextTP.getText() );
		segment.setAttachMethod(m_attachBG.getSelection());
		// A filename is stored only for a separate attachment, trimmed of surrounding spaces; for
		// the other modes it is null.
		segment.setFilename(segment.getAttachMethod() != AttachMode.SeparateAttachment ? null : m_filenameTF.getText().trim());
		segment.setReportFormat(m_formatBG.getSelection());
		segment.setReportType(m_typeBG.getSelection());
		
		// Only the source that matches the type is copied, so a report segment never carries a
		// chart path and a chart segment never carries a report.
		switch (segment.getReportType()) {
		case Report: segment.setReport((GHTesterReport)m_sourceCB.getSelectedItem()); break;
		// This assumes the chart panel was built, which happens on the first switch to Chart.
		case Chart: segment.setChart(m_chartSource.getText()); break;
		}
		
		return segment;
	}
	
	/**
	 * Populates the panel with values from a report segment
	 * @param segment Previously created report segment
	 */
	public void setValue(CustomReportSegment segment) {
		// The type is applied first, so any reset it triggers through X_typeChanged is overwritten
		// by the format, attach mode and source set after it.
		m_typeBG.setSelection(segment.getReportType());
		m_additionalTextTP.setText(segment.getAdditionalText());
		m_filenameTF.setText(segment.getFilename());
		m_formatBG.setSelection(segment.getReportFormat());
		m_attachBG.setSelection(segment.getAttachMethod());
		
		switch (segment.getReportType()) {
		case Report: m_sourceCB.setSelectedItem(segment.getReport()); break;
		case Chart: m_chartSource.setText(segment.getChart()); break;
		}
	}
	
	/**
	 * Validates the input of the user.  Prompt them if
	 * necessary.
	 * @return True if the input should be accepted.
	 */
	public boolean validateInput() {
		
		// if this is a chart then the chart source must be set
		if ( m_typeBG.getSelection() == ReportType.Chart && m_chartSource != null )
		{
		    // inErrorState reflects isValid in X_createChartSource, so in this branch it fails
		    // when the template path is blank.
		    if ( m_chartSource.inErrorState() )
			{
		        JOptionPane.showMessageDialog( this,
		                 GHMessages.CustomReportSegmentPanel_aChartTemplate,
		                 GHMessages.CustomReportSegmentPanel_validationErr1,
		                 JOptionPane.ERROR_MESSAGE );

		        return false;
				
			}
		}
		
		// The filename is always checked, but its isValid demands text only for a separate
		// attachment.
		if ( m_filenameTF.inErrorState() )
		{
			 JOptionPane.showMessageDialog( this,
					 		GHMessages.CustomReportSegmentPanel_aValidFilename,
		                    GHMessages.CustomReportSegmentPanel_validationErr2,
		                    JOptionPane.ERROR_MESSAGE );

			 return false;
		}
		
        // if this format is going to be an XML section where the
        // XML needs to be attached then check to see if there are any
        // other sections of this type - only one is allowed.
        if (    m_formatBG.getSelection() == ReportFormat.XML &&
                m_attachBG.getSelection() == AttachMode.Attachment )
        {
            // Only one XML segment may be an embedded Attachment, whatever its filename.
            for ( CustomReportSegment segment : m_currentSegments )
            {
                if (    segment.getReportFormat() == ReportFormat.XML &&
                        segment.getAttachMethod() == AttachMode.Attachment )
                {
                    JOptionPane.showMessageDialog( this,
                                                   GHMessages.CustomReportSegmentPanel_youCannotAdd1,
                                                   GHMessages.CustomReportSegmentPanel_validationErr3,
                                                   JOptionPane.ERROR_MESSAGE );
                    
                    return false;
                }
            }
        }
        // otherwise if the format is going to be an XML attachment and it's
        // going to be written to a separate file check to see that there are no
        // other separate file output XML formats being written to the same file.
        else if (   m_formatBG.getSelection() == ReportFormat.XML &&
                    m_attachBG.getSelection() == AttachMode.SeparateAttachment )
        {
            // Example: an existing XML separate attachment named "out.xml" blocks a new one typed
            // as " OUT.XML ", because the new name is trimmed and the comparison ignores case.
            for ( CustomReportSegment segment : m_currentSegments )
            {
                if (    segment.getReportFormat() == ReportFormat.XML &&
                        segment.getAttachMethod() == AttachMode.SeparateAttachment &&
                        StringUtils.equalsIgnoreCase( segment.getFilename(), m_filenameTF.getText().trim() ) )
                {
                    JOptionPane.showMessageDialog( this,
                                                   GHMessages.CustomReportSegmentPanel_youCannotAdd2,
                                                   GHMessages.CustomReportSegmentPanel_validationErr4,
                                                   JOptionPane.ERROR_MESSAGE );
                    
                    return false;
                }
            }
        }

        
		// Reached only when every check has passed; no dialog is shown in that case.
		return true;
	}
	
}
