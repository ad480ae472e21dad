package com.talnoro.tags;

/** A store where writing a tag that is not there creates it as a user tag, instead of failing. */
public class LazyCreateTagDataStore extends ForwardingTagDataStore {

	private final TagDataStore m_delegate;

	public LazyCreateTagDataStore(final TagDataStore delegate) {
		m_delegate = delegate;
	}

	@Override
	protected TagDataStore delegate() {
		return m_delegate;
	}

	@Override
	public void setValue(final String name, final Object value) {
		if (!m_delegate.contains(name)) {
			m_delegate.newValue(name, null, null);
		}
		m_delegate.setValue(name, value);
	}
}
