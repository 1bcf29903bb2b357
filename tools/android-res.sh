#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes go to
# target/classes), compiles the app's and their resources with aapt into R.java and
# target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"

res_args=()
packages=()
for aar in $(tr ':' ' ' < "$target/aar-classpath.txt"); do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -A "$base/src/main/assets" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
