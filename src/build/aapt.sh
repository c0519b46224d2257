#!/bin/bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied the AARs
# to target/aar/<scope>/.  $1 = project basedir, $2 = build directory (target)
set -euo pipefail
B=$1 T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
res=(-S "$B/src/main/res")
pkgs=(com.ixvino.android.lingualib com.ixvino.android.applib)   # the app's own extra packages needing an R
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -q "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue         # test-only AARs (androidx.test:monitor...): classes only
  [ -d "$d/res" ] || continue
  # aapt 1 knows <item type="id" name=".."/> but not the <id name=".."/> that newer AARs carry
  { grep -rlZ --include='*.xml' '<id ' "$d/res" || true; } | xargs -0r sed -i 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g'
  res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${res[@]}" -A "$B/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixvino.android.lingalabasics
PROPS
