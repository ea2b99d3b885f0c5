package vn.garroto.android.common;

import vn.garroto.android.R;

/**
 * This enum will reflect String value that can be found through @see R.string.
 *
 */
public enum ELang implements LocaleEnumHandler {
    VI(R.string.evi), EN(R.string.een);

    int code;
    ELang(int code) {
        this.code = code;
    }

    /**
     * Any code other than R.string.een, including unknown or stale ids, falls back to VI.
     */
    public static ELang parse(int code) {
        switch (code) {
            case R.string.een:
                return EN;
            case R.string.evi:
            default:
                return VI;
        }
    }

    @Override
    public int getCode() {
        return code;
    }
}
