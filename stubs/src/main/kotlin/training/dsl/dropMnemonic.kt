// Stand-in for the host: dropMnemonic, a text without its mnemonic mark.
package training.dsl

/** `_Debug` or `&Debug` gives `Debug`: the first mark goes. */
fun String.dropMnemonic(): String {
  val index = indexOfFirst { it == '_' || it == '&' }
  return if (index < 0) this else removeRange(index, index + 1)
}

@JvmName("dropMnemonicOf")
fun dropMnemonic(text: String): String = text.dropMnemonic()
