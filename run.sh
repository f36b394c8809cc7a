#!/bin/sh
# Starts the stand-in host (see README, "Start"): ./run.sh [script file]; console lines from the file, else standard input.
cd "$(dirname "$0")" || exit 1
mkdir -p target
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/run-classpath.txt -DincludeScope=runtime \
    > target/build.log 2>&1 || { cat target/build.log; exit 1; }
exec java $JAVA_OPTS -cp "mod/target/classes:$(cat mod/target/run-classpath.txt)" standin.Launcher "$@"
