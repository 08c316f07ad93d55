package com.obbetec.util.servlet.upload;

import java.io.File;

/**
 * Observer interface for event occuring during the upload process.
 */
public interface UploadListener
{
  /**
   * Get the group identifier for this listener. A listener will only be notified
   * of upload events originating from an action with the same group identifier
   * as the listener.
   *
   * @return The group identifier.
   */
  String getGroup();

  /**
   * Fired when an upload completes and receiving listeners are in the same group
   * as the upload action.
   *
   * @param filename The name of the upload.
   * @param person The person (individual who initiated this upload) or null if unknown.
   * @param uid The identifier of the upload action.
   * @param file The file representing the uploaded file.
   * @param type The content type of the upload.
   * @param start The upload start time.
   * @param end The upload end time.
   */
  void onUploadComplete(String filename, String person, String uid, File file, String type, long start, long end);

  /**
   * Fired when an uploaded file is removed.
   *
   * @param filename The name of the upload.
   * @param person The person requesting removal or null if unknown.
   * @param file The file that is to be removed.
   */
  void onUploadRemoved(String filename, String person, File file);
}
