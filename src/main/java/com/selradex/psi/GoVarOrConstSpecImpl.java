package com.selradex.psi;

import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoStubbedElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shared part of var and const specs: names on the left, values on the right, matched by position.
 */
public abstract class GoVarOrConstSpecImpl<Definition extends GoVarOrConstDefinition, S extends StubElement<?>>
  extends GoStubbedElementImpl<S> implements GoVarOrConstSpec<Definition> {
  public GoVarOrConstSpecImpl(@NotNull S stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public GoVarOrConstSpecImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public List<GoExpression> getRightExpressionsList() {
    return getExpressionList();
  }

  /**
   * Removes one name together with the value at the same position. The last name takes the whole
   * spec with it.
   */
  @Override
  public void deleteDefinition(@NotNull GoVarOrConstDefinition definition) {
    List<Definition> definitions = getDefinitionList();
    int index = definitions.indexOf(definition);
    if (index < 0) return;
    if (definitions.size() == 1) {
      PsiElement parent = getParent();
      if (parent instanceof GoVarOrConstDeclaration) {
        PsiElement statement = parent.getParent();
        //noinspection unchecked
        ((GoVarOrConstDeclaration<GoVarOrConstSpec<?>>)parent).deleteSpec(this);
        // The declaration statement of a function that it leaves empty goes too, with the line break before it.
        if (statement instanceof GoStatement && statement.getFirstChild() == null) GoPsiImplUtil.deleteWithLineBreakBefore(statement);
      }
      else if (parent instanceof GoSimpleStatement) {
        GoPsiImplUtil.deleteWithLineBreakBefore(parent);
      }
      else {
        delete();
      }
      return;
    }
    List<GoExpression> values = getRightExpressionsList();
    if (values.size() == definitions.size()) {
      GoPsiImplUtil.deleteElementFromCommaSeparatedList(values.get(index));
    }
    GoPsiImplUtil.deleteElementFromCommaSeparatedList(definition);
  }
}
