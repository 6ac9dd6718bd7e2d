#!/bin/sh
# Called by pom.xml: unpacks the AARs' classes, which Maven leaves off the class paths, and links
# their resources and the app's into the APK and R classes that Robolectric and the compiler read.
set -e
cd target
rm -rf aar/x flat gen
mkdir -p aar/x flat gen classes test-classes/com/android/tools
res= packages=
for aar in aar/*.aar; do
  name=$(basename $aar .aar)
  unzip -qo $aar -d aar/x/$name
  cd aar/x/$name
  case $name in androidx.test.*) out=test-classes ;; *) out=classes ;; esac
  [ ! -f classes.jar ] || unzip -qo classes.jar -d ../../../$out
  if [ $out = classes ] && [ -d res ]; then
    aapt2 compile --dir res -o ../../../flat/$name.zip
    res="$res -R flat/$name.zip"
  fi
  [ ! -s R.txt ] || packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' AndroidManifest.xml)"
  cd ../../..
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
  --auto-add-overlay $res -R flat/app.zip -A ../src/main/assets --java gen --extra-packages ${packages#:} -o resources.ap_
javac -nowarn -d classes $(find gen -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
END
