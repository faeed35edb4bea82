/*
 * Editor action offered when the caret sits on a key:value entry inside a struct field's
 * raw-string tag. It places one caret at the end of that key's value in every field tag of the
 * enclosing struct, so the values can be edited together. isAvailable and invoke both locate the
 * entry through GoTagUtil.getTagEntry using the caret offset. invoke then walks the struct's
 * fields, re-parses each other tag and matches entries by key text. The action is shown with a tag
 * icon and top priority.
 */
package com.selradex.inspections.tag;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class GoTagUpdateValueIntention extends GoBaseIntentionAction implements Iconable, PriorityAction {
  @Override
  public @NotNull
  @IntentionFamilyName String getFamilyName() {
    return GoBundle.message("go.intention.update.value.in.tags");
  }

  @Override
  public @IntentionName
  @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.Nodes.Tag;
  }

  @NotNull
  @Override
  public Priority getPriority() {
    return Priority.TOP;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Rejects anything but a raw-string token whose parent is a string literal inside a tag, so
    // tags written as interpreted strings never offer the action.
    if (!GoTagUtil.RAW_STRING_IN_STRUCT_TAG.accepts(element)) return false;
    return GoTagUtil.getTagEntry(element, editor.getCaretModel().getOffset()) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoTagEntry currentEntry = GoTagUtil.getTagEntry(element, editor.getCaretModel().getOffset());
    if (currentEntry == null) return;

    String currentKey = currentEntry.getKey().getText();

    // Existing secondary carets are dropped first, so the only carets left are the primary one and
    // those added below.
    editor.getCaretModel().removeSecondaryCarets();
    Caret primaryCaret = editor.getCaretModel().getPrimaryCaret();
    
    GoTag currentTag = PsiTreeUtil.getParentOfType(element, GoTag.class);
    GoStructType struct = PsiTreeUtil.getParentOfType(element, GoStructType.class);

    // put a caret at the value of the same key in every field tag of the struct
    for (GoFieldDeclaration field : SyntaxTraverser.psiTraverser(struct).postOrderDfsTraversal().filter(GoFieldDeclaration.class)) {
      GoTag tag = field.getTag();
      // The tag under the caret moves the primary caret rather than adding a new one, so the
      // primary caret stays in that tag.
      if (tag == currentTag) {
        // Entry offsets come from the parsed tag contents, so they are shifted by the start of the
        // raw-string token; a value ending at 8 in a token starting at 100 gives offset 108.
        primaryCaret.moveToOffset(element.getTextRange().getStartOffset() + currentEntry.getValue().getTextRange().getEndOffset());
      }
      else {
        // A field without a tag gives a null literal, and parseTagLiteral returns null for it, so
        // such fields are skipped.
        GoStringLiteral tagLiteral = tag != null ? tag.getStringLiteral() : null;
        GoTagFile file = GoTagUtil.parseTagLiteral(tagLiteral);
        if (file != null) {
          for (GoTagEntry entry : file.getEntries()) {
            // Keys are compared by exact text, and the break means only the first matching entry
            // in each tag gets a caret.
            if (currentKey.equals(entry.getKey().getText())) {
              int valueEndOffset = tagLiteral.getTextRange().getStartOffset() + entry.getValue().getTextRange().getEndOffset();
              // addCaret takes a visual position, so the document offset is converted first; false
              // keeps the existing primary caret as primary.
              editor.getCaretModel().addCaret(editor.offsetToVisualPosition(valueEndOffset), false);
              break;
            }
          }
        }
      }
    }
  }
}
