#!/bin/sh
# Starts one of the program's applications in Equinox:
#   run.sh APPLICATION [ARGUMENT...]
# APPLICATION is gui, commandline, agent, engine or librarymanager (or a full application id).
# GHTESTER_DATA names the workspace (default: a new temporary folder); JAVA_OPTS goes to the JVM.
HERE=$(cd "$(dirname "$0")" && pwd)
APP=${1:?usage: run.sh gui|commandline|agent|engine|librarymanager [argument...]}
shift
case "$APP" in *.*) ;; *) APP=com.talnoro.ghTester.$APP ;; esac
DATA=${GHTESTER_DATA:-$(mktemp -d)}
# The JDK-internal classes that the program uses (a hex dump, a look-and-feel lookup, the X11 application name).
EXPORTS="--add-exports java.base/sun.security.util=ALL-UNNAMED --add-exports java.desktop/sun.swing=ALL-UNNAMED --add-opens java.desktop/sun.awt.X11=ALL-UNNAMED"
exec java $EXPORTS $JAVA_OPTS -cp "$HERE/plugins/org.eclipse.equinox.launcher.jar" org.eclipse.equinox.launcher.Main \
  -configuration "$HERE/configuration" -data "$DATA" -consoleLog -application "$APP" "$@"
