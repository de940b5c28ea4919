#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that Maven copied, puts its classes into target/classes, links the
# app's res with every AAR's res through Debian's aapt (R for the app and each library package,
# plus the resource apk), and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target="$root/target"
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aar" "$gen"

res_args=()
packages=()
for file in "$target"/aar-files/*.aar; do
    aar="$target/aar/$(basename "$file" .aar)"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes"
    for lib in "$aar"/libs/*.jar; do
        [ -f "$lib" ] && unzip -qo "$lib" -x 'META-INF/*' -d "$target/classes"
    done
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

manifest="$root/src/main/AndroidManifest.xml"
assets="$root/src/main/assets"
mkdir -p "$assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$manifest" -S "$root/src/main/res" "${res_args[@]}" -A "$assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_merged_assets=$assets
android_custom_package=com.fenrabex.mynameparallaxwallpaper
EOF
