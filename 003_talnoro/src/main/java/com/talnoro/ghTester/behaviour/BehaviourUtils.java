package com.talnoro.ghTester.behaviour;

import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public final class BehaviourUtils {

	private BehaviourUtils() {
		//util
	}

	/**
	 * Gets a unique behaviour instance name based on the provide template
	 * @param template
	 * @param behaviours The list of current behaviours
	 * @return A unique behaviour name base on the factory
	 */
	public static String getUniqueInstanceName(BehaviourTemplate template, Collection<Behaviour> behaviours) {
		// Only names of behaviours of the same type count as taken, so behaviours of different
		// types may share a name.
		Set<String> used = new HashSet<String>();
		for (Behaviour behaviour : behaviours) {
			if (behaviour.getType().equals(template.getType())) {
				used.add(behaviour.getName());
			}
		}
		return GeneralUtils.uniqueId(template.getShortName(), used);
	}

	/**
	 * Get all the behaviour events for the given instance name that satisfy the given predicate
	 * @param instanceName
	 * @param predicate
	 * @return
	 */
	public static List<Method.Event> getEventsForBehaviourInstance(final String instanceName, final Predicate<Method.Event> predicate, StubEditorV2Model model) {
		// A null instance name yields an empty list. If several behaviours share the name, events
		// of all of them are collected; behaviours whose type has no registered template add none.
		final List<Method.Event> events = new ArrayList<Method.Event>();
		visitBehaviourEventsForInstanceName(instanceName, new Visitor<Method.Event>() {
			@Override
			public void visit(Method.Event object) {
				if(predicate.apply(object)) {
					events.add(object);
				}
			}
		}, model);

		return events;
	}

	/**
	 * Fetches the behaviour for a the given transition
	 * @param transition - the transition
	 * @param model the editor model
	 * @return the corresponding behaviour instance that the transition refers to
	 */
	public static Behaviour getBehaviourForEvent(EventHandler transition, StubEditorV2Model model) {
		// Operation transitions always give null; otherwise the first behaviour whose name equals
		// the actor is returned, with the comparison null-safe.
		if(!transition.isOperationTransition()) {
			String actor = transition.getActor();
			for (Behaviour behaviour : model.getResource().getBehaviours()) {
		        if (StringUtils.equals(actor, behaviour.getName())) {
		            return behaviour;
		        }
		    }
		}

		return null;
	}

	private static void visitBehaviourEventsForInstanceName(String instanceName, final Visitor<Method.Event> visitor, StubEditorV2Model model) {
		visitBehavioursForInstanceName(instanceName, new Visitor<Behaviour>() {

			@Override
			public void visit(Behaviour object) {
				// The type may not be registered, e.g. after a reload, so such behaviours
				// contribute no events.
				BehaviourTemplate behaviourTemplate = BehaviourTemplates.getInstances().get(object.getType());
				if (behaviourTemplate == null) {
					return;
				}
				for (Method.Event event : behaviourTemplate.getEvents()) {
					visitor.visit(event);
				}
			}
		}, model);


	}

	private static void visitBehavioursForInstanceName(final String instanceName, final Visitor<Behaviour> visitor, StubEditorV2Model model) {
		if (instanceName != null) {
			visitBehaviours(new Predicate<Behaviour>() {

				@Override
				public boolean apply(Behaviour behaviour) {
					return instanceName.equals(behaviour.getName());
				}
			}, visitor, model);
		}
	}

	private static void visitBehaviours(Predicate<Behaviour> predicate, Visitor<Behaviour> onMatch, StubEditorV2Model model) {
		for (Behaviour t : model.getResource().getBehaviours()) {
			if (predicate.apply(t)) {
				onMatch.visit(t);
			}
		}
	}

	/**
	 * Checks the equivalence of two behaviours.
	 *
	 * @param b1 The first behaviour.
	 * @param b2 The second behaviour.
	 * @return true if the behaviour are equivalent, false if not.
	 */
	public static boolean areEquivalent(Behaviour b1, Behaviour b2) {
		// Compares name, type and description, then each parameter's name, value, description and
		// converter; the changed flag is not compared, so an unsaved default and an explicitly set
		// equal value count as equivalent.
		if (!StringUtils.equals(b1.getName(), b2.getName())) {
			return false;
		} else if (!StringUtils.equals(b1.getType(), b2.getType())) {
			return false;
		} else if (!StringUtils.equals(b1.getDescription(), b2.getDescription())) {
			return false;
		}

		Map<String, ConfigurationParameter> b1Params = b1.getConfigurationParameters();
		Map<String, ConfigurationParameter> b2Params = b2.getConfigurationParameters();

		// Differing key sets fail fast, which lets the loop below iterate only b1's keys.
		if (!b1Params.keySet().equals(b2Params.keySet())) {
			return false;
		}

		for (Map.Entry<String, ConfigurationParameter> b1Entry : b1Params.entrySet()) {
			String key = b1Entry.getKey();
			ConfigurationParameter b1Param = b1Entry.getValue();
			ConfigurationParameter b2Param = b2Params.get(key);

			if (b2Param == null && b1Param != null) { // b2Params got the same key set otherwise
				return false;
			} else if (b1Param != null && b2Param != null) { // weed out the null cases, just to be sure
				if (!StringUtils.equals(b1Param.getName(), b2Param.getName())) {
					return false;
				} else if (!StringUtils.equals(b1Param.getValue(), b2Param.getValue())) {
					return false;
				} else if (!StringUtils.equals(b1Param.getDescription(), b2Param.getDescription())) {
					return false;
				} else if (!ObjectUtils.equals(b1Param.getTypeConverter(), b2Param.getTypeConverter())) {
					return false;
				}
			}
		}

		return true;
	}

}
