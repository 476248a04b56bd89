package com.app.glide.audio;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Cache key of an audio file's cover: its path and the file's last change, so a changed file
 * gets its cover read again.
 */
public class AudioCoverSignature implements Key {
  private final String path;
  private long lastModified;

  public AudioCoverSignature(String path) {
    this.path = path;
  }

  public void refresh() {
    lastModified = new File(path).lastModified();
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
    messageDigest.update((path + "@" + lastModified).getBytes(STRING_CHARSET_NAME));
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AudioCoverSignature)) {
      return false;
    }
    AudioCoverSignature other = (AudioCoverSignature) o;
    return path.equals(other.path) && lastModified == other.lastModified;
  }

  @Override
  public int hashCode() {
    return 31 * path.hashCode() + (int) (lastModified ^ (lastModified >>> 32));
  }
}
