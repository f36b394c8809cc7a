// Stand-in for the host's net.minecraft.gametest.framework.GameTest, written from the mod's calls.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static method taking a {@link GameTestHelper} as a game test: run in a cleared region
 * built for {@code template}, failed if it has not succeeded after {@code timeoutTicks} ticks.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";

    int timeoutTicks() default 100;

    /** Tests of one batch run together. */
    String batch() default "defaultBatch";
}
