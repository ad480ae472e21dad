/*
 * Presents a project on a slave whose files are fetched over HTTP from a master on demand. The
 * local project directory is deleted during description validation. getRoot hands out a dynamic
 * proxy that wraps each returned object, so a findMember that finds nothing, or a getFile for a
 * missing file, triggers a download. Downloads are saved under the project root, may be relocated
 * by a Content-Location header, and are refused if they land outside it. resolve uses the same
 * download path to look up application model resources by ID.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.MultipleEnvironmentAwareTransportManager;
import com.talnoro.ghTester.project.ProjectExternalProxySource;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.scm.IApplicationItemBackingStoreResourceResolver;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class SlaveProject extends GHTesterProject implements IApplicationItemBackingStoreResourceResolver {
	/**
	 * Paths and query strings are appended to this directly, so it must already end with the
	 * separator the master expects.
	 */
	private final String m_remoteUrl;

	public SlaveProject( final String rootDir, final String remoteUrl) throws ProjectException {
		super( rootDir);
		m_remoteUrl = remoteUrl;
	}
	
	@Override
	protected void beforeGetDataInputStream(String filePath, final TagDataStore tds) {
		File f = FileUtilities.getFile(replaceTags(filePath, tds));
		// For data input streams which point to files that don't exist locally.
		// Let's see if it is a project relative path.
		if (f == null || !f.exists()) {
			// Only paths that start with the PROJECT/ROOT_DIRECTORY tag can be fetched; other
			// missing files are left as they are.
			String filePathToFetch = X_getProjectRelativePath( filePath, tds);
			if (filePathToFetch != null) {
				fetchResourceFromMaster(filePathToFetch);
			}			
		}
	}
	
	private static String X_getProjectRelativePath(String filePath, final TagDataStore tds) {
		List<String> names = new ArrayList<String>();
		TagUtils.extractTagNames(filePath, names);
		if (names.contains("PROJECT/ROOT_DIRECTORY")) {
			// Strips the tag and the separator after it, then replaces the remaining tags, e.g.
			// "%%PROJECT/ROOT_DIRECTORY%%/data/in.csv" becomes "data/in.csv".
			return replaceTags(filePath.replaceFirst("%%PROJECT/ROOT_DIRECTORY%%[\\\\|/]", ""), tds);
		}
		
		return null;
	}

	@Override
	protected MultipleEnvironmentAwareTransportManager createBaseMultipleEnvironmentAwareTransportManager() {
		AuthenticationManager am = AuthenticationManager.getInstance();
		return new OnDemandTransportManager(this, am, getTransportFetcher(), new ProjectExternalProxySource( this));
	}

	@Override
	public void resolve(String id, IFile[] resource, String[] parentID) {
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(GHMessages.SlaveProject_idCanNotBeNull);
		}
		try {
			String encoded = URLEncoder.encode(id, "UTF-8");
			// No path is passed, so the saved location comes from the Content-Location header.
			// resource[0] and parentID[0] stay null on a non-200 answer or a logged URL error.
			fetchResource(null, new URL( m_remoteUrl + "ApplicationModelResource?id=" + encoded), resource, parentID);
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger(SlaveProject.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MalformedURLException exception) {
			Logger.getLogger(SlaveProject.class.getName()).log(Level.SEVERE, null, exception);
		}
	}

	/**
	 * We delete the currently saved directory to make sure all resources of
	 * the slave project will be fetched from the master on an as-needed basis.
	 */
	@Override
	protected boolean isProjectDescriptionValid() throws CoreException {
		if (super.getRoot().exists()) {
			// Uses the unproxied root so that the deletion triggers no fetch; returning false
			// reports the description as invalid on every call.
			super.getRoot().delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT, null);
		}
		return false;
	}

	/**
	 * We return an IProject object backed by a 'proxy' implementation that can intercept
	 * certain calls and provide 'on-demand' resource fetching from the master.
	 */
	@Override
	public IProject getRoot() {
		return (IProject) asProxy(IProject.class.getClassLoader(), super.getRoot());
	}

	/**
	 * Utility method that provides a dynamic proxy for an Object loaded by the given
	 * class loader, or just returns the object if it can't.
	 */
	private Object asProxy(final ClassLoader classLoader, final Object wrappedInstance) {
		// Nulls and objects from other class loaders pass through unwrapped; with IProject's
		// loader, workspace resource objects get wrapped.
		if (wrappedInstance == null || !classLoader.equals(wrappedInstance.getClass().getClassLoader())) {
			return wrappedInstance;
		}
		if (wrappedInstance.getClass().isArray()){
			//		Array wrapping is not implemented.
			Logger.getLogger(SlaveProject.class.getName()).log(Level.FINE, "Proxy not available for this Array: " + wrappedInstance.getClass()); //$NON-NLS-1$
			return wrappedInstance;
		}

		// Every return value is wrapped again, so folders and files obtained from the root are
		// intercepted too.
		return Proxy.newProxyInstance(classLoader, wrappedInstance.getClass().getInterfaces(), new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Object rval;
				try {
					rval = method.invoke(wrappedInstance, args);
				} catch (InvocationTargetException e) {
					// Rethrows the underlying cause so callers see the same exception the real
					// object threw.
					throw e.getCause();
				}
				rval = fetchResource(wrappedInstance, method, args, rval);
				return asProxy(classLoader, rval);
			}
		});
	}

	/**
	 * Used in the Proxy implementation to fetch resources from the master that are
	 * missing locally: a null result of IContainer.findMember, or a file returned by
	 * getFile that does not exist.
	 */
	private Object fetchResource(Object instance, Method method, Object[] args,  Object rval) {
		// Intercept any requests for files we haven't yet cached locally,
		// and create an appropriate (local) file for these requests
		if (rval == null && (instance instanceof IContainer) && method.getName().equals("findMember")) { //$NON-NLS-1$
			Object relative = args[0];
			if (relative instanceof IPath) {
				// A miss becomes a download of this container's project-relative path joined with
				// the argument; the fetched IFile, or null, replaces the null result.
				return fetchResourceFromMaster(((IContainer) instance).getProjectRelativePath().append((IPath) relative).toString());
			} else if (relative instanceof String) {
				return fetchResourceFromMaster(((IContainer) instance).getProjectRelativePath().append((String) relative).toString());
			}
		} 
		else if (rval != null && (rval instanceof IFile) && method.getName().equals("getFile")) { //$NON-NLS-1$
			// The original handle is returned either way; after a successful fetch, the file it
			// names exists.
			if (!(((IResource) rval).exists())) {
				fetchResourceFromMaster(((IResource) rval).getProjectRelativePath().toString());
			}
		}

		return rval;
	}

	private Object fetchResourceFromMaster(String path) {
		IFile[] resource = new IFile[1];
		URL resourceURL = null;
		try {
			// encode keeps slashes, e.g. "tests/a b.xml" becomes "tests/a+b.xml" before it is
			// appended to the base URL.
			resourceURL = new URL(m_remoteUrl + encode(path));
			fetchResource(path, resourceURL, resource, new String[1]);
		} catch (MalformedURLException exception) {
			Logger.getLogger(SlaveProject.class.getName()).log(Level.SEVERE, null, exception);
		}
		return resource[0];
	}

	private String encode(String path){
		try{
			String urlPath = URLEncoder.encode(path, "UTF-8");  //$NON-NLS-1$
			urlPath = urlPath.replace("%2F", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			return urlPath;
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads a header of the connection, URL-decoding it when the
	 * X-Content-Location-Encoding header asks for it.
	 */
	private static final String decodeContentHeader(final URLConnection conn, final String headerName) throws UnsupportedEncodingException{
		String encoding = conn.getHeaderField("X-Content-Location-Encoding");
		String ret = conn.getHeaderField(headerName);
		if(!StringUtils.isEmpty(encoding)){
			// A header such as "url;UTF-8" decodes with the charset after the semicolon; any other
			// scheme leaves the raw value.
			String[] encParts = encoding.split(";");
			if(encParts[0].equalsIgnoreCase("url")){
				ret = URLDecoder.decode(ret, encParts[1]);
			}
		}
		return ret;
	}

	private void fetchResource(final String path, final URL resourceURL,  final IFile[] resource, String[] parentID) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) resourceURL.openConnection();
			conn.connect();
			Logger.getLogger(SlaveProject.class.getName()).log(Level.FINE, "Created connection " + resourceURL);
			// Only a 200 response saves anything; other codes are logged at FINE and leave the out
			// arrays untouched.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resource[0] = saveResource(conn, path);
				parentID[0] = decodeContentHeader(conn, "X-Content-Parent");
			} else {
				Logger.getLogger(SlaveProject.class.getName()).log(Level.FINE, "Response Code: " + conn.getResponseCode());
			}
		} catch (IOException e) {
			// I/O and workspace failures reach the caller unchecked, including the IOException
			// that saveResource raises for a location outside the project.
			throw new RuntimeException(e);
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}finally{
			if(conn != null){
				try {
					conn.getInputStream().close();
				} catch (IOException e) {
				}
				conn.disconnect();
			}
		}
	}

	private IFile saveResource(final URLConnection conn, String path) throws CoreException, IOException {
		if (conn.getHeaderField("Content-Location")!=null) { //$NON-NLS-1$
			path = decodeContentHeader(conn, "Content-Location"); //$NON-NLS-1$
		}

		// The unproxied root is used so that getFile here does not start another fetch.
		IProject root = super.getRoot();
		IFile f = root.getFile(path);
		if (!root.getFullPath().isPrefixOf(f.getFullPath())) {
			throw new IOException("Resource location outside the project: " + path); //$NON-NLS-1$
		}
		// Checking and creating under the project lock means concurrent fetches create the file
		// once; a later caller finds it present and keeps the existing content.
		synchronized (this) {
			if (!f.exists()) {
				Logger.getLogger(SlaveProject.class.getName()).log(Level.FINE, "Creating new file: " + path);
				createFileWithFolders( conn, f);
			}
		}
		return f;
	}

	private void createFileWithFolders(final URLConnection conn, IFile f)
			throws CoreException, IOException {
		// Parent folders are created first so that IFile.create has somewhere to put the file.
		Projects.mkdirs(f.getParent());
		f.create(conn.getInputStream(), true, null);
	}

	@Override
	protected void syncClose() throws CoreException {
		super.syncClose();
		// getRoot returns the proxy, which forwards close to the real project.
		getRoot().close(null);
	}
}
