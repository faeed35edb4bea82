package com.selradex.training.learn.lesson

import training.dsl.LessonSample
import training.dsl.parseLessonSample
import training.learn.course.KLesson

/**
 * A lesson of the Go course; its file is the course's Go file unless the lesson names another.
 */
abstract class GoLesson(id: String, name: String) : KLesson(id, name) {
  /**
   * Reads the sample file of that name from the lessons' samples (resources next to this class) and
   * parses its markers.
   */
  fun loadSample(name: String): LessonSample {
    val stream = GoLesson::class.java.getResourceAsStream("samples/$name")
                 ?: throw IllegalArgumentException("No lesson sample $name")
    return parseLessonSample(stream.use { String(it.readBytes(), Charsets.UTF_8) }.replace("\r\n", "\n"))
  }
}
