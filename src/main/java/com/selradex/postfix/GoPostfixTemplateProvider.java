/*
 * Registers the Go postfix templates with the IDE and supplies the selectors and PSI helpers they
 * share. The IDE reads the template set from this provider. It uses the terminal symbols to decide
 * when typed text may end a template key, and it calls the selectors to pick which expression a
 * template rewrites. User-defined templates are read from and written to XML here and edited
 * through the editor this provider creates. Many templates receive the provider itself, and the
 * inner template classes reach it through the enclosing instance.
 */
package com.selradex.postfix;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.negate.GoBooleanExpressionUtil;
import com.selradex.postfix.reterr.GoErrorExpressionNotNilReturnPostfixTemplate;
import com.selradex.postfix.reterr.GoErrorVariableNotNilReturnPostfixTemplate;
import com.selradex.postfix.reterr.GoVarCheckErrorPostfixTemplate;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelectorBase;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplatePsiInfo;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplatesUtils;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateEditor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The expansion hooks do no work, so templates operate on the copied file exactly as the IDE
 * passes it in.
 */
public class GoPostfixTemplateProvider implements PostfixTemplateProvider {
  /**
   * Built once per provider instance and returned as-is by getTemplates. Several template classes
   * appear more than once with different keys, so the same action can be typed as, for example,
   * "notnil" or "nn". Entries built with `this` get a reference to the provider before its
   * constructor has finished.
   */
  private final Set<PostfixTemplate> myTemplates = ContainerUtil.newHashSet(
    new GoNotNilStatementPostfixTemplate("notnil"),
    new GoNotNilStatementPostfixTemplate("nn"),
    new GoNotNilIfConditionWithEmptyBlockPostfixTemplate("notnil", this),
    new GoNotNilIfConditionWithEmptyBlockPostfixTemplate("nn", this),
    new GoNilStatementPostfixTemplate(),
    new GoNilIfConditionWithEmptyBlockPostfixTemplate(this),
    new GoParPostfixTemplate(),
    new GoIntroduceVarPostfixTemplate(),
    new GoNotExpressionPostfixTemplate(),
    new GoNotExpressionPostfixTemplate("!"),
    new GoReturnPostfixTemplate(),
    new GoForPostfixTemplate(),
    new GoForWithKeyPostfixTemplate(),
    new GoIfStatementPostfixTemplate(),
    new GoElseStatementPostfixTemplate(),
    new GoPointerPostfixTemplate(),
    new GoPointerPostfixTemplate("p"),
    new GoPointerPostfixTemplate("&", "&"),
    new GoDereferencePostfixTemplate("d"),
    new GoDereferencePostfixTemplate("dereference"),
    new GoDereferencePostfixTemplate("*", "*"),
    new GoSortFloat64sPostfixTemplate(),
    new GoSortIntsPostfixTemplate(),
    new GoSortStringsPostfixTemplate(),
    new GoSortInterfacesPostfixTemplate(),
    new GoSortSlicePostfixTemplate(),
    new GoParseIntPostfixTemplate(this),
    new GoParseFloatPostfixTemplate(this),
    new GoAppendFunctionPostfixTemplate(),
    new GoAssignAppendPostfixTemplate(this, "aappend"),
    new GoAssignAppendPostfixTemplate(this, "appendAssign"),
    new GoRemovePostfixTemplate(this),
    new GoCopyFunctionPostfixTemplate(),
    new GoDeleteFunctionPostfixTemplate(),
    new GoLenFunctionPostfixTemplate(),
    new GoCapFunctionPostfixTemplate(),
    new GoComplexFunctionPostfixTemplate(),
    new GoRealFunctionPostfixTemplate(),
    new GoImagFunctionPostfixTemplate(),
    new GoCloseFunctionPostfixTemplate(),
    new GoPanicFunctionPostfixTemplate(),
    new GoPrintFunctionPostfixTemplate(),
    new GoPrintlnFunctionPostfixTemplate(),
    new GoErrorVariableNotNilReturnPostfixTemplate("reterr", this),
    new GoErrorVariableNotNilReturnPostfixTemplate("rr", this),
    new GoErrorExpressionNotNilReturnPostfixTemplate("reterr", this),
    new GoErrorExpressionNotNilReturnPostfixTemplate("rr", this),
    new GoVarCheckErrorPostfixTemplate(),
    new GoErrorIsPostfixTemplate(this),
    new GoErrorAsPostfixTemplate(this)
      );

  @Nullable
  @Override
  public String getPresentableName() {
    return GoBundle.message("postfix.template.provider.name");
  }

  @Nullable
  @Override
  public PostfixTemplateEditor createEditor(@Nullable PostfixTemplate templateToEdit) {
    // A null template means a new user template is being created, so an editor is still returned.
    // Built-in templates that are not editable get null, which leaves them read-only.
    if (templateToEdit != null && !(templateToEdit instanceof GoEditablePostfixTemplate)) {
      return null;
    }
    // The editor keeps this provider so that templates it builds belong here; setTemplate may
    // receive null for the new-template case.
    GoPostfixTemplateEditor result = new GoPostfixTemplateEditor(this);
    result.setTemplate(templateToEdit);
    return result;
  }

  @Nullable
  @Override
  public PostfixTemplate readExternalTemplate(@NotNull String id, @NotNull String name, @NotNull Element templateElement) {
    // Parses the live-template body from the stored XML; if that yields nothing, the whole entry
    // is dropped rather than building a template without a body.
    TemplateImpl template = PostfixTemplatesUtils.readExternalLiveTemplate(templateElement, this);
    if (template == null) return null;

    // Each stored condition element is decoded by readCondition, so an id that cannot be decoded
    // there cannot produce a condition.
    Set<GoPostfixTemplateExpressionCondition> conditions = PostfixTemplatesUtils.readExternalConditions(templateElement,
                                                                                  element -> readCondition((Element)element));
    // The stored topmost flag is passed on so the rebuilt template selects the same kind of
    // expression as when it was saved.
    boolean useTopmostExpression = PostfixTemplatesUtils.readExternalTopmostAttribute(templateElement);
    return new GoEditablePostfixTemplate(id, name, template, "", conditions, useTopmostExpression, this, false);
  }

  @Override
  public void writeExternalTemplate(@NotNull PostfixTemplate template, @NotNull Element parentElement) {
    // Only user-editable templates are persisted; any other template passed in writes nothing and
    // raises no error.
    if (template instanceof GoEditablePostfixTemplate) {
      PostfixTemplatesUtils.writeExternalTemplate(template, parentElement);
    }
  }

  /**
   * Resolves one stored condition. The id "type" carries extra data in the element and is rebuilt
   * through GoTypeCondition.readFrom. Every other id is looked up in PUBLIC_CONDITIONS, so an
   * unknown id gives whatever that lookup returns for a missing key.
   */
  @Nullable
  private static GoPostfixTemplateExpressionCondition readCondition(@NotNull Element conditionElement) {
    String id = conditionElement.getAttributeValue("id");
    return !"type".equals(id) ? GoPostfixTemplateExpressionCondition.PUBLIC_CONDITIONS.get(id)
                              : GoPostfixTemplateExpressionCondition.GoTypeCondition.readFrom(conditionElement);
  }

  @NotNull
  @Override
  public Set<PostfixTemplate> getTemplates() {
    return myTemplates;
  }

  /**
   * The characters checked are '.', '!', '&' and '*'. The last three match the keys "!", "&" and
   * "*" registered above, so typing `x!`, `x&` or `x*` can end a template key just like the usual
   * dot does.
   */
  @Override
  public boolean isTerminalSymbol(char currentChar) {
    return currentChar == '.' || currentChar == '!' || currentChar == '&' || currentChar == '*';
  }

  @Override
  public void preExpand(@NotNull PsiFile file, @NotNull Editor editor) {
  }

  @Override
  public void afterExpand(@NotNull PsiFile file, @NotNull Editor editor) {
  }

  /**
   * The copy is returned unchanged, so no preparation happens before templates are checked.
   */
  @NotNull
  @Override
  public PsiFile preCheck(@NotNull PsiFile copyFile, @NotNull Editor realEditor, int currentOffset) {
    return copyFile;
  }

  /**
   * Offers only expressions that form a whole simple statement. The optional filter is applied by
   * the base class to the candidates returned here.
   */
  @NotNull
  static PostfixTemplateExpressionSelector selectorTopmost(@Nullable Condition<PsiElement> expressionsFilter) {
    return new PostfixTemplateExpressionSelectorBase(expressionsFilter) {
      @Override
      protected List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
        // Non-strict lookup, so the context may itself be the simple statement.
        GoSimpleStatement s = PsiTreeUtil.getNonStrictParentOfType(context, GoSimpleStatement.class);
        // The statement must sit directly in a statement list; otherwise no candidate is offered.
        if (s != null && s.getParent() instanceof GoStatementsHolder) {
          GoExpression expression = s.getExpression();
          // An expression statement such as `ch` yields that single expression.
          if (expression != null) {
            return new SmartList<>(expression);
          }
          // Otherwise each left-hand expression is a separate candidate, so for `a, b = f()` both
          // `a` and `b` are offered.
          GoLeftHandExprList leftList = s.getLeftHandExprList();
          if (leftList != null) {
            return new ArrayList<>(leftList.getExpressionList());
          }
        }
        return ContainerUtil.emptyList();
      }
    };
  }

  @NotNull
  static PostfixTemplateExpressionSelector findAllExpressions() {
    return findAllExpressions(null);
  }

  /**
   * Offers every expression enclosing the caret up to the surrounding statement, for templates
   * that may rewrite either a sub-expression or the whole one.
   */
  @NotNull
  public static PostfixTemplateExpressionSelector findAllExpressions(@Nullable Condition<PsiElement> condition) {
    return new PostfixTemplateExpressionSelectorBase(condition) {
      @Override
      protected List<PsiElement> getNonFilteredExpressions(@NotNull PsiElement context, @NotNull Document document, int offset) {
        // The leaf at offset - 1 is the last character typed before the key, which is the end of
        // the expression being rewritten.
        PsiElement at = PsiUtilCore.getElementAtOffset(context.getContainingFile(), offset - 1);
        // Walks outward from that leaf and stops at the first statement, keeping only Go
        // expressions. For `x := a + b` with the caret after `b`, this gives `b` and then `a + b`,
        // but never the statement. The second filter only widens the element type to PsiElement
        // for the return type.
        return GoPsiTreeUtil.goTraverser().api
          .parents(at)
          .takeWhile(Conditions.notInstanceOf(GoStatement.class))
          .filter(GoExpression.class)
          .filter(PsiElement.class).toList();
      }
    };
  }

  /**
   * Each of these inner classes binds one Go builtin name to the condition that decides when it is
   * offered. They are inner, not static, because they pass the enclosing provider as their owner.
   */
  private final class GoAppendFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoAppendFunctionPostfixTemplate() {
      // The several-parameters flag is set for append, copy, delete and complex, the builtins
      // shown here that take more than one argument in Go.
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("append")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoBuiltinAppendApplicable())
        .setHasSeveralParameters(true));
    }
  }

  private final class GoCopyFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoCopyFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("copy")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoSlice()).setHasSeveralParameters(true));
    }
  }

  private final class GoDeleteFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoDeleteFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("delete")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoMap()).setHasSeveralParameters(true));
    }
  }

  private final class GoLenFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoLenFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("len")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoBuiltinLenApplicable()));
    }
  }

  private final class GoCapFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoCapFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("cap")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoBuiltinCapApplicable()));
    }
  }

  private final class GoComplexFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoComplexFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("complex")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoNumericExpression()).setHasSeveralParameters(true));
    }
  }

  private final class GoRealFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoRealFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("real")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoNumericExpression()));
    }
  }

  private final class GoImagFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoImagFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("imag")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoNumericExpression()));
    }
  }

  /**
   * Topmost is set for close, panic, print and println, so these are offered only for an
   * expression that forms a whole statement.
   */
  private final class GoCloseFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoCloseFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("close")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoChannel()).setTopmost(true));
    }
  }

  private final class GoPanicFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoPanicFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("panic")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoNonVoidExpression()).setTopmost(true));
    }
  }

  private final class GoPrintFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoPrintFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("print")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoNonVoidExpression()).setTopmost(true));
    }
  }

  private final class GoPrintlnFunctionPostfixTemplate extends GoFunctionCallPostfixTemplate {
    private GoPrintlnFunctionPostfixTemplate() {
      super(GoPostfixTemplateProvider.this, new GoFunctionCallTemplateOptions().setFunctionName("println")
        .setCondition(new GoPostfixTemplateExpressionCondition.GoNonVoidExpression()).setTopmost(true));
    }
  }

  /**
   * The first argument names the function in Go's sort package that the template calls, here
   * sort.Float64s; each variant pairs it with a condition on the slice's element type.
   */
  private final class GoSortFloat64sPostfixTemplate extends GoEditableSortPostfixTemplate {
    private GoSortFloat64sPostfixTemplate() {
      super("Float64s", GoPostfixTemplateProvider.this, new GoPostfixTemplateExpressionCondition.GoSliceOfFloat64s());
    }
  }

  private final class GoSortIntsPostfixTemplate extends GoEditableSortPostfixTemplate {
    private GoSortIntsPostfixTemplate() {
      super("Ints", GoPostfixTemplateProvider.this, new GoPostfixTemplateExpressionCondition.GoSliceOfInts());
    }
  }

  private final class GoSortStringsPostfixTemplate extends GoEditableSortPostfixTemplate {
    private GoSortStringsPostfixTemplate() {
      super("Strings", GoPostfixTemplateProvider.this, new GoPostfixTemplateExpressionCondition.GoSliceOfStrings());
    }
  }

  private final class GoSortInterfacesPostfixTemplate extends GoEditableSortPostfixTemplate {
    private GoSortInterfacesPostfixTemplate() {
      // Keyed "Sort" for slices whose elements satisfy the sort-implementation condition.
      super("Sort", GoPostfixTemplateProvider.this, new GoPostfixTemplateExpressionCondition.GoSliceOfSortImplementations());
    }
  }

  /**
   * Handles slices that have no dedicated sort function by generating a sort.Slice call with an
   * inline less function.
   */
  private final class GoSortSlicePostfixTemplate extends GoEditableSortPostfixTemplate {
    private GoSortSlicePostfixTemplate() {
      // `$EXPR$` is the selected slice and `$END$` is where the caret finishes; `$RESULT$` is the
      // body of the comparison.
      super("Slice", "$LOCAL_FUNCTION_NAME$($EXPR$, func(i, j int) bool {\n" +
                                            "\treturn $RESULT$$END$\n" +
                                            "})", GoPostfixTemplateProvider.this,
            new GoPostfixTemplateExpressionCondition.GoSliceWithoutDedicatedSortFunction());
    }

    @Override
    protected void addTemplateVariables(@NotNull PsiElement element, @NotNull Template template) {
      super.addTemplateVariables(element, template);
      // Added after the superclass variables. "false" is a default that keeps the generated func
      // compilable, and the true flag makes the template always stop there so the comparison can
      // be typed before reaching $END$.
      template.addVariable("RESULT", new TextExpression("false"), true);
    }
  }

  /**
   * Static, unlike the builtin templates, so the provider is passed in explicitly; the key "is"
   * pairs with the function name "Is", and "as" with "As" below.
   */
  private static final class GoErrorIsPostfixTemplate extends GoEditableErrorsPostfixTemplate {
    private GoErrorIsPostfixTemplate(@NotNull PostfixTemplateProvider provider) {
      super("is", "Is", provider);
    }
  }

  private static final class GoErrorAsPostfixTemplate extends GoEditableErrorsPostfixTemplate {
    private GoErrorAsPostfixTemplate(@NotNull PostfixTemplateProvider provider) {
      super("as", "As", provider);
    }
  }

  /**
   * Shared PSI helper used by templates that wrap or negate the selected expression.
   */
  @NotNull
  public static final PostfixTemplatePsiInfo POSTFIX_PSI_INFO = new PostfixTemplatePsiInfo() {
    @NotNull
    @Override
    public PsiElement createExpression(@NotNull PsiElement context, @NotNull String prefix, @NotNull String suffix) {
      // Builds new text by plain concatenation and parses it with the original as context, so
      // prefix "!" and suffix "" turn `ok` into `!ok`.
      GoExpression expression = GoElementFactory.createExpression(context.getProject(), prefix + context.getText() + suffix, context);
      return expression;
    }

    @NotNull
    @Override
    public PsiElement getNegatedExpression(@NotNull PsiElement e) {
      // Only Go expressions can be negated; the assertion message carries the offending text.
      assert e instanceof GoExpression : e.getText();
      GoExpression negated = GoBooleanExpressionUtil.negate((GoExpression)e, false);
      // The original's parent is passed as the context for the wrap, since the negated expression
      // will take the original's place.
      GoExpression wrapped = GoBooleanExpressionUtil.wrapLogicalExpressionInParens(negated, e.getParent());
      // Reformatting may return a different element than it was given, so its result, not
      // `wrapped`, is returned.
      PsiElement element = CodeStyleManager.getInstance(e.getProject()).reformat(wrapped);
      return element;
    }
  };
}
