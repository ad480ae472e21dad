/*
 * Marker type for presenters of one integration's provider-specific details.
 */
package com.talnoro.ghTester.changemanagement;

public interface CMIntegrationDetailsPresenter {

}
