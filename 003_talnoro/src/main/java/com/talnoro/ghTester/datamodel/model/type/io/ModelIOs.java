/*
 * Reads and writes an Ecore model stored as DataModels/<name>/model.ecore in an Eclipse project.
 * writeNamedModel loads the existing file if present, otherwise creates missing folders, then
 * withTypes finds or creates the package named by MODEL_NAME, lets the caller's visitor edit its
 * classifiers, drops those failing EcoreValidator, and the resource is saved back as bytes.
 * readModel loads a stream, such as one from openNamedModelStream, and collects every EClass from
 * every top-level package.
 */
package com.talnoro.ghTester.datamodel.model.type.io;

import static com.talnoro.ghTester.datamodel.model.type.ModelConstants.MODEL_NAME;
import static com.talnoro.ghTester.datamodel.model.type.ModelConstants.MODEL_NS_PREFIX;
import static com.talnoro.ghTester.datamodel.model.type.ModelConstants.MODEL_NS_URI;

import com.talnoro.lang.Visitor;
import com.talnoro.utils.XSLTTransformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.notify.NotifyingList;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreValidator;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class ModelIOs {

	public static final String FOLDER_DATAMODELS = "DataModels";
	public static final String FILENAME_MODEL = "model.ecore";

	/**
	 * The visitor runs first; validation then strips invalid classifiers so they are not saved.
	 * One diagnostic is shared across the loop, so each log line shows every problem found so far.
	 */
	private static Resource withTypes(Resource existing, Visitor<Collection<EClassifier>> apply) {
		ClassifiersResolver r = createResolver(existing);

		apply.visit(r.getClassifiers());
		BasicDiagnostic diagnostic= new BasicDiagnostic();
		Iterator<EClassifier> iterator= r.getClassifiers().iterator();
		while( iterator.hasNext()) {
			EClassifier eClassifier = iterator.next();
			boolean valid= EcoreValidator.INSTANCE.validate(eClassifier, diagnostic, null);
			if(!valid) {
				Logger.getLogger(ModelIOs.class.getName()).log(Level.SEVERE,
						"Model was invalid hence removed (in " + eClassifier.getName() + "): " + diagnostic);
				// Removes through the package's own classifier list, so the classifier leaves the
				// returned resource.
				iterator.remove();
			}
		}

		return r.getResource();
	}

	/**
	 * IOException from save is rethrown unchecked, so callers never handle it.
	 */
	private static byte[] asBytes(Resource resource) {
		ByteArrayOutputStream os= new ByteArrayOutputStream();
		try {
			resource.save(os, Collections.<Object, Object>emptyMap());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return os.toByteArray();
	}

	/**
	 * A null existing resource gets a new XMI resource with no URI. getClassifiers adds a new
	 * package on its first call only if none is named MODEL_NAME, so withTypes' second call
	 * returns the same list.
	 */
	private static ClassifiersResolver createResolver(final Resource existing) {
		Resource resource =  existing == null ? new XMIResourceImpl(null) : existing;

		return new ClassifiersResolver() {

			private EPackage createPackage() {
				EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
				pkg.setName(MODEL_NAME);
				pkg.setNsPrefix(MODEL_NS_PREFIX);
				pkg.setNsURI(MODEL_NS_URI);

				return pkg;
			}

			@Override
			public Collection<EClassifier> getClassifiers() {
				for(EObject object: resource.getContents()) {
					if(object instanceof EPackage) {
						EPackage pkg= (EPackage) object;
						if(MODEL_NAME.equals(pkg.getName())) {
							return pkg.getEClassifiers();
						}
					}
				}

				EPackage pkg= createPackage();
				resource.getContents().add(pkg);
				return pkg.getEClassifiers();
			}

			@Override
			public Resource getResource() {
				return resource;
			}
		};
	}

	private interface ClassifiersResolver {
		Collection<EClassifier> getClassifiers();
		Resource getResource();
	}

	/**
	 * Gathers classes from all packages, not only the MODEL_NAME one; a HashSet drops duplicates.
	 */
	private static Set<EClass> getAllClasses(Resource r) {
		Set<EClass> types= new HashSet<EClass>();

		for(EObject object: r.getContents()) {
			if(object instanceof EPackage) {
				for(EClassifier clazz : ((EPackage) object).getEClassifiers()) {
					if(clazz instanceof EClass) {
						types.add((EClass) clazz);
					}
				}
			}
		}

		return types;
	}

	/**
	 * Blank name and not required returns null without touching the project; when required, a
	 * missing file throws, otherwise a missing file yields null.
	 */
	public static InputStream openNamedModelStream(IProject project, String name, boolean required) {
		InputStream result= null;
		if(!StringUtils.isBlank(name) || required) {
			IFile file= project.getFolder(FOLDER_DATAMODELS).getFolder(name).getFile(FILENAME_MODEL);
			if(!file.exists()) {
				if(required) {
					throw new RuntimeException("Expected data model file not found: " + file.getProjectRelativePath().toOSString());
				}
			}
			else {
				try {
					result= file.getContents();
				} catch (CoreException e) {
					throw new RuntimeException(e);
				}
			}
		}

		return result;
	}

	/**
	 * A null stream, as openNamedModelStream gives for an absent optional model, yields an empty
	 * set rather than an error.
	 */
	public static Set<EClass> readModel(InputStream stream) {
		if(stream == null) {
			return Collections.emptySet();
		}

		try {
			return getAllClasses(readResource(stream));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Resource readResource(InputStream stream) throws IOException {
		if(stream != null) {
			XSLTTransformer.unhackTibco();

			Resource r= new XMIResourceImpl(null);
			r.load(stream, Collections.emptyMap());

			return r;
		}

		return null;
	}

	public static void writeNamedModel(IProject project, String name, Visitor<Collection<EClassifier>> apply) {
		try {
			Resource existing= null;
			IFolder root = project.getFolder(FOLDER_DATAMODELS);
			IFolder folder= root.getFolder(name);
			IFile file= folder.getFile(FILENAME_MODEL);

			// read in the existing data model, only do an update
			if(file.exists()) {
				try {
					existing = readResource(file.getContents());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			else if(!folder.exists()) {
				if(!root.exists()) {
					root.create(true, false, null);
				}
				folder.create(true, false, null);
			}

			Resource updated= withTypes(existing, apply);
			// Existence decides between replacing contents and creating the file, since create
			// fails on an existing file.
			if(file.exists()) {
				file.setContents(new ByteArrayInputStream( asBytes(updated) ), true, false, null);
			}
			else {
				file.create(new ByteArrayInputStream( asBytes(updated) ), true, null);
			}
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Like {@link #writeNamedModel(IProject, String, Visitor)}, the transaction changing the
	 * model's own package, the only one of the model's registry.
	 */
	public static void writeNamedModel(IProject project, String name, final ModelWriteTransaction transaction) {
		writeNamedModel(project, name, new Visitor<Collection<EClassifier>>() {
			@Override
			public void visit(Collection<EClassifier> classifiers) {
				// Assumes the classifier list is a package's containment list, whose notifier is
				// that package; getClassifiers always returns such a list.
				final EPackage pkg = (EPackage) ((NotifyingList<?>) classifiers).getNotifier();
				final List<EPackage> packages = Collections.singletonList(pkg);
				transaction.doUpdate(() -> () -> packages);
			}
		});
	}

	private ModelIOs() {
		// NOP
	}

	/**
	 * Delete the specified list of named models.
	 *
	 * @param project  The project that contains the DataModels folder.
	 * @param names  The list of names for which models are to be deleted.
	 */
	public static void deleteNamedModels(
			IProject project,
			List<String> names) {
		// Each failed delete is logged at WARNING and skipped, so the remaining names are still
		// tried.
		IFolder root = project.getFolder(FOLDER_DATAMODELS);

		for (String name : names) {
			try {
				root.getFolder(name).delete(true, null);
			}
			catch (CoreException e) {
				Logger.getLogger(ModelIOs.class.getName()).log(Level.WARNING, null, e);
			}
		}
	}

	/**
	 * Accepts only one or more word characters or spaces with no leading or trailing whitespace:
	 * "My Model" passes, " x" fails the trim test, "a-b" fails the pattern, and "" fails because +
	 * needs a character.
	 */
	public static boolean isValidName(String name) {
		if (name == null ||
			!name.trim().equals(name) ||
			!name.matches("[\\w ]+")) {

			return false;
		}
		return true;
	}
}
