/*
 * Inserts a package name followed by a '.' and, unless a dot was already there, records in one
 * static shared slot the file, offset and time of that insertion.
 * hasRecentlyInsertedDotAfterPackage lets other code ask whether a given file offset received such
 * a dot within the last 500 ms. A failed check clears the record.
 */
package com.selradex.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.intellij.reference.SoftReference;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public class GoPackageInsertHandler extends SingleCharInsertHandler {
  private static final AtomicReference<DotAfterPackageInfo> ourDotAfterPackage = new AtomicReference<DotAfterPackageInfo>();

  public GoPackageInsertHandler() {
    super('.');
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    int tailOffset = context.getTailOffset();
    // Checked before the superclass inserts, since afterwards the dot would always be present.
    boolean mayAddDot = !hasCharAt(context.getDocument(), tailOffset, '.');
    super.handleInsert(context, item);
    // Storing null means a later check fails when a dot was already present.
    ourDotAfterPackage.set(mayAddDot ? new DotAfterPackageInfo(context.getFile(), tailOffset, System.currentTimeMillis()) : null);
  }

  public static boolean hasRecentlyInsertedDotAfterPackage(@NotNull PsiFile file, int offset) {
    DotAfterPackageInfo info = ourDotAfterPackage.get();
    // For example, a dot recorded at offset 100 at time T passes a check at offset 100 at T+300 ms
    // but fails at T+600 ms.
    boolean b = info != null && offset == info.offset && file == info.file.get() &&
                System.currentTimeMillis() - info.timestamp < 500;
    if (!b) {
      ourDotAfterPackage.set(null);
    }
    return b;
  }

  private static final class DotAfterPackageInfo {
    /**
     * A soft reference avoids holding the file; once it is collected, get() returns null and the
     * check fails.
     */
    private final SoftReference<PsiFile> file;
    private final int offset;
    private final long timestamp;

    private DotAfterPackageInfo(PsiFile file, int offset, long timestamp) {
      this.file = new SoftReference<PsiFile>(file);
      this.offset = offset;
      this.timestamp = timestamp;
    }
  }
}
