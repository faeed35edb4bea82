/*
 * Parses Go build constraints, either the expression after `//go:build` or after `// +build`, by
 * building a throwaway PSI file in a dedicated language. It evaluates the resulting trees against
 * a GoBuildTagEnvironment, collects tag names, and rewrites a `//go:build` expression as
 * equivalent `+build` lines. The rewrite runs in order: convertToExpr builds a private Expr tree,
 * pushNot moves every negation onto a tag, and splitAnd/splitOr flatten the tree into lines.
 * Evaluation recurses by node kind and combines child results with GoBuildMatcher.MatchingResult
 * and/or/invert.
 */
package com.selradex.inspections.buildTag;

import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildAndElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildLanguage;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildNotElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildOrElement;
import com.selradex.inspections.buildTag.plusBuild.GoPlusBuildTagElement;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoBuildMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoBuildTagUtil {
  /**
   * A null directive yields an empty list, as does any expression that cannot be written in
   * `+build` form.
   */
  public static @NotNull List<@NlsSafe String> getPlusBuildConstraintsForGoBuildDirective(@Nullable GoBuildElement goBuildDirective) {
    List<@NlsSafe String> constraints = goBuildDirective != null ? getPlusBuildConstraints(goBuildDirective) : Collections.emptyList();
    return constraints;
  }

  public static @Nullable GoBuildElement parseGoBuildElement(@NotNull PsiElement goBuildDirective) {
    if (!GoPsiUtil.isGoBuildDirective(goBuildDirective)) return null;
    // Cutting by the prefix length assumes isGoBuildDirective has confirmed the prefix. For
    // example, "//go:build linux && amd64" leaves "linux && amd64" after trimming.
    String expressionAsText = StringUtil.trim(goBuildDirective.getText().substring("//go:build".length()));
    return parseGoBuildElement(goBuildDirective.getProject(), expressionAsText);
  }

  public static @Nullable GoBuildElement parseGoBuildElement(@NotNull Project project, @NotNull String text) {
    // The text is parsed as a standalone file of the build-expression language, and the project is
    // needed only to reach the file factory.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(GoBuildLanguage.INSTANCE, text);
    // Any syntax error anywhere rejects the whole expression, so callers never get a partial tree.
    if (PsiTreeUtil.findChildOfType(file, PsiErrorElement.class) != null) return null;
    List<PsiElement> elements = PsiTreeUtil.getChildrenOfTypeAsList(file, PsiElement.class);
    // getOnlyItem gives null unless the file has exactly one top-level child, and tryCast gives
    // null if that child is not a GoBuildElement.
    return ObjectUtils.tryCast(ContainerUtil.getOnlyItem(elements), GoBuildElement.class);
  }

  public static @Nullable GoPlusBuildElement parsePlusBuildElement(@NotNull PsiElement plusBuildComment) {
    if (!GoPsiUtil.isBuildTagComment(plusBuildComment)) return null;
    String text = StringUtil.trimLeading(StringUtil.trimStart(plusBuildComment.getText(), "//")); // drop the leading "//" and following whitespace
    // After the leading slashes and spaces are dropped, the text must start with "+build". For
    // example, "//  +build linux,386" becomes "linux,386".
    String expressionAsText = StringUtil.trim(text.substring("+build".length()));
    return parsePlusBuildElement(plusBuildComment.getProject(), expressionAsText);
  }

  public static @Nullable GoPlusBuildElement parsePlusBuildElement(@NotNull Project project, @NotNull String text) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText(GoPlusBuildLanguage.INSTANCE, text);
    if (PsiTreeUtil.findChildOfType(file, PsiErrorElement.class) != null) return null;
    List<PsiElement> elements = PsiTreeUtil.getChildrenOfTypeAsList(file, PsiElement.class);
    // As in the `//go:build` parser, the result is null unless exactly one top-level
    // GoPlusBuildElement results.
    return ObjectUtils.tryCast(ContainerUtil.getOnlyItem(elements), GoPlusBuildElement.class);
  }

  /**
   * Builds every subset of the input recursively. For each element, it computes the power set of
   * the other elements and adds each subset both without and with that element; the HashSet merges
   * the repeats. For {a, b}, removing a adds {}, {b}, {a}, {a,b}, and removing b adds the same
   * four again, which leaves 4. An empty input gives a set holding only the empty set.
   */
  public static @NotNull Set<@NotNull Set<@NlsSafe String>> getPowerSet(@NotNull Set<@NlsSafe String> set) {
    Set<Set<String>> result = new HashSet<>();
    if (set.isEmpty()) {
      result.add(new HashSet<>());
    }
    else {
      for (String element : set) {
        Set<String> rest = new HashSet<>(set);
        rest.remove(element);
        Set<Set<String>> subSetPs = getPowerSet(rest);
        result.addAll(subSetPs);
        for (Set<String> it : subSetPs) result.add(ContainerUtil.union(it, Collections.singleton(element)));
      }
    }
    return result;
  }

  /**
   * Par nodes pass through to their one child, Not nodes invert their child's result, and And/Or
   * nodes fold child results through MatchingResult. requireNonNull relies on the grammar giving
   * Par and Not exactly one expression child, and any other node kind throws.
   */
  public static GoBuildMatcher.MatchingResult eval(@NotNull GoBuildElement e, @NotNull GoBuildTagEnvironment env) {
    if (e instanceof GoBuildTagElement) {
      return env.inferMatchingResult(e.getText());
    }
    if (e instanceof GoBuildParElement) {
      GoBuildElement nested = Objects.requireNonNull(ContainerUtil.getOnlyItem(PsiTreeUtil.getChildrenOfTypeAsList(e, GoBuildElement.class)));
      return eval(nested, env);
    }
    if (e instanceof GoBuildNotElement) {
      GoBuildElement negated = Objects.requireNonNull(ContainerUtil.getOnlyItem(PsiTreeUtil.getChildrenOfTypeAsList(e, GoBuildElement.class)));
      return eval(negated, env).invert();
    }
    if (e instanceof GoBuildAndElement) {
      return GoBuildMatcher.MatchingResult.and(PsiTreeUtil.getChildrenOfTypeAsList(e, GoBuildElement.class), child -> eval(child, env));
    }
    if (e instanceof GoBuildOrElement) {
      return GoBuildMatcher.MatchingResult.or(PsiTreeUtil.getChildrenOfTypeAsList(e, GoBuildElement.class), child -> eval(child, env));
    }
    throw new RuntimeException("Unknown element type " + e.getNode().getElementType());
  }

  public static GoBuildMatcher.MatchingResult eval(@NotNull List<GoPlusBuildElement> constraints,
                                                   @NotNull GoBuildTagEnvironment env) {
    // Separate `+build` lines are conjoined, so the result requires every line to match.
    return GoBuildMatcher.MatchingResult.and(constraints, constraint -> eval(constraint, env));
  }

  /**
   * This mirrors the `//go:build` evaluator, except that the `+build` grammar here has no
   * parenthesized node.
   */
  private static GoBuildMatcher.MatchingResult eval(@NotNull GoPlusBuildElement e, @NotNull GoBuildTagEnvironment env) {
    if (e instanceof GoPlusBuildTagElement) {
      return env.inferMatchingResult(e.getText());
    }
    if (e instanceof GoPlusBuildNotElement) {
      GoPlusBuildElement negated = Objects.requireNonNull(ContainerUtil.getOnlyItem(PsiTreeUtil.getChildrenOfTypeAsList(e, GoPlusBuildElement.class)));
      return eval(negated, env).invert();
    }
    if (e instanceof GoPlusBuildAndElement) {
      return GoBuildMatcher.MatchingResult.and(PsiTreeUtil.getChildrenOfTypeAsList(e, GoPlusBuildElement.class), child -> eval(child, env));
    }
    if (e instanceof GoPlusBuildOrElement) {
      return GoBuildMatcher.MatchingResult.or(PsiTreeUtil.getChildrenOfTypeAsList(e, GoPlusBuildElement.class), child -> eval(child, env));
    }
    throw new RuntimeException("Unknown element type " + e.getNode().getElementType());
  }

  @NotNull
  public static Set<@NlsSafe String> getTags(@NotNull GoBuildElement element) {
    // Collects the text of every tag node anywhere in the subtree as a set, so "linux && !linux"
    // yields just {linux}.
    return SyntaxTraverser.psiTraverser(element)
      .filter(GoBuildTagElement.class)
      .map(it -> it.getText())
      .toSet();
  }

  @NotNull
  public static Set<@NlsSafe String> getTags(@NotNull List<GoPlusBuildElement> elements) {
    // The result is the union of tags across all lines, with duplicates between lines merged.
    Set<String> result = new HashSet<>();
    for (GoPlusBuildElement element : elements) {
      result.addAll(SyntaxTraverser.psiTraverser(element)
                      .filter(GoPlusBuildTagElement.class)
                      .map(it -> it.getText())
                      .toList());
    }
    return result;
  }

  private static @NotNull @NlsSafe List<String> getPlusBuildConstraints(@NotNull GoBuildElement element) {
    // A null Expr means some node could not be converted, so no `+build` form is offered.
    Expr expr = convertToExpr(element);
    if (expr == null) return Collections.emptyList();
    // After this step, negation appears only directly on tags, so the splitting below only sees
    // And, Or and Leaf nodes.
    expr = pushNot(expr, false);

    List<PlusBuildOrExpr> split = new ArrayList<>();
    // Each top-level conjunct becomes its own `+build` line. For example, "linux && (amd64 ||
    // arm64)" yields the lines "linux" and "amd64 arm64".
    for (Expr or : splitAnd(new ArrayList<>(), expr)) {
      PlusBuildOrExpr orGroup = new PlusBuildOrExpr();
      // The disjuncts within one line become its space-separated alternatives, and each
      // alternative's conjuncts must all be leaves so they can be comma-joined.
      for (Expr and : splitOr(new ArrayList<>(), or)) {
        PlusBuildAndExpr andGroup = new PlusBuildAndExpr();
        for (Expr leaf : splitAnd(new ArrayList<>(), and)) {
          if (leaf instanceof Leaf) {
            andGroup.addLeaf((Leaf)leaf);
          }
          else {
            // nested or-groups can't be expressed in +build form
            return Collections.emptyList();
          }
        }
        orGroup.addAnd(andGroup);
      }
      split.add(orGroup);
    }

    // split is never empty, because splitAnd always adds at least one item, so Collections.max has
    // a value.
    int maxOrSize = Collections.max(ContainerUtil.map(split, or -> or.size()));
    // When every line has a single alternative, the lines are merged into one comma-joined line.
    // For example, "linux && amd64" first splits into "linux" and "amd64" and then becomes
    // "linux,amd64".
    if (split.size() > 1 && maxOrSize == 1) {
      PlusBuildAndExpr combinedAnd = new PlusBuildAndExpr();
      for (PlusBuildOrExpr orExpr : split) {
        for (PlusBuildAndExpr and : orExpr.myAnds) combinedAnd.myLeaves.addAll(and.myLeaves);
      }
      PlusBuildOrExpr combined = new PlusBuildOrExpr();
      combined.addAnd(combinedAnd);
      split = Collections.singletonList(combined);
    }

    List<String> result = ContainerUtil.map(split, or -> or.toString());
    return result;
  }

  /**
   * Null or unrecognized input returns null. Par and Not nodes need exactly one child that is a
   * GoBuildElement, or the conversion fails.
   */
  private static @Nullable Expr convertToExpr(@Nullable PsiElement e) {
    if (e instanceof GoBuildTagElement) {
      return new TagExpr(e.getText());
    }
    if (e instanceof GoBuildParElement) {
      GoBuildElement inner = ObjectUtils.tryCast(ContainerUtil.getOnlyItem(Arrays.asList(e.getChildren())), GoBuildElement.class);
      return inner != null ? convertToExpr(inner) : null;
    }
    if (e instanceof GoBuildNotElement) {
      GoBuildElement negated = ObjectUtils.tryCast(ContainerUtil.getOnlyItem(Arrays.asList(e.getChildren())), GoBuildElement.class);
      Expr child = convertToExpr(negated);
      return child != null ? new NotExpr(child) : null;
    }
    if (e instanceof GoBuildAndElement) {
      List<Expr> children = convertToExpressions(e);
      return children != null ? new AndExpr(children) : null;
    }
    if (e instanceof GoBuildOrElement) {
      List<Expr> children = convertToExpressions(e);
      return children != null ? new OrExpr(children) : null;
    }
    return null;
  }

  /**
   * A single child that cannot be converted makes the whole list null, which in turn makes the
   * enclosing And/Or null.
   */
  private static @Nullable List<Expr> convertToExpressions(@NotNull PsiElement e) {
    List<Expr> children = new ArrayList<>();
    for (PsiElement childElement : e.getChildren()) {
      Expr child = convertToExpr(childElement);
      if (child == null) return null;
      children.add(child);
    }
    return children;
  }

  /**
   * Nested AndExpr nodes are flattened depth-first into the given list, which is appended to and
   * returned. Non-And nodes are kept whole.
   */
  private static @NotNull List<Expr> splitAnd(@NotNull List<Expr> list, @NotNull Expr expr) {
    if (expr instanceof AndExpr) {
      for (Expr child : ((AndExpr)expr).myChildren) splitAnd(list, child);
    }
    else {
      list.add(expr);
    }
    return list;
  }

  /**
   * The same flattening as splitAnd, applied to OrExpr.
   */
  private static @NotNull List<Expr> splitOr(@NotNull List<Expr> list, @NotNull Expr expr) {
    if (expr instanceof OrExpr) {
      for (Expr child : ((OrExpr)expr).myChildren) splitOr(list, child);
    }
    else {
      list.add(expr);
    }
    return list;
  }

  /**
   * Applies De Morgan's laws while tracking whether a negation is pending. For example, !(a && !b)
   * becomes pushNot(And, true), which yields Or(!a, b) because the inner double negation cancels.
   */
  private static @NotNull Expr pushNot(@NotNull Expr expr, boolean not) {
    if (expr instanceof TagExpr) return not ? new NotExpr(expr) : expr;
    if (expr instanceof NotExpr) return pushNot(((NotExpr)expr).myChild, !not);
    if (expr instanceof AndExpr) {
      List<Expr> children = ContainerUtil.map(((AndExpr)expr).myChildren, child -> pushNot(child, not));
      return not ? new OrExpr(children) : new AndExpr(children);
    }
    if (expr instanceof OrExpr) {
      List<Expr> children = ContainerUtil.map(((OrExpr)expr).myChildren, child -> pushNot(child, not));
      return not ? new AndExpr(children) : new OrExpr(children);
    }
    throw new RuntimeException("Unknown expr type " + expr.getClass());
  }

  /**
   * Private expression tree, used only by the `//go:build` to `+build` conversion.
   */
  private abstract static class Expr {}

  private static class AndExpr extends Expr {
    private final List<Expr> myChildren;

    private AndExpr(@NotNull List<Expr> children) {
      myChildren = children;
    }

    @Override
    public String toString() {
      return myChildren.stream().map(it -> it.toString()).collect(Collectors.joining(" && "));
    }
  }

  private static class OrExpr extends Expr {
    private final List<Expr> myChildren;

    private OrExpr(@NotNull List<Expr> children) {
      myChildren = children;
    }

    @Override
    public String toString() {
      return myChildren.stream().map(it -> it.toString()).collect(Collectors.joining(" || "));
    }
  }

  /**
   * Marks the terms allowed inside a comma group. NotExpr counts as a leaf here, which holds
   * during splitting because pushNot only wraps TagExpr in NotExpr.
   */
  private abstract static class Leaf extends Expr {}

  private static class TagExpr extends Leaf {
    private final String myName;

    private TagExpr(@NotNull String name) {
      myName = name;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  private static class NotExpr extends Leaf {
    private final Expr myChild;

    private NotExpr(@NotNull Expr child) {
      myChild = child;
    }

    @Override
    public String toString() {
      // After pushNot the child is a tag, so this renders as the `+build` negation form, for
      // example "!linux".
      return "!" + myChild;
    }
  }

  /**
   * One `+build` line: its alternatives are separated by spaces, and any one of them suffices.
   */
  private static class PlusBuildOrExpr {
    private final List<PlusBuildAndExpr> myAnds = new ArrayList<>();

    void addAnd(@NotNull PlusBuildAndExpr and) {
      myAnds.add(and);
    }

    @Override
    public String toString() {
      // For example, alternatives "linux,amd64" and "darwin" render as "linux,amd64 darwin".
      return myAnds.stream().map(it -> it.toString()).collect(Collectors.joining(" "));
    }

    int size() {
      return myAnds.size();
    }
  }

  /**
   * One alternative on a line: its leaves are comma-joined and must all hold.
   */
  private static class PlusBuildAndExpr {
    private final List<Leaf> myLeaves = new ArrayList<>();

    void addLeaf(@NotNull Leaf leaf) {
      myLeaves.add(leaf);
    }

    @Override
    public String toString() {
      return myLeaves.stream().map(it -> it.toString()).collect(Collectors.joining(","));
    }
  }
}
