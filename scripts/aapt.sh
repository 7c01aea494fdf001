#!/bin/sh
# Android build step, run by exec-maven-plugin in generate-sources with the project root as working
# directory, after maven-dependency-plugin copied the aars to target/aar/<name>.aar (initialize).
#  1. Each aar's classes.jar goes into target/classes, or target/test-classes for test-*.aar: both
#     are on Maven's compile/test classpaths without dependency resolution.
#  2. aapt compiles manifest + res + assets (own and the aars' res) into target/android/resources.apk,
#     which Robolectric loads, and writes R.java for the app package and for each aar package that
#     has resources (their classes read their own R class, e.g. androidx.core.R$id in ViewCompat).
set -eu
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
ROOT=$(pwd)
AAR=$ROOT/target/aar
OUT=$ROOT/target/android
GEN=$ROOT/target/generated-sources/aapt

rm -rf "$OUT" "$GEN"
mkdir -p "$OUT" "$GEN" "$ROOT/target/classes" "$ROOT/target/test-classes"

set --                 # aapt -S arguments of the aars
EXTRA=                 # aapt --extra-packages of the aars
for file in "$AAR"/*.aar; do
  name=$(basename "$file" .aar)
  dir=$AAR/$name
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$file")
  case $name in
    test-*) (cd "$ROOT/target/test-classes" && jar xf "$dir/classes.jar"); continue ;;
    *)      (cd "$ROOT/target/classes" && jar xf "$dir/classes.jar") ;;
  esac
  if [ -d "$dir/res" ]; then
    # Debian's framework-res.apk is Android 10 (API 29): it has no android:lStar (API 31), which
    # androidx.core declares in one styleable. Drop that declaration so aapt can link.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i '/<attr name="android:lStar"/d' {} +
    set -- "$@" -S "$dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    EXTRA=${EXTRA:+$EXTRA:}$pkg
  fi
done

exec aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "$@" \
  -A src/main/assets \
  -I "$FRAMEWORK_RES" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$OUT/resources.apk"
