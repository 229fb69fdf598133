#!/usr/bin/env python3
"""Stand-in for GreatSPN's behavioural script (run.sh CAMI WNRG|WNSRG|WNESRG). It builds the
reachability graph of the CAMI net explicitly; places are taken as uncoloured, so the symbolic
graphs (WNSRG, WNESRG) are the ordinary one. It prints the figures as key: value and writes
model.dot, model.png and model.pdf beside the CAMI file."""
import os
import sys
import time

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import nets

start = time.time()
if len(sys.argv) != 3 or sys.argv[2] not in ('WNRG', 'WNSRG', 'WNESRG'):
    nets.die('usage: run.sh CAMI WNRG|WNSRG|WNESRG')
net = nets.net_from_cami(sys.argv[1])
states, edges, complete = nets.reachability(net)
base = os.path.join(os.path.dirname(os.path.abspath(sys.argv[1])), 'model')
nets.graphviz(nets.graph_dot(net, states, edges), base, ['png', 'pdf'])
print('%s graph of %d places and %d transitions%s' % (sys.argv[2], len(net.places), len(net.transitions),
                                                      '' if complete else ', stopped at the cap'))
print('# markings: %d' % len(states))
print('# dead markings: %d' % len(nets.dead_states(net, states, edges)))
print('Home state: %s' % str(nets.home_state(states, edges)).lower())
print('Execution time: %d' % int(time.time() - start))
print('Graph written to %s.dot, %s.png and %s.pdf' % (base, base, base))
