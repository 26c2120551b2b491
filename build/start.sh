#!/usr/bin/env bash
# The start command: builds the app and runs it in Robolectric as the TV host (src/test/java/host/TvStart.java),
# with the server stand-in, playing the remote-control keys of KEYS_FILE (or of standard input), one a line:
# UP DOWN LEFT RIGHT OK BACK MENU, WAIT n (milliseconds), CONFIRM account (a phone confirms the sign-in QR code),
# or START class extras (the TV's search starts an activity of the app, extras as in TV_EXTRAS).
# Screenshots go to SHOTS_DIR.
# TV_OPTS: more -D settings for the host and the stand-ins, e.g. TV_OPTS=-Dstubs.server.offerVersion=1.2.0
# usage: [TV_ACTIVITY=class] [TV_EXTRAS='name=text;name:int=n'] build/start.sh [SHOTS_DIR] [KEYS_FILE]
#   (TV_ACTIVITY: start another declared activity, e.g. an SDK's own; TV_EXTRAS: the extras of its intent)
set -euo pipefail
cd "$(dirname "$0")/.."
shots=$(realpath -m "${1:-target/shots}")
keys=${2:-}
if [ -z "$keys" ]; then
  keys=$(mktemp)
  [ -t 0 ] || cat > "$keys"
fi
mvn -q -B test -Dtest=TvStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dtv.keys="$(realpath "$keys")" -Dtv.shots="$shots" -Dtv.activity="${TV_ACTIVITY:-}" -Dtv.extras="${TV_EXTRAS:-}" ${TV_OPTS:-}
