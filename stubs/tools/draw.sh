#!/usr/bin/env bash
# Stand-in for ModGraph's drawing script (draw.sh FORMAT DIR SMODEL...): symprod drawComponent draws
# each module with graphviz into DIR.
exec python3 "$(dirname "$0")/symprod" drawComponent "$@"
