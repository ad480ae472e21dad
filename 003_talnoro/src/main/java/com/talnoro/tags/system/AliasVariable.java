package com.talnoro.tags.system;

/** Another name for a system variable; reads the same value. */
public class AliasVariable extends SystemVariable {

	private final SystemVariable m_target;

	public AliasVariable(final String alias, final SystemVariable target) {
		super(alias, target.getDescription());
		m_target = target;
	}

	@Override
	public Object getValue() {
		return m_target.getValue();
	}
}
