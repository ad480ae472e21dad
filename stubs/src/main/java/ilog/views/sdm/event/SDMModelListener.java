/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.event;

import java.util.EventListener;

public interface SDMModelListener extends EventListener {

	void objectAdded(SDMModelEvent event);

	void objectRemoved(SDMModelEvent event);

	void linkSourceChanged(SDMModelEvent event);

	void linkDestinationChanged(SDMModelEvent event);

	void dataChanged(SDMModelEvent event);

	void adjustmentFinished(SDMModelEvent event);
}
