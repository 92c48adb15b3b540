#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; pom.xml runs this with exec-maven-plugin,
# after maven-dependency-plugin has copied the AARs into target/aar and target/test-aar.
#   main (generate-sources): unzip each AAR, put its classes into target/classes, then compile
#        the app's and the AARs' resources with aapt into target/resources.ap_ and write R.java
#        for the app package and each AAR package into target/generated-sources/r.
#   test (generate-test-sources): put the test-scope AARs' classes into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then # aapt 1 rejects aapt2's short form <id name="x"/>
      find "$dir/res" -path '*/values*' -name '*.xml' \
        -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}

if [ "${1:-main}" = test ]; then
  unpack target/test-aar target/test-classes
  exit 0
fi

if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  echo "needs: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

unpack target/aar target/classes

res=(-S src/main/res) # first -S wins: the app's resources override the libraries'
pkgs=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then # the library's code uses an R class of its own package
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

rm -rf target/generated-sources/r
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F target/resources.ap_ -J target/generated-sources/r
