#!/usr/bin/env bash
# Gradle's part: AAR classes and res, aapt's R classes and resource file, Capacitor compiled.
set -e
t=target c=node_modules/@capacitor/android/capacitor/src/main
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=$t/aar
mkdir -p $t/gen
s=() p=
for a in $t/aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && s+=(-S $d/res)
  p=$p:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
sed -i 's/<id /<item type="id" /' $t/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $c/res "${s[@]}" \
  -A src/main/assets -A $c/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/gen -F $t/app.ap_ --custom-package com.getcapacitor.android --extra-packages ${p#:}
javac -nowarn -encoding UTF-8 -d $t/classes -cp $t/classes:$(mvn -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout) \
  $(find $c/java $t/gen -name '*.java')
