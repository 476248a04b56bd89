/*
 * Glide model loader for AudioCover. Factory.build hands Glide a new loader, and
 * getResourceFetcher wraps each model in an AudioCoverFetcher, which does the reading. The
 * requested width and height are ignored because the embedded picture is read whole.
 */
package com.app.glide.audio;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * Lets Glide load an AudioCover: the stream is the picture embedded in the audio file.
 */
public class AudioCoverLoader implements StreamModelLoader<AudioCover> {

  @Override
  public DataFetcher<InputStream> getResourceFetcher(AudioCover model, int width, int height) {
    return new AudioCoverFetcher(model);
  }

  /**
   * Registered by AudioCoverModule. teardown has nothing to free because the loader keeps no
   * state.
   */
  public static class Factory implements ModelLoaderFactory<AudioCover, InputStream> {
    @Override
    public ModelLoader<AudioCover, InputStream> build(Context context, GenericLoaderFactory factories) {
      return new AudioCoverLoader();
    }

    @Override
    public void teardown() {
    }
  }
}
