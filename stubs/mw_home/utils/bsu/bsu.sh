#!/bin/sh
# Stand-in for the update command (bsu) of a middleware home; the middleware home is two folders
# up from this script. "bsu.sh -report [-profile_mask=<mask>]" lists the patches installed in the
# middleware home, read from <middleware home>/patches.txt (one patch ID a line, "#" comments), as
# "Patch ID.......... <id>" lines; the profile mask is accepted and not used. Exit code 0, or 1 with
# a message for another use or an unreadable list.
mw=$(cd "$(dirname "$0")/../.." && pwd)
[ "$1" = "-report" ] || { echo "Usage: bsu.sh -report [-profile_mask=<mask>]"; exit 1; }
[ -r "$mw/patches.txt" ] || { echo "Cannot read $mw/patches.txt"; exit 1; }
echo "Patches installed in $mw:"
grep -v '^[[:space:]]*#' "$mw/patches.txt" | while read -r id rest; do
  [ -n "$id" ] && echo "Patch ID.......... $id"
done
exit 0
