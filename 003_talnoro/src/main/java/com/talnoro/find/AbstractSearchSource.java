package com.talnoro.find;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** A search source with the finder's matching rule. */
public abstract class AbstractSearchSource implements SearchSource {

	private final PropertyChangeSupport m_changes = new PropertyChangeSupport(this);

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		m_changes.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		m_changes.removePropertyChangeListener(listener);
	}

	/** Tells the finder, for one, that something changed, such as the search criteria. */
	protected void firePropertyChange(final PropertyChangeEvent event) {
		m_changes.firePropertyChange(event);
	}

	/** True where the text contains the target (case ignored) or matches it as a regular expression. */
	public static boolean matches(final String text, final String target) {
		if (text == null || target == null || target.isEmpty()) {
			return false;
		}
		if (text.toLowerCase().contains(target.toLowerCase())) {
			return true;
		}
		try {
			return Pattern.compile(target, Pattern.CASE_INSENSITIVE).matcher(text).find();
		} catch (final PatternSyntaxException e) {
			return false;
		}
	}
}
