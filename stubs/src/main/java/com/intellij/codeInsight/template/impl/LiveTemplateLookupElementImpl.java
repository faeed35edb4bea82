// Stand-in for the host: a completion item that expands a live template in place of its abbreviation.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.TemplateManager;

import org.jetbrains.annotations.NotNull;

public class LiveTemplateLookupElementImpl extends LookupElement {
  private final TemplateImpl myTemplate;
  private final boolean mySudden;

  /** sudden: the item was offered without the abbreviation being typed. */
  public LiveTemplateLookupElementImpl(@NotNull TemplateImpl template, boolean sudden) {
    myTemplate = template;
    mySudden = sudden;
  }

  public @NotNull TemplateImpl getTemplate() {
    return myTemplate;
  }

  @Override
  public @NotNull String getLookupString() {
    return myTemplate.getKey();
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    presentation.setItemText(myTemplate.getKey());
    presentation.setItemTextBold(!mySudden);
    presentation.setTypeText(myTemplate.getDescription());
  }

  /** Removes the inserted abbreviation and puts the template there. */
  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    context.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
    context.commitDocument();
    context.getEditor().getCaretModel().moveToOffset(context.getStartOffset());
    TemplateManager.getInstance(context.getProject()).startTemplate(context.getEditor(), myTemplate);
  }
}
