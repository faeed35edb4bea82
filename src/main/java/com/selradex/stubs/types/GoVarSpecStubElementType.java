/*
 * Handles stubs for elements that define variables from values. createStub collects the source
 * text of each right-hand expression. serialize writes the texts as an int count followed by each
 * string, and deserialize reads the same layout back. The PSI class comes from a factory passed to
 * the constructor. The three list helpers are static and package-visible, so other types in this
 * package can use the same format.
 */
package com.selradex.stubs.types;

import com.selradex.psi.GoExpression;
import com.selradex.psi.GoVarSpec;
import com.selradex.stubs.GoVarSpecStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Type of the elements that define variables from values: var specs, short var declarations, range
 * clauses and receive statements. The stub keeps the texts of the values.
 */
public class GoVarSpecStubElementType extends GoStubElementType<GoVarSpecStub, GoVarSpec> {
  /**
   * The factory is called with the stub and this element type, and it decides which GoVarSpec
   * implementation createPsi returns.
   */
  private final BiFunction<? super GoVarSpecStub, ? super IStubElementType, ? extends GoVarSpec> myPsiFactory;

  public GoVarSpecStubElementType(@NotNull String debugName, @NotNull BiFunction<? super GoVarSpecStub, ? super IStubElementType, ? extends GoVarSpec> psiFactory) {
    super(debugName);
    myPsiFactory = psiFactory;
  }

  @Override
  public GoVarSpec createPsi(@NotNull GoVarSpecStub stub) {
    return myPsiFactory.apply(stub, this);
  }

  @NotNull
  @Override
  public GoVarSpecStub createStub(@NotNull GoVarSpec psi, StubElement<? extends PsiElement> parentStub) {
    // Each expression in getRightExpressionsList adds its source text, in order. With no
    // expressions the stub gets an empty list.
    return new GoVarSpecStub(parentStub, this, texts(psi.getRightExpressionsList()));
  }

  @Override
  public void serialize(@NotNull GoVarSpecStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    writeTexts(stub.getExpressionTexts(), dataStream);
  }

  @NotNull
  @Override
  public GoVarSpecStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new GoVarSpecStub(parentStub, this, readTexts(dataStream));
  }

  @NotNull
  static List<String> texts(@NotNull List<GoExpression> expressions) {
    // The result has one entry per expression, in the same order, so an index into it matches the
    // expression's position.
    List<String> result = new ArrayList<>(expressions.size());
    for (GoExpression expression : expressions) {
      result.add(expression.getText());
    }
    return result;
  }

  static void writeTexts(@NotNull List<String> texts, @NotNull StubOutputStream dataStream) throws IOException {
    // The layout is the count, then each text with writeUTFFast. For ["1", "f()"] that is the int
    // 2, then "1", then "f()".
    dataStream.writeInt(texts.size());
    for (String text : texts) {
      dataStream.writeUTFFast(text);
    }
  }

  @NotNull
  static List<String> readTexts(@NotNull StubInputStream dataStream) throws IOException {
    // The count read first sizes the list and drives the loop. It must come from writeTexts, or
    // the strings that follow are misread. A count of zero gives an empty list.
    int size = dataStream.readInt();
    List<String> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      result.add(dataStream.readUTFFast());
    }
    return result;
  }
}
