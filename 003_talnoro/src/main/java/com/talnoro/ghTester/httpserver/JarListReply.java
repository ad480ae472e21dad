/*
 * Lists every file under the project root whose path ends in ".jar", as paths relative to that
 * root, one per line. The recursive scan runs in the constructor, so the listing shows the tree as
 * it was when the reply was made.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.webserver.Reply;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JarListReply extends Reply {
	List<File> m_jarList = new ArrayList<>();
	File m_projectRoot;

	JarListReply(final Project project) {
		m_projectRoot = new File(project.getProjectRootPath());
		m_jarList = getProjectJars(m_projectRoot);
	}

	@Override
	public void sendBody(final OutputStream os) throws IOException {
		final Iterator<File> fi = m_jarList.iterator();
		while (fi.hasNext()) {
			final File jarFile = fi.next();
			// Relativising against the root URI turns, say, a jar under root/lib/a.jar into
			// "lib/a.jar".
			final URI relativePath = m_projectRoot.toURI().relativize(jarFile.toURI());
			os.write(relativePath.toString().getBytes());
			// Separators go only between entries, so the output has no trailing newline and an
			// empty list sends an empty body.
			if (fi.hasNext()) {
				os.write('\n');
			}
		}
	}

	private List<File> getProjectJars(final File root) {
		List<File> jarList = new ArrayList<>();

		jarList = getJarFiles(root, jarList);

		return jarList;
	}

	/**
	 * Depth-first walk that adds to the shared list in place; the return value is that same list.
	 */
	private List<File> getJarFiles(final File file, final List<File> jarList) {
		if (isJarFile(file)) {
			jarList.add(file);
		} else if (file.isDirectory()) {
			final File[] listFiles = file.listFiles();
			// listFiles returns null when the directory cannot be read, and that branch is
			// skipped.
			if (listFiles == null) {
				return jarList;
			}
			for (int i = 0; i < listFiles.length; i++) {
				getJarFiles(listFiles[i], jarList);
			}
			return jarList;
		}

		return jarList;
	}

	private boolean isJarFile(final File file) {
		if (file.getPath().endsWith(".jar")) {
			return true;
		}

		return false;
	}
}
