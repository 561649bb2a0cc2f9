#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt): their classes go onto the class path
# (target/classes; test-only ones to target/test-aar-classes), their resources to aapt, which
# makes R for the app, for app.payment and for every library package that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"
res=(); pkgs=()
for aar in $(tr ':' '\n' < "$t/aars.txt"); do
  d="$t/aar/$(basename "$aar" .aar)"
  case "$aar" in */androidx/test/*) out="$t/test-aar-classes" ;; *) out="$t/classes" ;; esac
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -rf "$out/META-INF"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}"):app.payment
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
