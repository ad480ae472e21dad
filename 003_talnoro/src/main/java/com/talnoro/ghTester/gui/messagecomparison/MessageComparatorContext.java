/*
 * Holds the four comparison tree tables (left and right, header and body) together with the
 * workbench window, project and field update context that a message comparison needs. Every
 * constructor chains to the four-table constructor, because it alone can assign the final table
 * fields. The other three values are assigned afterwards. Subclasses supply the table that
 * currently has focus.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;

public abstract class MessageComparatorContext {

	/**
	 * These are final and set only by the four-table constructor. They are null for a context
	 * built from a window, project and field update context alone.
	 */
	private final MessageComparatorTreeTable m_rightHeader;
	private final MessageComparatorTreeTable m_leftHeader;
	private final MessageComparatorTreeTable m_rightBody;
	private final MessageComparatorTreeTable m_leftBody;


	/**
	 * These are not final because they are assigned after the chained constructor returns. They
	 * stay null when only the four-table constructor is used.
	 */
	private IWorkbenchWindow m_workbenchWindow;
	private Project m_project;
	private FieldUpdateContext m_fieldUpdateContext;



	public MessageComparatorContext(MessageComparatorTreeTable rightH, MessageComparatorTreeTable leftH, MessageComparatorTreeTable rightB, MessageComparatorTreeTable leftB, MessageModelStateModel headerModelStateModel, MessageModelStateModel bodyModelStateModel, IWorkbenchWindow workbenchWindow, Project p, FieldUpdateContext fieldUpdateContext) {
		this(rightH, leftH, rightB, leftB);
		m_workbenchWindow = workbenchWindow;
		m_project = p;
		m_fieldUpdateContext = fieldUpdateContext;
	}

	/**
	 * Builds a context for new tables that shares the window, project and field update context of
	 * an existing context.
	 */
	public MessageComparatorContext(MessageComparatorTreeTable rightH, MessageComparatorTreeTable leftH, MessageComparatorTreeTable rightB, MessageComparatorTreeTable leftB, MessageModelStateModel headerModelStateModel, MessageModelStateModel bodyModelStateModel, MessageComparatorContext context) {
		this(rightH, leftH, rightB, leftB);
		// The null check can only come after this(...), because a chained constructor call must be
		// the first statement.
		if(context == null){
			throw new IllegalArgumentException("@param context cannot be null");
		}

		m_workbenchWindow = context.getWorkbenchWindow();
		m_project = context.getProject();
		m_fieldUpdateContext = context.getFieldUpdateContext();
	}


	public MessageComparatorContext(IWorkbenchWindow workbenchWindow, Project p, FieldUpdateContext fieldUpdateContext) {
		// All four tables are null here, so every table getter returns null for such a context.
		this(null, null, null, null, null, null, workbenchWindow, p, fieldUpdateContext);
	}

	public MessageComparatorContext(MessageComparatorTreeTable rightH, MessageComparatorTreeTable leftH, MessageComparatorTreeTable rightB, MessageComparatorTreeTable leftB) {
		m_rightHeader = rightH;
		m_leftHeader = leftH;
		m_rightBody = rightB;
		m_leftBody = leftB;
	}

	public FieldUpdateContext getFieldUpdateContext() {
		return m_fieldUpdateContext;
	}

	public Project getProject() {
		return m_project;
	}

	public IWorkbenchWindow getWorkbenchWindow() {
		return m_workbenchWindow;
	}

	public MessageComparatorTreeTable getRightHeaderTable() {
		return m_rightHeader;
	}

	public MessageComparatorTreeTable getRightBodyTable() {
		return m_rightBody;
	}

	public MessageComparatorTreeTable getleftHeaderTable() {
		return m_leftHeader;
	}

	public MessageComparatorTreeTable getleftBodyTable() {
		return m_leftBody;
	}

	/**
	 * Each subclass decides which of the four tables, if any, the user is working in.
	 */
	public abstract MessageComparatorTreeTable getTableInFocus();

}
