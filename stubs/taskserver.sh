#!/bin/bash
# Starts the task server stand-in that pp TaskClient sends its heartbeats to, on 127.0.0.1:${1:-7073}.
# It answers every Heartbeat as registered, with the HeartbeatResponse in the text-format file
# ${2:-stubs/tasks.txtpb} (its executions with their scripts, and DELETE_TASK / DELETE_ALL_TASKS commands).
# Build first: mvn -q -B -DskipTests package
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
protobuf=$HOME/.m2/repository/com/google/protobuf/protobuf-java/3.5.1/protobuf-java-3.5.1.jar
exec java -cp "$root/stubs/target/classes:$root/app/target/classes:$protobuf" \
    net.gallebex.stubs.taskserver.TaskServerMain "${1:-7073}" "${2:-$root/stubs/tasks.txtpb}"
