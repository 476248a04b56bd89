/*
 * Pairs a file path with a signature built from that path and refreshed once at construction.
 */
package com.app.glide.audio;

public class AudioCover {
  final String path;
  public final AudioCoverSignature signature;

  public AudioCover(String path) {
    this.path = path;
    signature = new AudioCoverSignature(path);
    signature.refresh();
  }
}
