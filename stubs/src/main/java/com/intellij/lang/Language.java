// Stand-in for the host: the base class of every language, with a registry by class and by id.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Language extends UserDataHolderBase {
  private static final Map<Class<? extends Language>, Language> BY_CLASS = new ConcurrentHashMap<>();
  private static final Map<String, Language> BY_ID = new ConcurrentHashMap<>();

  /** The language of elements that belong to no language in particular. */
  public static final Language ANY = new Language((Language)null, "") {
  };

  private final String myID;
  private final Language myBaseLanguage;

  protected Language(@NotNull String id) {
    this((Language)null, id);
  }

  protected Language(@NotNull String id, @NotNull String @NotNull ... mimeTypes) {
    this(null, id, mimeTypes);
  }

  protected Language(@Nullable Language baseLanguage, @NotNull String id, @NotNull String @NotNull ... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = id;
    Class<? extends Language> type = getClass();
    // Anonymous subclasses (ANY and the like) share no class entry.
    if (!type.isAnonymousClass()) {
      Language prev = BY_CLASS.putIfAbsent(type, this);
      if (prev != null) throw new IllegalStateException("Language of " + type + " is already registered");
    }
    BY_ID.putIfAbsent(id, this);
  }

  @NotNull
  public String getID() {
    return myID;
  }

  @NotNull
  public String getDisplayName() {
    return myID;
  }

  @Nullable
  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  /** The file type registered for the language, or null for a language without files of its own. */
  @Nullable
  public LanguageFileType getAssociatedFileType() {
    return FileTypeManager.getInstance().findFileTypeByLanguage(this);
  }

  /** Whether the other language is this very language. */
  public final boolean is(@Nullable Language another) {
    return this == another;
  }

  public final boolean isKindOf(@Nullable Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.equals(another)) return true;
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends Language> T findInstance(@NotNull Class<T> klass) {
    Language language = BY_CLASS.get(klass);
    if (language == null) {
      // The instance may be created by the class's static initialiser.
      try {
        Class.forName(klass.getName(), true, klass.getClassLoader());
      }
      catch (ClassNotFoundException ignored) {
      }
      language = BY_CLASS.get(klass);
    }
    return (T)language;
  }

  @Nullable
  public static Language findLanguageByID(@Nullable String id) {
    return id == null ? null : BY_ID.get(id);
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
