#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aars/.
#  - unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes (compile + test classpath)
#  - rewrites aapt2-only resource syntax so Debian's aapt (v1) accepts it
#  - aapt: src/main/res + every AAR res/ -> target/generated-sources/r/**/R.java + target/resources.ap_
#  - writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
# Robolectric 4.18 reads exactly these three keys (android_merged_resources/_assets are ignored)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ellevio.app.reader
PROPS
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml aapt.sh pom.xml $T/aars -newer $T/resources.ap_ -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/classes
res=(-S src/main/res); pkgs=()
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null; fi
  done
  if [ -d "$d/res" ]; then
    # -v30+ folders use android: attrs/colors newer than Debian's framework-res (API 29)
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v[4-9][0-9]*
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
{ # <macro> (aapt2-only): inline every @macro/x, drop the definitions
  cat $T/aars/*/res/values/*.xml | sed -n -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p'
  echo '/<macro /d'
  echo 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'   # <id/> -> <item type="id"/>
  echo 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'     # no re-declared android: attr formats
  echo 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' # API 31 attr; keeps R field name
  echo 's#="@id/#="@+id/#g'                                                      # forward @id refs in layouts
  echo 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' # fraction dimens
} > $T/aapt1-fixes.sed
find $T/aars/*/res -name '*.xml' -exec sed -i -E -f $T/aapt1-fixes.sed {} +
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $FW \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
