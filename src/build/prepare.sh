#!/usr/bin/env bash
# Run by Maven before compiling (see pom.xml): unpacks the AndroidX aars that the dependency plugin copied
# into target/aars, writes each library's R class from its R.txt (aars carry only zero ids, so each library
# gets its own range of unique ids), and packages the app's own resources with Debian's aapt into
# target/app.apk, which Robolectric reads through com/android/tools/test_config.properties.
set -e
cd target
i=0
for kind in main test; do
  out=$([ $kind = main ] && echo classes || echo test-classes)
  mkdir -p $out r/$kind aar
  for aar in aars/$kind/*.aar; do
    d=aar/$(basename $aar .aar)
    unzip -qo $aar -d $d
    unzip -qo $d/classes.jar -d $out
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
    i=$((i + 1))
    [ -s $d/R.txt ] || continue
    f=r/$kind/${pkg//.//}/R.java
    mkdir -p $(dirname $f)
    sort -s -k2,2 $d/R.txt | awk -v p=$pkg -v id=$((0x7e000000 + i * 0x10000)) '
      BEGIN { print "package " p "; public final class R {" }
      $2 != t { if (t) print "}"; t = $2; print "public static final class " t " {" }
      $1 == "int[]" { n = $3; sub(/^[^{]*/, ""); print "public static int[] " n " = " $0 ";"; next }
      { print "public static int " $3 " = " (t == "styleable" ? $4 : id++) ";" }
      END { print "}}" }' > $f
  done
  javac -nowarn -d $out $(find r/$kind -name R.java)
done
aapt package -f -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk
