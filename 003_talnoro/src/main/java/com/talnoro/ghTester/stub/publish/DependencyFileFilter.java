/*
 * Decides which files under a project's directory go with a set of resources being published. The
 * constructor walks each given resource through processRefs, which follows environment bindings,
 * quoted IDs, schema references and parents to fill includePaths and the data model prefixes, and
 * then adds environment files, all before accept can run. accept takes directories, collected
 * paths, fixed extensions and folders, data model folders, and any other file whose name appears
 * in the text of a collected file. The shared cancelled flag cuts short both the walk and that
 * name search.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.datamodel.runtime.DataModelRef;
import com.talnoro.ghTester.editableresources.meta.MetaEditableResources;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.utils.ModelUtils;
import com.talnoro.schema.ExternalSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xsd.internal.XSDTransformer;
import com.talnoro.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;

public class DependencyFileFilter implements FileFilter {

	public static ConcurrentHashMap<String, Set<String>> schemaToProjectFileMap = new ConcurrentHashMap<String, Set<String>>();

	/**
	 * Matches a double-quoted run of at least three colon-separated groups of lowercase hex digits
	 * and hyphens, optionally followed by digits, hyphens and colons. For example, ab-1:2c:3d in
	 * quotes matches, while x:1:2 does not because x is not hex.
	 */
	private static String uidExp = "\"[-0-9a-f]+:[-0-9a-f]+:[-0-9a-f]+[-:0-9]*\"";
	private static Pattern uidPattern = Pattern.compile(uidExp);
	private final Project project;
	private final Iterable<Environment> environments;
	private final AtomicBoolean cancelled;
	/**
	 * Holds OS-form paths of files to publish and doubles as the visited set for processRefs: add
	 * returning false means the file was already handled, which ends recursion on shared or
	 * circular references.
	 */
	private final Set<String> includePaths = new HashSet<String>();
	private final String sourceProjectPath;
	private final String sourceFunctionsPath;
	private final String sourceRulesPath;
	private final String sourceChartTemplatesPath;
	private final String sourceReportTemplatesPath;
	/**
	 * Directory prefixes of the form DataModels/<name> under the project; any path starting with
	 * one is accepted.
	 */
	private final Set<String> sourceDataModelPaths;
	private final File sourceSchemaDir;
	private final File sourceProjectFile;
	private final File sourceDir;
	private final File sourceDataModelDir;


	public DependencyFileFilter(Stream<? extends EditableResource> resources, Project project, Iterable<Environment> environments, AtomicBoolean cancelled ) {
		this.project = project;
		this.environments = environments;
		this.cancelled = cancelled;

		sourceProjectFile = new File( project.getProjectFilePath());
		includePaths.add(sourceProjectFile.toString());
		sourceDir = sourceProjectFile.getParentFile();
		sourceProjectPath = sourceDir.toString();
		sourceSchemaDir = new File(sourceDir, "Schemas");
		sourceDataModelDir = new File(sourceDir, "DataModels");
		sourceDataModelPaths = new HashSet<>();
		resources.forEach(res -> {
			Logger.getLogger(getClass().getName()).finest(MessageFormat.format("Constructor calling processRefs with: {0} (id: {1})", res, (res != null ? res.getID() : "")));
			processRefs(res);
		});

		// Environments are added here because processRefs skips EnvironmentEditableResource; an
		// environment with no backing file is only logged.
		for ( Environment environment : environments){
			IFile file = project.getApplicationModel().getBackingStore().findFileWithId(environment.getId());
			if (file != null){
				Logger.getLogger(getClass().getName()).finest(MessageFormat.format("Adding environment: {0}", file));
				includePaths.add(file.getLocation().toOSString());
			}
			else{
				Logger.getLogger(getClass().getName()).finest(MessageFormat.format("Could not find environment: {0}", environment.getName()));
			}
		}

		sourceFunctionsPath = new File( sourceDir, "Functions").toString();
		sourceRulesPath = new File( sourceDir, "Rules").toString();
		sourceChartTemplatesPath = new File( sourceDir, "ChartTemplates").toString();
		sourceReportTemplatesPath = new File( sourceDir, "ReportTemplates").toString();

	}
	@Override
	public boolean accept(File file) {
		String pathStr = file.toString();
		Logger.getLogger(getClass().getName()).finest(MessageFormat.format("accept({0})", file));

		// Every directory is accepted whatever it holds; only files are actually filtered below.
		boolean include = file.isDirectory() || includePaths.contains(pathStr);

		if (include && !file.isDirectory()){
			Logger.getLogger(getClass().getName()).finest("File is in include paths");
		}

		if (!include){
			if (pathStr.endsWith(".cgp")
				|| pathStr.endsWith(".pgp")
				|| pathStr.endsWith(".project")
				|| pathStr.startsWith( sourceFunctionsPath)
				|| pathStr.startsWith( sourceRulesPath)
				|| pathStr.startsWith( sourceChartTemplatesPath)
				|| pathStr.startsWith( sourceReportTemplatesPath) ){
				include = true;
			}
		}

		if (!include){
			for ( String p : sourceDataModelPaths ){
				if (pathStr.startsWith(p)){
					include = true;
				}
			}
		}

		// Last resort for files other than .rsh. The extension is the text after the last dot, so
		// a.txt gives txt, while a path ending in a dot gives none and is rejected. The file
		// passes if its extension is not an editable-resource type or it lacks an id attribute,
		// and its name appears in an included file; the cheap checks run first so files are opened
		// only when needed.
		if (!include && file.isFile() && !pathStr.endsWith(".rsh")){
			int i = pathStr.lastIndexOf(".");
			if (i > 0 && i < pathStr.length() - 1){
				String extension = pathStr.substring(i + 1);
				if ( (!EditableResourceManager.getInstance().isFileExtensionOfEditableResource( extension) || isNotRitResource(file)) && isMentioned(file, includePaths)){
					include = true;
				}
			}
		}
		Logger.getLogger(getClass().getName()).finest(MessageFormat.format("accept returing: {0}", include));
		return include;
	}

	/**
	 * True whenever getResourceId yields null, which covers both a missing id attribute and a read
	 * failure.
	 */
	private boolean isNotRitResource( File f ){
		if (getResourceId( f) == null){
			return true;
		}
		return false;
	}

	/**
	 * An IOException is logged as a warning and turns into null.
	 */
	private String getResourceId( File f ){
		try( InputStream is = new BufferedInputStream(new FileInputStream(f)) ) {
			return MetaEditableResources.getMetaAttributes(is).get("id");
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
		}
		return null;
	}

	/**
	 * Scans each included file's whole text (horizon 0 means unbounded) for the literal file name,
	 * quoted so dots are not regex wildcards. Any exception, such as a path that does not exist,
	 * is swallowed and the next path tried; a set cancel flag makes the result false.
	 */
	private boolean isMentioned(File f, Set<String> includePaths ){
		String pattern = Pattern.quote(f.getName());

		for ( String s : includePaths ){
			if (cancelled.get()){
				return false;
			}
			Scanner scanner = null;
			try{
				scanner = new Scanner(new File(s), "UTF-8");
				if (scanner.findWithinHorizon(pattern, 0) != null){
					Logger.getLogger(getClass().getName()).finest(MessageFormat.format("{0} is referenced in {1}", f,s));
					return true;
				}
			}
			catch(Exception e){}
			finally{
				if (scanner != null){
					scanner.close();
				}
			}
		}
		return false;
	}


	/**
	 * Recursively adds a resource's file and everything it leads to. Null resources (IDs with no
	 * editable resource), environments and a cancel return at once. Work continues only when the
	 * file was newly added, so a resource with no backing file or one already seen stops here.
	 */
	private void processRefs(EditableResource res ){
		if (cancelled.get()){
			return;
		}
		if (res == null || res instanceof EnvironmentEditableResource){
			return;
		}
		IFile file = project.getApplicationModel().getBackingStore().findFileWithId(res.getID());

		boolean processFile = false;

		if (file != null){
			processFile = includePaths.add(file.getLocation().toOSString());
		}

		if (!processFile){
			return;
		}

		Logger.getLogger(getClass().getName()).finest(MessageFormat.format("Added {0} to include paths", file));

		// For a stub, its data model's directory becomes an accepted prefix; an empty or null name
		// adds nothing.
		if (res instanceof StubDefinition){
			DataModelRef dmRef = ((StubDefinition) res).getDataModelRef();
			String dataModelName = dmRef.getName();
			if (!StringUtils.isEmptyOrNull(dataModelName)){
				// add the model dir
				sourceDataModelPaths.add(sourceDataModelDir + File.separator + dataModelName);
			}
		}

		if (res instanceof SchemaSourceDefinition){
			// The schema's jar is expected under Schemas as the resource file name plus .jar, so a
			// file named N gives Schemas/N.jar.
			String schemaJar = sourceSchemaDir.toString() + File.separator + file.getName() + ".jar";
			includePaths.add( schemaJar);
			SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSource( res.getID());

			if (source != null){
				URI schemaURI = source.getURI();
				URI projectURI = project.getProjectRootURI();
				URI projectRelURI = projectURI.relativize(schemaURI);

				// relativize returns the schema URI unchanged when it is not under the project
				// root, so only in-project schemas have their referenced files collected.
				if (!projectRelURI.equals( schemaURI)){

					try{
						Set<String> refs = null;
						if ((source instanceof ExternalSchemaSource)){
							refs = ((ExternalSchemaSource) source).getInProjectFileReferences(projectURI);
						}
						else{
							String path = schemaURI.getPath();
							if (path != null && (path.endsWith(".xsd") || path.endsWith(".dfdl") )){
								refs = processXSD(projectURI, schemaURI);
							}
						}

						if (refs != null){
							for ( String r : refs ){
								String p = sourceProjectPath + File.separator + r.replace('/', File.separatorChar);
								includePaths.add(p);
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

		// An environment may bind this resource's ID to a physical resource; a newly seen physical
		// file is included and the quoted IDs in its text are walked in turn.
		for ( Environment environment : environments){
			String physcialId = environment.getBinding( res.getID() );
			if (physcialId != null){
				IFile pfile = project.getApplicationModel().getBackingStore().findFileWithId(physcialId);
				if (pfile != null){
					boolean phyicalNotProcessed = includePaths.add(pfile.getLocation().toOSString());
					if (phyicalNotProcessed){
						Set<String> refs  = getUIDsFromFile(pfile);
						for (String id : refs) {
							EditableResource er = project.getApplicationModel().getEditableResource(id);
							Logger.getLogger(getClass().getName()).finest(MessageFormat.format("calling processRefs for physical resource: {0} (id: {1})", er, (er != null ? er.getID() : "")));
							processRefs(er);
						}
					}
				}
			}
		}
		// Next, every quoted ID in the resource's own file is walked.
		Set<String> refs  = getUIDsFromFile(file);
		for ( String id : refs ){
			EditableResource er = project.getApplicationModel().getEditableResource(id);
			Logger.getLogger(getClass().getName()).finest(MessageFormat.format("calling processRefs for referenced resource: {0} (id: {1})", er, (er != null ? er.getID() : "")));
			processRefs(er);
		}

		// The parent item is walked as well, so enclosing resources and their files are included.
		IApplicationItem item = project.getApplicationModel().getItem(res.getID());
		if (item != null){
			IApplicationItem parent = item.getParent();
			if (parent != null){
				EditableResource per = project.getApplicationModel().getEditableResource(parent.getID());
				Logger.getLogger(getClass().getName()).finest(MessageFormat.format("calling processRefs for parent resource: {0} (id: {1})", per, (per != null ? per.getID() : "")));
				processRefs(per);
			}
		}
	}

	/**
	 * Reads the refreshed contents as UTF-8 in 1024-char chunks until read returns -1, then
	 * collects every uidPattern match with its quotes removed. On failure it prints the error and
	 * returns the IDs found so far, possibly none.
	 */
	private Set<String> getUIDsFromFile( IFile file ){
		Set<String> ids = new HashSet<>();
		InputStreamReader reader = null;
		try{
			InputStream in = ModelUtils.getRefreshedContents(file);
			reader = new InputStreamReader(in, "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			int r = reader.read(buffer);
			while (r > 0){
				sb.append(buffer, 0, r);
				r = reader.read(buffer);
			}
			String content = sb.toString();
			Matcher m = uidPattern.matcher(content);
			while ( m.find() ){
				ids.add( m.group().replace("\"", ""));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (reader != null){
				try{reader.close();}catch(IOException e){}
			}
		}
		return ids;

	}

	/**
	 * Runs an XSD transform with a resolver that records, relative to the project root, each
	 * in-project URI it opens before delegating the open, so the result lists every in-project
	 * file the transform loaded. Exceptions reach the catch in processRefs.
	 */
	private Set<String> processXSD( URI projectRootURI, URI source ) throws Exception{
		final Set<String> refs = new HashSet<>();
		StreamResolver delegate = new URIStreamResolver();
		StreamResolver res  = new StreamResolver(){
			@Override
			public InputStream open(URI uri) throws IOException {
				URI rel = projectRootURI.relativize(uri);
				if (!rel.equals(uri)){
					refs.add(rel.toString());
				}
				return delegate.open(uri);
			}

		};
		XSDTransformer transformer = new XSDTransformer(null, res);
		transformer.transform(source);
		transformer.clear();

		return refs;
	}

}
