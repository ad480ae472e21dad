package com.talnoro.eclipse.ui;

import com.talnoro.eclipse.ui.utils.IPropertyListener;

import java.awt.Image;

import javax.swing.JComponent;

/** An editor of the editors' area, editing one input. */
public interface IEditorPart extends IWorkbenchPart {

	/** Called once, before the part control is created. */
	void init(IEditorSite site, IEditorInput input);

	IEditorInput getEditorInput();

	String getTitle();

	String getTitleToolTip();

	Image getTitleImage();

	boolean isDirty();

	/** @return whether the input was saved */
	boolean doSave();

	/** Told when the editor's dirty state changes. */
	void addPropertyListener(IPropertyListener listener);

	void removePropertyListener(IPropertyListener listener);

	/** @return the component that takes the focus when the editor comes to the front */
	JComponent getDefaultFocusComponent();
}
