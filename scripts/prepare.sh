#!/usr/bin/env bash
# Maven runs this at generate-sources. Maven puts no AAR on a class path, so the classes of each
# AAR that dependency:copy-dependencies left in target/aar are unpacked into target/classes, and
# each library's R class is made from its R.txt. Then aapt makes com.rennetro.az.R and the
# resource file that Robolectric reads from src/main/res.
set -euo pipefail
out=target/generated-sources/r
mkdir -p "$out" target/classes
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" classes.jar 'libs/*.jar' R.txt AndroidManifest.xml -d "$dir" || [ $? -eq 11 ]
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d target/classes
  done
  [ -s "$dir/R.txt" ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  mkdir -p "$out/${package//.//}"
  # An AAR's R.txt gives every id as 0x0; ids get distinct values in package 0x7e, which no
  # resource of the app uses, because View.setTag refuses 0 as a key.
  awk -v package="$package" '
    BEGIN { print "package " package ";\npublic final class R {" }
    $2 != type { if (type) print "}"; type = $2; print "public static final class " type " {" }
    $1 == "int[]" { value = $0; sub(/^[^{]*/, "", value); print "public static int[] " $3 " = new int[] " value ";"; next }
    { value = ($4 == "0x0" && type != "styleable") ? sprintf("0x%x", 2113929216 + NR) : $4
      print "public static int " $3 " = " value ";" }
    END { print "}\n}" }' "$dir/R.txt" > "$out/${package//.//}/R.java"
done
aapt package -f -m -J "$out" -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
