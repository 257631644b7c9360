package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Stand-in for Forge's event bus: a registered object's @SubscribeEvent methods, or a registered
 * class's static ones, are called with every posted event of their parameter's type. A target
 * registered twice is called once.
 */
public class EventBus {

    private final Map<Object, List<Method>> listeners = new LinkedHashMap<>();

    public synchronized void register(Object target) {
        if (listeners.containsKey(target)) return;
        boolean isClass = target instanceof Class;
        List<Method> methods = new ArrayList<>();
        for (Method m : (isClass ? (Class<?>) target : target.getClass()).getMethods()) {
            // Methods without exactly one parameter are skipped here; Forge's bus rejects them
            // with IllegalArgumentException.
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == isClass
                    && m.getParameterCount() == 1) {
                methods.add(m);
            }
        }
        listeners.put(target, methods);
    }

    public synchronized void post(Object event) {
        for (Map.Entry<Object, List<Method>> e : listeners.entrySet()) {
            for (Method m : e.getValue()) {
                if (!m.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    m.invoke(e.getKey() instanceof Class ? null : e.getKey(), event);
                } catch (InvocationTargetException ex) {
                    // Forge rethrows a listener's exception unwrapped; here it arrives inside a
                    // RuntimeException.
                    throw new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }
}
