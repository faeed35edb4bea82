package com.selradex.stubs;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a var or const spec: the texts of the expressions on the right of "=", so the type and
 * value of a name can be worked out without the tree. The expressions are made from the texts the
 * first time they are asked for, in the context of the spec.
 */
public abstract class GoVarOrConstSpecStub<T extends GoVarOrConstSpec<?>> extends StubBase<T> {
  @NotNull private final List<String> myExpressionTexts;
  private volatile List<GoExpression> myExpressions;

  protected GoVarOrConstSpecStub(@Nullable StubElement<?> parent, IStubElementType<?, ?> elementType, @NotNull List<String> expressionTexts) {
    super(parent, elementType);
    myExpressionTexts = List.copyOf(expressionTexts);
  }

  @NotNull
  public List<String> getExpressionTexts() {
    return myExpressionTexts;
  }

  @NotNull
  public List<GoExpression> getExpressionList() {
    List<GoExpression> expressions = myExpressions;
    if (expressions == null) {
      if (myExpressionTexts.isEmpty()) {
        expressions = Collections.emptyList();
      }
      else {
        T spec = getPsi();
        expressions = new ArrayList<>();
        for (String text : myExpressionTexts) {
          expressions.add(GoElementFactory.createExpression(spec.getProject(), text, spec));
        }
      }
      myExpressions = expressions;
    }
    return expressions;
  }
}
