#!/bin/bash
# Starts the signal tile server stand-in that SignalMapTiles reads, on 127.0.0.1:${1:-3000} (point the app at it
# with the setting pref_signal_map_tiles_url = http://127.0.0.1:<port>/tiles/%s/%d/%d/%d.png).
# Build first: mvn -q -B -DskipTests package
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
exec java -cp "$root/stubs/target/classes" net.gallebex.stubs.tiles.TileRendererMain "${1:-3000}"
