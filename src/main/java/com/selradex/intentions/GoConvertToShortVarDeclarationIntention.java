/*
 * Offers and performs the Go editor action that rewrites a `var` declaration inside a function
 * body into a `:=` short variable declaration. Both isAvailable and invoke find the target name
 * and its spec through findDefinitionAndSpec, so they act on the same definition. When several
 * names share one multi-value expression, the whole declaration is replaced by a short declaration
 * built from the text around the `=` token. Otherwise only the chosen name moves into a new `name
 * := expr` statement placed before the declaration, carrying its comments and a type conversion
 * where needed, and is removed from the original spec.
 */
package com.selradex.intentions;

import com.selradex.GoParserDefinition;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.formatter.GoFormatterUtil;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoConvertToShortVarDeclarationIntention extends GoBaseIntentionAction {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.convert.to.short.var.declaration.name");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    Pair<GoVarDefinition, GoVarSpec> p = findDefinitionAndSpec(element);
    if (p == null) return false;

    GoVarDefinition definition = p.first;
    GoVarSpec varDeclaration = p.second;

    // A spec that is already a short var declaration has nothing to convert.
    if (varDeclaration == null || varDeclaration instanceof GoShortVarDeclaration) return false;

    // The definition's position picks its initializer by index: for `var a, b = 1, 2` with the
    // caret on b, the index is 1 and the expression is `2`. A name without an initializer, such as
    // `var x int`, has no expression and is rejected unless the spec is multi-value.
    int definitionIndex = varDeclaration.getDefinitionList().indexOf(definition);
    if (GoPsiUtil.getByIndex(varDeclaration.getExpressionList(), definitionIndex) == null && !isMultiValue(varDeclaration)) {
      return false;
    }

    // Only a var declaration placed directly in a statements holder qualifies
    PsiElement maybeVarSpec = varDeclaration.getParent();
    if (!(maybeVarSpec instanceof GoVarDeclaration) || !isInBlock(maybeVarSpec)) {
      return false;
    }

    return true;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    Pair<GoVarDefinition, GoVarSpec> p = findDefinitionAndSpec(element);
    if (p == null) return;

    GoVarDefinition definition = p.first;
    GoVarSpec spec = p.second;

    // Multi-value path: `var a, b = f()` becomes `a, b := f()` by replacing the whole
    // GoVarDeclaration, since one expression cannot be split among the names.
    if (isMultiValue(spec)) {
      PsiElement assign = spec.getAssign();
      if (assign != null) {
        Pair<String, String> pair = splitSiblings(assign);
        GoStatement newElement = GoElementFactory.createShortVarDeclarationStatement(project, pair.first, pair.second);
        GoFormatterUtil.reformat(spec.getParent().replace(newElement));
      }
    }
    else {
      // Each lookup tolerates null, so a missing matching expression or a declaration outside a
      // statements holder ends the action without changing anything.
      int definitionIndex = spec != null ? spec.getDefinitionList().indexOf(definition) : -1;
      GoExpression correspondingExpression = spec != null ? GoPsiUtil.getByIndex(spec.getExpressionList(), definitionIndex) : null;
      GoVarDeclaration declaration = spec != null ? ObjectUtils.tryCast(spec.getParent(), GoVarDeclaration.class) : null;
      PsiElement anchor = declaration != null ? declaration.getParent() : null;
      PsiElement parent = anchor != null ? ObjectUtils.tryCast(anchor.getParent(), GoStatementsHolder.class) : null;

      if (correspondingExpression == null || parent == null) {
        return;
      }

      // The lambda joins the two sides with `:=`, so `var x T = v` yields `x:=v` or `x:=T(v)`
      // before reformatting.
      moveDefinitionBefore(editor, spec, definition, correspondingExpression, anchor, ( s1, s2 ) -> s1 + ":=" + s2);
    }
  }

  /**
   * Callers choose the operator through definitionStatementBuilder. The statement text is parsed
   * inside a block so that its statement and comment elements can be copied into the tree before
   * anchor.
   */
  static void moveDefinitionBefore(@NotNull Editor editor, @NotNull GoVarSpec spec, @NotNull GoVarDefinition definition,
                                   @NotNull GoExpression expression, @NotNull PsiElement anchor, @NotNull BiFunction<? super String, ? super String, String> definitionStatementBuilder) {
    String leftSide = prepareLeftSide(spec, definition);
    String rightSide = prepareRightSide(spec, expression);

    String statement = definitionStatementBuilder.apply(leftSide, rightSide);

    GoBlock block = GoElementFactory.createBlock(spec.getProject(), statement);

    List<PsiElement> elements = insertBlockContentsBefore(anchor.getParent(), block, anchor);
    GoVarDefinition fe = findFirstDefinition(elements);
    // If none of the inserted elements holds a definition, the original spec is left untouched.
    if (fe != null) {
      // When the spec keeps other names, or the declaration has other specs, a newline separates
      // the new statement from what remains of the declaration.
      if (!isSingleDefinitionDeclaration(spec)) {
        anchor.getParent().addBefore(GoElementFactory.createNewLine(anchor.getProject()), anchor);
      }

      // The definition is removed only after its copy is in place. Reformatting covers just the
      // inserted elements, and the caret lands on the new name.
      spec.deleteDefinition(definition);
      GoFormatterUtil.reformat(fe.getContainingFile(), elements);
      editor.getCaretModel().moveToOffset(fe.getTextOffset());
    }
  }

  @NotNull
  private static List<PsiElement> insertBlockContentsBefore(@NotNull PsiElement parent, @NotNull GoBlock block, @NotNull PsiElement anchor) {
    // Copies everything between the braces with whitespace trimmed at both ends, keeping comments
    // and inner whitespace in sibling order. The list holds the elements returned by addBefore,
    // which are the ones now in the tree.
    PsiElement start = PsiTreeUtil.skipWhitespacesForward(block.getLbrace());
    PsiElement end = PsiTreeUtil.skipWhitespacesBackward(block.getRbrace());

    PsiElement element = start;

    List<PsiElement> result = new ArrayList<>();

    while (element != null) {
      result.add(parent.addBefore(element, anchor));

      // end is checked after it is added, so it is included; a null sibling also stops the walk.
      if (element == end) break;

      element = element.getNextSibling();
    }

    return result;
  }

  @Nullable
  private static GoVarDefinition findFirstDefinition(@NotNull List<PsiElement> elements) {
    GoVarDefinition fe = null;

    for (PsiElement element : elements) {
      // findChildOfType searches below each inserted element, and the first match in insertion
      // order wins. Whitespace and comments yield none.
      GoVarDefinition vd = PsiTreeUtil.findChildOfType(element, GoVarDefinition.class);

      if (vd != null) {
        fe = vd;
        break;
      }
    }

    return fe;
  }

  /**
   * True only for a spec with exactly one name that is either a short declaration or the sole spec
   * of its var declaration, or that has no enclosing declaration.
   */
  private static boolean isSingleDefinitionDeclaration(@NotNull GoVarSpec spec) {
    if (spec.getDefinitionList().size() != 1) {
      return false;
    }
    if (spec instanceof GoShortVarDeclaration) {
      return true;
    }
    GoVarDeclaration declaration = PsiTreeUtil.getParentOfType(spec, GoVarDeclaration.class);
    return declaration == null || declaration.getSpecList().size() == 1;
  }

  @NotNull
  private static String prepareRightSide(@NotNull GoVarSpec spec, @NotNull GoExpression expression) {
    StringBuilder sb = new StringBuilder();

    // Comments above and after the expression travel with it. The spec's trailing comments come
    // along only when this is its one definition; otherwise they stay with the remaining names.
    appendComments(sb, GoDocumentationProvider.getUpperComments(expression));

    sb.append(convertIfNeeded(expression, spec.getType()));

    appendComments(sb, GoDocumentationProvider.getAfterComments(expression));

    if (spec.getDefinitionList().size() == 1) {
      appendComments(sb, GoDocumentationProvider.getAfterComments(spec));
    }

    return sb.toString();
  }

  @NotNull
  private static String prepareLeftSide(@NotNull GoVarSpec spec, @NotNull GoVarDefinition definition) {
    StringBuilder sb = new StringBuilder();

    // Comments above the spec belong to the name only when it is the spec's sole definition.
    if (spec.getDefinitionList().size() == 1) {
      appendComments(sb, GoDocumentationProvider.getUpperComments(spec));
    }

    appendComments(sb, GoDocumentationProvider.getUpperComments(definition));

    sb.append(definition.getText());

    appendComments(sb, GoDocumentationProvider.getAfterComments(definition));

    return sb.toString();
  }

  private static void appendComments(@NotNull StringBuilder result, @NotNull List<PsiComment> comments) {
    for (PsiComment comment : comments) {
      result.append(comment.getText());
      // Line comments get a newline so the text appended next is not swallowed into the comment.
      // Block comments need none.
      if (comment.getTokenType() == GoParserDefinition.Lazy.LINE_COMMENT) {
        result.append("\n");
      }
    }
  }

  // Wraps the expression in a conversion to the declared type unless both types are identical
  @NotNull
  private static String convertIfNeeded(@NotNull GoExpression expression, @Nullable GoType type) {
    // With no declared type, the expression is kept as written.
    if (type == null) return expression.getText();

    GoType expressionType = expression.getGoType(null);
    if (expressionType != null && GoTypeUtil.identical(type, expressionType, true, expression)) return expression.getText();

    // Types whose leading token would bind differently are parenthesized. For `*T` and `p` the
    // result is `(*T)(p)`, because `*T(p)` parses as a dereference of `T(p)`. Receive-only
    // channels and function types with a LightVoidType result are wrapped the same way.
    String typeText = canBeAmbiguous(type) ? "(" + type.getText() + ")" : type.getText();

    return typeText + "(" + expression.getText() + ")";
  }

  private static boolean canBeAmbiguous(@NotNull GoType type) {
    return type instanceof GoPointerType ||
           (type instanceof GoChannelType && ((GoChannelType)type).getDirection() == GoPsiImplUtil.ChannelDirection.RECEIVER) ||
           (type instanceof GoFunctionType && ((GoFunctionType)type).getResultType() instanceof GoLightType.LightVoidType);
  }

  /**
   * Checks the grandparent of element rather than its parent: for a var declaration, the parent is
   * the node that sits in the statements holder.
   */
  static boolean isInBlock(@NotNull PsiElement element) {
    PsiElement maybeBlock = element.getParent();
    PsiElement parent = maybeBlock != null ? maybeBlock.getParent() : null;
    return parent instanceof GoStatementsHolder;
  }

  /**
   * Multi-value means more than one name with exactly one expression, as in `var a, b = f()`; `var
   * a, b = 1, 2` does not qualify.
   */
  static boolean isMultiValue(@Nullable GoVarSpec spec) {
    return spec != null && spec.getDefinitionList().size() > 1 && spec.getExpressionList().size() == 1;
  }

  /**
   * Splits the text of element's siblings around it: children before it go to the first string,
   * children after it to the second, and element itself is dropped. For `a, b = f()` split at `=`,
   * the result is "a, b " and " f()".
   */
  @NotNull
  static Pair<String, String> splitSiblings(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    PsiElement child = parent.getFirstChild();

    StringBuilder sb1 = new StringBuilder();
    StringBuilder sb2 = new StringBuilder();
    StringBuilder buf = sb1;

    while (child != null) {
      if (child == element) {
        buf = sb2;
      } else {
        buf.append(child.getText());
      }

      child = child.getNextSibling();
    }

    return Pair.create(sb1.toString(), sb2.toString());
  }

  /**
   * Returns the variable definition at the given element together with the spec declaring it.
   */
  @Nullable
  private static Pair<GoVarDefinition, GoVarSpec> findDefinitionAndSpec(@NotNull PsiElement context) {
    // With the caret on a name, that name and its enclosing spec are used.
    GoVarDefinition definition = PsiTreeUtil.getParentOfType(context, GoVarDefinition.class);
    if (definition != null) {
      GoVarSpec spec = PsiTreeUtil.getParentOfType(definition, GoVarSpec.class);
      return spec != null ? Pair.pair(definition, spec) : null;
    }
    else {
      // Otherwise the nearest enclosing var declaration is used. The search stops at a function
      // literal, so a caret inside a literal's body does not reach an outer declaration.
      PsiElement parent = PsiTreeUtil.getParentOfType(context, GoVarDeclaration.class, GoFunctionLit.class);
      GoVarDeclaration spec = ObjectUtils.tryCast(parent, GoVarDeclaration.class);
      if (spec == null) return null;

      List<GoVarSpec> varSpecs = spec.getVarSpecList();
      if (varSpecs.size() != 1) return null;

      GoVarSpec varSpec = varSpecs.get(0);
      List<GoVarDefinition> definitions = varSpec.getDefinitionList();
      // Only a declaration with one spec, holding either one name or one multi-value expression,
      // qualifies. Its first name stands for the spec.
      return definitions.size() != 1 && !isMultiValue(varSpec)
             ? null
             : Pair.pair(definitions.get(0), varSpec);
    }
  }
}
