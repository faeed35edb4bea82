/*
 * Helpers that the tag features use to read Go struct tags. The contents of a raw-string literal,
 * meaning the range its manipulator reports, are either lexed directly to collect keys or parsed
 * into an in-memory tag file whose entries can be searched by offset or by key. Offsets inside a
 * parsed file are relative to those contents, so callers add getTagStartOffset or the literal's
 * start to map them back to the document. Only raw-string literals are handled; any other literal
 * gives null or an empty list.
 */
package com.selradex.inspections.tag;

import com.selradex.GoTypes;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoTag;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagUtil {
  /**
   * Matches a raw-string token whose parent is a string literal and whose grandparent is a tag,
   * which is the backquoted text of a field tag.
   */
  public static final PsiElementPattern.Capture<PsiElement> RAW_STRING_IN_STRUCT_TAG =
    PlatformPatterns.psiElement().withElementType(GoTypes.RAW_STRING).withParent(GoStringLiteral.class).withSuperParent(2, GoTag.class);
  
  @NotNull
  public static List<String> getKeys(@NotNull GoTag tag) {
    GoStringLiteral literal = tag.getStringLiteral();
    PsiElement rawString = literal.getRawString();
    if (rawString != null) {
      List<String> result = new ArrayList<String>();
      GoTagLexer lexer = new GoTagLexer();
      TextRange range = ElementManipulators.getManipulator(literal).getRangeInElement(literal);
      String text = rawString.getText();
      // The lexer covers the whole raw text but starts and stops at the content range, so token
      // offsets index into the full text and the substring below needs no shift.
      lexer.start(text, range.getStartOffset(), range.getEndOffset());
      IElementType token;
      while ((token = lexer.getTokenType()) != null) {
        if (token == GoTagToken.KEY) {
          result.add(text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
        }
        lexer.advance();
      }
      return result;
    }
    return Collections.emptyList();
  }
  
  public static int getTagStartOffset(@NotNull GoStringLiteral literal) {
    TextRange literalContentRange = ElementManipulators.getManipulator(literal).getRangeInElement(literal);
    // Adds the content start inside the literal to the literal's document start; a literal at 200
    // whose contents begin 1 character in gives 201.
    return literal.getTextRange().getStartOffset() + literalContentRange.getStartOffset();
  }
  
  @Nullable
  static GoTagEntry getTagEntry(@Nullable PsiElement element, int offsetInEditor) {
    GoStringLiteral stringLiteral = PsiTreeUtil.getParentOfType(element, GoStringLiteral.class, false);
    if (stringLiteral == null) return null;
    // Converts the editor offset to one inside the parsed contents; caret 205 with contents at 201
    // gives 4. findElementAt gets the leaf there and the search climbs to its entry, so the result
    // is null on TEXT or outside the contents.
    int relativeOffset = offsetInEditor - getTagStartOffset(stringLiteral);
    GoTagFile file = parseTagLiteral(stringLiteral);
    PsiElement elementInTag = file != null ? file.findElementAt(relativeOffset) : null;
    return PsiTreeUtil.getParentOfType(elementInTag, GoTagEntry.class, false);
  }

  @Nullable
  static GoTagFile parseTagLiteral(@Nullable GoStringLiteral literal) {
    if (literal == null) return null;
    PsiElement tagString = literal.getRawString();
    if (tagString == null) return null;
    TextRange range = ElementManipulators.getManipulator(literal).getRangeInElement(literal);
    return createGoTagFile(literal.getProject(), range.substring(literal.getText()));
  }

  @Nullable
  static GoTagFile createGoTagFile(@NotNull Project project, @NotNull String tagText) {
    // The file is created with the event system off and marked as a copy, and the name only labels
    // it; the cast relies on the tag parser definition's createFile returning GoTagFile.
    return (GoTagFile)PsiFileFactory.getInstance(project).createFileFromText("elementFactory.gotag", GoTagLanguage.INSTANCE, tagText, false, true);
  }
  
  @Nullable
  static PsiElement createValue(@NotNull Project project, @NotNull String valueText) {
    // Wraps the value in a dummy "k:" entry so it parses as a VALUE token; getOnlyItem returns
    // null unless exactly one entry results.
    GoTagFile file = createGoTagFile(project, "k:" + valueText);
    GoTagEntry entry = file != null ? ContainerUtil.getOnlyItem(file.getEntries()) : null;
    return entry != null ? entry.getValue() : null;
  }
  
  @Nullable
  static String getFieldNameForTag(@Nullable PsiElement at) {
    GoFieldDeclaration field = PsiTreeUtil.getParentOfType(at, GoFieldDeclaration.class);
    if (field == null) return null;
    // A declaration with exactly one named field returns that name; with several, as in a, b int,
    // getOnlyItem gives null and the code falls back to the embedded field's type text, or null if
    // there is none.
    GoFieldDefinition onlyDefinition = ContainerUtil.getOnlyItem(field.getFieldDefinitionList());
    if (onlyDefinition != null) return onlyDefinition.getName();
    GoAnonymousFieldDefinition anonymous = field.getAnonymousFieldDefinition();
    return anonymous != null ? anonymous.getType().getText() : null;
  }
}
