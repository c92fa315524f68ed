#!/bin/sh
# Run by Maven (pom.xml) before compile. It unpacks the aars that Maven copied to target/aar
# onto the classpath, compiles res/ with theirs through Debian's aapt into target/resources.ap_,
# compiles the libraries' R classes and tells Robolectric where the resource apk is.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen classes/com/android/tools
res="" pkgs=""
for aar in aar/*.aar; do
  d=aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done
# aapt v1 knows neither the aapt2 tag <id>, nor the API 31 attributes, nor android:lStar.
sed -i 's/<id name=/<item type="id" name=/' aars/*/res/values/values.xml
rm -rf aars/core-splashscreen-*/res/values-v31
sed -i 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' aars/core-*/res/values/values.xml
set -- $pkgs
first=$1; shift
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J gen \
  --custom-package "$first" --extra-packages "$(echo "$*" | tr ' ' ':')"
javac -nowarn -d classes $(find gen -name R.java)
echo "android_resource_apk=$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
