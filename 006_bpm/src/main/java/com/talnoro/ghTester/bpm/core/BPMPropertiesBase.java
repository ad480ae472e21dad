/*
 * Base for BPM action properties that persist themselves to a Config.
 * addDomainResourceReferenceConfig writes a reference as a child named nodeId and skips it when
 * the reference is null or saves nothing.
 */
package com.talnoro.ghTester.bpm.core;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;

public abstract class BPMPropertiesBase {

	public abstract void saveState(Config config);
	
	public abstract void restoreState(Config config);
	
	public void addDomainResourceReferenceConfig( final Config config, final String nodeId, final ResourceReference et ) {
		if (et != null) {			
			final Config config_et = config.createNew( nodeId );
			et.saveState( config_et );
			if( config_et.isNotEmpty() ) {
				config.addChild( config_et );
			}
		}
	}
}
