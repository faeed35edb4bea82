/*
 * Rewrites how a struct field's name is spelled inside the values of a raw-string struct tag.
 * isAvailable offers the action only when the caret is in a tag entry whose value contains the
 * field name in one of the known styles. invoke shows a popup of styles, and the chosen style is
 * applied in one write command to the entry with the same key in every tagged field of the
 * enclosing struct. Detection and rewriting both use the same delimiter-bounded regex, built from
 * each style's rendering of a field name.
 */
package com.selradex.inspections.tag;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagChangeNameStyleIntention extends GoBaseIntentionAction implements Iconable, PriorityAction {
  @NotNull
  @Override
  @IntentionFamilyName
  public String getFamilyName() {
    return GoBundle.message("go.intention.change.field.name.style.in.tags");
  }

  @IntentionName
  @NotNull
  @Override
  public String getText() {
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
    // Only raw strings that form a struct tag qualify, so other positions return false before any
    // further lookup.
    if (!GoTagUtil.RAW_STRING_IN_STRUCT_TAG.accepts(element)) {
      return false;
    }
    GoTag tag = PsiTreeUtil.getParentOfType(element, GoTag.class);
    // A declaration naming several fields, such as `A, B int`, gives null here, so its tag never
    // offers the intention.
    String mainFieldName = getFieldName(tag);
    if (mainFieldName == null) {
      return false;
    }
    int offset = editor.getCaretModel().getOffset();
    // The entry is chosen by caret offset, so only the key:value pair under the caret is checked.
    GoTagEntry tagEntry = GoTagUtil.getTagEntry(element, offset);
    if (tagEntry == null) {
      return false;
    }
    String entryText = tagEntry.getValue().getText();
    List<String> styledNames = getStyledNames(mainFieldName);
    // For example, if a style renders the field as user_id, the value text `"user_id,omitempty"`
    // matches because the name sits between `"` and `,`.
    return styledNames.stream()
      .anyMatch(it -> createFieldNameMatcher(entryText, it).find());
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoStringLiteral stringLiteral = ObjectUtils.tryCast(element.getParent(), GoStringLiteral.class);
    if (stringLiteral == null) return;
    GoTagEntry currentTagEntry = GoTagUtil.getTagEntry(element, editor.getCaretModel().getOffset());
    if (currentTagEntry == null) return;
    List<GoTagFieldNameStyle> styles = GoTagFieldNameStyle.getStyles();
    // Each popup label is a style applied to the sample name "fieldName". A chosen label maps back
    // to its style by list index, so if two labels are equal, the first style wins.
    List<String> styleNames = ContainerUtil.map(styles, it -> it.apply("fieldName"));

    JBPopup popup = JBPopupFactory.getInstance()
      .createPopupChooserBuilder(styleNames)
      .setTitle(GoBundle.message("go.intention.change.field.name.style.select.style"))
      .setMovable(false)
      .setResizable(false)
      .setRequestFocus(true)
      .setItemChosenCallback(style -> {
        int styleIndex = styleNames.indexOf(style);
        if (styleIndex < 0) return;
        // Only entries with this key, for example a json key, are rewritten. Values under other
        // keys stay as they are.
        String keyToUpdate = currentTagEntry.getKey().getText();
        GoTagFieldNameStyle styleToApply = styles.get(styleIndex);
        GoTagFieldNameStyle.setLastUsedStyle(styleToApply);
        GoStructType structType = PsiTreeUtil.getParentOfType(element, GoStructType.class);
        // All literal replacements run inside a single write command, so undo reverts them
        // together.
        WriteCommandAction.runWriteCommandAction(
          project, GoBundle.message("go.intention.change.field.name.style.command"), null,
          () -> {
            // The traversal covers every field declaration under the struct, including those in
            // nested struct types, and each one is renamed using its own field name. Untagged or
            // multi-name fields are skipped by the null check.
            for (GoFieldDeclaration actualFieldDeclaration : SyntaxTraverser.psiTraverser(structType).postOrderDfsTraversal()
              .filter(GoFieldDeclaration.class)) {
              GoTag actualFieldTag = actualFieldDeclaration.getTag();
              String actualMainFieldName = getFieldName(actualFieldTag);
              if (actualMainFieldName == null) continue;
              GoStringLiteral literal = actualFieldTag.getStringLiteral();
              // parseTagLiteral may yield null; changeFieldNameStyleInFile then reports no change.
              GoTagFile currentFile = GoTagUtil.parseTagLiteral(literal);
              boolean changed = changeFieldNameStyleInFile(
                currentFile, keyToUpdate, actualMainFieldName, styleToApply);
              if (changed) {
                // The edits were made in the parsed tag file, so its text is wrapped in backquotes
                // and swapped in as a new raw-string literal.
                GoStringLiteral newLiteral = GoElementFactory.createStringLiteral(project, "`" + currentFile.getText() + "`");
                literal.replace(newLiteral);
              }
            }
          });
      })
      .createPopup();
    popup.showInBestPositionFor(editor);
  }

  @Contract("null,_,_,_->false")
  private static boolean changeFieldNameStyleInFile(@Nullable GoTagFile file,
                                                    @NotNull String keyToUpdate,
                                                    @NotNull String fieldName,
                                                    @NotNull Function<String, String> styleToApply) {
    if (file == null) return false;
    boolean modified = false;
    for (GoTagEntry tagEntry : file.getEntries()) {
      PsiElement key = tagEntry.getKey();
      PsiElement value = tagEntry.getValue();
      // Keys are compared by exact text, and every entry with that key is processed, so duplicate
      // keys are all rewritten.
      if (!keyToUpdate.equals(key.getText())) continue;
      String oldValue = value.getText();
      String newValue = changeFieldNameStyle(styleToApply, fieldName, oldValue);
      if (!newValue.equals(oldValue)) {
        PsiElement newEntryValue = GoTagUtil.createValue(file.getProject(), newValue);
        // When createValue returns null, the entry is left unchanged and does not count as a
        // modification.
        if (newEntryValue != null) {
          value.replace(newEntryValue);
          modified = true;
        }
      }
    }
    return modified;
  }
  
  @NotNull
  private static String changeFieldNameStyle(@NotNull Function<String, String> style,
                                             @NotNull String fieldName,
                                             @NotNull String value) {
    String newName = style.apply(fieldName);
    // Styled names are tried in style order, and the first one with at least one match is the only
    // one rewritten. A value that mixes two styles therefore changes for one style only.
    for (String styledName : getStyledNames(fieldName)) {
      Matcher matcher = createFieldNameMatcher(value, styledName);
      int pos = 0;
      StringBuilder result = new StringBuilder();
      // Example: value `"user_id,omitempty"`, styled name user_id, new name userId. The match
      // `"user_id,` appends `"userId,`, pos moves past the comma, and the tail `omitempty"` is
      // added, giving `"userId,omitempty"`.
      while (matcher.find()) {
        result.append(value, pos, matcher.start());
        result.append(matcher.group(1));
        result.append(newName);
        result.append(matcher.group(2));
        pos = matcher.end();
      }
      // pos stays 0 only when nothing matched, since any match ends at least two characters in.
      if (pos > 0) {
        result.append(value.substring(pos));
        return result.toString();
      }
    }
    return value;
  }

  @NotNull
  private static Matcher createFieldNameMatcher(@NotNull String text, @NotNull String fieldName) {
    // the field name must be enclosed by delimiter characters, captured in groups 1 and 2
    String regex = "([ ,;.:'\\\\\"])" + Pattern.quote(fieldName) + "([ ,;.:'\\\\\"])";
    // A new Pattern is compiled on each call; Pattern.quote makes regex characters in the name
    // match literally.
    return Pattern.compile(regex).matcher(text);
  }

  @NotNull
  private static List<String> getStyledNames(@NotNull String fieldName) {
    // The order follows GoTagFieldNameStyle.getStyles(), the same list and order the popup shows.
    return ContainerUtil.map(GoTagFieldNameStyle.getStyles(), it -> it.apply(fieldName));
  }

  @Nullable
  private static String getFieldName(@Nullable GoTag tag) {
    if (tag == null) return null;
    GoFieldDeclaration declaration = PsiTreeUtil.getParentOfType(tag, GoFieldDeclaration.class);
    if (declaration == null) return null;
    // An embedded field has no explicit name, so its anonymous definition supplies the name first.
    GoAnonymousFieldDefinition anonymousDef = declaration.getAnonymousFieldDefinition();
    if (anonymousDef != null) {
      return anonymousDef.getName();
    }
    // getOnlyItem yields null unless the list has exactly one element, so declarations with zero
    // or several names give null.
    GoFieldDefinition onlyFieldDef = ContainerUtil.getOnlyItem(declaration.getFieldDefinitionList());
    return onlyFieldDef != null ? onlyFieldDef.getName() : null;
  }
}
