// Stand-in for icepick's runtime (frankiesardo/icepick, not served): finds the generated
// X$$Icepick class of the object, or of its nearest superclass that has one, and lets it save or
// restore the @State fields.
package icepick;

import android.os.Bundle;

public final class Icepick {

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injector(target).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injector(target).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static Injector.Object<Object> injector(Object target) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return (Injector.Object<Object>) Class.forName(c.getName() + "$$Icepick", true, c.getClassLoader()).newInstance();
            } catch (ClassNotFoundException e) {
                // no @State fields in this class: look at its superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create the injector of " + c.getName(), e);
            }
        }
        return new Injector.Object<>();
    }
}
