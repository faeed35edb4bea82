/*
 * Wraps the IntelliJ member chooser dialog for Go member nodes. The short constructor allows an
 * empty selection, the copy-Javadoc option is hidden, and the selection always comes back as a
 * non-null list.
 */
package com.selradex.intentions.generate.constructor;

import com.intellij.ide.util.MemberChooser;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoMemberChooser extends MemberChooser<GoMemberChooserNode> {
  public GoMemberChooser(GoMemberChooserNode @NotNull [] elements,
                         @NotNull Project project,
                         JComponent @Nullable [] optionControls) {
    this(elements, project, optionControls, true);
  }

  public GoMemberChooser(GoMemberChooserNode @NotNull [] elements,
                         @NotNull Project project,
                         JComponent @Nullable [] optionControls,
                         boolean allowEmptySelection) {
    super(elements, allowEmptySelection, true, project, null, optionControls);
    setCopyJavadocVisible(false);
  }

  @Override
  @NotNull
  public List<GoMemberChooserNode> getSelectedElements() {
    // notNullize returns an empty list when the superclass yields null, which keeps the @NotNull
    // contract for callers.
    return ContainerUtil.notNullize(super.getSelectedElements());
  }
}
