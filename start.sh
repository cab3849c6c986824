#!/usr/bin/env bash
# Starts the plug-in on the server stand-in (stubs/), with its console on standard input.
# Builds first when no build is there; the run's files go to target/run.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/cp.txt ]; then
    mvn -B -q -f stubs/pom.xml install
    mvn -B -q package -DskipTests
    mvn -B -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/cp.txt
fi
mkdir -p target/run
cd target/run
exec java -cp "../classes:$(cat ../cp.txt)" org.bukkit.craftbukkit.Main
