/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.event;

import java.util.EventListener;

public interface InteractorListener extends EventListener {

	void interactorChanged(InteractorChangedEvent event);
}
