// Stand-in for the distoplan library: automata that share labels exchange messages until each one
// is replaced, in place, by its summary (the transitions the synchronous products with its
// neighbours can use).
package distoplan

import scala.collection.mutable.HashMap

abstract class AbstractSystem {
  def getLabels(): List[Int]

  /** Keeps only the transitions that the trimmed product with `other` uses; true when some go. */
  def prune(other: AbstractSystem): Boolean
}

class Automaton(states: Int, transitions: HashMap[Int, HashMap[Int, List[Int]]], labels: List[Int],
                initials: List[Int], finals: List[Int], flag: Boolean) extends AbstractSystem {
  def getStates(): Int = states
  def getTransitions(): HashMap[Int, HashMap[Int, List[Int]]] = transitions
  def getLabels(): List[Int] = labels
  def getInitials(): List[Int] = initials
  def getFinals(): List[Int] = finals

  private def moves(state: Int): List[(Int, Int)] =
    for ((label, targets) <- transitions.getOrElse(state, HashMap.empty[Int, List[Int]]).toList; t <- targets) yield (label, t)

  /** Final states; an automaton without any counts every state as final. */
  private def isFinal(state: Int): Boolean = finals.isEmpty || finals.contains(state)

  def prune(other: AbstractSystem): Boolean = {
    val that = other.asInstanceOf[Automaton]
    val shared = labels.toSet intersect that.getLabels().toSet
    // Product edges: (from pair, to pair, the own transition used, if this automaton moves).
    def step(p: (Int, Int)): List[((Int, Int), Option[(Int, Int, Int)])] = {
      val (a, b) = p
      val own = for ((l, t) <- moves(a)) yield
        if (shared(l)) for ((m, u) <- that.moves(b) if m == l) yield ((t, u), Some((a, l, t)))
        else List(((t, b), Some((a, l, t))))
      own.flatten ++ (for ((m, u) <- that.moves(b) if !shared(m)) yield ((a, u), None))
    }
    val start = for (a <- initials; b <- that.getInitials()) yield (a, b)
    val reached = scala.collection.mutable.LinkedHashSet[(Int, Int)](start: _*)
    val edges = scala.collection.mutable.ListBuffer[((Int, Int), (Int, Int), Option[(Int, Int, Int)])]()
    var frontier = start
    while (frontier.nonEmpty) {
      frontier = for (p <- frontier; (q, own) <- step(p)) yield {
        edges += ((p, q, own))
        q
      }
      frontier = frontier.distinct.filter(reached.add)
    }
    val alive = scala.collection.mutable.Set[(Int, Int)]() ++ reached.filter(p => isFinal(p._1) && that.isFinal(p._2))
    var grown = true
    while (grown) {
      grown = false
      for ((p, q, _) <- edges if alive(q) && alive.add(p)) grown = true
    }
    val used = (for ((_, q, Some(own)) <- edges if alive(q)) yield own).toSet
    var changed = false
    for ((a, byLabel) <- transitions.toList; (l, targets) <- byLabel.toList) {
      val kept = targets.filter(t => used((a, l, t)))
      if (kept.size < targets.size) {
        changed = true
        if (kept.isEmpty) byLabel -= l else byLabel(l) = kept
      }
      if (byLabel.isEmpty) transitions -= a
    }
    changed
  }
}

/** Links two systems when their label sets meet. */
class BasicInteraction(val systems: Array[AbstractSystem]) {
  val links: Seq[(Int, Int)] =
    for (i <- systems.indices; j <- systems.indices
         if i != j && systems(i).getLabels().exists(systems(j).getLabels().contains)) yield (i, j)

  /** One round: every system pruned against each neighbour; true when anything changed. */
  def round(): Boolean = links.foldLeft(false) { case (changed, (i, j)) => systems(i).prune(systems(j)) | changed }
}

/** Rounds until nothing changes (exact when the interaction graph is a tree). */
class BasicMPA(interaction: BasicInteraction) {
  def run(): Unit = while (interaction.round()) {}
}

/** At most `iterations` rounds. */
class TurboMPA(interaction: BasicInteraction, iterations: Int) {
  def run(): Unit = {
    var k = 0
    while (k < iterations && interaction.round()) k += 1
  }
}
