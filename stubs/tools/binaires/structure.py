"""Shared part of the GreatSPN structural stand-ins (binaires/pinvar, tinvar, deadlock): minimal
semi-flows by Farkas' algorithm and minimal siphons and traps, on the NAME.net file that
GreatSPNConverter writes. Results go to NAME.<extension>: the count on the first line, then one
set a line with its size first."""
import itertools
import os
import sys
from functools import reduce
from math import gcd

sys.path.insert(0, os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
import nets


def read(argv, usage):
    if len(argv) < 2:
        nets.die(usage)
    return argv[1], nets.net_from_gspn(argv[1] + '.net')


def incidence(net):
    """Rows are places, columns transitions."""
    return [[net.post[t].get(p, 0) - net.pre[t].get(p, 0) for t in range(len(net.transitions))]
            for p in range(len(net.places))]


def semiflows(matrix):
    """Minimal-support non-negative integer vectors y with y . matrix = 0 (Farkas' algorithm)."""
    n = len(matrix)
    rows = [(list(matrix[i]), [int(i == k) for k in range(n)]) for i in range(n)]
    for j in range(len(matrix[0]) if matrix else 0):
        kept = [r for r in rows if r[0][j] == 0]
        for a in (r for r in rows if r[0][j] > 0):
            for b in (r for r in rows if r[0][j] < 0):
                ka, kb = -b[0][j], a[0][j]
                row = ([ka * x + kb * y for x, y in zip(a[0], b[0])], [ka * x + kb * y for x, y in zip(a[1], b[1])])
                g = reduce(gcd, row[0] + row[1])
                kept.append(([x // g for x in row[0]], [x // g for x in row[1]]))
        supports = [frozenset(i for i, x in enumerate(r[1]) if x) for r in kept]
        rows, seen = [], set()
        for r, s in zip(kept, supports):
            if s not in seen and not any(o < s for o in supports):
                seen.add(s)
                rows.append(r)
    return [r[1] for r in rows]


def minimal_sets(net, closed):
    """Minimal non-empty place sets S with closed(S), smallest first."""
    found = []
    for size in range(1, len(net.places) + 1):
        for s in itertools.combinations(range(len(net.places)), size):
            s = set(s)
            if not any(f <= s for f in found) and closed(s):
                found.append(s)
    return [sorted(f) for f in found]


def write(path, lines):
    with open(path, 'w') as f:
        f.write('%d\n' % len(lines) + ''.join(' '.join(map(str, l)) + '\n' for l in lines))
