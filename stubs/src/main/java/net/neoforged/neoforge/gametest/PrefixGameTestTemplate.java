// Stand-in for NeoForge's @PrefixGameTestTemplate: only the members BrilaLio calls.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrefixGameTestTemplate {
    /** Whether the template name is prefixed with the class name. */
    boolean value() default true;
}
