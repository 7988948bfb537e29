#!/bin/sh
# Builds the plug-in and its runtime, then starts the program: ./run.sh [log files...]
# Set SKIP_BUILD=1 to start the last build; JAVA_OPTS and ARROWVISION_OPTS are passed on to java
# and to the workbench. The launcher exits with the program's code; 23 asks for a restart.
set -e
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "$SKIP_BUILD" ]; then
    (cd "$here" && mvn -B -q -DskipTests install)
fi
while :; do
    code=0
    java $JAVA_OPTS -jar "$here"/runtime/target/eclipse/plugins/org.eclipse.equinox.launcher-*.jar \
        -configuration "$here/runtime/target/eclipse/configuration" \
        -data "${ARROWVISION_WORKSPACE:-$HOME/arrowvision-workspace}" \
        -clean -consoleLog -application jp.co.ixnonia.endosnipe.arrowvision.application \
        $ARROWVISION_OPTS "$@" || code=$?
    [ "$code" -eq 23 ] || exit "$code"
done
