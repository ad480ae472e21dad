package com.ibm.rational.rit.rtcpclient.emf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.greenhat.vie.comms.deployment1.DeploymentPackage;
import com.greenhat.vie.comms1.agent.AgentPackage;
import com.greenhat.vie.comms1.domain.DomainPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * The XML form of the server's EMF models. Each model's package registers itself under its
 * namespace URI when first used; this class uses them all before it reads a document.
 */
public final class EMFUtils {

	/** The server's models, in the package registry before any answer is read. */
	static final List<EPackage> MODELS = List.of(DeploymentPackage.eINSTANCE, AgentPackage.eINSTANCE, DomainPackage.eINSTANCE);

	private EMFUtils() {
	}

	/** @return the object (a copy of it, with its contents) as an XML document */
	public static String getXML(EObject object) {
		final XMLResource resource = new XMLResourceImpl(URI.createURI("model.xml"));
		resource.getContents().add(EcoreUtil.copy(object));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			resource.save(out, options());
		} catch (IOException e) {
			// only a failing stream throws, and a byte array does not
			throw new IllegalStateException(e);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Reads a server's answer.
	 *
	 * @param expectedClass the name of the model class the answer must hold (as
	 *            {@code EClass.getName()}), or null for any
	 * @return the root object, or null where the answer is empty or holds another class
	 * @throws ReadException where the answer is not a document of a registered model
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> T read(String xml, int status, String expectedClass) throws ReadException {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		final XMLResource resource = new XMLResourceImpl(URI.createURI("model.xml"));
		try {
			resource.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), options());
		} catch (IOException | RuntimeException e) {
			throw new ReadException("Could not read the server's answer: " + e.getMessage(), status, xml, e);
		}
		if (resource.getContents().isEmpty()) {
			return null;
		}
		final EObject root = resource.getContents().get(0);
		if (expectedClass != null && !expectedClass.equals(root.eClass().getName())) {
			return null;
		}
		return (T) root;
	}

	private static Map<Object, Object> options() {
		final Map<Object, Object> options = new HashMap<>();
		options.put(XMLResource.OPTION_ENCODING, "UTF-8");
		return options;
	}
}
