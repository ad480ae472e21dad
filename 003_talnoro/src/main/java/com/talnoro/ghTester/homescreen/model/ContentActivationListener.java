/*
 * Callback told which content item has just been activated.
 */
package com.talnoro.ghTester.homescreen.model;

public interface ContentActivationListener {

    void contentActivated(Content content);

}
