/*
 * Lets enum constants expose an integer resource code through getCode.
 */
package vn.garroto.android.common;

public interface LocaleEnumHandler {
    int getCode();
}
