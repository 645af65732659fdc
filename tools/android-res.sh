#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#  1. Puts the classes of every unpacked AAR on the class path:
#       compile-scope AARs -> target/classes, test-only AARs (androidx.test:monitor, ...) -> target/test-classes
#  2. Runs Debian's aapt once over the app's res/ + every AAR's res/ to produce, with one consistent set of IDs:
#       target/generated-sources/r/**/R.java   (app R + one R per AAR package via --extra-packages)
#       target/aapt/resources.ap_              (binary resource table that Robolectric loads)
#  3. Writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
# The app's R class is generated in APP_PACKAGE (com.tw.chan.ktv), while the manifest's package
# (the application id) may differ.
set -euo pipefail

BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
FRAMEWORK=$4

AAR_DIR=$TARGET/aar
GEN=$TARGET/generated-sources/r
OUT=$TARGET/aapt
CFG_DIR=$TARGET/generated-test-resources/android/com/android/tools
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_ID=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
ASSETS=$BASEDIR/src/main/assets

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found (apt-get install unzip)" >&2; exit 1; }

# ---- 1. unpack AARs, put their classes on the class path ----------------------------------------
# aar-main.txt / aar-all.txt: ':'-separated AAR paths written by dependency:build-classpath.
declare -A is_main=()
IFS=: read -r -a main_aars < <(cat "$TARGET/aar-main.txt"; echo)
IFS=: read -r -a all_aars < <(cat "$TARGET/aar-all.txt"; echo)
for f in "${main_aars[@]}"; do [ -n "$f" ] && is_main[$f]=1; done

rm -rf "$AAR_DIR"
mkdir -p "$AAR_DIR" "$TARGET/classes" "$TARGET/test-classes"
unjar() { # jar dest
  unzip -qo "$1" -d "$2"
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}
shopt -s nullglob
lib_dirs=()   # compile-scope AARs, in Maven's resolution order (dependents before dependencies)
n=0
for f in "${all_aars[@]}"; do
  [ -n "$f" ] || continue
  n=$((n + 1))
  dir=$AAR_DIR/$(printf '%02d' $n)-$(basename "$f" .aar)
  mkdir -p "$dir"
  unzip -qo "$f" -d "$dir" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  # aapt (v1) rejects the <id name="x"/> shorthand that AARs built by AGP 4.1+ use
  # (savedstate 1.1.0+, activity 1.2.0+, ...): rewrite it to <item type="id" name="x"/>.
  for xml in "$dir"/res/values*/*.xml; do
    sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$xml"
  done
  if [ -n "${is_main[$f]:-}" ]; then
    dest=$TARGET/classes
    lib_dirs+=("$dir")
  else
    dest=$TARGET/test-classes
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unjar "$jar" "$dest"; done
done

# ---- 2. aapt ------------------------------------------------------------------------------------
res_args=(-S "$BASEDIR/src/main/res")
packages=()
for dir in "${lib_dirs[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  --custom-package "$APP_PACKAGE" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$extra"

# ---- 3. Robolectric test config -----------------------------------------------------------------
mkdir -p "$CFG_DIR" "$OUT/assets"
[ -d "$ASSETS" ] || ASSETS=$OUT/assets
cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_ID
EOF
