package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Provides fields for the user to enter a timeout and timeout tolerance for a
 * subscriber. The two fields are placed side by side on a horizontal panel
 * encompassing the width of the {@link #getComponent() visual component}.
 */
public class SubscriberTimeoutComponent {

	private final JComponent component;

	private final ScrollingTagAwareTextField timeoutField;
	/**
	 * Listeners are created with the fields but are not attached until the first setTimeout or
	 * setTimeoutTolerance call. Edits made before that call are not tracked.
	 */
	private final DocumentListener timeoutDocListener = buildTimeoutDocListener();
	private boolean timeoutChanged = false;

	private final ScrollingTagAwareTextField timeoutTolerance;
	private final DocumentListener timeoutToleranceDocListener = buildTimeoutToleranceDocListener();
	private boolean timeoutToleranceChanged = false;

	/**
	 * Constructs a new {@link SubscriberTimeoutComponent} using the given <code>TagDataStore</code>.
	 * 
	 * @param tds
	 *            the tag data store, may be <code>null</code>
	 */
	public SubscriberTimeoutComponent(TagDataStore tds) {
		this.timeoutField = new ScrollingTagAwareTextField(tds);
		this.timeoutTolerance = new ScrollingTagAwareTextField(tds);
		this.component = build();
	}
	
	/**
	 * Returns the component which may be added to a {@link java.awt.Container}.
	 * 
	 * @return a {@link JComponent}, never <code>null</code>
	 */
	public JComponent getComponent() {
		return this.component;
	}

	/**
	 * Returns <code>true</code> if the user has changed the value shown in the <code>timeout</code> field.
	 * Returns <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if the timeout has been changed, otherwise <code>false</code>
	 */
	public boolean hasTimeoutChanged() {
		return this.timeoutChanged;
	}

	/**
	 * Gets the value shown in the timeout text field. If the value is blank
	 * {@link String#isEmpty() empty} or a {@link StringUtils#isBlankOrNull(String) blank string}
	 * this function returns <code>null</code> instead.
	 * 
	 * @return the timeout (or <code>null</code> if the field is empty)
	 */
	public String getTimeout() {
		return getTextOrNullIfBlank(this.timeoutField.getText());
	}

	/**
	 * Sets the value shown in the timeout field. If the <code>timeout</code> parameter is
	 * <code>null</code> the value shown in the text field will be
	 * an {@link String#isEmpty() empty string}.
	 * <p>
	 * This function resets the state of the timeout field on the timeout panel. Previous
	 * calls to {@link #hasTimeoutChanged()} will no longer have any effect after this call.
	 * 
	 * @param timeout
	 *            the new timeout as a String or <code>null</code> if the text
	 *            field is to be blanked
	 */
	public void setTimeout(String timeout) {
		// The text is set before the flag is cleared. From the second call onward the listener is
		// already attached and marks this setText as a change, so the reset on the next line must
		// come after it. On the first call the listener is attached only after the text is set.
		this.timeoutField.setText(timeout);
		this.timeoutChanged = false;
		// Calling this again does not stack listeners, because addTimeoutListener removes the
		// listener before adding it.
		addTimeoutListener(this.timeoutDocListener);
	}
	
	/**
	 * Returns <code>true</code> if the user has changed the value shown in the
	 * <code>timeoutTolerance</code> field. Returns <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if the timeout tolerance has been changed,
	 *         otherwise <code>false</code>
	 */
	public boolean hasTimeoutToleranceChanged() {
		return this.timeoutToleranceChanged;
	}
	
	/**
	 * Returns the timeout tolerance as a String value currently set in the
	 * value shown in tolerance field. If the value is blank
	 * {@link String#isEmpty() empty} or a
	 * {@link StringUtils#isBlankOrNull(String) blank string} this function
	 * returns <code>null</code> instead.
	 * 
	 * @return the timeout tolerance as a String value (or <code>null</code> if
	 *         it blank or empty)
	 */
	public String getTimeoutTolerance() {
		return getTextOrNullIfBlank(this.timeoutTolerance.getText());
	}
	
	/**
	 * Sets the value shown in the timeout tolerance field. If the
	 * <code>tolerance</code> parameter is <code>null</code> the value shown in
	 * the text field will be an {@link String#isEmpty() empty string}.
	 * <p>
	 * This function resets the state of the tolerance field on the timeout
	 * panel. Previous calls to {@link #hasTimeoutToleranceChanged()} will no
	 * longer have any effect after this call.
	 * 
	 * @param tolerance
	 *            the new tolerance as a String or <code>null</code> if the text
	 *            field is to be blanked
	 */
	public void setTimeoutTolerance(String tolerance) {
		this.timeoutTolerance.setText(tolerance);
		this.timeoutToleranceChanged = false;
		// Same order as setTimeout: set the text, clear the flag, then attach the listener.
		addTimeoutToleranceListener(this.timeoutToleranceDocListener);
	}	
	
	/**
	 * The listener is attached to both fields. Repeated calls with the same listener do not
	 * register it twice.
	 */
	void addDocumentListener(DocumentListener listener) {
		addTimeoutListener(listener);
		addTimeoutToleranceListener(listener);
	}
	
	
	private JComponent build() {
		// Columns are label, 5px gap, stretching timeout field, 5px gap, label, 5px gap,
		// stretching tolerance field, in one row of preferred height. Constraints are
		// "column,row", so the components sit at columns 0, 2, 4 and 6.
		JComponent component = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED,5,TableLayout.FILL,5,TableLayout.PREFERRED,5,TableLayout.FILL},{TableLayout.PREFERRED}}));
		component.add(new JLabel(GHMessages.TimeoutPanel_timeout),"0,0");
		component.add(this.timeoutField,"2,0");
		component.add(new JLabel(GHMessages.TimeoutPanel_tolerance),"4,0");
		component.add(this.timeoutTolerance,"6,0");
		return component;
	}
	
	private DocumentListener buildTimeoutDocListener() {
		return new DocumentListenerAllAdapter() {
			@Override
			public void update(DocumentEvent e) {
				SubscriberTimeoutComponent.this.timeoutChanged = true;
			}
		};
	}
	
	private DocumentListener buildTimeoutToleranceDocListener() {
		return new DocumentListenerAllAdapter() {
			@Override
			public void update(DocumentEvent e) {
				SubscriberTimeoutComponent.this.timeoutToleranceChanged = true;
			}
		};
	}
	
	private void addTimeoutListener(DocumentListener listener) {
		// Removing first makes adding idempotent, so one listener never receives an event twice.
		this.timeoutField.getDocument().removeDocumentListener(listener);
		this.timeoutField.getDocument().addDocumentListener(listener);
	}
	
	private void addTimeoutToleranceListener(DocumentListener listener) {
		this.timeoutTolerance.getDocument().removeDocumentListener(listener);
		this.timeoutTolerance.getDocument().addDocumentListener(listener);
	}

	/**
	 * Null, empty and whitespace-only text become null. Any other text is returned untrimmed.
	 */
	private String getTextOrNullIfBlank(String text) {
		if (StringUtils.isBlankOrNull(text)) {
			return null;
		}
		return text;
	}

}
