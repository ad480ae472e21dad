/*
 * Field and choice builders implement this to emit an AssocDef for a group index.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.schema.AssocDef;

interface A3AssocDefBuilder {
    AssocDef build(RefIdFinder refIdFinder, int group);
}
