#!/usr/bin/env bash
# Unpacks the support-library AARs copied by Maven (classes onto the class paths, res/ beside the
# app's), compiles all resources with Debian's aapt into R classes and a resource apk, and tells
# Robolectric where the manifest, resources and assets are.
set -euo pipefail
T=target
RES=()
for scope in compile test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T"/aars/"$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ "$scope" = compile ] && [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  done
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" -A src/main/assets \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages com.calvinor.android.common:android.support.v7.appcompat:android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:com.astuetz.pagerslidingtabstrip
cfg=$T/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.calvinor.android.afund
CFG
