/*
 * Element type for whole Vgo files. It chooses the stub builder for a file, and gives the stub
 * format version and the fixed id that the platform uses to key stored stubs. It also rebuilds the
 * file stub on load. The file stub holds no fields, so loading it reads nothing from the stream
 * and indexing it adds no keys.
 */
package com.selradex.vgo.mod.psi.stub.type;

import com.selradex.vgo.mod.VgoLanguage;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.mod.psi.stub.VgoFileStub;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.stubs.DefaultStubBuilder;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;

public final class VgoFileElementType extends IStubFileElementType<VgoFileStub> {
  public static final VgoFileElementType INSTANCE = new VgoFileElementType();
  /**
   * Raise this number whenever the stored layout of stubs in these files changes, so that stubs
   * written in the old layout are rebuilt rather than misread.
   */
  public static final int VERSION = 1;

  public VgoFileElementType() {
    super("VGO_FILE", VgoLanguage.INSTANCE);
  }

  @Override
  public int getStubVersion() {
    return VERSION;
  }

  @NotNull
  @Override
  public StubBuilder getBuilder() {
    return new DefaultStubBuilder() {
      @NotNull
      @Override
      protected StubElement createStubForFile(@NotNull PsiFile file) {
        StubElement element;
        // Only real Vgo files get a VgoFileStub; any other file falls back to the default root
        // stub.
        if (file instanceof VgoFile) {
          element = new VgoFileStub((VgoFile)file);
        } else {
          element = super.createStubForFile(file);
        }
        return element;
      }
    };
  }

  @NotNull
  @Override
  public VgoFileStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) {
    return new VgoFileStub(null);
  }

  @NotNull
  @Override
  public String getExternalId() {
    return "vgo" + "." + "FILE";
  }

  @Override
  public void indexStub(@NotNull VgoFileStub stub, @NotNull IndexSink sink) {
  }
}
