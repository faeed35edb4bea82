/*
 * Colors parts of module and retract directives: module names as packages, module spec paths as
 * strings, and versions, whether single or every version of a range, with a module-version key.
 * Each coloring goes through setHighlighting, which first erases earlier attributes on the range
 * and then applies the chosen key.
 */
package com.selradex.vgo.mod.highlighting;

import com.selradex.highlighting.GoSyntaxHighlightingColors;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoRetractDirective;
import com.selradex.vgo.mod.psi.VgoRetractSpec;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VgoHighlightingAnnotator implements Annotator {

  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    // A module directive may lack its name, so only a present identifier is colored.
    if (element instanceof VgoModuleDirective) {
      PsiElement moduleName = ((VgoModuleDirective)element).getIdentifier();
      if (moduleName != null) {
        setHighlighting(moduleName, holder, GoSyntaxHighlightingColors.PACKAGE);
      }
    }
    else if (element instanceof VgoModuleSpec) {
      setHighlighting(((VgoModuleSpec)element).getIdentifier(), holder, DefaultLanguageHighlighterColors.STRING);
      PsiElement version = ((VgoModuleSpec)element).getModuleVersion();
      if (version != null) {
        setHighlighting(version, holder, VgoSyntaxHighlightingColors.MODULE_VERSION);
      }
    }
    else if (element instanceof VgoRetractDirective) {
      List<VgoRetractSpec> retractSpecs = ((VgoRetractDirective)element).getRetractSpecList();

      for (VgoRetractSpec retractSpec : retractSpecs) {
        // A retract spec holds either one version or a range; with a range each listed version is
        // colored, whatever their count.
        if (retractSpec.getVersion() != null) {
          setHighlighting(retractSpec.getVersion(), holder, VgoSyntaxHighlightingColors.MODULE_VERSION);
        }
        else if (retractSpec.getVersionRange() != null) {
          retractSpec.getVersionRange().getVersions()
            .forEach(v -> setHighlighting(v, holder, VgoSyntaxHighlightingColors.MODULE_VERSION));
        }
      }
    }
  }

  private static void setHighlighting(@NotNull PsiElement element,
                                      @NotNull AnnotationHolder holder,
                                      @NotNull TextAttributesKey key) {
    // The erase marker first clears attributes already on the range, so the key applied next is
    // not combined with earlier ones.
    holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
      .range(element)
      .enforcedTextAttributes(TextAttributes.ERASE_MARKER).create();

    // In unit test mode the annotation carries the key's external name as its message so tests can
    // read which key was applied; otherwise it stays silent.
    AnnotationBuilder annotationBuilder = ApplicationManager.getApplication().isUnitTestMode()
                                          ? holder.newAnnotation(HighlightSeverity.INFORMATION, key.getExternalName()) 
                                          : holder.newSilentAnnotation(HighlightSeverity.INFORMATION);

    annotationBuilder.range(element).textAttributes(key).create();
  }
}
