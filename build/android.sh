#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpacks the AARs that copy-dependencies brought into
# target/aars (classes into target/classes, resources for aapt), runs Debian's aapt to make the R
# classes and the resource apk, and writes the configuration Robolectric reads from the test class path.
# Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# Classes of each AAR (and its libs/*.jar) go into target/classes; support-v4's classes.jar holds
# only META-INF, where unzip exits 11.
unpack() {
    unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
}
res_dirs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unpack "$jar" "$target/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages+=("$package")
        res_dirs+=("$dir/res")
    fi
done
# aapt keeps the first definition it meets: design before appcompat before the rest.
ordered=()
for kind in design appcompat; do
    for dir in "${res_dirs[@]}"; do
        [[ $dir == */*$kind*/res ]] && ordered+=("-S" "$dir")
    done
done
for dir in "${res_dirs[@]}"; do
    [[ $dir == */*design*/res || $dir == */*appcompat*/res ]] || ordered+=("-S" "$dir")
done

extra=$(IFS=:; echo "${packages[*]}:com.fendaro.lib:com.fendaro.image")
assets=()
[ -d "$base/src/main/assets" ] && assets=("-A" "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${ordered[@]}" \
    "${assets[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fendaro.collage
EOF

# Robolectric's own AARs (androidx.test): their classes go on surefire's class path.
mkdir -p "$target/test-aars/classes"
for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    unzip -qo "$aar" classes.jar -d "$target/test-aars/tmp"
    unpack "$target/test-aars/tmp/classes.jar" "$target/test-aars/classes"
done
