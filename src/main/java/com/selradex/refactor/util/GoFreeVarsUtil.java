/*
 * Sorts the names that the code in a run of PSI elements declares or refers to by where they are
 * used relative to that code. getFreeVars takes the span from the first element's start to the
 * last element's end and walks each element with a recursive visitor. Const, var and label
 * definitions and the targets of unqualified references are checked by searching their usages and
 * marking each one as before or after the span with setupUsages. Names declared outside this file
 * or outside any function become global. Names used before the span become input, and names used
 * after it become output. Labels reached from outside and a continue whose for loop lies outside
 * the span become errors.
 */
package com.selradex.refactor.util;

import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoContinueStatement;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.find.FindManager;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.impl.FindManagerImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoFreeVarsUtil {
  private static final Logger LOG = Logger.getInstance(GoFreeVarsUtil.class);

  @NotNull
  public static FreeVars getFreeVars(@NotNull final PsiFile file, @NotNull final List<? extends PsiElement> elements) {
    final FreeVars result = new FreeVars();
    PsiElement firstElement = ContainerUtil.getFirstItem(elements);
    PsiElement lastElement = ContainerUtil.getLastItem(elements);
    // An empty element list yields an empty result.
    if (firstElement == null || lastElement == null) return result;
    int start = firstElement.getTextRange().getStartOffset();
    int end = lastElement.getTextRange().getEndOffset();
    // A start past the end means the elements are not in document order; this is logged and an
    // empty result is returned.
    if (start > end) {
      LOG.error("Cannot retrieve free vars on following elements: " +
                StringUtil.join(elements, e -> e.getTextRange() + " " + e.getText(), "\n"));
      return result;
    }
    final TextRange range = TextRange.create(start, end);
    for (PsiElement e : elements) {
      e.accept(new GoRecursiveVisitor() {
        // A new visitor is made for each top-level element, so this identity set only deduplicates
        // within one element; the result sets are LinkedHashSets and deduplicate across elements
        // by equality.
        private final Set<GoNamedElement> visited = new ReferenceOpenHashSet<>();
        
        private void processElement(@Nullable GoNamedElement o) {
          if (o == null) return;
          if (!visited.add(o)) return;
          // When such a definition's reference resolves to another declaration, that declaration
          // is analysed instead, since := can reassign an existing variable.
          if (o instanceof GoVarDefinition && o.getParent() instanceof GoShortVarDeclaration) {
            PsiReference reference = o.getReference();
            PsiElement resolve = reference != null ? reference.resolve() : null;
            if (resolve != null) {
              o = (GoNamedElement)resolve;
            }
          }
          Usages usages = findUsagesOutOfRange(range, o);
          // Only names with some use or declaration outside the span, or that are global, are
          // recorded.
          if (usages.oneOf()) {
            // Labels used outside the span become errors rather than inputs or outputs.
            if (o instanceof GoLabelDefinition) {
              result.errors.add(o);
            }
            else if (usages.global) {
              result.global.add(o);
            }
            else {
              if (usages.prev) result.input.add(o);
              // A name used after the span becomes output when it did not exist before the span,
              // or when the span assigns to it. For example, x declared before and only read
              // inside is input only, while x := inside and read after is output only.
              if (usages.after && (!usages.prev || GoRefactoringUtil.hasAssignToVarInRange(usages.elements, range))) {
                result.output.add(o);
              }
            }
          }
        }

        @Override
        public void visitReferenceExpression(@NotNull GoReferenceExpression o) {
          super.visitReferenceExpression(o);
          if (GoPsiUtil.notQualified(o)) {
            // tryCast yields null for targets that are not GoNamedElement, and processElement
            // ignores null.
            processElement(ObjectUtils.<GoNamedElement>tryCast(o.resolve(), GoNamedElement.class));
          }
        }

        @Override
        public void visitContinueStatement(@NotNull GoContinueStatement o) {
          super.visitContinueStatement(o);
          // A labeled continue is handled through visitLabelRef; an unlabeled one is an error
          // unless its nearest enclosing for loop lies wholly inside the span.
          if (o.getLabelRef() != null) return;
          GoForStatement forStatement = PsiTreeUtil.getParentOfType(o, GoForStatement.class);
          if (forStatement == null || !range.contains(forStatement.getTextRange())) {
            result.errors.add(o);
          }
        }

        @Override
        public void visitLabelRef(@NotNull GoLabelRef o) {
          super.visitLabelRef(o);
          PsiElement resolve = o.getReference().resolve();
          // A label reference is an error when its target is used outside the span or counts as
          // global.
          if (resolve != null && findUsagesOutOfRange(range, resolve).oneOf()) {
            result.errors.add(o);
          }
        }

        @Override
        public void visitConstDefinition(@NotNull GoConstDefinition o) {
          super.visitConstDefinition(o);
          processElement(o);
        }

        @Override
        public void visitVarDefinition(@NotNull GoVarDefinition o) {
          super.visitVarDefinition(o);
          processElement(o);
        }

        @Override
        public void visitLabelDefinition(@NotNull GoLabelDefinition o) {
          super.visitLabelDefinition(o);
          processElement(o);
        }

        private Usages findUsagesOutOfRange(@NotNull TextRange range, @NotNull PsiElement declaration) {
          Usages result = new Usages();
          // Only declarations in this file that sit inside a function or method get a usage
          // search; anything else is marked global without searching.
          if (file.equals(declaration.getContainingFile()) && PsiTreeUtil.getParentOfType(declaration, GoFunctionOrMethodDeclaration.class) != null) {
            // The declaration's own position counts as well, so a variable declared above the span
            // becomes input even with no other outside use.
            GoFreeVarsUtil.setupUsages(result, range, declaration);
            FindManagerImpl findManager = (FindManagerImpl)FindManager.getInstance(declaration.getProject());
            FindUsagesHandler findUsagesHandler = findManager.getFindUsagesManager().getFindUsagesHandler(declaration, false);
            if (findUsagesHandler == null) return result;

            CommonProcessors.CollectProcessor<UsageInfo> processor = new CommonProcessors.CollectProcessor<>();
            findUsagesHandler.processElementUsages(declaration, processor, findUsagesHandler.getFindUsagesOptions());
            for (UsageInfo usage : processor.getResults()) {
              PsiElement element = usage.getElement();
              if (element == null) continue;
              // All usages are kept, including those inside the span, so hasAssignToVarInRange can
              // look for assignments within it.
              result.elements.add(element);
              GoFreeVarsUtil.setupUsages(result, range, element);
            }
          }
          else {
            result.global = true;
          }
          return result;
        }
      });
    }
    return result;
  }

  private static void setupUsages(@NotNull Usages usage, @NotNull TextRange range, @Nullable PsiElement e) {
    if (e == null) return;
    TextRange r = e.getTextRange();
    // Named result parameters count as used after the span. Being declared before it too, they
    // become output only when the span assigns them.
    if (e instanceof GoParamDefinition && PsiTreeUtil.getParentOfType(e, GoResult.class) != null) {
      usage.after = true;
    }
    // The comparisons are strict, so an element touching a boundary is neither before nor after:
    // with span 10..20, an element at 20..25 sets neither flag.
    if (range.getEndOffset() < r.getStartOffset()) {
      usage.after = true;
    }
    if (range.getStartOffset() > r.getEndOffset()) {
      usage.prev = true;
    }
  }

  /**
   * Flags telling where a declaration's uses fall relative to the span, plus every usage element
   * the search found.
   */
  private static class Usages {
    boolean prev;
    boolean after;
    boolean global;
    final List<PsiElement> elements = new SmartList<>();

    boolean oneOf() {
      return prev || after || global;
    }
  }

  /**
   * Each set keeps insertion order, which is the order in which the visitor first met the names.
   */
  public static class FreeVars {
    public final Set<GoNamedElement> global = new LinkedHashSet<>();
    public final Set<GoNamedElement> input = new LinkedHashSet<>();
    public final Set<GoNamedElement> output = new LinkedHashSet<>();
    public final Set<PsiElement> errors = new LinkedHashSet<>();

    @Override
    public String toString() {
      return "FreeVars{" + "global=" + toString(global)
             + ", input=" + toString(input)
             + ", output=" + toString(output)
             + ", errors=" + toString(errors) + '}';
    }

    private static String toString(Set<? extends PsiElement> l) {
      // Type specs print by name only, and other elements by their full text.
      return StringUtil.join(l, e -> e instanceof GoTypeSpec ? ((GoTypeSpec)e).getName() : e.getText(), ",");
    }
  }
}
