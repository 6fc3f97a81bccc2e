#!/bin/bash
# Starts Debian's iperf3 server on 127.0.0.1:${2:-5201} and the iperf server lookup stand-in that
# IperfTest asks, on 127.0.0.1:${1:-12385} (point the app at it with the setting
# pref_iperf_lookup_url = http://127.0.0.1:<port>). Build first: mvn -q -B -DskipTests package
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
iperf3 -s -B 127.0.0.1 -p "${2:-5201}" &
iperf=$!
java -cp "$root/stubs/target/classes" net.gallebex.stubs.iperflookup.IperfLookupMain "${1:-12385}" "127.0.0.1:${2:-5201}" &
lookup=$!
trap 'kill $iperf $lookup 2>/dev/null' EXIT
wait
