package com.talnoro.ghTester.gui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.editableresources.meta.MetaEditableResources;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.throwable.GHException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLStreamException;

/**
 * Used to provide a context to an {@link EditableResource} during
 * deserialisation.
 */
public abstract class ResourceDeserialisationContext {
	/**
	 * The resource provider interface.
	 */
	public static interface ResourceSource {
		InputStream getInputStream();
	}

	/**
	 * An enumeration of the resource model modes.
	 */
	public static enum Mode {
		/** Where the model is defining things. An editor is probably used. */
		DEFAULT,

		/**
		 * Where the model is running things. Most optimizations can be made.
		 */
		EXECUTION,

		/**
		 * Where the model is not defining things, but providing meta
		 * information. No runtime features are needed.
		 */
		META,
		
		/**
		 * The model is being overwritten from another file. 
		 */
		OVERWRITE
	}

	/**
	 * Obtains a context for resorces that are being edited.
	 * 
	 */
	public static ResourceDeserialisationContext createDefaultContext() {
		return new ResourceDeserialisationContext() {
			@Override
			public Mode getMode() {
				return Mode.DEFAULT;
			}
		};
	}

	/**
	 * Obtains a context for resources that will be exectuted.
	 * 
	 * @return A new instance of context, never <code>null</code>.
	 */
	public static ResourceDeserialisationContext createExecutionContext() {
		return new ResourceDeserialisationContext() {
			@Override
			public Mode getMode() {
				return Mode.EXECUTION;
			}
		};
	}

	public static ResourceDeserialisationContext createMetaContext() {
		return new ResourceDeserialisationContext() {
			@Override
			public Mode getMode() {
				return Mode.META;
			}
		};
	}

	/**
	 * Each factory returns a new anonymous context whose getMode() is fixed to one Mode value.
	 */
	public static ResourceDeserialisationContext createOverwriteContext() {
		return new ResourceDeserialisationContext() {
			@Override
			public Mode getMode() {
				return Mode.OVERWRITE;
			}
		};
	}

	/**
	 * Obtains the mode of the deserialisation process
	 * 
	 * @return The mode, never <code>null</code>.
	 */
	public abstract Mode getMode();

	/**
	 * Creates a source form a zip entry.
	 * 
	 * @param zipFile
	 *            The file containing the source, not <code>null</code>.
	 * @param entry
	 *            The entry representing the source, not <code>null</code>.
	 * @return A new source, never <code>null</code>.
	 */
	public static ResourceSource createSource(final ZipFile zipFile,
			final ZipEntry entry) {
		// Each call to getInputStream() opens a new buffered stream on the entry, and the caller
		// must close it. An IOException is rethrown as a RuntimeException because getInputStream()
		// declares no checked exceptions.
		return new ResourceSource() {
			@Override
			public InputStream getInputStream() {
				try {
					return new BufferedInputStream(zipFile.getInputStream(entry));
				} catch (IOException exception) {
					throw new RuntimeException(exception);
				}
			}
		};
	}

	/**
	 * The private constructor means the only contexts are the ones created by the static factories
	 * in this class.
	 */
	private ResourceDeserialisationContext() {
	}

	/**
	 * A convenience method for creating an {@link EditableResource} with a
	 * context of {@link Mode#DEFAULT}.
	 * 
	 * @param factory
	 *            Not used; the factory is looked up from the loaded config.
	 * @param project
	 *            The project that is requesting the resource, not
	 *            <code>null</code>.
	 * @param source
	 *            The stream that the resource will be loaded from, not
	 *            <code>null</code>.
	 * @return A new instance of a {@link EditableResource}, can be
	 *         <code>null</code>.
	 * @throws IOException
	 *             If an exception occurs during the loading process.
	 */
	public static EditableResource createEditableResource(
			EditableResourceFactory factory, Project project,
			ResourceSource source) throws IOException {
		return createEditableResource(project, source,
				createDefaultContext());
	}

	/**
	 * Creates an {@link EditableResource}.
	 * <p>
	 * If the provided context is {@link Mode#META} a specialised resource may
	 * be created.
	 * </p>
	 * 
	 * @param project
	 *            The project that is requesting the resource, not
	 *            <code>null</code>.
	 * @param source
	 *            The stream that the resource will be loaded from, not
	 *            <code>null</code>.
	 * @param context
	 *            The context of the resource, can be <code>null</code>.
	 * @return A new instance of a {@link EditableResource}, can be
	 *         <code>null</code>.
	 * @throws IOException
	 *             If an exception occurs during the loading process.
	 */
	public static EditableResource createEditableResource(Project project,
			ResourceSource source, ResourceDeserialisationContext context)
			throws IOException {
		try {
			// In META mode a specialised resource is tried first. If that returns null, the full
			// XML load below is used as the fallback.
			if (context != null && context.getMode() == Mode.META) {
				EditableResource er = MetaEditableResources.create(source);
				if (er != null) {
					return er;
				}
			}
			SimpleXMLConfig config = new SimpleXMLConfig();

			InputStream is = source.getInputStream();
			// The stream is closed whether or not loading succeeds. A GHException from the loader
			// is rethrown as an IOException.
			try {
				config.load(is);
			} catch (GHException exception) {
				throw new IOException(exception);
			} finally {
				is.close();
			}

			EditableResourceFactory factory = MetaEditableResources
					.getFactory(config);
			// Returns null when the loaded config maps to no known factory.
			if (factory == null) {
				return null;
			}

			return factory.create(project, config, context);
		} catch (XMLStreamException e) {
			Logger.getLogger(ResourceDeserialisationContext.class.getName()).log(Level.INFO, "Failed to load a resource. This could either be unsupported type in application model or a corrupted or non XML based resource");
			return null;
		}
	}
}
