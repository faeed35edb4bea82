// Stand-in for the host: the type of a file's root node when the file has a stub tree.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.stubs.DefaultStubBuilder;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.stubs.StubSerializer;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IStubFileElementType<T extends PsiFileStub> extends IFileElementType implements StubSerializer<T> {
  public IStubFileElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public int getStubVersion() {
    return 0;
  }

  @NotNull
  public StubBuilder getBuilder() {
    return new DefaultStubBuilder();
  }

  @NotNull
  @Override
  public String getExternalId() {
    return getLanguage().getID() + ".FILE";
  }

  @Override
  public void serialize(@NotNull T stub, @NotNull StubOutputStream dataStream) throws IOException {
  }

  @NotNull
  @Override
  public T deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Always throws in this stub, while the platform's IStubFileElementType reads nothing from the
    // stream and returns a new PsiFileStubImpl with no file.
    throw new UnsupportedOperationException("stubs are built from PSI in this host, never read back");
  }

  @Override
  public void indexStub(@NotNull T stub, @NotNull IndexSink sink) {
  }
}
