/*
 * Indexes entries whose name equals a fixed name and whose directory flag matches, without reading
 * their contents, and keys each entry by the name of its parent directory only. Subclasses supply
 * the index ID, the name and the flag through the constructors. Callers then use contains to ask
 * whether any matching entry sits, within a scope, under a directory of a given name.
 */
package com.selradex.index;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class GoFileParentsIndex extends ScalarIndexExtension<String> {
  private final ID<String, Void> myName;
  private final String myFileName;
  private final boolean myIsDirectory;

  protected GoFileParentsIndex(@NotNull ID<String, Void> name, @NotNull String fileName) {
    this(name, fileName, false);
  }
  /**
   * The flag decides whether only directories or only plain files pass the input filter; the
   * two-argument constructor picks plain files.
   */
  protected GoFileParentsIndex(ID<String, Void> name, String fileName, boolean isDirectory) {
    myName = name;
    myFileName = fileName;
    myIsDirectory = isDirectory;
  }

  public static boolean contains(@NotNull ID<? super String, Void> indexName, @NotNull String key, @NotNull GlobalSearchScope scope) {
    // The lookup runs inside a read action, and a non-empty value list means at least one matching
    // entry in the scope lies under a directory with that name.
    return ReadAction.compute(() -> !FileBasedIndex.getInstance().getValues(indexName, key, scope).isEmpty());
  }

  @NotNull
  @Override
  public ID<String, Void> getName() {
    return myName;
  }

  @Override
  public boolean dependsOnFileContent() {
    return false;
  }

  @Override
  public boolean indexDirectories() {
    // Directories must be indexed, or entries with the directory flag set would never reach the
    // input filter.
    return true;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return file -> myIsDirectory == file.isDirectory() && myFileName.equals(file.getName());
  }

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return new DataIndexer<String, Void, FileContent>() {
      @NotNull
      @Override
      public Map<String, Void> map(@NotNull FileContent inputData) {
        VirtualFile file = inputData.getFile();
        VirtualFile parent = file.getParent();
        // Only the parent's own name is kept, so a matching entry under /p/q and one under /r/q
        // both give the key q; an entry with no parent adds no key.
        return parent == null ? Collections.emptyMap() : Collections.singletonMap(parent.getName(), null);
      }
    };
  }
  
  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    // Stored data is rebuilt only when this number changes, so it must rise with any change to the
    // keys that map emits.
    return 0;
  }
}
