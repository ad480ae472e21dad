/*
 * A FormattedEnvelope that can also return a list of FormattedEnvelope objects.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.FormattedEnvelope;

import java.util.List;

public interface ExpectedEnvelopesProvider extends FormattedEnvelope{
	
	public List<FormattedEnvelope> getEnvelopes(); 

}
