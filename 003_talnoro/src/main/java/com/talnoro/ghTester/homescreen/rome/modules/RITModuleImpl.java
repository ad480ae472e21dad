/*
 * Holds the condition that RITModuleParser reads from an entry's condition element, as a ROME
 * module under the RITModule namespace; copyFrom takes the condition over from another module.
 */
package com.talnoro.ghTester.homescreen.rome.modules;

import com.rometools.rome.feed.CopyFrom;
import com.rometools.rome.feed.module.ModuleImpl;

public class RITModuleImpl extends ModuleImpl implements RITModule {

	private static final long serialVersionUID = 1L;

	private String condition;

	public RITModuleImpl() {
		super(RITModule.class, URI);
	}

	@Override
	public String getCondition() {
		return condition;
	}

	@Override
	public void setCondition(String condition) {
		this.condition = condition;
	}

	@Override
	public Class<? extends CopyFrom> getInterface() {
		return RITModule.class;
	}

	@Override
	public void copyFrom(CopyFrom obj) {
		// The cast means obj must implement RITModule.
		setCondition(((RITModule) obj).getCondition());
	}
}
