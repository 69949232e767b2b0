/*
 * STAND-IN for a committed saved game's metadata, which the caller doesn't read.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
}
