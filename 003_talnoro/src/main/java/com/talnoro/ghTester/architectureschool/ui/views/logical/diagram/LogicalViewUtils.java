/*
 * Restores saved diagram state. Expanded nodes, selected components and a visible item are looked
 * up by resource ID through a LogicalNodeController, then expanded, selected and scrolled to on
 * the SDM engine. Initialisation runs expansion first, then the multi-selection, then the visible
 * item, so the visible item's scroll is applied last. When nothing can be selected, the view
 * scrolls to the node with the smallest "x" property.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.functionN.Lists;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;

import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvSubGraphRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Methods to help with common diagram actions
 */
public class LogicalViewUtils {
	
	/**
	 * Expands the items when appropriate and restores the selection
	 * @param engine 
	 * @param controller 
	 * @param stateModel 
	 */
	public static void initialiseDiagrammerFromApplicationModelUIStateModel(final IlvSDMEngine engine, final LogicalNodeController controller, ApplicationModelUIStateModel stateModel){
		
		stateModel.apply(new ApplicationModelUIStateModel.Expander<String>() {
			
			// Built once per restore, so the SubGraph renderer is looked up once and not for each
			// batch of IDs.
			final ApplicationModelUIStateModel.Expander<Object> expander = createExpander(engine);
			@Override
			public void apply(Collection<String> ids, boolean state) {
				// IDs with no diagram object are dropped, and a batch where all are missing skips
				// the expander.
				final Collection<Object> objects = convertIdsToObjects(controller, ids);
				if (!objects.isEmpty()) {
					expander.apply(objects, state);
				}
			}

			private Collection<Object> convertIdsToObjects(LogicalNodeController controller, Collection<String> ids) {
				Collection<Object> objects = new ArrayList<Object>(ids.size());
				for (String id : ids) {
					Object object = controller.getObjectForResourceID(id);
					if (object != null) {
						objects.add(object);
					}
				}
				return objects;
			}
		});
		
		selectIDsInComponentTree(engine,  controller, stateModel.getSelectionIDs());
		// Uses the overload that does not clear, so the visible item is added to the selection
		// made just above.
		selectIDInDiagram(engine , controller , stateModel.getVisibleID());
	}

	
	public static void selectIDInDiagram(IlvSDMEngine engine, LogicalNodeController controller, String visibleID) {
		selectIDInDiagram(engine, controller, visibleID, false);
	}
	
	/**
	 * If the ID has no object nothing changes, even when clearFirst is true.
	 */
	public static void selectIDInDiagram(IlvSDMEngine engine, LogicalNodeController controller, String visibleID, boolean clearFirst) {
		Object object = controller.getObjectForResourceID(visibleID);
		if (object != null) {
			if(clearFirst){
				engine.deselectAllObjects();
			}
			engine.setSelected(object, true);
			engine.scrollToObject(object);
		}
	}
	
	public static ApplicationModelUIStateModel.Expander<Object> createExpander(final IlvSDMEngine engine){
		return new ApplicationModelUIStateModel.Expander<Object>() {
			// Read when the expander is created. With no SubGraph renderer the cast gives null and
			// apply does nothing; a renderer of another type makes the cast throw.
			IlvSubGraphRenderer renderer = (IlvSubGraphRenderer) IlvRendererUtil.getRenderer(engine, "SubGraph");
			@Override
			public void apply(Collection<Object> objs, boolean state) {
				if(renderer != null){
					for (Object obj : objs) {
						renderer.setExpanded(engine, obj, state, true);
					}
				}
			}
		};
	}
	
	/**
	 * Will deselect all nodes in the diagrammer and select all the objects for the ids
	 * and attempt to scroll the selected node into view.
	 * 
	 * @param engine the diagram engine
	 * @param controller 
	 * @param selectionIDs component IDs to select
	 */
	public static void selectIDsInComponentTree(IlvSDMEngine engine, LogicalNodeController controller, Iterable<String> selectionIDs){
		// first deselect all nodes
		engine.deselectAllObjects();
		
			// The scroll target is the last ID that resolved: for IDs [a, missing, b], both a and
			// b are selected and b is scrolled to.
			Object lastObject = null;
			for (String id : selectionIDs) {
				Object object = controller.getObjectForResourceID(id);
				if (object != null) {
					engine.setSelected(object, true);
					lastObject = object;
				}
			}
			// nothing selected: scroll to the left most node
			if(lastObject == null){
				lastObject = getLeftMostObject(engine);
			}
			
			// Still null only when the engine has no objects at all.
			if(lastObject != null){
				engine.scrollToObject(lastObject);
			}
	}
	
	
	private static Object getLeftMostObject(IlvSDMEngine engine){
		List<Object> objects = Collections.list(engine.getAllObjects());
		if(objects.isEmpty()){
			return null;
		}
		
		Function<PairValue<Object, Object>, Object> leftMostFn = new Function<PairValue<Object, Object>, Object>(){
			@Override
			public Object apply(PairValue<Object, Object> objects) {
				Object thisObject = objects.getFirst();
				Object thatObject = objects.getSecond();
				// A null second object leaves the first as the result.
				if(thatObject == null){
					return thisObject;
				}
				
				float thisX = getXCoord(thisObject);
				float thatX = getXCoord(thatObject);
				
				// The strict comparison gives ties to the second object; of two nodes at x 40 and
				// 10, the one at 10 wins.
				return thisX < thatX ? thisObject : thatObject;
			}
			
			// The x property may come as a Float or as text such as "12.5". A missing or
			// unparsable value becomes Float.MAX_VALUE, so that node loses to any node with a
			// position.
			private float getXCoord(Object object){
				if(object != null){
					Object x = engine.getModel().getObjectProperty(object, "x");
					if(x != null){
						if(x instanceof Float){
							return (Float)x;
						}
						try{
							return Float.parseFloat((String)x);
						}
						catch(NumberFormatException e){
							return Float.MAX_VALUE;
						}
					}
				}
				return Float.MAX_VALUE;
			}
		};

		return Lists.reduce(objects, leftMostFn);
	}
	
}
