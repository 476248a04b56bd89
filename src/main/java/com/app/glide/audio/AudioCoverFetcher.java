package com.app.glide.audio;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the picture embedded in the audio file of an AudioCover. A file without one fails the
 * load, so the view keeps its placeholder.
 */
public class AudioCoverFetcher implements DataFetcher<InputStream> {
  private final AudioCover model;

  public AudioCoverFetcher(AudioCover model) {
    this.model = model;
  }

  @Override
  public InputStream loadData(Priority priority) throws Exception {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(model.path);
      byte[] picture = retriever.getEmbeddedPicture();
      if (picture == null) {
        throw new FileNotFoundException("No embedded picture in " + model.path);
      }
      return new ByteArrayInputStream(picture);
    } finally {
      retriever.release();
    }
  }

  @Override
  public void cleanup() {
  }

  @Override
  public String getId() {
    return model.path;
  }

  @Override
  public void cancel() {
  }
}
