/*
 * Shows one map entry in the debugger tree as a node whose text is "key -> value" and whose
 * children are the key and value nodes. The key's presentation is computed first and the value's
 * only after it resolves, then both are combined into one regular presentation.
 */
package com.selradex.dlv;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Pair;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XNamedValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValuePresentationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public class DlvMapEntryXValue extends XNamedValue {
  private final @NotNull DlvXValue myKey;
  private final @NotNull DlvXValue myValue;

  public DlvMapEntryXValue(@NotNull String name, @NotNull DlvXValue key, @NotNull DlvXValue value) {
    super(name);
    myKey = key;
    myValue = value;
  }

  @Override
  public @Nullable String getEvaluationExpression() {
    // Every entry returns the same empty string, whatever its key and value.
    return "";
  }

  @Override
  public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
    // thenAsync starts the value computation only after the key's resolves; if either promise
    // fails, onSuccess never runs and this method sets no presentation.
    myKey.computePresentation(node)
      .thenAsync(keyPresentation -> myValue.computePresentation(node)
            .then(valuePresentation -> Pair.create(keyPresentation, valuePresentation))
    )
      .onSuccess(keyAndValuePresentation -> {
        String keyText = XValuePresentationUtil.computeValueText(keyAndValuePresentation.first);
        String valueText = XValuePresentationUtil.computeValueText(keyAndValuePresentation.second);
        // E.g. key text "a" and value text "1" give "a -> 1"; the final true marks the node as
        // having children.
        node.setPresentation(AllIcons.Debugger.Value, new XRegularValuePresentation(keyText + " -> " + valueText, null), true);
      })
    ;
  }

  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    // Exactly two children, labeled "key" and "value"; true signals that no more children follow.
    XValueChildrenList list = new XValueChildrenList(2);
    list.add("key", myKey);
    list.add("value", myValue);
    node.addChildren(list, true);
  }
}
