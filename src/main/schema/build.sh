#!/bin/sh
# Rebuilds the databases shipped in src/main/assets from the schema files beside this script.
# usage: sh src/main/schema/build.sh   (needs the sqlite3 CLI)
set -e
cd "$(dirname "$0")"
A=../assets
mkdir -p $A
for pair in launchpad.sql:launchpad.sqlite annotations.sql:annotations.sqlite NativeReader.sql:NativeReader.db AnnotationFilesData.sql:AnnotationFilesData.db; do
  sql=${pair%%:*}; db=$A/${pair#*:}
  rm -f "$db"
  sqlite3 "$db" < "$sql"
done
