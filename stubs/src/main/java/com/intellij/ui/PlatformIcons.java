// Stand-in for the host: PlatformIcons, the names of the platform's node icons.
package com.intellij.ui;

public enum PlatformIcons {
  Interface, Method, Function, Variable, Parameter, Field, Package, Folder
}
