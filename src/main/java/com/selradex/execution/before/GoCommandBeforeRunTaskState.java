/*
 * Holds the go command text, saved as an XML attribute, and counts its modifications.
 */
package com.selradex.execution.before;

import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.util.xmlb.annotations.Attribute;

class GoCommandBeforeRunTaskState extends SimpleModificationTracker {
  @Attribute
  public String command;
}
