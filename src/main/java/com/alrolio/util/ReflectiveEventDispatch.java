/*
 * Keeps a registry of listeners per event source and per listener method name. It delivers an
 * event by looking up the listeners for the event's source and the method named, then calling that
 * method on each through reflection. Registration and lookup are synchronized on the instance;
 * fire copies the listener list under the lock and calls the listeners after releasing it.
 */
package com.alrolio.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers events to listeners by calling the named listener method through reflection. Listeners
 * are kept per source and per method name, so an event reaches only those registered for its source
 * and the method fired.
 */
public class ReflectiveEventDispatch {
    /**
     * Maps source to a map of method name to the listeners for it.
     */
    private final Map<Object, Map<String, List<EventListener>>> sources = new HashMap<Object, Map<String, List<EventListener>>>();


    /**
     * Adds the listener under every method name given, creating the maps on first use; a listener
     * already present for a name (by equals) is not added twice.
     */
    public synchronized void addListener(Object source, EventListener listener, String[] methods) {
        Map<String, List<EventListener>> byMethod = sources.get(source);
        if (byMethod == null) {
            sources.put(source, byMethod = new HashMap<String, List<EventListener>>());
        }
        for (String method : methods) {
            List<EventListener> listeners = byMethod.get(method);
            if (listeners == null) {
                byMethod.put(method, listeners = new ArrayList<EventListener>());
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }


    /**
     * Unknown sources or names are ignored, and emptied lists and maps stay in the registry.
     */
    public synchronized void removeListener(Object source, EventListener listener, String[] methods) {
        Map<String, List<EventListener>> byMethod = sources.get(source);
        if (byMethod == null) {
            return;
        }
        for (String method : methods) {
            List<EventListener> listeners = byMethod.get(method);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }


    /**
     * Calls method(event) on each listener registered for the event's source and that method.
     */
    public void fire(EventObject event, String method) {
        List<EventListener> targets;
        synchronized (this) {
            // Sources are matched by the equals and hashCode of event.getSource().
            Map<String, List<EventListener>> byMethod = sources.get(event.getSource());
            List<EventListener> listeners = byMethod == null ? null : byMethod.get(method);
            if (listeners == null) {
                return;
            }
            // The copy lets listeners add or remove registrations while being called, without
            // disturbing this loop and without the lock being held during their calls.
            targets = new ArrayList<EventListener>(listeners);
        }
        for (EventListener listener : targets) {
            invoke(listener, method, event);
        }
    }


    private static void invoke(EventListener listener, String name, EventObject event) {
        // getMethods lists public methods, inherited ones included; the first one named name whose
        // single parameter accepts the event is invoked.
        for (Method method : listener.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    // Needed because a public method declared in a non-public class, such as an
                    // anonymous listener, otherwise throws IllegalAccessException when invoked
                    // reflectively.
                    method.setAccessible(true);
                    method.invoke(listener, event);
                } catch (InvocationTargetException e) {
                    // A listener's own exception is rethrown unchecked, which also stops delivery
                    // to the listeners after it.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException(listener.getClass().getName() + " has no method " + name);
    }
}
