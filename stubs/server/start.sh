#!/bin/bash
# Starts the local backend that stands in for the app's hosted Parse server: a throwaway PostgreSQL
# cluster on 127.0.0.1:55432 (database worldbons) and parse-server (index.js) on
# http://127.0.0.1:${PARSE_PORT:-1337}/parse, then waits for /parse/health.
# Pids, data and logs go to $WORLDBONS_BACKEND (default /tmp/worldbons-backend); stop.sh removes them.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
STATE=${WORLDBONS_BACKEND:-/tmp/worldbons-backend}
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
PORT=${PARSE_PORT:-1337}
if [ -e "$STATE" ]; then echo "backend already started ($STATE); run stop.sh first" >&2; exit 1; fi
trap '[ $? -eq 0 ] || bash "$HERE/stop.sh"' EXIT

# PostgreSQL refuses to run as root: run its tools as the postgres user then.
AS_PG=(); [ "$(id -u)" = 0 ] && AS_PG=(runuser -u postgres --)
mkdir -p "$STATE/pg"
[ "$(id -u)" = 0 ] && chown postgres: "$STATE/pg"
"${AS_PG[@]}" "$PGBIN/initdb" -D "$STATE/pg/data" -U postgres -A trust -E UTF8 --locale=C >"$STATE/initdb.log"
"${AS_PG[@]}" "$PGBIN/pg_ctl" -D "$STATE/pg/data" -l "$STATE/pg/postgres.log" -w \
  -o "-p 55432 -k $STATE/pg -c listen_addresses=127.0.0.1" start >/dev/null
"$PGBIN/createdb" -h 127.0.0.1 -p 55432 -U postgres worldbons

cd "$HERE"
nohup node index.js >"$STATE/parse.log" 2>&1 &
echo $! >"$STATE/parse.pid"
for i in $(seq 120); do
  if node -e "fetch('http://127.0.0.1:$PORT/parse/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"; then
    echo "backend up: http://127.0.0.1:$PORT/parse (log $STATE/parse.log)"
    exit 0
  fi
  kill -0 "$(cat "$STATE/parse.pid")" 2>/dev/null || break
  sleep 0.5
done
echo "parse-server did not come up; see $STATE/parse.log" >&2
cat "$STATE/parse.log" >&2
exit 1
