#!/usr/bin/env bash
# Builds the app's own JNI code for the machine it runs on (x86_64 or aarch64), so that Robolectric
# tests on the JVM find it through -Djava.library.path=<outdir>:
#   jni.sh <basedir> <outdir>
# In:  <basedir>/src/main/jni/<name>.c (one library per file)
# Out: <outdir>/lib<name>.so, loaded by System.loadLibrary("<name>")
# Needs: gcc and a JDK (jni.h from $JAVA_HOME, else from the JDK that holds javac).
set -euo pipefail
base=$1 out=$2
jdk=${JAVA_HOME:-}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
shopt -s nullglob
for c in "$base"/src/main/jni/*.c; do
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$c"
done
