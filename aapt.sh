#!/bin/bash
# Links the app's resources with those of its AndroidX libraries and puts the libraries' classes on the class path.
set -e
T=$(realpath -m "${1:-target}")
A=$T/aar
mkdir -p $T/generated-sources/r $T/classes
S=""; P="cn.zendenia.light:cn.zendenia.light.lib"
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $f classes.jar 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -o -q $d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    grep -rlE '<id name|name="android:|@id/' $d/res | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#"@id/#"@+id/#g'
    S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets --extra-packages $P \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=cn.zendenia.light3
P
