#!/bin/sh
# Unpacks the support library's AARs, which Maven copies to target/aar: their classes go to
# target/classes. Then aapt makes R, for the app and each AAR's package, and
# target/resources.ap_ from the manifest, the app's resources and theirs, and the assets.
set -e
cd "$(dirname "$0")/target"
res="-S ../src/main/res" packages=""
mkdir -p classes generated-sources/r
for aar in aar/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../${aar#aar/}")
  (cd classes && jar xf "../$dir/classes.jar")
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -F resources.ap_ \
  -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}"
