#!/usr/bin/env bash
# Android resource step of the Maven build (run from pom.xml, generate-sources):
# puts the classes of the unpacked AARs on the class path (target/classes) and runs Debian's aapt over the
# app's res/ and every AAR's res/, writing R for the app, for com.fenmedex.opalyer and for each AAR's package,
# and the resource apk that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
packages=com.fenmedex.opalyer
for file in target/aar-files/*.aar; do
  aar=target/aar/$(basename "$file" .aar)
  [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && jar xf "../../../$file")
  [ -f "$aar/classes.jar" ] && (cd target/classes && jar xf "../../$aar/classes.jar" && rm -rf META-INF)
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets) -I "$framework" \
  -J target/generated-sources/r --extra-packages "$packages" -F target/resources.ap_
