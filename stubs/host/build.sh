# Sourced by the start command (stubs/host/run.sh) and the stand-in server's (stubs/standin/run.sh), from the
# project's root: builds the app and its tests' classes when no start or server from this clone is running,
# else uses the build that they run on (a build under a running one would change its classes), and sets
# $classpath. Each running start or server holds target/host.lock shared until it ends.
mkdir -p target
exec 9>>target/host.lock
if flock -n -x 9; then
    mvn -B -q test-compile </dev/null
    flock -s 9
else
    echo "(a start or server of this clone is running: using its build)" >&2
    flock -s 9
fi
classpath="target/test-classes:target/classes:$(awk '{ print $2 }' target/aar/classpath.txt | paste -sd: -)"
