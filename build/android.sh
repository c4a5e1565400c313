#!/usr/bin/env bash
# Android steps of the Maven build (called by maven-antrun-plugin with the JDK's home):
# unpacks the AARs that copy-dependencies left in target/aar, puts their classes on the class
# path, links the resources with Debian's aapt (R classes and target/android/resources.ap_,
# which Robolectric reads) and builds the native stand-ins of stubs/ into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
framework=/usr/share/android-framework-res/framework-res.apk

res_args=()
for scope in main test; do
    classes=target/classes
    [ $scope = test ] && classes=target/test-classes
    mkdir -p $classes
    for aar in target/aar/$scope/*/*.aar; do
        dir=${aar%.aar}
        [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $classes
        done
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
        fi
    done
done

mkdir -p target/generated-sources/r target/android
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I $framework \
    -J target/generated-sources/r --output-text-symbols target/android -F target/android/resources.ap_

# Each library's R class holds the symbols of its R.txt with the values that aapt gave them;
# androidx.cardview keeps the project's own R.java.
for txt in target/aar/main/*/*/R.txt; do
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${txt%R.txt}AndroidManifest.xml" | head -n 1)
    [ -s "$txt" ] && [ "$package" != androidx.cardview ] || continue
    mkdir -p target/generated-sources/r/${package//.//}
    awk -v package=$package '
        NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); value[$2 " " $3] = v; next }
        !(($2) in seen) { seen[$2] = 1; types[++count] = $2 }
        { k = $2 " " $3; fields[$2] = fields[$2] "        public static final " $1 " " $3 " = " (k in value ? value[k] : $4) ";\n" }
        END {
            printf "package %s;\n\npublic final class R {\n", package
            for (i = 1; i <= count; i++)
                printf "    public static final class %s {\n%s    }\n", types[i], fields[types[i]]
            print "}"
        }' target/android/R.txt "$txt" > target/generated-sources/r/${package//.//}/R.java
done

mkdir -p target/native
jni=(-shared -fPIC -I"$java_home/include" -I"$java_home/include/linux")
gcc "${jni[@]}" -Wl,-soname,libflexihub_java.so -o target/native/libflexihub_java.so stubs/flexihub_java.c
gcc "${jni[@]}" -o target/native/libflexihubd.so stubs/flexihubd.c \
    -Ltarget/native -lflexihub_java -Wl,-rpath,'$ORIGIN'
