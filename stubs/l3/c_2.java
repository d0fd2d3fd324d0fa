// Stand-in for Capacitor's @Permission: one alias and the Android permissions it stands for.
package l3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface c_2 {
    String alias();

    String[] strings();
}
