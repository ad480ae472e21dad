package com.talnoro.a3.a3core;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.config.Config;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A pane of a transport: it edits the transport's configuration, or the header of the messages a
 * step sends or expects. The editor is built by the subclass; the first time it is shown, the pane
 * is given the listeners that report every edit to the pane's listeners as contents changed.
 */
public abstract class A3GUIPane implements MapChangeListener {

	private final TagSupport m_tagSupport;
	private final List<A3GUIPaneListener> m_listeners = new CopyOnWriteArrayList<>();
	private boolean m_listenersSet;

	protected A3GUIPane(final TagSupport tagSupport) {
		m_tagSupport = tagSupport;
	}

	public TagSupport getTagSupport() {
		return m_tagSupport;
	}

	/** @return the editor of the pane */
	protected abstract JComponent getEditorComponent();

	/**
	 * @param context what the pane is shown for (a message or a configuration); a configuration is
	 *            shown through {@link #restoreState(Config)}, a message's header is set through
	 *            {@link #setMessage(Message)} by the caller
	 * @return the editor of the pane
	 */
	public JComponent getComponent(final Object context) {
		if (context instanceof Config) {
			restoreState((Config) context);
		}
		if (!m_listenersSet) {
			m_listenersSet = true;
			setListeners(new ListenerFactory() {
				@Override
				public ActionListener createActionListener() {
					return e -> fireContentsChanged();
				}

				@Override
				public ChangeListener createChangeListener() {
					return e -> fireContentsChanged();
				}

				@Override
				public DocumentListener createDocumentListener() {
					return new DocumentListener() {
						@Override
						public void insertUpdate(final DocumentEvent e) {
							fireContentsChanged();
						}

						@Override
						public void removeUpdate(final DocumentEvent e) {
							fireContentsChanged();
						}

						@Override
						public void changedUpdate(final DocumentEvent e) {
							fireContentsChanged();
						}
					};
				}
			});
		}
		return getEditorComponent();
	}

	/** Puts listeners of the factory on the fields of the editor; by default there are none to put. */
	public void setListeners(final ListenerFactory factory) {
	}

	/** Writes the header fields that the pane edits into the message. */
	public void getMessage(final Message target) {
	}

	/** Shows the header fields of the message. */
	public void setMessage(final Message message) {
	}

	public void saveState(final Config config) {
	}

	public void restoreState(final Config config) {
	}

	public void setEnabled(final boolean enabled) {
		getEditorComponent().setEnabled(enabled);
	}

	/** @return the combo box of the message types the pane offers for the formatter, or null */
	public MessageTypeComboBox getMessageTypeComboBox(final String formatterId) {
		return null;
	}

	/** @return the message type a new message of the transport has, or null */
	public MessageType getDefaultMessageType(final String logicalTransportId, final SchemaProvider schemaProvider, final RootSelector rootSelector) {
		return null;
	}

	/** @return the paths of header fields that may be removed when messages are merged */
	public Collection<String> getRemovablePaths() {
		return Collections.emptyList();
	}

	/** @return the tool tip of the pane, or null */
	public String getToolTip() {
		return null;
	}

	/** Told of changes to the information shared by the panes of an editor; ignored by default. */
	@Override
	public void onChanged(final MapChangeListener.Change change) {
	}

	public void addA3GUIPanelListener(final A3GUIPaneListener listener) {
		m_listeners.add(listener);
	}

	public void removeA3GUIPanelListener(final A3GUIPaneListener listener) {
		m_listeners.remove(listener);
	}

	protected void fireContentsChanged() {
		fire(new A3GUIPaneEvent(this, A3GUIPaneEvent.CONTENTS_CHANGED, null));
	}

	protected void fireMessageTypeSelected(final MessageType type) {
		fire(new A3GUIPaneEvent(this, A3GUIPaneEvent.MESSAGE_TYPE_SELECTED, type));
	}

	private void fire(final A3GUIPaneEvent event) {
		for (final A3GUIPaneListener listener : m_listeners) {
			listener.onA3GUIPanelEvent(event);
		}
	}
}
