#!/bin/sh
# Unpacks the support AARs (classes into target/classes, res for aapt) and runs Debian's aapt:
# R classes for the app's five packages and the libraries, and target/resources.ap_ for Robolectric.
set -e
gen="$1"
cd "$(dirname "$0")"
aars=target/aars
out=target/aar-res
mkdir -p target/classes "$out" "$gen" target/assets
extra=com.lanmevia.solarassist.connect:com.lanmevia.solarassist.device:com.lanmevia.solarassistresoure:com.lanmevia.solarsystem
resargs=""
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -d "$out/$name" ]; then
    mkdir -p "$out/$name"
    unzip -qo "$aar" -d "$out/$name"
  fi
  [ -f "$out/$name/classes.jar" ] && unzip -qo "$out/$name/classes.jar" -d target/classes
  if [ -d "$out/$name/res" ] && [ -n "$(ls "$out/$name/res")" ]; then
    resargs="$resargs -S $out/$name/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -1)
    extra="$extra:$pkg"
  fi
done
# assets: the project's own plus the ECharts build from npm (not committed)
[ -d src/main/assets ] && cp -r src/main/assets/. target/assets/
if [ ! -f target/assets/echart/echarts.min.js ]; then
  mkdir -p target/npm target/assets/echart
  (cd target/npm && npm pack --silent echarts@5 >/dev/null && tar -xzf echarts-*.tgz package/dist/echarts.min.js)
  cp target/npm/package/dist/echarts.min.js target/assets/echart/
fi
if [ -f target/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets pom.xml build-res.sh -newer target/resources.ap_ | head -1)" ] && [ -d "$gen/com" ]; then
  exit 0
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resargs \
  -A target/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F target/resources.ap_
