/*
 * Puts a run icon in the gutter beside each comment flagged go:generate. Clicking the icon builds
 * a GoRunGenerateCommentIntention for that comment. It checks whether the intention is available
 * and invokes it only in that case. The marker's name, tooltip and accessible name all use the
 * same bundle message.
 */
package com.selradex.editor.marker;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.generate.GoRunGenerateCommentIntention;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run icon in the gutter of each {@code //go:generate} comment; clicking it runs the command.
 */
public class GoRunGenerateLineMarkerProvider extends LineMarkerProviderDescriptor {
  @Nullable
  @Override
  public String getName() {
    return GoBundle.message("go.intention.run.go.generate.name");
  }

  @Nullable
  @Override
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
    // Elements that are not comments, and comments without the flag, return null, so they get no
    // marker.
    if (!(element instanceof PsiComment) || !GoPsiUtil.isFlaggedComment(element, "go:generate")) return null;
    // The marker covers the whole text range of the comment and is aligned to the left of the
    // gutter.
    return new LineMarkerInfo<>(element, element.getTextRange(), AllIcons.RunConfigurations.TestState.Run,
                                e -> GoBundle.message("go.intention.run.go.generate.name"),
                                (event, e) -> {
                                  GoRunGenerateCommentIntention intention = new GoRunGenerateCommentIntention(true);
                                  // No editor is passed to the availability check or to the
                                  // invocation.
                                  if (intention.isAvailable(e.getProject(), null, e)) intention.invoke(e.getProject(), null, e);
                                },
                                GutterIconRenderer.Alignment.LEFT,
                                () -> GoBundle.message("go.intention.run.go.generate.name"));
  }
}
