// Stand-in for the host: ChooseByNameItemProvider, finds the elements matching what was typed in a "choose by name" popup.
package com.intellij.ide.util.gotoByName;

public interface ChooseByNameItemProvider {
}
