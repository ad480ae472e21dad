/*
 * Plain mutable holder for the three strings of an unsubscribe action: transport ID, durable
 * subscription name and destination. No validation or copying is done, so null values pass through
 * unchanged.
 */
package com.talnoro.ghTester.gui;

public class UnsubscribeActionProperties {


    private String m_transportID;
    private String m_durableSubscriptionName;
    private String m_destination;

    /**
     * Fields are assigned through the setters, so any change to a setter also affects
     * construction.
     */
    public UnsubscribeActionProperties(final String transportID, final String durableSubscriptionName, final String destination){
        setTransportID(transportID);
        setDurableSubscriptionName(durableSubscriptionName);
        setDestination(destination);
    }

    public String getTransportID() {
        return m_transportID;
    }

    public void setTransportID(final String transportID) {
        m_transportID = transportID;
    }

    public String getDurableSubscriptionName() {
        return m_durableSubscriptionName;
    }

    public void setDurableSubscriptionName(final String durableSubscriptionName) {
        m_durableSubscriptionName = durableSubscriptionName;
    }

    public String getDestination() {
        return m_destination;
    }

    public void setDestination(final String destination) {
        m_destination = destination;
    }
}
