/*
 * Holds a parsed RTCP URI and an optional exception, and derives from them a single error state
 * that listeners watch under one property name. Setting the exception recomputes the state and
 * fires a change event. A listener added through the add-and-fire method first gets the current
 * state, so it does not have to wait for the next change.
 */
package com.talnoro.ghTester.gui.scenario;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;

public class ScenarioReferencePanelUiModel {
    public static final String RTCP_ERROR_PROPERTY_NAME = "rtcpError";

    public enum RtcpError {
        BAD_RTCP_URL, RTCP_UNAVAILABLE
    }

    private final URI rtcpUri;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private RtcpError rtcpError;
    private Throwable rtcpException;

    /**
     * An unparseable URL is stored as a null URI, which fixes the error at BAD_RTCP_URL whatever
     * exception is set later. The constructor's recompute reaches no listener, since none can be
     * registered yet.
     */
    public ScenarioReferencePanelUiModel(String rtcpUrl) {
        URI rtcpUri;
        try {
            rtcpUri = new URI(rtcpUrl);
        } catch (URISyntaxException e) {
            rtcpUri = null;
        }
        this.rtcpUri = rtcpUri;
        calculateRtcpError();
    }

    public void setRtcpException(Throwable rtcpException) {
        this.rtcpException = rtcpException;
        calculateRtcpError();
    }

    public URI getRtcpUri() {
        return rtcpUri;
    }

    public RtcpError getRtcpError() {
        return rtcpError;
    }

    /**
     * A bad URI outranks any exception. Only a ConnectException or a subclass maps to
     * RTCP_UNAVAILABLE; any other throwable, or null, clears the error. For example, with a valid
     * URI, setting a ConnectException gives RTCP_UNAVAILABLE, and setting null afterwards returns
     * the state to null.
     */
    private void calculateRtcpError() {
        RtcpError oldValue = rtcpError;
        if (this.rtcpUri == null) {
            this.rtcpError = RtcpError.BAD_RTCP_URL;
        } else if (this.rtcpException instanceof ConnectException) {
            this.rtcpError = RtcpError.RTCP_UNAVAILABLE;
        } else {
            this.rtcpError = null;
        }
        propertyChangeSupport.firePropertyChange(RTCP_ERROR_PROPERTY_NAME, oldValue, this.rtcpError);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void addAndFirePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (RTCP_ERROR_PROPERTY_NAME.equals(propertyName)) {
            // The old value of null means the first event for a listener can look like a change
            // even when the state has not changed.
            listener.propertyChange(new PropertyChangeEvent(this, RTCP_ERROR_PROPERTY_NAME, null, getRtcpError()));
        }
        addPropertyChangeListener(propertyName, listener);
    }

    public void removeProperyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

}
