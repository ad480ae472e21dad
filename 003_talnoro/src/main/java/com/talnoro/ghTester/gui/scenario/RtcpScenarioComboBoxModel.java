package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A ComboBoxModel which lists the RTCP scenarios available for execution.
 */
public class RtcpScenarioComboBoxModel extends AbstractListModel implements ComboBoxModel {

    /** A bound property which is fired when the contents of the {@link #getStatusMessage()} are set. */
    public static final String STATUS_PROPERTY = "statusMessage";

    /** A bound property which is fired when the {@link #isEnabled()} property  is set. */
    public static final String ENABLED_PROPERTY = "enabled";

    /** A bound property which is fired when the {@link #getSelectedItem()} property  is set. */
    public static final String SELECTED_ITEM_PROPERTY = "selectedItem";

    /** A bound property which is fired when the RTCP scenarios available for selection change. */
    public static final String ITEMS_PROPERTY = "items";

    /**
     * Serial version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Listeners are registered per property name, so each one only hears the property it asked
     * for.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private List<RtcpScenarioReference> items;
    private RtcpScenarioReference selectedItem;
    private boolean enabled = false;
    private String statusMessage;

    /**
     * Creates a new {@link RtcpScenarioComboBoxModel} with no items.
     */
    public RtcpScenarioComboBoxModel() {
        super();

        setStatusMessage(GHMessages.RtcpScenarioComboBoxModel_initializing);
    }

    @Override
    public int getSize() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RtcpScenarioReference getElementAt(final int index) {
        // Any index at or past the end, and any index while items is still null, yields null
        // rather than an element.
        if (items != null && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public void setSelectedItem(final Object anItem) {
        // A plain ScenarioReference is wrapped, and anything else, including null, clears the
        // selection.
        if (anItem instanceof RtcpScenarioReference) {
            this.selectedItem = (RtcpScenarioReference) anItem;
        } else if (anItem instanceof ScenarioReference) {
            this.selectedItem = new RtcpScenarioReference((ScenarioReference) anItem);
        } else {
            this.selectedItem = null;
        }
        // Passing null as the old value makes PropertyChangeSupport fire even when the selection
        // is unchanged, unless it stays null.
        this.propertyChangeSupport.firePropertyChange(SELECTED_ITEM_PROPERTY, null, this.selectedItem);
    }

    @Override
    public RtcpScenarioReference getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * Checks whether the specified object is available for selection.
     * @param item the RTCP scenario reference to check.
     * @return whether the scenario is selectable.
     */
    public boolean contains(final RtcpScenarioReference item) {
        if (this.items == null) {
            return false;
        }
        return this.items.contains(item);
    }

    @Override
    public void addListDataListener(final ListDataListener l) {
        // A new listener is first told that the current contents were added, and only then
        // registered. It therefore never misses items that were loaded before it arrived.
        if (getSize() > 0) {
            l.intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, getSize()));
        }
        super.addListDataListener(l);
    }

    /**
     * Adds a property change listener for the specified property. {@code listener} will receive a
     * {@link PropertyChangeEvent} when the value of the specified property changes, and for the
     * bound properties of this model also immediately when it is added as a listener.
     * @param propertyName a string property name.
     * @param listener a property listener.
     */
    public void addAndFirePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        // Known properties fire the listener immediately
        if (STATUS_PROPERTY.equals(propertyName)) {
            listener.propertyChange(new PropertyChangeEvent(this, propertyName, null, this.statusMessage));
        } else if (ENABLED_PROPERTY.equals(propertyName)) {
            // The enabled property is always reported here as true, whatever the enabled field
            // currently holds.
            listener.propertyChange(new PropertyChangeEvent(this, propertyName, null, true));
        } else if (SELECTED_ITEM_PROPERTY.equals(propertyName)) {
            listener.propertyChange(new PropertyChangeEvent(this, propertyName, null, this.selectedItem));
        } else if (ITEMS_PROPERTY.equals(propertyName)) {
            listener.propertyChange(new PropertyChangeEvent(this, propertyName, null, this.items));
        }

        // Regardless of whether the listener is fired, it should still be added
        addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Adds a property change listener for the specified property. {@code listener} will receive a
     * {@link PropertyChangeEvent} when the value of the specified property changes.
     * @param propertyName a string property name.
     * @param listener a property listener.
     */
    private void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * @see #ENABLED_PROPERTY
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * @see #STATUS_PROPERTY
     */
    public String getStatusMessage() {
        return this.statusMessage;
    }

    /**
     * The list must be non-null and mutable, because setItems sorts it in place. The first entry
     * is selected only when nothing is selected yet. It is taken after sorting, so it is the
     * lowest in sort order.
     */
    public void setScenarios(final List<RtcpScenarioReference> scenarios) {
        clearStatusMessage();
        setItems(scenarios, true);
        if (scenarios.size() > 0 && this.selectedItem == null) {
            setSelectedItem(scenarios.get(0));
        }
    }

    /**
     * The model is disabled while loading. The status message is set before the list empties, so
     * listeners see the message first.
     */
    public void setLoading() {
        setStatusMessage(GHMessages.RtcpScenarioComboBoxModel_loading);
        setItems(Collections.<RtcpScenarioReference>emptyList(), false);
    }

    /**
     * The model is re-enabled so that the error message can be shown. Any items already loaded are
     * kept.
     */
    public void setError(final Throwable throwable) {
        setEnabled(true);
        String message = null;

        // specialised error message for any VIE 412 errors
        if (throwable instanceof VieHttpException && ((VieHttpException) throwable).getStatus() == 412) {
            message = GHMessages.RtcpScenarioComboBoxModel_eitherProjectDomain;
        }
        if (message == null) {
            message = MessageFormat.format(GHMessages.RtcpScenarioComboBoxModel_errNotLoad, ExceptionUtils.throwableToString(throwable));
        }
        setStatusMessage(message);
    }

    /**
     * Sets a message to show in place of the RTCP scenario selector.
     * @param message the new message to display.
     */
    public void setStatusMessage(final String message) {
        this.statusMessage = message;
        // The old value is always null, so every non-null message fires an event, even when it
        // repeats the current one.
        this.propertyChangeSupport.firePropertyChange(STATUS_PROPERTY, null, this.statusMessage);
    }

    /**
     * Clears the currently set status message, so that the RTCP scenario selector shows.
     */
    private void clearStatusMessage() {
        this.statusMessage = null;
        // Both values are null, which PropertyChangeSupport still fires, so clearing is always
        // announced.
        this.propertyChangeSupport.firePropertyChange(STATUS_PROPERTY, null, null);
    }

    private void setItems(final List<RtcpScenarioReference> newItems, final boolean isEnabled) {
        // Update ListModel whenever the items change
        if (!newItems.equals(this.items)) {
            // The caller's list is sorted in place and then kept as the model's items.
            Collections.sort(newItems);
            final List<RtcpScenarioReference> oldItems = this.items;
            // Every index is reported. With 3 items, removal is fired for indices 0 to 2, and
            // with no items nothing is fired.
            if (getSize() > 0) {
                // Report every old index as removed
                fireIntervalRemoved(this, 0, getSize() - 1);
            }
            this.items = newItems;
            if (getSize() > 0) {
                // Report every new index as added
                fireIntervalAdded(this, 0, getSize() - 1);
            }
            this.propertyChangeSupport.firePropertyChange(ITEMS_PROPERTY, oldItems, newItems);
        }
        setEnabled(isEnabled);
    }

    private void setEnabled(final boolean isEnabled) {
        // Fires only on an actual change, so repeated calls with the same value stay silent.
        if (isEnabled != this.enabled) {
            final boolean oldEnabled = this.enabled;
            this.enabled = isEnabled;
            this.propertyChangeSupport.firePropertyChange(ENABLED_PROPERTY, oldEnabled, this.enabled);
        }
    }
}
