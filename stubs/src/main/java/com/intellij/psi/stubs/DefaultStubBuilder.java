// Stand-in for the host: builds a file's stub tree by asking each stub element type in the PSI tree for its stub.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class DefaultStubBuilder implements StubBuilder {
  @Override
  public StubElement buildStubTree(@NotNull PsiFile file) {
    StubElement root = createStubForFile(file);
    buildChildStubs(file, root);
    return root;
  }

  @NotNull
  protected StubElement createStubForFile(@NotNull PsiFile file) {
    return new PsiFileStubImpl<>(file);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void buildChildStubs(@NotNull PsiElement parent, @NotNull StubElement parentStub) {
    // Every child is walked here, whereas the platform's DefaultStubBuilder lets a subclass cut
    // off a subtree by overriding skipChildProcessingWhenBuildingStubs, a hook this stub lacks.
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      StubElement stub = parentStub;
      ASTNode node = child.getNode();
      IElementType type = node != null ? node.getElementType() : null;
      if (type instanceof IStubElementType && ((IStubElementType)type).shouldCreateStub(node)) {
        stub = ((IStubElementType)type).createStub(child, parentStub);
        if (stub instanceof StubBase) ((StubBase)stub).setPsi(child);
      }
      buildChildStubs(child, stub);
    }
  }
}
