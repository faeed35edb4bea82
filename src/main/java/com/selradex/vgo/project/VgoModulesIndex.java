/*
 * Builds a scalar file-based index over files of the vgo file type, using the module name found in
 * each file's text as the key and storing no value. Callers can then look up files by that name.
 * The input filter limits indexing to that one file type. The indexer reads each file's text,
 * which is why dependsOnFileContent returns true.
 */
package com.selradex.vgo.project;

import com.selradex.util.GoUtil;
import com.selradex.vgo.mod.VgoFileType;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VgoModulesIndex extends ScalarIndexExtension<String> {
  public static final ID<String, Void> KEY = ID.create("vgo.modules");
  /**
   * Raising this number makes the platform discard and rebuild the stored index. It must change
   * whenever the indexer produces different keys for the same content.
   */
  private static final int VERSION = 1;

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(VgoFileType.INSTANCE);
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @NotNull
  @Override
  public ID<String, Void> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return inputData -> {
      String moduleName = GoUtil.findModuleName(inputData.getContentAsText());
      // A file with no detectable module name contributes no keys, so no lookup finds it. A found
      // name becomes the only key, with a null value, as a scalar index keeps none.
      return moduleName != null ? Collections.singletonMap(moduleName, null) : Collections.emptyMap();
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    return VERSION;
  }
}
