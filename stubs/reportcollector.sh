#!/bin/bash
# Starts the report collector stand-in that pp Reporter (through ReportSender) sends its reports to,
# on 127.0.0.1:${1:-7074}: the collector stand-in (net.gallebex.stubs.collector) decoding and logging
# each delimited ProgProbe.Report. Build first: mvn -q -B -DskipTests package
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
protobuf=$HOME/.m2/repository/com/google/protobuf/protobuf-java/3.5.1/protobuf-java-3.5.1.jar
exec java -cp "$root/stubs/target/classes:$root/app/target/classes:$protobuf" \
    net.gallebex.stubs.collector.CollectorMain "${1:-7074}" 'net.gallebex.protobuff.ProgProbe$Report'
