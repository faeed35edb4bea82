// Stand-in for the host: walks PSI or syntax trees from given roots, with conditions on which nodes are
// left out, looked through or expanded. Iterating it gives the nodes in pre-order.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.TreeTraversal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SyntaxTraverser<T> extends JBIterable<T> {
  /** How to move in a tree of nodes of one kind. */
  public abstract static class Api<T> {
    @NotNull
    public abstract JBIterable<T> children(@NotNull T node);

    @Nullable
    public abstract T parent(@NotNull T node);

    @NotNull
    public abstract TextRange rangeOf(@NotNull T node);

    /** The node itself, then its parents up to the root. */
    @NotNull
    public JBIterable<T> parents(@Nullable T node) {
      return JBIterable.generate(node, this::parent);
    }
  }

  private static final Api<PsiElement> PSI_API = new Api<PsiElement>() {
    @NotNull
    @Override
    public JBIterable<PsiElement> children(@NotNull PsiElement node) {
      return JBIterable.generate(node.getFirstChild(), PsiElement::getNextSibling);
    }

    @Nullable
    @Override
    public PsiElement parent(@NotNull PsiElement node) {
      return node instanceof PsiFile ? null : node.getParent();
    }

    @NotNull
    @Override
    public TextRange rangeOf(@NotNull PsiElement node) {
      return node.getTextRange();
    }
  };

  private static final Api<ASTNode> AST_API = new Api<ASTNode>() {
    @NotNull
    @Override
    public JBIterable<ASTNode> children(@NotNull ASTNode node) {
      return JBIterable.generate(node.getFirstChildNode(), ASTNode::getTreeNext);
    }

    @Nullable
    @Override
    public ASTNode parent(@NotNull ASTNode node) {
      return node.getTreeParent();
    }

    @NotNull
    @Override
    public TextRange rangeOf(@NotNull ASTNode node) {
      return node.getTextRange();
    }
  };

  public final Api<T> api;
  private final List<T> myRoots;
  private final Condition<? super T> myIgnore;
  private final Condition<? super T> myRegard;
  private final Condition<? super T> myExpand;
  private final TextRange myRange;

  private SyntaxTraverser(@NotNull Api<T> api, @NotNull List<T> roots, @Nullable Condition<? super T> ignore,
                          @Nullable Condition<? super T> regard, @Nullable Condition<? super T> expand, @Nullable TextRange range) {
    this.api = api;
    myRoots = roots;
    myIgnore = ignore;
    myRegard = regard;
    myExpand = expand;
    myRange = range;
  }

  @NotNull
  public static Api<PsiElement> psiApi() {
    return PSI_API;
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> psiTraverser() {
    return new SyntaxTraverser<>(PSI_API, Collections.emptyList(), null, null, null, null);
  }

  @NotNull
  public static SyntaxTraverser<PsiElement> psiTraverser(@Nullable PsiElement root) {
    return psiTraverser().withRoot(root);
  }

  @NotNull
  public static SyntaxTraverser<ASTNode> astTraverser(@Nullable ASTNode root) {
    return new SyntaxTraverser<>(AST_API, Collections.emptyList(), null, null, null, null).withRoot(root);
  }

  @NotNull
  public SyntaxTraverser<T> withRoot(@Nullable T root) {
    return new SyntaxTraverser<>(api, root == null ? Collections.emptyList() : Collections.singletonList(root), myIgnore, myRegard,
                                 myExpand, myRange);
  }

  @NotNull
  public SyntaxTraverser<T> withRoots(@NotNull Iterable<? extends T> roots) {
    List<T> list = new ArrayList<>();
    for (T root : roots) list.add(root);
    return new SyntaxTraverser<>(api, list, myIgnore, myRegard, myExpand, myRange);
  }

  /** Leaves out the matching nodes together with everything below them. */
  @NotNull
  public SyntaxTraverser<T> forceIgnore(@NotNull Condition<? super T> condition) {
    Condition<? super T> old = myIgnore;
    Condition<T> both = old == null ? condition::value : t -> old.value(t) || condition.value(t);
    return new SyntaxTraverser<>(api, myRoots, both, myRegard, myExpand, myRange);
  }

  /** Only matching nodes are yielded as nodes; others are looked through, their children taking their place. */
  @NotNull
  public SyntaxTraverser<T> regard(@NotNull Condition<? super T> condition) {
    Condition<? super T> old = myRegard;
    Condition<T> both = old == null ? condition::value : t -> old.value(t) && condition.value(t);
    return new SyntaxTraverser<>(api, myRoots, myIgnore, both, myExpand, myRange);
  }

  /** Only the children of matching nodes are visited. */
  @NotNull
  public SyntaxTraverser<T> expand(@NotNull Condition<? super T> condition) {
    Condition<? super T> old = myExpand;
    Condition<T> both = old == null ? condition::value : t -> old.value(t) && condition.value(t);
    return new SyntaxTraverser<>(api, myRoots, myIgnore, myRegard, both, myRange);
  }

  /** Only nodes whose range meets the given range are visited. */
  @NotNull
  public SyntaxTraverser<T> onRange(@NotNull TextRange range) {
    return new SyntaxTraverser<>(api, myRoots, myIgnore, myRegard, myExpand, range);
  }

  /** The children of a node as this traverser sees them. */
  @NotNull
  public JBIterable<T> children(@NotNull T node) {
    if (myExpand != null && !myExpand.value(node)) return JBIterable.empty();
    // Each call copies the kept children into a new list at once, unlike the host's traverser,
    // which filters them lazily as they are iterated.
    List<T> result = new ArrayList<>();
    collectChildren(node, result);
    return JBIterable.from(result);
  }

  private void collectChildren(@NotNull T node, @NotNull List<T> result) {
    for (T child : api.children(node)) {
      if (myIgnore != null && myIgnore.value(child)) continue;
      if (myRange != null && !intersects(api.rangeOf(child), myRange)) continue;
      if (myRegard != null && !myRegard.value(child)) {
        collectChildren(child, result);
      }
      else {
        result.add(child);
      }
    }
  }

  private static boolean intersects(@NotNull TextRange a, @NotNull TextRange b) {
    return Math.max(a.getStartOffset(), b.getStartOffset()) <= Math.min(a.getEndOffset(), b.getEndOffset());
  }

  @NotNull
  public JBIterable<T> traverse() {
    return traverse(TreeTraversal.PRE_ORDER_DFS);
  }

  @NotNull
  public JBIterable<T> traverse(@NotNull TreeTraversal traversal) {
    List<T> roots = new ArrayList<>();
    for (T root : myRoots) {
      if (myIgnore == null || !myIgnore.value(root)) roots.add(root);
    }
    return traversal.traversal(roots, this::children);
  }

  @NotNull
  public JBIterable<T> preOrderDfsTraversal() {
    return traverse(TreeTraversal.PRE_ORDER_DFS);
  }

  @NotNull
  public JBIterable<T> postOrderDfsTraversal() {
    return traverse(TreeTraversal.POST_ORDER_DFS);
  }

  @NotNull
  public JBIterable<T> bfsTraversal() {
    return traverse(TreeTraversal.PLAIN_BFS);
  }

  @NotNull
  @Override
  public Iterator<T> iterator() {
    return traverse().iterator();
  }
}
