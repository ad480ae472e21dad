/*
 * Builds an XSLT 2.0 stylesheet in memory each time it is read, consisting only of xsl:include
 * elements for stylesheet files under the actions folder of the config directory. The file names
 * come from every action definition factory in the registry, followed by filterLoopAction.xsl.
 * Because getInputStream regenerates the content on each call, the include list reflects which
 * files exist at that moment.
 */
package com.talnoro.ghTester.editableresources.url;

import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A virtual file containing a stylesheet that includes the XSL stylesheets of all registered plugable
 * actions, plus the filter loop action stylesheet. Stylesheets that do not exist are skipped.
 */
public enum PlugableActionsXSLTVirtualFile implements VirtualFile {
  /**
   * The singleton instance.
   */
  INSTANCE;

  private static final Logger LOGGER = Logger.getLogger(PlugableActionsXSLTVirtualFile.class.getName());

  /**
   * Include file names are resolved relative to this directory.
   */
  private static final File TEMPLATE_ROOT = new File(InstallLocation.getConfigDirectory(), InstallLocation.ACTIONS);
  private static final String PATH = "/plugableActions.xsl";

  @Override
  public String getPath() {
    return PATH;
  }

  @Override
  public InputStream getInputStream() {
    byte[] contents;
    try {
      contents = generateContent().getBytes("utf-8");
    } catch (final UnsupportedEncodingException e) {
      LOGGER.log(Level.SEVERE, null, e);
      // The fallback is an empty stream rather than an exception, although UTF-8 is a charset
      // every Java runtime must support.
      contents = new byte[0];
    }
    return new ByteArrayInputStream(contents);
  }

  private static String generateContent() {
    final StringBuilder content = new StringBuilder();
    content.append("<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");

    // Holds names already emitted across all factories. For example, if two action types both list
    // common.xsl, add returns true the first time and false the second, so it is included once.
    final Set<String> once = new HashSet<>();
    final ActionDefinitionRegistry adRegistry = ActionDefinitionRegistry.getInstance();
    for (final String key : adRegistry.getActionDefinitionTypes()) {
      final List<String> names = adRegistry.getFactory(key).getXSLFilenames();
      for (final String name : names) {
        // Prevent includes with same name from being included multiple times
        final boolean notYetIncluded = once.add(name);
        if (notYetIncluded) {
          addXSLInclude(name, content);
        }
      }
    }
    // This name is appended after the loop and bypasses the once set.
    addXSLInclude("filterLoopAction.xsl", content);

    content.append("</xsl:stylesheet>");

    return content.toString();
  }

  private static void addXSLInclude(final String includedXSLFilename, final StringBuilder sb) {
    final File includedXSLFile = new File(TEMPLATE_ROOT, includedXSLFilename);
    // A missing file is only logged at FINER, so a mistyped name silently drops its templates from
    // the result.
    if (!includedXSLFile.exists()) {
      LOGGER.log(Level.FINER, "No stylesheet available at " + includedXSLFile.getPath());
    } else {
      // toURI yields an absolute file: URI, so the include resolves no matter which base URI the
      // generated stylesheet has.
      final String uri = includedXSLFile.toURI().toString();
      sb.append("<xsl:include href=\"" + uri + "\"/>");
    }
  }
}
