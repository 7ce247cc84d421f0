// Stand-in for the BottomSheet library's listener (com.kennyc.bottomsheet, 1.x), which no registry
// serves; keeps the name its callers use.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface b {
    /** The sheet was shown. */
    void a(a_2 sheet);

    /** A menu item of the sheet was chosen (a sheet built from a view has none). */
    void a(a_2 sheet, MenuItem item);

    /** The sheet was dismissed; which tells how. */
    void a(a_2 sheet, int which);
}
