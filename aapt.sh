#!/bin/sh
# Run by Maven in generate-sources: the AARs copied to target/aar/<scope>/ give their classes to
# target/(test-)classes and their res/ to aapt, which makes R.java (target/r) and the binary
# resources (target/app.ap_) that Robolectric reads.
set -e
T=target S= P=
mkdir -p $T/r $T/classes $T/test-classes/com/android/tools
for f in $T/aar/*/*.aar; do
  d=${f%.aar}
  unzip -qo $f -d $d
  case $f in */test/*) unzip -qo $d/classes.jar -d $T/test-classes; continue;; esac
  unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r --extra-packages ${P#:} -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<E
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
E
