package com.app.glide.audio;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Registers the AudioCover loader with Glide; declared in the manifest as a meta-data entry
 * with the value "GlideModule".
 */
public class AudioCoverModule implements GlideModule {

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
    glide.register(AudioCover.class, InputStream.class, new AudioCoverLoader.Factory());
  }
}
