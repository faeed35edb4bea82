/*
 * Sets up an editor action that generates a Go test function of the given kind, passing the base
 * class the framework and a template name built from the type's prefix, then labelling the action
 * from that type.
 */
package com.selradex.execution.testing.frameworks.gotest;

import com.selradex.execution.testing.GoTestFunctionType;
import com.selradex.generate.GoGenerateTestActionBase;
import com.selradex.i18n.GoBundle;
import com.intellij.openapi.actionSystem.Presentation;

import org.jetbrains.annotations.NotNull;

public class GotestGenerateAction extends GoGenerateTestActionBase {
  public GotestGenerateAction(@NotNull GoTestFunctionType type) {
    // The template name is "Go ", then the type's prefix, then ".go".
    super(GotestFramework.INSTANCE, new GoGenerateTestActionHandler(type, "Go " + type.getPrefix() + ".go"));
    Presentation presentation = getTemplatePresentation();
    presentation.setText(type.getPresentationText());
    presentation.setDescription(GoBundle.message("go.test.generate.function.description", type.getPresentationText()));
  }
}
