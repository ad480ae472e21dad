package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;

import java.util.EnumSet;

/**
 * A transport selection / message format / header editing panel.
 */
public abstract class TransportAndFormatterPanel extends AbstractFormatterPanel{

	
	
	private static final String GUIDE_ACCESSIBLE_CONTAINER_NAME = "transport";

	

	/**
	 * The handler updates Swing components, so the listener is wrapped to run its callbacks on the
	 * event dispatch thread.
	 */
	private final IApplicationModelListener m_listener = IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener(){

		@Override
		public void applicationItemEvent(ApplicationModelEvent event) {
			X_processEvent(event);
		}
	});

	public TransportAndFormatterPanel(Project project) {
		super(project);
		
		// Only ITEM_REMOVED events for logical types reach this panel. The registration holds a
		// reference to the panel until dispose removes it.
		project.getApplicationModel().addListener(m_listener, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED), DomainModelManager.getInstance().getLogicalTypes());
		
		GuideAccessibles.setGuideAccessibleContainerName(this,GUIDE_ACCESSIBLE_CONTAINER_NAME);
	}

	@Override
	public abstract String getTransportID();
	
	@Override
	public abstract void setTransportID(String transportID);
	

	@Override
	public void dispose() {
		getProject().getApplicationModel().removeListener(m_listener);
	}
	
	/**
	 * Perform required GUI updates and notify listeners. If the transport ID
	 * is not contained in the application model, then the invalid transport
	 * tooltip is set and the formatter selection is disabled.
	 * 
	 * @param transportID
	 *            The UID of the now selected transport.
	 */
	protected void fireTransportSelected(final String transportID) {
		String tooltip = null;
		final boolean validTransport = getProject().getApplicationModel().containsItem(transportID);
		if (!validTransport) {
			tooltip = GHMessages.TransportAndFormatterPanel_anInvalid;
		} else {
			tooltip = GHMessages.TransportAndFormatterPanel_logicalTransport;
		}
		setInvalidTransportTooltip(tooltip);
		getJcbFormatter().setEnabled(validTransport);

		// Listeners are notified before the formatter list is rebuilt for the new transport.
		for (MessageActionHeaderListener listener : getListeners()) {
			listener.transportSelected(transportID);
		}

		// need to restore selected formatter after formatters list changed
		String formatter = getFormatter();

		populateFormatterMenuFromTransport(transportID);

		// The cast assumes the formatter combo always uses an MRUComboBoxModel. The old formatter
		// is reselected only if the new transport still offers it.
		if ( ((MRUComboBoxModel)getJcbFormatter().getModel()).contains(formatter) ){
			setFormatter(formatter);
		}
	}

	
	/**
	 * Sets the tool tip that describes why the transport is invalid, in the
	 * case that it is.
	 * 
	 * @param tooltip
	 *            The text of the tooltip to use.
	 * @see #fireTransportSelected(String)
	 */
	protected abstract void setInvalidTransportTooltip(String tooltip);

	/**
	 * This callback is invoked whenever an item removal is raised by the
	 * application model.
	 * 
	 * @param event
	 *            The app model event received.
	 */
	private void X_processEvent(final ApplicationModelEvent event) {
		final IApplicationItem item = event.getItem();
		// Removing any other item is ignored. Only removing the currently selected transport
		// invalidates the panel.
		if (!isSameTransport(item.getID())) {
			return;
		}

		invalidateTransport(event.getItem().getID());
	}

	/**
	 * @param resourceID
	 *            The resource to compare.
	 * @return true if resourceID is the same as this transport action's
	 *         transport reference.
	 */
	private boolean isSameTransport(final String resourceID) {
		// Because resourceID is the receiver, a null current transport ID yields false rather than
		// throwing.
		return resourceID.equals(getTransportID());
	}

	/**
	 * Marks the transport as invalid.
	 * 
	 * This simply sets up the GUI.
	 * 
	 * @param transportID
	 *            The transport to invalidate
	 */
	private void invalidateTransport(final String transportID) {
		setInvalidTransportTooltip(GHMessages.TransportAndFormatterPanel_selectedTransport);
		// Unlike fireTransportSelected, this path allows the formatter combo not to exist yet.
		if (getJcbFormatter() != null) {
			getJcbFormatter().setEnabled(false);
		}
	}
}
