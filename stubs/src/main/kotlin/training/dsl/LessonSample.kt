// Stand-in for the host: LessonSample, the text of a lesson's file with its marked places.
package training.dsl

class LessonSample(val text: String, private val positions: Map<Int, LessonSamplePosition>) {
  /** The caret of the unnamed marker (id 0), or the start of the text. */
  val startOffset: Int
    get() = getPosition(0).startOffset

  fun getPosition(id: Int): LessonSamplePosition =
    positions[id] ?: if (id == 0) LessonSamplePosition(0, 0) else throw IllegalArgumentException("No position $id in the sample")
}
