package com.talnoro.interactiveguides;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleRegistry;

/**
 * A guide being followed: its steps, which of them are done, and the step the user is on (the
 * first one not done). A step is done when the guide performs its target for the user, when a
 * dialog that the step opened finishes, or when the user marks it done.
 */
public class GuideModel {

	/** One step of a guide. */
	public static class Step {
		private final String title;
		private final String text;
		private final String target;
		private boolean done;
		private String returnValue;

		public Step(String title, String text, String target) {
			this.title = title;
			this.text = text;
			this.target = target;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		/** The name of the guide accessible that the step performs, or null. */
		public String getTarget() {
			return target;
		}

		public boolean isDone() {
			return done;
		}

		/** What the performed target left in the guide context, or null. */
		public String getReturnValue() {
			return returnValue;
		}
	}

	private final GuideReference reference;
	private final List<Step> steps = new ArrayList<>();
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

	public GuideModel(GuideReference reference) throws GuideReferenceFactory.InvalidGuideException {
		this.reference = reference;
		Element root = GuideReferenceFactory.readGuide(reference.getFile());
		NodeList nodes = root.getElementsByTagName("step");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element step = (Element) nodes.item(i);
			String target = step.getAttribute("target");
			steps.add(new Step(step.getAttribute("title"), step.getTextContent().trim(), target.isEmpty() ? null : target));
		}
		if (steps.isEmpty()) {
			throw new GuideReferenceFactory.InvalidGuideException(reference.getFile() + ": a guide needs a step");
		}
	}

	public GuideReference getReference() {
		return reference;
	}

	public List<Step> getSteps() {
		return Collections.unmodifiableList(steps);
	}

	/** The first step not done, or null when the guide is finished. */
	public synchronized Step getCurrentStep() {
		for (Step step : steps) {
			if (!step.done) {
				return step;
			}
		}
		return null;
	}

	/**
	 * Performs the step's target for the user, in a context that carries this guide, and marks
	 * the step done.
	 *
	 * @return false when the target isn't on screen (registered) now, or the step has none
	 */
	public boolean perform(Step step) {
		GuideAccessible accessible = step.target == null ? null : GuideAccessibleRegistry.INSTANCE.get(step.target);
		if (accessible == null) {
			return false;
		}
		GuideContext context = new GuideContext(this);
		accessible.perform(context);
		step.returnValue = context.getReturnValue();
		setDone(step, true);
		return true;
	}

	/** What the user did finished the current step (a dialog it opened was confirmed). */
	public void completeCurrentStep() {
		Step step = getCurrentStep();
		if (step != null) {
			setDone(step, true);
		}
	}

	public void setDone(Step step, boolean done) {
		synchronized (this) {
			step.done = done;
		}
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
}
