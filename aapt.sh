#!/bin/bash
# Puts the AARs' classes on the class path, makes R for the app and each support-library AAR package
# with Debian's aapt, and packs the resources and assets that Robolectric reads.
set -e
shopt -s nullglob
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/generated-sources/r $T/test-classes
S=""; P=""
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -oq $a)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -oq $d/classes.jar)
  # AndroidX (brought by easypermissions) is needed as classes only
  case $(basename $a) in androidx.*) continue;; esac
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$p"
  fi
done
for a in $T/aar-test/*.aar; do unzip -p $a classes.jar > $T/t.jar; (cd $T/test-classes && unzip -oq $T/t.jar); done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay $A -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.telraria.magicbox\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
