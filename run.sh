#!/bin/bash
# Starts the server stand-in (stubs/) on 127.0.0.1:3999, where the build points the app, then runs
# every test (./run.sh test) or the start example that shows the launcher screen (./run.sh start),
# and stops the stand-in after.
set -e
cd "$(dirname "$0")"
[ -d stubs/node_modules ] || (cd stubs && npm ci --silent)
mkdir -p target
PORT=3999 node stubs/server.js > target/stand-in.log 2>&1 &
stand_in=$!
trap 'kill $stand_in' EXIT
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/3999) 2>/dev/null && break
    sleep 0.2
done
if [ "$1" = start ]; then
    mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
else
    mvn -B -ntp test "${@:2}"
fi
