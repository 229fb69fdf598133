/*
 * Turns each input model into an automaton, runs one of two message-passing algorithms over all of
 * them together, and turns the automata back into models. `model2Automaton` fills the shared label
 * maps (`labels2ids`, `ids2labels`, `labelCounter`), and `automaton2Model` and the DOT export
 * later read those maps. Because of that, every model must be read before any is written, and
 * `convert` keeps this order. As a side effect, `convert` writes a Graphviz DOT file of every
 * automaton and runs `dot` to render it as a PNG.
 */
package org.belvinia.service.distoplan

import org.belvinia.model._
import scala.collection.JavaConversions._
import scala.collection.mutable.HashMap
import distoplan.{Automaton, BasicMPA, TurboMPA, BasicInteraction}
import java.io._

/**
 * `algorithm` 0 runs `BasicMPA` and 1 runs `TurboMPA` with `iterations`; any other value runs
 * neither, so the models are only converted and written back.
 */
class Converter(models: java.util.List[Model], algorithm: Int, iterations: Int)
{
    /**
     * Next free label id, so ids are dense from 0 in the order their strings are first met across
     * all models.
     */
    var labelCounter:Int = 0
    /**
     * These two maps are inverses and are shared by every model, so one label string gets the same
     * id in every automaton.
     */
    val labels2ids = new HashMap[String, Int]()
    val ids2labels = new HashMap[Int, String]()

    /**
     * State i becomes a node with id i+1 named `state_(i+1)`, and arcs get ids counting on from
     * the last node id so the two never clash.
     */
    private def automaton2Model(automaton: Automaton): Model = {
        val result = new Model ()
        result.setFormalismUrl ("http://formalisms.belvinia.org/automaton.fml")
        val nodes = result.getNode ()

        for(i <- 0 until automaton.getStates()){
            val node = new Node()
            node.setId (BigInt (i + 1).bigInteger)
            node.setNodeType ("state")
            nodes.add (node)

            val nameAttr = new Attribute()
            node.getNodeContent.add(nameAttr)
            nameAttr.setName ("name")
            nameAttr.getContent.add ("state_" + (i + 1))

            val typeAttr = new Attribute()
            node.getNodeContent.add(typeAttr)
            typeAttr.setName ("type")

            // Initial and final markers sit as nested attributes inside the `type` attribute; a
            // state that is neither keeps an empty `type`.
            if (automaton.getInitials().contains (i)){
                val attribute = new Attribute () 
                attribute.setName ("initialState")
                typeAttr.getContent.add (attribute)
            }
            if (automaton.getFinals().contains (i)){
                val attribute = new Attribute () 
                attribute.setName ("finalState")
                typeAttr.getContent.add (attribute)
            }
        }
        val arcs = result.getArc ()
        // For example, with 3 states the nodes get ids 1, 2 and 3, and the arcs get 4, 5 and so on
        // in the order the transition maps are iterated.
        var ids:Int = automaton.getStates() + 1
        for ((source, hMap) <- automaton.getTransitions()) {
            for ((label, targetList) <- hMap) {
                for (target <- targetList) {
                    val arc = new Arc()
                    arc.setArcType ("transition")
                    arc.setSource (BigInt (source + 1).bigInteger)
                    arc.setTarget (BigInt (target + 1).bigInteger)
                    arc.setId (BigInt (ids).bigInteger)
                    ids = ids + 1
                    arcs.add (arc)
                    // An arc read with no label attribute (label -1) is written without one.
                    if (ids2labels.contains(label)) {
                        val attribute = new Attribute()
                        attribute.setName("label")
                        attribute.getContent.add(ids2labels(label))
                        arc.getArcContent.add(attribute)
                    }
                }
            }           
        }
        result
    }

    /**
     * States are numbered 0, 1, … in document order over nodes of type `state`; nodes of any other
     * type are skipped.
     */
    private def model2Automaton(model: Model): Automaton = {
        var states = 0
        // node id in the model -> state index in the automaton
        val stateMapping = new HashMap[java.math.BigInteger, Int]()
        val transitions = new HashMap[Int, HashMap[Int, List[Int]]]()
        var labels:List[Int] = List.empty
        var initials:List[Int] = List.empty
        var finals:List[Int] = List.empty

        for (node <- model.getNode()) {
            node.getNodeType() match {
                case "state" => {
                    // A repeated node id replaces the earlier mapping, so arcs naming that id go
                    // to the later state.
                    stateMapping += node.getId() -> states;
                    for (content <- node.getNodeContent) {
                        content match {
                            case attribute:Attribute => {
                                if (attribute.getName == "type" ) {
                                    for (attAttribute <- attribute.getContent()){
                                        attAttribute match {
                                            case attAttribute:Attribute => {
                                                if (attAttribute.getName == "initialState") {
                                                    // Prepending leaves the lists in reverse document
                                                    // order; a state marked both ways appears in both
                                                    // lists.
                                                    initials = states :: initials
                                                }
                                                if (attAttribute.getName == "finalState") {
                                                    finals = states :: finals
                                                }
                                            }
                                            case _ =>
                                        }                                        
                                    }
                                }
                            }
                            case _ =>
                        }
                    }
                    states += 1
                }
                case _ =>
            }
        }
       
        for(arc <- model.getArc){
            arc.getArcType() match {
                case "transition" => {
                    // Stays -1 when the arc has no label attribute; -1 has no string and is written as
                    // no label.
                    var label:Int = -1
                    for (content <- arc.getArcContent) {
                        content match {
                            case attribute:Attribute => {
                                if (attribute.getName == "label" ){
                                    // Only the first content item is read, and it is cast to
                                    // `String`; an empty content list or a non-string item throws.
                                    val sLabel = attribute.getContent().head.asInstanceOf[String]

                                    if (labels2ids.contains(sLabel)) {
                                        label = labels2ids(sLabel)
                                    }
                                    else {
                                        labels2ids += sLabel -> labelCounter
                                        ids2labels += labelCounter -> sLabel
                                        label = labelCounter
                                        labelCounter = labelCounter + 1
                                    }
                                }
                            }
                            case _ =>
                        }
                    }

                    // `labels` collects distinct label ids, including -1 when some arc has no
                    // label.
                    if (!labels.contains(label)) {
                        labels = label :: labels
                    }

                    val sourceId = arc.getSource()
                    // Throws `NoSuchElementException` when an arc's source or target is not the id
                    // of a state node.
                    val source = stateMapping(sourceId)
                    val targetId = arc.getTarget()
                    val target = stateMapping(targetId)

                    // Builds source → label → targets; a repeated arc is dropped. For example,
                    // arcs 0–a→1, 0–a→2 and 0–a→1 give 0 → {a → [2, 1]}.
                    if (transitions.contains(source)) {
                        if (transitions(source).contains(label)) {
                            if (!transitions(source)(label).contains(target)) {
                                transitions(source)(label) = target :: transitions(source)(label)
                            }
                        }
                        else {
                            transitions(source) += (label -> List(target))
                        }
                    }
                    else {
                        transitions += source -> new HashMap[Int, List[Int]]()
                        transitions(source) += (label -> List(target))
                    }
                }
                case _ =>
            }
        }

        new Automaton(states, transitions, labels, initials, finals, false)
    }

    def convert(): java.util.List[Model] = {

        // Slot i holds the automaton read from the i-th input model, so the returned list keeps
        // the input order.
        var automata:Array[Automaton] = new Array(models.length)
        var i = 0
        for (model <- models) {
            automata(i) = model2Automaton(model)
            i = i + 1
        }

        // The interaction is built over this same array, and the automata are read from it again
        // once `run` is done.
        val graphAutomata = new BasicInteraction(automata.asInstanceOf[Array[distoplan.AbstractSystem]])

        if (algorithm == 0){
            val mpaAutomata = new BasicMPA(graphAutomata)
            mpaAutomata.run()
        }
        if (algorithm == 1)
        {
            val mpaAutomata = new TurboMPA(graphAutomata,iterations)
            mpaAutomata.run()

        }
        // `:+` appends to an immutable list, so each step copies it.
        var result:List[Model] = List.empty
        for (i <- 0 until automata.length){
            val model = automaton2Model (automata(i))
            result = result :+ model
        }

        // DOT output: one `cluster_k` subgraph per automaton, with node names `a<k>s<i>` so states
        // of different automata never merge.
        var str = "digraph G {\n"
        for (k <- 0 until automata.length) {
            str += "\tsubgraph cluster_" + k +" {\n"
            str += "\t\tnode[shape=circle]\n"

            // Initial states are diamonds, with a second outline when they are also final.
            for (i <- automata(k).getInitials) {
                if(automata(k).getFinals().contains(i)){
                    str += "\t\ta"+k+"s"+i+"[shape=diamond,peripheries=2];\n"
                }
                else {
                    str += "\t\ta"+k+"s"+i+"[shape=diamond];\n"
                }
            }

            // Final states that are not initial get a double circle; the guard stops a state from
            // being written twice.
            for (i <- automata(k).getFinals if (!automata(k).getInitials().contains(i))) {
                str += "\t\ta"+k+"s"+i+"[peripheries=2];\n"
            }

            // Edges are listed by state and then by the order of `getLabels`; label -1 has no
            // string, so its edge label is empty.
            for (i <- 0 until automata(k).getStates()) {
                if (automata(k).getTransitions().contains(i)){
                    for (l <- automata(k).getLabels()){
                        if (automata(k).getTransitions()(i).contains(l)) {
                            for (j <- automata(k).getTransitions()(i)(l)){
                                 str += "\t\ta"+k+"s"+i+"->a"+k+"s"+j+" [label=\""+ids2labels.getOrElse(l, "")+"\"];\n"
                            }
                        }
                    }
                }
            }

            str += "\t}\n"
        }
        str += "}"

        // write the result in a file named "automata.dot"
        val name = "automata"
        // Written relative to the working directory, replacing any existing file of that name.
        val fstream = new FileWriter(name+".dot")
        val out = new BufferedWriter(fstream)
        out.write(str)
        out.close()

        // execute a dot command to produce a .png image of the graph
        import sys.process._
        ("/usr/bin/dot -Tpng -o" + name + ".png " + name + ".dot").!

        return result
    }

}
