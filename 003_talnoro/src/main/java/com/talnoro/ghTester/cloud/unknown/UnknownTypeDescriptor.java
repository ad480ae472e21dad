/*
 * Describes a cloud type only by its id, which is returned as the id and, as "Unknown [x]" for id
 * "x", as the display name.
 */
package com.talnoro.ghTester.cloud.unknown;

import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;

public class UnknownTypeDescriptor implements CloudTypeDescriptor {
   private final String m_id;

   public UnknownTypeDescriptor(final String id) {
      m_id = id;
   }
   
   @Override
   public String getDisplayName() {
      return new StringBuilder().append("Unknown [").append(m_id).append("]").toString();
   }

   @Override
   public String getId() {
      return m_id;
   }
}
