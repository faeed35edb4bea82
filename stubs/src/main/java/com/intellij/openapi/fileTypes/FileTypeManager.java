// Stand-in for the host: FileTypeManager, the registered file types and the file names they match.
package com.intellij.openapi.fileTypes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The host registers the descriptor's file types here ({@link #registerFileType}). */
public class FileTypeManager extends FileTypeRegistry {
  private static final FileTypeManager INSTANCE = new FileTypeManager();

  private final Map<String, FileType> myTypesByName = new ConcurrentHashMap<>();
  private final List<Map.Entry<FileNameMatcher, FileType>> myAssociations = new CopyOnWriteArrayList<>();

  protected FileTypeManager() {
    registerFileType(FileTypes.PLAIN_TEXT, List.of(new ExtensionFileNameMatcher("txt")));
  }

  public static @NotNull FileTypeManager getInstance() {
    return INSTANCE;
  }

  public void registerFileType(@NotNull FileType type, @NotNull List<? extends FileNameMatcher> matchers) {
    myTypesByName.put(type.getName(), type);
    for (FileNameMatcher matcher : matchers) associate(type, matcher);
  }

  @Override
  public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) {
    return file.isDirectory() ? FileTypes.UNKNOWN : getFileTypeByFileName(file.getNameSequence());
  }

  /** An exact file name wins over an extension; the later association wins between equals. */
  @Override
  public @NotNull FileType getFileTypeByFileName(@NotNull CharSequence fileName) {
    FileType byExtension = null;
    for (int i = myAssociations.size() - 1; i >= 0; i--) {
      Map.Entry<FileNameMatcher, FileType> entry = myAssociations.get(i);
      if (!entry.getKey().acceptsCharSequence(fileName)) continue;
      if (entry.getKey() instanceof ExactFileNameMatcher) return entry.getValue();
      if (byExtension == null) byExtension = entry.getValue();
    }
    return byExtension != null ? byExtension : FileTypes.UNKNOWN;
  }

  @Override
  public @Nullable FileType findFileTypeByName(@NotNull String fileTypeName) {
    return myTypesByName.get(fileTypeName);
  }

  /** The registered file type of the language, or null when it has none. */
  public @Nullable LanguageFileType findFileTypeByLanguage(@NotNull Language language) {
    for (FileType type : myTypesByName.values()) {
      if (type instanceof LanguageFileType && ((LanguageFileType)type).getLanguage() == language) return (LanguageFileType)type;
    }
    return null;
  }

  /** The registered type of that name, or plain text when the host has none. */
  public @NotNull FileType getStdFileType(@NotNull String fileTypeName) {
    FileType type = myTypesByName.get(fileTypeName);
    return type != null ? type : FileTypes.PLAIN_TEXT;
  }

  public void associate(@NotNull FileType type, @NotNull FileNameMatcher matcher) {
    myTypesByName.putIfAbsent(type.getName(), type);
    myAssociations.removeIf(e -> e.getKey().equals(matcher));
    myAssociations.add(Map.entry(matcher, type));
  }

  public void associateExtension(@NotNull FileType type, @NotNull String extension) {
    associate(type, new ExtensionFileNameMatcher(extension));
  }

  public void removeAssociation(@NotNull FileType type, @NotNull FileNameMatcher matcher) {
    myAssociations.removeIf(e -> e.getValue() == type && e.getKey().equals(matcher));
  }
}
