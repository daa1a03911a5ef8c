package com.game.component.third.net.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation with no members; dropped after compilation.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SubmitTypeDef {
}
