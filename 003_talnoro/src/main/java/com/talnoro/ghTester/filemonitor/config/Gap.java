/*
 * Marker type for gaps, adding nothing beyond the XMLObject contract.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.XMLObject;

public interface Gap extends XMLObject {

}
