package com.talnoro.eclipse.ui;

/** A perspective as the workbench knows it. */
public interface IPerspectiveDescriptor {

	String getId();

	String getLabel();
}
