package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.talnoro.interactiveguides.GuideModel;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleRegistry;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;

/**
 * The program's standard dialog: the caller's content above a bar with a Help button on the left
 * and OK and Cancel on the right. Type {@link #OK_CANCEL} shows both; type {@link #CLOSE_ONLY}
 * shows one button that closes the dialog. Escape and the window's close box cancel.
 * {@link #wasCancelled()} tells whether the dialog was closed by OK.
 */
public class GHGenericDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public static final int OK_CANCEL = 0;
	public static final int CLOSE_ONLY = 1;
	/** Only the cancel button, which closes the dialog. */
	public static final int CANCEL_ONLY = 2;

	/**
	 * Hears OK before the dialog closes.
	 */
	public interface OkListener {
		/**
		 * @param errors add a message to it to show the user why OK is refused.
		 * @return false to keep the dialog open.
		 */
		boolean onOk(GHGenericDialog dialog, List<String> errors);
	}

	protected LeftAndRightSidePanel m_buttonPanel;
	protected JButton m_jbHelp;

	private final int m_type;
	private final JPanel m_content = new JPanel(new BorderLayout());
	private final List<OkListener> m_okListeners = new ArrayList<OkListener>();
	private JButton m_okButton;
	private JButton m_cancelButton;
	private boolean m_cancelled = true;
	private Runnable m_onCancel;
	private String m_guideAccessibleRootName;
	private GuideModel m_guideModel;

	public GHGenericDialog(Component owner, String title, int type) {
		this(owner, title, type, false);
	}

	public GHGenericDialog(Component owner, String title, int type, boolean modal) {
		super(GeneralGUIUtils.getWindowForParent(owner), title, modal ? Dialog.ModalityType.APPLICATION_MODAL
				: Dialog.ModalityType.MODELESS);
		m_type = type;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel outer = new JPanel(new BorderLayout());
		outer.add(m_content, BorderLayout.CENTER);
		super.setContentPane(outer);
		outer.add(buildButtonPanel(), BorderLayout.SOUTH);
		if (m_okButton != null) {
			getRootPane().setDefaultButton(m_okButton);
		}
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onCancel();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
	}

	/**
	 * While the dialog is open, interactive guides find its registered parts under
	 * "rootName.…" ({@link #setGuideAccessibleRootName}).
	 */
	public void enableGuideAccessibleRegistration() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				GuideAccessibles.registerTree(getRootPane(), new RegistrationContext(GuideAccessibleRegistry.INSTANCE, m_guideAccessibleRootName));
			}

			@Override
			public void windowClosed(WindowEvent e) {
				if (m_guideAccessibleRootName != null) {
					GuideAccessibleRegistry.INSTANCE.removeTree(m_guideAccessibleRootName);
				}
			}
		});
	}

	/**
	 * The guide whose current step opened the dialog (null for none): closing the dialog by OK
	 * completes that step.
	 */
	public void setGuideModel(GuideModel guideModel) {
		m_guideModel = guideModel;
	}

	public void setGuideAccessibleRootName(String rootName) {
		m_guideAccessibleRootName = rootName;
	}

	/**
	 * @return a dialog of the given type showing the panel under the banner (none when null).
	 */
	public static GHGenericDialog createDialog(Component owner, JComponent panel, String title,
			BannerPanel.BannerBuilder banner, int type) {
		GHGenericDialog dialog = new GHGenericDialog(owner, title, type, true);
		if (banner != null) {
			dialog.add(banner.build(), BorderLayout.NORTH);
		}
		dialog.add(panel, BorderLayout.CENTER);
		dialog.pack();
		GeneralGUIUtils.resizeDialogToFitInScreen(dialog);
		GeneralGUIUtils.centreOnParent(dialog, owner);
		return dialog;
	}

	public static GHGenericDialog createDialog(Component owner, JComponent panel, String title, BannerPanel.BannerBuilder banner) {
		return createDialog(owner, panel, title, banner, OK_CANCEL);
	}

	public static GHGenericDialog createOKCancelDialog(Component owner, JComponent panel, String title,
			BannerPanel.BannerBuilder banner) {
		return createDialog(owner, panel, title, banner, OK_CANCEL);
	}

	/**
	 * @param onCancel run when the dialog is cancelled.
	 */
	public static GHGenericDialog createOKCancelDialog(Component owner, JComponent panel, String title,
			BannerPanel.BannerBuilder banner, Runnable onCancel) {
		GHGenericDialog dialog = createDialog(owner, panel, title, banner, OK_CANCEL);
		dialog.m_onCancel = onCancel;
		return dialog;
	}

	/**
	 * Shows the panel in a modal OK/Cancel dialog.
	 * @return true when the user chose OK.
	 */
	public static boolean showAsOKCancelDialog(Component owner, JComponent panel, String title, BannerPanel.BannerBuilder banner) {
		GHGenericDialog dialog = createOKCancelDialog(owner, panel, title, banner);
		dialog.setVisible(true);
		return !dialog.wasCancelled();
	}

	/**
	 * Builds the button bar; a subclass may build its own from {@link #addOkButton()},
	 * {@link #addCancelButton()} and {@link #m_jbHelp}.
	 */
	protected JPanel buildButtonPanel() {
		m_buttonPanel = new LeftAndRightSidePanel();
		m_jbHelp = HelpGUIUtils.createHelpButton(getRootPane());
		m_jbHelp.setVisible(false);
		m_buttonPanel.addToLeftSide(m_jbHelp);
		if (m_type != CANCEL_ONLY) {
			addOkButton();
		}
		if (m_type == OK_CANCEL || m_type == CANCEL_ONLY) {
			addCancelButton();
		}
		return m_buttonPanel;
	}

	protected void addOkButton() {
		m_okButton = new JButton(UIManager.getString(m_type == CLOSE_ONLY ? "InternalFrameTitlePane.closeButtonText"
				: "OptionPane.okButtonText"));
		m_okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOK();
			}
		});
		m_buttonPanel.addToRightSide(m_okButton);
	}

	protected void addCancelButton() {
		m_cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		m_cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		m_buttonPanel.addToRightSide(m_cancelButton);
	}

	/**
	 * The caller's content goes here, not around the button bar.
	 */
	@Override
	public java.awt.Container getContentPane() {
		return m_content;
	}

	/**
	 * Asks each OK listener; when all agree, closes as not cancelled, else shows their messages and
	 * stays open.
	 */
	protected void onOK() {
		List<String> errors = new ArrayList<String>();
		for (OkListener l : new ArrayList<OkListener>(m_okListeners)) {
			if (!l.onOk(this, errors)) {
				if (!errors.isEmpty()) {
					JOptionPane.showMessageDialog(this, String.join("\n", errors), getTitle(), JOptionPane.WARNING_MESSAGE);
				}
				return;
			}
		}
		m_cancelled = false;
		dispose();
		if (m_guideModel != null) {
			m_guideModel.completeCurrentStep();
		}
	}

	protected void onCancel() {
		m_cancelled = true;
		if (m_onCancel != null) {
			m_onCancel.run();
		}
		dispose();
	}

	public void addOkListener(OkListener listener) {
		m_okListeners.add(listener);
	}

	public boolean wasCancelled() {
		return m_cancelled;
	}

	public void setCancelled(boolean cancelled) {
		m_cancelled = cancelled;
	}

	/**
	 * The OK button; in a {@link #CLOSE_ONLY} dialog, the close button. Null when a subclass's bar has none.
	 */
	public JButton getOKButton() {
		return m_okButton;
	}

	public JButton getCancelButton() {
		return m_cancelButton;
	}

	public void setOKButtonString(String text) {
		if (m_okButton != null) {
			m_okButton.setText(text);
		}
	}

	/** OK is enabled only while the dialog's content is free of errors. */
	public void errorStateChange(boolean inErrorState) {
		if (m_okButton != null) {
			m_okButton.setEnabled(!inErrorState);
		}
	}

	public void setCancelButtonString(String text) {
		if (m_cancelButton != null) {
			m_cancelButton.setText(text);
		}
	}

	public void setCancelButtonMnemonic(char mnemonic) {
		if (m_cancelButton != null) {
			m_cancelButton.setMnemonic(mnemonic);
		}
	}

	/** The bar of the dialog's buttons, for a subclass or caller to add its own. */
	public LeftAndRightSidePanel getDialogButtonPanel() {
		return m_buttonPanel;
	}

	public void setOKButtonMnemonic(char mnemonic) {
		if (m_okButton != null) {
			m_okButton.setMnemonic(mnemonic);
		}
	}

	public void showHelpButton(boolean show) {
		if (m_jbHelp != null) {
			m_jbHelp.setVisible(show);
		}
	}
}
