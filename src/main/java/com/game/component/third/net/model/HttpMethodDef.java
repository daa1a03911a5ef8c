/*
 * Source-retention marker annotation with no elements, so nothing of it remains at runtime.
 */
package com.game.component.third.net.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HttpMethodDef {
}
