/*
 * Counts edits per directory. treeChanged finds the changed file, and if it is a valid Go or
 * AsmIntel file, the counter of its containing directory is incremented.
 * packageModificationTracker gives callers the counter for an element's directory, taken from the
 * project's registered instance of this preprocessor. It falls back to the PSI manager's tracker
 * when the registry flag is off or no directory can be found.
 */
package com.selradex.psi;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiTreeChangeEventImpl;
import com.intellij.psi.impl.PsiTreeChangePreprocessor;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.plan9.intel.AsmIntelFileType;

import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

public class GoPsiTreeChangeProcessor implements PsiTreeChangePreprocessor {
  /**
   * Weak values let a directory's counter be collected once no caller holds it, and the next
   * lookup then creates a new counter.
   */
  private final ConcurrentMap<PsiDirectory, SimpleModificationTracker> myPackageTrackers = ContainerUtil.createConcurrentWeakValueMap(); 
  
  @Override 
  public void treeChanged(@NotNull PsiTreeChangeEventImpl event) { 
    incPackageTrackers(event);
  }

  private void incPackageTrackers(@NotNull PsiTreeChangeEventImpl event) {
    PsiFile file = getFile(event);
    if (file != null && file.isValid()) {
      // Changes to other file types, or to files that have no containing directory, leave every
      // counter untouched.
      if (file instanceof GoFile || file.getFileType() == AsmIntelFileType.INSTANCE) {
        PsiDirectory directory = file.getContainingDirectory();
        if (directory != null) {
          getTracker(directory).incModificationCount();
        }
      }
    }
  }

  @NotNull
  public static ModificationTracker packageModificationTracker(@NotNull PsiElement element) {
    // With the flag off, every element gets the same PSI manager tracker, so any change anywhere
    // counts.
    if (!Registry.is("go.package.modification.tracker.enabled")) {
      return element.getManager().getModificationTracker();
    }
    PsiDirectory directory;
    if (element instanceof PsiDirectory) {
      directory = (PsiDirectory)element;
    }
    else {
      PsiFile file = element.getContainingFile();
      directory = file != null ? file.getContainingDirectory() : null;
    }
    if (directory == null) {
      return element.getManager().getModificationTracker();
    }
    // The counters live on the registered extension instance, so the lookup must go through that
    // instance and not a new object.
    PsiTreeChangePreprocessor processor = EP.findExtensionOrFail(GoPsiTreeChangeProcessor.class, element.getProject());
    return ((GoPsiTreeChangeProcessor)processor).getTracker(directory);
  }

  @NotNull
  private SimpleModificationTracker getTracker(PsiDirectory directory) {
    return myPackageTrackers.computeIfAbsent(directory, dir -> new SimpleModificationTracker());
  }

  private static PsiFile getFile(@NotNull PsiTreeChangeEventImpl event) {
    PsiFile file = event.getFile();
    if (file == null) {
      // When the event names no file, the child is used if it is itself a file; otherwise null
      // comes back and no counter moves.
      return ObjectUtils.tryCast(event.getChild(), PsiFile.class);
    }
    return file;
  }
}
