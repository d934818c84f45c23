/*
 * Passes each map event on to the WorldDelegates held in a ListenerService. Each method wraps the
 * matching delegate call in a Callback. Notifications go through call, with callbacks returning
 * false. shouldTap goes through every and returns the delegate's own boolean, so its result is
 * what ListenerService.every makes of the delegates' answers. Arrays and points are handed on as
 * received, not copied, so all delegates see the same objects.
 */
package it.seat.android.opengl.map.jni;

import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.ListenerService;

public class WorldDelegateDispatcher {
  private final static String TAG = WorldDelegateDispatcher.class.getName();

  /**
   * One list per dispatcher, changed only by register and unregister, which OpenGlMap forwards to.
   */
  private ListenerService<WorldDelegate> listeners = new ListenerService<WorldDelegate>();

  public void didFirstUpdate(final double[] view, final double[] projection) {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.firstUpdate(view, projection);
        // Notification callbacks return a constant false instead of any delegate result.
        return false;
      }
    });
  }

  public void willBeginPovChange(final double[] view, final double[] projection) {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.beginPovChange(view, projection);
        return false;
      }
    });
  }

  public void didChangePov(final double[] view, final double[] projection) {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.changePov(view, projection);
        return false;
      }
    });
  }

  public void didEndPovChange(final double[] view, final double[] projection, final int tapId) {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.endPovChange(view, projection, tapId);
        return false;
      }
    });
  }

  public void didHold(final Utm point, final int touchCount) {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.hold(point, touchCount);
        return false;
      }
    });
  }

  /**
   * Unlike the notifications, this goes through every and returns a result, so the delegates'
   * answers decide it.
   */
  public boolean shouldTap(final Utm point, final int touchCount, final int tapCount) {
    return listeners.every(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        return delegate.shouldTap(point, touchCount, tapCount);
      }
    });
  }

  public void didBeginInteracting() {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.didBeginInteracting();
        return false;
      }
    });
  }

  public void didEndInteracting() {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.didEndInteracting();
        return false;
      }
    });
  }

  public void didChangeTouchCount(final int previousCount, final int currentCount) {
    listeners.call(new ListenerService.Callback<WorldDelegate>() {
      @Override
      public boolean call(WorldDelegate delegate) {
        delegate.didChangeTouchCount(previousCount, currentCount);
        return false;
      }
    });
  }

  /**
   * Registration takes effect for events dispatched afterwards through this list.
   */
  public void register(WorldDelegate delegate) {
    listeners.register(delegate);
  }

  public void unregister(WorldDelegate delegate) {
    listeners.unregister(delegate);
  }
}
