/*
 * Holds the per-report email option, a subject line, persisted under one config key and copied
 * field by field. It also declares the delivery formats a report can take. requiresReport returns
 * true, so a report is expected before this publisher runs. The display name is built from a
 * localized pattern with MessageFormat.
 */
package com.talnoro.ghTester.project.resultpublisher.email;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;

import java.text.MessageFormat;

public class EmailResultPublisherReportSettings extends ResultPublisherReportSettings{

	private static final String SUBJECT_NAME = "subject";
	
	/**
	 * Delivery modes for a report sent by email; None is the first constant, so its ordinal is 0.
	 */
	public enum Format {
       None,
        AttachedAsPDF,
        InlineAsHTML,
        AttachedAsHTML,
        LinkToResultsServer
	}
	
	private String m_subject;
	
	public String getSubject() {
		return m_subject;
	}

	public void setSubject(String m_subject) {
		this.m_subject = m_subject;
	}

	@Override
	protected void restore(Config config) {
		// A missing key restores the subject as null.
		m_subject = config.getString(SUBJECT_NAME,null);
	}

	@Override
	protected void save(Config config) {
		config.set(SUBJECT_NAME,m_subject);
	}

	@Override
	protected void copyValuesTo(ResultPublisherReportSettings reportSettings) 
	{
		// The cast requires the target to be an EmailResultPublisherReportSettings; any other type
		// throws ClassCastException.
		EmailResultPublisherReportSettings settings = (EmailResultPublisherReportSettings) reportSettings;
		settings.setSubject(getSubject());
	}

	@Override
	protected String getNameToDisplay() {
		
		// A null subject is formatted by MessageFormat as the text "null".
		return MessageFormat.format(GHMessages.EmailResultPublisherReportSettings_subject, m_subject);
	}

	@Override
	public boolean requiresReport() 
	{
		return true;
	}

}
