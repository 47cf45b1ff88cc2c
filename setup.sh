#!/bin/sh
# Installs what the build needs besides Maven and Java: aapt and Android's framework resources.
set -e
apt-get update
apt-get install -y aapt android-framework-res unzip
