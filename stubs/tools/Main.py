#!/usr/bin/env python3
"""Stand-in for the PNXDD model checker (Main.py). It reads the CAMI net, builds its reachability
graph explicitly (no decision diagrams, so the order only names what was asked) and prints the
model checker, the order, the reachable and the dead states. A CTL formula given with --ctl is
echoed, not evaluated: CTL model checking outgrows this stand-in."""
import argparse
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import nets

parser = argparse.ArgumentParser(prog='Main.py')
parser.add_argument('--root', required=True)
parser.add_argument('--cami', action='store_true')
parser.add_argument('--order', type=int, required=True)
checker = parser.add_mutually_exclusive_group(required=True)
for name in ('PNSDD', 'IDDMC', 'ZBDMC'):
    checker.add_argument('--' + name, dest='checker', action='store_const', const=name)
parser.add_argument('--library', type=int)
parser.add_argument('--ctl')
parser.add_argument('--unfold', type=int)
parser.add_argument('--model', required=True)
args = parser.parse_args()

net = nets.net_from_cami(args.model)
states, edges, complete = nets.reachability(net)
print('Model checker: ' + args.checker)
print('Order: %d' % args.order)
print('Places: %d' % len(net.places))
print('Transitions: %d' % len(net.transitions))
print('Reachable states: %d%s' % (len(states), '' if complete else ' (stopped at the cap)'))
print('Dead states: %d' % len(nets.dead_states(net, states, edges)))
if args.ctl:
    with open(args.ctl) as f:
        print('Formula: %s (not evaluated by this stand-in)' % f.read().strip())
