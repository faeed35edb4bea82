/*
 * Runs Go error checks on each PSI element that the platform hands to the annotator. For a valid
 * element inside a GoFile that GoInspectionBase.shouldProcessFile accepts, it builds two fresh
 * lists of GoVisitors and concatenates them. The first list holds spec checkers, which write
 * through a GoAnnotationHolder; the second holds legacy inspections, which write through a
 * GoAnnotationHolderAdapter. The element accepts each visitor in order unless a
 * GoErrorAnnotatorSuppressor extension suppresses that visitor's class. The nested
 * BasicErrorsChecker is the first spec checker and reports many language-level errors itself. In
 * unit test mode, test flags replace both lists, so a test runs only the checks it opts into.
 */
package com.selradex.highlighting;

import com.selradex.GoParserDefinition;
import com.selradex.GoTypes;
import com.selradex.highlighting.errors.GoAddressOperatorsSpecChecker;
import com.selradex.highlighting.errors.GoAssignmentStatementSpecChecker;
import com.selradex.highlighting.errors.GoBuildDirectiveSpecChecker;
import com.selradex.highlighting.errors.GoCallExpressionSpecChecker;
import com.selradex.highlighting.errors.GoConstDeclarationSpecChecker;
import com.selradex.highlighting.errors.GoDeferGoStatementSpecChecker;
import com.selradex.highlighting.errors.GoEmbedDirectiveSpecChecker;
import com.selradex.highlighting.errors.GoErrorsChecker;
import com.selradex.highlighting.errors.GoExpressionStatementSpecChecker;
import com.selradex.highlighting.errors.GoExpressionSwitchStatementSpecChecker;
import com.selradex.highlighting.errors.GoForStatementSpecChecker;
import com.selradex.highlighting.errors.GoFunctionDeclarationSpecChecker;
import com.selradex.highlighting.errors.GoFunctionTypeSpecChecker;
import com.selradex.highlighting.errors.GoIncDecStatementSpecChecker;
import com.selradex.highlighting.errors.GoInterfaceTypeSpecChecker;
import com.selradex.highlighting.errors.GoLabelScopesSpecChecker;
import com.selradex.highlighting.errors.GoNumericLiteralSpecChecker;
import com.selradex.highlighting.errors.GoRuneLiteralSpecChecker;
import com.selradex.highlighting.errors.GoSelectStatementSpecChecker;
import com.selradex.highlighting.errors.GoShortVariableDeclarationSpecChecker;
import com.selradex.highlighting.errors.GoStringLiteralSpecChecker;
import com.selradex.highlighting.errors.GoStructTypeSpecChecker;
import com.selradex.highlighting.errors.GoTypeParametersSpecChecker;
import com.selradex.highlighting.errors.GoTypeSwitchStatementSpecChecker;
import com.selradex.highlighting.errors.GoVariableDeclarationSpecChecker;
import com.selradex.highlighting.legacyErrorInspections.GoAssignmentNilWithoutExplicitTypeInspection;
import com.selradex.highlighting.legacyErrorInspections.GoBinaryAndUnaryExpressionTypesCompatibilityInspection;
import com.selradex.highlighting.legacyErrorInspections.GoCgoInTestInspection;
import com.selradex.highlighting.legacyErrorInspections.GoDuplicateCaseInspection;
import com.selradex.highlighting.legacyErrorInspections.GoDuplicateInspection;
import com.selradex.highlighting.legacyErrorInspections.GoExplicitDereferenceRequiredInspection;
import com.selradex.highlighting.legacyErrorInspections.GoExtendedMethodExprSyntaxInspection;
import com.selradex.highlighting.legacyErrorInspections.GoFunctionCallInspection;
import com.selradex.highlighting.legacyErrorInspections.GoImpossibleTypeAssertionInspection;
import com.selradex.highlighting.legacyErrorInspections.GoInvalidCompositeLiteralInspection;
import com.selradex.highlighting.legacyErrorInspections.GoInvalidExpressionConversionInspection;
import com.selradex.highlighting.legacyErrorInspections.GoInvalidIndexOrSliceExpressionInspection;
import com.selradex.highlighting.legacyErrorInspections.GoInvalidPackageImportInspection;
import com.selradex.highlighting.legacyErrorInspections.GoInvalidReceiverTypeInspection;
import com.selradex.highlighting.legacyErrorInspections.GoInvalidTildeInspection;
import com.selradex.highlighting.legacyErrorInspections.GoInvalidVarAssignInVarOrConstSpecInspection;
import com.selradex.highlighting.legacyErrorInspections.GoJumpOverDeclarationInspection;
import com.selradex.highlighting.legacyErrorInspections.GoMultiplePackagesInspection;
import com.selradex.highlighting.legacyErrorInspections.GoNonFunctionCallInspection;
import com.selradex.highlighting.legacyErrorInspections.GoRecursiveTypeInspection;
import com.selradex.highlighting.legacyErrorInspections.GoSelfImportInspection;
import com.selradex.highlighting.legacyErrorInspections.GoStringAndByteTypeMismatchInspection;
import com.selradex.highlighting.legacyErrorInspections.GoTestSignaturesInspection;
import com.selradex.highlighting.legacyErrorInspections.GoTypesCompatibilityInspection;
import com.selradex.highlighting.legacyErrorInspections.GoUnderscoreUsedAsValueInspection;
import com.selradex.highlighting.legacyErrorInspections.GoUnresolvedReferenceInspection;
import com.selradex.highlighting.legacyErrorInspections.GoUnusedImportInspection;
import com.selradex.highlighting.legacyErrorInspections.GoUnusedVariableInspection;
import com.selradex.highlighting.legacyErrorInspections.GoUsedAsValueInCondition;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.inspections.unresolved.GoExportQuickFix;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBreakStatement;
import com.selradex.psi.GoBuiltinArgumentList;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstraintElem;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoElseStatement;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFallthroughStatement;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoGoStatement;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLabeledStatement;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeArguments;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeCaseClause;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeList;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameters;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoTypeSwitchGuard;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoCType;
import com.selradex.psi.impl.GoLightType;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.quickfix.GoDeleteRangeQuickFix;
import com.selradex.quickfix.GoEmptySignatureQuickFix;
import com.selradex.quickfix.GoReplaceWithReturnStatementQuickFix;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.Value;
import com.intellij.codeInsight.daemon.impl.HighlightRangeExtension;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.usageView.UsageViewUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

import static com.selradex.inspections.GoInspectionUtil.findCallFromArgument;
import static com.selradex.inspections.GoInspectionUtil.getExpressionResultCount;
import static com.selradex.inspections.core.GoInspectionMessageWithI18n.message;
import static com.selradex.psi.impl.GoExpressionUtil.isNil;
import static com.selradex.psi.impl.GoPsiImplUtil.isFieldDefinition;
import static com.selradex.psi.impl.GoPsiUtil.isBuiltinFunctionCall;
import static com.selradex.psi.impl.GoPsiUtil.isCallOrConversionWithTypeInstantiation;
import static com.selradex.psi.impl.GoPsiUtil.isImportSpecOrPackage;
import static com.selradex.psi.impl.GoPsiUtil.isMainFunction;
import static com.selradex.psi.impl.GoPsiUtil.isUnexportedAndFromOtherPackage;
import static com.selradex.psi.impl.GoPsiUtil.skipParens;
import static com.selradex.psi.impl.GoTypeUtil.isCapAvailableTo;
import static com.selradex.psi.impl.GoTypeUtil.isComparable;
import static com.selradex.psi.impl.GoTypeUtil.isNumericType;
import static com.selradex.psi.impl.GoTypeUtil.isString;
import static com.selradex.util.GoUtil.module;
import static com.intellij.openapi.util.text.StringUtil.defaultIfEmpty;
import static com.intellij.psi.tree.TokenSet.create;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;

/**
 * Stateless apart from two static test-flag keys, so one instance can serve any number of annotate
 * calls; each call builds its own visitor objects.
 */
public class GoAnnotator implements Annotator, HighlightRangeExtension {
  /**
   * Test-mode flag key; when set to true in unit test mode, buildErrorCheckers returns no spec
   * checkers at all, BasicErrorsChecker included.
   */
  private static final Key<Boolean> DISABLE_BASIC_CHECKS = Key.create("GoAnnotatorDisableBasicChecks");

  /**
   * Test-mode flag key holding the constructors of the only legacy visitors a unit test wants;
   * when unset, tests get no legacy visitors.
   */
  @TestOnly private static final Key<List<InspectionVisitorConstructor>> ENABLED_CHECKS = Key.create("GoAnnotatorEnabledChecks");

  public GoAnnotator() {
    PluginVerifier.verifyUltimatePlugin();
  }

  /**
   * Visitors are created per element and discarded afterwards, and accept dispatches only to the
   * visit method for this element's own type, so children are annotated by their own annotate
   * calls, not by recursion here.
   */
  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    // Skips elements that are no longer valid, whose containing file and resolve results cannot be
    // trusted.
    if (!element.isValid()) return;
    // tryCast yields null for files of other languages, which then fall into the early return
    // below.
    GoFile file = ObjectUtils.tryCast(element.getContainingFile(), GoFile.class);
    if (file == null || !GoInspectionBase.shouldProcessFile(file)) return;
    List<GoVisitor> errorCheckers = buildErrorCheckers(new GoAnnotationHolder(holder));
    List<GoVisitor> legacyVisitors = buildVisitors(new GoAnnotationHolderAdapter(holder), file);
    // Order matters only for annotation order: spec checkers run first, then legacy visitors, each
    // in list order.
    List<GoVisitor> visitors = ContainerUtil.concat(errorCheckers, legacyVisitors);

    // The extension list is read once per annotate call and then tested against every visitor.
    List<GoErrorAnnotatorSuppressor> suppressors = GoErrorAnnotatorSuppressor.EP_NAME.getExtensionList();
    for (GoVisitor visitor : visitors) {
      // Suppression is keyed by visitor class. For example, a suppressor returning true for
      // GoUnusedImportInspection.class skips only that visitor for this element, while the rest
      // still run.
      if (ContainerUtil.exists(suppressors, suppressor -> suppressor.isSuppressed(visitor.getClass()))) continue;
      element.accept(visitor);
    }
  }

  @Override
  public boolean isForceHighlightParents(@NotNull PsiFile file) {
    // Returns true only for Go files, so the platform's highlighting pass also re-runs this
    // annotator on the parents of a changed range.
    return file instanceof GoFile;
  }

  @NotNull
  private static GoInspectionMessage useOfPackageNameWithoutSelectorMessage(@NotNull PsiElement ref) {
    // Falls back to the word "name" when the reference text is empty, so the message never has a
    // blank placeholder.
    return message("go.error.annotator.use.of.package.without.selector", defaultIfEmpty(ref.getText(), "name"));
  }

  @NotNull
  private static List<GoVisitor> buildErrorCheckers(@NotNull GoAnnotationHolder holder) {
    // Both conditions must hold: outside unit test mode the flag is never read, so production
    // always gets the full list below.
    if (ApplicationManager.getApplication().isUnitTestMode() && TestModeFlags.is(DISABLE_BASIC_CHECKS)) {
      return Collections.emptyList();
    }
    // Every checker shares the one holder passed in. BasicErrorsChecker comes first; the others
    // each cover one area of the language spec.
    return Arrays.asList(
      new BasicErrorsChecker(holder), new GoAddressOperatorsSpecChecker(holder), new GoAssignmentStatementSpecChecker(holder),
      new GoCallExpressionSpecChecker(holder), new GoConstDeclarationSpecChecker(holder), new GoDeferGoStatementSpecChecker(holder),
      new GoExpressionSwitchStatementSpecChecker(holder), new GoForStatementSpecChecker(holder), new GoFunctionDeclarationSpecChecker(holder),
      new GoFunctionTypeSpecChecker(holder), new GoIncDecStatementSpecChecker(holder), new GoInterfaceTypeSpecChecker(holder), 
      new GoLabelScopesSpecChecker(holder), new GoNumericLiteralSpecChecker(holder), new GoRuneLiteralSpecChecker(holder), 
      new GoSelectStatementSpecChecker(holder), new GoShortVariableDeclarationSpecChecker(holder), 
      new GoStringLiteralSpecChecker(holder), new GoStructTypeSpecChecker(holder), new GoTypeSwitchStatementSpecChecker(holder), 
      new GoVariableDeclarationSpecChecker(holder), new GoEmbedDirectiveSpecChecker(holder), new GoBuildDirectiveSpecChecker(holder));
  }

  @NotNull
  private static List<GoVisitor> buildVisitors(@NotNull GoProblemsHolder holder, @NotNull GoFile file) {
    // In unit test mode the whole legacy list comes from buildTestVisitors, regardless of whether
    // the file is a code fragment.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return buildTestVisitors(holder);
    }

    List<GoVisitor> visitors = buildCommonVisitors(holder);

    // Code fragments skip the import and duplicate-declaration inspections; every other file kind
    // gets the common list plus these three.
    if (!(file instanceof GoCodeFragment)) {
      visitors = ContainerUtil.concat(visitors, buildNonCodeFragmentVisitors(holder));
    }
    return visitors;
  }

  @NotNull
  private static List<GoVisitor> buildCommonVisitors(@NotNull GoProblemsHolder holder) {
    // All legacy inspections share the adapter holder, which presents the annotation holder as a
    // GoProblemsHolder.
    return Arrays.asList(
      new GoUsedAsValueInCondition(holder),
      new GoAssignmentNilWithoutExplicitTypeInspection(holder),
      new GoFunctionCallInspection(holder),
      new GoMultiplePackagesInspection(holder),
      new GoCgoInTestInspection(holder),
      new GoTestSignaturesInspection(holder),
      new GoSelfImportInspection(holder),
      new GoUnderscoreUsedAsValueInspection(holder),
      new GoRecursiveTypeInspection(holder),
      new GoStringAndByteTypeMismatchInspection(holder),
      new GoInvalidVarAssignInVarOrConstSpecInspection(holder),
      new GoInvalidTildeInspection(holder),
      new GoInvalidReceiverTypeInspection(holder),
      new GoImpossibleTypeAssertionInspection(holder),
      new GoJumpOverDeclarationInspection(holder),
      new GoNonFunctionCallInspection(holder),
      new GoExtendedMethodExprSyntaxInspection(holder),
      new GoExplicitDereferenceRequiredInspection(holder),
      new GoUnresolvedReferenceInspection(holder),
      new GoTypesCompatibilityInspection(holder),
      new GoBinaryAndUnaryExpressionTypesCompatibilityInspection(holder),
      new GoInvalidCompositeLiteralInspection(holder),
      new GoInvalidExpressionConversionInspection(holder),
      new GoInvalidIndexOrSliceExpressionInspection(holder),
      new GoDuplicateCaseInspection(holder),
      new GoUnusedVariableInspection(holder));
  }

  /**
   * Run only for real files: package imports, unused imports and duplicates are checked on whole
   * files, not on code fragments.
   */
  @NotNull
  private static List<GoVisitor> buildNonCodeFragmentVisitors(@NotNull GoProblemsHolder holder) {
    return Arrays.asList(
      new GoInvalidPackageImportInspection(holder),
      new GoUnusedImportInspection(holder),
      new GoDuplicateInspection(holder));
  }

  @TestOnly
  @NotNull
  private static List<GoVisitor> buildTestVisitors(@NotNull GoProblemsHolder holder) {
    // A null result means no test called enableChecks, which yields an empty list, so by default
    // tests see only spec-checker errors.
    List<InspectionVisitorConstructor> enabledChecks = TestModeFlags.get(ENABLED_CHECKS);
    // Each registered constructor is applied once per annotate call with the current holder,
    // producing a fresh visitor each time.
    return enabledChecks != null ? ContainerUtil.map(enabledChecks, constructor -> constructor.apply(holder)) : Collections.emptyList();
  }

  @TestOnly
  public static void disableBasicChecks(@NotNull Disposable disposable) {
    // The flag stays set only for the lifetime of the given disposable and is cleared when it is
    // disposed.
    TestModeFlags.set(DISABLE_BASIC_CHECKS, true, disposable);
  }

  @TestOnly
  public static void enableChecks(@NotNull Disposable disposable, InspectionVisitorConstructor @NotNull ... constructors) {
    // Replaces any earlier list for the same disposable scope; passing no constructors enables no
    // legacy visitors at all.
    TestModeFlags.set(ENABLED_CHECKS, Arrays.asList(constructors), disposable);
  }

  @TestOnly
  public interface InspectionVisitorConstructor extends Function<GoProblemsHolder, GoVisitor> {}

  /**
   * Reports spec errors that need no separate checker class through the inherited myHolder.
   * Several visit methods also delegate to GoTypeParametersSpecChecker or
   * GoExpressionStatementSpecChecker, sharing the same holder.
   */
  private static final class BasicErrorsChecker extends GoErrorsChecker {
    private BasicErrorsChecker(@NotNull GoAnnotationHolder holder) {
      super(holder);
    }

    @Override
    public void visitPackageClause(@NotNull GoPackageClause element) {
      PsiElement identifier = element.getIdentifier();
      // Only the blank identifier is rejected as a package name; a missing identifier is left to
      // the parser.
      if (identifier != null && identifier.textMatches("_")) {
        myHolder.newErrorAnnotation(identifier, message("go.error.annotator.invalid.package.name")).create();
      }
    }

    @Override
    public void visitContinueStatement(@NotNull GoContinueStatement o) {
      // A null owner means no enclosing loop accepts the continue. The quick fix offers to replace
      // the statement with a return.
      if (GoPsiUtil.getContinueStatementOwner(o) == null) {
        GoInspectionMessage message = message("go.error.annotator.continue.statement.not.inside.a.for.loop");
        myHolder.newErrorAnnotation(o, message).withFix(new GoReplaceWithReturnStatementQuickFix(o)).create();
      }
    }

    @Override
    public void visitBreakStatement(@NotNull GoBreakStatement o) {
      // Same pattern as continue, but a select or switch also counts as an owner for break.
      if (GoPsiUtil.getBreakStatementOwner(o) == null) {
        GoInspectionMessage message = message("go.error.annotator.break.statement.not.inside.a.for.loop.select.or.switch");
        myHolder.newErrorAnnotation(o, message).withFix(new GoReplaceWithReturnStatementQuickFix(o)).create();
      }
    }

    @Override
    public void visitFieldName(@NotNull GoFieldName field) {
      // Resolves once and shares the target with the checks, which run in order. Each check
      // returns false after reporting, so a field name gets at most one of these three errors.
      PsiElement resolve = field.resolve();
      if (!checkUnexportedReferenceUsage(field, resolve)) return;
      if (!checkInvalidPackageReferenceUsage(field, resolve)) return;
      checkIllegalTypeReference(field, resolve);
    }

    @Override
    public void visitReferenceExpression(@NotNull GoReferenceExpression ref) {
      PsiElement resolve = ref.resolve();
      if (!checkUnexportedReferenceUsage(ref, resolve)) return;
      if (!checkInvalidPackageReferenceUsage(ref, resolve)) return;
      // As for field names, the first failing check reports and ends the visit, so a reference
      // never gets two of these errors.
      if (!checkIllegalTypeReference(ref, resolve)) return;

      // Detects a package- or local-level var/const whose initializer mentions itself. All four
      // conditions must hold: the target is a definition in the same file, it sits directly in a
      // spec, and the reference is inside a var or const declaration.
      if (resolve instanceof GoVarOrConstDefinition && 
          resolve.getContainingFile() == ref.getContainingFile() && 
          resolve.getParent() instanceof GoVarOrConstSpec &&
          PsiTreeUtil.getParentOfType(ref, GoVarOrConstDeclaration.class) != null) {
        GoExpression value = ((GoVarOrConstDefinition)resolve).findExpression();
        // Compares the definition's initializer with the outermost expression around ref, which
        // may be ref itself. For `var x = x + 1`, ref x resolves to x, whose initializer `x + 1`
        // is the outermost expression around ref, so a cycle is reported.
        if (value != null && value.equals(GoPsiImplUtil.getNonStrictTopmostParentOfType(ref, GoExpression.class))) {
          myHolder.newErrorAnnotation(ref, message("go.error.annotator.cyclic.definition.detected")).create();
        }
      }
    }

    private boolean checkUnexportedReferenceUsage(@NotNull GoReferenceExpressionBase ref, @Nullable PsiElement resolve) {
      // Unexported members of other packages are errors unless isUnexportedAllowed grants an
      // exception. Reporting returns false so later checks are skipped.
      if (resolve != null && isUnexportedAndFromOtherPackage(resolve, ref) && !isUnexportedAllowed(ref, resolve)) {
        PsiElement id = ref.getIdentifier();
        String refType = UsageViewUtil.getType(resolve);
        GoInspectionMessage message = message("go.error.annotator.unexported.reference.usage", refType, id.getText());
        // The annotation covers only the identifier, not a qualifier, and the quick fix receives
        // the kind of element from UsageViewUtil so it can export it.
        myHolder.newErrorAnnotation(id, message).withFix(new GoExportQuickFix(ref, refType)).create();
        return false;
      }
      return true;
    }

    private static boolean isUnexportedAllowed(@NotNull PsiElement usage, @NotNull PsiElement resolve) {
      GoCodeFragment fragment = ObjectUtils.tryCast(usage.getContainingFile(), GoCodeFragment.class);
      // Only code fragments that ignore visibility rules get the exception, and then only for
      // fields and var/const definitions; unexported functions and types are still reported.
      return fragment != null
             && fragment.isIgnoreVisibilityRules() && (isFieldDefinition(resolve) || resolve instanceof GoVarOrConstDefinition);
    }

    private boolean checkInvalidPackageReferenceUsage(@NotNull GoReferenceExpressionBase ref, @Nullable PsiElement resolve) {
      // A package or import name is legal only as the qualifier of a larger reference, as in
      // fmt.Println, or inside the package clause. A bare use such as `x := fmt` is reported.
      if (isImportSpecOrPackage(resolve) && 
          !(ref.getParent() instanceof GoReferenceExpression) && 
          PsiTreeUtil.getParentOfType(ref, GoPackageClause.class) == null) {
        myHolder.newErrorAnnotation(ref, useOfPackageNameWithoutSelectorMessage(ref)).create();
        return false;
      }
      return true;
    }

    private boolean checkIllegalTypeReference(@NotNull GoReferenceExpressionBase ref, @Nullable PsiElement resolve) {
      // Only type specs and type parameters count as types here. They are reported when they stand
      // where a value is needed, as decided by isIllegalUseOfTypeAsExpression.
      if ((resolve instanceof GoTypeSpec || resolve instanceof GoTypeParamDefinition) && isIllegalUseOfTypeAsExpression(ref)) {
        myHolder.newErrorAnnotation(ref, message("go.error.annotator.type.is.not.an.expression", ref.getText())).create();
        return false;
      }
      return true;
    }

    @Override
    public void visitTypeReferenceExpression(@NotNull GoTypeReferenceExpression ref) {
      // Lets the base checker visit the reference first, before the checks below.
      super.visitTypeReferenceExpression(ref);
      PsiElement type = ref.resolve();
      // Unlike the value-reference checks, reporting an unexported type does not return, so the
      // checks further down can add more errors to the same reference.
      if (type != null && isUnexportedAndFromOtherPackage(type, ref)) {
        PsiElement id = ref.getIdentifier();
        String refType = UsageViewUtil.getType(type);
        GoInspectionMessage message = message("go.error.annotator.unexported.type.usage", id.getText());
        myHolder.newErrorAnnotation(id, message).withFix(new GoExportQuickFix(ref, refType)).create();
      }

      // Type arguments of a call to a shadowed built-in name are not checked here
      PsiElement parent = ref.getParent();
      // Walks the chain GoType, then GoBuiltinArgumentList, then call expression. If that call
      // names something that only looks like a built-in, the type argument is left unchecked.
      if (parent instanceof GoType && parent.getParent() instanceof GoBuiltinArgumentList) {
        PsiElement callExpression = parent.getParent().getParent();
        if (callExpression instanceof GoBuiltinCallExpr && !((GoBuiltinCallExpr)callExpression).isTrulyBuiltin()) return; 
      }
      
      // In a qualified type such as pkg.T, the qualifier is itself a GoTypeReferenceExpression
      // that legitimately resolves to a package, so qualifiers are skipped. Unresolved references
      // are also skipped.
      boolean isQualifier = parent instanceof GoTypeReferenceExpression;
      if (type == null || isQualifier) return;
      // A bare package name used as a type, such as `var v fmt`, gets the same message as a bare
      // package name used as a value.
      if (isImportSpecOrPackage(type)) {
        myHolder.newErrorAnnotation(ref, useOfPackageNameWithoutSelectorMessage(ref)).create();
      }
      else if (!(type instanceof GoTypeSpec) && 
               !(type instanceof GoTypeReferenceExpression) && 
               !(type instanceof GoTypeParamDefinition) &&
               !isNilCaseOfTypeSwitch(ref, type)) {
        // Reached when the target is not a type spec, another type reference or a type parameter,
        // and is not the nil of a type-switch case.
        myHolder.newErrorAnnotation(ref, 
                                    message("go.error.annotator.reference.is.not.a.type", ref.getIdentifier().getText()))
          .create();
      }
    }

    private static boolean isNilCaseOfTypeSwitch(@NotNull GoTypeReferenceExpression ref, @NotNull PsiElement resolve) {
      PsiElement parent = ref.getParent();
      // Accepts `case nil:` in a type switch, and also forms like `case int, nil:`, because
      // parenthesized types and type lists are skipped on the way up to the case clause.
      return parent instanceof GoType && 
             PsiTreeUtil.skipParentsOfType(parent, GoParType.class, GoTypeList.class) instanceof GoTypeCaseClause && 
             isNil(resolve);
    }

    @Override
    public void visitCompositeLit(@NotNull GoCompositeLit o) {
      // Only map literals require keys; slice, array and struct literals may list bare elements.
      if (!(o.getType() instanceof GoMapType)) return;
      GoLiteralValue literalValue = o.getLiteralValue();
      if (literalValue == null) return;
      for (GoElement literalElement : literalValue.getElementList()) {
        // Each keyless element is reported separately. In `map[string]int{"a": 1, 2}` only `2` is
        // flagged.
        if (literalElement.getKey() != null) continue;
        myHolder.newErrorAnnotation(literalElement, message("go.error.annotator.missing.key.in.map.literal")).create();
      }
    }

    @Override
    public void visitTypeAssertionExpr(@NotNull GoTypeAssertionExpr o) {
      // A non-null getType_ means the `.(type)` form, which is legal only directly under a
      // type-switch guard.
      if (o.getType_() != null) {
        PsiElement parent = o.getParent();
        if (!(parent instanceof GoTypeSwitchGuard)) {
          // x.(type) outside of a type switch
          myHolder.newErrorAnnotation(o, message("go.error.annotator.use.of.type.outside.type.switch")).create();
        }
        else {
          // switch x.(type)
          checkTypeAssertionExpression(o.getExpression(), parent);
        }
      }
      else {
        // x.(A)
        checkTypeAssertionExpression(o.getExpression(), o);
      }
    }

    private void checkTypeAssertionExpression(@NotNull GoExpression expression, @NotNull PsiElement typeAssertionOrGuard) {
      // When the operand's type cannot be inferred, nothing is reported rather than risk a false
      // error.
      GoType type = expression.getGoType(null);
      if (type == null) return;
      GoType underlyingType = type.getUnderlyingType(expression);
      // Interface types, and C types whose shape is unknown here, are valid operands of assertions
      // and type switches.
      if (underlyingType instanceof GoInterfaceType || underlyingType instanceof GoCType) return;

      // The message names the whole construct, the assertion or the switch guard, together with
      // the operand's non-interface type.
      GoInspectionMessage message = typeAssertionOrGuard instanceof GoTypeAssertionExpr
        ? message("go.error.annotator.invalid.type.assertion", typeAssertionOrGuard.getText(), type.getPresentationText())
        : message("go.error.annotator.invalid.type.switch.guard", typeAssertionOrGuard.getText(), type.getPresentationText());
      myHolder.newErrorAnnotation(expression, message).create();
    }

    @Override
    public void visitMapType(@NotNull GoMapType o) {
      // The base visit runs before the key check.
      super.visitMapType(o);
      GoType keyType = o.getKeyType();
      // Comparability is checked with no context element. Only an existing key type that is not
      // comparable, such as a slice or a func, is reported.
      if (keyType != null && !isComparable(keyType, null)) {
        myHolder.newErrorAnnotation(keyType, message("go.error.annotator.map.key.type.is.not.comparable")).create();
      }
    }

    @Override
    public void visitBuiltinCallExpr(@NotNull GoBuiltinCallExpr o) {
      // Only real built-ins are checked; a user function named make or new is left alone.
      if (o.isTrulyBuiltin()) {
        if (o.getExpression().textMatches("make")) {
          checkMakeCall(o);
        }
        else if (o.getExpression().textMatches("new")) {
          checkNewCall(o);
        }
      }
    }

    @Override
    public void visitCallExpr(@NotNull GoCallExpr o) {
      // A call that returns nothing may only stand as an expression statement or follow defer/go.
      // For example, `x := f()` with a void f is reported, while `f()`, `defer f()` and `go f()`
      // are not.
      int resultCount = getExpressionResultCount(o);
      if (resultCount == 0) {
        // skipParens makes a parenthesized call such as `(f())` on its own line count as a
        // statement too.
        PsiElement parent = skipParens(o).getParent();
        boolean simpleStatement = parent instanceof GoLeftHandExprList && parent.getParent() instanceof GoSimpleStatement;
        boolean inDeferOrGo = parent instanceof GoDeferStatement || parent instanceof GoGoStatement;
        if (!simpleStatement && !inDeferOrGo) {
          myHolder.newErrorAnnotation(o, message("go.error.annotator.call.used.as.value.but.it.returns.nothing", o.getText())).create();
        }
      }
      // Multi-valued calls are reported only in the contexts that
      // isMultipleValueInSingleValueContext recognizes; other contexts are left to other checks.
      if (resultCount > 1 && isMultipleValueInSingleValueContext(o)) {
        myHolder.newErrorAnnotation(o, multipleValueInSingleValueContextMessage(o)).create();
      }
      if (isBuiltinFunctionCall(o, "cap", "len")) {
        checkCapOrLenCall(o);
      }
    }

    private static boolean isMultipleValueInSingleValueContext(@NotNull GoCallExpr callExpression) {
      // Finds the nearest enclosing switch, statements holder or function literal, so a call
      // inside a function literal or block is not mistaken for the switch condition.
      PsiElement parent = PsiTreeUtil.getParentOfType(callExpression, GoExprSwitchStatement.class, GoStatementsHolder.class, 
                                                      GoFunctionLit.class);
      GoExprSwitchStatement switchStatement = ObjectUtils.tryCast(parent, GoExprSwitchStatement.class);
      if (switchStatement != null) {
        GoExpression condition = switchStatement.getCondition();
        // Only the switch tag itself counts: `switch f() {` with f returning two values is
        // reported, and surrounding parentheses are ignored.
        return condition != null && condition.unwrapParentheses() == callExpression;
      }
      
      // A multi-valued call may be the sole argument of another call but not one of several.
      // `g(f())` passes, while `g(f(), 1)` is reported.
      GoCallExpr parentCall = findCallFromArgument(callExpression);
      return parentCall != null && parentCall.getArgumentList().getExpressionList().size() != 1;
    }

    @NotNull
    public static GoInspectionMessage multipleValueInSingleValueContextMessage(@NotNull GoCallExpr call) {
      String callExpressionText = call.getExpression().getText();
      // Abbreviates the arguments. `f(a, b)` whose type renders as some text T becomes "f(...) T";
      // with no arguments it becomes "f()"; when the type is unknown, no type text is appended.
      String callText = call.getArgumentList().getExpressionList().isEmpty() ? callExpressionText + "()" : callExpressionText + "(...)";
      GoType type = call.getGoType(null);
      String typeText = type != null ? type.getPresentationText() : "";
      String text = typeText.isEmpty() ? callText : callText + " " + typeText;
      return message("go.error.annotator.multiple.value.in.single.value.context", text);
    }

    @Override
    public void visitTypeDeclaration(@NotNull GoTypeDeclaration o) {
      // Only top-level declarations are checked, so a local type named init is not reported.
      if (!(o.getParent() instanceof GoFile)) return;
      Module module = module(o);
      for (GoTypeSpec spec : o.getTypeSpecList()) {
        checkInitTextMatches(spec, spec);
        // A type alias is reported when the module's SDK lacks alias support. Without a module,
        // the SDK check is skipped entirely.
        if (module != null && spec.isTypeAlias() && !GoSdkService.getInstance(module.getProject()).getSdk(module).supportsTypeAliases()) {
          myHolder.newErrorAnnotation(spec.getSpecType(), message("go.error.annotator.type.aliases.are.available.since.go.1.9")).create();
        }
      }
    }

    @Override
    public void visitVarOrConstDeclaration(@NotNull GoVarOrConstDeclaration o) {
      if (!(o.getParent() instanceof GoFile)) return;
      // The callback returns true so that every definition in the declaration is visited, not just
      // the first.
      GoPsiUtil.processDefinitions(o, definition -> {
        // The error is placed on the definition's parent spec, covering the whole spec rather than
        // only the name.
        checkInitTextMatches(definition.getParent(), definition);
        return true;
      });
    }

    @Override
    public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration o) {
      // The base visit runs before the signature checks.
      super.visitFunctionDeclaration(o);
      // Only top-level functions named init, or those isMainFunction accepts, must have empty
      // signatures.
      if (o.getParent() instanceof GoFile && isInitOrMainFunction(o)) {
        GoSignature signature = o.getSignature();
        // A missing signature is left to the parser.
        if (signature == null) return;
        GoInspectionMessage message = message("go.error.annotator.main.or.init.has.invalid.signature", o.getName());
        GoEmptySignatureQuickFix action = new GoEmptySignatureQuickFix(o);

        GoResult result = signature.getResult();
        // Results and parameters are checked separately, so one function can get two annotations,
        // both offering the same empty-signature fix.
        if (result != null && !result.isVoid()) {
          myHolder.newErrorAnnotation(result, message).withFix(action).create();
        }

        GoParameters parameters = signature.getParameters();
        if (!parameters.getParameterDeclarationList().isEmpty()) {
          myHolder.newErrorAnnotation(parameters, message).withFix(action).create();
        }
      }
    }

    @Override
    public void visitIndexOrSliceExpr(@NotNull GoIndexOrSliceExpr o) {
      // Type arguments written in index position, such as F[int], are checked by a fresh
      // type-parameter checker sharing this holder.
      if (o.getType() != null) {
        new GoTypeParametersSpecChecker(myHolder).visitElement(o.getType());  
      }

      GoExpression expr = o.getExpression();
      // %s[%s:%s:%s]
      GoExpression thirdIndex = o.getIndices().third;
      // Go forbids the three-index slice form on strings. For `s[1:2:3]` with a string s, the
      // error range runs from the second colon to the end of `3`, covering ":3", and the fix
      // deletes exactly that span.
      if (expr != null && thirdIndex != null && isString(expr.getGoType(null), o)) {
        ASTNode[] colons = o.getNode().getChildren(create(GoTypes.COLON));
        // Exactly two colons are expected in a three-index slice; anything else is malformed and
        // left to the parser.
        if (colons.length != 2) return;
        PsiElement secondColon = colons[1].getPsi();
        TextRange range = TextRange.create(secondColon.getTextRange().getStartOffset(), thirdIndex.getTextRange().getEndOffset());
        myHolder.newErrorAnnotation(range, message("go.error.annotator.invalid.index.or.slice.operation", o.getText()))
          .withFix(new GoDeleteRangeQuickFix(secondColon, thirdIndex, GoBundle.message("go.fix.delete.third.index.name"))).create();
      }
    }

    @Override
    public void visitLeftHandExprList(@NotNull GoLeftHandExprList leftHandExprList) {
      PsiElement parent = leftHandExprList.getParent();
      // Assignments have their own checker, so only bare expression lists reach the checks below.
      if (parent instanceof GoAssignmentStatement) return;

      PsiElement grand = parent.getParent();
      // `&&` binds tighter than `||`. Syntax-only mode applies when the list sits in the header of
      // a switch with neither tag nor semicolon, or of an if without a condition expression.
      boolean checkSyntaxOnly = grand instanceof GoExprSwitchStatement && 
                                ((GoExprSwitchStatement)grand).getExpression() == null &&
                                ((GoExprSwitchStatement)grand).getSemicolon() == null ||
                                grand instanceof GoIfStatement && 
                                ((GoIfStatement)grand).getExpression() == null;
      List<GoExpression> list = leftHandExprList.getExpressionList();
      GoExpression last = ContainerUtil.getLastItem(list);
      if (last == null) return;

      // More than one expression without an assignment, such as `a, b` on its own line, is
      // reported once on the last expression, and nothing else is checked.
      if (list.size() > 1) {
        GoInspectionMessage message = message("go.error.annotator.unexpected.end.of.statement");
        myHolder.newErrorAnnotation(last.getTextRange(), message).create();
        return;
      }
      if (checkSyntaxOnly) return;
      // A single expression statement is handed to the expression-statement checker, which shares
      // this holder.
      new GoExpressionStatementSpecChecker(myHolder).visitExpression(last);
    }

    @Override
    public void visitIfStatement(@NotNull GoIfStatement o) {
      GoExpression expression = o.getExpression();
      GoStatement statement = o.getStatement();
      PsiElement semicolon = o.getSemicolon();

      // A header counts as separated when its init statement is followed by a semicolon or by a
      // newline.
      boolean hasNewLineAfterStatement = GoPsiUtil.hasNewLineAfter(statement);
      boolean hasSeparator = semicolon != null || hasNewLineAfterStatement;
      // The missing-condition path is taken in three cases: a separated statement with no
      // expression, no statement at all, or a statement that is an else statement.
      if (expression == null && statement != null && hasSeparator || statement == null || statement instanceof GoElseStatement) {
        // A newline after a real statement is reported as an unexpected newline rather than a
        // missing condition.
        if (hasNewLineAfterStatement && !(statement instanceof GoElseStatement)) {
          PsiElement anchor = ObjectUtils.notNull(statement, o.getIf());
          // nextLeaf with true skips empty leaves. The report goes on the following leaf if it is
          // still inside this if statement, otherwise on the statement or the if keyword itself.
          PsiElement leafAfterAnchor = PsiTreeUtil.nextLeaf(anchor, true);
          PsiElement elementToReport = leafAfterAnchor != null && PsiTreeUtil.isAncestor(o, leafAfterAnchor, true) 
                                       ? leafAfterAnchor : anchor;
          GoInspectionMessage message = message("go.error.annotator.unexpected.newline.after.if");
          // An annotation on a bare newline would be invisible, so it is drawn after the end of
          // the line instead.
          if (elementToReport.textMatches("\n")) {
            myHolder.newErrorAnnotation(elementToReport, message).afterEndOfLine().create();
          }
          else {
            myHolder.newErrorAnnotation(elementToReport, message).create();
          }
        }
        else {
          myHolder.newErrorAnnotation(o.getIf(), message("go.error.annotator.missing.condition.in.if.statement")).create();
        }
      }

      // Both parts are present but nothing separates them. The error covers the gap between the
      // end of the statement and the start of the expression.
      if (statement != null && expression != null && !hasSeparator) {
        TextRange range = TextRange.create(statement.getTextRange().getEndOffset(), expression.getTextRange().getStartOffset());
        // missing ';' after statement
        myHolder.newErrorAnnotation(range, message("go.error.annotator.semicolon.is.missing")).create();
      }
    }

    @Override
    public void visitFallthroughStatement(@NotNull GoFallthroughStatement o) {
      super.visitFallthroughStatement(o);
      // A labeled fallthrough is judged by the clause that holds the label.
      PsiElement parent = o.getParent();
      if (parent instanceof GoLabeledStatement) {
        parent = parent.getParent();
      }
      GoCaseClause caseClause = ObjectUtils.tryCast(parent, GoCaseClause.class);
      // In an expression switch, fallthrough must be the clause's last statement, with labels
      // unwrapped. For example, `case 1: fallthrough; x++` is out of place.
      if (caseClause instanceof GoExprCaseClause) {
        GoStatement lastStatement = ContainerUtil.getLastItem(caseClause.getStatementList());
        if (lastStatement instanceof GoLabeledStatement) lastStatement = ((GoLabeledStatement)lastStatement).getStatement();
        if (lastStatement != null && !lastStatement.equals(o)) {
          myHolder.newErrorAnnotation(o, message("go.error.annotator.fallthrough.statement.out.of.place")).create();
        }
        else {
          GoExprSwitchStatement switchStatement = PsiTreeUtil.getParentOfType(caseClause, GoExprSwitchStatement.class);
          if (switchStatement != null) {
            GoExprCaseClause lastCase = ContainerUtil.getLastItem(switchStatement.getExprCaseClauseList());
            // Even as the last statement, fallthrough is reported in the final case of its switch,
            // because there is no next case to fall into.
            if (caseClause.equals(lastCase)) {
              myHolder.newErrorAnnotation(o, message("go.error.annotator.cannot.fallthrough.final.case.in.switch")).create();
            }
          }
        }
      }
      else if (caseClause instanceof GoTypeCaseClause) {
        myHolder.newErrorAnnotation(o, message("go.error.annotator.cannot.fallthrough.in.type.switch")).create();
      }
      else {
        // Reached when the parent is not a case clause at all, for example a fallthrough nested
        // inside a block or loop within a case.
        myHolder.newErrorAnnotation(o, message("go.error.annotator.fallthrough.statement.out.of.place")).create();
      }
    }

    @Override
    public void visitComment(@NotNull PsiComment comment) {
      super.visitComment(comment);
      if (comment.getTokenType() == GoParserDefinition.Lazy.MULTILINE_COMMENT && !comment.getText().endsWith("*/")) {
        int errorStart = StringUtil.trimTrailing(comment.getText(), '\n').length() - 1;
        TextRange errorRange = TextRange.from(errorStart + comment.getTextRange().getStartOffset(), 1);
        myHolder.newErrorAnnotation(errorRange, message("go.error.annotator.end.of.file.in.comment")).create();
      }
    }

    @Override
    public void visitArrayOrSliceType(@NotNull GoArrayOrSliceType arrayOrSliceType) {
      super.visitArrayOrSliceType(arrayOrSliceType);
      // Only arrays are checked; a slice has no length expression.
      if (!arrayOrSliceType.isArray()) return;
      GoExpression arrayLengthExpression = arrayOrSliceType.getExpression();
      if (arrayLengthExpression == null) return;
      // A non-constant bound is reported and ends the checks, since it has no value to test.
      if (!arrayLengthExpression.isConstant()) {
        GoInspectionMessage message = message("go.error.annotator.array.bound.must.be.a.constant.expression", 
                                              arrayLengthExpression.getText());
        myHolder.newErrorAnnotation(arrayLengthExpression, message).create();
        return;
      }
      Value<?> value = arrayLengthExpression.getValue();
      // A constant whose value cannot be computed is skipped.
      if (value == null) return;
      Long integerValue = value.getInteger();
      // A negative integer bound, as in `[-1]int`, is reported; non-integer values fall through to
      // the representability check.
      if (integerValue != null && integerValue < 0) {
        GoInspectionMessage message = message("go.error.annotator.array.bound.must.be.non.negative", arrayLengthExpression.getText());
        myHolder.newErrorAnnotation(arrayLengthExpression, message).create();
        return;
      }
      GoType type = arrayLengthExpression.getGoType(null);
      // Only a definite NO is reported. An undecided result is let through so that no false error
      // appears.
      if (type != null && ThreeState.NO == GoInvalidExpressionConversionInspection.isRepresentable(arrayLengthExpression, value, type,
                                                                                                   GoLightType.getIntType(arrayOrSliceType),
                                                                                                   false)) {
        GoInspectionMessage message = 
          message("go.error.annotator.array.bound.must.be.representable.by.int.type", arrayLengthExpression.getText());
        myHolder.newErrorAnnotation(arrayLengthExpression, message).create();
      }
    }

    private static boolean isInitOrMainFunction(@NotNull GoFunctionDeclaration o) {
      // Matches top-level functions named init, or those isMainFunction accepts.
      return "init".equals(o.getName()) || isMainFunction(o);
    }

    private void checkCapOrLenCall(@NotNull GoCallExpr call) {
      List<GoExpression> exprs = call.getArgumentList().getExpressionList();
      // Only single-argument calls are checked here; other argument counts are left to other
      // checks.
      if (exprs.size() != 1) return;
      GoExpression first = getFirstItem(exprs);
      GoType exprType = first != null ? first.getGoType(null) : null;
      if (exprType == null) {
        return;
      }
      boolean isLen = call.getExpression().textMatches("len");
      GoType baseType = exprType.getUnderlyingType(first);
      // C types are skipped because their shape is unknown here.
      if (baseType instanceof GoCType) return;
      // Any type with a capacity is valid for both cap and len.
      if (isCapAvailableTo(baseType, first)) return;

      // Strings and maps are valid only for len. So `len(m)` with a map m passes, while `cap(m)`
      // is reported as an invalid cap argument.
      if (isLen && (isString(baseType, first) || baseType instanceof GoMapType)) return;

      GoInspectionMessage message = isLen ? message("go.error.annotator.invalid.argument.for.len")
                                          : message("go.error.annotator.invalid.argument.for.cap");
      myHolder.newErrorAnnotation(first, message).create();
    }
    
    private void checkInitTextMatches(@NotNull PsiElement spec, @NotNull GoNamedElement definition) {
      // Matches by name alone, so any top-level type, var or const named init is reported on the
      // spec passed in.
      if ("init".equals(definition.getName())) {
        myHolder.newErrorAnnotation(spec, message("go.error.annotator.cannot.declare.init.must.be.a.function")).create();
      }
    }

    private void checkNewCall(@NotNull GoBuiltinCallExpr call) {
      GoBuiltinArgumentList args = call.getBuiltinArgumentList();
      GoType type = args.getType();
      // Without a type argument, the missing-type report decides what to flag, and no further
      // checks run.
      if (type == null) {
        reportMissingBuiltinCallType(call);
        return;
      }
      // new takes exactly one type, so any extra expression, as in `new(int, 1)`, is reported on
      // the whole argument list.
      if (!args.getExpressionList().isEmpty()) {
        myHolder.newErrorAnnotation(args, message("go.error.annotator.too.many.arguments.to.new")).create();
      }
    }

    private void checkMakeCall(@NotNull GoBuiltinCallExpr call) {
      GoBuiltinArgumentList args = call.getBuiltinArgumentList();
      GoType type = args.getType();
      if (type == null) {
        reportMissingBuiltinCallType(call);
        return;
      }

      // The contextless underlying type lets a named slice, map or channel type be made like its
      // underlying type.
      GoType baseType = type.getContextlessUnderlyingType();
      if (canMakeType(baseType)) {
        checkMakeArguments(call, args.getExpressionList(), baseType);
      }
      else {
        // The report goes on the written type, shown in its presentation form.
        myHolder.newErrorAnnotation(type, message("go.error.annotator.cannot.make.type", type.getPresentationText())).create();
      }
    }

    private void reportMissingBuiltinCallType(@NotNull GoBuiltinCallExpr call) {
      GoBuiltinArgumentList args = call.getBuiltinArgumentList();
      // If an expression was written where the type belongs, as in `make(x)`, that expression is
      // reported as not a type; with no arguments at all, the list is reported.
      GoExpression first = ContainerUtil.getFirstItem(args.getExpressionList());
      if (first != null) {
        myHolder.newErrorAnnotation(first, message("go.error.annotator.argument.is.not.a.type", first.getText())).create();
      }
      else {
        myHolder.newErrorAnnotation(args, message("go.error.annotator.missing.argument.to.make")).create();
      }
    }

    private static boolean canMakeType(@Nullable GoType type) {
      // Among array-or-slice types, only a slice, which has no length expression, can be made; a
      // fixed-length array cannot.
      if (type instanceof GoArrayOrSliceType) {
        return ((GoArrayOrSliceType)type).getExpression() == null;
      }
      return type instanceof GoChannelType || type instanceof GoMapType;
    }

    private void checkMakeArguments(@NotNull GoBuiltinCallExpr call, @NotNull List<GoExpression> list, @Nullable GoType baseType) {
      // Per-argument type checks run only if the argument count was accepted, so a wrong count
      // gives a single error.
      if (!processMakeArgumentsCount(call, list, baseType)) return;
      // Index 0 is the size argument and later indexes are capacities. For example, `make([]int,
      // "a")` yields the size message on "a".
      for (int i = 0; i < list.size(); i++) {
        GoExpression expression = list.get(i);
        GoType type = expression.getGoUnderlyingType(null);
        // Unknown types and C types are skipped; any other non-numeric type is reported.
        if (type != null && !(type instanceof GoCType) && !isNumericType(type, expression)) {
          GoInspectionMessage message = i == 0 ? message("go.error.annotator.non.integer.size.argument.to.make")
                                               : message("go.error.annotator.non.integer.capacity.argument.to.make");
          myHolder.newErrorAnnotation(expression, message).create();
        }
      }
    }

    private boolean processMakeArgumentsCount(@NotNull GoBuiltinCallExpr call, 
                                              @NotNull List<GoExpression> list, 
                                              @Nullable GoType baseType) {
      // A slice needs one or two arguments: `make([]int)` misses the length, and `make([]int, 1,
      // 2, 3)` has too many.
      if (baseType instanceof GoArrayOrSliceType) {
        if (list.isEmpty()) {
          myHolder.newErrorAnnotation(call, message("go.error.annotator.missing.len.argument.to.make")).create();
          return false;
        }

        if (list.size() > 2) {
          myHolder.newErrorAnnotation(call, message("go.error.annotator.too.many.arguments.to.make")).create();
          return false;
        }
      }
      
      // Channels and maps take at most one size argument: `make(chan int, 1, 2)` is reported.
      if ((baseType instanceof GoChannelType || baseType instanceof GoMapType) && list.size() > 1) {
        myHolder.newErrorAnnotation(call, message("go.error.annotator.too.many.arguments.to.make")).create();
        return false;
      }

      return true;
    }

    private static boolean isIllegalUseOfTypeAsExpression(@NotNull PsiElement e) {
      // Parentheses and unary operators are skipped, so `(T)` is judged by the context around the
      // parentheses.
      PsiElement parent = PsiTreeUtil.skipParentsOfType(e, GoParenthesesExpr.class, GoUnaryExpr.class);
      // A type used as the left side of a larger reference, as in a method expression T.M, is
      // accepted.
      if (parent instanceof GoReferenceExpression) {
        return false;
      }
      // Otherwise a type may appear only as the callee of a call or built-in call, or as an
      // instantiation like F[int] that is itself called or used as a conversion.
      return !(parent instanceof GoCallExpr) && 
             !(parent instanceof GoBuiltinCallExpr) && 
             !(parent instanceof GoIndexOrSliceExpr && isCallOrConversionWithTypeInstantiation((GoIndexOrSliceExpr)parent));
    }

    @Override
    public void visitTypeArguments(@NotNull GoTypeArguments o) {
      // Each of these three visits hands the node to a fresh type-parameter checker that shares
      // this holder.
      new GoTypeParametersSpecChecker(myHolder).visitElement(o);
    }

    @Override
    public void visitConstraintElem(@NotNull GoConstraintElem o) {
      new GoTypeParametersSpecChecker(myHolder).visitElement(o);
    }

    @Override
    public void visitTypeParameters(@NotNull GoTypeParameters o) {
      new GoTypeParametersSpecChecker(myHolder).visitElement(o);
    }
  }
}
