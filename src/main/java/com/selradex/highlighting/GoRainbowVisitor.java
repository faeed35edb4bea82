/*
 * Adds rainbow highlighting for Go. Local variables, parameters, receivers and plain references to
 * them inside function or method declarations and function literals are colored, so that all uses
 * of one definition share a color. visit picks the elements and resolves references to their
 * definition. getRainbowSymbolKey builds a color id from the definition's name. Variables that
 * share a name in one function get a numeric suffix from getIndex, which keeps a per-function map
 * cached on that function's PSI. getKey picks the base attribute key by the kind of definition.
 */
package com.selradex.highlighting;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionOrMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.daemon.RainbowVisitor;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class GoRainbowVisitor extends RainbowVisitor {
  @Override
  public boolean suitableForFile(@NotNull PsiFile file) {
    return file instanceof GoFile;
  }

  @Override
  public void visit(@NotNull PsiElement o) {
    // Elements that are not inside a function declaration or function literal, such as
    // package-level declarations, are skipped just below.
    if (o instanceof GoVarDefinition || o instanceof GoParamDefinition || o instanceof GoReceiver || isStandaloneReference(o)) {
      PsiElement context = PsiTreeUtil.getParentOfType(o, GoFunctionOrMethodDeclaration.class, GoFunctionLit.class);
      if (context == null) return;
      // A reference that does not resolve falls back to the element itself.
      PsiElement resolved = o instanceof GoResolvable ? ObjectUtils.notNull(((GoResolvable)o).resolve(), o) : o;
      // For definitions only the name identifier is colored, not the whole declaration.
      PsiElement rainbow = o instanceof GoNamedElement ? ((GoNamedElement)o).getNameIdentifier() : o;
      addInfo(getRainbowSymbolKey(context, rainbow, resolved));
    }
  }

  /**
   * Accepts only unqualified references that are not builtin-call arguments, constants, nil or
   * boolean literals. References to non-global variables and to parameters are accepted. Anything
   * else, including unresolved names, is accepted unless its parent is a call expression.
   */
  private static boolean isStandaloneReference(@NotNull PsiElement o) {
    if (!(o instanceof GoReferenceExpression)) return false;
    if (((GoReferenceExpression)o).getQualifier() != null) return false;
    PsiElement parent = GoPsiUtil.skipParens(o);
    {
      if (parent instanceof GoBuiltinCallExpr) return false;
    }
    if (parent instanceof GoReferenceExpression) {
      PsiElement prev = PsiTreeUtil.prevLeaf(parent, true);
      if (prev instanceof LeafPsiElement && ((LeafPsiElement)prev).getElementType() == GoTypes.DOT) return false;
    }
    PsiElement resolve = ((GoReferenceExpression)o).resolve();
    if (resolve instanceof GoConstDefinition) return false;
    {
      if (GoExpressionUtil.isNil(o)) return false;
    }
    {
      if (GoExpressionUtil.isBooleanLiteral(o)) return false;
    }
    // A variable counts as local when a block is reached before the file while walking up from its
    // definition.
    if (resolve instanceof GoVarDefinition) {
      // exclude global vars
      return !(PsiTreeUtil.getParentOfType(resolve, GoBlock.class, GoFile.class) instanceof GoFile);
    }
    // Parameters are accepted here even when they are called, because the call-target check comes
    // after this line.
    if (resolve instanceof GoParamDefinition) return true;
    // skip references that are the target of a call
    return !(parent instanceof GoCallExpr);
  }

  /**
   * The color id is the definition's name plus, for variables, an index suffix. A second distinct
   * variable named x in the same function gives x_1, while a parameter named x gives plain x.
   * Returns null when either element is null, the definition is not a named element, or its name
   * is null.
   */
  private HighlightInfo getRainbowSymbolKey(@NotNull PsiElement context, PsiElement rainbow, PsiElement resolved) {
    if (rainbow == null || resolved == null) return null;
    if (resolved instanceof GoNamedElement) {
      String name = ((GoNamedElement)resolved).getName();
      if (name != null) {
        int varIndex = getIndex(name, context, resolved);
        return getInfo(context, rainbow, name + (varIndex >= 0 ? "_" + varIndex : ""), getKey(resolved));
      }
    }
    return null;
  }

  /**
   * Gives each distinct variable definition of a name within context a stable index, in the order
   * the definitions are first seen, and returns -1 for anything else. The cache depends on
   * context, so it is rebuilt after that element changes. Locking on context keeps concurrent
   * visitors from handing out the same index twice. For example, err definitions at offsets 40 and
   * 95, seen in that order, get 0 and 1, and later lookups of offset 95 return 1.
   */
  private static int getIndex(@NotNull String name, @NotNull PsiElement context, @NotNull PsiElement definition) {
    if (!(definition instanceof GoVarDefinition)) return -1;
    //noinspection SynchronizationOnLocalVariableOrMethodParameter
    synchronized (context) {
      Map<String, Int2IntOpenHashMap>
        cachedMap = CachedValuesManager.getCachedValue(context, () -> CachedValueProvider.Result.create(new HashMap<>(), context));
      Int2IntMap indexMap = cachedMap.computeIfAbsent(name, s -> new Int2IntOpenHashMap());

      int startOffset = definition.getTextRange().getStartOffset();
      if (indexMap.containsKey(startOffset)) return indexMap.get(startOffset);

      // The next index equals the number of definitions of this name already recorded.
      int newValue = indexMap.size();
      indexMap.put(startOffset, newValue);
      return newValue;
    }
  }

  /**
   * Every definition that is neither a parameter nor a receiver, including a reference that fell
   * back to itself, gets the local-variable key.
   */
  private static TextAttributesKey getKey(PsiElement resolved) {
    if (resolved instanceof GoParamDefinition) return GoSyntaxHighlightingColors.FUNCTION_PARAMETER;
    if (resolved instanceof GoReceiver) return GoSyntaxHighlightingColors.METHOD_RECEIVER;
    return GoSyntaxHighlightingColors.LOCAL_VARIABLE;
  }

  @NotNull
  @Override
  public HighlightVisitor clone() {
    // Each clone is a new instance, sharing no state with this visitor.
    return new GoRainbowVisitor();
  }
}
