/*
 * Tests the Distoplan service end to end through ServiceRunner. Small three-state automata are
 * written as XML files in a temporary directory and passed as Models, optionally with an
 * Algorithm. Each returned model's arcs are reduced to their label strings and compared.
 */
package org.belvinia.service.distoplan

import java.io.File
import java.nio.file.{Files, Path}

import scala.collection.JavaConverters._

import org.belvinia.alligator.service.ServiceRunner
import org.belvinia.model.{Attribute, Model}
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DistoplanTest {

  /**
   * Reads the first content of each arc's first attribute. It assumes every arc is labelled, so
   * the unlabelled-arc test counts arc contents instead.
   */
  private def labels(model: Model): Set[String] =
    model.getArc.asScala.map(_.getArcContent.get(0).asInstanceOf[Attribute].getContent.get(0).toString).toSet

  private def results(out: java.util.Map[String, AnyRef]): List[Set[String]] =
    out.get("Results").asInstanceOf[java.util.List[Model]].asScala.map(labels).toList

  /**
   * State 1 is initial and state 3 is final. Arc ids start at 10 so they never clash with node ids
   * 1 to 3. A null label writes the arc with no attribute.
   */
  private def automaton(dir: Path, name: String, arcs: (Int, String, Int)*): String = {
    val states = (1 to 3).map(i => "<node id=\"" + i + "\" nodeType=\"state\"><attribute name=\"name\">s" + i +
      "</attribute><attribute name=\"type\">" + (if (i == 1) "<attribute name=\"initialState\">1</attribute>" else "") +
      (if (i == 3) "<attribute name=\"finalState\">1</attribute>" else "") + "</attribute></node>")
    val transitions = arcs.zipWithIndex.map { case ((s, l, t), k) => "<arc id=\"" + (10 + k) + "\" arcType=\"transition\" source=\"" +
      s + "\" target=\"" + t + "\">" + (if (l == null) "" else "<attribute name=\"label\">" + l + "</attribute>") + "</arc>" }
    val file = dir.resolve(name)
    Files.write(file, ("<model>" + (states ++ transitions).mkString + "</model>").getBytes("UTF-8"))
    file.toString
  }

  @Test def exampleKeepsWhatTheProductUsesAndDraws(): Unit = {
    val out = ServiceRunner.run(classOf[Distoplan], "example")
    assertEquals(List(Set("a", "b", "c", "d"), Set("a", "b", "c", "d")), results(out))
    assertTrue(out.get("Pdf").asInstanceOf[File].length > 0)
  }

  @Test def aTransitionWithNoPartnerIsPruned(@TempDir dir: Path): Unit = {
    // The shared labels are x and y. In a, y leaves state 1, but in b, y leaves state 2, so
    // neither can fire together with its partner and y goes from both.
    val a = automaton(dir, "a.grml", (1, "x", 2), (1, "y", 3), (2, "z", 3))
    val b = automaton(dir, "b.grml", (1, "x", 2), (2, "y", 3), (2, "w", 3))
    for (algorithm <- List("MPA", "Turbo_MPA")) {
      val out = ServiceRunner.run(classOf[Distoplan], null, "Models=" + a + "," + b, "Algorithm=" + algorithm)
      assertEquals(List(Set("x", "z"), Set("x", "w")), results(out))
    }
  }

  @Test def anUnlabelledTransitionComesBackUnlabelled(@TempDir dir: Path): Unit = {
    val a = automaton(dir, "a.grml", (1, "x", 2), (2, null, 3))
    val out = ServiceRunner.run(classOf[Distoplan], null, "Models=" + a + "," + a)
    for (model <- out.get("Results").asInstanceOf[java.util.List[Model]].asScala)
      // One arc keeps its label attribute, giving size 1, and the other stays empty, giving size
      // 0.
      assertEquals(List(0, 1), model.getArc.asScala.map(_.getArcContent.size).toList.sorted)
  }
}
