/*
 * Attaches references to comments in Go files. A comment that parses as an embed directive yields
 * the file references of its arguments. Any other comment is tokenized, and its single words and
 * word chains are resolved against the declaration the comment documents. That documented element
 * is looked up once for a span of comments and cached on the file, so later comments inside the
 * span reuse it until the file changes. Named references need a registry flag, a qualifying
 * top-level declaration and a resolver for the file.
 */
package com.selradex.comments;

import com.selradex.directiveComment.GoDirectiveCommentArgument;
import com.selradex.directiveComment.GoEmbedComment;
import com.selradex.documentation.GoDocUtil;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCommentReferenceContributor extends PsiReferenceContributor {
  /**
   * Parser offsets are relative to the text after the marker, so they are shifted right by this
   * amount to become offsets within the whole comment text.
   */
  private static final int COMMENT_PREFIX_LENGTH = "//".length();
  /**
   * Per-file cache of one comment span and its documented element; the Ref is mutable, so each new
   * lookup overwrites the previous span instead of adding entries.
   */
  private static final Key<CachedValue<Ref<CommentedElementInfo>>> COMMENTED_ELEMENT = Key.create("go.commented.element");

  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // Only comments whose containing file is a Go file reach the provider.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PsiComment.class).inFile(PlatformPatterns.psiElement(GoFile.class)), new GoCommentReferenceProvider());
  }

  /**
   * Result of one documented-element lookup: the text range of the comments scanned, and the
   * element they document, which may be null.
   */
  private static final class CommentedElementInfo {
    private final TextRange myCommentsRange;
    private final PsiElement myCommentedElement;

    private CommentedElementInfo(@NotNull TextRange commentsRange, @Nullable PsiElement commentedElement) {
      myCommentsRange = commentsRange;
      myCommentedElement = commentedElement;
    }

    /**
     * True only when the whole comment lies inside the cached span, which is what makes the
     * earlier lookup valid for it.
     */
    boolean contains(@NotNull PsiComment comment) {
      return myCommentsRange.contains(comment.getTextRange());
    }

    @Nullable
    private PsiElement getCommentedElement() {
      return myCommentedElement;
    }
  }

  public static final class GoCommentReferenceProvider extends PsiReferenceProvider {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      return getReferences(element).toArray(PsiReference.EMPTY_ARRAY);
    }

    /**
     * Public so the highlighting pass can collect the same references directly; embed directives
     * take precedence, so they never receive word references.
     */
    public static @NotNull List<PsiReference> getReferences(@NotNull PsiElement element) {
      PsiComment comment = ObjectUtils.tryCast(element, PsiComment.class);
      if (comment == null) {
        return Collections.emptyList();
      }
      GoEmbedComment embedComment = GoEmbedComment.embedCommentFrom(comment);
      if (embedComment != null) {
        return getEmbedFileReferences(comment, embedComment);
      }
      else {
        return getNamedElementReferences(comment);
      }
    }

    private static @NotNull List<PsiReference> getEmbedFileReferences(@NotNull PsiComment comment,
                                                                      @NotNull GoEmbedComment embedComment) {
      List<PsiReference> result = new ArrayList<>();
      // Keeps argument order, appending each argument's references in turn.
      for (GoDirectiveCommentArgument argument : embedComment.getArguments()) {
        ContainerUtil.addAll(result, GoEmbedComment.getReferences(comment, argument));
      }
      return result;
    }

    private static @NotNull List<PsiReference> getNamedElementReferences(@NotNull PsiComment comment) {
      if (!Registry.is("go.comment.references.enabled")) {
        return Collections.emptyList();
      }
      GoFile file = ObjectUtils.tryCast(comment.getContainingFile(), GoFile.class);
      if (file == null) {
        return Collections.emptyList();
      }
      List<PsiReference> result = new ArrayList<>();
      PsiElement commentedElement = findCommentedElement(file, comment);
      // Comments that document no qualifying declaration get no named references at all.
      if (!shouldAddReferencesForCommentedElement(commentedElement)) {
        return Collections.emptyList();
      }
      GoCommentReferenceResolver resolver = GoCommentReferenceResolver.getResolver(file);
      if (resolver == null) {
        return Collections.emptyList();
      }

      GoCommentReferenceResolveContext resolveContext =
        GoCommentReferenceResolver.createResolveContext(commentedElement);
      String commentText = comment.getText();
      // The parser works on the text after the comment marker; token ranges are shifted back by the prefix length
      commentText = commentText.substring(COMMENT_PREFIX_LENGTH);
      GoCommentParser parser = new GoCommentParser(commentText);
      GoCommentToken token;
      GoCommentToken prevToken = null;
      // prevToken holds the token just before the current one, whatever its type, for the
      // word-boundary check.
      while ((token = parser.getNext()) != null) {
        TextRange tokenRangeInWholeComment = token.getRange().shiftRight(COMMENT_PREFIX_LENGTH);
        switch (token.getType()) {
          case WORD:
            // The resolver gets the word from the stripped text, while the reference gets the
            // shifted range: a word at 1..4 after the marker becomes 3..6 in the comment.
            if (parser.isStrongWordBoundary(prevToken) && resolver.resolveWord(resolveContext, token.getRange().substring(commentText)) != null) {
              result.add(new GoCommentWordReference(comment, tokenRangeInWholeComment));
            }
            break;
          case WORD_CHAIN:
            assert token instanceof GoWordChainCommentToken;
            List<TextRange> wordRanges = ((GoWordChainCommentToken)token).getWordRanges();
            List<PsiElement> elements = resolver.resolveWordChain(resolveContext, commentText, token.getRange(), wordRanges);
            // Results are used only when there is one slot per word; null slots are skipped, so
            // the resolved words of a partly resolved chain still get references.
            if (!elements.isEmpty() && elements.size() == wordRanges.size()) {
              for (int i = 0; i < wordRanges.size(); i++) {
                //noinspection VariableNotUsedInsideIf
                if (elements.get(i) != null) {
                  TextRange wordRangeInChain = wordRanges.get(i);
                  // Word ranges are relative to the chain start: a chain at 3..10 in the comment
                  // with a word at 4..7 gives 7..10.
                  TextRange wordRangeInComment = wordRangeInChain.shiftRight(tokenRangeInWholeComment.getStartOffset());
                  result.add(
                    new GoCommentWordChainReference(comment, wordRangeInComment, tokenRangeInWholeComment, i));
                }
              }
            }
            break;
        }
        prevToken = token;
      }
      return result;
    }
  }

  /**
   * Fields and method specs qualify when their enclosing type spec is a top-level declaration; any
   * other element must be top-level itself.
   */
  private static boolean shouldAddReferencesForCommentedElement(@Nullable PsiElement commentedElement) {
    if (commentedElement instanceof GoMethodSpec || commentedElement instanceof GoFieldDeclaration) {
      // Fields and methods count only when their enclosing type is a top-level declaration
      GoTypeSpec typeSpec = PsiTreeUtil.getStubOrPsiParentOfType(commentedElement, GoTypeSpec.class);
      return GoPsiUtil.isTopLevelDeclaration(typeSpec);
    }
    return GoPsiUtil.isTopLevelDeclaration(commentedElement);
  }

  @Nullable
  private static PsiElement findCommentedElement(@NotNull GoFile file, @NotNull PsiComment comment) {
    // Creates an empty Ref on first use; the cached value depends on the file, so it is dropped
    // when the file changes.
    Ref<CommentedElementInfo> cached = CachedValuesManager.getCachedValue(
      file,
      COMMENTED_ELEMENT,
      () -> CachedValueProvider.Result.create(Ref.create(), file)
    );
    CommentedElementInfo info = cached.get();
    if (info != null && info.contains(comment)) {
      return info.getCommentedElement();
    }
    Ref<PsiComment> lastVisitedCommentRef = Ref.create();
    PsiElement element = GoDocUtil.findCommentedElement(comment, lastVisitedCommentRef);
    PsiComment lastVisitedComment = lastVisitedCommentRef.get();
    // Caches only when GoDocUtil reports a visited comment; a comment at 100..120 with the last
    // visited one ending at 150 caches 100..150, so later comments in that block hit the cache.
    if (lastVisitedComment != null) {
      TextRange commentsRange =
        TextRange.create(comment.getTextRange().getStartOffset(), lastVisitedComment.getTextRange().getEndOffset());
      cached.set(new CommentedElementInfo(commentsRange, element));
    }
    return element;
  }
}
