/*
 * Declares an activity that inherits everything from BaseActivity and declares no members of its
 * own.
 */
package de.dorrodex.android.powerfolder.A;

import de.prinonor.powerfolder.base.BaseActivity;

public class AActivity extends BaseActivity {
}
