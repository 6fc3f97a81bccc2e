#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, merges their classes into
# target/android-libs.jar (androidx.test monitor apart, in target/monitor.jar, for the tests), and
# runs Debian's aapt on the app's manifest and res with each AAR's res as an overlay: R.java under
# target/generated/r and target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
root=$(cd .. && pwd)
t=$(pwd)/target
rm -rf "$t/unpacked" "$t/classes-all" "$t/generated"
mkdir -p "$t/unpacked" "$t/classes-all" "$t/generated/r" "$t/test-config/com/android/tools"
res_args=()
packages=(com.example.coverage_lib net.gallebex.progprobe.client.library net.gallebex.mobip.mobiplib)
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/unpacked/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [[ $name == *monitor-* ]]; then
        cp "$dir/classes.jar" "$t/monitor.jar"
        continue
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$t/classes-all" && jar xf "$jar")
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$t/classes-all/META-INF"
jar cf "$t/android-libs.jar" -C "$t/classes-all" .
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
    "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=net.gallebex.mobip.thecoverageproject
PROPS
