#!/usr/bin/env python3
"""Stand-in for GreatSPN's LTL script (ltl.sh CAMI lt-ltlgspn-rg FORMULA CHECK TRANSLATION DEAD).
It does not check LTL (that outgrows this stand-in): it echoes the formula and the options and
gives the figures of the reachability graph, with DEAD true how many markings are dead."""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import nets

args = [nets.unquote(a) for a in sys.argv[1:]]
if len(args) != 6 or args[1] != 'lt-ltlgspn-rg' or args[5] not in ('true', 'false'):
    nets.die('usage: ltl.sh CAMI lt-ltlgspn-rg FORMULA CHECK TRANSLATION true|false')
net = nets.net_from_cami(args[0])
states, edges, complete = nets.reachability(net)
print('LTL is not checked by this stand-in')
print('Formula: ' + args[2])
print('Emptiness check: ' + args[3])
print('Translation: ' + args[4])
print('Dead as property: ' + args[5])
print('# markings: %d%s' % (len(states), '' if complete else ' (stopped at the cap)'))
if args[5] == 'true':
    print('# dead markings: %d' % len(nets.dead_states(net, states, edges)))
