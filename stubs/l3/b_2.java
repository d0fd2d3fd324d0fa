// Stand-in for Capacitor's @CapacitorPlugin: the plug-in's name and its permission aliases.
package l3;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface b_2 {
    String name();

    c_2[] permissions() default {};
}
