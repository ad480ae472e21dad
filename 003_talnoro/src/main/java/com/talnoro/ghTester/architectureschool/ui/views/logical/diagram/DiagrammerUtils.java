package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingItem;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingRegistry;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.utils.EclipseUtils;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.graphic.IlvGeneralLink;
import ilog.views.sdm.model.IlvPreorderEnumeration;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Static helpers for diagram property files, node placement, z-order and the engine's adjusting
 * flag.
 */
public class DiagrammerUtils {
	public static final double DEFAULT_NODE_ORIGIN = 0;
	public static final double DEFAULT_NODE_SEPARATION_SPACE = 65;
	/**
	 * This is the DOCTYPE system id that Properties.loadFromXML recognises, so files written here
	 * read back through loadDiagramProperties.
	 */
	private static final String PROP_DTD_NAME =
        "http://java.sun.com/dtd/properties.dtd";

	/**
	 * Never throws for bad content. A missing or unreadable file yields empty Properties, and a
	 * load failure is only logged.
	 */
	public static Properties loadDiagramProperties(IFile file) {
		Properties layoutProperties = new Properties();
		if (file.exists()) {
			try {
				// Passing true reads the file even when the workspace is out of sync with disk.
				layoutProperties.loadFromXML(file.getContents(true));
			} catch (Exception e) {
				Logger.getLogger(DiagrammerUtils.class.getName()).log(Level.WARNING,"Diagram properties failed to load", e); //$NON-NLS-1$
			}
		}
		return layoutProperties;
	}

	/**
	 * Saves all values in the supplied properties instance to the supplied file
	 *
	 * @param file the file to save to
	 * @param properties the properties to save
	 * @return true if the save was successful; otherwise, false
	 * @throws CoreException if the operation fails
	 */
	public static final boolean saveDiagramProperties(final IFile file, final Properties properties) throws CoreException {
		if (!file.exists()) {
			// Parent folders must exist before file.create can succeed.
			Projects.mkdirs(file.getParent());
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			os = new ByteArrayOutputStream();
			// Written through the local storeToXML so keys come out sorted, keeping the file's
			// text stable between saves.
			storeToXML(properties, os, file.getName() + " Diagram Properties", "UTF-8");

			final ByteArrayInputStream source = new ByteArrayInputStream(os.toByteArray());
			if (file.exists()) {
				file.setContents(source, true, false, null);
			} else {
				file.create(source, true, null);
			}

			return true;
		} catch (final IOException e) {
			Logger.getLogger(DiagrammerUtils.class.getName()).log(Level.SEVERE, "Failed to save diagram properties", e);
			// Only IOException becomes false. CoreException from the workspace still propagates.
			return false;
		} finally {
			try {
				os.close();
			} catch (final IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Writes the properties as an XML document on the supplied output stream.
	 *
	 * @param properties the properties to write
	 * @param os the {@link OutputStream} to write to.
	 * @param comment a descriptive comment
	 * @param encoding the encoding to use
	 */
	private static synchronized void storeToXML(final Properties properties, final OutputStream os, final String comment, final String encoding) throws IOException
    {
		// An illegal or unsupported encoding name falls back to UTF-8. The header always names the
		// encoding the stream really uses.
		String effEncoding;
        try {
			// See if the encoding name is accepted and if default available.
			effEncoding = Charset.forName(encoding).name();

		} catch (final IllegalCharsetNameException e) {
			effEncoding = "UTF-8";

		} catch (final UnsupportedCharsetException e) {
			effEncoding = "UTF-8";
		}

        final PrintStream printStream = new PrintStream(os, false, effEncoding);

		// Print header
		printStream.print("<?xml version=\"1.0\" encoding=\"");
		printStream.print(effEncoding);
		printStream.println("\"?>");

		// Print DTD
		printStream.print("<!DOCTYPE properties SYSTEM \"");
		printStream.print(PROP_DTD_NAME);
		printStream.println("\">");

		// Print elements
        printStream.println("<properties>");

        if (comment != null) {
			printStream.print("<comment>");
			printStream.print(substitutePredefinedEntries(comment));
			printStream.println("</comment>");
		}

        // Sorting needs every key to be a String, which the casts below also require. A non-String
        // key or value throws ClassCastException.
        Set<Object> orderedKeys = Collections.unmodifiableSet( new TreeSet<Object>(properties.keySet()));
		for (final Object key : orderedKeys) {
			final String keyValue = (String) key;
			final String entryValue = (String) properties.get(key);

			printStream.print("<entry key=\"");
			printStream.print(substitutePredefinedEntries(keyValue));
			printStream.print("\">");
			printStream.print(substitutePredefinedEntries(entryValue));
			printStream.println("</entry>");
		}
		printStream.println("</properties>");
		printStream.flush();
    }

	/**
	 * "&" must be replaced first, or the "&" inside the entities added later would be escaped
	 * again. For example, "a<b" becomes "a&lt;b".
	 */
	private static String substitutePredefinedEntries(final String s) {
        return s.
        	replaceAll("&", "&amp;").
        	replaceAll("<", "&lt;").
        	replaceAll(">", "&gt;").
        	replaceAll("'", "&apos;").
        	replaceAll("\"", "&quot;");
    }

	public static final void saveModelLayout(IFile file, IlvSDMModel model, Properties props) throws CoreException {
		// Assets are not collected here; only props is filled.
		populatePropsFromObjectProps(null, model, props);
		saveDiagramProperties(file, props);
	}

	/**
	 * @param assets
	 *            if not null, this list will be populated with assets as they
	 *            are found
	 * @param model
	 * @param props
	 *            to contain the node positions
	 */
	public static void populatePropsFromObjectProps(List<Object> assets, final IlvSDMModel model, Properties props) {
		// The preorder walk reaches nodes nested inside subgraphs as well as root nodes. Links are
		// skipped.
		IlvPreorderEnumeration en = new IlvPreorderEnumeration(model);
		while (en.hasMoreElements()) {
			Object object = en.nextElement();

			if(model.isLink(object))
				continue;

			if (assets != null)
				assets.add(object);

			populatePropsFromObjectProps(model, props, object);
		}
	}

	public static void populatePropsFromObjectProps(final IlvSDMModel model, Properties props, Object object) {
		Object sx = model.getObjectProperty(object, "x");
		Object sy = model.getObjectProperty(object, "y");
		Object id = model.getObjectProperty(object, "id");
		// Objects without an id are skipped. A missing coordinate is written as the text "null",
		// e.g. "10.0,null", which the refresher then rejects as non-numeric.
		if (id != null)
			props.put(id, sx + "," + sy);
	}

	/**
	 * Places createNode diagonally one spacing step from its parent, or from 0,0 for a root node,
	 * stepping further until no sibling has that position. A parent at 100,50 gives
	 * "165.0","115.0"; if that is taken, "230.0","180.0".
	 */
	public static void setXandYRelativeToParent(IlvSDMModel model, Object parentNode, Object createNode) {
		// retrieve the location of the parent
		Object sx = 0.0d;
		Object sy = 0.0d;
		if(parentNode != null) {
			 sx = model.getObjectProperty(parentNode, "x");
			 sy = model.getObjectProperty(parentNode, "y");
		}

		// A parent without coordinates leaves the new node unplaced.
		if(sx != null && sy != null) {
			try {
				double spacing = DEFAULT_NODE_SEPARATION_SPACE;
				double dx, dy, pX, pY;
				dx = pX = Double.valueOf(sx.toString());
				dy = pY = Double.valueOf(sy.toString());

				String newX = "" + (dx+spacing);
				String newY = "" + (dy+spacing);

				Set<String> coords = new HashSet<String>();
				Enumeration<?> siblings = null;
				// get the children of the node if it exists
				if (parentNode != null) {
					siblings = model.getChildren(parentNode);
				}
				// this is a root node so get all of the root nodes for the model
				else {
					siblings = model.getObjects();
				}
				if (siblings != null) {
					while (siblings.hasMoreElements()) {
						Object sibling = siblings.nextElement();
						sx = model.getObjectProperty(sibling, "x");
						sy = model.getObjectProperty(sibling, "y");
						if (sx == null || sy == null) {
							continue;
						}
						// Positions match only as identical strings. New values are formatted by
						// Double, e.g. "165.0".
						coords.add(sx + "," + sy);
					}
				}

				// This loop ends because the set is finite and each step yields a new, larger
				// position.
				while (coords.contains(newX + "," + newY)) {
					spacing += DEFAULT_NODE_SEPARATION_SPACE;
					newX = "" + (pX + spacing);
					newY = "" + (pY + spacing);
				}
				// Coordinates are stored as strings, not numbers.
				model.setObjectProperty(createNode, "x", newX);
				model.setObjectProperty(createNode, "y", newY);
			} catch (Exception e) {
				//SWALLOW EXCEPTION
			}
		}
	}

	/**
	 * An unknown key falls back to the generic warning icon.
	 */
	public static final URL getIconURL(String keyName) {
		Map<String, ArchitectureSchoolDiagrammingItem> extensions = ArchitectureSchoolDiagrammingRegistry.getExtensions();
		ArchitectureSchoolDiagrammingItem arch = extensions.get(keyName);
		if (arch != null)
			return arch.getIconURL();
		else
			return EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/common/warning.gif");
	}

	/**
	 * Ensures that the supplied node is always rendered at the top level
	 *
	 * @param nodeGraphic the graphic to align
	 */
	public static void bringNodeToTop(IlvSDMEngine engine, IlvGraphic nodeGraphic) {
		if (nodeGraphic == null) {
			return;
		}

		// Resolves the model object behind the graphic.
		bringNodeToTop(engine, engine.getObject(nodeGraphic), nodeGraphic);
	}

	public static void bringNodeToTop(IlvSDMEngine engine, Object node) {
		// cater for nodes that are referenced by links but have not been rendered yet
		if(node == null) {
			return;
		}

		bringNodeToTop(engine, node, engine.getGraphic(node, false));
	}

	private static void bringNodeToTop(IlvSDMEngine engine, Object node, IlvGraphic nodeG) {
		if(node == null) {
			return;
		}
		if(nodeG == null) {
			return;
		}
		// the manager of the selected node
		IlvManager selectedNodeManager = nodeG.getGraphicBag();
		// the manager for the current node
		IlvManager nodeManager = null;
		// Links of nested nodes are collected so they can be drawn above the nodes. A root-level
		// node collects none.
		List<Object> deps = new ArrayList<Object>();
			if (node != null) {

			Object parent = engine.getModel().getParent(node);
			if(parent != null) {
				if(!(nodeG instanceof IlvGeneralLink)) {
					IlvGraphicEnumeration e = engine.getGrapher().getLinks(nodeG);
					while(e.hasMoreElements()) {
						deps.add(e.nextElement());
					}
				}
				else {
					deps.add(nodeG);
				}
			}
			// reverse the logic to move all parent nodes to the back and the children to the front
			ArrayList<Object> hierachy = new ArrayList<Object>();
			hierachy.add(node);
			while (parent != null) {
				hierachy.add(parent);
				parent = engine.getModel().getParent(parent);
			}

			// reset the z order and layer of the parents of the hierachy
			// move the nodes to the front in order of least to most
			for (int i = hierachy.size() - 1; i > 0; i--) {

				node = hierachy.get(i - 1);
				nodeG = engine.getGraphic(node, false);
				nodeManager = nodeG.getGraphicBag();
				int nodeLayer = nodeManager.getLayer(nodeG);

				parent = hierachy.get(i);
				IlvGraphic parentG = engine.getGraphic(parent, false);
				IlvManager parentManager = parentG.getGraphicBag();
				int parentLayer = parentManager.getLayer(parentG);
				int layerCount = parentManager.getLayersCount();

				// if the child node's layer is not above the parent's, move the child up one layer if possible
				if (nodeLayer <= parentLayer && layerCount > nodeLayer + 1) {
					nodeManager.setLayer(nodeG, nodeLayer + 1, true);
				}

				// move the parent to the front of its layer
				IlvManagerLayer layer = parentManager.getManagerLayer(parentG);
				// setIndex only controls drawing order when z-ordering is enabled on the layer.
				if (!layer.isZOrdering()) {
					layer.setZOrdering(true);
				}
				// getCardinal() - 1 is the last index, which is drawn on top.
				layer.setIndex(parentG, layer.getCardinal() - 1);
			}

			node = hierachy.get(0);
			nodeG = engine.getGraphic(node, false);
			nodeManager = nodeG.getGraphicBag();

			// finally set the order of the node to the front of all other nodes
			IlvManagerLayer layer = nodeManager.getManagerLayer(nodeG);
			if (!layer.isZOrdering()) {
				layer.setZOrdering(true);
			}
			layer.setIndex(nodeG, layer.getCardinal() - 1);
		}
		// ensure links come in front of all nodes
		for (Object d : deps) {
			if(d instanceof IlvGeneralLink) {
				IlvGeneralLink link = (IlvGeneralLink) d;
				IlvManager linkManager = link.getGraphicBag();


				// move the link to the same layer as the node
				if (nodeManager != null) {
					// nodeG is the original node's graphic again here, so links join that node's
					// layer.
					int nodeLayer = nodeManager.getLayer(nodeG);
					linkManager.setLayer(link, nodeLayer, true);
				}
				// move the link graphic to the front of the render list
				IlvManagerLayer layer = linkManager.getManagerLayer(link);
				if (!layer.isZOrdering()) {
					layer.setZOrdering(true);
				}
				layer.setIndex(link, layer.getCardinal() - 1);
			}
		}

		// Repaints the manager that held the original graphic.
		selectedNodeManager.reDraw();
	}

	/**
	 * Returns true only if this call turned adjusting on. Pass the result to completeAdjustment so
	 * a nested caller does not end an outer adjustment.
	 */
	public static boolean beginAdjustment(IlvSDMEngine engine) {
		boolean adjusting = false;
		if(!engine.isAdjusting()) {
			adjusting = true;
			engine.setAdjusting(adjusting);
		}
		return adjusting;
	}

	public static void completeAdjustment(IlvSDMEngine engine, boolean adjusting) {
		if(adjusting) {
			engine.setAdjusting(false);
		}
	}

	/**
	 * Entries are written with CRLF line endings.
	 */
	private static String NL = "\r\n";
	/**
	 * Adds the file name of path to a .gitignore in the same folder, at most once. Failures are
	 * printed, not thrown.
	 */
	public static void gitignore(Project project, String path) {
		try {
			String filename = project.getRoot().getFile(path).getName();
			// The trailing file name is swapped for ".gitignore", e.g. "Diagrams/logical.props"
			// becomes "Diagrams/.gitignore".
			IFile gitignore = project.getRoot().getFile(path.replaceAll(Pattern.quote(filename) + '$', ".gitignore"));
			// A .gitignore that differs from disk is left untouched.
			if (!gitignore.isSynchronized(IResource.DEPTH_ZERO)) {
				return;
			}
			if (gitignore.exists()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(gitignore.getContents()));
				String line;
				while ((line = reader.readLine()) != null) {
					// A trimmed exact match means the entry is already present, so nothing is
					// written.
					if (line.trim().equals(filename)) {
						reader.close();
						return;
					}
				}
				reader.close();
				// The leading line break keeps the entry on its own line even if the file lacks a
				// trailing newline.
				gitignore.appendContents(new ByteArrayInputStream((NL + filename + NL).getBytes()), true, true, null);
			}
			else {
				gitignore.create(new ByteArrayInputStream((NL + filename + NL).getBytes()), true, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
