/*
 * Starts and stops the plug-in. On start it publishes a URL stream handler for the "ght" protocol,
 * registers class lists with Implementations, and adds mail content handlers to the default
 * activation command map. On stop it uninstalls the bundles it tracked and shuts down the
 * ServiceRegistry. installTempBundle adds bundles to a synchronized list that uninstallTempBundles
 * copies and empties. When an install fails because the bundle is a duplicate, getNameAndVersion
 * and makeBundleFile read the bundle's manifest so that the already installed bundle is tracked
 * instead.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Implementations;
import com.talnoro.ghTester.applicationmodel.SubResourceRef;
import com.talnoro.ghTester.editableresources.url.GhtUrlStreamHandlerService;
import com.talnoro.ghTester.expressions.CustomFunctionsLoader;
import com.talnoro.ghTester.filemonitor.config.Gap;
import com.talnoro.ghTester.filemonitor.config.action.Action;
import com.talnoro.ghTester.filemonitor.config.action.DoNotReport;
import com.talnoro.ghTester.filemonitor.config.action.RegexBean;
import com.talnoro.ghTester.filemonitor.config.action.Warning;
import com.talnoro.ghTester.filemonitor.config.gap.Discard;
import com.talnoro.ghTester.filemonitor.config.missing.NoCorrelation;
import com.talnoro.ghTester.filemonitor.config.missing.NoTimestamp;
import com.talnoro.ghTester.filemonitor.config.missing.correlation.Exclude;
import com.talnoro.ghTester.filemonitor.config.missing.correlation.Include;
import com.talnoro.ghTester.filemonitor.config.missing.time.SameAsLast;
import com.talnoro.ghTester.filemonitor.config.missing.time.SameAsNext;
import com.talnoro.ghTester.filemonitor.io.file.Rollover;
import com.talnoro.ghTester.filemonitor.io.file.rollover.IntervalBean;
import com.talnoro.ghTester.filemonitor.io.file.rollover.MaxSizeBean;
import com.talnoro.ghTester.filemonitor.io.file.rollover.ShrinkBean;
import com.talnoro.ghTester.filemonitor.io.file.rollover.StaleBean;
import com.talnoro.utils.PairValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.internal.messages.Msg;
import org.eclipse.osgi.storage.StorageUtil;
import org.eclipse.osgi.storage.url.reference.ReferenceInputStream;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Version;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

public class Activator extends Plugin {
	/**
	 * Bundles to uninstall when the plug-in stops. installTempBundle adds to it, possibly from
	 * several threads, and uninstallTempBundles empties it under the list's own lock.
	 */
	private final List<Bundle> tempBundles = Collections.synchronizedList(new ArrayList<Bundle>());
	
	public Activator() {
		super();
	}

	public static final String PLUGIN_ID = "com.talnoro.ghTester";
	/**
	 * Set by start and cleared by stop, so getDefault returns null before start and after stop.
	 */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		Hashtable<String, Object> props = new Hashtable<String, Object>(1);
	    // Tells the OSGi URL handlers service which protocol this handler serves, so ght URLs are
	    // opened through GhtUrlStreamHandlerService.
	    props.put(URLConstants.URL_HANDLER_PROTOCOL, new String[] {"ght"});
	    context.registerService(URLStreamHandlerService.class.getName(), GhtUrlStreamHandlerService.INSTANCE, props);
	    
	    // Each call passes a type together with an array of classes; RegexBean and SubResourceRef
	    // are given empty arrays.
	    Implementations.register(RegexBean.class, new Class[0]);
	    Implementations.register(Action.class, new Class[] { DoNotReport.class, com.talnoro.ghTester.filemonitor.config.action.Error.class, Warning.class });
	    Implementations.register(Rollover.class, new Class[] { ShrinkBean.class, MaxSizeBean.class, StaleBean.class,  IntervalBean.class});
	    Implementations.register(NoTimestamp.class, new Class[] { SameAsLast.class, SameAsNext.class, com.talnoro.ghTester.filemonitor.config.missing.time.Error.class });
	    Implementations.register(NoCorrelation.class, new Class[] { Exclude.class, Include.class, com.talnoro.ghTester.filemonitor.config.missing.correlation.SameAsLast.class, com.talnoro.ghTester.filemonitor.config.missing.correlation.SameAsNext.class, com.talnoro.ghTester.filemonitor.config.missing.correlation.Error.class });
	    Implementations.register(Gap.class, new Class[] { com.talnoro.ghTester.filemonitor.config.gap.SameAsLast.class, com.talnoro.ghTester.filemonitor.config.gap.SameAsNext.class, com.talnoro.ghTester.filemonitor.config.gap.Error.class, Discard.class });
	    Implementations.register(SubResourceRef.class, new Class[] { });


	    // The cast throws ClassCastException if the default command map is not a
	    // MailcapCommandMap. Each added entry maps a MIME type to a content handler class, and
	    // setDefaultCommandMap installs the updated map as the default.
	    MailcapCommandMap mc = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
	    mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
	    mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
	    mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
	    mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
	    mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
	    CommandMap.setDefaultCommandMap(mc);
	}

	/**
	 * Temp bundles are uninstalled first, then the ServiceRegistry is shut down, and only then is
	 * plugin cleared and the superclass stopped.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		//Uninstall tempBundles
		uninstallTempBundles();
		// The A3 plug-ins (and what they started, such as the SCM poller) stop with this plug-in.
		ServiceRegistry.shutdown();
		
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Install and start a bundle from the given location.
	 * 
	 * This bundle will get uninstalled when com.talnoro.ghTester plug-in stops.
	 * 
	 * @param location bundle location
	 * @throws BundleException
	 */
	public void installTempBundle(URI location) throws BundleException {
		// Lets the catch block tell a failure in start apart from a failure in install; only an
		// install failure of type DUPLICATE_BUNDLE_ERROR is recovered from.
		boolean installed = false;
		BundleContext bundleContext = getBundle().getBundleContext(); 
		try {
			Bundle bundle = bundleContext.installBundle(location.toString());
			// The bundle is tracked before start, so if start throws, the exception propagates but
			// the bundle is still uninstalled when the plug-in stops.
			tempBundles.add(bundle);
			//At this point in time the installation is successful.
			installed = true;
			//Start the install bundle.
			bundle.start();
		} catch (BundleException e) {
			if (installed || e.getType() != BundleException.DUPLICATE_BUNDLE_ERROR) {
				throw e;
			}
			// Duplicate install: the symbolic name and version are read from the bundle's
			// manifest, and the matching installed bundle is tracked so that it is also
			// uninstalled at stop. If the manifest cannot be read, both values are null, no bundle
			// matches and nothing is added.
			PairValue<String, Version> info = getNameAndVersion(location);
			String symbolicName = info.getFirst();
			Version version = info.getSecond();
			
			for(Bundle bundle : bundleContext.getBundles()) {
				if(bundle.getSymbolicName().equals(symbolicName) && bundle.getVersion().equals(version)) {
					tempBundles.add(bundle);
					break;
				}
			}
		}
	}
	
	/**
	 * Resolves the location to a local file, then reads the Bundle-Version and Bundle-SymbolicName
	 * headers from the jar manifest. The pair holds the name first and the version second. Any
	 * failure, in resolving, opening or parsing, yields a pair of nulls.
	 */
	private PairValue<String, Version> getNameAndVersion(URI location) {
		try {
			File bundle = makeBundleFile(location);
			JarFile jar = new JarFile(bundle);
			try {
				Manifest manifest = jar.getManifest();
				String symbolicName = manifest.getMainAttributes().getValue("Bundle-Version");
				String id = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
				// the symbolic name may be followed by directives such as ";singleton:=true"
				int separator = id.indexOf(";");
				// For example, "com.example.bundle;singleton:=true" gives "com.example.bundle".
				String name = separator < 0 ? id : id.substring(0, separator);
			
				return PairValue.of(name, Version.valueOf(symbolicName));
			} catch (Exception e) {
				// Something went wrong, probably bad manifest. Return null
				return PairValue.of(null, null);
			} finally {
				jar.close();
			}
		} catch (Exception e) {
			// Something went wrong, return null
			return PairValue.of(null, null);
		}
	}
	
	public void uninstallTempBundles() {
		List<Bundle> bundles;
		synchronized(tempBundles) {
			// The list is copied and cleared under its lock, and the bundles are uninstalled
			// outside it. Threads adding bundles are therefore not blocked during the uninstall
			// calls, and bundles added meanwhile wait for a later call.
			bundles = new ArrayList<Bundle>(tempBundles);
			tempBundles.clear();
		}
		
		for(Bundle bundle : bundles) {
			try {
	            // A failure is logged and the loop goes on with the remaining bundles.
	            bundle.uninstall();
            } catch (Exception exception) {
            	// unable to uninstall bundle
	            Logger.getLogger( CustomFunctionsLoader.class.getName()).severe("Bundle could not be uninstalled. ");
	            exception.printStackTrace();
            }
		}
	}
	
	/**
	 * Returns a local File holding the bundle at uri. If the opened stream is a
	 * ReferenceInputStream, the file it refers to is returned without copying. Otherwise the
	 * content is copied into a new temp file under the plug-in's state location.
	 */
	private File makeBundleFile(URI uri) throws BundleException {
		File outFile = null;
		try {			
			URL sourceURL = uri.toURL();
			InputStream in = sourceURL.openStream();
			if (in instanceof ReferenceInputStream) {
				Serializable reference = ((ReferenceInputStream) in).getReference();
				if (reference instanceof File) {
					return (File) reference;
				}
				URL url = (URL) reference;
				// A reference that is neither a File nor a file URL cannot be read locally, so it
				// fails with a BundleException.
				if (!"file".equals(url.getProtocol())) { //$NON-NLS-1$
					throw new BundleException(NLS.bind(Msg.ADAPTOR_URL_CREATE_EXCEPTION, url));
				}
				return new File(url.getPath());
			}
			outFile = File.createTempFile("bundle", ".tmp", getStateLocation().toFile()); //$NON-NLS-1$ //$NON-NLS-2$
			String protocol = sourceURL == null ? null : sourceURL.getProtocol();
			if ("file".equals(protocol)) { //$NON-NLS-1$
				File inFile = new File(sourceURL.getPath());
				if (inFile.isDirectory()) {
					// The empty temp file is deleted first so that the directory can be copied to
					// that path.
					outFile.delete();
					// if the inFile is a directory then copy it
					StorageUtil.copy(inFile, outFile);
				} else {
					// copy the file
					StorageUtil.readFile(in, outFile);
				}
			} else {
				StorageUtil.readFile(in, outFile);
			}
			return outFile;
		} catch (IOException e) {
			// Removes a partly written copy before reporting the failure as a BundleException of
			// type READ_ERROR.
			if (outFile != null) {
				outFile.delete();
			}
			throw new BundleException(Msg.BUNDLE_READ_EXCEPTION, BundleException.READ_ERROR, e);
		}
	}
}
