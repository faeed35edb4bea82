/*
 * Warns about `replace` directives whose target is a local path, meaning it starts with a dot or
 * is absolute. The warning sits on the target identifier. doCollectInformation walks every
 * VgoReplacement in the file and skips any with no target. It adds a HighlightInfo to
 * myHighlightInfos for each match, and getInfos hands back that same list. The pass is DumbAware,
 * so it can run while indexes are being built; it only reads PSI text.
 */
package com.selradex.vgo.mod.highlighting;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VgoLocalPathsHighlightingPass extends TextEditorHighlightingPass implements DumbAware {

  private final VgoFile myFile;
  /**
   * Filled by doCollectInformation and returned as is, not as a copy, by getInfos.
   */
  private final List<HighlightInfo> myHighlightInfos = new ArrayList<>();

  public VgoLocalPathsHighlightingPass(@NotNull final VgoFile file, @NotNull final Document document) {
    super(file.getProject(), document);

    myFile = file;
  }

  @Override
  public void doCollectInformation(@NotNull ProgressIndicator progress) {

    // findChildrenOfType searches all descendants, not only direct children, so replacements
    // nested inside a grouped block are found too.
    PsiTreeUtil.findChildrenOfType(myFile, VgoReplacement.class)
               .forEach(r -> {
                 VgoModuleSpec target = r.getTarget();
                 if (target == null) return;

                 PsiElement identifier = target.getIdentifier();
                 String dependencyName = identifier.getText();
                 // Example: "../lib" and "./x" pass the dot test and "/home/u/lib" passes
                 // isAbsolute, but "example.com/lib" passes neither and gets no warning.
                 if (dependencyName.startsWith(".") || FileUtil.isAbsolute(dependencyName)) {
                   // The range is the identifier alone, so only the path text is marked, not the
                   // whole directive.
                   HighlightInfo highlightInfo = HighlightInfo.newHighlightInfo(HighlightInfoType.WARNING).range(identifier).
                       description(GoBundle.message("go.code.smells.commit.local.paths")).create();

                   myHighlightInfos.add(highlightInfo);
                 }
               });
  }

  @Override
  public void doApplyInformationToEditor() {

  }

  @NotNull
  public List<HighlightInfo> getInfos() {
    return myHighlightInfos;
  }
}
