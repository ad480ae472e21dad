/*
 * Runs the last batch-wizard step. Entering the page starts a background worker that turns the
 * selected assets into a folder tree, writes HTML and image previews for each asset into a fresh
 * temp folder, and builds an XML document of the project's environments and that tree. The worker
 * then serializes the document to the context's results file. It reports through publish: strings
 * starting with '*' are log lines only, other strings are per-asset lines that also advance the
 * progress bar, and one marker string restores the wizard buttons. The bar maximum is set to the
 * selected asset count before the worker starts, and cancellation is checked between the worker's
 * stages.
 */
package com.talnoro.ghTester.mercury.resourceselection.batch;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.mercury.resourceselection.QCConstants;
import com.talnoro.ghTester.mercury.resourceselection.QCFileUtilities;
import com.talnoro.utils.throwable.ExceptionUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultCaret;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProgressPage extends AbstractBatchWizardPage {

	private final JProgressBar progressBar = new JProgressBar();
	/**
	 * Show the bar's current value and maximum inside the "Asset (x of y)" line; the bar's change
	 * listener keeps them in sync.
	 */
	private final JLabel incrementLbl = new JLabel("0");
	private final JLabel totalLbl = new JLabel("0");
	private final JTextArea output = new JTextArea();
	/**
	 * A new worker is created on each Next press; onCancel cancels whichever one was started last.
	 */
	private XMLGenerationTask task;


	public ProgressPage(BatchWizardContext ctx) {
		super(ctx);

		X_initUI();
	}

	private void X_initUI() {
		progressBar.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// A maximum below 1, as left by clear(), means no asset count is known yet, so the
				// bar animates instead of showing a fraction.
				if (progressBar.getMaximum() < 1) {
					progressBar.setIndeterminate(true);
				} else {
					progressBar.setIndeterminate(false);
				}
				incrementLbl.setText(Integer.toString(progressBar.getValue()));
				totalLbl.setText(Integer.toString(progressBar.getMaximum()));
			}
		});
		// Keeps the default preferred width but fixes the height at 25 pixels.
		progressBar.setPreferredSize(new Dimension(progressBar.getPreferredSize().width, 25));

		output.setEditable(false);
		output.setLineWrap(false);
		output.setWrapStyleWord(false);
		output.setFont(new Font(LookAndFeelPreferences.getMonospacedFontPref(), Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()));
		((DefaultCaret) output.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		JLabel startLbl = new JLabel("Asset (");
		JLabel ofLbl = new JLabel(" of ");
		JLabel parenLbl = new JLabel(")");

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		topPanel.add(startLbl);
		topPanel.add(incrementLbl);
		topPanel.add(ofLbl);
		topPanel.add(totalLbl);
		topPanel.add(parenLbl);

		// Columns are a 5px margin, the filling content column and a 5px margin. Rows are a
		// margin, the label row, a 1px gap, the bar row, a 5px gap, the filling output row and a
		// margin. The cells "1,1", "1,3" and "1,5" place the three parts in column 1.
		panel.setLayout(new TableLayout(
				new double[][] {
						{ 5, TableLayout.FILL, 5 },
						{ 5, TableLayout.PREFERRED, 1, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 } }));

		panel.add(topPanel, "1,1");
		panel.add(progressBar, "1,3");
		panel.add(new JScrollPane(output), "1,5");

		clear();
	}

	@Override
	public String getCaption() {
		return "Please wait while the data is gathered from the RIT project.";
	}

	@Override
	public boolean invokedFromNextButton() {
		// Setting the maximum fires the change listener. For example, 3 selected assets make the
		// bar determinate over 0..3 and the label read "Asset (0 of 3)".
		clear();
		ctx.getBackButton().setEnabled(false);
		ctx.getNextButton().setEnabled(false);
		ctx.getCloseButton().setEnabled(true);
		ctx.getCloseButton().setText("Cancel");
		progressBar.setMaximum(ctx.getSelectedAssets().size());
		try {
			task = new XMLGenerationTask();
			task.execute();
		} catch (ParserConfigurationException e) {
			JOptionPane.showMessageDialog(panel, "Failed to generate a UUID for temp folder.", "Error", JOptionPane.ERROR_MESSAGE);
		}
		return true;
	}

	@Override
	public void onCancel() {
		// cancel(true) interrupts the worker, whose isCancelled checks then stop it. The buttons
		// are restored right away here because a cancelled worker returns before publishing the
		// done marker.
		task.cancel(true);
		updateUIWhenDone();
	}

	@Override
	public boolean invokedFromBackButton() {
		return true;
	}

	@Override
	public boolean canGoNext() {
		// There is no page after this one, so Next closes the wizard with QC_RETVAL_PROCESSED_OK
		// and returns false.
		ctx.closeWizard(QCConstants.QC_RETVAL_PROCESSED_OK);
		return false;
	}

	/**
	 * The maximum is set to 0 after the value, so the listener switches the bar to indeterminate
	 * and both labels read 0.
	 */
	private void clear() {
		output.setText("");
		progressBar.setValue(0);
		progressBar.setMaximum(0);
		progressBar.setMinimum(0);
	}

	/**
	 * Reached from process when the done marker arrives, or directly from onCancel.
	 */
	private void updateUIWhenDone() {
		ctx.getBackButton().setEnabled(true);
		ctx.getNextButton().setEnabled(true);
		ctx.getCloseButton().setText("Close");
		ctx.getCloseButton().setEnabled(true);
	}

	/**
	 * Tree built from the selections. Folder nodes carry only a name, and asset leaves carry a
	 * name and a component ID. A folder node is only created just before a child is added under
	 * it, so in a built tree isLeaf tells assets from folders.
	 */
	private static class AssetNode {
		private List<AssetNode> children = null;
		private final String name;
		private String id;

		private AssetNode(String name) {
			this.name = name;
		}

		private AssetNode(String name, String id) {
			this.name = name;
			this.id = id;
		}

		/**
		 * The list is created on first use. Folder lookups happen in createNodes; an asset leaf is
		 * appended here even if a sibling has the same name.
		 */
		public void addChild(AssetNode child) {
			if (children == null) {
				children = new ArrayList<AssetNode>();
			}
			children.add(child);
		}

		public boolean isLeaf() {
			if (children == null) {
				return true;
			} else {
				return false;
			}
		}

		public List<AssetNode> getChildren() {
			return children;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}
	}

	private class XMLGenerationTask extends SwingWorker<List<String>, String> {

		/**
		 * A random UUID gives each worker its own directory under java.io.tmpdir. The constructor
		 * creates it on the calling thread, before execute.
		 */
		private final File tempFolder = new File(System.getProperty("java.io.tmpdir"), "RIT-" + UUID.randomUUID().toString());

		/**
		 * Published last, by identity, so the buttons are restored on the UI thread after every
		 * earlier log line has been shown.
		 */
		private final String uiDoneMarker = new String("*");

		private XMLGenerationTask() throws ParserConfigurationException {
			super();
			tempFolder.mkdirs();
		}

		@Override
		protected List<String> doInBackground() throws Exception {
			try {
				AssetNode rootAsset = processData();
				if (isCancelled()) { return null; }
				Document dom = createDocument();
				Element root = dom.getDocumentElement();
				if (isCancelled()) { return null; }
				addEnvironments(dom, root);
				if (isCancelled()) { return null; }
				addAssets(dom, root, rootAsset);
				if (isCancelled()) { return null; }
				writeFile(dom);
				publish("*Processing complete.");
				publish(uiDoneMarker);
			} catch (Throwable t) {
				publishThrowable("An unexpected error occurred while processing the data:", t);
				publish(uiDoneMarker);
			}
			return null;
		}

		private Document createDocument() {
			Document dom = null;
			try {
				publish("*Setting up DOM for project: " + ctx.getProject().getProjectFilePath());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				dom = builder.newDocument();

				// Root element "Project" with the project path. Environments and then Folders are
				// appended to it by the later stages.
				Element root = dom.createElement("Project");
				root.setAttribute("path", ctx.getProject().getProjectFilePath());
				dom.appendChild(root);
			} catch (Throwable t) {
				publishThrowable("Failed to create an XML Document.", t);
			}
			return dom;
		}

		private void publishThrowable(String message, Throwable t) {
			// Publishes two chunks, the message and the stack trace. Both are starred, so neither
			// advances the progress bar.
			publish("*ERROR - " + message, "*" + ExceptionUtils.getStackTrace(t));
		}

		private void addAssets(Document dom, Element root, AssetNode rootAsset) {
			Element folders = dom.createElement("Folders");
			createAssetRecursively(dom, folders, rootAsset);
			root.appendChild(folders);
		}

		/**
		 * A leaf becomes an "Asset" element with id, name and, when the item is found, image and
		 * html paths. It publishes an unstarred line, so each asset moves the bar by one. A folder
		 * becomes a "Folder" element and recurses into its children. For example, selections under
		 * Root/F named a and b give Folder Root > Folder F > Asset a, Asset b, and the bar goes to
		 * 2 of 2.
		 */
		private void createAssetRecursively(Document dom, Element parent, AssetNode assetNode) {
			Element assetElement;
			if (assetNode.isLeaf()) {
				publish("Adding asset: " + assetNode.getName());
				assetElement = dom.createElement("Asset");
				assetElement.setAttribute("id", assetNode.getId());

				try {
					// createTempFile picks unique names inside tempFolder. Only the file names,
					// together with tempFolder, are handed to refreshHTMLFile.
					File htmlFile = File.createTempFile("RIT", ".html", tempFolder);
					File imageFile = File.createTempFile("RIT", ".jpg", tempFolder);
					IApplicationItem item = ctx.getProject().getApplicationModel().getItem(assetNode.getId());
					// If no application item matches the ID, the Asset element keeps only its id
					// and name attributes.
					if (item != null) {
						QCFileUtilities.refreshHTMLFile(tempFolder, ctx.getProject(), item, htmlFile.getName(), imageFile.getName());
						assetElement.setAttribute("image", imageFile.getAbsolutePath());
						assetElement.setAttribute("html", htmlFile.getAbsolutePath());
					} else {
						publish(String.format("*ERROR - Unable to store preview for test asset: [%s]. Asset ID was not found in project.", assetNode.getName()));
					}
				} catch (IOException e) {
					publish(String.format("*ERROR - Unable to store preview for test asset: [%s]. Failed to create temp file in folder: %s", assetNode.getName(), tempFolder));
				}
			} else {
				assetElement = dom.createElement("Folder");
			}
			assetElement.setAttribute("name", assetNode.getName());
			parent.appendChild(assetElement);

			if (!assetNode.isLeaf()) {
				for (AssetNode child : assetNode.getChildren()) {
					// Checked before each child, so a cancel stops the tree partway through.
					if (isCancelled()) { return; }
					createAssetRecursively(dom, assetElement, child);
				}
			}
		}

		/**
		 * Adds one Environment element per registry ID, named by its display name. The filename
		 * attribute is added only when the backing store finds a file for that ID.
		 */
		private void addEnvironments(Document dom, Element root) {
			Element envs = dom.createElement("Environments");

			EnvironmentRegistry reg = ctx.getProject().getEnvironmentRegistry();
			IApplicationItemBackingStore store = ctx.getProject().getApplicationModel().getBackingStore();
			for (String id : reg.getEnvironmentIDs()) {
				if (isCancelled()) { return; }
				String name = reg.getEnvironmentDisplayName(id);
				publish("*Adding environment: " + name);

				Element env = dom.createElement("Environment");
				env.setAttribute("name", name);

				IFile file = store.findFileWithId(id);
				if (file != null) {
					env.setAttribute("filename", file.getName());
				}

				envs.appendChild(env);
			}
			root.appendChild(envs);
		}

		private AssetNode processData() {
			publish("*Processing raw data");
			List<IComponentNode> selections = ctx.getSelectedAssets();
			// The tree root is named after the topmost ancestor of the first selection; every
			// selection is then merged under it.
			AssetNode root = new AssetNode(getRootFolderName(selections.get(0)));
			for (IComponentNode selection : selections) {
				if (isCancelled()) { return null; }
				root = createNodes(root, selection);
			}
			return root;
		}

		/**
		 * Walks the path components from the top down. At each level it reuses a child folder with
		 * the same name or creates one, then appends the asset leaf under the last folder. The
		 * same root is returned, or null on cancel.
		 */
		private AssetNode createNodes(AssetNode root, IComponentNode selection) {
			List<String> folders = getPathComponents(selection);
			AssetNode parent = root;
			for (String folder : folders) {
				if (isCancelled()) { return null; }
				AssetNode found = null;
				if (parent.getChildren() != null) {
					for (AssetNode child : parent.getChildren()) {
						if (isCancelled()) { return null; }
						if (child.getName().equals(folder)) {
							found = child;
							break;
						}
					}
				}
				if (found == null) {
					found = new AssetNode(folder);
					parent.addChild(found);
				}
				parent = found;
			}
			parent.addChild(new AssetNode(selection.getName(), selection.getID()));

			return root;
		}

		private List<String> getPathComponents(IComponentNode selection) {
			List<String> path = new ArrayList<String>();
			IComponentNode parent = selection;
			// Each ancestor is inserted at index 0, so the list ends up ordered from the top down.
			// For example, Root/F/G/asset yields [F, G]; Root itself is left out because the tree
			// root stands for it.
			while ((parent = parent.getParent()) != null) {
				if (isCancelled()) { return Collections.emptyList(); }
				if (parent.getParent() != null) {
					// Exclude the top-most (root) folder
					path.add(0, parent.getName());
				}
			}
			return path;
		}

		/**
		 * Follows getParent until it returns null; a selection with no parent yields its own name.
		 */
		private String getRootFolderName(IComponentNode selection) {
			IComponentNode parent = selection;
			IComponentNode root = parent;
			while ((parent = parent.getParent()) != null) {
				root = parent;
			}
			return root.getName();
		}

		private void writeFile(Document dom) {
			try {
				publish("*Writing data to output file: " + ctx.getResultsFile().getAbsolutePath());

				//Set up an XML transformer to serialize the DOM to a file in pretty format
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				// INDENT together with the indent-amount output property gives pretty output with
				// 2-space indentation.
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				DOMSource source = new DOMSource(dom);
				// The results file is created if absent, and the transform then writes the
				// document into it.
				if (!ctx.getResultsFile().exists()) {
					ctx.getResultsFile().createNewFile();
				}
				StreamResult result = new StreamResult(ctx.getResultsFile());
				transformer.transform(source, result);
			} catch (Throwable t) {
				publishThrowable("Failed to serialize XML document to file: " + ctx.getResultsFile().getAbsolutePath(), t);
			}
		}

		@Override
		protected void process(List<String> chunks) {
			for (String chunk : chunks) {
				// Identity comparison: only the marker object matches, not another string with
				// equal text.
				if (chunk == uiDoneMarker) {
					updateUIWhenDone();
				} else if (chunk.startsWith("*")) {
					output.append(chunk.substring(1) + "\n");
				} else {
					progressBar.setValue(progressBar.getValue() + 1);
					output.append(chunk + "\n");
				}
			}
		}

		@Override
		protected void done() {
			if (this.isCancelled()) {
				publish("*WARNING - process was cancelled by the user.");
			}
			super.done();
		}
	}

}
