#!/bin/sh
# The start command (README, "Start the app"): builds the app, starts MainActivity under Robolectric
# (stubs/host/AppHost.kt) with the stand-in server on this machine, and hands it commands: the lines of
# the file given, or what is typed on standard input. Run from anywhere in the clone. Settings:
#   KHELWALA_SERVER      a running stand-in server's address (stubs/standin/run.sh), instead of its own
#   KHELWALA_DEVICE_ID   the device id the app sees (default host-device): one user a device id
set -e
cd "$(dirname "$0")/../.."
commands=/dev/stdin
if [ -n "$1" ]; then
    commands="$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"
fi
. stubs/host/build.sh
# Screenshots need Robolectric's native graphics, which run on x86_64 only with the pinned runtime and
# need its system fonts; KHELWALA_NATIVE_GRAPHICS=1 asks for them where the machine has both.
graphics=LEGACY
if [ "$KHELWALA_NATIVE_GRAPHICS" = 1 ]; then
    case "$(uname -m)" in x86_64|amd64) graphics=NATIVE ;; esac
fi
exec java -cp "$classpath" -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=$graphics \
    -Dkhelwala.host.commands="$commands" -Dkhelwala.host.server="$KHELWALA_SERVER" \
    -Dkhelwala.host.deviceId="${KHELWALA_DEVICE_ID:-host-device}" org.junit.runner.JUnitCore host.AppHost
