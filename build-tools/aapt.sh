#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  aapt.sh <basedir> <build dir> <R package>
# 1. unpacks each AAR that maven-dependency-plugin copied to <build>/aars/{main,test}
# 2. unpacks their classes.jar (+ libs/*.jar) into <build>/classes (main) or <build>/test-classes (test)
# 3. runs aapt: R.java for the R package, com.sathish.CommonLib and every AAR package, and
#    <build>/resources.ap_
set -euo pipefail
BASE=$1; OUT=$2; RPKG=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # $1 = aars/<scope> dir, $2 = classes dir
  local aar name dir
  mkdir -p "$2"
  for aar in "$OUT/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$OUT/aar/$1/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      # unzip exits 11 when the -x pattern matched nothing (jar without META-INF)
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  done
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=(com.sathish.CommonLib)
for dir in "$OUT"/aar/main/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "${dir%/}/res")
  fi
  # an R class is only needed for libraries that have resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ] && [ "$pkg" != "$RPKG" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  -J "$GEN" --custom-package "$RPKG" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
