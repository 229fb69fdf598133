"""Shared helper of the tool stand-ins under stubs/tools: reads GrML, CAMI and the GreatSPN .net file
that GreatSPNConverter writes, and builds the explicit reachability graph of a place/transition net
(breadth first, states numbered from 0 = the initial marking, at most CAP states)."""
import re
import subprocess
import sys
import xml.etree.ElementTree as ET
from collections import deque

CAP = 100000


def unquote(arg):
    """commons-exec wraps an argument holding spaces in double quotes and passes them on."""
    return arg[1:-1] if len(arg) >= 2 and arg[0] == arg[-1] == '"' else arg


def die(message, code=2):
    print(message, file=sys.stderr)
    sys.exit(code)


def attributes(element):
    """The plain-text attributes directly below a GrML element, by name."""
    return {a.get('name'): (a.text or '').strip() for a in element.findall('attribute')}


class Net:
    """A place/transition net: place names and initial marking, transition names, pre and post
    sets as {place index: weight}."""

    def __init__(self):
        self.places, self.marking, self.transitions, self.pre, self.post = [], [], [], [], []

    def add_place(self, name, marking):
        self.places.append(name)
        self.marking.append(marking)

    def add_transition(self, name):
        self.transitions.append(name)
        self.pre.append({})
        self.post.append({})

    def enabled(self, m):
        return [t for t in range(len(self.transitions)) if all(m[p] >= w for p, w in self.pre[t].items())]

    def fire(self, m, t):
        m = list(m)
        for p, w in self.pre[t].items():
            m[p] -= w
        for p, w in self.post[t].items():
            m[p] += w
        return tuple(m)

    def show(self, m):
        return ', '.join('%s=%d' % (p, k) for p, k in zip(self.places, m))


def number(text, what):
    try:
        return int(text) if text not in (None, '') else None
    except ValueError:
        die('%s is not a number: %r' % (what, text))


def build(nodes, arcs):
    """nodes: [(id, type, attributes)], arcs: [(source, target, attributes)]."""
    net, index = Net(), {}
    for ident, kind, attrs in nodes:
        name = attrs.get('name') or str(ident)
        if kind == 'place':
            index[ident] = ('p', len(net.places))
            net.add_place(name, number(attrs.get('marking'), 'marking of ' + name) or 0)
        elif kind == 'transition':
            index[ident] = ('t', len(net.transitions))
            net.add_transition(name)
    for source, target, attrs in arcs:
        weight = number(attrs.get('valuation'), 'valuation') or 1
        s, t = index.get(source), index.get(target)
        if s and t and s[0] == 'p' and t[0] == 't':
            net.pre[t[1]][s[1]] = net.pre[t[1]].get(s[1], 0) + weight
        elif s and t and s[0] == 't' and t[0] == 'p':
            net.post[s[1]][t[1]] = net.post[s[1]].get(t[1], 0) + weight
    return net


def read_grml(path):
    root = ET.parse(path).getroot()
    nodes = [(n.get('id'), n.get('nodeType'), attributes(n)) for n in root.findall('node')]
    arcs = [(a.get('source'), a.get('target'), attributes(a)) for a in root.findall('arc')]
    return root, nodes, arcs


def net_from_grml(path):
    _, nodes, arcs = read_grml(path)
    return build(nodes, arcs)


def cami_commands(text):
    """[(command, [arguments])]; numbers as int, strings written length:text as str."""
    commands, i = [], 0
    head = re.compile(r'\s*([A-Z]{2})\(')
    while True:
        m = head.match(text, i)
        if not m:
            if text[i:].strip():
                die('bad CAMI near: %r' % text[i:i + 40])
            return commands
        args, j = [], m.end()
        while text[j] != ')':
            if text[j] == ',':
                j += 1
                continue
            k = j
            while text[k].isdigit():
                k += 1
            if text[k] == ':':
                n = int(text[j:k])
                args.append(text[k + 1:k + 1 + n])
                j = k + 1 + n
            else:
                args.append(int(text[j:k]))
                j = k
        commands.append((m.group(1), args))
        i = j + 1


def net_from_cami(path):
    with open(path) as f:
        commands = cami_commands(f.read())
    nodes, arcs, attrs = [], [], {}
    for command, args in commands:
        if command == 'CN':
            nodes.append((args[1], args[0], attrs.setdefault(args[1], {})))
        elif command == 'CA':
            arcs.append((args[2], args[3], attrs.setdefault(args[1], {})))
        elif command == 'CT':
            attrs.setdefault(args[1], {})[args[0]] = args[2].strip()
    return build(nodes, arcs)


def net_from_gspn(path):
    """The .net file as GreatSPNConverter writes it (places P0.., transitions T0.., 1-based place
    numbers on the arc lines)."""
    with open(path) as f:
        lines = [l.split() for l in f.read().splitlines()]
    net, i = Net(), 3
    for _ in range(int(lines[2][2])):
        net.add_place(lines[i][0], int(lines[i][1]) if len(lines[i]) == 7 else 0)
        i += 1
    for _ in range(int(lines[2][4])):
        net.add_transition(lines[i][0])
        t, n = len(net.transitions) - 1, int(lines[i][4])
        i += 1
        for side in (net.pre[t], net.post[t]):
            for arc in lines[i:i + n]:
                weight, place = (int(arc[0]), int(arc[1])) if len(arc) == 4 else (1, int(arc[0]))
                side[place - 1] = side.get(place - 1, 0) + weight
            i += n
            n = int(lines[i][0])  # the output count after the inputs, the closing 0 after the outputs
            i += 1
    return net


def reachability(net, cap=CAP):
    """(states, edges, complete): states[k] is a marking, edges are (source, transition, target)."""
    states, seen, edges, queue = [tuple(net.marking)], {tuple(net.marking): 0}, [], deque([0])
    while queue:
        k = queue.popleft()
        for t in net.enabled(states[k]):
            m = net.fire(states[k], t)
            if m not in seen:
                if len(states) >= cap:
                    return states, edges, False
                seen[m] = len(states)
                states.append(m)
                queue.append(seen[m])
            edges.append((k, t, seen[m]))
    return states, edges, True


def dead_states(net, states, edges):
    """The states where no transition is enabled; only those without arcs are checked, since a
    cut-off graph leaves unexplored states without arcs too."""
    live = {s for s, _, _ in edges}
    return [k for k, m in enumerate(states) if k not in live and not net.enabled(m)]


def graphviz(dot_text, base, formats):
    """Writes base.dot and, for each format, base.<format> drawn by graphviz's dot."""
    with open(base + '.dot', 'w') as f:
        f.write(dot_text)
    for fmt in formats:
        subprocess.run(['dot', '-T' + fmt, '-o', base + '.' + fmt, base + '.dot'], check=True)
    return [base + '.' + fmt for fmt in ['dot'] + list(formats)]


def graph_dot(net, states, edges):
    lines = ['digraph rg {']
    for k, m in enumerate(states):
        lines.append('  s%d [label="%d\\n%s"%s];' % (k, k, net.show(m), ', peripheries=2' if k == 0 else ''))
    for s, t, d in edges:
        lines.append('  s%d -> s%d [label="%s"];' % (s, d, net.transitions[t]))
    return '\n'.join(lines + ['}']) + '\n'


def shortest_path(edges, start, goals):
    """The steps (label, state) of a shortest path from start to one of goals over the edges
    (source, label, target, ...), or None when there is none."""
    parent, queue = {start: None}, deque([start])
    while queue and not goals & parent.keys():
        k = queue.popleft()
        for s, label, d, *_ in edges:
            if s == k and d not in parent:
                parent[d] = (k, label)
                queue.append(d)
    reached = goals & parent.keys()
    if not reached:
        return None
    steps, k = [], min(reached, key=list(parent).index)
    while parent[k]:
        steps.insert(0, (parent[k][1], k))
        k = parent[k][0]
    return steps


def home_state(states, edges):
    """Is the initial marking reachable from every reachable marking?"""
    back, seen = {}, {0}
    for s, _, d in edges:
        back.setdefault(d, []).append(s)
    queue = deque([0])
    while queue:
        for s in back.get(queue.popleft(), []):
            if s not in seen:
                seen.add(s)
                queue.append(s)
    return len(seen) == len(states)


def gnuplot(picture, data, columns, titles):
    """Draws the columns of a whitespace-separated data file against its first column."""
    with open(data) as f:
        style = 'steps' if sum(1 for line in f if line.strip()) > 1 else 'points'
    plots = ', '.join("'%s' using 1:%d with %s title '%s'" % (data, c, style, t) for c, t in zip(columns, titles))
    subprocess.run(['gnuplot'], input="set terminal png; set output '%s'; plot %s\n" % (picture, plots),
                   text=True, check=True)
