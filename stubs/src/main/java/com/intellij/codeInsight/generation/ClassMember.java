// Stand-in for the host: a member entry of the member chooser, grouped under its parent entry.
package com.intellij.codeInsight.generation;

public interface ClassMember extends MemberChooserObject {
  ClassMember[] EMPTY_ARRAY = new ClassMember[0];

  /** The entry the member is grouped under. */
  MemberChooserObject getParentNodeDelegate();
}
