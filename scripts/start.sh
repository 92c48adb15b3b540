#!/usr/bin/env bash
# Starts the app in its host (Robolectric) against the stand-in servers on 127.0.0.1 and reads the
# person's commands from standard input (README, "Start"). Arguments go to Maven, e.g. -o.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q "$@" test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt -Dstyle.color=never </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" ddriver.qtec.com.ddiver.PhoneConsole
