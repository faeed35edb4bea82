// Stand-in for the host: how a completion item is shown (item, tail and type text, icon, boldness).
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Nothing here reads the bold flag back, unlike the platform's isItemTextBold.
 */
public class LookupElementPresentation {
  private String myItemText;
  private String myTailText;
  private boolean myTailGrayed;
  private String myTypeText;
  private Icon myIcon;
  private boolean myItemTextBold;

  public @Nullable String getItemText() {
    return myItemText;
  }

  public void setItemText(@Nullable String text) {
    myItemText = text;
  }

  public void setTailText(@Nullable String text, boolean grayed) {
    myTailText = text;
    myTailGrayed = grayed;
  }

  public @Nullable String getTailText() {
    return myTailText;
  }

  public @Nullable String getTypeText() {
    return myTypeText;
  }

  public void setTypeText(@Nullable String text) {
    myTypeText = text;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  public void setItemTextBold(boolean bold) {
    myItemTextBold = bold;
  }
}
