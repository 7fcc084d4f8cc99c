#!/bin/bash
# Starts the vendor stand-in (stubs/VendorServers.java, port 80: run as root) in the background and
# opens MicroEmulator's window with MainMIDlet. stubs/hosts points the vendor's host names here.
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
java stubs/VendorServers.java &
stand_in=$!
trap 'kill $stand_in' EXIT
until (echo > /dev/tcp/127.0.0.1/80) 2>/dev/null; do kill -0 $stand_in || exit 1; sleep 0.2; done
java -Djdk.net.hosts.file=stubs/hosts -cp "target/classes:$(cat target/classpath.txt)" \
   org.microemu.app.Main --appclassloader system MainMIDlet
