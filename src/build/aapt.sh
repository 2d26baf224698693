#!/usr/bin/env bash
# Called by pom.xml (antrun) from the project's root: unpacks each AAR that dependency:copy-dependencies
# left in target/aars (its classes into target/classes, or target/test-classes for test-scoped ones),
# then has aapt make the app's R, every library's R and the resource table target/resources.ap_.
# $1: framework-res.apk, $2: the folder for the generated R sources.
set -e
T=$PWD/target
rm -rf "$T/aar" "$T/resources.ap_" "$2"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$2"
res=()
pkgs=()
for a in "$T"/aars/*/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  case $a in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  (cd "$out" && jar xf "$d/classes.jar")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
  # support-compat's attributes repeat androidx core's in other formats, which aapt refuses;
  # its R is still made through --extra-packages.
  case $d in */support-compat-*) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt1 knows only the long form of an id declaration.
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$1" -J "$2" -F "$T/resources.ap_" -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
