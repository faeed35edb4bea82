// Stand-in for the host: a pattern on PSI elements (their type, text, language, parents, file).
package com.intellij.patterns;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(@NotNull Class<T> aClass, @NotNull List<PatternCondition<? super T>> conditions) {
    super(aClass, conditions);
  }

  public @NotNull Self withParent(@NotNull Class<? extends PsiElement> parentClass) {
    return withSuperParent(1, parentClass);
  }

  public @NotNull Self withParent(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withSuperParent(1, pattern);
  }

  public @NotNull Self withSuperParent(int level, @NotNull Class<? extends PsiElement> ancestorClass) {
    return withSuperParent(level, new Capture<>(ancestorClass));
  }

  /** The ancestor {@code level} steps up (1 is the parent) matches the pattern. */
  public @NotNull Self withSuperParent(int level, @NotNull ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        PsiElement ancestor = t;
        for (int i = 0; i < level && ancestor != null; i++) {
          ancestor = ancestor instanceof PsiFile ? null : ancestor.getParent();
        }
        return ancestor != null && pattern.accepts(ancestor, context);
      }
    });
  }

  public @NotNull Self inside(@NotNull Class<? extends PsiElement> ancestorClass) {
    return inside(new Capture<>(ancestorClass));
  }

  /** The element itself or one of its ancestors matches the pattern. */
  public @NotNull Self inside(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        for (PsiElement e = t; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
          if (pattern.accepts(e, context)) return true;
        }
        return false;
      }
    });
  }

  public @NotNull Self inFile(@NotNull ElementPattern<? extends PsiFile> filePattern) {
    return with(new PatternCondition<T>("inFile") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        return filePattern.accepts(t.getContainingFile(), context);
      }
    });
  }

  public @NotNull Self withElementType(@NotNull IElementType type) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        ASTNode node = t.getNode();
        return node != null && node.getElementType() == type;
      }
    });
  }

  public @NotNull Self withLanguage(@NotNull Language language) {
    return with(new PatternCondition<T>("withLanguage") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        return t.getLanguage().equals(language);
      }
    });
  }

  public @NotNull Self withText(@NotNull String text) {
    return with(new PatternCondition<T>("withText") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        return text.equals(t.getText());
      }
    });
  }

  public @NotNull Self whitespace() {
    return with(new PatternCondition<T>("whitespace") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        return t instanceof PsiWhiteSpace;
      }
    });
  }

  public static final class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      this(aClass, Collections.emptyList());
    }

    private Capture(@NotNull Class<T> aClass, @NotNull List<PatternCondition<? super T>> conditions) {
      super(aClass, conditions);
    }

    @Override
    protected @NotNull Capture<T> withConditions(@NotNull List<PatternCondition<? super T>> conditions) {
      return new Capture<>(getAcceptedClass(), conditions);
    }
  }
}
