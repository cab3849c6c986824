// Stand-in for the server's API (Bukkit 1.12.2): registers listeners and calls events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    /** Every @EventHandler method, in registration order. */
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();

    /**
     * The plugin argument is ignored; Bukkit throws if the plugin is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Inherited public handlers are skipped here; Bukkit finds them through getMethods.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Object[] {listener, method});
            }
        }
    }

    /** Calls each handler whose parameter type matches; a handler's exception is printed. */
    public void callEvent(Event event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException e) {
                System.out.println("Could not pass event " + event.getEventName() + " to " + handler[0].getClass().getName());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
