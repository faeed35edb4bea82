// Stand-in for the host: PresentationData, how a tree node is shown (text, location, tooltip, icon).
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps only the text, location, tooltip and icon, while the platform's PresentationData also
 * holds colored text fragments and text attributes.
 */
public class PresentationData implements ItemPresentation {
  private @Nullable String myPresentableText;
  private @Nullable String myLocationString;
  private @Nullable String myTooltip;
  private @Nullable Icon myIcon;

  @Override
  public @Nullable String getPresentableText() {
    return myPresentableText;
  }

  public void setPresentableText(@Nullable String text) {
    myPresentableText = text;
  }

  @Override
  public @Nullable String getLocationString() {
    return myLocationString;
  }

  public void setLocationString(@Nullable String location) {
    myLocationString = location;
  }

  public @Nullable String getTooltip() {
    return myTooltip;
  }

  public void setTooltip(@Nullable String tooltip) {
    myTooltip = tooltip;
  }

  @Override
  public @Nullable Icon getIcon(boolean unused) {
    return myIcon;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }
}
