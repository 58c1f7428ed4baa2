#!/bin/bash
# The start of both apps: tools/start.sh app|legacy [step; step; ...] runs the app's launcher
# activity under Robolectric with the search stand-in, does the steps and prints the screen after
# each. START_FILE=steps.txt reads the steps from a file, one a line; START_FOLDER=dir serves those
# images instead of the sample ones. Runs as root (the stand-in listens on 443 and 80).
set -euo pipefail
cd "$(dirname "$0")/.."
module=${1:?usage: tools/start.sh app|legacy [steps]}
shift
exec mvn -q -B -pl "$module" test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
  -DredirectTestOutput=false -Dstart.steps="$*" -Dstart.file="${START_FILE:-}" -Dstart.folder="${START_FOLDER:-}"
