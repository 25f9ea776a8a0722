#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project's root.
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
#    target/classes (Robolectric's own test AARs to target/test-aar-classes).
# 2. Makes R.java for the app and every library package, and target/resources.ap_, with one aapt call.
# 3. Builds the JNI library libNativeHelper.so into target/native.
# 4. Writes the test_config.properties that Robolectric reads the app from.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $GEN $T/native

res_args=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
      monitor-*|espresso-idling-resource-*) dest=$T/test-aar-classes ;;
      *) dest=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    # needs a style of the unserved switch-backport; the recurrence picker is not used
    rm -f "$dir/res/layout/recurrencepicker.xml"
    touch "$dir/.unpacked"
  fi
  case "$name" in monitor-*|espresso-idling-resource-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $GEN -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ --extra-packages "$extra"

JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  src/main/c/NativeHelper.c -o $T/native/libNativeHelper.so

ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=io.zaltelor.zaltelor
PROPS
