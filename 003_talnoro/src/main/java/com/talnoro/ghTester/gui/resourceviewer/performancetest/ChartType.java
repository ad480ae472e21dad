/*
 * Lists three chart kinds, each paired with a GHMessages label string that getName returns.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.nls.GHMessages;

public enum ChartType {
	TRANSACTION_LOAD(GHMessages.ChartType_transcationLoad),
	AGENT_TRANSACTION(GHMessages.ChartType_agentTransaction),
	TRANSACTION_TYPE(GHMessages.ChartType_transactionType);
	
    private String m_name;
	ChartType(String name) {
	    m_name = name;
	}
	
	public String getName() {
	    return m_name;
	}
}
