#!/bin/bash
# Starts the reverse geocoding stand-in that UpdateCountryTaskForGmaps asks, on 127.0.0.1:${1:-8080} (point the app
# at it with the setting pref_geocoding_url = http://127.0.0.1:<port>/v4/geocode/mapbox.places-country-v1/).
# Build first: mvn -q -B -DskipTests package
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
exec java -cp "$root/stubs/target/classes" net.gallebex.stubs.countrylookup.CountryLookupMain "${1:-8080}"
