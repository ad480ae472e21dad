/*
 * Builds the last page of the support wizard, whose two buttons either save a support zip or open
 * the mail client. Saving asks for a target file, starting in the project root. writeSupportZip
 * then reads the FILE_LIST, JVM_PROPS, TP_PROPS, CONSOLE_OUTPUT and INCLUDE_CONSOLE_OUTPUT
 * attributes that earlier pages put in the shared WizardContext, and writes each one that is
 * present as an entry. A failed write shows its message in an error dialog instead of propagating.
 */
package com.talnoro.ghTester.gui.wizards.support;

import com.talnoro.ghTester.gui.wizards.picture.FinalWizardPanel;
import com.talnoro.ghTester.project.core.Project;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Last page of the support wizard: saves what the earlier pages gathered (the chosen files, the
 * JVM and third-party properties and, when asked for, the console output) into one zip file, and
 * opens the mail client so that the zip can be sent.
 */
public class SupportFinalWizardPanel extends FinalWizardPanel {

	private static final long serialVersionUID = 1L;

	private final Project m_project;

	public SupportFinalWizardPanel(Project project) {
		m_project = project;
	}

	@Override
	public JPanel getContentPanel() {
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createTitledBorder("Support File Creation"));
		JTextArea text = new JTextArea("Save the support details to a zip file, then send it by email.");
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setBackground(getBackground());
		content.add(text, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton save = new JButton("Save to file...");
		save.addActionListener(e -> X_saveToFile());
		JButton email = new JButton("Create Email...");
		// An empty address opens a message with no recipient, so the user fills it in and attaches
		// the zip.
		email.addActionListener(e -> launchEmail(""));
		buttons.add(save);
		buttons.add(email);
		content.add(buttons, BorderLayout.SOUTH);
		return content;
	}

	private void X_saveToFile() {
		JFileChooser chooser = new JFileChooser(m_project.getProjectRootPath());
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "support.zip"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Closing the stream in try-with-resources writes the end of the zip, and it still runs
		// when an entry throws an IOException.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(chooser.getSelectedFile()))) {
			writeSupportZip(zip);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Support File Creation", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes each chosen file under its own name, then jvm.properties, thirdparty.properties and,
	 * when INCLUDE_CONSOLE_OUTPUT is set, console.txt.
	 */
	void writeSupportZip(ZipOutputStream zip) throws IOException {
		List<?> files = (List<?>) getWizardContext().getAttribute("FILE_LIST");
		if (files != null) {
			for (Object file : files) {
				// Only the file name is kept. Two chosen files with the same name give a duplicate
				// entry, which ZipOutputStream rejects with a ZipException; that exception is an
				// IOException and so reaches the error dialog.
				zip.putNextEntry(new ZipEntry(((File) file).getName()));
				Files.copy(((File) file).toPath(), zip);
				zip.closeEntry();
			}
		}
		// A missing property set writes no entry rather than an empty one.
		X_putProperties(zip, "jvm.properties", (Properties) getWizardContext().getAttribute("JVM_PROPS"));
		X_putProperties(zip, "thirdparty.properties", (Properties) getWizardContext().getAttribute("TP_PROPS"));
		String console = (String) getWizardContext().getAttribute("CONSOLE_OUTPUT");
		// Console text is included only when the flag is Boolean.TRUE and the text exists; it is
		// written as UTF-8.
		if (Boolean.TRUE.equals(getWizardContext().getAttribute("INCLUDE_CONSOLE_OUTPUT")) && console != null) {
			zip.putNextEntry(new ZipEntry("console.txt"));
			zip.write(console.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
	}

	private static void X_putProperties(ZipOutputStream zip, String name, Properties properties) throws IOException {
		if (properties != null) {
			zip.putNextEntry(new ZipEntry(name));
			OutputStream out = zip;
			// Properties.store flushes but does not close the stream, so the zip stays open for
			// later entries. The null comment leaves only the timestamp line above the properties.
			properties.store(out, null);
			zip.closeEntry();
		}
	}

	/**
	 * Opens the desktop's mail client with a new message to the given addresses (may be empty).
	 */
	public static void launchEmail(String to) {
		try {
			// URLEncoder turns spaces into "+", which are changed to "%20" for the mailto URI, so
			// "a b" becomes "a%20b". A null or blank input gives an empty string and takes the
			// branch with no address.
			String address = URLEncoder.encode(to == null ? "" : to.trim(), StandardCharsets.UTF_8.name()).replace("+", "%20");
			if (address.isEmpty()) {
				Desktop.getDesktop().mail();
			} else {
				Desktop.getDesktop().mail(new URI("mailto:" + address));
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Unable to open the mail client: " + ex.getMessage(), "Email", JOptionPane.ERROR_MESSAGE);
		}
	}
}
