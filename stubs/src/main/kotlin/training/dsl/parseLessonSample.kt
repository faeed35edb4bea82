// Stand-in for the host: parseLessonSample, reads the markers of a lesson sample.
package training.dsl

private val MARKER = Regex("""<caret(?:\s+id=(\d+))?\s*/?>|<select(?:\s+id=(\d+))?\s*>|</select>""")

/**
 * Takes the markers out of [text] and remembers where they stood: `<caret>` (or `<caret/>`) is the
 * start caret (id 0), `<caret id=N/>` the place N, and `<select>...</select>` (or `<select id=N>`)
 * marks a selection, with the caret at its end.
 */
fun parseLessonSample(text: String): LessonSample {
  val out = StringBuilder()
  val positions = LinkedHashMap<Int, LessonSamplePosition>()
  val openSelections = ArrayDeque<Pair<Int, Int>>()
  var last = 0
  for (match in MARKER.findAll(text)) {
    out.append(text, last, match.range.first)
    last = match.range.last + 1
    val offset = out.length
    when {
      match.value.startsWith("<caret") -> {
        val id = match.groupValues[1].ifEmpty { "0" }.toInt()
        positions[id] = LessonSamplePosition(id, offset)
      }
      match.value.startsWith("<select") -> openSelections.addLast(match.groupValues[2].ifEmpty { "0" }.toInt() to offset)
      else -> {
        val (id, start) = openSelections.removeLastOrNull() ?: throw IllegalArgumentException("</select> without <select> at $offset")
        positions[id] = LessonSamplePosition(id, offset, start to offset)
      }
    }
  }
  require(openSelections.isEmpty()) { "<select> without </select>" }
  out.append(text, last, text.length)
  return LessonSample(out.toString(), positions)
}
