/*
 * Defines the line breakpoint type for Go source. canPutAt accepts a line only if three things
 * hold: the line number is non-negative, the file's language resolves to Go, and the line has some
 * PSI element that is not a comment or whitespace. The last check walks the line's elements with
 * Checker, which stops at the first such element. Each new breakpoint gets fresh, empty properties
 * and a DlvEditorsProvider for editing expressions.
 */
package com.selradex.dlv.breakpoint;

import com.selradex.GoLanguage;
import com.selradex.GoParserDefinition;
import com.selradex.dlv.DlvEditorsProvider;
import com.selradex.i18n.GoBundle;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Processor;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvBreakpointType extends XLineBreakpointType<DlvBreakpointProperties> {
  /**
   * Identifier passed to the platform to register and persist this breakpoint type.
   */
  @NonNls public static final String ID = "DlvLineBreakpoint";

  protected DlvBreakpointType() {
    super(ID, GoBundle.message("go.debugger.breakpoint.title"));
  }

  @Nullable
  @Override
  public DlvBreakpointProperties createBreakpointProperties(@NotNull VirtualFile file, int line) {
    return new DlvBreakpointProperties();
  }

  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    return line >= 0 && LanguageUtil.getLanguageForPsi(project, file) == GoLanguage.INSTANCE && isLineBreakpointAvailable(file, line, project);
  }

  private static boolean isLineBreakpointAvailable(@NotNull VirtualFile file, int line, @NotNull Project project) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    // A line whose start and end offsets are equal is empty and is rejected at once. A file with
    // no document is rejected too.
    if (document == null || document.getLineEndOffset(line) == document.getLineStartOffset(line)) return false;

    Checker canPutAtChecker = new Checker();
    // iterateLine hands the line's elements to the checker one at a time until process returns
    // false.
    XDebuggerUtil.getInstance().iterateLine(project, document, line, canPutAtChecker);
    return canPutAtChecker.isLineBreakpointAvailable();
  }

  @Nullable
  @Override
  public XDebuggerEditorsProvider getEditorsProvider(@NotNull XLineBreakpoint<DlvBreakpointProperties> breakpoint, @NotNull Project project) {
    return new DlvEditorsProvider();
  }

  private static final class Checker implements Processor<PsiElement> {
    /**
     * Stays false unless process meets a meaningful element, so a line holding only a comment
     * reports no breakpoint.
     */
    private boolean myIsLineBreakpointAvailable;

    @Override
    public boolean process(@NotNull PsiElement element) {
      IElementType elementType = element.getNode().getElementType();
      // Returning true skips comments and whitespace and keeps iterating. Any other element marks
      // the line usable, and returning false ends the walk early.
      if (GoParserDefinition.Lazy.COMMENTS.contains(elementType) || GoParserDefinition.Lazy.WHITESPACES.contains(elementType)) return true;
      myIsLineBreakpointAvailable = true;
      return false;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isLineBreakpointAvailable() {
      return myIsLineBreakpointAvailable;
    }
  }
}
