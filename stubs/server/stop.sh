#!/bin/bash
# Stops the local backend started by start.sh (parse-server and the throwaway PostgreSQL cluster)
# and removes its state directory ($WORLDBONS_BACKEND, default /tmp/worldbons-backend) with the cluster.
STATE=${WORLDBONS_BACKEND:-/tmp/worldbons-backend}
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
if [ -f "$STATE/parse.pid" ]; then
  PID=$(cat "$STATE/parse.pid")
  kill "$PID" 2>/dev/null
  for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.2; done
fi
if [ -f "$STATE/pg/data/postmaster.pid" ]; then
  AS_PG=(); [ "$(id -u)" = 0 ] && AS_PG=(runuser -u postgres --)
  "${AS_PG[@]}" "$PGBIN/pg_ctl" -D "$STATE/pg/data" -m fast -w stop >/dev/null
fi
rm -rf "$STATE"
