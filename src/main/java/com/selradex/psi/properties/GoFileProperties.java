/*
 * Holds facts taken from a Go file's header: package name, +build flags, the //go:build
 * constraint, whether "C" is imported, and whether the file is marked generated. For files without
 * unsaved edits, the values live in a persistent virtual-file gist. The gist is filled by
 * streaming the file in 4096-byte chunks through GoFilePropertiesParser until the parser reports
 * it is finished, and it stores three UTF strings followed by two booleans. For files with unsaved
 * edits, the current PSI text is parsed instead and cached on the file. GoFile instances supply
 * their own properties through of().
 */
package com.selradex.psi.properties;

import com.selradex.GoFileType;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.psi.GoFile;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.VirtualFileGist;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.IOUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * File-level properties such as package name and build flags.
 */
public class GoFileProperties {
  /**
   * Returned when the stream cannot be opened or reading throws; all fields are null or false.
   */
  private static final GoFileProperties EMPTY_PROPERTIES = new GoFileProperties(null, null, null, false, false);

  @VisibleForTesting 
  public static final int READ_FILE_LIMIT = 4096;
  /**
   * Gist format version; changing it invalidates stored data, so it must change whenever the
   * save/read layout below changes.
   */
  public static final int VERSION = 7;
  public static final VirtualFileGist<GoFileProperties> GIST = GistManager.getInstance().newVirtualFileGist("GO_FILE_PROPERTIES", VERSION, new DataExternalizer<GoFileProperties>() {
    @Override
    public void save(@NotNull DataOutput out, GoFileProperties value) throws IOException {
      // Null strings are written as empty and turned back into null by nullize in read, so an
      // empty value and a missing one both read back as null.
      IOUtil.writeUTF(out, StringUtil.notNullize(value.packageName));
      IOUtil.writeUTF(out, StringUtil.notNullize(value.buildFlags));
      IOUtil.writeUTF(out, StringUtil.notNullize(value.goBuildConstraint));
      out.writeBoolean(value.hasCImport);
      out.writeBoolean(value.isGenerated);
    }

    @Override
    public GoFileProperties read(@NotNull DataInput in) throws IOException {
      // Fields must be read in exactly the order save wrote them: package name, build flags,
      // constraint, then hasCImport and isGenerated.
      return new GoFileProperties(StringUtil.nullize(IOUtil.readUTF(in)),
                                  StringUtil.nullize(IOUtil.readUTF(in)),
                                  StringUtil.nullize(IOUtil.readUTF(in)),
                                  in.readBoolean(),
                                  in.readBoolean());
    }
  }, (project, file) -> {
    GoFilePropertiesParser propertiesParser = new GoFilePropertiesParser();
    if (file instanceof LightVirtualFile) {
      // In-memory files are parsed from their content at once
      return propertiesParser.parse(((LightVirtualFile)file).getContent());
    }
    byte[] buf = new byte[READ_FILE_LIMIT];
    // Do not attempt to build properties if stream is not accessible -- return empty properties instead.
    try (InputStream stream = file.getInputStream()) {
      // The loop ends once the parser has met a token past the header or a "C" import, or when the
      // stream is exhausted.
      while (!propertiesParser.isFinished()) {
        int nread = stream.read(buf);
        if (nread == -1) {
          break;
        }
        // Each chunk is decoded on its own. The unconsumed tail of the previous piece, taken from
        // the parser's last safe point, is put in front of it, so a token split across two chunks
        // is lexed again whole.
        propertiesParser.partialParse(propertiesParser.getPrefixForNextIteration() + new String(buf, 0, nread, StandardCharsets.UTF_8));
      }
    }
    catch (Throwable ignore) {
      // Any failure, including one thrown by the parser, yields EMPTY_PROPERTIES instead of
      // propagating.
      return EMPTY_PROPERTIES;
    }
    return propertiesParser.getFileProperties();
  });

  @Nullable public final String packageName;
  @Nullable public final String buildFlags;
  @Nullable public final String goBuildConstraint;
  public final boolean hasCImport;
  public final boolean isGenerated;

  public GoFileProperties(@Nullable String packageName,
                          @Nullable String buildFlags,
                          @Nullable String goBuildConstraint,
                          boolean hasCImport,
                          boolean isGenerated) {
    this.packageName = packageName;
    this.buildFlags = buildFlags;
    this.goBuildConstraint = goBuildConstraint;
    this.hasCImport = hasCImport;
    this.isGenerated = isGenerated;
  }

  public String getCanonicalPackageName(@NotNull VirtualFile file) {
    // In test files a trailing _test suffix is dropped, e.g. package foo_test gives foo; null or
    // empty names are returned as they are.
    return StringUtil.isNotEmpty(packageName) && GoTestFinder.isTestFile(file) ? StringUtil.trimEnd(packageName, "_test") : packageName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GoFileProperties that = (GoFileProperties)o;
    return hasCImport == that.hasCImport &&
           isGenerated == that.isGenerated &&
           Objects.equals(packageName, that.packageName) &&
           Objects.equals(buildFlags, that.buildFlags) &&
           Objects.equals(goBuildConstraint, that.goBuildConstraint);
  }

  @Override
  public int hashCode() {
    return Objects.hash(packageName, buildFlags, goBuildConstraint, hasCImport, isGenerated);
  }

  @Nullable
  public static GoFileProperties of(@Nullable PsiFile file) {
    // Any other PsiFile falls back to direct calculation, which can return null.
    return file instanceof GoFile ? ((GoFile)file).getFileProperties() : calcFileProperties(file);
  }

  @Nullable
  private static GoFileProperties calcFileProperties(@Nullable PsiFile file) {
    // Only files of the Go file type get properties; null and other files give null.
    if (file == null || file.getFileType() != GoFileType.INSTANCE) return null;
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    // With unsaved edits, the gist would reflect the saved bytes read from the stream. So the
    // current text is parsed instead and cached with the file as its dependency, which makes it
    // recompute when the file changes.
    if (FileDocumentManager.getInstance().isFileModified(virtualFile)) {
      return CachedValuesManager.getCachedValue(file, () -> new CachedValueProvider.Result<>(
        new GoFilePropertiesParser().parse(file.getText()), file));
    }
    else {
      return GIST.getFileData(file.getProject(), virtualFile);
    }
  }
}
