#!/bin/sh
# The stand-in server's command (README, "Two players"): builds the app as the start command does and runs
# the stand-in server (stubs/standin/server) by itself on 127.0.0.1 until stopped, for start commands to
# join with KHELWALA_SERVER. Options: --port <n>, --notice <title> <text>, --update <version>
# (stubs/standin/server/ServerCommand.kt).
set -e
cd "$(dirname "$0")/../.."
. stubs/host/build.sh
exec java -cp "$classpath" standin.server.ServerCommandKt "$@"
