// Stand-in for the host: GistManager, makes gists; here the data is cached in memory by file and modification stamp.
package com.intellij.util.gist;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.io.DataExternalizer;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GistManager {
  private static final GistManager INSTANCE = new GistManager();

  private GistManager() {
  }

  public static @NotNull GistManager getInstance() {
    return INSTANCE;
  }

  /** The externalizer would write the data to disk; in memory it is not needed. */
  public <Data> @NotNull VirtualFileGist<Data> newVirtualFileGist(@NotNull String id,
                                                                 int version,
                                                                 @NotNull DataExternalizer<Data> externalizer,
                                                                 @NotNull VirtualFileGist.GistCalculator<Data> calculator) {
    Map<VirtualFile, Object[]> cache = new WeakHashMap<>();
    return new VirtualFileGist<Data>() {
      @SuppressWarnings("unchecked")
      @Override
      public Data getFileData(@Nullable Project project, @NotNull VirtualFile file) {
        long stamp = file.getModificationStamp();
        synchronized (cache) {
          Object[] entry = cache.get(file);
          if (entry != null && (Long)entry[0] == stamp) return (Data)entry[1];
        }
        Data data = calculator.calcData(project, file);
        synchronized (cache) {
          cache.put(file, new Object[]{stamp, data});
        }
        return data;
      }
    };
  }
}
