#!/bin/bash
# Builds the Omnis reader stand-in's JNI library (stubs/omnis/OmnisClient.c) into
# target/native/libOmnisClient.so, which the runs find on java.library.path.
set -e
T=$1
JDK=$2
B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$T/native/libOmnisClient.so" "$B/stubs/omnis/OmnisClient.c"
