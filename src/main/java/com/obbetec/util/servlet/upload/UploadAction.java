/*
 * Tracks one upload: its group, unique id, name, content type, running byte total, start and
 * completion times, final state, any error and the temporary file it was saved to. The state
 * starts as ACTIVE. Package-private calls move it to ERROR, CANCELED, COMPLETE or REMOVED, and
 * public getters plus asJSON and asXML report it to clients. Most reads and writes of the mutable
 * fields lock on m_uniqueId, the id string that each instance holds.
 */
package com.obbetec.util.servlet.upload;

import com.rdta.error.TLException;
import com.rdta.util.xml.XMLEncoder;
import com.obbetec.util.json.JSONItem;
import com.obbetec.util.json.JSONObject;
import com.obbetec.util.json.JSONString;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

public class UploadAction
{
  public enum State
  {
    // currently being streamed to server
    ACTIVE,

    // completed
    COMPLETE,

    // explicitly cancelled
    CANCELED,

    // halted due to error
    ERROR,

    // temporary file removed
    REMOVED
  }

  /**
   * Group key that UploadManager uses to choose which listeners hear about this upload.
   */
  final String m_group;
  final String m_uniqueId;
  final String m_name;

  /**
   * Left null by the constructor; UploadManager passes it to completion listeners as the content
   * type.
   */
  String m_contentType;

  private State m_state;
  private long m_transferred;
  /**
   * Times are wall-clock milliseconds; m_completed stays 0 until markComplete is called.
   */
  private long m_start;
  private long m_completed;
  private Throwable m_exception;

  File m_tempFile;

  UploadAction(final String group, final String uniqueId, final String name)
  {
    m_group = group;
    m_uniqueId = uniqueId;
    m_name = name;
    m_state = State.ACTIVE;
    m_start = System.currentTimeMillis();
  }

  public final String getName()
  {
    return m_name;
  }

  public final String getUniqueId()
  {
    return m_uniqueId;
  }

  public final State getState()
  {
    synchronized (m_uniqueId)
    {
      return m_state;
    }
  }

  /**
   * Accumulates byte deltas. For example, updates of 4096 and 1000 give a transferred total of
   * 5096.
   */
  final void update(final long update)
  {
    // multiple upload fields possible, so have to sync
    synchronized (m_uniqueId)
    {
      m_transferred += update;
    }
  }

  /**
   * Records a failure for later reporting by asJSON and asXML; the completion time is not stamped
   * here.
   */
  final void update(final Throwable exception)
  {
    synchronized (m_uniqueId)
    {
      m_state = State.ERROR;
      m_exception = exception;
    }
  }

  final void markComplete(final boolean canceled)
  {
    synchronized (m_uniqueId)
    {
      // Both cancellation and normal completion stamp m_completed, which UploadManager compares
      // against its cull age.
      m_state = (canceled) ? State.CANCELED : State.COMPLETE;
      m_completed = System.currentTimeMillis();
    }
  }

  public final boolean isCancelled()
  {
    synchronized (m_uniqueId)
    {
      return m_state == State.CANCELED;
    }
  }

  public final long getStartTime()
  {
    return m_start;
  }

  public final long getCompletionTime()
  {
    synchronized (m_uniqueId)
    {
      return m_completed;
    }
  }

  public final boolean wasSuccessful()
  {
    synchronized (m_uniqueId)
    {
      return m_state == State.COMPLETE;
    }
  }

  final void associate(final File tempFile)
  {
    m_tempFile = tempFile;
  }

  /**
   * Only a successful delete of an associated file moves the state to REMOVED. With no file, or
   * when the delete fails, the state is kept and false is returned.
   */
  final boolean remove()
  {
    if (m_tempFile != null && m_tempFile.delete())
    {
      m_state = State.REMOVED;
      return true;
    }

    return false;
  }

  /**
   * Reports the size of the stored file rather than m_transferred, so the result is 0 until a file
   * is associated.
   */
  public final long getByteCount()
  {
    return (m_tempFile != null) ? m_tempFile.length() : 0;
  }

  public final JSONItem asJSON(final Locale locale)
  {
    JSONObject json = new JSONObject();

    synchronized (m_uniqueId)
    {
      json.put("id", new JSONString(m_uniqueId));
      json.put("state", new JSONString(m_state.toString()));
      json.put("transferred", new JSONString(String.valueOf(m_transferred)));

      if (m_exception != null)
      {
        JSONObject ex = new JSONObject();

        if (m_exception instanceof TLException)
        {
          TLException tlex = (TLException) m_exception;

          ex.put("code", new JSONString(tlex.getCode()));
          // The locale is passed to TLException as its string form, or as null when no locale is
          // given.
          ex.put("message", new JSONString(tlex.getMessage(locale != null ? locale.toString() : null, true)));
        }
        else
          ex.put("message", new JSONString(m_exception.getMessage()));

        json.put("error", ex);
      }
    }

    return json;
  }

  public final void asXML(final Writer out, final Locale locale) throws IOException
  {
    // Writes one upload element with attribute values escaped for double quotes. On error the
    // element gets an error child; otherwise it is self-closed, for example <upload id="..."
    // state="COMPLETE" transferred="5096"/>.
    out.write("<upload id=\"");
    XMLEncoder.encodeDoubleQuote(out, m_uniqueId);
    out.write("\" state=\"");
    XMLEncoder.encodeDoubleQuote(out, m_state.toString());
    out.write("\" transferred=\"");
    out.write(String.valueOf(m_transferred));

    if (m_exception != null)
    {
      if (m_exception instanceof TLException)
      {
        TLException tlex = (TLException) m_exception;

        out.write("\"><error code=\"");
        XMLEncoder.encodeDoubleQuote(out, tlex.getCode());
        out.write("\" message=\"");
        XMLEncoder.encodeDoubleQuote(out, tlex.getMessage(locale != null ? locale.toString() : null, true));
        out.write("\"/></upload>");
      }
      else
      {
        out.write("\"><error message=\"");
        XMLEncoder.encodeDoubleQuote(out, m_exception.getMessage());
        out.write("\"/></upload>");
      }
    }
    else
    {
      out.write("\"/>");
    }
  }
}
