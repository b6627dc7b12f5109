#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) in target/: unpacks the AARs that copy-dependencies put
# in target/aars onto the class paths, makes R and the resource package with aapt, writes the file
# that Robolectric reads, and builds the native stand-in.
# Arguments: the project folder, the framework-res.apk for aapt -I, the JDK home.
set -e
base=$1 framework=$2 jdk=$3
mkdir -p classes test-classes/com/android/tools generated-sources/r native

# R is made under the manifest's package, com.zaldario (which MainActivity imports) and each AAR's.
pkgs=com.zaldario
res=
for aar in aars/*/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $aar in aars/test/*) out=test-classes ;; *) out=classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'; fi
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done

# The app's res comes first, so it wins over the AARs'.
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" $res -J generated-sources/r --extra-packages $pkgs -F resources.ap_

cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.zaldario.activity
PROPS

gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o native/libtutorial-4.so \
  "$base/stubs/native/tutorial-4.c"
# An empty library under the name that the code loads first.
gcc -shared -fPIC -o native/libgstreamer_android.so -x c /dev/null
