package com.talnoro.ghtester.rqm.qmintegration.internal;

import com.talnoro.ghtester.rqm.common.RQMResource;

/**
 * Interface used to store common resource values shared between the test
 * case and test script resources, for example the element names qualified
 * with the resource namespace prefix for IBM Engineering Test Management.
 */
public interface GHResource {
  static final String GHTESTER_TEST = "GH Tester";

  /**
   * Each name is the RS namespace prefix, a colon and a local name, so this one reads
   * prefix:ghtTestId. Test case and test script resources share these names.
   */
  final static String GHT_TESTID = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtTestId";
  final static String GHT_TESTPATH = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtTestPath";
  final static String GHT_PROJECTID = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtProjectId";
  final static String GHT_PROJECTNAME = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtProject";
  final static String GHT_ENVID = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtEnvironmentId";
  final static String GHT_ENVNAME = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtEnvironment";
  final static String GHT_LINK = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtLink";
  final static String GHT_VERSION = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtVersion";
  final static String GHT_INPUT_COUNT = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtInputCount";
  final static String GHT_KEY_PREFIX = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtKey";
  final static String GHT_VALUE_PREFIX = RQMResource.RS_NAMESPACE.getPrefix() + ":" + "ghtValue";

}
