/*
 * Wraps a cloud's Config with a descriptor built from its type id, and hands the same Config back
 * from saveState so the stored settings can be written out again unchanged.
 */
package com.talnoro.ghTester.cloud.unknown;

import com.talnoro.config.Config;
import com.talnoro.ghTester.cloud.api.CloudModel;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;

class UnknownModel implements CloudModel {
   private final CloudTypeDescriptor m_typeDescriptor;
   private final Config m_config;

   UnknownModel(String id, Config config) {
      m_typeDescriptor = new UnknownTypeDescriptor(id);
      m_config = config;
   }
   
   @Override
   public CloudTypeDescriptor getTypeDescriptor() {
      return m_typeDescriptor;
   }
   
   public Config saveState() {
      return m_config;
   }
}
