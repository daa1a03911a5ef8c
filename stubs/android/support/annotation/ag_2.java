// Stand-in for an obfuscated outside annotation: a source-only marker used like @Nullable.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ag_2 {
}
