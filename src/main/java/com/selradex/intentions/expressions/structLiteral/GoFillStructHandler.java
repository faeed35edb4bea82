package com.selradex.intentions.expressions.structLiteral;

import com.selradex.GoTypes;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.util.GoUtil;
import com.selradex.util.GoZeroValue;
import com.google.common.base.Predicates;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the text of a struct literal's body as a template. It keeps already filled elements with
 * their comments and adds a key and default value for each accessible missing field.
 */
class GoFillStructHandler {
  private final boolean myRecursiveMode;
  private final boolean myMultiline;
  private final boolean myRemoveKeys;
  private final boolean myInteractive;

  /**
   * @param recursiveMode if true, fill nested structs recursive
   * @param multiline     if true, place keys and values on separate lines
   * @param removeKeys    if true, leave values only
   * @param interactive   if true, add template to elements parts
   */
  GoFillStructHandler(boolean recursiveMode, boolean multiline, boolean removeKeys, boolean interactive) {
    myRecursiveMode = recursiveMode;
    myMultiline = multiline;
    myRemoveKeys = removeKeys;
    myInteractive = interactive;
  }

  /**
   * Generates and append template nodes to fill struct literal.
   * Template is placed inside {}. Parts are separated with spaces if {@link #myMultiline} == false.
   * Also accepts {@code shouldFill} predicate, that will be used on determine should handler add not-filled field in template at all.
   */
  void fill(@NotNull Project project,
            @NotNull Editor editor,
            @NotNull GoFillStructInfo structInfo,
            @NotNull Predicate<GoNamedElement> shouldFill) {
    // Only Go files can host the template, so any other containing file makes this a no-op.
    GoFile currentFile = ObjectUtils.tryCast(structInfo.getLiteralValue().getContainingFile(), GoFile.class);
    if (currentFile == null) return;

    GoTemplate contents = new GoTemplate(currentFile);
    contents.addTextSegment("{");
    // A fresh set per call. It tracks the struct types currently being expanded on this recursion
    // path.
    generateContents(contents, structInfo.getStructType(), structInfo.getFilledFields(), shouldFill, new HashSet<>());
    contents.addTextSegment("}");
    // The template replaces the whole existing literal range, braces included. That is why the
    // braces are emitted here and not left in place.
    contents.startTemplate(editor,
                           structInfo.getLiteralValue().getTextOffset(),
                           GoBundle.message("go.intention.fill.all.fields.command.name"),
                           structInfo.getLiteralValue().getTextRange());

    // if not in interactive mode, then inserting just the contents is enough
    if (!myInteractive) TemplateManager.getInstance(project).finishTemplate(editor);
  }

  /**
   * Add nodes from {@code structType} fields to template. Use {@code shouldFill} predicate, that will be used on determine
   * should handler add not-filled field in template at all.
   */
  private void generateContents(@NotNull GoTemplate contents,
                                @NotNull GoStructType structType,
                                @NotNull Map<GoNamedElement, GoElement> filledFields,
                                @NotNull Predicate<GoNamedElement> shouldFill,
                                @NotNull Set<GoStructType> parentTypes) {
    try {
      // Returning here for a type already on the path stops self-referencing structs, such as a
      // struct holding a pointer to itself, from expanding forever. The finally block still runs,
      // but it removes a type that an outer call added.
      if (!parentTypes.add(structType)) return; // avoid infinite recursion

      List<GoNamedElement> fields = structType.getFieldDefinitions();
      // Nothing at all is emitted for an empty struct. In multiline mode this also means no
      // trailing newline.
      if (fields.isEmpty()) return;

      boolean isStructFromCurrentPackage = GoUtil.isDirectlyAccessible(structType.getContainingFile(), contents.getFile());
      boolean isAnythingAppended = false;
      for (int i = 0; i < fields.size(); i++) {
        GoNamedElement field = fields.get(i);
        String key = StringUtil.defaultIfEmpty(field.getName(), "");
        // Blank and inaccessible fields are skipped. For example, unexported fields of a struct
        // from another package are never written.
        if (key.isEmpty() || !GoInspectionUtil.canAccessField(field, isStructFromCurrentPackage)) {
          continue;
        }

        GoElement filledElement = filledFields.get(field);
        // This checks position in the full field list, not among written fields. If the last field
        // is skipped or not filled, the previous written field keeps a trailing comma in
        // single-line mode.
        boolean isLastField = i == fields.size() - 1;
        if (filledElement != null) {
          append(contents, filledElement, isLastField);
          isAnythingAppended = true;
        }
        else if (shouldFill.test(field)) {
          appendKey(contents, key);
          appendValue(contents, field, parentTypes);
          // In multiline mode every entry ends with a comma, as Go requires before a newline. In
          // single-line mode only the final field omits it.
          if (myMultiline || !isLastField) contents.addTextSegment(",");
          isAnythingAppended = true;
        }
      }

      // Puts the closing brace on its own line, but only when something was written.
      if (isAnythingAppended && myMultiline) contents.addTextSegment("\n");
    }
    finally {
      // Removing the type after its subtree is done lets a sibling field of the same struct type
      // still be expanded. Only the current path is guarded.
      parentTypes.remove(structType);
    }
  }

  /**
   * Adds filled elements to template contents.
   * A comma is added after the element unless it is the last field in single-line mode.
   */
  private void append(@NotNull GoTemplate contents,
                      @NotNull GoElement filledElement,
                      boolean isLastField) {
    contents.addTextSegment(myMultiline ? "\n" : " ");
    // Leading comments are carried over so that rebuilding the literal does not drop them.
    contents.addTextSegment(getCommentsBefore(filledElement));

    GoValue value = filledElement.getValue();
    // Without key removal, the element text is copied whole, including its key. With key removal,
    // only the value and its own leading comments remain. An element without a value then
    // contributes only its comments.
    if (!myRemoveKeys) {
      contents.addTextSegment(filledElement.getText());
    }
    else if (value != null) {
      contents.addTextSegment(getCommentsBefore(value));
      contents.addTextSegment(value.getText());
    }

    contents.addTextSegment(getCommentsAfter(filledElement));
    if (myMultiline || !isLastField) contents.addTextSegment(",");

    // Preserve all comments after ',' to not lose something important.
    PsiElement afterFilledElement = PsiTreeUtil.skipSiblingsForward(filledElement, PsiWhiteSpace.class, PsiComment.class);
    // Comments after the original comma, such as `A: 1, // note`, would otherwise be lost when the
    // literal text is replaced.
    if (afterFilledElement != null && afterFilledElement.getNode().getElementType() == GoTypes.COMMA) {
      contents.addTextSegment(getCommentsAfter(afterFilledElement));
    }
  }

  /**
   * Returns all comments from left side of {@code element}.
   * All whitespaces and comments that stands before {@code element}'s first line are skipped.
   */
  @NotNull
  private static String getCommentsBefore(@NotNull PsiElement element) {
    List<PsiElement> result = new SmartList<>();
    PsiElement s;
    boolean onTheSameLine = true;
    // Walks backwards through whitespace and comments. Once a newline has been crossed, a comment
    // is taken only if it starts its own line. For example, a trailing comment on the previous
    // element's line is left to that element.
    while ((s = element.getPrevSibling()) != null) {
      if (s instanceof PsiComment && (onTheSameLine || GoFormatterUtil.isFirstElementOnLine(s)) || s instanceof PsiWhiteSpace) {
        result.add(s);
        if (s instanceof PsiWhiteSpace && s.textContains('\n')) onTheSameLine = false;
      }
      else {
        break;
      }
      element = s;
    }
    // Siblings are collected in reverse, so they are reversed back into source order. Leading
    // whitespace is then trimmed because append supplies its own separator.
    return StringUtil.join(ContainerUtil.reverse(result), PsiElement::getText, "").replaceAll("^\\s+", "");
  }

  /**
   * Returns all comments from right side of {@code element}.
   * All whitespaces and comments that stands after {@code element}'s last line are skipped.
   */
  @NotNull
  private static String getCommentsAfter(@NotNull PsiElement element) {
    List<PsiElement> result = new SmartList<>();
    PsiElement s;
    while ((s = element.getNextSibling()) != null) {
      // Stops at the first whitespace containing a newline. Only comments on the element's own
      // line are taken.
      if (s instanceof PsiComment || s instanceof PsiWhiteSpace && !s.textContains('\n')) {
        result.add(s);
      }
      else {
        break;
      }
      element = s;
    }
    // Trailing whitespace is trimmed so the comma or newline added next sits right after the
    // comment.
    return StringUtil.join(result, PsiElement::getText, "").replaceAll("\\s+$", "");
  }

  /**
   * Adds key to template.
   * If {@link #myRemoveKeys} is true, than empty text template will be added, else {@code key} followed by ':'
   */
  private void appendKey(@NotNull GoTemplate contents, @NotNull String key) {
    contents.addTextSegment(myMultiline ? "\n" : " ");
    // With key removal, an empty segment stands in for the key, so values stay positional.
    contents.addTextSegment(myRemoveKeys ? "" : key + ":");
  }

  /**
   * Appends a default value for {@code field} to the template: struct and pointer types are handled separately,
   * arrays get an empty composite literal, everything else gets the zero value of its type.
   */
  private void appendValue(@NotNull GoTemplate contents, @NotNull GoNamedElement field, @NotNull Set<GoStructType> parentTypes) {
    // Types are resolved relative to the file being edited, so the rendered type names suit that
    // file.
    ResolveState resolveState = GoPsiImplUtil.createContextOnElement(contents.getFile());
    GoType type = field.getGoType(resolveState);
    GoType underlyingType = type != null ? type.getUnderlyingType(resolveState) : null;
    if (underlyingType instanceof GoStructType) {
      generateStructTypeDefaultValue(contents, type, (GoStructType)underlyingType, parentTypes);
    }
    else if (underlyingType instanceof GoPointerType) {
      generatePointerTypeDefaultValue(contents, (GoPointerType)underlyingType, parentTypes);
    }
    else if (underlyingType instanceof GoArrayOrSliceType && ((GoArrayOrSliceType)underlyingType).isArray()) {
      contents.addEmptyCompositeLiteral(type, true, myMultiline, false);
    }
    else {
      // "nil" is passed as the fallback text for types without a specific zero value.
      contents.addVariable(GoZeroValue.getText(type, "nil"), true);
    }
  }

  /**
   * Generates suggestion for struct literal inside template.
   * Inner struct type will be used as reference if {@link #myRecursiveMode} is false.
   * Otherwise generate recursive struct literal.
   */
  private void generateStructTypeDefaultValue(@NotNull GoTemplate contents,
                                              @NotNull GoType structType,
                                              @NotNull GoStructType underlyingType,
                                              @NotNull Set<GoStructType> parentTypes) {
    if (!myRecursiveMode) {
      contents.addEmptyCompositeLiteral(structType, true, myMultiline, false);
    }
    else {
      // The struct type name is written as a template variable, followed by a recursively filled
      // body. Every field is filled because nothing exists yet.
      contents.addTypeVariable(structType, false, myMultiline, false);
      contents.addTextSegment("{");
      generateContents(contents, underlyingType, Collections.emptyMap(), Predicates.alwaysTrue(), parentTypes);
      contents.addTextSegment("}");
    }
  }

  /**
   * Generates suggestion for pointer literal inside template.
   * Inserts {@code nil} if {@link #myRecursiveMode} is false or pointer points to non struct type.
   * Otherwise generates a filled struct literal with address operator: {@code &Foo{}}
   */
  private void generatePointerTypeDefaultValue(@NotNull GoTemplate contents,
                                               @NotNull GoPointerType pointerType,
                                               @NotNull Set<GoStructType> parentTypes) {

    if (myRecursiveMode) {
      GoType baseType = pointerType.getType();
      // Only a pointer whose base type has an underlying struct type is expanded into `&T{...}`.
      // Other pointers become nil.
      GoStructType baseStructType = ObjectUtils.tryCast(baseType != null ? baseType.getUnderlyingType(contents.getFile()) : null,
                                                        GoStructType.class);
      if (baseStructType != null) {
        contents.addTextSegment("&");
        generateStructTypeDefaultValue(contents, baseType, baseStructType, parentTypes);
        return;
      }
    }
    contents.addVariable("nil", true);
  }

  /**
   * Return true if {@link #myRecursiveMode} should give some result, i.e. some field has a struct type
   * or a pointer to a struct type.
   */
  static boolean canFillRecursively(@NotNull GoStructType structType) {
    ResolveState resolveState = GoPsiImplUtil.createContextOnElement(structType);
    for (GoNamedElement field : structType.getFieldDefinitions()) {
      GoType fieldType = field.getGoType(resolveState);
      GoType underlyingType = fieldType != null ? fieldType.getUnderlyingType(resolveState) : null;
      if (underlyingType instanceof GoStructType) {
        return true;
      }
      if (underlyingType instanceof GoPointerType) {
        GoType baseType = ((GoPointerType)underlyingType).getType();
        if (baseType != null && baseType.getUnderlyingType(resolveState) instanceof GoStructType) {
          return true;
        }
      }
    }
    return false;
  }
}
