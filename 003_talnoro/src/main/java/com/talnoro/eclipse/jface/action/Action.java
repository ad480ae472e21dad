/*
 * Holds an action's presentation state, its guide accessible name and features, and the listeners
 * that follow it. Only setText, setToolTipText, setImageDescriptor, setEnabled and setChecked send
 * events; id, description, accelerator, style and menu creator change silently, so widgets already
 * built from the action keep the old values. Every event goes through firePropertyChange(String,
 * Object, Object), which drops a change whose old and new values are equal, except for RESULT
 * events. The started and complete events let listeners tell when a run begins and ends.
 */
package com.talnoro.eclipse.jface.action;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeatureImplementation;

import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * The base of the workbench's actions. runWithEvent calls run; a subclass overrides either. Each
 * change of the text, tool tip, image, enablement or check state is told to the listeners, so
 * the menu items and buttons built from the action follow it.
 */
public abstract class Action implements IAction {

	/**
	 * A copy-on-write list lets a listener add or remove listeners while an event is being sent;
	 * the loop sees the list as it was when sending began.
	 */
	private final List<IPropertyChangeListener> m_listeners = new CopyOnWriteArrayList<IPropertyChangeListener>();
	/**
	 * One implementation per feature: putting a feature again replaces the earlier implementation.
	 */
	private final Map<GuideAccessibleFeature, GuideAccessibleFeatureImplementation> m_features = new EnumMap<GuideAccessibleFeature, GuideAccessibleFeatureImplementation>(
			GuideAccessibleFeature.class);
	private String m_id;
	private String m_text;
	private String m_toolTipText;
	private String m_description;
	private ImageDescriptor m_image;
	private KeyStroke m_accelerator;
	/**
	 * Starts as a push button; setMenuCreator with a non-null creator switches it to a drop-down.
	 */
	private int m_style = AS_PUSH_BUTTON;
	private boolean m_enabled = true;
	private boolean m_checked;
	private IMenuCreator m_menuCreator;
	private String m_guideAccessibleName;

	protected Action() {
	}

	protected Action(final String text) {
		m_text = text;
	}

	protected Action(final String text, final ImageDescriptor image) {
		m_text = text;
		m_image = image;
	}

	@Override
	public String getId() {
		return m_id;
	}

	@Override
	public void setId(final String id) {
		m_id = id;
	}

	@Override
	public String getText() {
		return m_text;
	}

	@Override
	public void setText(final String text) {
		final String old = m_text;
		m_text = text;
		firePropertyChange(TEXT, old, text);
	}

	@Override
	public String getToolTipText() {
		return m_toolTipText;
	}

	@Override
	public void setToolTipText(final String text) {
		final String old = m_toolTipText;
		m_toolTipText = text;
		firePropertyChange(TOOL_TIP_TEXT, old, text);
	}

	@Override
	public String getDescription() {
		return m_description;
	}

	@Override
	public void setDescription(final String description) {
		m_description = description;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return m_image;
	}

	@Override
	public void setImageDescriptor(final ImageDescriptor image) {
		final ImageDescriptor old = m_image;
		m_image = image;
		firePropertyChange(IMAGE, old, image);
	}

	@Override
	public KeyStroke getAccelerator() {
		return m_accelerator;
	}

	@Override
	public void setAccelerator(final KeyStroke accelerator) {
		// Sends no event, so a changed accelerator reaches only widgets built afterwards.
		m_accelerator = accelerator;
	}

	@Override
	public int getStyle() {
		return m_style;
	}

	/**
	 * Sends no event; ActionContributionItem reads the style only when it builds a widget.
	 */
	public void setStyle(final int style) {
		m_style = style;
	}

	@Override
	public boolean isEnabled() {
		return m_enabled;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		final boolean old = m_enabled;
		m_enabled = enabled;
		firePropertyChange(ENABLED, old, enabled);
	}

	@Override
	public boolean isChecked() {
		return m_checked;
	}

	@Override
	public void setChecked(final boolean checked) {
		final boolean old = m_checked;
		m_checked = checked;
		firePropertyChange(CHECKED, old, checked);
	}

	@Override
	public IMenuCreator getMenuCreator() {
		return m_menuCreator;
	}

	@Override
	public void setMenuCreator(final IMenuCreator creator) {
		m_menuCreator = creator;
		// A null creator leaves the style unchanged, so a drop-down action without a creator is
		// built as a plain menu item.
		if (creator != null) {
			m_style = AS_DROP_DOWN_MENU;
		}
	}

	@Override
	public String getGuideAccessibleName() {
		return m_guideAccessibleName;
	}

	@Override
	public void setGuideAccessibleName(final String name) {
		m_guideAccessibleName = name;
	}

	@Override
	public Map<GuideAccessibleFeature, GuideAccessibleFeatureImplementation> getGuideAccessibleFeatures() {
		// Returns the live map, not a copy, so changes made through it show in this action.
		return m_features;
	}

	public void setGuideAccessibleFeature(final GuideAccessibleFeature feature, final GuideAccessibleFeatureImplementation implementation) {
		m_features.put(feature, implementation);
	}

	@Override
	public void run() {
	}

	/**
	 * A guide performs an action by running it.
	 */
	@Override
	public void perform(com.talnoro.interactiveguides.GuideContext context) {
		run();
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		run();
	}

	/** Tells the listeners that the action has started its work. */
	protected void fireActionStarted() {
		// Old and new values are both null, so this event gets through only because RESULT is
		// exempt from the equality check.
		firePropertyChange(RESULT, null, null);
	}

	/** Tells the listeners that the action has finished its work. */
	protected void fireActionComplete() {
		// A new value of TRUE tells completion apart from the start event, whose new value is
		// null.
		firePropertyChange(RESULT, null, Boolean.TRUE);
	}

	@Override
	public void addPropertyChangeListener(final IPropertyChangeListener listener) {
		m_listeners.add(listener);
	}

	@Override
	public void removePropertyChangeListener(final IPropertyChangeListener listener) {
		m_listeners.remove(listener);
	}

	protected void firePropertyChange(final String property, final Object oldValue, final Object newValue) {
		// Objects.equals handles null, and booleans arrive boxed: setEnabled(true) on an enabled
		// action compares true with true and sends nothing.
		if (RESULT.equals(property) || !Objects.equals(oldValue, newValue)) {
			firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
		}
	}

	protected void firePropertyChange(final PropertyChangeEvent event) {
		// Listeners run in the order they were added, on the thread that made the change.
		for (final IPropertyChangeListener listener : m_listeners) {
			listener.propertyChange(event);
		}
	}
}
