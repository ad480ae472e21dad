package com.talnoro.eclipse.jface.action;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeatureImplementation;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareAction;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.KeyStroke;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * A command of the workbench, shown in menus and tool bars: its text, tool tip, image,
 * accelerator, style and state. Changes of these are told to the property listeners under the
 * property names below.
 */
public interface IAction extends GuideAwareAction {

	int AS_UNSPECIFIED = 0;
	int AS_PUSH_BUTTON = 1;
	int AS_CHECK_BOX = 2;
	int AS_DROP_DOWN_MENU = 4;
	int AS_RADIO_BUTTON = 8;

	String TEXT = "text"; //$NON-NLS-1$
	String TOOL_TIP_TEXT = "toolTipText"; //$NON-NLS-1$
	String IMAGE = "image"; //$NON-NLS-1$
	String ENABLED = "enabled"; //$NON-NLS-1$
	String CHECKED = "checked"; //$NON-NLS-1$
	String RESULT = "result"; //$NON-NLS-1$

	String getId();

	void setId(String id);

	String getText();

	void setText(String text);

	String getToolTipText();

	void setToolTipText(String text);

	String getDescription();

	void setDescription(String description);

	ImageDescriptor getImageDescriptor();

	void setImageDescriptor(ImageDescriptor image);

	KeyStroke getAccelerator();

	void setAccelerator(KeyStroke accelerator);

	int getStyle();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	boolean isChecked();

	void setChecked(boolean checked);

	/** @return what fills the drop-down menu of an {@link #AS_DROP_DOWN_MENU} action, or null */
	IMenuCreator getMenuCreator();

	void setMenuCreator(IMenuCreator creator);

	String getGuideAccessibleName();

	void setGuideAccessibleName(String name);

	Map<GuideAccessibleFeature, GuideAccessibleFeatureImplementation> getGuideAccessibleFeatures();

	void run();

	void runWithEvent(ActionEvent event);

	void addPropertyChangeListener(IPropertyChangeListener listener);

	void removePropertyChangeListener(IPropertyChangeListener listener);
}
