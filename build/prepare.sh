#!/bin/sh
# Puts each AAR's classes into target/classes, makes R with aapt from the app's and the AARs'
# resources, and builds the native library for this machine's CPU. $1: the JDK (java.home).
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aarx $T/jni
S="" P=""
for a in $T/aar/*.aar; do
  d=$T/aarx/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
  -J $T/generated-sources/r -F $T/resources.ap_
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" src/main/c/native-lib.c -o $T/jni/libnative-lib.so
