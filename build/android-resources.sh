#!/bin/bash
# Android part of the Maven build (pom.xml, phase initialize): unpacks the AARs that
# dependency:copy-dependencies put in target/aars, puts their classes on the class path
# (target/classes), makes R for the app and for every library package with Debian's aapt, and
# writes the file that tells Robolectric where the resources, manifest and assets are.
set -e
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r"
RES=()
PKGS=()
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x META-INF/MANIFEST.MF
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x META-INF/MANIFEST.MF; done
    fi
    [ -d "$d/res" ] && RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" -A "$B/src/main/assets" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.obtavia.timeclock
PROPS
