package com.talnoro.swing;

import java.util.function.Consumer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that reacts to the kinds of change it is built for. Subclass {@link
 * Builder}, override onUpdate, choose the kinds (insert, remove, change, or all) and build.
 */
public abstract class DocumentAdapter implements DocumentListener {

	/** Builds a listener that calls onUpdate for the chosen kinds of change. */
	public abstract static class Builder {
		private boolean m_insert;
		private boolean m_remove;
		private boolean m_change;

		protected abstract void onUpdate(DocumentEvent e);

		public Builder insert() {
			m_insert = true;
			return this;
		}

		public Builder remove() {
			m_remove = true;
			return this;
		}

		public Builder change() {
			m_change = true;
			return this;
		}

		public Builder all() {
			return insert().remove().change();
		}

		public DocumentListener build() {
			final boolean insert = m_insert;
			final boolean remove = m_remove;
			final boolean change = m_change;
			return new DocumentListener() {
				@Override
				public void insertUpdate(final DocumentEvent e) {
					if (insert) {
						onUpdate(e);
					}
				}

				@Override
				public void removeUpdate(final DocumentEvent e) {
					if (remove) {
						onUpdate(e);
					}
				}

				@Override
				public void changedUpdate(final DocumentEvent e) {
					if (change) {
						onUpdate(e);
					}
				}
			};
		}
	}

	/** @return a listener that passes every kind of change to the consumer */
	public static DocumentListener createForAll(final Consumer<DocumentEvent> consumer) {
		return new Builder() {
			@Override
			protected void onUpdate(final DocumentEvent e) {
				consumer.accept(e);
			}
		}.all().build();
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
	}
}
