"""Stand-in for the Prod reachability analyser, run through prod_main_driver.sh -OPTION CAMI [FILE].
It works on the explicit reachability graph of the CAMI net (states numbered from 0, the initial
marking); FILE holds the state numbers or the query commands (statistics, goto N, show) that the
service wrote. -eval_ctl evaluates no CTL formula: it runs those query commands and names any other
line as unknown. Graph files go to the working folder, where -clean removes them."""
import glob
import os
import re
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import nets

OPTIONS = ('-generate', '-get_gma', '-eval_ctl', '-display_State', '-find_path', '-deadlocks', '-clean')
if len(sys.argv) not in (3, 4) or sys.argv[1] not in OPTIONS:
    nets.die('usage: prod_main_driver.sh %s CAMI [FILE]' % '|'.join(OPTIONS))
option, cami = sys.argv[1], sys.argv[2]
text = open(sys.argv[3]).read() if len(sys.argv) == 4 else None
LEFT = 'prod_*.dot', 'prod_*.png', 'prod_*.pdf'

if option == '-clean':
    files = sorted(f for pattern in LEFT for f in glob.glob(pattern))
    for f in files:
        os.remove(f)
        print('Removed ' + os.path.abspath(f))
    print('%d files removed' % len(files) if files else 'No file to clean')
    sys.exit(0)

net = nets.net_from_cami(cami)
states, edges, complete = nets.reachability(net)
dead = nets.dead_states(net, states, edges)


def statistics():
    print('Number of nodes: %d' % len(states))
    print('Number of terminal nodes: %d' % len(dead))
    print('Number of nodes that have been completely processed: %d'
          % (len(states) if complete else len({s for s, _, _ in edges})))
    print('Number of arrows: %d' % len(edges))


def state(word):
    """The state number, or None after saying what is wrong."""
    if not word.isdigit():
        print('Not a state number: ' + word)
    elif int(word) >= len(states):
        print('State %s does not exist (the graph has %d states)' % (word, len(states)))
    else:
        return int(word)


def show(k):
    print('State %d: %s' % (k, net.show(states[k])))


if option == '-generate':
    statistics()
elif option == '-get_gma':
    base = os.path.abspath(os.path.splitext(os.path.basename(cami))[0])
    dot, png, pdf = nets.graphviz(nets.graph_dot(net, states, edges), base, ['png', 'pdf'])
    print('GraphViz: ' + dot)
    print('PNG: ' + png)
    print('PDF: ' + pdf)
    statistics()
elif option == '-deadlocks':
    for k in dead:
        show(k)
    print('%d deadlock states' % len(dead) if dead else 'No deadlock')
elif text is None:
    print('No %s file given' % ('query' if option == '-eval_ctl' else 'state'))
elif option == '-display_State':
    for word in re.split(r'[\s,]+', text.strip()):
        k = state(word)
        if k is not None:
            show(k)
elif option == '-find_path':
    ends = [state(w) for w in re.split(r'[\s,]+', text.strip())]
    if len(ends) != 2:
        print('Give two state numbers')
    elif None not in ends:
        steps = nets.shortest_path(edges, ends[0], {ends[1]})
        if steps is None:
            print('No path from %d to %d' % tuple(ends))
        else:
            path = ' '.join([str(ends[0])] + ['-%s-> %d' % (net.transitions[t], k) for t, k in steps])
            print('Path from %d to %d: %s' % (ends[0], ends[1], path))
else:  # -eval_ctl
    current = 0
    for command in [c.strip() for c in re.split(r'[;\n]', text) if c.strip()]:
        words = command.split()
        if command == 'statistics':
            statistics()
        elif words[0] == 'goto' and len(words) == 2:
            k = state(words[1])
            current = current if k is None else k
        elif command == 'show':
            show(current)
        else:
            print('Unknown command: ' + command)
