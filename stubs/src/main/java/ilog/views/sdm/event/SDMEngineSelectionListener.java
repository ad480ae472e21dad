/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.event;

import java.util.EventListener;

public interface SDMEngineSelectionListener extends EventListener {

	void selectionChanged(SDMEngineSelectionEvent event);
}
