/*
 * Offers completion entries for Go struct, map, slice, array and function literals at
 * reference-expression positions. Each entry kind pairs a LiteralCompletion, which looks up the
 * literal's expected type from the surrounding expression and wraps it in a CompletionItem, with a
 * LiteralInsertHandler that expands the chosen entry. A LiteralCompletionProvider runs the
 * completion, turns its item into a prioritized lookup element and attaches the matching handler.
 * When the lookup object is a resolved GoType, the handler builds a typed GoTemplate and starts it
 * inline over the inserted text. Otherwise it falls back to a live template whose id is derived
 * from the keyword.
 */
package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.GoRedundantTypeDeclInCompositeLit;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.and;
import static com.intellij.patterns.StandardPatterns.not;
import static com.intellij.patterns.StandardPatterns.or;
import static com.intellij.util.ObjectUtils.notNull;
import static com.intellij.util.ObjectUtils.tryCast;

public class GoLiteralCompletionContributor extends CompletionContributor {

  /**
   * Registers one provider per literal kind, and the struct provider alone is kept out of code
   * fragments. Passing null as the completion type registers for every completion type, so
   * smart-completion filtering happens later in CompletionItem.isSuitableFor.
   */
  public GoLiteralCompletionContributor() {
    extend(null,
           notInCodeFragment(GoKeywordCompletionContributor.referenceExpression()),
           new LiteralCompletionProvider(new StructLiteralCompletion()));
    extend(null,
           GoKeywordCompletionContributor.referenceExpression(),
           new LiteralCompletionProvider(new MapLiteralCompletion()));
    extend(null,
           GoKeywordCompletionContributor.referenceExpression(),
           new LiteralCompletionProvider(new SliceLiteralCompletion()));
    extend(null,
           GoKeywordCompletionContributor.referenceExpression(),
           new LiteralCompletionProvider(new ArrayLiteralCompletion()));
    // The func entry also appears for an identifier directly under go or defer, where an
    // immediately invoked literal is offered.
    extend(null,
           StandardPatterns.or(insideGoOrDeferStatements(), anonymousFunction()),
           new LiteralCompletionProvider(new FuncLiteralCompletion()));
  }

  /**
   * Pairs the element's index in the literal with the struct field at the same index, so it only
   * makes sense for positional struct literals. The third value of a two-field struct is out of
   * range and yields false. Access is then checked against whether the struct's file is directly
   * accessible from the original file being edited.
   */
  private static boolean isAccessibleFieldValue(@NotNull GoLiteralValue literalValue, GoStructType structType, @NotNull GoElement element) {
    int elementIndex = literalValue.getElementList().indexOf(element);
    List<GoNamedElement> definitions = structType.getFieldDefinitions();
    if (elementIndex >= 0 && elementIndex < definitions.size()) {
      GoNamedElement field = definitions.get(elementIndex);
      PsiFile elementFile = element.getContainingFile().getOriginalFile();
      PsiFile typeFile = structType.getContainingFile();
      boolean isStructFromCurrentPackage = GoUtil.isDirectlyAccessible(typeFile, elementFile);
      return GoInspectionUtil.canAccessField(field, isStructFromCurrentPackage);
    }
    return false;
  }

  /**
   * Matches an identifier whose parent is an unqualified reference expression placed directly
   * inside a go or defer statement, such as the caret in "go fu".
   */
  private static PsiElementPattern.Capture<PsiElement> insideGoOrDeferStatements() {
    return psiElement(GoTypes.IDENTIFIER).withParent(
      psiElement(GoReferenceExpressionBase.class).with(new GoKeywordCompletionContributor.GoNonQualifiedReference())
        .withParent(or(psiElement(GoDeferStatement.class), psiElement(GoGoStatement.class))));
  }

  /**
   * Matches a completable reference expression whose parent is an argument list or anything other
   * than a left-hand expression list, keeping the func entry off assignment targets.
   */
  private static ElementPattern<? extends PsiElement> anonymousFunction() {
    return and(GoKeywordCompletionContributor.referenceExpression(), psiElement().withParent(
      psiElement(GoReferenceExpression.class).withParent(
        or(psiElement(GoArgumentList.class), not(psiElement(GoLeftHandExprList.class))))));
  }

  private static class LiteralCompletionProvider extends CompletionProvider<CompletionParameters> {
    @NotNull private final LiteralCompletion myCompletion;

    LiteralCompletionProvider(@NotNull LiteralCompletion completion) {myCompletion = completion;}

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Skips completion after a dot, because a literal cannot follow a qualifier such as "pkg.".
      if (GoPsiImplUtil.prevDot(parameters.getPosition().getParent())) return;

      // The item's lookup object is either the resolved expected GoType or a plain keyword string,
      // and that choice decides the priority and later which insert path runs.
      CompletionItem item = myCompletion.getCompletionItem(parameters, parameters.getPosition());
      if (item.isSuitableFor(parameters.getCompletionType())) {
        Object lookupObject = item.getLookupObject();
        String presentationText = item.getPresentationText(parameters.getPosition(), tryCast(lookupObject, GoType.class));
        LookupElementBuilder builder =
          LookupElementBuilder.create(lookupObject, item.getLookupString())
            .withTailText(presentationText, true)
            .withInsertHandler(myCompletion.getInsertHandler());
        // Type-backed entries get priority 39 instead of 35, so they rank above keyword-only
        // entries.
        int priority = 35;
        if (lookupObject instanceof GoType) priority += 4;
        result.addElement(PrioritizedLookupElement.withPriority(builder, priority));
      }
    }
  }

  /**
   * Holds one lookup entry. The position and expected type passed to getPresentationText are
   * ignored here but used by the anonymous override in FuncLiteralCompletion.
   */
  private static class CompletionItem {
    @NotNull private final Object myLookupObject;
    @NotNull private final String myLookupString;
    @Nullable private final String myPresentationText;

    CompletionItem(@NotNull Object lookupObject, @NotNull String lookupString, @Nullable String presentationText) {
      myLookupObject = lookupObject;
      myLookupString = lookupString;
      myPresentationText = presentationText;
    }

    @NotNull
    Object getLookupObject() {
      return myLookupObject;
    }

    @NotNull
    String getLookupString() {
      return myLookupString;
    }

    @Nullable
    String getPresentationText(@NotNull PsiElement position, @Nullable GoType expectedType) {
      return myPresentationText;
    }

    boolean isSuitableFor(@NotNull CompletionType completionType) {
      // Smart completion accepts only type-backed items, and basic completion accepts every item.
      return completionType != CompletionType.SMART || myLookupObject instanceof GoType;
    }
  }

  private static ElementPattern<? extends PsiElement> notInCodeFragment(@NotNull ElementPattern<? extends PsiElement> pattern) {
    // Excludes any position whose file is a GoCodeFragment, while keeping the wrapped pattern's
    // other conditions.
    return and(pattern, not(psiElement().inFile(psiElement(GoCodeFragment.class))));
  }

  /**
   * The type may be written implicitly only when the caret sits at an element value inside an
   * enclosing composite literal. The outer literal's expected element type is then compared with
   * the chosen type using the redundant-type inspection's rule. Inside []Point{...}, for instance,
   * a Point struct entry can then expand to bare braces.
   */
  private static boolean canOmitType(@NotNull InsertionContext context, @NotNull GoType type) {
    PsiElement at = context.getFile().findElementAt(context.getStartOffset());
    if (GoPsiUtil.isCompositeLiteralElementValue(at)) {
      GoValue topmost = PsiTreeUtil.getParentOfType(at, GoValue.class);
      GoCompositeLit compositeLit = PsiTreeUtil.getParentOfType(topmost, GoCompositeLit.class);
      GoType expectedType = compositeLit != null ? GoTypeUtil.getExpectedValueType(compositeLit) : null;
      return GoRedundantTypeDeclInCompositeLit.canOmitDeclarationType(expectedType, type, at);
    }
    return false;
  }

  private static void startInlineTemplate(@NotNull InsertionContext context, @NotNull GoTemplate template) {
    // When the value is followed by a newline in an element list, a comma is appended, because Go
    // needs a comma before a line break there.
    if (GoCompletionUtil.isAtElementValueWithNewLineCheap(context)) {
      template.addTextSegment(",");
    }
    // The range from start to tail offset covers the lookup string already inserted, which the
    // template replaces.
    int offset = context.getStartOffset();
    TextRange rangeToRemove = new TextRange(offset, context.getTailOffset());
    template.startTemplate(context.getEditor(), 
                           offset, 
                           GoBundle.message("go.completion.insert.literal.command.name"), 
                           rangeToRemove);
  }

  private abstract static class LiteralCompletion {
    /**
     * Selects which underlying type kind, among all expected types, this completion picks.
     */
    protected final Class<? extends GoType> myTypeClass;

    private LiteralCompletion(@NotNull Class<? extends GoType> typeClass) { myTypeClass = typeClass; }

    @NotNull
    abstract CompletionItem getCompletionItem(@NotNull CompletionParameters parameters, @NotNull PsiElement position);

    @NotNull
    abstract InsertHandler<LookupElement> getInsertHandler();

    /**
     * Returns null outside Go files or when no expression encloses the caret. For an element value
     * of a composite literal it first rejects types the user could not write there: an
     * inaccessible positional struct field, or an unexported element type from another package for
     * arrays and slices. For maps it rejects a keyless element and an unexported value type from
     * another package. Any remaining case falls through to the general expected-type search.
     */
    @Nullable
    protected GoType findExpectedType(@NotNull CompletionParameters parameters) {
      if (parameters.getOriginalFile() instanceof GoFile) {
        GoExpression expression = PsiTreeUtil.getParentOfType(parameters.getPosition(), GoExpression.class);
        if (expression != null) {
          if (GoPsiUtil.isCompositeLiteralElementValue(expression)) {
            GoValue value = PsiTreeUtil.getParentOfType(expression, GoValue.class);
            GoElement element = tryCast(value != null ? value.getParent() : null, GoElement.class);
            GoLiteralValue literalValue = PsiTreeUtil.getParentOfType(element, GoLiteralValue.class);
            GoType literalValueType = GoInspectionUtil.getLiteralValueUnderlyingType(literalValue);
            if (literalValueType instanceof GoStructType && 
                !isAccessibleFieldValue(literalValue, (GoStructType)literalValueType, element)) return null;
            if (literalValueType instanceof GoArrayOrSliceType) {
              GoType elementType = ((GoArrayOrSliceType)literalValueType).getType();
              PsiElement resolved = elementType.resolve(elementType);
              if (GoPsiUtil.isUnexportedAndFromOtherPackage(resolved, literalValue)) return null;
            }
            if (literalValueType instanceof GoMapType) {
              // Every map element needs a key, so a keyless element is not a value of the map's
              // value type.
              if (element.getKey() == null) return null;
              GoType mapValueType = ((GoMapType)literalValueType).getValueType();
              PsiElement resolved = mapValueType != null ? mapValueType.resolve(mapValueType) : null;
              if (GoPsiUtil.isUnexportedAndFromOtherPackage(resolved, literalValue)) return null;
            }
          }
          // Expected types are reduced to their underlying types and the first of myTypeClass
          // wins. With a named struct type and an interface expected, the struct completion picks
          // the struct's underlying type.
          return ContainerUtil.findInstance(ContainerUtil.map(GoTypeUtil.getExpectedTypes(expression).getTypes(),
                                                              type -> type.getUnderlyingType(expression)), this.myTypeClass);
        }
      }
      return null;
    }
  }

  private static final class StructLiteralCompletion extends LiteralCompletion {
    private StructLiteralCompletion() {super(GoStructType.class);}

    @NotNull
    @Override
    CompletionItem getCompletionItem(@NotNull CompletionParameters parameters, @NotNull PsiElement position) {
      // Falls back to the keyword "struct" when no struct type is expected, and the tail text
      // shows the shape of the inserted literal.
      return new CompletionItem(notNull(findExpectedType(parameters), "struct"), "struct", " {...}{}");
    }

    @NotNull
    @Override
    InsertHandler<LookupElement> getInsertHandler() {
      return StructLiteralInsertHandler.INSTANCE;
    }
  }

  private static final class FuncLiteralCompletion extends LiteralCompletion {
    private FuncLiteralCompletion() {super(GoFunctionType.class);}

    @NotNull
    @Override
    CompletionItem getCompletionItem(@NotNull CompletionParameters parameters, @NotNull PsiElement position) {
      // Computed once and captured by the anonymous item below, so suitability and tail text
      // agree.
      boolean insideGoOrDefer = insideGoOrDeferStatements().accepts(parameters.getPosition());
      // Under go or defer the fallback object is "func_call", so an untyped entry expands through
      // the "go_lang_anonymous_func_call" template instead of "go_lang_anonymous_func".
      Object lookupObject = notNull(findExpectedType(parameters), insideGoOrDefer ? "func_call" : "func");
      return new CompletionItem(lookupObject, "func", null) {
        @Override
        boolean isSuitableFor(@NotNull CompletionType completionType) {
          // Under go or defer the entry is offered even in smart completion without a resolved
          // type.
          return super.isSuitableFor(completionType) || insideGoOrDefer;
        }

        @NotNull
        @Override
        String getPresentationText(@NotNull PsiElement position, @Nullable GoType expectedType) {
          if (insideGoOrDefer) {
            return "() {...}()";
          }
          String presentationText = GoPsiImplUtil.getPresentationText(expectedType);
          // Strips the leading "func" from the type's text, so "func(int) error" shows as "(int)
          // error {...}".
          return presentationText.replaceFirst("func", "") + " {...}";
        }
      };
    }

    @NotNull
    @Override
    InsertHandler<LookupElement> getInsertHandler() {
      return FuncLiteralInsertHandler.INSTANCE;
    }
  }

  private static final class MapLiteralCompletion extends LiteralCompletion {
    private MapLiteralCompletion() {super(GoMapType.class);}

    @NotNull
    @Override
    CompletionItem getCompletionItem(@NotNull CompletionParameters parameters, @NotNull PsiElement position) {
      GoType mapType = findExpectedType(parameters);
      String type = GoPsiImplUtil.getPresentationText(mapType);
      // A map[string]int type gives the tail text "[string]int{...}".
      String presentationText = type.replaceFirst("map", "") + "{...}";
      return new CompletionItem(notNull(mapType, "map"), "map", presentationText);
    }

    @NotNull
    @Override
    InsertHandler<LookupElement> getInsertHandler() {
      return MapLiteralInsertHandler.INSTANCE;
    }
  }

  private static final class SliceLiteralCompletion extends LiteralCompletion {
    private SliceLiteralCompletion() {super(GoArrayOrSliceType.class);}

    @NotNull
    @Override
    CompletionItem getCompletionItem(@NotNull CompletionParameters parameters, @NotNull PsiElement position) {
      // Slice and array completion share one type class, so the isArray check splits them. A
      // fixed-length array type backs only the array entry, any other array-or-slice type backs
      // only the slice entry, and each falls back to its keyword otherwise.
      GoArrayOrSliceType type = tryCast(findExpectedType(parameters), GoArrayOrSliceType.class);
      String presentationText = GoPsiImplUtil.getPresentationText(type) + "{...}";
      return new CompletionItem(notNull(!GoTypeUtil.isArray(type, position) ? type : null, "slice"), 
                                "slice", 
                                presentationText);
    }

    @NotNull
    @Override
    InsertHandler<LookupElement> getInsertHandler() {
      return ArrayOrSliceLiteralInsertHandler.INSTANCE;
    }
  }

  private static final class ArrayLiteralCompletion extends LiteralCompletion {
    private ArrayLiteralCompletion() {super(GoArrayOrSliceType.class);}

    @NotNull
    @Override
    CompletionItem getCompletionItem(@NotNull CompletionParameters parameters, @NotNull PsiElement position) {
      GoArrayOrSliceType type = tryCast(findExpectedType(parameters), GoArrayOrSliceType.class);
      String presentationText = GoPsiImplUtil.getPresentationText(type) + "{...}";
      // Mirror of the slice case: only an array type is kept as the lookup object.
      return new CompletionItem(notNull(GoTypeUtil.isArray(type, position) ? type : null, "array"),
                                "array", 
                                presentationText);
    }

    @NotNull
    @Override
    InsertHandler<LookupElement> getInsertHandler() {
      return ArrayOrSliceLiteralInsertHandler.INSTANCE;
    }
  }

  /**
   * Subclasses override the element-taking handleInsert to build a typed template and return true.
   * Returning false, or having no valid PSI element as with a keyword-string item, leads to the
   * template fallback below.
   */
  private static class LiteralInsertHandler implements InsertHandler<LookupElement> {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      PsiElement element = item.getPsiElement();
      if (element != null && element.isValid() && handleInsert(context, element)) {
        return;
      }

      // no typed template could be built, fall back to the generic live template for this literal kind
      Object object = item.getObject();
      // A typed item whose handler declined uses its lookup string, so a declined map type maps to
      // "go_lang_anonymous_map".
      String templateId = "go_lang_anonymous_" + (object instanceof String ? (String)object : item.getLookupString());
      GoKeywordCompletionProvider.runTemplateBasedInsertHandler(templateId, context);
    }

    protected boolean handleInsert(@NotNull InsertionContext context, @NotNull PsiElement element) {
      return false;
    }
  }

  private static class StructLiteralInsertHandler extends LiteralInsertHandler {
    private static final StructLiteralInsertHandler INSTANCE = new StructLiteralInsertHandler();

    @Override
    protected boolean handleInsert(@NotNull InsertionContext context, @NotNull PsiElement element) {
      GoStructType structType = tryCast(element, GoStructType.class);
      // A keyword-string item has no struct element, so the generic struct template is used.
      if (structType == null) return false;
      GoTemplate template = new GoTemplate((GoFile)context.getFile());
      // With an implicit type only the field braces are generated; otherwise the full struct type
      // is written first.
      if (canOmitType(context, structType)) {
        template.setupStructWithImplicitType(structType);
      }
      else {
        template.setupStruct(structType);
      }
      startInlineTemplate(context, template);
      return true;
    }
  }

  private static class FuncLiteralInsertHandler extends LiteralInsertHandler {
    private static final FuncLiteralInsertHandler INSTANCE = new FuncLiteralInsertHandler();

    @Override
    protected boolean handleInsert(@NotNull InsertionContext context, @NotNull PsiElement element) {
      GoFunctionType funcType = tryCast(element, GoFunctionType.class);
      GoSignature signature = funcType != null ? funcType.getSignature() : null;
      // Without a signature no typed template can be built, so the generic func template is used.
      if (signature == null) return false;
      GoTemplate template = new GoTemplate((GoFile)context.getFile());
      // Builds "func", the signature, a space and braces with the end variable between them.
      template.addTextSegment("func");
      template.setupSignature(signature, false);
      template.addTextSegment(" ");
      template.setupBracesWithEndVariableBetween();
      startInlineTemplate(context, template);
      return true;
    }
  }

  private static class MapLiteralInsertHandler extends LiteralInsertHandler {
    private static final MapLiteralInsertHandler INSTANCE = new MapLiteralInsertHandler();

    @Override
    protected boolean handleInsert(@NotNull InsertionContext context, @NotNull PsiElement element) {
      GoMapType mapType = tryCast(element, GoMapType.class);
      if (mapType == null) return false;
      GoTemplate template = new GoTemplate((GoFile)context.getFile());
      // With an implicit type only braces with the caret between are inserted; otherwise the map
      // type precedes the braces.
      if (canOmitType(context, mapType)) {
        template.setupBracesWithEndVariableBetween(false);
      }
      else {
        template.setupMapLiteral(mapType);
      }
      startInlineTemplate(context, template);
      return true;
    }
  }

  private static class ArrayOrSliceLiteralInsertHandler extends LiteralInsertHandler {
    private static final ArrayOrSliceLiteralInsertHandler INSTANCE = new ArrayOrSliceLiteralInsertHandler();

    @Override
    protected boolean handleInsert(@NotNull InsertionContext context, @NotNull PsiElement element) {
      GoArrayOrSliceType type = tryCast(element, GoArrayOrSliceType.class);
      if (type == null) return false;
      GoTemplate template = new GoTemplate((GoFile)context.getFile());
      // Same rule as for maps: bare braces when the type can be omitted, else the full array or
      // slice type.
      if (canOmitType(context, type)) {
        template.setupBracesWithEndVariableBetween(false);
      }
      else {
        template.setupArrayOrSliceLiteral(type);
      }
      startInlineTemplate(context, template);
      return true;
    }
  }
}
