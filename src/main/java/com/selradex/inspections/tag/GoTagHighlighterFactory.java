/*
 * Registers an editor highlighting pass for Go files that colors the inside of struct tag
 * literals. During collection it walks every GoTag, runs GoTagLexer over the raw string's content
 * and records a HighlightInfo for each key, colon, value or text token. The apply step then swaps
 * those infos into the editor over the whole file. It uses the pass's two-phase contract: collect
 * first, then apply the stored list.
 */
package com.selradex.inspections.tag;

import com.selradex.highlighting.GoSyntaxHighlightingColors;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoTag;
import com.intellij.codeHighlighting.TextEditorHighlightingPass;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory;
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar;
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.UpdateHighlightersUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTagHighlighterFactory implements TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar {
  /**
   * All four types use the injected-fragment severity, each paired with its own Go tag color key.
   */
  private static final HighlightInfoType.HighlightInfoTypeImpl
    KEY_HIGHLIGHT = new HighlightInfoType.HighlightInfoTypeImpl(HighlightInfoType.INJECTED_FRAGMENT_SEVERITY, GoSyntaxHighlightingColors.GO_TAG_KEY);
  private static final HighlightInfoType.HighlightInfoTypeImpl
    COLON_HIGHLIGHT = new HighlightInfoType.HighlightInfoTypeImpl(HighlightInfoType.INJECTED_FRAGMENT_SEVERITY, GoSyntaxHighlightingColors.GO_TAG_COLON);
  private static final HighlightInfoType.HighlightInfoTypeImpl
    VALUE_HIGHLIGHT = new HighlightInfoType.HighlightInfoTypeImpl(HighlightInfoType.INJECTED_FRAGMENT_SEVERITY, GoSyntaxHighlightingColors.GO_TAG_VALUE);
  private static final HighlightInfoType.HighlightInfoTypeImpl
    TEXT_HIGHLIGHT = new HighlightInfoType.HighlightInfoTypeImpl(HighlightInfoType.INJECTED_FRAGMENT_SEVERITY, GoSyntaxHighlightingColors.GO_TAG_TEXT);

  @Override
  public void registerHighlightingPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, @NotNull Project project) {
    // Registered with no passes to run after and with -1 as the forced id, so the registrar
    // assigns the pass id.
    registrar.registerTextEditorHighlightingPass(this, null, null, false, -1);
  }

  @Nullable
  @Override
  public TextEditorHighlightingPass createHighlightingPass(@NotNull PsiFile file, @NotNull Editor editor) {
    GoFile goFile = ObjectUtils.tryCast(file, GoFile.class);
    // Returning null for non-Go files means no pass runs on them.
    return goFile != null ? new GoTagHighlighter(goFile, editor.getDocument()) : null;
  }

  @Nullable
  private static HighlightInfoType.HighlightInfoTypeImpl getHighlightType(@NotNull IElementType token) {
    if (token == GoTagToken.KEY) return KEY_HIGHLIGHT;
    if (token == GoTagToken.COLON) return COLON_HIGHLIGHT;
    if (token == GoTagToken.VALUE) return VALUE_HIGHLIGHT;
    if (token == GoTagToken.TEXT) return TEXT_HIGHLIGHT;
    // Tokens outside these four kinds are lexed but left unhighlighted.
    return null;
  }

  private static class GoTagHighlighter extends TextEditorHighlightingPass {
    private final GoFile myFile;
    /**
     * Stays null until collection runs, and the apply step does nothing in that case.
     */
    private List<HighlightInfo> myInfos = null;

    GoTagHighlighter(@NotNull GoFile file, @NotNull Document document) {
      super(file.getProject(), document);
      myFile = file;
    }

    @Override
    public void doCollectInformation(@NotNull ProgressIndicator progress) {
      myInfos = new ArrayList<>();
      GoTagLexer lexer = new GoTagLexer();
      myFile.accept(new GoRecursiveVisitor() {
        @Override
        public void visitTag(@NotNull GoTag tag) {
          super.visitTag(tag);
          GoStringLiteral string = tag.getStringLiteral();
          PsiElement rawString = string.getRawString();
          // Tags written as interpreted strings have no raw string child, so only raw-string tags
          // get colored.
          if (rawString == null) return;
          // Lexer offsets are relative to the raw string's text, so this file offset is added to
          // them later.
          int startOffset = rawString.getTextRange().getStartOffset();
          // The manipulator range leaves out the literal's delimiters, so for `json:"x"` the lexer
          // starts at 1 and stops before the closing backquote.
          TextRange range = ElementManipulators.getManipulator(string).getRangeInElement(string);
          String text = rawString.getText();
          lexer.start(text, range.getStartOffset(), range.getEndOffset());
          IElementType token;
          while ((token = lexer.getTokenType()) != null) {
            HighlightInfoType.HighlightInfoTypeImpl highlightType = getHighlightType(token);
            if (highlightType != null) {
              TextRange tokenRange = TextRange.create(lexer.getTokenStart(), lexer.getTokenEnd());
              // Shifting moves the token into file coordinates: a token at 1..5 in a literal that
              // starts at 120 is highlighted at 121..125.
              HighlightInfo highlightInfo = HighlightInfo.newHighlightInfo(highlightType).range(tokenRange.shiftRight(startOffset)).create();
              myInfos.add(highlightInfo);
            }
            lexer.advance();
          }
        }
      });
    }

    @Override
    public void doApplyInformationToEditor() {
      if (myInfos == null) return;
      // Highlighters from 0 to the file length are replaced under this pass id, which clears stale
      // tag highlights left by the previous run.
      UpdateHighlightersUtil.setHighlightersToEditor(myProject, myDocument, 0, myFile.getTextLength(), myInfos, getColorsScheme(), getId());
    }
  }
}
