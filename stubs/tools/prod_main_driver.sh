#!/usr/bin/env bash
# Stand-in for the Prod tool driver (bash prod_main_driver.sh -OPTION CAMI [FILE]): see prod.py.
exec python3 "$(dirname "$0")/prod.py" "$@"
