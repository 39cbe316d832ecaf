#!/bin/sh
# Stand-in for the app's servers: makes the TLS material, starts stubs/server/StandInServer.java on
# 127.0.0.1:443 in the background, waits until it listens, runs `mvn "$@"` (default -B test) in the
# project root, stops the server and exits with Maven's status. Server log: stubs/work/server.log.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
"$here/gen-tls.sh" >/dev/null
port=${STANDIN_PORT:-443}
# STANDIN_ADDR (default 127.0.0.1; any loopback address) lets several checkouts run side by side
rm -rf "$here/work/classes"
javac -nowarn -d "$here/work/classes" "$here"/server/*.java
java -cp "$here/work/classes" StandInServer "$here/data" "$here/work/server.p12" changeit "$port" \
  > "$here/work/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT INT TERM
i=0
until grep -q 'stand-in listening' "$here/work/server.log" 2>/dev/null; do
  i=$((i+1)); [ $i -le 300 ] || { echo "stand-in did not start:"; cat "$here/work/server.log"; exit 1; }
  kill -0 $server 2>/dev/null || { echo "stand-in died:"; cat "$here/work/server.log"; exit 1; }
  sleep 0.1
done
cd "$here/.."
[ $# -gt 0 ] || set -- -B test
set +e
mvn "$@"
rc=$?
kill $server 2>/dev/null
wait $server 2>/dev/null
exit $rc
