package com.talnoro.progressmonitor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

/** Builds a {@link ProgressDialog} step by step. */
public class ProgressDialogBuilder {

	private final ProgressPanel m_panel;
	private final String m_title;
	private final JobInfo m_info;
	private Component m_parent;
	private boolean m_topLevel;
	private long m_showDelay = -1;
	private long m_minimumShowTime;
	private boolean m_cancelEnabled = true;
	private boolean m_showExceptions = true;
	private boolean m_closeOnJobDone = true;
	private java.awt.Dialog.ModalityType m_modality;
	private String m_buttonText;
	private final List<WindowListener> m_windowListeners = new ArrayList<WindowListener>();

	public ProgressDialogBuilder(final JobInfo info) {
		m_info = info;
		m_panel = null;
		m_title = info.getTitle();
	}

	/** A dialog whose body is the panel. */
	public ProgressDialogBuilder(final ProgressPanel panel, final String title) {
		m_info = null;
		m_panel = panel;
		m_title = title;
	}

	public ProgressDialogBuilder parent(final Component parent) {
		m_parent = parent;
		return this;
	}

	public ProgressDialogBuilder parent(final Window parent) {
		m_parent = parent;
		return this;
	}

	/** The dialog has no owner, so it gets its own entry among the desktop's windows. */
	public ProgressDialogBuilder makeTopLevelDialog() {
		m_topLevel = true;
		return this;
	}

	/** @see ProgressDialog#setDelay(long, long) */
	public ProgressDialogBuilder delays(final long showDelay, final long minimumShowTime) {
		m_showDelay = showDelay;
		m_minimumShowTime = minimumShowTime;
		return this;
	}

	/** The dialog offers no Cancel button. */
	public ProgressDialogBuilder disableButton() {
		m_cancelEnabled = false;
		return this;
	}

	public ProgressDialogBuilder showExceptions(final boolean show) {
		m_showExceptions = show;
		return this;
	}

	/** The dialog stays open when the job is done; its panel closes it. */
	public ProgressDialogBuilder disableCloseOnJobDone() {
		m_closeOnJobDone = false;
		return this;
	}

	/** The dialog blocks as the type says, instead of blocking the application. */
	public ProgressDialogBuilder modality(final java.awt.Dialog.ModalityType modality) {
		m_modality = modality;
		return this;
	}

	/** The Cancel button shows this text instead (Stop, say); it still cancels the job. */
	public ProgressDialogBuilder overrideButtonText(final String text) {
		m_buttonText = text;
		return this;
	}

	public ProgressDialogBuilder withWindowListener(final WindowListener listener) {
		m_windowListeners.add(listener);
		return this;
	}

	public ProgressDialog build() {
		final Component parent = m_topLevel ? null : m_parent;
		final ProgressDialog dialog = m_panel == null ? new ProgressDialog(parent, m_info) : new ProgressDialog(parent, m_panel, m_title);
		if (m_showDelay >= 0) {
			dialog.setDelay(m_showDelay, m_minimumShowTime);
		}
		if (!m_cancelEnabled) {
			dialog.disableCancel();
		}
		if (m_modality != null) {
			dialog.setModalityType(m_modality);
		}
		if (m_buttonText != null) {
			dialog.setButtonText(m_buttonText);
		}
		dialog.setShowExceptions(m_showExceptions);
		dialog.setCloseOnJobDone(m_closeOnJobDone);
		for (final WindowListener listener : m_windowListeners) {
			dialog.addWindowListener(listener);
		}
		if (m_topLevel && m_parent != null) {
			dialog.setLocationRelativeTo(m_parent);
		}
		return dialog;
	}
}
