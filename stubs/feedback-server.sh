#!/bin/bash
# Starts the feedback server stand-in that FeedbackAsync sends to, on 127.0.0.1:${1:-7078} (point the
# app at it with the settings pref_feedback_api_host = 127.0.0.1, pref_feedback_api_port = <port>).
# Build first: mvn -q -B -DskipTests package
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
pb=$(find ~/.m2/repository/com/google/protobuf/protobuf-java/3.5.1 -name 'protobuf-java-3.5.1.jar' | head -1)
exec java -cp "$root/stubs/target/classes:$pb" net.gallebex.stubs.feedbackserver.FeedbackServerMain "${1:-7078}"
