/*
 * Makes an action whose every call goes to whatever action delegate() returns at that moment, so
 * the target can change between calls. Reads and setters both act on the delegate's state, which
 * anyone else holding the delegate also sees. Listeners are attached to the delegate current when
 * they are added. If the delegate has changed since, removePropertyChangeListener goes to the new
 * delegate and the listener stays on the old one. A subclass changes what it shows by overriding
 * single getters.
 */
package com.talnoro.eclipse.jface.action;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeatureImplementation;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.KeyStroke;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * An action that hands every call on to the action that {@link #delegate()} returns at the time of
 * the call; a subclass overrides what it shows differently.
 */
public abstract class ForwardingAction implements IAction {

	/**
	 * Called once per forwarded call; every method dereferences the result, so it must not return
	 * null.
	 */
	protected abstract IAction delegate();

	@Override
	public void perform(com.talnoro.interactiveguides.GuideContext context) {
		// Forwards perform itself, so a delegate's own perform applies instead of Action's default
		// of calling run.
		delegate().perform(context);
	}

	@Override
	public String getId() {
		return delegate().getId();
	}

	@Override
	public void setId(final String id) {
		// Changes the delegate's id, not an id of this wrapper.
		delegate().setId(id);
	}

	@Override
	public String getText() {
		return delegate().getText();
	}

	@Override
	public void setText(final String text) {
		delegate().setText(text);
	}

	@Override
	public String getToolTipText() {
		return delegate().getToolTipText();
	}

	@Override
	public void setToolTipText(final String text) {
		delegate().setToolTipText(text);
	}

	@Override
	public String getDescription() {
		return delegate().getDescription();
	}

	@Override
	public void setDescription(final String description) {
		delegate().setDescription(description);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return delegate().getImageDescriptor();
	}

	@Override
	public void setImageDescriptor(final ImageDescriptor image) {
		delegate().setImageDescriptor(image);
	}

	@Override
	public KeyStroke getAccelerator() {
		return delegate().getAccelerator();
	}

	@Override
	public void setAccelerator(final KeyStroke accelerator) {
		delegate().setAccelerator(accelerator);
	}

	@Override
	public int getStyle() {
		return delegate().getStyle();
	}

	@Override
	public boolean isEnabled() {
		return delegate().isEnabled();
	}

	@Override
	public void setEnabled(final boolean enabled) {
		delegate().setEnabled(enabled);
	}

	@Override
	public boolean isChecked() {
		return delegate().isChecked();
	}

	@Override
	public void setChecked(final boolean checked) {
		delegate().setChecked(checked);
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return delegate().getMenuCreator();
	}

	@Override
	public void setMenuCreator(final IMenuCreator creator) {
		delegate().setMenuCreator(creator);
	}

	@Override
	public String getGuideAccessibleName() {
		return delegate().getGuideAccessibleName();
	}

	@Override
	public void setGuideAccessibleName(final String name) {
		delegate().setGuideAccessibleName(name);
	}

	@Override
	public Map<GuideAccessibleFeature, GuideAccessibleFeatureImplementation> getGuideAccessibleFeatures() {
		// Returns the delegate's map, so features put through it land in the delegate.
		return delegate().getGuideAccessibleFeatures();
	}

	@Override
	public void run() {
		// run and runWithEvent are forwarded separately; with an Action delegate that does not
		// override runWithEvent, both end in its run.
		delegate().run();
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		delegate().runWithEvent(event);
	}

	@Override
	public void addPropertyChangeListener(final IPropertyChangeListener listener) {
		// If the delegate is an Action, the events this listener gets name the delegate as their
		// source, not this wrapper.
		delegate().addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(final IPropertyChangeListener listener) {
		// Removal goes to the current delegate; a listener added while another delegate was
		// current stays on that one.
		delegate().removePropertyChangeListener(listener);
	}
}
