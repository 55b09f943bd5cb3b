#!/bin/sh
# The start command (README, "Start the app"): builds the app, starts the stand-in server on this
# machine and MainActivity under Robolectric (stubs/host/AppHost.kt), and hands it commands: the lines
# of the file given, or what is typed on standard input. Run from the project's root.
set -e
cd "$(dirname "$0")/../.."
if [ -n "$1" ]; then
    commands="$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"
else
    # Typed commands go through a named pipe: surefire keeps the test JVM's own standard input.
    dir=$(mktemp -d)
    commands="$dir/commands"
    mkfifo "$commands"
    trap 'rm -rf "$dir"' EXIT
    exec 3<&0
    (cat <&3; echo quit) > "$commands" &
fi
# Screenshots need Robolectric's native graphics, which run on x86_64 only with the pinned runtime and
# need its system fonts; KHELWALA_NATIVE_GRAPHICS=1 asks for them where the machine has both.
graphics=LEGACY
if [ "$KHELWALA_NATIVE_GRAPHICS" = 1 ]; then
    case "$(uname -m)" in x86_64|amd64) graphics=NATIVE ;; esac
fi
mvn -B -q -o test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    "-Dhost.argLine=-Drobolectric.graphicsMode=$graphics -Dkhelwala.host.commands=$commands" </dev/null
