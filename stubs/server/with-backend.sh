#!/bin/bash
# Runs a command against the local backend: start.sh, then the command, then stop.sh;
# exits with the command's status. Usage: with-backend.sh CMD [ARGS...]
HERE=$(cd "$(dirname "$0")" && pwd)
bash "$HERE/start.sh" || exit 1
"$@"
rc=$?
bash "$HERE/stop.sh"
exit $rc
