#!/usr/bin/env bash
# pom.xml's generate-sources step: unpacks every AAR and puts its classes on the class path, then
# makes R and the resource APK with aapt over src/main/res and every AAR's res/, and tells
# Robolectric where the manifest and that APK are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
res=(-S "$base/src/main/res")
packages=()
unpack() { # the AAR $1 into the folder of its name, its classes.jar and libs/*.jar into $2
    local dir=${1%.aar}
    rm -rf "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    unpack "$file" "$target/classes"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
for file in "$target"/test-aars/*.aar; do
    unpack "$file" "$target/test-classes"
done
aapt package -m -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralmeren.fb.video.downloader
PROPS
