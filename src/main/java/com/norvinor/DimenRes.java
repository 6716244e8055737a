/*
 * Gives library code constant names for six dimension resources, each copied from the matching
 * field of the app's generated R.dimen.
 */
package com.norvinor;

import com.norvinor.nes_25251.R;

/**
 * Dimension ids read by the library code, as aliases of the generated R.
 */
public final class DimenRes {
    public static final int qb_px_1 = R.dimen.qb_px_1;
    public static final int qb_px_2 = R.dimen.qb_px_2;
    public static final int qb_px_4 = R.dimen.qb_px_4;
    public static final int qb_px_15 = R.dimen.qb_px_15;
    public static final int qb_px_25 = R.dimen.qb_px_25;
    public static final int qb_px_60 = R.dimen.qb_px_60;

    private DimenRes() {}
}
