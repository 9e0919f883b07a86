#!/bin/bash
# Builds the native stand-ins of this folder for this machine into target/native (or $1).
set -e
cd "$(dirname "$0")"
out=${1:-../../target/native}
jh=$JAVA_HOME
[ -f "$jh/include/jni.h" ] || jh=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$out"
cc="gcc -shared -fPIC -O2 -Wall -I$jh/include -I$jh/include/linux"
$cc -o "$out/libEvIntonation.so" EvIntonation.c -lm -lpthread
$cc -o "$out/libMusicUtils.so" MusicUtils.c
for n in stlport_shared iconv xml2 EvEvaluator mp3lame; do
	$cc -o "$out/lib$n.so" empty.c
done
