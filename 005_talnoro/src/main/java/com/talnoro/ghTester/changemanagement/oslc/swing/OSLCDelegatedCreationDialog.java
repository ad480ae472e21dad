/*
 * Shows an OSLC delegated creation dialog inside a Swing dialog by embedding an SWT Browser in an
 * AWT Canvas, then reports the created work item to the user. The browser is built on the SWT
 * display thread the first time the dialog is shown. It loads a local delegate.html page and
 * installs JavaScript functions that give the page the creation URL and size hints and let it
 * report creation or cancellation. These callbacks hop back to the Swing thread, where a creation
 * replaces the browser with the new item's label and URL, and a cancellation disposes the dialog.
 * createOSLCUrl is also used to open the same page in the system browser.
 */
package com.talnoro.ghTester.changemanagement.oslc.swing;

import com.talnoro.cm.oslc.nls.GHMessages;
import com.talnoro.common.gui.SWTDispatch;
import com.talnoro.ghTester.changemanagement.oslc.OSLCCMCreationDialogDetails;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.palominolabs.http.url.UrlBuilder;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OSLCDelegatedCreationDialog extends JDialog {
	
	/**
	 * Fragment added to the creation URL; createOSLCUrl strips the leading '#' before passing it
	 * to the builder.
	 */
	public static final String OSLC_POST_MESSAGE_1_0 = "#oslc-postMessage-1.0"; 

	private final OSLCCMCreationDialogDetails creationDialogDetails;

	private final String workItemTitle;

	private final String description;

	private final JPanel contentPane = new JPanel();

	public OSLCDelegatedCreationDialog(Window parent, OSLCCMCreationDialogDetails creationDialogDetails, String workItemTitle, String workItemDescription) {

		// DEFAULT_MODALITY_TYPE makes the dialog modal, so setVisible(true) blocks its caller
		// until the dialog is disposed.
		super(parent, DEFAULT_MODALITY_TYPE);
		setTitle(GHMessages.OSLCDelegatedCreationDialog_OSLCCMdelegatedCreation);

		this.creationDialogDetails = creationDialogDetails;
		this.workItemTitle = workItemTitle;
		this.description = workItemDescription;

		// AWT host for the SWT shell; it is kept so the browser can be attached once the dialog is
		// shown.
		final Canvas canvas = new Canvas();
		buildPanel(canvas);
		setContentPane(contentPane);

		// With null details the dialog keeps its default size, and no browser is created when it
		// is shown.
		if (creationDialogDetails != null) {
			setSize(creationDialogDetails.getHintWidth(), creationDialogDetails.getHintHeight() + 32);
		}

		setLocationRelativeTo(parent);
		listenForComponentShown(canvas);
	}

	private void listenForComponentShown(final Canvas canvas) {

		// The SWT shell is attached only on first show, when the canvas is displayable and laid
		// out; showBrowser reads the canvas size at that point.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent event) {

				// Clean up the listener so we don't get called again.
				removeComponentListener(this);

				if (creationDialogDetails != null) {
					
					URI dialogURL;
					try {
						// A malformed base URL makes createOSLCUrl throw; the stack trace is
						// printed and the canvas stays empty.
						dialogURL = createOSLCUrl(
								creationDialogDetails.getUrl(),
								description, 
								workItemTitle);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					showBrowser(canvas, dialogURL);
				}
				
			}
		});
	}
	
	private  void showBrowser(final Canvas canvas, final URI dialogURL) {
		// All SWT work runs on this shared display; syncExec blocks the Swing thread until the
		// shell is built.
		final Display display = SWTDispatch.DISPLAY;
		int width = creationDialogDetails.getHintWidth();
		int height = creationDialogDetails.getHintHeight();
		// Read on the Swing thread before syncExec and used afterwards to size the shell.
		final Dimension dim = canvas.getSize();
		
		display.syncExec(new Runnable() {
			@Override
			public void run() {

				// SWT_AWT.new_Shell embeds an SWT shell in the AWT canvas; FormLayout lets the
				// browser's FormData attachments take effect.
				Shell shell = SWT_AWT.new_Shell(display, canvas);
				shell.setLayout(new FormLayout());

				final Browser browser = createBrowser(display, shell);
				
				// Closing the Swing window disposes the embedded shell through syncExec, because
				// SWT widgets may only be disposed on their display thread.
				addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						display.syncExec(new Runnable() {
							@Override
							public void run() {
								shell.dispose();
							}
						});
					}
				});
				shell.open();

				// Each function returns a fixed string to the page script: the creation URL in
				// ASCII form, and the size hints as decimal text, so a height hint of 600 becomes
				// "600".
				new GetDelegateUIValue(browser, "getDelegateURL", dialogURL.toASCIIString());
				new GetDelegateUIValue(browser, "getDelegateUIHeight", String.valueOf(height));
				new GetDelegateUIValue(browser, "getDelegateUIWidth", String.valueOf(width));
				
				// The page passes the new item's label and resource URL; a call with any other
				// number of arguments is ignored, and the script always gets null back.
				new BrowserFunction(browser, "onWorkItemCreated") {
					@Override
					public Object function(Object[] arguments) {
						
						if (arguments != null && arguments.length == 2) {
							String label = String.valueOf(arguments[0]);
							String resourceURL = String.valueOf(arguments[1]);
							onWorkItemCreation(label, resourceURL);
						}
						return null;
					}
				};

				new BrowserFunction(browser, "onWorkItemCancel") {
					@Override
					public Object function(Object[] arguments) {
						onWorkItemCreationCancelled();
						return null;
					}
				};
				
				// The functions are installed before the page loads so its scripts can find them;
				// the shell is then sized to the canvas.
				browser.setUrl(getDelegateUrl());
				shell.setSize(dim.width, dim.height);
			}
		});
	}
	
	/**
	 * Adds dc:name and dc:description only when they are not blank (null, empty or whitespace),
	 * turns description newlines into <br>, and sets the postMessage fragment. For example, title
	 * Crash with a two-line description "a" and "b" adds dc:name=Crash, dc:description=a<br>b and
	 * the fragment oslc-postMessage-1.0. A malformed base URL throws.
	 */
	public static URI createOSLCUrl(String baseDialogURL, String description, String workItemTitle) throws Exception {
	
			UrlBuilder builder = UrlBuilder.fromUrl(URI.create(baseDialogURL).toURL());
			if (StringUtils.isNotBlank(workItemTitle)) {
				builder.queryParam("dc:name", workItemTitle);
			}
			if (StringUtils.isNotBlank(description)) {
				builder.queryParam("dc:description", description.replace("\n", "<br>"));
			}
			
			builder.fragment(OSLC_POST_MESSAGE_1_0.substring(1));
			
			return URI.create(builder.toUrlString());
	}

	/**
	 * Ignores its arguments and returns the value given at construction; constructing it installs
	 * the function in the browser under the given name.
	 */
	private static class GetDelegateUIValue extends BrowserFunction
	{
		private final String value;

		public GetDelegateUIValue(Browser browser, String name, String value) {
			super(browser, name);
			this.value = value;
		}

		@Override
		public Object function(Object[] arguments) {
			return value;
		}
	}

	private void onWorkItemCreation(final String label, final String resourceURL) {

		// Called from the SWT thread by the browser callback, so the Swing rebuild is posted to
		// the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				showPostCreationElements(label, resourceURL);
			}
		});
	}

	private void showPostCreationElements(final String label, final String resourceURL) {

		// Removes the canvas and the external-open button so the summary takes over the whole
		// dialog.
		contentPane.removeAll();
		contentPane.setLayout(new BorderLayout());

		BannerPanel panel = new BannerPanel();
		panel.setTitle(GHMessages.OSLCDelegatedCreationDialog_workItemCreated);
		panel.setSubtitle(GHMessages.OSLCDelegatedCreationDialog_workItemCreatedInOSLCCMServiceProvider);

		double[][] size = { 
				{ TableLayout.PREFERRED, 5, TableLayout.FILL            }, 
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } };

		JPanel components = new JPanel(new TableLayout(size));
		components.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel workItemLabel = new JLabel(GHMessages.OSLCDelegatedCreationDialog_label);
		components.add(workItemLabel, "0, 0");

		JTextField labelTextField = new JTextField(label);
		labelTextField.setEditable(false);
		components.add(labelTextField, "2, 0");

		JLabel workItemURL = new JLabel(GHMessages.OSLCDelegatedCreationDialog_resourceUrl);
		components.add(workItemURL, "0, 2");

		JTextField urlTextField = new JTextField(resourceURL);
		urlTextField.setEditable(false);
		components.add(urlTextField, "2, 2");

		JPanel viewDoneButtons = new JPanel();
		viewDoneButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

		JPanel buttons = new JPanel();
		buttons.setLayout(new BorderLayout());
		buttons.add(viewDoneButtons, BorderLayout.EAST);

		// Opens the resource URL in the system browser when Desktop is supported, then closes the
		// dialog even if the open was skipped or failed.
		JButton launchBrowserButton = new JButton(GHMessages.OSLCDelegatedCreationDialog_viewEdit);
		launchBrowserButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (Desktop.isDesktopSupported()) {
						Desktop.getDesktop().browse(new URI(resourceURL));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				dispose();
			}
		});
		
		
		JButton finishButton = new JButton(GHMessages.OSLCDelegatedCreationDialog_finish);
		finishButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		viewDoneButtons.add(launchBrowserButton);
		viewDoneButtons.add(finishButton);

		contentPane.add(panel, BorderLayout.NORTH);
		contentPane.add(components, BorderLayout.CENTER);
		contentPane.add(buttons, BorderLayout.SOUTH);

		// pack resizes the dialog to the summary's preferred size in place of the browser-sized
		// bounds.
		pack();
		contentPane.validate();
	}

	private void buildPanel(final Canvas canvas) {

		contentPane.setLayout(new BorderLayout());
		contentPane.add(canvas, BorderLayout.CENTER);

		// Added only where Desktop is available; it rebuilds the same URL as the embedded browser
		// and shows any failure in an exception dialog.
		if (Desktop.isDesktopSupported()) {
			JButton externalButton = new JButton(com.talnoro.common.nls.GHMessages.ContentCaptureActionFactory_openExternally);
			externalButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					Desktop desktop = Desktop.getDesktop();
					try {
						URI dialogURL = createOSLCUrl(
								creationDialogDetails.getUrl(),
								description, 
								workItemTitle);
						desktop.browse(dialogURL);
					} 	catch (IOException e) {
						GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e));
					} catch (Exception e) {
						GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e));
					}
				}
			});
			contentPane.add(externalButton, BorderLayout.SOUTH);
		}
	}

	private static Browser createBrowser(final Display display, Shell shell) {
		final Browser browser = new Browser(shell, SWT.NONE);
		FormData fd_browser = new FormData();
		// Top and left attached at 0% and bottom and right at 100% stretch the browser over the
		// shell.
		fd_browser.top = new FormAttachment(0, 0);
		fd_browser.bottom = new FormAttachment(100, 0);
		fd_browser.left = new FormAttachment(0, 0);
		fd_browser.right = new FormAttachment(100, 17);
		browser.setLayoutData(fd_browser);
		// Window handling is installed on the main browser here, and initialize applies it again
		// to each popup browser.
		initialize(display, browser);
		return browser;
	}

	private void onWorkItemCreationCancelled() {

		// The cancel callback arrives on the SWT thread, so disposal is posted to the Swing
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				dispose();
			}
		});
	}

	private static String getDelegateUrl() {

		// Loaded through the class loader; FileLocator.toFileURL turns a bundle URL into a file
		// URL the browser can open, and an IOException gives null.
		URL delegateURL = OSLCDelegatedCreationDialog.class.getClassLoader().getResource(
				"/html/delegate.html"); //$NON-NLS-1$
		try {
			return FileLocator.toFileURL(delegateURL).toExternalForm();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void initialize(final Display display, final Browser browser) {

		// A page that opens a new window gets a fresh shell and browser, set up by the same
		// initialize, and handed back through event.browser.
		browser.addOpenWindowListener(new OpenWindowListener() {
			@Override
			public void open(org.eclipse.swt.browser.WindowEvent event) {
				Shell shell = new Shell(display);
				shell.setLayout(new FillLayout());
				Browser browser = new Browser(shell, SWT.NONE);
				initialize(display, browser);
				event.browser = browser;
			}
		});

		browser.addVisibilityWindowListener(new VisibilityWindowListener() {
			@Override
			public void hide(org.eclipse.swt.browser.WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				shell.setVisible(false);
			}

			@Override
			public void show(org.eclipse.swt.browser.WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				if (event.location != null)
					shell.setLocation(event.location);
				// Location and size are applied only when the page supplied them, and the
				// requested size goes through computeSize before it sets the shell size.
				if (event.size != null) {
					Point size = event.size;
					shell.setSize(shell.computeSize(size.x, size.y));
				}
				shell.open();
			}
		});

		browser.addCloseWindowListener(new CloseWindowListener() {
			@Override
			public void close(org.eclipse.swt.browser.WindowEvent event) {
				Browser browser = (Browser) event.widget;
				Shell shell = browser.getShell();
				// When the page closes its window, the shell hosting that browser is disposed.
				shell.dispose();
			}
		});
	}
}
