#!/bin/bash
# Starts the collector stand-in that lib.SendInfoTask sends its samples to, on 127.0.0.1:${1:-7075}
# (point the app at it with Settings' pref_server_host = 127.0.0.1 and pref_server_port = the port).
# It logs each Probe.NetworkStateData that arrives. Build first: mvn -q -B -DskipTests package
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
protobuf=$HOME/.m2/repository/com/google/protobuf/protobuf-java/3.5.1/protobuf-java-3.5.1.jar
exec java -cp "$root/stubs/target/classes:$root/app/target/classes:$protobuf" \
    net.gallebex.stubs.collector.CollectorMain "${1:-7075}"
