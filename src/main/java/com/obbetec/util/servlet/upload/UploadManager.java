/*
 * Keeps a process-wide registry of upload actions by id, plus listeners grouped by action group.
 * newAction creates and registers an action. cancel and markAsComplete append it to a queue of
 * finished actions. Before each lookup, getAction culls from the front of that queue every action
 * finished at least ten minutes earlier. markAsComplete notifies the group's listeners only for
 * successful uploads, and remove notifies them before deleting the temporary file.
 */
package com.obbetec.util.servlet.upload;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UploadManager
{
  private final Map<String, UploadAction> m_actions = new HashMap<String, UploadAction>();
  /**
   * Culling stops at the first entry that is younger than CULL_AFTER, so it relies on entries
   * being appended in completion order.
   */
  private final LinkedList<UploadAction> m_completed = new LinkedList<UploadAction>();
  private final Map<String, Set<UploadListener>> m_listeners = new HashMap<String, Set<UploadListener>>();

  private static final UploadManager INSTANCE = new UploadManager();
  private static final long CULL_AFTER = 1000l * 60l * 10l; // 10 minutes

  private UploadManager()
  {
    // singleton
  }

  public static UploadManager getInstance()
  {
    return INSTANCE;
  }

  public final UploadAction newAction(final String group, final String name)
  {
    UploadAction ua;

    synchronized (m_actions)
    {
      // The id is a random UUID string, which becomes both the map key and the action's lock
      // object.
      m_actions.put((ua = new UploadAction(group, UUID.randomUUID().toString(), name)).m_uniqueId, ua);
    }

    return ua;
  }

  public final void cancel(final UploadAction ua)
  {
    ua.markComplete(true);

    // let it hang around when cancelled only for a while...
    synchronized (m_completed)
    {
      m_completed.addLast(ua);
    }
  }

  public final UploadAction getAction(final String uniqueId) throws NoSuchIDException
  {
    UploadAction ua;

    synchronized (m_actions)
    {
      // <ugly>cull all old references before get</ugly>
      checkAndCull();

      // An id that was never issued and one that has already been culled both give
      // NoSuchIDException.
      if ((ua = m_actions.get(uniqueId)) == null)
        throw new NoSuchIDException(uniqueId);
    }

    return ua;
  }

  public final void markAsComplete(final UploadAction ua, final String person, final File file)
  {
    synchronized (m_completed)
    {
      ua.associate(file);

      // <ugly>hold completed uploads for a while</ugly>
      m_completed.addLast(ua);
    }

    // This method does not change the state, so the caller must already have marked the action
    // complete. Cancelled or failed actions are still queued for culling but raise no completion
    // event.
    if (ua.wasSuccessful())
    {
      synchronized (m_listeners)
      {
        Set<UploadListener> listeners = m_listeners.get(ua.m_group);

        if (listeners != null)
        {
          for (UploadListener listener : listeners)
            listener.onUploadComplete(ua.m_name, person, ua.m_uniqueId, file, ua.m_contentType, ua.getStartTime(), ua.getCompletionTime());
        }
      }
    }
  }

  public final boolean remove(final UploadAction ua, final String person)
  {
    synchronized (m_listeners)
    {
      Set<UploadListener> listeners = m_listeners.get(ua.m_group);

      if (listeners != null)
      {
        for (UploadListener listener : listeners)
          listener.onUploadRemoved(ua.m_name, person, ua.m_tempFile);
      }
    }

    // Listeners hear of the removal even when no file is associated or the delete fails; the
    // returned flag tells which case occurred.
    return ua.remove();
  }

  public final void add(final UploadListener listener)
  {
    synchronized (m_listeners)
    {
      String group = listener.getGroup();
      Set<UploadListener> listeners = m_listeners.get(group);

      // A group's set is created on its first listener. Because it is a HashSet, adding the same
      // listener twice has no effect.
      if (listeners == null)
        m_listeners.put(group, listeners = new HashSet<UploadListener>());

      listeners.add(listener);
    }
  }

  public final boolean remove(final UploadListener listener)
  {
    synchronized (m_listeners)
    {
      String group = listener.getGroup();
      Set<UploadListener> listeners = m_listeners.get(group);

      if (listeners == null)
        return false;

      return listeners.remove(listener);
    }
  }

  private void checkAndCull()
  {
    synchronized (m_completed)
    {
      while (!m_completed.isEmpty())
      {
        // check to see if completed entry should be removed
        UploadAction ua = m_completed.peek();

        // For example, an action completed nine minutes ago stops the loop and stays, together
        // with everything behind it. One completed ten or more minutes ago is dropped from both
        // collections.
        if (System.currentTimeMillis() - ua.getCompletionTime() < CULL_AFTER)
          break;

        m_completed.removeFirst();
        m_actions.remove(ua.m_uniqueId);
      }
    }
  }
}
