#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes onto target/classes, their
# res for aapt), then makes R for the app, its own libraries and every AAR package, and the
# resources apk that Robolectric loads. Called by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes"
packages="com.weltenix.filedialogs:com.weltenix.unlockerintegrator"
res_args=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' >/dev/null
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' >/dev/null; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  packages="$packages:$pkg"
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know <id name=.../> in values files
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -J "$T/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$T/resources.apk"
