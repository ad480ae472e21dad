package com.talnoro.ghTester.performance.api;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * Describes a performance API error that has occurred on a slave
 */
public class SlaveAPIError {

	// The error code that describes this error
	private final int m_code;		
	
	// An additional message that may be added to the error message
	private final String m_additionalInfo;
	
	/**
	 * Construct an error with the given code and additional info message
	 * @param code
	 * @param additionalInfo
	 */
	public SlaveAPIError(int code, String additionalInfo) {
		m_code = code;
		m_additionalInfo = additionalInfo;
	}

	private String getCodeMessage() { 
		// The text is looked up from the error code, so the code alone decides this part of the
		// message.
		return SlaveAPIErrors.getCodeText(m_code);
	}
	
	private int getCode() { 
		return m_code;
	}


	private String getAdditionalInfo() { 
		return m_additionalInfo;
	}
	
	@Override
	public String toString() {
		// With additional info "disk full", the result is the formatted code message followed by
		// ", disk full".
		String msg = MessageFormat.format(GHMessages.SlaveAPIError_code, getCode(), getCodeMessage());
		// isNotBlank is false for null, empty or whitespace-only info, and in those cases nothing
		// is appended.
		if (StringUtils.isNotBlank(getAdditionalInfo())) {
			msg += ", "+getAdditionalInfo();
		}
		return msg;
	}
	
}
