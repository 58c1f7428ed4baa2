#!/bin/bash
# Android build step for a module (its folder is $1), run by Maven in generate-sources after
# dependency:build-classpath wrote the paths of every AAR to target/aars.txt:
# unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, runs aapt over the module's
# resources and the AARs' ones (R.java of the app and of each library into target/generated-sources/r,
# the resource table into target/resources.ap_), and writes the config Robolectric reads.
set -euo pipefail
cd "$1"
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $(tr ':' '\n' < $T/aars.txt | grep '\.aar$' || true); do
  d=$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qqo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $T/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r "${extra[@]}" \
  -F $T/resources.ap_ 2> >(grep -v 'libpng warning' >&2)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenrivik.picfinder
PROPS
