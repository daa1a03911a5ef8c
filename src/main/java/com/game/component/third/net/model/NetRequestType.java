package com.game.component.third.net.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only marker annotation with no members; nothing is checked at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetRequestType {
}
