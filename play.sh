#!/usr/bin/env bash
# Builds the game, starts the stand-in server on 127.0.0.1 and opens the game in MicroEmulator's
# window with the emulator's HTTP pointed at the stand-in; the stand-in stops when the window closes.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-18734}
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
  -cp "$CP" org.microemu.app.Main --appclassloader system GameAppBase
